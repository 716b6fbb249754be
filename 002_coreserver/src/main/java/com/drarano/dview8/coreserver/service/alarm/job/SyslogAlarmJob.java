/*
 * Turns a batch of received syslog records into alarms: each record is checked against the alarm
 * rules cached for its device, a matching rule yields one event at the highest level whose
 * conditions hold, and that event either opens a new alarm or raises or refreshes the latest alarm
 * for the same device and rule. New and changed alarms are gathered in two lists shared by the
 * whole batch and written in bulk before the records themselves, so the alarm ids stamped onto
 * records are saved with them. The stored syslog count is then trimmed to a fixed limit, and user
 * notifications are produced for the alarms kept. A rule inside an active suppression schedule
 * produces nothing for that record.
 */
package com.drarano.dview8.coreserver.service.alarm.job;

import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.common.model.alarm.EventThresholdV2;
import com.drarano.dview8.common.model.alarm.SyslogAlarmSetting;
import com.drarano.dview8.common.model.alarm.SyslogBatchAlarmSetting;
import com.drarano.dview8.common.model.event.Event;
import com.drarano.dview8.common.model.event.EventInfo;
import com.drarano.dview8.common.model.event.SysLog;
import com.drarano.dview8.common.model.schedule.ScheduleRange;
import com.drarano.dview8.common.model.template.BindingVariable;
import com.drarano.dview8.common.utils.ScheduleUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.service.maintenance.CoreServerActionService;
import com.drarano.dview8.coreserver.service.notification.CoreServerNotificationService;
import com.drarano.dview8.coreserver.utils.AlarmJobUtils;
import com.drarano.dview8.database.service.alarm.AlarmDBService;
import com.drarano.dview8.database.service.event.SysLogDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.notification.NotificationRuleDBService;
import com.drarano.dview8.database.service.user.UserDBService;
import com.drarano.dview8.database.service.user.UserNotificationDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Job content is the batch of syslog records; handle returns true on every path that reaches a
 * return.
 */
public class SyslogAlarmJob extends CoreServerJob<List<SysLog>, Boolean> {
    private final static Logger logger = LoggerFactory.getLogger(SyslogAlarmJob.class);
    private CoreServerCacheService coreServerCacheService;
    private AlarmDBService alarmDBService;
    private UserDBService userDBService;
    private CoreServerActionService coreServerActionService;
    private NetworkDBService networkDBService;
    /**
     * Second cache handle, read in this class only for suppression schedule ranges, while
     * coreServerCacheService supplies the rule settings.
     */
    private CoreServerCacheService coreServerSettingCacheService;
    private NotificationRuleDBService notificationDBService;
    private CoreServerNotificationService coreServerNotificationService;
    private UserNotificationDBService userNotificationDBService;
    private SysLogDBService syslogDBService;
    /**
     * Called only when at least one alarm was kept for the batch.
     */
    private NotificationGenerateUtils notificationGeneralUtils;

    //--------------------------继承CoreServerJob的方法--------------------------

    @Override
    public boolean check() {
        //检查Syslog这门还有没有出告警的必要。
        return true;
    }

    /**
     * Alarm generation, record storage and trimming all happen inside generateAlarms, so an empty
     * batch stores nothing.
     */
    @Override
    public Boolean handle() {
        // 种类已经确定是SysLog

        List<SysLog> sysLogs = this.getJobContent();
        if (Utils.isEmpty(sysLogs)) {
            return true;
        }

        generateAlarms(sysLogs);

        // The status counts records received, null entries included, not alarms: a batch of 25
        // records gives "25 SyslogAlarm".
        this.getJob().setRunStatus(String.valueOf(sysLogs.size()) + " SyslogAlarm");
        return true;
    }

    /**
     * The result of handle is not used further here.
     */
    @Override
    public void postHandle(Boolean result) {

    }

    //----------------------------------------------------------------------

