/*
 * Drives scheduled work for the core server. It scans stored schedule task records, picks those
 * due in the current minute (or, for firmware reboots, the current ten seconds) and hands each to
 * the batch-config, config-management, discovery or firmware service by business type, plus the
 * report service by business function. A second path sweeps config tasks page by page. It fails
 * executions that ran past their time limit, moves recurrent tasks on to their next run or closes
 * them, and saves the changes in batches. Port PoE records are gathered into a record-to-state map
 * and sent to the batch-config service in one call, and overdue recurrent report generators get a
 * new next run time.
 */
package com.drarano.dview8.coreserver.service.schedule.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;
import com.drarano.dview8.common.model.maintenance.SingleExecutionConfigResult;
import com.drarano.dview8.common.model.maintenance.TaskHistory;
import com.drarano.dview8.common.model.report.ReportGenerator;
import com.drarano.dview8.common.model.schedule.Schedule;
import com.drarano.dview8.common.model.schedule.ScheduleRange;
import com.drarano.dview8.common.model.schedule.ScheduleTaskInfo;
import com.drarano.dview8.common.utils.ScheduleUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.service.discovery.CoreServerDiscoveryService;
import com.drarano.dview8.coreserver.service.maintenance.CoreServerBatchConfigService;
import com.drarano.dview8.coreserver.service.maintenance.CoreServerConfigManagementService;
import com.drarano.dview8.coreserver.service.maintenance.CoreServerFirmwareUpgradeService;
import com.drarano.dview8.coreserver.service.maintenance.job.BatchConfigParser;
import com.drarano.dview8.coreserver.service.report.CoreServerReportService;
import com.drarano.dview8.coreserver.service.schedule.CoreServerScheduleTaskService;
import com.drarano.dview8.coreserver.utils.LogPrint;
import com.drarano.dview8.database.repository.sflow.ReportGeneratorPersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.maintenance.ConfigTaskDBService;
import com.drarano.dview8.database.service.schedule.ScheduleDBService;
import com.drarano.dview8.database.service.schedule.ScheduleTaskDBService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Holds no mutable fields of its own, so every public method reads fresh data from the injected
 * services on each call, and this class needs no order of calls between them.
 */
@Component
public class CoreServerScheduleTaskServiceImpl implements CoreServerScheduleTaskService {

	private static final Logger logger = LoggerFactory.getLogger(CoreServerScheduleTaskServiceImpl.class);

	@Autowired
	private CoreServerBatchConfigService batchConfigService;
	
	@Autowired
	private CoreServerDiscoveryService discoveryService;
	
	@Autowired
	private ScheduleTaskDBService scheduleTaskDBService;
	
	@Autowired
	private ConfigTaskDBService configTaskDBService;
	@Autowired
	private CoreServerConfigManagementService configManagementService;
	@Autowired
	private CoreServerFirmwareUpgradeService firmwareUpgradeService;
	
	@Autowired
	private CoreServerReportService reportService;
	
	@Autowired
	private ReportGeneratorPersistence reportGeneratorPersistence;
	
	@Autowired
	private ScheduleDBService scheduleDBService;
	
	/**
	 * Source of Schedule and ScheduleRange objects looked up by schedule id, used by
	 * scanScheduleTasks, checkPortPoeStatus and markTasksDue.
	 */
	@Autowired
	private CoreServerCacheService cacheService;
	
	@Autowired
	private DeviceDBService deviceDBService;
	
	/**
	 * Runs three passes over records queried with status "1": one-shot tasks due this minute,
	 * recurrent schedules that have reached a run time, and port PoE ranges, whose records are
	 * gathered and sent together at the end. Any exception stops the remaining passes and is only
	 * logged.
	 */
	@Override
	public void scanScheduleTasks() {
		try {
			String status = "1";
			
			List<ScheduleTaskInfo> allScheduleTaskInfos = scheduleTaskDBService.queryAllBySpecificDate(status);
			
			// 当前时间向前取整为分钟的时间
			if (!Utils.isEmpty(allScheduleTaskInfos)) {

				// Floors now to the start of its minute. For example, now 10:15:42.318 gives
				// 10:15:00.000 and checkUpperTime 10:15:59.000, and a one-shot task fires when its
				// specific date lies in that closed range.
				Date upperFactorMinuteTime = new Date((new Date().getTime() / 60000) * 60000);
				Date checkUpperTime = new Date(upperFactorMinuteTime.getTime() + 59 * 1000);
				
				for (ScheduleTaskInfo scheduleInfo : allScheduleTaskInfos) {
					Date specificDate = scheduleInfo.getSpecificDate();
					
					// Both bounds are inclusive, and the window only moves forward, so a date from
					// an earlier minute is not picked up by later scans.
					if (specificDate.compareTo(upperFactorMinuteTime) >= 0
							&& specificDate.compareTo(checkUpperTime) <= 0) {
						// 指定执行时间 下发
						executeScheduleTask(scheduleInfo, specificDate);
					}
				}
			}
			
			
			// Recurrent records are grouped by schedule id, so each schedule is checked once and
			// all its records then run with the same reached time.
			List<ScheduleTaskInfo> allRecurrentScheduleTaskInfos = scheduleTaskDBService.queryAllScheduleByStatus(status);
			Map<String, List<ScheduleTaskInfo>> recurrentTaskInfoMap = groupByScheduleId(allRecurrentScheduleTaskInfos);
			ArrayList<String> scheduleIds = Lists.newArrayList(recurrentTaskInfoMap.keySet());

			// 以下任务为重复性计划任务
			List<Schedule> allRecurrentSchedules = cacheService.getSchedules(scheduleIds);
			for (Schedule schedule : allRecurrentSchedules) {
				
				// A schedule returned by the cache without matching records is skipped.
				List<ScheduleTaskInfo> tmpScheduleTaskInfos = recurrentTaskInfoMap.get(schedule.getId());
				if(Utils.isEmpty(tmpScheduleTaskInfos)) {
					continue;
				}
				
				// On success the value is the reached Date. That Date, not the current time, is
				// passed on as each record's execution time.
				Result reachTimeResult = ScheduleUtils.checkReachTime(schedule);
				
				if (!reachTimeResult.isSuccess()) {
					continue;
				}
				
				for (ScheduleTaskInfo scheduleInfo : tmpScheduleTaskInfos) {
					executeScheduleTask(scheduleInfo, (Date) reachTimeResult.getValue());
				}
				
				// Checked after dispatch, so the final occurrence still runs before its records
				// are moved to status "3".
				Result nextExecuteResult = ScheduleUtils.calculateExecuteTimeFromNow(schedule);
				// 下一次执行时间，不满足，说明任务执行完毕，则更新状态
				if (!nextExecuteResult.isSuccess()) {
					
					for (ScheduleTaskInfo scheduleInfo : tmpScheduleTaskInfos) {
						scheduleInfo.setStatus("3");
						scheduleInfo.setUpdateTime(new Date());
						scheduleTaskDBService.updateScheculeTask(scheduleInfo);
					}
				}
			}
			
			//单独处理POE重复任务
			List<ScheduleRange> allScheduleRanges = cacheService.getScheduleRanges(scheduleIds);
			// Filled only with PORT_POE_INFO records whose range returns a non-empty message, and
			// that message is passed through unchanged as the record's state.
			Map<ScheduleTaskInfo, String> scheduleStatusMap = Maps.newHashMap();
			
			for (ScheduleRange scheduleRange : allScheduleRanges) {
				List<ScheduleTaskInfo> tmpScheduleTaskInfos = recurrentTaskInfoMap.get(scheduleRange.getId());
				
				if (Utils.isEmpty(tmpScheduleTaskInfos)) {
					continue;
				}
				
				// This overload returns a message string rather than a Result, and an empty string
				// skips the range's records for this pass.
				String msg = ScheduleUtils.checkReachTime(scheduleRange);
				if (Utils.isEmpty(msg)) {
					continue;
				}
				
				for (ScheduleTaskInfo scheduleTaskInfo : tmpScheduleTaskInfos) {
					//循环类型端口POE 业务
					if (MonitorCategoryEnum.PORT_POE_INFO.getValue().equals(scheduleTaskInfo.getBusinessType())) {
						scheduleStatusMap.put(scheduleTaskInfo, msg);
					}
				}
			}
			
			// Called even when the map is empty, because handlePortPoeStatusTasks returns early in
			// that case.
			handlePortPoeStatusTasks(scheduleStatusMap);
			
		} catch (Exception e) {
			logger.error("Exception to scan schedule task info:", e);
		}
	}
	
