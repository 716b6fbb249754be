/*
 * Pairs persisted TrapTemplate objects with their TrapTemplateDTO forms, and @JsonIgnore makes
 * Jackson write and read only the DTO list.
 */
package com.drarano.dview8.common.model.template;

import com.drarano.dview8.common.dto.template.TrapTemplateDTO;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 告警模板
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TrapTemplates implements Serializable {
	/**
	 * Java serialization still includes both lists, unlike the JSON form.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 模板
	 */
	@JsonIgnore
	private List<TrapTemplate> trapTemplateDomains;

	/**
	 * DTO
	 */
	private List<TrapTemplateDTO> trapTemplates;
}
