/*
 * Serializable detail row for one device in a status listing: identity, model, category, node
 * kind, site and network, IP, and last online start time; startTime is a numeric Long, while
 * duration is carried as a String, so any formatting happens before it is set.
 */
package com.drarano.dview8.webapi.dto.output.dashboard;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Description 不同状态下的设备详情，输出类型
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class StatusDeviceOutDto implements  Serializable{

	private static final long serialVersionUID = 2966055695773047253L;

	/**
	 * 设备ID
	 */
	private String deviceId;
	/**
	 * 设备型号
	 */
	private String deviceImage;
	/**
	 * 设备名称
	 */
	private String deviceName;
	/**
	 * 设备分类
	 */
	private String deviceCategory;
	/**
	 *他是哪种节点 设备或 AP
	 */
	private String deviceMode;
	/**
	 * 网站和网络
	 */
	private String siteAndNet;
	/**
	 * 最后一次在线开始时间
	 */
	private Long startTime;

	/**
	 *   离线时间
	 */
	private String duration;

	/**
	 * 设备IP （拓扑使用）
	 */
	private String ipAddr;

}
