package com.drarano.dview8.webapi.service.sflow;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.webapi.dto.input.report.ReportExportInDto;
import com.drarano.dview8.webapi.dto.input.sflow.FlowDeviceInDto;
import com.drarano.dview8.webapi.dto.output.sflow.DeviceIfindexOutDto;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * Per-device sFlow analysis: source, destination, QoS, protocol and conversation views, in Top N
 * and paged forms. The abstract modifier is implicit on an interface and changes nothing. The
 * paged calls take pageNo, pageSize and the sort map as separate arguments rather than a
 * PagesInDto. pageDeviceSource returns a bare Map, not a Result as its siblings do, so callers
 * must not unwrap it. Only some methods declare Exception, so the signatures are not
 * interchangeable. reportExport returns nothing and writes its output through the
 * HttpServletResponse instead.
 */
public abstract interface FlowDeviceService {
    /**
     * <p>
     * Description:获取源IP分析TopN图
     * </p>
     * 
     * @param sflowInDto
     *            数据对象
     * @return Result源IP分析Top N图
     */
    public Result<Map<String, Object>> queryDeviceSource(FlowDeviceInDto sflowInDto);

    /**
     * <p>
     * Description:获取目的IP分析Top N图
     * </p>
     * 
     * @param sflowInDto
     *            数据对象
     * @return Result 目的IP分析Top N图
     */
    public Result<Map<String, Object>> queryDeviceDestination(FlowDeviceInDto sflowInDto);

    /**
     * <p>
     * Description:获取QOS TopN图
     * </p>
     * 
     * @param sflowInDto
     *            数据对象
     * @return Result QOS TopN图
     */
    public Result<Map<String, Object>> queryDeviceTopQoS(FlowDeviceInDto sflowInDto) throws Exception;

    /**
     * <p>
     * Description:获取协议（案例应用）TopN图
     * </p>
     * 
     * @param sflowInDto
     *            数据对象
     * @return Result 协议TopN图
     */
    public Result<Map<String, Object>> queryDeviceTopProtocol(FlowDeviceInDto sflowInDto) throws Exception;

    /**
     * <p>
     * Description:获取会话详情
     * </p>
     * 
     * @param  sflowInDto
     *            数据对象
     * @param  pageNo  当前页
     * @param  pageSize 每页数据数量
     * @param  sorts 排序列
     * @return Result 会话分页数据
     */
    public Result<Map<String, Object>> pageConversation(FlowDeviceInDto sflowInDto,Integer pageNo, Integer pageSize, Map<String, String> sorts) throws Exception;

    /**
     * <p>
     * Description:获取会话详情
     * </p>
     * 
     * @param flowDeviceInDto
     *            数据对象
     * @return Result 会话详情
     */
    public Result<Map<String, Object>> queryConversationDetail(FlowDeviceInDto flowDeviceInDto) throws Exception;

    /**
     * <p>
     * Description:获取流量按时间间隔分析的数据
     * </p>
     * @param flowDeviceInDto 查询对象
     * @return   Result SflowChartDatas
     */
    public Result<Map<String,Object>> querySflowChartDatas(FlowDeviceInDto flowDeviceInDto) throws Exception;
    
    /**
     * <p>
     * Description:根据设备ID查询接口索引
     * </p>
     * 
     * @param keyword (ifName,ifIndex,ifAlias)
     * @param deviceIds
     *            deviceIds
     * @return List<DeviceIfindexOutDto> 接口索引
     */
    Result<List<DeviceIfindexOutDto>> queryIndexByDevice(List<String> deviceIds, String keyword);

    /**
     * <p>
     * Description:Device Conversation Excel Detail
     * </p>
     * @param exportInDto 前台传入对象
     * @param response res
     * @throws Exception ex
     */
    public <T> void reportExport(ReportExportInDto<T> exportInDto, HttpServletResponse response) throws Exception;

    /**
     * <p>
     * Description:分页查询设备TopQos 图数据
     * </p>
     * @param inDto inDto
     * @return  Result
     */
    Result<Map<String, Object>> queryDevicePageQoS(FlowDeviceInDto inDto,Integer pageNo, Integer pageSize, Map<String, String> sorts) throws Exception;


    /**
     * <p>
     * Description:分页查询设备的协议
     * </p>
     * @param inDto inDto
     * @return  Result
     */
    Result<Map<String, Object>> queryDevicePageProtocol(FlowDeviceInDto inDto,Integer pageNo, Integer pageSize, Map<String, String> sorts) throws Exception;


    /**
     * <p>
     * Description:分页查询获取源IP分析TopN图(sFlow 设备)
     * </p>
     * @param flowDeviceInDto 数据对象
     * @return   Result  总数量,实体
     */
    public Map<String,Object> pageDeviceSource(FlowDeviceInDto flowDeviceInDto,Integer pageNo, Integer pageSize, Map<String, String> sorts);


    /**
     * <p>
     * Description:分页查询获取目的IP分析TopN图(sFlow 设备)
     * </p>
     * @param flowDeviceInDto 数据对象
     * @return   Result  总数量,实体
     */
    public Result<Map<String,Object>> pageDestination(FlowDeviceInDto flowDeviceInDto,Integer pageNo, Integer pageSize, Map<String, String> sorts);

    /**
     * <p>
     * Description:分页查询获取应用(sFlow 设备)
     * </p>
     * @param flowDeviceInDto 数据对象
     * @return   Result  总数量,实体
     */
    public Result<Map<String,Object>> pageApplication(FlowDeviceInDto flowDeviceInDto,Integer pageNo, Integer pageSize, Map<String, String> sorts)  throws Exception;
}
