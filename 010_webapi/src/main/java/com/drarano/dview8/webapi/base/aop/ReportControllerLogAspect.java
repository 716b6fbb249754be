/*
 * Writes user audit log entries for report generator and personal report operations on
 * ReportController. Creates, updates and additions of reports are logged in one step after the
 * call returns OK. Removing report generators takes two steps: reportDeleteApiLog runs before
 * removeReportGenerator, builds a DELETE entry for each id whose generator still exists and parks
 * it in DeviceControllerLogAspect.logMap. reportApiLog then writes each entry and removes it once
 * the removal has returned OK. Exceptions in either advice are caught and logged.
 */
package com.drarano.dview8.webapi.base.aop;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.report.ReportGeneratorDTO;
import com.drarano.dview8.common.enums.OperActionTypeEnum;
import com.drarano.dview8.common.enums.OperObjectTypeEnum;
import com.drarano.dview8.common.model.log.UserLog;
import com.drarano.dview8.common.model.report.ReportGenerator;
import com.drarano.dview8.common.model.user.LoginUser;
import com.drarano.dview8.common.model.user.UserExpand;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.log.UserLogPersistence;
import com.drarano.dview8.database.service.sflow.ReportGeneratorDBService;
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
public class ReportControllerLogAspect {
    private static final Logger log = LoggerFactory.getLogger(ReportControllerLogAspect.class);

    /**
     * Each advice looks up the principal's user id here, and a null result stops logging.
     */
    @Autowired
    private UserDBService dataServerUserService;

    @Autowired
	private UserLogPersistence userLogPersistence;

	@Autowired
	private ReportGeneratorDBService reportGeneratorDBService;

	/**
	 * Bound only to removeReportGenerator. It reads each generator's report name while the
	 * generator can still be queried.
	 */
	@Before("execution(public * com.drarano.dview8.webapi.controller.report.ReportController.removeReportGenerator(..))")
	public void reportDeleteApiLog(JoinPoint joinPoint){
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
			if(!name.equals("removeReportGenerator")){
				return ;
			}
			// An empty list ends the method; ids with no stored generator produce no entry.
			List<String> ids= (List<String>)args[0];
			if(Utils.isEmpty(ids)){
				return;
			}
			for (String id : ids) {
				ReportGenerator report = reportGeneratorDBService.queryReportGeneratorById(id);
				if(report!=null){
					UserLog userLog = new UserLog();
					userLog.setUserId(user.getUserId());
					userLog.setOperObjectType(OperObjectTypeEnum.REPORT);
					userLog.setSourceType(((LoginUser)userObject).getLoginType());
					userLog.setOperObjectId(id);
					userLog.setOperActionType(OperActionTypeEnum.DELETE);
					HashMap<String,String> params =new HashMap<>();
					params.put("Name",report.getReportName());
					userLog.setParams(params);
					// Keyed by generator id so that the removeReportGenerator case in reportApiLog
					// can write the entry after the call.
					DeviceControllerLogAspect.logMap.put(id,userLog);
				}
			}

		}catch (Exception e){
			log.error("alarmDeleteApiLog Exception---{}",Utils.getErrorMsg(e));
		}
	}

	/**
	 * Matches every public ReportController method. Methods not in the switch, or called with no
	 * arguments, log nothing.
	 */
	@AfterReturning(value = "execution(public * com.drarano.dview8.webapi.controller.report.ReportController.*(..))", argNames = "joinPoint,object", returning = "object")
	public void reportApiLog(JoinPoint joinPoint, Object object){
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
				case "addReportGenerators":
				case "updateReportGenerators":
					Result<ReportGeneratorDTO> reportResult = (Result<ReportGeneratorDTO>) object;
					if(reportResult.getCode() == Result.OK){
						ReportGeneratorDTO reportGeneratorDTO = (ReportGeneratorDTO)args[0];
						if(null == reportGeneratorDTO){
							return;
						}

						// addReportGenerators logs CREATE. An update logs PAUSE when status is "3"
						// and ACTIVE for any other status, null included, so status "1" gives
						// ACTIVE.
						OperActionTypeEnum actionType = OperActionTypeEnum.CREATE;
						if(name.equals("updateReportGenerators")){
							if("3".equals(reportGeneratorDTO.getStatus())) {
								actionType = OperActionTypeEnum.PAUSE;
							}else {
								actionType = OperActionTypeEnum.ACTIVE;
							}
						}

						// The generator id becomes the object id, or a new UUID when it is empty.
						userLogPersistence.buildAndCreateUserLog(user.getUserId(), OperObjectTypeEnum.REPORT, actionType,type,
								Utils.isEmpty(reportGeneratorDTO.getGeneratorId())?Utils.getUUID():reportGeneratorDTO.getGeneratorId(), new String[] { "Name<>" + reportGeneratorDTO.getReportName()});
					}
					return;
				case "addToMyReport":
					Result<Void> addToMyReport = (Result<Void>) object;
					if(addToMyReport.getCode() == Result.OK){
						// The input is a raw JSONObject. A new UUID is always used as the object
						// id, and the name comes from its reportName key.
						JSONObject input = (JSONObject)args[0];
						if(null == input){
							// break leaves the switch, which ends the method the same way return
							// does.
							break;
						}

						userLogPersistence.buildAndCreateUserLog(user.getUserId(), OperObjectTypeEnum.REPORT,
								OperActionTypeEnum.CREATE, type, Utils.getUUID(), new String[] { "Name<>" + input.getString("reportName")});
					}
					return;

				// Writes the entries parked by reportDeleteApiLog and drops them from the map; ids
				// without a parked entry are skipped.
				case "removeReportGenerator":
					Result<Void> removeReportResult = (Result<Void>)object;
					if(removeReportResult.getCode()==Result.OK){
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
					// Logged the same way as addToMyReport: CREATE with a fresh UUID and the
					// reportName key of the JSON input. A null input logs nothing.
					case "addOwnReport":
					Result<Void> addResult = (Result<Void>) object;
					if(addResult.getCode() == Result.OK){
					JSONObject jsonObject = (JSONObject) args[0];
					if(jsonObject != null) {
						userLogPersistence.buildAndCreateUserLog(user.getUserId(), OperObjectTypeEnum.REPORT,
								OperActionTypeEnum.CREATE, type, Utils.getUUID(), new String[]{"Name<>" + jsonObject.getString("reportName")});
					}
				}
				return;
				default:
					return;
			}
		}catch (Exception e){
			log.error("scheduleSettingApiLog Exception---{}",Utils.getErrorMsg(e));
		}
	}
}
