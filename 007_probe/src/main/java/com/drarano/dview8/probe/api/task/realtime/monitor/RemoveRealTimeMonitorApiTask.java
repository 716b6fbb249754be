/*
 * Removes the real-time monitor entry described by the RealTimeMonitorInfo input from the
 * service's monitoring list. Every outcome is reported to the output provider: a null input as
 * code 400, a service failure with the service's code and message, and a success through
 * handleSuccess. The returned Result matches that report, so the caller and the output provider
 * see the same outcome. Both collaborators come in through setters and are dereferenced in call,
 * so they must be set before it runs.
 */
package com.drarano.dview8.probe.api.task.realtime.monitor;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.model.monitor.RealTimeMonitorInfo;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.api.output.ProbeOutputProvider;
import com.drarano.dview8.probe.api.task.ProbeApiTask;
import com.drarano.dview8.probe.service.realtime.monitor.RealTimeMonitorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 根据设备id，将设备信息从监控列表中移除
 */
public class RemoveRealTimeMonitorApiTask extends ProbeApiTask<RealTimeMonitorInfo, Void, Task> {

    /**
     * 日志
     */
    private static final Logger log = LoggerFactory.getLogger(RemoveRealTimeMonitorApiTask.class);

    /**
     * (探针端)设备监控服务提供者
     */
    private RealTimeMonitorService realTimeMonitorMgrProvider;

    /**
     * 请求结果输出提供者
     */
    private ProbeOutputProvider    outputProvider;

    public RemoveRealTimeMonitorApiTask() {
    }

    /**
     * 执行
     */
    @Override
    public Result<Void> call() {
        if (null == input) {
            // The output provider gets the literal code 400, while the returned failure carries
            // the INVALID_VALUE tag.
            outputProvider.handleFailed(400, "Input is null", inputTask);
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "Input is null");
        }

        final Result<Void> rs;

        // Unlike the add path, only the monitor info is passed; the task itself is not handed to
        // the service.
        rs = realTimeMonitorMgrProvider.removeElement(input);

        if (!rs.isSuccess()) {
            log.error("Remove Real-Time Device Monitor Failed, -{}", rs.getMsg());
            outputProvider.handleFailed(rs.getCode(), rs.getMsg(), inputTask);
            return Utils.failed(rs, null);
        }

        // As in the add task, a successful removal is reported to the output provider before
        // returning.
        outputProvider.handleSuccess(inputTask);
        return Utils.success(null);
    }

    /**
     * 设置(探针端)设备监控服务提供者
     *
     * @param realTimeMonitorMgrProvider
     */
    public void setRealTimeMonitorMgrProvider(final RealTimeMonitorService realTimeMonitorMgrProvider) {
        this.realTimeMonitorMgrProvider = realTimeMonitorMgrProvider;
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
