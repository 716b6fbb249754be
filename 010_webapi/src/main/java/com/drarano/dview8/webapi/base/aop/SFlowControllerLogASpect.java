/*
 * Audits sFlow controller calls by turning create, update and delete requests into user log
 * entries. Two advices wrap every public method under the controller.sflow package. Before a
 * remove call runs, sFlowDeleteApiLog looks up each id's record while it still exists and stages a
 * UserLog under that id in DeviceControllerLogAspect.logMap. After the call returns with an OK
 * Result code, sFlowSettingApiLog writes those staged entries and removes them, while add and
 * update calls are logged straight from the request body. Both advices first resolve the current
 * Shiro principal and its user, and catch every exception, so auditing never alters the
 * controller's outcome.
 */
package com.drarano.dview8.webapi.base.aop;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.sflow.DnsMappingDTO;
import com.drarano.dview8.common.dto.sflow.ProtocolAddressDTO;
import com.drarano.dview8.common.dto.sflow.SflowAlertDTO;
import com.drarano.dview8.common.dto.sflow.UserMappingDTO;
import com.drarano.dview8.common.enums.OperActionTypeEnum;
import com.drarano.dview8.common.enums.OperObjectTypeEnum;
import com.drarano.dview8.common.model.log.UserLog;
import com.drarano.dview8.common.model.sflow.DnsMapping;
import com.drarano.dview8.common.model.sflow.DnsMappings;
import com.drarano.dview8.common.model.sflow.ProtocolAddress;
import com.drarano.dview8.common.model.sflow.ProtocolAddresses;
import com.drarano.dview8.common.model.sflow.SflowAlert;
import com.drarano.dview8.common.model.sflow.SflowAlerts;
import com.drarano.dview8.common.model.sflow.UserMapping;
import com.drarano.dview8.common.model.sflow.UserMappings;
import com.drarano.dview8.common.model.user.LoginUser;
import com.drarano.dview8.common.model.user.UserExpand;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.log.UserLogPersistence;
import com.drarano.dview8.database.service.sflow.DnsMappingDBService;
import com.drarano.dview8.database.service.sflow.ProtocolAddressDBService;
import com.drarano.dview8.database.service.sflow.SflowAlertDBService;
import com.drarano.dview8.database.service.sflow.UserMappingDBService;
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
public class SFlowControllerLogASpect {

	private static final Logger log = LoggerFactory.getLogger(SFlowControllerLogASpect.class);

    /**
     * Each lookup service here fetches a record by id before it is deleted, so its display name
     * can still go into the log after the record is gone.
     */
    @Autowired
	private DnsMappingDBService dnsMappingService;
	@Autowired
	private UserMappingDBService userMappingService;
	@Autowired
	private ProtocolAddressDBService protocolAddressService;
	/**
	 * Used by both advices to load the logged-in user; when no user is found, auditing is skipped
	 * without any message.
	 */
	@Autowired
	private UserDBService dataServerUserService;
    /**
     * Writes audit entries; only the after-returning advice uses it.
     */
    @Autowired
	private UserLogPersistence userLogPersistence;
	@Autowired
	private SflowAlertDBService sflowAlertDBService;
	
