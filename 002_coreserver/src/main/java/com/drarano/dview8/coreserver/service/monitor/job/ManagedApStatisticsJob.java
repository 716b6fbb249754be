/*
 * Turns a batch of monitor items into managed access point statistics at three levels (whole AP,
 * radio, and virtual AP) and publishes them as one result in the core server cache. handle walks
 * the items, looks up each one's monitor template in the cache, and passes both to
 * collectStatistics. collectStatistics picks one of two collection paths depending on whether the
 * template item has an OID expression. Both paths end in the three parse methods, which read
 * loosely typed maps with case-insensitive keys, keep only numeric counter values, and tag every
 * record with the device id and the item's timestamp. The per-item results are merged into a
 * single APStatistics, which is written to the cache together with the ids of the devices that
 * reached collection.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.monitor.ManagedAPRadioStatistics;
import com.drarano.dview8.common.model.monitor.ManagedAPStatistics;
import com.drarano.dview8.common.model.monitor.ManagedAPVAPStatistics;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.model.monitor.APStatistics;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.wireless.APManagedDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPRadioStatisticsDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPStatisticsDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPVAPStatisticsDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Job whose content is the monitor item list and whose result is a Boolean; the real output goes
 * to the cache, and the returned value is always true.
 */
public class ManagedApStatisticsJob extends CoreServerJob<List<MonitorItem>, Boolean> {
	private static final Logger logger = LoggerFactory.getLogger(ManagedApStatisticsJob.class);

	/**
	 * Source of monitor templates keyed by monitor id, and destination of the published result.
	 */
	private CoreServerCacheService coreServerCacheService;
	private DeviceDBService deviceDBService;
	private APManagedDBService apManagedDBService;
	private ManagedAPStatisticsDBService managedAPStatisticsDBService;
	private ManagedAPRadioStatisticsDBService managedAPRadioStatisticsDBService;
	private ManagedAPVAPStatisticsDBService managedAPVAPStatisticsDBService;

	/**
	 * Imposes no precondition, so the job is always eligible to run.
	 */
	@Override
	public boolean check() {
		return true;
	}
	
	/**
	 * Collects and merges statistics for every item in the job content, then publishes them in one
	 * cache write. An item is logged and skipped, and its device is not added to deviceIds, when
	 * its template is missing from the cache or the template has no item definition. The return
	 * value is true whatever the individual items yield.
	 */
	@Override
	public Boolean handle() {
		List<MonitorItem> monitorItemList = getJobContent();
		// Accumulator for all items. Its three lists are created up front so the addAll calls
		// below, and readers of the cached result, get a list even when no item produces data.
		APStatistics apStats = new APStatistics();
		apStats.setManagedAPRadioStatisticss(new ArrayList<ManagedAPRadioStatistics>());
		apStats.setManagedAPStatisticss(new ArrayList<ManagedAPStatistics>());
		apStats.setManagedAPVAPStatisticss(new ArrayList<ManagedAPVAPStatistics>());
		// Ids of devices that reached collection, in item order; a device that appears in several
		// items is added once per item.
		List<String> successDeviceIdsList = new ArrayList<>();
		MonitorTemplate monitorTemplate = null;
		// Reused across iterations; each collectStatistics call replaces the previous item's
		// result.
		APStatistics itemResults = null;
		String monitorId = null;
		String deviceId = null;

		for(MonitorItem item : monitorItemList) {
			monitorId = item.getMonitorId();
			deviceId = item.getDeviceId();
			// Templates are resolved per item, so items in the same batch may use different
			// templates and different collection paths.
			monitorTemplate = coreServerCacheService.getMonitorTemplate(monitorId);
			if(monitorTemplate==null) {
				logger.error("Invalid monitor template(id: {}) for the device(id: {})", monitorId, deviceId);
				continue;
			}
			
			if(monitorTemplate.getMonitorItem()==null) {
				logger.error("Missing item field for the monitor template(id: {})", monitorId);
				continue;
			}
			
			itemResults = collectStatistics(item, monitorTemplate);
			// The id is recorded before the null check, so a device whose collection returned null
			// still appears in deviceIds with no statistics.
			successDeviceIdsList.add(deviceId);
			if(itemResults==null) { continue; }
			
			// Each list is merged only when non-empty. Records in the accumulator follow item
			// order first, then entry order within each item.
			if(!Utils.isEmpty(itemResults.getManagedAPRadioStatisticss())) {
				apStats.getManagedAPRadioStatisticss().addAll(itemResults.getManagedAPRadioStatisticss());
			}
			
			if(!Utils.isEmpty(itemResults.getManagedAPStatisticss())) {
				apStats.getManagedAPStatisticss().addAll(itemResults.getManagedAPStatisticss());
			}
			
			if(!Utils.isEmpty(itemResults.getManagedAPVAPStatisticss())) {
				apStats.getManagedAPVAPStatisticss().addAll(itemResults.getManagedAPVAPStatisticss());
			}
		}
		
		// The payload is a one-element list holding a JSON object with deviceIds and apStatistics,
		// stored under the managed AP statistics category value. For example, two items for
		// devices A and B give deviceIds [A, B] and the concatenated statistics of both. An empty
		// batch still writes an object with empty lists.
		List<Object> resultList = new ArrayList<Object>();
		JSONObject jObject = new JSONObject();
		jObject.put("deviceIds", successDeviceIdsList);
		jObject.put("apStatistics", apStats);
		resultList.add(jObject);
		coreServerCacheService.putMonitorResultData(MonitorCategoryEnum.MANAGED_AP_STATISTICS.getValue(), resultList);
		// Run status reports the number of items received, including skipped ones, not the number
		// of records produced.
		this.getJob().setRunStatus(monitorItemList.size()+" ManagedAPVAPStatistics");
		return true;
	}

