/*
 * Counts items of one named type and sorts such counts from highest to lowest.
 */
package com.drarano.dview8.common.model.report;

import lombok.Data;

@Data
public class DataTypeCount implements Comparable<DataTypeCount> {

	// Orders by type count, highest first.
	@Override
	public int compareTo(DataTypeCount o) {
		// With counts 7 here and 4 there, this yields 4 - 7 = -3, so 7 sorts first.
		return o.getTypeCount() - typeCount;
	}

	private String typeName;
	
	private int typeCount;
	
}
