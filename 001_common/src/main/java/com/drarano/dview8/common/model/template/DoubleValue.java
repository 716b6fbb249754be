/*
 * Holds a two-sided threshold, each side made of an operator, a value and a unit, all kept as
 * strings; equality compares all six fields, while hashing uses one.
 */
package com.drarano.dview8.common.model.template;

import java.io.Serializable;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DoubleValue implements Serializable {
    
    private static final long serialVersionUID = -5707129890518186462L;

    /** 左运算符（=、<、>） */
    private String leftOper;

    /** 左阈值 */
    private String leftValue;

    /** 左阈值单位 */
    private String leftValueUnit;

    /** 右运算符（=、<、>） */
    private String rightOper;

    /** 右阈值 */
    private String rightValue;

    /** 右阈值单位 */
    private String rightValueUnit;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (!(obj instanceof DoubleValue)) return false;
        DoubleValue other = (DoubleValue)obj;

        // Objects.equals treats two nulls as equal, so two instances built by the no-argument
        // constructor compare equal.
        return Objects.equals(leftOper, other.leftOper) &&
               Objects.equals(leftValue, other.leftValue) &&
               Objects.equals(leftValueUnit, other.leftValueUnit) &&
               Objects.equals(rightOper, other.rightOper) &&
               Objects.equals(rightValue, other.rightValue) &&
               Objects.equals(rightValueUnit, other.rightValueUnit);
    }

    @Override
    public int hashCode() {
        // Hashes leftOper alone; this agrees with equals, since equal objects share leftOper, but
        // values that differ only in other fields get the same hash.
        return Objects.hashCode(leftOper);
    }
}
