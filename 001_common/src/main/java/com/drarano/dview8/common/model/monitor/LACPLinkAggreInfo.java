/*
 * Maps one device link-aggregation port record to a MongoDB collection, with its state, master,
 * member, active and flooding ports and creation time. Lombok generates accessors, equality and
 * text output.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;
import java.util.List;

import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.Data;
import lombok.ToString;

@Document(collection = "DView8_LACPLinkAggreInfo")
@Data
@ToString
public class LACPLinkAggreInfo {
	/**
	 * A null id on insert gets a MongoDB-generated ObjectId, stored back as a string.
	 */
	@Id
	private String id;
	/**
	 * Indexed so records can be looked up per device.
	 */
	@Indexed
	private String deviceId;
	//LAG端口状态
	private String portState;
	//1～8；LAG成员端口的活动状态[Proactive Start(主动启动)；Passive Start(被动启动)]
	private String activePort;
	//当前LAG内的有效成员端口 id
	private List<Integer> activePorts;
	//本设备上的 LAG 端口号
	private int portIndex;
	//本LAG的主 Master 端口号 id，面板端口
	private int masterPort;
	//成员端口 list 
	private String portList;
	//当前LAG的成员端口 id
	private List<Integer> memberPorts;
	//通用；以太网；快速以太网；千兆以太网；
	private String portType;
	//1～8；1～16（设备规格支持容量）LAG成员端口泛洪flooding端口
	private int floodingPort;
	/**
	 * Creation time is kept as both a Date and a long; nothing here keeps the two in step.
	 */
	private Date createTime;
	private long createTimestamp;
	/**
	 * Written out because declaring the all-args constructor removes Java's implicit no-argument
	 * one.
	 */
	public LACPLinkAggreInfo() {
		super();
	}
	public LACPLinkAggreInfo(String id, String deviceId, String portState, String activePort, List<Integer> activePorts, int portIndex, int masterPort, String portList, List<Integer> memberPorts,
			String portType, int floodingPort, Date createTime, long createTimestamp) {
		super();
		this.id = id;
		this.deviceId = deviceId;
		this.portState = portState;
		this.activePort = activePort;
		this.activePorts = activePorts;
		this.portIndex = portIndex;
		this.masterPort = masterPort;
		this.portList = portList;
		this.memberPorts = memberPorts;
		this.portType = portType;
		this.floodingPort = floodingPort;
		this.createTime = createTime;
		this.createTimestamp = createTimestamp;
	}

	
}
