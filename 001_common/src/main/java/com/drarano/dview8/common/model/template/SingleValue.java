/*
 * Condition value that holds one value together with its operation and unit. Lombok's @Data
 * supplies the accessors and keeps the explicit equals and hashCode below.
 */
package com.drarano.dview8.common.model.template;

import java.io.Serializable;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class SingleValue implements Serializable {

    private static final long serialVersionUID = 2094089936826581627L;

    private String operation;

    private String value;

    private String valueUnit;

    /**
     * Equality needs operation, value and unit to all match, with nulls compared safely through
     * Objects.equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof SingleValue)) {
            return false;
        }
        SingleValue other = (SingleValue) obj;
        return Objects.equals(operation, other.operation) && Objects.equals(value, other.value)
                && Objects.equals(valueUnit, other.valueUnit);
    }

    @Override
    public int hashCode() {
        // Hashes the value alone, which agrees with equals. A null value hashes to 0, and entries
        // that differ only in operation or unit collide.
        return Objects.hashCode(value);
    }
}
