/*
 * Holds one value under a variable template, an operation value plus its description, with
 * hand-written equality that spans both fields.
 */
package com.drarano.dview8.common.model.template;

import java.io.Serializable;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 变量模版下的值
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class BindingValue implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 操作值
     */
    private String val;
    private String description;

    /**
     * Equal only when both val and description match; Objects.equals lets null match null.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (!(obj instanceof BindingValue)) {
            return false;
        }

        BindingValue other = (BindingValue) obj;

        return Objects.equals(this.getVal(), other.getVal())
                && Objects.equals(this.getDescription(), other.getDescription());
    }

    /**
     * Hashes val alone, which stays consistent with equals because equal objects share val.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(val);
    }
}
