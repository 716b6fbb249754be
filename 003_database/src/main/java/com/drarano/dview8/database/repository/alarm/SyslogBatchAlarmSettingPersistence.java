/*
 * Declares storage for syslog batch alarm rules with the same update, paging, name lookup,
 * migration cleanup and id, device and schedule-range lookups as the trap batch store, but without
 * its selectByCondition.
 */
package com.drarano.dview8.database.repository.alarm;

import com.drarano.dview8.common.dto.basic.PageResultDto;
import com.drarano.dview8.common.model.alarm.SyslogBatchAlarmSetting;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;

import org.apache.commons.collections4.map.LinkedMap;

/**
 * Storage of SyslogBatchAlarmSetting documents.
 */
public interface SyslogBatchAlarmSettingPersistence extends DViewPersistenceRepository<SyslogBatchAlarmSetting, String> {

    SyslogBatchAlarmSetting update(SyslogBatchAlarmSetting entity);

    /**
     * The condition rule serves as the filter, and the LinkedMap keeps the caller's order of sort
     * keys.
     */
    PageResultDto<SyslogBatchAlarmSetting> selectPage(Integer pageNum, Integer pageSize, LinkedMap<String, String> sortedMap, SyslogBatchAlarmSetting condition);

    SyslogBatchAlarmSetting selectByName(String name);

    void removeMigrationData();

    List<SyslogBatchAlarmSetting> queryInIds(List<String> ids, String... fields);

    long queryByScheduleRangeId(String scheduleRangeId);

    List<SyslogBatchAlarmSetting> queryAllByRangeScheduleId(String scheduleRangeId, String... fields);

    List<SyslogBatchAlarmSetting> queryInDeviceIds(List<String> ids, String... fields);
}
