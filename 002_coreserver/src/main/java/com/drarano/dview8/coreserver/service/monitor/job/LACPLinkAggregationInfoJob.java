/*
 * Turns one batch of collected monitor items into link-aggregation records, publishes them to the
 * cache for display, and raises template-configured alarms. handle walks the items and resolves
 * each template from the cache. It then dispatches through collectLinkAggreInfos: a template with
 * an empty OID expression has its pre-collected monitorValue map parsed by parseMonitorValueInfos,
 * which builds rows through buildLinkAggreInfos, and any other template has its expression run as
 * a script by parseScriptInfos. Records from every device are merged into one JSON object cached
 * under the LACP_INFO category, and all alarm parameters go out in one call at the end. handle
 * dereferences cacheService and commonService, so their setters must run first.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.monitor.LACPLinkAggreInfo;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.model.alarm.GeneralAlarmParam;
import com.drarano.dview8.coreserver.service.alarm.CoreServerAlarmService;
import com.drarano.dview8.coreserver.service.common.CoreServerCommonService;
import com.drarano.dview8.coreserver.utils.LogPrint;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.monitor.LACPLinkAggreInfoDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p> Description:处理LACP链路聚合信息采集任务 </p>
 */
public class LACPLinkAggregationInfoJob extends CoreServerJob<List<MonitorItem>, Boolean> {

	/**
	 * Used both as the top-level monitorValue key holding a list of state rows and as the key read
	 * inside each of those rows; in script rows it is the fallback source for the port state.
	 */
	private static final String linkAggregationStateKey = "LinkAggregationState";

	/**
	 * Top-level monitorValue key whose list rows each become one record in buildLinkAggreInfos.
	 */
	private static final String swPortTrunkEntryKey = "swPortTrunkEntry";
	/**
	 * Row keys shared by buildLinkAggreInfos and parseScriptInfos; script rows are matched
	 * case-insensitively, while rows from the swPortTrunkEntry list are read with exact keys.
	 */
	private static final String swPortTrunkActivePortKey = "swPortTrunkActivePort";
	private static final String swPortTrunkIndexKey = "swPortTrunkIndex";
	private static final String swPortTrunkMasterPortKey = "swPortTrunkMasterPort";
	private static final String swPortTrunkPortListKey = "swPortTrunkPortList";
	private static final String swPortTrunkTypeKey = "swPortTrunkType";
	/**
	 * Per-row state; in script rows it takes priority over LinkAggregationState.
	 */
	private static final String swPortTrunkStateKey = "swPortTrunkState";
	private static final String swPortTrunkFloodingPortKey = "swPortTrunkFloodingPort";

	private static final Logger log = LoggerFactory.getLogger(LACPLinkAggregationInfoJob.class);

	/**
	 * Source of monitor templates and destination of the combined display result.
	 */
	private CoreServerCacheService cacheService;
	private DeviceDBService deviceDBService;
	private CoreServerAlarmService alarmService;
	private LACPLinkAggreInfoDBService lacpLinkAggreInfoDBService;

	/**
	 * Decides per device and template whether alarm parameters are built.
	 */
	private CoreServerCommonService commonService;

	/**
	 * Returns true unconditionally, so nothing is filtered before handle.
	 */
	@Override
	public boolean check() {
		return Boolean.TRUE;
	}

