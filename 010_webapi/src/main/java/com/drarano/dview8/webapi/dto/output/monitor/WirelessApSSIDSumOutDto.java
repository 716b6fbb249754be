/*
 * Mutable value holder tying one device's id, name and address to a single Long total. Each field
 * has a getter and a setter, and there is an all-field constructor. Equals, hashCode and toString
 * are built from the four fields in declaration order.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

public class WirelessApSSIDSumOutDto {
    private String deviceId;
    private String apName;
    private String apIp;
    /**
     * Boxed, so it can be null, for instance after the no-argument constructor. A null sum equals
     * only another null sum, and any caller that unboxes it must check for null first.
     */
    private Long sum;

    public String getDeviceId() {
        return deviceId;
    }

    public String getApName() {
        return apName;
    }

    public String getApIp() {
        return apIp;
    }

    public Long getSum() {
        return sum;
    }

    public void setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
    }

    public void setApName(final String apName) {
        this.apName = apName;
    }

    public void setApIp(final String apIp) {
        this.apIp = apIp;
    }

    public void setSum(final Long sum) {
        this.sum = sum;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this)
            return true;
        if (!(o instanceof WirelessApSSIDSumOutDto))
            return false;
        WirelessApSSIDSumOutDto other = (WirelessApSSIDSumOutDto)o;
        if (!other.canEqual(this))
            return false;
        Object this$deviceId = getDeviceId(), other$deviceId = other.getDeviceId();
        if ((this$deviceId == null) ? (other$deviceId != null) : !this$deviceId.equals(other$deviceId))
            return false;
        Object this$apName = getApName(), other$apName = other.getApName();
        if ((this$apName == null) ? (other$apName != null) : !this$apName.equals(other$apName))
            return false;
        Object this$apIp = getApIp(), other$apIp = other.getApIp();
        if ((this$apIp == null) ? (other$apIp != null) : !this$apIp.equals(other$apIp))
            return false;
        Object this$sum = getSum(), other$sum = other.getSum();
        // Long.equals compares values, so two separately boxed totals of 5 match.
        return !((this$sum == null) ? (other$sum != null) : !this$sum.equals(other$sum));
  }

    protected boolean canEqual(final Object other) {
        return other instanceof WirelessApSSIDSumOutDto;
  }

    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $deviceId = getDeviceId();
        result = result * 59 + (($deviceId == null) ? 43 : $deviceId.hashCode());
        Object $apName = getApName();
        result = result * 59 + (($apName == null) ? 43 : $apName.hashCode());
        Object $apIp = getApIp();
        result = result * 59 + (($apIp == null) ? 43 : $apIp.hashCode());
        Object $sum = getSum();
        // For an instance with every field null, the running value goes 102, 6061, 357642 and ends
        // at 21100921. A set sum adds Long.hashCode, which XORs the high and low 32 bits, in place
        // of the final 43.
        return result * 59 + (($sum == null) ? 43 : $sum.hashCode());
  }

    @Override
    public String toString() {
        return "WirelessApSSIDSumOutDto(deviceId=" + getDeviceId() + ", apName=" + getApName() + ", apIp=" + getApIp() + ", sum=" + getSum() + ")";
  }

    /**
     * Parameters follow declaration order. Three adjacent String parameters mean that swapped
     * arguments compile silently.
     */
    public WirelessApSSIDSumOutDto(final String deviceId, final String apName, final String apIp, final Long sum) {
        this.deviceId = deviceId;
        this.apName = apName;
        this.apIp = apIp;
        this.sum = sum;
  }

    public WirelessApSSIDSumOutDto() {}
}
