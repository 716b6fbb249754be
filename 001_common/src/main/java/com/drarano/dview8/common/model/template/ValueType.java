/*
 * Holds a value type string with its display hint; the no-arg constructor leaves both null.
 */
package com.drarano.dview8.common.model.template;

import lombok.Data;

@Data
public class ValueType {
    private String valueType;
    private String displayHint;

    public ValueType(){}

    public ValueType(String valueType, String displayHint){
        this.valueType = valueType;
        this.displayHint = displayHint;
    }
}
