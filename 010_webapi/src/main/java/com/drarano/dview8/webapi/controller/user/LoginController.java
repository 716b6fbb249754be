/*
 * REST endpoints under /dview8/api for signing in and out and for account recovery. They cover
 * credential login, Active Directory login, API-key login, serial-number login, account
 * activation, email verification, forgot-password email and code checks, password change and the
 * current user's login info. Every handler delegates to LoginService and passes the servlet
 * request or response whenever the service needs to read or write them; no handler declares a
 * Shiro permission. Most handlers wrap the service value with Utils.success, but login, loginOut
 * and loginBySN return the service's own Result, and activateUser and verificationEmail return a
 * raw String body.
 */
package com.drarano.dview8.webapi.controller.user;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.user.OpenIDDTO;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.openID.OpenIDInDto;
import com.drarano.dview8.webapi.dto.input.user.ForgetPasswordInDto;
import com.drarano.dview8.webapi.dto.input.user.LoginInDto;
import com.drarano.dview8.webapi.dto.input.user.UserEditInfo;
import com.drarano.dview8.webapi.dto.output.user.ForgetPasswordOutDto;
import com.drarano.dview8.webapi.dto.output.user.UserLoginInfoOutDto;
import com.drarano.dview8.webapi.service.user.LoginService;
import com.drarano.dview8.webapi.utils.LogPrint;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "System_Login", description = "LoginDto system or logout system. ")
@RestController
@RequestMapping("/dview8/api")
public class LoginController {

    private static final Logger log = LoggerFactory.getLogger(LoginController.class);

    /**
     * Field-injected by Spring and used by every handler.
     */
    @Autowired
    private LoginService loginService;

    @PostMapping("/login")
    @ApiOperation("LoginDto system.")
    public Result<UserLoginInfoOutDto> login(HttpServletResponse response, @ApiParam("Enter items, including username and mail.") @RequestBody LoginInDto input) throws Exception {
        if (LogPrint.urlRequest) {
            // Logs the whole LoginInDto through its toString when URL logging is on.
            log.info("Call service/login, param--{}", input);
        }
        Result<UserLoginInfoOutDto> rs = loginService.login(response,input);
        if (LogPrint.urlRequest) {
            log.info("Call service/login, result--{}", rs);
        }
        return rs;
    }

    @GetMapping("/activate")
    @ApiOperation("activate user.")
    public String activateUser(HttpServletRequest request, HttpServletResponse response) throws Exception{
        if (LogPrint.urlRequest) {
            log.info("Call service/user/activate ");
        }
        String rs = loginService.activateUser(request,response);
        return rs;
    }

