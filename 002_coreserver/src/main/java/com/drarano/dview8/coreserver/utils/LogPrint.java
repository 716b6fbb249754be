/*
 * Holds debug-log switches as static fields, filled from logPrint.* configuration properties when
 * Spring creates this bean; other code reads the fields directly. Each private setter carries an
 * @Value placeholder; Spring calls it during bean setup, and the setter copies the value into its
 * static field. A missing boolean property gives false. Before the bean exists, the fields keep
 * Java defaults: false, and null for LogTaskType.
 */
package com.drarano.dview8.coreserver.utils;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@Data
@EqualsAndHashCode
public final class LogPrint {

    public static boolean LogMonitor;
    public static boolean LogTopoLink;
    public static boolean LogStackInfo;
    public static boolean LogWirelessInfo;
    public static boolean LogWebServer;
    public static boolean LogReceiveProbe;
    /**
     * LogTaskType is the only String switch; every other field is a boolean flag.
     */
    public static String LogTaskType;
    public static boolean LogSendProbe;
    public static boolean LogDiscover;
    public static boolean LogDiscoverTask;
    public static boolean LogPortInterface;
    public static boolean LogAPDiscoverIPorVLan;
    public static boolean LogSyslog;
    public static boolean LogTrap;
    public static boolean LogConfigTask;
    public static boolean LogWLanBytes;
    public static boolean LogWLanPkts;
    public static boolean LogsFlow;
    public static boolean LogPortTraffic;
    public static boolean LogPrivatePort;
    public static boolean LogsFlowTraffic;
    public static boolean LogFirmware;
    public static boolean LogDeviceStatus;
    public static boolean LogManagedAPStatus;
    public static boolean LogOidIndexParse;
    public static boolean LogLACPLink;
    public static boolean LogLACPInfo;
    public static boolean LogFDBLink;
    public static boolean LogPoEInfo;
    public static boolean LogPing;
    public static boolean LogProbeInfo;
    public static boolean LogCloseStatistic;
    public static boolean LogDataMerge;
    public static boolean LogSyncData;
    public static boolean LogReport;


    /**
     * Spring injects the property value, or false when the key is absent, and the setter writes
     * the static field, not instance state.
     */
    @Value("${logPrint.monitor:false}")
    private void setLogMonitor(boolean logMonitor) {
        LogPrint.LogMonitor = logMonitor;
    }

    @Value("${logPrint.topoLink:false}")
    private void setLogTopoLink(boolean logTopoLink) {
        LogPrint.LogTopoLink = logTopoLink;
    }

    @Value("${logPrint.stackInfo:false}")
    private void setLogStackInfo(boolean logStackInfo) {
        LogPrint.LogStackInfo = logStackInfo;
    }

    @Value("${logPrint.wirelessInfo:false}")
    private void setLogWirelessInfo(boolean logWirelessInfo) {
        LogPrint.LogWirelessInfo = logWirelessInfo;
    }

    @Value("${logPrint.webServer:false}")
    private void setLogWebServer(boolean logWebServer) {
        LogPrint.LogWebServer = logWebServer;
    }
    /**
     * receiveProbe and the sendProbe key further down are separate keys and set separate flags.
     */
    @Value("${logPrint.receiveProbe:false}")
    private void setLogReceiveProbe(boolean logReceiveProbe) {
        LogPrint.LogReceiveProbe = logReceiveProbe;
    }
    /**
     * The key is receiveTaskType, not taskType. When it is absent, Spring uses the text after the
     * colon as written, single quotes included.
     */
    @Value("${logPrint.receiveTaskType:'None'}")
    private void setLogTaskType(String logTaskType) {
        LogPrint.LogTaskType = logTaskType;
    }

    @Value("${logPrint.sendProbe:false}")
    private void setLogSendProbe(boolean sendProbe) {
        LogPrint.LogSendProbe = sendProbe;
    }

    /**
     * The key deviceDiscover sets LogDiscover, and deviceDiscoverTask below sets LogDiscoverTask.
     */
    @Value("${logPrint.deviceDiscover:false}")
    private void setLogDiscover(boolean logDiscover) {
        LogPrint.LogDiscover = logDiscover;
    }

    @Value("${logPrint.deviceDiscoverTask:false}")
    private void setLogDiscoverTask(boolean LogDiscoverTask) {
        LogPrint.LogDiscoverTask = LogDiscoverTask;
    }

    @Value("${logPrint.portInterface:false}")
    private void setLogPortInterface(boolean logPortInterface) {
        LogPrint.LogPortInterface = logPortInterface;
    }

