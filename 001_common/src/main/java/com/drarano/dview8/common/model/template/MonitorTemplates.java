/*
 * Holds a set of monitor templates in two forms, domain objects and DTOs.
 */
package com.drarano.dview8.common.model.template;

import com.drarano.dview8.common.dto.template.MonitorTemplateDTO;
import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class MonitorTemplates implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Jackson skips the domain list in both directions, so JSON carries only the DTO list.
     */
    @JsonIgnore
    private List<MonitorTemplate> monitorTemplateDomains;

    private List<MonitorTemplateDTO> monitorTemplates;

}
