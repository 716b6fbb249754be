/*
 * Converts login and token state between the UserExpand model and UserDTO. Dates on the model are
 * turned into epoch-millisecond numbers on the DTO. toDto fills both the lastLoginTime object and
 * a derived timestamp. toModel reads only the object, so the timestamp is one-way. Error count and
 * the app and token values with their expiration times are copied unchanged in both directions.
 */
package com.drarano.dview8.common.assembler.user;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.user.UserDTO;
import com.drarano.dview8.common.model.user.UserExpand;

import java.util.Date;

/**
 * UserDtoAssembler
 * <p>
 * 描述 : UserDTO和其model的转换
 */
public class UserDtoAssembler extends DViewDtoAssembler<UserDTO, UserExpand> {

    @Override
    public UserDTO toDto(UserExpand user) {
        // For a null user, an empty DTO is returned with every field at its default.
        UserDTO userDTO = new UserDTO();
        if (user == null) {
            return userDTO;
        }
        userDTO.setUserId(user.getUserId());
        userDTO.setLastLoginTime(user.getLastLoginTime());
        // The timestamp is derived through Date.getTime() only when a login time exists. For
        // example, a login time 1000 ms after the epoch gives 1000L; with no login time the field
        // stays unset.
        if (user.getLastLoginTime() != null) {
            userDTO.setLastLoginTimeTimestamp(user.getLastLoginTime().getTime());
        }
        userDTO.setErrorCount(user.getErrorCount());
        // lastErrorTime is carried only as epoch milliseconds on the DTO. A null error time leaves
        // the DTO field unset instead of throwing.
        if (user.getLastErrorTime() != null) {
            userDTO.setLastErrorTime(user.getLastErrorTime().getTime());
        }
        userDTO.setAppToken(user.getAppToken());
        userDTO.setAppTokenExpirationTime(user.getAppTokenExpirationTime());
        userDTO.setTokenExpirationTime(user.getTokenExpirationTime());
        userDTO.setToken(user.getToken());
        return userDTO;
    }

    @Override
    public UserExpand toModel(UserDTO userDTO) {
        // There is no null guard on userDTO, so a null argument throws on the first getter call.
        UserExpand user = new UserExpand();
        user.setUserId(userDTO.getUserId());
        user.setErrorCount(userDTO.getErrorCount());
        // Epoch milliseconds are turned back into a Date, so 1000L becomes a Date 1000 ms after
        // the epoch. A null value leaves the model's error time unset.
        if (userDTO.getLastErrorTime() != null) {
            user.setLastErrorTime(new Date(userDTO.getLastErrorTime()));
        }
        // The login time comes from the DTO's lastLoginTime object. lastLoginTimeTimestamp is not
        // consulted, so changing only the timestamp has no effect on the model.
        user.setLastLoginTime(userDTO.getLastLoginTime());
        user.setToken(userDTO.getToken());
        user.setAppToken(userDTO.getAppToken());
        user.setAppTokenExpirationTime(userDTO.getAppTokenExpirationTime());
        user.setTokenExpirationTime(userDTO.getTokenExpirationTime());
        return user;
    }

}
