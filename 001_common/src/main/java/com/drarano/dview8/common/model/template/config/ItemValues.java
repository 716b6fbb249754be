/*
 * Gives one configuration item its own name/value pair and, through configs, a list of ItemValue
 * entries for items with several fields.
 */
package com.drarano.dview8.common.model.template.config;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 功能预设中一个配置项的值
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ItemValues implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String value;

    /**
     * 多个字段的值
     */
    private List<ItemValue> configs;
}
