/*
 * Records one network discovery run as a document in the MongoDB collection named in the
 * annotation, holding the network's name and id, a list of user ids, a numeric status, the
 * discovery time and the list of discovered devices. Instances are filled through the all-fields
 * constructor or the empty constructor and setters, with no validation or copying of the lists.
 * equals, hashCode and toString each use all seven fields, so list contents take part in equality
 * and hashing.
 */
package com.drarano.dview8.common.model.history;

import java.util.Date;
import java.util.List;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Spring Data MongoDB stores instances in the collection named here, and the field annotated with
 * Id becomes each document's _id.
 */
@Document(collection = "DView8_Network_Discover_History")
public class DiscoverHistory {
  @Id
  private String id;
  private String networkName;
  private String networkId;
  private List<String> userIds;
  /**
   * Kept as a boxed Integer, so an unset status is null rather than zero; this class gives no
   * meaning to its values.
   */
  private Integer status;
  private Date discoveryTime;
  private List<DiscoverDevice> deviceList;
  public DiscoverHistory(final String id, final String networkName, final String networkId, final List<String> userIds,
                         final Integer status, final Date discoveryTime,
                         final List<DiscoverDevice> deviceList) {
    // Both lists are stored by reference, so later changes made through the caller's list objects
    // show up here and alter equals and hashCode.
    this.id = id;
    this.networkName = networkName;
    this.networkId = networkId;
    this.userIds = userIds;
    this.status = status;
    this.discoveryTime = discoveryTime;
    this.deviceList = deviceList;
  }
  public DiscoverHistory() {
  }
  public String getId() {
    return this.id;
  }
  public String getNetworkName() {
    return this.networkName;
  }
  public String getNetworkId() {
    return this.networkId;
  }
  public List<String> getUserIds() {
    return this.userIds;
  }
  public Integer getStatus() {
    return this.status;
  }
  public Date getDiscoveryTime() {
    return this.discoveryTime;
  }
  public List<DiscoverDevice> getDeviceList() {
    return this.deviceList;
  }
  public void setId(final String id) {
    this.id = id;
  }
  public void setNetworkName(final String networkName) {
    this.networkName = networkName;
  }
  public void setNetworkId(final String networkId) {
    this.networkId = networkId;
  }
  public void setUserIds(final List<String> userIds) {
    this.userIds = userIds;
  }
  public void setStatus(final Integer status) {
    this.status = status;
  }
  public void setDiscoveryTime(final Date discoveryTime) {
    this.discoveryTime = discoveryTime;
  }
  public void setDeviceList(final List<DiscoverDevice> deviceList) {
    this.deviceList = deviceList;
  }
  /**
   * Equality needs every field to match, id included; both-null counts as a match. List.equals
   * compares elements pairwise in order, so the same devices in a different order make two
   * histories unequal.
   */
  public boolean equals(final Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof DiscoverHistory)) {
      return false;
    }
    DiscoverHistory other = (DiscoverHistory) o;
    // Deferring to the other side's canEqual keeps equals symmetric if a subclass narrows what it
    // will compare equal to.
    if (!other.canEqual(this)) {
      return false;
    }
    Object this$status = getStatus();
    Object other$status = other.getStatus();
    if (this$status == null ? other$status != null : !this$status.equals(other$status)) {
      return false;
    }
    Object this$id = getId();
    Object other$id = other.getId();
    if (this$id == null ? other$id != null : !this$id.equals(other$id)) {
      return false;
    }
    Object this$networkName = getNetworkName();
    Object other$networkName = other.getNetworkName();
    if (this$networkName == null ? other$networkName != null
                                : !this$networkName.equals(other$networkName)) {
      return false;
    }
    Object this$networkId = getNetworkId();
    Object other$networkId = other.getNetworkId();
    if (this$networkId == null ? other$networkId != null
                               : !this$networkId.equals(other$networkId)) {
      return false;
    }
    Object this$userIds = getUserIds();
    Object other$userIds = other.getUserIds();
    if (this$userIds == null ? other$userIds != null
                             : !this$userIds.equals(other$userIds)) {
      return false;
    }
    Object this$discoveryTime = getDiscoveryTime();
    Object other$discoveryTime = other.getDiscoveryTime();
    if (this$discoveryTime == null ? other$discoveryTime != null
                                   : !this$discoveryTime.equals(other$discoveryTime)) {
      return false;
    }
    Object this$deviceList = getDeviceList();
    Object other$deviceList = other.getDeviceList();
    if (this$deviceList == null ? other$deviceList != null
                                : !this$deviceList.equals(other$deviceList)) {
      return false;
    }
    return true;
  }
  protected boolean canEqual(final Object other) {
    return other instanceof DiscoverHistory;
  }
  /**
   * Starts at 1 and for each field multiplies by 59, then adds the field's hash or 43 for null;
   * with status null the first step yields 102. It covers the same fields as equals, so equal
   * objects hash alike.
   */
  public int hashCode() {
    int PRIME = 59;
    int result = 1;
    Object $status = getStatus();
    result = result * PRIME + ($status == null ? 43 : $status.hashCode());
    Object $id = getId();
    result = result * PRIME + ($id == null ? 43 : $id.hashCode());
    Object $networkName = getNetworkName();
    result = result * PRIME + ($networkName == null ? 43 : $networkName.hashCode());
    Object $networkId = getNetworkId();
    result = result * PRIME + ($networkId == null ? 43 : $networkId.hashCode());
    Object $userIds = getUserIds();
    result = result * PRIME + ($userIds == null ? 43 : $userIds.hashCode());
    Object $discoveryTime = getDiscoveryTime();
    result = result * PRIME + ($discoveryTime == null ? 43 : $discoveryTime.hashCode());
    Object $deviceList = getDeviceList();
    result = result * PRIME + ($deviceList == null ? 43 : $deviceList.hashCode());
    return result;
  }
  public String toString() {
    // A null list prints as null, and a present list prints its elements through their own
    // toString, so deviceList output depends on the element type.
    return "DiscoverHistory(id=" + getId() + ", networkName=" + getNetworkName() + ", networkId=" + getNetworkId()
           + ", userIds=" + getUserIds() + ", status=" + getStatus() + ", discoveryTime="
           + getDiscoveryTime() + ", deviceList=" + getDeviceList() + ")";
  }
}
