/*
 * Alarm-rule-definition data-access service that delegates to the injected
 * AlarmRuleDefinePersistence. Writes are skipped silently for null or empty input. Single lookups
 * return null for an empty id, and isSupportAlarm returns false in that case. listPage defaults to
 * page 1 and size 10, ordered by id descending.
 */
package com.drarano.dview8.database.service.alarm.impl;

import com.drarano.dview8.common.model.alarm.AlarmRuleDefine;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.alarm.AlarmRuleDefinePersistence;
import com.drarano.dview8.database.service.alarm.AlarmRuleDefineDBService;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AlarmRuleDefineDBServiceImpl implements AlarmRuleDefineDBService {

  /**
   * Injected by Spring. It is the only state the class has and is used by every method.
   */
  @Autowired private AlarmRuleDefinePersistence alarmRuleDefinePersistence;

  @Override
  public void add(AlarmRuleDefine define) {
    if (define != null) {
      // A null definition is ignored silently.
      alarmRuleDefinePersistence.insert(define);
    }
  }

  @Override
  public void batchAdd(List<AlarmRuleDefine> defines) {
    if (!Utils.isEmpty(defines)) {
      alarmRuleDefinePersistence.batchInsert(defines);
    }
  }

  @Override
  public AlarmRuleDefine queryById(String id) {
    if (Utils.isEmpty(id)) {
      return null;
    }
    return alarmRuleDefinePersistence.selectById(id);
  }

  @Override
  public List<AlarmRuleDefine> queryAll(String... fields) {
    // An empty fields array is passed on as is.
    return alarmRuleDefinePersistence.queryFields(fields);
  }

  @Override
  public void deleteByCategoryIds(List<String> categoryIds) {
    if (!Utils.isEmpty(categoryIds)) {
      alarmRuleDefinePersistence.deleteByCategoryIds(categoryIds);
    }
  }

  @Override
  public void deleteAll(List<String> ids) {
    if (!Utils.isEmpty(ids)) {
      alarmRuleDefinePersistence.deleteAll(ids);
    }
  }

  @Override
  public void modify(AlarmRuleDefine define) {
    // Needs both a non-null definition and a non-empty id; otherwise no update runs.
    if (define != null && !Utils.isEmpty(define.getId())) {
      alarmRuleDefinePersistence.update(define);
    }
  }

  @Override
  public void batchModify(List<AlarmRuleDefine> defines) {
    // An empty list returns before the batch update by id.
    if (Utils.isEmpty(defines)) {
      return;
    }

    this.alarmRuleDefinePersistence.batchUpdateById(defines);
  }

  @Override
  public AlarmRuleDefine queryByCategoryId(String categoryId) {
    if (Utils.isEmpty(categoryId)) {
      return null;
    }
    return alarmRuleDefinePersistence.selectByCategoryId(categoryId);
  }

  @Override
  public boolean isSupportAlarm(String categoryId) {
    // An empty category id reports no alarm support without querying.
    if (Utils.isEmpty(categoryId)) {
      return false;
    }
    return alarmRuleDefinePersistence.isSupportAlarm(categoryId);
  }

  @Override
  public List<AlarmRuleDefine> queryByCategoryIds(List<String> categoryIds, String... fields) {
    // An empty category list returns null.
    if (Utils.isEmpty(categoryIds)) {
      return null;
    }
    return alarmRuleDefinePersistence.selectByCategoryIds(categoryIds, fields);
  }

  @Override
  public List<AlarmRuleDefine> listPage(
      Integer pageNum, Integer pageSize, LinkedMap<String, String> orderBy, Map<String, Object> params) {
    // 设置默认分页
    if (pageSize == null || pageSize <= 0) {
      // A missing or non-positive page size becomes 10 and the page number 1. For example,
      // pageSize 0 with pageNum -1 becomes page 1 of size 10.
      pageSize = 10;
    }
    if (pageNum == null || pageNum <= 0) {
      pageNum = 1;
    }
    // 设置默认排序方式
    if (orderBy == null || orderBy.isEmpty()) {
      // With no ordering given, the sort is a single id DESC entry. params passes through
      // unchecked.
      orderBy = new LinkedMap<>();
      orderBy.put("id", "DESC");
    }
    return alarmRuleDefinePersistence.listPage(pageNum, pageSize, orderBy, params);
  }

  @Override
  public long cout(Map<String, Object> params) {
    // params is passed on unchecked.
    return this.alarmRuleDefinePersistence.count(params);
  }

  @Override
  public long removeMigrationData() {
    // Returns the count reported by the persistence call.
    return this.alarmRuleDefinePersistence.removeMigrationData();
  }
}
