/*
 * Records user audit log entries for calls to controllers under the monitor package, using two
 * pieces of advice on the same pointcut. The after-returning advice acts only when the
 * controller's result code is Result.OK. It picks the object type and action from the method name
 * and writes an entry through UserLogPersistence. Deleting a device group takes two steps: the
 * before advice builds a DELETE entry while the group can still be read by id and parks it in
 * DeviceControllerLogAspect.logMap, then the after advice writes that entry and removes it from
 * the map once the removal has returned OK. Exceptions in either advice are caught and logged
 * instead of reaching the controller's caller.
 */
package com.drarano.dview8.webapi.base.aop;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.monitor.GeneralMonitorSettingV2DTO;
import com.drarano.dview8.common.enums.OperActionTypeEnum;
import com.drarano.dview8.common.enums.OperObjectTypeEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.log.UserLog;
import com.drarano.dview8.common.model.monitor.DeviceGroup;
import com.drarano.dview8.common.model.template.MonitorCategory;
import com.drarano.dview8.common.model.user.LoginUser;
import com.drarano.dview8.common.model.user.UserExpand;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.log.UserLogPersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.monitor.DeviceGroupDBService;
import com.drarano.dview8.database.service.template.MonitorCategoryDBService;
import com.drarano.dview8.database.service.user.UserDBService;
import com.drarano.dview8.webapi.dto.input.monitor.DeviceGroupInDto;
import com.drarano.dview8.webapi.dto.input.template.PortEnableInDto;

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

@Component
@Aspect
public class MonitorControllerLogASpect {

    private static final Logger log = LoggerFactory.getLogger(MonitorControllerLogASpect.class);

    /**
     * Each advice looks up the principal's user id here, and a null result stops logging.
     */
    @Autowired
    private UserDBService dataServerUserService;

    @Autowired
	private UserLogPersistence userLogPersistence;

	@Autowired
	private InterfaceDBService interfaceDBService;

	@Autowired
	private DeviceDBService deviceDBService;

	@Autowired
	private DeviceGroupDBService deviceGroupDBService;

	@Autowired
	private MonitorCategoryDBService monitorCategoryDBService;

