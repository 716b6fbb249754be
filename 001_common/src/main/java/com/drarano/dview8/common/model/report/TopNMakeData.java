/*
 * Pairs an int count with a double value; both are 0 after the no-args constructor.
 */
package com.drarano.dview8.common.model.report;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class TopNMakeData {
	private int count;
	private double value;
}
