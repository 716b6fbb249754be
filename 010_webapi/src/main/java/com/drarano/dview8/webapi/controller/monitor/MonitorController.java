/*
 * Serves the device-monitoring REST API under /dview8/api: paged and filtered device lists, device
 * detail and summary data, performance and port chart data, hardware monitors, real-time monitor
 * start and stop, custom monitor templates and results, sflow profiles, and spreadsheet-style
 * exports. Most handlers follow the same path: check the BindingResult, log the request when
 * LogPrint.urlRequest is set, unpack the input DTO, delegate to one of the injected services, and
 * wrap the result with Utils.success. Validation errors return Utils.failed with INVALID_VALUE and
 * the first field error's message. Most handlers are guarded by Shiro @RequiresPermissions, and
 * the controller keeps no state of its own besides the injected services.
 */
package com.drarano.dview8.webapi.controller.monitor;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.dto.device.DeviceDto;
import com.drarano.dview8.common.dto.monitor.BaseMonitorOutDto;
import com.drarano.dview8.common.dto.monitor.LACPLinkAggreInfoDTO;
import com.drarano.dview8.common.dto.monitor.ServiceInfoDto;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.credit.ToolCommand;
import com.drarano.dview8.common.model.monitor.DeviceDataReturn;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.device.NetworkInDto;
import com.drarano.dview8.webapi.dto.input.deviceDetail.AllPortDetailInDto;
import com.drarano.dview8.webapi.dto.input.deviceDetail.DeviceInfoInDto;
import com.drarano.dview8.webapi.dto.input.deviceDetail.DeviceManageInDto;
import com.drarano.dview8.webapi.dto.input.deviceDetail.OnePerformanceInDto;
import com.drarano.dview8.webapi.dto.input.deviceDetail.PerformanceInDto;
import com.drarano.dview8.webapi.dto.input.deviceDetail.PortDetailInDto;
import com.drarano.dview8.webapi.dto.input.deviceDetail.PortsComparisonInDto;
import com.drarano.dview8.webapi.dto.input.deviceDetail.PortsDetailInDto;
import com.drarano.dview8.webapi.dto.input.monitor.DeviceMonitorValueInDto;
import com.drarano.dview8.webapi.dto.input.monitor.HardwareInDto;
import com.drarano.dview8.webapi.dto.input.monitor.MonitorExpressionListInDto;
import com.drarano.dview8.webapi.dto.input.monitor.MonitorInDto;
import com.drarano.dview8.webapi.dto.input.monitor.ResponseTimeInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.device.DeviceOutDto;
import com.drarano.dview8.webapi.dto.output.device.DeviceSflowOutDto;
import com.drarano.dview8.webapi.dto.output.device.ScriptDeviceInfoOutDto;
import com.drarano.dview8.webapi.dto.output.device.SiteInfoOutDto;
import com.drarano.dview8.webapi.dto.output.deviceDetail.DeviceInfoOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.CategoryOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.ClusterGroupOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.CustomMonitorRsDataOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.CustomMonitorTemplateOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceCustomAttributeOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DevicePanelOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceStateStatisticsOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceSummaryInfoOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.HardwareMonitorOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.HardwareOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.InterfaceFlowInfoOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.LinkChartDataOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.MonitorViewsOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.PortMonitorChartDataOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.PortStatusOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.SflowProfileOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.StackListInfoDto;
import com.drarano.dview8.webapi.service.device.DeviceExtService;
import com.drarano.dview8.webapi.service.monitor.CommonMonitorService;
import com.drarano.dview8.webapi.service.monitor.CustomMonitorService;
import com.drarano.dview8.webapi.service.monitor.DataExportService;
import com.drarano.dview8.webapi.service.monitor.DeviceInfoService;
import com.drarano.dview8.webapi.service.monitor.PortTrafficMonitorService;
import com.drarano.dview8.webapi.service.monitor.SflowProfileService;
import com.drarano.dview8.webapi.service.monitor.SwitchMonitorV2Service;
import com.drarano.dview8.webapi.utils.LogPrint;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;

import org.apache.shiro.authz.annotation.Logical;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stateless Spring controller, so one shared instance can serve concurrent requests; every handler
 * reads only its arguments and the injected services.
 */
@RestController
@RequestMapping({"/dview8/api"})
@Api(tags = {"Monitor_Device"}, description = "Device Monitor Information.")
public class MonitorController
{

    private static final Logger log = LoggerFactory.getLogger(MonitorController.class);

    // Both this field and switchMonitorV2Service are injected with the same SwitchMonitorV2Service
    // type; every handler here uses this one except the /v2/monitor/interface/settings/page
    // handler.
    @Autowired
    private SwitchMonitorV2Service switchMonitorService;

    @Autowired
    private SwitchMonitorV2Service switchMonitorV2Service;

    // The PortTrafficMonitorService behind the port chart, link chart, port info, port status and
    // port comparison endpoints.
    @Autowired
    private PortTrafficMonitorService interfaceMonitorService;

    // The CommonMonitorService behind performance data, the toolset command, real-time monitor
    // open and close, expression and monitor tests, device state statistics, basic monitors and
    // custom attributes.
    @Autowired
    private CommonMonitorService commonMonitorService;

    @Autowired
    private SflowProfileService sflowProfileService;

    @Autowired
    private DeviceInfoService deviceInfoService;

