/*
 * Hands a string input describing an action script to the action script service and returns the
 * string value the service produces. A null input is logged and returned as an INVALID_VALUE
 * failure before the service is touched. A service failure is logged, forwarded to the output
 * provider with its code and message, and returned as a failure. A success is returned with the
 * service's value and is not reported to the output provider here.
 */
package com.drarano.dview8.probe.api.task.script;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.api.output.ProbeOutputProvider;
import com.drarano.dview8.probe.api.task.ProbeApiTask;
import com.drarano.dview8.probe.service.script.ProbeActionScriptMgrProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Execute Action Script API Task
 */
public class ExecuteActionScriptApiTask extends ProbeApiTask<String, String, Task> {

    /**
     * 日志
     */
    private static final Logger log = LoggerFactory.getLogger(ExecuteActionScriptApiTask.class);

    /**
     * (探针端)动作脚本服务提供者
     */
    private ProbeActionScriptMgrProvider actionScriptMgrProvider;

    /**
     * 请求结果输出提供者
     */
    private ProbeOutputProvider          outputProvider;

    /**
     * 构造器
     */
    public ExecuteActionScriptApiTask() {
    }

    /**
     * 执行
     */
    @Override
    public Result<String> call() {
        if (null == input) {
            log.error("Input is null.");
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "Input is null");
        }

        final Result<String> rs;

        // The service's addElement receives both the task and the input; its Result value becomes
        // this task's output on success.
        rs = actionScriptMgrProvider.addElement(inputTask, input);

        if (!rs.isSuccess()) {
            log.error("Excute action Failed, -{}", rs.getMsg());
            outputProvider.handleFailed(rs.getCode(), rs.getMsg(), inputTask);
            return Utils.failed(rs, null);
        }

        return Utils.success(rs.getValue());
    }

    /**
     * 设置(探针端)动作脚本服务提供者
     *
     * @param actionScriptMgrProvider
     */
    public void setActionScriptMgrProvider(final ProbeActionScriptMgrProvider actionScriptMgrProvider) {
        this.actionScriptMgrProvider = actionScriptMgrProvider;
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
