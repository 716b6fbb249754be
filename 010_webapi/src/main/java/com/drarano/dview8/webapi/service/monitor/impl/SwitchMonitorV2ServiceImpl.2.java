package com.drarano.dview8.webapi.service.monitor.impl;

import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.device.DeviceDto;
import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.DeviceExtInfo;
import com.drarano.dview8.common.model.monitor.APManaged;
import com.drarano.dview8.common.model.monitor.MemoryUtiliHour;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.template.DeviceCategory;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.OIDEnumValue;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.monitor.MemoryUtiliHourDBService;
import com.drarano.dview8.database.service.monitor.StackInfoDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.template.DeviceCategoryDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.MonitorTemplateDBService;
import com.drarano.dview8.database.service.wireless.APManagedDBService;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceSummaryInfoOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewAPOutDto;
import com.drarano.dview8.webapi.service.monitor.DeviceViewService;
import com.drarano.dview8.webapi.service.monitor.MemoryMonitorService;
import com.drarano.dview8.webapi.service.monitor.SwitchMonitorV2Service;
import com.drarano.dview8.webapi.utils.MonitorUtils;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * Builds the device detail view for the monitor pages. It merges device, template, stack, memory,
 * AP management and network data into one DeviceDto and decides which tabs the detail page shows.
 */
@Service
public class SwitchMonitorV2ServiceImpl implements SwitchMonitorV2Service {
    private static final Logger log = LoggerFactory.getLogger(SwitchMonitorV2ServiceImpl.class);

    @Autowired
    private DeviceDBService deviceDBService;

    @Autowired
    private DeviceCategoryDBService deviceCategoryDBService;

    @Autowired
    private DeviceTemplateDBService deviceTemplateDBService;

    @Autowired
    private StackInfoDBService stackInfoDBService;

    @Autowired
    private MonitorTemplateDBService monitorTemplateDBService;

    @Autowired
    private MemoryUtiliHourDBService memoryUtiliHourDBService;

    @Autowired
    private MemoryMonitorService memoryMonitorService;

    @Autowired
    private MessageSource messageSource;

    @Autowired
    private NetworkDBService networkDBService;

    @Autowired
    private DeviceViewService deviceViewService;

    @Autowired
    private APManagedDBService apManagedDBService;

    /**
     * Returns the detail DTO for one device and fills deviceOutDto's tab labels as a side effect.
     * Labels start from the six base tabs and grow according to the template and ext info.
     */
    @Override
    public DeviceDto queryDeviceInfoById(String deviceId, DeviceSummaryInfoOutDto deviceOutDto) throws Exception {
        // Copied into a growable ArrayList because tabs are later inserted by index. A fixed-size
        // Arrays.asList view would throw on add.
        String[] array = { "Summary", "Monitor", "MonitorView", "Alarm", "Trap&Syslog", "Management" };
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < array.length; i++) {
            labels.add(array[i]);
        }

        deviceOutDto.setLabels(labels);
        Locale locale = LocaleContextHolder.getLocale();

