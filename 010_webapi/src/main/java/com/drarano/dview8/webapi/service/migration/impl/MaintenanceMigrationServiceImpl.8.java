package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.model.maintenance.ConfigDevice;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;
import com.drarano.dview8.common.model.maintenance.Profile;
import com.drarano.dview8.common.model.maintenance.QuickConfig;
import com.drarano.dview8.common.model.maintenance.SingleExecutionConfigResult;
import com.drarano.dview8.common.model.maintenance.TaskHistory;
import com.drarano.dview8.common.model.schedule.ScheduleTaskInfo;
import com.drarano.dview8.common.model.template.ConfigurationCategory;
import com.drarano.dview8.common.model.template.config.ConfigItem;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.maintenance.ConfigTaskDBService;
import com.drarano.dview8.database.service.maintenance.ProfileDBService;
import com.drarano.dview8.database.service.maintenance.QuickConfigDBService;
import com.drarano.dview8.database.service.schedule.ScheduleTaskDBService;
import com.drarano.dview8.database.service.template.ConfigurationCategoryDBService;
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

@Service
public class MaintenanceMigrationServiceImpl implements MaintenanceMigrationService {
	/**
	 * Maps a task function name to a configuration category id; a function with no entry resolves
	 * to null.
	 */
	private static Map<String, String> quickConfigTypeMap = Maps.newHashMap();
	@Autowired
	private ConfigurationCategoryDBService configurationCategoryDBService;
	@Autowired
	private QuickConfigDBService quickConfigDBService;
	@Autowired
	private ProfileDBService profileDBService;
	@Autowired
	private ConfigTaskDBService configTaskDBService;
	@Autowired
	private ScheduleTaskDBService scheduleTaskDBService;

	// keeps only the values whose index is listed in radioBasics
	private List<String> filterVlaues(List<String> values, List<Integer> radioBasics) {
		List<String> results = Lists.newArrayList();
		// A null or empty values list gives an empty result. Otherwise radioBasics must not be
		// null.
		if (Utils.isEmpty(values)) return results;
		for (int i = 0; i < values.size(); i++) {
			if (radioBasics.contains(i)) {
				results.add(values.get(i));
			}
		}
		return results;
	}

