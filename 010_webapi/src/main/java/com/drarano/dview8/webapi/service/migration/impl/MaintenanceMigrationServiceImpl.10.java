package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.maintenance.ConfigDevice;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;
import com.drarano.dview8.common.model.maintenance.SingleExecutionConfigResult;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.schedule.Schedule;
import com.drarano.dview8.common.model.schedule.ScheduleTaskInfo;
import com.drarano.dview8.common.utils.ScheduleUtils;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.maintenance.ConfigTaskDBService;
import com.drarano.dview8.database.service.schedule.ScheduleDBService;
import com.drarano.dview8.database.service.schedule.ScheduleTaskDBService;
import com.drarano.dview8.webapi.service.migration.MaintenanceMigrationService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Migrates maintenance config tasks by splitting each incoming task into one stored task per
 * config type and device.
 */
@Service
public class MaintenanceMigrationServiceImpl implements MaintenanceMigrationService {
	
	@Autowired
	private DeviceDBService deviceDBService;
	
	@Autowired
	private ConfigTaskDBService configTaskDBService;
	
	@Autowired
	private ScheduleDBService scheduleDBService;
	
	@Autowired
	private ScheduleTaskDBService scheduleTaskDBService;
	
	/**
	 * Each incoming task is split into one task per "configType#deviceId" key, and occurrences of
	 * the same key are merged. A split task that matches a stored task with the same type and
	 * device updates it; the rest are saved as new. The devices' latest result and status fields
	 * are then refreshed. Returns 0 for empty or null input or when no task has devices; otherwise
	 * returns the number of split tasks saved as new.
	 */
	private long saveOrUpdateMaintanceTasks(List<ConfigTask> maintanceTasks, Map<String, Long> upgradeStampMap, MongoURIParamsV2 input) throws Exception {
		// result data
		long maintanceTaskCount = 0;
		
		// do nothing for empty data
		if (Utils.isEmpty(maintanceTasks)) {
			return maintanceTaskCount;
		}
		// key: configType => value: device id list
		Map<String, Set<String>> configTypeOfDeviceIds = Maps.newHashMap();
		// key: configType + "#" + deviceId  => value: task split out for that single device
		Map<String, ConfigTask> configTypeOfDeviceTasks = Maps.newHashMap();
		// The config log is recorded before the id is reset and the config type is assigned, so it
		// sees the incoming values.
		for (ConfigTask configTask : maintanceTasks) {
			// record config logs
			recordDeviceConfigLog(configTask);
			String function = configTask.getFunction();
			// overwrite old task id
			configTask.setConfigTaskId(StringUtils.resetId(configTask.getConfigTaskId()));
			
			// Any function other than these two, including null, is treated as "Backup".
			if ("Firmware Upgrade".equals(function)) {
				configTask.setConfigType("Firmware Upgrade");
			} else if ("Config Restore".equals(function)) {
				configTask.setConfigType("Restore");
			} else {
				configTask.setConfigType("Backup");
			}
			
			// A task without devices is still logged and retyped, but it yields no split task and
			// its results are dropped.
			if (Utils.isEmpty(configTask.getDevices())) {
				continue;
			}
			
			String configType = configTask.getConfigType();
			for (ConfigDevice configDevice : configTask.getDevices()) {
				// For example "Backup#dev1"; the same device in two Backup tasks merges into one
				// split task.
				String key = configType + "#" + configDevice.getId();
				ConfigTask newConfigTask = configTypeOfDeviceTasks.get(key);
				String taskInfoId = "";
				// First occurrence: copy every property, give it a fresh id, narrow it to this one
				// device and start with no results, which are filled from the result loop below.
				if (newConfigTask == null) {
					newConfigTask = new ConfigTask();
					BeanUtils.copyProperties(configTask, newConfigTask);
					newConfigTask.setConfigTaskId(StringUtils.resetId(Utils.getUUID()));
					configDevice.setId(configDevice.getId());
					newConfigTask.setDevices(Lists.newArrayList(configDevice));
					newConfigTask.setAllConfigResults(Lists.newArrayList());
					
					// old task infomation
					taskInfoId = newConfigTask.getScheduleTaskInfoId();
				} else {
					// old task information
					taskInfoId = newConfigTask.getScheduleTaskInfoId();
					// The id is read before this call because the call replaces it with the
					// incoming task's id; the entry deleted below is the one created for the
					// earlier occurrence.
					fillNewTaskInfo(configTask, newConfigTask, configDevice);
				}


				// Only tasks that had a schedule task entry get one. The old entry is removed and
				// a new one is created per split task.
				if (!Utils.isEmpty(taskInfoId)) {
					scheduleTaskDBService.deleteScheduleTask(taskInfoId);
					Date date = new Date();
					
					ScheduleTaskInfo scheduleTaskInfo = new ScheduleTaskInfo();
					scheduleTaskInfo.setId(StringUtils.resetId(Utils.getUUID()));
					scheduleTaskInfo.setScheduleId(newConfigTask.getScheduleId());
					scheduleTaskInfo.setStatus(newConfigTask.getStatus());
					scheduleTaskInfo.setUserId(newConfigTask.getCreateUserId());
					scheduleTaskInfo.setBusinessType(newConfigTask.getConfigType());
					// Built as "<configType>(<sysName> <deviceIp>)".
					scheduleTaskInfo.setBusinessName(newConfigTask.getConfigType() + "(" + configDevice.getSysName() + " " + configDevice.getDeviceIp() + ")");
					scheduleTaskInfo.setBussinessFunction(newConfigTask.getConfigType());
					scheduleTaskInfo.setBusinessId(newConfigTask.getConfigTaskId());
					scheduleTaskInfo.setSpecificDate(newConfigTask.getSpecificDate());
					scheduleTaskInfo.setCreateTime(date);
					scheduleTaskInfo.setUpdateTime(date);
					
					scheduleTaskDBService.create(scheduleTaskInfo);
					
					// The split task points at its own entry, so a later merge of the same key
					// deletes this one.
					newConfigTask.setScheduleTaskInfoId(scheduleTaskInfo.getId());
				}
				
				
				
				configTypeOfDeviceTasks.put(key, newConfigTask);
				
				// Device ids are grouped per config type so that stored tasks can be looked up
				// once per type below.
				Set<String> deviceIds = configTypeOfDeviceIds.get(configType);
				if (Utils.isEmpty(deviceIds)) {
					deviceIds = Sets.newHashSet();
				}
				
				deviceIds.add(configDevice.getId());
				configTypeOfDeviceIds.put(configType, deviceIds);
			}
			
			// The incoming task's results are distributed to the split tasks by the device id in
			// each result.
			List<SingleExecutionConfigResult> allConfigResults = configTask.getAllConfigResults();
			if (Utils.isEmpty(allConfigResults)) {
				continue;
			}
			
			for (SingleExecutionConfigResult singleExeConfigResult : allConfigResults) {
				if (singleExeConfigResult == null || Utils.isEmpty(singleExeConfigResult.getConfigResults())) {
					continue;
				}
				
				for (DeviceConfigResult configResult : singleExeConfigResult.getConfigResults()) {
					String key = configType + "#" + configResult.getDeviceId();
					ConfigTask newConfigTask = configTypeOfDeviceTasks.get(key);
					// Results for a device that is not among this task's devices are skipped.
					if (newConfigTask == null) {
						continue;
					}
					
					if ("Done".equals(configResult.getDeliverStatus())) {
					}
					// Each result takes the file name of the device entry the split task currently
					// holds.
					String fileName = newConfigTask.getDevices().get(0).getFileName();
					configResult.setFileName(fileName);
										
					// Each device result is wrapped in its own execution entry, so one execution
					// over three devices becomes three entries.
					SingleExecutionConfigResult newSingleExeConfigResult = new SingleExecutionConfigResult();
					newSingleExeConfigResult.setExecuteTime(configResult.getExecuteTime());
					newSingleExeConfigResult.setDeliverStatus(configResult.getDeliverStatus());
					newSingleExeConfigResult.setConfigResults(Lists.newArrayList(configResult));
					
					
					List<SingleExecutionConfigResult> newAllConfigResults = newConfigTask.getAllConfigResults();
					if (Utils.isEmpty(newAllConfigResults)) {
						newAllConfigResults = Lists.newArrayList();
					}
					newAllConfigResults.add(newSingleExeConfigResult);
					newConfigTask.setAllConfigResults(newAllConfigResults);
					

					// The latest result is the status of the entry just appended.
					if (!Utils.isEmpty(newAllConfigResults)) {
						int size = newAllConfigResults.size() - 1;
						newConfigTask.setLatestResult(newAllConfigResults.get(size).getDeliverStatus());
					}
					configTypeOfDeviceTasks.put(key, newConfigTask);
				}
			}
		}
		
		// Nothing to store: no upgrade stamps are collected and no device is updated.
		if (Utils.isEmpty(configTypeOfDeviceIds)) {
			return maintanceTaskCount;
		}
		
		// set upgrade stamp version
		collectUpgradeVisons(configTypeOfDeviceTasks, upgradeStampMap, input);
		
		Set<String> keys = configTypeOfDeviceIds.keySet();
		
		Map<String, Map<String, String>> deviceResultMap = Maps.newHashMap();
		Map<String, Map<String, String>> deviceStatusMap = Maps.newHashMap();
		
		List<ConfigTask> updateTasks = Lists.newArrayList();
		for (String key : keys) {
			Set<String> deviceIds = configTypeOfDeviceIds.get(key);
			
			// One query per config type. The page size equals the device count, for example 3
			// devices gives page 1 of size 3.
			Map<String, Object> inputMap = Maps.newHashMap();
			inputMap.put("configTypes", Lists.newArrayList(key));
			inputMap.put("pageNo", 1);
			inputMap.put("pageSize", deviceIds.size());
			inputMap.put("relationDeviceIds", deviceIds);
			
			List<ConfigTask> list = configTaskDBService.pageConfigTasks(inputMap);
			
			if (Utils.isEmpty(list)) {
				continue;
			}
			for (ConfigTask configTask : list) {
				// Stored tasks are matched by their first device only.
				String deviceId = configTask.getDevices().get(0).getId();
				String key2 = key + "#" + deviceId;
				ConfigTask newConfigTask = configTypeOfDeviceTasks.get(key2);
				
				if (newConfigTask == null) {
					continue;
				}
				
				// The stored task keeps its id and config type but takes devices, schedule and
				// timing fields from the split task; migrated results are appended after its own.
				configTask.setDevices(newConfigTask.getDevices());
				
				List<SingleExecutionConfigResult> allConfigResults = configTask.getAllConfigResults();
				if (Utils.isEmpty(allConfigResults)) {
					allConfigResults = Lists.newArrayList();
				}
				allConfigResults.addAll(newConfigTask.getAllConfigResults());
				configTask.setAllConfigResults(allConfigResults);
				
				
				configTask.setLatestResult(newConfigTask.getLatestResult());
				configTask.setRecurrent(newConfigTask.isRecurrent());
				configTask.setImmediatelyExecute(newConfigTask.isImmediatelyExecute());
				configTask.setSpecificDate(newConfigTask.getSpecificDate());
				configTask.setScheduleId(newConfigTask.getScheduleId());
				configTask.setScheduleTaskInfoId(newConfigTask.getScheduleTaskInfoId());
				configTask.setStatus(newConfigTask.getStatus());
				configTask.setStartTime(newConfigTask.getStartTime());
				configTask.setCreateTime(newConfigTask.getCreateTime());
				configTask.setEndTime(newConfigTask.getEndTime());
				configTask.setNextExecuteTime(newConfigTask.getNextExecuteTime());
				configTask.setExecuteDate(newConfigTask.getExecuteDate());
				configTask.setExecuteTime(Utils.convertDate2String(newConfigTask.getExecuteDate()));
				configTask.setCreateUserId(newConfigTask.getCreateUserId());
				configTask.setCreateUserName(newConfigTask.getCreateUserName());
				configTask.setUpdateTime(newConfigTask.getUpdateTime());
				configTask.setUserRoleLevel(newConfigTask.getUserRoleLevel());
				
				// Unlike the split loop, no existing entry is deleted here; an entry is also
				// created when only a specific date is set.
				if (!Utils.isEmpty(configTask.getScheduleTaskInfoId()) || configTask.getSpecificDate() != null) {
					Date date = new Date();
					
					ScheduleTaskInfo scheduleTaskInfo = new ScheduleTaskInfo();
					scheduleTaskInfo.setId(StringUtils.resetId(Utils.getUUID()));
					scheduleTaskInfo.setScheduleId(newConfigTask.getScheduleId());
					scheduleTaskInfo.setStatus(configTask.getStatus());
					scheduleTaskInfo.setUserId(configTask.getCreateUserId());
					scheduleTaskInfo.setBusinessType(configTask.getConfigType());
					String sysName = configTask.getDevices().get(0).getSysName();
					String deviceIp = configTask.getDevices().get(0).getDeviceIp();
					scheduleTaskInfo.setBusinessName(configTask.getConfigType() + "(" + sysName + " " + deviceIp + ")");
					scheduleTaskInfo.setBussinessFunction(configTask.getConfigType());
					scheduleTaskInfo.setBusinessId(configTask.getConfigTaskId());
					scheduleTaskInfo.setSpecificDate(configTask.getSpecificDate());
					scheduleTaskInfo.setCreateTime(date);
					scheduleTaskInfo.setUpdateTime(date);
					
					scheduleTaskDBService.create(scheduleTaskInfo);
					
					configTask.setScheduleTaskInfoId(scheduleTaskInfo.getId());
				}

				updateTasks.add(configTask);
				// Removing the key leaves exactly the tasks to insert in the map. It also means a
				// second stored task for the same type and device is skipped.
				configTypeOfDeviceTasks.remove(key2);
			}

		}
		
		// Results are sorted and device statuses recorded before the tasks are persisted.
		if (!Utils.isEmpty(updateTasks)) {
			sortConfigTaskResults(updateTasks);
			for (ConfigTask configTask : updateTasks) {
				recordDeviceResultStatus(configTask, deviceResultMap, deviceStatusMap);
			}
			configTaskDBService.updateConfigTasks(updateTasks);
		}
		if (!Utils.isEmpty(configTypeOfDeviceTasks)) {
			List<ConfigTask> addTasks = Lists.newArrayList(configTypeOfDeviceTasks.values());
			sortConfigTaskResults(addTasks);
			for (ConfigTask configTask : addTasks) {
				recordDeviceResultStatus(configTask, deviceResultMap, deviceStatusMap);
			}
			configTaskDBService.saveConfigTasks(addTasks);
		}
		
		// Only the split tasks that matched no stored task are counted.
		maintanceTaskCount = configTypeOfDeviceTasks.values().size();
		
		
		// Only devices recorded in the result map are loaded; if none are, no device row is
		// written.
		List<Device> deviceDBs = null;
		if (!Utils.isEmpty(deviceResultMap)) {
			deviceDBs = deviceDBService.queryDeviceInIds(Lists.newArrayList(deviceResultMap.keySet()));
		}
		
		if (Utils.isEmpty(deviceDBs)) {
			return maintanceTaskCount;
		}
		
		Date date = new Date();
		for (Device device : deviceDBs) {
			String deviceId = device.getId();
			Map<String, String> resultMap = deviceResultMap.get(deviceId);
			if (Utils.isEmpty(resultMap)) {
				continue;
			}
			
			if (resultMap.containsKey("Backup")) {
				device.setLatestBackupResult(resultMap.get("Backup"));
			}
			if (resultMap.containsKey("Restore")) {
				device.setLatestRestoreResult(resultMap.get("Restore"));
			}
			if (resultMap.containsKey("Firmware Upgrade")) {
				device.setLatestUpgradeResult(resultMap.get("Firmware Upgrade"));
			}
			
			// A device with results but no status entries keeps its update time, yet it is still
			// written with the new result fields.
			Map<String, String> statusMap = deviceStatusMap.get(deviceId);
			if (Utils.isEmpty(statusMap)) {
				continue;
			}
			
			if (statusMap.containsKey("Backup")) {
				device.setBackupStatus(statusMap.get("Backup"));
			}
			if (statusMap.containsKey("Restore")) {
				device.setRestoreStatus(statusMap.get("Restore"));
			}
			if (statusMap.containsKey("Firmware Upgrade")) {
				device.setUpgradeStatus(statusMap.get("Firmware Upgrade"));
			}
			device.setUpdateTime(date);
		}
		
		deviceDBService.updateDevices(deviceDBs);
		
		return maintanceTaskCount;
	}

