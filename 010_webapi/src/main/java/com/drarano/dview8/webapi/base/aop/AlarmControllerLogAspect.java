/*
 * Writes audit entries for the alarm controllers by wrapping each public method under the
 * controller.alarm package with two advices that switch on the method's simple name. After a call
 * returns a Result whose code equals Result.OK, alarmSettingApiLog writes a create, modify, enable
 * or disable entry naming the affected setting, rule, category or interface. Deletes need the
 * record's name while the record still exists, so alarmDeleteApiLog runs first, reads the names
 * and stages UserLog objects in the static DeviceControllerLogAspect.logMap keyed by request id;
 * the after-advice then writes each staged entry and removes it. Both advices return quietly when
 * there are no arguments, no Shiro principal or no stored user, and both catch Exception so a
 * logging failure does not reach the controller's caller.
 */
package com.drarano.dview8.webapi.base.aop;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.alarm.PortAlarmSettingDTO;
import com.drarano.dview8.common.dto.alarm.SyslogAlarmSettingDTO;
import com.drarano.dview8.common.dto.alarm.TrapAlarmSettingDTO;
import com.drarano.dview8.common.enums.OperActionTypeEnum;
import com.drarano.dview8.common.enums.OperObjectTypeEnum;
import com.drarano.dview8.common.model.alarm.AlarmRuleDefine;
import com.drarano.dview8.common.model.alarm.DeviceAlarmSetting;
import com.drarano.dview8.common.model.alarm.MonitorBatchAlarmSetting;
import com.drarano.dview8.common.model.alarm.PortBatchAlarmSetting;
import com.drarano.dview8.common.model.alarm.SyslogAlarmSetting;
import com.drarano.dview8.common.model.alarm.SyslogBatchAlarmSetting;
import com.drarano.dview8.common.model.alarm.TrapAlarmSetting;
import com.drarano.dview8.common.model.alarm.TrapBatchAlarmSetting;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.log.UserLog;
import com.drarano.dview8.common.model.template.MonitorCategory;
import com.drarano.dview8.common.model.user.LoginUser;
import com.drarano.dview8.common.model.user.UserExpand;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.log.UserLogPersistence;
import com.drarano.dview8.database.service.alarm.AlarmRuleDefineDBService;
import com.drarano.dview8.database.service.alarm.DeviceAlarmSettingDBService;
import com.drarano.dview8.database.service.alarm.MonitorBatchAlarmSettingDBService;
import com.drarano.dview8.database.service.alarm.PortBatchAlarmSettingDBService;
import com.drarano.dview8.database.service.alarm.SyslogBatchAlarmSettingDBService;
import com.drarano.dview8.database.service.alarm.TrapBatchAlarmSettingDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.template.MonitorCategoryDBService;
import com.drarano.dview8.database.service.user.UserDBService;
import com.drarano.dview8.webapi.dto.input.alarm.AlarmSwitchInDto;
import com.drarano.dview8.webapi.dto.input.alarm.MonitorAlarmSettingInDto;
import com.drarano.dview8.webapi.dto.input.template.SettingInDto;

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
public class AlarmControllerLogAspect {

	/**
	 * Used only by the two catch blocks; inside alarmDeleteApiLog's try block a local UserLog also
	 * named log hides it.
	 */
	private static final Logger log = LoggerFactory.getLogger(AlarmControllerLogAspect.class);
	
	/**
	 * Writes entries, either assembled from parts by buildAndCreateUserLog or prebuilt by
	 * createUserLog for staged deletes.
	 */
	@Autowired
	private UserLogPersistence userLogPersistence;

	/**
	 * Turns the principal's user id into a stored user; when no user is found, both advices stop
	 * without logging.
	 */
	@Autowired
	private UserDBService dataServerUserService;

	/**
	 * Finds the interface for a port on/off switch, where the request id is passed as the ifIndex.
	 */
	@Autowired
	private InterfaceDBService interfaceDBService;
	
	/**
	 * This service and the next three batch services are read only before removeByIds, to capture
	 * the name of each batch setting about to be removed.
	 */
	@Autowired
	private MonitorBatchAlarmSettingDBService monitorBatchAlarmSettingDBService;
	