	/**
	 * 根据ScheduleId分组
	 * @param allScheduleTasks
	 * @return
	 */
	private Map<String, List<ScheduleTaskInfo>> groupByScheduleId(List<ScheduleTaskInfo> allScheduleTasks) {
		// Builds one list per schedule id in input order. A null or empty input gives an empty
		// map, and records with a null schedule id are grouped under the null key, which HashMap
		// accepts.
		Map<String, List<ScheduleTaskInfo>> scheduleTasksMap = Maps.newHashMap();
		if (Utils.isEmpty(allScheduleTasks)) {
			return scheduleTasksMap;
		}
		
		for (ScheduleTaskInfo scheduleTaskInfo : allScheduleTasks) {
			List<ScheduleTaskInfo> scheduleTasks = scheduleTasksMap.get(scheduleTaskInfo.getScheduleId());
			if (Utils.isEmpty(scheduleTasks)) {
				scheduleTasks = Lists.newArrayList();
			}
			
			scheduleTasks.add(scheduleTaskInfo);
			scheduleTasksMap.put(scheduleTaskInfo.getScheduleId(), scheduleTasks);
		}
		
		return scheduleTasksMap;
	}
	
	/**
	 * 处理POE重复任务
	 * @param scheduleStatusMap
	 */
	private void handlePortPoeStatusTasks(Map<ScheduleTaskInfo, String> scheduleStatusMap) {
		// Wraps the single batch-config call so that one failure is logged for the whole map
		// instead of reaching the caller.
		if (Utils.isEmpty(scheduleStatusMap)) {
			return;
		}
		try {
			batchConfigService.handlePortPOEStatus(scheduleStatusMap);
		} catch (Exception e) {
			logger.error("Exception to handle port poe status by scheduleTaskInfo:{},errorMsg:{}", scheduleStatusMap, e);
		}
	}
	
	/**
	 * Finer scan used only for one-shot "Firmware Reboot" records. It uses a ten-second window
	 * from the current whole second: now 08:00:03.750 gives 08:00:03.000 to 08:00:12.000, both
	 * bounds inclusive. There is no catch here, so exceptions reach the caller.
	 */
	@Override
	public void scanUpgradePingTasks() {
		String status = "1";
		
		List<ScheduleTaskInfo> allScheduleTaskInfos = scheduleTaskDBService.queryAllBySpecificDate(status);
		if (Utils.isEmpty(allScheduleTaskInfos)) {
			return;
		}

		// 当前时间向前取整为秒的时间
		Date upperFactorSecondTime = new Date((new Date().getTime() / 1000) * 1000);
		Date checkUpperTime = new Date(upperFactorSecondTime.getTime() + 9 * 1000);
		
		for (ScheduleTaskInfo scheduleInfo : allScheduleTaskInfos) {
			// 单设备重启任务
			if (!"Firmware Reboot".equals(scheduleInfo.getBusinessType())) {
				continue;
			}
			
			Date specificDate = scheduleInfo.getSpecificDate();
			
			if (specificDate.compareTo(upperFactorSecondTime) >= 0 && specificDate.compareTo(checkUpperTime) <= 0) {
				// 指定执行时间 下发
				executeScheduleTask(scheduleInfo, specificDate);
			}
		}
	}

