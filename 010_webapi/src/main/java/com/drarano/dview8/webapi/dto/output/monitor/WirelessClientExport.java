/*
 * Mutable row of ten String fields: IP, MAC, SSID, the associated AP, two time values and four
 * rate values. Every field, rates included, is text, so any formatting or number conversion
 * happens before a value is set, and equality is plain text comparison. Rows are built with the
 * ten-argument constructor, or with the no-argument constructor followed by setters. Equals,
 * hashCode and toString read all ten fields through the getters in declaration order.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

public class WirelessClientExport {
    /**
     * The accessors are named getIP, getMAC and so on, so bean-style property lookups find these
     * values under the accessor spelling, not the field names.
     */
    private String iP;
    private String mAC;
    private String sSID;
    private String associated_AP;
    private String authenticated_Time;
    private String connection_Time;
    /**
     * The four rate fields hold text, so "1000" and "1000.0" are unequal. Callers must format them
     * the same way for rows to compare as expected.
     */
    private String rX_pps;
    private String tX_pps;
    private String rX_bps;
    private String tX_bps;
    
    public String getIP() {
        return iP;
    }
    
    public String getMAC() {
        return mAC;
    }
    
    public String getSSID() {
        return sSID;
    }
    
    public String getAssociated_AP() {
        return associated_AP;
    }
    
    public String getAuthenticated_Time() {
        return authenticated_Time;
    }
    
    public String getConnection_Time() {
        return connection_Time;
    }
    
    public String getRX_pps() {
        return rX_pps;
    }
    
    public String getTX_pps() {
        return tX_pps;
    }
    
    public String getRX_bps() {
        return rX_bps;
    }
    
    public String getTX_bps() {
        return tX_bps;
    }
    
    public void setIP(final String iP) {
        this.iP = iP;
    }
    
    public void setMAC(final String mAC) {
        this.mAC = mAC;
    }
    
    public void setSSID(final String sSID) {
        this.sSID = sSID;
    }
    
    public void setAssociated_AP(final String associated_AP) {
        this.associated_AP = associated_AP;
    }
    
    public void setAuthenticated_Time(final String authenticated_Time) {
        this.authenticated_Time = authenticated_Time;
    }
    
    public void setConnection_Time(final String connection_Time) {
        this.connection_Time = connection_Time;
    }
    
    public void setRX_pps(final String rX_pps) {
        this.rX_pps = rX_pps;
    }
    
    public void setTX_pps(final String tX_pps) {
        this.tX_pps = tX_pps;
    }
    
    public void setRX_bps(final String rX_bps) {
        this.rX_bps = rX_bps;
    }
    
    public void setTX_bps(final String tX_bps) {
        this.tX_bps = tX_bps;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this)
            return true;
        if (!(o instanceof WirelessClientExport))
            return false;
        WirelessClientExport other = (WirelessClientExport)o;
        // Asking the other object whether it accepts this one keeps equals symmetric when a
        // subclass narrows canEqual.
        if (!other.canEqual(this))
            return false;
        Object this$iP = getIP(), other$iP = other.getIP();
        // Comparisons are null-safe, with two nulls matching and one null not. The first differing
        // field returns false, so rows that differ in IP or MAC are rejected after one or two
        // comparisons.
        if ((this$iP == null) ? (other$iP != null) : !this$iP.equals(other$iP))
            return false;
        Object this$mAC = getMAC(), other$mAC = other.getMAC();
        // String.equals is case-sensitive, so two MAC texts that differ only in letter case make
        // the rows unequal.
        if ((this$mAC == null) ? (other$mAC != null) : !this$mAC.equals(other$mAC))
            return false;
        Object this$sSID = getSSID(), other$sSID = other.getSSID();
        if ((this$sSID == null) ? (other$sSID != null) : !this$sSID.equals(other$sSID))
            return false;
        Object this$associated_AP = getAssociated_AP(), other$associated_AP = other.getAssociated_AP();
        if ((this$associated_AP == null) ? (other$associated_AP != null) : !this$associated_AP.equals(other$associated_AP))
            return false;
        Object this$authenticated_Time = getAuthenticated_Time(), other$authenticated_Time = other.getAuthenticated_Time();
        if ((this$authenticated_Time == null) ? (other$authenticated_Time != null) : !this$authenticated_Time.equals(other$authenticated_Time))
            return false;
        Object this$connection_Time = getConnection_Time(), other$connection_Time = other.getConnection_Time();
        if ((this$connection_Time == null) ? (other$connection_Time != null) : !this$connection_Time.equals(other$connection_Time))
            return false;
        Object this$rX_pps = getRX_pps(), other$rX_pps = other.getRX_pps();
        if ((this$rX_pps == null) ? (other$rX_pps != null) : !this$rX_pps.equals(other$rX_pps))
            return false;
        Object this$tX_pps = getTX_pps(), other$tX_pps = other.getTX_pps();
        if ((this$tX_pps == null) ? (other$tX_pps != null) : !this$tX_pps.equals(other$tX_pps))
            return false;
        Object this$rX_bps = getRX_bps(), other$rX_bps = other.getRX_bps();
        if ((this$rX_bps == null) ? (other$rX_bps != null) : !this$rX_bps.equals(other$rX_bps))
            return false;
        Object this$tX_bps = getTX_bps(), other$tX_bps = other.getTX_bps();
        return !((this$tX_bps == null) ? (other$tX_bps != null) : !this$tX_bps.equals(other$tX_bps));
  }
    
    protected boolean canEqual(final Object other) {
        return other instanceof WirelessClientExport;
  }

    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $iP = getIP();
        // The running value starts at 1, and each of the ten fields multiplies it by 59 before
        // adding its hash, or 43 for null. When all fields are null, the int overflows from the
        // sixth field on: the fifth step gives 1244954382. The overflow wraps without error, and
        // equal rows still get equal hashes.
        result = result * 59 + (($iP == null) ? 43 : $iP.hashCode());
        Object $mAC = getMAC();
        result = result * 59 + (($mAC == null) ? 43 : $mAC.hashCode());
        Object $sSID = getSSID();
        result = result * 59 + (($sSID == null) ? 43 : $sSID.hashCode());
        Object $associated_AP = getAssociated_AP();
        result = result * 59 + (($associated_AP == null) ? 43 : $associated_AP.hashCode());
        Object $authenticated_Time = getAuthenticated_Time();
        result = result * 59 + (($authenticated_Time == null) ? 43 : $authenticated_Time.hashCode());
        Object $connection_Time = getConnection_Time();
        result = result * 59 + (($connection_Time == null) ? 43 : $connection_Time.hashCode());
        Object $rX_pps = getRX_pps();
        result = result * 59 + (($rX_pps == null) ? 43 : $rX_pps.hashCode());
        Object $tX_pps = getTX_pps();
        result = result * 59 + (($tX_pps == null) ? 43 : $tX_pps.hashCode());
        Object $rX_bps = getRX_bps();
        result = result * 59 + (($rX_bps == null) ? 43 : $rX_bps.hashCode());
        Object $tX_bps = getTX_bps();
        return result * 59 + (($tX_bps == null) ? 43 : $tX_bps.hashCode());
  }
    
    @Override
    public String toString() {
        // Labels use the field names, not the accessor names, and string concatenation prints a
        // null field as null.
        return "WirelessClientExport(iP=" + getIP() + ", mAC=" + getMAC() + ", sSID=" + getSSID() + ", associated_AP=" + getAssociated_AP() + ", authenticated_Time=" + getAuthenticated_Time() + ", connection_Time=" + getConnection_Time() + ", rX_pps=" + getRX_pps() + ", tX_pps=" + getTX_pps() + ", rX_bps=" + getRX_bps() + ", tX_bps=" + getTX_bps() + ")";
  }
    
    /**
     * Ten String parameters in declaration order. Because all share one type, a swapped pair such
     * as rX_bps and tX_bps compiles and only shows up as wrong data.
     */
    public WirelessClientExport(final String iP, final String mAC, final String sSID, final String associated_AP, final String authenticated_Time, final String connection_Time, final String rX_pps, final String tX_pps, final String rX_bps, final String tX_bps) {
        this.iP = iP;
        this.mAC = mAC;
        this.sSID = sSID;
        this.associated_AP = associated_AP;
        this.authenticated_Time = authenticated_Time;
        this.connection_Time = connection_Time;
        this.rX_pps = rX_pps;
        this.tX_pps = tX_pps;
        this.rX_bps = rX_bps;
        this.tX_bps = tX_bps;
  }

    /**
     * Leaves all ten fields null. Two such rows are equal, and each setter then fills one field.
     */
    public WirelessClientExport() {}
}
