/*
 * A serializable data carrier for one managed network device. It holds identity and addressing,
 * hardware and firmware details, discovery and management state, asset and warranty data,
 * credentials, monitoring figures, the latest upgrade, backup and restore outcomes, the operations
 * the device supports, and wireless and cluster figures. Lombok generates its accessors, toString,
 * equals and hashCode. Callers fill it either through the all-arguments constructor or through the
 * no-argument constructor followed by setters. It holds no logic of its own beyond storing values.
 */
package com.drarano.dview8.common.dto.device;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.dto.maintenance.MaintenanceFileDTO;
import com.drarano.dview8.common.model.credit.AccountCredit;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.device.Interface;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({ "squid:S3776", "squid:S1168", "squid:S2737", "squid:S1192", "squid:MethodCyclomaticComplexity" })
@Data
@EqualsAndHashCode(callSuper = true)
public class DeviceDto extends DViewDto {

    // Fixed stream identifier used by Java serialization. Changing it makes previously serialized
    // instances unreadable by this class.
    private static final long serialVersionUID = 8203087107512467239L;
    private String id;

    private String macAddr;


    private String siteName;
    private String networkId;
    private String networkName;
    private String ipAddr;
    // Uptime is kept twice: as display text here and as a numeric stamp on the next line. Nothing
    // in this class keeps the two in step, so whoever sets one must set the other.
    private String sysUpTime;
    private Long sysUpTimeStamp;

    private String hwVersion;

    private String fwVersion;

    private String totalFlash;

    private String stackUnit;

    private String snmpPrivilege;

    private String stackStatus;

    private String sysName;

    private String sysDescription;

    private String sysObjectId;

    private String deviceCategory;

    private String deviceType;

    private String deviceSecondaryTypeId;

    private String deviceSecondaryType;

    private String moduleType;

    private String vendor;

    // Lombok setters and the constructor store the caller's list reference as is. Later edits
    // through either reference are visible on both sides.
    private List<Interface> interfaces;

    private List<String> interfaceIps;

    private String bridgeAddress;

    // A boxed Integer, so it stays null until set. Code that unboxes it must check for null first.
    private Integer discoveryStatus;
    // Because this field is a boxed Boolean, Lombok names its accessors getIsOnlyPingReachable and
    // setIsOnlyPingReachable rather than using the isX form it gives primitive booleans.
    private Boolean isOnlyPingReachable;
    private String managedTime;
    private String status;
    private String deviceRunType;
    private String discoveryTime;
    // Discovery time appears as text plus two separate Long stamps. Each may be null independently
    // of the others.
    private Long discoveryTimeTimestamp;
    private Long discoveredTimestamp;
    private Date createTime;
    private Long createTimeTimestamp;
    private Date updateTime;
    private Long updateTimeTimestamp;
    private String deviceTemId;
    private String deviceTempalteName;
    // Protected rather than private, so subclasses may read and write this and the other protected
    // fields directly, bypassing the generated setters.
    protected String sysContact;
    protected String sysLocation;

    private String protocol;

    // A Long, unlike the primitive result stamps further down. An unset value is therefore null
    // here rather than zero.
    private Long purchaseData;

    private String keeper;

    private Long warrantlyExpiration;

    private String serviceVendor;

    private String serviceContact;

    private String description;

    // The credit object is held by reference. Its content takes part in equals and hashCode
    // through the generated methods only as far as Credit's own equals allows.
    private Credit credit;

    private Double monitorResultCPU;

    private Double monitorResultMemory;

    protected String deviceImage;

    protected Set<String> interfaceMacSets;

    private List<MaintenanceFileDTO> files;

    private String latestUpgradeResult;

    // Primitive long, so an unset stamp reads as 0, not null. The same holds for the backup and
    // restore stamps below. A reader cannot tell "never set" from a stored zero.
    private long latestUpgradeResultStamp;

    private String latestUpgradeResultCode;

    private String upgradeStatus;

    private String latestBackupResult;

    private long latestBackupResultStamp;

    private String latestBackupResultCode;

    private String backupStatus;

    private String latestRestoreResult;

    private long latestRestoreResultStamp;

    private String latestRestoreResultCode;

    private String restoreStatus;

    private Set<String> wirelessDiscoveryIps;

    private Set<String> wirelessDiscoveryVlans;

    //operation authority
    private boolean supportedPOE = false;

    // Each supported flag starts false through its initializer. The no-argument constructor keeps
    // that default; the full constructor overwrites every flag with its argument.
    private boolean supportedReboot = false;

    private boolean supportedBackup = false;

    private boolean supportedRestore = false;

    private boolean supportedUpgrade = false;

    private boolean supportedSave = false;

    private boolean supportedPanel = false;
    //operation authority end