    private List<Alarm> generateAlarms(List<SysLog> sysLogs) {
        // Holds the alarms to notify about; handle ignores the returned list.
        List<Alarm> alarms = new ArrayList<Alarm>();
        if (Utils.isEmpty(sysLogs)) {
            return alarms;
        }

        Event event = null;
        SyslogAlarmSetting alarmSetting = null;
        Alarm alarm = null;

        // Both lists span every record and rule of the batch; createOrUpdateAlarm searches and
        // appends to them, so a second match for the same device and rule in one batch works on
        // the alarm already collected instead of creating another.
        List<Alarm> modifyAlarmList = new ArrayList<Alarm>();
        List<Alarm> insertAlarmList = new ArrayList<Alarm>();


        for (SysLog items : sysLogs) {

            if (items == null) {
                continue;
            }

            // Rules are found by the record's device id; a record with no rules or no match is
            // skipped here but is still stored further down.
            List<SyslogAlarmSetting> settingList = coreServerCacheService.getSyslogAlarmSettings(items.getDeviceId());
            if (Utils.isEmpty(settingList)) {
                continue;
            }

            // Each map holds the matched "event" and the effective "setting", with at most one
            // entry per rule.
            List<Map<String, Object>> eventAndSetList = matchSettings(items, settingList);
            if (Utils.isEmpty(eventAndSetList)) {
                continue;
            }

            for (Map<String, Object> map : eventAndSetList) {
                event = null;
                alarmSetting = null;
                // 提取出匹配成功的告警种类和告警事件
                if (map.get("event") != null) {
                    event = (Event) map.get("event");
                }
                if (map.get("setting") != null) {
                    alarmSetting = (SyslogAlarmSetting) map.get("setting");
                }

                // 生成告警事件
                alarm = createOrUpdateAlarm(items, //告警事件所属的日志
                        alarmSetting, //告警事件所属的告警模板
                        event, // 真正的事件，里面记录了事件的级别，判断的规则.
                        insertAlarmList, //既有告警用来存储新增告警
                        modifyAlarmList // 既有告警用来存储修改的告警
                );

                // The test is on the batch-wide lists, not on whether this call added to them; an
                // existing alarm returned unchanged because the new event ranks lower is kept here
                // as long as either list holds any entry.
                if (alarm != null && !(Utils.isEmpty(insertAlarmList) && Utils.isEmpty(modifyAlarmList))) {

                    alarms.add(alarm);
                }
            }
        }

        // Inserts run before modifications because an alarm created earlier in this batch and then
        // raised or refreshed sits in both lists and must exist before it is modified.
        if (!Utils.isEmpty(insertAlarmList)) {
            alarmDBService.addAlarms(insertAlarmList);
        }
        if (!Utils.isEmpty(modifyAlarmList)) {
            alarmDBService.modifyAlarms(modifyAlarmList);
        }
        // Records are saved after alarm handling because createOrUpdateAlarm writes the alarm id
        // into each matched record.
        syslogDBService.addSysLogs(sysLogs);

        // With 1,050 stored rows and a limit of 1,000 this gives 50; zero or less removes nothing.
        // removeSyslogs is passed the limit, not the excess.
        Integer redundantRecords = Long.valueOf(syslogDBService.countSyslogs()).intValue() - DViewConstant.QuantitativeRestrictions.SYSLOG;
        if (redundantRecords > 0) {

            logger.info("DB data(Syslog) exceed max:{}, remove {}", DViewConstant.QuantitativeRestrictions.SYSLOG, redundantRecords);
            syslogDBService.removeSyslogs(DViewConstant.QuantitativeRestrictions.SYSLOG);
        }

        //遍历通知列表并且以通知的种类为行记录处理通知
        if (!Utils.isEmpty(alarms)) {
            notificationGeneralUtils.generalUserNotification(alarms, "SysLog");
        }

        return alarms;
    }

