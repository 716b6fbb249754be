/*
 * Declares the user-management operations behind the web API. They cover adding, updating and
 * removing users, paged and full user listings, and data and network authority. They also handle
 * self-service edits of password, email, phone and logo, verification and activation mail,
 * preference settings, and switching organisation. Some methods wrap results in Result and others
 * return plain values or Boolean flags. Several declare checked exceptions, so callers must handle
 * them.
 */
package com.drarano.dview8.webapi.service.system;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.user.UserDTO;
import com.drarano.dview8.common.dto.user.UserInfoDTO;
import com.drarano.dview8.common.model.user.DataAuthorityTree;
import com.drarano.dview8.common.model.user.Users;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.user.NetworkAuthorityInDto;
import com.drarano.dview8.webapi.dto.input.user.UserBaseInfo;
import com.drarano.dview8.webapi.dto.input.user.UserPreferenceSettingsDto;
import com.drarano.dview8.webapi.dto.input.user.UserStatusInDto;
import com.drarano.dview8.webapi.dto.input.user.UserTableInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.user.CountUserStatusOutDto;
import com.drarano.dview8.webapi.dto.output.user.NetworkAuthorityOutDto;
import com.drarano.dview8.webapi.dto.output.user.UserAuthorityInfoOutDto;
import com.drarano.dview8.webapi.dto.output.user.UserAuthorityOutDto;
import com.drarano.dview8.webapi.dto.output.user.UserOrgInfoOutDto;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

public interface UserService {

	Result<String> addUser(UserInfoDTO userInfo) throws Exception;

	/**
	 * Batch counterpart of addUser. It returns a Users aggregate instead of a String and takes an
	 * extra activeOrg flag.
	 */
	Result<Users> addUsers(List<UserInfoDTO> userInfoList, boolean activeOrg) throws Exception;

	Result<Users> updateUsers(List<UserInfoDTO> userInfoList)throws Exception;

	Result<Void> removeUsers(List<String> list);

	/**
	 * Returns the page wrapped in Result, unlike getUsersByPage, which takes the same input type
	 * and returns the PageOutDto directly.
	 */
	Result<PageOutDto<UserDTO>> listUsersByPage(PagesInDto<UserTableInDto> pagesIndto);

	Result<List<UserInfoDTO>> listAllUsers();

	Result<List<UserInfoDTO>> listUsersByLevel();

	Result<List<UserInfoDTO>> listLogUsersByLevel();

	Result<UserDTO> showUser(String userId);

	List<UserDTO> showUsers(List<String> userIdList);

	/**
	 * Looks up authority for a given user id as a DataAuthorityTree. The no-argument overload
	 * further down returns an untyped list instead.
	 */
	DataAuthorityTree showUserAuthority(String userId);

	void resetPassword(String userId,String orgId);

	List<UserAuthorityInfoOutDto> showUserAuthorityInfo(String userId);

	void editUserStatus(UserStatusInDto userStatusInDto);

	CountUserStatusOutDto countUserStatus(UserTableInDto userTableInDto);

	List<NetworkAuthorityOutDto> showNetworkAuthority(String userId);

	void editNetworkAuthority(NetworkAuthorityInDto networkAuthorityInDto);

    void editUserInfo(UserBaseInfo userBaseInfo);

	/**
	 * Receives everything in a single String named data, with no separate user id or old and new
	 * password parameters.
	 */
	Boolean editPassword(String data);

	Boolean sendVerificationEmail(String email) throws Exception;

	/**
	 * Pairs the new address with a verification code rather than taking the address alone.
	 */
	Boolean editEmail(String email, String verifyCode);

	Boolean editPhone(String phone);

	Boolean editLogo(String logo);

	Boolean sendEmail(Integer type) throws Exception;

	Boolean editUserPassword(String userId, String email);

    /**
     * Overload with no user id, so the caller cannot name the user. It returns List<Object> rather
     * than a tree.
     */
    List<Object> showUserAuthority();

    Boolean editVerifyToken(Boolean flag,Long time);

    Boolean sendActivationEmail(String email) throws Exception;

	/**
	 * Turns an uploaded multipart file into a String and may throw a checked Exception.
	 */
	String getBase64(MultipartFile orgLogo) throws Exception;

    UserAuthorityOutDto getUserAuthority();

    Result<PageOutDto<UserDTO>> listNotificationUsersByPage(PagesInDto<UserTableInDto> pagesInDto);

    UserPreferenceSettingsDto showUserPreferenceSettings(String userId, String type, String module);

    Boolean updateUserPreferenceSettings(String userId,UserPreferenceSettingsDto userPreferenceSettingsDto);
    
    /**
     * Receives the servlet response alongside the target org id, so it can write to the response
     * as well as return a String.
     */
    String changeOrg(String targetOrgId,HttpServletResponse response);

	UserOrgInfoOutDto useOrg();

	/**
	 * 获取用户列表
	 */
	PageOutDto<UserDTO> getUsersByPage(PagesInDto<UserTableInDto> inDto);
	
	/**
	 * Takes an explicit id list with no paging, unlike listNotificationUsersByPage.
	 */
	List<UserDTO> showNotificationUsers(List<String> ids);

}
