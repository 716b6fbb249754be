/*
 * Collects NetFlow datagrams over UDP and forwards them in batches through ProbeOutputProvider.
 * start() binds the static socket to the port from ProbeProvider and, only if that succeeds,
 * launches two daemon threads that share the netflow queue. The receiver wraps each datagram with
 * its arrival time in a NetflowPacket and offers it to the queue. The sender drains the queue,
 * turns each packet into a UdpPacket holding the hex of its buffer, resolves its device, and sends
 * a batch once it holds 50 packets or the 5-second window has passed.
 */
package com.drarano.dview8.probe.service.netflow;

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
import com.drarano.dview8.probe.model.monitor.NetflowPacket;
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
 * @description: netflow 采集服务
 */
@Component
public class ProbeNetflowCollectorProvider {

    private static final Logger log = LoggerFactory.getLogger(ProbeNetflowCollectorProvider.class);

    /**
     * Serves both as the poll timeout and as the batch window, in milliseconds.
     */
    private static final int WAIT_TIME = 5 * 1000;

    /**
     * A batch is sent as soon as it holds this many packets.
     */
    private static final int BATCH_SUBMIT_NUM = 50;

    private static ExecutorService currencyRevExecutor;

    private static ExecutorService currencySendExecutor;

    private static DatagramSocket datagramSocket = null;

    @Autowired
    private ProbeOutputProvider outputProvider;

    /**
     * If the bind fails, the status becomes "failed" and no threads start; "success" is set only
     * after both tasks were submitted.
     */
    public void start() {
        try {
            datagramSocket = new DatagramSocket(ProbeProvider.getNetflowPort());
            log.info("Netflow Server, Port-{}", ProbeProvider.getNetflowPort());
        } catch (SocketException e) {
            ProbeProvider.setNetflowListenStatus("failed");
            log.error("Netflow start Socket meet error. -{}", e);
            return;
        }
        //netflow采集单线程处理
        initNetflowSendThread();
        ProbeProvider.setNetflowListenStatus("success");
        log.info("--------------Netflow Collector Start----------------");
    }


    /**
     * Each executor is static and created only once, so both loops run on one named daemon thread
     * apiece.
     */
    private void initNetflowSendThread() {
        //单线程接收场景
        if (currencyRevExecutor == null) {
            Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
                public void uncaughtException(Thread thread, Throwable throwable) {
                    log.error("add a batch of netflow receive service task: uncaught exeception: -{}", throwable);
                }
            };
            ThreadFactory threadFactory = new ThreadFactoryBuilder()
                    .setDaemon(true)
                    .setNameFormat("Rev-netflows")
                    .setUncaughtExceptionHandler(uncaughtExceptionHandler).build();
            currencyRevExecutor = Executors.newSingleThreadExecutor(threadFactory);
        }

        // The receive loop runs forever; an IOException is logged and receiving continues.
        currencyRevExecutor.execute(new Runnable() {
            @Override
            public void run() {
                long receiveTime = 0L;
                DatagramPacket datagramPacketRev = null;
                while (true) {
                    try {
                        // A new buffer for each datagram gives every queued NetflowPacket its own
                        // array rather than one that the next receive writes into.
                        byte[] buffer = new byte[2048];
                        datagramPacketRev = new DatagramPacket(buffer, buffer.length);
                        datagramSocket.receive(datagramPacketRev);
                        receiveTime = new Date().getTime();
                        NetflowPacket netflowPacket = new NetflowPacket(receiveTime, datagramPacketRev, buffer);
                        // offer does not block; a full queue means the datagram is logged and
                        // dropped.
                        boolean flag = ProbeQueue.getNetflowQueue().offer(netflowPacket);
                        if (!flag) {
                            //丢包
                            log.error("Put NetflowPacket to queue failed.{}.{}", netflowPacket, Utils.getLineInfo());
                        }
                    } catch (IOException e1) {
                        log.error("Netflow Collector receive message meet error. -{}", e1);
                    }
                }
            }
        });

