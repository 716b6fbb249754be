/*
 * Request fields for a user list: single text values for name, nickname, authority id, email and
 * role id, and integer type and status.
 */
package com.drarano.dview8.webapi.dto.input.user;

import com.drarano.dview8.common.core.base.DViewDto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 【请求】用户列表
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class UserTableInDto extends DViewDto {

    private static final long serialVersionUID = 1L;

    /**
     * 用户名称
     */
    private String userName;

    /**
     * 用户昵称
     */
    private String nickname;

    /**
     * 用户权限标识
     */
    private String authorityId;

    /**
     * 邮箱
     */
    private String email;

    /**
     * 用户类型
     */
    private Integer type;

    /**
     * 角色id
     */
    private String roleId;

    /**
     * 状态
     */
    private Integer status;

    /**
     * 设备id
     */
    private List<String> deviceIds;

    /**
     * 登录状态
     */
    private List<Integer> loginStatus;
}
