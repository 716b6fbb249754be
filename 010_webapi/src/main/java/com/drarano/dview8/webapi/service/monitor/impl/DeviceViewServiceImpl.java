/*
 * Builds the paged device lists shown for each kind of device: switches, wireless controllers,
 * access points, hosts, other devices and all devices. It also serves a few per-device detail
 * lists, a count of devices by run type, and CSV exports built on top of the lists. Each list
 * method follows one path: drop requested networks the caller may not read, narrow the candidate
 * device ids through getDeviceIds, fetch one page and a total count with a shared filter map, then
 * bulk-load lookup maps and copy them into one output DTO per device. Helpers such as getBaseMap,
 * getAlarmMap and getDeviceMonitor fill maps the caller owns or return fresh ones, so every call
 * builds its own lookups and the class keeps no request state. Each export method sets the input
 * to page 1 with 5000 rows, calls the matching list method, turns each DTO into an export row and
 * hands the rows to ExportUtils.createCsv.
 */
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
import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.model.device.DeviceExtInfo;
import com.drarano.dview8.common.model.monitor.LACPLinkAggreInfo;
import com.drarano.dview8.common.model.monitor.LLDPStatusInfo;
import com.drarano.dview8.common.model.monitor.PortPoEInfo;
import com.drarano.dview8.common.model.monitor.StackInfo;
import com.drarano.dview8.common.model.monitor.SyslogStatus;
import com.drarano.dview8.common.model.monitor.TrapStatus;
import java.util.Hashtable;
import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.model.monitor.APManaged;
import com.drarano.dview8.common.model.monitor.ClusterInfo;
import com.drarano.dview8.common.model.monitor.ClusterPeerSwitch;
import com.drarano.dview8.webapi.dto.output.monitor.BaseDeviceViewOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewWirelessOutDto;
import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.webapi.dto.output.monitor.BaseDeviceViewSwitchOutDto;
import com.drarano.dview8.common.model.monitor.ManagedAPRadioStatus;
import com.drarano.dview8.common.model.monitor.ManagedAPStatus;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesHour;
import com.drarano.dview8.common.model.monitor.WirelessSSID;
import com.drarano.dview8.webapi.dto.output.device.DeviceRadioInfo;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewAPOutDto;
import java.util.Arrays;
import com.drarano.dview8.common.model.monitor.PortTrafficHour;
import com.drarano.dview8.common.model.sflow.SflowInterface;
import com.drarano.dview8.common.model.template.OIDEnumValue;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewHostOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewOtherOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewSflowOutDto;
import com.drarano.dview8.common.model.monitor.CPUUtiliHour;
import com.drarano.dview8.common.model.monitor.DeviceMonitorSetting;
import com.drarano.dview8.common.model.monitor.GeneralMonitorSetting;
import com.drarano.dview8.common.model.monitor.MemoryUtiliHour;
import com.drarano.dview8.common.model.monitor.TemperatureHour;
import com.drarano.dview8.webapi.dto.output.device.DeviceExportOutDto;
import com.drarano.dview8.webapi.dto.output.device.DeviceSflowExportOutDto;
import com.drarano.dview8.webapi.dto.output.device.DeviceViewSwitchExportOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewPoeOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.IDAndValueOutDto;
import javax.servlet.http.HttpServletResponse;
import org.springframework.beans.BeanUtils;
import com.drarano.dview8.webapi.dto.output.device.AccessPointDataExportOutDto;
import com.drarano.dview8.webapi.dto.output.device.AllDeviceExportOutDto;
import com.drarano.dview8.webapi.dto.output.device.HostDeviceExportOutDto;
import com.drarano.dview8.webapi.dto.output.device.OtherDeviceExportOutDto;
import com.drarano.dview8.webapi.dto.output.device.WirlessControllerExportOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewDeviceOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewDeviceCountOutDto;

/**
 * checkUserReadAuthority and getOrgId come from AbstractAuthorityService. Every list method uses
 * the first to filter the requested network ids. Only the switch and wireless-controller lists put
 * the org id on the page they return.
 */
@Service
public class DeviceViewServiceImpl extends AbstractAuthorityService implements DeviceViewService {

    /**
     * The device store pages and counts devices from the shared filter map, resolves device ids by
     * network and run type, and looks up single devices such as an AP's managing controller.
     */
    @Autowired
    private DeviceDBService deviceDBService;

    /**
     * Used twice over: to narrow candidate ids by alarm level in getDeviceIds, and to load the
     * level of each alarm for the info, warning and critical counters.
     */
    @Autowired
    private AlarmDBService alarmDBService;

    /**
     * Used only by getDeviceIds, to keep devices whose temperature falls within the requested
     * below and above bounds.
     */
    @Autowired
    private TemperatureHourDBService temperatureHourDBService;

    /**
     * Loads probe names for the probe ids found on the networks, for the probe column of the
     * switch and wireless rows.
     */
    @Autowired
	private ProbeDBService probeDBService;

	/**
	 * Loads network name, auto-managed flag, site and, for switch-style rows, probe id for the
	 * filtered network ids.
	 */
	@Autowired
	private NetworkDBService networkDBService;

	@Autowired
	private SwitchDLMSDBService switchDLMSDBService;

	@Autowired
	private DeviceTemplateDBService deviceTemplateDBService;

	@Autowired
	private MonitorTemplateDBService monitorTemplateDBService;

	/**
	 * Read here only for the unit text of the temperature category.
	 */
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
	
	/**
	 * Cluster records per device (master, cluster id, peer switches). They drive cluster filtering
	 * in getDeviceIds and the clustered-device counts of controllers.
	 */
	@Autowired
	private ClusterInfoDBService clusterInfoDBService;
	
	/**
	 * Links between a controller (switchId) and the APs it manages directly, grouped by
	 * buildDeviceId2ApIds.
	 */
	@Autowired
	private APManagedDBService apManagedDBService;
	
	@Autowired
	private WirelessSSIDDBService wirelessSSIDDBService;
	
	@Autowired
    private WirelessClientDBService wirelessClientDBService;
	/**
	 * Supplies the latest received and transmitted byte differences, which appear as an AP's RX,
	 * TX and traffic usage.
	 */
	@Autowired
	private WLANUtiliBytesMonitorService wlanUtiliBytesMonitorService;
	
	@Autowired
	private ManagedAPStatusDBService managedAPStatusDBService;
	
	@Autowired
    private ManagedAPRadioStatusDBService managedAPRadioStatusDBService;
	
	/**
	 * Resolves the devices that support a named monitor when the request carries a supported
	 * monitor id.
	 */
	@Autowired
	private CommonMonitorService commonMonitorService;
	
	@Autowired
	private PortTrafficHourDBService portTrafficHourDBService;
	
	@Autowired
    private SflowInterfaceDBService sflowInterfaceDBService;
	
	/**
	 * Resolves the member device ids of a device group for the group filter in getDeviceIds.
	 */
	@Autowired
	private DeviceGroupDBService deviceGroupDBService;
	
	/**
	 * Formats dates for export cells and writes the CSV rows to the servlet response.
	 */
	@Autowired
	private ExportUtils exportUtils;

	@Autowired
	private InterfaceDBService interfaceDBService;

	/**
	 * Per-device monitor settings. getDeviceMonitor checks their open flag for a category before
	 * it loads any values.
	 */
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

	/**
	 * Topology records whose MAC-to-port-index forward map gives the switch forwarding rows and
	 * client counts.
	 */
	@Autowired
	private TopologyInfoDBService dataServerTopologyInfoService;

	/**
	 * Counts a device's ports. It is called once per listed device in the switch and wireless
	 * lists.
	 */
	@Autowired
	private DevicePortUtils devicePortUtils;

	/**
	 * Full switch list. It runs the common filter-and-page path, bulk-loads every per-feature
	 * lookup a switch row needs, and then fills each row, adding per-device topology, interface
	 * and port-count queries on top of the bulk loads. Feature fields use three states that
	 * exportSwitchDevice relies on: a value or "true" when the device template has the monitor and
	 * data exists, "N/A" when it has the monitor but no data, and "Not Supported" when the
	 * template lacks the monitor.
	 */
	@Override
	public PageOutDto<DeviceViewSwitchOutDto> getSwitchDevice(PagesInDto<NetworkInDto> input) throws Exception {
		PageOutDto<DeviceViewSwitchOutDto> rs = new PageOutDto<>();
		List<DeviceViewSwitchOutDto> deviceDtos = new ArrayList<>();

		// A null input or entity returns the fresh page as it is, with no list, total or org id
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
		// A missing run type defaults to "1". getDeviceIds applies the same default, and the value
		// also goes into the page filter, so the candidate ids and the page agree on run type.
		if(Utils.isEmpty(deviceRunType)){
			deviceRunType = "1";
		}
		String deviceGroupId = input.getEntity().getDeviceGroupId();

		Map<String, String> sorts = input.getSorts();
		// Placeholder text for fields that have no stored value.
		final String na = "N/A";
		final String hasValue = "true";
		
		/**
    	 * 设备列表查询(懒加载)
    	 * 1.获取该用户有权限的网络IDs
    	 * 2.根据上述条件获取设备IDS
    	 * 3.根据设备IDs分页查询出查询到的所有设备详细信息
    	 */
		List<String> networksId = new ArrayList<>();
		// Authority filtering only runs when ids were sent. A request for [A, B] where only A is
		// readable becomes [A], and a request naming only unreadable networks becomes an empty
		// list rather than null. A null or empty request is passed on unchanged to getDeviceIds
		// and to the page filter.
		if (!Utils.isEmpty(nwIds)) {
			for (String nwId : nwIds) {
				if (checkUserReadAuthority(nwId)) {
					networksId.add(nwId);
				}
			}
			nwIds = networksId;
		}
		
		// Candidate ids after the monitor, group, alarm-level and temperature filters. No cluster
		// id is given and isAp is false, so the cluster step of getDeviceIds is skipped.
		List<String> devicesId = getDeviceIds(alarmLevels, nwIds, null, belowTemperature, aboveTemperature, monitorId, deviceRunType, deviceGroupId, false, null);
		
		Map<String, Object> inputMap = Maps.newHashMap();
		
    	// The upTime filter is a Date equal to now minus maxUpTime, so maxUpTime is read as
    	// milliseconds; 3,600,000 gives the instant one hour ago. A null, zero or negative value
    	// adds no filter.
    	if (maxUpTime != null && maxUpTime > 0L) {
    		inputMap.put("upTime", new Date(new Date().getTime() - maxUpTime));
    	}

		// The same map drives both pageDevices and pageCount, so the total counts every device
		// that matches, not just this page. Most keys go in even when their value is null; status
		// and sysName go in only when non-empty.
		inputMap.put("deviceSecondaryTypes",secondaryTypeList);
		inputMap.put("pageNo", pageIndex);
		inputMap.put("pageSize", pageSize);
		inputMap.put("ip", ip);
		inputMap.put("network", nwIds);
		// Always true after the default above, so the run type is always part of the page filter.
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
		// The client sorts by discoveredTimestamp, but the stored field is discoveryTime, so
		// {"discoveredTimestamp": "desc"} becomes {"discoveryTime": "desc"}. The caller's sort map
		// is changed in place.
		if (sorts != null && sorts.containsKey("discoveredTimestamp")) {
			sorts.put("discoveryTime", sorts.get("discoveredTimestamp"));
			sorts.remove("discoveredTimestamp");
		}
		inputMap.put("sorts", sorts);
		List<Device> deviceList = deviceDBService.pageDevices(inputMap);
		Long total = deviceDBService.pageCount(inputMap);
		
		// A null page becomes an empty list and a null total becomes 0, so the loops and the
		// returned page never see null.
		if (Utils.isEmpty(deviceList)) {
			deviceList = Lists.newArrayList();
		}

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
		// Lookup maps that getBaseMap fills in place: device type to category (for the category
		// image), template id to device template, template id to its monitor templates, and panel
		// id to panel template.
		Map<String, DeviceTemplate> id2DeviceTemplate = new HashMap<>();
		Map<String, List<MonitorTemplate>> deviceMonitorMap = new HashMap<>();
		Map<String, PanelTemplate> panelTemplateMap = new HashMap<>();
		// Alarm counters per device. Every id on the page is seeded with 0 in the loop below,
		// because getAlarmMap reads the stored value and adds 1; a missing key would unbox null.
		Map<String, Long> infoNumber = Maps.newHashMap();
		Map<String, Long> warningNumber = Maps.newHashMap();
		Map<String, Long> criticalNumber = Maps.newHashMap();
		
		// Network id to network, network id to its probe id, and probe id to probe.
		// settingDeviceBaseInfo and getBaseSwitchInfo read these.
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
	    // First pass over the page. It collects distinct template ids and device types for
	    // getBaseMap, collects every device id for the bulk status queries, and seeds the alarm
	    // counters. Duplicates are skipped by a linear contains check on each list.
	    for (Device device : deviceList) {
			if (device == null) {
				continue;
			}

			networkId = device.getNetworkId();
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
			
			// Every page device id is collected as it comes, to drive the bulk queries below.
			did = device.getId();
			deviceIds.add(did);
			
			// Seeding all three counters is what lets getAlarmMap increment without a presence
			// check.
			infoNumber.put(did, 0L);
    		warningNumber.put(did, 0L);
    		criticalNumber.put(did, 0L);
		}
	    
	    // This has to run before the row loop, because deviceMonitorMap decides which feature
	    // columns count as supported.
	    getBaseMap(deviceTemplateIds, id2DeviceTemplate, deviceTypeList, devieType2DeviceCategory, deviceMonitorMap, panelTemplateMap);
	    
	    // Networks are loaded by the filtered request ids, fetching only the listed fields.
	    List<Network> networks = networkDBService.queryNetworksByNetworkIds(nwIds, new String[]{"networkName", "autoManaged", "siteId", "site", "probeId"});
	    if (Utils.isEmpty(networks)) {
	    	networks = new ArrayList<>();
	    }
	    String probeId = null;
	    networkId = null;
	    // Builds network id to network and network id to probe id. Each distinct non-empty probe
	    // id is queued once for the single probe query below.
	    for (Network network : networks) {
	    	networkId = network.getNetworkId();
	    	if (network != null && !Utils.isEmpty(networkId)) {
				id2Netork.put(networkId, network);
			}
	    	
	    	// A network without a probe still gets an entry, with a null probe id, which
	    	// getBaseSwitchInfo then shows as "N/A".
	    	probeId = network.getProbeId();
	    	netork2Probe.put(networkId, probeId);
	    	
	    	if(!Utils.isEmpty(probeId) && !probeIds.contains(probeId)) {
	    		probeIds.add(probeId);
	    	}
		}
	    
	    // One query loads every probe name. Probes without an id are left out, so lookups for them
	    // simply miss.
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
	    // Bulk per-device lookups, each one query for the whole page and each returning an empty
	    // map or list when there are no ids. They cover syslog and trap text, the device ids with
	    // LACP or LLDP active, sFlow profiles, stack entry counts, summed PoE power and license
	    // records.
	    Map<String, String> syslogStatusMap = getSyslogStatus(deviceIds);
	    Map<String, String> trapStatusMap = getTrapStatus(deviceIds);
	    List<String> lacpDeviceIds = getLacpStatus(deviceIds);
	    List<String> lldpDeviceIds = getLldpStatus(deviceIds);
	    // The sFlow profile per device is only read when the template has the sFlow monitor.
	    Map<String, SflowProfile> sflowStatusMap = getSFlowStatus(deviceIds);
	    Map<String, String> stackStatusMap = getStackStatus(deviceIds);
	    Map<String, Double> poeMaps = getPoeStatus(deviceIds);
	    // The license record per device is only read when the template has the DLMS_INFO monitor.
	    Map<String, SwitchDLMS> switchDLMSDeviceIds = getDLMSStatus(deviceIds);
	    // Latest CPU, memory and temperature values, only for devices whose monitor setting for
	    // that category is open. A device missing from a map leads to the "N/A" state below.
	    Map<String, List<DeviceMonitorValueOutDto>> cpuMonitorMap = getDeviceMonitor(deviceIds, MonitorCategoryEnum.CPU_UTILI.getValue());
	    Map<String, List<DeviceMonitorValueOutDto>> memoryMonitorMap = getDeviceMonitor(deviceIds, MonitorCategoryEnum.MEMORY_UTILI.getValue());
		Map<String, List<DeviceMonitorValueOutDto>> temperatureMonitorMap = getDeviceMonitor(deviceIds, MonitorCategoryEnum.TEMPERATURE.getValue());
		// Unit text of the temperature category. When it is null the row falls back to "°C".
		String unit = monitorCategoryDBService.queryUnitById(MonitorCategoryEnum.TEMPERATURE.getValue());
		
	    probeId = null;
	    SwitchDLMS switchDLMS = null;
	    DeviceViewSwitchOutDto dto = null;
	    SflowProfile sflow = null;
	    List<MonitorTemplate> monitorTemplates = null;
		// Second pass: one row per device, combining the lookups above with per-device topology,
		// interface and port-count queries.
		for (Device device : deviceList) {
			String deviceId = device.getId();
			dto = new DeviceViewSwitchOutDto();
			
			// The forward map runs from MAC address to port ifIndex. Each entry becomes one
			// forwarding row {macAddr, portIfindex, portIfName}, and the number of rows is the
			// client number.
			TopologyInfo topologyInfo = dataServerTopologyInfoService.queryTopologyInfoById(deviceId);
			if(null!=topologyInfo && !Utils.isEmpty(topologyInfo.getMac2PortIndexForwardMap())){
				List<JSONObject> fdb = Lists.newArrayList();
				Map<String,String> map = topologyInfo.getMac2PortIndexForwardMap();
				if(!Utils.isEmpty(map)){
					// One interface query per device covers all indexes in the map and fetches
					// only index and name.
					List<Interface> interfaces = interfaceDBService.queryByDevIdAndIfIndexs(deviceId,new ArrayList<>(map.values()),new String[]{"index","name"});
					map.forEach((mac,index)->{
						// The index is matched as text, so ifIndex 3 matches the map value "3",
						// and a port with no stored interface gets an empty name. A map holding
						// two MACs on ports "3" and "7" gives two rows and a client number of 2.
						Interface port = interfaces.stream().filter(t->index.equals(String.valueOf(t.getIndex()))).findFirst().orElse(null);
						JSONObject json = new JSONObject();
						json.put("macAddr",mac);
						json.put("portIfindex",index);
						json.put("portIfName",port!=null? port.getName():"");
						fdb.add(json);
					});
				}

				// Forwarding rows and the client number are set only for devices with a non-empty
				// forward map; other rows carry neither.
				dto.setFdb(fdb);
				dto.setClientNumber(fdb.size());
			}

			// Fills the fields all views share: id, network, site, addresses, status, uptime,
			// category image, last-seen and discovery data.
			settingDeviceBaseInfo(device, dto, id2Netork, devieType2DeviceCategory);
			
			// Each lookup finds a value because every page device id was seeded with 0.
			dto.setInfoNumber(infoNumber.get(deviceId));
			dto.setWarningNumber(warningNumber.get(deviceId));
			dto.setCriticalNumber(criticalNumber.get(deviceId));
			
			deviceTemplateId = device.getDeviceTemId();
			// The device's template decides which feature columns are supported. An unknown
			// template gives null, which is passed to MonitorUtils.hasMonitor as it is.
			monitorTemplates = deviceMonitorMap.get(deviceTemplateId);
			
	        // Both license columns start as "Not Supported". A template with the DLMS_INFO monitor
	        // turns them into "Supported" plus the stored license data, or into "N/A" when the
	        // device has no record.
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
						// Activated licenses keep every entry whose status is not "expired",
						// compared case-insensitively. When the record has no licenses the list
						// stays null.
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
			
			// CPU, memory and temperature follow the three-state rule: "true" plus values when the
			// template has the monitor and values were loaded, "N/A" when it has the monitor but
			// no values, and "Not Supported" otherwise. exportSwitchDevice formats values only
			// when the state is "true".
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
			
			// Temperature values carry unit and sensor labels built in getDeviceMonitor.
			if(MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.TEMPERATURE.getValue())){
				if(temperatureMonitorMap.containsKey(deviceId)) {
					dto.setTemperatureState("true");
					dto.setTemperatureValue(temperatureMonitorMap.get(deviceId));
					// The unit falls back to "°C" when the temperature category has none.
					dto.setTemperatureUnit(unit==null?"°C":unit);
				}else {
					dto.setTemperatureState("N/A");
				}
			}else{
				dto.setTemperatureState("Not Supported");
			}
			
			// Fills probe, vendor, model, serial, service statuses, flash, versions, PoE, LLDP,
			// LACP, trap, syslog and SNMP privilege from the lookups.
			getBaseSwitchInfo(device, dto, monitorTemplates, poeMaps, lldpDeviceIds, lacpDeviceIds, syslogStatusMap, trapStatusMap, netork2Probe, id2Probe);
			
			// Stack status is the count of stack entries as text, for example "2", or "NO" when
			// the device has none.
			if(MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.STACK_INFO.getValue())){
				dto.setStackStatus(stackStatusMap.get(deviceId)==null?"NO":stackStatusMap.get(deviceId));
			}else{
				dto.setStackStatus("Not Supported");
			}
			
