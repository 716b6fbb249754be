/*
 * Declares storage calls for ScheduleTaskInfo records: single and batch creation and update,
 * lookups by schedule, business, status, date or ids, paging returned as PageUtils, and several
 * removal paths by task, schedule, business ids or age in days.
 */
package com.drarano.dview8.database.service.schedule;

import com.drarano.dview8.common.model.schedule.ScheduleTaskInfo;
import com.drarano.dview8.common.utils.PageUtils;

import java.util.List;
import java.util.Map;

/**
 * Storage operations for ScheduleTask records.
 */
public interface ScheduleTaskDBService {

    void create(ScheduleTaskInfo scheduleTask);

    List<ScheduleTaskInfo> queryByScheduleId(String scheduleId, String deviceId);

    long countByScheduleId(String scheduleId, String type);

    void deleteScheduleTasks(List<String> undetermineDeviceIds);

    void creates(List<ScheduleTaskInfo> tasks);

    /**
     * Takes field names as varargs alongside the tasks, unlike the single-task update.
     */
    void updateScheculeTasks(List<ScheduleTaskInfo> tasks, String... fields);

    void removeScheduleTasksByBusinessIds(List<String> undishparchedDeviceIds);

    List<ScheduleTaskInfo> queryByIds(List<String> taskIds);

    ScheduleTaskInfo queryByBusiness(String deviceId, String type);

    void updateScheculeTask(ScheduleTaskInfo task);

    List<ScheduleTaskInfo> queryAllBySpecificDate(String creationDateStr);

    void deleteScheduleTask(String taskId);

    /**
     * Both paging calls return PageUtils rather than a plain list and take an order map of string
     * to string.
     */
    PageUtils<ScheduleTaskInfo> pageScheduleTaskinfoByIds(List<String> taskIds, Integer pageNum, Integer pageSize, Map<String, String> orderMap);

    PageUtils<ScheduleTaskInfo> pageScheduleTaskinfoByDeviceId(String deviceId, Integer pageNum, Integer pageSize, Map<String, String> orderMap);

    /**
     * The two removeScheduleTasks overloads differ in kind: one takes an int count of days, the
     * other a list of schedule ids.
     */
    void removeScheduleTasks(int days);

    void removeScheduleTasks(List<String> scheduleIds);

    void removeScheduleTask(String scheduleId, String deviceId);

    List<ScheduleTaskInfo> queryAllScheduleByStatus(String status);

    ScheduleTaskInfo queryById(String taskId);

    List<ScheduleTaskInfo> queryByScheduleIds(List<String> undishparchedPoes);

    void removeMigrationData();

    List<ScheduleTaskInfo> queryBy(String businessId, String status);

    void removePoeSchedules(List<String> schedule_ids);
}
