/*
 * Adds an snmpPrivilege string to PingHour; equals and hashCode also call PingHour's versions, so
 * inherited fields count too.
 */
package com.drarano.dview8.common.model.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
public class PingHourExtension extends PingHour {
	private static final long serialVersionUID = 1L;
	
	private String snmpPrivilege;
}