	private void saveNormalTasks(List<ConfigTask> normalTasks,
								 Map<String, String> quickConfigContentMap,
								 Set<String> profileNames) throws Exception {
		if (Utils.isEmpty(normalTasks)) return;
		Set<String> quickTypeIds = Sets.newHashSet();
		List<ConfigTask> profileTasks = Lists.newArrayList();
		List<ConfigTask> otherQuickTask = Lists.newArrayList();
		for (ConfigTask configTask : normalTasks) {
			//record history
			recordTaskHistory(configTask);
			String function = configTask.getFunction();
			// The id is reset before the task is filed or looked up, so quickConfigContentMap must
			// be keyed by reset task ids for line 136 to find content.
			configTask.setConfigTaskId(StringUtils.resetId(configTask.getConfigTaskId()));
			if ("Profile Config".equals(function)) {
				configTask.setConfigType("Advanced Config");
				profileTasks.add(configTask);
			} else {
				configTask.setConfigType("Quick Config");
				otherQuickTask.add(configTask);
			}

			if ("Profile Config".equals(function)) continue;

			quickTypeIds.add(quickConfigTypeMap.get(function));
		}
		//save profile tasks
		if (!Utils.isEmpty(profileTasks)) {
			configTaskDBService.saveConfigTasks(profileTasks);
		}

		if (Utils.isEmpty(quickTypeIds)) {
			configTaskDBService.saveConfigTasks(transformQuickTasks(otherQuickTask));
			return;
		}
		List<ConfigurationCategory> categories = configurationCategoryDBService
				.queryConfigurationCategoryByIds(Lists.<String>newArrayList(quickTypeIds));
		if (Utils.isEmpty(categories)) {
			configTaskDBService.saveConfigTasks(transformQuickTasks(otherQuickTask));
			return;
		}
		Map<String, ConfigurationCategory> categoryMap = Maps.newHashMap();
		for (ConfigurationCategory category : categories) {
			categoryMap.put(category.getConfigCategoryId(), category);
		}
		Date date = new Date();
		List<QuickConfig> saveQuickConfigs = Lists.newArrayList();
		List<Profile> profileLists = Lists.newArrayList();
		List<ConfigTask> saveTasks = Lists.newArrayList();
		List<ScheduleTaskInfo> taskInfoAdds = Lists.newArrayList();
		for (ConfigTask configTask : otherQuickTask) {
			String function = configTask.getFunction();
			ConfigurationCategory category = categoryMap.get(quickConfigTypeMap.get(function));
			// A task whose category was not found goes into no save list, so it is not saved by
			// this method.
			if (category == null) continue;
			// The JSON round trip gives each task its own copy of the category, so adding the SSH
			// item and setting values below never changes the shared entry in categoryMap that
			// other tasks with the same function read.
			String categoryJson = Utils.obj2JsonStr(category);
			ConfigurationCategory newCategory = (ConfigurationCategory) Utils.jsonStr2Obj(categoryJson, ConfigurationCategory.class);

			QuickConfig quickConfig = new QuickConfig();
			quickConfig.setQuickConfigId(StringUtils.resetId(Utils.getUUID()));
			quickConfig.setConfigTaskId(configTask.getConfigTaskId());

			// Links the task to its quick config. For Syslog and Trap tasks this link is replaced
			// by a profile id in createTaskProfileAndTasks.
			configTask.setConfigContentId(quickConfig.getQuickConfigId());
			quickConfig.setCreateTime(date);
			quickConfig.setUpdateTime(date);
			// Reboot keeps the copied category as is, with no values filled in.
			if ("Reboot".equals(function)) {
				quickConfig.setConfigCategory(newCategory);
				saveQuickConfigs.add(quickConfig);
				continue;
			}
			if ("SSH".equals(newCategory.getConfigCategoryId())) {
				ConfigItem configItem = new ConfigItem();
				configItem.setName("sshPort");
				configItem.setComponentType("input");
				newCategory.getConfigItems().add(configItem);
			}
			String enable = "Enable";
			// Any function name containing "Off" sets every enum item to "Disable"; all others get
			// "Enable".
			if (function.contains("Off")) {
				enable = "Disable";
			}
			String contentValue = quickConfigContentMap.get(configTask.getConfigTaskId());
			for (ConfigItem configItem : newCategory.getConfigItems()) {
				if (!Utils.isEmpty(configItem.getEnumValues())) {
					configItem.setValue(enable);
				} else {
					convertConfigItem(configItem, contentValue, category.getConfigCategoryId(), enable);
				}
			}


			List<Profile> profiles = Lists.newArrayList();
			List<ConfigTask> taskList = Lists.newArrayList();
			createTaskProfileAndTasks(configTask, newCategory, profiles, taskList, taskInfoAdds, profileNames);
			// An empty taskList means no profile was built: the category is not Syslog or Trap,
			// the task has no devices, or profile creation returned null. The task is then kept as
			// a quick config.
			if (Utils.isEmpty(taskList)) {
				quickConfig.setConfigCategory(newCategory);
				saveQuickConfigs.add(quickConfig);
				saveTasks.add(configTask);
			} else {
				profileLists.addAll(profiles);
				saveTasks.addAll(taskList);
			}
		}

		// Tasks are saved first, then quick configs, profiles and schedule entries. Device logs
		// are written last, only for the tasks saved here.
		configTaskDBService.saveConfigTasks(transformQuickTasks(saveTasks));
		quickConfigDBService.saveQuickConfigs(saveQuickConfigs);
		profileDBService.saveProfiles(profileLists);
		scheduleTaskDBService.creates(taskInfoAdds);
		for (ConfigTask configTask : saveTasks) {
			recordDeviceConfigLog(configTask);
		}
	}

	private void recordTaskHistory(ConfigTask configTask) {
		List<TaskHistory> taskHistories = Lists.newArrayList();
		TaskHistory history = new TaskHistory();
		history.setDate(configTask.getCreateTime());
		history.setAction("Task Create");
		history.setDescription(configTask.getCreateUserName() + " created this task");
		taskHistories.add(history);

		List<SingleExecutionConfigResult> allConfigResults = configTask.getAllConfigResults();
		if (!Utils.isEmpty(allConfigResults)) {
			for (SingleExecutionConfigResult configResult : allConfigResults) {
				history = new TaskHistory();
				Date date = Utils.convertString2Date(configResult.getExecuteTime());
				String action = "";
				if ("Done".equals(configResult.getDeliverStatus())) {
					action = "Task Execute";
					history.setDescription("The task was executed successfully");
				} else if ("Partially Done".equals(configResult.getDeliverStatus())) {
					action = "Task Execute";
					history.setDescription("The task was partially executed successfully");
				} else if ("Failed".equals(configResult.getDeliverStatus())
						|| "Failed To Deliver".equals(configResult.getDeliverStatus()) ) {
					action = "Task Error";
					history.setDescription("The task failed to execute");
				} else if ("Delivering".equals(configResult.getDeliverStatus())) {
					action = caluteRecordHistory(configResult, history);
				}
				// Statuses not matched above, and Delivering results with no clear outcome, add no
				// history entry.
				if (Utils.isEmpty(action)) continue;
				history.setDate(date);
				history.setAction(action);
				taskHistories.add(history);
			}
		}

		// Status "3" adds a closing entry dated by the task end time.
		if ("3".equals(configTask.getStatus())) {
			history = new TaskHistory();
			history.setDate(configTask.getEndTime());
			history.setAction("Task End");
			history.setDescription("The task has been completed");
			taskHistories.add(history);
		}
		configTask.setTaskHistories(taskHistories);
	}

