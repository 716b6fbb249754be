/*
 * Declares storage for PortBatchAlarmSetting records. It mirrors the add, modify, delete, paging
 * and schedule-range operations of the other batch alarm setting services, and adds lookups by
 * name, ids and device ids.
 */
package com.drarano.dview8.database.service.alarm;

import com.drarano.dview8.common.dto.basic.PageResultDto;
import com.drarano.dview8.common.model.alarm.PortBatchAlarmSetting;

import java.util.List;

import org.apache.commons.collections4.map.LinkedMap;

/**
 * Storage operations for PortBatchAlarmSetting records.
 */
public interface PortBatchAlarmSettingDBService {

    void add(PortBatchAlarmSetting t);

    void batchAdd(List<PortBatchAlarmSetting> ts);

    PortBatchAlarmSetting queryById(String id);

    List<PortBatchAlarmSetting> queryAll();

    /**
     * Pages with a PortBatchAlarmSetting as the filter and a LinkedMap for ordering, returning a
     * PageResultDto.
     */
    PageResultDto<PortBatchAlarmSetting> listPage(Integer pageNum, Integer pageSize, LinkedMap<String, String> orderByMap, PortBatchAlarmSetting alarmSetting);

    void deleteById(String id);

    void deleteAll(List<String> ids);

    void modify(PortBatchAlarmSetting t);

    void batchModify(List<PortBatchAlarmSetting> ts);

    PortBatchAlarmSetting queryByName(String name);

    void removeMigrationData();

    void dropData();

    /**
     * Returns a long for the schedule range id, whereas queryAllByRangeScheduleId lists the
     * matching settings.
     */
    long queryByScheduleRangeId(String id);

    List<PortBatchAlarmSetting> queryAllByRangeScheduleId(String id, String... fields);

    List<PortBatchAlarmSetting> queryInIds(List<String> ids, String... fields);

    List<PortBatchAlarmSetting> queryInDeviceIds(List<String> deviceIds, String... fields);
}
