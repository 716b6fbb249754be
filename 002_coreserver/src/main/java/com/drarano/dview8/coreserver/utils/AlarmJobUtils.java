/*
 * Static helpers for alarm jobs. They attach escalated events to an alarm, update repeat counts on
 * existing events, and turn a cleared alarm into an AlarmHistory record. They also build the
 * escalation and release message texts and run the commands configured for an alarm level. Running
 * a script takes two lookups: the level-based executeScript picks that level's condition from an
 * alarm setting, then the condition-based overload takes the device and server commands from it
 * and passes them to CoreServerActionService. No state is kept; each method changes only the
 * objects passed in.
 */
package com.drarano.dview8.coreserver.utils;

import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.common.model.alarm.AlarmDeviceCmd;
import com.drarano.dview8.common.model.alarm.AlarmHistory;
import com.drarano.dview8.common.model.alarm.AlarmServerCmd;
import com.drarano.dview8.common.model.alarm.EventThresholdV2;
import com.drarano.dview8.common.model.alarm.InterfaceAlarmSetting;
import com.drarano.dview8.common.model.alarm.MonitorAlarmCondition;
import com.drarano.dview8.common.model.alarm.PortAlarmCondition;
import com.drarano.dview8.common.model.alarm.SyslogAlarmSetting;
import com.drarano.dview8.common.model.alarm.TrapAlarmSetting;
import com.drarano.dview8.common.model.event.Event;
import com.drarano.dview8.common.model.event.EventInfo;
import com.drarano.dview8.common.model.notification.NotificationRule;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.service.maintenance.CoreServerActionService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * jobs.impls辅助工具.
 */
public class AlarmJobUtils {
    /**
     * Records an escalation. The event's info list is replaced by a new list holding only
     * eventInfo, and the event is appended to the alarm's events. The events list is created first
     * when Utils.isEmpty reports it empty. Any null argument makes the call do nothing.
     */
    public static void upgradeAlarm(Event currentEvent, Alarm currentAlarm, EventInfo eventInfo) {
        if (currentAlarm == null || currentEvent == null || eventInfo == null) {
            return;
        }
        List<EventInfo> infos = new ArrayList<>();
        infos.add(eventInfo);
        currentEvent.setInfos(infos);
        if (Utils.isEmpty(currentAlarm.getEvents())) {
            currentAlarm.setEvents(new ArrayList<>());
        }
        currentAlarm.getEvents().add(currentEvent);
    }

    /**
     * Example: levelName "Warning", repeatLimit 3, name "Critical" and portName "eth1" give
     * "Warning event repeat for 3 time(s), alarm level escalate to Critical.Port:eth1.". With a
     * null portName the text ends after "Critical.".
     */
    public static String upgradeMessage(String levelName, String name, Integer repeatLimit, String portName) {
        StringBuffer sb = new StringBuffer();
        sb.append(levelName).append(" event repeat for ").append(repeatLimit).append(" time(s), alarm level escalate to ")
                .append(name)
                .append(".");
        if (portName != null) {
            sb.append("Port:").append(portName).append(".");
        }
        return sb.toString();
    }

    /**
     * The level is matched case-sensitively against the four names below. Any other level, or a
     * setting type the chosen getter does not handle, gives a null condition, and then nothing
     * runs.
     */
    public static void executeScript(String level, Object alarmSetting, String alarmId, CoreServerActionService coreServerActionService) {
        if (Utils.isEmpty(level) || alarmSetting == null || Utils.isEmpty(alarmId) || coreServerActionService == null) {
            return;
        }
        Object alarmCond = null;
        switch (level) {
            case "Critical":
                alarmCond = getCriticalCond2(alarmSetting);
                break;
            case "Warning":
                alarmCond = getWarningCond2(alarmSetting);
                break;
            case "Info":
                alarmCond = getInfoCond2(alarmSetting);
                break;
            case "Normal":
                alarmCond = getNormalCond2(alarmSetting);
                break;
            default:
                break;
        }
        if (alarmCond != null) {
            executeScript(alarmCond, alarmId, coreServerActionService);
        }
    }

