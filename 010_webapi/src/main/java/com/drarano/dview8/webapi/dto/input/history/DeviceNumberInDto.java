/*
 * Mutable Lombok data holder pairing an id type with its ids and a device type.
 */
package com.drarano.dview8.webapi.dto.input.history;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public final class DeviceNumberInDto {
    private String idType;
    private List<String> ids;
    private String deviceType;
}
