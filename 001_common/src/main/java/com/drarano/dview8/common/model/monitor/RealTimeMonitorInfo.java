/*
 * Plain data holder for one real-time monitoring record; Lombok generates accessors, equality, and
 * no-argument and all-field constructors.
 */
package com.drarano.dview8.common.model.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class RealTimeMonitorInfo {
  private String deviceId;
  private String monitorType;
  private String ifIndex;
  private String userId;
  private String categoryType;
  private long timestamp;
}
