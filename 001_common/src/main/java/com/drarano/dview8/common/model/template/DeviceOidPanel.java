/*
 * Pairs a device model's OID, name, hardware version and description with its panel template as
 * one serializable value built by Lombok.
 */
package com.drarano.dview8.common.model.template;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class DeviceOidPanel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String deviceOid;
    private String modelName;
    private String hardwareVersion;
    private String description;
    /**
     * Holds the template object itself, whereas DeviceTemplate refers to a panel only by id.
     */
    private PanelTemplate panelTemplate;
}
