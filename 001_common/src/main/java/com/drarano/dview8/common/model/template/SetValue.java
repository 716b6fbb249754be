/*
 * Condition value that holds several values together with a unit and an operation. Lombok's @Data
 * supplies the accessors and string form and keeps these hand-written equals and hashCode.
 */
package com.drarano.dview8.common.model.template;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class SetValue implements Serializable {

    private static final long serialVersionUID = 8955610664613873685L;

    private List<String> values;

    private String valueUnit;

    private String operation;

    /**
     * Two instances are equal only when the value list, unit and operation all match. Null fields
     * match each other through Objects.equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof SetValue)) {
            return false;
        }
        SetValue other = (SetValue) obj;
        return Objects.equals(values, other.values) && Objects.equals(valueUnit, other.valueUnit)
                && Objects.equals(operation, other.operation);
    }

    @Override
    public int hashCode() {
        // Only the value list is hashed. This still agrees with equals, because equal objects
        // always have equal lists. Objects that differ only in unit or operation share a hash.
        return Objects.hashCode(values);
    }

}
