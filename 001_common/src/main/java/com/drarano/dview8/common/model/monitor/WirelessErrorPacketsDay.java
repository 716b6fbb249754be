/*
 * Stores one MongoDB document per record in the DView8_WirelessErrorPkts_Day collection: a
 * device's sum, average, minimum and maximum of received and transmitted differences, plus
 * average, minimum and maximum rx and tx speeds. Lombok supplies accessors, equals, hashCode,
 * toString and the empty constructor Spring Data uses when reading documents back.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.Data;
import lombok.NoArgsConstructor;

@Document(collection = "DView8_WirelessErrorPkts_Day")
@Data
@NoArgsConstructor
public class WirelessErrorPacketsDay {
	@Id
	private String id;
	
	/**
	 * Indexed so that queries filtering by device avoid scanning the whole collection.
	 */
	@Indexed
	private String deviceId;
	
	private Double receivedDiffSum;

	private Double transmittedDiffSum;

	private Double receivedDiffAvg;

	private Double receivedDiffMin;

	private Double receivedDiffMax;
	
	private Double transmittedDiffAvg;
	
	private Double transmittedDiffMin;
	
	private Double transmittedDiffMax;
	
	private Double rxSpeedAvg;

	private Double rxSpeedMin;

	private Double rxSpeedMax;
	
	private Double txSpeedAvg;
	
	private Double txSpeedMin;
	
	private Double txSpeedMax;
	
	/**
	 * Indexed for queries over time ranges; it has no expiry setting, so documents stay until
	 * something removes them.
	 */
	@Indexed
	private Date createTime;

	/**
	 * Fourteen parameters share type Double, so swapping two still compiles; callers must keep
	 * exactly this order.
	 */
	public WirelessErrorPacketsDay(String id, String deviceId, Double receivedDiffSum, Double transmittedDiffSum, Double receivedDiffAvg,
			Double receivedDiffMin, Double receivedDiffMax, Double transmittedDiffAvg, Double transmittedDiffMin, Double transmittedDiffMax,
			Double rxSpeedAvg, Double rxSpeedMin, Double rxSpeedMax, Double txSpeedAvg, Double txSpeedMin, Double txSpeedMax, Date createTime) {
		super();
		this.id = id;
		this.deviceId = deviceId;
		this.receivedDiffSum = receivedDiffSum;
		this.transmittedDiffSum = transmittedDiffSum;
		this.receivedDiffAvg = receivedDiffAvg;
		this.receivedDiffMin = receivedDiffMin;
		this.receivedDiffMax = receivedDiffMax;
		this.transmittedDiffAvg = transmittedDiffAvg;
		this.transmittedDiffMin = transmittedDiffMin;
		this.transmittedDiffMax = transmittedDiffMax;
		this.rxSpeedAvg = rxSpeedAvg;
		this.rxSpeedMin = rxSpeedMin;
		this.rxSpeedMax = rxSpeedMax;
		this.txSpeedAvg = txSpeedAvg;
		this.txSpeedMin = txSpeedMin;
		this.txSpeedMax = txSpeedMax;
		this.createTime = createTime;
	}
}
