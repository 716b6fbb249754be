/*
 * Carries the settings for when a discovery run happens and what to do with devices it finds or
 * loses, as a serializable bean of strings, Integers and one Boolean. The ten-argument constructor
 * fills every field except newDeviceStrategy and removeDeviceStrategy, which stay null until their
 * setters run, and the no-argument constructor leaves all twelve fields null. equals and hashCode
 * read every field through the getters, checking the Integer and Boolean fields before the
 * strings, while toString prints them in declaration order.
 */
package com.drarano.dview8.common.model.discovery;

import java.io.Serializable;

import lombok.Data;

@Data
public class DiscoverySchedule implements Serializable {

	/**
	 * Fixed at 1L; changing it makes previously serialized schedules fail to read back.
	 */
	private static final long serialVersionUID = 1L;
	
	protected String scheduleName;
	
	protected String scheduleType;
	
	protected String recurrentType;
	
	/**
	 * Start date and time are kept as text and never parsed here, so equality is textual and two
	 * spellings of the same moment do not match.
	 */
	protected String dateStart;
	
	protected String timeStart;
	
	protected String repeatDate;
	
	/**
	 * A wrapper that may be null; unboxing it into an int while it is null throws
	 * NullPointerException.
	 */
	protected Integer repeatInterval;
	
	protected String periodStart;
	
	protected String periodEnd;
	
	/**
	 * Boolean wrapper with three states: true, false and unset (null).
	 */
	protected Boolean isImmediatelyExecute;
	
	/**
	 * Neither strategy is set by the ten-argument constructor, so both stay null until their
	 * setters are called.
	 */
	protected Integer newDeviceStrategy;
	
	protected Integer removeDeviceStrategy;

	/**
	 * Copies the ten arguments as given, with no null or format checks, and leaves the two
	 * strategy fields null.
	 */
	public DiscoverySchedule(String scheduleName, String scheduleType, String recurrentType, String dateStart,
			String timeStart, String repeatDate, Integer repeatInterval, String periodStart, String periodEnd,
			Boolean isImmediatelyExecute) {
		this.scheduleName = scheduleName;
		this.scheduleType = scheduleType;
		this.recurrentType = recurrentType;
		this.dateStart = dateStart;
		this.timeStart = timeStart;
		this.repeatDate = repeatDate;
		this.repeatInterval = repeatInterval;
		this.periodStart = periodStart;
		this.periodEnd = periodEnd;
		this.isImmediatelyExecute = isImmediatelyExecute;
	}

	public String getScheduleName() {
		return scheduleName;
	}

	public String getScheduleType() {
		return scheduleType;
	}

	public String getRecurrentType() {
		return recurrentType;
	}

	public String getDateStart() {
		return dateStart;
	}

	public String getTimeStart() {
		return timeStart;
	}

	public String getRepeatDate() {
		return repeatDate;
	}

	public Integer getRepeatInterval() {
		return repeatInterval;
	}

	public String getPeriodStart() {
		return periodStart;
	}

	public String getPeriodEnd() {
		return periodEnd;
	}

	/**
	 * Returns the wrapper itself; using it straight in a condition throws NullPointerException
	 * when the value was never set.
	 */
	public Boolean getIsImmediatelyExecute() {
		return isImmediatelyExecute;
	}

	public Integer getNewDeviceStrategy() {
		return newDeviceStrategy;
	}

	public Integer getRemoveDeviceStrategy() {
		return removeDeviceStrategy;
	}

	public void setScheduleName(final String scheduleName) {
		this.scheduleName = scheduleName;
	}

	public void setScheduleType(final String scheduleType) {
		this.scheduleType = scheduleType;
	}

	public void setRecurrentType(final String recurrentType) {
		this.recurrentType = recurrentType;
	}

	public void setDateStart(final String dateStart) {
		this.dateStart = dateStart;
	}

	public void setTimeStart(final String timeStart) {
		this.timeStart = timeStart;
	}

	public void setRepeatDate(final String repeatDate) {
		this.repeatDate = repeatDate;
	}