    // Used only by the three export endpoints, which hand it the HttpServletResponse to write
    // into.
    @Autowired
    private DataExportService dataExportService;

    @Autowired
    private CustomMonitorService customMonitorService;

    // The DeviceExtService behind the /query/service, /query/device and /query/device/monitor
    // endpoints.
    @Autowired
    private DeviceExtService deviceExtService;

    // Returns one page of devices across the requested networks, filtered by the optional criteria
    // in the entity and ordered by the sort map; an empty network list yields an empty page.
    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping({"/devices_by_networks"})
    @ApiOperation("Paging and querying device information according to conditions.")
    public Result<PageOutDto<DeviceOutDto>> listDevicesWithCriterias(@Valid @ApiParam("Query criteria.") @RequestBody PagesInDto<NetworkInDto> input, BindingResult bindingResult) throws Exception
    {
        // On a validation error the service is never reached; the client gets INVALID_VALUE with
        // the first field error's message.
        if (bindingResult.hasErrors())
        {
            log.error("Call service /devices_by_networks failed --{}", bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest)
        {
            log.info("Call service/devices_by_networks -{}", input);
        }

        // Every filter is read from input.getEntity(), so the request body must carry an entity;
        // only networkIds decides whether a query runs at all, and the other filters are passed on
        // as they are, null included.
        Integer pageSize = input.getPageSize();
        Integer pageIndex = input.getPageNo();
        List<String> networkIds = input.getEntity().getNetworkIds();
        List<String> alarmLevels = input.getEntity().getAlarmLevel();
        List<String> deviceTypes = input.getEntity().getDeviceTypes();
        List<String> deviceStatus = input.getEntity().getDeviceStatus();
        String networkName = input.getEntity().getNetworkName();
        String sysName = input.getEntity().getSysName();
        String ip = input.getEntity().getIpAddr();
        String vendorName = input.getEntity().getVendorName();
        Integer belowTemperature = input.getEntity().getBelowTemperature();
        Integer aboveTemperature = input.getEntity().getAboveTemperature();
        List<String> deviceSecondaryTypes = input.getEntity().getDeviceSecondaryTypes();
        Long maximumUpTime = input.getEntity().getMaximumUpTime();
        String clusterDeviceId = input.getEntity().getClusterDeviceId();
        String modelName = input.getEntity().getModelName();
        String manageById = input.getEntity().getManagedById();
        String macAddr = input.getEntity().getMacAddr();
        Map<String, String> sorts = input.getSorts();
        // The empty page is built first so the network check below can return it directly: a page
        // whose list is an empty ArrayList rather than null.
        PageOutDto<DeviceOutDto> rs = new PageOutDto<>();
        rs.setList(new ArrayList<DeviceOutDto>());
        // Without any network id there is nothing to search, so the service is skipped; for
        // example networkIds = [] returns success with list = [].
        if (Utils.isEmpty(networkIds))
        {
            return Utils.success(rs);
        }
        // Positional call with many same-typed String and List arguments; the order here differs
        // from the order the values were read above, so a change to either side must be checked
        // against the service's parameter order.
        rs = this.deviceInfoService.listDevicesWithCriterias(manageById, vendorName, networkName, clusterDeviceId, ip, sysName, networkIds, deviceStatus, alarmLevels, deviceTypes, deviceSecondaryTypes, maximumUpTime, modelName, pageIndex, pageSize, belowTemperature, aboveTemperature, macAddr, sorts);

        return Utils.success(rs);
    }

    // Returns no Result: the export service writes the POE table straight into the HTTP response,
    // so any output or headers come from that service.
    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping({"/devices/switch/POE/export"})
    @ApiOperation("table export")
    public void devicesPOEDataExport(@RequestBody NetworkInDto input, HttpServletResponse response, BindingResult bindingResult) throws Exception
    {
        dataExportService.devicePOEDataExport(input, response);
    }

    // Same response-writing pattern as the POE export, for the sflow device table.
    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping({"/devices/switch/sflow/export"})
    @ApiOperation("table export")
    public void devicesSflowDataExport(@RequestBody NetworkInDto input, HttpServletResponse response, BindingResult bindingResult) throws Exception
    {
        dataExportService.deviceSflowDataExport(input, response);
    }

    // Same response-writing pattern, for the general device table.
    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping({"/devices/export"})
    @ApiOperation("table export")
    public void devicesDataExport(@RequestBody NetworkInDto input, HttpServletResponse response, BindingResult bindingResult) throws Exception
    {
        dataExportService.deviceDataExport(input, response);
    }

    // Paged sflow device list; the whole paged input, sorts and page numbers included, goes to the
    // service, and an empty network list yields an empty page without a query.
    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping({"/devices_sflow"})
    @ApiOperation("Paging and querying device information of sflow.")
    public Result<PageOutDto<DeviceSflowOutDto>> listDevicesSflow(@Valid @ApiParam("Query criteria.") @RequestBody PagesInDto<NetworkInDto> input, BindingResult bindingResult) throws Exception
    {
        if (bindingResult.hasErrors())
        {
            log.error("Call service /devices_by_networks failed--{}", bindingResult.getFieldError().getDefaultMessage());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        List<String> networkIds = input.getEntity().getNetworkIds();
        PageOutDto<DeviceSflowOutDto> rs = new PageOutDto<>();
        rs.setList(new ArrayList<DeviceSflowOutDto>());
        if (Utils.isEmpty(networkIds))
        {
            return Utils.success(rs);
        }
        rs = this.deviceInfoService.listDevicesSflow(input);

        return Utils.success(rs);
    }

    // Paged POE device list using the same empty-network shortcut as the sflow list; no
    // validation-error branch runs before the entity is read.
    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping({"/devices_poe"})
    @ApiOperation("Paging and querying device information of poe.")
    public Result<PageOutDto<DeviceOutDto>> listDevicesPOE(@Valid @ApiParam("Query criteria.") @RequestBody PagesInDto<NetworkInDto> input, BindingResult bindingResult) throws Exception
    {

        List<String> networkIds = input.getEntity().getNetworkIds();
        PageOutDto<DeviceOutDto> rs = new PageOutDto<>();
        // The empty list is typed by inference here, giving the same empty page as the other two
        // list endpoints.
        rs.setList(new ArrayList<>());
        if (Utils.isEmpty(networkIds))
        {
            return Utils.success(rs);
        }
        rs = this.deviceInfoService.listDevicesPOE(input);
        return Utils.success(rs);
    }

    // Runs a toolset command of the given type against a device IP; it needs the write permission
    // rather than the read permission used by the query endpoints.
    @RequiresPermissions("Monitor_DeviceViewWrite")
    @PostMapping({"/toolset_by_ip"})
    @ApiOperation("Execute toolset commands according to IP and command type. ")
    public Result<ToolCommand> executeToolsetByIpAndOID(@Valid @ApiParam("Input item, including the query device IP, networkId, and so on. ") @RequestBody DeviceManageInDto input, BindingResult bindingResult) throws Exception
    {
        if (bindingResult.hasErrors())
        {
            log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());

            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest)
        {
            // Only the path is logged, so the credit carried in the input does not reach the log.
            log.info("Call service/toolset_by_ip ");
        }
        String deviceIp = input.getDeviceIp();
        String networkId = input.getNetworkId();
        String networkName = input.getNetworkName();
        Credit credit = input.getCredit();
        String taskId = input.getTaskId();
        String type = input.getType();
        // The service builds the full Result, including any failure, so it is returned as is
        // rather than wrapped with Utils.success.
        Result<ToolCommand> rs = this.commonMonitorService.commandTool(deviceIp, networkId, networkName, credit, taskId, type);

        return rs;
    }

    // Builds a device summary in two steps: the empty summary is handed to the service together
    // with the id, then the device the service returns is attached, so anything the service sets
    // on the summary is kept.
    @RequiresPermissions("Monitor_DeviceViewRead")
    @GetMapping({"/deviceDetail/{deviceId}"})
    @ApiOperation("Get device details.")
    public Result<DeviceSummaryInfoOutDto> showDeviceDetailSummary(@ApiParam("Device id.") @PathVariable("deviceId") String deviceId) throws Exception
    {
        if (LogPrint.urlRequest)
        {
            log.info("Call service/deviceDetail/{deviceId} -{}", deviceId);
        }
        DeviceSummaryInfoOutDto rs = new DeviceSummaryInfoOutDto();
        DeviceDto deviceDto = this.switchMonitorService.queryDeviceInfoById(deviceId, rs);
        rs.setDevice(deviceDto);

        return Utils.success(rs);
    }

    // Logical.OR means any one of the three listed permissions is enough, so the batch alarm and
    // monitor setting screens can load device details without the device-view permission.
    @RequiresPermissions(value = {"Monitor_DeviceViewRead", "Alarm&Notification_Monitor&AlarmSettings_BatchAlarmSettingRead", "Alarm&Notification_Monitor&AlarmSettings_BatchMonitorSettingRead"}, logical = Logical.OR)
    @PostMapping({"/deviceInfos"})
    @ApiOperation("Get device detail by devIds.")
    public Result<List<DeviceDto>> getDeviceDetailSummary(@ApiParam("Device ids.") @RequestBody List<String> deviceIds) throws Exception
    {
        // The id list goes to the service unchanged; this handler does no empty or duplicate
        // check.
        List<DeviceDto> rs = this.switchMonitorService.queryDeviceInfoByIds(deviceIds);

        return Utils.success(rs);
    }

    // Passes the whole validated PerformanceInDto to the service, which returns one map per result
    // row.
    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping({"/performance_data"})
    @ApiOperation("Viewing real-time monitoring data of a device.")
    public Result<List<Map<String, Object>>> queryPerformance(@Valid @RequestBody PerformanceInDto input, BindingResult bindingResult) throws Exception
    {
        if (bindingResult.hasErrors())
        {
            log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());

            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest)
        {
            log.info("Call service/performance_data --{}", input);
        }
        List<Map<String, Object>> rs = this.commonMonitorService.queryDeviceMonitorData(input);

        return Utils.success(rs);
    }

