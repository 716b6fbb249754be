/*
 * Pairs a field name with its string value inside an ItemValues entry.
 */
package com.drarano.dview8.common.model.template.config;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 配置项中单个字段的值
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ItemValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String value;
}
