package com.drarano.dview8.probe.api.task.realtime.monitor;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.model.monitor.RealTimeMonitorInfo;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.api.output.ProbeOutputProvider;
import com.drarano.dview8.probe.api.task.ProbeApiTask;
import com.drarano.dview8.probe.service.realtime.monitor.RealTimeMonitorService;

/**
 * 将接收到的RealTimeMonitorInfo加入设备监控列表
 */
public class AddRealTimeMonitorApiTask extends ProbeApiTask<RealTimeMonitorInfo, Void, Task> {

    /**
     * (探针端)设备监控服务提供者
     */
    private RealTimeMonitorService realTimeMonitorMgrProvider;

    /**
     * 请求结果输出提供者
     */
    private ProbeOutputProvider outputProvider;

    /**
     * Both providers must be set through the setters before call runs, or call throws
     * NullPointerException.
     */
    public AddRealTimeMonitorApiTask() {
    }

    /**
     * 执行
     */
    @Override
    public Result<Void> call() {
        // A null input is sent to the output provider as a 400 and also returned as INVALID_VALUE,
        // so both sides see the failure.
        if (null == input) {
            outputProvider.handleFailed(400, "Input is null", inputTask);
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "Input is null");
        }

        // As in the remove task, the service's code and message are forwarded to the output
        // provider and carried into the returned failure; a success is reported to it as well.
        final Result<Void> rs = realTimeMonitorMgrProvider.addElement(inputTask, input);
        if (!rs.isSuccess()) {
            outputProvider.handleFailed(rs.getCode(), rs.getMsg(), inputTask);
            return Utils.failed(rs, null);
        }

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
