/*
 * Describes one attribute: an OID with its value type and unit, optional enumerated values, and
 * leaf-node and unchanged flags. It has no collection of its own and is embedded in
 * AttributeCategory and AttributeTemplate lists.
 */
package com.drarano.dview8.common.model.template;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 属性模板中的单个属性
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class BasicAttribute implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String oid;
    private String description;
    private String valueType;
    private String unit;
    private List<OIDEnumValue> enumValues;
    private Boolean isLeafNode;
    private Boolean isUnchanged;
}
