/*
 * Holds the values recorded for one discovered device on top of everything inherited from
 * BasicDevice: system name, description, location, contact and uptime, the type, secondary type,
 * category and module identifiers, the vendor, a Credit, four timestamps, and the latest upgrade,
 * backup and restore results and statuses. It is a mutable bean. Its protected fields can be
 * reached directly by subclasses, and its getters and setters store and return references
 * unchanged. Several fields are marked for MongoDB indexes and Jackson drops null properties.
 * equals, hashCode and toString each combine the inherited state with this class's own fields.
 */
package com.drarano.dview8.common.model.device;

import com.drarano.dview8.common.model.credit.Credit;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.Date;

import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.index.Indexed;

/**
 * Jackson leaves out every property whose value is null when writing this object, so a device with
 * only a few values set produces only those keys.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@SuppressWarnings("PMD.BeanMembersShouldSerialize")
public class DiscoveryDevice extends BasicDevice implements Serializable{

    /**
     * Fixed version for Java serialization; changing it makes previously serialized instances fail
     * to deserialize. As a static field it is never stored as document data in any case.
     */
    @Transient
    protected static final long serialVersionUID = 1L;
    /*
     * Bridge Address
     */
    protected String bridgeAddress;
    /*
     * SysUpTime
     */
    @Indexed
    protected Long sysUpTime;
    /*
     * SysName
     */
    @Indexed
    protected String sysName;
    /*
     * SysDescription
     */
    protected String sysDescription;
    /*
     * SysLocation
     */
    protected String sysLocation;
    /*
     * SysContact
     */
    protected String sysContact;
    /*
     * DeviceSecondaryTypeID
     */
    protected String deviceSecondaryTypeId;
    /*
     * DeviceType
     */
    @Indexed
    protected String deviceType;
    /*
     * DeviceSecondaryType
     */
    @Indexed
    protected String deviceSecondaryType;
    /*
     * DeviceCategoryID
     */
    protected String deviceCategoryId;
    /*
     * ModuleType
     */
    @Indexed
    protected String moduleType;
    /**
     * Vendor
     */
    @Indexed
    protected String vendor;
    /*
     * Credit
     */
    protected Credit credit;
    /*
     * DiscoveryTime
     */
    @Indexed
    protected Date discoveryTime;
    /**
     * Marked for a MongoDB index like discoveryTime. Nothing in this class assigns it, so it stays
     * null until a caller sets it.
     */
    @Indexed
    protected Date createTime;
    /**
     * Also indexed. Together with createTime it counts in equals and hashCode, so two copies of
     * the same device stored at different moments compare unequal.
     */
    @Indexed
    protected Date updateTime;
    /*
     * LastPingTime
     */
    protected Date lastPingTime;

    /**
     * These six upgrade, backup and restore strings are free text with no index. Each one still
     * counts in equals, hashCode and toString.
     */
    protected String latestUpgradeResult;
    protected String upgradeStatus;

    protected String latestBackupResult;
    protected String backupStatus;

    protected String latestRestoreResult;
    protected String restoreStatus;

    /**
     * This is the only constructor and it takes no arguments, so Jackson and Spring Data can
     * create an instance and fill fields afterwards. Every field declared here starts null.
     */
    public DiscoveryDevice() {
    }

    /**
     * Prints only non-null fields, including inherited ones read straight from BasicDevice's
     * fields. deviceSecondaryTypeId and deviceSecondaryType are never printed, although equals and
     * hashCode use them.
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("DiscoveryDevice [");
        // Each entry carries its own trailing separator, so with sysName "sw1" and every other
        // field null the result is "DiscoveryDevice [sysName=sw1, ]".
        builder.append(bridgeAddress != null ? "bridgeAddress=" + bridgeAddress + ", " : "");
        builder.append(sysUpTime != null ? "sysUpTime=" + sysUpTime + ", " : "");
        builder.append(sysName != null ? "sysName=" + sysName + ", " : "");
        builder.append(sysDescription != null ? "sysDescription=" + sysDescription + ", " : "");
        builder.append(sysLocation != null ? "sysLocation=" + sysLocation + ", " : "");
        builder.append(sysContact != null ? "sysContact=" + sysContact + ", " : "");
        builder.append(deviceType != null ? "deviceType=" + deviceType + ", " : "");
        builder.append(deviceCategoryId != null ? "deviceCategoryId=" + deviceCategoryId + ", " : "");
        builder.append(moduleType != null ? "moduleType=" + moduleType + ", " : "");
        builder.append(vendor != null ? "vendor=" + vendor + ", " : "");
        builder.append(credit != null ? "credit=" + credit + ", " : "");
        builder.append(discoveryTime != null ? "discoveryTime=" + discoveryTime + ", " : "");
        builder.append(createTime != null ? "createTime=" + createTime + ", " : "");
        builder.append(updateTime != null ? "updateTime=" + updateTime + ", " : "");
        builder.append(lastPingTime != null ? "lastPingTime=" + lastPingTime + ", " : "");
        builder.append(macAddr != null ? "macAddr=" + macAddr + ", " : "");
        builder.append(siteName != null ? "siteName=" + siteName + ", " : "");
        builder.append(networkId != null ? "networkId=" + networkId + ", " : "");
        builder.append(networkName != null ? "networkName=" + networkName + ", " : "");
        builder.append(ipAddr != null ? "ipAddr=" + ipAddr + ", " : "");
        builder.append(discoveryStatus != null ? "discoveryStatus=" + discoveryStatus + ", " : "");
        builder.append(interfaceIps != null ? "interfaceIps=" + interfaceIps + ", " : "");
        builder.append(sysObjectId != null ? "sysObjectId=" + sysObjectId + ", " : "");
        builder.append(deviceTemId != null ? "deviceTemId=" + deviceTemId + ", " : "");
        // The six upgrade, backup and restore entries carry no separator. With only
        // latestUpgradeResult "ok" and upgradeStatus "done" set, the tail reads
        // "latestUpgradeResult=okupgradeStatus=done]".
        builder.append(latestUpgradeResult != null ? "latestUpgradeResult=" + latestUpgradeResult : "");
        builder.append(latestBackupResult != null ? "latestBackupResult=" + latestBackupResult : "");
        builder.append(latestRestoreResult != null ? "latestRestoreResult=" + latestRestoreResult : "");
        builder.append(upgradeStatus != null ? "upgradeStatus=" + upgradeStatus : "");
        builder.append(backupStatus != null ? "backupStatus=" + backupStatus : "");
        builder.append(restoreStatus != null ? "restoreStatus=" + restoreStatus : "");
        builder.append("]");
        return builder.toString();
    }


    /**
     * Starts from BasicDevice's hash and folds in all 23 fields declared here in a fixed order,
     * each step computing 31 * result plus the field's hash, with null counting as 0; int overflow
     * simply wraps. With every own field null the result is super.hashCode() multiplied by 31
     * twenty-three times. The field set matches equals exactly, which keeps equal devices hashing
     * alike, so a new field has to be added to both methods.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + (bridgeAddress == null ? 0 : bridgeAddress.hashCode());
        result = prime * result + (createTime == null ? 0 : createTime.hashCode());
        result = prime * result + (credit == null ? 0 : credit.hashCode());
        result = prime * result + (deviceCategoryId == null ? 0 : deviceCategoryId.hashCode());
        result = prime * result + (deviceSecondaryType == null ? 0 : deviceSecondaryType.hashCode());
        result = prime * result + (deviceSecondaryTypeId == null ? 0 : deviceSecondaryTypeId.hashCode());
        result = prime * result + (deviceType == null ? 0 : deviceType.hashCode());
        result = prime * result + (discoveryTime == null ? 0 : discoveryTime.hashCode());
        result = prime * result + (lastPingTime == null ? 0 : lastPingTime.hashCode());
        result = prime * result + (latestUpgradeResult == null ? 0 : latestUpgradeResult.hashCode());
        result = prime * result + (latestBackupResult == null ? 0 : latestBackupResult.hashCode());
        result = prime * result + (latestRestoreResult == null ? 0 : latestRestoreResult.hashCode());
        result = prime * result + (upgradeStatus == null ? 0 : upgradeStatus.hashCode());
        result = prime * result + (backupStatus == null ? 0 : backupStatus.hashCode());
        result = prime * result + (restoreStatus == null ? 0 : restoreStatus.hashCode());
        result = prime * result + (moduleType == null ? 0 : moduleType.hashCode());
        result = prime * result + (sysContact == null ? 0 : sysContact.hashCode());
        result = prime * result + (sysDescription == null ? 0 : sysDescription.hashCode());
        result = prime * result + (sysLocation == null ? 0 : sysLocation.hashCode());
        result = prime * result + (sysName == null ? 0 : sysName.hashCode());
        result = prime * result + (sysUpTime == null ? 0 : sysUpTime.hashCode());
        result = prime * result + (updateTime == null ? 0 : updateTime.hashCode());
        result = prime * result + (vendor == null ? 0 : vendor.hashCode());
        return result;
    }


    @Override
    public boolean equals(final Object obj) {
        // The same instance returns true at once, before any field is read.
        if (this == obj) {
            return true;
        }
        // Inherited fields are compared by BasicDevice first; only when that check passes does
        // this method go on to compare its own 23 fields.
        if (!super.equals(obj)) {
            return false;
        }
        // Requires the exact same runtime class, so an instance of a subclass never equals a plain
        // DiscoveryDevice even when every field value matches.
        if (getClass() != obj.getClass()) {
            return false;
        }
        // Each block below treats two nulls as equal and a null against a value as unequal, and
        // otherwise defers to the field type's equals. The first mismatch returns false without
        // checking the remaining fields.
        final DiscoveryDevice other = (DiscoveryDevice) obj;
        if (bridgeAddress == null) {
            if (other.bridgeAddress != null) {
                return false;
            }
        } else if (!bridgeAddress.equals(other.bridgeAddress)) {
            return false;
        }
        // Date values compare by their millisecond time, so createTime values that are only 1 ms
        // apart make the two devices unequal.
        if (createTime == null) {
            if (other.createTime != null) {
                return false;
            }
        } else if (!createTime.equals(other.createTime)) {
            return false;
        }
        // Credit equality is whatever Credit.equals defines.
        if (credit == null) {
            if (other.credit != null) {
                return false;
            }
        } else if (!credit.equals(other.credit)) {
            return false;
        }
        if (deviceCategoryId == null) {
            if (other.deviceCategoryId != null) {
                return false;
            }
        } else if (!deviceCategoryId.equals(other.deviceCategoryId)) {
            return false;
        }
        if (deviceSecondaryType == null) {
            if (other.deviceSecondaryType != null) {
                return false;
            }
        } else if (!deviceSecondaryType.equals(other.deviceSecondaryType)) {
            return false;
        }
        if (deviceSecondaryTypeId == null) {
            if (other.deviceSecondaryTypeId != null) {
                return false;
            }
        } else if (!deviceSecondaryTypeId.equals(other.deviceSecondaryTypeId)) {
            return false;
        }
        if (deviceType == null) {
            if (other.deviceType != null) {
                return false;
            }
        } else if (!deviceType.equals(other.deviceType)) {
            return false;
        }
        if (discoveryTime == null) {
            if (other.discoveryTime != null) {
                return false;
            }
        } else if (!discoveryTime.equals(other.discoveryTime)) {
            return false;
        }
        if (lastPingTime == null) {
            if (other.lastPingTime != null) {
                return false;
            }
        } else if (!lastPingTime.equals(other.lastPingTime)) {
            return false;
        }
        if (latestUpgradeResult == null) {
            if (other.latestUpgradeResult != null) {
                return false;
            }
        } else if (!latestUpgradeResult.equals(other.latestUpgradeResult)) {
            return false;
        }
        if (latestBackupResult == null) {
            if (other.latestBackupResult != null) {
                return false;
            }
        } else if (!latestBackupResult.equals(other.latestBackupResult)) {
            return false;
        }
        if (latestRestoreResult == null) {
            if (other.latestRestoreResult != null) {
                return false;
            }
        } else if (!latestRestoreResult.equals(other.latestRestoreResult)) {
            return false;
        }
        if (upgradeStatus == null) {
            if (other.upgradeStatus != null) {
                return false;
            }
        } else if (!upgradeStatus.equals(other.upgradeStatus)) {
            return false;
        }
        if (backupStatus == null) {
            if (other.backupStatus != null) {
                return false;
            }
        } else if (!backupStatus.equals(other.backupStatus)) {
            return false;
        }
        if (restoreStatus == null) {
            if (other.restoreStatus != null) {
                return false;
            }
        } else if (!restoreStatus.equals(other.restoreStatus)) {
            return false;
        }
        if (moduleType == null) {
            if (other.moduleType != null) {
                return false;
            }
        } else if (!moduleType.equals(other.moduleType)) {
            return false;
        }
        if (sysContact == null) {
            if (other.sysContact != null) {
                return false;
            }
        } else if (!sysContact.equals(other.sysContact)) {
            return false;
        }
        if (sysDescription == null) {
            if (other.sysDescription != null) {
                return false;
            }
        } else if (!sysDescription.equals(other.sysDescription)) {
            return false;
        }
        if (sysLocation == null) {
            if (other.sysLocation != null) {
                return false;
            }
        } else if (!sysLocation.equals(other.sysLocation)) {
            return false;
        }
        if (sysName == null) {
            if (other.sysName != null) {
                return false;
            }
        } else if (!sysName.equals(other.sysName)) {
            return false;
        }
        // sysUpTime is a boxed Long, and Long.equals compares values rather than references, so
        // two separately boxed 5L values match.
        if (sysUpTime == null) {
            if (other.sysUpTime != null) {
                return false;
            }
        } else if (!sysUpTime.equals(other.sysUpTime)) {
            return false;
        }
        if (updateTime == null) {
            if (other.updateTime != null) {
                return false;
            }
        } else if (!updateTime.equals(other.updateTime)) {
            return false;
        }
        if (vendor == null) {
            if (other.vendor != null) {
                return false;
            }
        } else if (!vendor.equals(other.vendor)) {
            return false;
        }
        // Reached only when all 23 own fields match and the inherited check has already passed.
        return true;
    }

    /**
     * Every accessor below reads or writes its field directly, with no validation, null check or
     * copy.
     */
    public String getBridgeAddress() {
        return bridgeAddress;
    }

    public void setBridgeAddress(final String bridgeAddress) {
        this.bridgeAddress = bridgeAddress;
    }

    /**
     * Boxed so the uptime can be absent. A null value is left out of both toString and the JSON
     * output.
     */
    public Long getSysUpTime() {
        return sysUpTime;
    }

    public void setSysUpTime(final Long sysUpTime) {
        this.sysUpTime = sysUpTime;
    }

    public String getSysName() {
        return sysName;
    }

    public void setSysName(final String sysName) {
        this.sysName = sysName;
    }

    public String getSysDescription() {
        return sysDescription;
    }

    public void setSysDescription(final String sysDescription) {
        this.sysDescription = sysDescription;
    }

    public String getSysLocation() {
        return sysLocation;
    }

    public void setSysLocation(final String sysLocation) {
        this.sysLocation = sysLocation;
    }

    public String getSysContact() {
        return sysContact;
    }

    public void setSysContact(final String sysContact) {
        this.sysContact = sysContact;
    }

    public String getDeviceSecondaryTypeId() {
        return deviceSecondaryTypeId;
    }

    public void setDeviceSecondaryTypeId(final String deviceSecondaryTypeId) {
        this.deviceSecondaryTypeId = deviceSecondaryTypeId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(final String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceSecondaryType() {
        return deviceSecondaryType;
    }

    public void setDeviceSecondaryType(final String deviceSecondaryType) {
        this.deviceSecondaryType = deviceSecondaryType;
    }

    public String getDeviceCategoryId() {
        return deviceCategoryId;
    }

    public void setDeviceCategoryId(final String deviceCategoryId) {
        this.deviceCategoryId = deviceCategoryId;
    }

    public String getModuleType() {
        return moduleType;
    }

    public void setModuleType(final String moduleType) {
        this.moduleType = moduleType;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(final String vendor) {
        this.vendor = vendor;
    }

    /**
     * Returns the shared Credit instance, so changes made to it through this reference also change
     * this device's equality and hash.
     */
    public Credit getCredit() {
        return credit;
    }

    public void setCredit(final Credit credit) {
        this.credit = credit;
    }

    /**
     * Returns the stored Date itself, not a copy. Calling setTime on it changes this device's
     * equals and hashCode, which breaks lookups if the device is held in a hash-based collection.
     */
    public Date getDiscoveryTime() {
        return discoveryTime;
    }

    /**
     * Keeps the caller's Date reference, so any later change the caller makes to that Date shows
     * up in this device.
     */
    public void setDiscoveryTime(final Date discoveryTime) {
        this.discoveryTime = discoveryTime;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(final Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(final Date updateTime) {
        this.updateTime = updateTime;
    }

    public Date getLastPingTime() {
        return lastPingTime;
    }

    public void setLastPingTime(final Date lastPingTime) {
        this.lastPingTime = lastPingTime;
    }

    public String getLatestUpgradeResult() {
        return latestUpgradeResult;
    }

    public void setLatestUpgradeResult(String latestUpgradeResult) {
        this.latestUpgradeResult = latestUpgradeResult;
    }

    public String getUpgradeStatus() {
        return upgradeStatus;
    }

    /**
     * Accepts any string, null included. Nothing here restricts the status to a fixed set of
     * values.
     */
    public void setUpgradeStatus(String upgradeStatus) {
        this.upgradeStatus = upgradeStatus;
    }

    public String getLatestBackupResult() {
        return latestBackupResult;
    }

    public void setLatestBackupResult(String latestBackupResult) {
        this.latestBackupResult = latestBackupResult;
    }

    public String getBackupStatus() {
        return backupStatus;
    }

    public void setBackupStatus(String backupStatus) {
        this.backupStatus = backupStatus;
    }

    public String getLatestRestoreResult() {
        return latestRestoreResult;
    }

    public void setLatestRestoreResult(String latestRestoreResult) {
        this.latestRestoreResult = latestRestoreResult;
    }

    public String getRestoreStatus() {
        return restoreStatus;
    }

    public void setRestoreStatus(String restoreStatus) {
        this.restoreStatus = restoreStatus;
    }

}
