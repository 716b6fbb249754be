/*
 * Runs the probe's scheduled monitoring round from the device cache. startDevicesMonitorPro drops
 * devices of invalid networks and works out, per device, which monitor templates and whether the
 * panel (port) template are due. It stamps the next execute times and submits one
 * DeviceSnmpMonitorThreadPro per device to the mon-pool-t executor, online devices first. Devices
 * that meet a nearly full pool queue go to sendMonitorErrorLog, which groups them by network and
 * reports their overdue monitor categories as system logs. startCollectTopoInfoByTrap separately
 * turns IPs queued by traps into per-network topology discovery requests.
 */
package com.drarano.dview8.probe.base.cron;

import com.drarano.dview8.common.dto.template.DeviceTemplateDTO;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.discovery.DiscoveryInput;
import com.drarano.dview8.common.model.discovery.DiscoveryRange;
import com.drarano.dview8.common.model.discovery.DiscoveryScope;
import com.drarano.dview8.common.model.log.IpMonitors;
import com.drarano.dview8.common.model.log.SystemLog;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.model.template.AttributeTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.PanelTemplate;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.TaskUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.ProbeProvider;
import com.drarano.dview8.probe.api.output.ProbeOutputProvider;
import com.drarano.dview8.probe.api.service.ProbeService;
import com.drarano.dview8.probe.base.cache.ActivatedCache;
import com.drarano.dview8.probe.base.cache.CreditCache;
import com.drarano.dview8.probe.base.cache.MonitorCache;
import com.drarano.dview8.probe.base.cache.TemplateCache;
import com.drarano.dview8.probe.base.executors.ProbeMonitorExecutorConfig;
import com.drarano.dview8.probe.base.queues.ProbeQueue;
import com.drarano.dview8.probe.model.monitor.MonitorDevice;
import com.drarano.dview8.probe.model.monitor.MonitorEntry;
import com.drarano.dview8.probe.service.monitor.DeviceSnmpMonitorThreadPro;
import com.drarano.dview8.probe.service.realtime.monitor.ImmediatelyMonitorService;
import com.drarano.dview8.probe.utils.LogPrint;
import com.drarano.dview8.probe.utils.ProbeUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;

@Component
public class ScheduledMonitorService {

	private static final Logger log = LoggerFactory.getLogger(ScheduledMonitorService.class);

	@Autowired
	private ProbeService probeService;

	@Autowired
	private ProbeOutputProvider probeOutputProvider;
	@Autowired
	private ImmediatelyMonitorService immediatelyMonitorService;

	/**
	 * Receives the per-device monitor tasks; its queue length is read before each submit to
	 * throttle the round.
	 */
	@Resource(name = "mon-pool-t")
	private ThreadPoolTaskExecutor monitorThreadPoolTaskExecutor;