	/**
	 * For each PORT_POE_INFO record it looks up the schedule range and records "start" when now is
	 * inside the range and "end" otherwise, then applies all states in one call. Unlike
	 * scanScheduleTasks, every record with a range gets a state, not only those whose range
	 * reports a message.
	 */
	@Override
	public void checkPortPoeStatus() {
		
		Map<ScheduleTaskInfo, String> statusMap = Maps.newHashMap();
		
		//直接拿系统类型的 PoeInfo 
		List<ScheduleTaskInfo> tasks = scheduleTaskDBService.queryBy(MonitorCategoryEnum.PORT_POE_INFO.getValue(), 
				"1");
		
		for (ScheduleTaskInfo scheduleTaskInfo : tasks) {
			List<ScheduleRange> scheduleRanges = cacheService
					.getScheduleRanges(Lists.newArrayList(scheduleTaskInfo.getScheduleId()));
			if (Utils.isEmpty(scheduleRanges)) {
				continue;
			}

			// Only the first range returned for the schedule id is considered.
			ScheduleRange scheduleRange = scheduleRanges.get(0);

			boolean result = ScheduleUtils.checkReachRangeTime(scheduleRange);
			String msg = result ? "start" : "end";

			// Iterates a one-element list holding the same record, and the business-type check
			// keeps only PORT_POE_INFO records.
			for (ScheduleTaskInfo userInfo : Lists.newArrayList(scheduleTaskInfo)) {
				String businessType = userInfo.getBusinessType();

				if (!MonitorCategoryEnum.PORT_POE_INFO.getValue().equals(businessType)) {
					continue;
				}
				statusMap.put(userInfo, msg);
			}
		}

		handlePortPoeStatusTasks(statusMap);
	}
	
	/**
	 * Sends one record to the service for its business type. The five config-style cases stamp
	 * specifiedDate as the last execution time before the call, while the firmware and
	 * device-monitor cases pass the record unchanged. Each service call has its own catch, so its
	 * failure is only logged. businessType must be non-null, since a switch on a null String
	 * throws NullPointerException. Unknown types reach default and do nothing.
	 */
	private void executeScheduleTask(ScheduleTaskInfo scheduleInfo, Date specifiedDate) {
		
		String businessType = scheduleInfo.getBusinessType();
		String bussinessFunction = scheduleInfo.getBussinessFunction();
		
		switch (businessType) {
		
		case "Quick Config":
			// 设置最近执行时间 = 计划执行时间
			scheduleInfo.setLastExeceuteTime(specifiedDate);
			try {
				batchConfigService.recurrentAddQuickConfig(scheduleInfo);
			} catch (Exception e) {
				logger.error("Exception to recurrent add QuickConfig by scheduleTaskInfo:{},errorMsg:{}", scheduleInfo, e);
			}
			break;
		case "Advanced Config":
			// 设置最近执行时间 = 计划执行时间
			scheduleInfo.setLastExeceuteTime(specifiedDate);
			try {
				batchConfigService.recurrentAddAdvanceConfig(scheduleInfo);
			} catch (Exception e) {
				logger.error("Exception to recurrent add AdvanceConfig by scheduleTaskInfo:{},errorMsg:{}", scheduleInfo, e);
			}
			break;
		case "Backup":
			// 设置最近执行时间 = 计划执行时间
			scheduleInfo.setLastExeceuteTime(specifiedDate);
			try {
				configManagementService.recurrentBackup(scheduleInfo);
			} catch (Exception e) {
				logger.error("Exception to recurrent backup device by scheduleTaskInfo:{},errorMsg:{}", scheduleInfo, e);
			}
			break;
		case "Restore":
			// 设置最近执行时间 = 计划执行时间
			scheduleInfo.setLastExeceuteTime(specifiedDate);
			try {
				configManagementService.recurrentRestore(scheduleInfo);
			} catch (Exception e) {
				logger.error("Exception to recurrent restore device by scheduleTaskInfo:{},errorMsg:{}", scheduleInfo, e);
			}
			break;
		case "Discovery device":
			// 设置最近执行时间 = 计划执行时间
			scheduleInfo.setLastExeceuteTime(specifiedDate);
			try {
				discoveryService.recurrentDeviceDiscovery(scheduleInfo);
			} catch (Exception e) {
				logger.error("Exception to recurrent device discovery by scheduleTaskInfo:{},errorMsg:{}", scheduleInfo,
						e);
			}
			break;
		case "Firmware Upgrade":
			try {
				firmwareUpgradeService.recurrentAddFirmwareUpgrade(scheduleInfo);
			} catch (Exception e) {
				logger.error("Exception to handle firmware upgrade reboot by scheduleTaskInfo:{},errorMsg:{}", scheduleInfo,
						e);
			}
			break;
		case "Firmware Reboot":
			try {
				// 设备相关任务处理
				firmwareUpgradeService.handleFirmwareRebootTask(scheduleInfo);
			} catch (Exception e) {
				logger.error("Exception to handle firmware upgrade reboot by scheduleTaskInfo:{},errorMsg:{}", scheduleInfo,
						e);
			}
			break;
		case "device-info-monitor":
			try {
				// 设备相关任务处理
				firmwareUpgradeService.handleFirmwareUpdateDeviceStatusTask(scheduleInfo);
			} catch (Exception e) {
				logger.error("Exception to handle firmware upgrade update device status by scheduleTaskInfo:{},errorMsg:{}", scheduleInfo,
						e);
			}
			break;
		// A due PoE record is always sent with the fixed state "start"; this path never sends
		// another state.
		case "PortPoEInfo":
			{
				Map<ScheduleTaskInfo, String> scheduleStatusMap = Maps.newHashMap();
				scheduleStatusMap.put(scheduleInfo, "start");
				// 打开端口POE
				handlePortPoeStatusTasks(scheduleStatusMap);
			}
			break;
			default:
				break;
		}
		
		// Checked on bussinessFunction separately from the switch, so a record of any business
		// type, including unknown ones, can also trigger report generation. This call has no catch
		// of its own.
		if ("Scheduled Report".equalsIgnoreCase(bussinessFunction)) {
			reportService.handleReportGeneratorTask(scheduleInfo);
		}
	}

