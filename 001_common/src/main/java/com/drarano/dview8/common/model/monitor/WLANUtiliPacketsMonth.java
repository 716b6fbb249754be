/*
 * Holds one device's aggregated WLAN packet statistics as a MongoDB document: sums, averages,
 * minima and maxima of received and transmitted packet differences, plus packet-rate averages and
 * extremes, with an indexed device ID and creation time for lookups.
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
 * Lombok generates accessors, equals, hashCode and toString; the all-arguments constructor takes
 * values in field declaration order, so reordering fields changes its signature. Boxed Double
 * fields stay null when unset, and Spring Data fills a null id on insert.
 */
@Data
@Document(collection="DView8_WLANUtiliPkts_Month")
@NoArgsConstructor
@AllArgsConstructor
public class WLANUtiliPacketsMonth {

    /**
     * 使用生成的 ID
     */
    @Id
    private String  id;
    
    /**
     * 设备的 ID
     */
    @Indexed
    private String    deviceId;

    /**
     * 接收累计包的波动数
     */
    private Double    receivedDiffSum;

    /**
     * 发送累计包的波动数
     */
    private Double    transmittedDiffSum;

    /**
     * 接收累计包的波动数 平均值
     */
    private Double    receivedDiffAvg;

    /**
     * 接收累计包的波动数 最小值
     */
    private Double    receivedDiffMin;

    /**
     * 接收累计包的波动数 最大值
     */
    private Double    receivedDiffMax;

    /**
     * 发送累计包的波动数 平均值
     */
    private Double    transmittedDiffAvg;

    /**
     * 发送累计包的波动数 最小值
     */
    private Double    transmittedDiffMin;

    /**
     * 发送累计包的波动数 最大值
     */
    private Double    transmittedDiffMax;

    /**
     * 接收包速率
     */
    private Double    rxSpeedAvg;

    /**
     * 接收包速率 最小值
     */
    private Double    rxSpeedMin;

    /**
     * 接收包速率 最大值
     */
    private Double    rxSpeedMax;

    /**
     * 发送包速率
     */
    private Double    txSpeedAvg;

    /**
     * 发送包速率 最小值
     */
    private Double    txSpeedMin;

    /**
     * 发送包速率 最大值
     */
    private Double    txSpeedMax;

    /**
     * 时间
     */
    @Indexed
    private Date      createTime;

}
