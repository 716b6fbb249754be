/*
 * Handles accounts for the web API: password, Active Directory, REST API key and serial-number
 * logins, logout, mail activation, forgotten and changed passwords. Each interactive login goes
 * through issueToken, which signs a JWT, stores it in the user's UserExpand row and sets the token
 * cookie; logout blanks the stored token again. Failed-password counts and lock timing are kept in
 * the same UserExpand row. Mail flows keep their token in a VerificationCode row, and
 * checkMailToken accepts a token only while it equals an unused, unexpired code of the required
 * type. getToken reads the token the same way for every request-based method.
 */
package com.drarano.dview8.webapi.service.user.impl;

import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.user.OpenIDDTO;
import com.drarano.dview8.common.model.basic.RestApiKey;
import com.drarano.dview8.common.model.user.DataAuthorityTree;
import com.drarano.dview8.common.model.user.OpenID;
import com.drarano.dview8.common.model.user.User;
import com.drarano.dview8.common.model.user.UserExpand;
import com.drarano.dview8.common.model.user.UserPreferenceSettings;
import com.drarano.dview8.common.model.user.VerificationCode;
import com.drarano.dview8.common.utils.AESUtils;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.setting.TimeSettingDBService;
import com.drarano.dview8.database.service.settings.RestApiKeyDBService;
import com.drarano.dview8.database.service.system.LicenseServerService;
import com.drarano.dview8.database.service.user.OpenIDDBService;
import com.drarano.dview8.database.service.user.UserDBService;
import com.drarano.dview8.database.service.user.UserInfoDBService;
import com.drarano.dview8.database.service.user.UserPreferenceSettingsDBService;
import com.drarano.dview8.database.service.user.VerificationCodeDBService;
import com.drarano.dview8.webapi.dto.input.user.LoginInDto;
import com.drarano.dview8.webapi.dto.output.user.ForgetPasswordOutDto;
import com.drarano.dview8.webapi.dto.output.user.UserLoginInfoOutDto;
import com.drarano.dview8.webapi.service.sendEmail.SendEmailService;
import com.drarano.dview8.webapi.service.user.LoginService;
import com.drarano.dview8.webapi.service.user.ThirdPartyLoginService;
import com.drarano.dview8.webapi.utils.HttpContextUtils;
import com.drarano.dview8.webapi.utils.TokenUtils;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * 登录、登出、激活、找回和重置密码.
 *
 * A login issues a JWT (TokenUtils), stores it as the user's current token (token for web, appToken
 * for app logins) and hands it back in the body and in the "token" cookie; WebApiRealm accepts a
 * request only with the current token. Passwords travel and are stored AES-encrypted and are
 * compared as such. After LoginError.ErrorCount wrong passwords the account is locked for
 * LoginError.LockTime minutes.
 */
@Service
public class LoginServiceImpl implements LoginService {

    private static final Logger log = LoggerFactory.getLogger(LoginServiceImpl.class);

    /**
     * Cookie name that addTokenCookie sets, loginOut clears and getToken reads.
     */
    private static final String TOKEN_COOKIE = "token";

    @Autowired
    private UserInfoDBService userInfoDBService;

    @Autowired
    private UserDBService userDBService;

    @Autowired
    private VerificationCodeDBService verificationCodeDBService;

    @Autowired
    private TimeSettingDBService timeSettingDBService;

    @Autowired
    private RestApiKeyDBService restApiKeyDBService;

    @Autowired
    private OpenIDDBService openIDDBService;

    @Autowired
    private UserPreferenceSettingsDBService userPreferenceSettingsDBService;

    @Autowired
    private LicenseServerService licenseServerService;

    @Autowired
    private SendEmailService sendEmailService;

    @Autowired
    private ThirdPartyLoginService thirdPartyLoginService;

    @Autowired
    private MessageSource messageSource;

