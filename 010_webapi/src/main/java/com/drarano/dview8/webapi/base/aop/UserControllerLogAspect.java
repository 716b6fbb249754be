/*
 * Records user-activity log entries around login, logout, Active Directory, RADIUS and license
 * controller calls by intercepting them with AspectJ advice. Before-advice reads request arguments
 * or the Shiro subject ahead of a call. After-returning advice inspects the controller's Result
 * and writes an entry through UserLogPersistence only when the code equals Result.OK. Active
 * Directory deletion is split across two advice methods: the before-advice stages a UserLog per id
 * in DeviceControllerLogAspect.logMap, and the after-returning advice persists and removes those
 * staged entries once removal succeeds. Every advice catches Exception and only logs it, so a
 * logging failure does not reach the controller.
 */
package com.drarano.dview8.webapi.base.aop;

import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.user.ActiveDirectoryDTO;
import com.drarano.dview8.common.dto.user.RadiusDTO;
import com.drarano.dview8.common.enums.OperActionTypeEnum;
import com.drarano.dview8.common.enums.OperObjectTypeEnum;
import com.drarano.dview8.common.model.basic.RestApiKey;
import com.drarano.dview8.common.model.log.UserLog;
import com.drarano.dview8.common.model.user.ActiveDirectory;
import com.drarano.dview8.common.model.user.BaseRadius;
import com.drarano.dview8.common.model.user.LoginUser;
import com.drarano.dview8.common.model.user.Radius;
import com.drarano.dview8.common.model.user.User;
import com.drarano.dview8.common.model.user.UserExpand;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.log.UserLogPersistence;
import com.drarano.dview8.database.service.settings.RestApiKeyDBService;
import com.drarano.dview8.database.service.user.ActiveDirectoryDBService;
import com.drarano.dview8.database.service.user.RadiusDBService;
import com.drarano.dview8.database.service.user.UserDBService;
import com.drarano.dview8.database.service.user.UserInfoDBService;
import com.drarano.dview8.webapi.dto.input.user.LoginInDto;
import com.drarano.dview8.webapi.dto.output.user.UserLoginInfoOutDto;
import com.drarano.dview8.webapi.utils.HttpContextUtils;
import com.drarano.dview8.webapi.utils.TokenUtils;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.web.servlet.ShiroHttpServletRequest;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Registered as a Spring bean and an aspect so the pointcut expressions below bind to the
 * controller methods they name; apart from injected services, the only state it touches is the
 * staging map shared with DeviceControllerLogAspect.
 */
@Component
@Aspect

public class UserControllerLogAspect {
    private static final Logger log = LoggerFactory.getLogger(UserControllerLogAspect.class);

    /**
     * Looks up the acting user by id; each advice that uses it stops without logging when no user
     * is found.
     */
    @Autowired
    private UserDBService dataServerUserService;
    @Autowired
    private UserLogPersistence userLogPersistence;
    @Autowired
    private ActiveDirectoryDBService activeDirectoryDBService;
    @Autowired
    private RadiusDBService radiusDBService;
    @Autowired
    private RestApiKeyDBService restApiKeyDBService;
    @Autowired
    private UserInfoDBService userInfoService;


