/*
 * Maps one short-lived document of the hourly SIM traffic collection: a device's raw byte
 * counters, the derived per-hour differences and speeds, and timestamps that drive expiry.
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

@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_SIMTraffic_Hour")
public class SIMTrafficHour {

    @Id
    private String 	id;
    
    @Indexed
    private String 		deviceId;
    
    private Long 		statSIMTotalDL;			// 设备当前流量(SIM卡)下行流量当前值 (Bytes)
    private Long 		statSIMTotalUL;			// 设备当前流量(SIM卡)上行流量当前值(Bytes)
    private int			statSIMUseStatus;		// 设备流量(当前小时)统计 使用状态(0激活未使用,1使用,2作废)
    
    private Double 		statSIMTotalDLDiff;		// 设备当前流量出现溢出下行流量差值（MB），为 插件设备流量(SIM卡)实际下行流量之差 + 溢出流量
    private Double 		statSIMTotalULDiff;		// 设备当前流量(当前小时)上行流量差值（MB），为 插件设备流量(SIM卡)实际上行流量之差 + 溢出流量
    
    private Double 		statSIMTotalDLSpeed;	// 设备当前流量下行流量速率(KB/s)
    private Double 		statSIMTotalULSpeed;	// 设备当前流量上行流量速率(KB/s)
    
    /**
     * 3600 + 600 = 4200 seconds; MongoDB's background TTL task deletes each document once
     * createTime is that old, so removal can lag slightly, and a null or non-date value never
     * expires.
     */
    @Indexed(expireAfterSeconds = 3600+600)
    private Date 		createTime;				// 流量统计记录创建时间，同时作为 TTL ，过期时间为60分钟+10分钟
    
    private long        createTimestamp;
}