	/**
	 * Sweeps config tasks for timed-out executions. For each page, markTasksDue first marks tasks
	 * as due or finished, refreshNextExecuteTimes then moves passed recurrent run times forward,
	 * and each task's executions are walked newest first, failing devices past their limit and
	 * summing up the execution. Changed tasks are gathered across all pages and saved once by
	 * saveTimeoutTasks. An exception leaves the gathered tasks unsaved, though next run times and
	 * schedule task records already written stay written.
	 */
	@Override
	public void handleOverTimeConfigResult() {
		
		try {
			long totalCount = configTaskDBService.countCurrentTasks();
			
			// The same field projection is passed to the completed-task query and to every page
			// query.
			String[] selectedFields = new String[] { 
					"function", "createUserId", 
					"executeTime", "devices", 
					"nextExecuteTime", "recurrent", 
					"immediatelyExecute", "specificDate", 
					"scheduleId", "scheduleTaskInfoId", 
					"allConfigResults", "taskHistories", 
					"configType", "configContentId", 
					"status", "endTime", 
					"updateTime", "latestResult" };
			
			List<ConfigTask> queryCompletedConfigTasks = configTaskDBService.queryEndUpgradeTasks(selectedFields);
			
			if (totalCount == 0 && Utils.isEmpty(queryCompletedConfigTasks)) {
				return;
			}
			// Completed upgrade tasks are counted into the total so enough pages are fetched. For
			// example, 450 current tasks plus 20 completed gives 470, and with pages of 200 the
			// loop fetches pages 1, 2 and 3 (470 → 270 → 70 → -130).
			totalCount += queryCompletedConfigTasks.size();
			long remainingCount = totalCount;

			Map<String,Object> queryParams = Maps.newHashMap();
			Integer pageNo = 0;
			Integer pageSize = 200;
			
			List<ConfigTask> everyOverTimeTasks = Lists.newArrayList();
			
			Set<String> deviceIds = Sets.newHashSet();
			Map<String, List<DeviceConfigResult>> timeoutResultsMap = Maps.newHashMap();
			
			// 分页处理超时任务
			while (remainingCount > 0) {
				// pageNo is incremented before use, so the first request is page 1.
				queryParams.put("pageNo", ++pageNo);
				queryParams.put("pageSize", pageSize);
				queryParams.put("overTime", true);
				
				List<ConfigTask> pagedTasks = configTaskDBService.pageConfigTasks(queryParams, selectedFields);
				logger.debug("query after:" + pagedTasks.size());
				// 第一页时追加已结束的升级任务
				if (remainingCount == totalCount) {
					pagedTasks.addAll(queryCompletedConfigTasks);
				}
				
				remainingCount -= pageSize;
				
				// An empty page still counts down remainingCount, so the loop ends even when fewer
				// tasks come back than were counted.
				if (Utils.isEmpty(pagedTasks)) {
					continue;
				}
				// These three types get a 10-minute base limit, and any execution of theirs that
				// is not the newest is treated as timed out at once.
				List<String> longOverTimeConfigTaskTypes = Lists.newArrayList();
				longOverTimeConfigTaskTypes.add("Backup");
				longOverTimeConfigTaskTypes.add("Restore");
				longOverTimeConfigTaskTypes.add("Firmware Upgrade");
				Date nowTime = new Date();

				// Executions already in any of these statuses are skipped and never examined
				// again.
				List<String> executeStatusList = Lists.newArrayList();
				executeStatusList.add("Done");
				executeStatusList.add("Failed");
				executeStatusList.add("Failed To Deliver");
				executeStatusList.add("Partially Done");
				executeStatusList.add("Task Terminated");

				Map<String, Boolean> isTaskCompletedMap = Maps.newHashMap();
				// scheduleMap is filled only by markTasksDue, so that call must come before
				// refreshNextExecuteTimes and the loop below, which read the map. markTasksDue
				// also reads nextExecuteTime before refreshNextExecuteTimes moves it forward.
				Map<String, Schedule> scheduleMap = Maps.newHashMap();

				// 标志出本次执行时间下发的任务
				markTasksDue(pagedTasks, isTaskCompletedMap, scheduleMap);

				// 更新循环任务的下次执行时间
				refreshNextExecuteTimes(pagedTasks, scheduleMap);
				
				// isTaskCompleted decides whether a saved task closes or moves on to another run,
				// and saveCurrentTaskResults decides whether the task is saved at all.
				for (ConfigTask configTask : pagedTasks) {
					String taskUuid = configTask.getConfigTaskId();
					boolean isTaskCompleted = false;
					boolean saveCurrentTaskResults = false;

					// This reads the entry that markTasksDue stored; a task without one is kept
					// open. A false entry means
					// the task has no further run, so the task is closed and saved even when none
					// of its results timed out.
					boolean isCompleted = isTaskCompletedMap.getOrDefault(taskUuid, true);
					if (!isCompleted) {
						saveCurrentTaskResults = true;
						isTaskCompleted = true;
					}
					
					boolean isFirmwareUpgrade = "Firmware Upgrade".equals(configTask.getConfigType());

					List<DeviceConfigResult> resultsList = Lists.newArrayList();
					List<SingleExecutionConfigResult> allResults = configTask.getAllConfigResults();
					
					if (!Utils.isEmpty(allResults)) {
						
						// Index allResults.size() - 1 is the newest execution, which decides
						// completion for non-firmware tasks.
						for (int i = allResults.size() - 1; i >= 0; i--) {
							
							SingleExecutionConfigResult result = allResults.get(i);
							String deliverStatus = result.getDeliverStatus();
							if (executeStatusList.contains(deliverStatus)) {
								continue;
							}
							
							// Parsed from the stored string, and a null date is skipped further
							// down.
							Date executeTime = Utils.convertString2Date(result.getExecuteTime());
							// 默认过期时间为半个小时
							long overTime = 30 * 60 * 1000L;
							// 备份 / 还原 / 固件升级 超时时限10分钟
							if (longOverTimeConfigTaskTypes.contains(configTask.getConfigType())) {
								overTime = 10 * 60 * 1000L;
							}
							// 等待投放 / 升级 超时时限 1分钟
							if (deliverStatus.startsWith("Waiting")) {
								overTime = 60 * 1000L;
							}

							// Only "waitingReboot" stops the check here; "rebooting" and
							// "waitingUpdate" go on to the normal time limit. Each examined
							// firmware execution costs one device lookup.
							String rebootStatus = getUpgradeRebootStatus(deliverStatus, configTask);
							boolean needWait = rebootStatus.equals("waitingReboot");
							if (needWait) {
								continue;
							}

							// 固件升级超时时间1小时
							if (isFirmwareUpgrade) {
								// Limits are applied in order: 30 minutes by default, 10 minutes
								// for the three listed types, 1 minute for statuses starting with
								// "Waiting", and finally 1 hour for firmware upgrades. The
								// firmware limit always wins for them and is measured from the
								// task's update time. For example, a Backup execution "Waiting..."
								// begun 2 minutes ago times out, while a firmware one waits an
								// hour past the last task update.
								overTime = 60 * 60 * 1000L;
								// 升级任务以任务的更新时间计算超时
								executeTime = configTask.getUpdateTime();
							}

							if (executeTime == null) {
								continue;
							}
							
							boolean isOverTime = false;
							
							// Either condition is enough. A Restore task with three executions
							// times out its two older unfinished ones whatever their age, while
							// the newest must reach its own limit.
							long nowTimestamp = nowTime.getTime();
							// 超过时间限制，或长耗时任务存在更新的执行记录时，该次执行视为超时
							if (nowTimestamp - executeTime.getTime() >= overTime
									|| longOverTimeConfigTaskTypes.contains(configTask.getConfigType()) && i != allResults.size() - 1) {
								isOverTime = true;
								if (LogPrint.LogFirmware && isFirmwareUpgrade) {
									logger.info(
											"!!![FirmwareUpgrade @ Timeout] rebootStatus:{},nowTime:{},executeTime:{},overTime:{},i:{}",
											new Object[] {rebootStatus, nowTimestamp, executeTime.getTime(), overTime, i});
								}
							}
							
							if (!isOverTime) {
								continue;
							}
							
							// if executing, set each default execute fail InfoList
							int deliverDoneCount = 0;
							int deliverFailToDeliverCount = 0;
							int deliverFailedCount = 0;

							// Every device of a timed-out execution is counted, but only those not
							// yet Done or Failed are rewritten and added to resultsList. Firmware
							// device ids are collected whatever their status.
							for (DeviceConfigResult deviceResult : result.getConfigResults()) {
								String resultDeliverStatus = deviceResult.getDeliverStatus();
								if (isFirmwareUpgrade) {
									deviceIds.add(deviceResult.getDeviceId());
								}
								if (!"Done".equals(resultDeliverStatus)
										&& !"Failed".equals(resultDeliverStatus)) {
									// if config has not save
									deviceResult.setConfigSuccess(false);
									
									deviceResult.setFailedMessages(Lists.newArrayList("Timeout to config device"));
									
									saveCurrentTaskResults = true;
									
									// Set by the first device that times out and then held for the
									// task. Firmware tasks complete only when this execution time,
									// here the task's update time, formats to the task's
									// executeTime string. Other types complete only when this is
									// the newest execution.
									if (!isTaskCompleted) {
										if (isFirmwareUpgrade) {
											isTaskCompleted = Utils.convertDate2String(executeTime).equals(configTask.getExecuteTime());
										} else {
											isTaskCompleted = i == allResults.size() - 1;
										}
									}
									
									deviceResult.setDeliverStatus("Failed");
									
									if (isFirmwareUpgrade) {
										String timeOutCause = "[Timeout] ";
										
										List<JSONObject> tmpResultMessages = deviceResult.getResultMessages();
										
										// The first message's status is read as the last step
										// reached. No messages gives an empty status and the
										// generic "[Timeout] Failed" text.
										String lastStatus = Utils.isEmpty(tmpResultMessages) ? "" : tmpResultMessages.get(0).getString("status");
										String timeOutMsg;
										if ("Sending Command".equals(lastStatus)) {
											timeOutMsg = timeOutCause + "Command Sending Failed";
										} else if ("File Uploading".equals(lastStatus)) {
											timeOutMsg = timeOutCause + "File Uploading Failed";
										} else if ("Rebooting".equals(lastStatus)) {
											timeOutMsg = timeOutCause + "Reboot Failed";
										} else if ("Updating Version Info".equals(lastStatus)) {
											timeOutMsg = timeOutCause + "Updating Version Failed";
										} else {
											timeOutMsg = timeOutCause + "Failed";
										}
										
										deviceResult.setFailedMessages(Lists.newArrayList(timeOutMsg));
										// The delivery status becomes the timeout text, so the
										// count below puts the device in the failed bucket through
										// its else branch.
										deviceResult.setDeliverStatus(timeOutMsg);
										deviceResult.setResultMessages(BatchConfigParser.addMessages(deviceResult.getResultMessages(), timeOutMsg));
										
										if (LogPrint.LogFirmware) {
											logger.info(
													"[FirmwareUpgrade @ Timeout] \ndevId:{},resultMessage:{},lastStatus:{}\nresult:{}\nconfigTask:{}\n",
													new Object[]{deviceResult.getDeviceId(), timeOutMsg, lastStatus, Utils.obj2JsonStr(deviceResult), Utils.obj2JsonStr(configTask)});
										}
									}
									
									resultsList.add(deviceResult);
								}

								// Read again after any rewrite so the counts show the timeout. Any
								// status other than Done or Failed To Deliver, including unknown
								// ones, counts as failed.
								resultDeliverStatus = deviceResult.getDeliverStatus();
								if ("Failed To Deliver".equals(resultDeliverStatus)) {
									deliverFailToDeliverCount++;
								} else if ("Done".equals(resultDeliverStatus)) {
									deliverDoneCount++;
								} else if ("Failed".equals(resultDeliverStatus)) {
									deliverFailedCount++;
								} else {
									deliverFailedCount++;
								}
								
								
								// 长耗时任务仅更新最近一次执行的状态
								if (!longOverTimeConfigTaskTypes.contains(configTask.getConfigType())) {
									saveCurrentTaskResults = true;
								}
								
							}

							// For the three listed types, saving needs a rewritten device or a
							// task already closed by markTasksDue, while other types always save a
							// timed-out execution. Once set, the flag also carries to older
							// executions of the same task.
							if (saveCurrentTaskResults) {
								recordExecutionResult(result, configTask, deliverDoneCount, deliverFailToDeliverCount,
										deliverFailedCount);
							}
						}
					}

					if (saveCurrentTaskResults) {
						
						boolean hasNewResults = false;
						
						// A completed recurrent task whose schedule yields another run is reopened
						// for it: the next time is set, fresh device results are created, and
						// hasNewResults keeps it from being closed below. Only schedules found by
						// markTasksDue are in scheduleMap, so a task whose schedule is missing is
						// closed.
						if (isTaskCompleted && configTask.isRecurrent() && configTask.getScheduleId() != null) {
							
							// 计算下一次执行时间
							Schedule schedule = scheduleMap.get(configTask.getScheduleId());
							
							if (schedule != null && !Utils.isEmpty(allResults)) {
								Result result = ScheduleUtils.calculateExecuteTimeFromNow(schedule);
								
								if (result.isSuccess()) {
									configTask.setNextExecuteTime((Date) result.getValue());
									hasNewResults = true;
									BatchConfigParser.initNewDeviceConfigResult(configTask);
								}
							}
						}

						configTask.setUpdateTime(new Date());
						// Closing writes status "3", the end time and a "Task End" history entry.
						// It also moves the linked schedule task record to status "3" at once,
						// before the batched save.
						if (!hasNewResults && isTaskCompleted) {
							Date nowDate = new Date();
							configTask.setEndTime(nowDate);
							configTask.setStatus("3");
							
							TaskHistory history = new TaskHistory();
							history.setDate(nowDate);
							history.setAction("Task End");
							history.setDescription("The task has been completed");
							configTask.getTaskHistories().add(history);
							
							// 任务终止
							if (!Utils.isEmpty(configTask.getScheduleTaskInfoId())) {
								ScheduleTaskInfo scheduleTaskInfo = scheduleTaskDBService.queryById(configTask.getScheduleTaskInfoId());
								if (scheduleTaskInfo == null) {
									logger.error("Schedule Task Info of configTask[{}] not found.", configTask.getConfigTaskId());
								} else {
									scheduleTaskInfo.setStatus("3");
									scheduleTaskInfo.setUpdateTime(nowDate);
									scheduleTaskDBService.updateScheculeTask(scheduleTaskInfo);
								}
							}
						}
						
						// Taken from the newest execution after recordExecutionResult has
						// recomputed its status.
						if (!Utils.isEmpty(configTask.getAllConfigResults())) {
							configTask.setLatestResult(allResults.get(allResults.size() - 1).getDeliverStatus());
						}
						
						if ("Failed To Deliver".equals(configTask.getLatestResult())) {
							String failedStatus = "Failed";
						}
						// Each saved task is added once, with its rewritten device results kept by
						// task id for the config log.
						everyOverTimeTasks.add(configTask);
						timeoutResultsMap.put(taskUuid, resultsList);
					}
				}
			}

			// Logging only, gated by LogPrint.LogFirmware, because it serialises whole task lists.
			if (!Utils.isEmpty(everyOverTimeTasks) && LogPrint.LogFirmware) {
				logger.info("[FirmwareUpgrade @ HandleTimeout] \ntaskList:{}\ndeviceIds:{}\ntimeoutResultsMap:{}",
						new Object[]{Utils.obj2JsonStr(everyOverTimeTasks), Utils.obj2JsonStr(deviceIds), Utils.obj2JsonStr(timeoutResultsMap)});
			}

			saveTimeoutTasks(everyOverTimeTasks, deviceIds, timeoutResultsMap);
		} catch (Exception e) {
			logger.error("Exception to handle Timeout Task:", e);
		}
	}

