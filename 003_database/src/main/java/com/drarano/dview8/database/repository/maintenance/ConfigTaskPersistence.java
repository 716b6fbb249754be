/*
 * Declares ConfigTask storage on top of DViewPersistenceRepository with ConfigTask and String type
 * arguments. It has single and batch saves and updates, queries by id, name, type, status, profile
 * or device, counts, deletes, and trimming to a retained number.
 */
package com.drarano.dview8.database.repository.maintenance;

import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;
import java.util.Map;

/**
 * Storage of ConfigTask documents.
 */
public interface ConfigTaskPersistence extends DViewPersistenceRepository<ConfigTask, String> {

	void saveConfigTask(ConfigTask configTask);

	ConfigTask queryConfigTaskById(String configTaskId);

	void updateConfigTask(ConfigTask configTask);

	/**
	 * The query criteria arrive as one String-to-Object map rather than as typed parameters.
	 */
	List<ConfigTask> pageConfigTasks(Map<String, Object> queryConfigTask);

	void deleteConfigTask(String configTaskId);

	List<ConfigTask> queryCurrentConfigTaskByName(String taskName);

	List<ConfigTask> queryCurrentTaskByConfigType(String configType);

	List<ConfigTask> queryConfigTaskByIds(List<String> ids);

	List<ConfigTask> queryTasksByStatusAndConfigType(List<String> statusList, List<String> configTypeList);

	void removeConfigTasks(int numberToRetain);

	void updateConfigTasks(List<ConfigTask> configTasks);

	void saveConfigTasks(List<ConfigTask> tasks);

	void removeMigrationData();

	List<ConfigTask> queryProfileCurrentTasks(List<String> profileContentId);

	/**
	 * Overloads the list update with varargs fieldUpdates; addToSetConfigTasks takes the same pair
	 * of arguments.
	 */
	void updateConfigTasks(List<ConfigTask> configTasks, String... fieldUpdates);

	long countCurrentTasks();

	void deleteConfigTasks(List<String> configTaskIds);

	List<ConfigTask> queryCurrentTaskByDeviceIds(List<String> deviceId);

	List<ConfigTask> queryCurrentTaskByConfigTypes(List<String> configTypes, String... fieldsToSelect);

	/**
	 * Adds varargs fieldsToSelect to the map-based paging query; countConfigTasks takes the same
	 * map without field names.
	 */
	List<ConfigTask> pageConfigTasks(Map<String, Object> queryConfigTask, String... fieldsToSelect);

	void addToSetConfigTasks(List<ConfigTask> configTasks, String... fieldUpdates);

	List<ConfigTask> queryEndUpgradeTasks(String... fieldsToSelect);

	void popLastResultTasks(List<ConfigTask> configTasks);

	long countConfigTasks(Map<String, Object> queryConfigTask);

	/**
	 * Takes DeviceConfigResult values, not ConfigTask objects.
	 */
	void updateTaskResults(List<DeviceConfigResult> results);
}
