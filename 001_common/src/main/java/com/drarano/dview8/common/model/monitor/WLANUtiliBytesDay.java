/*
 * Maps one document of the MongoDB collection DView8_WLANUtiliBytes_Day. Each document holds
 * per-device average, sum, minimum and maximum of packet deltas and of receive and transmit
 * speeds. Lombok generates accessors, equals, hashCode and both constructors.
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
@Document(collection = "DView8_WLANUtiliBytes_Day")
public class WLANUtiliBytesDay{
	private @Id String id;

	// 设备 codeno
	private @Indexed String deviceId;

	// 接收包增量
	private Double receivedDiffAvg;
	/**
	 * Both sums are declared here, so the all-args constructor takes transmittedDiffSum right
	 * after receivedDiffSum and before the receive min and max.
	 */
	private Double receivedDiffSum;
	private Double transmittedDiffSum;
	private Double receivedDiffMin;
	private Double receivedDiffMax;

	// 发送包增量
	private Double transmittedDiffAvg;
	private Double transmittedDiffMin;
	private Double transmittedDiffMax;

	// 接收速率
	private Double rxSpeedAvg;
	private Double rxSpeedMin;
	private Double rxSpeedMax;

	// 发送速率
	private Double txSpeedAvg;
	private Double txSpeedMin;
	private Double txSpeedMax;
	
	/**
	 * Indexed without expireAfterSeconds, so MongoDB does not delete these documents by age.
	 */
	private @Indexed Date createTime;
}
