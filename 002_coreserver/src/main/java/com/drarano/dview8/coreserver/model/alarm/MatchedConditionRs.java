/*
 * Lombok data holder for one matched alarm condition: the device and its IP, level, rule, check
 * item and condition that matched, plus the related event and event info, category and match
 * message. The all-args constructor takes its arguments in field declaration order, so reordering
 * fields changes that constructor.
 */
package com.drarano.dview8.coreserver.model.alarm;

import com.drarano.dview8.common.model.alarm.MonitorAlarmCondition;
import com.drarano.dview8.common.model.event.Event;
import com.drarano.dview8.common.model.event.EventInfo;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class MatchedConditionRs {
    // 设备id
    private String deviceId;

    private String level;

    // 告警规则id
    private String alarmRuleDefineId;

    // 检测项id
    private String ruleItemId;

    private MonitorAlarmCondition monitorAlarmCondition;

    private String ip;

    private EventInfo eventInfo;

    private String monitorItemName;

    private Event event;

    //告警分类id
    private String categoryId;

    //匹配消息
    private String message;

    private String batchAlarmRuleName;
}
