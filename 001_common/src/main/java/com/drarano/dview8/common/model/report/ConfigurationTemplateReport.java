/*
 * Groups configuration profile reports under one configuration category name.
 */
package com.drarano.dview8.common.model.report;

import java.util.List;

import lombok.Data;

@Data
public class ConfigurationTemplateReport {
	
	private String configCategory;
	
	private List<ConfigProfileReport> profiles;

}