    @Before("execution(public * com.drarano.dview8.webapi.controller.user.LoginController.loginOut(..))")
    public void logOutApiLog(JoinPoint joinPoint) {
        // Runs before loginOut executes, so the logout entry is written from the incoming request
        // whatever loginOut then does, even if it later throws.
        try {
            Signature signature = joinPoint.getSignature();
            //未获取到签名就直接跳过log
            if (null == signature) {
                return;
            }
            Object[] args = joinPoint.getArgs();
            if (args.length < 1) {
                return;
            }
            if (!signature.getName().equals("loginOut")) {
                return;
            }
            // Assumes the first argument is Shiro's request wrapper; any other type throws
            // ClassCastException, which the catch below turns into an error log with no entry
            // written.
            ShiroHttpServletRequest request = (ShiroHttpServletRequest) args[0];
            String token = "";
            String userId = "";
            // Token lookup order is a cookie named token first, then the token request parameter,
            // then the Authorization header; each later source is consulted only while the token
            // is still blank. When several token cookies exist, the last one wins.
            Cookie[] cookies = request.getCookies();
            if (cookies != null && cookies.length > 0) {
                for (Cookie cookie : cookies) {
                    if (cookie.getName() != null && cookie.getName().equals("token")) {
                        token = cookie.getValue();
                    }
                }
            }
            if (StringUtils.isBlank(token)) {
                //从请求参数获取
                token = request.getParameter("token");
            }

            if (StringUtils.isBlank(token)) {
                //从请求header中获取
                token = request.getHeader("Authorization");
            }
            // Only a null token stops here; an empty or blank value from the header still goes on
            // to verifyToken.
            if (token == null) {
                return;
            }

            // verifyToken yields the user id the token names, and TokenUtils.getType on the same
            // token supplies the source type recorded with the logout entry.
            userId = TokenUtils.verifyToken(token);
            //登出需要解析token获取用户
            UserExpand user = dataServerUserService.queryUserById(userId);
            if (null != user) {
                Integer type = TokenUtils.getType(token);
                // The user id is both the actor and the operated object, so the entry records the
                // user logging themselves out.
                userLogPersistence.buildAndCreateUserLog(user.getUserId(), OperObjectTypeEnum.USER,
                        OperActionTypeEnum.LOGOUT, type, user.getUserId());
            }

        } catch (Exception e) {
            // Exceptions are only logged; because this is before-advice, letting one escape would
            // stop loginOut from running.
            log.error("logOutApiLog Exception---{}", Utils.getErrorMsg(e));
        }
    }