    /**
     * @param currentAlarm        当前正在处理的告警
     * @param message             告警内容
     * @param rule                告警规则
     * @param currentAlarmsIdList 历史告警（需要移除的）
     * @param alarmHistories      新增的历史告警
     */
    public static void reliefAlarm(Alarm currentAlarm, String message, NotificationRule rule,
                                   List<Alarm> currentAlarmsIdList, List<AlarmHistory> alarmHistories) {
        if (currentAlarm == null) {
            return;
        }

        // Duration is in milliseconds from the alarm's creation to now: created at 10:00:00 and
        // cleared at 10:05:00 gives 300000. createTime must be non-null.
        Date alarmEndTime = new Date();
        long duration = new Date().getTime() - currentAlarm.getCreateTime().getTime();

        String deviceId = currentAlarm.getDeviceId();
        Integer ifIndex = currentAlarm.getIfIndex();
        String ruleId = currentAlarm.getTemplateId();
        String categoryId = currentAlarm.getCategoryId();
        String level = currentAlarm.getLevel();
        String levelVal = currentAlarm.getMessage();
        List<Event> events = currentAlarm.getEvents();
        // An alarm with no events is archived with an empty list instead of null.
        if (Utils.isEmpty(events)) {
            events = new ArrayList<>();
        }

        // For the "Response Time" template, a timeout text is rewritten to its cleared form: "...
        // > Time Out" becomes "... < 3000ms". message must be non-null here.
        if ("Response Time".equals(ruleId) && message.contains("Time Out")) {
            message = message.replace("> Time Out", "< 3000ms");
        }
        AlarmHistory alarmHistory = new AlarmHistory(UUID.randomUUID().toString(), deviceId, ifIndex, ruleId, level,
                Utils.getLevelOrder(level), categoryId, levelVal, duration, events, message, "-1", -1,
                currentAlarm.getCreateTime(), currentAlarm.getUpdateTime(), alarmEndTime, currentAlarm.getId());

        // Nothing is saved or removed here; the caller acts on both lists after this returns.
        alarmHistories.add(alarmHistory);
        currentAlarmsIdList.add(currentAlarm);
    }

    /**
     * 更新告警次数.
     */
    public static void updateOrUpgardEvents(List<Event> currentEvents, EventInfo eventInfo, Event eventType, boolean noDeviceAlarm) {
        // Only the first event whose level matches eventType's level, ignoring case, is updated.
        // Its count rises by one, its timestamp moves to now, eventInfo is appended and the
        // message is copied from eventType. An empty list or a null eventType changes nothing.
        if (Utils.isEmpty(currentEvents) || eventType == null) {
            return;
        }
        Date date = new Date();
        String eventTypeName = eventType.getLevel();
        for (Event e : currentEvents) {
            if (e == null || !e.getLevel().equalsIgnoreCase(eventTypeName)) {
                continue;
            }
            //更新
            if (e.getInfos() == null) {
                e.setInfos(new ArrayList<>());
            }
            e.setRepetitions(e.getRepetitions() + 1);
            e.setUpdateTimestamp(date.getTime());
            //移除历史事件已有相同event的待移除列表
            List<EventInfo> removeList = new ArrayList<>();
            // Caps the info list at 100 entries. With n ≥ 100 entries, the loop collects indices
            // 0..n-100, which are the oldest n-99 entries. Example: 100 entries lose index 0,
            // leaving 99, and the new info brings the list back to 100.
            if (e.getInfos().size() >= 100) {//只保留最近的事件信息，最多100条
                for (int index = 0; index <= e.getInfos().size() - 100; index++) {
                    removeList.add(e.getInfos().get(index));
                }
            }
            e.getInfos().removeAll(removeList);
            e.getInfos().add(eventInfo);
            e.setMessage(eventType.getMessage());
            // 这里重复次数一直渐增，不会重置
            break;
        }
    }

    /**
     * Example: normalTimes 2 and alarmMessage "CPU high" give "The alarm release conditions have
     * been matched for 2  time(s).\nCPU high". The double space comes from the template.
     */
    public static String rebuildMessage(String alarmMessage, Integer normalTimes) {
        String templateMsg = "The alarm release conditions have been matched for %normalTimes  time(s)." +
                "\n%msg";
        return templateMsg.replace("%normalTimes", normalTimes + "")
                .replace("%msg", alarmMessage);
    }

    /**
     * Example: ruleName "CPU", level "Critical", old level "Warning" and count 3 give "[Alarm
     * Rule]CPU; \nLevel escalated to Critical when Warning event repeat 3 time(s).". Replacements
     * run in order, so a ruleName containing a later placeholder such as "%count" is substituted
     * too.
     */
    public static String rebuildMessage(String currentEventLevel, String currentEventName, Integer currentEventRepeatTimes, String ruleName) {
        String templateMsg = "[Alarm Rule]%ruleName; " +
                "\nLevel escalated to %level when %oldLevel event repeat %count time(s).";
        return templateMsg.replace("%ruleName", ruleName)
                .replace("%level", currentEventLevel)
                .replace("%oldLevel", currentEventName)
                .replace("%count", currentEventRepeatTimes + "");
    }

