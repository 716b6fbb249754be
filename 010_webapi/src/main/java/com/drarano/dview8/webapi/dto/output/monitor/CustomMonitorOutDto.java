/*
 * Carries one custom monitor result for a device and template, with its name, results keyed to
 * lists of field maps, and creation and update timestamps; Lombok generates accessors,
 * constructors and toString.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 自定义监控model
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class CustomMonitorOutDto implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * 主键id
	 */
	private String id;
	
	/**
	 * 设备id
	 */
	private String deviceId;

	/**
	 * 模板id
	 */
	private String templateId;

	/**
	 * 自定义监控名称
	 */
	private String monitorName;
	
	/**
	 * json格式的自定义监控结果map
	 */
	private Map<String, List<Map<String,Object>>> result;

	/**
	 * 创建时间
	 */
	private long createTimestamp;

	/**
	 * 更新时间
	 */
	private long updateTimestamp;
	
}
