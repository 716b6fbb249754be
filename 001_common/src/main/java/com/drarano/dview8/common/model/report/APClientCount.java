/*
 * Pairs an access point address with its wireless client count, so that access points can be
 * sorted by that count.
 */
package com.drarano.dview8.common.model.report;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class APClientCount implements Comparable<APClientCount>{
	
	private String apIP;
	private Long wirelessClientCount;

	// Orders by wireless client count, highest first.
	@Override
	public int compareTo(APClientCount o) {
		// With 5 clients here and 3 in the other, this yields 3 - 5 = -2, which places this one
		// first.
		return (int) (o.getWirelessClientCount() - wirelessClientCount);
	}

}