    /**
     * Only InterfaceAlarmSetting yields a Normal-level condition, so "Normal" scripts run only for
     * interface settings.
     */
    private static Object getNormalCond2(Object alarmCond) {
        if (alarmCond == null) {
            return null;
        }
        if (alarmCond instanceof InterfaceAlarmSetting) {
            return ((InterfaceAlarmSetting) alarmCond).getNormalCond();
        }
        return null;
    }

    /**
     * This getter and the Warning and Critical getters below check InterfaceAlarmSetting,
     * SyslogAlarmSetting and TrapAlarmSetting in turn, and return null for any other type.
     */
    private static Object getInfoCond2(Object alarmCond) {
        if (alarmCond == null) {
            return null;
        }
        if (alarmCond instanceof InterfaceAlarmSetting) {
            return ((InterfaceAlarmSetting) alarmCond).getInfoCond();
        }
        if (alarmCond instanceof SyslogAlarmSetting) {
            return ((SyslogAlarmSetting) alarmCond).getInfoCond();
        }
        if (alarmCond instanceof TrapAlarmSetting) {
            return ((TrapAlarmSetting) alarmCond).getInfoCond();
        }
        return null;
    }

    private static Object getWarningCond2(Object alarmCond) {
        if (alarmCond == null) {
            return null;
        }
        if (alarmCond instanceof InterfaceAlarmSetting) {
            return ((InterfaceAlarmSetting) alarmCond).getWarningCond();
        }
        if (alarmCond instanceof SyslogAlarmSetting) {
            return ((SyslogAlarmSetting) alarmCond).getWarningCond();
        }
        if (alarmCond instanceof TrapAlarmSetting) {
            return ((TrapAlarmSetting) alarmCond).getWarningCond();
        }
        return null;
    }

    private static Object getCriticalCond2(Object alarmCond) {
        if (alarmCond == null) {
            return null;
        }
        if (alarmCond instanceof InterfaceAlarmSetting) {
            return ((InterfaceAlarmSetting) alarmCond).getCriticalCond();
        }
        if (alarmCond instanceof SyslogAlarmSetting) {
            return ((SyslogAlarmSetting) alarmCond).getCriticalCond();
        }
        if (alarmCond instanceof TrapAlarmSetting) {
            return ((TrapAlarmSetting) alarmCond).getCriticalCond();
        }
        return null;
    }

    /**
     * A script runs only when both commands come back non-null. That happens only for a
     * PortAlarmCondition, EventThresholdV2 or MonitorAlarmCondition whose device and server
     * commands are both set.
     */
    public static void executeScript(Object alarmCond, String alarmId, CoreServerActionService coreServerActionService) {
        if (alarmCond == null || Utils.isEmpty(alarmId)) {
            return;
        }
        AlarmDeviceCmd deviceCmd = getDeviceCmd2(alarmCond);
        AlarmServerCmd serverCmd = getServerCmd2(alarmCond);
        if (deviceCmd == null || serverCmd == null) {
            return;
        }
        coreServerActionService.executeScript(deviceCmd, serverCmd, alarmId);
    }

    /**
     * This method and getServerCmd2 check the same three condition types. A type added to only one
     * of them makes executeScript skip the script.
     */
    private static AlarmDeviceCmd getDeviceCmd2(Object alarmCond) {
        if (alarmCond instanceof PortAlarmCondition) {
            return ((PortAlarmCondition) alarmCond).getDeviceCmd();
        }
        if (alarmCond instanceof EventThresholdV2) {
            return ((EventThresholdV2) alarmCond).getDeviceCmd();
        }
        if (alarmCond instanceof MonitorAlarmCondition) {
            return ((MonitorAlarmCondition) alarmCond).getDeviceCmd();
        }
        return null;
    }

    private static AlarmServerCmd getServerCmd2(Object alarmCond) {
        if (alarmCond instanceof PortAlarmCondition) {
            return ((PortAlarmCondition) alarmCond).getServerCmd();
        }
        if (alarmCond instanceof EventThresholdV2) {
            return ((EventThresholdV2) alarmCond).getServerCmd();
        }
        if (alarmCond instanceof MonitorAlarmCondition) {
            return ((MonitorAlarmCondition) alarmCond).getServerCmd();
        }
        return null;
    }
}
