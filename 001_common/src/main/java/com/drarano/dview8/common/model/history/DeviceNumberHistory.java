/*
 * Holds one snapshot of device counts for a network as a document in the MongoDB collection named
 * in the annotation. It keeps totals for managed, ignored and discovered devices, plus
 * per-category breakdowns in four string-to-count maps. Callers fill it either through the
 * all-fields constructor or through the no-argument constructor followed by setters. Nothing here
 * checks or derives any value, so total is stored as given rather than summed from the three
 * counts. equals, hashCode and toString each read all thirteen fields through the getters, so
 * changing the field set means updating all three together.
 */
package com.drarano.dview8.common.model.history;

import java.util.Date;
import java.util.Map;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Spring Data MongoDB maps instances of this class to the collection named here, so renaming the
 * collection string points reads and writes at a different collection.
 */
@Document(collection = "DView8_DeviceNumberHistory")
public class DeviceNumberHistory {
  /**
   * Marked as the document identifier, so this value becomes the stored document's _id.
   */
  @Id
  private String historyId;
  private String networkId;
  /**
   * Boxed Long rather than long, so an unset count stays null instead of defaulting to zero;
   * equals and hashCode treat null as a distinct value.
   */
  private Long total;
  private Long managedCnt;
  private Long ignoredCnt;
  private Long discoveredCnt;
  private String type;
  /**
   * Each category map goes from a category key to a count; the four maps are independent of one
   * another and of the scalar counts, and none of them is checked for consistency with total.
   */
  private Map<String, Long> categoryToCntManaged;
  private Map<String, Long> categoryToCntIgnored;
  private Map<String, Long> categoryToCntDiscovered;
  private Map<String, Long> categoryToCntConflicted;
  /**
   * createTime and updateTime are plain Date values set only by callers; this class never stamps
   * them itself.
   */
  private Date createTime;
  private Date updateTime;
  /**
   * Stores every argument as passed with no null checks and no defensive copies, so a caller that
   * later mutates one of the maps changes this object's state and its hash code.
   */
  public DeviceNumberHistory(final String historyId, final String networkId,
                             final Long total,
                             final Long managedCnt,
                             final Long ignoredCnt,
                             final Long discoveredCnt,
                             final String type,
                             final Map<String, Long> categoryToCntManaged,
                             final Map<String, Long> categoryToCntIgnored,
                             final Map<String, Long> categoryToCntDiscovered,
                             final Map<String, Long> categoryToCntConflicted,
                             final Date createTime, final Date updateTime) {
    this.historyId = historyId;
    this.networkId = networkId;
    this.total = total;
    this.managedCnt = managedCnt;
    this.ignoredCnt = ignoredCnt;
    this.discoveredCnt = discoveredCnt;
    this.type = type;
    this.categoryToCntManaged = categoryToCntManaged;
    this.categoryToCntIgnored = categoryToCntIgnored;
    this.categoryToCntDiscovered = categoryToCntDiscovered;
    this.categoryToCntConflicted = categoryToCntConflicted;
    this.createTime = createTime;
    this.updateTime = updateTime;
  }
  /**
   * Leaves every field null until setters are called, so equals on two such fresh instances is
   * true and toString prints null for each field.
   */
  public DeviceNumberHistory() {
  }
  public String getHistoryId() {
    return this.historyId;
  }
  public String getNetworkId() {
    return this.networkId;
  }
  public Long getTotal() {
    return this.total;
  }
  public Long getManagedCnt() {
    return this.managedCnt;
  }
  public Long getIgnoredCnt() {
    return this.ignoredCnt;
  }
  public Long getDiscoveredCnt() {
    return this.discoveredCnt;
  }
  public String getType() {
    return this.type;
  }
  public Map<String, Long> getCategoryToCntManaged() {
    return this.categoryToCntManaged;
  }
  public Map<String, Long> getCategoryToCntIgnored() {
    return this.categoryToCntIgnored;
  }
  public Map<String, Long> getCategoryToCntDiscovered() {
    return this.categoryToCntDiscovered;
  }
  public Map<String, Long> getCategoryToCntConflicted() {
    return this.categoryToCntConflicted;
  }
  public Date getCreateTime() {
    return this.createTime;
  }
  public Date getUpdateTime() {
    return this.updateTime;
  }
  public void setHistoryId(final String historyId) {
    this.historyId = historyId;
  }
  public void setNetworkId(final String networkId) {
    this.networkId = networkId;
  }
  public void setTotal(final Long total) {
    this.total = total;
  }
  public void setManagedCnt(final Long managedCnt) {
    this.managedCnt = managedCnt;
  }
  public void setIgnoredCnt(final Long ignoredCnt) {
    this.ignoredCnt = ignoredCnt;
  }
  public void setDiscoveredCnt(final Long discoveredCnt) {
    this.discoveredCnt = discoveredCnt;
  }
  public void setType(final String type) {
    this.type = type;
  }
  /**
   * The map reference is kept as is, not copied; if this object sits in a hash-based collection,
   * changing the map afterwards changes hashCode and can make the object unfindable there.
   */
  public void setCategoryToCntManaged(
      final Map<String, Long> categoryToCntManaged) {
    this.categoryToCntManaged = categoryToCntManaged;
  }
  public void setCategoryToCntIgnored(
      final Map<String, Long> categoryToCntIgnored) {
    this.categoryToCntIgnored = categoryToCntIgnored;
  }
  public void setCategoryToCntDiscovered(
      final Map<String, Long> categoryToCntDiscovered) {
    this.categoryToCntDiscovered = categoryToCntDiscovered;
  }
  public void setCategoryToCntConflicted(
      final Map<String, Long> categoryToCntConflicted) {
    this.categoryToCntConflicted = categoryToCntConflicted;
  }
  public void setCreateTime(final Date createTime) {
    this.createTime = createTime;
  }
  public void setUpdateTime(final Date updateTime) {
    this.updateTime = updateTime;
  }
  /**
   * Two instances are equal only when all thirteen fields match, including historyId and both
   * timestamps, so two records with identical counts but different ids or times are unequal.
   */
  public boolean equals(final Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof DeviceNumberHistory)) {
      return false;
    }
    DeviceNumberHistory other = (DeviceNumberHistory) o;
    // Asking the other object's canEqual lets a subclass that overrides canEqual refuse equality
    // with a plain instance, which keeps equals symmetric across the type hierarchy.
    if (!other.canEqual(this)) {
      return false;
    }
    // Each pair of fields follows the same rule: both null counts as a match, one null is a
    // mismatch, otherwise the field's own equals decides; the first mismatch returns false at
    // once.
    Object this$total = getTotal();
    Object other$total = other.getTotal();
    if (this$total == null ? other$total != null : !this$total.equals(other$total)) {
      return false;
    }
    Object this$managedCnt = getManagedCnt();
    Object other$managedCnt = other.getManagedCnt();
    if (this$managedCnt == null ? other$managedCnt != null
                                : !this$managedCnt.equals(other$managedCnt)) {
      return false;
    }
    Object this$ignoredCnt = getIgnoredCnt();
    Object other$ignoredCnt = other.getIgnoredCnt();
    if (this$ignoredCnt == null ? other$ignoredCnt != null
                                : !this$ignoredCnt.equals(other$ignoredCnt)) {
      return false;
    }
    Object this$discoveredCnt = getDiscoveredCnt();
    Object other$discoveredCnt = other.getDiscoveredCnt();
    if (this$discoveredCnt == null ? other$discoveredCnt != null
                                   : !this$discoveredCnt.equals(other$discoveredCnt)) {
      return false;
    }
    Object this$historyId = getHistoryId();
    Object other$historyId = other.getHistoryId();
    if (this$historyId == null ? other$historyId != null
                               : !this$historyId.equals(other$historyId)) {
      return false;
    }
    Object this$networkId = getNetworkId();
    Object other$networkId = other.getNetworkId();
    if (this$networkId == null ? other$networkId != null
                               : !this$networkId.equals(other$networkId)) {
      return false;
    }
    Object this$type = getType();
    Object other$type = other.getType();
    if (this$type == null ? other$type != null : !this$type.equals(other$type)) {
      return false;
    }
    Object this$categoryToCntManaged = getCategoryToCntManaged();
    Object other$categoryToCntManaged = other.getCategoryToCntManaged();
    // Map.equals compares entries by content, so two distinct maps holding the same category keys
    // and counts compare equal regardless of insertion order.
    if (this$categoryToCntManaged == null ? other$categoryToCntManaged != null
                                          : !this$categoryToCntManaged.equals(other$categoryToCntManaged)) {
      return false;
    }
    Object this$categoryToCntIgnored = getCategoryToCntIgnored();
    Object other$categoryToCntIgnored = other.getCategoryToCntIgnored();
    if (this$categoryToCntIgnored == null ? other$categoryToCntIgnored != null
                                          : !this$categoryToCntIgnored
                                            .equals(other$categoryToCntIgnored)) {
      return false;
    }
    Object this$categoryToCntDiscovered = getCategoryToCntDiscovered();
    Object other$categoryToCntDiscovered = other.getCategoryToCntDiscovered();
    if (this$categoryToCntDiscovered == null ? other$categoryToCntDiscovered != null
                                             : !this$categoryToCntDiscovered
                                               .equals(other$categoryToCntDiscovered)) {
      return false;
    }
    Object this$categoryToCntConflicted = getCategoryToCntConflicted();
    Object other$categoryToCntConflicted = other.getCategoryToCntConflicted();
    if (this$categoryToCntConflicted == null ? other$categoryToCntConflicted != null
                                             : !this$categoryToCntConflicted
                                               .equals(other$categoryToCntConflicted)) {
      return false;
    }
    Object this$createTime = getCreateTime();
    Object other$createTime = other.getCreateTime();
    if (this$createTime == null ? other$createTime != null
                                : !this$createTime.equals(other$createTime)) {
      return false;
    }
    Object this$updateTime = getUpdateTime();
    Object other$updateTime = other.getUpdateTime();
    if (this$updateTime == null ? other$updateTime != null
                                : !this$updateTime.equals(other$updateTime)) {
      return false;
    }
    return true;
  }
  /**
   * Returns true for this class and any subclass; a subclass that adds state would override this
   * so its instances don't compare equal to plain ones.
   */
  protected boolean canEqual(final Object other) {
    return other instanceof DeviceNumberHistory;
  }
  /**
   * Folds the same thirteen fields that equals compares, so equal objects always produce the same
   * hash; int arithmetic overflows and wraps silently, which is harmless here.
   */
  public int hashCode() {
    // Each step multiplies the running result by 59 and adds the field's hash, or 43 when the
    // field is null. With total null the first step gives 1 * 59 + 43 = 102; with managedCnt also
    // null the next gives 102 * 59 + 43 = 6061.
    int PRIME = 59;
    int result = 1;
    Object $total = getTotal();
    result = result * PRIME + ($total == null ? 43 : $total.hashCode());
    Object $managedCnt = getManagedCnt();
    result = result * PRIME + ($managedCnt == null ? 43 : $managedCnt.hashCode());
    Object $ignoredCnt = getIgnoredCnt();
    result = result * PRIME + ($ignoredCnt == null ? 43 : $ignoredCnt.hashCode());
    Object $discoveredCnt = getDiscoveredCnt();
    result = result * PRIME + ($discoveredCnt == null ? 43 : $discoveredCnt.hashCode());
    Object $historyId = getHistoryId();
    result = result * PRIME + ($historyId == null ? 43 : $historyId.hashCode());
    Object $networkId = getNetworkId();
    result = result * PRIME + ($networkId == null ? 43 : $networkId.hashCode());
    Object $type = getType();
    result = result * PRIME + ($type == null ? 43 : $type.hashCode());
    Object $categoryToCntManaged = getCategoryToCntManaged();
    result = result * PRIME
             + ($categoryToCntManaged == null ? 43 : $categoryToCntManaged.hashCode());
    Object $categoryToCntIgnored = getCategoryToCntIgnored();
    result = result * PRIME
             + ($categoryToCntIgnored == null ? 43 : $categoryToCntIgnored.hashCode());
    Object $categoryToCntDiscovered = getCategoryToCntDiscovered();
    result = result * PRIME
             + ($categoryToCntDiscovered == null ? 43 : $categoryToCntDiscovered.hashCode());
    Object $categoryToCntConflicted = getCategoryToCntConflicted();
    result = result * PRIME
             + ($categoryToCntConflicted == null ? 43 : $categoryToCntConflicted.hashCode());
    Object $createTime = getCreateTime();
    result = result * PRIME + ($createTime == null ? 43 : $createTime.hashCode());
    Object $updateTime = getUpdateTime();
    result = result * PRIME + ($updateTime == null ? 43 : $updateTime.hashCode());
    // The order of the fold matters to the resulting number, so reordering these lines changes the
    // hash values but not equality behaviour.
    return result;
  }
  public String toString() {
    // Null fields print as the text null, and the maps and dates print through their own toString,
    // so the output can grow long when the category maps hold many entries.
    return "DeviceNumberHistory(historyId=" + getHistoryId() + ", networkId=" + getNetworkId() + ", total="
           + getTotal() + ", managedCnt=" + getManagedCnt() + ", ignoredCnt=" + getIgnoredCnt() + ", discoveredCnt="
           +  getDiscoveredCnt() + ", type=" + getType() + ", categoryToCntManaged=" + getCategoryToCntManaged()
           + ", categoryToCntIgnored=" + getCategoryToCntIgnored() + ", categoryToCntDiscovered="
           + getCategoryToCntDiscovered() + ", categoryToCntConflicted=" + getCategoryToCntConflicted() + ", createTime="
           + getCreateTime() + ", updateTime=" + getUpdateTime() + ")";
  }
}
