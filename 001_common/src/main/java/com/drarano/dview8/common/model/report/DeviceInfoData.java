/*
 * Carries a device's current status and resource figures for a report as eleven String fields,
 * read and written through getters and setters. Lombok adds an empty constructor and one that
 * takes all eleven values in field-declaration order. equals and hashCode walk the fields in that
 * same order, so equal objects hash alike, and toString prints them in that order too. A new field
 * must also go into equals, hashCode and toString, and it changes the all-arguments constructor's
 * signature.
 */
package com.drarano.dview8.common.model.report;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * This class provides getter/setter for overall device information.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceInfoData {
	private String status;
	private String systemName;
	private String deviceIP;
	private String network;
	private String modelName;
	/**
	 * Utilization is kept as text, so equals compares the strings exactly: "5" and "5.0" are not
	 * equal even if they mean the same amount.
	 */
	private String cpuUtilization;
	private String memoryUtilization;
	private String fwVersion;
	private String hwVersion;
	private String vendor;
	private String uptime;

	public String getStatus() {
		return status;
	}

	public String getSystemName() {
		return systemName;
	}

	public String getDeviceIP() {
		return deviceIP;
	}

	public String getNetwork() {
		return network;
	}

	public String getModelName() {
		return modelName;
	}

	public String getCpuUtilization() {
		return cpuUtilization;
	}

	public String getMemoryUtilization() {
		return memoryUtilization;
	}

	public String getFwVersion() {
		return fwVersion;
	}

	public String getHwVersion() {
		return hwVersion;
	}

	public String getVendor() {
		return vendor;
	}

	public String getUptime() {
		return uptime;
	}

	/**
	 * Setters store the value as given, with no validation; null clears a field, which is also the
	 * state left by the no-argument constructor.
	 */
	public void setStatus(final String status) {
		this.status = status;
	}

	public void setSystemName(final String systemName) {
		this.systemName = systemName;
	}

	public void setDeviceIP(final String deviceIP) {
		this.deviceIP = deviceIP;
	}

	public void setNetwork(final String network) {
		this.network = network;
	}

	public void setModelName(final String modelName) {
		this.modelName = modelName;
	}

	public void setCpuUtilization(final String cpuUtilization) {
		this.cpuUtilization = cpuUtilization;
	}

	public void setMemoryUtilization(final String memoryUtilization) {
		this.memoryUtilization = memoryUtilization;
	}

	public void setFwVersion(final String fwVersion) {
		this.fwVersion = fwVersion;
	}

	public void setHwVersion(final String hwVersion) {
		this.hwVersion = hwVersion;
	}

	public void setVendor(final String vendor) {
		this.vendor = vendor;
	}

	public void setUptime(final String uptime) {
		this.uptime = uptime;
	}

	/**
	 * Returns true when o is a DeviceInfoData that accepts this one through canEqual and all
	 * eleven fields are equal, where null equals only null. It stops at the first differing field.
	 */
	public boolean equals(final Object o) {
		if (o == this)
			return true;
		if (!(o instanceof DeviceInfoData))
			return false;
		final DeviceInfoData other = (DeviceInfoData) o;
		// Calling canEqual on other keeps equality symmetric when a subclass narrows canEqual to
		// its own type.
		if (!other.canEqual(this))
			return false;
		final Object this$status = getStatus();
		final Object other$status = other.getStatus();
		if (this$status == null ? other$status != null : !this$status.equals(other$status))
			return false;
		final Object this$systemName = getSystemName();
		final Object other$systemName = other.getSystemName();
		if (this$systemName == null ? other$systemName != null : !this$systemName.equals(other$systemName))
			return false;
		final Object this$deviceIP = getDeviceIP();
		final Object other$deviceIP = other.getDeviceIP();
		if (this$deviceIP == null ? other$deviceIP != null : !this$deviceIP.equals(other$deviceIP))
			return false;
		final Object this$network = getNetwork();
		final Object other$network = other.getNetwork();
		if (this$network == null ? other$network != null : !this$network.equals(other$network))
			return false;
		final Object this$modelName = getModelName();
		final Object other$modelName = other.getModelName();
		if (this$modelName == null ? other$modelName != null : !this$modelName.equals(other$modelName))
			return false;
		final Object this$cpuUtilization = getCpuUtilization();
		final Object other$cpuUtilization = other.getCpuUtilization();
		if (this$cpuUtilization == null ? other$cpuUtilization != null
				: !this$cpuUtilization.equals(other$cpuUtilization))
			return false;
		final Object this$memoryUtilization = getMemoryUtilization();
		final Object other$memoryUtilization = other.getMemoryUtilization();
		if (this$memoryUtilization == null ? other$memoryUtilization != null
				: !this$memoryUtilization.equals(other$memoryUtilization))
			return false;
		final Object this$fwVersion = getFwVersion();
		final Object other$fwVersion = other.getFwVersion();
		if (this$fwVersion == null ? other$fwVersion != null : !this$fwVersion.equals(other$fwVersion))
			return false;
		final Object this$hwVersion = getHwVersion();
		final Object other$hwVersion = other.getHwVersion();
		if (this$hwVersion == null ? other$hwVersion != null : !this$hwVersion.equals(other$hwVersion))
			return false;
		final Object this$vendor = getVendor();
		final Object other$vendor = other.getVendor();
		if (this$vendor == null ? other$vendor != null : !this$vendor.equals(other$vendor))
			return false;
		final Object this$uptime = getUptime();
		final Object other$uptime = other.getUptime();
		if (this$uptime == null ? other$uptime != null : !this$uptime.equals(other$uptime))
			return false;
		return true;
	}

	/**
	 * A subclass that adds fields should override this to require its own type, so it never equals
	 * a plain DeviceInfoData.
	 */
	protected boolean canEqual(final Object other) {
		return other instanceof DeviceInfoData;
	}

	/**
	 * Combines fields as result * 59 + (field == null ? 43 : field.hashCode()), starting from 1.
	 * An instance from the no-argument constructor, with all fields null, goes 1 * 59 + 43 = 102,
	 * then 102 * 59 + 43 = 6061, and so on, wrapping on int overflow.
	 */
	public int hashCode() {
		final int PRIME = 59;
		int result = 1;
		final Object $status = getStatus();
		result = result * 59 + ($status == null ? 43 : $status.hashCode());
		final Object $systemName = getSystemName();
		result = result * 59 + ($systemName == null ? 43 : $systemName.hashCode());
		final Object $deviceIP = getDeviceIP();
		result = result * 59 + ($deviceIP == null ? 43 : $deviceIP.hashCode());
		final Object $network = getNetwork();
		result = result * 59 + ($network == null ? 43 : $network.hashCode());
		final Object $modelName = getModelName();
		result = result * 59 + ($modelName == null ? 43 : $modelName.hashCode());
		final Object $cpuUtilization = getCpuUtilization();
		result = result * 59 + ($cpuUtilization == null ? 43 : $cpuUtilization.hashCode());
		final Object $memoryUtilization = getMemoryUtilization();
		result = result * 59 + ($memoryUtilization == null ? 43 : $memoryUtilization.hashCode());
		final Object $fwVersion = getFwVersion();
		result = result * 59 + ($fwVersion == null ? 43 : $fwVersion.hashCode());
		final Object $hwVersion = getHwVersion();
		result = result * 59 + ($hwVersion == null ? 43 : $hwVersion.hashCode());
		final Object $vendor = getVendor();
		result = result * 59 + ($vendor == null ? 43 : $vendor.hashCode());
		final Object $uptime = getUptime();
		result = result * 59 + ($uptime == null ? 43 : $uptime.hashCode());
		return result;
	}

	/**
	 * Prints every field as name=value in declaration order, which is also the all-arguments
	 * constructor's parameter order; null fields appear as null.
	 */
	public String toString() {
		return "DeviceInfoData(status=" + getStatus() + ", systemName=" + getSystemName() + ", deviceIP="
				+ getDeviceIP() + ", network=" + getNetwork() + ", modelName=" + getModelName() + ", cpuUtilization="
				+ getCpuUtilization() + ", memoryUtilization=" + getMemoryUtilization() + ", fwVersion="
				+ getFwVersion() + ", hwVersion=" + getHwVersion() + ", vendor=" + getVendor() + ", uptime="
				+ getUptime() + ")";
	}
}
