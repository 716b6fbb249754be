/*
 * Exposes user-management HTTP endpoints under /dview8/api as a Spring REST controller, and every
 * handler hands its work to the injected UserService. Shiro @RequiresPermissions annotations guard
 * some handlers with user-management read or write permissions, while others carry no permission
 * annotation at all. Handlers that take @Valid input together with a BindingResult check it first
 * and return an INVALID_VALUE failure holding the first field error's default message, before any
 * logging or service call. Request tracing runs only while the static LogPrint.urlRequest flag is
 * set. Some service methods already return a Result, which is passed through unchanged; others
 * return plain values that the controller wraps with Utils.success.
 */
package com.drarano.dview8.webapi.controller.system;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.dto.user.UserDTO;
import com.drarano.dview8.common.dto.user.UserInfoDTO;
import com.drarano.dview8.common.model.user.DataAuthorityTree;
import com.drarano.dview8.common.model.user.Users;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.user.ForgetPasswordInDto;
import com.drarano.dview8.webapi.dto.input.user.NetworkAuthorityInDto;
import com.drarano.dview8.webapi.dto.input.user.ResetPassword;
import com.drarano.dview8.webapi.dto.input.user.UserBaseInfo;
import com.drarano.dview8.webapi.dto.input.user.UserEditInfo;
import com.drarano.dview8.webapi.dto.input.user.UserPassWordInDto;
import com.drarano.dview8.webapi.dto.input.user.UserPreferenceSettingsDto;
import com.drarano.dview8.webapi.dto.input.user.UserStatusInDto;
import com.drarano.dview8.webapi.dto.input.user.UserTableInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.user.CountUserStatusOutDto;
import com.drarano.dview8.webapi.dto.output.user.NetworkAuthorityOutDto;
import com.drarano.dview8.webapi.dto.output.user.UserAuthorityInfoOutDto;
import com.drarano.dview8.webapi.dto.output.user.UserAuthorityOutDto;
import com.drarano.dview8.webapi.dto.output.user.UserOrgInfoOutDto;
import com.drarano.dview8.webapi.service.system.UserService;
import com.drarano.dview8.webapi.utils.LogPrint;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.shiro.authz.annotation.Logical;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * @Description: System_User User Controller
 */
@RestController
@RequestMapping("/dview8/api")
@Api(tags = {"System_User"}, description = "User.")
public class UserController {

    // Shared by all handlers, both for the request traces gated by LogPrint.urlRequest and for the
    // validation-failure messages, which are logged whether or not that flag is set.
    private static final Logger log = LoggerFactory.getLogger(UserController.class);

    // Field-injected by Spring, this is the controller's only collaborator; every handler below
    // reaches business logic through it, so a handler's behavior beyond argument unpacking is
    // decided there.
    @Autowired
    private UserService userService;

    /**
     * Create temp user.
     *
     * @param input {@link UserInfoDTO} The input of the user.
     */
    @RequiresPermissions("System_UserManagement_UserStatusWrite")
    @PostMapping("/user")
    @ApiOperation(value = "Create temp user.")
    public Result<String> addUser(
            @ApiParam("User information.")
            @RequestBody UserInfoDTO input) throws Exception {
        // The service already builds the Result, so the status, message and data it sets reach the
        // client unchanged; nothing here adds a success wrapper or catches exceptions.
        Result<String> rs = userService.addUser(input);
        return rs;
    }

    /**
     * Create users.
     *
     * @param inputs {@link Users} The input of the users.
     */
    @RequiresPermissions("System_UserManagement_UserStatusWrite")
    @PostMapping("/users")
    @ApiOperation(value = "Create user.")
    public Result<Users> addUsers(
            @ApiParam("User informations.")
            @RequestBody Users inputs) throws Exception {
        // The Users wrapper is logged as a whole before its list is extracted; only the list is
        // sent to the service.
        if (LogPrint.urlRequest) {
            log.info("Call service/users ! -({})", inputs);
        }
        // Only the list inside the Users wrapper is forwarded, so any other content of that
        // wrapper is not passed to the service.
        List<UserInfoDTO> userInfoDTOS=inputs.getUsers();
        if (LogPrint.urlRequest) {
            log.info("Call service/users ,param--{}", inputs);
        }
        // This endpoint always passes the literal true as the second argument of addUsers, and it
        // returns the service's Result as is, like addUser.
        Result<Users> rs = userService.addUsers(userInfoDTOS, true);
        return rs;
    }