    /**
     * The key apDiscoverIPorVLan sets LogAPDiscoverIPorVLan.
     */
    @Value("${logPrint.apDiscoverIPorVLan:false}")
    private void setLogAPDiscoverIPorVLan(boolean logDiscoverIPorVLan) {
        LogPrint.LogAPDiscoverIPorVLan = logDiscoverIPorVLan;
    }

    @Value("${logPrint.syslog:false}")
    private void setLogSyslog(boolean syslog) {
        LogPrint.LogSyslog = syslog;
    }

    @Value("${logPrint.trap:false}")
    private void setLogTrap(boolean trap) {
        LogPrint.LogTrap = trap;
    }

    @Value("${logPrint.configTask:false}")
    private void setLogConfigTask(boolean configTask) {
        LogPrint.LogConfigTask = configTask;
    }

    @Value("${logPrint.wlanBytes:false}")
    private void setLogWLanBytes(boolean wlanBytes) {
        LogPrint.LogWLanBytes = wlanBytes;
    }

    @Value("${logPrint.wlanPkts:false}")
    private void setLogWLanPkts(boolean wlanPkts) {
        LogPrint.LogWLanPkts = wlanPkts;
    }

    /**
     * The key sFlow sets LogsFlow, and sFlowTraffic further down sets LogsFlowTraffic.
     */
    @Value("${logPrint.sFlow:false}")
    private void setLogsFlow(boolean sFlow) {
        LogPrint.LogsFlow = sFlow;
    }

    @Value("${logPrint.portTraffic:false}")
    private void setLogPortTraffic(boolean portTraffic) {
        LogPrint.LogPortTraffic = portTraffic;
    }

    @Value("${logPrint.privatePort:false}")
    private void setLogPrivatePort(boolean privatePort) {
        LogPrint.LogPrivatePort = privatePort;
    }

    @Value("${logPrint.sFlowTraffic:false}")
    private void setLogsFlowTraffic(boolean sFlowTraffic) {
        LogPrint.LogsFlowTraffic = sFlowTraffic;
    }

    @Value("${logPrint.firmware:false}")
    private void setLogFirmware(boolean firmware) {
        LogPrint.LogFirmware = firmware;
    }

    @Value("${logPrint.deviceStatus:false}")
    private void setLogDeviceStatus(boolean deviceStatus) {
        LogPrint.LogDeviceStatus = deviceStatus;
    }

    /**
     * The key managedApStatus, with a lower-case "Ap", sets LogManagedAPStatus.
     */
    @Value("${logPrint.managedApStatus:false}")
    private void setLogManagedAPStatus(boolean managedApStatus) {
        LogPrint.LogManagedAPStatus = managedApStatus;
    }

    /**
     * The key indexParse sets LogOidIndexParse.
     */
    @Value("${logPrint.indexParse:false}")
    private void setLogOidIndexParse(boolean indexParse) {
        LogPrint.LogOidIndexParse = indexParse;
    }

    /**
     * lacpLink sets LogLACPLink, while the shorter key lacp below sets LogLACPInfo.
     */
    @Value("${logPrint.lacpLink:false}")
    private void setLogLACPLink(boolean lacpLink) {
        LogPrint.LogLACPLink = lacpLink;
    }

    @Value("${logPrint.lacp:false}")
    private void setLogLACPInfo(boolean lacp) {
        LogPrint.LogLACPInfo = lacp;
    }

    @Value("${logPrint.fdbLink:false}")
    private void setLogFDBLink(boolean fdbLink) {
        LogPrint.LogFDBLink = fdbLink;
    }

    /**
     * The key poe sets LogPoEInfo.
     */
    @Value("${logPrint.poe:false}")
    private void setLogPoEInfo(boolean poe) {
        LogPrint.LogPoEInfo = poe;
    }

    @Value("${logPrint.ping:false}")
    private void setLogPing(boolean ping) {
        LogPrint.LogPing = ping;
    }

    @Value("${logPrint.probeInfo:false}")
    private void setLogProbeInfo(boolean probeInfo) {
        LogPrint.LogProbeInfo = probeInfo;
    }

    @Value("${logPrint.closeStatistic:false}")
    private void setLogCloseStatistic(boolean closeStatistic) {
        LogPrint.LogCloseStatistic = closeStatistic;
    }

    @Value("${logPrint.dataMerge:false}")
    private void setLogDataMerge(boolean dataMerge) {
        LogPrint.LogDataMerge = dataMerge;
    }

    @Value("${logPrint.syncData:false}")
    private void setLogSyncData(boolean syncData) {
        LogPrint.LogSyncData = syncData;
    }
    /**
     * The key report sets LogReport; like the others it is read once, at bean creation.
     */
    @Value("${logPrint.report:false}")
    private void setLogReport(boolean report) {
        LogPrint.LogReport = report;
    }

}