	/**
	 * Builds an entry only when every device shares one outcome, or Done and Failed are mixed. For
	 * example, with 2 Done and 1 "Failed To Deliver", successCount is 2 and failedCount is 0, so
	 * no branch matches and "" is returned.
	 */
	private String caluteRecordHistory(SingleExecutionConfigResult configResult, TaskHistory history) {
		String action = "";
		if (Utils.isEmpty(configResult.getConfigResults())) return action;
		int failedDeliverCount =0 ;
		int successCount = 0;
		int failedCount = 0 ;
		for (DeviceConfigResult result : configResult.getConfigResults()) {
			String deviceStatus = result.getDeliverStatus();
			if("Failed To Deliver".equals(deviceStatus)){
				failedDeliverCount++;
			}else if("Done".equals(deviceStatus)){
				successCount++;
			}else if("Failed".equals(deviceStatus)){
				failedCount++;
			}
		}
		if(successCount==configResult.getConfigResults().size()){
			action = "Task Execute";
			history.setDescription("The task was executed successfully");
		}else if(failedDeliverCount==configResult.getConfigResults().size()){
			action = "Task Error";
			history.setDescription("The task failed to execute");
		}else if(failedCount==configResult.getConfigResults().size()){
			action = "Task Error";
			history.setDescription("The task failed to execute");
		}
		else if(successCount!=0 && failedCount!=0){
			action = "Task Execute";
			history.setDescription("The task was partially executed successfully");
		}
		return action;
	}

	/**
	 * Only Syslog and Trap categories become Advanced Config profiles. A single-device task keeps
	 * its own id. A multi-device task is split into one subtask per device.
	 */
	private void createTaskProfileAndTasks(ConfigTask task, ConfigurationCategory newCategory,
										   List<Profile> profiles, List<ConfigTask> taskList,
										   List<ScheduleTaskInfo> taskInfoAdds, Set<String> profileNames) {
		if (!newCategory.getConfigCategoryId().equals("Syslog") && !newCategory.getConfigCategoryId().equals("Trap"))
			return;
		if (Utils.isEmpty(task.getDevices())) return;
		task.setConfigType("Advanced Config");
		if (task.getDevices().size() == 1) {
			Profile profile = createTaskProfile(task, newCategory, profileNames);
			if (profile == null) return;
			task.setConfigContentId(profile.getProfileId());
			profiles.add(profile);
			taskList.add(task);
		} else {
			for (int i = 0; i < task.getDevices().size(); i++) {
				ConfigTask newTask = createSubTask(task, i);
				Profile profile = createTaskProfile(newTask, newCategory, profileNames);
				if (profile == null) return;
				newTask.setConfigContentId(profile.getProfileId());
				// Each subtask deletes the schedule entries found by schedule id, or by the
				// parent's entry id for a specific date, then gets a fresh entry pointing at its
				// own task id.
				if (!Utils.isEmpty(newTask.getScheduleId()) || newTask.getSpecificDate() != null) {
					List<ScheduleTaskInfo> taskInfoList = Lists.newArrayList();
					if (!Utils.isEmpty(newTask.getScheduleId())) {
						taskInfoList = scheduleTaskDBService
								.queryByScheduleId(newTask.getScheduleId(), null);
					} else if (!Utils.isEmpty(task.getScheduleTaskInfoId()) && newTask.getSpecificDate() != null) {
						taskInfoList = scheduleTaskDBService.queryByIds(Lists.newArrayList(task.getScheduleTaskInfoId()));
					}
					if (!Utils.isEmpty(taskInfoList)) {
						List<String> ids = Lists.newArrayList();
						for (ScheduleTaskInfo taskInfo : taskInfoList) ids.add(taskInfo.getId());
						scheduleTaskDBService.deleteScheduleTasks(ids);
					}
					String function = newTask.getFunction();
					// String.replace changes every occurrence, not only the suffix. For example,
					// "Syslog On" becomes "Syslog ON".
					if (function.endsWith("On")) {
						newTask.setFunction(function.replace("On", "ON"));
					} else if (function.endsWith("Off")) {
						newTask.setFunction(function.replace("Off", "OFF"));
					}
					Date now = new Date();
					ScheduleTaskInfo scheduleTaskInfo = new ScheduleTaskInfo();
					scheduleTaskInfo.setId(StringUtils.resetId(Utils.getUUID()));
					scheduleTaskInfo.setStatus(newTask.getStatus());
					scheduleTaskInfo.setUserId(newTask.getCreateUserId());
					scheduleTaskInfo.setBusinessType(newTask.getConfigType());
					scheduleTaskInfo.setBusinessName(newTask.getTaskName());
					scheduleTaskInfo.setBussinessFunction(newTask.getFunction());
					scheduleTaskInfo.setBusinessId(newTask.getConfigTaskId());
					scheduleTaskInfo.setSpecificDate(newTask.getSpecificDate());
					scheduleTaskInfo.setScheduleId(newTask.getScheduleId());
					scheduleTaskInfo.setCreateTime(now);
					scheduleTaskInfo.setUpdateTime(now);
					newTask.setScheduleTaskInfoId(scheduleTaskInfo.getId());
					taskInfoAdds.add(scheduleTaskInfo);
				}
				profiles.add(profile);
				taskList.add(newTask);
			}
		}
	}

