/*
 * Holds the connection settings of an SMS server in DView8_SmsServer: host name, port, login and
 * receiver address.
 */
package com.drarano.dview8.common.model.basic;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_SmsServer")
public class SmsServer {

    @Id
    private String smsServerId;

    private String serverName;

    /**
     * Boxed Integer, so an unset port stays null instead of 0.
     */
    private Integer port;

    private String userName;

    private String password;

    private String receiverAddress;

    private Date createTime;

    private Date updateTime;

}
