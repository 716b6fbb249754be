/*
 * Pairs a configuration category's id and name with a template's id and name in one serializable
 * Lombok bean.
 */
package com.drarano.dview8.webapi.dto.output.maintenance;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class ConfigCategoryTemplate implements Serializable{
	private static final long serialVersionUID = 1L;

	private String configCategoryId;
	private String configCategoryName;
	private String configTemplateId;
	private String configTemplateName;
}
