/*
 * Contract for per-user notification records. It covers batch adding, single and batch
 * modification, and deletion by id, user, rule, alarm id or device. It also offers counts, paging,
 * filtered queries and per-level counts. Many of the count and query methods take a read flag, a
 * rule id and a consultTime value alongside their other filters, so a count and a page can be
 * built from the same filter set.
 */
package com.drarano.dview8.database.service.user;

import com.drarano.dview8.common.model.notification.NotificationOutDto;
import com.drarano.dview8.common.model.notification.UserNotification;

import java.util.Date;
import java.util.List;
import java.util.Map;

/** 用户通知信息
 *
 */
public interface UserNotificationDBService {


    /**
     * Returns a list rather than void, so implementations can hand back the records as stored.
     */
    public List<UserNotification> add(List<UserNotification> outs);

    public void removeById(String alarmId);

    public UserNotification queryById(String alarmId);

    /**
     * Takes the target id and the new content separately, and returns a UserNotification to the
     * caller.
     */
    public UserNotification modefyById(String id, UserNotification modifyNotification);

    public void modifyUserNotifications(List<UserNotification> modifyNotifications);
    /**
     * 查询用户的通知内容，userId 为空表示查询所有与用户关联的记录
     * @param userId
     * @return
     */
    public List<UserNotification> queryAll(String userId, boolean fillRule);

    /**
     * 根据用户ID删除无效的状态信息
     * @param userId
     */
    public void removeByUserId(String userId);

    /**
     * This overload narrows removal to the user's records under one notification rule.
     */
    public void removeByUserId(String userId, String ruleId);

    /**
     * 阅读用户的通知消息
     * @param id
     * @return
     */
    public Boolean readUserNotification(String id);
    /**
     * read is a Boolean object and can be passed as null; what null means is up to the
     * implementation.
     */
    public Long countUserNotification(String userId, Boolean read, String ruleId, long consultTime);

    /**
     * sort is a string-to-string map; the paged Active Directory query in this module uses a key
     * to direction form such as id to DESC.
     */
    public List<UserNotification> queryByPage(String userId, Boolean read, String ruleId, Integer page, Integer size, Map<String, String> sort, long consultTime);


    public List<UserNotification> queryByCondition(String userId, String deviceId, List<String> ruleIds, String level , String sort, Date endTime, Boolean read , Boolean handled, Boolean archived, long consultTime) ;

    public List<UserNotification> queryUserNotificationByNotificationRule(String ruleId, Boolean read, Boolean handled, Boolean archived, String notificationId, long consultTime);

    public Map<String, NotificationOutDto> queryUser2NotificationOutMap(String ruleId, Boolean read, Boolean handled, Boolean read1, String notificationId, long consultTime);

    /**
     * Takes the notifications together with a gatewayId, so deletion can be tied to one gateway.
     */
    public void deleteAllByOneHour(List<UserNotification> notifications,String gatewayId);

    /**
     * Returns a map from level key to count, built from the same filters as countUserNotification.
     */
    public Map<String, Integer> countUserNotificationByLevel(String userId, Boolean read, String ruleId, long consultTime);

    public void deleteByAlarmIds(List<String> alarmIds);

    /**
     * Unlike the batch deleteByAlarmIds, this returns a long the caller can use for the outcome of
     * deleting one alarm.
     */
    public long deleteByAlarmId(String alarmId);

    public void deleteByUserIdAndDeviceIds(String userId, List<String> deviceIds, String notificationRuleId);

    public List<String> queryAllUserIds();

    public void dropData();
}
