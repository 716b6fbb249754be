package com.drarano.dview8.webapi.service.monitor.impl;

import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.monitor.ChassisPortLED;
import com.drarano.dview8.common.model.monitor.ChassisSlot;
import com.drarano.dview8.common.model.monitor.PortMonitorSetting;
import com.drarano.dview8.common.model.template.PanelInterface;
import com.drarano.dview8.common.model.template.PanelTemplate;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.monitor.ChassisPortLEDDBService;
import com.drarano.dview8.database.service.template.PanelTemplateDBService;
import com.drarano.dview8.webapi.dto.output.monitor.DevicePortWithFlowOutDto;
import com.drarano.dview8.webapi.service.monitor.SwitchMonitorV2Service;
import com.drarano.dview8.webapi.utils.LogPrint;
import com.google.common.collect.Lists;

import java.util.ArrayList;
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
    private PanelTemplateDBService panelTemplateDBService;

    @Autowired
    private ChassisPortLEDDBService chassisPortLEDDBService;

    /**
     * Adds to the caller's maps. Templates are grouped by panel name, and LEDs are grouped by
     * "deviceId_cardIndex". Existing lists are appended to, so calling this twice with the same
     * maps duplicates their entries.
     */
    private void buildPanelAndChassisPortLed(String deviceId,
                                             List<ChassisSlot> chassisSlots,
                                             Map<String, List<PanelTemplate>> panelName2Panels,
                                             Map<String, List<ChassisPortLED>> devIfIndex2ChassisPortLEDs) {
        List<String> panelNames = Lists.newArrayList();
        List<Integer> cardIndexes = Lists.newArrayList();
        for (int i = 0; i < chassisSlots.size(); i++) {
            ChassisSlot chassisSlot = chassisSlots.get(i);
            // Null slots are skipped, so panelNames and cardIndexes stay the same length. A model
            // repeated across cards is passed to the query more than once.
            if (chassisSlot != null) {
                int cardIndex = chassisSlot.getIndex();
                String model = chassisSlot.getModel();
                // the card model is used as the panel name
                panelNames.add(model);
                cardIndexes.add(cardIndex);
            }
        }
        List<PanelTemplate> panelTemplateList = panelTemplateDBService.queryAllByPanelNames(panelNames);
        // An empty or null result is treated as an empty list, so the grouping loop does nothing.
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
            // For example, device "d1" and card 3 give the key "d1_3"; a null card index gives
            // "d1_null".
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
     * Works out the interface and panel interface to show for one panel port and hands them back
     * through outParam. If outParam, either of its two values, or any list or map argument is
     * null, it returns and changes nothing. There are three paths: the template lists breakout
     * ports; the device reports more than one breakout interface under this port; or a
     * breakout-style name is remapped, or a placeholder is used.
     */
    private void handleBreakoutPort(handleBreakoutPortOutParam outParam,
                                    List<DevicePortWithFlowOutDto> panelPortsOutDtos,
                                    Map<Integer, Interface> ifIndex2Interface,
                                    Map<Integer, PortMonitorSetting> ifIndex2PortMonitorSetting,
                                    Integer panelInterfaceIfIndex,
                                    Map<Integer, PanelInterface> ifIndex2PanelInterface){

        if (outParam == null|| outParam.getPanelInterface() == null|| outParam.getAnInterface() == null||
                panelPortsOutDtos== null|| ifIndex2Interface== null|| ifIndex2PortMonitorSetting == null|| ifIndex2PanelInterface== null){

            return;
        }

        PanelInterface panelInterface = outParam.getPanelInterface();
        Interface anInterface = outParam.getAnInterface();

        boolean isUp = "Up".equalsIgnoreCase(Utils.getPortStatus(anInterface.getAdminStatus(), anInterface.getLinkStatus()));
        List<String> breakoutPortIndexs = panelInterface.getBreakoutPortIndexs();
        boolean hasbreakoutPorts = !Utils.isEmpty(breakoutPortIndexs);
        // The JSON conversion in the log call only runs when panel-view logging is on.
        if (LogPrint.logPanelView) {
            log.info("[handleBreakoutPort]\nifIndex:{},isUp:{},hasbreakoutPorts:{}\nInterface:{}\nPanelInterface:{}", anInterface.getIndex(), isUp, hasbreakoutPorts, Utils.obj2JsonStr(anInterface), Utils.obj2JsonStr(panelInterface));
        }
        if (hasbreakoutPorts) {
            // a down panel port takes the status of any breakout member that is up
            if(!isUp) {
                boolean hasOnline = false;
                List<PanelInterface.Resident> residents = new ArrayList<>();
                for (String ifIndex : breakoutPortIndexs) {
                    // Breakout indexes are stored as strings and are parsed here because
                    // ifIndex2Interface is keyed by Integer.
                    Interface tempInterface = ifIndex2Interface.get(Integer.parseInt(ifIndex));
                    if("Up".equalsIgnoreCase(Utils.getPortStatus(tempInterface.getAdminStatus(), tempInterface.getLinkStatus()))){
                        anInterface.setAdminStatus(tempInterface.getAdminStatus());
                        anInterface.setLinkStatus(tempInterface.getLinkStatus());
                        hasOnline = true;
                    }

                    String panelBandwidth = panelInterface.getBandwidthType();
                    // Each breakout member is shown with the SFP form of the panel port's type, so
                    // QSFP28 becomes SFP28 and QSFP+ becomes SFP+. Other values pass through
                    // unchanged.
                    if (panelBandwidth.equals("QSFP28")) {
                        panelBandwidth = "SFP28";
                    } else if (panelBandwidth.equals("QSFP+")) {
                        panelBandwidth = "SFP+";
                    }
                    String panelType = panelInterface.getType();
                    if (panelType.equals("qsfpFiberPorts")) {
                        panelType = "sfpFiberPorts";
                    }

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

                    PortMonitorSetting aPortMonitorSetting = ifIndex2PortMonitorSetting.get(tempInterface.getIndex());
                    PanelInterface.Resident aResident = aPanelInterface.new Resident(aPanelInterface);
                    aResident.setAInterface(tempInterface);
                    aResident.setPanelInterface(aPanelInterface);
                    aResident.setPortMonitorSetting(aPortMonitorSetting);
                    residents.add(aResident);
                }
                if (hasOnline) {
                    panelInterface.setResidents(residents);
                }
            }
            if (LogPrint.logPanelView) {
                log.info("[handleBreakoutPort] handle result.\nInterface:{}\nPanelInterface:{}", Utils.obj2JsonStr(anInterface), Utils.obj2JsonStr(panelInterface));
            }
            // This path returns before outParam is set. That still works because anInterface's
            // status and panelInterface's residents were changed on the same objects outParam
            // already holds.
            return;
        }
        String interfacePortName = anInterface.getName();
        // When the name is empty or "N/A", no panel name can be derived and outParam stays as
        // passed in.
        if ("N/A".equalsIgnoreCase(interfacePortName) || Utils.isEmpty(interfacePortName)){
            return;
        }
        String[] interfacePortNameTokens = interfacePortName.split("/");
        // name of the port as shown on the panel
        String panelPortName = "";
        // For example, with panelInterfaceIfIndex 52, the name 1/0/52/1 gives 1/0/52. With
        // panelInterfaceIfIndex 6, the name 0/7/5 gives 0/7/6. A name with no slash is used as it
        // is.
        if (interfacePortNameTokens.length > 3) {
            // e.g. 1/0/52/1
            panelPortName = String.format("%s/%s/%s", interfacePortNameTokens[0], interfacePortNameTokens[1], panelInterfaceIfIndex.toString());
        } else if (interfacePortNameTokens.length == 1) {
            panelPortName = interfacePortName;
        } else {
            // e.g. 0/7/5: the last token is replaced by the panel interface index
            for (int i = 0; i < interfacePortNameTokens.length; i++) {
                if (i == interfacePortNameTokens.length - 1) {
                    panelPortName += panelInterfaceIfIndex.toString();
                } else {
                    panelPortName += interfacePortNameTokens[i] + "/";
                }
            }
        }
        String[] panelPortNameTokens = panelPortName.split("/");
        int residentCounter = 0;
        // count breakout interfaces (e.g. 1/0/52/1, 1/0/52/2) under this panel port
        for (Map.Entry<Integer, com.drarano.dview8.common.model.device.Interface> entry : ifIndex2Interface.entrySet()) {
            String aPortName = entry.getValue().getName();
            String[] aPortNameTokens = aPortName.split("/");
            if (aPortNameTokens.length > 3 && aPortNameTokens[0].equals(panelPortNameTokens[0])) {
                if (aPortNameTokens[1].equals(panelPortNameTokens[1]) && aPortNameTokens[2].equals(panelPortNameTokens[2])) {
                    residentCounter++;
                    // Only "more than one" matters, so counting stops at two.
                    if (residentCounter > 1) {
                        break;
                    }
                }
            }
        }
        // More than one breakout interface under the panel port means the port is split. The
        // residents and one combined interface are built unless the port is already shown.
        if (residentCounter > 1) {
            boolean addedPort = false;
            // skip the port if it is already on the panel
            for (DevicePortWithFlowOutDto portOut : panelPortsOutDtos) {
                String portNameOut = portOut.getPortName();
                if (portNameOut.equals(panelPortName)) {
                    addedPort = true;
                    break;
                }
            }
            if (!addedPort) {
                // An existing residents list is added to, not replaced, so calling this again for
                // the same port adds duplicate residents.
                List<PanelInterface.Resident> residents = panelInterface.getResidents();
                if (residents == null) {
                    residents = new ArrayList<>();
                    panelInterface.setResidents(residents);
                }
                List<Integer> residentIndexes = new ArrayList<>();
                for (Map.Entry<Integer, com.drarano.dview8.common.model.device.Interface> entry : ifIndex2Interface.entrySet()) {
                    // The trailing slash keeps 1/0/5 from matching 1/0/52/1. Only names that
                    // continue past the panel port name count as its members.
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
                // The synthetic panel port reports four times the speed of the interface passed
                // in, so a speed of 10 becomes 40. It has no ifIndex, and its status is set only
                // when members were found.
                cloneInterface.setSpeed(anInterface.getSpeed() * 4L);

                // When no member matched, the combined interface keeps a null admin and link
                // status.
                if (residents.size() > 0) {
                    cloneInterface.setAdminStatus(adminStatus);
                    cloneInterface.setLinkStatus(linkStatus);
                }
                anInterface = cloneInterface;
                if (LogPrint.logPanelView) {
                    log.info("[CloneBreakoutPort] interface1:{}", Utils.obj2JsonStr(anInterface));
                }
            }
        } else {
            // The interface has a breakout-style name but is not split. If its first three tokens
            // are already a port on the panel, it is switched to the interface whose name is
            // exactly panelPortName.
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
                            // The port index is the third name token, so 1/0/52 gives 52.
                            aPanelInterface.setPortIndex(aPortNameTokens[2]);
                            aPanelInterface.setProtocolStandard(panelInterface.getProtocolStandard());
                            aPanelInterface.setType(panelInterface.getType());
                            aPanelInterface.setUpdateTime(panelInterface.getUpdateTime());

                            // The three-argument replace only swaps the entry when it still maps
                            // to the current panelInterface. That way the caller's map sees the
                            // remapped port, and nothing else is overwritten.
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
            // This runs after any remap. If no device interface carries the panel port name, the
            // port gets a placeholder that has only a name and no status or index.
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
                cloneInterface.setName(panelPortName);
                anInterface = cloneInterface;
                if (LogPrint.logPanelView) {
                    log.info("[CloneBreakoutPort] interface3:{}", Utils.obj2JsonStr(anInterface));
                }
            }
        }
        outParam.setPanelInterface(panelInterface);
        outParam.setAnInterface(anInterface);
        if (LogPrint.logPanelView) {
            log.info("[handleBreakoutPort.Result]\nifIndex:{}\nInterface:{}\nPanelInterface:{}", anInterface.getIndex(), Utils.obj2JsonStr(anInterface), Utils.obj2JsonStr(panelInterface));
        }
    }
}
