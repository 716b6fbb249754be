/*
 * Serves REST endpoints for port batch alarm settings: paged listing, lookup by id, create,
 * modify, remove and device binding. Every handler needs a Shiro permission, logs the request only
 * when LogPrint.urlRequest is set, and hands its input straight to the injected service, returning
 * the result through Utils.success. Create and modify take the controller's own lock, so on one
 * instance they never run together. Removal and binding do not take it.
 */
package com.drarano.dview8.webapi.controller.alarm;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.dto.basic.PageResultDto;
import com.drarano.dview8.common.model.alarm.PortBatchAlarmSetting;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.alarm.BindDevicesInDto;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.output.alarm.PortBatchAlarmSettingOutDto;
import com.drarano.dview8.webapi.service.alarm.PortBatchAlarmSettingService;
import com.drarano.dview8.webapi.utils.LogPrint;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.validation.Valid;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "Port Batch Alarm Setting", description = "Port Batch Alarm Setting.")
@RestController
@RequestMapping(value = "/dview8/api")
public class PortBatchAlarmSettingController {
    private static final Logger log = LoggerFactory.getLogger(PortBatchAlarmSettingController.class);

    /**
     * All handlers delegate to this Spring-injected service; the controller holds no other state
     * besides the lock.
     */
    @Autowired
    private PortBatchAlarmSettingService portBatchAlarmSettingService;
    // Guards create/modify
    private Lock lock = new ReentrantLock();

    /**
     * Unlike the monitor controller's map, the page comes back as a typed PageResultDto of
     * PortBatchAlarmSettingOutDto rows.
     */
    @RequiresPermissions("Alarm&Notification_Monitor&AlarmSettings_BatchAlarmSettingRead")
    @PostMapping(value = "/alarm/setting/port/batch/page")
    @ApiOperation(value = "Query PortBatchAlarmSettings.")
    public Result<PageResultDto<PortBatchAlarmSettingOutDto>> listPortBatchAlarmSettingsPage(
            @Valid @ApiParam(value = "page") @RequestBody PagesInDto<PortBatchAlarmSetting> input,
            BindingResult bindingResult) throws Exception {
        // Spring fills BindingResult with @Valid failures instead of throwing, so an invalid page
        // request gets an INVALID_VALUE failure with the first field error's message and the
        // service is skipped.
        if(bindingResult.hasErrors()) {
			log.error("Call service /alarm/setting/port/batch/page failed --{}",
                     bindingResult.getFieldError().getDefaultMessage());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
		}
        if (LogPrint.urlRequest) {
            // Most log entries in this controller add Utils.getLineInfo() after the request data.
            log.info("Call service/alarm/setting/port/batch/page--{}.{}", input, Utils.getLineInfo());
        }
        PageResultDto<PortBatchAlarmSettingOutDto> rs = portBatchAlarmSettingService.listPage(input);
        return Utils.success(rs);
    }

