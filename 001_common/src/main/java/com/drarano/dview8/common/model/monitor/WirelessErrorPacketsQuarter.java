/*
 * Maps one stored record of per-device error-packet and send/receive speed statistics for a
 * fifteen-minute window to a MongoDB document, with Lombok generating its accessors and
 * constructors; deviceId and createTime are indexed so lookups by device and time need no full
 * scan.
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
 * The all-args constructor takes the fields in declaration order, so reordering fields silently
 * changes its parameter order for every caller.
 */
@Document(collection = "DView8_WirelessErrorPkts_Quarter")
@Data
@AllArgsConstructor
@NoArgsConstructor
/*
 * 无线干扰状态15分钟粒度统计监控信息
 */
public class WirelessErrorPacketsQuarter {

    /**
     * Spring Data maps this to _id; a null id on save gets a generated ObjectId stored as its
     * string form.
     */
    @Id
    private String id;
    // 设备id
    @Indexed
    private String deviceId;
    // 当前15分钟内接收的非正常报文增量的总和
    private Double receivedDiffSum;
    // 当前15分钟内发送的非正常报文增量的总和
    private Double transmittedDiffSum;
    // 当前15分钟内接收到的报文增量平均值
    private Double receivedDiffAvg;
    // 当前15分钟内接收到的报文增量最小值
    private Double receivedDiffMin;
    // 当前15分钟内接收到的报文增量最大值
    private Double receivedDiffMax;
    // 当前15分钟内发送的报文增量平均值
    private Double transmittedDiffAvg;
    // 当前15分钟内发送的报文增量最小值
    private Double transmittedDiffMin;
    // 当前15分钟内发送的报文增量最大值
    private Double transmittedDiffMax;
    // 当前15分钟内接收数据速率平均值
    private Double rxSpeedAvg;
    // 当前15分钟内接收数据速率的最小值
    private Double rxSpeedMin;
    //当前15分钟内接收数据速率的最大值
    private Double rxSpeedMax;
    // 当前15分钟内发送数据速率平均值
    private Double txSpeedAvg;
    // 当前15分钟内发送数据速率的最小值
    private Double txSpeedMin;
    //当前15分钟内发送数据速率的最大值
    private Double txSpeedMax;
    // 本次统计结束时间
    @Indexed
    private Date createTime;

}
