/*
 * Carries one chart entry: a type name, a count, and lists of words and severity strings.
 */
package com.drarano.dview8.common.model.report;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ChartData {
	
	private String genericType;
	
	private int count;
	
	private List<String> words;
	
	private List<String> severitys;
	
}
