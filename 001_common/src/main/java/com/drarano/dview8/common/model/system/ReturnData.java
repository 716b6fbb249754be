/*
 * Pairs an integer code with restOfDays, which is kept as a string rather than a number.
 */
package com.drarano.dview8.common.model.system;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ReturnData {
	private Integer code;
	private String restOfDays;
}
