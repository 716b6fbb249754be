/*
 * Bundles a configuration template with its category and vendor template, all as full model
 * objects, so a caller gets all three in one value. Lombok equality compares the three.
 */
package com.drarano.dview8.common.dto.template;

import com.drarano.dview8.common.model.template.ConfigurationCategory;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.VendorTemplate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ConfigTemplateCategoryDTO {

    private ConfigurationCategory category;
    private ConfigurationTemplate template;
    private VendorTemplate vendor;
}
