/*
 * Describes one node of a configuration form tree. pid links the node to its parent, and
 * componentType selects how it is laid out. The value, OID, value type, enum choices, related OIDs
 * and error message describe the field it edits.
 */
package com.drarano.dview8.common.model.template.config;

import com.drarano.dview8.common.model.template.OIDEnumValue;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 配置模板/配置分类中的配置项
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ConfigItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Child items refer to this id through their pid. There is no children list, so the tree
     * exists only through these pid links.
     */
    private String id;

    /**
     * 父节点ID
     */
    private String pid;

    /**
     * 字段
     */
    private String index;

    /**
     * 组件类型，如 row / col / table / input
     */
    private String componentType;
    private String name;

    /**
     * 显示名称
     */
    private String displayName;

    /**
     * 字段值
     */
    private String value;
    private String oid;

    /**
     * oid对应的数据类型
     */
    private String valueType;

    /**
     * 枚举值
     */
    private List<OIDEnumValue> enumValues;

    /**
     * 关联的oid
     */
    private ItemRelationalOids relationalOids;

    /**
     * 校验失败时的提示
     */
    private String errorMsg;
}
