package com.drarano.dview8.common.dto.template;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Element type of an exported template list, whatever kind of template it holds. The upload check
 * reads device template files through this type, so any keys are accepted.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TemplateDTO {
}