	/**
	 * Nothing to do after handle, because the result was already written to the cache there.
	 */
	@Override
	public void postHandle(Boolean taskResult) {}
	
	/**
	 * Returns null only when either argument is null. Otherwise it returns the APStatistics from
	 * the chosen path, and both paths set all three lists.
	 */
	private APStatistics collectStatistics(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
		if(monitorItem==null || monitorTemplate==null) { return null; }
		APStatistics itemResults = null;
		
		// An empty OID expression selects the map path; a non-empty one is treated as script text
		// and executed by the script path.
		if(Utils.isEmpty(monitorTemplate.getMonitorItem().getOidExpression())) { //采集方式：从接口获取
			itemResults = collectStatisticsFromMap(monitorItem, monitorTemplate);
		}else{ //采集方式：通过脚本执行获取
			itemResults = collectStatisticsFromScript(monitorItem, monitorTemplate);
		}
		
		return itemResults;
	}
	
	/**
	 * Reads statistics from the monitorValue entry of the parameters that
	 * MonitorDataParser.formatParams builds for this item and template. Each early return hands
	 * back the apStats with empty lists, so a missing, empty or non-map monitorValue yields no
	 * records rather than null.
	 */
	private APStatistics collectStatisticsFromMap(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
		// The lists are created before any check, so every return from this method carries three
		// lists.
		APStatistics apStats = new APStatistics();
		apStats.setManagedAPRadioStatisticss(new ArrayList<ManagedAPRadioStatistics>());
		apStats.setManagedAPStatisticss(new ArrayList<ManagedAPStatistics>());
		apStats.setManagedAPVAPStatisticss(new ArrayList<ManagedAPVAPStatistics>());
		
		String deviceId = monitorItem.getDeviceId();
		// Built once from the item's epoch-millisecond timestamp and shared by every record of
		// this item, so all three levels carry the same time.
		Date createTime = new Date(monitorItem.getTimestamp());
		
		Map<String, Object> scriptVariable = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
		if(Utils.isEmpty(scriptVariable)) { return apStats; }
		
		// instanceof is already false for null, so the explicit null test adds no extra case.
		Object monitorValue = scriptVariable.get("monitorValue");
		if(monitorValue==null || !(monitorValue instanceof Map)) { return apStats; }
		
		// Unchecked cast: keys are taken as strings. Each value may be a single map or a list of
		// maps.
		@SuppressWarnings("unchecked")
		Map<String, Object> mapMonitorValue = (Map<String, Object>)monitorValue;
		if(Utils.isEmpty(mapMonitorValue)) { return apStats; }
		
		//忽略大小写的Map
		Map<String, Object> ignoreCaseMap = new CaseInsensitiveMap(mapMonitorValue);
		
		//wsManagedAPStatisticsEntry
		Object obj = ignoreCaseMap.get("wsManagedAPStatisticsEntry");
		
		//wsManagedAPRadioStatisticsEntry
		Object radioEntryObj = ignoreCaseMap.get("wsManagedAPRadioStatisticsEntry");
		
		//wsManagedAPVAPStatisticsEntry
		Object vapEntryObj = ignoreCaseMap.get("wsManagedAPVAPStatisticsEntry");
		
		// Top-level lookups go through the case-insensitive copy, so a key such as
		// WSMANAGEDAPSTATISTICSENTRY also matches. An absent key gives null, and the parser then
		// returns an empty list.
		List<ManagedAPStatistics> listManagedAPStatistics = parseApStatistics(deviceId, createTime, obj);
		List<ManagedAPVAPStatistics> listManagedAPVAPStatistics = parseVapStatistics(deviceId, createTime, vapEntryObj);
		List<ManagedAPRadioStatistics> listManagedAPRadioStatistics = parseRadioStatistics(deviceId, createTime, radioEntryObj);
		
		apStats.getManagedAPStatisticss().addAll(listManagedAPStatistics);
		apStats.getManagedAPVAPStatisticss().addAll(listManagedAPVAPStatistics);
		apStats.getManagedAPRadioStatisticss().addAll(listManagedAPRadioStatistics);
		
		return apStats;
	}
	
