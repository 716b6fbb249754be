package com.drarano.dview8.webapi.service.monitor.impl;
import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.monitor.DeviceMonitorSetting;
import com.drarano.dview8.common.model.monitor.PortMonitorSetting;
import com.drarano.dview8.common.model.monitor.PortPoEInfo;
import com.drarano.dview8.common.model.monitor.PrivatePort;
import com.drarano.dview8.common.model.monitor.StackInfo;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.PanelInterface;
import com.drarano.dview8.common.model.template.PanelTemplate;
import com.drarano.dview8.common.model.template.PortGlobalSetting;
import com.drarano.dview8.common.model.template.SinglePanel;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.common.utils.ZlibUtils;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.PanelTemplateDBService;
import com.drarano.dview8.webapi.dto.output.device.RackItemOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DevicePortWithFlowOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceStackPanelOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.PortLegendOutDto;
import com.drarano.dview8.webapi.service.monitor.SwitchMonitorV2Service;
import com.drarano.dview8.webapi.utils.LogPrint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SwitchMonitorV2ServiceImpl implements SwitchMonitorV2Service {

    private static final Logger log = LoggerFactory.getLogger(SwitchMonitorV2ServiceImpl.class);

    @Autowired
    private DeviceTemplateDBService deviceTemplateDBService;

    @Autowired
    private PanelTemplateDBService panelTemplateDBService;

    /**
     * Three notations of the all-zero MAC. Stack entries carrying any of them are treated as
     * absent units.
     */
    private final List<String> nullMACs = Arrays.asList(new String[] { "00 00 00 00 00 00", "00:00:00:00:00:00", "00-00-00-00-00-00" });

    /**
     * Builds the rack items for one switch. A standalone switch yields a single master item with
     * one panel. A stacked switch yields one slave item per usable stack unit. Any missing
     * required field gives an empty list, never null.
     */
    private List<RackItemOutDto> handleCommonSwitchPanelV2(final Device device, final PanelTemplate panelTemplate, final Map<String, List<String>> deviceId2AlarmLevels,
        final Map<String, List<PrivatePort>> deviceId2PrivatePorts, final Map<String, DeviceMonitorSetting> deviceId2DeviceMonitorSetting,
        final Map<String, List<PortPoEInfo>> deviceId2PortPoeInfos, final Map<String, PortGlobalSetting> type2Bandwidth, final Map<String, List<Interface>> deviceId2Interfaces,
        Map<String, List<StackInfo>> deviceId2StackInfos) throws Exception {
        List<RackItemOutDto> rs = new ArrayList<>();
        // Every later step depends on the device id, template id, MAC and panel layout, so if any
        // of them is absent the result is empty.
        if (device == null || panelTemplate == null || Utils.isEmpty(device.getId()) || Utils.isEmpty(device.getDeviceTemId()) || Utils.isEmpty(device.getMacAddr())
            || panelTemplate.getPanel() == null) {
            return rs;
        }

        if (LogPrint.logPanelView) {
            log.info("[PanelView @ {}] ---Start---", device.getIpAddr());
        }

        // With no stored SVG, the panel gets an empty string rather than null.
        String SvgStr = "";
        if (panelTemplate.getSvg() != null) {
            SvgStr = new String(ZlibUtils.decompress(panelTemplate.getSvg()));
        }

        String deviceId = device.getId();
        List<String> alarmLevels = deviceId2AlarmLevels.get(deviceId);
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

        // The master panel layout starts at the template's own ifIndexStart. Stack units use their
        // reported start port instead.
        Map<Integer, PanelInterface> ifIndex2PanelInterface = getIfIndex2PanelInterface(deviceId, singlePanel.getIfIndexStart(), singlePanel, privatePorts);
        List<Integer> panelInterfaceIfIndexs = new ArrayList<>(ifIndex2PanelInterface.keySet());
        if (!Utils.isEmpty(panelInterfaceIfIndexs)) {
            Collections.sort(panelInterfaceIfIndexs);
        }

        // - Get DeviceSetting Information
        DeviceMonitorSetting deviceMonitorSetting = deviceId2DeviceMonitorSetting.get(deviceId);
        Map<Integer, PortMonitorSetting> ifIndex2PortMonitorSetting = getIfIndex2PortMonitorSettingV2(deviceMonitorSetting);
        List<PortPoEInfo> portPoEInfos = deviceId2PortPoeInfos.get(deviceId);
        Map<String, PortPoEInfo> poePortMap = getIfIndex2PoEInfoV2(portPoEInfos);

        // - Portlegend for MasterUnit
        List<PortLegendOutDto> portLegends = new ArrayList<>();

        List<StackInfo> stackInfos = deviceId2StackInfos.get(deviceId);

        if (LogPrint.logPanelView) {
            log.info("[PanelView @ {}] \ndevId:{}\ndevice:{}\ninterfaces:{}\nprivatePorts:{}\nstackInfo:{}\npanelInterfaceIfIndexs:{}",
                device.getIpAddr(), deviceId, Utils.obj2JsonStr(device), Utils.obj2JsonStr(interfaces), Utils.obj2JsonStr(privatePorts), Utils.obj2JsonStr(stackInfos),
                Utils.obj2JsonStr(panelInterfaceIfIndexs));
        }

        // A stacked device gets no master item. Only the stack units below produce rack items, and
        // their position is the loop index i.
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
            masterItemOutDto.setType("");
            rs.add(masterItemOutDto);

            // -- Panel --
            DeviceStackPanelOutDto panelOutDto = new DeviceStackPanelOutDto();
            panelOutDto.setHeight(panelTemplate.getHeight());
            panelOutDto.setWidth(panelTemplate.getWidth());
            // Here a missing isHorizontal defaults to true, while the rack item above defaults the
            // same field to false.
            panelOutDto.setVerticalPendulum(panelTemplate.getIsHorizontal() == null ? true : panelTemplate.getIsHorizontal());
            panelOutDto.setIndex(singlePanel.getIndex());
            panelOutDto.setLogo(singlePanel.getPanelImage());
            panelOutDto.setModuleType(device.getModuleType());
            panelOutDto.setSvgStr(SvgStr);
            // Error-disabled support follows only whether a private port list exists. An empty
            // list still counts as supported.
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
                Interface anInterface = ifIndex2Interface.get(panelInterfaceIfIndex);
                handleBreakoutPortOutParam outParam = new handleBreakoutPortOutParam();
                outParam.setAnInterface(anInterface);
                outParam.setPanelInterface(panelInterface);

                if (LogPrint.logPanelView) {
                    log.info("[panelView @ {}] ---start({})--- \nInterface:{}\npanelInterface:{}", device.getIpAddr(), panelInterfaceIfIndex, Utils.obj2JsonStr(anInterface),
                        Utils.obj2JsonStr(panelInterface));
                }
                // handleBreakoutPort may swap the interface and panel interface through outParam,
                // and it also receives the port list. Read both values back afterwards rather than
                // using the originals.
                handleBreakoutPort(outParam, panelPortsOutDtos, ifIndex2Interface, ifIndex2PortMonitorSetting, panelInterfaceIfIndex, ifIndex2PanelInterface);
                anInterface = outParam.getAnInterface();
                panelInterface = outParam.getPanelInterface();
                PortMonitorSetting portMonitorSetting = null;
                if (anInterface != null) {
                    // The port setting is keyed by the index of the interface returned from
                    // breakout handling, not the one looked up first.
                    portMonitorSetting = ifIndex2PortMonitorSetting.get(anInterface.getIndex());
                }
                // On a standalone switch the PoE lookup uses the panel port index alone, with no
                // unit filter.
                PortPoEInfo poe = poePortMap.get(panelInterface.getPortIndex());

                DevicePortWithFlowOutDto panelPortOutDto = getDevicePortWithFlowOutDto(device, anInterface, panelInterface, portMonitorSetting, type2Bandwidth, poe, privatePorts);
                panelPortsOutDtos.add(panelPortOutDto);
                if (LogPrint.logPanelView) {
                    log.info("[panelView @ {}] ---end({})---  \nInterface:{}\npanelInterface:{}\nresult:{}\n", device.getIpAddr(), panelInterfaceIfIndex, Utils.obj2JsonStr(anInterface),
                        Utils.obj2JsonStr(panelInterface), Utils.obj2JsonStr(panelPortOutDto));
                }
            }

            // Placeholder ports are added after the real ports, and the returned list replaces the
            // local one. Connection info and legends must run afterwards so they also cover the
            // placeholders.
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

            String unitMac = stackInfo.getUnitMac();
            // Entries with an empty MAC, or with an all-zero MAC in any of the three notations,
            // are skipped without producing a rack item.
            if (Utils.isEmpty(unitMac) || nullMACs.contains(unitMac)) {
                continue;
            }

            int unitId = stackInfo.getUnitId();
            int unitStartPort = stackInfo.getUnitStartPort();
            String unitHWVersion = stackInfo.getUnitHwVersion();
            String unitModuleName = stackInfo.getUnitModuleName();
            String unitCurrentMode = stackInfo.getUnitCurrentMode();
            String unitBoxId = stackInfo.getUnitBoxId();
            // When no box id is reported, the unit id is used so PoE matching below still has a
            // key.
            if (Utils.isEmpty(unitBoxId)) {
                unitBoxId = String.valueOf(unitId);
            }

            PanelTemplate matchedPanelTemplate = getPanelTemplateByModuleAndHw(unitModuleName, unitHWVersion);

            // build slave item
            RackItemOutDto slaveItemOutDto = new RackItemOutDto();
            List<DeviceStackPanelOutDto> slavePanelsOutDtos = new ArrayList<>();
            slaveItemOutDto.setPanels(slavePanelsOutDtos);

            // A unit with no matching panel template still gets a slave item, with null height and
            // layout fields and an empty panel list, so it stays visible in the rack.
            if (matchedPanelTemplate == null || matchedPanelTemplate.getPanel() == null) {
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
            if (deviceTemplate != null) {
                String panelTempId = deviceTemplate.getPanelTemplateId();
                PanelTemplate panel = panelTemplateDBService.queryPanelTemplateById(panelTempId);
                if (panel != null && panel.getSvg() != null) {
                    slavePanelOutDto.setSvgStr(new String(ZlibUtils.decompress(panel.getSvg())));
                }
            }

            if (Utils.isEmpty(slavePanelOutDto.getSvgStr())) {
                log.error("[PanelView] modelName:{},HW:{} - Can't find the device template.", unitModuleName, stackInfo.getUnitHwVersion());
            }

            if (privatePorts == null) {// not support
                slavePanelOutDto.setSupportErrorDisabled(false);
            } else {
                slavePanelOutDto.setSupportErrorDisabled(true);
            }

            // -- get the unit's ports
            List<Interface> portInterfaces = findStackInterface(Arrays.asList(stackInfo), interfaces);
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

                // Interfaces that are not in the real interface map are skipped and get no port.
                Interface anInterface = ifIndex2Interface.get(portInterfaces.get(j).getIndex());
                if (anInterface == null) {
                    continue;
                }

                // Panel layout keys are 1-based within the unit, so the interface index is shifted
                // by the unit's start port. For example, with unitStartPort 65, interface 70 maps
                // to panel position 70 - 65 + 1 = 6.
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
                    handleBreakoutPort(outParam, slavePanelPortsOutDtos, ifIndex2Interface, ifIndex2PortMonitorSetting, panelInterfaceIfIndex, ifIndex2PanelInterface);
                }

                anInterface = outParam.getAnInterface();
                panelInterface = outParam.getPanelInterface();

                String portIndex = panelInterface.getPortIndex();
                String stackUnitId = unitBoxId;
                // Port indexes repeat on every stack unit, so PoE data must match both the panel
                // port index and the unit's box id as the port group index. If any key is missing,
                // no PoE info is attached.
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
            // The ports are set again because setPlaceholderPortsV2 returns the list to use, and
            // that list may not be the one set earlier.
            slavePanelOutDto.setPorts(slavePanelPortsOutDtos);

            // 构建 "port connections"
            buildConnectionInfo(slavePanelPortsOutDtos);

            // Set portLegends!
            portLegends = getPortBandwidthLegends(portLegends, slavePanelPortsOutDtos);
            slaveItemOutDto.setBandwidthLegends(portLegends);

            // The panel is added only after its ports are complete. The list was already handed to
            // the slave item when it was built.
            slavePanelsOutDtos.add(slavePanelOutDto);
        }

        return rs;
    }

}