	/**
	 * Matches any public method of any class in the controller.sflow package or its subpackages,
	 * whatever its return type or arguments; only the four remove method names lead to any staging
	 * here.
	 */
	@Before(value = "execution(public * com.drarano.dview8.webapi.controller.sflow..*.*(..))")
	public void sFlowDeleteApiLog(JoinPoint joinPoint)
	{

		try{
			Signature signature = joinPoint.getSignature();
			
			String name = signature.getName();			
			Object[] obj = joinPoint.getArgs();
			// Methods without arguments are skipped; each remove method is expected to take its id
			// list as the first argument.
			if (obj.length < 1) return;
			
			// Without an authenticated Shiro principal nothing is audited; the principal is cast
			// to LoginUser, and any other type throws a ClassCastException that the catch below
			// logs.
			Object userObject =SecurityUtils.getSubject().getPrincipal();
			if(userObject==null) return;
					
			UserExpand user=dataServerUserService.queryUserById(((LoginUser)userObject).getUserId());
			if(user==null) return;
			// The objects are looked up before deletion; the logs are written after the call succeeds
			{
				if (name.equals("removeProtocolAddresses"))
				{
					// Unchecked cast: the first argument must be a List of String ids, otherwise
					// the exception is caught and nothing is staged.
					List<String> ids =(List<String>) obj[0];
					
					for(String string: ids)
					{
						
						// Example: ids ["a","b"] where only "a" exists stages one log under key
						// "a"; "b" gets no entry and so is never logged.
						ProtocolAddress pDto=protocolAddressService.queryProtocolAddress(string);
						
						if(pDto!=null)
						{		
							UserLog userLog=new UserLog();
							userLog.setUserId(user.getUserId());
							userLog.setSourceType((((LoginUser) userObject).getLoginType()));

							userLog.setOperActionType(OperActionTypeEnum.DELETE);
							userLog.setOperObjectType(OperObjectTypeEnum.APPLICATION_MAPPING);
							userLog.setOperObjectId(string);
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("Name", pDto.getApplication());
							userLog.setParams(params);
							// Keyed by the raw id alone, so a second pending delete of the same
							// id, from any user, replaces this entry before it is written.
							DeviceControllerLogAspect.logMap.put(string, userLog);
						}
					}
				}
				if (name.equals("removeDnsMappings"))
				{
					List<String> ids =(List<String>) obj[0];
					
					for(String string: ids)
					{
						
						DnsMapping dnsMapping=dnsMappingService.queryDns(string);
						
						if(dnsMapping!=null)
						{		
							UserLog userLog=new UserLog();
							userLog.setUserId(user.getUserId());
							userLog.setSourceType(((LoginUser) userObject).getLoginType());
							userLog.setOperActionType(OperActionTypeEnum.DELETE);
							userLog.setOperObjectType(OperObjectTypeEnum.DNS_MAPPING);
							userLog.setOperObjectId(string);
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("Name", dnsMapping.getDnsName());
							userLog.setParams(params);
							// All four object types share this one map and its id keys.
							DeviceControllerLogAspect.logMap.put(string, userLog);
						}
					}
				}

				if (name.equals("removeUserMappings"))
				{
					List<String> ids =(List<String>) obj[0];
					
					for(String string: ids)
					{
						
						UserMapping result=userMappingService.queryUserMapping(string);
						
						if(result!=null)
						{		
							UserLog userLog=new UserLog();
							userLog.setUserId(user.getUserId());
							userLog.setSourceType(((LoginUser) userObject).getLoginType());
							userLog.setOperActionType(OperActionTypeEnum.DELETE);
							userLog.setOperObjectType(OperObjectTypeEnum.USER_MAPPING);
							userLog.setOperObjectId(string);
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("Name", result.getUserName());
							userLog.setParams(params);
							DeviceControllerLogAspect.logMap.put(string, userLog);
						}
					}
				}
				
				// The name removeSflowAlertes must match the controller method name exactly, here
				// and in the switch below, or no alert deletes are logged.
				if (name.equals("removeSflowAlertes"))
				{
					List<String> ids =(List<String>) obj[0];
					
					for(String string: ids)
					{
						
						SflowAlert result=sflowAlertDBService.querySflowAlert(string);
						
						if(result!=null)
						{		
							UserLog userLog=new UserLog();
							userLog.setUserId(user.getUserId());
							userLog.setSourceType(((LoginUser) userObject).getLoginType());
							userLog.setOperActionType(OperActionTypeEnum.DELETE);
							userLog.setOperObjectType(OperObjectTypeEnum.SFLOW_ALARM_SETTING);
							userLog.setOperObjectId(string);
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("Name", result.getAlertName());
							userLog.setParams(params);
							DeviceControllerLogAspect.logMap.put(string, userLog);
						}
					}
				}
				
			}
	
	
		} catch (Exception e) {
			// Errors are only logged, so the controller call still proceeds even when staging
			// fails.
			log.error("sFlowDeleteApiLog Exception---{}",Utils.getErrorMsg(e));
		}
		
	}

