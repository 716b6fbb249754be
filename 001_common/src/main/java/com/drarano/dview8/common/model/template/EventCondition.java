/*
 * Describes one event condition: an id, a type and a value type, then exact match values, an
 * interval as a DoubleValue or a single value as a SingleValue, and a unit. Jackson leaves null
 * fields out when serializing, so unused value forms do not appear in the JSON.
 */
package com.drarano.dview8.common.model.template;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 事件条件
 */

@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EventCondition implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 主键 */
    private String id;

    /** 类型 */
    private String type;

    /** 值类型 */
    private String valueType;

    /**
     * 单值条件精准比较值(开关量策略时有用)
     * 如开关量：离开/停止/关闭/正常/有源/...为0，
     * 休眠/开启/在线/打开/移动/反转/...为1;
     */
    private List<String> setValue;

    /** 双值（区间值） */
    private DoubleValue doubleValue;

    /** 单值 */
    private SingleValue singleValue;

    /** 值单位 */
    private String valueUnit;

    
}
