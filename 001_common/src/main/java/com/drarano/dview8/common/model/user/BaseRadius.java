/*
 * Describes one RADIUS server, typed as primary or secondary, by address, port, shared secret and
 * protocol. Radius embeds a list of these.
 */
package com.drarano.dview8.common.model.user;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 单个Radius服务器
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class BaseRadius implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * primary / secondary
     */
    private String type;
    private String server;
    private Integer port;
    private String secret;
    private String protocol;
}