	/**
	 * Executes the template's OID expression as a script, with the scriptVariable entry of the
	 * formatted parameters as its variables, then parses the maps the script returns. Unlike the
	 * map path, it returns early only on a null parameter map, not an empty one. An empty map
	 * still ends early just below, because it has no scriptVariable entry.
	 */
	private APStatistics collectStatisticsFromScript(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
		APStatistics apStats = new APStatistics();
		apStats.setManagedAPRadioStatisticss(new ArrayList<ManagedAPRadioStatistics>());
		apStats.setManagedAPStatisticss(new ArrayList<ManagedAPStatistics>());
		apStats.setManagedAPVAPStatisticss(new ArrayList<ManagedAPVAPStatistics>());
		MonitorTemplateItem teamplateItem = monitorTemplate.getMonitorItem();
		
		Map<String, Object> scriptVariable = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
		if(scriptVariable == null) { return apStats; }
		
		// The key read here is scriptVariable, whereas the map path reads monitorValue.
		Object monitorValue = scriptVariable.get("scriptVariable");
		if(monitorValue==null || !(monitorValue instanceof Map)) { return apStats; }

		@SuppressWarnings("unchecked")
		Map<String, Object> mapScriptVariable = (Map<String, Object>)monitorValue;
		// The script's return value is untyped; only a Map or a List is accepted below.
		Object result = MonitorDataParser.execMonitorScript(teamplateItem.getOidExpression(), mapScriptVariable);
		List<Map<String, Object>> resultList = null;

		// A single map result is wrapped so both shapes go through the same loop. A list result is
		// used as it is, with its elements taken to be maps.
		if(result instanceof Map) {
			resultList = new ArrayList<>();
			resultList.add((Map<String, Object>)result);
		} else if(result instanceof List) {
			resultList = (List<Map<String, Object>>)result;
		} else {
			// Any other result type, including null, is logged and leaves resultList null.
			logger.error("The script execution results do not conform to the specified data structure for the ManagedAPStatus");
		}

		if(Utils.isEmpty(resultList)) { return apStats; }

		// Read only after a usable result exists; every record from every returned map shares this
		// device id and time.
		String deviceId = monitorItem.getDeviceId();
		Date createTime = new Date(monitorItem.getTimestamp());

		Map<String, Object> mapValue = null;
		List<ManagedAPStatistics> listManagedAPStatistics = null;
		List<ManagedAPVAPStatistics> listManagedAPVAPStatistics = null;
		List<ManagedAPRadioStatistics> listManagedAPRadioStatistics = null;
		Object objMauallySetFanValue = null;
		// Each returned map can contribute all three entry types, and the results of all maps are
		// appended in order; null maps are skipped.
		for(Map<String, Object> scriptRetValue : resultList) {
			if(scriptRetValue == null) { continue; }
			// These top-level keys are looked up directly in the returned map, without the
			// case-insensitive copy the map path uses; the entries inside are still read
			// case-insensitively by the parse methods. objMauallySetFanValue holds the
			// wsManagedAPStatisticsEntry value.
			objMauallySetFanValue = scriptRetValue.get("wsManagedAPStatisticsEntry");
			Object radioEntryObj = scriptRetValue.get("wsManagedAPRadioStatisticsEntry");
			Object vapEntryObj = scriptRetValue.get("wsManagedAPVAPStatisticsEntry");
			// Parsed per returned map, so two maps that each hold one AP entry give two AP records
			// for the same device and time.
			listManagedAPStatistics = parseApStatistics(deviceId, createTime, objMauallySetFanValue);
			listManagedAPVAPStatistics = parseVapStatistics(deviceId, createTime, vapEntryObj);
			listManagedAPRadioStatistics = parseRadioStatistics(deviceId, createTime, radioEntryObj);

			apStats.getManagedAPStatisticss().addAll(listManagedAPStatistics);
			apStats.getManagedAPVAPStatisticss().addAll(listManagedAPVAPStatistics);
			apStats.getManagedAPRadioStatisticss().addAll(listManagedAPRadioStatistics);
		}

		return apStats;
	}
	