	/**
	 * Runs after any public method under the monitor controller package returns normally. object
	 * is that method's return value, which each case casts to Result and compares with Result.OK,
	 * so failed operations leave no entry.
	 */
	@AfterReturning(value = "execution(public * com.drarano.dview8.webapi.controller.monitor..*.*(..))", argNames = "joinPoint,object", returning = "object")
	public void monitorApiLog(JoinPoint joinPoint, Object object){
		try {
			Signature signature = joinPoint.getSignature();
	        String name = signature.getName();
	        Object[] args = joinPoint.getArgs();
	        //最少也需要一个参数
	        if (args.length < 1) {
	        	return;
	        }
	        // The Shiro principal is treated as a LoginUser; with no logged-in subject nothing is
	        // logged.
	        Object userObject = SecurityUtils.getSubject().getPrincipal();
	        if(userObject==null){
	        	return;
			}
			UserExpand user = dataServerUserService.queryUserById(((LoginUser)userObject).getUserId());
	        if (user == null) {
	        	return;
	        }
			// The login type is stored as the entry's source type.
			Integer type = ((LoginUser)userObject).getLoginType();

			switch (name) {
				case "onoffAdminStatus":
				case "onoffPort":
				// All three port switch methods take a PortEnableInDto as the first argument. The
				// entry targets the interface found by device id and ifIndex, so an empty device
				// id, a missing device or a missing interface skips logging.
				case "batchSwitch": {
					Result<Boolean> onoffPort = (Result<Boolean>) object;
					if(onoffPort.getCode()== Result.OK){
						PortEnableInDto input = (PortEnableInDto)args[0];
						if(input==null){
							return;
						}
						String deviceId = input.getDeviceId();
						if(Utils.isEmpty(deviceId)){
							return;
						}
						int ifIndex = input.getIfIndex();
						Device device = deviceDBService.queryDeviceByDeviceId(deviceId);
						if(device==null){
							return;
						}
						// ifIndex is passed as a string, so for example 3 becomes "3".
						Interface iface = interfaceDBService.queryByDevIdAndIfIndex(deviceId,ifIndex+"");
						if(iface==null){
							return;
						}
						// The action starts as MODIFY, and the isOpen branch below can replace it
						// with ENABLE or DISABLE.
						OperActionTypeEnum action = OperActionTypeEnum.MODIFY;
						if(name != "batchSwitch"){
							if(input.getIsOpen()){
								action = OperActionTypeEnum.ENABLE;
							}else {
								action = OperActionTypeEnum.DISABLE;
							}
						}
						// Only onoffAdminStatus is logged as ADMIN_STATUS; onoffPort and
						// batchSwitch are logged as MONITOR_SETTING.
						OperObjectTypeEnum objectTypeEnum = OperObjectTypeEnum.MONITOR_SETTING;
						if(name.equals("onoffAdminStatus")){
							objectTypeEnum = OperObjectTypeEnum.ADMIN_STATUS;
						}
						// An interface with an empty id gets a fresh UUID as the object id. The
						// name is passed as a "Name<>value" string, so an interface named eth0
						// yields "Name<>eth0".
						userLogPersistence.buildAndCreateUserLog(user.getUserId(),objectTypeEnum, action,type,
							Utils.isEmpty(iface.getId())?Utils.getUUID():iface.getId(), new String[] { "Name<>" + iface.getName()});
				}
					return;
				}
				case "modifyGeneralMonitorSetting":
				// Both methods take a GeneralMonitorSettingV2DTO, and the entry names the monitor
				// category looked up by its categoryId.
				case "onoffMonitor": {
					Result<Boolean> modifyResult = (Result<Boolean>) object;
					if(modifyResult.getCode()==Result.OK){
						GeneralMonitorSettingV2DTO input = (GeneralMonitorSettingV2DTO) args[0];
						if(input==null){
							return;
						}
						OperActionTypeEnum action = OperActionTypeEnum.MODIFY;
							if(name != "modifyGeneralMonitorSetting"){
								if(input.getIsOpen()){
									action = OperActionTypeEnum.ENABLE;
								}else {
									action = OperActionTypeEnum.DISABLE;
								}
							}
						// The category is queried with the field list {monitorCategoryName}. Its
						// id becomes the object id, or a new UUID when that id is empty.
						MonitorCategory monitorCategory = monitorCategoryDBService.queryMonitorCategoryById(input.getCategoryId(),new String[]{"monitorCategoryName"});

						userLogPersistence.buildAndCreateUserLog(user.getUserId(), OperObjectTypeEnum.MONITOR_SETTING, action,type,
								Utils.isEmpty(monitorCategory.getMonitorCategoryId())?Utils.getUUID():monitorCategory.getMonitorCategoryId(), new String[] { "Name<>" + monitorCategory.getMonitorCategoryName()});

					}
				return;
				}
				// For each removed id, any entry parked in DeviceControllerLogAspect.logMap before
				// the call is written and then dropped from the map; ids with no parked entry are
				// skipped.
				case "removeById": {
				Result<Boolean> removeResult = (Result<Boolean>) object;
				if(removeResult.getCode()==Result.OK){
						List<String> inputs= (List<String>)args[0];
						for (String id : inputs) {
							UserLog userLog = DeviceControllerLogAspect.logMap.get(id);
							if(userLog!=null){
								userLogPersistence.createUserLog(userLog);
								DeviceControllerLogAspect.logMap.remove(id);
							}
						}
					}
					return;
				}
					case "createDevicesGroups":
					case "updateDevicesGroups":
					// createDevicesGroups logs CREATE with the name taken from the input.
					// updateDevicesGroups and removeDevices log MODIFY with the name read back
					// from the stored group.
					case "removeDevices": {
					Result<Void> result = (Result<Void>) object;
					if(result.getCode() == Result.OK){
						DeviceGroupInDto input = (DeviceGroupInDto)args[0];
						if(input == null){
							// break leaves the switch, which ends the method the same way return
							// does.
							break;
						}
						if(name.equals("createDevicesGroups")){

								userLogPersistence.buildAndCreateUserLog(user.getUserId(), OperObjectTypeEnum.DEVICE_GROUP, OperActionTypeEnum.CREATE,type,
										Utils.isEmpty(input.getId())?Utils.getUUID():input.getId(), new String[] { "Name<>" + input.getName()});

						}else {
								DeviceGroup deviceGroup = deviceGroupDBService.queryDeviceGroupById(input.getId());

								userLogPersistence.buildAndCreateUserLog(user.getUserId(), OperObjectTypeEnum.DEVICE_GROUP, OperActionTypeEnum.MODIFY,type,
										Utils.isEmpty(input.getId())?Utils.getUUID():input.getId(), new String[] { "Name<>" + deviceGroup.getName()});
						}
					}
					return;
				}
				// Completes the deletion started in monitorDeleteApiLog. The single group id is
				// the key of the parked entry, which is written and removed only when the call
				// returned OK.
				case "removeDevicesGroups": {
					Result<Boolean> removeGroupsResult = (Result<Boolean>) object;
					if(removeGroupsResult.getCode() == Result.OK){
						String inputs= (String) args[0];
						UserLog userLog = DeviceControllerLogAspect.logMap.get(inputs);
						if(userLog!=null){
							userLogPersistence.createUserLog(userLog);
							DeviceControllerLogAspect.logMap.remove(inputs);
						}
					}
					return;
				}
				default:
					return;
			}

		}catch (Exception e){
			log.error("monitorApiLog Exception---{}",Utils.getErrorMsg(e));
		}
	}

