/*
 * Carries device categories in two forms, domain objects and DTOs, as one serializable value whose
 * accessors and constructors Lombok generates.
 */
package com.drarano.dview8.common.model.template;

import com.drarano.dview8.common.dto.template.DeviceCategoryDTO;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Transient;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class DeviceCategorys implements Serializable {
    @Transient
    private static final long serialVersionUID = 1L;
    /**
     * Jackson leaves this list out of JSON, so serialized output carries only the DTO list.
     */
    @JsonIgnore
    private List<DeviceCategory>    deviceCategoryDomains;
    private List<DeviceCategoryDTO> deviceCategories;
}
