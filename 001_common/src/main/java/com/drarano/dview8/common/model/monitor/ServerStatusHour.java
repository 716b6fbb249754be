/*
 * Maps one server-status sample to the MongoDB collection "DView8_ServerStatus_Hour", with usage
 * figures as Double and traffic and speed figures as Long. The TTL index on createTime makes
 * MongoDB delete each sample about 70 minutes after that time, so the collection only keeps recent
 * data. The class is a plain mutable bean that callers fill through the constructors or setters.
 * equals and hashCode cover all thirteen instance fields, while toString leaves out
 * crateTimeStamp.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * The collection name fixes where Spring Data reads and writes these objects, so changing it
 * points them at a different, possibly empty, collection.
 */
@Document(collection = "DView8_ServerStatus_Hour")
/**
 * ServerStatusHour<br>
 * 服务器1小时状态
 */
public class ServerStatusHour {

  /**
   * The field is static, so it is not an instance property and is never written into the stored
   * document.
   */
  @Transient
  private static final long serialVersionUID = 1L;

  /**
   * Maps to the document's _id, and if it is left null before the first save, MongoDB assigns a
   * generated id.
   */
  @Id
  private String id;
  private String serverId;
  private String serverType;
  private String deviceId;
  /**
   * The three usage fields are boxed, so null means "not reported", and null is also a value
   * equals and hashCode handle.
   */
  private Double cpuUsage;
  private Double memoryUsage;
  private Double diskUsage;
  /**
   * The four traffic and speed fields are Long, and nothing here checks their sign or units.
   */
  private Long currentRxTraffic;
  private Long currentTxTraffic;
  private Long currentRxSpeed;
  private Long currentTxSpeed;
  /**
   * 60 * 70 = 4200 seconds, so a document created at 10:00 becomes eligible for deletion at 11:10.
   * MongoDB's background task does the removal, so it can lag a little behind that moment. A
   * document whose createTime is null or not a date never expires.
   */
  @Indexed(expireAfterSeconds = 60 * 70)
  private Date createTime;
  /**
   * Nothing in this class derives this value from createTime or keeps the two fields in step.
   */
  private Long crateTimeStamp;

  /**
   * Reads the fields directly and leaves out crateTimeStamp, so two objects that differ only in
   * that field print the same text.
   */
  @Override
  public String toString() {
    return "ServerStatusOneHour [id=" + id + ", serverId=" + serverId + ", serverType="
        + serverType + ", deviceId=" + deviceId + ", cpuUsage=" + cpuUsage + ", memoryUsage="
        + memoryUsage + ", diskUsage=" + diskUsage + ", currentRxTraffic=" + currentRxTraffic
        + ", currentTxTraffic=" + currentTxTraffic + ", currentRxSpeed=" + currentRxSpeed
        + ", currentTxSpeed=" + currentTxSpeed + ", createTime=" + createTime + "]";
  }

  public String getId() {
    return this.id;
  }

  public String getServerId() {
    return this.serverId;
  }

  public String getServerType() {
    return this.serverType;
  }

  public String getDeviceId() {
    return this.deviceId;
  }

  public Double getCpuUsage() {
    return this.cpuUsage;
  }

  public Double getMemoryUsage() {
    return this.memoryUsage;
  }

  public Double getDiskUsage() {
    return this.diskUsage;
  }

  public Long getCurrentRxTraffic() {
    return this.currentRxTraffic;
  }

  public Long getCurrentTxTraffic() {
    return this.currentTxTraffic;
  }

  public Long getCurrentRxSpeed() {
    return this.currentRxSpeed;
  }

  public Long getCurrentTxSpeed() {
    return this.currentTxSpeed;
  }

  public Date getCreateTime() {
    return this.createTime;
  }

  /**
   * Spring Data names the stored key after the field, so renaming the field changes the key and
   * older documents lose this value when they are read.
   */
  public Long getCrateTimeStamp() {
    return this.crateTimeStamp;
  }

  /**
   * None of the setters validate their input, so nulls and negative numbers are stored as given.
   */
  public void setId(final String id) {
    this.id = id;
  }

  public void setServerId(final String serverId) {
    this.serverId = serverId;
  }

  public void setServerType(final String serverType) {
    this.serverType = serverType;
  }

  public void setDeviceId(final String deviceId) {
    this.deviceId = deviceId;
  }

  public void setCpuUsage(final Double cpuUsage) {
    this.cpuUsage = cpuUsage;
  }

