package com.drarano.dview8.webapi.service.monitor.impl;

import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.monitor.PortTrafficHour;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.sflow.SflowInterface;
import com.drarano.dview8.common.model.template.DeviceCategory;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.OIDEnumValue;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.sflow.SflowInterfaceDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficHourDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.device.NetworkInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceMonitorValueOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewHostOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewOtherOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewSflowOutDto;
import com.drarano.dview8.webapi.service.monitor.DeviceViewService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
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
 * Builds paged host and other device views filtered by the user's network read rights, and lists
 * per-interface sFlow receive times and last-hour traffic rates.
 */
@Service
public class DeviceViewServiceImpl extends AbstractAuthorityService implements DeviceViewService {

    @Autowired
    private DeviceDBService deviceDBService;
    @Autowired
    private NetworkDBService networkDBService;
    @Autowired
    private PortTrafficHourDBService portTrafficHourDBService;
    @Autowired
    private SflowInterfaceDBService sflowInterfaceDBService;
    @Autowired
    private InterfaceDBService interfaceDBService;

    /**
     * Switch to host view
     */
    @Override
    public PageOutDto<DeviceViewHostOutDto> getHostDevice(PagesInDto<NetworkInDto> input) throws Exception {
        // Returns an empty page (no list, no total set) when the input or its entity is missing.
        PageOutDto<DeviceViewHostOutDto> rs = new PageOutDto<DeviceViewHostOutDto>();
        List<DeviceViewHostOutDto> deviceDtos = new ArrayList<DeviceViewHostOutDto>();
        if (input == null || input.getEntity() == null) {
            return rs;
        }

        // paging
        Integer pageSize = input.getPageSize();
        Integer pageIndex = input.getPageNo();

        // filtering
        List<String> networkIds = input.getEntity().getNetworkIds();
        List<String> alarmLevels = input.getEntity().getAlarmLevel();
        List<String> deviceTypes = input.getEntity().getDeviceTypes();
        List<String> deviceStatus = input.getEntity().getDeviceStatus();
        String networkName = input.getEntity().getNetworkName();
        String sysName = input.getEntity().getSysName();
        String ip = input.getEntity().getIpAddr();
        List<String> deviceSecondaryTypes = input.getEntity().getDeviceSecondaryTypes();
        Long maximumUpTime = input.getEntity().getMaximumUpTime();
        String macAddr = input.getEntity().getMacAddr();
        String deviceRunType = input.getEntity().getDeviceRunType();
        // An empty run type defaults to "1". The same default is used both for the id lookup and
        // for the page query.
        if (Utils.isEmpty(deviceRunType)) {
            deviceRunType = "1";
        }
        String deviceGroupId = input.getEntity().getDeviceGroupId();
        Map<String, String> sorts = input.getSorts();

        //过滤用户有权限的设备
        List<String> networksId = new ArrayList<>();
        // Only networks the user may read are kept. If every requested id is refused, the filter
        // becomes an empty list. A null or empty request list is passed on unchanged.
        if (!Utils.isEmpty(networkIds)) {
            for (String networkId : networkIds) {
                boolean flag = checkUserReadAuthority(networkId);
                if (flag) {
                    networksId.add(networkId);
                }
            }
            networkIds = networksId;
        }

        // get all device ids
        List<String> devicesId = this.getDeviceIds(alarmLevels, networkIds,
                null, null, null, null, deviceRunType, deviceGroupId, false, null);

        // filter devices
        Map<String, Object> inputMap = Maps.newHashMap();
        if (maximumUpTime != null && maximumUpTime > 0) {
            // Converts a maximum uptime in milliseconds into a cutoff date. For example,
            // 86,400,000 gives the moment one day before now. Zero, negative or null adds no
            // uptime filter.
            inputMap.put("upTime", new Date(new Date().getTime() - maximumUpTime));
        }
        inputMap.put("deviceSecondaryTypes", deviceSecondaryTypes);
        inputMap.put("pageNo", pageIndex);
        inputMap.put("pageSize", pageSize);
        inputMap.put("ip", ip);
        inputMap.put("network", networkIds);
        inputMap.put("deviceRunType", deviceRunType);
        inputMap.put("deviceTypes", deviceTypes);
        inputMap.put("networkName", networkName);
        inputMap.put("deviceIds", devicesId);
        inputMap.put("macAddr", macAddr);

        if (!Utils.isEmpty(deviceStatus)) {
            inputMap.put("status", deviceStatus);
        }

        if (!Utils.isEmpty(sysName)) {
            inputMap.put("sysName", sysName);
        }

        // The client sort key "discoveredTimestamp" is renamed to "discoveryTime" before the
        // query. This changes the caller's sorts map in place.
        if (sorts != null && sorts.containsKey("discoveredTimestamp")) {
            sorts.put("discoveryTime", sorts.get("discoveredTimestamp"));
            sorts.remove("discoveredTimestamp");
        }
        inputMap.put("sorts", sorts);

        List<Device> deviceList = this.deviceDBService.pageDevices(inputMap);
        // The count uses the same filter map as the page query, so total and the page always share
        // the same criteria.
        Long total = this.deviceDBService.pageCount(inputMap);

        // A null or empty result becomes an empty list, so the loops below never see null, and
        // total falls back to 0.
        if (Utils.isEmpty(deviceList)) {
            deviceList = Lists.newArrayList();
        }
        if (total == null) {
            total = 0L;
        }

        Map<String, DeviceCategory> devieType2DeviceCategory = new HashMap<String, DeviceCategory>();
        Map<String, DeviceTemplate> id2DeviceTemplate = new HashMap<String, DeviceTemplate>();
        Map<String, List<MonitorTemplate>> deviceMonitorMap = new HashMap<String, List<MonitorTemplate>>();

        // alarm information
        Map<String, Long> infoNumber = Maps.newHashMap();
        Map<String, Long> warningNumber = Maps.newHashMap();
        Map<String, Long> criticalNumber = Maps.newHashMap();

        // get site and auto-managed info
        Map<String, Network> id2Netork = new HashMap<String, Network>();
        List<String> netwokIds = new ArrayList<String>();
        List<String> deviceTemplateIds = new ArrayList<String>();
        List<String> deviceTypeList = new ArrayList<String>();
        List<String> deviceIds = new ArrayList<>();

        // extract info
        String networkId = null;
        String deviceTemplateId = null;
        String deviceType = null;
        String did = null;
        for (Device device : deviceList) {
            // Null entries are skipped while collecting ids. Network, template and type ids are
            // de-duplicated, with empty values left out.
            if (device == null) {
                continue;
            }

            networkId = device.getNetworkId();
            if (!Utils.isEmpty(networkId) && !netwokIds.contains(networkId)) {
                netwokIds.add(networkId);
            }

            deviceTemplateId = device.getDeviceTemId();
            if (!Utils.isEmpty(deviceTemplateId) && !deviceTemplateIds.contains(deviceTemplateId)) {
                deviceTemplateIds.add(deviceTemplateId);
            }


            deviceType = device.getDeviceType();
            if (!Utils.isEmpty(deviceType) && !deviceTypeList.contains(deviceType)) {
                deviceTypeList.add(deviceType);
            }

            did = device.getId();
            deviceIds.add(did);
            // Counts are seeded with 0 for every device on the page, so the lookups when building
            // dtos return 0 rather than null for devices getAlarmMap leaves unset.
            infoNumber.put(did, 0L);
            warningNumber.put(did, 0L);
            criticalNumber.put(did, 0L);
        }

        // get base map
        this.getBaseMap(deviceTemplateIds,
                id2DeviceTemplate,
                deviceTypeList,
                devieType2DeviceCategory,
                deviceMonitorMap,
                null);

        // get site and auto-managed info
        List<Network> networks = this.networkDBService.queryNetworksByNetworkIds(networkIds,
                new String[]{"networkName", "autoManaged", "siteId", "site"});
        if (Utils.isEmpty(networks)) {
            networks = new ArrayList<Network>();
        }
        networkId = null;
        for (Network network : networks) {
            networkId = network.getNetworkId();
            if (network != null && !Utils.isEmpty(networkId)) {
                id2Netork.put(networkId, network);
            }
        }

        // CPU and memory values are fetched once for the whole page, keyed by device id, rather
        // than once per device.
        Map<String, List<DeviceMonitorValueOutDto>> cpuMonitorMap = this.getDeviceMonitor(deviceIds, MonitorCategoryEnum.CPU_UTILI.getValue());
        Map<String, List<DeviceMonitorValueOutDto>> memoryMonitorMap = this.getDeviceMonitor(deviceIds, MonitorCategoryEnum.MEMORY_UTILI.getValue());

        this.getAlarmMap(deviceIds, infoNumber, warningNumber, criticalNumber);

        DeviceTemplate deviceTemplate = null;
        List<MonitorTemplate> monitorTemplates = null;
        DeviceViewHostOutDto dto = null;
        for (Device device : deviceList) {
            String deviceId = device.getId();
            dto = new DeviceViewHostOutDto();
            this.settingDeviceBaseInfo(device, dto, id2Netork, devieType2DeviceCategory);

            dto.setInfoNumber(infoNumber.get(deviceId));
            dto.setWarningNumber(warningNumber.get(deviceId));
            dto.setCriticalNumber(criticalNumber.get(deviceId));

            deviceTemplateId = device.getDeviceTemId();
            deviceTemplate = id2DeviceTemplate.get(deviceTemplateId);
            monitorTemplates = deviceMonitorMap.get(deviceTemplateId);

            // CPU is set only when the device template declares a CPU monitor and a value was
            // found. The first entry is used, and intValue drops any fraction, so 57.9 becomes 57.
            if (MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.CPU_UTILI.getValue()) && cpuMonitorMap.containsKey(deviceId)) {
                dto.setCpu(cpuMonitorMap.get(deviceId).get(0).getValue().intValue());
            }

            // Memory follows the same rule as CPU: it needs a declared monitor and a found value,
            // and the first entry is truncated to int.
            if (MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.MEMORY_UTILI.getValue()) && memoryMonitorMap.containsKey(deviceId)) {
                dto.setMemory(memoryMonitorMap.get(deviceId).get(0).getValue().intValue());
            }

