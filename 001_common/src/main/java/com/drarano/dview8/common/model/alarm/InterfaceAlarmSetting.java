/*
 * Holds the alarm settings for one interface type as four PortAlarmCondition levels: normal,
 * information, warning and critical. thresholdEquals checks the type first and then each level in
 * that order. It returns false at the first difference and otherwise delegates each non-null level
 * to PortAlarmCondition.thresholdEquals.
 */
package com.drarano.dview8.common.model.alarm;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Objects;

/**
 * 描述: 接口告警设置模型
 * 
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class InterfaceAlarmSetting {
	/** 接口类型 */
	private String type;
	/**
	 * 正常阈值设置
	 */
	private PortAlarmCondition normalCond;
	/**
	 * Information告警设置
	 */
	private PortAlarmCondition infoCond;
	/**
	 * Warning告警设置
	 */
	private PortAlarmCondition warningCond;
	/**
	 * Critical告警设置
	 */
	private PortAlarmCondition criticalCond;

	/**
	 * 功能描述:判断与当前阈值的值是否一致
	 * 
	 * @param other 要比较的对象
	 * @return boolean true:值一致,false:值不一致
	 */
	public boolean thresholdEquals(InterfaceAlarmSetting other) {
		if (this == other) {
			return true;
		}
		if (other == null) {
			return false;
		}
		// Objects.equals lets two null types match.
		if (!Objects.equals(getType(), other.getType())) {
			return false;
		}

		// A null level on this side matches only a null level on the other side.
		if (null == getNormalCond() && null != other.getNormalCond()) {
			return false;
		}
		// When this level is set, the other side's level is passed along even if it is null, and
		// the delegate's result decides.
		if (null != getNormalCond() && !getNormalCond().thresholdEquals(other.getNormalCond())) {
			return false;
		}

		if (null == getInfoCond() && null != other.getInfoCond()) {
			return false;
		}
		if (null != getInfoCond() && !getInfoCond().thresholdEquals(other.getInfoCond())) {
			return false;
		}

		if (null == getWarningCond() && null != other.getWarningCond()) {
			return false;
		}
		if (null != getWarningCond() && !getWarningCond().thresholdEquals(other.getWarningCond())) {
			return false;
		}

		if (null == getCriticalCond() && null != other.getCriticalCond()) {
			return false;
		}
		if (null != getCriticalCond() && !getCriticalCond().thresholdEquals(other.getCriticalCond())) {
			return false;
		}
		// Reached only when the type and all four levels have passed their checks.
		return true;
	}
}
