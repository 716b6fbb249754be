/*
 * Groups the monitor items to apply to one device, with extra attributes keyed by name. Each key
 * maps to a list of string maps.
 */
package com.drarano.dview8.common.model.monitor;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
@NoArgsConstructor
@AllArgsConstructor
public class DeviceMonitorsSet implements Serializable {

	private static final long serialVersionUID = 1L;
	private String deviceId;
	private List<MonitorItem> monitorItems;
	private Map<String, List<Map<String, String>>> complexAttr;
}