	/**
	 * Tasks with 1000 or more executions are saved one by one with their own field list and skip
	 * the device last-result and config-log updates. The rest go in batches of 200, each batch
	 * updating device last results and config logs first. The final call saves the remainder,
	 * which may be empty, and every batch gets the full deviceIds set.
	 */
	private void saveTimeoutTasks(List<ConfigTask> everyOverTimeTasks, Set<String> deviceIds,
			Map<String, List<DeviceConfigResult>> timeoutResultsMap) {
		List<ConfigTask> updatedTasks = Lists.newArrayList();
		
		for (ConfigTask saveTask : everyOverTimeTasks) {
			
			List<SingleExecutionConfigResult> allConfigResults = saveTask.getAllConfigResults();
			
			if (!Utils.isEmpty(allConfigResults) && allConfigResults.size() >= 1000) {
				// 执行记录较多的任务单独更新
				String[] duplicateFields = { "latestResult", "allConfigResults", "endTime", "nextExecuteTime", "updateTime",
						"status", "taskHistories" };
				
				configTaskDBService.updateConfigTasks(Lists.newArrayList(saveTask), duplicateFields);
			} else {
				updatedTasks.add(saveTask);
				
				if (updatedTasks.size() >= 200) {
					// 批量更新设备的上一次执行结果
					BatchConfigParser.updateDeviceLastResults(updatedTasks, Lists.newArrayList(deviceIds));
					// record config log history
					BatchConfigParser.recordDeviceConfigLogs(updatedTasks, timeoutResultsMap);
					// 更新超时任务，需要更新执行结果
					String[] duplicateFields = { "allConfigResults", "latestResult", "endTime", "nextExecuteTime",
							"updateTime", "status", "taskHistories" };

					configTaskDBService.updateConfigTasks(updatedTasks, duplicateFields);
					// Cleared after each save so the count of 200 starts again; 450 small tasks
					// are saved as 200, 200 and a final 50.
					updatedTasks.clear();
				}
			}
		}
		
		// 批量更新设备的上一次执行结果
		BatchConfigParser.updateDeviceLastResults(updatedTasks, Lists.newArrayList(deviceIds));
		// record config log history
		BatchConfigParser.recordDeviceConfigLogs(updatedTasks, timeoutResultsMap);
		// 更新超时任务，需要更新执行结果
		String[] duplicateFields = { "allConfigResults", "latestResult", "endTime", "nextExecuteTime",
				"updateTime", "status", "taskHistories" };

		configTaskDBService.updateConfigTasks(updatedTasks, duplicateFields);
	}

