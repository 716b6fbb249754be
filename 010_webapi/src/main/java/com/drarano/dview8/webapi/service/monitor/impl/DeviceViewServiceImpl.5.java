package com.drarano.dview8.webapi.service.monitor.impl;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.DeviceExtInfo;
import com.drarano.dview8.common.model.monitor.ClusterInfo;
import com.drarano.dview8.common.model.monitor.ClusterPeerSwitch;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.template.DeviceCategory;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.PanelTemplate;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.alarm.AlarmDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.monitor.DeviceGroupDBService;
import com.drarano.dview8.database.service.monitor.TemperatureHourDBService;
import com.drarano.dview8.database.service.template.DeviceCategoryDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.MonitorTemplateDBService;
import com.drarano.dview8.database.service.template.PanelTemplateDBService;
import com.drarano.dview8.database.service.wireless.ClusterInfoDBService;
import com.drarano.dview8.webapi.dto.output.monitor.BaseDeviceViewSwitchOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewSwitchOutDto;
import com.drarano.dview8.webapi.service.monitor.CommonMonitorService;
import com.drarano.dview8.webapi.service.monitor.DeviceViewService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.MonitorUtils;

import java.util.ArrayList;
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
    private AlarmDBService alarmDBService;

    @Autowired
    private TemperatureHourDBService temperatureHourDBService;

    @Autowired
    private DeviceTemplateDBService deviceTemplateDBService;

    @Autowired
    private MonitorTemplateDBService monitorTemplateDBService;

    @Autowired
    private PanelTemplateDBService panelTemplateDBService;

    @Autowired
    private DeviceCategoryDBService deviceCategoryDBService;

    @Autowired
    private ClusterInfoDBService clusterInfoDBService;

    @Autowired
    private CommonMonitorService commonMonitorService;

    @Autowired
    private DeviceGroupDBService deviceGroupDBService;

    private List<String> getDeviceIds(List<String> alarmLevels, List<String> networkIds, String clusterDeviceId,
                                     Integer belowTemperature, Integer aboveTemperature, String supportedMonitorId, String deviceRunType,
                                      String deviceGroupId, boolean isAp, String managedById) throws Exception {
        // Default run type "1". A non-null value is also required by the equalsIgnoreCase call in
        // the cluster step.
        if (Utils.isEmpty(deviceRunType)) {
            deviceRunType = "1";
        }

        List<String> devicesId = null;
        if (!Utils.isEmpty(supportedMonitorId)) {
            devicesId = commonMonitorService.findSupportedMonitorDevices(networkIds, supportedMonitorId, deviceRunType);
        } else {
            devicesId = deviceDBService.queryByNetworkIdsAndRunType(networkIds, deviceRunType);
        }

        // Keeps only group members that are also in the current list, in group order. If the
        // earlier query gave null, the result is an empty list.
        if (!Utils.isEmpty(deviceGroupId)) {
            List<String> ids = deviceGroupDBService.queryDeviceIdsById(deviceGroupId);
            List<String> deviceGroup = new ArrayList<>();
            if (!Utils.isEmpty(ids)) {
                for (String id : ids) {
                    if (devicesId != null && devicesId.contains(id)) {
                        deviceGroup.add(id);
                    }
                }
            }
            devicesId = deviceGroup;
        }

        // The alarm-level filter runs only when levels are given and networkIds is non-null.
        if (!Utils.isEmpty(alarmLevels) && networkIds != null) {
            devicesId = alarmDBService.queryDeviceIdsBylevel(devicesId, alarmLevels);
        }

        if (belowTemperature != null || aboveTemperature != null) {
            devicesId = temperatureHourDBService.queryByTemperature(devicesId, belowTemperature, aboveTemperature);
        }

        // This branch replaces the list built above, so the network, group, alarm and temperature
        // filters do not limit its result. It keeps cluster members whose IP is among the master's
        // peer switch IPs and whose run type matches.
        if (!Utils.isEmpty(clusterDeviceId)) {
            List<String> acDeviceIds = new ArrayList<>();
            ClusterInfo clusterInfo = clusterInfoDBService.queryByDeviceId(clusterDeviceId, new String[]{"clusterMatser", "peerSwitchs"});
            if (clusterInfo != null && !Utils.isEmpty(clusterInfo.getClusterMatser())) {
                List<String> ips = new ArrayList<>();
                for (ClusterPeerSwitch peer : clusterInfo.getPeerSwitchs()) {
                    if (peer != null && !Utils.isEmpty(peer.getIp()) && !ips.contains(peer.getIp())) {
                        ips.add(peer.getIp());
                    }
                }
                if (!Utils.isEmpty(ips)) {
                    List<ClusterInfo> clusterInfos = clusterInfoDBService.queryByClusterMaster(clusterInfo.getClusterMatser(),
                            new String[]{"DeviceId"});
                    if (Utils.isEmpty(clusterInfos)) {
                        clusterInfos = new ArrayList<>();
                    }

                    for (ClusterInfo item : clusterInfos) {
                        if (item != null && !Utils.isEmpty(item.getDeviceId())) {
                            String deviceId = item.getDeviceId();
                            Device clusterDevice = deviceDBService.queryBy(deviceId, new String[]{"ipAddr", "deviceRunType"});
                            if (clusterDevice != null && ips.contains(clusterDevice.getIpAddr())
                                    && deviceRunType.equalsIgnoreCase(clusterDevice.getDeviceRunType())) {
                                acDeviceIds.add(deviceId);
                            }
                        }
                    }
                }
            }

            // For APs the cluster device itself is added to the AC ids, so APs under it are
            // returned along with those under its peers.
            if (isAp) {
                acDeviceIds.add(clusterDeviceId);
                devicesId = deviceDBService.queryAPIdsByAcIds(acDeviceIds);
            } else {
                devicesId = acDeviceIds;
            }

        }

        return devicesId;
    }


    /**
     * Fills the caller-supplied maps in place. Passing null for panelTemplateMap or
     * deviceMonitorMap skips that lookup.
     */
    private void getBaseMap(List<String> deviceTemplateIds, Map<String, DeviceTemplate> id2DeviceTemplate,
                            List<String> deviceTypeList, Map<String, DeviceCategory> devieType2DeviceCategory,
                            Map<String, List<MonitorTemplate>> deviceMonitorMap, Map<String, PanelTemplate> panelTemplateMap) {
        List<String> monitorTemplateIds = new ArrayList<>();
        List<String> panelTemplateIds = new ArrayList<>();

        Map<String, List<String>> monitorTempalteMap = new HashMap<>();
        List<DeviceTemplate> deviceTemplates = deviceTemplateDBService.queryDeviceTemplateIn(deviceTemplateIds,
        new String[]{"deviceTemId", "monitorTemplateIds", "extendedInfos", "panelTemplateId"});
        if (!Utils.isEmpty(deviceTemplates)) {
            for (DeviceTemplate deviceTemplate : deviceTemplates) {
                id2DeviceTemplate.put(deviceTemplate.getDeviceTemId(), deviceTemplate);

                // When a template id repeats, only its first monitor id list is kept.
                if (monitorTempalteMap.get(deviceTemplate.getDeviceTemId()) == null) {
                    monitorTempalteMap.put(deviceTemplate.getDeviceTemId(), deviceTemplate.getMonitorTemplateIds());
                }

                // Ids from all templates are pooled and can repeat; the per-template split below
                // uses monitorTempalteMap.
                monitorTemplateIds.addAll(deviceTemplate.getMonitorTemplateIds());
                panelTemplateIds.add(deviceTemplate.getPanelTemplateId());
            }
        }
        List<DeviceCategory> deviceCategorys = deviceCategoryDBService.queryByNames(deviceTypeList, new String[]{"deviceCategory", "categoryImage"});
        if (!Utils.isEmpty(deviceCategorys)) {
            for (DeviceCategory deviceCategory : deviceCategorys) {
                devieType2DeviceCategory.put(deviceCategory.getDeviceCategory(), deviceCategory);
            }
        }
        if (panelTemplateMap != null) {
            List<PanelTemplate> panelTemplates = panelTemplateDBService.queryPanelTemplateByIds(panelTemplateIds, new String[]{"panel", "interfaceCount", "isChassisPanel"});
            if (!Utils.isEmpty(panelTemplates)) {
                for (PanelTemplate panelTemplate : panelTemplates) {
                    panelTemplateMap.put(panelTemplate.getPanelId(), panelTemplate);
                }
            }
        }

        if (deviceMonitorMap != null) {
            List<MonitorTemplate> monitorTemplateList = monitorTemplateDBService.queryMonitorTemplateIn(monitorTemplateIds, new String[]{"monitorCategoryId"});

            List<String> monitorTemplateIdList = null;
            List<MonitorTemplate> monitorTemplates = null;
            if (!Utils.isEmpty(deviceTemplateIds) && deviceMonitorMap != null) {
                for (String deviceTemplateId : deviceTemplateIds) {
                    monitorTemplateIdList = monitorTempalteMap.get(deviceTemplateId);
                    // Templates with no monitor ids get no entry in deviceMonitorMap.
                    if (Utils.isEmpty(monitorTemplateIdList)) continue;
                    monitorTemplates = new ArrayList<>();
                    for (MonitorTemplate monitorTemplate : monitorTemplateList) {
                        String monitorTemplateId = monitorTemplate.getMonitorTemId();
                        if (monitorTemplateIdList.contains(monitorTemplateId)) {
                            monitorTemplates.add(monitorTemplate);
                        }
                    }
                    deviceMonitorMap.put(deviceTemplateId, monitorTemplates);
                }
            }
        }
    }

    /**
     * Precondition: all three maps must already hold an entry for every device id that can appear
     * in an alarm, because get(...) + 1 unboxes the stored Long. Levels match case-sensitively on
     * "Info", "Warning" and "Critical"; any other level is not counted.
     */
    private void getAlarmMap(List<String> deviceIds, Map<String, Long> infoNumber, Map<String, Long> warningNumber,
                             Map<String, Long> criticalNumber) {
        List<Alarm> deviceAlarmList = alarmDBService.queryByDeviceIds(null, deviceIds, new String[]{"level", "deviceId"});
        if (!Utils.isEmpty(deviceAlarmList)) {
            Long sum = null;
            for (Alarm alarm : deviceAlarmList) {
                if ("Info".equals(alarm.getLevel())) {
                    sum = infoNumber.get(alarm.getDeviceId()) + 1;
                    infoNumber.put(alarm.getDeviceId(), sum);
                }
                if ("Warning".equals(alarm.getLevel())) {
                    sum = warningNumber.get(alarm.getDeviceId()) + 1;
                    warningNumber.put(alarm.getDeviceId(), sum);
                }
                if ("Critical".equals(alarm.getLevel())) {
                    sum = criticalNumber.get(alarm.getDeviceId()) + 1;
                    criticalNumber.put(alarm.getDeviceId(), sum);
                }
            }
        }
    }


    /**
     * Fills dto from the device and the prebuilt lookups. "N/A" marks a value that is unknown, and
     * "Not Supported" marks a capability the device lacks.
     */
    private void getBaseSwitchInfo(final Device device, BaseDeviceViewSwitchOutDto dto,
                                   List<MonitorTemplate> monitorTemplates, Map<String, Double> poeMaps,
                                   List<String> lldpDeviceIds, List<String> lacpDeviceIds,
                                   Map<String, String> syslogStatusMap, Map<String, String> trapStatusMap,
                                   Map<String, String> netork2Probe, Map<String, Probe> id2Probe) {
        String deviceId = device.getId();
        String probeId = netork2Probe.get(device.getNetworkId());
        // The "N/A" placeholder is only written to the dto. The probe lookup below uses the raw
        // id, so a missing probe also gives the name "N/A".
        dto.setProbeId(probeId == null ? "N/A" : probeId);

        Probe probe = null;
        if (!Utils.isEmpty(probeId)) {
            probe = id2Probe.get(probeId);
        }

        dto.setProbeName(probe != null && probe.getProbeName() != null ? probe.getProbeName() : "N/A");
        dto.setVendor(device.getVendor());
        dto.setModelName(device.getModuleType());
        DeviceExtInfo extInfo = device.getExtInfo();
        dto.setSerialNumber(null != extInfo && !Utils.isEmpty(extInfo.getSerialNumber()) ? extInfo.getSerialNumber() : "N/A");
        dto.setDhcpStatus(null != extInfo && !Utils.isEmpty(extInfo.getDhcpStatus()) ? extInfo.getDhcpStatus() : "Not Supported");

        dto.setSntpStatus(null != extInfo && !Utils.isEmpty(extInfo.getSntpStatus()) ? extInfo.getSntpStatus() : "Not Supported");
        dto.setSshStatus(null != extInfo && !Utils.isEmpty(extInfo.getSshStatus()) ? extInfo.getSshStatus() : "Not Supported");
        dto.setSpanningTree(null != extInfo && !Utils.isEmpty(extInfo.getSpanningStatus()) ? extInfo.getSpanningStatus() : "Not Supported");
        dto.setRmonStatus(null != extInfo && !Utils.isEmpty(extInfo.getRmonStatus()) ? extInfo.getRmonStatus() : "Not Supported");

        dto.setSafeguardEngineStatus(null != extInfo && !Utils.isEmpty(extInfo.getSafeguardStatus()) ? extInfo.getSafeguardStatus() : "Not Supported");

        if (extInfo != null && extInfo.isSupportTotalFlash()) {
            if (null == extInfo.getTotalFlash()) {
                dto.setFlash("N/A");
            } else {
                Long totalFlash = extInfo.getTotalFlash();
                // totalFlash is multiplied by 8 * 1024 before being scaled to a unit, e.g. 4
                // becomes 32768. The value goes through Double, so an integral result prints with
                // ".0" before the unit.
                Map<String, Object> upgradeRs = Utils.upgradeBit2Higher(totalFlash * 8 * 1024, 2);
                String totalFlashValue = Double.valueOf(upgradeRs.get("value").toString()) + upgradeRs.get("unit").toString();
                dto.setFlash(totalFlashValue);
            }
        } else {
            dto.setFlash("Not Supported");
        }

        // When extInfo is present, the versions are copied as they are, including null.
        dto.setFwVersion(null == extInfo ? "N/A" : extInfo.getFwVersion());
        dto.setHwVersion(null == extInfo ? "N/A" : extInfo.getHwVersion());

        if (device.getExtInfo() != null && (device.getExtInfo().isSupportPOE() || device.getExtInfo().isSlaveSupportPoE())) {
            // PoE reads "ON" when the device has any entry in poeMaps, whatever its value. Power
            // delivered is set only on the full switch DTO.
            dto.setPoeStatus(poeMaps.containsKey(deviceId) ? "ON" : "OFF");
            if (dto instanceof DeviceViewSwitchOutDto) {
                ((DeviceViewSwitchOutDto) dto).setPowerDelivered(poeMaps.get(deviceId));
            }
        } else {
            dto.setPoeStatus("Not Supported");
        }

        if (MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.LLDP_STATUS.getValue())) {
            dto.setLldpStatus(lldpDeviceIds.contains(deviceId) ? "Enable" : "Disable");
        } else {
            dto.setLldpStatus("Not Supported");
        }

        if (MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.LACP_INFO.getValue())) {
            dto.setLacpStatus(lacpDeviceIds.contains(deviceId) ? "ON" : "OFF");
        } else {
            dto.setLacpStatus("Not Supported");
        }

        if (MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.TRAP_STATUS.getValue())) {
            // A monitored device with no recorded trap status is reported as "Enable".
            dto.setTrapStatus(trapStatusMap.get(deviceId) == null ? "Enable" : trapStatusMap.get(deviceId));
        } else {
            dto.setTrapStatus("Not Supported");
        }

        if (MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.SYSLOG_STATUS.getValue())) {
            // Same rule as trap status: a missing entry is reported as "Enable".
            dto.setSyslogStatus(syslogStatusMap.get(deviceId) == null ? "Enable" : syslogStatusMap.get(deviceId));
        } else {
            dto.setSyslogStatus("Not Supported");
        }

        if (!Utils.isEmpty(device.getSnmpPrivilege())) {
            dto.setSnmpPrivilege(device.getSnmpPrivilege());
        } else {
            dto.setSnmpPrivilege("N/A");
        }
    }

}
