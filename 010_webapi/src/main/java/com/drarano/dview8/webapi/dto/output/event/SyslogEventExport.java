package com.drarano.dview8.webapi.dto.output.event;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Syslog export row. Every field is a String; the CSV columns follow the field order.
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
public class SyslogEventExport {
    /**
     * 时间
     */
    private String time;

    /**
     * SystemName
     */
    private String system_Name;

    /**
     * IP
     */
    private String iP;

    /**
     * Severity
     */
    private String severity;

    /**
     * Message
     */
    private String message;

    /**
     * 是否关联
     */
    private String associatedAlarm;

    /**
     * 站点
     */
    private String site;

    /**
     * Network
     */
    private String network;
}
