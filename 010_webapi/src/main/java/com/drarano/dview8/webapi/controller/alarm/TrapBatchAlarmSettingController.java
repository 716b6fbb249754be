/*
 * Exposes REST endpoints under /dview8/api for paging, reading, creating, modifying and removing
 * trap batch alarm settings, plus reading basic info by generic type and binding devices. Each
 * handler checks a Shiro permission (Read for queries, Write for changes), logs the request only
 * when LogPrint.urlRequest is set, and passes the input to TrapBatchAlarmSettingService. The
 * service result is then handed to Utils.success. Create and modify share one controller-wide
 * ReentrantLock, so those two service calls run one at a time; removal, basic-info lookup and
 * device binding do not take it.
 */
package com.drarano.dview8.webapi.controller.alarm;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.dto.basic.PageResultDto;
import com.drarano.dview8.common.model.alarm.TrapBatchAlarmSetting;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.alarm.BindDevicesInDto;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.output.alarm.TrapBatchAlarmSettingOutDto;
import com.drarano.dview8.webapi.dto.output.alarm.TrapBatchAlarmSettingRowOutDto;
import com.drarano.dview8.webapi.service.alarm.TrapBatchAlarmSettingService;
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

/**
 * Trap batch alarm Controller.
 */

@RestController
@RequestMapping(value = "/dview8/api")
@Api(tags = "Trap Batch Alarm Setting", description = "Trap Batch Alarm Setting.")
public class TrapBatchAlarmSettingController {
    private static final Logger log = LoggerFactory.getLogger(TrapBatchAlarmSettingController.class);
    @Autowired
    private TrapBatchAlarmSettingService trapBatchAlarmSettingService;
    /**
     * Used only by create and modify, so a create and a modify arriving in parallel requests are
     * carried out one after the other; reads, deletes and binds never touch this lock.
     */
    private Lock lock = new ReentrantLock();

