/*
 * Implements the range-schedule service: it creates, updates, pages, reads and deletes time-window
 * schedules, and reports which PoE port plans, notification rules and batch alarm settings refer
 * to a schedule. Writes pass through checkRangeScheduleParam for field, weekday and
 * name-uniqueness checks, then through checkExecuteTime to reject windows that would never run,
 * before reaching ScheduleRangeDBService. Ownership rests on the current user id from
 * AbstractAuthorityService: shared records are stored under "PublicID" and any user may act on
 * them, while other records are limited to their owner and the one hard-coded user id. The same
 * reference lookups feed the per-row counts in paging, the detail listing and the delete guard,
 * and port lists are compressed into range text such as "1-3,5".
 */
package com.drarano.dview8.webapi.service.schedule.impl;

import com.drarano.dview8.common.assembler.schedule.ScheduleRangeDtoAssembler;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.schedule.ScheduleRangeDto;
import com.drarano.dview8.common.dto.schedule.StartEndTimeDto;
import com.drarano.dview8.common.enums.CacheTypeEnum;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.alarm.MonitorAlarmSetting;
import com.drarano.dview8.common.model.alarm.MonitorBatchAlarmSetting;
import com.drarano.dview8.common.model.alarm.PortAlarmSetting;
import com.drarano.dview8.common.model.alarm.PortBatchAlarmSetting;
import com.drarano.dview8.common.model.alarm.PortDevicesRef;
import com.drarano.dview8.common.model.alarm.SyslogAlarmSetting;
import com.drarano.dview8.common.model.alarm.SyslogBatchAlarmSetting;
import com.drarano.dview8.common.model.alarm.TrapAlarmSetting;
import com.drarano.dview8.common.model.alarm.TrapBatchAlarmSetting;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.notification.NotificationRule;
import com.drarano.dview8.common.model.schedule.ScheduleRange;
import com.drarano.dview8.common.model.schedule.ScheduleTaskInfo;
import com.drarano.dview8.common.model.schedule.StartEndTime;
import com.drarano.dview8.common.utils.ScheduleUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.alarm.MonitorBatchAlarmSettingDBService;
import com.drarano.dview8.database.service.alarm.PortBatchAlarmSettingDBService;
import com.drarano.dview8.database.service.alarm.SyslogBatchAlarmSettingDBService;
import com.drarano.dview8.database.service.alarm.TrapBatchAlarmSettingDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.notification.NotificationRuleDBService;
import com.drarano.dview8.database.service.schedule.ScheduleRangeDBService;
import com.drarano.dview8.database.service.schedule.ScheduleTaskDBService;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.event.ScheduleRangeOutDto;
import com.drarano.dview8.webapi.dto.output.system.ScheduleRangeAlarmReference;
import com.drarano.dview8.webapi.dto.output.system.ScheduleRangeReferenceOutDto;
import com.drarano.dview8.webapi.service.schedule.ScheduleRangeService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.WebApiUtils;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * Spring service that holds no per-request state of its own; the caller identity comes from
 * getUserId() of the parent class on every call, so the singleton can serve many requests at once.
 */
@Service
public class ScheduleRangeServiceImpl extends AbstractAuthorityService implements ScheduleRangeService {

	private static final Logger log = LoggerFactory.getLogger(ScheduleRangeServiceImpl.class);

	@Autowired
	private ScheduleRangeDBService scheduleRangeDBService;

	@Autowired
	private MessageSource messageSource;

	@Autowired
	private ScheduleTaskDBService scheduleTaskDBService;

	@Autowired
	private NotificationRuleDBService notificationRuleDBService;

	@Autowired
	private MonitorBatchAlarmSettingDBService monitorBatchAlarmSettingDBService;

	@Autowired
	private PortBatchAlarmSettingDBService portBatchAlarmSettingDBService;

	@Autowired
	private SyslogBatchAlarmSettingDBService syslogBatchAlarmSettingDBService;

	@Autowired
	private TrapBatchAlarmSettingDBService trapBatchAlarmSettingDBService;

	@Autowired
	private DeviceDBService deviceDBService;
	
	@Autowired
	private SystemInfoConfig systemInfoConfig;
	
	@Autowired
	private WebApiUtils webApiUtils;

	@Override
	public ScheduleRangeDto create(ScheduleRangeDto scheduleDto) {
		// Visitor accounts are stopped here, before any validation or database access happens.
		Utils.checkVisitorCanAccess(this.getUserId(),systemInfoConfig.getAccessMode());
		// Validation runs on the DTO before conversion and also rejects a name that is already in
		// use.
		checkRangeScheduleParam(scheduleDto, true);
		ScheduleRangeDtoAssembler assembler = new ScheduleRangeDtoAssembler();
		// 对象转换
		ScheduleRange schedule = assembler.toModel(scheduleDto);
		// 添加创建、修改时间信息
		Date date = new Date();
		// Create and update times share one Date, so a new record shows identical timestamps.
		schedule.setCreateTime(date);
		schedule.setUpdateTime(date);
		// A client-supplied id is kept; a generated UUID is used only when the id is null or
		// empty.
		if (Utils.isEmpty(schedule.getId())) {
			// 生成主键
			schedule.setId(Utils.getUUID());
		}
		// 校验是否会执行
		checkExecuteTime(schedule);
	    // The execution check runs before the owner is set, so a window that never fires is
	    // rejected without writing anything.
	    String userId = this.getUserId();
		schedule.setUserId(userId);
		// Shared schedules get the owner "PublicID", which checkScheduleOwner lets any user modify
		// or delete.
		if (Boolean.TRUE.equals(schedule.getShard())) {
			// 说明是全局数据
			schedule.setUserId("PublicID");
		}
		// 插入数据
		scheduleRangeDBService.add(schedule);
		// The returned DTO is rebuilt from the stored model, so it carries the generated id, the
		// times and the owner.
		return assembler.toDto(schedule);
	}

