package com.drarano.dview8.webapi.service.monitor.impl;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.DeviceExtInfo;
import com.drarano.dview8.common.model.monitor.CPUUtiliHour;
import com.drarano.dview8.common.model.monitor.ClusterInfo;
import com.drarano.dview8.common.model.monitor.ClusterPeerSwitch;
import com.drarano.dview8.common.model.monitor.DeviceMonitorSetting;
import com.drarano.dview8.common.model.monitor.GeneralMonitorSetting;
import com.drarano.dview8.common.model.monitor.MemoryUtiliHour;
import com.drarano.dview8.common.model.monitor.PortPoEInfo;
import com.drarano.dview8.common.model.monitor.TemperatureHour;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.OIDEnumValue;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.monitor.DeviceMonitorSettingDBService;
import com.drarano.dview8.database.service.monitor.PortPoEInfoDBService;
import com.drarano.dview8.database.service.wireless.WirelessClientDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.device.NetworkInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.device.DeviceExportOutDto;
import com.drarano.dview8.webapi.dto.output.device.DeviceSflowExportOutDto;
import com.drarano.dview8.webapi.dto.output.device.DeviceViewSwitchExportOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceMonitorValueOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewPoeOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewSwitchOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewWirelessOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.IDAndValueOutDto;
import com.drarano.dview8.webapi.service.monitor.CPUMonitorService;
import com.drarano.dview8.webapi.service.monitor.DeviceViewService;
import com.drarano.dview8.webapi.service.monitor.MemoryMonitorService;
import com.drarano.dview8.webapi.service.monitor.TemperatureMonitorService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.ExportUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DeviceViewServiceImpl extends AbstractAuthorityService implements DeviceViewService {

	@Autowired
	private DeviceDBService deviceDBService;

	@Autowired
	private PortPoEInfoDBService portPoEInfoDBService;

	@Autowired
	private WirelessClientDBService wirelessClientDBService;

	@Autowired
	private ExportUtils exportUtils;

	@Autowired
	private DeviceMonitorSettingDBService deviceMonitorSettingDBService;

	@Autowired
	private TemperatureMonitorService temperatureMonitorService;

	@Autowired
	private CPUMonitorService cpuMonitorService;

	@Autowired
	private MemoryMonitorService memoryMonitorService;

	/**
	 * Fills the wireless summary only for "Wireless Controller" and "Unified Switch" devices; any
	 * other type, or a null device or dto, leaves the dto untouched.
	 */
	private void settingACDeviceInfo(final Device device, DeviceViewWirelessOutDto dto,
			Map<String, ClusterInfo> deviceId2ClusterInfo, Map<String, List<ClusterInfo>> cluster2ClusterInfos,
			Map<String, List<String>> deviceId2ApIds, Map<String, Device> deviceId2Device) {
		if (dto == null || device == null || (!device.getDeviceType().equalsIgnoreCase("Wireless Controller")
				&& !device.getDeviceType().equalsIgnoreCase("Unified Switch"))) {
			return ;
		}
		
		// Defaults are set first, so each field reads N/A or a zero count unless the lookups below
		// find data.
		final String na = "N/A";
		dto.setCluster(na);
		dto.setManagedAP(na);
		dto.setClusterID(na);
		dto.setClusteredDevice("0/0");
		dto.setWlanSwitchOperationalStatus(na);
		dto.setAuthenticatedClient(0L);
		
		//WlanSwitchOperationalStatus
		DeviceExtInfo extInfo = device.getExtInfo();
		dto.setWlanSwitchOperationalStatus((null != extInfo && extInfo.getWsMode() != null)?extInfo.getWsMode():na);
		
		//deviceType = Wireless Controller , Unified Switch. devRunType = 1
		ClusterInfo clusterInfo = deviceId2ClusterInfo.get(device.getId());
		// A device counts as clustered only when its cluster info names a master; the master
		// string is also the key into cluster2ClusterInfos.
		if(clusterInfo != null && !Utils.isEmpty(clusterInfo.getClusterMatser()) ) {
			String clusterMaster = clusterInfo.getClusterMatser();
			dto.setCluster(clusterMaster);
			dto.setClusterID(clusterInfo.getClusterId());
			if(Utils.isEmpty(clusterInfo.getPeerSwitchs())) {
				dto.setClusteredDevice("0/0");
			}else {
				int mngCnt = 0;
				// Peer IPs are de-duplicated, and null peers or blank IPs are skipped, so the
				// denominator counts distinct peer addresses.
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
			
			
		List<String> apIds = deviceId2ApIds.get(device.getId());
		if(Utils.isEmpty(apIds)) {
			dto.setManagedAP("0/0");
			dto.setAuthenticatedClient(0L);
		}else {
			// ManagedAP is the number of this device's APs with run type "1" over all of its APs,
			// e.g. 3 of 5 gives "3/5". Client totals are summed over the same AP ids.
			Long managedAp = deviceDBService.countByDevTypeAndDevRunType(null, "1",apIds);
			dto.setManagedAP(managedAp+"/"+ apIds.size());
			dto.setAuthenticatedClient(wirelessClientDBService.countClientSumByDevIds(apIds));
		}	
	}

	/**
	 * Reads the template's MaxManagedAP extended value. Only the first entry with that name is
	 * used; if its value is not numeric, the dto keeps its previous value.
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
	 * Lists PoE figures for the device's ports whose PoE status is "on". Returns an empty list
	 * when no such port exists.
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

		// Only moduleType is loaded, and it is used solely to choose how powerLimit is shown.
		Device device = deviceDBService.queryBy(deviceId, new String[] { "moduleType" });

		String userDefined = null;
		String powerLimit = null;
		for (PortPoEInfo poe : poeInterfaces) {
			out = new DeviceViewPoeOutDto();
			userDefined = Utils.isEmpty(poe.getUserDefined()) ? "" : poe.getUserDefined();
			powerLimit = Utils.isEmpty(poe.getPowerLimit())?"":poe.getPowerLimit();

			// A user-defined limit changes the displayed powerLimit. On DGS-1210-24P it replaces
			// the limit. On DGS-1100-26MPP it replaces the limit only when greater than zero, and
			// a non-numeric value there throws NumberFormatException. Elsewhere, including when
			// the device is not found, both are shown, e.g. "15(30)".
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
	 * Maps device id to its newest readings for one monitor category. Only devices whose setting
	 * for that category has isOpen true are queried. A null isOpen counts as closed, and only the
	 * first matching category entry is read.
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

		// An unrecognised category id, or no open devices, yields an empty map.
		if (!Utils.isEmpty(monitorDeivceIds)) {
			if (MonitorCategoryEnum.CPU_UTILI.getValue().equalsIgnoreCase(monitorCategoryId)) {
				List<CPUUtiliHour> cpuUtilizations = cpuMonitorService.queryNewestMonitorByDeviceIds(monitorDeivceIds);
				if (!Utils.isEmpty(cpuUtilizations)) {
					for (CPUUtiliHour item : cpuUtilizations) {
						// Each returned device gets an entry even when its value is null, so
						// callers can see the device with an empty list.
						if (!outMap.containsKey(item.getDeviceId())) {
							outMap.put(item.getDeviceId(), new ArrayList<DeviceMonitorValueOutDto>());
						}

						if (item.getAvgValue() != null) {
							out = new DeviceMonitorValueOutDto();
							out.setUnitValue(item.getUnitId() + "");
							// The average is truncated to a whole number before formatting, e.g.
							// 42.9 becomes "42".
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
							// Temperature keys combine unit and sensor ids, e.g. unit 1, sensor 2
							// gives "UnitID1-TEMP2".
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
	 * Writes the switch list as CSV. A null input or null entity still produces a file with no
	 * rows.
	 */
	@Override
	public void exportSwitchDevice(PagesInDto<NetworkInDto> input, HttpServletResponse response) throws Exception {

		List<DeviceExportOutDto> datas = new ArrayList<>();
		if (input == null || input.getEntity() == null) {
			this.exportUtils.createCsv(datas, "Switch Information ", response);
			return;
		}
		NetworkInDto networkInDto = input.getEntity();
		// The caller's paging is overwritten and only the first 5000 rows are exported; rows
		// beyond that are left out.
		int pageSize = 5000;
		input.setPageNo(1);
		input.setPageSize(pageSize);
		PageOutDto<DeviceViewSwitchOutDto> rs = this.getSwitchDevice(input);
		if (rs == null || Utils.isEmpty(rs.getList())) {
			this.exportUtils.createCsv(datas, "Switch Information ", response);
			return;
		}
		for (DeviceViewSwitchOutDto outDto : rs.getList()) {
			DeviceExportOutDto data = new DeviceExportOutDto();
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
			data.setLatest_Discovered_Time(
					(outDto.getLastSeen() == null) ? "" : exportUtils.convertDate2String(outDto.getLastSeen(), null));
			data.setLLDP_Status(outDto.getLldpStatus());
			data.setMAC(outDto.getMacAddr());
			// A state of "true" exports the readings as JSON. Any other state text is written as
			// is in place of the values.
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
		// Rows are copied by matching property names with BeanUtils.copyProperties, so the target
		// DTO class decides which columns each export variant contains.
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
	 * Pairs each reading's unit value with its value plus the given unit, e.g. "42" and "%" give
	 * "42%", and serialises the list to JSON. Returns null for a null or empty list.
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

}
