/*
 * Reconciles the device list a probe reports for one discovery task with the stored devices of the
 * task's network. handle turns each discovered entry into a Device and fills in its network,
 * vendor and template data. It then matches the devices by IP and MAC against the stored devices
 * and splits them into new devices and known ones. New devices are stored as may-managed, managed
 * or conflicting; known ones move through the run types "0"/"1"/"2"/"3" or are deleted, and every
 * write goes through the core server cache service. Managed devices that need new monitoring are
 * pushed to the task's probe, stored managed devices whose SOID changed are switched to unmanaged,
 * and alarms are raised for those model changes. shortTaskId and businessId are set at the start
 * of handle and read by later steps, so they hold the values of the task being handled.
 */
package com.drarano.dview8.coreserver.service.discovery.job;

import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.DeviceExtInfo;
import com.drarano.dview8.common.model.device.DiscoveryDevice;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.sflow.NicVendorMapping;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.template.DeviceCategory;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.DeviceType;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.VendorTemplate;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.service.alarm.job.MonitorAlarmCommonUtils;
import com.drarano.dview8.coreserver.service.common.TaskSendService;
import com.drarano.dview8.coreserver.utils.LogPrint;
import com.drarano.dview8.database.repository.sflow.NicVendorMappingPersistence;
import com.drarano.dview8.database.service.clean.CleanerDBService;
import com.drarano.dview8.database.service.device.DeviceCommonService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.history.DeviceDiscoverHistoryDBService;
import com.drarano.dview8.database.service.monitor.DeviceGroupDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.drarano.dview8.database.service.template.DeviceCategoryDBService;
import com.drarano.dview8.database.service.template.DeviceTypeDBService;
import com.drarano.dview8.database.service.user.UserInfoDBService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Async;

/**
 * Discover - Handle the result that discovered by Probe
 * 
 */
public class DiscoveryAddSouthJob extends CoreServerJob<List<DiscoveryDevice>, Boolean> {

    private static final Logger logger = LoggerFactory.getLogger(DiscoveryAddSouthJob.class);

    /**
     * Sends templates, managed devices and real-time monitors to the probe in pushTasksToProbe.
     */
    private TaskSendService taskSendService;

    /**
     * Maps MAC prefixes to NIC vendor names; classifyByExistingDevices passes it to
     * resolveNicVendorByMac as a parameter.
     */
    private NicVendorMappingPersistence nicVendorMappingPersistence;

    /**
     * Reads the task's network, the network of each converted device and the list of all network
     * ids.
     */
    private NetworkDBService networkDBService;

    /**
     * Reads the probe record and writes back its discovered-device count.
     */
    private ProbeDBService probeDBService;

    /**
     * Source of the stored devices used for IP/MAC matching, and target of the deletions.
     */
    private DeviceDBService deviceDBService;

    /**
     * Fallback for device categories the cache service does not return.
     */
    private DeviceCategoryDBService deviceCategoryDBService;

    /**
     * Fallback for device types the cache service does not return.
     */
    private DeviceTypeDBService deviceTypeDBService;

    private TaskDBService taskDBService;

    private DeviceDiscoverHistoryDBService deviceDiscoverHistoryDBService;

    private FailureTaskDBService failureTaskDBService;

    private UserInfoDBService userInfoDBService;

    /**
     * Removes cleaner records of devices deleted by deleteDevicesByIds.
     */
    private CleanerDBService cleanerDBService;

    /**
     * Switches the stored managed devices that a model change replaced to unmanaged.
     */
    private DeviceCommonService deviceCommonService;

    /**
     * Removes deleted devices from their device groups.
     */
    private DeviceGroupDBService deviceGroupDBService;

    /**
     * Serves template, vendor, type and category lookups and receives every device insert and
     * update through putManagedDevices.
     */
    private CoreServerCacheService coreServerCacheService;

    /**
     * Creates alarms from the model changes that handle collects in newInSouth and
     * shouldUnmanaged.
     */
    private MonitorAlarmCommonUtils monitorAlarmCommonUtils;

    /**
     * First seven characters of the task id, used only to tag log lines.
     */
    private String shortTaskId = "";

    /**
     * Network id of the current task; each putManagedDevices call passes it as the first argument.
     */
    private String businessId = "";

    /**
     * Accepts every job; handle does its own checks for empty content and unknown networks.
     */
    @Override
    public boolean check() {
        return true;
    }

    /**
     * Runs the whole reconciliation for one task and returns true in every case. An empty device
     * list or an unknown network id ends the run early with only an info log.
     */
    @Override
    public Boolean handle() {
        long start = System.currentTimeMillis();
        Task task = getJob();
        String taskId = task.getTaskId(); // The task id
        // The task id must have at least seven characters, or substring throws before any work is
        // done.
        this.shortTaskId = taskId.substring(0, 7);
        List<DiscoveryDevice> discoverdDevices = getJobContent();

        if (Utils.isEmpty(discoverdDevices)) {
            logger.info(
                    "[DiscoverResult @ Discover] The devices that discovered by probe is empty(task id: {})",
                    taskId);
            return true;
        }

        if (LogPrint.LogDiscover) {
            logger.info("[DiscoverResult @ {}] count:{},data:{}",
                    this.shortTaskId,
                    discoverdDevices.size(),
                    Utils.obj2JsonStr(discoverdDevices));
        }

        // The task's business id is treated as the network id and kept in businessId for the cache
        // writes that follow.
        String netId = task.getBusinessId();
        this.businessId = netId;
        // Only these columns are read; autoManaged and pingValid decide which run types
        // handleDiscoveredDevices and updateExistingDevices assign.
        List<String> columnsAry = Arrays.asList("_id",
                "networkName", "autoManaged", "siteId",
                "probeId", "discoveryScope",
                "pingValid");
        Network networkInfo = this.networkDBService.queryById(netId, columnsAry);
        if (networkInfo == null) {
            logger.info(
                    "[DiscoverResult @ Discover] Invalid network id for the task(task id: {}, network id: {})",
                    taskId, netId);
            return true;
        }

        // Convert as device instance that in north
        List<Device> dcs = convertDiscoveredDevices(discoverdDevices);
        // Fill the template, vendor and type info by the SOID
        fillTemplateInfo(dcs);

        // classifyByExistingDevices must run before applyDiscoveryResults. It sets
        // conflictedReason and netCardVendor on these same device objects, and it clears the
        // discovery status of devices held as other-managed elsewhere. remainedDevice receives the
        // SNMP-reachable devices that become managed in an auto-managed network and the managed
        // devices whose template the discovery changed; those are the devices pushed to the probe.
        List<Device> remainedDevice = new ArrayList<>();
        // Keyed by IP. Holds each discovered device whose SOID differs from a managed stored
        // device at the same IP.
        Map<String, Device> newInSouth = new HashMap<>();
        // Keyed by IP. Holds the stored managed devices that newInSouth replaces; they are
        // switched to unmanaged and also passed to the alarm step.
        Map<String, Device> shouldUnmanaged = new HashMap<>();
        // Cross comparison to obtain device that change to unmanaged in North
        // and remove from current list, then save to newInSouth and unmanageDevs.
        classifyByExistingDevices(dcs, networkInfo, remainedDevice, newInSouth, shouldUnmanaged);
        // Update the discover count of the Probe and the discovered devices in
        // cache.
        applyDiscoveryResults(dcs, networkInfo, task);
        // Push monitor tasks to Probe for the managed devices.
        pushTasksToProbe(networkInfo, task.getProbeId(), remainedDevice);
        // Update the status in northbound to unmanaged.
        unmanageMissingDevices(shouldUnmanaged);

        // Save alarm
        monitorAlarmCommonUtils.createAlarmByMonitorModelChanges(newInSouth, shouldUnmanaged);

        // The elapsed time is measured from the start of handle, so it covers every database,
        // cache and probe call above.
        if (LogPrint.LogDiscover) {
            logger.info("[DiscoverResult @ {}] count:{},handleTime:{}",
                    this.shortTaskId,
                    discoverdDevices.size(),
                    (System.currentTimeMillis() - start));
        }

        return true;
    }

