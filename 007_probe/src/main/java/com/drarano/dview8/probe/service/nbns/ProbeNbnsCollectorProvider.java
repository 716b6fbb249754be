/*
 * Sends a fixed UDP query to port 137 of a given address and listens for replies on a local
 * socket. Each reply becomes a KeyValue from the sender's address to a name, which is offered to
 * the shared NBNS queue. start() must run first: it binds the static socket and launches one
 * daemon thread that loops forever on receive. sendNbnsRequest and the receive loop use that same
 * socket, so replies arrive on the port the queries were sent from.
 */
package com.drarano.dview8.probe.service.nbns;

import com.drarano.dview8.common.model.topology.KeyValue;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.base.queues.ProbeQueue;
import com.drarano.dview8.probe.utils.ProbeUtils;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ProbeNbnsCollectorProvider {

    private static final Logger log = LoggerFactory.getLogger(ProbeNbnsCollectorProvider.class);

    /**
     * Static, so every instance and the receive thread share it; it is null until start() binds
     * it.
     */
    private static DatagramSocket dataSocket = null;

    /**
     * Created at most once per class; later calls to initNbnsSendThread reuse the same single
     * thread.
     */
    private static ExecutorService currencyRevExecutor;


    public void start() {
        int port = 40389;
        // Up to ten binds are tried, moving one port up after each failure, including a failure in
        // getProbeIp, so the socket lands on the first free port from 40389 to 40398 and the loop
        // stops at the first success.
        for (int i = 0; i < 10; i++) {
            try {
                String serverHost = ProbeUtils.getProbeIp();
                dataSocket = new DatagramSocket(port);
                log.info("NBNS Server IP-{}, Port -{}", serverHost, port);
                break;
            } catch (Exception e) {
                port++;
            }
        }
        //单线程处理NBNS
        initNbnsSendThread();

        log.info("--------------NBNS Collector Start----------------");
    }

    /**
     * Sends one query datagram from the shared socket without waiting; any reply is handled by the
     * receive thread, and send errors are logged, not thrown.
     */
    public void sendNbnsRequest(String ipAddr){
        //ip地址
        InetSocketAddress nbnsInetSocketAddress = new InetSocketAddress(ipAddr,137);

        //报文
        byte[] netbiosMsg = new byte[]{Integer.valueOf("95", 16).byteValue(), Integer.valueOf("a2", 16).byteValue(), 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 32, 67, 75, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 0, 0, 33, 0, 1};
        DatagramPacket datagramPacket = new DatagramPacket(netbiosMsg, netbiosMsg.length,nbnsInetSocketAddress);
        try {
            dataSocket.send(datagramPacket);
        } catch (Exception e) {
            log.error("sendNbnsQuery meet exception. {}", Utils.getErrorMsg(e));
        }
    }

    private void initNbnsSendThread() {
        if (currencyRevExecutor == null) {
            Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
                public void uncaughtException(Thread thread, Throwable throwable) {
                    log.error("add a batch of NBNS Receive service task: uncaught exeception: -{}", throwable);
                }
            };
            ThreadFactory threadFactory = new ThreadFactoryBuilder()
                    .setDaemon(true)
                    .setNameFormat("Rev-NBNS")
                    .setUncaughtExceptionHandler(uncaughtExceptionHandler).build();
            currencyRevExecutor = Executors.newSingleThreadExecutor(threadFactory);
        }

        // The loop never exits: an IOException is logged and the next receive follows, while any
        // other exception ends the task and reaches the uncaught handler.
        currencyRevExecutor.execute(new Runnable() {
            public void run() {
                while (true){
                    DatagramPacket packetRev = null;
                    // A fresh 1024-byte buffer per datagram; a longer reply is cut to this size.
                    byte[] buffer = new byte[1024];
                    try{
                        packetRev = new DatagramPacket(buffer, buffer.length);
                        dataSocket.receive(packetRev);
                        // ISO-8859-1 maps each byte to one char, so char offsets equal byte
                        // offsets. getData() returns the whole buffer, so the string is always
                        // 1024 chars and the fixed offsets below stay in range, with unfilled
                        // bytes read as zero chars.
                        String answer = new String(packetRev.getData(), StandardCharsets.ISO_8859_1);
                        log.debug(packetRev.getAddress().getHostAddress() +" NBNS answer: " + answer);
                        // Takes the 16 chars at offsets 57 to 72, counts those above space (0x20)
                        // and keeps that many leading chars; e.g. "HOST1" followed by eleven
                        // spaces counts 5 and yields "HOST1".
                        String name1 = answer.substring(57, 73);
                        byte[] name1Array = name1.getBytes();
                        int name1Count = 0;
                        for (byte by : name1Array) {
                            if (by > 0x20)
                                name1Count++;
                        }
                        name1 = name1.substring(0, name1Count);
                        log.debug(packetRev.getAddress().getHostAddress() +" NBNS answer: " + name1 + " " + name1.length() + " " + Arrays.toString(name1.getBytes()));
                        // Same trimming for the 16 chars at offsets 75 to 90.
                        String name2 = answer.substring(75, 91);
                        byte[] name2Array = name2.getBytes();
                        int name2Count = 0;
                        for (byte by : name2Array) {
                            if (by > 0x20)
                                name2Count++;
                        }
                        name2 = name2.substring(0, name2Count);
                        log.debug(packetRev.getAddress().getHostAddress() +" NBNS answer: " + name2 + " " + name2.length() + " " + Arrays.toString(name2.getBytes()));

                        KeyValue ip2Domain = new KeyValue();
                        ip2Domain.setKey(packetRev.getAddress().getHostAddress());
                        // name2 is set after name1 only when the reply holds a second name that is
                        // not a group name, so it then wins when neither is WORKGROUP. If both
                        // are WORKGROUP, no value is set.
                        if (!"WORKGROUP".equalsIgnoreCase(name1)){
                            ip2Domain.setValue(name1);
                        }
                        if (!"WORKGROUP".equalsIgnoreCase(name2) && answer.charAt(56) > 1
                                && (answer.charAt(91) & 0x80) == 0){
                            ip2Domain.setValue(name2);
                        }
                        // offer does not block; if the queue refuses the entry, the reply is
                        // logged and dropped.
                        boolean flag = ProbeQueue.getNbnsQueue().offer(ip2Domain);
                        if (!flag) {
                            log.error("Put NBNS to queue failed.{}.{}", packetRev.toString(), Utils.getLineInfo());
                        }

                    } catch (IOException e1) {
                        log.error("Receive NBNS meet error. -{}", e1);
                    }
                }

            }
        });

    }


    /**
     * 将字节转化为十六进制字符串
     *
     * @param src
     *            字节数组
     * @param length
     *            数组长度
     */
    public String bytesToHexString(byte[] src, int length) {
        // Returns null for a null array or a non-positive length. Otherwise it writes the first
        // length bytes as two upper-case hex digits each; e.g. {0x0A, -1} gives "0AFF". length
        // must not exceed src.length.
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
     * Exposes the shared socket; it is null before start() has bound it.
     */
    public static DatagramSocket getDataSocket() {
        return dataSocket;
    }
}
