package com.drarano.dview8.webapi.service.monitor.impl;

import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.DeviceExtInfo;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.template.DeviceCategory;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.PanelTemplate;
import com.drarano.dview8.common.model.topology.TopologyInfo;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.topology.TopologyInfoDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.device.NetworkInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceMonitorValueOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewSwitchOutDto;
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

/**
 * Builds paged switch rows for the device view, limited to the networks the user can read. The
 * low-frequency call fills inventory fields such as versions, addresses and port count. The
 * high-frequency call fills live fields such as status, uptime, CPU, memory, PoE and client count.
 */
@Service
public class DeviceViewServiceImpl extends AbstractAuthorityService implements DeviceViewService {

    @Autowired
    private DeviceDBService deviceDBService;

    @Autowired
    private NetworkDBService networkDBService;

    @Autowired
    private TopologyInfoDBService dataServerTopologyInfoService;


    @Autowired
    private DevicePortUtils devicePortUtils;

    @Override
    public PageOutDto<DeviceViewSwitchOutDto> getSwitchDeviceLowFreq(PagesInDto<NetworkInDto> input) throws Exception {


        PageOutDto<DeviceViewSwitchOutDto> rs = new PageOutDto<>();

        List<DeviceViewSwitchOutDto> deviceDtos = new ArrayList<>();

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
        Integer belowTemperature = input.getEntity().getBelowTemperature();
        Integer aboveTemperature = input.getEntity().getAboveTemperature();
        List<String> deviceSecondaryTypes = input.getEntity().getDeviceSecondaryTypes();

        Long maximumUpTime = input.getEntity().getMaximumUpTime();
        String modelName = input.getEntity().getModelName();
        String macAddr = input.getEntity().getMacAddr();
        String supportedMonitorId = input.getEntity().getSupportedMonitorId();
        String deviceRunType = input.getEntity().getDeviceRunType();
        if (Utils.isEmpty(deviceRunType)) {
            deviceRunType = "1";
        }
        String deviceGroupId = input.getEntity().getDeviceGroupId();
        Map<String, String> sorts = input.getSorts();
        String na = "N/A";


        // Keeps only the requested networks the user may read. If none pass, networkIds becomes an
        // empty list rather than staying null. An absent or empty request is passed on unchanged.
        List<String> networksId = new ArrayList<>();
        if (!Utils.isEmpty(networkIds)) {
            for (String networkId : networkIds) {
                if (checkUserReadAuthority(networkId)) {
                    networksId.add(networkId);
                    continue;
                }

            }
            networkIds = networksId;

        }

        // Narrows the device query to ids that satisfy the alarm, temperature, monitor, run type
        // and group filters for the allowed networks.
        List<String> devicesId = getDeviceIds(alarmLevels, networkIds, null, belowTemperature,
                aboveTemperature, supportedMonitorId, deviceRunType, deviceGroupId, false, null);


        Map<String, Object> inputMap = Maps.newHashMap();


        // maximumUpTime is subtracted from the current epoch milliseconds, so 3600000 yields a
        // cutoff one hour before now. Zero or negative values add no uptime filter.
        if (maximumUpTime != null && maximumUpTime > 0) {
            inputMap.put("upTime", new Date(new Date().getTime() - maximumUpTime));
        }

        inputMap.put("deviceSecondaryTypes", deviceSecondaryTypes);
        inputMap.put("pageNo", pageIndex);
        inputMap.put("pageSize", pageSize);
        inputMap.put("ip", ip);
        inputMap.put("network", networkIds);
        // deviceRunType is never empty here because it defaults to "1" above.
        if (!Utils.isEmpty(deviceRunType)) {
            inputMap.put("deviceRunType", deviceRunType);

        }

        inputMap.put("deviceTypes", deviceTypes);
        inputMap.put("networkName", networkName);
        inputMap.put("vendorName", vendorName);
        inputMap.put("modelName", modelName);
        inputMap.put("deviceIds", devicesId);
        inputMap.put("macAddr", macAddr);


        if (!Utils.isEmpty(deviceStatus)) {
            inputMap.put("status", deviceStatus);
        }

        if (!Utils.isEmpty(sysName)) {
            inputMap.put("sysName", sysName);
        }

        // Renames the client sort key to the name the query expects. The value is copied before
        // the old key is removed. This changes the caller's sorts map.
        if (null != sorts && sorts.containsKey("discoveredTimestamp")) {
            sorts.put("discoveryTime", sorts.get("discoveredTimestamp"));
            sorts.remove("discoveredTimestamp");
        }
        inputMap.put("sorts", sorts);


        // The page and the count use the same inputMap, so total reflects the same filters as the
        // listed rows.
        List<Device> deviceList = deviceDBService.pageDevices(inputMap);
        Long total = deviceDBService.pageCount(inputMap);

        if (Utils.isEmpty(deviceList)) {
            deviceList = Lists.newArrayList();
        }

        if (total == null) {
            total = 0l;
        }
        Map<String, Network> id2Netork = new HashMap<>();
        String networkId = null;


        // Loads only the listed columns for the allowed networks, used to resolve each row's
        // network name.
        List<Network> networks = networkDBService.queryNetworksByNetworkIds(networkIds, new String[]{"networkName", "autoManaged", "siteId", "site", "probeId"});

        if (Utils.isEmpty(networks)) {
            networks = new ArrayList<>();
        }
        networkId = null;

        // Networks with an empty id are left out of the lookup.
        for (Network network : networks) {
            networkId = network.getNetworkId();
            if (network != null && !Utils.isEmpty(networkId)) {
                id2Netork.put(networkId, network);
            }
        }
        DeviceViewSwitchOutDto dto = null;
        for (Device device : deviceList) {
            dto = new DeviceViewSwitchOutDto();

            // One port-count lookup per device on the page.
            dto.setInterfaceNumber(devicePortUtils.getPortCountByDeviceId(device.getId()));

            // Every optional field is cleared first, so fields not set below stay null in the
            // output.
            dto.setVendor(null);
            dto.setModelName(null);
            dto.setHwVersion(null);
            dto.setFwVersion(null);
            dto.setFlash(null);
            dto.setTrapStatus(null);
            dto.setDhcpStatus(null);
            dto.setSyslogStatus(null);
            dto.setSntpStatus(null);
            dto.setSshStatus(null);
            dto.setSpanningTree(null);
            dto.setLldpStatus(null);
            dto.setLacpStatus(null);
            dto.setRmonStatus(null);
            dto.setSafeguardEngineStatus(null);
            dto.setSerialNumber(null);
            dto.setPoeStatus(null);
            dto.setProbeName(null);
            dto.setCurrentActiveLicense(null);
            dto.setActivatedLicenseValue(null);
            dto.setCpuState(null);
            dto.setMemoryState(null);
            dto.setTemperatureState(null);
            dto.setSFlowAgentState(null);
            dto.setSFlowAgentAddress(null);
            dto.setSFlowVersion(null);
            dto.setStackStatus(null);

            DeviceExtInfo extInfo = device.getExtInfo();
            // "N/A" is used when the device has no extended info.
            dto.setFwVersion(
                    null == extInfo ? na : extInfo.getFwVersion());
            dto.setHwVersion(
                    null == extInfo ? na : extInfo.getHwVersion());
            dto.setId(device.getId());

            dto.setNetworkId(device.getNetworkId() == null ? na
                    : device.getNetworkId());
            // The model name is taken from the device's module type.
            dto.setModelName(device.getModuleType());


            Network netwotk = id2Netork.get(device.getNetworkId());


            // Shows "N/A" when the device's network was not among the loaded networks or has no
            // name.
            dto.setNetworkName(netwotk != null && netwotk.getNetworkName() != null ? netwotk.getNetworkName() : na);


            dto.setMacAddr(device.getMacAddr() == null ? na
                    : device.getMacAddr());
            dto.setIpAddr(device.getIpAddr() == null ? na : device.getIpAddr());

            dto.setSysName(device.getSysName() == null ? na : device.getSysName());
            dto.setDeviceType(device.getDeviceType());
            deviceDtos.add(dto);
        }


        rs.setList(deviceDtos);
        rs.setTotal(total);
        rs.setOrgId(getOrgId());
        return rs;

    }