    /**
     * Checks in a fixed order: empty input, unknown user, active lock, wrong password, inactive
     * account, and only then a token is issued.
     */
    @Override
    public Result<UserLoginInfoOutDto> login(HttpServletResponse response, LoginInDto loginDTO) {
        Locale locale = LocaleContextHolder.getLocale();
        if (loginDTO == null || Utils.isEmpty(loginDTO.getUser()) || Utils.isEmpty(loginDTO.getPassWord())) {
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE,
                    messageSource.getMessage("common.param.empty", null, locale), "common.param.empty", null);
        }
        // An unknown name gets the same message as a wrong password, so the answer does not tell
        // whether the account exists.
        User user = userInfoDBService.queryUserInfoByUserNameOrEmail(loginDTO.getUser(), DViewConstant.UserType.Ordinary);
        if (user == null) {
            log.error("login failed, no user {}", loginDTO.getUser());
            return Utils.failed(DViewError.ErrorTag.LOGIN_FAILED,
                    messageSource.getMessage("user.login.failed", null, locale), "user.login.failed", null);
        }

        UserExpand userExpand = userDBService.queryUserById(user.getUserId());
        // A missing UserExpand row or a null count counts as zero failures.
        int errorCount = userExpand == null || userExpand.getErrorCount() == null ? 0 : userExpand.getErrorCount();
        // The lock is checked before the password, so even the right password is refused while it
        // holds. For example, were ErrorCount 5 and LockTime 30, a fifth failure at 10:00 blocks
        // every try until 10:30.
        if (errorCount >= DViewConstant.LoginError.ErrorCount && userExpand.getLastErrorTime() != null
                && new Date().getTime() - userExpand.getLastErrorTime().getTime() < DViewConstant.LoginError.LockTime * 60L * 1000L) {
            log.error("login failed, user {} is locked", loginDTO.getUser());
            List<String> params = Lists.newArrayList(String.valueOf(DViewConstant.LoginError.LockTime));
            return Utils.failed(DViewError.ErrorTag.LOGIN_FAILED,
                    messageSource.getMessage("user.login.locked", params.toArray(), locale), "user.login.locked", params);
        }

        // The submitted password arrives AES-encrypted and is compared with the stored value
        // without regard to case.
        if (!loginDTO.getPassWord().equalsIgnoreCase(user.getPassWord())) {
            // a lock that has run out starts counting again
            errorCount = errorCount >= DViewConstant.LoginError.ErrorCount ? 1 : errorCount + 1;
            // Creates the UserExpand row first, so modifyErrorCountById has a row to update.
            ensureUserExpand(user.getUserId(), userExpand);
            userDBService.modifyErrorCountById(user.getUserId(), errorCount);
            // surplus is the number of tries left. Zero or less means this failure started the
            // lock, at most SurplusCount gives a warning with the number, and more gives the plain
            // failure.
            int surplus = DViewConstant.LoginError.ErrorCount - errorCount;
            log.error("login failed, wrong password of user {} ({} times)", loginDTO.getUser(), errorCount);
            if (surplus <= 0) {
                List<String> params = Lists.newArrayList(String.valueOf(DViewConstant.LoginError.LockTime));
                return Utils.failed(DViewError.ErrorTag.LOGIN_FAILED,
                        messageSource.getMessage("user.login.locked", params.toArray(), locale), "user.login.locked", params);
            }
            if (surplus <= DViewConstant.LoginError.SurplusCount) {
                List<String> params = Lists.newArrayList(String.valueOf(surplus));
                return Utils.failed(DViewError.ErrorTag.LOGIN_FAILED,
                        messageSource.getMessage("user.login.surplus", params.toArray(), locale), "user.login.surplus", params);
            }
            return Utils.failed(DViewError.ErrorTag.LOGIN_FAILED,
                    messageSource.getMessage("user.login.failed", null, locale), "user.login.failed", null);
        }