    /**
     * Update users.
     *
     * @param inputs {@link Users} The input of the users.
     */
    @RequiresPermissions("System_UserManagement_UserStatusWrite")
    @PutMapping("/users")
    @ApiOperation(value = "Update users")
    public Result<Users> updateUsers(
            @ApiParam("Users informations.")
            @RequestBody Users inputs) throws Exception {
        // Update follows the same unwrap-and-forward path as bulk create, but calls the service
        // method that takes only the list.
        List<UserInfoDTO> userInfoDTOS=inputs.getUsers();
        if (LogPrint.urlRequest) {
            log.info("Call service/users ,param--{}", inputs);
        }
        Result<Users> rs = userService.updateUsers(userInfoDTOS);
        return rs;
    }

    /**
     * Delete users.
     *
     * @param userIds {@link List<String>} User ids.
     */
    @RequiresPermissions("System_UserManagement_UserStatusWrite")
    @DeleteMapping("/users")
    @ApiOperation(value = "Delete users.")
    public Result<Void> removeUsers(
            @ApiParam("User Ids.")
            @RequestBody List<String> userIds) throws Exception {
        // The ids arrive in the JSON body of a DELETE request rather than in the path or query, so
        // clients must send a body such as ["id1","id2"] for Spring to bind the list.
        if (LogPrint.urlRequest) {
            log.info("Call service/users start!");
        }
        // The start and end traces bracket this call, so a log with a start line but no end line
        // means the service call threw.
        Result<Void> result = userService.removeUsers(userIds);
        if (LogPrint.urlRequest) {
            log.info("Call service/users  end!");
        }
        return result;
    }

    /**
     * Fuzzy query users by paging.
     *
     * @param pagesInDto {@link PagesInDto<UserTableInDto>} User and paging information.
     */
    @Deprecated
    @RequiresPermissions("System_UserManagement_UserStatusRead")
    @PostMapping("/users_page")
    @ApiOperation("Fuzzy query user by paging")
    public Result<PageOutDto<UserDTO>> listUsersByPage(
            @Valid
            @ApiParam("User and paging informations.")
            @RequestBody PagesInDto<UserTableInDto> pagesInDto, BindingResult bindingResult) throws Exception {
        // Spring fills BindingResult instead of throwing when the @Valid checks fail, so this
        // branch is the only place invalid paging input is rejected; only the first field error's
        // message is reported back.
        if (bindingResult.hasErrors()) {
            log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info("Call service/users_page ");
        }
        // Deprecated in favor of /users/page; here the service builds the whole Result, whereas
        // the newer handler receives a bare PageOutDto and wraps it itself.
        Result<PageOutDto<UserDTO>> rs = userService.listUsersByPage(pagesInDto);
        return rs;
    }
    /**
     * Fuzzy query notification users by paging.
     *
     * @param pagesInDto {@link PagesInDto<UserTableInDto>} User and paging information.
     */
    @PostMapping("/notification/users_page")
    @ApiOperation("Fuzzy query user by paging")
    public Result<PageOutDto<UserDTO>> listNotificationUsersByPage(
            @Valid
            @ApiParam("User and paging informations.")
            @RequestBody PagesInDto<UserTableInDto> pagesInDto, BindingResult bindingResult) {
        // Same validation gate as /users_page, but this notification variant has no
        // @RequiresPermissions, so Shiro checks no user-management permission before it runs.
        if (bindingResult.hasErrors()) {
            log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info("Call service/notification/users_page ");
        }
        // A separate service method serves the notification listing, so its filtering can differ
        // from the user-management page query even though the input type is the same.
        Result<PageOutDto<UserDTO>> rs = userService.listNotificationUsersByPage(pagesInDto);
        return rs;
    }


