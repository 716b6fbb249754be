/*
 * Output entry for an alarm item that pairs its id and name with a set of string values.
 */
package com.drarano.dview8.webapi.dto.output.alarm;

import com.drarano.dview8.common.core.base.DViewDto;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 报警项-输出
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor()
public class AlarmItemOutDto extends DViewDto {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/**
	 * Being a set, it holds each distinct value once.
	 */
	private Set<String> values;
}
