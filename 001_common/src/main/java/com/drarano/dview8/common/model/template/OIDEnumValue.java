/*
 * Names one enumerated value of an OID with its own id and description. It is embedded in
 * BasicAttribute and ConfigItem lists.
 */
package com.drarano.dview8.common.model.template;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * OID枚举值
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class OIDEnumValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String value;
    private String description;
}
