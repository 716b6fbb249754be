/*
 * Manages maintenance files through MaintenanceFileService. Upload, update and delete share the
 * /maintenanceFile path and are told apart by HTTP method: POST, PUT or DELETE. Creation, paged
 * listing and the firmware-file query wrap the service's return value with Utils.success. Deletion
 * and update pass the service's own Result through. Mutations need FileManagementWrite, listing
 * needs FileManagementRead, and the firmware-file query needs FirmwareManagementRead.
 */
package com.drarano.dview8.webapi.controller.maintenance;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.maintenance.MaintenanceFileDTO;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.device.NetworkIdsInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.maintenance.DeviceModuleDto;
import com.drarano.dview8.webapi.service.maintenance.MaintenanceFileService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/dview8/api")
@Api(tags = "Maintenance_File", description = "File.")
public class MaintenanceFileController {
    /**
     * Spring injects this service, which every endpoint here delegates to.
     */
    @Autowired
    private MaintenanceFileService maintenanceFileService;


    @RequiresPermissions(value = {"Configuration_FileManagementWrite"})
    @PostMapping(value = {"/maintenanceFile"})
    @ApiOperation(value = "Create maintenancefile.")
    public Result<MaintenanceFileDTO> createMaintenanceFile(@ApiParam(value = "maintenance file") @RequestParam("file") MultipartFile file,HttpServletRequest request) throws Exception {

        MaintenanceFileDTO rs = maintenanceFileService.createMaintenanceFile(file,request);

         return Utils.success(rs);
    }

    @RequiresPermissions(value = {"Configuration_FileManagementWrite"})
    @DeleteMapping(value = {"/maintenanceFile"})
    @ApiOperation(value = "Delete maintenancefile by ids.")
    public Result<Void> deleteMaintanceFileByIds(@RequestBody List<String> ids) throws Exception {

        Result<Void> rs = maintenanceFileService.deleteMaintenanceFileByIds(ids);

        return rs;
    }

    @RequiresPermissions(value = {"Configuration_FileManagementWrite"})
    @PutMapping(value = {"/maintenanceFile"})
    @ApiOperation(value = "Update maintenancefile by id.")
    public Result<Void> updateMaintenanceFile(@RequestBody MaintenanceFileDTO dto) throws Exception {

        Result<Void> rs = maintenanceFileService.updateMaintenanceFile(dto);

        return rs;
    }



    @RequiresPermissions(value = {"Configuration_FileManagementRead"})
    @PostMapping(value = {"/page_maintenanceFile"})
    @ApiOperation(value = "query maintenancefile by page.")
    public Result<PageOutDto<MaintenanceFileDTO>>  listMaintenaceFileByPage(@RequestBody PagesInDto<MaintenanceFileDTO> files) throws Exception {

        PageOutDto<MaintenanceFileDTO>  rs = maintenanceFileService.listFilesByPage(files);

        return Utils.success(rs);
    }
    /**
     * This query needs firmware read rather than file management read. It returns a single
     * DeviceModuleDto built from the network ids, not a page.
     */
    @RequiresPermissions(value = {"Configuration_FirmwareManagementRead"})
    @PostMapping(value = {"/query/firmawareFiles"})
    @ApiOperation(value = "query maintenancefile by page.")
    public Result<DeviceModuleDto>  listFirmawareFiles(@RequestBody NetworkIdsInDto networkIdsInDto) throws Exception {

        DeviceModuleDto  rs = maintenanceFileService.listFirmawareFiles(networkIdsInDto);

        return Utils.success(rs);
    }
}
