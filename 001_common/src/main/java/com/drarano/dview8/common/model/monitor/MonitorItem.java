/*
 * Bundles one monitor type run against a device with its list of MonitorValue results. Jackson
 * omits null fields when serialising this object. The primitive timestamp is never null, so it is
 * always written, even when it is 0.
 */
package com.drarano.dview8.common.model.monitor;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 监控项类，每种监控如Connect，Info等
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MonitorItem implements Serializable {
	/**
	 * Fixed so that serialised instances stay readable after compatible field changes; changing it
	 * makes earlier serialised data fail to deserialise.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * 监视值所在设备ID  
	 */
	private String deviceId;
	
	/**
	 * 监视值所在设备的IP
	 */
	private String deviceIp;
	
	/**
	 * 监控类型Id，如Connect, Ping等
	 */
	private String monitorId; 

	/**
	 * 监控名称，如Connect, Ping等
	 */
	private String monitorName;

	/**
	 * 监控分类Id
	 */
	private String monitorCategoryId;
	
	/**
	 * 监控指标，每种监控类型里面将有多个监控指标，如Ping有fping,replyValue
	 */
	private List<MonitorValue> monitorValues;
	
	/**
	 * 执行时间
	 */
	private Date executeTime;
	
	/**
	 * 时间戳
	 */
	private long timestamp;
}
