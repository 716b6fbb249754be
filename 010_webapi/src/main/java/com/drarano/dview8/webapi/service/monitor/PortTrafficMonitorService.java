package com.drarano.dview8.webapi.service.monitor;

import com.drarano.dview8.webapi.dto.input.deviceDetail.PortDetailInDto;
import com.drarano.dview8.webapi.dto.input.deviceDetail.PortsComparisonInDto;
import com.drarano.dview8.webapi.dto.input.deviceDetail.PortsDetailInDto;
import com.drarano.dview8.webapi.dto.output.deviceDetail.DeviceInfoOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.LinkChartDataOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.PortMonitorChartDataOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.PortStatusOutDto;

import java.util.List;

/**
 * 端口流量监控
 */
public interface PortTrafficMonitorService {
    /**
     * 查询对应端口流量24小时趋势图
     * @param deviceId
     * @param portId
     * @return
     */
    List<PortMonitorChartDataOutDto> queryOnePortMonitorChartData(String deviceId,Integer portId,String value, boolean flag) throws Exception;

    /**
     * Takes several ports in one PortsDetailInDto and returns a single chart object rather than a
     * list.
     */
    LinkChartDataOutDto queryLinkMonitorChartData(PortsDetailInDto portsDetailInDto)throws Exception;

    /**
     * 查询对应多端口流量24小时曲线
     * @param deviceId
     * @param portIds
     * @param portNames
     * @return
     */
    List<PortMonitorChartDataOutDto> queryPortsChartData(String deviceId,List<Integer> portIds,String beforeTime,List<String> portNames, boolean flag) throws  Exception;

    /**
     * 查询端口信息
     * @param deviceId
     * @param portId
     * @return
     */
    DeviceInfoOutDto queryPortInfo(String deviceId,Integer portId);

    /**
     * 查询LACP端口信息
     * @param deviceId
     * @param portIds
     * @return
     */
    DeviceInfoOutDto queryLacpPortInfo(String deviceId,List<Integer> portIds);

    /**
     * 统计端口数据
     * @param deviceId
     * @param portid
     * @param startTime
     * @param endTime
     * @return
     */
    List<PortStatusOutDto> statisticOnePortStatus(String deviceId, Integer portid, Long startTime, Long endTime);

    /**
     * 端口流量对比曲线
     * @param portsComparisonInDto
     * @return
     */
    List<PortMonitorChartDataOutDto> queryPortsComparison(PortsComparisonInDto portsComparisonInDto) throws Exception;

    /**
     * 删除端口流量统计表小时级数据
     */
    void dropHourData();

    /**
     * 删除端口流量统计表天级数据
     */
    void dropDayData();

    /**
     * 删除端口流量统计表周级数据
     */
    void dropWeekData();

    /**
     * 删除端口流量统计表月级数据
     */
    void dropMonthData();

    /**
     * 删除端口流量统计表季度级数据
     */
    void dropQuarterData();

    /**
     * Overload of queryOnePortMonitorChartData that takes all input in one PortDetailInDto instead
     * of four separate arguments. Both forms declare throws Exception.
     */
    List<PortMonitorChartDataOutDto> queryOnePortMonitorChartData(PortDetailInDto portDetailInDto) throws Exception;
}
