/*
 * Carries a grouped bar chart as nested lists of numeric values, together with the row and column
 * labels for them.
 */
package com.drarano.dview8.common.model.report;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class BarGroupChartData {
	
	private List<List<Double>> data;
	private List<String> rowKeys;
	private List<String> columnKeys;
	
}