	/**
	 * Sets an execution's overall status from its device counts and adds one history entry. All
	 * Done gives "Done", all Failed To Deliver gives "Failed To Deliver", all Failed gives
	 * "Failed", and any mix gives "Partially Done"; 2 Done and 1 Failed of 3 gives Partially Done.
	 * An execution with no devices matches the first test (0 == 0) and becomes "Done".
	 */
	private void recordExecutionResult(SingleExecutionConfigResult result, ConfigTask configTask, int deliverDoneCount,
			int deliverFailToDeliverCount, int deliverFailedCount) {
		List<DeviceConfigResult> configResults = result.getConfigResults();
		List<TaskHistory> taskHistories = configTask.getTaskHistories();
		String executeTime = result.getExecuteTime();

		TaskHistory currentHistory = new TaskHistory();
		currentHistory.setDate(Utils.convertString2Date(executeTime));
		if (deliverDoneCount == configResults.size()) {
			result.setDeliverStatus("Done");
			currentHistory.setAction("Task Execute");
			currentHistory.setDescription("The task was executed successfully");
		} else if (deliverFailToDeliverCount == configResults.size()) {
			result.setDeliverStatus("Failed To Deliver");
			currentHistory.setAction("Task Error");
			currentHistory.setDescription("The task failed to execute");
		} else if (deliverFailedCount == configResults.size()) {
			result.setDeliverStatus("Failed");
			currentHistory.setAction("Task Error");
			currentHistory.setDescription("The task failed to execute");
		} else {
			result.setDeliverStatus("Partially Done");
			currentHistory.setAction("Task Execute");
			currentHistory.setDescription("The task was partially executed successfully");
		}
		
		// No entry is added when one other than "Task Create" already has the same date string, so
		// repeated sweeps record an execution once. The status set above still applies.
		if (!Utils.isEmpty(taskHistories)) {
			for (TaskHistory history : taskHistories) {
				if (history.getDate() == null) {
					continue;
				}
				
				// 如果有历史 则不用加入, 但是建任务的时候也需要加上纪录
				if (executeTime.equals(Utils.convertDate2String(history.getDate()))
						&& !"Task Create".equals(history.getAction())) {
					return;
				}
			}
		}
		
		// 追加本次执行记录
		if (Utils.isEmpty(taskHistories)) {
			taskHistories = Lists.newArrayList();
		}
		
		// Appends to the task's own list when it has one. For Quick Config and Advanced Config the
		// list is also set back on the task, which attaches a newly created list.
		taskHistories.add(currentHistory);
		
		if("Quick Config".equals(configTask.getConfigType())
				|| "Advanced Config".equals(configTask.getConfigType())){
			configTask.setTaskHistories(taskHistories);
		}
	}

