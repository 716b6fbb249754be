/*
 * Serves the dashboard's REST endpoints as POST handlers that each read a JSON body, pass a Shiro
 * permission check and hand the work to one injected DashboardService. Most handlers follow the
 * same path. If binding recorded errors, they return an INVALID_VALUE failure built from the first
 * field error. They log the request only while the static LogPrint.urlRequest flag is set. They
 * then unpack the body into positional service arguments and wrap the service's answer with
 * Utils.success. The handlers keep no state of their own between requests, so no call order is
 * needed, and a few stop early on an empty id list or turn service exceptions into failed results.
 */
package com.drarano.dview8.webapi.controller.dashboard;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.dto.alarm.AlarmDto;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.dashboard.DeviceStatisticsInDto;
import com.drarano.dview8.webapi.dto.input.dashboard.SwitchTemperatureInDto;
import com.drarano.dview8.webapi.dto.input.dashboard.TopNBaseInDto;
import com.drarano.dview8.webapi.dto.input.device.AlarmCountInDto;
import com.drarano.dview8.webapi.dto.input.device.StatusCountInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.dashboard.CountDeviceStatusOutDto;
import com.drarano.dview8.webapi.dto.output.dashboard.DeviceIndexsOutDto;
import com.drarano.dview8.webapi.dto.output.dashboard.OneStatusDeviceOutDto;
import com.drarano.dview8.webapi.dto.output.dashboard.OnlineStatisticsListOutDto;
import com.drarano.dview8.webapi.dto.output.dashboard.TopNAppLoadedOutDto;
import com.drarano.dview8.webapi.dto.output.dashboard.TopNBaseOutDto;
import com.drarano.dview8.webapi.dto.output.dashboard.TopNTxRxTrafficOutDto;
import com.drarano.dview8.webapi.dto.output.dashboard.TopologyArchitectureOutDto;
import com.drarano.dview8.webapi.service.dashboard.DashboardService;
import com.drarano.dview8.webapi.utils.LogPrint;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;

import org.apache.shiro.authz.annotation.Logical;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every mapping below is prefixed with /dview8/api, so for example the CPU handler answers
 * /dview8/api/dashboard/topn/cpu/device, and each returned Result is written straight into the
 * response body.
 */
@RestController
@RequestMapping("/dview8/api")
@Api(tags = "Dashboard", description = "Dashboard Restful API.")
public class DashboardController
{
    /**
     * One static logger serves two purposes: error lines for rejected input, and request tracing
     * when LogPrint.urlRequest is on.
     */
    private static final Logger log = LoggerFactory.getLogger(DashboardController.class);

    /**
     * Field-injected service that does all querying and ranking; this controller only translates
     * request bodies into its positional arguments.
     */
    @Autowired
    private DashboardService dashboardService;

