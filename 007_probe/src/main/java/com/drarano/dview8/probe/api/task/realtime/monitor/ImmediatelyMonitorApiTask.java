/*
 * Runs an immediate query or refresh for a device identified by the string input, and picks the
 * service call from the task type. A null input is logged and returned as an INVALID_VALUE
 * failure. Otherwise the service result decides the outcome: a failure's code and message are
 * logged, forwarded to the output provider and wrapped into the returned failure. A success
 * returns an empty result without calling the output provider.
 */
package com.drarano.dview8.probe.api.task.realtime.monitor;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.api.output.ProbeOutputProvider;
import com.drarano.dview8.probe.api.task.ProbeApiTask;
import com.drarano.dview8.probe.service.realtime.monitor.ImmediatelyMonitorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 立即查询已添加的设备配置信息
 */
public class ImmediatelyMonitorApiTask extends ProbeApiTask<String, Void, Task> {

    /**
     * 日志
     */
    private static final Logger log = LoggerFactory.getLogger(ImmediatelyMonitorApiTask.class);

    /**
     * (探针端)设备监控服务提供者
     */
    private ImmediatelyMonitorService mgrProvider;

    /**
     * 请求结果输出提供者
     */
    private ProbeOutputProvider outputProvider;

    public ImmediatelyMonitorApiTask() {
    }

    /**
     * 执行
     */
    @Override
    public Result<Void> call() {
        if (null == input) {
            log.error("Input is null.");
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "Input is null");
        }

        // Declared final and assigned exactly once, in whichever branch runs.
        final Result<Void> rs;
        String monitorType = inputTask.getTaskType();
        // Calling equals on the literal means a null task type does not throw; it takes the
        // refresh branch, like any type other than "device-info-monitor".
        if ("device-info-monitor".equals(monitorType)) {
            rs = mgrProvider.immediatelyMonitorDevice(inputTask, input);
        }
        else {
            // Every non-matching task type is refreshed rather than monitored, and null is passed
            // as the third argument.
            rs = mgrProvider.immediatelyRefreshDevice(inputTask, input, null);
        }

        if (!rs.isSuccess()) {
            log.error("Query device(RealTimeMonitor) Failed, -{}", rs.getMsg());
            outputProvider.handleFailed(rs.getCode(), rs.getMsg(), inputTask);
            return Utils.failed(rs, null);
        }

        return Utils.success(null);
    }

    /**
     * 设置(探针端)设备监控服务提供者
     *
     * @param immediatelyMonitorService
     */
    public void setMgrProvider(final ImmediatelyMonitorService immediatelyMonitorService) {
        this.mgrProvider = immediatelyMonitorService;
    }

    /**
     * 设置请求结果输出提供者
     *
     * @param outputProvider
     */
    public void setOutputProvider(final ProbeOutputProvider outputProvider) {
        this.outputProvider = outputProvider;
    }

}
