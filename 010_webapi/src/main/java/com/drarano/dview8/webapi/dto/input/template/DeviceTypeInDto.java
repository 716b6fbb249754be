/*
 * Input holder describing a device type by id, name, description, category id and built-in flag.
 */
package com.drarano.dview8.webapi.dto.input.template;

import com.drarano.dview8.common.core.base.DViewDto;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceTypeInDto extends DViewDto {
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    private String description;
    private String deviceCategoryId;
    /**
     * Boxed Boolean, so an omitted flag stays null rather than false.
     */
    private Boolean isBuiltIn;
}
