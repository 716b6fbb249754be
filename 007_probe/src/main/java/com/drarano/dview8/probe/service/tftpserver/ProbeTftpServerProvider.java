/*
 * Runs the probe's TFTP listener. start opens a UDP socket on the configured port, falling back to
 * 69, and then starts one endless loop that reads requests from that socket. Read requests become
 * TftpSendFileThread tasks on the send executor. Write requests become TftpReceiveFileHandler
 * tasks on the receive executor, and each one is given the output provider so it can forward
 * received files. If the socket cannot be opened, the probe's TFTP listen status is set to failed
 * and no loop starts.
 */
package com.drarano.dview8.probe.service.tftpserver;

import com.drarano.dview8.probe.ProbeProvider;
import com.drarano.dview8.probe.api.output.ProbeOutputProvider;
import com.drarano.dview8.probe.config.SpringContext;
import com.drarano.dview8.probe.config.SysConfigParam;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.net.SocketException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.annotation.Resource;

import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPPacket;
import org.apache.commons.net.tftp.TFTPReadRequestPacket;
import org.apache.commons.net.tftp.TFTPWriteRequestPacket;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;

/**
 * This is a simple TFTP Server Implementation.
 */
@Component
public class ProbeTftpServerProvider {

    private static final Logger log = LoggerFactory.getLogger(ProbeTftpServerProvider.class);
    /**
     * Static and created only once, so all instances share a single listener thread.
     */
    private static ExecutorService currencyExecutor = null;
    private TFTP serverTftp;
    @Autowired
    private ProbeOutputProvider outputProvider;

    @Resource(name = "tftp-recv-t")
    private ThreadPoolTaskExecutor tftpReceiveTaskExecutor;

    @Resource(name = "tftp-send-t")
    private ThreadPoolTaskExecutor tftpSendTaskExecutor;

    public void start() {
        try {
            SysConfigParam sysConfig = SpringContext.getBean(SysConfigParam.class);
            // Any exception while reading or parsing the configured port, such as a null or
            // non-numeric value, falls back to the standard TFTP port 69.
            Integer tftpPort = 69;
            try {
                tftpPort = Integer.parseInt(sysConfig.getTftpPort());
            } catch (Exception e) {
                tftpPort = 69;
                log.info("[TFTP] Get application.yml tftp port failed. -e({})", e.getMessage());
            }
            serverTftp = new TFTP();
            // A timeout of 0 makes receive block until a packet arrives, so the listener thread
            // waits rather than cycling on timeouts.
            serverTftp.setDefaultTimeout(0);
            // Open the DatagramSocket
            serverTftp.open(tftpPort);
            log.info("[TFTP] TFTP server listening on port {}.", tftpPort);
        } catch (SocketException e) {
            ProbeProvider.setTftpListenStatus("failed");
            log.info("[TFTP] TFTP server start socket meet exception. -{}", e.getMessage());
            return;
        }

        initTftpServer();
        log.info("[TFTP] TFTP server started.");
    }

    private void initTftpServer() {

        // Because the executor is single-threaded and its task never returns, a loop submitted by
        // a later start call would wait behind the first one.
        if (currencyExecutor == null) {
            Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    // The loop catches every Exception itself, so this handler only sees
                    // throwables that are not Exceptions, such as Errors.
                    log.info("[TFTP] TFTP Server Listen Thread: uncaught exeception: -{}", throwable);
                }
            };
            //setDaemon
            ThreadFactory threadFactory = new ThreadFactoryBuilder()
                    .setDaemon(true)
                    .setNameFormat("TFTP-Server")
                    .setUncaughtExceptionHandler(uncaughtExceptionHandler).build();
            currencyExecutor = Executors.newSingleThreadExecutor(threadFactory);
        }
        currencyExecutor.execute(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    final TFTPPacket packet;
                    try {
                        // A failed read is logged and the loop carries on, so one bad datagram
                        // does not stop the listener.
                        packet = serverTftp.receive();
                    } catch (Exception e) {
                        log.error("[TFTP] TFTP Server receiving packet meet exception: " + e.getMessage());
                        continue;
                    }
                    try {
                        // The switch runs on the listener thread, so each request is only wrapped
                        // and submitted there; the transfer itself runs on an executor thread.
                        switch (packet.getType()) {
                            case TFTPPacket.READ_REQUEST:
                                // These casts rely on TFTPPacket.receive building the packet
                                // subclass that matches each type code.
                                TftpSendFileThread tftpSendFileTask = new TftpSendFileThread(packet.getAddress(),
                                        packet.getPort(), (TFTPReadRequestPacket) packet);
                                ProbeTftpServerProvider.this.tftpSendTaskExecutor.submit(tftpSendFileTask);
                                break;
                            case TFTPPacket.WRITE_REQUEST:
                                TftpReceiveFileHandler tftpReceiveFileTask = new TftpReceiveFileHandler(packet.getAddress(),
                                        packet.getPort(), (TFTPWriteRequestPacket) packet);
                                tftpReceiveFileTask.setOutputProvider(outputProvider);
                                ProbeTftpServerProvider.this.tftpReceiveTaskExecutor.submit(tftpReceiveFileTask);
                                break;
                            default:
                                log.info("[TFTP] received packet [" + packet.getAddress() + ":" + packet.getPort()
                                        + "]" + packet.getType() + ", ignoring");
                        }
                    } catch (Exception e) {
                        log.error("[TFTP] error parsing received packet: " + e);
                    }
                }
            }
        });
    }
}
