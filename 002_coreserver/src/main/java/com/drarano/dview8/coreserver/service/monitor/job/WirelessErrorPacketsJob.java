/*
 * Turns a batch of monitor items into per-device wireless error-packet records, derives per-second
 * error rates from each device's latest stored record, caches them, and raises alarms. handle
 * looks up each item's template in the cache, and parseItemHours sends it to table parsing or
 * script parsing. calculateRates then fills in differences and speeds on the same record objects,
 * and handle builds alarm parameters from them. The two instance maps of device IP and template id
 * are passed to commonService only during table parsing, and the alarm step reads them back, so
 * devices never passed through that call raise no alarm.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsHour;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.model.alarm.GeneralAlarmParam;
import com.drarano.dview8.coreserver.service.alarm.CoreServerAlarmService;
import com.drarano.dview8.coreserver.service.common.CoreServerCommonService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.wireless.WirelessErrorPacketsHourDBService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Typed as a CoreServerJob whose content is the list of collected monitor items and whose result
 * is a Boolean that handle always sets to TRUE.
 */
public class WirelessErrorPacketsJob extends CoreServerJob<List<MonitorItem>, Boolean> {

	private static final Logger logger = LoggerFactory.getLogger(WirelessErrorPacketsJob.class);

	/**
	 * These keys are looked up through CaseInsensitiveMap, so "rxerrors" or "TXERRORS" in
	 * collected data match the same entries.
	 */
	private static final String TOTAL_ERROR_PACKETS_ENTRY_KEY = "totalErrorPacketsEntry";
	private static final String RX_ERRORS_KEY = "RxErrors";
	private static final String TX_ERRORS_KEY = "TxErrors";
	private static final String MAC_ADDRESS_KEY = "wsManagedAPMacAddress";

	private CoreServerCacheService cacheService;
	private DeviceDBService deviceDBService;
	private WirelessErrorPacketsHourDBService wirelessErrorPacketsHourDBService;
	private CoreServerAlarmService alarmService;
	private CoreServerCommonService commonService;

	/**
	 * Keyed by device id and shared across all items of a run; read in handle to decide whether a
	 * record can raise an alarm.
	 */
	private Map<String, String> deviceIpMap = new HashMap<String, String>();
	private Map<String, String> deviceTemplateIdMap = new HashMap<String, String>();

	@Override
	public boolean check() {
		// No precondition is checked, so any job content is accepted.
		return true;
	}

