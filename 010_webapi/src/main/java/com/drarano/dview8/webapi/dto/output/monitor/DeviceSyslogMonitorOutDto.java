/*
 * Output record for one device syslog monitor. Lombok generates getters, setters, equals, hashCode
 * and toString, plus an empty constructor and one that takes every field in declaration order,
 * starting with id and then deviceId.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class DeviceSyslogMonitorOutDto {
    private String id;

    /**
     * 设备id
     */
    private String deviceId;

    /**
     * 名称
     */
    private String name;

    /**
     * 最后接收的时间
     */
    private Long lastReceivedAtTimestamp;

    /**
     * 警告等级
     */
    private List<String> severities;

    /**
     * 消息
     */
    private String message;

    /**
     * 是否开启告警
     */
    private Boolean isOpenAlarm;

    /**
     * 描述
     */
    private String description;
}