    /**
     * Returns one event and setting pair per open rule whose severity list accepts the record and
     * whose level conditions match.
     */
    private List<Map<String, Object>> matchSettings(SysLog items, List<SyslogAlarmSetting> settingList) {
        List<Map<String, Object>> eventAndSetList = new ArrayList<>();

        SyslogBatchAlarmSetting tempSet = null;
        SyslogAlarmSetting realSet = null;
        Event event = null;
        Map<String, Object> value = null;

        if (items == null || Utils.isEmpty(settingList)) {
            return eventAndSetList;
        }

        for (SyslogAlarmSetting setting : settingList) {
            event = null;
            value = new HashMap<>();

            if (setting == null) {
                continue;
            }

            // Rules that are closed, have no isOpen value or have no id are skipped.
            if (setting.getIsOpen() == null || !setting.getIsOpen() || Utils.isEmpty(setting.getId())) {
                continue;
            }

            // An entry whose id names no batch setting is a rule of the device's own.
            tempSet = coreServerCacheService.getSyslogBatchAlarmSetting(setting.getId());
            // realSet is the rule actually evaluated; the batch setting's inner rule replaces the
            // device entry when one is bound.
            realSet = null == tempSet ? setting : tempSet.getAlarmSetting();
            if (null == realSet) {
                continue;
            }

            // A record without severity, or a rule without a severity list, never matches; a rule
            // listing err and crit skips a record of severity warning.
            if (!Utils.isEmpty(items.getSeverity()) && !Utils.isEmpty(realSet.getSeverities())) {
                if (!realSet.getSeverities().contains(items.getSeverity())) {
                    continue;
                }
            } else {
                continue;
            }

            // Levels are tried from Critical down to Info and the first whose condition holds
            // wins, so a record meeting both the Critical and Info conditions yields one Critical
            // event. event is reset per rule above, so the first attempt always runs.
            if (event == null) {
                event = createEvent(items, realSet, "Critical");
            }
            if (event == null) {
                event = createEvent(items, realSet, "Warning");
            }
            if (event == null) {
                event = createEvent(items, realSet, "Info");
            }
            if (event != null) {
                // The alarm's templateId comes from this id, so alarms are keyed by the rule's id
                // (the batch setting's id for a bound batch rule) together with the device id.
                realSet.setId(setting.getId());
                value.put("event", event);
                value.put("setting", realSet);
                eventAndSetList.add(value);
            }
        }

        return eventAndSetList;
    }

    /**
     * 按指定级别的阈值条件匹配日志，匹配成功则创建该级别的事件。
     */
    private Event createEvent(SysLog items, SyslogAlarmSetting setting, String severity) {
        Event eventDesc = null;
        List<BindingVariable> bindingVariables = null;
        EventThresholdV2 eventCondThreshold = null;

        if (items == null || Utils.isEmpty(severity)) {
            return eventDesc;
        }

        // A level with no condition configured produces no event.
        eventCondThreshold = findThresholdCond(setting, severity);
        if (eventCondThreshold == null) {
            return eventDesc;
        }

        String logDesc = null;

        // The relationship is compared case-insensitively; any value other than or and and leaves
        // logDesc null, so no event.
        String logicalRelationship = eventCondThreshold.getLogicalRelationship();
        bindingVariables = eventCondThreshold.getBindingVariables();
        if ("or".equalsIgnoreCase(logicalRelationship)) {
            logDesc = matchAnyVariable(items, bindingVariables);

        } else if ("and".equalsIgnoreCase(logicalRelationship)) {
            logDesc = matchAllVariables(items, bindingVariables);

        }

        // The matched text only serves as a flag; the event carries the rule text from
        // buildRuleDescription, a fresh UUID and the current time in milliseconds.
        if (!Utils.isEmpty(logDesc)) {
            eventDesc = new Event(Utils.getUUID(), severity, buildRuleDescription(eventCondThreshold, setting.getName()), 0, null, new Date().getTime());
        }

        return eventDesc;
    }

