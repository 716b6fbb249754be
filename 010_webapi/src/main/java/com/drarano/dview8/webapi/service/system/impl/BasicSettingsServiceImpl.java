/*
 * Manages the basic settings: organization details, mail and SMS server records, syslog and trap
 * forwarding targets, and REST API keys. Each record is validated here and stored through an
 * injected database service. Every method that writes data first calls Utils.checkVisitorCanAccess
 * with the caller's id and the configured access mode. Validation failures throw a
 * ServiceException whose text is resolved from the message source in the request locale. A change
 * to an organization's time zone rewrites every schedule and schedule range, then moves the next
 * run time of the affected report generators and config tasks. Forward-trap removals are also sent
 * to every probe as a task.
 */
package com.drarano.dview8.webapi.service.system.impl;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError.ErrorTag;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.basic.ForwardSyslogDTO;
import com.drarano.dview8.common.dto.basic.ForwardTrapDTO;
import com.drarano.dview8.common.dto.basic.MailServerVDTO;
import com.drarano.dview8.common.dto.basic.RestApiKeyDTO;
import com.drarano.dview8.common.dto.basic.SmsServerDTO;
import com.drarano.dview8.common.enums.CacheTypeEnum;
import com.drarano.dview8.common.model.basic.ForwardSyslog;
import com.drarano.dview8.common.model.basic.ForwardSyslogs;
import com.drarano.dview8.common.model.basic.ForwardTrap;
import com.drarano.dview8.common.model.basic.ForwardTraps;
import com.drarano.dview8.common.model.basic.MailServerV;
import com.drarano.dview8.common.model.basic.Organization;
import com.drarano.dview8.common.model.basic.RestApiKey;
import com.drarano.dview8.common.model.basic.SmsServer;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.SingleExecutionConfigResult;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.report.ReportGenerator;
import com.drarano.dview8.common.model.schedule.PeriodicPlan;
import com.drarano.dview8.common.model.schedule.Schedule;
import com.drarano.dview8.common.model.schedule.ScheduleRange;
import com.drarano.dview8.common.model.schedule.ScheduleTaskInfo;
import com.drarano.dview8.common.model.user.DataAuthorityTree;
import com.drarano.dview8.common.model.user.Role;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.ReportUtils;
import com.drarano.dview8.common.utils.ScheduleUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.maintenance.ConfigTaskDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.schedule.ScheduleDBService;
import com.drarano.dview8.database.service.schedule.ScheduleRangeDBService;
import com.drarano.dview8.database.service.schedule.ScheduleTaskDBService;
import com.drarano.dview8.database.service.settings.ForwardSyslogDBService;
import com.drarano.dview8.database.service.settings.ForwardTrapDBService;
import com.drarano.dview8.database.service.settings.MailServerVDBService;
import com.drarano.dview8.database.service.settings.OrganizationDBService;
import com.drarano.dview8.database.service.settings.RestApiKeyDBService;
import com.drarano.dview8.database.service.settings.SmsServerDBService;
import com.drarano.dview8.database.service.sflow.ReportGeneratorDBService;
import com.drarano.dview8.database.service.user.RoleDBService;
import com.drarano.dview8.database.service.user.UserInfoDBService;
import com.drarano.dview8.webapi.dto.input.basic.RestApiKeyPageInDto;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.service.system.BasicSettingsService;
import com.drarano.dview8.webapi.utils.ConfigTaskUtils;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.WebApiUtils;
import com.google.common.collect.Lists;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.UUID;

import org.apache.commons.collections4.map.LinkedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * Spring service bean. The identity helpers it calls, such as getUserId, getOrgId, getUser,
 * getRoleLevel, getVersionType and getUserReadAuthority, are inherited from
 * AbstractAuthorityService. They supply the identity used for access checks, record ownership and
 * list filtering.
 */
@Service
public class BasicSettingsServiceImpl extends AbstractAuthorityService implements BasicSettingsService {

	private static final Logger log = LoggerFactory.getLogger(BasicSettingsServiceImpl.class);

	@Autowired
	private OrganizationDBService dataServerOrganizationService;

	@Autowired
	private SmsServerDBService dataServerSmsServerService;

	@Autowired
	private MailServerVDBService dataServerMailServerService;

	/**
	 * Used in two places: after a time-zone change it pushes the changed schedule ids through
	 * updateCSCaches, and after trap deletions it sends the removal task to the probes.
	 */
	@Autowired
	private WebApiUtils webApiUtils;

	@Autowired
	private ForwardTrapDBService dataServerForwardTrapService;

	@Autowired
	private ForwardSyslogDBService dataServerForwardSyslogService;
	
	@Autowired
	private RestApiKeyDBService dataServerRestApiKeyService;
	
	@Autowired
	private UserInfoDBService userInfoDBService;
	
	@Autowired
	private NetworkDBService networkDBService;
	
	@Autowired
	private RoleDBService roleDBService;

	/**
	 * Resolves the localized text placed in each ServiceException. The same key is also passed to
	 * the exception as its code argument, so the key and the text always agree.
	 */
	@Autowired
	private MessageSource messageSource;
	
	@Autowired
	private ScheduleDBService scheduleDBService;
	
	@Autowired
	private ScheduleRangeDBService scheduleRangeDBService;
	
	/**
	 * Read only by the two trap-removal methods, which collect every probe id as the targets of
	 * the removal task.
	 */
	@Autowired
	private ProbeDBService probeDBService;
	
	/**
	 * Supplies the access mode passed to Utils.checkVisitorCanAccess at the start of every writing
	 * method.
	 */
	@Autowired
	private SystemInfoConfig systemInfoConfig;
	
	/**
	 * Together with the report generator and config task services, this is used only while
	 * recomputing task run times after an organization's time zone changes.
	 */
	@Autowired
	private ScheduleTaskDBService scheduleTaskDBService;
	
	@Autowired
	private ReportGeneratorDBService reportGeneratorDBService;
	
	@Autowired
	private ConfigTaskDBService configTaskDBService;

