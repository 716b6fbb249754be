/*
 * Request body that carries a user id and an integer status, with Lombok supplying accessors and
 * both an empty and an all-fields constructor.
 */
package com.drarano.dview8.webapi.dto.input.user;

import com.drarano.dview8.common.core.base.DViewDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 【请求】用户状态
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class UserStatusInDto extends DViewDto {

    private static final long serialVersionUID = 1L;

    /**
     * 用户id
     */
    private String userId;

    /**
     * 状态
     */
    private Integer status;

}
