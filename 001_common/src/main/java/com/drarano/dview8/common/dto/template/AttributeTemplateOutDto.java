/*
 * Output view of an attribute template, with its category and vendor names, description and
 * attribute list. Lombok generates accessors and both constructors.
 */
package com.drarano.dview8.common.dto.template;

import com.drarano.dview8.common.model.template.BasicAttribute;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class AttributeTemplateOutDto {
    private String id;
    private String name;
    private String attributeCategoryId;
    private String attributeCategoryName;
    private String vendorTemId;
    private String vendorName;
    private String description;
    private List<BasicAttribute> attributes;
    /**
     * The false default applies only through the no-argument constructor. The all-arguments
     * constructor stores whatever it is passed, including null.
     */
    private Boolean isOpen = false;
}