    private EventThresholdV2 findThresholdCond(SyslogAlarmSetting setting, String severity) {
        EventThresholdV2 cond = null;

        if (setting == null || Utils.isEmpty(severity)) {
            return cond;
        }

        // Level names match case-insensitively; any other name gives null.
        if ("Critical".equalsIgnoreCase(severity)) {
            cond = setting.getCriticalCond();
        } else if ("Warning".equalsIgnoreCase(severity)) {
            cond = setting.getWarningCond();
        } else if ("Info".equalsIgnoreCase(severity)) {
            cond = setting.getInfoCond();

        }

        return cond;
    }

    /**
     * OR match: returns the record's severity and message text at the first satisfied variable, or
     * an empty string when none is.
     */
    private String matchAnyVariable(SysLog items, List<BindingVariable> bindingVariables) {
        StringBuffer logDesc = new StringBuffer();

        // An empty variable list returns an empty string, so such a condition never creates an
        // event.
        if (items == null || Utils.isEmpty(bindingVariables)) {
            return logDesc.toString();
        }

        String value = "";
        String logMessage = items.getMessage();
        String logLevel = items.getSeverity();
        String matchType = null;

        for (BindingVariable variable : bindingVariables) {
            // 只要匹配到一个，结果就是true
            boolean matched = false;

            if (variable == null) {
                continue;
            }

            value = variable.getValue();
            matchType = variable.getMatchType();

            // contains and notContains are case-sensitive substring checks, equals compares the
            // whole message; a variable with any other match type stays unmatched and the loop
            // moves on. With message "link down", variables contains "up" then notContains "error"
            // match on the second.
            if ("contains".equalsIgnoreCase(matchType)) {
                if (logMessage.indexOf(value) < 0) {
                    continue;
                }
                matched = true;
            } else if ("notContains".equalsIgnoreCase(matchType)) {
                if (logMessage.indexOf(value) >= 0) {
                    continue;
                }
                matched = true;
            } else if ("equals".equalsIgnoreCase(matchType)) {
                if (!logMessage.equals(value)) {
                    continue;
                }

                matched = true;
            }
            if (matched) {
                logDesc.append("[Severity]").append(logLevel).append(";[Message]").append(logMessage);

                break;
            }

        }

        return logDesc.toString();
    }

    /**
     * AND match: returns the description only when no variable fails.
     */
    private String matchAllVariables(SysLog items, List<BindingVariable> bindingVariables) {
        StringBuffer logDesc = new StringBuffer();

        if (items == null || Utils.isEmpty(bindingVariables)) {
            return logDesc.toString();
        }

        String value = "";
        String logMessage = items.getMessage();
        String logLevel = items.getSeverity();
        String matchType = null;
        // Starts true and only a failing variable clears it, so null variables and unknown match
        // types never fail. Message "link down" with contains "link" and notContains "up" passes.
        Boolean matched = true;

        for (BindingVariable variable : bindingVariables) {
            // 只要有一个不满足，结果就是false

            if (variable == null) {
                continue;
            }

            value = variable.getValue();
            matchType = variable.getMatchType();

            if ("contains".equalsIgnoreCase(matchType)) {
                if (logMessage.indexOf(value) < 0) {
                    matched = false;
                    break;
                }
            } else if ("notContains".equalsIgnoreCase(matchType)) {
                if (logMessage.indexOf(value) >= 0) {
                    matched = false;
                    break;
                }
            } else if ("equals".equalsIgnoreCase(matchType)) {
                if (!logMessage.equals(value)) {
                    matched = false;
                    break;
                }
            }
        }

        if (matched) {
            logDesc.append("[Severity]").append(logLevel).append(";[Message]").append(logMessage);
        }

        return logDesc.toString();
    }

