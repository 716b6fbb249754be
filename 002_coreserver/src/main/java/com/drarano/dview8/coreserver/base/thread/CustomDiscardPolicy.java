/*
 * Records monitoring tasks that the thread pool rejects as "Server runs slowly" system logs, after
 * the rejected task itself has been dropped. The rejection hook unwraps the FutureTask to reach
 * the job, picks the job's content list by its concrete type, and turns it into MonitorItem
 * entries. collectDeviceMappings then resolves each item's device and category name through the
 * database services. writeSystemLogs groups the devices by network and inserts one SystemLog per
 * network in a single batch. The maps built in each record call live only for that call.
 */
package com.drarano.dview8.coreserver.base.thread;

import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.log.IpMonitors;
import com.drarano.dview8.common.model.log.SystemLog;
import com.drarano.dview8.common.model.monitor.DevicePortsSet;
import com.drarano.dview8.common.model.monitor.LogItem;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.monitor.PingHour;
import com.drarano.dview8.common.model.monitor.PingHourExtension;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.template.MonitorCategory;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.service.monitor.job.ApDiscoveryIpOrVlanJob;
import com.drarano.dview8.coreserver.service.monitor.job.AuthenticatedClientsInfoJob;
import com.drarano.dview8.coreserver.service.monitor.job.CPUUtilizationJob;
import com.drarano.dview8.coreserver.service.monitor.job.CanManagedAPInfoJob;
import com.drarano.dview8.coreserver.service.monitor.job.CellularInfoJob;
import com.drarano.dview8.coreserver.service.monitor.job.ChassisControlModuleLEDJob;
import com.drarano.dview8.coreserver.service.monitor.job.ChassisPortLEDJob;
import com.drarano.dview8.coreserver.service.monitor.job.ChassisPowerJob;
import com.drarano.dview8.coreserver.service.monitor.job.ChassisSlotJob;
import com.drarano.dview8.coreserver.service.monitor.job.ClusterInfoJob;
import com.drarano.dview8.coreserver.service.monitor.job.CustomMonitorJob;
import com.drarano.dview8.coreserver.service.monitor.job.FanJob;
import com.drarano.dview8.coreserver.service.monitor.job.FlashUtilizationJob;
import com.drarano.dview8.coreserver.service.monitor.job.LACPLinkAggregationInfoJob;
import com.drarano.dview8.coreserver.service.monitor.job.LLDPStatusInfoJob;
import com.drarano.dview8.coreserver.service.monitor.job.ManagedAPWLANUtiliBytesJob;
import com.drarano.dview8.coreserver.service.monitor.job.ManagedAPWLANUtiliPacketsJob;
import com.drarano.dview8.coreserver.service.monitor.job.ManagedApStatisticsJob;
import com.drarano.dview8.coreserver.service.monitor.job.ManagedValidAPJob;
import com.drarano.dview8.coreserver.service.monitor.job.MemoryUtilizationJob;
import com.drarano.dview8.coreserver.service.monitor.job.PingSouthJob;
import com.drarano.dview8.coreserver.service.monitor.job.PortPoeInfoJob;
import com.drarano.dview8.coreserver.service.monitor.job.PortTrafficSouthJob;
import com.drarano.dview8.coreserver.service.monitor.job.PowerJob;
import com.drarano.dview8.coreserver.service.monitor.job.PrivatePortJob;
import com.drarano.dview8.coreserver.service.monitor.job.RougeAPJob;
import com.drarano.dview8.coreserver.service.monitor.job.RunProcessJob;
import com.drarano.dview8.coreserver.service.monitor.job.SIMTrafficJob;
import com.drarano.dview8.coreserver.service.monitor.job.SflowAnalyzerJob;
import com.drarano.dview8.coreserver.service.monitor.job.SoftwareJob;
import com.drarano.dview8.coreserver.service.monitor.job.StackInfoJob;
import com.drarano.dview8.coreserver.service.monitor.job.StorageJob;
import com.drarano.dview8.coreserver.service.monitor.job.SwitchDLMSJob;
import com.drarano.dview8.coreserver.service.monitor.job.SyslogStatusJob;
import com.drarano.dview8.coreserver.service.monitor.job.TemperatureJob;
import com.drarano.dview8.coreserver.service.monitor.job.TrapStatusJob;
import com.drarano.dview8.coreserver.service.monitor.job.WLANUtiliBytesJob;
import com.drarano.dview8.coreserver.service.monitor.job.WLANUtiliPacketsJob;
import com.drarano.dview8.coreserver.service.monitor.job.WirelessAccessPointsJob;
import com.drarano.dview8.coreserver.service.monitor.job.WirelessErrorPacketsJob;
import com.drarano.dview8.coreserver.service.monitor.job.WirelessInfoJob;
import com.drarano.dview8.coreserver.service.monitor.trapsyslog.SyslogReceiveSouthJob;
import com.drarano.dview8.coreserver.service.monitor.trapsyslog.TrapReceiveSouthJob;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.log.SystemLogDBService;
import com.drarano.dview8.database.service.template.MonitorCategoryDBService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * A Spring singleton, so the same instance and its injected services handle rejections from any
 * pool it is set on, possibly from several submitting threads at once; it keeps no mutable state
 * between calls.
 */
