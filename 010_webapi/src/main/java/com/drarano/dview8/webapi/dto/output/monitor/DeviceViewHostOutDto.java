/*
 * Host-device response for the device-view query, adding SNMP privilege, CPU, memory and OS to the
 * base fields; equals and hashCode also compare the parent's fields.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * <b>功能名：</b>DeviceViewHostOutDto<br>
 * <b>用途：</b>设备管理-设备视图查询-主机设备返回对象<br>
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class DeviceViewHostOutDto extends BaseDeviceViewOutDto {

    private String snmpPrivilege;

    private Integer cpu;

    private Integer memory;

    private String os;

}
