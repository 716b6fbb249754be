/*
 * Runs one device discovery for an incoming Task on a pool thread. It checks the input, has
 * DiscoveryService build the discovery from it and run it, and wraps the found devices into the
 * Result that completes the Future returned by create. Each failure is both posted through
 * handleFailed and returned as a failed Result. Both services come from setters rather than
 * injection, and call uses them without a null check, so they must be set before the task runs.
 */
package com.drarano.dview8.probe.api.task.discovery;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.model.device.DiscoveryDevices;
import com.drarano.dview8.common.model.discovery.DiscoveryInput;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.api.output.ProbeOutputProvider;
import com.drarano.dview8.probe.api.task.ProbeApiTask;
import com.drarano.dview8.probe.model.discovery.DiscoveryOutput;
import com.drarano.dview8.probe.service.discovery.DiscoveryService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用于发现网络中的设备. Only a failure is reported from here: the devices go to the CoreServer in
 * batches while the discovery runs, and the discovery's last WMI send carries the task's end.
 */
public class AddDiscoveryApiTask extends ProbeApiTask<DiscoveryInput, DiscoveryDevices, Task> {
    private static final Logger log = LoggerFactory.getLogger(AddDiscoveryApiTask.class);
    private DiscoveryService discoveryService;
    private ProbeOutputProvider outputProvider;

    @Override
    public Result<DiscoveryDevices> call() {
        // A null input fails before either service is used, with the INVALID_VALUE status code
        // sent and returned.
        if (null == input) {
            // 汇报输入非法
            outputProvider.handleFailed(DViewError.ErrorTag.INVALID_VALUE.getStatusCode(), "Input is null", inputTask);
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "Input is null");
        }

        // 构建发现任务
        DiscoveryOutput discoveryOutput = discoveryService.buildDiscoveryTask(input);

        // The incoming task is handed on with the built discovery; on success the returned value
        // holds the found devices.
        Result<DiscoveryOutput> rs = discoveryService.discoveryDevices(inputTask, discoveryOutput);
        if (!rs.isSuccess()) { // 汇报任务执行失败
            log.error("Add Discovery Failed, -{}", rs.getMsg());
            outputProvider.handleFailed(rs.getCode(), rs.getMsg(), inputTask);
            // The failed Result is built from rs, so the Future completes normally with the
            // service's failure instead of an exception.
            return Utils.failed(rs, null);
        }

        DiscoveryDevices output = new DiscoveryDevices();
        // Only the device list is carried over; the DiscoveryInput fields that DiscoveryOutput
        // inherits are dropped.
        output.setDevices(rs.getValue().getDevices());
        // This Result only completes the Future; nothing is posted from here on success.
        return Utils.success(output);
    }

    public void setDiscoveryService(final DiscoveryService discoveryService) {
        this.discoveryService = discoveryService;
    }

    public void setOutputProvider(final ProbeOutputProvider outputProvider) {
        this.outputProvider = outputProvider;
    }
}
