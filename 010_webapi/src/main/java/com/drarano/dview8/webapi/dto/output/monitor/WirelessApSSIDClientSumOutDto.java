/*
 * Mutable value holder that ties one device's id, name and address to a list of
 * WirelessSSIDClientSumOutDto entries. Instances are filled through the four-argument constructor
 * or the setters. Equals, hashCode and toString all read the four fields through their getters, in
 * the same order, so the three always agree with each other.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import java.util.List;

public class WirelessApSSIDClientSumOutDto {
    private String deviceId;
    private String apName;
    private String ip;
    /**
     * Kept by reference as passed in. A null list and an empty list are not equal under equals,
     * and toString prints null for the former.
     */
    private List<WirelessSSIDClientSumOutDto> ssids;

    public String getDeviceId() {
        return deviceId;
    }
    
    public String getApName() {
        return apName;
    }
    
    public String getIp() {
        return ip;
    }
    
    public List<WirelessSSIDClientSumOutDto> getSsids() {
        return ssids;
    }
    
    public void setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
    }
    
    public void setApName(final String apName) {
        this.apName = apName;
    }
    
    public void setIp(final String ip) {
        this.ip = ip;
    }
    
    public void setSsids(final List<WirelessSSIDClientSumOutDto> ssids) {
        this.ssids = ssids;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this)
            return true;
        if (!(o instanceof WirelessApSSIDClientSumOutDto))
            return false;
        WirelessApSSIDClientSumOutDto other = (WirelessApSSIDClientSumOutDto)o;
        // The check runs from the other object's side, so a subclass that overrides canEqual to
        // reject this type keeps equals symmetric.
        if (!other.canEqual(this))
            return false;
        Object this$deviceId = getDeviceId(), other$deviceId = other.getDeviceId();
        // Each field comparison is null-safe: two nulls match and one null does not. The first
        // mismatch returns false without reading the later fields.
        if ((this$deviceId == null) ? (other$deviceId != null) : !this$deviceId.equals(other$deviceId))
            return false;
        Object this$apName = getApName(), other$apName = other.getApName();
        if ((this$apName == null) ? (other$apName != null) : !this$apName.equals(other$apName))
            return false;
        Object this$ip = getIp(), other$ip = other.getIp();
        if ((this$ip == null) ? (other$ip != null) : !this$ip.equals(other$ip))
            return false;
        Object this$ssids = getSsids(), other$ssids = other.getSsids();
        return !((this$ssids == null) ? (other$ssids != null) : !this$ssids.equals(other$ssids));
  }
    
    protected boolean canEqual(final Object other) {
        return other instanceof WirelessApSSIDClientSumOutDto;
  }

    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $deviceId = getDeviceId();
        result = result * 59 + (($deviceId == null) ? 43 : $deviceId.hashCode());
        Object $apName = getApName();
        result = result * 59 + (($apName == null) ? 43 : $apName.hashCode());
        Object $ip = getIp();
        result = result * 59 + (($ip == null) ? 43 : $ip.hashCode());
        Object $ssids = getSsids();
        return result * 59 + (($ssids == null) ? 43 : $ssids.hashCode());
  }

    @Override
    public String toString() {
        return "WirelessApSSIDClientSumOutDto(deviceId=" + getDeviceId() + ", apName=" + getApName() + ", ip=" + getIp() + ", ssids=" + getSsids() + ")";
  }

    /**
     * Argument order is deviceId, apName, ip, ssids. The first three are all String, so swapping
     * them compiles without warning.
     */
    public WirelessApSSIDClientSumOutDto(final String deviceId, final String apName, final String ip, final List<WirelessSSIDClientSumOutDto> ssids) {
        this.deviceId = deviceId;
        this.apName = apName;
        this.ip = ip;
        this.ssids = ssids;
  }

    public WirelessApSSIDClientSumOutDto() {}
}
