/*
 * Runs one quick complex SNMP configuration. It applies the work item's configuration template to
 * its destination IP with its credential through SnmpCommandImpl, then reports the returned JSON
 * with SUCCESS status and returns the same object.
 */
package com.drarano.dview8.probe.service.tool;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.mib.QuickComplexConfigWork;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.probe.api.output.ProbeOutputProvider;
import com.drarano.dview8.probe.utils.protocol.SnmpCommandImpl;

public class ExecuteQuickComplexConfig {
    private ProbeOutputProvider outputProvider;
    private QuickComplexConfigWork element;
    private Task task;

    public ExecuteQuickComplexConfig(QuickComplexConfigWork element,
                                     Task task, ProbeOutputProvider outputProvider) {
        this.element = element;
        this.task = task;
        this.outputProvider = outputProvider;
    }

    public JSONObject handle() {
        JSONObject output = executeSnmp(this.task, this.element);
        // The status sent is the SUCCESS constant, whatever the SNMP output contains.
        this.outputProvider.sendSnmpWorkResult(output, this.task, TaskStatus.SUCCESS.getValue());
        return output;
    }

    private JSONObject executeSnmp(Task task, QuickComplexConfigWork element) {
        SnmpCommandImpl impl = new SnmpCommandImpl();
        return impl.quickComplexConfig(element.getConfigurationTemplate(), element.getDstIp(), element.getCredit());
    }
}
