/*
 * Carries three device strings; Lombok generates accessors, equality, toString, and empty and
 * all-field constructors.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class RogueAPGroupOutDto {

	/**
	 * The all-field constructor takes arguments in declaration order: name, IP, then ID.
	 */
	private String deviceName;
	private String deviceIp;
	private String deviceId;
	
}
