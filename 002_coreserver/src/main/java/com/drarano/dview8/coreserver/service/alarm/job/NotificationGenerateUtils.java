/*
 * Turns active alarms into per-user notification records and, where a notification rule asks for
 * it, runs device scripts and archives the alarm. generalUserNotification walks the alarms and
 * hands each one to processAlarm, which loads the device, finds the matching rules and filters
 * them by level, schedule and subscriber data authority. processAlarm fills two shared lists, one
 * of new notifications and one of existing notifications to update. Each matched rule then goes to
 * executeRuleScript, which may send device commands, archive the alarm through archiveAlarm and
 * persist the rule's script counters. Once every alarm is processed, the new records are saved per
 * user under a cap of 500 and the updated ones are written in one call.
 */
package com.drarano.dview8.coreserver.service.alarm.job;

import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.common.model.alarm.AlarmHistory;
import com.drarano.dview8.common.model.alarm.BasicAlarmDeviceCmd;
import com.drarano.dview8.common.model.alarm.DeviceToPorts;
import com.drarano.dview8.common.model.alarm.NotificationAlarmDeviceCmd;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.notification.NotificationRule;
import com.drarano.dview8.common.model.notification.NotificationScript;
import com.drarano.dview8.common.model.notification.UserNotification;
import com.drarano.dview8.common.model.schedule.ScheduleRange;
import com.drarano.dview8.common.model.template.DeviceScriptAccount;
import com.drarano.dview8.common.model.user.DataAuthorityTree;
import com.drarano.dview8.common.model.user.User;
import com.drarano.dview8.common.utils.ScheduleUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.service.maintenance.CoreServerActionService;
import com.drarano.dview8.database.service.alarm.AlarmDBService;
import com.drarano.dview8.database.service.alarm.AlarmHistoryDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.notification.NotificationRuleDBService;
import com.drarano.dview8.database.service.schedule.ScheduleRangeDBService;
import com.drarano.dview8.database.service.user.UserInfoDBService;
import com.drarano.dview8.database.service.user.UserNotificationDBService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring bean whose fields are only injected services, so the accumulating lists live inside a
 * single generalUserNotification call and nothing carries over between calls.
 */
@Component
public class NotificationGenerateUtils {
    private static final Logger logger = LoggerFactory.getLogger(NotificationGenerateUtils.class);
    @Autowired
    private NotificationRuleDBService notificationRuleService;
    @Autowired
    private UserNotificationDBService userNotificationService;
    @Autowired
    private DeviceDBService deviceService;
    @Autowired
    private ScheduleRangeDBService scheduleRangeService;
    @Autowired
    private UserInfoDBService userInfoService;
    @Autowired
    private CoreServerActionService coreServerActionService;
    @Autowired
    private AlarmDBService alarmService;
    @Autowired
    private AlarmHistoryDBService alarmHistoryService;

    /**
     * 生成用户通知记录
     *
     * @param alarms 告警数据
     * @param type   信息来源的类型 Monitor Port
     */
    public void generalUserNotification(List<Alarm> alarms, String type) {
        // A null or empty alarm list writes nothing and touches no service.
        if (Utils.isEmpty(alarms)) {
            return;
        }
        // notifications collects records to insert and updateNotifications collects stored records
        // that processAlarm changed; both are filled across all alarms before any write happens.
        List<UserNotification> notifications = Lists.newArrayList();
        List<UserNotification> updateNotifications = Lists.newArrayList();
        for (Alarm alarm : alarms) {
            // Alarms without a device id are skipped because the device lookup and every
            // notification key depend on it.
            if (alarm == null || alarm.getDeviceId() == null) {
                continue;
            }
            processAlarm(alarm, type, notifications, updateNotifications);
        }
        if (!Utils.isEmpty(notifications)) {
            //用户通知数据量控制在500个以内
            logger.info("---start generate notification---");
            // Groups the new records by user id so the 500 limit is checked per user; records made
            // for rules without subscribers have a null user id and share one group under the null
            // key, which HashMap accepts.
            Map<String, List<UserNotification>> changeMap = new HashMap<>();
            for (UserNotification userNotification : notifications) {
                String changeUserId = userNotification.getUserId();
                if (changeMap.containsKey(changeUserId)) {
                    changeMap.get(changeUserId).add(userNotification);
                } else {
                    List<UserNotification> changeUserNotifications = new ArrayList<>();
                    changeUserNotifications.add(userNotification);
                    changeMap.put(changeUserId, changeUserNotifications);
                }
            }
            for (String userId : changeMap.keySet()) {
                List<UserNotification> userCountNotification = changeMap.get(userId);
                Long userCount = (long) userCountNotification.size();
                // The count of stored notifications is added to the size of this batch; for
                // example 480 stored plus 30 new gives 510, so the batch goes to
                // deleteAllByOneHour instead of add, while 480 plus 20 gives exactly 500 and is
                // added directly.
                Long count = userNotificationService.countUserNotification(userId, null, null, -1L);
                if (userCount + count > 500) {
                    userNotificationService.deleteAllByOneHour(userCountNotification, userId);
                } else {
                    userNotificationService.add(userCountNotification);
                }
            }
        }
        // Updates are written after the inserts, as one call covering all alarms.
        if (!Utils.isEmpty(updateNotifications)) {
            userNotificationService.modifyUserNotifications(updateNotifications);
        }
    }

