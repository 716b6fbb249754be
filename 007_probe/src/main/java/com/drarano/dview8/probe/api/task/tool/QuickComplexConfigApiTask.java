/*
 * Passes a QuickComplexConfigWork request and its task to the quick complex config service and
 * returns the work object the service gives back. The service result alone decides the outcome. A
 * failure is logged, sent to the output provider with its code and message, and returned as a
 * failure. A success returns the service's value without calling the output provider.
 */
package com.drarano.dview8.probe.api.task.tool;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.model.mib.QuickComplexConfigWork;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.api.output.ProbeOutputProvider;
import com.drarano.dview8.probe.api.task.ProbeApiTask;
import com.drarano.dview8.probe.service.tool.QuickComplexConfigMgrProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 指定设备立即写入值
 */
public class QuickComplexConfigApiTask extends ProbeApiTask<QuickComplexConfigWork, QuickComplexConfigWork, Task> {

    private static final Logger log = LoggerFactory.getLogger(QuickComplexConfigApiTask.class);

    private QuickComplexConfigMgrProvider quickComplexConfigMgrProvider;

    private ProbeOutputProvider           outputProvider;

    public QuickComplexConfigApiTask() {
    }

    @Override
    public Result<QuickComplexConfigWork> call() {

        final Result<QuickComplexConfigWork> rs = quickComplexConfigMgrProvider.addElement(inputTask, input);

        if (!rs.isSuccess()) {
            log.error("Command execution failed, -{}", rs.getMsg());
            handleFailed(rs);
            return Utils.failed(rs, null);
        }

        return Utils.success(rs.getValue());
    }

    /**
     * Reports the failed result's code and message for the current task to the output provider;
     * only call uses it.
     */
    private void handleFailed(final Result<QuickComplexConfigWork> rs) {
        outputProvider.handleFailed(rs.getCode(), rs.getMsg(), inputTask);
    }

    public void setQuickComplexConfigMgrProvider(final QuickComplexConfigMgrProvider quickComplexConfigMgrProvider) {
        this.quickComplexConfigMgrProvider = quickComplexConfigMgrProvider;
    }

    public void setOutputProvider(final ProbeOutputProvider outputProvider) {
        this.outputProvider = outputProvider;
    }

}
