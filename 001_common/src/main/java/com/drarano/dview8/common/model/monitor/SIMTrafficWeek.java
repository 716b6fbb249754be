package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 流量管理-按周统计统计表
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Document(collection = "DView8_SIMTraffic_Week")
public class SIMTrafficWeek {

	/**
	 * This is the row id. The statistic fields use boxed types,
	 * so a value missing from a stored document reads back as null. statSIMUseStatus is a
	 * primitive and reads back as 0.
	 */
	@Id
	private String id;

	/** 设备标识ID */
	@Indexed
	private String deviceId;

	/**
	 * 流量信息 周累计下行流量数
	 */
	private Long statSIMTotalDLSum;

	/** 周累计上行流量数 */
	private Long statSIMTotalULSum;

	/** 周当日峰值下行流量速度 */
	private Double statSIMTotalDLSpeedMax;

	/** 周当日最低下行流量速度数 */
	private Double statSIMTotalDLSpeedMin;

	/** 周当日平均下行流量速度数 */
	private Double statSIMTotalDLSpeedAvg;

	/** 周当日平均上行流量速度数 */
	private Double statSIMTotalULSpeedAvg;

	/** 周当日峰值上行流量速度数 */
	private Double statSIMTotalULSpeedMax;

	/** 周当日最低上行流量速度数 */
	private Double statSIMTotalULSpeedMin;

	/**
	 * SIM卡统计信息 流量使用状态
	 */
	private int statSIMUseStatus;

	/** 该记录记录的日期 */
	@Indexed
	private Date createTime;
}
