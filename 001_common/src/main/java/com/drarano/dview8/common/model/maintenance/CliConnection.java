/*
 * Saves a user's CLI connection entry in DView8_CliConnection: a name, target IP, port and
 * protocol, login user name, and the site and network it belongs to.
 */
package com.drarano.dview8.common.model.maintenance;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_CliConnection")
public class CliConnection {

    @Id
    private String id;

    private String userId;

    private String name;

    private String ip;

    /**
     * A String here, unlike the Integer ports of the server classes.
     */
    private String port;

    private String protocol;

    private String userName;

    private String site;

    private String siteName;

    private String networkId;

    private Date createTime;

    private Date updateTime;

}
