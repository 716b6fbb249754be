/*
 * Stores one reading of a device's packet counters in MongoDB, with the differences from an
 * earlier reading, the time between them, and receive and transmit speeds. A TTL index on
 * createTime lets MongoDB delete each document 4200 seconds (70 minutes) after that time.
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

/**
 * timestampDiff and createTimestamp are primitive longs, so an instance built with the no-arg
 * constructor holds 0 in them, while the Double fields hold null.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Document(collection = "DView8_WLANUtiliPkts_Hour")
public class WLANUtiliPacketsHour {
	@Id
	private String id;

	@Indexed
	// 设备ID
	private String deviceId;

	// 收到报文总数
	private Double rxPkts;

	// 发送报文总数
	private Double txPkts;
	
	// 收到报文数之差
	private Double receivedDiff;
	
	// 发送报文数之差
	private Double transmittedDiff;
	
	// 时间差
	private long timestampDiff;
	
	// 收包速度
	private Double rxSpeed;
	
	// 发包速度
	private Double txSpeed;
	
	// 创建时间, 70分钟后过期
	@Indexed(expireAfterSeconds = 70 * 60)
	private Date createTime;
	
	// 接口数据的时间
	private long createTimestamp;
	
}
