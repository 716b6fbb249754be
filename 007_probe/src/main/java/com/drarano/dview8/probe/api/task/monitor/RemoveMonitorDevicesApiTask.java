/*
 * Removes a batch of devices from the static MonitorCache, then reports success through
 * ProbeOutputProvider. Unlike the add tasks, it needs no service, only the output provider setter.
 */
package com.drarano.dview8.probe.api.task.monitor;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.model.device.BasicDevice;
import com.drarano.dview8.common.model.device.BasicDevices;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.api.output.ProbeOutputProvider;
import com.drarano.dview8.probe.api.task.ProbeApiTask;
import com.drarano.dview8.probe.base.cache.MonitorCache;

/**
 * 用于从缓存中删除监控设备
 */
public class RemoveMonitorDevicesApiTask extends ProbeApiTask<BasicDevices, Void, Task> {
    private ProbeOutputProvider outputProvider;

    @Override
    public Result<Void> call() {
        // A null input or an empty device list is reported with code 400 and returned as
        // INVALID_VALUE, so nothing is removed.
        if(null == input || Utils.isEmpty(input.getDevices())) {
            // 汇报输入非法
            outputProvider.handleFailed(400,"Input is null",inputTask);
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "Input is null");
        }

        // 删除缓存
        for (BasicDevice device : input.getDevices()) {
            // 保证入参合法
            if (device == null || device.getNetworkId() == null || device.getId() == null) {
                // Entries that are null or lack a network id or id are skipped silently rather
                // than failing the batch. A list holding only such entries still reports success.
                continue;
            }
            // Each valid device is removed on its own, so earlier removals stay done whatever
            // happens to later entries.
            MonitorCache.removeManagedDevice(device);
        }

        // 汇报任务执行成功
        outputProvider.handleSuccess(inputTask);

        return Utils.success(null);
    }

    public void setOutputProvider(final ProbeOutputProvider outputProvider) {
        this.outputProvider = outputProvider;
    }
}
