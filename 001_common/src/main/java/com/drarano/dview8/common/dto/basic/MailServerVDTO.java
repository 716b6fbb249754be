/*
 * Holds mail server settings with a host, port, sender address, timeout and authentication name
 * and password, plus secure-connection details, a certificate file name and contents, and a key
 * password.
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
public class MailServerVDTO extends DViewDto {

    private static final long serialVersionUID = 1L;

    private String mailServerId;
    private String serverName;
    private Integer port;
    private String fromEmail;
    private Integer timeOut;
    private String authenticationName;
    private String password;
    private String secureConnectionDetails;
    private String fileName;
    private String sslCertificate;
    private String keyPassword;
    private Date createTime;
    private Date updateTime;
}