    /**
     * Query TrapBatchAlarmSettings.
     *
     * @param input Page input dto.
     * @return Out put dto.
     */
    @RequiresPermissions("Alarm&Notification_Monitor&AlarmSettings_BatchAlarmSettingRead")
    @PostMapping(value = "/alarm/setting/trap/batch/page")
    @ApiOperation(value = "Query TrapBatchAlarmSettings.")
    public Result<PageResultDto<TrapBatchAlarmSettingRowOutDto>> listTrapBatchAlarmSettingsPage(
            @Valid
            @ApiParam(value = "page") @RequestBody PagesInDto<TrapBatchAlarmSetting> input, BindingResult bindingResult)
            throws Exception {
        // Validation errors from @Valid on the page input arrive in bindingResult. On any error,
        // the first field error's default message is logged and returned as an INVALID_VALUE
        // failure, and the service is never called.
        if (bindingResult.hasErrors()) {
            log.error("Call service /alarm/setting/trap/batch/page failed --{}", bindingResult.getFieldError().getDefaultMessage());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

        // Request logging in every handler is gated by the static LogPrint.urlRequest flag, so
        // turning it off silences these info lines without changing behaviour.
        if (LogPrint.urlRequest)
            log.info("Call service/alarm/setting/trap/batch/page--{}.{}", input, Utils.getLineInfo());
        // The page input, typed with TrapBatchAlarmSetting, is passed through unchanged; the
        // service returns rows already shaped as TrapBatchAlarmSettingRowOutDto.
        PageResultDto<TrapBatchAlarmSettingRowOutDto> rs = trapBatchAlarmSettingService.listPage(input);
        return Utils.success(rs);
    }

    /**
     * Query TrapBatchAlarmSetting by id
     * @param id TrapBatchAlarmSetting id
     * @return Out put dto
     */
    @RequiresPermissions("Alarm&Notification_Monitor&AlarmSettings_BatchAlarmSettingRead")
    @GetMapping(value = "/alarm/setting/trap/batch/{id}")
    @ApiOperation(value = "Query TrapBatchAlarmSetting by id.")
    public Result<TrapBatchAlarmSettingOutDto> queryTrapBatchAlarmSettingById(@ApiParam(value = "Id") @PathVariable(value = "id") String id) throws Exception {
        if (LogPrint.urlRequest)
            log.info("Call service/alarm/setting/trap/batch/{}--{}", id, Utils.getLineInfo());
        // The id path segment goes to the service as an unparsed String with no format check here;
        // any exception the service throws propagates, since the method declares throws Exception.
        TrapBatchAlarmSettingOutDto rs = trapBatchAlarmSettingService.queryById(id);
        return Utils.success(rs);
    }

    /**
     * Modify TrapBatchAlarmSetting.
     *
     * @param input TrapBatchAlarmSetting.
     * @return Whether the modification succeeded.
     */
    @RequiresPermissions("Alarm&Notification_Monitor&AlarmSettings_BatchAlarmSettingWrite")
    @PutMapping(value = "/alarm/setting/trap/batch")
    @ApiOperation(value = "Modify TrapBatchAlarmSetting.")
    public Result<Boolean> modifyTrapBatchAlarmSetting(
            @ApiParam(value = "TrapBatchAlarmSetting") @RequestBody TrapBatchAlarmSetting input) throws Exception {
        if (LogPrint.urlRequest)
            log.info("Call service/alarm/setting/trap/batch --{}.{}", input, Utils.getLineInfo());
        //TODO 参数校验？
        boolean isGetLock = lock.tryLock(3, TimeUnit.SECONDS);
        // tryLock waits at most 3 seconds and returns false on timeout. The call then waits until
        // the lock is free, so the service call below always runs under the lock.
        if (!isGetLock) {
            // This is the blocking fallback after the timed attempt; isGetLock is set to true so
            // the finally block below still releases the lock.
            lock.lock();
            isGetLock = true;
        }
        Boolean rs;
        try {
            // The service call is the only work done under the lock. If it throws, rs stays
            // unassigned and the exception leaves the method after the finally block has released
            // the lock.
            rs = trapBatchAlarmSettingService.modify(input);
        } finally {
            // Unlock only after the lock was acquired. ReentrantLock.unlock from a thread that does not
            // hold the lock throws IllegalMonitorStateException.
            if (isGetLock) {
                try  {
                    // An unlock failure is only logged, not rethrown, so it cannot replace the
                    // service result or an exception already leaving the try block.
                    lock.unlock();
                } catch (Exception e){
                    log.error("lock.unlock() failed. {}", e.getMessage());
                }
            }
        }
        // The service's Boolean is handed to Utils.success without being checked here, so this
        // method itself never turns a false result into a failure.
        return Utils.success(rs);
    }

    /**
     * Create TrapBatchAlarmSetting.
     *
     * @param input TrapBatchAlarmSetting
     * @return Whether the creation succeeded
     */
    @RequiresPermissions("Alarm&Notification_Monitor&AlarmSettings_BatchAlarmSettingWrite")
    @PostMapping(value = "/alarm/setting/trap/batch")
    @ApiOperation(value = "Create TrapBatchAlarmSetting.")
    public Result<Boolean> createTrapBatchAlarm(
            @ApiParam(value = "TrapBatchAlarmSetting") @RequestBody TrapBatchAlarmSetting input) throws Exception {
        if (LogPrint.urlRequest)
            log.info("Call service/alarm/setting/trap/batch --{}.{}", input, Utils.getLineInfo());
        //TODO 参数校验
        boolean isGetLock = lock.tryLock(3, TimeUnit.SECONDS);
        // Same tryLock pattern as modify: if the 3-second wait fails, the create waits until
        // the lock is free.
        if (!isGetLock) {
            lock.lock();
            isGetLock = true;
        }
        Boolean rs;
        try {
            // Creation runs under the same lock as modify, so a create never overlaps a modify
            // handled by this controller.
            rs = trapBatchAlarmSettingService.create(input);
        } finally {
            if (isGetLock) {
                try {
                    lock.unlock();
                } catch (Exception e){
                    log.error("lock.unlock() failed. {}", e.getMessage());
                }
            }
        }
        return Utils.success(rs);
    }

    /**
     * Removal reads the ids from the body of a DELETE request and takes no lock, so it can run at
     * the same time as a create or modify.
     */
    @RequiresPermissions("Alarm&Notification_Monitor&AlarmSettings_BatchAlarmSettingWrite")
    @DeleteMapping(value = "/alarm/setting/trap/batch")
    @ApiOperation(value = "Remove TrapBatchAlarmSetting by ids.")
    public Result<Boolean> removeTrapBatchAlarmSettingByIds(@ApiParam("Ids") @RequestBody List<String> ids) throws Exception {
        if (LogPrint.urlRequest)
            log.info("Call service/alarm/setting/trap/batch--{}.{}", ids, Utils.getLineInfo());
        // The whole id list goes to the service in a single call; empty lists and duplicate ids
        // are not filtered here.
        Boolean rs = trapBatchAlarmSettingService.removeByIds(ids);
        return Utils.success(rs);
    }

    @RequiresPermissions("Alarm&Notification_Monitor&AlarmSettings_BatchAlarmSettingRead")
    @GetMapping(value = "/alarm/setting/trap/basic/{genericType}")
    @ApiOperation(value = "Query basic info by generic type.")
    public Result<Map<String, Object>> queryBasicInfo(@ApiParam("genericType") @PathVariable("genericType") String genericType) throws Exception {
        if (LogPrint.urlRequest)
            log.info("Call service/alarm/setting/trap/basic/{}--{}", genericType, Utils.getLineInfo());
        // genericType comes straight from the path and is passed unchanged; the keys of the
        // returned map are set by the service, not here.
        Map<String, Object> rs = trapBatchAlarmSettingService.queryBasicInfo(genericType);
        return Utils.success(rs);
    }

    @RequiresPermissions("Alarm&Notification_Monitor&AlarmSettings_BatchAlarmSettingWrite")
    @PostMapping(value = "/alarm/setting/trap/batch/bind/devices")
    @ApiOperation(value = "Bind devices.")
    public Result<Boolean> modifytrapBatchAlarmSettingbindDevices(
            @ApiParam(value = "Bind devices info.") @RequestBody BindDevicesInDto input) throws Exception {
        if (LogPrint.urlRequest)
            log.info("Call service/alarm/setting/trap/batch/bind/devices --{}", input);
        // Device binding needs Write permission but, unlike create and modify, is neither
        // validated nor serialized by the lock in this controller.
        Boolean rs = trapBatchAlarmSettingService.bindDevices(input);
        return Utils.success(rs);
    }

}
