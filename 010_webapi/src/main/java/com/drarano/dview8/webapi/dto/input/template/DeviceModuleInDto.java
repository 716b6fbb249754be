/*
 * Carries a device module's identifiers, hardware version, image, owning device type id and panel
 * template, with Lombok-generated accessors and constructors.
 */
package com.drarano.dview8.webapi.dto.input.template;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.template.PanelTemplate;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class DeviceModuleInDto extends DViewDto {
    /**
     * Being static, it is excluded from the all-args constructor, which takes eight arguments in
     * declaration order, from id through panelTemplate.
     */
    private static final long serialVersionUID = 1L;
    private String id;

    private String soid;

    private String name;

    private String hardwareVersion;

    private String image;

    private String description;

    private String deviceTypeId;

    private PanelTemplate panelTemplate;
}
