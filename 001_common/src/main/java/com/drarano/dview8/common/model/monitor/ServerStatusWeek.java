/*
 * Has the same fields and Lombok-generated members as the quarter document but is mapped to a
 * separate collection for weeks, so records of the two kinds are stored and queried apart. Code
 * that converts between the two classes must keep the two field lists in step, because the
 * all-args constructors depend on field order.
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
 * 服务器状态信息（每周整理）
 *
 */
@Document(collection = "DView8_ServerStatus_Week")
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ServerStatusWeek {

    /**
     * Being static, this value is ignored by the mapping and never persisted.
     */
    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * Becomes the _id field, and saving with a null value lets MongoDB assign an ObjectId.
     */
    @Id
    private String id;

    // PC Server ID
    private String serverId;

    // Server Type
    private String serverType;

    // Device ID
    private String deviceId;

    // CPU使用率
    private Double cpuUsage;

    // 内存使用率
    private Double memoryUsage;

    // 磁盘使用率
    private Double diskUsage;

    // 当前网络接收总流量
    private Long currentRxTraffic;

    // 当前网络发送总流量
    private Long currentTxTraffic;

    // 当前网络接收速率
    private Long currentRxSpeed;

    // 当前网络发送速率
    private Long currentTxSpeed;

    /**
     * This is the only indexed field, so lookups by time range are the ones this index supports.
     */
    @Indexed
    private Date createTime;

    // Create Time Stamp
    private Long crateTimeStamp;

}
