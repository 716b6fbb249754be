/*
 * Holds one device id paired with one interface index, both as strings, with Lombok-generated
 * accessors, equals/hashCode and both constructors.
 */
package com.drarano.dview8.common.dto.report;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceIdIndexDTO {
    private String deviceId;
    private String ifIndex;

}
