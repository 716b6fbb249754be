/*
 * Writes user audit log entries for changes to notification rules and notification sound settings
 * made through controllers under the notification package. Creates and updates are logged in one
 * step after the call returns OK. Deleting rules takes two steps: notificationDeleteApiLog runs
 * before NotificationController.removeByIds, builds a DELETE entry for each id whose rule still
 * exists and parks it in DeviceControllerLogAspect.logMap. notificationApiLog then writes those
 * entries and removes them once removeByIds has returned OK. Exceptions in both advices are caught
 * and logged.
 */
package com.drarano.dview8.webapi.base.aop;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.enums.OperActionTypeEnum;
import com.drarano.dview8.common.enums.OperObjectTypeEnum;
import com.drarano.dview8.common.model.log.UserLog;
import com.drarano.dview8.common.model.notification.NotificationRule;
import com.drarano.dview8.common.model.notification.NotificationSoundSetting;
import com.drarano.dview8.common.model.user.LoginUser;
import com.drarano.dview8.common.model.user.UserExpand;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.log.UserLogPersistence;
import com.drarano.dview8.database.service.notification.NotificationRuleDBService;
import com.drarano.dview8.database.service.user.UserDBService;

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
public class NotificationControllerLogASpect {
    private static final Logger log = LoggerFactory.getLogger(NotificationControllerLogASpect.class);

    /**
     * Each advice looks up the principal's user id here, and a null result stops logging.
     */
    @Autowired
    private UserDBService dataServerUserService;

    @Autowired
	private UserLogPersistence userLogPersistence;

	@Autowired
	private  NotificationRuleDBService notificationDBService;

	/**
	 * Bound only to NotificationController.removeByIds. It reads each rule's name while the rule
	 * can still be queried, so the later entry can carry it.
	 */
	@Before("execution(public * com.drarano.dview8.webapi.controller.notification.NotificationController.removeByIds(..))")
	public void notificationDeleteApiLog(JoinPoint joinPoint){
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
			if(!name.equals("removeByIds")){
				return ;
			}
			// An empty list ends the method; ids with no stored rule get no entry.
			List<String> ids= (List<String>)args[0];
			if(Utils.isEmpty(ids)){
				return;
			}
			for (String id : ids) {
				NotificationRule notificationRule = notificationDBService.queryById(id);
				if(notificationRule!=null){
					UserLog userLog = new UserLog();
					userLog.setUserId(user.getUserId());
					userLog.setOperObjectType(OperObjectTypeEnum.NOTIFICATION);
					userLog.setSourceType(((LoginUser)userObject).getLoginType());
					userLog.setOperObjectId(id);
					userLog.setOperActionType(OperActionTypeEnum.DELETE);
					HashMap<String,String> params =new HashMap<>();
					params.put("Name",notificationRule.getName());
					userLog.setParams(params);
					// Keyed by rule id so that the removeByIds case in notificationApiLog picks
					// the entry up after the call.
					DeviceControllerLogAspect.logMap.put(id,userLog);
				}
			}

		}catch (Exception e){
			log.error("notificationDeleteApiLog Exception---{}",Utils.getErrorMsg(e));
		}
	}

	/**
	 * Runs after every public method under the notification controller package returns. object is
	 * that method's return value, which each case compares with Result.OK.
	 */
	@AfterReturning(value = "execution(public * com.drarano.dview8.webapi.controller.notification..*.*(..))", argNames = "joinPoint,object", returning = "object")
	public void notificationApiLog(JoinPoint joinPoint, Object object){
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
			// The login type is stored as the entry's source type.
			Integer type = ((LoginUser)userObject).getLoginType();

			switch (name) {
				case "addNotificationRule":
				// addNotificationRule logs CREATE and updateNotificationRule logs MODIFY. The rule
				// id becomes the object id, or a new UUID when the input has no id yet.
				case "updateNotificationRule": {
					Result<Void> addNotificationRuleResult = (Result<Void>) object;
					if(addNotificationRuleResult.getCode() == Result.OK){
						NotificationRule inputs = (NotificationRule)args[0];
						if(inputs==null){
							return;
						}
						OperActionTypeEnum actionType = OperActionTypeEnum.MODIFY;
						if(name.equals("addNotificationRule")){
							actionType = OperActionTypeEnum.CREATE;
						}
						userLogPersistence.buildAndCreateUserLog(user.getUserId(), OperObjectTypeEnum.NOTIFICATION, actionType,type,
								Utils.isEmpty(inputs.getId())?Utils.getUUID():inputs.getId(), new String[] { "Name<>" + inputs.getName()});
					}
					return;
				}
				// Writes the entries parked by notificationDeleteApiLog and drops them from the
				// map; ids without a parked entry are skipped.
				case "removeByIds": {
					Result<Boolean> removeScheduleResult = (Result<Boolean>)object;
					if(removeScheduleResult.getCode()==Result.OK){
						List<String> inputs = (List<String>)args[0];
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
				case "addNotificationSoundSetting":
				// Sound settings are logged under NOTIFICATION with the fixed name
				// NotificationTipSoundSettings rather than a field of the input.
				case "updateNotificationSoundSetting": {
					Result<Object> soundSettingResult = (Result<Object>) object;
					if(soundSettingResult.getCode() == Result.OK){
						NotificationSoundSetting notificationSoundSetting = (NotificationSoundSetting)args[0];
						if(notificationSoundSetting==null){
							// break leaves the switch, which ends the method the same way return
							// does.
							break;
						}
						OperActionTypeEnum actionType = OperActionTypeEnum.MODIFY;
						if(name.equals("addNotificationSoundSetting")){
							actionType = OperActionTypeEnum.CREATE;
						}
							userLogPersistence.buildAndCreateUserLog(user.getUserId(), OperObjectTypeEnum.NOTIFICATION, actionType,type,
								Utils.isEmpty(notificationSoundSetting.getId())?Utils.getUUID():notificationSoundSetting.getId(), new String[] { "Name<>" + "NotificationTipSoundSettings"});
					}
					return;
				}
				default:
					return;
			}
		}catch (Exception e){
			log.error("notificationApiLog Exception---{}",Utils.getErrorMsg(e));
		}
	}
}
