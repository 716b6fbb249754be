package com.drarano.dview8.webapi.dto.output.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.util.List;
import java.util.Map;

/**
 * 单一/全部链接的流量图表显示数据
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
@EqualsAndHashCode
public class LinkChartDataOutDto {

    /**
     * 该字段就是具体的某一个链路的接口名字+其他字段的综合
     *
     */
    Map<String, List<PortMonitorChartDataOutDto>> linkChartData; //具体某一条链路的监控数据

    /**
     *
     * 该字段主要是为了单条链路查询监控数据返回
     * 格式为汇总链路的格式，只不过这里是一条链路而已
     *
     * 格式为：
     *    [
     *     {"unid":22272,"Error packets received":"678","Error packets sent":"0","Traffic Rate Received (bps)":"12.32 kbps","Traffic Rate Sent (bps)":"353.75 kbps"}
     *     ...
     *    ]
     *
     */
    List<PortChartDataOutDto> portChartDataOutDtos;

}
