/*
 * Holds the same sFlow packet fields as the 8-hour model but maps them to the MongoDB collection
 * sFlow_samplerData_1day, with Lombok-generated accessors.
 */
package com.drarano.dview8.common.model.sflow;

import java.util.Date;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 天sflow报文.
 */

@Data
@Document(collection = "sFlow_samplerData_1day")
public class SflowPacketOneQuarter {

	@Id
	private String sFlowPacketId;

	@Indexed
	private String deviceId;

	/**
	 * The device, interface and creation-time fields each carry a single-field index, not a
	 * compound one.
	 */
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
	 * Unlike the primitive originalLength, this can be null when no count is set.
	 */
	private Long packets;

	@Indexed
	private Date createTime;
}
