package com.drarano.dview8.coreserver.service.command;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.credit.ToolCommand;
import com.drarano.dview8.common.model.mib.QuickComplexConfigWork;
import com.drarano.dview8.common.model.mib.SnmpImmediate;
import com.drarano.dview8.common.model.mib.SnmpReturn;
import com.drarano.dview8.common.model.monitor.DeviceMonitorsSet;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.template.config.DeviceDataGet;

/**
 * North methods submit outgoing work and South methods process returned results.
 * sendCommandNorthJob and sendCommandSouthJob are overloaded only by content type, so a call with
 * a bare null literal does not compile because it is ambiguous.
 */
public interface CoreServerCommandService {

    /**
     * 发送凭证采集操作
     * @param toolCommand
     * @param task
     */
    void sendCommandNorthJob(ToolCommand toolCommand, Task task);

    /**
     * 发送工具结果处理任务
     * @param toolCommand
     * @param task
     */
    void sendCommandSouthJob(ToolCommand toolCommand, Task task);

    /**
     * 发送SNMP即时操作
     * @param snmpWork
     * @param task
     */
    void sendSnmpCommandNorthJob(SnmpImmediate snmpWork, Task task);

    /**
     * 发送SNMP即时操作处理
     * @param snmpReturn
     * @param task
     */
    void sendSnmpCommandSouthJob(SnmpReturn snmpReturn, Task task);

    /**
     * 发送模板数据获取：snmp、ssh、telnet
     * @param snmpWork
     * @param task
     */
    void sendQuickComplexConfigNorthJob(QuickComplexConfigWork snmpWork, Task task);

    /**
     * 发送模板数据采集处理：snmp、ssh、telnet
     * @param result
     * @param task
     */
    void sendQuickComplexConfigSouthJob(JSONObject result, Task task);

    /**
     * 发送设备数据获取
     * @param deviceDataGet
     * @param task
     */
    void sendCommandNorthJob(DeviceDataGet deviceDataGet, Task task);

    /**
     * 发送设备数据获取处理
     * @param deviceDataGet
     * @param task
     */
    void sendCommandSouthJob(DeviceMonitorsSet deviceDataGet, Task task);

}
