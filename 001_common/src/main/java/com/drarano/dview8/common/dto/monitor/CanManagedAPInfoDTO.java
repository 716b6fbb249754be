/*
 * Holds one record of twelve String values and one long timestamp as a mutable bean over DViewDto.
 * It is filled either by the all-fields constructor or by the no-arg constructor followed by
 * setters. equals, hashCode and toString all read the fields through their getters, so a subclass
 * that overrides a getter changes all three. Equality needs every field to match and also defers
 * to DViewDto's equals, and the hash folds the same fields onto DViewDto's hash so that equal
 * objects hash alike. No method checks its input: nulls are stored as given and match only other
 * nulls.
 */
package com.drarano.dview8.common.dto.monitor;

import com.drarano.dview8.common.core.base.DViewDto;

public class CanManagedAPInfoDTO extends DViewDto {
    /**
     * Stream version id for Java serialization; changing it makes instances serialized earlier
     * fail to deserialize with InvalidClassException. The other two DTOs in this package declare
     * the same value.
     */
    private static final long serialVersionUID = -7456608944842690074L;
    private String id;
    private String deviceId;
    private String mac;
    private String ip;
    private String vendor;
    private String softVersion;
    private String hwType;
    private String failureType;
    private String protocolVersion;
    private String reportingSwitch;
    private String switchMac;
    private String switchIp;
    /**
     * Primitive long, so an instance made with the no-arg constructor holds 0 here rather than
     * null, and that 0 takes part in equals and hashCode like any other value.
     */
    private long createTimestamp;