    /**
     * Query all users.
     */
    @Deprecated
    @RequiresPermissions(value = {"System_UserManagement_UserStatusRead","System_D-View8Log_UserOperationRead"}, logical = Logical.OR)
    @GetMapping("/usersAll")
    @ApiOperation(value = "Fuzzy query all users")
    public Result<List<UserInfoDTO>> listUsers() throws Exception {
        // Because of Logical.OR, a caller holding either the user-management read permission or
        // the user-operation-log read permission reaches this deprecated full listing.
        Result<List<UserInfoDTO>> rs = userService.listAllUsers();
        return rs;
    }

    /**
     * Query users by level.
     */
    @RequiresPermissions(value = {"System_UserManagement_UserStatusRead","System_D-View8Log_UserOperationRead"}, logical = Logical.OR)
    @GetMapping("/usersByLevel")
    @ApiOperation(value = "Fuzzy query all users by level")
    public Result<List<UserInfoDTO>> listUsersBylever() throws Exception {
        // Same OR-combined permission check as /usersAll; the service result is passed through as
        // a ready-made Result.
        Result<List<UserInfoDTO>> rs = userService.listUsersByLevel();
        return rs;
    }
    
    /**
     * Query users by level for the log view.
     */
    @RequiresPermissions(value = {"System_UserManagement_UserStatusRead","System_D-View8Log_UserOperationRead"}, logical = Logical.OR)
    @GetMapping("/log/usersByLevel")
    @ApiOperation(value = "Fuzzy query all users by level")
    public Result<List<UserInfoDTO>> listLogUsersBylever() throws Exception {
        // The log view uses its own service method with the same permission rule as /usersByLevel,
        // so the two lists can be filtered differently for their callers.
        Result<List<UserInfoDTO>> rs = userService.listLogUsersByLevel();
        return rs;
    }

    /**
     * Show user info.
     *
     * @param userId {@link String} User Id
     */
    @GetMapping("/user/{userId}")
    @ApiOperation(value = "Show user.")
    public Result<UserDTO> showUser(
            @ApiParam("User Id.")
            @PathVariable(value = "userId") String userId) throws Exception {
        // No permission annotation guards this lookup; the userId comes straight from the path
        // segment and is logged before the service call.
        if (LogPrint.urlRequest) {
            log.info("Call service/user/{userId} ,userId={}", userId);
        }
        Result<UserDTO> rs = userService.showUser(userId);
        return rs;
    }