    @GetMapping("/loginOut")
    @ApiOperation("Logout system.")
    public Result<Void> loginOut(HttpServletRequest request, HttpServletResponse response) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/loginOut ");
        }
        Result<Void> rs = loginService.loginOut(request, response);
        if (LogPrint.urlRequest) {
            log.info("Call service/loginOut , result--{}", rs);
        }
        return rs;
    }



    @PostMapping("/forgetPassword/email")
    @ApiOperation("forget Password send email.")
    public Result<Boolean> forgetPassword(@ApiParam("forget Password email.") @RequestBody ForgetPasswordInDto input) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/forgetPassword/email -{}", input);
        }
        // If the request has no body, input is null, and the null check forwards a null email to
        // the service instead of throwing here.
        Boolean rs = loginService.forgetPassword(input != null ? input.getEmail() : null );
        if (LogPrint.urlRequest) {
            log.info("Call service/forgetPassword/email -{}", rs);
        }
        return Utils.success(rs);
    }

    @PostMapping("/verificationCode")
    @ApiOperation("verification Code.")
    public Result<ForgetPasswordOutDto> verificationCode(@ApiParam("verification Code.") @RequestBody ForgetPasswordInDto input, HttpServletResponse response) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/verificationCode -{}", input);
        }
        // Each field is read through the same null guard, so a missing body sends two nulls. The
        // response is passed along so the service can write to it.
        ForgetPasswordOutDto rs = loginService.verificationCode(input != null ? input.getEmail() : null,
                                                                input != null ? input.getVerificationCode() : null,
                                                                response);
        if (LogPrint.urlRequest) {
            log.info("Call service/verificationCode, result--{}", rs);
        }
        return Utils.success(rs);
    }

    @PostMapping("/modifyPassword")
    @ApiOperation("Modify Password .")
    public Result<Boolean> modifyPassword(@ApiParam("verification Code.") @RequestBody UserEditInfo input, HttpServletRequest request) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/modifyPassword -{}", input);
        }
        // Both values fall back to null when no body was sent.
        String passWord = input != null ? input.getPassword() : null;
        Boolean isVerifyToken = input != null ? input.getIsVerifyToken() : null;
        // A missing isVerifyToken becomes false. For example, a body of only {"password":"x"}
        // calls the service with password "x" and isVerifyToken false.
        isVerifyToken = isVerifyToken == null ? false : isVerifyToken;
        Boolean rs = loginService.modifyPassword(request, passWord, isVerifyToken);
        if (LogPrint.urlRequest) {
            log.info("Call service/modifyPassword, result--{}", rs);
        }
        return Utils.success(rs);
    }

    @GetMapping("/verificationEmail")
    @ApiOperation("Verification User Email.")
    public String verificationEmail(HttpServletRequest request) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/verificationEmail ");
        }
        String rs = loginService.verificationEmail(request);
        if (LogPrint.urlRequest) {
            log.info("Call service/verificationEmail , result--{}", rs);
        }
        return rs;
    }

    // 废弃
    @Deprecated
    @GetMapping("/login/openID")
    @ApiOperation("show all openID.")
    public Result<List<OpenIDDTO>> showAllOpenID() throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/login/openID ");
        }
        List<OpenIDDTO> rs = loginService.showAllOpenID();
        if (LogPrint.urlRequest) {
            log.info("Call service/login/openID , result--{}");
        }
        return Utils.success(rs);
    }

    // 废弃
    @Deprecated
    @PostMapping("/openID/login")
    @ApiOperation("openID login .")
    public Result<String> openIDLogin(@ApiParam("openID Code.") @RequestBody OpenIDInDto input, HttpServletRequest request, HttpServletResponse response) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/openID/login -{}", input);
        }
        // Type, url and token are read straight from the body before delegating, and the service's
        // String is wrapped in a success Result.
        String rs = loginService.openIDLogin(input.getType(), input.getUrl(), input.getToken(), request, response);
        log.debug("Call service /openID/login, result--{}");
        return Utils.success(rs);
    }

    // 废弃
    @Deprecated
    @GetMapping("/login/return")
    @ApiOperation("openID return userInfo.")
    public Result<Boolean> verificationOpenID( HttpServletRequest request, HttpServletResponse response) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/login/return ");
        }
        // Nothing from the service call is kept; if no exception is thrown, the client gets a
        // success Result with null data.
        loginService.verificationOpenID(request, response);
        if (LogPrint.urlRequest) {
            log.info("Call service/login/return , result--{}");
        }
        return Utils.success(null);
    }

    @GetMapping("/user/login/info")
    @ApiOperation("show user login info.")
    public Result<UserLoginInfoOutDto> getUserLoginInfo(HttpServletRequest request) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/user/login/info .");
        }

        UserLoginInfoOutDto rs = loginService.getUserLoginInfo(request);
        return Utils.success(rs);
    }

    @PostMapping("/forget/password/url/check")
    @ApiOperation("forget password email url link check availability.")
    public Result<String> checkUrlAvailability(HttpServletRequest request) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/forget/password/url/check ");
        }
        String rs = loginService.checkUrlAvailability(request);
        if (LogPrint.urlRequest) {
            log.info("Call service/forget/password/url/check, result--{}", rs);
        }
        return Utils.success(rs);
    }

    @GetMapping("/user/restApi/login/{key}")
    @ApiOperation("restApi key login .")
    public Result<String> changeOrgByApiKey(@ApiParam("rest Api key.") @PathVariable("key") String key, HttpServletResponse response) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/user/restApi/login/{key} .");
        }
        String rs = loginService.restApiLogin(key,response);
        return Utils.success(rs);
    }

    @PostMapping("/user/ad/login")
    @ApiOperation("active directory key login .")
    public Result<UserLoginInfoOutDto> adLogin(HttpServletResponse response,  @ApiParam("Enter items, including username .") @RequestBody LoginInDto input) throws Exception{
        if (LogPrint.urlRequest) {
            log.info("Call service/user/ad/login .");
        }
        // Uses the same LoginInDto as login but goes through thirdPartyLogin with true as its
        // third argument. The service's DTO is wrapped in a success Result here instead of being
        // returned as a Result the service built.
        UserLoginInfoOutDto rs = loginService.thirdPartyLogin(response, input, true);
        return Utils.success(rs);

    }

    @GetMapping("/user/sn/login/{sn}")
    @ApiOperation("login by sn.")
    public Result<UserLoginInfoOutDto> loginBySN(@ApiParam("serial number.") @PathVariable("sn") String sn, HttpServletResponse response) throws Exception{
        Result<UserLoginInfoOutDto> rs =  loginService.snLogin(sn,response);
        return rs;
    }
}
