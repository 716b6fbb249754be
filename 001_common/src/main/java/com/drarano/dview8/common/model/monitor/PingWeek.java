/*
 * MongoDB document stored in DView8_Ping_Week holding one device's ping statistics: maximum,
 * minimum and average latency, pings sent and replies received, plus the creation time. Lombok
 * generates accessors, equals, hashCode, toString and both constructors.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.CompoundIndex;
import org.springframework.data.mongodb.core.index.CompoundIndexes;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Ping周统计数据表
 */
@Data
@Document(collection = "DView8_Ping_Week")
@CompoundIndexes({
	// The ascending deviceId-then-createTime index serves queries that pick one device and range
	// over time.
	@CompoundIndex(name = "deviceId_1_createTime_1",
		def = "{'deviceId': 1, 'createTime': 1}")
})
@AllArgsConstructor
@NoArgsConstructor(force = true)
public class PingWeek {

	// Maps to the MongoDB _id field.
	@Id
	private String pingId;
	
	/**
	 * 设备ID
	 */
	@Indexed
	private String deviceId;
	
	/**
	 * 最大时延
	 */
	private Long responseTimeMax;
	
	/**
	 * 最小时延
	 */
	private Long responseTimeMin;
	
	/**
	 * 平均时延
	 */
	private Long responseTimeAvg;
	
	/**
	 * ping次数
	 */
	private Integer pingCount;
	
	/**
	 * 收到回复的次数
	 */
	private Integer onlineCount;
	
	/**
	 * 创建时间
	 */
	@Indexed
	private Date createTime;
}
