/*
 * Converts full user profiles between the User model and UserInfoDTO. Create and update times are
 * Dates on the model and epoch-millisecond numbers on the DTO, and a null time is left unset.
 * Other profile fields, including passWord, privilege and adId, are copied unchanged. Both
 * directions apply the same rule to verifyTokenTime: a value that is null or below 5 becomes 15.
 * Converting twice therefore yields a stable value.
 */
package com.drarano.dview8.common.assembler.user;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.user.UserInfoDTO;
import com.drarano.dview8.common.model.user.User;

import java.util.Date;

/**
 * UserInfo和userInfoDTO的转换
 */
public class UserInfoDTOAssembler extends DViewDtoAssembler<UserInfoDTO, User> {

    @Override
    public UserInfoDTO toDto(User model) {
        // The model must not be null, since every field is read without a guard.
        UserInfoDTO dto = new UserInfoDTO();
        dto.setAddress(model.getAddress());
        // Date.getTime() turns the creation Date into epoch milliseconds. When there is no
        // creation time, the DTO field keeps its default.
        if (model.getCreateTime() != null) {
            dto.setCreateTime(model.getCreateTime().getTime());
        }
        dto.setDescription(model.getDescription());
        dto.setEmail(model.getEmail());
        dto.setIsEmailActivate(model.getIsEmailActivate());
        dto.setIsReset(model.getIsReset());
        dto.setIsVerifyToken(model.getIsVerifyToken());
        dto.setLoginIp(model.getLoginIp());
        dto.setLogo(model.getLogo());
        dto.setNickname(model.getNickname());
        dto.setOpenIDUrl(model.getOpenIDUrl());
        dto.setOpenIDUserId(model.getOpenIDUserId());
        // The password field is copied as-is in both directions; this class applies no
        // transformation.
        dto.setPassWord(model.getPassWord());
        dto.setPhone(model.getPhone());
        dto.setStatus(model.getStatus());
        dto.setType(model.getType());
        if (model.getUpdateTime() != null) {
            dto.setUpdateTime(model.getUpdateTime().getTime());
        }
        dto.setUserId(model.getUserId());
        dto.setUserName(model.getUserName());
        dto.setPrivilege(model.getPrivilege());
        dto.setAdId(model.getAdId());
        // A value of 5 or more passes through, so 5 stays 5 and 30 stays 30. Null or anything
        // below 5, such as 3, is replaced by 15L.
        if(model.getVerifyTokenTime() != null && model.getVerifyTokenTime() >= 5) {
            dto.setVerifyTokenTime(model.getVerifyTokenTime());
        } else {
            dto.setVerifyTokenTime(15L);
        }
        return dto;
    }

    @Override
    public User toModel(UserInfoDTO dto) {
        // The DTO must not be null, since every getter is called without a guard.
        User model = new User();
        model.setAddress(dto.getAddress());
        if (dto.getCreateTime() != null) {
            // Epoch milliseconds become a Date again, the inverse of the getTime() call in toDto.
            model.setCreateTime(new Date(dto.getCreateTime()));
        }
        model.setDescription(dto.getDescription());
        model.setEmail(dto.getEmail());
        model.setIsEmailActivate(dto.getIsEmailActivate());
        model.setIsReset(dto.getIsReset());
        model.setIsVerifyToken(dto.getIsVerifyToken());
        model.setLoginIp(dto.getLoginIp());
        model.setLogo(dto.getLogo());
        model.setNickname(dto.getNickname());
        model.setOpenIDUrl(dto.getOpenIDUrl());
        model.setOpenIDUserId(dto.getOpenIDUserId());
        model.setPassWord(dto.getPassWord());
        model.setPhone(dto.getPhone());
        model.setStatus(dto.getStatus());
        model.setType(dto.getType());
        if (dto.getUpdateTime() != null) {
            model.setUpdateTime(new Date(dto.getUpdateTime()));
        }
        model.setUserId(dto.getUserId());
        model.setUserName(dto.getUserName());
        model.setPrivilege(dto.getPrivilege());
        model.setAdId(dto.getAdId());
        // This is the same floor-and-default rule as in toDto, so a DTO value of 2 is stored on
        // the model as 15 and 5 is kept as 5.
        if(dto.getVerifyTokenTime() != null&&dto.getVerifyTokenTime() >= 5) {
            model.setVerifyTokenTime(dto.getVerifyTokenTime());
        } else {
            model.setVerifyTokenTime(15L);
        }
        return model;
    }

}