	@Override
	public Boolean handle() {
		@SuppressWarnings("unchecked")
		List<MonitorItem> monitorItems = (List<MonitorItem>) this.getJobContent();

		List<LACPLinkAggreInfo> allLinkAggres = new ArrayList<>();
		// Reassigned for each item; only non-empty results are merged into allLinkAggres.
		List<LACPLinkAggreInfo> linkAggres = null;
		MonitorTemplate monitorTemplate = null;

		List<String> deviceIds = new ArrayList<>();
		// 初始化告警参数集
		List<GeneralAlarmParam> alarmParamList = new ArrayList<>();

		// A single time for the whole run stamps every alarm; record times come from each item's
		// own timestamp instead.
		Date collectTime = new Date();
		for (MonitorItem monitorItem : monitorItems) {
			String monitorId = monitorItem.getMonitorId();
			String deviceId = monitorItem.getDeviceId();

			if (LogPrint.LogLACPInfo) {
				log.info("[MonitorResult @ LACPInfo] IP:{},monitorResult:{}", monitorItem.getDeviceIp(), Utils.obj2JsonStr(monitorItem));
			}

			monitorTemplate = cacheService.getMonitorTemplate(monitorId);
			if (monitorTemplate == null) {
				log.error("Invalid monitor template(id: {}) for the device(id: {})", monitorId, deviceId);
				continue;
			}
			if (monitorTemplate.getMonitorItem() == null) {
				log.error("Missing item field for the monitor template(id: {})", monitorId);
				continue;
			}

			// Added before collection, so a device whose parse fails or yields nothing is still
			// listed in deviceIds, just with no values.
			deviceIds.add(deviceId);
			linkAggres = new ArrayList<LACPLinkAggreInfo>();
			// A failure for one item is logged and leaves linkAggres as the empty list set above,
			// so the loop moves on instead of aborting the batch.
			try {
				// 判断该监控模板中监控内容的采集方式
				linkAggres = collectLinkAggreInfos(monitorItem, monitorTemplate);
			} catch (Exception e) {
				log.error("Handle LACPLinkAggregationInfo failed.{}.{}.{}", Utils.getErrorMsg(e), monitorItem, monitorTemplate);
			}
			// Null or empty results add nothing to the display values and build no alarm.
			if (Utils.isEmpty(linkAggres)) {
				continue;
			}

			if (LogPrint.LogLACPInfo) {
				log.info("[MonitorResult @ LACPInfo] IP:{},dbResult:{}", monitorItem.getDeviceIp(), Utils.obj2JsonStr(linkAggres));
			}

			allLinkAggres.addAll(linkAggres);

			// 是否生成监控模板配置的告警信息
			if (commonService.isGeneratedMonitorAlarm(deviceId, monitorId)) {
				// The alarm carries every record of this device, each flattened to a map by
				// bean2Map.
				GeneralAlarmParam alarm = new GeneralAlarmParam();
				alarm.setDeviceId(deviceId);
				alarm.setDeviceIp(monitorItem.getDeviceIp());
				alarm.setCreateTimestamp(collectTime.getTime());
				alarm.setTemplateId(monitorId);
				List<Map<String, Object>> ndfValues = new ArrayList<>();
				for (LACPLinkAggreInfo lacpLinkAggreInfo : linkAggres) {
					ndfValues.add(StringUtils.bean2Map(lacpLinkAggreInfo));
				}
				alarm.setValues(ndfValues);
				alarmParamList.add(alarm);
			}
		}
		
		// 整合数据，形成前端展示格式
		List<JSONObject> resultList = new ArrayList<>();
		// The cache receives a one-element list whose object pairs all device ids with all records
		// from the batch.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("deviceIds", deviceIds);
		jsonObject.put("values", allLinkAggres);
		resultList.add(jsonObject);
		// 呈现格式集合写入缓存
		cacheService.putMonitorResultData(MonitorCategoryEnum.LACP_INFO.getValue(), resultList);

		// 产生监控模块配置告警
		if (!Utils.isEmpty(alarmParamList)) {
			alarmService.generateGeneralMonitorAlarms(alarmParamList);
		}

		// Counts input items, including skipped ones; for example, 5 items of which 2 lack a
		// template still report "5 LACP".
		getJob().setRunStatus(monitorItems.size() + " LACP");
		return Boolean.TRUE;
	}

