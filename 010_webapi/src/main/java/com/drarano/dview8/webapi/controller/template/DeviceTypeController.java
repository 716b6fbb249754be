/*
 * Serves REST endpoints under /dview8/api for device types: create, modify, paged query with
 * total, delete by ids, list all, and list by category ids. Create and modify copy fields from
 * DeviceTypeInDto into a new DeviceType. The service call then runs while holding one
 * ReentrantLock, so these two operations run one at a time through this controller instance. All
 * other endpoints call DeviceTypeService directly and wrap the outcome with Utils.success. Binding
 * errors come back as an INVALID_VALUE failure carrying the first field error's message.
 */
package com.drarano.dview8.webapi.controller.template;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.dto.template.DeviceTypeDTO;
import com.drarano.dview8.common.model.template.DeviceType;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.template.DeviceTypeInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.service.template.DeviceTypeService;
import com.drarano.dview8.webapi.utils.LogPrint;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Device Type
 */
@RestController
@RequestMapping("/dview8/api")
@io.swagger.annotations.Api(tags = "Device Type", description = "Device Type Restful API")
public class DeviceTypeController {
    private static final Logger log = LoggerFactory.getLogger(DeviceTypeController.class);
    @Autowired
    private DeviceTypeService deviceTypeService;

    /**
     * Shared by create and modify, so their service calls never overlap. lockInterruptibly lets a
     * waiting request thread be interrupted, in which case an InterruptedException propagates out
     * of the handler.
     */
    private java.util.concurrent.locks.Lock lock = new ReentrantLock();

    @PostMapping(value = "/template/device/type")
    @ApiOperation("Create device type.")
    public Result<DeviceType> createTempDeviceType(@ApiParam("Device type info.") @RequestBody DeviceTypeInDto inDto,
                                                   BindingResult bindingResult) throws Exception {
        // On a binding error the first field error's message is logged and returned, and nothing
        // is created.
        if (bindingResult.hasErrors()) {
            log.error("Call service /template/device/type failed --{}", bindingResult.getFieldError().getDefaultMessage());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info("Call service/template/device/type --{}", inDto);
        }
        // Only description, category id and name are copied. Any id or isBuiltIn in the request is
        // ignored on create.
        DeviceType deviceType = new DeviceType();
        deviceType.setDescription(inDto.getDescription());
        deviceType.setDeviceCategoryId(inDto.getDeviceCategoryId());
        deviceType.setName(inDto.getName());
        // The lock is taken before the try block, so finally runs only after the lock is held. It
        // is released even when the service throws.
        lock.lockInterruptibly();
        try {
            deviceType = deviceTypeService.add(deviceType);
        } finally {
            lock.unlock();
        }
        // Returns the DeviceType that the service handed back in place of the local copy.
        return Utils.success(deviceType);
    }

    @PutMapping(value = "/template/device/type")
    @ApiOperation("Modify device type.")
    public Result<DeviceType> modifyTempDeviceType(@ApiParam("Device type info.") @RequestBody DeviceTypeInDto inDto,
                                                   BindingResult bindingResult) throws Exception {
        if (bindingResult.hasErrors()) {
            log.error("Call service /template/device/type failed --{}", bindingResult.getFieldError().getDefaultMessage());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info("Call service/template/device/type --{}", inDto);
        }
        // Unlike create, this also copies the id that selects the row to modify, and the isBuiltIn
        // flag.
        DeviceType deviceType = new DeviceType();
        deviceType.setId(inDto.getId());
        deviceType.setDescription(inDto.getDescription());
        deviceType.setDeviceCategoryId(inDto.getDeviceCategoryId());
        deviceType.setName(inDto.getName());
        deviceType.setIsBuiltIn(inDto.getIsBuiltIn());
        // Same locking pattern as create, so a modify cannot run alongside a create or another
        // modify.
        lock.lockInterruptibly();
        try {
            deviceType = deviceTypeService.modifyById(deviceType);
        } finally {
            lock.unlock();
        }
        return Utils.success(deviceType);
    }

    @PostMapping(value = "/template/device/type/page")
    @ApiOperation("Query device types with page.")
    public Result<PageOutDto<DeviceTypeDTO>> listDeviceTypeByPage(@ApiParam("Device type info.") @RequestBody PagesInDto<DeviceType> inDto,
                                                                  BindingResult bindingResult) throws Exception {
        if (bindingResult.hasErrors()) {
            log.error("Call service /template/device/type/page failed --{}", bindingResult.getFieldError().getDefaultMessage());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info("Call service/template/device/type/page --{}", inDto);
        }
        // Starts with an empty list and a total of zero, and both are replaced once the service
        // answers.
        PageOutDto<DeviceTypeDTO> rs = new PageOutDto<>();
        List<DeviceTypeDTO> deviceTypes = new ArrayList<>();
        rs.setList(deviceTypes);
        rs.setTotal(0L);
        // The entity, sorts and paging values are passed as they are. A null entity reaches both
        // service calls unchanged.
        DeviceType deviceType = inDto.getEntity();
        Integer pageNo = inDto.getPageNo();
        Integer pageSize = inDto.getPageSize();
        Map<String, String> sortMap = inDto.getSorts();
        // Rows and total come from two separate calls. The count uses only the entity filter, so
        // it does not depend on pageNo or pageSize.
        deviceTypes = deviceTypeService.queryByPage(pageNo, pageSize, sortMap, deviceType);
        long total = deviceTypeService.count(deviceType);
        rs.setList(deviceTypes);
        rs.setTotal(total);
        return Utils.success(rs);
    }

    @DeleteMapping(value = "/template/device/type/ids")
    @ApiOperation(value = "Delete device types by ids.")
    public Result<Integer> removeDeviceTypeByIds(@ApiParam("Device type ids.") @RequestBody List<String> inDto,
                                                 BindingResult bindingResult) throws Exception {
        if (bindingResult.hasErrors()) {
            log.error("Call service /template/device/type/ids failed --{}", bindingResult.getFieldError().getDefaultMessage());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info("Call service/template/device/type/ids --{}", inDto);
        }
        // Returns whatever integer removeByIds reports, wrapped as a success.
        Integer rs = 0;
        rs = deviceTypeService.removeByIds(inDto);
        return Utils.success(rs);
    }

    @GetMapping(value = "/template/device/type/all")
    @ApiOperation(value = "Query all device types.")
    public Result<List<DeviceType>> listDeviceTypeAll() throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/template/device/type/all");
        }
        List<DeviceType> rs = new ArrayList<>();
        // Lists all device types through queryAllOrderByName with the flag set to true.
        rs = deviceTypeService.queryAllOrderByName(true);
        return Utils.success(rs);
    }

    @PostMapping(value = "/template/device/type/category")
    @ApiOperation(value = "Query all device types.")
    public Result<List<DeviceType>> listByCategorys(@ApiParam("Device type ids.") @RequestBody List<String> categoryIds) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/template/device/type/category");
        }
        List<DeviceType> rs = new ArrayList<>();
        // The category ids in the request body select which device types are returned.
        rs = deviceTypeService.queryByCategorys(categoryIds);
        return Utils.success(rs);
    }
}
