/*
 * Declares storage for SyslogBatchAlarmSetting records. It covers single and batch add and modify,
 * deletion by id or ids, lookups by id, name, ids, device ids and schedule range, and paging that
 * returns a PageResultDto.
 */
package com.drarano.dview8.database.service.alarm;

import com.drarano.dview8.common.dto.basic.PageResultDto;
import com.drarano.dview8.common.model.alarm.SyslogBatchAlarmSetting;

import java.util.List;

import org.apache.commons.collections4.map.LinkedMap;

/**
 * Storage operations for SyslogBatchAlarmSetting records.
 */
public interface SyslogBatchAlarmSettingDBService {

    void add(SyslogBatchAlarmSetting t);

    void batchAdd(List<SyslogBatchAlarmSetting> ts);

    SyslogBatchAlarmSetting queryById(String id);

    List<SyslogBatchAlarmSetting> queryAll();

    /**
     * Pages with a SyslogBatchAlarmSetting as the filter and a LinkedMap for ordering, which keeps
     * the insertion order of the sort entries.
     */
    PageResultDto<SyslogBatchAlarmSetting> listPage(Integer pageNum, Integer pageSize, LinkedMap<String, String> orderByMap, SyslogBatchAlarmSetting alarmSetting);

    void deleteById(String id);

    void deleteAll(List<String> ids);

    void modify(SyslogBatchAlarmSetting t);

    void batchModify(List<SyslogBatchAlarmSetting> ts);

    SyslogBatchAlarmSetting queryByName(String name);

    void removeMigrationData();

    void dropData();

    List<SyslogBatchAlarmSetting> queryInIds(List<String> ids, String... fields);

    /**
     * Returns a long for the schedule range id, whereas queryAllByRangeScheduleId returns the
     * matching settings.
     */
    long queryByScheduleRangeId(String id);

    List<SyslogBatchAlarmSetting> queryAllByRangeScheduleId(String id, String... fields);

    List<SyslogBatchAlarmSetting> queryInDeviceIds(List<String> devicesIds, String... fields);
}
