/*
 * Holds one per-device MongoDB document in DView8_WirelessErrorPkts_Hour with error packet counts,
 * received and transmitted differences over a time span, and rx and tx speeds. Lombok generates
 * accessors and the no-argument constructor used for mapping.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.Data;
import lombok.NoArgsConstructor;

@Document(collection = "DView8_WirelessErrorPkts_Hour")
@Data
@NoArgsConstructor
public class WirelessErrorPacketsHour {
	@Id
	private String id;

	@Indexed
	private String deviceId;
	
	private Double rxErrorPkts;
    
    private Double txErrorPkts;

    private Double receivedDiff;
    
    private Double transmittedDiff;
    
    /**
     * Primitive long, so it defaults to 0 rather than null, unlike the Double fields.
     */
    private long timestampDiff;
    
    private Double	txSpeed;
	
    private Double	rxSpeed;
	
	/**
	 * MongoDB's TTL monitor deletes a document in the background once createTime is more than 4200
	 * seconds (70 minutes) in the past.
	 */
	@Indexed(expireAfterSeconds = 4200)
	private Date createTime;
	
	/**
	 * Numeric copy of the creation time with no index, so it plays no part in expiry.
	 */
	private long createTimestamp;

	public WirelessErrorPacketsHour(String id, String deviceId, Double rxErrorPkts, Double txErrorPkts,
			Double receivedDiff, Double transmittedDiff, long timestampDiff, Double txSpeed, Double rxSpeed,
			Date createTime, long createTimestamp) {
		super();
		this.id = id;
		this.deviceId = deviceId;
		this.rxErrorPkts = rxErrorPkts;
		this.txErrorPkts = txErrorPkts;
		this.receivedDiff = receivedDiff;
		this.transmittedDiff = transmittedDiff;
		this.timestampDiff = timestampDiff;
		this.txSpeed = txSpeed;
		this.rxSpeed = rxSpeed;
		this.createTime = createTime;
		this.createTimestamp = createTimestamp;
	}
}
