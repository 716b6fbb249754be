/*
 * Service over ScheduleTaskPersistence for schedule task records, looked up by id, schedule id,
 * device or business id, status or creation date. Most methods forward their arguments unchanged.
 * The exceptions are the bulk delete, bulk create and bulk update, which return without calling
 * persistence on an empty list, and the two paging methods, which apply page 1, size 10 and
 * updateTime DESC defaults before delegating. Unlike the other schedule services it is registered
 * as a @Component, which Spring injects the same way.
 */
package com.drarano.dview8.database.service.schedule.impl;

import com.drarano.dview8.common.model.schedule.ScheduleTaskInfo;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.schedule.ScheduleTaskPersistence;
import com.drarano.dview8.database.service.schedule.ScheduleTaskDBService;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * schedule task impl
 */
@Component
public class ScheduleTaskDBServiceImpl implements ScheduleTaskDBService {

    /**
     * The only state; shared by all callers, since Spring creates a single instance of a component
     * by default.
     */
    @Autowired
    private ScheduleTaskPersistence scheduleTaskPersistence;
    
    @Override
    public void create(ScheduleTaskInfo scheduleTask) {
        this.scheduleTaskPersistence.create(scheduleTask);
    }

    @Override
    public List<ScheduleTaskInfo> queryByScheduleId(String scheduleId, String deviceId) {
        return this.scheduleTaskPersistence.queryByScheduleId(scheduleId, deviceId);
    }

    @Override
    public long countByScheduleId(String scheduleId, String type) {
        return this.scheduleTaskPersistence.countByScheduleId(scheduleId, type);
    }

    @Override
    public void deleteScheduleTasks(List<String> undetermineDeviceIds) {
        // An empty device id list means nothing to delete, so no call reaches persistence.
        if (Utils.isEmpty(undetermineDeviceIds)) {
            return;
        }
        this.scheduleTaskPersistence.deleteScheduleTasks(undetermineDeviceIds);
    }

    @Override
    public void creates(List<ScheduleTaskInfo> tasks) {
        if (Utils.isEmpty(tasks)) {
            return;
        }
        this.scheduleTaskPersistence.creates(tasks);
    }

    /**
     * fields is passed through unchanged as a varargs array; when tasks is empty the method
     * returns before either argument reaches persistence.
     */
    @Override
    public void updateScheculeTasks(List<ScheduleTaskInfo> tasks, String... fields) {
        if (Utils.isEmpty(tasks)) {
            return;
        }
        this.scheduleTaskPersistence.updateScheculeTasks(tasks, fields);
    }

    @Override
    public void removeScheduleTasksByBusinessIds(List<String> undishparchedDeviceIds) {
        this.scheduleTaskPersistence.removeScheduleTasksByBusinessIds(undishparchedDeviceIds);
    }

    @Override
    public List<ScheduleTaskInfo> queryByIds(List<String> taskIds) {
        return this.scheduleTaskPersistence.queryByIds(taskIds);
    }

    @Override
    public ScheduleTaskInfo queryByBusiness(String deviceId, String type) {
        return this.scheduleTaskPersistence.queryByBusiness(deviceId, type);
    }

    @Override
    public void updateScheculeTask(ScheduleTaskInfo task) {
        this.scheduleTaskPersistence.updateScheculeTask(task);
    }

    @Override
    public List<ScheduleTaskInfo> queryAllBySpecificDate(String creationDateStr) {
        return this.scheduleTaskPersistence.queryAllBySpecificDate(creationDateStr);
    }

    @Override
    public void deleteScheduleTask(String taskId) {
        this.scheduleTaskPersistence.deleteScheduleTask(taskId);
    }

    /**
     * Defaults match the other paged queries: for example pageNum null and pageSize 0 become page
     * 1 of size 10, ordered by updateTime descending unless the caller supplies a non-empty order
     * map.
     */
    @Override
    public PageUtils<ScheduleTaskInfo> pageScheduleTaskinfoByIds(List<String> taskIds, Integer pageNum,
            Integer pageSize, Map<String, String> orderMap) {
        if (pageSize == null || pageSize <= 0) {
            pageSize = 10;
        }
        if (pageNum == null || pageNum <= 0) {
            pageNum = 1;
        }
        if (orderMap == null || orderMap.isEmpty()) {
            orderMap = new LinkedMap<>();
            orderMap.put("updateTime", "DESC");
        }
        return this.scheduleTaskPersistence.pageScheduleTaskinfoByIds(taskIds, pageNum, pageSize, orderMap);
    }

    @Override
    public PageUtils<ScheduleTaskInfo> pageScheduleTaskinfoByDeviceId(String deviceId, Integer pageNum, Integer pageSize,
            Map<String, String> orderMap) {
        if (pageSize == null || pageSize <= 0) {
            pageSize = 10;
        }
        if (pageNum == null || pageNum <= 0) {
            pageNum = 1;
        }
        if (orderMap == null || orderMap.isEmpty()) {
            orderMap = new LinkedMap<>();
            orderMap.put("updateTime", "DESC");
        }
        return this.scheduleTaskPersistence.pageScheduleTaskinfoByDeviceId(deviceId, pageNum, pageSize, orderMap);
    }

    /**
     * Overloaded with the list form below; an int argument selects this one, which passes the day
     * count through without checking its sign.
     */
    @Override
    public void removeScheduleTasks(int days) {
        this.scheduleTaskPersistence.removeScheduleTasks(days);
    }

    @Override
    public void removeScheduleTasks(List<String> scheduleIds) {
        this.scheduleTaskPersistence.removeScheduleTasks(scheduleIds);
    }

    /**
     * Delegates to the two-argument deleteScheduleTask, not the single task-id form used by
     * deleteScheduleTask above.
     */
    @Override
    public void removeScheduleTask(String scheduleId, String deviceId) {
        this.scheduleTaskPersistence.deleteScheduleTask(scheduleId, deviceId);
    }

    @Override
    public List<ScheduleTaskInfo> queryAllScheduleByStatus(String status) {
        return this.scheduleTaskPersistence.queryAllScheduleByStatus(status);
    }

    @Override
    public ScheduleTaskInfo queryById(String taskId) {
        return this.scheduleTaskPersistence.queryById(taskId);
    }

    @Override
    public List<ScheduleTaskInfo> queryByScheduleIds(List<String> undishparchedPoes) {
        return this.scheduleTaskPersistence.queryByScheduleIds(undishparchedPoes);
    }

    @Override
    public void removeMigrationData() {
        this.scheduleTaskPersistence.removeMigrationData();
    }

    @Override
    public List<ScheduleTaskInfo> queryBy(String businessId, String status) {
        return this.scheduleTaskPersistence.queryBy(businessId, status);
    }

    @Override
    public void removePoeSchedules(List<String> schedule_ids) {
        this.scheduleTaskPersistence.removePoeSchedules(schedule_ids);
    }
}
