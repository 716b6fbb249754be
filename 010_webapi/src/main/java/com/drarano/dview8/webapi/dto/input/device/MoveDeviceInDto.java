/*
 * Input object carrying BasicDevice entries and a delete flag, with Lombok-generated accessors.
 */
package com.drarano.dview8.webapi.dto.input.device;

import com.drarano.dview8.common.model.device.BasicDevice;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class MoveDeviceInDto {
    private List<BasicDevice> devices;

    /**
     * Boxed Boolean, so it may be null.
     */
    private Boolean isDelete;
}
