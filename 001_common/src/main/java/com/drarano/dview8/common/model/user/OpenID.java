/*
 * Stores one OpenID provider entry in DView8_OpenID with its URL, short name, logo and the id of
 * the user bound to it.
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
 * OpenID 认证提供方
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_OpenID")
public class OpenID implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * This is the Mongo _id. userId below is an ordinary field, so the mapping does not limit how
     * many entries name one user.
     */
    @Id
    private String id;

    /**
     * 提供方名称
     */
    private String provider;
    private String url;

    /**
     * 简称
     */
    private String abbreviation;
    private String logo;

    /**
     * 绑定的用户ID
     */
    private String userId;
}
