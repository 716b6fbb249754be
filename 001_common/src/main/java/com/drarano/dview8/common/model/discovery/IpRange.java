/*
 * Holds the start and end address of a span as two strings, stored as given with no parsing or
 * ordering check, and compares and hashes by both.
 */
package com.drarano.dview8.common.model.discovery;

import java.io.Serializable;

import lombok.Data;

@Data
public class IpRange implements Serializable {

	private static final long serialVersionUID = 1L;
	
    private String startIp;
    
    private String endIp;
    
    public IpRange() {}
    
    /**
     * Stores both strings as passed; a null or reversed pair is kept without complaint.
     */
    public IpRange(String startIp, String endIp) {
    	this.startIp = startIp;
    	this.endIp = endIp;
    }

	public String getStartIp() {
		return startIp;
	}

	public String getEndIp() {
		return endIp;
	}

	public void setStartIp(final String startIp) {
		this.startIp = startIp;
	}

	public void setEndIp(final String endIp) {
		this.endIp = endIp;
	}

	@Override
	public boolean equals(final Object o) {
		if (o == this) return true;
		if (!(o instanceof IpRange)) return false;
		IpRange other = (IpRange) o;
		if (!other.canEqual((Object) this)) return false;
		Object this$startIp = this.getStartIp();
		Object other$startIp = other.getStartIp();
		// Textual comparison, so two spellings of one address do not match.
		if (this$startIp == null ? other$startIp != null : !this$startIp.equals(other$startIp)) return false;
		Object this$endIp = this.getEndIp();
		Object other$endIp = other.getEndIp();
		if (this$endIp == null ? other$endIp != null : !this$endIp.equals(other$endIp)) return false;
		return true;
	}

	protected boolean canEqual(final Object other) {
		return other instanceof IpRange;
	}

	/**
	 * With both fields null: 1 * 59 + 43 = 102, then 102 * 59 + 43 = 6061.
	 */
	public int hashCode() {
		final int PRIME = 59;
		int result = 1;
		Object $startIp = this.getStartIp();
		result = result * PRIME + ($startIp == null ? 43 : $startIp.hashCode());
		Object $endIp = this.getEndIp();
		result = result * PRIME + ($endIp == null ? 43 : $endIp.hashCode());
		return result;
	}

	public String toString() {
		return "IpRange(startIp=" + this.getStartIp() + ", endIp=" + this.getEndIp() + ")";
	}

}
