/*
 * Holds one function preset: the function name that selects the matching template, and the
 * ItemValues to fill into it.
 */
package com.drarano.dview8.common.model.template.config;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 配置模板的功能预设
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ConfigProfile implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 功能名称，用于查找相应功能模板
     */
    private String function;

    /**
     * 各配置项的值
     */
    private List<ItemValues> configs;
}
