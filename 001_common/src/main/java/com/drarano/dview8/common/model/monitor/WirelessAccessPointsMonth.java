/*
 * Maps a MongoDB document holding one device's minimum, maximum and average counts of total,
 * managed, rogue and standalone wireless access points; Lombok generates the accessors, equality
 * and both constructors.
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

@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_WirelessAccessPoints_Month")
public class WirelessAccessPointsMonth {

    /**
     * Mapped to the document's _id field; if left null on insert, the store assigns one.
     */
    @Id
    private String id;

    /**
     * Indexed, so queries filtering by device can use the index instead of scanning the
     * collection.
     */
    @Indexed
    private String deviceId;

    /**
     * Wrapper Doubles let an absent statistic stay null rather than read as zero.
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
     * Indexed, so lookups or sorts on creation time can use the index.
     */
    @Indexed
    private Date createTime;
    
}
