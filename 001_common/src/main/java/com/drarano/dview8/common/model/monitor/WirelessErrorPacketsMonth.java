/*
 * Per-device received and transmitted difference and speed statistics (sum, average, minimum,
 * maximum), stored as documents in a MongoDB collection; Lombok generates accessors, equality and
 * both constructors.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * The all-arguments constructor takes parameters in field declaration order, so reordering fields
 * silently changes what callers pass.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_WirelessErrorPkts_Month")
public class WirelessErrorPacketsMonth {

    @Id
    private String id;

    /**
     * Indexed so lookups by device avoid full collection scans.
     */
    @Indexed
    private String deviceId;

    private Double receivedDiffSum;

    private Double transmittedDiffSum;

    private Double receivedDiffAvg;

    private Double receivedDiffMin;

    private Double receivedDiffMax;

    private Double transmittedDiffAvg;

    private Double transmittedDiffMin;

    private Double transmittedDiffMax;

    private Double rxSpeedAvg;

    private Double rxSpeedMin;

    private Double rxSpeedMax;

    private Double txSpeedAvg;

    private Double txSpeedMin;

    private Double txSpeedMax;

    /**
     * Indexed so queries filtering or sorting by creation time can use the index.
     */
    @Indexed
    private Date createTime;
}
