/*
 * A serializable output type that has no fields yet, only a fixed serialVersionUID.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import java.io.Serializable;

/**
 * 事件直方图处理过程的输出参数类
 *
 */
public class EventHistogramOutDto implements Serializable {

    private static final long serialVersionUID = -2399478209319270994L;
}
