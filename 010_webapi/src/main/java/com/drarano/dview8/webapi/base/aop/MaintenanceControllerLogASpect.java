/*
 * Records user audit log entries around every public method of the maintenance controllers,
 * choosing what to log by the intercepted method's name and its first argument. For deletions, the
 * before advice reads each target's name while the record still exists and stages a prebuilt
 * UserLog in the static DeviceControllerLogAspect.logMap, keyed by object id. The after-returning
 * advice then persists and removes those staged entries. For creates, updates, pauses and similar
 * calls, it builds an entry directly when the returned Result code equals Result.OK. Both advices
 * return early when there are no arguments, no logged-in principal or no user record. Each advice
 * catches all exceptions, so a logging failure only writes an error line.
 */
package com.drarano.dview8.webapi.base.aop;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.maintenance.MaintenanceFileDTO;
import com.drarano.dview8.common.dto.maintenance.ProfileDTO;
import com.drarano.dview8.common.enums.OperActionTypeEnum;
import com.drarano.dview8.common.enums.OperObjectTypeEnum;
import com.drarano.dview8.common.model.log.UserLog;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.Profile;
import com.drarano.dview8.common.model.maintenance.QuickConfig;
import com.drarano.dview8.common.model.maintenance.SiteHierarchy;
import com.drarano.dview8.common.model.user.LoginUser;
import com.drarano.dview8.common.model.user.UserExpand;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.log.UserLogPersistence;
import com.drarano.dview8.database.service.maintenance.ConfigTaskDBService;
import com.drarano.dview8.database.service.maintenance.MaintenanceDBService;
import com.drarano.dview8.database.service.maintenance.ProfileDBService;
import com.drarano.dview8.database.service.maintenance.QuickConfigDBService;
import com.drarano.dview8.database.service.user.UserDBService;
import com.drarano.dview8.webapi.dto.input.device.DeviceInDto;
import com.drarano.dview8.webapi.dto.input.maintenance.AdvanceConfigInDTO;
import com.drarano.dview8.webapi.dto.input.maintenance.ConfigTaskInDto;
import com.drarano.dview8.webapi.dto.input.maintenance.QuickConfigInDTO;

import java.util.HashMap;
import java.util.List;

import org.apache.shiro.SecurityUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import com.drarano.dview8.common.model.maintenance.FsFiles;
import org.springframework.stereotype.Component;

/**
 * @Description 维护中心接口的日志切面
 */
@Component
@Aspect
public class MaintenanceControllerLogASpect {

    /**
     * Used only to report exceptions caught inside the two advices.
     */
    private static final Logger log = LoggerFactory.getLogger(MaintenanceControllerLogASpect.class);

    /**
     * Looks up a file record before deletion, so its file name can go into the staged entry.
     */
    @Autowired
    private MaintenanceDBService maintenanceDBService;

    /**
     * Resolves a quick config to its config task id in the updateQuickConfig case.
     */
    @Autowired
    private QuickConfigDBService quickConfigDBService;

    /**
     * Reads a profile's name before the profile is deleted.
     */
    @Autowired
    private ProfileDBService profileDBService;

    /**
     * Supplies task names for staged deletions, for pause and restore, and for quick config
     * updates.
     */
    @Autowired
    private ConfigTaskDBService configTaskDBService;

    /**
     * Persists entries, either as staged UserLog objects or through buildAndCreateUserLog.
     */
    @Autowired
    private UserLogPersistence userLogPersistence;

    /**
     * Loads the user record; when it is missing, nothing is logged for the call.
     */
    @Autowired
    private UserDBService dataServerUserService;