    /**
     * 处理告警的信息
     *
     * @param alarm                设备的告警数据
     * @param type                 信息来源的类型 Monitor Port
     * @param notifications        用户通知新加数据缓存
     * @param updateNotifications  用户通知更新的数据的缓存
     */
    private void processAlarm(Alarm alarm, String type, List<UserNotification> notifications, List<UserNotification> updateNotifications) {
        String alarmDeviceId = alarm.getDeviceId();
        // Only these device fields are loaded; networkId drives the authority check and the others
        // build the notification's display text.
        String[] fields = {"networkId", "networkName", "ipAddr", "siteName", "moduleType"};
        Device device = deviceService.queryBy(alarmDeviceId, fields);
        if (device == null) {
            logger.error("alarm 's device not exits,deviceId:{},alarmId:{}", alarmDeviceId, alarm.getId());
            return;
        }
        String deviceModuleType = device.getModuleType();
        String monitorType = null;
        // For Port alarms this carries the device id, its module type as id and the alarm's
        // interface index, if any, into the rule query; for Monitor alarms it stays empty and the
        // alarm's category id is passed as the monitor type instead, and any other type passes
        // neither.
        DeviceToPorts deviceToPorts = new DeviceToPorts();

        if ("Monitor".equals(type)) {
            monitorType = alarm.getCategoryId();
        }
        else if ("Port".equals(type)) {
            Integer ifIndex = alarm.getIfIndex();
            deviceToPorts.setDeviceId(alarmDeviceId);
            deviceToPorts.setId(deviceModuleType);
            List<Integer> ports = Lists.newArrayList();
            if (ifIndex != null) {
                ports.add(ifIndex);
            }
            deviceToPorts.setPorts(ports);
        }
        // An empty rule list ends processing for this alarm, so no notification and no script
        // follow.
        List<NotificationRule> queryCategoryNotificationRule = notificationRuleService.queryByCategory(alarmDeviceId, monitorType, type, deviceModuleType, deviceToPorts);
        if (Utils.isEmpty(queryCategoryNotificationRule)) {
            return;
        }
        String level = alarm.getLevel();
        // The alarm's level order is read before the rule loop, which may overwrite it on the
        // alarm object; the comparison with earlier notifications below uses this original value.
        Integer levelOrder = alarm.getLevelOrder();
        Map<String, Integer> notificationLevelOrder = new HashMap<>();
        Map<String, UserNotification> unNotificationMap = Maps.newHashMap();


        // Existing notifications are looked up through queryByCondition with this alarm's id, the
        // device id and the current time, then indexed by the same string key built for each rule
        // below, so a match is updated instead of duplicated.
        List<UserNotification> sourceNotices = userNotificationService.queryByCondition(null, alarm.getId(), null, alarmDeviceId, null, new Date(), null, null, null, -1L);
        if (!Utils.isEmpty(sourceNotices)) {
            String key = null;
            for (UserNotification userNotification : sourceNotices) {
                String userId = userNotification.getUserId();
                if (!Utils.isEmpty(userId)) {
                    // The key is plain concatenation, for example user u1, device d1, alarm a1 and
                    // rule r1 give "u1d1a1r1"; records without a user drop the first part,
                    // matching the key built for rules with no subscribers.
                    key = userId + userNotification.getDeviceId() + alarm.getId() + userNotification.getNotificationId();
                } else {
                    key = userNotification.getDeviceId() + alarm.getId() + userNotification.getNotificationId();
                }
                unNotificationMap.put(key, userNotification);
                // Remembers the level order last notified per rule id; when several records share
                // a rule, the later one in the query result wins.
                notificationLevelOrder.put(userNotification.getNotificationId(), userNotification.getLevelOrder());
            }
        }
        String deviceNetworkId = device.getNetworkId();
        // Becomes true once any rule's script step returned true, so later rules for the same
        // alarm do not archive it a second time.
        boolean isExecute = false;
        for (NotificationRule notificationRule : queryCategoryNotificationRule) {
            if (notificationRule != null && notificationRule.getIsOpen() != null && notificationRule.getIsOpen()) {
                List<String> subscribers = notificationRule.getSubscribers();

                // A rule is used only when one of its enabled levels equals the alarm's level
                // string; the matching branch also sets the alarm's level order to 3, 2 or 1,
                // which new and updated notifications then copy.
                boolean isReturn = true;
                if (notificationRule.isCritical()) {
                    if ("Critical".equals(level)) {
                        isReturn = false;
                        alarm.setLevelOrder(3);
                    }
                }
                if (notificationRule.isWarning()) {
                    if ("Warning".equals(level)) {
                        isReturn = false;
                        alarm.setLevelOrder(2);
                    }
                }

                if (notificationRule.isInfo()) {
                    if ("Info".equals(level)) {
                        isReturn = false;
                        alarm.setLevelOrder(1);
                    }
                }
                if (isReturn) {
                    continue;
                }
                // A rule whose schedule ranges include one that ScheduleUtils reports as reached
                // is skipped for this alarm, so these ranges act as periods without notifications.
                if (isInScheduleRange(notificationRule.getScheduleRangeIds())) {
                    logger.info("schedule not execute");
                    continue;
                }
                boolean isNext = true;
                // isNext stays true unless this rule already notified at an equal or higher level;
                // an earlier Warning (2) followed by a Critical alarm (3) keeps it true, while a
                // repeated Warning sets it false, and it decides whether the script's device
                // commands are sent.
                Integer levelNumber = notificationLevelOrder.get(notificationRule.getId());
                if (levelNumber != null && levelOrder <= levelNumber) {
                    isNext = false;
                }

                if (!Utils.isEmpty(subscribers)) {
                    // count includes every subscriber that still exists, even one that then gets
                    // no notification for lack of authority, and is stored on the rule as its
                    // subscriber count.
                    int count = 0;
                    for (String userId : subscribers) {
                        User user = userInfoService.queryUserInfoById(userId);
                        if (user == null) {
                            continue;
                        }
                        count++;
                        List<DataAuthorityTree> privilege = user.getPrivilege();
                        List<String> list = collectAuthorityIds(privilege);
                        if (Utils.isEmpty(list)) {
                            continue;
                        }
                        // A subscriber is notified only when the device's network id is among the
                        // third-level ids of the user's privilege tree.
                        if ((list.contains(deviceNetworkId))) {
                            String key = userId + alarm.getDeviceId() + alarm.getId() + notificationRule.getId();
                            addOrUpdateNotification(key, unNotificationMap, alarm, device, notifications, updateNotifications, notificationRule, userId);
                        }
                    }
                    notificationRule.setSubscribersCount(count);
                } else {
                    // With no subscribers the rule still gets one notification, carrying no user
                    // id.
                    notificationRule.setSubscribersCount(0);
                    String key = alarm.getDeviceId() + alarm.getId() + notificationRule.getId();
                    addOrUpdateNotification(key, unNotificationMap, alarm, device, notifications, updateNotifications, notificationRule, null);
                }

                // isNext decides whether commands are sent, and isExecute tells the script step
                // whether an earlier rule already handled this alarm.
                boolean execute = executeRuleScript(notificationRule, alarm, isNext, isExecute);
                if (execute) {
                    isExecute = execute;
                }
            }
        }
    }


