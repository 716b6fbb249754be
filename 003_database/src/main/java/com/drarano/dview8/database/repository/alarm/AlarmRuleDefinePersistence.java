/*
 * Declares storage for alarm rule definitions keyed by String id, looked up by monitor category,
 * paged with an ordered sort map and a filter map, counted with that same filter map, and deleted
 * by category.
 */
package com.drarano.dview8.database.repository.alarm;

import com.drarano.dview8.common.model.alarm.AlarmRuleDefine;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;

/**
 * Storage of AlarmRuleDefine documents.
 */
public interface AlarmRuleDefinePersistence extends DViewPersistenceRepository<AlarmRuleDefine, String> {

	AlarmRuleDefine update(AlarmRuleDefine model);

	AlarmRuleDefine selectByCategoryId(String categoryId);

	boolean isSupportAlarm(String categoryId);

	List<AlarmRuleDefine> selectByCategoryIds(List<String> categoryIds, String... alarmRuleIds);

	/**
	 * LinkedMap keeps the caller's insertion order of sort keys, and count takes the same filters
	 * map to give the total.
	 */
	List<AlarmRuleDefine> listPage(Integer pageNo, Integer pageSize, LinkedMap<String, String> sortParams, Map<String, Object> filters);

	long count(Map<String, Object> filters);

	long deleteByCategoryIds(List<String> categoryIds);

	long removeMigrationData();
}
