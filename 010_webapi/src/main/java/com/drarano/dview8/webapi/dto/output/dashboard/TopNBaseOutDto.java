/*
 * Serializable Lombok container for ranked items that share one unit string, with a timestamp.
 */
package com.drarano.dview8.webapi.dto.output.dashboard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class TopNBaseOutDto implements Serializable {
	private static final long serialVersionUID = -5572524129696590805L;

	/**
	 * These defaults apply through the no-arg constructor; the all-args constructor replaces them
	 * with the passed values, null included.
	 */
	private String unit = "-";
	private List<TopNBaseItemOutDto> values = new ArrayList<>();
	
	private Long currentTimestamp;
}
