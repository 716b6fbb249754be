/*
 * Lombok bean holding an attribute template's identity, category, vendor template link,
 * description and BasicAttribute list.
 */
package com.drarano.dview8.webapi.dto.input.template;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.template.BasicAttribute;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * <pre>
 *  属性模板输入DTO
 * </pre>
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class AttributeTemplateInDto extends DViewDto {

    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    private String attributeCategoryId;

    private String vendorTemId;

    private String description;

    private List<BasicAttribute> attributes;

    /**
     * Starts as true only through the no-argument constructor; the all-fields constructor stores
     * what is passed, even null. Because it is a Boolean wrapper, Lombok names its accessors
     * getIsOpen and setIsOpen.
     */
    private Boolean isOpen = true;

    private Boolean isBuiltIn;

}
