/*
 * Input holder for a user-defined topology: id, name, description, level fields, display type,
 * center device, device list and two boolean flags, all through Lombok-generated accessors.
 */
package com.drarano.dview8.webapi.dto.input.topology;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.device.BasicDevice;
import com.drarano.dview8.webapi.dto.input.device.TopoBasicDevice;
import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * @ClassName TopoUserInDto
 * @Description 用户自定义组网实体类
 */
@lombok.Data
@AllArgsConstructor
@NoArgsConstructor
public class TopoUserInDto extends DViewDto {
    private static final long serialVersionUID = 1L;
    private String customizedTopoId;
    private String name;
    private String description;
    /**
     * Boxed, so it can be null when absent, unlike sync and privateTopo, which default to false.
     */
    private Boolean update;
    private String level;
    private String levelId;
    /**
     * Set to "star" only by the no-args constructor; the all-args constructor stores whatever is
     * passed, null included.
     */
    private String displayType = "star";
    private BasicDevice centerDevice;
    private List<TopoBasicDevice> devices;
    private boolean sync;
    private boolean privateTopo;
}
