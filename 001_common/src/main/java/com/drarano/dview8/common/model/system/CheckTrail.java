/*
 * Carries a single MAC address string, with Lombok accessors and constructors.
 */
package com.drarano.dview8.common.model.system;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class CheckTrail {
	private String mac;
}
