/*
 * Serves the user dashboard REST API under /dview8/api: creating, updating, removing, listing and
 * showing dashboards, counting device alarms and statuses, reading port info and port monitor
 * charts, saving widget settings, choosing the home dashboard, paging devices and querying custom
 * monitors. Each handler optionally logs the call when LogPrint.urlRequest is set, hands the
 * request data to UserDashboardService and wraps the service result with Utils.success. Handlers
 * that take a BindingResult check it first and return an INVALID_VALUE failure carrying the first
 * field error's message, so the service is never reached with input that failed validation. Add,
 * update and applyHome are synchronized on the controller instance, and add and update also take
 * the shared lock around the service call.
 */
package com.drarano.dview8.webapi.controller.dashboard;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.dto.monitor.UserDashboardDTO;
import com.drarano.dview8.common.model.monitor.UserDashboard;
import com.drarano.dview8.common.model.user.UserDashboardSetting;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.dashboard.DashboardApplyHomeInDto;
import com.drarano.dview8.webapi.dto.input.dashboard.DevicePortInDto;
import com.drarano.dview8.webapi.dto.input.dashboard.MobileUserSettingInDto;
import com.drarano.dview8.webapi.dto.input.dashboard.UserDashboardDeviceInDto;
import com.drarano.dview8.webapi.dto.input.dashboard.UserSettingInDto;
import com.drarano.dview8.webapi.dto.input.device.AlarmCountInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.dashboard.CountDeviceSumOutDto;
import com.drarano.dview8.webapi.dto.output.dashboard.UserDashboardCustomMonitorOutDto;
import com.drarano.dview8.webapi.dto.output.dashboard.UserDashboardDeviceOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.PortMonitorChartDataOutDto;
import com.drarano.dview8.webapi.service.dashboard.UserDashboardService;
import com.drarano.dview8.webapi.utils.LogPrint;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;
import java.util.Map;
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
 * User Dashboard APIs.
 *
 */
@RestController
@RequestMapping("/dview8/api")
@Api(tags = {"User_Dashboard"}, description = "User Dashboard Restful API.")
public class UserDashboardController {

    // Used for info-level request tracing, debug-level results of add, update and applyHome, and
    // error-level validation failures.
    private static final Logger log = LoggerFactory.getLogger(UserDashboardController.class);

    // All dashboard work and persistence happen in the service; the controller keeps no dashboard
    // data of its own.
    @Autowired
    private UserDashboardService dashboardService;

    // Shared only by addUserDashboard and updateUserDashboard and held just around their service
    // calls, so an add and an update never run their service work at the same time.
    private Lock lock = new ReentrantLock();

    /**
     * Add user dashboard.
     */
    @RequiresPermissions("Dashboard_CustomizedDashboardWrite")
    @PostMapping("/dashboard/users")
    @ApiOperation("Add User Dashboard.")
    public synchronized Result<UserDashboard> addUserDashboard(
            @ApiParam("User Dashboard informations.")
            @RequestBody UserDashboard userDashboard)
            throws Exception {
        // The flag gates only this info line; the debug result log below is written regardless of
        // it.
        if (LogPrint.urlRequest) {
            log.info("Call service/Add User Dashboard");
        }
        UserDashboard rs;
        // Taken before the try so that, if the waiting thread is interrupted, InterruptedException
        // propagates without reaching the finally block and no unlock is attempted on a lock this
        // thread does not hold.
        lock.lockInterruptibly();
        try {
            rs = dashboardService.addUserDashboard(userDashboard);
        } finally {
            // Released even when the service throws, otherwise every later add or update would
            // block on the lock forever.
            lock.unlock();
        }
        // Logged after the lock is released, so slow logging does not lengthen the time other
        // writers wait.
        log.debug("Add User Dashboard, result--{}", rs);
        return Utils.success(rs);
    }

