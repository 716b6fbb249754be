/*
 * Carries an attribute category with its list of basic attributes; Lombok generates accessors,
 * equality and constructors.
 */
package com.drarano.dview8.webapi.dto.input.template;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.template.BasicAttribute;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class AttributeCategoryInDto extends DViewDto {
    /**
     * Static fields are left out of the all-args constructor, so it takes five arguments.
     */
    private static final long serialVersionUID = 1L;
    private String id;

    private String name;

    private String description;

    /**
     * Lombok names this wrapper's getter getIsBuiltIn(), not isBuiltIn().
     */
    private Boolean isBuiltIn;

    private List<BasicAttribute> attributes;
}
