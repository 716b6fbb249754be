/*
 * Maps a MongoDB document in DView8_OnlineStatistics_Day that holds one network's average device,
 * online and offline counts, stamped with a creation time.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * pingId maps to the document's _id, and the index on createTime lets queries that filter or sort
 * by creation time avoid a full collection scan.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@AllArgsConstructor
@NoArgsConstructor
@Document(collection = "DView8_OnlineStatistics_Day")
public class OnlineStatisticsDay {
	/**
	 * 数据唯一ID
	 */
	@Id
	private String pingId;
	/**
	 * 网络ID
	 */
	private String networkId;
	/**
	 * 设备数量平均值
	 */
	private Integer deviceCountAvg;
	/**
	 * 在线设备数量平均值
	 */
	private Integer onlineCountAvg;
	/**
	 * 离线设备数量平均值
	 */
	private Integer offlineCountAvg;
	/**
	 * 数据创建时间
	 */
	@Indexed
	private Date createTime;
}
