/*
 * Serializable bean that pairs a device's monitor set with its port set, with Lombok generating
 * accessors, equals, hashCode and toString.
 */
package com.drarano.dview8.common.model.monitor;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceAllMonitors implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private DeviceMonitorsSet monitorsSet;
	private DevicePortsSet portsSet;
}
