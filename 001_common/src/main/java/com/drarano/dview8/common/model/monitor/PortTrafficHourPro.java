/*
 * Holds one stored set of per-interface traffic figures for a device, mapped by Spring Data to the
 * named MongoDB collection; Lombok's @Data generates accessors, equals, hashCode and toString, so
 * the class carries no logic.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.Data;

@Document(collection = "DView8_PortTraffic_Hour_Pro")
@Data
public class PortTrafficHourPro {
    /**
     * Maps to MongoDB's _id; a null String id gets a generated ObjectId on insert.
     */
    @Id
    private String trafficId;

    /**
     * Index is built only if Spring Data's automatic index creation is enabled.
     */
    @Indexed
    private String deviceId;

    /**
     * Primitive, so a missing value reads as 0, whereas the boxed fields stay null.
     */
    private int ifIndex;

    private Double ifInOctets;

    private Double ifInUcastPkts;

    private Double ifInNUcastPkts;

    private Double ifInErrors;

    private Double ifOutOctets;

    private Double ifOutUcastPkts;

    private Double ifOutNUcastPkts;

    private Double ifOutErrors;

    private Double ifInDiscards;

    private Double ifOutDiscards;

    private Double ifInOctetsDiff;

    private Double ifOutOctetsDiff;

    private Double ifInUcastPktsDiff;

    private Double ifInNUcastPktsDiff;

    private Double ifOutUcastPktsDiff;

    private Double ifOutNUcastPktsDiff;

    private Double ifInErrorsDiff;

    private Double ifOutErrorsDiff;

    private Double ifInDiscardsDiff;

    private Double ifOutDiscardsDiff;

    private Double portInUnknowProtos;

    private Double receivedSpeed;

    private Double transmittedSpeed;

    private Double ifInPps;

    private Double ifOutPps;

    private Long timestampDiff;

    private String status;

    private Long speed;

    private Double utilization;

    @Indexed
    private Date createTime;
}
