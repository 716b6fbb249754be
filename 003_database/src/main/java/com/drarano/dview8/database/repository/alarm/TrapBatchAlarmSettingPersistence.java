/*
 * Declares storage for trap batch alarm rules: update, paging, lookup by name or by an example
 * rule, migration cleanup, and lookups by ids, device ids or schedule range.
 */
package com.drarano.dview8.database.repository.alarm;

import com.drarano.dview8.common.dto.basic.PageResultDto;
import com.drarano.dview8.common.model.alarm.TrapBatchAlarmSetting;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;

import org.apache.commons.collections4.map.LinkedMap;

/**
 * Storage of TrapBatchAlarmSetting documents.
 */
public interface TrapBatchAlarmSettingPersistence extends DViewPersistenceRepository<TrapBatchAlarmSetting, String> {

    TrapBatchAlarmSetting update(TrapBatchAlarmSetting entity);

    PageResultDto<TrapBatchAlarmSetting> selectPage(Integer pageNum, Integer pageSize, LinkedMap<String, String> sortedMap, TrapBatchAlarmSetting condition);

    TrapBatchAlarmSetting selectByName(String name);

    /**
     * Takes an example rule like selectPage does, but with no page or sort arguments.
     */
    List<TrapBatchAlarmSetting> selectByCondition(TrapBatchAlarmSetting condition);

    void removeMigrationData();

    /**
     * fields is a plain array here, not varargs, so callers must pass a String[] or null
     * explicitly.
     */
    List<TrapBatchAlarmSetting> queryInIds(List<String> ids, String[] fields);

    long queryByScheduleRangeId(String scheduleRangeId);

    List<TrapBatchAlarmSetting> queryAllByRangeScheduleId(String scheduleRangeId, String... fields);

    List<TrapBatchAlarmSetting> queryInDeviceIds(List<String> ids, String... fields);
}
