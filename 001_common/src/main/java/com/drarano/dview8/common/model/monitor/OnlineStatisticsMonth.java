/*
 * Holds per-network average device, online and offline counts as MongoDB documents; Lombok's
 * all-args constructor takes fields in declaration order, pingId first.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Document(collection = "DView8_OnlineStatistics_Month")
@Data
@AllArgsConstructor
@NoArgsConstructor
public class OnlineStatisticsMonth {
	
	/**
	 * pingId becomes the document _id, so a repository save with an existing pingId overwrites
	 * that document.
	 */
	@Id
	private String pingId;
	
	private String networkId;
	
	private Integer deviceCountAvg;
	
	private Integer onlineCountAvg;
	
	private Integer offlineCountAvg;
	
	/**
	 * This index has no expiry, unlike the hourly collection, so documents remain until removed.
	 */
	@Indexed
	private Date createTime;	
}
