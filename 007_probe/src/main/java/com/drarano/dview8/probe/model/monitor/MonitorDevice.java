/*
 * Holds a probe's monitoring state for one device on top of the inherited device fields: whether
 * it is reachable, per-metric collection entries keyed by id, port check entries, a panel template
 * id and port scheduling values.
 */
package com.drarano.dview8.probe.model.monitor;

import com.drarano.dview8.common.model.device.BasicDevice;
import com.google.common.collect.Maps;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.Map;

@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
public class MonitorDevice extends BasicDevice {
    private static final long serialVersionUID = 1L;

    //是否网管是否可访问
    private boolean isOnline = true;

    //keyId -> Object  性能指标
    private Map<String, MonitorEntry> id2MonitorEntryMap = Maps.newConcurrentMap();

    //面板模板id
    private String panelTemplateId;

    //上一次端口访问时间
    private long portsExecuteTime = 0;

    //端口监控时间间隔,默认180
    private int portsMonitorInterval = 180;

    //keyId -> Object 端口监控指标
    private Map<String, PortMonitorEntry> id2PortMonitorEntryMap = Maps.newConcurrentMap();

    // 包含父类设备字段,空值字段不输出
    @Override
    public String toString() {
        // Skips null reference fields but always prints the primitives; a no-arg instance with no
        // panel template starts "MonitorDevice [isOnline:true, id2MonitorEntryMap={},
        // portsExecuteTime=0, id2PortMonitorEntryMap={}, " and then lists whichever inherited
        // fields are set.
        return new StringBuilder().append("MonitorDevice [").append("isOnline:").append(isOnline).append(", ")
                .append(id2MonitorEntryMap != null ? "id2MonitorEntryMap=" + id2MonitorEntryMap + ", " : "")
                .append(panelTemplateId != null ? "panelTemplateId=" + panelTemplateId + ", " : "")
                .append("portsExecuteTime=").append(portsExecuteTime).append(", ")
                .append(id2PortMonitorEntryMap != null ? "id2PortMonitorEntryMap=" + id2PortMonitorEntryMap + ", " : "")
                .append(id != null ? "id=" + id + ", " : "").append(macAddr != null ? "macAddr=" + macAddr + ", " : "")
                .append(siteName != null ? "siteName=" + siteName + ", " : "")
                .append(networkId != null ? "networkId=" + networkId + ", " : "")
                .append(networkName != null ? "networkName=" + networkName + ", " : "")
                .append(ipAddr != null ? "ipAddr=" + ipAddr + ", " : "")
                .append(discoveryStatus != null ? "discoveryStatus=" + discoveryStatus + ", " : "")
                .append(interfaceIps != null ? "interfaceIps=" + interfaceIps + ", " : "")
                .append(sysObjectId != null ? "sysObjectId=" + sysObjectId + ", " : "")
                .append(deviceTemId != null ? "deviceTemId=" + deviceTemId + ", " : "").append("]").toString();
    }
}
