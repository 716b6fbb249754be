/*
 * Pairs a device with a configuration entry, the entry's type and method, and a quick-config
 * template, along with the protocol, port and credentials used for the connection.
 */
package com.drarano.dview8.common.dto.device;

import com.drarano.dview8.common.dto.template.ConfigurationTemplateDTO;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceBatchConfigDto {

    private String deviceId;
    private String configId;
    private String configName;
    /** Advanced Config / Quick Config */
    private String configType;

    private String method;
    private ConfigurationTemplateDTO quickConfig;
    private String protocolType;
    private Integer port;
    private String userName;
    private String password;
}