    //device specification info
    private String os;
    private String privateMac;
    private String conflictedReason;
    private String totalMemory;
    private String usedMemory;
    private String freeMemory;
    private String ipDiscoveryStatus;
    private String valnDiscoveryStatus;
    //device specification end

    private String managedBy;
    private String managedById;

    private List<String> groupIds;
    private String siteId;

    // A primitive boolean that defaults to false. Lombok generates isAllSelected and
    // setAllSelected for it.
    private boolean allSelected;

    // Two independent account credentials. Either may be null, and neither is checked or copied
    // here.
    private AccountCredit wmiCredit;
    private AccountCredit cliCredit;

    private String cluster;
    private String rx;
    private String tx;
    private String trafficUsage;
    private String wlanSwitchOperationalStatus;
    private String managedAP;
    // An int, so an unset maximum reads as 0 rather than null.
    private int maxManagedAP;
    private String clusterID;
    private String clusteredDevice;
    private Long authenticatedClient;

    // Open-ended maps from string keys to arbitrary objects. Equality compares map contents, so
    // two devices differ whenever any entry differs.
    private Map<String, Object> deviceSpecifications;
    private Map<String, Object> windowsSpecifications;
    private Map<String, Object> domainWorkgroupSettings;
    private String configMethod;
    private String cliCommand;

