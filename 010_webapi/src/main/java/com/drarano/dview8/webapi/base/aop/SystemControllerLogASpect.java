/*
 * Records audit entries for calls to the system controllers, using two advices on the same
 * pointcut that share the static DeviceControllerLogAspect.logMap. The before advice runs first
 * and handles delete calls and organization updates: it reads the target object's current name
 * from the database, builds a UserLog and stages it in the map under the id taken from the first
 * argument. The after-returning advice runs once the controller returns a Result whose code is
 * Result.OK. It then either persists the staged entry and removes it from the map, or builds an
 * entry straight from the return value or arguments. Both advices stop when there are no
 * arguments, no Shiro principal or no matching user, and they log any exception rather than
 * rethrowing it.
 */
package com.drarano.dview8.webapi.base.aop;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.basic.ForwardSyslogDTO;
import com.drarano.dview8.common.dto.basic.ForwardTrapDTO;
import com.drarano.dview8.common.dto.credit.CreditDTO;
import com.drarano.dview8.common.dto.probe.ProbeDTO;
import com.drarano.dview8.common.dto.user.OpenIDDTO;
import com.drarano.dview8.common.dto.user.UserInfoDTO;
import com.drarano.dview8.common.enums.OperActionTypeEnum;
import com.drarano.dview8.common.enums.OperObjectTypeEnum;
import com.drarano.dview8.common.model.basic.ForwardSyslog;
import com.drarano.dview8.common.model.basic.ForwardSyslogs;
import com.drarano.dview8.common.model.basic.ForwardTrap;
import com.drarano.dview8.common.model.basic.ForwardTraps;
import com.drarano.dview8.common.model.basic.MailServer;
import com.drarano.dview8.common.model.basic.Organization;
import com.drarano.dview8.common.model.basic.RestApiKey;
import com.drarano.dview8.common.model.basic.SmsServer;
import com.drarano.dview8.common.model.credit.AccountCredit;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.credit.Credits;
import com.drarano.dview8.common.model.log.UserLog;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.probe.Probes;
import com.drarano.dview8.common.model.server.CoreServer;
import com.drarano.dview8.common.model.server.WebApi;
import com.drarano.dview8.common.model.user.LoginUser;
import com.drarano.dview8.common.model.user.OpenID;
import com.drarano.dview8.common.model.user.User;
import com.drarano.dview8.common.model.user.UserExpand;
import com.drarano.dview8.common.model.user.Users;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.log.UserLogPersistence;
import com.drarano.dview8.database.service.coreserver.CoreServerDBService;
import com.drarano.dview8.database.service.credit.SnmpCreditDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.settings.AccountCreditDBService;
import com.drarano.dview8.database.service.settings.ForwardSyslogDBService;
import com.drarano.dview8.database.service.settings.ForwardTrapDBService;
import com.drarano.dview8.database.service.settings.OrganizationDBService;
import com.drarano.dview8.database.service.settings.RestApiKeyDBService;
import com.drarano.dview8.database.service.user.OpenIDDBService;
import com.drarano.dview8.database.service.user.UserDBService;
import com.drarano.dview8.database.service.user.UserInfoDBService;
import com.drarano.dview8.database.service.webapi.WebApiDBService;
import com.drarano.dview8.webapi.dto.input.basic.RestApiKeyStatusInDto;
import com.drarano.dview8.webapi.dto.input.network.CreditInDTO;
import com.drarano.dview8.webapi.dto.input.network.CreditsInDto;
import com.drarano.dview8.webapi.dto.input.user.ResetPassword;
import com.drarano.dview8.webapi.dto.input.user.UserBaseInfo;
import com.drarano.dview8.webapi.dto.input.user.UserPreferenceSettingsDto;
import com.drarano.dview8.webapi.dto.input.user.UserStatusInDto;
import com.drarano.dview8.webapi.dto.output.network.SiteOutDto;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.poi.ss.formula.functions.T;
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
 * Being a Spring bean lets the aspect's advices apply to every public method in the system
 * controller package and its subpackages.
 */
@Component
@Aspect
public class SystemControllerLogASpect
{

	/**
	 * Used only to report exceptions caught in the two advices.
	 */
	private static final Logger log = LoggerFactory.getLogger(SystemControllerLogASpect.class);
	/**
	 * Read in the before advice so a removed forward trap can be logged under its destination
	 * host.
	 */
	@Autowired
	private ForwardTrapDBService dataServerForwardTrapService;
	
	/**
	 * Read in the before advice so a removed forward syslog can be logged under its destination
	 * host.
	 */
	@Autowired
	private ForwardSyslogDBService dataServerForwardSyslogService;
	
	/**
	 * Supplies the network name for removals in the before advice and for rediscovery entries in
	 * the after advice.
	 */
	@Autowired
	private NetworkDBService networkDBService;
	
	/**
	 * Re-reads probes so their stored names appear in entries for removal, creation, update,
	 * enabling and disabling.
	 */
	@Autowired
	private ProbeDBService probeDBService;
	
	/**
	 * Supplies SNMP credential names for single and bulk credential removals.
	 */
	@Autowired
	private SnmpCreditDBService snmpCreditDBService;
	
	/**
	 * Re-reads a core server by id after editServerBasic so the entry carries the stored server
	 * name.
	 */
	@Autowired
	private CoreServerDBService coreServerDBService;
	
	/**
	 * Re-reads a web API server by id after updateWebApi so the entry carries the stored server
	 * name.
	 */
	@Autowired
	private WebApiDBService webApiDBService;
	
	/**
	 * Supplies the provider of an OpenID record before it is removed.
	 */
	@Autowired
	private OpenIDDBService openIDDBService;
	
	/**
	 * Its lookup decides whether an updateOrganization call is logged as CREATE or MODIFY.
	 */
	@Autowired
	private OrganizationDBService dataServerOrganizationService;
	
	/**
	 * Supplies user names for removeUsers before the accounts are deleted.
	 */
	@Autowired
	private UserInfoDBService userInfoDBService;
	
	/**
	 * Supplies key names for removal and for status changes.
	 */
	@Autowired
	private RestApiKeyDBService dataServerRestApiKeyService;
	
	/**
	 * Supplies the name and type of account credentials before they are removed.
	 */
	@Autowired
	private AccountCreditDBService accountCreditDBService;
	
