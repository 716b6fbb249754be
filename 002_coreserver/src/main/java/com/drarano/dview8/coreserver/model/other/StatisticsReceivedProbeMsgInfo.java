/*
 * Holds one probe's received-message counts, keyed by type, with a total and the time the
 * statistics were taken; Lombok generates accessors and both constructors.
 */
package com.drarano.dview8.coreserver.model.other;

import java.util.Date;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class StatisticsReceivedProbeMsgInfo {
	private String probeId;
	// type | count
	private Map<String, Integer> statisticsInfo;
	// total count
	private Integer total;
	private Date statisticsTime;
}
