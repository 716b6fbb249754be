/*
 * Holds one branch site submitted for network setup: the network and site names, whether it is
 * managed automatically, and a discovery range string. Lombok builds the accessors and both
 * constructors.
 */
package com.drarano.dview8.webapi.dto.input.network;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 
 * @description 用于接收一个分部节点的数据
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class SitesInDto implements Serializable{
	private static final long serialVersionUID = 1L;
	// 网络名称
	/** 网络名称 */
	private String netWorkName;
	// 分部名称
	/** 分部名称 */
	private String siteName;
	// 是否自动管理
	/** 是否自动管理 */
	private Boolean autoManaged;
	// 发现范围
	/** 发现范围 */
	private String discoveryRange;
	
}
