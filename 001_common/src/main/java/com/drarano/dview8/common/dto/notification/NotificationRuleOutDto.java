/*
 * Extends a notification rule with output data: a device count, a list of schedule ranges, and
 * creation and update times as primitive longs. The hand-written toString, equals and hashCode
 * replace Lombok's. Equals and hashCode also defer to NotificationRule, while toString prints only
 * the four fields declared here.
 */
package com.drarano.dview8.common.dto.notification;

import com.drarano.dview8.common.model.notification.NotificationRule;
import com.drarano.dview8.common.model.schedule.ScheduleRange;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 查询 List 通知规则输出 Dto 类
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class NotificationRuleOutDto extends NotificationRule {
	
	private static final long serialVersionUID = 1L;
	private Integer deviceCount;
	private List<ScheduleRange> schedules;
	/**
	 * Primitive, so it holds 0 rather than null when never set, and equality compares it with != .
	 */
	private long createTimestamp;
	private long updateTimestamp;
	
	
	@Override
	public Integer getDeviceCount() {
		return deviceCount;
	}
	public List<ScheduleRange> getSchedules() {
		return schedules;
	}
	public long getCreateTimestamp() {
		return createTimestamp;
	}
	public long getUpdateTimestamp() {
		return updateTimestamp;
	}
	@Override
	public void setDeviceCount(Integer deviceCount) {
		this.deviceCount = deviceCount;
	}
	public void setSchedules(List<ScheduleRange> schedules) {
		this.schedules = schedules;
	}
	public void setCreateTimestamp(long createTimestamp) {
		this.createTimestamp = createTimestamp;
	}
	public void setUpdateTimestamp(long updateTimestamp) {
		this.updateTimestamp = updateTimestamp;
	}
	
	@Override
	public String toString() {
		return "NotificationRuleOutDto(deviceCount=" + this.getDeviceCount() + ", schedules=" + this.getSchedules()
				+ ", createTimestamp=" + this.getCreateTimestamp() + ", updateTimestamp=" + this.getUpdateTimestamp()
				+ ")";
	}
	@Override
	public boolean equals(final Object o) {
		if (o == this)
			return true;
		if (!(o instanceof NotificationRuleOutDto))
			return false;
		final NotificationRuleOutDto other = (NotificationRuleOutDto) o;
		if (!other.canEqual((Object) this))
			return false;
		// Inherited data is compared first, so rules that differ in NotificationRule fields are
		// unequal even when all four output fields match.
		if (!super.equals(o))
			return false;
		// The primitive timestamps are checked before the object fields, and a mismatch returns
		// without touching the list.
		if (this.getCreateTimestamp() != other.getCreateTimestamp())
			return false;
		if (this.getUpdateTimestamp() != other.getUpdateTimestamp())
			return false;
		final Object this$deviceCount = this.getDeviceCount();
		final Object other$deviceCount = other.getDeviceCount();
		if (this$deviceCount == null ? other$deviceCount != null : !this$deviceCount.equals(other$deviceCount))
			return false;
		final Object this$schedules = this.getSchedules();
		final Object other$schedules = other.getSchedules();
		// Schedule lists must hold equal ranges in the same order. A null list equals only another
		// null list.
		if (this$schedules == null ? other$schedules != null : !this$schedules.equals(other$schedules))
			return false;
		return true;
	}
	@Override
	protected boolean canEqual(final Object other) {
		return other instanceof NotificationRuleOutDto;
	}
	@Override
	public int hashCode() {
		final int PRIME = 59;
		int result = super.hashCode();
		final long $createTimestamp = this.getCreateTimestamp();
		// Each long is reduced to an int by XOR of its high and low 32 bits. For 4294967301 the
		// high half is 1 and the low half is 5, so 5 XOR 1 gives 4 after the cast.
		result = result * PRIME + (int) ($createTimestamp >>> 32 ^ $createTimestamp);
		final long $updateTimestamp = this.getUpdateTimestamp();
		result = result * PRIME + (int) ($updateTimestamp >>> 32 ^ $updateTimestamp);
		final Object $deviceCount = this.getDeviceCount();
		result = result * PRIME + ($deviceCount == null ? 43 : $deviceCount.hashCode());
		final Object $schedules = this.getSchedules();
		result = result * PRIME + ($schedules == null ? 43 : $schedules.hashCode());
		return result;
	}
	/**
	 * Sets only the four fields of this class. Inherited NotificationRule fields keep whatever the
	 * parent's no-argument constructor gives them.
	 */
	public NotificationRuleOutDto(Integer deviceCount,List<ScheduleRange> schedules,long createTimestamp,long updateTimestamp) {
		this.deviceCount=deviceCount;
		this.schedules=schedules;
		this.createTimestamp=createTimestamp;
		this.updateTimestamp=updateTimestamp;
	}
	/**
	 * Leaves the timestamps at 0 and the count and schedules null until setters fill them.
	 */
	public NotificationRuleOutDto () {
		
	}
}
