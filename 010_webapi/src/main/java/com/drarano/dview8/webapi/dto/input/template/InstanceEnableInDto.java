/*
 * Input holder naming a device, a template and the template's type, plus an isOpen flag, with
 * Lombok-generated accessors and constructors.
 */
package com.drarano.dview8.webapi.dto.input.template;

import com.drarano.dview8.common.core.base.DViewDto;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class InstanceEnableInDto extends DViewDto {
    private static final long serialVersionUID = 1L;
    private String deviceId;
    private String templateId;
    private String templateType;
    private Boolean isOpen;
}
