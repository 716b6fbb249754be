/*
 * Declares storage for monitor batch alarm rules. Rules are looked up by name within a category,
 * by ids, categories, devices or schedule range. They are paged with an ordered sort map and an
 * example rule as filter, and can be projected into any caller-chosen class.
 */
package com.drarano.dview8.database.repository.alarm;

import com.drarano.dview8.common.dto.basic.PageResultDto;
import com.drarano.dview8.common.model.alarm.MonitorBatchAlarmSetting;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.map.LinkedMap;

/**
 * Storage of MonitorBatchAlarmSetting documents.
 */
public interface MonitorBatchAlarmSettingPersistence extends DViewPersistenceRepository<MonitorBatchAlarmSetting, String> {

    MonitorBatchAlarmSetting update(MonitorBatchAlarmSetting dto);

    PageResultDto<MonitorBatchAlarmSetting> selectPage(Integer pageNo, Integer pageSize, LinkedMap<String, String> sortMap, MonitorBatchAlarmSetting param);

    /**
     * Names are looked up together with a category id, unlike the port, syslog and trap batch
     * stores, whose selectByName takes only a name.
     */
    MonitorBatchAlarmSetting selectByName(String batchRuleName, String categoryId);

    void removeMigrationData();

    List<MonitorBatchAlarmSetting> queryByCategoryId(String categoryId, String... field);

    List<MonitorBatchAlarmSetting> queryInIds(List<String> ids, String... field);

    long queryByScheduleRangeId(String id);

    List<MonitorBatchAlarmSetting> queryAllByRangeScheduleId(String ScheduleId, String... fields);

    List<MonitorBatchAlarmSetting> queryByCategoryIds(Collection<String> categoryIds, String... fields);

    List<MonitorBatchAlarmSetting> queryByDevicesId(List<String> deviceIds, String... fields);

    <T> List<T> queryBatchAlarmRules(Class<T> clazz, String... fields);

    /**
     * Takes the whole list of rules in one call and returns a long.
     */
    long updateRuleDeviceIds(List<MonitorBatchAlarmSetting> monitorBatchAlarmSettings);
}
