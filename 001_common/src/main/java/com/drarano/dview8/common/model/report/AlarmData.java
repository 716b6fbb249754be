/*
 * Holds one alarm record for reports, with its name, level and last message, the device it
 * concerns with its site and network, and a last-updated value.
 */
package com.drarano.dview8.common.model.report;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class AlarmData {
	private String name;
	private String alarmLevel;
	private String lastmessage;
	private String systemName;
	private String site;
	private String network;
	private String deviceIP;
	private String deviceId;
	private String deviceCategory;
	private String alarmType;
	private Long lastUpdated;
}
