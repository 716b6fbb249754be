/*
 * Covers firmware upgrade scheduling plus firmware file upload, sharing, download and deletion,
 * all delegated to FirmwareManagementService. Every method returns the service's Result<Void>
 * unchanged. Write operations need FirmwareManagementWrite, and download needs
 * FirmwareManagementRead. The two delete endpoints also accept FileManagementWrite in place of
 * firmware write. Service exceptions are declared and not caught here.
 */
package com.drarano.dview8.webapi.controller.maintenance;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.webapi.dto.input.maintenance.ConfigTaskInDto;
import com.drarano.dview8.webapi.dto.input.maintenance.FileQueryInDTO;
import com.drarano.dview8.webapi.service.maintenance.FirmwareManagementService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authz.annotation.Logical;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 *Device Firmware Management.
 *
 */
@RestController
@RequestMapping("/dview8/api")
@Api(tags = "Maintenance_FirmwareManagement", description = "Batch Device Firmware Management.")
public class FirmwareManagementController {
    private static final Logger log = LoggerFactory.getLogger(FirmwareManagementController.class);

    @Autowired
    private FirmwareManagementService firmwareManagementService;

    /**
     * Upgrade scheduling takes the same ConfigTaskInDto as configuration backup and restore, but
     * sends it to the firmware service.
     */
    @RequiresPermissions("Configuration_FirmwareManagementWrite")
    @PostMapping(value = {"/firmware_upgrade"})
    @ApiOperation(value = "Firmware Upgrade To Devices.")
    public Result<Void> addFirmwareUpgrade(@ApiParam(value = "Firmware Upgrade Schedule.") @RequestBody ConfigTaskInDto configTaskInDto) throws Exception {
        log.info("Add Firmware to devices");
        Result<Void> rs = firmwareManagementService.addFirmwareUpgrade(configTaskInDto);
        return rs;
    }

    @RequiresPermissions(value = "Configuration_FirmwareManagementWrite")
    @PostMapping(value = {"/upload_file/{deviceId}"})
    @ApiOperation(value = "Upload File")
    public Result<Void> uploadFile(@ApiParam(value = "Upload Specified File.") @RequestParam("file") MultipartFile file, @PathVariable(value = "deviceId") String deviceId) throws Exception {
        log.info("Add File to System.");
        Result<Void> rs = firmwareManagementService.uploadFile(file, deviceId);
        return rs;
    }
    /**
     * Open and close share one service method and differ only in the boolean. For example, POST
     * /firmware_file/shared/open/abc calls updateFirmwareFileShared("abc", true), and the close
     * path sends false.
     */
    @RequiresPermissions(value = "Configuration_FirmwareManagementWrite")
    @PostMapping(value = {"/firmware_file/shared/open/{fileId}"})
    @ApiOperation(value = "Open Firmware File shared.")
    public Result<Void> openFirmwareFileShared(@PathVariable(value = "fileId") String fileId) throws Exception {
        log.info("open Firmware File shared.");
        Result<Void> rs = firmwareManagementService.updateFirmwareFileShared(fileId,true);
        return rs;
    }

    @RequiresPermissions(value = "Configuration_FirmwareManagementWrite")
    @PostMapping(value = {"/firmware_file/shared/close/{fileId}"})
    @ApiOperation(value = "Close Firmware File shared.")
    public Result<Void> closeFirmwareFileShared(@PathVariable(value = "fileId") String fileId) throws Exception {
        log.info("close Firmware File shared.");
        Result<Void> rs = firmwareManagementService.updateFirmwareFileShared(fileId,false);
        return rs;
    }

    /**
     * Download needs only read permission. The response is handed to the service to write the file
     * body, yet a Result is still returned afterwards.
     */
    @RequiresPermissions(value = "Configuration_FirmwareManagementRead")
    @PostMapping(value = {"/download_file"})
    public Result<Void> downloadFile(@ApiParam(value = "file") @RequestBody FileQueryInDTO fileInDto,
                                     HttpServletResponse response) throws Exception {
        log.info("Download File from system.");
        Result<Void> rs = firmwareManagementService.downloadFile(fileInDto, response);
        return rs;
    }

    /**
     * With Logical.OR, holding either permission is enough; without it, Shiro's default would
     * require both.
     */
    @RequiresPermissions(value = {"Configuration_FirmwareManagementWrite", "Configuration_FileManagementWrite"}, logical = Logical.OR)
    @DeleteMapping(value={"/delete_file/{fileId}"})
    @ApiOperation(value= "Delete Specified File.")
    public Result<Void> deleteFile(@ApiParam(value = "File Id.") @PathVariable(value = "fileId") String id) throws Exception {
        Result<Void> rs = firmwareManagementService.deleteFile(id);
        return rs;
    }

    /**
     * The request with no path segment carries a JSON list of ids in the DELETE body. It maps
     * separately from /delete_file/{fileId}, so single and batch deletes stay distinct routes.
     */
    @RequiresPermissions(value = {"Configuration_FirmwareManagementWrite", "Configuration_FileManagementWrite"}, logical = Logical.OR)
    @DeleteMapping(value={"/delete_file"})
    @ApiOperation(value= "Delete Specified Files.")
    public Result<Void> deleteFiles(@ApiParam(value = "fileIds") @RequestBody List<String> ids) throws Exception {
        Result<Void> rs = firmwareManagementService.deleteFiles(ids);
        return rs;
    }
}
