/*
 * Holds a sub-item's type, four threshold levels, unit, monitor flag and event trigger conditions;
 * Lombok generates the accessors and both constructors.
 */
package com.drarano.dview8.common.model.monitor;

import com.drarano.dview8.common.model.template.EventCondition;
import com.drarano.dview8.common.model.template.MonitorThreshold;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * The no-argument constructor keeps isNeedMonitor true, but the all-argument constructor
 * overwrites it with whatever is passed, even null.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@NoArgsConstructor
@AllArgsConstructor
public class MonitorItemConditorBasic implements Serializable {
	/**
	 * Set explicitly, so Java serialization checks this value instead of one computed from the
	 * class layout.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 监控子项类型
	 */
	private String type;
	/**
	 * 正常阈值
	 */
	private MonitorThreshold normalThreshold;
	/**
	 * 提示阈值
	 */
	private MonitorThreshold infoThreshold;
	/**
	 * 警告阈值
	 */
	private MonitorThreshold warningThreshold;
	/**
	 * 紧急阈值
	 */
	private MonitorThreshold criticalThreshold;
	/**
	 * 是否需要监控，默认为是
	 */
	private Boolean isNeedMonitor = true;
	/**
	 * 阈值单位
	 */
	private String thresholdUnit;
	/**
	 * 事件触发条件
	 */
	private List<EventCondition> eventConditions;
}
