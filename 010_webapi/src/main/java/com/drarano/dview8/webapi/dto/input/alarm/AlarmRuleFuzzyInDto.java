/*
 * Holds fuzzy rule query fields; Lombok generates accessors, equals, hashCode, toString and both
 * constructors.
 */
package com.drarano.dview8.webapi.dto.input.alarm;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 模糊查询时的请求参数
 * 
 *
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AlarmRuleFuzzyInDto {
	private String name;
	/**
	 * Boxed, so a request can leave it null, which a primitive boolean cannot hold.
	 */
	private Boolean isOpen;
	private String type;
	private String ipAddr;
	
}
