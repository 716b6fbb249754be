/*
 * Wraps a list of per-device monitor sets. The whole batch can then be serialized or passed as a
 * single object.
 */
package com.drarano.dview8.common.model.monitor;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class DeviceMonitorsSets implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<DeviceMonitorsSet> deviceMonitorsSets;
}
