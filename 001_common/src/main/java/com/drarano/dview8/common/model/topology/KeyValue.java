/*
 * Generic key/value pair extended with a count, a description and a userData flag. The count is a
 * primitive long defaulting to 0, while userData may be null.
 */
package com.drarano.dview8.common.model.topology;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 键值对，拓扑与统计展示中通用
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class KeyValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;
    private String value;

    /**
     * 数量
     */
    private long count;
    private String description;

    /**
     * 是否为用户数据
     */
    private Boolean userData;
}
