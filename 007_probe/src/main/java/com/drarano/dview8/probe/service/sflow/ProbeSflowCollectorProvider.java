/*
 * Receives sFlow datagrams on a UDP port and forwards them in batches through the output provider.
 * start binds the shared static socket and launches two daemon single-thread workers only if that
 * bind succeeds. One worker reads datagrams and offers them to the shared sFlow queue. The other
 * drains that queue, hex-encodes each payload, tags it with device and probe identifiers and sends
 * groups of up to 100. The two workers meet only through ProbeQueue, so receiving never waits on
 * sending.
 */
package com.drarano.dview8.probe.service.sflow;

import com.drarano.dview8.common.model.sflow.UdpPacket;
import com.drarano.dview8.common.model.sflow.UdpPackets;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.utils.TaskUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.ProbeProvider;
import com.drarano.dview8.probe.api.output.ProbeOutputProvider;
import com.drarano.dview8.probe.base.cache.MonitorCache;
import com.drarano.dview8.probe.base.queues.ProbeQueue;
import com.drarano.dview8.probe.config.SpringContext;
import com.drarano.dview8.probe.config.SysConfigParam;
import com.drarano.dview8.probe.model.monitor.MonitorDevice;
import com.drarano.dview8.probe.model.monitor.SflowPacket;
import com.drarano.dview8.probe.utils.LogPrint;
import com.drarano.dview8.probe.utils.ProbeUtils;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * with queue
 *
 */
@Component
public class ProbeSflowCollectorProvider {
    private static final Logger log = LoggerFactory.getLogger(ProbeSflowCollectorProvider.class);

    /**
     * Milliseconds in each batch window, and also the timeout of every single queue poll, so one
     * window can run close to twice this long: a poll begun at 4.9 s may block until 9.9 s before
     * the loop condition is checked again.
     */
    private static final int WAIT_TIME = 5000;
    /**
     * Upper bound on packets per batch; whichever of this count or the time window is reached
     * first closes the batch.
     */
    private static final int BATCH_SUBMIT_NUM = 100;

    /**
     * The executors are static and created only on first use, so later calls to
     * initSflowSendThread reuse them rather than building new pools.
     */
    private static ExecutorService currencyRevExecutor;
    private static ExecutorService currencySendExecutor;

    /**
     * Static so getDatagramSocket can expose it; stays null until start binds successfully.
     */
    private static DatagramSocket datagramSocket = null;

    @Autowired
    private ProbeOutputProvider outputProvider;

    /**
     * The socket is bound before any thread starts; on a bind failure the status becomes "failed"
     * and no task is submitted, and "success" is set only after both tasks are handed to their
     * executors.
     */
    public void start() {
        try {
            datagramSocket = new DatagramSocket(ProbeProvider.getSflowPort());
            log.info("[sFlow] sFlow server listening on port {}.", ProbeProvider.getSflowPort());
        } catch (SocketException e) {
            ProbeProvider.setSflowListenStatus("failed");
            log.info("[sFlow] Sflow start Socket meet error. -{}", e);
            return;
        }
        initSflowSendThread();
        ProbeProvider.setSflowListenStatus("success");
        log.info("[sFlow] sFlow server started.");
    }

    private void initSflowSendThread() {
        if (currencyRevExecutor == null) {
            Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
                public void uncaughtException(Thread thread, Throwable throwable) {
                    log.info("[sFlow] add a batch of sflow receive service task: uncaught exeception: -{}", throwable);
                }
            };

            // Daemon threads do not keep the JVM alive, and the handler logs anything that escapes
            // the task.
            ThreadFactory threadFactory = new ThreadFactoryBuilder()
                    .setDaemon(true)
                    .setNameFormat("Rev-sflows")
                    .setUncaughtExceptionHandler(uncaughtExceptionHandler)
                    .build();

            currencyRevExecutor = Executors.newSingleThreadExecutor(threadFactory);
        }

        currencyRevExecutor.execute(new Runnable() {
            public void run() {
                DatagramPacket datagramPacketRev = null;
                long receiveTime = 0;
                while (true) {
                    try {
                        // A fresh buffer and packet are allocated on every pass, so no two queued
                        // SflowPackets share one array; receive truncates datagrams longer than
                        // 3072 bytes to fit.
                        byte[] buffer = new byte[3 * 1024];
                        datagramPacketRev = new DatagramPacket(buffer, buffer.length);
                        datagramSocket.receive(datagramPacketRev);
                        // Taken right after receive returns, so the time reflects arrival rather
                        // than the later send.
                        receiveTime = new Date().getTime();
                        SflowPacket sflowPacket = new SflowPacket(receiveTime, datagramPacketRev, buffer);
                        // offer does not wait; when the queue refuses the packet it is dropped and
                        // only logged.
                        boolean flag = ProbeQueue.getSflowQueue().offer(sflowPacket);
                        if (!flag) {
                            log.info("[sFlow] Put SflowPacket to queue failed.{}.{}", sflowPacket, Utils.getLineInfo());
                        }
                    } catch (IOException e1) {
                        log.info("[sFlow] Sflow Collector receive message meet error. -{}", e1);
                    }
                }
            }
        });

