/*
 * Exposes three PUT endpoints that apply monitor-setting changes in bulk: general switches,
 * general intervals and port switches. Each handler takes the same MonitorSettingsInDto body and
 * optionally logs it. It then passes the body unchanged to the matching BatchMonitorSettingService
 * method and turns that method's boolean into a Result. All three need the same
 * BatchMonitorSettingWrite permission, which Shiro checks before the handler runs.
 */
package com.drarano.dview8.webapi.controller.monitor;

import static com.drarano.dview8.common.core.exception.DViewError.ErrorTag.SYSTEM_TIPS;
import static com.drarano.dview8.common.utils.Utils.failed;
import static com.drarano.dview8.common.utils.Utils.success;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.webapi.dto.input.monitor.MonitorSettingsInDto;
import com.drarano.dview8.webapi.service.monitor.BatchMonitorSettingService;
import com.drarano.dview8.webapi.utils.LogPrint;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/dview8/api")
@Api(tags = "Batch Monitor Setting", description = "Batch Monitor Setting.")
public class BatchMonitorSettingController {
    /**
     * Shared by all handlers and used only to trace requests, and only when LogPrint.urlRequest is
     * set.
     */
    private static final Logger log = LoggerFactory.getLogger(BatchMonitorSettingController.class);
    @Autowired
    private BatchMonitorSettingService batchMonitorSettingService;

    /**
     * Modify GeneralMonitorSetting switches.
     *
     * @param input devicegroupId and general switches
     * @return true or false
     * @throws Exception
     */
    @RequiresPermissions(value = "Alarm&Notification_Monitor&AlarmSettings_BatchMonitorSettingWrite")
    @PutMapping("/monitor/setting/general/switches")
    @ApiOperation(value = "Modify GeneralMonitorSetting switches.")
    public Result<Boolean> modifyGeneralSwitches(
            @ApiParam(value = "Devices GeneralSetting Switch Info.") @RequestBody MonitorSettingsInDto input)
            throws Exception {

        // print log
        if (LogPrint.urlRequest) {
            // Request bodies reach the log only while the static LogPrint.urlRequest flag is on;
            // the body is rendered through its toString.
            log.info("Call service/monitor/setting/general/switches --{}", input);
        }
        // The body carries no @Valid, so the controller does no field checking of its own and the
        // service does the whole batch update.
        boolean rs = batchMonitorSettingService.modifyGeneralSwitches(input);
        if (rs) {
            return success(rs);
        } else {
            // A false from the service becomes a failure Result tagged SYSTEM_TIPS, with the tag's
            // own value as the message and false as the data; exceptions are not caught here and
            // leave through the throws clause.
            return failed(SYSTEM_TIPS, SYSTEM_TIPS.getTagValue(), false);
        }
    }

    /**
     * Modify GeneralMonitorSetting Intervals.
     *
     * @param input monitorIds and intervals
     * @return true or false
     * @throws Exception
     */
    @RequiresPermissions(value = "Alarm&Notification_Monitor&AlarmSettings_BatchMonitorSettingWrite")
    @PutMapping("/monitor/setting/general/intervals")
    @ApiOperation(value = "Modify GeneralMonitorSetting intervals.")
    public Result<Boolean> modifyGeneralIntervals(
            @ApiParam(value = "Devices GeneralSetting Interval Info.") @RequestBody MonitorSettingsInDto input)
            throws Exception {

        // print log
        if (LogPrint.urlRequest) {
            log.info("Call service/monitor/setting/general/intervals --{}", input);
        }
        // Same flow as the switch handler; the intervals payload reuses MonitorSettingsInDto, so
        // modifyGeneralIntervals decides which fields matter.
        boolean rs = batchMonitorSettingService.modifyGeneralIntervals(input);
        if (rs) {
            return success(rs);
        } else {
            return failed(SYSTEM_TIPS, SYSTEM_TIPS.getTagValue(), false);
        }
    }

    /**
     * Modify PortMonitorSetting switches.
     *
     * @param input devicegroupId and port switches
     * @return true or false
     * @throws Exception
     */
    @RequiresPermissions(value = "Alarm&Notification_Monitor&AlarmSettings_BatchMonitorSettingWrite")
    @PutMapping("/monitor/setting/port/switches")
    @ApiOperation(value = "Modify PortMonitorSetting switches.")
    public Result<Boolean> modifyPortSwitches(
            @ApiParam(value = "Devices PortSetting Switch Info.") @RequestBody MonitorSettingsInDto input)
            throws Exception {

        // print log
        if (LogPrint.urlRequest) {
            log.info("Call service/monitor/setting/port/switches --{}", input);
        }
        // Follows the general-switch flow exactly, differing only in the URL and the service
        // method called.
        boolean rs = batchMonitorSettingService.modifyPortSwitches(input);
        if (rs) {
            return success(rs);
        } else {
            return failed(SYSTEM_TIPS, SYSTEM_TIPS.getTagValue(), false);
        }
    }
}
