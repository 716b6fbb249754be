/*
 * Holds one device's response-time sample; the Long wrappers let either time be null.
 */
package com.drarano.dview8.common.model.report;

import lombok.Data;

/**
 * 响应时间数据类
 */
@Data
public class ResponseTimeData {

    private String deviceIP;

    private String deviceType;

    private Long statisticTime;

    private Long responseTime;

}
