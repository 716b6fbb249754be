/*
 * Groups what one discovery covers: a method string, the list of DiscoveryRange targets, and a
 * list of addresses to leave out. Equality and hashing go through the three getters and on into
 * each DiscoveryRange's own equals and hashCode, so two scopes match only when their ranges match
 * element by element in the same order.
 */
package com.drarano.dview8.common.model.discovery;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DiscoveryScope implements Serializable {

	/**
	 * An explicit nonzero value; a scope serialized under this number reads back only while it is
	 * unchanged.
	 */
	private static final long serialVersionUID = -8681477248955753669L;
	
	protected String discoveryMethod;
	
	protected List<DiscoveryRange> discoveryRanges;
	
	/**
	 * Stored as plain strings; nothing here parses or checks them against the ranges.
	 */
	protected List<String> ignoreIps;

	public String getDiscoveryMethod() {
		return discoveryMethod;
	}

	public List<DiscoveryRange> getDiscoveryRanges() {
		return discoveryRanges;
	}

	public List<String> getIgnoreIps() {
		return ignoreIps;
	}

	public void setDiscoveryMethod(final String discoveryMethod) {
		this.discoveryMethod = discoveryMethod;
	}

	public void setDiscoveryRanges(final List<DiscoveryRange> discoveryRanges) {
		this.discoveryRanges = discoveryRanges;
	}

	public void setIgnoreIps(final List<String> ignoreIps) {
		this.ignoreIps = ignoreIps;
	}

	@Override
	public boolean equals(final Object o) {
		if (o == this) return true;
		if (!(o instanceof DiscoveryScope)) return false;
		DiscoveryScope other = (DiscoveryScope) o;
		if (!other.canEqual((Object) this)) return false;
		Object this$discoveryMethod = this.getDiscoveryMethod();
		Object other$discoveryMethod = other.getDiscoveryMethod();
		// Null-safe: two null methods match, but null against any string fails.
		if (this$discoveryMethod == null ? other$discoveryMethod != null : !this$discoveryMethod.equals(other$discoveryMethod)) return false;
		Object this$discoveryRanges = this.getDiscoveryRanges();
		Object other$discoveryRanges = other.getDiscoveryRanges();
		if (this$discoveryRanges == null ? other$discoveryRanges != null : !this$discoveryRanges.equals(other$discoveryRanges)) return false;
		Object this$ignoreIps = this.getIgnoreIps();
		Object other$ignoreIps = other.getIgnoreIps();
		if (this$ignoreIps == null ? other$ignoreIps != null : !this$ignoreIps.equals(other$ignoreIps)) return false;
		return true;
	}

	protected boolean canEqual(final Object other) {
		return other instanceof DiscoveryScope;
	}

	/**
	 * With all three fields null the steps give 1 * 59 + 43 = 102, then 102 * 59 + 43 = 6061, then
	 * 6061 * 59 + 43 = 357642.
	 */
	public int hashCode() {
		final int PRIME = 59;
		int result = 1;
		Object $discoveryMethod = this.getDiscoveryMethod();
		result = result * PRIME + ($discoveryMethod == null ? 43 : $discoveryMethod.hashCode());
		Object $discoveryRanges = this.getDiscoveryRanges();
		result = result * PRIME + ($discoveryRanges == null ? 43 : $discoveryRanges.hashCode());
		Object $ignoreIps = this.getIgnoreIps();
		result = result * PRIME + ($ignoreIps == null ? 43 : $ignoreIps.hashCode());
		return result;
	}

	public String toString() {
		// Nested ranges print through DiscoveryRange.toString, so the output holds every field of
		// every range.
		return "DiscoveryScope(discoveryMethod=" + this.getDiscoveryMethod() + ", discoveryRanges=" + this.getDiscoveryRanges() + ", ignoreIps=" + this.getIgnoreIps() + ")";
	}
}