	/**
	 * Returns null when either argument is null; otherwise an empty OID expression selects value
	 * parsing, and anything else is treated as a script. Callers must ensure getMonitorItem is
	 * non-null, as handle does.
	 */
	private List<LACPLinkAggreInfo> collectLinkAggreInfos(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
		List<LACPLinkAggreInfo> linkAggres = null;
		if ((monitorItem == null) || (monitorTemplate == null)) {
			return linkAggres;
		}

		if (Utils.isEmpty(monitorTemplate.getMonitorItem().getOidExpression())) {
			linkAggres = parseMonitorValueInfos(monitorItem, monitorTemplate);
		} else {// 脚本采集
			linkAggres = parseScriptInfos(monitorItem, monitorTemplate);
		}

		return linkAggres;
	}

	/**
	 * Builds records from the swPortTrunkEntry list, then takes the first non-null
	 * LinkAggregationState value and uses it as the default state for records that have none.
	 * Returns null when the params, the monitorValue map or the entry list are missing or empty.
	 */
	private List<LACPLinkAggreInfo> parseMonitorValueInfos(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
		List<LACPLinkAggreInfo> linkAggres = null;
		Map<String, Object> formatParams = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
		if (Utils.isEmpty(formatParams)) {
			return linkAggres;
		}

		Object monitorValueObj = formatParams.get("monitorValue");
		if ((monitorValueObj == null) || !(monitorValueObj instanceof Map<?, ?>)) {
			return linkAggres;
		}

		@SuppressWarnings("unchecked")
		Map<String, Object> monitorValueMap = (Map<String, Object>) monitorValueObj;

		if (Utils.isEmpty(monitorValueMap)) {
			return linkAggres;
		}

		List<Map<String, Object>> linkAggreStateValues = null;
		List<Map<String, Object>> linkAggreExtValues = null;
		Date collectTime = null;
		// A positive item timestamp is the collect time; zero or negative falls back to the
		// current time.
		if (monitorItem.getTimestamp() > 0) {
			collectTime = new Date(monitorItem.getTimestamp());
		} else {
			collectTime = new Date();
		}

		// Case-insensitive lookup lets keys differ in letter case from the constants; a value
		// under these keys that is not a List throws on the cast, which handle catches.
		CaseInsensitiveMap caseInsensitiveMap = new CaseInsensitiveMap(monitorValueMap);
		linkAggreStateValues = (List<Map<String, Object>>) caseInsensitiveMap.get(linkAggregationStateKey);
		linkAggreExtValues = (List<Map<String, Object>>) caseInsensitiveMap.get(swPortTrunkEntryKey);
		linkAggres = buildLinkAggreInfos(monitorItem.getDeviceId(), collectTime, linkAggreExtValues);

		String linkAggreState = null;
		Object linkAggreStateObj = null;
		// Only the first row carrying a non-null state counts; the loop stops there.
		if (!Utils.isEmpty(linkAggreStateValues)) {
			for (Map<String, Object> linkAggreStateMap : linkAggreStateValues) {
				if (linkAggreStateMap == null) {
					continue;
				}
				CaseInsensitiveMap caseLinkAggreStateMap = new CaseInsensitiveMap(linkAggreStateMap);
				linkAggreStateObj = caseLinkAggreStateMap.get(linkAggregationStateKey);
				if (linkAggreStateObj == null) {
					continue;
				}
				linkAggreState = linkAggreStateObj.toString();
				break;
			}
		}
		// Existing per-row states from swPortTrunkState are kept; for example, rows with states
		// "1" and empty, and a device state "2", end up as "1" and "2".
		if (!Utils.isEmpty(linkAggres)) {
			for (LACPLinkAggreInfo portInfo : linkAggres) {
				if (portInfo != null && Utils.isEmpty(portInfo.getPortState())) {
					portInfo.setPortState(linkAggreState);
				}
			}
		}
		return linkAggres;
	}