	@Autowired
	private TrapBatchAlarmSettingDBService trapBatchAlarmSettingDBService;
	
	@Autowired
	private PortBatchAlarmSettingDBService portBatchAlarmSettingDBService;
	
	@Autowired
	private SyslogBatchAlarmSettingDBService syslogBatchAlarmSettingDBService;
	
	/**
	 * Supplies a device's trap and syslog alarm lists, which are searched by id for on/off
	 * switches and before single trap or syslog deletes.
	 */
	@Autowired
	private DeviceAlarmSettingDBService deviceAlarmSettingDBService;
	
	/**
	 * Maps a category id to its alarm rule before removeByCategoryIds deletes it.
	 */
	@Autowired
	private AlarmRuleDefineDBService alarmRuleDefineDBService;
	
	/**
	 * Resolves category names, asking only for the monitorCategoryName field.
	 */
	@Autowired
	private MonitorCategoryDBService monitorCategoryDBService;
	
	/**
	 *  切面拦截所有 com.drarano.dview8.webapi.controller.alarm 包下的方法
	 * @param joinPoint
	 * @param object
	 */
	@SuppressWarnings("unchecked")
	@AfterReturning(value = "execution(public * com.drarano.dview8.webapi.controller.alarm..*.*(..))", argNames = "joinPoint,object", returning = "object")
	public void alarmSettingApiLog(JoinPoint joinPoint, Object object) {

		// Any Exception from the casts or lookups below is caught and logged, so an unexpected
		// argument or return type costs only the audit entry.
		try {
			Signature signature = joinPoint.getSignature();
			String methodName = signature.getName();
			Object[] args = joinPoint.getArgs();
			// Every branch reads args[0], so a method with no arguments is never logged.
			if (args.length < 1) {
				return;
			}
			// The principal is cast to LoginUser; its login type is recorded as the entry's
			// source.
			Object user = SecurityUtils.getSubject().getPrincipal();
			if (user == null) {
				return;
			}
			UserExpand currentUser = dataServerUserService.queryUserById(((LoginUser) user).getUserId());
			if (currentUser == null) {
				return;
			}
			Integer source = ((LoginUser) user).getLoginType();
			OperActionTypeEnum operActionTypeEnum;
			// Dispatch uses the simple method name only, so a method with the same name in any
			// alarm controller lands in the same branch; names not listed log nothing.
			switch (methodName) {
			
			// modify and create share one path: the action defaults to MODIFY and becomes CREATE
			// only for create. The declaring controller's fully qualified name picks the argument
			// type, and a controller that is not one of the four batch controllers gets no entry.
			case "modify":
			case "create":
				// The return value is taken as Result<Boolean>; any code other than Result.OK logs
				// nothing.
				Result<Boolean> settingMonitor = (Result<Boolean>) object;
				if (settingMonitor.getCode() == Result.OK) {
					operActionTypeEnum = OperActionTypeEnum.MODIFY;
					if( methodName.equals("create") ) {
						operActionTypeEnum = OperActionTypeEnum.CREATE;
					}
					if( signature.getDeclaringTypeName().equals("com.drarano.dview8.webapi.controller.alarm.MonitorBatchAlarmSettingController") ) {
						MonitorBatchAlarmSetting input = (MonitorBatchAlarmSetting) args[0];
						if (input == null) {
							return;
						}
						// When the input has no id, Utils.getUUID() supplies the logged object id;
						// the name is passed as a single parameter string with the "Name<>"
						// prefix.
						userLogPersistence.buildAndCreateUserLog(currentUser.getUserId(),
								OperObjectTypeEnum.ALARM_SETTINGS, operActionTypeEnum, source,
								Utils.isEmpty(input.getId()) ? Utils.getUUID() : input.getId(),
								new String[] { "Name<>" + input.getName() });
					} else if( signature.getDeclaringTypeName().equals("com.drarano.dview8.webapi.controller.alarm.PortBatchAlarmSettingController") ) {
						PortBatchAlarmSetting input = (PortBatchAlarmSetting) args[0];
						if (input == null) {
							return;
						}
						userLogPersistence.buildAndCreateUserLog(currentUser.getUserId(),
								OperObjectTypeEnum.ALARM_SETTINGS, operActionTypeEnum, source,
								Utils.isEmpty(input.getId()) ? Utils.getUUID() : input.getId(),
								new String[] { "Name<>" + input.getName() });
						
					} else if( signature.getDeclaringTypeName().equals("com.drarano.dview8.webapi.controller.alarm.SyslogBatchAlarmSettingController") ) {
						SyslogBatchAlarmSetting input = (SyslogBatchAlarmSetting) args[0];
						if (input == null) {
							return;
						}
						userLogPersistence.buildAndCreateUserLog(currentUser.getUserId(),
								OperObjectTypeEnum.ALARM_SETTINGS, operActionTypeEnum, source,
								Utils.isEmpty(input.getId()) ? Utils.getUUID() : input.getId(),
								new String[] { "Name<>" + input.getName() });
						
					} else if( signature.getDeclaringTypeName().equals("com.drarano.dview8.webapi.controller.alarm.TrapBatchAlarmSettingController") ) {
						TrapBatchAlarmSetting input = (TrapBatchAlarmSetting) args[0];
						if (input == null) {
							return;
						}
						userLogPersistence.buildAndCreateUserLog(currentUser.getUserId(),
								OperObjectTypeEnum.ALARM_SETTINGS, operActionTypeEnum, source,
								Utils.isEmpty(input.getId()) ? Utils.getUUID() : input.getId(),
								new String[] { "Name<>" + input.getName() });
					}
				}
				break;
			
			// The entry names the monitor category fetched by the input's category id, not
			// anything else in the request body; when no category is found, no entry is written.
			case "modifyMonitorAlarmSetting":
				Result<Boolean> monitorSetting = (Result<Boolean>) object;
				if (monitorSetting.getCode() == Result.OK) {
					MonitorAlarmSettingInDto inputs = (MonitorAlarmSettingInDto) args[0];
					if (inputs == null) {
						return;
					}
					MonitorCategory monitorCategory = monitorCategoryDBService.queryMonitorCategoryById(inputs.getCategoryId(),new String[] { "monitorCategoryName" });
					if (monitorCategory != null) {
						userLogPersistence.buildAndCreateUserLog(currentUser.getUserId(),
								OperObjectTypeEnum.ALARM_SETTINGS, OperActionTypeEnum.MODIFY, source,
								Utils.isEmpty( monitorCategory.getMonitorCategoryId()) ? Utils.getUUID() : monitorCategory.getMonitorCategoryId(),
								new String[] { "Name<>" + monitorCategory.getMonitorCategoryName() });
					}
				}
				break;
				
			// The same MODIFY-unless-add rule as the batch path, applied to a single trap setting.
			case "modifyTrapAlarmSetting":
			case "addTrapAlarmSetting":
				Result<Boolean> trapMonitorSettingResult = (Result<Boolean>) object;
				if (trapMonitorSettingResult.getCode() == Result.OK) {
					TrapAlarmSettingDTO input = (TrapAlarmSettingDTO) args[0];
					if (input == null) {
						return;
					}
					operActionTypeEnum = OperActionTypeEnum.MODIFY;
					if( methodName.equals("addTrapAlarmSetting") ) {
						operActionTypeEnum = OperActionTypeEnum.CREATE;
					}
					userLogPersistence.buildAndCreateUserLog(currentUser.getUserId(),
							OperObjectTypeEnum.ALARM_SETTINGS, operActionTypeEnum, source,
							Utils.isEmpty(input.getId()) ? Utils.getUUID() : input.getId(),
							new String[] { "Name<>" + input.getName() });
				}
				break;
				
			// No entry is built here. alarmDeleteApiLog staged it under the request id, so this
			// branch writes it and then removes it from the shared map. When nothing was staged
			// (unknown device or id), nothing is written.
			case "deleteTrapAlarmSetting":
				Result<Boolean> deleteTrapMonitorSetting = (Result<Boolean>) object;
				if (deleteTrapMonitorSetting.getCode() == Result.OK) {
					SettingInDto inputs = (SettingInDto) args[0];
					if (inputs == null) {
						return;
					}
					UserLog UserLog = DeviceControllerLogAspect.logMap.get(inputs.getId());
					if (UserLog != null) {
						userLogPersistence.createUserLog(UserLog);
						DeviceControllerLogAspect.logMap.remove(inputs.getId());
					}
				}
				break;
			
				// Syslog counterpart of the trap add/modify branch, with CREATE chosen only for
				// addSyslogAlarmSetting.
				case "addSyslogAlarmSetting":
				case "modifySyslogAlarmSetting":
					Result<Boolean> syslogMonitorSettingResult = (Result<Boolean>) object;
					if (syslogMonitorSettingResult.getCode() == Result.OK) {
						SyslogAlarmSettingDTO input = (SyslogAlarmSettingDTO) args[0];
						if (input == null) {
							return;
						}
						operActionTypeEnum = OperActionTypeEnum.MODIFY;
						if( methodName.equals("addSyslogAlarmSetting") ) {
							operActionTypeEnum = OperActionTypeEnum.CREATE;
						}
						userLogPersistence.buildAndCreateUserLog(currentUser.getUserId(),
								OperObjectTypeEnum.ALARM_SETTINGS, operActionTypeEnum, source,
								Utils.isEmpty(input.getId()) ? Utils.getUUID() : input.getId(),
								new String[] { "Name<>" + input.getName() });
					}
					break;
					
				// Mirrors deleteTrapAlarmSetting and consumes the staged syslog entry keyed by the
				// request id.
				case "deleteSyslogAlarmSetting":
					Result<Boolean> deleteSyslogMonitorSetting = (Result<Boolean>) object;
					if (deleteSyslogMonitorSetting.getCode() == Result.OK) {
						SettingInDto inputs = (SettingInDto) args[0];
						if (inputs == null) {
							return;
						}
						UserLog UserLog = DeviceControllerLogAspect.logMap.get(inputs.getId());
						if (UserLog != null) {
							userLogPersistence.createUserLog(UserLog);
							DeviceControllerLogAspect.logMap.remove(inputs.getId());
						}
					}
					break;
				// Port settings have no id of their own, so the object id is the device id joined
				// to the ifIndex: deviceId "dev1" and ifIndex 5 give "dev15". The ternary binds
				// more loosely than +, so the Utils.getUUID() fallback applies only when the
				// device id is empty.
				case "modifyPortAlarmSetting":
					Result<Boolean> portAlarmSetting = (Result<Boolean>) object;
					if (portAlarmSetting.getCode() == Result.OK) {
						PortAlarmSettingDTO inputs = (PortAlarmSettingDTO) args[0];
						if (inputs == null) {
							return;
						}
						
						userLogPersistence.buildAndCreateUserLog(currentUser.getUserId(),
								OperObjectTypeEnum.ALARM_SETTINGS, OperActionTypeEnum.MODIFY, source,
								Utils.isEmpty( inputs.getDeviceId()) ? Utils.getUUID() : inputs.getDeviceId() + inputs.getIfIndex(),
								new String[] { "Name<>" + "Interface Monitor ifIndex" + " " + inputs.getIfIndex() });
					}
					break;	
			// Handles an enable/disable switch. The type field, compared ignoring case with trap,
			// syslog, monitor and port, picks the lookup that names the target; any other type
			// logs nothing.
			case "onoffMonitorAlarm":
				Result<Boolean> onoffMonitorAlarm = (Result<Boolean>) object;
				if (onoffMonitorAlarm.getCode() == Result.OK) {
					AlarmSwitchInDto input = (AlarmSwitchInDto) args[0];
					if (input == null) {
						return;
					}
					String deviceId = input.getDeviceId();
					String id = input.getId();
					String monitorType = input.getType();
					Boolean isOpen = input.getIsOpen();
					// A missing isOpen counts as off, so the entry becomes DISABLE.
					if (isOpen == null) {
					    isOpen = false;
					}
					OperActionTypeEnum action = OperActionTypeEnum.DISABLE;
					if( isOpen ) {
					    action = OperActionTypeEnum.ENABLE;
					}
					
					// All three fields are required before any lookup; if one is empty, the advice
					// ends without an entry.
					if (Utils.isEmpty(deviceId) || Utils.isEmpty(id) || Utils.isEmpty(monitorType)) {
						return;
					}
					// This check runs before the type is examined, so monitor and port switches
					// also need the device to have an alarm setting record.
					DeviceAlarmSetting deviceAlarmSetting = deviceAlarmSettingDBService.queryByDeviceId(deviceId);
					if( deviceAlarmSetting == null ) {
					    return;
					}
					// Type is matched ignoring case. The trap setting of the device whose id matches
					// the request is named in the log.
					if( "trap".equalsIgnoreCase(monitorType) ) {
					    List<TrapAlarmSetting> deviceTemplates = deviceAlarmSetting.getTrapAlarmSettings();
					    if( !Utils.isEmpty(deviceTemplates) ) {
					    	for( TrapAlarmSetting trapSetting : deviceTemplates ) {
					    		if( !id.equals( trapSetting.getId() ) ) {
					    			continue;
					    		}
					    		userLogPersistence.buildAndCreateUserLog(currentUser.getUserId(),
									OperObjectTypeEnum.ALARM_SETTINGS, action, source,
									Utils.isEmpty( trapSetting.getId()) ? Utils.getUUID() : trapSetting.getId(),
									new String[] { "Name<>" + trapSetting.getName() });
					    		// Stops after the first match, so duplicate ids in the list still
					    		// produce a single entry.
					    		break;
					    	}
					    }
					}
					// As with trap, the syslog setting of the device whose id matches is named.
					if( "syslog".equalsIgnoreCase(monitorType) ) {
					    List<SyslogAlarmSetting> deviceTemplates = deviceAlarmSetting.getSyslogAlarmSettings();
					    if( !Utils.isEmpty(deviceTemplates) ) {
					    	for( SyslogAlarmSetting syslogSetting : deviceTemplates ) {
					    		if( !id.equals( syslogSetting.getId() ) ) {
					    			continue;
					    		}
					    		userLogPersistence.buildAndCreateUserLog(currentUser.getUserId(),
									OperObjectTypeEnum.ALARM_SETTINGS, action, source,
									Utils.isEmpty( syslogSetting.getId()) ? Utils.getUUID() : syslogSetting.getId(),
									new String[] { "Name<>" + syslogSetting.getName() });
					    		// Same first-match stop as the trap loop.
					    		break;
					    	}
					    }
					}
					// For monitor switches the request id is a category id, and the entry names
					// that category.
					if( "monitor".equalsIgnoreCase(monitorType) ) {
						MonitorCategory monitorCategory = monitorCategoryDBService.queryMonitorCategoryById(id,new String[] {"monitorCategoryName"});
					    userLogPersistence.buildAndCreateUserLog(currentUser.getUserId(),
								OperObjectTypeEnum.ALARM_SETTINGS, action, source,
								Utils.isEmpty( monitorCategory.getMonitorCategoryId()) ? Utils.getUUID() : monitorCategory.getMonitorCategoryId(),
								new String[] { "Name<>" + monitorCategory.getMonitorCategoryName() });
					}
					// For port switches the request id is passed as the ifIndex to find the
					// interface; if no interface is found, the advice ends without an entry.
					if( "port".equalsIgnoreCase(monitorType) ) {
						Interface faceQuery = interfaceDBService.queryByDevIdAndIfIndex(deviceId,id);
						if( faceQuery == null ) {
						    return;
						}
					    userLogPersistence.buildAndCreateUserLog(currentUser.getUserId(),
								OperObjectTypeEnum.ALARM_SETTINGS, action, source,
								Utils.isEmpty( faceQuery.getId()) ? Utils.getUUID() : faceQuery.getId(),
								new String[] { "Name<>" + faceQuery.getName() });
					}
				}
				break;
			
			// Writes whatever alarmDeleteApiLog staged for each removed id. Ids it skipped (an
			// unknown record or a non-batch controller) have no staged entry and produce no log.
			case "removeByIds":
				Result<Boolean> removeResult = (Result<Boolean>) object;
				if (removeResult.getCode() == Result.OK) {
					List<String> inputs = (List<String>) args[0];
					for( String removeId : inputs ) {
					    UserLog UserLog = DeviceControllerLogAspect.logMap.get(removeId);
			            if (UserLog != null) {
			            	userLogPersistence.createUserLog(UserLog);
			                DeviceControllerLogAspect.logMap.remove(removeId);
			            }
					}
				}
				break;
				
			// Staged entries are keyed by category id, not by alarm rule id, which matches how
			// alarmDeleteApiLog stored them.
			case "removeByCategoryIds":
				Result<Boolean> removeAlarmRuleResult = (Result<Boolean>) object;
				if (removeAlarmRuleResult.getCode() == Result.OK) {
					List<String> inputs = (List<String>) args[0];
					for( String removeId : inputs ) {
						UserLog UserLog = DeviceControllerLogAspect.logMap.get(removeId);
			            if (UserLog != null) {
			            	userLogPersistence.createUserLog(UserLog);
			                DeviceControllerLogAspect.logMap.remove(removeId);
			            }
					}
				}
				break;
				
			// The rule's own id is the object id, while the logged name is that of its monitor
			// category; when no category is found, no entry is written.
			case "modifyAlarmRule":	
			case "createAlarmRule":
				Result<Boolean> addAlarmRuleResult = (Result<Boolean>) object;
				if (addAlarmRuleResult.getCode() == Result.OK) {
					AlarmRuleDefine inputs = (AlarmRuleDefine) args[0];
					operActionTypeEnum = OperActionTypeEnum.MODIFY;
					if( methodName.equals("createAlarmRule") ) {
						operActionTypeEnum = OperActionTypeEnum.CREATE;
					}
					MonitorCategory monitorCategory = monitorCategoryDBService.queryMonitorCategoryById(inputs.getCategoryId(),
							new String[] { "monitorCategoryName" });
					if (monitorCategory != null) {
						userLogPersistence.buildAndCreateUserLog(currentUser.getUserId(),
								OperObjectTypeEnum.ALARM_SETTINGS, operActionTypeEnum, source,
								Utils.isEmpty(inputs.getId()) ? Utils.getUUID() : inputs.getId(),
								new String[] { "Name<>" + monitorCategory.getMonitorCategoryName() });
					}
				}
				break;
			}
		} catch (Exception e) {
			// The controller's result has already been returned, so a failure here reaches only
			// the error log.
			log.error("alarmSettingApiLog Exception---{}", Utils.getErrorMsg(e));
		}
	}
	
