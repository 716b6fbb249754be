/*
 * Records audit entries for calls to the schedule and schedule-range controllers, using Spring AOP
 * advice. Before a delete runs, before-advice looks up each targeted record while it still exists.
 * It builds a DELETE UserLog carrying the record's name and parks it in the static
 * DeviceControllerLogAspect.logMap under the record id. After the controller returns a Result
 * whose code is Result.OK, after-returning advice writes the parked entry and removes it from the
 * map. create and updateOne are logged straight from the request DTO, with no before step. Every
 * advice takes the acting user from the Shiro principal and catches its own exceptions, writing
 * them to the error log.
 */
package com.drarano.dview8.webapi.base.aop;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.schedule.ScheduleDto;
import com.drarano.dview8.common.dto.schedule.ScheduleRangeDto;
import com.drarano.dview8.common.enums.OperActionTypeEnum;
import com.drarano.dview8.common.enums.OperObjectTypeEnum;
import com.drarano.dview8.common.model.log.UserLog;
import com.drarano.dview8.common.model.schedule.Schedule;
import com.drarano.dview8.common.model.schedule.ScheduleRange;
import com.drarano.dview8.common.model.user.LoginUser;
import com.drarano.dview8.common.model.user.UserExpand;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.log.UserLogPersistence;
import com.drarano.dview8.database.service.schedule.ScheduleDBService;
import com.drarano.dview8.database.service.schedule.ScheduleRangeDBService;
import com.drarano.dview8.database.service.user.UserDBService;
import com.drarano.dview8.webapi.service.schedule.ScheduleService;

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
import org.springframework.stereotype.Component;

/**
 * Marked as both a Spring bean and an aspect, so the container weaves these advices into the
 * matching controller beans. The injected services are used here only for lookups by id, and
 * userLogPersistence only for writing log entries.
 */
@Component
@Aspect
public class ScheduleControllerLogASpect {
    private static final Logger log = LoggerFactory.getLogger(ScheduleControllerLogASpect.class);

    @Autowired
    private UserLogPersistence userLogPersistence;
    /**
     * Turns the principal's user id into a full user record; when this returns null, none of the
     * advices logs anything.
     */
    @Autowired
    private UserDBService dataServerUserService;

    @Autowired
    private ScheduleService scheduleService;
    @Autowired
    private ScheduleRangeDBService scheduleRangeDBService;
    @Autowired
    private ScheduleDBService scheduleDBService;


    /**
     * Runs before ScheduleController.deleteById only. The wildcard before-advice on the next
     * pointcut also matches deleteById, so both put an entry under the same id, and whichever runs
     * second replaces the first. The two differ only in reading the record through scheduleService
     * rather than scheduleDBService.
     */
    @Before("execution(public * com.drarano.dview8.webapi.controller.schedule.ScheduleController.deleteById(..))")
    public void scheduleDeleteApiLog(JoinPoint joinPoint) {
        // Exceptions are caught because one escaping before-advice would stop the controller
        // method from running; a failed lookup here loses only the audit entry, not the delete.
        try {
            // 目标对象
            Signature signature = joinPoint.getSignature();
            // 目标方法名
            String name = signature.getName();
            // 执行的方法中的参数
            Object[] obj = joinPoint.getArgs();
            // A call with no arguments has no target id, so it is skipped before any user lookup.
            if (obj.length < 1) {
                return;
            }
            // 获取用户信息
            Object userObject = SecurityUtils.getSubject().getPrincipal();
            // With no authenticated principal there is no user to attribute the action to; the
            // casts below expect the principal to be a LoginUser.
            if (userObject == null) {
                return;
            }
            UserExpand user = dataServerUserService.queryUserById(((LoginUser) userObject).getUserId());
            if (user == null) {
                return;
            }
            // The pointcut already limits this advice to deleteById, so the check always passes
            // here.
            if (name.equals("deleteById")) {
                String id = (String) obj[0];
                // The record is read before the delete runs so its name can still be recorded. If
                // no record is found, nothing is parked and the after-advice later finds no entry
                // to write.
                Schedule schedule = scheduleService.queryById(id);
                if (schedule != null) {
                    UserLog userLog = new UserLog();
                    //设置用户id
                    userLog.setUserId(user.getUserId());
                    //操作对象类型
                    userLog.setOperObjectType(OperObjectTypeEnum.SCHEDULE_CALENDAR);
                    // 客户端类型
                    userLog.setSourceType(((LoginUser) userObject).getLoginType());
                    //设置操作对象id
                    userLog.setOperObjectId(id);
                    //设置操作类型
                    userLog.setOperActionType(OperActionTypeEnum.DELETE);
                    // The name, under the key "Name", is the only detail of the record carried
                    // into the entry.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("Name", schedule.getName());
                    userLog.setParams(params);
                    // Keyed by the bare id in a map shared with the other log aspects. The entry
                    // stays there until the after-returning advice for a successful delete of the
                    // same id writes and removes it.
                    DeviceControllerLogAspect.logMap.put(id, userLog);
                }
            }
        } catch (Exception e) {
            log.error("scheduleDeleteApiLog Exception---{}", Utils.getErrorMsg(e));
        }
    }