	/**
	 * Resolves the logged-in user in both advices; when no user is found, no entry is staged or
	 * written.
	 */
	@Autowired
	private UserDBService dataServerUserService;
	
	/**
	 * Writes entries in the after advice, either a prepared UserLog through createUserLog or one
	 * assembled from parts through buildAndCreateUserLog.
	 */
	@Autowired	
	private UserLogPersistence userLogPersistence;


	// Captures object names before they are changed or removed; the entries are written out after the call returns.
	@Before("execution(public * com.drarano.dview8.webapi.controller.system..*.*(..))")
	public void systemDeleteApiLog(JoinPoint joinPoint)
	{
		// Catching here keeps any failure, such as a ClassCastException from an argument cast,
		// from stopping the controller method from running.
		try
		{
			// Only the simple method name picks a case, so methods with the same name in different
			// system controllers share the same handling.
			Signature signature = joinPoint.getSignature();
			String name = signature.getName();
			Object[] obj = joinPoint.getArgs();
			// Every case reads obj[0], so methods without arguments are never staged.
			if(obj.length < 1)
			{
				return;
			}
			// The principal is cast to LoginUser below, so this assumes Shiro stores that type as
			// the principal.
			Object loginUser = SecurityUtils.getSubject().getPrincipal();
			if(loginUser == null)
			{
				return;
			}
			
			// The acting user is re-read from the database; its id becomes the userId of every
			// staged entry.
			UserExpand user = dataServerUserService.queryUserById(((LoginUser)loginUser).getUserId());
			if(user == null)
			{
				return;
			}
			UserLog userLog;
			switch (name) {
			// The OpenID is read before removal because once the call succeeds the provider can no
			// longer be looked up.
			case "removeOpenID": {
				String input = (String) obj[0];
				if(Utils.isEmpty(input))
				{
					return;
				}
				OpenID openID = openIDDBService.queryById(input);
				if(openID != null)
				{
					userLog = new UserLog();
					userLog.setUserId(user.getUserId());
					userLog.setSourceType(((LoginUser)loginUser).getLoginType());
					userLog.setOperActionType(OperActionTypeEnum.DELETE);
					userLog.setOperObjectType(OperObjectTypeEnum.OPENID);
					// The object id falls back to a fresh UUID when the stored id is empty, but
					// the map key stays the raw argument.
					userLog.setOperObjectId(Utils.isEmpty(openID.getId())?Utils.getUUID():openID.getId());
					HashMap<String,String> params = new HashMap<String,String>();
					params.put("Name", openID.getProvider());
					userLog.setParams(params);
					// The key is obj[0], the same value the after advice reads for removeOpenID,
					// so the two advices find the same entry.
					DeviceControllerLogAspect.logMap.put(input, userLog);
				}
				break;
			}
			// The action is chosen before the call because, once the update has saved the
			// organization, it would always look like an existing one.
			case "updateOrganization": {
				Organization input = (Organization) obj[0];
				if(input.getOrgId() == null || Utils.isEmpty(input.getOrgId()))
				{
					return;
				}
				userLog = new UserLog();
				userLog.setUserId(user.getUserId());
				userLog.setSourceType(((LoginUser)loginUser).getLoginType());
				userLog.setOperObjectType(OperObjectTypeEnum.ORG);
				userLog.setOperObjectId(Utils.isEmpty(input.getOrgId())?Utils.getUUID():input.getOrgId());
				// For example, an orgId not yet in the database gives CREATE and an existing orgId
				// gives MODIFY.
				Organization organization = dataServerOrganizationService.queryOrganizationsById(input.getOrgId());
				if(organization == null)
				{
					userLog.setOperActionType(OperActionTypeEnum.CREATE);
				}
				else
				{
					userLog.setOperActionType(OperActionTypeEnum.MODIFY);
				}
				HashMap<String,String> params = new HashMap<String,String>();
				params.put("Name", input.getName());
				userLog.setParams(params);
				// The after advice looks this entry up by the orgId of the returned organization,
				// so the entry is only found when that id equals the input's orgId.
				DeviceControllerLogAspect.logMap.put(input.getOrgId(), userLog);
				break;
			}
			case "removeUsers": {
				// Each id is looked up on its own; ids with no stored user get no entry, so
				// nothing is written for them after the call.
				List<String> ids = (List<String>) obj[0];
				if(Utils.isEmpty(ids))
				{
					return;
				}
				for (String string : ids) {
					User userInfo = userInfoDBService.queryUserInfoById(string);
					if(userInfo != null)
					{
						userLog = new UserLog();
						userLog.setUserId(user.getUserId());
						userLog.setSourceType(((LoginUser)loginUser).getLoginType());
						userLog.setOperActionType(OperActionTypeEnum.DELETE);
						userLog.setOperObjectType(OperObjectTypeEnum.USER);
						userLog.setOperObjectId(string);
						HashMap<String,String> params = new HashMap<String,String>();
						params.put("Name", userInfo.getUserName());
						userLog.setParams(params);
						DeviceControllerLogAspect.logMap.put(string, userLog);
					}
				}
				break;
			}
			case "removeForwardTrap":{
				String forwardTrapid = (String) obj[0];
				if(Utils.isEmpty(forwardTrapid))
				{
					return;
				}
				// The trap's destination host stands in as the entry's Name.
				ForwardTrap forwardTrap = dataServerForwardTrapService.queryForwardTrapById(forwardTrapid);
				if(forwardTrap != null)
				{
					userLog = new UserLog();
					userLog.setUserId(user.getUserId());
					userLog.setSourceType(((LoginUser)loginUser).getLoginType());
					userLog.setOperActionType(OperActionTypeEnum.DELETE);
					userLog.setOperObjectType(OperObjectTypeEnum.FORWARD_TRAP);
					userLog.setOperObjectId(forwardTrapid);
					HashMap<String,String> params = new HashMap<String,String>();
					params.put("Name", forwardTrap.getDestinationHost());
					userLog.setParams(params);
					DeviceControllerLogAspect.logMap.put(forwardTrapid, userLog);
				}
				break;
			}
			case "removeForwardSyslog":{
				String forwardSyslogId = (String) obj[0];
				if(Utils.isEmpty(forwardSyslogId))
				{
					return;
				}
				// The syslog destination host stands in as the entry's Name.
				ForwardSyslog fSyslog = dataServerForwardSyslogService.queryForwardSyslogById(forwardSyslogId);
				if(fSyslog != null)
				{
					userLog = new UserLog();
					userLog.setUserId(user.getUserId());
					userLog.setSourceType(((LoginUser)loginUser).getLoginType());
					userLog.setOperActionType(OperActionTypeEnum.DELETE);
					userLog.setOperObjectType(OperObjectTypeEnum.FORWARD_SYSLOG);
					userLog.setOperObjectId(forwardSyslogId);
					HashMap<String,String> forwardSyslogParams = new HashMap<String,String>();
					forwardSyslogParams.put("Name", fSyslog.getDestinationHost());
					userLog.setParams(forwardSyslogParams);
					DeviceControllerLogAspect.logMap.put(forwardSyslogId, userLog);
				}
				break;
			}
			case "removeNetwork":{
				String networksId = (String) obj[0];
				if(Utils.isEmpty(networksId))
				{
					return;
				}
				// Read before removal so the network name is still available for the entry.
				Network network = networkDBService.queryNetworkById(networksId);
				if(network != null)
				{
					userLog = new UserLog();
					userLog.setUserId(user.getUserId());
					userLog.setSourceType(((LoginUser)loginUser).getLoginType());
					userLog.setOperActionType(OperActionTypeEnum.DELETE);
					userLog.setOperObjectType(OperObjectTypeEnum.NETWORK);
					userLog.setOperObjectId(networksId);
					HashMap<String,String> params = new HashMap<String,String>();
					params.put("Name", network.getNetworkName());
					userLog.setParams(params);
					DeviceControllerLogAspect.logMap.put(networksId, userLog);
				}
				break;
			}
			case "removeProbe":{
				String proId = (String) obj[0];
				if(Utils.isEmpty(proId))
				{
					return;
				}
				// This entry carries the acting user's id and source type, like the other cases.
				Probe probe = probeDBService.queryById(proId);
				// A probe that is already absent from the database gets no staged entry, so its
				// removal is not logged.
				if(probe != null)
				{
					UserLog systemLog = new UserLog();
					systemLog.setUserId(user.getUserId());
					systemLog.setSourceType(((LoginUser)loginUser).getLoginType());
					systemLog.setOperObjectType(OperObjectTypeEnum.PROBE);
					systemLog.setOperObjectId(proId);
					systemLog.setOperActionType(OperActionTypeEnum.DELETE);
					HashMap<String,String> params = new HashMap<String,String>();
					params.put("Name", probe.getProbeName());
					systemLog.setParams(params);
					DeviceControllerLogAspect.logMap.put(proId, systemLog);
				}
				break;
			}
			case "removeCredit":{
				String creId = (String) obj[0];
				if(Utils.isEmpty(creId))
				{
					return;
				}
				// The credential name is taken before deletion; a missing credential leaves
				// nothing staged.
				Credit credit = snmpCreditDBService.querySnmpCreditById(creId);
				if(credit != null)
				{
					userLog = new UserLog();
					userLog.setUserId(user.getUserId());
					userLog.setSourceType(((LoginUser)loginUser).getLoginType());
					userLog.setOperActionType(OperActionTypeEnum.DELETE);
					userLog.setOperObjectType(OperObjectTypeEnum.SNMP_CREDENTIALS);
					userLog.setOperObjectId(creId);
					HashMap<String,String> params = new HashMap<String,String>();
					params.put("Name", credit.getName());
					userLog.setParams(params);
					DeviceControllerLogAspect.logMap.put(creId, userLog);
				}
				break;
			}
			case "removeCredits":{
				List<String> creIds = (List<String>) obj[0];
				if(Utils.isEmpty(creIds))
				{
					return;
				}
				// One entry per id, each under its own key, matching the loop in the after advice
				// that drains them one by one.
				for (String string : creIds) {
					Credit credit = snmpCreditDBService.querySnmpCreditById(string);
					if(credit != null)
					{
						userLog = new UserLog();
						userLog.setUserId(user.getUserId());
						userLog.setSourceType(((LoginUser)loginUser).getLoginType());
						userLog.setOperActionType(OperActionTypeEnum.DELETE);
						userLog.setOperObjectType(OperObjectTypeEnum.SNMP_CREDENTIALS);
						userLog.setOperObjectId(string);
						HashMap<String,String> params = new HashMap<String,String>();
						params.put("Name", credit.getName());
						userLog.setParams(params);
						DeviceControllerLogAspect.logMap.put(string, userLog);
					}
				}
				break;
			}
			case "removeRestApiKey":{
				String id = (String) obj[0];
				// Only null stops this case; an empty id still goes on to the lookup.
				if(id == null)
				{
					return;
				}
				RestApiKey rak = dataServerRestApiKeyService.queryRestApiKeyById(id);
				if(rak != null)
				{
					userLog = new UserLog();
					userLog.setUserId(user.getUserId());
					userLog.setSourceType(((LoginUser)loginUser).getLoginType());
					userLog.setOperActionType(OperActionTypeEnum.DELETE);
					userLog.setOperObjectType(OperObjectTypeEnum.APIKEY);
					userLog.setOperObjectId(id);
					HashMap<String,String> params = new HashMap<String,String>();
					params.put("Name", rak.getName());
					userLog.setParams(params);
					DeviceControllerLogAspect.logMap.put(id, userLog);
				}
				break;
			}
			case "removeAccountCredits":{
				List<String> creditsIds = (List<String>) obj[0];
				if(Utils.isEmpty(creditsIds))
				{
					return;
				}
				for (String string : creditsIds) {
					AccountCredit accountCredit = accountCreditDBService.queryAccountCreditById(string, null);
					if(accountCredit != null)
					{
						userLog = new UserLog();
						userLog.setUserId(user.getUserId());
						userLog.setSourceType(((LoginUser)loginUser).getLoginType());
						userLog.setOperActionType(OperActionTypeEnum.DELETE);
						// The credential type picks the object type: "Telnet" gives
						// TELNET_CREDENTIALS, "SSH" gives SSH_CREDENTIALS, and anything else,
						// including null or a different case such as "ssh", gives WMI_CREDENTIALS.
						OperObjectTypeEnum operObjectTypeEnum = OperObjectTypeEnum.WMI_CREDENTIALS;
						if("Telnet".equals(accountCredit.getType()))
						{
							operObjectTypeEnum = OperObjectTypeEnum.TELNET_CREDENTIALS;
						}
						else if("SSH".equals(accountCredit.getType()))
						{
							operObjectTypeEnum = OperObjectTypeEnum.SSH_CREDENTIALS;
						}
						else
						{
							operObjectTypeEnum = OperObjectTypeEnum.WMI_CREDENTIALS;
						}
						userLog.setOperObjectType(operObjectTypeEnum);
						userLog.setOperObjectId(string);
						HashMap<String,String> params = new HashMap<String,String>();
						params.put("Name", accountCredit.getName());
						userLog.setParams(params);
						DeviceControllerLogAspect.logMap.put(string, userLog);
					}
				}
				break;
			}
			// Other method names stage nothing.
			default:

			}
			
		}
		catch(Exception e)
		{
			// Entries staged before the exception stay in the map.
			log.error("systemDeleteApiLog Exception---{}",Utils.getErrorMsg(e));
		}
		
	}

