/*
 * Carries one device's cluster record out of the web API: ids, master switch, peer switch list,
 * and creation and update times held both as Date and as long timestamps.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import com.drarano.dview8.common.dto.monitor.ClusterPeerSwitchDTO;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@Data
public class ClusterInfoOutDto implements Serializable {
	
	private static final long serialVersionUID = -7456608944842690074L;

	/**
	 * 主键id
	 */
	private String id;
	
	/**
	 * 设备id
	 */
	private String deviceId;
	
	/**
	 * 集群id
	 */
	private String clusterId;
	
	/**
	 * 集群主交换机
	 */
	private String clusterMatser;
	
	/**
	 * 集群交换机列表
	 */
	private List<ClusterPeerSwitchDTO> switchs;
	
	/**
	 * 创建时间
	 */
	private Date createTime;
	
	/**
	 * 更新时间
	 */
	private Date updateTime;
	
	/**
	 * 创建时间
	 */
	private long createTimestamp;
	
	/**
	 * 更新时间
	 */
	private long updateTimestamp;
	
	public ClusterInfoOutDto(){}

	/**
	 * Assigns each argument to its field as given; the switch list is stored by reference, so
	 * later changes to the caller's list show here.
	 */
	public ClusterInfoOutDto(String id, String deviceId, String clusterId, String clusterMatser,
			List<ClusterPeerSwitchDTO> switchs, Date createTime, Date updateTime, long createTimestamp,
			long updateTimestamp) {
		this.id = id;
		this.deviceId = deviceId;
		this.clusterId = clusterId;
		this.clusterMatser = clusterMatser;
		this.switchs = switchs;
		this.createTime = createTime;
		this.updateTime = updateTime;
		this.createTimestamp = createTimestamp;
		this.updateTimestamp = updateTimestamp;
	}
	

}
