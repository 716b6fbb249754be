/*
 * Hands an SnmpImmediate request and its task to the SNMP tool service and returns the
 * SnmpImmediate the service yields. A failure is logged, reported to the output provider through
 * handleFailed, and returned as a failure. A success returns the service's value without notifying
 * the output provider.
 */
package com.drarano.dview8.probe.api.task.tool;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.model.mib.SnmpImmediate;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.api.output.ProbeOutputProvider;
import com.drarano.dview8.probe.api.task.ProbeApiTask;
import com.drarano.dview8.probe.service.tool.SnmpToolMgrProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SNMP工具立即探测任务
 */
public class SnmpToolDetectApiTask extends ProbeApiTask<SnmpImmediate, SnmpImmediate, Task> {

    private static final Logger log = LoggerFactory.getLogger(SnmpToolDetectApiTask.class);

    private SnmpToolMgrProvider toolMgrProvider;

    private ProbeOutputProvider outputProvider;

    public SnmpToolDetectApiTask() {
    }

    @Override
    public Result<SnmpImmediate> call() {

        // Whatever the service returns decides the outcome; its value is passed through unchanged
        // on success.
        final Result<SnmpImmediate> rs = toolMgrProvider.addElement(inputTask, input);

        if (!rs.isSuccess()) {
            log.error("Command execution failed, -{}", rs.getMsg());
            handleFailed(rs);
            return Utils.failed(rs, null);
        }

        return Utils.success(rs.getValue());
    }

    /**
     * Sends the failed result's code and message, with the current task, to the output provider.
     */
    private void handleFailed(final Result<SnmpImmediate> rs) {
        outputProvider.handleFailed(rs.getCode(), rs.getMsg(), inputTask);
    }

    public void setToolMgrProvider(final SnmpToolMgrProvider toolMgrProvider) {
        this.toolMgrProvider = toolMgrProvider;
    }

    public void setOutputProvider(final ProbeOutputProvider outputProvider) {
        this.outputProvider = outputProvider;
    }

}
