/*
 * Pairs one type with a list of device IDs; the all-args constructor takes them in field order,
 * type first.
 */
package com.drarano.dview8.webapi.dto.input.alarm;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 针对告警类型清空并生成的规则请求对象
 * 
 *
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AlarmRuleTypeEventInDto {
	
	private String type;
	private List<String> deviceIds;
	
}