    /**
     * Returns null when suppressed, when no alarm is generated, or for a Normal level; otherwise
     * the new, updated or unchanged alarm for this device and rule.
     */
    private Alarm createOrUpdateAlarm(SysLog items, SyslogAlarmSetting alarmSetting, Event event, List<Alarm> insertAlarmList, List<Alarm> modifyAlarmList) {
        Alarm alarm = null;

        if (alarmSetting == null || event == null) {
            return alarm;
        }

        Date now = new Date();
        String eventLevel = event.getLevel();

        String eventReason = buildLogDescription(items);

        String deviceId = items.getDeviceId();
        String templateId = alarmSetting.getId();

        EventInfo eventInfo = null;
        // templateId is the rule id set in matchSettings, so for a bound batch rule every device
        // shares that batch id paired with its own device id.
        alarm = alarmDBService.queryLatelyByDeviceIdAndTemplateId(deviceId, templateId);

        eventInfo = new EventInfo();
        // The event info is stamped with the record's own creation time, not the processing time.
        eventInfo.setCreateTimetamp(items.getCreateTime().getTime());
        eventInfo.setValue(items.getMessage());

        if (!"Normal".equalsIgnoreCase(eventLevel)) {
            // 遍历抑制计划。如果被抑制了就不告警了。
            List<String> ids = alarmSetting.getCurbScheduleIds();
            if (!Utils.isEmpty(ids)) {
                List<ScheduleRange> rangeList = coreServerSettingCacheService.getScheduleRanges(ids);
                if (!Utils.isEmpty(rangeList)) {
                    for (ScheduleRange range : rangeList) {
                        if (range == null) {
                            continue;
                        }
                        // Any range currently reached suppresses this match completely: nothing is
                        // added to the lists and the record gets no alarm id.
                        if (ScheduleUtils.checkReachRangeTime(range)) {
                            logger.error("No alarm generated within the inhibition plan");
                            return null;
                        }
                    }
                }
            }
        }

        // No stored alarm: reuse one created earlier in this batch for the same device and rule;
        // the loop has no break, so the last match wins.
        if (alarm == null) {
            if (!Utils.isEmpty(insertAlarmList)) {
                for (Alarm existing : insertAlarmList) {
                    if (existing.getDeviceId().equals(deviceId) && existing.getTemplateId().equals(templateId)) {
                        alarm = existing;
                    }
                }
            }
        } else {
            // A stored alarm exists: prefer the copy already in the modify list so repeated
            // updates in one batch build on one object.
            if (!Utils.isEmpty(modifyAlarmList)) {
                for (Alarm existing : modifyAlarmList) {
                    if (existing.getDeviceId().equals(deviceId) && existing.getTemplateId().equals(templateId)) {
                        alarm = existing;
                    }
                }
            }
        }

        if (alarm == null) {

            boolean generateAlarm = false;
            // 不要产生“正常”的告警
            // 不要产生没有指定过滤行的告警
            if (alarmSetting.getCriticalCond() != null && !Utils.isEmpty(alarmSetting.getCriticalCond().getBindingVariables()) && "Critical".equals(eventLevel)) {
                generateAlarm = true;
            } else if (alarmSetting.getWarningCond() != null && !Utils.isEmpty(alarmSetting.getWarningCond().getBindingVariables()) && "Warning".equals(eventLevel)) {
                generateAlarm = true;
            } else if (alarmSetting.getInfoCond() != null && !Utils.isEmpty(alarmSetting.getInfoCond().getBindingVariables()) && "Info".equals(eventLevel)) {
                generateAlarm = true;
            }

            if (generateAlarm) {
                List<EventInfo> eventInfoList = new ArrayList<>();
                eventInfoList.add(eventInfo);
                event.setInfos(eventInfoList);

                List<Event> eventList = new ArrayList<>();
                eventList.add(event);

                // The new alarm is typed "Syslog", its message is the record description, and its
                // create and update times are the same instant.
                alarm = new Alarm(Utils.getUUID(), deviceId, null, templateId, eventLevel, Utils.getLevelOrder(eventLevel), "Syslog", eventReason,
                        0, 0, 0l, eventList, now, now);

                // Stamping the record ties it to the alarm when the records are saved after the
                // alarm writes.
                insertAlarmList.add(alarm);

                // 绑定Alarm到log里
                items.setAlarmId(alarm.getId());

                // 执行动作
                AlarmJobUtils.executeScript(eventLevel, alarmSetting, deviceId, coreServerActionService);

                logger.info("Generate an alarm of sysLog(alarmId: {}, deviceId: {})", alarm.getId(), deviceId);
            }
        } else { // 指定的告警已经存在

            // 绑定告警ID
            items.setAlarmId(alarm.getId());

            // Ranking used to compare levels: Critical 4, Warning 3, Info 2.
            Map<String, Integer> map = new HashMap<String, Integer>();
            map.put("Critical", 4);
            map.put("Warning", 3);
            map.put("Info", 2);
            alarm.setUpdateTime(new Date());

            // 记录持续时间
            Long duration = 0l;
            // Duration is milliseconds since the alarm was created, forced to zero when the
            // creation time is missing or later than now.
            if (alarm.getCreateTime() != null) {
                duration = new Date().getTime() - alarm.getCreateTime().getTime();
            }
            if (duration <= 0) {
                duration = 0l;
            }
            alarm.setDuration(duration);

            List<Event> eventList = alarm.getEvents();
            if (Utils.isEmpty(eventList)) {
                eventList = new ArrayList<>();
                alarm.setEvents(eventList);
            }

            // 正常的events没有存储的必要。
            if ("Normal".equalsIgnoreCase(eventLevel)) {
                // By this point the record already carries the alarm id and the alarm's times have
                // changed in memory.
                return null;
            } else {
                int existEventLevel = map.get(alarm.getLevel());
                int currentEventLevel = map.get(eventLevel);
                alarm.setRelievingCnt(0);
                alarm.setUpdateTime(new Date());

                // An existing Warning (3) met by a Critical (4) is upgraded; equal levels are
                // counted; a lower one, such as Info against Critical, adds nothing to either list
                // and the alarm is returned as is.
                if (currentEventLevel > existEventLevel) {
                    // 更新告警表格

                    alarm.setLevel(event.getLevel());
                    alarm.setLevelOrder(Utils.getLevelOrder(event.getLevel()));
                    alarm.setUpgradeCnt(0);
                    alarm.setRelievingCnt(0);
                    alarm.setMessage(eventReason);

                    // 更新事件列表
                    AlarmJobUtils.upgradeAlarm(event, alarm, eventInfo);

                    modifyAlarmList.add(alarm);

                    // 执行动作
                    AlarmJobUtils.executeScript(eventLevel, alarmSetting, deviceId, coreServerActionService);
                    logger.info("Alarm upgrade(alarmId: {}, deviceId: {})", alarm.getId(), deviceId);

                } else if (currentEventLevel == existEventLevel) {
                    // A repeat at the same level bumps upgradeCnt and merges the event into the
                    // event list with the false flag.
                    alarm.setUpgradeCnt(alarm.getUpgradeCnt() + 1);
                    alarm.setRelievingCnt(0);
                    AlarmJobUtils.updateOrUpgardEvents(eventList, eventInfo, event, false);

                    // 更新事件列表
                    alarm.setEvents(eventList);
                    modifyAlarmList.add(alarm);

                }
            }
        }

        return alarm;
    }

