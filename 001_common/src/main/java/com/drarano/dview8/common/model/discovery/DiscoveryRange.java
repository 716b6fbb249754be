/*
 * Holds one target of a discovery run as a serializable value object: an id, a type string with
 * its raw value, the address forms a target may use (a single ip with its ipProtocol, a cidr, an
 * IpRange or a csvFile), and two credential lists. Every field has a plain getter and setter.
 * equals, hashCode and toString each read all ten fields through those getters, so two ranges
 * match only when every field matches. Because these methods are already written out, @Data adds
 * none of its own, and the two constructor annotations supply the empty and the all-field
 * constructors.
 */
package com.drarano.dview8.common.model.discovery;

import com.drarano.dview8.common.model.credit.AccountCredit;
import com.drarano.dview8.common.model.credit.Credit;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DiscoveryRange implements Serializable {

	/**
	 * Fixed at 1L; a serialized range written by one build reads back in another only while this
	 * value stays the same.
	 */
	private static final long serialVersionUID = 1L;
	
	private String rangeId;
	
	/**
	 * A free string rather than a RangeTypeEnum, so any text is stored here without checking.
	 */
	private String type;
	
	private String value;
	
	protected String ipProtocol;
	
	private String ip;

	private String cidr;
	
	/**
	 * Compared and hashed through IpRange's own equals and hashCode, so two ranges with equal
	 * start and end strings match here.
	 */
	private IpRange ipRange;
	
	private String csvFile;
	
	/**
	 * The setter stores the caller's list itself, so later changes to that list also change this
	 * range's equality and hash.
	 */
	protected List<Credit> credits;
	
	protected List<AccountCredit> wmiCredits;

	public String getRangeId() {
		return rangeId;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public String getIpProtocol() {
		return ipProtocol;
	}

	public String getIp() {
		return ip;
	}

	public String getCidr() {
		return cidr;
	}

	public IpRange getIpRange() {
		return ipRange;
	}

	public String getCsvFile() {
		return csvFile;
	}

	public List<Credit> getCredits() {
		return credits;
	}

	public List<AccountCredit> getWmiCredits() {
		return wmiCredits;
	}

	public void setRangeId(final String rangeId) {
		this.rangeId = rangeId;
	}

	public void setType(final String type) {
		this.type = type;
	}

	public void setValue(final String value) {
		this.value = value;
	}

	public void setIpProtocol(final String ipProtocol) {
		this.ipProtocol = ipProtocol;
	}

	public void setIp(final String ip) {
		this.ip = ip;
	}

	public void setCidr(final String cidr) {
		this.cidr = cidr;
	}

	public void setIpRange(final IpRange ipRange) {
		this.ipRange = ipRange;
	}

	public void setCsvFile(final String csvFile) {
		this.csvFile = csvFile;
	}

	public void setCredits(final List<Credit> credits) {
		this.credits = credits;
	}

	public void setWmiCredits(final List<AccountCredit> wmiCredits) {
		this.wmiCredits = wmiCredits;
	}

	/**
	 * Walks the fields in declaration order and returns false at the first one that differs.
	 */
	@Override
	public boolean equals(final Object o) {
		if (o == this) return true;
		if (!(o instanceof DiscoveryRange)) return false;
		DiscoveryRange other = (DiscoveryRange) o;
		// Asking the other object keeps equals symmetric: a subclass that narrows canEqual refuses
		// to match a plain DiscoveryRange from either side.
		if (!other.canEqual((Object) this)) return false;
		Object this$rangeId = this.getRangeId();
		Object other$rangeId = other.getRangeId();
		// Null-safe check used for every field: two nulls count as a match, while one null against
		// a value fails.
		if (this$rangeId == null ? other$rangeId != null : !this$rangeId.equals(other$rangeId)) return false;
		Object this$type = this.getType();
		Object other$type = other.getType();
		if (this$type == null ? other$type != null : !this$type.equals(other$type)) return false;
		Object this$value = this.getValue();
		Object other$value = other.getValue();
		if (this$value == null ? other$value != null : !this$value.equals(other$value)) return false;
		Object this$ipProtocol = this.getIpProtocol();
		Object other$ipProtocol = other.getIpProtocol();
		if (this$ipProtocol == null ? other$ipProtocol != null : !this$ipProtocol.equals(other$ipProtocol)) return false;
		Object this$ip = this.getIp();
		Object other$ip = other.getIp();
		if (this$ip == null ? other$ip != null : !this$ip.equals(other$ip)) return false;
		Object this$cidr = this.getCidr();
		Object other$cidr = other.getCidr();
		if (this$cidr == null ? other$cidr != null : !this$cidr.equals(other$cidr)) return false;
		Object this$ipRange = this.getIpRange();
		Object other$ipRange = other.getIpRange();
		if (this$ipRange == null ? other$ipRange != null : !this$ipRange.equals(other$ipRange)) return false;
		Object this$csvFile = this.getCsvFile();
		Object other$csvFile = other.getCsvFile();
		if (this$csvFile == null ? other$csvFile != null : !this$csvFile.equals(other$csvFile)) return false;
		Object this$credits = this.getCredits();
		Object other$credits = other.getCredits();
		// List.equals compares element by element, so the same credits in a different order make
		// the ranges unequal.
		if (this$credits == null ? other$credits != null : !this$credits.equals(other$credits)) return false;
		Object this$wmiCredits = this.getWmiCredits();
		Object other$wmiCredits = other.getWmiCredits();
		if (this$wmiCredits == null ? other$wmiCredits != null : !this$wmiCredits.equals(other$wmiCredits)) return false;
		return true;
	}
	
	protected boolean canEqual(final Object other) {
		return other instanceof DiscoveryRange;
	}

	/**
	 * Starts at 1 and for each field multiplies by 59 and adds that field's hash, or 43 when it is
	 * null; a range with only rangeId set still gets 43 for each of the nine null fields.
	 */
	public int hashCode() {
		final int PRIME = 59;
		int result = 1;
		Object $rangeId = this.getRangeId();
		result = result * PRIME + ($rangeId == null ? 43 : $rangeId.hashCode());
		Object $type = this.getType();
		result = result * PRIME + ($type == null ? 43 : $type.hashCode());
		Object $value = this.getValue();
		result = result * PRIME + ($value == null ? 43 : $value.hashCode());
		Object $ipProtocol = this.getIpProtocol();
		result = result * PRIME + ($ipProtocol == null ? 43 : $ipProtocol.hashCode());
		Object $ip = this.getIp();
		result = result * PRIME + ($ip == null ? 43 : $ip.hashCode());
		Object $cidr = this.getCidr();
		result = result * PRIME + ($cidr == null ? 43 : $cidr.hashCode());
		Object $ipRange = this.getIpRange();
		result = result * PRIME + ($ipRange == null ? 43 : $ipRange.hashCode());
		Object $csvFile = this.getCsvFile();
		result = result * PRIME + ($csvFile == null ? 43 : $csvFile.hashCode());
		Object $credits = this.getCredits();
		result = result * PRIME + ($credits == null ? 43 : $credits.hashCode());
		Object $wmiCredits = this.getWmiCredits();
		result = result * PRIME + ($wmiCredits == null ? 43 : $wmiCredits.hashCode());
		return result;
	}

	public String toString() {
		// Concatenates every field; nulls print as "null", and nested objects and lists print
		// through their own toString.
		return "DiscoveryRange(rangeId=" + this.getRangeId() + ", type=" + this.getType() + ", value=" + this.getValue() + ", ipProtocol=" + this.getIpProtocol() + ", ip=" + this.getIp() + ", cidr=" + this.getCidr() + ", ipRange=" + this.getIpRange() + ", csvFile=" + this.getCsvFile() + ", credits=" + this.getCredits() + ", wmiCredits=" + this.getWmiCredits() + ")";
	}
}
