/*
 * Stores a user account in DView8_User: login name and encrypted password, profile details, type
 * and status, a soft-delete flag, activation, reset and token flags, links to an AD server and an
 * OpenID identity, data-permission trees per organisation, and timestamps.
 */
package com.drarano.dview8.common.model.user;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 用户
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_User")
public class User implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    @Id
    private String userId;
    private String userName;

    /**
     * 密码（密文）
     */
    private String passWord;
    private String nickname;
    private String email;
    private String phone;
    private String address;
    private String description;
    private String logo;
    private String loginIp;

    /**
     * 用户类型，见DViewConstant.UserType
     */
    private Integer type;

    /**
     * 用户状态
     */
    private Integer status;

    /**
     * 是否已删除（软删除）；查询以 isDelete != true 过滤，故默认写入false
     */
    private Boolean isDelete = false;
    /**
     * isDelete gets its false default from its initialiser, which the no-args constructor keeps.
     * The all-args constructor overwrites it with whatever is passed, including null. These three
     * flags have no initialiser and start as null.
     */
    private Boolean isEmailActivate;
    private Boolean isReset;
    private Boolean isVerifyToken;

    /**
     * Token校验时长
     */
    private Long verifyTokenTime;

    /**
     * AD认证服务器ID
     */
    private String adId;
    /**
     * Together with adId, these fields record which external identity, if any, the account is tied
     * to.
     */
    private String openIDUrl;
    private String openIDUserId;

    /**
     * 数据权限
     */
    private List<DataAuthorityTree> privilege;
    private Date createTime;
    private Date updateTime;
}
