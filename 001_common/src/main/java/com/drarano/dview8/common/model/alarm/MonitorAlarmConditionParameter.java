/*
 * Carries one rule parameter id and three value holders (set, double and single). Lombok supplies
 * the accessors and toString. Equality compares all four fields, but the hash uses only the id.
 */
package com.drarano.dview8.common.model.alarm;

import com.drarano.dview8.common.model.template.DoubleValue;
import com.drarano.dview8.common.model.template.SetValue;
import com.drarano.dview8.common.model.template.SingleValue;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.util.Objects;

@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class MonitorAlarmConditionParameter {
    private String ruleParamId;
    private SetValue setValue;
    private DoubleValue doubleValue;
    private SingleValue singleValue;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof MonitorAlarmConditionParameter)) {
            return false;
        }
        MonitorAlarmConditionParameter other = (MonitorAlarmConditionParameter) obj;
        return Objects.equals(ruleParamId, other.ruleParamId) && Objects.equals(setValue, other.setValue)
                && Objects.equals(doubleValue, other.doubleValue) && Objects.equals(singleValue, other.singleValue);
    }

    /**
     * Hashing only ruleParamId is consistent with equals, because equal objects always share an
     * id. Parameters with the same id but different values land in the same hash bucket and are
     * then separated by equals.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(ruleParamId);
    }
}
