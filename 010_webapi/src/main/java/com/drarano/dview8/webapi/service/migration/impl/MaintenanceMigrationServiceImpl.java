package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.schedule.Schedule;
import com.drarano.dview8.common.model.schedule.ScheduleTaskInfo;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.user.User;
import com.drarano.dview8.common.utils.ScheduleUtils;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.log.DeviceConfigLogDBService;
import com.drarano.dview8.database.service.maintenance.ConfigTaskDBService;
import com.drarano.dview8.database.service.maintenance.ProfileDBService;
import com.drarano.dview8.database.service.maintenance.QuickConfigDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.schedule.ScheduleDBService;
import com.drarano.dview8.database.service.schedule.ScheduleTaskDBService;
import com.drarano.dview8.database.service.settings.OrganizationDBService;
import com.drarano.dview8.database.service.template.ConfigurationCategoryDBService;
import com.drarano.dview8.database.service.template.ConfigurationTemplateDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.user.UserInfoDBService;
import com.drarano.dview8.webapi.service.migration.MaintenanceMigrationService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;
import com.google.common.collect.Maps;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MaintenanceMigrationServiceImpl implements MaintenanceMigrationService {
	
	private static final Logger log = LoggerFactory.getLogger(MaintenanceMigrationServiceImpl.class);

	/**
	 * Filled once in the static block below and only read afterwards.
	 */
	private static Map<Integer, String> kindTypeMap = Maps.newHashMap(); 
	private static Map<Integer, String> stateTypeMap = Maps.newHashMap(); 
	private static Map<Integer, String> outComeStatusTypeMap = Maps.newHashMap(); 
	private static Map<String, String> quickConfigTypeMap = Maps.newHashMap(); 

	static {
		initKindTypeMap();
		initStateTypeMap();
		initOutComeStatusTypeMap();
		initQuickConfigTypeMap();
	}
	
	/**
	 * Maps each On/Off quick-config function to the shared feature name it controls.
	 */
	private static void initQuickConfigTypeMap() {
		quickConfigTypeMap.put("LLDP Off", "LLDP");
		quickConfigTypeMap.put("LLDP On", "LLDP");
		
		quickConfigTypeMap.put("Telnet Off", "Telnet");
		quickConfigTypeMap.put("Telnet On", "Telnet");
		quickConfigTypeMap.put("SSH Off", "SSH");
		quickConfigTypeMap.put("SSH On", "SSH");
		
		quickConfigTypeMap.put("Web Access Off", "HTTP");
		quickConfigTypeMap.put("Web Access On", "HTTP");
		quickConfigTypeMap.put("Web Https Off","HTTPS");
		quickConfigTypeMap.put("Web Https On", "HTTPS");
		
		quickConfigTypeMap.put("Safeguard Engine Off","Safeguard");
		quickConfigTypeMap.put("Safeguard Engine On","Safeguard");
		
		quickConfigTypeMap.put("RMON Off", "RMON");
		quickConfigTypeMap.put("RMON On", "RMON");
		
		quickConfigTypeMap.put("Syslog Off","Syslog");
		quickConfigTypeMap.put("Syslog On", "Syslog");
		
		quickConfigTypeMap.put("Spanning Tree Off", "STP");
		quickConfigTypeMap.put("Spanning Tree On", "STP");
		
		quickConfigTypeMap.put("Reboot", "Reboot");
		
		quickConfigTypeMap.put("Trap Off", "Trap");
		quickConfigTypeMap.put("Trap On", "Trap");
	}
	
	private static  Map<Integer, String> initOutComeStatusTypeMap() {
		outComeStatusTypeMap.put(0, null);
		outComeStatusTypeMap.put(1, "Failed To Deliver");
		outComeStatusTypeMap.put(2, "Partially Delivered");
		outComeStatusTypeMap.put(3, "Failed");
		outComeStatusTypeMap.put(4, "Partially Done");
		outComeStatusTypeMap.put(5, "Delivering");
		outComeStatusTypeMap.put(6, "Done");
		outComeStatusTypeMap.put(7, "Done");
		outComeStatusTypeMap.put(8, "Failed");
		
		return outComeStatusTypeMap;
	}

	private static Map<Integer, String> initStateTypeMap() {
		
		// Source State code to the stored status string; codes 2 and 3 share "3".
		stateTypeMap.put(0, "1");
		stateTypeMap.put(1, "2");
		stateTypeMap.put(2, "3");
		stateTypeMap.put(3, "3");

		return stateTypeMap;
	}



	/**
	 * Maps the source Kind code to the function name, and the task type branches compare against
	 * these exact strings.
	 */
	private static Map<Integer, String> initKindTypeMap() {
		
		kindTypeMap.put(0, "None");
		kindTypeMap.put(1, "ApplyAPProfile");
		kindTypeMap.put(2, "CfgDiscoverAPByIP");
		kindTypeMap.put(3, "CfgDiscoverAPByVlan");
		kindTypeMap.put(4, "Config Backup");
		kindTypeMap.put(5, "ConfigMngedAP");
		kindTypeMap.put(6, "Config Restore");
		kindTypeMap.put(7, "CustomDiscover");
		kindTypeMap.put(8, "DHCP Off");
		kindTypeMap.put(9,  "DHCP On");
		kindTypeMap.put(10, "Ping");
		kindTypeMap.put(11, "Firmware Upgrade");
		kindTypeMap.put(12, "LLDP Off");
		kindTypeMap.put(13, "LLDP On");
		kindTypeMap.put(14, "Profile Config");
		kindTypeMap.put(15, "Reboot");
		kindTypeMap.put(16, "Rmon Off");
		kindTypeMap.put(17, "Rmon On");
		kindTypeMap.put(18, "Safeguard Engine Off");
		kindTypeMap.put(19, "Safeguard Engine On");
		kindTypeMap.put(20, "Save");
		kindTypeMap.put(21, "Script Config");
		kindTypeMap.put(22, "Spanning Tree Off");
		kindTypeMap.put(23, "Spanning Tree On");
		kindTypeMap.put(24, "Syslog Off");
		kindTypeMap.put(25, "Syslog On");
		kindTypeMap.put(26, "SystemConfig");
		kindTypeMap.put(27, "Telnet Off");
		kindTypeMap.put(28, "Telnet On");
		kindTypeMap.put(29, "Trap Off");
		kindTypeMap.put(30, "Trap On");
		kindTypeMap.put(31, "Web Access Off");
		kindTypeMap.put(32, "Web Access On");
		kindTypeMap.put(33,"Web Https On");
		kindTypeMap.put(34,"Web Https Off");
		kindTypeMap.put(35, "CustomSNMPSensorTest");
		kindTypeMap.put(36, "CustomHTTPSensorTest");
		kindTypeMap.put(37,"SSH On");
		kindTypeMap.put(38,"SSH Off");

		return kindTypeMap;
	}


    @Autowired 
    private ConfigurationCategoryDBService configurationCategoryDBService;
	@Autowired
	private ConfigurationTemplateDBService configurationTemplateDBService;
	@Autowired
	private QuickConfigDBService quickConfigDBService;
	@Autowired
	private DeviceDBService deviceDBService;
	@Autowired
	private DeviceTemplateDBService deviceTemplateDBService;
	@Autowired
	private ProfileDBService profileDBService;
	@Autowired
	private ConfigTaskDBService configTaskDBService;
	@Autowired
	private Dv7DataMovePersistence dv7DataMovePersistence;
	@Autowired
	private MigrationStatisticsService migrationStatisticsService;
	@Autowired
	private ScheduleDBService scheduleDBService;
	@Autowired
	private ScheduleTaskDBService scheduleTaskDBService;
	@Autowired
	private NetworkDBService networkDBService;
	@Autowired
	private ProbeDBService probeDBService;
	@Autowired
	private DeviceConfigLogDBService deviceConfigLogDBService;
	@Autowired
	private UserInfoDBService userInfoDBService;
	@Autowired
	private OrganizationDBService organizationDBService;

	/**
	 * Matches a percent-delimited token such as %name%, including both percent signs.
	 */
	private Pattern patten = Pattern.compile("(%[^%]*%)");

	
	

	/**
	 * Script templates are migrated first because the map they fill is passed to the task
	 * migration. This always returns true, and a task failure shows only in the migration
	 * statistics.
	 */
	@Override
	public boolean migrateMaintenanceData(MongoURIParamsV2 input) throws Exception {
		log.debug("start migrate maintenance data --{}", new Date());
		Map<String,  ConfigurationTemplate> scritTemplateMap = Maps.newHashMap();
		//migrate script template
		migrateScriptTemplate(input, scritTemplateMap);
		//migrate configTask
		migrateMaintenanceTask(input, scritTemplateMap);

		return true;
	}



	
	private boolean migrateMaintenanceTask(MongoURIParamsV2 input, Map<String, ConfigurationTemplate> scritTemplateMap) {
		try{
			log.debug("start migrate Tsk_TaskInfo --{}", new Date());
			MigrationStatistics  tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Tsk_TaskInfo");
			// A table already marked SUCCESS or Failure is skipped, so a failed run is not retried
			// here.
			if(tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() 
					|| tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())){
				return true;
			}
			// Clears rows from any earlier import before re-reading the source table, so a rerun
			// does not insert the same tasks twice.
			configTaskDBService.removeMigrationData();
			deviceConfigLogDBService.removeMigrationData();
			Map<String, Object> queryMap = Maps.newHashMap();
			queryMap.put("hidden", false);
			queryMap.put("ingoreState", 2);
			Map<String, String> sortMap = Maps.newHashMap();
			sortMap.put("State", "DESC");
			queryMap.put("sorts", sortMap);
			long count = dv7DataMovePersistence.count(input, "Tsk_TaskInfo", queryMap);
			long taskCount = 0;
			long startTime = System.currentTimeMillis();
			migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null, "Tsk_TaskInfo", count, taskCount);
			// An empty source table is recorded as SUCCESS at once.
			if(count <= 0){
				migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, "Tsk_TaskInfo", count, taskCount);
				return true;
			}
			// Reads the status again after the RUN write and stops if it now shows SUCCESS or
			// Failure.
			tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Tsk_TaskInfo");
			if(tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() 
					|| tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())){
				return true;
			}
			Map<String,String> userNameMap = Maps.newHashMap();
			List<Document> taskList = null;
			Document task = null;
			int j = 1;
			// Reads the table in pages of 100 while i counts down the remaining rows; j is the
			// 1-based page number. For example, count 250 runs with i = 250, 150 and 50, reading
			// pages 1, 2 and 3.
			for(long i = count; i > 0; i -= 100 ){
				taskList = dv7DataMovePersistence.selectByPage(input, "Tsk_TaskInfo", j, 100, queryMap);
				j++;
				Map<String,  ConfigTask> configTaskMap = Maps.newHashMap();
				Map<String, String> taskUpgradeFileNameMap = Maps.newHashMap();
				Map<String, String> quickConfigContentMap = Maps.newHashMap();
				for(int index = 0; index < taskList.size(); index++){
					task = taskList.get(index);
					// Documents without an _id are logged and skipped, so they are not counted.
					if(task.get("_id") == null){
						log.error("Object: {}, Data{} abnormity", "Tsk_TaskInfo", task);
						continue;
					}
					ConfigTask  configTask = new ConfigTask();
					configTask.setConfigTaskId(task.getString("_id"));
					configTask.setTaskName(task.getString("TaskName"));
					configTask.setCreateTime(task.getDate("CreateTime"));
					configTask.setStartTime(task.getDate("StartTime"));
					configTask.setEndTime(task.getDate("EndTime"));
					configTask.setUpdateTime(task.getDate("ChangeStateTime"));
					configTask.setCreateUserName(task.getString("Creator"));
					configTask.setDescription(task.getString("Description"));
					// State 0, 1, 2 and 3 become "1", "2", "3" and "3". Any other value gives a
					// null status.
					configTask.setStatus(stateTypeMap.get(task.getInteger("State")));
					configTask.setUserRoleLevel(2);
					// OutcomeStatus 0 and unknown codes give null. Codes 6 and 7 both map to
					// "Done".
					configTask.setLatestResult(outComeStatusTypeMap.get(task.getInteger("OutcomeStatus")));
					// An unknown Kind gives a null function, which falls through to "Quick Config"
					// below.
					configTask.setFunction(kindTypeMap.get(task.getInteger("Kind")));
					configTaskMap.put(configTask.getConfigTaskId(),  configTask);
					if("Firmware Upgrade".equals(configTask.getFunction()) && !Utils.isEmpty(task.getString("Paras"))){
						taskUpgradeFileNameMap.put(configTask.getConfigTaskId(), task.getString("Paras"));
					}
					configTask.setCustomViewConfig(true);
					// These functions become "Advanced Config". Of them, only Script Config turns
					// customViewConfig off.
					if("Profile Config".equals(configTask.getFunction()) || "Script Config".equals(configTask.getFunction())
							|| "Syslog On".equals(configTask.getFunction()) || "Syslog Off".equals(configTask.getFunction())
							|| "Trap Off".equals(configTask.getFunction()) || "Trap On".equals(configTask.getFunction())){
						if("Script Config".equals(configTask.getFunction())){
							configTask.setCustomViewConfig(false);
						}
						configTask.setConfigType("Advanced Config");
					}else if("Config Restore".equals(configTask.getFunction())){
						configTask.setConfigType("Restore");
					}else if("Config Backup".equals(configTask.getFunction())){
						configTask.setConfigType("Backup");
					}else if("Firmware Upgrade".equals(configTask.getFunction())){
						configTask.setConfigType("Firmware Upgrade");
					}else{
						configTask.setConfigType("Quick Config");
						configTask.setCustomViewConfig(false);
					}
					// TaskEffect 0 means run now, 1 means run once at ExecDate/ExecTime, and any
					// other value means recurring. A missing TaskEffect throws on unboxing, and
					// the outer catch then marks the whole table as Failure.
					if(task.getInteger("TaskEffect") == 0){
						configTask.setImmediatelyExecute(true);
						configTask.setRecurrent(false);
					}else if(task.getInteger("TaskEffect")==1){
						configTask.setImmediatelyExecute(false);
						configTask.setRecurrent(false);
						//一次性任务时需要将特定日期数据设置到设备最终执行时间字段中
						if(!Utils.isEmpty(task.getString("ExecDate")) && !Utils.isEmpty(task.getString("ExecTime"))){
							Date specificDate = convertSpecificDate(task.getString("ExecDate"), task.getString("ExecTime"));
							configTask.setSpecificDate(specificDate);
						}
					}else{
						configTask.setImmediatelyExecute(false);
						configTask.setRecurrent(true);
						createTaskSchedule(configTask, task);
					}
					//quick config content fill
					if("Telnet On".equals(configTask.getFunction()) || "SSH On".equals(configTask.getFunction())
							|| "Web Access On".equals(configTask.getFunction()) || "Trap On".equals(configTask.getFunction())
							|| "Syslog On".equals(configTask.getFunction())){
						// Keyed by the reset id, while configTaskMap uses the raw _id.
						quickConfigContentMap.put(StringUtils.resetId(configTask.getConfigTaskId()), task.getString("Paras"));
					}
					// Must run before the one-time schedule record is built, because it moves
					// specificDate back eight hours and that record copies the shifted value.
					this.updateNextExecuteTimeTask(configTask);
					if(configTask.isRecurrent() == false && configTask.getSpecificDate() !=null){
						Date date=new Date();
						ScheduleTaskInfo scheduleTaskInfo= new ScheduleTaskInfo();
						scheduleTaskInfo.setId(StringUtils.resetId(Utils.getUUID()));
						scheduleTaskInfo.setStatus(configTask.getStatus());
						scheduleTaskInfo.setUserId(configTask.getCreateUserId());
						scheduleTaskInfo.setBusinessType(configTask.getConfigType());
						scheduleTaskInfo.setBusinessName(configTask.getTaskName());
						scheduleTaskInfo.setBussinessFunction(configTask.getFunction());
						scheduleTaskInfo.setBusinessId(StringUtils.resetId(configTask.getConfigTaskId()));
						scheduleTaskInfo.setSpecificDate(configTask.getSpecificDate());
						scheduleTaskInfo.setCreateTime(date);
						scheduleTaskInfo.setUpdateTime(date);
						scheduleTaskDBService.create(scheduleTaskInfo);
						configTask.setScheduleTaskInfoId(scheduleTaskInfo.getId());
					}
					// Caches user ids by creator name. A name with no matching user is cached as
					// an empty string so it is not looked up again, and its createUserId stays
					// unset.
					if(userNameMap.containsKey(configTask.getCreateUserName())){
						String userId = userNameMap.get(configTask.getCreateUserName());
						configTask.setCreateUserId(userId);
					}else{
						User user = userInfoDBService.queryUserByUsername(configTask.getCreateUserName(), new String[]{"_id"});
						String uerId = "";
						if(user != null){
							configTask.setCreateUserId(user.getUserId());
							uerId = user.getUserId();
						}
						userNameMap.put(configTask.getCreateUserName(), uerId);
					}
				}
				// A failure while filling one page is logged and that page adds nothing to
				// taskCount. The loop then moves on to the next page.
				try{
					taskCount += fillConfigTaskDeviceInfo(input, configTaskMap, taskUpgradeFileNameMap, quickConfigContentMap, scritTemplateMap);
				}catch(Exception e1){
					log.error("Exception to fillConfigTaskDeviceInfo --{}", e1);
				}
				long endTime = System.currentTimeMillis();
				// Elapsed whole seconds since the migration started, not since this page began;
				// the value is stored after every page.
				long duration = (endTime - startTime) / 1000;
				migrationStatisticsService.modifyMigrationSum(null, null, "Tsk_TaskInfo", taskCount, null, duration);
			}
			long endTime = System.currentTimeMillis();
			long duration = (endTime - startTime) / 1000;
			migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), duration, null, "Tsk_TaskInfo", count, taskCount); 
		}catch(Exception e){
			log.error("migrate data fail --{}", e); 
			// Any uncaught exception marks the table Failure, which makes later calls return early
			// at the first status check.
			migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), "Tsk_TaskInfo", null, null, null);
			return false;
		}
		return true;	
	}
	
	

	/**
	 * Shifts a specific date back by eight hours, or computes the next
	 * execution time from the task's schedule.
	 */
	private void updateNextExecuteTimeTask(ConfigTask configTask) {
		Result<Date> result = null;
		String excuateTime = null;
		if(configTask.getSpecificDate() != null) {
			excuateTime = Utils.convertDate2String(configTask.getSpecificDate());
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(Utils.convertString2Date(excuateTime));
			// Moves the time back eight hours, so 16:00 becomes 08:00. The date, executeDate,
			// executeTime and nextExecuteTime all take the shifted value.
			calendar.add(Calendar.HOUR, -8);
			Date date = calendar.getTime();
			configTask.setSpecificDate(date);
			configTask.setExecuteDate(date);
			configTask.setExecuteTime(Utils.convertDate2String(date));
			configTask.setNextExecuteTime(date);
			return;
		}
		// For recurring tasks, the next run comes from the stored schedule. If the schedule is
		// missing or the calculation fails, the execution fields stay unset.
		if(!Utils.isEmpty(configTask.getScheduleId())) {
			Schedule schedule = scheduleDBService.queryById(configTask.getScheduleId());
			
			if(schedule != null) {
				result = ScheduleUtils.calculateExecuteTimeFromNow(schedule);
			}
			
			if(result != null && result.isSuccess()) {
				configTask.setNextExecuteTime(result.getValue());
				configTask.setExecuteTime(Utils.convertDate2String(result.getValue()));
				configTask.setExecuteDate(result.getValue());
			}
		}
	}

	
}
