package com.drarano.dview8.webapi.service.monitor.impl;
import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.monitor.DeviceMonitorSetting;
import com.drarano.dview8.common.model.monitor.FanHour;
import com.drarano.dview8.common.model.monitor.PortPoEInfo;
import com.drarano.dview8.common.model.monitor.PowerHour;
import com.drarano.dview8.common.model.monitor.PrivatePort;
import com.drarano.dview8.common.model.monitor.StackInfo;
import com.drarano.dview8.common.model.monitor.TemperatureHour;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.PanelInterface;
import com.drarano.dview8.common.model.template.PanelTemplate;
import com.drarano.dview8.common.model.template.PortGlobalSetting;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.alarm.AlarmDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.monitor.DeviceMonitorSettingDBService;
import com.drarano.dview8.database.service.monitor.FanHourDBService;
import com.drarano.dview8.database.service.monitor.PortPoEInfoDBService;
import com.drarano.dview8.database.service.monitor.PowerHourDBService;
import com.drarano.dview8.database.service.monitor.PrivatePortDBService;
import com.drarano.dview8.database.service.monitor.StackInfoDBService;
import com.drarano.dview8.database.service.monitor.TemperatureHourDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.PanelTemplateDBService;
import com.drarano.dview8.webapi.dto.output.device.RackItemOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.HardwareMonitorOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.StackListInfoDto;
import com.drarano.dview8.webapi.service.monitor.SwitchMonitorV2Service;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Builds switch monitor views from stored data: stack members, hardware sensor tables and rack
 * panel items. Lookups that find nothing give empty results rather than null.
 */
@Service
public class SwitchMonitorV2ServiceImpl implements SwitchMonitorV2Service {

    private static final Logger log = LoggerFactory.getLogger(SwitchMonitorV2ServiceImpl.class);
    @Autowired
    private DeviceDBService deviceDBService;
    @Autowired
    private DeviceTemplateDBService deviceTemplateDBService;
    @Autowired
    private InterfaceDBService interfaceDBService;
    @Autowired
    private AlarmDBService alarmDBService;
    @Autowired
    private FanHourDBService fanHourDBService;
    @Autowired
    private TemperatureHourDBService temperatureHourDBService;
    @Autowired
    private PowerHourDBService powerHourDBService;
    @Autowired
    private StackInfoDBService stackInfoDBService;
    @Autowired
    private PanelTemplateDBService panelTemplateDBService;
    @Autowired
    private DeviceMonitorSettingDBService deviceMonitorSettingDBService;
    @Autowired
    private PrivatePortDBService privatePortDBService;
    @Autowired
    private PortPoEInfoDBService portPoEInfoDBService;

    @Override
    public List<StackListInfoDto> queryStackListInfo(String deviceId) {
        // The empty list is returned both for an unknown device and for one without stack rows, so
        // callers cannot tell these apart.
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
            // A non-numeric priority leaves the priority unset on the DTO instead of failing the
            // whole list.
            if (Utils.isNumeric(unitPriority)) {
                dto.setPriority(Integer.valueOf(unitPriority));
            }

            dto.setPromVersion(unitPromVersion);
            dto.setSerialNumber(unitSN);
            stackListInfoDtos.add(dto);
        }

