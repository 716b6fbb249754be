/*
 * Turns a batch of monitor items into running-process records, publishes them to the cache service
 * and raises alarms from them. handle looks up each item's monitor template in the cache and
 * passes the item to parseRunProcesses. That method picks one of two parsers by whether the
 * template item has an oid expression. parseTableRunProcesses rebuilds rows from hrSWRun and
 * hrSWRunPerf column data, and parseScriptRunProcesses runs the template's script over the item's
 * variables. The cache and alarm services are injected through setters and must be set before
 * handle runs.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.monitor.RunProcess;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.model.alarm.GeneralAlarmParam;
import com.drarano.dview8.coreserver.service.alarm.CoreServerAlarmService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.monitor.RunProcessDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A job whose content is the list of monitor items to process and whose result is a Boolean.
 * handle uses only cacheService and alarmService; deviceDBService and runProcessDBService are only
 * stored and exposed through accessors.
 */
public class RunProcessJob extends CoreServerJob<List<MonitorItem>, Boolean> {
	
	private static final Logger logger = LoggerFactory.getLogger(RunProcessJob.class);
	
	/**
	 * The key names below are looked up through CaseInsensitiveMap wherever raw data is read, so
	 * incoming keys may differ in case. The entry key holds rows that are already combined, while
	 * the other run keys each hold one column.
	 */
	private static final String runEntryKey = "hrSWRunEntry";
	
	private static final String runIndexKey = "hrSWRunIndex";
	
	private static final String runIdKey = "hrSWRunID";
	
	private static final String runNameKey = "hrSWRunName";
	
	private static final String runPathKey = "hrSWRunPath";
	
	private static final String runTypeKey = "hrSWRunType";
	
	private static final String runParametersKey = "hrSWRunParameters";
	
	private static final String runStatusKey = "hrSWRunStatus";
	
	/**
	 * The perf entry key holds rows that already pair CPU and memory. runPerfCpuKey and
	 * runPerfMemKey hold those two values as separate columns.
	 */
	private static final String runPerfEntryKey = "hrSWRunPerfEntry";
	
	private static final String runPerfCpuKey = "hrSWRunPerfCPU";
	
	private static final String runPerfMemKey = "hrSWRunPerfMem";
	
	private CoreServerCacheService cacheService;
	
	private DeviceDBService deviceDBService;
	
	private RunProcessDBService runProcessDBService;
	
	private CoreServerAlarmService alarmService;
	
	public RunProcessJob() {
		super();
	}

	@Override
	public boolean check() {
		return true;
	}

