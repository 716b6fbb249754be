/*
 * Holds one MongoDB document of packet statistics for a device: sums of received and transmitted
 * packet-count differences, plus average, minimum and maximum of those differences and of receive
 * and transmit speeds. Lombok supplies accessors, equals/hashCode and both constructors.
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
 * The all-args constructor takes the fields in declaration order, so inserting or moving a field
 * shifts its parameters.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Document(collection = "DView8_WLANUtiliPkts_Day")
public class WLANUtiliPacketsDay {
	@Id
	private String id;

	@Indexed
	// 设备ID
	private String deviceId;

	// 收到报文数之差之和
	private Double receivedDiffSum;
	// 发送报文数之差之和
	private Double transmittedDiffSum;

	// 收到报文数之差Avg
	private Double receivedDiffAvg;
	// 收到报文数之差Min
	private Double receivedDiffMin;
	// 收到报文数之差Max
	private Double receivedDiffMax;

	// 发送报文数之差Avg
	private Double transmittedDiffAvg;
	// 发送报文数之差Min
	private Double transmittedDiffMin;
	// 发送报文数之差Max
	private Double transmittedDiffMax;

	// 收包速度Avg
	private Double rxSpeedAvg;
	// 收包速度Min
	private Double rxSpeedMin;
	// 收包速度Max
	private Double rxSpeedMax;

	// 发包速度Avg
	private Double txSpeedAvg;
	// 发包速度Min
	private Double txSpeedMin;
	// 发包速度Max
	private Double txSpeedMax;

	/**
	 * A plain index with no expiry, so MongoDB does not remove these documents on its own.
	 */
	@Indexed
	// 创建时间
	private Date createTime;
}
