/*
 * Alarm data-access service that checks arguments and then hands alarm queries, counts, inserts,
 * updates and deletes to the injected AlarmPersistence. Many methods return early when a required
 * argument is empty, and what they return varies: null, 0, an empty list, or nothing at all. Paged
 * queries fill in defaults before delegating: page 1, a page size of 10 (20 in queryLatelyAlarm),
 * and for the two ordered queries a single descending updateTime sort. countDeviceSumByAlarm and
 * countDeviceIdsByAlarm build per-level maps by calling this class's own single-level methods
 * three times each.
 */
package com.drarano.dview8.database.service.alarm.impl;

import com.drarano.dview8.common.dto.alarm.AlarmQueryDTO;
import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.common.model.alarm.AlarmLevelSum;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.alarm.AlarmPersistence;
import com.drarano.dview8.database.service.alarm.AlarmDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AlarmDBServiceImpl implements AlarmDBService {

  /**
   * Injected by Spring. It is the only state the class has, and all the other methods share it.
   */
  @Autowired private AlarmPersistence alarmPersistence;

  @Override
  public void addAlarm(Alarm alarm) {
    // A null alarm is ignored silently: nothing is inserted and no exception is thrown.
    if (alarm != null) {
      alarmPersistence.insertAlarm(alarm);
    }
  }

  @Override
  public void addAlarms(List<Alarm> alarmList) {
    // An empty or missing list skips the batch insert entirely.
    if (!Utils.isEmpty(alarmList)) {
      alarmPersistence.insertAlarms(alarmList);
    }
  }

  @Override
  public Alarm queryAlarmById(String id) {
    // An empty id returns null without querying.
    if (Utils.isEmpty(id)) {
      return null;
    }
    return alarmPersistence.selectAlarmById(id);
  }

  @Override
  public void modifyAlarm(Alarm alarm) {
    // The alarm itself must be non-null because its id is read directly. An alarm whose id is
    // empty is dropped without any update.
    if (!Utils.isEmpty(alarm.getId())) {
      alarmPersistence.updateAlarm(alarm);
    }
  }

  @Override
  public void deleteAlarm(String id) {
    // An empty id skips the delete.
    if (!Utils.isEmpty(id)) {
      alarmPersistence.deleteAlarm(id);
    }
  }

  @Override
  public void deleteAlarms(List<String> ids) {
    // An empty id list skips the batch delete.
    if (!Utils.isEmpty(ids)) {
      alarmPersistence.deleteAlarms(ids);
    }
  }

  @Override
  public List<Alarm> queryTopNAlarm(String deviceIds, int n) {
    // deviceIds is a single String here. n must be at least 1, so a value of 0 or below returns
    // null, and so does an empty deviceIds.
    if (Utils.isEmpty(deviceIds) || n < 1) {
      return null;
    }
    return alarmPersistence.selectTopNAlarm(deviceIds, n);
  }

  @Override
  public Long queryCountByDeviceIdAndAlramLevel(String deviceId, String qos) {
    // Returns null rather than 0 when either argument is empty, so callers must handle a null
    // count.
    if (Utils.isEmpty(deviceId) || Utils.isEmpty(qos)) {
      return null;
    }
    return alarmPersistence.selectCountByDeviceIdAndAlramLevel(deviceId, qos);
  }

  @Override
  public Alarm queryLatelyByDeviceIdAndAlarmId(String deviceId, String alarmId) {
    // Both ids are required; if either is empty the method returns null.
    if (Utils.isEmpty(deviceId) || Utils.isEmpty(alarmId)) {
      return null;
    }
    return alarmPersistence.queryLatelyByDeviceIdAndAlarmId(deviceId, alarmId);
  }

  @Override
  public List<Alarm> queryByLevelAndCreateTime(
      String level, Date beginTimestamp, Date endTimestamp, Integer pageNum, Integer pageSize) {
    // A missing or non-positive page size falls back to 10 and the page number to 1. For example,
    // pageSize -5 and pageNum null become page 1 of size 10. level and both timestamps pass
    // through unchecked, even when null.
    if (pageSize == null || pageSize <= 0) {
      pageSize = 10;
    }

    if (pageNum == null || pageNum <= 0) {
      pageNum = 1;
    }
    return alarmPersistence.selectByLevelAndCreateTime(
        level, beginTimestamp, endTimestamp, pageNum, pageSize);
  }

  @Override
  public List<Alarm> queryHistoricalAlarm(Integer pageNum, Integer pageSize) {
    // Same paging defaults as above, with no filters at all.
    if (pageSize == null || pageSize <= 0) {
      pageSize = 10;
    }

    if (pageNum == null || pageNum <= 0) {
      pageNum = 1;
    }
    return alarmPersistence.selectHistoricalAlarm(pageNum, pageSize);
  }

  @Override
  public List<Alarm> queryHistoricalAlarmByDeviceId(
      String deviceId, Integer pageNum, Integer pageSize) {
    // The device id check runs before the paging defaults, so an empty id returns null whatever
    // paging was asked for.
    if (Utils.isEmpty(deviceId)) {
      return null;
    }
    if (pageSize == null || pageSize <= 0) {
      pageSize = 10;
    }

    if (pageNum == null || pageNum <= 0) {
      pageNum = 1;
    }

    return alarmPersistence.selectHistoricalAlarmByDeviceId(deviceId, pageNum, pageSize);
  }

  @Override
  public Alarm queryLatelyByDeviceIdAndTemplateId(String deviceId, String templateId) {
    // Both ids are required; if either is empty the method returns null.
    if (Utils.isEmpty(deviceId) || Utils.isEmpty(templateId)) {
      return null;
    }
    return alarmPersistence.queryLatelyByDeviceIdAndTemplateId(deviceId, templateId);
  }

  @Override
  public List<Alarm> queryAlarmByAlarmRuleId(String alarmId) {
    // An empty rule id returns null without querying.
    if (Utils.isEmpty(alarmId)) {
      return null;
    }
    return alarmPersistence.queryAlarmByAlarmRuleId(alarmId);
  }

  /**
   * Paged, filtered and ordered alarm query. Only paging and ordering get defaults: page 1, size
   * 10. The filter lists, keywords, times, userId, confirms and fields are all passed on
   * unchecked.
   */
  @Override
  public List<Alarm> queryAlarmBy(
      List<String> deviceIds,
      List<String> levels,
      String keywords,
      List<String> categories,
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

    // With no caller ordering, the sort is a single updateTime DESC entry. LinkedMap keeps
    // insertion order. A non-empty map from the caller is passed on as given.
    if (orderBy == null || orderBy.isEmpty()) {
      orderBy = new LinkedMap<>();
      orderBy.put("updateTime", "DESC");
    }

    return alarmPersistence.selectAlarmBy(
        deviceIds,
        levels,
        keywords,
        categories,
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
  public Long countAlarmBy(
      List<String> deviceIds,
      List<String> levels,
      String keywords,
      List<String> categories,
      Date startTime,
      Date endTime,
      Long userId,
      List<Integer> confirms) {
    // Takes the same filter arguments as queryAlarmBy, without paging, ordering or fields. No
    // defaults are applied and no argument is checked.
    return alarmPersistence.countAlarmBy(
        deviceIds, levels, keywords, categories, startTime, endTime, userId, confirms);
  }

  @Override
  public Long countAlarmByLevelAndType(String level, List<String> categories) {
    // Unlike the other counts, this one turns a null result from persistence into 0.
    Long countLevel = alarmPersistence.countAlarmByLevelAndType(level, categories);
    if (countLevel == null) {
      // 若为null，设置为0
      return 0L;
    }
    return countLevel;
  }

  @Override
  public List<Alarm> queryByAlarmRuleIdAndDeviceId(String alarmId, String deviceId) {
    // Returns null only when both ids are empty. If just one is empty, the query still runs with
    // the other.
    if (Utils.isEmpty(alarmId) && Utils.isEmpty(deviceId)) {
      return null;
    }
    return alarmPersistence.selectByAlarmRuleIdAndDeviceId(alarmId, deviceId);
  }

  @Override
  public List<Alarm> queryByDeviceId(String deviceId) {
    // An empty device id returns null.
    if (Utils.isEmpty(deviceId)) {
      return null;
    }
    return alarmPersistence.selectByDeviceId(deviceId);
  }

  @Override
  public Long countAlarmByDevices(List<String> ids, String level) {
    // Passes through unchecked. countDeviceSumByAlarm calls this once per level.
    return alarmPersistence.countAlarmByDevices(ids, level);
  }

  @Override
  public AlarmLevelSum countPortAlarmByDevices(List<String> ids) {
    return alarmPersistence.countPortAlarmByDevices(ids);
  }

  /**
   * Pages alarms for a list of devices. The defaults are page 1 and size 10. ids and level are not
   * checked.
   */
  @Override
  public List<Alarm> queryAlarmByDevices(
      List<String> ids, String level, Integer pageNum, Integer pageSize) {
    // 设置默认分页信息
    if (pageSize == null || pageSize <= 0) {
      pageSize = 10;
    }
    if (pageNum == null || pageNum <= 0) {
      pageNum = 1;
    }
    return alarmPersistence.selectAlarmByDevices(ids, level, pageNum, pageSize);
  }

  @Override
  public List<Alarm> queryByDeviceIds(
      List<String> deviceIds, List<String> components, String... fields) {
    return alarmPersistence.selectByDeviceIds(deviceIds, components, fields);
  }

  @Override
  public List<Alarm> queryAlarmByIds(List<String> ids) {
    // Only null returns early; an empty list is still passed to persistence.
    if (ids == null) {
      return null;
    }
    return alarmPersistence.selectAlarmByIds(ids);
  }

  @Override
  public Alarm queryAlarmByDeviceIdAndAlarmRuleId(String deviceId, String alarmRuleId) {
    // Returns null only when both ids are empty; one empty id still queries.
    if (Utils.isEmpty(deviceId) && Utils.isEmpty(alarmRuleId)) {
      return null;
    }
    return alarmPersistence.selectAlarmByDeviceIdAndAlarmRuleId(deviceId, alarmRuleId);
  }

  @Override
  public List<Alarm> queryByAlarmRuleIds(List<String> alarmRuleIds) {
    // Only a null list returns null; an empty list is queried.
    if (alarmRuleIds == null) {
      return null;
    }
    return alarmPersistence.selectByAlarmRuleIds(alarmRuleIds);
  }

  @Override
  public Long countByDeviceIds(List<String> ids) {
    // An empty list counts as 0 without querying.
    if (Utils.isEmpty(ids)) {
      return 0L;
    }
    return alarmPersistence.countByDeviceIds(ids);
  }

  @Override
  public Long countByNetworkIds(List<String> ids) {
    // Only null gives 0 here; an empty list still goes to persistence.
    if (ids != null) {
      return alarmPersistence.countByNetworkIds(ids);
    }
    return 0L;
  }

  @Override
  public List<String> queryDeviceIdsBylevel(List<String> incidenceIds, List<String> level) {
    // Returns an empty list, not null, when either list is null. As a result,
    // countDeviceIdsByAlarm yields three empty lists for null device ids.
    if (incidenceIds == null || level == null) {
      return new ArrayList<>();
    }
    return alarmPersistence.selectDeviceIdsBylevel(incidenceIds, level);
  }

  @Override
  public Alarm queryLatelyPortAlarm(String deviceId, String portId, String portCode) {
    // All three port identifiers are required; if any is empty the method returns null.
    if (Utils.isEmpty(deviceId) || Utils.isEmpty(portId) || Utils.isEmpty(portCode)) {
      return null;
    }
    return alarmPersistence.selectLatelyPortAlarm(deviceId, portId, portCode);
  }

  @Override
  public Long queryCountByDevicePortIdAndAlramLevel(String deviceId, String portId, String level) {
    // Returns null, not 0, if any of the three arguments is empty.
    if (Utils.isEmpty(deviceId) || Utils.isEmpty(level) || Utils.isEmpty(portId)) {
      return null;
    }
    return alarmPersistence.selectCountByDevicePortIdAndAlramLevel(deviceId, portId, level);
  }

  @Override
  public List<Alarm> queryAlarmBy(
      List<String> deviceId, List<String> level, Date beginTimestamp, Date endTimestamp) {
    // All four filters pass through unchecked.
    return alarmPersistence.queryAlarmBy(deviceId, level, beginTimestamp, endTimestamp);
  }

  @Override
  public AlarmLevelSum countDeviceAlarmSum(List<String> deviceIds) {
    // An empty device list returns null instead of a zeroed sum.
    if (Utils.isEmpty(deviceIds)) {
      return null;
    }
    return alarmPersistence.countDeviceAlarmSum(deviceIds);
  }

  @Override
  public List<Map<String, Object>> countDeviceAlarms(List<String> deviceIds, String component) {
    return alarmPersistence.countDeviceAlarms(deviceIds, component);
  }

  @Override
  public long removeByDeviceIds(List<String> deviceIds) {
    // An empty list removes nothing and returns 0. Otherwise it returns the count that the
    // persistence delete reports.
    if (Utils.isEmpty(deviceIds)) {
      return 0;
    }
    return alarmPersistence.deleteByDeviceIds(deviceIds);
  }

  @Override
  public Long countAlarmSumByLinks(List<String> deviceIds, List<String> linkIds, String level) {
    // Gives 0 if either list is empty; level is not checked.
    if (Utils.isEmpty(deviceIds) || Utils.isEmpty(linkIds)) {
      return 0L;
    }
    return alarmPersistence.countAlarmSumByLinks(deviceIds, linkIds, level);
  }

  @Override
  public List<Alarm> queryByDeviceIdAndTemplateId(
      String deviceId, String templateFileId, String alarmCode) {
    // The device id is required, plus at least one of templateFileId and alarmCode. For example,
    // device "d1" with an empty template and code "c" still queries, but an empty template with an
    // empty code returns null.
    if (Utils.isEmpty(deviceId) || (Utils.isEmpty(templateFileId) && Utils.isEmpty(alarmCode))) {
      return null;
    }
    return alarmPersistence.queryByDeviceIdAndTemplateId(deviceId, templateFileId, alarmCode);
  }

  @Override
  public Map<String, Long> countDeviceSumByAlarm(List<String> deviceIds) {
    // Runs one count query per level: Critical, Warning and Info, three in all. It is a HashMap,
    // so key order is not kept.
    Map<String, Long> result = new HashMap<>();
    result.put("Critical", countAlarmByDevices(deviceIds, "Critical"));
    result.put("Warning", countAlarmByDevices(deviceIds, "Warning"));
    result.put("Info", countAlarmByDevices(deviceIds, "Info"));
    return result;
  }

  @Override
  public Map<String, List<String>> countDeviceIdsByAlarm(List<String> deviceIds) {
    // Each level is wrapped in a one-element list because queryDeviceIdsBylevel takes a list of
    // levels. There are three lookups, one per key.
    Map<String, List<String>> result = new HashMap<>();
    List<String> critical = new ArrayList<>();
    critical.add("Critical");
    result.put("Critical", queryDeviceIdsBylevel(deviceIds, critical));
    List<String> warning = new ArrayList<>();
    warning.add("Warning");
    result.put("Warning", queryDeviceIdsBylevel(deviceIds, warning));
    List<String> info = new ArrayList<>();
    info.add("Info");
    result.put("Info", queryDeviceIdsBylevel(deviceIds, info));
    return result;
  }

  @Override
  public List<Alarm> queryPortAlarms(String deviceId, Integer randomSize, List<String> levels) {
    // randomSize must be at least 1 and deviceId non-empty, or the method returns null. levels is
    // not checked.
    if (Utils.isEmpty(deviceId) || null == randomSize || 1 > randomSize) {
      return null;
    }
    return alarmPersistence.selectPortAlarms(deviceId, randomSize, levels);
  }

  @Override
  public List<Alarm> queryMonitorAlarms(String deviceId, String templateFileId, List<String> levels) {
    // All three arguments are required, including a non-empty levels list.
    if (Utils.isEmpty(deviceId) || Utils.isEmpty(templateFileId) || Utils.isEmpty(levels)) {
      return null;
    }
    return alarmPersistence.selectMonitorAlarms(deviceId, templateFileId, levels);
  }

  @Override
  public List<Alarm> queryMonitorAlarms(List<String> deviceIds, String level) {
    // Both the device list and the level are required; if either is empty the method returns null.
    if (Utils.isEmpty(deviceIds) || Utils.isEmpty(level)) {
      return null;
    }
    return alarmPersistence.selectMonitorAlarms(deviceIds, level);
  }

  @Override
  public List<Alarm> queryAlarms(AlarmQueryDTO dto) {
    // The whole query DTO is passed through without defaults.
    return alarmPersistence.selectAlarms(dto);
  }

  @Override
  public List<String> queryLevelsByDevId(String deviceId) {
    // An empty device id returns null.
    if (Utils.isEmpty(deviceId)) {
      return null;
    }
    return alarmPersistence.queryLevelsByDevId(deviceId);
  }

  @Override
  public void removeMigrationData() {
    alarmPersistence.removeMigrationData();
  }

  @Override
  public List<Alarm> queryByDeviceIds(List<String> deviceIds, String... fields) {
    return alarmPersistence.queryByDeviceIds(deviceIds, fields);
  }

  @Override
  public void dropData() {
    this.alarmPersistence.dropData();
  }

  @Override
  public List<Alarm> queryAlarmByDeviceIdAndIndexes(
      Map<String, List<String>> indexValues, String deviceId, String alarmId) {
    // indexValues, deviceId and alarmId are passed on unchecked.
    return alarmPersistence.queryAlarmByDeviceIdAndIndexes(indexValues, deviceId, alarmId);
  }

  @Override
  public Long countByDeviceIdAndLevel(List<String> deviceIds, String component, String level) {
    return alarmPersistence.countByDeviceIdAndLevel(deviceIds, component, level);
  }

  @Override
  public List<Alarm> queryAlarmByDeviceIdsAndIndexsAndTemplateIds(
      String deviceId,
      List<String> indexNames,
      List<String> templateIds,
      List<String> alarmIds,
      String... fields) {
    return alarmPersistence.queryAlarmByDeviceIdsAndIndexsAndTemplateIds(deviceId, indexNames, templateIds, alarmIds, fields);
  }

  @Override
  public void modifyAlarms(List<Alarm> alarms) {
    // An empty list returns before the batch update.
    if (Utils.isEmpty(alarms)) {
      return;
    }
    alarmPersistence.updateAlarms(alarms);
  }

  @Override
  public void retainAlarms(int days) {
    // days is passed on as is, with no range check.
    alarmPersistence.retainAlarms(days);
  }

    @Override
    public AlarmLevelSum statisticDeviceAlarmSum(String deviceId, List<Integer> confirms) {
        // An empty device id returns null; confirms may be null and is passed on.
        if (Utils.isEmpty(deviceId)) {
            return null;
        }
        return alarmPersistence.statisticDeviceAlarmSum(deviceId, confirms);
    }

  @Override
  public Long countAlarmByLevelAndType(String level, List<String> categories, String deviceId) {
    // Unlike the two-argument overload, a null count is returned as is, not turned into 0.
    return alarmPersistence.countAlarmByLevelAndType(level, categories, deviceId);
  }

  /**
   * Same pattern as queryAlarmBy, except the default page size is 20 rather than 10.
   */
  @Override
  public List<Alarm> queryLatelyAlarm(
      List<String> deviceIds,
      Integer pageNum,
      Integer pageSize,
      Map<String, String> orderBy,
      String... fields) {
    // 设置默认分页信息
    if (pageSize == null || pageSize <= 0) {
      pageSize = 20;
    }
    if (pageNum == null || pageNum <= 0) {
      pageNum = 1;
    }

    // The default ordering is updateTime descending, as in queryAlarmBy.
    if (orderBy == null || orderBy.isEmpty()) {
      orderBy = new LinkedMap<>();
      orderBy.put("updateTime", "DESC");
    }

    return alarmPersistence.queryLatelyAlarm(deviceIds, pageNum, pageSize, orderBy, fields);
  }

  @Override
  public Long countAlarm(List<String> deviceIds) {
    // The device list is passed through unchecked.
    return alarmPersistence.countAlarm(deviceIds);
  }
}
