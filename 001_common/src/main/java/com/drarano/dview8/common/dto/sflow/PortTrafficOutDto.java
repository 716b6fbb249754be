/*
 * Has no fields, so Lombok adds only a no-args constructor, equals, hashCode and toString.
 */
package com.drarano.dview8.common.dto.sflow;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class PortTrafficOutDto {
}
