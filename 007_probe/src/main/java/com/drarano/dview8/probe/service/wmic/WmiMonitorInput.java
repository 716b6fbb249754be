/*
 * Carries one monitor template's ids and its queries, keyed by query name, with each value stored
 * as namespace~WQL.
 */
package com.drarano.dview8.probe.service.wmic;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class WmiMonitorInput {

	private String monitorCategoryId;
	private String monitorTemplateId;
	private Map<String, String> name2InputCmdMap;

	public WmiMonitorInput() {}

}
