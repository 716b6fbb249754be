/*
 * Counts ports in each status (Disable, LinkDown, LinkUp, Unknown, ErrorDisable) at one point in
 * time.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The primitive counters start at 0 under the no-args constructor, so an unset status reads as
 * zero, not null.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class PortStatusOutDto {

	/**
	 * Disable
	 */
	private int countDisable;
	
	/**
	 * LinkDown
	 */
	private int countLinkDown;
	
	/**
	 * LinkUp
	 */
	private int countLinkUp;
	
	/**
	 * Unknown
	 */
	private int countUnknown;

	/**
	 * ErrorDisable
	 */
	private int countErrorDisable;
	
	/**
	 * 日期
	 */
	private long dateTime;
}