        // Status is checked only after the password matched, so only someone who knows the
        // password learns that the account is disabled.
        if (user.getStatus() == null || user.getStatus() != 1) {
            log.error("login failed, user {} is not active (status {})", loginDTO.getUser(), user.getStatus());
            return Utils.failed(DViewError.ErrorTag.LOGIN_FAILED,
                    messageSource.getMessage("user.login.disabled", null, locale), "user.login.disabled", null);
        }

        // A missing type counts as a web (Pc) login, which WebApiRealm then submits to the idle
        // check.
        Integer loginType = loginDTO.getType() == null ? DViewConstant.LoginType.Pc : loginDTO.getType();
        UserLoginInfoOutDto outDto = issueToken(response, user, userExpand, loginType);
        return Utils.success(outDto);
    }

    @Override
    public Result<Void> loginOut(HttpServletRequest request, HttpServletResponse response) {
        // Logout goes ahead without a token too; the cookie is cleared either way.
        String token = getToken(request);
        if (!Utils.isEmpty(token)) {
            try {
                // A bad or expired token ends in the catch block, gets logged and clears only the
                // cookie.
                String userId = TokenUtils.verifyToken(token);
                Integer type = TokenUtils.getType(token);
                UserExpand userExpand = userDBService.queryUserById(userId);
                // Only a token that is still current is blanked, so logging out with an old token
                // does not end a newer session. The type passed uses the same App-to-OpenID
                // mapping that issueToken used when it stored the token.
                if (userExpand != null && (token.equals(userExpand.getToken()) || token.equals(userExpand.getAppToken()))) {
                    // the current token is dropped, so it is no longer accepted
                    userDBService.modifyLoginStatusById(userId, null, "",
                            DViewConstant.LoginType.App.equals(type) ? DViewConstant.UserType.OpenID : DViewConstant.UserType.Ordinary);
                }
            } catch (Exception e) {
                log.info("loginOut with an invalid token: {}", e.getMessage());
            }
        }
        // A cookie with a null value, path "/" and max age 0 tells the browser to drop the token
        // cookie. The path must match the one addTokenCookie sets.
        Cookie cookie = new Cookie(TOKEN_COOKIE, null);
        cookie.setPath("/");
        cookie.setMaxAge(0);
        response.addCookie(cookie);
        return Utils.success(null);
    }

    /**
     * The activation link of the welcome mail: the token must be the user's unused, unexpired
     * ActivateUser code. The user then becomes active with an activated email.
     */
    @Override
    public String activateUser(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The link carries its token as a request parameter and not through getToken.
        Locale locale = LocaleContextHolder.getLocale();
        String token = request.getParameter("token");
        User user = checkMailToken(token, DViewConstant.CodeType.ActivateUser);
        if (user == null) {
            return messageSource.getMessage("user.activate.failed", null, locale);
        }
        // Sets status 1 and the email-activated flag in one call.
        userInfoDBService.modifyStatusById(user.getUserId(), 1, true);
        // checkMailToken has just found this code, so the lookup finds it again. Using it up makes
        // the link work only once.
        VerificationCode vc = verificationCodeDBService.queryByReceiveAndType(user.getEmail(), DViewConstant.CodeType.ActivateUser);
        verificationCodeDBService.useVerificationCode(vc.getId());
        return messageSource.getMessage("user.activate.success", null, locale);
    }

    @Override
    public Boolean forgetPassword(String email) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        if (Utils.isEmpty(email)) {
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        // The email argument is looked up as a user name or an email, so either one finds the
        // user.
        User user = userInfoDBService.queryUserInfoByUserNameOrEmail(email, DViewConstant.UserType.Ordinary);
        // A user without an email cannot receive the mail and counts as missing.
        if (user == null || Utils.isEmpty(user.getEmail())) {
            String message = messageSource.getMessage("user.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "user.data.not.exist", null);
        }
        // The mail is sent for the user's first organization with the Forget type, and its result
        // is returned as it is.
        return sendEmailService.sendHtmlEmailV2(getOrgId(user), user.getUserId(), user.getEmail(),
                DViewConstant.EmailType.Forget, user.getIsEmailActivate());
    }

    /**
     * Checks the code of the forget-password mail. A right code is used up and exchanged for a
     * short-lived reset token (kept as the user's Reset code and set in the "token" cookie), which
     * modifyPassword then accepts.
     */
    @Override
    public ForgetPasswordOutDto verificationCode(String key, String verificationCode, HttpServletResponse response) {
        // The key may be a user name or an email, the same as in forgetPassword.
        Locale locale = LocaleContextHolder.getLocale();
        User user = Utils.isEmpty(key) ? null : userInfoDBService.queryUserInfoByUserNameOrEmail(key, DViewConstant.UserType.Ordinary);
        VerificationCode vc = user == null || Utils.isEmpty(user.getEmail()) ? null
                : verificationCodeDBService.queryByReceiveAndType(user.getEmail(), DViewConstant.CodeType.Email);
        // A missing, used, expired or wrong code all give the same message.
        if (vc == null || !isUsable(vc) || Utils.isEmpty(verificationCode) || !verificationCode.equals(vc.getCode())) {
            String message = messageSource.getMessage("user.code.verification.Once.invalid", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "user.code.verification.Once.invalid", null);
        }
        // The mailed code is used up before the reset token is made, so each code gives at most
        // one reset token.
        verificationCodeDBService.useVerificationCode(vc.getId());

        Date now = new Date();
        // The same end time, now plus the Short_token setting, goes into the JWT and into the
        // Reset row, so the two expire together.
        Date endTime = new Date(now.getTime() + timeSettingDBService.queryByName(DViewConstant.TokenTime.Short_token));
        String token = TokenUtils.createToken(user.getUserId(), endTime, 3, getOrgId(user));
        // There is one Reset row per email and it is reused. A later call overwrites its code, so
        // only the newest reset token passes checkMailToken.
        VerificationCode resetCode = verificationCodeDBService.queryByReceiveAndType(user.getEmail(), DViewConstant.CodeType.Reset);
        boolean isCreate = resetCode == null;
        if (isCreate) {
            resetCode = new VerificationCode();
            resetCode.setId(Utils.getUUID());
        }
        resetCode.setCode(token);
        resetCode.setReceive(user.getEmail());
        resetCode.setType(DViewConstant.CodeType.Reset);
        resetCode.setExpirationTime(endTime);
        // Clearing isUse re-arms a row that an earlier reset had used up.
        resetCode.setIsUse(false);
        if (isCreate) {
            verificationCodeDBService.create(resetCode);
        } else {
            verificationCodeDBService.update(resetCode);
        }
        // The cookie lets a later modifyPassword call find the reset token through getToken.
        addTokenCookie(response, token);
        return new ForgetPasswordOutDto(token, user.getUserName());
    }

    /**
     * isUpd true: the first-login change of the password, under the user's current login token;
     * false: a reset under the token of the reset mail or of verificationCode.
     */
    @Override
    public Boolean modifyPassword(HttpServletRequest request, String password, Boolean isUpd) {
        // Picks how to identify the user by isUpd: a null isUpd takes the reset-mail path.
        Locale locale = LocaleContextHolder.getLocale();
        String token = getToken(request);
        User user;
        VerificationCode resetCode = null;
        if (Boolean.TRUE.equals(isUpd)) {
            user = null;
            try {
                String userId = TokenUtils.verifyToken(token);
                UserExpand userExpand = userDBService.queryUserById(userId);
                // Any failure inside this block, including a missing token, leaves user null and
                // ends in the invalid-token error.
                if (userExpand != null && (token.equals(userExpand.getToken()) || token.equals(userExpand.getAppToken()))) {
                    user = userInfoDBService.queryUserInfoById(userId);
                }
            } catch (Exception e) {
                user = null;
            }
        } else {
            // The Reset row is kept so it can be used up after the new password is saved.
            user = checkMailToken(token, DViewConstant.CodeType.Reset);
            if (user != null) {
                resetCode = verificationCodeDBService.queryByReceiveAndType(user.getEmail(), DViewConstant.CodeType.Reset);
            }
        }
        if (user == null) {
            String message = messageSource.getMessage("user.token.invalid", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_TOKEN, message, "user.token.invalid", null);
        }

        // The password is decrypted only to be checked; the encrypted form is what gets saved.
        String passWordDecrypt = Utils.isEmpty(password) ? null : AESUtils.decryptCbcMode(password, null, null);
        // 密码长度从6~30位，是否为大小写字母、数字中的两种或以上的组合
        Pattern passWordRegex = Pattern.compile("^(?![^A-Za-z]+$)(?![^0-9]+$)[\\x21-\\x7e]{6,30}$");
        if (passWordDecrypt == null || !passWordRegex.matcher(passWordDecrypt).matches()
                || passWordDecrypt.equals(user.getUserName()) || passWordDecrypt.equals(user.getEmail())) {
            log.error("Password is invalid, -{}", Utils.getLineInfo());
            String message = messageSource.getMessage("user.password.less", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "user.password.less", null);
        }
        // Compares the encrypted form with the stored password without regard to case, the same as
        // login does.
        if (password.equalsIgnoreCase(user.getPassWord())) {
            String message = messageSource.getMessage("user.passwoed.same", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "user.passwoed.same", null);
        }
        userInfoDBService.modifyPasswordById(user.getUserId(), password, false);
        // The Reset code is used up only after a successful save, so a rejected password leaves
        // the link usable.
        if (resetCode != null) {
            verificationCodeDBService.useVerificationCode(resetCode.getId());
        }
        return true;
    }

    /**
     * 邮箱是否可用: 返回空串表示未被其他用户使用, 否则返回原因
     */
    @Override
    public String verificationEmail(HttpServletRequest request) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        String email = request.getParameter("email");
        if (Utils.isEmpty(email)) {
            return messageSource.getMessage("common.param.empty", null, locale);
        }
        // With no valid token, userId stays null and every live user with this email counts as
        // another user.
        String userId = null;
        try {
            userId = TokenUtils.verifyToken(getToken(request));
        } catch (Exception e) {
            userId = null;
        }
        List<User> users = userInfoDBService.queryAllByEmail(email);
        if (!Utils.isEmpty(users)) {
            for (User user : users) {
                // Deleted users and the caller are skipped, so the caller may keep their own
                // email.
                if (!Boolean.TRUE.equals(user.getIsDelete()) && !user.getUserId().equals(userId)) {
                    return messageSource.getMessage("user.email.exists", null, locale);
                }
            }
        }
        return "";
    }

    @Override
    public List<OpenIDDTO> showAllOpenID() {
        // Returns an empty list, not null, when no OpenID exists.
        List<OpenIDDTO> outDto = new ArrayList<>();
        List<OpenID> list = openIDDBService.queryByUser();
        if (!Utils.isEmpty(list)) {
            for (OpenID openID : list) {
                outDto.add(AssemblerUtils.getOpenIDDtoAssembler().toDto(openID));
            }
        }
        return outDto;
    }

    /**
     * The OpenID login endpoints are retired (the controller marks them 废弃): they only answer
     * that the login is not supported.
     */
    @Override
    public String openIDLogin(Integer openIdType, String code, String state, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // Every call throws with SYSTEM_TIPS; nothing from the request is read.
        Locale locale = LocaleContextHolder.getLocale();
        String message = messageSource.getMessage("user.openid.not.supported", null, locale);
        throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "user.openid.not.supported", null);
    }

    @Override
    public void verificationOpenID(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        String message = messageSource.getMessage("user.openid.not.supported", null, locale);
        // Throws the same not-supported error as openIDLogin on every call.
        throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "user.openid.not.supported", null);
    }

    @Override
    public UserLoginInfoOutDto getUserLoginInfo(HttpServletRequest request) {
        Locale locale = LocaleContextHolder.getLocale();
        String token = getToken(request);
        User user = null;
        try {
            String userId = TokenUtils.verifyToken(token);
            UserExpand userExpand = userDBService.queryUserById(userId);
            // Accepts only the current web or app token, the same check as the first-login branch
            // of modifyPassword.
            if (userExpand != null && (token.equals(userExpand.getToken()) || token.equals(userExpand.getAppToken()))) {
                user = userInfoDBService.queryUserInfoById(userId);
            }
        } catch (Exception e) {
            user = null;
        }
        if (user == null) {
            String message = messageSource.getMessage("user.token.invalid", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_TOKEN, message, "user.token.invalid", null);
        }
        // Returns the login IP stored on the user, not the IP of this request.
        return buildLoginInfo(user, token, user.getLoginIp());
    }

    /**
     * The link of the reset-password mail is usable while its token is the user's unused,
     * unexpired Reset code; the answer is the user name.
     */
    @Override
    public String checkUrlAvailability(HttpServletRequest request) throws Exception {
        // Only checks the token and does not use up the code, so the link can be checked again
        // until modifyPassword uses it.
        Locale locale = LocaleContextHolder.getLocale();
        User user = checkMailToken(getToken(request), DViewConstant.CodeType.Reset);
        if (user == null) {
            String message = messageSource.getMessage("user.token.invalid", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_TOKEN, message, "user.token.invalid", null);
        }
        return user.getUserName();
    }

    /**
     * Logs in with a REST API key; the token carries the key and lives 24 hours.
     */
    @Override
    public String restApiLogin(String token, HttpServletResponse response) {
        // The token parameter is the API key value itself, which is then exchanged for a JWT.
        Locale locale = LocaleContextHolder.getLocale();
        RestApiKey restApiKey = Utils.isEmpty(token) ? null : restApiKeyDBService.queryRestApiKeyBykey(token);
        User user = restApiKey == null || Utils.isEmpty(restApiKey.getUserId()) ? null
                : userInfoDBService.queryUserInfoById(restApiKey.getUserId());
        // The user must exist, not be deleted and have status 1, and the key must have status 1.
        if (user == null || Boolean.TRUE.equals(user.getIsDelete()) || !Integer.valueOf(1).equals(user.getStatus())
                || !Integer.valueOf(1).equals(restApiKey.getStatus())) {
            String message = messageSource.getMessage("user.token.invalid", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_TOKEN, message, "user.token.invalid", null);
        }
        // The JWT carries the key, and it is not stored in UserExpand. WebApiRealm checks API-key
        // tokens against the key row instead.
        String apiToken = TokenUtils.createToken(user.getUserId(), null, DViewConstant.LoginType.ApiKey,
                getOrgId(user), restApiKey.getKey());
        addTokenCookie(response, apiToken);
        return apiToken;
    }

    /**
     * Active Directory login: the user must exist as an AD user and its AD server must accept the
     * name and password. With isLogin false the credentials are only checked.
     */
    @Override
    public UserLoginInfoOutDto thirdPartyLogin(HttpServletResponse response, LoginInDto loginDTO, Boolean isLogin) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        // Looks up only users of type AD.
        User user = loginDTO == null || Utils.isEmpty(loginDTO.getUser()) ? null
                : userInfoDBService.queryUserInfoByUserNameOrEmail(loginDTO.getUser(), DViewConstant.UserType.AD);
        // The AD check uses the stored user name even when the login was typed as an email.
        if (user == null || !Boolean.TRUE.equals(thirdPartyLoginService.activeDirectoryCertification(user.getUserName(),
                loginDTO.getPassWord(), user.getAdId()))) {
            String message = messageSource.getMessage("activeDirectory.authentication.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.LOGIN_FAILED, message, "activeDirectory.authentication.failed", null);
        }
        // Status is checked only after the credentials passed, as in login.
        if (user.getStatus() == null || user.getStatus() != 1) {
            String message = messageSource.getMessage("user.login.disabled", null, locale);
            throw new ServiceException(DViewError.ErrorTag.LOGIN_FAILED, message, "user.login.disabled", null);
        }
        // A null or false isLogin returns the info with a null token and stores nothing.
        if (!Boolean.TRUE.equals(isLogin)) {
            return buildLoginInfo(user, null, user.getLoginIp());
        }
        Integer loginType = loginDTO.getType() == null ? DViewConstant.LoginType.Pc : loginDTO.getType();
        return issueToken(response, user, userDBService.queryUserById(user.getUserId()), loginType);
    }

    /**
     * Logs in the user that a serial number was cached for (TokenUtils.cacheSNandUserId, 60 s).
     */
    @Override
    public Result<UserLoginInfoOutDto> snLogin(String token, HttpServletResponse response) {
        Locale locale = LocaleContextHolder.getLocale();
        User user = null;
        try {
            // A serial number that is not cached or has expired, and any exception, count as an
            // invalid token.
            String userId = TokenUtils.getUserIdBySN(token);
            user = Utils.isEmpty(userId) ? null : userInfoDBService.queryUserInfoById(userId);
        } catch (Exception e) {
            user = null;
        }
        // Only a missing or deleted user is refused at this point.
        if (user == null || Boolean.TRUE.equals(user.getIsDelete())) {
            return Utils.failed(DViewError.ErrorTag.INVALID_TOKEN,
                    messageSource.getMessage("user.token.invalid", null, locale), "user.token.invalid", null);
        }
        // A serial-number login always counts as a web (Pc) login.
        UserLoginInfoOutDto outDto = issueToken(response, user, userDBService.queryUserById(user.getUserId()),
                DViewConstant.LoginType.Pc);
        return Utils.success(outDto);
    }

    /**
     * Issues a login token, stores it as the user's current token, resets the error count and
     * records the login IP.
     */
    private UserLoginInfoOutDto issueToken(HttpServletResponse response, User user, UserExpand userExpand, Integer loginType) {
        Date now = new Date();
        // App logins use the App_token lifetime and all other types use Long_token.
        String tokenTime = DViewConstant.LoginType.App.equals(loginType) ? DViewConstant.TokenTime.App_token
                : DViewConstant.TokenTime.Long_token;
        Long time = timeSettingDBService.queryByName(tokenTime);
        // A missing setting falls back to 24 hours, 86,400,000 ms.
        Date endTime = new Date(now.getTime() + (time == null ? 24L * 60 * 60 * 1000 : time));
        String token = TokenUtils.createToken(user.getUserId(), endTime, loginType, getOrgId(user));

        // The UserExpand row must exist before modifyLoginStatusById writes the token into it.
        ensureUserExpand(user.getUserId(), userExpand);
        userDBService.modifyLoginStatusById(user.getUserId(), DViewConstant.UserType.Ordinary, token,
                DViewConstant.LoginType.App.equals(loginType) ? DViewConstant.UserType.OpenID : DViewConstant.UserType.Ordinary);
        // The IP is saved only when known, so the returned loginIp can be null.
        String ip = HttpContextUtils.getIp();
        if (!Utils.isEmpty(ip)) {
            userInfoDBService.modifyIpByUserId(user.getUserId(), ip);
        }
        addTokenCookie(response, token);
        return buildLoginInfo(user, token, ip);
    }

    /**
     * The login state lives in the user's UserExpand row; a user without one (e.g. the seeded
     * admin) gets it on the first login.
     */
    private void ensureUserExpand(String userId, UserExpand userExpand) {
        // Does nothing when the row exists; a new row starts with an error count of 0.
        if (userExpand == null) {
            UserExpand newExpand = new UserExpand();
            newExpand.setUserId(userId);
            newExpand.setErrorCount(0);
            userDBService.createUsers(Lists.newArrayList(newExpand));
        }
    }

    /**
     * The token may be null, as with a check-only AD login. isActivitie reports the license state
     * at this moment.
     */
    private UserLoginInfoOutDto buildLoginInfo(User user, String token, String ip) {
        UserLoginInfoOutDto outDto = new UserLoginInfoOutDto();
        outDto.setUserId(user.getUserId());
        outDto.setToken(token);
        outDto.setIsReset(user.getIsReset());
        outDto.setUserName(user.getUserName());
        outDto.setLoginIp(ip);
        outDto.setIsActivitie(licenseServerService.isActivation());
        UserPreferenceSettings settings = userPreferenceSettingsDBService.queryUserPreferenceSettingsById(user.getUserId());
        if (settings != null) {
            // The dashboard id is set only when the user has preference settings.
            outDto.setUserDashboardId(settings.getUserDashboardId());
        }
        return outDto;
    }

    /**
     * The user whose unused, unexpired code of the given type is this token, or null.
     */
    private User checkMailToken(String token, Integer codeType) {
        // Used by activation, the reset-link check and reset-mode modifyPassword, each with its
        // own code type.
        if (Utils.isEmpty(token)) {
            return null;
        }
        User user;
        try {
            // Any failure to verify the token or read the user gives null instead of an exception.
            String userId = TokenUtils.verifyToken(token);
            user = userInfoDBService.queryUserInfoById(userId);
        } catch (Exception e) {
            return null;
        }
        if (user == null || Utils.isEmpty(user.getEmail())) {
            return null;
        }
        VerificationCode vc = verificationCodeDBService.queryByReceiveAndType(user.getEmail(), codeType);
        // The token must equal the stored code exactly, so an older token stops working once a
        // newer one replaces the code.
        if (vc == null || !isUsable(vc) || !token.equals(vc.getCode())) {
            return null;
        }
        return user;
    }

    private boolean isUsable(VerificationCode vc) {
        // A null expiration time never expires. A code that expires at 10:00 is still usable at
        // 09:59 and not at 10:00.
        return !Boolean.TRUE.equals(vc.getIsUse())
                && (vc.getExpirationTime() == null || vc.getExpirationTime().getTime() > new Date().getTime());
    }

    /**
     * 用户所属组织: 用户权限中的第一个组织
     */
    private String getOrgId(User user) {
        // Only the first privilege entry counts, which is the same entry WebApiRealm falls back to
        // when the token has no orgId.
        List<DataAuthorityTree> privilege = user.getPrivilege();
        if (Utils.isEmpty(privilege) || privilege.get(0) == null) {
            return null;
        }
        return privilege.get(0).getId();
    }

    private void addTokenCookie(HttpServletResponse response, String token) {
        // A null response skips the cookie, so the token is returned only in the body.
        if (response == null) {
            return;
        }
        Cookie cookie = new Cookie(TOKEN_COOKIE, token);
        cookie.setPath("/");
        // Path "/" sends the cookie with every API path. With no max age set it is a session
        // cookie.
        response.addCookie(cookie);
    }

    /**
     * token: the request parameter, else the Authorization header, else the "token" cookie
     */
    private String getToken(HttpServletRequest request) {
        // The header value is used as it stands, with nothing stripped from it.
        String token = request.getParameter("token");
        if (Utils.isEmpty(token)) {
            token = request.getHeader("Authorization");
        }
        if (Utils.isEmpty(token)) {
            Cookie[] cookies = request.getCookies();
            if (cookies != null) {
                for (Cookie cookie : cookies) {
                    if (TOKEN_COOKIE.equals(cookie.getName())) {
                        // If several cookies are named token, the last one wins. With none, the
                        // result is null.
                        token = cookie.getValue();
                    }
                }
            }
        }
        return token;
    }
}