	@Override
	public Boolean handle() {
		// Records from every item are gathered first so that calculateRates can fetch stored
		// history for all devices with one query.
		List<MonitorItem> monitorItems = getJobContent();

		List<WirelessErrorPacketsHour> wirelessErrorPacketsHours = new ArrayList<WirelessErrorPacketsHour>();
		// 生成的各设备告警集合
		List<GeneralAlarmParam> alarmParams = new ArrayList<GeneralAlarmParam>();
		GeneralAlarmParam alarmParam = null;
		MonitorTemplate template = null;
		List<Map<String, Object>> values = null;
		String monitorId = null;
		String deviceId = null;
		String deviceIp = null;
		String monitorTemplateId = null;
		List<WirelessErrorPacketsHour> wirelessErrorPacketsHourList = null;
		for (MonitorItem item : monitorItems) {
			monitorId = item.getMonitorId();
			deviceId = item.getDeviceId();
			// 从缓存中查询监控模板
			template = cacheService.getMonitorTemplate(monitorId);
			// Items whose template is not cached are logged and skipped, without producing
			// records.
			if (template == null) {
				logger.error("Invalid monitor template(id: {}) for the device(id: {})", monitorId, deviceId);
				continue;
			}

			// The template's monitor item is required because parseItemHours reads its OID
			// expression to choose the parsing path.
			if (template.getMonitorItem() == null) {
				logger.error("Missing item field for the monitor template(id: {})", monitorId);
				continue;
			}

			// Both parse paths return null on unusable input and may return an empty list, and the
			// isEmpty check skips both cases.
			wirelessErrorPacketsHourList = parseItemHours(item, template);
			if (Utils.isEmpty(wirelessErrorPacketsHourList)) {
				continue;
			}
			wirelessErrorPacketsHours.addAll(wirelessErrorPacketsHourList);
		}
		// 计算并设置接收/发送错误或丢弃单位为小时的数据包的速率
		calculateRates(wirelessErrorPacketsHours);

		// calculateRates changes these records in place, but records it dropped (no earlier gap
		// over one second) still appear here, just without diff or speed fields.
		for (WirelessErrorPacketsHour wirelessErrorPacketsHour1 : wirelessErrorPacketsHours) {
			deviceId = wirelessErrorPacketsHour1.getDeviceId();
			deviceIp = deviceIpMap.get(deviceId);
			monitorTemplateId = deviceTemplateIdMap.get(deviceId);
			// A record needs both a template id and an IP in the instance maps; a record
			// attributed to the item's own device is skipped unless that id was also put into the
			// maps.
			if (Utils.isEmpty(monitorTemplateId) || Utils.isEmpty(deviceIp)) {
				continue;
			}
			// 查询设备的监控告警设置信息+告警生成状态
			if (commonService.isGeneratedMonitorAlarm(deviceId, monitorTemplateId)) {
				alarmParam = new GeneralAlarmParam();
				alarmParam.setDeviceId(deviceId);
				alarmParam.setDeviceIp(deviceIp);
				alarmParam.setCreateTimestamp(new Date().getTime());
				alarmParam.setTemplateId(monitorTemplateId);
				values = new ArrayList<Map<String, Object>>();
				// Each alarm carries exactly one value map, the whole record flattened by
				// bean2Map, including any speeds set in calculateRates.
				values.add(StringUtils.bean2Map(wirelessErrorPacketsHour1));
				alarmParam.setValues(values);
				alarmParams.add(alarmParam);
			}
		}
		// All alarms of the run go out in one call, and only when at least one was built.
		if (!Utils.isEmpty(alarmParams)) {
			// 生成设备告警
			alarmService.generateGeneralMonitorAlarms(alarmParams);
		}
		// The status counts input monitor items, not produced records: a batch of 12 items gives
		// "12 wirelessErrorPkts".
		getJob().setRunStatus(monitorItems.size() + " wirelessErrorPkts");
		return Boolean.TRUE;
	}

	/**
	 * A null item or template yields null, which handle treats as "no records".
	 */
	private List<WirelessErrorPacketsHour> parseItemHours(MonitorItem item, MonitorTemplate template) {
		if (item == null || template == null) {
			return null;
		}
		List<WirelessErrorPacketsHour> wirelessErrorPacketsHours = null;
		// An empty OID expression means the values are already in the monitor value map; otherwise
		// the expression is run as a script.
		if (Utils.isEmpty(template.getMonitorItem().getOidExpression())) {
			// 从监控值中提取小时数据
			wirelessErrorPacketsHours = parseTableHours(item, template);
		} else {
			// 通过监控脚本提取小时数据
			wirelessErrorPacketsHours = parseScriptHours(item, template);
		}
		return wirelessErrorPacketsHours;
	}

