/*
 * Maps one MongoDB document of per-device weekly wireless statistics: received and transmitted
 * error-packet differences and rx/tx speeds, with Lombok generating accessors, equals/hashCode and
 * both constructors.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Description : 无线错误报文一周聚合表
 */
@Document(collection = "DView8_WirelessErrorPkts_Week")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class WirelessErrorPacketsWeek {

    @Id
    private String id;

    /**
     * Indexed so queries that filter on one device can use the index instead of scanning the whole
     * collection.
     */
    @Indexed
    private String   deviceId;

    /**
     * Boxed Double fields stay null when unset, rather than defaulting to zero.
     */
    private Double   receivedDiffSum;

    private Double   transmittedDiffSum;

    private Double   receivedDiffAvg;

    private Double   receivedDiffMin;

    private Double   receivedDiffMax;

    private Double   transmittedDiffAvg;

    private Double   transmittedDiffMin;

    private Double   transmittedDiffMax;

    private Double   rxSpeedAvg;

    private Double   rxSpeedMin;

    private Double   rxSpeedMax;

    private Double   txSpeedAvg;

    private Double   txSpeedMin;

    private Double   txSpeedMax;

    /**
     * Also indexed, which supports queries over ranges of creation time.
     */
    @Indexed
    private Date     createTime;

}