	/**
	 * Runs before the same monitor controller methods, so the group's name is read before it is
	 * removed. It builds the entry but does not save it.
	 */
	@Before("execution(public * com.drarano.dview8.webapi.controller.monitor..*.*(..))")
	public void monitorDeleteApiLog(JoinPoint joinPoint){
		try {
			Signature signature = joinPoint.getSignature();
			String name = signature.getName();
			Object[] args = joinPoint.getArgs();
			//最少也需要一个参数
			if (args.length < 1) {
				return;
			}
			Object userObject = SecurityUtils.getSubject().getPrincipal();
			if(userObject==null){
				return;
			}
			UserExpand user = dataServerUserService.queryUserById(((LoginUser)userObject).getUserId());
			if (user == null) {
				return;
			}
			switch (name) {
				case "removeDevicesGroups":
					String removesId= (String)args[0];
					if(Utils.isEmpty(removesId)){
						break;
					}
					UserLog userLog = new UserLog();
					userLog.setUserId(user.getUserId());
					userLog.setSourceType(((LoginUser)userObject).getLoginType());
					userLog.setOperActionType(OperActionTypeEnum.DELETE);
					userLog.setOperObjectId(removesId);
					userLog.setOperObjectType(OperObjectTypeEnum.DEVICE_GROUP);
					// Params are attached only when the group is found; the entry is parked either
					// way.
					HashMap<String,String> params =new HashMap<>();

					DeviceGroup deviceGroup = deviceGroupDBService.queryDeviceGroupById(removesId);
					if(deviceGroup!=null){
						params.put("Name",deviceGroup.getName());
						userLog.setParams(params);
					}
					// Keyed by group id so the removeDevicesGroups case in monitorApiLog can find
					// it after the call.
					DeviceControllerLogAspect.logMap.put(removesId,userLog);
					return;
				default:
					return;
			}
		}catch (Exception e){
			log.error("alarmDeleteApiLog Exception---{}",Utils.getErrorMsg(e));
		}
	}
}