    @Override
    public PageOutDto<DeviceViewSwitchOutDto> getSwitchDeviceHighFreq(PagesInDto<NetworkInDto> input) throws Exception {

        PageOutDto<DeviceViewSwitchOutDto> rs = new PageOutDto<>();


        List<DeviceViewSwitchOutDto> deviceDtos = new ArrayList<>();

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
        Integer belowTemperature = input.getEntity().getBelowTemperature();
        Integer aboveTemperature = input.getEntity().getAboveTemperature();
        List<String> deviceSecondaryTypes = input.getEntity().getDeviceSecondaryTypes();

        Long maximumUpTime = input.getEntity().getMaximumUpTime();
        String modelName = input.getEntity().getModelName();
        String macAddr = input.getEntity().getMacAddr();
        String supportedMonitorId = input.getEntity().getSupportedMonitorId();
        String deviceRunType = input.getEntity().getDeviceRunType();
        if (Utils.isEmpty(deviceRunType)) {
            deviceRunType = "1";
        }
        String deviceGroupId = input.getEntity().getDeviceGroupId();
        Map<String, String> sorts = input.getSorts();
        String na = "N/A";
        // The CPU and memory state is the string "true" when values exist, "N/A" when the template
        // has the monitor but no values were found, and "Not Supported" otherwise.
        String hasValue = "true";

        List<String> networksId = new ArrayList<>();
        if (!Utils.isEmpty(networkIds)) {
            for (String networkId : networkIds) {
                if (checkUserReadAuthority(networkId)) {
                    networksId.add(networkId);
                    continue;
                }

            }
            networkIds = networksId;

        }

        List<String> devicesId = getDeviceIds(alarmLevels, networkIds, null, belowTemperature,
                aboveTemperature, supportedMonitorId, deviceRunType, deviceGroupId, false, null);


        Map<String, Object> inputMap = Maps.newHashMap();


        if (maximumUpTime != null && maximumUpTime > 0) {
            inputMap.put("upTime", new Date(new Date().getTime() - maximumUpTime));
        }

        inputMap.put("deviceSecondaryTypes", deviceSecondaryTypes);
        inputMap.put("pageNo", pageIndex);
        inputMap.put("pageSize", pageSize);
        inputMap.put("ip", ip);
        inputMap.put("network", networkIds);
        if (!Utils.isEmpty(deviceRunType)) {
            inputMap.put("deviceRunType", deviceRunType);

        }

        inputMap.put("deviceTypes", deviceTypes);
        inputMap.put("networkName", networkName);
        inputMap.put("vendorName", vendorName);
        inputMap.put("modelName", modelName);
        inputMap.put("deviceIds", devicesId);
        inputMap.put("macAddr", macAddr);


        if (!Utils.isEmpty(deviceStatus)) {
            inputMap.put("status", deviceStatus);
        }

        if (!Utils.isEmpty(sysName)) {
            inputMap.put("sysName", sysName);
        }

        if (null != sorts && sorts.containsKey("discoveredTimestamp")) {
            sorts.put("discoveryTime", sorts.get("discoveredTimestamp"));
            sorts.remove("discoveredTimestamp");
        }
        inputMap.put("sorts", sorts);


        List<Device> deviceList = deviceDBService.pageDevices(inputMap);
        Long total = deviceDBService.pageCount(inputMap);

        if (Utils.isEmpty(deviceList)) {
            deviceList = Lists.newArrayList();
        }

        if (total == null) {
            total = 0l;
        }


        Map<String, DeviceCategory> devieType2DeviceCategory = new HashMap<>();
        Map<String, DeviceTemplate> id2DeviceTemplate = new HashMap<>();
        Map<String, List<MonitorTemplate>> deviceMonitorMap = new HashMap<>();
        Map<String, PanelTemplate> panelTemplateMap = new HashMap<>();
        Map<String, Network> id2Netork = new HashMap<>();
        List<String> deviceTemplateIds = new ArrayList<>();
        List<String> deviceTypeList = new ArrayList<>();
        List<String> deviceIds = new ArrayList<>();


        String networkId = null;
        String deviceTemplateId = null;
        String did = null;

        // Collects the page's device ids and its distinct template ids for the batch lookups
        // below. Null devices are skipped in this pass.
        for (Device device : deviceList) {
            if (device == null) {
                continue;
            }
            deviceTemplateId = device.getDeviceTemId();


            if (!Utils.isEmpty(deviceTemplateId) && !deviceTemplateIds.contains(deviceTemplateId)) {
                deviceTemplateIds.add(deviceTemplateId);
            }

            did = device.getId();

            deviceIds.add(did);


        }

        // deviceMonitorMap is passed in empty and is read only after this call, when each device's
        // monitor templates are looked up by template id.
        getBaseMap(deviceTemplateIds, id2DeviceTemplate, deviceTypeList,
                devieType2DeviceCategory, deviceMonitorMap, panelTemplateMap);

        List<Network> networks = networkDBService.queryNetworksByNetworkIds(networkIds, new String[]{"networkName", "autoManaged", "siteId", "site", "probeId"});

        if (Utils.isEmpty(networks)) {
            networks = new ArrayList<>();
        }
        networkId = null;

        for (Network network : networks) {
            networkId = network.getNetworkId();
            if (network != null && !Utils.isEmpty(networkId)) {
                id2Netork.put(networkId, network);
            }
        }


        // The PoE, CPU and memory data are fetched once for all device ids on the page rather than
        // once per device.
        Map<String, Double> poeMaps = getPoeStatus(deviceIds);

        Map<String, List<DeviceMonitorValueOutDto>> cpuMonitorMap = getDeviceMonitor(deviceIds, MonitorCategoryEnum.CPU_UTILI.getValue());
        Map<String, List<DeviceMonitorValueOutDto>> memoryMonitorMap = getDeviceMonitor(deviceIds, MonitorCategoryEnum.MEMORY_UTILI.getValue());
        DeviceViewSwitchOutDto dto = null;

        List<MonitorTemplate> monitorTemplates = null;
        for (Device device : deviceList) {

            String deviceId = device.getId();

            dto = new DeviceViewSwitchOutDto();

            dto.setVendor(null);
            dto.setModelName(null);
            dto.setHwVersion(null);
            dto.setFwVersion(null);
            dto.setFlash(null);
            dto.setTrapStatus(null);
            dto.setDhcpStatus(null);
            dto.setSyslogStatus(null);
            dto.setSntpStatus(null);
            dto.setSshStatus(null);
            dto.setSpanningTree(null);
            dto.setLldpStatus(null);
            dto.setLacpStatus(null);
            dto.setRmonStatus(null);
            dto.setSafeguardEngineStatus(null);
            dto.setSerialNumber(null);
            dto.setPoeStatus(null);
            dto.setProbeName(null);
            dto.setCurrentActiveLicense(null);
            dto.setActivatedLicenseValue(null);
            dto.setSFlowVersion(null);
            dto.setSFlowAgentAddress(null);
            dto.setSFlowAgentState(null);
            dto.setTemperatureState(null);
            dto.setSysName(null);
            dto.setStackStatus(null);
            dto.setPoeStatus(null);

            // One topology lookup per device. The client count is the number of MAC keys in the
            // forwarding map. With no topology or an empty map, clientNumber stays unset.
            TopologyInfo topologyInfo = dataServerTopologyInfoService.queryTopologyInfoById(deviceId);
            if (topologyInfo != null && !Utils.isEmpty(topologyInfo.getMac2PortIndexForwardMap())) {

                List<String> fdb = new ArrayList<>(topologyInfo.getMac2PortIndexForwardMap().keySet());
                dto.setClientNumber(fdb.size());
            }

            dto.setId(device.getId());
            dto.setNetworkId(device.getNetworkId() == null ? na
                    : device.getNetworkId());

            // A null status shows "N/A". Otherwise the enum's display string is used.
            dto.setStatus(device.getStatus() == null ? na : DeviceStatusEnum.getValueString(device.getStatus()));


            // The stamp is ten times the raw uptime value, e.g. 12345 becomes 123450. Both fields
            // stay unset when the device reports no uptime.
            Long sysUptime = device.getSysUpTime();
            if (null != sysUptime) {
                dto.setUpTime(Utils.formatSysUpTime(sysUptime));
                dto.setUpTimeStamp(sysUptime * 10L);
            }
            deviceTemplateId = device.getDeviceTemId();
            // A device whose template id has no entry gets null templates here.
            monitorTemplates = deviceMonitorMap.get(deviceTemplateId);


            // CPU values are attached only when the template supports the CPU monitor and the
            // batch lookup returned data for this device.
            if (MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.CPU_UTILI.getValue())) {
                if (cpuMonitorMap.containsKey(deviceId)) {
                    dto.setCpuState(hasValue);
                    dto.setCpuValue(cpuMonitorMap.get(deviceId));
                } else {
                    dto.setCpuState(na);
                }
            } else {
                dto.setCpuState("Not Supported");
            }


            // Memory follows the same three-state rule as CPU.
            if (MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.MEMORY_UTILI.getValue())) {
                if (memoryMonitorMap.containsKey(deviceId)) {
                    dto.setMemoryState(hasValue);
                    dto.setMemoryValue(memoryMonitorMap.get(deviceId));
                } else {
                    dto.setMemoryState(na);
                }
            } else {
                dto.setMemoryState("Not Supported");
            }


            // Power delivered is set only when the device or its slave supports PoE. It is null
            // when poeMaps has no entry for the device.
            if (device.getExtInfo() != null
                    && (device.getExtInfo().isSupportPOE() || device.getExtInfo().isSlaveSupportPoE())
                    && dto instanceof DeviceViewSwitchOutDto) {


                dto.setPowerDelivered(poeMaps.get(deviceId));
            }
            dto.setDeviceType(device.getDeviceType());
            deviceDtos.add(dto);
        }


        rs.setList(deviceDtos);
        rs.setTotal(total);
        rs.setOrgId(getOrgId());
        return rs;

    }

}