	/**
	 * Runs the template's expression as a script with the scriptVariable map as parameters and
	 * maps each result row to one record. Returns null when params or script variables are missing
	 * or the result is neither a map nor a list.
	 */
	private List<LACPLinkAggreInfo> parseScriptInfos(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
		List<LACPLinkAggreInfo> linkAggres = null;
		// 通过脚本进行LACP信息采集
		MonitorTemplateItem template = monitorTemplate.getMonitorItem();
		Map<String, Object> formatParams = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
		if (formatParams == null) {
			return linkAggres;
		}

		Object scriptVariableObj = formatParams.get("scriptVariable");

		if ((scriptVariableObj == null) || !(scriptVariableObj instanceof Map<?, ?>)) {
			return linkAggres;
		}

		@SuppressWarnings("unchecked")
		Map<String, Object> scriptParamMap = (Map<String, Object>) scriptVariableObj;

		// 执行脚本
		Object scriptExecuteResult = MonitorDataParser.execMonitorScript(template.getOidExpression(), scriptParamMap);
		// 解析脚本执行结果
		List<Map<String, Object>> results = null;
		// A single map result is wrapped so both shapes go through the same row loop.
		if (scriptExecuteResult instanceof Map<?, ?>) {
			@SuppressWarnings("unchecked")
			Map<String, Object> scriptResult = (Map<String, Object>) scriptExecuteResult;
			results = new ArrayList<Map<String, Object>>();
			results.add(scriptResult);
		} else if (scriptExecuteResult instanceof List<?>) {
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> scriptResult = (List<Map<String, Object>>) scriptExecuteResult;
			results = scriptResult;
		} else {
			log.error("The script execution results do not conform to the specified data structure for the LACPInfo");
		}
		if (Utils.isEmpty(results)) {
			return linkAggres;
		}
		// Created only after the result is known to hold rows, so an unusable result yields null
		// rather than an empty list.
		linkAggres = new ArrayList<LACPLinkAggreInfo>();

		Date collectTime = null;
		if (monitorItem.getTimestamp() > 0) {
			collectTime = new Date(monitorItem.getTimestamp());
		} else {
			collectTime = new Date();
		}

		String linkAggreState = null;
		Object linkAggreStateObj = null;
		Object linkAggrePortObj = null;
		Object linkAggrePortIndexObj = null;
		Object linkAggreMasterObj = null;
		Object linkAggrePortListObj = null;
		Object linkAggreTypeObj = null;

		Object linkAggreStatePortObj = null;
		Object linkAggreFloodingPortObj = null;

		for (Map<String, Object> resultMap : results) {
			if (resultMap == null) {
				continue;
			}
			CaseInsensitiveMap caseInsensitiveMap = new CaseInsensitiveMap(resultMap);
			linkAggreStateObj = caseInsensitiveMap.get(linkAggregationStateKey);
			linkAggrePortObj = caseInsensitiveMap.get(swPortTrunkActivePortKey);
			linkAggrePortIndexObj = caseInsensitiveMap.get(swPortTrunkIndexKey);
			linkAggreMasterObj = caseInsensitiveMap.get(swPortTrunkMasterPortKey);
			linkAggrePortListObj = caseInsensitiveMap.get(swPortTrunkPortListKey);
			linkAggreTypeObj = caseInsensitiveMap.get(swPortTrunkTypeKey);

			linkAggreStatePortObj = caseInsensitiveMap.get(swPortTrunkStateKey);
			linkAggreFloodingPortObj = caseInsensitiveMap.get(swPortTrunkFloodingPortKey);

			LACPLinkAggreInfo linkAggreInfo = new LACPLinkAggreInfo();
			// If neither state key is present, the record's state stays unset.
			if (linkAggreStatePortObj != null) {
				linkAggreState = linkAggreStatePortObj.toString();
				linkAggreInfo.setPortState(linkAggreState);
			} else if (linkAggreStateObj != null) {
				linkAggreState = linkAggreStateObj.toString();
				linkAggreInfo.setPortState(linkAggreState);
			}
			// The plain string is written first; when the value is a list, the next block replaces
			// it with the range text from getRangeDesc and also keeps the list itself.
			if (linkAggrePortObj != null) {
				linkAggreInfo.setActivePort(linkAggrePortObj.toString());
			}
			if ((linkAggrePortObj != null) && (linkAggrePortObj instanceof List<?>)) {
				linkAggreInfo.setActivePorts((List<Integer>) linkAggrePortObj);
				linkAggreInfo.setActivePort(Utils.getRangeDesc((List<String>) linkAggrePortObj));
			}

			// The numeric check guards Integer.valueOf, so non-numeric index, master or flooding
			// values leave those fields unset instead of throwing.
			if ((linkAggrePortIndexObj != null) && Utils.isNumeric(linkAggrePortIndexObj.toString())) {
				linkAggreInfo.setPortIndex(Integer.valueOf(linkAggrePortIndexObj.toString()));
			}
			if ((linkAggreMasterObj != null) && Utils.isNumeric(linkAggreMasterObj.toString())) {
				linkAggreInfo.setMasterPort(Integer.valueOf(linkAggreMasterObj.toString()));
			}
			// Same two-step handling as the active port: string form first, range text and member
			// list when the value is a list.
			if (linkAggrePortListObj != null) {
				linkAggreInfo.setPortList(linkAggrePortListObj.toString());
			}
			if ((linkAggrePortListObj != null) && (linkAggrePortListObj instanceof List<?>)) {
				linkAggreInfo.setMemberPorts((List<Integer>) linkAggrePortListObj);
				linkAggreInfo.setPortList(Utils.getRangeDesc((List<String>) linkAggrePortListObj));
			}
			if (linkAggreTypeObj != null) {
				linkAggreInfo.setPortType(linkAggreTypeObj.toString());
			}
			if ((linkAggreFloodingPortObj != null) && Utils.isNumeric(linkAggreFloodingPortObj.toString())) {
				// 仅展示聚合的泛洪端口值
				linkAggreInfo.setFloodingPort(Integer.valueOf(linkAggreFloodingPortObj.toString()));
			}

			// Every record from one result shares the same device id and collect time.
			linkAggreInfo.setDeviceId(monitorItem.getDeviceId());
			linkAggreInfo.setCreateTime(collectTime);
			linkAggreInfo.setCreateTimestamp(collectTime.getTime());

			linkAggres.add(linkAggreInfo);
		}

		return linkAggres;
	}

