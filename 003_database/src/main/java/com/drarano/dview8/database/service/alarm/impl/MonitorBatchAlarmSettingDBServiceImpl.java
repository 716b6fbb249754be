/*
 * Validates arguments for monitor batch alarm settings and passes each request to
 * MonitorBatchAlarmSettingPersistence. Writes are void and silently skipped when their argument is
 * null, blank or empty. Lookups return null in that case. listPage fills in default paging and
 * ordering before querying. The schedule-range methods forward their id with no check.
 */
package com.drarano.dview8.database.service.alarm.impl;

import com.drarano.dview8.common.dto.basic.PageResultDto;
import com.drarano.dview8.common.model.alarm.MonitorBatchAlarmSetting;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.alarm.MonitorBatchAlarmSettingPersistence;
import com.drarano.dview8.database.service.alarm.MonitorBatchAlarmSettingDBService;

import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MonitorBatchAlarmSettingDBServiceImpl implements MonitorBatchAlarmSettingDBService {

    @Autowired
    private MonitorBatchAlarmSettingPersistence persistence;

    @Override
    public void add(MonitorBatchAlarmSetting t) {

        // A null setting is ignored; the void return gives no sign of whether an insert happened.
        if (null != t) {
            persistence.insert(t);
        }
    }

    @Override
    public void batchAdd(List<MonitorBatchAlarmSetting> ts) {

        if (!Utils.isEmpty(ts)) {
            persistence.batchInsert(ts);
        }
    }

    @Override
    public MonitorBatchAlarmSetting queryById(String id) {
        if (Utils.isEmpty(id)) {
            return null;
        }

        return persistence.selectById(id);
    }

    @Override
    public List<MonitorBatchAlarmSetting> queryAll() {

        return persistence.selectAll();
    }

    @Override
    public PageResultDto<MonitorBatchAlarmSetting> listPage(Integer pageNum, Integer pageSize,
            LinkedMap<String, String> orderByMap, MonitorBatchAlarmSetting alarmSetting) {
        // Only null page arguments get defaults; 0 or negative values are forwarded unchanged.
        if (null == pageNum) {
            pageNum = 1;
        }

        if (null == pageSize) {
            pageSize = 10;
        }

        // With no ordering supplied, results come newest updateTime first. For example,
        // listPage(null, null, null, filter) calls selectPage(1, 10, {updateTime: DESC}, filter).
        // LinkedMap keeps the entries in insertion order.
        if (Utils.isEmpty(orderByMap)) {
            orderByMap = new LinkedMap<>();
            orderByMap.put("updateTime", "DESC");
        }

        return persistence.selectPage(pageNum, pageSize, orderByMap, alarmSetting);
    }

    @Override
    public void deleteById(String id) {
        if (Utils.isEmpty(id) == false) {
            persistence.deleteById(id);
        }

    }

    @Override
    public void deleteAll(List<String> ids) {
        if (Utils.isEmpty(ids) == false) {
            persistence.deleteAll(ids);
        }
    }

    @Override
    public void modify(MonitorBatchAlarmSetting t) {
        // An update needs the entity's own id, so a setting without one is skipped.
        if (null == t || Utils.isEmpty(t.getId())) {
            return;
        }

        persistence.update(t);

    }

    @Override
    public void batchModify(List<MonitorBatchAlarmSetting> ts) {
        if (Utils.isEmpty(ts)) {
            return;
        }

        persistence.batchUpdateById(ts);

    }

    @Override
    public MonitorBatchAlarmSetting queryByName(String name, String categoryId) {
        // Only name is checked; categoryId may be blank or null and is forwarded as given.
        if (Utils.isEmpty(name) == true) {
            return null;
        }
        return persistence.selectByName(name, categoryId);
    }

    @Override
    public void removeMigrationData() {
        persistence.removeMigrationData();
    }

    @Override
    public void dropData() {
        persistence.dropData();
    }

    @Override
    public List<MonitorBatchAlarmSetting> queryByCategoryId(String categoryId, String... fields) {
        // A blank category id gives null rather than an empty list.
        if (Utils.isEmpty(categoryId) == false) {
            return persistence.queryByCategoryId(categoryId, fields);
        }

        return null;
    }

    @Override
    public List<MonitorBatchAlarmSetting> queryInIds(List<String> ids, String... fields) {
        if (Utils.isEmpty(ids) == false) {
            return persistence.queryInIds(ids, fields);
        }

        return null;
    }

    @Override
    public long queryByScheduleRangeId(String id) {
        // No argument check: the id reaches the persistence even when null.
        return persistence.queryByScheduleRangeId(id);
    }

    @Override
    public List<MonitorBatchAlarmSetting> queryAllByRangeScheduleId(String id, String... fields) {
        return persistence.queryAllByRangeScheduleId(id, fields);
    }

    @Override
    public List<MonitorBatchAlarmSetting> queryByCategoryIds(Collection<String> categoryIds, String... fields) {
        if (Utils.isEmpty(categoryIds) == false) {
            return persistence.queryByCategoryIds(categoryIds, fields);
        }

        return null;
    }

    @Override
    public List<MonitorBatchAlarmSetting> queryByDevicesIds(List<String> devicesIds, String... fields) {
        // A null or empty device id list gives null without a query.
        if (Utils.isEmpty(devicesIds)) {
            return null;
        }

        return persistence.queryByDevicesId(devicesIds, fields);
    }

}