	/**
	 * Range Schedule 参数校验
	 * 
	 * @param scheduleDto
	 * @param isAdd       区分新增还是修改 true-新增，另一个是修改
	 */
	private void checkRangeScheduleParam(ScheduleRangeDto scheduleDto, boolean isAdd) {
		// Each failure below throws a ServiceException at the first problem found, so only one
		// error reaches the caller.
		Locale locale = LocaleContextHolder.getLocale();
		// Name, time zone and time period are all required; a null DTO is reported the same way as
		// a missing field.
		if (scheduleDto == null || Utils.isEmpty(scheduleDto.getName()) || Utils.isEmpty(scheduleDto.getTimeZone())
				|| scheduleDto.getTimePeriod() == null) {
			String message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.param.empty", null);
		}
		// At least one weekday is required; an empty entry inside the list is rejected with the
		// same message.
		List<String> validWeeks = scheduleDto.getValidWeeks();
		if (Utils.isEmpty(validWeeks)) {
			String message = messageSource.getMessage("range.weekdays.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "range.weekdays.empty", null);
		}
		boolean isValidWeek = true;
		// Only these exact, case-sensitive abbreviations are accepted: "Tue" or "mon" fail the
		// check, while "Tues" passes.
		String[] weekStr = { "Mon", "Tues", "Wed", "Thur", "Fri", "Sat", "Sun" };
		List<String> weeks = Lists.newArrayList();
		weeks = Arrays.asList(weekStr);
		// The loop does not stop at an unknown day; it records the failure and keeps scanning, so
		// an empty entry later in the list still wins with its own message.
		for (String validWeek : validWeeks) {
			if (Utils.isEmpty(validWeek)) {
				String message = messageSource.getMessage("range.weekdays.empty", null, locale);
				throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "range.weekdays.empty", null);
			}
			if (!weeks.contains(validWeek)) {
				isValidWeek = false;
			}
		}
		// 无效指定
		if (!isValidWeek) {
			String message = messageSource.getMessage("common.param.check.failed", null, locale);
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.param.check.failed", null);
		}
		// Both start and end times of the daily period must be present; their format is not
		// checked here.
		StartEndTimeDto startEndTimeDto = scheduleDto.getTimePeriod();
		String startTime = startEndTimeDto.getStartTime();
		String endTime = startEndTimeDto.getEndTime();
		if (Utils.isEmpty(startTime) || Utils.isEmpty(endTime)) {
			String message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.param.empty", null);
		}
		// effectiveTime and both epoch timestamps are required; a timestamp whose int value is 0
		// is treated as missing too.
		Date effectiveTime = scheduleDto.getEffectiveTime();
		Long effectiveTimeStamp = scheduleDto.getEffectiveTimestamp();
		Long expireTimeStamp = scheduleDto.getExpirationTimestamp();
		if (effectiveTime == null || effectiveTimeStamp == null || expireTimeStamp == null) {
			String message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.param.empty", null);
		}
		if (effectiveTimeStamp.intValue() == 0 || expireTimeStamp.intValue() == 0) {
			String message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.param.empty", null);
		}
		// 根据名字查询schedule集合
		List<ScheduleRange> list = scheduleRangeDBService.queryByName(scheduleDto.getName(), null);
		// 修改
		if (!isAdd) {
			if (Utils.isEmpty(scheduleDto.getId())) {
				String message = messageSource.getMessage("common.id.empty", null, locale);
				throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.id.empty", null);
			}
			// The stored record must exist; its owner is copied onto the DTO so that the assembler
			// keeps the original owner on update.
			ScheduleRange scheduleRange = scheduleRangeDBService.queryById(scheduleDto.getId());
			if (scheduleRange == null) {
				String message = messageSource.getMessage("common.data.not.exist", null, locale);
				throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.data.not.exist", null);
			} else {
				scheduleDto.setUserId(scheduleRange.getUserId());
			}
			// 判断集合中的元素是否一致
			if (!Utils.isEmpty(list) && !(list.size() == 1 && list.get(0).getId().equals(scheduleDto.getId()))) {
				// An update keeps its name only when no record has it, or the single match is this
				// same id; with matches ["A"] and id "A" it passes, with ["A","B"] it fails.
				String message = messageSource.getMessage("common.data.exists", null, locale);
				throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.data.exists", null);
			}
		}

		// 新增
		if (isAdd && !Utils.isEmpty(list)) {
			// On create any existing record with this name rejects the request, including one
			// owned by another user.
			String message = messageSource.getMessage("common.name.repeat", null, locale);
			throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.name.repeat", null);
		}

	}

