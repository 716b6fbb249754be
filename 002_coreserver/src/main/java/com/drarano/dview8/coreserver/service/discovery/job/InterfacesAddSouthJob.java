/*
 * Stores the interface lists that probes report, one Interfaces group per device. handle resolves
 * each group's device from the database, waiting while that network's discovery is still cached.
 * It fills each port with device data, MAC defaults and a derived id, and ports whose status is Up
 * also get a connected MAC from a recent FDB entry and cached traffic counters. Each device's
 * stored interfaces are then replaced by the new list. A port status is gathered for every kept
 * port across all groups, sent to the cache as one monitor result, and the kept ports seed the
 * port monitor settings.
 */
package com.drarano.dview8.coreserver.service.discovery.job;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.device.Interfaces;
import com.drarano.dview8.common.model.monitor.PortStatus;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.service.common.CoreServerCommonService;
import com.drarano.dview8.coreserver.utils.LogPrint;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.statistics.PortStatusDBService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Job whose content is the list of reported Interfaces groups; handle returns true on every path,
 * including empty content.
 */
public class InterfacesAddSouthJob extends CoreServerJob<List<Interfaces>,Boolean> {
	
	private static final Logger logger = LoggerFactory .getLogger(InterfacesAddSouthJob.class);

	/**
	 * Looks up the device row by IP and network ID; like the other services here it is wired
	 * through its setter and must be set before handle runs.
	 */
	private DeviceDBService deviceDBService;
	
	/**
	 * Deletes and re-adds the interface rows of one device at a time.
	 */
	private InterfaceDBService interfaceDBService;
	
	private PortStatusDBService portStatusDBService;
	
	private CoreServerCommonService coreServerCommonService;
	
	/**
	 * Supplies the discovery running per network, FDB snapshots and cached interface counters, and
	 * receives the port status result.
	 */
	private CoreServerCacheService coreServerCacheService;

	/**
	 * Places no precondition on the job, so it is always accepted.
	 */
	@Override
	public boolean check() {
		return true;
	}

