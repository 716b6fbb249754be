package com.drarano.dview8.webapi.dto.input.event;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * 非告警事件上报
 *
 */

@Getter
@Setter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class NoAlarmInDto {

	/**
	 * 设备ID
	 */
	private String deviceId;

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
	 * 时间戳
	 */
	private Long dateTime;

	/**
	 * 端口索引列表
	 */
	private List<String> portIndexes;

}
