package com.drarano.dview8.webapi.service.monitor.impl;
import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.monitor.DeviceMonitorSetting;
import com.drarano.dview8.common.model.monitor.PortMonitorSetting;
import com.drarano.dview8.common.model.monitor.PortPoEInfo;
import com.drarano.dview8.common.model.monitor.PrivatePort;
import com.drarano.dview8.common.model.template.PanelInterface;
import com.drarano.dview8.common.model.template.PanelRate;
import com.drarano.dview8.common.model.template.PortGlobalSetting;
import com.drarano.dview8.common.model.topology.ActivePort;
import com.drarano.dview8.common.model.topology.TopoLinkElement;
import com.drarano.dview8.common.model.topology.TopoLinkPort;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.topology.TopoLinkElementDBService;
import com.drarano.dview8.webapi.dto.output.monitor.DevicePortWithFlowOutDto;
import com.drarano.dview8.webapi.service.monitor.SwitchMonitorV2Service;
import com.drarano.dview8.webapi.utils.LogPrint;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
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
    private DeviceDBService deviceDBService;
    @Autowired
    private InterfaceDBService interfaceDBService;
    @Autowired
    private TopoLinkElementDBService topoLinkElementDBService;

    /**
     * Keyed by interface index. The first interface seen for an index wins, later duplicates and
     * nulls are skipped, and empty input gives an empty map.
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
     * Keyed by the string form of the port index, which matches the string keys used for bandwidth
     * and ifIndex lookups. Unlike the interface map, a later duplicate replaces an earlier one.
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
     * A null setting or an empty list gives an empty map. Entries without an ifIndex are skipped,
     * and a later duplicate overwrites an earlier one.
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

    private void buildConnectionInfo(List<DevicePortWithFlowOutDto> panelPortsOutDtos) {
        if (Utils.isEmpty(panelPortsOutDtos)) {
            log.debug("Empty panelPortsOutDtos.");
            return;
        }

        // Uses the first DTO's device as the device for every entry, so all DTOs passed in must
        // belong to one device.
        String deviceId = panelPortsOutDtos.get(0).getDeviceId();
        // The returned list is pruned in place below; only links that survive the pruning are
        // parsed.
        List<TopoLinkElement> links = topoLinkElementDBService.queryTopoLinkBySoureceOrTarget(deviceId);
        if (Utils.isEmpty(links)) {
            log.debug("Empty topo links.");
            return;
        }

        // Walks backwards so that links.remove(i) only shifts entries already visited. A link is
        // dropped unless both end devices have status 1 and both end ports report link status
        // "up", compared without case.
        for (int i = links.size() - 1; i >= 0; i--) {
            TopoLinkElement link = links.get(i);
            String sourceId = link.getSource();
            Device sourceDev = deviceDBService
                    .queryBy(sourceId);
            if (sourceDev.getStatus() != 1) {
                links.remove(i);
                continue;
            }
            String target = link.getTarget();
            Device targetDev = deviceDBService
                    .queryBy(target);
            if (targetDev.getStatus() != 1) {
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

        // Keys are ifIndex strings, so they can be matched against the port indexes on link ports.
        // Entries whose ifIndex is not numeric are never indexed and so never get a connection.
        Multimap<String, DevicePortWithFlowOutDto> index2Port = HashMultimap.create();
        for (DevicePortWithFlowOutDto item : panelPortsOutDtos) {
            // a port with residents is indexed by each resident's ifIndex instead of its own
            List<DevicePortWithFlowOutDto> residents = item.getResidents();
            if (residents == null) {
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
     * Writes connectToPort on every DTO indexed under the local end's port index. Entries with no
     * matching link keep whatever value they already had.
     */
    private void parseLink(TopoLinkElement link, Multimap<String, DevicePortWithFlowOutDto> index2Port,
                           String deviceId) {
        // Also the value written on the target side when the peer port name is empty and no
        // earlier branch changed it.
        String connectToPort = "N/A";

        String linkType = link.getLinkType();

        TopoLinkPort target = link.getTargetLinkPort();
        TopoLinkPort source = link.getSourceLinkPort();
        if (null == target || null == source) {
            log.debug("Invalid TargetLinkPort|SourceLinkPort");
            return;
        }

        // The source and target checks are independent ifs, so a link whose source and target are
        // both this device is handled by both.
        if (deviceId.equals(link.getSource())) {
            String sysName = target.getDevName();
            String ip = target.getDevIp();
            if (Utils.isEmpty(sysName) || Utils.isEmpty(ip)) {
                // This return ends the whole method, so the target-side check below is skipped for
                // this link.
                return;
            }
            if ("LACP".equalsIgnoreCase(linkType)) {
                List<ActivePort> sourcePorts = source.getActivePorts();
                List<ActivePort> targetPorts = target.getActivePorts();
                if (!Utils.isEmpty(sourcePorts) && !Utils.isEmpty(targetPorts)) {
                    for (int i = 0; i < sourcePorts.size(); i++) {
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
                // A non-LACP link labels the single source port as "sysName(ip)-portName". It
                // falls back to "N/A" when the far-end port name is empty.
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

            // Mirrors the source-side case with roles swapped: the label uses the source device
            // and port, and is written onto the target-side port index.
            if ("LACP".equalsIgnoreCase(linkType)) {
                List<ActivePort> sourcePorts = source.getActivePorts();
                List<ActivePort> targetPorts = target.getActivePorts();
                if (Utils.isEmpty(sourcePorts) || Utils.isEmpty(targetPorts)) {
                    return;
                }

                for (int i = 0; i < sourcePorts.size(); i++) {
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
     * Builds one panel port. Every field gets a display default first, so a missing interface,
     * panel entry or traffic still renders as grey, "N/A", "Unknown" or zero.
     */
    private DevicePortWithFlowOutDto getPortFlow(Device device, final Interface anInterface,
                                                 final PanelInterface panelInterface, final PortMonitorSetting portMonitorSetting,
                                                 final Map<String, PortGlobalSetting> type2Bandwidth, final PortPoEInfo poe,
                                                 final List<PrivatePort> privatePorts) throws Exception {

        DevicePortWithFlowOutDto panelPortOutDto = new DevicePortWithFlowOutDto();

        String deviceId = device.getId();
        // Monitoring counts as on when there is no setting or its flag is null; only an explicit
        // false turns traffic off.
        boolean isOpenMonitor = portMonitorSetting != null && portMonitorSetting.getIsOpen() != null
                ? portMonitorSetting.getIsOpen()
                : true;
        // A null device status is treated as offline.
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
        // PoE power is reported in milliwatts, with the fraction truncated, for example 3500.7
        // becomes "3500mW". It is only read when a status string is present.
        if (poe != null && !Utils.isEmpty(poe.getStatus())) {
            panelPortOutDto.setPoeStatus(poe.getStatus());
            panelPortOutDto.setPoePower(poe.getPower().intValue() + "mW");
        } else {
            panelPortOutDto.setPoeStatus("Not Supported");
        }

        if (panelInterface != null) {
            panelPortOutDto.setIfIndex(panelInterface.getIfIndex());
            panelPortOutDto.setIsBothUse(panelInterface.getIsBothUse());
            panelPortOutDto.setBothUsed(panelInterface.getBothUsed());
            panelPortOutDto.setPortCustomName(panelInterface.getName());
            String locationStr = panelInterface.getLocation();
            if (!Utils.isEmpty(locationStr) && Utils.isNumeric(locationStr)) {
                panelPortOutDto.setLocation(Integer.parseInt(locationStr));
            }
            panelPortOutDto.setPort(panelInterface.getPort());
            panelPortOutDto.setPortIndex(panelInterface.getPortIndex());
            panelPortOutDto.setType(panelInterface.getType());
            panelPortOutDto.setGroupId(panelInterface.getGroupId());

            String portBandwidthType = panelInterface.getBandwidthType();
            // The bandwidth type selects the rate/colour table. An unknown type leaves panelRates
            // null, so the colour and rate come only from what getPortRateColor returns for null.
            PortGlobalSetting panelBandwidth = type2Bandwidth.get(portBandwidthType);
            panelPortOutDto.setPortType(portBandwidthType);
            List<PanelRate> panelRates = null;
            if (panelBandwidth != null) {
                panelRates = panelBandwidth.getBandwidths();
            }

            // Only the admin status, link status and speed are copied into this scratch interface,
            // so status overrides below never touch the real interface.
            Interface paramInterface = new Interface();
            if (anInterface != null) {
                panelPortOutDto.setDescription(anInterface.getDescription());
                paramInterface.setAdminStatus(anInterface.getAdminStatus());
                paramInterface.setLinkStatus(anInterface.getLinkStatus());
                paramInterface.setSpeed(anInterface.getSpeed());

                // An offline device always shows "Unknown" for both statuses. The error-disable
                // override is applied only while the device is online.
                if (!isOnline) {
                    paramInterface.setAdminStatus("Unknown");
                    paramInterface.setLinkStatus("Unknown");
                } else if (!Utils.isEmpty(privatePorts)) {
                    // Matches a private port by the interface index; the first match wins.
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

            // State is computed whenever a panel entry exists, even with no interface. In that
            // case both statuses are null.
            panelPortOutDto.setState(Utils.getPortStatus(paramInterface.getAdminStatus(), paramInterface.getLinkStatus()));

            PanelRate portRate = getPortRateColor(paramInterface, panelRates);
            if (portRate != null) {
                panelPortOutDto.setColor(portRate.getColor());
                panelPortOutDto.setRate(portRate.getRate());
            }
        }

        if (anInterface != null) {
            panelPortOutDto.setRealIfIndex(anInterface.getIndex());
            panelPortOutDto.setPortName(anInterface.getName());

            // Traffic is filled only for online devices with monitoring on. Otherwise the zero
            // defaults stay.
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
     * The panel interface is dereferenced to read its residents, so it must be non-null here,
     * unlike in getPortFlow.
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
            // The list is attached before it is filled; it is the same object that gets populated
            // below.
            rs.setResidents(outResidents);

            for (PanelInterface.Resident panelResident : panelResidents) {
                // Residents reuse the parent's PoE info and private-port list, but have their own
                // interface, panel entry and monitor setting.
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
     * Leaves the zero defaults untouched when the traffic string is empty or does not have exactly
     * four fields.
     */
    private void setPanelPortTraffic(DevicePortWithFlowOutDto panelPortOutDto, Interface intf) {
        if (Utils.isEmpty(intf.getTraffic())) {
            return;
        }

        // traffic is stored as "rxBits#txBits#rxPkts#txPkts"
        String traffic = intf.getTraffic();
        // For example "1200#800#10#5" gives rx bits 1200, tx bits 800, rx packets 10 and tx
        // packets 5.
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

}
