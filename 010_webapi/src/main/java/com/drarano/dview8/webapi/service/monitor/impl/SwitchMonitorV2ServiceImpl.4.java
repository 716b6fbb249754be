package com.drarano.dview8.webapi.service.monitor.impl;
import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.monitor.ChassisPortLED;
import com.drarano.dview8.common.model.monitor.ChassisPower;
import com.drarano.dview8.common.model.monitor.ChassisSlot;
import com.drarano.dview8.common.model.monitor.DeviceMonitorSetting;
import com.drarano.dview8.common.model.monitor.PortMonitorSetting;
import com.drarano.dview8.common.model.monitor.PrivatePort;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.PanelInterface;
import com.drarano.dview8.common.model.template.PanelTemplate;
import com.drarano.dview8.common.model.template.PortGlobalSetting;
import com.drarano.dview8.common.model.template.SinglePanel;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.common.utils.ZlibUtils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.monitor.ChassisPowerDBService;
import com.drarano.dview8.database.service.monitor.ChassisSlotDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.PanelTemplateDBService;
import com.drarano.dview8.webapi.dto.output.device.PowerOutDto;
import com.drarano.dview8.webapi.dto.output.device.RackItemOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DevicePanelOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DevicePortWithFlowOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceStackPanelOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.PortLegendOutDto;
import com.drarano.dview8.webapi.service.monitor.SwitchMonitorV2Service;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SwitchMonitorV2ServiceImpl implements SwitchMonitorV2Service {
    @Autowired
    private DeviceDBService deviceDBService;

    @Autowired
    private DeviceTemplateDBService deviceTemplateDBService;
    @Autowired
    private InterfaceDBService interfaceDBService;

    @Autowired
    private PanelTemplateDBService panelTemplateDBService;
    @Autowired
    private ChassisSlotDBService chassisSlotDBService;
    @Autowired
    private ChassisPowerDBService chassisPowerDBService;

    @Override
    public List<DevicePanelOutDto> devicePanel(String deviceId) {
        List<DevicePanelOutDto> outDto = new ArrayList<>();
        DevicePanelOutDto devicePanelOutDto = null;
        // 根据设备ID，查询设备信息
        Device device = deviceDBService.queryDeviceById(deviceId, new String[0]);

        // 根据设备信息中的temid（模板ID），查询模板信息
        PanelTemplate panelTemplate = null;
        // The panel template is reached only through device, then device template, then panel
        // template id. A blank id at either step leaves the template null.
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

            // A panel interface without an ifIndex still gets an entry, typed "0" with no other
            // fields, so later entries keep their positions.
            if (Utils.isEmpty(ifIndexStr)) {
                devicePanelOutDto = new DevicePanelOutDto();
                devicePanelOutDto.setType("0");
                outDto.add(devicePanelOutDto);
                continue;
            }
            // This runs one database lookup per panel interface.
            iface = interfaceDBService.queryByDevIdAndIfIndex(deviceId, panelInterface.getIfIndex());
            devicePanelOutDto = new DevicePanelOutDto();
            devicePanelOutDto.setIfIndex(panelInterface.getIfIndex());
            devicePanelOutDto.setIsBothUse(panelInterface.getIsBothUse());
            devicePanelOutDto.setLocation(panelInterface.getLocation());
            devicePanelOutDto.setPort(panelInterface.getPort());
            devicePanelOutDto.setPortIndex(panelInterface.getPortIndex());
            devicePanelOutDto.setType(panelInterface.getType());
            if (iface != null && iface.getSpeed() > 0) {
                // Integer division by one million truncates. A speed of 1,000,000,000 gives 1000,
                // and 500,000 gives 0.
                devicePanelOutDto.setSpeed(iface.getSpeed() / 1000 / 1000);
            } else {
                // Speed is 0 when no stored interface matches or its speed is not positive.
                devicePanelOutDto.setSpeed(0l);
            }
            outDto.add(devicePanelOutDto);
        }

        return outDto;
    }

    @Override
    public List<RackItemOutDto> showDevicePanelView(String deviceId) throws Exception {
        List<RackItemOutDto> rackItemOutDtos = null;
        List<String> deviceIds = Lists.newArrayList();
        deviceIds.add(deviceId);
        // Wraps the batch method for a single id. A device with no entry yields an empty list,
        // never null.
        Map<String, List<RackItemOutDto>> deviceId2rackItemOutDtos = showDevicePanelViewV2(deviceIds);
        rackItemOutDtos = deviceId2rackItemOutDtos.get(deviceId);
        if (Utils.isEmpty(rackItemOutDtos)) {
            rackItemOutDtos = Lists.newArrayList();
        }
        return rackItemOutDtos;
    }

    /**
     * Builds a single "master" rack item whose panels list gets one entry per chassis slot. The
     * item is added to the result before any slot is read, so every return after the guard below
     * still carries it.
     */
    private List<RackItemOutDto> handleChassisSwitchPanelV2(Device device, PanelTemplate panelTemplate, Map<String, List<String>> deviceId2AlarmLevels, Map<String, List<PrivatePort>> deviceId2PrivatePorts, Map<String, PortGlobalSetting> type2Bandwidth, Map<String, DeviceMonitorSetting> deviceId2DeviceMonitorSetting, Map<String, List<Interface>> deviceId2Interfaces) throws Exception {
        List<RackItemOutDto> rs = new ArrayList<>();

        if (device == null || panelTemplate == null || Utils.isEmpty(device.getId())) {
            return rs;
        }
        String deviceId = device.getId();

        List<String> alarmLevels = deviceId2AlarmLevels.get(deviceId);

        List<DeviceStackPanelOutDto> masterPanelsOutDtos = new ArrayList<>();

        List<PortLegendOutDto> portLegends = new ArrayList<>();
        List<PowerOutDto> powerOutDtos = new ArrayList<>();

        // A null status maps to the unknown code, and null template flags default to false. The
        // last argument is true only when the run type is "1", compared ignoring case.
        RackItemOutDto masterItemOutDto = new RackItemOutDto(Utils.getUUID(), 0, panelTemplate.getHeight(), false, deviceId, null, device.getSysName(), device.getSiteName(), device.getNetworkId(), device.getNetworkName(), device.getModuleType(), device.getIpAddr(), device.getMacAddr(), device.getStatus() == null ? DeviceStatusEnum.UNKNOWN.getCode() : DeviceStatusEnum.getValueString(device.getStatus()), alarmLevels, "master", masterPanelsOutDtos, portLegends, powerOutDtos, false, panelTemplate.getIsHorizontal() == null ? false : panelTemplate.getIsHorizontal(), panelTemplate.getWidth(), panelTemplate.getIsCustomWidth() == null ? false : panelTemplate.getIsCustomWidth(), panelTemplate.getPanelName(), panelTemplate.getIsBuiltIn() == null ? false : panelTemplate.getIsBuiltIn(), null, null, "1".equalsIgnoreCase(device.getDeviceRunType()));
        masterItemOutDto.setPanels(masterPanelsOutDtos);
        rs.add(masterItemOutDto);

        // 获取电源信息
        List<ChassisPower> chassisPowers = chassisPowerDBService.queryByDeviceId(deviceId);
        // Powers are appended to the list already passed to the master item, so they appear on it
        // without another setter call.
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
        // With no slots the master item keeps its powers but has no panels.
        if (Utils.isEmpty(chassisSlots)) {
            return rs;
        }

        Map<String, List<PanelTemplate>> panelName2Panels = Maps.newHashMap();
        Map<String, List<ChassisPortLED>> devIfIndex2ChassisPortLEDs = Maps.newHashMap();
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
            cardIndex = chassisSlot.getIndex();
            model = chassisSlot.getModel();

            panelTemplates = panelName2Panels.get(model);
            if (Utils.isEmpty(panelTemplates)) {
                panelTemplates = new ArrayList<>();
            }

            // Reset per slot so a template found for one slot is not carried into the next.
            slotPanelTemplate = null;
            for (PanelTemplate item : panelTemplates) {
                if (panelTemplate != null) {
                    slotPanelTemplate = item;
                    break;
                }
            }

            // Stays empty when there is no template or no stored SVG; otherwise it holds the
            // decompressed SVG.
            String SvgStr = "";
            if (slotPanelTemplate != null && slotPanelTemplate.getSvg() != null) {
                SvgStr = ZlibUtils.decompress(slotPanelTemplate.getSvg());
            }
            // A slot without a usable template still gets an entry with no ports, so every slot
            // index shows on the panel.
            if (slotPanelTemplate == null || slotPanelTemplate.getPanel() == null) {
                DeviceStackPanelOutDto panelOutDto = new DeviceStackPanelOutDto();
                panelOutDto.setIndex(cardIndex);
                panelOutDto.setPorts(new ArrayList<>());
                panelOutDto.setModuleType(model);
                panelOutDto.setSvgStr(SvgStr);
                masterPanelsOutDtos.add(panelOutDto);
                continue;
            }
            // LEDs are keyed by device id and card index, for example "dev1_3" for card 3.
            List<ChassisPortLED> chassisPortLEDs = devIfIndex2ChassisPortLEDs.get(deviceId + "_" + cardIndex);
            if (Utils.isEmpty(chassisPortLEDs)) {
                DeviceStackPanelOutDto panelOutDto = new DeviceStackPanelOutDto();
                panelOutDto.setIndex(cardIndex);
                panelOutDto.setPorts(new ArrayList<>());
                panelOutDto.setModuleType(model);
                panelOutDto.setWidth(slotPanelTemplate.getWidth());
                panelOutDto.setSvgStr(SvgStr);
                // Unlike the master item, a null orientation here defaults to true.
                panelOutDto.setVerticalPendulum(slotPanelTemplate.getIsHorizontal() == null ? true : slotPanelTemplate.getIsHorizontal());
                masterPanelsOutDtos.add(panelOutDto);
                continue;
            }
            // Collects the distinct card ifIndex values of the slot's LEDs. The smallest is taken
            // as the card's first ifIndex, for example 49, 49, 50 gives 49.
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
            // Falls back to 1 when every LED entry is null.
            int startIfIndex = 1;
            if (!Utils.isEmpty(cardStartIfIndexs)) {
                startIfIndex = Collections.min(cardStartIfIndexs);
            }

            SinglePanel singlePanel = slotPanelTemplate.getPanel();


            // 私有端口
            List<PrivatePort> privatePorts = deviceId2PrivatePorts.get(deviceId);
            // 通过面板ifindex 和 模板的端口配置信息（singlepanel）中的端口索引，关联成map
            Map<Integer, PanelInterface> ifIndex2PanelInterface = getIfIndex2PanelInterface(deviceId, startIfIndex, singlePanel, privatePorts);

            // Sorting makes the position j in this list line up with the offset from startIfIndex
            // used below.
            List<Integer> panelInterfaceIfIndexs = new ArrayList<>(ifIndex2PanelInterface.keySet());
            if (!Utils.isEmpty(panelInterfaceIfIndexs)) {
                Collections.sort(panelInterfaceIfIndexs);
            }

            // 批量获取端口监控设置模板数据集合
            DeviceMonitorSetting deviceMonitorSetting = deviceId2DeviceMonitorSetting.get(deviceId);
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

            // The j-th panel ifIndex in ascending order is paired with interface startIfIndex + j.
            // With a start of 49 and panel keys 1, 2, 3, the third key pairs with interface 51.
            for (int j = 0; j < panelInterfaceIfIndexs.size(); j++) {
                Integer panelInterfaceIfIndex = panelInterfaceIfIndexs.get(j);
                PanelInterface panelInterface = ifIndex2PanelInterface.get(panelInterfaceIfIndex);

                if (panelInterface != null) {
                    // startIfIndex是当前卡槽的起始接口序号，加上偏移量j得到接口序号
                    Interface anInterface = ifIndex2Interface.get(startIfIndex + j);
                    PortMonitorSetting portMonitorSetting = null;
                    if (anInterface != null) {
                        // The monitor setting is looked up with the interface found before
                        // breakout handling.
                        portMonitorSetting = ifIndex2PortMonitorSetting.get(anInterface.getIndex());
                    }
                    // 获取一个端口的DevicePortWithFlowOutDto dto对象
                    handleBreakoutPortOutParam outParam = new handleBreakoutPortOutParam();
                    outParam.setAnInterface(anInterface);
                    outParam.setPanelInterface(panelInterface);
                    handleBreakoutPort(outParam, panelPortsOutDtos, ifIndex2Interface, ifIndex2PortMonitorSetting, panelInterfaceIfIndex, ifIndex2PanelInterface);
                    anInterface = outParam.getAnInterface();
                    panelInterface = outParam.getPanelInterface();
                    DevicePortWithFlowOutDto panelPortOutDto = getDevicePortWithFlowOutDto(device, anInterface, panelInterface, portMonitorSetting, type2Bandwidth, null, privatePorts);
                    panelPortsOutDtos.add(panelPortOutDto);
                }
            }

            // The panel is added before its ports are final. The ports are set again below because
            // the placeholder step returns the list to use.
            masterPanelsOutDtos.add(panelOutDto);
            //设置占位端口
            panelPortsOutDtos = setPlaceholderPortsV2(device, panelPortsOutDtos, singlePanel, type2Bandwidth, privatePorts);
            //设置端口连接信息
            buildConnectionInfo(panelPortsOutDtos);

            panelOutDto.setPorts(panelPortsOutDtos);
            // Legends accumulate across all slots. The master item is updated every pass, so after
            // the last slot it holds the legends of every slot.
            portLegends = getPortBandwidthLegends(portLegends, panelPortsOutDtos);

            masterItemOutDto.setBandwidthLegends(portLegends);
        }

        return rs;
    }

}
