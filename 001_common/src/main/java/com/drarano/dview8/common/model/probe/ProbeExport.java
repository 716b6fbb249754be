/*
 * Flat Lombok bean holding one probe's status, name, binding and core server IPs, location, and
 * discovered and managed device counts.
 */
package com.drarano.dview8.common.model.probe;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ProbeExport {
	private String status;
	private String probe_Name;
	private String binding_IP;
	private String location;
	private Integer discover_Device;
	private Integer managed_Device;
	private String core_Server_IP;
}
