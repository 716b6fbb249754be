/*
 * Builds the device lists and per-device views that the monitoring web API returns, reading its
 * data through injected database and monitor services. The three listing methods share one
 * pattern: filters narrow a list of candidate device ids, devices are fetched with a condition
 * map, and each device becomes an output DTO. That DTO is filled from the device template, monitor
 * templates, alarm counts, extended info and the private setter helpers. The helpers only write
 * fields of the DTO they are given, so the order of the calls decides which value of a shared
 * field, such as uptime, survives. Lookup caches are local maps that live for one call; the
 * service keeps no state between calls.
 */
package com.drarano.dview8.webapi.service.monitor.impl;

import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.monitor.LACPLinkAggreInfoDTO;
import com.drarano.dview8.common.enums.DeviceCategoryEnum;
import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.common.model.alarm.AlarmLevelSum;
import com.drarano.dview8.common.model.basic.Organization;
import com.drarano.dview8.common.model.basic.Site;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.DeviceExtInfo;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.device.Rack;
import com.drarano.dview8.common.model.device.RackGroup;
import com.drarano.dview8.common.model.device.RackItem;
import com.drarano.dview8.common.model.monitor.APManaged;
import com.drarano.dview8.common.model.monitor.ClusterInfo;
import com.drarano.dview8.common.model.monitor.ClusterPeerSwitch;
import com.drarano.dview8.common.model.monitor.LACPLinkAggreInfo;
import com.drarano.dview8.common.model.monitor.LLDPStatusInfo;
import com.drarano.dview8.common.model.monitor.ManagedAPStatus;
import com.drarano.dview8.common.model.monitor.PortPoEInfo;
import com.drarano.dview8.common.model.monitor.PortTrafficHour;
import com.drarano.dview8.common.model.monitor.SflowProfile;
import com.drarano.dview8.common.model.monitor.StackInfo;
import com.drarano.dview8.common.model.monitor.SwitchDLMS;
import com.drarano.dview8.common.model.monitor.SyslogStatus;
import com.drarano.dview8.common.model.monitor.TrapStatus;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesHour;
import com.drarano.dview8.common.model.monitor.WirelessSSID;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.sflow.SflowInterface;
import com.drarano.dview8.common.model.template.DeviceCategory;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.DeviceType;
import com.drarano.dview8.common.model.template.MonitorCategory;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.OIDEnumValue;
import com.drarano.dview8.common.model.template.PanelTemplate;
import com.drarano.dview8.common.model.topology.TopoUserMap;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.alarm.AlarmDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.device.RackDBService;
import com.drarano.dview8.database.service.device.RackGroupDBService;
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
import com.drarano.dview8.database.service.network.SiteDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.settings.OrganizationDBService;
import com.drarano.dview8.database.service.sflow.SflowInterfaceDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficHourDBService;
import com.drarano.dview8.database.service.template.DeviceCategoryDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.DeviceTypeDBService;
import com.drarano.dview8.database.service.template.MonitorCategoryDBService;
import com.drarano.dview8.database.service.template.MonitorTemplateDBService;
import com.drarano.dview8.database.service.template.PanelTemplateDBService;
import com.drarano.dview8.database.service.topology.TopologyUserMapDBService;
import com.drarano.dview8.database.service.wireless.APManagedDBService;
import com.drarano.dview8.database.service.wireless.ClusterInfoDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPStatusDBService;
import com.drarano.dview8.database.service.wireless.WirelessClientDBService;
import com.drarano.dview8.database.service.wireless.WirelessSSIDDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.device.NetworkInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.device.ActivatedLicense;
import com.drarano.dview8.webapi.dto.output.device.DeviceInfoOutDto;
import com.drarano.dview8.webapi.dto.output.device.DeviceOutDto;
import com.drarano.dview8.webapi.dto.output.device.DeviceRadioInfo;
import com.drarano.dview8.webapi.dto.output.device.DeviceSflowOutDto;
import com.drarano.dview8.webapi.dto.output.device.NetworkInfoOutDto;
import com.drarano.dview8.webapi.dto.output.device.SiteInfoOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.CategoryOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.ClusterGroupOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceMonitorValueOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.MonitorViewsOutDto;
import com.drarano.dview8.webapi.dto.output.sflow.SflowInterfaceOutDto;
import com.drarano.dview8.webapi.service.device.DeviceExtService;
import com.drarano.dview8.webapi.service.monitor.CommonMonitorService;
import com.drarano.dview8.webapi.service.monitor.DeviceInfoService;
import com.drarano.dview8.webapi.service.monitor.SwitchMonitorV2Service;
import com.drarano.dview8.webapi.service.monitor.WLANUtiliBytesMonitorService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.DevicePortUtils;
import com.drarano.dview8.webapi.utils.MonitorUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * Extends AbstractAuthorityService for the caller's identity and permission helpers. The listings
 * use checkUserReadAuthority; the monitor views use getUserId, getOrgId, getRoleLevel,
 * getUserOrgSiteAuthority and getUserReadAuthority.
 */
@Service
public class DeviceInfoServiceImpl extends AbstractAuthorityService implements DeviceInfoService{

	/**
	 * Used only when queryMonitorCategories rejects an empty device id.
	 */
	private static final Logger log = LoggerFactory.getLogger(DeviceInfoServiceImpl.class);

	/**
	 * Resolves the localized text of the parameter-check error for the locale held by
	 * LocaleContextHolder.
	 */
	@Autowired
	private MessageSource messageSource;
	@Autowired
	private CommonMonitorService commonMonitorService;
	@Autowired
	private DeviceExtService deviceExtService;
	@Autowired
	private TemperatureHourDBService temperatureHourDBService;
	@Autowired
	private MonitorCategoryDBService monitorCategoryDBService;
	@Autowired
	private AlarmDBService alarmDBService;
	@Autowired
	private APManagedDBService apManagedDBService;
	@Autowired
	private ClusterInfoDBService clusterInfoDBService;
	@Autowired
	private DeviceCategoryDBService deviceCategoryDBService;
	@Autowired
	private DeviceDBService deviceDBService;
	@Autowired
	private DeviceTemplateDBService deviceTemplateDBService;
	@Autowired
	private DeviceTypeDBService deviceTypeDBService;
	@Autowired
	private LACPLinkAggreInfoDBService lacpLinkAggreInfoDBService;
	@Autowired
	private LLDPStatusInfoDBService lldpStatusInfoDBService;
	@Autowired
	private ManagedAPStatusDBService managedAPStatusDBService;
	@Autowired
	private MonitorTemplateDBService monitorTemplateDBService;
	@Autowired
	private NetworkDBService networkDBService;
	@Autowired
	private PanelTemplateDBService panelTemplateDBService;
	@Autowired
	private PortPoEInfoDBService portPoEInfoDBService;
	@Autowired
	private ProbeDBService probeDBService;
	@Autowired
	private SflowProfileDBService sflowProfileDBService;
	@Autowired
	private StackInfoDBService stackInfoDBService;
	@Autowired
	private SwitchDLMSDBService switchDLMSDBService;
	@Autowired
	private SwitchMonitorV2Service switchMonitorService;
	@Autowired
	private WirelessSSIDDBService wirelessSSIDDBService;
	@Autowired
	private WirelessClientDBService wirelessClientDBService;
	@Autowired
	private WLANUtiliBytesMonitorService wlanUtiliBytesMonitorService;
	@Autowired
	private TrapStatusDBService trapStatusDBService;
	@Autowired
	private SyslogStatusDBService syslogStatusDBService;
	@Autowired
	private SflowInterfaceDBService sflowInterfaceDBService;
	@Autowired
	private PortTrafficHourDBService portTrafficHourDBService;
	@Autowired
	private InterfaceDBService interfaceDBService;
	@Autowired
	private SiteDBService siteDBService;
	@Autowired
	private OrganizationDBService organizationDBService;
	@Autowired
	private RackDBService rackDBService;
	@Autowired
	private RackGroupDBService rackGroupDBService;
	@Autowired
	private TopologyUserMapDBService topologyUserDBService;
	/**
	 * Narrows customized topology maps to those the current user's role and authority allow; used
	 * only by listmonitorViews.
	 */
	@Autowired
	private TopologyAuthorityUtils topologyAuthorityUtils;
	/**
	 * Supplies the port count reported as interfaceNumber in the general and PoE listings.
	 */
	@Autowired
	private DevicePortUtils devicePortUtils;


