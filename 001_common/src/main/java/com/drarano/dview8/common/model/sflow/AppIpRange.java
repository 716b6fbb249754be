/*
 * Serializable holder for a start address, an end address and a network mask, all kept as plain
 * strings. Nothing parses, orders or checks them, so any text or null is stored as given. equals,
 * hashCode and toString cover all three fields.
 */
package com.drarano.dview8.common.model.sflow;

import java.io.Serializable;

public class AppIpRange implements Serializable {
    /**
     * Fixed so that previously serialized ranges still deserialize. Changing the value makes older
     * streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 3372103275757584685L;

    private String startIp;
    private String endIp;
    private String networkMask;

    /**
     * All three parameters are Strings, in the order startIp, endIp, networkMask. Passing them in
     * another order compiles and stores them silently in the wrong fields.
     */
    public AppIpRange(final String startIp, final String endIp, final String networkMask) {
        this.startIp = startIp;
        this.endIp = endIp;
        this.networkMask = networkMask;
    }

    public AppIpRange() {
    }

    public String getStartIp() {
        return startIp;
    }

    public String getEndIp() {
        return endIp;
    }

    public String getNetworkMask() {
        return networkMask;
    }

    public void setStartIp(final String startIp) {
        this.startIp = startIp;
    }

    public void setEndIp(final String endIp) {
        this.endIp = endIp;
    }

    public void setNetworkMask(final String networkMask) {
        this.networkMask = networkMask;
    }

    /**
     * Compares startIp, endIp and networkMask in turn. A null field equals only null, so a range
     * with a null mask differs from one with an empty mask.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof AppIpRange)) return false;
        final AppIpRange other = (AppIpRange) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$startIp = this.getStartIp();
        final Object other$startIp = other.getStartIp();
        if (this$startIp == null ? other$startIp != null : !this$startIp.equals(other$startIp)) return false;
        final Object this$endIp = this.getEndIp();
        final Object other$endIp = other.getEndIp();
        if (this$endIp == null ? other$endIp != null : !this$endIp.equals(other$endIp)) return false;
        final Object this$networkMask = this.getNetworkMask();
        final Object other$networkMask = other.getNetworkMask();
        return this$networkMask == null ? other$networkMask == null : this$networkMask.equals(other$networkMask);
    }

    protected boolean canEqual(final Object other) {
        return other instanceof AppIpRange;
    }

    /**
     * Each step computes result*59 plus the field hash, or 43 for null. For an all-null range:
     * 1*59+43=102, 102*59+43=6061, 6061*59+43=357642.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $startIp = this.getStartIp();
        result = result * PRIME + ($startIp == null ? 43 : $startIp.hashCode());
        final Object $endIp = this.getEndIp();
        result = result * PRIME + ($endIp == null ? 43 : $endIp.hashCode());
        final Object $networkMask = this.getNetworkMask();
        result = result * PRIME + ($networkMask == null ? 43 : $networkMask.hashCode());
        return result;
    }

    public String toString() {
        return "AppIpRange(startIp=" + this.getStartIp() + ", endIp=" + this.getEndIp() + ", networkMask=" + this.getNetworkMask() + ")";
    }
}
