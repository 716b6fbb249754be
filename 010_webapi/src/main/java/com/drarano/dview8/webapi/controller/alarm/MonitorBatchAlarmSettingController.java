/*
 * Serves REST endpoints for monitor batch alarm settings: paged listing, lookup by id, create,
 * modify, remove, monitor categories by type, the basic setting of a category, and device binding.
 * Each handler is checked by Shiro against a permission before it runs, logs the request only when
 * LogPrint.urlRequest is set, passes its input unchanged to the one injected service, and wraps
 * the service's answer with Utils.success. Create and modify run one at a time through the
 * controller's shared lock. The other handlers do not take it.
 */
package com.drarano.dview8.webapi.controller.alarm;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.dto.alarm.MonitorAlarmSettingDTO;
import com.drarano.dview8.common.dto.alarm.MonitorBatchAlarmSettingDTO;
import com.drarano.dview8.common.model.alarm.MonitorBatchAlarmSetting;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.alarm.BindDevicesInDto;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.service.alarm.MonitorBatchAlarmSettingService;
import com.drarano.dview8.webapi.utils.LogPrint;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.validation.Valid;

import org.apache.shiro.authz.annotation.Logical;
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

@Api(tags = "Monitor Batch Alarm Setting", description = "Monitor Batch Alarm Setting.")
@RestController
@RequestMapping(value = "/dview8/api")
public class MonitorBatchAlarmSettingController {
    private static final Logger log = LoggerFactory.getLogger(MonitorBatchAlarmSettingController.class);

    /**
     * Spring injects this field; every handler below depends on it and adds no logic of its own
     * beyond validation, logging and locking.
     */
    @Autowired
    private MonitorBatchAlarmSettingService monitorBatchAlarmSettingService;
    // Guards create/modify
    private Lock lock = new ReentrantLock();

    /**
     * The service returns the page as a map of named values rather than a typed page object, so
     * callers read fields from that map.
     */
    @RequiresPermissions("Alarm&Notification_Monitor&AlarmSettings_BatchAlarmSettingRead")
    @PostMapping(value = "/alarm/setting/monitor/batch/page")
    @ApiOperation(value = "Query MonitorBatchAlarmSettings.")
    public Result<Map<String, Object>> listMonitorBatchAlarmSettingsPage(
            @Valid @ApiParam(value = "page") @RequestBody PagesInDto<MonitorBatchAlarmSetting> input,
            BindingResult bindingResult) throws Exception {
        // Because a BindingResult parameter follows the @Valid body, Spring records validation
        // failures here instead of throwing, so the handler returns an INVALID_VALUE failure with
        // the first field error's message and never reaches the service.
        if(bindingResult.hasErrors()) {
			log.error("Call service /alarm/setting/monitor/batch/page failed --{}",
                     bindingResult.getFieldError().getDefaultMessage());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
		}
        // With the flag off, successful calls leave no log entry; only the validation failure
        // above is always logged.
        if (LogPrint.urlRequest) {
            log.info("Call service/alarm/setting/monitor/batch/page--{}", input);
        }
        Map<String, Object> rs = monitorBatchAlarmSettingService.listPage(input);
        return Utils.success(rs);
    }

