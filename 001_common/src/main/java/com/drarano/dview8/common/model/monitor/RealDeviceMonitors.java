/*
 * Serializable per-device monitoring setup with template and port-mapping switches, their
 * intervals, and a list of RealDeviceMonitor entries. Jackson leaves null fields out when it
 * writes JSON, so any unset setting is omitted.
 */
package com.drarano.dview8.common.model.monitor;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Transient;

/**
 * 外置监控项
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(value= JsonInclude.Include.NON_NULL)
public class RealDeviceMonitors implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * 设备ID
     */
    private String deviceId;
    /**
     * 监控模板ID
     */
    private String monitorTemplateId;
    /**
     * 是否开启监控模板
     */
    private Boolean isMonitorTemplateOpen;
    /**
     * 监控模板采集时间间隔
     */
    private Integer monitorTemplateInterval;
    /**
     * 端口对应的ifIndex
     */
    private Integer ifIndex;
    /**
     * 是否开启了端口映射
     */
    private Boolean isPortOpen;
    /**
     * 端口映射采集的时间间隔
     */
    private Integer portsMonitorInterval;
    /**
     * 是否开启自动批量
     */
    private Boolean isBatch;

    /**
     * 监控项
     */
    private List<RealDeviceMonitor> monitors;
}