  public void setMemoryUsage(final Double memoryUsage) {
    this.memoryUsage = memoryUsage;
  }

  public void setDiskUsage(final Double diskUsage) {
    this.diskUsage = diskUsage;
  }

  public void setCurrentRxTraffic(final Long currentRxTraffic) {
    this.currentRxTraffic = currentRxTraffic;
  }

  public void setCurrentTxTraffic(final Long currentTxTraffic) {
    this.currentTxTraffic = currentTxTraffic;
  }

  public void setCurrentRxSpeed(final Long currentRxSpeed) {
    this.currentRxSpeed = currentRxSpeed;
  }

  public void setCurrentTxSpeed(final Long currentTxSpeed) {
    this.currentTxSpeed = currentTxSpeed;
  }

  public void setCreateTime(final Date createTime) {
    this.createTime = createTime;
  }

  public void setCrateTimeStamp(final Long crateTimeStamp) {
    this.crateTimeStamp = crateTimeStamp;
  }

  /**
   * Checks run in order: same reference, then type, then canEqual, then each field, returning
   * false at the first field that differs. Two nulls count as equal.
   */
  @Override
  public boolean equals(final Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof ServerStatusHour)) {
      return false;
    }
    final ServerStatusHour other = (ServerStatusHour) o;
    // Asking the other object lets a subclass that overrides canEqual refuse to equal a plain
    // instance, which keeps a.equals(b) and b.equals(a) in agreement.
    if (!other.canEqual(this)) {
      return false;
    }
    // Double.equals compares bit patterns, so NaN equals NaN, but 0.0 does not equal -0.0.
    final Object this$cpuUsage = getCpuUsage();
    final Object other$cpuUsage = other.getCpuUsage();
    if (this$cpuUsage == null ? other$cpuUsage != null : !this$cpuUsage.equals(other$cpuUsage)) {
      return false;
    }
    final Object this$memoryUsage = getMemoryUsage();
    final Object other$memoryUsage = other.getMemoryUsage();
    if (this$memoryUsage == null ? other$memoryUsage != null
        : !this$memoryUsage.equals(other$memoryUsage)) {
      return false;
    }
    final Object this$diskUsage = getDiskUsage();
    final Object other$diskUsage = other.getDiskUsage();
    if (this$diskUsage == null ? other$diskUsage != null
        : !this$diskUsage.equals(other$diskUsage)) {
      return false;
    }
    final Object this$currentRxTraffic = getCurrentRxTraffic();
    final Object other$currentRxTraffic = other.getCurrentRxTraffic();
    if (this$currentRxTraffic == null ? other$currentRxTraffic != null
        : !this$currentRxTraffic.equals(other$currentRxTraffic)) {
      return false;
    }
    final Object this$currentTxTraffic = getCurrentTxTraffic();
    final Object other$currentTxTraffic = other.getCurrentTxTraffic();
    if (this$currentTxTraffic == null ? other$currentTxTraffic != null
        : !this$currentTxTraffic.equals(other$currentTxTraffic)) {
      return false;
    }
    final Object this$currentRxSpeed = getCurrentRxSpeed();
    final Object other$currentRxSpeed = other.getCurrentRxSpeed();
    if (this$currentRxSpeed == null ? other$currentRxSpeed != null
        : !this$currentRxSpeed.equals(other$currentRxSpeed)) {
      return false;
    }
    final Object this$currentTxSpeed = getCurrentTxSpeed();
    final Object other$currentTxSpeed = other.getCurrentTxSpeed();
    if (this$currentTxSpeed == null ? other$currentTxSpeed != null
        : !this$currentTxSpeed.equals(other$currentTxSpeed)) {
      return false;
    }
    final Object this$crateTimeStamp = getCrateTimeStamp();
    final Object other$crateTimeStamp = other.getCrateTimeStamp();
    if (this$crateTimeStamp == null ? other$crateTimeStamp != null
        : !this$crateTimeStamp.equals(other$crateTimeStamp)) {
      return false;
    }
    // Because id is compared, an unsaved copy with a null id never equals the saved copy of the
    // same sample.
    final Object this$id = getId();
    final Object other$id = other.getId();
    if (this$id == null ? other$id != null : !this$id.equals(other$id)) {
      return false;
    }
    final Object this$serverId = getServerId();
    final Object other$serverId = other.getServerId();
    if (this$serverId == null ? other$serverId != null : !this$serverId.equals(other$serverId)) {
      return false;
    }
    final Object this$serverType = getServerType();
    final Object other$serverType = other.getServerType();
    if (this$serverType == null ? other$serverType != null
        : !this$serverType.equals(other$serverType)) {
      return false;
    }
    final Object this$deviceId = getDeviceId();
    final Object other$deviceId = other.getDeviceId();
    if (this$deviceId == null ? other$deviceId != null : !this$deviceId.equals(other$deviceId)) {
      return false;
    }
    // Date.equals compares millisecond instants, so dates that match to the second but not the
    // millisecond are unequal.
    final Object this$createTime = getCreateTime();
    final Object other$createTime = other.getCreateTime();
    if (this$createTime == null ? other$createTime != null
        : !this$createTime.equals(other$createTime)) {
      return false;
    }
    return true;
  }

  protected boolean canEqual(final Object other) {
    return other instanceof ServerStatusHour;
  }

  /**
   * Starts at 1, and for each field multiplies by 59, then adds the field's hash, or 43 if the
   * field is null. For example, with cpuUsage and memoryUsage null: 1*59+43 = 102, then 102*59+43
   * = 6061. The int arithmetic wraps on overflow. The field order matches equals, so equal objects
   * give equal hashes.
   */
  @Override
  public int hashCode() {
    final int PRIME = 59;
    int result = 1;
    final Object $cpuUsage = getCpuUsage();
    result = result * 59 + ($cpuUsage == null ? 43 : $cpuUsage.hashCode());
    final Object $memoryUsage = getMemoryUsage();
    result = result * 59 + ($memoryUsage == null ? 43 : $memoryUsage.hashCode());
    final Object $diskUsage = getDiskUsage();
    result = result * 59 + ($diskUsage == null ? 43 : $diskUsage.hashCode());
    final Object $currentRxTraffic = getCurrentRxTraffic();
    result = result * 59 + ($currentRxTraffic == null ? 43 : $currentRxTraffic.hashCode());
    final Object $currentTxTraffic = getCurrentTxTraffic();
    result = result * 59 + ($currentTxTraffic == null ? 43 : $currentTxTraffic.hashCode());
    final Object $currentRxSpeed = getCurrentRxSpeed();
    result = result * 59 + ($currentRxSpeed == null ? 43 : $currentRxSpeed.hashCode());
    final Object $currentTxSpeed = getCurrentTxSpeed();
    result = result * 59 + ($currentTxSpeed == null ? 43 : $currentTxSpeed.hashCode());
    final Object $crateTimeStamp = getCrateTimeStamp();
    result = result * 59 + ($crateTimeStamp == null ? 43 : $crateTimeStamp.hashCode());
    final Object $id = getId();
    result = result * 59 + ($id == null ? 43 : $id.hashCode());
    final Object $serverId = getServerId();
    result = result * 59 + ($serverId == null ? 43 : $serverId.hashCode());
    final Object $serverType = getServerType();
    result = result * 59 + ($serverType == null ? 43 : $serverType.hashCode());
    final Object $deviceId = getDeviceId();
    result = result * 59 + ($deviceId == null ? 43 : $deviceId.hashCode());
    final Object $createTime = getCreateTime();
    result = result * 59 + ($createTime == null ? 43 : $createTime.hashCode());
    return result;
  }

  /**
   * The arguments are assigned in field order, so swapping two of the same type, such as the Rx
   * and Tx values, compiles without warning. The Date is stored as passed, so later changes to
   * that Date object show through here.
   */
  public ServerStatusHour(final String id, final String serverId, final String serverType,
      final String deviceId, final Double cpuUsage, final Double memoryUsage,
      final Double diskUsage, final Long currentRxTraffic, final Long currentTxTraffic,
      final Long currentRxSpeed, final Long currentTxSpeed, final Date createTime,
      final Long crateTimeStamp) {
    this.id = id;
    this.serverId = serverId;
    this.serverType = serverType;
    this.deviceId = deviceId;
    this.cpuUsage = cpuUsage;
    this.memoryUsage = memoryUsage;
    this.diskUsage = diskUsage;
    this.currentRxTraffic = currentRxTraffic;
    this.currentTxTraffic = currentTxTraffic;
    this.currentRxSpeed = currentRxSpeed;
    this.currentTxSpeed = currentTxSpeed;
    this.createTime = createTime;
    this.crateTimeStamp = crateTimeStamp;
  }

  /**
   * Creates an empty instance with every field null, to be filled through the setters.
   */
  public ServerStatusHour() {}
}