	/**
	 * Maps each non-null row to a record the same way parseScriptInfos does, except that keys must
	 * match exactly and there is no LinkAggregationState fallback. Returns null for a null or
	 * empty list.
	 */
	private List<LACPLinkAggreInfo> buildLinkAggreInfos(String deviceId, Date collectTime, List<Map<String, Object>> linkAggreExtValues) {
		List<LACPLinkAggreInfo> linkAggres = null;
		if (Utils.isEmpty(linkAggreExtValues)) {
			return linkAggres;
		}
		linkAggres = new ArrayList<LACPLinkAggreInfo>();

		Object linkAggrePortObj = null;
		Object linkAggrePortIndexObj = null;
		Object linkAggreMasterObj = null;
		Object linkAggrePortListObj = null;
		Object linkAggreTypeObj = null;

		Object linkAggreStatePortObj = null;
		Object linkAggreFloodingPortObj = null;

		// Null rows are skipped, so the result can be shorter than the input.
		for (Map<String, Object> linkAggreExtMap : linkAggreExtValues) {
			if (linkAggreExtMap == null) {
				continue;
			}
			linkAggrePortObj = linkAggreExtMap.get(swPortTrunkActivePortKey);
			linkAggrePortIndexObj = linkAggreExtMap.get(swPortTrunkIndexKey);
			linkAggreMasterObj = linkAggreExtMap.get(swPortTrunkMasterPortKey);
			linkAggrePortListObj = linkAggreExtMap.get(swPortTrunkPortListKey);
			linkAggreTypeObj = linkAggreExtMap.get(swPortTrunkTypeKey);

			linkAggreStatePortObj = linkAggreExtMap.get(swPortTrunkStateKey);
			linkAggreFloodingPortObj = linkAggreExtMap.get(swPortTrunkFloodingPortKey);

			LACPLinkAggreInfo linkAggreInfo = new LACPLinkAggreInfo();
			if (linkAggrePortObj != null) {
				linkAggreInfo.setActivePort(linkAggrePortObj.toString());
			}
			if ((linkAggrePortObj != null) && (linkAggrePortObj instanceof List<?>)) {
				linkAggreInfo.setActivePorts((List<Integer>) linkAggrePortObj);
				linkAggreInfo.setActivePort(Utils.getRangeDesc((List<String>) linkAggrePortObj));
			}

			if ((linkAggrePortIndexObj != null) && Utils.isNumeric(linkAggrePortIndexObj.toString())) {
				linkAggreInfo.setPortIndex(Integer.valueOf(linkAggrePortIndexObj.toString()));
			}
			if ((linkAggreMasterObj != null) && Utils.isNumeric(linkAggreMasterObj.toString())) {
				linkAggreInfo.setMasterPort(Integer.valueOf(linkAggreMasterObj.toString()));
			}
			if (linkAggrePortListObj != null) {
				linkAggreInfo.setPortList(linkAggrePortListObj.toString());
			}
			if ((linkAggrePortListObj != null) && (linkAggrePortListObj instanceof List<?>)) {
				linkAggreInfo.setMemberPorts((List<Integer>) linkAggrePortListObj);
				linkAggreInfo.setPortList(Utils.getRangeDesc((List<String>) linkAggrePortListObj));
			}
			if (linkAggreTypeObj != null) {
				linkAggreInfo.setPortType(linkAggreTypeObj.toString());
			}
			if (linkAggreStatePortObj != null) {
				linkAggreInfo.setPortState(linkAggreStatePortObj.toString());
			}
			if ((linkAggreFloodingPortObj != null) && Utils.isNumeric(linkAggreFloodingPortObj.toString())) {
				// 仅展示聚合的泛洪端口值
				linkAggreInfo.setFloodingPort(Integer.valueOf(linkAggreFloodingPortObj.toString()));
			}
			linkAggreInfo.setDeviceId(deviceId);
			linkAggreInfo.setCreateTime(collectTime);
			linkAggreInfo.setCreateTimestamp(collectTime.getTime());

			linkAggres.add(linkAggreInfo);
		}
		return linkAggres;
	}

