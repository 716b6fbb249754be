/*
 * Input holder for a center device and an int jump value, with Lombok generating accessors and
 * both constructors.
 */
package com.drarano.dview8.webapi.dto.input.topology;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.device.BasicDevice;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class TopoNextNodeInDto extends DViewDto {
    private static final long serialVersionUID = 1L;
    private BasicDevice centerDevice;
    /**
     * Primitive, so an omitted value reads as 0, never null.
     */
    private int jump;
}
