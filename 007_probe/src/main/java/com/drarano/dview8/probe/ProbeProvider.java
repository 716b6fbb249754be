/*
 * Boots the probe as a Spring application without Mongo or JDBC auto-configuration and with
 * scheduling on. main fixes the JVM zone to UTC and starts Spring. While beans are built,
 * initProbeInfo copies the settings of SysConfigParam into static fields. Once the context is
 * ready, run starts the TFTP md5 cache, the listeners, three result send threads and the task
 * request thread. Other classes read identity, ports, CoreServer URLs and listener states through
 * the static getters, and setCoreServerAddress swaps the CoreServer while the probe runs.
 */
package com.drarano.dview8.probe;

import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.api.output.ProbeOutputProvider;
import com.drarano.dview8.probe.base.cache.MaintenanceCache;
import com.drarano.dview8.probe.base.request.ResultsSendThread;
import com.drarano.dview8.probe.base.request.TaskRequestThread;
import com.drarano.dview8.probe.config.SysConfigParam;
import com.drarano.dview8.probe.model.monitor.SendCount;
import com.drarano.dview8.probe.service.discovery.DiscoveryService;
import com.drarano.dview8.probe.service.nbns.ProbeNbnsCollectorProvider;
import com.drarano.dview8.probe.service.netflow.ProbeNetflowCollectorProvider;
import com.drarano.dview8.probe.service.sflow.ProbeSflowCollectorProvider;
import com.drarano.dview8.probe.service.syslog.ProbeSyslogCollectorProvider;
import com.drarano.dview8.probe.service.tftpserver.ProbeTftpServerProvider;
import com.drarano.dview8.probe.service.trap.ProbeTrapCollectorProviderPro;
import com.drarano.dview8.probe.utils.LogPrint;

import java.util.TimeZone;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.data.mongo.MongoDataAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.mongo.MongoAutoConfiguration;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;

/**
 * Probe. Holds the probe's identity, the CoreServer address and the listener ports as static
 * values for the classes that Spring does not create, and starts what runs for the probe's whole
 * life: the listeners, the task request thread and the result send threads.
 */
@SpringBootApplication(exclude = { //
        MongoAutoConfiguration.class, //
        MongoDataAutoConfiguration.class, //
        DataSourceAutoConfiguration.class //
})
@EnableScheduling
public class ProbeProvider implements ApplicationRunner {

    private static final Logger log = LoggerFactory.getLogger(ProbeProvider.class);

    private static final String REQUEST_PATH = "/dview8/core/request";

    private static final String RESULT_PATH = "/dview8/core/result";

    // These statics stay null until initProbeInfo runs.
    private static String probeId;
    private static String probeIp;

    /**
     * CoreServer address; the request and result URLs are built from it and rebuilt when it
     * changes.
     */
    private static String coreIp;
    private static String corePort;
    // Written only by setCoreAddress, always together with coreIp and corePort.
    private static String requestUrl;
    private static String resultUrl;

    // Listener ports, parsed once at start with standard defaults; trap, syslog and sflow also
    // have static setters, netflow only a getter.
    private static Integer trapPort;
    private static Integer syslogPort;
    private static Integer sflowPort;
    private static Integer netflowPort;

    /**
     * "success" or "failed", set by each listener when it starts; null until then.
     */
    private static String trapListenStatus;
    private static String syslogListenStatus;
    private static String sflowListenStatus;
    private static String netflowListenStatus;
    private static String tftpListenStatus;

    @Autowired
    private SysConfigParam sysConfigParam;

    // A Spring-managed Runnable; run gives it a thread named Task-Request.
    @Autowired
    private TaskRequestThread taskRequestThread;

    // outputProvider and discoveryService are injected here because the ResultsSendThread objects
    // are made with new, so Spring does not fill them; run hands both over.
    @Autowired
    private ProbeOutputProvider outputProvider;

    @Autowired
    private DiscoveryService discoveryService;

    // Holds the send counters that the per-minute job logs.
    @Autowired
    private SendCount sendCount;

    @Autowired
    private ProbeSyslogCollectorProvider syslogCollectorProvider;

    @Autowired
    private ProbeTrapCollectorProviderPro trapCollectorProvider;

    @Autowired
    private ProbeSflowCollectorProvider sflowCollectorProvider;

    @Autowired
    private ProbeNetflowCollectorProvider netflowCollectorProvider;

    @Autowired
    private ProbeTftpServerProvider tftpServerProvider;

    @Autowired
    private ProbeNbnsCollectorProvider nbnsCollectorProvider;

    public static void main(String[] args) {
        // UTC
        System.setProperty("user.timezone", "UTC");
        // Set before SpringApplication.run, so dates built with the default zone anywhere in the
        // probe, including during startup, use UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));

        // A startup failure is logged here rather than thrown out of main.
        try {
            SpringApplication.run(ProbeProvider.class, args);
        } catch (Exception e) {
            log.error("[main] springApplicationException:\n{}", Utils.getErrorMsg(e));
        }
    }

    /**
     * Fills the static values while the context starts, before the scheduled jobs can read them.
     */
    @PostConstruct
    public void initProbeInfo() {
        probeId = sysConfigParam.getProbeId();
        probeIp = sysConfigParam.getProbeIp();
        // parsePort trims the text: " 1162" gives 1162, while a null or "abc" setting gives 162.
        trapPort = parsePort(sysConfigParam.getTrapPort(), 162);
        syslogPort = parsePort(sysConfigParam.getSyslogPort(), 514);
        sflowPort = parsePort(sysConfigParam.getSflowPort(), 6343);
        netflowPort = parsePort(sysConfigParam.getNetflowPort(), 9996);
        // Goes through setCoreAddress so the two URLs are built the same way as on a later change.
        setCoreAddress(sysConfigParam.getCoreIp(), sysConfigParam.getCorePort());
    }

