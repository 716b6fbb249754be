/*
 * Applies new syslog, trap and sflow listening ports sent to the probe. It closes the sockets held
 * statically by all four collector providers and stores any changed port in ProbeProvider. It then
 * restarts the four collectors and writes the ports and the probe name into application.yml,
 * before reporting probe info through ProbeInfoServiceImpl. The closes must come before the starts
 * so each collector can listen again. The netflow collector is closed and restarted as well,
 * though no netflow port is read from the input.
 */
package com.drarano.dview8.probe.api.task.probe;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.ProbeProvider;
import com.drarano.dview8.probe.api.task.ProbeApiTask;
import com.drarano.dview8.probe.config.SpringContext;
import com.drarano.dview8.probe.config.SysConfigParam;
import com.drarano.dview8.probe.service.netflow.ProbeNetflowCollectorProvider;
import com.drarano.dview8.probe.service.oneself.ProbeInfoServiceImpl;
import com.drarano.dview8.probe.service.sflow.ProbeSflowCollectorProvider;
import com.drarano.dview8.probe.service.syslog.ProbeSyslogCollectorProvider;
import com.drarano.dview8.probe.service.trap.ProbeTrapCollectorProviderPro;
import com.drarano.dview8.probe.utils.YmlUtil;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModifyProbePortTask extends ProbeApiTask<Probe, Void, Task> {
    private static final Logger log = LoggerFactory.getLogger(ModifyProbePortTask.class);

    /**
     * Used only to send the "modify-probe" report at the end.
     */
    private ProbeInfoServiceImpl outputProvider;
    private ProbeSflowCollectorProvider sflowCollectorrProvider;
    private ProbeNetflowCollectorProvider netflowCollectorrProvider;
    private ProbeSyslogCollectorProvider syslogCollectorrProvider;
    private ProbeTrapCollectorProviderPro trapCollectorrProvider;

    @Override
    public Result<Void> call() {
        Probe modifyProbe = input;
        Task task = inputTask;
        // Each port may be null, in which case the value already held in ProbeProvider stays in
        // place.
        Integer syslogPort = modifyProbe.getSyslogPort();
        Integer trapPort = modifyProbe.getTrapPort();
        Integer sflowPort = modifyProbe.getSflowPort();
        // Each close has its own try, so a failure is only logged and does not stop the remaining
        // sockets from being closed.
        try {
            //必须把连接关闭，端口修改成功后重新监听
            if (ProbeSyslogCollectorProvider.getDataSocket() != null){
                ProbeSyslogCollectorProvider.getDataSocket().close();
            }
        } catch (Exception e){
            log.error("Syslog close Socket meet error. -{}",e);
        }
        try {
            //必须把连接关闭，端口修改成功后重新监听
            if (ProbeTrapCollectorProviderPro.getTransport() != null){
                ProbeTrapCollectorProviderPro.getTransport().close();
            }
        } catch (Exception e){
            log.error("Trap close Socket meet error. -{}",e);
        }
        try {
            //必须把连接关闭，端口修改成功后重新监听
            if (ProbeSflowCollectorProvider.getDatagramSocket() != null){
                ProbeSflowCollectorProvider.getDatagramSocket().close();
            }
        } catch (Exception e){
            log.error("Sflow close Socket meet error. -{}",e);
        }
        try {
            //必须把连接关闭，端口修改成功后重新监听
            if (ProbeNetflowCollectorProvider.getDatagramSocket() != null){
                ProbeNetflowCollectorProvider.getDatagramSocket().close();
            }
        } catch (Exception e){
            log.error("Netflow close Socket meet error. -{}",e);
        }

        // A port is stored only when given and different from the current one. For example, a
        // syslogPort of 514 when ProbeProvider already holds 514 leaves it unchanged.
        if (syslogPort != null && !syslogPort.equals(ProbeProvider.getSyslogPort())) {
            ProbeProvider.setSyslogPort(syslogPort);
        }
        if (trapPort!= null && !trapPort.equals(ProbeProvider.getTrapPort())) {
            ProbeProvider.setTrapPort(trapPort);
        }
        if (sflowPort!= null && !sflowPort.equals(ProbeProvider.getSflowPort())) {
            ProbeProvider.setSflowPort(sflowPort);
        }
        // All four collectors are restarted whether or not any port changed, because all four
        // sockets were closed above.
        syslogCollectorrProvider.start();
        sflowCollectorrProvider.start();
        netflowCollectorrProvider.start();
        trapCollectorrProvider.start();
        // The installed config under the install path's Probe folder is preferred. If that file
        // does not exist, the path falls back to the source-tree resource, which resolves against
        // the working directory.
        String probePath = SpringContext.getBean(SysConfigParam.class).getInstallPath()+"/Probe/application.yml";
        YmlUtil ymlUtil =null;
        File file = new File(probePath);
        if (!file.exists()) {
            probePath = "src/main/resources/application.yml";
        }
        ymlUtil = new YmlUtil(probePath);

        // Unlike the in-memory update above, these writes pass the raw input values with no null
        // or change check.
        ymlUtil.update(probePath,"probe.trapPort",trapPort);
        ymlUtil.update(probePath,"probe.syslogPort",syslogPort);
        ymlUtil.update(probePath,"probe.sflowPort",sflowPort);
        ymlUtil.update(probePath,"probe.name",modifyProbe.getProbeName());

        // After the socket closes, whose errors are only logged, nothing here returns a failure,
        // so reaching this line always ends in success.
        outputProvider.sendProbeInfo("modify-probe", task);
        return Utils.success(null);
    }

    public void setOutputProvider(final ProbeInfoServiceImpl outputProvider) {
        this.outputProvider = outputProvider;
    }

    public void setSflowCollectorrProvider(final ProbeSflowCollectorProvider sflowCollectorrProvider) {
        this.sflowCollectorrProvider = sflowCollectorrProvider;
    }

    public void setNetflowCollectorrProvider(final ProbeNetflowCollectorProvider netflowCollectorrProvider) {
        this.netflowCollectorrProvider = netflowCollectorrProvider;
    }

    public void setSyslogCollectorrProvider(final ProbeSyslogCollectorProvider syslogCollectorrProvider) {
        this.syslogCollectorrProvider = syslogCollectorrProvider;
    }

    public void setTrapCollectorrProvider(final ProbeTrapCollectorProviderPro trapCollectorrProvider) {
        this.trapCollectorrProvider = trapCollectorrProvider;
    }
}