	/**
	 * 从监控值中提取小时数据
	 * @param item 监控项
	 * @param template 监控模板
	 * @return 小时数据列表
	 */
	private List<WirelessErrorPacketsHour> parseTableHours(MonitorItem item, MonitorTemplate template) {
		// monitorValue must be a non-empty Map; any other shape ends parsing with null.
		Map<String, Object> params = MonitorDataParser.formatParams(item, template);
		if (Utils.isEmpty(params)) {
			return null;
		}
		Map<String, Object> monitorValues = null;
		Object monitorValueObject = params.get("monitorValue");
		if (monitorValueObject != null && monitorValueObject instanceof Map) {
			monitorValues = (Map<String, Object>) monitorValueObject;
		} else {
			return null;
		}
		if (Utils.isEmpty(monitorValues)) {
			return null;
		}
		// 统一转换为大小写不敏感的map
		CaseInsensitiveMap caseInsensitiveMonitorValues = new CaseInsensitiveMap(monitorValues);
		// 如果同时存在 RX_ERRORS_KEY 和 totalErrorPackets(Recv和Xmit)，则优先提取RX_ERRORS_KEY的相关数据
		List<Map<String, Object>> rListValues = new ArrayList<>();
		// When RxErrors is present it wins over totalErrorPacketsEntry, and three parallel lists
		// (Rx, Tx, MAC) are merged by index into one row each.
		if (caseInsensitiveMonitorValues.get(RX_ERRORS_KEY) != null) {
			List<Map<String, Object>> wsManagedAPMacAddrArray = (List<Map<String, Object>>) caseInsensitiveMonitorValues.get(MAC_ADDRESS_KEY);
			// 遍历无线AP的WirelessErrorPackets
			List<Map<String, Object>> rxErrorsArray = (List<Map<String, Object>>) caseInsensitiveMonitorValues.get(RX_ERRORS_KEY);
			List<Map<String, Object>> txErrorsArray = (List<Map<String, Object>>) caseInsensitiveMonitorValues.get(TX_ERRORS_KEY);
			// The row count is the longer of the Rx and Tx lists; the MAC list never adds rows.
			// With 3 Rx, 2 Tx and 1 MAC entry, three rows come out: row 0 has a MAC, and rows 1
			// and 2 have none, and row 2 gets TxErrors 0.
			int maxCnt = 0;
			if (!Utils.isEmpty(rxErrorsArray)) {
				if (rxErrorsArray.size() > maxCnt) {
					maxCnt = rxErrorsArray.size();
				}
			}
			if (!Utils.isEmpty(txErrorsArray)) {
				if (txErrorsArray.size() > maxCnt) {
					maxCnt = txErrorsArray.size();
				}
			}
			Map<String, Object> rTmap = null;
			Map<String, Object> rWsMap = null;
			Map<String, Object> rRxMap = null;
			Map<String, Object> rTxMap = null;
			for (int i = 0; i < maxCnt; i++) {
				// 按下标合并RxErrors、TxErrors和wsManagedAPMacAddress，缺少的错误数记为0
				rTmap = new HashMap<String, Object>();
				if (!Utils.isEmpty(rxErrorsArray) && rxErrorsArray.size() > i) {
					// Each list element is itself a map holding the value under the same key, so
					// the key is read again from the element.
					rRxMap = new CaseInsensitiveMap((Map<String, Object>) rxErrorsArray.get(i));
					rTmap.put(RX_ERRORS_KEY, rRxMap.get(RX_ERRORS_KEY));
				}else{
					rTmap.put(RX_ERRORS_KEY, 0);
				}
				if (!Utils.isEmpty(txErrorsArray) && txErrorsArray.size() > i) {
					rTxMap = new CaseInsensitiveMap((Map<String, Object>) txErrorsArray.get(i));
					rTmap.put(TX_ERRORS_KEY, rTxMap.get(TX_ERRORS_KEY));
				}else{
					rTmap.put(TX_ERRORS_KEY, 0);
				}
				if(!Utils.isEmpty(wsManagedAPMacAddrArray)&& wsManagedAPMacAddrArray.size() > i) {
					rWsMap = new CaseInsensitiveMap((Map<String, Object>) wsManagedAPMacAddrArray.get(i));
					// Rows past the end of the MAC list have no MAC key and so count toward the
					// monitored device's own totals below.
					rTmap.put(MAC_ADDRESS_KEY, rWsMap.get(MAC_ADDRESS_KEY));
				}
				rListValues.add(rTmap);
			}
		} else if (caseInsensitiveMonitorValues.get(TOTAL_ERROR_PACKETS_ENTRY_KEY) != null) {
			// 遍历无线AP的WirelessErrorPackets
			List<Map<String, Object>> wsManagedAPWErrorPacketsArray = (List<Map<String, Object>>) caseInsensitiveMonitorValues
					.get(TOTAL_ERROR_PACKETS_ENTRY_KEY);
			// This list is taken as-is; its rows may mix entries with and without a MAC.
			if (Utils.isEmpty(wsManagedAPWErrorPacketsArray)) {
				return null;
			}
			rListValues.addAll(wsManagedAPWErrorPacketsArray);
		}

		// 采集时间
		Date createTime = null;
		// A positive collection timestamp is used; otherwise the current time is used. Every
		// record from this item shares the value.
		if (item.getTimestamp() > 0) {
			createTime = new Date(item.getTimestamp());
		} else {
			createTime = new Date();
		}

		// If neither RxErrors nor totalErrorPacketsEntry exists, rListValues stays empty and an
		// empty list is returned, which handle skips.
		List<WirelessErrorPacketsHour> wirelessErrorPacketsHours = new ArrayList<WirelessErrorPacketsHour>();
		Double txErrorPkts = null;
		Double rxErrorPkts = null;
		WirelessErrorPacketsHour wirelessErrorPacketsHour = null;
		// Set once any non-empty row lacks a MAC; then one summed record is made for the item's
		// device even if none of its values were numeric.
		boolean exits = false;
		// 计算不带MAC地址的条目的接收和发送错误或丢弃数据包的总和
		for (Map<String, Object> m : rListValues) {
			if (Utils.isEmpty(m)) {
				continue;
			}
			// *统一转换为大小写不敏感的map
			CaseInsensitiveMap ism = new CaseInsensitiveMap(m);
			if (ism.get(MAC_ADDRESS_KEY) != null) {
				continue;
			}
			exits = true;
			// 接收错误数据包数
			Object RxErrorsObject = ism.get(RX_ERRORS_KEY);
			// 发送错误数据包数
			Object TxErrorsObject = ism.get(TX_ERRORS_KEY);
			// Sums stay null until a numeric value is seen, so null means "no data" rather than
			// zero. Rx values "5", "abc", 7 sum to 12.0; the zeros filled in by the Rx branch make
			// the sum non-null.
			if (RxErrorsObject != null && Utils.isNumeric(RxErrorsObject.toString())) {
				if (rxErrorPkts == null) {
					rxErrorPkts = 0.0;
				}
				rxErrorPkts += Double.valueOf(RxErrorsObject.toString());
			}
			// 汇总WirelessErrorPackets的Xmit
			if (TxErrorsObject != null && Utils.isNumeric(TxErrorsObject.toString())) {
				if (txErrorPkts == null) {
					txErrorPkts = 0.0;
				}
				txErrorPkts += Double.valueOf(TxErrorsObject.toString());
			}
		}
		if (exits) {
			wirelessErrorPacketsHour = new WirelessErrorPacketsHour();
			wirelessErrorPacketsHour.setCreateTime(createTime);
			wirelessErrorPacketsHour.setCreateTimestamp(createTime.getTime());
			wirelessErrorPacketsHour.setDeviceId(item.getDeviceId());
			wirelessErrorPacketsHour.setTxErrorPkts(txErrorPkts);
			wirelessErrorPacketsHour.setRxErrorPkts(rxErrorPkts);
			wirelessErrorPacketsHours.add(wirelessErrorPacketsHour);
		}
		// Maps upper-cased MAC to device id within this call, so each MAC found in the database is
		// queried once per item. An unknown MAC is not stored and is queried again on every
		// repeat.
		Map<String, String> deviceIds = new HashMap<String, String>();
		for (Map<String, Object> m : rListValues) {
			if (Utils.isEmpty(m)) {
				continue;
			}
			// *统一转换为大小写不敏感的map
			CaseInsensitiveMap ism = new CaseInsensitiveMap(m);
			Object macObject = ism.get(MAC_ADDRESS_KEY);
			if (macObject == null || Utils.isEmpty(macObject.toString())) {
				continue;
			}
			// 接收错误数据包数
			Object RxErrorsObject = ism.get(RX_ERRORS_KEY);
			// 发送错误数据包数
			Object TxErrorsObject = ism.get(TX_ERRORS_KEY);
			wirelessErrorPacketsHour = new WirelessErrorPacketsHour();
			// Per-AP values are taken as they are, not summed; a non-numeric value leaves that
			// field null.
			if (RxErrorsObject != null && Utils.isNumeric(RxErrorsObject.toString())) {
				wirelessErrorPacketsHour.setRxErrorPkts(Double.valueOf(RxErrorsObject.toString()));
			}
			if (TxErrorsObject != null && Utils.isNumeric(TxErrorsObject.toString())) {
				wirelessErrorPacketsHour.setTxErrorPkts(Double.valueOf(TxErrorsObject.toString()));
			}
			wirelessErrorPacketsHour.setCreateTime(createTime);
			wirelessErrorPacketsHour.setCreateTimestamp(createTime.getTime());

			if (deviceIds.get(macObject.toString().toUpperCase()) == null) {
				// Only the id, IP and device template fields are asked for, which is enough for
				// the template lookup and the id.
				Device device = deviceDBService.queryByMac(macObject.toString().toUpperCase(),
						new String[] { "_id", "ipAddr", "deviceTemId" });
				if (device != null) {
					// 查找AP设备的监控模板
					commonService.findManageApMonTemplate(device,
							"WirelessErrorPackets", deviceTemplateIdMap,
							deviceIpMap);
					deviceIds.put(macObject.toString().toUpperCase(), device.getId());
					wirelessErrorPacketsHour.setDeviceId(deviceIds.get(macObject.toString().toUpperCase()));
				} else {
					// An unknown MAC is attributed to the item's own device, so it may share that
					// device's history in calculateRates.
					wirelessErrorPacketsHour.setDeviceId(item.getDeviceId());
				}
			} else {
				wirelessErrorPacketsHour.setDeviceId(deviceIds.get(macObject.toString().toUpperCase()));
			}

			wirelessErrorPacketsHours.add(wirelessErrorPacketsHour);
		}
		return wirelessErrorPacketsHours;
	}

