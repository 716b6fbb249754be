/*
 * Serializable carrier of an application name with its port and protocol, all kept as strings.
 */
package com.drarano.dview8.webapi.dto.input.sflow;

import java.io.Serializable;

import lombok.Data;

@Data
public class ProtocolAddressInDto implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * description //应用名称<br>
	 */
	private String application;

	/**
	 * description //端口<br>
	 */
	private String port;

	/**
	 * description //协议<br>
	 */
	private String protocol;

}