    /**
     * Collapses devices that share a MAC address into one entry. The entry with the smallest
     * ipAlias is kept, and the IP addresses of the others are appended to its interfaceIps. For
     * example, three devices with one MAC whose aliases sort A < B < C give a single device A,
     * whose interfaceIps gain the addresses of B and C. Each kept entry is a copyDevice copy.
     */
    private List<Device> mergeDevicesByMac(List<Device> devs) {
        List<Device> result = new ArrayList<>();

        Map<String, List<Device>> devMap = new HashMap<>();
        List<Device> dcs = null;
        for (Device d : devs) {
            if (d == null) {
                continue;

            }

            // A device without a MAC falls back to a "networkId-ip" key, the same form used by
            // mapDevicesByNetworks and markDevicesUnknown.
            String mac = d.getMacAddr();

            if (Utils.isEmpty(mac)) {
                mac = d.getNetworkId() + "-" + d.getIpAddr();
            }

            if (Utils.isEmpty(mac)) {
                continue;

            }

            dcs = devMap.get(d.getMacAddr());

            if (Utils.isEmpty(dcs)) {
                dcs = new ArrayList<>();

            }

            dcs.add(copyDevice(d));
            devMap.put(mac, dcs);
        }

        Device dev = null;
        if (!Utils.isEmpty(devMap)) {
            Set<String> keySet = devMap.keySet();
            for (String key : keySet) {
                List<Device> devices = devMap.get(key);

                if (Utils.isEmpty(devices)) {
                    continue;

                }

                // A key that holds a single device passes that device through unchanged.
                if (devices.size() <= 1) {
                    result.addAll(devices);
                    continue;

                }

                // Sorting on ipAlias means the same set of addresses always yields the same
                // representative.
                Collections.sort(devices, (Device d1, Device d2) -> (d1.getIpAlias().compareTo(d2.getIpAlias())));
                dev = devices.get(0);
                if (dev == null) {
                    continue;

                }

                if (Utils.isEmpty(dev.getInterfaceIps())) {
                    dev.setInterfaceIps(new ArrayList<>());

                }

                // Starts at 1 because index 0 is the representative itself; null entries and
                // entries without an IP add nothing.
                for (int i = 1; i < devices.size(); ++i) {
                    if (devices.get(i) == null
                            || Utils.isEmpty(devices.get(i).getIpAddr())) {
                        continue;

                    }

                    dev.getInterfaceIps().add(devices.get(i).getIpAddr());
                }

                result.add(dev);
            }
        }

        return result;
    }

    /**
     * Builds one Device per discovered entry, keeping the input order. Null entries are skipped,
     * and entries without an IP are skipped with an error log. Afterwards the network name, id and
     * site are overwritten from the stored network records.
     */
    private List<Device> convertDiscoveredDevices(List<DiscoveryDevice> ddcs) {
        List<Device> devices = new ArrayList<>();
        Device dev = null;
        for (DiscoveryDevice ddc : ddcs) {
            if (ddc == null) {
                continue;

            }

            if (Utils.isEmpty(ddc.getIpAddr())) {
                logger.error("Device IP address is empty that discovered by Probe");
                continue;

            }

            devices.add(buildDeviceFromDiscovery(ddc));
        }

        fillNetworkInfo(devices);

        return devices;
    }

    /**
     * Maps a probe entry to a new Device. It keeps the probe's id or draws a random UUID,
     * upper-cases the MAC and bridge addresses, and normalises IPv6 addresses. It sets run type
     * "0", ONLINE status and the create and update times to now. The template, type and category
     * fields start null so that fillTemplateInfo or applyDefaultTemplate can set them.
     */
    private Device buildDeviceFromDiscovery(DiscoveryDevice ddc) {
        Device dev = new Device();

        if (!Utils.isEmpty(ddc.getId())) {
            dev.setId(ddc.getId());

        } else {
            // A known device later receives its stored id from copyMissingFields, so this random
            // id lasts only for devices that are new.
            dev.setId(UUID.randomUUID().toString());

        }

        Date createTime = new java.util.Date();

        dev.setBridgeAddress(Utils.isEmpty(ddc.getBridgeAddress()) ? null : ddc.getBridgeAddress().toUpperCase());
        dev.setDeviceRunType("0"); // Default is may_managed
        dev.setDeviceType(null);
        dev.setDeviceSecondaryType(null);
        dev.setDeviceSecondaryTypeId(null);
        dev.setDiscoveryStatus(ddc.getDiscoveryStatus());
        dev.setDiscoveryTime(null); // Will set it when insert
        dev.setInterfaceIps(ddc.getInterfaceIps());
        if (Utils.isEmpty(dev.getInterfaceIps())) {
            dev.setInterfaceIps(new ArrayList<>());

        }

        if (!Utils.isEmpty(dev.getIpAddr())
                && !dev.getInterfaceIps().contains(dev.getIpAddr())) {
            dev.getInterfaceIps().add(dev.getIpAddr());
        }

        String ipAddr = ddc.getIpAddr();

        // An IPv6 address is expanded to full form and then abbreviated again, in upper case, so
        // different spellings of one address end up as the same string; any other address passes
        // through unchanged.
        if (!Utils.isEmpty(ipAddr) && IpUtils.isIPV6Address(ipAddr)) {
            ipAddr = IpUtils.parseFullIPv6ToAbbreviation(IpUtils.parseAbbreviationToFullIPv6(ipAddr).toUpperCase())
                    .toUpperCase();
        }

        dev.setIpAddr(ipAddr);
        // ipAlias is derived from the normalised IP, and mergeDevicesByMac sorts on it.
        dev.setIpAlias(IpUtils.formatIp2Ipv6NoColon(dev.getIpAddr()));
        // The MAC is used later as an exact HashMap key in the other-network and unknown-device
        // lookups, so its case has to be consistent.
        dev.setMacAddr(Utils.isEmpty(ddc.getMacAddr()) ? null : ddc.getMacAddr().toUpperCase());
        dev.setModuleType(ddc.getModuleType());
        dev.setNetworkId(ddc.getNetworkId());
        dev.setSiteName(ddc.getSiteName());
        dev.setSysDescription(ddc.getSysDescription());
        dev.setSysObjectId(ddc.getSysObjectId());
        dev.setSysUpTime(ddc.getSysUpTime());
        dev.setVendor(ddc.getVendor());
        dev.setSysName(ddc.getSysName());

        // A missing sysName becomes "N/A". It is then not empty, so copyMissingFields does not
        // take the stored name.
        if (Utils.isEmpty(dev.getSysName())) {
            dev.setSysName("N/A");
        }

        dev.setNetworkName(ddc.getNetworkName());
        // Every converted device starts ONLINE; later steps set UNKNOWN for unmanaged and
        // conflicting cases.
        dev.setStatus(DeviceStatusEnum.ONLINE.getValue());

        dev.setCredit(ddc.getCredit());
        dev.setDeviceTemId(null);
        // The probe's discovery time becomes the last ping time; the device's own discoveryTime is
        // set only when it is stored.
        dev.setLastPingTime(ddc.getDiscoveryTime());
        dev.setSysLocation(ddc.getSysLocation());
        dev.setSysContact(ddc.getSysContact());
        dev.setCreateTime(createTime);
        dev.setUpdateTime(createTime);

        // A missing credit becomes an empty Credit, so every converted device carries a non-null
        // credit.
        if (dev.getCredit() == null) {
            dev.setCredit(new Credit());
        }

        // Each device gets a new DeviceExtInfo tied to its id, and fillTemplateInfo writes the PoE
        // and stack flags into it.
        DeviceExtInfo extInfo = new DeviceExtInfo();
        extInfo.setDeviceId(dev.getId());
        dev.setExtInfo(extInfo);

        return dev;
    }

    /**
     * Returns a new Device with the fields listed below taken from dev, or null for null input.
     * Setting run type or status on the copy leaves dev's own fields as they were, so callers can
     * tag a copy as managed, unknown or conflicting. Fields not listed here, such as the WMI
     * credit, stay unset on the copy.
     */
    private Device copyDevice(Device dev) {
        if (dev == null) {
            return dev;
        }

        Device newDevice = new Device();
        newDevice.setBackupStatus(dev.getBackupStatus());
        newDevice.setBridgeAddress(dev.getBridgeAddress());
        newDevice.setConflictedReason(dev.getConflictedReason());
        newDevice.setCreateTime(dev.getCreateTime());
        newDevice.setCredit(dev.getCredit());
        newDevice.setDescription(dev.getDescription());
        newDevice.setDeviceCategoryId(dev.getDeviceCategoryId());
        newDevice.setDeviceRunType(dev.getDeviceRunType());
        newDevice.setDeviceSecondaryType(dev.getDeviceSecondaryType());
        newDevice.setDeviceSecondaryTypeId(dev.getDeviceSecondaryTypeId());
        newDevice.setDeviceTemId(dev.getDeviceTemId());
        newDevice.setDeviceType(dev.getDeviceType());
        newDevice.setDiscoveryStatus(dev.getDiscoveryStatus());
        newDevice.setDiscoveryTime(dev.getDiscoveryTime());
        newDevice.setExtInfo(dev.getExtInfo());
        newDevice.setId(dev.getId());
        newDevice.setInterfaceIps(dev.getInterfaceIps());
        newDevice.setIpAddr(dev.getIpAddr());
        newDevice.setIpAlias(dev.getIpAlias());
        newDevice.setKeeper(dev.getKeeper());
        newDevice.setLastPingTime(dev.getLastPingTime());
        newDevice.setLatestBackupResult(dev.getLatestBackupResult());
        newDevice.setLatestRestoreResult(dev.getLatestRestoreResult());
        newDevice.setLatestUpgradeResult(dev.getLatestUpgradeResult());
        newDevice.setMacAddr(dev.getMacAddr());
        newDevice.setManagedTime(dev.getManagedTime());
        newDevice.setModuleType(dev.getModuleType());
        newDevice.setNetworkId(dev.getNetworkId());
        newDevice.setNetworkName(dev.getNetworkName());
        newDevice.setPurchaseData(dev.getPurchaseData());
        newDevice.setRestoreStatus(dev.getRestoreStatus());
        newDevice.setServiceContact(dev.getServiceContact());
        newDevice.setServiceVendor(dev.getServiceVendor());
        newDevice.setSiteName(dev.getSiteName());
        newDevice.setSnmpPrivilege(dev.getSnmpPrivilege());
        newDevice.setStatus(dev.getStatus());
        newDevice.setSysContact(dev.getSysContact());
        newDevice.setSysDescription(dev.getSysDescription());
        newDevice.setSysLocation(dev.getSysLocation());
        newDevice.setSysName(dev.getSysName());
        newDevice.setSysObjectId(dev.getSysObjectId());
        newDevice.setSysUpTime(dev.getSysUpTime());
        newDevice.setUpdateTime(dev.getUpdateTime());
        newDevice.setUpgradeStatus(dev.getUpgradeStatus());
        newDevice.setVendor(dev.getVendor());
        newDevice.setWarrantlyExpiration(dev.getWarrantlyExpiration());
        newDevice.setNetCardVendor(dev.getNetCardVendor());

        return newDevice;
    }

