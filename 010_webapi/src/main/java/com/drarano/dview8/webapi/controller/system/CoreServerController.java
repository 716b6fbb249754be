/*
 * Exposes core server monitoring and management: status history for five fixed time windows, paged
 * listing, export and update. Each status endpoint builds its window ending at the current time by
 * subtracting a Calendar amount, then hands the id and both bounds to CoreServerService. Shiro
 * @RequiresPermissions gates every endpoint. Status reads accept any one of three permissions,
 * listing and export need CoreServerRead, and editing needs CoreServerWrite. Service Results are
 * returned unchanged.
 */
package com.drarano.dview8.webapi.controller.system;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.model.monitor.ServerStatusDay;
import com.drarano.dview8.common.model.monitor.ServerStatusHour;
import com.drarano.dview8.common.model.monitor.ServerStatusMonth;
import com.drarano.dview8.common.model.monitor.ServerStatusQuarter;
import com.drarano.dview8.common.model.monitor.ServerStatusWeek;
import com.drarano.dview8.common.model.server.CoreServer;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.service.system.CoreServerService;
import com.drarano.dview8.webapi.utils.LogPrint;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.shiro.authz.annotation.Logical;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * ServerManage
 *
 */
@RestController
@RequestMapping("/dview8/api")
@Api(tags = "System_ServerManage", description = "ServerManage.")
public class CoreServerController {

    private static final Logger log = LoggerFactory.getLogger(CoreServerController.class);

    @Autowired
    private CoreServerService serverManageService;

    /**
     * Logical.OR means holding any one of the three listed permissions is enough. The same rule is
     * repeated on every status endpoint.
     */
    @RequiresPermissions(value={"System_ServerManagement_CoreServerRead","System_ServerManagement_ProbeRead","Monitor_NetworkDiscoveryRead"},logical=Logical.OR)
    @GetMapping("/server_onehour/{serverId}")
    @ApiOperation(value = "Query serverStatusOneHour.")
    public Result<List<ServerStatusHour>> queryServerStatusOneHour(@ApiParam(value = "Server Id.") @PathVariable(value = "serverId") String serverId) throws Exception {
        // The end is the server's current time and the start is derived from it. For example, a
        // request at 00:15 gives a start of 23:15 on the previous day, because Calendar.add
        // carries into the date fields.
        Date endTime = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(endTime);
        calendar.add(Calendar.HOUR, -1);
        Date startTime = calendar.getTime();
        return serverManageService.queryServerStatusOneHourById(serverId, startTime, endTime);
    }

    @RequiresPermissions(value={"System_ServerManagement_CoreServerRead","System_ServerManagement_ProbeRead","Monitor_NetworkDiscoveryRead"},logical=Logical.OR)
    @GetMapping("/server_oneday/{serverId}")
    @ApiOperation(value = "Query serverStatusOneDay.")
    public Result<List<ServerStatusDay>> queryServerStatusOneDay(@ApiParam(value = "Server Id.") @PathVariable(value = "serverId") String serverId) throws Exception {
        Date endTime = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(endTime);
        // Subtracting one DATE keeps the wall-clock time on the previous calendar day in the
        // default time zone, so across a daylight-saving change the window is 23 or 25 hours
        // rather than 24.
        calendar.add(Calendar.DATE, -1);
        Date startTime = calendar.getTime();
        return serverManageService.queryServerStatusOneDayById(serverId, startTime, endTime);
    }

    @RequiresPermissions(value={"System_ServerManagement_CoreServerRead","System_ServerManagement_ProbeRead","Monitor_NetworkDiscoveryRead"},logical=Logical.OR)
    @GetMapping("/server_oneweek/{serverId}")
    @ApiOperation(value = "Query serverStatusOneWeek.")
    public Result<List<ServerStatusWeek>> queryServerStatusOneWeek(@ApiParam(value = "Server Id.") @PathVariable(value = "serverId") String serverId) throws Exception {
        Date endTime = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(endTime);
        // Seven calendar days back, at the same wall-clock time as now.
        calendar.add(Calendar.DATE, -7);
        Date startTime = calendar.getTime();
        return serverManageService.queryServerStatusOneWeekById(serverId, startTime, endTime);
    }

