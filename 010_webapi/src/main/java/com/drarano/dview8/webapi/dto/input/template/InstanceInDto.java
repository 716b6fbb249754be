/*
 * Minimal input holder identifying one device and one template by id.
 */
package com.drarano.dview8.webapi.dto.input.template;

import com.drarano.dview8.common.core.base.DViewDto;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class InstanceInDto extends DViewDto {
    private static final long serialVersionUID = 1L;
    /**
     * The Lombok all-args constructor takes deviceId then templateId, following field order.
     */
    private String deviceId;
    private String templateId;
}
