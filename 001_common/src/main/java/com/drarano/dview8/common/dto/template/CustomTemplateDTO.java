/*
 * Custom view of a configuration template, with ids and name of its category, description, model,
 * two flags and its CustomItem list.
 */
package com.drarano.dview8.common.dto.template;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class CustomTemplateDTO {

    private String configId;
    private String configCategoryId;
    private String configCategory;
    private String description;
    private String model;
    /**
     * Primitive booleans, so both flags default to false when not set.
     */
    private boolean table;
    private boolean customViewConfig;
    private List<CustomItem> configItems;
}
