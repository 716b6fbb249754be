/*
 * Validates, creates, updates, lists and deletes schedules, and every write first passes the
 * visitor-access check. Create and update both run checkScheduleParam, turn the DTO into a model
 * and fill in default effective and expiration times. They reject any plan for which ScheduleUtils
 * finds no first execution time. Update also reschedules the linked config tasks and recurring
 * report generators, then saves the schedule and refreshes its cache. Listing and task queries
 * hide linked tasks by status, by the networks the user may read and by whether the config task
 * still exists. checkScheduleOwner lets a schedule through for one fixed user id, for the shared
 * owner "PublicID" or for its stored owner.
 */
package com.drarano.dview8.webapi.service.schedule.impl;

import com.drarano.dview8.common.assembler.schedule.ScheduleDtoAssembler;
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.schedule.PeriodicPlanDto;
import com.drarano.dview8.common.dto.schedule.ScheduleDto;
import com.drarano.dview8.common.dto.schedule.StartEndTimeDto;
import com.drarano.dview8.common.enums.CacheTypeEnum;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;
import com.drarano.dview8.common.model.maintenance.SingleExecutionConfigResult;
import com.drarano.dview8.common.model.report.ReportGenerator;
import com.drarano.dview8.common.model.schedule.PeriodicPlan;
import com.drarano.dview8.common.model.schedule.Schedule;
import com.drarano.dview8.common.model.schedule.ScheduleTaskInfo;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.common.utils.ReportUtils;
import com.drarano.dview8.common.utils.ScheduleUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.maintenance.ConfigTaskDBService;
import com.drarano.dview8.database.service.schedule.ScheduleDBService;
import com.drarano.dview8.database.service.schedule.ScheduleTaskDBService;
import com.drarano.dview8.database.service.sflow.ReportGeneratorDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.service.schedule.ScheduleService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.ConfigTaskUtils;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.WebApiUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

@Service
public class ScheduleServiceImpl extends AbstractAuthorityService implements ScheduleService{

	private final static Logger log = LoggerFactory.getLogger(ScheduleServiceImpl.class);	
	
	/**
	 * Resolves the localized text carried by every ServiceException thrown here, always using the
	 * locale of the current request.
	 */
	@Autowired
	private MessageSource messageSource;
	
	@Autowired
	private ScheduleDBService scheduleDBService;
	
	@Autowired
	private ScheduleTaskDBService scheduleTaskDBService;
	
	@Autowired
	private ConfigTaskDBService configTaskDBService;
	
	@Autowired
	private ReportGeneratorDBService reportGeneratorDBService;
	
	@Autowired
	private SystemInfoConfig systemInfoConfig;
	
	@Autowired
	private WebApiUtils webApiUtils;
	
	/**
	 * Validation runs on the DTO before conversion, so a bad or duplicate name is rejected before
	 * any id or timestamp is generated.
	 */
	@Override
	public ScheduleDto create(ScheduleDto scheduleDto) {
		
		Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());

		checkScheduleParam(scheduleDto, true);
		ScheduleDtoAssembler assembler=new ScheduleDtoAssembler();
        Schedule schedule = assembler.toModel(scheduleDto);
        Locale locale = LocaleContextHolder.getLocale();
        