@Component
public class CustomDiscardPolicy extends ThreadPoolExecutor.DiscardPolicy {

	private static final Logger logger = LoggerFactory.getLogger(CustomDiscardPolicy.class);
	/**
	 * These three constants are copied unchanged into every SystemLog this class writes.
	 */
	private static final String serverType = "CoreServer";
	private static final String logType = "Server runs slowly";
	private static final String serverStatus = "Online";

	@Autowired
	private SystemLogDBService systemLogDBService;
	@Autowired
	private DeviceDBService deviceDBService;
	@Autowired
	private MonitorCategoryDBService monitorCategoryDBService;

	@Value("${server.ip:127.0.0.1}")
	private String serverIp;

	/**
	 * Runs on the thread that called execute or submit, so the database lookups and the insert
	 * below delay that caller.
	 */
	@Override
	public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
		// DiscardPolicy's handler does nothing, so the task is simply dropped and never runs;
		// everything after this only records the loss.
		super.rejectedExecution(r, e);

		// 任务被拒绝需要记录日志
		processRejectedTask(r);
	}

	private void processRejectedTask(Runnable runnable) {
		// This is null when the runnable is not a plain FutureTask or the field cannot be read; no
		// instanceof branch below then matches and nothing is written.
		Callable<?> callable = extractCallable(runnable);

		// 打印被拒绝任务的信息
		{
			// The cast fails for callables that are not CoreServerJob, and a null callable fails
			// on getJob; both exceptions are caught here, so this diagnostic line never stops the
			// recording below.
			try {
				CoreServerJob<?, ?> job = (CoreServerJob<?, ?>) callable;
				Task task = job.getJob();
				// The content is only assumed to be a MonitorItem list; it is read only for the
				// first element's category id, and "null" is printed when the list is empty.
				List<MonitorItem> monitors = (List<MonitorItem>) job.getJobContent();
				logger.info("[CustomDiscardPolicy] TaskType:{},MonitorCategoryId:{}", task.getTaskType(),
						Utils.isEmpty(monitors) ? "null" : monitors.get(0).getMonitorCategoryId());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// 按任务类型取出任务内容，按网段归组设备后写入线程池拒绝日志
		if (callable instanceof ApDiscoveryIpOrVlanJob) {
			// Most job types carry List<MonitorItem> and share recordMonitorItems; the ping, port
			// traffic, syslog and trap jobs carry other item types and have their own converters.
			// A job type that is not listed here is dropped without a system log.
			recordMonitorItems(((ApDiscoveryIpOrVlanJob) callable).getJobContent());
		} else if (callable instanceof AuthenticatedClientsInfoJob) {
			recordMonitorItems(((AuthenticatedClientsInfoJob) callable).getJobContent());
		} else if (callable instanceof CanManagedAPInfoJob) {
			recordMonitorItems(((CanManagedAPInfoJob) callable).getJobContent());
		}else if (callable instanceof CellularInfoJob) {
			recordMonitorItems(((CellularInfoJob) callable).getJobContent());
		} else if (callable instanceof ChassisControlModuleLEDJob) {
			recordMonitorItems(((ChassisControlModuleLEDJob) callable).getJobContent());
		}  else if (callable instanceof ChassisPortLEDJob) {
			recordMonitorItems(((ChassisPortLEDJob) callable).getJobContent());
		} else if (callable instanceof ChassisPowerJob) {
			recordMonitorItems(((ChassisPowerJob) callable).getJobContent());
		}else if (callable instanceof ChassisSlotJob) {
			recordMonitorItems(((ChassisSlotJob) callable).getJobContent());
		}else if (callable instanceof ClusterInfoJob) {
			recordMonitorItems(((ClusterInfoJob) callable).getJobContent());
		}else if (callable instanceof CPUUtilizationJob) {
			recordMonitorItems(((CPUUtilizationJob)callable).getJobContent());
		}else if (callable instanceof CustomMonitorJob) {
			recordMonitorItems(((CustomMonitorJob)callable).getJobContent());
		}else if (callable instanceof FanJob) {
			recordMonitorItems(((FanJob)callable).getJobContent());
		}else if (callable instanceof FlashUtilizationJob) {
			recordMonitorItems(((FlashUtilizationJob)callable).getJobContent());
		}else if (callable instanceof LACPLinkAggregationInfoJob) {
			recordMonitorItems(((LACPLinkAggregationInfoJob)callable).getJobContent());
		}else if (callable instanceof LLDPStatusInfoJob) {
			recordMonitorItems(((LLDPStatusInfoJob)callable).getJobContent());
		}else if (callable instanceof ManagedApStatisticsJob) {
			recordMonitorItems(((ManagedApStatisticsJob)callable).getJobContent());
		}else if (callable instanceof ManagedAPWLANUtiliBytesJob) {
			recordMonitorItems(((ManagedAPWLANUtiliBytesJob)callable).getJobContent());
		}else if (callable instanceof ManagedAPWLANUtiliPacketsJob) {
			recordMonitorItems(((ManagedAPWLANUtiliPacketsJob)callable).getJobContent());
		}else if (callable instanceof ManagedValidAPJob) {
			recordMonitorItems(((ManagedValidAPJob)callable).getJobContent());
		}else if (callable instanceof MemoryUtilizationJob) {
			recordMonitorItems(((MemoryUtilizationJob)callable).getJobContent());
		} else if (callable instanceof PingSouthJob) {
			// Ping content has no category id, so recordPingHours labels each device with the
			// category id "ping".
			recordPingHours(((PingSouthJob) callable).getJobContent());
		}else if (callable instanceof PortPoeInfoJob) {
			recordMonitorItems(((PortPoeInfoJob)callable).getJobContent());
		} else if (callable instanceof PortTrafficSouthJob) {
			// Port traffic content is labelled with the category id "port" in recordPortsSets.
			recordPortsSets(((PortTrafficSouthJob) callable).getJobContent());
		} else if (callable instanceof PowerJob) {
			recordMonitorItems(((PowerJob)callable).getJobContent());
		} else if (callable instanceof PrivatePortJob) {
			recordMonitorItems(((PrivatePortJob)callable).getJobContent());
		} else if (callable instanceof RougeAPJob) {
			recordMonitorItems(((RougeAPJob)callable).getJobContent());
		} else if (callable instanceof RunProcessJob) {
			recordMonitorItems(((RunProcessJob)callable).getJobContent());
		} else if (callable instanceof SflowAnalyzerJob) {
			recordMonitorItems(((SflowAnalyzerJob)callable).getJobContent());
		} else if (callable instanceof SIMTrafficJob) {
			recordMonitorItems(((SIMTrafficJob)callable).getJobContent());
		} else if (callable instanceof SoftwareJob) {
			recordMonitorItems(((SoftwareJob)callable).getJobContent());
		} else if (callable instanceof StackInfoJob) {
			recordMonitorItems(((StackInfoJob)callable).getJobContent());
		} else if (callable instanceof StorageJob) {
			recordMonitorItems(((StorageJob)callable).getJobContent());
		} else if (callable instanceof SwitchDLMSJob) {
			recordMonitorItems(((SwitchDLMSJob)callable).getJobContent());
		} else if(callable instanceof SyslogReceiveSouthJob) {
			// Syslog and trap items identify devices by IP and network, not by device id; the
			// string passed becomes the category id.
			recordLogItems(((SyslogReceiveSouthJob)callable).getJobContent(), "sysLog");
		} else if(callable instanceof SyslogStatusJob) {
			recordMonitorItems(((SyslogStatusJob)callable).getJobContent());
		} else if (callable instanceof TemperatureJob) {
			recordMonitorItems(((TemperatureJob)callable).getJobContent());
		} else if (callable instanceof TrapReceiveSouthJob) {
			recordLogItems(((TrapReceiveSouthJob)callable).getJobContent(), "trap");
		} else if (callable instanceof TrapStatusJob) {
			recordMonitorItems(((TrapStatusJob)callable).getJobContent());
		} else if (callable instanceof WirelessAccessPointsJob) {
			recordMonitorItems(((WirelessAccessPointsJob)callable).getJobContent());
		} else if (callable instanceof WirelessErrorPacketsJob) {
			recordMonitorItems(((WirelessErrorPacketsJob)callable).getJobContent());
		} else if (callable instanceof WirelessInfoJob) {
			recordMonitorItems(((WirelessInfoJob)callable).getJobContent());
		} else if (callable instanceof WLANUtiliBytesJob) {
			recordMonitorItems(((WLANUtiliBytesJob)callable).getJobContent());
		} else if (callable instanceof WLANUtiliPacketsJob) {
			recordMonitorItems(((WLANUtiliPacketsJob)callable).getJobContent());
		}
	}

	@SuppressWarnings("all")
	private Callable<?> extractCallable(Runnable runnable) {
		Callable<?> callable = null;
		if (runnable == null) {
			return callable;
		}
		try {
			FutureTask<?> futureTask = (FutureTask<?>) runnable;
			Class<? extends FutureTask> aClass = futureTask.getClass();
			Field callableField = aClass.getDeclaredField("callable");
			if (callableField == null) {
				return callable;
			}
			// The field is private in FutureTask, so it has to be made accessible before it can be
			// read.
			callableField.setAccessible(true);
			Object obj = callableField.get(futureTask);
			if (obj == null) {
				return callable;
			}
			callable = (Callable<?>) obj;
		} catch (Exception e) {
			logger.error("Get callable field error from futuretask: {}", Utils.getErrorMsg(e));
		}
		return callable;
	}

	/**
	 * The three maps start empty on each call and are filled by collectDeviceMappings before
	 * writeSystemLogs reads them.
	 */
	private void recordMonitorItems(List<MonitorItem> monitors) {
		Map<String, List<String>> networkId2DeviceIds = new HashMap<>();
		Map<String, List<String>> deviceId2Monitors = new HashMap<>();
		Map<String, String> deviceId2Ip = new HashMap<>();
		collectDeviceMappings(monitors, deviceId2Monitors, networkId2DeviceIds, deviceId2Ip);
		writeSystemLogs(deviceId2Monitors, networkId2DeviceIds, deviceId2Ip);
	}

	/**
	 * Collapses the ping entries to one MonitorItem per distinct device id. For example, entries
	 * for devices A, A and B give two items, A and B, both with category id "ping". Entries that
	 * are null or have no device id are skipped.
	 */
	private void recordPingHours(List<PingHourExtension> pingHours) {
		Map<String, List<String>> networkId2DeviceIds = new HashMap<>();
		Map<String, List<String>> deviceId2Monitors = new HashMap<>();
		Map<String, String> deviceId2Ip = new HashMap<>();
		List<MonitorItem> monitors = new ArrayList<>();
		String category = "ping";

		String deviceId = null;
		MonitorItem monitorItem = null;
		Map<String, MonitorItem> monitorItemMap = new HashMap<>();
		for (PingHour pingHour : pingHours) {
			if (pingHour == null) {
				continue;
			}
			if (Utils.isEmpty(pingHour.getDeviceId())) {
				continue;
			}
			deviceId = pingHour.getDeviceId();
			// monitorItemMap removes duplicate device ids, so each device is looked up once in
			// collectDeviceMappings.
			monitorItem = monitorItemMap.get(deviceId);
			if (monitorItem == null) {
				monitorItem = new MonitorItem();
				monitorItem.setDeviceId(deviceId);
				monitorItem.setMonitorCategoryId(category);
				monitorItemMap.put(deviceId, monitorItem);
			}
		}
		if (monitorItemMap != null) {
			monitorItem = null;
			for (Map.Entry<String, MonitorItem> entry : monitorItemMap.entrySet()) {
				monitors.add(entry.getValue());
			}
		}
		// The items come out in HashMap order, so the device order within a network's log is not
		// the input order.
		collectDeviceMappings(monitors, deviceId2Monitors, networkId2DeviceIds, deviceId2Ip);
		writeSystemLogs(deviceId2Monitors, networkId2DeviceIds, deviceId2Ip);
	}

	/**
	 * Builds one MonitorItem per distinct device whose IP and network id both match a stored
	 * device, with the given category as its category id. Items missing either value, or matching
	 * no device, are skipped.
	 */
	private void recordLogItems(List<LogItem> logItems, String category) {
		Map<String, List<String>> networkId2DeviceIds = new HashMap<>();
		Map<String, List<String>> deviceId2Monitors = new HashMap<>();
		Map<String, String> deviceId2Ip = new HashMap<>();
		List<MonitorItem> monitors = new ArrayList<>();

		String deviceId = null;
		MonitorItem monitorItem = null;
		Map<String, MonitorItem> monitorItemMap = new HashMap<>();
		for (LogItem logItem : logItems) {
			if (logItem == null) {
				continue;
			}
			if (Utils.isEmpty(logItem.getIp()) || Utils.isEmpty(logItem.getNetworkId())) {
				continue;
			}
			// One database query per log item, even when several items share the same IP;
			// deduplication happens only after the device is found.
			Device device = deviceDBService.queryByIpAndNetId(logItem.getIp(), logItem.getNetworkId());
			if (device == null) {
				continue;
			}
			deviceId = device.getId();
			monitorItem = monitorItemMap.get(deviceId);
			if (monitorItem == null) {
				monitorItem = new MonitorItem();
				monitorItem.setDeviceId(deviceId);
				monitorItem.setMonitorCategoryId(category);
				monitorItemMap.put(deviceId, monitorItem);
			}
		}
		if (monitorItemMap != null) {
			monitorItem = null;
			for (Map.Entry<String, MonitorItem> entry : monitorItemMap.entrySet()) {
				monitors.add(entry.getValue());
			}
		}
		collectDeviceMappings(monitors, deviceId2Monitors, networkId2DeviceIds, deviceId2Ip);
		writeSystemLogs(deviceId2Monitors, networkId2DeviceIds, deviceId2Ip);
	}

	/**
	 * Same scheme as recordPingHours, keyed by DevicePortsSet device id and labelled "port".
	 */
	private void recordPortsSets(List<DevicePortsSet> portsSets) {
		Map<String, List<String>> networkId2DeviceIds = new HashMap<>();
		Map<String, List<String>> deviceId2Monitors = new HashMap<>();
		Map<String, String> deviceId2Ip = new HashMap<>();
		List<MonitorItem> monitors = new ArrayList<>();
		String category = "port";

		String deviceId = null;
		MonitorItem monitorItem = null;
		Map<String, MonitorItem> monitorItemMap = new HashMap<>();
		for (DevicePortsSet portsSet : portsSets) {
			if (portsSet == null) {
				continue;
			}
			if (Utils.isEmpty(portsSet.getDeviceId())) {
				continue;
			}
			deviceId = portsSet.getDeviceId();
			monitorItem = monitorItemMap.get(deviceId);
			if (monitorItem == null) {
				monitorItem = new MonitorItem();
				monitorItem.setDeviceId(deviceId);
				monitorItem.setMonitorCategoryId(category);
				monitorItemMap.put(deviceId, monitorItem);
			}
		}
		if (monitorItemMap != null) {
			monitorItem = null;
			for (Map.Entry<String, MonitorItem> entry : monitorItemMap.entrySet()) {
				monitors.add(entry.getValue());
			}
		}
		collectDeviceMappings(monitors, deviceId2Monitors, networkId2DeviceIds, deviceId2Ip);
		writeSystemLogs(deviceId2Monitors, networkId2DeviceIds, deviceId2Ip);
	}

	/**
	 * Fills the three caller-owned maps. networkId2DeviceIds gets each network's distinct device
	 * ids, deviceId2Monitors gets each device's distinct category names, and deviceId2Ip gets the
	 * first IP seen. For example, items (A,c1), (A,c2) and (B,c1), with A and B both in network N,
	 * give N→[A,B], A→[name(c1),name(c2)] and B→[name(c1)]. Devices that are missing, or that have
	 * no network id or IP, are left out of all three maps.
	 */
	private void collectDeviceMappings(List<MonitorItem> monitors,
			Map<String, List<String>> deviceId2Monitors,
			Map<String, List<String>> networkId2DeviceIds,
			Map<String, String> deviceId2Ip) {
		// Per-call caches that save repeated queries for the same device id or category id; they
		// are dropped when the method returns.
		Map<String, Device>        jobId2Device = new HashMap<>();
		Map<String, String> monitorCategoryId2Name = new HashMap<>();

		String deviceId = null;
		Device devive = null;
		List<String> deviceIds = null;
		List<String> categories = null;
		String networkId = null;
		String categoryName = null;
		MonitorCategory monitorCategory = null;
		for (MonitorItem monitor : monitors) {
			if (monitor == null) {
				continue;
			}

			// 设备
			deviceId = monitor.getDeviceId();
			// A device id that returned null is stored as null, so get returns null again and the
			// query is repeated for that id.
			devive = jobId2Device.get(deviceId);
			if (devive == null) {
				devive = deviceDBService.queryDeviceById(deviceId);
				jobId2Device.put(deviceId, devive);
			}
			if (devive == null) {
				continue;
			}
			// Both values are needed: the network id groups the log, and the IP identifies the
			// device inside it.
			if (Utils.isEmpty(devive.getNetworkId()) || Utils.isEmpty(devive.getIpAddr())) {
				continue;
			}

			// 设备地址
			if (Utils.isEmpty(deviceId2Ip.get(deviceId))) {
				// Only the first non-empty IP is kept for a device id; later items for the same
				// device do not overwrite it.
				deviceId2Ip.put(deviceId, devive.getIpAddr());
			}

			// 网段有哪些设备
			networkId = devive.getNetworkId();
			// The contains check keeps each device id once per network even when the device has
			// several items.
			deviceIds = networkId2DeviceIds.get(networkId);
			if (Utils.isEmpty(deviceIds)) {
				deviceIds = new ArrayList<String>();
				deviceIds.add(deviceId);
				networkId2DeviceIds.put(networkId, deviceIds);
			} else {
				if (!deviceIds.contains(deviceId)) {
					deviceIds.add(deviceId);
					networkId2DeviceIds.put(networkId, deviceIds);
				}
			}

			// 设备有哪些监控列表
			categories = deviceId2Monitors.get(deviceId);
			// A new list is put into the map only when a name is added to it. A device whose
			// category name is empty therefore has no entry here, and writeSystemLogs gets null
			// monitors for it.
			if (Utils.isEmpty(categories)) {
				categories = new ArrayList<String>();
			}
			String monitorCategoryId = monitor.getMonitorCategoryId();
			// The raw category id is the fallback label, which is how "ping", "port", "sysLog" and
			// "trap" appear when no category row has that id.
			categoryName = monitorCategoryId;
			if(monitorCategoryId2Name.containsKey(monitorCategoryId)) {
				categoryName = monitorCategoryId2Name.get(monitorCategoryId);
			} else {
				// Looked up once per category id in this call; the result is reused from
				// monitorCategoryId2Name for later items.
				monitorCategory = monitorCategoryDBService.queryMonitorCategoryById(monitorCategoryId);
				if (null != monitorCategory && !Utils.isEmpty(monitorCategory.getMonitorCategoryName())) {
					categoryName = monitorCategory.getMonitorCategoryName();
					monitorCategoryId2Name.put(monitorCategoryId, categoryName);
				} else {
					monitorCategoryId2Name.put(categoryName, categoryName);
				}
			}
			// Category names are kept in first-seen order and without duplicates for each device.
			if (!Utils.isEmpty(categoryName) && !categories.contains(categoryName)) {
				categories.add(categoryName);
				deviceId2Monitors.put(deviceId, categories);
			}
		}
	}

	/**
	 * Writes one SystemLog per network, listing each of its devices' IP with its category names,
	 * and inserts them all in one call.
	 */
	private void writeSystemLogs(Map<String, List<String>> deviceId2Monitors,
			Map<String, List<String>> networkId2DeviceIds, Map<String, String> deviceId2Ip) {

		// The record methods always pass maps they created, so this only guards other callers;
		// empty maps still reach the insert, with an empty list.
		if (deviceId2Monitors == null || networkId2DeviceIds == null || deviceId2Ip == null) {
			return;
		}

		List<SystemLog> systemLogs = new ArrayList<>();
		Iterator<Map.Entry<String, List<String>>> iteratorNetworks = networkId2DeviceIds.entrySet().iterator();
		Map.Entry<String, List<String>> networkIdEntry = null;
		String networkId = null;
		List<String> networkDeviceIds = null;
		List<IpMonitors> ipMonitorList = null;
		IpMonitors monitors = null;
		SystemLog systemlog = null;
		// One timestamp is shared by every log in the batch for both create and update time, so
		// all rows from one rejection carry the same time.
		Date date = new Date();
		while (iteratorNetworks.hasNext()) {
			networkIdEntry = iteratorNetworks.next();
			networkId = networkIdEntry.getKey();
			networkDeviceIds = networkIdEntry.getValue();
			monitors = null;
			ipMonitorList = new ArrayList<>();
			// deviceId2Ip has an entry for every device id listed here, since
			// collectDeviceMappings adds a device to both maps in the same pass.
			for (String deviceId : networkDeviceIds) {
				monitors = new IpMonitors();
				monitors.setDeviceIp(deviceId2Ip.get(deviceId));
				monitors.setMonitors(deviceId2Monitors.get(deviceId));
				ipMonitorList.add(monitors);
			}
			systemlog = new SystemLog();
			systemlog.setCreateTime(date);
			systemlog.setDeviceIp2Categorys(ipMonitorList);
			systemlog.setNetworkId(networkId);
			systemlog.setServerType(serverType);
			systemlog.setServerIp(serverIp);
			systemlog.setLogType(logType);
			systemlog.setServerStatus(serverStatus);
			systemlog.setCreateTimestamp(date.getTime());
			systemlog.setUpdateTime(date);
			systemlog.setUpdateTimestamp(date.getTime());
			systemLogs.add(systemlog);
		}

		try {
			// A failed insert is only logged; the rejected task is already dropped and no retry is
			// made.
			systemLogDBService.createSystemLogs(systemLogs);
		} catch (Exception e) {
			logger.error("Records failed task error: {}", Utils.getErrorMsg(e));
		}
	}

}
