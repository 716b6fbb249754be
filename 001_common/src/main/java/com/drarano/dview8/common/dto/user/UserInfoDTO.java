/*
 * User profile with the same identity, verification, directory and privilege fields as UserDTO,
 * but with no role, token, login-status or error counters. Here createTime and updateTime are Long
 * values, not Date. Equality includes DViewDto state.
 */
package com.drarano.dview8.common.dto.user;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.user.DataAuthorityTree;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class UserInfoDTO extends DViewDto {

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
    private Long createTime;
    private Long updateTime;
}
