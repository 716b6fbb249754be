/*
 * Exposes REST endpoints under /dview8/api/template/device/module for creating, modifying, paging,
 * deleting and listing device modules, each delegating to DeviceModuleService. Create and modify
 * copy fields one by one from DeviceModuleInDto into a new DeviceModule and return that model. The
 * paged query combines one page of results with a separate count over the same filter. Each
 * handler that takes a body first returns a failed INVALID_VALUE result when the binding result
 * has errors, and logs the request only when LogPrint.urlRequest is set.
 */
package com.drarano.dview8.webapi.controller.template;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.dto.template.DeviceModelDto;
import com.drarano.dview8.common.model.template.DeviceModule;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.template.DeviceModuleInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.service.template.DeviceModuleService;
import com.drarano.dview8.webapi.utils.LogPrint;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @ClassName DeviceModuleController
 * @Description: device modules restful controller.
 */
@RestController
@RequestMapping("/dview8/api")
@Api(tags = "Device Module", description = "Device Module Restful API")
public class DeviceModuleController {

    private static final Logger log = LoggerFactory.getLogger(DeviceModuleController.class);

    @Autowired
    private DeviceModuleService deviceModuleService;

    /***
     * Create device module.
     *
     * @return
     * @throws Exception
     */
    @PostMapping(value = {"/template/device/module"})
    @ApiOperation("Create device module.")
    public Result<DeviceModule> createModule(
        @ApiParam(value = "Device module info.") @RequestBody DeviceModuleInDto inDto,
        BindingResult bindingResult)
        throws Exception {
        // Returns early with the first field error's message as an INVALID_VALUE failure, so no
        // model is built and the service is not called.
        if (bindingResult.hasErrors()) {
            log.error("Call service /template/device/module failed --{}",
                      bindingResult.getFieldError().getDefaultMessage());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if(LogPrint.urlRequest){
            log.info("Call service/template/device/module --{}",inDto);
        }
        // No id is copied here, unlike modify, so the new model carries only the descriptive
        // fields, device type, hardware version, soid and image.
        DeviceModule deviceModule = new DeviceModule();
        deviceModule.setDescription(inDto.getDescription());
        deviceModule.setDeviceTypeId(inDto.getDeviceTypeId());
        deviceModule.setHardwareVersion(inDto.getHardwareVersion());
        deviceModule.setName(inDto.getName());
        deviceModule.setSoid(inDto.getSoid());
        deviceModule.setImage(inDto.getImage());
        deviceModuleService.add(deviceModule);
        // The response wraps the same model instance that was passed to add, so it shows whatever
        // state that object has after the service call.
        return Utils.success(deviceModule);
    }

    /***
     * Modify device module.
     *
     * @return
     * @throws Exception
     */
    @PutMapping(value = {"/template/device/module"})
    @ApiOperation("Modify device module.")
    public Result<DeviceModule> modifyDeviceModule(
        @ApiParam(value = "Device module info.") @RequestBody DeviceModuleInDto inDto,
        BindingResult bindingResult)
        throws Exception {
        if (bindingResult.hasErrors()) {
            log.error("Call service /template/device/module failed --{}",
                      bindingResult.getFieldError().getDefaultMessage());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if(LogPrint.urlRequest){
            log.info("Call service/template/device/module --{}",inDto);
        }
        DeviceModule deviceModule = new DeviceModule();
        // The id from the request picks the row that modifyById changes; every other field is
        // copied exactly as sent.
        deviceModule.setId(inDto.getId());
        deviceModule.setDescription(inDto.getDescription());
        deviceModule.setDeviceTypeId(inDto.getDeviceTypeId());
        deviceModule.setHardwareVersion(inDto.getHardwareVersion());
        deviceModule.setImage(inDto.getImage());
        deviceModule.setName(inDto.getName());
        deviceModule.setSoid(inDto.getSoid());
        deviceModuleService.modifyById(deviceModule);
        return Utils.success(deviceModule);
    }

    /***
     * Query device modules with page.
     *
     * @return
     * @throws Exception
     */
    @PostMapping(value = {"/template/device/module/page"})
    @ApiOperation("Query device modules with page.")
    public Result<PageOutDto<DeviceModelDto>> listByPage(
        @ApiParam(value = "Device module info.") @RequestBody PagesInDto<DeviceModule> inDto,
        BindingResult bindingResult)
        throws Exception {
        if (bindingResult.hasErrors()) {
            log.error("Call service /template/device/module/page failed --{}",
                      bindingResult.getFieldError().getDefaultMessage());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if(LogPrint.urlRequest){
            log.info("Call service/template/device/module/page --{}",inDto);
        }
        // The empty list and zero total are set first, but both are replaced by the query results
        // before the method returns.
        PageOutDto<DeviceModelDto> rs = new PageOutDto<>();
        List<DeviceModelDto> deviceTypes = new ArrayList<>();
        rs.setList(deviceTypes);
        rs.setTotal(0L);
        // The entity serves as the filter for both the page query and the count, so the total
        // reflects all matching modules rather than the size of this page.
        DeviceModule deviceModule = inDto.getEntity();
        Integer pageNo = inDto.getPageNo();
        Integer pageSize = inDto.getPageSize();
        Map<String, String> sortMap = inDto.getSorts();
        // The page number, size, sort map and filter are passed as given, with no defaults applied
        // in this method.
        deviceTypes = deviceModuleService.queryByPage(pageNo, pageSize, sortMap, deviceModule);
        // Counted separately from the page query. For example, a 10-row page drawn from 37 matches
        // returns 10 items with a total of 37.
        long total = deviceModuleService.count(deviceModule);
        rs.setList(deviceTypes);
        rs.setTotal(total);
        return Utils.success(rs);
    }

    /***
     * Delete device modules by ids.
     *
     * @return
     * @throws Exception
     */
    @PostMapping(value = {"/template/device/module/ids"})
    @ApiOperation("Delete device modules by ids.")
    public Result<Integer> removeDeviceModuleByIds(
        @ApiParam(value = "Device module ids.") @RequestBody List<String> inDto,
        BindingResult bindingResult)
        throws Exception {
        if (bindingResult.hasErrors()) {
            log.error("Call service /template/device/module/ids failed --{}",
                      bindingResult.getFieldError().getDefaultMessage());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if(LogPrint.urlRequest){
            log.info("Call service/template/device/module/ids --{}",inDto);
        }
        // The result is the Integer the service returns for the given id list, wrapped as a
        // success.
        Integer rs = 0;
        rs = deviceModuleService.removeByIds(inDto);
        return Utils.success(rs);
    }

    /***
     * Query all device modules.
     *
     * @return
     * @throws Exception
     */
    @DeleteMapping(value = {"/template/device/module/all"})
    @ApiOperation("Query all device modules.")
    public Result<List<DeviceModule>> listDeviceModuleAll()
        throws Exception {
        // This listing handler is mapped to HTTP DELETE, so clients must use that method to reach
        // it even though it only reads.
        if(LogPrint.urlRequest){
            log.info("Call service/template/device/module/all");
        }
        List<DeviceModule> rs = new ArrayList<>();
        // The service's list replaces the empty initial list and is returned whole, without
        // paging.
        rs = deviceModuleService.queryAll();
        return Utils.success(rs);
    }
}
