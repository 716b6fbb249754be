/*
 * Turns a batch of monitor items into cluster records (ClusterInfo with nested ClusterPeerSwitch
 * entries) and publishes them to the core server cache. handle looks up each item's monitor
 * template in the cache and passes the item to resolveClusterInfos. That method picks one of two
 * parsers: parseMonitorValue reads column tables when the template has no OID expression, and
 * parseScriptResult runs the expression as a script. Each record is stamped with the item's
 * timestamp, or the current time when there is none. handle then stores one JSON object with the
 * processed device ids and all records under the CLUSTER_INFO category.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.monitor.ClusterInfo;
import com.drarano.dview8.common.model.monitor.ClusterPeerSwitch;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.wireless.ClusterInfoDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Job input is a list of monitor items, each pairing a device id with a monitor template id; the
 * Boolean result is always true when handle returns normally.
 */
public class ClusterInfoJob extends CoreServerJob<List<MonitorItem>, Boolean> {

	private static final Logger logger = LoggerFactory.getLogger(ClusterInfoJob.class);
	/**
	 * Supplies monitor templates and receives the parsed result; it is injected through its setter
	 * and used without a null check, so it must be set before handle runs.
	 */
	private CoreServerCacheService coreServerCacheService;
	private DeviceDBService deviceDBService;
	private ClusterInfoDBService clusterInfoDBService;

	/**
	 * 检查任务是否可以执行
	 */
	@Override
	public boolean check() {
		// No precondition is checked here, so this check never holds the job back.
		return true;
	}

	/**
	 * 解析 Mib 监控项数据，生成集群信息
	 */
	@Override
	public Boolean handle() {
		List<MonitorItem> clusterInfoMonitorItems = getJobContent();
		List<ClusterInfo> clusterInfos = new ArrayList<ClusterInfo>();
		List<String> updateClusterInfoDeviceIds = new ArrayList<String>();
		for (MonitorItem hi : clusterInfoMonitorItems) {
			String monitorTemplateId = hi.getMonitorId();
			String deviceId = hi.getDeviceId();
			MonitorTemplate mt = coreServerCacheService.getMonitorTemplate(monitorTemplateId);
			// An item whose template is not in the cache is logged and dropped, and its device id
			// is not added to deviceIds.
			if (mt == null) {
				logger.error("Invalid monitor template(id: {}) for the device(id: {})", monitorTemplateId, deviceId);
				continue;
			}
			MonitorTemplateItem mti = mt.getMonitorItem();
			// A template without an item definition is dropped the same way, since both parsers
			// read the OID expression from that item.
			if (mti == null) {
				logger.error("Missing item field for the monitor template(id: {})", monitorTemplateId);
				continue;
			}
			// 解析 Mib 监控项数据
			List<ClusterInfo> clusterInfoList = resolveClusterInfos(hi, mt);
			// The device id is added before the emptiness check, so a device whose data parses to
			// nothing still appears in deviceIds with no matching values. Two items for the same
			// device add its id twice.
			updateClusterInfoDeviceIds.add(deviceId);
			if (Utils.isEmpty(clusterInfoList)) {
				continue;
			} else {
				clusterInfos.addAll(clusterInfoList);
			}
		}
		List<Object> resultData = new ArrayList<Object>();
		// Example: items for devices A and B, where B yields no cluster data, give deviceIds [A,
		// B] and values holding only A's records.
		JSONObject resultEntity = new JSONObject();
		resultEntity.put("deviceIds", updateClusterInfoDeviceIds);
		resultEntity.put("values", clusterInfos);
		resultData.add(resultEntity);
		// The result is stored as a one-element list under the CLUSTER_INFO category value.
		coreServerCacheService.putMonitorResultData(MonitorCategoryEnum.CLUSTER_INFO.getValue(), resultData);
		// The count is of input items, including dropped ones, not of records built. For example,
		// five items with one unknown template report "5 ClusterInfos".
		getJob().setRunStatus(clusterInfoMonitorItems.size() + " ClusterInfos");
		return true;
	}