	/**
	 * Runs one monitoring round. The order of steps matters: initMonitorCache must run first,
	 * because it fills the template maps that initMonitorInterval uses to pick devices and restamp
	 * execute times. Any exception ends the rest of the round and is only logged.
	 */
	public void startDevicesMonitorPro() {

		try {
			List<MonitorDevice> devices = initDeviceCache();

			Map<String, List<AttributeTemplate>> devId2AttriTemsMap = Maps.newHashMap();
			Map<String, List<MonitorTemplate>> devId2MonitorTemsMap = Maps.newHashMap();
			Map<String, PanelTemplate> devId2PanelTemsMap = Maps.newHashMap();

			// Fills devId2MonitorTemsMap and devId2PanelTemsMap in place with only the templates
			// that are due now.
			initMonitorCache(devices, devId2MonitorTemsMap, devId2PanelTemsMap, devId2AttriTemsMap);

			// Replaces the list with only the devices that have something due, capped in number
			// and ordered online-first.
			devices = initMonitorInterval(devices, devId2MonitorTemsMap, devId2PanelTemsMap, devId2AttriTemsMap);

			List<MonitorDevice> notMonDevices = Lists.newArrayList();

			for (MonitorDevice monitorDevice : devices) {

				int queueSize = monitorThreadPoolTaskExecutor.getThreadPoolExecutor().getQueue().size();
				// The cast truncates, so with a limit of 1000 tasks are submitted while fewer than
				// 800 wait. The queue is re-read for each device, so this loop's own submissions
				// count against the limit.
				int maxqueueSize = (int) (ProbeMonitorExecutorConfig.getMAX_API_QUEUE_SIZE() * 0.8);
				if (queueSize < maxqueueSize) {

					List<MonitorTemplate> monitorTemplates = devId2MonitorTemsMap.get(monitorDevice.getId());

					PanelTemplate panelTemplate = devId2PanelTemsMap.get(monitorDevice.getId());

					DeviceSnmpMonitorThreadPro snmpMonitorThread = new DeviceSnmpMonitorThreadPro(monitorDevice, monitorTemplates, panelTemplate);
					snmpMonitorThread.setImmediatelyMonitorService(immediatelyMonitorService);
					monitorThreadPoolTaskExecutor.submit(snmpMonitorThread);
					
				} else {
					// queue nearly full: report these devices as not monitored
					notMonDevices.add(monitorDevice);
				}
			}
			// Called even when nothing was skipped; a non-null empty list makes
			// sendMonitorErrorLog return early without reloading the cache.
			sendMonitorErrorLog(notMonDevices);

			if (LogPrint.LogMonitor) {
				log.info("[Performance monitoring] work monitor device size:({})", devices.size());
				log.info("[Performance monitoring] Device Monitor TASK (MONITOR_THREAD_POOL) CompletedCount: {}, Active Count: {}, Queue Size: {}", monitorThreadPoolTaskExecutor.getThreadPoolExecutor().getTaskCount(), monitorThreadPoolTaskExecutor.getActiveCount(), monitorThreadPoolTaskExecutor.getThreadPoolExecutor().getQueue().size());
			}

		} catch (Exception e) {
			log.error("Start DevicesMonitorThread (MONITOR_THREAD_POOL) meet Exception: -{}", Utils.getErrorMsg(e));
		}
	}

	/**
	 * Returns a list of the cached devices after removing, from the map MonitorCache returns,
	 * every device whose network id is in ActivatedCache's invalid set. An empty map gives an
	 * empty list.
	 */
	private List<MonitorDevice> initDeviceCache() {
		Map<String, MonitorDevice> id2MonitorDevMap = MonitorCache.getId2MonitorDevMap();
		if (Utils.isEmpty(id2MonitorDevMap)) {
			return Lists.newArrayList();
		}

		Set<String> devIds = id2MonitorDevMap.keySet();

		for (String deviceId : devIds) {
			MonitorDevice device = id2MonitorDevMap.get(deviceId);
			if (device != null && ActivatedCache.getInvaildNetworkIds().contains(device.getNetworkId())) {
				id2MonitorDevMap.remove(deviceId);
			}
		}
		
		// Copies the remaining values into a new list, so callers iterate a list rather than the
		// map.
		List<MonitorDevice> monitorDevices = new ArrayList<MonitorDevice>(id2MonitorDevMap.values());
		return monitorDevices;
	}

