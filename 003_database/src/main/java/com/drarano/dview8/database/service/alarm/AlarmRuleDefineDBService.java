/*
 * Declares storage operations for AlarmRuleDefine records. It covers single and batch add and
 * modify, queries by id, category or page, deletion by ids or category ids, and a count that takes
 * the same params map as listPage.
 */
package com.drarano.dview8.database.service.alarm;

import com.drarano.dview8.common.model.alarm.AlarmRuleDefine;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;

/**
 * Storage operations for AlarmRuleDefine records.
 */
public interface AlarmRuleDefineDBService {

    void add(AlarmRuleDefine define);

    void batchAdd(List<AlarmRuleDefine> defines);

    AlarmRuleDefine queryById(String id);

    List<AlarmRuleDefine> queryAll(String... fields);

    void deleteByCategoryIds(List<String> categoryIds);

    void deleteAll(List<String> ids);

    void modify(AlarmRuleDefine define);

    void batchModify(List<AlarmRuleDefine> defines);

    AlarmRuleDefine queryByCategoryId(String categoryId);

    boolean isSupportAlarm(String categoryId);

    List<AlarmRuleDefine> queryByCategoryIds(List<String> categoryIds, String... fields);

    /**
     * The ordering comes as a LinkedMap, which keeps insertion order, so the order in which sort
     * entries are put is preserved for the query.
     */
    List<AlarmRuleDefine> listPage(Integer pageNum, Integer pageSize, LinkedMap<String, String> orderBy, Map<String, Object> params);

    /**
     * Takes the same params map as listPage, so a page and its total can be computed from the same
     * filters.
     */
    long cout(Map<String, Object> params);

    long removeMigrationData();
}