        return stackListInfoDtos;
    }

    @Override
    public List<HardwareMonitorOutDto> deviceHardwareMonitorTable(String deviceId, String monitorType) {
        List<HardwareMonitorOutDto> outList = new ArrayList<>();
        HardwareMonitorOutDto out = null;
        // The type is matched without regard to case, and any other value gives an empty list. The
        // three branches fill different fields: power rows carry no value, and only temperature
        // rows carry min and max.
        if ("FAN".equalsIgnoreCase(monitorType)) {
            List<FanHour> fanList = fanHourDBService.queryLastFanGroupDeviceIdAndUnitId(deviceId, null, null);
            if (!Utils.isEmpty(fanList)) {
                for (FanHour fan : fanList) {
                    out = new HardwareMonitorOutDto();
                    // A new random id is made for every row, so ids are not stable across calls.
                    out.setId(Utils.getUUID());
                    out.setUnitId(fan.getUnitId());
                    out.setNumberId(fan.getFanId());
                    out.setFanNumber(fan.getFanNumber());
                    out.setDescription(fan.getDescription());
                    // A null speed leaves the value unset instead of writing null.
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
            // Template ids are collected once each, in first-seen order, so the template query
            // gets no duplicates. Devices without a template id are still mapped, and they find no
            // panel in the final loop.
            if (!Utils.isEmpty(deviceTemplateId) && !deviceTemplateIds.contains(deviceTemplateId)) {
                deviceTemplateIds.add(deviceTemplateId);
            }
            deviceId2DeviceTemplateId.put(dev.getId(), deviceTemplateId);
        }

        List<DeviceTemplate> deviceTemplates = deviceTemplateDBService.queryDeviceTemplateIn(deviceTemplateIds,
                new String[]{"panelTemplateId"});
        if (Utils.isEmpty(deviceTemplates)) {
            return deviceId2rackItemOutDtos;
        }

        List<String> panelTemplateIds = Lists.newArrayList();
        Map<String, String> deviceTemplateId2PanelId = Maps.newConcurrentMap();
        for (DeviceTemplate deviceTemplate : deviceTemplates) {
            String panelId = deviceTemplate.getPanelTemplateId();
            // If any template lacks a panel id, the whole call ends here with an empty map for
            // every requested device, not only for the device using that template.
            if (Utils.isEmpty(panelId)) {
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
        // A null result becomes an empty list so the stream below does not throw. The other
        // optional queries get the same treatment.
        if (Utils.isEmpty(privatePorts)) {
            privatePorts = Lists.newArrayList();
        }

        // groupingBy rejects a null key, so every private port row needs a device id.
        deviceId2PrivatePorts = privatePorts.stream().collect(Collectors.groupingBy(PrivatePort::getDeviceId));

        List<DeviceMonitorSetting> deviceMonitorSettings = deviceMonitorSettingDBService.queryByDeviceIds(deviceIds,
                new String[]{"deviceId", "portMonitorSettings"});
        Map<String, DeviceMonitorSetting> deviceId2DeviceMonitorSetting = Maps.newHashMap();
        for (DeviceMonitorSetting deviceMonitorSetting : deviceMonitorSettings) {
            String deviceId = deviceMonitorSetting.getDeviceId();
            // If a device has more than one setting row, the last one read wins.
            deviceId2DeviceMonitorSetting.put(deviceId, deviceMonitorSetting);
        }

        List<PortPoEInfo> poePorts = portPoEInfoDBService.queryPoeInfoByDeviceIds(deviceIds);
        Map<String, List<PortPoEInfo>> deviceId2PortPoeInfos = Maps.newHashMap();
        if (Utils.isEmpty(poePorts)) {
            poePorts = Lists.newArrayList();
        }

        deviceId2PortPoeInfos = poePorts.stream().collect(Collectors.groupingBy(PortPoEInfo::getDeviceId));

        Map<String, PortGlobalSetting> type2Bandwidth = queryPanelBandwidthSettings();
        List<Interface> interfaces = interfaceDBService.queryIntfsByDevIds(deviceIds,
                new String[]{"id", "index", "portIndex", "deviceId", "name", "description", "speed", "adminStatus",
                        "linkStatus", "traffic"});
        if (Utils.isEmpty(interfaces)) {
            interfaces = Lists.newArrayList();
        }

        Map<String, List<Interface>> deviceId2Interfaces = Maps.newHashMap();
        deviceId2Interfaces = interfaces.stream().collect(Collectors.groupingBy(Interface::getDeviceId));

        List<StackInfo> stackInfos = stackInfoDBService.queryByDeviceIds(deviceIds);
        if (Utils.isEmpty(stackInfos)) {
            stackInfos = Lists.newArrayList();
        }

        Map<String, List<StackInfo>> deviceId2StackInfos = Maps.newHashMap();
        deviceId2StackInfos = stackInfos.stream().collect(Collectors.groupingBy(StackInfo::getDeviceId));

        // Alarm levels are gathered once for all devices, before the per-device loop.
        Map<String, List<String>> deviceId2AlarmLevels = buildDeviceId2AlarmLevels(deviceIds);
        for (Device device : devices) {
            String deviceId = device.getId();
            String devTemplateId = deviceId2DeviceTemplateId.get(deviceId);
            String panelId = deviceTemplateId2PanelId.get(devTemplateId);
            PanelTemplate panelTemplate = panelId2Panel.get(panelId);
            // A device whose template or panel template cannot be resolved gets no key in the
            // result, rather than an empty list.
            if (panelTemplate == null) {
                continue;
            }
            List<RackItemOutDto> rackItemOutDtos = null;
            // A null chassis flag is treated as a normal, non-chassis switch.
            boolean isChassisPanel = panelTemplate.getIsChassisPanel() == null ? false
                    : panelTemplate.getIsChassisPanel().booleanValue();
            if (isChassisPanel) {
                // The chassis path is not given PoE or stack data. Only the common path uses them.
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

    @Override
    public List<RackItemOutDto> showDevicePanelViews(List<String> deviceIds) throws Exception {
        List<RackItemOutDto> rs = new ArrayList<>();
        // Entries come from a HashMap, so the flattened list does not follow the order of
        // deviceIds.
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
     * Maps each device id to its distinct alarm levels, in first-seen order. Devices without
     * alarms have no key, so callers must handle a null lookup.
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
     * Orders panel interfaces by ifIndex read as a decimal int. It is parsed on every comparison,
     * so a null or non-numeric ifIndex throws NumberFormatException during the sort.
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
     * First tries an exact match on model and hardware version. If none exists, it falls back to
     * any template with the same model name, ignoring the hardware version. Returns null when
     * neither lookup finds a template.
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
                // The null check runs before each assignment, so the first non-null entry is kept.
                // For example, [null, A, B] gives A, and an all-null list gives null.
                for (int m = 0; m < deviceTmplts.size(); m++) {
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