    /**
     * Runs before every ScheduleController method but acts only on deleteById and deleteByIds; any
     * other method name falls through both checks and does nothing.
     */
    @Before("execution(public * com.drarano.dview8.webapi.controller.schedule.ScheduleController.*(..))")
    public void scheduleSettingDeleteApiLog(JoinPoint joinPoint) {
        try {
            // 目标对象
            Signature signature = joinPoint.getSignature();
            // 目标方法名
            String name = signature.getName();
            // 执行的方法中的参数
            Object[] obj = joinPoint.getArgs();
            if (obj.length < 1) {
                return;
            }
            // 获取用户信息
            Object userObject = SecurityUtils.getSubject().getPrincipal();
            if (userObject == null) {
                return;
            }
            UserExpand user = dataServerUserService.queryUserById(((LoginUser) userObject).getUserId());
            if (user == null) {
                return;
            }
            if (name.equals("deleteById")) {
                String id = (String) obj[0];
                // Same pre-delete capture as the dedicated advice above, but read through
                // scheduleDBService; a missing record parks nothing.
                Schedule inputs = scheduleDBService.queryById(id);
                if (inputs != null) {
                    UserLog userLog = new UserLog();
                    //设置用户id
                    userLog.setUserId(user.getUserId());
                    //操作对象类型
                    userLog.setOperObjectType(OperObjectTypeEnum.SCHEDULE_CALENDAR);
                    // 客户端类型
                    userLog.setSourceType(((LoginUser) userObject).getLoginType());
                    //设置操作对象id
                    userLog.setOperObjectId(id);
                    //设置操作类型
                    userLog.setOperActionType(OperActionTypeEnum.DELETE);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("Name", inputs.getName());
                    userLog.setParams(params);
                    DeviceControllerLogAspect.logMap.put(id, userLog);
                }
            }
            // Batch form: the first argument is a list of ids, and each id found gets its own
            // entry. Example: ids [a, b] where only a exists parks one entry under a, and b is
            // skipped.
            if (name.equals("deleteByIds")) {
                // The cast is unchecked. A null list, or a non-String element reached in the loop,
                // throws, and the catch below drops the ids not yet handled.
                List<String> ids = (List<String>) obj[0];
                for (String id : ids) {
                    Schedule inputs = scheduleDBService.queryById(id);
                    if (inputs != null) {
                        UserLog userLog = new UserLog();
                        //设置用户id
                        userLog.setUserId(user.getUserId());
                        //操作对象类型
                        userLog.setOperObjectType(OperObjectTypeEnum.SCHEDULE_CALENDAR);
                        // 客户端类型
                        userLog.setSourceType(((LoginUser) userObject).getLoginType());
                        //设置操作对象id
                        userLog.setOperObjectId(id);
                        //设置操作类型
                        userLog.setOperActionType(OperActionTypeEnum.DELETE);
                        HashMap<String, String> params = new HashMap<>();
                        params.put("Name", inputs.getName());
                        userLog.setParams(params);
                        DeviceControllerLogAspect.logMap.put(id, userLog);
                    }
                }
            }
        } catch (Exception e) {
            log.error("scheduleDeleteApiLog Exception---{}", Utils.getErrorMsg(e));
        }
    }