    /**
     * Runs before each public method in controller.maintenance and its subpackages, and acts on
     * only three method names. It stages rather than saves, because once the delete has run the
     * object's name can no longer be queried.
     */
    @Before("execution(public * com.drarano.dview8.webapi.controller.maintenance..*.*(..))")
    public void maintenanceDeleteApiLog(JoinPoint joinPoint) {
        try {
            Signature signature = joinPoint.getSignature();
            String name = signature.getName();
            Object[] obj = joinPoint.getArgs();
            // Methods without arguments are never logged, and every case below reads obj[0].
            if (obj.length < 1) {
                return;
            }
            // The Shiro principal is null when no user is logged in. A principal that is not a
            // LoginUser makes the cast throw, and the catch below handles it.
            Object userObject = SecurityUtils.getSubject().getPrincipal();
            if (userObject == null) {
                return;
            }
            UserExpand user = dataServerUserService.queryUserById(((LoginUser)userObject).getUserId());
            if (user == null) {
                return;
            }
            switch (name) {
                case "deleteMaintanceFileByIds": {
                    // This is an unchecked cast, so a first argument that is not a list throws
                    // ClassCastException, which the catch handles.
                    List<String> fileids = (List<String>) obj[0];
                    if (Utils.isEmpty(fileids)) {
                        return;
                    }
                    // Ids with no file record stage nothing, so the after advice has nothing to
                    // write for them.
                    for (String string : fileids) {
                        FsFiles giFsResource = maintenanceDBService.queryFileById(string);
                        if (giFsResource != null) {
                            UserLog userLog = new UserLog();
                            userLog.setUserId(user.getUserId());
                            userLog.setSourceType(((LoginUser)userObject).getLoginType());
                            userLog.setOperActionType(OperActionTypeEnum.DELETE);
                            userLog.setOperObjectType(OperObjectTypeEnum.FILE);
                            userLog.setOperObjectId(string);
                            HashMap<String, String> params = new HashMap<>();
                            params.put("Name", giFsResource.getFileName());
                            userLog.setParams(params);
                            // The map is keyed only by object id. A second staging of the same id
                            // replaces the first until the after advice removes it.
                            DeviceControllerLogAspect.logMap.put(string, userLog);
                        }
                    }
                    return;
                }
                case "deleteProfiles": {
                    // Profile deletions follow the same per-id staging as file deletions, but take
                    // the name from the profile record.
                    List<String> ids = (List<String>) obj[0];
                    if (Utils.isEmpty(ids)) {
                        return;
                    }
                    for (String string : ids) {
                        Profile tDto = profileDBService.queryProfileById(string);
                        if (tDto != null) {
                            UserLog userLog = new UserLog();
                            userLog.setUserId(user.getUserId());
                            userLog.setSourceType(((LoginUser)userObject).getLoginType());
                            userLog.setOperActionType(OperActionTypeEnum.DELETE);
                            userLog.setOperObjectType(OperObjectTypeEnum.PROFILE);
                            userLog.setOperObjectId(string);
                            HashMap<String, String> params = new HashMap<>();
                            params.put("Name", tDto.getName());
                            userLog.setParams(params);
                            DeviceControllerLogAspect.logMap.put(string, userLog);
                        }
                    }
                    return;
                }
                case "deleteConfigTask": {
                    // This case takes a single task id rather than a list.
                    String id = (String) obj[0];
                    if (Utils.isEmpty(id)) {
                        return;
                    }
                    ConfigTask tDto = configTaskDBService.queryConfigTaskById(id);
                    if (tDto != null) {
                        UserLog userLog = new UserLog();
                        userLog.setUserId(user.getUserId());
                        userLog.setSourceType(((LoginUser)userObject).getLoginType());
                        userLog.setOperActionType(OperActionTypeEnum.DELETE);
                        userLog.setOperObjectType(OperObjectTypeEnum.TASK);
                        userLog.setOperObjectId(id);
                        HashMap<String, String> params = new HashMap<>();
                        params.put("Name", tDto.getTaskName());
                        userLog.setParams(params);
                        // Staged under the task id; the deleteConfigTask branch of the after
                        // advice reads it back by that id.
                        DeviceControllerLogAspect.logMap.put(id, userLog);
                    }
                    return;
                }
            }
        } catch (Exception e) {
            // The exception is swallowed, so the controller method still runs.
            log.error("maintenanceDeleteApiLog Exception---{}", Utils.getErrorMsg(e));
        }
    }

