/*
 * Holds a syslog alarm rule: identity, severities, an open flag, three threshold conditions for
 * info, warning and critical levels, and schedule IDs. Lombok supplies accessors, constructors and
 * field-wide equality, while thresholdEquals gives a narrower check.
 */
package com.drarano.dview8.common.model.alarm;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.util.List;
import java.util.Objects;

@Setter
@Getter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class SyslogAlarmSetting {
    private String id;
    private String name;
    private String description;
    private List<String> severities;
    private Boolean isOpen;
    private EventThresholdV2 infoCond;
    private EventThresholdV2 warningCond;
    private EventThresholdV2 criticalCond;
    private List<String> curbScheduleIds;

    /**
     * Unlike equals, this ignores description, isOpen and curbScheduleIds, so two settings
     * differing only in those still return true.
     */
    public boolean thresholdEquals(SyslogAlarmSetting other) {
        if (this == other) {
            return true;
        }

        if (null == other) {
            return false;
        }
        // 比较 id、name、severities
        if (!Objects.equals(getId(), other.getId())
                || !Objects.equals(getName(), other.getName())
                || !Objects.equals(getSeverities(), other.getSeverities())) {
            return false;
        }
        // 比较 infoCond 是否相等
        if (null == getInfoCond() && null != other.getInfoCond()) {
            return false;
        }
        // Once this side is set, handling of the other side's value, null included, is left to
        // EventThresholdV2.thresholdEquals.
        if (null != getInfoCond() && !getInfoCond().thresholdEquals(other.getInfoCond())) {
            return false;
        }
        // 比较 warningCond 是否相等
        if (null == getWarningCond() && null != other.getWarningCond()) {
            return false;
        }
        if (null != getWarningCond() && !getWarningCond().thresholdEquals(other.getWarningCond())) {
            return false;
        }
        // 比较 criticalCond 是否相等
        if (null == getCriticalCond() && null != other.getCriticalCond()) {
            return false;
        }
        if (null != getCriticalCond() && !getCriticalCond().thresholdEquals(other.getCriticalCond())) {
            return false;
        }

        return true;
    }
}
