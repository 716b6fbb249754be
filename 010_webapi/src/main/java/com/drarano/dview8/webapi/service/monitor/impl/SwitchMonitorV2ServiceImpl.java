package com.drarano.dview8.webapi.service.monitor.impl;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.device.DeviceDto;
import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.template.PanelInterface;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.alarm.AlarmDBService;
import com.drarano.dview8.database.service.alarm.DeviceAlarmSettingDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.monitor.ChassisPortLEDDBService;
import com.drarano.dview8.database.service.monitor.ChassisPowerDBService;
import com.drarano.dview8.database.service.monitor.ChassisSlotDBService;
import com.drarano.dview8.database.service.monitor.DeviceMonitorSettingDBService;
import com.drarano.dview8.database.service.monitor.FanHourDBService;
import com.drarano.dview8.database.service.monitor.MemoryUtiliHourDBService;
import com.drarano.dview8.database.service.monitor.PortPoEInfoDBService;
import com.drarano.dview8.database.service.monitor.PowerHourDBService;
import com.drarano.dview8.database.service.monitor.PrivatePortDBService;
import com.drarano.dview8.database.service.monitor.StackInfoDBService;
import com.drarano.dview8.database.service.monitor.TemperatureHourDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.template.ConfigurationTemplateDBService;
import com.drarano.dview8.database.service.template.DeviceCategoryDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.MonitorTemplateDBService;
import com.drarano.dview8.database.service.template.PanelTemplateDBService;
import com.drarano.dview8.database.service.template.PortGlobalSettingDBService;
import com.drarano.dview8.database.service.topology.TopoLinkElementDBService;
import com.drarano.dview8.database.service.wireless.APManagedDBService;
import com.drarano.dview8.database.service.wireless.ClusterInfoDBService;
import com.drarano.dview8.database.service.wireless.WirelessClientDBService;
import com.drarano.dview8.webapi.service.monitor.CommonMonitorService;
import com.drarano.dview8.webapi.service.monitor.DeviceViewService;
import com.drarano.dview8.webapi.service.monitor.MemoryMonitorService;
import com.drarano.dview8.webapi.service.monitor.SwitchMonitorV2Service;
import com.drarano.dview8.webapi.utils.DevicePortUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.device.DeviceExtInfo;
import com.drarano.dview8.common.model.monitor.APManaged;
import com.drarano.dview8.common.model.monitor.MemoryUtiliHour;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.template.DeviceCategory;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.OIDEnumValue;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceSummaryInfoOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewAPOutDto;
import com.drarano.dview8.webapi.utils.MonitorUtils;
import com.google.common.collect.Lists;
import java.util.Map;
import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.dto.monitor.BaseMonitorOutDto;
import com.drarano.dview8.common.enums.AttributeCategoryEnum;
import com.drarano.dview8.common.enums.AttributeNameEnum;
import com.drarano.dview8.common.model.monitor.ClusterInfo;
import com.drarano.dview8.common.model.monitor.ClusterPeerSwitch;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.common.model.template.MonitorTemplateOID;
import com.drarano.dview8.webapi.dto.output.monitor.HardwareOutDto;
import com.google.common.collect.Maps;
import java.util.Calendar;
import java.util.Date;
import com.drarano.dview8.common.model.monitor.ChassisPortLED;
import com.drarano.dview8.common.model.monitor.ChassisPower;
import com.drarano.dview8.common.model.monitor.ChassisSlot;
import com.drarano.dview8.common.model.monitor.DeviceMonitorSetting;
import com.drarano.dview8.common.model.monitor.PortMonitorSetting;
import com.drarano.dview8.common.model.monitor.PrivatePort;
import com.drarano.dview8.common.model.template.PanelTemplate;
import com.drarano.dview8.common.model.template.PortGlobalSetting;
import com.drarano.dview8.common.model.template.SinglePanel;
import com.drarano.dview8.common.utils.ZlibUtils;
import com.drarano.dview8.webapi.dto.output.device.PowerOutDto;
import com.drarano.dview8.webapi.dto.output.device.RackItemOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DevicePanelOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DevicePortWithFlowOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceStackPanelOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.PortLegendOutDto;
import java.util.Collections;
import com.drarano.dview8.webapi.utils.LogPrint;
import com.drarano.dview8.common.model.monitor.PortPoEInfo;
import com.drarano.dview8.common.model.monitor.StackInfo;
import com.drarano.dview8.common.model.template.PanelRate;
import com.drarano.dview8.common.model.topology.ActivePort;
import com.drarano.dview8.common.model.topology.TopoLinkElement;
import com.drarano.dview8.common.model.topology.TopoLinkPort;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import java.util.Collection;
import java.util.HashMap;
import java.util.stream.Collectors;
import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.assembler.device.InterfaceDtoAssembler;
import com.drarano.dview8.common.dto.device.InterfaceDTO;
import com.drarano.dview8.common.model.alarm.DeviceAlarmSetting;
import com.drarano.dview8.common.model.alarm.PortAlarmSetting;
import com.drarano.dview8.webapi.dto.output.monitor.InterfaceFlowInfoOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.PortStatusOutDto;
import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.common.model.monitor.FanHour;
import com.drarano.dview8.common.model.monitor.PowerHour;
import com.drarano.dview8.common.model.monitor.TemperatureHour;
import com.drarano.dview8.webapi.dto.output.monitor.HardwareMonitorOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.StackListInfoDto;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Spring-managed service whose collaborators are all injected database and helper services; the
 * only other field is the fixed nullMACs list, so this object carries no per-request data between
 * calls.
 */
@Service
@Slf4j
public class SwitchMonitorV2ServiceImpl implements SwitchMonitorV2Service {

    @Autowired
    private DeviceDBService deviceDBService;

    @Autowired
    private DeviceCategoryDBService deviceCategoryDBService;

    @Autowired
    private DeviceTemplateDBService deviceTemplateDBService;

    @Autowired
    private InterfaceDBService interfaceDBService;

    @Autowired
    private TopoLinkElementDBService topoLinkElementDBService;

    @Autowired
    private CommonMonitorService commonMonitorService;

    @Autowired
    private AlarmDBService alarmDBService;

    @Autowired
    private FanHourDBService fanHourDBService;

    @Autowired
    private TemperatureHourDBService temperatureHourDBService;

    @Autowired
    private PowerHourDBService powerHourDBService;

    /**
     * Port global setting service; queryPanelBandwidthSettings reads every bandwidth colour
     * setting from it and keys them by port bandwidth type.
     */
    @Autowired
    private PortGlobalSettingDBService panelBandwidthDBService;

    @Autowired
    private StackInfoDBService stackInfoDBService;

    @Autowired
    private PanelTemplateDBService panelTemplateDBService;

    @Autowired
    private DeviceMonitorSettingDBService deviceMonitorSettingDBService;

    @Autowired
    private DeviceAlarmSettingDBService deviceAlarmSettingDBService;

    @Autowired
    private ChassisSlotDBService chassisSlotDBService;

    @Autowired
    private ChassisPowerDBService chassisPowerDBService;

    @Autowired
    private ChassisPortLEDDBService chassisPortLEDDBService;

    @Autowired
    private MonitorTemplateDBService monitorTemplateDBService;

    @Autowired
    private ConfigurationTemplateDBService configurationTemplateDBService;

    @Autowired
    private PrivatePortDBService privatePortDBService;

    @Autowired
    private MemoryUtiliHourDBService memoryUtiliHourDBService;

    @Autowired
    private MemoryMonitorService memoryMonitorService;

    @Autowired
    private MessageSource messageSource;

    @Autowired
    private PortPoEInfoDBService portPoEInfoDBService;

    @Autowired
    private NetworkDBService networkDBService;

    @Autowired
    private DeviceViewService deviceViewService;

    @Autowired
    private ClusterInfoDBService clusterInfoDBService;

    @Autowired
    private APManagedDBService apManagedDBService;

    @Autowired
    private WirelessClientDBService wirelessClientDBService;

    @Autowired
    private DevicePortUtils devicePortUtils;

    /**
     * Stack units that report one of these three MAC spellings (space, colon or dash separated),
     * or an empty MAC, are skipped when stacked panel items are built.
     */
    private final List<String> nullMACs = Arrays.asList("00 00 00 00 00 00", "00:00:00:00:00:00", "00-00-00-00-00-00");

    /**
     * Pairs an interface with its panel interface when handling breakout ports.
     */
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    private class handleBreakoutPortOutParam {
        /**
         * handleBreakoutPort may replace either field with a substitute object, so callers read
         * both back from the holder after the call instead of reusing their own locals.
         */
        private Interface anInterface;
        private PanelInterface panelInterface;
    }

    /**
     * Validates the id list, then copies each found device into a DeviceDto. An empty list throws
     * ServiceException with the localized "param check failed" message, and no matching device at
     * all throws with "data not exist". Unlike queryDeviceInfoById it reads no templates,
     * monitors, memory or AP data, so OS is always "N/A" and supportedPanel always false here. A
     * null IP, MAC, SNMP privilege, network name, network id or site falls back to "N/A".
     */
    @Override
    public List<DeviceDto> queryDeviceInfoByIds(List<String> deviceIds) throws Exception {
        // The request locale is read once and used for both possible error messages.
        Locale locale = LocaleContextHolder.getLocale();
        if (Utils.isEmpty(deviceIds)) {
            log.error("show device detail, but deviceId is null.");
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, messageSource.getMessage("common.param.check.failed", null, locale),
                    "common.param.check.failed", null);
        }

