/*
 * User record carried between layers: identity and contact fields, verification and reset flags,
 * links to Active Directory and OpenID, a privilege tree, role data, failed-login counters, and
 * web and app tokens. Times are partly Date and partly Long timestamps, so check which form a
 * field uses before converting. Equality includes DViewDto state.
 */
package com.drarano.dview8.common.dto.user;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.user.DataAuthorityTree;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.Date;
import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class UserDTO extends DViewDto {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String userName;
    private String passWord;
    private String nickname;
    private String email;
    private String phone;
    private String address;
    private String description;
    private String logo;
    private String loginIp;
    private Integer type;
    private Integer status;
    private Boolean isEmailActivate;
    private Boolean isReset;
    private Boolean isVerifyToken;
    private Long verifyTokenTime;
    private String adId;
    private String openIDUrl;
    private String openIDUserId;
    private List<DataAuthorityTree> privilege;
    private String roleId;
    private Integer roleLevel;
    private String roleName;
    private Integer countNetwork;
    /**
     * Creation and update times exist only as Long timestamps here, with no Date counterpart.
     */
    private Long creatTimeTimestamp;
    private Long updateTimeTimestamp;
    private Date lastLoginTime;
    private Long lastLoginTimeTimestamp;
    private Integer errorCount;
    private Long lastErrorTime;
    /**
     * The web token and the app token each carry their own expiration Date.
     */
    private String token;
    private Date tokenExpirationTime;
    private String appToken;
    private Date appTokenExpirationTime;
    /** 0 未登录, 1 网页登录, 2 App登录, 3 网页和App都登录 */
    private Integer loginStatus;
}