	@Override
	public Boolean handle() {
		Task job = getJob();

		List<Interfaces> interfacesList = getJobContent();
		if (Utils.isEmpty(interfacesList)) {
			return true;
		}
		
		if (LogPrint.LogPortInterface) {
			logger.info("[MonitorResult @ PortInterface] deviceCount:{}",interfacesList.size());
		}
		
		List<String> deviceIps = new ArrayList<>();
		
		List<PortStatus> portStatusList = new ArrayList<>();
		
		List<Interface> interfacesAll = new ArrayList<>();
		// A positive external timestamp replaces the task's creation time for every port, e.g.
		// 5000 gives new Date(5000); zero or less keeps getCreateTime().
		long extTime = job.getExtTimestamp();
		
		Date createTime = job.getCreateTime();

		if (extTime > 0) {
			createTime = new Date(extTime);
		}
		
		// One update time is shared by all ports of this run and is also the reference point for
		// the FDB age check.
		Date updateTime = new Date();

		/**
		 * 一个设备对应所有的interface
		 */
		for (Interfaces interfaces : interfacesList) {
			// These keep the values of the last kept port in the group and are used by the delete
			// and the log after the inner loop.
			String deviceIp = null;
			
			Device device = null;
			String deviceId = null;
			String networkId;
			
			// Holds only this group's kept ports; it becomes the device's full set of stored rows.
			List<Interface> interfaceListTemp = new ArrayList<>();
			/**
			 * 一个设备的每个端口
			 */
			for (Interface interfaceOneDev : interfaces.getInterfaces()) {
				
				if (interfaceOneDev == null) {
					logger.warn("[MonitorResult @ PortInterface] Discarding as intf is null: {}", interfaceOneDev);
					continue;
				}
				
				// Without a device IP and a network ID neither the device lookup nor the row's
				// network can be filled, so the port is dropped.
				if (Utils.isEmpty(interfaceOneDev.getDeviceIp())
						|| Utils.isEmpty(interfaceOneDev.getNetworkId())) {
					
					logger.warn("[MonitorResult @ PortInterface] Discarding as couldn't find the device ID or network ID port data: {}", interfaceOneDev);
					continue;
				}
				deviceIp = interfaceOneDev.getDeviceIp();
				
				// An IPv6 address is rewritten through its full form into its abbreviated
				// upper-case form before the lookup and the alias.
				if (!Utils.isEmpty(deviceIp) && IpUtils.isIPV6Address(deviceIp)) {
					deviceIp = IpUtils.parseFullIPv6ToAbbreviation(IpUtils.parseAbbreviationToFullIPv6(deviceIp).toUpperCase()).toUpperCase();
				}
				
				networkId = interfaceOneDev.getNetworkId();
				
				// The device is looked up only until one is found, and later ports in the group
				// reuse it; if it stays null, this port is skipped and the next port retries the
				// lookup, wait included.
				if (device == null) {
					device = deviceDBService.queryByIpAndNetId(deviceIp,networkId);
					// A discovery's devices are stored one by one after its result
					// (DeviceManageControlThread), so on a first discovery the row may not be there
					// yet: wait for it while the network's discovery is still being stored.
					while (device == null && coreServerCacheService.getCurrentDiscoverTask(networkId) != null) {
						try {
							// Polls once a second; an interrupt ends the wait early and falls
							// through to the null check.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							break;
						}
						device = deviceDBService.queryByIpAndNetId(deviceIp,networkId);
					}
					if (device == null) {
						logger.warn("[MonitorResult @ PortInterface] Discarding as device is null: {}", interfaceOneDev);
						continue;
					}
				}

				deviceId = device.getId();
				// Collects kept ports from every group for the port monitor settings at the end.
				interfacesAll.add(interfaceOneDev);

				interfaceOneDev.setCreateTime(createTime);
				interfaceOneDev.setUpdateTime(updateTime);
				interfaceOneDev.setLastMonitorTime(-3);

				// A port without a name takes its description as name.
				if (Utils.isEmpty(interfaceOneDev.getName())) {
					interfaceOneDev.setName(interfaceOneDev.getDescription());
				}
				// "N/A" marks a port without its own MAC; otherwise the MAC is upper-cased.
				if (Utils.isEmpty(interfaceOneDev.getIntfMacAddr())) {
					interfaceOneDev.setIntfMacAddr("N/A");
				} else {
					interfaceOneDev.setIntfMacAddr(interfaceOneDev.getIntfMacAddr().toUpperCase());
				}
				if (Utils.isEmpty(interfaceOneDev.getDeviceMacAddr())) {
					// A device the probe found no MAC for is stored without one (DiscoveryAddSouthJob).
					interfaceOneDev.setDeviceMacAddr(Utils.isEmpty(device.getMacAddr()) ? null : device.getMacAddr().toUpperCase());
				} else {
					interfaceOneDev.setDeviceMacAddr(interfaceOneDev.getDeviceMacAddr().toUpperCase());
				}
				// The alias is built from the normalized IP, not the reported one.
				interfaceOneDev.setIpAlias(IpUtils.formatIp2Ipv6NoColon(deviceIp));
				interfaceOneDev.setDeviceId(deviceId);
				// Connected MAC and name default to "N/A"; only a fresh FDB entry below replaces
				// the MAC.
				interfaceOneDev.setConnectedMac("N/A");
				interfaceOneDev.setConnectedIfName("N/A");
				interfaceOneDev.setSysName(device.getSysName());
				interfaceOneDev.setModelName(device.getModuleType());
				interfaceOneDev.setNetworkId(networkId);
				// The id is derived from device id and ifIndex, so the same port of the same
				// device gets the same id on every run.
				interfaceOneDev.setId(StringUtils.getInterfaceId(interfaceOneDev.getDeviceId(),
						interfaceOneDev.getIndex()));

				// Computed once and used both to choose FDB and traffic enrichment and as the
				// stored port status.
				String status = Utils.getPortStatus(interfaceOneDev.getAdminStatus(), interfaceOneDev.getLinkStatus());
				
				// Only Up ports are enriched; the two lookups are in separate try blocks so an FDB
				// failure still lets traffic be copied, and neither failure stops the port being
				// stored.
				if ("Up".equals(status)) {
					try {
						JSONObject fdbJSONOject = coreServerCacheService
								.getInterfaceFdbByDeviceId(interfaceOneDev.getDeviceId());
						// The FDB snapshot counts only if it is under 300000 ms (five minutes)
						// older than updateTime: 240000 ms old is used, 360000 ms old is ignored.
						if (fdbJSONOject != null && fdbJSONOject.getDate("updateTime") != null)
							if (updateTime.getTime() - fdbJSONOject.getDate("updateTime").getTime() < 1000 * 60 * 5) {
								
								// The FDB map is keyed by ifIndex as text, e.g. index 12 looks up
								// "12".
								String ifIndexStr = interfaceOneDev.getIndex() + "";
								Map<String, String> ifIndexMap = fdbJSONOject.getJSONObject("ifIndex2Mac")
										.toJavaObject(Map.class);
								if (!Utils.isEmpty(ifIndexMap) && ifIndexMap.containsKey(ifIndexStr)) {
									String connectedMac = ifIndexMap.get(ifIndexStr).toUpperCase();
									interfaceOneDev.setDetectionSource("FDB");
									interfaceOneDev.setConnectedMac(connectedMac);
									interfaceOneDev.setConnectedIfName("N/A");
								}
							}
					} catch (Exception ex) {
						logger.error("[Interface.fdb.ex] deviceId:{},ifIndex:{}\nex:{}", interfaceOneDev.getDeviceId(),
								interfaceOneDev.getIndex(), Utils.getErrorMsg(ex));
					}
					try {
						// Copies traffic and in/out octet diffs from the cached port so the
						// replacement row keeps the counters the cache holds.
						Interface interface_ = coreServerCacheService.getInterfaceByDeviceIdAndIfIndex(
								interfaceOneDev.getDeviceId(), interfaceOneDev.getIndex());
						if (interface_ != null) {
							interfaceOneDev.setTraffic(interface_.getTraffic());
							interfaceOneDev.setInOctetsDiff(interface_.getInOctetsDiff());
							interfaceOneDev.setOutOctetsDiff(interface_.getOutOctetsDiff());
						}
					} catch (Exception ex) {
						logger.error("[Interface.cache.ex] deviceId:{},ifIndex:{}\nex:{}", interfaceOneDev.getDeviceId(),
								interfaceOneDev.getIndex(), Utils.getErrorMsg(ex));
					}
				}
				// Upper-cases the MAC fields once more so each stored value, whichever branch set
				// it, is upper case.
				if (!Utils.isEmpty(interfaceOneDev.getIntfMacAddr())) {
					interfaceOneDev.setIntfMacAddr(interfaceOneDev.getIntfMacAddr().toUpperCase());
				}
				if (!Utils.isEmpty(interfaceOneDev.getConnectedMac())) {
					interfaceOneDev.setConnectedMac(interfaceOneDev.getConnectedMac().toUpperCase());
				}
				if (!Utils.isEmpty(interfaceOneDev.getDeviceMacAddr())) {
					interfaceOneDev.setDeviceMacAddr(interfaceOneDev.getDeviceMacAddr().toUpperCase());
				}
				interfaceListTemp.add(interfaceOneDev);

				/**
				 * Collect the distinct device IPs
				 */
				if (!deviceIps.contains(interfaceOneDev.getDeviceIp())) {
					deviceIps.add(interfaceOneDev.getDeviceIp());
				}

				/**
				 * 端口状态
				 */
				PortStatus portStatus = new PortStatus();
				// One status per kept port, sharing the port's creation time and tagged with the
				// cause "monitor_portInfo".
				portStatus.setCreateTime(interfaceOneDev.getCreateTime());
				portStatus.setDeviceId(deviceId);
				portStatus.setIfIndex(interfaceOneDev.getIndex());
				portStatus.setStatus(status);
				portStatus.setCause("monitor_portInfo");

				portStatusList.add(portStatus);

				if (LogPrint.LogPortInterface) {
					logger.info("[MonitorResult @ PortInterface] IP:{},ifIndex:{},Interface:{}",deviceIp,interfaceOneDev.getIndex(),Utils.obj2JsonStr(interfaceOneDev));
				}
				
			}
			// Removing before adding means ports no longer reported disappear and each port id
			// ends up with one row.
			long delInterfaceCount = interfaceDBService.removeByDeviceIds(Arrays.asList(deviceId));
			interfaceDBService.adds(interfaceListTemp);
			if (LogPrint.LogPortInterface) {
				logger.info("[MonitorResult @ PortInterface] IP:{},deviceId:{},delCount:{},SaveCount:{}\n",
					deviceIp,deviceId,delInterfaceCount,interfaceListTemp.size());
			}
		}

		// Statuses from all groups go out together as one JSON object under "portStatuses" in a
		// one-element list, stored as "PortStatus"; nothing is sent when no port was kept.
		if (!Utils.isEmpty(portStatusList)) {
			List<JSONObject> portStatusJsonList = new ArrayList<>();
			JSONObject portStatusJson = new JSONObject();
			portStatusJson.put("portStatuses", portStatusList);
			portStatusJsonList.add(portStatusJson);
			coreServerCacheService.putMonitorResultData("PortStatus", portStatusJsonList);
		}

		/**
		 * 初始化端口监控设置
		 */
		coreServerCommonService.initPortMonitorSettings(interfacesAll);
 
		// The job reports success even when ports or whole groups were discarded.
		return true;
	}

