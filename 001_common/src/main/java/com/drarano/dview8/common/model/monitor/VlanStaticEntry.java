package com.drarano.dview8.common.model.monitor;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 *@ClassName: VlanStaticEntry 
 *<p>ClassDescription: vlan static entry
 * @param vlanId
 * @param vlanName
 * @param ports
 * @param untaggedPorts
 * @param forbiddenPorts
 *
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class VlanStaticEntry {
	private String vlanId;
	private String vlanName;
	/**
	 * Port lists are plain strings in the device's own naming; the lists may overlap.
	 */
	private List<String> ports;
	private List<String> untaggedPorts;
	private List<String> forbiddenPorts;
}
