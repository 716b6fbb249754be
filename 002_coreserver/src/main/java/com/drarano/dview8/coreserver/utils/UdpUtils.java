/*
 * Forwards each message as one UDP datagram to every configured destination, sharing a single
 * unbound socket opened per call and closed at the end. Destinations that IpUtils accepts as
 * neither IPv4 nor IPv6 are logged and skipped. A failed send is logged and does not stop the
 * remaining packets.
 */
package com.drarano.dview8.coreserver.utils;

import com.drarano.dview8.common.model.basic.ForwardSyslog;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.Utils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UdpUtils {
    private static final Logger logger = LoggerFactory.getLogger(UdpUtils.class);

    public static void send(List<ForwardSyslog> logForwardConfigs, List<String> messageList) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
        } catch (SocketException e) {
            logger.error("DatagramSocket init failed.e-{}", Utils.getErrorMsg(e));
            // Without a socket nothing is sent to any destination.
            return;
        }
        for (ForwardSyslog logForwardConfig : logForwardConfigs) {
            String ip = logForwardConfig.getDestinationHost();

            if (!IpUtils.isIPAddress(ip)&&!IpUtils.isIPV6Address(ip)) {
                logger.error("Illegal IP.{}", ip);
                continue;
            }

            Integer port = logForwardConfig.getDestinationPort();
            for (String msg : messageList) {
                // Uses the platform default charset, so the datagram bytes depend on the JVM's
                // encoding.
                byte[] data = msg.getBytes();
                DatagramPacket packet = new DatagramPacket(data, data.length, new InetSocketAddress(ip, port));
                try {
                    socket.send(packet);
                } catch (IOException e) {
                    logger.error("Send UDP package failed.ip:{}.port:{}.msg:{}.e-{}", ip, port, msg, Utils.getErrorMsg(e));
                }
            }
        }
        // Reached after all destinations are tried, because send IOExceptions are caught per
        // packet.
        socket.close();
    }

}
