/*
 * Describes one module of a stacked device panel, with its size, logo, SVG markup and ports, as a
 * serializable Lombok data holder.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import java.io.Serializable;
import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceStackPanelOutDto implements Serializable {
    private static final long serialVersionUID = -5386988075593831278L;


    private Integer index;
    private String  moduleType;
    private Integer height;
    private Float   width;
    private String  logo;
    /**
     * Primitive booleans default to false, and Lombok names their getters isVerticalPendulum and
     * isSupportErrorDisabled.
     */
    private boolean verticalPendulum;
    private List<DevicePortWithFlowOutDto> ports;
    private String  svgStr;
    private boolean supportErrorDisabled;

}
