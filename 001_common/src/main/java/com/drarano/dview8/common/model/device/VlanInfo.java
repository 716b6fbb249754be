/*
 * Holds one VLAN's id, name, type, port status and interface index, all as strings, with Lombok
 * generating accessors and both constructors.
 */
package com.drarano.dview8.common.model.device;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class VlanInfo {
	private String vlanId;//Vlan Id
	private String vlanName;//Vlan Name
	private String vlanType;//Vlan类型
	private String vlanPortStatus;//Vlan端口状态标识
	private String ifIndex;//端口索引值

}
