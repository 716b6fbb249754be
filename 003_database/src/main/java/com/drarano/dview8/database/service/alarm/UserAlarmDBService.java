/*
 * Declares storage operations for UserAlarm records that pair a user id with an alarm id. It
 * covers create one or many, modify, marking as read, counting and paging by read state, and
 * removal by id, user, alarm ids or time.
 */
package com.drarano.dview8.database.service.alarm;

import com.drarano.dview8.common.model.alarm.UserAlarm;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Storage operations for UserAlarm records.
 */
public interface UserAlarmDBService {

	void createUserAlarm(UserAlarm userAlarm);

	void modifyUserAlarms(UserAlarm pojo);

	void removeUserAlarmById(String alarmId);

	UserAlarm queryUserAlarmById(String id);

	List<UserAlarm> queryUserAlarmByUserId(String userId);

	void removeUserAlarmByUserId(String userId, String alarmId);

	/**
	 * Bounded by start and end dates and returns UserAlarm records, not bare ids.
	 */
	List<UserAlarm> queryAlarmIdByUserId(String userId, Date start, Date end);

	void removeAllByTime(Date time);

	List<UserAlarm> queryUserAlarmByAlarmId(String alarmId);

	void removeByUpdateTime(Date time);

	void removeByAlarmIds(List<String> ids);

	void createUserAlarms(List<UserAlarm> userAlarmList);

	/**
	 * Takes the same user id and read flag as queryByPage and queryAlarmIds, so the count, the
	 * page and the id list can describe the same set.
	 */
	Long countByIsRead(String userId, Boolean isRead);

	List<UserAlarm> queryByPage(String userId, Boolean isRead, Integer nowPage, Integer pageSize, Map<String, String> orders);

	void readUserAlarm(String userId, String alarmId);

	List<String> queryUserIdByAlarmId(String alarmId);

	List<String> queryAlarmIds(String userId, Boolean isRead);
}
