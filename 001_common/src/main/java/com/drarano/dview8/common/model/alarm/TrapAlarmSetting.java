/*
 * Trap alarm rule: which SNMP traps it matches by version, generic type, trap OID and OID-match
 * flag, its event settings, and one condition for each of the info, warning and critical levels.
 * The Lombok equals compares every field. thresholdEquals instead walks the matching fields in
 * order and delegates each nested part to that part's own thresholdEquals. Its first difference
 * returns false.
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
public class TrapAlarmSetting {
    private String id;
    private String name;
    private String description;
    private Boolean isOpen;
    private String version;
    private String genericType;
    private String trapOid;
    private Boolean isMatchOid;
    private EventConfig eventConfig;
    /**
     * Any level may be null. In thresholdEquals a null condition on the receiver matches only a
     * null condition in the other setting.
     */
    private EventThresholdV2 infoCond;
    private EventThresholdV2 warningCond;
    private EventThresholdV2 criticalCond;
    private List<String> curbScheduleIds;

    /**
     * Field-by-field match of what decides which traps raise an alarm: id, name, version,
     * genericType, trapOid, isMatchOid, the event type and the three conditions. description,
     * isOpen and curbScheduleIds are not compared, unlike the Lombok equals.
     */
    public boolean thresholdEquals(TrapAlarmSetting other) {
        // The identity shortcut returns before any getter runs.
        if (this == other) {
            return true;
        }

        // A null argument never matches, because the receiver itself is non-null.
        if (null == other) {
            return false;
        }
        // Objects.equals treats two nulls as equal, so two settings that both leave trapOid null
        // pass this check.
        if (!Objects.equals(getId(), other.getId())
                || !Objects.equals(getName(), other.getName())
                || !Objects.equals(getVersion(), other.getVersion())
                || !Objects.equals(getGenericType(), other.getGenericType())
                || !Objects.equals(getTrapOid(), other.getTrapOid())
                || !Objects.equals(getIsMatchOid(), other.getIsMatchOid())) {
            return false;
        }
        // Only the receiver-null case is settled here. When the receiver's eventConfig is set, the
        // next check passes the other value, possibly null, into EventConfig.thresholdEquals.
        if (null == getEventConfig() && null != other.getEventConfig()) {
            return false;
        }
        if (null != getEventConfig() && !getEventConfig().thresholdEquals(other.getEventConfig())) {
            return false;
        }
        // Same two-step null handling as eventConfig. For example, if both infoCond are null, the
        // first check sees the other side null and the second is skipped, so comparison goes on.
        if (null == getInfoCond() && null != other.getInfoCond()) {
            return false;
        }
        if (null != getInfoCond() && !getInfoCond().thresholdEquals(other.getInfoCond())) {
            return false;
        }
        if (null == getWarningCond() && null != other.getWarningCond()) {
            return false;
        }
        if (null != getWarningCond() && !getWarningCond().thresholdEquals(other.getWarningCond())) {
            return false;
        }
        if (null == getCriticalCond() && null != other.getCriticalCond()) {
            return false;
        }
        if (null != getCriticalCond() && !getCriticalCond().thresholdEquals(other.getCriticalCond())) {
            return false;
        }

        // Reached only when every compared part matched. For example, two settings that differ
        // only in isOpen return true.
        return true;
    }
}