	/**
	 * 判断range信息是否会执行
	 * 
	 * @param schedule
	 */
	private void checkExecuteTime(ScheduleRange schedule) {
		// Converts the stored effective and expiration times by the zone's minute offset from
		// ScheduleUtils.transformTimeZone, so the weekday windows are generated in the schedule's
		// own zone.
		Locale locale = LocaleContextHolder.getLocale();
		List<String> validWeeks = schedule.getValidWeeks();
		String timeZone = schedule.getTimeZone();
		int timeZoneInter = ScheduleUtils.transformTimeZone(timeZone);
		Date effectiveDate = Utils.convertTimeByMinuteInterval(schedule.getEffectiveTime(), timeZoneInter);
		Date expiredDate = Utils.convertTimeByMinuteInterval(schedule.getExpirationTime(), timeZoneInter);

		// 超过7天一定会执行
		if (expiredDate.getTime() - effectiveDate.getTime() > 604800000L) {
			// 604800000 ms is 7 × 24 × 60 × 60 × 1000, one full week; a span longer than that
			// contains every weekday at least once, so it is accepted without generating windows.
			return;
		}
		// scheduleDates collects the start/end pairs that generateScheduleDate produces for each
		// selected weekday inside the span.
		List<StartEndTime> scheduleDates = Lists.newArrayList();
		StartEndTime startEndTime = schedule.getTimePeriod();
		String start = startEndTime.getStartTime();
		String end = startEndTime.getEndTime();
		// Weekdays map to the numbers passed on: Sun 0, Mon 1, Tues 2, Wed 3, Thur 4, Fri 5, Sat
		// 6; each selected day adds its windows to the same list.
		if (validWeeks.contains("Sun")) {
			scheduleRangeDBService.generateScheduleDate(scheduleDates, effectiveDate, expiredDate, start, end, 0,false);
		}
		if (validWeeks.contains("Mon")) {
			scheduleRangeDBService.generateScheduleDate(scheduleDates, effectiveDate, expiredDate, start, end, 1,false);
		}

		if (validWeeks.contains("Tues")) {
			scheduleRangeDBService.generateScheduleDate(scheduleDates, effectiveDate, expiredDate, start, end, 2,false);
		}

		if (validWeeks.contains("Wed")) {
			scheduleRangeDBService.generateScheduleDate(scheduleDates, effectiveDate, expiredDate, start, end, 3,false);
		}

		if (validWeeks.contains("Thur")) {
			scheduleRangeDBService.generateScheduleDate(scheduleDates, effectiveDate, expiredDate, start, end, 4,false);
		}

		if (validWeeks.contains("Fri")) {
			scheduleRangeDBService.generateScheduleDate(scheduleDates, effectiveDate, expiredDate, start, end, 5,false);
		}

		if (validWeeks.contains("Sat")) {
			scheduleRangeDBService.generateScheduleDate(scheduleDates, effectiveDate, expiredDate, start, end, 6,false);
		}
		// No window at all means the chosen weekdays never fall inside the effective-to-expiration
		// span, so the schedule could never run.
		if (Utils.isEmpty(scheduleDates)) {
			String message = messageSource.getMessage("schedule.not.execute", null, locale);
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "schedule.not.execute", null);
		}

		// Only end times count: the latest end among all generated windows is kept, so one window
		// still in the future is enough to pass.
		Long maxDate = 0L;
		Date currentDate = new Date();
		for (StartEndTime entity : scheduleDates) {
			// 只取结束时间进行对比,如果执行的最大时间小于当前时间的话
			String endDateTime = entity.getEndTime();
			Date endDateTmp = Utils.convertString2Date(endDateTime);
			if (endDateTmp.getTime() > maxDate) {
				maxDate = endDateTmp.getTime();
			}
		}

