/*
 * Declares storage for port batch alarm rules. It supports update, paging with an ordered sort map
 * and an example rule as filter, name lookup, and migration cleanup. It also offers lookups by
 * schedule range, ids or device ids, plus a projection of all rules into a caller-chosen class.
 */
package com.drarano.dview8.database.repository.alarm;

import com.drarano.dview8.common.dto.basic.PageResultDto;
import com.drarano.dview8.common.model.alarm.PortBatchAlarmSetting;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;

import org.apache.commons.collections4.map.LinkedMap;

/**
 * Storage of PortBatchAlarmSetting documents.
 */
public interface PortBatchAlarmSettingPersistence extends DViewPersistenceRepository<PortBatchAlarmSetting, String> {

    PortBatchAlarmSetting update(PortBatchAlarmSetting portBatchAlarmSetting);

    PageResultDto<PortBatchAlarmSetting> selectPage(Integer pageNum, Integer pageSize, LinkedMap<String, String> orderColumnMap, PortBatchAlarmSetting portBatchAlarmSetting);

    PortBatchAlarmSetting selectByName(String name);

    void removeMigrationData();

    /**
     * Returns a long for a schedule range id, while queryAllByRangeScheduleId returns the rules
     * themselves.
     */
    long queryByScheduleRangeId(String scheduleRangeId);

    List<PortBatchAlarmSetting> queryAllByRangeScheduleId(String scheduleId, String... args);

    List<PortBatchAlarmSetting> queryInIds(List<String> ids, String... args);

    List<PortBatchAlarmSetting> queryInDeviceIds(List<String> deviceIds, String... args);

    <T> List<T> queryBatchAlarmRules(Class<T> clazz, String... args);

    long updateRuleDeviceIds(List<PortBatchAlarmSetting> ruleList);
}
