package com.drarano.dview8.webapi.service.monitor.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.assembler.device.InterfaceDtoAssembler;
import com.drarano.dview8.common.dto.device.InterfaceDTO;
import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.model.alarm.DeviceAlarmSetting;
import com.drarano.dview8.common.model.alarm.PortAlarmSetting;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.monitor.DeviceMonitorSetting;
import com.drarano.dview8.common.model.monitor.PortMonitorSetting;
import com.drarano.dview8.common.model.monitor.PrivatePort;
import com.drarano.dview8.common.model.monitor.StackInfo;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.alarm.DeviceAlarmSettingDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.monitor.DeviceMonitorSettingDBService;
import com.drarano.dview8.database.service.monitor.PrivatePortDBService;
import com.drarano.dview8.webapi.dto.output.monitor.InterfaceFlowInfoOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.PortStatusOutDto;
import com.drarano.dview8.webapi.service.monitor.SwitchMonitorV2Service;
import com.drarano.dview8.webapi.utils.DevicePortUtils;
import com.drarano.dview8.webapi.utils.LogPrint;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SwitchMonitorV2ServiceImpl implements SwitchMonitorV2Service {
    private static final Logger log = LoggerFactory.getLogger(SwitchMonitorV2ServiceImpl.class);

    @Autowired
    private DeviceDBService deviceDBService;

    @Autowired
    private InterfaceDBService interfaceDBService;

    @Autowired
    private DeviceMonitorSettingDBService deviceMonitorSettingDBService;

    @Autowired
    private DeviceAlarmSettingDBService deviceAlarmSettingDBService;

    @Autowired
    private PrivatePortDBService privatePortDBService;

    @Autowired
    private DevicePortUtils devicePortUtils;

    @Override
    public InterfaceFlowInfoOutDto listInterfaceFlows(String deviceId, Integer pageNo, Integer pageSize) throws Exception {
        InterfaceFlowInfoOutDto rs = new InterfaceFlowInfoOutDto();
        rs.setInterfaces(new ArrayList<>());
        rs.setMonitorIfNum(0);
        rs.setTotalIfNum(0);
        rs.setInterfaceNum(0);
        int monitorIfNum = 0;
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
        // A pageNo of 0 means no paging: every interface of the device is listed.
        if (0 == pageNo) {
            interfaces = allInterfaces;
        } else {
            interfaces = interfaceDBService.queryByMacAndNetIdPage(device.getMacAddr(), device.getNetworkId(), pageNo, pageSize);
        }
        if (Utils.isEmpty(interfaces)) {
            return rs;
        }
        DeviceMonitorSetting deviceMonitorSetting = deviceMonitorSettingDBService.queryByDeviceId(deviceId, new String[]{"portMonitorSettings"});
        // The map is keyed by ifIndex. If two settings share an index, the later one wins.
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
        int total = portSizeInfo.getIntValue("portCount");
        int minIndex = portSizeInfo.getIntValue("minIndex");
        int maxIndex = portSizeInfo.getIntValue("maxIndex");

        for (int i = 0; i < interfaces.size(); i++) {
            Interface anInterface = interfaces.get(i);
            if (anInterface == null) {
                continue;
            }
            // Indices outside minIndex..maxIndex are left out of the page, for example 1..28 on a
            // 28-port device.
            if (anInterface.getIndex() > maxIndex || anInterface.getIndex() < minIndex) {
                continue;
            }
            // speed is converted to Mbps
            long speed = anInterface.getSpeed();
            // This overwrites the speed on the queried Interface object itself. Integer division
            // truncates, so 1,000,000,000 becomes 1000, but 500,000 becomes 0. A null speed throws
            // when it is unboxed to long.
            anInterface.setSpeed(speed / 1000 / 1000);
            InterfaceDTO dto = assembler.toDto(anInterface);
            if (Utils.isEmpty(dto.getName())) {
                // When there is no name, this falls back to "index/portIndex", e.g. index 5 and
                // port 1 give "5/1".
                dto.setName(anInterface.getIndex() + "/" + anInterface.getPortIndex());
            }

            // Down ports carry null counters, so they show no traffic rather than zero. Ports that
            // are up get 0.0 for any missing counter.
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
                // Octets are rescaled to two decimals, and the unit string is returned alongside
                // the value.
                Map<String, Object> inOctetsUpgradeRs = Utils.upgradePackage2Higher(inOctetsStr, 2);
                dto.setInOctets((Double) inOctetsUpgradeRs.get("value"));
                dto.setInOctetsUnit(inOctetsUpgradeRs.get("unit").toString());
                Map<String, Object> outOctetsUpgradeRs = Utils.upgradePackage2Higher(outOctetsStr, 2);
                dto.setOutOctets((Double) outOctetsUpgradeRs.get("value"));
                dto.setOutOctetsUnit(outOctetsUpgradeRs.get("unit").toString());
            }
            rs.getInterfaces().add(dto);
        }


        // The monitored count covers every interface of the device, not only the current page.
        // Only the upper index bound is applied here, not minIndex.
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
        // Both totals come from the port count reported for the device, not from the size of
        // either interface list.
        rs.setTotalIfNum(total);
        rs.setInterfaceNum(total);

        return rs;
    }

    @Override
    public Map<String, Object> queryInterfaceSettings(String deviceId, Integer pageNo, Integer pageSize) throws Exception {
        Map<String, Object> map = new HashMap<>();
        List<Map<String, Object>> interfaceList = new ArrayList<>();
        List<Map<String, Object>> subList = new ArrayList<>();
        int open = 0;
        int total = 0;
        // These placeholders ("0/0", an empty list, 0) are what callers get when the device or its
        // interfaces are missing.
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
            // A missing setting or a null isOpen counts as off.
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
            // Only "Up", in any letter case, makes adminStatus true. Null or any other value gives
            // false.
            boolean adminStatus = "Up".equalsIgnoreCase(anInterface.getAdminStatus()) ? true : false;
            item.put("adminStatus", adminStatus);
            long speed = anInterface.getSpeed() == null ? 0 : anInterface.getSpeed();
            item.put("speed", speed / 1000 / 1000);
            boolean monitorOnOff = (Boolean) item.get("monitorOnOff");
            // Traffic fields are present only for monitored ports. For the rest, the keys are left
            // out of the item entirely.
            if (monitorOnOff) {
                Map<String, String> inUcastPktsUpgradeRs = Utils.upgradeUnit(anInterface.getInUcastPkts() == null ? 0.0 : anInterface.getInUcastPkts(), 2, "", 1000.0);
                item.put("inUcastPkts", inUcastPktsUpgradeRs.get("value") + inUcastPktsUpgradeRs.get("unit"));
                Map<String, String> outUcastPktsUpgradeRs = Utils.upgradeUnit(anInterface.getOutUcastPkts() == null ? 0.0 : anInterface.getOutUcastPkts(), 2, "", 1000.0);
                item.put("outUcastPkts", outUcastPktsUpgradeRs.get("value") + outUcastPktsUpgradeRs.get("unit"));

                // octets are converted to bits before scaling
                double inOctetsStr = anInterface.getInOctets() == null ? 0.0 : anInterface.getInOctets();
                double outOctetsStr = anInterface.getOutOctets() == null ? 0.0 : anInterface.getOutOctets();
                // With a factor of 1000, 1500 octets become 12000 bits before scaling.
                Map<String, String> inOctetsUpgradeRs = Utils.upgradeUnit(inOctetsStr * 8, 2, "", 1000.0);
                String inOctetsValue = inOctetsUpgradeRs.get("value") + inOctetsUpgradeRs.get("unit");
                item.put("inOctets", inOctetsValue);
                Map<String, String> outOctetsUpgradeRs = Utils.upgradeUnit(outOctetsStr * 8, 2, "", 1000.0);
                String outOctetsValue = outOctetsUpgradeRs.get("value") + outOctetsUpgradeRs.get("unit");
                item.put("outOctets", outOctetsValue);
            }
            item.put("status", Utils.getPortStatus(anInterface.getAdminStatus(), anInterface.getLinkStatus()));
            // Port status comes from admin and link state only while the device is online. A null
            // or non-online device status reports every port as "Unknown".
            if (device.getStatus() != null && device.getStatus().intValue() == DeviceStatusEnum.ONLINE.getValue()) {
                if (!Utils.isEmpty(privatePorts)) {
                    // Only the first private port with a matching ifIndex is checked. "Error
                    // Disable" replaces the computed status and adds the reason.
                    PrivatePort privatePort = privatePorts.stream().filter(t -> t.getIfIndex() == index).findFirst().orElse(null);
                    if (privatePort != null && !Utils.isEmpty(privatePort.getErrorDisabled()) && "true".equalsIgnoreCase(privatePort.getErrorDisabled())) {
                        item.put("status", "Error Disable");
                        item.put("disableReason", privatePort.getDisabledReason());
                    }
                }
            } else {
                item.put("status", "Unknown");
            }
            // total counts every non-null interface, whether monitored or not. open counts only
            // the monitored ones.
            total++;
            if (isOpen) {
                open++;
            }
            interfaceList.add(item);
        }

        if (Utils.isEmpty(interfaceList)) {
            return map;
        }
        // Sorting by interfaceIndex before paging keeps page contents stable between calls.
        Collections.sort(interfaceList, (s1, s2) -> Integer.valueOf(s1.get("interfaceIndex").toString()).compareTo(Integer.valueOf(s2.get("interfaceIndex").toString())));
        // pageNo is 1-based here, unlike in listInterfaceFlows. For example, page 3 with size 10
        // covers items 20 to 29, clipped to the list size.
        int start = (pageNo - 1) * pageSize;
        int end = start + pageSize;
        // A page past the end yields an empty list, but the counts still describe the whole
        // device.
        if (start < interfaceList.size()) {
            end = end < interfaceList.size() ? end : interfaceList.size();
            // subList is a view of interfaceList, so adding statisticStatus changes the same item
            // maps.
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
     * This collects the interfaces belonging to each stack unit. If any unit cannot be resolved,
     * it gives up and returns the input list unchanged.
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
            // The full map is serialized only when panel-view logging is switched on.
            if (LogPrint.logPanelView) {
                log.info("[PanelView @ FindInterface] \nstartIndex:{},numberOfPorts:{},modelName:{}\nifIndex2Interface:{}",
                        startIndex, numberOfPorts, modelName, Utils.obj2JsonStr(ifIndex2Interface));
            }
            // DGS-3120 units are taken as a consecutive ifIndex range, e.g. start 1 with 24 ports
            // covers 1..24. Indices with no interface are skipped.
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
                    // A name such as "1/0/1" gives the prefix "1/".
                    String[] arr = ifName.split("/");
                    String ifNameFlag = null;
                    if (arr.length >= 2) {
                        flag = true;
                        ifNameFlag = arr[0] + "/";
                    }
                    if (!flag) {
                        arr = ifName.split(":");
                        // A name such as "2:5" gives the prefix "2", without the colon.
                        if (arr.length == 2) {
                            flag = true;
                            ifNameFlag = arr[0];
                        }
                    }
                    if (flag) {
                        String startString = ifNameFlag;
                        // Units that share a prefix each add the same interfaces, so the result
                        // can hold duplicates.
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
                // This discards the interfaces gathered for earlier units and returns the caller's
                // own list, not a copy.
                return interfaces;
            }
        }
        return list;
    }

}
