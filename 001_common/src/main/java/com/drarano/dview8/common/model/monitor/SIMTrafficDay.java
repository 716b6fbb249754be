/*
 * Maps one document of the daily SIM traffic collection: for each device, the day's byte totals
 * and its download and upload speed maximum, minimum and average, with a creation time.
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
@Document(collection = "DView8_SIMTraffic_Day")
public class SIMTrafficDay {

    @Id
    private String 	id;
    
    @Indexed
    private String 		deviceId;
    
    private Long 		statSIMTotalDLSum;					//设备流量日统计 下行流量(Bytes)
    private Long 		statSIMTotalULSum;					//设备流量日统计 上行流量(Bytes)
    
    private Double 		statSIMTotalDLSpeedMax;				// 设备流量日统计 下行流量速率日最大值(KB/s)
    private Double 		statSIMTotalDLSpeedMin;				// 设备流量日统计 下行流量速率日最小值(KB/s)
    private Double 		statSIMTotalDLSpeedAvg;				// 设备流量日统计 下行流量速率日平均值(KB/s)
    
    private Double 		statSIMTotalULSpeedAvg;				// 设备流量日统计 上行流量速率日平均值(KB/s)
    private Double 		statSIMTotalULSpeedMax;				// 设备流量日统计 上行流量速率日最大值(KB/s)
    private Double 		statSIMTotalULSpeedMin;				// 设备流量日统计 上行流量速率日最小值(KB/s)
    
    /**
     * As a primitive int this reads 0 when never set, which the status codes treat as activated
     * but unused.
     */
    private int 		statSIMUseStatus;					// 设备流量日统计 使用状态(0激活未使用,1使用,2作废)
    
    @Indexed
    private Date 		createTime;
}
