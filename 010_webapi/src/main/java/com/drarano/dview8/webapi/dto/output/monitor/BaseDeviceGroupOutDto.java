/*
 * Holds an id and name string; Lombok generates accessors, equals/hashCode, toString, and empty
 * and all-field constructors.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class BaseDeviceGroupOutDto {
  /**
   * The all-args constructor takes id first, then name, following field order.
   */
  private String id;
  private String name;
}
