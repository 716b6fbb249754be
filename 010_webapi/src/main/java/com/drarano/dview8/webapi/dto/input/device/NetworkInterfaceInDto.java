/*
 * Adds interface and VLAN criteria to the inherited device filters; its generated all-argument
 * constructor takes only the nine fields declared here.
 */
package com.drarano.dview8.webapi.dto.input.device;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class NetworkInterfaceInDto extends NetworkInDto {
	private String ipAddrRange;
	private String interfaceIndex;
	private String interfaceName;
	private String interfaceMac;
	private String vlanId;
	private String vlanName;
	private String vlanType;
	private String vlanPortStatus;
	private String connectedMac;
}
