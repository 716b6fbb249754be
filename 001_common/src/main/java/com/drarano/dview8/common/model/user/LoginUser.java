/*
 * Bundles a logged-in user's identity, encrypted password, e-mail state, login type, organisation,
 * role with its level, version type and data-permission tree in one serializable object. Unlike
 * User, it holds a single permission tree for the user's own organisation rather than a list.
 */
package com.drarano.dview8.common.model.user;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 登录用户信息，Shiro的principal
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class LoginUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String userName;

    /**
     * 密文密码
     */
    private String passWord;
    private String email;
    private Boolean isEmailActivate;

    /**
     * 登录类型
     */
    private Integer loginType;
    private String orgId;
    private String orgName;
    private String roleId;
    private Integer roleLevel;

    /**
     * 版本类型
     */
    private String versionType;

    /**
     * 用户在所属组织内的数据权限
     */
    private DataAuthorityTree authority;
}
