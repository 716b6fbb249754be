/*
 * Spring Data MongoDB stores Device objects in the DView8_Device collection. A Device extends
 * DiscoveryDevice with run mode, status, asset and service details, extension info and two account
 * credentials. The static check method rejects a device with no network id or MAC address and is
 * meant to run before the object is used. equals and hashCode first defer to the superclass and
 * then compare this class's fields in the same order, while canEqual keeps equality symmetric with
 * subclasses. toString prints only the fields declared here, so inherited values such as the
 * network id and MAC address do not appear in it.
 */
package com.drarano.dview8.common.model.device;

import com.drarano.dview8.common.core.base.ResultCode;
import com.drarano.dview8.common.core.exception.DViewException;
import com.drarano.dview8.common.model.credit.AccountCredit;

import java.io.Serializable;
import java.util.Optional;

import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "DView8_Device")
public class Device extends DiscoveryDevice implements Serializable {

	/**
	 * Being static, it is never part of the stored document. Keep it at 1L while earlier
	 * serialized Device objects must still deserialize, because changing it makes them fail.
	 */
	@Transient
	private static final long serialVersionUID = 1L;

	/**
	 * 设备运行模式
	 */
	@Indexed
	private String deviceRunType;
	/**
	 * device status
	 */
	@Indexed
	private Integer status;
	/**
	 * manage time
	 */
	private String managedTime;
	/**
	 * snmp privilege
	 */
	private String snmpPrivilege;
	/**
	 * conflict reason
	 */
	private String conflictedReason;
	/**
	 * 购买日期
	 */
	private Long purchaseData;
	/**
	 * 责任人
	 */
	private String keeper;
	/**
	 * 保修到期
	 */
	private Long warrantlyExpiration;
	/**
	 * 服务供应商
	 */
	private String serviceVendor;
	/**
	 * 服务电话
	 */
	private String serviceContact;
	/**
	 * 拓展信息
	 */
	private DeviceExtInfo extInfo;
	/**
	 * ip alias
	 */
	@Indexed
	private String ipAlias;
	/**
	 * 网卡供应商
	 */
	private String netCardVendor;
	/**
	 * wmi登录信息
	 */
	private AccountCredit wmiCredit;
	/**
	 * cli登录信息
	 */
	private AccountCredit cliCredit;
	
	// checks that the device, its network id and its MAC address are present
	public static void check(Device dev) throws DViewException {
		// The null test must come first: if dev is null, the next line's dev.getNetworkId() would
		// throw a NullPointerException instead of a DViewException.
		Optional.ofNullable(dev).orElseThrow(() -> new DViewException(ResultCode.PARAM_IS_BLANK.message()));
		// Null and "" both throw, but a whitespace-only id such as " " passes, because only
		// isEmpty is tested.
		Optional.ofNullable(dev.getNetworkId()).filter(val -> !val.isEmpty())
				.orElseThrow(() -> new DViewException(ResultCode.PARAM_IS_BLANK.message()));
		// The MAC address gets the same test. All three failures use the same PARAM_IS_BLANK
		// message, so the caller cannot tell which value was missing.
		Optional.ofNullable(dev.getMacAddr()).filter(val -> !val.isEmpty())
				.orElseThrow(() -> new DViewException(ResultCode.PARAM_IS_BLANK.message()));
	}

	public String getDeviceRunType() {
		return deviceRunType;
	}

	public Integer getStatus() {
		return status;
	}

	public String getManagedTime() {
		return managedTime;
	}

	public String getSnmpPrivilege() {
		return snmpPrivilege;
	}

