package com.drarano.dview8.common.model.user;

import lombok.Data;

/**
 * 拓扑偏好设置
 *
 */
@Data
public class TopoPreferenceSettings {

    /**
     * 链路告警图标
     */
    private Boolean topoLinkAlarm = false;

    /**
     * 链路带宽
     */
    private Boolean topoLinkBandWidth = true;

    /**
     * 链路利用率
     */
    private Boolean topoLinkUtilization = false;

    /**
     * 链路VLAN
     */
    private Boolean topoLinkVlan = false;

    /**
     * 链路IP阻塞
     */
    private Boolean topoBlockLink = false;

    /**
     * 设备名称
     */
    private Boolean topoNodeDeviceName = true;

    /**
     * 设备IP
     */
    private Boolean topoNodeIp = true;

    /**
     * 设备告警
     */
    private Boolean topoNodeAlarm = true;
}
