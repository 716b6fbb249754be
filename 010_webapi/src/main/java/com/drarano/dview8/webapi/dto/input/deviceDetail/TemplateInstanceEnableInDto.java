/*
 * Holds an instance id and an on/off flag used to switch a template instance.
 */
package com.drarano.dview8.webapi.dto.input.deviceDetail;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class TemplateInstanceEnableInDto implements Serializable {
    private static final long serialVersionUID = 1L;
    private String instanceId;
    /**
     * Being a boxed Boolean, an unset flag is null rather than false.
     */
    private Boolean isOpen;
}
