/*
 * Pairs an attribute template with its category, both as model objects, so both travel in one
 * value. With no DViewDto base, Lombok equality compares just these two.
 */
package com.drarano.dview8.common.dto.template;

import com.drarano.dview8.common.model.template.AttributeCategory;
import com.drarano.dview8.common.model.template.AttributeTemplate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class AttributeTemplateCategoryDTO {

    private AttributeCategory category;
    private AttributeTemplate template;
}
