/*
 * Collects one interface's identity fields and four Date-keyed maps of InterfaceSflowData, for
 * traffic, packets, errors and discards.
 */
package com.drarano.dview8.common.model.report;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class InterfaceDetailData {
	private String deviceId;
	private String deviceIP;
	private String deviceMAC;
	private String systemName;
	private String moduleType;
	private String type;
	private String site;
	private String netWork;
	private Integer ifIndex;
	private String name;
	private String description;
	/**
	 * The no-args constructor starts with empty maps, but the all-args constructor stores whatever
	 * it is passed, null included; two entries at the same Date overwrite each other.
	 */
	private Map<Date, InterfaceSflowData> traffic = new HashMap<>();
	private Map<Date, InterfaceSflowData> packets = new HashMap<>();
	private Map<Date, InterfaceSflowData> errors = new HashMap<>();
	private Map<Date, InterfaceSflowData> discards = new HashMap<>();
}
