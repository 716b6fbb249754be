/*
 * Collects this probe's own details and sends them out through the output provider as a successful
 * task result. sendProbeInfo takes the cached Probe and fills it through ProbeUtils.getProbeInfo.
 * It then adds listener ports and listen states from ProbeProvider and pushes the result with
 * sendProbeDetails. The Probe instance is shared state that setLocalProbe can replace.
 */
package com.drarano.dview8.probe.service.oneself;

import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.utils.ServerUtil;
import com.drarano.dview8.common.utils.TaskUtils;
import com.drarano.dview8.probe.ProbeProvider;
import com.drarano.dview8.probe.api.output.ProbeOutputProvider;
import com.drarano.dview8.probe.utils.ProbeUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ProbeInfoServiceImpl {

    private static final Logger log = LoggerFactory.getLogger(ProbeInfoServiceImpl.class);

    @Autowired
    private ProbeOutputProvider outputProvider;

    /**
     * Volatile, so a Probe set through setLocalProbe on one thread is seen by sendProbeInfo
     * running on another.
     */
    private volatile Probe localProbe;

    public ProbeInfoServiceImpl() {
        // ServerUtil.loadDll runs once per instance, before any probe details can be gathered.
        new ServerUtil().loadDll();
        localProbe = new Probe();
    }

    /**
     * send Probe Info .
     */
    public void sendProbeInfo(String taskType, Task task) {
        try {
            // This local shadows the field. The object returned on the next line is kept only in
            // the local, and the field is not reassigned here.
            Probe localProbe = getLocalProbe();
            localProbe = ProbeUtils.getProbeInfo(localProbe);
            localProbe.setSyslogPort(ProbeProvider.getSyslogPort());
            localProbe.setSflowPort(ProbeProvider.getSflowPort());
            // The TFTP port is fixed at 69, the standard TFTP port, rather than read from
            // ProbeProvider like the other ports.
            localProbe.setTftpPort(69);
            localProbe.setTrapPort(ProbeProvider.getTrapPort());
            localProbe.setSyslogListenStatus(ProbeProvider.getSyslogListenStatus());
            localProbe.setSflowListenStatus(ProbeProvider.getSflowListenStatus());
            localProbe.setTrapListenStatus(ProbeProvider.getTrapListenStatus());
            localProbe.setTftpListenStatus(ProbeProvider.getTftpListenStatus());
            // With no task given, a new one is built from taskType and the probe id, so callers
            // may pass null for unsolicited reports.
            if (task == null) {
                task = TaskUtils.buildTask(taskType, localProbe.getProbeId());
            }
            outputProvider.sendProbeDetails(localProbe, task, TaskStatus.SUCCESS.getValue());

        } catch (Exception e) {
            // Any failure is logged and swallowed, so no details or failure status are sent for
            // that call.
            log.error("Query Probe Info meet Exception. -{}", e);
        }
    }

    public Probe getLocalProbe() {
        return localProbe;
    }

    public void setLocalProbe(final Probe localProbe) {
        this.localProbe = localProbe;
    }
}
