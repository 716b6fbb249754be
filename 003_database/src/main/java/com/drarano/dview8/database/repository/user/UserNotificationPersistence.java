/*
 * Declares UserNotification storage on the generic String-keyed repository. It covers reads by
 * user, alarm or condition, read-state changes, batch updates, and deletions by user, alarm or
 * device. The count, page and per-level count methods share the user id, app-read flag, model and
 * update timestamp filters.
 */
package com.drarano.dview8.database.repository.user;

import com.drarano.dview8.common.model.notification.UserNotification;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Storage of UserNotification documents.
 */
public interface UserNotificationPersistence extends DViewPersistenceRepository<UserNotification, String> {

    List<UserNotification> queryAll(String alarmId, boolean appRead);

    void deleteByUserId(String userId);

    /**
     * Overload that narrows the deletion for the user to a single notification id.
     */
    void deleteByUserId(String userId, String notificationId);

    Boolean readUserNotification(String id);

    Long countUserNotification(String userId, Boolean appRead, String model, long updateTimeStamp);

    /**
     * Takes the same filters as countUserNotification plus page index, page size and a sort map,
     * so the two calls describe the same result set.
     */
    List<UserNotification> selectByPage(String userId, Boolean appRead, String model, Integer pageIndex, Integer pageSize, Map<String, String> sortMap, long updateTimeStamp);

    UserNotification updateById(String id, UserNotification userNotification);

    void batchUpdate(List<UserNotification> userNotifications);

    List<UserNotification> queryByCondition(String userId, String alarmId, List<String> notificationIds, String resourceId, String categoryId, Date startTime, Boolean webRead, Boolean appRead, Boolean alarmChanged, long updateTimeStamp);

    void deleteAllByOneHour(List<UserNotification> userNotifications, String userId);

    /**
     * Uses the same filters as countUserNotification, but returns the totals as a
     * String-to-Integer map instead of a single count.
     */
    Map<String, Integer> countUserNotificationByLevel(String userId, Boolean appRead, String model, long updateTimeStamp);

    void deleteByAlarmIds(List<String> alarmIds);

    long deleteByAlarmId(String alarmId);

    void deleteByUserIdAndDeviceIds(String userId, List<String> deviceIds, String alarmId);

    List<String> queryAllUserIds();
}