            // "N/A" stays unless the template has an extended info named "OS", compared
            // case-insensitively. The first such entry wins.
            dto.setOs("N/A");
            // query from extended infos
            if (deviceTemplate != null && !Utils.isEmpty(deviceTemplate.getExtendedInfos())) {
                for (OIDEnumValue item : deviceTemplate.getExtendedInfos()) {
                    if (item.getName().equalsIgnoreCase("OS")) {
                        dto.setOs(item.getValue());
                        break;
                    }
                }
            }

            // A missing SNMP privilege is shown as "N/A".
            if (!Utils.isEmpty(device.getSnmpPrivilege())) {
                dto.setSnmpPrivilege(device.getSnmpPrivilege());
            } else {
                dto.setSnmpPrivilege("N/A");
            }

            deviceDtos.add(dto);
        }

        rs.setList(deviceDtos);
        rs.setTotal(total);
        return rs;
    }

    /**
     * Switch to other view
     */
    @Override
    public PageOutDto<DeviceViewOtherOutDto> getOtherDevice(PagesInDto<NetworkInDto> input) throws Exception {
        // Returns an empty page when the input or its entity is missing. Filtering and paging
        // match the host view, but no CPU, memory or OS values are looked up.
        PageOutDto<DeviceViewOtherOutDto> rs = new PageOutDto<>();
        List<DeviceViewOtherOutDto> deviceDtos = new ArrayList<>();
        if (input == null || input.getEntity() == null) {
            return rs;
        }

        // paging
        Integer pageSize = input.getPageSize();
        Integer pageIndex = input.getPageNo();

        // filtering
        List<String> networkIds = input.getEntity().getNetworkIds();
        List<String> alarmLevels = input.getEntity().getAlarmLevel();
        List<String> deviceTypes = input.getEntity().getDeviceTypes();
        List<String> deviceStatus = input.getEntity().getDeviceStatus();
        String networkName = input.getEntity().getNetworkName();
        String sysName = input.getEntity().getSysName();
        String ip = input.getEntity().getIpAddr();
        List<String> deviceSecondaryTypes = input.getEntity().getDeviceSecondaryTypes();
        Long maximumUpTime = input.getEntity().getMaximumUpTime();
        String macAddr = input.getEntity().getMacAddr();
        String deviceRunType = input.getEntity().getDeviceRunType();
        if (Utils.isEmpty(deviceRunType)) {
            deviceRunType = "1";
        }
        String deviceGroupId = input.getEntity().getDeviceGroupId();
        Map<String, String> sorts = input.getSorts();

        //过滤用户有权限的设备
        List<String> networksId = new ArrayList<>();
        // Only networks the user may read are kept. A null or empty request list passes through
        // unchanged.
        if (!Utils.isEmpty(networkIds)) {
            for (String networkId : networkIds) {
                boolean flag = checkUserReadAuthority(networkId);
                if (flag) {
                    networksId.add(networkId);
                }
            }
            networkIds = networksId;
        }

        // get all device ids
        List<String> devicesId = this.getDeviceIds(alarmLevels, networkIds,
                null, null, null, null, deviceRunType, deviceGroupId, false, null);

        // filter devices
        Map<String, Object> inputMap = Maps.newHashMap();
        if (maximumUpTime != null && maximumUpTime > 0) {
            // Cutoff is now minus maximumUpTime in milliseconds. It is applied only when the value
            // is positive.
            inputMap.put("upTime", new Date(new Date().getTime() - maximumUpTime));
        }
        inputMap.put("deviceSecondaryTypes", deviceSecondaryTypes);
        inputMap.put("pageNo", pageIndex);
        inputMap.put("pageSize", pageSize);
        inputMap.put("ip", ip);
        inputMap.put("network", networkIds);
        inputMap.put("deviceRunType", deviceRunType);
        inputMap.put("deviceTypes", deviceTypes);
        inputMap.put("networkName", networkName);
        inputMap.put("deviceIds", devicesId);
        inputMap.put("macAddr", macAddr);

        if (!Utils.isEmpty(deviceStatus)) {
            inputMap.put("status", deviceStatus);
        }

        if (!Utils.isEmpty(sysName)) {
            inputMap.put("sysName", sysName);
        }

        // Renames the client sort key "discoveredTimestamp" to "discoveryTime", in the caller's
        // map.
        if (sorts != null && sorts.containsKey("discoveredTimestamp")) {
            sorts.put("discoveryTime", sorts.get("discoveredTimestamp"));
            sorts.remove("discoveredTimestamp");
        }
        inputMap.put("sorts", sorts);

        List<Device> deviceList = this.deviceDBService.pageDevices(inputMap);
        Long total = this.deviceDBService.pageCount(inputMap);

        if (Utils.isEmpty(deviceList)) {
            deviceList = Lists.newArrayList();
        }
        if (total == null) {
            total = 0L;
        }

        Map<String, DeviceCategory> devieType2DeviceCategory = new HashMap<String, DeviceCategory>();
        Map<String, DeviceTemplate> id2DeviceTemplate = new HashMap<String, DeviceTemplate>();

        // alarm information
        Map<String, Long> infoNumber = Maps.newHashMap();
        Map<String, Long> warningNumber = Maps.newHashMap();
        Map<String, Long> criticalNumber = Maps.newHashMap();

        // get site and auto-managed info
        Map<String, Network> id2Netork = new HashMap<String, Network>();
        List<String> netwokIds = new ArrayList<String>();
        List<String> deviceTemplateIds = new ArrayList<String>();
        List<String> deviceTypeList = new ArrayList<String>();
        List<String> deviceIds = new ArrayList<>();

        // extract info
        String networkId = null;
        String deviceTemplateId = null;
        String deviceType = null;
        String did = null;
        for (Device device : deviceList) {
            if (device == null) {
                continue;
            }

            networkId = device.getNetworkId();
            if (!Utils.isEmpty(networkId) && !netwokIds.contains(networkId)) {
                netwokIds.add(networkId);
            }

            deviceTemplateId = device.getDeviceTemId();
            if (!Utils.isEmpty(deviceTemplateId) && !deviceTemplateIds.contains(deviceTemplateId)) {
                deviceTemplateIds.add(deviceTemplateId);
            }


            deviceType = device.getDeviceType();
            if (!Utils.isEmpty(deviceType) && !deviceTypeList.contains(deviceType)) {
                deviceTypeList.add(deviceType);
            }

            did = device.getId();
            deviceIds.add(did);
            // Zero-seeded so devices without alarms report 0 instead of null.
            infoNumber.put(did, 0L);
            warningNumber.put(did, 0L);
            criticalNumber.put(did, 0L);
        }

        // get base map
        this.getBaseMap(deviceTemplateIds,
                id2DeviceTemplate,
                deviceTypeList,
                devieType2DeviceCategory,
                null,
                null);

        // get site and auto-managed info
        List<Network> networks = this.networkDBService.queryNetworksByNetworkIds(networkIds,
                new String[]{"networkName", "autoManaged", "siteId", "site"});
        if (Utils.isEmpty(networks)) {
            networks = new ArrayList<Network>();
        }
        networkId = null;
        for (Network network : networks) {
            networkId = network.getNetworkId();
            if (network != null && !Utils.isEmpty(networkId)) {
                id2Netork.put(networkId, network);
            }
        }

        this.getAlarmMap(deviceIds, infoNumber, warningNumber, criticalNumber);

        DeviceViewOtherOutDto dto = null;
        for (Device device : deviceList) {
            String deviceId = device.getId();
            dto = new DeviceViewOtherOutDto();
            this.settingDeviceBaseInfo(device, dto, id2Netork, devieType2DeviceCategory);

            dto.setInfoNumber(infoNumber.get(deviceId));
            dto.setWarningNumber(warningNumber.get(deviceId));
            dto.setCriticalNumber(criticalNumber.get(deviceId));

            dto.setSoid(device.getSysObjectId());
            if (!Utils.isEmpty(device.getSnmpPrivilege())) {
                dto.setSnmpPrivilege(device.getSnmpPrivilege());
            } else {
                dto.setSnmpPrivilege("N/A");
            }

            String sn = device.getExtInfo().getSerialNumber();
            // An empty serial number is shown as "Not Supported".
            dto.setSerialNumber(Utils.isEmpty(sn) ? "Not Supported" : sn);

            deviceDtos.add(dto);
        }

        rs.setList(deviceDtos);
        rs.setTotal(total);
        return rs;
    }

    /**
     * Sflow详情
     */
    @Override
    public List<DeviceViewSflowOutDto> listDeviceSflowCriterias(String deviceId) {
        List<DeviceViewSflowOutDto> sflowInterfaceOutDtos = Lists.newArrayList();
        DeviceViewSflowOutDto dto = null;
        // A null device id yields an empty list; an empty string is still queried.
        if (deviceId == null) {
            return sflowInterfaceOutDtos;
        }

        Date now = new Date();
        Date closeDate = Utils.getCloseDate(now, 5L);

        // 1 hour ago
        Date startTime = new Date(closeDate.getTime() - 1000 * 60 * 60);

        List<SflowInterface> sflowInterfaces = this.sflowInterfaceDBService.queryByDeviceId(deviceId,
                new String[]{"index", "counterLastReceiveTime", "sampleLastReceiveTime"});

        List<Interface> interfaceDBList = this.interfaceDBService.queryByDeviceId(deviceId,
                new String[]{"index", "name"});
        Map<String, String> indexToNameMap = Maps.newHashMap();
        if (!Utils.isEmpty(interfaceDBList)) {
            for (Interface inf : interfaceDBList) {
                // If two interfaces share an index, the later one in the list overwrites the
                // earlier name.
                indexToNameMap.put(String.valueOf(inf.getIndex()), inf.getName());
            }
        }

        // set properties
        for (SflowInterface sflowInterface : sflowInterfaces) {
            dto = new DeviceViewSflowOutDto();

            String index = sflowInterface.getIndex();
            dto.setIndex(index);

            // Keys are String.valueOf of the interface index, so an sFlow index only finds a name
            // when its text matches exactly. The name is stored as the interface type.
            if (indexToNameMap.containsKey(index)) {
                dto.setInterfaceType(indexToNameMap.get(index));
            }

            if (sflowInterface != null && sflowInterface.getCounterLastReceiveTime() != null) {
                dto.setCounterLastReceiveTime(sflowInterface.getCounterLastReceiveTime());
            }
            if (sflowInterface != null && sflowInterface.getSampleLastReceiveTime() != null) {
                dto.setSampleLastReceiveTime(sflowInterface.getSampleLastReceiveTime());
            }

            // Both directions read "0bps" when no traffic row falls in the window.
            String rxSpeedBps = "0bps";
            String txSpeedBps = "0bps";
            PortTrafficHour portTraffic = this.portTrafficHourDBService.queryNewestByDeviceIdAndIndex(
                    deviceId, Integer.valueOf(index), startTime, now);
            if (portTraffic != null) {
                // A null speed on the row counts as 0 and is formatted as "0bps" with two
                // decimals.
                double rxSpeed = portTraffic.getReceivedSpeed() == null ? 0d : portTraffic.getReceivedSpeed().doubleValue();
                double txSpeed = portTraffic.getTransmittedSpeed() == null ? 0d : portTraffic.getTransmittedSpeed().doubleValue();
                // Each branch picks the largest unit below 1000 and scales into it, using decimal
                // steps of 1000. For example, 1,500,000 is below 10^9, so it is divided by 1000
                // twice and 1.5 is formatted to 2 places with "Mbps" appended. The tx branches
                // below follow the same steps.
                if (rxSpeed < 1000) {
                    rxSpeedBps = Utils.formatDouble(rxSpeed, 2) + "bps";
                } else if (rxSpeed < 1000 * 1000) {
                    rxSpeedBps = Utils.formatDouble(rxSpeed / 1000, 2) + "Kbps";
                } else if (rxSpeed < 1000 * 1000 * 1000) {
                    rxSpeedBps = Utils.formatDouble(rxSpeed / 1000 / 1000, 2) + "Mbps";
                } else if (rxSpeed < 1000L * 1000 * 1000 * 1000) {
                    rxSpeedBps = Utils.formatDouble(rxSpeed / 1000 / 1000 / 1000, 2) + "Gbps";
                }

                if (txSpeed < 1000) {
                    txSpeedBps = Utils.formatDouble(txSpeed, 2) + "bps";
                } else if (txSpeed < 1000 * 1000) {
                    txSpeedBps = Utils.formatDouble(txSpeed / 1000, 2) + "Kbps";
                } else if (txSpeed < 1000 * 1000 * 1000) {
                    txSpeedBps = Utils.formatDouble(txSpeed / 1000 / 1000, 2) + "Mbps";
                } else if (txSpeed < 1000L * 1000 * 1000 * 1000) {
                    txSpeedBps = Utils.formatDouble(txSpeed / 1000 / 1000 / 1000, 2) + "Gbps";
                }
            }
            dto.setRx(rxSpeedBps);
            dto.setTx(txSpeedBps);

            sflowInterfaceOutDtos.add(dto);
        }

        return sflowInterfaceOutDtos;
    }
}