	/**
	 * Builds one ManagedAPStatistics per map found in obj, which may be a single map or a list of
	 * maps. A null obj gives an empty list, and so does a value of any other type, because listObj
	 * stays empty. Each field is set only when its key is present and its text passes
	 * Utils.isNumeric, so a missing or non-numeric counter leaves that field unset.
	 */
	private List<ManagedAPStatistics> parseApStatistics(String resourceId, Date createTime, Object obj) {
		List<ManagedAPStatistics> listResult = new ArrayList<ManagedAPStatistics>();
		if(obj==null){
			return listResult;
		}
		
		// A list input is used directly, not copied; a map input is wrapped in a fresh one-element
		// list.
		List<Object> listObj = new ArrayList<Object>();
		if(obj instanceof List){
			listObj = (List<Object>)obj;
		}else if(obj instanceof Map){
			listObj.add((Map<String, Object>)obj);
		}
		
		// Declared outside the loop, but every one is reassigned at the top of each iteration, so
		// no value carries over from a previous entry.
		Object objWlanPktsRecvd = null;
		Object objWlanBytesRecvd = null;
		Object objWlanPktsTransmitted = null;
		Object objWlanBytesTransmitted = null;
		Object objEthernetPktsRecvd = null;
		Object objEthernetBytesRecvd = null;
		Object objEthernetMcastPktsRecvd = null;
		Object objEthernetPktsTransmitted = null;
		Object objEthernetBytesTransmitted = null;
		Object objEthernetTransmitErrorCount = null;
		Object objEthernetRecvdErrorCount = null;
		Object objWlanPktsRecvDropped = null;
		Object objWlanBytesRecvDropped = null;
		Object objWlanPktsTransmitDropped = null;
		Object objWlanBytesTransmitDropped = null;
		Object objMacAddress = null;
		
		Object objArpReqsFromBcastToUcast = null;
		Object objFilteredArpReqs = null;
		Object objBroadcastedArpReqs = null;
		
		// Null elements and non-map elements are skipped silently. Each remaining entry yields
		// exactly one record, even if none of its keys match.
		for(Object o : listObj){
			if(o==null || !(o instanceof Map)){ continue; }

			// Each entry gets its own case-insensitive copy, so key case may differ from entry to
			// entry. If an entry has two keys that differ only in case, only one of them is kept.
			Map<String, Object> mapManagedAPStatisticsEntry = (Map<String, Object>) o;
			//忽略大小写的Map
			Map<String, Object> ignoreCaseMap = new CaseInsensitiveMap(mapManagedAPStatisticsEntry);
			
			//监控信息
			ManagedAPStatistics managedAPStatistics = new ManagedAPStatistics();
			
			objMacAddress = ignoreCaseMap.get("wsManagedAPMacAddress");
			objWlanPktsRecvd = ignoreCaseMap.get("wsManagedAPWLANPktsRecvd");
			objWlanBytesRecvd = ignoreCaseMap.get("wsManagedAPWLANBytesRecvd");
			objWlanPktsTransmitted = ignoreCaseMap.get("wsManagedAPWLANPktsTransmitted");
			objWlanBytesTransmitted = ignoreCaseMap.get("wsManagedAPWLANBytesTransmitted");
			objEthernetPktsRecvd = ignoreCaseMap.get("wsManagedAPEthernetPktsRecvd");
			objEthernetBytesRecvd = ignoreCaseMap.get("wsManagedAPEthernetBytesRecvd");
			objEthernetMcastPktsRecvd = ignoreCaseMap.get("wsManagedAPEthernetMcastPktsRecvd");
			objEthernetPktsTransmitted = ignoreCaseMap.get("wsManagedAPEthernetPktsTransmitted");
			objEthernetBytesTransmitted = ignoreCaseMap.get("wsManagedAPEthernetBytesTransmitted");
			objEthernetTransmitErrorCount = ignoreCaseMap.get("wsManagedAPEthernetTransmitErrorCount");
			objEthernetRecvdErrorCount = ignoreCaseMap.get("wsManagedAPEthernetRecvdErrorCount");
			objWlanPktsRecvDropped = ignoreCaseMap.get("wsManagedAPWLANPktsRecvDropped");
			objWlanBytesRecvDropped = ignoreCaseMap.get("wsManagedAPWLANBytesRecvDropped");
			objWlanPktsTransmitDropped = ignoreCaseMap.get("wsManagedAPWLANPktsTransmitDropped");
			objWlanBytesTransmitDropped = ignoreCaseMap.get("wsManagedAPWLANBytesTransmitDropped");

			objArpReqsFromBcastToUcast = ignoreCaseMap.get("wsManagedAPARPReqsFromBcastToUcast");
			objFilteredArpReqs = ignoreCaseMap.get("wsManagedAPFilteredARPRequest");
			objBroadcastedArpReqs = ignoreCaseMap.get("wsManagedAPBroadcastedARPRequests");
			
			// Any non-null value is accepted through toString and uppercased, so aa:bb:cc:dd:ee:ff
			// is stored as AA:BB:CC:DD:EE:FF.
			if(objMacAddress != null){ managedAPStatistics.setApMac(objMacAddress.toString().toUpperCase()); }
			// Counters are parsed from their text form, so the String "1024" and the Integer 1024
			// both become 1024.0.
			if(objWlanPktsRecvd != null && Utils.isNumeric(objWlanPktsRecvd.toString())){
				managedAPStatistics.setWlanPktsRecvd(Double.valueOf(objWlanPktsRecvd.toString()));
			}
			if(objWlanBytesRecvd != null && Utils.isNumeric(objWlanBytesRecvd.toString())){
				managedAPStatistics.setWlanBytesRecvd(Double.valueOf(objWlanBytesRecvd.toString()));
			}
			if(objWlanPktsTransmitted != null && Utils.isNumeric(objWlanPktsTransmitted.toString())){
				managedAPStatistics.setWlanPktsTransmitted(Double.valueOf(objWlanPktsTransmitted.toString()));
			}
			if(objWlanBytesTransmitted != null && Utils.isNumeric(objWlanBytesTransmitted.toString())){
				managedAPStatistics.setWlanBytesTransmitted(Double.valueOf(objWlanBytesTransmitted.toString()));
			}
			if(objEthernetPktsRecvd != null && Utils.isNumeric(objEthernetPktsRecvd.toString())){
				managedAPStatistics.setEthernetPktsRecvd(Double.valueOf(objEthernetPktsRecvd.toString()));
			}
			if(objEthernetBytesRecvd != null && Utils.isNumeric(objEthernetBytesRecvd.toString())){
				managedAPStatistics.setEthernetBytesRecvd(Double.valueOf(objEthernetBytesRecvd.toString()));
			}
			if(objEthernetMcastPktsRecvd != null && Utils.isNumeric(objEthernetMcastPktsRecvd.toString())){
				managedAPStatistics.setEthernetMcastPktsRecvd(Double.valueOf(objEthernetMcastPktsRecvd.toString()));
			}
			if(objEthernetPktsTransmitted != null && Utils.isNumeric(objEthernetPktsTransmitted.toString())){
				managedAPStatistics.setEthernetPktsTransmitted(Double.valueOf(objEthernetPktsTransmitted.toString()));
			}
			if(objEthernetBytesTransmitted != null && Utils.isNumeric(objEthernetBytesTransmitted.toString())){
				managedAPStatistics.setEthernetBytesTransmitted(Double.valueOf(objEthernetBytesTransmitted.toString()));
			}
			if(objEthernetTransmitErrorCount != null && Utils.isNumeric(objEthernetTransmitErrorCount.toString())){
				managedAPStatistics.setEthernetTransmitErrorCount(Double.valueOf(objEthernetTransmitErrorCount.toString()));
			}
			if(objEthernetRecvdErrorCount != null && Utils.isNumeric(objEthernetRecvdErrorCount.toString())){
				managedAPStatistics.setEthernetRecvdErrorCount(Double.valueOf(objEthernetRecvdErrorCount.toString()));
			}
			if(objWlanPktsRecvDropped != null && Utils.isNumeric(objWlanPktsRecvDropped.toString())){
				managedAPStatistics.setWlanPktsRecvDropped(Double.valueOf(objWlanPktsRecvDropped.toString()));
			}
			if(objWlanBytesRecvDropped != null && Utils.isNumeric(objWlanBytesRecvDropped.toString())){
				managedAPStatistics.setWlanBytesRecvDropped(Double.valueOf(objWlanBytesRecvDropped.toString()));
			}
			if(objWlanPktsTransmitDropped != null && Utils.isNumeric(objWlanPktsTransmitDropped.toString())){
				managedAPStatistics.setWlanPktsTransmitDropped(Double.valueOf(objWlanPktsTransmitDropped.toString()));
			}
			if(objWlanBytesTransmitDropped != null && Utils.isNumeric(objWlanBytesTransmitDropped.toString())){
				managedAPStatistics.setWlanBytesTransmitDropped(Double.valueOf(objWlanBytesTransmitDropped.toString()));
			}
			// The three ARP counters are stored as long: the text is parsed as a double and then
			// truncated toward zero, so a value of 7.9 would become 7. Values above 2^53 can lose
			// precision on the way through double.
			if(objArpReqsFromBcastToUcast != null && Utils.isNumeric(objArpReqsFromBcastToUcast.toString())){
				managedAPStatistics.setArpReqsFromBcastToUcast(Double.valueOf(objArpReqsFromBcastToUcast.toString()).longValue());
			}
			if(objFilteredArpReqs != null && Utils.isNumeric(objFilteredArpReqs.toString())){
				managedAPStatistics.setFilteredArpReqs(Double.valueOf(objFilteredArpReqs.toString()).longValue());
			}
			if(objBroadcastedArpReqs != null && Utils.isNumeric(objBroadcastedArpReqs.toString())){
				managedAPStatistics.setBroadcastedArpReqs(Double.valueOf(objBroadcastedArpReqs.toString()).longValue());
			}
			// Every record is tagged with the resource id passed in, which both collection paths
			// take from the monitor item's device id. It also gets the shared creation time, both
			// as a Date and as epoch milliseconds.
			managedAPStatistics.setSwitchId(resourceId);
			managedAPStatistics.setCreateTime(createTime);
			// The value equals the item's original timestamp; for example, an item timestamp of
			// 1000 gives createTimestamp 1000.
			managedAPStatistics.setCreateTimestamp(createTime.getTime());
			listResult.add(managedAPStatistics);
		}
		
		return listResult;
	}
	
