/*
 * Validates arguments for port batch alarm settings and passes each request to
 * PortBatchAlarmSettingPersistence. Void writes are skipped when their argument is null, blank or
 * empty, and lookups then return null. listPage defaults page 1, size 10 and updateTime
 * descending. The two schedule-range methods forward their id unchecked.
 */
package com.drarano.dview8.database.service.alarm.impl;

import com.drarano.dview8.common.dto.basic.PageResultDto;
import com.drarano.dview8.common.model.alarm.PortBatchAlarmSetting;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.alarm.PortBatchAlarmSettingPersistence;
import com.drarano.dview8.database.service.alarm.PortBatchAlarmSettingDBService;

import java.util.List;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PortBatchAlarmSettingDBServiceImpl implements PortBatchAlarmSettingDBService {

    @Autowired
    private PortBatchAlarmSettingPersistence persistence;

    @Override
    public void add(PortBatchAlarmSetting t) {

        // A null setting is ignored without any signal to the caller.
        if (null != t) {
            persistence.insert(t);
        }
    }

    @Override
    public void batchAdd(List<PortBatchAlarmSetting> ts) {

        if (!Utils.isEmpty(ts)) {
            persistence.batchInsert(ts);
        }
    }

    @Override
    public PortBatchAlarmSetting queryById(String id) {
        if (Utils.isEmpty(id)) {
            return null;
        }

        return persistence.selectById(id);
    }

    @Override
    public List<PortBatchAlarmSetting> queryAll() {

        return persistence.selectAll();
    }

    @Override
    public PageResultDto<PortBatchAlarmSetting> listPage(Integer pageNum, Integer pageSize,
            LinkedMap<String, String> orderByMap, PortBatchAlarmSetting alarmSetting) {
        // Only null is replaced; a pageNum of 0 or below is passed on as is.
        if (null == pageNum) {
            pageNum = 1;
        }

        if (null == pageSize) {
            pageSize = 10;
        }

        // Default order puts the most recently updated settings first. For example, listPage(2,
        // null, null, filter) becomes selectPage(2, 10, {updateTime: DESC}, filter).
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
    public void modify(PortBatchAlarmSetting t) {
        // Settings lacking an id are skipped, since the update is addressed by that id.
        if (null == t || Utils.isEmpty(t.getId())) {
            return;
        }

        persistence.update(t);

    }

    @Override
    public void batchModify(List<PortBatchAlarmSetting> ts) {
        if (Utils.isEmpty(ts))
            return;

        persistence.batchUpdateById(ts);
    }

    @Override
    public PortBatchAlarmSetting queryByName(String name) {
        // Looks up by name alone, with no category; a blank name gives null.
        if (Utils.isEmpty(name))
            return null;

        return persistence.selectByName(name);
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
    public long queryByScheduleRangeId(String id) {
        // Forwards the id with no blank check, even when null.
        return persistence.queryByScheduleRangeId(id);
    }

    @Override
    public List<PortBatchAlarmSetting> queryAllByRangeScheduleId(String id, String... fields) {
        return persistence.queryAllByRangeScheduleId(id, fields);
    }

    @Override
    public List<PortBatchAlarmSetting> queryInIds(List<String> ids, String... fields) {
        // Empty or null id lists give null instead of an empty list.
        if (Utils.isEmpty(ids)) {
            return null;
        }
        return persistence.queryInIds(ids, fields);
    }

    @Override
    public List<PortBatchAlarmSetting> queryInDeviceIds(List<String> deviceIds, String... fields) {
        // A null or empty device id list gives null without a query.
        if (Utils.isEmpty(deviceIds)) {
            return null;
        }
        return persistence.queryInDeviceIds(deviceIds, fields);
    }

}
