/*
 * For each received template, this code finds the stored devices whose sysObjectID equals the
 * template's device OID. It rewrites category, secondary type, template id and model name on those
 * whose run type is "1", stores them, and caches the template. It then initialises their monitor
 * and alarm settings and groups them by network, so that each network's probe gets the template,
 * device and monitor pushes. handle returns true; postHandle then sets the stored task to
 * WAIT_PROBE_HANDLE, or to FAILED on a null or false result, and moves a failed job to the failure
 * tasks tagged "North". All services come in through setters.
 */
package com.drarano.dview8.coreserver.service.template.job;

import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.model.template.DeviceCategory;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.DeviceType;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.service.common.TaskSendService;
import com.drarano.dview8.database.service.device.DeviceCommonService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.drarano.dview8.database.service.template.DeviceCategoryDBService;
import com.drarano.dview8.database.service.template.DeviceTypeDBService;
import com.drarano.dview8.database.service.template.MonitorCategoryDBService;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Applies each received device template to the stored devices whose sysObjectID matches it, then
 * pushes the template, the devices and their monitors to the probes that serve those devices.
 */
public class DeviceTemplateAddNorthJob extends CoreServerJob<List<DeviceTemplate>, Boolean> {
	private final static Logger logger = LoggerFactory.getLogger(DeviceTemplateAddNorthJob.class);
	private DeviceDBService deviceDBService;
	private TaskDBService taskDBService;
	private MonitorCategoryDBService monitorCategoryDBService;
	private DeviceCategoryDBService deviceCategoryDBService;
	private DeviceTypeDBService deviceTypeDBService;
	private NetworkDBService networkDBService;
	private FailureTaskDBService failureTaskDBService;
	private ProbeDBService probeDBService;
	private TaskSendService taskSendService;
	private DeviceCommonService deviceCommonService;
	private CoreServerCacheService coreServerCacheService;

	/**
	 * Accepts any job content without validating it.
	 */
	@Override
	public boolean check() {
		return true;
	}

	@Override
	public Boolean handle() {
		// An empty list leaves the loop unentered, and the job still returns true.
		List<DeviceTemplate> deviceTemplates = this.getJobContent();
		for (DeviceTemplate template : deviceTemplates) {
			String deviceTemId = template.getDeviceTemId();
			// The query takes a list, so the single OID is wrapped in a one-element list.
			List<String> oids = new ArrayList<>();
			oids.add(template.getDeviceOid());
			List<Device> devices = deviceDBService.queryDeviceBySysObjIds(oids);
			// A template that matches no stored device is logged and skipped. The remaining
			// templates are still processed.
			if (Utils.isEmpty(devices)) {
				logger.error("No any devices match these oids(oids: {})", oids);
				continue;
			}
			List<Device> devicesToUpdate = new ArrayList<>();
			Map<String, DeviceCategory> categoryMap = Maps.newHashMap();
			Map<String, DeviceType> typeMap = Maps.newHashMap();
			for (Device device : devices) {
				// Only devices whose run type is the string "1" are changed. Every other matching
				// device stays out of devicesToUpdate, so it is neither stored nor pushed.
				if ("1".equals(device.getDeviceRunType())) {
					DeviceCategory category = null;
					String categoryName = null;
					// If the template has an empty category, categoryName stays null and the
					// category lookup below is still made with null.
					if (!Utils.isEmpty(template.getDeviceCategory())) {
						category = categoryMap.get(template.getDeviceCategory());
						categoryName = template.getDeviceCategory();
					}
					// A category id and name are set only when a lookup finds one, as a discovery
					// sets them (DiscoveryAddSouthJob). Otherwise the device keeps its current category.
					if (category == null) {
						DeviceCategory category1 = deviceCategoryDBService.queryByName(categoryName);
						if (category1 != null) {
							device.setDeviceCategoryId(category1.getDeviceCategoryId());
							device.setDeviceType(category1.getDeviceCategory());
						}
					} else {
						device.setDeviceCategoryId(category.getDeviceCategoryId());
						device.setDeviceType(category.getDeviceCategory());
					}

					// The secondary type is keyed by the template's device type id. If the lookup
					// finds nothing, the device keeps its current secondary type.
					DeviceType type = typeMap.get(template.getDeviceTypeId());
					if (type == null) {
						DeviceType type1 = deviceTypeDBService.selectById(template.getDeviceTypeId());
						if (type1 != null) {
							device.setDeviceSecondaryTypeId(type1.getId());
							device.setDeviceSecondaryType(type1.getName());
						}

					} else {
						device.setDeviceSecondaryTypeId(type.getId());
						device.setDeviceSecondaryType(type.getName());
					}

					// The template id and model name are set even when neither lookup found a
					// category or type.
					device.setDeviceTemId(deviceTemId);
					device.setModuleType(template.getModelName());
					devicesToUpdate.add(device);
				}
			}
			// All changed devices are stored in one call. If none had run type "1", the list is
			// empty, the grouping below yields no networks, and nothing is pushed.
			deviceDBService.updateDevices(devicesToUpdate);
			// The template as stored now, so that the pushes below read it rather than an older
			// cached copy; the devices' monitor and alarm settings follow it, as for a newly stored
			// device (DeviceManageControlThread).
			coreServerCacheService.putDeviceTemplate(deviceTemId, template);
			// Settings are initialised only after the devices are stored and the template is
			// cached.
			deviceCommonService.initDeviceMonitorSettings(devicesToUpdate);
			deviceCommonService.initDeviceAlarmSettings(devicesToUpdate);
			// The grouping gives each network one set of pushes. For example, devices A and B in
			// network n1 and C in n2 give n1 → [A, B] and n2 → [C], so two probes are contacted.
			Map<String, List<Device>> devicesByNetworkId = new HashMap<>();
			for (Device device : devicesToUpdate) {
				devicesByNetworkId.computeIfAbsent(device.getNetworkId(), k -> new ArrayList<>()).add(device);
			}
			for (Map.Entry<String, List<Device>> entry : devicesByNetworkId.entrySet()) {
				String networkId = entry.getKey();
				// If the network is missing or its probe id is empty, those devices stay updated
				// in the database but nothing is sent to a probe.
				Network network = networkDBService.selectSimpleNetworkById(networkId);
				if (network != null) {
					String probeId = network.getProbeId();
					if (!Utils.isEmpty(probeId)) {
						// What a discovery pushes for its managed devices (DiscoveryAddSouthJob).
						taskSendService.pushTemplates2Probe(entry.getValue(), networkId, probeId);
						// The pushes go in a fixed order per network: the template first, then the
						// managed devices, then their real monitors.
						taskSendService.pushManagedDevs2Probe(entry.getValue(), networkId, probeId);
						taskSendService.pushRealDeviceMonitors(entry.getValue(), networkId, probeId);
					}
				}
			}
		}
		// Returns true even when no template matched any device, so postHandle records this as
		// success.
		return true;
	}