        // Ids that match no device are dropped silently; only a completely empty result is an
        // error, so two ids with one valid give a one-element list.
        List<Device> devices = deviceDBService.queryDeviceInIds(deviceIds);
        if (Utils.isEmpty(devices)) {
            log.error("Failed query device ,because id are invalid---{}", Utils.getLineInfo());
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, messageSource.getMessage("common.data.not.exist", null, locale),
                    "common.data.not.exist", null);
        }
        List<DeviceDto> rs = new ArrayList<>();
        for (Device device : devices) {
            DeviceDto deviceDto = new DeviceDto();
            String na = "N/A";
            deviceDto.setId(device.getId());
            // Status is rendered through DeviceStatusEnum.getValueString rather than copied as its
            // numeric code.
            deviceDto.setStatus(DeviceStatusEnum.getValueString(device.getStatus()));
            deviceDto.setVendor(device.getVendor());
            deviceDto.setBridgeAddress(device.getBridgeAddress());
            deviceDto.setIpAddr(device.getIpAddr() == null ? na : device.getIpAddr());
            deviceDto.setMacAddr(device.getMacAddr() == null ? na : device.getMacAddr());
            deviceDto.setModuleType(device.getModuleType());
            deviceDto.setSnmpPrivilege(device.getSnmpPrivilege() == null ? na : device.getSnmpPrivilege());
            // The DTO's category takes the device's primary type and its type takes the secondary
            // type, so the names are shifted by one level between entity and DTO.
            deviceDto.setDeviceCategory(device.getDeviceType());
            deviceDto.setDeviceType(device.getDeviceSecondaryType());
            // Protocol is fixed to "SNMP" for every device, whatever credentials it has.
            deviceDto.setProtocol("SNMP");
            deviceDto.setNetworkName(device.getNetworkName() == null ? na : device.getNetworkName());
            deviceDto.setNetworkId(device.getNetworkId() == null ? na : device.getNetworkId());
            deviceDto.setSiteName(device.getSiteName() == null ? na : device.getSiteName());
            // Credential references are copied as stored with no "N/A" fallback, so they may be
            // null in the output.
            deviceDto.setCredit(device.getCredit());
            deviceDto.setCliCredit(device.getCliCredit());
            deviceDto.setWmiCredit(device.getWmiCredit());
            // The update time is sent as epoch milliseconds, and only when present.
            if(device.getUpdateTime()!=null) {
                deviceDto.setUpdateTimeTimestamp(device.getUpdateTime().getTime());
            }
            deviceDto.setSysName(device.getSysName());
            deviceDto.setSysLocation(device.getSysLocation());
            deviceDto.setSysContact(device.getSysContact());
            Long sysUptime=device.getSysUpTime();
            if (null != sysUptime) {

                // The display text comes from Utils.formatSysUpTime, while the timestamp is the
                // raw counter times ten in long arithmetic, e.g. 360000 becomes 3600000.
                deviceDto.setSysUpTime(Utils.formatSysUpTime(sysUptime));
                //convert to millisecond
                deviceDto.setSysUpTimeStamp((sysUptime*10L));
            }
            deviceDto.setSysObjectId(device.getSysObjectId());
            deviceDto.setSysDescription(device.getSysDescription());
            deviceDto.setPurchaseData(device.getPurchaseData());
            deviceDto.setKeeper(device.getKeeper());
            deviceDto.setWarrantlyExpiration(device.getWarrantlyExpiration());
            deviceDto.setServiceVendor(device.getServiceVendor());
            deviceDto.setServiceContact(device.getServiceContact());
            deviceDto.setDescription(device.getDescription());
            deviceDto.setDeviceTemId(device.getDeviceTemId());
            deviceDto.setOs("N/A");
            deviceDto.setSupportedPanel(false);
            rs.add(deviceDto);
        }
        return rs;
    }

    /**
     * Builds the full summary for one device and also sets the page tab labels on the caller's
     * deviceOutDto. It starts from the same basic fields as the list method, then adds upgrade,
     * backup and restore results, AP and controller data, and template-driven flags (panel, OS,
     * stack, configuration actions, hardware and firmware versions). It finishes with flash and
     * memory sizes, the managing switch and the site id. An empty id or unknown device raises
     * ServiceException; a device without a usable template returns right after the AP and
     * controller step.
     */
    @Override
    public DeviceDto queryDeviceInfoById(String deviceId, DeviceSummaryInfoOutDto deviceOutDto) throws Exception {
        // The six base tab names; later steps insert "Port", "Process&Software", "Wireless-AP" or
        // "Wireless-Controller" at fixed positions and append "PoE", so the order of those steps
        // decides the final tab order.
        String[] array = { "Summary", "Monitor", "MonitorView", "Alarm", "Trap&Syslog", "Management" };
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < array.length; i++) {
            labels.add(array[i]);
        }

        // Labels are attached before validation, so even a call that throws has already set the
        // base tab list on deviceOutDto.
        deviceOutDto.setLabels(labels);
        Locale locale = LocaleContextHolder.getLocale();

        if (Utils.isEmpty(deviceId)) {
            log.error("show device detail, but deviceId is null.");
            String message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message,
                    "common.param.check.failed", null);
        }

        DeviceDto deviceDto = new DeviceDto();

        // Query device information
        Device device = deviceDBService.queryDeviceById(deviceId, new String[0]);

        if (device == null) {
            log.error("Failed query device ,because id are invalid---{}",
                    Utils.getLineInfo());
            String message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message,
                    "common.data.not.exist", null);
        }

        // Placeholder text for fields the device has no value for.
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
            // Same conversion as in the list method: the timestamp is the raw uptime counter times
            // ten.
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
        // These defaults are overwritten later only when the template supplies an OS or panel.
        deviceDto.setOs("N/A");
        deviceDto.setSupportedPanel(false);

        //get AP Information
        setApInfo(device, deviceDto);
        //get AC Information
        settingACDeviceInfo(device, deviceDto);


        // Query device template
        String deviceTemId = device.getDeviceTemId();

        // Without a template id the method stops here: no panel, OS, stack, configuration,
        // version, flash, memory, managed-by or site fields are filled, and the labels stay the
        // base six.
        if (Utils.isEmpty(deviceTemId)) {
            return deviceDto;
        }

        DeviceTemplate deviceTemplate = deviceTemplateDBService.queryDeviceTemplateById(deviceTemId, new String[0]);

        // A template id that no longer resolves is treated the same as having none.
        if (deviceTemplate == null) {
            return deviceDto;
        }

        // A panel needs both a panel template id and a category other than "Host"
        // (case-insensitive); "Port" goes in at index 1, giving Summary, Port, Monitor,
        // MonitorView, Alarm, Trap&Syslog, Management.
        if (!Utils.isEmpty(deviceTemplate.getPanelTemplateId()) && !"Host".equalsIgnoreCase(deviceTemplate.getDeviceCategoryId())) {
            deviceDto.setSupportedPanel(true);
            labels.add(1, "Port");
        }

        DeviceCategory deviceCategory = null;
        // The category image is looked up by the device's type name, not by the template's
        // category id.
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
            // The labeled block lets the inner loop leave at the first extended info named "OS"
            // (case-insensitive); when none exists, OS stays "N/A".
            if (null != deviceTemplate) {
                if (!Utils.isEmpty(deviceTemplate.getExtendedInfos())) {
                    for (OIDEnumValue item : deviceTemplate.getExtendedInfos()) {
                        if (item.getName().equalsIgnoreCase("OS")) {
                            deviceDto.setOs(item.getValue());
                            break queryOs;
                        }
                    }
                }
            }
        }

        // monitorTemplates stays null when the template lists no monitor ids, and that null is
        // passed on to MonitorUtils.hasMonitor and setBasicAttribute.
        List<MonitorTemplate> monitorTemplates = null;
        if (null != deviceTemplate && !Utils.isEmpty(deviceTemplate.getMonitorTemplateIds())) {
            monitorTemplates = monitorTemplateDBService.queryMonitorTemplateIn(deviceTemplate.getMonitorTemplateIds());
            // Runs after any "Port" insert, so its index-based inserts are relative to a list that
            // may already contain "Port".
            buildLabelsByMonitorTemplates(labels, monitorTemplates);
        }

        // Without a STACK_INFO monitor the stack fields read "Not Supported" and "N/A".
        deviceDto.setStackStatus("Not Supported");
        deviceDto.setStackUnit("N/A");
        if (MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.STACK_INFO.getValue())) {
            // The number of stored stack rows becomes the unit text, and more than one row means
            // stacked: 3 gives "3"/"Yes", 1 gives "1"/"No", 0 gives "0"/"No".
            long stackCount = stackInfoDBService.countByDeviceId(deviceId);
            deviceDto.setStackUnit(stackCount + "");
            deviceDto.setStackStatus(stackCount > 1 ? "Yes" : "No");
        }

        // Sets backup, restore, upgrade, reboot and save support from the template's configuration
        // templates.
        setSupportedConfig(deviceTemplate, deviceDto);

        DeviceExtInfo deviceExtInfo = device.getExtInfo();

        deviceDto.setSysContact(device.getSysContact());
        deviceDto.setSysLocation(device.getSysLocation());
        // Default kept when there is no extended info or it holds no private MAC.
        deviceDto.setPrivateMac("N/A");
        if (deviceExtInfo != null) {
            // PoE counts as supported when either the device itself or a slave unit reports it.
            deviceDto.setSupportedPOE(deviceExtInfo.isSupportPOE() || deviceExtInfo.isSlaveSupportPoE());
            // buildLabelsByMonitorTemplates may already have appended "PoE" for a PoE monitor; the
            // contains check stops it being added twice.
            if (!labels.contains("PoE") && deviceDto.isSupportedPOE()) {
                labels.add("PoE");
            }
            // Hardware and firmware versions depend on the discovery status and the DEVICE_STATUS
            // monitor template; see setBasicAttribute.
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
            // Three outcomes: flag off gives "Not Supported", flag on with no stored value gives
            // "N/A", and otherwise a formatted size.
            boolean supportTotalFlash = deviceExtInfo.isSupportTotalFlash();
            if (supportTotalFlash) {
                Long totalFlash = deviceExtInfo.getTotalFlash();
                if (totalFlash != null) {
                    // The stored value is multiplied by 8 and by 1024 before
                    // Utils.upgradeBit2Higher scales it with two decimals, e.g. 4 becomes 32768.
                    // The scaled value is printed through Double.valueOf and followed directly by
                    // the unit, with no space.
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

        // Only the newest memory sample is used, and it is handed to mergeMemory before any total
        // is read, so the three sizes below are taken from the record as it stands after that
        // call.
        MemoryUtiliHour memory = memoryUtiliHourDBService.queryNewestMemoryByDeviceId(deviceId);

        memoryMonitorService.mergeMemory(memory);
        if (null != memory && null != memory.getTotalTotalMemory()) {
            // Same ×8×1024 scaling as flash, done in long arithmetic; total, used and free each
            // fall back to "N/A" on their own when their value is missing.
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

        // Stays "N/A" unless a directly managing switch is found and still exists.
        deviceDto.setManagedBy("N/A");
        deviceDto.setManagedById("N/A");
        List<APManaged> apManageds = apManagedDBService.queryByAPId(deviceId);
        APManaged apManaged = null;
        if (!Utils.isEmpty(apManageds)) {
            // The loop condition ends the search at the first entry marked as directly managed;
            // entries that are not direct are ignored.
            for (int i = 0; i < apManageds.size() && apManaged == null; i++) {
                APManaged item = apManageds.get(i);
                if (item != null && item.isDirectlyMng()) {
                    apManaged = item;
                }
            }
        }
        if (apManaged != null) {
            // Only sysName and ipAddr are requested; the label is the switch name followed by its
            // IP in parentheses.
            Device deviceBy = deviceDBService.queryDeviceById(apManaged.getSwitchId(), new String[] { "sysName", "ipAddr" });
            if (deviceBy != null) {
                deviceDto.setManagedById(deviceBy.getId());
                deviceDto.setManagedBy(deviceBy.getSysName() + "(" + deviceBy.getIpAddr() + ")");
            }
        }
        // query site Id
        if (!Utils.isEmpty(deviceDto.getNetworkId())) {
            // The site id is taken from the network record rather than from the device.
            Network network = networkDBService.queryById(deviceDto.getNetworkId(), Lists.newArrayList("siteId"));
            if (network != null) {
                deviceDto.setSiteId(network.getSiteId());
            }
        }
        return deviceDto;
    }

    /**
     * Adds page tabs from the monitor categories of the device's monitor templates. A PoE monitor
     * appends "PoE" once per matching template, and any host category inserts "Process&Software"
     * at index 1. Any controller category inserts "Wireless-Controller" at index 2 and returns
     * before the AP check, so a controller never also gets "Wireless-AP"; otherwise any AP
     * category inserts "Wireless-AP" at index 1. Trace from Summary, Port, Monitor: a host gives
     * Summary, Process&Software, Port, Monitor; a host that is also a controller then gives
     * Summary, Process&Software, Wireless-Controller, Port, Monitor.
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
                if (labelsHost.contains(mt.getMonitorCategoryId())) {
                    isHost = true;
                }
                if (labelsController.contains(mt.getMonitorCategoryId())) {
                    isController = true;
                }
            }
        }
        // The host insert runs before the controller insert, so the controller's index 2 lands
        // after "Process&Software" when both apply, and right after "Port" when only the
        // controller applies.
        if (isHost) {
            labels.add(1, "Process&Software");
        }
        // if controller ,then not check AP
        if (isController) {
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
        // The AP insert at index 1 puts "Wireless-AP" ahead of "Port" or "Process&Software".
        if (isAp) {
            labels.add(1, "Wireless-AP");
        }
    }

    /**
     * Only for devices typed "AP" (case-insensitive): DeviceViewService fills a temporary AP view
     * DTO, and four of its fields (cluster, rx, tx and traffic usage) are copied across.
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

    /**
     * setting ac device info
     */
    private void settingACDeviceInfo(final Device device, DeviceDto dto) {
        // Fills controller fields only for devices typed "Wireless Controller" or "Unified
        // Switch"; other devices keep whatever the DTO already holds. It loads this device's
        // cluster row, expands it to the whole cluster through buildClusterInfos, and groups
        // directly managed APs by switch id. It then writes the cluster master and id, a
        // managed/total clustered-device ratio, a managed/total AP ratio and the authenticated
        // client count.
        if (dto == null || device == null || (!"Wireless Controller".equalsIgnoreCase(device.getDeviceType())
                && !"Unified Switch".equalsIgnoreCase(device.getDeviceType()))) {
            return;
        }
        // The single id is wrapped in a list so the batch cluster and AP queries can be reused.
        List<String> deviceIds = Lists.newArrayList(device.getId());

        // 根据deviceId查询cluster相关的属性
        List<ClusterInfo> clusterInfoes = clusterInfoDBService.queryByDeviceIds(deviceIds,
                new String[]{"deviceId", "clusterMatser", "clusterId", "peerSwitchs"});

        // key: deviceId, value: clusterInfo
        Map<String, ClusterInfo> deviceId2ClusterInfo = Maps.newHashMap();
        // Filled by buildClusterInfos only when some peer switch IP exists; maps a cluster master
        // name to every cluster row that names it.
        Map<String, List<ClusterInfo>> cluster2ClusterInfos = Maps.newHashMap();
        Map<String, Device> deviceId2Device = Maps.newHashMap();

        // The map it returns is deviceId2ClusterInfo itself, which is also filled in place, so the
        // result is not reassigned.
        this.buildClusterInfos(clusterInfoes, deviceId2ClusterInfo, cluster2ClusterInfos, deviceId2Device);

        // 查询ap_managed 表
        List<APManaged> apManagedList = this.apManagedDBService.queryDirectlyBySwitchIds(deviceIds, new String[]{"switchId", "apId"});
        // Switch id to the ids of the APs it manages directly; with one switch queried there is at
        // most one key.
        Map<String, List<String>> deviceId2ApIds = Maps.newHashMap();
        for (APManaged apManaged : apManagedList) {
            String apId = apManaged.getApId();
            String switchId = apManaged.getSwitchId();
            if (deviceId2ApIds.containsKey(switchId)) {
                deviceId2ApIds.get(switchId).add(apId);
            } else {
                List<String> apIdList = Lists.newArrayList();
                apIdList.add(apId);
                deviceId2ApIds.put(switchId,apIdList);
            }
        }

        String n_a = "N/A";

        // Defaults for a controller with no cluster and no APs; "0/0" is the managed/total form
        // used for both ratios.
        dto.setCluster(n_a);
        dto.setManagedAP(n_a);
        dto.setClusterID(n_a);
        dto.setClusteredDevice("0/0");
        dto.setWlanSwitchOperationalStatus(n_a);
        dto.setAuthenticatedClient(0L);

        DeviceExtInfo extInfo = device.getExtInfo();
        // Overwrites the "N/A" just set when the extended info has a WS mode.
        dto.setWlanSwitchOperationalStatus(null != extInfo && extInfo.getWsMode() != null ? extInfo.getWsMode() : n_a);

        ClusterInfo clusterInfo = deviceId2ClusterInfo.get(device.getId());

        // A cluster row with an empty master is treated as not clustered, keeping the defaults.
        if (null != clusterInfo && !Utils.isEmpty(clusterInfo.getClusterMatser())) {
            String clusterMaster = clusterInfo.getClusterMatser();

            dto.setCluster(clusterMaster);
            dto.setClusterID(clusterInfo.getClusterId());

            if (Utils.isEmpty(clusterInfo.getPeerSwitchs())) {
                dto.setClusteredDevice("0/0");
            } else {
                int mngCnt = 0;
                // Peer IPs are de-duplicated, so the total in the ratio counts distinct peers, not
                // rows.
                List<String> ips = new ArrayList<>();
                for (ClusterPeerSwitch peer : clusterInfo.getPeerSwitchs()) {
                    if (peer != null && !Utils.isEmpty(peer.getIp()) && !ips.contains(peer.getIp())) {
                        ips.add(peer.getIp());
                    }
                }

                // With no usable peer IP both counts stay zero and the ratio is "0/0".
                if (!Utils.isEmpty(ips)) {
                    List<ClusterInfo> clusterInfos = cluster2ClusterInfos.get(clusterMaster);
                    if (Utils.isEmpty(clusterInfos)) {
                        clusterInfos = new ArrayList<>();
                    }
                    for (ClusterInfo item : clusterInfos) {
                        if (item != null && !Utils.isEmpty(item.getDeviceId())) {
                            String deviceId = item.getDeviceId();
                            // 集群供应Manage和集群成跳Manage的设备ip取的deviceDbService的queryIN的ipAddr，
                            // 而不是cluster中的ip
                            Device clusterDevice = deviceId2Device.get(deviceId);

                            // A cluster member counts as managed when its device IP, read from the
                            // device table rather than the cluster row, is one of the peer IPs and
                            // its run type is "1". Example: peers at IPs A, B and C, with members
                            // at A and B of run type "1", give "2/3".
                            if (clusterDevice != null && ips.contains(clusterDevice.getIpAddr())
                                    && "1".equalsIgnoreCase(clusterDevice.getDeviceRunType())) {
                                mngCnt++;
                            }
                        }
                    }
                }
                dto.setClusteredDevice(mngCnt + "/" + ips.size());
            }
        }

        List<String> apIds = deviceId2ApIds.get(device.getId());

        // No directly managed APs gives "0/0" and zero clients.
        if (Utils.isEmpty(apIds)) {
            dto.setManagedAP("0/0");
            dto.setAuthenticatedClient(0L);
        } else {
            // The managed count uses run type "1" with no device-type filter, e.g. four counted
            // out of five ids gives "4/5"; clients are summed over those same AP ids.
            Long managedAp = this.deviceDBService.countByDevTypeAndDevRunType(null,
                    "1", apIds);
            dto.setManagedAP(managedAp + "/" + apIds.size());
            dto.setAuthenticatedClient(this.wirelessClientDBService.countClientSumByDevIds(apIds));
        }
    }

    /**
     * Fills the three caller maps from a set of cluster rows. Every row is indexed by its device
     * id, while masters with a non-empty name and their distinct peer IPs are collected. Only when
     * at least one peer IP exists does it load all rows of those masters, group them by master,
     * and load ipAddr and deviceRunType for every member device. With no peer IP the second and
     * third maps stay empty.
     */
    private Map<String, ClusterInfo> buildClusterInfos(List<ClusterInfo> clusterInfoes,
                                                       Map<String, ClusterInfo> deviceId2ClusterInfo,
                                                       Map<String, List<ClusterInfo>> cluster2ClusterInfos,
                                                       Map<String, Device> deviceId2Device) {

        List<String> ips = new ArrayList<>();
        List<String> clusterMasters = new ArrayList<>();

        for (ClusterInfo clusterInfo : clusterInfoes) {
            String deviceId = clusterInfo.getDeviceId();
            // A later row with the same device id replaces an earlier one.
            deviceId2ClusterInfo.put(deviceId, clusterInfo);

            if (null != clusterInfo && !Utils.isEmpty(clusterInfo.getClusterMatser())) {
                String clusterMaster = clusterInfo.getClusterMatser();
                if (!clusterMasters.contains(clusterMaster)) {
                    clusterMasters.add(clusterMaster);
                }

                if (!Utils.isEmpty(clusterInfo.getPeerSwitchs())) {
                    for (ClusterPeerSwitch peer : clusterInfo.getPeerSwitchs()) {
                        if (peer != null && !Utils.isEmpty(peer.getIp()) && !ips.contains(peer.getIp())) {
                            ips.add(peer.getIp());
                        }
                    }
                }
            }
        }

        if (!Utils.isEmpty(ips)) {
            // Member rows are fetched by master name, so cluster members outside the original id
            // list are included too.
            List<ClusterInfo> clusterInfos = this.clusterInfoDBService.queryByClusterMasters(clusterMasters,
                    new String[]{"clusterMatser", "deviceId"});
            if (Utils.isEmpty(clusterInfos)) {
                clusterInfos = new ArrayList<>();
            }

            List<String> deviceIdList = Lists.newArrayList();
            for (ClusterInfo clusterInfo : clusterInfos) {
                if (clusterInfo != null && !Utils.isEmpty(clusterInfo.getDeviceId())) {
                    String deviceId = clusterInfo.getDeviceId();
                    if (!deviceIdList.contains(deviceId)) {
                        deviceIdList.add(deviceId);
                    }

                    String clusterMaster = clusterInfo.getClusterMatser();
                    if (cluster2ClusterInfos.containsKey(clusterMaster)) {
                        cluster2ClusterInfos.get(clusterMaster).add(clusterInfo);
                    } else {
                        List<ClusterInfo> clusterInfoList = Lists.newArrayList();
                        clusterInfoList.add(clusterInfo);
                        cluster2ClusterInfos.put(clusterMaster, clusterInfoList);
                    }
                }
            }

            // Member ids are de-duplicated before the query, and only IP and run type are
            // requested because the managed count needs nothing else.
            List<Device> deviceList = this.deviceDBService.queryIn(deviceIdList, new String[]{"ipAddr", "deviceRunType"});
            if (Utils.isEmpty(deviceList)) {
                deviceList = Lists.newArrayList();
            }

            for (Device device : deviceList) {
                deviceId2Device.put(device.getId(), device);
            }
        }

        return deviceId2ClusterInfo;
    }

    /**
     * Sets hardware and firmware versions. For a device that is only ping-reachable, the stored
     * versions are copied when non-empty and nothing else is written, so otherwise the fields keep
     * their earlier value. For other devices both start as "Not Supported". They become the stored
     * value, or "N/A" when empty, only if the first DEVICE_STATUS monitor template lists the
     * matching attribute name among its SNMP OIDs; later DEVICE_STATUS templates are not examined.
     */
    private void setBasicAttribute(DeviceTemplate deviceTemplate, DeviceDto deviceDto, DeviceExtInfo deviceExtInfo,
                                   List<MonitorTemplate> templates, Integer discoveryStatus) {

        // 仅ping可达的设备直接使用已有的版本信息
        if (DViewConstant.DeviceDiscoveryStatus.PING_REACHABLE.equals(discoveryStatus)) {
            if (!Utils.isEmpty(deviceExtInfo.getHwVersion())) {
                deviceDto.setHwVersion(deviceExtInfo.getHwVersion());
            }
            if (!Utils.isEmpty(deviceExtInfo.getFwVersion())) {
                deviceDto.setFwVersion(deviceExtInfo.getFwVersion());
            }

            return;
        }

        deviceDto.setHwVersion("Not Supported");
        deviceDto.setFwVersion("Not Supported");

        // No monitor template ids on the device template means neither version is supported.
        if (deviceTemplate == null || Utils.isEmpty(deviceTemplate.getMonitorTemplateIds())) {
            return;
        }

        if (Utils.isEmpty(templates)) {
            return;
        }

        for (MonitorTemplate template : templates) {
            if (AttributeCategoryEnum.DEVICE_STATUS.getValue().equalsIgnoreCase(template.getMonitorCategoryId())) {
                MonitorTemplateItem monitorItem = template.getMonitorItem();
                List<MonitorTemplateOID> attributes = null;
                if (monitorItem != null) {
                    attributes = monitorItem.getSnmpOidList();
                }

                // A DEVICE_STATUS template without OIDs ends the search, leaving both fields as
                // "Not Supported".
                if (Utils.isEmpty(attributes)) {
                    return;
                }

                List<String> attributeNames = new ArrayList<>();
                if (attributes != null) {
                    for (MonitorTemplateOID attribute : attributes) {
                       attributeNames.add(attribute.getName());
                    }
                }

                if (attributeNames.contains(AttributeNameEnum.HW_VERSION.getValue())) {
                    deviceDto.setHwVersion(Utils.isEmpty(deviceExtInfo.getHwVersion()) ? "N/A"
                            : deviceExtInfo.getHwVersion());
                }
                if (attributeNames.contains(AttributeNameEnum.FW_VERSION.getValue())) {
                    deviceDto.setFwVersion(Utils.isEmpty(deviceExtInfo.getFwVersion()) ? "N/A"
                            : deviceExtInfo.getFwVersion());
                }

                return;
            }
        }
    }

    /**
     * Turns on a support flag for each configuration template whose category id is one of five
     * legacy names or its "v2_" counterpart, e.g. "Backup" or "v2_backup" sets supportedBackup.
     * Flags are only ever set to true here, and unknown category ids are ignored.
     */
    private void setSupportedConfig(DeviceTemplate deviceTemplate, DeviceDto deviceDto) {
        if (deviceTemplate != null && !Utils.isEmpty(deviceTemplate.getConfigTemplateIds())) {
            List<ConfigurationTemplate> templates = configurationTemplateDBService.queryConfigurationTemplateIn(deviceTemplate.getConfigTemplateIds());
            if (Utils.isEmpty(templates)) {
                return;
            }
            for (ConfigurationTemplate template : templates) {
                String configCategoryId = template.getConfigCategoryId();
                if ("Backup".equals(configCategoryId) || "v2_backup".equals(configCategoryId)) {
                    deviceDto.setSupportedBackup(true);
                } else if ("Restore".equals(configCategoryId) || "v2_restore".equals(configCategoryId)) {
                    deviceDto.setSupportedRestore(true);
                } else if ("FirmwareUpgrade".equals(configCategoryId) || "v2_firmware_upgrade".equals(configCategoryId)) {
                    deviceDto.setSupportedUpgrade(true);
                } else if ("Reboot".equals(configCategoryId) || "v2_reboot".equals(configCategoryId)) {
                    deviceDto.setSupportedReboot(true);
                } else if ("Save".equals(configCategoryId) || "v2_save".equals(configCategoryId)) {
                    deviceDto.setSupportedSave(true);
                }

            }
        }
    }

    /**
     * Returns a time series for fan, power or temperature monitoring from
     * commonMonitorService.matchMonitor, with the window bounds as timestamps. Fan and temperature
     * accept either their enum value or the plain word, while power accepts only "Power Supply";
     * all comparisons are case-insensitive. Any other type, or an empty id or type, returns an
     * empty DTO.
     */
    @Override
    public HardwareOutDto deviceHardwareMonitor(String deviceId, String monitorType, String timeType) throws Exception {
        HardwareOutDto outDto = new HardwareOutDto();

        if (Utils.isEmpty(deviceId) || Utils.isEmpty(monitorType)) {
            return outDto;
        }

        String monitorCategoryId = null;
        if (MonitorCategoryEnum.FAN.getValue().equalsIgnoreCase(monitorType)
                || "Fan".equalsIgnoreCase(monitorType)) {
            monitorCategoryId = MonitorCategoryEnum.FAN.getValue();
        } else if ("Power Supply".equalsIgnoreCase(monitorType)) {
            monitorCategoryId = MonitorCategoryEnum.POWER.getValue();
        } else if (MonitorCategoryEnum.TEMPERATURE.getValue().equalsIgnoreCase(monitorType)
                || "Temperature".equalsIgnoreCase(monitorType)) {
            monitorCategoryId = MonitorCategoryEnum.TEMPERATURE.getValue();
        }

        if (monitorCategoryId == null) {
            return outDto;
        }

        // An empty timeType is treated as "Hour" and is also passed on as "Hour" to matchMonitor.
        if (Utils.isEmpty(timeType)) {
            timeType = "Hour";
        }

        // The window ends now and starts 65 minutes back for "Hour", 26 hours back for "Day" and 7
        // days back for "Week"; an unrecognised timeType leaves start and end at the moments they
        // were created.
        Date endTime =  new Date();
        Date startTime =  new Date();
        if ("Hour".equalsIgnoreCase(timeType)) {
            startTime = new Date(endTime.getTime() - 1000L * 60 * 65);
        } else if ("Day".equalsIgnoreCase(timeType)) {
            startTime = new Date(endTime.getTime() - 1000L * 60 * 60 * 26);
        } else if ("Week".equalsIgnoreCase(timeType)) {
            startTime = new Date(endTime.getTime() - 1000L * 60 * 60 * 24 * 7);
        } else if ("Month".equalsIgnoreCase(timeType)) {
            // For "Month" the end moves back one day when the day of month is even, e.g. on the
            // 14th it becomes the 13th at the current time, while on the 15th it stays now; the
            // start is then 30 days before that end.
            Calendar calendar = Calendar.getInstance();
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            if (dayOfMonth % 2 == 0) {
                calendar.add(Calendar.DAY_OF_MONTH, -1);
            }
            endTime = calendar.getTime();
            startTime = new Date(endTime.getTime() - 1000L * 60 * 60 * 24 * 30);
        }

        List<BaseMonitorOutDto> valueList = this.commonMonitorService.matchMonitor(deviceId,
                timeType, monitorCategoryId, startTime, endTime);

        outDto.setValues(valueList);
        outDto.setStartTimeTimestamp(startTime.getTime());
        outDto.setEndTimeTimestamp(endTime.getTime());

        return outDto;
    }

    /**
     * Lists one entry per panel entry of the device's panel template, in template order. Entries
     * without an ifIndex become bare type "0" entries. The rest carry layout fields from the
     * template and the live interface speed divided by 1000 twice, so 1,000,000,000 becomes 1000,
     * while a missing or non-positive speed gives 0. A missing device, template, panel or entry
     * list returns an empty list, and each entry with an ifIndex makes its own interface query.
     */
    @Override
    public List<DevicePanelOutDto> devicePanel(String deviceId) {
        List<DevicePanelOutDto> outDto = new ArrayList<>();
        DevicePanelOutDto devicePanelOutDto = null;
        // 根据设备ID，查询设备信息
        Device device = deviceDBService.queryDeviceById(deviceId, new String[0]);

        // 根据设备信息中的temid（模板ID），查询模板信息
        PanelTemplate panelTemplate = null;
        if (device != null && !Utils.isEmpty(device.getDeviceTemId())) {
            DeviceTemplate deviceTemplate = deviceTemplateDBService.queryDeviceTemplateById(device.getDeviceTemId(), new String[0]);
            if (deviceTemplate != null && !Utils.isEmpty(deviceTemplate.getPanelTemplateId())) {
                panelTemplate = panelTemplateDBService.queryPanelTemplateById(deviceTemplate.getPanelTemplateId());
            }
        }

        if (panelTemplate == null) {
            return outDto;
        }

        // 获取单面板信息
        SinglePanel singlePanel = panelTemplate.getPanel();
        if (singlePanel == null) {
            return outDto;
        }

        // 根据单面板信息，获取面板端口(panelInterfaces)信息
        List<PanelInterface> panelInterfaces = panelTemplate.getPanel().getPanelInterfaces();

        if (Utils.isEmpty(panelInterfaces)) {
            return outDto;
        }
        Interface iface = null;

        for (PanelInterface panelInterface : panelInterfaces) {
            String ifIndexStr = panelInterface.getIfIndex();

            if (Utils.isEmpty(ifIndexStr)) {
                devicePanelOutDto = new DevicePanelOutDto();
                devicePanelOutDto.setType("0");
                outDto.add(devicePanelOutDto);
                continue;
            }
            iface = interfaceDBService.queryByDevIdAndIfIndex(deviceId, panelInterface.getIfIndex());
            devicePanelOutDto = new DevicePanelOutDto();
            devicePanelOutDto.setIfIndex(panelInterface.getIfIndex());
            devicePanelOutDto.setIsBothUse(panelInterface.getIsBothUse());
            devicePanelOutDto.setLocation(panelInterface.getLocation());
            devicePanelOutDto.setPort(panelInterface.getPort());
            devicePanelOutDto.setPortIndex(panelInterface.getPortIndex());
            devicePanelOutDto.setType(panelInterface.getType());
            if (iface != null && iface.getSpeed() != null && iface.getSpeed() > 0) {
                devicePanelOutDto.setSpeed(iface.getSpeed() / 1000 / 1000);
            } else {
                devicePanelOutDto.setSpeed(0l);
            }
            outDto.add(devicePanelOutDto);
        }

        return outDto;
    }

    /**
     * Single-device wrapper over showDevicePanelViewV2; a device with no panel view yields an
     * empty list rather than null.
     */
    @Override
    public List<RackItemOutDto> showDevicePanelView(String deviceId) throws Exception {
        List<RackItemOutDto> rackItemOutDtos = null;
        List<String> deviceIds = Lists.newArrayList();
        deviceIds.add(deviceId);
        Map<String, List<RackItemOutDto>> deviceId2rackItemOutDtos = showDevicePanelViewV2(deviceIds);
        rackItemOutDtos = deviceId2rackItemOutDtos.get(deviceId);
        if (Utils.isEmpty(rackItemOutDtos)) {
            rackItemOutDtos = Lists.newArrayList();
        }
        return rackItemOutDtos;
    }

    /**
     * Builds the rack view for a chassis device: one master item whose panels are the chassis
     * slots, plus the power supply list. Each slot's card model is used as a panel template name.
     * A slot with no template or panel gets an empty panel with index, model and SVG; a slot with
     * no port LED rows gets an empty panel that also has size and orientation. Every other slot
     * gets full port DTOs, placeholders, neighbour names and legends. PoE is not looked up for
     * chassis ports, and once the entry check passes the list holds exactly the master item.
     */
    private List<RackItemOutDto> handleChassisSwitchPanelV2(Device device, PanelTemplate panelTemplate, Map<String, List<String>> deviceId2AlarmLevels, Map<String, List<PrivatePort>> deviceId2PrivatePorts, Map<String, PortGlobalSetting> type2Bandwidth, Map<String, DeviceMonitorSetting> deviceId2DeviceMonitorSetting, Map<String, List<Interface>> deviceId2Interfaces) throws Exception {
        List<RackItemOutDto> rs = new ArrayList<>();

        if (device == null || panelTemplate == null || Utils.isEmpty(device.getId())) {
            return rs;
        }
        String deviceId = device.getId();

        // Null when the device has no alarms.
        List<String> alarmLevels = deviceId2AlarmLevels.get(deviceId);

        List<DeviceStackPanelOutDto> masterPanelsOutDtos = new ArrayList<>();

        List<PortLegendOutDto> portLegends = new ArrayList<>();
        List<PowerOutDto> powerOutDtos = new ArrayList<>();

        // Position 0 and role "master"; a null device status becomes the UNKNOWN code, null
        // template booleans become false, and the last argument is true when the device run type
        // is "1". The power and slot panel lists are filled after construction.
        RackItemOutDto masterItemOutDto = new RackItemOutDto(Utils.getUUID(), 0, panelTemplate.getHeight(), false, deviceId, null, device.getSysName(), device.getSiteName(), device.getNetworkId(), device.getNetworkName(), device.getModuleType(), device.getIpAddr(), device.getMacAddr(), device.getStatus() == null ? DeviceStatusEnum.UNKNOWN.getCode() : DeviceStatusEnum.getValueString(device.getStatus()), alarmLevels, "master", masterPanelsOutDtos, portLegends, powerOutDtos, false, panelTemplate.getIsHorizontal() == null ? false : panelTemplate.getIsHorizontal(), panelTemplate.getWidth(), panelTemplate.getIsCustomWidth() == null ? false : panelTemplate.getIsCustomWidth(), panelTemplate.getPanelName(), panelTemplate.getIsBuiltIn() == null ? false : panelTemplate.getIsBuiltIn(), null, null, "1".equalsIgnoreCase(device.getDeviceRunType()));
        masterItemOutDto.setPanels(masterPanelsOutDtos);
        rs.add(masterItemOutDto);

        // 获取电源信息
        List<ChassisPower> chassisPowers = chassisPowerDBService.queryByDeviceId(deviceId);
        // Null power rows are skipped; each supply contributes its index, type and alive flag.
        if (!Utils.isEmpty(chassisPowers)) {
            for (ChassisPower chassisPower : chassisPowers) {
                if (chassisPower == null) {
                    continue;
                }
                PowerOutDto powerOutDto = new PowerOutDto();
                powerOutDto.setIndex(chassisPower.getIndex());
                powerOutDto.setType(chassisPower.getPowerType());
                powerOutDto.setAlive(chassisPower.isPowerAlive());
                powerOutDtos.add(powerOutDto);
            }
        }

        // 查询机箱卡槽信息
        List<ChassisSlot> chassisSlots = chassisSlotDBService.queryByDeviceId(deviceId);
        // With no slot rows the master item has power supplies but no panels.
        if (Utils.isEmpty(chassisSlots)) {
            return rs;
        }

        Map<String, List<PanelTemplate>> panelName2Panels = Maps.newHashMap();
        Map<String, List<ChassisPortLED>> devIfIndex2ChassisPortLEDs = Maps.newHashMap();
        // Loads every slot's panel templates and port LED rows in two queries instead of one per
        // slot.
        buildPanelAndChassisPortLed(deviceId, chassisSlots, panelName2Panels, devIfIndex2ChassisPortLEDs);

        int cardIndex;
        String model;
        List<PanelTemplate> panelTemplates;
        PanelTemplate slotPanelTemplate = null;
        for (int i = 0; i < chassisSlots.size(); i++) {
            ChassisSlot chassisSlot = chassisSlots.get(i);
            if (chassisSlot == null) {
                continue;
            }
            // The slot index from the chassis row becomes the panel index and is part of the LED
            // key.
            cardIndex = chassisSlot.getIndex();
            model = chassisSlot.getModel();

            // Several templates can share a model name; a model with none gets an empty list.
            panelTemplates = panelName2Panels.get(model);
            if (Utils.isEmpty(panelTemplates)) {
                panelTemplates = new ArrayList<>();
            }

            slotPanelTemplate = null;
            // Because panelTemplate was checked non-null at entry, this takes the first template
            // found for the model, or none when the list is empty.
            for (PanelTemplate item : panelTemplates) {
                if (panelTemplate != null) {
                    slotPanelTemplate = item;
                    break;
                }
            }

            String SvgStr = "";
            if (slotPanelTemplate != null && slotPanelTemplate.getSvg() != null) {
                // The SVG is stored compressed and is inflated per slot; an empty string is sent
                // when the template has none.
                SvgStr = ZlibUtils.decompress(slotPanelTemplate.getSvg());
            }
            if (slotPanelTemplate == null || slotPanelTemplate.getPanel() == null) {
                DeviceStackPanelOutDto panelOutDto = new DeviceStackPanelOutDto();
                panelOutDto.setIndex(cardIndex);
                panelOutDto.setPorts(new ArrayList<>());
                panelOutDto.setModuleType(model);
                panelOutDto.setSvgStr(SvgStr);
                masterPanelsOutDtos.add(panelOutDto);
                continue;
            }
            // Keys join the device id and card index with an underscore, e.g. device "d1" and card
            // 3 give "d1_3", matching the keys built in buildPanelAndChassisPortLed.
            List<ChassisPortLED> chassisPortLEDs = devIfIndex2ChassisPortLEDs.get(deviceId + "_" + cardIndex);
            if (Utils.isEmpty(chassisPortLEDs)) {
                DeviceStackPanelOutDto panelOutDto = new DeviceStackPanelOutDto();
                panelOutDto.setIndex(cardIndex);
                panelOutDto.setPorts(new ArrayList<>());
                panelOutDto.setModuleType(model);
                panelOutDto.setWidth(slotPanelTemplate.getWidth());
                panelOutDto.setSvgStr(SvgStr);
                // A null orientation defaults to true for slot panels, while the master rack item
                // defaults it to false.
                panelOutDto.setVerticalPendulum(slotPanelTemplate.getIsHorizontal() == null ? true : slotPanelTemplate.getIsHorizontal());
                masterPanelsOutDtos.add(panelOutDto);
                continue;
            }
            List<Integer> cardStartIfIndexs = new ArrayList<>();
            for (ChassisPortLED chassisPortLED : chassisPortLEDs) {
                if (chassisPortLED == null) {
                    continue;
                }
                int index = chassisPortLED.getNmscardIfIndex();
                if (cardStartIfIndexs.contains(index)) {
                    continue;
                }
                cardStartIfIndexs.add(index);
            }
            // The card's first interface index is the smallest distinct LED ifIndex, e.g. LEDs at
            // 49, 50 and 49 give 49; 1 is used when every LED row is null.
            int startIfIndex = 1;
            if (!Utils.isEmpty(cardStartIfIndexs)) {
                startIfIndex = Collections.min(cardStartIfIndexs);
            }

            SinglePanel singlePanel = slotPanelTemplate.getPanel();


            // 私有端口
            List<PrivatePort> privatePorts = deviceId2PrivatePorts.get(deviceId);
            // 通过面板ifindex 和 模板的端口配置信息（singlepanel）中的端口索引，关联成map
            Map<Integer, PanelInterface> ifIndex2PanelInterface = getIfIndex2PanelInterface(deviceId, startIfIndex, singlePanel, privatePorts);

            // getIfIndex2PanelInterface shifted the entries into this card's numbering but keyed
            // them in template numbering; the keys are sorted so ports come out in template order.
            List<Integer> panelInterfaceIfIndexs = new ArrayList<>(ifIndex2PanelInterface.keySet());
            if (!Utils.isEmpty(panelInterfaceIfIndexs)) {
                Collections.sort(panelInterfaceIfIndexs);
            }

            // 批量获取端口监控设置模板数据集合
            DeviceMonitorSetting deviceMonitorSetting = deviceId2DeviceMonitorSetting.get(deviceId);
            // Port monitor settings are looked up by real ifIndex.
            Map<Integer, PortMonitorSetting> ifIndex2PortMonitorSetting = getIfIndex2PortMonitorSettingV2(deviceMonitorSetting);

            // 根据设备id获取所有的端口数据
            List<Interface> interfaces = deviceId2Interfaces.get(deviceId);

            Map<Integer, Interface> ifIndex2Interface = queryInterfacesByDeviceIdV2(interfaces);
            List<Integer> interfaceIfIndexs = new ArrayList<>(ifIndex2Interface.keySet());
            if (!Utils.isEmpty(interfaceIfIndexs)) {
                Collections.sort(interfaceIfIndexs);
            }

            DeviceStackPanelOutDto panelOutDto = new DeviceStackPanelOutDto();
            List<DevicePortWithFlowOutDto> panelPortsOutDtos = new ArrayList<>();
            panelOutDto.setPorts(panelPortsOutDtos);
            panelOutDto.setHeight(slotPanelTemplate.getHeight());

            panelOutDto.setWidth(slotPanelTemplate.getWidth());
            panelOutDto.setSvgStr(SvgStr);
            panelOutDto.setVerticalPendulum(slotPanelTemplate.getIsHorizontal() == null ? true : slotPanelTemplate.getIsHorizontal());
            panelOutDto.setIndex(cardIndex);

            if (singlePanel != null) {
                panelOutDto.setLogo(singlePanel.getPanelImage());
            }

            panelOutDto.setModuleType(model);

            // Ports are paired with interfaces by position in the sorted key list, not by key
            // value: with start 49, the entry at position j = 2 reads interface 51 whatever its
            // template key is.
            for (int j = 0; j < panelInterfaceIfIndexs.size(); j++) {
                Integer panelInterfaceIfIndex = panelInterfaceIfIndexs.get(j);
                PanelInterface panelInterface = ifIndex2PanelInterface.get(panelInterfaceIfIndex);

                if (panelInterface != null) {
                    // startIfIndex是当前卡槽的起始接口序号，加上偏移量j得到接口序号
                    Interface anInterface = ifIndex2Interface.get(startIfIndex + j);
                    PortMonitorSetting portMonitorSetting = null;
                    if (anInterface != null) {
                        // The monitor setting is read before breakout handling, so it belongs to
                        // the interface found by position even when handleBreakoutPort substitutes
                        // another.
                        portMonitorSetting = ifIndex2PortMonitorSetting.get(anInterface.getIndex());
                    }
                    // 获取一个端口的DevicePortWithFlowOutDto dto对象
                    handleBreakoutPortOutParam outParam = new handleBreakoutPortOutParam();
                    outParam.setAnInterface(anInterface);
                    outParam.setPanelInterface(panelInterface);
                    handleBreakoutPort(outParam, panelPortsOutDtos, ifIndex2Interface, ifIndex2PortMonitorSetting, panelInterfaceIfIndex, ifIndex2PanelInterface);
                    anInterface = outParam.getAnInterface();
                    panelInterface = outParam.getPanelInterface();
                    // No PoE row is passed for chassis ports.
                    DevicePortWithFlowOutDto panelPortOutDto = getDevicePortWithFlowOutDto(device, anInterface, panelInterface, portMonitorSetting, type2Bandwidth, null, privatePorts);
                    panelPortsOutDtos.add(panelPortOutDto);
                }
            }

            // The panel is registered before its port list is complete; setPorts below installs
            // the list returned by setPlaceholderPortsV2.
            masterPanelsOutDtos.add(panelOutDto);
            //设置占位端口
            panelPortsOutDtos = setPlaceholderPortsV2(device, panelPortsOutDtos, singlePanel, type2Bandwidth, privatePorts);
            //设置端口连接信息
            buildConnectionInfo(panelPortsOutDtos);

            panelOutDto.setPorts(panelPortsOutDtos);
            // The same legend list is carried from slot to slot and grows with each; it is set on
            // the master item again after every slot.
            portLegends = getPortBandwidthLegends(portLegends, panelPortsOutDtos);

            masterItemOutDto.setBandwidthLegends(portLegends);
        }

        return rs;
    }

    /**
     * Loads, for the non-null slots, every panel template named after a slot's card model and
     * every port LED row of the device on those cards, and files them into the caller's maps.
     * Templates are grouped by panel name, where one name can map to several templates, and LED
     * rows by "deviceId_cardIndex". Repeated models and empty query results are tolerated; the
     * maps just hold fewer entries.
     */
    private void buildPanelAndChassisPortLed(String deviceId,
                                             List<ChassisSlot> chassisSlots,
                                             Map<String, List<PanelTemplate>> panelName2Panels,
                                             Map<String, List<ChassisPortLED>> devIfIndex2ChassisPortLEDs) {
        List<String> panelNames = Lists.newArrayList();
        List<Integer> cardIndexes = Lists.newArrayList();
        for (int i = 0; i < chassisSlots.size(); i++) {
            ChassisSlot chassisSlot = chassisSlots.get(i);
            if (chassisSlot != null) {
                int cardIndex = chassisSlot.getIndex();
                String model = chassisSlot.getModel();
                // the card model is used as the panel name
                panelNames.add(model);
                cardIndexes.add(cardIndex);
            }
        }
        List<PanelTemplate> panelTemplateList = panelTemplateDBService.queryAllByPanelNames(panelNames);
        if (Utils.isEmpty(panelTemplateList)) {
            panelTemplateList = Lists.newArrayList();
        }

        for (PanelTemplate panelTemplate : panelTemplateList) {
            String panelName = panelTemplate.getPanelName();
            if (panelName2Panels.containsKey(panelName)) {
                panelName2Panels.get(panelName).add(panelTemplate);
            } else {
                List<PanelTemplate> panelTemplates = Lists.newArrayList();
                panelTemplates.add(panelTemplate);
                panelName2Panels.put(panelName, panelTemplates);
            }
        }

        List<ChassisPortLED> chassisPortLEDList = chassisPortLEDDBService.queryByDeviceIdAndCardIndexes(deviceId, cardIndexes);
        if (Utils.isEmpty(chassisPortLEDList)) {
            chassisPortLEDList = Lists.newArrayList();
        }
        for (ChassisPortLED chassisPortLED : chassisPortLEDList) {
            String deviceIdTemp = chassisPortLED.getDeviceId();
            Integer cardIndex = chassisPortLED.getNmscardIfCardIndex();
            String key = deviceIdTemp + "_" + cardIndex;
            if (devIfIndex2ChassisPortLEDs.containsKey(key)) {
                devIfIndex2ChassisPortLEDs.get(key).add(chassisPortLED);
            } else {
                List<ChassisPortLED> chassisPortLEDs = Lists.newArrayList();
                chassisPortLEDs.add(chassisPortLED);
                devIfIndex2ChassisPortLEDs.put(key, chassisPortLEDs);
            }
        }
    }

    /**
     * Resolves a panel entry and its interface for breakout and renamed ports, writing results
     * back through outParam. When the entry lists breakout member ifIndexes and the panel port is
     * not Up, each existing member becomes a Resident; if some member is Up, its status is copied
     * onto the panel's interface, and the method returns. Otherwise it derives a panel port name
     * from the interface name. It then groups several four-part member names under one cloned
     * parent interface, remaps to a three-part interface of that name, or substitutes a bare
     * interface carrying only the name.
     */
    private void handleBreakoutPort(handleBreakoutPortOutParam outParam,
                                    List<DevicePortWithFlowOutDto> panelPortsOutDtos,
                                    Map<Integer, Interface> ifIndex2Interface,
                                    Map<Integer, PortMonitorSetting> ifIndex2PortMonitorSetting,
                                    Integer panelInterfaceIfIndex,
                                    Map<Integer, PanelInterface> ifIndex2PanelInterface){

        // A missing interface also returns here, so panel entries with no live interface skip
        // breakout handling and keep their template data unchanged.
        if (outParam == null|| outParam.getPanelInterface() == null|| outParam.getAnInterface() == null||
                panelPortsOutDtos== null|| ifIndex2Interface== null|| ifIndex2PortMonitorSetting == null|| ifIndex2PanelInterface== null){

            return;
        }

        PanelInterface panelInterface = outParam.getPanelInterface();
        Interface anInterface = outParam.getAnInterface();

        // Up is judged by Utils.getPortStatus on the admin and link status together.
        boolean isUp = "Up".equalsIgnoreCase(Utils.getPortStatus(anInterface.getAdminStatus(), anInterface.getLinkStatus()));
        List<String> breakoutPortIndexs = panelInterface.getBreakoutPortIndexs();
        boolean hasbreakoutPorts = !Utils.isEmpty(breakoutPortIndexs);
        if (LogPrint.logPanelView) {
            log.info("[handleBreakoutPort]\nifIndex:{},isUp:{},hasbreakoutPorts:{}\nInterface:{}\nPanelInterface:{}", anInterface.getIndex(), isUp, hasbreakoutPorts, Utils.obj2JsonStr(anInterface), Utils.obj2JsonStr(panelInterface));
        }
        if (hasbreakoutPorts) {
            // a down panel port takes the status of any breakout member that is up
            if(!isUp) {
                // Set only when a member is Up, and it decides whether the residents are attached
                // at the end.
                boolean hasOnline = false;
                List<PanelInterface.Resident> residents = new ArrayList<>();
                for (String ifIndex : breakoutPortIndexs) {
                    // Member ifIndexes are decimal strings parsed with Integer.parseInt; members
                    // with no interface are skipped and get no Resident.
                    Interface tempInterface = ifIndex2Interface.get(Integer.parseInt(ifIndex));
                    if (tempInterface == null) {
                        continue;
                    }
                    if("Up".equalsIgnoreCase(Utils.getPortStatus(tempInterface.getAdminStatus(), tempInterface.getLinkStatus()))){
                        // The status is copied onto the interface object held in
                        // ifIndex2Interface, so every later lookup of that index in this view sees
                        // it; when several members are Up, the last one's status remains.
                        anInterface.setAdminStatus(tempInterface.getAdminStatus());
                        anInterface.setLinkStatus(tempInterface.getLinkStatus());
                        hasOnline = true;
                    }

                    // Quad transceiver types are narrowed for members, e.g. "QSFP28" becomes
                    // "SFP28" and "QSFP+" becomes "SFP+", so members use the colour settings of
                    // the narrowed type; other types pass through unchanged.
                    String panelBandwidth = panelInterface.getBandwidthType();
                    if (panelBandwidth.equals("QSFP28")) {
                        panelBandwidth = "SFP28";
                    } else if (panelBandwidth.equals("QSFP+")) {
                        panelBandwidth = "SFP+";
                    }
                    String panelType = panelInterface.getType();
                    // The quad fibre layout type is likewise drawn as a plain fibre port for
                    // members.
                    if (panelType.equals("qsfpFiberPorts")) {
                        panelType = "sfpFiberPorts";
                    }

                    // Each member gets its own PanelInterface copy, with the member ifIndex as
                    // both ifIndex and portIndex and the parent's location, port, group and name.
                    PanelInterface aPanelInterface = new PanelInterface();
                    aPanelInterface.setBandwidthType(panelBandwidth);
                    aPanelInterface.setBothUsed(panelInterface.getBothUsed());
                    aPanelInterface.setGroupId(panelInterface.getGroupId());
                    aPanelInterface.setIfIndex(ifIndex.toString());
                    aPanelInterface.setInterfaceRate(panelInterface.getInterfaceRate());
                    aPanelInterface.setIsBothUse(panelInterface.getIsBothUse());
                    aPanelInterface.setIsOpen(panelInterface.getIsOpen());
                    aPanelInterface.setLocation(panelInterface.getLocation());
                    aPanelInterface.setName(panelInterface.getName());
                    aPanelInterface.setPort(panelInterface.getPort());
                    aPanelInterface.setPortIndex(ifIndex.toString());
                    aPanelInterface.setProtocolStandard(panelInterface.getProtocolStandard());
                    aPanelInterface.setType(panelType);
                    aPanelInterface.setUpdateTime(panelInterface.getUpdateTime());

                    // Monitor settings are looked up by the member's own ifIndex.
                    PortMonitorSetting aPortMonitorSetting = ifIndex2PortMonitorSetting.get(tempInterface.getIndex());
                    PanelInterface.Resident aResident = aPanelInterface.new Resident(aPanelInterface);
                    aResident.setAInterface(tempInterface);
                    aResident.setPanelInterface(aPanelInterface);
                    aResident.setPortMonitorSetting(aPortMonitorSetting);
                    residents.add(aResident);
                }
                // Residents are attached only if some member is Up; when the parent port itself is
                // Up, none are built at all.
                if (hasOnline) {
                    panelInterface.setResidents(residents);
                }
            }
            if (LogPrint.logPanelView) {
                log.info("[handleBreakoutPort] handle result.\nInterface:{}\nPanelInterface:{}", Utils.obj2JsonStr(anInterface), Utils.obj2JsonStr(panelInterface));
            }
            // The breakout-list case ends here without writing outParam; callers still see the
            // changes because the holder's objects were modified in place.
            return;
        }
        String interfacePortName = anInterface.getName();
        // An interface with no name, or named "N/A", keeps its current pairing with the panel
        // entry.
        if ("N/A".equalsIgnoreCase(interfacePortName) || Utils.isEmpty(interfacePortName)){
            return;
        }
        String[] interfacePortNameTokens = interfacePortName.split("/");
        // name of the port as shown on the panel
        String panelPortName = "";
        // The first two parts are kept and the panel key replaces the rest, e.g. "2/0/49/3" with
        // key 49 gives "2/0/49".
        if (interfacePortNameTokens.length > 3) {
            // e.g. 1/0/52/1
            panelPortName = String.format("%s/%s/%s", interfacePortNameTokens[0], interfacePortNameTokens[1], panelInterfaceIfIndex.toString());
        } else if (interfacePortNameTokens.length == 1) {
            // A name without a slash is used unchanged.
            panelPortName = interfacePortName;
        } else {
            // e.g. 0/7/5: the last token is replaced by the panel interface index
            for (int i = 0; i < interfacePortNameTokens.length; i++) {
                if (i == interfacePortNameTokens.length - 1) {
                    // e.g. "1/9" with key 12 becomes "1/12".
                    panelPortName += panelInterfaceIfIndex.toString();
                } else {
                    panelPortName += interfacePortNameTokens[i] + "/";
                }
            }
        }
        // The panel name's parts are compared part by part with four-part interface names below.
        String[] panelPortNameTokens = panelPortName.split("/");
        // Counting stops at two because only "more than one member" matters.
        int residentCounter = 0;
        // count breakout interfaces (e.g. 1/0/52/1, 1/0/52/2) under this panel port
        for (Map.Entry<Integer, com.drarano.dview8.common.model.device.Interface> entry : ifIndex2Interface.entrySet()) {
            String aPortName = entry.getValue().getName();
            String[] aPortNameTokens = aPortName.split("/");
            // A member needs more than three parts and the panel name's first three, e.g.
            // "1/0/50/1" and "1/0/50/2" both count toward "1/0/50".
            if (aPortNameTokens.length > 3 && aPortNameTokens[0].equals(panelPortNameTokens[0])) {
                if (aPortNameTokens[1].equals(panelPortNameTokens[1]) && aPortNameTokens[2].equals(panelPortNameTokens[2])) {
                    residentCounter++;
                    if (residentCounter > 1) {
                        break;
                    }
                }
            }
        }
        // Two or more members mean the panel port is split; a single four-part match is handled as
        // an ordinary port in the else branch.
        if (residentCounter > 1) {
            boolean addedPort = false;
            // skip the port if it is already on the panel
            for (DevicePortWithFlowOutDto portOut : panelPortsOutDtos) {
                String portNameOut = portOut.getPortName();
                // The parent is built only once per name, so a later panel entry that resolves to
                // the same name keeps its original interface.
                if (portNameOut.equals(panelPortName)) {
                    addedPort = true;
                    break;
                }
            }
            if (!addedPort) {
                List<PanelInterface.Resident> residents = panelInterface.getResidents();
                // Residents are appended to any list the panel entry already carries.
                if (residents == null) {
                    residents = new ArrayList<>();
                    panelInterface.setResidents(residents);
                }
                List<Integer> residentIndexes = new ArrayList<>();
                for (Map.Entry<Integer, com.drarano.dview8.common.model.device.Interface> entry : ifIndex2Interface.entrySet()) {
                    // Members are found by the substring "name/", e.g. "1/0/50/" matches
                    // "1/0/50/3"; HashMap iteration decides their order, so residents are not
                    // sorted.
                    if (entry.getValue().getName().contains(panelPortName + "/")) {
                        residentIndexes.add(entry.getValue().getIndex());
                    }
                }
                String adminStatus = null;
                String linkStatus = null;
                for (Integer ifIndex : residentIndexes) {
                    String panelBandwidth = panelInterface.getBandwidthType();
                    if (panelBandwidth.equals("QSFP28")) {
                        panelBandwidth = "SFP28";
                    } else if (panelBandwidth.equals("QSFP+")) {
                        panelBandwidth = "SFP+";
                    }
                    String panelType = panelInterface.getType();
                    if (panelType.equals("qsfpFiberPorts")) {
                        panelType = "sfpFiberPorts";
                    }

                    Interface tempInterface = ifIndex2Interface.get(ifIndex);

                    PanelInterface aPanelInterface = new PanelInterface();
                    aPanelInterface.setBandwidthType(panelBandwidth);
                    aPanelInterface.setBothUsed(panelInterface.getBothUsed());
                    aPanelInterface.setGroupId(panelInterface.getGroupId());
                    aPanelInterface.setIfIndex(ifIndex.toString());
                    aPanelInterface.setInterfaceRate(panelInterface.getInterfaceRate());
                    aPanelInterface.setIsBothUse(panelInterface.getIsBothUse());
                    aPanelInterface.setIsOpen(panelInterface.getIsOpen());
                    aPanelInterface.setLocation(panelInterface.getLocation());
                    aPanelInterface.setName(panelPortName);
                    aPanelInterface.setPort(panelInterface.getPort());
                    aPanelInterface.setPortIndex(ifIndex.toString());
                    aPanelInterface.setProtocolStandard(panelInterface.getProtocolStandard());
                    aPanelInterface.setType(panelType);
                    aPanelInterface.setUpdateTime(panelInterface.getUpdateTime());

                    PortMonitorSetting aPortMonitorSetting = ifIndex2PortMonitorSetting.get(tempInterface.getIndex());

                    PanelInterface.Resident aResident = aPanelInterface.new Resident(aPanelInterface);
                    aResident.setAInterface(tempInterface);
                    aResident.setPanelInterface(aPanelInterface);
                    aResident.setPortMonitorSetting(aPortMonitorSetting);
                    residents.add(aResident);

                    // take the first member's status, or that of any member that is up
                    if (adminStatus == null && linkStatus == null) {
                        adminStatus = tempInterface.getAdminStatus();
                        linkStatus = tempInterface.getLinkStatus();
                    }else {
                        // Both statuses are compared case-insensitively with "up", and each later
                        // fully-up member replaces the status again, so the last such member
                        // decides.
                        if ("up".equalsIgnoreCase(tempInterface.getLinkStatus()) && "up".equalsIgnoreCase(tempInterface.getAdminStatus())) {
                            adminStatus = tempInterface.getAdminStatus();
                            linkStatus = tempInterface.getLinkStatus();
                        }
                    }
                }

                Interface cloneInterface = new Interface();
                cloneInterface.setDeviceId(anInterface.getDeviceId());
                cloneInterface.setName(panelPortName);
                cloneInterface.setPortIndex(anInterface.getPortIndex());
                // The parent's speed is four times the interface's speed, e.g. 25,000,000,000
                // becomes 100,000,000,000; a null speed stays null.
                cloneInterface.setSpeed(anInterface.getSpeed() == null ? null : anInterface.getSpeed() * 4L);

                // Status is copied only when residents exist; the clone gets no ifIndex of its own
                // here.
                if (residents.size() > 0) {
                    cloneInterface.setAdminStatus(adminStatus);
                    cloneInterface.setLinkStatus(linkStatus);
                }
                // Only the local variable changes here; outParam is updated at the end.
                anInterface = cloneInterface;
                if (LogPrint.logPanelView) {
                    log.info("[CloneBreakoutPort] interface1:{}", Utils.obj2JsonStr(anInterface));
                }
            }
        } else {
            // A lone four-part name whose three-part parent is already on the panel is treated as
            // a plain port of that three-part name.
            if (interfacePortNameTokens.length > 3) {
                String interfacePortNameWithoutTrailing = String.format("%s/%s/%s", interfacePortNameTokens[0], interfacePortNameTokens[1], interfacePortNameTokens[2]);
                boolean addedPort = false;
                for (DevicePortWithFlowOutDto portOut : panelPortsOutDtos) {
                    String portNameOut = portOut.getPortName();
                    if (portNameOut.equals(interfacePortNameWithoutTrailing)) {
                        addedPort = true;
                        break;
                    }
                }
                if (addedPort) {
                    // map the panel port to the non-breakout interface of the same name
                    for (Map.Entry<Integer, com.drarano.dview8.common.model.device.Interface> entry : ifIndex2Interface.entrySet()) {
                        String aName = entry.getValue().getName();
                        String[] aPortNameTokens = aName.split("/");
                        // Only an interface with exactly three parts whose full name equals the
                        // panel name qualifies; its third part becomes the new entry's port index.
                        if (aPortNameTokens.length == 3 && aName.equals(panelPortName)) {
                            Integer correctIfindex = entry.getValue().getIndex();

                            PanelInterface aPanelInterface = new PanelInterface();
                            aPanelInterface.setBandwidthType(panelInterface.getBandwidthType());
                            aPanelInterface.setBothUsed(panelInterface.getBothUsed());
                            aPanelInterface.setGroupId(panelInterface.getGroupId());
                            aPanelInterface.setIfIndex(correctIfindex.toString());
                            aPanelInterface.setInterfaceRate(panelInterface.getInterfaceRate());
                            aPanelInterface.setIsBothUse(panelInterface.getIsBothUse());
                            aPanelInterface.setIsOpen(panelInterface.getIsOpen());
                            aPanelInterface.setLocation(panelInterface.getLocation());
                            aPanelInterface.setName(panelInterface.getName());

                            aPanelInterface.setPort(panelInterface.getPort());
                            aPanelInterface.setPortIndex(aPortNameTokens[2]);
                            aPanelInterface.setProtocolStandard(panelInterface.getProtocolStandard());
                            aPanelInterface.setType(panelInterface.getType());
                            aPanelInterface.setUpdateTime(panelInterface.getUpdateTime());

                            // Map.replace with an expected value swaps the map entry only if the
                            // key still maps to the original panel entry.
                            ifIndex2PanelInterface.replace(panelInterfaceIfIndex, panelInterface, aPanelInterface);
                            panelInterface = aPanelInterface;
                            anInterface = entry.getValue();
                            if (LogPrint.logPanelView) {
                                log.info("[CloneBreakoutPort] interface2:{}", Utils.obj2JsonStr(anInterface));
                            }
                            break;
                        }
                    }
                }

            }
            // Runs for every non-split case, including after a remap above, and compares full
            // names, e.g. key 12 on "1/9" needs an interface named "1/12".
            boolean mapped = false;
            for (Map.Entry<Integer, com.drarano.dview8.common.model.device.Interface> entry : ifIndex2Interface.entrySet()) {
                String aPortName = entry.getValue().getName();
                if (aPortName.equals(panelPortName)) {
                    mapped = true;
                    break;
                }
            }
            if (!mapped) {
                // no interface has the panel port name: show a placeholder interface
                Interface cloneInterface = new Interface();
                // The substitute carries only the name; status, speed and index are left unset.
                cloneInterface.setName(panelPortName);
                anInterface = cloneInterface;
                if (LogPrint.logPanelView) {
                    log.info("[CloneBreakoutPort] interface3:{}", Utils.obj2JsonStr(anInterface));
                }
            }
        }
        // Both holder fields are written back, possibly with substitutes chosen above.
        outParam.setPanelInterface(panelInterface);
        outParam.setAnInterface(anInterface);
        if (LogPrint.logPanelView) {
            log.info("[handleBreakoutPort.Result]\nifIndex:{}\nInterface:{}\nPanelInterface:{}", anInterface.getIndex(), Utils.obj2JsonStr(anInterface), Utils.obj2JsonStr(panelInterface));
        }
    }

    /**
     * Builds rack items for a non-chassis device. With no stack rows it returns one master item
     * with one panel, whose ports come from the template keys in ifIndex order, with PoE matched
     * by port index. With any stack row it returns only slave items, one per unit with a usable
     * MAC, each built from that unit's own panel template and interfaces; no master item is
     * produced then. A device lacking an id, template id or MAC, or a template without a panel,
     * yields an empty list.
     */
    private List<RackItemOutDto> handleCommonSwitchPanelV2(final Device device, final PanelTemplate panelTemplate, final Map<String, List<String>> deviceId2AlarmLevels,
        final Map<String, List<PrivatePort>> deviceId2PrivatePorts, final Map<String, DeviceMonitorSetting> deviceId2DeviceMonitorSetting,
        final Map<String, List<PortPoEInfo>> deviceId2PortPoeInfos, final Map<String, PortGlobalSetting> type2Bandwidth, final Map<String, List<Interface>> deviceId2Interfaces,
        Map<String, List<StackInfo>> deviceId2StackInfos) throws Exception {
        List<RackItemOutDto> rs = new ArrayList<>();
        if (device == null || panelTemplate == null || Utils.isEmpty(device.getId()) || Utils.isEmpty(device.getDeviceTemId()) || Utils.isEmpty(device.getMacAddr())
            || panelTemplate.getPanel() == null) {
            return rs;
        }

        if (LogPrint.logPanelView) {
            log.info("[PanelView @ {}] ---Start---", device.getIpAddr());
        }

        // The master template's SVG is inflated once and used only for the non-stacked panel.
        String SvgStr = "";
        if (panelTemplate.getSvg() != null) {
            SvgStr = new String(ZlibUtils.decompress(panelTemplate.getSvg()));
        }

        String deviceId = device.getId();
        List<String> alarmLevels = deviceId2AlarmLevels.get(deviceId);
        // Interfaces are then keyed by ifIndex, with the first row winning for a repeated index.
        List<Interface> interfaces = deviceId2Interfaces.get(deviceId);

        // - Get Real Interface
        Map<Integer, Interface> ifIndex2Interface = queryInterfacesByDeviceIdV2(interfaces);
        List<Integer> interfaceIfIndexs = new ArrayList<>(ifIndex2Interface.keySet());
        if (!Utils.isEmpty(interfaceIfIndexs)) {
            Collections.sort(interfaceIfIndexs);
        }

        // - Get PanelInterface Layout - MasterUnit
        List<PrivatePort> privatePorts = deviceId2PrivatePorts.get(deviceId);
        SinglePanel singlePanel = panelTemplate.getPanel();
        if (LogPrint.logPanelView) {
            log.info("[PanelView @ {}] GetRealPanelInterface\nsinglePanel:{}\nprivatePorts:{}", device.getIpAddr(), Utils.obj2JsonStr(singlePanel), Utils.obj2JsonStr(privatePorts));
        }

        // Passing the panel's own start means no shift: keys and stored ifIndexes both stay in
        // template numbering.
        Map<Integer, PanelInterface> ifIndex2PanelInterface = getIfIndex2PanelInterface(deviceId, singlePanel.getIfIndexStart(), singlePanel, privatePorts);
        List<Integer> panelInterfaceIfIndexs = new ArrayList<>(ifIndex2PanelInterface.keySet());
        if (!Utils.isEmpty(panelInterfaceIfIndexs)) {
            Collections.sort(panelInterfaceIfIndexs);
        }

        // - Get DeviceSetting Information
        DeviceMonitorSetting deviceMonitorSetting = deviceId2DeviceMonitorSetting.get(deviceId);
        Map<Integer, PortMonitorSetting> ifIndex2PortMonitorSetting = getIfIndex2PortMonitorSettingV2(deviceMonitorSetting);
        List<PortPoEInfo> portPoEInfos = deviceId2PortPoeInfos.get(deviceId);
        // PoE rows keyed by port index text serve only the non-stacked panel; stacked units search
        // the raw list by port and unit.
        Map<String, PortPoEInfo> poePortMap = getIfIndex2PoEInfoV2(portPoEInfos);

        // - Portlegend for MasterUnit
        List<PortLegendOutDto> portLegends = new ArrayList<>();

        List<StackInfo> stackInfos = deviceId2StackInfos.get(deviceId);

        if (LogPrint.logPanelView) {
            log.info("[PanelView @ {}] \ndevId:{}\ndevice:{}\ninterfaces:{}\nprivatePorts:{}\nstackInfo:{}\npanelInterfaceIfIndexs:{}",
                device.getIpAddr(), deviceId, Utils.obj2JsonStr(device), Utils.obj2JsonStr(interfaces), Utils.obj2JsonStr(privatePorts), Utils.obj2JsonStr(stackInfos),
                Utils.obj2JsonStr(panelInterfaceIfIndexs));
        }

        // A single stack row already selects the stacked layout.
        boolean isStacking = !Utils.isEmpty(stackInfos) && stackInfos.size() > 0;

        if (isStacking == false) {
            // -- RackItem --
            List<DeviceStackPanelOutDto> masterPanelsOutDtos = new ArrayList<>();
            RackItemOutDto masterItemOutDto = new RackItemOutDto(Utils.getUUID(), 0, panelTemplate.getHeight(), false, deviceId, null, device.getSysName(), device.getSiteName(),
                device.getNetworkId(), device.getNetworkName(), device.getModuleType(), device.getIpAddr(), device.getMacAddr(),
                device.getStatus() == null ? DeviceStatusEnum.UNKNOWN.getCode() : DeviceStatusEnum.getValueString(device.getStatus()), alarmLevels, "master", masterPanelsOutDtos,
                portLegends, null, false, panelTemplate.getIsHorizontal() == null ? false : panelTemplate.getIsHorizontal(), panelTemplate.getWidth(),
                panelTemplate.getIsCustomWidth() == null ? false : panelTemplate.getIsCustomWidth(), panelTemplate.getPanelName(),
                panelTemplate.getIsBuiltIn() == null ? false : panelTemplate.getIsBuiltIn(), null, null, "1".equalsIgnoreCase(device.getDeviceRunType()));
            // Items built from a template get an empty type string.
            masterItemOutDto.setType("");
            rs.add(masterItemOutDto);

            // -- Panel --
            DeviceStackPanelOutDto panelOutDto = new DeviceStackPanelOutDto();
            panelOutDto.setHeight(panelTemplate.getHeight());
            panelOutDto.setWidth(panelTemplate.getWidth());
            panelOutDto.setVerticalPendulum(panelTemplate.getIsHorizontal() == null ? true : panelTemplate.getIsHorizontal());
            panelOutDto.setIndex(singlePanel.getIndex());
            panelOutDto.setLogo(singlePanel.getPanelImage());
            panelOutDto.setModuleType(device.getModuleType());
            panelOutDto.setSvgStr(SvgStr);
            // The batch caller groups private ports with groupingBy, which never produces empty
            // lists, so null here means the device has no private-port rows and error-disabled
            // state is not offered.
            if (privatePorts == null) {// not support
                panelOutDto.setSupportErrorDisabled(false);
            } else {
                panelOutDto.setSupportErrorDisabled(true);
            }

            // -- Ports --
            List<DevicePortWithFlowOutDto> panelPortsOutDtos = new ArrayList<>();
            panelOutDto.setPorts(panelPortsOutDtos);
            masterPanelsOutDtos.add(panelOutDto);

            // -- Handle Interface that has invisiblePorts or breakoutPorts --
            for (int i = 0; i < panelInterfaceIfIndexs.size(); i++) {
                Integer panelInterfaceIfIndex = panelInterfaceIfIndexs.get(i);
                PanelInterface panelInterface = ifIndex2PanelInterface.get(panelInterfaceIfIndex);
                if (panelInterface == null) {
                    continue;
                }
                // Interface and panel entry share one key because this layout is not shifted.
                Interface anInterface = ifIndex2Interface.get(panelInterfaceIfIndex);
                handleBreakoutPortOutParam outParam = new handleBreakoutPortOutParam();
                outParam.setAnInterface(anInterface);
                outParam.setPanelInterface(panelInterface);

                if (LogPrint.logPanelView) {
                    log.info("[panelView @ {}] ---start({})--- \nInterface:{}\npanelInterface:{}", device.getIpAddr(), panelInterfaceIfIndex, Utils.obj2JsonStr(anInterface),
                        Utils.obj2JsonStr(panelInterface));
                }
                handleBreakoutPort(outParam, panelPortsOutDtos, ifIndex2Interface, ifIndex2PortMonitorSetting, panelInterfaceIfIndex, ifIndex2PanelInterface);
                anInterface = outParam.getAnInterface();
                panelInterface = outParam.getPanelInterface();
                PortMonitorSetting portMonitorSetting = null;
                if (anInterface != null) {
                    portMonitorSetting = ifIndex2PortMonitorSetting.get(anInterface.getIndex());
                }
                // panelInterface is non-null here because null entries were skipped and
                // handleBreakoutPort always leaves a non-null entry in the holder.
                PortPoEInfo poe = poePortMap.get(panelInterface.getPortIndex());

                DevicePortWithFlowOutDto panelPortOutDto = getDevicePortWithFlowOutDto(device, anInterface, panelInterface, portMonitorSetting, type2Bandwidth, poe, privatePorts);
                panelPortsOutDtos.add(panelPortOutDto);
                if (LogPrint.logPanelView) {
                    log.info("[panelView @ {}] ---end({})---  \nInterface:{}\npanelInterface:{}\nresult:{}\n", device.getIpAddr(), panelInterfaceIfIndex, Utils.obj2JsonStr(anInterface),
                        Utils.obj2JsonStr(panelInterface), Utils.obj2JsonStr(panelPortOutDto));
                }
            }

            // Grey placeholders are added for template positions that produced no port, and the
            // list is sorted by location; neighbour names and legends are then added to the same
            // ports.
            panelPortsOutDtos = setPlaceholderPortsV2(device, panelPortsOutDtos, singlePanel, type2Bandwidth, privatePorts);

            // Port connection
            buildConnectionInfo(panelPortsOutDtos);

            // Legend
            getPortBandwidthLegends(portLegends, panelPortsOutDtos);
        }

        // -- If isStacking == false, sub-devices DON'T be built --
        if (isStacking == false) {
            return rs;
        }

        // -----------------------------------------------------------------------------------

        // -- RackItem have sub-devices --
        for (int i = 0; i < stackInfos.size(); i++) {
            StackInfo stackInfo = stackInfos.get(i);
            if (stackInfo == null) {
                continue;
            }

            // Units with an empty MAC or one of the listed MAC spellings are skipped; i still
            // advances, so later slaves keep their stack row index as position.
            String unitMac = stackInfo.getUnitMac();
            if (Utils.isEmpty(unitMac) || nullMACs.contains(unitMac)) {
                continue;
            }

            int unitId = stackInfo.getUnitId();
            int unitStartPort = stackInfo.getUnitStartPort();
            String unitHWVersion = stackInfo.getUnitHwVersion();
            String unitModuleName = stackInfo.getUnitModuleName();
            String unitCurrentMode = stackInfo.getUnitCurrentMode();
            String unitBoxId = stackInfo.getUnitBoxId();
            // The box id falls back to the unit id text, e.g. unit 2 with no box id uses "2"; it
            // also selects the unit's PoE rows below.
            if (Utils.isEmpty(unitBoxId)) {
                unitBoxId = String.valueOf(unitId);
            }

            // An exact module and hardware match is tried first, then the first template found for
            // the module name.
            PanelTemplate matchedPanelTemplate = getPanelTemplateByModuleAndHw(unitModuleName, unitHWVersion);

            // build slave item
            RackItemOutDto slaveItemOutDto = new RackItemOutDto();
            List<DeviceStackPanelOutDto> slavePanelsOutDtos = new ArrayList<>();
            slaveItemOutDto.setPanels(slavePanelsOutDtos);

            if (matchedPanelTemplate == null || matchedPanelTemplate.getPanel() == null) {
                // Without a panel, the slave carries unit identity, mode and box id but no size,
                // orientation or ports, and its position is the stack row index i.
                slaveItemOutDto = new RackItemOutDto(Utils.getUUID(), i, null, true, deviceId, unitId, device.getSysName(), device.getSiteName(), device.getNetworkId(),
                    device.getNetworkName(), unitModuleName, device.getIpAddr(), device.getMacAddr(),
                    device.getStatus() == null ? DeviceStatusEnum.UNKNOWN.getCode() : DeviceStatusEnum.getValueString(device.getStatus()), alarmLevels, "slave", slavePanelsOutDtos,
                    portLegends, null, false, null, null, null, null, null, unitCurrentMode, unitBoxId, "1".equalsIgnoreCase(device.getDeviceRunType()));

                rs.add(slaveItemOutDto);
                continue;
            }

            slaveItemOutDto = new RackItemOutDto(Utils.getUUID(), i, matchedPanelTemplate.getHeight(), true, deviceId, unitId, device.getSysName(), device.getSiteName(),
                device.getNetworkId(), device.getNetworkName(), unitModuleName, device.getIpAddr(), device.getMacAddr(),
                device.getStatus() == null ? DeviceStatusEnum.UNKNOWN.getCode() : DeviceStatusEnum.getValueString(device.getStatus()), alarmLevels, "slave", slavePanelsOutDtos,
                portLegends, null, false, matchedPanelTemplate.getIsHorizontal() == null ? false : matchedPanelTemplate.getIsHorizontal(), matchedPanelTemplate.getWidth(),
                matchedPanelTemplate.getIsCustomWidth() == null ? false : matchedPanelTemplate.getIsCustomWidth(), matchedPanelTemplate.getPanelName(),
                matchedPanelTemplate.getIsBuiltIn() == null ? false : matchedPanelTemplate.getIsBuiltIn(), unitCurrentMode, unitBoxId, "1".equalsIgnoreCase(device.getDeviceRunType()));

            slaveItemOutDto.setType("");
            rs.add(slaveItemOutDto);

            // build panel
            singlePanel = matchedPanelTemplate.getPanel();

            // get Real Interface Layout
            ifIndex2PanelInterface = getIfIndex2PanelInterface(deviceId, unitStartPort, singlePanel, privatePorts);
            // The unit's start port shifts template entries into device numbering, e.g. template
            // start 1, unit start 53 and entry "8" give a stored "60" under key 8.
            panelInterfaceIfIndexs = new ArrayList<>(ifIndex2PanelInterface.keySet());
            if (!Utils.isEmpty(panelInterfaceIfIndexs)) {
                Collections.sort(panelInterfaceIfIndexs);
            }

            if (LogPrint.logPanelView) {
                log.info("\n[PanelView @ StackInfo] \nIP:{}\nstackInfo:{}\npanelInterfaceIfIndexs:{}", device.getIpAddr(), Utils.obj2JsonStr(stackInfo),
                    Utils.obj2JsonStr(panelInterfaceIfIndexs));
            }

            interfaceIfIndexs = new ArrayList<>(ifIndex2Interface.keySet());
            if (!Utils.isEmpty(interfaceIfIndexs)) {
                Collections.sort(interfaceIfIndexs);
            }

            // -- Panel --
            DeviceStackPanelOutDto slavePanelOutDto = new DeviceStackPanelOutDto();
            List<DevicePortWithFlowOutDto> slavePanelPortsOutDtos = new ArrayList<>();
            slavePanelOutDto.setPorts(slavePanelPortsOutDtos);

            // Get Panel Template
            slavePanelOutDto.setHeight(matchedPanelTemplate.getHeight());
            slavePanelOutDto.setWidth(matchedPanelTemplate.getWidth());
            slavePanelOutDto.setVerticalPendulum(matchedPanelTemplate.getIsHorizontal() == null ? true : matchedPanelTemplate.getIsHorizontal());
            slavePanelOutDto.setIndex(singlePanel.getIndex());
            slavePanelOutDto.setLogo(singlePanel.getPanelImage());

            // Module Type
            slavePanelOutDto.setModuleType(unitModuleName);

            // SVG
            DeviceTemplate deviceTemplate = deviceTemplateDBService.queryByModuleTypeAndHwVersion(unitModuleName, stackInfo.getUnitHwVersion());
            // The SVG comes from a second, exact module-and-hardware lookup, so a unit matched
            // only by module name gets no SVG and the error below is logged.
            if (deviceTemplate != null) {
                String panelTempId = deviceTemplate.getPanelTemplateId();
                PanelTemplate panel = panelTemplateDBService.queryPanelTemplateById(panelTempId);
                if (panel != null && panel.getSvg() != null) {
                    slavePanelOutDto.setSvgStr(new String(ZlibUtils.decompress(panel.getSvg())));
                }
            }

            if (Utils.isEmpty(slavePanelOutDto.getSvgStr())) {
                // The panel is still returned without an SVG after this log.
                log.error("[PanelView] modelName:{},HW:{} - Can't find the device template.", unitModuleName, stackInfo.getUnitHwVersion());
            }

            if (privatePorts == null) {// not support
                slavePanelOutDto.setSupportErrorDisabled(false);
            } else {
                slavePanelOutDto.setSupportErrorDisabled(true);
            }

            // -- get the unit's ports
            List<Interface> portInterfaces = findStackInterface(Arrays.asList(stackInfo), interfaces);
            // findStackInterface may also return every interface of the device when the unit's
            // name prefix cannot be found.
            if (Utils.isEmpty(portInterfaces)) {
                log.warn("[PanelView] Can't find stack device unit ports!!!");
            }
            if (LogPrint.logPanelView) {
                log.info("[PanelView] portCount:{},portInterfaces:{}", portInterfaces.size(), Utils.obj2JsonStr(portInterfaces));
            }

            // Handle Interface that has invisiblePorts or breakoutPorts
            for (int j = 0; j < portInterfaces.size(); j++) {
                Interface ai = portInterfaces.get(j);
                if (ai == null) {
                    continue;
                }

                // Re-read from the map so that the first object stored for this ifIndex is the one
                // used and possibly changed by breakout handling.
                Interface anInterface = ifIndex2Interface.get(portInterfaces.get(j).getIndex());
                if (anInterface == null) {
                    continue;
                }

                // Device ifIndex minus the unit start plus one gives the template key, e.g.
                // interface 60 on a unit starting at 53 gives key 8; this equals the
                // getIfIndex2PanelInterface key when the template starts at 1.
                Integer panelInterfaceIfIndex = portInterfaces.get(j).getIndex() - stackInfo.getUnitStartPort() + 1;
                PanelInterface panelInterface = ifIndex2PanelInterface.get(panelInterfaceIfIndex);
                if (panelInterface == null) {
                    continue;
                }

                PortMonitorSetting portMonitorSetting = ifIndex2PortMonitorSetting.get(anInterface.getIndex());

                // handle invisible port
                handleBreakoutPortOutParam outParam = new handleBreakoutPortOutParam();
                outParam.setAnInterface(anInterface);
                outParam.setPanelInterface(panelInterface);

                // dgs 3120-26PC-SM-A1
                if (unitModuleName.startsWith("DGS-3120") == false) {
                    // Units of the model family named in the comment above skip breakout handling
                    // and keep the direct interface pairing.
                    handleBreakoutPort(outParam, slavePanelPortsOutDtos, ifIndex2Interface, ifIndex2PortMonitorSetting, panelInterfaceIfIndex, ifIndex2PanelInterface);
                }

                anInterface = outParam.getAnInterface();
                panelInterface = outParam.getPanelInterface();

                String portIndex = panelInterface.getPortIndex();
                String stackUnitId = unitBoxId;
                // A unit's PoE row must match both the panel entry's port index and the box id as
                // port group, e.g. port "8" on box "2"; any missing piece gives no PoE.
                PortPoEInfo poe = Utils.isEmpty(portIndex) || Utils.isEmpty(stackUnitId) || Utils.isEmpty(portPoEInfos) ? null
                    : portPoEInfos.stream().filter(t -> t.getPortIndex() != null && portIndex.equals((t.getPortIndex()).toString()) && t.getPortGroupIndex() != null
                        && stackUnitId.equals(t.getPortGroupIndex().toString())).findFirst().orElse(null);

                // get port info from interface
                DevicePortWithFlowOutDto panelPortOutDto = getDevicePortWithFlowOutDto(device, anInterface, panelInterface, portMonitorSetting, type2Bandwidth, poe, privatePorts);
                slavePanelPortsOutDtos.add(panelPortOutDto);

                if (LogPrint.logPanelView) {
                    log.info("[PanelView.Result] \nifIndex:{}\nanInterface:{}\npanelInterface:{}\npanelPortOutDto:{}\n", panelPortOutDto.getIfIndex(),
                        Utils.obj2JsonStr(anInterface), Utils.obj2JsonStr(panelInterface), Utils.obj2JsonStr(panelPortOutDto));
                }

            }

            // Set Placeholders and interface connection
            slavePanelPortsOutDtos = setPlaceholderPortsV2(device, slavePanelPortsOutDtos, singlePanel, type2Bandwidth, privatePorts);
            // Unlike the master panel, the returned list is set back on the slave panel
            // explicitly.
            slavePanelOutDto.setPorts(slavePanelPortsOutDtos);

            // 构建 "port connections"
            buildConnectionInfo(slavePanelPortsOutDtos);

            // Set portLegends!
            portLegends = getPortBandwidthLegends(portLegends, slavePanelPortsOutDtos);
            // Each slave is given the same legend list object, which keeps growing with every
            // unit's ports.
            slaveItemOutDto.setBandwidthLegends(portLegends);

            slavePanelsOutDtos.add(slavePanelOutDto);
        }

        return rs;
    }

    /**
     * Indexes interfaces by ifIndex for lookup; null rows are skipped and the first row wins for a
     * repeated index. The result is a HashMap, so callers sort its keys when order matters.
     */
    private Map<Integer, Interface> queryInterfacesByDeviceIdV2(List<Interface> intefaces) {
        Map<Integer, Interface> ifIndex2Interface = new HashMap<>();

        if (Utils.isEmpty(intefaces)) {
            return ifIndex2Interface;
        }
        for (Interface inteface : intefaces) {
            if (inteface == null) {
                continue;
            }
            int ifIndex = inteface.getIndex();
            if (ifIndex2Interface.containsKey(ifIndex)) {
                continue;
            }
            ifIndex2Interface.put(inteface.getIndex(), inteface);
        }
        return ifIndex2Interface;
    }

    /**
     * Keys PoE rows by port index text; a later row with the same port index replaces an earlier
     * one, so rows of different units sharing a port index collapse to one.
     */
    private Map<String, PortPoEInfo> getIfIndex2PoEInfoV2(List<PortPoEInfo> poePorts) {
        Map<String, PortPoEInfo> poePortMap = new HashMap<>();
        if (!Utils.isEmpty(poePorts)) {
            for (PortPoEInfo port : poePorts) {
                if (port == null || port.getPortIndex() == null) {
                    continue;
                }
                poePortMap.put(port.getPortIndex().toString(), port);
            }
        }

        return poePortMap;
    }

    /**
     * Keys port monitor settings by ifIndex; rows without an index are skipped and a later
     * duplicate replaces an earlier one.
     */
    private Map<Integer, PortMonitorSetting> getIfIndex2PortMonitorSettingV2(DeviceMonitorSetting setting) {
        Map<Integer, PortMonitorSetting> rs = new HashMap<>();
        if (setting == null || Utils.isEmpty(setting.getPortMonitorSettings())) {
            return rs;
        }

        for (PortMonitorSetting portMonitorSetting : setting.getPortMonitorSettings()) {
            if (portMonitorSetting == null || portMonitorSetting.getIfIndex() == null) {
                continue;
            }
            rs.put(portMonitorSetting.getIfIndex(), portMonitorSetting);
        }
        return rs;
    }

    /**
     * Sets connectToPort on panel ports from the device's topology links, taking the device id
     * from the first port. A link is kept only when both end devices exist with status 1 and both
     * end ports are found with link status "up"; this costs up to four lookups per link. The
     * remaining links are applied through parseLink against an ifIndex index of the ports.
     */
    private void buildConnectionInfo(List<DevicePortWithFlowOutDto> panelPortsOutDtos) {
        if (Utils.isEmpty(panelPortsOutDtos)) {
            log.debug("Empty panelPortsOutDtos.");
            return;
        }

        String deviceId = panelPortsOutDtos.get(0).getDeviceId();
        List<TopoLinkElement> links = topoLinkElementDBService.queryTopoLinkBySoureceOrTarget(deviceId);
        if (Utils.isEmpty(links)) {
            log.debug("Empty topo links.");
            return;
        }

        // Walking backwards lets links.remove(i) drop an entry without shifting the ones still to
        // be visited.
        for (int i = links.size() - 1; i >= 0; i--) {
            TopoLinkElement link = links.get(i);
            String sourceId = link.getSource();
            Device sourceDev = deviceDBService
                    .queryBy(sourceId);
            if (sourceDev == null || sourceDev.getStatus() == null || sourceDev.getStatus() != 1) {
                links.remove(i);
                continue;
            }
            String target = link.getTarget();
            Device targetDev = deviceDBService
                    .queryBy(target);
            if (targetDev == null || targetDev.getStatus() == null || targetDev.getStatus() != 1) {
                links.remove(i);
                continue;
            }
            TopoLinkPort targetPort = link.getTargetLinkPort();
            Interface port = interfaceDBService.queryByDevIdAndPortIndex(target, targetPort.getPortIndex());
            if (!(port != null && "up".equalsIgnoreCase(port.getLinkStatus()))) {
                links.remove(i); // 链路断开的设备不显示
                continue;
            }
            TopoLinkPort sourcePort = link.getSourceLinkPort();
            Interface sPort = interfaceDBService.queryByDevIdAndPortIndex(sourceId, sourcePort.getPortIndex());

            if (!(sPort != null && "up".equalsIgnoreCase(sPort.getLinkStatus()))) {
                links.remove(i); // 链路断开的设备不显示
            }
        }

        // A multimap, because several DTOs can share an ifIndex text, for example a real port and
        // a placeholder built from a template entry with the same ifIndex; a link then updates all
        // of them.
        Multimap<String, DevicePortWithFlowOutDto> index2Port = HashMultimap.create();
        for (DevicePortWithFlowOutDto item : panelPortsOutDtos) {
            // a port with residents is indexed by each resident's ifIndex instead of its own
            List<DevicePortWithFlowOutDto> residents = item.getResidents();
            if (residents == null) {
                // Only numeric ifIndex text is indexed, so other ports never receive a neighbour
                // name.
                if (Utils.isNumeric(item.getIfIndex())) {
                    index2Port.put(item.getIfIndex(), item);
                }
                continue;
            }
            for (DevicePortWithFlowOutDto resident : residents) {
                if (Utils.isNumeric(resident.getIfIndex())) {
                    index2Port.put(resident.getIfIndex(), resident);
                }
            }
        }

        for (TopoLinkElement link : links) {
            parseLink(link, index2Port, deviceId);
        }
    }

    /**
     * Writes "sysName(ip)-port" into the DTOs on this device's side of one link. When the device
     * is the source the neighbour is the target, and the reverse; a link whose two ends are both
     * this device runs both branches. LACP links pair active ports by list position, e.g. source
     * actives at indexes 5 and 6 with target actives named X and Y give port 5 "name(ip)-X" and
     * port 6 "name(ip)-Y". Extra ports on the longer side are ignored, and a missing neighbour
     * name or IP skips that side.
     */
    private void parseLink(TopoLinkElement link, Multimap<String, DevicePortWithFlowOutDto> index2Port,
                           String deviceId) {
        String connectToPort = "N/A";

        String linkType = link.getLinkType();

        TopoLinkPort target = link.getTargetLinkPort();
        TopoLinkPort source = link.getSourceLinkPort();
        if (null == target || null == source) {
            log.debug("Invalid TargetLinkPort|SourceLinkPort");
            return;
        }

        if (deviceId.equals(link.getSource())) {
            String sysName = target.getDevName();
            String ip = target.getDevIp();
            if (Utils.isEmpty(sysName) || Utils.isEmpty(ip)) {
                return;
            }
            if ("LACP".equalsIgnoreCase(linkType)) {
                List<ActivePort> sourcePorts = source.getActivePorts();
                List<ActivePort> targetPorts = target.getActivePorts();
                if (!Utils.isEmpty(sourcePorts) && !Utils.isEmpty(targetPorts)) {
                    for (int i = 0; i < sourcePorts.size() && i < targetPorts.size(); i++) {
                        ActivePort sPort = sourcePorts.get(i);
                        ActivePort tPort = targetPorts.get(i);
                        connectToPort = sysName + "(" + ip + ")-" + tPort.getPortName();
                        Collection<DevicePortWithFlowOutDto> dtos = index2Port.get(sPort.getPortIndex());
                        if (!Utils.isEmpty(dtos)) {
                            for (DevicePortWithFlowOutDto dto : dtos) {
                                dto.setConnectToPort(connectToPort);
                            }
                        }
                    }
                }
            } else {
                // Without a neighbour port name, the source-side port is set to "N/A".
                String port = target.getPortName();
                if (!Utils.isEmpty(port)) {
                    connectToPort = sysName + "(" + ip + ")-" + port;
                } else {
                    connectToPort = "N/A";
                }
                Collection<DevicePortWithFlowOutDto> dtos = index2Port.get(source.getPortIndex());
                if (!Utils.isEmpty(dtos)) {
                    for (DevicePortWithFlowOutDto dto : dtos) {
                        dto.setConnectToPort(connectToPort);
                    }
                }
            }
        }

        if (deviceId.equals(link.getTarget())) {
            String sysName = source.getDevName();
            String ip = source.getDevIp();
            if (Utils.isEmpty(sysName) || Utils.isEmpty(ip)) {
                return;
            }

            if ("LACP".equalsIgnoreCase(linkType)) {
                List<ActivePort> sourcePorts = source.getActivePorts();
                List<ActivePort> targetPorts = target.getActivePorts();
                // On the target side, empty active-port lists end the method, whereas the source
                // side only skips the pairing.
                if (Utils.isEmpty(sourcePorts) || Utils.isEmpty(targetPorts)) {
                    return;
                }

                for (int i = 0; i < sourcePorts.size() && i < targetPorts.size(); i++) {
                    ActivePort sPort = sourcePorts.get(i);
                    ActivePort tPort = targetPorts.get(i);
                    connectToPort = sysName + "(" + ip + ")-" + sPort.getPortName();
                    Collection<DevicePortWithFlowOutDto> dtos = index2Port.get(tPort.getPortIndex());
                    if (!Utils.isEmpty(dtos)) {
                        for (DevicePortWithFlowOutDto dto : dtos) {
                            dto.setConnectToPort(connectToPort);
                        }
                    }
                }
            } else {
                String port = source.getPortName();
                // The target side keeps the current label when the neighbour port has no name.
                if (!Utils.isEmpty(port)) {
                    connectToPort = sysName + "(" + ip + ")-" + port;
                }

                Collection<DevicePortWithFlowOutDto> dtos = index2Port.get(target.getPortIndex());
                if (!Utils.isEmpty(dtos)) {
                    for (DevicePortWithFlowOutDto dto : dtos) {
                        dto.setConnectToPort(connectToPort);
                    }
                }
            }
        }
    }

    /**
     * Turns one panel entry and its interface into a port DTO. It starts from grey, "N/A", zero
     * traffic and "Unknown" defaults and fills layout from the panel entry. State comes from admin
     * and link status, forced to "Unknown" for an offline device or to "Error Disable" for a
     * private port flagged "true". Colour and rate come from the bandwidth settings of the entry's
     * type. Formatted traffic is added only when the device is online and port monitoring is open
     * or unset; a null panel entry leaves state and colour at their defaults.
     */
    private DevicePortWithFlowOutDto getPortFlow(Device device, final Interface anInterface,
                                                 final PanelInterface panelInterface, final PortMonitorSetting portMonitorSetting,
                                                 final Map<String, PortGlobalSetting> type2Bandwidth, final PortPoEInfo poe,
                                                 final List<PrivatePort> privatePorts) throws Exception {

        DevicePortWithFlowOutDto panelPortOutDto = new DevicePortWithFlowOutDto();

        String deviceId = device.getId();
        // A port with no monitor setting, or a setting with no flag, counts as monitored.
        boolean isOpenMonitor = portMonitorSetting != null && portMonitorSetting.getIsOpen() != null
                ? portMonitorSetting.getIsOpen()
                : true;
        // Online means the status equals the ONLINE enum value; a null status counts as offline.
        boolean isOnline = device.getStatus() != null
                && device.getStatus().intValue() == DeviceStatusEnum.ONLINE.getValue();

        panelPortOutDto.setDeviceId(deviceId);
        panelPortOutDto.setColor("#cfcfcf");
        panelPortOutDto.setConnectToPort("N/A");
        panelPortOutDto.setReceivedSpeed("0bps");
        panelPortOutDto.setTransmittedSpeed("0bps");
        panelPortOutDto.setInUcastPkts("0pps");
        panelPortOutDto.setOutUcastPkts("0pps");

        panelPortOutDto.setPortName("N/A");
        panelPortOutDto.setPortCustomName(null);
        panelPortOutDto.setRate("N/A");
        panelPortOutDto.setState("Unknown");
        panelPortOutDto.setRealIfIndex(null);
        if (poe != null && !Utils.isEmpty(poe.getStatus())) {
            panelPortOutDto.setPoeStatus(poe.getStatus());
            // Power is printed as its int value followed by "mW", and only when the PoE status
            // text is non-empty.
            panelPortOutDto.setPoePower(poe.getPower().intValue() + "mW");
        } else {
            panelPortOutDto.setPoeStatus("Not Supported");
        }

        if (panelInterface != null) {
            panelPortOutDto.setIfIndex(panelInterface.getIfIndex());
            panelPortOutDto.setIsBothUse(panelInterface.getIsBothUse());
            panelPortOutDto.setBothUsed(panelInterface.getBothUsed());
            // The custom name comes from the template entry; the live interface name goes into
            // portName further down.
            panelPortOutDto.setPortCustomName(panelInterface.getName());
            String locationStr = panelInterface.getLocation();
            // Location is set only for numeric text; setPlaceholderPortsV2 later matches positions
            // on this value.
            if (!Utils.isEmpty(locationStr) && Utils.isNumeric(locationStr)) {
                panelPortOutDto.setLocation(Integer.parseInt(locationStr));
            }
            panelPortOutDto.setPort(panelInterface.getPort());
            panelPortOutDto.setPortIndex(panelInterface.getPortIndex());
            panelPortOutDto.setType(panelInterface.getType());
            panelPortOutDto.setGroupId(panelInterface.getGroupId());

            String portBandwidthType = panelInterface.getBandwidthType();
            // The rate table is keyed by the entry's bandwidth type; an unknown type gives no
            // table and the port keeps grey and "N/A".
            PortGlobalSetting panelBandwidth = type2Bandwidth.get(portBandwidthType);
            panelPortOutDto.setPortType(portBandwidthType);
            List<PanelRate> panelRates = null;
            if (panelBandwidth != null) {
                panelRates = panelBandwidth.getBandwidths();
            }

            // A scratch copy carries status and speed, so the offline and error-disabled overrides
            // below do not change the shared interface object.
            Interface paramInterface = new Interface();
            if (anInterface != null) {
                panelPortOutDto.setDescription(anInterface.getDescription());
                paramInterface.setAdminStatus(anInterface.getAdminStatus());
                paramInterface.setLinkStatus(anInterface.getLinkStatus());
                paramInterface.setSpeed(anInterface.getSpeed());

                // Offline devices show every port as Unknown regardless of stored status; private
                // ports are checked only for online devices.
                if (!isOnline) {
                    paramInterface.setAdminStatus("Unknown");
                    paramInterface.setLinkStatus("Unknown");
                } else if (!Utils.isEmpty(privatePorts)) {
                    PrivatePort privatePort = privatePorts.stream().filter(t -> t.getIfIndex() == anInterface.getIndex())
                            .findFirst().orElse(null);
                    if (privatePort != null) {
                        String errorDisabled = privatePort.getErrorDisabled();
                        if (!Utils.isEmpty(errorDisabled) && "true".equalsIgnoreCase(errorDisabled)) {
                            paramInterface.setAdminStatus("Error Disable");
                            paramInterface.setLinkStatus("Error Disable");
                            panelPortOutDto.setErrorDisbled(true);
                            panelPortOutDto.setDisableReason(privatePort.getDisabledReason());
                        }
                    }
                }
            }

            panelPortOutDto.setState(Utils.getPortStatus(paramInterface.getAdminStatus(), paramInterface.getLinkStatus()));

            // The colour lookup sees the overridden status and the interface speed.
            PanelRate portRate = getPortRateColor(paramInterface, panelRates);
            if (portRate != null) {
                panelPortOutDto.setColor(portRate.getColor());
                panelPortOutDto.setRate(portRate.getRate());
            }
        }

        if (anInterface != null) {
            // The real ifIndex and name come from the interface, which may be a substitute chosen
            // by handleBreakoutPort.
            panelPortOutDto.setRealIfIndex(anInterface.getIndex());
            panelPortOutDto.setPortName(anInterface.getName());

            if (isOnline && isOpenMonitor) {
                setPanelPortTraffic(panelPortOutDto, anInterface);
            }
        }
        if (LogPrint.logPanelView) {
            log.info(
                    "[PanelView.getPortFlow] \nIP:{},PortIndex:{},PortState:{}\nInterface:{}\nPanelInterface:{}",
                    device.getIpAddr(), panelPortOutDto.getIfIndex(), panelPortOutDto.getState(),
                    Utils.obj2JsonStr(anInterface), Utils.obj2JsonStr(panelInterface));
        }
        return panelPortOutDto;
    }

    /**
     * Builds the port DTO and, when the panel entry carries residents, one nested DTO per resident
     * from its own interface, panel entry and monitor setting. Residents share the parent's PoE
     * row. panelInterface must be non-null because its residents are read directly.
     */
    private DevicePortWithFlowOutDto getDevicePortWithFlowOutDto(Device device, final Interface anInterface,
                                                                 final PanelInterface panelInterface, final PortMonitorSetting portMonitorSetting,
                                                                 final Map<String, PortGlobalSetting> type2Bandwidth, final PortPoEInfo poe,
                                                                 final List<PrivatePort> privatePorts) throws Exception {
        DevicePortWithFlowOutDto rs = getPortFlow(device, anInterface, panelInterface, portMonitorSetting,
                type2Bandwidth, poe, privatePorts);

        List<PanelInterface.Resident> panelResidents = panelInterface.getResidents();
        if (panelResidents != null) {
            List<DevicePortWithFlowOutDto> outResidents = new ArrayList<>();
            rs.setResidents(outResidents);

            for (PanelInterface.Resident panelResident : panelResidents) {
                DevicePortWithFlowOutDto outResident = getPortFlow(device, panelResident.getAInterface(),
                        panelResident.getPanelInterface(), panelResident.getPortMonitorSetting(), type2Bandwidth, poe,
                        privatePorts);
                outResidents.add(outResident);
            }
        }
        if (LogPrint.logPanelView) {
            log.info(
                    "[PanelView.getDevicePortWithFlowOutDto] \nIP:{}\nDevice:{}\nInterface:{}\npanelInterface:{}\npoe:{}\nprivatePorts:{}\nrs:{}",
                    device.getIpAddr(), Utils.obj2JsonStr(device), Utils.obj2JsonStr(anInterface),
                    Utils.obj2JsonStr(panelInterface), Utils.obj2JsonStr(poe),
                    Utils.obj2JsonStr(privatePorts), Utils.obj2JsonStr(rs));
        }
        return rs;
    }

    /**
     * Formats the stored traffic string into four display values; anything but exactly four
     * '#'-separated fields leaves the defaults set by getPortFlow. Each field is scaled with two
     * decimals and suffixed with "bps" or "pps". If any field fails to parse or scale, all four
     * are reset to zero, including those already set.
     */
    private void setPanelPortTraffic(DevicePortWithFlowOutDto panelPortOutDto, Interface intf) {
        if (Utils.isEmpty(intf.getTraffic())) {
            return;
        }

        // traffic is stored as "rxBits#txBits#rxPkts#txPkts"
        String traffic = intf.getTraffic();
        String[] traffValues = traffic.split("#");
        if (traffValues.length != 4) {
            return;
        }
        try {
            Map<String, Object> rxMap = Utils.upgradePackage2Higher(Double.parseDouble(traffValues[0]), 2);
            panelPortOutDto.setReceivedSpeed(rxMap.get("value").toString() + rxMap.get("unit").toString() + "bps");

            Map<String, Object> txMap = Utils.upgradePackage2Higher(Double.parseDouble(traffValues[1]), 2);
            panelPortOutDto.setTransmittedSpeed(txMap.get("value").toString() + txMap.get("unit").toString() + "bps");

            Map<String, Object> rpMap = Utils.upgradePackage2Higher(Double.parseDouble(traffValues[2]), 2);
            panelPortOutDto.setInUcastPkts(rpMap.get("value").toString() + rpMap.get("unit").toString() + "pps");

            Map<String, Object> tpMap = Utils.upgradePackage2Higher(Double.parseDouble(traffValues[3]), 2);
            panelPortOutDto.setOutUcastPkts(tpMap.get("value").toString() + tpMap.get("unit").toString() + "pps");

        } catch (Throwable e) {
            panelPortOutDto.setReceivedSpeed("0bps");
            panelPortOutDto.setTransmittedSpeed("0bps");
            panelPortOutDto.setInUcastPkts("0pps");
            panelPortOutDto.setOutUcastPkts("0pps");
        }
    }



    /**
     * Adds one port to the per-type legend map. Ports without a type, without an ifIndex, with
     * rate "N/A" or with a rate in invalidRates (case-insensitive) are skipped. The first port
     * seen for a rate fixes that rate's legend colour, and a numeric port index is added once.
     */
    private void getPortBandwidth(List<String> invalidRates,
                                    Map<String,PortLegendOutDto> type2PortLegendOutDto,
                                    DevicePortWithFlowOutDto panelPortsOutDto) {
        if(panelPortsOutDto == null
                || Utils.isEmpty(panelPortsOutDto.getPortType())
                || Utils.isEmpty(panelPortsOutDto.getIfIndex())
                || "N/A".equalsIgnoreCase(panelPortsOutDto.getRate()))
            return;

        String portType = panelPortsOutDto.getPortType();
        String rate = panelPortsOutDto.getRate();
        String color = panelPortsOutDto.getColor();
        String portIndexStr = panelPortsOutDto.getPortIndex();

        boolean isInValidRate = false;
        for(String invalidRate : invalidRates) {
            if(invalidRate.equalsIgnoreCase(rate)) {
                isInValidRate = true;
                break;
            }
        }

        if(isInValidRate)
            return;

        PortLegendOutDto portLegendOutDto = type2PortLegendOutDto.get(portType);
        if(portLegendOutDto == null) {
            portLegendOutDto = new PortLegendOutDto();
            type2PortLegendOutDto.put(portType,portLegendOutDto);
        }

        List<PanelRate> rates = portLegendOutDto.getRates();
        if(Utils.isEmpty(rates))
            rates = new ArrayList<>();

        boolean isFind = false;
        for(PanelRate panelRate : rates) {
            if(panelRate != null && rate.equalsIgnoreCase(panelRate.getRate())) {
                isFind = true;
                break;
            }
        }
        if(!isFind) {
            PanelRate panelRate = new PanelRate();
            panelRate.setColor(color);
            panelRate.setRate(rate);
            rates.add(panelRate);
            portLegendOutDto.setRates(rates);
        }

        // A non-numeric port index still contributes its rate, but no index.
        if(Utils.isEmpty(portIndexStr) || !Utils.isNumeric(portIndexStr))
            return;

        List<Integer> portIndexs = portLegendOutDto.getPortIndexs();
        if(Utils.isEmpty(portIndexs))
            portIndexs = new ArrayList<>();

        int portIndex = Integer.parseInt(portIndexStr);
        if(!portIndexs.contains(portIndex))
            portIndexs.add(portIndex);
        portLegendOutDto.setPortIndexs(portIndexs);
    }


    /**
     * Merges the ports' rates into the given legend list and returns it; a null list is replaced
     * by a new one. Typed legends already in the list are found by type and extended. New types
     * are built untyped in the map and then copied into typed legends appended to the list.
     * Example: an empty list and two "SFP+" ports with the same rate at port indexes 26 and 25
     * give one legend typed "SFP+" with that rate and indexes [25, 26].
     */
    private List<PortLegendOutDto> getPortBandwidthLegends(
                                            List<PortLegendOutDto> portLegends,
                                            List<DevicePortWithFlowOutDto> panelPortsOutDtos) {
        if(portLegends == null)
            portLegends = new ArrayList<>();

        if(Utils.isEmpty(panelPortsOutDtos))
            return portLegends;

        // Ports in these states have a colour but no rate the legend shows.
        List<String> invalidRates = new ArrayList<String>(
                                        Arrays.asList("LinkDown", "Disable", "Error Disable", "Unknown"));

        Map<String,PortLegendOutDto> type2PortLegendOutDto = new HashMap<>();
        for(PortLegendOutDto panelPortsOutDto : portLegends) {
            if(panelPortsOutDto == null || Utils.isEmpty(panelPortsOutDto.getType()))
                continue;

            String type = panelPortsOutDto.getType();
            type2PortLegendOutDto.put(type,panelPortsOutDto);
        }

        for(DevicePortWithFlowOutDto panelPortsOutDto : panelPortsOutDtos) {
            List<DevicePortWithFlowOutDto> residents = panelPortsOutDto.getResidents();

            // 1. 处理masterDevice的端口带宽图例数据
            getPortBandwidth(invalidRates, type2PortLegendOutDto, panelPortsOutDto);

            // 2. 处理residentDevice的端口带宽图例数据
            if(residents != null) {
                for(DevicePortWithFlowOutDto resident : residents)
                    getPortBandwidth(invalidRates, type2PortLegendOutDto, resident);
            }
        }

        for(String type : type2PortLegendOutDto.keySet()) {
            PortLegendOutDto typeLegend = type2PortLegendOutDto.get(type);
            if(typeLegend == null)
                continue;

            PortLegendOutDto portLegendOutDto = new PortLegendOutDto();
            portLegendOutDto.setType(type);

            // Port indexes are sorted for every type, including legends that already existed.
            if(!Utils.isEmpty(typeLegend.getPortIndexs()))
                Collections.sort(typeLegend.getPortIndexs());
            // Legends already in portLegends were updated in place and are not appended again.
            if(!Utils.isEmpty(typeLegend.getType()))
                continue;
            portLegendOutDto.setPortIndexs(typeLegend.getPortIndexs());
            portLegendOutDto.setRates(typeLegend.getRates());

            portLegends.add(portLegendOutDto);
        }

        return portLegends;
    }



    /**
     * Adds grey placeholder ports for template positions with no port and returns the list sorted
     * by location. Position is the entry's index in the panel entry list, so a real port occupies
     * position i only if its location, parsed from the template, equals i. A placeholder whose
     * both-use partner is already shown takes the partner's real ifIndex, state "Down" and the
     * "Down" colour. A null panel or an empty entry list returns the input unchanged, even when it
     * is null.
     */
    private List<DevicePortWithFlowOutDto> setPlaceholderPortsV2(
                                            Device device,
                                            List<DevicePortWithFlowOutDto> ports,
                                            SinglePanel singlePanel,
                                            final Map<String, PortGlobalSetting> type2Bandwidth,
                                            List<PrivatePort> privatePorts) {
        // 进行数据校验
        if((singlePanel == null) || Utils.isEmpty(singlePanel.getPanelInterfaces()))
            return ports;
        if(Utils.isEmpty(ports))
            ports = new ArrayList<>();

        boolean isLocationEqsI = false;
        List<PanelInterface> panelInterfaces = singlePanel.getPanelInterfaces();

        for(int i = 0; i < panelInterfaces.size(); i++) {
            PanelInterface panelInterface = panelInterfaces.get(i);
            if(panelInterface == null) continue;

            isLocationEqsI = false;
            // A linear scan per entry, so cost grows with entries times ports.
            for(DevicePortWithFlowOutDto port : ports) {
                if(port != null && port.getLocation() != null
                    && port.getLocation() == i) {
                    isLocationEqsI = true;
                    break;
                }
            }

            if(!isLocationEqsI) {
                if(LogPrint.logPanelView)
                    log.info("[setPlaceholderPortsV2 @ {}] location:{},ifIndex:{},bothUsed:{},panelInterface:{}",
                            device.getIpAddr(),i, panelInterface.getIfIndex(), panelInterface.getBothUsed(),Utils.obj2JsonStr(panelInterface));

                DevicePortWithFlowOutDto panelPortOutDto = new DevicePortWithFlowOutDto();
                panelPortOutDto.setDeviceId(device.getId());
                panelPortOutDto.setColor("#cfcfcf");    // 浅灰色 207,207,207
                panelPortOutDto.setConnectToPort("N/A");
                panelPortOutDto.setReceivedSpeed("0bps");
                panelPortOutDto.setTransmittedSpeed("0bps");
                panelPortOutDto.setInUcastPkts("0pps");
                panelPortOutDto.setOutUcastPkts("0pps");
                panelPortOutDto.setPortName("N/A");
                panelPortOutDto.setPortCustomName(panelInterface.getName());
                panelPortOutDto.setRate("N/A");

                panelPortOutDto.setIfIndex(panelInterface.getIfIndex());

                panelPortOutDto.setIsBothUse(panelInterface.getIsBothUse());
                panelPortOutDto.setBothUsed(panelInterface.getBothUsed());

                // The placeholder's location is its list position, which is what the final sort
                // orders by.
                panelPortOutDto.setLocation(i);
                panelPortOutDto.setPort(panelInterface.getPort());
                panelPortOutDto.setPortIndex(panelInterface.getPortIndex());
                panelPortOutDto.setType(panelInterface.getType());
                panelPortOutDto.setGroupId(panelInterface.getGroupId());

                panelPortOutDto.setState("Unknown");

                String portType = panelInterface.getBandwidthType();
                panelPortOutDto.setPortType(portType);

                // 用于判断该端口是否为BothUsePort
                boolean isBothUsePort = false;
                String bothUsed = panelInterface.getBothUsed();
                // Both-use pairing needs a numeric partner position b and an existing port at
                // location b whose own partner value equals i, e.g. entry 26 with partner "24"
                // pairs with the port at 24 whose partner is "26".
                if(!Utils.isEmpty(bothUsed) && Utils.isNumeric(bothUsed)) {
                    for(DevicePortWithFlowOutDto port : ports) {
                        if((port != null) && (port.getLocation() != null) && (!Utils.isEmpty(port.getBothUsed()))) {

                            if(port.getLocation() == Integer.valueOf(bothUsed).intValue()
                                && Integer.valueOf(port.getBothUsed()).intValue() == i) {

                                panelPortOutDto.setRealIfIndex(port.getRealIfIndex());
                                isBothUsePort = true;
                                if(LogPrint.logPanelView)
                                    log.info("[setPlaceholderPortsV2 @ bothUsedPort] port:{}", Utils.obj2JsonStr(port));
                                break;
                            }
                        }
                    }
                }

                if(isBothUsePort) {
                    // The state is set before the colour search because the search compares rate
                    // types with it.
                    panelPortOutDto.setState("Down");

                    // 设置该bothUse端口的颜色
                    PortGlobalSetting panelBandwidth = type2Bandwidth.get(panelPortOutDto.getPortType());
                    List<PanelRate> panelRates = new ArrayList<>();
                    if(panelBandwidth != null && !Utils.isEmpty(panelBandwidth.getBandwidths()))
                        panelRates = panelBandwidth.getBandwidths();

                    // The colour comes from the first rate entry whose type equals "Down"; with
                    // none, the placeholder stays grey.
                    for(PanelRate panelRate : panelRates) {
                        if(panelRate != null &&
                                panelPortOutDto.getState().equalsIgnoreCase(panelRate.getRateType())) {
                            panelPortOutDto.setColor(panelRate.getColor());
                            break;
                        }
                    }
                }

                ports.add(panelPortOutDto);
            }
        }

        // 按照location进行排序
        if(!Utils.isEmpty(ports))
            Collections.sort(ports, (s1, s2) ->
                    (s1.getLocation() == null ? 0 : s1.getLocation()) - (s2.getLocation() == null ? 0 : s2.getLocation()));

        return ports;
    }


    /**
     * Chooses the colour entry for a port. An Up port needs an "Up" entry whose value equals its
     * speed, e.g. speed 1,000,000,000 matches an Up entry of value 1000000000, and a null speed is
     * compared as 0. Any other state matches the first entry whose type equals the state text.
     * With no match, the first "Down" entry is used, and null is returned when there is none or
     * when the inputs are empty.
     */
    private PanelRate getPortRateColor(
                                        Interface portInfo,
                                        List<PanelRate> panelRates) throws Exception {
        PanelRate portRate = null;
        if(portInfo == null || Utils.isEmpty(panelRates))
            return portRate;

        String state = Utils.getPortStatus(portInfo.getAdminStatus(), portInfo.getLinkStatus());
        if("Up".equalsIgnoreCase(state)) {
            for(PanelRate panelRate : panelRates) {
                if(panelRate != null && "Up".equalsIgnoreCase(panelRate.getRateType())) {
                    long rate = portInfo.getSpeed() == null ? 0 : portInfo.getSpeed();
                    if(rate == panelRate.getValue()) {
                        portRate = panelRate;
                        break;
                    }
                }
            }
        } else {
            for(PanelRate panelRate : panelRates) {
                if(panelRate != null && state.equalsIgnoreCase(panelRate.getRateType())) {
                    portRate = panelRate;
                    break;
                }
            }
        }

        // Log the matching result
        if(LogPrint.logPanelView)
            log.info("!!![PortRateColor] The port rate color data was not found.\n" +
                        "portState:{}\n" +
                        "portRate:{}\n" +
                        "state:{}\n" +
                        "speed:{}\n" +
                        "portInfo:{}\n" +
                        "panelRates:{}",
                    portInfo.getAdminStatus() + ":" + portInfo.getLinkStatus(),portRate,state,portInfo.getSpeed(),
                    Utils.obj2JsonStr(portInfo), Utils.obj2JsonStr(panelRates));

        // 避免出现"未查找到指定的端口速率颜色"的情况,防止前端无填充颜色
        if(portRate == null) {
            for(PanelRate panelRate : panelRates) {
                if("Down".equalsIgnoreCase(panelRate.getRateType())) {
                    portRate = panelRate;
                    break;
                }
            }
        }

        return portRate;
    }


    /**
     * Loads every port global setting once and keys it by bandwidth type; entries without a type
     * are dropped and a later duplicate type replaces an earlier one.
     */
    private Map<String, PortGlobalSetting> queryPanelBandwidthSettings() {
        Map<String, PortGlobalSetting> type2Bandwidth = new HashMap<>();
        List<PortGlobalSetting> panelBandwidths = panelBandwidthDBService.queryAllBandwidths();
        if(Utils.isEmpty(panelBandwidths)) return type2Bandwidth;

        for(PortGlobalSetting panelBandwidth : panelBandwidths) {
            if(panelBandwidth != null && !Utils.isEmpty(panelBandwidth.getType())) {
                String type = panelBandwidth.getType();
                type2Bandwidth.put(type,panelBandwidth);
            }
        }

        return type2Bandwidth;
    }


    /**
     * Maps template keys to panel entries for one panel while shifting the entries into device
     * numbering. For each entry with a non-empty type other than "0" and a numeric ifIndex, the
     * value ifIndex + startIfindex - ifIndexStart is written back into the entry. The key is
     * converted back to template numbering, e.g. start 53, panel start 1 and "8" give stored "60"
     * under key 8. The first entry per key wins, unless private ports at that ifIndex select a
     * fibre or non-fibre twin entry.
     */
    private Map<Integer, PanelInterface> getIfIndex2PanelInterface(
                                                                    String deviceId,
                                                                    int startIfindex,
                                                                    SinglePanel singlePanel,
                                                                    List<PrivatePort> privatePorts) {
        Map<Integer, PanelInterface> ifIndex2PanelInterface = new HashMap<>();
        if(singlePanel == null || Utils.isEmpty(singlePanel.getPanelInterfaces()))
            return ifIndex2PanelInterface;

        if(Utils.isEmpty(privatePorts))
            privatePorts = new ArrayList<>();

        // Private ports grouped by ifIndex, used to pick between twin entries below.
        Map<Integer, List<PrivatePort>> ifIndex2PrivatePorts =
                privatePorts.stream().collect(Collectors.groupingBy(PrivatePort::getIfIndex));
        if(LogPrint.logPanelView)
            log.info("[FiberPort @ {}] ifIndex2PrivatePorts:{}", deviceId,
                    Utils.obj2JsonStr(ifIndex2PrivatePorts));

        List<PanelInterface> panelInterfaces = singlePanel.getPanelInterfaces();
        for(int i = 0; i < panelInterfaces.size(); i++) {
            PanelInterface panelInterface = panelInterfaces.get(i);
            if(panelInterface == null) continue;

            PanelInterface realPanelInterface = panelInterface;
            String type = panelInterface.getType();
            String ifIndexStr = panelInterface.getIfIndex();
            // Entries of type "0" or with a non-numeric ifIndex are left out of the map and are
            // not shifted.
            if(!Utils.isEmpty(type) && Utils.isNumeric(ifIndexStr) && !"0".equalsIgnoreCase(type)) {
                int ifIndex = Integer.parseInt(ifIndexStr) + startIfindex - singlePanel.getIfIndexStart();
                ifIndexStr = Integer.toString(ifIndex, 10);
                // The write-back changes the template's own entry object, so port DTOs later show
                // the shifted ifIndex, and a later call on the same object starts from the shifted
                // value.
                panelInterface.setIfIndex(ifIndexStr);

                if(!ifIndex2PanelInterface.containsKey(ifIndex)) {
                    List<PrivatePort> ifIndexPrivatePorts = ifIndex2PrivatePorts.get(ifIndex);
                    if(!Utils.isEmpty(ifIndexPrivatePorts)) {
                        // An ifIndex counts as fibre when any private port there has medium
                        // "fiber" and link "up"; otherwise the search looks for a type containing
                        // "single".
                        boolean isFiberPort = ifIndexPrivatePorts.stream().filter(
                                t -> "fiber".equalsIgnoreCase(t.getMediumType()) &&
                                        "up".equalsIgnoreCase(t.getLinkStatus())).findAny().isPresent();
                        String typeStr = isFiberPort ? "fiber" : "single";

                        // 优化数据,避免出现ifIndex与type不对应的情况
                        for(PanelInterface rePanelInterface : panelInterfaces) {
                            if(rePanelInterface == null) continue;

                            String reType = rePanelInterface.getType();
                            String reIfIndexStr = rePanelInterface.getIfIndex();
                            // The twin must have a type containing the chosen word
                            // (case-insensitive) and the same ifIndex text, e.g. an
                            // "sfpFiberPorts" entry at "60" replaces another entry at "60" when
                            // that port's fibre link is up.
                            if(!Utils.isEmpty(reType) && !"0".equalsIgnoreCase(reType) &&
                                    reType.toLowerCase().contains(typeStr) &&
                                    Utils.isNumeric(reIfIndexStr) && reIfIndexStr.equalsIgnoreCase(ifIndexStr)) {
                                realPanelInterface = rePanelInterface;
                                break;
                            }
                        }

                        if(isFiberPort && LogPrint.logPanelView)
                            log.info("[FiberPort] devId:{},ifIndex:{}\npanelInterface:{}\nifIndexPrivatePorts:{}",
                                    deviceId,ifIndexStr,
                                Utils.obj2JsonStr(realPanelInterface), Utils.obj2JsonStr(ifIndexPrivatePorts));
                    }

                    // 以面板模板中的ifIndex作为key
                    ifIndex = ifIndex - startIfindex + singlePanel.getIfIndexStart();
                    ifIndex2PanelInterface.put(ifIndex, realPanelInterface);
                }
            }
        }

        return ifIndex2PanelInterface;
    }


    /**
     * Returns the neighbour label for one port from a single topology link lookup, or null. As
     * source it uses "name(ip)-portName"; as target it uses "name/ip/portIndex", a different
     * format from parseLink. Any missing part leaves null.
     */
    @Deprecated
    private String getDevicePortConnectPort(String deviceId, String portIndex) {
        String connectToPort = null;

        TopoLinkElement topoLinkElement = topoLinkElementDBService.queryByDeviceIdAndPort(deviceId, portIndex);
        if(topoLinkElement == null) return connectToPort;

        if(deviceId.equals(topoLinkElement.getSource()) && topoLinkElement.getTargetLinkPort() != null) {
            String sysName = topoLinkElement.getTargetLinkPort().getDevName();
            String ip = topoLinkElement.getTargetLinkPort().getDevIp();
            String port = topoLinkElement.getTargetLinkPort().getPortName();
            if(!Utils.isEmpty(sysName) && !Utils.isEmpty(ip) && !Utils.isEmpty(port)) {
                connectToPort = sysName + "(" + ip + ")-" + port;
            }
        }

        if(deviceId.equals(topoLinkElement.getTarget()) && topoLinkElement.getSourceLinkPort() != null) {
            String sysName = topoLinkElement.getSourceLinkPort().getDevName();
            String ip = topoLinkElement.getSourceLinkPort().getDevIp();
            String port = topoLinkElement.getSourceLinkPort().getPortIndex();
            if(!Utils.isEmpty(sysName) && !Utils.isEmpty(ip) && !Utils.isEmpty(port)) {
                connectToPort = sysName + "/" + ip + "/" + port;
            }
        }

        return connectToPort;
    }

    /**
     * Lists interface traffic for a device, with monitored and total port counts. pageNo 0 returns
     * every interface of the device; other pages come from a query by the device's MAC and network
     * id. Interfaces outside the port range reported by devicePortUtils are skipped and speeds are
     * converted. Down ports lose their traffic values, while the others get scaled octet values
     * with units.
     */
    @Override
    public InterfaceFlowInfoOutDto listInterfaceFlows(String deviceId, Integer pageNo, Integer pageSize) throws Exception {
        InterfaceFlowInfoOutDto rs = new InterfaceFlowInfoOutDto();
        rs.setInterfaces(new ArrayList<>());
        rs.setMonitorIfNum(0);
        rs.setTotalIfNum(0);
        rs.setInterfaceNum(0);
        int monitorIfNum = 0;
        // The assembler converts each Interface to InterfaceDTO after its speed has been
        // rewritten.
        InterfaceDtoAssembler assembler = new InterfaceDtoAssembler();
        if (Utils.isEmpty(deviceId)) {
            return rs;
        }
        Device device = deviceDBService.queryDeviceById(deviceId, new String[0]);
        if (device == null) {
            return rs;
        }
        List<Interface> allInterfaces = interfaceDBService.queryByDevId(deviceId);
        if (Utils.isEmpty(allInterfaces)) {
            return rs;
        }
        List<Interface> interfaces = null;
        if (0 == pageNo) {
            interfaces = allInterfaces;
        } else {
            interfaces = interfaceDBService.queryByMacAndNetIdPage(device.getMacAddr(), device.getNetworkId(), pageNo, pageSize);
        }
        if (Utils.isEmpty(interfaces)) {
            return rs;
        }
        DeviceMonitorSetting deviceMonitorSetting = deviceMonitorSettingDBService.queryByDeviceId(deviceId, new String[]{"portMonitorSettings"});
        Map<Integer, PortMonitorSetting> index2PortMonitorSetting = new HashMap<>();
        if (deviceMonitorSetting != null && !Utils.isEmpty(deviceMonitorSetting.getPortMonitorSettings())) {
            List<PortMonitorSetting> portMonitorSettings = deviceMonitorSetting.getPortMonitorSettings();
            for (PortMonitorSetting portMonitorSetting : portMonitorSettings) {
                if (portMonitorSetting == null) {
                    continue;
                }
                index2PortMonitorSetting.put(portMonitorSetting.getIfIndex(), portMonitorSetting);
            }
        }
        JSONObject portSizeInfo = devicePortUtils.getPortInfoByDeviceId(deviceId);
        // The port count and index bounds come from devicePortUtils, not from the interface rows.
        int total = portSizeInfo.getIntValue("portCount");
        int minIndex = portSizeInfo.getIntValue("minIndex");
        int maxIndex = portSizeInfo.getIntValue("maxIndex");

        for (int i = 0; i < interfaces.size(); i++) {
            Interface anInterface = interfaces.get(i);
            if (anInterface == null) {
                continue;
            }
            // The range is inclusive, e.g. min 1 and max 52 keep indexes 1 through 52.
            if (anInterface.getIndex() > maxIndex || anInterface.getIndex() < minIndex) {
                continue;
            }
            // speed is converted to Mbps
            long speed = anInterface.getSpeed() == null ? 0 : anInterface.getSpeed();
            // This overwrites the speed on the queried Interface object itself. Integer division
            // truncates, so 1,000,000,000 becomes 1000, but 500,000 becomes 0. A null speed gives 0.
            anInterface.setSpeed(speed / 1000 / 1000);
            InterfaceDTO dto = assembler.toDto(anInterface);
            if (Utils.isEmpty(dto.getName())) {
                // The fallback name is the ifIndex and port index joined by a slash, e.g. "12/3".
                dto.setName(anInterface.getIndex() + "/" + anInterface.getPortIndex());
            }

            // Down ports have all four traffic values cleared to null, whereas other ports get
            // zeros for missing values.
            if ("Down".equalsIgnoreCase(dto.getStatus())) {
                dto.setInUcastPkts(null);
                dto.setOutUcastPkts(null);
                dto.setOutOctets(null);
                dto.setInOctets(null);
            } else {
                if (dto.getInUcastPkts() == null) {
                    dto.setInUcastPkts(0.0);
                }
                if (dto.getOutUcastPkts() == null) {
                    dto.setOutUcastPkts(0.0);
                }
                Double inOctetsStr = dto.getInOctets() == null ? 0.0 : dto.getInOctets();
                Double outOctetsStr = dto.getOutOctets() == null ? 0.0 : dto.getOutOctets();
                // Octets are scaled as stored, without the ×8 used in queryInterfaceSettings, with
                // two decimals and the unit kept in a separate field.
                Map<String, Object> inOctetsUpgradeRs = Utils.upgradePackage2Higher(inOctetsStr, 2);
                dto.setInOctets((Double) inOctetsUpgradeRs.get("value"));
                dto.setInOctetsUnit(inOctetsUpgradeRs.get("unit").toString());
                Map<String, Object> outOctetsUpgradeRs = Utils.upgradePackage2Higher(outOctetsStr, 2);
                dto.setOutOctets((Double) outOctetsUpgradeRs.get("value"));
                dto.setOutOctetsUnit(outOctetsUpgradeRs.get("unit").toString());
            }
            rs.getInterfaces().add(dto);
        }


        // Counts over every interface of the device regardless of the page, applying only the
        // upper index bound.
        if (!Utils.isEmpty(allInterfaces)) {
            for (int i = 0; i < allInterfaces.size(); i++) {
                Interface anInterface = allInterfaces.get(i);
                int index = anInterface.getIndex();
                if (index > maxIndex) {
                    continue;
                }
                PortMonitorSetting portMonitorSetting = index2PortMonitorSetting.get(index);
                boolean isOpen = false;
                if (portMonitorSetting != null) {
                    isOpen = portMonitorSetting.getIsOpen() == null ? false : portMonitorSetting.getIsOpen();
                }
                if (isOpen) {
                    monitorIfNum++;
                }
            }
        }
        rs.setMonitorIfNum(monitorIfNum);
        // Total and interface number are both the devicePortUtils port count, not the number of
        // rows returned.
        rs.setTotalIfNum(total);
        rs.setInterfaceNum(total);

        return rs;
    }

    /**
     * Returns one page of per-interface setting rows plus counts. Each row holds index, port
     * index, name, type, admin state, speed, monitor and alarm switches and status; rows with
     * monitoring on also get scaled packet and octet values. Rows are sorted by ifIndex and cut to
     * the page. "interfaceCount" is monitored/total over all rows and "interfaceNum" is the row
     * count; a missing device or no interfaces returns "0/0", an empty list and 0.
     */
    @Override
    public Map<String, Object> queryInterfaceSettings(String deviceId, Integer pageNo, Integer pageSize) throws Exception {
        Map<String, Object> map = new HashMap<>();
        List<Map<String, Object>> interfaceList = new ArrayList<>();
        List<Map<String, Object>> subList = new ArrayList<>();
        int open = 0;
        int total = 0;
        // Defaults returned by the early exits.
        map.put("interfaceCount", open + "/" + total);
        map.put("interfaceList", subList);
        map.put("interfaceNum", interfaceList.size());
        Device device = deviceDBService.queryDeviceById(deviceId, new String[0]);
        if (device == null) {
            return map;
        }
        List<Interface> list = devicePortUtils.getInterfaceByDeviceId(deviceId);
        if (Utils.isEmpty(list)) {
            return map;
        }
        List<PrivatePort> privatePorts = privatePortDBService.queryByDeviceId(deviceId);
        DeviceMonitorSetting deviceMonitorSetting = deviceMonitorSettingDBService.queryByDeviceId(deviceId, new String[]{"portMonitorSettings"});
        Map<Integer, PortMonitorSetting> index2PortMonitorSetting = new HashMap<>();
        if (deviceMonitorSetting != null && !Utils.isEmpty(deviceMonitorSetting.getPortMonitorSettings())) {
            List<PortMonitorSetting> portMonitorSettings = deviceMonitorSetting.getPortMonitorSettings();
            for (PortMonitorSetting portMonitorSetting : portMonitorSettings) {
                if (portMonitorSetting == null) {
                    continue;
                }
                index2PortMonitorSetting.put(portMonitorSetting.getIfIndex(), portMonitorSetting);
            }
        }
        Map<Integer, PortAlarmSetting> index2PortAlarmSetting = new HashMap<>();
        // Alarm settings of the device keyed by ifIndex; a later duplicate replaces an earlier
        // one.
        List<DeviceAlarmSetting> deviceAlarmSettings = deviceAlarmSettingDBService.queryByDevIdsOrIfIndexs(Arrays.asList(deviceId), null);
        if (!Utils.isEmpty(deviceAlarmSettings)) {
            for (DeviceAlarmSetting deviceAlarmSetting : deviceAlarmSettings) {
                if (deviceAlarmSetting == null) {
                    continue;
                }
                if (Utils.isEmpty(deviceAlarmSetting.getPortAlarmSettings())) {
                    continue;
                }
                List<PortAlarmSetting> portAlarmSettings = deviceAlarmSetting.getPortAlarmSettings();
                for (PortAlarmSetting portAlarmSetting : portAlarmSettings) {
                    if (portAlarmSetting == null) {
                        continue;
                    }
                    index2PortAlarmSetting.put(portAlarmSetting.getIfIndex(), portAlarmSetting);
                }
            }
        }
        for (int i = 0; i < list.size(); i++) {
            Interface anInterface = list.get(i);
            if (anInterface == null) {
                continue;
            }
            int index = anInterface.getIndex();
            int portIndex = anInterface.getPortIndex();
            Map<String, Object> item = new HashMap<>();
            PortMonitorSetting portMonitorSetting = index2PortMonitorSetting.get(index);
            PortAlarmSetting portAlarmSetting = index2PortAlarmSetting.get(index);
            // A missing setting or flag counts as off here, unlike the panel view, where a port
            // with no setting is treated as monitored.
            boolean isOpen = portMonitorSetting != null && portMonitorSetting.getIsOpen() != null && portMonitorSetting.getIsOpen();
            boolean isOpenAlarm = portAlarmSetting != null && portAlarmSetting.getIsOpen() != null && portAlarmSetting.getIsOpen();
            String portName = anInterface.getName();
            item.put("interfaceIndex", index);
            item.put("instanceId", deviceId);
            item.put("portIndex", portIndex);
            item.put("monitorOnOff", isOpen);
            item.put("alarmOnOff", isOpenAlarm);
            item.put("interfaceName", Utils.isEmpty(portName) ? "N/A" : portName);
            item.put("portType", Utils.isEmpty(anInterface.getType()) ? "N/A" : anInterface.getType());
            boolean adminStatus = "Up".equalsIgnoreCase(anInterface.getAdminStatus()) ? true : false;
            item.put("adminStatus", adminStatus);
            long speed = anInterface.getSpeed() == null ? 0 : anInterface.getSpeed();
            // Same division as the panel view, e.g. 100,000,000 gives 100.
            item.put("speed", speed / 1000 / 1000);
            boolean monitorOnOff = (Boolean) item.get("monitorOnOff");
            if (monitorOnOff) {
                // Packet rates are scaled with base 1000 and two decimals and printed as value
                // plus the returned unit.
                Map<String, String> inUcastPktsUpgradeRs = Utils.upgradeUnit(anInterface.getInUcastPkts() == null ? 0.0 : anInterface.getInUcastPkts(), 2, "", 1000.0);
                item.put("inUcastPkts", inUcastPktsUpgradeRs.get("value") + inUcastPktsUpgradeRs.get("unit"));
                Map<String, String> outUcastPktsUpgradeRs = Utils.upgradeUnit(anInterface.getOutUcastPkts() == null ? 0.0 : anInterface.getOutUcastPkts(), 2, "", 1000.0);
                item.put("outUcastPkts", outUcastPktsUpgradeRs.get("value") + outUcastPktsUpgradeRs.get("unit"));

                // octets are converted to bits before scaling
                double inOctetsStr = anInterface.getInOctets() == null ? 0.0 : anInterface.getInOctets();
                double outOctetsStr = anInterface.getOutOctets() == null ? 0.0 : anInterface.getOutOctets();
                // e.g. 125000 octets become 1,000,000 before upgradeUnit scales by 1000 with two
                // decimals.
                Map<String, String> inOctetsUpgradeRs = Utils.upgradeUnit(inOctetsStr * 8, 2, "", 1000.0);
                String inOctetsValue = inOctetsUpgradeRs.get("value") + inOctetsUpgradeRs.get("unit");
                item.put("inOctets", inOctetsValue);
                Map<String, String> outOctetsUpgradeRs = Utils.upgradeUnit(outOctetsStr * 8, 2, "", 1000.0);
                String outOctetsValue = outOctetsUpgradeRs.get("value") + outOctetsUpgradeRs.get("unit");
                item.put("outOctets", outOctetsValue);
            }
            item.put("status", Utils.getPortStatus(anInterface.getAdminStatus(), anInterface.getLinkStatus()));
            // Offline devices show "Unknown"; online ones show "Error Disable" with the reason for
            // a private port flagged "true", and otherwise the computed status.
            if (device.getStatus() != null && device.getStatus().intValue() == DeviceStatusEnum.ONLINE.getValue()) {
                if (!Utils.isEmpty(privatePorts)) {
                    PrivatePort privatePort = privatePorts.stream().filter(t -> t.getIfIndex() == index).findFirst().orElse(null);
                    if (privatePort != null && !Utils.isEmpty(privatePort.getErrorDisabled()) && "true".equalsIgnoreCase(privatePort.getErrorDisabled())) {
                        item.put("status", "Error Disable");
                        item.put("disableReason", privatePort.getDisabledReason());
                    }
                }
            } else {
                item.put("status", "Unknown");
            }
            total++;
            if (isOpen) {
                open++;
            }
            interfaceList.add(item);
        }

        if (Utils.isEmpty(interfaceList)) {
            return map;
        }
        Collections.sort(interfaceList, (s1, s2) -> Integer.valueOf(s1.get("interfaceIndex").toString()).compareTo(Integer.valueOf(s2.get("interfaceIndex").toString())));
        // Pages are 1-based: with page size 10 over 25 rows, page 2 gives rows 10 to 19, page 3
        // gives rows 20 to 24, and page 4 starts at 30 so the page is empty.
        int start = (pageNo - 1) * pageSize;
        int end = start + pageSize;
        if (start < interfaceList.size()) {
            end = end < interfaceList.size() ? end : interfaceList.size();
            // subList is a view of the sorted list, so the statistic entries are added to the same
            // row maps.
            subList = interfaceList.subList(start, end);
            for (Map<String, Object> item : subList) {
                List<PortStatusOutDto> statisticStatus = new ArrayList<>();
                item.put("statisticStatus", statisticStatus);
            }
        }

        map.put("interfaceCount", open + "/" + total);
        map.put("interfaceList", subList);
        map.put("interfaceNum", interfaceList.size());
        return map;
    }

    /**
     * Picks the interfaces belonging to the given stack units. For a model name with the prefix
     * tested below, it takes the interfaces at consecutive ifIndexes from the unit's start port,
     * e.g. start 27 with 26 ports takes 27 to 52 where present. Other units are matched by the
     * name prefix of their start port. If any unit's prefix cannot be found, or matches nothing,
     * the method returns the whole input list at once, discarding units already collected.
     */
    public List<Interface> findStackInterface(List<StackInfo> stackInfos, List<Interface> interfaces) {
        List<Interface> list = Lists.newArrayList();
        if (Utils.isEmpty(stackInfos) || Utils.isEmpty(interfaces)) {
            return list;
        }
        Map<Integer, Interface> ifIndex2Interface = queryInterfacesByDeviceIdV2(interfaces);
        for (StackInfo stackInfo : stackInfos) {
            boolean flag = false;
            int startIndex = stackInfo.getUnitStartPort();
            int numberOfPorts = stackInfo.getUnitNumberOfPorts();
            String modelName = stackInfo.getUnitModuleName();
            if (LogPrint.logPanelView) {
                log.info("[PanelView @ FindInterface] \nstartIndex:{},numberOfPorts:{},modelName:{}\nifIndex2Interface:{}",
                        startIndex, numberOfPorts, modelName, Utils.obj2JsonStr(ifIndex2Interface));
            }
            if (!Utils.isEmpty(modelName) && modelName.startsWith("DGS-3120")) {
                for (int j = 0; j < numberOfPorts; j++) {
                    Interface anInterface = ifIndex2Interface.get(startIndex + j);
                    if (anInterface != null) {
                        list.add(anInterface);
                    }
                }
                continue;
            }
            // the unit's interfaces share the name prefix of its first port ("x/" or "x:")
            Interface port = ifIndex2Interface.get(startIndex);
            if (port != null) {
                String ifName = port.getName();
                if (!Utils.isEmpty(ifName)) {
                    // A name with a slash uses its first part plus the slash, e.g. "2/0/1" gives
                    // "2/"; otherwise a name of exactly two colon parts uses the part before the
                    // colon, e.g. "2:1" gives "2".
                    String[] arr = ifName.split("/");
                    String ifNameFlag = null;
                    if (arr.length >= 2) {
                        flag = true;
                        ifNameFlag = arr[0] + "/";
                    }
                    if (!flag) {
                        arr = ifName.split(":");
                        if (arr.length == 2) {
                            flag = true;
                            ifNameFlag = arr[0];
                        }
                    }
                    if (flag) {
                        String startString = ifNameFlag;
                        // Filtering keeps the input order of the interfaces.
                        List<Interface> portInterfaces = interfaces.stream().filter(t -> t.getName().startsWith(startString)).collect(Collectors.toList());
                        if (!Utils.isEmpty(portInterfaces)) {
                            list.addAll(portInterfaces);
                        } else {
                            flag = false;
                        }
                    }
                }
            }
            if (!flag) {
                log.warn("[FindStackPort] Return all interfaces!!!");
                return interfaces;
            }
        }
        return list;
    }

    /**
     * Lists the stored stack rows of a device as DTOs; a missing device is logged and yields an
     * empty list.
     */
    @Override
    public List<StackListInfoDto> queryStackListInfo(String deviceId) {
        List<StackListInfoDto> stackListInfoDtos = new ArrayList<>();
        Device device = deviceDBService.queryDeviceById(deviceId, new String[0]);
        if (device == null) {
            log.error("Invalid device(device Id: {})", deviceId);
            return stackListInfoDtos;
        }

        // query stack info from database
        List<StackInfo> stackInfos = stackInfoDBService.queryByDeviceId(deviceId);

        if (Utils.isEmpty(stackInfos)) {
            return stackListInfoDtos;
        }

        for (StackInfo stackInfo : stackInfos) {
            if (stackInfo == null) {
                continue;
            }
            StackListInfoDto dto = new StackListInfoDto();

            String id = stackInfo.getId().toString();
            int unitId = stackInfo.getUnitId();
            String unitMac = stackInfo.getUnitMac();
            String fwVersion = stackInfo.getUnitFwVersion();
            String hwVersion = stackInfo.getUnitHwVersion();
            String unitUserSet = stackInfo.getUnitUserSet();
            String unitModuleName = stackInfo.getUnitModuleName();
            String unitExistInfo = stackInfo.getUnitExistInfo();
            String unitPriority = stackInfo.getUnitPriority();
            String unitPromVersion = stackInfo.getUnitPromVersion();
            String unitSN = stackInfo.getUnitSN();

            dto.setId(id);
            dto.setUnitId(unitId);
            dto.setMac(unitMac);
            dto.setFwVersion(fwVersion);
            dto.setHwVersion(hwVersion);
            dto.setUserSetState(unitUserSet);
            dto.setModelName(unitModuleName);
            dto.setExistState(unitExistInfo);
            // Priority is set only for numeric text, so "3" becomes 3 and other text leaves it
            // unset.
            if (Utils.isNumeric(unitPriority)) {
                dto.setPriority(Integer.valueOf(unitPriority));
            }

            dto.setPromVersion(unitPromVersion);
            dto.setSerialNumber(unitSN);
            stackListInfoDtos.add(dto);
        }

        return stackListInfoDtos;
    }

    /**
     * Returns the latest hardware readings for one kind, "FAN", "Power Supply" or "Temperature"
     * (case-insensitive); anything else gives an empty list. Each row gets a new random id on
     * every call. Fan rows carry number, description, speed when present and status; power rows
     * carry id, description and status but no value; temperature rows carry current, low and high
     * values but no status.
     */
    @Override
    public List<HardwareMonitorOutDto> deviceHardwareMonitorTable(String deviceId, String monitorType) {
        List<HardwareMonitorOutDto> outList = new ArrayList<>();
        HardwareMonitorOutDto out = null;
        if ("FAN".equalsIgnoreCase(monitorType)) {
            List<FanHour> fanList = fanHourDBService.queryLastFanGroupDeviceIdAndUnitId(deviceId, null, null);
            if (!Utils.isEmpty(fanList)) {
                for (FanHour fan : fanList) {
                    out = new HardwareMonitorOutDto();
                    out.setId(Utils.getUUID());
                    out.setUnitId(fan.getUnitId());
                    out.setNumberId(fan.getFanId());
                    out.setFanNumber(fan.getFanNumber());
                    out.setDescription(fan.getDescription());
                    if (fan.getSpeed() != null) {
                        out.setValue(fan.getSpeed());
                    }
                    out.setStatus(fan.getStatus());
                    outList.add(out);
                }
            }
        } else if ("Power Supply".equalsIgnoreCase(monitorType)) {
            List<PowerHour> powerList = powerHourDBService.queryLastPowerGroupDeviceIdAndUnitId(deviceId, null, null);
            if (!Utils.isEmpty(powerList)) {
                for (PowerHour power : powerList) {
                    out = new HardwareMonitorOutDto();
                    out.setId(Utils.getUUID());
                    out.setUnitId(power.getUnitId());
                    out.setNumberId(power.getPowerId());
                    out.setDescription(power.getDescription());
                    out.setStatus(power.getStatus());
                    outList.add(out);
                }
            }
        } else if ("Temperature".equalsIgnoreCase(monitorType)) {
            List<TemperatureHour> temperatureList = temperatureHourDBService
                    .queryLastTemperatureGroupDeviceIdAndUnitId(deviceId, null, null);
            if (!Utils.isEmpty(temperatureList)) {
                for (TemperatureHour tem : temperatureList) {
                    out = new HardwareMonitorOutDto();
                    out.setId(Utils.getUUID());
                    out.setUnitId(tem.getUnitId());
                    out.setNumberId(tem.getTemperatureId());
                    out.setDescription(tem.getDescription());
                    out.setValue(tem.getCurrentValue());
                    out.setMinValue(tem.getLowValue());
                    out.setMaxValue(tem.getHighValue());
                    outList.add(out);
                }
            }
        }
        return outList;
    }

    /**
     * Builds rack items for several devices with a fixed set of batch queries. Devices are
     * resolved to device templates and then to panel templates. The private ports, monitor
     * settings, PoE rows, interfaces, stack rows and alarm levels of all devices are loaded and
     * grouped by device id. Each device with a panel template goes to the chassis or the common
     * handler according to the template's chassis flag, and devices without one are left out of
     * the result map.
     */
    @Override
    public Map<String, List<RackItemOutDto>> showDevicePanelViewV2(List<String> deviceIds) throws Exception {
        Map<String, List<RackItemOutDto>> deviceId2rackItemOutDtos = Maps.newHashMap();
        List<Device> devices = deviceDBService.qrySimpleInfoByDevIds(deviceIds);
        if (Utils.isEmpty(devices)) {
            return deviceId2rackItemOutDtos;
        }

        List<String> deviceTemplateIds = Lists.newArrayList();
        Map<String, String> deviceId2DeviceTemplateId = Maps.newConcurrentMap();
        for (Device dev : devices) {
            String deviceTemplateId = dev.getDeviceTemId();
            if (!Utils.isEmpty(deviceTemplateId) && !deviceTemplateIds.contains(deviceTemplateId)) {
                deviceTemplateIds.add(deviceTemplateId);
            }
            deviceId2DeviceTemplateId.put(dev.getId(), deviceTemplateId);
        }

        // Device templates are loaded with only the panel template id field requested.
        List<DeviceTemplate> deviceTemplates = deviceTemplateDBService.queryDeviceTemplateIn(deviceTemplateIds,
                new String[]{"panelTemplateId"});
        if (Utils.isEmpty(deviceTemplates)) {
            return deviceId2rackItemOutDtos;
        }

        List<String> panelTemplateIds = Lists.newArrayList();
        Map<String, String> deviceTemplateId2PanelId = Maps.newConcurrentMap();
        for (DeviceTemplate deviceTemplate : deviceTemplates) {
            String panelId = deviceTemplate.getPanelTemplateId();
            if (Utils.isEmpty(panelId)) {
                // An empty panel id in any returned template ends the call with an empty map, even
                // when other devices have panels.
                return deviceId2rackItemOutDtos;
            }

            if (!Utils.isEmpty(panelId) && !panelTemplateIds.contains(panelId)) {
                panelTemplateIds.add(panelId);
            }
            deviceTemplateId2PanelId.put(deviceTemplate.getDeviceTemId(), panelId);
        }

        List<PanelTemplate> panelTemplates = panelTemplateDBService.queryPanelTemplateIn(panelTemplateIds);
        if (Utils.isEmpty(panelTemplates)) {
            return deviceId2rackItemOutDtos;
        }

        Map<String, PanelTemplate> panelId2Panel = Maps.newHashMap();
        for (PanelTemplate panelTemplate : panelTemplates) {
            panelId2Panel.put(panelTemplate.getPanelId(), panelTemplate);
        }

        Map<String, List<PrivatePort>> deviceId2PrivatePorts = Maps.newHashMap();
        List<PrivatePort> privatePorts = privatePortDBService.queryByDeviceIds(deviceIds);
        if (Utils.isEmpty(privatePorts)) {
            privatePorts = Lists.newArrayList();
        }

        // groupingBy creates a list only for ids that have rows, so devices without private ports
        // get null in the handlers.
        deviceId2PrivatePorts = privatePorts.stream().collect(Collectors.groupingBy(PrivatePort::getDeviceId));

        List<DeviceMonitorSetting> deviceMonitorSettings = deviceMonitorSettingDBService.queryByDeviceIds(deviceIds,
                new String[]{"deviceId", "portMonitorSettings"});
        Map<String, DeviceMonitorSetting> deviceId2DeviceMonitorSetting = Maps.newHashMap();
        for (DeviceMonitorSetting deviceMonitorSetting : deviceMonitorSettings) {
            String deviceId = deviceMonitorSetting.getDeviceId();
            deviceId2DeviceMonitorSetting.put(deviceId, deviceMonitorSetting);
        }

        List<PortPoEInfo> poePorts = portPoEInfoDBService.queryPoeInfoByDeviceIds(deviceIds);
        Map<String, List<PortPoEInfo>> deviceId2PortPoeInfos = Maps.newHashMap();
        if (Utils.isEmpty(poePorts)) {
            poePorts = Lists.newArrayList();
        }

        deviceId2PortPoeInfos = poePorts.stream().collect(Collectors.groupingBy(PortPoEInfo::getDeviceId));

        // Bandwidth colour settings are global, so they are loaded once for all devices.
        Map<String, PortGlobalSetting> type2Bandwidth = queryPanelBandwidthSettings();
        // Only the fields panel views use are requested, including the '#'-joined traffic string
        // read by setPanelPortTraffic.
        List<Interface> interfaces = interfaceDBService.queryIntfsByDevIds(deviceIds,
                new String[]{"id", "index", "portIndex", "deviceId", "name", "description", "speed", "adminStatus",
                        "linkStatus", "traffic"});
        if (Utils.isEmpty(interfaces)) {
            interfaces = Lists.newArrayList();
        }

        Map<String, List<Interface>> deviceId2Interfaces = Maps.newHashMap();
        // Interfaces are grouped by device here; each handler keys its own list by ifIndex.
        deviceId2Interfaces = interfaces.stream().collect(Collectors.groupingBy(Interface::getDeviceId));

        List<StackInfo> stackInfos = stackInfoDBService.queryByDeviceIds(deviceIds);
        if (Utils.isEmpty(stackInfos)) {
            stackInfos = Lists.newArrayList();
        }

        Map<String, List<StackInfo>> deviceId2StackInfos = Maps.newHashMap();
        deviceId2StackInfos = stackInfos.stream().collect(Collectors.groupingBy(StackInfo::getDeviceId));

        // Alarm levels for all devices are loaded in one query.
        Map<String, List<String>> deviceId2AlarmLevels = buildDeviceId2AlarmLevels(deviceIds);
        for (Device device : devices) {
            String deviceId = device.getId();
            String devTemplateId = deviceId2DeviceTemplateId.get(deviceId);
            String panelId = deviceTemplateId2PanelId.get(devTemplateId);
            PanelTemplate panelTemplate = panelId2Panel.get(panelId);
            if (panelTemplate == null) {
                continue;
            }
            List<RackItemOutDto> rackItemOutDtos = null;
            // A null chassis flag means a common panel.
            boolean isChassisPanel = panelTemplate.getIsChassisPanel() == null ? false
                    : panelTemplate.getIsChassisPanel().booleanValue();
            if (isChassisPanel) {
                rackItemOutDtos = handleChassisSwitchPanelV2(device, panelTemplate, deviceId2AlarmLevels,
                        deviceId2PrivatePorts, type2Bandwidth, deviceId2DeviceMonitorSetting, deviceId2Interfaces);
            } else {
                rackItemOutDtos = handleCommonSwitchPanelV2(device, panelTemplate, deviceId2AlarmLevels,
                        deviceId2PrivatePorts, deviceId2DeviceMonitorSetting, deviceId2PortPoeInfos, type2Bandwidth,
                        deviceId2Interfaces, deviceId2StackInfos);
            }

            deviceId2rackItemOutDtos.put(deviceId, rackItemOutDtos);
        }

        return deviceId2rackItemOutDtos;
    }

    /**
     * Flattens the batch result into one list; devices come out in HashMap iteration order, not in
     * the order of the input ids.
     */
    @Override
    public List<RackItemOutDto> showDevicePanelViews(List<String> deviceIds) throws Exception {
        List<RackItemOutDto> rs = new ArrayList<>();
        Map<String, List<RackItemOutDto>> deviceId2rackItemOutDtos = showDevicePanelViewV2(deviceIds);
        Iterator<Map.Entry<String, List<RackItemOutDto>>> rackItemIterator = deviceId2rackItemOutDtos.entrySet()
                .iterator();
        while (rackItemIterator.hasNext()) {
            List<RackItemOutDto> rackItemOutDtos = rackItemIterator.next().getValue();
            rs.addAll(rackItemOutDtos);
        }

        return rs;
    }

    /**
     * Collects the distinct alarm levels per device id in the order first seen; devices with no
     * alarms have no entry, so the handlers get null for them.
     */
    private Map<String, List<String>> buildDeviceId2AlarmLevels(List<String> deviceIds) {
        List<Alarm> alarms = alarmDBService.queryByDeviceIds(deviceIds, new String[]{"deviceId", "level"});
        Map<String, List<String>> deviceId2AlarmLevels = Maps.newHashMap();
        if (Utils.isEmpty(alarms)) {
            alarms = Lists.newArrayList();
        }

        for (Alarm alarm : alarms) {
            String deviceId = alarm.getDeviceId();
            String alarmLevel = alarm.getLevel();
            if (deviceId2AlarmLevels.containsKey(deviceId)) {
                List<String> alarmLevels = deviceId2AlarmLevels.get(deviceId);
                if (!alarmLevels.contains(alarmLevel)) {
                    alarmLevels.add(alarmLevel);
                }
            } else {
                List<String> alarmLevels = Lists.newArrayList();
                alarmLevels.add(alarmLevel);
                deviceId2AlarmLevels.put(deviceId, alarmLevels);
            }
        }

        return deviceId2AlarmLevels;
    }

    /**
     * Orders panel entries by ifIndex parsed as integers; a null or non-numeric ifIndex makes
     * Integer.parseInt throw NumberFormatException.
     */
    class SortByIfIndex implements Comparator<PanelInterface> {
        @Override
        public int compare(PanelInterface o1, PanelInterface o2) {
            if (Integer.parseInt(o1.getIfIndex()) > Integer.parseInt(o2.getIfIndex())) {
                return 1;
            } else if (Integer.parseInt(o1.getIfIndex()) == Integer.parseInt(o2.getIfIndex())) {
                return 0;
            } else {
                return -1;
            }
        }

    }

    /**
     * Finds the panel template for a stack unit: first the device template with this module type
     * and hardware version, otherwise the first non-null template returned for the model name. It
     * returns that device template's panel template, or null when no device template is found or
     * the panel id does not resolve.
     */
    private PanelTemplate getPanelTemplateByModuleAndHw(String moduleName, String hwVersion) {
        DeviceTemplate stackDeviceTemplate = deviceTemplateDBService.queryByModuleTypeAndHwVersion(moduleName,
                hwVersion);
        if (stackDeviceTemplate == null) {
            // fall back to the first non-null template matching the model name
            DeviceTemplate qryParam = new DeviceTemplate();
            qryParam.setModelName(moduleName);
            List<DeviceTemplate> deviceTmplts = deviceTemplateDBService.queryAllByDeviceTemplateName(qryParam);
            if (!Utils.isEmpty(deviceTmplts)) {
                for (int m = 0; m < deviceTmplts.size(); m++) {
                    // The break runs on the pass after a non-null template is taken, so null
                    // entries in the list are passed over.
                    if (stackDeviceTemplate != null) {
                        break;
                    }

                    stackDeviceTemplate = deviceTmplts.get(m);

                }
            }

            if (stackDeviceTemplate == null) {
                return null;
            }
        }

        String panelTemplateId = stackDeviceTemplate.getPanelTemplateId();
        PanelTemplate matchedPanelTemplate = panelTemplateDBService.queryPanelTemplateById(panelTemplateId);
        return matchedPanelTemplate;
    }

}