	private List<WirelessErrorPacketsHour> parseScriptHours(MonitorItem item, MonitorTemplate template) {
		// 获取监控模板中的监控项
		MonitorTemplateItem monitorTemplateItem = template.getMonitorItem();

		// scriptVariable must be a Map; otherwise nothing is produced.
		Map<String, Object> params = MonitorDataParser.formatParams(item, template);
		Map<String, Object> scriptVariable = null;
		Object scriptVariableObject = params.get("scriptVariable");
		if (scriptVariableObject != null && scriptVariableObject instanceof Map) {
			scriptVariable = (Map<String, Object>) scriptVariableObject;
		} else {
			return null;
		}
		// The template's OID expression is the script source, run with the formatted variables.
		Object result = MonitorDataParser.execMonitorScript(monitorTemplateItem.getOidExpression(),scriptVariable);
		
		List<Map<String, Object>> list = new ArrayList<>();
		// A single Map result becomes one row and a List becomes the rows; any other result is
		// logged and ends in null via the empty check.
		if (result instanceof Map) {
			list.add((Map<String, Object>) result);
		} else if (result instanceof List) {
			list = (List<Map<String, Object>>) result;
		} else {
			logger.error("The script execution results do not conform to the specified data structure for the WirelessErrorPackets");
		}
		if (Utils.isEmpty(list)) {
			return null;
		}

		// 查询时间
		Date createTime = null;
		if (item.getTimestamp() > 0) {
			createTime = new Date(item.getTimestamp());
		} else {
			createTime = new Date();
		}

		List<WirelessErrorPacketsHour> wirelessErrorPacketsHours = new ArrayList<WirelessErrorPacketsHour>();
		WirelessErrorPacketsHour wirelessErrorPacketsHour = null;
		Double txErrorPkts = null;
		Double rxErrorPkts = null;
		boolean exits = false;
		// Same summing rules as the table path: rows without a MAC are totalled into one record
		// for the item's device.
		for (Map<String, Object> m : list) {
			if (Utils.isEmpty(m)) {
				continue;
			}
			// 统一转换为大小写不敏感的map
			CaseInsensitiveMap ism = new CaseInsensitiveMap(m);
			if (ism.get(MAC_ADDRESS_KEY) != null) {
				continue;
			}
			exits = true;
			Object rxErrorPktsObject = ism.get(RX_ERRORS_KEY);
			Object txErrorPktsObject = ism.get(TX_ERRORS_KEY);
			if (rxErrorPktsObject != null && Utils.isNumeric(rxErrorPktsObject.toString())) {
				if (rxErrorPkts == null) {
					rxErrorPkts = 0.0;
				}
				rxErrorPkts += Double.valueOf(rxErrorPktsObject.toString());
			}
			// 汇总WirelessErrorPackets的Xmit
			if (txErrorPktsObject != null && Utils.isNumeric(txErrorPktsObject.toString())) {
				if (txErrorPkts == null) {
					txErrorPkts = 0.0;
				}
				txErrorPkts += Double.valueOf(txErrorPktsObject.toString());
			}

		}
		if (exits) {
			wirelessErrorPacketsHour = new WirelessErrorPacketsHour();
			wirelessErrorPacketsHour.setCreateTime(createTime);
			wirelessErrorPacketsHour.setCreateTimestamp(createTime.getTime());
			wirelessErrorPacketsHour.setDeviceId(item.getDeviceId());
			wirelessErrorPacketsHour.setTxErrorPkts(txErrorPkts);
			wirelessErrorPacketsHour.setRxErrorPkts(rxErrorPkts);
			wirelessErrorPacketsHours.add(wirelessErrorPacketsHour);
		}
		// Unlike the table path, rows with a MAC are not resolved to AP devices; each keeps the
		// item's device id and gets no alarm mapping.
		for (Map<String, Object> m : list) {
			if (Utils.isEmpty(m)) {
				continue;
			}
			// *统一转换为大小写不敏感的map
			CaseInsensitiveMap ism = new CaseInsensitiveMap(m);
			if (ism.get(MAC_ADDRESS_KEY) == null) {
				continue;
			}
			Object rxErrorPktsObject = ism.get(RX_ERRORS_KEY);
			Object txErrorPktsObject = ism.get(TX_ERRORS_KEY);
			wirelessErrorPacketsHour = new WirelessErrorPacketsHour();
			if (rxErrorPktsObject != null && Utils.isNumeric(rxErrorPktsObject.toString())) {
				wirelessErrorPacketsHour.setRxErrorPkts(Double.valueOf(rxErrorPktsObject.toString()));
			}
			if (txErrorPktsObject != null && Utils.isNumeric(txErrorPktsObject.toString())) {
				wirelessErrorPacketsHour.setTxErrorPkts(Double.valueOf(txErrorPktsObject.toString()));
			}
			wirelessErrorPacketsHour.setCreateTime(createTime);
			wirelessErrorPacketsHour.setCreateTimestamp(createTime.getTime());
			wirelessErrorPacketsHour.setDeviceId(item.getDeviceId());
			wirelessErrorPacketsHours.add(wirelessErrorPacketsHour);
		}

		return wirelessErrorPacketsHours;
	}