	/**
	 * Builds the subtask for device i, named with a 1-based suffix. For example, "Task" with i = 0
	 * becomes "Task_1".
	 */
	private ConfigTask createSubTask(ConfigTask task, int i) {
		ConfigDevice device = task.getDevices().get(i);
		String taskName = task.getTaskName() + "_" + (i + 1);
		List<SingleExecutionConfigResult> allConfigResults = task.getAllConfigResults();
		List<SingleExecutionConfigResult> finalAllConfigResults = Lists.newArrayList();
		if (!Utils.isEmpty(allConfigResults)) {
			for (SingleExecutionConfigResult singleConfigResult : allConfigResults) {
				SingleExecutionConfigResult newSingleConfigResult = new SingleExecutionConfigResult();
				newSingleConfigResult.setExecuteTime(singleConfigResult.getExecuteTime());
				List<DeviceConfigResult> configResults = singleConfigResult.getConfigResults();
				List<DeviceConfigResult> finalConfigResults = Lists.newArrayList();
				int successCount = 0; int failedCount = 0; int doneCount =0;
				for (DeviceConfigResult configResult : configResults) {
					// The ids are rewritten in place on the parent's result objects, so later
					// subtasks of the same task see ids that were already rewritten.
					if(!configResult.getDeviceId().contains("000000-")) {
						configResult.setDeviceId(StringUtils.resetId(configResult.getDeviceId()));
					}
					if (!device.getId().equals(configResult.getDeviceId())) continue;
					finalConfigResults.add(configResult);
					if(configResult.getConfigSuccess()){
						successCount ++;
					}else{
						failedCount ++ ;
					}
					doneCount++;
					if((successCount)==doneCount){
						newSingleConfigResult.setDeliverStatus("Done");
					}else if((failedCount)==doneCount){
						newSingleConfigResult.setDeliverStatus("Failed");
					}else{
						newSingleConfigResult.setDeliverStatus("Partially Done");
					}
					// Only the first result for this device in each execution is kept.
					break;
				}
				// Executions with no result for this device are left out of the subtask.
				if (!Utils.isEmpty(finalConfigResults)) {
					newSingleConfigResult.setConfigResults(finalConfigResults);
					finalAllConfigResults.add(newSingleConfigResult);
				}
			}
		}

		ConfigTask newTask = new ConfigTask();
		// copyProperties copies references, so fields not overridden below still share objects
		// with the parent task.
		BeanUtils.copyProperties(task, newTask);
		newTask.setConfigTaskId(StringUtils.resetId(Utils.getUUID()));
		newTask.setTaskName(taskName);
		newTask.setDevices(Lists.newArrayList(device));
		newTask.setAllConfigResults(finalAllConfigResults);
		if (!Utils.isEmpty(finalAllConfigResults)) {
			// The latest result is the deliver status of the last execution that is kept.
			newTask.setLatestResult(finalAllConfigResults.get(finalAllConfigResults.size() - 1).getDeliverStatus());
		}
		// History is rebuilt from the filtered results, so it reflects only this device.
		recordTaskHistory(newTask);
		return newTask;
	}
}