    /**
     * Looks up each distinct network id once per call, caching the hits in hash, and copies the
     * network's name, id and site onto the device. Devices with no network id, or whose network is
     * not found, keep what the probe reported. Only hits are cached, so a network that is not
     * found is queried again for each device that names it.
     */
    private void fillNetworkInfo(List<Device> devices) {
        if (Utils.isEmpty(devices)) {
            return;

        }

        List<String> nc = Arrays.asList("networkName", "site");

        Map<String, Network> hash = new HashMap<>();
        String netId = null;
        Network netInfo = null;
        for (Device d : devices) {
            if (d == null
                    || Utils.isEmpty(d.getNetworkId())) {
                continue;

            }

            netId = d.getNetworkId();
            netInfo = hash.get(netId);
            if (netInfo == null) {
                netInfo = this.networkDBService.queryById(netId, nc);
                if (netInfo != null) {
                    hash.put(netId, netInfo);

                }
            }

            if (netInfo != null) {
                d.setNetworkName(netInfo.getNetworkName());
                d.setNetworkId(netInfo.getNetworkId());
                d.setSiteName(netInfo.getSite());
            }
        }
    }

    /**
     * Resolves vendor, device template, monitor features, device type and device category from
     * each device's SOID. Per-call maps sit in front of the cache service and the database. A
     * device with no SOID, or with no matching template, is skipped here and gets the default
     * template in applyDefaultTemplate.
     */
    private void fillTemplateInfo(List<Device> devices) {
        if (Utils.isEmpty(devices)) {
            return;

        }

        Map<String, DeviceType> deviceTypeCache = new HashMap<>();
        Map<String, DeviceCategory> deviceCategoryCache = new HashMap<>();
        Map<String, DeviceTemplate> deviceTemplateCache = new HashMap<>();
        Map<String, String> vendorCache = new HashMap<>();
        String deviceCategoryId = null;
        DeviceType dt = null;
        DeviceCategory dc = null;
        DeviceTemplate dtmp = null;
        List<MonitorTemplate> mts = null;
        for (Device d : devices) {
            if (d == null) {
                continue;

            }

            String oid = d.getSysObjectId();
            if (Utils.isEmpty(oid)) {
                logger.debug("Invalid SOID for the device(ip: {}, mac: {})", d.getIpAddr(), d.getMacAddr());
                continue;
            }

            // The vendor derived from the SOID prefix is set first and is replaced by the
            // template's vendor name when a template matches.
            resolveVendorByOid(oid, d, vendorCache);

            dtmp = deviceTemplateCache.get(oid);
            // Once a template has been found for a SOID, later devices with the same SOID reuse it
            // from the map.
            if (dtmp == null) {
                dtmp = this.coreServerCacheService.loadTemplateBySOID(oid);
            }

            if (dtmp == null) {
                logger.error("Not found any device template matche the SOID(SOID: {}) - {}", oid, d.getIpAddr());
                continue;
            }

            deviceTemplateCache.put(oid, dtmp);

            d.setDeviceTemId(dtmp.getDeviceTemId());
            d.setModuleType(dtmp.getModelName());
            d.setVendor(dtmp.getVendorName());

            mts = this.coreServerCacheService.getMonitorTemplates(dtmp.getMonitorTemplateIds());
            if (!Utils.isEmpty(mts)) {
                // PoE support means at least one of the template's monitor templates has the
                // PORT_POE_INFO category; stack support is found the same way with STACK_INFO.
                boolean isSupportPoE = mts.stream()
                        .filter(t -> MonitorCategoryEnum.PORT_POE_INFO.getValue().equals(t.getMonitorCategoryId()))
                        .findAny().isPresent();

                d.getExtInfo().setSupportPOE(isSupportPoE);

                boolean isSupportStack = mts.stream()
                        .filter(t -> MonitorCategoryEnum.STACK_INFO.getValue().equals(t.getMonitorCategoryId()))
                        .findAny().isPresent();

                d.getExtInfo().setSupportStack(isSupportStack);

                // When the device has no stack support, the slave PoE flag and both slave PoE
                // template ids are cleared.
                if(!isSupportStack) {
                    d.getExtInfo().setSlaveSupportPoE(false);
                    d.getExtInfo().setSlavePoEMonitorTemplateId(null);
                    d.getExtInfo().setSlavePoEConfigTemplateId(null);
                }
            }

            // The template's device type id is looked up first in the per-call map, then in the
            // cache service, then in the database. The type found then supplies the category id,
            // which is held in the same variable.
            deviceCategoryId = dtmp.getDeviceTypeId();
            dt = deviceTypeCache.get(deviceCategoryId);
            if (dt == null) {
                dt = this.coreServerCacheService.getDeviceTypeById(deviceCategoryId);

                if (dt == null) {
                    dt = this.deviceTypeDBService.selectById(deviceCategoryId);
                }

                if (dt != null && !Utils.isEmpty(dt.getId())) {
                    deviceTypeCache.put(dt.getId(), dt);
                }
            }

            // When no device type is found, the device keeps null type, secondary type and
            // category fields. applyDefaultTemplate will not fill them either, because the
            // template id is already set.
            if (dt != null) {
                deviceCategoryId = dt.getDeviceCategoryId();
                d.setDeviceCategoryId(deviceCategoryId);
                dc = deviceCategoryCache.get(deviceCategoryId);
                if (dc == null) {
                    dc = this.coreServerCacheService.getDeviceCategoryById(deviceCategoryId);
                }

                if (dc == null) {
                    dc = this.deviceCategoryDBService.queryById(deviceCategoryId, Arrays.asList(
                            "deviceCategory"));
                }

                if (dc != null) {
                    d.setDeviceType(dc.getDeviceCategory());
                    deviceCategoryCache.put(deviceCategoryId, dc);
                }

                d.setDeviceSecondaryTypeId(dt.getId());
                d.setDeviceSecondaryType(dt.getName());
            }
        }

        // Runs after the loop, so every device that is still without a template id gets the
        // default.
        applyDefaultTemplate(devices);
    }

    /**
     * Gives each device that still has no template id the template with id "Other", together with
     * its device type and category. The template, type and category are looked up on the first
     * such device and reused for the rest. While the template is not found, devices keep null
     * template fields and the lookup is tried again for the next device.
     */
    private void applyDefaultTemplate(List<Device> devices) {
        if (Utils.isEmpty(devices)) {
            // fillTemplateInfo returns early on an empty list, so this log is not reached from
            // there.
            logger.error("Not any devices need set other template");
            return;
        }

        DeviceTemplate dtmp = null;
        DeviceType dt = null;
        DeviceCategory dc = null;
        for (Device d : devices) {
            if (d == null) {
                continue;

            }

            if (Utils.isEmpty(d.getDeviceTemId())) {
                if (dtmp == null) {
                    dtmp = this.coreServerCacheService.getDeviceTemplateById("Other");
                }

                if (dt == null && dtmp != null) {
                    dt = this.coreServerCacheService.getDeviceTypeById(dtmp.getDeviceTypeId());
                }

                if (dt == null && dtmp != null) {
                    dt = this.deviceTypeDBService.selectById(dtmp.getDeviceTypeId());
                }

                if (dc == null && dt != null) {
                    dc = this.coreServerCacheService.getDeviceCategoryById(dt.getDeviceCategoryId());
                }

                if (dc == null && dt != null) {
                    dc = this.deviceCategoryDBService.queryById(dt.getDeviceCategoryId(),
                            Arrays.asList(
                                    "deviceCategory"));
                }

                if (dtmp != null) {
                    d.setDeviceTemId(dtmp.getDeviceTemId());
                    d.setModuleType(dtmp.getModelName());
                    d.setVendor(dtmp.getVendorName());
                }

                if (dc != null) {
                    d.setDeviceType(dc.getDeviceCategory());
                }

                if (dt != null) {
                    d.setDeviceSecondaryTypeId(dt.getId());
                    d.setDeviceSecondaryType(dt.getName());
                }
            }
        }
    }

