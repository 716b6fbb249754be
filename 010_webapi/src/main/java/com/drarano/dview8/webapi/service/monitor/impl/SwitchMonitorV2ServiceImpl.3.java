package com.drarano.dview8.webapi.service.monitor.impl;
import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.dto.device.DeviceDto;
import com.drarano.dview8.common.dto.monitor.BaseMonitorOutDto;
import com.drarano.dview8.common.enums.AttributeCategoryEnum;
import com.drarano.dview8.common.enums.AttributeNameEnum;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.DeviceExtInfo;
import com.drarano.dview8.common.model.monitor.APManaged;
import com.drarano.dview8.common.model.monitor.ClusterInfo;
import com.drarano.dview8.common.model.monitor.ClusterPeerSwitch;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.common.model.template.MonitorTemplateOID;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.template.ConfigurationTemplateDBService;
import com.drarano.dview8.database.service.wireless.APManagedDBService;
import com.drarano.dview8.database.service.wireless.ClusterInfoDBService;
import com.drarano.dview8.database.service.wireless.WirelessClientDBService;
import com.drarano.dview8.webapi.dto.output.monitor.HardwareOutDto;
import com.drarano.dview8.webapi.service.monitor.CommonMonitorService;
import com.drarano.dview8.webapi.service.monitor.SwitchMonitorV2Service;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SwitchMonitorV2ServiceImpl implements SwitchMonitorV2Service {

    @Autowired
    private DeviceDBService deviceDBService;

    @Autowired
    private CommonMonitorService commonMonitorService;

    @Autowired
    private ConfigurationTemplateDBService configurationTemplateDBService;

    @Autowired
    private ClusterInfoDBService clusterInfoDBService;

    @Autowired
    private APManagedDBService apManagedDBService;

    @Autowired
    private WirelessClientDBService wirelessClientDBService;

    /**
     * setting ac device info
     */
    private void settingACDeviceInfo(final Device device, DeviceDto dto) {
        // Only the two controller-capable device types are filled in. Any other type, or a null
        // argument, leaves the dto untouched.
        if (dto == null || device == null || (!"Wireless Controller".equalsIgnoreCase(device.getDeviceType())
                && !"Unified Switch".equalsIgnoreCase(device.getDeviceType()))) {
            return;
        }
        List<String> deviceIds = Lists.newArrayList(device.getId());

        // 根据deviceId查询cluster相关的属性
        List<ClusterInfo> clusterInfoes = clusterInfoDBService.queryByDeviceIds(deviceIds,
                new String[]{"deviceId", "clusterMatser", "clusterId", "peerSwitchs"});

        // key: deviceId, value: clusterInfo
        Map<String, ClusterInfo> deviceId2ClusterInfo = Maps.newHashMap();
        Map<String, List<ClusterInfo>> cluster2ClusterInfos = Maps.newHashMap();
        Map<String, Device> deviceId2Device = Maps.newHashMap();

        this.buildClusterInfos(clusterInfoes, deviceId2ClusterInfo, cluster2ClusterInfos, deviceId2Device);

        // 查询ap_managed 表
        List<APManaged> apManagedList = this.apManagedDBService.queryDirectlyBySwitchIds(deviceIds, new String[]{"switchId", "apId"});
        Map<String, List<String>> deviceId2ApIds = Maps.newHashMap();
        // Groups AP ids by switch. The query is limited to this device, so at most one key is
        // filled.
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

        // Defaults are set first so the dto always has display values even when no cluster or AP
        // data exists.
        dto.setCluster(n_a);
        dto.setManagedAP(n_a);
        dto.setClusterID(n_a);
        dto.setClusteredDevice("0/0");
        dto.setWlanSwitchOperationalStatus(n_a);
        dto.setAuthenticatedClient(0L);

        DeviceExtInfo extInfo = device.getExtInfo();
        // This overrides the N/A default with the stored wireless switch mode when one is present.
        dto.setWlanSwitchOperationalStatus(null != extInfo && extInfo.getWsMode() != null ? extInfo.getWsMode() : n_a);

        ClusterInfo clusterInfo = deviceId2ClusterInfo.get(device.getId());

        if (null != clusterInfo && !Utils.isEmpty(clusterInfo.getClusterMatser())) {
            String clusterMaster = clusterInfo.getClusterMatser();

            dto.setCluster(clusterMaster);
            dto.setClusterID(clusterInfo.getClusterId());

            if (Utils.isEmpty(clusterInfo.getPeerSwitchs())) {
                dto.setClusteredDevice("0/0");
            } else {
                int mngCnt = 0;
                List<String> ips = new ArrayList<>();
                for (ClusterPeerSwitch peer : clusterInfo.getPeerSwitchs()) {
                    // Blank and repeated peer IPs are dropped, so the denominator of
                    // clusteredDevice counts distinct addresses.
                    if (peer != null && !Utils.isEmpty(peer.getIp()) && !ips.contains(peer.getIp())) {
                        ips.add(peer.getIp());
                    }
                }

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

                            // A peer counts as managed only if its device-table ipAddr, not the
                            // cluster's own ip, is among the peer IPs and its deviceRunType is
                            // "1". With 3 distinct peer IPs of which 2 match, this gives "2/3".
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

        // No managed APs gives "0/0" and zero clients.
        if (Utils.isEmpty(apIds)) {
            dto.setManagedAP("0/0");
            dto.setAuthenticatedClient(0L);
        } else {
            // The numerator counts the listed APs whose run type is "1", and the denominator is
            // every AP the switch records. For example, 4 of 6 gives "4/6".
            Long managedAp = this.deviceDBService.countByDevTypeAndDevRunType(null,
                    "1", apIds);
            dto.setManagedAP(managedAp + "/" + apIds.size());
            dto.setAuthenticatedClient(this.wirelessClientDBService.countClientSumByDevIds(apIds));
        }
    }

    /**
     * Fills the three maps passed in: clusterInfo by deviceId, all members grouped by cluster
     * master, and each member's Device by id.
     */
    private Map<String, ClusterInfo> buildClusterInfos(List<ClusterInfo> clusterInfoes,
                                                       Map<String, ClusterInfo> deviceId2ClusterInfo,
                                                       Map<String, List<ClusterInfo>> cluster2ClusterInfos,
                                                       Map<String, Device> deviceId2Device) {

        List<String> ips = new ArrayList<>();
        List<String> clusterMasters = new ArrayList<>();

        for (ClusterInfo clusterInfo : clusterInfoes) {
            String deviceId = clusterInfo.getDeviceId();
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

        // Cluster members and their devices are loaded only when at least one peer IP exists.
        // Otherwise cluster2ClusterInfos and deviceId2Device stay empty, which matches the caller
        // skipping the count when it finds no peer IPs.
        if (!Utils.isEmpty(ips)) {
            List<ClusterInfo> clusterInfos = this.clusterInfoDBService.queryByClusterMasters(clusterMasters,
                    new String[]{"clusterMatser", "deviceId"});
            if (Utils.isEmpty(clusterInfos)) {
                clusterInfos = new ArrayList<>();
            }

            List<String> deviceIdList = Lists.newArrayList();
            for (ClusterInfo clusterInfo : clusterInfos) {
                if (clusterInfo != null && !Utils.isEmpty(clusterInfo.getDeviceId())) {
                    String deviceId = clusterInfo.getDeviceId();
                    // deviceIdList is de-duplicated so that a device listed under several entries
                    // is queried once.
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

    private void setBasicAttribute(DeviceTemplate deviceTemplate, DeviceDto deviceDto, DeviceExtInfo deviceExtInfo,
                                   List<MonitorTemplate> templates, Integer discoveryStatus) {

        // 仅ping可达的设备直接使用已有的版本信息
        if (DViewConstant.DeviceDiscoveryStatus.PING_REACHABLE.equals(discoveryStatus)) {
            // For ping-only devices an empty stored version leaves the dto's existing value as it
            // is, and the "Not Supported" defaults are not applied.
            if (!Utils.isEmpty(deviceExtInfo.getHwVersion())) {
                deviceDto.setHwVersion(deviceExtInfo.getHwVersion());
            }
            if (!Utils.isEmpty(deviceExtInfo.getFwVersion())) {
                deviceDto.setFwVersion(deviceExtInfo.getFwVersion());
            }

            return;
        }

        // These defaults are replaced only when the device-status template lists the version
        // attribute. A listed attribute with no stored value becomes "N/A" instead.
        deviceDto.setHwVersion("Not Supported");
        deviceDto.setFwVersion("Not Supported");

        if (deviceTemplate == null || Utils.isEmpty(deviceTemplate.getMonitorTemplateIds())) {
            return;
        }

        if (Utils.isEmpty(templates)) {
            return;
        }

        // Only the first DEVICE_STATUS template is consulted, because both paths inside the match
        // return. Later templates of that category are ignored.
        for (MonitorTemplate template : templates) {
            if (AttributeCategoryEnum.DEVICE_STATUS.getValue().equalsIgnoreCase(template.getMonitorCategoryId())) {
                MonitorTemplateItem monitorItem = template.getMonitorItem();
                List<MonitorTemplateOID> attributes = null;
                if (monitorItem != null) {
                    attributes = monitorItem.getSnmpOidList();
                }

                // An empty OID list on that first template keeps both versions as "Not Supported".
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

    private void setSupportedConfig(DeviceTemplate deviceTemplate, DeviceDto deviceDto) {
        if (deviceTemplate != null && !Utils.isEmpty(deviceTemplate.getConfigTemplateIds())) {
            List<ConfigurationTemplate> templates = configurationTemplateDBService.queryConfigurationTemplateIn(deviceTemplate.getConfigTemplateIds());
            if (Utils.isEmpty(templates)) {
                return;
            }
            for (ConfigurationTemplate template : templates) {
                String configCategoryId = template.getConfigCategoryId();
                // Each category id is accepted in either its plain or its v2_ form. The flags are
                // only ever set to true, so a matching template anywhere in the list enables the
                // feature.
                if ("Backup".equals(configCategoryId) || "v2_backup".equals(configCategoryId)) {
                    deviceDto.setSupportedBackup(true);
                } else if ("Restore".equals(configCategoryId) || "v2_restore".equals(configCategoryId)) {
                    deviceDto.setSupportedRestore(true);
                } else if ("FirmwareUpgrade".equals(template.getConfigCategory()) || "v2_firmware_upgrade".equals(configCategoryId)) {
                    deviceDto.setSupportedUpgrade(true);
                } else if ("Reboot".equals(configCategoryId) || "v2_reboot".equals(configCategoryId)) {
                    deviceDto.setSupportedReboot(true);
                } else if ("Save".equals(configCategoryId) || "v2_save".equals(configCategoryId)) {
                    deviceDto.setSupportedSave(true);
                }

            }
        }
    }

    @Override
    public HardwareOutDto deviceHardwareMonitor(String deviceId, String monitorType, String timeType) throws Exception {
        HardwareOutDto outDto = new HardwareOutDto();

        // A missing device id or monitor type returns an empty result with no values and no
        // timestamps.
        if (Utils.isEmpty(deviceId) || Utils.isEmpty(monitorType)) {
            return outDto;
        }

        String monitorCategoryId = null;
        // Fan and temperature accept either the enum value or the plain label, case-insensitively.
        // Power is accepted only as "Power Supply".
        if (MonitorCategoryEnum.FAN.getValue().equalsIgnoreCase(monitorType)
                || "Fan".equalsIgnoreCase(monitorType)) {
            monitorCategoryId = MonitorCategoryEnum.FAN.getValue();
        } else if ("Power Supply".equalsIgnoreCase(monitorType)) {
            monitorCategoryId = MonitorCategoryEnum.POWER.getValue();
        } else if (MonitorCategoryEnum.TEMPERATURE.getValue().equalsIgnoreCase(monitorType)
                || "Temperature".equalsIgnoreCase(monitorType)) {
            monitorCategoryId = MonitorCategoryEnum.TEMPERATURE.getValue();
        }

        // An unrecognised monitor type also returns the empty result without querying.
        if (monitorCategoryId == null) {
            return outDto;
        }

        // A missing timeType defaults to the one-hour window.
        if (Utils.isEmpty(timeType)) {
            timeType = "Hour";
        }

        // Both dates start at the same instant, so a timeType other than Hour, Day, Week or Month
        // gives a zero-length window that is still passed to matchMonitor.
        Date endTime =  new Date();
        Date startTime =  new Date();
        if ("Hour".equalsIgnoreCase(timeType)) {
            // The Hour window is 65 minutes (3,900,000 ms), and the Day window below is 26 hours,
            // so each is slightly longer than its name. Week is exactly 7 days (604,800,000 ms).
            startTime = new Date(endTime.getTime() - 1000L * 60 * 65);
        } else if ("Day".equalsIgnoreCase(timeType)) {
            startTime = new Date(endTime.getTime() - 1000L * 60 * 60 * 26);
        } else if ("Week".equalsIgnoreCase(timeType)) {
            startTime = new Date(endTime.getTime() - 1000L * 60 * 60 * 24 * 7);
        } else if ("Month".equalsIgnoreCase(timeType)) {
            Calendar calendar = Calendar.getInstance();
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            // On an even day of the month the window end moves back one day, keeping the same time
            // of day, and the start is then 30 days before that end. On the 14th, the end falls on
            // the 13th and the start 30 days earlier; on the 15th the end stays at the current
            // time.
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

}
