/*
 * Groups one device's id, MAC, system name and IP with its list of forwarding-database entries.
 */
package com.drarano.dview8.webapi.dto.output.topology;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Reordering fields changes the parameter order of the generated all-args constructor.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DeviceFdbTable {

    /** 设备ID */
    private String deviceId;

    /** 设备Mac */
    private String deviceMac;

    /** 设备名称 */
    private String sysName;

    /** 设备IP */
    private String deviceIp;

    /** fdb集合 */
    private List<FdbItem> fdbItems;

}