	/**
	 * Fires only when the controller method returns normally; if it throws, this advice does not
	 * run.
	 */
	@AfterReturning(value = "execution(public * com.drarano.dview8.webapi.controller.sflow..*.*(..))",argNames="joinPoint,object", returning = "object")
	public void sFlowSettingApiLog(JoinPoint joinPoint,Object object) {

		try{
			Signature signature = joinPoint.getSignature();
			
			String name = signature.getName();	
			Object[] obj = joinPoint.getArgs();
			if (obj.length < 1) return;
			
			Object userObject =SecurityUtils.getSubject().getPrincipal();
			if(userObject==null) return;
					
			UserExpand user=dataServerUserService.queryUserById(((LoginUser)userObject).getUserId());
			if(user==null) return;
			
			// The login type becomes the source type of every entry written below.
			Integer type = ((LoginUser)userObject).getLoginType();
			{
				// Method names not listed here pass through the switch without the return value
				// ever being cast.
				switch (name) {
				case "addProtocolAddress":
				case "updateProtocolAddress":
				{

					// The return value must be a Result whose code equals Result.OK before
					// anything is written, so failed adds or updates leave no log entry.
					Result<Void> addAlertResult =(Result<Void>) object;
					if (addAlertResult.getCode() == Result.OK) {
						ProtocolAddresses protocolAddresses = (ProtocolAddresses) obj[0];
						
						List<ProtocolAddressDTO> protocolAddresseList=protocolAddresses.getProtocolAddressDTOS();
						OperActionTypeEnum actionType = OperActionTypeEnum.MODIFY;
						// Both names share this branch; only the method name decides between
						// CREATE and MODIFY.
						if (name.equals("addProtocolAddress")) actionType = OperActionTypeEnum.CREATE;
						for(ProtocolAddressDTO pDto : protocolAddresseList)   
						{ 				
							// A blank id, as on a create, is replaced by a new UUID so the entry
							// still has an object id; the name passed here matches the Name param
							// used in staged deletes.
							userLogPersistence.buildAndCreateUserLog(user.getUserId(),
									OperObjectTypeEnum.APPLICATION_MAPPING, 
									actionType, 
									type, 
									Utils.isEmpty(pDto.getProtocolAddressId())?Utils.getUUID():pDto.getProtocolAddressId(), 
									new String[] {  "Name<>"+pDto.getApplication()});
					   }
					}
					break;
				}
				case "removeProtocolAddresses":
				{
					Result<Void> removeProtocolAddress = (Result<Void>) object;
					if (removeProtocolAddress.getCode() == Result.OK) {
						List<String> inputs = (List<String>) obj[0];
						for (String string : inputs) {
							// Only ids staged by the before advice are written; each one is
							// removed right after writing so the map does not keep it.
							UserLog userLog = DeviceControllerLogAspect.logMap.get(string);
							if (userLog != null) {
								userLogPersistence.createUserLog(userLog);
								DeviceControllerLogAspect.logMap.remove(string);
							}
						}
					}
					break;
				}

				case "addDnsMappings":
				case "updateDnsMappings":
				{

					Result<Void> dnsRes = (Result<Void>) object;
					if (dnsRes.getCode()  == Result.OK) {
						DnsMappings dnsMappings = (DnsMappings) obj[0];
						
						List<DnsMappingDTO> dnsMappingList=dnsMappings.getDnsMappingDTOS();
						OperActionTypeEnum actionType = OperActionTypeEnum.MODIFY;
						if (name.equals("addDnsMappings")) actionType = OperActionTypeEnum.CREATE;
						for(DnsMappingDTO dto : dnsMappingList)
						{
							// As with protocol addresses, a blank DNS id is replaced by a new
							// UUID; one entry is written per DTO in the request.
							userLogPersistence.buildAndCreateUserLog(user.getUserId(),
																	OperObjectTypeEnum.DNS_MAPPING, 
																	actionType, 
																	type, 
																	Utils.isEmpty(dto.getDnsId())?Utils.getUUID():dto.getDnsId(), 
																	new String[] {  "Name<>"+dto.getDnsName()});
					   }

					}
					break;
				}
				case "removeDnsMappings":
				{
					Result<Void> removeDns = (Result<Void>) object;
					if (removeDns.getCode() == Result.OK) {
						List<String> dnsIds = (List<String>) obj[0];
						for (String string : dnsIds) {
							UserLog userLog = DeviceControllerLogAspect.logMap.get(string);
							if (userLog != null) {
								userLogPersistence.createUserLog(userLog);
								DeviceControllerLogAspect.logMap.remove(string);
							}
						}
					}
					break;
				}
				case "addUserMappings":
				case "updateUserMappings":
				{

					Result<Void> userMappingRes =(Result<Void>) object;
					if (userMappingRes.getCode() == Result.OK) {
						UserMappings userMappings = (UserMappings) obj[0];
						
						List<UserMappingDTO> userMappingList=userMappings.getUserMappingDTOS();
						OperActionTypeEnum actionType = OperActionTypeEnum.MODIFY;
						if (name.equals("addUserMappings")) actionType = OperActionTypeEnum.CREATE;
						
						for(UserMappingDTO  pDto: userMappingList)
						{
							
							// User mappings always get a fresh UUID as object id, even on update,
							// so separate entries for the same mapping do not share an id.
							userLogPersistence.buildAndCreateUserLog(user.getUserId(),
																	OperObjectTypeEnum.USER_MAPPING,
																	actionType,
																	type,
																	Utils.getUUID(),
																	new String[] {  "Name<>"+pDto.getUserName()});
					   }
						
					}
					break;
				}
				case "removeUserMappings":
				{
					Result<Void> removeUserMappings = (Result<Void>) object;
					if (removeUserMappings.getCode() == Result.OK) {
						List<String> userMappingIds = (List<String>) obj[0];
						for (String string : userMappingIds) {
							// Same handoff as the other remove branches: ids found by the before
							// advice are written once and then dropped from the map.
							UserLog userLog = DeviceControllerLogAspect.logMap.get(string);
							if (userLog != null) {
								userLogPersistence.createUserLog(userLog);
								DeviceControllerLogAspect.logMap.remove(string);
							}
						}
					}
					break;
				}
				
				case "addSflowAlert":
				case "updateSflowAlert":
				{

					Result<Void> sflowAlertRes =(Result<Void>) object;
					if (sflowAlertRes.getCode() == Result.OK) {
						SflowAlerts sflowAlerts = (SflowAlerts) obj[0];
						OperActionTypeEnum actionType = OperActionTypeEnum.MODIFY;
						if (name.equals("addSflowAlert")) actionType = OperActionTypeEnum.CREATE;
						// One entry per alert DTO in the request body; the name comes from the
						// DTO, not from the database.
						for(SflowAlertDTO sAlertDTO : sflowAlerts.getSflowAlertDTOS())
						{ 				
							userLogPersistence.buildAndCreateUserLog(user.getUserId(),
																	OperObjectTypeEnum.SFLOW_ALARM_SETTING, 
																	actionType, type, 
																	Utils.isEmpty(sAlertDTO.getSflowAlertId())?Utils.getUUID():sAlertDTO.getSflowAlertId(), 
																	new String[] {  "Name<>"+sAlertDTO.getAlertName()});
					   }

					}
					break;
				}
				case "removeSflowAlertes":
				{
					Result<Void> removeSflowAlertesResult = (Result<Void>) object;
					if (removeSflowAlertesResult.getCode() == Result.OK) {
						List<String> inputs = (List<String>) obj[0];
						for (String string : inputs) {
							// Ids that were never staged, because no alert was found before
							// deletion, are skipped here.
							UserLog userLog = DeviceControllerLogAspect.logMap.get(string);
							if (userLog != null) {
								userLogPersistence.createUserLog(userLog);
								DeviceControllerLogAspect.logMap.remove(string);
							}
						}
					}
					break;
				}
				}
				

			}
	
	
		} catch (Exception e) {
			// A failing cast or write is logged and swallowed, and the controller's result is
			// returned unchanged.
			log.error("sFlowSettingApiLog Exception---{}",Utils.getErrorMsg(e));
		}
		
	}
}