        if (currencySendExecutor == null) {
            Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
                public void uncaughtException(Thread thread, Throwable throwable) {
                    log.info("[sFlow] add a batch of sflow send service task: uncaught exeception: -{}", throwable);
                }
            };

            ThreadFactory threadFactory = new ThreadFactoryBuilder()
                    .setDaemon(true)
                    .setNameFormat("Send-sflows")
                    .setUncaughtExceptionHandler(uncaughtExceptionHandler)
                    .build();

            currencySendExecutor = Executors.newSingleThreadExecutor(threadFactory);
        }

        currencySendExecutor.execute(new Runnable() {
            public void run() {
                long beginWaitTime = 0;
                log.info("[sFlow] sFlow sending thread is started.");
                while (true) {
                    try {
                        // A new list per batch, so a batch cut short by an exception is discarded
                        // rather than carried into the next one.
                        List<UdpPacket> udpPacketList = Lists.newArrayList();
                        beginWaitTime = System.currentTimeMillis();
                        do {
                            SflowPacket sflowPacket = ProbeQueue.getSflowQueue().poll(WAIT_TIME, TimeUnit.MILLISECONDS);
                            if (sflowPacket != null) {
                                SysConfigParam sysConfig = SpringContext.getBean(SysConfigParam.class);
                                String probeId = ProbeUtils.getProbeId();

                                byte[] buffer = sflowPacket.getBuffer();
                                DatagramPacket datagramPacketSend = sflowPacket.getDatagramPacketRev();
                                // Only the received length is encoded, not the whole buffer: a
                                // 200-byte datagram yields a 400-character string.
                                String flowDatagramString = bytesToHexString(buffer, datagramPacketSend.getLength());

                                UdpPacket udpPacket = new UdpPacket();
                                udpPacket.setUdpLength(datagramPacketSend.getLength());
                                String datagramPacketSendIpAddr = datagramPacketSend.getAddress().getHostAddress();
                                if (datagramPacketSendIpAddr.equals(sysConfig.getSimulatorIp()) && sysConfig.getIpTransfer() != null && sysConfig.getIpTransfer()) {
                                    udpPacket.setUdpPacketIp("1.0.0.0");
                                } else {
                                    udpPacket.setUdpPacketIp(datagramPacketSendIpAddr);
                                }
                                udpPacket.setUdpPacket(flowDatagramString);
                                udpPacket.setUdpPort(datagramPacketSend.getPort());
                                udpPacket.setReceiveUdpTime(new Date(sflowPacket.getReceiveTime()));
                                udpPacket.setProbeId(probeId);
                                // Sources that map to no device are dropped. The continue jumps to
                                // the loop condition.
                                String deviceId = ProbeUtils.getDeviceIdByPacket(udpPacket.getUdpPacketIp());
                                if (Utils.isEmpty(deviceId)) {
                                    continue;
                                }
                                udpPacket.setDeviceId(deviceId);
                                // For a device in the monitor cache, its recorded address replaces
                                // the source address, so the reported IP is the device's rather
                                // than the datagram sender's.
                                if (MonitorCache.getId2MonitorDevMap().get(deviceId) != null) {
                                    udpPacket.setUdpPacketIp(MonitorCache.getId2MonitorDevMap().get(deviceId).getIpAddr());
                                }
                                udpPacketList.add(udpPacket);
                            }
                        } while (System.currentTimeMillis() - beginWaitTime < WAIT_TIME && udpPacketList.size() < BATCH_SUBMIT_NUM);

                        // A window that gathered nothing sends nothing, and the outer loop simply
                        // opens a new window.
                        if (!Utils.isEmpty(udpPacketList)) {
                            Task task = TaskUtils.buildTask("add-flowdatagrams", ProbeProvider.getProbeId());
                            // Overwrites the probe id set on each packet earlier with the one from
                            // ProbeProvider, so this is the value that is sent.
                            udpPacketList.forEach(udpPacket -> udpPacket.setProbeId(ProbeProvider.getProbeId()));
                            UdpPackets udpPackets = new UdpPackets(udpPacketList, new Date().getTime());
                            if (LogPrint.LogsFlow) {
                                log.info("[sFlow @ Send] {}", Utils.obj2JsonStr(udpPackets));
                            }
                            outputProvider.sendFlowDatagram(udpPackets, task, TaskStatus.SUCCESS.getValue());
                        }
                    } catch (InterruptedException | RuntimeException e) {
                        log.info("[sFlow] send sflow packet failed: -{}", e);
                    }
                }
            }
        });
    }

    /**
     * Converts the first length bytes of src to uppercase hex, two digits per byte, and returns
     * null when src is null or length is zero or negative. Masking with 0xFF maps a signed byte to
     * 0–255: byte -1 becomes 255, "ff", then "FF"; byte 10 becomes "a", padded to "0A". length
     * must not exceed src.length, or indexing fails.
     */
    public String bytesToHexString(byte[] src, int length) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || length <= 0) {
            return null;
        }
        for (int i = 0; i < length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv.toUpperCase());
        }
        return stringBuilder.toString();
    }

    /**
     * Null until start has bound the port, and still null after a bind failure.
     */
    public static DatagramSocket getDatagramSocket() {
        return datagramSocket;
    }
}
