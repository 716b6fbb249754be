/*
 * Lombok-generated bean that pairs a list of target device ids with one template id and the
 * binding variables supplied for that template.
 */
package com.drarano.dview8.webapi.dto.input.device;

import com.drarano.dview8.common.model.template.BindingVariable;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceTemplateCriteriaInDto {
    private List<String> deviceIds;
    private String templateId;
    private List<BindingVariable> bindingVariables;
}