    /**
     * Builds text like "[Alarm Rule]Link; \n(Syslog contains down) or (Syslog contains fail)" from
     * a rule's variables joined by its relationship.
     */
    private String buildRuleDescription(EventThresholdV2 condThreshold, String name) {
        StringBuffer snmpTrapDesc = new StringBuffer();

        snmpTrapDesc.append("[Alarm Rule]").append(name).append("; ").append("\n");

        if (!Utils.isEmpty(condThreshold.getBindingVariables())) {

            for (BindingVariable var : condThreshold.getBindingVariables()) {
                snmpTrapDesc.append("(Syslog ").append(var.getMatchType()).append(" ").append(var.getValue()).append(")")
                        .append(" ").append(condThreshold.getLogicalRelationship()).append(" ");
            }

            // Cuts the last four characters to drop the separator after the final variable; with
            // or, the trailing " or " is exactly four.
            snmpTrapDesc.delete(snmpTrapDesc.length() - 4, snmpTrapDesc.length());
        }

        return snmpTrapDesc.toString();
    }

    /**
     * Severity err and message link down give "[Severity]err;[Message]link down".
     */
    private String buildLogDescription(SysLog items) {

        String logDesc = "[Severity]%severity;[Message]%message";
        logDesc = logDesc.replace("%severity", items.getSeverity()).replace("%message", items.getMessage());
        return logDesc;
    }
    //---------------------------------------------------------------------------