	/**
	 * Builds delete logs before the target runs, while the records still exist;
	 * they are kept in DeviceControllerLogAspect.logMap and written after a successful return.
	 */
	@Before("execution(public * com.drarano.dview8.webapi.controller.alarm..*.*(..))")
	public void alarmDeleteApiLog(JoinPoint joinPoint) {
		
		// Runs before each public alarm controller method, but only the four delete-style names
		// below stage anything. The argument, principal and user checks match the after-advice.
		try {
			Signature signature = joinPoint.getSignature();
			String methodName = signature.getName();
			Object[] args = joinPoint.getArgs();
			if (args.length < 1) {
				return;
			}
			Object user = SecurityUtils.getSubject().getPrincipal();
			if (user == null) {
				return;
			}
			UserExpand currentUser = dataServerUserService.queryUserById(((LoginUser) user).getUserId());
			if (currentUser == null) {
				return;
			}
			// Holds the entry being staged and is replaced for each matched record; its name hides
			// the static Logger until the try block ends.
			UserLog log = null;
			switch (methodName) {
			// Each id gets a fresh DELETE entry, but the entry goes into the map only when the
			// declaring controller is one of the four batch controllers and the record still
			// exists.
			case "removeByIds":
				List<String> removesIds = (List<String>) args[0];
				if( Utils.isEmpty(removesIds) ) {
					return;
				}
				for( String removeId : removesIds ) {

				   log = new UserLog();
		           log.setUserId(currentUser.getUserId());
		           log.setSourceType( ((LoginUser) user).getLoginType() );
		           log.setOperActionType(OperActionTypeEnum.DELETE);
		           log.setOperObjectType(OperObjectTypeEnum.ALARM_SETTINGS);
		           // The raw request id becomes the object id here, with no Utils.getUUID()
		           // fallback.
		           log.setOperObjectId(removeId);
		           HashMap<String, String> params = new HashMap<>();
		           if( signature.getDeclaringTypeName().equals("com.drarano.dview8.webapi.controller.alarm.MonitorBatchAlarmSettingController") ) {
		        	   MonitorBatchAlarmSetting AlarmSetting = monitorBatchAlarmSettingDBService.queryById(removeId);
		        	   if( AlarmSetting == null ) {
		        		   continue;
		        	   }
		        	   params.put("Name", AlarmSetting.getName());
		        	   log.setParams(params);
		        	   // Keyed by the removed id, which the after-advice's removeByIds branch uses
		        	   // to find it again.
		        	   DeviceControllerLogAspect.logMap.put(removeId, log);
		        	   continue;
		           }
		           
		           if( signature.getDeclaringTypeName().equals("com.drarano.dview8.webapi.controller.alarm.PortBatchAlarmSettingController") ) {
		        	   PortBatchAlarmSetting AlarmSetting = portBatchAlarmSettingDBService.queryById(removeId);
		        	   if( AlarmSetting == null ) {
		        		   continue;
		        	   }
		        	   params.put("Name", AlarmSetting.getName());
		        	   log.setParams(params);
		        	   DeviceControllerLogAspect.logMap.put(removeId, log);
		        	   continue;
		           }
		           
		           if( signature.getDeclaringTypeName().equals("com.drarano.dview8.webapi.controller.alarm.SyslogBatchAlarmSettingController") ) {
		        	   SyslogBatchAlarmSetting AlarmSetting = syslogBatchAlarmSettingDBService.queryById(removeId);
		        	   if( AlarmSetting == null ) {
		        		   continue;
		        	   }
		        	   params.put("Name", AlarmSetting.getName());
		        	   log.setParams(params);
		        	   DeviceControllerLogAspect.logMap.put(removeId, log);
		        	   continue;
		           }
		           
		           if( signature.getDeclaringTypeName().equals("com.drarano.dview8.webapi.controller.alarm.TrapBatchAlarmSettingController") ) {
		        	   TrapBatchAlarmSetting AlarmSetting = trapBatchAlarmSettingDBService.queryById(removeId);
		        	   if( AlarmSetting == null ) {
		        		   continue;
		        	   }
		        	   params.put("Name", AlarmSetting.getName());
		        	   log.setParams(params);
		        	   DeviceControllerLogAspect.logMap.put(removeId, log);
		        	   continue;
		           }
				}
				break;
				
			// Searches the device's trap list for the setting whose id matches the request and
			// stages an entry keyed by the request id, which deleteTrapAlarmSetting in the
			// after-advice reads.
			case "deleteTrapAlarmSetting":
				SettingInDto  input = (SettingInDto) args[0];
				if( input == null ) {
				    return;
				}
				
				String deviceId = input.getDeviceId();
				String id = input.getId();
				DeviceAlarmSetting deviceAlarmSetting = deviceAlarmSettingDBService.queryByDeviceId(deviceId);
				if( deviceAlarmSetting == null ) {
				    return;
				}
				
				if( Utils.isEmpty( deviceAlarmSetting.getTrapAlarmSettings()) ) {
				    return;
				}
				
				// Breaks after the first match, so one request stages at most one entry.
				for( TrapAlarmSetting trapSetting : deviceAlarmSetting.getTrapAlarmSettings() ) {
				    if( !id.equals( trapSetting.getId() ) ) {
				        continue;
				    }
				    
				    log = new UserLog();
		            log.setUserId(currentUser.getUserId());
		            log.setSourceType( ((LoginUser) user).getLoginType() );
		            log.setOperActionType(OperActionTypeEnum.DELETE);
		            log.setOperObjectType(OperObjectTypeEnum.ALARM_SETTINGS);
		            log.setOperObjectId( Utils.isEmpty(trapSetting.getId()) ? Utils.getUUID() : trapSetting.getId());
		            HashMap<String, String> params = new HashMap<>();
		            params.put("Name", trapSetting.getName());
		            log.setParams(params);
		            DeviceControllerLogAspect.logMap.put(id, log);
		            break;
				}
				
				break;
				
	           // Each category id is resolved to its alarm rule; the entry logs the rule id but is
	           // keyed by the category id. A category with no rule, or with no stored category
	           // record, stages nothing.
	           case "removeByCategoryIds":
		            List<String> categoryIds = (List<String>) args[0];
		            if( Utils.isEmpty(categoryIds) ) {
		            	return;
		            }
		            for( String categoryId : categoryIds ) {
		            	AlarmRuleDefine alarm = alarmRuleDefineDBService.queryByCategoryId(categoryId);
		            	if( alarm != null ) {
		            		UserLog userLog = new UserLog();
		 		           userLog.setUserId(currentUser.getUserId());
		 		           userLog.setOperObjectType(OperObjectTypeEnum.ALARM_SETTINGS);
		 		           userLog.setSourceType( ((LoginUser) user).getLoginType() );
		 		           userLog.setOperObjectId( Utils.isEmpty(alarm.getId()) ? Utils.getUUID() : alarm.getId());
		 		           userLog.setOperActionType(OperActionTypeEnum.DELETE);
		 		           
		 		           MonitorCategory monitorCategory = monitorCategoryDBService.queryMonitorCategoryById(alarm.getCategoryId(),
		 						new String[] { "monitorCategoryName" }); 
		 		           if( monitorCategory != null ) {
			 		           HashMap<String, String> params = new HashMap<>();
			 		           params.put("Name", monitorCategory.getMonitorCategoryName());
			 		           userLog.setParams(params);
			 		           DeviceControllerLogAspect.logMap.put(categoryId, userLog);
		 		           }
		            	}
		            }
		            
		        	break;
		        	
	           // Syslog counterpart of deleteTrapAlarmSetting, with the same device lookup,
	           // first-match staging and request-id key.
	           case "deleteSyslogAlarmSetting":
	        	  SettingInDto  sysloginput = (SettingInDto) args[0];
					if( sysloginput == null ) {
					    return;
					}
					
					String dId = sysloginput.getDeviceId();
					String inId = sysloginput.getId();
					DeviceAlarmSetting settings = deviceAlarmSettingDBService.queryByDeviceId(dId);
					if( settings == null ) {
					    return;
					}
					
					if( Utils.isEmpty( settings.getSyslogAlarmSettings()) ) {
					    return;
					}
					
					for( SyslogAlarmSetting syslogSetting : settings.getSyslogAlarmSettings() ) {
					    if( !inId.equals( syslogSetting.getId() ) ) {
					        continue;
					    }
					    log = new UserLog();
			            log.setUserId(currentUser.getUserId());
			            log.setSourceType( ((LoginUser) user).getLoginType() );
			            log.setOperActionType(OperActionTypeEnum.DELETE);
			            log.setOperObjectType(OperObjectTypeEnum.ALARM_SETTINGS);
			            log.setOperObjectId( Utils.isEmpty(syslogSetting.getId()) ? Utils.getUUID() : syslogSetting.getId());
			            HashMap<String, String> params = new HashMap<>();
			            params.put("Name", syslogSetting.getName());
			            log.setParams(params);
			            DeviceControllerLogAspect.logMap.put(inId, log);
			            break;
					}
					break;
			}
		} catch (Exception e) {
			// The local UserLog named log went out of scope with the try block, so log here is the
			// static Logger.
			log.error("alarmDeleteApiLog Exception---{}", Utils.getErrorMsg(e));
		}
	}
}
