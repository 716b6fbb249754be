/*
 * Turns Spring properties into static switches and values that other code can read without a
 * reference to this bean. Spring calls each private setter marked with @Value once while it
 * creates the component, and the setter copies the resolved property, or its default, into a
 * public static field. Until that bean exists the fields keep Java defaults: every flag false, the
 * category null and the timeout 0. Lombok's @Data generates no accessors here, because every field
 * is static.
 */
package com.drarano.dview8.probe.utils;

import lombok.Data;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/*****
 * 用于配置问题排查和功能断点
 */
@Component
@Data
public final class LogPrint {
    /**
     * Each Log* flag comes from a logPrint.* key and defaults to false, so a flag is true only
     * when its key is set to true.
     */
    public static boolean LogSyslog;
    public static boolean LogTrap;
    public static boolean LogsFlow;
    public static boolean LogDiscover;
    public static boolean LogRealTime;
    public static boolean LogSender;
    public static boolean LogReceiver;
    public static boolean LogMonitor;
    public static boolean LogSendStatis;
    public static boolean LogRebootCheck;
    public static boolean LogHeartbeat;
    public static boolean LogFirmwareUpgrade;
    public static boolean LogConfigRestore;
    public static boolean LogSnmpMonitor;
    public static boolean LogBatchConfig;
    public static boolean LogDeviceMonitor;
    /**
     * The only text setting, defaulting to the word all rather than false when
     * logPrint.monitorCategory is absent.
     */
    public static String LogMonitorCategory;
    public static boolean LogPing;
    /**
     * The LogClose* flags come from logPrint.close* keys and, like the other flags, default to
     * false.
     */
    public static boolean LogCloseDiscovery;
    public static boolean LogCloseIntfDiscovery;
    public static boolean LogCloseDeviceConfig;
    public static boolean LogCloseDeviceMonitor;
    public static boolean LogCloseRealTimeMonitor;
    public static boolean LogCloseTopology;
    /**
     * Comes from probe.tftpTimeout, outside the logPrint prefix, and defaults to 2; no unit is
     * fixed in this class.
     */
    public static int tftpTimeout;
    public static boolean LogTftp;
    public static boolean LogScript;

    @Value("${logPrint.syslog:false}")
    private void setLogSyslog(boolean log) {
        LogSyslog = log;
    }

    @Value("${logPrint.trap:false}")
    private void setLogTrap(boolean log) {
        LogTrap = log;
    }

    @Value("${logPrint.sFlow:false}")
    private void setLogsFlow(boolean log) {
        LogsFlow = log;
    }

    @Value("${logPrint.discover:false}")
    private void setLogDiscover(boolean log) {
        LogDiscover = log;
    }

    @Value("${logPrint.realTime:false}")
    private void setLogRealTime(boolean log) {
        LogRealTime = log;
    }

    @Value("${logPrint.sender:false}")
    private void setLogSender(boolean log) {
        LogSender = log;
    }

    @Value("${logPrint.receiver:false}")
    private void setLogReceiver(boolean log) {
        LogReceiver = log;
    }

    @Value("${logPrint.monitor:false}")
    private void setLogMonitor(boolean log) {
        LogMonitor = log;
    }

    @Value("${logPrint.sendStatis:false}")
    private void setLogSendStatis(boolean log) {
        LogSendStatis = log;
    }

    @Value("${logPrint.rebootcheck:false}")
    private void setLogRebootCheck(boolean log) {
        LogRebootCheck = log;
    }

    @Value("${logPrint.heartbeat:false}")
    private void setLogHeartbeat(boolean log) {
        LogHeartbeat = log;
    }

    @Value("${logPrint.firmware:false}")
    private void setLogFirmwareUpgrade(boolean log) { LogFirmwareUpgrade = log; }

    @Value("${logPrint.restore:false}")
    private void setLogConfigRestore(boolean log) { LogConfigRestore = log; }

    @Value("${logPrint.snmpMonitor:false}")
    private void setLogSnmpMonitor(boolean log) { LogSnmpMonitor = log; }

    @Value("${logPrint.batchConfig:false}")
    private void setLogBatchConfig(boolean log) { LogBatchConfig = log; }

    @Value("${logPrint.deviceMonitor:false}")
    private void setLogDeviceMonitor(boolean log) { LogDeviceMonitor = log; }

    @Value("${logPrint.monitorCategory:all}")
    private void setLogMonitorCategory(String log) { LogMonitorCategory = log; }

    @Value("${logPrint.ping:false}")
    private void setLogPing(boolean log) { LogPing = log; }

    @Value("${logPrint.closeDiscovery:false}")
    private void setLogCloseDiscovery(boolean log) { LogCloseDiscovery = log; }

    @Value("${logPrint.closeIntfDiscovery:false}")
    private void setLogOpenIntfDiscovery(boolean log) { LogCloseIntfDiscovery = log; }

    /**
     * The key is matched exactly as spelled in this annotation, so configuration must use
     * logPrint.closeDeviceCofig to set this flag.
     */
    @Value("${logPrint.closeDeviceCofig:false}")
    private void setLogCloseDeviceConfig(boolean log) { LogCloseDeviceConfig = log; }

    @Value("${logPrint.closeDeviceMonitor:false}")
    private void setLogCloseDeviceMonitor(boolean log) {
        LogCloseDeviceMonitor = log;
    }

    @Value("${logPrint.closeRealTimeMonitor:false}")
    private void setLogCloseRealTimeMonitor(boolean log) { LogCloseRealTimeMonitor = log; }
    @Value("${logPrint.closeTopology:false}")
    private void setLogCloseTopology(boolean log) { LogCloseTopology = log; }

    /**
     * Converted to int; a value that is not an integer makes Spring fail to create the bean.
     */
    @Value("${probe.tftpTimeout:2}")
    private void setTftpTimeout(int number) { tftpTimeout = number; }

    @Value("${logPrint.tftp:false}")
    private void setLogTftp(boolean log) { LogTftp = log; }

    @Value("${logPrint.script:false}")
    private void setLogScript(boolean log) { LogScript = log; }
}