    private void addOrUpdateNotification(String key, Map<String, UserNotification> unNotificationMap, Alarm alarm, Device device,
                                         List<UserNotification> notifications, List<UserNotification> updateNotifications, NotificationRule notificationRule,
                                         String userId) {
        // Looks up a stored notification by key; a miss builds a new unread, unsent record for
        // insertion, and a hit refreshes the stored record and queues it for update.
        Date now = new Date();
        UserNotification userNotification = unNotificationMap.get(key);
        if (userNotification == null) {
            userNotification = new UserNotification();
            userNotification.setCreateTime(now);
            userNotification.setUpdateTime(now);
            userNotification.setCreateTimeStamp(now.getTime());
            userNotification.setUpdateTimeStamp(now.getTime());
            userNotification.setDescription(alarm.getMessage());
            userNotification.setNotificationId(notificationRule.getId());
            userNotification.setNotificationName(notificationRule.getName());
            userNotification.setUserId(userId);
            userNotification.setDeviceId(alarm.getDeviceId());
            userNotification.setAlarmLevel(alarm.getLevel());
            userNotification.setLevelOrder(alarm.getLevelOrder());
            userNotification.setAlarmId(alarm.getId());
            userNotification.setCategoryId(alarm.getCategoryId());
            userNotification.setSubscriptionMethods(notificationRule.getSubscriptionMethods());
            // The display device name comes from the module type, and siteNetworkIp joins site,
            // network name and IP address with hyphens, as in "A-B-C".
            userNotification.setDeviceName(device.getModuleType());
            if (!Utils.isEmpty(alarm.getEvents())) {
                userNotification.setEvents(alarm.getEvents());
            }
            userNotification.setSiteNetworkIp(device.getSiteName() + "-" + device.getNetworkName() + "-" + device.getIpAddr());
            userNotification.setIsEnableWebSound(notificationRule.getIsEnableWebSound());
            userNotification.setIsEnableAppSound(notificationRule.getIsEnableAppSound());
            userNotification.setWebRead(false);
            userNotification.setAppRead(false);
            userNotification.setSend(false);
            notifications.add(userNotification);
            return;
        }

        if (userNotification != null) {
            userNotification.setUpdateTime(now);
            userNotification.setUpdateTimeStamp(now.getTime());
            // The stored level order is rebuilt from the stored level string, so the comparison
            // below follows that string rather than the previously stored order value.
            String sourceLevel = userNotification.getAlarmLevel();
            if ("Critical".equals(sourceLevel)) {
                userNotification.setLevelOrder(3);
            }
            if ("Warning".equals(sourceLevel)) {
                userNotification.setLevelOrder(2);
            }
            if ("Info".equals(sourceLevel)) {
                userNotification.setLevelOrder(1);
            }
            if (notificationRule.getIsEnableWebSound() != null) {
                userNotification.setIsEnableWebSound(notificationRule.getIsEnableWebSound());
            }

            long createTimeStamp = userNotification.getCreateTime().getTime();
            // Resets send and app-read state and restarts the creation time only when the stored
            // record has a different alarm id and was created more than one hour (3,600,000 ms)
            // ago.
            if (!userNotification.getAlarmId().equals(alarm.getId()) && now.getTime() > createTimeStamp && now.getTime() - createTimeStamp > (60 * 60 * 1000)) {
                userNotification.setSend(false);
                userNotification.setAppRead(false);
                userNotification.setCreateTime(now);
            }

            // A rise in level makes the record unsent and unread again; stored Warning (2) with a
            // Critical alarm (3) resets both flags, while Critical followed by Warning keeps them.
            if (alarm.getLevelOrder() > userNotification.getLevelOrder()) {
                userNotification.setSend(false);
                userNotification.setAppRead(false);
            }
            // Text, level and events always follow the current alarm, set after the comparisons
            // above have used the old level.
            userNotification.setDescription(alarm.getMessage());
            userNotification.setAlarmLevel(alarm.getLevel());
            userNotification.setLevelOrder(alarm.getLevelOrder());
            if (!Utils.isEmpty(alarm.getEvents())) {
                userNotification.setEvents(alarm.getEvents());
            }
            updateNotifications.add(userNotification);
        }
    }


