/*
 * Alarm-history data-access service that hands each operation to the injected
 * AlarmHistoryPersistence. Several lookups check their arguments and return null when an id, id
 * list or template list is empty; removeByDeviceIds returns 0 in that case. Inserts, deletes by
 * id, counts and some list queries pass their arguments on unchecked. The paged
 * queryAlarmHistoryBy fills in page 1, a page size of 10 and a descending archiveTime sort before
 * delegating.
 */
package com.drarano.dview8.database.service.alarm.impl;

import com.drarano.dview8.common.model.alarm.AlarmHistory;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.alarm.AlarmHistoryPersistence;
import com.drarano.dview8.database.service.alarm.AlarmHistoryDBService;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AlarmHistoryDBServiceImpl implements AlarmHistoryDBService {

  /**
   * Injected by Spring. It is the only state the class has and is used by every method.
   */
  @Autowired private AlarmHistoryPersistence alarmHistoryPersistence;

  @Override
  public void createAlarmHistory(AlarmHistory alarmHistory) {
    // No null check here; the history record goes straight to the insert.
    alarmHistoryPersistence.insertAlarmHistory(alarmHistory);
  }

  @Override
  public void removeAlarmHistoryById(String id) {
    alarmHistoryPersistence.deleteAlarmHistoryById(id);
  }

  @Override
  public AlarmHistory selectAlarmHistoryBySourceAlarmId(String sourceAlarmId) {
    // An empty source alarm id returns null without querying.
    if (!Utils.isEmpty(sourceAlarmId)) {
      return alarmHistoryPersistence.selectAlarmHistoryBySourceAlarmId(sourceAlarmId);
    }
    return null;
  }

  @Override
  public List<AlarmHistory> selectAlarmHistorysBySourceAlarmIds(List<String> ids, String... fields) {
    // An empty id list returns null, not an empty list.
    if (!Utils.isEmpty(ids)) {
      return alarmHistoryPersistence.selectAlarmHistorysBySourceAlarmIds(ids, fields);
    }
    return null;
  }

  @Override
  public AlarmHistory queryAlarmHistoryById(String id) {
    if (!Utils.isEmpty(id)) {
      return alarmHistoryPersistence.selectAlarmHistoryById(id);
    }
    return null;
  }

  @Override
  public void removeMatchAlarmHistoryById(List<String> ids) {
    alarmHistoryPersistence.deleteMatchAlarmHistoryById(ids);
  }

  @Override
  public void addAlarmHistories(List<AlarmHistory> alarmHistories) {
    alarmHistoryPersistence.insertAlarmHistories(alarmHistories);
  }

  @Override
  public List<AlarmHistory> queryAlarmHistoryByTemplate(List<String> templateIds, Integer limit) {
    // Both a non-empty template list and a positive limit are required. For example, a limit of 0
    // or null returns null.
    if (!Utils.isEmpty(templateIds) && limit != null && limit > 0) {
      return alarmHistoryPersistence.selectAlarmHistoryByTemplate(templateIds, limit);
    }
    return null;
  }

  /**
   * Paged, filtered history query. The defaults are page 1 and size 10. redo and the other filters
   * pass through unchecked.
   */
  @Override
  public List<AlarmHistory> queryAlarmHistoryBy(
      List<String> deviceIds,
      List<String> levels,
      String keywords,
      List<String> categories,
      Integer redo,
      Date startTime,
      Date endTime,
      Long userId,
      Integer pageNum,
      Integer pageSize,
      Map<String, String> orderBy,
      List<Integer> confirms,
      String... fields) {
    // 设置默认分页信息
    if (pageSize == null || pageSize <= 0) {
      pageSize = 10;
    }
    if (pageNum == null || pageNum <= 0) {
      pageNum = 1;
    }

    // The default order is archiveTime descending, rather than the updateTime used for live
    // alarms.
    if (orderBy == null || orderBy.isEmpty()) {
      orderBy = new LinkedMap<>();
      orderBy.put("archiveTime", "DESC");
    }

    return alarmHistoryPersistence.selectAlarmHistoryBy(
        deviceIds,
        levels,
        keywords,
        categories,
        redo,
        startTime,
        endTime,
        userId,
        pageNum,
        pageSize,
        orderBy,
        confirms,
        fields);
  }

  @Override
  public Long countAlarmHistoryBy(
      List<String> deviceIds,
      List<String> levels,
      String keywords,
      List<String> categories,
      Integer redo,
      Date startTime,
      Date endTime,
      Long userId,
      List<Integer> confirms) {
    // Same filters as queryAlarmHistoryBy, minus paging, ordering and fields, with no defaults.
    return alarmHistoryPersistence.countAlarmHistoryBy(
        deviceIds, levels, keywords, categories, redo, startTime, endTime, userId, confirms);
  }

  @Override
  public Long countAlarmByLevelAndType(String level, List<String> categories) {
    return alarmHistoryPersistence.countAlarmByLevelAndType(level, categories);
  }

  @Override
  public List<AlarmHistory> queryAlarmHistoryByIds(List<String> ids) {
    // No check on ids, so null or empty lists reach persistence as is.
    return alarmHistoryPersistence.selectAllByIds(ids);
  }

  @Override
  public List<AlarmHistory> queryByDeviceId(String deviceId) {
    // An empty device id returns null.
    if (Utils.isEmpty(deviceId)) {
      return null;
    }
    return alarmHistoryPersistence.selectByDeviceId(deviceId);
  }

  @Override
  public long removeByDeviceIds(List<String> deviceIds) {
    // An empty list removes nothing and returns 0. Otherwise it returns the count that persistence
    // reports.
    if (Utils.isEmpty(deviceIds)) {
      return 0;
    }
    return alarmHistoryPersistence.deleteByDeviceIds(deviceIds);
  }

  @Override
  public List<AlarmHistory> queryAlarmBy(
      List<String> deviceId, List<String> level, Date beginTimestamp, Date endTimestamp) {
    return alarmHistoryPersistence.queryAlarmBy(deviceId, level, beginTimestamp, endTimestamp);
  }

  @Override
  public void removeMigrationData() {
    this.alarmHistoryPersistence.removeMigrationData();
  }

  @Override
  public void dropData() {
    this.alarmHistoryPersistence.dropData();
  }

  @Override
  public void retainHistoryAlarms(int days) {
    // days is passed on with no range check.
    alarmHistoryPersistence.retainHistoryAlarms(days);
  }
}