	public void setRepeatInterval(final Integer repeatInterval) {
		this.repeatInterval = repeatInterval;
	}

	public void setPeriodStart(final String periodStart) {
		this.periodStart = periodStart;
	}

	public void setPeriodEnd(final String periodEnd) {
		this.periodEnd = periodEnd;
	}

	public void setIsImmediatelyExecute(final Boolean isImmediatelyExecute) {
		this.isImmediatelyExecute = isImmediatelyExecute;
	}

	public void setNewDeviceStrategy(final Integer newDeviceStrategy) {
		this.newDeviceStrategy = newDeviceStrategy;
	}

	public void setRemoveDeviceStrategy(final Integer removeDeviceStrategy) {
		this.removeDeviceStrategy = removeDeviceStrategy;
	}

	/**
	 * Field order differs from declaration order, which changes only which mismatch is found
	 * first, not the result.
	 */
	@Override
	public boolean equals(final Object o) {
		if (o == this) return true;
		if (!(o instanceof DiscoverySchedule)) return false;
		DiscoverySchedule other = (DiscoverySchedule) o;
		if (!other.canEqual((Object) this)) return false;
		// Integer.equals compares values, so two separately boxed 300s match here even though ==
		// on them would be false.
		Object this$repeatInterval = this.getRepeatInterval();
		Object other$repeatInterval = other.getRepeatInterval();
		if (this$repeatInterval == null ? other$repeatInterval != null : !this$repeatInterval.equals(other$repeatInterval)) return false;
		Object this$isImmediatelyExecute = this.getIsImmediatelyExecute();
		Object other$isImmediatelyExecute = other.getIsImmediatelyExecute();
		// Boolean.equals treats null, true and false as three distinct values, so an unset flag
		// never equals false.
		if (this$isImmediatelyExecute == null ? other$isImmediatelyExecute != null : !this$isImmediatelyExecute.equals(other$isImmediatelyExecute)) return false;
		Object this$newDeviceStrategy = this.getNewDeviceStrategy();
		Object other$newDeviceStrategy = other.getNewDeviceStrategy();
		if (this$newDeviceStrategy == null ? other$newDeviceStrategy != null : !this$newDeviceStrategy.equals(other$newDeviceStrategy)) return false;
		Object this$removeDeviceStrategy = this.getRemoveDeviceStrategy();
		Object other$removeDeviceStrategy = other.getRemoveDeviceStrategy();
		if (this$removeDeviceStrategy == null ? other$removeDeviceStrategy != null : !this$removeDeviceStrategy.equals(other$removeDeviceStrategy)) return false;
		Object this$scheduleName = this.getScheduleName();
		Object other$scheduleName = other.getScheduleName();
		if (this$scheduleName == null ? other$scheduleName != null : !this$scheduleName.equals(other$scheduleName)) return false;
		Object this$scheduleType = this.getScheduleType();
		Object other$scheduleType = other.getScheduleType();
		if (this$scheduleType == null ? other$scheduleType != null : !this$scheduleType.equals(other$scheduleType)) return false;
		Object this$recurrentType = this.getRecurrentType();
		Object other$recurrentType = other.getRecurrentType();
		if (this$recurrentType == null ? other$recurrentType != null : !this$recurrentType.equals(other$recurrentType)) return false;
		Object this$dateStart = this.getDateStart();
		Object other$dateStart = other.getDateStart();
		// Plain String.equals, so letter case and zero padding in dates must agree for two
		// schedules to match.
		if (this$dateStart == null ? other$dateStart != null : !this$dateStart.equals(other$dateStart)) return false;
		Object this$timeStart = this.getTimeStart();
		Object other$timeStart = other.getTimeStart();
		if (this$timeStart == null ? other$timeStart != null : !this$timeStart.equals(other$timeStart)) return false;
		Object this$repeatDate = this.getRepeatDate();
		Object other$repeatDate = other.getRepeatDate();
		if (this$repeatDate == null ? other$repeatDate != null : !this$repeatDate.equals(other$repeatDate)) return false;
		Object this$periodStart = this.getPeriodStart();
		Object other$periodStart = other.getPeriodStart();
		if (this$periodStart == null ? other$periodStart != null : !this$periodStart.equals(other$periodStart)) return false;
		Object this$periodEnd = this.getPeriodEnd();
		Object other$periodEnd = other.getPeriodEnd();
		if (this$periodEnd == null ? other$periodEnd != null : !this$periodEnd.equals(other$periodEnd)) return false;
		return true;
	}

