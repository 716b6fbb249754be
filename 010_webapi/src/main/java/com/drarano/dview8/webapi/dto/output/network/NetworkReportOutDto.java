/*
 * Carries one network probe's summary for the network detail page: its id, name, date and
 * description, the last run as both a string and a timestamp, device counts by state, and a
 * discovery history map keyed by string. Lombok generates the accessors, equals/hashCode, toString
 * and both constructors. The counts are primitive long, so they default to 0, while the boxed Long
 * dates default to null.
 */
package com.drarano.dview8.webapi.dto.output.network;

import java.io.Serializable;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * <pre>
 *     网络详情页面网络探针信息
 * </pre>
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class NetworkReportOutDto implements Serializable {
    /**
     * Declared explicitly so that deserialization compares this fixed value rather than a UID
     * computed from the class shape.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 探针id
     */
    private String networkId;
    /**
     * 探针名
     */
    private String profileName;
    /**
     * 探针时间
     */
    private Long profileDate;
    /**
     * 描述
     */
    private String description;
    /**
     * 上次运行时间
     */
    private String lastRun;
    /**
     * 上次运行时间戳
     */
    private Long lastRunTimestamp;
    /**
     * 监控中设备数
     */
    private long managedDeviceCount;
    /**
     * 待匹配设备数
     */
    private long pendingDeviceCount;
    /**
     * 忽略的设备数量
     */
    private long ignoreDeviceCount;
    /**
     * 扫描到的设备数
     */
    private long discoveryDeviceCount;
    /**
     * 冲突的设备数
     */
    private long conflictedDeviceCount;
    /**
     * 发生SNMP超时的设备数
     */
    private long snmpTimeoutCount;
    /**
     * 发现设备历史记录
     */
    private Map<String, Object> deviceDiscoveryHistories;
}
