/*
 * Describes a network discovery scope: a method name, a list of address ranges and a list of IPs
 * to leave out, added to whatever DViewDto holds. Equality and hashing build on the parent's
 * versions, so two scopes match only when DViewDto.equals agrees and all three fields here match
 * as well.
 */
package com.drarano.dview8.common.dto.network;

import com.drarano.dview8.common.core.base.DViewDto;

import java.util.List;

import lombok.Data;

@Data
public class DiscoveryScopeDTO extends DViewDto {

  /**
   * Fixed so that serialized instances stay readable after changes to the class that keep the
   * serial form compatible.
   */
  private static final long serialVersionUID = -8681477248955753669L;

  protected String discoveryMethod;

  protected List<DiscoveryRangeDTO> discoveryRanges;

  protected List<String> ignoreIps;

  public String getDiscoveryMethod() {
    return discoveryMethod;
  }

  public List<DiscoveryRangeDTO> getDiscoveryRanges() {
    // Returns the stored list itself, so a caller's changes to it show up in this DTO, its
    // equality and its hash code.
    return discoveryRanges;
  }

  public List<String> getIgnoreIps() {
    return ignoreIps;
  }

  public void setDiscoveryMethod(String discoveryMethod) {
    this.discoveryMethod = discoveryMethod;
  }

  public void setDiscoveryRanges(List<DiscoveryRangeDTO> discoveryRanges) {
    this.discoveryRanges = discoveryRanges;
  }

  public void setIgnoreIps(List<String> ignoreIps) {
    this.ignoreIps = ignoreIps;
  }

  @Override
  public String toString() {
    return "DiscoveryScopeDTO(discoveryMethod=" + this.getDiscoveryMethod() + ", discoveryRanges="
        + this.getDiscoveryRanges() + ", ignoreIps=" + this.getIgnoreIps() + ")";
  }

  @Override
  public boolean equals(final Object o) {
    if (o == this)
      return true;
    if (!(o instanceof DiscoveryScopeDTO))
      return false;
    final DiscoveryScopeDTO other = (DiscoveryScopeDTO) o;
    // canEqual runs before the parent comparison, so a subclass that rejects DiscoveryScopeDTO
    // makes equality fail in both directions.
    if (!other.canEqual((Object) this))
      return false;
    if (!super.equals(o))
      return false;
    final Object this$discoveryMethod = this.getDiscoveryMethod();
    final Object other$discoveryMethod = other.getDiscoveryMethod();
    if (this$discoveryMethod == null ? other$discoveryMethod != null
        : !this$discoveryMethod.equals(other$discoveryMethod))
      return false;
    final Object this$discoveryRanges = this.getDiscoveryRanges();
    final Object other$discoveryRanges = other.getDiscoveryRanges();
    // List equality compares element by element and in order, so the same ranges listed in a
    // different order make two scopes unequal.
    if (this$discoveryRanges == null ? other$discoveryRanges != null
        : !this$discoveryRanges.equals(other$discoveryRanges))
      return false;
    final Object this$ignoreIps = this.getIgnoreIps();
    final Object other$ignoreIps = other.getIgnoreIps();
    if (this$ignoreIps == null ? other$ignoreIps != null : !this$ignoreIps.equals(other$ignoreIps))
      return false;
    return true;
  }

  protected boolean canEqual(final Object other) {
    return other instanceof DiscoveryScopeDTO;
  }

  @Override
  public int hashCode() {
    final int PRIME = 59;
    // Seeding with the parent's hash keeps the contract with equals, which also requires
    // super.equals to hold.
    int result = super.hashCode();
    final Object $discoveryMethod = this.getDiscoveryMethod();
    result = result * PRIME + ($discoveryMethod == null ? 43 : $discoveryMethod.hashCode());
    final Object $discoveryRanges = this.getDiscoveryRanges();
    result = result * PRIME + ($discoveryRanges == null ? 43 : $discoveryRanges.hashCode());
    final Object $ignoreIps = this.getIgnoreIps();
    result = result * PRIME + ($ignoreIps == null ? 43 : $ignoreIps.hashCode());
    return result;
  }
}
