package com.drarano.dview8.coreserver.service.notification.impl;

import com.drarano.dview8.common.dto.alarm.AlarmDto;
import com.drarano.dview8.common.model.alarm.AlarmHistory;
import com.drarano.dview8.common.model.notification.NotificationOutDto;
import com.drarano.dview8.common.model.user.User;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.service.notification.CoreServerNotificationService;
import com.drarano.dview8.coreserver.utils.EmailUtils;
import com.drarano.dview8.database.service.alarm.AlarmHistoryDBService;
import com.drarano.dview8.database.service.user.UserInfoDBService;
import com.drarano.dview8.database.service.user.UserNotificationDBService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CoreServerNotificationServiceImpl implements CoreServerNotificationService {

    private static final Logger logger = LoggerFactory.getLogger(CoreServerNotificationServiceImpl.class);

    @Autowired
    private UserNotificationDBService userNotificationDBService;
    @Autowired
    private UserInfoDBService userInfoDBService;
    @Autowired
    private AlarmHistoryDBService alarmHistoryDBService;
    @Autowired
    private EmailUtils emailUtils;

    @Override
    public void sendUserNotification() {
        try {
            // A null map ends the run; an empty map makes next() below throw, which the catch
            // logs.
            Map<String, NotificationOutDto> notificationOutMap = userNotificationDBService.queryUser2NotificationOutMap("Email", null, null, false, null, -1L);
            if (notificationOutMap == null) return;
            Map.Entry<String, NotificationOutDto> entry;
            NotificationOutDto notificationOutDto;
            entry = notificationOutMap.entrySet().iterator().next();
            notificationOutDto = entry.getValue();
            if (notificationOutDto == null) {
                // A null value is swapped for an empty DTO so the getters and setters below have
                // an object to work on.
                notificationOutDto = new NotificationOutDto();
            }
            List<AlarmDto> alarmList = notificationOutDto.getList();
            // Keyed by source alarm id, so each alarm is matched to its history with one lookup
            // instead of a scan.
            Map<String, AlarmHistory> alarmNoteMap = Maps.newHashMap();
            if (!Utils.isEmpty(alarmList)) {
                List<String> filterIDList = Lists.newArrayList();
                for (AlarmDto item : alarmList) {
                    filterIDList.add(item.getId());
                }
                // One query for all ids; any alarm that has a history row is treated as already
                // emailed.
                List<AlarmHistory> listAlarmHistory = alarmHistoryDBService.selectAlarmHistorysBySourceAlarmIds(filterIDList, new String[] { "sourceAlarmId" });
                if (!Utils.isEmpty(listAlarmHistory)) {
                    for (AlarmHistory item : listAlarmHistory) {
                        alarmNoteMap.put(item.getSourceAlarmId(), item);
                    }
                }
            }
            // Filter the alarm filterList to avoid alarms that have already been notified via
            // email.
            Iterator<AlarmDto> it = alarmList.iterator();
            // Only alarms kept in the list are counted. Levels other than Info, Warning and
            // Critical stay in the list but are counted nowhere. Example: 2 Critical, 1 Warning
            // and 1 already-notified alarm give C:2/W:1/I:0 and total 3.
            int relatedCriticalCount = 0;
            int relatedWarningCount = 0;
            int relatedInfoCount = 0;
            while (it.hasNext()) {
                AlarmDto alarmDto = it.next();
                String level = alarmDto.getLevel();
                AlarmHistory alarmHistory = alarmNoteMap.get(alarmDto.getId());
                if (alarmHistory != null) {
                    // This alarm has been notified by email, remove it from the filterList
                    it.remove();
                    continue;
                }
                if ("Info".equalsIgnoreCase(level)) relatedInfoCount++;
                if ("Warning".equalsIgnoreCase(level)) relatedWarningCount++;
                if ("Critical".equalsIgnoreCase(level)) relatedCriticalCount++;
            }
            // These counts are stored on the DTO taken from the map, so sendAlarmEmails reads them
            // from there.
            notificationOutDto.setRelatedCriticalCount(relatedCriticalCount);
            notificationOutDto.setRelatedWarningCount(relatedWarningCount);
            notificationOutDto.setRelatedInfoCount(relatedInfoCount);
            notificationOutDto.setTotal(relatedCriticalCount + relatedWarningCount + relatedInfoCount);
            sendAlarmEmails(notificationOutMap);
        } catch (Exception e) {
            // Failures are logged and not rethrown, so the caller continues.
            logger.info("Failed to send User Notifications -{}", Utils.getErrorMsg(e));
        }
    }

    /**
     * Sends one email per user key. Users are skipped when their DTO is null, their total is 0, or
     * no user record is found.
     */
    private void sendAlarmEmails(Map<String, NotificationOutDto> notificationOutMap) {
        Set<String> userIds = notificationOutMap.keySet();
        if (userIds == null) return;
        for (String userId : userIds) {
            NotificationOutDto notificationOutDto = notificationOutMap.get(userId);
            if (notificationOutDto == null) continue;
            Integer total = notificationOutDto.getTotal();
            if (total != null && total == 0) continue;
            User user = userInfoDBService.queryUserInfoById(userId);
            if (user == null) continue;
            String email = user.getEmail();
            String userName = user.getUserName();
            Integer relatedCriticalCount = notificationOutDto.getRelatedCriticalCount();
            Integer relatedWarningCount = notificationOutDto.getRelatedWarningCount();
            Integer relatedInfoCount = notificationOutDto.getRelatedInfoCount();
            String totalWarp = "Alarms";
            String criticalWarp = "Alarms";
            String warningWarp = "Alarms";
            String infoWarp = "Alarms";
            // A count of 0 or 1 uses "Alarm" and anything else uses "Alarms", e.g. "1 Critical
            // Alarm", "0 Warning Alarm", "3 Info Alarms".
            if (total == 0 || total == 1) {
                totalWarp = "Alarm";
            }
            if (relatedCriticalCount == 0 || relatedCriticalCount == 1) {
                criticalWarp = "Alarm";
            }
            if (relatedWarningCount == 0 || relatedWarningCount == 1) {
                warningWarp = "Alarm";
            }
            if (relatedInfoCount == 0 || relatedInfoCount == 1) {
                infoWarp = "Alarm";
            }
            List<AlarmDto> alarmList = notificationOutDto.getList();
            String subject = "";
            StringBuffer content = new StringBuffer();
            // Adds 8 hours (28,800,000 ms) to the current time before formatting. Each alarm time
            // in the list gets the same offset.
            subject = String.format("Alarm Notification [C:%d/W:%d/I:%d] issued on %s", relatedCriticalCount, relatedWarningCount, relatedInfoCount, Utils.convertDate2String(new Date(new Date().getTime() + (1000L * 3600 * 8))));
            content.append("Dear " + userName);
            content.append("\r\n");
            content.append("You have received an Alarm notification email that contains " + total + " " + totalWarp + ". Among them, there are " + relatedCriticalCount + " Critical " + criticalWarp + ", " + relatedWarningCount + " Warning " + warningWarp + " and " + relatedInfoCount + " Info " + infoWarp + ".");
            content.append("\r\n");
            content.append("\r\n");
            content.append("Alarm List: ");
            // List entries are numbered from 1 in list order.
            int index = 1;
            for (AlarmDto alarm : alarmList) {
                content.append("\r\n");
                content.append(index + ".");
                content.append("\r\n");
                content.append("Alarm Level: " + alarm.getLevel());
                content.append("\r\n");
                content.append("time: " + Utils.convertDate2String(new Date(alarm.getUpdateTime().getTime() + (1000L * 3600 * 8))));
                content.append("\r\n");
                content.append("Model Name: " + alarm.getDeviceName());
                content.append("\r\n");
                content.append("Site-Network-IP: " + alarm.getSiteName() + "-" + alarm.getNetworkName() + "-" + alarm.getDeviceIp());
                content.append("\r\n");
                content.append("Last Message: " + alarm.getMessage());
                content.append("\r\n");
                index++;
            }
            content.append("\r\n");
            content.append("\r\n");
            content.append("\r\n");
            content.append("\r\n");
            content.append("Thank you,");
            content.append("\r\n");
            content.append("The D-View 8 Team");
            // If this throws, the loop ends and any remaining users get no email in this run.
            emailUtils.sendEmail(email, subject, content.toString());
        }
    }


}
