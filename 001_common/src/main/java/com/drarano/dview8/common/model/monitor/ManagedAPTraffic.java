/*
 * Plain Lombok holder of an id, a name and four rates kept as strings, with no MongoDB mapping.
 */
package com.drarano.dview8.common.model.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ManagedAPTraffic {
	private String id;
	private String name;
	/**
	 * The rates are strings, so any arithmetic on them has to parse them first.
	 */
	private String rxBps;
	private String txBps;
	private String rxPps;
	private String txPps;
}
