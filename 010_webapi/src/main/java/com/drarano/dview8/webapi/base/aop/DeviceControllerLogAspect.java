/*
 * Writes user operation logs for the public methods of the device controllers, using two pieces of
 * AspectJ advice that share the static logMap. Before a controller method runs, deviceDeleteApiLog
 * reads the stored records named by the arguments of the delete calls and parks a prepared UserLog
 * in logMap under the object id. After the method returns, deviceApiLog checks that the Result
 * code is OK and then either writes and removes the parked entry or builds a new log entry from
 * the arguments or the returned value. Both advice methods need a Shiro principal that is a
 * LoginUser whose user id UserDBService can resolve. Any Exception raised inside either method
 * goes to the error log and does not reach the controller's caller.
 */
package com.drarano.dview8.webapi.base.aop;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.device.DeviceConfigurationDto;
import com.drarano.dview8.common.dto.device.GeneralDeviceDto;
import com.drarano.dview8.common.dto.device.RackDto;
import com.drarano.dview8.common.dto.device.RackGroupDto;
import com.drarano.dview8.common.dto.monitor.PoePortSchedulePlanDTO;
import com.drarano.dview8.common.enums.OperActionTypeEnum;
import com.drarano.dview8.common.enums.OperObjectTypeEnum;
import com.drarano.dview8.common.model.device.BasicDevice;
import com.drarano.dview8.common.model.device.BasicDevices;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.Rack;
import com.drarano.dview8.common.model.device.RackGroup;
import com.drarano.dview8.common.model.log.UserLog;
import com.drarano.dview8.common.model.user.LoginUser;
import com.drarano.dview8.common.model.user.UserExpand;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.log.UserLogPersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.RackDBService;
import com.drarano.dview8.database.service.device.RackGroupDBService;
import com.drarano.dview8.database.service.user.UserDBService;
import com.drarano.dview8.webapi.dto.input.device.DeviceAdditionalInfoInDto;
import com.drarano.dview8.webapi.dto.input.device.DeviceBasicInfoInDto;
import com.drarano.dview8.webapi.dto.input.device.RackDeviceInfoInDto;
import com.drarano.dview8.webapi.dto.input.deviceDetail.DeviceCreditInDto;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * Both pointcuts match every public method in the controller.device package and its subpackages,
 * so each advice runs on every such call and picks its branch by method name alone. Overloaded
 * methods with the same name therefore take the same branch.
 */
@Component
@Aspect
public class DeviceControllerLogAspect {

    private static final Logger log = LoggerFactory.getLogger(DeviceControllerLogAspect.class);

    /**
     * Holds delete logs between the before and after advice. Batch device removals use the device
     * id as the key, and rack or rack-group deletions use the raw id argument. In this class, an
     * entry is removed only when the after advice sees an OK result for the same key. The
     * synchronized wrapper makes each single put, get or remove call atomic.
     */
    public static Map<String, UserLog> logMap = Collections.synchronizedMap(new HashMap<String, UserLog>());

    /**
     * Persists log entries, either a prepared UserLog or one built from the separate fields.
     */
    @Autowired
    private UserLogPersistence userLogPersistence;

    /**
     * Resolves the logged-in user's record. If it returns null, both advice methods skip logging.
     */
    @Autowired
    private UserDBService dataServerUserService;

    /**
     * Reads device records, mostly so that the IP address can serve as the logged name.
     */
    @Autowired
    private DeviceDBService deviceDBService;

    @Autowired
    private RackGroupDBService rackGroupDBService;

    @Autowired
    private RackDBService rackDBService;

