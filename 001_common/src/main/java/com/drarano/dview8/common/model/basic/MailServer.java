/*
 * Holds the settings of one outgoing mail server as a document of DView8_MailServer. Lombok's
 * all-arguments constructor takes the fields in declaration order, so reordering fields changes
 * its parameter order.
 */
package com.drarano.dview8.common.model.basic;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/** 邮件服务器信息 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_MailServer")
public class MailServer {

    /**
     * Spring Data maps this field to the document's _id.
     */
    @Id
    private String mailServerId;

    private String serverName;

    private Integer port;

    private String fromEmail;

    private String fromName;

    private String userName;

    private String password;

    private String authentication;

    private String encodingType;

    private String securityType;

    /**
     * 所属组织机构ID
     */
    private String orgId;

    /**
     * Address of the web server, used to build the links sent in mails.
     */
    private String webServerDomain;

    private Date createTime;

    private Date updateTime;

}