    @Override
    public void run(ApplicationArguments args) {
        try {
            // md5 cache of the files already in the TFTP directory
            MaintenanceCache.init();

            // The whole start sequence shares one catch, so an exception from any start call skips
            // the listeners after it and the send and request threads.
            syslogCollectorProvider.start();
            trapCollectorProvider.start();
            sflowCollectorProvider.start();
            netflowCollectorProvider.start();
            tftpServerProvider.start();
            // The TFTP server records only a failed start.
            if (tftpListenStatus == null) {
                tftpListenStatus = "success";
            }
            // The NBNS collector has no status field here.
            nbnsCollectorProvider.start();

            // 1: devices and interfaces, 2: config results and panel ports, 3: ping, monitors, WMI
            for (String priority : new String[] {"1", "2", "3"}) {
                // Each priority gets its own ResultsSendThread on a thread named Results-Send-1,
                // -2 or -3.
                ResultsSendThread resultsSendThread = new ResultsSendThread(priority);
                // Set before start: the language guarantees that writes made before Thread.start
                // are visible to the started thread.
                resultsSendThread.setOutputProvider(outputProvider);
                resultsSendThread.setDiscoveryService(discoveryService);
                new Thread(resultsSendThread, "Results-Send-" + priority).start();
            }

            // The request thread starts last, after all three send threads are running.
            new Thread(taskRequestThread, "Task-Request").start();

            // Logs the full request URL built by initProbeInfo.
            log.info("********************Probe({}) is running, CoreServer: {}********************", probeId, requestUrl);
        } catch (Exception e) {
            log.error("init probe exception: {}", Utils.getErrorMsg(e));
        }
    }

    /**
     * Logs the send counters once a minute when logPrint.sendStatis is on.
     */
    @Scheduled(cron = "0 0/1 * * * ?")
    public void scheduleSendStatistics() {
        // The cron fires at second 0 of every minute; with the flag off the tick does nothing.
        if (LogPrint.LogSendStatis) {
            sendCount.statisticalCountByMin();
        }
    }

    /**
     * Points the probe at another CoreServer. The address is "ip:port"; the next request and
     * result go there.
     */
    public void setCoreServerAddress(String coreServerAddress) {
        // "a:p" splits into [a, p]; a text without a colon throws ArrayIndexOutOfBoundsException
        // before anything changes, and pieces after a second colon are ignored.
        String[] ipAndPort = coreServerAddress.split(":");
        setCoreAddress(ipAndPort[0], ipAndPort[1]);
        log.info("CoreServer address changed to {}", coreServerAddress);
    }

    // static synchronized locks the class, so two address changes cannot interleave and leave the
    // URLs built from one address while coreIp holds the other.
    private static synchronized void setCoreAddress(String ip, String port) {
        coreIp = ip;
        corePort = port;
        // The scheme is always https; only the host and port vary.
        String coreUrl = "https://" + ip + ":" + port;
        requestUrl = coreUrl + REQUEST_PATH;
        resultUrl = coreUrl + RESULT_PATH;
    }

    // A missing or non-numeric port setting falls back to the protocol's standard port.
    private static Integer parsePort(String port, int defaultPort) {
        try {
            return Integer.parseInt(port.trim());
        } catch (Exception e) {
            log.info("Get application.yml port failed, use {}. -e({})", defaultPort, e.getMessage());
            return defaultPort;
        }
    }

    // Getters return whatever the static holds at call time, which is null before initProbeInfo.
    public static String getProbeId() {
        return probeId;
    }

    public static String getProbeIp() {
        return probeIp;
    }

    public static String getCoreIp() {
        return coreIp;
    }

    public static String getCorePort() {
        return corePort;
    }

    public static String getRequestUrl() {
        return requestUrl;
    }

    public static String getResultUrl() {
        return resultUrl;
    }

    public static Integer getTrapPort() {
        return trapPort;
    }

    public static void setTrapPort(Integer trapPort) {
        ProbeProvider.trapPort = trapPort;
    }

    public static Integer getSyslogPort() {
        return syslogPort;
    }

    public static void setSyslogPort(Integer syslogPort) {
        ProbeProvider.syslogPort = syslogPort;
    }

    public static Integer getSflowPort() {
        return sflowPort;
    }

    public static void setSflowPort(Integer sflowPort) {
        ProbeProvider.sflowPort = sflowPort;
    }

    public static Integer getNetflowPort() {
        return netflowPort;
    }

    public static String getTrapListenStatus() {
        return trapListenStatus;
    }

    public static void setTrapListenStatus(String trapListenStatus) {
        ProbeProvider.trapListenStatus = trapListenStatus;
    }

    public static String getSyslogListenStatus() {
        return syslogListenStatus;
    }

    public static void setSyslogListenStatus(String syslogListenStatus) {
        ProbeProvider.syslogListenStatus = syslogListenStatus;
    }

    public static String getSflowListenStatus() {
        return sflowListenStatus;
    }

    public static void setSflowListenStatus(String sflowListenStatus) {
        ProbeProvider.sflowListenStatus = sflowListenStatus;
    }

    public static void setNetflowListenStatus(String netflowListenStatus) {
        ProbeProvider.netflowListenStatus = netflowListenStatus;
    }

    public static String getTftpListenStatus() {
        return tftpListenStatus;
    }

    public static void setTftpListenStatus(String tftpListenStatus) {
        ProbeProvider.tftpListenStatus = tftpListenStatus;
    }
}
