/*
 * Maps per-network average device, online and offline counts into a MongoDB collection, keyed by
 * pingId, with Lombok supplying accessors and constructors.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Document(collection = "DView8_OnlineStatistics_Quarter")
@Data
@AllArgsConstructor
@NoArgsConstructor
public class OnlineStatisticsQuarter {
	
	@Id
	private String pingId;
	
	private String networkId;
	
	private Integer deviceCountAvg;
	
	private Integer onlineCountAvg;
	
	private Integer offlineCountAvg;
	
	/**
	 * This index speeds queries and sorts on createTime; it sets no TTL, so stored averages
	 * persist.
	 */
	@Indexed
	private Date createTime;	
}
