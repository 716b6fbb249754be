/*
 * Holds a device group's id, name and description, the level it sits at with that level's id, and
 * the ids of the devices the call concerns.
 */
package com.drarano.dview8.webapi.dto.input.monitor;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 设备组的新增、修改和移除设备入参
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DeviceGroupInDto {

    private String id;

    private String name;

    private String description;

    /**
     * organization / site / network
     */
    private String level;

    private String levelId;

    private List<String> deviceIds;
}