		// When the latest window end is already before now, the schedule has nothing left to run
		// and is rejected; with a last end 10 minutes in the past, it fails.
		if (maxDate < currentDate.getTime()) {
			String message = messageSource.getMessage("schedule.not.execute", null, locale);
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "schedule.not.execute", null);
		}

	}

	@Override
	public PageOutDto<ScheduleRangeOutDto> queryWithPage(Integer pageNo, Integer pageSize, Map<String, String> sorts,
			Map<String, Object> queryMap) {
		// 非管理员只能查询自己的数据
		if(!"59171d56-e6b4-4789-90ff-a7a27fd48548".equals(this.getUserId())){
			// This writes into the caller's queryMap, so the same owner filter also reaches
			// countWithPage just below.
			queryMap.put("userId", this.getUserId());
		}
		PageOutDto<ScheduleRangeOutDto> outDto = new PageOutDto<ScheduleRangeOutDto>();
		List<ScheduleRange> schedules = scheduleRangeDBService.queryWithPage(pageNo, pageSize, sorts, queryMap);
		long total = scheduleRangeDBService.countWithPage(queryMap);
		outDto.setTotal(total);
		List<ScheduleRangeOutDto> dtos = new ArrayList<ScheduleRangeOutDto>();
		// These keys arrive in the query map as Date objects; the cast fails if a caller passes
		// them in any other type.
		Date expireDateParam = (Date) queryMap.get("expirationTime");
		Date effectiveDateParam = (Date) queryMap.get("effectiveTime");
		if (!Utils.isEmpty(schedules)) {
			List<String> scheduleIds = schedules.stream().map(e -> e.getId()).collect(Collectors.toList());
			// 查询关联的schedule
			List<ScheduleTaskInfo> list = scheduleTaskDBService.queryByScheduleIds(scheduleIds);
			// 组装成 <scheduleid,List<scheduleTask>> map
			Map<String, List<ScheduleTaskInfo>> scheduleTaskToMap = Maps.newHashMap();
			// Groups tasks by schedule id while skipping those with status "3", the same status
			// that deleteById treats as ended and removes.
			for (ScheduleTaskInfo taskInfo : list) {
				String status = taskInfo.getStatus();
				if ("3".equalsIgnoreCase(status)) {
					continue;
				}
				String scheduleId = taskInfo.getScheduleId();
				if (scheduleTaskToMap.containsKey(scheduleId)) {
					scheduleTaskToMap.get(scheduleId).add(taskInfo);
				} else {
					List<ScheduleTaskInfo> scheduleTaskInfoList = Lists.newArrayList();
					scheduleTaskInfoList.add(taskInfo);
					scheduleTaskToMap.put(scheduleId, scheduleTaskInfoList);
				}
			}
			// The first row's time-zone interval is handed to generateScheduleDetail for every
			// row.
			int timeInterval = schedules.get(0).getTimeZoneInterval();
			Calendar calendar = Calendar.getInstance();
			ScheduleRangeOutDto scheduleRangeDto = null;
			for (ScheduleRange schedule : schedules) {
				scheduleRangeDto = new ScheduleRangeOutDto();
				// 复制属性
				BeanUtils.copyProperties(schedule, scheduleRangeDto);
				String timeZone = schedule.getTimeZone();
				int timeZoneInterval = ScheduleUtils.transformTimeZone(timeZone);
				// 本地展示的生效时间和数据库中存储的时间相差一个timezone
				Date effectiveDate = schedule.getEffectiveTime();
				Date expireDate = schedule.getExpirationTime();
				// When the query gives only an expiration time, each row is checked in memory
				// against the true end moment instead of the stored expiration alone.
				if (expireDateParam != null && effectiveDateParam == null) {
					// 说明按照过期时间进行查询
					StartEndTime startEndTime = schedule.getTimePeriod();
					// The expiration day comes from the stored date, and the clock time from the
					// period's end time converted by the zone offset, in minutes.
					Date endTimeRes = ScheduleUtils.changeDate(expireDate, startEndTime.getEndTime(), timeZoneInterval);
					SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
					String endTimeStr = format.format(endTimeRes);
					format = new SimpleDateFormat("yyyy-MM-dd");
					String  expireDateStr = format.format(expireDate);
				 
					// For example, a stored expiration day plus a converted end time of 18:00:00
					// gives "<day> 18:00:00"; when that moment falls before the requested
					// expiration, the row is dropped.
					String  endStr = expireDateStr + " " + endTimeStr; 
					Date  expiraDateReal = Utils.convertString2Date(endStr);
					if(expiraDateReal.getTime() < expireDateParam.getTime()){
						// 说明不符合条件
						continue;
					}
					
				}

				// The shown times add the zone offset in minutes to the stored value, for example
				// a +480 offset moves 00:00 to 08:00, while the timestamps keep the stored epoch
				// values.
				calendar.setTime(effectiveDate);
				calendar.add(Calendar.MINUTE, timeZoneInterval);
				Date realEffectiveDate = calendar.getTime();
				scheduleRangeDto.setEffectiveTime(realEffectiveDate);
				if (effectiveDate != null) {
					scheduleRangeDto.setEffectiveTimestamp(effectiveDate.getTime());
				}
				calendar.setTime(expireDate);
				calendar.add(Calendar.MINUTE, timeZoneInterval);
				Date realExpireDate = calendar.getTime();
				scheduleRangeDto.setExpirationTime(realExpireDate);
				if (expireDate != null) {
					scheduleRangeDto.setExpirationTimestamp(expireDate.getTime());
				}
				// 拼接信息
				String scheduleDetail = generateScheduleDetail(schedule, timeInterval, calendar);
				scheduleRangeDto.setScheduleDetail(scheduleDetail);

				// 设置关联数量
				long count = countScheduleReference(schedule.getId());
				scheduleRangeDto.setCount(count);
				dtos.add(scheduleRangeDto);
			}

		}
		outDto.setList(dtos);
		return outDto;
	}

	/**
	 * 生成详情
	 * 
	 * @param schedule
	 * @param timeInterval
	 * @param calendar
	 * @return
	 */
	private String generateScheduleDetail(ScheduleRange schedule, int timeInterval, Calendar calendar) {
		String timeZone = schedule.getTimeZone();
		List<String> validWeeks = schedule.getValidWeeks();
		StartEndTime startEndTime = schedule.getTimePeriod();

		String scheduleDetail = "The schedule happens " + "between " + startEndTime.getStartTime() + " and "
				+ startEndTime.getEndTime() + " at " + Joiner.on(",").join(validWeeks) + " " + timeZone;
		return scheduleDetail;
	}

	@Override
	public long countWithPage(Map<String, Object> queryMap) {
		return scheduleRangeDBService.countWithPage(queryMap);
	}

	@Override
	public long countAll() {
		return scheduleRangeDBService.count();
	}

	@Override
	public void modifyById(ScheduleRangeDto scheduleDto) throws Exception {
		// Visitor accounts stop here; validation then runs before any ownership or write step.
		Utils.checkVisitorCanAccess(this.getUserId(),systemInfoConfig.getAccessMode());
		checkRangeScheduleParam(scheduleDto, false);
		// Validation has already proven that the record exists, so queryById cannot return null
		// here; a non-owner gets "data not exist" rather than a permission error.
		checkScheduleOwner(scheduleRangeDBService.queryById(scheduleDto.getId()).getUserId());
		ScheduleRangeDtoAssembler assembler = new ScheduleRangeDtoAssembler();
		ScheduleRange schedule = assembler.toModel(scheduleDto);
		// The execution check runs on the converted model, so an update that makes the window
		// unreachable is refused just like a create.
		checkExecuteTime(schedule);
		// 修改updateTime
		schedule.setUpdateTime(new Date());
		// createTime is not set here, so what happens to the stored creation time depends on how
		// modifyById applies the model.
		scheduleRangeDBService.modifyById(schedule.getId(), schedule);		
		// The cache is refreshed only after the database write; a failed write throws first and
		// leaves the caches untouched.
		webApiUtils.updateCSCaches(Lists.newArrayList(schedule.getId()), CacheTypeEnum.SCHEDULE_RANGE);
	}

	@Override
	public ScheduleRange queryById(String id) {
		Locale locale = LocaleContextHolder.getLocale();
		// An empty id and an unknown id both raise DATA_MISSING, with different message keys.
		if (Utils.isEmpty(id)) {
			log.error("Schedule id is empty");
			String message = messageSource.getMessage("common.id.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.id.empty", null);
		}
		ScheduleRange scheduleRange = scheduleRangeDBService.queryById(id);
		if (scheduleRange == null) {
			log.error("Invalid schedule (id: {})", id);
			String message = messageSource.getMessage("common.data.not.exist", null, locale);
			throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
		}
		// 生成scheduleDetail
		int timeInterval = scheduleRange.getTimeZoneInterval();
		Calendar calendar = Calendar.getInstance();
		String schduleDetail = generateScheduleDetail(scheduleRange, timeInterval, calendar);
		scheduleRange.setScheduleDetail(schduleDetail);
		return scheduleRange;
	}

	@Override
	public Boolean deleteById(String id) {
		// The checks run in a fixed order: visitor access, id present, record exists, ownership,
		// tasks in status "1" or "2", other references; only when all pass do the deletes run.
		Utils.checkVisitorCanAccess(this.getUserId(),systemInfoConfig.getAccessMode());
		Locale locale = LocaleContextHolder.getLocale();
		if (Utils.isEmpty(id)) {
			log.error("Schedule id is empty");
			String message = messageSource.getMessage("common.id.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.id.empty", null);
		}
		ScheduleRange schedule = scheduleRangeDBService.queryById(id);
		if (schedule == null) {
			log.error("Schedule is not exist");
			String message = messageSource.getMessage("common.data.not.exist", null, locale);
			throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
		}
		// A schedule owned by someone else is reported as not existing, so the caller cannot learn
		// that it is there.
		checkScheduleOwner(schedule.getUserId());
		// Tasks in status "1" or "2" still use this schedule, so deletion is refused with the same
		// message as for alarm-rule references.
		List<ScheduleTaskInfo> activeTasks = scheduleTaskDBService.queryByScheduleId(id, "1");
		activeTasks.addAll(scheduleTaskDBService.queryByScheduleId(id, "2"));
		if (!Utils.isEmpty(activeTasks)) {
			String message = messageSource.getMessage("schedule.data.refer.alarm.rule", null, locale);
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "schedule.data.refer.alarm.rule",
					null);
		}

		// Any PoE device, notification rule or device in a batch alarm setting still pointing here
		// blocks the deletion.
		long count = countScheduleReference(id);
		if (count > 0) {
			String message = messageSource.getMessage("schedule.data.refer.alarm.rule", null, locale);
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "schedule.data.refer.alarm.rule",
					null);
		}
		// Tasks in status "3" are removed before the schedule itself, one by one.
		List<ScheduleTaskInfo> endTasks = scheduleTaskDBService.queryByScheduleId(id, "3");
		for (ScheduleTaskInfo scheduleTaskInfo : endTasks) {
			scheduleTaskDBService.deleteScheduleTask(scheduleTaskInfo.getId());
		}
		// 删除schedule
		scheduleRangeDBService.deleteById(id);
		return true;
	}

	/**
	 * 非管理员只能操作自己的数据或全局数据
	 *
	 * @param ownerId schedule所属用户
	 */
	private void checkScheduleOwner(String ownerId) {
		// Access passes when the caller is the hard-coded user id, when the owner is "PublicID",
		// or when caller and owner match; a null caller passes only through the first two.
		String userId = this.getUserId();
		if (!"59171d56-e6b4-4789-90ff-a7a27fd48548".equals(userId) && !"PublicID".equals(ownerId)
				&& (userId == null || !userId.equals(ownerId))) {
			String message = messageSource.getMessage("common.data.not.exist", null, LocaleContextHolder.getLocale());
			throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
		}
	}

	@Override
	public Boolean deleteByIds(List<String> ids) {
		Utils.checkVisitorCanAccess(this.getUserId(),systemInfoConfig.getAccessMode());
		Locale locale = LocaleContextHolder.getLocale();
		// A null or empty list is rejected at once; otherwise each id goes through the full
		// single-delete checks.
		if (Utils.isEmpty(ids)) {
			log.error("Schedule ids  empty");
			String message = messageSource.getMessage("common.id.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.id.empty", null);
		}
		// Ids are handled in order and the first one that throws stops the loop; schedules earlier
		// in the list have already been deleted by then.
		for (String id : ids) {
			deleteById(id);
		}
		return true;
	}

	/**
	 * 计算range schedule的关联数量
	 * 
	 * @param scheduleId id
	 * @return count
	 */
	private long countScheduleReference(String scheduleId) {
		// The total is a count of rows, not of settings: one device named in three batch settings
		// counts as one, a PoE device counts once however many ports it has, and each notification
		// rule counts once.
		long count = 0;
		count += getPoeScheduleRefers(scheduleId).size();
		count += notificationRuleDBService.countByScheduleRangeId(scheduleId);
		count += addBatchAlarmSettingRangeRefer(scheduleId).size();
		return count;
	}

	@Override
	public List<ScheduleRangeReferenceOutDto> queryScheduleRangeReferenceV2(String scheduleId) {
		// The rows come in a fixed order: PoE devices first, then notification rules, then devices
		// from batch alarm settings.
		List<ScheduleRangeReferenceOutDto> refers = new ArrayList<ScheduleRangeReferenceOutDto>();
		List<ScheduleRangeReferenceOutDto> poeRefers = getPoeScheduleRefers(scheduleId);
		refers.addAll(poeRefers);
		List<NotificationRule> notificationRuleList = notificationRuleDBService.queryByScheduleRangeId(scheduleId);
		if (!Utils.isEmpty(notificationRuleList)) {
			for (NotificationRule rule : notificationRuleList) {
				// Each row gets a fresh random UUID as its id, so row ids differ between calls for
				// the same data.
				ScheduleRangeReferenceOutDto refer = new ScheduleRangeReferenceOutDto(UUID.randomUUID().toString(),
						rule.getName(), "Notification Rule", rule.getId(), null);
				refers.add(refer);
			}
		}
		List<ScheduleRangeReferenceOutDto> referTemps = addBatchAlarmSettingRangeRefer(scheduleId);
		refers.addAll(referTemps);
		return refers;
	}

	/**
	 * POE schedule reference
	 * 
	 * @param scheduleId
	 * @return
	 */
	private List<ScheduleRangeReferenceOutDto> getPoeScheduleRefers(String scheduleId) {
		Map<String, List<String>> dev2PortsMap = new HashMap<String, List<String>>();
		List<ScheduleRangeReferenceOutDto> refers = new ArrayList<ScheduleRangeReferenceOutDto>();
		// Tasks with status "1" and "2" are merged, and only PoE-info tasks are kept below.
		List<ScheduleTaskInfo> activeTasks = scheduleTaskDBService.queryByScheduleId(scheduleId, "1");
		activeTasks.addAll(scheduleTaskDBService.queryByScheduleId(scheduleId, "2"));
		if (!Utils.isEmpty(activeTasks)) {
			for (ScheduleTaskInfo task : activeTasks) {
				// 通过调度id 获取port信息
				// business type 是端口的poe信息时才进行查询
				if (!MonitorCategoryEnum.PORT_POE_INFO.getValue().equals(task.getBusinessType())) {
					continue;
				}
				String devId = null;
				String portId = null;
				// A PoE task id has the form "deviceId#portId"; an id that does not split into
				// exactly two parts is ignored.
				String devIdPortId = task.getId();
				String[] array = devIdPortId.split("#");
				if (null != array && 2 == array.length) {
					devId = array[0];
					portId = array[1];
				}

				if (!Utils.isEmpty(devId) && !Utils.isEmpty(portId)) {
					// Ports are gathered per device, so a device with tasks on ports 1, 2 and 4
					// yields one row labeled "PoE Port Plan[1-2,4]".
					List<String> ports = dev2PortsMap.get(devId);
					if (null == ports) {
						ports = new ArrayList<String>();
						dev2PortsMap.put(devId, ports);
					}

					ports.add(portId);

				}

			}

			Set<String> devIds = dev2PortsMap.keySet();
			if (!Utils.isEmpty(devIds)) {
				Map<String, Device> id2DevMap = new HashMap<String, Device>();
				// Devices are fetched in one query; a device id missing from the result is
				// skipped, so it adds neither a row nor a count.
				List<Device> devs = deviceDBService.queryIn(new ArrayList<String>(devIds),
						new String[] { "_id", "macAddr", "ipAddr", "sysName" });
				if (!Utils.isEmpty(devs)) {
					for (Device dev : devs) {
						id2DevMap.put(dev.getId(), dev);
					}
				}

				for (String devId : devIds) {
					List<String> ports = dev2PortsMap.get(devId);
					Device dev = id2DevMap.get(devId);
					if (dev == null) {
						continue;
					}

					// Devices without a sysName appear as "N/A(ip)".
					String devName = dev.getSysName() == null ? "N/A" : dev.getSysName();
					String devIp = dev.getIpAddr();

					ScheduleRangeReferenceOutDto refer = new ScheduleRangeReferenceOutDto(UUID.randomUUID().toString(),
							devName + "(" + devIp + ")", "PoE Port Plan[" + buildContinuousPort(ports) + "]", devId,
							null);
					refers.add(refer);
				}
			}
		}
		return refers;
	}

	/**
	 * 获取批量告警设置的refers
	 * 
	 * @param scheduleId
	 * @return
	 */
	private List<ScheduleRangeReferenceOutDto> addBatchAlarmSettingRangeRefer(String scheduleId) {
		List<ScheduleRangeReferenceOutDto> refers = new ArrayList<ScheduleRangeReferenceOutDto>();
		// Each of the four setting kinds is loaded with a field projection, so only the listed
		// fields are filled on the returned objects.
		List<MonitorBatchAlarmSetting> monitorBatchAlarmSettings = monitorBatchAlarmSettingDBService
				.queryAllByRangeScheduleId(scheduleId, new String[] { "name", "deviceIds",
						"alarmSetting" });
		List<PortBatchAlarmSetting> portBatchAlarmSettings = portBatchAlarmSettingDBService
				.queryAllByRangeScheduleId(scheduleId, new String[] { "portDevicesRefs",
						"alarmSetting" });
		List<TrapBatchAlarmSetting> trapBatchAlarmSettings = trapBatchAlarmSettingDBService.queryAllByRangeScheduleId(
				scheduleId, new String[] { "deviceIds", "alarmSetting" });
		List<SyslogBatchAlarmSetting> syslogBatchAlarmSettings = syslogBatchAlarmSettingDBService
				.queryAllByRangeScheduleId(scheduleId, new String[] { "deviceIds", "alarmSetting" });

		// Device ids from all four kinds are merged into one list; duplicates are passed to
		// queryIn as they are.
		List<String> devIds = Lists.newArrayList();
		if (!Utils.isEmpty(monitorBatchAlarmSettings)) {
			for (MonitorBatchAlarmSetting monitorBatchAlarmSetting : monitorBatchAlarmSettings) {
				List<String> monitorDevIds = monitorBatchAlarmSetting.getDeviceIds();
				devIds.addAll(monitorDevIds);
			}
		}
		if (!Utils.isEmpty(portBatchAlarmSettings)) {
			for (PortBatchAlarmSetting portBatchAlarmSetting : portBatchAlarmSettings) {
				List<PortDevicesRef> portDevicesRefs = portBatchAlarmSetting.getPortDevicesRefs();
				List<String> portDevIds = portDevicesRefs.stream().map(e -> e.getDeviceId())
						.collect(Collectors.toList());
				devIds.addAll(portDevIds);
			}
		}
		if (!Utils.isEmpty(trapBatchAlarmSettings)) {
			for (TrapBatchAlarmSetting trapBatchAlarmSetting : trapBatchAlarmSettings) {
				List<String> trapDevIds = trapBatchAlarmSetting.getDeviceIds();
				devIds.addAll(trapDevIds);
			}
		}

		if (!Utils.isEmpty(syslogBatchAlarmSettings)) {
			for (SyslogBatchAlarmSetting syslogBatchAlarmSetting : syslogBatchAlarmSettings) {
				List<String> syslogDevIds = syslogBatchAlarmSetting.getDeviceIds();
				devIds.addAll(syslogDevIds);
			}
		}

		// 根据devIds查询设备
		Map<String, Device> id2DevMap = new HashMap<String, Device>();
		// Every device the query returns gets one row, even when none of its alarm references ends
		// up matching.
		List<Device> devs = deviceDBService.queryIn(new ArrayList<String>(devIds),
				new String[] { "_id", "macAddr", "ipAddr", "sysName" });
		if (!Utils.isEmpty(devs)) {
			for (Device dev : devs) {
				id2DevMap.put(dev.getId(), dev);
			}
		}
		if (Utils.isEmpty(devs)) {
			devs = new ArrayList<Device>();
		}
		// Each device is checked against all four setting kinds, producing at most one alarm
		// reference per kind.
		for (Device dev : devs) {
			String devId = dev.getId();
			String devName = dev.getSysName() == null ? "N/A" : dev.getSysName();
			String devIp = dev.getIpAddr();
			// 判断各类告警设置中是否有当前设备并且关联了当前调度

			List<ScheduleRangeAlarmReference> alarmReferences = new ArrayList<ScheduleRangeAlarmReference>();
			// 监控告警
			ScheduleRangeAlarmReference mAlarmReference = null;
			// A monitor setting matches when it names this device and its curb schedule ids
			// contain this schedule; the names of all matches are joined, for example "A,B".
			if (!Utils.isEmpty(monitorBatchAlarmSettings)) {
				for (MonitorBatchAlarmSetting ele : monitorBatchAlarmSettings) {
					List<String> monitorDevIds = ele.getDeviceIds();
					// 存在当前设备,需要进行判断是否包含该调度
					if (!Utils.isEmpty(monitorDevIds) && monitorDevIds.contains(devId)) {
						MonitorAlarmSetting monitorAlarmSetting = ele.getAlarmSetting();
						if (monitorAlarmSetting == null) {
							// A missing alarm setting is replaced with an empty one, so the
							// curb-id check simply finds no match.
							monitorAlarmSetting = new MonitorAlarmSetting();
						}
						List<String> scheduleIds = monitorAlarmSetting.getCurbScheduleIds();
						if (!Utils.isEmpty(scheduleIds) && scheduleIds.contains(scheduleId)) {
							if (mAlarmReference == null) {
								mAlarmReference = new ScheduleRangeAlarmReference();
							}
							mAlarmReference.setType("Monitor Alarm Settings");
							if (mAlarmReference.getMember() == null) {
								mAlarmReference.setMember(ele.getName());
							} else {
								mAlarmReference.setMember(mAlarmReference.getMember() + "," + ele.getName());
							}

						}
					}
				}
			}

			if (mAlarmReference != null) {
				alarmReferences.add(mAlarmReference);
			}

			// 端口告警
			List<String> portSettings = new ArrayList<String>();
			ScheduleRangeAlarmReference pAlarmReference = null;
			if (!Utils.isEmpty(portBatchAlarmSettings)) {
				for (PortBatchAlarmSetting ele : portBatchAlarmSettings) {
					List<String> portDevIds = ele.getPortDevicesRefs().stream()
							.map(e -> e.getDeviceId()).collect(Collectors.toList());
					if (!Utils.isEmpty(portDevIds) && portDevIds.contains(devId)) {
						PortAlarmSetting portAlarmSetting = ele.getAlarmSetting();
						if (portAlarmSetting == null) {
							portAlarmSetting = new PortAlarmSetting();
						}
						List<String> scheduleIds = portAlarmSetting.getCurbScheduleIds();
						if (!Utils.isEmpty(scheduleIds) && scheduleIds.contains(scheduleId)) {
							if (pAlarmReference == null) {
								pAlarmReference = new ScheduleRangeAlarmReference();
							}
							pAlarmReference.setType("Port Alarm Settings");
							// 查询ifIndex
							List<PortDevicesRef> portDeviceRefs = ele.getPortDevicesRefs();
							if (Utils.isEmpty(portDeviceRefs)) {
								portDeviceRefs = Lists.newArrayList();
							}
							for (PortDevicesRef portDevicesRef : portDeviceRefs) {
								String ifIndexDB = portDevicesRef.getIfIndex();
								if (!portSettings.contains(ifIndexDB)) {
									portSettings.add(ifIndexDB);
								}
							}
						}

					}
				}
			}

			if (pAlarmReference != null) {
				// The member text is the compressed port list, for example ifIndex values
				// "1","2","3","5" become "1-3,5".
				pAlarmReference.setMember(buildContinuousPort(portSettings));
				alarmReferences.add(pAlarmReference);
			}

			// Trap告警

			ScheduleRangeAlarmReference tAlarmReference = null;
			if (!Utils.isEmpty(trapBatchAlarmSettings)) {
				for (TrapBatchAlarmSetting ele : trapBatchAlarmSettings) {
					List<String> trapDevIds = ele.getDeviceIds();
					if (!Utils.isEmpty(trapDevIds) && trapDevIds.contains(devId)) {
						TrapAlarmSetting trapAlarmSetting = ele.getAlarmSetting();
						if (trapAlarmSetting == null) {
							trapAlarmSetting = new TrapAlarmSetting();
						}
						List<String> scheduleIds = trapAlarmSetting.getCurbScheduleIds();
						if (!Utils.isEmpty(scheduleIds) && scheduleIds.contains(scheduleId)) {
							if (tAlarmReference == null) {
								tAlarmReference = new ScheduleRangeAlarmReference();
							}
							tAlarmReference.setType("Trap Alarm Settings");
							if (tAlarmReference.getMember() == null) {
								// Trap and syslog members use the name of the inner alarm setting,
								// whereas monitor members use the batch setting's own name.
								tAlarmReference.setMember(trapAlarmSetting.getName());
							} else {
								tAlarmReference.setMember(tAlarmReference.getMember() + "," + trapAlarmSetting.getName());
							}
						}

					}
				}
			}

			if (tAlarmReference != null) {
				alarmReferences.add(tAlarmReference);
			}

			// 系统日志
			ScheduleRangeAlarmReference sAlarmReference = null;
			if (!Utils.isEmpty(syslogBatchAlarmSettings)) {
				for (SyslogBatchAlarmSetting ele : syslogBatchAlarmSettings) {
					List<String> trapDevIds = ele.getDeviceIds();
					// The syslog loop uses the same match test as the trap loop: the device
					// appears in the setting's ids and the schedule in its curb ids.
					if (!Utils.isEmpty(trapDevIds) && trapDevIds.contains(devId)) {
						SyslogAlarmSetting syslogAlarmSetting = ele.getAlarmSetting();
						if (syslogAlarmSetting == null) {
							syslogAlarmSetting = new SyslogAlarmSetting();
						}
						List<String> scheduleIds = syslogAlarmSetting.getCurbScheduleIds();
						if (!Utils.isEmpty(scheduleIds) && scheduleIds.contains(scheduleId)) {
							if (sAlarmReference == null) {
								sAlarmReference = new ScheduleRangeAlarmReference();
							}
							sAlarmReference.setType("Syslog Alarm Settings");
							if (sAlarmReference.getMember() == null) {
								sAlarmReference.setMember(syslogAlarmSetting.getName());
							} else {
								sAlarmReference.setMember(sAlarmReference.getMember() + "," + syslogAlarmSetting.getName());
							}
						}

					}
				}
			}

			if (sAlarmReference != null) {
				alarmReferences.add(sAlarmReference);
			}

			// All per-kind references for the device are nested in one row of type "Device Alarm
			// Settings".
			ScheduleRangeReferenceOutDto refer = new ScheduleRangeReferenceOutDto(UUID.randomUUID().toString(),
					devName + "(" + devIp + ")", "Device Alarm Settings", devId, alarmReferences);
			refers.add(refer);

		}
		return refers;
	}

	/**
	 * 连续端口
	 * 
	 * @param ports
	 * @return
	 */
	private String buildContinuousPort(List<String> ports) {
		// An empty or null list yields an empty string rather than null.
		if (Utils.isEmpty(ports)) {
			return "";
		}
		// 需要进行解析
		List<String> portList = new ArrayList<String>();
		// Each entry may be a single port "4", a range "2-5", a list "2,5" or a mix "1-3,7"; mixed
		// entries are split on commas first and each piece is expanded.
		for (String port : ports) {
			if (port.contains("-") && port.contains(",")) {
				String[] portStrs = port.split(",");
				for (int i = 0; i < portStrs.length; i++) {
					String portTemp = portStrs[i];
					if (portTemp.contains("-")) {
						buildPortsV2(portTemp, portList);

					} else {
						if (!portList.contains(portTemp)) {
							portList.add(portTemp);
						}

					}
				}
			} else if (port.contains("-")) {
				// 场景是 2-5 这种情况
				buildPortsV2(port, portList);

			} else if (port.contains(",")) {
				// 2,5
				buildPortsV1(port, portList);
			} else {
				// 单个端口
				if (!portList.contains(port)) {
					portList.add(port);
				}
			}
		}

		// Ports are sorted as integers, so "10" comes after "9"; an entry that is not a number
		// throws NumberFormatException here.
		Collections.sort(portList, new Comparator<String>() {
			public int compare(String o1, String o2) {
				return Integer.valueOf(o1).compareTo(Integer.valueOf(o2));
			}
		});

		String continuePorts = null;
		int orgPort = 0;
		// 判断是否时连续端口
		for (String port : portList) {
			int intPort = Integer.parseInt(port);
			// The first port starts the text; each later port either extends the current run or
			// starts a new comma-separated part.
			if (continuePorts == null) {
				continuePorts = String.valueOf(intPort);
				orgPort = intPort;
				continue;
			}
			if (intPort - orgPort == 1) {
				if (continuePorts.contains("-")) {
					// When a comma exists and the part after the last comma has no dash, the new
					// port opens a dash run on that last part: "1-3,5" plus 6 becomes "1-3,5-6".
					if (continuePorts.contains(",")
							&& !continuePorts.substring(continuePorts.lastIndexOf(","))
									.contains("-")) {
						continuePorts = continuePorts + "-" + intPort;
					} else {
						// Otherwise the text after the last dash is replaced by the new port:
						// "1-2" plus 3 becomes "1-3"; replace changes every occurrence of that
						// text in the string.
						String old = continuePorts.substring(continuePorts.lastIndexOf("-") + 1);
						continuePorts = continuePorts.replace(old,
								String.valueOf(intPort));
					}
				} else {
					continuePorts = continuePorts + "-" + intPort;
				}

			} else {
				// A gap starts a new part: "1-3" followed by 5 becomes "1-3,5".
				continuePorts = continuePorts + "," + intPort;
			}
			orgPort = intPort;
		}
		return continuePorts;

	}

	/**
	 * Adds each comma-separated piece as it stands, skipping pieces already in portList.
	 */
	private void buildPortsV1(String port, List<String> portList) {
		// 2,5
		String[] portStrs = port.split(",");
		for (int i = 0; i < portStrs.length; i++) {
			String endPort = portStrs[i];
			if (!portList.contains(endPort)) {
				portList.add(endPort);
			}

		}
	}

	/**
	 * Expands an inclusive range: "2-5" adds 2, 3, 4 and 5; a start greater than the end adds
	 * nothing, and a non-numeric bound throws NumberFormatException.
	 */
	private void buildPortsV2(String port, List<String> portList) {
		int startPort = Integer.parseInt(port.split("-")[0]);
		int endPort = Integer.parseInt(port.split("-")[1]);
		for (int i = startPort; i < endPort + 1; i++) {
			String portStr = String.valueOf(i);
			if (!portList.contains(portStr)) {
				portList.add(portStr);
			}
		}

	}

	@Override
	public List<ScheduleTaskInfo> listRangeTaskInfoById(String id) {
		Locale locale = LocaleContextHolder.getLocale();
		// An empty id is rejected with SYSTEM_TIPS, unlike queryById, which uses DATA_MISSING for
		// the same case.
		if (Utils.isEmpty(id)) {
			log.error("Input paramter is empty");
			String message = messageSource.getMessage("common.id.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.id.empty", null);
		}
		List<ScheduleTaskInfo> resultList = Lists.newArrayList();
		List<ScheduleTaskInfo> list = scheduleTaskDBService.queryByScheduleId(id, null);
		if (Utils.isEmpty(list)) {
			return resultList;
		}

		return resultList;
	}

}
