/*
 * Serves REST endpoints for syslog batch alarm settings: paged listing, lookup by id, create,
 * modify, remove and device binding. Each handler requires a Shiro permission, logs the request
 * only when LogPrint.urlRequest is set, delegates to the single injected service, and returns its
 * answer through Utils.success. The page lists rows in a lighter row DTO, while the lookup by id
 * returns the full setting DTO. Create and modify queue on the instance's lock. Removal and
 * binding run without it.
 */
package com.drarano.dview8.webapi.controller.alarm;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.dto.basic.PageResultDto;
import com.drarano.dview8.common.model.alarm.SyslogBatchAlarmSetting;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.alarm.BindDevicesInDto;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.output.alarm.SyslogBatchAlarmSettingOutDto;
import com.drarano.dview8.webapi.dto.output.alarm.SyslogBatchAlarmSettingRowOutDto;
import com.drarano.dview8.webapi.service.alarm.SyslogBatchAlarmSettingService;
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

@Api(tags = "Syslog Batch Alarm Setting", description = "Syslog Batch Alarm Setting.")
@RestController
@RequestMapping(value = "/dview8/api")
public class SyslogBatchAlarmSettingController {
    private static final Logger log = LoggerFactory.getLogger(SyslogBatchAlarmSettingController.class);

    /**
     * Spring injects this service; every handler forwards its input here unchanged.
     */
    @Autowired
    private SyslogBatchAlarmSettingService syslogBatchAlarmSettingService;
    // Guards create/modify
    private Lock lock = new ReentrantLock();

    /**
     * Rows come back as SyslogBatchAlarmSettingRowOutDto, a different type from the
     * SyslogBatchAlarmSettingOutDto that the lookup by id returns.
     */
    @RequiresPermissions("Alarm&Notification_Monitor&AlarmSettings_BatchAlarmSettingRead")
    @PostMapping(value = "/alarm/setting/syslog/batch/page")
    @ApiOperation(value = "Query SyslogBatchAlarmSettings.")
    public Result<PageResultDto<SyslogBatchAlarmSettingRowOutDto>> listSyslogBatchAlarmSettingsPage(
            @Valid @ApiParam(value = "page") @RequestBody PagesInDto<SyslogBatchAlarmSetting> input,
            BindingResult bindingResult) throws Exception {
        // With a BindingResult parameter after the @Valid body, Spring records validation errors
        // instead of throwing, so the handler replies INVALID_VALUE with the first field error's
        // message and does not call the service.
        if (bindingResult.hasErrors()) {
            log.error("Call service /alarm/setting/syslog/batch/page failed --{}",
                    bindingResult.getFieldError().getDefaultMessage());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        // Logging depends on the LogPrint.urlRequest flag; with it off, only the validation error
        // above is logged.
        if (LogPrint.urlRequest) {
            log.info("Call service/alarm/setting/syslog/batch/page--{}", input);
        }
        PageResultDto<SyslogBatchAlarmSettingRowOutDto> rs = syslogBatchAlarmSettingService.listPage(input);
        return Utils.success(rs);
    }

    /**
     * The id from the path is passed through without checks; any handling of unknown ids is up to
     * the service.
     */
    @RequiresPermissions("Alarm&Notification_Monitor&AlarmSettings_BatchAlarmSettingRead")
    @GetMapping(value = "/alarm/setting/syslog/batch/{id}")
    @ApiOperation(value = "Query SyslogBatchAlarmSetting by id.")
    public Result<SyslogBatchAlarmSettingOutDto> querySyslogBatchAlarmSettingById(
            @ApiParam(value = "Id") @PathVariable("id") String id)
            throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/alarm/setting/syslog/batch/{}", id);
        }
        SyslogBatchAlarmSettingOutDto rs = syslogBatchAlarmSettingService.queryById(id);
        return Utils.success(rs);
    }

    /**
     * Modify needs the write permission; if the service throws, the exception propagates once the
     * finally block has unlocked.
     */
    @RequiresPermissions("Alarm&Notification_Monitor&AlarmSettings_BatchAlarmSettingWrite")
    @PutMapping(value = "/alarm/setting/syslog/batch")
    @ApiOperation(value = "Modify SyslogBatchAlarmSetting.")
    public Result<Boolean> modifySyslogBatchAlarmSetting(
            @ApiParam(value = "SyslogBatchAlarmSetting") @RequestBody SyslogBatchAlarmSetting input)
            throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/alarm/setting/syslog/batch --{}", input);
        }
        // tryLock gives up after 3 seconds; the call then waits until the lock is free, so modify
        // always runs under the lock.
        boolean isGetLock = lock.tryLock(3L, TimeUnit.SECONDS);
        if (!isGetLock) {
            lock.lock();
            isGetLock = true;
        }
        // By this point isGetLock is always true, so the finally block always releases the lock.
        Boolean rs;
        try {
            rs = syslogBatchAlarmSettingService.modify(input);
        } finally {
            if (isGetLock) {
                // An unlock failure is logged only, so the service's result or exception still
                // decides the response.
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
     * Create accepts the same SyslogBatchAlarmSetting body as modify and returns the service's
     * Boolean.
     */
    @RequiresPermissions("Alarm&Notification_Monitor&AlarmSettings_BatchAlarmSettingWrite")
    @PostMapping(value = "/alarm/setting/syslog/batch")
    @ApiOperation(value = "Create SyslogBatchAlarmSetting.")
    public Result<Boolean> createSyslogBatchAlarm(
            @ApiParam(value = "SyslogBatchAlarmSetting") @RequestBody SyslogBatchAlarmSetting input)
            throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/alarm/setting/syslog/batch --{}", input);
        }
        // Create and modify use this same lock, so within one controller instance they queue for
        // each other.
        boolean isGetLock = lock.tryLock(3L, TimeUnit.SECONDS);
        // lock() is not interruptible, so after the timed wait the request blocks until the holder
        // is done.
        if (!isGetLock) {
            lock.lock();
            isGetLock = true;
        }
        Boolean rs;
        try {
            rs = syslogBatchAlarmSettingService.create(input);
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
     * The ids are a JSON list in the DELETE body; removal takes no lock and may overlap a create
     * or modify.
     */
    @RequiresPermissions("Alarm&Notification_Monitor&AlarmSettings_BatchAlarmSettingWrite")
    @DeleteMapping(value = "/alarm/setting/syslog/batch")
    @ApiOperation(value = "Remove SyslogBatchAlarmSetting by ids.")
    public Result<Boolean> removeSyslogBatchAlarmSettingByIds(
            @ApiParam(value = "Ids") @RequestBody List<String> ids)
            throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/alarm/setting/syslog/batch--{}", ids);
        }
        Boolean rs = syslogBatchAlarmSettingService.removeByIds(ids);
        return Utils.success(rs);
    }

    /**
     * Binding uses a BindDevicesInDto body and, like removal, is not serialized by the lock.
     */
    @RequiresPermissions("Alarm&Notification_Monitor&AlarmSettings_BatchAlarmSettingWrite")
    @PostMapping(value = "/alarm/setting/syslog/batch/bind/devices")
    @ApiOperation(value = "Bind devices.")
    public Result<Boolean> modifysyslogBatchAlarmSettingBindDevices(
            @ApiParam(value = "Bind devices info.") @RequestBody BindDevicesInDto input)
            throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/alarm/setting/syslog/batch/bind/devices --{}", input);
        }
        Boolean rs = syslogBatchAlarmSettingService.bindDevices(input);
        return Utils.success(rs);
    }
}