        // An empty id is rejected with DATA_MISSING before any database access.
        if (Utils.isEmpty(deviceId)) {
            log.error("show device detail, but deviceId is null.");
            String message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message,
                    "common.param.check.failed", null);
        }

        DeviceDto deviceDto = new DeviceDto();

        // Query device information
        Device device = deviceDBService.queryDeviceById(deviceId, new String[0]);

        // An unknown id is reported as "common.data.not.exist" rather than returning an empty DTO.
        if (device == null) {
            log.error("Failed query device ,because id are invalid---{}",
                    Utils.getLineInfo());
            String message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message,
                    "common.data.not.exist", null);
        }

        // Only the nullable fields that use this placeholder get "N/A". Fields such as vendor,
        // bridge address and module type pass null through unchanged.
        String na = "N/A";
        // Assignment status
        deviceDto.setStatus(DeviceStatusEnum.getValueString(device.getStatus()));
        // Assignment vendor
        deviceDto.setVendor(device.getVendor());
        // Assignment bridgeaddress
        deviceDto.setBridgeAddress(device.getBridgeAddress());
        // Assignment ipaddr
        deviceDto.setIpAddr(device.getIpAddr() == null ? na : device.getIpAddr());
        // Assignment macAddr
        deviceDto.setMacAddr(device.getMacAddr() == null ? na : device.getMacAddr());
        // Assignment module type
        deviceDto.setModuleType(device.getModuleType());
        deviceDto.setSnmpPrivilege(device.getSnmpPrivilege() == null ? na : device.getSnmpPrivilege());
        // Assignment device category
        deviceDto.setDeviceCategory(device.getDeviceType());
        // Assignment device type
        deviceDto.setDeviceType(device.getDeviceSecondaryType());
        // Assignment protocol
        deviceDto.setProtocol("SNMP");
        // Assignment networkName
        deviceDto.setNetworkName(device.getNetworkName() == null ? na : device.getNetworkName());
        // Assignment networkId
        deviceDto.setNetworkId(device.getNetworkId() == null ? na : device.getNetworkId());
        // Assignment siteName
        deviceDto.setSiteName(device.getSiteName() == null ? na : device.getSiteName());
        deviceDto.setCredit(device.getCredit());
        deviceDto.setCliCredit(device.getCliCredit());
        deviceDto.setWmiCredit(device.getWmiCredit());

        // Assignment updateTime
        if (device.getUpdateTime() != null) {
            deviceDto.setUpdateTimeTimestamp(device.getUpdateTime().getTime());
        }

        // Assignment sysName
        deviceDto.setSysName(device.getSysName());
        // Assignment sysLocation
        deviceDto.setSysLocation(device.getSysLocation());
        // Assignment sysContact
        deviceDto.setSysContact(device.getSysContact());
        // Convert System upTime
        Long sysUptime = device.getSysUpTime();
        if (null != sysUptime) {
            deviceDto.setSysUpTime(Utils.formatSysUpTime(sysUptime));
            // SNMP sysUpTime counts hundredths of a second, so multiplying by 10 gives
            // milliseconds. For example, 360000 ticks is 3600000 ms, which is one hour.
            deviceDto.setSysUpTimeStamp(sysUptime * 10);
        }
        // Assignment sysObjectId
        deviceDto.setSysObjectId(device.getSysObjectId());
        // Assignment sysDescription
        deviceDto.setSysDescription(device.getSysDescription());
        deviceDto.setPurchaseData(device.getPurchaseData());
        deviceDto.setKeeper(device.getKeeper());
        deviceDto.setWarrantlyExpiration(device.getWarrantlyExpiration());
        deviceDto.setServiceVendor(device.getServiceVendor());
        deviceDto.setServiceContact(device.getServiceContact());
        deviceDto.setDescription(device.getDescription());
        deviceDto.setDeviceTemId(device.getDeviceTemId());
        // Get latest status result
        deviceDto.setLatestUpgradeResult(device.getLatestUpgradeResult());
        deviceDto.setLatestRestoreResult(device.getLatestRestoreResult());
        deviceDto.setLatestBackupResult(device.getLatestBackupResult());
        deviceDto.setUpgradeStatus(device.getUpgradeStatus());
        deviceDto.setBackupStatus(device.getBackupStatus());
        deviceDto.setRestoreStatus(device.getRestoreStatus());
        deviceDto.setOs("N/A");
        // This default is switched to true only when the panel check below passes.
        deviceDto.setSupportedPanel(false);

        //get AP Information
        setApInfo(device, deviceDto);
        //get AC Information
        settingACDeviceInfo(device, deviceDto);


        // Query device template
        String deviceTemId = device.getDeviceTemId();

        // Without a device template, the method returns early. Panel, OS, monitor tabs, stack, ext
        // info, memory, managed-by and site id are all left at their defaults or unset.
        if (Utils.isEmpty(deviceTemId)) {
            return deviceDto;
        }

        DeviceTemplate deviceTemplate = deviceTemplateDBService.queryDeviceTemplateById(deviceTemId, new String[0]);

        if (deviceTemplate == null) {
            return deviceDto;
        }

        // A panel template enables the Port tab only when the template's category is not "Host",
        // compared case-insensitively.
        if (!Utils.isEmpty(deviceTemplate.getPanelTemplateId()) && !"Host".equalsIgnoreCase(deviceTemplate.getDeviceCategoryId())) {
            deviceDto.setSupportedPanel(true);
            // Index 1 places "Port" directly after "Summary". Later inserts at index 1 or 2 shift
            // it, so the final tab order depends on the order of these inserts.
            labels.add(1, "Port");
        }

        DeviceCategory deviceCategory = null;
        if (!Utils.isEmpty(device.getDeviceType())) {
            deviceCategory = deviceCategoryDBService.queryByName(device.getDeviceType());
        }
        if (deviceCategory != null) {
            deviceDto.setDeviceImage(deviceCategory.getCategoryImage());
        }

        // device template Name
        deviceDto.setDeviceTempalteName(Utils.isEmpty(deviceTemplate.getModelName()) ? "N/A" : deviceTemplate.getModelName());

        // Query OS
        queryOs: {
            if (null != deviceTemplate) {
                if (!Utils.isEmpty(deviceTemplate.getExtendedInfos())) {
                    for (OIDEnumValue item : deviceTemplate.getExtendedInfos()) {
                        if (item.getName().equalsIgnoreCase("OS")) {
                            deviceDto.setOs(item.getValue());
                            // The first extended info named "OS" wins, compared
                            // case-insensitively. With no match, the "N/A" set earlier remains.
                            break queryOs;
                        }
                    }
                }
            }
        }

        List<MonitorTemplate> monitorTemplates = null;
        if (null != deviceTemplate && !Utils.isEmpty(deviceTemplate.getMonitorTemplateIds())) {
            monitorTemplates = monitorTemplateDBService.queryMonitorTemplateIn(deviceTemplate.getMonitorTemplateIds());
            buildLabelsByMonitorTemplates(labels, monitorTemplates);
        }

        // These defaults stay only when no STACK_INFO monitor template is attached.
        deviceDto.setStackStatus("Not Supported");
        deviceDto.setStackUnit("N/A");
        if (MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.STACK_INFO.getValue())) {
            long stackCount = stackInfoDBService.countByDeviceId(deviceId);
            deviceDto.setStackUnit(stackCount + "");
            // One unit counts as not stacked. For example, a count of 1 gives unit "1" and status
            // "No", while 3 gives "3" and "Yes".
            deviceDto.setStackStatus(stackCount > 1 ? "Yes" : "No");
        }

        setSupportedConfig(deviceTemplate, deviceDto);

        DeviceExtInfo deviceExtInfo = device.getExtInfo();

        deviceDto.setSysContact(device.getSysContact());
        deviceDto.setSysLocation(device.getSysLocation());
        // Overwritten only when the ext info carries a non-empty private MAC.
        deviceDto.setPrivateMac("N/A");
        if (deviceExtInfo != null) {
            // PoE counts as supported if either the device itself or a slave unit reports it.
            deviceDto.setSupportedPOE(deviceExtInfo.isSupportPOE() || deviceExtInfo.isSlaveSupportPoE());
            // "PoE" may already have been added from a PORT_POE_INFO monitor template. This check
            // keeps the ext-info path from adding it again.
            if (!labels.contains("PoE") && deviceDto.isSupportedPOE()) {
                labels.add("PoE");
            }
            setBasicAttribute(deviceTemplate, deviceDto, deviceExtInfo, monitorTemplates, device.getDiscoveryStatus());
            deviceDto.setWirelessDiscoveryIps(deviceExtInfo.getWirelessDiscoveryIps());
            deviceDto.setWirelessDiscoveryVlans(deviceExtInfo.getWirelessDiscoveryVlans());
            deviceDto.setIpDiscoveryStatus(deviceExtInfo.getIpDiscoveryStatus());
            deviceDto.setValnDiscoveryStatus(deviceExtInfo.getValnDiscoveryStatus());
            if (!Utils.isEmpty(deviceExtInfo.getWindowsSpecifications())) {
                deviceDto.setWindowsSpecifications(deviceExtInfo.getWindowsSpecifications());
            }
            if (!Utils.isEmpty(deviceExtInfo.getDomainWorkgroupSettings())) {
                deviceDto.setDomainWorkgroupSettings(deviceExtInfo.getDomainWorkgroupSettings());
            }
            if (!Utils.isEmpty(deviceExtInfo.getDeviceSpecifications())) {
                deviceDto.setDeviceSpecifications(deviceExtInfo.getDeviceSpecifications());
            }
            boolean supportTotalFlash = deviceExtInfo.isSupportTotalFlash();
            // "Not Supported" means the device lacks flash reporting. "N/A" means it supports it
            // but no value is stored.
            if (supportTotalFlash) {
                Long totalFlash = deviceExtInfo.getTotalFlash();
                if (totalFlash != null) {
                    // The stored value is scaled by 8 * 1024 before conversion, so 1 becomes 8192.
                    // The value string is reparsed as a Double, so a whole number still prints
                    // with a decimal point, such as "2.0".
                    Map<String, Object> upgradeRs = Utils.upgradeBit2Higher(totalFlash * 8 * 1024, 2);
                    String totalFlashValue = Double.valueOf(upgradeRs.get("value").toString()) + upgradeRs.get("unit").toString();
                    deviceDto.setTotalFlash(totalFlashValue);
                } else {
                    deviceDto.setTotalFlash("N/A");
                }
            } else {
                deviceDto.setTotalFlash("Not Supported");
            }
            if (!Utils.isEmpty(deviceExtInfo.getPrivateMac())) {
                deviceDto.setPrivateMac(deviceExtInfo.getPrivateMac());
            }
        }

        MemoryUtiliHour memory = memoryUtiliHourDBService.queryNewestMemoryByDeviceId(deviceId);

        // The total, used and free values below are read only after this call.
        memoryMonitorService.mergeMemory(memory);
        if (null != memory && null != memory.getTotalTotalMemory()) {
            // This uses the same 8 * 1024 scaling as total flash, so 2048 becomes 16777216. Long
            // literals keep the product in long arithmetic.
            Map<String, Object> formatTotalMemory = Utils.upgradeBit2Higher(memory.getTotalTotalMemory() * 8L * 1024L, 2);
            deviceDto.setTotalMemory(formatTotalMemory.get("value").toString() + formatTotalMemory.get("unit").toString());
        } else {
            deviceDto.setTotalMemory("N/A");
        }

        if (null != memory && null != memory.getTotalUsedMemory()) {
            Map<String, Object> formatUsedMemory = Utils.upgradeBit2Higher(memory.getTotalUsedMemory() * 8L * 1024L, 2);
            deviceDto.setUsedMemory(formatUsedMemory.get("value").toString() + formatUsedMemory.get("unit").toString());
        } else {
            deviceDto.setUsedMemory("N/A");
        }

        if (null != memory && null != memory.getTotalFreeMemory()) {
            Map<String, Object> formatFreeMemory = Utils.upgradeBit2Higher(memory.getTotalFreeMemory() * 8L * 1024L, 2);
            deviceDto.setFreeMemory(formatFreeMemory.get("value").toString() + formatFreeMemory.get("unit").toString());
        } else {
            deviceDto.setFreeMemory("N/A");
        }

        deviceDto.setManagedBy("N/A");
        deviceDto.setManagedById("N/A");
        List<APManaged> apManageds = apManagedDBService.queryByAPId(deviceId);
        APManaged apManaged = null;
        if (!Utils.isEmpty(apManageds)) {
            // The scan stops at the first non-null entry that is directly managed. If none
            // qualifies, managed-by stays "N/A".
            for (int i = 0; i < apManageds.size() && apManaged == null; i++) {
                APManaged item = apManageds.get(i);
                if (item != null && item.isDirectlyMng()) {
                    apManaged = item;
                }
            }
        }
        if (apManaged != null) {
            Device deviceBy = deviceDBService.queryDeviceById(apManaged.getSwitchId(), new String[] { "sysName", "ipAddr" });
            if (deviceBy != null) {
                deviceDto.setManagedById(deviceBy.getId());
                // Shown as sysName(ipAddr) of the managing switch. Both fields stay "N/A" if that
                // switch no longer exists.
                deviceDto.setManagedBy(deviceBy.getSysName() + "(" + deviceBy.getIpAddr() + ")");
            }
        }
        // query site Id
        if (!Utils.isEmpty(deviceDto.getNetworkId())) {
            Network network = networkDBService.queryById(deviceDto.getNetworkId(), Lists.newArrayList("siteId"));
            if (network != null) {
                deviceDto.setSiteId(network.getSiteId());
            }
        }
        return deviceDto;
    }

    /**
     * Adds monitor-driven tabs to labels. "Process&Software" goes in at index 1, then
     * "Wireless-Controller" at index 2, so host comes before controller. A controller never also
     * gets "Wireless-AP". An AP tab inserted at index 1 ends up ahead of any host tab.
     */
    private void buildLabelsByMonitorTemplates(List<String> labels, List<MonitorTemplate> monitorTemplates) {
        String[] arrayAps = { "AuthenticatedClientsInfo", "WirelessInfo" };
        List<String> labelsAp = Arrays.asList(arrayAps);
        String[] arrayHosts = { "Running Software", "Installed Applications", "Windows_Running_Process", "Windows_Installed_Product" };
        List<String> labelsHost = Arrays.asList(arrayHosts);
        String[] arrayController = { "ApDiscoveryVlanInfo", "ApDiscoverIPInfo", "WirelessAccessPointsInfo", "ManagedApStatus", "RogueAPInfo", "ClusterInfo" };
        List<String> labelsController = Arrays.asList(arrayController);
        boolean isHost = false;
        boolean isController = false;
        if (!Utils.isEmpty(monitorTemplates)) {
            for (MonitorTemplate mt : monitorTemplates) {
                if (MonitorCategoryEnum.PORT_POE_INFO.getValue().equals(mt.getMonitorCategoryId())) {
                    labels.add("PoE");
                }
                // A single host-category monitor template is enough to show the Process&Software
                // tab.
                if (labelsHost.contains(mt.getMonitorCategoryId())) {
                    isHost = true;
                }
                if (labelsController.contains(mt.getMonitorCategoryId())) {
                    isController = true;
                }
            }
        }
        if (isHost) {
            labels.add(1, "Process&Software");
        }
        // if controller ,then not check AP
        if (isController) {
            // The list always holds at least the six base labels here, so index 2 is always in
            // range.
            labels.add(2, "Wireless-Controller");
            return;
        }
        boolean isAp = false;
        if (!Utils.isEmpty(monitorTemplates)) {
            for (MonitorTemplate mt : monitorTemplates) {
                if (labelsAp.contains(mt.getMonitorCategoryId())) {
                    isAp = true;
                }
            }
        }
        if (isAp) {
            labels.add(1, "Wireless-AP");
        }
    }

    /**
     * Fills cluster and traffic fields only for devices whose type is "AP", compared
     * case-insensitively. All other devices leave these fields unset.
     */
    private void setApInfo(Device device, DeviceDto deviceDto) throws Exception {
        if (deviceDto != null && device != null && "AP".equalsIgnoreCase(device.getDeviceType())) {
            DeviceViewAPOutDto apDto = new DeviceViewAPOutDto();
            deviceViewService.settingAPDeviceInfo(device, apDto);
            deviceDto.setCluster(apDto.getCluster());
            deviceDto.setRx(apDto.getRx());
            deviceDto.setTx(apDto.getTx());
            deviceDto.setTrafficUsage(apDto.getTrafficUsage());
        }
    }
}