	/**
	 * No follow-up work is done after handle.
	 */
	@Override
	public void postHandle(Boolean result) {

	}

	/**
	 * 解析 Mib 监控项数据
	 */
	@SuppressWarnings("rawtypes")
	private List<ClusterInfo> resolveClusterInfos(MonitorItem hi, MonitorTemplate mt) {
		if (hi == null || mt == null) {
			return null;
		}
		List<ClusterInfo> clusterInfos = null;
		// An empty OID expression selects the table path; otherwise the expression text is run as
		// a script.
		if (Utils.isEmpty(mt.getMonitorItem().getOidExpression())) {
			// 解析 Snmp 协议监控模板得到的值
			clusterInfos = parseMonitorValue(hi, mt);
		} else {
			// 解析 Non-Snmp 协议类型的脚本执行结果
			clusterInfos = parseScriptResult(hi, mt);
		}
		return clusterInfos;
	}

	/**
	 * 解析 Snmp 协议监控模板得到的值
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private List<ClusterInfo> parseMonitorValue(MonitorItem hi, MonitorTemplate mt) {
		// formatParams is expected to put a map of column name to row list under monitorValue;
		// anything else yields null.
		Map<String, Object> canvars = MonitorDataParser.formatParams(hi, mt);
		if (Utils.isEmpty(canvars)) {
			return null;
		}
		Object item = canvars.get("monitorValue");
		if (item == null || !(item instanceof Map)) {
			return null;
		}
		Map<String, List> vmap = (Map<String, List>) item;
		if (Utils.isEmpty(vmap)) {
			return null;
		}
		@SuppressWarnings({ "rawtypes" })
		Map<String, List> upperVmap = new CaseInsensitiveMap(vmap);
		// Null is returned only when controller, group id and peer status entry are all empty; an
		// indicator column on its own does not produce a record.
		if (Utils.isEmpty(upperVmap.get("wsClusterController")) && Utils.isEmpty(upperVmap.get("wsPeerGroupId"))
				&& Utils.isEmpty(upperVmap.get("wsPeerStatusEntry"))) {
			return null;
		}
		// This path always builds exactly one ClusterInfo per monitor item.
		List<ClusterInfo> clusterInfos = new ArrayList<ClusterInfo>();
		ClusterInfo clusterInfo = new ClusterInfo();
		List<Map<String, Object>> clusterIds = upperVmap.get("wsPeerGroupId");
		List<Map<String, Object>> clusterStates = upperVmap.get("wsClusterControllerIndicator");
		List<Map<String, Object>> masters = upperVmap.get("wsClusterController");
		List<Map<String, Object>> peerSwitchs = upperVmap.get("wsPeerStatusEntry");
		// 集群 CurrentID
		if (!Utils.isEmpty(clusterIds)) {
			// Only the first row of each scalar column is read; any further rows are ignored.
			Map<String, Object> clusterIdMap = clusterIds.get(0);
			if (!Utils.isEmpty(clusterIdMap)) {
				@SuppressWarnings({ "rawtypes" })
				Map upperClusterIdMap = new CaseInsensitiveMap(clusterIdMap);
				clusterInfo.setClusterId(upperClusterIdMap.get("wsPeerGroupId").toString());
			}
		}
		// 集群 State
		if (!Utils.isEmpty(clusterStates)) {
			Map<String, Object> clusterStateMap = clusterStates.get(0);
			if (!Utils.isEmpty(clusterStateMap)) {
				@SuppressWarnings({ "rawtypes" })
				Map upperClusterStateMap = new CaseInsensitiveMap(clusterStateMap);
				Object indicator = upperClusterStateMap.get("wsClusterControllerIndicator");
				boolean state = false;
				if (indicator != null) {
					// Only the text "1" maps to true. Any other value, or a missing key, leaves
					// the indicator false.
					state = "1".equalsIgnoreCase(upperClusterStateMap.get("wsClusterControllerIndicator").toString());
				}
				clusterInfo.setClusterControllerIndicator(state);
			}
		}
		// 集群 Master
		if (!Utils.isEmpty(masters)) {
			Map<String, Object> masterMap = masters.get(0);
			if (!Utils.isEmpty(masterMap)) {
				@SuppressWarnings({ "rawtypes" })
				Map upperMasterMap = new CaseInsensitiveMap(masterMap);
				clusterInfo.setClusterMatser(upperMasterMap.get("wsClusterController").toString());
			}
		}
		List<ClusterPeerSwitch> peerSwitchDatas = new ArrayList<ClusterPeerSwitch>();
		if (!Utils.isEmpty(peerSwitchs)) {
			// Each non-null row becomes one peer switch. Keys that are absent leave that field
			// unset, and null rows are skipped without a placeholder.
			for (int i = 0; i < peerSwitchs.size(); i++) {
				Map<String, Object> peerSwitchMap_ = peerSwitchs.get(i);
				if (peerSwitchMap_ == null) {
					continue;
				}
				Map<String, Object> peerSwitchMap = new CaseInsensitiveMap(peerSwitchMap_);
				ClusterPeerSwitch peerSwitch = new ClusterPeerSwitch();
				if (peerSwitchMap.get("wsPeerIpAddress") != null) {
					peerSwitch.setIp(peerSwitchMap.get("wsPeerIpAddress").toString());
				}
				if (peerSwitchMap.get("wsPeerClusterControllerIndicator") != null) {
					peerSwitch.setClusterControllerIndicator(
							"1".equalsIgnoreCase(peerSwitchMap.get("wsPeerClusterControllerIndicator").toString()));
				}
				// The count is parsed only when Utils.isNumeric accepts the text; otherwise the
				// field is left unset.
				if (peerSwitchMap.get("wsPeerTotalPeerSwitches") != null
						&& Utils.isNumeric(peerSwitchMap.get("wsPeerTotalPeerSwitches").toString())) {
					peerSwitch.setTotalPeerSwitches(Long.valueOf(peerSwitchMap.get("wsPeerTotalPeerSwitches").toString()));
				}
				if (peerSwitchMap.get("wsPeerVendorId") != null) {
					peerSwitch.setVendorId(peerSwitchMap.get("wsPeerVendorId").toString());
				}
				if (peerSwitchMap.get("wsPeerProtocolVersion") != null) {
					peerSwitch.setProtocolVersion(peerSwitchMap.get("wsPeerProtocolVersion").toString());
				}
				if (peerSwitchMap.get("wsPeerSoftwareVersion") != null) {
					peerSwitch.setSoftwareVersion(peerSwitchMap.get("wsPeerSoftwareVersion").toString());
				}
				if (peerSwitchMap.get("wsPeerDiscoveryReason") != null) {
					peerSwitch.setDiscoveryReason(peerSwitchMap.get("wsPeerDiscoveryReason").toString());
				}
				if (peerSwitchMap.get("wsPeerAge") != null
						&& Utils.isNumeric(peerSwitchMap.get("wsPeerAge").toString())) {
					// Age is parsed as a double, truncated to a long (for example "12345.9"
					// becomes 12345) and formatted by Utils.formatSysUpTime. The script path
					// stores the raw text instead.
					peerSwitch.setConnectionTime(
							Utils.formatSysUpTime(Double.valueOf(peerSwitchMap.get("wsPeerAge").toString()).longValue()));
				}
				if (peerSwitchMap.get("wsPeerManagedAPCount") != null
						&& Utils.isNumeric(peerSwitchMap.get("wsPeerManagedAPCount").toString())) {
					peerSwitch.setManagedAPCount(Integer.parseInt(peerSwitchMap.get("wsPeerManagedAPCount").toString()));
				}
				peerSwitchDatas.add(peerSwitch);
			}
		}
		Date createTime = null;
		// A timestamp of zero or less falls back to the current time. The same instant fills both
		// createTime and createTimestamp, so the two always agree.
		if (hi.getTimestamp() > 0) {
			createTime = new Date(hi.getTimestamp());
		} else {
			createTime = new Date();
		}
		clusterInfo.setCreateTime(createTime);
		clusterInfo.setCreateTimestamp(createTime.getTime());
		clusterInfo.setDeviceId(hi.getDeviceId());
		clusterInfo.setPeerSwitchs(peerSwitchDatas);
		clusterInfos.add(clusterInfo);
		return clusterInfos;
	}

	/**
	 * 解析 Non-Snmp 协议类型的脚本执行结果
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private List<ClusterInfo> parseScriptResult(MonitorItem hi, MonitorTemplate mt) {
		MonitorTemplateItem mti = mt.getMonitorItem();
		Object scriptResult = null;
		List<Map<String, Object>> scriptResults = null;
		Map<String, Object> canvars = MonitorDataParser.formatParams(hi, mt);
		// The script input is the scriptVariable map built by formatParams. If it is missing or
		// not a map, no records are produced for this item.
		Object item = canvars.get("scriptVariable");
		if (item != null && item instanceof Map) {
			Map<String, Object> vmap = (Map<String, Object>) item;
			// The template's OID expression is run with vmap as its variables.
			scriptResult = MonitorDataParser.execMonitorScript(mti.getOidExpression(), vmap);
			// A single map is wrapped into a one-element list, and a list is used as returned. Any
			// other type is logged and then ends in null through the emptiness check below.
			if (scriptResult instanceof Map) {
				Map<String, Object> scriptResultMap = (Map<String, Object>) scriptResult;
				scriptResults = new ArrayList<Map<String, Object>>();
				scriptResults.add(scriptResultMap);
			} else if (scriptResult instanceof List) {
				scriptResults = (List<Map<String, Object>>) scriptResult;
			} else {
				logger.error("The script execution results do not conform to the specified data structure for the ClusterInfo");
			}
			if (Utils.isEmpty(scriptResults)) {
				return null;
			}
		} else {
			return null;
		}
		List<ClusterPeerSwitch> peerSwitchDatas = null;
		Date createTime = null;
		// One timestamp is shared by every record built from this item.
		if (hi.getTimestamp() > 0) {
			createTime = new Date(hi.getTimestamp());
		} else {
			createTime = new Date();
		}
		List<ClusterInfo> clusterInfos = new ArrayList<ClusterInfo>();
		ClusterInfo clusterInfo = null;
		Object peerGroupId = null;
		Object clusterControllerIndicator = null;
		Object clusterController = null;
		Object wsPeerStatusEntrys = null;
		// Each non-null result map yields its own ClusterInfo for the same device, so a script
		// returning three maps gives three records. Each is added to the output even if none of
		// its keys are present.
		for (Map<String, Object> scriptProcessResult : scriptResults) {
			if (scriptProcessResult == null) {
				continue;
			}
			scriptProcessResult = new CaseInsensitiveMap(scriptProcessResult);
			peerGroupId = scriptProcessResult.get("wsPeerGroupId");
			clusterControllerIndicator = scriptProcessResult.get("wsClusterControllerIndicator");
			clusterController = scriptProcessResult.get("wsClusterController");
			wsPeerStatusEntrys = scriptProcessResult.get("wsPeerStatusEntry");
			// 返回多个脚本结果时，以数组的形式返回，故而这里要为每个 wsPeerGroupId 新建实例化对象
			clusterInfo = new ClusterInfo();
			clusterInfo.setCreateTime(createTime);
			clusterInfo.setCreateTimestamp(createTime.getTime());
			clusterInfo.setDeviceId(hi.getDeviceId());
			if (peerGroupId != null) {
				clusterInfo.setClusterId(peerGroupId.toString());
			}
			if (clusterControllerIndicator != null) {
				clusterInfo.setClusterControllerIndicator(
						"1".equalsIgnoreCase(clusterControllerIndicator.toString()));
			}
			if (clusterController != null) {
				clusterInfo.setClusterMatser(clusterController.toString());
			}
			peerSwitchDatas = new ArrayList<ClusterPeerSwitch>();
			// If wsPeerStatusEntry is missing or is not a list, the record is still added, with an
			// empty peer switch list.
			if (wsPeerStatusEntrys != null && wsPeerStatusEntrys instanceof List) {
				List<Map<String, Object>> peerSwitchs = (List<Map<String, Object>>) scriptProcessResult.get("wsPeerStatusEntry");
				// An empty peer list records the cluster with no peers and moves on to the next
				// result map.
				if (Utils.isEmpty(peerSwitchs)) {
					clusterInfo.setPeerSwitchs(peerSwitchDatas);
					clusterInfos.add(clusterInfo);
					continue;
				}
				for (Map<String, Object> peerSwitchMap_ : peerSwitchs) {
					if (peerSwitchMap_ == null) {
						continue;
					}
					Map<String, Object> peerSwitchMap = new CaseInsensitiveMap(peerSwitchMap_);
					ClusterPeerSwitch peerSwitch = new ClusterPeerSwitch();
					if (peerSwitchMap.get("wsPeerIpAddress") != null) {
						peerSwitch.setIp(peerSwitchMap.get("wsPeerIpAddress").toString());
					}
					if (peerSwitchMap.get("wsPeerClusterControllerIndicator") != null) {
						peerSwitch.setClusterControllerIndicator(
								"1".equalsIgnoreCase(peerSwitchMap.get("wsPeerClusterControllerIndicator").toString()));
					}
					if (peerSwitchMap.get("wsPeerTotalPeerSwitches") != null
							&& Utils.isNumeric(peerSwitchMap.get("wsPeerTotalPeerSwitches").toString())) {
						peerSwitch.setTotalPeerSwitches(Long.valueOf(peerSwitchMap.get("wsPeerTotalPeerSwitches").toString()));
					}
					if (peerSwitchMap.get("wsPeerVendorId") != null) {
						peerSwitch.setVendorId(peerSwitchMap.get("wsPeerVendorId").toString());
					}
					if (peerSwitchMap.get("wsPeerProtocolVersion") != null) {
						peerSwitch.setProtocolVersion(peerSwitchMap.get("wsPeerProtocolVersion").toString());
					}
					if (peerSwitchMap.get("wsPeerSoftwareVersion") != null) {
						peerSwitch.setSoftwareVersion(peerSwitchMap.get("wsPeerSoftwareVersion").toString());
					}
					if (peerSwitchMap.get("wsPeerDiscoveryReason") != null) {
						peerSwitch.setDiscoveryReason(peerSwitchMap.get("wsPeerDiscoveryReason").toString());
					}
					// Unlike the table path, age is stored as given, with no numeric check or
					// formatting.
					if (peerSwitchMap.get("wsPeerAge") != null) {
						peerSwitch.setConnectionTime(peerSwitchMap.get("wsPeerAge").toString());
					}
					if (peerSwitchMap.get("wsPeerManagedAPCount") != null
							&& Utils.isNumeric(peerSwitchMap.get("wsPeerManagedAPCount").toString())) {
						peerSwitch.setManagedAPCount(Integer.parseInt(peerSwitchMap.get("wsPeerManagedAPCount").toString()));
					}
					peerSwitchDatas.add(peerSwitch);
				}
				clusterInfo.setPeerSwitchs(peerSwitchDatas);
				clusterInfos.add(clusterInfo);
			} else {
				clusterInfo.setPeerSwitchs(peerSwitchDatas);
				clusterInfos.add(clusterInfo);
			}
		}
		return clusterInfos;
	}

	public CoreServerCacheService getCoreServerCacheService() {
		return coreServerCacheService;
	}

	/**
	 * This setter must be called before handle, which reads templates from and writes results to
	 * this service.
	 */
	public void setCoreServerCacheService(CoreServerCacheService coreServerCacheService) {
		this.coreServerCacheService = coreServerCacheService;
	}

	public DeviceDBService getDeviceDBService() {
		return deviceDBService;
	}

	public void setDeviceDBService(DeviceDBService deviceDBService) {
		this.deviceDBService = deviceDBService;
	}

	public ClusterInfoDBService getClusterInfoDBService() {
		return clusterInfoDBService;
	}

	public void setClusterInfoDBService(ClusterInfoDBService clusterInfoDBService) {
		this.clusterInfoDBService = clusterInfoDBService;
	}
}