    /**
     * The path id is forwarded unchanged; the same output DTO type serves both the single lookup
     * and the page rows.
     */
    @RequiresPermissions("Alarm&Notification_Monitor&AlarmSettings_BatchAlarmSettingRead")
    @GetMapping(value = "/alarm/setting/port/batch/{id}")
    @ApiOperation(value = "Query PortBatchAlarmSetting by id.")
    public Result<PortBatchAlarmSettingOutDto> queryPortBatchAlarmSettingById(
            @ApiParam(value = "Id") @PathVariable("id") String id)
            throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/alarm/setting/port/batch/{}--{}", id, Utils.getLineInfo());
        }
        PortBatchAlarmSettingOutDto rs = portBatchAlarmSettingService.queryById(id);
        return Utils.success(rs);
    }

    /**
     * Modify needs the write permission; a service exception propagates only after the lock has
     * been released.
     */
    @RequiresPermissions("Alarm&Notification_Monitor&AlarmSettings_BatchAlarmSettingWrite")
    @PutMapping(value = "/alarm/setting/port/batch")
    @ApiOperation(value = "Modify PortBatchAlarmSetting.")
    public Result<Boolean> modifyPortBatchAlarmSetting(
            @ApiParam(value = "PortBatchAlarmSetting") @RequestBody PortBatchAlarmSetting input)
            throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/alarm/setting/port/batch --{}.{}", input, Utils.getLineInfo());
		}
		// After 3 seconds the call waits until the lock is free, so modify always runs under the
		// lock.
		boolean isGetLock = lock.tryLock(3L, TimeUnit.SECONDS);
		if (!isGetLock) {
			lock.lock();
			isGetLock = true;
		}
		// isGetLock is always true here, so the finally block below releases the lock on both a
		// normal return and an exception.
		Boolean rs;
		try {
			rs = portBatchAlarmSettingService.modify(input);
		} finally {
			if (isGetLock) {
				// A failed unlock is logged and swallowed, leaving the service's result or
				// exception as the outcome.
				try {
					lock.unlock();
				} catch (Exception e) {
					log.error("lock.unlock() failed. {}", e.getMessage());
				}
			}
		}
        return Utils.success(rs);
    }

    /**
     * Create uses the same PortBatchAlarmSetting body as modify and returns the service's Boolean.
     */
    @RequiresPermissions("Alarm&Notification_Monitor&AlarmSettings_BatchAlarmSettingWrite")
    @PostMapping(value = "/alarm/setting/port/batch")
    @ApiOperation(value = "Create PortBatchAlarmSetting.")
    public Result<Boolean> createPortBatchAlarm(
            @ApiParam(value = "PortBatchAlarmSetting") @RequestBody PortBatchAlarmSetting input)
            throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/alarm/setting/port/batch --{}.{}", input, Utils.getLineInfo());
        }
        // Shares the lock with modify, so a create and a modify on this controller wait for each
        // other.
        boolean isGetLock = lock.tryLock(3L, TimeUnit.SECONDS);
        // The fallback lock() cannot be interrupted, so after the timed wait the request blocks
        // for as long as the holder keeps the lock.
        if (!isGetLock) {
            lock.lock();
            isGetLock = true;
        }
        Boolean rs;
        try {
            rs = portBatchAlarmSettingService.create(input);
        } finally {
            if (isGetLock) {
                try {
                    lock.unlock();
                } catch (Exception e) {
                    log.error("lock.unlock() failed. {}", e.getMessage());
                }
            }
        }

        return Utils.success(rs);
    }

    /**
     * Ids come as a JSON list in the DELETE body; this handler skips the lock and can run
     * alongside a create or modify.
     */
    @RequiresPermissions("Alarm&Notification_Monitor&AlarmSettings_BatchAlarmSettingWrite")
    @DeleteMapping(value = "/alarm/setting/port/batch")
    @ApiOperation(value = "Remove PortBatchAlarmSetting by ids.")
    public Result<Boolean> removePortBatchAlarmSettingByIds(@ApiParam(value = "Ids") @RequestBody List<String> ids)
            throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/alarm/setting/port/batch--{}.{}", ids, Utils.getLineInfo());
        }
        Boolean rs = portBatchAlarmSettingService.removeByIds(ids);
        return Utils.success(rs);
    }

    /**
     * Binding takes a BindDevicesInDto body and, like removal, is not serialized by the lock.
     */
    @RequiresPermissions("Alarm&Notification_Monitor&AlarmSettings_BatchAlarmSettingWrite")
    @PostMapping(value = "/alarm/setting/port/batch/bind/devices")
    @ApiOperation(value = "Bind devices.")
    public Result<Boolean> modifyPortBatchAlarmSettingBindDevices(
            @ApiParam(value = "Bind devices info.") @RequestBody BindDevicesInDto input)
            throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/alarm/setting/port/batch/bind/devices --{}", input);
        }
        Boolean rs = portBatchAlarmSettingService.bindDevices(input);
        return Utils.success(rs);
    }
}
