/*
 * Turns tasks handed over by an observable into south-bound jobs on the command service. The
 * constructor registers the new instance as an observer of the given observable. handle picks a
 * branch by the task type string. Each branch parses the task's result JSON into the payload type
 * for that kind of task, leaving the payload null when the result is empty. It then passes the
 * payload and the task to the matching send method, which queues the job and returns.
 */
package com.drarano.dview8.coreserver.service.command;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.credit.ToolCommand;
import com.drarano.dview8.common.model.mib.SnmpReturn;
import com.drarano.dview8.common.model.monitor.DeviceMonitorsSet;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.utils.CoreServerObservable;
import com.drarano.dview8.coreserver.base.utils.CoreServerObserver;

import org.springframework.beans.factory.annotation.Autowired;

@Deprecated
public class CoreServerCommandObserver implements CoreServerObserver {

    @Autowired
    private CoreServerCommandService commandService;
    /**
     * Source of tasks. It is stored and used only to register this observer in the constructor.
     */
    private CoreServerObservable     observable;

    public CoreServerCommandObserver(CoreServerObservable observable) {
        this.observable = observable;
        // 注册观察者
        this.observable.addObserver(this);
    }
    
    @Override
    public void handle(Task task) {
        // A task type outside the four cases matches no branch, so the task is dropped without a
        // log entry. A null type throws NullPointerException, since a String switch hashes its
        // value.
        switch(task.getTaskType()) {
            case "tool-detect": {// 工具命令南向
                sendToolCommand(task);
                break;
            }
            case "snmp-operation": {// SNMP 南向
                sendSnmpOperation(task);
                break;
            }
            case "quick-config_complex": {
                sendQuickComplexConfig(task);
                break;
            }
            case "device_data_get": {
                sendDeviceDataGet(task);
                break;
            }
        }
    }
    
    /**
     * 发送工具命令执行南向
     * @param task
     */
    private void sendToolCommand(Task task) {
        String result = task.getResult();
        ToolCommand command = null;
        // An empty or missing result still produces a job, with a null command as its content.
        if(!Utils.isEmpty(result)) {
            command = Utils.jsonStr2Obj(result, ToolCommand.class);
        }
        commandService.sendCommandSouthJob(command, task);
    }
    
    /**
     * 发送SNMP执行南向
     * @param task
     */
    private void sendSnmpOperation(Task task) {
        String result = task.getResult();
        SnmpReturn sr = null;
        if(!Utils.isEmpty(result)) {
            sr = Utils.jsonStr2Obj(result, SnmpReturn.class);
        }
        commandService.sendSnmpCommandSouthJob(sr, task);
    }

    /**
     *  发送快速复杂配置南向
     * @param task
     */
    private void sendQuickComplexConfig(Task task) {
        String result = task.getResult();
        JSONObject object = null;
        if (!Utils.isEmpty(result)) {
            object = Utils.jsonStr2Obj(result, JSONObject.class);
        }
        commandService.sendQuickComplexConfigSouthJob(object, task);
    }
    
    /**
     * 发送设备数据南向
     * @param task
     */
    private void sendDeviceDataGet(Task task) {
        String result = task.getResult();
        DeviceMonitorsSet set = null;
        if(!Utils.isEmpty(result)) {
            set = Utils.jsonStr2Obj(result, DeviceMonitorsSet.class);
        }
        // The static type DeviceMonitorsSet selects the device-data overload of
        // sendCommandSouthJob, so this branch builds a DeviceDataCommandSendSouthJob rather than a
        // tool-command job.
        commandService.sendCommandSouthJob(set, task);
    }

}