    /**
     * Query device statistics for each status within a specified period of time.
     */
    @RequiresPermissions(value = {"Dashboard_Analysis_OverViewRead"})
    @PostMapping("/deviceStatistics")
    @ApiOperation("Query device statistics for each status within a specified period of time.")
    public Result<OnlineStatisticsListOutDto> showDeviceStatistics(@RequestBody DeviceStatisticsInDto inDto, BindingResult bindingResult)
            throws Exception
    {
        // The body has no @Valid, so Spring runs no bean validation on it; this check only reacts
        // to errors already recorded on the binding result, and it answers with a failed Result
        // instead of throwing.
        if (bindingResult.hasErrors())
        {
            log.error("Call service /deviceStatistics failed --{}", bindingResult.getFieldError().getDefaultMessage(),
                Utils.getLineInfo());
            // The failure carries the INVALID_VALUE tag and the first field error's default
            // message, so a client sees one message even when several fields were rejected.
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

        // Type and ids go to the service unchecked; the controller does not test them for null or
        // emptiness.
        final String type = inDto.getType();
        final String timeType = inDto.getTimeType();
        List<String> ids = inDto.getIds();
        // Request tracing is switched on and off by a static flag read on each call. This handler
        // logs only the type, not the time range or ids.
        if (LogPrint.urlRequest)
        {
            log.info("Call service/deviceStatistics/{}", type);
        }

        // The service takes timeType before type, the reverse of the order in which they are read
        // above. Keep that in mind when editing the call, because both are Strings and a swap
        // would still compile.
        OnlineStatisticsListOutDto outDto = dashboardService.showDeviceStatistics(timeType, type, ids);

        return Utils.success(outDto);
    }

    @Deprecated
    @RequiresPermissions(value = {"Dashboard_Analysis_OverViewRead"})
    @PostMapping("/oneStatusDevices")
    @ApiOperation("Gets the specified state devices list.")
    public Result<OneStatusDeviceOutDto> _showOneStatusDevice(
        @ApiParam("Device status,such as online, offline, unknown.") @Valid @RequestBody PagesInDto<String> input,
        BindingResult bindingResult) throws Exception
    {
        // Unlike the handler above, this body carries @Valid, so constraint violations on
        // PagesInDto land in bindingResult and are reported here instead of being thrown.
        if (bindingResult.hasErrors())
        {
            log.error("Call service /oneStatusDevices failed --{}", bindingResult.getFieldError().getDefaultMessage(),
                Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

        if (LogPrint.urlRequest)
        {
            log.info("Call service/oneStatusDevices");
        }

        // The paging fields and the generic entity are unboxed from PagesInDto<String>; here the
        // entity string holds the device status to filter by.
        final Integer pageSize = input.getPageSize();
        final Integer pageNo = input.getPageNo();
        final String status = input.getEntity();
        // The second service argument is the fixed string "1" rather than anything taken from the
        // request.
        OneStatusDeviceOutDto outDto = dashboardService.showOneStatusDevices(status, "1", pageNo, pageSize);
        return Utils.success(outDto);
    }

    /**
     * Get device indexes.
     */
    @RequiresPermissions(value = {
        "Dashboard_Analysis_OverViewRead",
        "Dashboard_Analysis_SwitchRead",
        "Dashboard_Analysis_WirelessRead",
        "Dashboard_Analysis_HostRead",
        "Dashboard_Analysis_SFlowRead"}, logical = Logical.OR)
    @PostMapping("/deviceIndexes")
    @ApiOperation("Get device indexes.")
    public Result<List<DeviceIndexsOutDto>> showDeviceIndex(@RequestBody StatusCountInDto inDto, BindingResult bindingResult)
            throws Exception
    {
        // To reach this body the caller passed the Shiro check above, which with Logical.OR
        // accepts any one of the five read permissions instead of requiring all of them as the
        // other handlers' single-permission checks do.
        if (bindingResult.hasErrors())
        {
            log.error("Call service /deviceIndexes failed --{}", bindingResult.getFieldError().getDefaultMessage(),
                Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

        final String type = inDto.getType();
        List<String> ids = inDto.getIds();
        if (LogPrint.urlRequest)
        {
            log.info("Call service/deviceIndexes");
        }
        // Type and ids are passed unchanged, and the list the service builds is wrapped as the
        // success payload.
        List<DeviceIndexsOutDto> rs = dashboardService.showDeviceIndexs(type, ids);
        return Utils.success(rs);
    }

    /**
     * Query topology architecture.
     */
    @RequiresPermissions(value = {"Dashboard_Analysis_OverViewRead"})
    @PostMapping("/architecture")
    @ApiOperation("Query topology architecture.")
    public Result<TopologyArchitectureOutDto> showArchitecture(@RequestBody StatusCountInDto inDto, BindingResult bindingResult)
            throws Exception
    {
        // Same binding-error shortcut as the other handlers; the body again lacks @Valid.
        if (bindingResult.hasErrors())
        {
            log.error("Call service /architecture failed --{}", bindingResult.getFieldError().getDefaultMessage(),
                Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

        final String type = inDto.getType();
        List<String> ids = inDto.getIds();
        if (LogPrint.urlRequest)
        {
            log.info("Call service/architecture");
        }
        // The service already returns a Result, so it is passed on as is: its success flag, error
        // tag and message come from the service, and this handler adds no Utils.success wrapping.
        Result<TopologyArchitectureOutDto> rs = dashboardService.showArchitecture(type, ids);
        return rs;
    }

    /**
     * The top n of device response time.
     */
    @RequiresPermissions(value = {"Dashboard_Analysis_SwitchRead"})
    @PostMapping("/dashboard/topn/responsetime")
    @ApiOperation("The top n of device response time.")
    public Result<TopNBaseOutDto> responseTimeTopN(@Valid @RequestBody TopNBaseInDto inDto, BindingResult bindingResult)
            throws Exception
    {
        // With @Valid on TopNBaseInDto, its constraints (for example on the top-N count or the
        // order flag, if the DTO declares them) are checked before this line and reported through
        // the shared INVALID_VALUE response.
        if (bindingResult.hasErrors())
        {
            log.error("Call service /dashboard/topn/responsetime --{}", bindingResult.getFieldError().getDefaultMessage(),
                Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

        if (LogPrint.urlRequest)
        {
            // The whole input DTO is logged through its toString, so what the trace shows depends
            // on that DTO's implementation.
            log.info("Call service/dashboard/topn/responsetime --{}", inDto);
        }

        // Service arguments are positional, and their order differs between service methods: here
        // device categories come third, after ids, while the CPU and memory calls below pass them
        // first. Check each signature before reordering.
        TopNBaseOutDto outDto = dashboardService.responseTimeTopNV2(inDto.getIdType(), inDto.getIds(), inDto.getDeviceCategorys(),
                inDto.getTopN(), inDto.getIsDescendingOrder(), inDto.getTimeStamp(), inDto.getTimeType());
        return Utils.success(outDto);
    }

    /**
     * The top n of poe device response time.
     */
    @RequiresPermissions(value = {"Dashboard_Analysis_POERead"})
    @PostMapping("/dashboard/topn/poe/responsetime")
    @ApiOperation("The top n of poe device response time.")
    public Result<TopNBaseOutDto> responseTimeTopNByPoe(@Valid @RequestBody TopNBaseInDto inDto, BindingResult bindingResult)
            throws Exception
    {
        if (bindingResult.hasErrors())
        {
            // This failure path returns the same INVALID_VALUE shape as every other handler, so
            // clients can treat rejected input uniformly across PoE and switch routes.
            log.error("Call service /dashboard/topn/poe/current/device --{}", bindingResult.getFieldError().getDefaultMessage(),
                Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

        if (LogPrint.urlRequest)
        {
            log.info("Call service/dashboard/topn/poe/responsetime --{}");
        }
        // The PoE variant passes no device categories, unlike the general response-time route; the
        // rest of the argument list matches it.
        TopNBaseOutDto outDto = dashboardService.responseTimeTopNByPoe(inDto.getIdType(), inDto.getIds(),
                inDto.getTopN(), inDto.getIsDescendingOrder(), inDto.getTimeStamp(), inDto.getTimeType());
        return Utils.success(outDto);
    }

    /**
     * The top n of device cpu utilization.
     */
    @RequiresPermissions(value = {"Dashboard_Analysis_SwitchRead"})
    @PostMapping("/dashboard/topn/cpu/device")
    @ApiOperation("The top n of device cpu utilization.")
    public Result<TopNBaseOutDto> deviceCpuUtilizationTopN(@RequestBody TopNBaseInDto inDto, BindingResult bindingResult)
            throws Exception
    {
        // No @Valid here, so unlike the response-time routes the TopNBaseInDto constraints are not
        // enforced on this route.
        if (bindingResult.hasErrors())
        {
            log.error("Call service /dashboard/topn/cpu/device --{}", bindingResult.getFieldError().getDefaultMessage(),
                Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

        if (LogPrint.urlRequest)
        {
            log.info("Call service/dashboard/topn/cpu/device --{}", inDto);
        }

        // Categories lead this argument list. The remaining six values (idType, ids, topN, order
        // flag, timestamp, time type) follow in the order the memory call also uses.
        TopNBaseOutDto outDto = dashboardService.deviceCpuTopNV3(inDto.getDeviceCategorys(), inDto.getIdType(), inDto.getIds(),
                inDto.getTopN(), inDto.getIsDescendingOrder(), inDto.getTimeStamp(), inDto.getTimeType());
        return Utils.success(outDto);
    }

    /**
     * The top n of device memory utilization.
     */
    @RequiresPermissions(value = {"Dashboard_Analysis_SwitchRead"})
    @PostMapping("/dashboard/topn/memory/device")
    @ApiOperation("The top n of device memory utilization.")
    public Result<TopNBaseOutDto> deviceMemoryUtilizationTopN(@RequestBody TopNBaseInDto inDto, BindingResult bindingResult)
            throws Exception
    {
        if (bindingResult.hasErrors())
        {
            log.error("Call service /dashboard/topn/memory/device --{}", bindingResult.getFieldError().getDefaultMessage(),
                Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

        if (LogPrint.urlRequest)
        {
            log.info("Call service/dashboard/topn/memory/device --{}", inDto);
        }

        // Mirrors the CPU call exactly except for the service method, so a change to one of these
        // two routes usually belongs in the other.
        TopNBaseOutDto outDto = dashboardService.deviceMemoryTopNV3(inDto.getDeviceCategorys(), inDto.getIdType(), inDto.getIds(),
                inDto.getTopN(),  inDto.getIsDescendingOrder(), inDto.getTimeStamp(), inDto.getTimeType());
        return Utils.success(outDto);
    }

    /**
     * Kept reachable although deprecated; it requires the same switch read permission as the live
     * switch routes.
     */
    @Deprecated
    @RequiresPermissions(value = {"Dashboard_Analysis_SwitchRead"})
    @PostMapping("/dashboard/topn/flash/switch")
    @ApiOperation("The top n of switch flash utilization.")
    public Result<TopNBaseOutDto> _switchFlashUtilizationTopN(@RequestBody TopNBaseInDto inDto, BindingResult bindingResult)
            throws Exception
    {
        if (bindingResult.hasErrors())
        {
            log.error("Call service /dashboard/topn/flash/switch --{}", bindingResult.getFieldError().getDefaultMessage(),
                Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

        if (LogPrint.urlRequest)
        {
            log.info("Call service/dashboard/topn/flash/switch --{}", inDto);
        }

        // The service method name is spelled as declared by the service; callers must match it
        // exactly.
        TopNBaseOutDto outDto = dashboardService.switchFalshTopNV3(inDto.getIdType(), inDto.getIds(),
                inDto.getTopN(), inDto.getIsDescendingOrder(), inDto.getTimeStamp(), inDto.getTimeType());
        return Utils.success(outDto);
    }

    /**
     * Differs from the single-metric top-N routes by returning a list of traffic DTOs and by
     * forwarding topType and trafficType, which no other route here reads from TopNBaseInDto.
     */
    @RequiresPermissions(value = {"Dashboard_Analysis_SwitchRead"})
    @PostMapping("/dashboard/topn/txrx/device")
    @ApiOperation("The top n of device tx/rx.")
    public Result<List<TopNTxRxTrafficOutDto>> deviceTxRxTopN(@RequestBody TopNBaseInDto inDto, BindingResult bindingResult)
            throws Exception
    {
        if (bindingResult.hasErrors())
        {
            log.error("Call service /dashboard/topn/txrx/device --{}", bindingResult.getFieldError().getDefaultMessage(),
                Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

        if (LogPrint.urlRequest)
        {
            log.info("Call service/dashboard/topn/txrx/device --{}", inDto);
        }

        // Passes nine positional arguments, with device categories placed after the timestamp
        // rather than at the front.
        List<TopNTxRxTrafficOutDto> outDto = dashboardService.switchTxRxTopNV2(inDto.getIdType(),
                inDto.getIds(), inDto.getTopType(), inDto.getTopN(), inDto.getIsDescendingOrder(), inDto.getTimeStamp(),
                inDto.getDeviceCategorys(), inDto.getTrafficType(), inDto.getTimeType());
        return Utils.success(outDto);
    }

    /**
     * Shares its input and output types with the route above; only the path and the service
     * version differ.
     */
    @RequiresPermissions(value = {"Dashboard_Analysis_SwitchRead"})
    @PostMapping("/dashboard/topn/txrx/device/switch")
    @ApiOperation("The top n of switch device tx/rx.")
    public Result<List<TopNTxRxTrafficOutDto>> switchDeviceTxRxTopN(@RequestBody TopNBaseInDto inDto, BindingResult bindingResult)
        throws Exception
    {
        if (bindingResult.hasErrors())
        {
            log.error("Call service /dashboard/topn/txrx/device --{}", bindingResult.getFieldError().getDefaultMessage(),
                Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

        if (LogPrint.urlRequest)
        {
            log.info("Call service/dashboard/topn/txrx/device --{}", inDto);
        }

        // Identical arguments to the V2 call above, so the two tx/rx routes can be compared by
        // calling both with one body.
        List<TopNTxRxTrafficOutDto> outDto = dashboardService.switchTxRxTopNV3(inDto.getIdType(),
            inDto.getIds(), inDto.getTopType(), inDto.getTopN(), inDto.getIsDescendingOrder(), inDto.getTimeStamp(),
            inDto.getDeviceCategorys(), inDto.getTrafficType(), inDto.getTimeType());
        return Utils.success(outDto);
    }

    /**
     * Switch temperature ranking; no device categories are forwarded, so category filtering, if
     * any, is left to the service.
     */
    @RequiresPermissions(value = {"Dashboard_Analysis_SwitchRead"})
    @PostMapping("/dashboard/topn/temperature/switch")
    @ApiOperation("The top n of switch temperature.")
    public Result<TopNBaseOutDto> switchTemperatureTopN(@RequestBody TopNBaseInDto inDto, BindingResult bindingResult)
            throws Exception
    {
        if (bindingResult.hasErrors())
        {
            log.error("Call service /dashboard/topn/temperature/switch --{}", bindingResult.getFieldError().getDefaultMessage(),
                Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

        if (LogPrint.urlRequest)
        {
            log.info("Call service/dashboard/topn/temperature/switch --{}", inDto);
        }

        // Passes the same six values in the same order as the host CPU and memory calls.
        TopNBaseOutDto outDto = dashboardService.switchTemperatureTopNV3(inDto.getIdType(), inDto.getIds(),
                inDto.getTopN(), inDto.getIsDescendingOrder(), inDto.getTimeStamp(), inDto.getTimeType());
        return Utils.success(outDto);
    }

    /**
     * Not a top-N query: it takes SwitchTemperatureInDto and filters by a temperature value
     * instead of taking a count and ordering.
     */
    @RequiresPermissions(value = {"Dashboard_Analysis_SwitchRead"})
    @PostMapping("/dashboard/temperature/switch")
    @ApiOperation("switch temperature.")
    public Result<TopNBaseOutDto> switchTemperatureTopN2(@RequestBody SwitchTemperatureInDto inDto, BindingResult bindingResult)
        throws Exception {
        // The log text reuses the top-N temperature path, so grep for this route's path will not
        // find these entries.
        if (bindingResult.hasErrors()) {
            log.error("Call service /dashboard/topn/temperature/switch --{}", bindingResult.getFieldError().getDefaultMessage(),
                Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

        if (LogPrint.urlRequest) {
            log.info("Call service/dashboard/topn/temperature/switch --{}", inDto);
        }

        // Only four values go to the service: idType, ids, the temperature value and the
        // timestamp; there is no time type, top-N count or ordering flag.
        TopNBaseOutDto outDto = dashboardService.switchTemperatureV4(inDto.getIdType(), inDto.getIds(),
            inDto.getTemperatureValue(), inDto.getTimeStamp());
        return Utils.success(outDto);
    }

    /**
     * Host CPU ranking, gated by the host read permission rather than the switch one.
     */
    @RequiresPermissions(value = {"Dashboard_Analysis_HostRead"})
    @PostMapping("/dashboard/topn/cpu/host")
    @ApiOperation("The top n of host cpu utilization.")
    public Result<TopNBaseOutDto> hostCpuUtilization(@RequestBody TopNBaseInDto inDto, BindingResult bindingResult)
            throws Exception
    {
        if (bindingResult.hasErrors())
        {
            log.error("Call service /dashboard/topn/cpu/host --{}", bindingResult.getFieldError().getDefaultMessage(),
                Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

        if (LogPrint.urlRequest)
        {
            log.info("Call service/dashboard/topn/cpu/host --{}", inDto);
        }

        // No categories are passed for hosts; the call otherwise lines up with the switch CPU call
        // minus its first argument.
        TopNBaseOutDto outDto = dashboardService.hostCpuTopNV3(inDto.getIdType(), inDto.getIds(),
                inDto.getTopN(), inDto.getIsDescendingOrder(), inDto.getTimeStamp(), inDto.getTimeType());
        return Utils.success(outDto);
    }

    /**
     * Same shape as the host CPU route; the two differ only in the service method they reach.
     */
    @RequiresPermissions(value = {"Dashboard_Analysis_HostRead"})
    @PostMapping("/dashboard/topn/memory/host")
    @ApiOperation("The top n of host memory utilization.")
    public Result<TopNBaseOutDto> hostMemoryUtilizationTopN(@RequestBody TopNBaseInDto inDto, BindingResult bindingResult)
            throws Exception
    {
        if (bindingResult.hasErrors())
        {
            log.error("Call service /dashboard/topn/memory/host --{}", bindingResult.getFieldError().getDefaultMessage(),
                Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

        if (LogPrint.urlRequest)
        {
            log.info("Call service/dashboard/topn/memory/host --{}", inDto);
        }

        // Forwards idType, ids, topN, order flag, timestamp and time type in that order.
        TopNBaseOutDto outDto = dashboardService.hostMemoryTopNV3(inDto.getIdType(), inDto.getIds(),
                inDto.getTopN(), inDto.getIsDescendingOrder(), inDto.getTimeStamp(), inDto.getTimeType());
        return Utils.success(outDto);
    }

    @Deprecated
    @RequiresPermissions(value = {"Dashboard_Analysis_HostRead"})
    @PostMapping("/dashboard/topn/availability/host")
    @ApiOperation("The top n of host availability.")
    public Result<TopNBaseOutDto> _hostAvailabilityTopN(@Valid @RequestBody TopNBaseInDto inDto, BindingResult bindingResult)
            throws Exception
    {
        if (bindingResult.hasErrors())
        {
            log.error("Call service /dashboard/topn/availability/host --{}", bindingResult.getFieldError().getDefaultMessage(),
                Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

        if (LogPrint.urlRequest)
        {
            log.info("Call service/dashboard/topn/availability/host --{}", inDto);
        }

        // The V2 service takes no time type, so any timeType sent in the body is ignored by this
        // route.
        TopNBaseOutDto outDto = dashboardService.hostAvailabilityTopNV2(inDto.getIdType(), inDto.getIds(),
                inDto.getTopN(), inDto.getIsDescendingOrder(), inDto.getTimeStamp());
        return Utils.success(outDto);
    }

    /**
     * Declares no checked exceptions, which is why the service call below sits in a try block
     * instead of propagating.
     */
    @RequiresPermissions(value = {"Dashboard_Analysis_HostRead"})
    @PostMapping("/dashboard/topn/app/host")
    @ApiOperation("The top n of host application installation.")
    public Result<List<TopNAppLoadedOutDto>> hostAppInstallTopN(@Valid @RequestBody TopNBaseInDto inDto, BindingResult bindingResult)
    {
        if (bindingResult.hasErrors())
        {
            log.error("Call service /dashboard/topn/app/host --{}", bindingResult.getFieldError().getDefaultMessage(),
                Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

        if (LogPrint.urlRequest)
        {
            log.info("Call service/dashboard/topn/app/host --{}", inDto);
        }

        // Pre-set to an empty list so the failure response has a non-null payload. If
        // hostAppTopNV3 throws, the assignment never happens and the client gets SYSTEM_TIPS, the
        // exception message and an empty list.
        List<TopNAppLoadedOutDto> outDto = new ArrayList<>();

        try
        {
            // Five arguments only: no device categories and no time type, unlike most top-N calls.
            outDto = dashboardService.hostAppTopNV3(inDto.getIdType(), inDto.getIds(), inDto.getTopN(),
                    inDto.getIsDescendingOrder(), inDto.getTimeStamp());
        } catch (Exception e)
        {
            // The log gets Utils.getErrorMsg(e), while the response carries the raw
            // e.getMessage(), so the two texts can differ.
            log.error("Call service /dashboard/topn/app/host failed --{}", Utils.getErrorMsg(e));
            return Utils.failed(DViewError.ErrorTag.SYSTEM_TIPS, e.getMessage(), outDto);
        }

        return Utils.success(outDto);
    }

    @RequiresPermissions(value = {"Dashboard_Analysis_HostRead"})
    @PostMapping("/dashboard/topn/disk/host")
    @ApiOperation("The top n of host disk usage.")
    public Result<TopNBaseOutDto> hostDiskUsageTopN(@Valid @RequestBody TopNBaseInDto inDto, BindingResult bindingResult)
            throws Exception
    {
        // Host disk usage; the shared binding-error shortcut applies before any service work.
        if (bindingResult.hasErrors())
        {
            log.error("Call service /dashboard/topn/disk/host --{}", bindingResult.getFieldError().getDefaultMessage(),
                Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

        if (LogPrint.urlRequest)
        {
            log.info("Call service/dashboard/topn/disk/host --{}", inDto);
        }

        // Takes the timestamp but no time type, like the host application route.
        TopNBaseOutDto outDto = dashboardService.hostDiskTopNV3(inDto.getIdType(), inDto.getIds(),
                inDto.getTopN(), inDto.getIsDescendingOrder(), inDto.getTimeStamp());
        return Utils.success(outDto);
    }

    /**
     * Deprecated paging query for alarms, gated only by the overview read permission.
     */
    @Deprecated
    @RequiresPermissions(value = {"Dashboard_Analysis_OverViewRead"})
    @PostMapping("/dashboard/alarm/condition")
    @ApiOperation("query Alarm by paging.")
    public Result<PageOutDto<AlarmDto>> _querylistAlarms(@ApiParam("Input Parameter,alarm level and updateTime range.")
                                                        @RequestBody PagesInDto<String> pagesInDto, BindingResult bindingResult) throws Exception
    {
        // This body lacks @Valid, so only errors Spring already recorded during binding can trip
        // this check.
        if (bindingResult.hasErrors())
        {
            log.error("Call service /dashboard/alarm/condition failed --{}",
                bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

        if (LogPrint.urlRequest)
        {
            log.info("Call service/dashboard/alarm/condition --{}", pagesInDto);
        }

        // Here the PagesInDto entity is the alarm level string, while the status route above puts
        // a device status string in the same field.
        final String level = pagesInDto.getEntity();
        final Integer pageNo = pagesInDto.getPageNo();
        final Integer pageSize = pagesInDto.getPageSize();

        // Page number and size are forwarded unchanged; their defaults and bounds are whatever the
        // service applies.
        PageOutDto<AlarmDto> rs = dashboardService.listAlarmByPage(level, pageNo, pageSize);

        return Utils.success(rs);
    }

    /**
     * Alarm ranking is gated by the wireless read permission, not by a switch or overview
     * permission.
     */
    @RequiresPermissions(value = {"Dashboard_Analysis_WirelessRead"})
    @PostMapping("/dashboard/topn/alarm/device")
    @ApiOperation("The top n of device alarm count.")
    public Result<TopNBaseOutDto> deviceAlarmTopN(@Valid @RequestBody TopNBaseInDto inDto, BindingResult bindingResult)
            throws Exception
    {
        if (bindingResult.hasErrors())
        {
            log.error("Call service /dashboard/topn/alarm/device --{}", bindingResult.getFieldError().getDefaultMessage(),
                Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

        if (LogPrint.urlRequest)
        {
            log.info("Call service/dashboard/topn/alarm/device --{}", inDto);
        }

        // No timestamp or time type is forwarded, so alarm counts are ranked over whatever span
        // the service chooses.
        TopNBaseOutDto outDto = dashboardService.deviceAlarmCountTopN(inDto.getDeviceCategorys(),
                inDto.getIdType(), inDto.getIds(), inDto.getTopN(), inDto.getIsDescendingOrder());
        return Utils.success(outDto);
    }

    /**
     * PoE ranking by powered devices; access needs the PoE read permission.
     */
    @RequiresPermissions(value = {"Dashboard_Analysis_POERead"})
    @PostMapping("/dashboard/topn/poe/pd/device")
    @ApiOperation("The top n of device poe count by pd.")
    public Result<TopNBaseOutDto> poePDdeviceTopN(@Valid @RequestBody TopNBaseInDto inDto, BindingResult bindingResult)
            throws Exception
    {
        if (bindingResult.hasErrors())
        {
            log.error("Call service /dashboard/topn/poe/pd/device --{}", bindingResult.getFieldError().getDefaultMessage(),
                Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

        if (LogPrint.urlRequest)
        {
            log.info("Call service/dashboard/topn/poe/pd/device --{}", inDto);
        }

        // Forwards only the time type, not the timestamp, as do the other PoE count routes below.
        TopNBaseOutDto outDto = dashboardService.poePDdeviceTopN(inDto.getIdType(),
                inDto.getIds(), inDto.getTopN(), inDto.getIsDescendingOrder(), inDto.getTimeType());
        return Utils.success(outDto);
    }

    /**
     * Ranks devices by PoE current with the same five-argument call shape as the PD route.
     */
    @RequiresPermissions(value = {"Dashboard_Analysis_POERead"})
    @PostMapping("/dashboard/topn/poe/current/device")
    @ApiOperation("The top n of device poe count by current.")
    public Result<TopNBaseOutDto> poeCurrentDeviceTopN(@Valid @RequestBody TopNBaseInDto inDto, BindingResult bindingResult)
            throws Exception
    {
        if (bindingResult.hasErrors())
        {
            log.error("Call service /dashboard/topn/poe/current/device --{}", bindingResult.getFieldError().getDefaultMessage(),
                Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

        if (LogPrint.urlRequest)
        {
            log.info("Call service/dashboard/topn/poe/current/device --{}", inDto);
        }

        // The argument order matches the PD and power calls: idType, ids, topN, order flag, time
        // type.
        TopNBaseOutDto outDto = dashboardService.poeCurrentDeviceTopN(inDto.getIdType(),
                inDto.getIds(), inDto.getTopN(), inDto.getIsDescendingOrder(), inDto.getTimeType());
        return Utils.success(outDto);
    }

    @RequiresPermissions(value = {"Dashboard_Analysis_POERead"})
    @PostMapping("/dashboard/topn/port/poe/power")
    @ApiOperation("The top n of device poe count by port power.")
    public Result<TopNBaseOutDto> poePortPowerDeviceTopN(@Valid @RequestBody TopNBaseInDto inDto)
            throws Exception
    {
        if (LogPrint.urlRequest)
        {
            // The logged path differs from the mapped one in where "port" sits, so search the logs
            // for that text.
            log.info("Call service/dashboard/port/topn/poe/power --{}", inDto);
        }

        // Uses the same five-argument call as the other PoE routes.
        TopNBaseOutDto outDto = dashboardService.poePortPowerDeviceTopN(inDto.getIdType(),
                inDto.getIds(), inDto.getTopN(), inDto.getIsDescendingOrder(), inDto.getTimeType());
        return Utils.success(outDto);
    }

    /**
     * Ranks devices by PoE power; its validation log line borrows the current route's path text.
     */
    @RequiresPermissions(value = {"Dashboard_Analysis_POERead"})
    @PostMapping("/dashboard/topn/poe/power/device")
    @ApiOperation("The top n of device poe count by current power.")
    public Result<TopNBaseOutDto> poePowerDeviceTopN(@Valid @RequestBody TopNBaseInDto inDto, BindingResult bindingResult)
            throws Exception
    {
        if (bindingResult.hasErrors())
        {
            log.error("Call service /dashboard/topn/poe/current/device --{}", bindingResult.getFieldError().getDefaultMessage(),
                    Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

        if (LogPrint.urlRequest)
        {
            log.info("Call service/dashboard/topn/poe/power/device --{}", inDto);
        }

        // Same argument list as the current and PD calls; only the service method changes.
        TopNBaseOutDto outDto = dashboardService.poePowerDeviceTopN(inDto.getIdType(),
                inDto.getIds(), inDto.getTopN(), inDto.getIsDescendingOrder(), inDto.getTimeType());
        return Utils.success(outDto);
    }

    /**
     * AP client counts, gated by the wireless read permission.
     */
    @RequiresPermissions(value = {"Dashboard_Analysis_WirelessRead"})
    @PostMapping("/dashboard/topn/client/ap")
    @ApiOperation("The client count in every ap.")
    public Result<TopNBaseOutDto> countClientByAp(@Valid @RequestBody TopNBaseInDto inDto, BindingResult bindingResult)
            throws Exception
    {
        if (bindingResult.hasErrors())
        {
            log.error("Call service /dashboard/topn/client/ap --{}", bindingResult.getFieldError().getDefaultMessage(),
                Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

        if (LogPrint.urlRequest)
        {
            log.info("Call service/dashboard/topn/client/ap --{}", inDto);
        }

        // One of the few wireless calls that forwards both the timestamp and the time type, after
        // the ordering flag.
        TopNBaseOutDto outDto = dashboardService.countClientByAp(inDto.getDeviceCategorys(), inDto.getIdType(),
                inDto.getIds(), inDto.getTopN(), inDto.getIsDescendingOrder(), inDto.getTimeStamp(), inDto.getTimeType());
        return Utils.success(outDto);
    }

    /**
     * SSID client counts use the same input type but a shorter service call.
     */
    @RequiresPermissions(value = {"Dashboard_Analysis_WirelessRead"})
    @PostMapping("/dashboard/topn/client/ssid")
    @ApiOperation("The client count in every ssid.")
    public Result<TopNBaseOutDto> countClientBySsid(@Valid @RequestBody TopNBaseInDto inDto, BindingResult bindingResult)
            throws Exception
    {
        if (bindingResult.hasErrors())
        {
            log.error("Call service /dashboard/topn/client/ssid --{}", bindingResult.getFieldError().getDefaultMessage(),
                Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

        if (LogPrint.urlRequest)
        {
            log.info("Call service/dashboard/topn/client/ssid --{}", inDto);
        }

        // No time arguments are forwarded, so the timestamp and time type in the body are ignored
        // by this route.
        TopNBaseOutDto outDto = dashboardService.countClientBySsid(inDto.getDeviceCategorys(), inDto.getIdType(),
                inDto.getIds(), inDto.getTopN(), inDto.getIsDescendingOrder());
        return Utils.success(outDto);
    }

    @RequiresPermissions(value = {"Dashboard_Analysis_WirelessRead"})
    @PostMapping("/dashboard/topn/client/protocol")
    @ApiOperation("The client count in every protocol.")
    public Result<TopNBaseOutDto> countClientByProtocol(@Valid @RequestBody TopNBaseInDto inDto, BindingResult bindingResult)
            throws Exception
    {
        // Protocol grouping shares its service method with the authentication-type route below.
        if (bindingResult.hasErrors())
        {
            log.error("Call service /dashboard/topn/client/protocol --{}", bindingResult.getFieldError().getDefaultMessage(),
                Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

        if (LogPrint.urlRequest)
        {
            log.info("Call service/dashboard/topn/client/protocol --{}", inDto);
        }

        // The trailing literal "protocol" is the only thing that separates this route from the
        // authentication-type route; it selects the grouping inside the shared service method.
        TopNBaseOutDto outDto = dashboardService.countClientByProtocolOrAuthenticationMode(inDto.getDeviceCategorys(),
                inDto.getIdType(), inDto.getIds(), inDto.getTopN(), inDto.getIsDescendingOrder(), "protocol");
        return Utils.success(outDto);
    }

    @RequiresPermissions(value = {"Dashboard_Analysis_WirelessRead"})
    @PostMapping("/dashboard/topn/client/authenticationtype")
    @ApiOperation("The client count in every authentication type.")
    public Result<TopNBaseOutDto> countClientByAuthenticationMode(@Valid @RequestBody TopNBaseInDto inDto, BindingResult bindingResult)
            throws Exception
    {
        // Same checks and call shape as the protocol route.
        if (bindingResult.hasErrors())
        {
            log.error("Call service /dashboard/topn/client/authentication type --{}", bindingResult.getFieldError().getDefaultMessage(),
                Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

        if (LogPrint.urlRequest)
        {
            log.info("Call service/dashboard/topn/client/authentication type --{}", inDto);
        }

        // Passes "authenticationType" as the grouping selector; a misspelled literal here would
        // still compile, so keep it in step with what the service compares against.
        TopNBaseOutDto outDto = dashboardService.countClientByProtocolOrAuthenticationMode(inDto.getDeviceCategorys(),
                inDto.getIdType(), inDto.getIds(), inDto.getTopN(), inDto.getIsDescendingOrder(), "authenticationType");
        return Utils.success(outDto);
    }

    @RequiresPermissions(value = {"Dashboard_Analysis_WirelessRead"})
    @PostMapping("/dashboard/ap/summary")
    @ApiOperation("The ap count in every type.")
    public Result<TopNBaseOutDto> countApInEveryType(@Valid @RequestBody TopNBaseInDto inDto, BindingResult bindingResult)
            throws Exception
    {
        // AP summary by type; the body is validated, but most of its fields go unused.
        if (bindingResult.hasErrors())
        {
            log.error("Call service /dashboard/ap/summary --{}", bindingResult.getFieldError().getDefaultMessage(),
                    Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

        if (LogPrint.urlRequest)
        {
            log.info("Call service/dashboard/ap/summary --{}", inDto);
        }

        // Only categories, idType and ids are forwarded, so topN, ordering and time fields in the
        // body have no effect on this summary.
        TopNBaseOutDto outDto = dashboardService.countApInEveryType(inDto.getDeviceCategorys(),
                inDto.getIdType(), inDto.getIds());
        return Utils.success(outDto);
    }

    @RequiresPermissions(value = {"Dashboard_Analysis_POERead"})
    @PostMapping("/poe/alarm_count")
    public Result<List<Map<String, Object>>> queryPoeAlarmConut(
            @Valid @ApiParam("Input Parameter") @RequestBody AlarmCountInDto inDto,
            BindingResult bindingResult) throws Exception
    {
        if (bindingResult.hasErrors())
        {
            log.error("Call service /device/poe/count failed --{}",
                    bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

        final String type = inDto.getType();
        List<String> ids = inDto.getIds();
        // An empty id list is answered with a successful empty list before the service is reached,
        // so the service never sees an empty id list on this route.
        if (Utils.isEmpty(ids))
        {
            return Utils.success(new ArrayList<>());
        }
        log.info("poe alarm count start ");
        // Device categories come from AlarmCountInDto and are passed after type and ids.
        List<Map<String, Object>> rs = dashboardService.queryPoeAlarmConut(type, ids, inDto.getDeviceCategorys());
        // At debug level the full list of result maps is logged, which can be large for many
        // devices.
        log.debug("show poe alarm count ,result={}", rs);
        return Utils.success(rs);
    }

    /**
     * Declares no checked exceptions, so service failures are caught below instead of propagating.
     */
    @RequiresPermissions(value = {"Dashboard_Analysis_POERead"})
    @PostMapping("/device/poe/count")
    @ApiOperation("Statistics of device status.")
    public Result<List<Map<String, Object>>> countPoeStatus(
            @Valid @ApiParam("Input Parameter") @RequestBody StatusCountInDto inDto,
            BindingResult bindingResult)
    {
        if (bindingResult.hasErrors())
        {
            log.error("Call service /device/poe/count failed --{}",
                bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

        if (LogPrint.urlRequest)
        {
            log.info("Call service/device/poe/count");
        }

        final String type = inDto.getType();
        List<String> ids = inDto.getIds();
        // Starts null but is only returned after a successful service call, because every other
        // path returns earlier.
        List<Map<String, Object>> result = null;
        // Here the request trace is logged before the empty-id check, whereas the alarm-count
        // route logs only after it.
        if (Utils.isEmpty(ids))
        {
            return Utils.success(new ArrayList<>());
        }
        try
        {
            result = dashboardService.countPoeStatus(type, ids);
        } catch (Exception e)
        {
            // The exception detail goes only to the log; the client gets the fixed text "Call
            // service failed", unlike the host application route, which returns the exception
            // message.
            log.error("Call service /device/poe/count failed -{}", Utils.getErrorMsg(e));
            return Utils.failed(DViewError.ErrorTag.SYSTEM_TIPS, "Call service failed");
        }

        return Utils.success(result);
    }

    @RequiresPermissions(value = {"Dashboard_Analysis_OverViewRead"})
    @PostMapping("/device/type/status/count")
    @ApiOperation("Obtain D-View8 Architecture.")
    public Result<List<CountDeviceStatusOutDto>> countDeviceTypeStatus(@RequestBody StatusCountInDto inDto,
                                                                      BindingResult bindingResult)
            throws Exception
    {
        // Same binding-error shortcut; the body carries no @Valid.
        if (bindingResult.hasErrors())
        {
            log.error("Call service /device/type/status/count failed --{}", bindingResult.getFieldError().getDefaultMessage(),
                    Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

        final String type = inDto.getType();
        List<String> ids = inDto.getIds();
        if (LogPrint.urlRequest)
        {
            log.info("Call service/device/type/status/count");
        }
        // Counts device status per device type for the given ids and wraps the list as the success
        // payload, without the empty-id shortcut of the PoE routes.
        List<CountDeviceStatusOutDto> rs = dashboardService.countDeviceStatus(type, ids);
        return Utils.success(rs);
    }
}
