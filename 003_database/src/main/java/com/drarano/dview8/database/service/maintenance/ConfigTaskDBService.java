/*
 * Stores configuration tasks and their per-device results: single and batch save and update,
 * searches driven by a String-to-Object map, lookups of current tasks by name, type, profile or
 * device, retention by year, and migration clean-up.
 */
package com.drarano.dview8.database.service.maintenance;

import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;

import java.util.List;
import java.util.Map;

/**
 * Storage operations for ConfigTask records.
 */
public interface ConfigTaskDBService {

	void saveConfigTask(ConfigTask task);

	ConfigTask queryConfigTaskById(String id);

	List<ConfigTask> queryConfigTaskByIds(List<String> ids);

	void updateConfigTask(ConfigTask task);

	List<ConfigTask> pageConfigTasks(Map<String, Object> searchMap);

	/**
	 * Takes the same search map as the single-argument form plus String varargs fields; several
	 * reads and updates here take the same varargs.
	 */
	List<ConfigTask> pageConfigTasks(Map<String, Object> searchMap, String... fields);

	long countConfigTasks(Map<String, Object> searchMap);

	void endConfigTask(ConfigTask configTask);

	List<ConfigTask> queryCurrentConfigTaskByName(String string);

	List<ConfigTask> queryCurrentTaskByConfigType(String configType);

	List<ConfigTask> queryCurrentTaskByConfigTypes(List<String> configTypes, String... fields);

	List<ConfigTask> queryTasksByStatusAndConfigType(List<String> status, List<String> configTypes);

	/**
	 * Takes a year as an int, as QuickConfigDBService.removeQuickConfigs does.
	 */
	void retainConfigTasks(int year);

	void updateConfigTasks(List<ConfigTask> configTasks);

	void updateConfigTasks(List<ConfigTask> configTasks, String... fields);

	void saveConfigTasks(List<ConfigTask> configTasks);

	void removeMigrationData();

	List<ConfigTask> queryProfileCurrentTasks(List<String> profileIds);

	long countCurrentTasks();

	void dropData();

	void deleteConfigTasks(List<String> ids);

	List<ConfigTask> queryCurrentTaskByDeviceIds(List<String> deviceIds);

	void addToSetConfigTasks(List<ConfigTask> tasks, String... fields);

	List<ConfigTask> queryEndUpgradeTasks(String... fields);

	void popLastResultTasks(List<ConfigTask> configTasks);

	/**
	 * Works on DeviceConfigResult records rather than whole ConfigTask records.
	 */
	void updateTaskResults(List<DeviceConfigResult> deviceTaskResults);
}
