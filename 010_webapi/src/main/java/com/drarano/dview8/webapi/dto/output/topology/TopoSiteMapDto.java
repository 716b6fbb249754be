/*
 * Carries one site map's output data: id, naming, display type, device count, topology nodes and
 * links, discovery ranges, and device status and alarm tallies. Lombok generates the getters,
 * setters and toString, equals and hashCode over every instance field, and the no-argument and
 * all-arguments constructors. The class implements Serializable.
 */
package com.drarano.dview8.webapi.dto.output.topology;

import com.drarano.dview8.common.model.topology.KeyValue;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import org.springframework.data.annotation.Transient;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@AllArgsConstructor
@NoArgsConstructor
public class TopoSiteMapDto implements Serializable {
	@Transient
	private static final long serialVersionUID = 1L;

	/**
	 * Each instance made with the no-argument constructor gets a fresh random UUID string. Because
	 * equals compares id, two otherwise identical maps are unequal unless id is set.
	 */
	private String id = UUID.randomUUID().toString(); // 自定义地图ID，唯一标识
	private String name; // 拓扑图名称
	private String site; // 地域名称
	private String organization; // 组织名称
	private String displayType = "star"; //展现类型（星型“star|理理拓扑“topology”）
	private String manageDeviceCount; // 管理设备数量
	private List<NetworkNodesDto> networkNodes; // 拓扑节点
	private List<TopoLinkOutDto> links; // 设备关系
	private List<String> discoveryRanges; // 发现范围
	private List<KeyValue> deviceStatusCount; // 设备状态统计,包括正常数、故障数、禁用数
	private List<KeyValue> deviceAlarmStatistics; // 告警统计
	private List<TopoLinkOutDto> downUnknowsLinks;
	private String description = null; // 描述
	private String customizedTopoId; // 自定义拓扑图ID
	private String picture; // 站点顶点上的图片

}
