/*
 * Declares storage for MonitorBatchAlarmSetting records. It covers single and batch add and
 * modify, deletion by id or ids, lookups by id, by name with category, by category, by devices and
 * by schedule range, and paging that returns a PageResultDto.
 */
package com.drarano.dview8.database.service.alarm;

import com.drarano.dview8.common.dto.basic.PageResultDto;
import com.drarano.dview8.common.model.alarm.MonitorBatchAlarmSetting;

import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.map.LinkedMap;

/**
 * Storage operations for MonitorBatchAlarmSetting records.
 */
public interface MonitorBatchAlarmSettingDBService {

    void add(MonitorBatchAlarmSetting t);

    void batchAdd(List<MonitorBatchAlarmSetting> ts);

    MonitorBatchAlarmSetting queryById(String id);

    List<MonitorBatchAlarmSetting> queryAll();

    /**
     * Filters by a MonitorBatchAlarmSetting instance and orders by a LinkedMap, which keeps the
     * insertion order of the sort entries.
     */
    PageResultDto<MonitorBatchAlarmSetting> listPage(Integer pageNum, Integer pageSize, LinkedMap<String, String> orderByMap, MonitorBatchAlarmSetting alarmSetting);

    void deleteById(String id);

    void deleteAll(List<String> ids);

    void modify(MonitorBatchAlarmSetting t);

    void batchModify(List<MonitorBatchAlarmSetting> ts);

    /**
     * Name alone is not the key here; a category id is passed alongside it.
     */
    MonitorBatchAlarmSetting queryByName(String name, String categoryId);

    void removeMigrationData();

    void dropData();

    List<MonitorBatchAlarmSetting> queryByCategoryId(String categoryId, String... fields);

    List<MonitorBatchAlarmSetting> queryInIds(List<String> ids, String... fields);

    /**
     * Returns a long rather than records, unlike queryAllByRangeScheduleId, which lists the
     * settings for the same id.
     */
    long queryByScheduleRangeId(String id);

    List<MonitorBatchAlarmSetting> queryAllByRangeScheduleId(String id, String... fields);

    /**
     * Accepts any Collection of category ids, not only a List, and optional field names.
     */
    List<MonitorBatchAlarmSetting> queryByCategoryIds(Collection<String> categoryIds, String... fields);

    List<MonitorBatchAlarmSetting> queryByDevicesIds(List<String> devicesIds, String... fields);
}
