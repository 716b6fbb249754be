/*
 * Declares creation, removal and querying of AlarmHistory objects, closely mirroring
 * AlarmDBService. It covers single and batch add, removal by id lists or device ids, filtered
 * paged listings with a matching count, and lookups by source alarm id.
 */
package com.drarano.dview8.database.service.alarm;

import com.drarano.dview8.common.model.alarm.AlarmHistory;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface AlarmHistoryDBService {
	void createAlarmHistory(AlarmHistory alarm);
	void removeAlarmHistoryById(String id);
	AlarmHistory queryAlarmHistoryById(String id);
	List<AlarmHistory> queryAlarmHistoryByIds(List<String> logEventIds);

	void removeMatchAlarmHistoryById(List<String> ids);
	void addAlarmHistories(List<AlarmHistory> deleteAlarms);
	/**
	 * Same filters as AlarmDBService.queryAlarmBy, plus an Integer networkId between the subtypes
	 * and the time range. countAlarmHistoryBy repeats these filters without paging, tags or the
	 * varargs one.
	 */
	List<AlarmHistory> queryAlarmHistoryBy(List<String> deviceIds,List<String> levels, String deviceName,
                                           List<String> subTypes, Integer networkId, Date startTime,
                                           Date endTime, Long ifPWidth,
	                                       Integer pageNo, Integer pageSize, Map<String,String> tagsFilter, List<Integer> includeNoticeStatus, String... one);

	Long countAlarmHistoryBy(List<String> deviceIds,List<String> levels, String deviceName,
                             List<String> subTypes,  Integer networkId, Date startTime,
                             Date endTime, Long ifPWidth, List<Integer> includeStatus);

	List<AlarmHistory> queryAlarmHistoryByTemplate(List<String> templateIds, Integer limit);

	Long countAlarmByLevelAndType(String level, List<String> subTypes);

	List<AlarmHistory> queryByDeviceId(String deviceId);

	List<AlarmHistory> queryAlarmBy(List<String> severities, List<String> deviceIds, Date startTime, Date endTime);

	long removeByDeviceIds(List<String> deviceIds);

	void removeMigrationData();

	void dropData();

	void retainHistoryAlarms(int timeframe);

	/**
	 * Single and list lookups by source alarm id; only the list form takes the varargs one.
	 */
	AlarmHistory selectAlarmHistoryBySourceAlarmId(String alarmId);

	List<AlarmHistory> selectAlarmHistorysBySourceAlarmIds(List<String> alarmIds, String... one);
}
