/*
 * Writes user operation logs for dashboard API calls through two AspectJ advices on
 * UserDashboardController. After add or update returns an OK result, dashboardApiLog writes a
 * create or modify log at once. Deletion takes two steps. Before removeUserDashboard runs,
 * dashboardDeleteApiLog reads the dashboard while it still exists and caches a prepared delete log
 * in DeviceControllerLogAspect.logMap, keyed by the dashboard id. After the call returns OK,
 * dashboardApiLog writes that cached log and removes the entry. Both advices skip calls with no
 * arguments or no logged-in user, and they catch and log their own exceptions instead of passing
 * them to the controller call.
 */
package com.drarano.dview8.webapi.base.aop;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.enums.OperActionTypeEnum;
import com.drarano.dview8.common.enums.OperObjectTypeEnum;
import com.drarano.dview8.common.model.log.UserLog;
import com.drarano.dview8.common.model.monitor.UserDashboard;
import com.drarano.dview8.common.model.user.LoginUser;
import com.drarano.dview8.common.model.user.UserExpand;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.dashboard.UserDashboardPersistence;
import com.drarano.dview8.database.repository.log.UserLogPersistence;
import com.drarano.dview8.database.service.user.UserDBService;

import java.util.HashMap;

import org.apache.shiro.SecurityUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Aspect
public class DashboardControllerLogASpect {

    private final static Logger log = LoggerFactory.getLogger(DashboardControllerLogASpect.class);

    /**
     * Used only by the before-delete advice, to read the dashboard name before removal runs.
     */
    @Autowired
    private UserDashboardPersistence userDashboardService;

    /**
     * Resolves the logged-in user's id to a full user record; a missing record makes both advices
     * skip logging.
     */
    @Autowired
    private UserDBService dataServerUserService;

    @Autowired
    private UserLogPersistence userLogPersistence;

    /**
     * DashboardController 日志记录
     *
     * @param joinPoint
     * @param object
     */
    @AfterReturning(value = "execution(public * com.drarano.dview8.webapi.controller.dashboard.UserDashboardController.*(..))", argNames = "joinPoint,object", returning = "object")
    public void dashboardApiLog(JoinPoint joinPoint, Object object) {
        // Runs after any public UserDashboardController method returns normally, with object as
        // its return value. Only the names handled in the switch produce a log; other methods pass
        // through without action.
        try {
            // Method name and arguments
            Signature signature = joinPoint.getSignature();
            String name = signature.getName();
            Object[] obj = joinPoint.getArgs();
            // Calls with no arguments are never logged; removeUserDashboard depends on its first
            // argument being the dashboard id.
            if(obj.length<1){ return ; }

            // The Shiro principal is the LoginUser; a call with no principal is not logged.
            Object userObject = SecurityUtils.getSubject().getPrincipal();
            if(userObject == null){
                return ;
            }
            UserExpand user = dataServerUserService.queryUserById(((LoginUser) userObject).getUserId());
            if(user == null){
                return ;
            }
            // The login type becomes the log's source type.
            Integer type = ((LoginUser) userObject).getLoginType();

            switch (name) {
                case "addUserDashboard":
                case "updateUserDashboard":
                    // The cast assumes add and update return a Result wrapping the dashboard; any
                    // code other than OK writes no log.
                    Result<UserDashboard> userDashboardResult = (Result<UserDashboard>)object;
                    if(userDashboardResult.getCode() != Result.OK){break;}
                    UserDashboard userDashboard = (UserDashboard)userDashboardResult.getValue();
                    if(userDashboard == null ){ break; }

                    // The action defaults to MODIFY and becomes CREATE only for addUserDashboard.
                    OperActionTypeEnum actionType = OperActionTypeEnum.MODIFY;
                    if(name.equals("addUserDashboard")){
                        actionType = OperActionTypeEnum.CREATE;
                    }
                    // The object id falls back to a new UUID when the returned dashboard has no
                    // id, and the name is passed as one "Name<>value" entry. For example, a
                    // dashboard named Core with id d1 logs object d1 with the param "Name<>Core".
                    userLogPersistence.buildAndCreateUserLog(user.getUserId(), OperObjectTypeEnum.DASHBORD, actionType,
                            type,  Utils.isEmpty(userDashboard.getId())? Utils.getUUID():userDashboard.getId(),
                            new String []{"Name<>"+userDashboard.getDashboardName()});
            break;
            case "removeUserDashboard":// 移除仪表盘
                Result<Void> removeAlarmRuleResult = (Result<Void>)object;
                if(removeAlarmRuleResult.getCode() == Result.OK) {
                    // This first argument is the same id string the before advice used as the
                    // cache key, so it finds the log prepared there.
                    String inputs = (String)obj[0];
                    UserLog userLog = DeviceControllerLogAspect.logMap.get(inputs);
                    // No cached entry means the before advice found no dashboard, an empty id or
                    // no user, or threw; in that case no delete log is written.
                    if(userLog != null){
                        userLogPersistence.createUserLog(userLog);
                        // 移除缓存
                        DeviceControllerLogAspect.logMap.remove(inputs);
                    }
                }
                break;
            }
        } catch (Exception e) {
            log.error("dashboardApiLog Exception---{}", Utils.getErrorMsg(e));
        }
    }


    /**
     * DashboardController DeleteApi 日志记录
     *
     * @param joinPoint
     */
    @Before("execution(public * com.drarano.dview8.webapi.controller.dashboard.UserDashboardController.removeUserDashboard(..))")
    public void dashboardDeleteApiLog(JoinPoint joinPoint) {
        // Runs before removeUserDashboard, while the dashboard row still exists, so its name can
        // be captured for the log that is written after a successful removal.
        try {
            // Method name and arguments
            Signature signature = joinPoint.getSignature();
            String name = signature.getName();
            Object[] obj = joinPoint.getArgs();
            if(obj.length<1){ return ; }

            Object userObject = SecurityUtils.getSubject().getPrincipal();
            if(userObject == null){
                return ;
            }
            UserExpand user = dataServerUserService.queryUserById(((LoginUser) userObject).getUserId());
            if(user == null){
                return ;
            }

            // Only removeUserDashboard is handled, matching the pointcut, which names that method
            // alone.
            switch (name) {
            case "removeUserDashboard":// 移除仪表盘
                String string = (String)obj[0];
                if(!Utils.isEmpty(string)) {
                    // The name is read here, before the removal runs, and stored in the log params
                    // under "Name".
                    UserDashboard userDashboard = userDashboardService.selectUserDashboard(string);
                    if(userDashboard != null) {
                        UserLog userLog = new UserLog();
                        userLog.setUserId(user.getUserId());
                        userLog.setOperObjectType(OperObjectTypeEnum.DASHBORD);
                        userLog.setSourceType(((LoginUser) userObject).getLoginType());
                        userLog.setOperObjectId(string);
                        userLog.setOperActionType(OperActionTypeEnum.DELETE);

                        HashMap<String, String> params = new HashMap<>();
                        params.put("Name", userDashboard.getDashboardName());
                        userLog.setParams(params);

                        // The log is cached instead of written now, so it reaches the log store
                        // only if the removal returns OK. A second delete of the same id before
                        // the first one finishes replaces this entry.
                        DeviceControllerLogAspect.logMap.put(string,userLog);  // 缓存日志参数
                    }
                }
                break;
            }
        } catch (Exception e) {
            log.error("dashboardDeleteApiLog Exception---{}", Utils.getErrorMsg(e));
        }
    }
}
