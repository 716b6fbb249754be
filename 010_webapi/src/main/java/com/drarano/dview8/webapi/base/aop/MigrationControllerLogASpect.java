/*
 * Writes an audit entry after successful calls to the migration controllers. It covers a probe
 * upgrade setting and the start or stop of user data migration. Each entry is built from the
 * logged-in user, the login type and either the call's string argument or the method name, and is
 * then saved through UserLogPersistence.
 */
package com.drarano.dview8.webapi.base.aop;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.enums.OperActionTypeEnum;
import com.drarano.dview8.common.enums.OperObjectTypeEnum;
import com.drarano.dview8.common.model.user.LoginUser;
import com.drarano.dview8.common.model.user.UserExpand;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.log.UserLogPersistence;
import com.drarano.dview8.database.service.user.UserDBService;

import org.apache.shiro.SecurityUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Aspect
public class MigrationControllerLogASpect {

    private static final Logger log = LoggerFactory.getLogger(MigrationControllerLogASpect.class);

    @Autowired
    private UserLogPersistence userLogPersistence;
    @Autowired
    private UserDBService dataServerUserService;

    /**
     * Runs only after a migration controller method returns without throwing; any exception inside
     * is caught and logged so the controller's result reaches the caller unchanged.
     */
    @AfterReturning(value = "execution(public * com.drarano.dview8.webapi.controller.migration..*.*(..))", argNames = "joinPoint,returnValue", returning = "returnValue")
    public void migramtDataAPILog(JoinPoint joinPoint, Object returnValue){
        try {
            Signature signature = joinPoint.getSignature();
            String name = signature.getName();
            Object[] args = joinPoint.getArgs();
            // Methods with no arguments are skipped, so beginMigrateUserData and
            // stopMigrateUserData are logged only when they take at least one argument.
            if (args.length < 1){
                return;
            }
            Object userObject = SecurityUtils.getSubject().getPrincipal();
            if (userObject == null){
                return;
            }
            UserExpand user = dataServerUserService.queryUserById(((LoginUser)userObject).getUserId());
            if (user == null){
                return;
            }
            Integer type = ((LoginUser) userObject).getLoginType();
            switch (name) {
                case "updateDv7ProbeUpgradeSetting":{
                    Result<Void> result = (Result)returnValue;
                    if(result.getCode()==Result.OK){
                        // The string argument becomes the logged name; an empty string means
                        // nothing is recorded.
                        String inputString = (String) args[0];
                        if(Utils.isEmpty(inputString)){
                            break;
                        }
                        userLogPersistence.buildAndCreateUserLog(user.getUserId(), OperObjectTypeEnum.PROBE, OperActionTypeEnum.UPGRADE, type, Utils.getUUID(), new String[]{"Name<>" + inputString});
                    }
                    break;
                }
                case "beginMigrateUserData":
                case "stopMigrateUserData": {
                    Result<Boolean> migrateUserDataresult = (Result)returnValue;
                    if(migrateUserDataresult.getCode()==Result.OK){
                        // Both methods log as a USER_DATA UPGRADE, and the name recorded is the
                        // method name itself, for example "stopMigrateUserData".
                        userLogPersistence.buildAndCreateUserLog(user.getUserId(), OperObjectTypeEnum.USER_DATA, OperActionTypeEnum.UPGRADE, type, Utils.getUUID(), new String[]{"Name<>" + name});
                    }
                    break;
                }
            }
        } catch (Exception e) {
            log.error("migramtDataAPILog Exception---{}", Utils.getErrorMsg(e));
        }
    }
}
