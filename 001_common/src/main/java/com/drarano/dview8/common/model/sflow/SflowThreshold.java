/*
 * Holds one alarm rule for a combined sFlow condition. Every value is a String, so whoever
 * evaluates the rule must parse inputValue, times and minutes into numbers.
 */
package com.drarano.dview8.common.model.sflow;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Description: 单个sflow组合报警
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SflowThreshold implements Serializable {

    /**
     * A fixed id keeps serialized instances readable after compatible class changes.
     */
    private static final long serialVersionUID = -1927119254005630618L;

    //告警等级
    private String level;

    //比较符
    private String symbol;

    //输入值
    private String inputValue;

    //值单位
    private String units;

    //次数
    private String times;

    //时间
    private String minutes;
}
