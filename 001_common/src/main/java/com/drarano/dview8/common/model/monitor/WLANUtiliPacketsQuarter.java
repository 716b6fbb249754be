/*
 * Maps one MongoDB document in the quarterly collection, holding per-device quarterly statistics:
 * sums, means, minimums and maximums of received and transmitted packet differences, plus receive
 * and transmit speeds. Lombok generates the accessors, equals, hashCode and toString, along with a
 * no-argument constructor used for Spring Data mapping. It also generates an all-argument
 * constructor whose parameters follow the field declaration order, so reordering fields silently
 * changes that constructor. The deviceId and createTime fields carry single-field indexes for
 * lookups by device and time.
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
 * 无线连接数据包大小以及带宽利用率 - 季度统计
 */
@Document(collection = "DView8_WLANUtiliPkts_Quarter")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class WLANUtiliPacketsQuarter {

    /**
     * When id is null at insert, Spring Data MongoDB generates an identifier and writes it back
     * into this field.
     */
    @Id
    private String id;

    /**
     * 设备标识
     */
    @Indexed
    private String deviceId;

    /**
     * 季度数据包差值之和接收量
     */
    private Double receivedDiffSum;

    /**
     * 季度数据包差值之和传输量
     */
    private Double transmittedDiffSum;

    /**
     * 季度数据包差值之均值接收量
     */
    private Double receivedDiffAvg;

    /**
     * 季度数据包差值之最小值接收量
     */
    private Double receivedDiffMin;

    /**
     * 季度数据包差值之最大值接收量
     */
    private Double receivedDiffMax;

    /**
     * 季度数据包差值之均值传输量
     */
    private Double transmittedDiffAvg;

    /**
     * 季度数据包差值之最小值传输量
     */
    private Double transmittedDiffMin;

    /**
     * 季度数据包差值之最大值传输量
     */
    private Double transmittedDiffMax;

    /**
     * 季度接收速率均值
     */
    private Double rxSpeedAvg;

    /**
     * 季度接收速率最小值
     */
    private Double rxSpeedMin;

    /**
     * 季度接收速率最大值
     */
    private Double rxSpeedMax;

    /**
     * 季度传输速率均值
     */
    private Double txSpeedAvg;

    /**
     * 季度传输速率最小值
     */
    private Double txSpeedMin;

    /**
     * 季度传输速率最大值
     */
    private Double txSpeedMax;

    /**
     * 创建时间
     */
    @Indexed
    private Date createTime;

}