    /**
     * 执行通知规则中的脚本
     *
     * @param rule        通知规则
     * @param alarm       告警信息
     * @param isExecute   是否要下发指令
     * @param isRunScript 之前的规则是否已处理过告警
     * @return 是否有下发指令，后续不再下发
     */
    private boolean executeRuleScript(NotificationRule rule, Alarm alarm, boolean isExecute, boolean isRunScript) {
        // Returns true only when the rule lists the "Script" subscription method, has a script and
        // its alarm-handling switch is on; without the Script method or a script it returns false
        // before doing anything.
        boolean script = false;
        List<String> methods = rule.getSubscriptionMethods();
        if (Utils.isEmpty(methods)) {
            return false;
        }
        boolean isContains = false;
        for (String method : methods) {
            if ("Script".equals(method)) {
                isContains = true;
                break;
            }
        }
        if (!isContains) {
            return false;
        }
        NotificationScript notificationScript = rule.getScript();
        if (notificationScript == null) {
            return false;
        }

        // Commands go out only when the caller passed true, meaning this rule had not already
        // notified at this level or above.
        if (isExecute) {
            NotificationAlarmDeviceCmd deviceCmd = notificationScript.getDeviceCmd();
            String cmd = deviceCmd.getCmd();
            List<DeviceScriptAccount> deviceList = deviceCmd.getDeviceInfos();
            if (!Utils.isEmpty(deviceList)) {
                List<BasicAlarmDeviceCmd> cmds = Lists.newArrayList();
                // With the itself flag, only accounts whose id equals the alarm's device id get
                // the command, otherwise every listed account does; each entry pairs the same
                // command text with one account, and the whole list goes to createActionTask.
                if (deviceCmd.isItself()) {
                    String itselfDeviceId = alarm.getDeviceId();
                    for (DeviceScriptAccount deviceInfo : deviceList) {
                        if (itselfDeviceId == null) {
                            continue;
                        }
                        if (itselfDeviceId.equals(deviceInfo.getId())) {
                            BasicAlarmDeviceCmd basicAlarmDeviceCmd = new BasicAlarmDeviceCmd();
                            basicAlarmDeviceCmd.setCmd(cmd);
                            basicAlarmDeviceCmd.setDeviceInfo(deviceInfo);
                            cmds.add(basicAlarmDeviceCmd);
                        }
                    }
                } else {
                    for (DeviceScriptAccount deviceScriptAccount : deviceList) {
                        BasicAlarmDeviceCmd basicAlarmDeviceCmd = new BasicAlarmDeviceCmd();
                        basicAlarmDeviceCmd.setCmd(cmd);
                        basicAlarmDeviceCmd.setDeviceInfo(deviceScriptAccount);
                        cmds.add(basicAlarmDeviceCmd);
                    }
                }
                logger.info("Notification Rule Execute Script. {}", cmd);
                coreServerActionService.createActionTask(cmds);
            }
        }

        //判断告警处理开关是否开启
        if (notificationScript.isAlarmHandling()) {
            // The alarm is archived only if no earlier rule for this alarm already went through
            // this step.
            if (!isRunScript) {
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append("According to the configuration of the notification rule ({ ")
                        .append(rule.getName())
                        .append(" }), the alarm has been archived after the script is executed.");

                logger.info("Notification Rule relief Alarm, According to the configuration of the notification rule {}, the alarm has been archived after the script is executed.",
                        rule.getName());
                archiveAlarm(alarm, stringBuffer.toString());
            }
            // Records this run's time, then counts runs inside a window of cycleTime minutes back
            // from now that never starts before the rule's last update; with cycleTime 10 at time
            // T the window starts at T minus 600,000 ms, or at the update time if that is later.
            List<Long> executeScriptTimes = notificationScript.getExecuteScriptTimes();
            long nowTime = new Date().getTime();
            executeScriptTimes.add(nowTime);
            int reliefAlarmTime = notificationScript.getCycleTime();
            //判断在多少分钟内执行了多少次脚本触发告警处理下发脚本
            long beforeUpdateTime = new Date().getTime() - (reliefAlarmTime * 60 * 1000);
            long updateNotificationRuleTime = rule.getUpdateTime().getTime();
            beforeUpdateTime = beforeUpdateTime < updateNotificationRuleTime ? updateNotificationRuleTime : beforeUpdateTime;
            //周期内执行次数达到设定的重复次数，则自动关闭告警处理开关
            int count = 0;
            int maxSize = notificationScript.getNumberOfRepetitions();
            for (Long executeScriptTime : executeScriptTimes) {
                if (beforeUpdateTime < executeScriptTime) {
                    count++;
                }
            }
            // Reaching numberOfRepetitions runs in the window turns the alarm-handling switch off;
            // with a limit of 3, two earlier runs in the window plus this one switch it off now.
            if (count >= maxSize) {
                notificationScript.setAlarmHandling(false);
                rule.setScript(notificationScript);
                logger.info("Notification Rule Modify Acknowledge Alarm.");
            }
            script = true;
            // The rule is saved in every alarm-handling case so the appended run time and any
            // switch change persist.
            notificationRuleService.modifyOne(rule);
        }
        return script;
    }

