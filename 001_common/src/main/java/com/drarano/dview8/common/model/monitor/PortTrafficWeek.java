/*
 * Maps weekly per-port interface traffic aggregates to MongoDB documents in the
 * DView8_PortTraffic_Week collection. Lombok generates accessors, equals/hashCode, toString and
 * both constructors. The all-args constructor takes fields in declaration order, so reordering
 * fields changes its signature. The sums and rate statistics are boxed Double and may be null when
 * unset, while ifIndex is a primitive int that defaults to 0.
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

/**
 * The compound index on deviceId then createTime, both ascending, serves queries filtering by
 * device and sorting or ranging by time. Together with the single-field indexes on deviceId and
 * createTime, each insert maintains three secondary indexes besides _id, which trafficId maps to.
 */
@Document(collection = "DView8_PortTraffic_Week")
@CompoundIndexes(@CompoundIndex(name = "deviceId_1_createTime_1", def = "{'deviceId': 1, 'createTime': 1}"))
@Data
@AllArgsConstructor
@NoArgsConstructor
public class PortTrafficWeek {

	/** 主键标示 **/
	@Id
	private String trafficId;
	/** 设备标示 */
	@Indexed
	private String deviceId;
	/** 端口索引 */
	private int ifIndex;
	/** 周内端口输入字节数总和 */
	private Double ifInOctetsSum;
	/** 周内端口输出字节数总和 */
	private Double ifOutOctetsSum;
	/** 周内端口输入单播报文个数总和 */
	private Double ifInUcastPktsSum;
	/** 周内端口输入非单播报文个数总和 */
	private Double ifInNUcastPktsSum;
	/** 周内端口输入出错的报文数总和 */
	private Double ifInErrorsSum;
	/** 周内端口输入丢弃的报文数总和 */
	private Double ifInDiscardsSum;
	/** 周内端口输出单播报文个数总和 */
	private Double ifOutUcastPktsSum;
	/** 周内端口输出非单播报文个数总和 */
	private Double ifOutNUcastPktsSum;
	/** 周内端口输出出错的报文数总和 */
	private Double ifOutErrorsSum;
	/** 端口输出丢弃的报文数总和 */
	private Double ifOutDiscardsSum;
	/** 周内输入未知协议报文数总和 */
	private Double portInUnknowProtosSum;
	/** 端口接收速率(周内最大值) */
	private Double receivedSpeedMax;
	/** 端口接收速率(周内最小值) */
	private Double receivedSpeedMin;
	/** 端口接收速率(周内平均值) */
	private Double receivedSpeedAvg;
	/** 端口发送速率(周内最大值) */
	private Double transmittedSpeedMax;
	/** 端口发送速率(周内最小值) */
	private Double transmittedSpeedMin;
	/** 端口发送速率(周内平均值) */
	private Double transmittedSpeedAvg;
	/** 端口输入报文速率(周内最大值) */
	private Double ifInPpsMax;
	/** 端口输入报文速率(周内最小值) */
	private Double ifInPpsMin;
	/** 端口输入报文速率(周内平均值) */
	private Double ifInPpsAvg;
	/** 端口输出报文速率(周内最大值) */
	private Double ifOutPpsMax;
	/** 端口输出报文速率(周内最小值) */
	private Double ifOutPpsMin;
	/** 端口输出报文速率(周内平均值) */
	private Double ifOutPpsAvg;
	/** 标记创建时间 **/
	@Indexed
	private Date createTime;

}