	/**
	 * Keeps only devices with at least one due monitor entry or a due panel template, and pushes
	 * each selected execute time one interval ahead, so the window check in initMonitorCache skips
	 * it next round. Example: a 300 s interval is stamped now+300,000 ms; a round 60 s later sees
	 * 240,000 ms left, inside (5,000, 300,000], so the entry is not due.
	 */
	private List<MonitorDevice> initMonitorInterval(List<MonitorDevice> devices, Map<String, List<MonitorTemplate>> devId2MonitorTemsMap, Map<String, PanelTemplate> devId2PanelTemsMap, Map<String, List<AttributeTemplate>> devId2AttriTemsMap) {
		if (Utils.isEmpty(devices)) {
			return Lists.newArrayList();
		}

		int defineSize = 3000;
		Map<String, MonitorDevice> id2DeviceMap = new HashMap<String, MonitorDevice>();
		for (MonitorDevice device : devices) {
			int devCount = id2DeviceMap.values().size();
			// Stops scanning once more than 3000 devices are selected; the rest wait for a later
			// round.
			if (devCount > defineSize) {
				break;
			}

			String ip = device.getIpAddr();
			long currentTimeMillis = System.currentTimeMillis();

			// skip devices whose IP was stamped less than 24 minutes ago
			Map<String, Long> ip2Timestamp = MonitorCache.getIp2Timestamp();
			Long timestamp = ip2Timestamp.get(ip);
			if (timestamp != null && currentTimeMillis < (timestamp + 24 * 60 * 1000)) {
				continue;
			}
			List<MonitorTemplate> mTemplatesTem = devId2MonitorTemsMap.get(device.getId());

			if (!Utils.isEmpty(mTemplatesTem)) {
				for (MonitorTemplate template : mTemplatesTem) {
					Map<String, MonitorEntry> id2MonitorEntryMap = device.getId2MonitorEntryMap();
					// Only entries whose template is in the due list from initMonitorCache are
					// restamped; the others keep their execute time.
					MonitorEntry monitorEntry = id2MonitorEntryMap.get(template.getMonitorTemId());
					if (monitorEntry != null) {
						// Keyed by device id, so repeated puts for one device leave a single
						// entry.
						id2DeviceMap.put(device.getId(), device);

						monitorEntry.setExecuteTime((System.currentTimeMillis() + monitorEntry.getMonitorInterval()
								* 1000));
					}
				}
			}
			PanelTemplate panel = devId2PanelTemsMap.get(device.getId());
			if (panel != null) {
				id2DeviceMap.put(device.getId(), device);

				// The port interval is in seconds: with the 180 s default the next port run is
				// stamped at now + 180,000 ms.
				device.setPortsExecuteTime((System.currentTimeMillis() + device.getPortsMonitorInterval() * 1000));
			}
		}

		// The values come from a HashMap, so the order of the input list is not kept.
		devices = Lists.newArrayList(id2DeviceMap.values());

		// online devices first, then offline ones
		List<MonitorDevice> devicesFinal = new ArrayList<MonitorDevice>();
		for (MonitorDevice dev : devices) {
			if (dev.isOnline()) {
				devicesFinal.add(dev);
			}
		}
		for (MonitorDevice dev : devices) {
			if (!dev.isOnline()) {
				devicesFinal.add(dev);
			}
		}
		return devicesFinal;
	}

	/**
	 * For each device whose template id resolves in TemplateCache, records which of the template's
	 * monitor templates are due and whether its panel template is due. Missing MonitorEntry
	 * objects are created on the device as it goes. Devices without a template id or a cached
	 * template get no map entries.
	 */
	private void initMonitorCache(List<MonitorDevice> devices, Map<String, List<MonitorTemplate>> devId2MonitorTemsMap, Map<String, PanelTemplate> devId2PanelTemsMap, Map<String, List<AttributeTemplate>> devId2AttributeTemsMap) {
		if (Utils.isEmpty(devices)) {
			return;
		}

		for (MonitorDevice device : devices) {

			String devTemId = device.getDeviceTemId();
			if (devTemId == null) {
				continue;
			}

			DeviceTemplateDTO dto = TemplateCache.getDeviceTemplateByDeviceTemId(devTemId);

			if (dto == null) {
				continue;
			}

			Map<String, MonitorEntry> id2MonitorEntryMap = device.getId2MonitorEntryMap();

			List<MonitorTemplate> mTemplatesTem = dto.getMonitorTemplates();
			List<MonitorTemplate> mTemplatesMon = Lists.newArrayList();
			if (!Utils.isEmpty(mTemplatesTem)) {

				for (MonitorTemplate template : mTemplatesTem) {

					// Templates with a null category or the Response Time category are never
					// scheduled here.
					if (template != null && template.getMonitorCategoryId() != null && !"Response Time".equals(template.getMonitorCategoryId())) {
						MonitorEntry monitorEntry = id2MonitorEntryMap.get(template.getMonitorTemId());

						// The new entry is stored on the device, so initMonitorInterval and
						// sendMonitorErrorLog see it later.
						if (monitorEntry == null) {
							monitorEntry = new MonitorEntry();
							monitorEntry.setMonitorCategory(template.getMonitorCategoryId());
							id2MonitorEntryMap.put(template.getMonitorTemId(), monitorEntry);
						}

						boolean needMonitor = monitorEntry.getIsNeedMonitor();

						if (!needMonitor) {
							continue;
						}

						// The template interval wins unless the user changed the entry and it
						// holds a nonzero value.
						if (monitorEntry.getMonitorInterval() == null || monitorEntry.getMonitorInterval() == 0 || !monitorEntry.getIsUserModify()) {
							monitorEntry.setMonitorInterval(template.getMonitorInterval());
						}

						long executeTime = monitorEntry.getExecuteTime();

						// Due unless the execute time is at least 5 s ahead and at most one
						// interval ahead. A past time, one under 5 s away, or one stamped further
						// out than the current interval all make the entry due.
						if (executeTime  >= System.currentTimeMillis() + 5000 && executeTime - System.currentTimeMillis() <= monitorEntry.getMonitorInterval() * 1000) {
							//不需要执行性能监控，
							continue;
						}

						//需要执行性能监控		
						mTemplatesMon.add(template);
					}
				}
			}
			// Stored even when empty, so every device with a resolved template has a list here.
			devId2MonitorTemsMap.put(device.getId(), mTemplatesMon);

			PanelTemplate pTemplate = dto.getPanelTemplate();
			if (pTemplate != null) {

				// Zero counts as unset, and 180 s is used instead.
				if (device.getPortsMonitorInterval() == 0) {
					device.setPortsMonitorInterval(180);
				}
				long executeTime = device.getPortsExecuteTime();
				// The window is the device's own port interval.
				if (executeTime  >= System.currentTimeMillis() + 5000 && executeTime - System.currentTimeMillis() <= device.getPortsMonitorInterval() * 1000L) {

				} else {
					// Only a due panel template is recorded; no key means no port monitoring this
					// round.
					devId2PanelTemsMap.put(device.getId(), pTemplate);

				}
			}

		}
	}

