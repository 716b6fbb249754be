/*
 * A Lombok bean with no fields, so any two instances compare equal.
 */
package com.drarano.dview8.common.dto.alarm;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class DeviceToPortsDto {
}
