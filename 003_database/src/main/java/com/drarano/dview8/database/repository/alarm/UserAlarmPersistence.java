/*
 * Declares storage for per-user alarm records that pair user ids with alarm ids and a read flag.
 * It supports lookups by user or alarm, paging and counting by read state, marking a record read,
 * and deletes by time, by alarm ids, or by user and alarm.
 */
package com.drarano.dview8.database.repository.alarm;

import com.drarano.dview8.common.model.alarm.UserAlarm;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Storage of UserAlarm documents.
 */
public interface UserAlarmPersistence extends DViewPersistenceRepository<UserAlarm, String> {

    List<UserAlarm> selectUserAlarmByUserId(String userId);

    List<UserAlarm> selectAlarmIdByUserId(String userId, Date startTime, Date endTime);

    void deleteAllByTime(Date date);

    List<UserAlarm> selectUserAlarmByAlarmId(String alarmId);

    void deleteByUpdateTime(Date date);

    void deleteByAlarmIds(List<String> alarmIds);

    void deleteByUserId(String userId, String alarmId);

    Long countByIsRead(String userId, Boolean isRead);

    /**
     * Pages with the same userId and isRead filters that countByIsRead takes, so a page and its
     * total can be matched.
     */
    List<UserAlarm> selectByPage(String userId, Boolean isRead, Integer page, Integer size, Map<String, String> sortMap);

    void readUserAlarm(String userId, String alarmId);

    List<String> selectUserIdByAlarmId(String alarmId);

    List<String> selectAlarmIds(String userId, Boolean isRead);

    UserAlarm updateById(UserAlarm model);
}