    // Unlike /performance_data, this handler unpacks the device ids, date type and monitor
    // category and passes them separately.
    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping({"/performance_monitor"})
    @ApiOperation("Viewing real-time monitoring data of a device.")
    public Result<List<Map<String, Object>>> queryOnlyMonitorPerformance(@Valid @RequestBody OnePerformanceInDto input, BindingResult bindingResult) throws Exception
    {
        if (bindingResult.hasErrors())
        {
            log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());

            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest)
        {
            log.info("Call service/performance_monitor --{}", input);
        }
        List<String> deviceIds = input.getDeviceIds();
        String dateType = input.getDateType();
        String monitorCategoryId = input.getMonitorCategory();
        List<Map<String, Object>> rs = this.commonMonitorService.queryDeviceOnlyMonitorData(deviceIds, dateType, monitorCategoryId);

        return Utils.success(rs);
    }

    // Chart data for a single port, as selected by the device id, index and date type in the
    // input.
    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping({"/port_detail"})
    @ApiOperation("Device port flow data.")
    public Result<List<PortMonitorChartDataOutDto>> queryPortDetail(@Valid @ApiParam("Input item, including device Id, index and date type.") @RequestBody PortDetailInDto input, BindingResult bindingResult) throws Exception
    {
        if (bindingResult.hasErrors())
        {
            log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());

            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest)
        {
            log.info("Call service/port_detail -{}", input);
        }
        List<PortMonitorChartDataOutDto> rs = this.interfaceMonitorService.queryOnePortMonitorChartData(input);

        return Utils.success(rs);
    }

    // Chart data for the ports on both ends of a link, returned as one LinkChartDataOutDto rather
    // than a list.
    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping({"/link_port_detail"})
    @ApiOperation("Link Devices port flow data.")
    public Result<LinkChartDataOutDto> queryLinkPortDetail(@Valid @ApiParam("Input item, including device Id, indexs and date type.") @RequestBody PortsDetailInDto input, BindingResult bindingResult) throws Exception
    {
        if (bindingResult.hasErrors())
        {
            log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());

            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest)
        {
            log.info("Call service/link_port_detail -{}", input);
        }
        LinkChartDataOutDto rs = this.interfaceMonitorService.queryLinkMonitorChartData(input);

        return Utils.success(rs);
    }

    // Compares several ports of one device across the requested charts.
    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping({"/all_port_detail"})
    @ApiOperation("View the comparative information of different ports of a device.")
    public Result<List<PortMonitorChartDataOutDto>> queryAllPortDetail(@Valid @ApiParam("Input item, including device Id, indexes ,charts and date type.") @RequestBody AllPortDetailInDto input, BindingResult bindingResult) throws Exception
    {
        if (bindingResult.hasErrors())
        {
            log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());

            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        // With no charts or no port indexes there is nothing to plot, so an empty list is returned
        // before logging and without calling the service.
        if ((Utils.isEmpty(input.getCharts())) || (Utils.isEmpty(input.getIndexes())))
        {
            return Utils.success(new ArrayList<PortMonitorChartDataOutDto>());
        }
        if (LogPrint.urlRequest)
        {
            log.info("Call service/all_port_detail , param--{}", input);
        }
        String deviceId = input.getDeviceId();
        String dateType = input.getDateType();
        List<Integer> ifIndexes = input.getIndexes();
        List<String> chartNames = input.getCharts();
        // The trailing false is a fixed flag sent on every call from this endpoint; the other
        // arguments come from the input.
        List<PortMonitorChartDataOutDto> rs = this.interfaceMonitorService.queryPortsChartData(deviceId, ifIndexes, dateType, chartNames, false);

        return Utils.success(rs);
    }

    // Details of one port, looked up by device id and interface index.
    @PostMapping({"/port_info"})
    @RequiresPermissions("Monitor_DeviceViewRead")
    @ApiOperation("Information on device ports.")
    public Result<DeviceInfoOutDto> queryPortInfo(@Valid @ApiParam("Input item, including device Id and index.") @RequestBody DeviceInfoInDto input, BindingResult bindingResult) throws Exception
    {
        if (bindingResult.hasErrors())
        {
            log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());

            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest)
        {
            log.info("Call service/port_info , param--{}", input);
        }
        String deviceId = input.getDeviceId();
        Integer ifIndex = input.getIndex();

        DeviceInfoOutDto rs = this.interfaceMonitorService.queryPortInfo(deviceId, ifIndex);

        return Utils.success(rs);
    }

    // Port status statistics for one port between the start and end times taken from the input.
    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping({"/query_port_status"})
    @ApiOperation("Statistical port status on the day.")
    public Result<List<PortStatusOutDto>> queryInterfaceStatus(@Valid @RequestBody DeviceInfoInDto input, BindingResult bindingResult) throws Exception
    {
        if (bindingResult.hasErrors())
        {
            log.error("Call service /query_port_status failed -{}", bindingResult.getFieldError().getDefaultMessage());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest)
        {
            log.info("Call service/query_port_status -{}", input);
        }

        String devcieId = input.getDeviceId();
        Integer index = input.getIndex();

        // The start and end times are passed straight through, with no range check here.
        List<PortStatusOutDto> rs = this.interfaceMonitorService.statisticOnePortStatus(devcieId, index, input.getStartTime(), input.getEndTime());

        return Utils.success(rs);
    }

    // Starts real-time monitoring of one device; it returns success with null data, and no
    // permission annotation guards it.
    @GetMapping({"/device_monitor/{deviceId}"})
    @ApiOperation("Viewing real-time monitoring data of a device.")
    public Result<Void> deviceMonitor(@ApiParam("Device id.") @NotEmpty @PathVariable("deviceId") String deviceId) throws Exception
    {
        if (LogPrint.urlRequest)
        {
            log.info("Call service/device_monitor/{deviceId} -{}", deviceId);
        }
        // Any exception from the service propagates out of the handler, so success is returned
        // only after the monitor was opened without error.
        this.commonMonitorService.openRealTimeMonitor(deviceId);

        log.debug("Call service /device_monitor/{deviceId} ,result={}", "");

        return Utils.success(null);
    }

    // Stops real-time monitoring for the devices described by the input; there is no BindingResult
    // parameter, so a failed @Valid check makes Spring throw MethodArgumentNotValidException
    // instead of returning INVALID_VALUE.
    @PostMapping({"/close/realmonitor"})
    @ApiOperation("Close device real monitor.")
    public Result<Void> closeRealdeviceMonitor(@Valid @RequestBody PerformanceInDto input) throws Exception
    {
        if (LogPrint.urlRequest)
        {
            log.info("Call service/close/realmonitor -{}", input);
        }

        this.commonMonitorService.closeRealTimeMonitor(input);

        return Utils.success(null);
    }

    // Hardware monitor data for one device, selected by monitor type and time type.
    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping({"/device_monitor/hardware"})
    @ApiOperation("devices hardware monitor.")
    public Result<HardwareOutDto> deviceHardwareMonitor(@Valid @ApiParam("devices hardware monitor.") @RequestBody HardwareInDto input, BindingResult bindingResult) throws Exception
    {
        if (bindingResult.hasErrors())
        {
            log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());

            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest)
        {
            log.info("Call service/device_monitor/hardware -{}", input);
        }

        String deviceId = input.getDeviceId();
        String monitorType = input.getType();
        String timeType = input.getTimeType();

        // The device id, monitor type and time type go to the service in that order.
        HardwareOutDto rs = this.switchMonitorService.deviceHardwareMonitor(deviceId, monitorType, timeType);

        return Utils.success(rs);
    }

    // Table form of the hardware monitor; it uses the same input type but ignores timeType and
    // sends only the device id and monitor type.
    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping({"/device_monitor/hardware/table"})
    @ApiOperation("devices hardware monitor hour table.")
    public Result<List<HardwareMonitorOutDto>> deviceHardwareMonitorTable(@Valid @ApiParam("devices hardware monitor.") @RequestBody HardwareInDto input, BindingResult bindingResult) throws Exception
    {
        if (bindingResult.hasErrors())
        {
            log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());

            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest)
        {
            log.info("Call service/device_monitor/hardware/table -{}", input);
        }
        String deviceId = input.getDeviceId();
        String monitorType = input.getType();

        List<HardwareMonitorOutDto> rs = this.switchMonitorService.deviceHardwareMonitorTable(deviceId, monitorType);

        return Utils.success(rs);
    }

    // Checks the monitor expressions in the input against a device; no permission annotation
    // guards it.
    @PostMapping({"/monitor_expression_tests"})
    @ApiOperation("Testing the legality of expressions")
    public Result<DeviceDataReturn> testMonitorExpressions(@Valid @ApiParam("Input MonitorOidExpressions and so on.") @RequestBody MonitorExpressionListInDto input, BindingResult bindingResult) throws Exception
    {
        if (bindingResult.hasErrors())
        {
            log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());

            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest)
        {
            log.info("Call service/monitor_expression_tests , param--{}", input);
        }
        // The service builds the Result itself, so a failed test can reach the client as a failure
        // Result rather than only as an exception.
        Result<DeviceDataReturn> rs = this.commonMonitorService.testMonitorExpressions(input);

        return rs;
    }

    // Panel data for one device, looked up by its id.
    @RequiresPermissions("Monitor_DeviceViewRead")
    @GetMapping({"/device_monitor_panel/{deviceId}"})
    @ApiOperation("query device panel.")
    public Result<List<DevicePanelOutDto>> devicePanel(@ApiParam("Device id.") @PathVariable("deviceId") String deviceId) throws Exception
    {
        if (LogPrint.urlRequest)
        {
            log.info("Call service/device_monitor_panel/{deviceId} .");
        }
        List<DevicePanelOutDto> rs = this.switchMonitorService.devicePanel(deviceId);

        // The debug line logs an empty string instead of the panel data.
        log.debug("Call service /device_monitor_panel/{deviceId} ,result={}", "");

        return Utils.success(rs);
    }

    // Device state statistics between two timestamps; like /close/realmonitor, a validation
    // failure throws because there is no BindingResult parameter.
    @PostMapping({"/monitor/response/status"})
    @ApiOperation("Query response status of device")
    public Result<List<DeviceStateStatisticsOutDto>> deviceResponseStatus(@Valid @ApiParam("Device id, time type.") @RequestBody ResponseTimeInDto inDto) throws Exception
    {
        if (LogPrint.urlRequest)
        {
            log.info("Call service/monitor/response/status.");
        }
        // The device id and both timestamps are read from the body and passed unchanged to the
        // service.
        List<DeviceStateStatisticsOutDto> rs = this.commonMonitorService.statisticsDeviceState(inDto.getDeviceId(), inDto.getStartTimestamp(), inDto.getEndTimestamp());

        log.debug("Call service /monitor/response/status ,result={}", "");

        return Utils.success(rs);
    }

    // Basic monitor values for one device, returned as a map keyed by the service.
    @RequiresPermissions("Monitor_DeviceViewRead")
    @GetMapping({"/monitor/base/indexs/{deviceId}"})
    @ApiOperation("Query basic indexs of device")
    public Result<Map<String, Object>> baseIndexs(@PathVariable("deviceId") String deviceId) throws Exception
    {
        if (LogPrint.urlRequest)
        {
            log.info("Call service/monitor/base/indexs.");
        }
        Map<String, Object> rs = this.commonMonitorService.showBasicMonitors(deviceId);

        log.debug("Call service /monitor/base/indexs ,result={}", "");

        return Utils.success(rs);
    }

    // Paged interface flow list; the page entity is the device id string itself.
    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping({"/monitor/interface/flow/page"})
    @ApiOperation("Query interface flow information by device with page.")
    public Result<InterfaceFlowInfoOutDto> listInterfaceFlows(@Valid @ApiParam("Query criteria.") @RequestBody PagesInDto<String> input, BindingResult bindingResult) throws Exception
    {
        if (bindingResult.hasErrors())
        {
            log.error("Call service /monitor/interface/flow/page failed --{},{}", bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest)
        {
            log.info("Call service/interface/flow/page-deviceId:{}", input.getEntity());
        }
        // Page number and size come straight from the request; the unpaged variant below sends 0
        // for both.
        InterfaceFlowInfoOutDto rs = this.switchMonitorService.listInterfaceFlows(input.getEntity(), input.getPageNo(), input.getPageSize());

        return Utils.success(rs);
    }

    // Paged interface settings through switchMonitorService; this handler logs the device id at
    // info level even when LogPrint.urlRequest is off.
    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping({"/monitor/interface/settings/page"})
    @ApiOperation("Query Device Interface Settings with page.")
    public Result<Map<String, Object>> queryInterface(@Valid @ApiParam("Query criteria.") @RequestBody PagesInDto<String> input, BindingResult bindingResult) throws Exception
    {
        if (bindingResult.hasErrors())
        {
            log.error("Call service /monitor/interface/settings/page failed --{},{}", bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        log.info("query interface, param--{}", input.getEntity());

        Map<String, Object> rs = this.switchMonitorService.queryInterfaceSettings(input.getEntity(), input.getPageNo(), input.getPageSize());

        return Utils.success(rs);
    }

    // Same input and output as /monitor/interface/settings/page but routed to the
    // switchMonitorV2Service field.
    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping({"/v2/monitor/interface/settings/page"})
    @ApiOperation("Query Device Interface Settings with page.")
    public Result<Map<String, Object>> queryInterfaceV2(@Valid @ApiParam("Query criteria.") @RequestBody PagesInDto<String> input, BindingResult bindingResult) throws Exception
    {
        if (bindingResult.hasErrors())
        {
            log.error("Call service /monitor/interface/settings/page failed --{},{}", bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        log.info("query interface, param--{}", input.getEntity());

        Map<String, Object> rs = this.switchMonitorV2Service.queryInterfaceSettings(input.getEntity(), input.getPageNo(), input.getPageSize());

        return Utils.success(rs);
    }

    // Monitor views configured for one device.
    @RequiresPermissions("Monitor_DeviceViewRead")
    @GetMapping({"/monitor/monitorViews/index/{deviceId}"})
    @ApiOperation("Query Monitor Views by deviceId")
    public Result<List<MonitorViewsOutDto>> listMonitorViews(@NotBlank @PathVariable("deviceId") String deviceId) throws Exception
    {
        if (LogPrint.urlRequest)
        {
            log.info("Call service/monitor/monitorViews/index");
        }
        List<MonitorViewsOutDto> monitorViews = this.deviceInfoService.listmonitorViews(deviceId);
        return Utils.success(monitorViews);
    }

    // Stack member information for one device.
    @RequiresPermissions("Monitor_DeviceViewRead")
    @GetMapping({"/monitor/stack/list/info/{deviceId}"})
    @ApiOperation("Query device stack list information")
    public Result<List<StackListInfoDto>> listStackListInfo(@NotBlank @PathVariable("deviceId") String deviceId) throws Exception
    {
        if (LogPrint.urlRequest)
        {
            log.info("Call service/monitor/stack/list/info/{deviceId}", deviceId);
        }

        List<StackListInfoDto> rs = this.switchMonitorService.queryStackListInfo(deviceId);

        return Utils.success(rs);
    }

    // Unpaged interface flows: it reuses the paged service method and passes 0 as both page number
    // and page size.
    @RequiresPermissions("Monitor_DeviceViewRead")
    @GetMapping({"/monitor/interface/flow/{deviceId}"})
    @ApiOperation("Query interface flow information by device.")
    public Result<InterfaceFlowInfoOutDto> listInterfaceFlows(@ApiParam("deviceId.") @PathVariable("deviceId") String deviceId) throws Exception
    {
        if (LogPrint.urlRequest)
        {
            log.info("Call service/interface/flow/{deviceId}-deviceId:{}", deviceId);
        }
        InterfaceFlowInfoOutDto rs = this.switchMonitorService.listInterfaceFlows(deviceId, 0, 0);

        return Utils.success(rs);
    }

    // Runs a test of one monitor instance on a device and wraps the returned DeviceDataReturn in a
    // success Result.
    @PostMapping({"/test/monitor"})
    @ApiOperation("Testing the legality of monitor instance")
    public Result<DeviceDataReturn> testMonitor(@Valid @ApiParam("deviceId and monitorId.") @RequestBody MonitorInDto input, BindingResult bindingResult) throws Exception
    {
        if (bindingResult.hasErrors())
        {
            log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());

            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest)
        {
            log.info("Call service/test/monitor , param--{}", input);
        }
        DeviceDataReturn rs = this.commonMonitorService.testMonitor(input);

        return Utils.success(rs);
    }

    // Overload of testMonitor by name only; it serves the sflow profile of one device and declares
    // no checked exception.
    @GetMapping({"/monitor/sflow/profile/{deviceId}"})
    @ApiOperation("query the profile of monitor sflow")
    public Result<SflowProfileOutDto> testMonitor(@Valid @ApiParam("deviceId.") @PathVariable String deviceId)
    {
        if (LogPrint.urlRequest)
        {
            log.info("Call servicesflow profile , param--{}", deviceId);
        }
        SflowProfileOutDto sflowProfileOutDto = this.sflowProfileService.querySflowProfileById(deviceId);

        return Utils.success(sflowProfileOutDto);
    }

    // Returns a summary object in which only customAttributes is set; the device and the other
    // summary fields stay at their defaults.
    @RequiresPermissions("Monitor_DeviceViewRead")
    @GetMapping({"/device/custom/attribute/{deviceId}"})
    @ApiOperation("Get device custom attribute.")
    public Result<DeviceSummaryInfoOutDto> showCustomAttribute(@ApiParam("Device id.") @PathVariable("deviceId") String deviceId) throws Exception
    {
        if (LogPrint.urlRequest)
        {
            log.info("Call service/device/custom/attribute/{deviceId} -{}", deviceId);
        }

        DeviceSummaryInfoOutDto rs = new DeviceSummaryInfoOutDto();
        List<DeviceCustomAttributeOutDto> customAttributes = this.commonMonitorService.showDeviceCustomAttrs(deviceId);
        rs.setCustomAttributes(customAttributes);

        return Utils.success(rs);
    }

    // Monitor categories of one device, built by deviceInfoService.
    @RequiresPermissions("Monitor_DeviceViewRead")
    @GetMapping({"/device/monitor/categories/{deviceId}"})
    @ApiOperation("Get device monitor categories.")
    public Result<CategoryOutDto> showMonitorCategories(@ApiParam("Device id.") @PathVariable("deviceId") String deviceId) throws Exception
    {
        if (LogPrint.urlRequest)
        {
            log.info("Call service/device/monitor/categories/{deviceId} -{}", deviceId);
        }

        CategoryOutDto rs = this.deviceInfoService.queryMonitorCategories(deviceId);

        return Utils.success(rs);
    }

    // LACP link aggregation entries of one device.
    @RequiresPermissions("Monitor_DeviceViewRead")
    @GetMapping({"/device/monitor/lacp/{deviceId}"})
    @ApiOperation("Get device monitor categories.")
    public Result<List<LACPLinkAggreInfoDTO>> showDeviceLACP(@ApiParam("Device id.") @PathVariable("deviceId") String deviceId) throws Exception
    {
        if (LogPrint.urlRequest)
        {
            log.info("Call service/device/monitor/lacp/{deviceId} -{}", deviceId);
        }

        List<LACPLinkAggreInfoDTO> rs = this.deviceInfoService.queryDeviceLACP(deviceId);

        return Utils.success(rs);
    }

    // Custom monitor templates that apply to one device; no permission annotation guards it.
    @GetMapping({"/device/custom/monitor/categories/{deviceId}"})
    @ApiOperation("Get device custom monitor tempaltes.")
    public Result<List<CustomMonitorTemplateOutDto>> showDeviceCustomMonitorTemplates(@ApiParam("Device id.") @PathVariable("deviceId") String deviceId) throws Exception
    {
        if (LogPrint.urlRequest)
        {
            log.info("Call service/device/custom/monitor/categories/{deviceId}", deviceId);
        }

        List<CustomMonitorTemplateOutDto> rs = this.customMonitorService.queryDeviceCustomMonitorTemplates(deviceId);

        return Utils.success(rs);
    }

    // Result data of one custom monitor on one device for the requested type.
    @PostMapping({"/custom/monitor/data"})
    @ApiOperation("Query device custom moniotr data.")
    public Result<CustomMonitorRsDataOutDto> showDeviceCustomMonitorResultV2(@Valid @ApiParam("deviceId and monitorId.") @RequestBody MonitorInDto input, BindingResult bindingResult) throws Exception
    {
        if (bindingResult.hasErrors())
        {
            log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());

            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest)
        {
            log.info("Call service/custom/monitor/data , param--{}", input);
        }
        String deviceId = input.getDeviceId();
        // The input's monitorId is sent to the service as the category id.
        String categoryId = input.getMonitorId();
        String type = input.getType();
        CustomMonitorRsDataOutDto rs = this.customMonitorService.queryDeviceCustomMonitorData(deviceId, categoryId, type);

        return Utils.success(rs);
    }

    // Custom monitor results for many devices; a validation failure throws because no
    // BindingResult is declared.
    @PostMapping({"/custom/monitors"})
    @ApiOperation("Query devices custom moniotr data.")
    public Result<List<CustomMonitorRsDataOutDto>> showDeviceListCustomMonitorResult(@Valid @ApiParam("deviceId and monitorId.") @RequestBody OnePerformanceInDto input) throws Exception
    {
        if (LogPrint.urlRequest)
        {
            log.info("Call service/custom/monitors , param--{}", input);
        }
        List<String> deviceIds = input.getDeviceIds();
        String dateType = input.getDateType();
        String monitorCategoryId = input.getMonitorCategory();
        // The category id comes before the date type here, the reverse of the order used with
        // queryDeviceOnlyMonitorData for the same input type.
        List<CustomMonitorRsDataOutDto> rs = this.customMonitorService.showDeviceListCustomMonitorResult(deviceIds, monitorCategoryId, dateType);

        return Utils.success(rs);
    }

    // Cluster groups of AC devices; it takes no input and logs a bare placeholder with no
    // argument.
    @RequiresPermissions("Monitor_DeviceViewRead")
    @GetMapping({"/device/ac/cluster"})
    @ApiOperation("Get ac device cluster group.")
    public Result<List<ClusterGroupOutDto>> showDeviceClusterGroup() throws Exception
    {
        if (LogPrint.urlRequest)
        {
            log.info("Call service/device/ac/cluster -{}");
        }
        List<ClusterGroupOutDto> rs = this.deviceInfoService.showDeviceClusterGroup();

        return Utils.success(rs);
    }

    // Site, network and device tree for the given networks and device types; the other
    // NetworkInDto filters are not read.
    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping({"/query/site/network/device/info"})
    @ApiOperation("Query site-network-device info.")
    public Result<List<SiteInfoOutDto>> queryDeviceInfo(@RequestBody NetworkInDto input, BindingResult bindingResult) throws Exception
    {
        if (bindingResult.hasErrors())
        {
            log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());

            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest)
        {
            log.info("Call service/query/site/network/device/info");
        }

        List<String> networkIds = input.getNetworkIds();
        List<String> deviceTypes = input.getDeviceTypes();

        // Both lists go to the service as received, null or empty included.
        List<SiteInfoOutDto> outDto = this.deviceInfoService.queryDeviceInfo(networkIds, deviceTypes);

        return Utils.success(outDto);
    }

    // Compares port charts across different devices; the whole input is handed to the service.
    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping({"/ports/comparison"})
    @ApiOperation("View the comparative information of different devices.")
    public Result<List<PortMonitorChartDataOutDto>> queryPortsComparison(@Valid @ApiParam("deviceIds, indexes ,charts and dateType.") @RequestBody PortsComparisonInDto input, BindingResult bindingResult) throws Exception
    {
        if (bindingResult.hasErrors())
        {
            log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());

            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest)
        {
            log.info("Call service/ports/comparison , param--{}", input);
        }
        List<PortMonitorChartDataOutDto> rs = this.interfaceMonitorService.queryPortsComparison(input);

        return Utils.success(rs);
    }

    // Paged query over services; the full paging input, entity included, goes to deviceExtService.
    @PostMapping({"/query/service"})
    @ApiOperation("Query service by paging.")
    public Result<PageOutDto<ServiceInfoDto>> queryServiceByPage(@Valid @ApiParam("service id list and page information.") @RequestBody PagesInDto<ServiceInfoDto> pagesInDto, BindingResult bindingResult) throws Exception
    {
        if (bindingResult.hasErrors())
        {
            log.error("Call service /query/service failed --{}", bindingResult.getFieldError().getDefaultMessage());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest)
        {
            log.info("Call service/query/service");
        }
        PageOutDto<ServiceInfoDto> rs = this.deviceExtService.queryServiceByPage(pagesInDto);

        return Utils.success(rs);
    }

    // Device information for a list of ids, delegated to deviceExtService with no empty check
    // here.
    @PostMapping({"/query/device"})
    @ApiOperation("Query device .")
    public Result<List<ScriptDeviceInfoOutDto>> queryDevice(@Valid @ApiParam("device id list.") @RequestBody List<String> deviceIds) throws Exception
    {
        if (LogPrint.urlRequest)
        {
            log.info("Call service/query/device");
        }

        List<ScriptDeviceInfoOutDto> rs = this.deviceExtService.queryDevice(deviceIds);

        return Utils.success(rs);
    }

    // Queries monitor values of devices through deviceExtService's queryDeviceMonitorV2.
    @PostMapping({"/query/device/monitor"})
    @ApiOperation("Query device Monitor.")
    public Result<List<BaseMonitorOutDto>> queryDeviceMonitor(@Valid @ApiParam("device monitor info.") @RequestBody DeviceMonitorValueInDto deviceMonitor, BindingResult bindingResult) throws Exception
    {

        // The request line is logged before the validation check, so invalid requests are logged
        // too when LogPrint.urlRequest is on.
        if (LogPrint.urlRequest)
        {
            log.info("Call service/query/service/monitor");
        }

        if (bindingResult.hasErrors())
        {
            log.error("Call service /query/service/monitor failed --{}", bindingResult.getFieldError().getDefaultMessage());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

        // Reached only after validation passed; the whole DeviceMonitorValueInDto goes to the
        // service.
        List<BaseMonitorOutDto> rs = this.deviceExtService.queryDeviceMonitorV2(deviceMonitor);

        return Utils.success(rs);
    }
}