    /**
     * Splits discovered devices into those matching no record in this network by IP or MAC and
     * those already there, then stores each group. Model changes are collected in newInSouth and
     * shouldUnmanaged; handleDiscoveredDevices and updateExistingDevices may add to remained.
     * Nothing happens for an empty list or a null network.
     */
    private void classifyByExistingDevices(List<Device> ddcs,
                                           Network networkInfo,
                                           List<Device> remained,
                                           Map<String, Device> newInSouth,
                                           Map<String, Device> shouldUnmanaged) {
        if (Utils.isEmpty(ddcs) || networkInfo == null) {
            return;

        }

        List<Device> newDiscoveredDevs = new ArrayList<>();
        List<Device> discoveryRalatedDevs = new ArrayList<>();
        // Ids of the stored devices in this network that match a discovered device by IP or MAC;
        // updateExistingDevices loads these ids as the known records.
        List<String> id2Del = new ArrayList();

        String netId = networkInfo.getNetworkId();

        // Stored devices of this network, with the columns needed for the IP/MAC match and the
        // SOID comparison.
        List<Device> devs = this.deviceDBService.queryDeviceInNetworkIds(Arrays.asList(netId), null, null,
                new String[] {
                        "ipAddr", "macAddr", "sysObjectId",
                        "deviceRunType", "moduleType" });

        // All network ids except this one; both lookup maps built below cover only these other
        // networks.
        List<String> netIds = this.networkDBService.queryAllNetworkIds();

        boolean isExist = false;
        if (!Utils.isEmpty(netIds)) {
            netIds.remove(netId);

        }

        // Keyed by MAC, or by "networkId-ip" when the MAC is empty, over the devices of the other
        // networks; a hit means the device is also held elsewhere.
        Map<String, Device> existInCurrentNet = mapDevicesByNetworks(netIds);
        Device othManageDev = null;
        // NIC vendor lookups are cached for this call only, so each prefix is queried from the
        // store at most once per batch.
        Map<String, String> nicVendorCache = new HashMap<>();
        for (Device d : ddcs) {
            if (d == null) {
                continue;

            }

            resolveNicVendorByMac(d.getMacAddr(), d, nicVendorCache, nicVendorMappingPersistence);

            // A managed ("1") stored device at the same IP but with a different SOID counts as a
            // model change. The discovered device goes to newInSouth and the stored one to
            // shouldUnmanaged, both keyed by IP.
            for (Device dd : devs) {
                if (dd.getIpAddr() != null
                        && dd.getIpAddr().equals(d.getIpAddr())
                        && "1".equalsIgnoreCase(dd.getDeviceRunType())
                        && d.getSysObjectId() != null
                        && dd.getSysObjectId() != null
                        && !dd.getSysObjectId().equals(d.getSysObjectId())) {

                    newInSouth.put(d.getIpAddr(), d);
                    shouldUnmanaged.put(dd.getIpAddr(), dd);

                }
            }

            isExist = false;
            // IP is compared before MAC, and the first stored device that matches on either ends
            // the scan; its id is queued so updateExistingDevices can load the record.
            for (Device dd : devs) {
                if (dd == null) {
                    continue;

                }

                if (!Utils.isEmpty(dd.getIpAddr())
                        && dd.getIpAddr().equalsIgnoreCase(d.getIpAddr())) {

                    isExist = true;
                    id2Del.add(dd.getId());

                }

                if (!Utils.isEmpty(dd.getMacAddr())
                        && dd.getMacAddr().equalsIgnoreCase(d.getMacAddr())) {

                    isExist = true;
                    id2Del.add(dd.getId());

                }

                if (isExist) {
                    break;

                }
            }

            // For each discovered device, the run type "2" devices of the other networks are
            // queried by MAC. A hit clears the discovered device's status, which leaves it out of
            // the probe count and out of the SNMP and ping branches in the methods that follow.
            othManageDev = mapManagedDevicesByMac(netIds).get(d.getMacAddr());
            if (othManageDev != null
                    && "2".equals(othManageDev.getDeviceRunType())) {

                d.setDiscoveryStatus(null);

            }

            // For known devices the conflict reason is set on d before the copy is made. The list
            // dcs, which applyDiscoveryResults later writes to the cache, therefore carries the
            // reason as well.
            if (!isExist) {
                newDiscoveredDevs.add(copyDevice(d));
            } else {
                Device eDev = existInCurrentNet.get(d.getMacAddr());
                if (eDev == null) {
                    eDev = existInCurrentNet.get(d.getNetworkId() + "-" + d.getIpAddr());

                }

                // conflictedReason holds the name of the other network that also has the device,
                // or an empty string when there is none.
                if (eDev != null
                        && !netId.equalsIgnoreCase(eDev.getNetworkId())) {
                    d.setConflictedReason(eDev.getNetworkName());

                } else {
                    d.setConflictedReason("");

                }

                discoveryRalatedDevs.add(copyDevice(d));
            }
        }

        // New devices are stored before known ones are updated, and both steps may add to
        // remained.
        handleDiscoveredDevices(newDiscoveredDevs, networkInfo, remained, existInCurrentNet);
        updateExistingDevices(discoveryRalatedDevs, networkInfo, remained, existInCurrentNet, id2Del);
    }

    /**
     * Decides how each new device is stored. An SNMP-reachable device becomes run type "3" with a
     * conflict reason when another network has it. Otherwise it becomes "1" in an auto-managed
     * network, where it is also added to remained for the probe, or "0" with UNKNOWN status. A
     * ping-reachable device with a valid MAC is kept only when the network accepts ping results,
     * as "0", or as "3" on conflict. Any other device is dropped.
     */
    private void handleDiscoveredDevices(List<Device> devices, Network networkInfo,
                                         List<Device> remained, Map<String, Device> existDevsInNet) {
        if (Utils.isEmpty(devices) || networkInfo == null) {
            return;

        }

        // Merging by MAC first means a device reported under several IPs is stored once, with the
        // extra IPs as interface IPs.
        devices = mergeDevicesByMac(devices);

        Date createTime = new java.util.Date();
        List<Device> addList = new ArrayList<>();
        List<Device> obtainContents = new ArrayList<>();

        String netId = networkInfo.getNetworkId();
        boolean isPingValid = networkInfo.isPingValid();
        // A null autoManaged counts as false.
        boolean isAutoManaged = networkInfo.getAutoManaged() == null ? false : networkInfo.getAutoManaged();

        Integer discoveryStatus = null;
        Device existCurentNet = null;
        for (Device d : devices) {
            if (d == null) {
                continue;

            }

            discoveryStatus = d.getDiscoveryStatus();
            existCurentNet = existDevsInNet.get(d.getMacAddr());
            if (existCurentNet == null) {
                existCurentNet = existDevsInNet.get(d.getNetworkId() + "-" + d.getIpAddr());

            }

            if (discoveryStatus != null
                    && DViewConstant.DeviceDiscoveryStatus.SNMP_REACHABLE.equals(discoveryStatus)) {
                // A device that another network already holds is not managed here; it goes to
                // markDevicesUnknown instead of obtainContents.
                if (existCurentNet != null
                        && !netId.equalsIgnoreCase(existCurentNet.getNetworkId())) {
                    Device deviceCopy = copyDevice(d);
                    deviceCopy.setStatus(DeviceStatusEnum.UNKNOWN.getValue());
                    deviceCopy.setConflictedReason(existCurentNet.getNetworkName());
                    deviceCopy.setDeviceRunType("3");
                    addList.add(deviceCopy);
                    continue;
                }

                // The discovery time is set on d before either copy is made, so both copies carry
                // it.
                d.setDiscoveryTime(createTime);

                if (isAutoManaged) {
                    Device deviceCopy = copyDevice(d);
                    deviceCopy.setDeviceRunType("1");
                    deviceCopy.setManagedTime(Utils.getCurrentTime());
                    obtainContents.add(deviceCopy);
                    // The same copy goes to the cache and to remained, so the probe push sees the
                    // managed run type and the managed time.
                    remained.add(deviceCopy);

                } else {
                    Device deviceCopy = copyDevice(d);
                    deviceCopy.setStatus(DeviceStatusEnum.UNKNOWN.getValue());
                    deviceCopy.setDeviceRunType("0");
                    obtainContents.add(deviceCopy);

                }

                continue;

            }

            // When the network does not accept ping results, a device that only answered ping is
            // not stored at all.
            if (isPingValid) {
                if (discoveryStatus != null
                        && DViewConstant.DeviceDiscoveryStatus.PING_REACHABLE.equals(discoveryStatus)
                        && Utils.isValidMAC(d.getMacAddr())) {

                    d.setDeviceRunType("0");
                    d.setStatus(DeviceStatusEnum.UNKNOWN.getValue());
                    d.setDiscoveryTime(createTime);

                    if (existCurentNet != null
                            && !netId.equalsIgnoreCase(existCurentNet.getNetworkId())) {

                        d.setConflictedReason(existCurentNet.getNetworkName());
                        d.setDeviceRunType("3");

                    }

                    // In this branch d itself is stored, not a copy.
                    obtainContents.add(d);

                }
            }
        }

        // New devices go in the second argument of putManagedDevices and updates in the third,
        // matching the insert/update split in markDevicesUnknown.
        if (!Utils.isEmpty(obtainContents)) {
            this.coreServerCacheService.putManagedDevices(this.businessId, obtainContents, null);
        }

        if (!Utils.isEmpty(addList)) {
            markDevicesUnknown(addList, networkInfo);
        }
    }