	/**
	 * 计算并设置接收/发送错误数据包或丢弃数据包的速率
	 * 
	 * @param wirelessErrorPacketsHours 接收/发送错误或丢弃的数据包列表
	 */
	private void calculateRates(List<WirelessErrorPacketsHour> wirelessErrorPacketsHours) {
		// Nothing is cached for an empty batch.
		if (Utils.isEmpty(wirelessErrorPacketsHours)) {
			return;
		}

		// 数据库中查询已存储的接收/发送错误数据包或丢弃数据包的最新一次数据
		List<String> deviceIds = wirelessErrorPacketsHours.stream().map(WirelessErrorPacketsHour::getDeviceId)
				.collect(Collectors.toList());
		// The id list may hold duplicates, for example when several rows fall back to the item's
		// device.
		List<WirelessErrorPacketsHour> errorPktsList = wirelessErrorPacketsHourDBService.queryLatestByDeviceIds(deviceIds);
		Map<String, WirelessErrorPacketsHour> errorPktsMap = Maps.newHashMap();
		// If the query returns several records for one device, the last one overwrites the others
		// in the map.
		for (WirelessErrorPacketsHour wirelessErrorPkts : errorPktsList) {
			errorPktsMap.put(wirelessErrorPkts.getDeviceId(), wirelessErrorPkts);
		}

		// 计算后的WirelessErrorPacketsHour数据列表
		List<WirelessErrorPacketsHour> results = Lists.newArrayList();
		// 处理监控最新的WirelessErrorPackets数据
		for (WirelessErrorPacketsHour wirelessErrorPkts : wirelessErrorPacketsHours) {
			if (wirelessErrorPkts == null) {
				continue;
			}
			String deviceId = wirelessErrorPkts.getDeviceId();
			// 从Map查询设备相应的最后一次保存的WirelessErrorPackets数据
			WirelessErrorPacketsHour lastWirelessErrorPkts = errorPktsMap.get(deviceId);
			// With no stored history, the record is cached without diffs or speeds.
			if (lastWirelessErrorPkts == null) {
				results.add(wirelessErrorPkts);
				continue;
			}
			Double receivedDiff = null;
			// A missing stored count counts as 0. A negative difference, as when the counter drops
			// from 100 to 40, becomes null, so no speed is computed for that direction.
			if (wirelessErrorPkts.getRxErrorPkts() != null) {
				receivedDiff = wirelessErrorPkts.getRxErrorPkts()
						- (lastWirelessErrorPkts.getRxErrorPkts() == null ? 0 : lastWirelessErrorPkts.getRxErrorPkts());
				if (receivedDiff < 0) {
					receivedDiff = null;
				}
			}
			Double transmittedDiff = null;
			if (wirelessErrorPkts.getTxErrorPkts() != null) {
				transmittedDiff = wirelessErrorPkts.getTxErrorPkts()
						- (lastWirelessErrorPkts.getTxErrorPkts() == null ? 0
								: lastWirelessErrorPkts.getTxErrorPkts());
				if (transmittedDiff < 0) {
					transmittedDiff = null;
				}
			}

			// Timestamps are in milliseconds. A gap of one second or less, which includes data
			// older than the stored record, drops the record from the cached results.
			long timestampDiff = wirelessErrorPkts.getCreateTimestamp() - lastWirelessErrorPkts.getCreateTimestamp(); // 当前数据和上次保存的数据的时间差
			if (timestampDiff <= 1000) {// 一秒内采集到的数据不予处理
				logger.debug("Disordered monitoring data of WirelessErrorPacketsHour for the device(id: {})", deviceId);
				continue;
			}

			wirelessErrorPkts.setReceivedDiff(receivedDiff);
			wirelessErrorPkts.setTransmittedDiff(transmittedDiff);
			wirelessErrorPkts.setTimestampDiff(timestampDiff);

			if (receivedDiff != null) {
				// Errors per second: 300 new errors over 60000 ms gives 300 × 1000 / 60000 = 5.0.
				double rxSpeed = (receivedDiff * 1000.0 / timestampDiff);
				wirelessErrorPkts.setRxSpeed(rxSpeed);
			}
			if (transmittedDiff != null) {
				double txSpeed = (transmittedDiff * 1000.0 / timestampDiff);
				wirelessErrorPkts.setTxSpeed(txSpeed);
			}
			results.add(wirelessErrorPkts);
		}
		if (!Utils.isEmpty(results)) {
			// Only records that passed the checks above are cached, under the wireless error
			// packets category.
			cacheService.putMonitorResultData(MonitorCategoryEnum.WIRELESS_ERROR_PKTS.getValue(), results);
		}
	}

	/**
	 * Nothing runs after handle; the result is ignored.
	 */
	@Override
	public void postHandle(Boolean result) {

	}

	/**
	 * These accessors wire the services in; the names come from the service types, not from the
	 * field names, for example cacheService behind getCoreServerCacheService.
	 */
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

	public WirelessErrorPacketsHourDBService getWirelessErrorPacketsHourDBService() {
		return wirelessErrorPacketsHourDBService;
	}

	public void setWirelessErrorPacketsHourDBService(
			WirelessErrorPacketsHourDBService wirelessErrorPacketsHourDBService) {
		this.wirelessErrorPacketsHourDBService = wirelessErrorPacketsHourDBService;
	}

	public CoreServerAlarmService getCoreServerAlarmService() {
		return alarmService;
	}

	public void setCoreServerAlarmService(CoreServerAlarmService alarmService) {
		this.alarmService = alarmService;
	}

	public CoreServerCommonService getCoreServerCommonService() {
		return commonService;
	}

	public void setCoreServerCommonService(CoreServerCommonService commonService) {
		this.commonService = commonService;
	}

}
