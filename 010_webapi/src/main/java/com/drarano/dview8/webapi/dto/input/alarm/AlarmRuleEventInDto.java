/*
 * Holds a category ID and a type string as a plain Lombok data holder with empty and all-field
 * constructors.
 */
package com.drarano.dview8.webapi.dto.input.alarm;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 指定告警分类清空并生成规则对象
 *
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AlarmRuleEventInDto {
	private String categoryId;
	private String type;
	
}
