/*
 * Maps each document of the MongoDB collection sFlow_samplerData_15min to a Lombok @Data bean, one
 * sampled flow per record, tagged with its device, interface and creation time.
 */
package com.drarano.dview8.common.model.sflow;

import java.util.Date;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "sFlow_samplerData_15min")
@Data
public class SflowPacketOneDay {
	/**
	 * Spring Data stores this field as the document's _id.
	 */
	@Id
	private String sFlowPacketId;
	@Indexed
	private String deviceId;
	@Indexed
	private String ifIndex;
	private String inputIndex;
	private String outputIndex;
	private String sourceMac;
	private String destinationMac;
	private double originalLength;
	private String protocol;
	private String dscpName;// dscp优先级
	private String sourceIp;
	private String destinationIp;
	private String sourcePort;
	private String destinationPort;
	private Long packets;// 流量
	/**
	 * deviceId, ifIndex and createTime each carry their own single-field index, not one compound
	 * index.
	 */
	@Indexed
	private Date createTime;
	

}
