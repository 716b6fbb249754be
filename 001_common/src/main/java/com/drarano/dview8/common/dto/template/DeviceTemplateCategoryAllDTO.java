/*
 * Full path of a device template in one value: vendor, device category, device type and the
 * template. The template is a DeviceTemplateCategoryDTO rather than a model object.
 */
package com.drarano.dview8.common.dto.template;

import com.drarano.dview8.common.model.template.DeviceCategory;
import com.drarano.dview8.common.model.template.DeviceType;
import com.drarano.dview8.common.model.template.VendorTemplate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceTemplateCategoryAllDTO {

    private VendorTemplate vendor;
    private DeviceCategory category;
    private DeviceType deviceType;
    private DeviceTemplateCategoryDTO template;
}
