/*
 * Lombok holder for a monitor's id and name and a data-merge flag.
 */
package com.drarano.dview8.webapi.dto.output.dashboard;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class UserDashboardCustomMonitorOutDto {
	private String monitorId;
	private String monitorName;
	/**
	 * True only after the no-arg constructor; Lombok names the accessors isSupportDataMerge and
	 * setSupportDataMerge.
	 */
	private boolean isSupportDataMerge = true;
}
