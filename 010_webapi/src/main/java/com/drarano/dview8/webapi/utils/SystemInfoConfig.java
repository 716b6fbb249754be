/*
 * Binds server settings from the sysInfo.* properties into fields, with Lombok generating the
 * accessors. Every property except accessMode has no default, so a missing one stops the bean from
 * being created, while an absent accessMode becomes null.
 */
package com.drarano.dview8.webapi.utils;

import lombok.Data;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 系统类
 */
@Component
@Data
public class SystemInfoConfig {

	/***********系统信息************/
	
	@Value("${sysInfo.frontEndPort}")
	private Integer frontPort;
	
	@Value("${sysInfo.ip}")
	private String serverIp;
	
	@Value("${sysInfo.port}")
	private Integer webApiPort;

	@Value("${sysInfo.id}")
	private String serverId;
	
	@Value("${sysInfo.name}")
	private String serverName;
	
	@Value("${sysInfo.version}")
	private String versionNumber;
	
	/**
	 * 登录方式
	 */
	@Value("${sysInfo.accessMode:#{null}}")
	private String accessMode;
}