	/**
	 * Nothing is done with handle's result.
	 */
	@Override
	public void postHandle(Boolean t) {

	}

	/**
	 * The setters are how the job's services get wired; handle uses them without null checks.
	 */
	public DeviceDBService getDeviceDBService() {
		return deviceDBService;
	}

	public void setDeviceDBService(DeviceDBService deviceDBService) {
		this.deviceDBService = deviceDBService;
	}

	public InterfaceDBService getInterfaceDBService() {
		return interfaceDBService;
	}

	public void setInterfaceDBService(InterfaceDBService interfaceDBService) {
		this.interfaceDBService = interfaceDBService;
	}

	public PortStatusDBService getPortStatusDBService() {
		return portStatusDBService;
	}

	public void setPortStatusDBService(PortStatusDBService portStatusDBService) {
		this.portStatusDBService = portStatusDBService;
	}

	public CoreServerCommonService getCoreServerCommonService() {
		return coreServerCommonService;
	}

	public void setCoreServerCommonService(CoreServerCommonService coreServerCommonService) {
		this.coreServerCommonService = coreServerCommonService;
	}

	public CoreServerCacheService getCoreServerCacheService() {
		return coreServerCacheService;
	}

	public void setCoreServerCacheService(CoreServerCacheService coreServerCacheService) {
		this.coreServerCacheService = coreServerCacheService;
	}

}
