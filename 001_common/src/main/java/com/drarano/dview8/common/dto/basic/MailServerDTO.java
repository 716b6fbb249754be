/*
 * Holds the settings of an outgoing mail server: host name, port, sender address and name, login
 * credentials, authentication, encoding and security types, the owning organization id and a web
 * server domain.
 */
package com.drarano.dview8.common.dto.basic;

import com.drarano.dview8.common.core.base.DViewDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.Date;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class MailServerDTO extends DViewDto {

    private static final long serialVersionUID = 1L;

    private String mailServerId;
    private String serverName;
    /**
     * The port is an Integer, so it is null when not set.
     */
    private Integer port;
    private String fromEmail;
    private String fromName;
    private String userName;
    private String password;
    private String authentication;
    private String encodingType;
    private String securityType;
    private String orgId;
    private String webServerDomain;
    private Date createTime;
    private Date updateTime;
}
