/*
 * Receives syslog messages on a UDP port and forwards them in batches through the output provider.
 * start binds the shared static socket and launches two daemon single-thread workers only if that
 * bind succeeds. One worker reads datagrams into the shared syslog queue. The other drains the
 * queue, decodes each payload as text, attaches device and network identifiers, and sends groups
 * of up to 100 items. Packets whose source maps to no device are dropped before batching.
 */
package com.drarano.dview8.probe.service.syslog;

import com.drarano.dview8.common.model.monitor.LogItem;
import com.drarano.dview8.common.model.monitor.SyslogItems;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.utils.TaskUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.ProbeProvider;
import com.drarano.dview8.probe.api.output.ProbeOutputProvider;
import com.drarano.dview8.probe.base.cache.MonitorCache;
import com.drarano.dview8.probe.base.queues.ProbeQueue;
import com.drarano.dview8.probe.model.monitor.MonitorDevice;
import com.drarano.dview8.probe.utils.LogPrint;
import com.drarano.dview8.probe.utils.ProbeUtils;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 负责接收syslog，并传入到队列中
 *
 */
@Component
public class ProbeSyslogCollectorProvider {
    private static final Logger log = LoggerFactory.getLogger(ProbeSyslogCollectorProvider.class);

    /**
     * Milliseconds per batch window and also the timeout of each queue poll, so one window may
     * stretch toward twice this length.
     */
    private static final int WAIT_TIME = 5000;
    private static final int BATCH_SUBMIT_NUM = 100;


    /**
     * Null until start binds the port; getDataSocket returns it as it stands.
     */
    private static DatagramSocket dataSocket = null;
    private static ExecutorService currencySendExecutor;
    private static ExecutorService currencyRevExecutor;

    @Autowired
    private ProbeOutputProvider outputProvider;

    /**
     * The socket is bound before any worker starts; if binding fails the status is "failed" and
     * start returns without submitting tasks.
     */
    public void start() {
        try {
            log.info("[Syslog] Syslog server ip:{},port:{}", ProbeUtils.getProbeIp(), ProbeProvider.getSyslogPort());
            dataSocket = new DatagramSocket(ProbeProvider.getSyslogPort());
        } catch (SocketException e) {
            ProbeProvider.setSyslogListenStatus("failed");
            log.info("[Syslog] Syslog start socket meet error. -{}", e);
            return;
        }

        initSyslogSendThread();

        ProbeProvider.setSyslogListenStatus("success");
        log.info("[Syslog] Syslog service started.");
    }

    /**
     * Each call submits a new receive task and a new send task, while the executors themselves are
     * built only on first use.
     */
    private void initSyslogSendThread() {
        if (currencyRevExecutor == null) {
            Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
                public void uncaughtException(Thread thread, Throwable throwable) {
                    log.info("[Syslog] add a batch of Syslogs Receive service task: uncaught exeception: -{}", throwable);
                }
            };

            // Daemon threads let the JVM exit without stopping these loops, and the handler logs
            // any throwable that escapes a task.
            ThreadFactory threadFactory = new ThreadFactoryBuilder()
                    .setDaemon(true)
                    .setNameFormat("Rev-Syslogs")
                    .setUncaughtExceptionHandler(uncaughtExceptionHandler)
                    .build();

            currencyRevExecutor = Executors.newSingleThreadExecutor(threadFactory);
        }

        currencyRevExecutor.execute(new Runnable() {
            public void run() {
                DatagramPacket packetRev = null;
                while (true) {
                    // A new 1024-byte buffer on every pass, because the DatagramPacket itself is
                    // queued and still points at it; receive cuts longer datagrams to 1024 bytes.
                    byte[] buffer = new byte[1024];
                    try {
                        packetRev = new DatagramPacket(buffer, buffer.length);//接受端：一个空的DatagramPacket
                        dataSocket.receive(packetRev);
                        // A full queue makes offer return false at once; the packet is then
                        // dropped and logged.
                        boolean flag = ProbeQueue.getSyslogQueue().offer(packetRev);
                        if (!flag) {
                            log.info("[Syslog] Put Syslog to queue failed.{}.{}", packetRev.toString(), Utils.getLineInfo());
                        }
                    } catch (IOException e1) {
                        log.info("[Syslog] Receive syslog meet error. -{}", e1);
                    }
                }
            }
        });