        // A missing effective time becomes the moment of creation, and a missing expiration time
        // becomes a fixed far-future date, so the execution-time calculation always has both
        // bounds.
        if (schedule.getEffectiveTime() == null) {
            schedule.setEffectiveTime(new Date());
        }
        if (schedule.getExpirationTime() == null) {
        	schedule.setExpirationTime(Utils.convertString2Date("2099-12-31 12:00:00"));
        }
        // One Date instance is shared so that creation and update times are identical on a new
        // schedule.
        Date date = new Date();
		schedule.setCreateTime(date);
		schedule.setUpdateTime(date);
		// A caller-supplied id is kept; only an empty one is replaced by a generated UUID.
		if(Utils.isEmpty(schedule.getId())) {
			schedule.setId(Utils.getUUID());
		}
		// A plan that can never fire inside its effective window is refused here rather than being
		// stored.
		Result<Date> result= ScheduleUtils.calculateFirstExecuteTime(schedule, false);
		if(!result.isSuccess()) {
			String message = messageSource.getMessage("schedule.not.execute", null, locale);
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,
					message,"schedule.not.execute", null);
		}
		String userId=getUserId();
		schedule.setUserId(userId);
		// Shared schedules are stored under the literal owner "PublicID" instead of the creator,
		// which lets checkScheduleOwner pass them for any user on update or delete.
		if(Boolean.TRUE.equals(schedule.getShard())) {
			schedule.setUserId("PublicID");
		}
        scheduleDBService.add(schedule);
        return assembler.toDto(schedule);
        
	}
	
	/**
	 * Throws ServiceException on the first rule that fails, checking in this order: name and time
	 * zone, id on update, then the periodic plan, effective window, name uniqueness and, on
	 * update, existence and ownership. On update it also overwrites the DTO's time zone and user
	 * id with the stored values, so callers must run it before converting the DTO to a model.
	 */
	private void checkScheduleParam(ScheduleDto schedule, boolean isAdd) {
    	
		Locale locale = LocaleContextHolder.getLocale();
    	// 计划名称和时区不能为空
    	if (schedule == null || Utils.isEmpty(schedule.getName()) || Utils.isEmpty(schedule.getTimeZone())) {
    		String message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,
					message,"common.param.empty", null);
    	}
    	
    	// 更新时ID不能为空
    	if (!isAdd && Utils.isEmpty(schedule.getId())) {
    		String message = messageSource.getMessage("common.id.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.DATA_MISSING,
					message,"common.id.empty", null);
    	}
    	
    	//校验周期计划字段
    	PeriodicPlanDto periodicPlan = schedule.getPeriodicPlan();
    	if(periodicPlan == null) {
    		String message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,
					message,"common.param.empty", null);
    	}
    	String type = periodicPlan.getType();
    	Integer recurseInterval = periodicPlan.getRecursInterval();
    	List<StartEndTimeDto> startEndTimes = periodicPlan.getTimePeriods();
    	if(Utils.isEmpty(type) || Utils.isEmpty(startEndTimes)) {
    		String message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,
					message,"common.param.empty", null);
    	}
    	
    	// Plan types are compared case-insensitively. Only Daily and Weekly need a recurrence
    	// interval: 1 to 366 for Daily and 1 to 48 for Weekly, so a Weekly interval of 52 fails
    	// with check.failed.
    	if("Daily".equalsIgnoreCase(type) || "Weekly".equalsIgnoreCase(type)) {
    		if(recurseInterval == null) {
    			String message = messageSource.getMessage("common.param.empty", null, locale);
    			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,
    					message,"common.param.empty", null);
    		}
    		if("Daily".equalsIgnoreCase(type) && 
    				(recurseInterval < 1 || recurseInterval > 366)) {
    			String message = messageSource.getMessage("common.param.check.failed", null, locale);
    			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,
    					message,"common.param.check.failed", null);
    		}
    		if("Weekly".equalsIgnoreCase(type) &&
    				(recurseInterval < 1 || recurseInterval > 48)) {
    			String message = messageSource.getMessage("common.param.check.failed", null, locale);
    			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,
    					message,"common.param.check.failed", null);
    		}
    	}
    	
    	if("Specific".equalsIgnoreCase(type) && Utils.isEmpty(periodicPlan.getSpecificDates()))  {
    		String message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,
					message,"common.param.empty", null);
    	}
    	
    	//校验每周的哪天
    	List<String> validWeeks = periodicPlan.getValidWeeks();
    	// An empty entry throws param.empty at once, while unknown values are only flagged and
    	// reported after the loop. For example, ["1","8"] passes "1", flags "8" and then throws
    	// check.failed.
    	if("Weekly".equalsIgnoreCase(type)) {
    		if(Utils.isEmpty(validWeeks)) {
    			String message = messageSource.getMessage("common.param.empty", null, locale);
    			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,
    					message,"common.param.empty", null);
    		}
    		boolean isValidWeek = true;
    		// Only the strings "1" to "7" are accepted as weekdays; numbers that are padded or
    		// written as names do not match.
    		String[] weekStr = {"1", "2", "3", "4", "5", "6", "7"};
    		List<String>  weeks = Lists.newArrayList();
    		weeks = Arrays.asList(weekStr);
    		for(String validWeek : validWeeks) {
    			if(Utils.isEmpty(validWeek)) {
    				String message = messageSource.getMessage("common.param.empty", null, locale);
        			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,
        					message,"common.param.empty", null);
    			}
    			if(!weeks.contains(validWeek)) {
    				isValidWeek = false;
    			}
    		}
    		if(!isValidWeek) {
    			String message = messageSource.getMessage("common.param.check.failed", null, locale);
    			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,
    					message,"common.param.check.failed", null);
    		}
    	}
    	
    	// Non-weekly plans without weekdays get an empty list written back to the DTO, so later
    	// code sees a list rather than null.
    	if(Utils.isEmpty(validWeeks)) {
    		validWeeks = Lists.newArrayList();
    		periodicPlan.setValidWeeks(validWeeks);
    	}
    	
    	// Months and month days are checked only when their "all" flag is explicitly false; a null
    	// flag is treated like true and skips the list check.
    	if("Monthly".equalsIgnoreCase(type)) {
    		Boolean allMonths = periodicPlan.isAllMonthed();
    		if(allMonths != null && allMonths == false) {
    			List<String> months = periodicPlan.getMonths();
        		if(Utils.isEmpty(months)) {
        			String message = messageSource.getMessage("common.param.empty", null, locale);
        			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,
        					message,"common.param.empty", null);
        		}
        		String[] monthStr = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
        		List<String> monthList = Lists.newArrayList();
        		monthList = Arrays.asList(monthStr);
        		boolean isMonth = true;
        		for(String month : months) {
        			if(Utils.isEmpty(month)) {
        				String message = messageSource.getMessage("common.param.empty", null, locale);
            			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,
            					message,"common.param.empty", null);
        			}
        			if(!monthList.contains(month)) {
        				isMonth = false;
        			}
        		}
        		if(!isMonth) {
        			String message = messageSource.getMessage("common.param.check.failed", null, locale);
        			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,
        					message,"common.param.check.failed", null);
        		}
    		}
    		Boolean allMonthDays = periodicPlan.isAllMonthDayed();
    		if(allMonthDays != null && allMonthDays == false) {
    			List<String> monthDays = periodicPlan.getMonthDays();
    			if(Utils.isEmpty(monthDays)) {
        			String message = messageSource.getMessage("common.param.empty", null, locale);
        			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,
        					message,"common.param.empty", null);
        		}
        		// Month days accept "1" to "31" plus the keyword "Last"; any other value, such as
        		// "32", ends in check.failed.
        		String[] monthDayStr = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", 
        				"13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", 
        				"26", "27", "28", "29", "30", "31", "Last"};
        		List<String> monthDayList = Lists.newArrayList();
        		monthDayList = Arrays.asList(monthDayStr);
        		boolean isMonthDay = true;
        		for(String monthDay : monthDays) {
        			if(Utils.isEmpty(monthDay)) {
        				String message = messageSource.getMessage("common.param.empty", null, locale);
            			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,
            					message,"common.param.empty", null);
        			}
        			if(!monthDayList.contains(monthDay)) {
        				isMonthDay = false;
        			}
        		}
        		if(!isMonthDay) {
        			String message = messageSource.getMessage("common.param.check.failed", null, locale);
        			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,
        					message,"common.param.check.failed", null);
        		}
    		}
    	}
    	
    	// 校验生效时间和失效时间
    	Date effectiveTime = schedule.getEffectiveTime();
    	// Both millisecond timestamps must be present and nonzero, in addition to the effective
    	// Date.
    	Long effectiveTimeStamp = schedule.getEffectiveTimestamp();
    	Long expirationTimeStamp = schedule.getExpirationTimestamp();
    	if (effectiveTime == null
    			|| expirationTimeStamp == null || effectiveTimeStamp == null) {
    		String message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,
					message,"common.param.empty", null);
    	}
    	if (expirationTimeStamp.intValue() == 0 || effectiveTimeStamp.intValue() == 0) {
    		String message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,
					message,"common.param.empty", null);
    	}
    	
    	// 名字不能重复
    	List<Schedule> list = scheduleDBService.queryByName(schedule.getName(), null);
    	// The name lookup is unfiltered, so on create any existing schedule with the same name,
    	// owned by anyone, blocks the new one.
    	if (isAdd && !Utils.isEmpty(list)) {
    		String message = messageSource.getMessage("common.name.repeat", null, locale);
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,
					message,"common.name.repeat", null);
    	}
    	if (!isAdd) {
    		Schedule scheduleDB = scheduleDBService.queryById(schedule.getId());
    		if (scheduleDB == null) {
    			log.error("Schedule is not exist");
    			String message = messageSource.getMessage("common.data.not.exist", null, locale);
    			throw new ServiceException(DViewError.ErrorTag.DATA_MISSING,
    					message,"common.data.not.exist", null);
    		}
    		checkScheduleOwner(scheduleDB, locale);
    		// On update the name is free only if nobody uses it or the single match is this
    		// schedule. Renaming schedule A to the name of schedule B finds B, whose id differs,
    		// and throws data.exists.
    		if (!Utils.isEmpty(list) 
    				&& !(list.size() == 1 && list.get(0).getId().equals(schedule.getId()))) {
    			String message = messageSource.getMessage("common.data.exists", null, locale);
    			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.data.exists", null);
    		}
    		// 保留原有时区和创建者
    		schedule.setTimeZone(scheduleDB.getTimeZone());
    		schedule.setUserId(scheduleDB.getUserId());
    	}
	
    	
	}
	
	/**
	 * Returns one page of schedule DTOs, each with the ids and count of its visible linked tasks.
	 */
	@Override
	public PageOutDto<ScheduleDto> queryWithPage(Integer pageNo, Integer pageSize, Map<String, String> sorts,
            Schedule scheduleQry) {
		PageOutDto<ScheduleDto> outDto = new PageOutDto<ScheduleDto>();
		ScheduleDtoAssembler scheduleDtoAssembler = new ScheduleDtoAssembler();
		// Every user except the one fixed id is limited to schedules whose user id matches their
		// own.
		if(!"59171d56-e6b4-4789-90ff-a7a27fd48548".equals(getUserId())) {
			scheduleQry.setUserId(getUserId());			
		}
		List<Schedule> schedules = scheduleDBService.queryWithPage(pageNo, pageSize, sorts, scheduleQry);
		// The total is counted before the execution-time filter below, which then subtracts only
		// the schedules it drops from this page.
		long total = scheduleDBService.countWithPage(scheduleQry);
		List<ScheduleDto> dtos = new ArrayList<ScheduleDto>();
		Date expireDate = scheduleQry.getExpirationTime();
		Date effectiveDate = scheduleQry.getEffectiveTime();
		
		List<String> scheduleIds = schedules.stream().map(e -> e.getId()).collect(Collectors.toList());
		// Linked tasks for the whole page are loaded in one query and grouped by schedule id,
		// rather than queried per schedule.
		List<ScheduleTaskInfo> list = scheduleTaskDBService.queryByScheduleIds(scheduleIds);
		Map<String, List<ScheduleTaskInfo>> scheduleTaskToMap = Maps.newHashMap();
		//查询用户能够看到的发现
		List<String> readNetworIds = getUserReadAuthority();
		//用户能够看到的配置任务
		List<String> configTypes = Lists.newArrayList();
		configTypes.add("Advanced Config");
		configTypes.add("Quick Config");
		configTypes.add("Backup");
		configTypes.add("Restore");
		configTypes.add("Firmware Upgrade");
		
		//查询用户能够看到的配置
		List<String> businessIds = list.stream().map(e -> e.getBusinessId()).collect(Collectors.toList());
		// Config tasks are fetched in one batch and indexed by id, so a config-type schedule task
		// counts only when its referenced config task is returned here.
		List<ConfigTask> configTasks = configTaskDBService.queryConfigTaskByIds(businessIds);
		Map<String, ConfigTask> configTaskMap = Maps.newHashMap();
		for(ConfigTask configTask : configTasks) {
			configTaskMap.put(configTask.getConfigTaskId(), configTask);
		}
		for(ScheduleTaskInfo scheduleTaskInfo : list) {
			String businessId = scheduleTaskInfo.getBusinessId();
			String status = scheduleTaskInfo.getStatus();
			// The visibility rules match listScheduleTaskInfoById: tasks with status "3" are
			// hidden, discovery tasks need a readable network id and config tasks need an existing
			// config task. Every other business type is always shown.
			if("3".equalsIgnoreCase(status)) {
				continue;
			}
			if("Discovery device".equals(scheduleTaskInfo.getBusinessType())) {
				if(readNetworIds.contains(businessId)) {
					recordScheduleInfoToMap(scheduleTaskToMap, scheduleTaskInfo);
				}
				continue;
			}
			if(configTypes.contains(scheduleTaskInfo.getBusinessType())) {
				if(configTaskMap.containsKey(businessId)) {
					ConfigTask configTask = configTaskMap.get(businessId);
					if(configTask != null) {
						recordScheduleInfoToMap(scheduleTaskToMap, scheduleTaskInfo);
					}
				}
				continue;
			}
			
			recordScheduleInfoToMap(scheduleTaskToMap, scheduleTaskInfo);
		}
		
		for(Schedule schedule : schedules) {
			// When the query gives an expiration time but no effective time, schedules with no
			// execution time left from now are dropped and the total is lowered by one for each.
			if (expireDate != null && effectiveDate == null) {
				Result<Date> resDate = ScheduleUtils.calculateExecuteTimeFromNow(schedule);
				if (!resDate.isSuccess() && resDate.getValue() == null) {
					total--;
					continue;
				}
			}
				ScheduleDto scheduleDto = scheduleDtoAssembler.toDto(schedule);
				String scheduleId = scheduleDto.getId();
				List<ScheduleTaskInfo> scheduleTaskInfos = Lists.newArrayList();
				List<String> taskIds = Lists.newArrayList();
				if(scheduleTaskToMap.containsKey(scheduleId)) {
					scheduleTaskInfos = scheduleTaskToMap.get(scheduleId);
				}
				if(Utils.isEmpty(scheduleTaskInfos)) {
					scheduleDto.setTaskCount(0);
				}
				// The task count equals the number of non-null task ids, so a schedule with no
				// visible tasks reports 0.
				taskIds = scheduleTaskInfos.stream().filter(x -> x.getId() != null)
						.map(x -> x.getId()).collect(Collectors.toList());
				scheduleDto.setTaskIds(taskIds);
				scheduleDto.setTaskCount(taskIds.size());
				dtos.add(scheduleDto);	
			
			
		}
		outDto.setList(dtos);
		outDto.setTotal(total);
		return outDto;
	}
	
	/**
	 * Groups tasks by schedule id, creating the list for an id on first sight and appending
	 * afterwards.
	 */
	private void recordScheduleInfoToMap(Map<String, List<ScheduleTaskInfo>> scheduleTaskToMap, ScheduleTaskInfo scheduleTaskInfo) {
		String scheduleId = scheduleTaskInfo.getScheduleId();
		if(scheduleTaskToMap.containsKey(scheduleId)) {
			scheduleTaskToMap.get(scheduleId).add(scheduleTaskInfo);
		}else {
			List<ScheduleTaskInfo> scheduleTaskInfoList = Lists.newArrayList();
			scheduleTaskInfoList.add(scheduleTaskInfo);
			scheduleTaskToMap.put(scheduleId, scheduleTaskInfoList);
		}
	}
	
	/**
	 * Updates a schedule only if its plan has a first execution time and still has one from the
	 * current moment on. It then reschedules the linked tasks, saves the schedule and refreshes
	 * the schedule cache.
	 */
	@Override
	public void modifyById(ScheduleDto scheduleDto) throws Exception {
		
		Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());

		// This call also copies the stored time zone and owner onto the DTO, so the model built
		// next keeps them whatever the caller sent.
		checkScheduleParam(scheduleDto, false);
		Locale locale = LocaleContextHolder.getLocale();
		ScheduleDtoAssembler assembler=new ScheduleDtoAssembler();
        Schedule schedule = assembler.toModel(scheduleDto);
        if (schedule.getEffectiveTime() == null) {
            schedule.setEffectiveTime(new Date());
        }
        if (schedule.getExpirationTime() == null) {
        	schedule.setExpirationTime(Utils.convertString2Date("2099-12-31 12:00:00"));
        }
		schedule.setUpdateTime(new Date());
		Result<Date> result= ScheduleUtils.calculateFirstExecuteTime(schedule, false);
		if(!result.isSuccess()) {
			String message = messageSource.getMessage("schedule.not.execute", null, locale);
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,
					message,"schedule.not.execute", null);
		}
		
		// 从当前时间起必须还能执行
		if (result.isSuccess()) {
			Result<Date> resultRes = ScheduleUtils.calculateExecuteTimeFromNow(schedule);
			if (!resultRes.isSuccess()) {
				String message = messageSource.getMessage("schedule.not.execute", null, locale);
				throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,
						message,"schedule.not.execute", null);
			}
		}
		
		//修改定时任务的开始执行时间
		this.updateTaskNextExecuteTime(schedule);
		
        scheduleDBService.modifyById(schedule.getId(), schedule);
        // Cache refresh comes last so that it reflects the row just written.
        webApiUtils.updateCSCaches(Lists.newArrayList(schedule.getId()),CacheTypeEnum.SCHEDULE);
	}

	/**
	 * Moves tasks with status "1" or "2" to the schedule's next execution time from now. It does
	 * nothing when there are no such tasks or no next time can be computed.
	 */
	private void updateTaskNextExecuteTime(Schedule schedule) {
		
		List<ScheduleTaskInfo> scheduleTaskInfos = scheduleTaskDBService.queryByScheduleId(schedule.getId(), "1");
		scheduleTaskInfos.addAll(scheduleTaskDBService.queryByScheduleId(schedule.getId(), "2"));
		if(Utils.isEmpty(scheduleTaskInfos)) {
			return;
		}
		
		//执行周期
		String type = null;
		// The plan type, possibly null, becomes the frequency of rescheduled recurring reports.
		PeriodicPlan periodicPlan = schedule.getPeriodicPlan();
		if(periodicPlan != null) {
			type = periodicPlan.getType();
		}
		
		Result<Date> result = ScheduleUtils.calculateExecuteTimeFromNow(schedule);
		if(!result.isSuccess()) {
			return;
		}
		Date nextExuteDate =  result.getValue();
		for(ScheduleTaskInfo scheduleTaskInfo : scheduleTaskInfos) {
			String businessType = scheduleTaskInfo.getBusinessType();
			// Discovery and alarm tasks are left as they are.
			if("Discovery device".equals(businessType)
					|| "Device Alarm".equals(businessType)) {
				continue;
			}
			if("Scheduled Report".equals(scheduleTaskInfo.getBussinessFunction())) {
				//更新定时报告任务
				ReportGenerator reportGenerator = reportGeneratorDBService.queryReportGeneratorById(scheduleTaskInfo.getBusinessId());
				if(reportGenerator == null) {
					continue;
				}
				Boolean recurrent = reportGenerator.getRecurrent();
				// Only recurring reports are moved. Their report window is recomputed from the
				// time span and the schedule's time zone unless the span is "customized", which
				// keeps its own start and end.
				if(recurrent != null && recurrent) {
					List<ReportGenerator> reportGenerators = Lists.newArrayList();
					reportGenerator.setNextExecuteTime(nextExuteDate);
					String timeSpan = reportGenerator.getTimeSpan();
					if(!"customized".equalsIgnoreCase(timeSpan)) {
						reportGenerator.setStartTime(ReportUtils.computeReportStartTime(reportGenerator.getTimeSpan(), nextExuteDate, schedule.getTimeZone()));
						reportGenerator.setEndTime(ReportUtils.computeReportEndTime(reportGenerator.getTimeSpan(), nextExuteDate, schedule.getTimeZone()));
					}
					reportGenerator.setFrequency(type);
					reportGenerators.add(reportGenerator);
					reportGeneratorDBService.updateReportGenerators(reportGenerators);
				}
			}
			// Reports then go through the same config-task lookup by business id, and every task
			// type is skipped when no config task has that id.
			ConfigTask task = configTaskDBService.queryConfigTaskById(scheduleTaskInfo.getBusinessId());
			if(task == null) {
				continue;
			}
			// 快速配置和高级配置只更新下次执行时间和开始时间
			if("Quick Config".equals(task.getConfigType()) 
					|| "Advanced Config".equals(task.getConfigType())) {
				task.setNextExecuteTime(nextExuteDate);
				task.setStartTime(nextExuteDate);
				configTaskDBService.updateConfigTasks(Lists.newArrayList(task), new String[] {"nextExecuteTime","startTime"});
				continue;
			}
			List<SingleExecutionConfigResult> allConfigResults = task.getAllConfigResults();
			if(Utils.isEmpty(allConfigResults)) {
				continue;
			}
			// Other config types are rescheduled only when their latest execution result is
			// neither Delivering nor Delivered, so a run already in progress keeps its times.
			String deliverStatus = allConfigResults.get(allConfigResults.size() - 1).getDeliverStatus();
			if(! ("Delivering".equals(deliverStatus) 
					|| "Delivered".equals(deliverStatus))) {
				if(!result.isSuccess()) {
					continue;
				}
				task.setNextExecuteTime(nextExuteDate);
				task.setStartTime(nextExuteDate);
				String executeTime = Utils.convertDate2String(nextExuteDate);
				// The latest result and each device result under it are rewritten with the new
				// execute time and the status derived from the task. That same status becomes the
				// task's latestResult, and then the task, the schedule task and the device results
				// are saved.
				SingleExecutionConfigResult configResult = allConfigResults.get(allConfigResults.size() - 1);
				configResult.setExecuteTime(executeTime);
				String devlierStatus = ConfigTaskUtils.transformDevilerStatus(task, task.getConfigType());
				configResult.setDeliverStatus(devlierStatus);
				for(DeviceConfigResult result1 : configResult.getConfigResults()) {
					result1.setExecuteTime(executeTime);
					result1.setDeliverStatus(devlierStatus);
				}
				task.setLatestResult(devlierStatus);
				configTaskDBService.updateConfigTasks(Lists.newArrayList(task), new String[] {"allConfigResults","nextExecuteTime","startTime", "latestResult"});
				scheduleTaskDBService.updateScheculeTask(scheduleTaskInfo);
				ConfigTaskUtils.updateDeviceLatestResult(task, false);
			}
		}
		
	}

	/**
	 * Rejects an empty id but returns whatever the database lookup gives, which may be null; no
	 * ownership check is made here.
	 */
	@Override
	public Schedule queryById(String id) {
		Locale locale = LocaleContextHolder.getLocale();
		if(Utils.isEmpty(id)) {
			log.error("Schedule id is empty");
			String message = messageSource.getMessage("common.id.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,
					message,"common.id.empty", null);
		}
		return scheduleDBService.queryById(id);
	}

	/**
	 * 删除计划任务，如果相关联的有执行未结束的任务，不允许删除计划
    * @param id
    * @return Boolean
     */
	@Override
	public Boolean deleteById(String id) {

		Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());

		// Checks run in order: id present, schedule exists, caller may act on it, no task with
		// status "1" or "2", and no report generator referencing it. Only after all pass are the
		// status "3" tasks removed one by one, followed by the schedule itself.
		Locale locale = LocaleContextHolder.getLocale();
		if(Utils.isEmpty(id)) {
			log.error("Schedule id is empty");
			String message = messageSource.getMessage("common.id.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,
					message,"common.id.empty", null);
		}
		
		Schedule schedule = scheduleDBService.queryById(id);
		if(schedule == null) {
			log.error("Schedule is not exist");
			String message = messageSource.getMessage("common.data.not.exist", null, locale);
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,
					message,"common.data.not.exist", null);
		}
		checkScheduleOwner(schedule, locale);
		
		//有效或暂停的任务存在时不允许删除
		List<ScheduleTaskInfo> activeTasks = scheduleTaskDBService.queryByScheduleId(id, "1");
		activeTasks.addAll(scheduleTaskDBService.queryByScheduleId(id, "2"));
		if(!Utils.isEmpty(activeTasks)) {
			String message = messageSource.getMessage("schedule.data.refer.task", null, locale);
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,
					message,"schedule.data.refer.task", null);
		}
		
		//查询当前是否被周期报告所引用
		boolean isReportGenerator = reportGeneratorDBService.queryByScheduleId(id);
		if(isReportGenerator) {
			String message = messageSource.getMessage("schedule.data.refer.report", null, locale);
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,
					message,"schedule.data.refer.report", null);
		}
		
		//删除非有效的关联的任务
		List<ScheduleTaskInfo> endTasks = scheduleTaskDBService.queryByScheduleId(id, "3");
		for(ScheduleTaskInfo scheduleTaskInfo : endTasks) {
			scheduleTaskDBService.deleteScheduleTask(scheduleTaskInfo.getId());
		}
		scheduleDBService.deleteById(id);
		return true;
	}

	/**
	 * Passes for the fixed user id, for schedules owned by "PublicID" or when the caller owns the
	 * schedule. Otherwise it throws the same data.not.exist error as a missing schedule, so a
	 * schedule the caller does not own looks absent.
	 */
	private void checkScheduleOwner(Schedule scheduleDB, Locale locale) {
		String userId = getUserId();
		String ownerId = scheduleDB.getUserId();
		if ("59171d56-e6b4-4789-90ff-a7a27fd48548".equals(userId) || "PublicID".equals(ownerId)
				|| (userId != null && userId.equals(ownerId))) {
			return;
		}
		String message = messageSource.getMessage("common.data.not.exist", null, locale);
		throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,
				message,"common.data.not.exist", null);
	}

	/**
	 * Delegates paging of tasks for the given schedule ids to the database service without
	 * visibility filtering. Only a null input object is rejected; a null id list is passed through
	 * as is.
	 */
	@Override
	public PageOutDto<ScheduleTaskInfo> pageScheduleTaskinfoByIds(PagesInDto<List<String>> inDto) {
		Locale locale = LocaleContextHolder.getLocale();
		if(inDto == null) {
			log.error("Input paramter is empty");
			String message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,
					message,"common.param.empty", null);
		}
		List<String> scheduleIds = inDto.getEntity();
		Integer pageNo = inDto.getPageNo();
		Integer pageSize = inDto.getPageSize();
		Map<String,String> sorts=inDto.getSorts();
		PageUtils<ScheduleTaskInfo>  pages = scheduleTaskDBService.pageScheduleTaskinfoByIds(scheduleIds, pageNo, pageSize, sorts);
		PageOutDto<ScheduleTaskInfo> pageOutDto=new PageOutDto<ScheduleTaskInfo>();
		// The page total is narrowed to an int for the output DTO.
		pageOutDto.setTotal(pages.getTotal().intValue());
		pageOutDto.setList(pages.getContent());
		return pageOutDto;
	}

	@Override
	public List<ScheduleTaskInfo> listScheduleTaskInfoById(String id) {
		Locale locale = LocaleContextHolder.getLocale();
		if(Utils.isEmpty(id)) {
			log.error("Input paramter is empty");
			String message = messageSource.getMessage("common.id.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,
					message,"common.id.empty", null);
		}
		List<ScheduleTaskInfo> resultList = Lists.newArrayList(); 
		List<ScheduleTaskInfo> list = scheduleTaskDBService.queryByScheduleId(id, null);
		if(Utils.isEmpty(list)) {
			return resultList;
		}
		List<String> readNetworIds =  getUserReadAuthority();
		List<String> configTypes = Lists.newArrayList();
		configTypes.add("Advanced Config");
		configTypes.add("Quick Config");
		configTypes.add("Backup");
		configTypes.add("Restore");
		configTypes.add("Firmware Upgrade");
		for(ScheduleTaskInfo scheduleTaskInfo : list) {
			String status = scheduleTaskInfo.getStatus();
			if("3".equalsIgnoreCase(status)) {
				continue;
			}
			if("Discovery device".equals(scheduleTaskInfo.getBusinessType())) {
				if(readNetworIds.contains(scheduleTaskInfo.getBusinessId())) {
					resultList.add(scheduleTaskInfo);
				}
				continue;
			}
			if(configTypes.contains(scheduleTaskInfo.getBusinessType())) {
				// Unlike queryWithPage, each config-type task costs its own config-task lookup
				// here.
				ConfigTask configTask = configTaskDBService.queryConfigTaskById(scheduleTaskInfo.getBusinessId());
				if(configTask != null) {
					resultList.add(scheduleTaskInfo);
				}
				continue;
			}
			
			resultList.add(scheduleTaskInfo);
		}
		return resultList;
	}

	/**
	 * Deletes the ids in order through deleteById, so each one gets the full checks. The first id
	 * that throws stops the loop and later ids are not attempted.
	 */
	@Override
	public Boolean deleteByIds(List<String> ids) {
		
		Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());

		Locale locale = LocaleContextHolder.getLocale();
		if(Utils.isEmpty(ids)) {
			log.error("Schedule ids  empty");
			String message = messageSource.getMessage("common.id.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,
					message,"common.id.empty", null);
		}
		for(String id : ids) {
			this.deleteById(id);
		}
		return true;
	}
	
}
