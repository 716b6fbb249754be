/*
 * Declares the storage operations for archived alarms on top of the generic
 * DViewPersistenceRepository keyed by String id. These cover inserts, deletes, lookups by source
 * alarm, template or filter set, matching counts, and a cap on table size. AlarmHistoryPostgresDB
 * is the implementation shown.
 */
package com.drarano.dview8.database.repository.alarm;

import com.drarano.dview8.common.model.alarm.AlarmHistory;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Storage of AlarmHistory documents: alarms archived after they were confirmed or cleared.
 */
public interface AlarmHistoryPersistence extends DViewPersistenceRepository<AlarmHistory, String> {

	void insertAlarmHistory(AlarmHistory alarmHistory);

	void insertAlarmHistories(List<AlarmHistory> alarmHistories);

	void deleteAlarmHistoryById(String id);

	void deleteMatchAlarmHistoryById(List<String> ids);

	AlarmHistory selectAlarmHistoryById(String id);

	/**
	 * In AlarmHistoryPostgresDB, when several archives share one source alarm, the one with the
	 * greatest archiveTime text is returned, and a source alarm with no archives gives null.
	 */
	AlarmHistory selectAlarmHistoryBySourceAlarmId(String sourceAlarmId);

	List<AlarmHistory> selectAlarmHistorysBySourceAlarmIds(List<String> sourceAlarmIds, String... fields);

	List<AlarmHistory> selectAlarmHistoryByTemplate(List<String> templateIds, Integer limit);

	/**
	 * Takes filters, a page position, a sort map and optional field names; countAlarmHistoryBy
	 * takes the same filters, so a page and its total agree.
	 */
	List<AlarmHistory> selectAlarmHistoryBy(List<String> deviceIds, List<String> categoryIds, String message,
			List<String> levels, Integer confirmWay, Date startTime, Date endTime, Long duration, Integer pageIndex,
			Integer pageSize, Map<String, String> sortMap, List<Integer> ifIndex, String... fields);

	Long countAlarmHistoryBy(List<String> deviceIds, List<String> categoryIds, String message, List<String> levels,
			Integer confirmWay, Date startTime, Date endTime, Long duration, List<Integer> ifIndex);

	Long countAlarmByLevelAndType(String level, List<String> deviceIds);

	List<AlarmHistory> selectByDeviceId(String deviceId);

	long deleteByDeviceIds(List<String> deviceIds);

	List<AlarmHistory> queryAlarmBy(List<String> deviceIds, List<String> levels, Date startTime, Date endTime);

	void removeMigrationData();

	/**
	 * remain is the number of rows kept; nothing is deleted while the table holds remain rows or
	 * fewer.
	 */
	void retainHistoryAlarms(int remain);
}
