/*
 * Carries one monitored value for a device, with its time window and display details, as a Lombok
 * data holder with generated accessors, equality and constructors.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class CustomMonitorRsDataOutDto {

	private String deviceId;
	private String categoryId;
	private String sysName;
	private String deviceIp;
	private String unit;
	/**
	 * Lombok names this primitive boolean's accessors isMerge() and setMerge(boolean), not
	 * getIsMerge().
	 */
	private boolean isMerge;
	private long timestamp;
	private long startTimeTimestamp;
	private long endTimeTimestamp;
	private String monitorDescription;
	private Integer monitorInterval;
	private Object value;
    
}