	/**
	 * Builds one "Server runs slowly" SystemLog per network, listing for each device IP the
	 * monitor categories whose execute time has passed. All logs are sent in one call under a
	 * probe_system_log task. A null argument means all cached devices from valid networks.
	 * Networks with no overdue entry produce no log.
	 */
	public void sendMonitorErrorLog(List<MonitorDevice> devices) {

		List<SystemLog> systemLogs = Lists.newArrayList();

		if (devices == null) {
			devices = initDeviceCache();
		}

		if (Utils.isEmpty(devices)) {
			return;
		}

		Map<String, List<MonitorDevice>> maps = Maps.newHashMap();

		for (MonitorDevice device : devices) {
			String networkId = device.getNetworkId();
			// Devices are bucketed by network id in a HashMap, so a null network id forms its own
			// bucket.
			List<MonitorDevice> devicesTemp = maps.get(networkId);
			if (devicesTemp == null) {
				devicesTemp = Lists.newArrayList();
				maps.put(networkId, devicesTemp);
			}
			devicesTemp.add(device);
		}

		Set<String> networkSet = maps.keySet();
		if (networkSet == null) {
			return;
		}

		for (String networkId : networkSet) {

			List<MonitorDevice> devsIn = maps.get(networkId);
			SystemLog log = new SystemLog();

			log.setId(UUID.randomUUID().toString());
			log.setLogType("Server runs slowly");
			log.setNetworkId(networkId);

			log.setServerType("Probe");
			log.setServerStatus("Online");
			log.setServerIp(ProbeUtils.getProbeIp());

			Map<String, List<String>> deviceIp2Categorys = Maps.newHashMap();
			for (MonitorDevice device : devsIn) {

				Map<String, MonitorEntry> id2MonitorEntryMap = device.getId2MonitorEntryMap();
				if (id2MonitorEntryMap == null) {
					continue;
				}

				Set<String> monitorIds = id2MonitorEntryMap.keySet();
				for (String monitorId : monitorIds) {
					MonitorEntry monitorEntry = id2MonitorEntryMap.get(monitorId);
					// Response Time entries are left out, matching initMonitorCache.
					if (monitorEntry == null || "Response Time".equals(monitorEntry.getMonitorCategory())) {
						continue;
					}

					long executeTime = monitorEntry.getExecuteTime();

					// overdue monitor entries are reported per device IP
					if (executeTime < System.currentTimeMillis()) {

						// Keyed by IP, so two devices sharing an address merge their categories
						// into one list.
						List<String> categorys = deviceIp2Categorys.get(device.getIpAddr());
						if (categorys == null) {
							categorys = Lists.newArrayList();
							deviceIp2Categorys.put(device.getIpAddr(), categorys);
						}
						categorys.add(monitorEntry.getMonitorCategory());
					}
				}
			}

			if (!Utils.isEmpty(deviceIp2Categorys)) {

				List<IpMonitors> ipMonitors = Lists.newArrayList();

				Set<String> devIps = deviceIp2Categorys.keySet();
				for (String devIp : devIps) {
					List<String> monitors = deviceIp2Categorys.get(devIp);
					IpMonitors ipMonitor = new IpMonitors();
					ipMonitor.setDeviceIp(devIp);
					ipMonitor.setMonitors(monitors);
					ipMonitors.add(ipMonitor);
				}

				log.setDeviceIp2Categorys(ipMonitors);

				systemLogs.add(log);
			}
		}

		if (!Utils.isEmpty(systemLogs)) {

			Task task = TaskUtils.buildTask("probe_system_log", ProbeProvider.getProbeId());
			probeOutputProvider.sendSystemLogs(systemLogs, task, TaskStatus.SUCCESS.getValue());
		}

	}

