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
 * WLAN无线端口利用率（pps）数据周统计表
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Document (collection = "DView8_WLANUtiliPkts_Week")
public class WLANUtiliPacketsWeek {

    // The row id of a document in DView8_WLANUtiliPkts_Week, one weekly summary
    // row. Lombok supplies getters, setters, equals and both constructors, so the all-args
    // constructor follows field order here; reordering or inserting fields silently changes which
    // argument fills which field. All statistics are boxed Double, so an unset value stays null
    // rather than zero.
    @Id
    private String id;

    /**
     * DUT设备Id
     */
    @Indexed
    private String deviceId;

    /**
     * 接收报文数差的总和
     */
    private Double receivedDiffSum;

    /**
     * 发送报文数差的总和
     */
    private Double transmittedDiffSum;

    /**
     * 接收到的QoS包数数差平均值
     */
    private Double receivedDiffAvg;

    /**
     * 接收到的QoS包数数差最小值
     */
    private Double receivedDiffMin;

    /**
     * 接收到的QoS包数数差最大值
     */
    private Double receivedDiffMax;

    /**
     * 发送出去的QoS包数数差平均值
     */
    private Double transmittedDiffAvg;

    /**
     * 发送出去的QoS包数数差最小值
     */
    private Double transmittedDiffMin;

    /**
     * 发送出去的QoS包数数差最大值
     */
    private Double transmittedDiffMax;

    /**
     * 接收到的QoS包数数差周平均值(速率)
     */
    private Double rxSpeedAvg;

    /**
     * 接收到的QoS包数数差最小值(速率)
     */
    private Double rxSpeedMin;

    /**
     * 接收到的QoS包数数差最大值(速率)
     */
    private Double rxSpeedMax;

    /**
     * 发送出去的QoS包数数差周平均值(速率)
     */
    private Double txSpeedAvg;

    /**
     * 发送出去的QoS包数数差最小值(速率)
     */
    private Double txSpeedMin;

    /**
     * 发送出去的QoS包数数差最大值(速率)
     */
    private Double txSpeedMax;

    /**
     * 数据创建时间
     */
    @Indexed
    private Date createTime;
}
