/*
 * Ties a device id, IP and network id to a protocol type and login fields, all plain strings.
 */
package com.drarano.dview8.common.model.script;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class DeviceScriptProtocol {
	private String id;
	private String deviceId;
	private String deviceIp;
	private String networkId;
	private String protocolType;
	private String userName;
	private String password;
}
