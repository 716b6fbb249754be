/*
 * Maps one document of the DView8_WirelessAccessPoints_Day MongoDB collection, holding a device's
 * average, minimum and maximum of four access-point counts as Double values. Lombok supplies the
 * accessors and both constructors, and the all-args constructor takes fields in declaration order.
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

@Document(collection = "DView8_WirelessAccessPoints_Day")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class WirelessAccessPointsDay {
    @Id
    private String id;

    /**
     * Indexed so that queries filtering by device avoid a collection scan.
     */
    @Indexed
    private String deviceId;

    /**
     *全部接入点数量统计
     */
    private Double totalAccessPointsCountAvg;
    private Double totalAccessPointsCountMin;
    private Double totalAccessPointsCountMax;
    /**
     *受管接入点数量统计
     */
    private Double managedAccessPointsCountAvg;
    private Double managedAccessPointsCountMin;
    private Double managedAccessPointsCountMax;
    /**
     *流氓接入点数量统计
     */
    private Double rogueAccessPointsCountAvg;
    private Double rogueAccessPointsCountMin;
    private Double rogueAccessPointsCountMax;
    /**
     *单机接入点数量统计
     */
    private Double standaloneAccessPointsCountAvg;
    private Double standaloneAccessPointsCountMin;
    private Double standaloneAccessPointsCountMax;

    /**
     * Indexed with no expiry, so daily documents stay until they are removed explicitly.
     */
    @Indexed
    private Date createTime;
}
