/*
 * Maps each document of the MongoDB collection sFlow_samplerData_raw to a Lombok @Data bean with
 * the same fields as SflowPacketOneDay, declared in a different order.
 */
package com.drarano.dview8.common.model.sflow;

import java.util.Date;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "sFlow_samplerData_raw")
@Data
public class SflowPacketOneHour {
	@Id
	private String sFlowPacketId;
	/**
	 * deviceId, ifIndex and createTime are each declared as a separate single-field index.
	 */
	@Indexed
	private String deviceId;
	@Indexed
	private String ifIndex;
	private String inputIndex;
	private String outputIndex;
	private String sourceMac;
	private String destinationMac;
	private double originalLength;
	private String dscpName;// dscp优先级
	private String sourceIp;
	private String destinationIp;
	private String sourcePort;
	private String destinationPort;
	private String protocol;
	private Long packets;// 流量
	@Indexed
	private Date createTime;

}
