/*
 * Holds one network's topology tree for output: its identifying names, the root nodes below it,
 * the address ranges used for discovery, and device counts grouped by status as key-value pairs.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import com.drarano.dview8.common.model.topology.KeyValue;

import java.util.List;

import org.springframework.data.annotation.Transient;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 功能描述：拓扑树对象
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class TopologyTreeMap {
	
	@Transient
	private static final long serialVersionUID = 1L;
	
	/**
	 * id
	 */
	private String networkId;
	
	/**
	 * Network name
	 */
	private String networkName;
	
	/**
	 * 名称
	 */
	private String name;
	
	/**
	 * 拓扑根节点对象
	 */
	private List<TopologyTreeRoot> roots;
	
	/**
	 * 发现范围
	 */
	private List<String> discoveryRanges;
	
	/**
	 * 设备数量统计
	 */
	private List<KeyValue> deviceStatusCount;
}
