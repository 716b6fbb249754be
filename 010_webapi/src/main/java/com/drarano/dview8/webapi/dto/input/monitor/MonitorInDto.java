/*
 * Holds real-time monitoring request input as three strings, with Lombok generating accessors,
 * equals/hashCode, toString and both constructors.
 */
package com.drarano.dview8.webapi.dto.input.monitor;

import java.io.Serializable;

import org.springframework.data.annotation.Transient;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 实时监控入参Dto
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MonitorInDto implements Serializable {

	/**
	 * Being static, this is left out of the all-args constructor, which takes deviceId, monitorId
	 * and type in that order.
	 */
	@Transient
	private static final long serialVersionUID = 1L;
	
	/**
	 * 终端设备id
	 */
	private String deviceId;
	
	/**
	 * 监控项id
	 */
	private String monitorId;
	
	/**
	 * 类型
	 */
	private String type;
	
}
