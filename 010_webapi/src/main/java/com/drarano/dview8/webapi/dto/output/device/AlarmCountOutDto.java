/*
 * Serializable data holder for a device alarm count: a total, per-severity counts for info,
 * warning and critical, and a timestamp; Lombok generates accessors and constructors.
 */
package com.drarano.dview8.webapi.dto.output.device;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 返回设备告警数
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public final class AlarmCountOutDto implements Serializable {
	
	private static final long serialVersionUID = 93066078358877887L;

	/**
	 * 设备告警总数
	 */
    private Long total;
    /**
     * info告警数
     */
    private Long info;
    /**
     * warning告警数
     */
    private Long warning;
    /**
     * critical告警数
     */
    private Long critical;
    /**
     * 当前时间戳
     */
    private Long currentTimestamp;
}
