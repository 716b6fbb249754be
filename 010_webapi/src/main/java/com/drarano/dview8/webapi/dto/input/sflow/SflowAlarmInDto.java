/*
 * Holds the filters of an sFlow alarm query or export: the networks, the alert name, message,
 * category, level and source, and a start and end time.
 */
package com.drarano.dview8.webapi.dto.input.sflow;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * <pre>
 *  SflowAlarm-InDto: 流量告警的查询和导出条件
 * </pre>
 */
@Data
public class SflowAlarmInDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<String> networkIds;

    private String sflowAlertName;

    private String message;

    private String category;

    private String level;

    private String source;

    /**
     * 毫秒时间戳
     */
    private Long startTime;

    private Long endTime;
}
