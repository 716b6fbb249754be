package com.drarano.dview8.webapi.service.monitor.impl;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.monitor.PrivatePort;
import com.drarano.dview8.common.model.template.PanelInterface;
import com.drarano.dview8.common.model.template.PanelRate;
import com.drarano.dview8.common.model.template.PortGlobalSetting;
import com.drarano.dview8.common.model.template.SinglePanel;
import com.drarano.dview8.common.model.topology.TopoLinkElement;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.template.PortGlobalSettingDBService;
import com.drarano.dview8.database.service.topology.TopoLinkElementDBService;
import com.drarano.dview8.webapi.dto.output.monitor.DevicePortWithFlowOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.PortLegendOutDto;
import com.drarano.dview8.webapi.service.monitor.SwitchMonitorV2Service;
import com.drarano.dview8.webapi.utils.LogPrint;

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
    private TopoLinkElementDBService topoLinkElementDBService;


    @Autowired
    private PortGlobalSettingDBService panelBandwidthDBService;



    /**
     * Adds one port to the legend for its port type. A port is skipped when it is null, lacks a
     * port type or ifIndex, has rate "N/A", or has one of the invalid rates.
     */
    private void getPortBandwidth(List<String> invalidRates,
                                    Map<String,PortLegendOutDto> type2PortLegendOutDto,
                                    DevicePortWithFlowOutDto panelPortsOutDto) {
        if(panelPortsOutDto == null
                || Utils.isEmpty(panelPortsOutDto.getPortType())
                || Utils.isEmpty(panelPortsOutDto.getIfIndex())
                || "N/A".equalsIgnoreCase(panelPortsOutDto.getRate()))
            return;

        String portType = panelPortsOutDto.getPortType();
        String rate = panelPortsOutDto.getRate();
        String color = panelPortsOutDto.getColor();
        String portIndexStr = panelPortsOutDto.getPortIndex();

        boolean isInValidRate = false;
        for(String invalidRate : invalidRates) {
            if(invalidRate.equalsIgnoreCase(rate)) {
                isInValidRate = true;
                break;
            }
        }

        if(isInValidRate)
            return;

        PortLegendOutDto portLegendOutDto = type2PortLegendOutDto.get(portType);
        if(portLegendOutDto == null) {
            portLegendOutDto = new PortLegendOutDto();
            type2PortLegendOutDto.put(portType,portLegendOutDto);
        }

        List<PanelRate> rates = portLegendOutDto.getRates();
        if(Utils.isEmpty(rates))
            rates = new ArrayList<>();

        boolean isFind = false;
        for(PanelRate panelRate : rates) {
            // Rates are de-duplicated case-insensitively, and the first color seen for a rate is
            // the one kept.
            if(panelRate != null && rate.equalsIgnoreCase(panelRate.getRate())) {
                isFind = true;
                break;
            }
        }
        if(!isFind) {
            PanelRate panelRate = new PanelRate();
            panelRate.setColor(color);
            panelRate.setRate(rate);
            rates.add(panelRate);
            portLegendOutDto.setRates(rates);
        }

        // A rate is recorded even when the port index is missing or non-numeric. Only the index
        // list needs a numeric index.
        if(Utils.isEmpty(portIndexStr) || !Utils.isNumeric(portIndexStr))
            return;

        List<Integer> portIndexs = portLegendOutDto.getPortIndexs();
        if(Utils.isEmpty(portIndexs))
            portIndexs = new ArrayList<>();

        int portIndex = Integer.parseInt(portIndexStr);
        // Each port index appears once per type.
        if(!portIndexs.contains(portIndex))
            portIndexs.add(portIndex);
        portLegendOutDto.setPortIndexs(portIndexs);
    }


    /**
     * Returns portLegends itself, or a new list when it is null. Each port type becomes one legend
     * entry with sorted port indexes and distinct rates.
     */
    private List<PortLegendOutDto> getPortBandwidthLegends(
                                            List<PortLegendOutDto> portLegends,
                                            List<DevicePortWithFlowOutDto> panelPortsOutDtos) {
        if(portLegends == null)
            portLegends = new ArrayList<>();

        if(Utils.isEmpty(panelPortsOutDtos))
            return portLegends;

        // Ports in these states get no legend entry. The comparison ignores case.
        List<String> invalidRates = new ArrayList<String>(
                                        Arrays.asList("LinkDown", "Disable", "Error Disable", "Unknown"));

        Map<String,PortLegendOutDto> type2PortLegendOutDto = new HashMap<>();
        // Existing legends seed the map by type. A later legend with the same type replaces an
        // earlier one.
        for(PortLegendOutDto panelPortsOutDto : portLegends) {
            if(panelPortsOutDto == null || Utils.isEmpty(panelPortsOutDto.getType()))
                continue;

            String type = panelPortsOutDto.getType();
            type2PortLegendOutDto.put(type,panelPortsOutDto);
        }

        for(DevicePortWithFlowOutDto panelPortsOutDto : panelPortsOutDtos) {
            List<DevicePortWithFlowOutDto> residents = panelPortsOutDto.getResidents();

            // 1. 处理masterDevice的端口带宽图例数据
            getPortBandwidth(invalidRates, type2PortLegendOutDto, panelPortsOutDto);

            // 2. 处理residentDevice的端口带宽图例数据
            if(residents != null) {
                for(DevicePortWithFlowOutDto resident : residents)
                    getPortBandwidth(invalidRates, type2PortLegendOutDto, resident);
            }
        }

        for(String type : type2PortLegendOutDto.keySet()) {
            PortLegendOutDto tmp = type2PortLegendOutDto.get(type);
            if(tmp == null)
                continue;

            // Each new entry shares the index and rate lists of the map entry and is appended to
            // portLegends.
            PortLegendOutDto portLegendOutDto = new PortLegendOutDto();
            portLegendOutDto.setType(type);

            // Sorts the shared index list in place, in ascending order.
            if(!Utils.isEmpty(tmp.getPortIndexs()))
                Collections.sort(tmp.getPortIndexs());
            portLegendOutDto.setPortIndexs(tmp.getPortIndexs());
            portLegendOutDto.setRates(tmp.getRates());

            portLegends.add(portLegendOutDto);
        }

        return portLegends;
    }



    /**
     * Adds grey "N/A" placeholder ports for panel slots that no real port occupies, then returns
     * all ports sorted by location.
     */
    private List<DevicePortWithFlowOutDto> setPlaceholderPortsV2(
                                            Device device,
                                            List<DevicePortWithFlowOutDto> ports,
                                            SinglePanel singlePanel,
                                            final Map<String, PortGlobalSetting> type2Bandwidth,
                                            List<PrivatePort> privatePorts) {
        // 进行数据校验
        if((singlePanel == null) || Utils.isEmpty(singlePanel.getPanelInterfaces()))
            return ports;
        // An empty or null list is replaced, so callers must use the returned list. A non-empty
        // list is filled in place.
        if(Utils.isEmpty(ports))
            ports = new ArrayList<>();

        boolean isLocationEqsI = false;
        List<PanelInterface> panelInterfaces = singlePanel.getPanelInterfaces();

        for(int i = 0; i < panelInterfaces.size(); i++) {
            PanelInterface panelInterface = panelInterfaces.get(i);
            if(panelInterface == null) continue;

            isLocationEqsI = false;
            // A slot counts as occupied when any port's location equals its index in
            // panelInterfaces. Placeholders are created only for unoccupied slots.
            for(DevicePortWithFlowOutDto port : ports) {
                if(port != null && port.getLocation() != null
                    && port.getLocation() == i) {
                    isLocationEqsI = true;
                    break;
                }
            }

            if(!isLocationEqsI) {
                if(LogPrint.logPanelView)
                    log.info("[setPlaceholderPortsV2 @ {}] location:{},ifIndex:{},bothUsed:{},panelInterface:{}",
                            device.getIpAddr(),i, panelInterface.getIfIndex(), panelInterface.getBothUsed(),Utils.obj2JsonStr(panelInterface));

                DevicePortWithFlowOutDto panelPortOutDto = new DevicePortWithFlowOutDto();
                panelPortOutDto.setDeviceId(device.getId());
                panelPortOutDto.setColor("#cfcfcf");    // 浅灰色 207,207,207
                panelPortOutDto.setConnectToPort("N/A");
                panelPortOutDto.setReceivedSpeed("0bps");
                panelPortOutDto.setTransmittedSpeed("0bps");
                panelPortOutDto.setInUcastPkts("0pps");
                panelPortOutDto.setOutUcastPkts("0pps");
                panelPortOutDto.setPortName("N/A");
                panelPortOutDto.setPortCustomName(panelInterface.getName());
                // Because the rate is "N/A", getPortBandwidth skips these placeholders, so they
                // never add legend entries.
                panelPortOutDto.setRate("N/A");

                panelPortOutDto.setIfIndex(panelInterface.getIfIndex());

                panelPortOutDto.setIsBothUse(panelInterface.getIsBothUse());
                panelPortOutDto.setBothUsed(panelInterface.getBothUsed());

                panelPortOutDto.setLocation(i);
                panelPortOutDto.setPort(panelInterface.getPort());
                panelPortOutDto.setPortIndex(panelInterface.getPortIndex());
                panelPortOutDto.setType(panelInterface.getType());
                panelPortOutDto.setGroupId(panelInterface.getGroupId());

                panelPortOutDto.setState("Unknown");

                String portType = panelInterface.getBandwidthType();
                panelPortOutDto.setPortType(portType);

                // 用于判断该端口是否为BothUsePort
                boolean isBothUsePort = false;
                String bothUsed = panelInterface.getBothUsed();
                if(!Utils.isEmpty(bothUsed) && Utils.isNumeric(bothUsed)) {
                    for(DevicePortWithFlowOutDto port : ports) {
                        if((port != null) && (port.getLocation() != null) && (!Utils.isEmpty(port.getBothUsed()))) {

                            // A both-use pair is reciprocal. The existing port sits at the
                            // location named by this slot's bothUsed, and its own bothUsed points
                            // back to slot i. Its bothUsed must be numeric, or Integer.valueOf
                            // throws.
                            if(port.getLocation() == Integer.valueOf(bothUsed).intValue()
                                && Integer.valueOf(port.getBothUsed()).intValue() == i) {

                                // The placeholder reuses the paired port's real ifIndex, and its
                                // state becomes "Down" below.
                                panelPortOutDto.setRealIfIndex(port.getRealIfIndex());
                                isBothUsePort = true;
                                if(LogPrint.logPanelView)
                                    log.info("[setPlaceholderPortsV2 @ bothUsedPort] port:{}", Utils.obj2JsonStr(port));
                                break;
                            }
                        }
                    }
                }

                if(isBothUsePort) {
                    panelPortOutDto.setState("Down");

                    // 设置该bothUse端口的颜色
                    PortGlobalSetting panelBandwidth = type2Bandwidth.get(panelPortOutDto.getPortType());
                    // With no bandwidth setting for the port type, the list stays empty and the
                    // placeholder keeps the grey default color.
                    List<PanelRate> panelRates = new ArrayList<>();
                    if(panelBandwidth != null && !Utils.isEmpty(panelBandwidth.getBandwidths()))
                        panelRates = panelBandwidth.getBandwidths();

                    for(PanelRate panelRate : panelRates) {
                        if(panelRate != null &&
                                panelPortOutDto.getState().equalsIgnoreCase(panelRate.getRateType())) {
                            panelPortOutDto.setColor(panelRate.getColor());
                            break;
                        }
                    }
                }

                ports.add(panelPortOutDto);
            }
        }

        // 按照location进行排序
        if(!Utils.isEmpty(ports))
            Collections.sort(ports, (s1, s2) ->
                    (s1.getLocation() == null ? 0 : s1.getLocation()) - (s2.getLocation() == null ? 0 : s2.getLocation()));

        return ports;
    }


    /**
     * Returns the legend entry that sets the port's fill color, or null when the port or the rate
     * list is missing.
     */
    private PanelRate getPortRateColor(
                                        Interface portInfo,
                                        List<PanelRate> panelRates) throws Exception {
        PanelRate portRate = null;
        if(portInfo == null || Utils.isEmpty(panelRates))
            return portRate;

        String state = Utils.getPortStatus(portInfo.getAdminStatus(), portInfo.getLinkStatus());
        if("Up".equalsIgnoreCase(state)) {
            for(PanelRate panelRate : panelRates) {
                if(panelRate != null && "Up".equalsIgnoreCase(panelRate.getRateType())) {
                    long rate = portInfo.getSpeed();
                    // An Up port matches only an "Up" entry whose value equals its speed exactly.
                    // Any other state matches by rate type name.
                    if(rate == panelRate.getValue()) {
                        portRate = panelRate;
                        break;
                    }
                }
            }
        } else {
            for(PanelRate panelRate : panelRates) {
                if(panelRate != null && state.equalsIgnoreCase(panelRate.getRateType())) {
                    portRate = panelRate;
                    break;
                }
            }
        }

        // Log the matching result
        if(LogPrint.logPanelView)
            log.info("!!![PortRateColor] The port rate color data was not found.\n" +
                        "portState:{}\n" +
                        "portRate:{}\n" +
                        "state:{}\n" +
                        "speed:{}\n" +
                        "portInfo:{}\n" +
                        "panelRates:{}",
                    portInfo.getAdminStatus() + ":" + portInfo.getLinkStatus(),portRate,state,portInfo.getSpeed(),
                    Utils.obj2JsonStr(portInfo), Utils.obj2JsonStr(panelRates));

        // 避免出现"未查找到指定的端口速率颜色"的情况,防止前端无填充颜色
        if(portRate == null) {
            for(PanelRate panelRate : panelRates) {
                if("Down".equalsIgnoreCase(panelRate.getRateType())) {
                    portRate = panelRate;
                    break;
                }
            }
        }

        return portRate;
    }


    /**
     * Returns the settings keyed by type, or an empty map when there are none. Later rows of the
     * same type replace earlier ones.
     */
    private Map<String, PortGlobalSetting> queryPanelBandwidthSettings() {
        Map<String, PortGlobalSetting> type2Bandwidth = new HashMap<>();
        List<PortGlobalSetting> panelBandwidths = panelBandwidthDBService.queryAllBandwidths();
        if(Utils.isEmpty(panelBandwidths)) return type2Bandwidth;

        for(PortGlobalSetting panelBandwidth : panelBandwidths) {
            if(panelBandwidth != null && !Utils.isEmpty(panelBandwidth.getType())) {
                String type = panelBandwidth.getType();
                type2Bandwidth.put(type,panelBandwidth);
            }
        }

        return type2Bandwidth;
    }


    private Map<Integer, PanelInterface> getIfIndex2PanelInterface(
                                                                    String deviceId,
                                                                    int startIfindex,
                                                                    SinglePanel singlePanel,
                                                                    List<PrivatePort> privatePorts) {
        Map<Integer, PanelInterface> ifIndex2PanelInterface = new HashMap<>();
        if(singlePanel == null || Utils.isEmpty(singlePanel.getPanelInterfaces()))
            return ifIndex2PanelInterface;

        if(Utils.isEmpty(privatePorts))
            privatePorts = new ArrayList<>();

        // Every private port needs a non-null ifIndex, because groupingBy throws
        // NullPointerException on a null key.
        Map<Integer, List<PrivatePort>> ifIndex2PrivatePorts =
                privatePorts.stream().collect(Collectors.groupingBy(PrivatePort::getIfIndex));
        if(LogPrint.logPanelView)
            log.info("[FiberPort @ {}] ifIndex2PrivatePorts:{}", deviceId,
                    Utils.obj2JsonStr(ifIndex2PrivatePorts));

        List<PanelInterface> panelInterfaces = singlePanel.getPanelInterfaces();
        for(int i = 0; i < panelInterfaces.size(); i++) {
            PanelInterface panelInterface = panelInterfaces.get(i);
            if(panelInterface == null) continue;

            PanelInterface realPanelInterface = panelInterface;
            String type = panelInterface.getType();
            String ifIndexStr = panelInterface.getIfIndex();
            // Only slots with a non-empty type other than "0" and a numeric ifIndex are mapped.
            // All other slots are left out of the result.
            if(!Utils.isEmpty(type) && Utils.isNumeric(ifIndexStr) && !"0".equalsIgnoreCase(type)) {
                // Maps the template ifIndex onto the device's numbering. For example, a template
                // ifIndex of 3 with an ifIndexStart of 1 and a startIfindex of 1001 gives 1003.
                // The shifted value is also written back into the PanelInterface, so the passed
                // singlePanel is changed in place.
                int ifIndex = Integer.parseInt(ifIndexStr) + startIfindex - singlePanel.getIfIndexStart();
                ifIndexStr = Integer.toString(ifIndex, 10);
                panelInterface.setIfIndex(ifIndexStr);

                // When several template slots resolve to the same ifIndex, only the first one is
                // kept.
                if(!ifIndex2PanelInterface.containsKey(ifIndex)) {
                    List<PrivatePort> ifIndexPrivatePorts = ifIndex2PrivatePorts.get(ifIndex);
                    if(!Utils.isEmpty(ifIndexPrivatePorts)) {
                        // An ifIndex counts as fiber only if at least one of its private ports is
                        // both fiber and link-up. Otherwise the lookup below searches for a
                        // "single" type.
                        boolean isFiberPort = ifIndexPrivatePorts.stream().filter(
                                t -> "fiber".equalsIgnoreCase(t.getMediumType()) &&
                                        "up".equalsIgnoreCase(t.getLinkStatus())).findAny().isPresent();
                        String typeStr = isFiberPort ? "fiber" : "single";

                        // 优化数据,避免出现ifIndex与type不对应的情况
                        for(PanelInterface rePanelInterface : panelInterfaces) {
                            if(rePanelInterface == null) continue;

                            String reType = rePanelInterface.getType();
                            String reIfIndexStr = rePanelInterface.getIfIndex();
                            if(!Utils.isEmpty(reType) && !"0".equalsIgnoreCase(reType) &&
                                    reType.toLowerCase().contains(typeStr) &&
                                    Utils.isNumeric(reIfIndexStr) && reIfIndexStr.equalsIgnoreCase(ifIndexStr)) {
                                realPanelInterface = rePanelInterface;
                                break;
                            }
                        }

                        if(isFiberPort && LogPrint.logPanelView)
                            log.info("[FiberPort] devId:{},ifIndex:{}\npanelInterface:{}\nifIndexPrivatePorts:{}",
                                    deviceId,ifIndexStr,
                                Utils.obj2JsonStr(realPanelInterface), Utils.obj2JsonStr(ifIndexPrivatePorts));
                    }

                    // 以面板模板中的ifIndex作为key
                    ifIndex = ifIndex - startIfindex + singlePanel.getIfIndexStart();
                    ifIndex2PanelInterface.put(ifIndex, realPanelInterface);
                }
            }
        }

        return ifIndex2PanelInterface;
    }


    @Deprecated
    private String getDevicePortConnectPort(String deviceId, String portIndex) {
        String connectToPort = null;

        TopoLinkElement topoLinkElement = topoLinkElementDBService.queryByDeviceIdAndPort(deviceId, portIndex);
        if(topoLinkElement == null) return connectToPort;

        if(deviceId.equals(topoLinkElement.getSource()) && topoLinkElement.getTargetLinkPort() != null) {
            String sysName = topoLinkElement.getTargetLinkPort().getDevName();
            String ip = topoLinkElement.getTargetLinkPort().getDevIp();
            String port = topoLinkElement.getTargetLinkPort().getPortName();
            if(!Utils.isEmpty(sysName) && !Utils.isEmpty(ip) && !Utils.isEmpty(port)) {
                // When the device is the link source, the text reads "name(ip)-portName".
                connectToPort = sysName + "(" + ip + ")-" + port;
            }
        }

        // When the device is the target, the text reads "name/ip/portIndex". If the device is both
        // source and target, this form wins.
        if(deviceId.equals(topoLinkElement.getTarget()) && topoLinkElement.getSourceLinkPort() != null) {
            String sysName = topoLinkElement.getSourceLinkPort().getDevName();
            String ip = topoLinkElement.getSourceLinkPort().getDevIp();
            String port = topoLinkElement.getSourceLinkPort().getPortIndex();
            if(!Utils.isEmpty(sysName) && !Utils.isEmpty(ip) && !Utils.isEmpty(port)) {
                connectToPort = sysName + "/" + ip + "/" + port;
            }
        }

        return connectToPort;
    }


}
