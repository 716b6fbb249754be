/*
 * Carries an actively reported event as plain fields, with Lombok generating accessors, equals,
 * hashCode, toString and both constructors; the all-args constructor takes fields in declaration
 * order, so reordering them changes its signature.
 */
package com.drarano.dview8.webapi.dto.input.event;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * 事件主动上报
 *
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class ActiveEventInDto {

	/**
	 * 组织ID
	 */
	private String orgId;

	/**
	 * 站点ID
	 */
	private String siteId;

	/**
	 * 网络ID
	 */
	private String networkId;

	/**
	 * IP
	 */
	private String ip;

	/**
	 * 是否是告警事件
	 */
	private Boolean isAlarm;

	/**
	 * 事件名称
	 */
	private String name;

	/**
	 * 设备类别
	 */
	private String deviceCategory;

	/**
	 * 版本
	 */
	private String version;

	/**
	 * 是否是模板
	 */
	private Boolean isTemplate;

	/**
	 * 消息
	 */
	private String message;

	/**
	 * 事件类型
	 */
	private String type;

	/**
	 * 事件子类型
	 */
	private String detailType;

	/**
	 * 事件等级
	 */
	private String level;

	/**
	 * Start time, boxed as Long so it stays null when not supplied.
	 */
	private Long startTime;

	/**
	 * End time, also a nullable Long.
	 */
	private Long endTime;

	/**
	 * 设备ID
	 */
	private String deviceId;

}