	/**
	 * Merges a further incoming task into the split task already built for the same type and
	 * device. If both are status "1" and the earlier one still has a pending run, that run is
	 * closed with a "Task Terminated" result. The incoming task's fields then replace the earlier
	 * ones.
	 */
	private void fillNewTaskInfo(ConfigTask configTask, ConfigTask newConfigTask, ConfigDevice dev) {
		String status = configTask.getStatus();
		String status2 = newConfigTask.getStatus();
		
		if ("1".equals(status) && "1".equals(status2)) {
			String configType = newConfigTask.getConfigType();
			
			if (!newConfigTask.isImmediatelyExecute()) {
				
				String excuateTime = null;
				if (newConfigTask.getSpecificDate() != null) {
					excuateTime = Utils.convertDate2String(newConfigTask.getSpecificDate());
				} else if (!Utils.isEmpty(newConfigTask.getScheduleId())) {
					Schedule schedule = scheduleDBService.queryById(newConfigTask.getScheduleId());
					
					Result<Date> result = null;
					if (schedule != null) {
						result = ScheduleUtils.calculateExecuteTimeFromNow(schedule);
					}
					
					if (result != null && result.isSuccess()) {
						excuateTime = Utils.convertDate2String(result.getValue());
					}
				}
				// No pending time can be found when there is no specific date and the schedule is
				// missing or its next run cannot be calculated; then no terminated result is
				// added.
				if (!Utils.isEmpty(excuateTime) && !"3".equals(configTask.getStatus())) {
					status = "Task Terminated";
					String excuateTimeNow = Utils.convertDate2String(new Date());
					String fileName = "";
					if (!Utils.isEmpty(newConfigTask.getDevices())) {
						fileName = newConfigTask.getDevices().get(0).getFileName();
					}
					DeviceConfigResult deviceConfigResult = new DeviceConfigResult();
					deviceConfigResult.setDeviceId(dev.getId());
					deviceConfigResult.setDeviceIp(dev.getDeviceIp());
					deviceConfigResult.setMacAddr(dev.getMacAddr());
					deviceConfigResult.setSysName(dev.getSysName());
					deviceConfigResult.setSiteName(dev.getSiteName());
					deviceConfigResult.setNetworkName(dev.getNetworkName());
					deviceConfigResult.setModelName(dev.getModuleType());
					deviceConfigResult.setExecuteTime(excuateTimeNow);
					deviceConfigResult.setConfigScheduleId(newConfigTask.getConfigTaskId());
					deviceConfigResult.setDeliverStatus(status);
					deviceConfigResult.setFileName(fileName);
					String message = getTerminatedMsg(configType, newConfigTask.getTaskName());
					deviceConfigResult.setFailedMessages(Lists.newArrayList(message));
					
					// A terminated backup carries no file name.
					if ("Backup".equals(configType)) {
						deviceConfigResult.setFileName(null);
					}
					
					if ("Firmware Upgrade".equals(configType)) {
						// Only the extInfo field is loaded, to record the firmware version present
						// before the task.
						Device deviceDB = deviceDBService.queryDeviceById(dev.getId(), new String[] {"extInfo"});
						if (deviceDB != null && deviceDB.getExtInfo() != null) {
							deviceConfigResult.setPreviousFwVersion(deviceDB.getExtInfo().getFwVersion());
						}
					}
					List<SingleExecutionConfigResult> allConfigResults = newConfigTask.getAllConfigResults();
					if (Utils.isEmpty(allConfigResults)) {
						allConfigResults = Lists.newArrayList();
					}
					
					
					SingleExecutionConfigResult singleExecutionConfigResult = new SingleExecutionConfigResult();
					singleExecutionConfigResult.setDeliverStatus(status);
					singleExecutionConfigResult.setExecuteTime(excuateTimeNow);
					singleExecutionConfigResult.setConfigResults(Lists.newArrayList(deviceConfigResult));
					
					allConfigResults.add(singleExecutionConfigResult);
					newConfigTask.setAllConfigResults(allConfigResults);
					newConfigTask.setLatestResult(status);
				}
			}
		}
		
		// The later incoming task wins for task and schedule fields.
		newConfigTask.setTaskName(configTask.getTaskName());
		newConfigTask.setStatus(configTask.getStatus());
		newConfigTask.setStartTime(configTask.getStartTime());
		newConfigTask.setSpecificDate(configTask.getSpecificDate());
		newConfigTask.setScheduleId(configTask.getScheduleId());
		newConfigTask.setScheduleTaskInfoId(configTask.getScheduleTaskInfoId());
		newConfigTask.setImmediatelyExecute(configTask.isImmediatelyExecute());
		newConfigTask.setRecurrent(configTask.isRecurrent());
		newConfigTask.setLatestResult(configTask.getLatestResult());
		newConfigTask.setCreateTime(configTask.getCreateTime());
		newConfigTask.setEndTime(configTask.getEndTime());
		newConfigTask.setNextExecuteTime(configTask.getNextExecuteTime());
		newConfigTask.setExecuteDate(configTask.getExecuteDate());
		newConfigTask.setExecuteTime(Utils.convertDate2String(configTask.getExecuteDate()));
		newConfigTask.setCreateUserId(configTask.getCreateUserId());
		newConfigTask.setCreateUserName(configTask.getCreateUserName());
		newConfigTask.setUpdateTime(configTask.getUpdateTime());
		newConfigTask.setUserRoleLevel(configTask.getUserRoleLevel());
		// The merged split task always holds just the current device.
		newConfigTask.setDevices(Lists.newArrayList(dev));
	}
}
