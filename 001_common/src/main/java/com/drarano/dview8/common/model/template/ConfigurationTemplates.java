/*
 * Carries a set of configuration templates both as domain objects and as DTOs, with accessors and
 * both constructors generated by Lombok.
 */
package com.drarano.dview8.common.model.template;

import com.drarano.dview8.common.dto.template.ConfigurationTemplateDTO;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ConfigurationTemplates implements Serializable{
    private static final long serialVersionUID = 1L;

    /**
     * Jackson skips this list, so JSON output carries only the DTO list below.
     */
    @JsonIgnore
    private List<ConfigurationTemplate> configTemplateDomains;

    private List<ConfigurationTemplateDTO> configTemplates;
}
