/*
 * Maps one sampled sFlow packet record to a document in the MongoDB collection
 * sFlow_samplerData_8hour. Lombok's @Data generates the getters, setters, equals, hashCode and
 * toString.
 */
package com.drarano.dview8.common.model.sflow;

import java.util.Date;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 8小时sflow报文.
 */

@Data
@Document(collection = "sFlow_samplerData_8hour")
public class SflowPacketOneMonth {

	/**
	 * Mapped to the document's _id, so each stored record needs a distinct value.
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

	private String dscpName;

	private String sourceIp;

	private String destinationIp;

	private String sourcePort;

	private String destinationPort;

	/**
	 * Boxed, so it stays null when unset, whereas the primitive originalLength defaults to 0.
	 */
	private Long packets;

	@Indexed
	private Date createTime;
}
