/*
 * Lombok generates accessors, equals, hashCode, toString and both constructors for the four fields
 * below.
 */
package com.drarano.dview8.webapi.dto.input.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @ClassName: ResponseTimeInDto
 * @Description: 监控态势中响应时间的参数接收实体类
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ResponseTimeInDto {
    private String deviceId;
    private String timeType;
    /**
     * Both timestamps are boxed Long, so they stay null when unset.
     */
    private Long startTimestamp;
    private Long endTimestamp;
}