    /**
     * Updates or deletes the stored record behind each known device. The records named by others
     * are loaded; where MACs agree, each record gains the discovered IPs as interface IPs. Each
     * device is then matched to a record by IP or MAC. The new run type depends on the discovery
     * status and the stored run type, as traced in the branches below. Records in the MAY_MANAGED
     * or UNKNOWN states may be deleted instead of updated.
     */
    private void updateExistingDevices(List<Device> devices, Network networkInfo,
                                       List<Device> remained, Map<String, Device> existDevsInNet, List<String> others) {
        if (Utils.isEmpty(devices) || networkInfo == null) {
            return;

        }

        Date createTime = new Date();

        List<Device> updateList = new ArrayList<>();
        List<Device> addTosouth = new ArrayList<>();
        List<String> delIps = new ArrayList<>();
        List<String> delIds = new ArrayList<>();

        String netId = networkInfo.getNetworkId();

        // Loads the full stored records for the ids that classifyByExistingDevices collected.
        List<Device> otherDevices = deviceDBService.queryDeviceIn(others);

        Device onlyNorth = null;
        // Every discovered IP whose MAC matches a stored record is added to that record's
        // interface IPs. A device seen at a new IP therefore keeps its old interface IPs and gains
        // the new one.
        for (Device od : otherDevices) {
            if (Utils.isEmpty(od.getMacAddr())) {
                continue;
            }

            for (Device dc : devices) {
                if (!od.getMacAddr().equalsIgnoreCase(dc.getMacAddr())) {
                    continue;

                }

                if (Utils.isEmpty(od.getInterfaceIps())) {
                    od.setInterfaceIps(new ArrayList<>());

                }

                if (!Utils.isEmpty(dc.getIpAddr())
                        && !od.getInterfaceIps().contains(dc.getIpAddr())) {
                    od.getInterfaceIps().add(dc.getIpAddr());
                }
            }
        }

        boolean isExist = false;
        boolean isAutoManaged = networkInfo.getAutoManaged() == null ? false : networkInfo.getAutoManaged();
        boolean ifaceExistInAnotherNetOrIp = false;
        for (Device d : devices) {
            if (d == null) {
                continue;

            }

            String ipAddress = d.getIpAddr();
            if (Utils.isEmpty(ipAddress)) {
                continue;

            }

            Device othExist = existDevsInNet.get(d.getMacAddr());
            if (othExist == null) {
                othExist = existDevsInNet.get(d.getNetworkId() + "-" + d.getIpAddr());

            }

            // True when a device with the same MAC, or the same network-and-IP key, is stored in
            // another network.
            ifaceExistInAnotherNetOrIp = (othExist != null
                    && !netId.equalsIgnoreCase(othExist.getNetworkId()));

            isExist = false;
            // The scan stops at the first stored record that matches by IP or MAC, and that record
            // is kept in onlyNorth.
            for (Device od : otherDevices) {
                if (od == null) {
                    continue;
                }

                if (!Utils.isEmpty(od.getIpAddr())
                        && od.getIpAddr().equalsIgnoreCase(d.getIpAddr())) {
                    onlyNorth = od;
                    isExist = true;
                }

                if (!Utils.isEmpty(od.getMacAddr())
                        && od.getMacAddr().equalsIgnoreCase(d.getMacAddr())) {
                    onlyNorth = od;
                    isExist = true;
                }

                if (isExist) {
                    break;

                }
            }

            // A device without a matching record is only logged; nothing is stored for it.
            if (!isExist) {
                logger.info(
                        "[Discovery @ {}] Not find the device(ip: {}) under the network(networkId: {})",
                        this.shortTaskId,
                        ipAddress,
                        netId);

                continue;
            }

            Integer discoveryStatus = d.getDiscoveryStatus();
            String runType = onlyNorth.getDeviceRunType();
            // After this call d carries the stored record's id, so the update and delete paths
            // below act on that record.
            copyMissingFields(d, onlyNorth);
            // SNMP-reachable devices: MANAGED and OTHER_MANAGED keep their run type. MAY_MANAGED
            // becomes managed in an auto-managed network, or UNKNOWN on conflict. UNKNOWN becomes
            // MAY_MANAGED when there is no conflict, and then managed if the network is
            // auto-managed. For example, a stored "3" device with no conflict in an auto-managed
            // network ends as "1" and goes to addTosouth.
            if (DViewConstant.DeviceDiscoveryStatus.SNMP_REACHABLE == discoveryStatus) {
                // Default process for updating the device that is reachable.
                // Set the discover device do not bind any AC.
                if (d.getExtInfo() != null) {
                    d.getExtInfo().setAcIdMngAp(null);
                    d.getExtInfo().setAcManagedApStatus(null);
                    d.getExtInfo().setAcManagedAp(false);
                }

                boolean isManaged = false;
                if ("1".equalsIgnoreCase(runType)) {
                    // MANAGED
                    isManaged = false;

                } else if ("0".equalsIgnoreCase(runType)) {
                    // MAY_MANAGED
                    if (ifaceExistInAnotherNetOrIp) {
                        runType = "3";
                        isManaged = false;
                    } else {
                        isManaged = isAutoManaged;
                    }

                } else if ("3".equalsIgnoreCase(runType)) {
                    // UNKNOWN
                    isManaged = !ifaceExistInAnotherNetOrIp && isAutoManaged;
                    if (!ifaceExistInAnotherNetOrIp) {
                        runType = "0";
                    }

                    d.setStatus(DeviceStatusEnum.UNKNOWN.getValue());

                } else if ("2".equalsIgnoreCase(runType)) {
                    // OTHER_MANAGED
                    isManaged = false;

                }

                // Newly managed devices go to addTosouth, which is written to the cache like
                // updateList and then added to remained for the probe push.
                if (isManaged) {
                    d.setDeviceRunType("1");
                    d.setManagedTime(Utils.getCurrentTime());
                    d.setUpdateTime(createTime);
                    addTosouth.add(d);
                } else {
                    // A MANAGED device keeps "1" here, and only a template change adds it to
                    // remained, so an unchanged managed device is not pushed to the probe again.
                    d.setDeviceRunType(runType);
                    updateList.add(d);
                    // a managed device that the discovery gave another template gets it on the probe
                    if ("1".equalsIgnoreCase(runType) && !Utils.isEmpty(d.getDeviceTemId())
                            && !d.getDeviceTemId().equals(onlyNorth.getDeviceTemId())) {
                        remained.add(d);
                    }
                }

                continue;

            }

            // Ping-only devices: a MANAGED record is written back as stored, with ONLINE status
            // and the ping discovery status. OTHER_MANAGED is kept with UNKNOWN status.
            // MAY_MANAGED is kept only while the network accepts ping results, and UNKNOWN is
            // deleted.
            if (DViewConstant.DeviceDiscoveryStatus.PING_REACHABLE == discoveryStatus) {
                boolean delOp = false;
                if ("1".equalsIgnoreCase(runType)) {
                    // MANAGED
                    d = onlyNorth;
                    delOp = false;

                } else if ("0".equalsIgnoreCase(runType)) {
                    // MAY_MANAGED
                    delOp = !networkInfo.isPingValid();

                } else if ("3".equalsIgnoreCase(runType)) {
                    // UNKNOWN
                    delOp = true;

                } else if ("2".equalsIgnoreCase(runType)) {
                    // OTHER_MANAGED
                    delOp = false;

                }

                if (delOp) {
                    // Deletion uses the stored record's id and IP, not the discovered ones.
                    delIds.add(onlyNorth.getId());
                    delIps.add(onlyNorth.getIpAddr());

                    continue;

                } else {
                    d.setDeviceRunType(runType);
                    d.setStatus(DeviceStatusEnum.UNKNOWN.getValue());

                    if ("1".equalsIgnoreCase(runType)) {
                        d.setStatus(DeviceStatusEnum.ONLINE.getValue());
                    }

                    d.setDiscoveryStatus(discoveryStatus);
                    d.setUpdateTime(createTime);

                    updateList.add(d);
                }

                continue;

            }

            // Devices reachable by neither SNMP nor ping, including those whose status
            // classifyByExistingDevices cleared: MANAGED records are written back as stored with
            // the new discovery status, OTHER_MANAGED is kept, and MAY_MANAGED or UNKNOWN records
            // are deleted.
            boolean delOp = false;
            if ("1".equalsIgnoreCase(runType)) {
                // MANAGED
                d = onlyNorth;
                delOp = false;

            } else if ("0".equalsIgnoreCase(runType)) {
                // MAY_MANAGED
                delOp = true;

            } else if ("3".equalsIgnoreCase(runType)) {
                // UNKNOWN
                delOp = true;

            } else if ("2".equalsIgnoreCase(runType)) {
                // OTHER_MANAGED
                delOp = false;

            }

            if (delOp) {
                delIds.add(onlyNorth.getId());
                delIps.add(onlyNorth.getIpAddr());
                continue;

            } else {
                d.setDeviceRunType(runType);
                d.setDiscoveryStatus(discoveryStatus);
                d.setUpdateTime(createTime);

                updateList.add(d);
            }

        }

        // Both updates and newly managed devices use the update slot of putManagedDevices, because
        // each of them matched a stored record.
        if (!Utils.isEmpty(updateList)) {
            this.coreServerCacheService.putManagedDevices(this.businessId, null, updateList);
        }

        if (!Utils.isEmpty(addTosouth)) {
            this.coreServerCacheService.putManagedDevices(this.businessId, null, addTosouth);
            remained.addAll(addTosouth);
        }

        // Deletion runs after the cache writes above and covers the device store, the device
        // groups and the cleaner records.
        if (!Utils.isEmpty(delIds)) {
            deleteDevicesByIds(delIds);
            logger.info("[Discovery @ {}] count:{},delete device:{}", this.shortTaskId,
                    delIps.size(),
                    delIps);
        }
    }