	/**
	 * Radio-level counterpart of parseApStatistics, with the same input shapes and the same rule
	 * of one record per map. It reads the wsManagedAPRadio-prefixed counters plus the AP MAC and
	 * the radio interface.
	 */
	private List<ManagedAPRadioStatistics> parseRadioStatistics(String resourceId, Date createTime, Object obj) {
		List<ManagedAPRadioStatistics> listResult = new ArrayList<ManagedAPRadioStatistics>();
		if(obj==null){ return listResult; }
		
		List<Object> listObj = new ArrayList<Object>();
		if(obj instanceof List){
			listObj = (List<Object>)obj;
		}else if(obj instanceof Map){
			listObj.add(obj);
		}
		
		Object objMacAddress = null;
		Object objRadioInterface = null;
		Object objWlanPktsRecvd = null;
		Object objWlanBytesRecvd = null;
		Object objWlanPktsTransmitted = null;
		Object objWlanBytesTransmitted = null;
		Object objTxFragmentCount = null;
		Object objMcastTxFrameCount = null;
		Object objFailedCount = null;
		Object objRetryCount = null;
		Object objMultipleRetryCount = null;
		Object objFrameDuplicateCount = null;
		Object objRTSSuccessCount = null;
		Object objRTSFailureCount = null;
		Object objACKFailureCount = null;
		Object objRecvdFragmentCount = null;
		Object objMcastRecvdFrameCount = null;
		Object objFCSErrorCount = null;
		Object objTxFrameCount = null;
		Object objWEPUndecryptableCount = null;
		Object objWLANPktsRecvDropped = null;
		Object objWLANBytesRecvDropped = null;
		Object objWLANPktsTransmitDropped = null;
		Object objWLANBytesTransmitDropped = null;
		
		for(Object o : listObj){
			if(o==null){ continue; }
			if(!(o instanceof Map)){ continue; }
			
			Map<String, Object> mapObj = (Map<String, Object>) o;
			Map<String, Object> ignoreCaseMap = new CaseInsensitiveMap(mapObj);
			objMacAddress = ignoreCaseMap.get("wsManagedAPMacAddress");
			objRadioInterface = ignoreCaseMap.get("wsManagedAPRadioInterface");
			objWlanPktsRecvd = ignoreCaseMap.get("wsManagedAPRadioWLANPktsRecvd");
			objWlanBytesRecvd = ignoreCaseMap.get("wsManagedAPRadioWLANBytesRecvd");
			objWlanPktsTransmitted = ignoreCaseMap.get("wsManagedAPRadioWLANPktsTransmitted");
			objWlanBytesTransmitted = ignoreCaseMap.get("wsManagedAPRadioWLANBytesTransmitted");
			objTxFragmentCount = ignoreCaseMap.get("wsManagedAPRadioTxFragmentCount");
			objMcastTxFrameCount = ignoreCaseMap.get("wsManagedAPRadioMcastTxFrameCount");
			objFailedCount = ignoreCaseMap.get("wsManagedAPRadioFailedCount");
			objRetryCount = ignoreCaseMap.get("wsManagedAPRadioRetryCount");
			objMultipleRetryCount = ignoreCaseMap.get("wsManagedAPRadioMultipleRetryCount");
			objFrameDuplicateCount = ignoreCaseMap.get("wsManagedAPRadioFrameDuplicateCount");
			objRTSSuccessCount = ignoreCaseMap.get("wsManagedAPRadioRTSSuccessCount");
			objRTSFailureCount = ignoreCaseMap.get("wsManagedAPRadioRTSFailureCount");
			objACKFailureCount = ignoreCaseMap.get("wsManagedAPRadioACKFailureCount");
			objRecvdFragmentCount = ignoreCaseMap.get("wsManagedAPRadioRecvdFragmentCount");
			objMcastRecvdFrameCount = ignoreCaseMap.get("wsManagedAPRadioMcastRecvdFrameCount");
			objFCSErrorCount = ignoreCaseMap.get("wsManagedAPRadioFCSErrorCount");
			objTxFrameCount = ignoreCaseMap.get("wsManagedAPRadioTxFrameCount");
			objWEPUndecryptableCount = ignoreCaseMap.get("wsManagedAPRadioWEPUndecryptableCount");
			objWLANPktsRecvDropped = ignoreCaseMap.get("wsManagedAPRadioWLANPktsRecvDropped");
			objWLANBytesRecvDropped = ignoreCaseMap.get("wsManagedAPRadioWLANBytesRecvDropped");
			objWLANPktsTransmitDropped = ignoreCaseMap.get("wsManagedAPRadioWLANPktsTransmitDropped");
			objWLANBytesTransmitDropped = ignoreCaseMap.get("wsManagedAPRadioWLANBytesTransmitDropped");
			
			ManagedAPRadioStatistics managedAPRadioStatistics = new ManagedAPRadioStatistics();
			// Unlike the AP and VAP parsers, the MAC is taken only when it is a String and is
			// stored without uppercasing, so a lower-case MAC stays lower case here.
			if(objMacAddress != null && objMacAddress instanceof String) {managedAPRadioStatistics.setApMac(objMacAddress.toString());}
			// The radio interface is kept as text, whatever its original type.
			if(objRadioInterface != null){managedAPRadioStatistics.setRadioInterface(objRadioInterface.toString());}
			if(objWlanPktsRecvd != null && Utils.isNumeric(objWlanPktsRecvd.toString())){
				managedAPRadioStatistics.setWlanPktsRecvd(Double.valueOf(objWlanPktsRecvd.toString()));
			}
			if(objWlanBytesRecvd != null && Utils.isNumeric(objWlanBytesRecvd.toString())){
				managedAPRadioStatistics.setWlanBytesRecvd(Double.valueOf(objWlanBytesRecvd.toString()));
			}
			if(objWlanPktsTransmitted != null && Utils.isNumeric(objWlanPktsTransmitted.toString())){
				managedAPRadioStatistics.setWlanPktsTransmitted(Double.valueOf(objWlanPktsTransmitted.toString()));
			}
			if(objWlanBytesTransmitted != null && Utils.isNumeric(objWlanBytesTransmitted.toString())){
				managedAPRadioStatistics.setWlanBytesTransmitted(Double.valueOf(objWlanBytesTransmitted.toString()));
			}
			if(objTxFragmentCount != null && Utils.isNumeric(objTxFragmentCount.toString())){
				managedAPRadioStatistics.setTxFragmentCount(Double.valueOf(objTxFragmentCount.toString()));
			}
			if(objMcastTxFrameCount != null && Utils.isNumeric(objMcastTxFrameCount.toString())){
				managedAPRadioStatistics.setMcastTxFrameCount(Double.valueOf(objMcastTxFrameCount.toString()));
			}
			if(objFailedCount != null && Utils.isNumeric(objFailedCount.toString())){
				managedAPRadioStatistics.setFailedCount(Double.valueOf(objFailedCount.toString()));
			}
			if(objRetryCount != null && Utils.isNumeric(objRetryCount.toString())){
				managedAPRadioStatistics.setRetryCount(Double.valueOf(objRetryCount.toString()));
			}
			if(objFrameDuplicateCount != null && Utils.isNumeric(objFrameDuplicateCount.toString())){
				managedAPRadioStatistics.setFrameDuplicateCount(Double.valueOf(objFrameDuplicateCount.toString()));
			}
			// RTS success, RTS failure, multiple retry, ACK failure, FCS error and WEP
			// undecryptable counts go to long setters and are truncated toward zero; the other
			// radio counters stay as doubles.
			if(objRTSSuccessCount != null && Utils.isNumeric(objRTSSuccessCount.toString())){
				managedAPRadioStatistics.setRtsSuccess(Double.valueOf(objRTSSuccessCount.toString()).longValue());
			}
			if(objRTSFailureCount != null && Utils.isNumeric(objRTSFailureCount.toString())){
				managedAPRadioStatistics.setRtsFailure(Double.valueOf(objRTSFailureCount.toString()).longValue());
			}
			if(objMultipleRetryCount != null && Utils.isNumeric(objMultipleRetryCount.toString())){
				managedAPRadioStatistics.setMultipleRetry(Double.valueOf(objMultipleRetryCount.toString()).longValue());
			}
			if(objACKFailureCount != null && Utils.isNumeric(objACKFailureCount.toString())){
				managedAPRadioStatistics.setAckFailure(Double.valueOf(objACKFailureCount.toString()).longValue());
			}
			if(objRecvdFragmentCount != null && Utils.isNumeric(objRecvdFragmentCount.toString())){
				managedAPRadioStatistics.setRecvdFragmentCount(Double.valueOf(objRecvdFragmentCount.toString()));
			}
			if(objMcastRecvdFrameCount != null && Utils.isNumeric(objMcastRecvdFrameCount.toString())){
				managedAPRadioStatistics.setMcastRecvdFrameCount(Double.valueOf(objMcastRecvdFrameCount.toString()));
			}
			if(objFCSErrorCount != null && Utils.isNumeric(objFCSErrorCount.toString())){
				managedAPRadioStatistics.setFcsError(Double.valueOf(objFCSErrorCount.toString()).longValue());
			}
			if(objTxFrameCount != null && Utils.isNumeric(objTxFrameCount.toString())){
				managedAPRadioStatistics.setTxFrameCount(Double.valueOf(objTxFrameCount.toString()));
			}
			if(objWEPUndecryptableCount != null && Utils.isNumeric(objWEPUndecryptableCount.toString())){
				managedAPRadioStatistics.setWepUndecryptable(Double.valueOf(objWEPUndecryptableCount.toString()).longValue());
			}
			if(objWLANPktsRecvDropped != null && Utils.isNumeric(objWLANPktsRecvDropped.toString())){
				managedAPRadioStatistics.setWlanPktsRecvDropped(Double.valueOf(objWLANPktsRecvDropped.toString()));
			}
			if(objWLANBytesRecvDropped != null && Utils.isNumeric(objWLANBytesRecvDropped.toString())){
				managedAPRadioStatistics.setWlanBytesRecvDropped(Double.valueOf(objWLANBytesRecvDropped.toString()));
			}
			if(objWLANPktsTransmitDropped != null && Utils.isNumeric(objWLANPktsTransmitDropped.toString())){
				managedAPRadioStatistics.setWlanPktsTransmitDropped(Double.valueOf(objWLANPktsTransmitDropped.toString()));
			}
			if(objWLANBytesTransmitDropped != null && Utils.isNumeric(objWLANBytesTransmitDropped.toString())){
				managedAPRadioStatistics.setWlanBytesTransmitDropped(Double.valueOf(objWLANBytesTransmitDropped.toString()));
			}
			// Same tagging as the AP records, so an item's radio rows share its AP rows' switch id
			// and timestamp.
			managedAPRadioStatistics.setSwitchId(resourceId);
			managedAPRadioStatistics.setCreateTime(createTime);
			managedAPRadioStatistics.setCreateTimestamp(createTime.getTime());
			listResult.add(managedAPRadioStatistics);
		}
		
		return listResult;
	}
	