	/**
	 * Non-firmware tasks return without a lookup. For firmware tasks only the first listed
	 * device's upgradeStatus is read, so the devices list must be non-empty, and a device not
	 * found gives "notUpgrade".
	 */
	private String getUpgradeRebootStatus(String deliverStatus, ConfigTask configTask) {
		if (!"Firmware Upgrade".equals(configTask.getConfigType())) {
			return "notUpgrade";
		}

		String deviceId = configTask.getDevices().get(0).getId();
		Device device = deviceDBService.queryBy(deviceId, new String[] { "upgradeStatus" });
		// 为重启中
		if (device != null && ( "Rebooting".equals(device.getUpgradeStatus()) || "Immediate Rebooting".equals(device.getUpgradeStatus()))) {
			return "rebooting";
		}
		// 设备为等待重启
		if (device != null && "Waiting Reboot".equals(device.getUpgradeStatus())) {
			return "waitingReboot";
		} 
		// 更新版本信息中
		if (device != null && "Updating Version Info".equals(device.getUpgradeStatus()) ) {
			return "waitingUpdate";
		}

		return "notUpgrade";
	}

	/**
	 * Moves a recurrent task's passed next run time forward, skipping tasks still in progress. For
	 * example, a next time of 09:00 with now at 09:05 gets the schedule's next time after now. A
	 * recurrent task with a schedule id must have a nextExecuteTime, or getTime throws and ends
	 * the sweep in the caller's catch. Only nextExecuteTime is written, once per page, and unlike
	 * markTasksDue, "Running" also counts as in progress here.
	 */
	private void refreshNextExecuteTimes(List<ConfigTask> pagedTasks, Map<String, Schedule> scheduleMap) {
		Date nowTime = new Date();
		List<ConfigTask> updatedConfigTasks = Lists.newArrayList();
		
		for (ConfigTask configTask : pagedTasks) {
			
			String latestResult = configTask.getLatestResult();
			
			if ("Delivering".equals(latestResult) 
					|| "Delivered".equals(latestResult)
					|| (!Utils.isEmpty(latestResult) && latestResult.startsWith("Waiting"))
					|| "Upgrading: Waiting to reboot manually".equals(latestResult)
					|| "Running".equals(latestResult)) {
				continue;
			}
			if (!configTask.isRecurrent() 
					|| configTask.getScheduleId() == null 
					|| nowTime.getTime() < configTask.getNextExecuteTime().getTime()) {
				continue;
			}

			Schedule schedule = scheduleMap.get(configTask.getScheduleId());
			
			if (schedule == null) {
				continue;
			}
			
			Result calculateResult = ScheduleUtils.calculateExecuteTimeFromNow(schedule);
			
			if (calculateResult.isSuccess()) {
				configTask.setNextExecuteTime((Date) calculateResult.getValue());
				updatedConfigTasks.add(configTask);
			}
		}
		
		if (!Utils.isEmpty(updatedConfigTasks)) {
			// 更新重复任务的下次执行时间
			String[] updateFields = { "nextExecuteTime" };
			configTaskDBService.updateConfigTasks(updatedConfigTasks, updateFields);
		}
	}

