/*
 * Bundles a monitor template with its monitor category and vendor template as model objects, in
 * the same shape as ConfigTemplateCategoryDTO for configuration.
 */
package com.drarano.dview8.common.dto.template;

import com.drarano.dview8.common.model.template.MonitorCategory;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.VendorTemplate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class MonitorTemplateCategoryDTO {

    private MonitorCategory category;
    private MonitorTemplate template;
    private VendorTemplate vendor;
}
