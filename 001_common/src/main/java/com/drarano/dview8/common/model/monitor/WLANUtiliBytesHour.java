/*
 * Maps one document of the MongoDB collection DView8_WLANUtiliBytes_Hour, holding a device's byte
 * counts, packet deltas and speeds.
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
@AllArgsConstructor
@NoArgsConstructor
@Document(collection = "DView8_WLANUtiliBytes_Hour")
public class WLANUtiliBytesHour {
	private @Id String id;

	// 设备 codeno
	private @Indexed String deviceId;

	// 接收字节数
	private Double rxBytes;

	// 发送字节数
	private Double txBytes;

	// 接收包增量
	private Double receivedDiff;

	// 发送包增量
	private Double transmittedDiff;
	
	/**
	 * A primitive long defaults to 0 when unset, never null.
	 */
	private long timestampDiff;

	// 接收速率
	private Double rxSpeed;

	// 发送速率
	private Double txSpeed;
	
	/**
	 * The TTL index lets MongoDB delete each document about 4200 seconds (70 minutes) after this
	 * time.
	 */
	private @Indexed(expireAfterSeconds = 4200) Date createTime;
	
	private long createTimestamp;
}