	/**
	 * Runs only when the controller method returns normally, with object bound to its return
	 * value; if the method throws, this advice is skipped and any entry staged for that call stays
	 * in the map.
	 */
	@AfterReturning(value = "execution(public * com.drarano.dview8.webapi.controller.system..*.*(..))", argNames = "joinPoint,object", returning = "object")
	public void systemApiLog(JoinPoint joinPoint, Object object)
	{
		try
		{
			Signature signature = joinPoint.getSignature();
			String name = signature.getName();
			Object[] obj = joinPoint.getArgs();
			// The same early exits as the before advice apply, so an entry is only written when
			// the acting user can be resolved again.
			if(obj.length < 1)
			{
				return;
			}
			Object userObject = SecurityUtils.getSubject().getPrincipal();
			if(userObject == null)
			{
				return;
			}
			UserExpand user = dataServerUserService.queryUserById(((LoginUser)userObject).getUserId());
			if(user == null)
			{
				return;
			}
			// The login type becomes the source type of every entry built in this advice.
			Integer type = ((LoginUser)userObject).getLoginType();
			switch (name) {
			case "addOpenID": 
			case "modifyOpenID":
			{
				// The generic cast is unchecked; a value of another type only fails when it is
				// used, and that failure is caught below.
				Result<OpenIDDTO> openIDResult = (Result<OpenIDDTO>) object;
				if(openIDResult.getCode() == Result.OK)
				{
					OpenIDDTO inputs = openIDResult.getValue();
					if(inputs==null)
					{
						return;
					}
					// addOpenID gives CREATE and modifyOpenID gives MODIFY; the record comes from
					// the returned value, not the argument.
					OperActionTypeEnum actionType = OperActionTypeEnum.MODIFY;
					if(name.equals("addOpenID"))
					{
						actionType = OperActionTypeEnum.CREATE;
					}
					// Parameters are passed as strings of the form key "<>" value, here Name
					// joined to the provider.
					userLogPersistence.buildAndCreateUserLog(user.getUserId(),OperObjectTypeEnum.OPENID,actionType,type,Utils.isEmpty(inputs.getId())? Utils.getUUID():inputs.getId(),new String[]{"Name<>"+inputs.getProvider()});
				}
				break;
			}
			case "removeOpenID":{
				Result<Boolean> removeOID = (Result<Boolean>) object;
				if(removeOID.getCode() == Result.OK)
				{
					String input = (String) obj[0];
					// The entry staged by the before advice is written and removed from the map
					// only on success; a failed call leaves it staged.
					UserLog userLog = DeviceControllerLogAspect.logMap.get(input);
					if(userLog != null)
					{
						userLogPersistence.createUserLog(userLog);
						DeviceControllerLogAspect.logMap.remove(input);
					}
				}
				break;
			}
			case "editUserInfo":{
				Result<T> editUserInfoResult = (Result<T>) object;
				if(editUserInfoResult.getCode() == Result.OK)
				{
					// The argument is only checked for null; the entry records the acting user as
					// the changed object, with no parameters.
					UserBaseInfo inputs = (UserBaseInfo) obj[0];
					if(inputs==null)
					{
						return;
					}
					// An empty parameter array is passed here, whereas the cases below call the
					// overload that takes no parameter array.
					userLogPersistence.buildAndCreateUserLog(user.getUserId(),OperObjectTypeEnum.USER,OperActionTypeEnum.MODIFY,type,user.getUserId(),new String[0]);
				}
				break;
			}
			case "editUserPassword":{
				Result<T> editPasswResult = (Result<T>) object;
				if(editPasswResult.getCode() == Result.OK)
				{
					// The object id is the acting user's own id, since this call changes that
					// user's own password.
					userLogPersistence.buildAndCreateUserLog(user.getUserId(),OperObjectTypeEnum.USER,OperActionTypeEnum.MODIFY,type,user.getUserId());
				}
				break;
			}
			case "editPassword":{
				Result<Boolean> editResult = (Result<Boolean>) object;
				if(editResult.getCode() == Result.OK)
				{
					userLogPersistence.buildAndCreateUserLog(user.getUserId(),OperObjectTypeEnum.USER,OperActionTypeEnum.MODIFY,type,user.getUserId());
				}
				break;
			}
				
			// These three profile edits share one handling: a MODIFY entry on the acting user with
			// no parameters.
			case "editLogo":
			case "editVerifyToken":
			case "editPhone":
			{
				Result<T> editInfo = (Result<T>) object;
				if(editInfo.getCode() == Result.OK)
				{
					userLogPersistence.buildAndCreateUserLog(user.getUserId(),OperObjectTypeEnum.USER,OperActionTypeEnum.MODIFY,type,user.getUserId());
				}
				break;
			}
			
			case "editEmail":{
				Result<T> editEmail = (Result<T>) object;
				if(editEmail.getCode() == Result.OK)
				{
					userLogPersistence.buildAndCreateUserLog(user.getUserId(),OperObjectTypeEnum.USER,OperActionTypeEnum.MODIFY,type,user.getUserId());
				}
				break;
			}
			case "updateUsers": {
				Result<Users> updateUsersRs = (Result<Users>) object;
				if(updateUsersRs.getCode() == Result.OK)
				{
					// One MODIFY entry is written for each user in the returned list, each with
					// that user's id as object id.
					Users users = updateUsersRs.getValue();
					List<UserInfoDTO> userInfoDTOS = users.getUsers();
					for (UserInfoDTO newUser  : userInfoDTOS) {
						userLogPersistence.buildAndCreateUserLog(user.getUserId(),OperObjectTypeEnum.USER,OperActionTypeEnum.MODIFY,type,newUser.getUserId());
					}
				}
				break;
			}
			case "removeUsers": {
				Result<Void> removeUsersRs = (Result<Void>) object;
				if(removeUsersRs.getCode() == Result.OK)
				{
					// Ids come from the argument because the Void result carries none; each staged
					// entry is written and removed on its own.
					List<String> userIds = (List<String>) obj[0];
					for (String userId : userIds) {
						UserLog userLog = DeviceControllerLogAspect.logMap.get(userId);
						if(userLog != null)
						{
							userLogPersistence.createUserLog(userLog);
							DeviceControllerLogAspect.logMap.remove(userId);
						}
					}
					
				}
				break;
			}
			case "resetPassword": {
				Result<List<Object>> resetPasswordRs = (Result<List<Object>>) object;
				if(resetPasswordRs.getCode() == Result.OK)
				{
					// The target is the user named in the request, which can differ from the
					// acting user.
					ResetPassword resetPassword = (ResetPassword) obj[0];
					if(resetPassword == null)
					{
						return;
					}
					userLogPersistence.buildAndCreateUserLog(user.getUserId(),OperObjectTypeEnum.USER,OperActionTypeEnum.MODIFY,type,resetPassword.getUserId());
				}
				break;
			}
			case "editUserStatus": {
				Result<Void> editUserStatusRs = (Result<Void>) object;
				if(editUserStatusRs.getCode() == Result.OK)
				{
					// As with resetPassword, the target user id comes from the request argument.
					UserStatusInDto userStatusIn = (UserStatusInDto) obj[0];
					if(userStatusIn == null)
					{
						return;
					}
					userLogPersistence.buildAndCreateUserLog(user.getUserId(),OperObjectTypeEnum.USER,OperActionTypeEnum.MODIFY,type,userStatusIn.getUserId());
				}
				break;
			}
			case "updateOrganization": {
				Result<Organization> addOrganizationsRs = (Result<Organization>) object;
				if(addOrganizationsRs.getCode() == Result.OK)
				{
					// The organization comes from the returned value, and its orgId is the key
					// used to find the entry staged before the call.
					Organization org1 = addOrganizationsRs.getValue();
					if(org1 == null)
					{
						return;
					}
					UserLog userLog1 = DeviceControllerLogAspect.logMap.get(org1.getOrgId());
					if(userLog1 != null)
					{
						userLogPersistence.createUserLog(userLog1);
						DeviceControllerLogAspect.logMap.remove(org1.getOrgId());
					}
					else
					{
						userLogPersistence.buildAndCreateUserLog(user.getUserId(),OperObjectTypeEnum.ORG,OperActionTypeEnum.MODIFY,type,Utils.isEmpty(org1.getOrgId())?Utils.getUUID():org1.getOrgId(),new String[]{"Name<>"+org1.getName()});
					}
				}
				break;
			}
			case "updateMailServers":
			case "addMailServer":
			{
				// Both names share one handling; only addMailServer gives CREATE, and the Name is
				// the fixed text Mail Server Settings rather than a field of the server.
				Result<MailServer> addMailServer = (Result<MailServer>) object;
				if(addMailServer.getCode() == Result.OK)
				{
					MailServer mailServer = addMailServer.getValue();
					if(mailServer==null)
					{
						return;
					}
					OperActionTypeEnum actionTypeEnum = OperActionTypeEnum.MODIFY;
					if(name.equals("addMailServer"))
					{
						actionTypeEnum = OperActionTypeEnum.CREATE;
					}
					userLogPersistence.buildAndCreateUserLog(user.getUserId(),OperObjectTypeEnum.MAILSERVER,actionTypeEnum,type,Utils.isEmpty(mailServer.getMailServerId())?Utils.getUUID():mailServer.getMailServerId(),new String[]{"Name<>Mail Server Settings"});
				}
				break;
			}
			// Only the update method is handled, so every SMS server entry is a MODIFY.
			case "updateSmsServers": {
				Result<SmsServer> addSmsServer = (Result<SmsServer>) object;
				if(addSmsServer.getCode() == Result.OK)
				{
					SmsServer server = addSmsServer.getValue();
					if(server == null)
					{
						return;
					}
					userLogPersistence.buildAndCreateUserLog(user.getUserId(),OperObjectTypeEnum.SMSSERVER,OperActionTypeEnum.MODIFY,type,Utils.isEmpty(server.getSmsServerId())?Utils.getUUID():server.getSmsServerId(),new String[]{"Name<>"+server.getServerName()});
				}
				break;
			}
			case "updateForwardTraps":
			case "addForwardTraps":
			{
				// One entry is written per returned trap; a null value or an empty list writes
				// nothing.
				Result<ForwardTraps> addForwardTraps = (Result<ForwardTraps>) object;
				if(addForwardTraps.getCode() == Result.OK)
				{
					ForwardTraps forwardTraps = addForwardTraps.getValue();
					if(forwardTraps == null)
					{
						return;
					}
					List<ForwardTrapDTO> forwardTrapsList = forwardTraps.getForwardTraps();
					if(Utils.isEmpty(forwardTrapsList))
					{
						return;
					}
					OperActionTypeEnum actionTypeEnum = OperActionTypeEnum.MODIFY;
					if(name.equals("addForwardTraps"))
					{
						actionTypeEnum = OperActionTypeEnum.CREATE;
					}
					for (ForwardTrapDTO fTrap : forwardTrapsList) {
						userLogPersistence.buildAndCreateUserLog(user.getUserId(),OperObjectTypeEnum.FORWARD_TRAP,actionTypeEnum,type,Utils.isEmpty(fTrap.getForwardTrapId())?Utils.getUUID():fTrap.getForwardTrapId(),new String[]{"Name<>"+fTrap.getDestinationHost()});
					}
				}
				break;
			}
			case "removeForwardTrap":{
				Result<ForwardTraps> removeForwardTraps = (Result<ForwardTraps>) object;
				if(removeForwardTraps.getCode() == Result.OK)
				{
					String inputs = (String) obj[0];
					// On success the staged entry for this trap id is written and taken out of the
					// map.
					UserLog userLog = DeviceControllerLogAspect.logMap.get(inputs);
					if(userLog != null)
					{
						userLogPersistence.createUserLog(userLog);
						DeviceControllerLogAspect.logMap.remove(inputs);
					}
				}
				break;
			}
			case "updateForwardSyslogs":
			case "addForwardSyslogs":
			{
				// One entry is written per returned syslog forward; addForwardSyslogs gives CREATE
				// and updateForwardSyslogs gives MODIFY.
				Result<ForwardSyslogs> addForwardSyslogs = (Result<ForwardSyslogs>) object;
				if(addForwardSyslogs.getCode() == Result.OK)
				{
					ForwardSyslogs forwardSyslogs = addForwardSyslogs.getValue();
					List<ForwardSyslogDTO> forwardTrapsList = forwardSyslogs.getForwardSyslogs();
					OperActionTypeEnum actionTypeEnum = OperActionTypeEnum.MODIFY;
					if(name.equals("addForwardSyslogs"))
					{
						actionTypeEnum = OperActionTypeEnum.CREATE;
					}
					for (ForwardSyslogDTO fDto : forwardTrapsList) {
						userLogPersistence.buildAndCreateUserLog(user.getUserId(),OperObjectTypeEnum.FORWARD_SYSLOG,actionTypeEnum,type,Utils.isEmpty(fDto.getForwardSyslogId())?Utils.getUUID():fDto.getForwardSyslogId(),new String[]{"Name<>"+fDto.getDestinationHost()});
					}
				}
				break;
			}
			case "removeForwardSyslog":{
				Result<ForwardSyslogs> removeForwardSyslogs = (Result<ForwardSyslogs>) object;
				if(removeForwardSyslogs.getCode() == Result.OK)
				{
					String inputs = (String) obj[0];
					// On success the staged entry for this syslog id is written and taken out of
					// the map.
					UserLog userLog = DeviceControllerLogAspect.logMap.get(inputs);
					if(userLog != null)
					{
						userLogPersistence.createUserLog(userLog);
						DeviceControllerLogAspect.logMap.remove(inputs);
					}
				}
				break;
			}
			case "addRestApiKey":{
				Result<RestApiKey> addRestApiKey = (Result<RestApiKey>) object;
				if(addRestApiKey.getCode() == Result.OK)
				{
					// The new key comes from the returned value, so its generated id and name are
					// logged.
					RestApiKey restApiKey = addRestApiKey.getValue();
					userLogPersistence.buildAndCreateUserLog(user.getUserId(),OperObjectTypeEnum.APIKEY,OperActionTypeEnum.CREATE,type,Utils.isEmpty(restApiKey.getRestKeyId())?Utils.getUUID():restApiKey.getRestKeyId(),new String[]{"Name<>"+restApiKey.getName()});
				}
				break;
			}
			case "modifyRestApiKeyStatus":{
				Result<Boolean> modifyApiKey = (Result<Boolean>) object;
				if(modifyApiKey.getCode() == Result.OK)
				{
					RestApiKeyStatusInDto restApiKey = (RestApiKeyStatusInDto) obj[0];
					if(restApiKey == null)
					{
						return;
					}
					// The key is re-read because the Boolean result carries no name.
					RestApiKey rak = dataServerRestApiKeyService.queryRestApiKeyById(restApiKey.getId());
					if(rak != null)
					{
						// Status 1 gives ENABLE; any other value, such as 0, gives DISABLE.
						OperActionTypeEnum operActionTypeEnum = OperActionTypeEnum.DISABLE;
						if(restApiKey.getStatus() == 1)
						{
							operActionTypeEnum = OperActionTypeEnum.ENABLE;
						}
						userLogPersistence.buildAndCreateUserLog(user.getUserId(),OperObjectTypeEnum.APIKEY,operActionTypeEnum,type,Utils.isEmpty(rak.getRestKeyId())?Utils.getUUID():rak.getRestKeyId(),new String[]{"Name<>"+rak.getName()});
					}
				}
				break;
			}
			case "removeRestApiKey": {
				Result<Boolean> removeApiKey = (Result<Boolean>) object;
				if(removeApiKey.getCode() == Result.OK)
				{
					String id = (String) obj[0];
					if(id == null)
					{
						return;
					}
					// On success the staged entry for this key id is written and taken out of the
					// map.
					UserLog userLog = DeviceControllerLogAspect.logMap.get(id);
					if(userLog != null)
					{
						userLogPersistence.createUserLog(userLog);
						DeviceControllerLogAspect.logMap.remove(id);
					}
				}
				break;
			}
			case "addNetwork":
			case "updateNetworks": {
				// The network comes from the returned value; addNetwork gives CREATE and
				// updateNetworks gives MODIFY.
				Result<Network> addNetwork = (Result<Network>) object;
				if(addNetwork.getCode() == Result.OK)
				{
					Network network = addNetwork.getValue();
					OperActionTypeEnum actionTypeEnum = OperActionTypeEnum.MODIFY;
					if(name.equals("addNetwork"))
					{
						actionTypeEnum = OperActionTypeEnum.CREATE;
					}
					userLogPersistence.buildAndCreateUserLog(user.getUserId(),OperObjectTypeEnum.NETWORK,actionTypeEnum,type,Utils.isEmpty(network.getNetworkId())?Utils.getUUID():network.getNetworkId(),new String[]{"Name<>"+network.getNetworkName()});
				}
				break;
			}
			case "removeNetwork": {
				Result<Void> removeNetwork = (Result<Void>) object;
				if(removeNetwork.getCode() == Result.OK)
				{
					String inputs = (String) obj[0];
					// On success the staged entry for this network id is written and taken out of
					// the map.
					UserLog userLog = DeviceControllerLogAspect.logMap.get(inputs);
					if(userLog != null)
					{
						userLogPersistence.createUserLog(userLog);
						DeviceControllerLogAspect.logMap.remove(inputs);
					}
				}
				break;
			}
			case "rediscovery": {
				Result<Boolean> discovery = (Result<Boolean>) object;
				if(discovery.getCode() == Result.OK)
				{
					String inputs = (String) obj[0];
					if(inputs != null)
					{
						// Only the networkName field is requested, since that is all the entry
						// needs.
						List<String> netFields = Arrays.asList("networkName");
						Network network = networkDBService.queryById(inputs,netFields);
						// The object id is a fresh UUID on every call, so repeated rediscoveries
						// of one network carry different object ids.
						userLogPersistence.buildAndCreateUserLog(user.getUserId(),OperObjectTypeEnum.NETWORK,OperActionTypeEnum.DISCOVER,type,Utils.getUUID(),new String[]{"Name<>"+network.getNetworkName()});
					}
				}
				break;
			}
			case "addProbes": {
				Result<Probes> addProbes = (Result<Probes>) object;
				if(addProbes.getCode() == Result.OK)
				{
					// Each returned probe is re-read from the database for its stored name; ids
					// that are not found are skipped.
					Probes probes = addProbes.getValue();
					List<ProbeDTO> probeDTOList = probes.getProbes();
					for (ProbeDTO probeDTO : probeDTOList) {
						Probe probe = probeDBService.queryById(probeDTO.getProbeId());
						if(null == probe){
							continue;
						}
						userLogPersistence.buildAndCreateUserLog(user.getUserId(),OperObjectTypeEnum.PROBE,OperActionTypeEnum.CREATE,type,Utils.isEmpty(probe.getProbeId())?Utils.getUUID():probe.getProbeId(),new String[]{"Name<>"+probe.getProbeName()});
					}
				}
				break;
			}
			case "updateProbes": {
				Result<Probes> updateProbes = (Result<Probes>) object;
				if(updateProbes.getCode() == Result.OK)
				{
					// Unlike addProbes, the probe ids come from the request argument rather than
					// the result.
					Probes probes = (Probes) obj[0];
					if(probes != null)
					{
						List<ProbeDTO> probeDTOList = probes.getProbes();
						for (ProbeDTO probeDTO : probeDTOList) {
							Probe probe = probeDBService.queryById(probeDTO.getProbeId());
							if(null == probe){
								continue;
							}
							userLogPersistence.buildAndCreateUserLog(user.getUserId(),OperObjectTypeEnum.PROBE,OperActionTypeEnum.MODIFY,type,Utils.isEmpty(probe.getProbeId())?Utils.getUUID():probe.getProbeId(),new String[]{"Name<>"+probe.getProbeName()});
						}
					}
				}
				break;
			}
			case "removeProbe": {
				Result<Probes> removeProbes = (Result<Probes>) object;
				if(removeProbes.getCode() == Result.OK)
				{
					String inputs = (String) obj[0];
					// On success the staged entry for this probe id is written and taken out of
					// the map.
					UserLog userLog1 = DeviceControllerLogAspect.logMap.get(inputs);
					if(userLog1 != null)
					{
						userLogPersistence.createUserLog(userLog1);
						DeviceControllerLogAspect.logMap.remove(inputs);
					}
				}
				break;
			}
			case "disableProbe":
			// Case labels must equal the controller method names; within this group only
			// "enbleProbe" gives ENABLE, and the other name gives DISABLE.
			case "enbleProbe": {
				Result<Boolean> disableProbeRes = (Result<Boolean>) object;
				if(disableProbeRes.getCode() == Result.OK)
				{
					String inputs = (String) obj[0];
					Probe probe = probeDBService.queryById(inputs);
					if(probe!=null)
					{
						OperActionTypeEnum actionTypeEnum = OperActionTypeEnum.DISABLE;
						if(name.equals("enbleProbe"))
						{
							actionTypeEnum = OperActionTypeEnum.ENABLE;
						}
						userLogPersistence.buildAndCreateUserLog(user.getUserId(),OperObjectTypeEnum.PROBE,actionTypeEnum,type,Utils.isEmpty(probe.getProbeId())?Utils.getUUID():probe.getProbeId(),new String[]{"Name<>"+probe.getProbeName()});
					}
				}
				break;
			}
			
			case "updateWebApi": {
				Result<Void> updateWebApiRes = (Result<Void>) object;
				if(updateWebApiRes.getCode() == Result.OK)
				{
					WebApi inputApi = (WebApi) obj[0];
					// The server is re-read by the id in the argument, so the entry carries the
					// stored name rather than the submitted one.
					WebApi webApi = webApiDBService.queryWebApiById(inputApi.getServerId());
					if(webApi!=null)
					{
						userLogPersistence.buildAndCreateUserLog(user.getUserId(),OperObjectTypeEnum.WEBSERVER,OperActionTypeEnum.MODIFY,type,Utils.isEmpty(webApi.getServerId())?Utils.getUUID():webApi.getServerId(),new String[]{"Name<>"+webApi.getServerName()});
					}
				}
				break;
			}
			
			case "editServerBasic": {
				Result<Void> editServerBasicRes = (Result<Void>) object;
				if(editServerBasicRes.getCode() == Result.OK)
				{
					CoreServer inputCoreServer = (CoreServer) obj[0];
					// The core server is re-read in the same way, by the id in the argument, so
					// the stored name is logged.
					CoreServer coreServer = coreServerDBService.queryCoreServerById(inputCoreServer.getServerId());
					if(coreServer != null)
					{
						userLogPersistence.buildAndCreateUserLog(user.getUserId(),OperObjectTypeEnum.CORESERVER,OperActionTypeEnum.MODIFY,type,Utils.isEmpty(coreServer.getServerId())?Utils.getUUID():coreServer.getServerId(),new String[]{"Name<>"+coreServer.getServerName()});
					}
				}
				break;
			}
			case "addSite": {
				Result<SiteOutDto> addSite = (Result<SiteOutDto>) object;
				if(addSite.getCode() == Result.OK)
				{
					// The site id and name come from the returned value.
					SiteOutDto siteOutDto = addSite.getValue();
					userLogPersistence.buildAndCreateUserLog(user.getUserId(),OperObjectTypeEnum.SITE,OperActionTypeEnum.CREATE,type,Utils.isEmpty(siteOutDto.getSiteId())?Utils.getUUID():siteOutDto.getSiteId(),new String[]{"Name<>"+siteOutDto.getName()});
				}
				break;
			}
			case "addCredits" : {
				Result<Credits> addCredits = (Result<Credits>) object;
				if(addCredits.getCode() == Result.OK)
				{
					// One CREATE entry is written per credential in the returned value.
					Credits credits = addCredits.getValue();
					List<CreditDTO> creditDTOs = credits.getCredits();
					for (CreditDTO cDto : creditDTOs) {
						userLogPersistence.buildAndCreateUserLog(user.getUserId(),OperObjectTypeEnum.SNMP_CREDENTIALS,OperActionTypeEnum.CREATE,type,Utils.isEmpty(cDto.getCreditId())?Utils.getUUID():cDto.getCreditId(),new String[]{"Name<>"+cDto.getName()});
					}
				}
				break;
			}
			case "updateCredits" : {
				Result<CreditsInDto> updateCredits = (Result<CreditsInDto>) object;
				if(updateCredits.getCode() == Result.OK)
				{
					// One MODIFY entry is written per credential in the returned value.
					CreditsInDto credits = updateCredits.getValue();
					List<CreditInDTO> creditDTOs = credits.getCredits();
					for (CreditInDTO cDto : creditDTOs) {
						userLogPersistence.buildAndCreateUserLog(user.getUserId(),OperObjectTypeEnum.SNMP_CREDENTIALS,OperActionTypeEnum.MODIFY,type,Utils.isEmpty(cDto.getCreditId())?Utils.getUUID():cDto.getCreditId(),new String[]{"Name<>"+cDto.getName()});
					}
				}
				break;
			}
			case "addAccountCredits" : 
			case "updateAccountCredits":
			{
				Result<AccountCredit> accountCredit = (Result<AccountCredit>) object;
				if(accountCredit.getCode() == Result.OK)
				{
					// The credential comes from the argument and uses the same type mapping as the
					// before advice; for example, addAccountCredits with type "SSH" gives a CREATE
					// entry with SSH_CREDENTIALS.
					AccountCredit input = (AccountCredit) obj[0];
					if(input != null)
					{
						OperActionTypeEnum actionTypeEnum = OperActionTypeEnum.MODIFY;
						if(name.equals("addAccountCredits"))
						{
							actionTypeEnum = OperActionTypeEnum.CREATE;
						}
						OperObjectTypeEnum operObjectTypeEnum = OperObjectTypeEnum.WMI_CREDENTIALS;
						if("Telnet".equals(input.getType()))
						{
							operObjectTypeEnum = OperObjectTypeEnum.TELNET_CREDENTIALS;
						}
						else if("SSH".equals(input.getType()))
						{
							operObjectTypeEnum = OperObjectTypeEnum.SSH_CREDENTIALS;
						}
						else
						{
							operObjectTypeEnum = OperObjectTypeEnum.WMI_CREDENTIALS;
						}
						userLogPersistence.buildAndCreateUserLog(user.getUserId(),operObjectTypeEnum,actionTypeEnum,type,Utils.isEmpty(input.getId())?Utils.getUUID():input.getId(),new String[]{"Name<>"+input.getName()});
					}
				}
				break;
			}
			case "upgradeLicense" : 
			case "offLineUpgradeLicense" :
			{
				Result<Boolean> upgradeLicense = (Result<Boolean>) object;
				if(upgradeLicense.getCode() == Result.OK)
				{
					// Both license calls write one SYSTEM UPGRADE entry with a fresh UUID and the
					// fixed Name License.
					userLogPersistence.buildAndCreateUserLog(user.getUserId(),OperObjectTypeEnum.SYSTEM,OperActionTypeEnum.UPGRADE,type,Utils.getUUID(),new String[]{"Name<>License"});
				}
				break;
			}
			case "updateUserPreferenceSettings" : {
				Result<Boolean> Setting = (Result<Boolean>) object;
				if(Setting.getCode() == Result.OK) {
					UserPreferenceSettingsDto settingsDto = (UserPreferenceSettingsDto) obj[0];
					// Type "TopologyDisplay" writes no entry, "StyleAndTheme" is logged under the
					// Name ThemeSettings, and any other type is logged under its own name.
					String settingsType=settingsDto.getType();
					// An empty type does not return here and goes on to the logging call below.
					if (Utils.isEmpty(settingsType)) {

					} else {
						if (settingsType.equals("TopologyDisplay")) {
							return;
						}
					}
					userLogPersistence.buildAndCreateUserLog(user.getUserId(),OperObjectTypeEnum.SYSTEM,OperActionTypeEnum.MODIFY,type,Utils.isEmpty(settingsDto.getId())?Utils.getUUID():settingsDto.getId(),new String[]{"Name<>"+(settingsDto.getType().equals("StyleAndTheme")?"ThemeSettings":settingsDto.getType() )});
				}
				break;
			}
			case "removeCredit": {
				Result<Credit> removeCredit = (Result<Credit>) object;
				if(removeCredit.getCode() == Result.OK)
				{
					String inputs = (String) obj[0];
					UserLog userLog = DeviceControllerLogAspect.logMap.get(inputs);
					if(userLog != null)
					{
						userLogPersistence.createUserLog(userLog);
						DeviceControllerLogAspect.logMap.remove(inputs);
					}
				}
				break;
			}
			case "removeCredits": {
				Result<Void> removeCredits = (Result<Void>) object;
				// This case returns early on failure, which has the same effect as the guarded
				// blocks in the other cases.
				if(removeCredits.getCode() != Result.OK)
				{
					return;
				}
				List<String> creIds = (List<String>) obj[0];
				if(Utils.isEmpty(creIds))
				{
					return;
				}
				// Each id's staged entry is written and removed separately; ids that had no stored
				// credential have nothing staged and are passed over.
				for (String string : creIds) {
					UserLog userLog = DeviceControllerLogAspect.logMap.get(string);
					if(userLog != null)
					{
						userLogPersistence.createUserLog(userLog);
						DeviceControllerLogAspect.logMap.remove(string);
					}
				}
				break;
			}
			case "removeAccountCredits": {
				Result<Void> removeAccountCredits = (Result<Void>) object;
				if(removeAccountCredits.getCode() == Result.OK)
				{
					List<String> inputs = (List<String>) obj[0];
					// Ids come from the argument, and only those with a staged entry produce a
					// record.
					for (String string : inputs) {
						UserLog userLog = DeviceControllerLogAspect.logMap.get(string);
						if(userLog != null)
						{
							userLogPersistence.createUserLog(userLog);
							DeviceControllerLogAspect.logMap.remove(string);
						}
					}
				}
				break;
			}
			
				// Other method names in the system controllers are not logged.
				default:
				
			}
			
		}
		catch(Exception e)
		{
			// The exception is logged and not rethrown, so the caller still gets the controller's
			// result.
			log.error("systemApiLog Exception---{}",Utils.getErrorMsg(e));
		}
		
	}

}
