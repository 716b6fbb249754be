/*
 * Carries one received UDP datagram together with its receive time and byte buffer.
 */
package com.drarano.dview8.probe.model.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;

import java.io.Serializable;
import java.net.DatagramPacket;

/**
 * There is no no-arg constructor, so all three values must be supplied together.
 */
@AllArgsConstructor
@Data
public class NetflowPacket implements Serializable {
    private static final long serialVersionUID = 1L;
    private long receiveTime = 0;//接受报文的时间
    private DatagramPacket datagramPacketRev;//接收到的数据包
    private byte[] buffer;//接收到字节数组
}
