/*
 * Migrates maintenance data from a legacy source database into the current model. Script documents
 * become CLI configuration templates with their own categories, and task documents become config
 * tasks with schedules, devices, per-execution results, profiles, quick configs and device config
 * logs. migrateMaintenanceData runs the script step first because it fills a content-to-template
 * map that the task step reuses. Each step records per-table progress through
 * MigrationStatisticsService and skips a table already marked SUCCESS or Failure. Tasks are read
 * in pages of 100; fillConfigTaskDeviceInfo splits each page by function into quick-config,
 * maintenance, profile and script groups, and each group has its own save path.
 */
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
import com.drarano.dview8.common.model.schedule.PeriodicPlan;
import com.drarano.dview8.common.model.schedule.StartEndTime;
import com.google.common.collect.Lists;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.maintenance.ConfigDevice;
import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;
import com.drarano.dview8.common.model.maintenance.Profile;
import com.drarano.dview8.common.model.template.ConfigurationCategory;
import com.drarano.dview8.common.model.template.config.ConfigItem;
import com.google.common.collect.Sets;
import java.util.Set;
import org.springframework.beans.BeanUtils;
import com.drarano.dview8.common.model.maintenance.SingleExecutionConfigResult;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import java.util.ArrayList;
import java.util.Collection;
import com.drarano.dview8.common.model.template.config.ItemRelationalOids;
import com.drarano.dview8.common.model.template.config.RelationalConfigItem;
import com.drarano.dview8.webapi.utils.ConfigTaskUtils;
import com.drarano.dview8.common.model.template.OIDEnumValue;
import com.drarano.dview8.common.model.maintenance.QuickConfig;
import com.drarano.dview8.common.model.maintenance.TaskHistory;
import com.drarano.dview8.common.model.basic.Organization;
import com.drarano.dview8.common.model.log.DeviceConfigLog;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.template.config.ConfigProfile;
import com.drarano.dview8.common.utils.ConfigTemplateUtils;
import java.util.Iterator;
import java.util.stream.Collectors;
import com.drarano.dview8.common.core.exception.ServiceException;
import java.util.regex.Matcher;

/**
 * Spring-managed service. Its instance state is only the injected services and one compiled
 * pattern, and the four static code maps are written once at class load and only read afterwards.
 * Per-run data such as the script template map, profile names and id maps is always passed through
 * method parameters.
 */
@Service
public class MaintenanceMigrationServiceImpl implements MaintenanceMigrationService {
	
	private static final Logger log = LoggerFactory.getLogger(MaintenanceMigrationServiceImpl.class);

	/**
	 * Maps the legacy Kind code to a function name. That name is compared by exact string equality
	 * throughout the class to pick the config type, the save path and the quick-config category,
	 * so spelling and spacing here must match those checks. A code with no entry yields a null
	 * function.
	 */
	private static Map<Integer, String> kindTypeMap = Maps.newHashMap();
 
	/**
	 * Maps the legacy State code to the new status string. Codes 2 and 3 both become "3", the
	 * value that sortMaintanceTask, recordTaskHistory and recordDeviceResultStatus treat as an
	 * ended task. An unknown code gives a null status.
	 */
	private static Map<Integer, String> stateTypeMap = Maps.newHashMap();
 
	/**
	 * Maps the legacy OutcomeStatus code to a delivery status label. Code 0 maps to null, so the
	 * task's latest result stays unset. Codes 6 and 7 both give "Done", and codes 3 and 8 both
	 * give "Failed".
	 */
	private static Map<Integer, String> outComeStatusTypeMap = Maps.newHashMap();
 
	/**
	 * Maps a quick-config function name to a configuration category id. On and Off variants share
	 * one category; saveNormalTasks later turns the On/Off suffix into an Enable or Disable item
	 * value. A function with no entry looks up a null category and is left out of the quick-config
	 * save loop.
	 */
	private static Map<String, String> quickConfigTypeMap = Maps.newHashMap();
 

	static {
		// Fills all four lookup maps once, when the class is loaded, before any instance method
		// can read them. The maps do not depend on each other, so their order here does not
		// matter.
		initKindTypeMap();
		initStateTypeMap();
		initOutComeStatusTypeMap();
		initQuickConfigTypeMap();
	}
	
	/**
	 * Only these functions get a category. DHCP, Ping, Save and the other kinds have no entry, so
	 * they never receive a quick config in saveNormalTasks.
	 */
	private static void initQuickConfigTypeMap() {
		quickConfigTypeMap.put("LLDP Off", "LLDP");
		quickConfigTypeMap.put("LLDP On", "LLDP");
		
		quickConfigTypeMap.put("Telnet Off", "Telnet");
		quickConfigTypeMap.put("Telnet On", "Telnet");
		quickConfigTypeMap.put("SSH Off", "SSH");
		quickConfigTypeMap.put("SSH On", "SSH");
		
		// "Web Access" maps to the HTTP category. convertConfigItem copies task content only for
		// the Telnet, SSH and HTTP categories, so this is one of the three categories whose On
		// task carries its Paras value into item values.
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
		
		// Reboot has a single entry because there is no On/Off pair. saveNormalTasks stores its
		// category copy without setting any item values.
		quickConfigTypeMap.put("Reboot", "Reboot");
		
		quickConfigTypeMap.put("Trap Off", "Trap");
		quickConfigTypeMap.put("Trap On", "Trap");
	}
	
	/**
	 * Outcome labels that fillConfigResults and collectTaskOutComes write as execution and latest
	 * results. recordTaskHistory then turns "Done", "Partially Done", "Failed", "Failed To
	 * Deliver" and "Delivering" into history entries.
	 */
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

	/**
	 * State 0 becomes "1", which the result filters in fillConfigTaskDeviceInfo and
	 * adjustConfigResults use to blank the latest result of one-off immediate tasks. State 1
	 * becomes "2", and states 2 and 3 both become "3".
	 */
	private static Map<Integer, String> initStateTypeMap() {
		
		stateTypeMap.put(0, "1");
		stateTypeMap.put(1, "2");
		stateTypeMap.put(2, "3");
		stateTypeMap.put(3, "3");

		return stateTypeMap;
	}



	/**
	 * Kind codes 0 through 38. The task migration query also passes a state filter, so only the
	 * kinds that occur in the matched documents are ever looked up.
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
		kindTypeMap.put(16, "RMON Off");
		kindTypeMap.put(17, "RMON On");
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


    /**
     * All target-side reads and writes go through these injected database services. None of them
     * is touched by the static initialisers, so the code maps can be used before injection
     * completes.
     */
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
	/**
	 * Reads the legacy collections by collection name. The calls used are count, selectByPage,
	 * selectAll and selectByIds, and each takes a filter map whose keys (for example "taskIDs",
	 * "taskIds", "fileIds", "tskIds", "deviceIds") the persistence layer interprets. It is used
	 * here only for reading.
	 */
	@Autowired
	private Dv7DataMovePersistence dv7DataMovePersistence;
	/**
	 * Keeps one progress record per source table name: its status, migrated count, total count and
	 * duration. Both migration steps read this record first to decide whether to run at all.
	 */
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
	 * Finds %name% placeholders in script text; [^%]* stops each match at the next percent sign.
	 * For example, "vlan %VID% name %NAME%" gives the matches "%VID%" and "%NAME%", which
	 * migrateScriptTemplate strips of percent signs and turns into input items.
	 */
	private Pattern patten = Pattern.compile("(%[^%]*%)");

	
	

