/*
 * Pairs one device IP address with a list of monitor strings; Lombok generates accessors and
 * constructors.
 */
package com.drarano.dview8.common.model.log;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class IpMonitors {
	
	private String deviceIp;

	private List<String> monitors; 
}
