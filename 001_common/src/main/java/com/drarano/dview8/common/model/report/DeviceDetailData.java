/*
 * Holds one device's descriptive and service record for reports as a mutable bean of eighteen
 * nullable fields, two of them Long and the rest String. Values go in through the setters and come
 * out through the getters, and equals, hashCode and toString read the fields through those getters
 * rather than directly. equals and hashCode visit the fields in the same order, starting with the
 * two Long fields, so objects that compare equal always hash alike. A new field has to be added to
 * all three methods together, or equal objects could hash differently or print incompletely.
 */
package com.drarano.dview8.common.model.report;

import lombok.Data;

/**
 * This class provides getter/setter for device details.
 */
@Data
public class DeviceDetailData {
	/**
	 * No constructor is declared, so a new instance starts with every field null, and nothing
	 * below rejects null; callers must expect null from any getter.
	 */
	private String systemName;
	private String site;
	private String network;
	private String deviceIP;
	private String deviceType;
	private String moduleType;
	private String serialNumber;
	/**
	 * Boxed Long rather than long, so an unset value stays null instead of 0. equals compares it
	 * by value with Long.equals, so two separately boxed 1000L values still match.
	 */
	private Long purchaseData;
	private String keeper;
	/**
	 * Handled like purchaseData: null when unset, compared by value in equals, and hashed as 43
	 * when null.
	 */
	private Long warrantlyExpiration;
	private String serviceVendor;
	private String serviceContact;
	private String description;
	/**
	 * Kept as a String, so equals compares the text exactly: "07" and "7" count as different
	 * values.
	 */
	private String deviceSecondaryTypeId;
	private String vendor;
	/**
	 * String comparison in equals is case-sensitive, so "AA:BB" and "aa:bb" make two otherwise
	 * identical records unequal.
	 */
	private String macAddr;
	private String hwVersion;
	private String fwVersion;

	public String getSystemName() {
		return systemName;
	}

	public String getSite() {
		return site;
	}

	public String getNetwork() {
		return network;
	}

