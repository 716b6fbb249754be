package com.drarano.dview8.common.model.alarm;

import com.drarano.dview8.common.model.template.DeviceScriptAccount;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 监控告警:告警通知
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class NotificationAlarmDeviceCmd {
    // 发送到本地
    private boolean itself = true;

    // 要执行的脚本
    private String cmd;

    // 远程设备
    private List<DeviceScriptAccount> deviceInfos;
    // 本地设备
    private List<DeviceScriptAccount> selfDeviceInfos;
}