    @RequiresPermissions(value={"System_ServerManagement_CoreServerRead","System_ServerManagement_ProbeRead","Monitor_NetworkDiscoveryRead"},logical=Logical.OR)
    @GetMapping("/server_onemonth/{serverId}")
    @ApiOperation(value = "Query serverStatusOneMonth.")
    public Result<List<ServerStatusMonth>> queryServerStatusOneMonth(@ApiParam(value = "Server Id.") @PathVariable(value = "serverId") String serverId) throws Exception {
        Date endTime = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(endTime);
        // Calendar.add clamps the day of month. A request on the 31st into a 30-day previous month
        // starts on the 30th, so the window can be shorter than a fixed 30 or 31 days.
        calendar.add(Calendar.MONTH, -1);
        Date startTime = calendar.getTime();
        return serverManageService.queryServerStatusOneMonthById(serverId, startTime, endTime);
    }

    @RequiresPermissions(value={"System_ServerManagement_CoreServerRead","System_ServerManagement_ProbeRead","Monitor_NetworkDiscoveryRead"},logical=Logical.OR)
    @GetMapping("/server_onequarter/{serverId}")
    @ApiOperation(value = "Query serverStatusOneQuarter.")
    public Result<List<ServerStatusQuarter>> queryServerStatusOneQuarter(@ApiParam(value = "Server Id.") @PathVariable(value = "serverId") String serverId) throws Exception {
        Date endTime = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(endTime);
        // A quarter is taken as three calendar months, with the same day-of-month clamping as the
        // one-month window.
        calendar.add(Calendar.MONTH, -3);
        Date startTime = calendar.getTime();
        return serverManageService.queryServerStatusOneQuarterById(serverId, startTime, endTime);
    }
    
    /**
     * QueryAll coreservers
     */
    @RequiresPermissions(value="System_ServerManagement_CoreServerRead")
    @PostMapping("/coreservers")
    @ApiOperation(value = "QueryAll coreServer.")
    public Result<PageOutDto<CoreServer>> queryCoreServerByPage(@Valid @ApiParam(value = "CoreServer and page informations.") 
        @RequestBody PagesInDto<CoreServer> pagesInDto, BindingResult bindingResult) throws Exception {
    	// A body that fails validation is rejected with the first field error's message before any
    	// logging or service call.
    	if (bindingResult.hasErrors()) {
            log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
    	// Request logging is controlled by the static LogPrint.urlRequest flag and has no effect
    	// on the response.
    	if(LogPrint.urlRequest) {
    		log.info("Call service/queryCoreServerByPagee ");
    	}
        return serverManageService.queryCoreServerByPage(pagesInDto);
    }
    
    /**
     * The service writes the export directly into the HttpServletResponse. The method returns
     * void, so Spring treats the response as already handled.
     */
    @RequiresPermissions(value="System_ServerManagement_CoreServerRead")
    @PostMapping("/coreservers/export")
    @ApiOperation(value = "table export")
    public void coreserversExport(@RequestBody CoreServer pagesInDto, HttpServletResponse response, BindingResult bindingResult) throws Exception {
        serverManageService.exportCoreservers(pagesInDto, response);
    }
    
    /**
     * The body is passed on without bean validation, so any checks on the edited server happen in
     * the service.
     */
    @RequiresPermissions(value="System_ServerManagement_CoreServerWrite")
    @PutMapping("/coreserver")
    @ApiOperation(value = "coreServer.")
    public Result<Void> editServerBasic(@ApiParam(value = "coreServer.") @RequestBody CoreServer coreServer) throws Exception {
    	return serverManageService.updateCoreServer(coreServer);
    }
 
}