    /**
     * Stores devices that another network holds as run type "3" with UNKNOWN status in this
     * network. The existing "3" records of this network are keyed by MAC, or by "networkId-ip"
     * when there is no MAC. A discovered device that matches one is sent as an update that keeps
     * any discovery time it has; the rest are inserted with the discovery time set to now.
     */
    private void markDevicesUnknown(List<Device> newDevices, Network networkInfo) {
        if (Utils.isEmpty(newDevices) || networkInfo == null) {
            return;

        }

        Date createTime = new java.util.Date();
        String netId = networkInfo.getNetworkId();

        Map<String, Device> hash = new HashMap<>();

        List<Device> unKnownDevices = this.deviceDBService.queryByNetworkAndRunType(netId,
                "3",
                new String[] {
                        "_id", "networkId",
                        "ipAddr", "macAddr"
                });

        if (!Utils.isEmpty(unKnownDevices)) {
            for (Device ud : unKnownDevices) {
                if (ud == null) {
                    continue;

                }

                if (Utils.isEmpty(ud.getMacAddr())) {
                    hash.put(ud.getNetworkId() + "-" + ud.getIpAddr(), ud);

                } else {
                    hash.put(ud.getMacAddr(), ud);
                }
            }
        }

        List<Device> updateList = new ArrayList<>();
        List<Device> insertList = new ArrayList<>();

        Device existUnKnownDev = null;
        for (Device d : newDevices) {
            // MAC is tried first and the network-and-IP key second, the same order the other
            // lookups in this class use.
            existUnKnownDev = hash.get(d.getMacAddr());
            if (existUnKnownDev == null) {
                existUnKnownDev = hash.get(d.getNetworkId() + "-" + d.getIpAddr());

            }

            if (existUnKnownDev == null) {
                Device deviceCopy = copyDevice(d);
                deviceCopy.setDeviceRunType("3");
                deviceCopy.setStatus(DeviceStatusEnum.UNKNOWN.getValue());
                deviceCopy.setDiscoveryTime(createTime);
                insertList.add(deviceCopy);

            } else {
                Device deviceCopy = copyDevice(d);
                deviceCopy.setDeviceRunType("3");
                deviceCopy.setStatus(DeviceStatusEnum.UNKNOWN.getValue());

                if (deviceCopy.getDiscoveryTime() == null) {
                    deviceCopy.setDiscoveryTime(createTime);
                }

                updateList.add(deviceCopy);
            }
        }

        if (!Utils.isEmpty(updateList)) {
            this.coreServerCacheService.putManagedDevices(this.businessId, null, updateList);
        }

        if (!Utils.isEmpty(insertList)) {
            this.coreServerCacheService.putManagedDevices(this.businessId, insertList, null);
        }
    }

    /**
     * Removes the given ids from the device store, then from the device groups, then through the
     * cleaner service; an empty list does nothing.
     */
    @Async
    private void deleteDevicesByIds(List<String> delids) {
        if (Utils.isEmpty(delids)) {
            return;

        }

        this.deviceDBService.deleteDevices(delids);
        this.deviceGroupDBService.removeDevice(delids);
        this.cleanerDBService.removeDeviceByIds(delids);
    }

    private Map<String, Device> mapDevicesByNetworks(List<String> networkids) {
        List<Device> devices = this.deviceDBService.queryDeviceByNetworkIds(
                networkids,
                true,
                new String[] {
                        "id", "macAddr", "networkId",
                        "networkName", "ipAddr",
                        "deviceRunType"
                });

        Map<String, Device> hash = new HashMap<>();

        if (!Utils.isEmpty(devices)) {
            for (Device d : devices) {
                if (d == null
                        || Utils.isEmpty(d.getIpAddr())) {
                    continue;

                }

                if (Utils.isEmpty(d.getMacAddr())) {
                    hash.put(d.getNetworkId() + "-" + d.getIpAddr(), d);

                } else {
                    hash.put(d.getMacAddr(), d);

                }
            }
        }

        return hash;
    }

    /**
     * Returns the run type "2" devices of the given networks keyed by MAC, skipping devices
     * without one; a later device with the same MAC replaces an earlier one.
     */
    private Map<String, Device> mapManagedDevicesByMac(List<String> networkIds) {
        List<Device> devices = this.deviceDBService.queryByNetworkIds(
                networkIds,
                "2", null, null,
                new String[] {
                        "id", "macAddr", "networkId",
                        "deviceRunType"
                });

        Map<String, Device> groupByMac = new HashMap<>();

        if (!Utils.isEmpty(devices)) {
            for (Device d : devices) {
                if (d == null
                        || Utils.isEmpty(d.getMacAddr())) {
                    continue;
                }

                groupByMac.put(d.getMacAddr(), d);
            }
        }

        return groupByMac;
    }

    /**
     * Sends the devices in remained to the task's probe in three calls: their templates, then the
     * managed devices themselves, then their real-time monitors. Nothing is sent for a null
     * network or an empty list, so a batch with no newly managed or re-templated devices makes no
     * probe calls.
     */
    @Async
    private void pushTasksToProbe(Network networkInfo, String probeId, List<Device> managedDevices) {
        if (networkInfo == null) {
            return;

        }

        if (Utils.isEmpty(managedDevices)) {
            return;
        }

        String networkId = networkInfo.getNetworkId();

        if (LogPrint.LogDiscover) {
            logger.info("[Discovery @ {}] pushTasks2Probe,networkId:{},probeId:{},count:{},managedDev:{}",
                    this.shortTaskId,
                    networkId, probeId,
                    managedDevices.size(),
                    Utils.obj2JsonStr(managedDevices.stream().map(dev -> dev.getIpAddr()).collect(Collectors.toList())));
        }

        List<String> networkIds = new ArrayList<>();
        networkIds.add(networkId);

        this.taskSendService.pushTemplates2Probe(managedDevices, networkId, probeId);
        this.taskSendService.pushManagedDevs2Probe(managedDevices, networkId, probeId);
        this.taskSendService.pushRealDeviceMonitors(managedDevices, networkId, probeId);
    }

    /**
     * Adds this batch to the probe's discovery count and writes the whole converted list to the
     * network's discovered-device cache. It needs the task for the probe id, and does nothing when
     * devices, network or task are missing.
     */
    private void applyDiscoveryResults(List<Device> devices, Network networkInfo,
                                       Task task) {
        if (Utils.isEmpty(devices)
                || networkInfo == null
                || task == null) {

            return;
        }

        updateProbeDiscoverCount(devices, task.getProbeId());
        updateDiscoverDevices(devices, networkInfo, task.getTaskStatus());
    }

    /**
     * Counts the devices that have an IP and a non-null discovery status, and adds that number to
     * the probe's stored count, treating a null count as 0. For example, a stored count of 10 and
     * a batch of four devices, one of them with its status cleared, gives 13. An unknown probe id
     * skips the update.
     */
    private void updateProbeDiscoverCount(List<Device> devices, String probeId) {
        Probe probe = this.probeDBService.queryById(probeId);
        if (probe == null) {
            return;

        }

        int count = 0;
        for (Device d : devices) {
            if (d == null || Utils.isEmpty(d.getIpAddr())
                    || d.getDiscoveryStatus() == null) {
                continue;
            }

            ++count;
        }

        if (probe.getDiscoverDeviceCount() == null) {
            probe.setDiscoverDeviceCount(0);

        }

        probe.setDiscoverDeviceCount(probe.getDiscoverDeviceCount() + count);
        this.probeDBService.modifyProbeDiscoverDeviceCount(probeId, probe.getDiscoverDeviceCount());
    }

