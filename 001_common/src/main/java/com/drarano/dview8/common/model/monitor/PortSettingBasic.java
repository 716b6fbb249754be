/*
 * Serializable monitoring setting for one port: interface index, whether monitoring is on, and its
 * polling interval.
 */
package com.drarano.dview8.common.model.monitor;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 端口监控设置基本信息
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class PortSettingBasic implements Serializable {
	
	/**
	 * Fixed serialization version for this class's serialized form.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * 端口索引
	 */
	private Integer ifIndex;
	
	/**
	 * 是否给此端口做监控，false is 不监控，true is 监控
	 */
	private Boolean isOpen;
	
	/**
	 * 此端口的监控时间间隔
	 */
	private Integer interval;
	
}
