/*
 * Declares device-monitoring operations for the web API. They cover a device's basic monitors,
 * custom attributes and summary; monitor data for one or many devices; monitor records matched by
 * category and index over a time range; testing of monitor expressions or a whole monitor; running
 * a tool command with a credential; and opening or closing real-time monitoring. Most methods
 * declare throws Exception, so callers must handle checked failures.
 */
package com.drarano.dview8.webapi.service.monitor;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.monitor.BaseMonitorOutDto;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.credit.ToolCommand;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.monitor.DeviceDataReturn;
import com.drarano.dview8.webapi.dto.input.deviceDetail.PerformanceInDto;
import com.drarano.dview8.webapi.dto.input.monitor.MonitorExpressionListInDto;
import com.drarano.dview8.webapi.dto.input.monitor.MonitorInDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceCustomAttributeOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceStateStatisticsOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceSummaryInfoOutDto;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface CommonMonitorService {

    public Map<String,Object> showBasicMonitors(String deviceId) throws Exception;
    
    public List<DeviceCustomAttributeOutDto> showDeviceCustomAttrs(String deviceId); 
    
    /**
     * Opening takes only a monitor name, while closing takes a PerformanceInDto.
     */
    public void openRealTimeMonitor(String monitorName);
    
    public Result<DeviceDataReturn> testMonitorExpressions(MonitorExpressionListInDto expressionList) throws Exception;
    
    public List <Map<String,Object>> queryDeviceMonitorData(PerformanceInDto performanceIn) throws Exception;
    
    public List <Map<String,Object>> queryDeviceOnlyMonitorData(List<String> deviceIds, String monitorName, String index) throws Exception;

    /**
     * The result comes wrapped in Result, and port and hp are passed as strings.
     */
    public Result<ToolCommand> commandTool(String deviceId, String toolName,String commands, Credit credential, String port, String hp) throws Exception;

    public DeviceSummaryInfoOutDto showDeviceSummaryInfo(String deviceId) throws Exception;

    /**
     * Takes its time range as Long values, while matchMonitor and matchMonitorWeek take Date
     * values.
     */
    public  List<DeviceStateStatisticsOutDto> statisticsDeviceState(String category, Long startTime, Long endTime);
    
    public List <BaseMonitorOutDto> matchMonitor(String deviceId, String category, String indexName, Date startTime, Date endTime) throws Exception;

    public List<BaseMonitorOutDto> matchMonitorWeek(String deviceId, String monitorCategory, Date startTime, Date endTime) throws Exception;
    
    public DeviceDataReturn testMonitor(final MonitorInDto monitorIn) throws Exception;
    
    /**
     * Returns one Double for a given device, monitor name and index.
     */
    public Double getSingleValue4Monitor(Device device, String monitorName, String index) throws Exception;
    
    public List<String> findSupportedMonitorDevices(List<String> deviceIds, String category, String indexName);

    public void closeRealTimeMonitor(PerformanceInDto performanceIn) throws Exception;

}
