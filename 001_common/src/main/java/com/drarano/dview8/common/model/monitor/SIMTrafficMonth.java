/*
 * Holds one document of SIM traffic statistics for a device in the MongoDB collection named by the
 * Document annotation, mapped through Spring Data. It stores download and upload byte sums,
 * maximum, minimum and average speeds for each direction, a use-status code and a creation time.
 * The class is a plain mutable bean: the mapper fills it through a constructor and setters, and
 * callers read it through getters. equals, hashCode and toString cover all twelve fields,
 * including the id.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "DView8_SIMTraffic_Month")
public class SIMTrafficMonth {
	/**
	 * Maps to the document's _id. A null id on insert leaves key generation to the store, so the
	 * same object compares differently before and after its first save.
	 */
	@Id
	private String id;
	/**
	 * Declares a single-field index so that queries filtering by device do not have to scan the
	 * whole collection.
	 */
	@Indexed
	private String deviceId;
	/**
	 * The boxed Long and Double statistics may be null when a stored document lacks the field, so
	 * callers must null-check before unboxing.
	 */
	private Long statSIMTotalDLSum;
	private Long statSIMTotalULSum;
	private Double statSIMTotalDLSpeedMax;
	private Double statSIMTotalDLSpeedMin;
	private Double statSIMTotalDLSpeedAvg;
	private Double statSIMTotalULSpeedAvg;
	private Double statSIMTotalULSpeedMax;
	private Double statSIMTotalULSpeedMin;
	/**
	 * Unlike the boxed statistics this is a primitive: a missing value reads as 0 and can never be
	 * null.
	 */
	private int statSIMUseStatus;
	/**
	 * Indexed alongside deviceId so that time-range queries on creation time can use an index.
	 */
	@Indexed
	private Date createTime;
	
	
	public String getId() {
		return id;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public Long getStatSIMTotalDLSum() {
		return statSIMTotalDLSum;
	}
	public Long getStatSIMTotalULSum() {
		return statSIMTotalULSum;
	}
	public Double getStatSIMTotalDLSpeedMax() {
		return statSIMTotalDLSpeedMax;
	}
	public Double getStatSIMTotalDLSpeedMin() {
		return statSIMTotalDLSpeedMin;
	}
	public Double getStatSIMTotalDLSpeedAvg() {
		return statSIMTotalDLSpeedAvg;
	}
	public Double getStatSIMTotalULSpeedAvg() {
		return statSIMTotalULSpeedAvg;
	}
	public Double getStatSIMTotalULSpeedMax() {
		return statSIMTotalULSpeedMax;
	}
	public Double getStatSIMTotalULSpeedMin() {
		return statSIMTotalULSpeedMin;
	}
	public int getStatSIMUseStatus() {
		return statSIMUseStatus;
	}
	public Date getCreateTime() {
		return createTime;
	}

	
	/**
	 * The id, like every other field, feeds hashCode, so changing any field of an instance held in
	 * a HashSet or used as a HashMap key makes it unreachable there.
	 */
	public void setId(final String id) {
		this.id = id;
	}
	public void setDeviceId(final String deviceId) {
		this.deviceId = deviceId;
	}
	public void setStatSIMTotalDLSum(final Long statSIMTotalDLSum) {
		this.statSIMTotalDLSum = statSIMTotalDLSum;
	}
	public void setStatSIMTotalULSum(final Long statSIMTotalULSum) {
		this.statSIMTotalULSum = statSIMTotalULSum;
	}
	public void setStatSIMTotalDLSpeedMax(final Double statSIMTotalDLSpeedMax) {
		this.statSIMTotalDLSpeedMax = statSIMTotalDLSpeedMax;
	}
	public void setStatSIMTotalDLSpeedMin(final Double statSIMTotalDLSpeedMin) {
		this.statSIMTotalDLSpeedMin = statSIMTotalDLSpeedMin;
	}
	public void setStatSIMTotalDLSpeedAvg(final Double statSIMTotalDLSpeedAvg) {
		this.statSIMTotalDLSpeedAvg = statSIMTotalDLSpeedAvg;
	}
	public void setStatSIMTotalULSpeedAvg(final Double statSIMTotalULSpeedAvg) {
		this.statSIMTotalULSpeedAvg = statSIMTotalULSpeedAvg;
	}
	public void setStatSIMTotalULSpeedMax(final Double statSIMTotalULSpeedMax) {
		this.statSIMTotalULSpeedMax = statSIMTotalULSpeedMax;
	}
	public void setStatSIMTotalULSpeedMin(final Double statSIMTotalULSpeedMin) {
		this.statSIMTotalULSpeedMin = statSIMTotalULSpeedMin;
	}
	public void setStatSIMUseStatus(final int statSIMUseStatus) {
		this.statSIMUseStatus = statSIMUseStatus;
	}
	public void setCreateTime(final Date createTime) {
		this.createTime = createTime;
	}
	@Override
	public boolean equals(final Object o) {
		if (o == this)
			return true;
		if (!(o instanceof SIMTrafficMonth))
			return false;
		final SIMTrafficMonth other = (SIMTrafficMonth) o;
		// Asking the other object whether it accepts this one keeps equality symmetric if a
		// subclass overrides canEqual to reject plain instances.
		if (!other.canEqual(this))
			return false;
		// The primitive status is compared with != first, which is cheap and needs no null
		// handling.
		if (this.getStatSIMUseStatus() != other.getStatSIMUseStatus())
			return false;
		final Object this$statSIMTotalDLSum = this.getStatSIMTotalDLSum();
		final Object other$statSIMTotalDLSum = other.getStatSIMTotalDLSum();
		// Null-safe comparison: two nulls count as equal and a single null as unequal.
		// Double.equals treats NaN as equal to NaN but 0.0 as unequal to -0.0, which differs from
		// ==.
		if (this$statSIMTotalDLSum == null ? other$statSIMTotalDLSum != null
				: !this$statSIMTotalDLSum.equals(other$statSIMTotalDLSum))
			return false;
		final Object this$statSIMTotalULSum = this.getStatSIMTotalULSum();
		final Object other$statSIMTotalULSum = other.getStatSIMTotalULSum();
		if (this$statSIMTotalULSum == null ? other$statSIMTotalULSum != null
				: !this$statSIMTotalULSum.equals(other$statSIMTotalULSum))
			return false;
		final Object this$statSIMTotalDLSpeedMax = this.getStatSIMTotalDLSpeedMax();
		final Object other$statSIMTotalDLSpeedMax = other.getStatSIMTotalDLSpeedMax();
		if (this$statSIMTotalDLSpeedMax == null ? other$statSIMTotalDLSpeedMax != null
				: !this$statSIMTotalDLSpeedMax.equals(other$statSIMTotalDLSpeedMax))
			return false;
		final Object this$statSIMTotalDLSpeedMin = this.getStatSIMTotalDLSpeedMin();
		final Object other$statSIMTotalDLSpeedMin = other.getStatSIMTotalDLSpeedMin();
		if (this$statSIMTotalDLSpeedMin == null ? other$statSIMTotalDLSpeedMin != null
				: !this$statSIMTotalDLSpeedMin.equals(other$statSIMTotalDLSpeedMin))
			return false;
		final Object this$statSIMTotalDLSpeedAvg = this.getStatSIMTotalDLSpeedAvg();
		final Object other$statSIMTotalDLSpeedAvg = other.getStatSIMTotalDLSpeedAvg();
		if (this$statSIMTotalDLSpeedAvg == null ? other$statSIMTotalDLSpeedAvg != null
				: !this$statSIMTotalDLSpeedAvg.equals(other$statSIMTotalDLSpeedAvg))
			return false;
		final Object this$statSIMTotalULSpeedAvg = this.getStatSIMTotalULSpeedAvg();
		final Object other$statSIMTotalULSpeedAvg = other.getStatSIMTotalULSpeedAvg();
		if (this$statSIMTotalULSpeedAvg == null ? other$statSIMTotalULSpeedAvg != null
				: !this$statSIMTotalULSpeedAvg.equals(other$statSIMTotalULSpeedAvg))
			return false;
		final Object this$statSIMTotalULSpeedMax = this.getStatSIMTotalULSpeedMax();
		final Object other$statSIMTotalULSpeedMax = other.getStatSIMTotalULSpeedMax();
		if (this$statSIMTotalULSpeedMax == null ? other$statSIMTotalULSpeedMax != null
				: !this$statSIMTotalULSpeedMax.equals(other$statSIMTotalULSpeedMax))
			return false;
		final Object this$statSIMTotalULSpeedMin = this.getStatSIMTotalULSpeedMin();
		final Object other$statSIMTotalULSpeedMin = other.getStatSIMTotalULSpeedMin();
		if (this$statSIMTotalULSpeedMin == null ? other$statSIMTotalULSpeedMin != null
				: !this$statSIMTotalULSpeedMin.equals(other$statSIMTotalULSpeedMin))
			return false;
		final Object this$id = this.getId();
		final Object other$id = other.getId();
		// Because the id takes part, two documents with identical statistics but different ids are
		// never equal.
		if (this$id == null ? other$id != null : !this$id.equals(other$id))
			return false;
		final Object this$deviceId = this.getDeviceId();
		final Object other$deviceId = other.getDeviceId();
		if (this$deviceId == null ? other$deviceId != null : !this$deviceId.equals(other$deviceId))
			return false;
		final Object this$createTime = this.getCreateTime();
		final Object other$createTime = other.getCreateTime();
		if (this$createTime == null ? other$createTime != null : !this$createTime.equals(other$createTime))
			return false;
		return true;
	}
	protected boolean canEqual(final Object other) {
		return other instanceof SIMTrafficMonth;
	}
	@Override
	public int hashCode() {
		// Folds each field into the result in the same set that equals checks, so equal objects
		// get equal hashes. A null field adds 43. Example with status 0: after the first step
		// result is 1*59+0=59, and a null DL sum gives 59*59+43=3524. Overflow wraps silently in
		// int arithmetic.
		final int PRIME = 59;
		int result = 1;
		result = result * PRIME + this.getStatSIMUseStatus();
		final Object $statSIMTotalDLSum = this.getStatSIMTotalDLSum();
		result = result * PRIME + ($statSIMTotalDLSum == null ? 43 : $statSIMTotalDLSum.hashCode());
		final Object $statSIMTotalULSum = this.getStatSIMTotalULSum();
		result = result * PRIME + ($statSIMTotalULSum == null ? 43 : $statSIMTotalULSum.hashCode());
		final Object $statSIMTotalDLSpeedMax = this.getStatSIMTotalDLSpeedMax();
		result = result * PRIME + ($statSIMTotalDLSpeedMax == null ? 43 : $statSIMTotalDLSpeedMax.hashCode());
		final Object $statSIMTotalDLSpeedMin = this.getStatSIMTotalDLSpeedMin();
		result = result * PRIME + ($statSIMTotalDLSpeedMin == null ? 43 : $statSIMTotalDLSpeedMin.hashCode());
		final Object $statSIMTotalDLSpeedAvg = this.getStatSIMTotalDLSpeedAvg();
		result = result * PRIME + ($statSIMTotalDLSpeedAvg == null ? 43 : $statSIMTotalDLSpeedAvg.hashCode());
		final Object $statSIMTotalULSpeedAvg = this.getStatSIMTotalULSpeedAvg();
		result = result * PRIME + ($statSIMTotalULSpeedAvg == null ? 43 : $statSIMTotalULSpeedAvg.hashCode());
		final Object $statSIMTotalULSpeedMax = this.getStatSIMTotalULSpeedMax();
		result = result * PRIME + ($statSIMTotalULSpeedMax == null ? 43 : $statSIMTotalULSpeedMax.hashCode());
		final Object $statSIMTotalULSpeedMin = this.getStatSIMTotalULSpeedMin();
		result = result * PRIME + ($statSIMTotalULSpeedMin == null ? 43 : $statSIMTotalULSpeedMin.hashCode());
		final Object $id = this.getId();
		result = result * PRIME + ($id == null ? 43 : $id.hashCode());
		final Object $deviceId = this.getDeviceId();
		result = result * PRIME + ($deviceId == null ? 43 : $deviceId.hashCode());
		final Object $createTime = this.getCreateTime();
		result = result * PRIME + ($createTime == null ? 43 : $createTime.hashCode());
		return result;
	}
	@Override
	public String toString() {
		// Null fields print as "null". createTime uses Date.toString, which formats in the JVM
		// default time zone, so the same record can print differently on different hosts.
		return "SIMTrafficMonth(id=" + this.getId() + ", deviceId=" + this.getDeviceId() + ", statSIMTotalDLSum="
				+ this.getStatSIMTotalDLSum() + ", statSIMTotalULSum=" + this.getStatSIMTotalULSum()
				+ ", statSIMTotalDLSpeedMax=" + this.getStatSIMTotalDLSpeedMax() + ", statSIMTotalDLSpeedMin="
				+ this.getStatSIMTotalDLSpeedMin() + ", statSIMTotalDLSpeedAvg=" + this.getStatSIMTotalDLSpeedAvg()
				+ ", statSIMTotalULSpeedAvg=" + this.getStatSIMTotalULSpeedAvg() + ", statSIMTotalULSpeedMax="
				+ this.getStatSIMTotalULSpeedMax() + ", statSIMTotalULSpeedMin=" + this.getStatSIMTotalULSpeedMin()
				+ ", statSIMUseStatus=" + this.getStatSIMUseStatus() + ", createTime=" + this.getCreateTime() + ")";
	}
	/**
	 * Leaves every reference field null and the status 0, so the object must be filled through
	 * setters before its statistics are read.
	 */
	public SIMTrafficMonth() {}
	/**
	 * Stores each argument as given, with no validation or defensive copy of the Date. Mind the
	 * order: download speeds come as max, min, avg, but upload speeds come as avg, max, min, and
	 * all six share the type Double, so a swap still compiles.
	 */
	public SIMTrafficMonth(final String id, final String deviceId, final Long statSIMTotalDLSum, final Long statSIMTotalULSum, final Double statSIMTotalDLSpeedMax, final Double statSIMTotalDLSpeedMin, final Double statSIMTotalDLSpeedAvg, final Double statSIMTotalULSpeedAvg, final Double statSIMTotalULSpeedMax, final Double statSIMTotalULSpeedMin, final int statSIMUseStatus, final Date createTime) {
		this.id = id;
		this.deviceId = deviceId;
		this.statSIMTotalDLSum = statSIMTotalDLSum;
		this.statSIMTotalULSum = statSIMTotalULSum;
		this.statSIMTotalDLSpeedMax = statSIMTotalDLSpeedMax;
		this.statSIMTotalDLSpeedMin = statSIMTotalDLSpeedMin;
		this.statSIMTotalDLSpeedAvg = statSIMTotalDLSpeedAvg;
		this.statSIMTotalULSpeedAvg = statSIMTotalULSpeedAvg;
		this.statSIMTotalULSpeedMax = statSIMTotalULSpeedMax;
		this.statSIMTotalULSpeedMin = statSIMTotalULSpeedMin;
		this.statSIMUseStatus = statSIMUseStatus;
		this.createTime = createTime;
	}

}