	@Override
	public Boolean handle() {
		// Items with no cached template, or whose template has no item field, are logged and
		// skipped. The remaining items all add their device id; only those that yield processes
		// add records and an alarm parameter.
		List<MonitorItem> monitorItems = getJobContent();
		List<RunProcess> runProcesses = new ArrayList<RunProcess>();
		List<String> deviceIds = new ArrayList<String>();
		List<GeneralAlarmParam> alarmParams = new ArrayList<GeneralAlarmParam>();
		String deviceId = null;
		String deviceIp = null;
		String monitorId = null;
		MonitorTemplate monitorTemplate = null;
		List<RunProcess> monitorRunProcesses = null;
		GeneralAlarmParam alarmParam = null;
		for (MonitorItem monitorItem : monitorItems) {
			monitorId = monitorItem.getMonitorId();
			deviceId = monitorItem.getDeviceId();
			monitorTemplate = cacheService.getMonitorTemplate(monitorId);
			if (monitorTemplate == null) {
				logger.error("Invalid monitor template(id: {}) for the device(id: {})", monitorId, deviceId);
				continue;
			}
			if (monitorTemplate.getMonitorItem() == null) {
				logger.error("Missing item field for the monitor template(id: {})", monitorId);
				continue;
			}
			monitorRunProcesses = parseRunProcesses(monitorItem, monitorTemplate);
			// The device id is recorded before the emptiness check, so devices that produced no
			// processes still appear in the cached deviceIds. This happens only when some other
			// item in the batch did produce processes.
			deviceIds.add(deviceId);
			if (Utils.isEmpty(monitorRunProcesses)) {
				continue;
			}
			runProcesses.addAll(monitorRunProcesses);
			// 用于生成告警
			alarmParam = new GeneralAlarmParam();
			alarmParam.setDeviceId(deviceId);
			alarmParam.setDeviceIp(monitorItem.getDeviceIp());
			// The alarm time is when the job runs, not the item's own timestamp that the process
			// records carry.
			alarmParam.setCreateTimestamp(new Date().getTime());
			alarmParam.setTemplateId(monitorId);

			List<Map<String, Object>> monitorValues = new ArrayList<Map<String,Object>>();
			for (RunProcess runProcess : monitorRunProcesses) {
				monitorValues.add(StringUtils.bean2Map(runProcess));
			}
			alarmParam.setValues(monitorValues);
			alarmParams.add(alarmParam);
		}
		
		// 保存到缓存服务
		if (!Utils.isEmpty(runProcesses)) {
			List<JSONObject> cacheData = new ArrayList<JSONObject>();
			JSONObject data = new JSONObject();
			data.put("deviceIds", deviceIds);
			data.put("values", runProcesses);
			cacheData.add(data);
			cacheService.putMonitorResultData(MonitorCategoryEnum.RUNNING_SOFTWARE.getValue(), cacheData);
		}
		
		// 生成告警
		if (!Utils.isEmpty(alarmParams)) {
			alarmService.generateGeneralMonitorAlarms(alarmParams);
		}
		
		// The count is every input item, skipped ones included: five items with two skipped still
		// report "5 runProcess".
		getJob().setRunStatus(monitorItems.size() + " runProcess");
		return true;
	}

	/**
	 * Returns null when either argument is null. An empty oid expression selects the table parser;
	 * any other expression is treated as a script and goes to the script parser.
	 */
	private List<RunProcess> parseRunProcesses(MonitorItem item, MonitorTemplate monitorTemplate) {
		if (item == null || monitorTemplate == null) {
			return null;
		}
		List<RunProcess> runProcesses = null;
		if (Utils.isEmpty(monitorTemplate.getMonitorItem().getOidExpression())) {
			runProcesses = parseTableRunProcesses(item, monitorTemplate);
		} else {
			runProcesses = parseScriptRunProcesses(item, monitorTemplate);
		}
		return runProcesses;
	}
	
