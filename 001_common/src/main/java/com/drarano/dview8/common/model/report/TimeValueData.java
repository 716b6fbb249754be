/*
 * Pairs a double value, held in the field vaule, with a long time; Lombok supplies the accessors
 * and both constructors.
 */
package com.drarano.dview8.common.model.report;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 时间和值组合数据类
 **/
@Data
@AllArgsConstructor
@NoArgsConstructor
public class TimeValueData {
    private double vaule;
    private long time;
}