    /**
     * Hands the full device list to the cache for the network, including conflict reasons and any
     * statuses cleared during classification.
     */
    private void updateDiscoverDevices(List<Device> devices, Network networkInfo,
                                       String taskStatus) {
        String networkId = networkInfo.getNetworkId();

        this.coreServerCacheService.updateDiscoverDevice(networkId, devices);
    }

    /**
     * Nothing follows handle; the Boolean result is ignored.
     */
    @Override
    public void postHandle(Boolean content) {
        // Nothing to do
    }

    /**
     * Sets the device vendor from the first seven dot-separated parts of its SOID; for example,
     * "1.2.3.4.5.6.7.8" gives the key "1.2.3.4.5.6.7". Keys are cached per call, with misses
     * stored as "N/A", so each key reaches the cache service at most once per batch. A SOID with
     * fewer than seven parts leaves the vendor unchanged.
     */
    private void resolveVendorByOid(String oid, Device dev, Map<String, String> vendorCache) {
        if (Utils.isEmpty(oid)) {
            return;
        }

        String[] idParts = oid.split("\\.");
        if (idParts == null || idParts.length < 7) {
            return;
        }

        String newvendorOid = null;
        String vendor = null;
        VendorTemplate vt = null;

        newvendorOid = new StringBuilder()
                .append(idParts[0]).append(".")
                .append(idParts[1]).append(".")
                .append(idParts[2]).append(".")
                .append(idParts[3]).append(".")
                .append(idParts[4]).append(".")
                .append(idParts[5]).append(".")
                .append(idParts[6]).toString();

        vendor = vendorCache.get(newvendorOid);

        if (vendor == null) {
            vt = this.coreServerCacheService.getTemplateByOID(newvendorOid);
            if (vt != null) {
                vendor = vt.getVendorName();
                vendorCache.put(newvendorOid, vendor);

            } else {
                vendorCache.put(newvendorOid, "N/A");

            }
        }

        // On the first miss for a key, vendor is still null at this point; later misses read "N/A"
        // from the map, which gives the same result.
        if (vendor == null) {
            vendor = "N/A";

        }

        dev.setVendor(vendor);
    }

    /**
     * Sets the device's NIC vendor by matching MAC prefixes of increasing length against the
     * mapping store. For "AA:BB:CC:DD:EE:FF" the prefixes are "AA:BB:CC", "AA:BB:CC:D",
     * "AA:BB:CC:DD" and "AA:BB:CC:DD:E". An empty MAC, or one with fewer than six colon-separated
     * parts, leaves the field unset; when no prefix matches, the vendor is "N/A".
     */
    private void resolveNicVendorByMac(String macAddr, Device dev, Map<String, String> nicVendorCache,
                                       NicVendorMappingPersistence nicVendorMappingPersistence) {

        if (Utils.isEmpty(macAddr)) {
            return;
        }

        // Upper-casing first keeps the prefixes consistent between the per-call cache and the
        // store queries.
        macAddr = macAddr.toUpperCase();
        String[] macParts = macAddr.split(":");
        if (macParts == null || macParts.length < 6) {
            return;

        }

        String withColon3 = null;
        String withColon4 = null;
        String withColon5 = null;
        String withColon6 = null;
        String vendor = null;
        NicVendorMapping nicVendorMapping = null;

        withColon3 = new StringBuilder()
                .append(macParts[0]).append(":")
                .append(macParts[1]).append(":")
                .append(macParts[2]).toString();

        withColon4 = new StringBuilder()
                .append(macParts[0]).append(":")
                .append(macParts[1]).append(":")
                .append(macParts[2]).append(":")
                .append(macParts[3].substring(0, 1)).toString();

        withColon5 = new StringBuilder()
                .append(macParts[0]).append(":")
                .append(macParts[1]).append(":")
                .append(macParts[2]).append(":")
                .append(macParts[3]).toString();

        withColon6 = new StringBuilder()
                .append(macParts[0]).append(":")
                .append(macParts[1]).append(":")
                .append(macParts[2]).append(":")
                .append(macParts[3]).append(":")
                .append(macParts[4].substring(0, 1)).toString();

        // The per-call cache is checked from the shortest prefix up, and any cached value, "N/A"
        // included, ends the search.
        vendor = nicVendorCache.get(withColon3);

        if (vendor == null) {
            vendor = nicVendorCache.get(withColon4);
        }

        if (vendor == null) {
            vendor = nicVendorCache.get(withColon5);
        }

        if (vendor == null) {
            vendor = nicVendorCache.get(withColon6);
        }

        // Query from the longest prefix to the shorter ones only when the
        // previous prefix has no mapping.
        if (vendor == null) {
            // Store queries also start at the three-octet prefix and move to a longer prefix only
            // after a miss, recording each miss as "N/A". The first hit is cached under the prefix
            // that matched.
            nicVendorMapping = nicVendorMappingPersistence.queryNicVendorMapping(withColon3);
            if (nicVendorMapping == null) {
                nicVendorCache.put(withColon3, "N/A");

                nicVendorMapping = nicVendorMappingPersistence.queryNicVendorMapping(withColon4);
                if (nicVendorMapping == null) {
                    nicVendorCache.put(withColon4, "N/A");

                    nicVendorMapping = nicVendorMappingPersistence.queryNicVendorMapping(withColon5);
                    if (nicVendorMapping == null) {
                        nicVendorCache.put(withColon5, "N/A");

                        nicVendorMapping = nicVendorMappingPersistence.queryNicVendorMapping(withColon6);
                        if (nicVendorMapping == null) {
                            nicVendorCache.put(withColon6, "N/A");

                        } else {
                            vendor = nicVendorMapping.getCompanyName();
                            nicVendorCache.put(withColon6, vendor);

                        }
                    } else {
                        vendor = nicVendorMapping.getCompanyName();
                        nicVendorCache.put(withColon5, vendor);

                    }
                } else {
                    vendor = nicVendorMapping.getCompanyName();
                    nicVendorCache.put(withColon4, vendor);

                }
            } else {
                vendor = nicVendorMapping.getCompanyName();
                nicVendorCache.put(withColon3, vendor);

            }
        }

        if (vendor == null) {
            vendor = "N/A";
        }

        dev.setNetCardVendor(vendor);
    }

    /**
     * Merges a stored record into a discovered device. The stored id is always taken, and blank
     * descriptive, type and template fields are filled from the record. The record's interface
     * IPs, discovery, create and managed times, and backup, upgrade and restore state replace the
     * device's own values. A missing ext info is taken from the record, or replaced by a new empty
     * one.
     */
    private void copyMissingFields(Device targetDevice, Device existingDevice) {
        targetDevice.setId(existingDevice.getId());
        if (Utils.isEmpty(targetDevice.getMacAddr())) {
            targetDevice.setMacAddr(existingDevice.getMacAddr());

        }

        if (targetDevice.getWmiCredit() == null) {
            targetDevice.setWmiCredit(existingDevice.getWmiCredit());

        }

        if (Utils.isEmpty(targetDevice.getSysName())) {
            targetDevice.setSysName(existingDevice.getSysName());

        }

        if (Utils.isEmpty(targetDevice.getSysContact())) {
            targetDevice.setSysContact(existingDevice.getSysContact());

        }

        if (Utils.isEmpty(targetDevice.getSysLocation())) {
            targetDevice.setSysLocation(existingDevice.getSysLocation());

        }

        if (Utils.isEmpty(targetDevice.getServiceContact())) {
            targetDevice.setServiceContact(existingDevice.getServiceContact());

        }

        if (Utils.isEmpty(targetDevice.getServiceVendor())) {
            targetDevice.setServiceVendor(existingDevice.getServiceVendor());

        }

        if (Utils.isEmpty(targetDevice.getDescription())) {
            targetDevice.setDescription(existingDevice.getDescription());

        }

        if (Utils.isEmpty(targetDevice.getKeeper())) {
            targetDevice.setKeeper(existingDevice.getKeeper());

        }

        if (Utils.isEmpty(targetDevice.getSiteName())) {
            targetDevice.setSiteName(existingDevice.getSiteName());

        }

        if (Utils.isEmpty(targetDevice.getDeviceTemId())) {
            targetDevice.setDeviceTemId(existingDevice.getDeviceTemId());

        }

        if (Utils.isEmpty(targetDevice.getManagedTime())) {
            targetDevice.setManagedTime(existingDevice.getManagedTime());

        }

        if (Utils.isEmpty(targetDevice.getModuleType())) {
            targetDevice.setModuleType(existingDevice.getModuleType());

        }

        if (targetDevice.getPurchaseData() == null) {
            targetDevice.setPurchaseData(existingDevice.getPurchaseData());

        }

        if (targetDevice.getStatus() == null) {
            targetDevice.setStatus(existingDevice.getStatus());

        }

        if (Utils.isEmpty(targetDevice.getVendor())) {
            targetDevice.setVendor(existingDevice.getVendor());

        }

        if (targetDevice.getWarrantlyExpiration() == null) {
            targetDevice.setWarrantlyExpiration(existingDevice.getWarrantlyExpiration());

        }

        if (Utils.isEmpty(targetDevice.getDeviceSecondaryType())) {
            targetDevice.setDeviceSecondaryType(existingDevice.getDeviceSecondaryType());

        }

        if (Utils.isEmpty(targetDevice.getDeviceSecondaryTypeId())) {
            targetDevice.setDeviceSecondaryTypeId(existingDevice.getDeviceSecondaryTypeId());

        }

        if (Utils.isEmpty(targetDevice.getDeviceCategoryId())) {
            targetDevice.setDeviceCategoryId(existingDevice.getDeviceCategoryId());

        }

        if (Utils.isEmpty(targetDevice.getDeviceType())) {
            targetDevice.setDeviceType(existingDevice.getDeviceType());

        }

        if (targetDevice.getExtInfo() == null) {
            targetDevice.setExtInfo(existingDevice.getExtInfo() == null ? new DeviceExtInfo() :
                    existingDevice.getExtInfo());
        }

        // The interface IPs here already include the discovered IPs that updateExistingDevices
        // added to the record.
        targetDevice.setInterfaceIps(existingDevice.getInterfaceIps());
        targetDevice.setDiscoveryTime(existingDevice.getDiscoveryTime());
        targetDevice.setCreateTime(existingDevice.getCreateTime());
        targetDevice.setManagedTime(existingDevice.getManagedTime());
        targetDevice.setLatestBackupResult(existingDevice.getLatestBackupResult());
        targetDevice.setLatestUpgradeResult(existingDevice.getLatestUpgradeResult());
        targetDevice.setLatestRestoreResult(existingDevice.getLatestRestoreResult());
        targetDevice.setBackupStatus(existingDevice.getBackupStatus());
        targetDevice.setUpgradeStatus(existingDevice.getUpgradeStatus());
        targetDevice.setRestoreStatus(existingDevice.getRestoreStatus());

    }

