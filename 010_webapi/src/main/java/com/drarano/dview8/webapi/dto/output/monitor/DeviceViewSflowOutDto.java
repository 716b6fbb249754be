/*
 * Lombok generates getters, setters, equals, hashCode, toString and both constructors for this
 * sFlow row of text and time values.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class DeviceViewSflowOutDto {
  private String interfaceType;
  private String index;
  private String rx;
  private String tx;
  private Long counterLastReceiveTime;
  private Long sampleLastReceiveTime;
}
