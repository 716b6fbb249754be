/*
 * Stores a network's average device, online and offline counts as MongoDB documents; Lombok builds
 * getters, setters and both constructors from the fields.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Document(collection = "DView8_OnlineStatistics_Week")
@Data
@AllArgsConstructor
@NoArgsConstructor
public class OnlineStatisticsWeek {
	
	@Id
	private String pingId;
	
	private String networkId;
	
	private Integer deviceCountAvg;
	
	private Integer onlineCountAvg;
	
	private Integer offlineCountAvg;
	
	/**
	 * This index on createTime has no expireAfterSeconds, so unlike the hourly data these
	 * documents are kept.
	 */
	@Indexed
	private Date createTime;	
}