	/**
	 * Rules are checked in a fixed order: null input, blank name, empty id, missing time zone or
	 * country, unknown id, then a name clash. The first rule that fails decides the error key. The
	 * stored copy is kept as the old state, so the rename and time-zone side effects compare old
	 * against new after the new values have been saved.
	 */
	@Override
	public Result<Organization> updateOrganization(Organization input) throws Exception {
		Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
		// Locale of the current request, used for every error message this method builds.
		Locale locale = LocaleContextHolder.getLocale();
		String message = "";
		if (input == null) {
			log.error("Organization is null, -{}", Utils.getLineInfo());
			message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(ErrorTag.SYSTEM_TIPS, message, "common.param.empty", null);
		}

		// A name made only of spaces counts as blank, because it is trimmed before the empty
		// check.
		if (input.getName() == null || Utils.isEmpty(input.getName().trim())) {
			log.error("Organization name is null, -{}", Utils.getLineInfo());
			message = messageSource.getMessage("common.name.empty", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.name.empty", null);
		}
		// The id selects which stored organization is replaced. There is no create path here, so
		// an unknown id is rejected further down.
		if (Utils.isEmpty(input.getOrgId())) {
			message = messageSource.getMessage("common.id.empty", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.id.empty", null);
		}
		// Both fields are required. The time zone also drives the schedule rewrite at the end of
		// this method.
		if (Utils.isEmpty(input.getTimeZone()) || Utils.isEmpty(input.getCountry())) {
			message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
		}
		// Read before the update. Its name and time zone are compared with the input below to
		// decide which side effects run.
		Organization organization = dataServerOrganizationService.queryOrganizationsById(input.getOrgId());
		if (organization == null) {
			message = messageSource.getMessage("common.data.not.exist", null, locale);
			throw new ServiceException(ErrorTag.DATA_EXISTS, message, "common.data.not.exist", null);
		}
		// checkElementExist throws on a clash by itself. Its returned Result is also tested before
		// the update goes ahead.
		Result<Void> rs = checkElementExist(input);
		if (!rs.isSuccess()) {
			log.error("data existed in db ---{}", Utils.getLineInfo());
			message = messageSource.getMessage("common.data.exists", null, locale);
			throw new ServiceException(ErrorTag.DATA_EXISTS, message, "common.data.exists", null);
		}
		// Carries over the stored creation time so that the value sent by the client does not
		// replace it.
		input.setCreateTime(organization.getCreateTime());
		input.setUpdateTime(new Date());
		dataServerOrganizationService.updateOrganizations(input);
		// Each user of the organization holds its own copy of the organization name inside its
		// privilege tree. On a rename, every node whose id equals the organization id gets the new
		// name. Example: renaming "HQ" to "Head Office" changes every such node to "Head Office".
		if (!organization.getName().equals(input.getName())) {
			List<com.drarano.dview8.common.model.user.User> userInfoList = userInfoDBService.queryUserInfoByRoleIds(organization.getOrgId(), null);
        	if (!Utils.isEmpty(userInfoList)) {
        		for (com.drarano.dview8.common.model.user.User userInfo : userInfoList) {
        			if (userInfo != null && !Utils.isEmpty(userInfo.getPrivilege())) {
        				for (DataAuthorityTree authority : userInfo.getPrivilege()) {
        					if (authority != null && authority.getId().equals(organization.getOrgId())) {
								authority.setName(input.getName());
							}
						}
					}
				}
			}
        	// All fetched users are written back in one batch call, including users whose
        	// privileges had no matching node.
        	userInfoDBService.updateUserInfos(userInfoList);
		}
		// Runs only when the time zone really changes, because the rewrite touches every schedule
		// and schedule range.
		if (input.getTimeZone() != null && !input.getTimeZone().equals(organization.getTimeZone())) {
			modifyScheduleTimeZone(input.getTimeZone());
		}

		// Returns the input, which now carries the preserved createTime and the new updateTime.
		return Utils.success(input);
	}

	/**
	 * 修改调度时区
	 * @param timeZone
	 * @throws Exception 
	 */
	private void modifyScheduleTimeZone(String timeZone) throws Exception {
		// Applies one time zone to every stored schedule and schedule range. Each schedule is
		// saved and then its tasks are rescheduled, so their next run time is computed with the
		// new zone. The cache is refreshed once per type, after its loop, using the ids collected
		// during that loop.
		List<String> scheduleIds = new ArrayList<String>();
		List<Schedule> schedules = scheduleDBService.queryAll();
		
		List<String> scheduleRangeIds = new ArrayList<String>();
		List<ScheduleRange> scheduleRanges = scheduleRangeDBService.queryAll();
		if (!Utils.isEmpty(schedules)) {
			for (Schedule schedule : schedules) {
				scheduleIds.add(schedule.getId());
				// The zone is set on the in-memory schedule before updateTaskNextExecuteTime is
				// called. That method reads the zone from this object through ScheduleUtils and
				// ReportUtils.
				schedule.setTimeZone(timeZone);
				scheduleDBService.modifyById(schedule.getId(), schedule);
				updateTaskNextExecuteTime(schedule);
			}
			// Refreshes the schedule cache once with every collected schedule id. When there are
			// no schedules, this refresh is skipped.
			webApiUtils.updateCSCaches(scheduleIds ,CacheTypeEnum.SCHEDULE);
		}
		// Schedule ranges are saved with the new zone, but no task run times are recomputed for
		// them here.
		if(!Utils.isEmpty(scheduleRanges)){
			for (ScheduleRange schedule : scheduleRanges) {
				scheduleRangeIds.add(schedule.getId());
				schedule.setTimeZone(timeZone);
				scheduleRangeDBService.modifyById(schedule.getId(), schedule);
			}
			// Range ids are refreshed under the SCHEDULE_RANGE cache type, separately from
			// schedules.
			webApiUtils.updateCSCaches(scheduleRangeIds, CacheTypeEnum.SCHEDULE_RANGE);
		}
	}

	/**
	 * 修改调度后 任务重新计算执行时间
	 * @param schedule
	 */
	private void updateTaskNextExecuteTime(Schedule schedule) {
		// Merges the schedule's tasks from two queries, with "1" and "2" as the second argument.
		// addAll is called on the first result, so that list must be mutable.
		List<ScheduleTaskInfo> scheduleTaskInfos = scheduleTaskDBService.queryByScheduleId(schedule.getId(),"1");
		scheduleTaskInfos.addAll(scheduleTaskDBService.queryByScheduleId(schedule.getId(),"2"));
		if (Utils.isEmpty(scheduleTaskInfos)) {
			return;
		}
		String type = null;
		// The periodic plan type becomes the report frequency further down. It stays null when the
		// schedule has no periodic plan.
		PeriodicPlan periodicPlan = schedule.getPeriodicPlan();
		if (periodicPlan != null) {
			type = periodicPlan.getType();
		}
		// One next execution time, computed from now in the schedule's new zone, is shared by
		// every task of this schedule. If the calculation fails, nothing is changed for any of
		// them.
		Result<Date> result = ScheduleUtils.calculateExecuteTimeFromNow(schedule);
		if (!result.isSuccess()) {
			return;
		}
		Date nextExuteDate = result.getValue();
		for (ScheduleTaskInfo scheduleTaskInfo : scheduleTaskInfos) {
			String businessType = scheduleTaskInfo.getBusinessType();
			// Discovery and alarm tasks keep their stored run times.
			if("Discovery device".equals(businessType) || "Device Alarm".equals(businessType)) {
				continue;
			}
			// Only recurrent report generators are moved. Their next run time is set and, unless
			// the time span is "customized", the report window is recomputed from that run time
			// and the zone. Afterwards the same business id is still looked up as a config task
			// below.
			if("Scheduled Report".equals(scheduleTaskInfo.getBussinessFunction())){
				ReportGenerator reportGenerator = reportGeneratorDBService.queryReportGeneratorById(scheduleTaskInfo.getBusinessId());
				if (reportGenerator == null) {
					continue;
				}
				// A null recurrent flag is treated as not recurrent.
				Boolean recurrent = reportGenerator.getRecurrent();
				if (recurrent != null && recurrent) {
					List<ReportGenerator> reportGenerators = Lists.newArrayList();
					reportGenerator.setNextExecuteTime(nextExuteDate);

					String timeSpan = reportGenerator.getTimeSpan();
					// A "customized" span, in any letter case, keeps its fixed start and end
					// times.
					if (!"customized".equalsIgnoreCase(timeSpan)) {
						reportGenerator.setStartTime(ReportUtils.computeReportStartTime(reportGenerator.getTimeSpan(),
								nextExuteDate,schedule.getTimeZone()));
						reportGenerator.setEndTime(ReportUtils.computeReportEndTime(reportGenerator.getTimeSpan(),
								nextExuteDate,schedule.getTimeZone()));
					}
					reportGenerator.setFrequency(type);

					reportGenerators.add(reportGenerator);
					// Each generator is saved as soon as it is updated, wrapped in a
					// single-element list.
					reportGeneratorDBService.updateReportGenerators(reportGenerators);
				}
			}
			// Reached by every task not skipped above, scheduled reports included. When no config
			// task has this id, the loop moves on to the next task.
			ConfigTask task = configTaskDBService.queryConfigTaskById(scheduleTaskInfo.getBusinessId());
			if (task == null) {
				continue;
			}
			// Quick and advanced config tasks only get a new nextExecuteTime. The field list
			// passed to the update names only that field.
			if ("Quick Config".equals(task.getConfigType()) || "Advanced Config".equals(task.getConfigType())) {
				task.setNextExecuteTime(nextExuteDate);
				configTaskDBService.updateConfigTasks(Lists.newArrayList(task), new String[]{"nextExecuteTime"});
				continue;
			}
			// For other config types, only the last entry of the result history is rescheduled.
			// Example: if the last entry has status Delivered or Delivering, the task is skipped;
			// any other status gets the new execute time.
			List<SingleExecutionConfigResult> allConfigResults = task.getAllConfigResults();
			if(Utils.isEmpty(allConfigResults)) continue;
			String deliverStatus = allConfigResults.get(allConfigResults.size()-1).getDeliverStatus();
			if ("Delivering".equals(deliverStatus) || "Delivered".equals(deliverStatus)) {
				continue;
			}
			// Stores the execute time as text through Utils.convertDate2String. It then saves the
			// result list and nextExecuteTime, updates the schedule-task record, and refreshes the
			// task through ConfigTaskUtils.updateDeviceLatestResult with false.
			if (result.isSuccess()) {
				task.setNextExecuteTime(nextExuteDate);
				String executeTime = Utils.convertDate2String(nextExuteDate);
				allConfigResults.get(allConfigResults.size()-1).setExecuteTime(executeTime);
				configTaskDBService.updateConfigTasks(Lists.newArrayList(task), new String[]{"allConfigResults", "nextExecuteTime"});
				scheduleTaskDBService.updateScheculeTask(scheduleTaskInfo);
				ConfigTaskUtils.updateDeviceLatestResult(task, false);
			}
		}
	}

	/**
	 * Title: checkElementExist<br>
	 * Description: 检查name是否存在<br>
	 * @param input
	 * @return 不存在返回成功；存在则抛出异常
	 */
	private Result<Void> checkElementExist(Organization input) {
		Locale locale = LocaleContextHolder.getLocale();
		String message = "";
		Organization orgdto = new Organization();
		orgdto.setName(input.getName());
		List<Organization> listOrganizations = dataServerOrganizationService.queryAllByName(orgdto);
		// A stored organization with the same name is allowed only when it is the input itself.
		// Example: renaming org A to "Lab" while org B is named "Lab" throws common.name.repeat.
		// Saving A under its unchanged name finds only A and passes. When the input has no org id,
		// any match throws common.data.exists.
		if (Utils.isEmpty(listOrganizations)) {
			return Utils.success(null);
		} else {
			if (Utils.isEmpty(input.getOrgId())) {
				log.error("data has existed, -{}", Utils.getLineInfo());
				message = messageSource.getMessage("common.data.exists", null, locale);
				throw new ServiceException(ErrorTag.DATA_EXISTS, message, "common.data.exists", null);
			} else {
				for (Organization organization : listOrganizations) {
					if (input.getOrgId().equals(organization.getOrgId())) {
						continue;
					} else {
						log.error("data has existed, -{}", Utils.getLineInfo());
						message = messageSource.getMessage("common.name.repeat", null, locale);
						throw new ServiceException(ErrorTag.DATA_EXISTS, message, "common.name.repeat", null);
					}
				}
				return Utils.success(null);
			}
		}
	}

	/**
	 * Deletes by id with no existence check. It succeeds whether or not the id was stored.
	 */
	@Override
	public Result<Void> removeOrganization(String id) {
		Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
		dataServerOrganizationService.deleteOrganizationsById(id);
		return Utils.success(null);
	}

	@Override
	public Result<Void> removeOrganizations(List<String> orgIds) {
		Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
		dataServerOrganizationService.deleteOrganizations(orgIds);
		return Utils.success(null);
	}

	/**
	 * A missing organization is reported as success with a null value, not as an error.
	 */
	@Override
	public Result<Organization> showOrganization(String id) {
		Organization organization = dataServerOrganizationService.queryOrganizationsById(id);
		if (organization == null) {
			return Utils.success(null);
		}
		return Utils.success(organization);
	}

	/**
	 * Same as the lookup by id, but uses the caller's own organization id from the base class.
	 */
	@Override
	public Result<Organization> showOrganization() {
		Organization organization = dataServerOrganizationService.queryOrganizationsById(this.getOrgId());
		if (organization == null) {
			return Utils.success(null);
		}
		return Utils.success(organization);
	}

	/**
	 * An empty result is replaced by a new empty list before it is returned.
	 */
	@Override
	public Result<List<Organization>> listOrganizations() {
		List<Organization> organizations = dataServerOrganizationService.queryAll();

		if (Utils.isEmpty(organizations)) {
			organizations = Lists.newArrayList();
		}
		return Utils.success(organizations);
	}

	/**
	 * Works as an upsert. A null id gets a random UUID, and the record is stamped with the
	 * caller's organization and new create and update times. It is then created or updated
	 * depending on whether the id is already stored, so on the update path createTime is replaced
	 * with the current time.
	 */
	@Deprecated
	@Override
	public Result<MailServerV> addMailServer(MailServerV input) throws Exception {
		Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
		Locale locale = LocaleContextHolder.getLocale();
		String message = "";
		Result<Void> checkInputParam = checkInputParam(input);

		if (!checkInputParam.isSuccess()) {
			log.error("Check input param failed!--{}", Utils.getLineInfo());
			message = messageSource.getMessage("common.param.check.failed", null, locale);
			throw new ServiceException(ErrorTag.SYSTEM_TIPS, message, "common.param.check.failed", null);
		}

		if (input.getMailServerId() == null) {
			input.setMailServerId(UUID.randomUUID().toString());
		}
		input.setCreateTime(new Date());
		input.setUpdateTime(new Date());
		input.setOrgId(this.getOrgId());
		// Whether the id is already stored decides between create and update, so a known id
		// replaces the stored server.
		MailServerV mailServer = dataServerMailServerService.queryMailServerById(input.getMailServerId());
		if (mailServer == null) {
			dataServerMailServerService.createMailServer(input);
		} else if (mailServer != null) {
			dataServerMailServerService.updateMailServer(input);
		}
		return Utils.success(input);
	}

	/**
	 * Requires an existing record. The stored createTime and orgId are copied onto the input, so
	 * this call cannot change them.
	 */
	@Deprecated
	@Override
	public Result<MailServerV> updateMailServer(MailServerV input) throws Exception {
		Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
		Locale locale = LocaleContextHolder.getLocale();
		String message = "";
		Result<Void> checkInputParam = checkInputParam(input);

		if (!checkInputParam.isSuccess()) {
			log.error("Check input param failed!--{}", Utils.getLineInfo());
			message = messageSource.getMessage("common.param.check.failed", null, locale);
			throw new ServiceException(ErrorTag.SYSTEM_TIPS, message, "common.param.check.failed", null);
		}

		MailServerV mailServer = dataServerMailServerService.queryMailServerById(input.getMailServerId());
		if (mailServer == null) {
			log.error("MailServer not exists in db!--{}", Utils.getLineInfo());
			message = messageSource.getMessage("common.data.not.exist", null, locale);
			throw new ServiceException(ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
		}
		input.setUpdateTime(new Date());
		input.setCreateTime(mailServer.getCreateTime());
		input.setOrgId(mailServer.getOrgId());

		dataServerMailServerService.updateMailServer(input);
		return Utils.success(input);
	}

	/**
	 * Every failed rule throws an exception, so whenever this method returns, its Result is a
	 * success.
	 */
	@Deprecated
	private Result<Void> checkInputParam(MailServerV input) {
		Locale locale = LocaleContextHolder.getLocale();
		String message = "";
		if (input == null) {
			log.error("Mail server is null, -{}", Utils.getLineInfo());
			message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
		}
		if (input.getServerName() == null) {
			log.error("Mail server name is null, -{}", Utils.getLineInfo());
			message = messageSource.getMessage("common.name.empty", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.name.empty", null);
		}
		if (input.getPort() == null) {
			log.error("mail server port is null, -{}", Utils.getLineInfo());
			message = messageSource.getMessage("common.port.empty", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.port.empty", null);
		}

		// Accepts ports from 1 through 65536.
		if (input.getPort() > 65536 || input.getPort() < 1) {
			log.error("mail server port is invalid, -{}", Utils.getLineInfo());
			message = messageSource.getMessage("common.port.invalid", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.port.invalid", null);
		}
		return Utils.success(null);
	}

	@Deprecated
	@Override
	public Result<Void> removeMailServer(String id) {
		Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
		dataServerMailServerService.deleteMailServerById(id);
		return Utils.success(null);
	}

	@Deprecated
	@Override
	public Result<Void> removeMailServers(List<String> smsServerIds) {
		Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
		dataServerMailServerService.deleteMailServers(smsServerIds);
		return Utils.success(null);
	}

	/**
	 * A missing record yields an empty DTO rather than null.
	 */
	@Deprecated
	@Override
	public Result<MailServerVDTO> showMailServer(String id) {
		MailServerVDTO mailServerDTO = new MailServerVDTO();
		MailServerV mailServer = dataServerMailServerService.queryMailServerById(id);
		if (mailServer != null) {
			mailServerDTO = AssemblerUtils.mailServer.toDto(mailServer);
		}
		return Utils.success(mailServerDTO);
	}

	@Deprecated
	@Override
	public Result<List<MailServerV>> listMailServers() {
		List<MailServerV> mailServers = dataServerMailServerService.queryAll();

		if (Utils.isEmpty(mailServers)) {
			mailServers = Lists.newArrayList();
		}
		return Utils.success(mailServers);
	}

	/**
	 * Returns the raw record for the caller's organization, with no Result wrapper and no visitor
	 * access check.
	 */
	@Deprecated
	@Override
	public MailServerV getMailServer() {
		String orgId = this.getOrgId();
		return dataServerMailServerService.queryByOrgId(orgId);
	}

	/**
	 * The address must pass WebApiUtils.checkMailServer first. After that, the caller's
	 * organization must have a stored mail server, otherwise DATA_MISSING is thrown.
	 */
	@Deprecated
	@Override
	public Result<Void> testMailServer(String address) throws Exception {
		Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
		Locale locale = LocaleContextHolder.getLocale();
		String message = "";
		Boolean checkMail = WebApiUtils.checkMailServer(address);
		if (!checkMail) {
			message = messageSource.getMessage("user.email.invalid", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "user.email.invalid", null);
		}
		MailServerV mailServer = dataServerMailServerService.queryByOrgId(this.getOrgId());
		if (mailServer == null) {
			message = messageSource.getMessage("common.data.not.exist", null, locale);
			throw new ServiceException(ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
		}
		return Utils.success(null);
	}

	/**
	 * Uses the same upsert flow as addMailServer, except that no organization id is set on the
	 * record.
	 */
	@Override
	public Result<SmsServer> addSmsServer(SmsServer input) {
		Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
		Locale locale = LocaleContextHolder.getLocale();
		String message = "";
		if (input == null) {
			log.error("Sms server is null, -{}", Utils.getLineInfo());
			message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
		}
		if (input.getServerName() == null) {
			log.error("Sms server name is null, -{}", Utils.getLineInfo());
			message = messageSource.getMessage("common.name.empty", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.name.empty", null);
		}

		// Accepts ports from 1 through 65536.
		if (input.getPort() > 65536 || input.getPort() < 1) {
			log.error("Sms server port is invalid, -{}", Utils.getLineInfo());
			message = messageSource.getMessage("common.port.invalid", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.port.invalid", null);
		}

		// A null id gets a random UUID. An id that is already stored turns the call into an
		// update, which also replaces createTime with the current time.
		if (input.getSmsServerId() == null) {
			input.setSmsServerId(UUID.randomUUID().toString());
		}
		input.setCreateTime(new Date());
		input.setUpdateTime(new Date());
		SmsServer smsServer = dataServerSmsServerService.querySmsServerById(input.getSmsServerId());
		if (smsServer == null) {
			dataServerSmsServerService.createSmsServer(input);
		} else if (smsServer != null) {
			dataServerSmsServerService.updateSmsServer(input);
		}
		return Utils.success(input);
	}

	/**
	 * Requires a stored record with this id, otherwise DATA_MISSING is thrown. The stored
	 * createTime is kept.
	 */
	@Override
	public Result<SmsServer> updateSmsServer(SmsServer input) {
		Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
		Locale locale = LocaleContextHolder.getLocale();
		String message = "";
		if (input == null) {
			log.error("Sms server is null, -{}", Utils.getLineInfo());
			message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
		}
		if (input.getServerName() == null) {
			log.error("Sms server name is null, -{}", Utils.getLineInfo());
			message = messageSource.getMessage("common.name.empty", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.name.empty", null);
		}

		if (input.getPort() > 65536 || input.getPort() < 1) {
			log.error("Sms server port is invalid, -{}", Utils.getLineInfo());
			message = messageSource.getMessage("common.port.invalid", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.port.invalid", null);
		}
		SmsServer smsServer = dataServerSmsServerService.querySmsServerById(input.getSmsServerId());
		if (smsServer == null) {
			log.error("Sms Server not exists in db!, -{}", Utils.getLineInfo());
			message = messageSource.getMessage("common.data.not.exist", null, locale);
			throw new ServiceException(ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
		}
		input.setCreateTime(smsServer.getCreateTime());
		input.setUpdateTime(new Date());
		dataServerSmsServerService.updateSmsServer(input);

		return Utils.success(input);
	}

	@Override
	public Result<Void> removeSmsServer(String id) {
		Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
		dataServerSmsServerService.deleteSmsServer(id);
		return Utils.success(null);
	}

	@Override
	public Result<Void> removeSmsServers(List<String> mailServerIds) {
		Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
		dataServerSmsServerService.deleteSmsServers(mailServerIds);
		return Utils.success(null);
	}

	/**
	 * A missing record yields an empty DTO, as in showMailServer.
	 */
	@Override
	public Result<SmsServerDTO> showSmsServer(String id) {
		SmsServerDTO smsServerDTO = new SmsServerDTO();
		SmsServer smsServer = dataServerSmsServerService.querySmsServerById(id);
		if (smsServer != null) {
			smsServerDTO = AssemblerUtils.smsServerDtoAssembler.toDto(smsServer);
		}
		return Utils.success(smsServerDTO);
	}

	/**
	 * The query result is returned as it is, without the empty-list replacement used by
	 * listOrganizations.
	 */
	@Override
	public Result<List<SmsServer>> listSmsServers() {
		List<SmsServer> smsServers = dataServerSmsServerService.queryAll();
		return Utils.success(smsServers);
	}

	@Override
	public Result<Void> testSmsServer(SmsServer smsServer) {

		return Utils.success(null);
	}

	/**
	 * Adds a batch of syslog forwarding targets, with at most five stored in total. Each entry is
	 * validated and compared against the entries that were stored before the call. The whole batch
	 * is created in one call only after every entry has passed, so a single failing entry means
	 * none of the batch is saved. Entries in the same batch are compared with stored entries, not
	 * with each other.
	 */
	@Override
	public Result<ForwardSyslogs> addForwardSyslogs(List<ForwardSyslog> forwardSyslogs) throws Exception {
		Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
		Locale locale = LocaleContextHolder.getLocale();
		String message = "";
		List<ForwardSyslogDTO> forwardSyslogDTOS = Lists.newArrayList();
		// Size of the submitted batch, used in the combined cap of five further down.
		int count  = forwardSyslogs.size();
		List<ForwardSyslog> forwardSyslogDTORs = dataServerForwardSyslogService.queryAll();
		// Rejects the call before any entry is read once five entries are already stored. The
		// combined count is checked again for each entry later.
		if (forwardSyslogDTORs.size() >= 5) {
			log.error("Forward syslog data is max 5 ! -{}", Utils.getLineInfo());
			message = messageSource.getMessage("common.data.size.than", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.data.size.than", null);
		}
		for (ForwardSyslog input : forwardSyslogs) {
			if (input == null) {
				log.error("forward syslog is null, -{}", Utils.getLineInfo());
				message = messageSource.getMessage("common.param.empty", null, locale);
				throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
			}
			if (input.getDestinationHost() == null) {
				log.error("forward syslog destination host is null, -{}", Utils.getLineInfo());
				message = messageSource.getMessage("setting.host.empty", null, locale);
				throw new ServiceException(ErrorTag.INVALID_VALUE, message, "setting.host.empty", null);
			}
			if (input.getDestinationPort() == null) {
				log.error("forward syslog is null, -{}", Utils.getLineInfo());
				message = messageSource.getMessage("common.port.empty", null, locale);
				throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.port.empty", null);
			}
			// checkForwordSyslog throws when a stored entry matches this host and port under
			// another id. It runs before an id is generated, so an input without an id clashes
			// with any such match.
			Result<Void> checkForwordSyslog = checkForwordSyslog(input);
			if (!checkForwordSyslog.isSuccess()) {
				message = messageSource.getMessage("common.param.check.failed", null, locale);
				throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
			}
			// The id is generated before the numeric comparison below, so the id test there
			// compares against a non-null value.
			if (input.getForwardSyslogId() == null || Utils.isEmpty(input.getForwardSyslogId())) {
				input.setForwardSyslogId(UUID.randomUUID().toString());
			}
			for (ForwardSyslog inputRs : forwardSyslogDTORs) {
				BigInteger resultInput = new BigInteger("0");
				BigInteger resultInputRs = new BigInteger("0");
				if (IpUtils.isIPAddress(input.getDestinationHost())) {
					StringTokenizer token = new StringTokenizer(input.getDestinationHost(), ".");
					Long res = new Long(0);
					res += Integer.parseInt(token.nextToken()) << 24;
					res += Integer.parseInt(token.nextToken()) << 16;
					res += Integer.parseInt(token.nextToken()) << 8;
					res += Integer.parseInt(token.nextToken());
					resultInput = new BigInteger(res.toString());
				} else if (IpUtils.isIPV6Address(input.getDestinationHost())) {
					String inputHost = input.getDestinationHost();
					String[] destinationHostArr = inputHost.split("\\::");
					String[] destinationHostlength = inputHost.split("\\:");
					if (destinationHostArr.length == 2) {
						inputHost = destinationHostArr[0];
						for (int i = 0; i < 9 - destinationHostlength.length; i++) {
							inputHost += ":" + "0000";
						}
						inputHost += ':' + destinationHostArr[1];
					}
					resultInput = IpUtils.getIPV6(inputHost);
				}
				// The stored entry's host goes through the same conversion, so the two values can
				// be compared directly.
				if (IpUtils.isIPAddress(inputRs.getDestinationHost())) {
					StringTokenizer token = new StringTokenizer(inputRs.getDestinationHost(), ".");
					Long res = new Long(0);
					res += Integer.parseInt(token.nextToken()) << 24;
					res += Integer.parseInt(token.nextToken()) << 16;
					res += Integer.parseInt(token.nextToken()) << 8;
					res += Integer.parseInt(token.nextToken());
					resultInputRs = new BigInteger(res.toString());
				} else if (IpUtils.isIPV6Address(inputRs.getDestinationHost())) {
					String inputHost = inputRs.getDestinationHost();
					String[] destinationHostArr = inputHost.split("\\::");
					String[] destinationHostlength = inputHost.split("\\:");
					if (destinationHostArr.length == 2) {
						inputHost = destinationHostArr[0];
						for (int i = 0; i < 9 - destinationHostlength.length; i++) {
							inputHost += ":" + "0000";
						}
						inputHost += ':' + destinationHostArr[1];
					}
					resultInputRs = IpUtils.getIPV6(inputHost);
				}
				// A duplicate means the same numeric address and the same port under a different
				// id.
				if (resultInputRs.compareTo(resultInput) == 0 && inputRs.getDestinationPort().equals(input.getDestinationPort()) && !inputRs.getForwardSyslogId().equals(input.getForwardSyslogId())) {
					log.error("ForwardSyslog existed in db, -{}", Utils.getLineInfo());
					message = messageSource.getMessage("common.data.exists", null, locale);
					throw new ServiceException(ErrorTag.DATA_EXISTS, message, "common.data.exists", null);
				}
			}
			// A caller-supplied id that is already stored is rejected, so this method only creates
			// entries and never updates them.
			ForwardSyslog listForwardSyslogs = dataServerForwardSyslogService.queryForwardSyslogById(input.getForwardSyslogId());
			if (listForwardSyslogs != null) {
				log.error("ForwardSyslog existed in db, -{}", Utils.getLineInfo());
				message = messageSource.getMessage("common.data.exists", null, locale);
				throw new ServiceException(ErrorTag.DATA_EXISTS, message, "common.data.exists", null);
			}
			// The host format and port range are checked only after the comparisons above have
			// run.
			if (!IpUtils.isIPAddress(input.getDestinationHost()) && !IpUtils.isIPV6Address(input.getDestinationHost())) {
				log.error("forward syslog destination host is invalid, -{}", Utils.getLineInfo());
				message = messageSource.getMessage("setting.host.invalid", null, locale);
				throw new ServiceException(ErrorTag.DATA_EXISTS, message, "setting.host.invalid", null);
			}
			// Accepts ports from 1 through 65536.
			if (input.getDestinationPort() > 65536 || input.getDestinationPort() < 1) {
				log.error("forward syslog destination port is invalid, -{}", Utils.getLineInfo());
				message = messageSource.getMessage("common.port.invalid", null, locale);
				throw new ServiceException(ErrorTag.DATA_EXISTS, message, "common.port.invalid", null);
			}
			input.setCreateTime(new Date());
			input.setUpdateTime(new Date());
			// Repeats the lookup by id. The count check runs only on the not-found branch.
			// Example: 3 stored plus 2 submitted makes 5 and passes; 3 plus 3 makes 6 and is
			// rejected.
			ForwardSyslog forwardSyslogResult = dataServerForwardSyslogService.queryForwardSyslogById(input.getForwardSyslogId());
			if (forwardSyslogResult == null) {
				if (count + forwardSyslogDTORs.size() > 5) {
					log.error("ForwardSyslog  is max 5!--{}", Utils.getLineInfo());
					message = messageSource.getMessage("common.data.size.than", null, locale);
					throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.data.size.than", null);
				}
			} else if (forwardSyslogResult != null) {
				log.error("forwardSyslog exist!--{}", Utils.getLineInfo());
				message = messageSource.getMessage("common.data.exists", null, locale);
				throw new ServiceException(ErrorTag.DATA_EXISTS, message, "common.data.exists", null);
			}
			// The response is built from DTOs of the validated inputs, in the order they were
			// submitted.
			ForwardSyslogDTO forwardSyslogDTO = AssemblerUtils.getForwardSyslogDtoAssembler().toDto(input);
			forwardSyslogDTOS.add(forwardSyslogDTO);
		}
		// Saves the input objects themselves, which now carry the generated ids and timestamps.
		dataServerForwardSyslogService.createForwardSyslogs(forwardSyslogs);

		ForwardSyslogs forwardSyslogDtoList = new ForwardSyslogs();
		forwardSyslogDtoList.setForwardSyslogs(forwardSyslogDTOS);
		return Utils.success(forwardSyslogDtoList);
	}

	/**
	 * Runs format and range checks first, then the duplicate checks, then the existence check. The
	 * creation time is kept from the stored record.
	 */
	@Override
	public Result<ForwardSyslog> updateForwardSyslogs(ForwardSyslog input) throws Exception {
		Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
		Locale locale = LocaleContextHolder.getLocale();
		String message = "";
		if (input == null) {
			log.error("ForwardSyslog is null, -{}", Utils.getLineInfo());
			message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
		}
		if (input.getDestinationHost() == null) {
			log.error("ForwardSyslog destination host is null, -{}", Utils.getLineInfo());
			message = messageSource.getMessage("setting.host.empty", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "setting.host.empty", null);
		}
		if (input.getDestinationPort() == null) {
			log.error("ForwardSyslog destination port is null, -{}", Utils.getLineInfo());
			message = messageSource.getMessage("common.port.empty", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.port.empty", null);
		}
		if (!IpUtils.isIPAddress(input.getDestinationHost()) && !IpUtils.isIPV6Address(input.getDestinationHost())) {
			log.error("ForwardSyslog destination host is invalid, -{}", Utils.getLineInfo());
			message = messageSource.getMessage("setting.host.invalid", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "setting.host.invalid", null);
		}
		if (input.getDestinationPort() > 65536 || input.getDestinationPort() < 1) {
			log.error("ForwardSyslog destination port is invalid, -{}", Utils.getLineInfo());
			message = messageSource.getMessage("common.port.invalid", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.port.invalid", null);
		}

		// checkForwordSyslog throws on a clash by itself, so its return value is not used here.
		checkForwordSyslog(input);

		// Uses the same numeric comparison as addForwardSyslogs. The entry's own stored row is
		// excluded by the id test.
		List<ForwardSyslog> forwardSyslogDTORs = dataServerForwardSyslogService.queryAll();

		for (ForwardSyslog inputRs : forwardSyslogDTORs) {
			BigInteger resultInput = new BigInteger("0");
			BigInteger resultInputRs = new BigInteger("0");
			if (IpUtils.isIPAddress(input.getDestinationHost())) {
				StringTokenizer token = new StringTokenizer(input.getDestinationHost(), ".");
				Long res = new Long(0);
				res += Integer.parseInt(token.nextToken()) << 24;
				res += Integer.parseInt(token.nextToken()) << 16;
				res += Integer.parseInt(token.nextToken()) << 8;
				res += Integer.parseInt(token.nextToken());
				resultInput = new BigInteger(res.toString());
			} else if (IpUtils.isIPV6Address(input.getDestinationHost())) {
				String inputHost = input.getDestinationHost();
				String[] destinationHostArr = inputHost.split("\\::");
				String[] destinationHostlength = inputHost.split("\\:");
				if (destinationHostArr.length == 2) {
					inputHost = destinationHostArr[0];
					for (int i = 0; i < 9 - destinationHostlength.length; i++) {
						inputHost += ":" + "0000";
					}
					inputHost += ':' + destinationHostArr[1];
				}
				resultInput = IpUtils.getIPV6(inputHost);
			}
			if (IpUtils.isIPAddress(inputRs.getDestinationHost())) {
				StringTokenizer token = new StringTokenizer(inputRs.getDestinationHost(), ".");
				Long res = new Long(0);
				res += Integer.parseInt(token.nextToken()) << 24;
				res += Integer.parseInt(token.nextToken()) << 16;
				res += Integer.parseInt(token.nextToken()) << 8;
				res += Integer.parseInt(token.nextToken());
				resultInputRs = new BigInteger(res.toString());
			} else if (IpUtils.isIPV6Address(inputRs.getDestinationHost())) {
				String inputHost = inputRs.getDestinationHost();
				String[] destinationHostArr = inputHost.split("\\::");
				String[] destinationHostlength = inputHost.split("\\:");
				if (destinationHostArr.length == 2) {
					inputHost = destinationHostArr[0];
					for (int i = 0; i < 9 - destinationHostlength.length; i++) {
						inputHost += ":" + "0000";
					}
					inputHost += ':' + destinationHostArr[1];
				}
				resultInputRs = IpUtils.getIPV6(inputHost);
			}
			if (resultInputRs.compareTo(resultInput) == 0 && !inputRs.getForwardSyslogId().equals(input.getForwardSyslogId()) && inputRs.getDestinationPort().equals(input.getDestinationPort())) {
				log.error("ForwardSyslog existed in db, -{}", Utils.getLineInfo());
				message = messageSource.getMessage("common.data.exists", null, locale);
				throw new ServiceException(ErrorTag.DATA_EXISTS, message, "common.data.exists", null);
			}
		}
		// An unknown id fails only after the duplicate scan, with the key common.data.not.exist.
		ForwardSyslog forwardSyslog = dataServerForwardSyslogService.queryForwardSyslogById(input.getForwardSyslogId());
		if (forwardSyslog == null) {
			log.error("forwardSyslog not exists in db, -{}", Utils.getLineInfo());
			message = messageSource.getMessage("common.data.not.exist", null, locale);
			throw new ServiceException(ErrorTag.DATA_EXISTS, message, "common.data.not.exist", null);
		}
		input.setUpdateTime(new Date());
		input.setCreateTime(forwardSyslog.getCreateTime());
		dataServerForwardSyslogService.updateForwardSyslog(input);
		return Utils.success(input);
	}

	/**
	 * Queries stored entries using a query object with only the host and port set. A match with a
	 * different id fails, and when the input id is null, any match fails. Every failure throws, so
	 * a returned Result is always a success.
	 */
	private Result<Void> checkForwordSyslog(ForwardSyslog input) {
		Locale locale = LocaleContextHolder.getLocale();
		String message = "";
		ForwardSyslog forwardSyslog = new ForwardSyslog();
		forwardSyslog.setDestinationPort(input.getDestinationPort());
		forwardSyslog.setDestinationHost(input.getDestinationHost());
		List<ForwardSyslog> forwardSyslogList = dataServerForwardSyslogService.queryAllByPortAndHost(forwardSyslog);
		if (Utils.isEmpty(forwardSyslogList)) {
			return Utils.success(null);
		}
		for (ForwardSyslog ele : forwardSyslogList) {
			if (input.getForwardSyslogId() != null && input.getForwardSyslogId().equals(ele.getForwardSyslogId())) {
				continue;
			} else {
				log.error("ForwardSyslog has existed in db, -{}", Utils.getLineInfo());
				message = messageSource.getMessage("common.data.exists", null, locale);
				throw new ServiceException(ErrorTag.DATA_EXISTS, message, "common.data.exists", null);
			}
		}
		return Utils.success(null);
	}

	/**
	 * Deletes with no existence check, and unlike the trap removals, sends nothing to probes.
	 */
	@Override
	public Result<Void> removeForwardSyslog(String id) {
		Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
		dataServerForwardSyslogService.deleteForwardSyslogById(id);
		return Utils.success(null);
	}

	@Override
	public Result<Void> removeForwardSyslogs(List<String> forwardSyslogIds) {
		Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
		dataServerForwardSyslogService.deleteForwardSyslogs(forwardSyslogIds);
		return Utils.success(null);
	}

	/**
	 * Unlike showOrganization, a missing entry throws DATA_MISSING instead of returning null.
	 */
	@Override
	public Result<ForwardSyslog> showForwardSyslogs(String id) {
		Locale locale = LocaleContextHolder.getLocale();
		String message = "";
		ForwardSyslog forwardSyslog = dataServerForwardSyslogService.queryForwardSyslogById(id);
		if (forwardSyslog == null) {
			log.error("Forward syslog not exists in db, -{}", Utils.getLineInfo());
			message = messageSource.getMessage("common.data.not.exist", null, locale);
			throw new ServiceException(ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
		}
		return Utils.success(forwardSyslog);
	}

	/**
	 * An empty list is reported as success with a null value.
	 */
	@Override
	public Result<List<ForwardSyslog>> listForwardSyslogs() {
		List<ForwardSyslog> forwardSyslogList = dataServerForwardSyslogService.queryAll();
		if (Utils.isEmpty(forwardSyslogList)) {
			return Utils.success(null);
		}
		return Utils.success(forwardSyslogList);
	}

	/**
	 * Works like addForwardSyslogs, but for trap targets. It enforces a cap of five stored
	 * entries, validates each entry, and compares addresses numerically against the entries stored
	 * before the call. Everything is created in a single batch only after every entry has passed.
	 */
	@Override
	public Result<ForwardTraps> addForwardTraps(List<ForwardTrap> forwardTraps) throws Exception {
		Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
		Locale locale = LocaleContextHolder.getLocale();
		String message = "";
		List<ForwardTrapDTO> forwardTrapDTOS = Lists.newArrayList();
		int count  = forwardTraps.size();
		List<ForwardTrap> listForwardTrapsRs = dataServerForwardTrapService.queryAll();
		if (listForwardTrapsRs.size() >= 5) {
			log.error("forwardTrap data is max 5 , -{}", Utils.getLineInfo());
			message = messageSource.getMessage("common.data.size.than", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.data.size.than", null);
		}
		for (ForwardTrap input : forwardTraps) {
			if (input == null) {
				log.error("ForwardTrap is null, -{}", Utils.getLineInfo());
				message = messageSource.getMessage("common.param.empty", null, locale);
				throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
			}

			if (input.getDestinationHost() == null) {
				log.error("ForwardTrap destination  host is null, -{}", Utils.getLineInfo());
				message = messageSource.getMessage("setting.host.empty", null, locale);
				throw new ServiceException(ErrorTag.INVALID_VALUE, message, "setting.host.empty", null);
			}
			if (input.getDestinationPort() == null) {
				log.error("ForwardTrap destination port is null, -{}", Utils.getLineInfo());
				message = messageSource.getMessage("common.port.empty", null, locale);
				throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.port.empty", null);
			}

			Result<Void> checkForwardTrap = checkForwardTrap(input);
			if (!checkForwardTrap.isSuccess()) {
				message = messageSource.getMessage("common.param.check.failed", null, locale);
				throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
			}
			// Any empty id, not only null, is replaced with a random UUID.
			if (Utils.isEmpty(input.getForwardTrapId())) {
				input.setForwardTrapId(UUID.randomUUID().toString());
			}
			// Duplicate rule: same numeric address, same port, different id. The syslog add method
			// shows worked values for the conversion.
			for (ForwardTrap inputRs : listForwardTrapsRs) {
				BigInteger resultInput = new BigInteger("0");
				BigInteger resultInputRs = new BigInteger("0");
				if (IpUtils.isIPAddress(input.getDestinationHost())) {
					StringTokenizer token = new StringTokenizer(input.getDestinationHost(), ".");
					Long res = new Long(0);
					res += Integer.parseInt(token.nextToken()) << 24;
					res += Integer.parseInt(token.nextToken()) << 16;
					res += Integer.parseInt(token.nextToken()) << 8;
					res += Integer.parseInt(token.nextToken());
					resultInput = new BigInteger(res.toString());
				} else if (IpUtils.isIPV6Address(input.getDestinationHost())) {
					String inputHost = input.getDestinationHost();
					String[] destinationHostArr = inputHost.split("\\::");
					String[] destinationHostlength = inputHost.split("\\:");

					if (destinationHostArr.length == 2) {
						inputHost = destinationHostArr[0];
						for (int i = 0; i < 9 - destinationHostlength.length; i++) {
							inputHost += ":" + "0000";
						}
						inputHost += ':' + destinationHostArr[1];
					}
					resultInput = IpUtils.getIPV6(inputHost);
				}
				if (IpUtils.isIPAddress(inputRs.getDestinationHost())) {
					StringTokenizer token = new StringTokenizer(inputRs.getDestinationHost(), ".");
					Long res = new Long(0);
					res += Integer.parseInt(token.nextToken()) << 24;
					res += Integer.parseInt(token.nextToken()) << 16;
					res += Integer.parseInt(token.nextToken()) << 8;
					res += Integer.parseInt(token.nextToken());
					resultInputRs = new BigInteger(res.toString());
				} else if (IpUtils.isIPV6Address(inputRs.getDestinationHost())) {
					String inputHost = inputRs.getDestinationHost();
					String[] destinationHostArr = inputHost.split("\\::");
					String[] destinationHostlength = inputHost.split("\\:");
					if (destinationHostArr.length == 2) {
						inputHost = destinationHostArr[0];
						for (int i = 0; i < 9 - destinationHostlength.length; i++) {
							inputHost += ":" + "0000";
						}
						inputHost += ':' + destinationHostArr[1];
					}
					resultInputRs = IpUtils.getIPV6(inputHost);
				}
				if (resultInputRs.compareTo(resultInput) == 0 && !inputRs.getForwardTrapId().equals(input.getForwardTrapId()) && inputRs.getDestinationPort().equals(input.getDestinationPort())) {
					log.error("ForwardTrap has exists in db, -{}", Utils.getLineInfo());
					message = messageSource.getMessage("common.data.exists", null, locale);
					throw new ServiceException(ErrorTag.DATA_EXISTS, message, "common.data.exists", null);
				}
			}
			// A caller-supplied id that is already stored is rejected, so this method only creates
			// entries.
			ForwardTrap listForwardTraps = dataServerForwardTrapService.queryForwardTrapById(input.getForwardTrapId());
			if (listForwardTraps != null) {
				log.error("ForwardTrap has exists in db, -{}", Utils.getLineInfo());
				message = messageSource.getMessage("common.data.exists", null, locale);
				throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.data.exists", null);
			}
			if (!IpUtils.isIPAddress(input.getDestinationHost()) && !IpUtils.isIPV6Address(input.getDestinationHost())) {
				log.error("Input host is invalid, -{}", Utils.getLineInfo());
				message = messageSource.getMessage("setting.host.invalid", null, locale);
				throw new ServiceException(ErrorTag.INVALID_VALUE, message, "setting.host.invalid", null);
			}
			
			if (input.getDestinationPort() > 65536 || input.getDestinationPort() < 1) {
				log.error("input port is invaild, -{}", Utils.getLineInfo());
				message = messageSource.getMessage("common.port.invalid", null, locale);
				throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.port.invalid", null);
			}
			input.setCreateTime(new Date());
			input.setUpdateTime(new Date());

			// Combined cap: the submitted count plus the stored count must not exceed five.
			ForwardTrap forwardTrapDTOResult = dataServerForwardTrapService.queryForwardTrapById(input.getForwardTrapId());
			if (forwardTrapDTOResult == null) {
				if (count + listForwardTrapsRs.size() > 5) {
					log.error("forwardTrap  is max 5 , -{}", Utils.getLineInfo());
					message = messageSource.getMessage("common.data.size.than", null, locale);
					throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.data.size.than", null);
				}
			} else {
				log.error("FowardTrap exists ,please input different one , -{}", Utils.getLineInfo());
				message = messageSource.getMessage("common.data.exists", null, locale);
				throw new ServiceException(ErrorTag.DATA_EXISTS, message, "common.data.exists", null);
			}
			ForwardTrapDTO forwardTrapDTO = AssemblerUtils.getForwardTrapDtoAssembler().toDto(input);
			forwardTrapDTOS.add(forwardTrapDTO);
		}
		// Saves the input objects only after every entry has passed all checks.
		dataServerForwardTrapService.createForwardTraps(forwardTraps);
		ForwardTraps forwardTrapDtoList = new ForwardTraps();
		forwardTrapDtoList.setForwardTraps(forwardTrapDTOS);
		return Utils.success(forwardTrapDtoList);
	}

	/**
	 * Unlike updateForwardSyslogs, no checkForwardTrap lookup is made here. Duplicates are
	 * detected only by the numeric comparison over all stored traps.
	 */
	@Override
	public Result<ForwardTrap> updateForwardTraps(ForwardTrap input) throws Exception {
		Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
		Locale locale = LocaleContextHolder.getLocale();
		String message = "";
		if (input == null) {
			log.error("forwardTrap is null, -{}", Utils.getLineInfo());
			message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
		}

		if (input.getDestinationHost() == null) {
			log.error("forwardTrap destination  host is null, -{}", Utils.getLineInfo());
			message = messageSource.getMessage("setting.host.empty", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "setting.host.empty", null);
		}
		if (input.getDestinationPort() == null) {
			log.error("forwardTrap destination port is null, -{}", Utils.getLineInfo());
			message = messageSource.getMessage("common.port.empty", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.port.empty", null);
		}
		if (!IpUtils.isIPAddress(input.getDestinationHost()) && !IpUtils.isIPV6Address(input.getDestinationHost())) {
			log.error("destination host is invalid, -{}", Utils.getLineInfo());
			message = messageSource.getMessage("setting.host.invalid", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "setting.host.invalid", null);
		}
		
		if (input.getDestinationPort() > 65536 || input.getDestinationPort() < 1) {
			log.error("destination port is invalid, -{}", Utils.getLineInfo());
			message = messageSource.getMessage("common.port.invalid", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.port.invalid", null);
		}
		List<ForwardTrap> listForwardTrapsRs = dataServerForwardTrapService.queryAll();
		for (ForwardTrap inputRs : listForwardTrapsRs) {
			BigInteger resultInput = new BigInteger("0");
			BigInteger resultInputRs = new BigInteger("0");
			if (IpUtils.isIPAddress(input.getDestinationHost())) {
				StringTokenizer token = new StringTokenizer(input.getDestinationHost(), ".");
				Long res = new Long(0);
				res += Integer.parseInt(token.nextToken()) << 24;
				res += Integer.parseInt(token.nextToken()) << 16;
				res += Integer.parseInt(token.nextToken()) << 8;
				res += Integer.parseInt(token.nextToken());
				resultInput = new BigInteger(res.toString());
			} else if (IpUtils.isIPV6Address(input.getDestinationHost())) {
				String inputHost = input.getDestinationHost();
				String[] destinationHostArr = inputHost.split("\\::");
				String[] destinationHostlength = inputHost.split("\\:");

				if (destinationHostArr.length == 2) {
					inputHost = destinationHostArr[0];
					for (int i = 0; i < 9 - destinationHostlength.length; i++) {
						inputHost += ":" + "0000";
					}
					inputHost += ':' + destinationHostArr[1];
				}
				resultInput = IpUtils.getIPV6(inputHost);
			}
			if (IpUtils.isIPAddress(inputRs.getDestinationHost())) {
				StringTokenizer token = new StringTokenizer(inputRs.getDestinationHost(), ".");
				Long res = new Long(0);
				res += Integer.parseInt(token.nextToken()) << 24;
				res += Integer.parseInt(token.nextToken()) << 16;
				res += Integer.parseInt(token.nextToken()) << 8;
				res += Integer.parseInt(token.nextToken());
				resultInputRs = new BigInteger(res.toString());
			} else if (IpUtils.isIPV6Address(inputRs.getDestinationHost())) {
				String inputHost = inputRs.getDestinationHost();
				String[] destinationHostArr = inputHost.split("\\::");
				String[] destinationHostlength = inputHost.split("\\:");
				if (destinationHostArr.length == 2) {
					inputHost = destinationHostArr[0];
					for (int i = 0; i < 9 - destinationHostlength.length; i++) {
						inputHost += ":" + "0000";
					}
					inputHost += ':' + destinationHostArr[1];
				}
				resultInputRs = IpUtils.getIPV6(inputHost);
			}
			if (resultInputRs.compareTo(resultInput) == 0 && !inputRs.getForwardTrapId().equals(input.getForwardTrapId()) && inputRs.getDestinationPort().equals(input.getDestinationPort())) {
				log.error("ForwardTrap has exists in db, -{}", Utils.getLineInfo());
				message = messageSource.getMessage("common.data.exists", null, locale);
				throw new ServiceException(ErrorTag.DATA_EXISTS, message, "common.data.exists", null);
			}
		}
		// An unknown id throws DATA_MISSING. Otherwise the stored row supplies createTime.
		ForwardTrap forwardTrapDTOResult = dataServerForwardTrapService.queryForwardTrapById(input.getForwardTrapId());
		if (forwardTrapDTOResult == null) {
			log.error("ForwardTrap not existed in db, -{}", Utils.getLineInfo());
			message = messageSource.getMessage("common.data.not.exist", null, locale);
			throw new ServiceException(ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
		}
		input.setUpdateTime(new Date());
		input.setCreateTime(forwardTrapDTOResult.getCreateTime());
		dataServerForwardTrapService.updateForwardTrap(input);
		return Utils.success(input);
	}

	/**
	 * Applies the same rule as checkForwordSyslog, for traps. A stored entry with the queried host
	 * and port passes only when it carries the input's own non-null id.
	 */
	private Result<Void> checkForwardTrap(ForwardTrap input) {
		Locale locale = LocaleContextHolder.getLocale();
		String message = "";
		ForwardTrap forwardTrap = new ForwardTrap();
		forwardTrap.setDestinationHost(input.getDestinationHost());
		forwardTrap.setDestinationPort(input.getDestinationPort());
		List<ForwardTrap> forwardTraps = dataServerForwardTrapService.queryAllByPortAndHost(forwardTrap);
		if (Utils.isEmpty(forwardTraps)) {
			return Utils.success(null);
		}
		for (ForwardTrap forwardTrapDTO1 : forwardTraps) {
			if (input.getForwardTrapId() != null && input.getForwardTrapId().equals(forwardTrapDTO1.getForwardTrapId())) {
				continue;
			} else {
				log.error("ForwardTrap existed in db!, -{}", Utils.getLineInfo());
				message = messageSource.getMessage("common.data.exists", null, locale);
				throw new ServiceException(ErrorTag.DATA_EXISTS, message, "common.data.exists", null);
			}
		}
		return Utils.success(null);
	}

	/**
	 * Reads the record before deleting it, so its content can still be sent to the probes
	 * afterwards. The delete always runs. Probes are notified only when at least one probe exists
	 * and the record was found.
	 */
	@Override
	public Result<Void> removeForwardTrap(String id) throws Exception {
		Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
		ForwardTrap trapForward = dataServerForwardTrapService.queryForwardTrapById(id);
		dataServerForwardTrapService.deleteForwardTrapById(id);
		List<Probe> probes = probeDBService.queryAll();
		if (Utils.isEmpty(probes)) {
			return Utils.success(null);
		}
		if (trapForward == null) {
			return Utils.success(null);
		}
		
		List<ForwardTrap> forwardTraps = Lists.newArrayList();
		forwardTraps.add(trapForward);
		List<String> probeIds = Lists.newArrayList();
		for (Probe probe : probes) {
			probeIds.add(probe.getProbeId());
		}
		// Sends a "remove-forward-traps" task carrying the deleted trap to every probe id through
		// submitTask2CoreServerPro.
		webApiUtils.submitTask2CoreServerPro(forwardTraps, null, "remove-forward-traps", probeIds, "", null);
		return Utils.success(null);
	}

	/**
	 * Looks up the stored traps before the batch delete and skips unknown ids, so probes receive
	 * only the traps that were actually found.
	 */
	@Override
	public Result<Void> removeForwardTraps(List<String> forwardTrapIds) {
		Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
		List<ForwardTrap> forwardTraps = Lists.newArrayList();
		if (!Utils.isEmpty(forwardTrapIds)) {
			for (String forwardTrapId : forwardTrapIds) {
				ForwardTrap trapForward = dataServerForwardTrapService.queryForwardTrapById(forwardTrapId);
				if (trapForward != null) {
					forwardTraps.add(trapForward);
				}
			}
		}
		dataServerForwardTrapService.deleteForwardTraps(forwardTrapIds);
		List<Probe> probes = probeDBService.queryAll();
		// Nothing is sent when there are no probes or when none of the ids matched a stored trap.
		if (Utils.isEmpty(probes) || forwardTraps.isEmpty()) {
			return Utils.success(null);
		}
		List<String> probeIds = Lists.newArrayList();
		for (Probe probe : probes) {
			probeIds.add(probe.getProbeId());
		}
		webApiUtils.submitTask2CoreServerPro(forwardTraps, null, "remove-forward-traps", probeIds, "", null);
		return Utils.success(null);
	}

	/**
	 * A missing trap throws DATA_MISSING, as in showForwardSyslogs.
	 */
	@Override
	public Result<ForwardTrap> showForwardTraps(String id) {
		Locale locale = LocaleContextHolder.getLocale();
		String message = "";
		ForwardTrap forwardTrap = dataServerForwardTrapService.queryForwardTrapById(id);
		if (forwardTrap == null) {
			log.error("Forward trap not exists in db, -{}", Utils.getLineInfo());
			message = messageSource.getMessage("common.data.not.exist", null, locale);
			throw new ServiceException(ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
		}
		return Utils.success(forwardTrap);
	}

	/**
	 * An empty list comes back as success with a null value.
	 */
	@Override
	public Result<List<ForwardTrap>> listForwardTraps() {
		List<ForwardTrap> forwardTraps = dataServerForwardTrapService.queryAll();
		if (Utils.isEmpty(forwardTraps)) {
			return Utils.success(null);
		}
		return Utils.success(forwardTraps);
	}

	/**
	 * Error keys are chosen in this order: both key and name empty gives common.param.empty, then
	 * a missing key, a missing name, a key already stored, and a name already stored. Example: an
	 * empty key with the name "ci" fails with setting.restApiKey.key.empty.
	 */
	@Override
	public Result<RestApiKey> addRestApiKey(RestApiKey input) {
		Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
		Locale locale = LocaleContextHolder.getLocale();
		String message = "";
		if (input == null || (Utils.isEmpty(input.getKey()) && Utils.isEmpty(input.getName()))) {
			log.error("RestApiKey is null, -{}", Utils.getLineInfo());
			message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
		}
		if (Utils.isEmpty(input.getKey())) {
			log.error("RestApiKey key is null, -{}", Utils.getLineInfo());
			message = messageSource.getMessage("setting.restApiKey.key.empty", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "setting.restApiKey.key.empty", null);
		}
		if (Utils.isEmpty(input.getName())) {
			log.error("RestApiKey name is null, -{}", Utils.getLineInfo());
			message = messageSource.getMessage("common.name.empty", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.name.empty", null);
		}
		if (dataServerRestApiKeyService.checkKey(input.getKey())) {
			log.error("RestApiKey name already exist, -{}", Utils.getLineInfo());
			message = messageSource.getMessage("common.data.exists", null, locale);
			throw new ServiceException(ErrorTag.DATA_EXISTS, message, "common.data.exists", null);
		}
		RestApiKey apiKeyDB = dataServerRestApiKeyService.selectRestApiKeyByName(input.getName());
		if (apiKeyDB != null) {
			message = messageSource.getMessage("common.name.repeat", null, locale);
			throw new ServiceException(ErrorTag.DATA_EXISTS, message, "common.name.repeat", null);
		}
		// Keeps a caller-supplied id when it is non-empty and not in use. Otherwise it draws ids
		// from Utils.getUUID until one is free.
		while (dataServerRestApiKeyService.queryRestApiKeyById(input.getRestKeyId()) != null || Utils.isEmpty(input.getRestKeyId())) {
			input.setRestKeyId(Utils.getUUID());
		}
		input.setCreateTime(new Date());
		input.setUpdateTime(new Date());
		// Ownership comes from the caller: the creator name and user id are set from the base
		// class, and a new key starts with status 1.
		input.setCreateBy(this.getUser().getUserName());
		input.setUserId(this.getUserId());
		input.setStatus(1);
		dataServerRestApiKeyService.createRestApiKey(input);
		return Utils.success(input);
		
	}

	/**
	 * Returns one page of keys owned by users the caller may see. These are users of the caller's
	 * organization whose roles come from roleDBService.queryByLevel for the caller's version type
	 * and role level, plus the caller. The total comes from a separate count that uses the same
	 * user, name and creator filters.
	 */
	@Override
	public PageOutDto<RestApiKeyDTO> showRestApiKey(PagesInDto<RestApiKeyPageInDto> pagesInDto) {

		Locale locale = LocaleContextHolder.getLocale();
		// A missing filter entity is replaced by an empty one, so the name and creator filters
		// read as null.
		if (pagesInDto.getEntity() == null) {
			pagesInDto.setEntity(new RestApiKeyPageInDto());
		}
		if (pagesInDto == null || pagesInDto.getEntity() == null) {
			String message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
		}
		
		String name = pagesInDto.getEntity().getName();
		String createdBy = pagesInDto.getEntity().getCreateBy();
		Integer pageNo = pagesInDto.getPageNo();
		Integer pageSize = pagesInDto.getPageSize();
		LinkedMap<String, String> sorts = pagesInDto.getSorts();
		Integer roleLevel = this.getRoleLevel();
		String versionType = this.getVersionType();
		String orgId = this.getOrgId();
		
		List<String> roleIds = new ArrayList<>();
		List<String> userIds = new ArrayList<>();
		List<Role> roles = roleDBService.queryByLevel(versionType, roleLevel, true);
		if (!Utils.isEmpty(roles)) {
			for (Role role : roles) {
				if (role != null) {
					roleIds.add(role.getId());
				}
			}
		}
		List<com.drarano.dview8.common.model.user.User> users = userInfoDBService.queryUserInfoByRoleIds(orgId, roleIds, "userId");
		if (!Utils.isEmpty(users)) {
			for (com.drarano.dview8.common.model.user.User user : users) {
				if (user != null) {
					userIds.add(user.getUserId());
				}
			}
		}
		// Appends the caller's own id, so the caller's keys are listed even when the caller's role
		// is not among those returned by the level query.
		userIds.add(this.getUserId());
		userIds.add(this.getUserId());
		
		PageOutDto<RestApiKeyDTO> out = new PageOutDto<>();
		// Renames the client sort field createTimestamp to the stored field createTime. LinkedMap
		// keeps insertion order, so removing and re-adding moves the entry to the end. For
		// example, {createTimestamp: desc, name: asc} becomes {name: asc, createTime: desc}.
		if (sorts!=null) {
			if (sorts.containsKey("createTimestamp")) {
				String value = sorts.get("createTimestamp");
				sorts.remove("createTimestamp");
				sorts.put("createTime", value);
			}
		}
		List<RestApiKey> restApiKeyList = dataServerRestApiKeyService.queryRestApiKey(userIds, name, createdBy, pageNo, pageSize, sorts);
		
		List<RestApiKeyDTO> outList = new ArrayList<>();
		if (!Utils.isEmpty(restApiKeyList)) {
			RestApiKeyDTO dto = null;
			for (RestApiKey restApiKey : restApiKeyList) {
				dto = AssemblerUtils.getRestApiKeyDtoAssembler().toDto(restApiKey);
				outList.add(dto);
			}
		}
		out.setList(outList);
		
		// Counts every match, not just the current page, so the client can page through the
		// results.
		out.setTotal(dataServerRestApiKeyService.countRestApiKey(userIds, name,createdBy));
		
		return out;
	}

	/**
	 * The org count is fixed at 1. network is the number of network ids the caller may read, and
	 * site is the number of distinct non-empty site names among those networks. Example: three
	 * readable networks with sites "A", "A" and empty give network 3 and site 1.
	 */
	@Override
	public Map<String, Integer> listOrgHierarchyCount() {
		Map<String, Integer> countMap = new HashMap<>();
		countMap.put("org", 1);
		countMap.put("site", 0);
		countMap.put("network", 0);
		
		List<String> userNetwrokIds = this.getUserReadAuthority();
		countMap.put("network", userNetwrokIds.size());
		if (!Utils.isEmpty(userNetwrokIds)) {
			List<Network> networks = networkDBService.queryAllNetworksByNetworkIds(userNetwrokIds);
			Set<String> siteNames = new HashSet<>();
			for (Network network : networks) {
				if (network !=null && !Utils.isEmpty(network.getSite())) {
					siteNames.add(network.getSite());
				}
			}
			countMap.put("site", siteNames.size());
		}
		return countMap;
	}
	
	/**
	 * Generates a candidate key. Starting from null, the loop draws ids from Utils.getUUID until
	 * one is non-empty and not already stored. The key is only returned, not saved; addRestApiKey
	 * checks it again when it is submitted.
	 */
	@Override
	public String getRestApiKey() {
		String key= null;
		while (dataServerRestApiKeyService.checkKey(key) || Utils.isEmpty(key)) {
			key= Utils.getUUID();
		}
		return key;
	}

	/**
	 * Requires a non-empty id, a non-null status and an existing key. The status value itself is
	 * passed on without a range check. Returns true whenever no exception is thrown.
	 */
	@Override
	public Boolean modifyRestApiKeyStatus(String id, Integer status) {
		Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
		Locale locale = LocaleContextHolder.getLocale();
		String message = "";
		if (Utils.isEmpty(id) || null == status) {
			message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
		}
		RestApiKey restApiKey = dataServerRestApiKeyService.queryRestApiKeyById(id);
		if (restApiKey == null) {
			message = messageSource.getMessage("common.data.not.exist", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.data.not.exist", null);
		}
		dataServerRestApiKeyService.modifyRestApiKeyStatus(id,status);
		return true;
	}

	/**
	 * Uses the same existence rules as modifyRestApiKeyStatus. A missing key throws INVALID_VALUE
	 * with common.data.not.exist.
	 */
	@Override
	public Boolean removeRestApiKey(String id) {
		Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
		Locale locale = LocaleContextHolder.getLocale();
		String message = "";
		if (Utils.isEmpty(id)) {
			message = messageSource.getMessage("common.id.empty", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.id.empty", null);
		}
		RestApiKey restApiKey = dataServerRestApiKeyService.queryRestApiKeyById(id);
		if (restApiKey == null) {
			message = messageSource.getMessage("common.data.not.exist", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.data.not.exist", null);
		}
		dataServerRestApiKeyService.deleteRestApiKey(id);
		return true;
	}

	/**
	 * Fetches the organization with only the listed fields requested. When none is stored, it
	 * returns a placeholder named "ExampleOrg" with a random id and current timestamps. Nothing
	 * here saves that placeholder, so each such call returns a different id.
	 */
	@Override
	public Organization showOrganizationTimeZone() {
		Organization organization = dataServerOrganizationService.showOrganizationTimeZone(
				new String[] { "name", "country", "timeZone", "createTime", "updateTime" });
		if (organization == null) {
			organization = new Organization();
			organization.setCreateTime(new Date());
			organization.setUpdateTime(new Date());
			organization.setName("ExampleOrg");
			organization.setOrgId(Utils.getUUID());
			organization.setTimeZone("");
		}
		return organization;
	}
}