    /**
     * Same pre-delete capture for ScheduleRangeController, reading ScheduleRange records. Range
     * deletions are logged with the SCHEDULE_CALENDAR object type, the same as schedules.
     */
    @Before("execution(public * com.drarano.dview8.webapi.controller.schedule.ScheduleRangeController.*(..))")
    public void scheduleRangDeleteApiLog(JoinPoint joinPoint) {
        try {
            // 目标对象
            Signature signature = joinPoint.getSignature();
            // 目标方法名
            String name = signature.getName();
            // 执行的方法中的参数
            Object[] obj = joinPoint.getArgs();
            if (obj.length < 1) {
                return;
            }
            // 获取用户信息
            Object userObject = SecurityUtils.getSubject().getPrincipal();
            if (userObject == null) {
                return;
            }
            UserExpand user = dataServerUserService.queryUserById(((LoginUser) userObject).getUserId());
            if (user == null) {
                return;
            }
            if (name.equals("deleteById")) {
                String id = (String) obj[0];
                // The range is read before its delete runs so the name is still available.
                ScheduleRange schedule = scheduleRangeDBService.queryById(id);
                if (schedule != null) {
                    UserLog userLog = new UserLog();
                    //设置用户id
                    userLog.setUserId(user.getUserId());
                    //操作对象类型
                    userLog.setOperObjectType(OperObjectTypeEnum.SCHEDULE_CALENDAR);
                    // 客户端类型
                    userLog.setSourceType(((LoginUser) userObject).getLoginType());
                    //设置操作对象id
                    userLog.setOperObjectId(id);
                    //设置操作类型
                    userLog.setOperActionType(OperActionTypeEnum.DELETE);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("Name", schedule.getName());
                    userLog.setParams(params);
                    DeviceControllerLogAspect.logMap.put(id, userLog);
                }
            }
            // Batch form for ranges: one parked entry per id that is found, none for ids with no
            // record.
            if (name.equals("deleteByIds")) {
                List<String> ids = (List<String>) obj[0];
                for (String id : ids) {
                    ScheduleRange schedule = scheduleRangeDBService.queryById(id);
                    if (schedule != null) {
                        UserLog userLog = new UserLog();
                        //设置用户id
                        userLog.setUserId(user.getUserId());
                        //操作对象类型
                        userLog.setOperObjectType(OperObjectTypeEnum.SCHEDULE_CALENDAR);
                        // 客户端类型
                        userLog.setSourceType(((LoginUser) userObject).getLoginType());
                        //设置操作对象id
                        userLog.setOperObjectId(id);
                        //设置操作类型
                        userLog.setOperActionType(OperActionTypeEnum.DELETE);
                        HashMap<String, String> params = new HashMap<>();
                        params.put("Name", schedule.getName());
                        userLog.setParams(params);
                        DeviceControllerLogAspect.logMap.put(id, userLog);
                    }
                }
            }
        } catch (Exception e) {
            log.error("scheduleDeleteApiLog Exception---{}", Utils.getErrorMsg(e));
        }
    }

