/*
 * Other-device response for the device-view query; equals and hashCode include the base class's
 * fields.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * <b>功能名：</b>DeviceViewOtherOutDto<br>
 * <b>用途：</b>设备管理-设备视图查询-其他设备返回对象<br>
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class DeviceViewOtherOutDto extends BaseDeviceViewOutDto {
    private String soid;

    private String snmpPrivilege;

    /**
     * Only the no-args constructor keeps this default; the all-args one overwrites it.
     */
    private String serialNumber = "Not Supported";
}
