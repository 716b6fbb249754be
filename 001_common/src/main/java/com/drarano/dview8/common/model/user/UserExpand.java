/*
 * Holds per-user login state as a MongoDB document in the DView8_UserExpand collection, keyed by
 * the user id: last login time, separate web and app tokens each with an expiry time, and the
 * failed-login count with the time of the last failure. Lombok supplies the accessors and both
 * constructors.
 */
package com.drarano.dview8.common.model.user;

import java.io.Serializable;
import java.util.Date;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * UserExpand 用户扩展实体类
 *
 */
@Document(collection = "DView8_UserExpand")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class UserExpand implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * 用户id,与user集合的id对应
     */
    @Id
    private String userId;

    /**
     * 最后登录时间
     */
    private Date lastLoginTime;

    /**
     * 用户的Token信息
     */
    private String token;

    /**
     * Token过期时间
     */
    private Date tokenExpirationTime;

    /**
     * 登录错误次数
     */
    private Integer errorCount;

    /**
     * 错误登录时间
     */
    private Date lastErrorTime;

    /**
     * APP Token
     */
    private String appToken;

    /**
     * APP Token过期时间
     */
    private Date appTokenExpirationTime;
}
