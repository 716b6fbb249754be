/*
 * Flat response object for one device row in the device-view query; Lombok generates accessors,
 * equals, hashCode, toString and both an empty and an all-fields constructor.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * <b>功能名：</b>DeviceViewDeviceOutDto<br>
 * <b>用途：</b>设备管理-设备视图查询-设备返回对象<br>
 * <b>类名：</b>DeviceViewDeviceOutDto <br>
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceViewDeviceOutDto {

    private String id;

    private String networkId;

    private String networkName;

    private String soid;

    private String ipAddr;

    private String macAddr;

    /**
     * Only the no-args constructor keeps N/A; the all-args constructor overwrites it, even with
     * null.
     */
    private String sysName = "N/A";

    private String status;

    private String category;

    private String siteName;

    private String siteId;

    private String deviceTypeName;

    private String vendor;

    private String modelName;

    private String deviceRunType;

    private Date discoveredTime;

    private Long discoveredTimestamp;

    private Boolean isOnlyPingReachable;

    private String snmpPrivilege;

}