	public String getConflictedReason() {
		return conflictedReason;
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

	/**
	 * The stored reference is returned, not a copy, so changes the caller makes to it change this
	 * device too.
	 */
	public DeviceExtInfo getExtInfo() {
		return extInfo;
	}

	public String getIpAlias() {
		return ipAlias;
	}

	public String getNetCardVendor() {
		return netCardVendor;
	}

	public AccountCredit getWmiCredit() {
		return wmiCredit;
	}

	public AccountCredit getCliCredit() {
		return cliCredit;
	}

	public void setDeviceRunType(final String deviceRunType) {
		this.deviceRunType = deviceRunType;
	}

	public void setStatus(final Integer status) {
		this.status = status;
	}

	public void setManagedTime(final String managedTime) {
		this.managedTime = managedTime;
	}

	public void setSnmpPrivilege(final String snmpPrivilege) {
		this.snmpPrivilege = snmpPrivilege;
	}

	public void setConflictedReason(final String conflictedReason) {
		this.conflictedReason = conflictedReason;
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

	public void setExtInfo(final DeviceExtInfo extInfo) {
		this.extInfo = extInfo;
	}

	public void setIpAlias(final String ipAlias) {
		this.ipAlias = ipAlias;
	}

	public void setNetCardVendor(final String netCardVendor) {
		this.netCardVendor = netCardVendor;
	}

	public void setWmiCredit(final AccountCredit wmiCredit) {
		this.wmiCredit = wmiCredit;
	}

	public void setCliCredit(final AccountCredit cliCredit) {
		this.cliCredit = cliCredit;
	}

	@Override
	public String toString() {
		// Each value is printed through its own toString, and nulls appear as "null". extInfo and
		// the two credentials print whatever their classes' toString produces.
		return "Device(deviceRunType=" + this.getDeviceRunType() + ", status=" + this.getStatus() + ", managedTime="
				+ this.getManagedTime() + ", snmpPrivilege=" + this.getSnmpPrivilege() + ", conflictedReason="
				+ this.getConflictedReason() + ", purchaseData=" + this.getPurchaseData() + ", keeper="
				+ this.getKeeper() + ", warrantlyExpiration=" + this.getWarrantlyExpiration() + ", serviceVendor="
				+ this.getServiceVendor() + ", serviceContact=" + this.getServiceContact() + ", extInfo="
				+ this.getExtInfo() + ", ipAlias=" + this.getIpAlias() + ", netCardVendor=" + this.getNetCardVendor()
				+ ", wmiCredit=" + this.getWmiCredit() + ", cliCredit=" + this.getCliCredit() + ")";
	}

	@Override
	public boolean equals(final Object o) {
		// Comparing an object with itself returns at once, without reading any field.
		if (o == this)
			return true;
		// instanceof is false for null, so equals(null) returns false.
		if (!(o instanceof Device))
			return false;
		final Device other = (Device) o;
		// If other is a subclass whose canEqual rejects a plain Device, the result is false in
		// both directions, which keeps equals symmetric.
		if (!other.canEqual((Object) this))
			return false;
		// Inherited state is compared first, so a mismatch in the superclass returns false before
		// any field of this class is read.
		if (!super.equals(o))
			return false;
		Object this$status = this.getStatus();
		Object other$status = other.getStatus();
		// This null-safe pattern repeats for every field: two nulls count as equal, one null as
		// unequal, and otherwise the value's own equals decides.
		if (this$status == null ? other$status != null : !this$status.equals(other$status))
			return false;
		Object this$purchaseData = this.getPurchaseData();
		Object other$purchaseData = other.getPurchaseData();
		if (this$purchaseData == null ? other$purchaseData != null : !this$purchaseData.equals(other$purchaseData))
			return false;
		Object this$warrantlyExpiration = this.getWarrantlyExpiration();
		Object other$warrantlyExpiration = other.getWarrantlyExpiration();
		if (this$warrantlyExpiration == null ? other$warrantlyExpiration != null
				: !this$warrantlyExpiration.equals(other$warrantlyExpiration))
			return false;
		Object this$deviceRunType = this.getDeviceRunType();
		Object other$deviceRunType = other.getDeviceRunType();
		if (this$deviceRunType == null ? other$deviceRunType != null : !this$deviceRunType.equals(other$deviceRunType))
			return false;
		Object this$managedTime = this.getManagedTime();
		Object other$managedTime = other.getManagedTime();
		if (this$managedTime == null ? other$managedTime != null : !this$managedTime.equals(other$managedTime))
			return false;
		Object this$snmpPrivilege = this.getSnmpPrivilege();
		Object other$snmpPrivilege = other.getSnmpPrivilege();
		if (this$snmpPrivilege == null ? other$snmpPrivilege != null : !this$snmpPrivilege.equals(other$snmpPrivilege))
			return false;
		Object this$conflictedReason = this.getConflictedReason();
		Object other$conflictedReason = other.getConflictedReason();
		if (this$conflictedReason == null ? other$conflictedReason != null
				: !this$conflictedReason.equals(other$conflictedReason))
			return false;
		Object this$keeper = this.getKeeper();
		Object other$keeper = other.getKeeper();
		if (this$keeper == null ? other$keeper != null : !this$keeper.equals(other$keeper))
			return false;
		Object this$serviceVendor = this.getServiceVendor();
		Object other$serviceVendor = other.getServiceVendor();
		if (this$serviceVendor == null ? other$serviceVendor != null : !this$serviceVendor.equals(other$serviceVendor))
			return false;
		Object this$serviceContact = this.getServiceContact();
		Object other$serviceContact = other.getServiceContact();
		if (this$serviceContact == null ? other$serviceContact != null
				: !this$serviceContact.equals(other$serviceContact))
			return false;
		Object this$extInfo = this.getExtInfo();
		Object other$extInfo = other.getExtInfo();
		// How deeply extInfo is compared depends on DeviceExtInfo.equals. The same holds for the
		// two AccountCredit fields below.
		if (this$extInfo == null ? other$extInfo != null : !this$extInfo.equals(other$extInfo))
			return false;
		Object this$ipAlias = this.getIpAlias();
		Object other$ipAlias = other.getIpAlias();
		if (this$ipAlias == null ? other$ipAlias != null : !this$ipAlias.equals(other$ipAlias))
			return false;
		Object this$netCardVendor = this.getNetCardVendor();
		Object other$netCardVendor = other.getNetCardVendor();
		if (this$netCardVendor == null ? other$netCardVendor != null : !this$netCardVendor.equals(other$netCardVendor))
			return false;
		Object this$wmiCredit = this.getWmiCredit();
		Object other$wmiCredit = other.getWmiCredit();
		if (this$wmiCredit == null ? other$wmiCredit != null : !this$wmiCredit.equals(other$wmiCredit))
			return false;
		Object this$cliCredit = this.getCliCredit();
		Object other$cliCredit = other.getCliCredit();
		if (this$cliCredit == null ? other$cliCredit != null : !this$cliCredit.equals(other$cliCredit))
			return false;
		// Reached only when the superclass and all fifteen fields of this class match.
		return true;
	}

	@Override
	protected boolean canEqual(final Object other) {
		// A subclass that adds fields should override this to test for its own type, so that its
		// instances never equal a plain Device.
		return other instanceof Device;
	}

	@Override
	public int hashCode() {
		final int PRIME = 59;
		// Starting from super.hashCode() means inherited state counts too, so two devices that are
		// equal under equals also get the same hash.
		int result = super.hashCode();
		Object $status = this.getStatus();
		// A null field adds 43, and any other field adds its own hash. For example, if
		// super.hashCode() is 0 and status is null, result becomes 0*59+43 = 43. If purchaseData
		// is then 5L, it becomes 43*59+5 = 2542. Overflow wraps silently.
		result = result * 59 + ($status == null ? 43 : $status.hashCode());
		Object $purchaseData = this.getPurchaseData();
		result = result * 59 + ($purchaseData == null ? 43 : $purchaseData.hashCode());
		Object $warrantlyExpiration = this.getWarrantlyExpiration();
		result = result * 59 + ($warrantlyExpiration == null ? 43 : $warrantlyExpiration.hashCode());
		Object $deviceRunType = this.getDeviceRunType();
		result = result * 59 + ($deviceRunType == null ? 43 : $deviceRunType.hashCode());
		Object $managedTime = this.getManagedTime();
		result = result * 59 + ($managedTime == null ? 43 : $managedTime.hashCode());
		Object $snmpPrivilege = this.getSnmpPrivilege();
		result = result * 59 + ($snmpPrivilege == null ? 43 : $snmpPrivilege.hashCode());
		Object $conflictedReason = this.getConflictedReason();
		result = result * 59 + ($conflictedReason == null ? 43 : $conflictedReason.hashCode());
		Object $keeper = this.getKeeper();
		result = result * 59 + ($keeper == null ? 43 : $keeper.hashCode());
		Object $serviceVendor = this.getServiceVendor();
		result = result * 59 + ($serviceVendor == null ? 43 : $serviceVendor.hashCode());
		Object $serviceContact = this.getServiceContact();
		result = result * 59 + ($serviceContact == null ? 43 : $serviceContact.hashCode());
		Object $extInfo = this.getExtInfo();
		result = result * 59 + ($extInfo == null ? 43 : $extInfo.hashCode());
		Object $ipAlias = this.getIpAlias();
		result = result * 59 + ($ipAlias == null ? 43 : $ipAlias.hashCode());
		Object $netCardVendor = this.getNetCardVendor();
		result = result * 59 + ($netCardVendor == null ? 43 : $netCardVendor.hashCode());
		Object $wmiCredit = this.getWmiCredit();
		result = result * 59 + ($wmiCredit == null ? 43 : $wmiCredit.hashCode());
		Object $cliCredit = this.getCliCredit();
		result = result * 59 + ($cliCredit == null ? 43 : $cliCredit.hashCode());
		// The fields are hashed in the same set and order as equals compares them. Any field added
		// to one method must also be added to the other.
		return result;
	}

}