	/**
	 * Empties the trap IP queue and looks up the cached device and SNMP credit for each IP. Each
	 * match adds a single-IP range with that credit to its network's "range" discovery input, and
	 * each input is submitted as its own add-topology-info task. drainTo takes only what is queued
	 * now and does not block; the set drops repeated IPs.
	 */
	public void startCollectTopoInfoByTrap() {

		BlockingQueue<String> devIpQueue = ProbeQueue.getTrapDevIpQueue();
		Set<String> deviceIpCaches = new HashSet<String>();
		devIpQueue.drainTo(deviceIpCaches);
		if (Utils.isEmpty(deviceIpCaches)) {
			return;
		}

		String probeId = ProbeUtils.getProbeId();

		Map<String, DiscoveryInput> networkId2DiscoveryMap = new HashMap<String, DiscoveryInput>();
		for (String devIp : deviceIpCaches) {
			String deviceId = MonitorCache.getIp2DeviceIdMap().get(devIp);
			if (Utils.isEmpty(deviceId)) {
				continue;
			}
			MonitorDevice device = MonitorCache.getId2MonitorDevMap().get(deviceId);
			Credit credit = CreditCache.getDeviceId2SnmpCreditMap().get(deviceId);
			// An IP lacking a device or a credit is skipped, and it has already been taken off the
			// queue.
			if (device == null || credit == null) {
				continue;
			}

			String networkId = device.getNetworkId();

			DiscoveryInput discoveryInput = networkId2DiscoveryMap.get(networkId);
			if (discoveryInput == null) {
				discoveryInput = new DiscoveryInput();
				discoveryInput.setProbeId(probeId);
				discoveryInput.setNetworkId(networkId);
				DiscoveryScope discoveryScope = new DiscoveryScope();
				discoveryInput.setDiscoveryScope(discoveryScope);
				List<DiscoveryRange> discoveryRanges = Lists.newArrayList();
				discoveryScope.setDiscoveryRanges(discoveryRanges);

				discoveryScope.setDiscoveryMethod("range");
				networkId2DiscoveryMap.put(networkId, discoveryInput);
			}

			List<DiscoveryRange> discoveryRanges = discoveryInput.getDiscoveryScope().getDiscoveryRanges();
			DiscoveryRange range = new DiscoveryRange();
			discoveryRanges.add(range);
			range.setType("ip");
			range.setValue(devIp);
			range.setIp(devIp);
			// The protocol comes from the device's cached address, not the trap IP: ipv4 when
			// IpUtils.isIPAddress accepts it, ipv6 otherwise.
			if (IpUtils.isIPAddress(device.getIpAddr())) {
				range.setIpProtocol("ipv4");
			} else {
				range.setIpProtocol("ipv6");
			}
			List<Credit> credits = Lists.newArrayList();
			credits.add(credit);
			range.setCredits(credits);
		}

		List<DiscoveryInput> discoverys = new ArrayList<DiscoveryInput>(networkId2DiscoveryMap.values());
		if (!Utils.isEmpty(discoverys)) {
			for (DiscoveryInput input : discoverys) {

				Task inputTask = TaskUtils.buildTask("add-topology-info", probeId, input.getNetworkId());
				probeService.addTopoInfoCollect(input, null, inputTask);
			}
		}
	}

}
