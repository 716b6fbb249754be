package com.drarano.dview8.webapi.service.monitor.impl;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.DeviceExtInfo;
import com.drarano.dview8.common.model.monitor.ClusterInfo;
import com.drarano.dview8.common.model.monitor.ManagedAPRadioStatus;
import com.drarano.dview8.common.model.monitor.ManagedAPStatus;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesHour;
import com.drarano.dview8.common.model.monitor.WirelessSSID;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.template.DeviceCategory;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.wireless.ClusterInfoDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPRadioStatusDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPStatusDBService;
import com.drarano.dview8.database.service.wireless.WirelessClientDBService;
import com.drarano.dview8.database.service.wireless.WirelessSSIDDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.device.NetworkInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.device.DeviceRadioInfo;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceMonitorValueOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewAPOutDto;
import com.drarano.dview8.webapi.service.monitor.DeviceViewService;
import com.drarano.dview8.webapi.service.monitor.WLANUtiliBytesMonitorService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DeviceViewServiceImpl extends AbstractAuthorityService implements DeviceViewService {
    @Autowired
    private DeviceDBService deviceDBService;
    @Autowired
    private NetworkDBService networkDBService;
    @Autowired
    private ClusterInfoDBService clusterInfoDBService;
    @Autowired
    private WirelessSSIDDBService wirelessSSIDDBService;
    @Autowired
    private WirelessClientDBService wirelessClientDBService;
    @Autowired
    private WLANUtiliBytesMonitorService wlanUtiliBytesMonitorService;
    @Autowired
    private ManagedAPStatusDBService managedAPStatusDBService;
    @Autowired
    private ManagedAPRadioStatusDBService managedAPRadioStatusDBService;

    @Override
    public PageOutDto<DeviceViewAPOutDto> getAPDevice(PagesInDto<NetworkInDto> pageInDto) throws Exception {
        // A missing request or entity returns an empty page object with no list or total set.
        PageOutDto<DeviceViewAPOutDto> rs = new PageOutDto<>();
        List<DeviceViewAPOutDto> deviceDtos = new ArrayList<>();
        if (pageInDto == null || pageInDto.getEntity() == null) {
            return rs;
        }
        Integer pageSize = pageInDto.getPageSize();
        Integer pageIndex = pageInDto.getPageNo();
        List<String> networkIds = pageInDto.getEntity().getNetworkIds();
        List<String> alarmLevels = pageInDto.getEntity().getAlarmLevel();
        List<String> deviceTypes = pageInDto.getEntity().getDeviceTypes();
        List<String> deviceStatus = pageInDto.getEntity().getDeviceStatus();
        String networkName = pageInDto.getEntity().getNetworkName();
        String sysName = pageInDto.getEntity().getSysName();
        String ip = pageInDto.getEntity().getIpAddr();
        String vendorName = pageInDto.getEntity().getVendorName();
        List<String> deviceSecondaryTypes = pageInDto.getEntity().getDeviceSecondaryTypes();
        Long maximumUpTime = pageInDto.getEntity().getMaximumUpTime();
        String managedById = pageInDto.getEntity().getManagedById();
        String clusterDeviceId = pageInDto.getEntity().getClusterDeviceId();
        String modelName = pageInDto.getEntity().getModelName();
        String macAddr = pageInDto.getEntity().getMacAddr();
        String deviceRunType = pageInDto.getEntity().getDeviceRunType();
        String managedApStatus = pageInDto.getEntity().getManagedApStatus();
        if (Utils.isEmpty(deviceRunType)) {
            // 未指定时使用默认运行类型
            deviceRunType = "1";
        }
        String deviceGroupId = pageInDto.getEntity().getDeviceGroupId();
        Map<String, String> sorts = pageInDto.getSorts();
        // 查询当前用户有权限的子网
        List<String> networksId = new ArrayList<>();
        if (!Utils.isEmpty(networkIds)) {
            for (String networkId : networkIds) {
                if (checkUserReadAuthority(networkId)) {
                    networksId.add(networkId);
                }
            }
            // The list is replaced only when networks were requested. If none of them pass the
            // read check it becomes an empty list. If the request had no networks, the original
            // value is kept unchanged.
            networkIds = networksId;
        }
        // 处理告警级别对应的查询条件
        List<String> devicesId = getDeviceIds(alarmLevels, networkIds, clusterDeviceId, null, null, null,
                deviceRunType, deviceGroupId, true, null);
        Map<String, Object> inputMap = Maps.newHashMap();
        // 查询设备up时长
        if (maximumUpTime != null && maximumUpTime > 0) {
            // The cutoff is now minus maximumUpTime in milliseconds. For example, 3600000 puts the
            // cutoff one hour before now. A null or non-positive value adds no up-time filter.
            inputMap.put("upTime", new Date(new Date().getTime() - maximumUpTime));
        }
        inputMap.put("deviceSecondaryTypes", deviceSecondaryTypes);
        inputMap.put("pageNo", pageIndex);
        inputMap.put("pageSize", pageSize);
        inputMap.put("ip", ip);
        inputMap.put("network", networkIds);
        inputMap.put("deviceRunType", deviceRunType);
        inputMap.put("deviceTypes", deviceTypes);
        inputMap.put("networkName", networkName);
        inputMap.put("vendorName", vendorName);
        inputMap.put("modelName", modelName);
        inputMap.put("deviceIds", devicesId);
        inputMap.put("macAddr", macAddr);
        inputMap.put("managedById", managedById);
        if (!Utils.isEmpty(deviceStatus)) {
            inputMap.put("status", deviceStatus);
        }
        if (!Utils.isEmpty(sysName)) {
            inputMap.put("sysName", sysName);
        }
        // "Standalone" is matched ignoring case and filters for non-managed APs only, with no
        // status filter. Any other non-empty value filters for managed APs and also by that exact
        // status.
        if (!Utils.isEmpty(managedApStatus) && managedApStatus.equalsIgnoreCase("Standalone")) {
            inputMap.put("isManagedAp", false);
        } else if (!Utils.isEmpty(managedApStatus)) {
            inputMap.put("isManagedAp", true);
            inputMap.put("managedApStatus", managedApStatus);
        }
        // Renames the sort key in the caller's own map, so after this call the caller sees
        // "discoveryTime" in place of "discoveredTimestamp".
        if (sorts != null && sorts.containsKey("discoveredTimestamp")) {
            sorts.put("discoveryTime", sorts.get("discoveredTimestamp"));
            sorts.remove("discoveredTimestamp");
        }

        inputMap.put("sorts", sorts);

        // Page and count use the same filter map, so the total matches the filters and not just
        // this page.
        List<Device> deviceList = deviceDBService.pageDevices(inputMap);
        Long total = deviceDBService.pageCount(inputMap);
        // Null results are normalised so the loops below and the returned total need no null
        // checks.
        if (Utils.isEmpty(deviceList)) {
            deviceList = Lists.newArrayList();
        }
        if (total == null) {
            total = 0L;
        }
        // 获取dto要展示的map
        Map<String, DeviceCategory> devieType2DeviceCategory = new HashMap<>();
        Map<String, DeviceTemplate> id2DeviceTemplate = new HashMap<>();
        // 获取设备告警数
        Map<String, Long> infoNumber = Maps.newHashMap();
        Map<String, Long> warningNumber = Maps.newHashMap();
        Map<String, Long> criticalNumber = Maps.newHashMap();
        // 获取网络对应的信息
        Map<String, Network> id2Netork = new HashMap<>();
        List<String> netwokIds = new ArrayList<>();
        List<String> deviceTemplateIds = new ArrayList<>();
        List<String> deviceTypeList = new ArrayList<>();
        List<String> deviceIds = new ArrayList<>();
        String networkId = null;
        String deviceTemplateId = null;
        String deviceType = null;
        String did = null;
        // Each id list is kept free of duplicates and empty values. Device ids are added as they
        // are, and they key the alarm and monitor lookups.
        for (Device device : deviceList) {
            if (device == null) {
                continue;
            }
            networkId = device.getNetworkId();
            if (!Utils.isEmpty(networkId) && !netwokIds.contains(networkId)) {
                netwokIds.add(networkId);
            }
            deviceTemplateId = device.getDeviceTemId();
            if (!Utils.isEmpty(deviceTemplateId) && !deviceTemplateIds.contains(deviceTemplateId)) {
                deviceTemplateIds.add(deviceTemplateId);
            }
            deviceType = device.getDeviceType();
            if (!Utils.isEmpty(deviceType) && !deviceTypeList.contains(deviceType)) {
                deviceTypeList.add(deviceType);
            }
            did = device.getId();
            deviceIds.add(did);
            // 告警数由0开始
            infoNumber.put(did, 0L);
            warningNumber.put(did, 0L);
            criticalNumber.put(did, 0L);
        }
        getBaseMap(deviceTemplateIds, id2DeviceTemplate, deviceTypeList, devieType2DeviceCategory, null, null);
        List<Network> networks = networkDBService.queryNetworksByNetworkIds(networkIds,
                    new String[] { "networkName", "autoManaged", "siteId", "site" });
        if (Utils.isEmpty(networks)) {
            networks = new ArrayList<>();
        }
        networkId = null;
        for (Network network : networks) {
            networkId = network.getNetworkId();
            if (network != null && !Utils.isEmpty(networkId)) {
                id2Netork.put(networkId, network);
            }
        }

        // 设置基本参数的具体数值
        // 查询当前告警数
        getAlarmMap(deviceIds, infoNumber, warningNumber, criticalNumber);
        // 获取监控值
        Map<String, List<DeviceMonitorValueOutDto>> cpuMonitorMap = getDeviceMonitor(deviceIds,
                MonitorCategoryEnum.CPU_UTILI.getValue());
        Map<String, List<DeviceMonitorValueOutDto>> memoryMonitorMap = getDeviceMonitor(deviceIds,
                MonitorCategoryEnum.MEMORY_UTILI.getValue());
        DeviceExtInfo extInfo = null;
        // 设备需要的参数
        DeviceViewAPOutDto dto = null;
        for (Device device : deviceList) {
            String deviceId = device.getId();
            dto = new DeviceViewAPOutDto();
            // 设置设备Dto的基本参数
            settingDeviceBaseInfo(device, dto, id2Netork, devieType2DeviceCategory);
            // 设置告警数
            dto.setInfoNumber(infoNumber.get(deviceId));
            dto.setWarningNumber(warningNumber.get(deviceId));
            dto.setCriticalNumber(criticalNumber.get(deviceId));
            // 设置版本信息
            extInfo = device.getExtInfo();
            // "N/A" is used only when the whole ext info is missing. A present record with an
            // empty version passes its own value through.
            dto.setFwVersion(null == extInfo ? "N/A" : extInfo.getFwVersion());
            dto.setHwVersion(null == extInfo ? "N/A" : extInfo.getHwVersion());
            dto.setVendor(device.getVendor());
            dto.setModelName(device.getModuleType());
            dto.setLaction(Utils.isEmpty(device.getSysLocation()) ? "N/A" : device.getSysLocation());
            // 设置AP需要的参数
            settingAPDeviceInfo(device, dto);
            if (!Utils.isEmpty(device.getSnmpPrivilege())) {
                dto.setSnmpPrivilege(device.getSnmpPrivilege());
            } else {
                dto.setSnmpPrivilege("N/A");
            }
            if (cpuMonitorMap.containsKey(deviceId)) {
                // Only the first sample in each list is shown. intValue drops any fraction, e.g.
                // 37.9 becomes 37. A device with no sample keeps the DTO's unset value.
                DeviceMonitorValueOutDto monitor = cpuMonitorMap.get(deviceId).get(0);
                if (monitor != null && monitor.getValue() != null) {
                    dto.setCpu(monitor.getValue().intValue());
                }
            }
            if (memoryMonitorMap.containsKey(deviceId)) {
                DeviceMonitorValueOutDto monitor = memoryMonitorMap.get(deviceId).get(0);
                if (monitor != null && monitor.getValue() != null) {
                    dto.setMemory(monitor.getValue().intValue());
                }
            }
            if (device.getExtInfo() != null && !Utils.isEmpty(device.getExtInfo().getSerialNumber())) {
                dto.setSerialNumber(device.getExtInfo().getSerialNumber());
            }
            deviceDtos.add(dto);
        }
        rs.setList(deviceDtos);
        rs.setTotal(total);
        return rs;
    }

    @Override
    public void settingAPDeviceInfo(final Device device, DeviceViewAPOutDto dto) throws Exception {
        if (dto == null || device == null) {
            return;
        }
        // Fields start as "N/A" (client count as 0) so they still hold a value when the lookups
        // below find nothing.
        String na = "N/A";
        // 设置 managedStatus,managementBy
        dto.setManagedStatus(na);
        dto.setManagedBy(na);
        dto.setManagedId(na);
        // 设置ap需要的信息
        dto.setOperationMode(na);
        dto.setConnectionTime(na);
        dto.setAuthenticatedClient(0L);
        // 设置集群字段
        dto.setCluster(na);
        List<DeviceRadioInfo> radios = new ArrayList<>();
        List<WirelessSSID> ssids = wirelessSSIDDBService.queryByAPId(device.getId(),
                new String[] { "ssidState", "apMode", "wifiMode", "channel", "radioBand", "radioMac", "radioState" });
        String enable = "Enable";
        // The fixed order makes the radio list always hold two entries, 5GHz first and then
        // 2.4GHz, whether or not any SSID exists for a band.
        List<String> types = Arrays.asList("5GHz", "2.4GHz");
        types.forEach(type -> {
            WirelessSSID ssid = null;
            if (!Utils.isEmpty(ssids)) {
                // Only the first SSID whose state is "Enable" and whose band equals this type,
                // both ignoring case, is used for the band. Disabled SSIDs leave the band as a
                // placeholder.
                ssid = ssids.stream()
                        .filter(t -> t != null && enable.equalsIgnoreCase(t.getSsidState())
                                && type.equalsIgnoreCase(t.getRadioBand()))
                        .findFirst().orElse(null);
            }
            if (ssid != null) {
                if (!Utils.isEmpty(ssid.getApMode())) {
                    // Bands are handled in list order, so a 2.4GHz apMode overwrites a 5GHz one
                    // when both are set.
                    dto.setOperationMode(ssid.getApMode());
                }
                DeviceRadioInfo radioDevice = getRadio(ssid, type, enable.equalsIgnoreCase(ssid.getRadioState()));
                // mac 为空的时候,查询对应的radio mac
                if (Utils.isEmpty(radioDevice.getRadioMac()) || radioDevice.getRadioMac().equalsIgnoreCase(na)) {
                    // 根据设备id和channel信息查询
                    ManagedAPRadioStatus apRadio = managedAPRadioStatusDBService.queryByApId(device.getId(),
                            (int) ssid.getChannel(), new String[] { "mac" });
                    if (apRadio != null) {
                        radioDevice.setRadioMac(apRadio.getMac() == null ? na : apRadio.getMac());
                    }
                }
                radios.add(radioDevice);
            } else {
                radios.add(getRadio(null, type, false));
            }
        });
        // AP Wireless
        dto.setRadioStatus(radios);
        // 获取接入客户端数量
        List<String> deviceIds = new ArrayList<>();
        deviceIds.add(device.getId());
        Long countClient = wirelessClientDBService.countClientSumByDevIds(deviceIds);
        // Replaces the 0 default with the stored client count for this single device.
        dto.setAuthenticatedClient(countClient);
        // A non-empty AC id marks a managed AP. The same id then drives the managing-device,
        // status-time and cluster lookups below.
        if (device.getExtInfo() != null && !Utils.isEmpty(device.getExtInfo().getAcIdMngAp())) {
            // 有值则为受管AP,值为ac的id
            String acId = device.getExtInfo().getAcIdMngAp();
            // 设置管理的状态
            dto.setManagedStatus(device.getExtInfo().getAcManagedApStatus());
            // ip
            Device deviceBy = deviceDBService.queryBy(acId, new String[] { "sysName", "ipAddr" });
            if (deviceBy != null) {
                // 设备id
                dto.setManagedId(deviceBy.getId());
                // 设备名称
                dto.setManagedBy(deviceBy.getSysName() + "(" + deviceBy.getIpAddr() + ")");
            }
            ManagedAPStatus managedAPStatus = managedAPStatusDBService.queryBySwitchIdAndApId(acId, device.getId(),
                    new String[] { "sysUpTime", "connetionTime" });
            if (managedAPStatus != null) {
                // 运行时长
                dto.setUpTime(Utils.formatSysUpTime(Long.valueOf(managedAPStatus.getSysUpTime())));
                // 连接时长
                dto.setConnectionTime(Utils.formatSysUpTime(Long.valueOf(managedAPStatus.getConnetionTime())));
            }
            // 集群信息
            ClusterInfo clusterInfo = clusterInfoDBService.queryByDeviceId(acId, new String[]{
                "clusterMatser"
            });
            if (clusterInfo != null) {
                dto.setCluster(clusterInfo.getClusterMatser());
            }
        } else {
            // 独立运行
            dto.setManagedStatus("Standalone");
        }
        dto.setRx(na);
        dto.setTx(na);
        dto.setTrafficUsage(na);
        WLANUtiliBytesHour wlan = wlanUtiliBytesMonitorService.queryLatest(device.getId());
        if (wlan != null) {
            double rx = 0.0;
            double tx = 0.0;
            if (wlan.getReceivedDiff() != null) {
                rx = wlan.getReceivedDiff();
            }
            if (wlan.getTransmittedDiff() != null) {
                tx = wlan.getTransmittedDiff();
            }
            // Usage is summed from the raw values before conversion, so it is not a sum of rounded
            // parts. Each of the three values is converted on its own, so their units can differ.
            double usage = rx + tx;
            Map<String, Object> rxMap = Utils.upgradePackage2Higher(rx, 2);
            // Value and unit are joined with no separator, e.g. value 1.5 with unit "MB" gives
            // "1.5MB".
            dto.setRx(rxMap.get("value").toString() + rxMap.get("unit").toString());
            Map<String, Object> txMap = Utils.upgradePackage2Higher(tx, 2);
            dto.setTx(txMap.get("value").toString() + txMap.get("unit").toString());
            Map<String, Object> usageMap = Utils.upgradePackage2Higher(usage, 2);
            dto.setTrafficUsage(usageMap.get("value").toString() + usageMap.get("unit").toString());
        }

    }

    private DeviceRadioInfo getRadio(WirelessSSID ssid, String type, boolean isOpen) {
        String na = "N/A";
        // A missing SSID always yields a closed radio with channel 0 and "N/A" fields, whatever
        // isOpen was passed.
        if (ssid == null) {
            isOpen = false;
        }
        DeviceRadioInfo radio = new DeviceRadioInfo();
        radio.setChannel(ssid == null ? 0L : ssid.getChannel());
        radio.setProtocol(ssid == null ? na : ssid.getWifiMode());
        radio.setRadioBand(ssid == null ? na : ssid.getRadioBand());
        radio.setType(type);
        // An empty MAC on the SSID becomes "N/A", which the caller treats the same as empty when
        // deciding on the fallback lookup.
        radio.setRadioMac(ssid == null ? na : (Utils.isEmpty(ssid.getRadioMac()) ? na : ssid.getRadioMac()));
        radio.setIsOpen(isOpen);
        return radio;
    }

}