	/**
	 * VAP-level parser with the same input shapes as the other two. An entry whose MAC is missing
	 * or empty is dropped entirely, so this parser can return fewer records than there are maps.
	 */
	private List<ManagedAPVAPStatistics> parseVapStatistics(String resourceId, Date createTime, Object obj) {
		List<ManagedAPVAPStatistics> listResult = new ArrayList<ManagedAPVAPStatistics>();
		if(obj==null){ return listResult; }
		
		List<Object> listObj = new ArrayList<Object>();
		if(obj instanceof List){
			listObj = (List<Object>)obj;
		}else if(obj instanceof Map){
			listObj.add(obj);
		}
		
		Object objMacAddress = null;
		Object objRadioInterface = null;
		Object objVAPID = null;
		Object objWLANPktsRecvDropped = null;
		Object objWLANBytesRecvDropped = null;
		Object objWLANPktsTransmitDropped = null;
		Object objWLANBytesTransmitDropped = null;

		Object objManagedVAPAssociationFailures = null;
		Object objManagedVAPAuthenticationFailures = null;

		Object objWlanPktsRecvd = null;
		Object objWlanBytesRecvd = null;
		Object objWlanPktsTransmitted = null;
		Object objWlanBytesTransmitted = null;

		for(Object o : listObj){
			if(o==null){ continue; }
			if(!(o instanceof Map)){ continue; }
			
			Map<String, Object> mapObj = (Map<String, Object>) o;
			Map<String, Object> ignoreCaseMap = new CaseInsensitiveMap(mapObj);
			objMacAddress = ignoreCaseMap.get("wsManagedAPMacAddress");
			objRadioInterface = ignoreCaseMap.get("wsManagedAPRadioInterface");
			objVAPID = ignoreCaseMap.get("wsManagedVAPId");

			objManagedVAPAssociationFailures = ignoreCaseMap.get("wsManagedVAPAssociationFailures");
			objManagedVAPAuthenticationFailures = ignoreCaseMap.get("wsManagedVAPAuthenticationFailures");

			objWlanPktsRecvd = ignoreCaseMap.get("wsManagedVAPWLANPktsRecvd");
			objWlanBytesRecvd = ignoreCaseMap.get("wsManagedVAPWLANBytesRecvd");
			objWlanPktsTransmitted = ignoreCaseMap.get("wsManagedVAPWLANPktsTransmitted");
			objWlanBytesTransmitted = ignoreCaseMap.get("wsManagedVAPWLANBytesTransmitted");

			objWLANPktsRecvDropped = ignoreCaseMap.get("wsManagedVAPWLANPktsRecvDropped");
			objWLANBytesRecvDropped = ignoreCaseMap.get("wsManagedVAPWLANBytesRecvDropped");
			objWLANPktsTransmitDropped = ignoreCaseMap.get("wsManagedVAPWLANPktsTransmitDropped");
			objWLANBytesTransmitDropped = ignoreCaseMap.get("wsManagedVAPWLANBytesTransmitDropped");
			
			ManagedAPVAPStatistics managedAPVAPStatistics = new ManagedAPVAPStatistics();
			// The record created just above is discarded when this check fails. For example, a
			// list of three maps where one lacks wsManagedAPMacAddress yields two records.
			if(objMacAddress == null || Utils.isEmpty(objMacAddress.toString())) { continue; }
			// Uppercased like the AP-level MAC, so AP and VAP rows of one device use the same
			// case.
			managedAPVAPStatistics.setApMac(objMacAddress.toString().toUpperCase());
			if(objRadioInterface != null){ managedAPVAPStatistics.setRadioInterface(objRadioInterface.toString()); }
			if(objVAPID != null){ managedAPVAPStatistics.setVapId(objVAPID.toString()); }

			// Association and authentication failure counts are stored as long after truncation;
			// the traffic and drop counters below stay as doubles.
			if (objManagedVAPAssociationFailures != null && Utils.isNumeric(objManagedVAPAssociationFailures.toString())) {
				managedAPVAPStatistics.setClientAssociationFailures(Double.valueOf(objManagedVAPAssociationFailures.toString()).longValue());
			}

			if (objManagedVAPAuthenticationFailures != null && Utils.isNumeric(objManagedVAPAuthenticationFailures.toString())) {
				managedAPVAPStatistics.setClientAuthenticationFailures(Double.valueOf(objManagedVAPAuthenticationFailures.toString()).longValue());
			}

			if (objWlanPktsRecvd != null && Utils.isNumeric(objWlanPktsRecvd.toString())) {
				managedAPVAPStatistics.setWlanPktsRecvd(Double.valueOf(objWlanPktsRecvd.toString()));
			}
			if (objWlanBytesRecvd != null && Utils.isNumeric(objWlanBytesRecvd.toString())) {
				managedAPVAPStatistics.setWlanBytesRecvd(Double.valueOf(objWlanBytesRecvd.toString()));
			}
			if (objWlanPktsTransmitted != null && Utils.isNumeric(objWlanPktsTransmitted.toString())) {
				managedAPVAPStatistics.setWlanPktsTransmitted(Double.valueOf(objWlanPktsTransmitted.toString()));
			}
			if (objWlanBytesTransmitted != null && Utils.isNumeric(objWlanBytesTransmitted.toString())) {
				managedAPVAPStatistics.setWlanBytesTransmitted(Double.valueOf(objWlanBytesTransmitted.toString()));
			}

			if(objWLANPktsRecvDropped != null && Utils.isNumeric(objWLANPktsRecvDropped.toString())){
				managedAPVAPStatistics.setWlanPktsRecvDropped(Double.valueOf(objWLANPktsRecvDropped.toString()));
			}
			if(objWLANBytesRecvDropped != null && Utils.isNumeric(objWLANBytesRecvDropped.toString())){
				managedAPVAPStatistics.setWlanBytesRecvDropped(Double.valueOf(objWLANBytesRecvDropped.toString()));
			}
			if(objWLANPktsTransmitDropped != null && Utils.isNumeric(objWLANPktsTransmitDropped.toString())){
				managedAPVAPStatistics.setWlanPktsTransmitDropped(Double.valueOf(objWLANPktsTransmitDropped.toString()));
			}
			if(objWLANBytesTransmitDropped != null && Utils.isNumeric(objWLANBytesTransmitDropped.toString())){
				managedAPVAPStatistics.setWlanBytesTransmitDropped(Double.valueOf(objWLANBytesTransmitDropped.toString()));
			}
			managedAPVAPStatistics.setSwitchId(resourceId);
			managedAPVAPStatistics.setCreateTime(createTime);
			managedAPVAPStatistics.setCreateTimestamp(createTime.getTime());
			listResult.add(managedAPVAPStatistics);
		}
		return listResult;
	}

