/*
 * Maps an application to a port, protocol and range setting, with Spring Data storing each mapping
 * as one document in the sFlow_mapping_application MongoDB collection.
 */
package com.drarano.dview8.common.model.sflow;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 应用协议地址
 *
 */
@Document(collection = "sFlow_mapping_application")
@Data
public class ProtocolAddress implements Serializable {

	@Transient
	private static final long serialVersionUID = -468616333071824627L;

	/**
	 * Stored as the MongoDB document id.
	 */
	@Id
	private String protocolAddressId;

	private String application;

	//端口
	private String port;
	//端口别名
	private Long portAlias;
	//协议
	private String protocol;
	//应用映射类型
	private IpRangeSetting appmapType;
	/**
	 * 应用协议创建时间
	 */
	private Date createTime;

}
