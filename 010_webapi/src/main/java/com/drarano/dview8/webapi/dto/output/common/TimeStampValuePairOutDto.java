/*
 * Pairs a time stamp held in a Long with a value of any type, with Lombok supplying accessors and
 * constructors.
 */
package com.drarano.dview8.webapi.dto.output.common;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class TimeStampValuePairOutDto implements Serializable {

    /**
     * Both fields are boxed types, so the no-arg constructor leaves each of them null.
     */
    private static final long serialVersionUID = -2539538312325122622L;

    /**
     * 时间戳
     */
    private Long time;
    /**
     * 值
     */
    private Object value;
}
