/*
 * Holds one network's discovery task data: scope, notification, probe ids, schedule flags, device
 * counts, history records and time stamps. The long constructor fills most fields and, for each of
 * three Date fields, also stores its epoch-millisecond value in a Long twin field. The fields it
 * skips (orgId, taskStatus, schedule fields, unmanaged and conflicted counts, discoveryState, next
 * timestamp) are filled only through setters. Lombok's @Data and @EqualsAndHashCode(callSuper =
 * true) supply equals and hashCode over every instance field plus the superclass check. The
 * hand-written accessors and toString replace the ones Lombok would generate.
 */
package com.drarano.dview8.common.dto.network;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.discovery.DiscoveryNotification;
import com.drarano.dview8.common.model.discovery.DiscoveryScope;
import com.drarano.dview8.common.model.history.DeviceDiscoveryNumberHistory;

import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class NetworkDTO extends DViewDto {

    /**
     * Java serialization compares this value when reading an instance back, so changing it makes
     * earlier serialized instances unreadable.
     */
    private static final long serialVersionUID = -6606631576106362049L;

    /**
     * Neither constructor sets this, and toString leaves it out, so it appears only after setOrgId
     * is called.
     */
    private String orgId;
    private String networkId;
    private String taskId;
    private String taskStatus;

    private String probeId;

    private DiscoveryScope discoveryScope;

    private DiscoveryNotification notification;

    /**
     * Wrapper types here allow null to mean "not given". A caller that unboxes one in a condition
     * gets a NullPointerException when it was never set.
     */
    private Boolean recurrent;
    private Boolean immediatelyExecute;
    /**
     * Set only through its setter and not printed by toString, like scheduleId below.
     */
    private Long specificDatestamp;
    private String scheduleId;

    private Integer ipCount;
    private Boolean autoManaged;

    // device details in discovery
    private String networkName;
    private String siteId;
    private String site;
    private Integer managedDeviceCount;
    /**
     * The full constructor has no parameter for this count or for conflictedDeviceCount, so both
     * stay null until their setters run. Neither appears in toString.
     */
    private Integer unManagedDeviceCount;
    private Integer discoveryDeviceCount;
    private String detectionTool;
    private String primaryProbeId;
    private String standbyProbeId;
    private Integer ignoreDeviceCount;
    private Integer conflictedDeviceCount;

    /**
     * The constructor and setter store the caller's list reference directly, so later changes to
     * that list show through this object.
     */
    private List<DeviceDiscoveryNumberHistory> deviceDiscoveryHistories;

    // ping item whether valid or not
    private boolean pingValid;

    /**
     * Each Date below pairs with a Long holding the same instant as Date.getTime(). Only the long
     * constructor fills both halves together; the setters change one side alone.
     */
    protected Date latestDiscoveryTime;
    protected Long latestDiscoveryTimeTimestamp;
    protected Date createTime;
    protected Long createTimeTimestamp;
    protected Date updateTime;
    protected Long updateTimeTimestamp;

    private String discoveryState;

    /**
     * Has no Date counterpart and is set only through its setter.
     */
    protected Long nextDiscoveryTimestamp;

    /**
     * Arguments map one-to-one onto fields except the three Dates, which go through their setters
     * plus a derived timestamp. The order of assignments has no effect because none reads another
     * field.
     */
    public NetworkDTO(String networkId, String taskId, String probeId, DiscoveryScope discoveryScope, DiscoveryNotification notification,
            Boolean autoManaged, String networkName, String siteId, String site, Integer managedDeviceCount, Integer discoveryDeviceCount,
            String detectionTool, String primaryProbeId, String standbyProbeId, Date createTime, Date updateTime, Integer ipCount,
            Integer ignoreDeviceCount, List<DeviceDiscoveryNumberHistory> deviceDiscoveryHistories, Date latestDiscoveryTime) {
        this.networkId = networkId;
        this.taskId = taskId;
        this.probeId = probeId;
        this.discoveryScope = discoveryScope;
        this.notification = notification;
        this.autoManaged = autoManaged;
        this.networkName = networkName;
        this.siteId = siteId;
        this.site = site;
        this.managedDeviceCount = managedDeviceCount;
        this.discoveryDeviceCount = discoveryDeviceCount;
        this.detectionTool = detectionTool;
        this.primaryProbeId = primaryProbeId;
        this.standbyProbeId = standbyProbeId;
        this.setCreateTime(createTime);
        // Guards Date.getTime(), which would throw on null; a null date leaves both the Date and
        // its timestamp null. For example, new Date(1000L) gives createTimeTimestamp 1000.
        if (createTime != null) {
            this.setCreateTimeTimestamp(createTime.getTime());
        }
        this.setUpdateTime(updateTime);
        if (updateTime != null) {
            this.setUpdateTimeTimestamp(updateTime.getTime());
        }
        // latestDiscoveryTime is the last constructor parameter but is handled the same way as
        // createTime and updateTime.
        this.setLatestDiscoveryTime(latestDiscoveryTime);
        if (latestDiscoveryTime != null) {
            this.setLatestDiscoveryTimeTimestamp(latestDiscoveryTime.getTime());
        }
        this.ipCount = ipCount;
        this.ignoreDeviceCount = ignoreDeviceCount;
        this.deviceDiscoveryHistories = deviceDiscoveryHistories;
    }

    /**
     * Builds the text from a fixed subset of fields, adding "name=value, " only for non-null ones.
     * With networkId "n1", updateTime set and the rest null, the result is "NetworkDTO
     * [networkId=n1, updateTime=" followed by the Date's own text and "]".
     */
    @Override
    public String toString() {
        return "NetworkDTO [" + (networkId != null ? "networkId=" + networkId + ", " : "")
                + (taskId != null ? "taskId=" + taskId + ", " : "")
                + (probeId != null ? "probeId=" + probeId + ", " : "")
                + (discoveryScope != null ? "discoveryScope=" + discoveryScope + ", " : "")
                + (notification != null ? "notification=" + notification + ", " : "")
                + (ipCount != null ? "ipCount=" + ipCount + ", " : "")
                + (autoManaged != null ? "autoManaged=" + autoManaged + ", " : "")
                + (networkName != null ? "networkName=" + networkName + ", " : "")
                + (siteId != null ? "siteId=" + siteId + ", " : "") + (site != null ? "site=" + site + ", " : "")
                + (managedDeviceCount != null ? "managedDeviceCount=" + managedDeviceCount + ", " : "")
                + (discoveryDeviceCount != null ? "discoveryDeviceCount=" + discoveryDeviceCount + ", " : "")
                + (detectionTool != null ? "detectionTool=" + detectionTool + ", " : "")
                + (primaryProbeId != null ? "primaryProbeId=" + primaryProbeId + ", " : "")
                + (standbyProbeId != null ? "standbyProbeId=" + standbyProbeId + ", " : "")
                + (ignoreDeviceCount != null ? "ignoreDeviceCount=" + ignoreDeviceCount + ", " : "")
                + (deviceDiscoveryHistories != null ? "deviceDiscoveryHistories=" + deviceDiscoveryHistories + ", " : "")
                + (latestDiscoveryTime != null ? "latestDiscoveryTime=" + latestDiscoveryTime + ", " : "")
                + (createTime != null ? "createTime=" + createTime + ", " : "")
                + (updateTime != null ? "updateTime=" + updateTime : "") + "]";
    }

    public String getOrgId() {
        return this.orgId;
    }

    public String getNetworkId() {
        return this.networkId;
    }

    public String getTaskId() {
        return this.taskId;
    }

    public String getTaskStatus() {
        return this.taskStatus;
    }

    public String getProbeId() {
        return this.probeId;
    }

    public DiscoveryScope getDiscoveryScope() {
        return this.discoveryScope;
    }

    public DiscoveryNotification getNotification() {
        return this.notification;
    }

    /**
     * May return null when never set; see the note on the wrapper fields.
     */
    public Boolean getRecurrent() {
        return this.recurrent;
    }

    public Boolean getImmediatelyExecute() {
        return this.immediatelyExecute;
    }

    public Long getSpecificDatestamp() {
        return this.specificDatestamp;
    }

    public String getScheduleId() {
        return this.scheduleId;
    }

    public Integer getIpCount() {
        return this.ipCount;
    }

    public Boolean getAutoManaged() {
        return this.autoManaged;
    }

    public String getNetworkName() {
        return this.networkName;
    }

    public String getSiteId() {
        return this.siteId;
    }

    public String getSite() {
        return this.site;
    }

    public Integer getManagedDeviceCount() {
        return this.managedDeviceCount;
    }

    public Integer getUnManagedDeviceCount() {
        return this.unManagedDeviceCount;
    }

    public Integer getDiscoveryDeviceCount() {
        return this.discoveryDeviceCount;
    }

    public String getDetectionTool() {
        return this.detectionTool;
    }

    public String getPrimaryProbeId() {
        return this.primaryProbeId;
    }

    public String getStandbyProbeId() {
        return this.standbyProbeId;
    }

    public Integer getIgnoreDeviceCount() {
        return this.ignoreDeviceCount;
    }

    public Integer getConflictedDeviceCount() {
        return this.conflictedDeviceCount;
    }

    /**
     * Returns the same list object that was stored, not a copy.
     */
    public List<DeviceDiscoveryNumberHistory> getDeviceDiscoveryHistories() {
        return this.deviceDiscoveryHistories;
    }

    /**
     * Uses the "is" prefix because the field is a primitive boolean.
     */
    public boolean isPingValid() {
        return this.pingValid;
    }

    public Date getLatestDiscoveryTime() {
        return this.latestDiscoveryTime;
    }

    /**
     * Null if the Date was null at construction. It is out of step if setLatestDiscoveryTime was
     * called later without this setter.
     */
    public Long getLatestDiscoveryTimeTimestamp() {
        return this.latestDiscoveryTimeTimestamp;
    }

    public Date getCreateTime() {
        return this.createTime;
    }

    public Long getCreateTimeTimestamp() {
        return this.createTimeTimestamp;
    }

    public Date getUpdateTime() {
        return this.updateTime;
    }

    public Long getUpdateTimeTimestamp() {
        return this.updateTimeTimestamp;
    }

    public String getDiscoveryState() {
        return this.discoveryState;
    }

    public Long getNextDiscoveryTimestamp() {
        return this.nextDiscoveryTimestamp;
    }

    /**
     * Each setter is a plain assignment with no validation or null check.
     */
    public void setOrgId(final String orgId) {
        this.orgId = orgId;
    }

    public void setNetworkId(final String networkId) {
        this.networkId = networkId;
    }

    public void setTaskId(final String taskId) {
        this.taskId = taskId;
    }

    public void setTaskStatus(final String taskStatus) {
        this.taskStatus = taskStatus;
    }

    public void setProbeId(final String probeId) {
        this.probeId = probeId;
    }

    public void setDiscoveryScope(final DiscoveryScope discoveryScope) {
        this.discoveryScope = discoveryScope;
    }

    public void setNotification(final DiscoveryNotification notification) {
        this.notification = notification;
    }

    public void setRecurrent(final Boolean recurrent) {
        this.recurrent = recurrent;
    }

    public void setImmediatelyExecute(final Boolean immediatelyExecute) {
        this.immediatelyExecute = immediatelyExecute;
    }

    public void setSpecificDatestamp(final Long specificDatestamp) {
        this.specificDatestamp = specificDatestamp;
    }

    public void setScheduleId(final String scheduleId) {
        this.scheduleId = scheduleId;
    }

    public void setIpCount(final Integer ipCount) {
        this.ipCount = ipCount;
    }

    public void setAutoManaged(final Boolean autoManaged) {
        this.autoManaged = autoManaged;
    }

    public void setNetworkName(final String networkName) {
        this.networkName = networkName;
    }

    public void setSiteId(final String siteId) {
        this.siteId = siteId;
    }

    public void setSite(final String site) {
        this.site = site;
    }

    public void setManagedDeviceCount(final Integer managedDeviceCount) {
        this.managedDeviceCount = managedDeviceCount;
    }

    public void setUnManagedDeviceCount(final Integer unManagedDeviceCount) {
        this.unManagedDeviceCount = unManagedDeviceCount;
    }

    public void setDiscoveryDeviceCount(final Integer discoveryDeviceCount) {
        this.discoveryDeviceCount = discoveryDeviceCount;
    }

    public void setDetectionTool(final String detectionTool) {
        this.detectionTool = detectionTool;
    }

    public void setPrimaryProbeId(final String primaryProbeId) {
        this.primaryProbeId = primaryProbeId;
    }

    public void setStandbyProbeId(final String standbyProbeId) {
        this.standbyProbeId = standbyProbeId;
    }

    public void setIgnoreDeviceCount(final Integer ignoreDeviceCount) {
        this.ignoreDeviceCount = ignoreDeviceCount;
    }

    public void setConflictedDeviceCount(final Integer conflictedDeviceCount) {
        this.conflictedDeviceCount = conflictedDeviceCount;
    }

    public void setDeviceDiscoveryHistories(final List<DeviceDiscoveryNumberHistory> deviceDiscoveryHistories) {
        this.deviceDiscoveryHistories = deviceDiscoveryHistories;
    }

    public void setPingValid(final boolean pingValid) {
        this.pingValid = pingValid;
    }

    /**
     * Does not touch latestDiscoveryTimeTimestamp; callers that change the Date must also set the
     * timestamp to keep the pair in step.
     */
    public void setLatestDiscoveryTime(final Date latestDiscoveryTime) {
        this.latestDiscoveryTime = latestDiscoveryTime;
    }

    public void setLatestDiscoveryTimeTimestamp(final Long latestDiscoveryTimeTimestamp) {
        this.latestDiscoveryTimeTimestamp = latestDiscoveryTimeTimestamp;
    }

    /**
     * As with the other Date setters, createTimeTimestamp is left unchanged.
     */
    public void setCreateTime(final Date createTime) {
        this.createTime = createTime;
    }

    public void setCreateTimeTimestamp(final Long createTimeTimestamp) {
        this.createTimeTimestamp = createTimeTimestamp;
    }

    /**
     * updateTimeTimestamp is not recalculated here.
     */
    public void setUpdateTime(final Date updateTime) {
        this.updateTime = updateTime;
    }

    public void setUpdateTimeTimestamp(final Long updateTimeTimestamp) {
        this.updateTimeTimestamp = updateTimeTimestamp;
    }

    public void setDiscoveryState(final String discoveryState) {
        this.discoveryState = discoveryState;
    }

    public void setNextDiscoveryTimestamp(final Long nextDiscoveryTimestamp) {
        this.nextDiscoveryTimestamp = nextDiscoveryTimestamp;
    }

    /**
     * Leaves every object field null and pingValid false after running DViewDto's no-argument
     * constructor, so callers fill the object through setters.
     */
    public NetworkDTO() {
        super();
    }

}