    /**
     * Passes the ids of the stored managed devices whose SOID changed to managed2Unmanaged; an
     * empty map does nothing.
     */
    @Async
    private void unmanageMissingDevices(Map<String, Device> devs) {
        if (Utils.isEmpty(devs)) {
            return;

        }

        List<Device> locDevs = new ArrayList<>(devs.values());
        List<String> deviceIds = new ArrayList<>();
        for (Device d : locDevs) {
            deviceIds.add(d.getId());
        }

        this.deviceCommonService.managed2Unmanaged(deviceIds, null,
                "59171d56-e6b4-4789-90ff-a7a27fd48548");
    }

    public TaskSendService getTaskSendService() {
        return taskSendService;
    }

    /**
     * Collaborators are assigned only through these setters, so each service handle uses must be
     * set before a job runs.
     */
    public void setTaskSendService(TaskSendService taskSendService) {
        this.taskSendService = taskSendService;
    }

    public NicVendorMappingPersistence getNicVendorMappingMongoDB() {
        return nicVendorMappingPersistence;
    }

    /**
     * Sets the same store held in nicVendorMappingPersistence, which classifyByExistingDevices
     * passes on to resolveNicVendorByMac.
     */
    public void setNicVendorMappingMongoDB(NicVendorMappingPersistence nicVendorMappingPersistence) {
        this.nicVendorMappingPersistence = nicVendorMappingPersistence;
    }

    /**
     * @return the networkDBService
     */
    public NetworkDBService getNetworkDBService() {
        return networkDBService;
    }

    /**
     * @param networkDBService the networkDBService to set
     */
    public void setNetworkDBService(NetworkDBService networkDBService) {
        this.networkDBService = networkDBService;
    }

    /**
     * @return the probeDBService
     */
    public ProbeDBService getProbeDBService() {
        return probeDBService;
    }

    /**
     * @param probeDBService the probeDBService to set
     */
    public void setProbeDBService(ProbeDBService probeDBService) {
        this.probeDBService = probeDBService;
    }

    /**
     * @return the deviceDBService
     */
    public DeviceDBService getDeviceDBService() {
        return deviceDBService;
    }

    /**
     * @param deviceDBService the deviceDBService to set
     */
    public void setDeviceDBService(DeviceDBService deviceDBService) {
        this.deviceDBService = deviceDBService;
    }

    /**
     * @return the deviceCategoryDBService
     */
    public DeviceCategoryDBService getDeviceCategoryDBService() {
        return deviceCategoryDBService;
    }

    /**
     * @param deviceCategoryDBService the deviceCategoryDBService to set
     */
    public void setDeviceCategoryDBService(DeviceCategoryDBService deviceCategoryDBService) {
        this.deviceCategoryDBService = deviceCategoryDBService;
    }

    /**
     * @return the deviceTypeDBService
     */
    public DeviceTypeDBService getDeviceTypeDBService() {
        return deviceTypeDBService;
    }

    /**
     * @param deviceTypeDBService the deviceTypeDBService to set
     */
    public void setDeviceTypeDBService(DeviceTypeDBService deviceTypeDBService) {
        this.deviceTypeDBService = deviceTypeDBService;
    }

    /**
     * @return the taskDBService
     */
    public TaskDBService getTaskDBService() {
        return taskDBService;
    }

    /**
     * @param taskDBService the taskDBService to set
     */
    public void setTaskDBService(TaskDBService taskDBService) {
        this.taskDBService = taskDBService;
    }

    /**
     * @return the deviceDiscoverHistoryDBService
     */
    public DeviceDiscoverHistoryDBService getDeviceDiscoverHistoryDBService() {
        return deviceDiscoverHistoryDBService;
    }

    /**
     * @param deviceDiscoverHistoryDBService the deviceDiscoverHistoryDBService to set
     */
    public void setDeviceDiscoverHistoryDBService(DeviceDiscoverHistoryDBService deviceDiscoverHistoryDBService) {
        this.deviceDiscoverHistoryDBService = deviceDiscoverHistoryDBService;
    }

    /**
     * @return the failureTaskDBService
     */
    public FailureTaskDBService getFailureTaskDBService() {
        return failureTaskDBService;
    }

    /**
     * @param failureTaskDBService the failureTaskDBService to set
     */
    public void setFailureTaskDBService(FailureTaskDBService failureTaskDBService) {
        this.failureTaskDBService = failureTaskDBService;
    }

    /**
     * @return the userInfoDBService
     */
    public UserInfoDBService getUserInfoDBService() {
        return userInfoDBService;
    }

    /**
     * @param userInfoDBService the userInfoDBService to set
     */
    public void setUserInfoDBService(UserInfoDBService userInfoDBService) {
        this.userInfoDBService = userInfoDBService;
    }

    /**
     * @return the cleanerDBService
     */
    public CleanerDBService getCleanerDBService() {
        return cleanerDBService;
    }

    /**
     * @param cleanerDBService the cleanerDBService to set
     */
    public void setCleanerDBService(CleanerDBService cleanerDBService) {
        this.cleanerDBService = cleanerDBService;
    }

    /**
     * @return the deviceCommonService
     */
    public DeviceCommonService getDeviceCommonService() {
        return deviceCommonService;
    }

    /**
     * @param deviceCommonService the deviceCommonService to set
     */
    public void setDeviceCommonService(DeviceCommonService deviceCommonService) {
        this.deviceCommonService = deviceCommonService;
    }

    /**
     * @return the deviceGroupDBService
     */
    public DeviceGroupDBService getDeviceGroupDBService() {
        return deviceGroupDBService;
    }

    /**
     * @param deviceGroupDBService the deviceGroupDBService to set
     */
    public void setDeviceGroupDBService(DeviceGroupDBService deviceGroupDBService) {
        this.deviceGroupDBService = deviceGroupDBService;
    }

    /**
     * @return the coreServerCacheService
     */
    public CoreServerCacheService getCoreServerCacheService() {
        return coreServerCacheService;
    }

    /**
     * @param coreServerCacheService the coreServerCacheService to set
     */
    public void setCoreServerCacheService(CoreServerCacheService coreServerCacheService) {
        this.coreServerCacheService = coreServerCacheService;
    }

    /**
     * @return the monitorAlarmCommonUtils
     */
    public MonitorAlarmCommonUtils getMonitorAlarmCommonUtils() {
        return monitorAlarmCommonUtils;
    }

    /**
     * @param monitorAlarmCommonUtils the monitorAlarmCommonUtils to set
     */
    public void setMonitorAlarmCommonUtils(MonitorAlarmCommonUtils monitorAlarmCommonUtils) {
        // Must be set before handle runs, since handle calls it for every non-empty batch whose
        // network is found.
        this.monitorAlarmCommonUtils = monitorAlarmCommonUtils;
    }
}