        if (currencySendExecutor == null) {
            Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
                public void uncaughtException(Thread thread, Throwable throwable) {
                    log.info("[Syslog] add a batch of Syslogs Send service task: uncaught exeception: -{}", throwable);
                }
            };

            ThreadFactory threadFactory = new ThreadFactoryBuilder()
                    .setDaemon(true)
                    .setNameFormat("Send-Syslogs")
                    .setUncaughtExceptionHandler(uncaughtExceptionHandler)
                    .build();

            currencySendExecutor = Executors.newSingleThreadExecutor(threadFactory);
        }

        currencySendExecutor.execute(new Runnable() {
            public void run() {
                long beginWaitTime = 0;
                log.info("[Syslog] Syslog sending thread is started.");
                while (true) {
                    try {
                        // A HashSet collapses items that LogItem's equals treats as equal and
                        // keeps no arrival order for the list built from it later.
                        Set<LogItem> syslogsToSend = new HashSet<>();
                        beginWaitTime = System.currentTimeMillis();
                        do {
                            DatagramPacket packetSend = ProbeQueue.getSyslogQueue().poll(WAIT_TIME, TimeUnit.MILLISECONDS);
                            if (packetSend != null) {
                                String orgIp = null;
                                if (packetSend.getAddress() != null) {
                                    orgIp = packetSend.getAddress().getHostAddress();
                                }
                                // Decodes only the received bytes with the platform default
                                // charset; the packet may carry no source address, leaving orgIp
                                // null.
                                String syslog = new String(packetSend.getData(), 0, packetSend.getLength());
                                if (LogPrint.LogSyslog) {
                                    log.info("[Syslog @ Receive] IP:{},Syslog:{}", orgIp, syslog);
                                }
                                if (syslog != null) {
                                    LogItem logItem = new LogItem();
                                    logItem.setIp(orgIp);
                                    logItem.setMessage(syslog);
                                    String deviceId = ProbeUtils.getDeviceIdByPacket(orgIp);
                                    // Unknown sources are skipped; this continue jumps straight to
                                    // the loop condition and also skips the 10 ms sleep below.
                                    if (Utils.isEmpty(deviceId)) {
                                        continue;
                                    }
                                    // A cached device's recorded address replaces the sender
                                    // address and its network id is attached; an uncached device
                                    // keeps the sender IP and gets no network id.
                                    if (MonitorCache.getId2MonitorDevMap().get(deviceId) != null) {
                                        logItem.setIp(MonitorCache.getId2MonitorDevMap().get(deviceId).getIpAddr());
                                    }
                                    Map<String, MonitorDevice> id2ManagerDevicesMap = MonitorCache.getId2MonitorDevMap();
                                    MonitorDevice device = id2ManagerDevicesMap.get(deviceId);
                                    if (device != null) {
                                        logItem.setNetworkId(device.getNetworkId());
                                    }
                                    logItem.setDeviceId(deviceId);
                                    syslogsToSend.add(logItem);
                                }
                            }
                            // Pauses 10 ms after each poll, so gathering 100 items takes at least
                            // about one second, and a 5000 ms window holds at most about 500
                            // passes.
                            Thread.sleep(10);
                        } while (System.currentTimeMillis() - beginWaitTime < WAIT_TIME && syslogsToSend.size() < BATCH_SUBMIT_NUM);

                        // An empty window sends nothing; a batch is reported with RUN status,
                        // unlike sFlow batches.
                        if (!Utils.isEmpty(syslogsToSend)) {
                            Task task = TaskUtils.buildTask("device-syslog", ProbeProvider.getProbeId());
                            SyslogItems syslogItems = new SyslogItems(new ArrayList<>(syslogsToSend));
                            if (LogPrint.LogSyslog) {
                                log.info("[Syslog @ Send] {}", Utils.obj2JsonStr(syslogItems));
                            }
                            outputProvider.sendSyslogs(syslogItems, task, TaskStatus.RUN.getValue());
                        }
                    } catch (InterruptedException | RuntimeException e) {
                        log.info("[Syslog] Handle get in Syslogs failed:", e);
                    }
                }
            }
        });
    }

    public static DatagramSocket getDataSocket() {
        return dataSocket;
    }
}
