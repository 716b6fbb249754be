/*
 * Carries the request for performance charts of devices: the device ids, the time dimension and
 * the monitoring category.
 */
package com.drarano.dview8.webapi.dto.input.deviceDetail;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @ClassName: OnePerformanceInDto
 * @Description: 单个设备性能图的入参
 **/
@Data
@AllArgsConstructor
@NoArgsConstructor
public class OnePerformanceInDto implements Serializable{

	/**
	 * Serialization version pinned to a fixed value so serialized forms stay compatible.
	 */
	private static final long serialVersionUID = 4160427539208021536L;

	/**
	 * 设备ID列表
	 */
	private List<String> deviceIds;

	/**
	 * 时间维度
	 */
	private String dateType;

	/**
	 * 监控类别
	 */
	private String monitorCategory;
}
