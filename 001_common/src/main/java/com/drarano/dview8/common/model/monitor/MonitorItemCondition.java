/*
 * Describes one monitored item by adding a template ID, item name and interval to the inherited
 * type, thresholds and event conditions.
 */
package com.drarano.dview8.common.model.monitor;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Equality and hashing also cover every inherited field, because callSuper is true.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class MonitorItemCondition extends MonitorItemConditorBasic implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 监控模板ID
	 */
	private String monitorTemplateId;
	/**
	 * 监控项名称
	 */
	private String monitorName;
	/**
	 * 监控间隔时间
	 */
	private Integer monitorInterval;
}
