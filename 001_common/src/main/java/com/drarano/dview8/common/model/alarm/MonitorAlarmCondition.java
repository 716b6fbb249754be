/*
 * Holds a monitor alarm condition: an upgrade flag, a repeat count, and parameters joined by
 * paramsRelation, with optional device and server commands. thresholdEquals compares only the
 * first four fields.
 */
package com.drarano.dview8.common.model.alarm;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;
import java.util.Objects;

/**
 * 描述:监控类型告警的条件模型
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class MonitorAlarmCondition {
	/** 是否开启升级告警 */
	private Boolean isOpenUpgrade;
	/** 重复次数 */
	private Integer repeatTimes;
	/** 监控告警条件参数列表 */
	private List<MonitorAlarmConditionParameter> condParams;
	/** 条件参数的逻辑关系 */
	private String paramsRelation;
	/** 设备端触发联动(有或无) */
	private AlarmDeviceCmd deviceCmd;
	/** 告警生成时，需要在服务端触发的定向操作(有或无) */
	private AlarmServerCmd serverCmd;

	/**
	 * 功能描述:判断与当前阈值的值是否一致
	 *
	 * @param other 要比较的对象
	 * @return boolean true:值一致,false:值不一致
	 */
	public boolean thresholdEquals(MonitorAlarmCondition other) {
		if (this == other) {
			return true;
		}

		if (other == null) {
			return false;
		}
		// deviceCmd and serverCmd are left out, so conditions with repeatTimes 3 and the same
		// parameters are equal even when their serverCmd differs; nulls match nulls.
		return Objects.equals(isOpenUpgrade, other.isOpenUpgrade)
				&& Objects.equals(repeatTimes, other.repeatTimes)
				&& Objects.equals(condParams, other.condParams)
				&& Objects.equals(paramsRelation, other.paramsRelation);
	}
}
