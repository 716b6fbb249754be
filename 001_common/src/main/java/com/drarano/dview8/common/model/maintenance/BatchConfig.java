/*
 * Serializable description of a batch configuration task: which templates to apply, on which
 * devices and when. Jackson leaves null fields out of its output, and Lombok generates accessors,
 * equals, hashCode and constructors.
 */
package com.drarano.dview8.common.model.maintenance;

import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.annotation.Transient;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@EqualsAndHashCode
@ToString
@JsonInclude(JsonInclude.Include.NON_NULL)
@AllArgsConstructor
@NoArgsConstructor
public class BatchConfig implements Serializable {
	
	@Transient
	private static final long serialVersionUID = 1L;

	/**
	 * The all-args constructor takes fields in declaration order, so reordering them changes its
	 * parameter list.
	 */
	private String taskType;
	
	private String configType;
	
	private String configTaskId;
	
	private List<ConfigurationTemplate> configTemplates;
	
	/**
	 * Kept as a plain string, so nothing here checks its format.
	 */
	private String executeTime;
	
	private List<ConfigDevice> devices;

}
