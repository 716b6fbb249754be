/*
 * Maps one document of the MongoDB collection DView8_ServerStatus_Day: a server's CPU, memory and
 * disk usage plus network traffic counters and speeds, tied to a device, with a creation date and
 * an indexed crateTimeStamp for time-based queries; Lombok generates accessors, equality and both
 * constructors.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 
 * 描述:DView8_ServerStatus_Day的数据映射
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Document(collection="DView8_ServerStatus_Day")
public class ServerStatusDay {

    @Transient
    private static final long serialVersionUID = 1L;
    
    /**
     * Maps to MongoDB's _id; when null on insert, Spring Data generates one.
     */
    @Id
    private String id;

    /** 服务器标识 */
    private String serverId;

    /** 服务类型 */
    private String serverType;

    /** 设备标识ID */
    private String deviceId;
    
    /** CPU占用 */
    private Double cpuUsage;

    /** 内存占用 */
    private Double memoryUsage;

    /** 硬盘用量 */
    private Double diskUsage;

    /** 当前网卡接收的流量 */
    private Long currentRxTraffic;

    /** 当前网卡发送的流量 */
    private Long currentTxTraffic;

    /** 当前接收流量的速度 */
    private Long currentRxSpeed;

    /** 当前发送流量的速度 */
    private Long currentTxSpeed;
    
    /**创建时间*/
    private Date createTime;
    
    /**时间戳*/
    @Indexed
    private Long crateTimeStamp;
    
    
}
