/*
 * Links one monitoring template, by monitorTemplateId, to one device, by deviceId, and stores that
 * link as a MongoDB document. Spring Data maps each object to the DView8_MonitorTemplate_Instance
 * collection, keyed by monitorTemplateInstanceId, and embeds a MonitorTemplateItem that holds the
 * template's collection settings. The object is a mutable holder, filled either through the
 * setters or through the all-fields constructor. Equality and hashing take every field into
 * account, including the identifier, the timestamps and the nested item. canEqual keeps the
 * comparison symmetric when subclasses are involved.
 */
package com.drarano.dview8.common.model.template;

import java.util.Date;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "DView8_MonitorTemplate_Instance")
public class MonitorTemplateInstance {
    /**
     * Spring Data maps this field to the document's _id. Equals still compares it like any other
     * field, so an object whose id is still null never equals one whose id is set, even when every
     * other field matches.
     */
    @Id
    private String monitorTemplateInstanceId;
    private String monitorTemplateId;
    private String deviceId;
    /**
     * Protected rather than private, so subclasses and classes in this package can read and write
     * it directly without the setter.
     */
    protected String monitorTemplateName;

    /**
     * Boxed Boolean, so it has three states. In equals, null is distinct from false, and in
     * hashCode null adds 43 where Boolean.FALSE adds 1237.
     */
    private Boolean isOpen;
    /**
     * The "SNMP" default holds only for objects built with the no-argument constructor. The
     * all-fields constructor overwrites it with whatever is passed, including null.
     */
    private String protocol = "SNMP";
    /**
     * Boxed, so null stays distinct from zero. Nothing here checks its sign or its unit.
     */
    private Integer interval;
    private String description;
    /**
     * Also protected, like monitorTemplateName.
     */
    protected String monitorCategoryId;
    private String vendorId;
    /**
     * Spring Data stores this as a nested subdocument of the same record, not as a separate
     * collection. Its contents take part in this object's equals and hashCode through
     * MonitorTemplateItem's own methods.
     */
    private MonitorTemplateItem monitorItem;
    /**
     * Compared with Date.equals, which matches on the millisecond value. Two objects that differ
     * only in createTime or updateTime are therefore unequal.
     */
    private Date createTime;
    private Date updateTime;

    public String getMonitorTemplateInstanceId() {
        return monitorTemplateInstanceId;
    }

