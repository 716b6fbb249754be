/*
 * Describes one variable template: its id, variable name, description, match mode, value, action
 * and the BindingValue entries under it. Lombok supplies the getters, setters, toString and both
 * constructors. The equals and hashCode methods are written by hand, so they must be updated
 * whenever a field is added.
 */
package com.drarano.dview8.common.model.template;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * 变量模版
 */
@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class BindingVariable implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 变量模版id
     */
    private String bindingVariabeId;
    /**
     * 变量
     */
    private String bindingVariable;
    /**
     * 说明
     */
    private String description;
    /**
     * 匹配模式
     */
    private String matchType;
    /**
     * 值
     */
    private String value;
    /**
     * 操作
     */
    private String action;
    /**
     * 变量值
     */
    private List<BindingValue> bindingValues;

    /**
     * Compares all seven fields, so the bindingValues lists must hold equal BindingValue elements
     * in the same order for two variables to match.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (!(obj instanceof BindingVariable)) {
            return false;
        }

        BindingVariable other = (BindingVariable) obj;

        return Objects.equals(this.getBindingVariabeId(), other.getBindingVariabeId())
                && Objects.equals(this.getBindingVariable(), other.getBindingVariable())
                && Objects.equals(this.getDescription(), other.getDescription())
                && Objects.equals(this.getMatchType(), other.getMatchType())
                && Objects.equals(this.getValue(), other.getValue())
                && Objects.equals(this.getAction(), other.getAction())
                && Objects.equals(this.getBindingValues(), other.getBindingValues());
    }

    /**
     * Hashes the id only, so equal objects hash alike; setting bindingVariabeId while the object
     * is a HashSet element or HashMap key moves it to another bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(bindingVariabeId);
    }

}
