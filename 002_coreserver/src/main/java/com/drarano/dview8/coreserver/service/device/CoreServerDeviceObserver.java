/*
 * Receives tasks from an observable and, by task type, asks CoreServerDeviceService to start the
 * south-side job for adding or removing managed devices. It registers itself with the observable
 * passed to its constructor, so constructing it is enough to start receiving tasks through handle.
 */
package com.drarano.dview8.coreserver.service.device;

import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.coreserver.base.utils.CoreServerObservable;
import com.drarano.dview8.coreserver.base.utils.CoreServerObserver;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 与设备添加删除相关的任务分发
 * 
 *
 */
@Deprecated
public class CoreServerDeviceObserver implements CoreServerObserver {
    @Autowired
    private CoreServerDeviceService deviceService;
    private CoreServerObservable observable;

    public CoreServerDeviceObserver(CoreServerObservable observable) {
        this.observable = observable;
        this.observable.addObserver(this);
    }

    @Override
    public void handle(Task task) {
        Task.check(task);
        switch (task.getTaskType()) {
        case "add-managed-devices":// 添加纳管设备的南向任务
        	deviceService.addManagedDeviceSouthJob(task);
            break;
        case "remove-managed-devices":// 移除纳管设备的南向任务
        	deviceService.removeManagedDeviceSouthJob(task);
            break;
        // Any other task type is ignored.
        default:
            break;
        }
    }

}