	/**
	 * Pages devices matching the given filters and returns them as filled DTOs. The alarm-level,
	 * cluster, temperature and managing-switch filters are first resolved to an explicit device id
	 * list, each step narrowing or replacing the previous one. That list and the plain filters go
	 * into one condition map, which is used for both the page query and the total count. Each
	 * device on the page is then enriched with template, monitor, alarm and status data.
	 */
	@Override
	public PageOutDto<DeviceOutDto> listDevicesWithCriterias(String managedById, String vendorName, String networkName,String clusterDeviceId,String ip, String sysName, List<String> networkIds,
			List<String> deviceStatus, List<String> alarmLevels,List<String> deviceTypes, List<String> deviceSecondaryTypes,
            Long maximumUpTime,String modelName, Integer pageIndex, Integer pageSize,
            Integer belowTemperature, Integer aboveTemperature,String macAddr, Map<String, String> sorts)
			throws Exception {
		PageOutDto<DeviceOutDto> rs=new PageOutDto<>();
		List<DeviceOutDto> deviceDtos=Lists.newArrayList();
		rs.setList(deviceDtos);
		// Placeholder shown for any display field the device record leaves empty.
		String na="N/A";
		Map<String, Object> inputMap = Maps.newHashMap();
		// Requested networks are cut down to those the caller may read. If none are readable the
		// filter becomes an empty list, while a null or empty request is passed on untouched.
		List<String> networksId = new ArrayList<String>(); 
		if(!Utils.isEmpty(networkIds))
		{
			for(String networkId:networkIds)
			{
				 if (this.checkUserReadAuthority(networkId))
				 {
					 networksId.add(networkId);
				 }
			}
			networkIds=networksId;
		}
		// maximumUpTime is a length in milliseconds turned into a cutoff instant before now; for
		// example, 3,600,000 gives the instant one hour before the call. Null or non-positive
		// values add no uptime condition.
		if (maximumUpTime != null && maximumUpTime > 0) {
			inputMap.put("upTime", new Date(new Date().getTime() - maximumUpTime));
		}
		// Run type "1" goes into the condition map and is also used below for managedDeviceIds and
		// for the cluster member check.
		String deviceRunType="1";
		inputMap.put("deviceSecondaryTypes",deviceSecondaryTypes);
		inputMap.put("pageNo", pageIndex);
		inputMap.put("pageSize", pageSize);
		inputMap.put("ip", ip);
		inputMap.put("network", networkIds);
		inputMap.put("deviceRunType", deviceRunType);
		inputMap.put("deviceTypes", deviceTypes);
		inputMap.put("networkName", networkName);
		inputMap.put("vendorName", vendorName);
		inputMap.put("modelName", modelName);
		inputMap.put("macAddr", macAddr);
		// Null means no id restriction has been derived yet. Each id-based filter below either
		// narrows this list or, for the cluster filter, replaces it, and whatever remains is put
		// under deviceIds.
		List<String> devicesId=null;
		// Run-type-"1" devices of the already authority-filtered networks; this is the base set
		// for the alarm and temperature filters.
		List<String> managedDeviceIds=deviceDBService.queryByNetworkIdsAndRunType(networkIds, "1");
		// Keeps only managed devices that carry an alarm of a requested level; runs only when
		// levels are given and networkIds is not null.
		if(!Utils.isEmpty(alarmLevels)&&networkIds!=null) {
			devicesId= alarmDBService.queryDeviceIdsBylevel(managedDeviceIds,alarmLevels);
		}
		//ac cluster
		if(!Utils.isEmpty(clusterDeviceId))
		{
			// Collects the devices forming the same cluster as clusterDeviceId; the result
			// replaces any alarm-level restriction set above. If the device has no cluster record
			// or no master, the id filter becomes an empty list.
			List<String> acDeviceIds=new ArrayList<>();
			//query cluster by deviceId
			ClusterInfo clusterInfo = clusterInfoDBService.queryByDeviceId(clusterDeviceId);

			if (clusterInfo != null && !Utils.isEmpty(clusterInfo.getClusterMatser())) {
				// Distinct non-empty peer IPs of the cluster; a cluster member counts only if its
				// own IP is among them.
				List<String> ips = new ArrayList<String>();
				for (ClusterPeerSwitch peer : clusterInfo.getPeerSwitchs()) {
					if (peer != null && !Utils.isEmpty(peer.getIp()) && !ips.contains(peer.getIp()))
						ips.add(peer.getIp());
				}
				if (!Utils.isEmpty(ips)) {
					//query master deviceIds
					List<ClusterInfo> clusterInfos = clusterInfoDBService.queryByClusterMaster(clusterInfo.getClusterMatser());
					if (Utils.isEmpty(clusterInfos))
						clusterInfos = new ArrayList<ClusterInfo>();
					for (ClusterInfo item : clusterInfos) {
						if (item != null && !Utils.isEmpty(item.getDeviceId())) {
							String deviceId = item.getDeviceId();
							Device clusterDevice = deviceDBService.queryDeviceById(deviceId);
							if (clusterDevice != null && ips.contains(clusterDevice.getIpAddr())
									&& "1".equalsIgnoreCase(clusterDevice.getDeviceRunType())) {
								acDeviceIds.add(deviceId);
							}

						}
					}
				}
			}
			devicesId=acDeviceIds;
		}
		// With no id list yet, the temperature filter starts from all managed devices of the
		// networks; otherwise it narrows the current list. An empty list is left as is without a
		// query.
		if(belowTemperature !=null || aboveTemperature !=null) {
			//from temperature_hour
			if(devicesId == null) {
				devicesId=managedDeviceIds;
			}
			if(!Utils.isEmpty(devicesId)) {
				devicesId=temperatureHourDBService.queryByTemperature(devicesId, belowTemperature, aboveTemperature);
			}
		}
		// Restricts the list to APs managed by the given switch. When the id list already has
		// entries, APs outside it are dropped; when it is null or empty, every AP of the switch is
		// kept. If the switch manages no APs, the id list is left unchanged.
		if(!Utils.isEmpty(managedById)) {
			List<APManaged> apManagedList=apManagedDBService.queryBySwitchId(managedById);
			if(!Utils.isEmpty(apManagedList)) {
				List<String> apIds=new ArrayList<>();
				for(APManaged apManaged:apManagedList) {
					if(!Utils.isEmpty(devicesId)) {
						if(!devicesId.contains(apManaged.getApId()))
							continue;
					}
					apIds.add(apManaged.getApId());
				}
				devicesId=apIds;
			}
		}
		// Put even when null; status and sysName enter the map only when given.
		inputMap.put("deviceIds", devicesId);
		if (!Utils.isEmpty(deviceStatus)) {
			inputMap.put("status", deviceStatus);
		}
		if (!Utils.isEmpty(sysName)) {
			inputMap.put("sysName", sysName);
		}
		inputMap.put("sorts", sorts);
		// The same condition map drives both page and count, so total reflects every filtered
		// device rather than the page size.
		List<Device> deviceList = deviceDBService.pageDevices(inputMap);
		Long total = deviceDBService.pageCount(inputMap);
		if (Utils.isEmpty(deviceList))
			deviceList = Lists.newArrayList();
		if (total == null)
			total = 0L;
		// Resolves one probe id per distinct network on the page and keeps probeIds free of
		// duplicates for the batch probe query.
		List<String> netwokIds = new ArrayList<String>();
		List<String> probeIds = new ArrayList<String>();
		for (Device device : deviceList) {
			String probeId = null;
			if (device != null && !Utils.isEmpty(device.getNetworkId()) && !netwokIds.contains(device.getNetworkId())) {
				netwokIds.add(device.getNetworkId());
				probeId = networkDBService.queryProbeIdByNetworkId(device.getNetworkId());
			}
			if (!Utils.isEmpty(probeId) && !probeIds.contains(probeId))
				probeIds.add(probeId);
		}
		// Network details come from the requested network ids, not from the page's, and serve only
		// for the name and site lookup by id below.
		List<Network> networks = networkDBService.queryAllNetworksByNetworkIds(networkIds);
		if (Utils.isEmpty(networks))
			networks = new ArrayList<Network>();
		List<Probe> probes = probeDBService.queryByIds(probeIds);
		Map<String, Network> id2Netork = new HashMap<String, Network>();
		Map<String, Probe> id2Probe = new HashMap<String, Probe>();
		for (Network netowrk : networks) {
			if (netowrk != null && !Utils.isEmpty(netowrk.getNetworkId()))
				id2Netork.put(netowrk.getNetworkId(), netowrk);
		}
		if (!Utils.isEmpty(probes)) {
			for (Probe probe : probes) {
				if (probe != null && !Utils.isEmpty(probe.getProbeId()))
					id2Probe.put(probe.getProbeId(), probe);
			}
		}
		String did = null;
		List<String> deviceIds = new ArrayList<String>();
		// Every device on the page starts with zero counters, so the increments below find an
		// entry for each of these devices.
		Map<String, Long> infoNumber = Maps.newHashMap();
		Map<String, Long> warningNumber = Maps.newHashMap();
		Map<String, Long> criticalNumber = Maps.newHashMap();
		for (Device device : deviceList) {
			did = device.getId();
			deviceIds.add(did);
			// 初始化
			infoNumber.put(did, 0L);
			warningNumber.put(did, 0L);
			criticalNumber.put(did, 0L);
		}
		// Loads the alarms of all page devices in one query. Each alarm adds one to the counter
		// matching its exact level text, and other levels are ignored. Example: a device with
		// alarms Info, Critical, Critical ends with counts 1, 0 and 2.
		List<Alarm> deviceAlarmList = alarmDBService.queryByDeviceIds(null, deviceIds);
		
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
		
		// Per-call caches keyed by id, so devices sharing a template or type cause one query each.
		// The template and type caches store only found values, so a missing one is queried again
		// for each device that uses it.
		Map<String, DeviceType> id2DeviceType = new HashMap<String, DeviceType>();
		Map<String, DeviceTemplate> id2DeviceTemplate = new HashMap<String, DeviceTemplate>();
		Map<String, List<MonitorTemplate>> id2MonitorTemplate = new HashMap<String, List<MonitorTemplate>>();
		// Keyed by device type name; unlike the maps above, it also caches a null result, checked
		// with containsKey.
		Map<String, DeviceCategory> devieType2DeviceCategory = new HashMap<String, DeviceCategory>();
		
		for (Device device : deviceList) {
			String deviceId = device.getId();
			DeviceOutDto dto = new DeviceOutDto();
			// Stays zero unless the template's extended info supplies a numeric MaxManagedAP.
			dto.setMaxManagedAP(0);
			String deviceTemplateId = device.getDeviceTemId();
			DeviceTemplate deviceTemplate = id2DeviceTemplate.get(deviceTemplateId);
			if (deviceTemplate == null) {
				deviceTemplate = deviceTemplateDBService.queryDeviceTemplateById(deviceTemplateId);
				if (deviceTemplate != null)
					id2DeviceTemplate.put(deviceTemplateId, deviceTemplate);
			}
			// Everything below needs the template, so a device without one adds no DTO to the
			// list, although the total still counts it.
			if (deviceTemplate != null) {
				dto.setDeviceTemplateName(deviceTemplate.getModelName());
				String deviceTypeId = deviceTemplate.getDeviceTypeId();
				DeviceType dt = id2DeviceType.get(deviceTypeId);
				if (dt == null) {
					dt = deviceTypeDBService.selectById(deviceTypeId);
					if (dt != null)
						id2DeviceType.put(deviceTypeId, dt);
				}
				dto.setDeviceTypeName(dt == null ? null : dt.getName());
				setMaxManagedAP(dto, deviceTemplate);
				dto.setId(deviceId);
				// Location uses isEmpty, so an empty string also shows N/A; the MAC, network id,
				// IP and sysName checks below treat only null as missing.
				dto.setLaction(Utils.isEmpty(device.getSysLocation()) ? na : device.getSysLocation());
				dto.setMacAddr(device.getMacAddr() == null ? na : device.getMacAddr());
				dto.setNetworkId(device.getNetworkId() == null ? na : device.getNetworkId());
				Network netwotk = id2Netork.get(device.getNetworkId());
				dto.setNetworkName(netwotk != null && netwotk.getNetworkName() != null ? netwotk.getNetworkName() : na);
				dto.setSiteId(netwotk != null && netwotk.getSiteId() != null ? netwotk.getSiteId() : na);
				dto.setSiteName(netwotk != null && netwotk.getSite() != null ? netwotk.getSite() : na);
				dto.setCategory(Utils.isEmpty(device.getDeviceType()) ? na : device.getDeviceType());
				// The probe id is queried again for each device; only the name comes from the
				// probes loaded above, and a probe not found there shows N/A.
				String probeId = networkDBService.queryProbeIdByNetworkId(device.getNetworkId());
				dto.setProbeId(probeId == null ? na : probeId);
				Probe probe = null;
				if (!Utils.isEmpty(probeId)) {
					probe = id2Probe.get(probeId);
				}
				dto.setDeviceOid(device.getSysObjectId());
				dto.setProbeName(probe != null && probe.getProbeName() != null ? probe.getProbeName() : na);
				dto.setIpAddr(device.getIpAddr() == null ? na : device.getIpAddr());
				dto.setSysName(device.getSysName() == null ? na : device.getSysName());
				// The numeric device status is shown as its DeviceStatusEnum text.
				dto.setStatus(
						device.getStatus() == null ? na : DeviceStatusEnum.getValueString(device.getStatus()));
				dto.setLastSeen(device.getLastPingTime());
				if (device.getLastPingTime() != null)
					dto.setLastSeenTimestamp(device.getLastPingTime().getTime());
				dto.setVendor(device.getVendor());
				dto.setModelName(device.getModuleType());
				Long sysUptime = device.getSysUpTime();
				if (null != sysUptime) {
					// upTimeStamp is the raw uptime times ten, so 12,345 becomes 123,450, while
					// upTime is the formatted text of the raw value.
					dto.setUpTime(Utils.formatSysUpTime(sysUptime));
					dto.setUpTimeStamp(sysUptime * 10);
				}
				if (device.getUpdateTime() != null)
					dto.setUpdateTime(device.getUpdateTime().getTime());
				dto.setInfoNumber(infoNumber.get(deviceId));
				dto.setWarningNumber(warningNumber.get(deviceId));
				dto.setCriticalNumber(criticalNumber.get(deviceId));

				// get monitorTemplate
				List<MonitorTemplate> monitorTemplates = id2MonitorTemplate.get(deviceTemplateId);
				if (Utils.isEmpty(monitorTemplates)) {
					monitorTemplates = monitorTemplateDBService.queryMonitorTemplateIn(deviceTemplate.getMonitorTemplateIds());
					id2MonitorTemplate.put(deviceTemplateId, monitorTemplates);
				}
				// Default for templates without the DLMS monitor; a DLMS monitor without a stored
				// record shows N/A instead.
				dto.setCurrentActiveLicense("Not Supported");
				dto.setActivatedLicenseValue("Not Supported");

				if (MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.DLMS_INFO.getValue())) {
					SwitchDLMS switchDLMS = switchDLMSDBService.queryByDeviceId(deviceId);
					if (switchDLMS != null) {
						dto.setActivatedLicenseValue("Supported");
						dto.setCurrentActiveLicense(switchDLMS.getCurrentActiveLicense());
						ActivatedLicense activatedLicense = new ActivatedLicense();
						activatedLicense.setTotalLicense(switchDLMS.getTotalLicense());
						activatedLicense.setActivatedLicenses(null);
						// Keeps only licenses whose status is not "expired", ignoring case; with
						// no licenses stored, the activated list stays null.
						if (!Utils.isEmpty(switchDLMS.getActivatedLicenses())) {
							activatedLicense.setActivatedLicenses((List) switchDLMS.getActivatedLicenses().stream()
							.filter(t -> !"expired".equalsIgnoreCase(t.getDlmsLicenseAcStatus()))
							.collect(Collectors.toList()));
						}						
						dto.setActivatedLicense(activatedLicense);						
					} else {
						dto.setCurrentActiveLicense("N/A");
						dto.setActivatedLicenseValue("N/A");
					}
				}
				dto.setInterfaceNumber(this.devicePortUtils.getPortCountByDeviceId(deviceId));
				// DeviceMonitor
				if (MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.CPU_UTILI.getValue())) {
					DeviceMonitorValueOutDto cpuUtilization = deviceExtService.getSingleValue4Monitor(device,
							MonitorCategoryEnum.CPU_UTILI.getValue(), "Hour");
					if (cpuUtilization != null && cpuUtilization.getValue() != null) {
						dto.setCpu(cpuUtilization.getValue().intValue());
						dto.setCpuTime(cpuUtilization.getTime());
					}
				}
				if (MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.MEMORY_UTILI.getValue())) {
					DeviceMonitorValueOutDto memoryUtilization = deviceExtService.getSingleValue4Monitor(device,
							MonitorCategoryEnum.MEMORY_UTILI.getValue(), "Hour");
					if (memoryUtilization != null && memoryUtilization.getValue() != null) {
						dto.setMemory(memoryUtilization.getValue().intValue());
						dto.setMemoryTime(memoryUtilization.getTime());
					}
				}
				if (MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.TEMPERATURE.getValue())) {
					DeviceMonitorValueOutDto temperature = deviceExtService.getSingleValue4Monitor(device,
							MonitorCategoryEnum.TEMPERATURE.getValue(), "Hour");
					if (temperature != null && temperature.getValue() != null) {
						dto.setTemperature(temperature.getValue().intValue());
						dto.setTemperatureTime(temperature.getTime());
						// The unit is read from the temperature monitor category only when a value
						// exists, falling back to °C when the category is absent.
						MonitorCategory monitorCategory = monitorCategoryDBService.queryMonitorCategoryById(MonitorCategoryEnum.TEMPERATURE.getValue());
						if(monitorCategory == null)
						{
						dto.setTemperatureUnit("°C");
						}else
						{
						dto.setTemperatureUnit(monitorCategory.getValueUnit());
						}
					}
				}
				// The category image is looked up by type name through the per-call cache.
				String deviceType= device.getDeviceType();
				if (!Utils.isEmpty(device.getDeviceType())) {
					DeviceCategory deviceCategory=null;
					if (devieType2DeviceCategory.containsKey(deviceType)) {
						deviceCategory = devieType2DeviceCategory.get(deviceType);
					}else {
						deviceCategory=deviceCategoryDBService.queryByName(deviceType);
						devieType2DeviceCategory.put(deviceType, deviceCategory);
					}
					
					if (deviceCategory != null)
						dto.setCategoryImage(deviceCategory.getCategoryImage());
				}
				// 获取扩展信息
				this.settingDeviceExtInfo(device,dto);
				// Each helper guards on device type: the AP and AC helpers apply to different type
				// names, and the host helper only to Host. For an AP, the managed-AP uptime, when
				// present, replaces the uptime set above.
				this.settingAPDeviceInfo(device,dto);
				// 设置AC类型的，相关的信息
				this.settingACDeviceInfo(device,dto);
				this.settingHostDeviceInfo(device,dto,deviceTemplate);
				// PoE status is computed only when the device or a slave unit reports PoE support;
				// otherwise the fixed text is shown and poeInfos stays unset.
				if(device.getExtInfo()!=null&&(device.getExtInfo().isSupportPOE()||device.getExtInfo().isSlaveSupportPoE())) {
					setPoeStatus(deviceId,dto);
				}else {
					dto.setPoeStatus("Not Supported");
				}
				// Each status is filled by its helper only when a monitor template covers that
				// category; otherwise the DTO shows Not Supported.
				if (MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.STACK_INFO.getValue())) {
					setStackStatus(deviceId,dto);
				}else {
					dto.setStackStatus("Not Supported");
				}
				if (MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.LLDP_STATUS.getValue())) {
					setLldpStatus(deviceId,dto);
				}else {
					dto.setLldpStatus("Not Supported");
				}
				if (MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.SFLOW_PROFILE.getValue())) {
					setSFlowStatus(deviceId,dto);
				}else {
					dto.setSFlowAgentState("Not Supported");
				}
				if (MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.LACP_INFO.getValue())) {
					setLacpStatus(deviceId,dto);
				}else {
					dto.setLacpStatus("Not Supported");
				}
				if (MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.TRAP_STATUS.getValue())) {
					setTrapStatus(deviceId,dto);
				}else {
					dto.setTrapStatus("Not Supported");
				}
				if (MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.SYSLOG_STATUS.getValue())) {
					setSyslogStatus(deviceId,dto);
				}else {
					dto.setSyslogStatus("Not Supported");
				}
				
				// soid repeats the system object id already stored as deviceOid.
				dto.setSoid(device.getSysObjectId());
				deviceDtos.add(dto);
			}
		}
		rs.setList(deviceDtos);
		rs.setTotal(total);
		return rs;
	}
	/**
	 * 内部方法，查询设备模板扩展信息中的最大可以管理的AP数量，并设置到dto中。
	 * @param dto
	 * @param deviceTemplate
	 */
	private void setMaxManagedAP(DeviceOutDto dto, DeviceTemplate deviceTemplate) {
		if(Utils.isEmpty(deviceTemplate.getExtendedInfos()))
			return;
		for (OIDEnumValue ext : deviceTemplate.getExtendedInfos()) {
			if (!ext.getName().equalsIgnoreCase("MaxManagedAP"))
				continue;
			if (Utils.isNumeric(ext.getValue())) {
				dto.setMaxManagedAP(Integer.valueOf(ext.getValue()));
			}
			break;
		}	
	}


	/**
	 * With no stored record the status reads Enable, and a record with an empty status reads
	 * Disable; otherwise the stored text is shown.
	 */
	private void setTrapStatus(String deviceId, DeviceOutDto dto) {
		TrapStatus status = trapStatusDBService.queryByDeviceId(deviceId);
		if(status == null)
			dto.setTrapStatus("Enable");
		else {
			String trapStatus = status.getTrapStatus();
			if(Utils.isEmpty(trapStatus))
				dto.setTrapStatus("Disable");
			else
				dto.setTrapStatus(trapStatus);
		}
	}
	/**
	 * Syslog status follows the same three cases as trap status.
	 */
	private void setSyslogStatus(String deviceId, DeviceOutDto dto) {
		SyslogStatus status = syslogStatusDBService.queryByDeviceId(deviceId);
		if(status == null)
			dto.setSyslogStatus("Enable");
		else {
			String syslogStatus = status.getSyslogStatus();
			if(Utils.isEmpty(syslogStatus))
				dto.setSyslogStatus("Disable");
			else
				dto.setSyslogStatus(syslogStatus);
		}
	}

	/**
	 * Copies extended info fields into the DTO. Each falls back to N/A (serial number) or Not
	 * Supported (service statuses) when the info or the field is missing or empty.
	 */
	private void settingDeviceExtInfo(final Device device,DeviceOutDto dto) {
		if(dto==null||device==null) {
			return ;
		}
		DeviceExtInfo extInfo=device.getExtInfo();
		dto.setSerialNumber(null!=extInfo&&!Utils.isEmpty(extInfo.getSerialNumber())?extInfo.getSerialNumber():"N/A");
		dto.setDhcpStatus(null!=extInfo&&!Utils.isEmpty(extInfo.getDhcpStatus())?extInfo.getDhcpStatus():"Not Supported");
		dto.setSntpStatus(null!=extInfo&&!Utils.isEmpty(extInfo.getSntpStatus())?extInfo.getSntpStatus():"Not Supported");
		dto.setSshStatus(null!=extInfo&&!Utils.isEmpty(extInfo.getSshStatus())?extInfo.getSshStatus():"Not Supported");
		dto.setSpanningTree(null!=extInfo&&!Utils.isEmpty(extInfo.getSpanningStatus())?extInfo.getSpanningStatus():"Not Supported");
		dto.setRmonStatus(null!=extInfo&&!Utils.isEmpty(extInfo.getRmonStatus())?extInfo.getRmonStatus():"Not Supported");
		dto.setSafeguardEngineStatus(null!=extInfo&&!Utils.isEmpty(extInfo.getSafeguardStatus())?extInfo.getSafeguardStatus():"Not Supported");
		// Flash is shown only when the device reports flash support. A missing size shows N/A.
		// Otherwise the size times 8 times 1024 goes to upgradeBit2Higher with two decimals (for
		// example, 2 becomes 16,384), and the returned value and unit are joined.
		if(extInfo!=null&&extInfo.isSupportTotalFlash()) {
			if(null==extInfo.getTotalFlash()) {
				dto.setFlash("N/A");
			}else {
				Long totalFlash=extInfo.getTotalFlash();
				Map<String,Object> upgradeRs= Utils.upgradeBit2Higher(totalFlash*8*1024,2);
				String totalFlashValue=java.lang.Double.valueOf(upgradeRs.get("value").toString())+upgradeRs.get("unit").toString();
				dto.setFlash(totalFlashValue);
			}
		}else {
			dto.setFlash("Not Supported");
		}
		// Versions fall back to N/A only when there is no extended info at all; a null version
		// inside it stays null.
		dto.setFwVersion(null==extInfo?"N/A":extInfo.getFwVersion());
		dto.setHwVersion(null==extInfo?"N/A":extInfo.getHwVersion());
	}

	/**
	 * Fills AP-only fields: a radio per band from enabled SSIDs, the client count, the managing
	 * controller and its cluster, and the latest WLAN traffic. Defaults are set first, so each
	 * field has a value even when the lookups find nothing.
	 */
	private void settingAPDeviceInfo(final Device device,DeviceOutDto dto) throws Exception {
		if(dto==null||device==null||!"AP".equals(device.getDeviceType())) {
			return ;
		}
		String na="N/A";
		dto.setManagedStatus(na);
		dto.setManagedBy(na);
		dto.setManagedId(na);
		dto.setOperationMode(na);
		dto.setConnectionTime(na);
		dto.setAuthenticatedClient(0L);
		dto.setCluster(na);
		List<DeviceRadioInfo> radios = new ArrayList<DeviceRadioInfo>();
		List<WirelessSSID> ssids = wirelessSSIDDBService.queryByDeviceId(device.getId());
		String wifiMode=null;
		if (!Utils.isEmpty(ssids)) {
			boolean is5G = false;
			boolean is24G = false;
			// Disabled or null SSIDs are skipped, and the loop ends once both bands have a radio,
			// so each band shows the first enabled SSID found for it.
			for (WirelessSSID ssid : ssids) {
				if (ssid == null || !"Enable".equalsIgnoreCase(ssid.getSsidState()))
					continue;
				if (is5G && is24G)
					break;
				// The operation mode ends up as that of the last processed SSID with a non-empty
				// mode.
				if (!Utils.isEmpty(ssid.getApMode())) {
					dto.setOperationMode(ssid.getApMode());
				}
				if (!Utils.isEmpty(ssid.getApMode())) {
					dto.setOperationMode(ssid.getApMode());
				}
				
				if (!Utils.isEmpty(ssid.getWifiMode())) {
					// The band is chosen by substring tests in this order, so any mode containing
					// "802.11a" goes to 5GHz in the first branch. A mode reaching the 802.11n
					// branch picks 5GHz if it contains "5", 2.4GHz if it contains "2.4", and adds
					// no radio otherwise.
					wifiMode = ssid.getWifiMode().trim().toLowerCase();
					if (wifiMode.contains("802.11a") && !is5G) {
						radios.add(getRadio(ssid, "5GHz", true));
						is5G = true;
						continue;
					} else if (wifiMode.contains("802.11a/n") && !is5G) {
						radios.add(getRadio(ssid, "5GHz", true));
						is5G = true;
						continue;
					} else if (wifiMode.contains("802.11ac") && !is5G) {
						radios.add(getRadio(ssid, "5GHz", true));
						is5G = true;
						continue;
					} else if (wifiMode.contains("802.11b") && !is24G) {
						radios.add(getRadio(ssid, "2.4GHz", true));
						is24G = true;
						continue;
					} else if (wifiMode.contains("802.11g") && !is24G) {
						radios.add(getRadio(ssid, "2.4GHz", true));
						is24G = true;
						continue;
					} else if (wifiMode.contains("802.11b/g") && !is24G) {
						radios.add(getRadio(ssid, "2.4GHz", true));
						is24G = true;
						continue;
					} else if (wifiMode.contains("802.11b/g/n") && !is24G) {
						radios.add(getRadio(ssid, "2.4GHz", true));
						is24G = true;
						continue;
					} else if (wifiMode.contains("802.11n")) {
						if (wifiMode.contains("5") && !is5G) {
							radios.add(getRadio(ssid, "5GHz", true));
							is5G = true;
							continue;
						} else if (wifiMode.contains("2.4") && !is24G) {
							radios.add(getRadio(ssid, "2.4GHz", true));
							is24G = true;
							continue;
						}
					}
				}
			}
			// Pads the list to two entries with a closed placeholder for each missing band. With
			// none found it adds 2.4GHz then 5GHz; with one found it adds the other band.
			if (radios.size() < 2) {
				if (Utils.isEmpty(radios)) {
					radios.add(getRadio(null, "2.4GHz", false));
					radios.add(getRadio(null, "5GHz", false));

				} else {
					DeviceRadioInfo radio = radios.get(0);
					if (radio.getType().equalsIgnoreCase("2.4GHz"))
						radios.add(getRadio(null, "5GHz", false));
					else
						radios.add(getRadio(null, "2.4GHz", false));
				}
			}
			dto.setRadioStatus(radios);
		} else {
			// With no SSIDs at all, both placeholders are added, 5GHz first.
			radios.add(getRadio(null, "5GHz", false));
			radios.add(getRadio(null, "2.4GHz", false));
			dto.setRadioStatus(radios);
		}

		// 设置认证客户端数
		List<String> deviceIds = new ArrayList<String>();
		deviceIds.add(device.getId());
		Long countClient = wirelessClientDBService.countClientSumByDevIds(deviceIds);
		dto.setAuthenticatedClient(countClient);
		// query ap
		List<APManaged> apManageds = apManagedDBService.queryByAPId(device.getId());
		APManaged apManaged = null;
		if (!Utils.isEmpty(apManageds)) {
			for (int i = 0; i < apManageds.size() && apManaged == null; i++) {
				APManaged item = apManageds.get(i);
				if (item != null && item.isDirectlyMng())
					apManaged = item;
			}
		}
		if (apManaged != null) {

			dto.setManagedStatus(apManaged.getMngStatus());
			Device deviceBy = deviceDBService.queryDeviceById(apManaged.getSwitchId());
			if (deviceBy != null) {
				dto.setManagedId(deviceBy.getId());
				// Shown as sysName(ip) of the managing device.
				dto.setManagedBy(deviceBy.getSysName() + "(" + deviceBy.getIpAddr() + ")");
			}
			// 查询managedAP
			ManagedAPStatus managedAPStatus = managedAPStatusDBService.queryBySwitchIdAndApId(apManaged.getSwitchId(),
					device.getId());
			// This uptime comes from the controller's record of the AP and replaces the uptime set
			// from the device record.
			if (managedAPStatus != null) {
				dto.setUpTime(Utils.formatSysUpTime(Long.valueOf(managedAPStatus.getSysUpTime())));
				dto.setConnectionTime(Utils.formatSysUpTime(Long.valueOf(managedAPStatus.getConnetionTime())));
			}
			// 设置ac中确认管理的cluster
			ClusterInfo clusterInfo = clusterInfoDBService.queryByDeviceId(apManaged.getSwitchId());
			if (clusterInfo != null) {
				dto.setCluster(clusterInfo.getClusterMatser());
			}
		} else {
			dto.setManagedStatus("Standalone");
		}
		dto.setRx(na);
		dto.setTx(na);
		dto.setTrafficUsage(na);

		// 获取流量信息
		WLANUtiliBytesHour wlan = wlanUtiliBytesMonitorService.queryLatest(device.getId());
		// Byte differences are turned into bits (times 8), and usage is their sum. Example: 1,000
		// received and 500 sent give 8,000, 4,000 and 12,000, each scaled by upgradePackage2Higher
		// to two decimals and joined with its unit.
		if (wlan != null) {
			double rx = wlan.getReceivedDiff() * 8;
			double tx = wlan.getTransmittedDiff() * 8;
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
	 * Builds one radio entry. A null SSID gives a closed placeholder with channel 0 and N/A texts,
	 * whatever isOpen was passed.
	 */
	private DeviceRadioInfo getRadio(WirelessSSID ssid, String type, boolean isOpen) {
		String na = "N/A";
		if (ssid == null)
			isOpen = false;
		DeviceRadioInfo radio = new DeviceRadioInfo();
		radio.setChannel(ssid == null ? 0 : ssid.getChannel());
		radio.setProtocol(ssid == null ? na : ssid.getWifiMode());
		radio.setRadioBand(ssid == null ? na : ssid.getRadioBand());
		radio.setType(type);
		radio.setRadioMac(ssid == null ? na : (Utils.isEmpty(ssid.getRadioMac()) ? na : ssid.getRadioMac()));
		radio.setIsOpen(isOpen);
		return radio;
	}

	/**
	 * Fills controller fields for Wireless Controller and Unified Switch devices, matched ignoring
	 * case: WS mode, cluster master and id, member count, managed AP count and total authenticated
	 * clients.
	 */
	private void settingACDeviceInfo(final Device device, DeviceOutDto dto) {
		if (dto == null || device == null || !("Wireless Controller".equalsIgnoreCase(device.getDeviceType()) || "Unified Switch".equalsIgnoreCase(device.getDeviceType())))
			return;
		String na = "N/A";
		dto.setCluster(na);
		dto.setManagedAP(na);
		dto.setClusterID(na);
		dto.setClusteredDevice(na);
		dto.setWlanSwitchOperationalStatus(na);
		dto.setAuthenticatedClient(0L);
		DeviceExtInfo extInfo = device.getExtInfo();
		dto.setWlanSwitchOperationalStatus(
				null != extInfo && extInfo.getWsMode() != null ? extInfo.getWsMode() : na);

		ClusterInfo clusterInfo = clusterInfoDBService.queryByDeviceId(device.getId());
		if (clusterInfo != null && !Utils.isEmpty(clusterInfo.getClusterMatser())) {
			String clusterMaster = clusterInfo.getClusterMatser();
			dto.setCluster(clusterInfo.getClusterMatser());
			dto.setClusterID(clusterInfo.getClusterId());
			// A cluster with no peers shows 0/0.
			if (Utils.isEmpty(clusterInfo.getPeerSwitchs()))
				dto.setClusteredDevice("0/0");
			else {
				// The clustered device text is members found over distinct peer IPs. A record
				// sharing the master counts when its device IP is a peer IP and its run type is
				// "1"; for example, three peer IPs with two such devices give 2/3.
				int mngCnt = 0;
				List<String> ips = new ArrayList<String>();
				for (ClusterPeerSwitch peer : clusterInfo.getPeerSwitchs()) {
					if (peer != null && !Utils.isEmpty(peer.getIp()) && !ips.contains(peer.getIp()))
						ips.add(peer.getIp());
				}
				if (!Utils.isEmpty(ips)) {
					List<ClusterInfo> clusterInfos = clusterInfoDBService.queryByClusterMaster(clusterMaster);
					if (Utils.isEmpty(clusterInfos))
						clusterInfos = new ArrayList<ClusterInfo>();
					for (ClusterInfo item : clusterInfos) {
						if (item != null && !Utils.isEmpty(item.getDeviceId())) {
							String deviceId = item.getDeviceId();
							Device clusterDevice = deviceDBService.queryDeviceById(deviceId);
							if (clusterDevice != null && ips.contains(clusterDevice.getIpAddr())
									&& "1".equalsIgnoreCase(clusterDevice.getDeviceRunType()))
								mngCnt++;

						}
					}
				}
				dto.setClusteredDevice((mngCnt + "/" + ips.size()));
			}
		}
		// managed ap
		List<ManagedAPStatus> managedAPs = managedAPStatusDBService.queryBySwitchId(device.getId());
		// With no managed-AP records, the text shows 0/0 and clients stay zero.
		if (Utils.isEmpty(managedAPs))
			dto.setManagedAP("0/0");
		else {
			// Clients are summed over every non-null record, while the AP figure uses distinct
			// non-empty MACs, each counted once.
			long countClient = 0L;
			List<String> macs = new ArrayList<String>();
			for (ManagedAPStatus ap : managedAPs) {
				if (ap == null)
					continue;
				if (!Utils.isEmpty(ap.getMac()) && !macs.contains(ap.getMac()))
					macs.add(ap.getMac());
				countClient += ap.getAuthClientsCount();
			}
			dto.setManagedAP((Utils.isEmpty(macs) ? 0 : macs.size()) + "/" + macs.size());
			dto.setAuthenticatedClient(countClient);
		}
	}

	/**
	 * For Host devices only: the OS comes from the first extended info entry named OS, ignoring
	 * case; otherwise it stays N/A.
	 */
	private void settingHostDeviceInfo(final Device device, DeviceOutDto dto,DeviceTemplate deviceTemplate) {
		if (dto == null || device == null || !DeviceCategoryEnum.Host.getValue().equalsIgnoreCase(device.getDeviceType()))
			return;
		dto.setOs("N/A");
		// get os info
		if(null==deviceTemplate||Utils.isEmpty(deviceTemplate.getExtendedInfos()))
			return;
		for (OIDEnumValue item : deviceTemplate.getExtendedInfos()) {
			if (item.getName().equalsIgnoreCase("OS")) {
				dto.setOs(item.getValue());
				break;
			}
		}
	}

	/**
	 * Starts at OFF and turns ON when at least one port reports a powered status. Status text is
	 * trimmed and stripped of spaces before the case-insensitive comparison, so "Power On" becomes
	 * "PowerOn" and matches. Entries with an empty status are skipped, and poeInfos receives only
	 * the powered ports, and only when there is at least one.
	 */
	private void setPoeStatus(String deviceId,DeviceOutDto dto) {
		List<PortPoEInfo> list = portPoEInfoDBService.queryPoeInfoByDeviceId(deviceId);
		//NON_POWERED, OFF, ON, PowerOn, Powering, Fault, Delivering, Test, Other, Unknown;
		dto.setPoeStatus("OFF");
		if(!Utils.isEmpty(list)) {
			List<PortPoEInfo> onItem = new ArrayList<PortPoEInfo>();
			for(PortPoEInfo info : list) {
				if(Utils.isEmpty(info.getStatus()))
					continue;
				String status = info.getStatus().trim().replace(" ", "");
				if (!(status.equalsIgnoreCase("ON")||status.equalsIgnoreCase("Enable")||status.equalsIgnoreCase("PowerOn")||status.equalsIgnoreCase("Powering")||status.equalsIgnoreCase("Power On")||status.equalsIgnoreCase("Delivering")))
					continue;
					onItem.add(info);
			}
			if(onItem.size() > 0) {
				dto.setPoeStatus("ON");
				dto.setPoeInfos(onItem);
			}
				
		}
		
	}

	/**
	 * More than one stack entry shows the entry count, so three entries give "3"; zero or one
	 * entry shows No. The list, empty when none is stored, is attached in every case.
	 */
	private void setStackStatus(String deviceId,DeviceOutDto dto) {
		List<StackInfo> list = stackInfoDBService.queryByDeviceId(deviceId);
		if(Utils.isEmpty(list))
			list = new ArrayList<>();
		dto.setStackStatus(list.size() > 1?list.size()+"":"No");
		dto.setStackInfos(list);
	}
	
	/**
	 * No profile shows N/A, and a profile with an empty state shows Not Supported; otherwise the
	 * stored state is shown.
	 */
	private void setSFlowStatus(String deviceId,DeviceOutDto dto) {
		SflowProfile sflowProfile = sflowProfileDBService.querySflowProfileById(deviceId);
		dto.setSFlowAgentState("N/A");
		if(sflowProfile!=null) {
			dto.setSFlowAgentState(sflowProfile.getSFlowState());
			if(Utils.isEmpty(sflowProfile.getSFlowState()))
				dto.setSFlowAgentState("Not Supported");
		}
	}
	/**
	 * Only entries with status Enable, ignoring case, are kept and attached; any such entry makes
	 * the device Enable, otherwise it is Disable.
	 */
	private void setLldpStatus(String deviceId,DeviceOutDto dto) {
		List<LLDPStatusInfo> list = lldpStatusInfoDBService.queryByDeviceId(deviceId);
		if(Utils.isEmpty(list))
			list = new ArrayList<>();
		List<LLDPStatusInfo> onItem = new ArrayList<LLDPStatusInfo>();
		for(LLDPStatusInfo info : list) {
			if("Enable".equalsIgnoreCase(info.getStatus()))
				onItem.add(info);
		}
		dto.setLldpStatus(onItem.size() > 0 ?"Enable":"Disable");
		dto.setLldpInfos(onItem );
	}
	/**
	 * ON when any link aggregation record exists for the device, otherwise OFF.
	 */
	private void setLacpStatus(String deviceId,DeviceOutDto dto) {
		List<LACPLinkAggreInfo> lacps = lacpLinkAggreInfoDBService.queryByDeviceId(deviceId);
		dto.setLacpStatus("OFF");
		if(!Utils.isEmpty(lacps)) {
			dto.setLacpStatus("ON");
		}
	}
	/**
	 * 列举网络中支持PoE功能的交换机
	 * 
	 * @param input
	 * @return
	 * @throws Exception
	 */
	@Override
	public PageOutDto<DeviceOutDto> listDevicesPOE(PagesInDto<NetworkInDto> input) throws Exception {
		List<String> networkIds = input.getEntity().getNetworkIds();
		Integer pageSize = input.getPageSize();
		Integer pageIndex = input.getPageNo();
		List<String> alarmLevels = input.getEntity().getAlarmLevel();
		List<String> deviceStatus = input.getEntity().getDeviceStatus();
		List<String> deviceTypes = input.getEntity().getDeviceTypes();
		Integer belowTemperature = input.getEntity().getBelowTemperature();
		Integer aboveTemperature = input.getEntity().getAboveTemperature();
		List<String> deviceSecondaryTypes = input.getEntity().getDeviceSecondaryTypes();
		String sysName = input.getEntity().getSysName();
		String networkName = input.getEntity().getNetworkName();
		String ipAddr = input.getEntity().getIpAddr();
		String modelName =input.getEntity().getModelName();
		String vendorName =input.getEntity().getVendorName();
		Map<String, String> sorts = input.getSorts();
		List<DeviceOutDto> deviceDtos = Lists.newArrayList();
		PageOutDto<DeviceOutDto> rs = new PageOutDto<DeviceOutDto>();
		rs.setList(deviceDtos);
		Map<String, Object> inputMap = Maps.newHashMap();
		Map<String, Long> infoNumber = Maps.newHashMap();
		Map<String, Long> warningNumber = Maps.newHashMap();
		Map<String, Long> criticalNumber = Maps.newHashMap();
		String deviceRunType = "1";
		inputMap.put("deviceSecondaryTypes", deviceSecondaryTypes);
		inputMap.put("pageNo", pageIndex);
		inputMap.put("pageSize", pageSize);
		inputMap.put("deviceRunType", deviceRunType);
		// Input device types are discarded; only these two types are queried.
		deviceTypes = Lists.newArrayList();
		deviceTypes.add("Switch");
		deviceTypes.add("Unified Switch");
		inputMap.put("deviceTypes", deviceTypes);
		inputMap.put("macAddr", input.getEntity().getMacAddr());
		List<String> ids = new ArrayList<String>();
		// Without network ids, the candidate list stays empty, and that empty list is still put
		// under deviceIds.
		if (networkIds != null) {
			ids = commonMonitorService.findSupportedMonitorDevices(networkIds,
					MonitorCategoryEnum.PORT_POE_INFO.getValue(), "1");
			if (!Utils.isEmpty(alarmLevels)) {
				ids = alarmDBService.queryDeviceIdsBylevel(ids, alarmLevels);
			}
		}
		// Temperature filtering is skipped when there are no candidates.
		if ((belowTemperature != null || aboveTemperature != null) && !Utils.isEmpty(ids))
			ids = temperatureHourDBService.queryByTemperature(ids, belowTemperature, aboveTemperature);
		inputMap.put("deviceIds", ids);
		if (!Utils.isEmpty(deviceStatus)) {
			inputMap.put("status", deviceStatus);
		}
		if (!Utils.isEmpty(sysName)) {
			inputMap.put("sysName", sysName);
		}
		if (!Utils.isEmpty(ipAddr)) {
			inputMap.put("ip", ipAddr);
		}
		if (!Utils.isEmpty(networkName)) {
			inputMap.put("networkName", networkName);
		}
		if (!Utils.isEmpty(modelName)) {
			inputMap.put("modelName", modelName);
		}		
		if (!Utils.isEmpty(vendorName)) {
			inputMap.put("vendorName", vendorName);
		}
		inputMap.put("sorts", sorts);
		List<Device> deviceList = deviceDBService.pageDevices(inputMap);
		Long total = deviceDBService.pageCount(inputMap);
		if (Utils.isEmpty(deviceList))
			deviceList = Lists.newArrayList();
		if (total == null)
			total = 0L;
		List<String> netwokIds = new ArrayList<String>();
		List<String> probeIds = new ArrayList<String>();
		for (Device device : deviceList) {
			String probeId = null;
			if (device != null && !Utils.isEmpty(device.getNetworkId()) && !netwokIds.contains(device.getNetworkId())) {
				netwokIds.add(device.getNetworkId());
				probeId = networkDBService.queryProbeIdByNetworkId(device.getNetworkId());
			}
			if (!Utils.isEmpty(probeId) && !probeIds.contains(probeId))
				probeIds.add(probeId);
		}
		// As in the general listing, networks come from the requested ids and serve only for the
		// name and site lookup.
		List<Network> networks = networkDBService.queryAllNetworksByNetworkIds(networkIds);
		List<Probe> probes = probeDBService.queryByIds(probeIds);
		Map<String, Network> id2Netork = new HashMap<String, Network>();
		Map<String, Probe> id2Probe = new HashMap<String, Probe>();
		for (Network netowrk : networks) {
			if (netowrk != null && !Utils.isEmpty(netowrk.getNetworkId()))
				id2Netork.put(netowrk.getNetworkId(), netowrk);
		}
		if (!Utils.isEmpty(probes)) {
			for (Probe probe : probes) {
				if (probe != null && !Utils.isEmpty(probe.getProbeId()))
					id2Probe.put(probe.getProbeId(), probe);
			}
		}
		String did = null;
		List<String> deviceIds = new ArrayList<String>();
		for (Device device : deviceList) {
			did = device.getId();
			deviceIds.add(did);
			// 初始化
			infoNumber.put(did, 0L);
			warningNumber.put(did, 0L);
			criticalNumber.put(did, 0L);
		}
		// Each alarm is counted once under its exact level text; the continue statements skip the
		// remaining level checks.
		List<Alarm> deviceAlarmList = alarmDBService.queryByDeviceIds(null, deviceIds);
		if (!Utils.isEmpty(deviceAlarmList)) {
			Long sum = null;
			for (Alarm alarm : deviceAlarmList) {
				if ("Info".equals(alarm.getLevel())) {
					sum = infoNumber.get(alarm.getDeviceId()) + 1;
					infoNumber.put(alarm.getDeviceId(), sum);
					continue;
				}
				if ("Warning".equals(alarm.getLevel())) {
					sum = warningNumber.get(alarm.getDeviceId()) + 1;
					warningNumber.put(alarm.getDeviceId(), sum);
					continue;
				}
				if ("Critical".equals(alarm.getLevel())) {
					sum = criticalNumber.get(alarm.getDeviceId()) + 1;
					criticalNumber.put(alarm.getDeviceId(), sum);
					continue;
				}
			}
		}
		Map<String, DeviceType> id2DeviceType = new HashMap<String, DeviceType>();
		Map<String, DeviceTemplate> id2DeviceTemplate = new HashMap<String, DeviceTemplate>();
		Map<String, List<MonitorTemplate>> id2MonitorTemplate = new HashMap<String, List<MonitorTemplate>>();
		String na="N/A";
		for (Device device : deviceList) {
			String deviceId = device.getId();
			DeviceOutDto dto = new DeviceOutDto();
			String deviceTemplateId = device.getDeviceTemId();
			DeviceTemplate deviceTemplate = id2DeviceTemplate.get(deviceTemplateId);
			if (deviceTemplate == null) {
				deviceTemplate = deviceTemplateDBService.queryDeviceTemplateById(deviceTemplateId);
				if (deviceTemplate != null) {
					id2DeviceTemplate.put(deviceTemplateId, deviceTemplate);
				}
			}
			// A missing template leaves the template and type names unset, but the DTO is still
			// built.
			if (deviceTemplate != null) {
				dto.setDeviceTemplateName(deviceTemplate.getModelName());
				String deviceTypeId = deviceTemplate.getDeviceTypeId();
				DeviceType dt = id2DeviceType.get(deviceTypeId);
				if (dt == null) {
					dt = deviceTypeDBService.selectById(deviceTypeId);
					if (dt != null)
						id2DeviceType.put(deviceTypeId, dt);
				}
				dto.setDeviceTypeName(dt == null ? null : dt.getName());
			}
			dto.setId(deviceId);
			dto.setMacAddr(device.getMacAddr() == null ? na : device.getMacAddr());
			dto.setNetworkId(device.getNetworkId() == null ? na : device.getNetworkId());
			Network netwotk = id2Netork.get(device.getNetworkId());
			dto.setNetworkName(netwotk != null && netwotk.getNetworkName() != null ? netwotk.getNetworkName() : na);
			dto.setSiteId(netwotk != null && netwotk.getSiteId() != null ? netwotk.getSiteId() : na);
			dto.setSiteName(netwotk != null && netwotk.getSite() != null ? netwotk.getSite() : na);
			dto.setCategory(Utils.isEmpty(device.getDeviceType()) ? na : device.getDeviceType());
			String probeId = networkDBService.queryProbeIdByNetworkId(device.getNetworkId());
			dto.setProbeId(probeId == null ? na : probeId);
			Probe probe = null;
			if (!Utils.isEmpty(probeId))
				probe = id2Probe.get(probeId);
			dto.setProbeName(probe != null && probe.getProbeName() != null ? probe.getProbeName() : na);
			dto.setIpAddr(device.getIpAddr() == null ? na : device.getIpAddr());
			dto.setSysName(device.getSysName() == null ? na : device.getSysName());
			dto.setStatus(device.getStatus() == null ? na : DeviceStatusEnum.getValueString(device.getStatus()));
			// The license defaults to N/A. The first DLMS monitor template whose device has a
			// stored record fills it, and only such a record ends the search.
			dto.setCurrentActiveLicense("N/A");
			// get monitorTemplate
			List<MonitorTemplate> monitorTemplates = id2MonitorTemplate.get(deviceTemplateId);
			// A device without a template gets an empty monitor list instead of a query.
			if (Utils.isEmpty(monitorTemplates)) {
				monitorTemplates = deviceTemplate == null ? new ArrayList<MonitorTemplate>()
						: monitorTemplateDBService.queryMonitorTemplateIn(deviceTemplate.getMonitorTemplateIds());
				id2MonitorTemplate.put(deviceTemplateId, monitorTemplates);
			}
			if (!Utils.isEmpty(monitorTemplates)) {
				for (MonitorTemplate monitorTemplate : monitorTemplates) {
					if (monitorTemplate!= null && !Utils.isEmpty(monitorTemplate.getMonitorCategoryId())
							&& monitorTemplate.getMonitorCategoryId().equals(MonitorCategoryEnum.DLMS_INFO.getValue())) {
						SwitchDLMS switchDLMS = switchDLMSDBService.queryByDeviceId(deviceId);
						if (switchDLMS != null) {
							dto.setCurrentActiveLicense(switchDLMS.getCurrentActiveLicense());
							ActivatedLicense activatedLicense = new ActivatedLicense();
							activatedLicense.setTotalLicense(switchDLMS.getTotalLicense());
							activatedLicense.setActivatedLicenses(null);
							// 过滤掉状态是expired的license，只保留有效的
							if (!Utils.isEmpty(switchDLMS.getActivatedLicenses())) {
								activatedLicense.setActivatedLicenses((List) switchDLMS.getActivatedLicenses().stream().filter(t -> !"expired".equalsIgnoreCase(t.getDlmsLicenseAcStatus())).collect(Collectors.toList()));
							}
							dto.setActivatedLicense(activatedLicense);
							break;
						}
					}
				}
			}
			dto.setInterfaceNumber(this.devicePortUtils.getPortCountByDeviceId(deviceId));
			dto.setLastSeen(device.getLastPingTime());
			if (device.getLastPingTime() != null)
				dto.setLastSeenTimestamp(device.getLastPingTime().getTime());
			dto.setVendor(device.getVendor());
			dto.setModelName(device.getModuleType());
			Long sysUptime = device.getSysUpTime();
			if (null != sysUptime) {
				dto.setUpTime(Utils.formatSysUpTime(sysUptime));
				dto.setUpTimeStamp(sysUptime * 10);
			}
			if (device.getUpdateTime() != null)
				dto.setUpdateTime(device.getUpdateTime().getTime());
			dto.setInfoNumber(infoNumber.get(deviceId));
			dto.setWarningNumber(warningNumber.get(deviceId));
			dto.setCriticalNumber(criticalNumber.get(deviceId));
			// DeviceMonitor
			if (MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.CPU_UTILI.getValue())) {
				DeviceMonitorValueOutDto cpuUtilization = deviceExtService.getSingleValue4Monitor(device,
						MonitorCategoryEnum.CPU_UTILI.getValue(), "Hour");
				if (cpuUtilization != null && cpuUtilization.getValue() != null) {
					dto.setCpu(cpuUtilization.getValue().intValue());
					dto.setCpuTime(cpuUtilization.getTime());
				}
			}
			if (MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.MEMORY_UTILI.getValue())) {
				DeviceMonitorValueOutDto memoryUtilization = deviceExtService.getSingleValue4Monitor(device,
						MonitorCategoryEnum.MEMORY_UTILI.getValue(), "Hour");
				if (memoryUtilization != null && memoryUtilization.getValue() != null) {
					dto.setMemory(memoryUtilization.getValue().intValue());
					dto.setMemoryTime(memoryUtilization.getTime());
				}
			}
			// Here the unit is set whenever the temperature monitor exists, even if no value was
			// found.
			if (MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.TEMPERATURE.getValue())) {
				DeviceMonitorValueOutDto temperature = deviceExtService.getSingleValue4Monitor(device,
						MonitorCategoryEnum.TEMPERATURE.getValue(), "Hour");
				if (temperature != null && temperature.getValue() != null) {
					dto.setTemperature(temperature.getValue().intValue());
					dto.setTemperatureTime(temperature.getTime());
				}		
				MonitorCategory monitorCategory = monitorCategoryDBService.queryMonitorCategoryById(MonitorCategoryEnum.TEMPERATURE.getValue());
				if(monitorCategory == null)
				{
				dto.setTemperatureUnit("°C");
				}else
				{
				dto.setTemperatureUnit(monitorCategory.getValueUnit());
				}
			}
			// The category image is queried for every device; this listing keeps no category
			// cache.
			if (!Utils.isEmpty(device.getDeviceType())) {
				DeviceCategory deviceCategory = deviceCategoryDBService.queryByName(device.getDeviceType());
				if (deviceCategory != null)
					dto.setCategoryImage(deviceCategory.getCategoryImage());
			}
			// 获取扩展信息
			this.settingDeviceExtInfo(device, dto);
			// PoE status is computed for every device here, with no check of extended-info
			// support.
			this.setPoeStatus(deviceId, dto);
			if (MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.STACK_INFO.getValue())) {
				setStackStatus(deviceId, dto);
			} else {
				dto.setStackStatus("Not Supported");
			}
			if (MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.LLDP_STATUS.getValue())) {
				setLldpStatus(deviceId, dto);
			} else {
				dto.setLldpStatus("Not Supported");
			}
			if (MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.SFLOW_PROFILE.getValue())) {
				setSFlowStatus(deviceId, dto);
			} else {
				dto.setSFlowAgentState("Not Supported");
			}
			if (MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.LACP_INFO.getValue())) {
				setLacpStatus(deviceId, dto);
			} else {
				dto.setLacpStatus("Not Supported");
			}
			if (MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.TRAP_STATUS.getValue())) {
				setTrapStatus(deviceId, dto);
			} else {
				dto.setTrapStatus("Not Supported");
			}
			if (MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.SYSLOG_STATUS.getValue())) {
				setSyslogStatus(deviceId, dto);
			} else {
				dto.setSyslogStatus("Not Supported");
			}
			deviceDtos.add(dto);
		}
		rs.setList(deviceDtos);
		rs.setTotal(total);
		return rs;
	}


	/**
	 * Lists switches whose templates include the sFlow profile monitor, with filtering, sorting
	 * and paging done in memory. Every matching switch is read and given a DTO with alarm counts
	 * and a severity rank, and the text and alarm-level filters are applied to those DTOs. Total
	 * comes from the filtered list. Only after paging are category image, probe name, CPU, memory,
	 * temperature, sFlow profile and interface rates added, so those lookups run for the page
	 * only.
	 */
	@Override
	public PageOutDto<DeviceSflowOutDto> listDevicesSflow(PagesInDto<NetworkInDto> input) throws Exception {
		Integer pageSize = input.getPageSize();
		Integer pageIndex = input.getPageNo();
		List<String> networkIds = input.getEntity().getNetworkIds();
		List<String> alarmLevelList = input.getEntity().getAlarmLevel();

		List<String> deviceStatus = input.getEntity().getDeviceStatus();
		String sysName = input.getEntity().getSysName();
		String ip = input.getEntity().getIpAddr();
		String networkName = input.getEntity().getNetworkName();
		String vendorName = input.getEntity().getVendorName();
		Integer belowTemperature = input.getEntity().getBelowTemperature();
		Integer aboveTemperature = input.getEntity().getAboveTemperature();
		// Taken from the input's secondary types and later matched exactly against each DTO's
		// device type name.
		List<String> deviceTypes = input.getEntity().getDeviceSecondaryTypes();
		String modelName =input.getEntity().getModelName();
		Map<String, String> sorts = input.getSorts();
		String macAddr =input.getEntity().getMacAddr();

		List<DeviceSflowOutDto> deviceDtos = Lists.newArrayList();
		PageOutDto<DeviceSflowOutDto> rs = new PageOutDto<DeviceSflowOutDto>();
		rs.setList(deviceDtos);

		// 给一个Switch的默认条件
		String deviceRunType = "1";
		// Device type and run type are fixed values, so both conditions are present in every
		// query.
		String deviceType = "Switch";
		Map<String, Object> conditionMap = Maps.newHashMap();
		if (!Utils.isEmpty(deviceType)) {
			conditionMap.put("deviceType", deviceType);
		}
		if (!Utils.isEmpty(deviceRunType)) {
			conditionMap.put("deviceRunType", deviceRunType);
		}
		if (!Utils.isEmpty(networkIds)) {
			conditionMap.put("networkIds", networkIds);
		}
		if (!Utils.isEmpty(sysName)) {
			conditionMap.put("sysName", sysName);
		}
		if (!Utils.isEmpty(ip)) {
			conditionMap.put("ipAddr", ip);
		}
		if (!Utils.isEmpty(networkName)) {
			conditionMap.put("networkName", networkName);
		}
		if (!Utils.isEmpty(modelName)) {
			conditionMap.put("modelName", modelName);
		}
		if (!Utils.isEmpty(vendorName)) {
			conditionMap.put("vendorName", vendorName);
		}
		if (sorts != null) {
			conditionMap.put("sorts", sorts);
		}
		List<String> deviceIds = Lists.newArrayList();
		// With no run-type-"1" devices in the networks, the empty page returns before any total is
		// set.
		deviceIds = deviceDBService.queryByNetworkIdsAndRunType(networkIds, deviceRunType);
		if(Utils.isEmpty(deviceIds)) {			
			return rs;
		}
		if (belowTemperature != null || aboveTemperature != null) {
			deviceIds = temperatureHourDBService.queryByTemperature(deviceIds, belowTemperature, aboveTemperature);
			if (Utils.isEmpty(deviceIds)) {
				return rs;
			}
		}

		if (!Utils.isEmpty(deviceIds)) {
			conditionMap.put("deviceIds", deviceIds);
		}

		// Not paged: every matching switch is loaded, and paging happens after in-memory
		// filtering.
		List<Device> deviceList = deviceDBService.queryWithConditions(conditionMap);
		if (Utils.isEmpty(deviceList)) {
			deviceList = Lists.newArrayList();
		}

		List<String> netwokIds = new ArrayList<String>();
		Map<String, Long> infoNumber = Maps.newHashMap();
		Map<String, Long> warningNumber = Maps.newHashMap();
		Map<String, Long> criticalNumber = Maps.newHashMap();
		List<Device> deviceResults = Lists.newArrayList();
		String na="N/A";
		// get monitorTemplate
		for (Device device : deviceList) {
			String did = device.getId();
			String templateId = device.getDeviceTemId();
			// Templates are loaded per device without a cache. Devices with no template, no
			// monitor templates, or none of the sFlow category are dropped.
			DeviceTemplate deviceTemplate = deviceTemplateDBService.queryDeviceTemplateById(templateId);
			if (deviceTemplate == null) {
				continue;
			}
			List<String> monitorTemplateIds = deviceTemplate.getMonitorTemplateIds();
			if (Utils.isEmpty(monitorTemplateIds)) {
				continue;
			}
			List<MonitorTemplate> monitorTemplates = monitorTemplateDBService.queryMonitorTemplatesByParams(monitorTemplateIds,
					MonitorCategoryEnum.SFLOW_PROFILE.getValue());
			if (Utils.isEmpty(monitorTemplates)) {
				continue;
			}
			deviceResults.add(device);
			String probeId = null;
			String networkId = device.getNetworkId();
			if (device != null && !Utils.isEmpty(networkId) && !netwokIds.contains(networkId)) {
				netwokIds.add(device.getNetworkId());
				probeId = networkDBService.queryProbeIdByNetworkId(device.getNetworkId());
			}

			List<String> monitorTemplateIdTemps = deviceTemplate.getMonitorTemplateIds();
			DeviceSflowOutDto dto = new DeviceSflowOutDto();
			dto.setTemplateIds(monitorTemplateIdTemps);
			String deviceTypeId = deviceTemplate.getDeviceTypeId();
			DeviceType dt = deviceTypeDBService.selectById(deviceTypeId);
			dto.setDeviceTypeName(dt == null ? null : dt.getName());
			dto.setCategory(Utils.isEmpty(device.getDeviceType()) ? na : device.getDeviceType());
			dto.setId(did);
			dto.setMacAddr(device.getMacAddr() == null ? na : device.getMacAddr());
			dto.setNetworkId(device.getNetworkId() == null ? na : device.getNetworkId());
			dto.setNetworkName(device.getNetworkName() == null ? na : device.getNetworkName());
			dto.setSiteName(device.getSiteName());
			dto.setProbeId(probeId == null ? na : probeId);
			dto.setIpAddr(device.getIpAddr() == null ? na : device.getIpAddr());
			dto.setSysName(device.getSysName() == null ? na : device.getSysName());
			dto.setStatus(device.getStatus() == null ? na : DeviceStatusEnum.getValueString(device.getStatus()));
			dto.setVendor(device.getVendor());
			dto.setModelName(device.getModuleType());

			List<String> deviceIdTemps = Lists.newArrayList();
			deviceIdTemps.add(did);
			// Alarm sums are queried one device at a time.
			AlarmLevelSum alarmLevelSum = alarmDBService.countDeviceAlarmSum(deviceIdTemps);
			List<String> alarmLevels = Lists.newArrayList();
			if (alarmLevelSum != null) {
				Long infoLevelNum = alarmLevelSum.getInfoSum();
				Long warningLevelNum = alarmLevelSum.getWarnungSum();
				Long criticalLevelNum = alarmLevelSum.getCriticalSum();
				infoNumber.put(did, infoLevelNum);
				warningNumber.put(did, warningLevelNum);
				criticalNumber.put(did, criticalLevelNum);
				// levelOrder ranks severity combinations, and later checks overwrite earlier ones.
				// The result is: none 0, Info only 1, Warning with or without Info 2, Critical
				// only 3, Critical with Info 4, Critical with Warning 5, all three 6. Example:
				// counts of 0 Info, 2 Warning and 1 Critical give 5.
				if (infoLevelNum > 0) {
					alarmLevels.add("Info");
					dto.setLevelOrder(1);
				}
				if (warningLevelNum > 0) {
					alarmLevels.add("Warning");
					dto.setLevelOrder(2);
				}
				if (criticalLevelNum > 0) {
					alarmLevels.add("Critical");
					dto.setLevelOrder(3);
				}	
				
				if (criticalLevelNum > 0 && infoLevelNum > 0) {
					dto.setLevelOrder(4);
				}
				if (criticalLevelNum > 0 && warningLevelNum > 0) {
					dto.setLevelOrder(5);
				}
				if (criticalLevelNum > 0 && warningLevelNum > 0 && infoLevelNum > 0) {
					dto.setLevelOrder(6);
				}
				if (infoLevelNum == 0 && warningLevelNum == 0 && criticalLevelNum == 0){
					dto.setLevelOrder(0);
				}
				// set sum alarm
				dto.setInfoNumber(infoLevelNum);
				dto.setWarningNumber(warningLevelNum);
				dto.setCriticalNumber(criticalLevelNum);						
			}else{
				// With no alarm summary, the rank is 0 and the counts stay unset.
				dto.setLevelOrder(0);
			}
			dto.setAlarmLevels(alarmLevels);

			DeviceExtInfo extInfo = device.getExtInfo();
			dto.setFwVersion(null == extInfo ? na:extInfo.getFwVersion());
			dto.setHwVersion(null == extInfo ? na:extInfo.getHwVersion());
			dto.setSerialNumber(
					null != extInfo && !Utils.isEmpty(extInfo.getSerialNumber()) ? extInfo.getSerialNumber() : na);
			Long sysUptime = device.getSysUpTime();
			if (null != sysUptime) {
				dto.setUpTime(Utils.formatSysUpTime(sysUptime));
				dto.setUpTimeStamp(sysUptime * 10);
			}
			deviceDtos.add(dto);
		}
		
		//filter
		if (!Utils.isEmpty(vendorName)) {
			deviceDtos = deviceDtos.stream().filter(x -> StringUtils.containsIgnoreCase(x.getVendor(),vendorName)).collect(Collectors.toList());
		}
		if (!Utils.isEmpty(ip)) {
			deviceDtos = deviceDtos.stream().filter(x -> StringUtils.containsIgnoreCase(x.getIpAddr(),ip)).collect(Collectors.toList());
		}
		if (!Utils.isEmpty(modelName)) {
			deviceDtos = deviceDtos.stream().filter(x -> StringUtils.containsIgnoreCase(x.getModelName(),modelName)).collect(Collectors.toList());
		}
		
		if (!Utils.isEmpty(macAddr)) {
			deviceDtos = deviceDtos.stream().filter(x -> StringUtils.containsIgnoreCase(x.getMacAddr(),macAddr)).collect(Collectors.toList());
		}
		if (!Utils.isEmpty(deviceStatus)) {
			deviceDtos = deviceDtos.stream().filter(x -> deviceStatus.contains(x.getStatus())).collect(Collectors.toList());
		}
		if (!Utils.isEmpty(sysName)) {
			deviceDtos = deviceDtos.stream().filter(x -> StringUtils.containsIgnoreCase(x.getSysName(),sysName)).collect(Collectors.toList());
		}
		if (!Utils.isEmpty(networkName)) {
			deviceDtos = deviceDtos.stream().filter(x -> StringUtils.containsIgnoreCase(x.getNetworkName(),networkName)).collect(Collectors.toList());
		}
		if (!Utils.isEmpty(deviceTypes)) {
			deviceDtos = deviceDtos.stream().filter(x -> deviceTypes.contains(x.getDeviceTypeName())).collect(Collectors.toList());
		}
		
		List<DeviceSflowOutDto> deviceSflowOutDtos = Lists.newArrayList(); 
		// A DTO is kept when any of its levels was requested. The contains check keeps it from
		// being added twice when several requested levels match; for example, requesting Warning
		// and Critical for a DTO with both levels gives one entry.
		if(!Utils.isEmpty(alarmLevelList)) {
			for(DeviceSflowOutDto deviceSflowOutDto:deviceDtos) {
				List<String> levels = deviceSflowOutDto.getAlarmLevels();
				if(Utils.isEmpty(levels)) {				
					continue;
				}else {
					for(String level:alarmLevelList) {
						if(levels.contains(level) && !deviceSflowOutDtos.contains(deviceSflowOutDto)) {
							deviceSflowOutDtos.add(deviceSflowOutDto);
						}
					}
				}
			}
		}else {
			deviceSflowOutDtos.addAll(deviceDtos);
		}
		// Total is taken before paging, so it counts every filtered device.
		long total = deviceSflowOutDtos.size();
		// Without client sort keys, the list is ordered by rank, highest first; with sort keys,
		// the order from the query is kept.
		if(sorts == null || sorts.size()==0) {
			deviceSflowOutDtos = deviceSflowOutDtos.stream().sorted(Comparator.comparing(DeviceSflowOutDto::getLevelOrder).reversed()).collect(Collectors.toList());
		}
		
		// 排序后分页,每页显示pageSize条
		deviceSflowOutDtos = deviceSflowOutDtos.stream().skip(pageSize*(pageIndex-1)).limit(pageSize).collect(Collectors.toList());
		for (DeviceSflowOutDto dto : deviceSflowOutDtos) {
			String deviceId = dto.getId();
			if (!Utils.isEmpty(dto.getCategory())) {
				DeviceCategory deviceCategory = deviceCategoryDBService.queryByName(dto.getCategory());				
				if (deviceCategory != null)
					dto.setCategoryImage(deviceCategory.getCategoryImage());
			}

			// The probe name is looked up per DTO; a probe not found shows N/A, and an empty id
			// leaves the name unset.
			String probeId = dto.getProbeId();
			if (!Utils.isEmpty(probeId)) {
				Probe probe = probeDBService.queryById(probeId);
				dto.setProbeName(probe != null && probe.getProbeName() != null ? probe.getProbeName() : na);
			}
			List<String> monitorTemplateIds = dto.getTemplateIds();
			// Monitor values are read with a Device built from the DTO, holding only the id and
			// the status converted back from its text.
			Device device = new Device();
			device.setId(dto.getId());
			device.setStatus(DeviceStatusEnum.getValueInt(dto.getStatus()));
			List<MonitorTemplate> monitorTemplates = monitorTemplateDBService.queryMonitorTemplateIn(monitorTemplateIds);
			if (MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.CPU_UTILI.getValue())) {
				DeviceMonitorValueOutDto cpuUtilization = deviceExtService.getSingleValue4Monitor(device,
						MonitorCategoryEnum.CPU_UTILI.getValue(), "Hour");
				if (cpuUtilization != null && cpuUtilization.getValue() != null) {
					dto.setCpuTime(cpuUtilization.getTime());
					dto.setCpu(cpuUtilization.getValue().intValue());
				}
			}
			if (MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.MEMORY_UTILI.getValue())) {
				DeviceMonitorValueOutDto memoryUtilization = deviceExtService.getSingleValue4Monitor(device,
						MonitorCategoryEnum.MEMORY_UTILI.getValue(), "Hour");
				if (memoryUtilization != null && memoryUtilization.getValue() != null) {
					dto.setMemoryTime(memoryUtilization.getTime());
					dto.setMemory(memoryUtilization.getValue().intValue());
				}
			}
			if (MonitorUtils.hasMonitor(monitorTemplates, MonitorCategoryEnum.TEMPERATURE.getValue())) {
				DeviceMonitorValueOutDto temperature = deviceExtService.getSingleValue4Monitor(device,
						MonitorCategoryEnum.TEMPERATURE.getValue(), "Hour");
				if (temperature != null && temperature.getValue() != null) {
					dto.setTemperatureTime(temperature.getTime());
					dto.setTemperature(temperature.getValue().intValue());
				}
				MonitorCategory monitorCategory = monitorCategoryDBService.queryMonitorCategoryById(MonitorCategoryEnum.TEMPERATURE.getValue());
				if(monitorCategory == null)
				{
				dto.setTemperatureUnit("°C");
				}else
				{
				dto.setTemperatureUnit(monitorCategory.getValueUnit());
				}
			}
			// 获取Sflow的数据
			SflowProfile sflowProfile = sflowProfileDBService.querySflowProfileById(deviceId);
			List<SflowInterfaceOutDto> sflowInterfaceOutDtos = Lists.newArrayList();
			if (sflowProfile != null) {
				if (!Utils.isEmpty(sflowProfile.getSFlowVersion())) {
					dto.setSFlowVersion(sflowProfile.getSFlowVersion());
				}
				if (!Utils.isEmpty(sflowProfile.getSFlowAgentAddress())) {
					dto.setSFlowAgentAddress(sflowProfile.getSFlowAgentAddress());
				}
				if (!Utils.isEmpty(sflowProfile.getSFlowState())) {
					dto.setSFlowAgentState(sflowProfile.getSFlowState());
				}else {
					dto.setSFlowAgentState("Not Supported");
				}
				// 查询intrface 的数据，一组接口速率
				String deviceIdTemp = sflowProfile.getDeviceId(); 
				sflowInterfaceOutDtos = this.generateInterfaceInfo(deviceIdTemp);
			}
			// Without a profile, the interface list is empty rather than null.
			dto.setSflowInterfaceOutDtos(sflowInterfaceOutDtos);
		}
		rs.setList(deviceSflowOutDtos);
		rs.setTotal(total);
		return rs;
	}

	/**
	 * Builds one entry per sFlow interface of the device, holding last receive times, a type label
	 * and the newest receive and transmit rates from hourly port traffic. The traffic window
	 * starts one hour (3,600,000 ms) before the date getCloseDate returns for now and 5, and ends
	 * at now.
	 */
	private List<SflowInterfaceOutDto> generateInterfaceInfo(String deviceId) {
		List<SflowInterfaceOutDto> sflowInterfaceOutDtos = Lists.newArrayList();
		final Date now = new Date();
		Date closeDate = Utils.getCloseDate(now, 5L);
		Date startTime = new Date(closeDate.getTime() - 3600000);

		List<SflowInterface> sflowInterfaces = sflowInterfaceDBService.queryByDeviceId(deviceId);
		if (!Utils.isEmpty(sflowInterfaces)) {
			SflowInterfaceOutDto dto;
			for (SflowInterface sflowInterface : sflowInterfaces) {
				final String index = sflowInterface.getIndex();
				dto = new SflowInterfaceOutDto();
				if (sflowInterface != null && sflowInterface.getCounterLastReceiveTime() != null) {
					dto.setCounterLastReceiveTime(sflowInterface.getCounterLastReceiveTime());
				}
				if (sflowInterface != null && sflowInterface.getSampleLastReceiveTime() != null) {
					dto.setSampleLastReceiveTime(sflowInterface.getSampleLastReceiveTime());
				}
				if (sflowInterface != null && !Utils.isEmpty(sflowInterface.getType())) {
					dto.setInterfaceType(sflowInterface.getType());
				}
				// Without a stored type, the interface name found by device id and ifIndex is
				// used, and the index is set only in that case.
				if(sflowInterface == null || Utils.isEmpty(sflowInterface.getType())) {
					Interface inter = interfaceDBService.queryByDevIdAndIfIndex(deviceId, index);
					if (inter != null && !Utils.isEmpty(inter.getName())) {				
						dto.setInterfaceType(inter.getName());
						dto.setIndex(String .valueOf(inter.getIndex()));
					}
				}

				// Rates default to 0bps when no traffic row falls in the window.
				String rxSpeedBps = "0bps";
				String txSpeedBps = "0bps";
				// index must be a decimal integer string; otherwise Integer.valueOf throws and the
				// whole listing fails.
				PortTrafficHour portTraffic = portTrafficHourDBService.queryNewestByDeviceIdAndIndex(deviceId, Integer.valueOf(index), startTime, now);
				if (portTraffic != null) {
					Double rxSpeed = portTraffic.getReceivedSpeed() == null ? 0.0 : portTraffic.getReceivedSpeed().doubleValue();
					Double txSpeed = portTraffic.getTransmittedSpeed() == null ? 0.0 : portTraffic.getTransmittedSpeed().doubleValue();
					// The unit is chosen from the receive rate alone, and the transmit rate is
					// scaled the same way. Example: receive 2,500,000 and transmit 800 fall in the
					// Mbps range, giving 2.5 and 0.0008 before two-decimal formatting.
					if (rxSpeed < 1000){ rxSpeedBps = Utils.formatDouble(rxSpeed, 2) + "bps"; 
					txSpeedBps = Utils.formatDouble(txSpeed, 2) + "bps"; 
					}
					else if(rxSpeed < 1000000){ rxSpeedBps = Utils.formatDouble(rxSpeed / 1000.0, 2) + "Kbps";
					txSpeedBps = Utils.formatDouble( txSpeed / 1000.0, 2) + "Kbps";
					}
					else if(rxSpeed < 1000000000){ rxSpeedBps = Utils.formatDouble(rxSpeed /1000.0/1000.0, 2) + "Mbps";
					txSpeedBps = Utils.formatDouble( txSpeed /1000.0/1000.0, 2) + "Mbps";
					}
					else { rxSpeedBps = Utils.formatDouble(rxSpeed /1000.0/1000.0/1000.0,2) + "Gbps";
					txSpeedBps = Utils.formatDouble(txSpeed /1000.0/1000.0/1000.0,2) + "" + "Gbps";
					}
				}
				dto.setRx(rxSpeedBps);
				dto.setTx(txSpeedBps);
				
				sflowInterfaceOutDtos.add(dto);
			}
		}
		return sflowInterfaceOutDtos;

	}


	/**
	 * Returns the distinct monitor category ids of the device's monitor templates and whether a
	 * panel view is available. An empty id is rejected with a localized INVALID_VALUE error. A
	 * missing device, template or monitor template list returns the empty result with no panel.
	 */
	@Override
	public CategoryOutDto queryMonitorCategories(String deviceId) {
		Locale locale = LocaleContextHolder.getLocale();
		String message = "";
		if (Utils.isEmpty(deviceId)) {
			log.error("deviceId is empty."+Utils.getLineInfo());
			message = messageSource.getMessage("common.param.check.failed", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,
					"common.param.check.failed", null);
		}
		CategoryOutDto rs = new CategoryOutDto();
		List<String> categories = new ArrayList<String>();
		rs.setMonitorCategories(categories);
		rs.setIsSupportPanel(false);
		Device device=deviceDBService.queryDeviceById(deviceId);
		if (null == device||Utils.isEmpty(device.getDeviceTemId())) {
			return rs;
		}
		DeviceTemplate deviceTemplate=deviceTemplateDBService.queryDeviceTemplateById(device.getDeviceTemId());
		if (null == deviceTemplate) {
			return rs;
		}
		String panelId = deviceTemplate.getPanelTemplateId();
		// Panel support needs an existing panel template and is withdrawn for templates of the
		// Host category.
		if (!Utils.isEmpty(panelId)) {
			PanelTemplate panelTemplate = panelTemplateDBService.queryPanelTemplateById(panelId);
			if (null != panelTemplate) {
				rs.setIsSupportPanel(true);
			}			
		}
		String deviceCategory=deviceTemplate.getDeviceCategory();
		if (!Utils.isEmpty(deviceCategory)&&"Host".equalsIgnoreCase(deviceCategory)) {
			rs.setIsSupportPanel(false);
		}
		List<String> monitorTemplateIds=deviceTemplate.getMonitorTemplateIds();
		if (Utils.isEmpty(monitorTemplateIds)) {
			return rs;
		}
		// The PoE category is added first when the device or a slave reports PoE support, and only
		// for templates that list monitor templates; the contains check below keeps it from being
		// added twice.
		if(device.getExtInfo()!=null&&(device.getExtInfo().isSupportPOE()||device.getExtInfo().isSlaveSupportPoE())) {
			categories.add(MonitorCategoryEnum.PORT_POE_INFO.getValue());
		}
		List<MonitorTemplate> monitorTemplates = monitorTemplateDBService.queryMonitorTemplateIn(monitorTemplateIds);
		if (!Utils.isEmpty(monitorTemplates)) {
			for(MonitorTemplate monitorTemplate : monitorTemplates) {
				String categoryId = monitorTemplate.getMonitorCategoryId();
				if(!Utils.isEmpty(categoryId) && !categories.contains(categoryId))
					categories.add(categoryId);
			}
		}
		return rs;
	}


	/**
	 * Returns link aggregation details as DTOs only when one of the device's monitor templates is
	 * of the LACP category; a missing device, template or monitor list gives an empty list.
	 */
	@Override
	public List<LACPLinkAggreInfoDTO> queryDeviceLACP(String deviceId) {
		List<LACPLinkAggreInfoDTO> outList = new ArrayList<LACPLinkAggreInfoDTO>();
		if (Utils.isEmpty(deviceId))
			return outList;
		Device device = deviceDBService.queryDeviceById(deviceId, "deviceTemId");
		if (device == null || Utils.isEmpty(device.getDeviceTemId()))
			return outList;
		DeviceTemplate deviceTemplate = deviceTemplateDBService.queryDeviceTemplateById(device.getDeviceTemId(),
				"monitorTemplateIds");
		if (deviceTemplate == null || Utils.isEmpty(deviceTemplate.getMonitorTemplateIds()))
			return outList;
		List<MonitorTemplate> monitorTemplates = monitorTemplateDBService
				.queryMonitorTemplateIn(deviceTemplate.getMonitorTemplateIds(), "monitorCategoryId");
		if (Utils.isEmpty(monitorTemplates))
			return outList;
		// Stops at the first LACP template, so the records are added once.
		for (MonitorTemplate monitorTemplate : monitorTemplates) {
			if (monitorTemplate.getMonitorCategoryId().equals(MonitorCategoryEnum.LACP_INFO.getValue())) {
				List<LACPLinkAggreInfo> lacps = lacpLinkAggreInfoDBService.queryByDeviceId(deviceId);
				if (!Utils.isEmpty(lacps))
					outList.addAll(AssemblerUtils.getLacpLinkAggreInfoDTOAssembler().toListDto(lacps));
				break;
			}
		}
		return outList;
	}

	/**
	 * 显示设备的cluster 分组信息
	 * @return
	 */
	@Override
	public List<ClusterGroupOutDto> showDeviceClusterGroup() {
		List<ClusterGroupOutDto> outlist = new ArrayList<ClusterGroupOutDto>();
		List<ClusterInfo> clusters = clusterInfoDBService.queryAll();
		if (Utils.isEmpty(clusters))
			return outlist;
		for (ClusterInfo cluster : clusters) {
			if (cluster == null || Utils.isEmpty(cluster.getDeviceId()) || Utils.isEmpty(cluster.getClusterMatser()))
					continue;
			Device device=deviceDBService.queryDeviceById(cluster.getDeviceId());
			if (device == null || !"1".equalsIgnoreCase(device.getDeviceRunType()) || !cluster.getClusterMatser().equalsIgnoreCase(device.getIpAddr()))
				continue;
			List<String> acIds = new ArrayList<String>();
			acIds.add(cluster.getDeviceId());
			List<String> ips = new ArrayList<String>();
			for (ClusterPeerSwitch peer : cluster.getPeerSwitchs()) {
				if (peer != null && !Utils.isEmpty(peer.getIp()) && !ips.contains(peer.getIp()))
					ips.add(peer.getIp());
			}
			if (!Utils.isEmpty(ips)) {
				List<ClusterInfo> clusterInfos = clusterInfoDBService.queryByClusterMaster(cluster.getClusterMatser(),"DeviceId");
				if (Utils.isEmpty(clusterInfos))
					clusterInfos = new ArrayList<ClusterInfo>();
				for (ClusterInfo item : clusterInfos) { 
					if (item != null && !Utils.isEmpty(item.getDeviceId())) {
						String deviceId = item.getDeviceId();
						Device clusterDevice = deviceDBService.queryBy(deviceId,"ipAddr","deviceRunType");
						if (clusterDevice != null && ips.contains(clusterDevice.getIpAddr())
								&& "1".equalsIgnoreCase(clusterDevice.getDeviceRunType()))
							acIds.add(deviceId);

					}
				}
			}
			//query aps
			List<String> apIds=deviceDBService.queryAPIdsByAcIds(acIds);
			if(apIds==null||apIds.size()<=0)
				continue;
			ClusterGroupOutDto out = new ClusterGroupOutDto();
			out.setDeviceId(cluster.getDeviceId());
			out.setClusterMatser(device.getSysName() + "(" + device.getIpAddr() + ")");
			out.setCount(apIds.size());
			outlist.add(out);
		}
		return outlist;
	}


	/**
	 * Builds a site, network and device tree of run-type-"1" devices in the networks whose
	 * template points to an existing panel template. Three maps link device to template, template
	 * to panel id, and panel id to panel; a device failing any link is skipped. An empty template
	 * id, device template or panel list returns an empty tree.
	 */
	@Override
	public List<SiteInfoOutDto> queryDeviceInfo(List<String> networkIds,List<String> deviceTypes) throws Exception {
		List<SiteInfoOutDto> outList = new ArrayList<SiteInfoOutDto>();
		List<Device> deviceList = deviceDBService.queryDeviceByNetworkIdsAndType(networkIds, null, "1");
		List<String> deviceTemplateIds = Lists.newArrayList();
		Map<String, String> deviceId2DeviceTemplateId = Maps.newConcurrentMap();
		for (Device dev : deviceList) {
			String deviceTemplateId = dev.getDeviceTemId();
			if (!Utils.isEmpty(deviceTemplateId) && !deviceTemplateIds.contains(deviceTemplateId)) {
				deviceTemplateIds.add(deviceTemplateId);
			}
			if (Utils.isEmpty(dev.getId()) || Utils.isEmpty(deviceTemplateId))
				continue;
			deviceId2DeviceTemplateId.put(dev.getId(), deviceTemplateId);
		}
		if (Utils.isEmpty(deviceTemplateIds))
			return outList;

		List<DeviceTemplate> deviceTemplates = deviceTemplateDBService.queryDeviceTemplateIn(deviceTemplateIds,
				"panelTemplateId");
		if (Utils.isEmpty(deviceTemplates))
			return outList;

		List<String> panelTemplateIds = Lists.newArrayList();
		Map<String, String> deviceTemplateId2PanelId = Maps.newConcurrentMap();
		for (DeviceTemplate deviceTemplate : deviceTemplates) {
			String panelId = deviceTemplate.getPanelTemplateId();
			if (Utils.isEmpty(panelId))
				continue;
			if (!Utils.isEmpty(panelId) && !panelTemplateIds.contains(panelId))
				panelTemplateIds.add(panelId);
			deviceTemplateId2PanelId.put(deviceTemplate.getDeviceTemId(), panelId);
		}

		List<PanelTemplate> panelTemplates = panelTemplateDBService.queryPanelTemplateIn(panelTemplateIds);
		if (Utils.isEmpty(panelTemplates))
			return outList;

		Map<String, PanelTemplate> panelId2Panel = Maps.newHashMap();
		for (PanelTemplate panelTemplate : panelTemplates) {
			panelId2Panel.put(panelTemplate.getPanelId(), panelTemplate);
		}

		Map<String, List<NetworkInfoOutDto>> networkMap = new HashMap<String, List<NetworkInfoOutDto>>();
		Map<String, List<DeviceInfoOutDto>> deviceMap = new HashMap<String, List<DeviceInfoOutDto>>();

		SiteInfoOutDto site = null;
		NetworkInfoOutDto network = null;
		DeviceInfoOutDto deviceInfo = null;
		if (!Utils.isEmpty(deviceList)) {
			boolean isCreate = false;
			boolean isNetwork = false;
			List<NetworkInfoOutDto> networks = null;
			List<DeviceInfoOutDto> devices = null;
			for (Device device : deviceList) {
				String siteName = device.getSiteName();
				String networkId = device.getNetworkId();
				// 只保留有面板模板的设备
				String devTemplateId = deviceId2DeviceTemplateId.get(device.getId());
				if (devTemplateId == null)
					continue;

				String panelId = deviceTemplateId2PanelId.get(devTemplateId);
				if (panelId == null)
					continue;

				PanelTemplate panelTemplate = panelId2Panel.get(panelId);
				if (panelTemplate == null)
					continue;

				// Devices are grouped by network id, independent of site.
				devices = deviceMap.get(networkId);
				if (Utils.isEmpty(devices))
					devices = new ArrayList<DeviceInfoOutDto>();
				deviceInfo = new DeviceInfoOutDto();
				deviceInfo.setDeviceId(device.getId());
				deviceInfo.setDeviceIp(device.getIpAddr());
				deviceInfo.setDeviceName(device.getSysName());
				devices.add(deviceInfo);
				deviceMap.put(networkId, devices);
				isNetwork = true;
			
				// A network joins its site's list only for the first device seen with that network
				// id in that site.
				networks = networkMap.get(siteName);
				if (!Utils.isEmpty(networks)) {
					for (NetworkInfoOutDto n : networks) {
						if (n.getNetworkId().equalsIgnoreCase(networkId)) {
							isNetwork = false;
							break;
						}
					}
				} else {
					networks = new ArrayList<NetworkInfoOutDto>();
				}

				if (isNetwork) {
					network = new NetworkInfoOutDto();
					network.setNetworkId(networkId);
					network.setNetworkName(device.getNetworkName());
					networks.add(network);
				}
				networkMap.put(siteName, networks);
				// A site entry is created once per site name: on the first device when the list is
				// empty, and later only if no entry with that name exists yet.
				isCreate = false;
				site = null;
				if (!Utils.isEmpty(outList)) {
					for (SiteInfoOutDto out : outList) {
						if (out.getSiteName().equals(siteName)) {
							isCreate = true;
							break;
						}
					}
				} else {
					site = new SiteInfoOutDto();
					site.setSiteName(siteName);
					isCreate = true;
				}
	
				if (!isCreate) {
					site = new SiteInfoOutDto();
					site.setSiteName(siteName);
				}
				if (site != null) {
					outList.add(site);
				}
			}
			
			// Device lists and network lists are attached only after every device is grouped.
			// Example: A and B in site S1, network N1, and C in site S2, network N2, give S1 with
			// N1 holding A and B, and S2 with N2 holding C.
			for (SiteInfoOutDto out : outList) {
				networks = networkMap.get(out.getSiteName());
				if (!Utils.isEmpty(networks)) {
					for (NetworkInfoOutDto n : networks) {
						n.setDevices(deviceMap.get(n.getNetworkId()));
					}
				}
				out.setNetowrks(networks);
			}
		}

		return outList;
	}
	
	/**
	 * Lists the views containing the device: its rack group (type 2), its network (type 0) and the
	 * customized topologies the user may see (type 1). The device, its network, site and
	 * organization must all exist.
	 */
	@Override
	public List<MonitorViewsOutDto> listmonitorViews(String deviceId) {
		String userId = getUserId();
		List<MonitorViewsOutDto> monitorViews =new ArrayList<>();
		Device device = deviceDBService.queryDeviceById(deviceId, "networkId");
		Network network = networkDBService.selectSimpleNetworkById(device.getNetworkId());
		List<Device> systematicMonitorViews =new ArrayList<>();
		systematicMonitorViews = deviceDBService.queryDeviceByNetworkId(device.getNetworkId());
		Site site = siteDBService.selectSiteById(network.getSiteId());
		Organization organization = organizationDBService.queryOrganizationParamById(site.getOrgId(),"name");
		List<TopoUserMap> customizedMonitorViews =new ArrayList<>();
		customizedMonitorViews = topologyUserDBService.queryTopologyUserByDeviceId(deviceId);
		List<Rack> racks = rackDBService.queryByDeviceId(deviceId);
		String groupId = null;
		// The first rack with a group id picks the group, and the rack list is replaced by all
		// racks of that group. The view size is the number of distinct device ids placed in those
		// racks.
		if(!Utils.isEmpty(racks)) {
			for(Rack rack : racks) {
				if(rack != null && !Utils.isEmpty(rack.getGroupId())) {
					groupId = rack.getGroupId();
					break;
				}
			}
			if(!Utils.isEmpty(groupId))
				racks = rackDBService.queryByGroupId(groupId);
		}
		
		List<String> deviceIds = new ArrayList<String>();
		if (racks==null||Utils.isEmpty(racks)) {
		}else {
			for(Rack rack : racks) {
				if(rack == null || Utils.isEmpty(rack.getItems()))
					continue;
				for(RackItem item : rack.getItems()) {
					if(!Utils.isEmpty(item.getDeviceId()) && !deviceIds.contains(item.getDeviceId())) {
						deviceIds.add(item.getDeviceId());
					}
				}
			}
		}
		MonitorViewsOutDto monitorView1 = new MonitorViewsOutDto();
		// The rack group view is added only when a group is found; with no group id, the lookup
		// runs with null.
		RackGroup rackGroup = rackGroupDBService.queryById(groupId);
		if(rackGroup != null){
		monitorView1.setMonitorViewName(rackGroup.getName());
		monitorView1.setMonitorViewId(groupId);
		monitorView1.setMonitorViewsNum(deviceIds.size());
		monitorView1.setMonitorViewType((int)2);
		monitorView1.setDescription(rackGroup.getDescription());
		monitorViews.add(monitorView1);}
		
		// The network view is added in both branches; its size is the number of devices in the
		// network, or zero when there are none.
		if(!Utils.isEmpty(systematicMonitorViews))
		{
			MonitorViewsOutDto monitorView = new MonitorViewsOutDto();
			monitorView.setMonitorViewName(network.getNetworkName());
			monitorView.setMonitorViewsNum(systematicMonitorViews.size());
			monitorView.setMonitorViewId(network.getNetworkId());
			monitorView.setMonitorViewType((int)0);
			monitorView.setDescription("The network belongs to "+organization.getName()+"-"+site.getName());
			monitorViews.add(monitorView);
		}else
		{
			MonitorViewsOutDto monitorView = new MonitorViewsOutDto();
			monitorView.setMonitorViewName(network.getNetworkName());
			monitorView.setDescription("The network belongs to "+organization.getName()+"-"+site.getName());
			monitorView.setMonitorViewType((int)0);
			monitorView.setMonitorViewsNum(0);
			monitorView.setMonitorViewId(network.getNetworkId());
			monitorViews.add(monitorView);
		}
		
		
		String orgId = this.getOrgId();
		// Topologies are first narrowed by the user's role level, organization and site authority,
		// and read authority.
		customizedMonitorViews=topologyAuthorityUtils.getAuthorityTopoMap(customizedMonitorViews, this.getRoleLevel(), this.getUserOrgSiteAuthority(), this.getUserReadAuthority(), orgId);
		if(!Utils.isEmpty(customizedMonitorViews))
		{
			for(TopoUserMap topologyUserMap :customizedMonitorViews)
			{
				// Private topologies of other users are skipped; with no user id, none are
				// skipped.
				if (userId != null && !userId.equals(topologyUserMap.getUserId()) && topologyUserMap.isPrivateTopo())
					continue;
				MonitorViewsOutDto monitorView = new MonitorViewsOutDto();
				monitorView.setMonitorViewName(topologyUserMap.getName());
				// The view size is the number of nodes in the topology.
				monitorView.setMonitorViewsNum(topologyUserMap.getTopoUserNodes().size());
				monitorView.setMonitorViewType((int)1);
				monitorView.setDescription(topologyUserMap.getDescription());
				monitorView.setMonitorViewId(topologyUserMap.getCustomizedTopoId());
				monitorViews.add(monitorView);
			}
		}
		return monitorViews;
	}
}
