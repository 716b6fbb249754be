/*
 * Spring service for configuration task records that mostly delegates to ConfigTaskPersistence but
 * also coordinates with the schedule and quick-config services. Ending a task writes the task and
 * then marks its linked schedule record. Retention removes aged records from all three stores with
 * the same year argument. List lookups and batch writes return early on empty input, giving a new
 * empty list for queries and doing nothing for writes.
 */
package com.drarano.dview8.database.service.maintenance.impl;

import com.beust.jcommander.internal.Lists;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;
import com.drarano.dview8.common.model.schedule.ScheduleTaskInfo;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.maintenance.ConfigTaskPersistence;
import com.drarano.dview8.database.service.maintenance.ConfigTaskDBService;
import com.drarano.dview8.database.service.maintenance.QuickConfigDBService;
import com.drarano.dview8.database.service.schedule.ScheduleTaskDBService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ConfigTaskDBServiceImpl implements ConfigTaskDBService {

	/**
	 * Config task repository; each method here that gets past its empty-input guard calls it.
	 */
	@Autowired
	private ConfigTaskPersistence configTaskPersistence;
	/**
	 * Used by endConfigTask to update the linked schedule record and by retainConfigTasks to prune
	 * schedule tasks.
	 */
	@Autowired
	private ScheduleTaskDBService scheduleTaskDBService;
	/**
	 * Used only by retainConfigTasks to prune quick configurations.
	 */
	@Autowired
	private QuickConfigDBService quickConfigDBService;
	
	@Override
	public void saveConfigTask(ConfigTask task){
		configTaskPersistence.saveConfigTask(task);
	}
	
	@Override
	public ConfigTask queryConfigTaskById(String id){
		return configTaskPersistence.queryConfigTaskById(id);
	}
	
	@Override
	public List<ConfigTask> queryConfigTaskByIds(List<String> ids){
		return configTaskPersistence.queryConfigTaskByIds(ids);
	}
	
	@Override
	public void updateConfigTask(ConfigTask task){
		configTaskPersistence.updateConfigTask(task);		
	}
	
	@Override
	public List<ConfigTask> pageConfigTasks(Map<String, Object> searchMap){
		return configTaskPersistence.pageConfigTasks(searchMap);
	}

	@Override
	public List<ConfigTask> pageConfigTasks(Map<String, Object> searchMap, String ...fields) {
		// Overload that passes the requested field names through together with the search map.
		return configTaskPersistence.pageConfigTasks(searchMap, fields);
	}
	
	@Override
	public long countConfigTasks(Map<String, Object> searchMap){
		return configTaskPersistence.countConfigTasks(searchMap);
	}

	@Override
	public void endConfigTask(ConfigTask configTask) {
		// The task is saved first, so its end state is recorded even when no schedule is linked or
		// the schedule lookup finds nothing.
		configTaskPersistence.updateConfigTask(configTask);
		// Tasks without a schedule id stop here; a schedule id that matches no record is skipped
		// without error.
		if(!Utils.isEmpty(configTask.getScheduleTaskInfoId())) {
			ScheduleTaskInfo scheduleTaskInfo = scheduleTaskDBService.queryById(configTask.getScheduleTaskInfoId());
			if(scheduleTaskInfo != null) {
				// Status is set to the string "3", and the whole schedule record is written back.
				scheduleTaskInfo.setStatus("3");
				scheduleTaskDBService.updateScheculeTask(scheduleTaskInfo);
			}
		}
	}

	@Override
	public List<ConfigTask> queryCurrentConfigTaskByName(String string) {
		return configTaskPersistence.queryCurrentConfigTaskByName(string);
	}

	@Override
	public List<ConfigTask> queryCurrentTaskByConfigType(String configType) {
		return configTaskPersistence.queryCurrentTaskByConfigType(configType);
	}
	
	@Override
	public List<ConfigTask> queryCurrentTaskByConfigTypes(List<String> configTypes, String ...fields){
		if(Utils.isEmpty(configTypes)) {
			// An empty type list yields a new empty list instead of a query.
			return Lists.newArrayList();
		}
		return configTaskPersistence.queryCurrentTaskByConfigTypes(configTypes, fields);
	}
	
	@Override
	public List<ConfigTask> queryTasksByStatusAndConfigType(List<String> status,
															List<String> configTypes) {
		return configTaskPersistence.queryTasksByStatusAndConfigType(status, configTypes);
	}
	
	@Override
	public void retainConfigTasks(int year){
		// The same year value drives all three removals, run one after another: config tasks, then
		// schedule tasks, then quick configs.
		configTaskPersistence.removeConfigTasks(year);
		scheduleTaskDBService.removeScheduleTasks(year);
		quickConfigDBService.removeQuickConfigs(year);
	}

	@Override
	public void updateConfigTasks(List<ConfigTask> configTasks) {
		if(Utils.isEmpty(configTasks)) {
			return;
		}
		configTaskPersistence.updateConfigTasks(configTasks);
	}

	@Override
	public void updateConfigTasks(List<ConfigTask> configTasks, String ...fields) {
		if(Utils.isEmpty(configTasks)) {
			return;
		}
		configTaskPersistence.updateConfigTasks(configTasks, fields);
	}

	@Override
	public void saveConfigTasks(List<ConfigTask> configTasks) {
		if(Utils.isEmpty(configTasks)) {
			return;
		}
		configTaskPersistence.saveConfigTasks(configTasks);
	}

	@Override
	public void removeMigrationData() {
		configTaskPersistence.removeMigrationData();
	}

	@Override
	public List<ConfigTask> queryProfileCurrentTasks(List<String> profileIds) {
		if(Utils.isEmpty(profileIds)) {
			return Lists.newArrayList();
		}
		return configTaskPersistence.queryProfileCurrentTasks(profileIds);
	}

	@Override
	public long countCurrentTasks() {
		return configTaskPersistence.countCurrentTasks();
	}

	@Override
	public void dropData() {
		configTaskPersistence.dropData();
	}

	@Override
	public void deleteConfigTasks(List<String> ids) {
		if(Utils.isEmpty(ids)) {
			return;
		}
		configTaskPersistence.deleteConfigTasks(ids);
	}

	@Override
	public List<ConfigTask> queryCurrentTaskByDeviceIds(List<String> deviceIds) {
		if(Utils.isEmpty(deviceIds)) {
			return Lists.newArrayList();
		}
		return configTaskPersistence.queryCurrentTaskByDeviceIds(deviceIds);
	}

	@Override
	public void addToSetConfigTasks(List<ConfigTask> tasks, String... fields) {
		// Either an empty task list or a null fields array skips the call; the fields are the
		// names passed on for the add-to-set update.
		if(Utils.isEmpty(tasks) || fields == null) {
			return;
		}
		configTaskPersistence.addToSetConfigTasks(tasks, fields);
	}

	@Override
	public List<ConfigTask> queryEndUpgradeTasks(String ...fields) {
		return configTaskPersistence.queryEndUpgradeTasks(fields);
	}

	@Override
	public void popLastResultTasks(List<ConfigTask> configTasks) {
		// Empty input does nothing.
		if(!Utils.isEmpty(configTasks)) {
			configTaskPersistence.popLastResultTasks(configTasks);
		}
	}

	@Override
	public void updateTaskResults(List<DeviceConfigResult> deviceTaskResults) {
		// Results are passed through unchecked; how an empty list is handled is left to the
		// repository.
		configTaskPersistence.updateTaskResults(deviceTaskResults);
	}

}
