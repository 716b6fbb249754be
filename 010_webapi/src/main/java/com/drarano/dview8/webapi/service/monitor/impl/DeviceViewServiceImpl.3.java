package com.drarano.dview8.webapi.service.monitor.impl;
import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.monitor.LACPLinkAggreInfo;
import com.drarano.dview8.common.model.monitor.LLDPStatusInfo;
import com.drarano.dview8.common.model.monitor.PortPoEInfo;
import com.drarano.dview8.common.model.monitor.SflowProfile;
import com.drarano.dview8.common.model.monitor.StackInfo;
import com.drarano.dview8.common.model.monitor.SwitchDLMS;
import com.drarano.dview8.common.model.monitor.SyslogStatus;
import com.drarano.dview8.common.model.monitor.TrapStatus;
import com.drarano.dview8.common.model.topology.TopologyInfo;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.monitor.LACPLinkAggreInfoDBService;
import com.drarano.dview8.database.service.monitor.LLDPStatusInfoDBService;
import com.drarano.dview8.database.service.monitor.PortPoEInfoDBService;
import com.drarano.dview8.database.service.monitor.SflowProfileDBService;
import com.drarano.dview8.database.service.monitor.StackInfoDBService;
import com.drarano.dview8.database.service.monitor.SwitchDLMSDBService;
import com.drarano.dview8.database.service.monitor.SyslogStatusDBService;
import com.drarano.dview8.database.service.monitor.TrapStatusDBService;
import com.drarano.dview8.database.service.topology.TopologyInfoDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.device.NetworkInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewSwitchOutDto;
import com.drarano.dview8.webapi.service.monitor.DeviceViewService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DeviceViewServiceImpl extends AbstractAuthorityService implements DeviceViewService {
    @Autowired
	private DeviceDBService deviceDBService;
	@Autowired
	private SwitchDLMSDBService switchDLMSDBService;
    @Autowired
    private SflowProfileDBService sflowProfileDBService;
	@Autowired
	private StackInfoDBService stackInfoDBService;
	@Autowired
	private PortPoEInfoDBService portPoEInfoDBService;
	@Autowired
	private LACPLinkAggreInfoDBService lacpLinkAggreInfoDBService;
	@Autowired
	private LLDPStatusInfoDBService lldpStatusInfoDBService;
	@Autowired
	private TrapStatusDBService trapStatusDBService;
	@Autowired
	private SyslogStatusDBService syslogStatusDBService;
	@Autowired
    private TopologyInfoDBService dataServerTopologyInfoService;



	@Override
	public PageOutDto<DeviceViewSwitchOutDto> getSwitchDeviceClientNumber(PagesInDto<NetworkInDto> input) throws Exception{
		PageOutDto<DeviceViewSwitchOutDto> rs = new PageOutDto<DeviceViewSwitchOutDto>();
		List<DeviceViewSwitchOutDto> deviceDtos = new ArrayList<DeviceViewSwitchOutDto>();
		// A null input or entity returns an empty page with no list, total or orgId set.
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
			// An absent run type defaults to "1", so a run type is always put into the query map
			// below.
			if(Utils.isEmpty(deviceRunType)){
				deviceRunType = "1";
			}
			String deviceGroupId = input.getEntity().getDeviceGroupId();
            Map<String, String> sorts = input.getSorts();
			String na = "N/A";
			List<String> networksId = new ArrayList<String>();
            // keep only the networks the user may read
            if(!Utils.isEmpty(networkIds)){
            	for(String networkId : networkIds){
            		if(checkUserReadAuthority(networkId))
            			networksId.add(networkId);
            	}
            	networkIds = networksId;
            }
			List<String> devicesId = this.getDeviceIds(alarmLevels, networkIds, null, belowTemperature, aboveTemperature, supportedMonitorId, deviceRunType, deviceGroupId, false, null);
			Map<String, Object> inputMap = Maps.newHashMap();
			if(maximumUpTime != null && maximumUpTime > 0){
				// The cutoff is now minus maximumUpTime in milliseconds. For example, 3600000
				// gives a time one hour before now. A null or non-positive value adds no uptime
				// filter.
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
			List<Device> deviceList = deviceDBService.pageDevices(inputMap);
			Long total = deviceDBService.pageCount(inputMap);
			// A null page or count from the database becomes an empty list and a total of 0.
			if(Utils.isEmpty(deviceList)){
				deviceList = Lists.newArrayList();
			}
			if (total == null) {
				total = 0L;
			}
			DeviceViewSwitchOutDto dto = null;
			for(Device device : deviceList){
				String deviceId =device.getId();
				// Every detail field starts null. Only clientNumber, id, networkId, status and
				// macAddr are filled in below.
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
				dto.setClientNumber(null);
				dto.setCpuState(null);
				dto.setMemoryState(null);
				// client number is the count of MAC entries in the forwarding table
				TopologyInfo topologyInfo = dataServerTopologyInfoService.queryTopologyInfoById(deviceId);
				// The client number stays null when there is no topology record or its forwarding
				// map is empty. Each MAC key is counted once.
				if(topologyInfo != null && !Utils.isEmpty(topologyInfo.getMac2PortIndexForwardMap())){
					List<String> fdb = new ArrayList<String>(topologyInfo.getMac2PortIndexForwardMap().keySet());
					dto.setClientNumber(fdb.size());
				}
			    
				dto.setId(device.getId());
				// A missing network id or status is shown as "N/A" instead of null.
				dto.setNetworkId(device.getNetworkId()==null? na : device.getNetworkId());
				dto.setStatus(device.getStatus()==null? na : DeviceStatusEnum.getValueString(device.getStatus()));
				dto.setMacAddr(macAddr);
				deviceDtos.add(dto);
			}
			rs.setList(deviceDtos);
			rs.setTotal(total);
			rs.setOrgId(getOrgId());
			return rs;
		}
		return rs;
	}
	
	
	
	/**
	 * Sums the PoE power of each device's powered ports. For example, ports drawing 15.4 and 7.0
	 * give 22.4. Devices with no powered port are left out. Hashtable rejects null keys and
	 * values, so each powered row needs a deviceId.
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
				if(Utils.isEmpty(poe.getStatus())){
					continue;
				}
				
				// Spaces are stripped before comparing, so a stored "Power On" matches the
				// "PowerOn" case.
				String status = poe.getStatus().trim().replace(" ", "");
				if(status.equalsIgnoreCase("ON") || 
						status.equalsIgnoreCase("Enable") ||
						status.equalsIgnoreCase("PowerOn") ||
						status.equalsIgnoreCase("Powering") || 
						status.equalsIgnoreCase("Power On") ||
						status.equalsIgnoreCase("Delivering")){
					Double value = poe.getPower();
					// A powered port with no power reading adds 0 but still puts its device into
					// the map.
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
	 * Maps each device to its license row. If a device has several rows, the last one returned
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
	 * Counts stack rows per device and keeps the count as a string. For example, three rows for
	 * one device give "3".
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
					sum = Integer.valueOf(stackMap.get(stack.getDeviceId()) )+1;
					stackMap.put(stack.getDeviceId(), String.valueOf(sum));
				}
			}
		}
		return stackMap;
	}
	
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
	 * Lists each device once if any of its LLDP rows has status "Enable", ignoring case. A null
	 * status never matches.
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
	 * Lists each device once if at least one of its aggregations has member ports. Null rows and
	 * empty aggregations are skipped.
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
	 * An empty trap status is reported as "Disable". If a device has several rows, the last one
	 * wins.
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
	 * An empty syslog status is reported as "Disable". If a device has several rows, the last one
	 * wins.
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
}
