/*
 * Wraps a list of UserInfoDTO objects, so a whole user list can be passed as one serializable
 * value.
 */
package com.drarano.dview8.common.model.user;

import com.drarano.dview8.common.dto.user.UserInfoDTO;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 用户列表
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Users implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<UserInfoDTO> users;
}
