/*
 * Lombok bean grouping one probe id with lists of network ids, device ids and device templates;
 * unlike its neighbours it is not Serializable.
 */
package com.drarano.dview8.common.model.probe;

import com.drarano.dview8.common.model.template.DeviceTemplate;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ProbeRelational {
	private String probeId;

	private List<String> networkIds;

	private List<String> deviceIds;

	private List<DeviceTemplate> deviceTemplates;
}