    public CoreServerCacheService getCoreServerCacheService() {
        return coreServerCacheService;
    }

    /**
     * Services arrive through these setters; the cache, alarm, syslog and action services and the
     * notification utility must be set before handle runs.
     */
    public void setCoreServerCacheService(CoreServerCacheService coreServerCacheService) {
        this.coreServerCacheService = coreServerCacheService;
    }

    public AlarmDBService getAlarmDBService() {
        return alarmDBService;
    }

    public void setAlarmDBService(AlarmDBService alarmDBService) {
        this.alarmDBService = alarmDBService;
    }

    public UserDBService getUserDBService() {
        return userDBService;
    }

    public void setUserDBService(UserDBService userDBService) {
        this.userDBService = userDBService;
    }

    public CoreServerActionService getCoreServerActionService() {
        return coreServerActionService;
    }

    public void setCoreServerActionService(CoreServerActionService coreServerActionService) {
        this.coreServerActionService = coreServerActionService;
    }

    public NetworkDBService getNetworkDBService() {
        return networkDBService;
    }

    public void setNetworkDBService(NetworkDBService networkDBService) {
        this.networkDBService = networkDBService;
    }

    public CoreServerCacheService getCoreServerSettingCacheService() {
        return coreServerSettingCacheService;
    }

    /**
     * This cache is read only for suppression schedule ranges in createOrUpdateAlarm.
     */
    public void setCoreServerSettingCacheService(CoreServerCacheService coreServerSettingCacheService) {
        this.coreServerSettingCacheService = coreServerSettingCacheService;
    }

    public NotificationRuleDBService getNotificationDBService() {
        return notificationDBService;
    }

    public void setNotificationDBService(NotificationRuleDBService notificationDBService) {
        this.notificationDBService = notificationDBService;
    }

    public CoreServerNotificationService getCoreServerNotificationService() {
        return coreServerNotificationService;
    }

    public void setCoreServerNotificationService(CoreServerNotificationService coreServerNotificationService) {
        this.coreServerNotificationService = coreServerNotificationService;
    }

    public UserNotificationDBService getUserNotificationDBService() {
        return userNotificationDBService;
    }

    public void setUserNotificationDBService(UserNotificationDBService userNotificationDBService) {
        this.userNotificationDBService = userNotificationDBService;
    }

    public SysLogDBService getSyslogDBService() {
        return syslogDBService;
    }

    public void setSyslogDBService(SysLogDBService syslogDBService) {
        this.syslogDBService = syslogDBService;
    }

    public NotificationGenerateUtils getNotificationGeneralUtils() {
        return notificationGeneralUtils;
    }

    /**
     * Needed only when a batch keeps at least one alarm.
     */
    public void setNotificationGeneralUtils(NotificationGenerateUtils notificationGeneralUtils) {
        this.notificationGeneralUtils = notificationGeneralUtils;
    }

}
