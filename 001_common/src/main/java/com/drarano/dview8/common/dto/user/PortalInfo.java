/*
 * Has no fields; Lombok supplies just a no-args constructor, equals, hashCode and toString.
 */
package com.drarano.dview8.common.dto.user;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class PortalInfo {
}
