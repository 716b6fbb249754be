/*
 * Wrapper pairing SyslogTemplate documents with SyslogTemplateDTO objects in one serializable
 * value.
 */
package com.drarano.dview8.common.model.template;

import com.drarano.dview8.common.dto.template.SyslogTemplateDTO;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Transient;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class SyslogTemplates implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * Excluded from Jackson output, so only the syslogTemplates DTO list appears in JSON.
     */
    @JsonIgnore
    private List<SyslogTemplate> syslogTemplateDomains;
    private List<SyslogTemplateDTO> syslogTemplates;

}
