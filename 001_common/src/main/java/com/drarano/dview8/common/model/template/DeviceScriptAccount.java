/*
 * Holds the login details a script uses on a device: protocol, credentials, timeout, the prompts
 * expected at login, password and command stages, and named variables.
 */
package com.drarano.dview8.common.model.template;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 脚本执行时设备的登录账号
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DeviceScriptAccount implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String protocolType;
    private String userName;
    private String password;
    /**
     * Nothing initialises this map, so it may be null as well as empty.
     */
    private Map<String, String> variables;
    private Integer timeout;
    private String loginPrompt;
    private String passwordPrompt;
    private List<String> commandPrompts;
}