    /**
     * show user list info.
     */
    @PostMapping("/user/ids")
    @ApiOperation(value = "Show user.")
    public Result<List<UserDTO>> showUsers(
            @Valid
            @ApiParam("User and paging informations.")
            @RequestBody List<String> userIds) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/user/ids ,ids={}", userIds);
        }
        // Unlike showUser, the service returns a bare list here, so the controller wraps it as a
        // successful Result; a failure inside the service can only surface as an exception.
        List<UserDTO> rs = this.userService.showUsers(userIds);
        return Utils.success(rs);
    }
    /**
     * show notification user list info.
     */
    @PostMapping("/notification/user/ids")
    @ApiOperation(value = "Show notification user.")
    public Result<List<UserDTO>> showNotificationUsers(
            @Valid
            @ApiParam("User and paging informations.")
            @RequestBody List<String> userIds) {
        if (LogPrint.urlRequest) {
            log.info("Call service/notification/user/ids ,ids={}", userIds);
        }
        // The notification variant mirrors showUsers but calls a separate service method and, like
        // it, wraps the bare list in a success Result.
        List<UserDTO> rs = this.userService.showNotificationUsers(userIds);
        return Utils.success(rs);
    }

    /**
     * Show user authority info.
     *
     * @param userId {@link String} User Id
     */
    @Deprecated
    @RequiresPermissions("System_UserManagement_UserStatusRead")
    @GetMapping("/user/authority/{userId}")
    @ApiOperation("Show user authority.")
    public Result<DataAuthorityTree> _showUserAuthorityByUserId(
            @ApiParam("User Id.")
            @PathVariable("userId") String userId) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/user/authority/{userId} ,userId={}", userId);
        }
        // The service returns the authority tree directly, and the controller wraps it; this
        // endpoint is deprecated and needs the user-management read permission.
        DataAuthorityTree rs = userService.showUserAuthority(userId);
        return Utils.success(rs);
    }

    /**
     * reset user passWord info
     *
     * @param input {@link ResetPassword} User authority info.
     * @param bindingResult
     */
    @RequiresPermissions("System_UserManagement_UserStatusWrite")
    @PutMapping("/user/reset")
    @ApiOperation("reset user Password.")
    public Result<Void> resetPassword(
            @Valid
            @ApiParam("User authority informations.")
            @RequestBody ResetPassword input, BindingResult bindingResult) throws Exception {
        // A validation failure returns before the trace log, so rejected reset requests are logged
        // only at error level with the field message.
        if (bindingResult.hasErrors()) {
            log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            // The whole ResetPassword input, including its password field, is written to the log
            // when tracing is on.
            log.info("Call service/user/reset -{}", input);
        }
        // Only the user id and new password are taken from the input; the service's return value,
        // if any, is not read, so the client gets success with null data whenever no exception
        // escapes.
        userService.resetPassword(input.getUserId(), input.getPassWord());
        return Utils.success(null);
    }

    /**
     * Show user authority info.
     *
     * @param userId {@link String} User Id
     */
    @Deprecated
    @RequiresPermissions("System_UserManagement_UserStatusRead")
    @GetMapping("/user/authorityInfo/{userId}")
    @ApiOperation("Show user authority Info.")
    public Result<List<UserAuthorityInfoOutDto>> showUserAuthorityInfo(
            @ApiParam("User Id.")
            @PathVariable("userId") String userId) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/user/authorityInfo/{userId} ,userId={}", userId);
        }
        // Deprecated flat-list view of a user's authorities; the service list is wrapped into a
        // success Result without further checks.
        List<UserAuthorityInfoOutDto> rs = userService.showUserAuthorityInfo(userId);
        return Utils.success(rs);
    }

    /**
     * edit user status info
     *
     * @param input {@link UserStatusInDto} User status info.
     * @param bindingResult
     */
    @RequiresPermissions("System_UserManagement_UserStatusWrite")
    @PutMapping("/user/status")
    @ApiOperation("edit user status .")
    public Result<Void> editUserStatus(
            @Valid
            @ApiParam("User status informations.")
            @RequestBody UserStatusInDto input, BindingResult bindingResult) throws Exception {
        // Same validation gate as the other @Valid handlers: the first field error's default
        // message becomes the INVALID_VALUE failure text.
        if (bindingResult.hasErrors()) {
            log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info("Call service/user/status -{} ", input);
        }
        // The entire status DTO is handed to the service, and success with null data is returned
        // once the call completes without throwing.
        userService.editUserStatus(input);
        return Utils.success(null);
    }

    /**
     * count user status info
     *
     * @param input {@link UserTableInDto} User status info.
     * @param bindingResult
     */
    @RequiresPermissions("System_UserManagement_UserStatusRead")
    @PutMapping("/user/statusCount")
    @ApiOperation("count user status .")
    public Result<CountUserStatusOutDto> countUserStatus(
            @Valid
            @ApiParam("count User status informations.")
            @RequestBody UserTableInDto input, BindingResult bindingResult) throws Exception {
        // The count is requested with PUT because the filter arrives in the JSON body as a
        // UserTableInDto.
        if (LogPrint.urlRequest) {
            log.info("Call service/user/statusCount -{} ");
        }
        // The service returns a bare count DTO, which is wrapped into a success Result here.
        CountUserStatusOutDto rs = userService.countUserStatus(input);
        return Utils.success(rs);
    }

    /**
     * Show network authority info.
     *
     * @param networkId {@link String} network Id
     */
    @Deprecated
    @RequiresPermissions("System_UserManagement_UserStatusRead")
    @GetMapping("/user/networkAuthority/{networkId}")
    @ApiOperation("Show network authority Info.")
    public Result<List<NetworkAuthorityOutDto>> showNetworkAuthority(
            @ApiParam("network Id.")
            @PathVariable("networkId") String networkId) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/user/networkAuthority/{networkId} ,networkId={}", networkId);
        }
        // The networkId path segment is forwarded as is, and the resulting authority list is
        // wrapped as success data.
        List<NetworkAuthorityOutDto> rs = userService.showNetworkAuthority(networkId);
        return Utils.success(rs);
    }


    /**
     * edit network authority info
     *
     * @param input {@link NetworkAuthorityInDto} edit network authority info.
     */
    @Deprecated
    @RequiresPermissions("System_UserManagement_UserStatusWrite")
    @PutMapping("/user/networkAuthority")
    @ApiOperation("edit network authority Info.")
    public Result<Void> editNetworkAuthority(
            @Valid
            @ApiParam("edit network authority Info.")
            @RequestBody NetworkAuthorityInDto input) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/user/networkAuthority -{} ");
        }
        // The whole input DTO goes to the service and the response carries null data, so callers
        // learn of failure only through an exception-driven error response.
        userService.editNetworkAuthority(input);
        return Utils.success(null);
    }

    /**
     * edit user info
     *
     * @param input {@link UserBaseInfo} edit user info.
     */
    @PutMapping("/user/userInfo")
    @ApiOperation("edit user info .")
    public Result<Void> editUserInfo(
            @Valid
            @ApiParam("edit user info .")
            @RequestBody UserBaseInfo input, BindingResult bindingResult) throws Exception {
        // Editing base info is validated like the other @Valid handlers, but no permission
        // annotation guards it.
        if (bindingResult.hasErrors()) {
            log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info("Call service/user/userInfo -{} ");
        }
        // Only the request body reaches the service; no user id is taken from the path, so the
        // target user must come from the input or be resolved inside the service.
        userService.editUserInfo(input);
        return Utils.success(null);
    }

    /**
     * edit user Password
     *
     * @param input
     */
    @PutMapping("/user/password")
    @ApiOperation("edit user Password.")
    public Result<Boolean> editPassword(
            @ApiParam("edit user Password .")
            @RequestBody UserEditInfo input) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/user/password -{}", input);
        }
        // No user id is sent from this handler, only the new password; the ternary forwards null
        // when the bound input is null instead of throwing, and the service's Boolean becomes the
        // success data.
        Boolean rs = userService.editPassword(input != null ? input.getPassword() : null);
        return Utils.success(rs);
    }

    /**
     * send user email.
     *
     * @param input
     */
    @PutMapping("/user/sendVerificationEmail")
    @ApiOperation("send user email.")
    public Result<Boolean> sendEmail(
            @ApiParam("send user email .")
            @RequestBody UserEditInfo input) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/user/sendVerificationEmail -{}", input);
        }
        // This PUT handler shares the Java name sendEmail with the GET handler below; they coexist
        // as overloads because their parameter types differ, and Spring routes them by their
        // mappings.
        Boolean rs = userService.sendVerificationEmail(input != null ? input.getEmail() : null);
        return Utils.success(rs);
    }

    /**
     * uerInfo edit email info
     *
     * @param input {@link ForgetPasswordInDto} forget info.
     */
    @PutMapping("/user/editEmail")
    @ApiOperation("edit user editEmail.")
    public Result<Boolean> editEmail(
            @ApiParam("edit user editEmail .")
            @RequestBody ForgetPasswordInDto input) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/user/editEmail -{}", input);
        }
        // Email and verification code are null-guarded separately, so a null input forwards two
        // nulls and the service decides the outcome.
        Boolean rs = userService.editEmail(input != null ? input.getEmail() : null, input != null ? input.getVerificationCode() : null);
        return Utils.success(rs);
    }

    /**
     * edit user phone
     *
     * @param input
     */
    @PutMapping("/user/phone")
    @ApiOperation("edit user phone.")
    public Result<Boolean> editPhone(
            @ApiParam("edit user phone .")
            @RequestBody UserEditInfo input) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/user/phone/ -{}", input);
        }
        // Same single-field pattern as editPassword: the phone value, or null, is the only
        // argument the service receives.
        Boolean rs = userService.editPhone(input != null ? input.getPhone() : null);
        return Utils.success(rs);
    }

    /**
     * edit user logo
     *
     * @param input
     */
    @PutMapping("/user/logo")
    @ApiOperation("edit user logo.")
    public Result<Boolean> editLogo(
            @ApiParam("edit user logo .")
            @RequestBody UserEditInfo input) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/user/logo -{}", input);
        }
        // The logo value is forwarded alone, and the Boolean the service returns is reported as
        // the success data.
        Boolean rs = userService.editLogo(input != null ? input.getLogo() : null);
        return Utils.success(rs);
    }


    /**
     * send email
     *
     * @param type email type.
     */
    @GetMapping("/user/sendEmail/{type}")
    @ApiOperation("send email.")
    public Result<Boolean> sendEmail(
            @ApiParam("email type.")
            @PathVariable("type") Integer type) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/user/sendEmail/{type} ,type={}", type);
        }
        // The numeric type from the path selects the email kind inside the service; a non-numeric
        // path segment fails Spring's Integer conversion before this handler runs.
        Boolean rs = userService.sendEmail(type);
        return Utils.success(rs);
    }

    /**
     * uerInfo edit Password info
     *
     * @param input {@link UserPassWordInDto} uerInfo Password.
     */
    @PutMapping("/userInfo/password")
    @ApiOperation("edit userInfo Password.")
    public Result<Boolean> editUserPassword(
            @ApiParam("edit user Password .")
            @RequestBody UserPassWordInDto input) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/userInfo/password -{}", input);
        }
        // Old and new passwords are each null-guarded, so the service receives both values, or two
        // nulls when the input is null.
        Boolean rs = userService.editUserPassword(input != null ? input.getOldPassWord() : null, input != null ? input.getNewPassWord() : null);
        return Utils.success(rs);
    }

    /**
     * Show user authority.
     *
     * @return All base authorities of the user.
     */
    @Deprecated
    @RequiresPermissions(value = {"Monitor_TopologyMapRead", "System_UserManagement_UserStatusRead"}, logical = Logical.OR)
    @GetMapping("/userInfo/authority")
    @ApiOperation("Show user all base authority.")
    public Result<List<Object> > _showUserAuthority() throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/userInfo/authority");
        }
        // Deprecated; Logical.OR lets either the topology-map read permission or the
        // user-management read permission through, and the untyped list is returned as is inside
        // the success Result.
        List<Object> rs = userService.showUserAuthority();
        return Utils.success(rs);
    }


    /**
     * edit verify Token.
     *
     * @param input {@link UserEditInfo} UserEditInfo.
     */
    @PutMapping("/userInfo/verifyToken")
    @ApiOperation("edit user verify Token.")
    public Result<Boolean> editVerifyToken(
            @ApiParam("edit user verify Token .")
            @RequestBody UserEditInfo input) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/userInfo/verifyToken -{}", input);
        }
        // Both verify-token values are pulled null-safely, so a null input sends two nulls to the
        // service rather than throwing here.
        Boolean isVerifyToken =  input == null?null:input.getIsVerifyToken();
        Long verifyTokenTime=input == null?null:input.getVerifyTokenTime();
        Boolean rs = userService.editVerifyToken(isVerifyToken,verifyTokenTime);
        return Utils.success(rs);
    }

    /**
     * send user activation email.
     *
     * @param userId {@link String} User Id
     */
    @GetMapping("/send/activation/email/{userId}")
    @ApiOperation("send user activation email.")
    public Result<Boolean> sendActivationEmail(
            @ApiParam("user Id.")
            @PathVariable(value = "userId") String userId) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/send/activation/email .");
        }
        // A GET request triggers the activation email for the user named in the path; the
        // service's Boolean outcome becomes the success data.
        Boolean rs = userService.sendActivationEmail(userId);
        return Utils.success(rs);
    }

    /**
     * upload file.
     */
    @PostMapping(value = "/upload/file")
    @ApiOperation(value = "upload file.")
    public Result<String> getBase64(
            @ApiParam("file")
            @RequestParam(value = "file", required = true) MultipartFile file) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/upload/file .");
        }
        // required = true makes Spring reject requests without a multipart part named file before
        // this handler runs; the string returned by the service's getBase64 becomes the response
        // data.
        String result =userService.getBase64(file);
        return Utils.success(result);
    }

    /**
     * Count unread user authority.
     */
    @GetMapping(value = "/user/authority/org")
    @ApiOperation(value = "count unread user authority.")
    public Result<UserAuthorityOutDto> getUserAuthority() throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/user/authority/org .");
        }
        // No input is taken; the service builds the authority summary itself, and it is wrapped
        // into a success Result.
        UserAuthorityOutDto rs=userService.getUserAuthority();
        return Utils.success(rs);
    }

    /**
     * query user preference settings.
     */
    @PostMapping(value = "/user/preference/settings")
    @ApiOperation(value = "query user preference settings.")
    public  Result<UserPreferenceSettingsDto> showUserPreferenceSettings(
            @ApiParam("query user preference settings.")
            @RequestBody UserPreferenceSettingsDto input) {
        if (LogPrint.urlRequest) {
            log.info("Call service/user/preference/settings -{}", input);
        }
        // A null body short-circuits to success with null data, so the service is never called
        // without an input to read the identifiers from.
        if (input == null) {
            return Utils.success(null);
        }
        // The user id, record id and type are read from the DTO and passed as three separate
        // arguments; the settings found are returned as the success data.
        UserPreferenceSettingsDto rs=userService.showUserPreferenceSettings(input.getUserId(),input.getId(),input.getType());
        return Utils.success(rs);
    }

    /**
     * update user preference settings.
     *
     * @param input
     */
    @PutMapping(value = "/user/preference/settings")
    @ApiOperation(value = "update user preference settings.")
    public  Result<Boolean> updateUserPreferenceSettings(
            @ApiParam("update user preference settings.")
            @RequestBody UserPreferenceSettingsDto input) {
        if (LogPrint.urlRequest) {
            log.info("Call service/user/preference/settings -{}", input);
        }
        // The type is passed both as its own argument and inside the full DTO, which the service
        // receives whole.
        Boolean rs=userService.updateUserPreferenceSettings(input.getType(),input);
        return Utils.success(rs);
    }

    /**
     * change user org.
     *
     * @param orgId The id of the organization.
     */
    @Deprecated
    @GetMapping(value = "/user/change/org/{orgId}")
    @ApiOperation(value = "change user org .")
    public Result<String> _changeOrgById(
            @ApiParam("org Id.")
            @PathVariable("orgId") String orgId,
            HttpServletResponse response ) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/user/change/org .");
        }
        // The servlet response is handed to the service so it can act on the outgoing response
        // directly; the string it returns is wrapped as the success data.
        String rs=userService.changeOrg(orgId,response);
        return Utils.success(rs);
    }

    /**
     * get user org.
     */
    @Deprecated
    @GetMapping(value = "/user/use/org")
    @ApiOperation(value = "get user org .")
    public Result<UserOrgInfoOutDto> useOrg() throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/user/use/org .");
        }
        // Deprecated; the current org info comes from the service with no request input and is
        // wrapped as success data.
        UserOrgInfoOutDto rs=userService.useOrg();
        return Utils.success(rs);
    }

    /**
     * Fuzzy query users by paging.
     *
     * @param pagesInDto {@link PagesInDto<UserTableInDto>} User and paging information.
     */
    @RequiresPermissions("System_UserManagement_UserStatusRead")
    @PostMapping("/users/page")
    @ApiOperation("Fuzzy query user by paging")
    public Result<PageOutDto<UserDTO>> getUsersByPage(
            @Valid
            @ApiParam("User and paging informations.")
            @RequestBody PagesInDto<UserTableInDto> pagesInDto, BindingResult bindingResult) throws Exception {
        // This non-deprecated counterpart of /users_page applies the same validation gate and the
        // same read permission.
        if (bindingResult.hasErrors()) {
            log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info("Call service/users/page ");
        }
        // Unlike listUsersByPage, the service returns a bare PageOutDto here, so the success
        // Result is built in the controller and errors inside the service can only surface as
        // exceptions.
        PageOutDto<UserDTO> rs = userService.getUsersByPage(pagesInDto);
        return Utils.success(rs);
    }
}
