/*
 * Wraps a list of ping hour records. A batch of device ping statuses can then move as one
 * serializable object.
 */
package com.drarano.dview8.common.model.monitor;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class DevicePingStatuses implements Serializable{

	private static final long serialVersionUID = 1L;
	private List<PingHourExtension> devicePingStatuses;
}