    /**
     * Runs only when the controller returns normally, with object bound to its return value. If
     * the controller throws, this never runs and any entries staged above stay in logMap.
     */
    @AfterReturning(value = "execution(public * com.drarano.dview8.webapi.controller.maintenance..*.*(..))",argNames = "joinPoint,object",returning = "object")
    public void maintenanceApiLog(JoinPoint joinPoint, Object object) {
        try {
            Signature signature = joinPoint.getSignature();
            String name = signature.getName();
            Object[] obj = joinPoint.getArgs();
            if (obj.length < 1) {
                return;
            }
            Object userObject = SecurityUtils.getSubject().getPrincipal();
            if (userObject == null) {
                return;
            }
            UserExpand user = dataServerUserService.queryUserById(((LoginUser)userObject).getUserId());
            if (user == null) {
                return;
            }
            // The login type becomes the source type of every entry written below.
            Integer type = ((LoginUser)userObject).getLoginType();
            switch (name) {
                case "updateMaintenanceFile": {
                    // Casting assumes the controller returns a Result. A null or non-Result value
                    // throws, and the catch handles it.
                    Result<Void> updateMaintenanceFileResult = (Result<Void>) object;
                    if (updateMaintenanceFileResult.getCode() == Result.OK) {
                        MaintenanceFileDTO dto = (MaintenanceFileDTO) obj[0];
                        if (dto == null) {
                            return;
                        }
                        // When the DTO has no id, a random UUID stands in as the object id.
                        userLogPersistence.buildAndCreateUserLog(user.getUserId(),
                                OperObjectTypeEnum.FILE,
                                OperActionTypeEnum.MODIFY,
                                type,
                                Utils.isEmpty(dto.getId()) ? Utils.getUUID() : dto.getId(),
                                new String[]{"Name<>" + dto.getFileName()});
                    }
                    return;
                }
                // Writes the entries staged by the before advice without checking the Result code.
                // Removing each one keeps it from being written twice.
                case "deleteMaintanceFileByIds": {
                    List<String> fileids = (List<String>) obj[0];
                    if (Utils.isEmpty(fileids)) {
                        return;
                    }
                    for (String string : fileids) {
                        UserLog userLog = DeviceControllerLogAspect.logMap.get(string);
                        if (userLog != null) {
                            userLogPersistence.createUserLog(userLog);
                            DeviceControllerLogAspect.logMap.remove(string);
                        }
                    }
                    return;
                }
                //高级配置
                case "createProfileTask": {
                    // Task creation is logged under a fresh UUID, not under the task's own id.
                    Result<Void> createProfileTaskResult = (Result<Void>) object;
                    if (createProfileTaskResult.getCode() == Result.OK) {
                        AdvanceConfigInDTO advanceConfigInDTO = (AdvanceConfigInDTO) obj[0];
                        if (advanceConfigInDTO == null) {
                            return;
                        }
                        ConfigTaskInDto tDto = advanceConfigInDTO.getTaskInfo();
                        if (tDto == null) {
                            return;
                        }
                        userLogPersistence.buildAndCreateUserLog(user.getUserId(),
                                OperObjectTypeEnum.TASK,
                                OperActionTypeEnum.CREATE,
                                type,
                                Utils.getUUID(),
                                new String[]{"Name<>" + tDto.getTaskName()});
                    }
                    return;
                }
                //修改代码面
                case "updateProfile":
                    //创建代码面
                case "createProfile":
                    //复制代码面
                case "copyProfile": {
                    // Three methods share this branch, and only updateProfile is logged as MODIFY.
                    // Create and copy are both logged as CREATE.
                    Result<Void> result = (Result<Void>) object;
                    if (result.getCode() == Result.OK) {
                        ProfileDTO tDto = (ProfileDTO) obj[0];
                        if (tDto == null) {
                            return;
                        }
                        OperActionTypeEnum actionType = OperActionTypeEnum.CREATE;
                        if (name.equals("updateProfile")) {
                            actionType = OperActionTypeEnum.MODIFY;
                        }
                        List<SiteHierarchy> siteHierarchys = tDto.getSiteHierarchys();
                        // With site hierarchies present, one entry is written per hierarchy, named
                        // by its profile name, and the DTO's own name is not logged. For example,
                        // two hierarchies give two entries.
                        if (!Utils.isEmpty(siteHierarchys)) {
                            for (SiteHierarchy siteHierarchy : siteHierarchys) {
                                userLogPersistence.buildAndCreateUserLog(user.getUserId(),
                                        OperObjectTypeEnum.PROFILE,
                                        actionType,
                                        type,
                                        Utils.getUUID(),
                                        new String[]{"Name<>" + siteHierarchy.getProfileName()});
                            }
                            return;
                        }
                        // Reached only when the DTO carries no site hierarchies.
                        userLogPersistence.buildAndCreateUserLog(user.getUserId(),
                                OperObjectTypeEnum.PROFILE,
                                actionType,
                                type,
                                Utils.getUUID(),
                                new String[]{"Name<>" + tDto.getName()});
                    }
                    return;
                }
                //暂停
                case "pauseConfigTask":
                //恢复
                case "restoreConfigTask": {
                    // Pause is logged as PAUSE and restore as START. The request's task id is the
                    // object id.
                    Result<Void> pauseConfigTask = (Result<Void>) object;
                    if (pauseConfigTask.getCode() == Result.OK) {
                        String configTaskId = (String) obj[0];
                        if (configTaskId == null) {
                            return;
                        }
                        // The task is read only for its name; an unknown id means nothing is
                        // logged.
                        ConfigTask tDto = configTaskDBService.queryConfigTaskById(configTaskId);
                        if (tDto == null) {
                            return;
                        }
                        OperActionTypeEnum actionType = OperActionTypeEnum.PAUSE;
                        if (name.equals("restoreConfigTask")) {
                            actionType = OperActionTypeEnum.START;
                        }
                        userLogPersistence.buildAndCreateUserLog(user.getUserId(),
                                OperObjectTypeEnum.TASK,
                                actionType,
                                type,
                                configTaskId,
                                new String[]{"Name<>" + tDto.getTaskName()});
                    }
                    return;
                }

                case "updateQuickConfig": {
                    Result<Void> quickConfigResult = (Result<Void>) object;
                    if (quickConfigResult.getCode() == Result.OK) {
                        QuickConfigInDTO qDto = (QuickConfigInDTO) obj[0];
                        // The chain runs quick config id to QuickConfig, then to its ConfigTask,
                        // and the entry describes that task. A miss at any step stops logging.
                        if (qDto == null || qDto.getQuickConfigId() == null) {
                            return;
                        }
                        // Fetching the QuickConfig gives the config task id that the following
                        // lookup needs.
                        QuickConfig quickConfig = quickConfigDBService.queryQuickConfigById(qDto.getQuickConfigId());
                        if (quickConfig == null) {
                            return;
                        }
                        ConfigTask tDto = configTaskDBService.queryConfigTaskById(quickConfig.getConfigTaskId());
                        if (tDto == null) {
                            return;
                        }
                        userLogPersistence.buildAndCreateUserLog(user.getUserId(),
                                OperObjectTypeEnum.TASK,
                                OperActionTypeEnum.MODIFY,
                                type,
                                Utils.isEmpty(tDto.getConfigTaskId()) ? Utils.getUUID() : tDto.getConfigTaskId(),
                                new String[]{"Name<>" + tDto.getTaskName()});
                    }
                    return;
                }
                case "createQuickConfigTask": {
                    Result<Void> createQuickConfigResult = (Result<Void>) object;
                    if (createQuickConfigResult.getCode() == Result.OK) {
                        QuickConfigInDTO qDto = (QuickConfigInDTO) obj[0];
                        // Needs task info on the request, since the entry's id and name come from
                        // it.
                        if (qDto == null || qDto.getTaskInfo() == null) {
                            return;
                        }
                        ConfigTaskInDto tDto = qDto.getTaskInfo();
                        if (tDto == null) {
                            return;
                        }
                        userLogPersistence.buildAndCreateUserLog(user.getUserId(),
                                OperObjectTypeEnum.TASK,
                                OperActionTypeEnum.CREATE,
                                type,
                                Utils.isEmpty(tDto.getConfigTaskId()) ? Utils.getUUID() : tDto.getConfigTaskId(),
                                new String[]{"Name<>" + tDto.getTaskName()});
                    }
                    return;
                }
                case "rebootConfigTask": {
                    Result<Void> rebootConfigTask = (Result<Void>) object;
                    if (rebootConfigTask.getCode() == Result.OK) {
                        // The entry is logged as RESTART, using the request's own task id and
                        // name.
                        ConfigTaskInDto qDto = (ConfigTaskInDto) obj[0];
                        if (qDto == null) {
                            return;
                        }
                        userLogPersistence.buildAndCreateUserLog(user.getUserId(),
                                OperObjectTypeEnum.TASK,
                                OperActionTypeEnum.RESTART,
                                type,
                                Utils.isEmpty(qDto.getConfigTaskId()) ? Utils.getUUID() : qDto.getConfigTaskId(),
                                new String[]{"Name<>" + qDto.getTaskName()});
                    }
                    return;
                }
                case "addConfigRestore":
                case "addConfigBackup":
                case "addFirmwareUpgrade": {
                    Result<Void> firmwareUpgradeResult = (Result<Void>) object;
                    if (firmwareUpgradeResult.getCode() == Result.OK) {
                        ConfigTaskInDto tDto = (ConfigTaskInDto) obj[0];
                        if (tDto == null) {
                            return;
                        }
                        // The action follows from whether an id is present. An empty id becomes
                        // CREATE under a new UUID, while id "t1" becomes MODIFY under "t1".
                        OperActionTypeEnum actionTypeEnum = OperActionTypeEnum.MODIFY;
                        if (Utils.isEmpty(tDto.getConfigTaskId())) {
                            actionTypeEnum = OperActionTypeEnum.CREATE;
                        }
                        userLogPersistence.buildAndCreateUserLog(user.getUserId(),
                                OperObjectTypeEnum.TASK,
                                actionTypeEnum,
                                type,
                                Utils.isEmpty(tDto.getConfigTaskId()) ? Utils.getUUID() : tDto.getConfigTaskId(),
                                new String[]{"Name<>" + tDto.getTaskName()});
                    }
                    return;
                }
                // Changing task settings is logged as MODIFY on the task.
                case "updateTaskSeting": {
                    Result<Void> updateTaskSeting = (Result<Void>) object;
                    if (updateTaskSeting.getCode() == Result.OK) {
                        ConfigTaskInDto tDto = (ConfigTaskInDto) obj[0];
                        if (tDto == null) {
                            return;
                        }
                        userLogPersistence.buildAndCreateUserLog(user.getUserId(),
                                OperObjectTypeEnum.TASK,
                                OperActionTypeEnum.MODIFY,
                                type,
                                Utils.isEmpty(tDto.getConfigTaskId()) ? Utils.getUUID() : tDto.getConfigTaskId(),
                                new String[]{"Name<>" + tDto.getTaskName()});
                    }
                    return;
                }

                case "cancelCofigTaskByDeviceId": {
                    Result<Void> deviceInDto = (Result<Void>) object;
                    if (deviceInDto.getCode() == Result.OK) {
                        // The entry's Name holds the device input's config type, and its object id
                        // is a random UUID.
                        DeviceInDto tDto = (DeviceInDto) obj[0];
                        if (tDto == null) {
                            return;
                        }
                        userLogPersistence.buildAndCreateUserLog(user.getUserId(),
                                OperObjectTypeEnum.TASK,
                                OperActionTypeEnum.DISABLE,
                                type,
                                Utils.getUUID(),
                                new String[]{"Name<>" + tDto.getConfigType()});
                    }
                    return;
                }
                // Writes the staged profile entries without checking the Result code, then removes
                // each one from the shared map.
                case "deleteProfiles": {
                    List<String> ids = (List<String>) obj[0];
                    if (Utils.isEmpty(ids)) {
                        return;
                    }
                    for (String string : ids) {
                        UserLog userLog = DeviceControllerLogAspect.logMap.get(string);
                        if (userLog != null) {
                            userLogPersistence.createUserLog(userLog);
                            DeviceControllerLogAspect.logMap.remove(string);
                        }
                    }
                    return;
                }
                // Same as above, but for the single task id staged by the before advice.
                case "deleteConfigTask": {
                    String id = (String) obj[0];
                    if (Utils.isEmpty(id)) {
                        return;
                    }
                    UserLog userLog = DeviceControllerLogAspect.logMap.get(id);
                    if (userLog != null) {
                        userLogPersistence.createUserLog(userLog);
                        DeviceControllerLogAspect.logMap.remove(id);
                    }
                    return;
                }

                // Any other maintenance method is not logged.
                default:
            }
        } catch (Exception e) {
            // Logging errors are reported here and never reach the caller.
            log.error("maintenanceApiLog Exception---{}", Utils.getErrorMsg(e));
        }
    }

}
