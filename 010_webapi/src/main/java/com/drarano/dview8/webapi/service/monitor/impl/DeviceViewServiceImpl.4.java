package com.drarano.dview8.webapi.service.monitor.impl;
import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.monitor.APManaged;
import com.drarano.dview8.common.model.monitor.ClusterInfo;
import com.drarano.dview8.common.model.monitor.ClusterPeerSwitch;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.template.DeviceCategory;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.PanelTemplate;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.wireless.APManagedDBService;
import com.drarano.dview8.database.service.wireless.ClusterInfoDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.device.NetworkInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.BaseDeviceViewOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceMonitorValueOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewWirelessOutDto;
import com.drarano.dview8.webapi.service.monitor.DeviceViewService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.DevicePortUtils;
import com.drarano.dview8.webapi.utils.MonitorUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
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
    private ProbeDBService probeDBService;

    @Autowired
    private NetworkDBService networkDBService;

    @Autowired
    private ClusterInfoDBService clusterInfoDBService;

    @Autowired
    private APManagedDBService apManagedDBService;

    @Autowired
    private DevicePortUtils devicePortUtils;

    @Override
    public PageOutDto<DeviceViewWirelessOutDto> getWirelessDevice(PagesInDto<NetworkInDto> input) throws Exception {
        // A null input or entity returns an empty page with neither list nor total set.
        PageOutDto<DeviceViewWirelessOutDto> rs = new PageOutDto<>();
        List<DeviceViewWirelessOutDto> deviceDtos = new ArrayList<>();
        if (input == null || input.getEntity() == null) {
            return rs;
        }

        Integer pageSize = input.getPageSize();
        Integer pageIndex = input.getPageNo();
        List<String> networkIds = input.getEntity().getNetworkIds();
        List<String> alarmLevels = input.getEntity().getAlarmLevel();
        List<String> deviceTypes = input.getEntity().getDeviceTypes();
        List<String> deviceStatus = input.getEntity().getDeviceStatus();
        String networkName = input.getEntity().getNetworkName();
        String sysName = input.getEntity().getSysName();
        String ip = input.getEntity().getIpAddr();
        String vendorName = input.getEntity().getVendorName();
        List<String> deviceSecondaryTypes = input.getEntity().getDeviceSecondaryTypes();
        Long maximumUpTime = input.getEntity().getMaximumUpTime();
        String clusterDeviceId = input.getEntity().getClusterDeviceId();
        String modelName = input.getEntity().getModelName();
        String macAddr = input.getEntity().getMacAddr();
        String deviceRunType = input.getEntity().getDeviceRunType();
        // With no run type given, "1" is used for both the device id lookup and the page query.
        if(Utils.isEmpty(deviceRunType)) {
            deviceRunType = "1";
        }
        String deviceGroupId = input.getEntity().getDeviceGroupId();
        Map<String, String> sorts = input.getSorts();


        // Only networks the user may read are kept. A null or empty request list passes through
        // unchanged. A non-empty list is replaced by its readable subset, which can end up empty.
        List<String> networksId = new ArrayList<>();
        if (!Utils.isEmpty(networkIds)) {
            for (String networkId : networkIds) {
                if (checkUserReadAuthority(networkId)) {
                    networksId.add(networkId);
                }
            }
            networkIds = networksId;
        }
        List<String> devicesId = this.getDeviceIds(alarmLevels, networkIds, clusterDeviceId, null, null, null, deviceRunType, deviceGroupId, false, null);
        Map<String, Object> inputMap = Maps.newHashMap();

        if (maximumUpTime != null && maximumUpTime > 0) {
            // The cutoff is the current time minus maximumUpTime in milliseconds. For example,
            // 3600000 means one hour ago. A null, zero or negative value adds no upTime filter.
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
        if(!Utils.isEmpty(deviceStatus)){
            inputMap.put("status", deviceStatus);
        }
        if(!Utils.isEmpty(sysName)){
            inputMap.put("sysName", sysName);
        }
        // The client sort key discoveredTimestamp is renamed to discoveryTime and keeps its
        // direction value. This changes the caller's sorts map in place.
        if(sorts != null && sorts.containsKey("discoveredTimestamp")){
            sorts.put("discoveryTime", sorts.get("discoveredTimestamp"));
            sorts.remove("discoveredTimestamp");
        }
        inputMap.put("sorts", sorts);

        // 获取deviceList
        List<Device> deviceList = this.deviceDBService.pageDevices(inputMap);
        // pageCount gets the same inputMap as pageDevices, so the total reflects the same filters
        // as the page.
        Long total = this.deviceDBService.pageCount(inputMap);
        if (Utils.isEmpty(deviceList)) {
            deviceList = Lists.newArrayList();
        }
        if (total == null) {
            total = 0L;
        }

        Map<String, DeviceCategory> devieType2DeviceCategory = new HashMap<>();
        Map<String, DeviceTemplate> id2DeviceTemplate = new HashMap<>();
        Map<String, List<MonitorTemplate>> deviceMonitorMap = new HashMap<>();
        Map<String, PanelTemplate> panelTemplateMap = new HashMap<>();
        Map<String, Long> infoNumber = Maps.newHashMap();
        Map<String, Long> warningNumber = Maps.newHashMap();
        Map<String, Long> criticalNumber = Maps.newHashMap();
        Map<String, Network> id2Netork = new HashMap<>();
        Map<String, String> netork2Probe = new HashMap<>();
        Map<String, Probe> id2Probe = new HashMap<>();
        List<String> netwokIds = new ArrayList<>();
        List<String> probeIds = new ArrayList<>();
        List<String> deviceTemplateIds = new ArrayList<>();
        List<String> deviceTypeList = new ArrayList<>();
        List<String> deviceIds = new ArrayList<>();
        String networkId = null;
        String deviceTemplateId = null;
        String deviceType = null;
        String did = null;

        // This loop gathers distinct network, template and device type ids so lookups can be
        // batched per page rather than per device. Null devices are skipped here.
        for (Device device : deviceList) {
            if (device == null) continue;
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
            // Every device starts with zero alarm counts, so a device missing from the alarm
            // results reports 0 rather than null.
            infoNumber.put(did, 0L);
            warningNumber.put(did, 0L);
            criticalNumber.put(did, 0L);
        }
        this.getBaseMap(deviceTemplateIds, id2DeviceTemplate, deviceTypeList, devieType2DeviceCategory, deviceMonitorMap, panelTemplateMap);

        List<Network> networks = networkDBService.queryNetworksByNetworkIds(networkIds, new String[]{"networkName",
                "autoManaged", "siteId", "site",
                "probeId"});
        if (Utils.isEmpty(networks)) {
            networks = new ArrayList<>();
        }
        String probeId = null;
        networkId = null;
        for (Network network : networks) {
            networkId = network.getNetworkId();
            if (network != null && !Utils.isEmpty(networkId)) {
                id2Netork.put(networkId, network);
            }
            probeId = network.getProbeId();
            netork2Probe.put(networkId, probeId);
            if (!Utils.isEmpty(probeId) && !probeIds.contains(probeId)) {
                probeIds.add(probeId);
            }
        }
        List<Probe> probes = probeDBService.queryByIds(probeIds, new String[]{"probeName"});
        if (!Utils.isEmpty(probes)) {
            for (Probe probe : probes) {
                if (probe != null && !Utils.isEmpty(probe.getProbeId())) {
                    id2Probe.put(probe.getProbeId(), probe);
                }
            }
        }
        this.getAlarmMap(deviceIds, infoNumber, warningNumber, criticalNumber);


        Map<String, String> syslogStatusMap = this.getSyslogStatus(deviceIds);
        Map<String, String> trapStatusMap = this.getTrapStatus(deviceIds);
        List<String> lacpDeviceIds = this.getLacpStatus(deviceIds);
        List<String> lldpDeviceIds = this.getLldpStatus(deviceIds);
        Map<String, Double> poeMaps = this.getPoeStatus(deviceIds);
        Map<String, List<DeviceMonitorValueOutDto>> cpuMonitorMap = this.getDeviceMonitor(deviceIds, MonitorCategoryEnum.CPU_UTILI.getValue());
        Map<String, List<DeviceMonitorValueOutDto>> memoryMonitorMap = this.getDeviceMonitor(deviceIds, MonitorCategoryEnum.MEMORY_UTILI.getValue());

        probeId = null;
        DeviceTemplate deviceTemplate = null;
        DeviceViewWirelessOutDto dto = null;
        List<MonitorTemplate> monitorTemplates = null;

        List<ClusterInfo> clusterInfoes;
        clusterInfoes = clusterInfoDBService.queryByDeviceIds(devicesId, new String[]{"deviceId",
                "clusterMatser", "clusterId", "peerSwitchs"});


        // AP associations are loaded for the id list produced by getDeviceIds and grouped by
        // switch id for settingACDeviceInfo.
        List<APManaged> apManagedList = apManagedDBService.queryDirectlyBySwitchIds(devicesId, new String[]{"switchId", "apId"});
        Map<String, List<String>> deviceId2ApIds = Maps.newHashMap();
        buildDeviceId2ApIds(apManagedList, deviceId2ApIds);


        Map<String, ClusterInfo> deviceId2ClusterInfo = Maps.newHashMap();
        Map<String, List<ClusterInfo>> cluster2ClusterInfos = Maps.newHashMap();
        Map<String, Device> deviceId2Device = Maps.newHashMap();
        // This fills the three cluster maps in place. It must run before the per-device loop,
        // which reads them in settingACDeviceInfo.
        buildClusterInfos(clusterInfoes, deviceId2ClusterInfo, cluster2ClusterInfos, deviceId2Device);

        for (Device device : deviceList) {
            String deviceId = device.getId();

            dto = new DeviceViewWirelessOutDto();
            this.settingDeviceBaseInfo(device, dto, id2Netork, devieType2DeviceCategory);

            dto.setInfoNumber(infoNumber.get(deviceId));
            dto.setWarningNumber(warningNumber.get(deviceId));
            dto.setCriticalNumber(criticalNumber.get(deviceId));

            deviceTemplateId = device.getDeviceTemId();
            deviceTemplate = id2DeviceTemplate.get(deviceTemplateId);
            monitorTemplates = deviceMonitorMap.get(deviceTemplateId);
            // The port count is fetched separately for each device on the page.
            dto.setInterfaceNumber(devicePortUtils.getPortCountByDeviceId(deviceId));


            // CPU is filled only when the device's template declares a CPU monitor and a reading
            // exists. Only the first reading is used, truncated to int, so 57.9 becomes 57.
            if (MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.CPU_UTILI.getValue()) && cpuMonitorMap.containsKey(deviceId)) {
                dto.setCpu(cpuMonitorMap.get(deviceId).get(0).getValue().intValue());
            }
            // Memory follows the same rule as CPU: the template must declare the monitor, the
            // first reading is used, and it is truncated.
            if (MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.MEMORY_UTILI.getValue()) && memoryMonitorMap.containsKey(deviceId)) {
                dto.setMemory(memoryMonitorMap.get(deviceId).get(0).getValue().intValue());
            }

            this.getBaseSwitchInfo(device, dto, monitorTemplates, poeMaps, lldpDeviceIds, lacpDeviceIds, syslogStatusMap, trapStatusMap, netork2Probe, id2Probe);
            this.setMaxManagedAP(dto, deviceTemplate);
            this.settingACDeviceInfo(device, dto, deviceId2ClusterInfo, cluster2ClusterInfos, deviceId2ApIds, deviceId2Device);

            deviceDtos.add(dto);
        }

        rs.setList(deviceDtos);
        rs.setTotal(total);
        // The page carries the caller's organisation id alongside the list and total.
        rs.setOrgId(getOrgId());
        return rs;
    }

    /**
     * Groups AP ids by switch id in query order, keeping duplicates. apManagedList must not be
     * null, since it is iterated directly.
     */
    private void buildDeviceId2ApIds(List<APManaged> apManagedList, Map<String, List<String>> deviceId2ApIds) {
        for (APManaged apManaged : apManagedList) {
            String apId = apManaged.getApId();
            String switchId = apManaged.getSwitchId();
            if (deviceId2ApIds.containsKey(switchId)) {
                deviceId2ApIds.get(switchId).add(apId);
            } else {
                List<String> apIdList = Lists.newArrayList();
                apIdList.add(apId);
                deviceId2ApIds.put(switchId, apIdList);
            }

        }
    }

    /**
     * 构建
     * @param deviceId2ClusterInfo  k = deviceId, v= clusterInfo
     * @param cluster2ClusterInfos k = clusterMaster, v= clusterInfo 一个集群多个ClusterInfo
     * @param deviceId2Device K =   DeviceId, V = Device
     */
    private Map<String, ClusterInfo> buildClusterInfos(List<ClusterInfo> clusterInfoes, Map<String, ClusterInfo> deviceId2ClusterInfo, Map<String, List<ClusterInfo>> cluster2ClusterInfos,
                                                       Map<String, Device> deviceId2Device) {
        // All three maps are filled in place. The returned map is the same deviceId2ClusterInfo
        // instance that was passed in.
        List<String> ips = new ArrayList<>();
        List<String> clusterMasters = new ArrayList<>();
        for (ClusterInfo clusterInfo : clusterInfoes) {
            String deviceId = clusterInfo.getDeviceId();
            // The ClusterInfo is recorded for its device even when it has no cluster master. Only
            // entries with a master add to the master list.
            deviceId2ClusterInfo.put(deviceId, clusterInfo);
            if (clusterInfo == null || Utils.isEmpty(clusterInfo.getClusterMatser())) {
                continue;
            }
            String clusterMaster = clusterInfo.getClusterMatser();
            if (!clusterMasters.contains(clusterMaster)) {
                clusterMasters.add(clusterMaster);
            }


            if (Utils.isEmpty(clusterInfo.getPeerSwitchs())) {
                continue;
            }
            for (ClusterPeerSwitch peer : clusterInfo.getPeerSwitchs()) {
                if (peer == null || Utils.isEmpty(peer.getIp())) {
                    continue;
                }
                if (ips.contains(peer.getIp())) {
                    continue;
                }
                ips.add(peer.getIp());
            }
        }
        // The master query runs only if at least one peer switch has a non-empty IP. Otherwise
        // cluster2ClusterInfos and deviceId2Device stay empty even though masters were collected.
        if (!Utils.isEmpty(ips)) {
            List<ClusterInfo> clusterInfos = clusterInfoDBService.queryByClusterMasters(clusterMasters, new String[]{"clusterMatser",
                    "deviceId"});
            if (Utils.isEmpty(clusterInfos)) {
                clusterInfos = new ArrayList<>();
            }
            List<String> deviceIdList = Lists.newArrayList();
            for (ClusterInfo clusterInfo : clusterInfos) {
                if (clusterInfo == null || Utils.isEmpty(clusterInfo.getDeviceId())) {
                    continue;
                }
                String deviceId = clusterInfo.getDeviceId();
                if (!deviceIdList.contains(deviceId)) {
                    deviceIdList.add(deviceId);
                }


                // Every member row is grouped under its master, so each list holds all devices of
                // one cluster, including the device being shown.
                String clusterMaster = clusterInfo.getClusterMatser();
                if(cluster2ClusterInfos.containsKey(clusterMaster)){
                    cluster2ClusterInfos.get(clusterMaster).add(clusterInfo);
                }else{
                    List<ClusterInfo> clusterInfoList = Lists.newArrayList();
                    clusterInfoList.add(clusterInfo);
                    cluster2ClusterInfos.put(clusterMaster, clusterInfoList);
                }

            }

            // Only ipAddr and deviceRunType are requested for cluster members. Each member is
            // stored once per id.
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

    private void settingDeviceBaseInfo(final Device device, BaseDeviceViewOutDto dto, Map<String, Network> id2Netork, Map<String, DeviceCategory> devieType2DeviceCategory) {
        if (dto == null || device == null) return;

        // "N/A" marks a missing text value. autoManaged, updateTime and the timestamps stay null
        // instead.
        String na = "N/A";

        dto.setDeviceTypeName(device.getDeviceSecondaryType() == null ? na : device.getDeviceSecondaryType());

        dto.setId(device.getId());
        dto.setNetworkId(device.getNetworkId() == null ? na : device.getNetworkId());
        Network netwotk = id2Netork.get(device.getNetworkId());
        dto.setNetworkName(netwotk == null || netwotk.getNetworkName() == null ? na : netwotk.getNetworkName());
        dto.setAutoManaged(netwotk != null && netwotk.getAutoManaged() != null ? netwotk.getAutoManaged() : null);
        dto.setSiteId(netwotk == null || netwotk.getSiteId() == null ? na : netwotk.getSiteId());
        dto.setSiteName(netwotk == null || netwotk.getSite() == null ? na : netwotk.getSite());
        // Category uses isEmpty, so an empty type also becomes "N/A". The other fields here test
        // only for null.
        dto.setCategory(Utils.isEmpty(device.getDeviceType()) ? na : device.getDeviceType());
        dto.setMacAddr(device.getMacAddr() == null ? na : device.getMacAddr());
        dto.setIpAddr(device.getIpAddr() == null ? na : device.getIpAddr());
        dto.setSysName(device.getSysName() == null ? na : device.getSysName());
        // A non-null status is converted through DeviceStatusEnum; only a null status shows "N/A".
        dto.setStatus(device.getStatus() == null ? na : DeviceStatusEnum.getValueString(device.getStatus()));
        dto.setUpdateTime(device.getUpdateTime() == null ? null : device.getUpdateTime().getTime());
        Long sysUptime = device.getSysUpTime();
        if (null != sysUptime) {
            // 这个sysuptime是10毫秒为单位 需要先转化为毫秒 再视情况转化为二级或者三级时间格式
            dto.setUpTime(Utils.formatSysUpTime(sysUptime));
            // sysUpTime counts in 10 ms units, so it is scaled to milliseconds: a raw 360000 gives
            // 3600000 ms, one hour. Only the timestamp is scaled here; formatSysUpTime gets the
            // raw value.
            dto.setUpTimeStamp(sysUptime * 10);
        }
        String deviceType = device.getDeviceType();
        // The category image is set only when the device type matched a category loaded by
        // getBaseMap; otherwise it is left unset.
        DeviceCategory deviceCategory = devieType2DeviceCategory.get(deviceType);
        if (deviceCategory != null) {
            dto.setCategoryImage(deviceCategory.getCategoryImage());
        }
        dto.setLastSeen(device.getLastPingTime());
        if (device.getLastPingTime() != null) {
            dto.setLastSeenTimestamp(device.getLastPingTime().getTime());
        }
        // An explicit discovery status decides ping-only reachability. Without one, a device with
        // no sysObjectId is treated as reachable by ping only.
        if (device.getDiscoveryStatus() != null) {
            dto.setIsOnlyPingReachable(DViewConstant.DeviceDiscoveryStatus.PING_REACHABLE.equals(device.getDiscoveryStatus()));
        } else {
            dto.setIsOnlyPingReachable(Utils.isEmpty(device.getSysObjectId()));
        }
        dto.setDiscoveredTime(device.getDiscoveryTime());
        if (device.getDiscoveryTime() != null) {
            dto.setDiscoveredTimestamp(device.getDiscoveryTime().getTime());
        }
    }
}
