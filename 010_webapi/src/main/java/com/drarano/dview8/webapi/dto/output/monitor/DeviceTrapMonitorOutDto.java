/*
 * Output record for one device trap monitor, with the same Lombok-generated accessors, equality,
 * toString and constructors as the syslog output record.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * The all-field constructor takes deviceId before id, which is the reverse of the syslog record's
 * order.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class DeviceTrapMonitorOutDto {

    /**
     * 设备id
     */
    private String deviceId;

    private String id;

    /**
     * 名称
     */
    private String name;

    /**
     * 版本
     */
    private String version;

    /**
     * 最后接收时间时间戳
     */
    private Long lastReceivedAtTimestamp;

    /**
     * 类型
     */
    private String genericType;

    /**
     * 描述
     */
    private String description;

    /**
     * 是否开启告警
     */
    private Boolean isOpenAlarm;

    /**
     * 消息
     */
    private String message;
}
