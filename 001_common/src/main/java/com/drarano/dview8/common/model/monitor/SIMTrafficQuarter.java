/*
 * Maps per-device SIM traffic statistics to a MongoDB collection through Spring Data, with Lombok
 * generating accessors, equals/hashCode and both constructors. The all-args constructor takes
 * fields in declaration order. The counters and speeds are wrapper types and may be null. The
 * status is a primitive int, so it reads as 0 when the stored document lacks it. Device and
 * creation time are indexed for lookups by device or time range.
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
 * SIM卡流量统计数据
 */
@Document(collection = "DView8_SIMTraffic_Quarter")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SIMTrafficQuarter {
    /**
     * Spring Data maps this field to _id. If it is null on insert, MongoDB generates an ObjectId
     * and Spring stores its hex string here.
     */
    @Id
    private String        id;

    /**
     * 设备ID
     */
    @Indexed
    private String          deviceId;

    /**
     * SIM卡下行流量累积
     */
    private Long            statSIMTotalDLSum;

    /**
     * SIM卡上行流量累积
     */
    private Long            statSIMTotalULSum;

    /**
     * SIM卡下行速度最大值
     */
    private Double          statSIMTotalDLSpeedMax;

    /**
     * SIM卡下行速度最小值
     */
    private Double          statSIMTotalDLSpeedMin;

    /**
     * SIM卡下行速度平均值
     */
    private Double          statSIMTotalDLSpeedAvg;

    /**
     * SIM卡上行速度平均值
     */
    private Double          statSIMTotalULSpeedAvg;

    /**
     * SIM卡上行速度最大值
     */
    private Double          statSIMTotalULSpeedMax;

    /**
     * SIM卡上行速度最小值
     */
    private Double          statSIMTotalULSpeedMin;

    /**
     * SIM卡使用状态
     */
    private int             statSIMUseStatus;

    /**
     * 记录创建时间
     */
    @Indexed
    private Date            createTime;
}
