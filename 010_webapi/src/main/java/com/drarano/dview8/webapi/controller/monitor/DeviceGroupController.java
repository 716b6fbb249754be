/*
 * Serves device-group reads and writes under /dview8/api: two list queries, a paged device lookup
 * by group, and create, update, device-removal and group-deletion operations. Read endpoints need
 * Monitor_DeviceGroupRead and write endpoints need Monitor_DeviceGroupWrite. Handlers with a
 * validated body check the BindingResult first and return an INVALID_VALUE failure with the first
 * field error's message; they then optionally log and delegate to DeviceGroupService. Create and
 * update call the service while holding the shared lock field, so on one controller instance those
 * two operations never overlap.
 */
package com.drarano.dview8.webapi.controller.monitor;

import static com.drarano.dview8.common.core.exception.DViewError.ErrorTag.INVALID_VALUE;
import static com.drarano.dview8.common.utils.Utils.failed;
import static com.drarano.dview8.common.utils.Utils.success;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.monitor.DeviceGroupInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.BaseDeviceGroupOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceGroupOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceInfoByGroupDto;
import com.drarano.dview8.webapi.service.monitor.DeviceGroupService;
import com.drarano.dview8.webapi.utils.LogPrint;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.validation.Valid;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/dview8/api")
@Api(tags = "Monitor_DeviceGroup", description = "Device Group Information.")
public class DeviceGroupController {
    private static final Logger log = LoggerFactory.getLogger(DeviceGroupController.class);
    @Autowired
    private DeviceGroupService deviceGroupService;
    @Autowired
    private MessageSource messageSource;
    /**
     * One lock per controller instance. Spring controllers are singletons by default, so every
     * request shares this field.
     */
    private Lock lock = new ReentrantLock();

