/*
 * Holds how to reach a device for scripts: the device id, IP and network, the protocol type, and
 * the user name and password used to log in.
 */
package com.drarano.dview8.common.dto.script;

import com.drarano.dview8.common.core.base.DViewDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class DeviceScriptProtocolDto extends DViewDto {

    private static final long serialVersionUID = 1L;

    private String id;
    private String deviceId;
    private String deviceIp;
    private String networkId;
    private String protocolType;
    private String userName;
    private String password;
}
