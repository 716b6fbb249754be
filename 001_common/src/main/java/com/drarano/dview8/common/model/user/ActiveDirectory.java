/*
 * Stores one Active Directory server of an organisation in DView8_ActiveDirectory, with its
 * address, an alias of that address for queries, port and domain.
 */
package com.drarano.dview8.common.model.user;

import java.io.Serializable;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Active Directory 认证服务器
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_ActiveDirectory")
public class ActiveDirectory implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    @Id
    private String id;

    /**
     * 所属组织ID
     */
    private String orgId;

    /**
     * AD服务器地址
     */
    private String server;

    /**
     * 服务器地址的IPv6无冒号形式，用于查询
     */
    private String ipAlias;
    /**
     * An Integer, so an unset port stays null rather than defaulting to any number.
     */
    private Integer port;

    /**
     * 域名
     */
    private String domain;
}