    /**
     * Query all device groups.
     *
     * @throws Exception
     */
    @RequiresPermissions(value = "Monitor_DeviceGroupRead")
    @PostMapping("/deviceGroup/all")
    @ApiOperation(value = "querying all device group information")
    public Result<PageOutDto<DeviceGroupOutDto>> listDevicesGroups() throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/deviceGroup/all -{}");
        }
        // No request body is read; the service builds the complete group list and this handler
        // only wraps it in a success Result.
        PageOutDto<DeviceGroupOutDto> rs = deviceGroupService.queryDeviceGroup();
        return success(rs);
    }

    /**
     * Query  all base device group information.
     *
     * @throws Exception
     */
    @RequiresPermissions(value = "Monitor_DeviceGroupRead")
    @PostMapping("/deviceGroup/base/all")
    @ApiOperation(value = "querying all device group base information")
    public Result<PageOutDto<BaseDeviceGroupOutDto>> listBaseDevicesGroups() throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/deviceGroup/base/all -{}");
        }
        // Same flow as listDevicesGroups, returning the BaseDeviceGroupOutDto entries from
        // queryBaseDeviceGroups.
        PageOutDto<BaseDeviceGroupOutDto> rs = deviceGroupService.queryBaseDeviceGroups();
        return success(rs);
    }


    /**
     * Query device information on demand.
     *
     * @param input key and value
     * @throws Exception
     */
    @RequiresPermissions(value = "Monitor_DeviceGroupRead")
    @PostMapping("/deviceGroup/page/device")
    @ApiOperation(value = "According to the group ID paging query device information. ")
    public Result<PageOutDto<DeviceInfoByGroupDto>> listDevicesByGroup(
            @Valid @ApiParam(value = "Query deviceGroup.") @RequestBody PagesInDto<DeviceInfoByGroupDto> input,
            BindingResult bindingResult
    ) throws Exception {
        // BindingResult must directly follow the @Valid parameter; when it is present, Spring
        // records constraint violations here instead of rejecting the request, so this check is
        // what keeps an invalid body away from the service.
        if (bindingResult.hasErrors()) {
            log.error("Call service /listDevicesByGroup/all failed --{}",
                    bindingResult.getFieldError().getDefaultMessage(),
                    Utils.getLineInfo());
            // Only the first field error is reported, so when several fields fail the client sees
            // one message at a time.
            return failed(INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info("Call service/listDevicesByGroup/all -{}", input);
        }

        // Paging and filter values travel inside PagesInDto, and queryGroupDevice interprets them.
        PageOutDto<DeviceInfoByGroupDto> rs = deviceGroupService.queryGroupDevice(input);
        return success(rs);
    }

    /**
     * Create Device Group.
     *
     * @throws Exception
     */
    @RequiresPermissions(value = "Monitor_DeviceGroupWrite")
    @PostMapping("/deviceGroup/create")
    @ApiOperation(value = "Create device groups based on information.")
    public Result<Void> createDevicesGroups(
            @Valid @ApiParam(value = "create deviceGroup.") @RequestBody DeviceGroupInDto input,
            BindingResult bindingResult
    ) throws Exception {
        if (bindingResult.hasErrors()) {
            log.error("Call service /deviceGroup/create failed --{}",
                    bindingResult.getFieldError().getDefaultMessage(),
                    Utils.getLineInfo());
            return failed(INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info("Call service/deviceGroup/create -{}", input);
        }
        // Wait up to 3 seconds for the lock; on timeout wait until it is free
        boolean isGetLock = lock.tryLock(3, TimeUnit.SECONDS);
        if (!isGetLock) {
            // After the 3-second timeout the thread blocks with no limit, so on every path into
            // the try block the lock is held and isGetLock is true; in effect this is an unbounded
            // wait for exclusive access.
            lock.lock();
            isGetLock = true;
        }
        try {
            // Creation runs under the lock so it cannot interleave with another create or update
            // on this instance; for example, two simultaneous create requests are applied one
            // after the other.
            deviceGroupService.createDeviceGroup(input);
        } finally {
            if (isGetLock) {
                try {
                    // Release sits in finally so a service exception still frees the lock; an
                    // unlock failure is only logged, so it never replaces the service's exception
                    // or the success response.
                    lock.unlock();
                } catch (Exception e) {
                    log.error("lock.unlock() failed. {}", e.getMessage());
                }
            }
        }

        return success(null);
    }

    /**
     * Update Device Group.
     *
     * @throws Exception
     */
    @RequiresPermissions(value = "Monitor_DeviceGroupWrite")
    @PostMapping("/deviceGroup/update")
    @ApiOperation(value = "update device groups based on information.")
    public Result<Void> updateDevicesGroups(
            @Valid @ApiParam(value = "update deviceGroup.") @RequestBody DeviceGroupInDto input,
            BindingResult bindingResult
    ) throws Exception {
        if (bindingResult.hasErrors()) {
            log.error("Call service /deviceGroup/update failed --{}",
                    bindingResult.getFieldError().getDefaultMessage(),
                    Utils.getLineInfo());
            return failed(INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info("Call service/deviceGroup/update -{}", input);
        }
        // Wait up to 3 seconds for the lock; on timeout wait until it is free
        boolean isGetLock = lock.tryLock(3, TimeUnit.SECONDS);
        if (!isGetLock) {
            lock.lock();
            isGetLock = true;
        }
        try {
            // Update shares the create lock, so it waits for any running create or update, and
            // they wait for it.
            deviceGroupService.modifyDeviceGroup(input);
        } finally {
            if (isGetLock) {
                try {
                    lock.unlock();
                } catch (Exception e) {
                    log.error("lock.unlock() failed. {}", e.getMessage());
                }
            }
        }

        return success(null);
    }

    /**
     * Remove devices from GroupId
     *
     * @throws Exception
     */
    @RequiresPermissions(value = "Monitor_DeviceGroupWrite")
    @PostMapping("/deviceGroup/device/remove")
    @ApiOperation(value = "remove device By groups")
    public Result<Void> removeDevices(
            @Valid @ApiParam(value = "remove group device.") @RequestBody DeviceGroupInDto input,
            BindingResult bindingResult
    ) throws Exception {
        if (bindingResult.hasErrors()) {
            log.error("Call service /deviceGroup/device/remove failed --{}",
                    bindingResult.getFieldError().getDefaultMessage(),
                    Utils.getLineInfo());
            return failed(INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info("Call service/deviceGroup/device/remove -{}", input);
        }

        // Removing devices from a group calls the service directly, without taking the lock.
        deviceGroupService.removeDevice(input);


        return success(null);
    }

    /**
     * Remove device group information by group ID.
     *
     * @throws Exception
     */
    @RequiresPermissions(value = "Monitor_DeviceGroupWrite")
    @DeleteMapping("/deviceGroup/remove/{id}")
    @ApiOperation(value = "delete device groups")
    public Result<Void> removeDevicesGroups(
            @Valid @ApiParam(value = "remove deviceGroup.") @PathVariable("id") String id) throws Exception {
        // The locale comes from the current request context and selects the language of the error
        // text built below.
        Locale locale = LocaleContextHolder.getLocale();
        if (Utils.isEmpty(id)) {
            // id is null
            log.error("deviceGroup remove id is null---{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.id.empty", null, locale);
            // An empty id throws a ServiceException carrying INVALID_VALUE, the localized text and
            // the message key, instead of returning a failed Result as the body-validated handlers
            // do.
            throw new ServiceException(INVALID_VALUE, message, "common.id.empty", null);
        }

        if (LogPrint.urlRequest) {
            log.info("Call service/deviceGroup/remove -{}", id);
        }
        // Deletion takes only the group id, and the success Result carries no data.
        deviceGroupService.removeDeviceGroup(id);
        return success(null);
    }

}
