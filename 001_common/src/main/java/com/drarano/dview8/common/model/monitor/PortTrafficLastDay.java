/*
 * MongoDB document stored in DView8_PortTraffic_LastDay that holds one device interface's summed
 * inbound and outbound octets for the last day, with its update time.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 端口最近一天的流量信息
 */
@Data
@Document(collection = "DView8_PortTraffic_LastDay")
@AllArgsConstructor
@NoArgsConstructor
public class PortTrafficLastDay {
	
	@Id
	private String trafficId;
	
	/**
	 * Only deviceId is indexed, so lookups by ifIndex alone scan.
	 */
	@Indexed
	private String deviceId;
	
	/**
	 * Primitive int, so it reads 0 when unset.
	 */
	private int ifIndex;
	
	/**
	 * 入口流量总和
	 */
	private Double ifInOctetsSum;
	
	/**
	 * 出口流量总和
	 */
	private Double ifOutOctetsSum;
	
	/**
	 * 更新时间
	 */
	private Date updateTime;
}
