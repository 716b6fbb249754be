/*
 * Pairs an interface index with an on/off flag; both are boxed, so either may be null.
 */
package com.drarano.dview8.common.model.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 端口开关设置
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class PortMonitorSetting {
	private Integer ifIndex;
	
	private Boolean isOpen;
}
