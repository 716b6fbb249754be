/*
 * Wraps the schedule persistence layer: each method forwards to the single injected
 * SchedulePersistence, adding only input guards and defaults. Empty ids stop before persistence is
 * called, returning null for a single lookup, doing nothing for a delete and giving a fresh empty
 * list for a multi-id lookup. Paged queries get a page size of 10, page 1 and newest-update-first
 * ordering whenever the caller leaves them unset or out of range.
 */
package com.drarano.dview8.database.service.schedule.impl;

import com.beust.jcommander.internal.Lists;
import com.drarano.dview8.common.model.schedule.Schedule;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.schedule.SchedulePersistence;
import com.drarano.dview8.database.service.schedule.ScheduleDBService;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 *  排程数据库服务
 */
@Service
public class ScheduleDBServiceImpl implements ScheduleDBService {

    /**
     * Injected by Spring and the class's only state, so no per-call data is kept between requests.
     */
    @Autowired
    private SchedulePersistence schedulePersistence;
    
    @Override
    public void add(Schedule schedule) {
        this.schedulePersistence.insertOne(schedule);
    }

    @Override
    public Schedule queryById(String scheduleId) {
        // An empty id yields null without a query, so callers get null both for a blank id and for
        // whatever persistence returns on no match.
        if (Utils.isEmpty(scheduleId)) {
            return null;
        }
        return this.schedulePersistence.selectById(scheduleId);
    }

    @Override
    public long count() {
        return this.schedulePersistence.count();
    }

    @Override
    public List<Schedule> queryWithPage(Integer pageNum, Integer pageSize, Map<String, String> orderMap, Schedule poe) {
        // Null or non-positive paging values fall back to defaults; for example (0, -5) becomes
        // page 1 of size 10. A non-empty orderMap is passed through as given, and the default
        // replaces only the local reference, so the caller's map is never written to.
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
        return this.schedulePersistence.selectWithPage(pageNum, pageSize, orderMap, poe);
    }

    @Override
    public long countWithPage(Schedule schedule) {
        return this.schedulePersistence.countWithPage(schedule);
    }
    @Override
    public Schedule modifyById(String id, Schedule schedule) {
        return this.schedulePersistence.updateById(id, schedule);
    }

    @Override
    public void deleteById(String id) {
        if (Utils.isEmpty(id)) {
            return;
        }
        this.schedulePersistence.deleteById(id);
    }

    @Override
    public List<Schedule> queryAll() {
        return this.schedulePersistence.queryAll();
    }

    @Override
    public List<Schedule> queryByName(String name, String excludeId) {
        return this.schedulePersistence.queryByName(name, excludeId);
    }

    @Override
    public void adds(List<Schedule> schedules) {
        this.schedulePersistence.adds(schedules);
    }

    @Override
    public List<Schedule> queryByIds(List<String> ids) {
        // Returns a new mutable empty list rather than null, so callers can iterate or add to it
        // without a null check.
        if (Utils.isEmpty(ids)) {
            return Lists.newArrayList();
        }
        return this.schedulePersistence.queryByIds(ids);
    }

    @Override
    public void removeMigrationData() {
        this.schedulePersistence.removeMigrationData();
    }
}
