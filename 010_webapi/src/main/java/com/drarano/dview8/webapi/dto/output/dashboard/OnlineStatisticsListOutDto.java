/*
 * Serializable dashboard result wrapping a start/end time range with a list of per-device online
 * statistics; Lombok generates accessors and both constructors.
 */
package com.drarano.dview8.webapi.dto.output.dashboard;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class OnlineStatisticsListOutDto implements Serializable {
    /**
     * Fixed value, so recompiling the class leaves its serialization version unchanged.
     */
    private static final long serialVersionUID = 1333036922572065605L;
    //开始时间
    private Long startTime;
    //结束时间
    private Long endTime;
    //在线统计列表
    private List<DeviceOnlineStatisticsOutDto> onlineStatisticsOutDtoList;
}