	/**
	 * Reads the "monitorValue" map that formatParams extracts. Process rows come from either
	 * per-column lists or a ready-made entry list, and perf rows come the same way. Both are
	 * paired by list position, and rows that lack a numeric index, name, type or status are
	 * dropped.
	 */
	private List<RunProcess> parseTableRunProcesses(MonitorItem item, MonitorTemplate monitorTemplate) {
		// 从原始监控数据中提取监控参数
		Map<String, Object> monitorParams = MonitorDataParser.formatParams(item, monitorTemplate);
		if (Utils.isEmpty(monitorParams)) {
			return null;
		}
		Object monitorResult = monitorParams.get("monitorValue");
		if (monitorResult == null || !(monitorResult instanceof Map<?, ?>)) {
			return null;
		}
		Map<?, ?> monitorInstanceList = (Map<?, ?>)monitorResult;
		if (Utils.isEmpty(monitorInstanceList)) {
			return null;
		}
		// The wrap lets a key such as "HRSWRUNNAME" match runNameKey.
		Map<String, Object> processList = new CaseInsensitiveMap(monitorInstanceList);
		List<Map<String, Object>> runProcesses = null;
		List<Map<String, Object>> runEntrys = null;
		// 1：索引号
		List<Map<String, Object>> runIndexs = null;
		// 2：PID
		List<Map<String, Object>> runIds = null;
		// 3：进程名
		List<Map<String, Object>> runNames = null;
		// 4：进程的完整路径
		List<Map<String, Object>> runPaths = null;
		// Column layout: each key maps to a list of single-entry maps, and the nth entry of every
		// column forms the nth process. It is chosen only when the name column exists, even if an
		// entry key is also present.
		if(processList.get(runNameKey) != null){
			runProcesses = new ArrayList<Map<String,Object>>();
			runIndexs = (List<Map<String, Object>>)processList.get(runIndexKey);
			runIds = (List<Map<String, Object>>)processList.get(runIdKey);
			runNames = (List<Map<String, Object>>)processList.get(runNameKey);
			runPaths = (List<Map<String, Object>>)processList.get(runPathKey);
			List<Map<String, Object>> runParameters = (List<Map<String, Object>>)processList.get(runParametersKey);
	    	List<Map<String, Object>> runTypes = (List<Map<String, Object>>)processList.get(runTypeKey);
			List<Map<String, Object>> runStatuss = (List<Map<String, Object>>)processList.get(runStatusKey);
			List<Map<String, Object>> runPerfCpus = (List<Map<String, Object>>)processList.get(runPerfCpuKey);
			List<Map<String, Object>> runPerfMems = (List<Map<String, Object>>)processList.get(runPerfMemKey);
			// totalSize becomes the longest column, so no value is lost. For example, with 3 names
			// and 2 paths, 3 rows are built and the third has no path key.
			int totalSize = 0;
	    	if (!Utils.isEmpty(runIndexs) && runIndexs.size() > totalSize) {
	    		totalSize = runIndexs.size();
	    	}
	    	if (!Utils.isEmpty(runIds) && runIds.size() > totalSize) {
	    		totalSize = runIds.size();
	    	}
	    	if (!Utils.isEmpty(runNames) && runNames.size() > totalSize) {
	    		totalSize = runNames.size();
	    	}
	    	if (!Utils.isEmpty(runPaths) && runPaths.size() > totalSize) {
	    		totalSize = runPaths.size();
	    	}
	    	if (!Utils.isEmpty(runParameters) && runParameters.size() > totalSize) {
	    		totalSize = runParameters.size();
	    	}
	    	if (!Utils.isEmpty(runTypes) && runTypes.size() > totalSize) {
	    		totalSize = runTypes.size();
	    	}
	    	if (!Utils.isEmpty(runStatuss) && runStatuss.size() > totalSize) {
	    		totalSize = runStatuss.size();
	    	}
	    	if (!Utils.isEmpty(runPerfCpus) && runPerfCpus.size() > totalSize) {
	    		totalSize = runPerfCpus.size();
	    	}
	    	if (!Utils.isEmpty(runPerfMems) && runPerfMems.size() > totalSize) {
	    		totalSize = runPerfMems.size();
	    	}
	    	// Each row takes the index-th value of every column long enough to have one; a shorter
	    	// column simply leaves its key out of that row. The CPU and memory values copied here
	    	// are not used later, because the final loop reads them only from runPerfs.
	    	for (int index = 0; index < totalSize; index++) {
	    		Map<String, Object> runProcess = new HashMap<String, Object>();
	    		if (!Utils.isEmpty(runIndexs) && runIndexs.size() > index) {
	    			runProcess.put(runIndexKey, new CaseInsensitiveMap(runIndexs.get(index)).get(runIndexKey));
	    		}
	    		if (!Utils.isEmpty(runIds) && runIds.size() > index) {
	    			runProcess.put(runIdKey, new CaseInsensitiveMap(runIds.get(index)).get(runIdKey));
	    		}
	    		if (!Utils.isEmpty(runNames) && runNames.size() > index) {
	    			runProcess.put(runNameKey, new CaseInsensitiveMap(runNames.get(index)).get(runNameKey));
	    		}
	    		if (!Utils.isEmpty(runPaths) && runPaths.size() > index) {
	    			runProcess.put(runPathKey, new CaseInsensitiveMap(runPaths.get(index)).get(runPathKey));
	    		}
	    		if (!Utils.isEmpty(runParameters) && runParameters.size() > index) {
	    			runProcess.put(runParametersKey, new CaseInsensitiveMap(runParameters.get(index)).get(runParametersKey));
	    		}
	    		if (!Utils.isEmpty(runTypes) && runTypes.size() > index) {
	    			runProcess.put(runTypeKey, new CaseInsensitiveMap(runTypes.get(index)).get(runTypeKey));
	    		}
	    		if (!Utils.isEmpty(runStatuss) && runStatuss.size() > index) {
	    			runProcess.put(runStatusKey, new CaseInsensitiveMap(runStatuss.get(index)).get(runStatusKey));
	    		}
	    		if (!Utils.isEmpty(runPerfCpus) && runPerfCpus.size() > index) {
	    			runProcess.put(runPerfCpuKey, new CaseInsensitiveMap(runPerfCpus.get(index)).get(runPerfCpuKey));
	    		}
	    		if (!Utils.isEmpty(runPerfMems) && runPerfMems.size() > index) {
	    			runProcess.put(runPerfMemKey, new CaseInsensitiveMap(runPerfMems.get(index)).get(runPerfMemKey));
	    		}
	    		runProcesses.add(runProcess);
	    	}
		}
		else if (processList.get(runEntryKey) != null) {
			runEntrys = (List<Map<String, Object>>) processList.get(runEntryKey);
			if (Utils.isEmpty(runEntrys)) {
				return null;
			}
			runProcesses = new ArrayList<Map<String,Object>>();
			runProcesses.addAll(runEntrys);
		}
	
		// 5：占用的CPU时间
		List<Map<String, Object>> runPerfCpus = null;
		// 6：分配的内存(K-bytes)
		List<Map<String, Object>> runPerfMems = null;
		// runPerfs is never null. Its nth element supplies CPU and memory for the nth process row,
		// purely by position.
		List<Map<String, Object>> runPerfs = new ArrayList<Map<String, Object>>();
		// The column form is used only when a memory column exists; a CPU column alone falls
		// through to the entry check. totalSize again takes the longer of the two columns.
		if (processList.get(runPerfMemKey) != null){
			runPerfMems = (List<Map<String, Object>>) processList.get(runPerfMemKey);
			runPerfCpus = (List<Map<String, Object>>) processList.get(runPerfCpuKey);
			// 汇总数量（取统计数量最多的一项返回）
	    	int totalSize = 0;
	    	if (!Utils.isEmpty(runPerfMems) && runPerfMems.size() > totalSize) {
	    		totalSize = runPerfMems.size();
	    	}
	    	if (!Utils.isEmpty(runPerfCpus) && runPerfCpus.size() > totalSize) {
	    		totalSize = runPerfCpus.size();
	    	}
	    	for (int index = 0; index < totalSize; index++) {
	    		Map<String, Object> runPerf = new HashMap<String, Object>();
	    		if (!Utils.isEmpty(runPerfCpus) && runPerfCpus.size() > index) {
	    			runPerf.put(runPerfCpuKey, new CaseInsensitiveMap(runPerfCpus.get(index)).get(runPerfCpuKey));
	    		}
	    		if (!Utils.isEmpty(runPerfMems) && runPerfMems.size() > index) {
	    			runPerf.put(runPerfMemKey, new CaseInsensitiveMap(runPerfMems.get(index)).get(runPerfMemKey));
	    		}
	    		runPerfs.add(runPerf);
	    	}
		}
		else if (processList.get(runPerfEntryKey) != null) {
			List<Map<String, Object>> runPerfEntrys = (List<Map<String, Object>>) processList.get(runPerfEntryKey);
			if (!Utils.isEmpty(runPerfEntrys)) {
				runPerfs.addAll(runPerfEntrys);
			}
		}

		//获取process数据监测时间
		Date processMonitorDate = null;
		// A non-positive item timestamp falls back to the current time. Every record from this
		// item shares the resulting date.
		if (item.getTimestamp() > 0) {
			processMonitorDate = new Date(item.getTimestamp());
		} else {
			processMonitorDate = new Date();
		}
		
		//存放最后结果
		List<RunProcess> realAllData = new ArrayList<RunProcess>();
		
		//临时变量
		Map<String, Object> tempMap = null;
		Long processIndex = null;
		String processId = null;
		String name = null;
		String path = null;
		String parameters = null;
    	String type = null;
		String status = null;
		Long cpuUsage = null;
		Long memUsage = null;
		Object tempObj = null;
		
		//开始处理数据
		if (runProcesses == null) {
			return null;
		}
		for(int i = 0 ; i < runProcesses.size(); i++) {
			tempMap = runProcesses.get(i);
			Map<String, Object> tempCaseInsensitiveMap = new CaseInsensitiveMap(tempMap);
			tempObj = tempCaseInsensitiveMap.get(runNameKey);
			Object processIndexObj = tempCaseInsensitiveMap.get(runIndexKey) ;
			Object processIdObj = tempCaseInsensitiveMap.get(runIdKey) ;
			Object pathObj = tempCaseInsensitiveMap.get(runPathKey) ;
			Object parametersObj = tempCaseInsensitiveMap.get(runParametersKey) ;
			Object typeObj = tempCaseInsensitiveMap.get(runTypeKey) ;
			Object statusObj = tempCaseInsensitiveMap.get(runStatusKey) ;
			Object cpuUsageObj = null;
			Object memUsageObj = null;
			
			// A row beyond the end of runPerfs, or whose perf map is null, keeps null CPU and
			// memory values.
			if (runPerfs != null && runPerfs.size() > i) {
				Map<String, Object> tempCpu = runPerfs.get(i);
				if (tempCpu != null) {
					cpuUsageObj = tempCpu.get(runPerfCpuKey);
					memUsageObj = tempCpu.get(runPerfMemKey);
				}
			}
			// Rows with a missing or non-numeric index are logged and skipped. Rows missing a name
			// are skipped without a log, while a missing type or status is logged.
			if (processIndexObj == null || !Utils.isNumeric(processIndexObj.toString())) {
				logger.error("Invalid processIndex for the process(value: {})", processIndexObj);
				continue;
			}
			if (tempObj == null) {
				continue;
			} else {
				if (typeObj == null) {
					logger.error("Invalid type for the process(value: {})", typeObj);
					continue;
				}
				if (statusObj == null) {
					logger.error("Invalid status for the process(value: {})", statusObj);
					continue;
				}
				// The shared variables are reset per row so that values from an earlier process do
				// not carry over.
				processIndex = 0l;
				processId = null;
				path = null;
				parameters = null;
		    	type = null;
				status = null;
				cpuUsage = 0l;
				memUsage = 0l;

				String prssName = tempObj.toString().trim();
				if (Utils.isNumeric(processIndexObj.toString())) {
					// Parsing through Double accepts decimal text, so "12.0" becomes index 12.
					processIndex = Double.valueOf(processIndexObj.toString()).longValue();
				}
				if (processIdObj != null) {
					processId = processIdObj.toString().trim();
				}
	
				if (pathObj != null) {
					path = pathObj.toString().trim();
				}		
				
				if (parametersObj != null) {
					parameters = parametersObj.toString().trim();
				}

				type = typeObj.toString().trim();
				status = statusObj.toString().trim();
				if (cpuUsageObj != null) {
					// Long.valueOf throws NumberFormatException on non-integer text such as "1.5".
					// Nothing here catches it, so it leaves handle.
					cpuUsage = Long.valueOf(cpuUsageObj.toString());
				}
				
				if (memUsageObj != null) {
					memUsage = Long.valueOf(memUsageObj.toString());
				}
				//放入业务数据处理后的对象
				
				RunProcess runProcess = new RunProcess();
				runProcess.setName(prssName);
				runProcess.setProcessIndex(processIndex);
				// Fields are set only when present, so absent path, parameters, CPU or memory
				// leave whatever RunProcess holds by default. CPU and memory are guarded by the
				// raw objects, not by the zeroed locals.
				if (processId != null) {
					runProcess.setProcessId(processId);
				}			
				if (path != null) {
					runProcess.setPath(path);
				}	
				
				if (parameters != null) {
					runProcess.setParameters(parameters);
				}

				if (type != null) {
					runProcess.setType(type);
				}					
				if (status != null) {
					runProcess.setStatus(status);
				}		
				if (cpuUsageObj != null) {
					runProcess.setCpuUsageTime(cpuUsage);
				}
				if (memUsageObj != null) {
					runProcess.setMemoryUsageSize(memUsage);
				}
				// Both the Date and its epoch milliseconds are stored, taken from the same
				// processMonitorDate.
				runProcess.setCreateTime(processMonitorDate);
				runProcess.setCreateTimestamp(processMonitorDate.getTime());
				runProcess.setDeviceId(item.getDeviceId());
				realAllData.add(runProcess);
			}
		}
		return realAllData;
	}
	
