/*
 * Spring service over user notifications. Most methods forward to UserNotificationPersistence,
 * adding null guards and paging defaults, while queryUser2NotificationOutMap builds one outbound
 * summary per user. That path first calls queryUserNotificationByNotificationRule, which collects
 * the ids of the rules NotificationRuleDBService returns for a channel and queries the
 * notifications matching them up to the current time. The results are grouped by user id, sorted
 * newest first, counted by alarm level and turned into AlarmDto entries. Finally all fetched
 * notifications are written back in one batch, so flags changed during the build reach the store.
 */
package com.drarano.dview8.database.service.user.impl;

import com.drarano.dview8.common.dto.alarm.AlarmDto;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.notification.NotificationOutDto;
import com.drarano.dview8.common.model.notification.NotificationRule;
import com.drarano.dview8.common.model.notification.UserNotification;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.user.UserNotificationPersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.notification.NotificationRuleDBService;
import com.drarano.dview8.database.service.user.UserNotificationDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserNotificationDBServiceImpl implements UserNotificationDBService {

    @Autowired
    private UserNotificationPersistence userNotificationPersistence;
    @Autowired
    private NotificationRuleDBService notificationRuleDBService;
    @Autowired
    private DeviceDBService deviceDBService;

    @Override
    public List<UserNotification> add(List<UserNotification> userNotifies) {
        // A null or empty list returns null without inserting anything.
        if (Utils.isEmpty(userNotifies)) {
            return null;
        }
        return userNotificationPersistence.batchInsert(userNotifies);
    }

    @Override
    public void removeById(String id) {
        userNotificationPersistence.deleteById(id);
    }

    @Override
    public UserNotification queryById(String id) {
        return userNotificationPersistence.selectById(id);
    }

    @Override
    public UserNotification modefyById(String id, UserNotification userNotifies) {
        // Both the id and the entity are required; otherwise the method returns null and nothing
        // is updated.
        if (id != null && userNotifies != null) {
            return userNotificationPersistence.updateById(id, userNotifies);
        }
        return null;
    }

    @Override
    public List<UserNotification> queryAll(String userId, boolean isRead) {
        return userNotificationPersistence.queryAll(userId, isRead);
    }

    @Override
    public void removeByUserId(String userId) {
        // A null userId does nothing, but an empty string is still passed to the delete.
        if (userId != null) {
            userNotificationPersistence.deleteByUserId(userId);
        }
    }

    @Override
    public void removeByUserId(String userId, String readAll) {
        if (userId != null) {
            userNotificationPersistence.deleteByUserId(userId, readAll);
        }
    }

    @Override
    public Boolean readUserNotification(String userId) {
        // Marks the user's notifications read as a side effect only; the return value is null on
        // every path.
        if (userId != null) {
            userNotificationPersistence.readUserNotification(userId);
        }
        return null;
    }

    @Override
    public Long countUserNotification(String userId, Boolean isReadState, String hotRealTimeAlarmKey, long userNotifyTime) {
        return userNotificationPersistence.countUserNotification(userId, isReadState, hotRealTimeAlarmKey, userNotifyTime);
    }

    @Override
    public List<UserNotification> queryByPage(String userId, Boolean readState, String hotRealTimeAlarmKey, Integer curPage, Integer pageSize, Map<String, String> map,
                                              long userNotifyTime) {
        // Paging defaults to page 1 of 10 rows, and sorting defaults to updateTime descending, so
        // the most recently updated notifications come first.
        if (pageSize == null || pageSize <= 0) {
            pageSize = 10;
        }
        if (curPage == null || curPage <= 0) {
            curPage = 1;
        }

        if (map == null || map.isEmpty()) {
            map = new LinkedMap<>();
            map.put("updateTime", "DESC");
        }
        return userNotificationPersistence.selectByPage(userId, readState, hotRealTimeAlarmKey, curPage, pageSize, map, userNotifyTime);
    }

    @Override
    public void modifyUserNotifications(List<UserNotification> userNotifies) {
        userNotificationPersistence.batchUpdate(userNotifies);
    }

    @Override
    public List<UserNotification> queryByCondition(String userId, String sessionId, List<String> alarmNotificationIds, String keyword, String alarmName, Date time,
                                                   Boolean readID, Boolean state, Boolean stateID, long userNotifyTime) {
        return userNotificationPersistence.queryByCondition(userId, sessionId, alarmNotificationIds, keyword, alarmName, time, readID, state, stateID, userNotifyTime);
    }

    @Override
    public void deleteAllByOneHour(List<UserNotification> userNotification, String userID) {
        userNotificationPersistence.deleteAllByOneHour(userNotification, userID);
    }

    @Override
    public Map<String, Integer> countUserNotificationByLevel(String userID, Boolean readState, String hotRealTimeAlarmKey, long userNotifyTime) {
        return userNotificationPersistence.countUserNotificationByLevel(userID, readState, hotRealTimeAlarmKey, userNotifyTime);
    }

    @Override
    public void deleteByAlarmIds(List<String> alarmIds) {
        userNotificationPersistence.deleteByAlarmIds(alarmIds);
    }

    @Override
    public long deleteByAlarmId(String alarmId) {
        return userNotificationPersistence.deleteByAlarmId(alarmId);
    }

    @Override
    public void deleteByUserIdAndDeviceIds(String userId, List<String> usreNotificationIdForDel,String deviceId) {
        userNotificationPersistence.deleteByUserIdAndDeviceIds(userId, usreNotificationIdForDel,deviceId);
    }

    @Override
    public List<String> queryAllUserIds() {
        return userNotificationPersistence.queryAllUserIds();
    }

    @Override
    public void dropData() {
        userNotificationPersistence.dropData();
    }

    @Override
    public Map<String, NotificationOutDto> queryUser2NotificationOutMap(String channel, Boolean isRead, Boolean isSend, Boolean lowerNotifyFrequency,
                                                                        String userId, long userNotifyTime) {
        // Gives null or an empty list when no rules match the channel or no notifications match;
        // the method then returns null, not an empty map.
        List<UserNotification> userNotifyTimes = queryUserNotificationByNotificationRule(channel, isRead, isSend, lowerNotifyFrequency, userId, userNotifyTime);
        if (Utils.isEmpty(userNotifyTimes)) {
            return null;
        }
        List<String> alarmIds = new ArrayList<>();
        Map<String, Device> mapDevice = new HashMap<>();
        for (UserNotification userNotification : userNotifyTimes) {
            alarmIds.add(userNotification.getDeviceId());
        }
        List<Device> devices = deviceDBService.queryDeviceIn(alarmIds);
        if (!Utils.isEmpty(devices)) {
            for (Device device : devices) {
                mapDevice.put(device.getId(), device);
            }
        }
        // Groups notifications by user id. Each user's list holds the same objects as
        // userNotifyTimes, so changes made to them later also reach the final batch update.
        Map<String, List<UserNotification>> map = new HashMap<>();
        for (UserNotification userNotification : userNotifyTimes) {
            List<UserNotification> u2nl = map.get(userNotification.getUserId());
            if (u2nl == null) {
                u2nl = new ArrayList<>();
                map.put(userNotification.getUserId(), u2nl);
            }
            u2nl.add(userNotification);
        }
        Map<String, NotificationOutDto> resultMap = new HashMap<>();
        Set<String> key1 = map.keySet();
        if (key1 == null) {
            return null;
        }
        for (String userId1 : key1) {
            List<UserNotification> u2nl = map.get(userId1);
            if (Utils.isEmpty(u2nl)) {
                continue;
            }
            // Sorts the per-user list in place, newest updateTime first; userNotifyTimes itself
            // keeps its query order.
            List<UserNotification> userNotifications = sortByUpdateTimeDesc(u2nl);
            int criticalTemp = 0;
            int warningTemp = 0;
            int infoTemp = 0;
            // total counts all of the user's notifications, while the three counters match only
            // Critical, Warning and Info, ignoring case. For example, levels Critical, critical
            // and Major give total 3, critical 2, warning 0 and info 0.
            int total = userNotifications.size();
            List<String> alarmIdList = new ArrayList<>();
            List<AlarmDto> alarmDtoList = new ArrayList<>();
            NotificationOutDto outDto = new NotificationOutDto();
            outDto.setId(UUID.randomUUID().toString());
            outDto.setUserId(userId1);
            outDto.setTotal(total);
            // The dto takes the list references before they are filled, so the entries added in
            // the loop below appear in it.
            outDto.setAlarmIds(alarmIdList);
            outDto.setList(alarmDtoList);
            outDto.setCreateTimestamp(new Date().getTime());
            for (UserNotification userNotification : userNotifications) {
                if ("Critical".equalsIgnoreCase(userNotification.getAlarmLevel())) {
                    criticalTemp += 1;
                }
                if ("Warning".equalsIgnoreCase(userNotification.getAlarmLevel())) {
                    warningTemp += 1;
                }
                if ("Info".equalsIgnoreCase(userNotification.getAlarmLevel())) {
                    infoTemp += 1;
                }
                AlarmDto alarmDto = new AlarmDto();
                // siteNetworkIp 格式为 站点-网络-设备IP
                String centerSiteIp = userNotification.getSiteNetworkIp();
                alarmDto.setId(userNotification.getAlarmId());
                // The value is split at its first and last dash. For example, A-B-C gives site A,
                // network B and IP C, while A-B-x-C gives network B-x.
                alarmDto.setSiteName(centerSiteIp.substring(0, centerSiteIp.indexOf("-")));
                alarmDto.setNetworkName(centerSiteIp.substring(centerSiteIp.indexOf("-") + 1, centerSiteIp.lastIndexOf("-")));
                alarmDto.setDeviceIp(centerSiteIp.substring(centerSiteIp.lastIndexOf("-") + 1));
                alarmDto.setDeviceName(userNotification.getDeviceName());
                alarmDto.setName(userNotification.getAlarmName());
                alarmDto.setCreateTime(userNotification.getCreateTime());
                alarmDto.setUpdateTime(userNotification.getUpdateTime());
                alarmDto.setCreateTimestamp(userNotification.getCreateTimeStamp());
                alarmDto.setUpdateTimestamp(userNotification.getUpdateTimeStamp());
                alarmDto.setIsEnableWebSound(userNotification.getIsEnableWebSound());
                alarmDto.setIsEnableAppSound(userNotification.getIsEnableAppSound());
                alarmDto.setLevel(userNotification.getAlarmLevel());
                alarmDto.setMessage(userNotification.getDescription());
                // Only Email, APP and ScreenScrolling add the dto to the list, and only Email also
                // marks the notification as sent. For any other channel the list stays empty, but
                // the counts and alarm ids are still gathered.
                if ("Email".equals(channel)) {
                    // 邮件：set sent=true，并放入要发邮件的alarmDtoList中
                    userNotification.setSend(true);
                    alarmDtoList.add(alarmDto);
                }
                if ("APP".equals(channel)) {
                    alarmDtoList.add(alarmDto);
                }
                if ("ScreenScrolling".equals(channel)) {
                    alarmDtoList.add(alarmDto);
                }
                // Alarm ids are collected for every notification whatever the channel.
                alarmIdList.add(userNotification.getAlarmId());
            }
            outDto.setRelatedCriticalCount(criticalTemp);
            outDto.setRelatedWarningCount(warningTemp);
            outDto.setRelatedInfoCount(infoTemp);
            resultMap.put(userId1, outDto);
        }
        // 邮件的也算更新状态，包括在userNotifications里set过了sent=true，马上要更新给数据库了
        modifyUserNotifications(userNotifyTimes);
        // By this point every fetched notification, including those marked sent for Email, has
        // been written back in one batch update. This happens even when the channel set no flags.
        return resultMap;
    }

    @Override
    public List<UserNotification> queryUserNotificationByNotificationRule(String channel, Boolean isRead, Boolean isSend, Boolean lowerNotifyFrequency,
                                                                          String userId, long userNotifyTime) {
        // Asks for the channel's rules, passing true. If there are no rules, it returns null
        // without querying notifications.
        List<NotificationRule> notificationRules = notificationRuleDBService.queryByCondition(channel, true);
        if (Utils.isEmpty(notificationRules)) {
            return null;
        }
        List<String> ruleIds = new ArrayList<>();
        for (NotificationRule notificationRule : notificationRules) {
            ruleIds.add(notificationRule.getId());
        }
        // Searches by rule id with no session, keyword or alarm name and a time of now. isRead,
        // isSend and lowerNotifyFrequency map to the readID, state and stateID filters, in that
        // order.
        return queryByCondition(userId, null, ruleIds, null, null, new Date(), isRead, isSend, lowerNotifyFrequency, userNotifyTime);
    }

    private List<UserNotification> sortByUpdateTimeDesc(List<UserNotification> userNotifications) {
        // Sorts the given list in place and returns that same list; comparing u2 to u1 puts the
        // newest updateTime first.
        userNotifications.sort((u1, u2) -> u2.getUpdateTime().compareTo(u1.getUpdateTime()));
        return userNotifications;
    }
}