    /**
     * After-returning advice for every ScheduleRangeController method. It receives the return
     * value as object and runs only when the method returns normally, so a controller that throws
     * leaves any parked delete entry in logMap.
     */
    @AfterReturning(value = "execution(public * com.drarano.dview8.webapi.controller.schedule.ScheduleRangeController.*(..))",
            argNames = "joinPoint,object", returning = "object")
    public void scheduleRangSettingApiLog(JoinPoint joinPoint, Object object) {
        try {
            // 目标对象
            Signature signature = joinPoint.getSignature();
            // 目标方法名
            String name = signature.getName();
            // 执行的方法中的参数
            Object[] obj = joinPoint.getArgs();
            if (obj.length < 1) {
                return;
            }
            // 获取用户信息
            Object userObject = SecurityUtils.getSubject().getPrincipal();
            if (userObject == null) {
                return;
            }
            UserExpand user = dataServerUserService.queryUserById(((LoginUser) userObject).getUserId());
            if (user == null) {
                return;
            }
            // The login type becomes the entry's source type, the same value the before-advice
            // stores in parked entries.
            Integer type = ((LoginUser) userObject).getLoginType();
            switch (name) {
                case "create":
                case "updateOne":
                    // The return value is cast to Result; any other return type throws
                    // ClassCastException, which the catch turns into an error line.
                    Result<Boolean> addScheduleResult = (Result<Boolean>) object;
                    if (addScheduleResult.getCode() == Result.OK) {
                        // create and updateOne are logged from the request DTO in the first
                        // argument, so nothing has to be captured before the call.
                        ScheduleRangeDto inputs = (ScheduleRangeDto) obj[0];
                        OperActionTypeEnum actionType = OperActionTypeEnum.MODIFY;
                        // updateOne keeps MODIFY; only create switches the action to CREATE.
                        if (name.equals("create")) {
                            actionType = OperActionTypeEnum.CREATE;
                        }
                        // When the DTO has no id, a newly generated UUID is used as the logged
                        // object id. The name goes in as a single string entry prefixed with
                        // "Name<>".
                        userLogPersistence.buildAndCreateUserLog(user.getUserId(),
                                OperObjectTypeEnum.SCHEDULE_CALENDAR, actionType,
                                type, Utils.isEmpty(inputs.getId()) ? Utils.getUUID() : inputs.getId(), new String[]{
                                        "Name<>" + inputs.getName()
                                });
                    }
                    break;
                case "deleteById":
                    Result<Boolean> removeScheduleResult = (Result<Boolean>) object;
                    if (removeScheduleResult.getCode() == Result.OK) {
                        String inputs = (String) obj[0];
                        // Entries exist only for ids the before-advice found. The entry is removed
                        // only after it has been written, so a non-OK result leaves it in the map.
                        UserLog userLog = DeviceControllerLogAspect.logMap.get(inputs);
                        if (userLog != null) {
                            userLogPersistence.createUserLog(userLog);
                            DeviceControllerLogAspect.logMap.remove(inputs);
                        }
                    }
                    break;
                case "deleteByIds":
                    Result<Boolean> removeSchedulesResult = (Result<Boolean>) object;
                    if (removeSchedulesResult.getCode() == Result.OK) {
                        List<String> inputs = (List<String>) obj[0];
                        // Each id is handled on its own; ids with no parked entry are skipped.
                        // Example: ids [a, b] with only a parked writes one entry and removes a.
                        for (String string : inputs) {
                            UserLog userLog = DeviceControllerLogAspect.logMap.get(string);
                            if (userLog != null) {
                                userLogPersistence.createUserLog(userLog);
                                DeviceControllerLogAspect.logMap.remove(string);
                            }
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            log.error("scheduleRangSettingApiLog Exception---{}", Utils.getErrorMsg(e));
        }
    }


    /**
     * Same dispatch as the range advice above, for ScheduleController, with ScheduleDto as the
     * input for create and updateOne.
     */
    @AfterReturning(value = "execution(public * com.drarano.dview8.webapi.controller.schedule.ScheduleController.*(..))",
            argNames = "joinPoint,object", returning = "object")
    public void scheduleSettingApiLog(JoinPoint joinPoint, Object object) {
        try {
            // 目标对象
            Signature signature = joinPoint.getSignature();
            // 目标方法名
            String name = signature.getName();
            // 执行的方法中的参数
            Object[] obj = joinPoint.getArgs();
            if (obj.length < 1) {
                return;
            }
            // 获取用户信息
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
                case "create":
                case "updateOne":
                    Result<Boolean> addScheduleResult = (Result<Boolean>) object;
                    if (addScheduleResult.getCode() == Result.OK) {
                        // The DTO's id and name are logged as sent by the client, whatever the
                        // stored record holds.
                        ScheduleDto inputs = (ScheduleDto) obj[0];
                        OperActionTypeEnum actionType = OperActionTypeEnum.MODIFY;
                        if (name.equals("create")) {
                            actionType = OperActionTypeEnum.CREATE;
                        }
                        userLogPersistence.buildAndCreateUserLog(user.getUserId(),
                                OperObjectTypeEnum.SCHEDULE_CALENDAR, actionType,
                                type, Utils.isEmpty(inputs.getId()) ? Utils.getUUID() : inputs.getId(), new String[]{
                                        "Name<>" + inputs.getName()
                                });
                    }
                    break;
                case "deleteById":
                    Result<Boolean> removeScheduleResult = (Result<Boolean>) object;
                    if (removeScheduleResult.getCode() == Result.OK) {
                        String inputs = (String) obj[0];
                        // Reads the entry that either before-advice put under this id; if both
                        // ran, only the later one is present.
                        UserLog userLog = DeviceControllerLogAspect.logMap.get(inputs);
                        if (userLog != null) {
                            userLogPersistence.createUserLog(userLog);
                            DeviceControllerLogAspect.logMap.remove(inputs);
                        }
                    }
                    break;
                case "deleteByIds":
                    Result<Boolean> removeSchedulesResult = (Result<Boolean>) object;
                    if (removeSchedulesResult.getCode() == Result.OK) {
                        List<String> inputs = (List<String>) obj[0];
                        for (String string : inputs) {
                            // One lookup per id in the request; writing and removing happen only
                            // for ids that have a parked entry.
                            UserLog userLog = DeviceControllerLogAspect.logMap.get(string);
                            if (userLog != null) {
                                userLogPersistence.createUserLog(userLog);
                                DeviceControllerLogAspect.logMap.remove(string);
                            }
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            log.error("scheduleSettingApiLog Exception---{}", Utils.getErrorMsg(e));
        }
    }
}
