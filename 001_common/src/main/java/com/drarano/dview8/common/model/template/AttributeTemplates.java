/*
 * Wraps a list of AttributeTemplate entries in one serializable object, with Lombok generating the
 * accessors, equals, hashCode, toString and both constructors.
 */
package com.drarano.dview8.common.model.template;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 模版列表实体 返回前台的实体信息
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AttributeTemplates implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<AttributeTemplate> attributeTemplates;
}
