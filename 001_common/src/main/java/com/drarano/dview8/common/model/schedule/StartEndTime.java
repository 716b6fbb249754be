/*
 * Holds an id with start and end times kept as strings, so no time format is checked here.
 */
package com.drarano.dview8.common.model.schedule;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class StartEndTime {
	private String id;
	private String startTime;
	private String endTime;
}