	public String getDeviceIP() {
		return deviceIP;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getModuleType() {
		return moduleType;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public Long getPurchaseData() {
		return purchaseData;
	}

	public String getKeeper() {
		return keeper;
	}

	public Long getWarrantlyExpiration() {
		return warrantlyExpiration;
	}

	public String getServiceVendor() {
		return serviceVendor;
	}

	public String getServiceContact() {
		return serviceContact;
	}

	public String getDescription() {
		return description;
	}

	public String getDeviceSecondaryTypeId() {
		return deviceSecondaryTypeId;
	}

	public String getVendor() {
		return vendor;
	}

	public String getMacAddr() {
		return macAddr;
	}

	public String getHwVersion() {
		return hwVersion;
	}

	public String getFwVersion() {
		return fwVersion;
	}

	/**
	 * Setters store the given value as is, with no trimming or validation; passing null clears the
	 * field.
	 */
	public void setSystemName(final String systemName) {
		this.systemName = systemName;
	}

	public void setSite(final String site) {
		this.site = site;
	}

	public void setNetwork(final String network) {
		this.network = network;
	}

	public void setDeviceIP(final String deviceIP) {
		this.deviceIP = deviceIP;
	}

	public void setDeviceType(final String deviceType) {
		this.deviceType = deviceType;
	}

	public void setModuleType(final String moduleType) {
		this.moduleType = moduleType;
	}

	public void setSerialNumber(final String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setPurchaseData(final Long purchaseData) {
		this.purchaseData = purchaseData;
	}

	public void setKeeper(final String keeper) {
		this.keeper = keeper;
	}

	public void setWarrantlyExpiration(final Long warrantlyExpiration) {
		this.warrantlyExpiration = warrantlyExpiration;
	}

	public void setServiceVendor(final String serviceVendor) {
		this.serviceVendor = serviceVendor;
	}

	public void setServiceContact(final String serviceContact) {
		this.serviceContact = serviceContact;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public void setDeviceSecondaryTypeId(final String deviceSecondaryTypeId) {
		this.deviceSecondaryTypeId = deviceSecondaryTypeId;
	}

	public void setVendor(final String vendor) {
		this.vendor = vendor;
	}

	public void setMacAddr(final String macAddr) {
		this.macAddr = macAddr;
	}

	public void setHwVersion(final String hwVersion) {
		this.hwVersion = hwVersion;
	}

	public void setFwVersion(final String fwVersion) {
		this.fwVersion = fwVersion;
	}

	/**
	 * Returns true only if o is a DeviceDetailData that also accepts this one through canEqual and
	 * every field matches. Two nulls match, and a null never matches a non-null value. The first
	 * mismatch returns false at once, so later fields are not read.
	 */
	public boolean equals(final Object o) {
		if (o == this)
			return true;
		if (!(o instanceof DeviceDetailData))
			return false;
		final DeviceDetailData other = (DeviceDetailData) o;
		// Asking other rather than this keeps the test symmetric. A subclass that overrides
		// canEqual to demand its own type refuses a plain DeviceDetailData, so a.equals(b) and
		// b.equals(a) agree.
		if (!other.canEqual(this))
			return false;
		final Object this$purchaseData = getPurchaseData();
		final Object other$purchaseData = other.getPurchaseData();
		// Null-safe check: when this side is null the fields match only if the other is null too;
		// otherwise the value's own equals decides.
		if (this$purchaseData == null ? other$purchaseData != null : !this$purchaseData.equals(other$purchaseData))
			return false;
		final Object this$warrantlyExpiration = getWarrantlyExpiration();
		final Object other$warrantlyExpiration = other.getWarrantlyExpiration();
		if (this$warrantlyExpiration == null ? other$warrantlyExpiration != null
				: !this$warrantlyExpiration.equals(other$warrantlyExpiration))
			return false;
		// The String fields follow in declaration order; the order only decides which mismatch is
		// found first, not the result.
		final Object this$systemName = getSystemName();
		final Object other$systemName = other.getSystemName();
		if (this$systemName == null ? other$systemName != null : !this$systemName.equals(other$systemName))
			return false;
		final Object this$site = getSite();
		final Object other$site = other.getSite();
		if (this$site == null ? other$site != null : !this$site.equals(other$site))
			return false;
		final Object this$network = getNetwork();
		final Object other$network = other.getNetwork();
		if (this$network == null ? other$network != null : !this$network.equals(other$network))
			return false;
		final Object this$deviceIP = getDeviceIP();
		final Object other$deviceIP = other.getDeviceIP();
		if (this$deviceIP == null ? other$deviceIP != null : !this$deviceIP.equals(other$deviceIP))
			return false;
		final Object this$deviceType = getDeviceType();
		final Object other$deviceType = other.getDeviceType();
		if (this$deviceType == null ? other$deviceType != null : !this$deviceType.equals(other$deviceType))
			return false;
		final Object this$moduleType = getModuleType();
		final Object other$moduleType = other.getModuleType();
		if (this$moduleType == null ? other$moduleType != null : !this$moduleType.equals(other$moduleType))
			return false;
		final Object this$serialNumber = getSerialNumber();
		final Object other$serialNumber = other.getSerialNumber();
		if (this$serialNumber == null ? other$serialNumber != null : !this$serialNumber.equals(other$serialNumber))
			return false;
		final Object this$keeper = getKeeper();
		final Object other$keeper = other.getKeeper();
		if (this$keeper == null ? other$keeper != null : !this$keeper.equals(other$keeper))
			return false;
		final Object this$serviceVendor = getServiceVendor();
		final Object other$serviceVendor = other.getServiceVendor();
		if (this$serviceVendor == null ? other$serviceVendor != null : !this$serviceVendor.equals(other$serviceVendor))
			return false;
		final Object this$serviceContact = getServiceContact();
		final Object other$serviceContact = other.getServiceContact();
		if (this$serviceContact == null ? other$serviceContact != null
				: !this$serviceContact.equals(other$serviceContact))
			return false;
		final Object this$description = getDescription();
		final Object other$description = other.getDescription();
		if (this$description == null ? other$description != null : !this$description.equals(other$description))
			return false;
		final Object this$deviceSecondaryTypeId = getDeviceSecondaryTypeId();
		final Object other$deviceSecondaryTypeId = other.getDeviceSecondaryTypeId();
		if (this$deviceSecondaryTypeId == null ? other$deviceSecondaryTypeId != null
				: !this$deviceSecondaryTypeId.equals(other$deviceSecondaryTypeId))
			return false;
		final Object this$vendor = getVendor();
		final Object other$vendor = other.getVendor();
		if (this$vendor == null ? other$vendor != null : !this$vendor.equals(other$vendor))
			return false;
		final Object this$macAddr = getMacAddr();
		final Object other$macAddr = other.getMacAddr();
		if (this$macAddr == null ? other$macAddr != null : !this$macAddr.equals(other$macAddr))
			return false;
		final Object this$hwVersion = getHwVersion();
		final Object other$hwVersion = other.getHwVersion();
		if (this$hwVersion == null ? other$hwVersion != null : !this$hwVersion.equals(other$hwVersion))
			return false;
		final Object this$fwVersion = getFwVersion();
		final Object other$fwVersion = other.getFwVersion();
		if (this$fwVersion == null ? other$fwVersion != null : !this$fwVersion.equals(other$fwVersion))
			return false;
		// Reached only when all eighteen fields matched.
		return true;
	}

	/**
	 * A subclass that adds state should override this to require its own type; otherwise it could
	 * compare equal to a plain DeviceDetailData.
	 */
	protected boolean canEqual(final Object other) {
		return other instanceof DeviceDetailData;
	}

	/**
	 * Folds each field into result as result * 59 + fieldHash, using 43 for a null field, in the
	 * same field order as equals. With both Long fields null, the first two steps give 1 * 59 + 43
	 * = 102 and then 102 * 59 + 43 = 6061. Int overflow on later fields just wraps around, which
	 * is harmless for a hash.
	 */
	public int hashCode() {
		final int PRIME = 59;
		int result = 1;
		final Object $purchaseData = getPurchaseData();
		// Long.hashCode depends only on the numeric value, so equal Long values always add the
		// same amount here, matching the value comparison in equals.
		result = result * 59 + ($purchaseData == null ? 43 : $purchaseData.hashCode());
		final Object $warrantlyExpiration = getWarrantlyExpiration();
		result = result * 59 + ($warrantlyExpiration == null ? 43 : $warrantlyExpiration.hashCode());
		final Object $systemName = getSystemName();
		result = result * 59 + ($systemName == null ? 43 : $systemName.hashCode());
		final Object $site = getSite();
		result = result * 59 + ($site == null ? 43 : $site.hashCode());
		final Object $network = getNetwork();
		result = result * 59 + ($network == null ? 43 : $network.hashCode());
		final Object $deviceIP = getDeviceIP();
		result = result * 59 + ($deviceIP == null ? 43 : $deviceIP.hashCode());
		final Object $deviceType = getDeviceType();
		result = result * 59 + ($deviceType == null ? 43 : $deviceType.hashCode());
		final Object $moduleType = getModuleType();
		result = result * 59 + ($moduleType == null ? 43 : $moduleType.hashCode());
		final Object $serialNumber = getSerialNumber();
		result = result * 59 + ($serialNumber == null ? 43 : $serialNumber.hashCode());
		final Object $keeper = getKeeper();
		result = result * 59 + ($keeper == null ? 43 : $keeper.hashCode());
		final Object $serviceVendor = getServiceVendor();
		result = result * 59 + ($serviceVendor == null ? 43 : $serviceVendor.hashCode());
		final Object $serviceContact = getServiceContact();
		result = result * 59 + ($serviceContact == null ? 43 : $serviceContact.hashCode());
		final Object $description = getDescription();
		result = result * 59 + ($description == null ? 43 : $description.hashCode());
		final Object $deviceSecondaryTypeId = getDeviceSecondaryTypeId();
		result = result * 59 + ($deviceSecondaryTypeId == null ? 43 : $deviceSecondaryTypeId.hashCode());
		final Object $vendor = getVendor();
		result = result * 59 + ($vendor == null ? 43 : $vendor.hashCode());
		final Object $macAddr = getMacAddr();
		result = result * 59 + ($macAddr == null ? 43 : $macAddr.hashCode());
		final Object $hwVersion = getHwVersion();
		result = result * 59 + ($hwVersion == null ? 43 : $hwVersion.hashCode());
		final Object $fwVersion = getFwVersion();
		result = result * 59 + ($fwVersion == null ? 43 : $fwVersion.hashCode());
		return result;
	}

	/**
	 * Lists all eighteen fields as name=value in declaration order, which differs from the order
	 * used by equals and hashCode. String concatenation prints a null field as the word null.
	 */
	public String toString() {
		return "DeviceDetailData(systemName=" + getSystemName() + ", site=" + getSite() + ", network=" + getNetwork()
				+ ", deviceIP=" + getDeviceIP() + ", deviceType=" + getDeviceType() + ", moduleType=" + getModuleType()
				+ ", serialNumber=" + getSerialNumber() + ", purchaseData=" + getPurchaseData() + ", keeper="
				+ getKeeper() + ", warrantlyExpiration=" + getWarrantlyExpiration() + ", serviceVendor="
				+ getServiceVendor() + ", serviceContact=" + getServiceContact() + ", description=" + getDescription()
				+ ", deviceSecondaryTypeId=" + getDeviceSecondaryTypeId() + ", vendor=" + getVendor() + ", macAddr="
				+ getMacAddr() + ", hwVersion=" + getHwVersion() + ", fwVersion=" + getFwVersion() + ")";
	}
}