        //单线程发送场景
        if (currencySendExecutor == null) {
            Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
                public void uncaughtException(Thread thread, Throwable throwable) {
                    log.error("add a batch of netflow send service task: uncaught exeception: -{}", throwable);
                }
            };
            ThreadFactory threadFactory = new ThreadFactoryBuilder()
                    .setDaemon(true)
                    .setNameFormat("Send-netflows")
                    .setUncaughtExceptionHandler(uncaughtExceptionHandler).build();
            currencySendExecutor = Executors.newSingleThreadExecutor(threadFactory);
        }


        currencySendExecutor.execute(new Runnable() {
            @Override
            public void run() {
                long beginWaitTime = 0;
                log.info("[CURRENCY] Begin send in netflow queue");
                while (true) {
                    try {
                        List<UdpPacket> udpPacketList = Lists.newArrayList();

                        //5s 或者50条发送一次
                        beginWaitTime = System.currentTimeMillis();
                        // Each pass can wait up to 5 s for one packet, so a window can stretch to
                        // nearly 10 s; e.g. a packet at 4.9 s keeps the loop going and the next
                        // poll may wait another 5 s. An empty queue for 5 s ends the pass with an
                        // empty list, and nothing is sent.
                        do {
                            NetflowPacket netflowPacket = ProbeQueue.getNetflowQueue().poll(WAIT_TIME, TimeUnit.MILLISECONDS);
                            if (netflowPacket != null) {
                                String probeId = ProbeUtils.getProbeId();

                                byte[] buffer = netflowPacket.getBuffer();
                                SysConfigParam sysConfig = SpringContext.getBean(SysConfigParam.class);

                                DatagramPacket datagramPacketSend = netflowPacket.getDatagramPacketRev();
                                // The whole 2048-byte buffer is hex-encoded, so the string is
                                // always 4096 chars; the received length is kept separately in
                                // udpLength.
                                String flowDatagramString = bytesToHexString(buffer);
                                UdpPacket udpPacket = new UdpPacket();
                                udpPacket.setUdpLength(datagramPacketSend.getLength());

                                String datagramPacketSendIpAddr = datagramPacketSend.getAddress().getHostAddress();//获得对方的连接的IP地址
                                // When the sender is the configured simulator and ipTransfer is
                                // true, its address is replaced before the device lookup below, so
                                // the lookup uses the replacement.
                                if (datagramPacketSendIpAddr.equals(sysConfig.getSimulatorIp()) && sysConfig.getIpTransfer() != null && sysConfig.getIpTransfer()) {
                                    udpPacket.setUdpPacketIp("1.0.0.0");
                                } else {
                                    udpPacket.setUdpPacketIp(datagramPacketSendIpAddr);
                                }

                                udpPacket.setUdpPacket(flowDatagramString);
                                udpPacket.setUdpPort(datagramPacketSend.getPort());

                                udpPacket.setReceiveUdpTime(new Date(netflowPacket.getReceiveTime()));
                                udpPacket.setProbeId(probeId);

                                //通过IP地址获取deviceId
                                String deviceId = ProbeUtils.getDeviceIdByPacket(udpPacket.getUdpPacketIp());
                                if (Utils.isEmpty(deviceId)) {
                                    // In a do-while, continue jumps to the loop condition, so a
                                    // packet with no device is dropped and the 10 ms sleep is
                                    // skipped.
                                    continue;
                                }
                                udpPacket.setDeviceId(deviceId);

                                //设置对应的IP地址
                                if (MonitorCache.getId2MonitorDevMap().get(deviceId) != null) {
                                    // Once the device is known, its cached monitored address
                                    // replaces the packet address, including a replaced simulator
                                    // address.
                                    udpPacket.setUdpPacketIp(MonitorCache.getId2MonitorDevMap().get(deviceId).getIpAddr());
                                }

                                udpPacketList.add(udpPacket);

                            }
                            // Pauses between polls, also after a poll that returned nothing.
                            Thread.sleep(10);
                        } while ((System.currentTimeMillis() - beginWaitTime) < WAIT_TIME && udpPacketList.size() < BATCH_SUBMIT_NUM);

                        if (!Utils.isEmpty(udpPacketList)) {
                            // One task is built per batch; each packet's probeId is then
                            // overwritten with ProbeProvider's value, replacing the one from
                            // ProbeUtils set earlier.
                            Task task = TaskUtils.buildTask("add-newflow", ProbeProvider.getProbeId());
                            udpPacketList.forEach(udpPacket -> {
                                udpPacket.setProbeId(ProbeProvider.getProbeId());
                            });

                            // The batch carries its send time, separate from each packet's receive
                            // time.
                            UdpPackets udpPackets = new UdpPackets(udpPacketList, new Date().getTime());
                            //发送
                            outputProvider.sendFlowDatagram(udpPackets, task, TaskStatus.SUCCESS.getValue());
                        }

                    } catch (InterruptedException | RuntimeException e) {
                        // An interrupt or runtime error ends only the current batch: the packets
                        // gathered in it are lost and the loop starts a new one.
                        log.error("send netflow packet failed: -{}", e);
                    }
                }
            }
        });

    }


    /**
     * 将收到的字节转化为十六进制字符串
     */
    public String bytesToHexString(byte[] bArr) {
        // Writes each byte as two upper-case hex digits, e.g. {0x05, -16} gives "05F0"; the result
        // is twice the array length, so the initial capacity is half of it.
        StringBuffer sb = new StringBuffer(bArr.length);
        String sTmp;

        for (int i = 0; i < bArr.length; i++) {
            sTmp = Integer.toHexString(0xFF & bArr[i]);
            if (sTmp.length() < 2)
                sb.append(0);
            sb.append(sTmp.toUpperCase());
        }

        return sb.toString();
    }

    /**
     * Exposes the shared socket; it is null until start() binds it and stays null if that bind
     * failed.
     */
    public static DatagramSocket getDatagramSocket() {
        return datagramSocket;
    }
}
