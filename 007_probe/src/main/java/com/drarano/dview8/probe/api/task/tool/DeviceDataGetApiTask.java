/*
 * Sends a DeviceDataGet request with its task to the data get service and returns the
 * DeviceDataGet that service yields. A null input is logged and returned as an INVALID_VALUE
 * failure without reaching the service. A service failure is logged, passed to the output provider
 * through handleFailed, and returned as a failure. On success the value is returned and the output
 * provider is not called.
 */
package com.drarano.dview8.probe.api.task.tool;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.template.config.DeviceDataGet;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.api.output.ProbeOutputProvider;
import com.drarano.dview8.probe.api.task.ProbeApiTask;
import com.drarano.dview8.probe.service.tool.ProbeDateGetMgrProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 指定设备立即获取某些值
 */
public class DeviceDataGetApiTask extends ProbeApiTask<DeviceDataGet, DeviceDataGet, Task> {

    private static final Logger   log = LoggerFactory.getLogger(DeviceDataGetApiTask.class);

    private ProbeDateGetMgrProvider deviceDataMgrProvider;

    private ProbeOutputProvider     outputProvider;

    public DeviceDataGetApiTask() {
    }

    @Override
    public Result<DeviceDataGet> call() {

        if (null == input) {
            log.error("DeviceDataGet input is null.");
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "Input is null");
        }

        // The service gets the task as well as the input, and its value is passed straight through
        // on success.
        final Result<DeviceDataGet> rs = deviceDataMgrProvider.addElement(inputTask, input);

        if (!rs.isSuccess()) {
            log.error("Command execution failed, -{}", rs.getMsg());
            handleFailed(rs);
            return Utils.failed(rs, null);
        }

        return Utils.success(rs.getValue());
    }

    /**
     * Forwards the failed result's code and message, tagged with the current task, to the output
     * provider.
     */
    private void handleFailed(final Result<DeviceDataGet> rs) {
        outputProvider.handleFailed(rs.getCode(), rs.getMsg(), inputTask);
    }

    public void setDeviceDataMgrProvider(final ProbeDateGetMgrProvider deviceDataMgrProvider) {
        this.deviceDataMgrProvider = deviceDataMgrProvider;
    }

    public void setOutputProvider(final ProbeOutputProvider outputProvider) {
        this.outputProvider = outputProvider;
    }

}