	/**
	 * Runs the script step before the task step because migrateMaintenanceTask reuses the
	 * templates collected in scritTemplateMap for script tasks. Both steps catch their own
	 * exceptions and record failure in the statistics, so this method returns true once both have
	 * returned, whatever their results.
	 */
	@Override
	public boolean migrateMaintenanceData(MongoURIParamsV2 input) throws Exception {
		log.debug("start migrate maintenance data --{}", new Date());
		// The key is the script content with newlines replaced by semicolons, exactly as stored in
		// the template's CLI command. The value is the template built from it. A script task only
		// reuses a template when its backed-up content equals one of these keys.
		Map<String,  ConfigurationTemplate> scritTemplateMap = Maps.newHashMap();
		//migrate script template
		migrateScriptTemplate(input, scritTemplateMap);
		//migrate configTask
		migrateMaintenanceTask(input, scritTemplateMap);

		return true;
	}



	
	/**
	 * Imports legacy tasks page by page. Each page is converted to ConfigTask objects here and
	 * then completed and saved by fillConfigTaskDeviceInfo. It returns false only when an
	 * exception escapes the per-page handling, after writing a Failure status with the exception
	 * message.
	 */
	private boolean migrateMaintenanceTask(MongoURIParamsV2 input, Map<String, ConfigurationTemplate> scritTemplateMap) {
		try{
			log.debug("start migrate Tsk_TaskInfo --{}", new Date());
			// A table already marked SUCCESS or Failure is skipped, so a failed import is not
			// retried by calling this again; only a missing record or one still in RUN lets the
			// import proceed.
			MigrationStatistics  tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Tsk_TaskInfo");
			if(tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() 
					|| tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())){
				return true;
			}
			// These removals run before the RUN record is written. That means they also run when
			// an earlier attempt stopped while its record was still RUN.
			configTaskDBService.removeMigrationData();
			deviceConfigLogDBService.removeMigrationData();
			// The same filter map is used for the count and for every page, so the page windows
			// cover exactly the counted set. The filter keeps non-hidden documents, passes state 2
			// under the key the persistence layer reads as a state to ignore, and sorts by State
			// descending.
			Map<String, Object> queryMap = Maps.newHashMap();
			queryMap.put("hidden", false);
			queryMap.put("ingoreState", 2);
			Map<String, String> sortMap = Maps.newHashMap();
			sortMap.put("State", "DESC");
			queryMap.put("sorts", sortMap);
			// The count drives the number of page requests in the loop below and is stored as the
			// table's total.
			long count = dv7DataMovePersistence.count(input, "Tsk_TaskInfo", queryMap);
			long taskCount = 0;
			long startTime = System.currentTimeMillis();
			// Writes RUN with the total count and zero migrated before any task is converted.
			// Progress updates below add to this record.
			migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null, "Tsk_TaskInfo", count, taskCount);
			// An empty source table is marked SUCCESS straight away and nothing is removed or
			// created beyond the clean-up above.
			if(count <= 0){
				migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, "Tsk_TaskInfo", count, taskCount);
				return true;
			}
			// The status is read again after the RUN write. A SUCCESS or Failure record found at
			// this point ends the method with true before any task is read.
			tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Tsk_TaskInfo");
			if(tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() 
					|| tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())){
				return true;
			}
			// Caches creator name to user id for the whole run, across pages. An unknown name is
			// cached as an empty string, so each name costs at most one user query.
			Map<String,String> userNameMap = Maps.newHashMap();
			List<Document> taskList = null;
			Document task = null;
			int j = 1;
			// i counts down the remaining documents in steps of 100, and j is the 1-based page
			// number. For a count of 250, the loop runs with i at 250, 150 and 50 and reads pages
			// 1, 2 and 3.
			for(long i = count; i > 0; i -= 100 ){
				taskList = dv7DataMovePersistence.selectByPage(input, "Tsk_TaskInfo", 100, j, queryMap);
				j++;
				// Fresh maps for each page, so fillConfigTaskDeviceInfo only sees this page's
				// tasks. The keys are the raw legacy task ids, except quickConfigContentMap, which
				// uses the reset id that saveNormalTasks looks up after resetting ids.
				Map<String,  ConfigTask> configTaskMap = Maps.newHashMap();
				Map<String, String> taskUpgradeFileNameMap = Maps.newHashMap();
				Map<String, String> quickConfigContentMap = Maps.newHashMap();
				for(int index = 0; index < taskList.size(); index++){
					task = taskList.get(index);
					// A document without _id cannot be linked to devices or outcomes, so it is
					// logged and left out of the page.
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
					// getInteger returns a boxed value, so a missing State simply looks up null
					// and the status stays null.
					configTask.setStatus(stateTypeMap.get(task.getInteger("State")));
					configTask.setUserRoleLevel(2);
					// A latest result of null comes from outcome code 0 or an unknown code.
					// fillConfigResults and fillTimeoutTaskResult later treat an empty latest
					// result specially.
					configTask.setLatestResult(outComeStatusTypeMap.get(task.getInteger("OutcomeStatus")));
					configTask.setFunction(kindTypeMap.get(task.getInteger("Kind")));
					configTaskMap.put(configTask.getConfigTaskId(),  configTask);
					// The Paras value of an upgrade task is kept as the file name.
					// fillConfigTaskDeviceInfo later places it on each device, with spaces and
					// colons replaced by underscores.
					if("Firmware Upgrade".equals(configTask.getFunction()) && !Utils.isEmpty(task.getString("Paras"))){
						taskUpgradeFileNameMap.put(configTask.getConfigTaskId(), task.getString("Paras"));
					}
					// Defaults to true, so Profile Config, Syslog, Trap, Restore, Backup and
					// Firmware Upgrade keep the custom view flag. Script Config and the
					// quick-config fallback turn it off below.
					configTask.setCustomViewConfig(true);
					// Profile, Script, Syslog and Trap tasks start as Advanced Config.
					// saveNormalTasks later resets Syslog and Trap to Quick Config and then,
					// through createTaskProfileAndTasks, back to Advanced Config when it can build
					// a profile for them.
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
						// Every function not named above, including an unknown one with a null
						// function, becomes Quick Config without a custom view.
						configTask.setConfigType("Quick Config");
						configTask.setCustomViewConfig(false);
					}
					// TaskEffect 0 means run immediately, 1 means run once on a given date, and
					// any other value means recurring. A missing TaskEffect makes this comparison
					// unbox null and throw, and the outer catch then marks the whole table as
					// Failure.
					if(task.getInteger("TaskEffect") == 0){
						configTask.setImmediatelyExecute(true);
						configTask.setRecurrent(false);
					}else if(task.getInteger("TaskEffect")==1){
						configTask.setImmediatelyExecute(false);
						configTask.setRecurrent(false);
						//一次性任务时需要将特定日期数据设置到设备最终执行时间字段中
						if(!Utils.isEmpty(task.getString("ExecDate")) && !Utils.isEmpty(task.getString("ExecTime"))){
							// convertSpecificDate returns null unless the first ExecDate entry
							// splits into three parts, so a one-off task may end up with no
							// specific date and no schedule record.
							Date specificDate = convertSpecificDate(task.getString("ExecDate"), task.getString("ExecTime"));
							configTask.setSpecificDate(specificDate);
						}
					}else{
						configTask.setImmediatelyExecute(false);
						configTask.setRecurrent(true);
						// Creates and saves the schedule and its schedule task record now.
						// updateNextExecuteTimeTask below reads the schedule back by id to compute
						// the next run, so this must come first.
						createTaskSchedule(configTask, task);
					}
					//quick config content fill
					if("Telnet On".equals(configTask.getFunction()) || "SSH On".equals(configTask.getFunction())
							|| "Web Access On".equals(configTask.getFunction()) || "Trap On".equals(configTask.getFunction())
							|| "Syslog On".equals(configTask.getFunction())){
						// Only these On functions carry content; Off variants get Disable and need
						// no value. Paras may be null here, in which case convertConfigItem sets
						// nothing.
						quickConfigContentMap.put(StringUtils.resetId(configTask.getConfigTaskId()), task.getString("Paras"));
					}
					// Called before the specific-date record is built so that record stores the
					// shifted date. For example, a specific date at 10:00 is stored as 02:00.
					this.updateNextExecuteTimeTask(configTask);
					// One-off tasks with a date get a schedule task record with no schedule id.
					// Recurring tasks already received theirs in createTaskSchedule, and immediate
					// tasks get none.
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
					// Creator ids are resolved after the schedule records above are built, so
					// those records take whatever creator id the task holds at that point.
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
				// A failure while completing one page is logged and that page adds nothing to
				// taskCount, but the loop goes on to the next page instead of failing the table.
				try{
					taskCount += fillConfigTaskDeviceInfo(input, configTaskMap, taskUpgradeFileNameMap, quickConfigContentMap, scritTemplateMap);
				}catch(Exception e1){
					log.error("Exception to fillConfigTaskDeviceInfo --{}", e1);
				}
				// Duration is measured from the start of the whole import, so each progress update
				// reports the total elapsed seconds together with the running migrated count.
				long endTime = System.currentTimeMillis();
				long duration = (endTime - startTime) / 1000;
				migrationStatisticsService.modifyMigrationSum(null, null, "Tsk_TaskInfo", taskCount, null, duration);
			}
			long endTime = System.currentTimeMillis();
			long duration = (endTime - startTime) / 1000;
			// taskCount can differ from count because tasks are split per device or per profile,
			// merged with existing maintenance tasks, or dropped when they lack devices or
			// templates.
			migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), duration, null, "Tsk_TaskInfo", count, taskCount); 
		}catch(Exception e){
			log.error("migrate data fail --{}", e); 
			// Only failures outside the per-page try reach this point, for example a failed count
			// query or a throw while converting a document.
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
		// Either branch leaves the execute date, execute time string and next execute time
		// describing the same moment. When neither a specific date nor a schedule result is
		// available, they stay unset.
		Result<Date> result = null;
		String excuateTime = null;
		// The date goes through its string form and back before the eight-hour shift. The shifted
		// value replaces the specific date itself, so calling this twice on one task would shift
		// it twice.
		if(configTask.getSpecificDate() != null) {
			excuateTime = Utils.convertDate2String(configTask.getSpecificDate());
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(Utils.convertString2Date(excuateTime));
			calendar.add(Calendar.HOUR, -8);
			Date date = calendar.getTime();
			configTask.setSpecificDate(date);
			configTask.setExecuteDate(date);
			configTask.setExecuteTime(Utils.convertDate2String(date));
			configTask.setNextExecuteTime(date);
			// A task with a specific date never falls through to the schedule branch, even if a
			// schedule id were also present.
			return;
		}
		// Only recurring tasks have a schedule id at this point. It was set by createTaskSchedule
		// after the schedule was saved, which is why queryById can find it.
		if(!Utils.isEmpty(configTask.getScheduleId())) {
			Schedule schedule = scheduleDBService.queryById(configTask.getScheduleId());
			
			if(schedule != null) {
				// The next run is computed from the current time. A schedule whose runs have all
				// passed is expected to give a result that is not a success, which leaves the
				// execute fields unset.
				result = ScheduleUtils.calculateExecuteTimeFromNow(schedule);
			}
			
			// A missing schedule or a failed calculation leaves the task with no next execute
			// time, and recordDeviceResultStatus then adds no pending execution for it.
			if(result != null && result.isSuccess()) {
				configTask.setNextExecuteTime(result.getValue());
				configTask.setExecuteTime(Utils.convertDate2String(result.getValue()));
				configTask.setExecuteDate(result.getValue());
			}
		}
	}

    /**
     * Turns a legacy DV7 task document into a schedule and its schedule task
     * record, and links both to the given config task.
     */
    private void createTaskSchedule(ConfigTask configTask, Document task) {

        // The legacy start and end times become the schedule's effective and expiration times; a
        // null start is passed through as is.
        Date startTime = task.getDate("StartTime");
        Date endTime = task.getDate("EndTime");

        // ExecTime gets ":00" appended below, so a value in HH:mm form becomes the period start
        // HH:mm:00.
        String executeTime = task.getString("ExecTime");

        // date setting <DateSetting>
        String executeDate = task.getString("ExecDate"); // is xml

        // The schedule gets a new id and a name built from the task name plus a fixed marker. A
        // clash with an existing schedule name is resolved further down.
        Schedule schedule = new Schedule();
        schedule.setId(StringUtils.resetId(Utils.getUUID()));
        schedule.setName(configTask.getTaskName() + "<From DV7 Task>");
        schedule.setEffectiveTime(startTime);
        // An open-ended legacy task gets a fixed far-future expiration, so the schedule
        // calculation always has an end time.
        if (endTime == null)
            schedule.setExpirationTime(Utils.convertString2Date("2099-12-31 12:00:00"));
        else
            schedule.setExpirationTime(endTime);
        // The time zone string comes from the first organization record, or is empty when there is
        // none. The interval on the next line is a fixed value and does not depend on that zone.
        schedule.setTimeZone(getSystemTimeZoneInterval());
        schedule.setTimeZoneInterval(-28800000);
        schedule.setShard(true);
        schedule.setUserId("PublicID");
        schedule.setIsOpen(false);
        schedule.setIsSinglePlan(false);
        schedule.setDescription(configTask.getTaskName());

        // Each schedule gets exactly one time period: a start time at ExecTime with no range.
        PeriodicPlan periodicPlan = new PeriodicPlan();
        List<StartEndTime> timePeriods = Lists.newArrayList();
        StartEndTime startEndTime = new StartEndTime();
        startEndTime.setStartTime(executeTime + ":00");
        timePeriods.add(startEndTime);
        periodicPlan.setTimePeriods(timePeriods);
        periodicPlan.setIsRange(false);

        // ExecDate is parsed by fixed string replacements, not by an XML parser, so tags must
        // appear in exactly this order with no whitespace between them. A null ExecDate throws
        // here, and the caller's catch marks the table as Failure.
        if (executeDate.contains("<WeekDayList>")) {
            // Weekly
            periodicPlan.setType("Weekly");

            // Weekly example:
            // "<DateSetting><Interval>2</Interval><WeekDayList>1,3,5</WeekDayList></DateSetting>"
            // loses its first tags, giving interval "2". Removing "2</Interval><WeekDayList>" then
            // leaves "1,3,5" ahead of the next tag.
            executeDate = executeDate.replace("<DateSetting><Interval>", "");
            String inteval = executeDate.substring(0, executeDate.indexOf("<"));
            if (Utils.isNumeric(inteval))
                periodicPlan.setRecursInterval(Integer.valueOf(inteval));

            // The interval text is used in the search string, so a non-numeric or empty interval
            // still gets removed correctly, as long as the text between the tags matches exactly.
            executeDate = executeDate.replace(inteval + "</Interval><WeekDayList>", "");
            String week = executeDate.substring(0, executeDate.indexOf("<"));
            String[] weeks = week.split("\\,");
            List<String> validWeeks = Lists.newArrayList();
            for (int i = 0; i < weeks.length; i++) {
                String value = weeks[i];
                if (Utils.isEmpty(value))
                    continue;
                validWeeks.add(value);
            }

            // Empty entries, for example from a trailing comma in "1,3,", are skipped so
            // validWeeks only holds real day values.
            periodicPlan.setValidWeeks(validWeeks);
        } else if (executeDate.contains("<MonthList>")) {
            // Monthly
            periodicPlan.setType("Monthly");
            // Monthly plans always repeat every month; the legacy format has no interval here.
            periodicPlan.setRecursInterval(1);

            // Monthly example:
            // "<DateSetting><MonthList>1,2</MonthList><DayList>15</DayList></DateSetting>" gives
            // months [1,2] and days [15].
            executeDate = executeDate.replace("<DateSetting><MonthList>", "");
            String monthsStr = executeDate.substring(0, executeDate.indexOf("<"));
            String[] months = monthsStr.split("\\,");
            // Twelve or more month entries mark the plan as every month instead of listing them.
            // Empty entries count toward that total.
            if (months.length >= 12)
                periodicPlan.setAllMonthed(true);
            else
                periodicPlan.setMonths(Lists.newArrayList(months));

            executeDate = executeDate.replace(monthsStr + "</MonthList><DayList>", "");
            String day = executeDate.substring(0, executeDate.indexOf("<"));
            String[] days = day.split("\\,");
            // Thirty-one or more day entries mark the plan as every day of the month. Otherwise
            // the split values, including any empty ones, are stored as they are.
            if (days.length >= 31)
                periodicPlan.setAllMonthDayed(true);
            else
                periodicPlan.setMonthDays(Lists.newArrayList(days));

            periodicPlan.setValidWeeks(Lists.newArrayList());
        } else if (executeDate.contains("<ExecDateList>")) {
            // Specific
            periodicPlan.setType("Specific");

            // Specific dates arrive as a comma list wrapped in the ExecDateList tags; slashes are
            // turned into dashes so every entry splits the same way.
            executeDate = executeDate.replace("<DateSetting><ExecDateList>", "");
            executeDate = executeDate.replace("</ExecDateList></DateSetting>", "");
            executeDate = executeDate.replace("/", "-");
            String[] temps = executeDate.split("\\,");
            List<String> specificDates = Lists.newArrayList();
            for (int i = 0; i < temps.length; i++) {
                String value = temps[i];
                // Each a-b-c entry is reordered to c-a-b, so the third part comes first. Entries
                // that do not split into exactly three parts are dropped.
                String[] temp = value.split("\\-");
                if (temp.length == 3) {
                    StringBuilder newExecDate = new StringBuilder();
                    newExecDate.append(temp[2]);
                    newExecDate.append("-");
                    newExecDate.append(temp[0]);
                    newExecDate.append("-");
                    newExecDate.append(temp[1]);
                    specificDates.add(newExecDate.toString());
                }
            }
            periodicPlan.setSpecificDates(specificDates);
        } else {
            // Daily <DateSetting><Interval></Interval></DateSetting>
            periodicPlan.setType("Daily");

            // Daily plans keep only the interval. A non-numeric or empty interval leaves
            // recursInterval unset.
            String inteval = executeDate.replace("<DateSetting><Interval>", "");
            inteval = inteval.replace("</Interval></DateSetting>", "");
            if (Utils.isNumeric(inteval))
                periodicPlan.setRecursInterval(Integer.valueOf(inteval));
        }

        schedule.setPeriodicPlan(periodicPlan);

        Date date = new Date();
        schedule.setCreateTime(date);
        schedule.setUpdateTime(date);

        // a schedule with this name already exists: make the name unique
        List<Schedule> list = scheduleDBService.queryByName(schedule.getName(), null);
        // When a schedule with the same name exists, the task's creation time shifted by eight
        // hours is appended to the name. The new name is not looked up again.
        if (!Utils.isEmpty(list)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(configTask.getCreateTime());
            calendar.add(Calendar.HOUR, 8);
            String name = configTask.getTaskName() + "_" + Utils.convertDate2String(calendar.getTime());
            schedule.setName(name + "<From DV7 Task>");
        }

        // The schedule is saved before its schedule task record, which refers to it by id.
        scheduleDBService.add(schedule);

        // The schedule task record ties the schedule to the config task through the reset task id.
        // Its user id is the creator id held by the task at this point.
        ScheduleTaskInfo scheduleTaskInfo = new ScheduleTaskInfo();
        scheduleTaskInfo.setId(StringUtils.resetId(Utils.getUUID()));
        scheduleTaskInfo.setStatus(configTask.getStatus());
        scheduleTaskInfo.setUserId(configTask.getCreateUserId());
        scheduleTaskInfo.setScheduleId(schedule.getId());
        scheduleTaskInfo.setBusinessType(configTask.getConfigType());
        if (configTask.getFunction().startsWith("Syslog"))
            scheduleTaskInfo.setBusinessType("Advanced Config");
        if (configTask.getFunction().startsWith("Trap"))
            scheduleTaskInfo.setBusinessType("Advanced Config");
        scheduleTaskInfo.setBusinessName(configTask.getTaskName());
        scheduleTaskInfo.setBussinessFunction(configTask.getFunction());
        scheduleTaskInfo.setBusinessId(StringUtils.resetId(configTask.getConfigTaskId()));
        scheduleTaskInfo.setCreateTime(date);
        scheduleTaskInfo.setUpdateTime(date);
        scheduleTaskDBService.create(scheduleTaskInfo);

        // Later steps use these two ids: updateNextExecuteTimeTask reads the schedule, and the
        // split paths find and replace the schedule task record by schedule id.
        configTask.setScheduleId(schedule.getId());
        configTask.setScheduleTaskInfoId(scheduleTaskInfo.getId());
    }

    /**
     * 填充配置任务设备信息
     *
     * @param taskUpgradeFileNameMap 升级任务的文件名称，key是taskId
     * @param quickConfigContentMap 快速配置内容Map的kay是configId,value是content
     */
    private long fillConfigTaskDeviceInfo(MongoURIParamsV2 input, Map<String, ConfigTask> configTaskMap,
        Map<String, String> taskUpgradeFileNameMap, Map<String, String> quickConfigContentMap, Map<String, ConfigurationTemplate> scritTemplateMap) throws Exception {

        // Returns how many tasks were saved for this page across the quick, maintenance, profile
        // and script paths. It returns zero, saving nothing, when the page has no tasks, no device
        // links or no device ids.
        long taskCount = 0;
        if (Utils.isEmpty(configTaskMap)) {
            return taskCount;
        }

        Map<String, Object> queryMap = Maps.newHashMap();
        // Device links are read for all of this page's raw task ids in one query.
        queryMap.put("taskIDs", Lists.newArrayList(configTaskMap.keySet()));
        List<Document> taskDeviceList = dv7DataMovePersistence.selectAll(input,
            "Tsk_R_Device_Task", queryMap);

        // When none of the page's tasks has a device link, the method returns before any save, so
        // none of those tasks is stored.
        if (Utils.isEmpty(taskDeviceList)) {
            // 如果没有作业关联的设备？？
            return taskCount;
        }

        // taskIdOfDeviceIdsMap keeps raw legacy ids. allDeviceIds keeps the reset form for the
        // device query, and taskDeviceCliParaMap is keyed by raw "taskId#deviceId".
        Map<String, List<String>> taskIdOfDeviceIdsMap = Maps.newHashMap();
        Map<String, String> taskDeviceCliParaMap = Maps.newHashMap();
        Set<String> allDeviceIds = Sets.newHashSet();

        // key是scriptId,value是taskId
        Map<String, String> scriptIdOftaskIdMap = Maps.newHashMap();

        // key是restorefileId,value是taskId#deviceId
        Map<String, String> taskDeviceRestoreFileMap = Maps.newHashMap();

        // 升级相关，key是taskId，value是文件ID
        Map<String, String> taskUpgradeFileIdMap = Maps.newHashMap();
        for (Document taskDevice : taskDeviceList) {
            // Links missing either id cannot be placed and are skipped with an error log.
            if (taskDevice.get("DeviceID") == null || taskDevice.get("TaskID") == null) {
                log.error("Object: {}, Data{} abnormity", "Tsk_R_Device_Task", taskDevice);
                continue;
            }

            String deviceId = taskDevice.getString("DeviceID");
            String taskId = taskDevice.getString("TaskID");
            // Device lookups below use the raw legacy id against configDeviceMap. That map is
            // keyed by each stored id with its 000000- prefix or -000000 suffix removed, so the
            // two forms must line up.
            allDeviceIds.add(StringUtils.resetId(deviceId));

            // Builds the device list per task. A task linked to the same device twice gets that
            // device id twice.
            List<String> taskIdOfDeviceIds = taskIdOfDeviceIdsMap.get(taskId);
            if (Utils.isEmpty(taskIdOfDeviceIds)) {
                taskIdOfDeviceIds = Lists.newArrayList();
            }

            taskIdOfDeviceIds.add(deviceId);
            taskIdOfDeviceIdsMap.put(taskId, taskIdOfDeviceIds);

            // clipara不为空，只有script有，恢复则是文件ID
            String parma = taskDevice.getString("Para");
            // Para and Reference mean different things per function: CLI parameters and script id
            // for scripts, a file id for restores and upgrades.
            String reference = taskDevice.getString("Reference");

            // 配置备份无cliparma
            if (Utils.isEmpty(parma) && Utils.isEmpty(reference)) {
                // Links without Para or Reference, such as backups, need nothing beyond the device
                // list above.
                continue;
            }

            // The task is expected to be in the map because links were queried by this page's task
            // ids.
            ConfigTask configTask = configTaskMap.get(taskId);
            if ("Script Config".equals(configTask.getFunction())) {
                // Parameters are kept per task and device. The script id maps to a single task id,
                // so if several tasks in the page use the same script, only the last one is
                // recorded.
                taskDeviceCliParaMap.put(taskId + "#" + deviceId, parma);
                scriptIdOftaskIdMap.put(reference, taskId);

                // ScriptId
                configTask.setConfigContentId(StringUtils.resetId(reference));
                configTaskMap.put(taskId, configTask);

                continue;
            } else if ("Config Restore".equals(configTask.getFunction())) {
                // The restore map is keyed by file id, so when two task/device pairs use the same
                // file only the last pair keeps it. Upgrade tasks keep one file id per task, and
                // the last link wins.
                taskDeviceRestoreFileMap.put(parma, taskId + "#" + deviceId);
                continue;
            } else if ("Firmware Upgrade".equals(configTask.getFunction())) {
                // 而升级的文件ID就是para
                taskUpgradeFileIdMap.put(taskId, parma);
            }
        }

        // 查询设备信息
        Map<String, ConfigDevice> configDeviceMap = Maps.newHashMap();
        // No device ids means no device details, results or file links can be built, so nothing is
        // saved for this page.
        if (allDeviceIds.size() == 0) {
            return taskCount;
        }

        // Only devices found in the target database become ConfigDevice entries. Links to missing
        // devices are dropped from every task further down.
        List<Device> deviceList =
            this.deviceDBService.queryDeviceInIds(Lists.newArrayList(allDeviceIds));
        for (Device device : deviceList) {
            ConfigDevice configDevice = new ConfigDevice();
            String deviceId = device.getId();
            // The stored id is stripped of its prefix or suffix marker so the map key equals the
            // raw legacy id used by links and detail documents.
            deviceId = deviceId.replace("000000-", "");
            deviceId = deviceId.replace("-000000", "");
            configDevice.setId(deviceId);
            configDevice.setDeviceIp(device.getIpAddr());
            configDevice.setMacAddr(device.getMacAddr());
            configDevice.setNetworkId(device.getNetworkId());
            configDevice.setMacAddr(device.getMacAddr());
            configDevice.setSysName(device.getSysName());
            configDevice.setModuleType(device.getModuleType());
            configDevice.setSysObjectId(device.getSysObjectId());
            configDevice.setSiteName(device.getSiteName());
            configDevice.setNetworkName(device.getNetworkName());

            // These entries are shared by every task on the page; convertCliParma below writes
            // into them before each copy is made.
            configDeviceMap.put(deviceId, configDevice);
        }

        // 收集任务的输出结果，key是taskId,value是符合条件的执行时间
        Map<String, List<DeviceConfigResult>> taskOutComesMap = Maps.newHashMap();
        // Returns each task's outcome execution times as formatted strings, and fills
        // taskOutComesMap with status-only results for the same times.
        Map<String, List<String>> taskResultMap = collectTaskOutComes(input, configTaskMap, taskOutComesMap);

        queryMap.clear();
        // Per-device detail documents for the page's tasks. They supply success or failure for
        // each device and execution time.
        queryMap.put("taskIds", Lists.newArrayList(configTaskMap.keySet()));
        List<Document> deviceOutList = dv7DataMovePersistence.selectAll(input, "Tsk_OtcDetail", queryMap);
        Map<String, Map<Long, List<DeviceConfigResult>>> taskIdOfResultsMap = Maps.newHashMap();

        // 升级任务的执行时间关联
        // key是deviceId#ExecTime，value是执行时间
        Map<String, Long> upgradeStampMap = Maps.newHashMap();
        // Holds "taskId#deviceId#tick" keys, so duplicate detail documents for one device and
        // execution are counted once.
        Set<String> deviceResults = Sets.newHashSet();

        for (Document deviceOut : deviceOutList) {
            if (deviceOut.get("DevId") == null || deviceOut.get("TaskId") == null) {
                log.error("Object: {}, Data{} abnormity", "Tsk_OtcDetail", deviceOut);
                continue;
            }

            String deviceId = deviceOut.getString("DevId");
            String taskId = deviceOut.getString("TaskId");

            // Details for devices not loaded above, or for tasks outside this page, are skipped.
            ConfigDevice configDevice = configDeviceMap.get(deviceId);
            if (configDevice == null) {
                continue;
            }

            ConfigTask task = configTaskMap.get(taskId);
            if (task == null) {
                continue;
            }

            // 立即执行且状态为1的任务，直接过滤
            if (!task.isRecurrent() && task.isImmediatelyExecute() && "1".equals(task.getStatus())) {
                task.setLatestResult("");
                continue;
            }

            // getLong returns a boxed value, so a missing ScheduleTick throws here. That exception
            // ends the page inside the caller's try, and the page then saves nothing.
            long time = deviceOut.getLong("ScheduleTick");
            Date execTime = new Date(time * 1000 - 62135625600000L);// dv7时间为秒数，转换为毫秒并减去偏移

            // This string is the key for matching outcome times below, and it becomes the
            // execution time shown on each result.
            String executeTime = Utils.convertDate2String(execTime);

            // 升级/恢复/备份的都保留
            if (!"Firmware Upgrade".equals(task.getFunction()) && !"Config Backup".equals(
                task.getFunction()) && !"Config Restore".equals(task.getFunction())) {
                // 判断是否是想要的记录
                List<String> execuTimes = taskResultMap.get(taskId);
                // For non-maintenance tasks, a detail is kept only when its time equals one of the
                // task's outcome times. Tasks with no outcome records lose all their details.
                if (Utils.isEmpty(execuTimes)) {
                    continue;
                }

                boolean matched = false;
                for (String timeTemp : execuTimes) {
                    if (timeTemp.equals(executeTime)) {
                        matched = true;
                        break;
                    }
                }

                if (!matched) {
                    continue;
                }
            }

            // 相同的执行时间、设备ID，只取一个
            String result = taskId + "#" + deviceId + "#" + time;
            // Duplicate details are removed before they are grouped, so each device appears at
            // most once per execution.
            if (deviceResults.contains(result)) {
                continue;
            }

            deviceResults.add(result);

            // A TreeMap keyed by execution time in milliseconds, so fillConfigResults builds
            // executions in ascending time order.
            Map<Long, List<DeviceConfigResult>> allConfigResultsMap = taskIdOfResultsMap.get(taskId);
            if (Utils.isEmpty(allConfigResultsMap)) {
                allConfigResultsMap = Maps.newTreeMap();
            }

            DeviceConfigResult deviceConfigResult = new DeviceConfigResult();
            deviceConfigResult.setConfigScheduleId(taskId);
            deviceConfigResult.setDeviceId(StringUtils.resetId(configDevice.getId()));
            deviceConfigResult.setDeviceIp(configDevice.getDeviceIp());
            deviceConfigResult.setSysName(configDevice.getSysName());
            deviceConfigResult.setSiteName(configDevice.getSiteName());
            deviceConfigResult.setNetworkName(configDevice.getNetworkName());
            deviceConfigResult.setModelName(configDevice.getModuleType());
            deviceConfigResult.setExecuteTime(executeTime);

            String faildMsg = deviceOut.getString("Exception");

            // A detail counts as delivered and successful unless its Exception text is non-empty,
            // in which case that text becomes its only failure message.
            deviceConfigResult.setConfigSuccess(true);
            deviceConfigResult.setDeliverStatus("Done");

            // 执行失败
            if (!Utils.isEmpty(faildMsg)) {
                deviceConfigResult.setConfigSuccess(false);
                deviceConfigResult.setFailedMessages(Lists.newArrayList(faildMsg));
                deviceConfigResult.setDeliverStatus("Failed");
            }

            // Results for one task are grouped by execution time; one execution can hold results
            // from several devices.
            List<DeviceConfigResult> deviceConfigResults = allConfigResultsMap.get(execTime.getTime());
            if (Utils.isEmpty(deviceConfigResults)) {
                deviceConfigResults = Lists.newArrayList();
            }

            deviceConfigResults.add(deviceConfigResult);
            allConfigResultsMap.put(execTime.getTime(), deviceConfigResults);
            taskIdOfResultsMap.put(taskId, allConfigResultsMap);

            // 记录升级的关联信息
            if (configTaskMap.containsKey(taskId) && "Firmware Upgrade".equals(configTaskMap.get(taskId).getFunction())) {
                // Links a device and its legacy ExecTime to the ScheduleTick-based time.
                // collectUpgradeVisons uses this to place firmware records on the right execution.
                Date upgradeExecTime = deviceOut.getDate("ExecTime");
                if (upgradeExecTime != null) {
                    upgradeStampMap.put(deviceId + "#" + upgradeExecTime.getTime(), execTime.getTime());
                }
            }
        }

        // 恢复任务的文件
        // key是taskId#deviceId,value是文件名称
        Map<String, String> taskDeviceRestoreFileNameMap = Maps.newHashMap();
        // key是文件名称，value是文件ID
        Map<String, String> restoreFileMap = Maps.newHashMap();
        // Restore file names are looked up only when some restore link carried a file id.
        if (!Utils.isEmpty(taskDeviceRestoreFileMap)) {
            List<String> ids = Lists.newArrayList(taskDeviceRestoreFileMap.keySet());
            Map<String, Object> fileQueryMap = Maps.newHashMap();
            fileQueryMap.put("fileIds", ids);

            List<Document> taskBackups =
                dv7DataMovePersistence.selectAll(input, "File_Management", fileQueryMap);
            for (Document taskBackup : taskBackups) {
                if (taskBackup.get("_id") == null || taskBackup.get("FileName") == null) {
                    log.error("Object: {}, Data{} abnormity", "File_Management", taskBackup);
                    continue;
                }

                // The filter was built from Para values, and matching documents are found through
                // their FileId field. Documents whose FileId matches no link are ignored.
                String id = taskBackup.getString("FileId");
                String value = taskDeviceRestoreFileMap.get(id);
                if (value == null) {
                    continue;
                }
                String fileName = taskBackup.getString("FileName");
                // restoreFileMap goes from file name back to file id, so two files with the same
                // name keep only the last id.
                taskDeviceRestoreFileNameMap.put(value, fileName);
                restoreFileMap.put(fileName, id);
            }
        }

        // 升级的文件
        Map<String, Object> upgradeQueryMap = Maps.newHashMap();
        // Upgrade files are queried even when the list of file ids is empty.
        upgradeQueryMap.put("FileId", Lists.newArrayList(taskUpgradeFileIdMap.values()));
        List<Document> upgradeFiles =
            dv7DataMovePersistence.selectAll(input, "File_Management", upgradeQueryMap);

        for (Document upgradeFile : upgradeFiles) {
            if (upgradeFile.get("_id") == null || upgradeFile.get("FileId") == null) {
                log.error("Object: {}, Data{} abnormity", "File_Management", upgradeFile);
                continue;
            }

            // The task's file id is swapped for the file document's own _id. The break means only
            // the first task found with that FileId is updated; other tasks sharing it keep the
            // original value.
            String id = upgradeFile.getString("_id");
            String fileId = upgradeFile.getString("FileId");
            Set<String> keys = taskUpgradeFileIdMap.keySet();
            for (String key : keys) {
                String value = taskUpgradeFileIdMap.get(key);
                if (fileId.equals(value)) {
                    taskUpgradeFileIdMap.put(key, id);
                    break;
                }
            }
        }

        // Tasks are sorted into four groups with different save paths: plain quick configs,
        // maintenance tasks, profile tasks and script tasks.
        List<ConfigTask> normalQuickTasks = Lists.newArrayList();
        List<ConfigTask> maintanceTasks = Lists.newArrayList();
        // Keyed by creation time in milliseconds, so maintenance tasks come out in creation order.
        // Two tasks with the same creation time keep only the one put in last.
        Map<Long, ConfigTask> maintanceTaskMap = Maps.newTreeMap();

        // 记录Profile的任务
        // key是configTaskId
        Map<String, ConfigTask> profileTaskMap = Maps.newHashMap();
        // key是configTaskId
        Map<String, ConfigTask> scriptTaskMap = Maps.newHashMap();

        // 对于 script，本次先将其当做自定义模板，忽略其格式化
        Set<String> configTaskIds = configTaskMap.keySet();
        // Builds each task's device list from copies of the shared ConfigDevice entries and
        // attaches files, then its execution results.
        for (String configTaskId : configTaskIds) {
            ConfigTask configTask = configTaskMap.get(configTaskId);
            String function = configTask.getFunction();

            List<String> deviceIds = taskIdOfDeviceIdsMap.get(configTaskId);
            String upgradeFileId = taskUpgradeFileIdMap.get(configTaskId);
            String upgradeFileName = taskUpgradeFileNameMap.get(configTaskId);
            List<ConfigDevice> configDevices = Lists.newArrayList();

            if (!Utils.isEmpty(deviceIds)) {
                for (String deviceId : deviceIds) {
                    ConfigDevice configDevice = configDeviceMap.get(deviceId);
                    if (configDevice == null) {
                        continue;
                    }

                    // CliParma需要设置下
                    String cliParma = taskDeviceCliParaMap.get(configTaskId + "#" + deviceId);
                    // convertCliParma writes into the shared entry in configDeviceMap, so values
                    // set here stay on that entry for tasks handled later in this loop. The copy
                    // below is what this task keeps.
                    if (!Utils.isEmpty(cliParma)) {
                        convertCliParma(configDevice, cliParma);
                    }

                    // BeanUtils.copyProperties makes a shallow copy, so the variables map is still
                    // the same object as on the shared entry.
                    ConfigDevice newConfigDevice = new ConfigDevice();
                    BeanUtils.copyProperties(configDevice, newConfigDevice);
                    newConfigDevice.setId(StringUtils.resetId(deviceId));

                    // Upgrade devices get the reset file id and a file name only when both the
                    // file id and the Paras name are known.
                    if ("Firmware Upgrade".equals(function)) {
                        if (!Utils.isEmpty(upgradeFileId) && !Utils.isEmpty(upgradeFileName)) {
                            newConfigDevice.setMaintenanceFileId(StringUtils.resetId(upgradeFileId));
                            // Spaces and colons become underscores; for example, "fw v1:2.bin"
                            // becomes "fw_v1_2.bin".
                            upgradeFileName = upgradeFileName.replace(" ", "_");
                            upgradeFileName = upgradeFileName.replace(":", "_");
                            newConfigDevice.setFileName(upgradeFileName);
                        }
                    } else if ("Config Restore".equals(function)) {
                        // A restore device looks up its file name by raw task and device id, then
                        // maps that name back to its file id.
                        String restoreFileName = taskDeviceRestoreFileNameMap.get(configTaskId + "#" + deviceId);
                        if (!Utils.isEmpty(restoreFileName)) {
                            newConfigDevice.setMaintenanceFileId(restoreFileMap.get(restoreFileName));
                            restoreFileName = restoreFileName.replace(" ", "_");
                            restoreFileName = restoreFileName.replace(":", "_");
                            newConfigDevice.setFileName(restoreFileName);
                        }
                    }

                    configDevices.add(newConfigDevice);
                }

                // A task with no linked device ids keeps null devices. Paths that loop over
                // devices rely on a non-null list.
                configTask.setDevices(configDevices);
            }

            // 给关联的设备和结果最新的执行时间
            Map<Long, List<DeviceConfigResult>> allConfigResultsMap = taskIdOfResultsMap.get(configTaskId);
            // Builds allConfigResults and the latest result from the detail groups. A task with no
            // details gets a single timeout execution, or nothing when its latest result is empty.
            fillConfigResults(allConfigResultsMap, configTask, deviceIds, configDeviceMap, taskOutComesMap);

            // History is cleared here and rebuilt by recordTaskHistory in each save path.
            configTask.setTaskHistories(Lists.newArrayList());

            // Profile and script tasks need per-device profiles, and upgrade, restore and backup
            // tasks need per-device merging. Everything else is saved as a quick config.
            if (!"Firmware Upgrade".equals(function) && !"Config Restore".equals(
                function) && !"Config Backup".equals(function) && !"Profile Config".equals(
                function) && !"Script Config".equals(function)) {
                normalQuickTasks.add(configTask);
            } else {
                if ("Profile Config".equals(function)) {
                    profileTaskMap.put(configTask.getConfigTaskId(), configTask);
                } else if ("Script Config".equals(function)) {
                    scriptTaskMap.put(configTask.getConfigTaskId(), configTask);
                } else {
                    // Maintenance tasks without a creation time cannot be keyed and are left out.
                    if (configTask.getCreateTime() != null) {
                        maintanceTaskMap.put(configTask.getCreateTime().getTime(), configTask);
                    }
                }
            }
        }

        // sortMaintanceTask puts ended tasks before the others, and both keep creation order.
        // adjustConfigResults then adds timeout executions for outcome times that have no device
        // results.
        maintanceTasks = sortMaintanceTask(maintanceTaskMap.values());

        // 调整检索结果，将检索结果又拼接到原结果后面的情况
        adjustConfigResults(taskResultMap, normalQuickTasks, maintanceTasks);

        // 记录快速配置/升级自定义
        Set<String> profileNames = Sets.newHashSet();
        // profileNames is shared by the quick, profile and script paths of this page, so generated
        // profile names stay unique within the page.
        saveNormalTasks(normalQuickTasks, quickConfigContentMap, profileNames);

        // 升级备份的需要关联到已有的任务上
        long maintanceTaskCount = saveOrUpdateMaintanceTasks(maintanceTasks, upgradeStampMap, input);
        // The quick-path count is the size of the input list, not the number of tasks
        // saveNormalTasks actually stored.
        taskCount = normalQuickTasks.size() + maintanceTaskCount;

        // Each Tsk_ExecProfile document becomes one profile. A task with several devices is copied
        // once per document, so each profile gets its own task narrowed to matching devices.
        if (!Utils.isEmpty(profileTaskMap)) {

            queryMap.clear();
            // Profile documents are queried for the raw ids of this page's profile tasks.
            queryMap.put("tskIds", Lists.newArrayList(profileTaskMap.keySet()));

            List<Document> profileList =
                this.dv7DataMovePersistence.selectAll(input, "Tsk_ExecProfile", queryMap);
            List<Profile> profiles = Lists.newArrayList();
            List<ConfigTask> taskList = Lists.newArrayList();
            List<ScheduleTaskInfo> taskInfoAdds = Lists.newArrayList();

            for (Document profile : profileList) {
                if (profile.get("_id") == null || profile.get("TskId") == null || profile.get(
                    "Content") == null) {
                    log.error("Object: {}, Data{} abnormity", "Tsk_ExecProfile", profile);
                    continue;
                }

                String taskId = profile.getString("TskId");
                ConfigTask task = profileTaskMap.get(taskId);
                if (task == null || Utils.isEmpty(task.getDevices())) {
                    continue;
                }

                ConfigTask newTask = null;
                // 多设备任务需要新建任务
                if (task.getDevices().size() > 1) {
                    // A JSON round trip gives a deep copy. createTaskProfile renames the copy and
                    // narrows its devices and results, and this keeps those changes off the
                    // original, which the next document for the same task reuses.
                    newTask = (ConfigTask) Utils.jsonStr2Obj(Utils.obj2JsonStr(task), ConfigTask.class);
                }

                String content = profile.getString("Content");
                String id = profile.getString("_id");
                String sysObjectId = profile.getString("DevOID");

                Profile newProfile = null;

                if (newTask != null) {
                    // createTaskProfile narrows the copy to devices whose sysObjectId equals the
                    // document's DevOID and adds a numeric suffix to its name.
                    newProfile = createTaskProfile(newTask, content, sysObjectId, profileNames);
                    // The copy gets a fresh id so it does not collide with other copies of the
                    // same task.
                    newTask.setConfigTaskId(StringUtils.resetId(Utils.getUUID()));

                    // 许多创建自定义配置的任务没有定时的，不用更新定时任务
                    if (!Utils.isEmpty(newTask.getScheduleId()) || newTask.getSpecificDate() != null) {
                        // Existing schedule task records for the schedule, or the original one-off
                        // record, are deleted and a new record for the copy is queued. The queued
                        // records are only written after the loop, so each delete only finds
                        // records saved earlier, such as the one createTaskSchedule wrote.
                        List<ScheduleTaskInfo> taskInfoList = Lists.newArrayList();

                        if (!Utils.isEmpty(newTask.getScheduleId())) {
                            taskInfoList = this.scheduleTaskDBService.queryByScheduleId(newTask.getScheduleId(), null);
                        } else if (!Utils.isEmpty(task.getScheduleTaskInfoId()) && newTask.getSpecificDate() != null) {
                            taskInfoList =
                                this.scheduleTaskDBService.queryByIds(Lists.newArrayList(task.getScheduleTaskInfoId()));
                        }

                        if (!Utils.isEmpty(taskInfoList)) {
                            List<String> ids = Lists.newArrayList();
                            for (ScheduleTaskInfo taskInfo : taskInfoList) {
                                ids.add(taskInfo.getId());
                            }
                            this.scheduleTaskDBService.deleteScheduleTasks(ids);
                        }

                        Date scheduleDate = new Date();
                        ScheduleTaskInfo scheduleTaskInfo = new ScheduleTaskInfo();
                        scheduleTaskInfo.setId(StringUtils.resetId(Utils.getUUID()));
                        scheduleTaskInfo.setStatus(newTask.getStatus());
                        scheduleTaskInfo.setUserId(newTask.getCreateUserId());
                        scheduleTaskInfo.setBusinessType(newTask.getConfigType());
                        scheduleTaskInfo.setBusinessName(newTask.getTaskName());
                        scheduleTaskInfo.setBussinessFunction(newTask.getFunction());
                        scheduleTaskInfo.setBusinessId(newTask.getConfigTaskId());
                        scheduleTaskInfo.setSpecificDate(newTask.getSpecificDate());
                        scheduleTaskInfo.setScheduleId(newTask.getScheduleId());
                        scheduleTaskInfo.setCreateTime(scheduleDate);
                        scheduleTaskInfo.setUpdateTime(scheduleDate);

                        // The copy points at the record queued here; records for all copies are
                        // created together below.
                        newTask.setScheduleTaskInfoId(scheduleTaskInfo.getId());
                        taskInfoAdds.add(scheduleTaskInfo);
                    }
                } else {
                    // A single-device task is used directly. createTaskProfile still drops it when
                    // its device's sysObjectId differs from DevOID.
                    newProfile = createTaskProfile(task, content, sysObjectId, profileNames);
                }

                // A null profile means no known function tag, no matching device, or no matching
                // template. The document is then skipped and its task is not saved.
                if (newProfile == null) {
                    continue;
                }

                // The profile id comes from the legacy document id in reset form, which keeps it
                // stable between runs.
                newProfile.setProfileId(StringUtils.resetId(id));

                // History is built after createTaskProfile, so it reflects the results filtered to
                // the copy's devices.
                if (newTask != null) {
                    recordTaskHistory(newTask);
                    newTask.setConfigContentId(newProfile.getProfileId());
                    newTask.setConfigType("Advanced Config");
                    taskList.add(newTask);
                } else {
                    recordTaskHistory(task);
                    task.setConfigContentId(newProfile.getProfileId());
                    // Only single-device tasks still have a raw id here; copies already got a new
                    // one.
                    task.setConfigTaskId(StringUtils.resetId(task.getConfigTaskId()));
                    task.setConfigType("Advanced Config");
                    taskList.add(task);
                }

                profiles.add(newProfile);
            }

            if (!Utils.isEmpty(profiles)) {
                profileDBService.saveProfiles(profiles);
            }

            this.configTaskDBService.saveConfigTasks(taskList);
            this.scheduleTaskDBService.creates(taskInfoAdds);

            // Profile tasks count once per saved task or copy, not once per legacy task.
            taskCount = taskCount + taskList.size();
        }

        // 处理script 逻辑
        if (Utils.isEmpty(scriptIdOftaskIdMap)) {
            // The script path only runs when some script task link had a Reference.
            return taskCount;
        }

        // Script contents are read from the backed-up script collection by the ids taken from the
        // links' Reference values.
        List<String> ids = Lists.newArrayList(scriptIdOftaskIdMap.keySet());
        List<Document> taskScriptList =
            dv7DataMovePersistence.selectByIds(input, "Tsk_BakScript", ids);

        Date date = new Date();

        List<Profile> profiles = Lists.newArrayList();
        List<ConfigTask> taskList = Lists.newArrayList();
        Set<String> categoryNames = Sets.newHashSet();

        // Each backed-up script serves the one task recorded for its id. Tasks without devices are
        // skipped.
        for (Document taskScript : taskScriptList) {
            if (taskScript.get("_id") == null) {
                log.error("Object: {}, Data{} abnormity", "Tsk_BakScript", taskScript);
                continue;
            }

            String scriptId = taskScript.getString("_id");
            String content = taskScript.getString("Content");
            String taskId = scriptIdOftaskIdMap.get(scriptId);
            ConfigTask task = scriptTaskMap.get(taskId);
            if (task == null || Utils.isEmpty(task.getDevices())) {
                continue;
            }

            // 脚本配置没有配置模板的，因此，对应的脚本需要新增一个配置模板，没有再新增
            ConfigurationTemplate template = scritTemplateMap.get(content);
            // No migrated template has this exact content, so a new template and category are
            // created and saved right away. A later script with the same content does not reuse
            // it, because nothing adds it to scritTemplateMap.
            if (template == null) {
                template = new ConfigurationTemplate();
                template.setConfigName(task.getTaskName() + "<From DV7 Task. Deprecated>");
                template.setConfigId(StringUtils.resetId(Utils.getUUID()));
                template.setConfigCategory(template.getConfigName());
                template.setCreateTime(date);
                template.setUpdateTime(date);
                template.setCliCommand(content);
                template.setConfigItems(Lists.newArrayList());
                template.setVendorId("D-Link");
                template.setVendorName("D-Link");

                // Items are built from the first device's variables only; the other devices'
                // values are filled in later by createScriptProfile.
                Map<String, String> variables = task.getDevices().get(0).getVariables();

                if (!Utils.isEmpty(variables)) {
                    List<ConfigItem> items = Lists.newArrayList();

                    // A row item and a column item with id "1" form the layout, and every variable
                    // item points to the column through pid "1". The second setIndex call on each
                    // means its index ends up as "0".
                    ConfigItem rowItem = new ConfigItem();
                    rowItem.setId("1");
                    rowItem.setIndex("1");
                    rowItem.setName("Row");
                    rowItem.setComponentType("row");
                    rowItem.setIndex("0");

                    items.add(rowItem);

                    ConfigItem colItem = new ConfigItem();
                    colItem.setId("1");
                    colItem.setPid("1");
                    colItem.setIndex("0");
                    colItem.setName("Col 1");
                    colItem.setComponentType("col");
                    colItem.setIndex("0");
                    items.add(colItem);

                    // One item per variable name, with the first device's value as its initial
                    // value.
                    Set<String> keys = variables.keySet();
                    for (String key : keys) {
                        ConfigItem item = new ConfigItem();

                        item.setName(key);
                        item.setValue(variables.get(key));
                        item.setPid("1");

                        items.add(item);
                    }

                    template.setConfigItems(items);
                }

                template.setIsBuiltIn(false);
                template.setQuickConfigured(false);
                template.setMethod("CLI");

                // 对应新增一个模板分类
                ConfigurationCategory category = new ConfigurationCategory();
                // Each new template gets its own category, named like the template and sharing its
                // item list.
                category.setConfigCategoryId(StringUtils.resetId(Utils.getUUID()));
                category.setConfigCategoryName(template.getConfigName());
                category.setConfigItems(template.getConfigItems());
                category.setIsBuiltIn(false);
                category.setQuickConfigured(false);
                category.setCreateTime(date);
                category.setUpdateTime(date);

                template.setConfigCategoryId(category.getConfigCategoryId());
                // With queryDb true, the name is also checked against templates already in the
                // database, and a clash appends the shifted creation time.
                reCategoryNames(categoryNames, template, category, true);

                // Category and template are saved per script so a later lookup by name in
                // reCategoryNames can see them.
                this.configurationCategoryDBService.createConfigurationCategorys(Lists.newArrayList(category));
                this.configurationTemplateDBService.createConfigurationTemplates(Lists.newArrayList(template));
            }

            // Script tasks always run over CLI as Advanced Config; the id is reset here because
            // script tasks skip the other save paths.
            task.setConfigType("Advanced Config");
            task.setProtocolMethod("CLI");
            task.setConfigTaskId(StringUtils.resetId(task.getConfigTaskId()));

            // A single-device task keeps its id and gets one profile. A multi-device task is
            // replaced by sub-tasks, one per network and sysObjectId group, each with its own
            // profile.
            if (task.getDevices().size() == 1) {
                Profile profile = createScriptProfile(task, template, profileNames);
                if (profile == null) {
                    continue;
                }

                task.setConfigContentId(profile.getProfileId());
                profiles.add(profile);
                recordTaskHistory(task);
                taskList.add(task);
            } else {
                // 多个设备，需要新增任务接收，因为script是一个模板保存到多个profile中
                List<ConfigTask> tasks = createSubTasks(task);

                // Sub-tasks whose device template cannot be found get no profile and are not
                // saved; their schedule records were already created in createSubTasks.
                for (int i = 0; i < tasks.size(); i++) {
                    ConfigTask newTask = tasks.get(i);
                    Profile profile = createScriptProfile(newTask, template, profileNames);
                    if (profile == null) {
                        continue;
                    }

                    recordTaskHistory(newTask);
                    newTask.setConfigContentId(profile.getProfileId());
                    profiles.add(profile);
                    taskList.add(newTask);
                }
            }
        }

        // Profiles are saved before the config logs below, because recordDeviceConfigLog reads
        // each Advanced Config task's profile by content id.
        this.profileDBService.saveProfiles(profiles);
        this.configTaskDBService.saveConfigTasks(taskList);

        // 记录配置日志
        for (ConfigTask newTask : taskList) {
            // One config log per device result of each saved script task.
            recordDeviceConfigLog(newTask);
        }

        taskCount = taskCount + taskList.size();

        return taskCount;
    }


    /**
     * Stable split: tasks with status "3" keep their order and come first, then the rest. For
     * input [A(1), B(3), C(3)] the result is [B, C, A], so saveOrUpdateMaintanceTasks merges ended
     * tasks before live ones.
     */
    private List<ConfigTask> sortMaintanceTask(Collection<ConfigTask> values) {
        List<ConfigTask> endTasks = Lists.newArrayList();

        List<ConfigTask> currentTasks = Lists.newArrayList();
        for (ConfigTask task : values) {
            if ("3".equals(task.getStatus())) {
                endTasks.add(task);
            } else {
                currentTasks.add(task);
            }
        }

        endTasks.addAll(currentTasks);
        return endTasks;
    }



    /**
     * Reads the outcome documents of the given tasks. It returns each task's execution times as
     * formatted strings and fills taskOutComesMap with one status-only result per outcome;
     * repeated outcomes give repeated entries.
     */
    private Map<String, List<String>> collectTaskOutComes(MongoURIParamsV2 input, Map<String, ConfigTask> taskMap, Map<String,
            List<DeviceConfigResult>> taskOutComesMap) {
        List<String> ids = Lists.newArrayList(taskMap.keySet());
        Map<String, Object> queryMap = Maps.newHashMap();
        queryMap.put("taskIds", ids);
        // One query covers all tasks of the page.
        List<Document> taskOutComes = dv7DataMovePersistence.selectAll(input, "Tsk_Outcome", queryMap);
        Map<String, List<String>> taskResultMap = Maps.newHashMap();
        for (Document document : taskOutComes) {
            // Outcomes without an id, task id or tick are logged and skipped, so they add neither
            // a time nor a status.
            if (document.get("_id") == null || document.get("TaskId") == null || document.get("ScheduleTick") == null) {
                log.error("Object: {}, Data{} abnormity", "Tsk_Outcome", document);
                continue;
            }
            String taskId = document.getString("TaskId");
            long time = document.getLong("ScheduleTick");
            // ScheduleTick is in seconds counted from year 1; shift it onto the Java epoch
            Date execTime = new Date(time*1000 - 62135625600000L );
            String executeTime = Utils.convertDate2String(execTime);
            List<String> executeTimes = taskResultMap.get(taskId);
            if (Utils.isEmpty(executeTimes)) {
                executeTimes = Lists.newArrayList();
            }
            // These time strings are compared with the detail and result times, so both sides must
            // be formatted by the same Utils conversion.
            executeTimes.add(executeTime);
            taskResultMap.put(taskId, executeTimes);
            List<DeviceConfigResult> results = taskOutComesMap.get(taskId);
            if (Utils.isEmpty(results)) {
                results = Lists.newArrayList();
            }
            DeviceConfigResult result = new DeviceConfigResult();
            result.setExecuteTime(executeTime);
            // A status code with no entry gives a null delivery status. fillConfigResults can then
            // copy that null onto a matching execution.
            result.setDeliverStatus(outComeStatusTypeMap.get(document.getInteger("Status")));
            results.add(result);
            taskOutComesMap.put(taskId, results);
        }

        return taskResultMap;
    }



    /**
     * For quick and maintenance tasks, adds a timeout execution for every outcome time that has no
     * result yet, then re-sorts and resets the latest result. Profile and script tasks are not
     * adjusted.
     */
    private void adjustConfigResults(Map<String, List<String>> taskResultMap, List<ConfigTask> normalQuickTasks, List<ConfigTask> maintanceTasks) {
        if (Utils.isEmpty(taskResultMap)) {
            return;
        }
        // Tasks are indexed by their raw id, which matches the outcome map keys because ids are
        // only reset later in the save paths.
        Map<String, ConfigTask> taskMap = Maps.newHashMap();
        for (ConfigTask task : normalQuickTasks) {
            taskMap.put(task.getConfigTaskId(), task);
        }

        for (ConfigTask task : maintanceTasks) {
            taskMap.put(task.getConfigTaskId(), task);
        }
        if (Utils.isEmpty(taskMap)) {
            return;
        }

        Set<String> keys = taskResultMap.keySet();
        for (String key : keys) {
            ConfigTask task = taskMap.get(key);
            if (task == null) {
                continue;
            }

            // The same filter used on details: a one-off immediate task in status "1" gets an
            // empty latest result and no added executions.
            if (!task.isRecurrent() && task.isImmediatelyExecute() && "1".equals(task.getStatus())) {
                task.setLatestResult("");
                continue;
            }

            List<String> executeTimes = taskResultMap.get(key);
            if (Utils.isEmpty(task.getAllConfigResults())) {
                task.setAllConfigResults(Lists.<SingleExecutionConfigResult>newArrayList());
            }

            List<SingleExecutionConfigResult> allConfigResults = task.getAllConfigResults();
            // Equal counts are taken as fully matched without comparing the times one by one.
            if (executeTimes.size() == allConfigResults.size()) {
                continue;
            }

            boolean hasTimeout = false;
            // Each outcome time is compared with the executions built from details. With outcomes
            // at t1 and t2 and a result only at t1, a timeout execution is added for t2.
            for (String execuTime : executeTimes) {
                boolean noMatched = true;
                for (SingleExecutionConfigResult result : allConfigResults) {
                    if (result.getExecuteTime().equals(execuTime)) {
                        noMatched = false;
                        break;
                    }
                }

                if (noMatched) {
                    addTimeoutTaskResult(task, execuTime);
                    hasTimeout = true;
                }
            }

            // Added timeouts go to the end of the list, so the list is re-sorted to keep time
            // order and a correct latest result.
            if (hasTimeout) {
                resortConfigResults(task);
            }

        }


    }

    /**
     * Re-orders executions by parsed time and makes the last one the latest result.
     */
    private void resortConfigResults(ConfigTask task) {
        List<SingleExecutionConfigResult> allConfigResults = task.getAllConfigResults();
        if (Utils.isEmpty(allConfigResults)) {
            return;
        }
        // Keyed by time, so two executions with the same time collapse to the one seen last, and
        // executions with an empty time are dropped.
        Map<Long, SingleExecutionConfigResult> configResultMap = Maps.newTreeMap();
        for (SingleExecutionConfigResult configResult : allConfigResults) {
            String time = configResult.getExecuteTime();
            if (Utils.isEmpty(time)) {
                continue;
            }
            configResultMap.put(Utils.convertString2Date(time).getTime(), configResult);
        }
        task.setAllConfigResults(new ArrayList<>(configResultMap.values()));
        allConfigResults = task.getAllConfigResults();
        // The list can only be empty here if every execution had an empty time, in which case get
        // throws.
        task.setLatestResult(allConfigResults.get(allConfigResults.size()-1).getDeliverStatus());
    }


    /**
     * Builds one failed "Receive result timeout." result per task device. Devices must be
     * non-null, because the loop reads the list directly.
     */
    private void addTimeoutTaskResult(ConfigTask configTask, String executeTime) {
        List<DeviceConfigResult> configResults = Lists.newArrayList();
        for (ConfigDevice configDevice : configTask.getDevices()) {
            DeviceConfigResult deviceConfigResult = new DeviceConfigResult();
            deviceConfigResult.setConfigScheduleId(configTask.getConfigTaskId());
            deviceConfigResult.setDeviceId(configDevice.getId());
            deviceConfigResult.setDeviceIp(configDevice.getDeviceIp());
            deviceConfigResult.setSysName(configDevice.getSysName());
            deviceConfigResult.setSiteName(configDevice.getSiteName());
            deviceConfigResult.setNetworkName(configDevice.getNetworkName());
            deviceConfigResult.setModelName(configDevice.getModuleType());
            deviceConfigResult.setExecuteTime(executeTime);
            deviceConfigResult.setConfigSuccess(false);
            deviceConfigResult.setFailedMessages(Lists.newArrayList("Receive result timeout."));
            deviceConfigResult.setDeliverStatus("Failed");
            configResults.add(deviceConfigResult);
        }
        SingleExecutionConfigResult singleExeConfigResult = new SingleExecutionConfigResult();
        singleExeConfigResult.setExecuteTime(executeTime);
        singleExeConfigResult.setDeliverStatus("Failed");
        singleExeConfigResult.setConfigResults(configResults);
        List<SingleExecutionConfigResult> allConfigResults = configTask.getAllConfigResults();
        // The execution is appended at the end of the list; callers re-sort afterwards.
        allConfigResults.add(singleExeConfigResult);
        configTask.setAllConfigResults(allConfigResults);
    }

    /**
     * Splits a multi-device script task into one task per network and sysObjectId group. Each
     * sub-task gets only its devices' results and a replacement schedule record. All new schedule
     * records are created in one call at the end.
     */
    private List<ConfigTask> createSubTasks(ConfigTask task) {
        List<ScheduleTaskInfo> taskInfoAdds = Lists.newArrayList();
        List<ConfigDevice> devices = task.getDevices();
        Map<String, List<ConfigDevice>> deviceMap = Maps.newHashMap();
        for (ConfigDevice device : devices) {
            // Devices are grouped by "networkId#sysObjectId", because one script profile is tied
            // to one network and one device template.
            String key = device.getNetworkId() + "#" + device.getSysObjectId();
            List<ConfigDevice> configDevices = deviceMap.get(key);
            if (Utils.isEmpty(configDevices)) {
                configDevices = Lists.newArrayList();
            }
            configDevices.add(device);
            deviceMap.put(key, configDevices);
        }
        // Group keys come from a HashMap, so the numeric suffix a group gets is not fixed between
        // runs.
        Set<String> keys = deviceMap.keySet();
        int i = 0;
        List<ConfigTask> taskList = Lists.newArrayList();
        for (String key : keys) {
            i++;
            devices = deviceMap.get(key);
            Map<String, ConfigDevice> configDeviceMap = Maps.newHashMap();
            for (ConfigDevice device : devices) {
                configDeviceMap.put(device.getId(), device);
            }
            // Names are the base name plus a 1-based counter, for example "Deploy_1" and
            // "Deploy_2".
            String taskName = task.getTaskName() + "_" + i;
            List<SingleExecutionConfigResult> allConfigResults = task.getAllConfigResults();
            List<SingleExecutionConfigResult> finalAllConfigResults = Lists.newArrayList();
            if (!Utils.isEmpty(allConfigResults)) {
                for (SingleExecutionConfigResult singleConfigResult : allConfigResults) {
                    SingleExecutionConfigResult newSingleConfigResult = new SingleExecutionConfigResult();
                    newSingleConfigResult.setExecuteTime(singleConfigResult.getExecuteTime());
                    List<DeviceConfigResult> configResults = singleConfigResult.getConfigResults();
                    List<DeviceConfigResult> finalConfigResults = Lists.newArrayList();
                    int successCount = 0;
                    int failedCount = 0;
                    int doneCount = 0;
                    for (DeviceConfigResult configResult : configResults) {
                        // Result ids lacking the 000000- marker are reset in place on the shared
                        // result objects, so they match the reset device ids held by the group's
                        // devices.
                        if (!configResult.getDeviceId().contains("000000-")) {
                            configResult.setDeviceId(StringUtils.resetId(configResult.getDeviceId()));
                        }
                        if (!configDeviceMap.containsKey(configResult.getDeviceId())) {
                            continue;
                        }
                        finalConfigResults.add(configResult);
                        if (configResult.getConfigSuccess()) {
                            successCount++;
                        }else {
                            failedCount++;
                        }
                        doneCount++;
                        // The status is set once every group device has reported. For three
                        // devices with two successes and one failure it is "Partially Done". If
                        // fewer devices reported, the status stays null.
                        if (doneCount == configDeviceMap.size()) {
                            if (successCount == doneCount) {
                                newSingleConfigResult.setDeliverStatus("Done");
                            }else if (failedCount == doneCount) {
                                newSingleConfigResult.setDeliverStatus("Failed");
                            }else {
                                newSingleConfigResult.setDeliverStatus("Partially Done");
                            }
                            break;
                        }
                    }
                    if (!Utils.isEmpty(finalConfigResults)) {
                        newSingleConfigResult.setConfigResults(finalConfigResults);
                        finalAllConfigResults.add(newSingleConfigResult);
                    }
                }
            }

            // The shallow copy shares lists such as histories with the original task; only devices
            // and results are replaced below.
            ConfigTask newTask = new ConfigTask();
            BeanUtils.copyProperties(task, newTask);
            newTask.setConfigTaskId(StringUtils.resetId(Utils.getUUID()));
            newTask.setTaskName(taskName);
            newTask.setDevices(Lists.newArrayList(devices));
            newTask.setAllConfigResults(finalAllConfigResults);
            if (!Utils.isEmpty(finalAllConfigResults)) {
                newTask.setLatestResult(finalAllConfigResults.get(finalAllConfigResults.size() - 1).getDeliverStatus());
            }

            // The original's schedule records are deleted and a new one is queued per sub-task.
            // Because creation happens only after the loop, later deletes do not remove earlier
            // sub-tasks' records.
            if (!Utils.isEmpty(newTask.getScheduleId()) || newTask.getSpecificDate() != null) {
               List<ScheduleTaskInfo> taskInfoList = Lists.newArrayList();
                if (!Utils.isEmpty(newTask.getScheduleId())) {
                    taskInfoList = scheduleTaskDBService.queryByScheduleId(newTask.getScheduleId(), null);
                } else if (!Utils.isEmpty(task.getScheduleTaskInfoId()) && newTask.getSpecificDate() != null) {
                    taskInfoList = scheduleTaskDBService.queryByIds(Lists.newArrayList(task.getScheduleTaskInfoId()));
                }
                if (!Utils.isEmpty(taskInfoList)) {
                    List<String> ids = Lists.newArrayList();
                    for (ScheduleTaskInfo taskInfo : taskInfoList) {
                        ids.add(taskInfo.getId());
                    }
                    scheduleTaskDBService.deleteScheduleTasks(ids);
                }

                Date date2 = new Date();
                ScheduleTaskInfo scheduleTaskInfo = new ScheduleTaskInfo();
                scheduleTaskInfo.setId(StringUtils.resetId(Utils.getUUID()));
                scheduleTaskInfo.setStatus(newTask.getStatus());
                scheduleTaskInfo.setUserId(newTask.getCreateUserId());
                scheduleTaskInfo.setBusinessType(newTask.getConfigType());
                scheduleTaskInfo.setBusinessName(newTask.getTaskName());
                scheduleTaskInfo.setBussinessFunction(newTask.getFunction());
                scheduleTaskInfo.setBusinessId(newTask.getConfigTaskId());
                scheduleTaskInfo.setSpecificDate(newTask.getSpecificDate());
                scheduleTaskInfo.setScheduleId(newTask.getScheduleId());
                scheduleTaskInfo.setCreateTime(date2);
                scheduleTaskInfo.setUpdateTime(date2);
                newTask.setScheduleTaskInfoId(scheduleTaskInfo.getId());
                taskInfoAdds.add(scheduleTaskInfo);
            }

            taskList.add(newTask);
        }

        // Creates every queued schedule record, including when the list is empty.
        scheduleTaskDBService.creates(taskInfoAdds);
        return taskList;
    }

    /**
     * Builds a CLI profile for the first device of a script task and links the template to that
     * device's template. It returns null when no device template exists for the device's
     * sysObjectId.
     */
    private Profile createScriptProfile(ConfigTask task, ConfigurationTemplate template, Set<String> profileNames) {
        List<String> fields = Lists.newArrayList("configTemplateIds");
        fields.add("hardwareVersion");
        // Only the template id list and hardware version are loaded; the device template is
        // updated below through its configTemplateIds field.
        DeviceTemplate deviceTemplate = deviceTemplateDBService.queryBySOID(task.getDevices().get(0).getSysObjectId(), fields);
        if (deviceTemplate == null) {
            return null;
        }

        // Values are written onto the template object itself. A template shared through
        // scritTemplateMap keeps the last task's values, and every profile holding it sees them.
        if (!Utils.isEmpty(template.getConfigItems()) && !Utils.isEmpty(task.getDevices().get(0).getVariables())) {
            Map<String, String> variables = task.getDevices().get(0).getVariables();
            for (ConfigItem configItem : template.getConfigItems()) {
                if (variables.containsKey(configItem.getName())) {
                    configItem.setValue(variables.get(configItem.getName()));
                }
            }
        }

        ConfigDevice device = task.getDevices().get(0);
        Date date = task.getCreateTime();
        Profile profile = new Profile();
        profile.setProfileId(StringUtils.resetId(Utils.getUUID()));
        profile.setName(task.getTaskName());
        profile.setCustomViewConfig(false);
        profile.setConfigTemplates(Lists.newArrayList(template));
        profile.setSite(device.getSiteName());
        profile.setNetworkId(device.getNetworkId());
        profile.setProtocolMethod("CLI");
        profile.setNetworkName(device.getNetworkName());
        String modelName = device.getModuleType();
        // The group name is the model plus the hardware version in brackets, for example
        // "model(A1)" for hardware version "A1".
        if (deviceTemplate != null && !Utils.isEmpty(deviceTemplate.getHardwareVersion())) {
            modelName = modelName + "(" + deviceTemplate.getHardwareVersion() +")";
        }

        profile.setGroupName(modelName);
        profile.setGroupId(deviceTemplate.getDeviceTemId());
        profile.setCreateTime(date);
        profile.setUpdateTime(date);
        // Check profileName
        reProfileName(profileNames, device.getNetworkId(), deviceTemplate.getDeviceTemId(), task, profile);
        // Adds the script template to the device template's allowed list and saves it, but only
        // when the id is not already there.
        if (Utils.isEmpty(deviceTemplate.getConfigTemplateIds())) {
            deviceTemplate.setConfigTemplateIds(Lists.<String>newArrayList());
        }
        if (!deviceTemplate.getConfigTemplateIds().contains(template.getConfigId())) {
            deviceTemplate.getConfigTemplateIds().add(template.getConfigId());
            deviceTemplateDBService.updateDeviceTemplates(Lists.newArrayList(deviceTemplate), new String[]{"configTemplateIds"});
        }
        return profile;
    }




    /**
     * Keeps profile names unique per network, device template and name. A clash appends the task's
     * creation time shifted by eight hours, for example "Backup" becoming "Backup_" plus that time
     * string.
     */
    private void reProfileName(Set<String> profileNames, String networkId, String deviceTemId, ConfigTask task, Profile profile) {
        String key = networkId+"#"+deviceTemId+"#"+profile.getName();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(task.getCreateTime());
        calendar.add(Calendar.HOUR, 8);
        String newName = profile.getName()+"_"+Utils.convertDate2String(calendar.getTime());
        // A clash with a name already used in this page renames the profile without asking the
        // database.
        if (profileNames.contains(key)) {
            profile.setName(newName);
            profileNames.add(networkId+"#"+deviceTemId+"#"+newName);
        } else {
            // Only names new to this page are checked against stored profiles. Either way, the
            // final name is recorded so later profiles in the page avoid it.
            List<Profile> profiles = profileDBService.queryProfileProBy(networkId, deviceTemId, profile.getName(), new String[]{ "networkId"});
            if (!Utils.isEmpty(profiles)) {
                profile.setName(newName);
                profileNames.add(networkId+"#"+deviceTemId+"#"+newName);
            } else {
                profileNames.add(key);
            }
        }
    }

    /**
     * Turns one legacy profile document into a profile. It detects the function from the content's
     * tags, narrows the task to devices with the document's sysObjectId, loads the matching
     * template, and parses the item values out of the content text. It returns null whenever one
     * of those steps finds nothing.
     */
    private Profile createTaskProfile(ConfigTask task, String content, String sysObjectId, Set<String> profileNames) {
        List<String> profileFunctions = Lists.newArrayList();
        profileFunctions.add("ModifyRadioSettings");
        profileFunctions.add("ManagedAccessPoint");
        profileFunctions.add("DhcpDynamicPoolConfiguration");
        profileFunctions.add("MultiSSIDConfiguration");
        profileFunctions.add("SecurityConfiguration");
        profileFunctions.add("SystemConfiguration");
        profileFunctions.add("WirelessConfiguration");
        profileFunctions.add("WirelessMacAclSettings");
        profileFunctions.add("WirelessScheduleSettings");
        profileFunctions.add("APProfile");
        profileFunctions.add("DistributedTunnelingConfiguration");
        profileFunctions.add("GlobalConfiguration");
        profileFunctions.add("Networks");
        profileFunctions.add("RFManagement");
        profileFunctions.add("SNMPTrapConfiguration");
        profileFunctions.add("WirelessGlobalConfiguration");
        profileFunctions.add("WirelessSNMPTrapConfiguration");

        // The first listed key whose opening tag appears in the content wins, so list order
        // decides when a document carries several tags.
        String function = "";
        for (String key : profileFunctions) {
            if (content.contains("<" + key)) {
                function = key;
                break;
            }
        }

        if (Utils.isEmpty(function)) {
            return null;
        }

        // Detected names are mapped to the prefixes used in template ids. Networks content is
        // handled by the APProfile template, with networkChanged telling
        // fillDefaultAPProfileValues to rebuild VAP rows from network ids.
        boolean networkChanged = false;
        if ("DistributedTunnelingConfiguration".equals(function)) {
            function = "DistributedTunneling";
        } else if ("GlobalConfiguration".equals(function)) {
            function = "Global";
        } else if ("SNMPTrapConfiguration".equals(function)) {
            function = "SNMPTrap";
        } else if ("WirelessSNMPTrapConfiguration".equals(function)) {
            function = "WirelessSNMPTrap";
        } else if ("WirelessGlobalConfiguration".equals(function)) {
            function = "WirelessGlobal";
        } else if ("Networks".equals(function)) {
            function = "APProfile";
            networkChanged = true;
        }
        List<ConfigDevice> devices = task.getDevices();
        Map<String, ConfigDevice> finalDevices = Maps.newHashMap();
        ConfigDevice configDevice = null;
        int k = -1;
        // k is the 1-based position of the first matching device and becomes the name suffix. For
        // devices [A(x), B(y), C(y)] and sysObjectId y, k is 2. configDevice ends as the last
        // match.
        for (int i = 0; i < devices.size(); i++) {
            ConfigDevice device = devices.get(i);
            if (sysObjectId.equals(devices.get(i).getSysObjectId())) {
                finalDevices.put(device.getId(), device);
                configDevice = device;
                if (k == -1) {
                    k = i + 1;
                }
            }
        }

        if (configDevice == null) {
            return null;
        }

        // For a multi-device task, each execution keeps only results of matching devices and is
        // re-rated once all of them have reported. The latest result is read from the last entry
        // of the list before filtering.
        if (devices.size() > 1) {
            task.setTaskName(task.getTaskName() + "_" + k);
            List<SingleExecutionConfigResult> allConfigResults = task.getAllConfigResults();
            if (!Utils.isEmpty(allConfigResults)) {
                List<SingleExecutionConfigResult> finalAllConfigResults = Lists.newArrayList();
                for (SingleExecutionConfigResult singleConfigResult : allConfigResults) {
                    List<DeviceConfigResult> configResults = singleConfigResult.getConfigResults();
                    List<DeviceConfigResult> finalConfigResults = Lists.newArrayList();
                    int successCount = 0;
                    int failedCount = 0;
                    int doneCount = 0;
                    for (DeviceConfigResult configResult : configResults) {
                        if (!configResult.getDeviceId().contains("000000-")) {
                            configResult.setDeviceId(StringUtils.resetId(configResult.getDeviceId()));
                        }
                        if (finalDevices.containsKey(configResult.getDeviceId())) {
                            finalConfigResults.add(configResult);
                            if (configResult.getConfigSuccess()) {
                                successCount++;
                            } else {
                                failedCount++;
                            }
                            doneCount++;

                            if (doneCount == finalDevices.size()) {
                                if (successCount == finalDevices.size()) {
                                    singleConfigResult.setDeliverStatus("Done");
                                } else if (failedCount == finalDevices.size()) {
                                    singleConfigResult.setDeliverStatus("Failed");
                                } else {
                                    singleConfigResult.setDeliverStatus("Partially Done");
                                }
                            }

                        }
                    }
                    if (!Utils.isEmpty(finalConfigResults)) {
                        singleConfigResult.setConfigResults(finalConfigResults);
                        finalAllConfigResults.add(singleConfigResult);
                    }
                }
                task.setAllConfigResults(finalAllConfigResults);
                task.setLatestResult(allConfigResults.get(allConfigResults.size() - 1).getDeliverStatus());
            }
        }
        // From here on, the task holds only devices matching this document's sysObjectId.
        task.setDevices(Lists.newArrayList(finalDevices.values()));
        // The template comes from the stored device's own template, so a device missing in the
        // database, or one without a template id, gives no profile.
        Device device = deviceDBService.queryDeviceById(configDevice.getId());
        if (device == null || Utils.isEmpty(device.getDeviceTemId())) {
            return null;
        }
        List<DeviceTemplate> deviceTemplates = deviceTemplateDBService.queryDeviceTemplateIn(Lists
                .newArrayList(new String[]{device.getDeviceTemId()}), "configTemplateIds");
        if (Utils.isEmpty(deviceTemplates)) {
            return null;
        }
        // The first template id starting with the function prefix plus "_" is used. For the Global
        // function, that is an id such as "Global_..." from the device template.
        String functionTemplateId = "";
        for (DeviceTemplate deviceTemplate : deviceTemplates) {
            for (String templateId : deviceTemplate.getConfigTemplateIds()) {
                if (templateId.startsWith(function + "_")) {
                    functionTemplateId = templateId;
                    break;
                }
            }
        }
        if (Utils.isEmpty(functionTemplateId)) {
            return null;
        }
        ConfigurationTemplate template = configurationTemplateDBService.queryConfigurationTemplateById(functionTemplateId);
        if (template == null) {
            return null;
        }
        // APProfile templates are prepared by ConfigTaskUtils before values are filled.
        if ("APProfile".equals(template.getConfigCategoryId())) {
            List<ConfigurationTemplate> list = Lists.newArrayList(new ConfigurationTemplate[]{template});
            ConfigTaskUtils.initApProfilesCustomConfig(list);
            template = list.get(0);
        }

        // Item names are ordered by where they first occur in the content. Names that share a
        // position keep only the last one; names that do not appear at all share position -1.
        List<String> configItemNames = Lists.newArrayList();
        Map<Integer, String> configItemMap = Maps.newTreeMap();
        for (ConfigItem configItem : template.getConfigItems()) {
            configItemMap.put(content.indexOf(configItem.getName()), configItem.getName());
        }
        configItemNames.addAll(configItemMap.values());

        // Pull the item values out of the content text, consuming it as each item is read
        Map<String, List<String>> valueMaps = Maps.newHashMap();
        // Parsing consumes the content: after each item, the text up to its closing tag is cut
        // off, so the next item, sorted later by position, starts reading where the last one
        // ended.
        for (String configItem : configItemNames) {
            if (content.contains(configItem)) {
                // Table items: "<T><Item a=\"1\" b=\"2\" /><Item a=\"3\" b=\"4\" /></T>" is split
                // on spaces into key=value tokens, giving T.a ["1","3"] and T.b ["2","4"]. Tokens
                // without exactly one "=" are ignored.
                if (content.contains("<" + configItem + "><Item")) {
                    content = content.replace("<" + configItem + "><Item", "");
                    String sub = "/></" + configItem + ">";
                    String[] temps = null;
                    if (!content.contains(sub)) {
                        temps = content.split(" ");
                    } else {
                        // The value text runs up to the last closing tag of this item. Without
                        // one, the whole remaining content is split instead, and the content is
                        // not cut.
                        String value = content.substring(0, content.lastIndexOf(sub));
                        temps = value.split(" ");
                    }
                    for (int i = 0; i < temps.length; i++) {
                        String value = temps[i];
                        String[] temps2 = value.split("=");
                        if (temps2.length == 2) {
                            String value2 = temps2[1].replace("\"", "");
                            String key = configItem + "." + temps2[0];
                            List<String> values = valueMaps.get(key);
                            if (Utils.isEmpty(values)) {
                                values = Lists.newArrayList();
                            }
                            values.add(value2);
                            valueMaps.put(key, values);
                        }
                    }
                    if (!content.contains(sub)) {
                        continue;
                    }
                    content = content.substring(content.lastIndexOf(sub), content.length());
                    content = content.replace(sub, "");
                } else {
                    // Scalar items: "<Ssid>abc</Ssid>" adds "abc" under "Ssid", and the content is
                    // cut just after that value and closing tag.
                    if (content.contains("<" + configItem + ">")) {
                        int index = content.indexOf("<" + configItem + ">");
                        content = content.substring(index, content.length());
                        content = content.replace("<" + configItem + ">", "");
                        String vaule = content.substring(0, content.indexOf("</" + configItem + ">"));

                        List<String> values = valueMaps.get(configItem);
                        if (Utils.isEmpty(values)) {
                            values = Lists.newArrayList();
                        }
                        values.add(vaule);
                        valueMaps.put(configItem, values);
                        String sub = vaule + "</" + configItem + ">";
                        if (!content.contains(sub)) {
                            continue;
                        }
                        content = content.substring(content.lastIndexOf(sub), content.length());
                        content = content.replace(sub, "");
                    }
                }
            }
        }

        // Plain items take their first parsed value. Items with relational OIDs take a full column
        // per related name, keyed as "item.relatedName".
        for (ConfigItem configItem : template.getConfigItems()) {
            ItemRelationalOids relationalOids = configItem.getRelationalOids();
            if (relationalOids == null) {
                List<String> values = valueMaps.get(configItem.getName());
                if (!Utils.isEmpty(values)) {
                    configItem.setValue(values.get(0));
                }
                continue;
            }
            for (RelationalConfigItem relConfigItem : relationalOids.getConfigItems()) {
                String key = configItem.getName() + "." + relConfigItem.getName();
                List<String> values = valueMaps.get(key);
                if (!Utils.isEmpty(values)) {
                    relConfigItem.setValues(values);
                }
            }
        }
        // Some categories need their columns rewritten after parsing: AP profiles get defaults and
        // re-indexed rows, MAC ACLs drop empty rows, and multi-SSID and security settings re-pair
        // their authentication and encryption codes.
        if ("APProfile".equals(template.getConfigCategoryId())) {
            fillDefaultAPProfileValues(template, networkChanged);
        } else if ("WirelessMacAclSettings".equals(template.getConfigCategoryId())) {
            filterWirlessMacAclTemplate(template);
        } else if ("MultiSSIDConfiguration".equals(template.getConfigCategoryId())) {
            filterMultiSSIDTemplate(template);
        } else if ("SecurityConfiguration".equals(template.getConfigCategoryId())) {
            filterSecurityTemplate(template);
        }

        // The profile carries no id here; the caller sets it from the legacy document id. Its
        // timestamps are the task's creation time.
        Date date = task.getCreateTime();
        Profile profile = new Profile();
        profile.setName(task.getTaskName());
        profile.setCustomViewConfig(true);
        profile.setConfigTemplates(Lists.newArrayList(new ConfigurationTemplate[]{template}));
        profile.setSite(device.getSiteName());
        profile.setNetworkId(device.getNetworkId());
        profile.setProtocolMethod("SNMP");
        profile.setNetworkName(device.getNetworkName());
        String modelName = device.getModuleType();
        DeviceTemplate deviceTemplate = deviceTemplateDBService.queryDeviceTemplateById(device.getDeviceTemId(), "hardwareVersion");
        if (deviceTemplate != null && !Utils.isEmpty(deviceTemplate.getHardwareVersion())) {
            modelName = modelName + "(" + deviceTemplate.getHardwareVersion() + ")";
        }
        profile.setGroupName(modelName);
        profile.setGroupId(device.getDeviceTemId());
        profile.setCreateTime(date);
        profile.setUpdateTime(date);
        reProfileName(profileNames, device.getNetworkId(), deviceTemplate.getDeviceTemId(), task, profile);
        return profile;
    }

    /**
     * Rewrites the authentication and encryption columns pair by pair. Pairs not listed are
     * dropped, so the columns can get shorter.
     */
    private void filterSecurityTemplate(ConfigurationTemplate template) {
        List<String> authentications = Lists.newArrayList();
        List<String> encryptions = Lists.newArrayList();
        for (ConfigItem configItem : template.getConfigItems()) {
            if ("dot11SecuritiesEntry".equals(configItem.getName())) {
                ItemRelationalOids relationalOids = configItem.getRelationalOids();
                if (relationalOids == null) {
                    continue;
                }
                for (RelationalConfigItem relConfigItem : relationalOids.getConfigItems()) {
                    if ("dot11Authentication".equals(relConfigItem.getName())) {
                        authentications = relConfigItem.getValues();
                    } else if ("dot11Encryption".equals(relConfigItem.getName())) {
                        encryptions = relConfigItem.getValues();
                    }
                }
            }
        }

        // Nothing to do when both columns are empty. If only encryptions has values, the loop
        // below runs zero times and both columns are replaced with empty lists.
        if (Utils.isEmpty(authentications) && Utils.isEmpty(encryptions)) {
            return;
        }
        List<String> newAuthentications = Lists.newArrayList();
        List<String> newEncryptions = Lists.newArrayList();
        // Encryptions are read at the same index, so they must have at least as many entries as
        // authentications. For example, auth [1,4,3] with enc [0,0,0] becomes auth [1,4] and enc
        // [0,1].
        for (int i = 0; i < authentications.size(); i++) {
            String value = authentications.get(i);
            if ("1".equals(value) && "0".equals(encryptions.get(i))) {
                newAuthentications.add("1");
                newEncryptions.add("0");
            } else if ("1".equals(value) && "1".equals(encryptions.get(i))) {
                newAuthentications.add("1");
                newEncryptions.add("1");
            } else if ("4".equals(value) && "0".equals(encryptions.get(i))) {
                newAuthentications.add("4");
                newEncryptions.add("1");
            } else if ("6".equals(value) && "0".equals(encryptions.get(i))) {
                newAuthentications.add("6");
                newEncryptions.add("1");
            } else if ("8".equals(value) && "0".equals(encryptions.get(i))) {
                newAuthentications.add("8");
                newEncryptions.add("1");
            } else if ("5".equals(value) && "0".equals(encryptions.get(i))) {
                newAuthentications.add("5");
                newEncryptions.add("1");
            } else if ("7".equals(value) && "0".equals(encryptions.get(i))) {
                newAuthentications.add("7");
                newEncryptions.add("1");
            } else if ("9".equals(value) && "0".equals(encryptions.get(i))) {
                newAuthentications.add("9");
                newEncryptions.add("1");
            } else if ("10".equals(value) && "0".equals(encryptions.get(i))) {
                newAuthentications.add("10");
                newEncryptions.add("1");
            }
        }

        // Both columns are replaced together, so they stay the same length.
        for (ConfigItem configItem : template.getConfigItems()) {
            if ("dot11SecuritiesEntry".equals(configItem.getName())) {
                ItemRelationalOids relationalOids = configItem.getRelationalOids();
                if (relationalOids == null) {
                    continue;
                }
                for (RelationalConfigItem relConfigItem : relationalOids.getConfigItems()) {
                    if ("dot11Authentication".equals(relConfigItem.getName())) {
                        relConfigItem.setValues(newAuthentications);
                    } else if ("dot11Encryption".equals(relConfigItem.getName())) {
                        relConfigItem.setValues(newEncryptions);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds every multi-SSID column so each row keeps values only in the columns that fit its
     * authentication type. Values are taken from the front of the old columns in row order.
     */
    private void filterMultiSSIDTemplate(ConfigurationTemplate template) {
        List<String> authentications = Lists.newArrayList();
        List<String> encryptions = Lists.newArrayList();
        List<String> keyIndexs = Lists.newArrayList();
        List<String> wepKeys = Lists.newArrayList();
        List<String> cipherTypes = Lists.newArrayList();
        List<String> passPhrases = Lists.newArrayList();
        List<String> keyTypes = Lists.newArrayList();
        List<String> intervals = Lists.newArrayList();
        List<String> keyControls = Lists.newArrayList();
        List<String> radiusServers = Lists.newArrayList();
        List<String> radiusPorts = Lists.newArrayList();
        List<String> radiusSecrets = Lists.newArrayList();
        List<String> radiusIntervals = Lists.newArrayList();
        for (ConfigItem configItem : template.getConfigItems()) {
            if ("dot11MssidEntry".equals(configItem.getName())) {
                ItemRelationalOids relationalOids = configItem.getRelationalOids();
                if (relationalOids == null) {
                    continue;
                }
                for (RelationalConfigItem relConfigItem : relationalOids.getConfigItems()) {
                    if ("dot11MssidAuthentication".equals(relConfigItem.getName())) {
                        authentications = relConfigItem.getValues();
                    } else if ("dot11MssidEncryption".equals(relConfigItem.getName())) {
                        encryptions = relConfigItem.getValues();
                    } else if ("dot11MssidWepKeyIndex".equals(relConfigItem.getName())) {
                        keyIndexs = relConfigItem.getValues();
                    } else if ("dot11MssidWepKey".equals(relConfigItem.getName())) {
                        wepKeys = relConfigItem.getValues();
                    } else if ("dot11MssidCipherType".equals(relConfigItem.getName())) {
                        cipherTypes = relConfigItem.getValues();
                    } else if ("dot11MssidPassPhrase".equals(relConfigItem.getName())) {
                        passPhrases = relConfigItem.getValues();
                    } else if ("dot11MssidKeyType".equals(relConfigItem.getName())) {
                        keyTypes = relConfigItem.getValues();
                    } else if ("dot11MssidGroupKeyUpdateInterval".equals(relConfigItem.getName())) {
                        intervals = relConfigItem.getValues();
                    } else if ("dot11MssidAutoRekeyControl".equals(relConfigItem.getName())) {
                        keyControls = relConfigItem.getValues();
                    }
                }
            } else if ("dot11MssidRADIUSEntry".equals(configItem.getName())) {
                ItemRelationalOids relationalOids = configItem.getRelationalOids();
                if (relationalOids == null) {
                    continue;
                }
                for (RelationalConfigItem relConfigItem : relationalOids.getConfigItems()) {
                    if ("dot11MssidRADIUSServer".equals(relConfigItem.getName())) {
                        radiusServers = relConfigItem.getValues();
                    } else if ("dot11MssidRADIUSPort".equals(relConfigItem.getName())) {
                        radiusPorts = relConfigItem.getValues();
                    } else if ("dot11MssidRADIUSSecret".equals(relConfigItem.getName())) {
                        radiusSecrets = relConfigItem.getValues();
                    } else if ("dot11MssidRadiusKeyUpdateInterval".equals(relConfigItem.getName())) {
                        radiusIntervals = relConfigItem.getValues();
                    }
                }
            }
        }
        // Without authentication or encryption values there is nothing to classify, and the
        // template is left unchanged.
        if (Utils.isEmpty(authentications) && Utils.isEmpty(encryptions)) {
            return;
        }
        // type#label[#subtype]
        List<String> types = Lists.newArrayList();
        // Each authentication and encryption pair becomes a "type#label[#subtype]" tag; pairs not
        // listed add no row. For example, auth 6 with enc 0 gives "3#WPA Personal#2".
        for (int i = 0; i < authentications.size(); i++) {
            String value = authentications.get(i);
            if ("1".equals(value) && "0".equals(encryptions.get(i))) {
                types.add("1#None");
            } else if ("1".equals(value) && "1".equals(encryptions.get(i))) {
                types.add("2#Static Web");
            } else if ("4".equals(value) && "0".equals(encryptions.get(i))) {
                types.add("3#WPA Personal#1");
            } else if ("6".equals(value) && "0".equals(encryptions.get(i))) {
                types.add("3#WPA Personal#2");
            } else if ("8".equals(value) && "0".equals(encryptions.get(i))) {
                types.add("3#WPA Personal#3");
            } else if ("5".equals(value) && "0".equals(encryptions.get(i))) {
                types.add("4#WPA Enterprise#1");
            } else if ("7".equals(value) && "0".equals(encryptions.get(i))) {
                types.add("4#WPA Enterprise#2");
            } else if ("9".equals(value) && "0".equals(encryptions.get(i))) {
                types.add("4#WPA Enterprise#3");
            } else if ("10".equals(value) && "0".equals(encryptions.get(i))) {
                types.add("5#WEP IEEE802.1x");
            }
        }
        List<String> newAuthentications = Lists.newArrayList();
        List<String> newEncryptions = Lists.newArrayList();
        List<String> newKeyIndexs = Lists.newArrayList();
        List<String> newWepKeys = Lists.newArrayList();
        List<String> newCipherTypes = Lists.newArrayList();
        List<String> newPassPhrases = Lists.newArrayList();
        List<String> newKeyTypes = Lists.newArrayList();
        List<String> newIntervals = Lists.newArrayList();
        List<String> newKeyControls = Lists.newArrayList();
        List<String> newRadiusServers = Lists.newArrayList();
        List<String> newRadiusPorts = Lists.newArrayList();
        List<String> newRadiusSecrets = Lists.newArrayList();
        List<String> newRadiusIntervals = Lists.newArrayList();
        // Each tagged row appends exactly one value to every rebuilt column, either blank or the
        // next old value, so all columns end the same length.
        for (int i = 0; i < types.size(); i++) {
            String value = types.get(i);
            String[] temps = value.split("#");
            if (temps == null || temps.length < 2) {
                continue;
            }
            String type = temps[0];
            // Type 1 rows take nothing from the old columns, so the next row gets the first old
            // value, not the one at its own index. With old cipher types [x,y] and rows None then
            // WPA, the WPA row gets x.
            if ("1".equals(type)) {// None
                newKeyIndexs.add("");
                newWepKeys.add("");
                newCipherTypes.add("");
                newPassPhrases.add("");
                newKeyTypes.add("");
                newIntervals.add("");
                newKeyControls.add("");
                newRadiusServers.add("");
                newRadiusPorts.add("");
                newRadiusSecrets.add("");
                newRadiusIntervals.add("");
                newAuthentications.add("1");
                newEncryptions.add("0");
            } else if ("2".equals(type)) {// Static Web
                // Type 2 rows keep key type, key index and key from the old columns and blank the
                // rest.
                newAuthentications.add("1");
                newEncryptions.add("1");
                fillNewValues(keyTypes, newKeyTypes);
                fillNewValues(keyIndexs, newKeyIndexs);
                fillNewValues(wepKeys, newWepKeys);
                newCipherTypes.add("");
                newIntervals.add("");
                newPassPhrases.add("");
                newKeyControls.add("");
                newRadiusServers.add("");
                newRadiusPorts.add("");
                newRadiusSecrets.add("");
                newRadiusIntervals.add("");
            } else if ("3".equals(type)) {// WPA Personal
                // fillAuthType turns the subtype back into authentication and encryption codes;
                // labels of type 3 and 4 always carry a subtype.
                if (temps.length == 3) {
                    fillAuthType(newAuthentications, newEncryptions, temps[2], type);
                }
                newKeyTypes.add("");
                newKeyIndexs.add("");
                newWepKeys.add("");
                fillNewValues(cipherTypes, newCipherTypes);
                fillNewValues(intervals, newIntervals);
                fillNewValues(passPhrases, newPassPhrases);
                fillNewValues(keyControls, newKeyControls);
                newRadiusServers.add("");
                newRadiusPorts.add("");
                newRadiusSecrets.add("");
                newRadiusIntervals.add("");
            } else if ("4".equals(type)) {// WPA Enterprise
                if (temps.length == 3) {
                    fillAuthType(newAuthentications, newEncryptions, temps[2], type);
                }
                newKeyTypes.add("");
                newKeyIndexs.add("");
                newWepKeys.add("");
                newCipherTypes.add("");
                newIntervals.add("");
                newPassPhrases.add("");
                fillNewValues(keyControls, newKeyControls);
                fillNewValues(radiusServers, newRadiusServers);
                fillNewValues(radiusPorts, newRadiusPorts);
                fillNewValues(radiusSecrets, newRadiusSecrets);
                fillNewValues(radiusIntervals, newRadiusIntervals);
            } else if ("5".equals(type)) {// WEP IEEE802.1x
                newAuthentications.add("10");
                newEncryptions.add("1");
                newKeyTypes.add("");
                newKeyIndexs.add("");
                newWepKeys.add("");
                newCipherTypes.add("");
                newIntervals.add("");
                newPassPhrases.add("");
                fillNewValues(keyControls, newKeyControls);
                fillNewValues(radiusServers, newRadiusServers);
                fillNewValues(radiusPorts, newRadiusPorts);
                fillNewValues(radiusSecrets, newRadiusSecrets);
                fillNewValues(radiusIntervals, newRadiusIntervals);
            }
        }
        // The rebuilt columns replace the template's values, matched by their relational item
        // names.
        for (ConfigItem configItem : template.getConfigItems()) {
            if ("dot11MssidEntry".equals(configItem.getName())) {
                ItemRelationalOids relationalOids = configItem.getRelationalOids();
                if (relationalOids == null) {
                    continue;
                }
                for (RelationalConfigItem relConfigItem : relationalOids.getConfigItems()) {
                    if ("dot11MssidAuthentication".equals(relConfigItem.getName())) {
                        relConfigItem.setValues(newAuthentications);
                    } else if ("dot11MssidEncryption".equals(relConfigItem.getName())) {
                        relConfigItem.setValues(newEncryptions);
                    } else if ("dot11MssidWepKeyIndex".equals(relConfigItem.getName())) {
                        relConfigItem.setValues(newKeyIndexs);
                    } else if ("dot11MssidWepKey".equals(relConfigItem.getName())) {
                        relConfigItem.setValues(newWepKeys);
                    } else if ("dot11MssidCipherType".equals(relConfigItem.getName())) {
                        relConfigItem.setValues(newCipherTypes);
                    } else if ("dot11MssidPassPhrase".equals(relConfigItem.getName())) {
                        relConfigItem.setValues(newPassPhrases);
                    } else if ("dot11MssidKeyType".equals(relConfigItem.getName())) {
                        relConfigItem.setValues(newKeyTypes);
                    } else if ("dot11MssidGroupKeyUpdateInterval".equals(relConfigItem.getName())) {
                        relConfigItem.setValues(newIntervals);
                    } else if ("dot11MssidAutoRekeyControl".equals(relConfigItem.getName())) {
                        relConfigItem.setValues(newKeyControls);
                    }
                }
            } else if ("dot11MssidRADIUSEntry".equals(configItem.getName())) {
                ItemRelationalOids relationalOids = configItem.getRelationalOids();
                if (relationalOids == null) {
                    continue;
                }
                for (RelationalConfigItem relConfigItem : relationalOids.getConfigItems()) {
                    if ("dot11MssidRADIUSServer".equals(relConfigItem.getName())) {
                        relConfigItem.setValues(newRadiusServers);
                    } else if ("dot11MssidRADIUSPort".equals(relConfigItem.getName())) {
                        relConfigItem.setValues(newRadiusPorts);
                    } else if ("dot11MssidRADIUSSecret".equals(relConfigItem.getName())) {
                        relConfigItem.setValues(newRadiusSecrets);
                    } else if ("dot11MssidRadiusKeyUpdateInterval".equals(relConfigItem.getName())) {
                        relConfigItem.setValues(newRadiusIntervals);
                    }
                }
            }
        }
    }

    /**
     * Reverse of the classification in filterMultiSSIDTemplate. Subtypes 1, 2 and 3 give
     * authentication 4, 6 and 8 for type 3, and 5, 7 and 9 for type 4, always with encryption 1.
     * Other inputs add nothing.
     */
    private void fillAuthType(List<String> newAuthentications, List<String> newEncryptions, String temp, String type) {
        if ("3".equals(type) && "1".equals(temp)) {
            newAuthentications.add("4");
            newEncryptions.add("1");
        } else if ("3".equals(type) && "2".equals(temp)) {
            newAuthentications.add("6");
            newEncryptions.add("1");
        } else if ("3".equals(type) && "3".equals(temp)) {
            newAuthentications.add("8");
            newEncryptions.add("1");
        } else if ("4".equals(type) && "1".equals(temp)) {
            newAuthentications.add("5");
            newEncryptions.add("1");
        } else if ("4".equals(type) && "2".equals(temp)) {
            newAuthentications.add("7");
            newEncryptions.add("1");
        } else if ("4".equals(type) && "3".equals(temp)) {
            newAuthentications.add("9");
            newEncryptions.add("1");
        }
    }

    /**
     * Moves the head of the source list into the target, or adds a blank when the source is empty.
     * Because it removes what it takes, repeated calls walk the list: [a,b] gives a, then b, then
     * "".
     */
    private void fillNewValues(List<String> keyIndexs, List<String> newKeyIndexs) {
        if (Utils.isEmpty(keyIndexs) || keyIndexs.size() < 1) {
            newKeyIndexs.add("");
        } else {
            newKeyIndexs.add(keyIndexs.get(0));
            keyIndexs.remove(0);
        }
    }

    /**
     * Keeps only the MAC ACL rows with a non-empty address, applying the same row indexes to the
     * address, radio index and SSID index columns.
     */
    private void filterWirlessMacAclTemplate(ConfigurationTemplate template) {
        List<Integer> ids = Lists.newArrayList();
        for (ConfigItem configItem : template.getConfigItems()) {
            if ("dot11MacAccessControlEntry".equals(configItem.getName())) {
                ItemRelationalOids relationalOids = configItem.getRelationalOids();
                if (relationalOids == null) {
                    continue;
                }
                for (RelationalConfigItem relConfigItem : relationalOids.getConfigItems()) {
                    if ("dot11MacAccessControlMacAddressAdd".equals(relConfigItem.getName())) {
                        // 找出地址非空的项，记录他们在数组中的位置
                        if (!Utils.isEmpty(relConfigItem.getValues())) {
                            for (int i = 0; i < relConfigItem.getValues().size(); i++) {
                                String value = relConfigItem.getValues().get(i);
                                if (!Utils.isEmpty(value)) {
                                    ids.add(i);
                                }
                            }
                        }
                    }
                }
            }
        }
        // When every address is empty, the template is left unchanged instead of emptied.
        if (Utils.isEmpty(ids)) {
            return;
        }
        // The row indexes come from the address column; for addresses ["", "m", ""] only row 1 is
        // kept in all three columns.
        for (ConfigItem configItem : template.getConfigItems()) {
            if ("dot11MacAccessControlEntry".equals(configItem.getName())) {
                ItemRelationalOids relationalOids = configItem.getRelationalOids();
                if (relationalOids == null) {
                    continue;
                }
                for (RelationalConfigItem relConfigItem : relationalOids.getConfigItems()) {
                    if ("dot11MacAccessControlMacAddressAdd".equals(relConfigItem.getName())) {
                        List<String> values = filterVlaues(relConfigItem.getValues(), ids);
                        relConfigItem.setValues(values);
                    } else if ("radioIndex".equals(relConfigItem.getName())) {
                        List<String> values = filterVlaues(relConfigItem.getValues(), ids);
                        relConfigItem.setValues(values);
                    } else if ("dot11ssidIndex".equals(relConfigItem.getName())) {
                        List<String> values = filterVlaues(relConfigItem.getValues(), ids);
                        relConfigItem.setValues(values);
                    }
                }
            }
        }
    }

	/**
	 * Fills default values into a configuration template for access point profiles,
	 * networks and radio rates, then rewrites related entries so their indexes match
	 * the new layout.
	 */
	private void fillDefaultAPProfileValues(ConfigurationTemplate configurationTemplate,
			boolean isWSNetworkGroupChanged) {

		// These variables hold the template's own column lists, not copies. fillNewValues removes
		// from them while the new columns are built.
		List<String> ssIds = Lists.newArrayList();
		List<String> securityModes = Lists.newArrayList();
		List<String> wsNetworkRedirectModes = Lists.newArrayList();
		List<String> wsNetworkRedirectURLs = Lists.newArrayList();
		List<String> wpaVersionsSupporteds = Lists.newArrayList();
		List<String> wpaCipherSuites = Lists.newArrayList();
		List<String> wpaKeys = Lists.newArrayList();
		List<String> wpaPreAuthModes = Lists.newArrayList();
		List<String> wpaPreAuthLimits = Lists.newArrayList();
		List<String> wpaRoambackKeyCacheHoldtimes = Lists.newArrayList();
		List<String> defaultWEPKeys = Lists.newArrayList();
		List<String> wepKeys = Lists.newArrayList();
		List<String> wepKeyLengths = Lists.newArrayList();
		List<String> wepKey1s = Lists.newArrayList();
		List<String> broadcastKeyRefreshRates = Lists.newArrayList();
		List<String> sessionKeyRefreshRates = Lists.newArrayList();
		List<String> l3TunnelModes = Lists.newArrayList();
		List<String> l3TunnelSubnetIPs = Lists.newArrayList();
		List<String> l3TunnelSubnetMasks = Lists.newArrayList();

		// Row indexes whose mode or availability flag is "1"; they are only collected when the
		// network group did not change.
		List<Integer> vapIds = Lists.newArrayList();
		List<Integer> radioBasics = Lists.newArrayList();
		List<Integer> radioSupports = Lists.newArrayList();
		List<Integer> avaiableMCSIndexes = Lists.newArrayList();
		for (ConfigItem configItem : configurationTemplate.getConfigItems()) {
			// With Networks content, the AP profile row is reset to fixed defaults: id "1", name
			// "Default", VLAN "1", and the enum values whose names are Any, Disable and Enable.
			if ("wsAPProfileEntry".equals(configItem.getName()) && isWSNetworkGroupChanged) {
				ItemRelationalOids relationalOids = configItem.getRelationalOids();
				if (relationalOids == null) {
					continue;
				}
				List<RelationalConfigItem> configItems = relationalOids.getConfigItems();
				for (RelationalConfigItem relationalConfigItem : configItems) {
					if ("wsAPProfileId".equals(relationalConfigItem.getName())) {
						relationalConfigItem.setValues(Lists.newArrayList("1"));
					} else if ("wsAPProfileName".equals(relationalConfigItem.getName())) {
						relationalConfigItem.setValues(Lists.newArrayList("Default"));
					} else if ("wsAPHardwareTypeID".equals(relationalConfigItem.getName())
							&& !Utils.isEmpty(relationalConfigItem.getEnumValues())) {
						for (OIDEnumValue enumValue : relationalConfigItem.getEnumValues()) {
							if ("Any".equals(enumValue.getName())) {
								relationalConfigItem
										.setValues(Lists.newArrayList(enumValue.getValue()));
								break;
							}
						}
					} else if ("wsAPProfileDisconnAPFwdingMode".equals(relationalConfigItem.getName())
							&& !Utils.isEmpty(relationalConfigItem.getEnumValues())) {
						for (OIDEnumValue enumValue : relationalConfigItem.getEnumValues()) {
							if ("Disable".equals(enumValue.getName())) {
								relationalConfigItem
										.setValues(Lists.newArrayList(enumValue.getValue()));
								break;
							}
						}
					} else if ("wsAPProfileDisconnAPMgmtMode".equals(relationalConfigItem.getName())
							&& !Utils.isEmpty(relationalConfigItem.getEnumValues())) {
						for (OIDEnumValue enumValue : relationalConfigItem.getEnumValues()) {
							if ("Enable".equals(enumValue.getName())) {
								relationalConfigItem
										.setValues(Lists.newArrayList(enumValue.getValue()));
								break;
							}
						}
					} else if ("wsAPWiredDetectionVlanId".equals(relationalConfigItem.getName())) {
						relationalConfigItem.setValues(Lists.newArrayList("1"));
					}
				}
			} else if ("wsNetworkEntry".equals(configItem.getName())) {
				// Network columns are collected in both modes, but only used when the network
				// group changed.
				ItemRelationalOids relationalOids = configItem.getRelationalOids();
				if (relationalOids == null) {
					continue;
				}
				List<RelationalConfigItem> configItems = relationalOids.getConfigItems();
				for (RelationalConfigItem relationalConfigItem : configItems) {
					if ("wsNetworkId".equals(relationalConfigItem.getName())) {
						ssIds = relationalConfigItem.getValues();
					} else if ("wsNetworkRedirectMode".equals(relationalConfigItem.getName())) {
						wsNetworkRedirectModes = relationalConfigItem.getValues();
					} else if ("wsNetworkRedirectURL".equals(relationalConfigItem.getName())) {
						wsNetworkRedirectURLs = relationalConfigItem.getValues();
					} else if ("wsNetworkWPAVersionsSupported".equals(relationalConfigItem.getName())) {
						wpaVersionsSupporteds = relationalConfigItem.getValues();
					} else if ("wsNetworkWPACipherSuites".equals(relationalConfigItem.getName())) {
						wpaCipherSuites = relationalConfigItem.getValues();
					} else if ("wsNetworkWPAKey".equals(relationalConfigItem.getName())) {
						wpaKeys = relationalConfigItem.getValues();
					} else if ("wsNetworkWPA2PreAuthenticationMode".equals(relationalConfigItem.getName())) {
						wpaPreAuthModes = relationalConfigItem.getValues();
					} else if ("wsNetworkWPA2PreAuthenticationLimit".equals(relationalConfigItem.getName())) {
						wpaPreAuthLimits = relationalConfigItem.getValues();
					} else if ("wsNetworkWPA2RoambackKeyCacheHoldtime".equals(relationalConfigItem.getName())) {
						wpaRoambackKeyCacheHoldtimes = relationalConfigItem.getValues();
					} else if ("wsNetworkStaticWEPAuthenticationMode".equals(relationalConfigItem.getName())) {
						// the authentication mode values are not collected
					} else if ("wsNetworkUseWEPTransferKeyIndex".equals(relationalConfigItem.getName())) {
						defaultWEPKeys = relationalConfigItem.getValues();
					} else if ("wsNetworkWEPKeyType".equals(relationalConfigItem.getName())) {
						wepKeys = relationalConfigItem.getValues();
					} else if ("wsNetworkWEPKeyLength".equals(relationalConfigItem.getName())) {
						wepKeyLengths = relationalConfigItem.getValues();
					} else if ("wsNetworkWEPKey1".equals(relationalConfigItem.getName())) {
						wepKey1s = relationalConfigItem.getValues();
					} else if ("wsNetworkSecurityMode".equals(relationalConfigItem.getName())) {
						securityModes = relationalConfigItem.getValues();
					} else if ("wsNetworkBcastKeyRefreshRate".equals(relationalConfigItem.getName())) {
						broadcastKeyRefreshRates = relationalConfigItem.getValues();
					} else if ("wsNetworkSessionKeyRefreshRate".equals(relationalConfigItem.getName())) {
						sessionKeyRefreshRates = relationalConfigItem.getValues();
					} else if ("wsNetworkL3TunnelMode".equals(relationalConfigItem.getName())) {
						l3TunnelModes = relationalConfigItem.getValues();
					} else if ("wsNetworkL3TunnelSubnetIP".equals(relationalConfigItem.getName())) {
						l3TunnelSubnetIPs = relationalConfigItem.getValues();
					} else if ("wsNetworkL3TunnelSubnetMask".equals(relationalConfigItem.getName())) {
						l3TunnelSubnetMasks = relationalConfigItem.getValues();
					}
				}
			} else if ("wsAPProfileVAPEntry".equals(configItem.getName()) && !isWSNetworkGroupChanged) {
				// VAP rows with mode "1" are kept later when the network group did not change.
				ItemRelationalOids relationalOids = configItem.getRelationalOids();
				if (relationalOids == null) {
					continue;
				}
				List<RelationalConfigItem> configItems = relationalOids.getConfigItems();
				for (RelationalConfigItem relationalConfigItem : configItems) {
					if ("wsVAPMode".equals(relationalConfigItem.getName())
							&& !Utils.isEmpty(relationalConfigItem.getValues())) {
						for (int i = 0; i < relationalConfigItem.getValues().size(); i++) {
							String value = relationalConfigItem.getValues().get(i);
							if ("1".equals(value)) {
								vapIds.add(i);
							}
						}
					}
				}
			} else if ("wsAPProfileRadioBasicRatesEntry".equals(configItem.getName()) && !isWSNetworkGroupChanged) {
				// Basic rate rows with data mode "1" are kept later.
				ItemRelationalOids relationalOids = configItem.getRelationalOids();
				if (relationalOids == null) {
					continue;
				}
				List<RelationalConfigItem> configItems = relationalOids.getConfigItems();
				for (RelationalConfigItem relationalConfigItem : configItems) {
					if ("wsAPProfileRadioBasicDataMode".equals(relationalConfigItem.getName())
							&& !Utils.isEmpty(relationalConfigItem.getValues())) {
						for (int i = 0; i < relationalConfigItem.getValues().size(); i++) {
							String value = relationalConfigItem.getValues().get(i);
							if ("1".equals(value)) {
								radioBasics.add(i);
							}
						}
					}
				}
			} else if ("wsAPProfileRadioSupportedRatesEntry".equals(configItem.getName()) && !isWSNetworkGroupChanged) {
				ItemRelationalOids relationalOids = configItem.getRelationalOids();
				if (relationalOids == null) {
					continue;
				}
				List<RelationalConfigItem> configItems = relationalOids.getConfigItems();
				for (RelationalConfigItem relationalConfigItem : configItems) {
					if ("wsAPProfileRadioSupportedDataMode".equals(relationalConfigItem.getName())
							&& !Utils.isEmpty(relationalConfigItem.getValues())) {
						for (int i = 0; i < relationalConfigItem.getValues().size(); i++) {
							String value = relationalConfigItem.getValues().get(i);
							if ("1".equals(value)) {
								radioSupports.add(i);
							}
						}
					}
				}
			} else if ("wsAPProfileRadioMCSIndexEntry".equals(configItem.getName()) && !isWSNetworkGroupChanged) {
				ItemRelationalOids relationalOids = configItem.getRelationalOids();
				if (relationalOids == null) {
					continue;
				}
				List<RelationalConfigItem> configItems = relationalOids.getConfigItems();
				for (RelationalConfigItem relationalConfigItem : configItems) {
					if ("wsAPRadioMCSIndexAvailable".equals(relationalConfigItem.getName())
							&& !Utils.isEmpty(relationalConfigItem.getValues())) {
						for (int i = 0; i < relationalConfigItem.getValues().size(); i++) {
							String value = relationalConfigItem.getValues().get(i);
							if ("1".equals(value)) {
								avaiableMCSIndexes.add(i);
							}
						}
					}
				}
			}
		}

		// Each numeric network id at position i adds a VAP row with profile "1", VAP id one less
		// than the network id, and network id i+1. For ["1","2"] that gives VAP ids ["0","1"] and
		// network ids ["1","2"]; a non-numeric id is skipped but still advances i.
		if (!Utils.isEmpty(ssIds) && isWSNetworkGroupChanged) {
			List<String> vapAPProfileIds = Lists.newArrayList();
			List<String> vapSSIds = Lists.newArrayList();
			List<String> vapNetworkIds = Lists.newArrayList();
			for (int i = 0; i < ssIds.size(); i++) {
				if (Utils.isNumeric(ssIds.get(i))) {
					vapAPProfileIds.add("1");
					vapSSIds.add(String.valueOf(Integer.valueOf(ssIds.get(i)) - 1));
					vapNetworkIds.add(String.valueOf(i + 1));
				}
			}

			// Redirect mode "1" rows get a blank URL; other rows take the next stored URL.
			List<String> newWsNetworkRedirectURLs = Lists.newArrayList();
			if (!Utils.isEmpty(wsNetworkRedirectModes)) {
				for (int i = 0; i < wsNetworkRedirectModes.size(); i++) {
					if ("1".equals(wsNetworkRedirectModes.get(i))) {
						newWsNetworkRedirectURLs.add("");
					} else {
						fillNewValues(wsNetworkRedirectURLs, newWsNetworkRedirectURLs);
					}
				}
			}

			// L3 tunnel mode "2" rows get a blank subnet IP and mask; other rows take the next
			// stored pair.
			List<String> newL3TunnelSubnetIPs = Lists.newArrayList();
			List<String> newL3TunnelSubnetMasks = Lists.newArrayList();
			if (!Utils.isEmpty(l3TunnelModes)) {
				for (int i = 0; i < l3TunnelModes.size(); i++) {
					if ("2".equals(l3TunnelModes.get(i))) {
						newL3TunnelSubnetIPs.add("");
						newL3TunnelSubnetMasks.add("");
					} else {
						fillNewValues(l3TunnelSubnetIPs, newL3TunnelSubnetIPs);
						fillNewValues(l3TunnelSubnetMasks, newL3TunnelSubnetMasks);
					}
				}
			}

			List<String> newWpaVersionsSupporteds = Lists.newArrayList();
			List<String> newWpaCipherSuites = Lists.newArrayList();
			List<String> newWpaKeys = Lists.newArrayList();
			List<String> newWpaPreAuthModes = Lists.newArrayList();
			List<String> newWpaPreAuthLimits = Lists.newArrayList();
			List<String> newWpaRoambackKeyCacheHoldtimes = Lists.newArrayList();
			List<String> newWepAuthKeyTypes = Lists.newArrayList();
			List<String> newDefaultWEPKeys = Lists.newArrayList();
			List<String> newWepKeys = Lists.newArrayList();
			List<String> newWepKeyLengths = Lists.newArrayList();
			List<String> newWepKey1s = Lists.newArrayList();
			List<String> newBroadcastKeyRefreshRates = Lists.newArrayList();
			List<String> newSessionKeyRefreshRates = Lists.newArrayList();

			// Each security mode keeps its own columns and blanks the rest: mode 1 keeps none,
			// mode 2 keeps WEP index, length and key, mode 3 keeps both refresh rates, mode 4
			// keeps cipher, key type, broadcast refresh and WPA key, and mode 5 keeps the WPA
			// version, cipher, pre-auth and refresh columns. Rows with other modes add nothing.
			if (!Utils.isEmpty(securityModes)) {
				for (int i = 0; i < securityModes.size(); i++) {
					if ("1".equals(securityModes.get(i))) {
						newWpaVersionsSupporteds.add("");
						newWpaCipherSuites.add("");
						newWpaPreAuthModes.add("");
						newWpaPreAuthLimits.add("");
						newWpaRoambackKeyCacheHoldtimes.add("");
						newWepAuthKeyTypes.add("");
						newDefaultWEPKeys.add("");
						newWepKeys.add("");
						newWepKeyLengths.add("");
						newWepKey1s.add("");
						newBroadcastKeyRefreshRates.add("");
						newSessionKeyRefreshRates.add("");
						newWpaKeys.add("");
					} else if ("2".equals(securityModes.get(i))) {
						newWpaVersionsSupporteds.add("");
						newWpaPreAuthModes.add("");
						newWpaPreAuthLimits.add("");
						newWpaRoambackKeyCacheHoldtimes.add("");
						newWepAuthKeyTypes.add("");
						fillNewValues(defaultWEPKeys, newDefaultWEPKeys);
						newWepKeys.add("");
						newWpaCipherSuites.add("");
						fillNewValues(wepKeyLengths, newWepKeyLengths);
						fillNewValues(wepKey1s, newWepKey1s);
						newBroadcastKeyRefreshRates.add("");
						newSessionKeyRefreshRates.add("");
						newWpaKeys.add("");
					} else if ("3".equals(securityModes.get(i))) {
						newWpaVersionsSupporteds.add("");
						newWpaCipherSuites.add("");
						newWpaPreAuthModes.add("");
						newWpaPreAuthLimits.add("");
						newWpaRoambackKeyCacheHoldtimes.add("");
						newWepAuthKeyTypes.add("");
						newDefaultWEPKeys.add("");
						newWepKeys.add("");
						newWepKeyLengths.add("");
						newWepKey1s.add("");
						fillNewValues(broadcastKeyRefreshRates, newBroadcastKeyRefreshRates);
						fillNewValues(sessionKeyRefreshRates, newSessionKeyRefreshRates);
						newWpaKeys.add("");
					} else if ("4".equals(securityModes.get(i))) {
						newWpaVersionsSupporteds.add("");
						fillNewValues(wpaCipherSuites, newWpaCipherSuites);
						newWpaPreAuthModes.add("");
						newWpaPreAuthLimits.add("");
						newWpaRoambackKeyCacheHoldtimes.add("");
						newWepAuthKeyTypes.add("");
						newDefaultWEPKeys.add("");
						fillNewValues(wepKeys, newWepKeys);
						newWepKeyLengths.add("");
						newWepKey1s.add("");
						fillNewValues(broadcastKeyRefreshRates, newBroadcastKeyRefreshRates);
						newSessionKeyRefreshRates.add("");
						fillNewValues(wpaKeys, newWpaKeys);
					} else if ("5".equals(securityModes.get(i))) {
						fillNewValues(wpaVersionsSupporteds, newWpaVersionsSupporteds);
						fillNewValues(wpaCipherSuites, newWpaCipherSuites);
						fillNewValues(wpaPreAuthModes, newWpaPreAuthModes);
						fillNewValues(wpaPreAuthLimits, newWpaPreAuthLimits);
						fillNewValues(wpaRoambackKeyCacheHoldtimes, newWpaRoambackKeyCacheHoldtimes);
						newWepAuthKeyTypes.add("");
						newDefaultWEPKeys.add("");
						newWepKeys.add("");
						newWepKeyLengths.add("");
						newWepKey1s.add("");
						fillNewValues(broadcastKeyRefreshRates, newBroadcastKeyRefreshRates);
						fillNewValues(sessionKeyRefreshRates, newSessionKeyRefreshRates);
						newWpaKeys.add("");
					}
				}
			}

			// Writes the rebuilt rows back. Profile id, radio interface and VAP mode all receive
			// the same list of "1"s, one per VAP row.
			for (ConfigItem configItem : configurationTemplate.getConfigItems()) {
				if ("wsAPProfileVAPEntry".equals(configItem.getName())) {
					ItemRelationalOids relationalOids = configItem.getRelationalOids();
					if (relationalOids == null) {
						continue;
					}
					List<RelationalConfigItem> configItems = relationalOids.getConfigItems();
					for (RelationalConfigItem relationalConfigItem : configItems) {
						if ("wsAPProfileId".equals(relationalConfigItem.getName())) {
							relationalConfigItem.setValues(vapAPProfileIds);
						} else if ("wsAPRadioInterface".equals(relationalConfigItem.getName())) {
							relationalConfigItem.setValues(vapAPProfileIds);
						} else if ("wsVAPId".equals(relationalConfigItem.getName())) {
							relationalConfigItem.setValues(vapSSIds);
						} else if ("wsVAPMode".equals(relationalConfigItem.getName())) {
							relationalConfigItem.setValues(vapAPProfileIds);
						} else if ("wsVAPNetworkId".equals(relationalConfigItem.getName())) {
							relationalConfigItem.setValues(vapNetworkIds);
						}
					}
				} else if ("wsNetworkEntry".equals(configItem.getName())) {
					ItemRelationalOids relationalOids = configItem.getRelationalOids();
					if (relationalOids == null) {
						continue;
					}
					List<RelationalConfigItem> configItems = relationalOids.getConfigItems();
					for (RelationalConfigItem relationalConfigItem : configItems) {
						if ("wsNetworkId".equals(relationalConfigItem.getName())) {
							relationalConfigItem.setValues(ssIds);
						} else if ("wsNetworkRedirectURL".equals(relationalConfigItem.getName())) {
							relationalConfigItem.setValues(newWsNetworkRedirectURLs);
						} else if ("wsNetworkWPAVersionsSupported".equals(relationalConfigItem.getName())) {
							relationalConfigItem.setValues(newWpaVersionsSupporteds);
						} else if ("wsNetworkWPACipherSuites".equals(relationalConfigItem.getName())) {
							relationalConfigItem.setValues(newWpaCipherSuites);
						} else if ("wsNetworkWPAKey".equals(relationalConfigItem.getName())) {
							relationalConfigItem.setValues(newWpaKeys);
						} else if ("wsNetworkWPA2PreAuthenticationMode".equals(relationalConfigItem.getName())) {
							relationalConfigItem.setValues(newWpaPreAuthModes);
						} else if ("wsNetworkWPA2PreAuthenticationLimit".equals(relationalConfigItem.getName())) {
							relationalConfigItem.setValues(newWpaPreAuthLimits);
						} else if ("wsNetworkWPA2RoambackKeyCacheHoldtime".equals(relationalConfigItem.getName())) {
							relationalConfigItem.setValues(newWpaRoambackKeyCacheHoldtimes);
						} else if ("wsNetworkStaticWEPAuthenticationMode".equals(relationalConfigItem.getName())) {
							relationalConfigItem.setValues(newWepAuthKeyTypes);
						} else if ("wsNetworkUseWEPTransferKeyIndex".equals(relationalConfigItem.getName())) {
							relationalConfigItem.setValues(newDefaultWEPKeys);
						} else if ("wsNetworkWEPKeyType".equals(relationalConfigItem.getName())) {
							relationalConfigItem.setValues(newWepKeys);
						} else if ("wsNetworkWEPKeyLength".equals(relationalConfigItem.getName())) {
							relationalConfigItem.setValues(newWepKeyLengths);
						} else if ("wsNetworkWEPKey1".equals(relationalConfigItem.getName())) {
							relationalConfigItem.setValues(newWepKey1s);
						} else if ("wsNetworkBcastKeyRefreshRate".equals(relationalConfigItem.getName())) {
							relationalConfigItem.setValues(newBroadcastKeyRefreshRates);
						} else if ("wsNetworkSessionKeyRefreshRate".equals(relationalConfigItem.getName())) {
							relationalConfigItem.setValues(newSessionKeyRefreshRates);
						} else if ("wsNetworkL3TunnelSubnetIP".equals(relationalConfigItem.getName())) {
							relationalConfigItem.setValues(newL3TunnelSubnetIPs);
						} else if ("wsNetworkL3TunnelSubnetMask".equals(relationalConfigItem.getName())) {
							relationalConfigItem.setValues(newL3TunnelSubnetMasks);
						}
					}
				}
			}

		}

		// When the network group did not change, each table keeps only the rows flagged "1" in its
		// own mode column, and every related column is filtered by the same indexes.
		if (!isWSNetworkGroupChanged) {
			List<String> vapAPProfileIds = Lists.newArrayList();
			List<String> vapNetworkIds = Lists.newArrayList();
			List<String> newVAPIds = Lists.newArrayList();
			if (!Utils.isEmpty(vapIds)) {
				for (int i = 0; i < vapIds.size(); i++) {
					vapAPProfileIds.add("1");
					vapNetworkIds.add(String.valueOf(i + 1));
					newVAPIds.add(String.valueOf(i));
				}
			}

			// Each table is filtered with its own index list: VAP rows with vapIds, basic rates
			// with radioBasics, supported rates with radioSupports and MCS rows with
			// avaiableMCSIndexes.
			for (ConfigItem configItem : configurationTemplate.getConfigItems()) {
				if ("wsAPProfileVAPEntry".equals(configItem.getName())) {
					ItemRelationalOids relationalOids = configItem.getRelationalOids();
					if (relationalOids == null) {
						continue;
					}
					List<RelationalConfigItem> configItems = relationalOids.getConfigItems();
					for (RelationalConfigItem relationalConfigItem : configItems) {
						if ("wsAPProfileId".equals(relationalConfigItem.getName())) {
							List<String> newValus = filterVlaues(relationalConfigItem.getValues(), vapIds);
							relationalConfigItem.setValues(newValus);
						} else if ("wsAPRadioInterface".equals(relationalConfigItem.getName())) {
							List<String> newValus = filterVlaues(relationalConfigItem.getValues(), vapIds);
							relationalConfigItem.setValues(newValus);
						} else if ("wsVAPId".equals(relationalConfigItem.getName())) {
							List<String> newValus = filterVlaues(relationalConfigItem.getValues(), vapIds);
							relationalConfigItem.setValues(newValus);
						} else if ("wsVAPMode".equals(relationalConfigItem.getName())) {
							List<String> newValus = filterVlaues(relationalConfigItem.getValues(), vapIds);
							relationalConfigItem.setValues(newValus);
						} else if ("wsVAPNetworkId".equals(relationalConfigItem.getName())) {
							List<String> newValus = filterVlaues(relationalConfigItem.getValues(), vapIds);
							relationalConfigItem.setValues(newValus);
						}
					}
				} else if ("wsAPProfileRadioBasicRatesEntry".equals(configItem.getName())) {
					ItemRelationalOids relationalOids = configItem.getRelationalOids();
					if (relationalOids == null) {
						continue;
					}
					List<RelationalConfigItem> configItems = relationalOids.getConfigItems();
					for (RelationalConfigItem relationalConfigItem : configItems) {
						if ("wsAPProfileId".equals(relationalConfigItem.getName())) {
							List<String> newValus = filterVlaues(relationalConfigItem.getValues(), radioBasics);
							relationalConfigItem.setValues(newValus);
						} else if ("wsAPProfileRadioBasicDataMode".equals(relationalConfigItem.getName())) {
							List<String> newValus = filterVlaues(relationalConfigItem.getValues(), radioBasics);
							relationalConfigItem.setValues(newValus);
						} else if ("wsBasicDataRate".equals(relationalConfigItem.getName())) {
							List<String> newValus = filterVlaues(relationalConfigItem.getValues(), radioBasics);
							relationalConfigItem.setValues(newValus);
						} else if ("wsAPRadioInterface".equals(relationalConfigItem.getName())) {
							List<String> newValus = filterVlaues(relationalConfigItem.getValues(), radioBasics);
							relationalConfigItem.setValues(newValus);
						}
					}
				} else if ("wsAPProfileRadioSupportedRatesEntry".equals(configItem.getName())) {
					ItemRelationalOids relationalOids = configItem.getRelationalOids();
					if (relationalOids == null) {
						continue;
					}
					List<RelationalConfigItem> configItems = relationalOids.getConfigItems();
					for (RelationalConfigItem relationalConfigItem : configItems) {
						if ("wsSupportedDataRate".equals(relationalConfigItem.getName())) {
							List<String> newValus = filterVlaues(relationalConfigItem.getValues(), radioSupports);
							relationalConfigItem.setValues(newValus);
						} else if ("wsAPProfileRadioSupportedDataMode".equals(relationalConfigItem.getName())) {
							List<String> newValus = filterVlaues(relationalConfigItem.getValues(), radioSupports);
							relationalConfigItem.setValues(newValus);
						} else if ("wsAPProfileId".equals(relationalConfigItem.getName())) {
							List<String> newValus = filterVlaues(relationalConfigItem.getValues(), radioSupports);
							relationalConfigItem.setValues(newValus);
						} else if ("wsAPRadioInterface".equals(relationalConfigItem.getName())) {
							List<String> newValus = filterVlaues(relationalConfigItem.getValues(), radioSupports);
							relationalConfigItem.setValues(newValus);
						}
					}
				} else if ("wsAPProfileRadioMCSIndexEntry".equals(configItem.getName())) {
					ItemRelationalOids relationalOids = configItem.getRelationalOids();
					if (relationalOids == null) {
						continue;
					}
					List<RelationalConfigItem> configItems = relationalOids.getConfigItems();
					for (RelationalConfigItem relationalConfigItem : configItems) {
						if ("wsAPRadioMCSIndexValue".equals(relationalConfigItem.getName())) {
							List<String> newValus = filterVlaues(relationalConfigItem.getValues(), avaiableMCSIndexes);
							relationalConfigItem.setValues(newValus);
						} else if ("wsAPRadioMCSIndexAvailable".equals(relationalConfigItem.getName())) {
							List<String> newValus = filterVlaues(relationalConfigItem.getValues(), avaiableMCSIndexes);
							relationalConfigItem.setValues(newValus);
						} else if ("wsAPProfileId".equals(relationalConfigItem.getName())) {
							List<String> newValus = filterVlaues(relationalConfigItem.getValues(), avaiableMCSIndexes);
							relationalConfigItem.setValues(newValus);
						} else if ("wsAPRadioInterface".equals(relationalConfigItem.getName())) {
							List<String> newValus = filterVlaues(relationalConfigItem.getValues(), avaiableMCSIndexes);
							relationalConfigItem.setValues(newValus);
						}
					}
				}
			}

		}
	}

	// keeps only the values whose index is listed in radioBasics
	private List<String> filterVlaues(List<String> values, List<Integer> radioBasics) {
		// Null or empty input gives an empty list. Output keeps the order of values, not the order
		// of the index list: values [a,b,c] with indexes [2,0] give [a,c].
		List<String> results = Lists.newArrayList();
		if (Utils.isEmpty(values)) return results;
		for (int i = 0; i < values.size(); i++) {
			if (radioBasics.contains(i)) {
				results.add(values.get(i));
			}
		}
		return results;
	}

	/**
	 * Saves the plain quick-config tasks. Each task's history is rebuilt and its id reset. Syslog
	 * and Trap tasks are turned into profile tasks when possible, the others get a QuickConfig
	 * holding a filled copy of their category, and config logs are written after everything is
	 * saved.
	 */
	private void saveNormalTasks(List<ConfigTask> normalTasks,
								 Map<String, String> quickConfigContentMap,
								 Set<String> profileNames) throws Exception {
		if (Utils.isEmpty(normalTasks)) return;
		Set<String> quickTypeIds = Sets.newHashSet();
		List<ConfigTask> profileTasks = Lists.newArrayList();
		List<ConfigTask> otherQuickTask = Lists.newArrayList();
		for (ConfigTask configTask : normalTasks) {
			//record history
			recordTaskHistory(configTask);
			String function = configTask.getFunction();
			// The reset id also keys quickConfigContentMap, so content lookups below use it.
			configTask.setConfigTaskId(StringUtils.resetId(configTask.getConfigTaskId()));
			if ("Profile Config".equals(function)) {
				configTask.setConfigType("Advanced Config");
				profileTasks.add(configTask);
			} else {
				configTask.setConfigType("Quick Config");
				otherQuickTask.add(configTask);
			}

			// Profile Config tasks need no quick-config category.
			if ("Profile Config".equals(function)) continue;

			quickTypeIds.add(quickConfigTypeMap.get(function));
		}
		//save profile tasks
		if (!Utils.isEmpty(profileTasks)) {
			configTaskDBService.saveConfigTasks(profileTasks);
		}

		// Without any category id, or when none of the categories exists, every quick task is
		// saved as is, with no quick config, profile or config log.
		if (Utils.isEmpty(quickTypeIds)) {
			configTaskDBService.saveConfigTasks(transformQuickTasks(otherQuickTask));
			return;
		}
		// One category query covers all functions of the page.
		List<ConfigurationCategory> categories = configurationCategoryDBService
				.queryConfigurationCategoryByIds(Lists.<String>newArrayList(quickTypeIds));
		if (Utils.isEmpty(categories)) {
			configTaskDBService.saveConfigTasks(transformQuickTasks(otherQuickTask));
			return;
		}
		Map<String, ConfigurationCategory> categoryMap = Maps.newHashMap();
		for (ConfigurationCategory category : categories) {
			categoryMap.put(category.getConfigCategoryId(), category);
		}
		Date date = new Date();
		List<QuickConfig> saveQuickConfigs = Lists.newArrayList();
		List<Profile> profileLists = Lists.newArrayList();
		List<ConfigTask> saveTasks = Lists.newArrayList();
		List<ScheduleTaskInfo> taskInfoAdds = Lists.newArrayList();
		// A task whose function has no category is left out of every list below, so it is not
		// saved by this method.
		for (ConfigTask configTask : otherQuickTask) {
			String function = configTask.getFunction();
			ConfigurationCategory category = categoryMap.get(quickConfigTypeMap.get(function));
			if (category == null) continue;
			// The category is copied through JSON so this task's item values do not change the
			// shared category or other tasks' copies.
			String categoryJson = Utils.obj2JsonStr(category);
			ConfigurationCategory newCategory = (ConfigurationCategory) Utils.jsonStr2Obj(categoryJson, ConfigurationCategory.class);

			QuickConfig quickConfig = new QuickConfig();
			// The quick config id becomes the task's content id, which recordDeviceConfigLog uses
			// to load it.
			quickConfig.setQuickConfigId(StringUtils.resetId(Utils.getUUID()));
			quickConfig.setConfigTaskId(configTask.getConfigTaskId());

			configTask.setConfigContentId(quickConfig.getQuickConfigId());
			quickConfig.setCreateTime(date);
			quickConfig.setUpdateTime(date);
			// Reboot stores its category copy without any item values.
			if ("Reboot".equals(function)) {
				quickConfig.setConfigCategory(newCategory);
				saveQuickConfigs.add(quickConfig);
				continue;
			}
			// SSH categories get an extra sshPort input item before values are filled, so the SSH
			// task's content can land in it.
			if ("SSH".equals(newCategory.getConfigCategoryId())) {
				ConfigItem configItem = new ConfigItem();
				configItem.setName("sshPort");
				configItem.setComponentType("input");
				newCategory.getConfigItems().add(configItem);
			}
			// The Off suffix selects Disable. Every On task, and any function without that suffix,
			// enables.
			String enable = "Enable";
			if (function.contains("Off")) {
				enable = "Disable";
			}
			String contentValue = quickConfigContentMap.get(configTask.getConfigTaskId());
			// Enum items get Enable or Disable. Every other item gets the task's content through
			// convertConfigItem, so all non-enum items of a Telnet, SSH or HTTP category receive
			// the same value.
			for (ConfigItem configItem : newCategory.getConfigItems()) {
				if (!Utils.isEmpty(configItem.getEnumValues())) {
					configItem.setValue(enable);
				} else {
					convertConfigItem(configItem, contentValue, category.getConfigCategoryId(), enable);
				}
			}


			List<Profile> profiles = Lists.newArrayList();
			List<ConfigTask> taskList = Lists.newArrayList();
			// Syslog and Trap tasks become profile-based tasks here. When no profile could be
			// built, the task falls back to a plain quick config.
			createTaskProfileAndTasks(configTask, newCategory, profiles, taskList, taskInfoAdds, profileNames);
			if (Utils.isEmpty(taskList)) {
				quickConfig.setConfigCategory(newCategory);
				saveQuickConfigs.add(quickConfig);
				saveTasks.add(configTask);
			} else {
				profileLists.addAll(profiles);
				saveTasks.addAll(taskList);
			}
		}

		// Saves tasks, quick configs, profiles and schedule records before writing logs, because
		// recordDeviceConfigLog loads each task's quick config or profile by content id.
		configTaskDBService.saveConfigTasks(transformQuickTasks(saveTasks));
		quickConfigDBService.saveQuickConfigs(saveQuickConfigs);
		profileDBService.saveProfiles(profileLists);
		scheduleTaskDBService.creates(taskInfoAdds);
		for (ConfigTask configTask : saveTasks) {
			recordDeviceConfigLog(configTask);
		}
	}

	/**
	 * Rebuilds a task's history from scratch: a create entry, one entry per execution with a
	 * recognised status, and an end entry for status "3". Executions with any other status add
	 * nothing.
	 */
	private void recordTaskHistory(ConfigTask configTask) {
		List<TaskHistory> taskHistories = Lists.newArrayList();
		TaskHistory history = new TaskHistory();
		history.setDate(configTask.getCreateTime());
		history.setAction("Task Create");
		history.setDescription(configTask.getCreateUserName() + " created this task");
		taskHistories.add(history);

		// Entry dates come from parsing each execution's time string.
		List<SingleExecutionConfigResult> allConfigResults = configTask.getAllConfigResults();
		if (!Utils.isEmpty(allConfigResults)) {
			for (SingleExecutionConfigResult configResult : allConfigResults) {
				history = new TaskHistory();
				Date date = Utils.convertString2Date(configResult.getExecuteTime());
				String action = "";
				if ("Done".equals(configResult.getDeliverStatus())) {
					action = "Task Execute";
					history.setDescription("The task was executed successfully");
				} else if ("Partially Done".equals(configResult.getDeliverStatus())) {
					action = "Task Execute";
					history.setDescription("The task was partially executed successfully");
				} else if ("Failed".equals(configResult.getDeliverStatus())
						|| "Failed To Deliver".equals(configResult.getDeliverStatus()) ) {
					action = "Task Error";
					history.setDescription("The task failed to execute");
				} else if ("Delivering".equals(configResult.getDeliverStatus())) {
					// A Delivering execution is rated from its device results instead of its own
					// status.
					action = caluteRecordHistory(configResult, history);
				}
				if (Utils.isEmpty(action)) continue;
				history.setDate(date);
				history.setAction(action);
				taskHistories.add(history);
			}
		}

		// Ended tasks get a final entry dated at the task's end time.
		if ("3".equals(configTask.getStatus())) {
			history = new TaskHistory();
			history.setDate(configTask.getEndTime());
			history.setAction("Task End");
			history.setDescription("The task has been completed");
			taskHistories.add(history);
		}
		configTask.setTaskHistories(taskHistories);
	}

	/**
	 * Rates a Delivering execution from its device statuses. All Done counts as success, all
	 * Failed To Deliver or all Failed counts as an error, and a mix that includes both Done and
	 * Failed counts as partial. Any other mix returns an empty action and adds no history entry.
	 */
	private String caluteRecordHistory(SingleExecutionConfigResult configResult, TaskHistory history) {
		String action = "";
		if (Utils.isEmpty(configResult.getConfigResults())) return action;
		int failedDeliverCount =0 ;
		int successCount = 0;
		int failedCount = 0 ;
		for (DeviceConfigResult result : configResult.getConfigResults()) {
			String deviceStatus = result.getDeliverStatus();
			if("Failed To Deliver".equals(deviceStatus)){
				failedDeliverCount++;
			}else if("Done".equals(deviceStatus)){
				successCount++;
			}else if("Failed".equals(deviceStatus)){
				failedCount++;
			}
		}
		// For three results Done, Failed and Delivering, none of the first three rules applies,
		// and success 1 with failed 1 makes it partial.
		if(successCount==configResult.getConfigResults().size()){
			action = "Task Execute";
			history.setDescription("The task was executed successfully");
		}else if(failedDeliverCount==configResult.getConfigResults().size()){
			action = "Task Error";
			history.setDescription("The task failed to execute");
		}else if(failedCount==configResult.getConfigResults().size()){
			action = "Task Error";
			history.setDescription("The task failed to execute");
		}
		else if(successCount!=0 && failedCount!=0){
			// Done together with only Failed To Deliver results does not reach this branch,
			// because failedCount counts only "Failed".
			action = "Task Execute";
			history.setDescription("The task was partially executed successfully");
		}
		return action;
	}

	/**
	 * Turns a Syslog or Trap quick task into Advanced Config tasks with SNMP profiles. A
	 * single-device task keeps itself, and a multi-device task gets one sub-task per device. It
	 * adds nothing to profiles or taskList for other categories, for tasks without devices, or
	 * when no profile can be built.
	 */
	private void createTaskProfileAndTasks(ConfigTask task, ConfigurationCategory newCategory,
										   List<Profile> profiles, List<ConfigTask> taskList,
										   List<ScheduleTaskInfo> taskInfoAdds, Set<String> profileNames) {
		// Only the Syslog and Trap categories use profiles.
		if (!newCategory.getConfigCategoryId().equals("Syslog") && !newCategory.getConfigCategoryId().equals("Trap"))
			return;
		if (Utils.isEmpty(task.getDevices())) return;
		// Set on the original before copying, so sub-tasks inherit Advanced Config. The original
		// keeps this value even when no profile is built.
		task.setConfigType("Advanced Config");
		// A single-device task whose profile cannot be built adds nothing, and the caller falls
		// back to a quick config for it.
		if (task.getDevices().size() == 1) {
			Profile profile = createTaskProfile(task, newCategory, profileNames);
			if (profile == null) return;
			task.setConfigContentId(profile.getProfileId());
			profiles.add(profile);
			taskList.add(task);
		} else {
			// Sub-task numbering follows device order, giving names such as "Task_1" and "Task_2".
			for (int i = 0; i < task.getDevices().size(); i++) {
				ConfigTask newTask = createSubTask(task, i);
				Profile profile = createTaskProfile(newTask, newCategory, profileNames);
				if (profile == null) continue;
				newTask.setConfigContentId(profile.getProfileId());
				// Sub-tasks replace the original's schedule records with their own, queued for the
				// caller to create after all tasks are built.
				if (!Utils.isEmpty(newTask.getScheduleId()) || newTask.getSpecificDate() != null) {
					List<ScheduleTaskInfo> taskInfoList = Lists.newArrayList();
					if (!Utils.isEmpty(newTask.getScheduleId())) {
						taskInfoList = scheduleTaskDBService
								.queryByScheduleId(newTask.getScheduleId(), null);
					} else if (!Utils.isEmpty(task.getScheduleTaskInfoId()) && newTask.getSpecificDate() != null) {
						taskInfoList = scheduleTaskDBService.queryByIds(Lists.newArrayList(task.getScheduleTaskInfoId()));
					}
					if (!Utils.isEmpty(taskInfoList)) {
						List<String> ids = Lists.newArrayList();
						for (ScheduleTaskInfo taskInfo : taskInfoList) ids.add(taskInfo.getId());
						scheduleTaskDBService.deleteScheduleTasks(ids);
					}
					String function = newTask.getFunction();
					// The function suffix is upper-cased before the schedule record copies it.
					// transformQuickTasks later leaves "ON" and "OFF" alone, because they no
					// longer end in "On" or "Off".
					if (function.endsWith("On")) {
						newTask.setFunction(function.replace("On", "ON"));
					} else if (function.endsWith("Off")) {
						newTask.setFunction(function.replace("Off", "OFF"));
					}
					Date now = new Date();
					ScheduleTaskInfo scheduleTaskInfo = new ScheduleTaskInfo();
					scheduleTaskInfo.setId(StringUtils.resetId(Utils.getUUID()));
					scheduleTaskInfo.setStatus(newTask.getStatus());
					scheduleTaskInfo.setUserId(newTask.getCreateUserId());
					scheduleTaskInfo.setBusinessType(newTask.getConfigType());
					scheduleTaskInfo.setBusinessName(newTask.getTaskName());
					scheduleTaskInfo.setBussinessFunction(newTask.getFunction());
					scheduleTaskInfo.setBusinessId(newTask.getConfigTaskId());
					scheduleTaskInfo.setSpecificDate(newTask.getSpecificDate());
					scheduleTaskInfo.setScheduleId(newTask.getScheduleId());
					scheduleTaskInfo.setCreateTime(now);
					scheduleTaskInfo.setUpdateTime(now);
					newTask.setScheduleTaskInfoId(scheduleTaskInfo.getId());
					taskInfoAdds.add(scheduleTaskInfo);
				}
				profiles.add(profile);
				taskList.add(newTask);
			}
		}
	}

	/**
	 * Builds the sub-task for the device at position i. Its name gets the suffix i+1, and it keeps
	 * only that device's result from each execution.
	 */
	private ConfigTask createSubTask(ConfigTask task, int i) {
		ConfigDevice device = task.getDevices().get(i);
		String taskName = task.getTaskName() + "_" + (i + 1);
		List<SingleExecutionConfigResult> allConfigResults = task.getAllConfigResults();
		List<SingleExecutionConfigResult> finalAllConfigResults = Lists.newArrayList();
		if (!Utils.isEmpty(allConfigResults)) {
			for (SingleExecutionConfigResult singleConfigResult : allConfigResults) {
				SingleExecutionConfigResult newSingleConfigResult = new SingleExecutionConfigResult();
				newSingleConfigResult.setExecuteTime(singleConfigResult.getExecuteTime());
				List<DeviceConfigResult> configResults = singleConfigResult.getConfigResults();
				List<DeviceConfigResult> finalConfigResults = Lists.newArrayList();
				int successCount = 0; int failedCount = 0; int doneCount =0;
				for (DeviceConfigResult configResult : configResults) {
					// Result ids lacking the 000000- marker are reset in place on the shared
					// results, so they can match the device id.
					if(!configResult.getDeviceId().contains("000000-")) {
						configResult.setDeviceId(StringUtils.resetId(configResult.getDeviceId()));
					}
					if (!device.getId().equals(configResult.getDeviceId())) continue;
					finalConfigResults.add(configResult);
					if(configResult.getConfigSuccess()){
						successCount ++;
					}else{
						failedCount ++ ;
					}
					doneCount++;
					// Only the first result matching the device is kept, so doneCount is 1 and the
					// status is either "Done" or "Failed", never "Partially Done".
					if((successCount)==doneCount){
						newSingleConfigResult.setDeliverStatus("Done");
					}else if((failedCount)==doneCount){
						newSingleConfigResult.setDeliverStatus("Failed");
					}else{
						newSingleConfigResult.setDeliverStatus("Partially Done");
					}
					break;
				}
				if (!Utils.isEmpty(finalConfigResults)) {
					newSingleConfigResult.setConfigResults(finalConfigResults);
					finalAllConfigResults.add(newSingleConfigResult);
				}
			}
		}

		ConfigTask newTask = new ConfigTask();
		// The shallow copy shares schedule ids and other fields with the original; devices,
		// results and name are replaced.
		BeanUtils.copyProperties(task, newTask);
		newTask.setConfigTaskId(StringUtils.resetId(Utils.getUUID()));
		newTask.setTaskName(taskName);
		newTask.setDevices(Lists.newArrayList(device));
		newTask.setAllConfigResults(finalAllConfigResults);
		if (!Utils.isEmpty(finalAllConfigResults)) {
			newTask.setLatestResult(finalAllConfigResults.get(finalAllConfigResults.size() - 1).getDeliverStatus());
		}
		// History is recorded here, so it reflects the single-device results.
		recordTaskHistory(newTask);
		return newTask;
	}

	/**
	 * Builds an SNMP profile for a Syslog or Trap task from the template of the first device's
	 * model. It keeps only the template profiles for the task's On or Off direction, and for On it
	 * also fills the trap community and the probe IP.
	 */
	private Profile createTaskProfile(ConfigTask task, ConfigurationCategory newCategory, Set<String> profileNames) {
		List<String> fields = Lists.newArrayList("configTemplateIds");
		fields.add("hardwareVersion");
		DeviceTemplate deviceTemplate = deviceTemplateDBService.queryBySOID(task.getDevices().get(0).getSysObjectId(),
				fields);
		// Device templates with no template ids cannot provide a Syslog or Trap template.
		if (deviceTemplate == null || Utils.isEmpty(deviceTemplate.getConfigTemplateIds())) {
			return null;
		}
		String id = "";
		// The first id starting with the category id plus "_" is used, for example an id such as
		// "Trap_..." for the Trap category.
		for (String templateId : deviceTemplate.getConfigTemplateIds()) {
			if (templateId.startsWith(newCategory.getConfigCategoryId() + "_")) {
				id = templateId;
				break;
			}
		}
		// With no matching id, an empty id is queried, and a null result makes the method return
		// null.
		ConfigurationTemplate template = configurationTemplateDBService.queryConfigurationTemplateById(id);
		if (template == null) {
			return null;
		}
		ConfigDevice device = task.getDevices().get(0);
		// Functions ending in "On" count as on; every other function counts as off.
		String function = "off";
		if (task.getFunction().endsWith("On")) {
			function = "on";
		}
		// Template profiles whose function ends with the opposite direction are removed. For a
		// "Trap On" task, entries ending in "off" (in any case) are dropped.
		Iterator<ConfigProfile> it = template.getProfiles().iterator();
		String oppositeFunction = "on".equals(function) ? "off" : "on";
		while (it.hasNext()) {
			ConfigProfile profile = it.next();
			String configValue = profile.getFunction().toLowerCase();
			if (!Utils.isEmpty(function) && !Utils.isEmpty(configValue)
					&& configValue.endsWith(oppositeFunction.toLowerCase())) {
				it.remove();
			}
		}

		if ("on".equals(function)) {
			// trap需要进行转换
			fillTrapConfigTemplate(template);

			// The probe IP comes from the probe of the device's network. It is empty when the
			// network, its probe id or the probe is missing.
			Network network =  networkDBService.queryById(device.getNetworkId(), Lists.newArrayList("probeId"));
			String probeIp = "";
			if (network != null && !Utils.isEmpty(network.getProbeId())) {
				Probe probe = probeDBService.queryById(network.getProbeId());
				probeIp = probe == null ? "" : probe.getIp();
			}
			ConfigTemplateUtils.fillProbeIp2ConfigTemplate(template, probeIp);
		}

		ConfigTemplateUtils.enhanceConfigTemplate(template);
		// Scalar values on related items become one-element value lists, which the profile stores.
		fillRealConfigItemValues(template);

		Date date = task.getCreateTime();
		Profile profile = new Profile();
		profile.setProfileId(StringUtils.resetId(Utils.getUUID()));
		profile.setName(task.getTaskName());
		profile.setCustomViewConfig(true);
		profile.setConfigTemplates(Lists.newArrayList(template));
		profile.setSite(device.getSiteName());
		profile.setNetworkId(device.getNetworkId());
		profile.setProtocolMethod("SNMP");
		profile.setNetworkName(device.getNetworkName());
		String modelName = device.getModuleType();
		if (deviceTemplate != null && !Utils.isEmpty(deviceTemplate.getHardwareVersion())) {
			modelName = modelName + "(" + deviceTemplate.getHardwareVersion() + ")";
		}
		profile.setGroupName(modelName);
		profile.setGroupId(deviceTemplate.getDeviceTemId());
		profile.setCreateTime(date);
		profile.setUpdateTime(date);
		// Ensures the profile name is unique within this network and device template.
		reProfileName(profileNames, device.getNetworkId(), deviceTemplate.getDeviceTemId(), task, profile);
		return profile;
	}

	/**
	 * For every related item with a non-empty value, the values list becomes just that value.
	 * Items with an empty value keep their existing list.
	 */
	private void fillRealConfigItemValues(ConfigurationTemplate template) {
		for (ConfigItem configItem : template.getConfigItems()) {
			ItemRelationalOids relationalOids = configItem.getRelationalOids();
			if (relationalOids == null || Utils.isEmpty(relationalOids.getConfigItems())) {
				continue;
			}
			for (RelationalConfigItem relConfigItem : relationalOids.getConfigItems()) {
				if (Utils.isEmpty(relConfigItem.getValue())) {
					continue;
				}
				relConfigItem.setValues(Lists.newArrayList(relConfigItem.getValue()));
			}
		}
	}

	/**
	 * Sets the community to "public" on the first item, or related item, named
	 * trapManagerCommunity, checking each item before its related items, and stops there.
	 */
	private void fillTrapConfigTemplate(ConfigurationTemplate matchConfigTemplate) {
		String community = "public";

		for (ConfigItem configItem : matchConfigTemplate.getConfigItems()) {
			if (!Utils.isEmpty(configItem.getName()) && configItem.getName().equals("trapManagerCommunity")) {
				configItem.setValue(community);
				return;
			}

			ItemRelationalOids relationalOids = configItem.getRelationalOids();
			if (relationalOids == null || Utils.isEmpty(relationalOids.getConfigItems())) {
				continue;
			}
			for (RelationalConfigItem relConfigItem : relationalOids.getConfigItems()) {
				if (!Utils.isEmpty(relConfigItem.getName()) && relConfigItem.getName().equals("trapManagerCommunity")) {
					relConfigItem.setValue(community);
					return;
				}
			}
		}
	}

	/**
	 * Upper-cases a trailing On or Off; for example "Syslog Off" becomes "Syslog OFF". The list is
	 * changed in place and returned.
	 */
	private List<ConfigTask> transformQuickTasks(List<ConfigTask> otherQuickTask) {
		for (ConfigTask configTask : otherQuickTask) {
			String function = configTask.getFunction();
			if (function.endsWith("On")) {
				configTask.setFunction(function.replace("On", "ON"));
			} else if (function.endsWith("Off")) {
				configTask.setFunction(function.replace("Off", "OFF"));
			}
		}

		return otherQuickTask;
	}

	/**
	 * Writes one config log per device result across all executions of the task. The template
	 * attached to each log depends on the config type: the profile's templates, a per-model
	 * template for quick configs, or the quick config's templates for device status.
	 */
	private void recordDeviceConfigLog(ConfigTask configTask) {
		List<SingleExecutionConfigResult> allConfigResults = configTask.getAllConfigResults();
		if (Utils.isEmpty(allConfigResults)) {
			return;
		}

		// Tasks without results, or whose executions hold no device results, write no log.
		List<DeviceConfigResult> results = Lists.newArrayList();
		for (SingleExecutionConfigResult result : allConfigResults) {
			results.addAll(result.getConfigResults());
		}
		if (Utils.isEmpty(results)) {
			return;
		}

		// Ids may repeat when a device has several executions; they are passed as they are.
		List<String> deviceIds = results.stream().map(e -> e.getDeviceId()).collect(Collectors.toList());
		List<Device> deviceList = deviceDBService.queryIn(deviceIds,
				new String[] { "networkId", "sysObjectId", "deviceTemId", "upgradeStatus" });

		String configType = configTask.getConfigType();
		List<ConfigurationTemplate> advaceTemplates = Lists.newArrayList();
		// Advanced Config tasks log the templates of the profile saved under their content id, so
		// the profile must be saved before this call.
		if ("Advanced Config".equals(configType)) {
			Profile profile = profileDBService.queryProfileById(configTask.getConfigContentId());
			if (profile != null) {
				advaceTemplates = profile.getConfigTemplates();
			}
		}
		Map<String, ConfigurationTemplate> sysObjIdeOfTemps = Maps.newHashMap();

		ConfigurationCategory configCategory = null;
		// Quick Config tasks look up templates per sysObjectId for the quick config's category. A
		// failed lookup is logged and leaves those logs without templates.
		if ("Quick Config".equals(configType) && !Utils.isEmpty(configTask.getConfigContentId())) {
			QuickConfig quickConfig = quickConfigDBService.queryQuickConfigById(configTask.getConfigContentId());
			if (quickConfig != null && quickConfig.getConfigCategory() != null) {
				String category = quickConfig.getConfigCategory().getConfigCategoryId();
				configCategory = quickConfig.getConfigCategory();

				Result<Map<String, ConfigurationTemplate>> rs = null;
				try {
					rs = ConfigTaskUtils.collectConfigTemplate(deviceList, category);
					if (rs.isSuccess()) {
						sysObjIdeOfTemps = rs.getValue();
					}
				} catch (Exception e) {
					log.error("Exception to recordDeviceConfigLog,", e);
				}
			}
		}

		List<ConfigurationTemplate> statusTemplates = Lists.newArrayList();
		if ("Device Status".equals(configType) && !Utils.isEmpty(configTask.getConfigContentId())) {
			QuickConfig quickConfig = quickConfigDBService.queryQuickConfigById(configTask.getConfigContentId());
			if (quickConfig != null) {
				statusTemplates = quickConfig.getConfigTemplates();
			}
		}

		// Network ids are gathered so one query can supply each log's site id.
		Map<String, Device> deviceMap = Maps.newHashMap();
		Set<String> networkIds = Sets.newHashSet();
		if (!Utils.isEmpty(deviceList)) {
			for (Device device : deviceList) {
				deviceMap.put(device.getId(), device);
				networkIds.add(device.getNetworkId());
			}
		}
		List<Network> networks = networkDBService.queryNetworksByNetworkIds(Lists.newArrayList(networkIds),
				new String[] { "siteId" });
		Map<String, String> networkMap = Maps.newHashMap();
		if (!Utils.isEmpty(networks)) {
			for (Network network : networks) {
				networkMap.put(network.getNetworkId(), network.getSiteId());
			}
		}

		List<DeviceConfigLog> logs = Lists.newArrayList();
		for (DeviceConfigResult result : results) {
			DeviceConfigLog configLog = new DeviceConfigLog();
			configLog.setId(StringUtils.resetId(Utils.getUUID()));
			configLog.setLogTime(Utils.convertString2Date(result.getExecuteTime()));
			configLog.setConfigFunction(configTask.getFunction());
			// A task whose creator was not found logs "Unknown User" as the user id and adds that
			// marker after the creator name.
			if (Utils.isEmpty(configTask.getCreateUserId())) {
				configLog.setUserId("Unknown User");
				configLog.setUserName(configTask.getCreateUserName() + " (Unknown User)");
			} else {
				configLog.setUserId(configTask.getCreateUserId());
			}

			configLog.setConfigType(configTask.getConfigType());

			configLog.setDeviceId(result.getDeviceId());
			String configResult = result.getDeliverStatus();
			// A failed result adds its first message in brackets, for example "Failed(Receive
			// result timeout.)". A blank first message gives "(Response null)".
			if (!Utils.isEmpty(result.getFailedMessages()) && !result.getConfigSuccess()) {
				if (!Utils.isEmpty(result.getFailedMessages().get(0))) {
					configResult = configResult + "(" + result.getFailedMessages().get(0) + ")";
				} else {
					configResult = configResult + "(Response null)";
				}
			}
			configLog.setConfigResult(configResult);

			// A device missing from the database is logged, and its log gets no network or site.
			Device device = deviceMap.get(result.getDeviceId());
			if (device == null) {
				log.error("Device[{}] not exist in db!", result.getDeviceId());
			} else {
				configLog.setNetworkId(device.getNetworkId());
				String siteId = networkMap.get(device.getNetworkId());
				configLog.setSiteId(siteId);
			}

			configLog.setTask(configTask.getTaskName());

			if ("Advanced Config".equals(configType)) {
				configLog.setConfigTemplates(advaceTemplates);
			} else if ("Quick Config".equals(configType)) {
				//根据设备的sysObjectId获取模板，然后填值
				String sysObejctId = device == null ? null : device.getSysObjectId();
				ConfigurationTemplate template = sysObjIdeOfTemps.get(sysObejctId);
				// The template is filled in place, so every device with the same sysObjectId
				// shares one filled template object.
				if (template != null && configCategory != null) {
					ConfigTemplateUtils.fillConfigCategoryItems(configCategory, template);
					ConfigTemplateUtils.enhanceConfigTemplate(template);
					configLog.setConfigTemplates(Lists.newArrayList(template));
				}
			} else if ("Device Status".equals(configType)) {
				configLog.setConfigTemplates(statusTemplates);
			} else if (device != null && "Firmware Upgrade".equals(configType)
					&& "Immediate Rebooting".equals(device.getUpgradeStatus())) {
				// 处理特殊的配置任务
				configLog.setConfigType("Reboot");
				configLog.setConfigFunction("Reboot");
				configLog.setTask("Reboot");

				// 立即reboot执行完之后需要改掉状态
				device.setUpgradeStatus("End");
				// A firmware upgrade on a device marked "Immediate Rebooting" is logged as a
				// reboot. The device's upgrade status is set to End and saved once per such
				// result.
				deviceDBService.updateDevices(Lists.newArrayList(device), new String[] { "upgradeStatus" });
			}
			// Any attached templates go through enableConfigLogTemplates before the log is stored.
			if (!Utils.isEmpty(configLog.getConfigTemplates())) {
				List<ConfigurationTemplate> list = ConfigTemplateUtils.enableConfigLogTemplates(configLog.getConfigTemplates());
				configLog.setConfigTemplates(list);
			}

			configLog.setTaskId(configTask.getConfigTaskId());
			logs.add(configLog);
		}

		// A failed log save is only logged, so migration continues without those logs.
		try {
			deviceConfigLogDBService.createSystemLogs(logs);
		} catch (Exception e) {
			log.error("Record device config log error: ", e);
		}
	}

	/**
	 * Returns the time zone of the first organization, or an empty string when there are none.
	 */
	private String getSystemTimeZoneInterval() {
		String timeZoneInterval = "";
		List<Organization> list = organizationDBService.queryAll();
		if (Utils.isEmpty(list)) {
			return timeZoneInterval;
		}

		return list.get(0).getTimeZone();
	}

	/**
	 * Copies task content into an item only when enabling a Telnet, SSH or HTTP category with
	 * non-empty content. In every other case the item is left unchanged.
	 */
	private void convertConfigItem(ConfigItem configItem, String contentValue, String configCategoryId, String enable) {
		if (!"Enable".equals(enable)) {
			return;
		}

		if ("Telnet".equals(configCategoryId)) {
			if (!Utils.isEmpty(contentValue)) {
				configItem.setValue(contentValue);
				return;
			}
		} else if ("SSH".equals(configCategoryId)) {
			if (!Utils.isEmpty(contentValue)) {
				configItem.setValue(contentValue);
				return;
			}
		} else if ("HTTP".equals(configCategoryId)) {
			if (!Utils.isEmpty(contentValue)) {
				configItem.setValue(contentValue);
				return;
			}
		}
	}
	
	/**
	 * Merges maintenance tasks into one task per config type and device. Later legacy tasks
	 * override earlier ones through fillNewTaskInfo, and results are spread per device. Existing
	 * stored tasks for the same type and device are updated; the rest are saved as new, and device
	 * backup, restore and upgrade fields are refreshed. It returns the number of newly saved
	 * tasks.
	 */
	private long saveOrUpdateMaintanceTasks(List<ConfigTask> maintanceTasks, Map<String, Long> upgradeStampMap, MongoURIParamsV2 input) throws Exception {
		// result data
		long maintanceTaskCount = 0;
		
		// do nothing for empty data
		if (Utils.isEmpty(maintanceTasks)) {
			return maintanceTaskCount;
		}
		// key: configType => value: device id list
		Map<String, Set<String>> configTypeOfDeviceIds = Maps.newHashMap();
		// key: configType + "#" + deviceId  => value: task split out for that single device
		Map<String, ConfigTask> configTypeOfDeviceTasks = Maps.newHashMap();
		// Input order matters: ended tasks come first, in creation order, so the last live task
		// for a device decides that device's final schedule and status. Config logs are written
		// while each task still has its legacy id.
		for (ConfigTask configTask : maintanceTasks) {
			// record config logs
			recordDeviceConfigLog(configTask);
			String function = configTask.getFunction();
			// overwrite old task id
			configTask.setConfigTaskId(StringUtils.resetId(configTask.getConfigTaskId()));
			
			// Backup is the fallback type, so any function other than upgrade or restore is
			// treated as a backup here.
			if ("Firmware Upgrade".equals(function)) {
				configTask.setConfigType("Firmware Upgrade");
			} else if ("Config Restore".equals(function)) {
				configTask.setConfigType("Restore");
			} else {
				configTask.setConfigType("Backup");
			}
			
			// Tasks without devices are logged above but produce no per-device task.
			if (Utils.isEmpty(configTask.getDevices())) {
				continue;
			}
			
			// The key "type#deviceId" uses the reset device id, so one device has at most one task
			// per maintenance type.
			String configType = configTask.getConfigType();
			for (ConfigDevice configDevice : configTask.getDevices()) {
				String key = configType + "#" + configDevice.getId();
				ConfigTask newConfigTask = configTypeOfDeviceTasks.get(key);
				String taskInfoId = "";
				// The first task seen for a device is shallow-copied with a fresh id, one device
				// and empty results. The schedule record id copied from the source is replaced
				// below.
				if (newConfigTask == null) {
					newConfigTask = new ConfigTask();
					BeanUtils.copyProperties(configTask, newConfigTask);
					newConfigTask.setConfigTaskId(StringUtils.resetId(Utils.getUUID()));
					configDevice.setId(configDevice.getId());
					newConfigTask.setDevices(Lists.newArrayList(configDevice));
					newConfigTask.setAllConfigResults(Lists.newArrayList());
					
					// old task infomation
					taskInfoId = newConfigTask.getScheduleTaskInfoId();
				} else {
					// old task information
					taskInfoId = newConfigTask.getScheduleTaskInfoId();
					// A later task for the same device replaces the earlier one's schedule and
					// status; fillNewTaskInfo may first append a terminated execution.
					fillNewTaskInfo(configTask, newConfigTask, configDevice);
				}


				if (!Utils.isEmpty(taskInfoId)) {
					scheduleTaskDBService.deleteScheduleTask(taskInfoId);
					Date date = new Date();
					
					ScheduleTaskInfo scheduleTaskInfo = new ScheduleTaskInfo();
					scheduleTaskInfo.setId(StringUtils.resetId(Utils.getUUID()));
					scheduleTaskInfo.setScheduleId(newConfigTask.getScheduleId());
					scheduleTaskInfo.setStatus(newConfigTask.getStatus());
					scheduleTaskInfo.setUserId(newConfigTask.getCreateUserId());
					scheduleTaskInfo.setBusinessType(newConfigTask.getConfigType());
					scheduleTaskInfo.setBusinessName(newConfigTask.getConfigType() + "(" + configDevice.getSysName() + " " + configDevice.getDeviceIp() + ")");
					scheduleTaskInfo.setBussinessFunction(newConfigTask.getConfigType());
					scheduleTaskInfo.setBusinessId(newConfigTask.getConfigTaskId());
					scheduleTaskInfo.setSpecificDate(newConfigTask.getSpecificDate());
					scheduleTaskInfo.setCreateTime(date);
					scheduleTaskInfo.setUpdateTime(date);
					
					scheduleTaskDBService.create(scheduleTaskInfo);
					
					newConfigTask.setScheduleTaskInfoId(scheduleTaskInfo.getId());
				}
				
				
				
				// The per-device task is stored under its key and its device id is recorded for
				// that type.
				configTypeOfDeviceTasks.put(key, newConfigTask);
				
				Set<String> deviceIds = configTypeOfDeviceIds.get(configType);
				if (Utils.isEmpty(deviceIds)) {
					deviceIds = Sets.newHashSet();
				}
				
				deviceIds.add(configDevice.getId());
				configTypeOfDeviceIds.put(configType, deviceIds);
			}
			
			// Results are spread only after every device of this task has its per-device task.
			List<SingleExecutionConfigResult> allConfigResults = configTask.getAllConfigResults();
			if (Utils.isEmpty(allConfigResults)) {
				continue;
			}
			
			for (SingleExecutionConfigResult singleExeConfigResult : allConfigResults) {
				if (singleExeConfigResult == null || Utils.isEmpty(singleExeConfigResult.getConfigResults())) {
					continue;
				}
				
				// Each device result goes to its device's task as its own execution, with that
				// device's status. Results for devices not among the keys are dropped.
				for (DeviceConfigResult configResult : singleExeConfigResult.getConfigResults()) {
					String key = configType + "#" + configResult.getDeviceId();
					ConfigTask newConfigTask = configTypeOfDeviceTasks.get(key);
					if (newConfigTask == null) {
						continue;
					}
					
					if ("Done".equals(configResult.getDeliverStatus())) {
					}
					// The device's file name is copied onto the result.
					String fileName = newConfigTask.getDevices().get(0).getFileName();
					configResult.setFileName(fileName);
										
					SingleExecutionConfigResult newSingleExeConfigResult = new SingleExecutionConfigResult();
					newSingleExeConfigResult.setExecuteTime(configResult.getExecuteTime());
					newSingleExeConfigResult.setDeliverStatus(configResult.getDeliverStatus());
					newSingleExeConfigResult.setConfigResults(Lists.newArrayList(configResult));
					
					
					List<SingleExecutionConfigResult> newAllConfigResults = newConfigTask.getAllConfigResults();
					if (Utils.isEmpty(newAllConfigResults)) {
						newAllConfigResults = Lists.newArrayList();
					}
					newAllConfigResults.add(newSingleExeConfigResult);
					newConfigTask.setAllConfigResults(newAllConfigResults);
					

					// The latest result is the last execution appended; sortConfigTaskResults
					// later re-sorts and sets it again.
					if (!Utils.isEmpty(newAllConfigResults)) {
						int size = newAllConfigResults.size() - 1;
						newConfigTask.setLatestResult(newAllConfigResults.get(size).getDeliverStatus());
					}
					configTypeOfDeviceTasks.put(key, newConfigTask);
				}
			}
		}
		
		// Nothing to save when no task had devices.
		if (Utils.isEmpty(configTypeOfDeviceIds)) {
			return maintanceTaskCount;
		}
		
		// set upgrade stamp version
		collectUpgradeVisons(configTypeOfDeviceTasks, upgradeStampMap, input);
		
		// Upgrade results are corrected from firmware records before they are merged with stored
		// tasks.
		Set<String> keys = configTypeOfDeviceIds.keySet();
		
		Map<String, Map<String, String>> deviceResultMap = Maps.newHashMap();
		Map<String, Map<String, String>> deviceStatusMap = Maps.newHashMap();
		
		List<ConfigTask> updateTasks = Lists.newArrayList();
		for (String key : keys) {
			Set<String> deviceIds = configTypeOfDeviceIds.get(key);
			
			// Looks up stored tasks of this type for these devices, one page sized to the device
			// count, so at most that many tasks are merged.
			Map<String, Object> inputMap = Maps.newHashMap();
			inputMap.put("configTypes", Lists.newArrayList(key));
			inputMap.put("pageNo", 1);
			inputMap.put("pageSize", deviceIds.size());
			inputMap.put("relationDeviceIds", deviceIds);
			
			// Stored tasks are matched by their first device only.
			List<ConfigTask> list = configTaskDBService.pageConfigTasks(inputMap);
			
			if (Utils.isEmpty(list)) {
				continue;
			}
			for (ConfigTask configTask : list) {
				String deviceId = configTask.getDevices().get(0).getId();
				String key2 = key + "#" + deviceId;
				ConfigTask newConfigTask = configTypeOfDeviceTasks.get(key2);
				
				if (newConfigTask == null) {
					continue;
				}
				
				// The stored task keeps its id and earlier results, and gains the migrated
				// results, devices, schedule and status.
				configTask.setDevices(newConfigTask.getDevices());
				
				// Migrated results are appended after the stored ones; sortConfigTaskResults puts
				// them in time order later.
				List<SingleExecutionConfigResult> allConfigResults = configTask.getAllConfigResults();
				if (Utils.isEmpty(allConfigResults)) {
					allConfigResults = Lists.newArrayList();
				}
				allConfigResults.addAll(newConfigTask.getAllConfigResults());
				configTask.setAllConfigResults(allConfigResults);
				
				
				configTask.setLatestResult(newConfigTask.getLatestResult());
				configTask.setRecurrent(newConfigTask.isRecurrent());
				configTask.setImmediatelyExecute(newConfigTask.isImmediatelyExecute());
				configTask.setSpecificDate(newConfigTask.getSpecificDate());
				configTask.setScheduleId(newConfigTask.getScheduleId());
				configTask.setScheduleTaskInfoId(newConfigTask.getScheduleTaskInfoId());
				configTask.setStatus(newConfigTask.getStatus());
				configTask.setStartTime(newConfigTask.getStartTime());
				configTask.setCreateTime(newConfigTask.getCreateTime());
				configTask.setEndTime(newConfigTask.getEndTime());
				configTask.setNextExecuteTime(newConfigTask.getNextExecuteTime());
				configTask.setExecuteDate(newConfigTask.getExecuteDate());
				configTask.setExecuteTime(Utils.convertDate2String(newConfigTask.getExecuteDate()));
				configTask.setCreateUserId(newConfigTask.getCreateUserId());
				configTask.setCreateUserName(newConfigTask.getCreateUserName());
				configTask.setUpdateTime(newConfigTask.getUpdateTime());
				configTask.setUserRoleLevel(newConfigTask.getUserRoleLevel());
				
				// Stored tasks with a schedule record or a date get a new schedule record pointing
				// at them.
				if (!Utils.isEmpty(configTask.getScheduleTaskInfoId()) || configTask.getSpecificDate() != null) {
					Date date = new Date();
					
					ScheduleTaskInfo scheduleTaskInfo = new ScheduleTaskInfo();
					scheduleTaskInfo.setId(StringUtils.resetId(Utils.getUUID()));
					scheduleTaskInfo.setScheduleId(newConfigTask.getScheduleId());
					scheduleTaskInfo.setStatus(configTask.getStatus());
					scheduleTaskInfo.setUserId(configTask.getCreateUserId());
					scheduleTaskInfo.setBusinessType(configTask.getConfigType());
					String sysName = configTask.getDevices().get(0).getSysName();
					String deviceIp = configTask.getDevices().get(0).getDeviceIp();
					scheduleTaskInfo.setBusinessName(configTask.getConfigType() + "(" + sysName + " " + deviceIp + ")");
					scheduleTaskInfo.setBussinessFunction(configTask.getConfigType());
					scheduleTaskInfo.setBusinessId(configTask.getConfigTaskId());
					scheduleTaskInfo.setSpecificDate(configTask.getSpecificDate());
					scheduleTaskInfo.setCreateTime(date);
					scheduleTaskInfo.setUpdateTime(date);
					
					scheduleTaskDBService.create(scheduleTaskInfo);
					
					configTask.setScheduleTaskInfoId(scheduleTaskInfo.getId());
				}

				updateTasks.add(configTask);
				// Removed so the per-device task is not also saved as a new task.
				configTypeOfDeviceTasks.remove(key2);
			}

		}
		
		// Merged tasks are sorted by time and their device status recorded before updating.
		// recordDeviceResultStatus may add a pending execution, which the stored task then keeps.
		if (!Utils.isEmpty(updateTasks)) {
			sortConfigTaskResults(updateTasks);
			for (ConfigTask configTask : updateTasks) {
				recordDeviceResultStatus(configTask, deviceResultMap, deviceStatusMap);
			}
			configTaskDBService.updateConfigTasks(updateTasks);
		}
		// Per-device tasks with no stored match are saved as new tasks.
		if (!Utils.isEmpty(configTypeOfDeviceTasks)) {
			List<ConfigTask> addTasks = Lists.newArrayList(configTypeOfDeviceTasks.values());
			sortConfigTaskResults(addTasks);
			for (ConfigTask configTask : addTasks) {
				recordDeviceResultStatus(configTask, deviceResultMap, deviceStatusMap);
			}
			configTaskDBService.saveConfigTasks(addTasks);
		}
		
		// Counts only the newly saved tasks; updated stored tasks are not included.
		maintanceTaskCount = configTypeOfDeviceTasks.values().size();
		
		
		// Devices are updated only when some task recorded a result for them.
		List<Device> deviceDBs = null;
		if (!Utils.isEmpty(deviceResultMap)) {
			deviceDBs = deviceDBService.queryDeviceInIds(Lists.newArrayList(deviceResultMap.keySet()));
		}
		
		if (Utils.isEmpty(deviceDBs)) {
			return maintanceTaskCount;
		}
		
		Date date = new Date();
		// Each device gets the latest result and status per maintenance type, for example
		// latestBackupResult from the "Backup" entry. Devices with no status entry skip the status
		// fields and the update time.
		for (Device device : deviceDBs) {
			String deviceId = device.getId();
			Map<String, String> resultMap = deviceResultMap.get(deviceId);
			if (Utils.isEmpty(resultMap)) {
				continue;
			}
			
			if (resultMap.containsKey("Backup")) {
				device.setLatestBackupResult(resultMap.get("Backup"));
			}
			if (resultMap.containsKey("Restore")) {
				device.setLatestRestoreResult(resultMap.get("Restore"));
			}
			if (resultMap.containsKey("Firmware Upgrade")) {
				device.setLatestUpgradeResult(resultMap.get("Firmware Upgrade"));
			}
			
			Map<String, String> statusMap = deviceStatusMap.get(deviceId);
			if (Utils.isEmpty(statusMap)) {
				continue;
			}
			
			if (statusMap.containsKey("Backup")) {
				device.setBackupStatus(statusMap.get("Backup"));
			}
			if (statusMap.containsKey("Restore")) {
				device.setRestoreStatus(statusMap.get("Restore"));
			}
			if (statusMap.containsKey("Firmware Upgrade")) {
				device.setUpgradeStatus(statusMap.get("Firmware Upgrade"));
			}
			device.setUpdateTime(date);
		}
		
		// Every fetched device is passed to the update.
		deviceDBService.updateDevices(deviceDBs);
		
		return maintanceTaskCount;
	}

	/**
	 * Merges a later legacy task into the per-device task built from an earlier one. When both are
	 * in status "1" and the earlier one still has a planned run, a "Task Terminated" execution
	 * dated now is appended first. Then the later task's name, status, timing and schedule fields
	 * replace the earlier ones.
	 */
	private void fillNewTaskInfo(ConfigTask configTask, ConfigTask newConfigTask, ConfigDevice dev) {
		String status = configTask.getStatus();
		String newStatus = newConfigTask.getStatus();
		
		// Only when both tasks are in status "1" can the earlier one still be waiting, so only
		// then is it marked terminated.
		if ("1".equals(status) && "1".equals(newStatus)) {
			String configType = newConfigTask.getConfigType();
			
			// Immediate tasks have no pending run to terminate.
			if (!newConfigTask.isImmediatelyExecute()) {
				
				String excuateTime = null;
				if (newConfigTask.getSpecificDate() != null) {
					excuateTime = Utils.convertDate2String(newConfigTask.getSpecificDate());
				} else if (!Utils.isEmpty(newConfigTask.getScheduleId())) {
					Schedule schedule = scheduleDBService.queryById(newConfigTask.getScheduleId());
					
					Result<Date> result = null;
					if (schedule != null) {
						result = ScheduleUtils.calculateExecuteTimeFromNow(schedule);
					}
					
					if (result != null && result.isSuccess()) {
						excuateTime = Utils.convertDate2String(result.getValue());
					}
				}
				// The terminated execution has a single device result carrying the message from
				// getTerminatedMsg.
				if (!Utils.isEmpty(excuateTime) && !"3".equals(configTask.getStatus())) {
					status = "Task Terminated";
					String excuateTimeNow = Utils.convertDate2String(new Date());
					String fileName = "";
					if (!Utils.isEmpty(newConfigTask.getDevices())) {
						fileName = newConfigTask.getDevices().get(0).getFileName();
					}
					DeviceConfigResult deviceConfigResult = new DeviceConfigResult();
					deviceConfigResult.setDeviceId(dev.getId());
					deviceConfigResult.setDeviceIp(dev.getDeviceIp());
					deviceConfigResult.setMacAddr(dev.getMacAddr());
					deviceConfigResult.setSysName(dev.getSysName());
					deviceConfigResult.setSiteName(dev.getSiteName());
					deviceConfigResult.setNetworkName(dev.getNetworkName());
					deviceConfigResult.setModelName(dev.getModuleType());
					deviceConfigResult.setExecuteTime(excuateTimeNow);
					deviceConfigResult.setConfigScheduleId(newConfigTask.getConfigTaskId());
					deviceConfigResult.setDeliverStatus(status);
					deviceConfigResult.setFileName(fileName);
					String message = getTerminatedMsg(configType, newConfigTask.getTaskName());
					deviceConfigResult.setFailedMessages(Lists.newArrayList(message));
					
					// Backup results carry no file name.
					if ("Backup".equals(configType)) {
						deviceConfigResult.setFileName(null);
					}
					
					// Upgrade results record the device's current firmware version as the previous
					// version.
					if ("Firmware Upgrade".equals(configType)) {
						Device deviceDB = deviceDBService.queryDeviceById(dev.getId(), new String[] {"extInfo"});
						if (deviceDB != null && deviceDB.getExtInfo() != null) {
							deviceConfigResult.setPreviousFwVersion(deviceDB.getExtInfo().getFwVersion());
						}
					}
					List<SingleExecutionConfigResult> allConfigResults = newConfigTask.getAllConfigResults();
					if (Utils.isEmpty(allConfigResults)) {
						allConfigResults = Lists.newArrayList();
					}
					
					
					SingleExecutionConfigResult singleExecutionConfigResult = new SingleExecutionConfigResult();
					singleExecutionConfigResult.setDeliverStatus(status);
					singleExecutionConfigResult.setExecuteTime(excuateTimeNow);
					singleExecutionConfigResult.setConfigResults(Lists.newArrayList(deviceConfigResult));
					
					allConfigResults.add(singleExecutionConfigResult);
					newConfigTask.setAllConfigResults(allConfigResults);
					newConfigTask.setLatestResult(status);
				}
			}
		}
		
		// These fields always come from the later task, so it wins even when nothing was
		// terminated.
		newConfigTask.setTaskName(configTask.getTaskName());
		newConfigTask.setStatus(configTask.getStatus());
		newConfigTask.setStartTime(configTask.getStartTime());
		newConfigTask.setSpecificDate(configTask.getSpecificDate());
		newConfigTask.setScheduleId(configTask.getScheduleId());
		newConfigTask.setScheduleTaskInfoId(configTask.getScheduleTaskInfoId());
		newConfigTask.setImmediatelyExecute(configTask.isImmediatelyExecute());
		newConfigTask.setRecurrent(configTask.isRecurrent());
		// This replaces the "Task Terminated" latest result set above. The terminated execution
		// stays in the results list.
		newConfigTask.setLatestResult(configTask.getLatestResult());
		newConfigTask.setCreateTime(configTask.getCreateTime());
		newConfigTask.setEndTime(configTask.getEndTime());
		newConfigTask.setNextExecuteTime(configTask.getNextExecuteTime());
		newConfigTask.setExecuteDate(configTask.getExecuteDate());
		newConfigTask.setExecuteTime(Utils.convertDate2String(configTask.getExecuteDate()));
		newConfigTask.setCreateUserId(configTask.getCreateUserId());
		newConfigTask.setCreateUserName(configTask.getCreateUserName());
		newConfigTask.setUpdateTime(configTask.getUpdateTime());
		newConfigTask.setUserRoleLevel(configTask.getUserRoleLevel());
		newConfigTask.setDevices(Lists.newArrayList(dev));
	}

    /**
     * 获取终止的消息
     *
     * @param configType 配置类型
     * @param taskName   任务名称
     * @return 返回消息
     */
    private String getTerminatedMsg(String configType, String taskName) {
        // Every type other than Restore and Firmware Upgrade is described as a backup. For Restore
        // and a task named "Nightly", the message starts "Only one restore task is allowed to
        // exist. The task 'Nightly' was terminated".
        String operation = "backup";
        if ("Restore".equals(configType)) {
            operation = "restore";
        } else if ("Firmware Upgrade".equals(configType)) {
            operation = "upgrade";
        }
        return "Only one " + operation + " task is allowed to exist. The task '" + taskName + "' was terminated when migrated the database from D-View 7.";
    }


    /**
     * 收集升级的device版本信息
     *
     * @param configTypeOfDeviceTasks 固件升级任务
     * @param upgradeStampMap         升级记录执行时间映射
     * @param input                   输入参数
     */
    private void collectUpgradeVisons(Map<String, ConfigTask> configTypeOfDeviceTasks, Map<String, Long> upgradeStampMap, MongoURIParamsV2 input) {
        // Checks upgrade results against the legacy firmware records: where a record exists for a
        // device and execution, its status and versions replace those built from the detail
        // documents.
        Set<String> keys = configTypeOfDeviceTasks.keySet();
        List<String> deviceIds = Lists.newArrayList();
        List<ConfigTask> upgradeTasks = Lists.newArrayList();
        for (String key : keys) {
            if (!key.contains("Firmware Upgrade")) {
                continue;
            }
            // The device id is taken from the "type#deviceId" key and stripped of its 000000
            // marker to match the legacy DevId field.
            String deviceId = key.split("#")[1];
            deviceId = deviceId.replace("000000-", "");
            deviceId = deviceId.replace("-000000", "");
            deviceIds.add(deviceId);
            upgradeTasks.add(configTypeOfDeviceTasks.get(key));
        }
        if (Utils.isEmpty(deviceIds)) {
            return;
        }

        Map<String, DeviceConfigResult> upgradeResultMap = Maps.newHashMap();
        Map<String, Object> queryMap = Maps.newHashMap();
        queryMap.put("deviceIds", deviceIds);

        // Firmware records are read for all upgrade devices in one query; records without a device
        // id or time are skipped.
        List<Document> upgradeRecords = dv7DataMovePersistence.selectAll(input, "Tsk_FirmwareUpgradeRecord", queryMap);
        for (Document document : upgradeRecords) {
            if (document.get("DevId") == null || document.get("ExecTime") == null) {
                log.error("Object: {}, Data{} abnormity", "Tsk_FirmwareUpgradeRecord", document);
                continue;
            }
            String deviceId = document.getString("DevId");
            Date execTime = document.getDate("ExecTime");

            // A record only applies when upgradeStampMap links its device and ExecTime to a detail
            // tick. That converted tick is used as the execution time.
            Long execTime2 = upgradeStampMap.get(deviceId + "#" + execTime.getTime());
            if (execTime2 == null) {
                continue;
            }
            // The key uses the reset device id and the tick-based milliseconds, which is how
            // upgrade results are identified below.
            String key = StringUtils.resetId(deviceId) + "#" + execTime2;
            DeviceConfigResult result = new DeviceConfigResult();
            result.setPreviousFwVersion(document.getString("PreFirmware"));
            result.setUpgradeFwVersion(document.getString("UpdateFirmware"));
            // A Success value of 0 means Failed and any other number means Done. A missing Success
            // unboxes null and throws.
            int success = document.getInteger("Success");
            if (success == 0) {
                result.setDeliverStatus("Failed");
            } else {
                result.setDeliverStatus("Done");
            }
            upgradeResultMap.put(key, result);
        }

        // Each result's time string is parsed back to milliseconds to form the same key.
        for (ConfigTask task : upgradeTasks) {
            List<SingleExecutionConfigResult> allConfigResults = task.getAllConfigResults();
            if (Utils.isEmpty(allConfigResults)) {
                continue;
            }
            for (SingleExecutionConfigResult cfgConfigResult : allConfigResults) {
                for (DeviceConfigResult deviceConfigResult : cfgConfigResult.getConfigResults()) {
                    //比较snmp结果与d-view7 结果
                    //将在snmp中配置结果成功但db中升级结果产生失败的设备结果进行修改
                    String deviceId = deviceConfigResult.getDeviceId();
                    // The key only matches if formatting and parsing the time string keeps the
                    // same milliseconds as the tick conversion.
                    Date executeTime = Utils.convertString2Date(deviceConfigResult.getExecuteTime());
                    String key = deviceId + "#" + executeTime.getTime();
                    DeviceConfigResult upgradeResult = upgradeResultMap.get(key);
                    if (upgradeResult == null) {
                        continue;
                    }
                    deviceConfigResult.setPreviousFwVersion(upgradeResult.getPreviousFwVersion());
                    deviceConfigResult.setUpgradeFwVersion(upgradeResult.getUpgradeFwVersion());

                    // When the firmware record disagrees, it wins. A failed result with no
                    // messages gets "Failed", and the execution takes this device's status.
                    if (!upgradeResult.getDeliverStatus().equals(deviceConfigResult.getDeliverStatus())) {
                        deviceConfigResult.setDeliverStatus(upgradeResult.getDeliverStatus());
                        if ("Done".equals(deviceConfigResult.getDeliverStatus())) {
                            deviceConfigResult.setConfigSuccess(true);
                        } else {
                            deviceConfigResult.setConfigSuccess(false);
                        }
                        if (Utils.isEmpty(deviceConfigResult.getFailedMessages()) && deviceConfigResult.getConfigSuccess() == false) {
                            deviceConfigResult.setFailedMessages(Lists.newArrayList("Failed"));
                        }
                        cfgConfigResult.setDeliverStatus(deviceConfigResult.getDeliverStatus());
                    }
                }
            }
            // The latest result is read again because executions may have changed. Tasks without
            // results keep theirs.
            task.setLatestResult(allConfigResults.get(allConfigResults.size() - 1).getDeliverStatus());
        }

    }

    /**
     * 设置设备结果信息
     *
     * @param configTask      配置任务
     * @param deviceResultMap 设备执行结果
     * @param deviceStatusMap 设备执行状态
     */
    private void recordDeviceResultStatus(ConfigTask configTask, Map<String, Map<String, String>> deviceResultMap, Map<String, Map<String, String>> deviceStatusMap) {
        // Records a per-device status and latest result for one maintenance task, keyed by device
        // id and then by config type. A task with a planned run also gets its old waiting
        // executions terminated and a new pending execution appended.
        String configType = configTask.getConfigType();

        ConfigDevice device = configTask.getDevices().get(0);
        String deviceId = device.getId();
        Map<String, String> statusMap = deviceStatusMap.get(deviceId);
        if (Utils.isEmpty(statusMap)) {
            statusMap = Maps.newHashMap();
        }
        // An ended task gives "End", any other starts as "Doing", and one with a planned run
        // becomes "Waiting" below.
        String status = "Doing";
        if ("3".equals(configTask.getStatus())) {
            status = "End";
        }
        // A specific date is used as it is. Otherwise, the next run is computed from the schedule
        // and stored on the task.
        if (!configTask.isImmediatelyExecute()) {
            String excuateTime = null;
            if (configTask.getSpecificDate() != null) {
                excuateTime = Utils.convertDate2String(configTask.getSpecificDate());
            } else if (!Utils.isEmpty(configTask.getScheduleId())) {
                Schedule schedule = scheduleDBService.queryById(configTask.getScheduleId());
                Result<Date> result = null;
                if (schedule != null) {
                    result = ScheduleUtils.calculateExecuteTimeFromNow(schedule);
                }
                if (result != null && result.isSuccess()) {
                    configTask.setNextExecuteTime(result.getValue());
                    excuateTime = Utils.convertDate2String(result.getValue());
                    configTask.setExecuteTime(excuateTime);
                    configTask.setExecuteDate(result.getValue());
                }
            }
            // A planned run exists only for tasks that have not ended and have an execution time.
            if (!Utils.isEmpty(excuateTime) && !"3".equals(configTask.getStatus())) {
                List<SingleExecutionConfigResult> allConfigResults = configTask.getAllConfigResults();
                if (!Utils.isEmpty(allConfigResults)) {
                    String message = getTerminatedMsg(configType, configTask.getTaskName());
                    for (SingleExecutionConfigResult result : allConfigResults) {
                        // Executions whose status starts with "Waiting for" become "Task
                        // Terminated", dated now, with the termination message on each device
                        // result.
                        if (result != null && result.getDeliverStatus().startsWith("Waiting for")) {
                            String excuateTimeNow = Utils.convertDate2String(new Date());
                            result.setDeliverStatus("Task Terminated");
                            result.setExecuteTime(excuateTimeNow);
                            for (DeviceConfigResult configResult : result.getConfigResults()) {
                                configResult.setDeliverStatus("Task Terminated");
                                configResult.setFailedMessages(Lists.newArrayList(message));
                                configResult.setExecuteTime(excuateTimeNow);
                            }
                        }
                    }
                }
                // The pending execution's status comes from ConfigTaskUtils and becomes the task's
                // latest result.
                String devilerStatus = ConfigTaskUtils.transformDevilerStatus(configTask, configType);
                status = "Waiting";
                DeviceConfigResult deviceConfigResult = new DeviceConfigResult();
                deviceConfigResult.setDeviceId(device.getId());
                deviceConfigResult.setDeviceIp(device.getDeviceIp());
                deviceConfigResult.setMacAddr(device.getMacAddr());
                deviceConfigResult.setSysName(device.getSysName());
                deviceConfigResult.setSiteName(device.getSiteName());
                deviceConfigResult.setNetworkName(device.getNetworkName());
                deviceConfigResult.setModelName(device.getModuleType());
                deviceConfigResult.setExecuteTime(excuateTime);
                deviceConfigResult.setConfigScheduleId(configTask.getConfigTaskId());
                deviceConfigResult.setDeliverStatus(devilerStatus);
                deviceConfigResult.setFileName(device.getFileName());
                // Backup entries carry no file name, and upgrade entries take the device's current
                // firmware version as the previous one.
                if ("Backup".equals(configType)) {
                    deviceConfigResult.setFileName(null);
                }
                if ("Firmware Upgrade".equals(configType)) {
                    Device deviceDB = deviceDBService.queryDeviceById(device.getId(), new String[]{"extInfo"});
                    if (deviceDB != null && deviceDB.getExtInfo() != null) {
                        deviceConfigResult.setPreviousFwVersion(deviceDB.getExtInfo().getFwVersion());
                    }
                }
                if (Utils.isEmpty(allConfigResults)) {
                    allConfigResults = Lists.newArrayList();
                }
                SingleExecutionConfigResult singleExecutionConfigResult = new SingleExecutionConfigResult();
                singleExecutionConfigResult.setDeliverStatus(devilerStatus);
                singleExecutionConfigResult.setExecuteTime(excuateTime);
                singleExecutionConfigResult.setConfigResults(Lists.newArrayList(deviceConfigResult));
                allConfigResults.add(singleExecutionConfigResult);
                configTask.setAllConfigResults(allConfigResults);
                configTask.setLatestResult(devilerStatus);
            }
        }
        // A later task of the same type for the same device overwrites the earlier entry.
        statusMap.put(configType, status);
        deviceStatusMap.put(deviceId, statusMap);
        Map<String, String> resultMap = deviceResultMap.get(deviceId);
        if (Utils.isEmpty(resultMap)) {
            resultMap = Maps.newHashMap();
        }
        // "Failed To Deliver" is shortened to "Failed" for the device's latest result fields.
        String latestResult = configTask.getLatestResult();
        if ("Failed To Deliver".equals(latestResult)) {
            latestResult = "Failed";
        }
        resultMap.put(configType, latestResult);
        deviceResultMap.put(deviceId, resultMap);
    }


    /**
     * 按日期顺序重排维护任务执行结果数组
     *
     * @param updateTasks 待更新维护任务列表
     */
    private void sortConfigTaskResults(List<ConfigTask> updateTasks) {
        // Orders each task's executions by time and makes the last one the latest result.
        for (ConfigTask configTask : updateTasks) {
            if (Utils.isEmpty(configTask.getAllConfigResults())) {
                continue;
            }
            // Executions with the same time stay together in their original order. For times t2,
            // t1, t2b, where t2b is equal in value to t2, the order becomes t1, t2, t2b.
            Map<Long, List<SingleExecutionConfigResult>> configResultMap = Maps.newTreeMap();
            long execuTime = 0L;
            for (SingleExecutionConfigResult configResult : configTask.getAllConfigResults()) {
                execuTime = Utils.convertString2Date(configResult.getExecuteTime()).getTime();
                List<SingleExecutionConfigResult> results = configResultMap.get(execuTime);
                if (Utils.isEmpty(results)) {
                    results = Lists.newArrayList();
                }
                results.add(configResult);
                configResultMap.put(execuTime, results);
            }
            List<SingleExecutionConfigResult> allConfigResults = Lists.newArrayList();
            for (List<SingleExecutionConfigResult> results : configResultMap.values()) {
                allConfigResults.addAll(results);
            }
            configTask.setAllConfigResults(allConfigResults);
            // Executions with unparsable times would fail in the loop above; the list is non-empty
            // here because empty ones were skipped.
            int size = allConfigResults.size() - 1;
            configTask.setLatestResult(allConfigResults.get(size).getDeliverStatus());
        }
    }

    /**
     * 新增[配置结果]字段，用于存储该维护结果关联的设备的每一次任务执行结果
     */
    private void fillConfigResults(Map<Long, List<DeviceConfigResult>> allConfigResultsMap, ConfigTask configTask, List<String> deviceIds, Map<String, ConfigDevice> configDeviceMap, Map<String, List<DeviceConfigResult>> taskOutComesMap) {
        // Turns the per-time device results into executions in ascending time. Each execution is
        // rated from how many of the task's linked devices reported, devices that did not report
        // get timeout results, and outcome statuses override the rating when their time matches.
        if (Utils.isEmpty(allConfigResultsMap)) {
            return;
        }
        // Keys come from the TreeMap built in fillConfigTaskDeviceInfo, so executions are in
        // ascending time.
        List<SingleExecutionConfigResult> allConfigResults = Lists.newArrayList();
        Set<Long> keys = allConfigResultsMap.keySet();
        boolean hasTimeOut = false;
        String latestResult = "";
        for (Long key : keys) {
            List<DeviceConfigResult> configResults = allConfigResultsMap.get(key);
            if (Utils.isEmpty(configResults)) {
                continue;
            }
            int succssCount = 0;
            int failedCount = 0;
            // The set of devices that have not yet reported starts as all linked devices in reset
            // form and shrinks as results are seen.
            Set<String> allDeviceIds = Sets.newHashSet();
            for (String deviceId : deviceIds) {
                allDeviceIds.add(StringUtils.resetId(deviceId));
            }
            for (DeviceConfigResult configResult : configResults) {
                allDeviceIds.remove(configResult.getDeviceId());

                if (configResult.getConfigSuccess()) {
                    succssCount++;
                } else {
                    failedCount++;
                }
            }
            // The execution time is formatted from the map key, so it equals the string used on
            // the device results.
            SingleExecutionConfigResult singleExeConfigResult = new SingleExecutionConfigResult();
            Date date = new Date(key);
            singleExeConfigResult.setExecuteTime(Utils.convertDate2String(date));
            // Counts are compared with the number of linked devices. For three devices, three
            // successes give Done and three failures give Failed.
            if (succssCount == deviceIds.size()) {
                singleExeConfigResult.setDeliverStatus("Done");
            } else if (failedCount == deviceIds.size()) {
                singleExeConfigResult.setDeliverStatus("Failed");
            } else {
                // Devices that did not report get a failed timeout result. With three devices and
                // two successes, one timeout is added and the execution is "Partially Done"; with
                // no successes, it is "Failed".
                for (String deviceId : allDeviceIds) {
                    deviceId = deviceId.replace("000000-", "");
                    deviceId = deviceId.replace("-000000", "");
                    ConfigDevice configDevice = configDeviceMap.get(deviceId);
                    if (configDevice == null) {
                        continue;
                    }
                    DeviceConfigResult deviceConfigResult = new DeviceConfigResult();
                    deviceConfigResult.setConfigScheduleId(configTask.getConfigTaskId());
                    deviceConfigResult.setDeviceId(configDevice.getId());
                    deviceConfigResult.setDeviceIp(configDevice.getDeviceIp());
                    deviceConfigResult.setSysName(configDevice.getSysName());
                    deviceConfigResult.setSiteName(configDevice.getSiteName());
                    deviceConfigResult.setNetworkName(configDevice.getNetworkName());
                    deviceConfigResult.setModelName(configDevice.getModuleType());
                    deviceConfigResult.setExecuteTime(singleExeConfigResult.getExecuteTime());
                    deviceConfigResult.setConfigSuccess(false);
                    deviceConfigResult.setFailedMessages(Lists.newArrayList("Receive result timeout."));
                    deviceConfigResult.setDeliverStatus("Failed");
                    configResults.add(deviceConfigResult);
                }
                singleExeConfigResult.setDeliverStatus("Partially Done");
                if (succssCount == 0) {
                    singleExeConfigResult.setDeliverStatus("Failed");
                }
                hasTimeOut = true;
            }
            // An outcome with the same time sets the execution status and the latest result; the
            // last matching outcome wins.
            List<DeviceConfigResult> results = taskOutComesMap.get(configTask.getConfigTaskId());
            if (!Utils.isEmpty(results)) {
                for (DeviceConfigResult result : results) {
                    if (singleExeConfigResult.getExecuteTime().equals(result.getExecuteTime())) {
                        singleExeConfigResult.setDeliverStatus(result.getDeliverStatus());
                        latestResult = result.getDeliverStatus();
                    }
                }
            }

            singleExeConfigResult.setConfigResults(configResults);
            allConfigResults.add(singleExeConfigResult);
        }
        configTask.setAllConfigResults(allConfigResults);
        // When any execution had timeouts, the last execution's status is the latest result.
        // Otherwise, the latest outcome status is used if it differs.
        if (!Utils.isEmpty(allConfigResults)) {
            //snmp超时信息的优先级高于从mongo中获取的结果
            if (hasTimeOut) {
                int size = allConfigResults.size() - 1;
                configTask.setLatestResult(allConfigResults.get(size).getDeliverStatus());
            } else if (!Utils.isEmpty(latestResult) && !latestResult.equals(configTask.getLatestResult())) {
                configTask.setLatestResult(latestResult);
            }
        } else {
            //没有执行结果时补全超时结果
            fillTimeoutTaskResult(configTask);
        }
        // A one-off task still Delivering becomes ended. All its results are marked failed with
        // the lost-results message, and its end time is set to now.
        if (!configTask.isRecurrent() && "Delivering".equals(configTask.getLatestResult()) && !Utils.isEmpty(configTask.getAllConfigResults())) {
            configTask.setStatus("3");
            allConfigResults = configTask.getAllConfigResults();
            for (SingleExecutionConfigResult cfgResult : allConfigResults) {
                cfgResult.setDeliverStatus("Failed");
                for (DeviceConfigResult result : cfgResult.getConfigResults()) {
                    result.setDeliverStatus("Failed");
                    result.setConfigSuccess(false);
                    result.setFailedMessages(Lists.newArrayList("The results were lost because the system data was migrated during task execution."));
                }
            }
            configTask.setLatestResult("Failed");
            configTask.setEndTime(new Date());
        }


    }

    /**
     * 补全超时任务的执行结果
     *
     * @param configTask 配置任务
     */
    private void fillTimeoutTaskResult(ConfigTask configTask) {
        //最新执行状态为空时不补全
        if (Utils.isEmpty(configTask.getLatestResult())) {
            return;
        }
        // Adds a single failed execution at the task start time, with one timeout result per
        // device, and replaces any existing results.
        List<DeviceConfigResult> configResults = Lists.newArrayList();
        String executeTime = Utils.convertDate2String(configTask.getStartTime());
        for (ConfigDevice configDevice : configTask.getDevices()) {
            DeviceConfigResult deviceConfigResult = new DeviceConfigResult();
            deviceConfigResult.setConfigScheduleId(configTask.getConfigTaskId());
            deviceConfigResult.setDeviceId(configDevice.getId());
            deviceConfigResult.setDeviceIp(configDevice.getDeviceIp());
            deviceConfigResult.setSysName(configDevice.getSysName());
            deviceConfigResult.setSiteName(configDevice.getSiteName());
            deviceConfigResult.setNetworkName(configDevice.getNetworkName());
            deviceConfigResult.setModelName(configDevice.getModuleType());
            deviceConfigResult.setExecuteTime(executeTime);
            deviceConfigResult.setConfigSuccess(false);
            deviceConfigResult.setFailedMessages(Lists.newArrayList("Receive result timeout."));
            deviceConfigResult.setDeliverStatus("Failed");
            configResults.add(deviceConfigResult);
        }
        SingleExecutionConfigResult singleExeConfigResult = new SingleExecutionConfigResult();
        singleExeConfigResult.setExecuteTime(executeTime);
        singleExeConfigResult.setDeliverStatus("Failed");
        singleExeConfigResult.setConfigResults(configResults);
        // Replaces the whole list with this one execution.
        configTask.setAllConfigResults(Lists.newArrayList(singleExeConfigResult));
    }

    /**
     * Parses CLI parameters into the device. Pairs are separated by "ωω" and key and value by "ω",
     * so "CLI_PROTOCOLωTelnetωωCLI_USERNAMEωadmin" sets protocol Telnet with port 23 and user
     * admin.
     */
    private void convertCliParma(ConfigDevice configDevice, String cliParma) {
        // Empty pieces, and pieces that do not split into exactly one key and one value, are
        // skipped.
        String[] cliParmas = cliParma.split("\\ωω");
        for (int i = 0; i < cliParmas.length; i++) {
            if (Utils.isEmpty(cliParmas[i])) {
                continue;
            }
            String[] temps = cliParmas[i].split("\\ω");
            if (temps.length != 2) {
                continue;
            }
            String key = temps[0];
            String value = temps[1];
            // Every protocol other than Telnet uses port 22.
            if ("CLI_PROTOCOL".equals(key)) {
                configDevice.setProtocolType(value);
                configDevice.setPort(22);
                if ("Telnet".equals(value)) {
                    configDevice.setPort(23);
                }
            } else if ("CLI_USERNAME".equals(key)) {
                configDevice.setUserName(value);
            } else if ("CLI_PASSWORD".equals(key)) {
                configDevice.setPassword(value);
            } else {
                // Keys other than the three CLI keys become script variables. They are added to
                // the device's existing map, which may be shared with copies made earlier.
                Map<String, String> variables = configDevice.getVariables();
                if (Utils.isEmpty(variables)) {
                    variables = Maps.newHashMap();
                }
                variables.put(key, value);
                configDevice.setVariables(variables);
            }
        }
    }

    /**
     * Builds the first specific run from ExecDate and ExecTime: the tags are stripped, the first
     * comma entry is taken, and its a-b-c parts are reordered to c-a-b, followed by " " + ExecTime
     * + ":00".
     */
    private Date convertSpecificDate(String execDate, String execTime) {
        execDate = execDate.replace("<DateSetting><ExecDateList>", "");
        execDate = execDate.replace("</ExecDateList></DateSetting>", "");
        execDate = execDate.replace("/", "-");
        // Only the first listed date is used for the one-off run.
        if (execDate.split("\\,").length > 0) {
            execDate = execDate.split("\\,")[0];
        }
        String[] temps = execDate.split("\\-");
        // Anything that does not split into three parts, such as a weekly or daily ExecDate, gives
        // a null date.
        if (temps.length != 3) {
            return null;
        }
        // The reordered string is parsed by Utils, so its layout must match the format that
        // convertString2Date expects.
        StringBuilder newExecDate = new StringBuilder();
        newExecDate.append(temps[2]);
        newExecDate.append("-");
        newExecDate.append(temps[0]);
        newExecDate.append("-");
        newExecDate.append(temps[1]);
        newExecDate.append(" " + execTime + ":00");
        return Utils.convertString2Date(newExecDate.toString());
    }

    /**
     * Migrates the DV7 scripts into configuration templates and categories.
     */
    private boolean migrateScriptTemplate(MongoURIParamsV2 input, Map<String, ConfigurationTemplate> scritTemplateMap) {
        // Imports legacy scripts as CLI templates, each with its own category. It records each
        // template in scritTemplateMap by content, clears earlier migrated templates first, and
        // marks the Tsk_Script table's progress. It returns false only after an exception, which
        // is logged and recorded as Failure.
        try {
            log.debug("start migrate Tsk_Script --{}", new Date());
            // Same skip rule as the task step: a SUCCESS or Failure record means nothing is done.
            MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Tsk_Script");
            if (tableStatus != null //
                    && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()//
                            || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                return true;
            }
            long startTime = System.currentTimeMillis();
            Map<String, Object> queryMap = Maps.newHashMap();
            queryMap.put("hidden", false);
            // Scripts are counted with the hidden filter, and the same filter is used for the full
            // read below.
            long count = dv7DataMovePersistence.count(input, "Tsk_Script", queryMap);
            long scriptCount = 0;
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null, "Tsk_Script", count, scriptCount);

            // An empty script table is marked SUCCESS, and nothing is cleared or created.
            if (count <= 0) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, "Tsk_Script", count, scriptCount);
                return true;
            }

            // check migrate status again
            tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Tsk_Script");
            // The status is read again after RUN is written, as in the task step.
            if (tableStatus != null //
                    && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()//
                            || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                return true;
            }

            // Earlier migrated templates and categories are cleared, and device templates drop
            // template ids that start with "000000-", before new templates are created.
            configurationCategoryDBService.removeMigrationData();
            configurationTemplateDBService.removeMigrationData();
            // Only device templates with ids left are updated.
            List<DeviceTemplate> deviceTemplates = deviceTemplateDBService.queryMigrationData(new String[]{"configTemplateIds"});
            if (!Utils.isEmpty(deviceTemplates)) {
                List<DeviceTemplate> updateTemplates = Lists.newArrayList();
                for (DeviceTemplate template : deviceTemplates) {
                    if (Utils.isEmpty(template.getConfigTemplateIds())) {
                        continue;
                    }
                    List<String> ids = Lists.newArrayList();
                    for (String id : template.getConfigTemplateIds()) {
                        if (id.startsWith("000000-")) {
                            continue;
                        }
                        ids.add(id);
                    }
                    template.setConfigTemplateIds(ids);
                    updateTemplates.add(template);
                }
                deviceTemplateDBService.updateDeviceTemplates(updateTemplates, new String[]{"configTemplateIds"});
            }
            // All scripts are loaded at once; none are paged.
            List<Document> scriptList = dv7DataMovePersistence.selectAll(input, "Tsk_Script", queryMap);
            if (Utils.isEmpty(scriptList)) {
                return true;
            }

            // Tracks names used in this run so duplicate script names get a time suffix.
            Set<String> categoryNames = Sets.newHashSet();
            String categoryName = "Dview7 Script";

            // delete builtin data
            ConfigurationTemplate query = new ConfigurationTemplate();
            // Templates in a fixed builtin category are removed, together with that category,
            // before the scripts are imported.
            query.setConfigCategory(categoryName);
            List<ConfigurationTemplate> list = configurationTemplateDBService.queryAllByConfigCategory(query);
            if (!Utils.isEmpty(list)) {
                configurationCategoryDBService.deleteConfigurationCategorys(Lists.newArrayList("Dview7_Script"));
                List<String> configIds = list.stream().map(e -> e.getConfigId()).collect(Collectors.toList());
                configurationTemplateDBService.deleteConfigurationTemplates(configIds);
            }

            List<ConfigurationTemplate> scriptTemplates = Lists.newArrayList();
            List<ConfigurationCategory> categories = Lists.newArrayList();
            // Scripts without an id are logged and skipped.
            for (Document script : scriptList) {
                if (script.get("_id") == null) {
                    log.error("Object: {}, Data{} abnormity", "Tsk_Script", script);
                    continue;
                }
                ConfigurationTemplate scriptTemplate = new ConfigurationTemplate();
                // The template id is the script id in reset form, so re-importing gives the same
                // ids.
                scriptTemplate.setConfigId(StringUtils.resetId(script.getString("_id")));
                scriptTemplate.setConfigName(script.getString("Name") + "<From DV7>");
                String content = script.getString("Content");
                // Newlines become semicolons, for example "a\nb" becomes "a;b". The converted text
                // is both the CLI command and the key in scritTemplateMap.
                content = content.replace("\n", ";");
                scriptTemplate.setCliCommand(content);
                scriptTemplate.setConfigItems(Lists.newArrayList());
                // Each %name% placeholder becomes an input item under one row and one column;
                // repeated placeholders give repeated items.
                if (content.contains("%")) {
                    Matcher matcher = patten.matcher(content);
                    List<String> matchStrs = new ArrayList<>();
                    while (matcher.find()) {
                        matchStrs.add(matcher.group().replace("%", ""));
                    }
                    List<ConfigItem> configItems = Lists.newArrayList();
                    ConfigItem rowItem = new ConfigItem();
                    rowItem.setId("1");
                    rowItem.setIndex("1");
                    rowItem.setName("Row");
                    rowItem.setComponentType("row");
                    rowItem.setIndex("0");
                    configItems.add(rowItem);
                    ConfigItem colItem = new ConfigItem();
                    colItem.setId("1");
                    colItem.setPid("1");
                    colItem.setIndex("0");
                    colItem.setName("Col 1");
                    colItem.setComponentType("col");
                    colItem.setIndex("0");
                    configItems.add(colItem);
                    for (String matchStr : matchStrs) {
                        ConfigItem configItem = new ConfigItem();
                        configItem.setName(matchStr);
                        configItem.setComponentType("input");
                        configItem.setPid("1");
                        configItems.add(configItem);
                    }
                    scriptTemplate.setConfigItems(configItems);
                }

                scriptTemplate.setDescription(script.getString("Description"));
                scriptTemplate.setMethod("CLI");
                scriptTemplate.setQuickConfigured(false);
                scriptTemplate.setIsBuiltIn(false);
                scriptTemplate.setVendorId("D-Link");
                scriptTemplate.setVendorName("D-Link");
                scriptTemplate.setConfigCategory(scriptTemplate.getConfigName());
                scriptTemplate.setCreateTime(script.getDate("CreateTime"));
                scriptTemplate.setUpdateTime(scriptTemplate.getCreateTime());

                // Counts every template built; all are saved below.
                scriptCount++;

                {
                    // Each template gets its own category with the same name and items, and a
                    // unique name is resolved without querying the database.
                    ConfigurationCategory category = new ConfigurationCategory();
                    category.setConfigCategoryId(StringUtils.resetId(Utils.getUUID()));
                    scriptTemplate.setConfigCategoryId(category.getConfigCategoryId());
                    category.setConfigCategoryName(scriptTemplate.getConfigName());
                    category.setConfigItems(scriptTemplate.getConfigItems());
                    category.setIsBuiltIn(false);
                    category.setQuickConfigured(false);
                    category.setCreateTime(scriptTemplate.getCreateTime());
                    category.setUpdateTime(scriptTemplate.getCreateTime());
                    reCategoryNames(categoryNames, scriptTemplate, category, false);
                    scriptTemplates.add(scriptTemplate);
                    categories.add(category);
                }
                // Scripts with identical content share one key, so the template created last is
                // the one tasks reuse.
                scritTemplateMap.put(content, scriptTemplate);
            }

            // Templates and categories are saved in two batches after the loop.
            if (!Utils.isEmpty(scriptTemplates)) {
                configurationTemplateDBService.createConfigurationTemplates(scriptTemplates);
            }
            if (!Utils.isEmpty(categories)) {
                configurationCategoryDBService.createConfigurationCategorys(categories);
            }
            // A failure to record SUCCESS is logged, and the step still returns true.
            try {
                long endTime = System.currentTimeMillis();
                long duration = (endTime - startTime) / 1000;
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), duration, null, "Tsk_Script", count, scriptCount);
            } catch (ServiceException e) {
                log.error("migrate data: insert datas failed --{}", e);
            }
            return true;
        } catch (Exception e) {
            log.error("migrate data fail --{}", e);
            // Any other exception marks the table as Failure with its message, and the step
            // returns false.
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), "Tsk_Script", null, null, null);
            return false;
        }
    }

    /**
     * Renames a template and its category when the name is already taken. The new name appends the
     * category's creation time shifted by eight hours, for example "Script_" followed by that time
     * string.
     */
    private void reCategoryNames(Set<String> categoryNames, ConfigurationTemplate scriptTemplate, ConfigurationCategory category, boolean queryDb) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(category.getCreateTime());
        calendar.add(Calendar.HOUR, 8);
        String newName = scriptTemplate.getConfigName() + "_" + Utils.convertDate2String(calendar.getTime());
        // A name already used in this run is renamed without querying the database, and the new
        // name is recorded.
        if (categoryNames.contains(scriptTemplate.getConfigName())) {
            scriptTemplate.setConfigName(newName);
            scriptTemplate.setConfigCategory(newName);
            category.setConfigCategoryName(newName);
            categoryNames.add(newName);
            return;
        }
        // Without a database check, the name is only recorded for later clashes.
        if (!queryDb) {
            categoryNames.add(scriptTemplate.getConfigName());
            return;
        }
        // With the database check, a stored template of the same name causes a rename, and the new
        // name is recorded. A name with no clash is not added to the set.
        ConfigurationTemplate template = configurationTemplateDBService.queryByConfigName(scriptTemplate.getConfigName());
        if (template != null) {
            scriptTemplate.setConfigName(newName);
            scriptTemplate.setConfigCategory(newName);
            category.setConfigCategoryName(newName);
            categoryNames.add(newName);
        }
    }

	
}
