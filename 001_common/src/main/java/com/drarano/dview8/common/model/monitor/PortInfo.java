/*
 * Groups a list of port status entries under a single interface index; Lombok generates accessors
 * and constructors.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 设备的端口信息
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class PortInfo {
	private int ifIndex;
	
	private List<PortStatusItem> portStatusList;
}
