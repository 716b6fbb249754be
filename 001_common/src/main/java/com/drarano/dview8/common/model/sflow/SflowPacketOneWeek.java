/*
 * Maps one sFlow sample record onto the MongoDB collection named in the annotation, with Lombok
 * generating accessors, equals, hashCode and toString. Fields describe the sampled frame:
 * interfaces, MAC and IP endpoints, ports, protocol, DSCP name, length and packet count.
 */
package com.drarano.dview8.common.model.sflow;

import java.util.Date;

import lombok.Data;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "sFlow_samplerData_2hour")
@Data
public class SflowPacketOneWeek {

    @Id
    private String sFlowPacketId;

    /**
     * deviceId, ifIndex and createTime each get their own single-field index, so queries filtering
     * by device, interface or time range can use them.
     */
    @Indexed
    private String deviceId;

    @Indexed
    private String ifIndex;

    private String inputIndex;

    private String outputIndex;

    private String sourceMac;

    private String destinationMac;

    private double originalLength;

    private String protocol;

    private String dscpName;

    private String sourceIp;

    private String destinationIp;

    private String sourcePort;

    private String destinationPort;

    /**
     * Boxed Long, so a missing packet count stays null instead of defaulting to 0 like
     * originalLength.
     */
    private Long packets;

    @Indexed
    private Date createTime;

}