    /**
     * 收集权限树第三层节点的id
     */
    private List<String> collectAuthorityIds(List<DataAuthorityTree> privilegeTree) {
        // Returns the ids of third-level nodes, the children of the roots' children, skipping null
        // nodes, empty child lists and empty ids; a null or empty tree gives an empty list.
        List<String> ids = Lists.newArrayList();
        if (!Utils.isEmpty(privilegeTree)) {
            for (DataAuthorityTree dataAuthorityTree : privilegeTree) {
                if (dataAuthorityTree == null || Utils.isEmpty(dataAuthorityTree.getChildren())) {
                    continue;
                }
                List<DataAuthorityTree> children = (List<DataAuthorityTree>) (List) dataAuthorityTree.getChildren();
                for (DataAuthorityTree node : children) {
                    if (node == null || Utils.isEmpty(node.getChildren())) {
                        continue;
                    }
                    List<DataAuthorityTree> children2 = (List<DataAuthorityTree>) (List) node.getChildren();
                    for (DataAuthorityTree node2 : children2) {
                        if (node2 == null || Utils.isEmpty(node2.getId())) {
                            continue;
                        }
                        ids.add(node2.getId());
                    }
                }
            }
        }
        return ids;
    }

    private Boolean isInScheduleRange(List<String> ids) {
        // Returns true as soon as one listed range is reached; no ids, or no reached range, gives
        // false.
        if (Utils.isEmpty(ids)) {
            return false;
        }
        boolean result = false;
        List<ScheduleRange> ranges = (List<ScheduleRange>) (List) scheduleRangeService.queryByIds(ids);
        for (ScheduleRange range : ranges) {
            if (range == null) {
                continue;
            }
            boolean checkReachRangeTime = ScheduleUtils.checkReachRangeTime(range);
            if (checkReachRangeTime) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 归档告警
     *
     * @param alarm 告警信息
     * @param msg   归档说明
     */
    private void archiveAlarm(Alarm alarm, String msg) {
        // Copies the alarm into a history record with a new UUID, the duration in milliseconds
        // from the alarm's creation to now and the given message, saves it and only then deletes
        // the live alarm, so its data is stored before removal.
        if (alarm == null) {
            return;
        }
        Date now = new Date();
        long lastTime = new Date().getTime() - alarm.getCreateTime().getTime();
        String deviceId = alarm.getDeviceId();
        String alarmId = alarm.getId();
        Integer ifIndex = alarm.getIfIndex();
        String templateId = alarm.getTemplateId();
        String categoryId = alarm.getCategoryId();
        String level = alarm.getLevel();
        String message = alarm.getMessage();
        List events = alarm.getEvents();
        // Missing or empty events become a new empty list so the history record always holds a
        // list.
        if (Utils.isEmpty(events)) {
            events = new ArrayList<>();
        }
        AlarmHistory alarmHistory = new AlarmHistory(UUID.randomUUID().toString(),
                deviceId, ifIndex, templateId, level, Utils.getLevelOrder(level),
                categoryId, message, lastTime, events, msg, "-1",
                -1, alarm.getCreateTime(), alarm.getUpdateTime(), now, alarm.getId());

        alarmHistoryService.createAlarmHistory(alarmHistory);
        alarmService.deleteAlarm(alarm.getId());
        logger.info("Relief the alarm(id: {})", alarmId);
    }

}
