/*
 * Holds one MongoDB document of summed port counters plus bandwidth and packet-rate maximum,
 * minimum and average values, keyed by device, interface index and creation time. Lombok generates
 * the accessors, equals/hashCode, toString and both constructors, so the all-args constructor
 * takes its parameters in the field order below.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.CompoundIndex;
import org.springframework.data.mongodb.core.index.CompoundIndexes;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

/****************************************************
 * Description:按月统计每个端口的流量详情
 *******************************************************/
@ToString
@Data
@Document(collection = "DView8_PortTraffic_Month")
@CompoundIndexes({
        // Lets queries that match one deviceId and filter or sort by createTime be served from a
        // single ascending index.
        @CompoundIndex(name = "deviceId_1_createTime_1", def = "{'deviceId': 1, 'createTime': 1}")
})
@AllArgsConstructor
@NoArgsConstructor
public class PortTrafficMonth {
    // Stored as the MongoDB _id; when left null on insert, MongoDB assigns one.
    @Id
    private String trafficId;

    @Indexed
    private String deviceId;  // 设备ID

    // Primitive, so a document without this field loads as 0.
    private int ifIndex;    // 索引值

    /**
     * 查询实时流量信息
     */
    private Double ifInOctetsSum;   // 流入字节数总数
    // Boxed Double fields stay null when absent, keeping missing values distinct from a real zero.
    private Double ifOutOctetsSum;   // 流出字节数总数

    /**
     * 查询分组统计包流量信息列表
     */
    private Double ifInUcastPktsSum; // 流入单播报文总数
    private Double ifInNUcastPktsSum; // 流入广播/多播报文总数
    private Double ifInErrorsSum;  // 流入错误报文总数
    private Double ifInDiscardsSum; // 流入丢弃报文总数

    private Double ifOutUcastPktsSum; // 流出单播报文总数
    private Double ifOutNUcastPktsSum; // 流出广播/多播报文总数
    private Double ifOutErrorsSum;  // 流出错误报文总数
    private Double ifOutDiscardsSum; // 流出丢弃报文总数

    /**
     * 端口组上的协议广播总数
     */
    private Double portInUnknowProtosSum;   // 端口组上的协议广播总数

    /**
     * 带宽相关信息
     */
    private Double receivedSpeedMax;  // 接收流量带宽最大值
    private Double receivedSpeedMin;    //接收流量带宽最小值
    private Double receivedSpeedAvg;    //接收流量带宽平均值
    private Double transmittedSpeedMax;    //发送流量带宽最大值
    private Double transmittedSpeedMin;    //发送流量带宽最小值
    private Double transmittedSpeedAvg;    //发送流量带宽平均值

    /**
     * 发包数相关信息
     */
    private Double ifInPpsMax;  // 接收包数最大值
    private Double ifInPpsMin;  // 接收包数最小值
    private Double ifInPpsAvg;  // 接收包数平均值
    private Double ifOutPpsMax;  // 发送包数最大值
    private Double ifOutPpsMin;  // 发送包数最小值
    private Double ifOutPpsAvg;  // 发送包数平均值

    // Indexed alone so time-range queries that ignore deviceId can still use an index.
    @Indexed
    private Date createTime;    // 创建时间
}
