/*
 * Lombok generates the accessors for a wireless switch's view data, which adds wireless fields to
 * the inherited switch fields; equals and hashCode also compare the superclass fields.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
@EqualsAndHashCode(callSuper = true)
public class DeviceViewWirelessOutDto extends BaseDeviceViewSwitchOutDto {
    private String wlanSwitchOperationalStatus;         // 无线交换机的运行状态
    private String managedAP ;                          // 管理的AP
    /**
     * This is a primitive, so it reads 0 when unset, unlike the nullable Long count below.
     */
    private int maxManagedAP;                          // 最大的AP数
    private String clusterID ;                          // 集群ID
    private String clusteredDevice ;                    // 集群的设备
    private String cluster ;                            // 集群名称
    private Long authenticatedClient ;                  // 认证客户数
}