	/**
	 * Nothing runs after handle.
	 */
	@Override
	public void postHandle(Boolean result) {
	}

	public CoreServerCacheService getCoreServerCacheService() {
		return cacheService;
	}

	public void setCoreServerCacheService(CoreServerCacheService cacheService) {
		this.cacheService = cacheService;
	}

	public DeviceDBService getDeviceDBService() {
		return deviceDBService;
	}

	public void setDeviceDBService(DeviceDBService deviceDBService) {
		this.deviceDBService = deviceDBService;
	}

	public CoreServerAlarmService getCoreServerAlarmService() {
		return alarmService;
	}

	public void setCoreServerAlarmService(CoreServerAlarmService alarmService) {
		this.alarmService = alarmService;
	}

	public LACPLinkAggreInfoDBService getLacpLinkAggreInfoDBService() {
		return lacpLinkAggreInfoDBService;
	}

	public void setLacpLinkAggreInfoDBService(LACPLinkAggreInfoDBService lacpLinkAggreInfoDBService) {
		this.lacpLinkAggreInfoDBService = lacpLinkAggreInfoDBService;
	}

	public CoreServerCommonService getCoreServerCommonService() {
		return commonService;
	}

	public void setCoreServerCommonService(CoreServerCommonService commonService) {
		this.commonService = commonService;
	}

}