    // All-arguments constructor whose parameters follow the field declaration order one to one.
    // Every argument is assigned without validation, so null, empty or inconsistent values pass
    // straight through. Adding, removing or reordering a field means updating both this signature
    // and every caller, since the arguments are positional and many share the type String.
    public DeviceDto(final String id, final String macAddr, final String siteName, final String networkId, final String networkName, final String ipAddr, final String sysUpTime, final Long sysUpTimeStamp, final String hwVersion, final String fwVersion, final String totalFlash, final String stackUnit, final String snmpPrivilege, final String stackStatus, final String sysName, final String sysDescription, final String sysObjectId, final String deviceCategory, final String deviceType, final String deviceSecondaryTypeId, final String deviceSecondaryType, final String moduleType, final String vendor, final List<Interface> interfaces, final List<String> interfaceIps, final String bridgeAddress, final Integer discoveryStatus, final Boolean isOnlyPingReachable, final String managedTime, final String status, final String deviceRunType, final String discoveryTime, final Long discoveryTimeTimestamp, final Long discoveredTimestamp, final Date createTime, final Long createTimeTimestamp, final Date updateTime, final Long updateTimeTimestamp, final String deviceTemId, final String deviceTempalteName, final String sysContact, final String sysLocation, final String protocol, final Long purchaseData, final String keeper, final Long warrantlyExpiration, final String serviceVendor, final String serviceContact, final String description, final Credit credit, final Double monitorResultCPU, final Double monitorResultMemory, final String deviceImage, final Set<String> interfaceMacSets, final List<MaintenanceFileDTO> files, final String latestUpgradeResult, final long latestUpgradeResultStamp, final String latestUpgradeResultCode, final String upgradeStatus, final String latestBackupResult, final long latestBackupResultStamp, final String latestBackupResultCode, final String backupStatus, final String latestRestoreResult, final long latestRestoreResultStamp, final String latestRestoreResultCode, final String restoreStatus, final Set<String> wirelessDiscoveryIps, final Set<String> wirelessDiscoveryVlans, final boolean supportedPOE, final boolean supportedReboot, final boolean supportedBackup, final boolean supportedRestore, final boolean supportedUpgrade, final boolean supportedSave, final boolean supportedPanel, final String os, final String privateMac, final String conflictedReason, final String totalMemory, final String usedMemory, final String freeMemory, final String ipDiscoveryStatus, final String valnDiscoveryStatus, final String managedBy, final String managedById, final List<String> groupIds, final String siteId, final boolean allSelected, final AccountCredit wmiCredit, final AccountCredit cliCredit, final String cluster, final String rx, final String tx, final String trafficUsage, final String wlanSwitchOperationalStatus, final String managedAP, final int maxManagedAP, final String clusterID, final String clusteredDevice, final Long authenticatedClient, final Map<String, Object> deviceSpecifications, final Map<String, Object> windowsSpecifications, final Map<String, Object> domainWorkgroupSettings, final String configMethod, final String cliCommand) {
        this.id = id;
        this.macAddr = macAddr;
        this.siteName = siteName;
        this.networkId = networkId;
        this.networkName = networkName;
        this.ipAddr = ipAddr;
        this.sysUpTime = sysUpTime;
        this.sysUpTimeStamp = sysUpTimeStamp;
        this.hwVersion = hwVersion;
        this.fwVersion = fwVersion;
        this.totalFlash = totalFlash;
        this.stackUnit = stackUnit;
        this.snmpPrivilege = snmpPrivilege;
        this.stackStatus = stackStatus;
        this.sysName = sysName;
        this.sysDescription = sysDescription;
        this.sysObjectId = sysObjectId;
        this.deviceCategory = deviceCategory;
        this.deviceType = deviceType;
        this.deviceSecondaryTypeId = deviceSecondaryTypeId;
        this.deviceSecondaryType = deviceSecondaryType;
        this.moduleType = moduleType;
        this.vendor = vendor;
        // Collections and maps are stored by reference, not copied. The caller and this object
        // share one instance afterwards.
        this.interfaces = interfaces;
        this.interfaceIps = interfaceIps;
        this.bridgeAddress = bridgeAddress;
        this.discoveryStatus = discoveryStatus;
        this.isOnlyPingReachable = isOnlyPingReachable;
        this.managedTime = managedTime;
        this.status = status;
        this.deviceRunType = deviceRunType;
        this.discoveryTime = discoveryTime;
        this.discoveryTimeTimestamp = discoveryTimeTimestamp;
        this.discoveredTimestamp = discoveredTimestamp;
        this.createTime = createTime;
        this.createTimeTimestamp = createTimeTimestamp;
        this.updateTime = updateTime;
        this.updateTimeTimestamp = updateTimeTimestamp;
        this.deviceTemId = deviceTemId;
        this.deviceTempalteName = deviceTempalteName;
        this.sysContact = sysContact;
        this.sysLocation = sysLocation;
        this.protocol = protocol;
        this.purchaseData = purchaseData;
        this.keeper = keeper;
        this.warrantlyExpiration = warrantlyExpiration;
        this.serviceVendor = serviceVendor;
        this.serviceContact = serviceContact;
        this.description = description;
        this.credit = credit;
        this.monitorResultCPU = monitorResultCPU;
        this.monitorResultMemory = monitorResultMemory;
        this.deviceImage = deviceImage;
        this.interfaceMacSets = interfaceMacSets;
        this.files = files;
        this.latestUpgradeResult = latestUpgradeResult;
        this.latestUpgradeResultStamp = latestUpgradeResultStamp;
        this.latestUpgradeResultCode = latestUpgradeResultCode;
        this.upgradeStatus = upgradeStatus;
        this.latestBackupResult = latestBackupResult;
        this.latestBackupResultStamp = latestBackupResultStamp;
        this.latestBackupResultCode = latestBackupResultCode;
        this.backupStatus = backupStatus;
        this.latestRestoreResult = latestRestoreResult;
        this.latestRestoreResultStamp = latestRestoreResultStamp;
        this.latestRestoreResultCode = latestRestoreResultCode;
        this.restoreStatus = restoreStatus;
        this.wirelessDiscoveryIps = wirelessDiscoveryIps;
        this.wirelessDiscoveryVlans = wirelessDiscoveryVlans;
        // Field initializers run before this constructor body. These assignments therefore replace
        // the default false values with whatever the caller passed.
        this.supportedPOE = supportedPOE;
        this.supportedReboot = supportedReboot;
        this.supportedBackup = supportedBackup;
        this.supportedRestore = supportedRestore;
        this.supportedUpgrade = supportedUpgrade;
        this.supportedSave = supportedSave;
        this.supportedPanel = supportedPanel;
        this.os = os;
        this.privateMac = privateMac;
        this.conflictedReason = conflictedReason;
        this.totalMemory = totalMemory;
        this.usedMemory = usedMemory;
        this.freeMemory = freeMemory;
        this.ipDiscoveryStatus = ipDiscoveryStatus;
        this.valnDiscoveryStatus = valnDiscoveryStatus;
        this.managedBy = managedBy;
        this.managedById = managedById;
        this.groupIds = groupIds;
        this.siteId = siteId;
        this.allSelected = allSelected;
        this.wmiCredit = wmiCredit;
        this.cliCredit = cliCredit;
        this.cluster = cluster;
        this.rx = rx;
        this.tx = tx;
        this.trafficUsage = trafficUsage;
        this.wlanSwitchOperationalStatus = wlanSwitchOperationalStatus;
        this.managedAP = managedAP;
        this.maxManagedAP = maxManagedAP;
        this.clusterID = clusterID;
        this.clusteredDevice = clusteredDevice;
        this.authenticatedClient = authenticatedClient;
        this.deviceSpecifications = deviceSpecifications;
        this.windowsSpecifications = windowsSpecifications;
        this.domainWorkgroupSettings = domainWorkgroupSettings;
        this.configMethod = configMethod;
        this.cliCommand = cliCommand;
    }

    // Leaves every object field null, every primitive number at 0, and every boolean false. It is
    // the entry point for callers that populate the object through setters.
    public DeviceDto() {
    }
}
