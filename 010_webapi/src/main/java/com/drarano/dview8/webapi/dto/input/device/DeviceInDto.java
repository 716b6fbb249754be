/*
 * Input object carrying a device ID and configuration type; Lombok generates accessors, equality
 * and both constructors.
 */
package com.drarano.dview8.webapi.dto.input.device;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Transient;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceInDto implements Serializable {
    @Transient
    private static final long serialVersionUID = 4160427539208021536L;

    private String deviceId;
    
    private String configType;
}