	protected boolean canEqual(final Object other) {
		return other instanceof DiscoverySchedule;
	}

	/**
	 * Same 59-multiplier, 43-for-null scheme as equals' field order; with repeatInterval 5 the
	 * first step gives 1 * 59 + 5 = 64, since an Integer hashes to its own value.
	 */
	public int hashCode() {
		final int PRIME = 59;
		int result = 1;
		Object $repeatInterval = this.getRepeatInterval();
		// Reordering these steps changes every hash value, though equal schedules still hash
		// alike.
		result = result * PRIME + ($repeatInterval == null ? 43 : $repeatInterval.hashCode());
		Object $isImmediatelyExecute = this.getIsImmediatelyExecute();
		// Boolean hashes to 1231 for true and 1237 for false, and null adds 43, so each of the
		// three states feeds a different term.
		result = result * PRIME + ($isImmediatelyExecute == null ? 43 : $isImmediatelyExecute.hashCode());
		Object $newDeviceStrategy = this.getNewDeviceStrategy();
		result = result * PRIME + ($newDeviceStrategy == null ? 43 : $newDeviceStrategy.hashCode());
		Object $removeDeviceStrategy = this.getRemoveDeviceStrategy();
		result = result * PRIME + ($removeDeviceStrategy == null ? 43 : $removeDeviceStrategy.hashCode());
		Object $scheduleName = this.getScheduleName();
		result = result * PRIME + ($scheduleName == null ? 43 : $scheduleName.hashCode());
		Object $scheduleType = this.getScheduleType();
		result = result * PRIME + ($scheduleType == null ? 43 : $scheduleType.hashCode());
		Object $recurrentType = this.getRecurrentType();
		result = result * PRIME + ($recurrentType == null ? 43 : $recurrentType.hashCode());
		Object $dateStart = this.getDateStart();
		result = result * PRIME + ($dateStart == null ? 43 : $dateStart.hashCode());
		Object $timeStart = this.getTimeStart();
		result = result * PRIME + ($timeStart == null ? 43 : $timeStart.hashCode());
		Object $repeatDate = this.getRepeatDate();
		result = result * PRIME + ($repeatDate == null ? 43 : $repeatDate.hashCode());
		Object $periodStart = this.getPeriodStart();
		result = result * PRIME + ($periodStart == null ? 43 : $periodStart.hashCode());
		Object $periodEnd = this.getPeriodEnd();
		result = result * PRIME + ($periodEnd == null ? 43 : $periodEnd.hashCode());
		return result;
	}

	public String toString() {
		// Lists the fields in declaration order, unlike equals and hashCode; unset wrappers print
		// as "null".
		return "DiscoverySchedule(scheduleName=" + this.getScheduleName() + ", scheduleType=" + this.getScheduleType() + ", recurrentType=" + this.getRecurrentType() + ", dateStart=" + this.getDateStart() + ", timeStart=" + this.getTimeStart() + ", repeatDate=" + this.getRepeatDate() + ", repeatInterval=" + this.getRepeatInterval() + ", periodStart=" + this.getPeriodStart() + ", periodEnd=" + this.getPeriodEnd() + ", isImmediatelyExecute=" + this.getIsImmediatelyExecute() + ", newDeviceStrategy=" + this.getNewDeviceStrategy() + ", removeDeviceStrategy=" + this.getRemoveDeviceStrategy() + ")";
	}

	/**
	 * Leaves all twelve fields null, so each getter returns null until its setter runs.
	 */
	public DiscoverySchedule() { }
}