    public String getMonitorTemplateId() {
        return monitorTemplateId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getMonitorTemplateName() {
        return monitorTemplateName;
    }

    public Boolean getIsOpen() {
        return isOpen;
    }

    public String getProtocol() {
        return protocol;
    }

    public Integer getInterval() {
        return interval;
    }

    public String getDescription() {
        return description;
    }

    public String getMonitorCategoryId() {
        return monitorCategoryId;
    }

    public String getVendorId() {
        return vendorId;
    }

    public MonitorTemplateItem getMonitorItem() {
        return monitorItem;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setMonitorTemplateInstanceId(final String monitorTemplateInstanceId) {
        this.monitorTemplateInstanceId = monitorTemplateInstanceId;
    }

    public void setMonitorTemplateId(final String monitorTemplateId) {
        this.monitorTemplateId = monitorTemplateId;
    }

    public void setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
    }

    public void setMonitorTemplateName(final String monitorTemplateName) {
        this.monitorTemplateName = monitorTemplateName;
    }

    public void setIsOpen(final Boolean isOpen) {
        this.isOpen = isOpen;
    }

    public void setProtocol(final String protocol) {
        this.protocol = protocol;
    }

    public void setInterval(final Integer interval) {
        this.interval = interval;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setMonitorCategoryId(final String monitorCategoryId) {
        this.monitorCategoryId = monitorCategoryId;
    }

    public void setVendorId(final String vendorId) {
        this.vendorId = vendorId;
    }

    public void setMonitorItem(final MonitorTemplateItem monitorItem) {
        this.monitorItem = monitorItem;
    }

    public void setCreateTime(final Date createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(final Date updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Compares isOpen and interval first, then the strings, the nested item and finally the two
     * timestamps, returning false at the first mismatch. A null on both sides counts as a match,
     * and a null on only one side counts as a mismatch.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof MonitorTemplateInstance)) return false;
        MonitorTemplateInstance other = (MonitorTemplateInstance) o;
        // Asking the other object's canEqual keeps equality symmetric. If a subclass overrides
        // canEqual to reject plain MonitorTemplateInstance objects, both a.equals(b) and
        // b.equals(a) return false for a mixed pair.
        if (!other.canEqual(this)) return false;
        Object this$isOpen = getIsOpen(), other$isOpen = other.getIsOpen();
        if (this$isOpen == null ? other$isOpen != null : !this$isOpen.equals(other$isOpen)) return false;
        Object this$interval = getInterval(), other$interval = other.getInterval();
        if (this$interval == null ? other$interval != null : !this$interval.equals(other$interval)) return false;
        Object this$monitorTemplateInstanceId = getMonitorTemplateInstanceId(), other$monitorTemplateInstanceId = other.getMonitorTemplateInstanceId();
        if (this$monitorTemplateInstanceId == null ? other$monitorTemplateInstanceId != null : !this$monitorTemplateInstanceId.equals(other$monitorTemplateInstanceId))
            return false;
        Object this$monitorTemplateId = getMonitorTemplateId(), other$monitorTemplateId = other.getMonitorTemplateId();
        if (this$monitorTemplateId == null ? other$monitorTemplateId != null : !this$monitorTemplateId.equals(other$monitorTemplateId))
            return false;
        Object this$deviceId = getDeviceId(), other$deviceId = other.getDeviceId();
        if (this$deviceId == null ? other$deviceId != null : !this$deviceId.equals(other$deviceId)) return false;
        Object this$monitorTemplateName = getMonitorTemplateName(), other$monitorTemplateName = other.getMonitorTemplateName();
        if (this$monitorTemplateName == null ? other$monitorTemplateName != null : !this$monitorTemplateName.equals(other$monitorTemplateName))
            return false;
        Object this$protocol = getProtocol(), other$protocol = other.getProtocol();
        if (this$protocol == null ? other$protocol != null : !this$protocol.equals(other$protocol)) return false;
        Object this$description = getDescription(), other$description = other.getDescription();
        if (this$description == null ? other$description != null : !this$description.equals(other$description))
            return false;
        Object this$monitorCategoryId = getMonitorCategoryId(), other$monitorCategoryId = other.getMonitorCategoryId();
        if (this$monitorCategoryId == null ? other$monitorCategoryId != null : !this$monitorCategoryId.equals(other$monitorCategoryId))
            return false;
        Object this$vendorId = getVendorId(), other$vendorId = other.getVendorId();
        if (this$vendorId == null ? other$vendorId != null : !this$vendorId.equals(other$vendorId)) return false;
        Object this$monitorItem = getMonitorItem(), other$monitorItem = other.getMonitorItem();
        if (this$monitorItem == null ? other$monitorItem != null : !this$monitorItem.equals(other$monitorItem))
            return false;
        Object this$createTime = getCreateTime(), other$createTime = other.getCreateTime();
        if (this$createTime == null ? other$createTime != null : !this$createTime.equals(other$createTime))
            return false;
        Object this$updateTime = getUpdateTime(), other$updateTime = other.getUpdateTime();
        return !(this$updateTime == null ? other$updateTime != null : !this$updateTime.equals(other$updateTime));
    }

    /**
     * A subclass that adds fields to its own equals must override this to accept only its own
     * type. Otherwise a base instance can report equality with a subclass instance on the shared
     * fields alone.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof MonitorTemplateInstance;
    }

    /**
     * Folds in the fields in the same order equals reads them: it multiplies the running value by
     * 59 and adds each field's hash, or 43 for null. With isOpen and interval both null, the first
     * two steps give 1*59+43=102, then 102*59+43=6061. The int arithmetic wraps silently on
     * overflow. Every field is mutable, so changing one after the object is used as a hash set
     * element or map key changes its hash and breaks lookups.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $isOpen = getIsOpen();
        result = result * 59 + ($isOpen == null ? 43 : $isOpen.hashCode());
        Object $interval = getInterval();
        result = result * 59 + ($interval == null ? 43 : $interval.hashCode());
        Object $monitorTemplateInstanceId = getMonitorTemplateInstanceId();
        result = result * 59 + ($monitorTemplateInstanceId == null ? 43 : $monitorTemplateInstanceId.hashCode());
        Object $monitorTemplateId = getMonitorTemplateId();
        result = result * 59 + ($monitorTemplateId == null ? 43 : $monitorTemplateId.hashCode());
        Object $deviceId = getDeviceId();
        result = result * 59 + ($deviceId == null ? 43 : $deviceId.hashCode());
        Object $monitorTemplateName = getMonitorTemplateName();
        result = result * 59 + ($monitorTemplateName == null ? 43 : $monitorTemplateName.hashCode());
        Object $protocol = getProtocol();
        result = result * 59 + ($protocol == null ? 43 : $protocol.hashCode());
        Object $description = getDescription();
        result = result * 59 + ($description == null ? 43 : $description.hashCode());
        Object $monitorCategoryId = getMonitorCategoryId();
        result = result * 59 + ($monitorCategoryId == null ? 43 : $monitorCategoryId.hashCode());
        Object $vendorId = getVendorId();
        result = result * 59 + ($vendorId == null ? 43 : $vendorId.hashCode());
        Object $monitorItem = getMonitorItem();
        result = result * 59 + ($monitorItem == null ? 43 : $monitorItem.hashCode());
        Object $createTime = getCreateTime();
        result = result * 59 + ($createTime == null ? 43 : $createTime.hashCode());
        Object $updateTime = getUpdateTime();
        result = result * 59 + ($updateTime == null ? 43 : $updateTime.hashCode());
        return result;
    }

    /**
     * Embeds the nested monitorItem's toString, so the text grows with the size of that item's
     * lists.
     */
    public String toString() {
        return "MonitorTemplateInstance(monitorTemplateInstanceId=" + getMonitorTemplateInstanceId() + ", monitorTemplateId=" + getMonitorTemplateId() + ", deviceId=" + getDeviceId() + ", monitorTemplateName=" + getMonitorTemplateName() + ", isOpen=" + getIsOpen() + ", protocol=" + getProtocol() + ", interval=" + getInterval() + ", description=" + getDescription() + ", monitorCategoryId=" + getMonitorCategoryId() + ", vendorId=" + getVendorId() + ", monitorItem=" + getMonitorItem() + ", createTime=" + getCreateTime() + ", updateTime=" + getUpdateTime() + ")";
    }

    /**
     * Leaves every field null except protocol, which keeps its "SNMP" default.
     */
    public MonitorTemplateInstance() {

    }

    /**
     * Assigns the thirteen arguments in declaration order, with no null checks or defaults.
     * Nothing sets createTime or updateTime automatically, so callers have to supply them.
     */
    public MonitorTemplateInstance(final String monitorTemplateInstanceId, final String monitorTemplateId, final String deviceId, final String monitorTemplateName, final Boolean isOpen, final String protocol, final Integer interval, final String description, final String monitorCategoryId, final String vendorId, final MonitorTemplateItem monitorItem, final Date createTime, final Date updateTime) {
        this.monitorTemplateInstanceId = monitorTemplateInstanceId;
        this.monitorTemplateId = monitorTemplateId;
        this.deviceId = deviceId;
        this.monitorTemplateName = monitorTemplateName;
        this.isOpen = isOpen;
        this.protocol = protocol;
        this.interval = interval;
        this.description = description;
        this.monitorCategoryId = monitorCategoryId;
        this.vendorId = vendorId;
        this.monitorItem = monitorItem;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }
}
