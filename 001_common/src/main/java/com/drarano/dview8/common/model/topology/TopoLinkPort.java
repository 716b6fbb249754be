/*
 * Holds one end of a topology link: the device and port it sits on, its traffic and error figures,
 * and its aggregation details. Rates and ratios are kept as text that defaults to "0", while the
 * numeric rate copies start out null. Lombok generates the accessors, equals, hashCode, toString
 * and both constructors, so every instance field counts toward equality.
 */
package com.drarano.dview8.common.model.topology;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.annotation.Transient;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * The all-arguments constructor takes fields in declaration order, so reordering fields changes
 * its signature. Lombok names the isLACP flag's accessors isLACP() and setLACP().
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class TopoLinkPort implements Serializable {
	
	@Transient
	private static final long serialVersionUID = 1L;
	/**
	 * 端口所在设备的IP地址	
	 */
	private String devIp;
	/**
	 * 端口所在设备的名称
	 */
	private String devName;
	/**
	 * 端口的index
	 */
	private String portIndex;
	/**
	 * 端口的名称
	 */
	private String portName;
	/**
	 * 生成树算法中已经被block的端口 
	 */
	private List<ActivePort> blockPorts;
	/**
	 * 端口的发送流量 
	 */
	private String txRate = "0";
	/**
	 * 端口的接收流量
	 */
	private String rxRate = "0";
	/**
	 * 端口的发送流量（数值）
	 */
	private Double txRateDouble;
	/**
	 * 端口的接收流量（数值）
	 */
	private Double rxRateDouble;
	/**
	 * 端口的带宽
	 */
	String speed = "0";
	/**
	 * 端口使用率
	 */
	private String utilization = "0";
	/**
	 * 端口差错率
	 */
	private String errorUtilization = "0";
	/**
	 * 端口丢包率
	 */
	private String discardUtilization = "0";
	/**
	 * 端口的vlan id，如果没有则默认为N/A
	 */
	private String vlanId = "N/A";
	/**
	 * 如果为聚合端口，里面包含的端口列表
	 */
	private List<ActivePort> activePorts;
	/**
	 * 聚合组成员的列表
	 */
	private List<ActivePort> memberPorts;
	/**
	 * 端口的聚合号
	 */
	private String lacpGroupId;
	/**
	 * 是否是lacp 默认是普通物理端口
	 */
	private boolean isLACP;

}
