/*
 * Maps one MongoDB document in the DView8_WirelessAccessPoints_Week collection: a device's
 * average, minimum and maximum counts of total, managed, rogue and standalone access points, plus
 * a creation time.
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
 * The all-args constructor takes fields in declaration order, so reordering fields changes its
 * parameter order.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_WirelessAccessPoints_Week")
public class WirelessAccessPointsWeek {

    @Id
    private String id;

    @Indexed
    private String deviceId;

    /**
     * Boxed Doubles let an absent statistic stay null instead of 0.
     */
    private Double totalAccessPointsCountAvg;
    private Double totalAccessPointsCountMin;
    private Double totalAccessPointsCountMax;

    private Double managedAccessPointsCountAvg;
    private Double managedAccessPointsCountMin;
    private Double managedAccessPointsCountMax;

    private Double rogueAccessPointsCountAvg;
    private Double rogueAccessPointsCountMin;
    private Double rogueAccessPointsCountMax;

    private Double standaloneAccessPointsCountAvg;
    private Double standaloneAccessPointsCountMin;
    private Double standaloneAccessPointsCountMax;

    /**
     * Indexed for time-range queries.
     */
    @Indexed
    private Date createTime;
}
