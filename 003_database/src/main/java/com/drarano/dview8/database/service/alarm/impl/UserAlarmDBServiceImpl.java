/*
 * Reads and writes per-user alarm records, which link a user to an alarm and track whether it has
 * been read, through UserAlarmPersistence. Almost every method passes its arguments straight
 * through. Only queryUserAlarmByAlarmId and removeByAlarmIds check their input, and queryByPage
 * fills in paging and sort defaults before it queries. Because no other state is kept, any checks
 * on ids, dates and read flags happen in the persistence layer or in the callers.
 */
package com.drarano.dview8.database.service.alarm.impl;

import com.drarano.dview8.common.model.alarm.UserAlarm;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.alarm.UserAlarmPersistence;
import com.drarano.dview8.database.service.alarm.UserAlarmDBService;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 告警信息数据接口实现类
 */
@Service
public class UserAlarmDBServiceImpl implements UserAlarmDBService {

	/**
	 * The single data-access dependency; this class keeps no state of its own.
	 */
	@Autowired
	private UserAlarmPersistence userAlarmPersistence;

	@Override
	public void createUserAlarm(UserAlarm userAlarm) {
		// There is no null check, so a null alarm reaches insert unchanged.
		userAlarmPersistence.insert(userAlarm);
	}

	@Override
	public void modifyUserAlarms(UserAlarm pojo) {
		userAlarmPersistence.updateById(pojo);
	}

	@Override
	public void removeUserAlarmById(String alarmId) {
		userAlarmPersistence.deleteById(alarmId);
	}

	@Override
	public UserAlarm queryUserAlarmById(String id) {
		return userAlarmPersistence.selectById(id);
	}

	@Override
	public List<UserAlarm> queryUserAlarmByUserId(String userId) {
		return userAlarmPersistence.selectUserAlarmByUserId(userId);
	}

	@Override
	public void removeUserAlarmByUserId(String userId, String alarmId) {
		userAlarmPersistence.deleteByUserId(userId, alarmId);
	}

	@Override
	public List<UserAlarm> queryAlarmIdByUserId(String userId, Date start, Date end) {
		return userAlarmPersistence.selectAlarmIdByUserId(userId, start, end);
	}

	@Override
	public void removeAllByTime(Date time) {
		userAlarmPersistence.deleteAllByTime(time);
	}

	@Override
	public List<UserAlarm> queryUserAlarmByAlarmId(String alarmId) {
		// An empty alarm id returns null without a query, so callers must handle null as well as
		// an empty list.
		if (Utils.isEmpty(alarmId)) {
			return null;
		}
		return userAlarmPersistence.selectUserAlarmByAlarmId(alarmId);
	}

	@Override
	public void removeByUpdateTime(Date time) {
		userAlarmPersistence.deleteByUpdateTime(time);
	}

	@Override
	public void removeByAlarmIds(List<String> ids) {
		// Only null is checked; an empty list is still passed on to deleteByAlarmIds.
		if (ids == null) {
			return;
		}
		userAlarmPersistence.deleteByAlarmIds(ids);
	}

	@Override
	public void createUserAlarms(List<UserAlarm> userAlarmList) {
		// The list is passed to batchInsert with no check for null or empty.
		userAlarmPersistence.batchInsert(userAlarmList);
	}

	@Override
	public Long countByIsRead(String userId, Boolean isRead) {
		return userAlarmPersistence.countByIsRead(userId, isRead);
	}

	@Override
	public List<UserAlarm> queryByPage(String userId, Boolean isRead, Integer nowPage, Integer pageSize, Map<String, String> orders) {
		// Values of zero or below count as missing: pageSize 0 and nowPage -2 become 10 and 1.
		if (pageSize == null || pageSize <= 0) {
			pageSize = 10; // 默认10
		}
		if (nowPage == null || nowPage <= 0) {
			nowPage = 1; // 默认第一页
		}
		if (orders == null || orders.isEmpty()) {
			orders = new LinkedMap<>();
			// When the caller gives no order, createTime descending is used; LinkedMap keeps
			// insertion order, so this key is the one the persistence layer sees first.
			orders.put("createTime", "DESC");
		}
		return userAlarmPersistence.selectByPage(userId, isRead, nowPage, pageSize, orders);
	}

	@Override
	public void readUserAlarm(String userId, String alarmId) {
		userAlarmPersistence.readUserAlarm(userId, alarmId);
	}

	@Override
	public List<String> queryUserIdByAlarmId(String alarmId) {
		return userAlarmPersistence.selectUserIdByAlarmId(alarmId);
	}

	@Override
	public List<String> queryAlarmIds(String userId, Boolean isRead) {
		return userAlarmPersistence.selectAlarmIds(userId, isRead);
	}
}