    /**
     * 设备模块删除前获取需要记录的数据
     *
     * @param joinPoint
     */
    @Before("execution(public * com.drarano.dview8.webapi.controller.device..*.*(..))")
    public void deviceDeleteApiLog(JoinPoint joinPoint) {
        // Every failure below, including the unchecked casts of the arguments, ends in the catch
        // block so that logging cannot break the controller call.
        try {
            Signature signature = joinPoint.getSignature();
            // The plain method name, with no class or parameter types, decides which branch runs.
            String name = signature.getName();

            Object[] obj = joinPoint.getArgs();
            // Every method handled below takes its ids as the first argument, so a call with no
            // arguments has nothing to capture.
            if (obj.length < 1) {
                return;
            }

            // Reads the principal of the current thread's Shiro subject, which is null when nobody
            // is logged in. A principal that is not a LoginUser fails the cast below and ends in
            // the catch block.
            Object userObject = SecurityUtils.getSubject().getPrincipal();
            if (userObject == null) {
                return;
            }

            UserExpand user = dataServerUserService.queryUserById(((LoginUser) userObject).getUserId());
            if (user == null) {
                return;
            }

            // Each device in the argument list is looked up now, before the controller runs, so
            // that its IP address comes from the stored record ahead of any change the call makes.
            // For example, given ids a and b where only a is stored, only a gets a queued entry.
            if (name.equals("removeIgnoreDevices")) {//忽略设备批量删除
                List<Device> input = (List<Device>) obj[0];
                if (Utils.isEmpty(input)) {
                    return;
                }

                for (Device bDevice : input) {
                    Device device = deviceDBService.queryDeviceByDeviceId(bDevice.getId());
                    if (device == null) {
                        continue;
                    }

                    UserLog userLog = new UserLog();
                    userLog.setUserId(user.getUserId());
                    userLog.setOperObjectType(OperObjectTypeEnum.DEVICE);
                    userLog.setSourceType(((LoginUser) userObject).getLoginType());
                    userLog.setOperActionType(OperActionTypeEnum.DELETE);
                    userLog.setOperObjectId(device.getId());

                    // The map form of the Name parameter corresponds to the "Name<>value" strings
                    // used by buildAndCreateUserLog in the after advice.
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("Name", device.getIpAddr());
                    userLog.setParams(params);

                    // The key is the stored device's id, which equals the id the after advice
                    // reads from the same argument list.
                    logMap.put(device.getId(), userLog);
                }
            }
            // Follows the same steps as the ignored-device branch, keyed the same way, so the
            // after advice for removeConflictedDevices finds these entries.
            if (name.equals("removeConflictedDevices")) {//冲突设备批量删除
                List<Device> input = (List<Device>) obj[0];
                if (Utils.isEmpty(input)) {
                    return;
                }

                for (Device bDevice : input) {
                    Device device = deviceDBService.queryDeviceByDeviceId(bDevice.getId());
                    if (device == null) {
                        continue;
                    }

                    UserLog userLog = new UserLog();
                    userLog.setUserId(user.getUserId());
                    userLog.setOperObjectType(OperObjectTypeEnum.DEVICE);
                    userLog.setSourceType(((LoginUser) userObject).getLoginType());
                    userLog.setOperActionType(OperActionTypeEnum.DELETE);
                    userLog.setOperObjectId(device.getId());

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("Name", device.getIpAddr());
                    userLog.setParams(params);

                    logMap.put(device.getId(), userLog);
                }
            }
            if (name.equals("deleteAlarmGroup")) {//机柜分组删除
                // The first argument is the rack group id as a string. A null or empty id leaves
                // the advice with nothing queued.
                String input = (String) obj[0];
                if (Utils.isEmpty(input)) {
                    return;
                }

                RackGroup rackGroup = rackGroupDBService.queryById(input);
                if (null == rackGroup) {
                    return;
                }

                UserLog userLog = new UserLog();
                userLog.setUserId(user.getUserId());
                userLog.setOperObjectType(OperObjectTypeEnum.RACK_GROUP);
                userLog.setSourceType(((LoginUser) userObject).getLoginType());
                userLog.setOperActionType(OperActionTypeEnum.DELETE);
                // Falls back to a freshly generated UUID when the stored group has no id, so the
                // log always carries some object id.
                userLog.setOperObjectId(Utils.isEmpty(rackGroup.getId()) ? Utils.getUUID() : rackGroup.getId());

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Name", rackGroup.getName());
                userLog.setParams(params);

                // The key is the raw argument rather than the stored id, because the after advice
                // looks the entry up by that same argument.
                logMap.put(input, userLog);
            }
            if (name.equals("deleteRackById")) {//机柜删除
                String input = (String) obj[0];
                if (Utils.isEmpty(input)) {
                    return;
                }

                Rack rack = rackDBService.queryById(input);
                if (null == rack) {
                    return;
                }

                // A rack with a null or zero height is logged as BLANK instead of RACK. For
                // example, a height of 42 gives RACK, and a height of 0 gives BLANK.
                OperObjectTypeEnum objectTypeEnum = OperObjectTypeEnum.RACK;
                if (rack.getHeight() == null || rack.getHeight() == 0) {
                    objectTypeEnum = OperObjectTypeEnum.BLANK;
                }

                UserLog userLog = new UserLog();
                userLog.setUserId(user.getUserId());
                userLog.setOperObjectType(objectTypeEnum);
                userLog.setSourceType(((LoginUser) userObject).getLoginType());
                userLog.setOperActionType(OperActionTypeEnum.DELETE);
                userLog.setOperObjectId(Utils.isEmpty(rack.getId()) ? Utils.getUUID() : rack.getId());

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Name", rack.getName());
                userLog.setParams(params);

                // Keyed by the argument string, matching the lookup in the deleteRackById case of
                // deviceApiLog.
                logMap.put(input, userLog);
            }
        } catch (Exception e) {
            log.error("deviceDeleteApiLog Exception---{}", Utils.getErrorMsg(e));
        }
    }

