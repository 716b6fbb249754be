package com.drarano.dview8.common.model.alarm;

import com.drarano.dview8.common.model.template.DeviceScriptAccount;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

//基础设备告警命令对象
@Data
@NoArgsConstructor
@AllArgsConstructor
public class BasicAlarmDeviceCmd {

    //待执行命令
    private String cmd;
    //命令对应的设备信息
    private DeviceScriptAccount deviceInfo;

}
