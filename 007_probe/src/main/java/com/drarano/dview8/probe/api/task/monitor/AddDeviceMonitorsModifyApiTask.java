/*
 * Runs one probe task that adds device monitors. It checks the inherited input, passes it to
 * MonitorService as either a batch add or a single add, and reports the outcome through
 * ProbeOutputProvider against the inherited inputTask. The returned Result matches what was
 * reported. Both setters must be called before call(): every path uses outputProvider, and every
 * path with a non-null input also uses monitorService.
 */
package com.drarano.dview8.probe.api.task.monitor;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.model.monitor.RealDeviceMonitors;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.api.output.ProbeOutputProvider;
import com.drarano.dview8.probe.api.task.ProbeApiTask;
import com.drarano.dview8.probe.service.monitor.MonitorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddDeviceMonitorsModifyApiTask extends ProbeApiTask<RealDeviceMonitors, Void, Task>{
    private static final Logger log = LoggerFactory.getLogger(AddDeviceMonitorsModifyApiTask.class);
    private MonitorService monitorService;
    private ProbeOutputProvider outputProvider;

    @Override
    public Result<Void> call() {
        // A null input is reported with the INVALID_VALUE status code and rejected before
        // monitorService is touched, and the returned Result carries the same tag.
        if (null == input) {
            log.error("Add DeviceMonitorsCopy Failed, Input is null}");
            outputProvider.handleFailed(DViewError.ErrorTag.INVALID_VALUE.getStatusCode(),"Input is null",inputTask);
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "Input is null");
        }

        Result<Void> rs = null;
        // The batch flag on the input chooses which service method receives the whole input
        // object.
        if (input.getIsBatch()) {
            rs = monitorService.addRealDeviceMonitors(input);
        } else {
            rs = monitorService.addRealDeviceMonitor(input);
        }

        // The service's code and message are forwarded unchanged, so the failure reported upstream
        // matches the Result returned here.
        if (!rs.isSuccess()) { // 汇报任务执行失败
            log.error("Add DeviceMonitorsCopy Failed, -{}", rs.getMsg());
            outputProvider.handleFailed(rs.getCode(), rs.getMsg(),inputTask);
            return Utils.failed(rs, null);
        }
        // 汇报任务执行成功
        outputProvider.handleSuccess(inputTask);

        // Success is reported before returning. The Void result carries no data.
        return Utils.success(null);
    }

    public void setMonitorService(final MonitorService monitorService) {
        this.monitorService = monitorService;
    }

    public void setOutputProvider(final ProbeOutputProvider outputProvider) {
        this.outputProvider = outputProvider;
    }
}
