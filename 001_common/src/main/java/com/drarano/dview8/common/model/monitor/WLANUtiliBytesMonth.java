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
 * Each instance is one document in the MongoDB collection DView8_WLANUtiliBytes_Month; renaming
 * the collection leaves existing monthly rows unread.
 */
@Document(collection = "DView8_WLANUtiliBytes_Month")
@Data
@AllArgsConstructor
@NoArgsConstructor
public class WLANUtiliBytesMonth {
    @Id
    private String id;

    /**
     * Indexed because rows are looked up per device; all metric fields are boxed Doubles, so an
     * absent statistic stays null rather than zero.
     */
    @Indexed
    private String deviceId;

    /** 接收的差值总和 Byte*/
    private Double receivedDiffSum;
    /** 发送的差值总和 Byte*/
    private Double transmittedDiffSum;

    /** 周期内接收差值平均值 Byte*/
    private Double receivedDiffAvg;
    /** 周期内接收差值最小值 Byte*/
    private Double receivedDiffMin;
    /** 周期内接收差值最大值 Byte*/
    private Double receivedDiffMax;

    /** 周期内发送差值平均值 Byte*/
    private Double transmittedDiffAvg;
    /** 周期内发送差值最小值 Byte*/
    private Double transmittedDiffMin;
    /** 周期内发送差值最大值 Byte*/
    private Double transmittedDiffMax;

    /** 周期内接收速率平均值 Byte*/
    private Double rxSpeedAvg;
    /** 周期内接收速率最小值 Byte*/
    private Double rxSpeedMin;
    /** 周期内接收速率最大值 Byte*/
    private Double rxSpeedMax;

    /** 周期内发送速率平均值 Byte*/
    private Double txSpeedAvg;
    /** 周期内发送速率最小值 Byte*/
    private Double txSpeedMin;
    /** 周期内发送速率最大值 Byte*/
    private Double txSpeedMax;

    /**
     * Indexed so rows can be selected by time range.
     */
    @Indexed
    private Date createTime;

}
