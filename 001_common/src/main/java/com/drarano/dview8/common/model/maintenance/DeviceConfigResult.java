/*
 * Holds the outcome of one configuration job on one device, with Lombok generating accessors,
 * equality and toString, and Jackson leaving every null field out of serialized JSON.
 */
package com.drarano.dview8.common.model.maintenance;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

import org.springframework.data.annotation.Transient;

/**
 * A device configuration result.
 */
@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DeviceConfigResult implements Serializable {

	@Transient
	private static final long serialVersionUID = 1L;

	private String deviceId;
	private String deviceIp;
	private String macAddr;
	private String sysName;
	private String siteName;
	private String networkName;
	private String modelName;
	private String configType;
	private String configScheduleId;
	/**
	 * A Boolean rather than a primitive, so it can stay null and is then left out of the JSON.
	 */
	private Boolean configSuccess;
	private List<String> failedMessages;
	/**
	 * Each entry is a fastjson JSONObject, a map of keys to values.
	 */
	private List<JSONObject> resultMessages;
	private String executeTime;
	private String deliverStatus;
	private String previousFwVersion;
	private String upgradeFwVersion;
	private String fileName;
	private String receiveMd5;

}
