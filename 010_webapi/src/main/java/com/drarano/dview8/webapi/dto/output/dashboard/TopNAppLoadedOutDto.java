/*
 * Lombok-generated serializable holder pairing an application name with a count.
 */
package com.drarano.dview8.webapi.dto.output.dashboard;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class TopNAppLoadedOutDto implements Serializable {
	private static final long serialVersionUID = 7218364252087662136L;
	
	private String appName;
	/**
	 * Boxed, so it stays null until set.
	 */
	private Integer appCnt;
}
