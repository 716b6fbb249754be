/*
 * Validates arguments for syslog batch alarm settings and passes each request to
 * SyslogBatchAlarmSettingPersistence. Void writes are skipped when their argument is null, blank
 * or empty. listPage fills in page 1, size 10 and updateTime descending when those are absent. The
 * schedule-range lookups and queryInDeviceIds forward their arguments with no check.
 */
package com.drarano.dview8.database.service.alarm.impl;

import com.drarano.dview8.common.dto.basic.PageResultDto;
import com.drarano.dview8.common.model.alarm.SyslogBatchAlarmSetting;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.alarm.SyslogBatchAlarmSettingPersistence;
import com.drarano.dview8.database.service.alarm.SyslogBatchAlarmSettingDBService;

import java.util.List;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SyslogBatchAlarmSettingDBServiceImpl implements SyslogBatchAlarmSettingDBService {

    @Autowired
    private SyslogBatchAlarmSettingPersistence persistence;

    @Override
    public void add(SyslogBatchAlarmSetting t) {

        // A null setting is ignored without any signal to the caller.
        if (null != t) {
            persistence.insert(t);
        }
    }

    @Override
    public void batchAdd(List<SyslogBatchAlarmSetting> ts) {

        if (!Utils.isEmpty(ts)) {
            persistence.batchInsert(ts);
        }
    }

    @Override
    public SyslogBatchAlarmSetting queryById(String id) {
        if (Utils.isEmpty(id)) {
            return null;
        }

        return persistence.selectById(id);
    }

    @Override
    public List<SyslogBatchAlarmSetting> queryAll() {

        return persistence.selectAll();
    }

    @Override
    public PageResultDto<SyslogBatchAlarmSetting> listPage(Integer pageNum, Integer pageSize,
            LinkedMap<String, String> orderByMap, SyslogBatchAlarmSetting alarmSetting) {
        // Only null gets the default; zero or negative page numbers reach the persistence
        // unchanged.
        if (null == pageNum) {
            pageNum = 1;
        }

        if (null == pageSize) {
            pageSize = 10;
        }

        // Missing ordering becomes newest updateTime first. For example, listPage(null, 20, null,
        // filter) calls selectPage(1, 20, {updateTime: DESC}, filter).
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
    public void modify(SyslogBatchAlarmSetting t) {
        // An update needs the entity's id; a null setting or one without an id is skipped.
        if (null == t || Utils.isEmpty(t.getId())) {
            return;
        }

        persistence.update(t);

    }

    @Override
    public void batchModify(List<SyslogBatchAlarmSetting> ts) {
        if (Utils.isEmpty(ts)) {
            return;
        }

        persistence.batchUpdateById(ts);

    }

    @Override
    public SyslogBatchAlarmSetting queryByName(String name) {
        // Only the name is needed here; a blank name gives null.
        if (Utils.isEmpty(name) == true) {
            return null;
        }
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
    public List<SyslogBatchAlarmSetting> queryInIds(List<String> ids, String... fields) {
        // A null or empty id list gives null rather than an empty list.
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
    public List<SyslogBatchAlarmSetting> queryAllByRangeScheduleId(String id, String... fields) {
        return persistence.queryAllByRangeScheduleId(id, fields);
    }

    @Override
    public List<SyslogBatchAlarmSetting> queryInDeviceIds(List<String> devicesIds, String... fields) {
        // Unlike queryInIds, the device id list is forwarded with no empty check, so a null or
        // empty list reaches the persistence.
        return persistence.queryInDeviceIds(devicesIds, fields);
    }

}
