package com.drarano.dview8.webapi.service.sflow;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.webapi.dto.input.sflow.FlowDeviceInDto;

import java.util.Map;

/**
 * Dashboard widgets for one device. Every call takes the same FlowDeviceInDto and returns its
 * chart data as a map inside a Result, so callers read the payload by key rather than by type. All
 * calls declare Exception.
 */
public interface FlowDashboardService {

    /**
     * <p>
     * Description:查询设备Top QoS图数据
     * </p>
     * @param sflowInDto sflowInDto
     * @return Map qoses
     */
    public Result<Map<String, Object>> queryDashTopQoS(FlowDeviceInDto sflowInDto)  throws Exception;

    /**
     * <p>
     * Description:查询设备的协议流量、包数及占比
     * </p>
     * @param sflowInDto sflowInDto
     * @return Map List<ProtocolOutDto>
     */
    public Result<Map<String, Object>> queryProtocolTraffic(FlowDeviceInDto sflowInDto)  throws Exception;

    /**
     * <p>
     * Description:获取最新的Top N应用详情
     * </p>
     * @param sflowInDto sflowInDto
     * @return Map List<ApplicationOutDto>
     */
    public Result<Map<String, Object>> listDashApplication(FlowDeviceInDto sflowInDto)  throws Exception;

    /**
     * <p>
     * Description:查询会话TopN图数据
     * </p>
     * @param sflowInDto sflowInDto
     * @return Map List<ConvertionOutDto>
     */
    public Result<Map<String, Object>> queryTopEndPoints(FlowDeviceInDto sflowInDto)  throws Exception;

    /**
     * <p>
     * Description:获取流量按时间间隔分析的数据
     * </p>
     * @param sflowInDto sflowInDto
     * @return Result List<SflowInfo>
     */
    public Result<Map<String, Object>> queryDashTopConversation(FlowDeviceInDto sflowInDto)  throws Exception;
    
}