	/**
	 * Fills isTaskCompletedMap and scheduleMap for one page, and the first matching rule wins.
	 * In-progress results map to true, which keeps the task open, and one-shot tasks 59 s or more
	 * past their specific date map to false, which closes them. Recurrent tasks 0 to 59 s after
	 * their next time map to true, other recurrent tasks wait for the schedule step, and the
	 * remaining one-shot tasks map to true. For example, specific date 10:00:00 and now 10:00:59
	 * gives 59000 ≥ 59000, so false.
	 */
	private void markTasksDue(List<ConfigTask> pagedTasks, Map<String, Boolean> isTaskCompletedMap,
			Map<String, Schedule> scheduleMap) {
		Date nowTime = new Date();

		Map<String, List<String>> taskIdMap = Maps.newHashMap();
		// 标志出本次执行时间下发的任务
		for (ConfigTask configTask : pagedTasks) {
			
			// Groups recurrent task ids by schedule id so that all their schedules come from one
			// cache call.
			if (configTask.isRecurrent() && configTask.getScheduleId() != null) {
				List<String> taskIds = taskIdMap.get(configTask.getScheduleId());
				if (Utils.isEmpty(taskIds)) {
					taskIds = Lists.newArrayList();
				}
				taskIds.add(configTask.getConfigTaskId());
				
				taskIdMap.put(configTask.getScheduleId(), taskIds);
			}
		}
		for (ConfigTask configTask : pagedTasks) {
			
			String latestResult = configTask.getLatestResult();
			
			if ("Delivering".equals(latestResult) 
					|| "Delivered".equals(latestResult)
					|| (!Utils.isEmpty(latestResult) && latestResult.startsWith("Waiting"))
					|| "Upgrading: Waiting to reboot manually".equals(latestResult)) {
				isTaskCompletedMap.put(configTask.getConfigTaskId(), true);
				continue;
			}
			
			// 非重复性任务 距离执行时间超过limit毫秒
			if (!configTask.isRecurrent() && configTask.getSpecificDate() != null
					&& nowTime.getTime() - configTask.getSpecificDate().getTime() >= 59000L) {
				isTaskCompletedMap.put(configTask.getConfigTaskId(), false);
				continue;
			}
			
			if (configTask.isRecurrent() && configTask.getScheduleId() != null) {
				// configTask 的下次执行时间确定，但是 当前时间未到下次执行时间的做标记
				Date nextExecuteTime = configTask.getNextExecuteTime();
				// Left unmarked here for the schedule step below.
				if (nextExecuteTime == null) {
					continue;
				}
				// 重复性任务 距离执行时间不超过limit毫秒
				if (nowTime.getTime() - nextExecuteTime.getTime() >= 0 
						&& nowTime.getTime() - nextExecuteTime.getTime() <= 59000L) {
					isTaskCompletedMap.put(configTask.getConfigTaskId(), true);
				}
				continue;
			}
			
			isTaskCompletedMap.put(configTask.getConfigTaskId(), true);
		}
		
		if (Utils.isEmpty(taskIdMap)) {
			return;
		}
		
		// Unmarked recurrent tasks take whether their schedule still has a future run: true keeps
		// them open and false closes them, while ids marked above keep their value. Tasks whose
		// schedule the cache does not return stay unmarked, which the caller treats as open.
		List<Schedule> schedules = cacheService.getSchedules(Lists.newArrayList(taskIdMap.keySet()));
		
		if (Utils.isEmpty(schedules)) {
			return;
		}
		
		for (Schedule schedule : schedules) {
			List<String> taskIds = taskIdMap.get(schedule.getId());
			
			if (Utils.isEmpty(taskIds)) {
				continue;
			}
			
			Result calculateResult = ScheduleUtils.calculateExecuteTimeFromNow(schedule);
			boolean isTaskCompleted = calculateResult.isSuccess();
			
			for (String taskId : taskIds) {
				
				if (isTaskCompletedMap.containsKey(taskId)) {
					continue;
				}
				isTaskCompletedMap.put(taskId, isTaskCompleted);
			}
			// Every returned schedule is stored, even when all its tasks were already marked, so
			// the caller can work out next times.
			scheduleMap.put(schedule.getId(), schedule);
		}
	}

	/**
	 * Moves forward the next run time of recurrent report generators whose nextExecuteTime has
	 * passed. Reports without a schedule id, a found schedule or a further run are left as is.
	 * Schedules come from the database, not the cache, only nextExecuteTime is saved, in one
	 * batch, and there is no catch here.
	 */
	@Override
	public void handleOverTimeReportResult() {
		String[] selectedFields = { "_id", "reportName", "scheduleId", "nextExecuteTime" };

		Date nowTime = new Date();

		List<ReportGenerator> recurrentReports = reportGeneratorPersistence.queryRecurrentReports(nowTime,
				selectedFields);
		
		
		if (Utils.isEmpty(recurrentReports)) {
			return;
		}
		
		Map<String, Schedule> scheduleMap = Maps.newHashMap();
		
		List<String> scheduleIds = recurrentReports.stream().map(report -> report.getScheduleId()).collect(Collectors.toList());
		
		List<Schedule> schedules = scheduleDBService.queryByIds(scheduleIds);
		
		if (Utils.isEmpty(schedules)) {
			schedules = Lists.newArrayList();
		}
		
		for (Schedule schedule : schedules) {
			scheduleMap.put(schedule.getId(), schedule);
		}
		
		List<ReportGenerator> updatedReportGenerators = Lists.newArrayList();
		
		for (ReportGenerator reportGenerator : recurrentReports) {
			
			String scheduleId = reportGenerator.getScheduleId();
			
			if (Utils.isEmpty(scheduleId)) {
				continue;
			}
			
			Date nowDate = new Date();
			Date nextExecuteTime = reportGenerator.getNextExecuteTime();
			// A strict comparison, so a report due exactly now is not moved, and nextExecuteTime
			// must be non-null.
			if (nowDate.getTime() > nextExecuteTime.getTime()) {
				// 超时作标志，更新下一次的执行时间
				Schedule schedule = scheduleMap.get(scheduleId);
				
				if (schedule == null) {
					continue;
				}
				
				Result calculatedResult = ScheduleUtils.calculateExecuteTimeFromNow(schedule);
				if (!calculatedResult.isSuccess()) {
					continue;
				} else {
					reportGenerator.setNextExecuteTime((Date) calculatedResult.getValue());
					updatedReportGenerators.add(reportGenerator);
				}
			}
		}
		
		if (!Utils.isEmpty(updatedReportGenerators)) {
			// 批量更新生成报表的下次执行时间
			String updateFields = "nextExecuteTime";
			reportGeneratorPersistence.updateReportGeneratorFields(updatedReportGenerators, updateFields);
			
		}
	}

}
