/*
 * Holds one trap log entry as a flat set of text fields, with Lombok generating accessors, equals,
 * hashCode, toString and both constructors.
 */
package com.drarano.dview8.webapi.dto.output.event;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The all-arguments constructor takes its parameters in field declaration order, so moving a field
 * changes which value each existing caller sets.
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
public class TrapLogExport {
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
     * SNMP Version
     */
    private String sNMP_Version;

    /**
     * Generic Type
     */
    private String generic_Type;

    /**
     * Translated Message
     */
    private String translated_Message;

    /**
     * Original Message
     */
    private String original_Message;

    /**
     * 是否关联
     */
    private String associated_Alarm;

    /**
     * 站点
     */
    private String site;

    /**
     * Network
     */
    private String network;
}