    /**
     * Update user dashboard.
     */
    @RequiresPermissions("Dashboard_CustomizedDashboardWrite")
    @PutMapping("/dashboard/users")
    @ApiOperation("Update User Dashboard.")
    public synchronized Result<UserDashboard> updateUserDashboard(
            @ApiParam("User Dashboard informations.")
            @RequestBody UserDashboard userDashboard)
            throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/Update User Dashboard");
        }
        UserDashboard rs;
        // Same acquire-before-try pattern as addUserDashboard; the two methods contend for this
        // one lock.
        lock.lockInterruptibly();
        try {
            rs = dashboardService.updateUserDashboard(userDashboard);
        } finally {
            lock.unlock();
        }
        log.debug("Update User Dashboard, result--{}", rs);
        return Utils.success(rs);
    }

    /**
     * Remove user dashboard.
     */
    @RequiresPermissions("Dashboard_CustomizedDashboardWrite")
    @DeleteMapping("/dashboard/users/{id}")
    @ApiOperation("Remove One Dashboard by User define.")
    public Result<Void> removeUserDashboard(
            @ApiParam("Dashboard id.") @PathVariable("id") String id)
            throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/dashboard/users/{id}");
        }
        // Neither synchronized nor locked, so a removal can run while an add or update is in
        // progress; any service exception propagates, and on normal return the response carries
        // success with a null body.
        dashboardService.removeUserDashboard(id);
        return Utils.success(null);
    }

    /**
     * List user dashboard.
     */
    @RequiresPermissions("Dashboard_CustomizedDashboardRead")
    @GetMapping("/dashboard/users")
    @ApiOperation("Show All Dashboards by User define.")
    public Result<List<UserDashboardDTO>> listUserDashboards()
            throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/dashboard/users");
        }
        // Returns every dashboard the service lists in one response, with no paging.
        List<UserDashboardDTO> outDto = dashboardService.listUserDashboards();
        return Utils.success(outDto);
    }

    /**
     * Show user dashboard.
     */
    @RequiresPermissions("Dashboard_CustomizedDashboardRead")
    @GetMapping("/dashboard/users/{id}")
    @ApiOperation("Show One Dashboard by User define.")
    public Result<UserDashboardDTO> showUserDashboard(
            @ApiParam("Dashboard id.")
            @PathVariable("id") String id)
            throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/dashboard/users/{id}");
        }
        // The id comes straight from the path and is passed to the service as is.
        UserDashboardDTO rs = dashboardService.showUserDashboard(id);
        return Utils.success(rs);
    }

    /**
     * Dashboard device alarm counts.
     */
    @PostMapping("/dashboard/device/alarm/count")
    @ApiOperation("Statistics of device alarm.")
    public Result<List<CountDeviceSumOutDto>> countDashboardAlarm(
            @Valid @ApiParam("Input Parameter") @RequestBody AlarmCountInDto inDto,
            BindingResult bindingResult)
            throws Exception {
        // Because a BindingResult follows the @Valid body, Spring passes validation errors here
        // instead of throwing; only the first field error's message goes back to the caller even
        // when several fields fail.
        if (bindingResult.hasErrors()) {
            log.error("Call service /device/alarm/count failed --{}",
                    bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE,
                    bindingResult.getFieldError().getDefaultMessage());
        }

        if (LogPrint.urlRequest) {
            log.info("Call service/device/alarm/count");
        }
        // The four filters are forwarded unchanged; how a null or empty list narrows or widens the
        // count is decided by the service.
        String type = inDto.getType();
        List<String> ids = inDto.getIds();
        List<String> deviceCategorys = inDto.getDeviceCategorys();
        List<String> deviceSecondaryTypes = inDto.getDeviceSecondaryTypes();

        List<CountDeviceSumOutDto> result = null;
        result = dashboardService.countAlarm(type, ids, deviceCategorys, deviceSecondaryTypes);
        return Utils.success(result);
    }

    /**
     * Dashboard device status counts.
     */
    @PostMapping("/dashboard/device/status/count")
    @ApiOperation("Statistics of device status.")
    public Result<List<CountDeviceSumOutDto>> countDashboardStatus(
            @Valid @ApiParam("Input Parameter") @RequestBody AlarmCountInDto inDto,
            BindingResult bindingResult)
            throws Exception {
        // Same validation handling as countDashboardAlarm; both endpoints share AlarmCountInDto
        // and differ only in calling countStatus instead of countAlarm.
        if (bindingResult.hasErrors()) {
            log.error("Call service /device/status/count failed --{}",
                    bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE,
                    bindingResult.getFieldError().getDefaultMessage());
        }

        if (LogPrint.urlRequest) {
            log.info("Call service/device/status/count");
        }
        // The same four filters as the alarm count, passed in the same order.
        String type = inDto.getType();
        List<String> ids = inDto.getIds();
        List<String> deviceCategorys = inDto.getDeviceCategorys();
        List<String> deviceSecondaryTypes = inDto.getDeviceSecondaryTypes();

        List<CountDeviceSumOutDto> result = null;
        result = dashboardService.countStatus(type, ids, deviceCategorys, deviceSecondaryTypes);
        return Utils.success(result);
    }

    /**
     * get device port info
     */
    @GetMapping("/dashboard/device/port/{deviceId}")
    @ApiOperation("device port info.")
    public Result<List<Map<String, String>>> getDevicePortInfo(
            @ApiParam("Dashboard id.")
            @PathVariable("deviceId") String deviceId)
            throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/device/status/count");
        }

        // Each map in the result describes one port as string keys and values produced by the
        // service; the device id is not checked here.
        List<Map<String, String>> result = dashboardService.getDevicePortInfo(deviceId);
        return Utils.success(result);
    }

    /**
     * Dashboard device port monitor.
     */
    @PostMapping("/dashboard/device/port/monitor")
    @ApiOperation("device port monitor.")
    public Result<PortMonitorChartDataOutDto> devicePortMonitor(
            @Valid @ApiParam("Input Parameter") @RequestBody DevicePortInDto inDto,
            BindingResult bindingResult)
            throws Exception {
        if (bindingResult.hasErrors()) {
            log.error("Call service /device/port/monitor failed --{}",
                    bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE,
                    bindingResult.getFieldError().getDefaultMessage());
        }

        if (LogPrint.urlRequest) {
            log.info("Call service/device/status/count");
        }
        // A null body is answered with success and a null chart rather than an error.
        if (inDto == null) {
            return Utils.success(null);
        }
        String deviceId = inDto.getDeviceId();
        String dateType = inDto.getDateType();
        // index is a boxed Integer and is forwarded even when null; the service decides how a
        // missing index is handled.
        Integer index = inDto.getIndex();
        String monitorType = inDto.getMonitorType();

        PortMonitorChartDataOutDto result = null;
        // Argument order must match the service signature; deviceId, dateType and monitorType are
        // all Strings, so swapping them would still compile.
        result = dashboardService.devicePortMonitor(deviceId, dateType, index, monitorType);
        return Utils.success(result);
    }

    /**
     * Dashboard user setting.
     */
    @PostMapping("/dashboard/user/setting")
    @ApiOperation("user dashboard setting.")
    public Result<Boolean> savaUserDashboardSetting(
            @Valid @ApiParam("user dashboard setting Parameter") @RequestBody UserSettingInDto inDto,
            BindingResult bindingResult)
            throws Exception {
        if (bindingResult.hasErrors()) {
            log.error("Call service /dashboard/user/setting failed --{}",
                    bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE,
                    bindingResult.getFieldError().getDefaultMessage());
        }

        if (LogPrint.urlRequest) {
            log.info("Call service/dashboard/user/setting");
        }
        // A null body yields success with false, so callers see "not saved" rather than a failure.
        if (inDto == null) {
            return Utils.success(false);
        }
        // Seven values are unpacked and passed positionally; five are Strings, so a reordering
        // mistake here or in the service signature would compile silently and store values in the
        // wrong fields.
        String userDashboardId = inDto.getUserDashboardId();
        String widgetId = inDto.getWidgetId();
        Integer port = inDto.getPort();
        String time = inDto.getTime();
        String style = inDto.getStyle();
        String name = inDto.getName();
        List<String> deviceIds = inDto.getDeviceIds();

        Boolean result = null;
        // The Boolean from the service is returned as the response body, whatever its value.
        result = dashboardService.savaUserDashboardSetting(userDashboardId, widgetId, port,
                time, style, name, deviceIds);
        return Utils.success(result);
    }

    /**
     * Mobile dashboard user setting.
     */
    @PostMapping("/dashboard/user/setting/mobile")
    @ApiOperation("mobile user dashboard setting.")
    public Result<Boolean> mobileUserDashboardSetting(
            @Valid @ApiParam("mobile user dashboard setting Parameter") @RequestBody MobileUserSettingInDto inDto,
            BindingResult bindingResult)
            throws Exception {
        if (bindingResult.hasErrors()) {
            log.error("Call service /dashboard/user/setting/mobile failed --{}",
                    bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE,
                    bindingResult.getFieldError().getDefaultMessage());
        }

        if (LogPrint.urlRequest) {
            log.info("Call service/dashboard/user/setting/mobile");
        }
        // As with the desktop setting endpoint, a null body returns success with false instead of
        // an error.
        if (inDto == null) {
            return Utils.success(false);
        }
        String userDashboardId = inDto.getUserDashboardId();
        // Unlike the desktop endpoint's single widget, the mobile request carries a whole list of
        // UserDashboardSetting objects that the service applies for the one dashboard id.
        List<UserDashboardSetting> settings = inDto.getSettings();
        Boolean result = null;
        result = dashboardService.mobileUserDashboardSetting(userDashboardId, settings);
        return Utils.success(result);
    }

    /**
     * User Dashboard Apply Home.
     */
    @RequiresPermissions("Dashboard_CustomizedDashboardWrite")
    @PutMapping("/dashboard/users/apply/home")
    @ApiOperation("User Dashboard Apply Home.")
    public synchronized Result<Boolean> applyHome(
            @ApiParam("User Dashboard informations.")
            @RequestBody DashboardApplyHomeInDto inDto)
            throws Exception {

        if (LogPrint.urlRequest) {
            log.info("Call service/dashboard/users/apply/home");
        }

        // A missing body is tolerated: the service is called with a null dashboard id, and its
        // Boolean is returned.
        String dashboardId = inDto == null ? null : inDto.getUserDashboardId();
        // Because this method is synchronized on the same instance as add and update, it never
        // overlaps them, though it does not take the shared lock.
        Boolean rs = dashboardService.applyHome(dashboardId);
        log.debug("User Dashboard Apply Home, result--{}", rs);
        return Utils.success(rs);
    }

    // Pages devices for the user dashboard by passing the whole PagesInDto, with its paging values
    // and UserDashboardDeviceInDto filter, to the service; there is no BindingResult parameter, so
    // a failed @Valid check makes Spring throw before this body runs instead of returning
    // INVALID_VALUE.
    @RequiresPermissions("Dashboard_CustomizedDashboardRead")
    @PostMapping("/user/dashboard/device")
    @ApiOperation("Fuzzy query device by paging with user dashboard")
    public Result<PageOutDto<UserDashboardDeviceOutDto>> listDashboardDeviceByPage(
            @Valid @ApiParam("User and paging informations.")
            @RequestBody PagesInDto<UserDashboardDeviceInDto> pagesInDto)
            throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/user/dashboard/device ");
        }
        // The PageOutDto holds the page of devices as built by the service; the controller adds
        // nothing to it.
        PageOutDto<UserDashboardDeviceOutDto> rs = dashboardService.listDeviceByPage(pagesInDto);
        return Utils.success(rs);
    }

    /**
     * Query device Custom Monitor.
     */
    @PostMapping("/query/device/custom/monitor")
    @ApiOperation("Query device Custom Monitor.")
    public Result<List<UserDashboardCustomMonitorOutDto>> queryDeviceCustomMonitor(
            @Valid @ApiParam("device id list.") @RequestBody List<String> deviceIds)
            throws Exception {

        // The body is a bare JSON array of device id strings rather than a wrapper DTO.
        if (LogPrint.urlRequest) {
            log.info("Call service/query/device/custom/monitor");
        }
        // The ids are forwarded as received, and the service returns its custom monitor data for
        // them as a list.
        List<UserDashboardCustomMonitorOutDto> rs = dashboardService.queryDeviceCustomMonitor(deviceIds);
        return Utils.success(rs);
    }
}
