/*
 * Holds five device tallies by state. Lombok @Data generates accessors, equals, hashCode and
 * toString, and the two constructors build it either empty or fully filled.
 */
package com.drarano.dview8.common.model.device;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Transient;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceCount
implements Serializable
{
    @Transient
    private static final long serialVersionUID = 1L;
    /**
     * The counts are primitive longs, so an unset count reads as 0, never null.
     */
    private long managedCount;
    private long discoveryCount;
    private long ignoredCount;
    private long conflictedCount;
    private long unManagedCount;
  }