    /**
     * 设备模块返回的结果处理操作日志
     *
     * @param joinPoint
     * @param object
     */
    @AfterReturning(value = "execution(public * com.drarano.dview8.webapi.controller.device..*.*(..))", argNames = "joinPoint,object", returning = "object")
    public void deviceApiLog(JoinPoint joinPoint, Object object) {
        // Runs only when the controller method returns normally. The returned value is bound to
        // object and is cast to a Result in each case.
        try {
            Signature signature = joinPoint.getSignature();
            String name = signature.getName();

            // Follows the same principal and user checks as the before advice, but here they come
            // before the argument count check.
            Object userObject = SecurityUtils.getSubject().getPrincipal();
            if (userObject == null) {
                return;
            }

            UserExpand user = dataServerUserService.queryUserById(((LoginUser) userObject).getUserId());
            if (user == null) {
                return;
            }

            Object[] obj = joinPoint.getArgs();
            if (obj.length < 1) {
                return;
            }

            // The login type of the principal becomes the source type of every entry this method
            // builds.
            Integer type = ((LoginUser) userObject).getLoginType();

            // Method names with no matching case log nothing. A return inside a case ends the
            // whole advice, not just the case.
            switch (name) {
                case "monitorsToIgnores": //通用：忽略设备 | 管理/取消管理设备
                case "discoverysToIgnores":
                case "discoverysToMonitors":
                case "monitorsToDiscoverys": {
                    Result<BasicDevices> setBasicDevicesResult = (Result<BasicDevices>) object;
                    // Each case logs only when the result code equals Result.OK, so a failed call
                    // leaves no entry.
                    if (setBasicDevicesResult.getCode() == Result.OK) {
                        BasicDevices input = (BasicDevices) obj[0];
                        if (input == null) {
                            return;
                        }

                        // The MODIFY default is always replaced below. discoverysToMonitors
                        // becomes MANAGE, monitorsToDiscoverys becomes UNMANAGE, and both ignore
                        // methods become IGNORE.
                        OperActionTypeEnum operActionTypeEnum = OperActionTypeEnum.MODIFY;//修改为具体类型

                        if (name.equals("discoverysToMonitors")) {//记录为管理
                            operActionTypeEnum = OperActionTypeEnum.MANAGE;
                        } else if (name.equals("monitorsToDiscoverys")) {//记录为取消管理
                            operActionTypeEnum = OperActionTypeEnum.UNMANAGE;
                        } else {//记录为忽略
                            operActionTypeEnum = OperActionTypeEnum.IGNORE;
                        }

                        // Devices that cannot be found after the call are skipped. Each found
                        // device gets its own entry, whose Name parameter is its IP address joined
                        // to the key by "<>".
                        for (BasicDevice bDevice : input.getDevices()) {
                            Device device = deviceDBService.queryDeviceByDeviceId(bDevice.getId());
                            if (device == null) {
                                continue;
                            }

                            userLogPersistence.buildAndCreateUserLog(user.getUserId(), OperObjectTypeEnum.DEVICE, operActionTypeEnum, type, device.getId(), new String[]{"Name<>" + device.getIpAddr()});
                        }
                    }
                }
                break;
                case "removeIgnoreDevices": {
                    // Writes the entries that the before advice queued for the listed devices,
                    // then drops them from logMap. Devices that had no queued entry produce no
                    // log.
                    Result<Void> removeResult = (Result<Void>) object;
                    if (removeResult.getCode() == Result.OK) {
                        List<Device> inputs = (List<Device>) obj[0];

                        for (Device device : inputs) {

                            UserLog userLog = logMap.get(device.getId());
                            if (userLog != null) {
                                userLogPersistence.createUserLog(userLog);
                                logMap.remove(device.getId());
                            }
                        }
                    }
                }
                break;
                case "removeConflictedDevices": {
                    // Follows the same steps as removeIgnoreDevices, working on the entries queued
                    // for removeConflictedDevices.
                    Result<Void> removeResult = (Result<Void>) object;
                    if (removeResult.getCode() == Result.OK) {
                        List<Device> inputs = (List<Device>) obj[0];

                        for (Device device : inputs) {
                            UserLog userLog = logMap.get(device.getId());
                            if (userLog != null) {
                                userLogPersistence.createUserLog(userLog);
                                logMap.remove(device.getId());
                            }
                        }
                    }
                }
                break;

                case "addRackGroup"://机柜分组添加
                case "renameRackGroupByName"://机柜分组编辑
                {
                    Result<Boolean> addRackGroupResult = (Result<Boolean>) object;
                    if (addRackGroupResult.getCode() == Result.OK) {
                        RackGroupDto input = (RackGroupDto) obj[0];
                        if (input == null) {
                            return;
                        }

                        // addRackGroup logs CREATE and renameRackGroupByName logs MODIFY. Both use
                        // the group name and id from the request DTO, and a new UUID replaces an
                        // empty id.
                        OperActionTypeEnum actionType = OperActionTypeEnum.MODIFY;
                        if (name.equals("addRackGroup")) {
                            actionType = OperActionTypeEnum.CREATE;
                        }

                        userLogPersistence.buildAndCreateUserLog(user.getUserId(), OperObjectTypeEnum.RACK_GROUP, actionType, type, Utils.isEmpty(input.getId()) ? Utils.getUUID() : input.getId(), new String[]{"Name<>" + input.getName()});
                    }
                }
                break;
                case "deleteAlarmGroup"://机柜分组删除
                {
                    // The log was built before the call, so its name is read from the group record
                    // as it stood then.
                    Result<Boolean> deleteAlarmGroupResult = (Result<Boolean>) object;
                    if (deleteAlarmGroupResult.getCode() == Result.OK) {
                        String input = (String) obj[0];

                        UserLog userLog = logMap.get(input);
                        if (userLog != null) {
                            userLogPersistence.createUserLog(userLog);
                            logMap.remove(input);
                        }
                    }
                }
                break;
                case "addRack"://机柜添加
                {
                    // Unlike most cases, this reads the rack from the returned value instead of
                    // the argument, so the id and height logged are those the controller returned.
                    Result<RackDto> addRackResult = (Result<RackDto>) object;
                    if (addRackResult.getCode() == Result.OK) {
                        RackDto input = addRackResult.getValue();
                        if (input == null) {
                            return;
                        }

                        // Uses the same height rule as the before advice, where a null or zero
                        // height means BLANK.
                        OperObjectTypeEnum objectTypeEnum = OperObjectTypeEnum.RACK;
                        if (input.getHeight() == null || input.getHeight() == 0) {
                            objectTypeEnum = OperObjectTypeEnum.BLANK;
                        }

                        userLogPersistence.buildAndCreateUserLog(user.getUserId(), objectTypeEnum, OperActionTypeEnum.CREATE, type, Utils.isEmpty(input.getId()) ? Utils.getUUID() : input.getId(), new String[]{"Name<>" + input.getName()});
                    }
                }
                break;
                case "addDeviceForRack"://机柜绑定设备
                {
                    Result<Boolean> addDeviceForRack = (Result<Boolean>) object;
                    if (addDeviceForRack.getCode() == Result.OK) {
                        List<RackDeviceInfoInDto> input = (List<RackDeviceInfoInDto>) obj[0];
                        if (input == null) {
                            return;
                        }

                        // Adds one MODIFY entry per input element for the rack that element names.
                        // If the same rack appears twice in the list, it is logged twice.
                        for (RackDeviceInfoInDto rackDeviceInfoInDto : input) {
                            Rack rack = rackDBService.queryById((rackDeviceInfoInDto.getRackId()));
                            userLogPersistence.buildAndCreateUserLog(user.getUserId(), OperObjectTypeEnum.RACK, OperActionTypeEnum.MODIFY, type, Utils.isEmpty(rack.getId()) ? Utils.getUUID() : rack.getId(), new String[]{"Name<>" + rack.getName()});
                        }
                    }
                }
                break;
                case "removeDeviceForRack"://机柜解绑设备
                {
                    Result<Boolean> removeDeviceForRack = (Result<Boolean>) object;
                    if (removeDeviceForRack.getCode() == Result.OK) {
                        RackDeviceInfoInDto input = (RackDeviceInfoInDto) obj[0];
                        if (input == null) {
                            return;
                        }
                        // Logs a MODIFY entry for every rack in the group named by the input's
                        // group id. For example, a group of three racks yields three entries.
                        List<Rack> rackList = rackDBService.queryByGroupId(input.getGroupId());
                        for (Rack rack : rackList) {
                            userLogPersistence.buildAndCreateUserLog(user.getUserId(), OperObjectTypeEnum.RACK, OperActionTypeEnum.MODIFY, type, Utils.isEmpty(rack.getId()) ? Utils.getUUID() : rack.getId(), new String[]{"Name<>" + rack.getName()});
                        }
                    }
                }
                break;
                case "updateRackInformation":
                    {
                        Result<Boolean> updateRackResult = (Result<Boolean>) object;
                        if (updateRackResult.getCode() == Result.OK) {
                            List<RackDto> dtos = (List<RackDto>) obj[0];
                            // A null or empty list ends the advice without logging.
                            if (Utils.isEmpty(dtos)) {
                                return;
                            }

                            // Each rack gets its own entry, with RACK or BLANK chosen by its
                            // height as in the other rack cases.
                            for (RackDto input : dtos) {
                                OperObjectTypeEnum objectTypeEnum = OperObjectTypeEnum.RACK;
                                if (input.getHeight() == null || input.getHeight() == 0) {
                                    objectTypeEnum = OperObjectTypeEnum.BLANK;
                                }

                                userLogPersistence.buildAndCreateUserLog(user.getUserId(), objectTypeEnum, OperActionTypeEnum.MODIFY, type, Utils.isEmpty(input.getId()) ? Utils.getUUID() : input.getId(), new String[]{"Name<>" + input.getName()});
                            }
                        }
                    }
                    break;
                case "updateDeviceConfiguration": {//设备快速配置
                    Result<Void> updateDeviceConfiguration = (Result<Void>) object;
                    if (updateDeviceConfiguration.getCode() == Result.OK) {
                        DeviceConfigurationDto input = (DeviceConfigurationDto) obj[0];
                        if (input == null) {
                            return;
                        }
                        // The object id is always a fresh UUID, and the logged name is the
                        // configuration name from the request.
                        userLogPersistence.buildAndCreateUserLog(user.getUserId(), OperObjectTypeEnum.DEVICE_CONFIG, OperActionTypeEnum.MODIFY, type, Utils.getUUID(), new String[]{"Name<>" + input.getConfigurationName()});
                    }
                }
                break;
                case "deleteRackById"://机柜删除
                {
                    Result<Boolean> deleteRack = (Result<Boolean>) object;
                    if (deleteRack.getCode() == Result.OK) {
                        String input = (String) obj[0];

                        // The lookup uses the same id string that the before advice used as the
                        // key.
                        UserLog userLog = logMap.get(input);
                        if (userLog != null) {
                            userLogPersistence.createUserLog(userLog);
                            logMap.remove(input);
                        }
                    }
                }
                break;
                case "addPoePortSchedulePlan": {//设置POE接口计划
                    Result<Void> addPoePortSchedulePlan = (Result<Void>) object;
                    if (addPoePortSchedulePlan.getCode() == Result.OK) {
                        PoePortSchedulePlanDTO input = (PoePortSchedulePlanDTO) obj[0];
                        if (input == null) {
                            return;
                        }
                        // Passes only the field name ipAddr along with the device id, since the IP
                        // address is all this entry uses.
                        Device device = deviceDBService.queryBy(input.getDeviceId(), new String[]{"ipAddr"});

                        if (device == null) {
                            return;
                        }

                        OperActionTypeEnum typeEnum = OperActionTypeEnum.CREATE;
                        if (Utils.isEmpty(input.getPortStatus())) {//增加/删除
                            typeEnum = OperActionTypeEnum.DELETE;//无数据则为删除
                        }

                        userLogPersistence.buildAndCreateUserLog(user.getUserId(), OperObjectTypeEnum.POE_PLAN_PLAN, typeEnum, type, Utils.getUUID(), new String[]{"Name<>" + device.getIpAddr() + "-" + input.getPort()});
                    }
                }
                break;
                case "modifyDeviceCredit": {
                    Result<Boolean> modifyDeviceCredit = (Result<Boolean>) object;
                    if (modifyDeviceCredit.getCode() == Result.OK) {
                        DeviceCreditInDto input = (DeviceCreditInDto) obj[0];
                        if (input == null) {
                            return;
                        }

                        // Logs under SNMP_PROTOCOL_PREFERENCES, named by the device's IP address,
                        // with a fresh UUID as the object id.
                        Device device = deviceDBService.queryBy(input.getDeviceId(), new String[]{"ipAddr"});
                        if (device == null) {
                            return;
                        }

                        userLogPersistence.buildAndCreateUserLog(user.getUserId(), OperObjectTypeEnum.SNMP_PROTOCOL_PREFERENCES, OperActionTypeEnum.MODIFY, type, Utils.getUUID(), new String[]{"Name<>" + device.getIpAddr()});
                    }
                }
                break;
                case "modifyDeviceExtInfo": //附加信息
                {
                    Result<Boolean> modifyDeviceExtInfo = (Result<Boolean>) object;
                    if (modifyDeviceExtInfo.getCode() == Result.OK) {
                        DeviceAdditionalInfoInDto input = (DeviceAdditionalInfoInDto) obj[0];
                        if (input == null) {
                            return;
                        }

                        // Logs under ADDITIONAL_INFORMATION, named by the device's IP address.
                        Device device = deviceDBService.queryBy(input.getDeviceId(), new String[]{"ipAddr"});
                        if (device == null) {
                            return;
                        }

                        userLogPersistence.buildAndCreateUserLog(user.getUserId(), OperObjectTypeEnum.ADDITIONAL_INFORMATION, OperActionTypeEnum.MODIFY, type, Utils.getUUID(), new String[]{"Name<>" + device.getIpAddr()});
                    }
                }
                break;
                case "modifyDeviceBasicInfo":
                {
                    Result<Boolean> modifyDeviceBasicInfo = (Result<Boolean>) object;
                    if (modifyDeviceBasicInfo.getCode() == Result.OK) {
                        DeviceBasicInfoInDto input = (DeviceBasicInfoInDto) obj[0];
                        if (input == null) {
                            return;
                        }

                        // Logs under the same object type and name form as modifyDeviceExtInfo.
                        Device device = deviceDBService.queryBy(input.getDeviceId(), new String[]{"ipAddr"});
                        if (device == null) {
                            return;
                        }

                        userLogPersistence.buildAndCreateUserLog(user.getUserId(), OperObjectTypeEnum.ADDITIONAL_INFORMATION, OperActionTypeEnum.MODIFY, type, Utils.getUUID(), new String[]{"Name<>" + device.getIpAddr()});
                    }
                }
                break;
                case "modifyDeviceInfos":
                {
                    Result<Boolean> modifyDeviceInfos = (Result<Boolean>) object;
                    if (modifyDeviceInfos.getCode() == Result.OK) {
                        GeneralDeviceDto input = (GeneralDeviceDto) obj[0];
                        if (input == null) {
                            return;
                        }

                        // Also logs under ADDITIONAL_INFORMATION, with the device looked up by the
                        // id in the GeneralDeviceDto.
                        Device device = deviceDBService.queryBy(input.getDeviceId(), new String[]{"ipAddr"});
                        if (device == null) {
                            return;
                        }

                        userLogPersistence.buildAndCreateUserLog(user.getUserId(), OperObjectTypeEnum.ADDITIONAL_INFORMATION, OperActionTypeEnum.MODIFY, type, Utils.getUUID(), new String[]{"Name<>" + device.getIpAddr()});
                    }
                }
                break;
            }

        } catch (Exception e) {
            // Catches any failure from the casts, lookups or persistence above and records only
            // its message.
            log.error("deviceApiLog Exception---{}", Utils.getErrorMsg(e));
        }
    }
}
