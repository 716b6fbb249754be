/*
 * Serializable holder that pairs one device ID with its general settings and port settings. Lombok
 * generates accessors, equality and both constructors.
 */
package com.drarano.dview8.common.model.monitor;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 外置监控项
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class RealDeviceMonitor implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 设备ID
     */
    private String deviceId;

    /**
     * 模版
     */
    private List<GeneralSettingBasic> generalSettings;

    /**
     * 端口
     */
    private List<PortSettingBasic> portSettings;
}
