/*
 * Carries one received UDP datagram: payload as text, its length, sender IP and port, the device
 * and probe it belongs to, and when it arrived.
 */
package com.drarano.dview8.common.model.sflow;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;
import org.springframework.data.annotation.Transient;

/**
 * Jackson leaves out any null field when writing JSON, so unset values do not appear.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Data
public class UdpPacket implements Serializable {
    @Transient
    private static final long serialVersionUID = -9096980287620897478L;

    private String probeId;
    private String udpPacket;
    private Integer udpLength;
    private String deviceId;
    private String udpPacketIp;
    private Integer udpPort;
    private Date receiveUdpTime;
}