			// The sFlow columns come from the device's profile. A supported device without a
			// profile shows "N/A" in all three.
			if(MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.SFLOW_PROFILE.getValue())){
				sflow = sflowStatusMap.get(deviceId);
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

		// The org id comes from the authority base class.
		rs.setList(deviceDtos);
		rs.setTotal(total);
		rs.setOrgId(getOrgId());

		return rs;
	}

    /**
     * Slow-changing part of the switch list. It uses the same filtering, paging and total as
     * getSwitchDevice, but each row carries only identity fields: id, network, addresses, system
     * name, model, type, versions and port count. No templates, alarms or feature statuses are
     * loaded, so this is much cheaper per page.
     */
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
        // Same run-type default as the full list, also fed to getDeviceIds and to the page filter.
        if (Utils.isEmpty(deviceRunType)) {
            deviceRunType = "1";
        }
        String deviceGroupId = input.getEntity().getDeviceGroupId();
        Map<String, String> sorts = input.getSorts();
        String na = "N/A";


        // Only networks the caller may read are kept. A null or empty request passes through
        // unchanged.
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

        // Same candidate-id step as the full list: no cluster id, and not an AP view.
        List<String> devicesId = getDeviceIds(alarmLevels, networkIds, null, belowTemperature,
                aboveTemperature, supportedMonitorId, deviceRunType, deviceGroupId, false, null);


        Map<String, Object> inputMap = Maps.newHashMap();


        // The upTime filter is now minus maximumUpTime, read in milliseconds; it is omitted for
        // null or non-positive values.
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

        // The discoveredTimestamp sort key is renamed to the stored discoveryTime in the caller's
        // map.
        if (null != sorts && sorts.containsKey("discoveredTimestamp")) {
            sorts.put("discoveryTime", sorts.get("discoveredTimestamp"));
            sorts.remove("discoveredTimestamp");
        }
        inputMap.put("sorts", sorts);


        // Page and full count come from the same filter map, so the total ignores paging.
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


        // Networks are needed here only for the network name.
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
        DeviceViewSwitchOutDto dto = null;
        // One row per page device. The only per-device query is the port count.
        for (Device device : deviceList) {
            dto = new DeviceViewSwitchOutDto();

            // Port count comes from a separate query for each device.
            dto.setInterfaceNumber(devicePortUtils.getPortCountByDeviceId(device.getId()));

            // Feature and status fields are set to null explicitly, whatever the DTO's defaults
            // are, so this response carries only the identity fields set below.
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

            // Firmware and hardware versions become "N/A" only when the device has no extended
            // info at all. A record with empty versions passes them through.
            DeviceExtInfo extInfo = device.getExtInfo();
            dto.setFwVersion(
                    null == extInfo ? na : extInfo.getFwVersion());
            dto.setHwVersion(
                    null == extInfo ? na : extInfo.getHwVersion());
            dto.setId(device.getId());

            dto.setNetworkId(device.getNetworkId() == null ? na
                    : device.getNetworkId());
            // The model name comes from the device's moduleType.
            dto.setModelName(device.getModuleType());


            Network netwotk = id2Netork.get(device.getNetworkId());


            // Network name is "N/A" when the network was not loaded, for example because it was
            // filtered out as unreadable, or when it has no name.
            dto.setNetworkName(netwotk != null && netwotk.getNetworkName() != null ? netwotk.getNetworkName() : na);


            dto.setMacAddr(device.getMacAddr() == null ? na
                    : device.getMacAddr());
            dto.setIpAddr(device.getIpAddr() == null ? na : device.getIpAddr());

            dto.setSysName(device.getSysName() == null ? na : device.getSysName());
            dto.setDeviceType(device.getDeviceType());
            // The device type is copied raw. This view sets no category name or image.
            deviceDtos.add(dto);
        }


        // The org id is set here as in the full list.
        rs.setList(deviceDtos);
        rs.setTotal(total);
        rs.setOrgId(getOrgId());
        return rs;

    }

    /**
     * Fast-changing part of the switch list. It uses the same filtering and paging, but each row
     * carries only status, uptime, client number, CPU, memory and PoE power. Only the template
     * monitor map is built, and only PoE, CPU and memory are bulk-loaded.
     */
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
        // Same run-type default as the other switch lists.
        if (Utils.isEmpty(deviceRunType)) {
            deviceRunType = "1";
        }
        String deviceGroupId = input.getEntity().getDeviceGroupId();
        Map<String, String> sorts = input.getSorts();
        String na = "N/A";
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

        // Same candidate-id step as the other switch lists.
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


        // Page and count share the filter map.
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

        // Only template ids and device ids are collected. deviceTypeList stays empty, so
        // getBaseMap finds no categories; this view does not use them.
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

        // Afterwards only deviceMonitorMap is read, to decide whether CPU and memory are
        // supported.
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


        // Summed power of the powered ports per device. Devices without any powered port are
        // absent.
        Map<String, Double> poeMaps = getPoeStatus(deviceIds);

        // Latest CPU and memory values, only for devices whose setting for that category is open.
        Map<String, List<DeviceMonitorValueOutDto>> cpuMonitorMap = getDeviceMonitor(deviceIds, MonitorCategoryEnum.CPU_UTILI.getValue());
        Map<String, List<DeviceMonitorValueOutDto>> memoryMonitorMap = getDeviceMonitor(deviceIds, MonitorCategoryEnum.MEMORY_UTILI.getValue());
        DeviceViewSwitchOutDto dto = null;

        List<MonitorTemplate> monitorTemplates = null;
        for (Device device : deviceList) {

            String deviceId = device.getId();

            dto = new DeviceViewSwitchOutDto();

            // Every slow-changing field is cleared, so this response carries only the live values
            // set below.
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

            // The client number is the count of MAC keys in the forward map. Unlike the full list,
            // no interface lookup is done.
            TopologyInfo topologyInfo = dataServerTopologyInfoService.queryTopologyInfoById(deviceId);
            if (topologyInfo != null && !Utils.isEmpty(topologyInfo.getMac2PortIndexForwardMap())) {

                List<String> fdb = new ArrayList<>(topologyInfo.getMac2PortIndexForwardMap().keySet());
                dto.setClientNumber(fdb.size());
            }

            // Id and network id identify the row so the client can merge it with the slow-changing
            // data.
            dto.setId(device.getId());
            dto.setNetworkId(device.getNetworkId() == null ? na
                    : device.getNetworkId());

            // Status is the enum's display text, or "N/A" when the device has no status.
            dto.setStatus(device.getStatus() == null ? na : DeviceStatusEnum.getValueString(device.getStatus()));


            Long sysUptime = device.getSysUpTime();
            if (null != sysUptime) {
                dto.setUpTime(Utils.formatSysUpTime(sysUptime));
                // sysUpTime counts 10 ms ticks, so 360,000 ticks give an upTimeStamp of 3,600,000
                // ms, one hour.
                dto.setUpTimeStamp(sysUptime * 10L);
            }
            // The device's template decides whether CPU and memory are supported.
            deviceTemplateId = device.getDeviceTemId();
            monitorTemplates = deviceMonitorMap.get(deviceTemplateId);


            // CPU and memory use the same three states as the full list: "true" with values,
            // "N/A", or "Not Supported".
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


            // Power delivered is set only when the extended info marks PoE support on the device
            // or on a slave unit. It stays null when no port is powered.
            if (device.getExtInfo() != null
                    && (device.getExtInfo().isSupportPOE() || device.getExtInfo().isSlaveSupportPoE())
                    && dto instanceof DeviceViewSwitchOutDto) {


                dto.setPowerDelivered(poeMaps.get(deviceId));
            }
            // The device type is copied raw for the client.
            dto.setDeviceType(device.getDeviceType());
            deviceDtos.add(dto);
        }


        rs.setList(deviceDtos);
        rs.setTotal(total);
        rs.setOrgId(getOrgId());
        return rs;

    }



	/**
	 * Minimal switch list for client counts. It uses the same filtering and paging as the other
	 * switch lists, but each row carries only id, network id, status, the MAC field and the number
	 * of MAC entries in the device's forward map. Every other field is cleared.
	 */
	@Override
	public PageOutDto<DeviceViewSwitchOutDto> getSwitchDeviceClientNumber(PagesInDto<NetworkInDto> input) throws Exception{
		PageOutDto<DeviceViewSwitchOutDto> rs = new PageOutDto<DeviceViewSwitchOutDto>();
		List<DeviceViewSwitchOutDto> deviceDtos = new ArrayList<DeviceViewSwitchOutDto>();
		// The whole body runs only when the input and its entity are non-null; otherwise the empty
		// page is returned.
		if(input != null && input.getEntity() != null){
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
			if(Utils.isEmpty(deviceRunType)){
				deviceRunType = "1";
			}
			String deviceGroupId = input.getEntity().getDeviceGroupId();
            Map<String, String> sorts = input.getSorts();
			String na = "N/A";
			List<String> networksId = new ArrayList<String>();
            // keep only the networks the user may read
            if(!Utils.isEmpty(networkIds)){
            	// A request whose networks are all unreadable becomes an empty list. A null or
            	// empty request is passed on unchanged.
            	for(String networkId : networkIds){
            		if(checkUserReadAuthority(networkId))
            			networksId.add(networkId);
            	}
            	networkIds = networksId;
            }
			// Same candidate-id step as the other switch lists.
			List<String> devicesId = this.getDeviceIds(alarmLevels, networkIds, null, belowTemperature, aboveTemperature, supportedMonitorId, deviceRunType, deviceGroupId, false, null);
			Map<String, Object> inputMap = Maps.newHashMap();
			if(maximumUpTime != null && maximumUpTime > 0){
				inputMap.put("upTime",new Date(new Date().getTime() - maximumUpTime));
			}
			inputMap.put("deviceSecondaryTypes", deviceSecondaryTypes);
			inputMap.put("pageNo", pageIndex);
			inputMap.put("pageSize", pageSize);
			inputMap.put("ip", ip);
			inputMap.put("network", networkIds);
			
			if(!Utils.isEmpty(deviceRunType)){
				inputMap.put("deviceRunType", deviceRunType);
			}
			inputMap.put("deviceTypes", deviceTypes);
			inputMap.put("networkName", networkName);
			inputMap.put("vendorName", vendorName);
			inputMap.put("modelName", modelName);
			inputMap.put("deviceIds", devicesId);
			inputMap.put("macAddr", macAddr);
			if(!Utils.isEmpty(deviceStatus)){
				inputMap.put("status", deviceStatus);
			}
			if(!Utils.isEmpty(sysName)){
				inputMap.put("sysName", sysName);
			}
            // map the client sort key onto the stored field name
            if(sorts != null && sorts.containsKey("discoveredTimestamp")){
                sorts.put("discoveryTime", sorts.get("discoveredTimestamp"));
                sorts.remove("discoveredTimestamp");
            }
            inputMap.put("sorts", sorts);
			// Page and count share the filter map.
			List<Device> deviceList = deviceDBService.pageDevices(inputMap);
			Long total = deviceDBService.pageCount(inputMap);
			if(Utils.isEmpty(deviceList)){
				deviceList = Lists.newArrayList();
			}
			if (total == null) {
				total = 0L;
			}
			DeviceViewSwitchOutDto dto = null;
			for(Device device : deviceList){
				String deviceId =device.getId();
				dto = new DeviceViewSwitchOutDto();
				// Every other field is nulled, the client number included, so a device without a
				// forward map reports no client number rather than zero.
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
				dto.setClientNumber(null);
				dto.setCpuState(null);
				dto.setMemoryState(null);
				// client number is the count of MAC entries in the forwarding table
				TopologyInfo topologyInfo = dataServerTopologyInfoService.queryTopologyInfoById(deviceId);
				if(topologyInfo != null && !Utils.isEmpty(topologyInfo.getMac2PortIndexForwardMap())){
					List<String> fdb = new ArrayList<String>(topologyInfo.getMac2PortIndexForwardMap().keySet());
					dto.setClientNumber(fdb.size());
				}
			    
				// Id and network id identify the row; a missing network id shows "N/A".
				dto.setId(device.getId());
				dto.setNetworkId(device.getNetworkId()==null? na : device.getNetworkId());
				// Status is the enum's display text, or "N/A".
				dto.setStatus(device.getStatus()==null? na : DeviceStatusEnum.getValueString(device.getStatus()));
				dto.setMacAddr(macAddr);
				deviceDtos.add(dto);
			}
			rs.setList(deviceDtos);
			rs.setTotal(total);
			rs.setOrgId(getOrgId());
			return rs;
		}
		// Reached only for a null input or entity.
		return rs;
	}
	
	
	
	/**
	 * Returns device id to summed power over the ports in a powered state. A device with no
	 * powered port is absent, and getBaseSwitchInfo reads absence as PoE "OFF". The result is a
	 * Hashtable, which accepts neither null keys nor null values.
	 */
	private Map<String, Double> getPoeStatus(List<String> deviceIds){
		Map<String, Double> poeList = new Hashtable<String, Double>();
		if(Utils.isEmpty(deviceIds)){
			return poeList;
		}
		List<PortPoEInfo> list = portPoEInfoDBService.queryPoeInfoByDeviceIds(deviceIds, new String[] {"deviceId", "status", "power"});
		if(!Utils.isEmpty(list)){
			// sum the power of the ports that are powered, per device
			for(PortPoEInfo poe : list){
				// Ports without a status are skipped.
				if(Utils.isEmpty(poe.getStatus())){
					continue;
				}
				
				// The status is trimmed and its spaces removed before the case-insensitive match,
				// so " Power On " becomes "PowerOn" and matches. Device D with two powered ports
				// at 3.5 and 4.0 and one port off gives D -> 7.5.
				String status = poe.getStatus().trim().replace(" ", "");
				if(status.equalsIgnoreCase("ON") || 
						status.equalsIgnoreCase("Enable") ||
						status.equalsIgnoreCase("PowerOn") ||
						status.equalsIgnoreCase("Powering") || 
						status.equalsIgnoreCase("Power On") ||
						status.equalsIgnoreCase("Delivering")){
					Double value = poe.getPower();
					// A powered port with no power reading adds 0, so its device still appears
					// (PoE "ON") with 0.0.
					value = value == null ? 0 : value;
					if(poeList.containsKey(poe.getDeviceId())){
						value += poeList.get(poe.getDeviceId());
					}
					poeList.put(poe.getDeviceId(), value);
				}
				
			}
		}
		return poeList;
	}

	
	/**
	 * Maps device id to its license record. If a device has several records, the last one returned
	 * wins.
	 */
	private Map<String, SwitchDLMS> getDLMSStatus(List<String> deviceIds){
		Map<String, SwitchDLMS> dlmsMap = new HashMap<String, SwitchDLMS>();
		if(Utils.isEmpty(deviceIds)){
			return dlmsMap;
		}
		List<SwitchDLMS> switchDLMSList = switchDLMSDBService.queryByDeviceIds(deviceIds, new String[] {"currentActiveLicense", "deviceId", "totalLicense", "activatedLicenses"});
		if(!Utils.isEmpty(switchDLMSList)){
			for(SwitchDLMS dlms : switchDLMSList){
				dlmsMap.put(dlms.getDeviceId(), dlms);
			}
		}
		return dlmsMap;
	}
	
	/**
	 * Result example: three stack entries for device D give D -> "3" as decimal text. Devices
	 * without entries are absent, which the switch row shows as "NO".
	 */
	private Map<String, String> getStackStatus(List<String> deviceIds){
		Map<String, String> stackMap = new HashMap<String, String>();
		if(Utils.isEmpty(deviceIds)){
			return stackMap;
		}
		List<StackInfo> stackList = stackInfoDBService.queryByDeviceIds(deviceIds, new String[] {"deviceId"});
		if(!Utils.isEmpty(stackList)){
			// count the stack entries per device
			Integer sum = 0;
			for(StackInfo stack : stackList){
				if(!stackMap.containsKey(stack.getDeviceId())){
					stackMap.put(stack.getDeviceId(), "1");
				}else{
					// The running count is parsed back from text and incremented.
					sum = Integer.valueOf(stackMap.get(stack.getDeviceId()) )+1;
					stackMap.put(stack.getDeviceId(), String.valueOf(sum));
				}
			}
		}
		return stackMap;
	}
	
	/**
	 * Maps device id to its sFlow profile (state, version, agent address). When a device has
	 * several profiles, the last one returned wins.
	 */
	private Map<String, SflowProfile> getSFlowStatus(List<String> deviceIds){
		Map<String, SflowProfile> sflowMap = new HashMap<String, SflowProfile>();
		if(Utils.isEmpty(deviceIds)){
			return sflowMap;
		}
		List<SflowProfile> sflowProfileList = sflowProfileDBService.querySflowProfileByIds(deviceIds, new String[] {"deviceId", "sFlowState", "sFlowVersion", "sFlowAgentAddress"});
		if(!Utils.isEmpty(sflowProfileList)){
			for(SflowProfile sflow : sflowProfileList){
				sflowMap.put(sflow.getDeviceId(), sflow);
			}
		}
		return sflowMap;
	}
	
	/**
	 * Returns each device id that has at least one LLDP record with status "Enable" (any case),
	 * listed once.
	 */
	private List<String> getLldpStatus(List<String> deviceIds){
		List<String> lldpDeviceIds = new ArrayList<String>();
		if(Utils.isEmpty(deviceIds)){
			return lldpDeviceIds;
		}
		List<LLDPStatusInfo> lldpList = lldpStatusInfoDBService.queryByDeviceIds(deviceIds, new String[] {"deviceId", "status"});
		if(!Utils.isEmpty(lldpList)){
			for(LLDPStatusInfo lldp : lldpList){
				if(!lldpDeviceIds.contains(lldp.getDeviceId())){
					if("Enable".equalsIgnoreCase(lldp.getStatus()))
						lldpDeviceIds.add(lldp.getDeviceId());
				}
			}
		}
		return lldpDeviceIds;
	}
	
	/**
	 * Returns the distinct device ids that own at least one aggregation with member ports. An
	 * aggregation that is null or has no member ports counts for nothing.
	 */
	private List<String> getLacpStatus(List<String> deviceIds){
		List<String> lacpDeviceIds = new ArrayList<String>();
		if(Utils.isEmpty(deviceIds)){
			return lacpDeviceIds;
		}
		List<LACPLinkAggreInfo> lacpList = lacpLinkAggreInfoDBService.queryByDeviceIds(deviceIds,new String[] {"deviceId", "memberPorts"});
		if(!Utils.isEmpty(lacpList)){
			// only aggregations with member ports count
			List<LACPLinkAggreInfo> lacpListVaild = new ArrayList<LACPLinkAggreInfo> ();
			for(LACPLinkAggreInfo laPort : lacpList){
				if(laPort!=null&&!Utils.isEmpty(laPort.getMemberPorts()))
					lacpListVaild.add(laPort);
			}
			for(LACPLinkAggreInfo status : lacpListVaild){
				if(!lacpDeviceIds.contains(status.getDeviceId())){
					lacpDeviceIds.add(status.getDeviceId());
				}
			}
		}
		return lacpDeviceIds;
	}
	
	/**
	 * Maps device id to trap status and turns an empty stored status into "Disable". A device with
	 * no record is absent, and getBaseSwitchInfo shows that as "Enable".
	 */
	private Map<String, String> getTrapStatus(List<String> deviceIds){
		Map<String, String> trapMap = new HashMap<String, String>();
		if(Utils.isEmpty(deviceIds)){
			return trapMap;
		}
		List<TrapStatus> statusList = trapStatusDBService.queryByDeviceIds(deviceIds, new String[] {"deviceId", "trapStatus"});
		if(!Utils.isEmpty(statusList)){
			for(TrapStatus status : statusList){
				String trapStatus = status.getTrapStatus();
				trapMap.put(status.getDeviceId(), Utils.isEmpty(trapStatus) ? "Disable" : trapStatus);
			}
		}
		return trapMap;
	}
	
	/**
	 * Same rule as getTrapStatus, for syslog: an empty stored status becomes "Disable", and a
	 * missing record is absent and later shown as "Enable".
	 */
	private Map<String, String> getSyslogStatus(List<String> deviceIds){
		Map<String, String> syslogMap = new HashMap<String, String>();
		if(Utils.isEmpty(deviceIds)){
			return syslogMap;
		}
		List<SyslogStatus> statusList = syslogStatusDBService.queryByDeviceIds(deviceIds, new String[] {"deviceId", "syslogStatus"});
		if(!Utils.isEmpty(statusList)){
			for(SyslogStatus status : statusList){
				String syslogStatus = status.getSyslogStatus();
				syslogMap.put(status.getDeviceId(), Utils.isEmpty(syslogStatus) ? "Disable" : syslogStatus);
			}
		}
		return syslogMap;
	}

    /**
     * Wireless controller list. It runs the common filter-and-page path and the switch-style base
     * and service fields, then adds cluster membership, managed AP counts, client counts and the
     * template's maximum AP count. A cluster device id in the request replaces the candidate ids
     * with the controllers of that cluster, because isAp is false.
     */
    @Override
    public PageOutDto<DeviceViewWirelessOutDto> getWirelessDevice(PagesInDto<NetworkInDto> input) throws Exception {
        PageOutDto<DeviceViewWirelessOutDto> rs = new PageOutDto<>();
        List<DeviceViewWirelessOutDto> deviceDtos = new ArrayList<>();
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
        List<String> deviceSecondaryTypes = input.getEntity().getDeviceSecondaryTypes();
        Long maximumUpTime = input.getEntity().getMaximumUpTime();
        String clusterDeviceId = input.getEntity().getClusterDeviceId();
        String modelName = input.getEntity().getModelName();
        String macAddr = input.getEntity().getMacAddr();
        String deviceRunType = input.getEntity().getDeviceRunType();
        if(Utils.isEmpty(deviceRunType)) {
            deviceRunType = "1";
        }
        String deviceGroupId = input.getEntity().getDeviceGroupId();
        Map<String, String> sorts = input.getSorts();


        List<String> networksId = new ArrayList<>();
        // Unreadable networks are dropped; an empty or null request passes through unchanged.
        if (!Utils.isEmpty(networkIds)) {
            for (String networkId : networkIds) {
                if (checkUserReadAuthority(networkId)) {
                    networksId.add(networkId);
                }
            }
            networkIds = networksId;
        }
        // Temperature bounds and the supported monitor are not applied in this view, but the
        // cluster id is.
        List<String> devicesId = this.getDeviceIds(alarmLevels, networkIds, clusterDeviceId, null, null, null, deviceRunType, deviceGroupId, false, null);
        Map<String, Object> inputMap = Maps.newHashMap();

        if (maximumUpTime != null && maximumUpTime > 0) {
            inputMap.put("upTime", new Date(new Date().getTime() - maximumUpTime));
        }
        inputMap.put("deviceSecondaryTypes", deviceSecondaryTypes);
        inputMap.put("pageNo", pageIndex);
        inputMap.put("pageSize", pageSize);
        inputMap.put("ip", ip);
        inputMap.put("network", networkIds);
        // The run type always goes into the filter, already defaulted to "1" above.
        inputMap.put("deviceRunType", deviceRunType);
        inputMap.put("deviceTypes", deviceTypes);
        inputMap.put("networkName", networkName);
        inputMap.put("vendorName", vendorName);
        inputMap.put("modelName", modelName);
        inputMap.put("deviceIds", devicesId);
        inputMap.put("macAddr", macAddr);
        if(!Utils.isEmpty(deviceStatus)){
            inputMap.put("status", deviceStatus);
        }
        if(!Utils.isEmpty(sysName)){
            inputMap.put("sysName", sysName);
        }
        if(sorts != null && sorts.containsKey("discoveredTimestamp")){
            sorts.put("discoveryTime", sorts.get("discoveredTimestamp"));
            sorts.remove("discoveredTimestamp");
        }
        inputMap.put("sorts", sorts);

        // 获取deviceList
        List<Device> deviceList = this.deviceDBService.pageDevices(inputMap);
        Long total = this.deviceDBService.pageCount(inputMap);
        // A null page and a null total are normalized to an empty list and 0.
        if (Utils.isEmpty(deviceList)) {
            deviceList = Lists.newArrayList();
        }
        if (total == null) {
            total = 0L;
        }

        // The same lookup maps as the full switch list, including the monitor and panel maps.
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

        // First pass: collect distinct template ids and device types, collect every device id, and
        // seed the alarm counters at 0 for getAlarmMap.
        for (Device device : deviceList) {
            if (device == null) continue;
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
            infoNumber.put(did, 0L);
            warningNumber.put(did, 0L);
            criticalNumber.put(did, 0L);
        }
        // Fills categories, templates, monitor templates and panels for this page's templates.
        this.getBaseMap(deviceTemplateIds, id2DeviceTemplate, deviceTypeList, devieType2DeviceCategory, deviceMonitorMap, panelTemplateMap);

        List<Network> networks = networkDBService.queryNetworksByNetworkIds(networkIds, new String[]{"networkName",
                "autoManaged", "siteId", "site",
                "probeId"});
        if (Utils.isEmpty(networks)) {
            networks = new ArrayList<>();
        }
        String probeId = null;
        networkId = null;
        // Builds the network and probe lookups in the same way as the switch list.
        for (Network network : networks) {
            networkId = network.getNetworkId();
            if (network != null && !Utils.isEmpty(networkId)) {
                id2Netork.put(networkId, network);
            }
            probeId = network.getProbeId();
            netork2Probe.put(networkId, probeId);
            if (!Utils.isEmpty(probeId) && !probeIds.contains(probeId)) {
                probeIds.add(probeId);
            }
        }
        // One query loads all probe names.
        List<Probe> probes = probeDBService.queryByIds(probeIds, new String[]{"probeName"});
        if (!Utils.isEmpty(probes)) {
            for (Probe probe : probes) {
                if (probe != null && !Utils.isEmpty(probe.getProbeId())) {
                    id2Probe.put(probe.getProbeId(), probe);
                }
            }
        }
        // Counters were seeded above, so every alarm of a page device can be counted.
        this.getAlarmMap(deviceIds, infoNumber, warningNumber, criticalNumber);


        // Service-status lookups shared with the switch view. sFlow, stack, license and
        // temperature are not loaded here.
        Map<String, String> syslogStatusMap = this.getSyslogStatus(deviceIds);
        Map<String, String> trapStatusMap = this.getTrapStatus(deviceIds);
        List<String> lacpDeviceIds = this.getLacpStatus(deviceIds);
        List<String> lldpDeviceIds = this.getLldpStatus(deviceIds);
        Map<String, Double> poeMaps = this.getPoeStatus(deviceIds);
        Map<String, List<DeviceMonitorValueOutDto>> cpuMonitorMap = this.getDeviceMonitor(deviceIds, MonitorCategoryEnum.CPU_UTILI.getValue());
        Map<String, List<DeviceMonitorValueOutDto>> memoryMonitorMap = this.getDeviceMonitor(deviceIds, MonitorCategoryEnum.MEMORY_UTILI.getValue());

        probeId = null;
        DeviceTemplate deviceTemplate = null;
        DeviceViewWirelessOutDto dto = null;
        List<MonitorTemplate> monitorTemplates = null;

        List<ClusterInfo> clusterInfoes;
        // Cluster records are loaded for the candidate ids from getDeviceIds, not just this page's
        // ids, so the cluster maps can hold devices outside the page.
        clusterInfoes = clusterInfoDBService.queryByDeviceIds(devicesId, new String[]{"deviceId",
                "clusterMatser", "clusterId", "peerSwitchs"});


        // Direct controller-to-AP links, grouped below into controller id -> AP ids.
        List<APManaged> apManagedList = apManagedDBService.queryDirectlyBySwitchIds(devicesId, new String[]{"switchId", "apId"});
        Map<String, List<String>> deviceId2ApIds = Maps.newHashMap();
        buildDeviceId2ApIds(apManagedList, deviceId2ApIds);


        Map<String, ClusterInfo> deviceId2ClusterInfo = Maps.newHashMap();
        Map<String, List<ClusterInfo>> cluster2ClusterInfos = Maps.newHashMap();
        Map<String, Device> deviceId2Device = Maps.newHashMap();
        // Fills the per-device cluster record map, master -> all member records, and member id ->
        // device (IP and run type), which the clustered-device counts use.
        buildClusterInfos(clusterInfoes, deviceId2ClusterInfo, cluster2ClusterInfos, deviceId2Device);

        for (Device device : deviceList) {
            String deviceId = device.getId();

            dto = new DeviceViewWirelessOutDto();
            // Shared fields first, so the controller-specific setters below can add to them.
            this.settingDeviceBaseInfo(device, dto, id2Netork, devieType2DeviceCategory);

            dto.setInfoNumber(infoNumber.get(deviceId));
            dto.setWarningNumber(warningNumber.get(deviceId));
            dto.setCriticalNumber(criticalNumber.get(deviceId));

            deviceTemplateId = device.getDeviceTemId();
            // The device template supplies the MaxManagedAP limit.
            deviceTemplate = id2DeviceTemplate.get(deviceTemplateId);
            monitorTemplates = deviceMonitorMap.get(deviceTemplateId);
            // Port count comes from one query per device.
            dto.setInterfaceNumber(devicePortUtils.getPortCountByDeviceId(deviceId));


            // CPU and memory show the first loaded value as an int, and only when the template has
            // the monitor and a value was loaded; otherwise they stay unset.
            if (MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.CPU_UTILI.getValue()) && cpuMonitorMap.containsKey(deviceId)) {
                dto.setCpu(cpuMonitorMap.get(deviceId).get(0).getValue().intValue());
            }
            if (MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.MEMORY_UTILI.getValue()) && memoryMonitorMap.containsKey(deviceId)) {
                dto.setMemory(memoryMonitorMap.get(deviceId).get(0).getValue().intValue());
            }

            // Probe, vendor, model, serial, service, flash, PoE, LLDP, LACP, trap, syslog and SNMP
            // fields, filled in the same way as for switches.
            this.getBaseSwitchInfo(device, dto, monitorTemplates, poeMaps, lldpDeviceIds, lacpDeviceIds, syslogStatusMap, trapStatusMap, netork2Probe, id2Probe);
            // Reads MaxManagedAP from the device template's extended infos.
            this.setMaxManagedAP(dto, deviceTemplate);
            // Cluster, managed AP and client fields, filled only for wireless controllers and
            // unified switches.
            this.settingACDeviceInfo(device, dto, deviceId2ClusterInfo, cluster2ClusterInfos, deviceId2ApIds, deviceId2Device);

            deviceDtos.add(dto);
        }

        rs.setList(deviceDtos);
        rs.setTotal(total);
        rs.setOrgId(getOrgId());
        return rs;
    }

    /**
     * Groups AP ids by the controller (switch id) that manages them, in input order and without
     * removing duplicates. Links (C,a1), (C,a2), (E,a3) give C -> [a1, a2] and E -> [a3].
     */
    private void buildDeviceId2ApIds(List<APManaged> apManagedList, Map<String, List<String>> deviceId2ApIds) {
        for (APManaged apManaged : apManagedList) {
            String apId = apManaged.getApId();
            String switchId = apManaged.getSwitchId();
            if (deviceId2ApIds.containsKey(switchId)) {
                deviceId2ApIds.get(switchId).add(apId);
            } else {
                List<String> apIdList = Lists.newArrayList();
                apIdList.add(apId);
                deviceId2ApIds.put(switchId, apIdList);
            }

        }
    }

    /**
     * 构建
     * @param deviceId2ClusterInfo  k = deviceId, v= clusterInfo
     * @param cluster2ClusterInfos k = clusterMaster, v= clusterInfo 一个集群多个ClusterInfo
     * @param deviceId2Device K =   DeviceId, V = Device
     */
    private Map<String, ClusterInfo> buildClusterInfos(List<ClusterInfo> clusterInfoes, Map<String, ClusterInfo> deviceId2ClusterInfo, Map<String, List<ClusterInfo>> cluster2ClusterInfos,
                                                       Map<String, Device> deviceId2Device) {
        // Fills three maps the caller owns and returns the first. Distinct masters are collected,
        // while peer IPs only decide whether the second query runs. When any peer IP exists, all
        // records of those masters are grouped by master and their devices (IP and run type) are
        // loaded. With no peer IPs both maps stay empty, and settingACDeviceInfo then counts no
        // clustered devices.
        List<String> ips = new ArrayList<>();
        List<String> clusterMasters = new ArrayList<>();
        for (ClusterInfo clusterInfo : clusterInfoes) {
            String deviceId = clusterInfo.getDeviceId();
            deviceId2ClusterInfo.put(deviceId, clusterInfo);
            // A record without a master is still stored by device id, but adds no master and no
            // peer IPs.
            if (clusterInfo == null || Utils.isEmpty(clusterInfo.getClusterMatser())) {
                continue;
            }
            String clusterMaster = clusterInfo.getClusterMatser();
            if (!clusterMasters.contains(clusterMaster)) {
                clusterMasters.add(clusterMaster);
            }


            if (Utils.isEmpty(clusterInfo.getPeerSwitchs())) {
                continue;
            }
            for (ClusterPeerSwitch peer : clusterInfo.getPeerSwitchs()) {
                if (peer == null || Utils.isEmpty(peer.getIp())) {
                    continue;
                }
                // Peer IPs are deduplicated; only whether the list ends up non-empty matters
                // below.
                if (ips.contains(peer.getIp())) {
                    continue;
                }
                ips.add(peer.getIp());
            }
        }
        // The member lookups run only when at least one peer IP was seen.
        if (!Utils.isEmpty(ips)) {
            // One query returns the records of every collected master, fetching only the master
            // and the device id.
            List<ClusterInfo> clusterInfos = clusterInfoDBService.queryByClusterMasters(clusterMasters, new String[]{"clusterMatser",
                    "deviceId"});
            if (Utils.isEmpty(clusterInfos)) {
                clusterInfos = new ArrayList<>();
            }
            List<String> deviceIdList = Lists.newArrayList();
            for (ClusterInfo clusterInfo : clusterInfos) {
                if (clusterInfo == null || Utils.isEmpty(clusterInfo.getDeviceId())) {
                    continue;
                }
                String deviceId = clusterInfo.getDeviceId();
                if (!deviceIdList.contains(deviceId)) {
                    deviceIdList.add(deviceId);
                }


                String clusterMaster = clusterInfo.getClusterMatser();
                if(cluster2ClusterInfos.containsKey(clusterMaster)){
                    cluster2ClusterInfos.get(clusterMaster).add(clusterInfo);
                }else{
                    List<ClusterInfo> clusterInfoList = Lists.newArrayList();
                    clusterInfoList.add(clusterInfo);
                    cluster2ClusterInfos.put(clusterMaster, clusterInfoList);
                }

            }

            // One query loads the member devices' IP and run type, which settingACDeviceInfo
            // matches against the peer IPs.
            List<Device> deviceList = this.deviceDBService.queryIn(deviceIdList, new String[]{"ipAddr", "deviceRunType"});
            if (Utils.isEmpty(deviceList)) {
                deviceList = Lists.newArrayList();
            }
            for (Device device : deviceList) {
                deviceId2Device.put(device.getId(), device);
            }

        }
        return deviceId2ClusterInfo;
    }

    /**
     * Copies the fields every view shares from the device and its network. Missing text becomes
     * "N/A", while autoManaged and the time fields stay null. The method does nothing when either
     * the device or the DTO is null.
     */
    private void settingDeviceBaseInfo(final Device device, BaseDeviceViewOutDto dto, Map<String, Network> id2Netork, Map<String, DeviceCategory> devieType2DeviceCategory) {
        if (dto == null || device == null) return;

        String na = "N/A";

        // The device type name shown is the secondary type; the primary type becomes the category
        // below.
        dto.setDeviceTypeName(device.getDeviceSecondaryType() == null ? na : device.getDeviceSecondaryType());

        dto.setId(device.getId());
        // A device without a network id shows "N/A" and finds no network in the lookup.
        dto.setNetworkId(device.getNetworkId() == null ? na : device.getNetworkId());
        Network netwotk = id2Netork.get(device.getNetworkId());
        dto.setNetworkName(netwotk == null || netwotk.getNetworkName() == null ? na : netwotk.getNetworkName());
        // autoManaged stays null when the network or its flag is missing, instead of taking the
        // "N/A" text.
        dto.setAutoManaged(netwotk != null && netwotk.getAutoManaged() != null ? netwotk.getAutoManaged() : null);
        dto.setSiteId(netwotk == null || netwotk.getSiteId() == null ? na : netwotk.getSiteId());
        dto.setSiteName(netwotk == null || netwotk.getSite() == null ? na : netwotk.getSite());
        dto.setCategory(Utils.isEmpty(device.getDeviceType()) ? na : device.getDeviceType());
        dto.setMacAddr(device.getMacAddr() == null ? na : device.getMacAddr());
        dto.setIpAddr(device.getIpAddr() == null ? na : device.getIpAddr());
        dto.setSysName(device.getSysName() == null ? na : device.getSysName());
        dto.setStatus(device.getStatus() == null ? na : DeviceStatusEnum.getValueString(device.getStatus()));
        // The update time is sent as epoch milliseconds.
        dto.setUpdateTime(device.getUpdateTime() == null ? null : device.getUpdateTime().getTime());
        Long sysUptime = device.getSysUpTime();
        if (null != sysUptime) {
            // 这个sysuptime是10毫秒为单位 需要先转化为毫秒 再视情况转化为二级或者三级时间格式
            dto.setUpTime(Utils.formatSysUpTime(sysUptime));
            // Example: 8,640,000 ticks give an upTimeStamp of 86,400,000 ms, one day.
            dto.setUpTimeStamp(sysUptime * 10);
        }
        String deviceType = device.getDeviceType();
        // The category image comes from the device type's category when one was loaded.
        DeviceCategory deviceCategory = devieType2DeviceCategory.get(deviceType);
        if (deviceCategory != null) {
            dto.setCategoryImage(deviceCategory.getCategoryImage());
        }
        // Last seen is the last ping time, also sent as epoch milliseconds when present.
        dto.setLastSeen(device.getLastPingTime());
        if (device.getLastPingTime() != null) {
            dto.setLastSeenTimestamp(device.getLastPingTime().getTime());
        }
        // A device counts as only ping-reachable when its discovery status equals the
        // ping-reachable constant. Without a status, it counts as such when it has no sysObjectId.
        if (device.getDiscoveryStatus() != null) {
            dto.setIsOnlyPingReachable(DViewConstant.DeviceDiscoveryStatus.PING_REACHABLE.equals(device.getDiscoveryStatus()));
        } else {
            dto.setIsOnlyPingReachable(Utils.isEmpty(device.getSysObjectId()));
        }
        dto.setDiscoveredTime(device.getDiscoveryTime());
        if (device.getDiscoveryTime() != null) {
            dto.setDiscoveredTimestamp(device.getDiscoveryTime().getTime());
        }
    }

    /**
     * Narrows candidate device ids in a fixed order, each step working on the previous result:
     * start set, device group, alarm level, temperature, then cluster. The cluster step replaces
     * the set rather than narrowing it, so the earlier filters do not carry into a cluster query.
     */
    private List<String> getDeviceIds(List<String> alarmLevels, List<String> networkIds, String clusterDeviceId,
                                     Integer belowTemperature, Integer aboveTemperature, String supportedMonitorId, String deviceRunType,
                                      String deviceGroupId, boolean isAp, String managedById) throws Exception {
        // A missing run type defaults to "1", the code that getDeviceRunType labels "Managed".
        if (Utils.isEmpty(deviceRunType)) {
            deviceRunType = "1";
        }

        List<String> devicesId = null;
        // The start set is the devices that support the named monitor in the given networks, or
        // else all devices in those networks with the run type.
        if (!Utils.isEmpty(supportedMonitorId)) {
            devicesId = commonMonitorService.findSupportedMonitorDevices(networkIds, supportedMonitorId, deviceRunType);
        } else {
            devicesId = deviceDBService.queryByNetworkIdsAndRunType(networkIds, deviceRunType);
        }

        // The group filter keeps candidates that are group members, in group order: group [d1, d2,
        // d9] with candidates [d1, d2, d3] gives [d1, d2]. An empty group or a null start set
        // yields an empty list, not null.
        if (!Utils.isEmpty(deviceGroupId)) {
            List<String> ids = deviceGroupDBService.queryDeviceIdsById(deviceGroupId);
            List<String> deviceGroup = new ArrayList<>();
            if (!Utils.isEmpty(ids)) {
                for (String id : ids) {
                    if (devicesId != null && devicesId.contains(id)) {
                        deviceGroup.add(id);
                    }
                }
            }
            devicesId = deviceGroup;
        }

        // Alarm-level filtering only runs when networkIds is non-null. The store returns the
        // candidates that have alarms at the given levels.
        if (!Utils.isEmpty(alarmLevels) && networkIds != null) {
            devicesId = alarmDBService.queryDeviceIdsBylevel(devicesId, alarmLevels);
        }

        // Either temperature bound alone is enough to apply the temperature filter.
        if (belowTemperature != null || aboveTemperature != null) {
            devicesId = temperatureHourDBService.queryByTemperature(devicesId, belowTemperature, aboveTemperature);
        }

        // Cluster step: read the cluster device's master and its distinct peer IPs, then keep each
        // member of that master whose device IP is a peer IP and whose run type matches,
        // case-insensitively.
        if (!Utils.isEmpty(clusterDeviceId)) {
            List<String> acDeviceIds = new ArrayList<>();
            ClusterInfo clusterInfo = clusterInfoDBService.queryByDeviceId(clusterDeviceId, new String[]{"clusterMatser", "peerSwitchs"});
            if (clusterInfo != null && !Utils.isEmpty(clusterInfo.getClusterMatser())) {
                List<String> ips = new ArrayList<>();
                for (ClusterPeerSwitch peer : clusterInfo.getPeerSwitchs()) {
                    if (peer != null && !Utils.isEmpty(peer.getIp()) && !ips.contains(peer.getIp())) {
                        ips.add(peer.getIp());
                    }
                }
                if (!Utils.isEmpty(ips)) {
                    List<ClusterInfo> clusterInfos = clusterInfoDBService.queryByClusterMaster(clusterInfo.getClusterMatser(),
                            new String[]{"DeviceId"});
                    if (Utils.isEmpty(clusterInfos)) {
                        clusterInfos = new ArrayList<>();
                    }

                    for (ClusterInfo item : clusterInfos) {
                        if (item != null && !Utils.isEmpty(item.getDeviceId())) {
                            String deviceId = item.getDeviceId();
                            // One device query per cluster member, fetching IP and run type.
                            Device clusterDevice = deviceDBService.queryBy(deviceId, new String[]{"ipAddr", "deviceRunType"});
                            if (clusterDevice != null && ips.contains(clusterDevice.getIpAddr())
                                    && deviceRunType.equalsIgnoreCase(clusterDevice.getDeviceRunType())) {
                                acDeviceIds.add(deviceId);
                            }
                        }
                    }
                }
            }

            // AP views add the cluster device itself and map all these controllers to their APs;
            // other views return the controllers. Either way the result replaces the ids from
            // earlier steps.
            if (isAp) {
                acDeviceIds.add(clusterDeviceId);
                devicesId = deviceDBService.queryAPIdsByAcIds(acDeviceIds);
            } else {
                devicesId = acDeviceIds;
            }

        }

        return devicesId;
    }


    /**
     * Fills the caller's maps in place with up to four bulk queries. A null panelTemplateMap or
     * deviceMonitorMap skips that part. Device templates are loaded first because their monitor
     * template ids and panel ids feed the later queries.
     */
    private void getBaseMap(List<String> deviceTemplateIds, Map<String, DeviceTemplate> id2DeviceTemplate,
                            List<String> deviceTypeList, Map<String, DeviceCategory> devieType2DeviceCategory,
                            Map<String, List<MonitorTemplate>> deviceMonitorMap, Map<String, PanelTemplate> panelTemplateMap) {
        List<String> monitorTemplateIds = new ArrayList<>();
        List<String> panelTemplateIds = new ArrayList<>();

        Map<String, List<String>> monitorTempalteMap = new HashMap<>();
        // Templates are loaded with only the fields used here: id, monitor template ids, extended
        // infos and panel id.
        List<DeviceTemplate> deviceTemplates = deviceTemplateDBService.queryDeviceTemplateIn(deviceTemplateIds,
        new String[]{"deviceTemId", "monitorTemplateIds", "extendedInfos", "panelTemplateId"});
        if (!Utils.isEmpty(deviceTemplates)) {
            for (DeviceTemplate deviceTemplate : deviceTemplates) {
                id2DeviceTemplate.put(deviceTemplate.getDeviceTemId(), deviceTemplate);

                // Keeps the first monitor-id list seen for each template id.
                if (monitorTempalteMap.get(deviceTemplate.getDeviceTemId()) == null) {
                    monitorTempalteMap.put(deviceTemplate.getDeviceTemId(), deviceTemplate.getMonitorTemplateIds());
                }

                // The monitor template ids of all templates are pooled for one query, without
                // removing duplicates.
                monitorTemplateIds.addAll(deviceTemplate.getMonitorTemplateIds());
                panelTemplateIds.add(deviceTemplate.getPanelTemplateId());
            }
        }
        // Categories are looked up by name, so a device type string has to equal a category name
        // to get an image.
        List<DeviceCategory> deviceCategorys = deviceCategoryDBService.queryByNames(deviceTypeList, new String[]{"deviceCategory", "categoryImage"});
        if (!Utils.isEmpty(deviceCategorys)) {
            for (DeviceCategory deviceCategory : deviceCategorys) {
                devieType2DeviceCategory.put(deviceCategory.getDeviceCategory(), deviceCategory);
            }
        }
        if (panelTemplateMap != null) {
            // Panels are keyed by panel id and fetched only when a panel map is given.
            List<PanelTemplate> panelTemplates = panelTemplateDBService.queryPanelTemplateByIds(panelTemplateIds, new String[]{"panel", "interfaceCount", "isChassisPanel"});
            if (!Utils.isEmpty(panelTemplates)) {
                for (PanelTemplate panelTemplate : panelTemplates) {
                    panelTemplateMap.put(panelTemplate.getPanelId(), panelTemplate);
                }
            }
        }

        if (deviceMonitorMap != null) {
            // One query loads all the pooled monitor templates.
            List<MonitorTemplate> monitorTemplateList = monitorTemplateDBService.queryMonitorTemplateIn(monitorTemplateIds, new String[]{"monitorCategoryId"});

            List<String> monitorTemplateIdList = null;
            List<MonitorTemplate> monitorTemplates = null;
            if (!Utils.isEmpty(deviceTemplateIds) && deviceMonitorMap != null) {
                for (String deviceTemplateId : deviceTemplateIds) {
                    monitorTemplateIdList = monitorTempalteMap.get(deviceTemplateId);
                    if (Utils.isEmpty(monitorTemplateIdList)) continue;
                    monitorTemplates = new ArrayList<>();
                    // For each requested template id, keep the loaded monitor templates whose id
                    // is in its list; template X with [m1, m3] gets the m1 and m3 records. A
                    // template id with no monitor list gets no entry, so its lookup returns null.
                    for (MonitorTemplate monitorTemplate : monitorTemplateList) {
                        String monitorTemplateId = monitorTemplate.getMonitorTemId();
                        if (monitorTemplateIdList.contains(monitorTemplateId)) {
                            monitorTemplates.add(monitorTemplate);
                        }
                    }
                    deviceMonitorMap.put(deviceTemplateId, monitorTemplates);
                }
            }
        }
    }

    /**
     * Counts alarms per device by exact, case-sensitive level ("Info", "Warning", "Critical");
     * other levels are ignored. Every device id that appears in the alarms has to be seeded in all
     * three maps beforehand, because the counter is read and then incremented. Alarms Info,
     * Critical, Critical for D give D -> 1, 0, 2.
     */
    private void getAlarmMap(List<String> deviceIds, Map<String, Long> infoNumber, Map<String, Long> warningNumber,
                             Map<String, Long> criticalNumber) {
        // The first argument is null, so only the device ids constrain the query.
        List<Alarm> deviceAlarmList = alarmDBService.queryByDeviceIds(null, deviceIds, new String[]{"level", "deviceId"});
        if (!Utils.isEmpty(deviceAlarmList)) {
            Long sum = null;
            for (Alarm alarm : deviceAlarmList) {
                if ("Info".equals(alarm.getLevel())) {
                    sum = infoNumber.get(alarm.getDeviceId()) + 1;
                    infoNumber.put(alarm.getDeviceId(), sum);
                }
                if ("Warning".equals(alarm.getLevel())) {
                    sum = warningNumber.get(alarm.getDeviceId()) + 1;
                    warningNumber.put(alarm.getDeviceId(), sum);
                }
                if ("Critical".equals(alarm.getLevel())) {
                    sum = criticalNumber.get(alarm.getDeviceId()) + 1;
                    criticalNumber.put(alarm.getDeviceId(), sum);
                }
            }
        }
    }


    /**
     * Fills the switch-style fields shared by switch and wireless rows. Extended-info fields fall
     * back to "N/A" for the serial and "Not Supported" for services when empty. Fields driven by a
     * monitor show "Not Supported" unless the template has the matching monitor.
     */
    private void getBaseSwitchInfo(final Device device, BaseDeviceViewSwitchOutDto dto,
                                   List<MonitorTemplate> monitorTemplates, Map<String, Double> poeMaps,
                                   List<String> lldpDeviceIds, List<String> lacpDeviceIds,
                                   Map<String, String> syslogStatusMap, Map<String, String> trapStatusMap,
                                   Map<String, String> netork2Probe, Map<String, Probe> id2Probe) {
        String deviceId = device.getId();
        String probeId = netork2Probe.get(device.getNetworkId());
        // The probe id is found through the device's network, and is "N/A" when the network has no
        // probe entry.
        dto.setProbeId(probeId == null ? "N/A" : probeId);

        Probe probe = null;
        if (!Utils.isEmpty(probeId)) {
            probe = id2Probe.get(probeId);
        }

        // The probe name is "N/A" when the probe was not loaded or has no name.
        dto.setProbeName(probe != null && probe.getProbeName() != null ? probe.getProbeName() : "N/A");
        dto.setVendor(device.getVendor());
        dto.setModelName(device.getModuleType());
        DeviceExtInfo extInfo = device.getExtInfo();
        dto.setSerialNumber(null != extInfo && !Utils.isEmpty(extInfo.getSerialNumber()) ? extInfo.getSerialNumber() : "N/A");
        // Each service status shows the stored text, or "Not Supported" when the extended info is
        // missing or the field is empty.
        dto.setDhcpStatus(null != extInfo && !Utils.isEmpty(extInfo.getDhcpStatus()) ? extInfo.getDhcpStatus() : "Not Supported");

        dto.setSntpStatus(null != extInfo && !Utils.isEmpty(extInfo.getSntpStatus()) ? extInfo.getSntpStatus() : "Not Supported");
        dto.setSshStatus(null != extInfo && !Utils.isEmpty(extInfo.getSshStatus()) ? extInfo.getSshStatus() : "Not Supported");
        dto.setSpanningTree(null != extInfo && !Utils.isEmpty(extInfo.getSpanningStatus()) ? extInfo.getSpanningStatus() : "Not Supported");
        dto.setRmonStatus(null != extInfo && !Utils.isEmpty(extInfo.getRmonStatus()) ? extInfo.getRmonStatus() : "Not Supported");

        dto.setSafeguardEngineStatus(null != extInfo && !Utils.isEmpty(extInfo.getSafeguardStatus()) ? extInfo.getSafeguardStatus() : "Not Supported");

        // Flash is shown only when the extended info says total flash is supported: "N/A" without
        // a value, otherwise the scaled value with its unit.
        if (extInfo != null && extInfo.isSupportTotalFlash()) {
            if (null == extInfo.getTotalFlash()) {
                dto.setFlash("N/A");
            } else {
                Long totalFlash = extInfo.getTotalFlash();
                // The stored value is multiplied by 8 * 1024 before Utils.upgradeBit2Higher picks
                // a unit with 2 decimals, so 4 becomes 32,768 before scaling. The value text is
                // parsed back as a Double and joined to the unit.
                Map<String, Object> upgradeRs = Utils.upgradeBit2Higher(totalFlash * 8 * 1024, 2);
                String totalFlashValue = Double.valueOf(upgradeRs.get("value").toString()) + upgradeRs.get("unit").toString();
                dto.setFlash(totalFlashValue);
            }
        } else {
            dto.setFlash("Not Supported");
        }

        // Versions are "N/A" only without extended info; empty versions pass through.
        dto.setFwVersion(null == extInfo ? "N/A" : extInfo.getFwVersion());
        dto.setHwVersion(null == extInfo ? "N/A" : extInfo.getHwVersion());

        // PoE is "ON" when the device has any powered port in poeMaps and "OFF" otherwise. Switch
        // rows also get the summed power, which is null when no port is powered.
        if (device.getExtInfo() != null && (device.getExtInfo().isSupportPOE() || device.getExtInfo().isSlaveSupportPoE())) {
            dto.setPoeStatus(poeMaps.containsKey(deviceId) ? "ON" : "OFF");
            if (dto instanceof DeviceViewSwitchOutDto) {
                ((DeviceViewSwitchOutDto) dto).setPowerDelivered(poeMaps.get(deviceId));
            }
        } else {
            dto.setPoeStatus("Not Supported");
        }

        // LLDP shows "Enable" when any LLDP record of the device is enabled.
        if (MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.LLDP_STATUS.getValue())) {
            dto.setLldpStatus(lldpDeviceIds.contains(deviceId) ? "Enable" : "Disable");
        } else {
            dto.setLldpStatus("Not Supported");
        }

        // LACP is "ON" when the device has an aggregation with member ports.
        if (MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.LACP_INFO.getValue())) {
            dto.setLacpStatus(lacpDeviceIds.contains(deviceId) ? "ON" : "OFF");
        } else {
            dto.setLacpStatus("Not Supported");
        }

        // A device with no trap record shows "Enable"; an empty stored status was already turned
        // into "Disable".
        if (MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.TRAP_STATUS.getValue())) {
            dto.setTrapStatus(trapStatusMap.get(deviceId) == null ? "Enable" : trapStatusMap.get(deviceId));
        } else {
            dto.setTrapStatus("Not Supported");
        }

        if (MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.SYSLOG_STATUS.getValue())) {
            dto.setSyslogStatus(syslogStatusMap.get(deviceId) == null ? "Enable" : syslogStatusMap.get(deviceId));
        } else {
            dto.setSyslogStatus("Not Supported");
        }

        // SNMP privilege is the stored text, or "N/A" when empty.
        if (!Utils.isEmpty(device.getSnmpPrivilege())) {
            dto.setSnmpPrivilege(device.getSnmpPrivilege());
        } else {
            dto.setSnmpPrivilege("N/A");
        }
    }

    /**
     * Access point list. It uses the common filter-and-page path with isAp true, so a cluster id
     * resolves to that cluster's APs, and adds filtering by managed-AP status. Rows get versions,
     * location, radios, clients, traffic, CPU and memory. Unlike the switch lists, it loads no
     * monitor templates, so CPU and memory show whenever a value was loaded, and it sets no org
     * id.
     */
    @Override
    public PageOutDto<DeviceViewAPOutDto> getAPDevice(PagesInDto<NetworkInDto> pageInDto) throws Exception {
        PageOutDto<DeviceViewAPOutDto> rs = new PageOutDto<>();
        List<DeviceViewAPOutDto> deviceDtos = new ArrayList<>();
        if (pageInDto == null || pageInDto.getEntity() == null) {
            return rs;
        }
        Integer pageSize = pageInDto.getPageSize();
        Integer pageIndex = pageInDto.getPageNo();
        List<String> networkIds = pageInDto.getEntity().getNetworkIds();
        List<String> alarmLevels = pageInDto.getEntity().getAlarmLevel();
        List<String> deviceTypes = pageInDto.getEntity().getDeviceTypes();
        List<String> deviceStatus = pageInDto.getEntity().getDeviceStatus();
        String networkName = pageInDto.getEntity().getNetworkName();
        String sysName = pageInDto.getEntity().getSysName();
        String ip = pageInDto.getEntity().getIpAddr();
        String vendorName = pageInDto.getEntity().getVendorName();
        List<String> deviceSecondaryTypes = pageInDto.getEntity().getDeviceSecondaryTypes();
        Long maximumUpTime = pageInDto.getEntity().getMaximumUpTime();
        String managedById = pageInDto.getEntity().getManagedById();
        String clusterDeviceId = pageInDto.getEntity().getClusterDeviceId();
        String modelName = pageInDto.getEntity().getModelName();
        String macAddr = pageInDto.getEntity().getMacAddr();
        String deviceRunType = pageInDto.getEntity().getDeviceRunType();
        String managedApStatus = pageInDto.getEntity().getManagedApStatus();
        if (Utils.isEmpty(deviceRunType)) {
            // 未指定时使用默认运行类型
            deviceRunType = "1";
        }
        String deviceGroupId = pageInDto.getEntity().getDeviceGroupId();
        Map<String, String> sorts = pageInDto.getSorts();
        // 查询当前用户有权限的子网
        List<String> networksId = new ArrayList<>();
        // A request whose networks are all unreadable becomes an empty list; a null or empty
        // request is passed on unchanged.
        if (!Utils.isEmpty(networkIds)) {
            for (String networkId : networkIds) {
                if (checkUserReadAuthority(networkId)) {
                    networksId.add(networkId);
                }
            }
            networkIds = networksId;
        }
        // 处理告警级别对应的查询条件
        List<String> devicesId = getDeviceIds(alarmLevels, networkIds, clusterDeviceId, null, null, null,
                deviceRunType, deviceGroupId, true, null);
        Map<String, Object> inputMap = Maps.newHashMap();
        // 查询设备up时长
        if (maximumUpTime != null && maximumUpTime > 0) {
            // maximumUpTime is read in milliseconds; the filter keeps devices relative to now
            // minus that span.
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
        inputMap.put("vendorName", vendorName);
        inputMap.put("modelName", modelName);
        inputMap.put("deviceIds", devicesId);
        inputMap.put("macAddr", macAddr);
        // managedById goes only into the page filter.
        inputMap.put("managedById", managedById);
        if (!Utils.isEmpty(deviceStatus)) {
            inputMap.put("status", deviceStatus);
        }
        if (!Utils.isEmpty(sysName)) {
            inputMap.put("sysName", sysName);
        }
        // "Standalone" (any case) selects APs with no managing controller. Any other non-empty
        // value selects managed APs with that managed status. An empty value adds neither key.
        if (!Utils.isEmpty(managedApStatus) && managedApStatus.equalsIgnoreCase("Standalone")) {
            inputMap.put("isManagedAp", false);
        } else if (!Utils.isEmpty(managedApStatus)) {
            inputMap.put("isManagedAp", true);
            inputMap.put("managedApStatus", managedApStatus);
        }
        if (sorts != null && sorts.containsKey("discoveredTimestamp")) {
            sorts.put("discoveryTime", sorts.get("discoveredTimestamp"));
            sorts.remove("discoveredTimestamp");
        }

        inputMap.put("sorts", sorts);

        // Page and count share the filter map, including the managed-AP keys.
        List<Device> deviceList = deviceDBService.pageDevices(inputMap);
        Long total = deviceDBService.pageCount(inputMap);
        if (Utils.isEmpty(deviceList)) {
            deviceList = Lists.newArrayList();
        }
        if (total == null) {
            total = 0L;
        }
        // 获取dto要展示的map
        Map<String, DeviceCategory> devieType2DeviceCategory = new HashMap<>();
        Map<String, DeviceTemplate> id2DeviceTemplate = new HashMap<>();
        // 获取设备告警数
        Map<String, Long> infoNumber = Maps.newHashMap();
        Map<String, Long> warningNumber = Maps.newHashMap();
        Map<String, Long> criticalNumber = Maps.newHashMap();
        // 获取网络对应的信息
        Map<String, Network> id2Netork = new HashMap<>();
        List<String> netwokIds = new ArrayList<>();
        List<String> deviceTemplateIds = new ArrayList<>();
        List<String> deviceTypeList = new ArrayList<>();
        List<String> deviceIds = new ArrayList<>();
        String networkId = null;
        String deviceTemplateId = null;
        String deviceType = null;
        String did = null;
        // First pass: distinct template ids and device types, every device id, and alarm counters
        // seeded at 0.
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
            // 告警数由0开始
            infoNumber.put(did, 0L);
            warningNumber.put(did, 0L);
            criticalNumber.put(did, 0L);
        }
        // Null monitor and panel maps skip those queries; only templates and categories are
        // needed.
        getBaseMap(deviceTemplateIds, id2DeviceTemplate, deviceTypeList, devieType2DeviceCategory, null, null);
        // Networks are fetched without probeId, since AP rows show no probe.
        List<Network> networks = networkDBService.queryNetworksByNetworkIds(networkIds,
                    new String[] { "networkName", "autoManaged", "siteId", "site" });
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

        // 设置基本参数的具体数值
        // 查询当前告警数
        getAlarmMap(deviceIds, infoNumber, warningNumber, criticalNumber);
        // 获取监控值
        Map<String, List<DeviceMonitorValueOutDto>> cpuMonitorMap = getDeviceMonitor(deviceIds,
                MonitorCategoryEnum.CPU_UTILI.getValue());
        // Values are loaded for every listed device, though getDeviceMonitor still applies each
        // device's open flag.
        Map<String, List<DeviceMonitorValueOutDto>> memoryMonitorMap = getDeviceMonitor(deviceIds,
                MonitorCategoryEnum.MEMORY_UTILI.getValue());
        DeviceExtInfo extInfo = null;
        // 设备需要的参数
        DeviceViewAPOutDto dto = null;
        // One row per device. settingAPDeviceInfo issues several store queries per AP on top of
        // the bulk loads.
        for (Device device : deviceList) {
            String deviceId = device.getId();
            dto = new DeviceViewAPOutDto();
            // 设置设备Dto的基本参数
            settingDeviceBaseInfo(device, dto, id2Netork, devieType2DeviceCategory);
            // 设置告警数
            dto.setInfoNumber(infoNumber.get(deviceId));
            dto.setWarningNumber(warningNumber.get(deviceId));
            dto.setCriticalNumber(criticalNumber.get(deviceId));
            // 设置版本信息
            extInfo = device.getExtInfo();
            // Versions are "N/A" only without extended info.
            dto.setFwVersion(null == extInfo ? "N/A" : extInfo.getFwVersion());
            dto.setHwVersion(null == extInfo ? "N/A" : extInfo.getHwVersion());
            dto.setVendor(device.getVendor());
            dto.setModelName(device.getModuleType());
            dto.setLaction(Utils.isEmpty(device.getSysLocation()) ? "N/A" : device.getSysLocation());
            // 设置AP需要的参数
            settingAPDeviceInfo(device, dto);
            if (!Utils.isEmpty(device.getSnmpPrivilege())) {
                dto.setSnmpPrivilege(device.getSnmpPrivilege());
            } else {
                dto.setSnmpPrivilege("N/A");
            }
            // CPU and memory take the first loaded value as an int and skip a null value.
            if (cpuMonitorMap.containsKey(deviceId)) {
                DeviceMonitorValueOutDto monitor = cpuMonitorMap.get(deviceId).get(0);
                if (monitor != null && monitor.getValue() != null) {
                    dto.setCpu(monitor.getValue().intValue());
                }
            }
            if (memoryMonitorMap.containsKey(deviceId)) {
                DeviceMonitorValueOutDto monitor = memoryMonitorMap.get(deviceId).get(0);
                if (monitor != null && monitor.getValue() != null) {
                    dto.setMemory(monitor.getValue().intValue());
                }
            }
            // The serial number is set only when present; otherwise the DTO keeps its own value.
            if (device.getExtInfo() != null && !Utils.isEmpty(device.getExtInfo().getSerialNumber())) {
                dto.setSerialNumber(device.getExtInfo().getSerialNumber());
            }
            deviceDtos.add(dto);
        }
        rs.setList(deviceDtos);
        rs.setTotal(total);
        return rs;
    }

    /**
     * Fills the AP-specific fields: defaults first, then radios per band, client count,
     * controller, uptime, connection time, cluster and traffic. Each call runs several store
     * lookups for one AP.
     */
    @Override
    public void settingAPDeviceInfo(final Device device, DeviceViewAPOutDto dto) throws Exception {
        if (dto == null || device == null) {
            return;
        }
        String na = "N/A";
        // 设置 managedStatus,managementBy
        dto.setManagedStatus(na);
        // These defaults remain when no data is found: "N/A" for the text fields and 0
        // authenticated clients.
        dto.setManagedBy(na);
        dto.setManagedId(na);
        // 设置ap需要的信息
        dto.setOperationMode(na);
        dto.setConnectionTime(na);
        dto.setAuthenticatedClient(0L);
        // 设置集群字段
        dto.setCluster(na);
        // Radios are built in the fixed order 5GHz then 2.4GHz, so the list always holds exactly
        // two entries.
        List<DeviceRadioInfo> radios = new ArrayList<>();
        List<WirelessSSID> ssids = wirelessSSIDDBService.queryByAPId(device.getId(),
                new String[] { "ssidState", "apMode", "wifiMode", "channel", "radioBand", "radioMac", "radioState" });
        String enable = "Enable";
        List<String> types = Arrays.asList("5GHz", "2.4GHz");
        // For each band, pick the first SSID that is enabled on that band (case-insensitive); with
        // none, a closed placeholder radio is added. The operation mode takes each band's AP mode
        // in turn, so a 2.4GHz value overwrites a 5GHz one.
        types.forEach(type -> {
            WirelessSSID ssid = null;
            if (!Utils.isEmpty(ssids)) {
                ssid = ssids.stream()
                        .filter(t -> t != null && enable.equalsIgnoreCase(t.getSsidState())
                                && type.equalsIgnoreCase(t.getRadioBand()))
                        .findFirst().orElse(null);
            }
            if (ssid != null) {
                if (!Utils.isEmpty(ssid.getApMode())) {
                    dto.setOperationMode(ssid.getApMode());
                }
                // The radio counts as open when the chosen SSID's radio state is "Enable", in any
                // case.
                DeviceRadioInfo radioDevice = getRadio(ssid, type, enable.equalsIgnoreCase(ssid.getRadioState()));
                // mac 为空的时候,查询对应的radio mac
                if (Utils.isEmpty(radioDevice.getRadioMac()) || radioDevice.getRadioMac().equalsIgnoreCase(na)) {
                    // 根据设备id和channel信息查询
                    ManagedAPRadioStatus apRadio = managedAPRadioStatusDBService.queryByApId(device.getId(),
                            (int) ssid.getChannel(), new String[] { "mac" });
                    // The lookup narrows the SSID's long channel to int. A found record supplies
                    // its MAC, or "N/A" when it has none; no record leaves the radio MAC as it
                    // was.
                    if (apRadio != null) {
                        radioDevice.setRadioMac(apRadio.getMac() == null ? na : apRadio.getMac());
                    }
                }
                radios.add(radioDevice);
            } else {
                radios.add(getRadio(null, type, false));
            }
        });
        // AP Wireless
        dto.setRadioStatus(radios);
        // 获取接入客户端数量
        List<String> deviceIds = new ArrayList<>();
        deviceIds.add(device.getId());
        Long countClient = wirelessClientDBService.countClientSumByDevIds(deviceIds);
        dto.setAuthenticatedClient(countClient);
        if (device.getExtInfo() != null && !Utils.isEmpty(device.getExtInfo().getAcIdMngAp())) {
            // 有值则为受管AP,值为ac的id
            String acId = device.getExtInfo().getAcIdMngAp();
            // 设置管理的状态
            dto.setManagedStatus(device.getExtInfo().getAcManagedApStatus());
            // ip
            Device deviceBy = deviceDBService.queryBy(acId, new String[] { "sysName", "ipAddr" });
            // Managed-by reads "sysName(ipAddr)" of the controller, and managed id is the
            // controller's device id; with no controller record both stay "N/A".
            if (deviceBy != null) {
                // 设备id
                dto.setManagedId(deviceBy.getId());
                // 设备名称
                dto.setManagedBy(deviceBy.getSysName() + "(" + deviceBy.getIpAddr() + ")");
            }
            ManagedAPStatus managedAPStatus = managedAPStatusDBService.queryBySwitchIdAndApId(acId, device.getId(),
                    new String[] { "sysUpTime", "connetionTime" });
            // Uptime and connection time come from the controller's status record for this AP,
            // parsed with Long.valueOf and formatted by Utils.formatSysUpTime. They replace the
            // uptime that settingDeviceBaseInfo set.
            if (managedAPStatus != null) {
                // 运行时长
                dto.setUpTime(Utils.formatSysUpTime(Long.valueOf(managedAPStatus.getSysUpTime())));
                // 连接时长
                dto.setConnectionTime(Utils.formatSysUpTime(Long.valueOf(managedAPStatus.getConnetionTime())));
            }
            // 集群信息
            ClusterInfo clusterInfo = clusterInfoDBService.queryByDeviceId(acId, new String[]{
                "clusterMatser"
            });
            // Cluster is the master from the controller's cluster record.
            if (clusterInfo != null) {
                dto.setCluster(clusterInfo.getClusterMatser());
            }
        } else {
            // 独立运行
            dto.setManagedStatus("Standalone");
        }
        // The traffic fields stay "N/A" when there is no WLAN sample.
        dto.setRx(na);
        dto.setTx(na);
        dto.setTrafficUsage(na);
        WLANUtiliBytesHour wlan = wlanUtiliBytesMonitorService.queryLatest(device.getId());
        if (wlan != null) {
            double rx = 0.0;
            double tx = 0.0;
            if (wlan.getReceivedDiff() != null) {
                rx = wlan.getReceivedDiff();
            }
            if (wlan.getTransmittedDiff() != null) {
                tx = wlan.getTransmittedDiff();
            }
            // Usage is received plus transmitted, with a missing diff counted as 0. Each of the
            // three is scaled on its own by Utils.upgradePackage2Higher with 2 decimals and shown
            // as value plus unit; rx 1500 and tx 500 give a usage of 2000 before scaling.
            double usage = rx + tx;
            Map<String, Object> rxMap = Utils.upgradePackage2Higher(rx, 2);
            dto.setRx(rxMap.get("value").toString() + rxMap.get("unit").toString());
            Map<String, Object> txMap = Utils.upgradePackage2Higher(tx, 2);
            dto.setTx(txMap.get("value").toString() + txMap.get("unit").toString());
            Map<String, Object> usageMap = Utils.upgradePackage2Higher(usage, 2);
            dto.setTrafficUsage(usageMap.get("value").toString() + usageMap.get("unit").toString());
        }

    }

    /**
     * Builds one radio entry for a band. A null SSID forces isOpen to false and yields channel 0
     * with "N/A" protocol, band and MAC.
     */
    private DeviceRadioInfo getRadio(WirelessSSID ssid, String type, boolean isOpen) {
        String na = "N/A";
        if (ssid == null) {
            isOpen = false;
        }
        DeviceRadioInfo radio = new DeviceRadioInfo();
        radio.setChannel(ssid == null ? 0L : ssid.getChannel());
        radio.setProtocol(ssid == null ? na : ssid.getWifiMode());
        radio.setRadioBand(ssid == null ? na : ssid.getRadioBand());
        radio.setType(type);
        // An empty radio MAC on the SSID also becomes "N/A", which is what makes
        // settingAPDeviceInfo try the radio status lookup.
        radio.setRadioMac(ssid == null ? na : (Utils.isEmpty(ssid.getRadioMac()) ? na : ssid.getRadioMac()));
        radio.setIsOpen(isOpen);
        return radio;
    }

    /**
     * Switch to host view
     */
    @Override
    public PageOutDto<DeviceViewHostOutDto> getHostDevice(PagesInDto<NetworkInDto> input) throws Exception {
        // Host list. It uses the common filter-and-page path without vendor or model filters. Rows
        // add CPU and memory, only when the template has the monitor, and the OS taken from the
        // device template's extended infos. No org id is set.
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
        if (Utils.isEmpty(deviceRunType)) {
            deviceRunType = "1";
        }
        String deviceGroupId = input.getEntity().getDeviceGroupId();
        Map<String, String> sorts = input.getSorts();

        //过滤用户有权限的设备
        List<String> networksId = new ArrayList<>();
        // A request whose networks are all unreadable becomes an empty list; a null or empty
        // request passes through.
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
        // maximumUpTime is read in milliseconds, and a null or non-positive value adds no filter.
        if (maximumUpTime != null && maximumUpTime > 0) {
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

        // The sort key is renamed in the caller's map to the stored discoveryTime.
        if (sorts != null && sorts.containsKey("discoveredTimestamp")) {
            sorts.put("discoveryTime", sorts.get("discoveredTimestamp"));
            sorts.remove("discoveredTimestamp");
        }
        inputMap.put("sorts", sorts);

        // Page and full count share the filter map.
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
        // First pass: distinct template ids and device types, every device id, and alarm counters
        // seeded at 0.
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
        // Network id to network, for the name, site and auto-managed fields.
        for (Network network : networks) {
            networkId = network.getNetworkId();
            if (network != null && !Utils.isEmpty(networkId)) {
                id2Netork.put(networkId, network);
            }
        }

        // CPU and memory values, only for devices whose monitor setting is open.
        Map<String, List<DeviceMonitorValueOutDto>> cpuMonitorMap = this.getDeviceMonitor(deviceIds, MonitorCategoryEnum.CPU_UTILI.getValue());
        Map<String, List<DeviceMonitorValueOutDto>> memoryMonitorMap = this.getDeviceMonitor(deviceIds, MonitorCategoryEnum.MEMORY_UTILI.getValue());

        // Counters were seeded in the first pass, so every alarm can be counted.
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

            // The first loaded CPU value becomes an int, only when the template has the CPU
            // monitor.
            if (MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.CPU_UTILI.getValue()) && cpuMonitorMap.containsKey(deviceId)) {
                dto.setCpu(cpuMonitorMap.get(deviceId).get(0).getValue().intValue());
            }

            if (MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.MEMORY_UTILI.getValue()) && memoryMonitorMap.containsKey(deviceId)) {
                dto.setMemory(memoryMonitorMap.get(deviceId).get(0).getValue().intValue());
            }

            // OS defaults to "N/A" and is replaced by the value of the device template's first
            // extended info named "OS" (any case).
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

            // SNMP privilege is the stored text, or "N/A" when empty.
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
        // Other-device list. It follows the same path as the host list, but rows show the
        // sysObjectId and serial number instead of CPU, memory and OS. getBaseMap gets no monitor
        // or panel map. No org id is set.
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
        // A request whose networks are all unreadable becomes an empty list; a null or empty
        // request passes through.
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

        // The sort key is renamed in the caller's map to the stored discoveryTime.
        if (sorts != null && sorts.containsKey("discoveredTimestamp")) {
            sorts.put("discoveryTime", sorts.get("discoveredTimestamp"));
            sorts.remove("discoveredTimestamp");
        }
        inputMap.put("sorts", sorts);

        // Page and full count share the filter map.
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
        // First pass: distinct template ids and device types, every device id, and alarm counters
        // seeded at 0.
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

        // Counters were seeded in the first pass.
        this.getAlarmMap(deviceIds, infoNumber, warningNumber, criticalNumber);

        DeviceViewOtherOutDto dto = null;
        for (Device device : deviceList) {
            String deviceId = device.getId();
            dto = new DeviceViewOtherOutDto();
            this.settingDeviceBaseInfo(device, dto, id2Netork, devieType2DeviceCategory);

            dto.setInfoNumber(infoNumber.get(deviceId));
            dto.setWarningNumber(warningNumber.get(deviceId));
            dto.setCriticalNumber(criticalNumber.get(deviceId));

            // soid is the raw sysObjectId.
            dto.setSoid(device.getSysObjectId());
            if (!Utils.isEmpty(device.getSnmpPrivilege())) {
                dto.setSnmpPrivilege(device.getSnmpPrivilege());
            } else {
                dto.setSnmpPrivilege("N/A");
            }

            String sn = device.getExtInfo().getSerialNumber();
            // An empty serial shows "Not Supported".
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
        // Lists a device's sFlow interfaces, each with interface name, last counter and sample
        // receive times, and the newest rx and tx speed within a one-hour window. A null device id
        // returns an empty list.
        List<DeviceViewSflowOutDto> sflowInterfaceOutDtos = Lists.newArrayList();
        DeviceViewSflowOutDto dto = null;
        if (deviceId == null) {
            return sflowInterfaceOutDtos;
        }

        Date now = new Date();
        // The traffic lookups cover the span from one hour (3,600,000 ms) before the date
        // Utils.getCloseDate returns for now and 5, up to now.
        Date closeDate = Utils.getCloseDate(now, 5L);

        // 1 hour ago
        Date startTime = new Date(closeDate.getTime() - 1000 * 60 * 60);

        // sFlow interfaces of the device, fetched with index and the two last-receive times.
        List<SflowInterface> sflowInterfaces = this.sflowInterfaceDBService.queryByDeviceId(deviceId,
                new String[]{"index", "counterLastReceiveTime", "sampleLastReceiveTime"});

        List<Interface> interfaceDBList = this.interfaceDBService.queryByDeviceId(deviceId,
                new String[]{"index", "name"});
        // Maps interface ifIndex, as text, to interface name for labelling each sFlow interface.
        Map<String, String> indexToNameMap = Maps.newHashMap();
        if (!Utils.isEmpty(interfaceDBList)) {
            for (Interface inf : interfaceDBList) {
                indexToNameMap.put(String.valueOf(inf.getIndex()), inf.getName());
            }
        }

        // set properties
        for (SflowInterface sflowInterface : sflowInterfaces) {
            dto = new DeviceViewSflowOutDto();

            // The sFlow index is text. It has to parse as an integer for the traffic lookup below,
            // and it matches interfaces through the string form of their index.
            String index = sflowInterface.getIndex();
            dto.setIndex(index);

            // The interface name goes into interfaceType; an unknown index leaves it unset.
            if (indexToNameMap.containsKey(index)) {
                dto.setInterfaceType(indexToNameMap.get(index));
            }

            if (sflowInterface != null && sflowInterface.getCounterLastReceiveTime() != null) {
                dto.setCounterLastReceiveTime(sflowInterface.getCounterLastReceiveTime());
            }
            if (sflowInterface != null && sflowInterface.getSampleLastReceiveTime() != null) {
                dto.setSampleLastReceiveTime(sflowInterface.getSampleLastReceiveTime());
            }

            // Speeds default to "0bps" when no traffic record falls in the window.
            String rxSpeedBps = "0bps";
            String txSpeedBps = "0bps";
            // The newest traffic record of this port between the window start and now.
            PortTrafficHour portTraffic = this.portTrafficHourDBService.queryNewestByDeviceIdAndIndex(
                    deviceId, Integer.valueOf(index), startTime, now);
            if (portTraffic != null) {
                double rxSpeed = portTraffic.getReceivedSpeed() == null ? 0d : portTraffic.getReceivedSpeed().doubleValue();
                double txSpeed = portTraffic.getTransmittedSpeed() == null ? 0d : portTraffic.getTransmittedSpeed().doubleValue();
                // Speed is scaled in steps of 1000 with 2 decimals: below 1000 it stays in "bps",
                // and 2,500,000 is divided by 1,000,000 and shown with "Mbps". A null speed counts
                // as 0.
                if (rxSpeed < 1000) {
                    rxSpeedBps = Utils.formatDouble(rxSpeed, 2) + "bps";
                } else if (rxSpeed < 1000 * 1000) {
                    rxSpeedBps = Utils.formatDouble(rxSpeed / 1000, 2) + "Kbps";
                } else if (rxSpeed < 1000 * 1000 * 1000) {
                    rxSpeedBps = Utils.formatDouble(rxSpeed / 1000 / 1000, 2) + "Mbps";
                } else if (rxSpeed < 1000L * 1000 * 1000 * 1000) {
                    rxSpeedBps = Utils.formatDouble(rxSpeed / 1000 / 1000 / 1000, 2) + "Gbps";
                }

                // Transmit speed follows the same steps as receive speed.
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

	/**
	 * Fills controller fields only for devices of type "Wireless Controller" or "Unified Switch",
	 * in any case; other devices keep whatever the DTO already holds. Clustered device reads
	 * "members/peers" and managed AP reads "managed/all", both "0/0" by default.
	 */
	private void settingACDeviceInfo(final Device device, DeviceViewWirelessOutDto dto,
			Map<String, ClusterInfo> deviceId2ClusterInfo, Map<String, List<ClusterInfo>> cluster2ClusterInfos,
			Map<String, List<String>> deviceId2ApIds, Map<String, Device> deviceId2Device) {
		if (dto == null || device == null || (!device.getDeviceType().equalsIgnoreCase("Wireless Controller")
				&& !device.getDeviceType().equalsIgnoreCase("Unified Switch"))) {
			return ;
		}
		
		final String na = "N/A";
		// Defaults that remain when no cluster or AP data exists.
		dto.setCluster(na);
		dto.setManagedAP(na);
		dto.setClusterID(na);
		dto.setClusteredDevice("0/0");
		dto.setWlanSwitchOperationalStatus(na);
		dto.setAuthenticatedClient(0L);
		
		//WlanSwitchOperationalStatus
		DeviceExtInfo extInfo = device.getExtInfo();
		// WLAN switch operational status is the extended info's wsMode, or "N/A".
		dto.setWlanSwitchOperationalStatus((null != extInfo && extInfo.getWsMode() != null)?extInfo.getWsMode():na);
		
		//deviceType = Wireless Controller , Unified Switch. devRunType = 1
		ClusterInfo clusterInfo = deviceId2ClusterInfo.get(device.getId());
		// Cluster fields are filled only when the device has a cluster record with a master.
		if(clusterInfo != null && !Utils.isEmpty(clusterInfo.getClusterMatser()) ) {
			String clusterMaster = clusterInfo.getClusterMatser();
			dto.setCluster(clusterMaster);
			dto.setClusterID(clusterInfo.getClusterId());
			// A record without peer switches gives "0/0".
			if(Utils.isEmpty(clusterInfo.getPeerSwitchs())) {
				dto.setClusteredDevice("0/0");
			}else {
				// Peers are the distinct non-empty peer IPs. A member counts when its device's IP
				// is one of them and its run type is "1". Three peer IPs with two matching managed
				// members give "2/3".
				int mngCnt = 0;
				List<String>ips = new ArrayList<String>();
				for(ClusterPeerSwitch peer:clusterInfo.getPeerSwitchs()) {
					if(peer == null ||Utils.isEmpty(peer.getIp())) {
						continue;
					}
					if(!ips.contains(peer.getIp())) {
						ips.add(peer.getIp());
					}
				}
				if(!Utils.isEmpty(ips)) {
					// Members come from the master's grouped records built by buildClusterInfos. A
					// master with no group counts no members.
					List<ClusterInfo>clusterInfos = cluster2ClusterInfos.get(clusterMaster);
					if(Utils.isEmpty(clusterInfos)) {
						clusterInfos =  new ArrayList<ClusterInfo>();
					}
					for(ClusterInfo item :clusterInfos ) {
						if(item == null || Utils.isEmpty(item.getDeviceId()) ) {
							continue;
						}
						String deviceId = item.getDeviceId();
						Device clusterDevice = deviceId2Device.get(deviceId);
						if(clusterDevice != null && ips.contains(clusterDevice.getIpAddr()) && 
								"1".equalsIgnoreCase(clusterDevice.getDeviceRunType())) {
							mngCnt+=1;
						}
					}
				}
				dto.setClusteredDevice(mngCnt + "/" + ips.size());
			}
		}
			
			
		// Managed AP is the number of the device's directly managed AP ids with run type "1" over
		// the number of all of them: five APs with four managed give "4/5". Clients are summed
		// over those AP ids.
		List<String> apIds = deviceId2ApIds.get(device.getId());
		if(Utils.isEmpty(apIds)) {
			dto.setManagedAP("0/0");
			dto.setAuthenticatedClient(0L);
		}else {
			Long managedAp = deviceDBService.countByDevTypeAndDevRunType(null, "1",apIds);
			dto.setManagedAP(managedAp+"/"+ apIds.size());
			dto.setAuthenticatedClient(wirelessClientDBService.countClientSumByDevIds(apIds));
		}	
	}

	/**
	 * Sets the maximum AP count from the first extended info named "MaxManagedAP" (any case) when
	 * its value is numeric. A non-numeric first match also ends the search, leaving the count
	 * unset.
	 */
	private void setMaxManagedAP(DeviceViewWirelessOutDto dto, DeviceTemplate deviceTemplate) {
		if (Utils.isEmpty(deviceTemplate.getExtendedInfos())) {
			return;
		}
		for (OIDEnumValue ext : deviceTemplate.getExtendedInfos()) {
			if (!ext.getName().equalsIgnoreCase("MaxManagedAP")) {
				continue;
			}

			if (Utils.isNumeric(ext.getValue())) {
				dto.setMaxManagedAP(Integer.valueOf(ext.getValue()));
			}
			break;
		}
	}

	/**
	 * Lists a device's PoE ports in status "on", with limit, power, voltage and current, or an
	 * empty list when there are none. The power limit shown depends on the user-defined limit and
	 * the device's model.
	 */
	@Override
	public List<DeviceViewPoeOutDto> listDevicePoeCriterias(String deviceId) {
		List<DeviceViewPoeOutDto> outList = new ArrayList<DeviceViewPoeOutDto>();
		DeviceViewPoeOutDto out = null;
		List<PortPoEInfo> poeInterfaces = portPoEInfoDBService.queryPoeInfoByDeviceIdAndStatus(deviceId, "on",
				new String[] { "portIndex", "powerLimit", "power", "voltage", "current", "userDefined" });
		if (Utils.isEmpty(poeInterfaces)) {
			return outList;
		}

		// Only the model (moduleType) is fetched, to pick the limit rule.
		Device device = deviceDBService.queryBy(deviceId, new String[] { "moduleType" });

		String userDefined = null;
		String powerLimit = null;
		for (PortPoEInfo poe : poeInterfaces) {
			out = new DeviceViewPoeOutDto();
			userDefined = Utils.isEmpty(poe.getUserDefined()) ? "" : poe.getUserDefined();
			powerLimit = Utils.isEmpty(poe.getPowerLimit())?"":poe.getPowerLimit();

			// With a user-defined limit, one model shows it in place of the limit. A second model
			// does the same only when it is a positive integer, and Integer.valueOf throws on
			// non-numeric text. Any other model shows "user(limit)", such as "15(30)". An empty
			// user-defined value keeps the stored limit, or "" when that is empty.
			if (!Utils.isEmpty(userDefined)) {
				if (device != null && "DGS-1210-24P".equals(device.getModuleType())) {
					powerLimit = userDefined;
				} else if (device != null && "DGS-1100-26MPP".equals(device.getModuleType())) {
					if (Integer.valueOf(userDefined) > 0) {
						powerLimit = userDefined;
					}
				} else {
					powerLimit = userDefined + "(" + powerLimit + ")";
				}
			}
			out.setPowerLimit(powerLimit);
			out.setCurrent(poe.getCurrent());
			out.setPortIndex(poe.getPortIndex());
			out.setPower(poe.getPower());
			out.setVoltage(poe.getVoltage());
			outList.add(out);
		}
		return outList;
	}

	/**
	 * Returns the newest CPU, memory or temperature values per device for the given category, but
	 * only for devices whose monitor setting has that category open. Any other category id yields
	 * an empty map.
	 */
	private Map<String, List<DeviceMonitorValueOutDto>> getDeviceMonitor(List<String> deviceIds,
			String monitorCategoryId) throws Exception {
		Map<String, List<DeviceMonitorValueOutDto>> outMap = new HashMap<String, List<DeviceMonitorValueOutDto>>();
		DeviceMonitorValueOutDto out = null;
		List<DeviceMonitorSetting> settings = deviceMonitorSettingDBService.queryByDeviceIds(deviceIds,
				new String[] { "generalMonitorSettings", "deviceId" });
		if (Utils.isEmpty(settings)) {
			return outMap;
		}

		boolean isOpen = false;
		List<GeneralMonitorSetting> generalMonitorSettings = null;
		List<String> monitorDeivceIds = new ArrayList<String>();
		// The first general setting that matches the category (any case) decides, and a null open
		// flag counts as closed. A device without a matching setting is skipped.
		for (DeviceMonitorSetting setting : settings) {
			if (setting == null) {
				continue;
			}
			isOpen = false;
			generalMonitorSettings = setting.getGeneralMonitorSettings();
			if (Utils.isEmpty(generalMonitorSettings)) {
				continue;
			}

			for (GeneralMonitorSetting generalMonitorSetting : generalMonitorSettings) {
				if (generalMonitorSetting != null
						&& monitorCategoryId.equalsIgnoreCase(generalMonitorSetting.getCategoryId())) {
					isOpen = generalMonitorSetting.getIsOpen() == null ? false
							: generalMonitorSetting.getIsOpen().booleanValue();
					break;
				}
			}

			if (isOpen) {
				monitorDeivceIds.add(setting.getDeviceId());
			}

		}

		if (!Utils.isEmpty(monitorDeivceIds)) {
			if (MonitorCategoryEnum.CPU_UTILI.getValue().equalsIgnoreCase(monitorCategoryId)) {
				List<CPUUtiliHour> cpuUtilizations = cpuMonitorService.queryNewestMonitorByDeviceIds(monitorDeivceIds);
				if (!Utils.isEmpty(cpuUtilizations)) {
					for (CPUUtiliHour item : cpuUtilizations) {
						// A device gets a key once it has any record, even when every value is
						// null. That leaves an empty list, which the switch views still report as
						// state "true".
						if (!outMap.containsKey(item.getDeviceId())) {
							outMap.put(item.getDeviceId(), new ArrayList<DeviceMonitorValueOutDto>());
						}

						if (item.getAvgValue() != null) {
							out = new DeviceMonitorValueOutDto();
							// CPU and memory entries use the unit id as label. The average is
							// truncated to a whole number by longValue and formatted with 0
							// decimals, so 37.8 becomes 37.
							out.setUnitValue(item.getUnitId() + "");
							out.setValue(Utils.formatDouble(item.getAvgValue().longValue(), 0));
							outMap.get(item.getDeviceId()).add(out);
						}

					}
				}
			} else if (MonitorCategoryEnum.MEMORY_UTILI.getValue().equalsIgnoreCase(monitorCategoryId)) {
				List<MemoryUtiliHour> memoryUtilizations = memoryMonitorService
						.queryNewestMonitorByDeviceIds(monitorDeivceIds);
				if (!Utils.isEmpty(memoryUtilizations)) {
					for (MemoryUtiliHour item : memoryUtilizations) {
						if (!outMap.containsKey(item.getDeviceId())) {
							outMap.put(item.getDeviceId(), new ArrayList<DeviceMonitorValueOutDto>());
						}

						if (item.getAvgValue() != null) {
							out = new DeviceMonitorValueOutDto();
							out.setUnitValue(item.getUnitId() + "");
							out.setValue(Utils.formatDouble(item.getAvgValue().longValue(), 0));
							outMap.get(item.getDeviceId()).add(out);
						}
					}
				}
			} else if (MonitorCategoryEnum.TEMPERATURE.getValue().equalsIgnoreCase(monitorCategoryId)) {
				List<TemperatureHour> temperatureHours = temperatureMonitorService
						.queryNewestMonitorByDeviceIds(monitorDeivceIds);
				if (!Utils.isEmpty(temperatureHours)) {
					for (TemperatureHour item : temperatureHours) {
						if (!outMap.containsKey(item.getDeviceId())) {
							outMap.put(item.getDeviceId(), new ArrayList<DeviceMonitorValueOutDto>());
						}

						if (item.getCurrentValue() != null) {
							out = new DeviceMonitorValueOutDto();
							// Temperature entries are labelled per unit and sensor, so unit 1
							// sensor 2 gives "UnitID1-TEMP2". The current value is truncated to a
							// whole number.
							out.setUnitValue("UnitID" + item.getUnitId() + "-TEMP" + item.getTemperatureId());
							out.setValue(Utils.formatDouble(item.getCurrentValue().longValue(), 0));
							outMap.get(item.getDeviceId()).add(out);
						}
					}
				}
			}
		}
		return outMap;
	}

	/**
	 * Exports the switch list as CSV. It sets the caller's input to page 1 with 5000 rows, runs
	 * getSwitchDevice, maps each row to an export row, then picks the row type and title from the
	 * requested supported monitor id. Rows beyond the first 5000 are not exported. A null input or
	 * an empty result still writes an empty CSV.
	 */
	@Override
	public void exportSwitchDevice(PagesInDto<NetworkInDto> input, HttpServletResponse response) throws Exception {

		List<DeviceExportOutDto> datas = new ArrayList<>();
		if (input == null || input.getEntity() == null) {
			this.exportUtils.createCsv(datas, "Switch Information ", response);
			return;
		}
		NetworkInDto networkInDto = input.getEntity();
		int pageSize = 5000;
		input.setPageNo(1);
		input.setPageSize(pageSize);
		// Reuses the full switch list, so export cells carry the same "N/A" and "Not Supported"
		// texts.
		PageOutDto<DeviceViewSwitchOutDto> rs = this.getSwitchDevice(input);
		if (rs == null || Utils.isEmpty(rs.getList())) {
			this.exportUtils.createCsv(datas, "Switch Information ", response);
			return;
		}
		for (DeviceViewSwitchOutDto outDto : rs.getList()) {
			DeviceExportOutDto data = new DeviceExportOutDto();
			// The alarm text names each level that has at least one alarm, such as
			// "info,critical".
			data.setAlarm(getAlarmLevelDes(outDto.getInfoNumber(), outDto.getWarningNumber(),
					outDto.getCriticalNumber()));
			data.setActivated_License(outDto.getActivatedLicenseValue());
			data.setAttached_On_Probe(outDto.getProbeName());
			data.setCurrent_Active_License(outDto.getCurrentActiveLicense());
			data.setDevice_Category(outDto.getCategory());
			data.setDevice_Type(outDto.getDeviceTypeName());
			data.setDHCP_Status(outDto.getDhcpStatus());
			data.setFW_Version(outDto.getFwVersion());
			data.setInterface_Count(outDto.getInterfaceNumber());
			data.setIP(outDto.getIpAddr());
			data.setLACP_Status(outDto.getLacpStatus());
			// An empty cell when there is no last-seen date; otherwise convertDate2String formats
			// it with a null pattern.
			data.setLatest_Discovered_Time(
					(outDto.getLastSeen() == null) ? "" : exportUtils.convertDate2String(outDto.getLastSeen(), null));
			data.setLLDP_Status(outDto.getLldpStatus());
			data.setMAC(outDto.getMacAddr());
			// Value columns are formatted only in state "true"; otherwise the state text ("N/A",
			// "Not Supported") is exported as is.
			if ("true".equalsIgnoreCase(outDto.getMemoryState())) {
				List<DeviceMonitorValueOutDto> list = outDto.getMemoryValue();
				data.setMemory_Utilization(formatExportData(list, "%"));
			} else {
				data.setMemory_Utilization(outDto.getMemoryState());
			}
			if ("true".equalsIgnoreCase(outDto.getCpuState())) {
				List<DeviceMonitorValueOutDto> list = outDto.getCpuValue();
				data.setCPU_Utilization(formatExportData(list, "%"));
			} else {
				data.setCPU_Utilization(outDto.getCpuState());
			}
			if ("true".equalsIgnoreCase(outDto.getTemperatureState())) {
				List<DeviceMonitorValueOutDto> list = outDto.getTemperatureValue();
				data.setTemperature(formatExportData(list, outDto.getTemperatureUnit()));
			} else {
				data.setTemperature(outDto.getTemperatureState());
			}
			data.setModel_Name(outDto.getModelName());
			data.setNetwork(outDto.getNetworkName());
			data.setPOE_Status(outDto.getPoeStatus());
			data.setRMON_Status(outDto.getRmonStatus());
			data.setSafeguard_Engine_Status(outDto.getSafeguardEngineStatus());
			data.setVendor(outDto.getVendor());
			data.setUpTime(outDto.getUpTime());
			data.setTrap_Status(outDto.getTrapStatus());
			data.setTotal_Flash(outDto.getFlash());
			data.setSystem_Name(outDto.getSysName());
			data.setSyslog_Status(outDto.getSyslogStatus());
			data.setStatus(outDto.getStatus());
			data.setStack_Info(outDto.getStackStatus());
			data.setSSH_Status(outDto.getSshStatus());
			data.setSpanning_Tree(outDto.getSpanningTree());
			data.setSNTP_Status(outDto.getSntpStatus());
			data.setSite_Name(outDto.getSiteName());
			data.setSFlow_State(outDto.getSFlowAgentState());
			data.setSerial_Number(outDto.getSerialNumber());
			data.setSFlow_Agent_Address(outDto.getSFlowAgentAddress());
			data.setSFlow_Version(outDto.getSFlowVersion());
			data.setSFlow_State(outDto.getSFlowAgentState());
			data.setHardware_Version(outDto.getHwVersion());
			data.setDiscovered_Time(
					(outDto.getDiscoveredTime() == null) ? "" : exportUtils.convertDate2String(outDto.getDiscoveredTime(), null));
			datas.add(data);
		}
		// "SflowProfile" exports the sFlow row type, "PortPoEInfo" exports the switch row type
		// under the PoE title, and anything else exports the switch row type.
		// BeanUtils.copyProperties copies by matching property name, so only fields that exist in
		// the target type reach the CSV.
		if ("SflowProfile".equals(networkInDto.getSupportedMonitorId())) {
			List<DeviceSflowExportOutDto> sflowDatas = new ArrayList<>();
			DeviceSflowExportOutDto sflowExport;
			for (DeviceExportOutDto deviceExportOutDto : datas) {
				sflowExport = new DeviceSflowExportOutDto();
				BeanUtils.copyProperties(deviceExportOutDto, sflowExport);
				sflowDatas.add(sflowExport);
			}

			this.exportUtils.createCsv(sflowDatas, "Switch Sflow Information ", response);
		} else if ("PortPoEInfo".equals(networkInDto.getSupportedMonitorId())) {
			List<DeviceViewSwitchExportOutDto> sflowDatas = new ArrayList<>();
			DeviceViewSwitchExportOutDto sflowExport;
			for (DeviceExportOutDto deviceExportOutDto : datas) {
				sflowExport = new DeviceViewSwitchExportOutDto();
				BeanUtils.copyProperties(deviceExportOutDto, sflowExport);
				sflowDatas.add(sflowExport);
			}

			this.exportUtils.createCsv(sflowDatas, "Switch PoE Information ", response);
		} else {
			List<DeviceViewSwitchExportOutDto> sflowDatas = new ArrayList<>();
			DeviceViewSwitchExportOutDto sflowExport;
			for (DeviceExportOutDto deviceExportOutDto : datas) {
				sflowExport = new DeviceViewSwitchExportOutDto();
				BeanUtils.copyProperties(deviceExportOutDto, sflowExport);
				sflowDatas.add(sflowExport);
			}
			this.exportUtils.createCsv(sflowDatas, "Switch  Information ", response);
		}

	}

	/**
	 * Turns monitor values into a JSON array of {ID, value} through Utils.obj2JsonStr, where each
	 * value is the number followed by the unit, such as "%". An empty or null list returns null.
	 */
	private String formatExportData(List<DeviceMonitorValueOutDto> list, String unit) {
		if (!Utils.isEmpty(list)) {
			List<IDAndValueOutDto> rs = new ArrayList<>();
			list.forEach(t -> {
				IDAndValueOutDto item = new IDAndValueOutDto();
				item.setID(t.getUnitValue());
				item.setValue(t.getValue() + unit);
				rs.add(item);
			});
			return Utils.obj2JsonStr(rs);
		}
		return null;
	}

    /**
     * Exports the wireless controller list as CSV from page 1 with 5000 rows, changing the
     * caller's input. A null input or an empty result writes an empty CSV.
     */
    @Override
    public void exportWirelessDevice(PagesInDto<NetworkInDto> input, HttpServletResponse response) throws Exception {
        List<WirlessControllerExportOutDto> datas = new ArrayList<>();

        if (input == null || input.getEntity() == null) {
            exportUtils.createCsv(datas, "Wireless Controller Information ", response);
            return;
        }

        int pageSize = 5000;
        input.setPageNo(1);
        input.setPageSize(pageSize);
        PageOutDto<DeviceViewWirelessOutDto> rs = this.getWirelessDevice(input);
        if (rs == null || Utils.isEmpty(rs.getList())) {
            exportUtils.createCsv(datas, "Wireless Controller Information ", response);
            return;
        }
        WirlessControllerExportOutDto data = null;
        for (DeviceViewWirelessOutDto outDto : rs.getList()) {
            data = new WirlessControllerExportOutDto();
            data.setAlarm(this.getAlarmLevelDes(outDto.getInfoNumber(), outDto.getWarningNumber(),
                    outDto.getCriticalNumber()));
            data.setAttached_On_Probe(outDto.getProbeName());
            // CPU and memory become "n%", or "" when unset.
            data.setCPU_Utilization(outDto.getCpu() == null ? "" : outDto.getCpu() + "%");
            data.setAuthenticated_Client(outDto.getAuthenticatedClient() + "");
            data.setFW_Version(outDto.getFwVersion());
            data.setHardware_Version(outDto.getHwVersion());
            data.setInterface_Count(outDto.getInterfaceNumber());
            data.setIP(outDto.getIpAddr());
            data.setLACP_Status(outDto.getLacpStatus());
            data.setLatest_Discovered_Time(outDto.getLastSeen() == null ? ""
                    : exportUtils.convertDate2String(outDto.getLastSeen(), null));
            data.setLLDP_Status(outDto.getLldpStatus());
            data.setMAC(outDto.getMacAddr());
            data.setMemory_Utilization(outDto.getMemory() == null ? "" : outDto.getMemory() + "%");
            data.setModel_Name(outDto.getModelName());
            // The network column is always exported empty.
            data.setNetwork("");
            data.setPOE_Status(outDto.getPoeStatus());
            data.setRMON_Status(outDto.getRmonStatus());
            data.setSafeguard_Engine_Status(outDto.getSafeguardEngineStatus());
            data.setVendor(outDto.getVendor());
            data.setUpTime(outDto.getUpTime());
            data.setTrap_Status(outDto.getTrapStatus());
            data.setTotal_Flash(outDto.getFlash());
            data.setSystem_Name(outDto.getSysName());
            data.setSyslog_Status(outDto.getSyslogStatus());
            data.setStatus(outDto.getStatus());
            data.setSSH_Status(outDto.getSshStatus());
            data.setSpanning_Tree(outDto.getSpanningTree());
            data.setSNTP_Status(outDto.getSntpStatus());
            data.setSite_Name(outDto.getSiteName());
            data.setSerial_Number(outDto.getSerialNumber());
            data.setCluster_ID(outDto.getClusterID());
            data.setCluster_Master(outDto.getCluster());
            // Each "/" in the counts is doubled, so "2/3" is written as "2//3".
            data.setClustered_Device(outDto.getClusteredDevice().replace("/", "//"));
            data.setWLAN_Switch_Operational_Status(outDto.getWlanSwitchOperationalStatus());
            data.setManaged_AP(outDto.getManagedAP().replace("/", "//"));
            data.setMax_Managed_AP(outDto.getMaxManagedAP() + "");
            data.setDHCP_Status(outDto.getDhcpStatus());
            data.setDevice_Category(outDto.getCategory());
            data.setDevice_Type(outDto.getDeviceTypeName());
            data.setDiscovered_Time(outDto.getDiscoveredTime() == null ? ""
                    : exportUtils.convertDate2String(outDto.getDiscoveredTime(), null));
            datas.add(data);
        }
        exportUtils.createCsv(datas, "Wireless Controller Information ", response);
    }

    /**
     * Exports the AP list as CSV from page 1 with 5000 rows, changing the caller's input. A null
     * entity or an empty result writes an empty CSV.
     */
    @Override
    public void exportAPDevice(PagesInDto<NetworkInDto> input, HttpServletResponse response) throws Exception {
        List<AccessPointDataExportOutDto> datas = new ArrayList<>();

        if (input.getEntity() == null) {
            exportUtils.createCsv(datas, "Access Poin Information", response);
            return;
        }

        int pageSize = 5000;
        input.setPageNo(1);
        input.setPageSize(pageSize);
        PageOutDto<DeviceViewAPOutDto> rs = this.getAPDevice(input);
        if (rs == null || Utils.isEmpty(rs.getList())) {
            exportUtils.createCsv(datas, "Access Poin Information", response);
            return;
        }
        AccessPointDataExportOutDto data = null;
        for (DeviceViewAPOutDto outDto : rs.getList()) {
            data = new AccessPointDataExportOutDto();
            data.setAlarm(this.getAlarmLevelDes(outDto.getInfoNumber(), outDto.getWarningNumber(),
                    outDto.getCriticalNumber()));
            data.setFW_Version(outDto.getFwVersion());
            data.setHardware_Version(outDto.getHwVersion());
            data.setIP(outDto.getIpAddr());
            data.setMAC(outDto.getMacAddr());
            data.setModel_Name(outDto.getModelName());
            data.setNetwork(outDto.getNetworkName());
            data.setVendor(outDto.getVendor());
            data.setUpTime(outDto.getUpTime());
            data.setSystem_Name(outDto.getSysName());
            data.setStatus(outDto.getStatus());
            data.setCluster_Master(outDto.getCluster());
            data.setDevice_Category(outDto.getCategory());
            data.setDevice_Type(outDto.getDeviceTypeName());
            data.setAuthenticated_Client(outDto.getAuthenticatedClient());
            data.setCluster_Master(outDto.getCluster());
            data.setLocation(outDto.getLaction());
            data.setManaged_By(outDto.getManagedBy());
            data.setManaged_Status(outDto.getManagedStatus());
            data.setOperation_Mode(outDto.getOperationMode());
            data.setTX(outDto.getTx());
            data.setRX(outDto.getRx());
            // The radio list is flattened into text by makeRadioStatus.
            data.setRadio_Status(this.makeRadioStatus(outDto.getRadioStatus()));
            data.setTraffic_Usage(outDto.getTrafficUsage());
            data.setDiscovered_Time(outDto.getDiscoveredTime() == null ? ""
                    : exportUtils.convertDate2String(outDto.getDiscoveredTime(), null));
            datas.add(data);
        }
        exportUtils.createCsv(datas, "Access Poin Information", response);
    }

    /**
     * Joins the radios as "type - ON/OFF" entries separated by "/".
     */
    private String makeRadioStatus(List<DeviceRadioInfo> radioInfos) {
        // Every entry ends with "/", so the last character is cut off unless nothing was added; an
        // empty list returns "". getIsOpen is unboxed, so it has to be non-null.
        String resString = "";
        for (DeviceRadioInfo deviceRadioInfo : radioInfos) {
            String isOpenString = deviceRadioInfo.getIsOpen() ? "ON" : "OFF";
            resString += String.format("%s - %s/", deviceRadioInfo.getType(), isOpenString);
        }
        if (resString.isEmpty()) {
            return resString;
        }
        return resString.substring(0, resString.length() - 1);
    }

    /**
     * Exports the host list as CSV from page 1 with 5000 rows, changing the caller's input.
     */
    @Override
    public void exportHostDevice(PagesInDto<NetworkInDto> input, HttpServletResponse response) throws Exception {
        List<HostDeviceExportOutDto> datas = new ArrayList<>();

        if (input == null || input.getEntity() == null) {
            exportUtils.createCsv(datas, "Host Information", response);
            return;
        }

        int pageSize = 5000;
        input.setPageNo(1);
        input.setPageSize(pageSize);
        PageOutDto<DeviceViewHostOutDto> rs = this.getHostDevice(input);
        if (rs == null || Utils.isEmpty(rs.getList())) {
            exportUtils.createCsv(datas, "Host Information", response);
            return;
        }
        HostDeviceExportOutDto data = null;
        for (DeviceViewHostOutDto outDto : rs.getList()) {
            data = new HostDeviceExportOutDto();
            data.setAlarm(this.getAlarmLevelDes(outDto.getInfoNumber(), outDto.getWarningNumber(),
                    outDto.getCriticalNumber()));
            data.setIP(outDto.getIpAddr());
            data.setMAC(outDto.getMacAddr());
            data.setNetwork(outDto.getNetworkName());
            // Commas in the uptime text become dots, so the field holds no comma in the CSV.
            data.setUpTime(Utils.isEmpty(outDto.getUpTime()) ? "" : outDto.getUpTime().replace(",", "."));
            data.setSystem_Name(outDto.getSysName());
            data.setStatus(outDto.getStatus());
            data.setDevice_Category(outDto.getCategory());
            data.setDevice_Type(outDto.getDeviceTypeName());
            data.setOS(outDto.getOs());
            data.setCPU_Utilization(outDto.getCpu() == null ? "" : outDto.getCpu() + "%");
            data.setMemory_Utilization(outDto.getMemory() == null ? "" : outDto.getMemory() + "%");
            data.setSite_Name(outDto.getSiteName());
            data.setLatest_Discovered_Time(outDto.getLastSeen() == null ? ""
                    : exportUtils.convertDate2String(outDto.getLastSeen(), null));
            data.setDiscovered_Time(outDto.getDiscoveredTime() == null ? ""
                    : exportUtils.convertDate2String(outDto.getDiscoveredTime(), null));
            datas.add(data);
        }
        exportUtils.createCsv(datas, "Host Information", response);
    }

    /**
     * Exports other devices as CSV from page 1 with 5000 rows, changing the caller's input.
     */
    @Override
    public void exportOtherDevice(PagesInDto<NetworkInDto> input, HttpServletResponse response) throws Exception {
        List<OtherDeviceExportOutDto> datas = new ArrayList<>();

        if (input == null || input.getEntity() == null) {
            exportUtils.createCsv(datas, "Other Device Information", response);
            return;
        }

        int pageSize = 5000;
        input.setPageNo(1);
        input.setPageSize(pageSize);
        PageOutDto<DeviceViewOtherOutDto> rs = this.getOtherDevice(input);
        if (rs == null || Utils.isEmpty(rs.getList())) {
            exportUtils.createCsv(datas, "Other Device Information", response);
            return;
        }
        OtherDeviceExportOutDto data = null;
        for (DeviceViewOtherOutDto outDto : rs.getList()) {
            data = new OtherDeviceExportOutDto();
            data.setAlarm(this.getAlarmLevelDes(outDto.getInfoNumber(), outDto.getWarningNumber(),
                    outDto.getCriticalNumber()));
            data.setIP(outDto.getIpAddr());
            data.setMAC(outDto.getMacAddr());
            data.setNetwork(outDto.getNetworkName());
            data.setUpTime(outDto.getUpTime());
            data.setSystem_Name(outDto.getSysName());
            data.setStatus(outDto.getStatus());
            data.setDevice_Category(outDto.getCategory());
            data.setDevice_Type(outDto.getDeviceTypeName());
            data.setSite_Name(outDto.getSiteName());
            // The latest discovered time is rebuilt from the epoch-millisecond last-seen
            // timestamp.
            data.setLatest_Discovered_Time(outDto.getLastSeenTimestamp() == null ? ""
                    : exportUtils.convertDate2String(new Date(outDto.getLastSeenTimestamp()), null));
            data.setDiscovered_Time(outDto.getDiscoveredTime() == null ? ""
                    : exportUtils.convertDate2String(outDto.getDiscoveredTime(), null));
            data.setSerialNumber(outDto.getSerialNumber());
            datas.add(data);
        }
        exportUtils.createCsv(datas, "Other Device Information", response);
    }

    /**
     * All-device list across run types. It filters only on non-empty criteria and fetches a fixed
     * field list through pageDevicesPro; it needs no templates, alarms or lookups, because network
     * and site names come with each device. Unlike the other lists, a request with no readable
     * network returns an empty page with total 0.
     */
    @Override
    public PageOutDto<DeviceViewDeviceOutDto> getAllDevice(PagesInDto<NetworkInDto> input) {
        PageOutDto<DeviceViewDeviceOutDto> rs = new PageOutDto<>();
        List<DeviceViewDeviceOutDto> deviceDtos = new ArrayList<>();
        DeviceViewDeviceOutDto out = null;
        // A missing entity is replaced by an empty one on the caller's input, so the filters below
        // read nulls.
        if (input.getEntity() == null) {
            input.setEntity(new NetworkInDto());
        }
        if (input == null || input.getEntity() == null) {
            return rs;
        }

        Integer pageSize = input.getPageSize();
        Integer pageIndex = input.getPageNo();
        List<String> inputNetworkIds = input.getEntity().getNetworkIds();
        List<String> deviceTypes = input.getEntity().getDeviceTypes();
        List<String> deviceStatus = input.getEntity().getDeviceStatus();
        String networkName = input.getEntity().getNetworkName();
        String siteName = input.getEntity().getSiteName();
        String sysName = input.getEntity().getSysName();
        String ip = input.getEntity().getIpAddr();
        String vendorName = input.getEntity().getVendorName();
        List<String> deviceSecondaryTypes = input.getEntity().getDeviceSecondaryTypes();
        String modelName = input.getEntity().getModelName();
        String macAddr = input.getEntity().getMacAddr();
        String deviceRunType = input.getEntity().getDeviceRunType();

        // the output field discoveredTimestamp is sorted by the stored discoveryTime
        Map<String, String> sorts = input.getSorts();
        if (sorts != null && sorts.containsKey("discoveredTimestamp")) {
            sorts.put("discoveryTime", sorts.get("discoveredTimestamp"));
            sorts.remove("discoveredTimestamp");
        }

        String na = "N/A";

        // keep only the networks the current user may read
        List<String> vaildNetworksId = new ArrayList<>();
        if (!Utils.isEmpty(inputNetworkIds)) {
            for (String networkId : inputNetworkIds) {
                if (this.checkUserReadAuthority(networkId)) {
                    vaildNetworksId.add(networkId);
                }
            }
            inputNetworkIds = vaildNetworksId;
        }
        // Returning here skips both store queries when no network is requested or readable.
        if (Utils.isEmpty(inputNetworkIds)) {
            rs.setList(deviceDtos);
            rs.setTotal(0L);
            return rs;
        }

        // Unlike the other lists, each filter key is added only when non-empty; only macAddr and
        // sorts go in unconditionally.
        Map<String, Object> inputMap = Maps.newHashMap();
        inputMap.put("pageNo", pageIndex);
        inputMap.put("pageSize", pageSize);
        if (!Utils.isEmpty(deviceSecondaryTypes))
            inputMap.put("deviceSecondaryTypes", deviceSecondaryTypes);
        if (!Utils.isEmpty(modelName))
            inputMap.put("modelName", modelName);
        if (!Utils.isEmpty(ip))
            inputMap.put("ip", ip);
        inputMap.put("network", inputNetworkIds);
        if (!Utils.isEmpty(deviceRunType))
            inputMap.put("deviceRunType", deviceRunType);
        if (!Utils.isEmpty(deviceTypes))
            inputMap.put("deviceTypes", deviceTypes);
        if (!Utils.isEmpty(siteName))
            inputMap.put("siteName", siteName);
        if (!Utils.isEmpty(networkName))
            inputMap.put("networkName", networkName);
        if (!Utils.isEmpty(vendorName))
            inputMap.put("vendorName", vendorName);
        inputMap.put("macAddr", macAddr);
        if (!Utils.isEmpty(deviceStatus))
            inputMap.put("status", deviceStatus);
        if (!Utils.isEmpty(sysName))
            inputMap.put("sysName", sysName);
        inputMap.put("sorts", sorts);

        // The page is fetched with this field list, while the count uses the same filter map.
        List<Device> deviceList = this.deviceDBService.pageDevicesPro(inputMap,
                new String[] { "deviceType", "deviceRunType", "status", "deviceSecondaryType", "discoveryTime", "ipAddr",
                        "macAddr", "moduleType", "networkId", "networkName", "siteName", "sysName", "vendor",
                        "sysObjectId", "discoveryStatus", "ipAlias" });
        Long total = this.deviceDBService.pageCount(inputMap);

        if (Utils.isEmpty(deviceList)) {
            deviceList = Lists.newArrayList();
        }

        if (total == null) {
            total = 0L;
        }

        for (Device device : deviceList) {
            out = new DeviceViewDeviceOutDto();
            out.setCategory(device.getDeviceType() == null ? na : device.getDeviceType());
            out.setDeviceRunType(device.getDeviceRunType());
            out.setDeviceTypeName(device.getDeviceSecondaryType() == null ? na : device.getDeviceSecondaryType());
            out.setDiscoveredTime(device.getDiscoveryTime());
            // A missing discovery time falls back to the current time for the timestamp, while
            // discoveredTime stays null.
            if (device.getDiscoveryTime() != null) {
                out.setDiscoveredTimestamp(device.getDiscoveryTime().getTime());
            } else {
                out.setDiscoveredTimestamp(new Date().getTime());
            }
            out.setId(device.getId());
            out.setIpAddr((device.getIpAddr() == null ? na : device.getIpAddr()));
            out.setMacAddr((device.getMacAddr() == null ? na : device.getMacAddr()));
            out.setModelName(device.getModuleType() == null ? na : device.getModuleType());

            out.setNetworkId(device.getNetworkId());
            out.setNetworkName((device.getNetworkName() == null ? na : device.getNetworkName()));
            // siteId is filled with the site name.
            out.setSiteId(device.getSiteName());
            out.setSiteName((device.getSiteName() == null ? na : device.getSiteName()));
            out.setStatus((device.getStatus() == null ? na : DeviceStatusEnum.getValueString(device.getStatus())));
            out.setSysName((device.getSysName() == null ? na : device.getSysName()));
            out.setVendor(device.getVendor() == null ? na : device.getVendor());
            out.setSoid(device.getSysObjectId());

            if (device.getDiscoveryStatus() != null) {
                out.setIsOnlyPingReachable(
                        DViewConstant.DeviceDiscoveryStatus.PING_REACHABLE.equals(device.getDiscoveryStatus()));
            } else {
                out.setIsOnlyPingReachable(Utils.isEmpty(device.getSysObjectId()));
            }
            if (!Utils.isEmpty(device.getSnmpPrivilege())) {
                out.setSnmpPrivilege(device.getSnmpPrivilege());
            } else {
                out.setSnmpPrivilege("N/A");
            }
            // Devices whose run type is not "1" show status "Unknown", whatever their stored
            // status.
            if (!"1".equals(device.getDeviceRunType())) {
                out.setStatus("Unknown");
            }
            deviceDtos.add(out);
        }

        rs.setList(deviceDtos);
        rs.setTotal(total);

        return rs;
    }

    /**
     * Exports all devices as CSV from page 1 with 5000 rows and adds the run type as text.
     */
    @Override
    public void exportAllDevice(PagesInDto<NetworkInDto> input, HttpServletResponse response) throws Exception {
        List<AllDeviceExportOutDto> datas = new ArrayList<>();
        if (input == null || input.getEntity() == null) {
            exportUtils.createCsv(datas, "Device Information ", response);
            return;
        }

        int pageSize = 5000;
        input.setPageNo(1);
        input.setPageSize(pageSize);
        PageOutDto<DeviceViewDeviceOutDto> rs = this.getAllDevice(input);
        if (rs == null || Utils.isEmpty(rs.getList())) {
            exportUtils.createCsv(datas, "Device Information ", response);
            return;
        }
        AllDeviceExportOutDto data = null;
        for (DeviceViewDeviceOutDto device : rs.getList()) {
            data = new AllDeviceExportOutDto();
            data.setIP(device.getIpAddr());
            data.setMAC(device.getMacAddr());
            data.setNetwork(device.getNetworkName());
            data.setSystem_Name(device.getSysName());
            data.setStatus(device.getStatus());
            data.setDevice_Type(device.getDeviceTypeName());
            data.setSite_Name(device.getSiteName());
            // The run type code becomes a label through getDeviceRunType: "1" gives "Managed".
            data.setManage_Type(this.getDeviceRunType(device.getDeviceRunType()));
            data.setDiscovered_Time(exportUtils.convertDate2String(device.getDiscoveredTime(), null));
            data.setModel_Name(device.getModelName());
            data.setVendor(device.getVendor());
            datas.add(data);
        }
        exportUtils.createCsv(datas, "Device Information", response);
    }



    /**
     * Counts devices per run type over the readable networks: "0" unmanaged, "1" managed, "2"
     * ignored, "3" conflicted. A missing code counts as 0, and the total is their sum, so {"1":
     * 10, "0": 2} gives 12. An empty id list returns the DTO unfilled.
     */
    @Override
    public DeviceViewDeviceCountOutDto countDevice(List<String> networkIds) {
        DeviceViewDeviceCountOutDto out = new DeviceViewDeviceCountOutDto();
        if(Utils.isEmpty(networkIds)) return out;
        List<String> ids = new ArrayList<>();
        for(String networkId : networkIds){
            if(checkUserReadAuthority(networkId)){
                ids.add(networkId);
            }
        }
        Map<String, Long> countMap = deviceDBService.countDeviceRunTypeDevice(ids);
        Long unManagedCount = countMap.get("0") == null ? 0L : countMap.get("0");
        Long ignoredCount = countMap.get("2") == null ? 0L : countMap.get("2");
        Long managedCount = countMap.get("1") == null ? 0L : countMap.get("1");
        Long conflictedCount = countMap.get("3") == null ? 0L : countMap.get("3");
        out.setUnManagedCount(unManagedCount);
        out.setIgnoredCount(ignoredCount);
        out.setManagedCount(managedCount);
        out.setConflictedCount(conflictedCount);
        out.setAllCount(unManagedCount + ignoredCount + managedCount + conflictedCount);
        return out;
    }

    /**
     * Maps run type codes to labels, and unknown codes give "Unmanaged". A null code throws
     * NullPointerException, as a switch on a null String does.
     */
    private String getDeviceRunType(String type){
        String res = "Unmanaged";
        switch (type){
            case "0":
                res = "Unmanaged";
                break;
            case "1":
                res = "Managed";
                break;
            case "2":
                res = "Ignored";
                break;
            case "3":
                res = "Conflicted";
                break;
            default:
                break;
        }
        return res;
    }

    /**
     * Lists the levels that have at least one alarm, comma-separated, in the fixed order info,
     * warning, critical: 2, 0, 1 gives "info,critical", and 0, 0, 0 gives "". The counts are
     * unboxed, so none may be null.
     */
    private String getAlarmLevelDes(Long infoNumber,Long warningNumber,Long criticalNumber){
        String res = "";
        if(infoNumber>0){
            res+="info,";
        }
        if(warningNumber>0){
            res+="warning,";
        }
        if(criticalNumber>0){
            res+="critical,";
        }
        // drop the trailing comma
        if(res.length()>1) {
            res = res.substring(0, res.length() - 1);
        }
        return res;
    }

}