	/**
	 * Accessors for injecting collaborators. handle calls coreServerCacheService on every run,
	 * including its final write, so it must be set before the job runs.
	 */
	public CoreServerCacheService getCoreServerCacheService() {
		return coreServerCacheService;
	}

	public void setCoreServerCacheService(CoreServerCacheService coreServerCacheService) {
		this.coreServerCacheService = coreServerCacheService;
	}

	public DeviceDBService getDeviceDBService() {
		return deviceDBService;
	}

	public void setDeviceDBService(DeviceDBService deviceDBService) {
		this.deviceDBService = deviceDBService;
	}

	public APManagedDBService getApManagedDBService() {
		return apManagedDBService;
	}

	public void setApManagedDBService(APManagedDBService apManagedDBService) {
		this.apManagedDBService = apManagedDBService;
	}

	public ManagedAPStatisticsDBService getManagedAPStatisticsDBService() {
		return managedAPStatisticsDBService;
	}

	public void setManagedAPStatisticsDBService(ManagedAPStatisticsDBService managedAPStatisticsDBService) {
		this.managedAPStatisticsDBService = managedAPStatisticsDBService;
	}

	public ManagedAPRadioStatisticsDBService getManagedAPRadioStatisticsDBService() {
		return managedAPRadioStatisticsDBService;
	}

	public void setManagedAPRadioStatisticsDBService(
			ManagedAPRadioStatisticsDBService managedAPRadioStatisticsDBService) {
		this.managedAPRadioStatisticsDBService = managedAPRadioStatisticsDBService;
	}

	public ManagedAPVAPStatisticsDBService getManagedAPVAPStatisticsDBService() {
		return managedAPVAPStatisticsDBService;
	}

	public void setManagedAPVAPStatisticsDBService(
			ManagedAPVAPStatisticsDBService managedAPVAPStatisticsDBService) {
		this.managedAPVAPStatisticsDBService = managedAPVAPStatisticsDBService;
	}
}
