/*
 * Registers devices for monitoring. The incoming device list is converted by MonitorService into a
 * MonitorDevices monitoring task, which is then added for the inherited inputTask. Failure or
 * success is reported through ProbeOutputProvider, and the returned Result mirrors that report.
 * Both setters must be called before call() runs.
 */
package com.drarano.dview8.probe.api.task.monitor;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.model.device.ManagedDevices;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.api.output.ProbeOutputProvider;
import com.drarano.dview8.probe.api.task.ProbeApiTask;
import com.drarano.dview8.probe.model.monitor.MonitorDevices;
import com.drarano.dview8.probe.service.monitor.MonitorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用于添加监控设备
 */
public class AddMonitorDevicesApiTask extends ProbeApiTask<ManagedDevices, Void, Task> {
    private static final Logger log = LoggerFactory.getLogger(AddMonitorDevicesApiTask.class);
    private MonitorService monitorService;
    private ProbeOutputProvider outputProvider;

    @Override
    public Result<Void> call() {
        // A null input and an empty device list are both rejected. The report uses the literal
        // code 400 while the returned Result uses the INVALID_VALUE tag, and both say "Input is
        // null".
        if (null == input || Utils.isEmpty(input.getDevices())) {
            // 汇报输入非法
            outputProvider.handleFailed(400,"Input is null",inputTask);
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "Input is null");
        }

        // 构建监控任务
        MonitorDevices monitorInput = monitorService.buildMonitorTask(input);

        // The MonitorDevices payload in the returned Result is not used here. Only its success
        // flag, code and message matter, and on failure the code and message are passed straight
        // to handleFailed.
        Result<MonitorDevices> rs = monitorService.addManagedDevices(inputTask, monitorInput);
        if (!rs.isSuccess()) { // 汇报任务执行失败
            log.error("Add Managed Devices Failed, -{}", rs.getMsg());
            outputProvider.handleFailed(rs.getCode(),rs.getMsg(),inputTask);
            return Utils.failed(rs, null);
        }

        // 汇报任务执行成功
        outputProvider.handleSuccess(inputTask);

        return Utils.success(null);
    }

    public void setMonitorService(final MonitorService monitorService) {
        this.monitorService = monitorService;
    }

    public void setOutputProvider(final ProbeOutputProvider outputProvider) {
        this.outputProvider = outputProvider;
    }
}