	@Override
	public void postHandle(Boolean result) {
		// The task id of the running job is used to reload the stored task record.
		Task job = this.getJob();
		String taskId = job.getTaskId();
		Task task = taskDBService.queryTaskById(taskId);
		if (task != null) {
			// A null result counts as failure, as does false.
			if (result != null && result) {
				task.setTaskStatus(TaskStatus.WAIT_PROBE_HANDLE.getValue());
			} else {
				task.setTaskStatus(TaskStatus.FAILED.getValue());
			}
			// The job's message is copied onto the task whether it succeeded or failed.
			task.setErrorMessage(this.getMsg());
			task.setUpdateTime(new Date());
			taskDBService.modifyTaskById(task);
		}
		// A failed job is moved to the failure tasks even when no stored task record was found.
		if (result == null || !result) {
			failureTaskDBService.moveTask2FailureTaskWithCheck(job, "North");
		}
	}

	public DeviceDBService getDeviceDBService() {
		return deviceDBService;
	}

	/**
	 * Each service used by handle and postHandle is read from a field that only these setters
	 * fill.
	 */
	public void setDeviceDBService(DeviceDBService deviceService) {
		this.deviceDBService = deviceService;
	}

	public TaskDBService getTaskDBService() {
		return taskDBService;
	}

	public void setTaskDBService(TaskDBService taskDBService) {
		this.taskDBService = taskDBService;
	}

	public MonitorCategoryDBService getMonitorCategoryDBService() {
		return monitorCategoryDBService;
	}

	public void setMonitorCategoryDBService(MonitorCategoryDBService monitorCategoryDBService) {
		this.monitorCategoryDBService = monitorCategoryDBService;
	}

	public DeviceCategoryDBService getDeviceCategoryDBService() {
		return deviceCategoryDBService;
	}

	public void setDeviceCategoryDBService(DeviceCategoryDBService deviceCategoryDBService) {
		this.deviceCategoryDBService = deviceCategoryDBService;
	}

	/**
	 * getDeviceTypeService and setDeviceTypeService read and write the deviceTypeDBService field.
	 */
	public DeviceTypeDBService getDeviceTypeService() {
		return deviceTypeDBService;
	}

	public void setDeviceTypeService(DeviceTypeDBService deviceTypeService) {
		this.deviceTypeDBService = deviceTypeService;
	}

	public NetworkDBService getNetworkDBService() {
		return networkDBService;
	}

	public void setNetworkDBService(NetworkDBService networkDBService) {
		this.networkDBService = networkDBService;
	}

	public FailureTaskDBService getFailureTaskDBService() {
		return failureTaskDBService;
	}

	public void setFailureTaskDBService(FailureTaskDBService failureTaskDBService) {
		this.failureTaskDBService = failureTaskDBService;
	}

	public ProbeDBService getProbeDBService() {
		return probeDBService;
	}

	public void setProbeDBService(ProbeDBService probeDBService) {
		this.probeDBService = probeDBService;
	}

	public void setTaskSendService(TaskSendService taskSendService) {
		this.taskSendService = taskSendService;
	}

	public void setDeviceCommonService(DeviceCommonService deviceCommonService) {
		this.deviceCommonService = deviceCommonService;
	}

	public void setCoreServerCacheService(CoreServerCacheService coreServerCacheService) {
		this.coreServerCacheService = coreServerCacheService;
	}

}
