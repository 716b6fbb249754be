package com.drarano.dview8.webapi.service.monitor.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.monitor.SflowProfile;
import com.drarano.dview8.common.model.monitor.SwitchDLMS;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.template.DeviceCategory;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.PanelTemplate;
import com.drarano.dview8.common.model.topology.TopologyInfo;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.alarm.AlarmDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.monitor.DeviceGroupDBService;
import com.drarano.dview8.database.service.monitor.DeviceMonitorSettingDBService;
import com.drarano.dview8.database.service.monitor.LACPLinkAggreInfoDBService;
import com.drarano.dview8.database.service.monitor.LLDPStatusInfoDBService;
import com.drarano.dview8.database.service.monitor.PortPoEInfoDBService;
import com.drarano.dview8.database.service.monitor.SflowProfileDBService;
import com.drarano.dview8.database.service.monitor.StackInfoDBService;
import com.drarano.dview8.database.service.monitor.SwitchDLMSDBService;
import com.drarano.dview8.database.service.monitor.SyslogStatusDBService;
import com.drarano.dview8.database.service.monitor.TemperatureHourDBService;
import com.drarano.dview8.database.service.monitor.TrapStatusDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.sflow.SflowInterfaceDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficHourDBService;
import com.drarano.dview8.database.service.template.DeviceCategoryDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.MonitorCategoryDBService;
import com.drarano.dview8.database.service.template.MonitorTemplateDBService;
import com.drarano.dview8.database.service.template.PanelTemplateDBService;
import com.drarano.dview8.database.service.topology.TopologyInfoDBService;
import com.drarano.dview8.database.service.wireless.APManagedDBService;
import com.drarano.dview8.database.service.wireless.ClusterInfoDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPRadioStatusDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPStatusDBService;
import com.drarano.dview8.database.service.wireless.WirelessClientDBService;
import com.drarano.dview8.database.service.wireless.WirelessSSIDDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.device.NetworkInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.device.ActivatedLicense;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceMonitorValueOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewSwitchOutDto;
import com.drarano.dview8.webapi.service.monitor.CPUMonitorService;
import com.drarano.dview8.webapi.service.monitor.CommonMonitorService;
import com.drarano.dview8.webapi.service.monitor.DeviceViewService;
import com.drarano.dview8.webapi.service.monitor.MemoryMonitorService;
import com.drarano.dview8.webapi.service.monitor.SwitchMonitorV2Service;
import com.drarano.dview8.webapi.service.monitor.TemperatureMonitorService;
import com.drarano.dview8.webapi.service.monitor.WLANUtiliBytesMonitorService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.DevicePortUtils;
import com.drarano.dview8.webapi.utils.ExportUtils;
import com.drarano.dview8.webapi.utils.MonitorUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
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
	private ProbeDBService probeDBService;

	@Autowired
	private NetworkDBService networkDBService;

	@Autowired
	private SwitchDLMSDBService switchDLMSDBService;

	@Autowired
	private DeviceTemplateDBService deviceTemplateDBService;

	@Autowired
	private MonitorTemplateDBService monitorTemplateDBService;

	@Autowired
	private MonitorCategoryDBService monitorCategoryDBService;

	@Autowired
	private SflowProfileDBService sflowProfileDBService;

	@Autowired
	private StackInfoDBService stackInfoDBService;

	@Autowired
	private PanelTemplateDBService panelTemplateDBService;

	@Autowired
	private PortPoEInfoDBService portPoEInfoDBService;
	
	@Autowired
	private LACPLinkAggreInfoDBService lacpLinkAggreInfoDBService;
	
	@Autowired
	private LLDPStatusInfoDBService lldpStatusInfoDBService;
	
	@Autowired
	private DeviceCategoryDBService deviceCategoryDBService;

	@Autowired
	private TrapStatusDBService trapStatusDBService;
	
	@Autowired
	private SyslogStatusDBService syslogStatusDBService;
	
	@Autowired
	private ClusterInfoDBService clusterInfoDBService;
	
	@Autowired
	private APManagedDBService apManagedDBService;
	
	@Autowired
	private WirelessSSIDDBService wirelessSSIDDBService;
	
	@Autowired
    private WirelessClientDBService wirelessClientDBService;
	@Autowired
	private WLANUtiliBytesMonitorService wlanUtiliBytesMonitorService;
	
	@Autowired
	private ManagedAPStatusDBService managedAPStatusDBService;
	
	@Autowired
    private ManagedAPRadioStatusDBService managedAPRadioStatusDBService;
	
	@Autowired
	private CommonMonitorService commonMonitorService;
	
	@Autowired
	private PortTrafficHourDBService portTrafficHourDBService;
	
	@Autowired
    private SflowInterfaceDBService sflowInterfaceDBService;
	
	@Autowired
	private DeviceGroupDBService deviceGroupDBService;
	
	@Autowired
	private ExportUtils exportUtils;

	@Autowired
	private InterfaceDBService interfaceDBService;

	@Autowired
	private DeviceMonitorSettingDBService deviceMonitorSettingDBService;

	@Autowired
	private TemperatureMonitorService temperatureMonitorService;

	@Autowired
	private CPUMonitorService cpuMonitorService;

	@Autowired
	private MemoryMonitorService memoryMonitorService;

	@Autowired
	private SwitchMonitorV2Service switchMonitorService;

	@Autowired
	private TopologyInfoDBService dataServerTopologyInfoService;

	@Autowired
	private DevicePortUtils devicePortUtils;

	/**
	 * Builds one page of switch rows for the networks the user may read. Each row is enriched with
	 * alarm counts, license, monitor values, FDB and protocol status.
	 */
	@Override
	public PageOutDto<DeviceViewSwitchOutDto> getSwitchDevice(PagesInDto<NetworkInDto> input) throws Exception {
		PageOutDto<DeviceViewSwitchOutDto> rs = new PageOutDto<>();
		List<DeviceViewSwitchOutDto> deviceDtos = new ArrayList<>();

		// Without an entity there are no filters. An empty page is returned, with no list or total
		// set.
		if (input == null || input.getEntity() == null) {
			return rs;
		}

		// 设定大多数情况下使用的基本信息
		Integer pageSize = input.getPageSize();
		Integer pageIndex = input.getPageNo();
		List<String> nwIds = input.getEntity().getNetworkIds();
		List<String> alarmLevels = input.getEntity().getAlarmLevel();
		List<String> devtypes = input.getEntity().getDeviceTypes();
		List<String> codes = input.getEntity().getDeviceStatus();
		String nwName = input.getEntity().getNetworkName();
		String sysName = input.getEntity().getSysName();
		String ip = input.getEntity().getIpAddr();
		String vendorName = input.getEntity().getVendorName();
		Integer belowTemperature = input.getEntity().getBelowTemperature();
		Integer aboveTemperature = input.getEntity().getAboveTemperature();
		List<String> secondaryTypeList = input.getEntity().getDeviceSecondaryTypes();
		Long maxUpTime = input.getEntity().getMaximumUpTime();
		String modelName = input.getEntity().getModelName();
		String macAddr = input.getEntity().getMacAddr();
		String monitorId = input.getEntity().getSupportedMonitorId();
		String deviceRunType = input.getEntity().getDeviceRunType();
		// A missing run type falls back to "1". Because of this, the emptiness check before
		// putting deviceRunType into the query map always passes.
		if(Utils.isEmpty(deviceRunType)){
			deviceRunType = "1";
		}
		String deviceGroupId = input.getEntity().getDeviceGroupId();

		Map<String, String> sorts = input.getSorts();
		final String na = "N/A";
		final String hasValue = "true";
		
		/**
    	 * 设备列表查询(懒加载)
    	 * 1.获取该用户有权限的网络IDs
    	 * 2.根据上述条件获取设备IDS
    	 * 3.根据设备IDs分页查询出查询到的所有设备详细信息
    	 */
		List<String> networksId = new ArrayList<>();
		// Only network IDs the user can read are kept. If every requested network is refused,
		// nwIds becomes an empty list rather than null, and every later query gets that empty
		// list. If no networks were requested, nwIds is passed on unchanged with no authority
		// filtering.
		if (!Utils.isEmpty(nwIds)) {
			for (String nwId : nwIds) {
				if (checkUserReadAuthority(nwId)) {
					networksId.add(nwId);
				}
			}
			nwIds = networksId;
		}
		
		// The alarm-level, temperature, monitor, run-type and device-group filters are turned into
		// a device ID list first. That list then limits the page query through "deviceIds".
		List<String> devicesId = getDeviceIds(alarmLevels, nwIds, null, belowTemperature, aboveTemperature, monitorId, deviceRunType, deviceGroupId, false, null);
		
		Map<String, Object> inputMap = Maps.newHashMap();
		
    	if (maxUpTime != null && maxUpTime > 0L) {
    		// upTime is a cutoff time, maxUpTime milliseconds before now. For example, maxUpTime
    		// 3600000 gives the moment one hour ago. A null or non-positive value adds no uptime
    		// filter.
    		inputMap.put("upTime", new Date(new Date().getTime() - maxUpTime));
    	}

		inputMap.put("deviceSecondaryTypes",secondaryTypeList);
		inputMap.put("pageNo", pageIndex);
		inputMap.put("pageSize", pageSize);
		inputMap.put("ip", ip);
		inputMap.put("network", nwIds);
		if(!Utils.isEmpty(deviceRunType)){
			inputMap.put("deviceRunType", deviceRunType);
		}
		inputMap.put("deviceTypes", devtypes);
		inputMap.put("networkName", nwName);
		inputMap.put("vendorName", vendorName);
		inputMap.put("modelName", modelName);
		inputMap.put("deviceIds", devicesId);
		inputMap.put("macAddr", macAddr);
		if (!Utils.isEmpty(codes)) {
			inputMap.put("status", codes);
		}
		if (!Utils.isEmpty(sysName)) {
			inputMap.put("sysName", sysName);
		}
		// The client sorts by "discoveredTimestamp", but the page query expects "discoveryTime".
		// The key is renamed in the caller's own sorts map, so the caller sees the change after
		// this method returns.
		if (sorts != null && sorts.containsKey("discoveredTimestamp")) {
			sorts.put("discoveryTime", sorts.get("discoveredTimestamp"));
			sorts.remove("discoveredTimestamp");
		}
		inputMap.put("sorts", sorts);
		// The page and the count use the same inputMap. This keeps total consistent with the
		// filters even though the page holds at most pageSize rows.
		List<Device> deviceList = deviceDBService.pageDevices(inputMap);
		Long total = deviceDBService.pageCount(inputMap);
		
		if (Utils.isEmpty(deviceList)) {
			deviceList = Lists.newArrayList();
		}

		// A null count is reported as zero, so the page always carries a numeric total.
		if (total == null) {
			total = 0L;
		}
		
		/**
    	 * 准备基础信息
    	 * 1.获取deviceType to DeviceCategory的map
    	 * 2.获取deviceTemplateId to DeviceTemplate的map
    	 * 3.获取deviceTemplateId to List<MonitorTemplate>的map
    	 */
		Map<String, DeviceCategory> devieType2DeviceCategory = new HashMap<>();
		Map<String, DeviceTemplate> id2DeviceTemplate = new HashMap<>();
		Map<String, List<MonitorTemplate>> deviceMonitorMap = new HashMap<>();
		Map<String, PanelTemplate> panelTemplateMap = new HashMap<>();
		Map<String, Long> infoNumber = Maps.newHashMap();
		Map<String, Long> warningNumber = Maps.newHashMap();
		Map<String, Long> criticalNumber = Maps.newHashMap();
		
		Map<String, Network> id2Netork = new HashMap<>();
		Map<String, String> netork2Probe = new HashMap<>();
		Map<String, Probe> id2Probe = new HashMap<>();
		List<String> netwokIds = new ArrayList<>();
		List<String> probeIds = new ArrayList<>();
		List<String> deviceTemplateIds = new ArrayList<>();
		List<String> deviceTypeList = new ArrayList<>();
		List<String> deviceIds = new ArrayList<>();
		
		String networkId = null;
		String deviceTemplateId = null;
		String deviceType = null;
		String did = null;
	    for (Device device : deviceList) {
			if (device == null) {
				continue;
			}

			networkId = device.getNetworkId();
			// IDs are collected once each, so the bulk lookups below each receive a distinct list.
			if(!Utils.isEmpty(networkId) && !netwokIds.contains(networkId)) {
				netwokIds.add(networkId);
			}
			
			deviceTemplateId = device.getDeviceTemId();
			if(!Utils.isEmpty(deviceTemplateId) && !deviceTemplateIds.contains(deviceTemplateId)) {
				deviceTemplateIds.add(deviceTemplateId);
			}
			
			deviceType = device.getDeviceType();
			if(!Utils.isEmpty(deviceType) && !deviceTypeList.contains(deviceType)) {
				deviceTypeList.add(deviceType);
			}
			
			did = device.getId();
			deviceIds.add(did);
			
			// Every listed device is seeded with zero alarm counts, so a device with no alarms
			// reports 0 rather than null.
			infoNumber.put(did, 0L);
    		warningNumber.put(did, 0L);
    		criticalNumber.put(did, 0L);
		}
	    
	    // getBaseMap fills the four lookup maps passed to it. Only templates and types found on
	    // this page are loaded.
	    getBaseMap(deviceTemplateIds, id2DeviceTemplate, deviceTypeList, devieType2DeviceCategory, deviceMonitorMap, panelTemplateMap);
	    
	    // Networks are loaded by the requested network IDs, not by the networks of the devices on
	    // this page.
	    List<Network> networks = networkDBService.queryNetworksByNetworkIds(nwIds, new String[]{"networkName", "autoManaged", "siteId", "site", "probeId"});
	    if (Utils.isEmpty(networks)) {
	    	networks = new ArrayList<>();
	    }
	    String probeId = null;
	    networkId = null;
	    for (Network network : networks) {
	    	networkId = network.getNetworkId();
	    	if (network != null && !Utils.isEmpty(networkId)) {
				id2Netork.put(networkId, network);
			}
	    	
	    	probeId = network.getProbeId();
	    	// The network-to-probe entry is recorded even when the network has no probe, in which
	    	// case the value is null.
	    	netork2Probe.put(networkId, probeId);
	    	
	    	if(!Utils.isEmpty(probeId) && !probeIds.contains(probeId)) {
	    		probeIds.add(probeId);
	    	}
		}
	    
	    List<Probe> probes = probeDBService.queryByIds(probeIds, new String[]{"probeName"});
	    if(!Utils.isEmpty(probes)){
	    	for (Probe probe : probes) {
	    		if(probe != null && !Utils.isEmpty(probe.getProbeId())) {
	    			id2Probe.put(probe.getProbeId(), probe);
	    		}
	    	}
	    }
	    
	    /**
    	 * 获取以下告警状态
    	 */
	    getAlarmMap(deviceIds, infoNumber, warningNumber, criticalNumber);
	    Map<String, String> syslogStatusMap = getSyslogStatus(deviceIds);
	    Map<String, String> trapStatusMap = getTrapStatus(deviceIds);
	    List<String> lacpDeviceIds = getLacpStatus(deviceIds);
	    List<String> lldpDeviceIds = getLldpStatus(deviceIds);
	    Map<String, SflowProfile> sflowStatusMap = getSFlowStatus(deviceIds);
	    Map<String, String> stackStatusMap = getStackStatus(deviceIds);
	    Map<String, Double> poeMaps = getPoeStatus(deviceIds);
	    Map<String, SwitchDLMS> switchDLMSDeviceIds = getDLMSStatus(deviceIds);
	    Map<String, List<DeviceMonitorValueOutDto>> cpuMonitorMap = getDeviceMonitor(deviceIds, MonitorCategoryEnum.CPU_UTILI.getValue());
	    Map<String, List<DeviceMonitorValueOutDto>> memoryMonitorMap = getDeviceMonitor(deviceIds, MonitorCategoryEnum.MEMORY_UTILI.getValue());
		Map<String, List<DeviceMonitorValueOutDto>> temperatureMonitorMap = getDeviceMonitor(deviceIds, MonitorCategoryEnum.TEMPERATURE.getValue());
		// The temperature unit is read once for the whole page. If none is configured, "°C" is
		// shown.
		String unit = monitorCategoryDBService.queryUnitById(MonitorCategoryEnum.TEMPERATURE.getValue());
		
	    probeId = null;
	    SwitchDLMS switchDLMS = null;
	    DeviceViewSwitchOutDto dto = null;
	    SflowProfile sflow = null;
	    List<MonitorTemplate> monitorTemplates = null;
		for (Device device : deviceList) {
			String deviceId = device.getId();
			dto = new DeviceViewSwitchOutDto();
			
			// FDB entries come from the topology MAC-to-port-index map. There is one topology
			// query per device on the page, plus one interface query when the map is non-empty.
			TopologyInfo topologyInfo = dataServerTopologyInfoService.queryTopologyInfoById(deviceId);
			if(null!=topologyInfo && !Utils.isEmpty(topologyInfo.getMac2PortIndexForwardMap())){
				List<JSONObject> fdb = Lists.newArrayList();
				Map<String,String> map = topologyInfo.getMac2PortIndexForwardMap();
				if(!Utils.isEmpty(map)){
					List<Interface> interfaces = interfaceDBService.queryByDevIdAndIfIndexs(deviceId,new ArrayList<>(map.values()),new String[]{"index","name"});
					map.forEach((mac,index)->{
						// Interface indexes are matched to the map's string values by their String
						// form. A MAC whose port is not found still gets an entry, with an empty
						// port name.
						Interface port = interfaces.stream().filter(t->index.equals(String.valueOf(t.getIndex()))).findFirst().orElse(null);
						JSONObject json = new JSONObject();
						json.put("macAddr",mac);
						json.put("portIfindex",index);
						json.put("portIfName",port!=null? port.getName():"");
						fdb.add(json);
					});
				}

				dto.setFdb(fdb);
				// clientNumber counts FDB entries and is only set when topology data exists.
				// Otherwise it is left at the DTO default.
				dto.setClientNumber(fdb.size());
			}

			settingDeviceBaseInfo(device, dto, id2Netork, devieType2DeviceCategory);
			
			dto.setInfoNumber(infoNumber.get(deviceId));
			dto.setWarningNumber(warningNumber.get(deviceId));
			dto.setCriticalNumber(criticalNumber.get(deviceId));
			
			deviceTemplateId = device.getDeviceTemId();
			monitorTemplates = deviceMonitorMap.get(deviceTemplateId);
			
	        // The license defaults to "Not Supported" and stays that way unless the template has
	        // the DLMS monitor. With the monitor but no DLMS row, both fields become "N/A". With a
	        // row, the value is "Supported".
	        dto.setCurrentActiveLicense("Not Supported");
			dto.setActivatedLicenseValue("Not Supported");
			if(MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.DLMS_INFO.getValue())){
				switchDLMS = switchDLMSDeviceIds.get(deviceId);
				if (switchDLMS != null) {
					dto.setActivatedLicenseValue("Supported");
					dto.setCurrentActiveLicense(switchDLMS.getCurrentActiveLicense());
					ActivatedLicense activatedLicense = new ActivatedLicense();
					activatedLicense.setTotalLicense(switchDLMS.getTotalLicense());
					activatedLicense.setActivatedLicenses(null);
					if (!Utils.isEmpty(switchDLMS.getActivatedLicenses())) {
						// Licenses whose status is "expired" (in any letter case) are dropped. If
						// the device has no licenses at all, activatedLicenses stays null rather
						// than becoming an empty list.
						activatedLicense.setActivatedLicenses(switchDLMS.getActivatedLicenses().stream().filter(t -> !"expired".equalsIgnoreCase(t.getDlmsLicenseAcStatus())).collect(Collectors.toList()));
					}
					dto.setActivatedLicense(activatedLicense);
				}else{
					dto.setCurrentActiveLicense("N/A");
					dto.setActivatedLicenseValue("N/A");
				}
			}
			
			/**
			 * 接口数量查询
			 */
			dto.setInterfaceNumber(devicePortUtils.getPortCountByDeviceId(deviceId));
			
			// CPU, memory and temperature all follow the same three states. "Not Supported" means
			// the device template has no such monitor. "N/A" means the monitor exists but this
			// device has no values. "true" means values are attached.
			if(MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.CPU_UTILI.getValue())){
				if(cpuMonitorMap.containsKey(deviceId)) {
					dto.setCpuState("true");
					dto.setCpuValue(cpuMonitorMap.get(deviceId));
				}else{
					dto.setCpuState("N/A");
				}
			}else{
				dto.setCpuState("Not Supported");
			}
				
			if(MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.MEMORY_UTILI.getValue())){
				if(memoryMonitorMap.containsKey(deviceId)) {
					dto.setMemoryState("true");
					dto.setMemoryValue(memoryMonitorMap.get(deviceId));
				}else{
					dto.setMemoryState("N/A");
				}
			}else{
				dto.setMemoryState("Not Supported");
			}
			
			if(MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.TEMPERATURE.getValue())){
				if(temperatureMonitorMap.containsKey(deviceId)) {
					dto.setTemperatureState("true");
					dto.setTemperatureValue(temperatureMonitorMap.get(deviceId));
					dto.setTemperatureUnit(unit==null?"°C":unit);
				}else {
					dto.setTemperatureState("N/A");
				}
			}else{
				dto.setTemperatureState("Not Supported");
			}
			
			// getBaseSwitchInfo sets the PoE, LLDP, LACP, syslog, trap and probe fields from the
			// maps built above.
			getBaseSwitchInfo(device, dto, monitorTemplates, poeMaps, lldpDeviceIds, lacpDeviceIds, syslogStatusMap, trapStatusMap, netork2Probe, id2Probe);
			
			if(MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.STACK_INFO.getValue())){
				// A device whose template supports stacking but has no stack row reports "NO".
				dto.setStackStatus(stackStatusMap.get(deviceId)==null?"NO":stackStatusMap.get(deviceId));
			}else{
				dto.setStackStatus("Not Supported");
			}
			
			if(MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.SFLOW_PROFILE.getValue())){
				sflow = sflowStatusMap.get(deviceId);
				// When the template supports sFlow but the device has no profile, all three sFlow
				// fields show "N/A".
				dto.setSFlowAgentState(sflow==null?na:sflow.getSFlowState());
				dto.setSFlowAgentAddress(sflow==null?na:sflow.getSFlowAgentAddress());
				dto.setSFlowVersion(sflow==null?na:sflow.getSFlowVersion());
			}else{
				dto.setSFlowAgentState("Not Supported");
				dto.setSFlowAgentAddress("Not Supported");
				dto.setSFlowVersion("Not Supported");
			}
			deviceDtos.add(dto);
		}

		rs.setList(deviceDtos);
		rs.setTotal(total);
		// The organization ID is attached to the page so the client can tell which organization
		// the rows belong to.
		rs.setOrgId(getOrgId());

		return rs;
	}

}
