/*
 * Maps one network's device, online and offline counts to a MongoDB collection via Spring Data,
 * with Lombok generating accessors, equals/hashCode and both constructors.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Document(collection = "DView8_OnlineStatistics_Hour")
@Data
@AllArgsConstructor
@NoArgsConstructor
public class OnlineStatisticsHour {
	
	@Id
	private String pingId;
	
	private String networkId;
	
	private Integer deviceCount;
	
	private Integer onlineCount;
	
	private Integer offlineCount;
	
	/**
	 * The TTL index makes MongoDB delete each document about 4200 seconds (70 minutes) after
	 * createTime; documents without a createTime never expire.
	 */
	@Indexed(expireAfterSeconds = 4200)
	private Date createTime;	
}
