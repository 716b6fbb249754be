/*
 * Declares ScheduleTaskInfo storage without the shared repository, so every operation is declared
 * here. There are single and bulk creates and updates, lookups and counts by schedule id and
 * status, by business id and type, or by ids, and two paged listings returning PageUtils. Removal
 * is offered by ids, by business ids, by schedule ids or by a retention number.
 */
package com.drarano.dview8.database.repository.schedule;

import com.drarano.dview8.common.model.schedule.ScheduleTaskInfo;
import com.drarano.dview8.common.utils.PageUtils;

import java.util.List;
import java.util.Map;

/**
 * Storage of ScheduleTaskInfo documents.
 */
public interface ScheduleTaskPersistence {

	void create(ScheduleTaskInfo model);

	List<ScheduleTaskInfo> queryByScheduleId(String scheduleId, String status);

	long countByScheduleId(String scheduleId, String status);

	void deleteScheduleTasks(List<String> idList);

	void creates(List<ScheduleTaskInfo> models);

	/**
	 * Property names are String varargs, so omitting them passes an empty array to the
	 * implementation.
	 */
	void updateScheculeTasks(List<ScheduleTaskInfo> models, String... toBeupdatedProperties);

	void removeScheduleTasksByBusinessIds(List<String> businessIds);

	ScheduleTaskInfo queryByBusiness(String businessId, String businessType);

	void updateScheculeTask(ScheduleTaskInfo updated);

	List<ScheduleTaskInfo> queryAllBySpecificDate(String status);

	void deleteScheduleTask(String scheduleTaskId);

	PageUtils<ScheduleTaskInfo> pageScheduleTaskinfoByIds(List<String> scheduleTaskIds, Integer pageNum, Integer pageSize, Map<String, String> sortFields);

	/**
	 * Overloads deleteScheduleTask by arity: one String selects the id form above, and two Strings
	 * select this business id and type form.
	 */
	void deleteScheduleTask(String businessId, String businessType);

	PageUtils<ScheduleTaskInfo> pageScheduleTaskinfoByDeviceId(String deviceId, Integer pageNum, Integer pageSize, Map<String, String> sortFields);

	List<ScheduleTaskInfo> queryByIds(List<String> idList);

	/**
	 * Overloaded with the List form below: an int argument selects this version, and a null
	 * argument can only match the List form because int cannot be null.
	 */
	void removeScheduleTasks(int numberToRetain);

	void removeScheduleTasks(List<String> scheduleTaskIds);

	List<ScheduleTaskInfo> queryAllScheduleByStatus(String status);

	ScheduleTaskInfo queryById(String scheduleTaskId);

	List<ScheduleTaskInfo> queryByScheduleIds(List<String> scheduleIds);

	void removeMigrationData();

	List<ScheduleTaskInfo> queryBy(String businessType, String status);

	void removePoeSchedules(List<String> scheduleIds);
}
