package com.drarano.dview8.probe.model.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;

import java.io.Serializable;
import java.net.DatagramPacket;

/**
 * One received sFlow datagram waiting in ProbeQueue's sflow queue. Arguments go in field order:
 * receiveTime, datagramPacketRev, buffer.
 */
@AllArgsConstructor
@Data
public class SflowPacket implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Only the all-args constructor exists, so this 0 default is always replaced by the argument.
     */
    private long receiveTime = 0;//接受报文的时间
    private DatagramPacket datagramPacketRev;//接收到的数据包
    private byte[] buffer;//接收到字节数组
}
