/*
 * Maps port-traffic documents for one device interface to a MongoDB collection, with Lombok
 * generating accessors, equals, hashCode, toString and both constructors. The compound index on
 * deviceId then createTime serves queries that match a device and range or sort by time.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.CompoundIndex;
import org.springframework.data.mongodb.core.index.CompoundIndexes;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Document(collection = "DView8_PortTraffic_Hour")
@CompoundIndexes({ @CompoundIndex(name = "deviceId_1_createTime_1", def = "{'deviceId': 1, 'createTime': 1}") })
@Data
@AllArgsConstructor
@NoArgsConstructor
public class PortTrafficHour {
	@Id
	private String trafficId;
	@Indexed
	private String deviceId;
	
	// Being a primitive int, ifIndex reads as 0 rather than null when a stored document lacks it.
	private int ifIndex;
	
	private Double ifInOctets;
	private Double ifInUcastPkts;
	private Double ifInNUcastPkts;
	private Double ifInErrors;
	
	private Double ifOutOctets;
	private Double ifOutUcastPkts;
	private Double ifOutNUcastPkts;
	private Double ifOutErrors;
	
	private Double ifInDiscards;
	private Double ifOutDiscards;
	
	private Double ifInOctetsDiff;
	private Double ifOutOctetsDiff;
	
	private Double ifInUcastPktsDiff;
	private Double ifInNUcastPktsDiff;
	
	private Double ifOutUcastPktsDiff;
	private Double ifOutNUcastPktsDiff;
	
	
	private Double ifInErrorsDiff;
	private Double ifOutErrorsDiff;
	
	private Double ifInDiscardsDiff;
	private Double ifOutDiscardsDiff;
	
	private Double portInUnknowProtos;
	
	private Double receivedSpeed;
	private Double transmittedSpeed;
	
	private Double ifInPps;
	private Double ifOutPps;
	
	private Long timestampDiff;
	
	private String status;
	
	private Long speed;
	private Double utilization;
	
	// MongoDB's TTL monitor removes each document roughly 3600 seconds after its createTime; a
	// document whose createTime is null or not a date never expires.
	@Indexed(expireAfterSeconds=3600)
	private Date createTime;
}