    /**
     * Matches every public LoginController method and dispatches on the method name; names not
     * listed in the switch fall through without logging. The argument-count check runs before the
     * switch, so any matching method with fewer than two parameters is never logged, including
     * loginBySN and changeOrgByApiKey.
     */
    @AfterReturning(value = "execution(public * com.drarano.dview8.webapi.controller.user.LoginController.*(..))", argNames = "joinPoint,object", returning = "object")
    public void loginApiLog(JoinPoint joinPoint, Object object) {

        try {
            Signature signature = joinPoint.getSignature();
            String name = signature.getName();
            Object[] args = joinPoint.getArgs();
            if (args.length < 2) {
                return;
            }
            switch (name) {
                case "login":
                case "adLogin":
                case "radiusLogin": {
                    // For the three credential logins the second argument is the LoginInDto, whose
                    // type becomes the entry's source type; e.g. a successful call returning user
                    // id u1 and login IP ip1 writes a LOGIN entry by u1 on u1 with the parameter
                    // string loginIp<>ip1.
                    LoginInDto input = (LoginInDto) args[1];
                    Result<UserLoginInfoOutDto> result = (Result<UserLoginInfoOutDto>) object;
                    if (result.getCode() == Result.OK) {
                        UserLoginInfoOutDto values = (UserLoginInfoOutDto) result.getValue();
                        if (values != null) {
                            userLogPersistence.buildAndCreateUserLog(values.getUserId(), OperObjectTypeEnum.USER, OperActionTypeEnum.LOGIN,
                                    input.getType(), values.getUserId(), "loginIp<>" + values.getLoginIp());
                        }
                    }
                    break;
                }
                // loginBySN records the fixed source DViewConstant.LoginType.PC_Portal instead of
                // reading a type from its input.
                case "loginBySN": {
                    Result<UserLoginInfoOutDto> rs = (Result<UserLoginInfoOutDto>) object;
                    if (rs.getCode()==Result.OK){
                        UserLoginInfoOutDto values = rs.getValue();
                        if (values != null) {
                            userLogPersistence.buildAndCreateUserLog(values.getUserId(), OperObjectTypeEnum.USER, OperActionTypeEnum.LOGIN,
                                    DViewConstant.LoginType.PC_Portal, values.getUserId(), "loginIp<>" + values.getLoginIp());
                        }
                    }
                    break;
                }
                case "changeOrgByApiKey": {
                    Result<String> changeOrg = (Result<String>) object;
                    if (changeOrg.getCode() == Result.OK) {
                        // The first argument is treated as the API key; the entry is written only
                        // when the key maps to a RestApiKey with a non-empty user id and that user
                        // exists. The source type is the literal 3, and the IP comes from
                        // HttpContextUtils.getIp() rather than from the result.
                        String key = (String) args[0];
                        RestApiKey restApiKey = restApiKeyDBService.queryRestApiKeyBykey(key);
                        if (restApiKey != null && !Utils.isEmpty(restApiKey.getUserId())) {
                            User userInfo = userInfoService.queryUserInfoById(restApiKey.getUserId());
                            if (userInfo != null) {
                                userLogPersistence.buildAndCreateUserLog(userInfo.getUserId(), OperObjectTypeEnum.USER, OperActionTypeEnum.LOGIN,
                                        3, restApiKey.getUserId(), "loginIp<>" + HttpContextUtils.getIp());
                            }
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            log.error("loginApiLog Exception---{}", Utils.getErrorMsg(e));
        }
    }

    /**
     * Returns the first non-empty token found, checking the token request parameter, then the
     * Authorization header, then a cookie named token; this order differs from logOutApiLog, which
     * checks the cookie first. When none of these yields a token the result can be null.
     */
    public String getToken(HttpServletRequest request) {

        String token = null;
        if (Utils.isEmpty(token)) {
            //从请求参数获取
            token = request.getParameter("token");
        }

        if (Utils.isEmpty(token)) {
            //从请求header中获取
            token = request.getHeader("Authorization");
        }

        if (Utils.isEmpty(token)) {
            Cookie[] cookies = request.getCookies();
            if (cookies != null && cookies.length > 0) {
                for (Cookie cookie : cookies) {
                    if (cookie.getName().equals("token")) {
                        token = cookie.getValue();
                    }
                }
            }
        }
        return token;
    }

    /**
     * 针对删除AD重新组织数据
     *
     * @param joinPoint
     */
    @Before("execution(public * com.drarano.dview8.webapi.controller.user.ActiveDirectoryController.removeActiveDirectory(..))")
    public void adServerDeleteApiLog(JoinPoint joinPoint) {
        // Runs before removeActiveDirectory executes, so each AD record is looked up ahead of the
        // removal; nothing is persisted at this point.
        try {
            Signature signature = joinPoint.getSignature();
            String name = signature.getName();
            Object[] args = joinPoint.getArgs();
            if (args.length < 1)
                return;

            Object userObject = SecurityUtils.getSubject().getPrincipal();

            if (userObject == null)
                return;

            UserExpand user = dataServerUserService.queryUserById(((LoginUser) userObject).getUserId());
            if (user == null)
                return;

            if (!name.equals("removeActiveDirectory"))
                return;

            // args[0] is taken as the list of AD ids; ids with no matching record are skipped, so
            // they get no staged entry and therefore no log after removal.
            List<String> ids = (List<String>) args[0];
            if (!Utils.isEmpty(ids)) {
                for (String string : ids) {
                    ActiveDirectory activeDirectory = activeDirectoryDBService.queryById(string);
                    if (activeDirectory != null) {
                        UserLog userLog = new UserLog();
                        userLog.setUserId(user.getUserId());
                        userLog.setOperObjectType(OperObjectTypeEnum.AD_SERVER);
                        userLog.setSourceType(((LoginUser) userObject).getLoginType());
                        userLog.setOperObjectId(string);
                        userLog.setOperActionType(OperActionTypeEnum.DELETE);
                        HashMap<String, String> params = new HashMap<>();
                        params.put("Name", activeDirectory.getDomain());
                        userLog.setParams(params);
                        // Staged under the AD id in the map shared with DeviceControllerLogAspect;
                        // adServerApiLog writes and removes it only if removal returns OK. Staging
                        // the same id again replaces the earlier entry.
                        DeviceControllerLogAspect.logMap.put(string, userLog);
                    }
                }
            }
        } catch (Exception e) {
            log.error("activeDirectoryControllertDeleteApiLog Exception---{}", Utils.getErrorMsg(e));
        }
    }

    @AfterReturning(value = "execution(public * com.drarano.dview8.webapi.controller.user.ActiveDirectoryController.*(..))", argNames = "joinPoint,object", returning = "object")
    public void adServerApiLog(JoinPoint joinPoint, Object object) {
        // Matches every public ActiveDirectoryController method; only the add, update and remove
        // names produce entries. The acting user comes from the Shiro subject's LoginUser
        // principal, whose login type becomes the source type.
        try {
            Signature signature = joinPoint.getSignature();
            String name = signature.getName();
            Object[] args = joinPoint.getArgs();
            if (args.length < 1) {
                return;
            }

            Object userObject = SecurityUtils.getSubject().getPrincipal();
            if (userObject == null) {
                return;
            }
            UserExpand user = dataServerUserService.queryUserById(((LoginUser) userObject).getUserId());
            if (user == null) {
                return;
            }
            Integer type = ((LoginUser) userObject).getLoginType();

            switch (name) {
                case "addActiveDirectory":
                case "updateActiveDirectory":
                    Result<ActiveDirectoryDTO> adResult = (Result<ActiveDirectoryDTO>) object;
                    if (adResult.getCode() == Result.OK) {
                        ActiveDirectoryDTO activeDirectoryDTO = adResult.getValue();
                        OperActionTypeEnum actionType = OperActionTypeEnum.MODIFY;
                        // Add maps to CREATE and update to MODIFY. When the returned DTO has no
                        // id, a fresh UUID is used as the object id; e.g. an add returning domain
                        // d1 with an empty id logs CREATE on a new UUID with Name<>d1.
                        if (name.equals("addActiveDirectory"))
                            actionType = OperActionTypeEnum.CREATE;
                        userLogPersistence.buildAndCreateUserLog(user.getUserId(), OperObjectTypeEnum.AD_SERVER,
                                actionType, type, Utils.isEmpty(activeDirectoryDTO.getId()) ? Utils.getUUID() : activeDirectoryDTO.getId()
                                , "Name<>" + activeDirectoryDTO.getDomain());
                    }
                    return;
                case "removeActiveDirectory":
                    Result<Void> removeReportResult = (Result<Void>) object;
                    if (removeReportResult.getCode() == Result.OK) {
                        List<String> inputs = (List<String>) args[0];

                        // Persists each entry staged by adServerDeleteApiLog under the removed
                        // ids, then deletes it from the map so it is written once; ids with
                        // nothing staged are skipped.
                        for (String string : inputs) {
                            UserLog userLog = DeviceControllerLogAspect.logMap.get(string);
                            if (userLog != null) {
                                userLogPersistence.createUserLog(userLog);
                                DeviceControllerLogAspect.logMap.remove(string);
                            }
                        }
                    }
            }
        } catch (Exception e) {
            log.error("activeDirectoryControllerApiLog Exception---{}", Utils.getErrorMsg(e));
        }
    }

    @AfterReturning(value = "execution(public * com.drarano.dview8.webapi.controller.user.RadiusController.*(..))", argNames = "joinPoint,object", returning = "object")
    public void radiusApiLog(JoinPoint joinPoint, Object object) {
        // Follows the same pattern as adServerApiLog for RadiusController: savaRadius logs MODIFY
        // entries, and removeRadius flushes entries held in the shared map under the ids passed
        // in.
        try {
            Signature signature = joinPoint.getSignature();
            String name = signature.getName();
            Object[] args = joinPoint.getArgs();
            if (args.length < 1) {
                return;
            }

            Object userObject = SecurityUtils.getSubject().getPrincipal();

            if (userObject == null)
                return;
            UserExpand user = dataServerUserService.queryUserById(((LoginUser) userObject).getUserId());
            if (user == null)
                return;
            Integer type = ((LoginUser) userObject).getLoginType();

            switch (name) {
                case "savaRadius":
                    Result<RadiusDTO> adResult = (Result<RadiusDTO>) object;

                    if (adResult.getCode() == Result.OK) {
                        RadiusDTO radiusDTO = adResult.getValue();

                        // Writes one MODIFY entry per BaseRadius in the returned DTO, each with a
                        // fresh UUID as object id and the server as Name; e.g. a save returning
                        // two servers writes two entries.
                        for (BaseRadius baseRadius : radiusDTO.getRadius()) {
                            userLogPersistence.buildAndCreateUserLog(user.getUserId(), OperObjectTypeEnum.RADIUS,
                                    OperActionTypeEnum.MODIFY, type, Utils.getUUID(), "Name<>" + baseRadius.getServer());
                        }
                    }
                    return;
                case "removeRadius":
                    Result<Void> removeReportResult = (Result<Void>) object;
                    if (removeReportResult.getCode() == Result.OK) {
                        List<String> inputs = (List<String>) args[0];

                        for (String string : inputs) {
                            UserLog userLog = DeviceControllerLogAspect.logMap.get(string);
                            if (userLog != null) {
                                userLogPersistence.createUserLog(userLog);
                                DeviceControllerLogAspect.logMap.remove(string);
                            }
                        }
                    }
            }
        } catch (Exception e) {
            log.error("radiusApiLog Exception---{}", Utils.getErrorMsg(e));
        }
    }

    @Before("execution(public * com.drarano.dview8.webapi.controller.user.RadiusController.removeRadius(..))")
    public void radiusDeleteApiLog(JoinPoint joinPoint) {
        // Runs before removeRadius and persists its entries immediately rather than staging them,
        // so they are written even if the removal then fails or throws.
        try {
            Signature signature = joinPoint.getSignature();
            String name = signature.getName();

            Object userObject = SecurityUtils.getSubject().getPrincipal();

            if (userObject == null)
                return;

            UserExpand user = dataServerUserService.queryUserById(((LoginUser) userObject).getUserId());
            if (user == null)
                return;

            if (name.equals("removeRadius")) {
                List<Radius> radiuslList = radiusDBService.queryAll();

                // 每个已配置的Radius服务器都写一条删除日志
                for (Radius radius : radiuslList) {
                    if (radius != null) {
                        for (BaseRadius baseRadius : radius.getRadius()) {
                            UserLog userLog = new UserLog();
                            userLog.setUserId(user.getUserId());
                            userLog.setOperObjectType(OperObjectTypeEnum.RADIUS);
                            userLog.setSourceType(((LoginUser) userObject).getLoginType());
                            // Each entry gets a new UUID as object id, so entries for the same
                            // server are not linked by id.
                            userLog.setOperObjectId(Utils.getUUID());
                            userLog.setOperActionType(OperActionTypeEnum.DELETE);
                            HashMap<String, String> params = new HashMap<>();
                            params.put("Name", baseRadius.getServer());
                            userLog.setParams(params);
                            userLogPersistence.createUserLog(userLog);
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.error("activeDirectoryControllertDeleteApiLog Exception---{}", Utils.getErrorMsg(e));
        }
    }

    @AfterReturning(value = "execution(public * com.drarano.dview8.webapi.controller.system.LicenseController.*(..))", argNames = "joinPoint,object", returning = "object")
    public void licenseActiveApiLog(JoinPoint joinPoint, Object object) {
        // Matches all LicenseController methods; only onlineActiveSystem and offlineActiveSystem
        // are logged, and both need a second argument holding the HTTP request. The user is
        // resolved from the token via getToken and verifyToken rather than from the Shiro subject.
        // The entry is an ACTIVE action on SYSTEM with the literal source type 1.
        try {
            Signature signature = joinPoint.getSignature();
            String name = signature.getName();
            Object[] args = joinPoint.getArgs();
            if (args.length < 2) {
                return;
            }
            switch (name) {
                case "onlineActiveSystem":
                case "offlineActiveSystem":
                    Result<Boolean> activeSystemResult = (Result<Boolean>) object;
                    if (activeSystemResult.getCode() == Result.OK) {
                        HttpServletRequest servletRequest = (HttpServletRequest) args[1];
                        if (servletRequest == null)
                            return;
                        String token = getToken(servletRequest);
                        if (Utils.isEmpty(token)) {
                            return;
                        }
                        String userId = TokenUtils.verifyToken(token);
                        if (Utils.isEmpty(userId)) {
                            return;
                        }
                        userLogPersistence.buildAndCreateUserLog(userId, OperObjectTypeEnum.SYSTEM,
                                OperActionTypeEnum.ACTIVE, 1, Utils.getUUID(), "Name<>DView8");
                    }
            }
        } catch (Exception e) {
            log.error("loginApiLog Exception---{}", Utils.getErrorMsg(e));
        }
    }
}