	/**
	 * Passes the "scriptVariable" map from formatParams as arguments to execMonitorScript with the
	 * template's oid expression. A Map result becomes one row and a List result becomes many. Any
	 * other result is logged and, like an empty result, returns null.
	 */
	private List<RunProcess> parseScriptRunProcesses(MonitorItem item, MonitorTemplate monitorTemplate) {
		MonitorTemplateItem templateItem = monitorTemplate.getMonitorItem();
		Map<String, Object> monitorParams = MonitorDataParser.formatParams(item, monitorTemplate);
		if (monitorParams == null) {
			return null;
		}
		Object monitorResult = monitorParams.get("scriptVariable");
		if (monitorResult == null || !(monitorResult instanceof Map<?, ?>)) {
			return null;
		}

		// The unchecked cast assumes string keys; only the instanceof Map check above guards it.
		Map<String, ?> args = (Map<String, ?>) monitorResult;
		monitorResult = MonitorDataParser.execMonitorScript(templateItem.getOidExpression(), args);
		List<Map<String, Object>> realAllData = null;
		if (monitorResult instanceof Map<?, ?>) {
			realAllData = new ArrayList<Map<String, Object>>();
			realAllData.add((Map<String, Object>) monitorResult);
		} else if (monitorResult instanceof List<?>) {
			realAllData = (List<Map<String, Object>>) monitorResult;
		} else {
			logger.error("The script execution results do not conform to the specified data structure for the run process ");
		}
		if (Utils.isEmpty(realAllData)) {
			return null;
		}
		//获取process数据监测时间
		Date processMonitorDate = null;
		if (item.getTimestamp() > 0) {
			processMonitorDate = new Date(item.getTimestamp());
		} else {
			processMonitorDate = new Date();
		}
		
		//存放最后结果
		List<RunProcess> processResult = new ArrayList<RunProcess>();
		Map<String, Object> tempCaseInsensitiveMap = null;
		Map<String, Object> tempMap = null;
		Object processIndexObj = null;
		Object processIdObj = null;
		Object nameObj = null;
		Object pathObj = null;
		Object parametersObj = null;
    	Object typeObj = null;
		Object statusObj = null;
		Object cpuUsageObj = null;
		Object memUsageObj = null;
		Long processIndex = 0l;
		String processId = null;
		String name = null;
		String path = null;
		String parameters = null;
    	String type = null;
		String status = null;
		Long cpuUsage = 0l;
		Long memUsage = 0l;
		RunProcess runProcess = null;
		
		//开始处理数据
		for(int i = 0 ; i < realAllData.size(); i++) {
			tempMap = realAllData.get(i);
			if (tempMap == null) {
				continue;
			}
			tempCaseInsensitiveMap = new CaseInsensitiveMap(tempMap);
			processIndexObj = tempCaseInsensitiveMap.get(runIndexKey) ;
			processIdObj = tempCaseInsensitiveMap.get(runIdKey) ;
			nameObj = tempCaseInsensitiveMap.get(runNameKey) ;
			pathObj = tempCaseInsensitiveMap.get(runPathKey) ;
			parametersObj = tempCaseInsensitiveMap.get(runParametersKey) ;
			typeObj = tempCaseInsensitiveMap.get(runTypeKey) ;
			statusObj = tempCaseInsensitiveMap.get(runStatusKey) ;
			cpuUsageObj = tempCaseInsensitiveMap.get(runPerfCpuKey) ;
			memUsageObj = tempCaseInsensitiveMap.get(runPerfMemKey) ;
			
			if (processIndexObj == null || !Utils.isNumeric(processIndexObj.toString())) {
				logger.error("Invalid processIndex for the process(value: {})", processIndexObj);
				continue;
			}
			if (nameObj == null) {
				logger.error("Invalid name for the process(value: {})", nameObj);
				continue;
			}
			if (typeObj == null) {
				logger.error("Invalid type for the process(value: {})", typeObj);
				continue;
			}
			if (statusObj == null) {
				logger.error("Invalid status for the process(value: {})", statusObj);
				continue;
			}
			// The locals are reset per row so that optional fields absent from this row become
			// null or 0 instead of keeping the previous row's values.
			processIndex = 0l;
			processId = null;
			path = null;
			parameters = null;
	    	type = null;
			status = null;
			cpuUsage = 0l;
			memUsage = 0l;
			
			// 从脚本执行结果获取进程信息
			processIndex = Double.valueOf(processIndexObj.toString()).longValue();
			if (processIdObj != null) {
				processId = processIdObj.toString().trim();
			}
			name = nameObj.toString().trim();
			if (pathObj != null) {
				path = pathObj.toString().trim();
			}
			if (parametersObj != null) {
				parameters = parametersObj.toString().trim();
			}			
			type = typeObj.toString().trim();
			status = statusObj.toString().trim();
			if (cpuUsageObj != null) {
				// As in the table parser, non-integer CPU or memory text makes Long.valueOf throw
				// out of the job.
				cpuUsage = Long.valueOf(cpuUsageObj.toString());
			}
			if (memUsageObj != null) {
				memUsage = Long.valueOf(memUsageObj.toString());
			}

			// Unlike the table parser, every setter is called unconditionally. Absent path,
			// parameters or process id are stored as null, and absent CPU or memory as 0.
			runProcess = new RunProcess();
			runProcess.setCpuUsageTime(cpuUsage);
			runProcess.setCreateTime(processMonitorDate);
			runProcess.setCreateTimestamp(processMonitorDate.getTime());
			runProcess.setDeviceId(item.getDeviceId());
			runProcess.setMemoryUsageSize(memUsage);
			runProcess.setName(name);
			runProcess.setPath(path);		
			runProcess.setParameters(parameters);			
			runProcess.setProcessId(processId);
			runProcess.setProcessIndex(processIndex);
			runProcess.setStatus(status);
			runProcess.setType(type);
			processResult.add(runProcess);
		}
		return processResult;
	}
	
	@Override
	public void postHandle(Boolean result) {
	}

	/**
	 * The accessors below are how the job's services are injected and read. handle only reads
	 * cacheService and alarmService, through these fields.
	 */
	public DeviceDBService getDeviceDBService() {
		return deviceDBService;
	}

	public void setDeviceDBService(DeviceDBService deviceDBService) {
		this.deviceDBService = deviceDBService;
	}

	public CoreServerCacheService getCoreServerCacheService() {
		return cacheService;
	}

	public void setCoreServerCacheService(CoreServerCacheService cacheService) {
		this.cacheService = cacheService;
	}

	public RunProcessDBService getRunProcessDBService() {
		return runProcessDBService;
	}

	public void setRunProcessDBService(RunProcessDBService runProcessDBService) {
		this.runProcessDBService = runProcessDBService;
	}

	public CoreServerAlarmService getCoreServerAlarmService() {
		return alarmService;
	}

	public void setCoreServerAlarmService(CoreServerAlarmService alarmService) {
		this.alarmService = alarmService;
	}
}