    public String getId() {
        return id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getMac() {
        return mac;
    }

    public String getIp() {
        return ip;
    }

    public String getVendor() {
        return vendor;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public String getHwType() {
        return hwType;
    }

    public String getFailureType() {
        return failureType;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public String getReportingSwitch() {
        return reportingSwitch;
    }

    public String getSwitchMac() {
        return switchMac;
    }

    public String getSwitchIp() {
        return switchIp;
    }

    public long getCreateTimestamp() {
        return createTimestamp;
    }

    /**
     * Every setter changes a value that equals and hashCode read, so an instance in use as a hash
     * key or set member must not be changed until it is removed.
     */
    public void setId(final String id) {
        this.id = id;
    }

    public void setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
    }

    public void setMac(final String mac) {
        this.mac = mac;
    }

    public void setIp(final String ip) {
        this.ip = ip;
    }

    public void setVendor(final String vendor) {
        this.vendor = vendor;
    }

    public void setSoftVersion(final String softVersion) {
        this.softVersion = softVersion;
    }

    public void setHwType(final String hwType) {
        this.hwType = hwType;
    }

    public void setFailureType(final String failureType) {
        this.failureType = failureType;
    }

    public void setProtocolVersion(final String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public void setReportingSwitch(final String reportingSwitch) {
        this.reportingSwitch = reportingSwitch;
    }

    public void setSwitchMac(final String switchMac) {
        this.switchMac = switchMac;
    }

    public void setSwitchIp(final String switchIp) {
        this.switchIp = switchIp;
    }

    public void setCreateTimestamp(final long createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    @Override
    public String toString() {
        // Concatenates every field through its getter; a null field prints as the text null, and
        // nothing from DViewDto's toString is included.
        return "CanManagedAPInfoDTO(id=" + getId() + ", deviceId=" + getDeviceId() + ", mac=" + getMac() + ", ip=" + getIp() + ", vendor=" + getVendor() + ", softVersion=" + getSoftVersion() + ", hwType=" + getHwType() + ", failureType=" + getFailureType() + ", protocolVersion=" + getProtocolVersion() + ", reportingSwitch=" + getReportingSwitch() + ", switchMac=" + getSwitchMac() + ", switchIp=" + getSwitchIp() + ", createTimestamp=" + getCreateTimestamp() + ")";
    }

    /**
     * The checks run in a fixed order and stop at the first mismatch: identity, type, the other
     * side's canEqual, DViewDto's equals, the long timestamp, then the twelve Strings one by one.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof CanManagedAPInfoDTO)) return false;
        final CanManagedAPInfoDTO other = (CanManagedAPInfoDTO) o;
        // Asking the other object rather than this one keeps equality symmetric when a subclass
        // overrides canEqual to accept only its own type. Such a subclass then rejects a plain
        // CanManagedAPInfoDTO even though the instanceof check passed.
        if (!other.canEqual(this)) return false;
        // Base-class state takes part in equality, so two DTOs with identical fields here still
        // differ if DViewDto's equals says so.
        if (!super.equals(o)) return false;
        if (this.getCreateTimestamp() != other.getCreateTimestamp()) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        // The same null-safe rule holds for every String below. Two nulls match, null against a
        // value does not, and otherwise String.equals decides. That comparison is case-sensitive,
        // so the same MAC text in upper and lower case compares unequal.
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$deviceId = this.getDeviceId();
        final Object other$deviceId = other.getDeviceId();
        if (this$deviceId == null ? other$deviceId != null : !this$deviceId.equals(other$deviceId)) return false;
        final Object this$mac = this.getMac();
        final Object other$mac = other.getMac();
        if (this$mac == null ? other$mac != null : !this$mac.equals(other$mac)) return false;
        final Object this$ip = this.getIp();
        final Object other$ip = other.getIp();
        if (this$ip == null ? other$ip != null : !this$ip.equals(other$ip)) return false;
        final Object this$vendor = this.getVendor();
        final Object other$vendor = other.getVendor();
        if (this$vendor == null ? other$vendor != null : !this$vendor.equals(other$vendor)) return false;
        final Object this$softVersion = this.getSoftVersion();
        final Object other$softVersion = other.getSoftVersion();
        if (this$softVersion == null ? other$softVersion != null : !this$softVersion.equals(other$softVersion))
            return false;
        final Object this$hwType = this.getHwType();
        final Object other$hwType = other.getHwType();
        if (this$hwType == null ? other$hwType != null : !this$hwType.equals(other$hwType)) return false;
        final Object this$failureType = this.getFailureType();
        final Object other$failureType = other.getFailureType();
        if (this$failureType == null ? other$failureType != null : !this$failureType.equals(other$failureType))
            return false;
        final Object this$protocolVersion = this.getProtocolVersion();
        final Object other$protocolVersion = other.getProtocolVersion();
        if (this$protocolVersion == null ? other$protocolVersion != null : !this$protocolVersion.equals(other$protocolVersion))
            return false;
        final Object this$reportingSwitch = this.getReportingSwitch();
        final Object other$reportingSwitch = other.getReportingSwitch();
        if (this$reportingSwitch == null ? other$reportingSwitch != null : !this$reportingSwitch.equals(other$reportingSwitch))
            return false;
        final Object this$switchMac = this.getSwitchMac();
        final Object other$switchMac = other.getSwitchMac();
        if (this$switchMac == null ? other$switchMac != null : !this$switchMac.equals(other$switchMac)) return false;
        final Object this$switchIp = this.getSwitchIp();
        final Object other$switchIp = other.getSwitchIp();
        if (this$switchIp == null ? other$switchIp != null : !this$switchIp.equals(other$switchIp)) return false;
        return true;
    }

    /**
     * A subclass that adds fields overrides this to stop mixed comparisons; it returns true for
     * this class and for any subclass that leaves it alone.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof CanManagedAPInfoDTO;
    }

    /**
     * Starts from DViewDto's hash and folds in each field with multiplier 59, in the same order
     * equals checks them. Any two objects that equals accepts therefore get the same value, and
     * int overflow simply wraps.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        final long $createTimestamp = this.getCreateTimestamp();
        // Folds the 64-bit value into 32 bits by XOR-ing its high half onto its low half. For a
        // timestamp of 0x100000005 the high half is 1, 0x100000005 XOR 1 is 0x100000004, and the
        // int cast keeps 4.
        result = result * PRIME + (int) ($createTimestamp >>> 32 ^ $createTimestamp);
        final Object $id = this.getId();
        // A null field adds the fixed 43 instead of a String hash, so two instances that differ
        // only by null versus a String whose hash is 43 collide but still compare unequal.
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $deviceId = this.getDeviceId();
        result = result * PRIME + ($deviceId == null ? 43 : $deviceId.hashCode());
        final Object $mac = this.getMac();
        result = result * PRIME + ($mac == null ? 43 : $mac.hashCode());
        final Object $ip = this.getIp();
        result = result * PRIME + ($ip == null ? 43 : $ip.hashCode());
        final Object $vendor = this.getVendor();
        result = result * PRIME + ($vendor == null ? 43 : $vendor.hashCode());
        final Object $softVersion = this.getSoftVersion();
        result = result * PRIME + ($softVersion == null ? 43 : $softVersion.hashCode());
        final Object $hwType = this.getHwType();
        result = result * PRIME + ($hwType == null ? 43 : $hwType.hashCode());
        final Object $failureType = this.getFailureType();
        result = result * PRIME + ($failureType == null ? 43 : $failureType.hashCode());
        final Object $protocolVersion = this.getProtocolVersion();
        result = result * PRIME + ($protocolVersion == null ? 43 : $protocolVersion.hashCode());
        final Object $reportingSwitch = this.getReportingSwitch();
        result = result * PRIME + ($reportingSwitch == null ? 43 : $reportingSwitch.hashCode());
        final Object $switchMac = this.getSwitchMac();
        result = result * PRIME + ($switchMac == null ? 43 : $switchMac.hashCode());
        final Object $switchIp = this.getSwitchIp();
        result = result * PRIME + ($switchIp == null ? 43 : $switchIp.hashCode());
        return result;
    }

    /**
     * Arguments are positional and all but the last are String, so swapping two of them still
     * compiles; the order follows the field declarations.
     */
    public CanManagedAPInfoDTO(final String id, final String deviceId, final String mac, final String ip, final String vendor, final String softVersion, final String hwType, final String failureType, final String protocolVersion, final String reportingSwitch, final String switchMac, final String switchIp, final long createTimestamp) {
        this.id = id;
        this.deviceId = deviceId;
        this.mac = mac;
        this.ip = ip;
        this.vendor = vendor;
        this.softVersion = softVersion;
        this.hwType = hwType;
        this.failureType = failureType;
        this.protocolVersion = protocolVersion;
        this.reportingSwitch = reportingSwitch;
        this.switchMac = switchMac;
        this.switchIp = switchIp;
        this.createTimestamp = createTimestamp;
    }

    /**
     * Leaves every String null and the timestamp 0 for the setters to fill in.
     */
    public CanManagedAPInfoDTO() {
    }
}