    /**
     * The path id goes to the service as given, with no check here for empty or unknown values.
     */
    @RequiresPermissions("Alarm&Notification_Monitor&AlarmSettings_BatchAlarmSettingRead")
    @GetMapping(value = "/alarm/setting/monitor/batch/{id}")
    @ApiOperation(value = "Query MonitorBatchAlarmSetting by id.")
    public Result<MonitorBatchAlarmSettingDTO> queryMonitorBatchAlarmSettingById(
            @ApiParam(value = "Id") @PathVariable("id") String id)
            throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/alarm/setting/monitor/batch/{}", id);
        }
        MonitorBatchAlarmSettingDTO rs = monitorBatchAlarmSettingService.queryById(id);
        return Utils.success(rs);
    }

    /**
     * If the service throws, the exception leaves the method after the finally block has released
     * the lock, so no Result is built for that request.
     */
    @RequiresPermissions("Alarm&Notification_Monitor&AlarmSettings_BatchAlarmSettingWrite")
    @PutMapping(value = "/alarm/setting/monitor/batch")
    @ApiOperation(value = "Modify MonitorBatchAlarmSetting.")
    public Result<Boolean> modifyBatchAlarmSetting(
            @ApiParam(value = "MonitorBatchAlarmSetting") @RequestBody MonitorBatchAlarmSetting input)
            throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/alarm/setting/monitor/batch --{}", input);
		}
		// Waits 3 seconds for the lock, then until it is free, so modify always runs under the
		// lock.
		boolean isGetLock = lock.tryLock(3L, TimeUnit.SECONDS);
		if (!isGetLock) {
			lock.lock();
			isGetLock = true;
		}
		// After the fallback above isGetLock is always true, so the finally block releases the
		// lock whether the service returns or throws.
		Boolean rs;
		try {
			rs = monitorBatchAlarmSettingService.modify(input);
		} finally {
			if (isGetLock) {
				// An unlock failure is only logged, so it does not replace the service's result or
				// exception.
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
     * Takes the same MonitorBatchAlarmSetting body as modify and returns the service's Boolean as
     * the payload.
     */
    @RequiresPermissions("Alarm&Notification_Monitor&AlarmSettings_BatchAlarmSettingWrite")
    @PostMapping(value = "/alarm/setting/monitor/batch")
    @ApiOperation(value = "Create MonitorBatchAlarmSetting.")
    public Result<Boolean> createBatchAlarm(
            @ApiParam(value = "MonitorBatchAlarmSetting") @RequestBody MonitorBatchAlarmSetting input)
            throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/alarm/setting/monitor/batch --{}", input);
        }
        // Uses the same locking as modify. Create and modify share one lock per controller
        // instance, so they wait behind each other.
        boolean isGetLock = lock.tryLock(3L, TimeUnit.SECONDS);
        // The fallback lock() ignores interrupts, so once the 3 seconds pass the request waits as
        // long as the current holder takes.
        if (!isGetLock) {
            lock.lock();
            isGetLock = true;
        }
        Boolean rs;
        try {
            rs = monitorBatchAlarmSettingService.create(input);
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
     * The ids arrive as a JSON list in the DELETE body; removal does not take the lock, so it can
     * overlap a running create or modify.
     */
    @RequiresPermissions("Alarm&Notification_Monitor&AlarmSettings_BatchAlarmSettingWrite")
    @DeleteMapping(value = "/alarm/setting/monitor/batch")
    @ApiOperation(value = "Remove MonitorBatchAlarmSetting by ids.")
    public Result<Boolean> removeMonitorBatchAlarmSettingByIds(
            @ApiParam(value = "Ids") @RequestBody List<String> ids)
            throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/alarm/setting/monitor/batch--{}", ids);
        }
        Boolean rs = monitorBatchAlarmSettingService.removeByIds(ids);
        return Utils.success(rs);
    }

    /**
     * Logical.OR admits a caller holding either permission, where the other read endpoints here
     * demand the batch alarm read permission alone.
     */
    @RequiresPermissions(value = {
			"Alarm&Notification_Monitor&AlarmSettings_BatchAlarmSettingRead",
			"Alarm&Notification_Monitor&AlarmSettings_BatchMonitorSettingRead" }, logical = Logical.OR)
    @GetMapping(value = "/alarm/setting/monitor/category/{type}")
    @ApiOperation(value = "Query MonitorCategory.")
    public Result<List<Map<String, Object>>> queryCategory(@ApiParam(value = "type") @PathVariable("type") String type)
            throws Exception {
		if (LogPrint.urlRequest) {
			// Utils.getLineInfo() is appended to this log entry after the type.
			log.info("Call service/alarm/setting/monitor/category/{}.{}", type, Utils.getLineInfo());
		}
		List<Map<String, Object>> rs = monitorBatchAlarmSettingService.queryCategory(type);
		return Utils.success(rs);
    }

    /**
     * Returns the single-monitor setting DTO for the category, not the batch DTO used by the
     * lookup by id.
     */
    @RequiresPermissions("Alarm&Notification_Monitor&AlarmSettings_BatchAlarmSettingRead")
    @GetMapping(value = "/alarm/setting/monitor/basic/{categoryId}")
    @ApiOperation(value = "Query basic setting by category id.")
    public Result<MonitorAlarmSettingDTO> queryBasicSetting(
            @ApiParam(value = "categoryId") @PathVariable("categoryId") String categoryId)
            throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/alarm/setting/monitor/basic/{}", categoryId);
        }
        MonitorAlarmSettingDTO rs = monitorBatchAlarmSettingService.queryBasicSetting(categoryId);
        return Utils.success(rs);
    }

    /**
     * Binding uses its own BindDevicesInDto body and, like removal, runs without the lock.
     */
    @RequiresPermissions("Alarm&Notification_Monitor&AlarmSettings_BatchAlarmSettingWrite")
    @PostMapping(value = "/alarm/setting/monitor/batch/bind/devices")
    @ApiOperation(value = "Bind devices.")
    public Result<Boolean> modifyMonitorBindDevices(
            @ApiParam(value = "Bind devices info.") @RequestBody BindDevicesInDto input)
            throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/alarm/setting/monitor/batch/bind/devices --{}", input);
        }
        Boolean rs = monitorBatchAlarmSettingService.bindDevices(input);
        return Utils.success(rs);
    }

}
