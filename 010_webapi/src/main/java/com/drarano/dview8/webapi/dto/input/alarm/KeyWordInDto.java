/*
 * Holds a description, keyword text and a start and end time as Lombok-generated bean properties.
 */
package com.drarano.dview8.webapi.dto.input.alarm;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class KeyWordInDto {
	
	/**
	 * 描述
	 */
	private String description;
	
	/**
	 * 关键字
	 */
	private String words;
	
	/**
	 * 开始时间
	 */
	private Long startTime;
	
	/**
	 * 结束时间
	 */
	private Long endTime;
	
}
