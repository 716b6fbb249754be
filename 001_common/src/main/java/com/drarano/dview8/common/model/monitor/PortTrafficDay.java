/*
 * Maps one stored document in the MongoDB collection DView8_PortTraffic_Day, holding per-interface
 * traffic figures for a device: summed counters plus peak, trough and average rates, all as boxed
 * Double values that can be null when a document lacks them. Lombok generates the accessors,
 * equals, hashCode, toString and both constructors. The all-args constructor takes its parameters
 * in field declaration order, so reordering fields silently changes which value lands where for
 * any caller using it. Besides the single-field indexes, the compound ascending index on deviceId
 * then createTime serves lookups that filter by device and range over time.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.CompoundIndex;
import org.springframework.data.mongodb.core.index.CompoundIndexes;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 接口流量信息-天
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Document(collection = "DView8_PortTraffic_Day")
@CompoundIndexes(@CompoundIndex(name = "deviceId_1_createTime_1", def = "{'deviceId': 1, 'createTime': 1}"))
public class PortTrafficDay {

    /**
     * Mapped to the document's _id; when left null on insert, MongoDB assigns an ObjectId and
     * Spring Data stores its string form here.
     */
    @Id
    private String trafficId;

    /**
     * 设备ID
     */
    @Indexed
    private String deviceId;

    /**
     * 索引
     */
    private int ifIndex;

    /**
     * 接口接收到的总字节数总和
     */
    private Double ifInOctetsSum;

    /**
     * 接口发送出去的总字节数总和
     */
    private Double ifOutOctetsSum;

    /**
     * 接口接收到的单播报文数总和
     */
    private Double ifInUcastPktsSum;

    /**
     * 接口接收到的非单播（广播和组播）报文数总和
     */
    private Double ifInNUcastPktsSum;

    /**
     * 接口接收到的出错报文数总和
     */
    private Double ifInErrorsSum;

    /**
     * 接口接收到的丢弃报文数总和
     */
    private Double ifInDiscardsSum;

    /**
     * 接口发送出去的单播报文数总和
     */
    private Double ifOutUcastPktsSum;

    /**
     * 接口发送出去的非单播（广播和组播）报文数总和
     */
    private Double ifOutNUcastPktsSum;

    /**
     * 接口发送出去的出错报文数总和
     */
    private Double ifOutErrorsSum;

    /**
     * 接口发送出去的报文丢弃数总和
     */
    private Double ifOutDiscardsSum;

    /**
     * 端口报文协议未知总和
     */
    private Double portInUnknowProtosSum;

    /**
     * 接收包下行流速峰值
     */
    private Double receivedSpeedMax;

    /**
     * 接收包下行流速谷值
     */
    private Double receivedSpeedMin;

    /**
     * 接收包下行流速avg
     */
    private Double receivedSpeedAvg;

    /**
     * 发送包上行流速峰值
     */
    private Double transmittedSpeedMax;

    /**
     * 发送包上行流速谷值
     */
    private Double transmittedSpeedMin;

    /**
     * 发送包上行流速avg
     */
    private Double transmittedSpeedAvg;

    /**
     * 端口入包速率峰值
     */
    private Double ifInPpsMax;

    /**
     * 端口入包速率谷值
     */
    private Double ifInPpsMin;

    /**
     * 端口入包速率平均值
     */
    private Double ifInPpsAvg;

    /**
     * 端口出包速率峰值
     */
    private Double ifOutPpsMax;

    /**
     * 端口出包速率谷值
     */
    private Double ifOutPpsMin;

    /**
     * 端口出包速率平均值
     */
    private Double ifOutPpsAvg;

    /**
     * 创建时间
     */
    @Indexed
    private Date createTime;
}
