/*
 * Pairs a rule item id with up to four alarm conditions, one per severity level. Lombok's @Data
 * equality covers every field. thresholdEquals is a narrower check that matches only the id and,
 * level by level, delegates to each condition's own thresholdEquals.
 */
package com.drarano.dview8.common.model.alarm;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Objects;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class MonitorAlarmItem {
    private String ruleItemId;
    private MonitorAlarmCondition normalCond;
    private MonitorAlarmCondition infoCond;
    private MonitorAlarmCondition warningCond;
    private MonitorAlarmCondition criticalCond;

    /**
     * 仅判断报警级别阈值是否相同
     * 
     * @param obj
     * @return boolean
     */
    public boolean thresholdEquals(MonitorAlarmItem obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Objects.equals lets two null ids match instead of throwing.
        if (!Objects.equals(getRuleItemId(), obj.getRuleItemId())) {
            return false;
        }
        // The same pattern repeats for each level. If this side is null and the other is set, they
        // differ. If both are null, the check passes. If this side is set,
        // MonitorAlarmCondition.thresholdEquals decides, including when the other side is null.
        if (null == getNormalCond() && null != obj.getNormalCond()
                || null != getNormalCond() && !getNormalCond().thresholdEquals(obj.getNormalCond())) {
            return false;
        }
        if (null == getInfoCond() && null != obj.getInfoCond()
                || null != getInfoCond() && !getInfoCond().thresholdEquals(obj.getInfoCond())) {
            return false;
        }
        if (null == getWarningCond() && null != obj.getWarningCond()
                || null != getWarningCond() && !getWarningCond().thresholdEquals(obj.getWarningCond())) {
            return false;
        }
        if (null == getCriticalCond() && null != obj.getCriticalCond()
                || null != getCriticalCond() && !getCriticalCond().thresholdEquals(obj.getCriticalCond())) {
            return false;
        }
        // Reached only when the id and all four levels have matched.
        return true;
    }
}
