/*
 * Turns one round of collected PoE monitor results into per-port PoE records and hourly power
 * samples, then publishes them to the shared cache as one result set. handle walks the monitor
 * items and looks up each item's template in the cache. It parses the item through
 * collectPortPoeInfo and parseMonitorValue, which group up to three port tables by a
 * "portIndex-portGroupIndex" key and read a time-range name table. buildPortPoeInfos then merges
 * the port tables per key and rescales units. Items whose template is missing, whose parsing
 * throws, or that yield no records are skipped, and their device ids are not recorded. The cache
 * service must be injected through its setter before handle runs.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.monitor.DevicePoEPowerHour;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.monitor.PortPoEInfo;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.utils.LogPrint;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.monitor.DevicePoEPowerHourDBService;
import com.drarano.dview8.database.service.monitor.PortPoEInfoDBService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Job content is the list of monitor items from one collection round; handle returns TRUE whenever
 * it finishes, including when every item was skipped.
 */
public class PortPoeInfoJob extends CoreServerJob<List<MonitorItem>, Boolean> {

	private static final Logger log = LoggerFactory.getLogger(PortPoeInfoJob.class);

	/**
	 * Supplies monitor templates by id and receives the assembled PORT_POE_INFO result.
	 */
	private CoreServerCacheService coreServerCacheService;

	private DeviceDBService deviceDBService;

	private PortPoEInfoDBService portPoEInfoDBService;

	private DevicePoEPowerHourDBService devicePoEPowerHourDBService;

	@Override
	public boolean check() {
		return Boolean.TRUE;
	}

	@Override
	public Boolean handle() {
		List<MonitorItem> monitorItems = getJobContent();
		// A device id is added once for each item that produced records, so a device with two such
		// items appears twice.
		List<String> deviceIdList = new ArrayList<>();// 一次采集的设备id列表
		List<DevicePoEPowerHour> devicePoEPowerInfos = new ArrayList<>();
		List<PortPoEInfo> portPoeInfoList = Lists.newArrayList();
		for (MonitorItem m : monitorItems) {
			String templateid = m.getMonitorId();
			String deviceId = m.getDeviceId();
			if (LogPrint.LogPoEInfo) {
				log.info("[MonitorResult @ PoE] devId:{},PoE:{}", deviceId, Utils.obj2JsonStr(m));
			}
			MonitorTemplate monitorTemplate = coreServerCacheService.getMonitorTemplate(templateid);
			// 校验采集数据模板是否存在
			if (monitorTemplate == null) {
				log.error("Invalid monitor template(id: {}) for the device(id: {})", templateid, deviceId);
				continue;
			}
			if (monitorTemplate.getMonitorItem() == null) {
				log.error("Missing item field for the monitor template(id: {})", templateid);
				continue;
			}
			List<PortPoEInfo> portPoEInfos = null;
			// Any exception from parsing, such as a non-numeric power value, is logged and
			// swallowed so the rest of the batch still runs; portPoEInfos stays null and the item
			// is skipped below.
			try {
				portPoEInfos = collectPortPoeInfo(m, monitorTemplate);
			} catch (Exception e) {
				log.error("Handle PortPoeInfoJob failed.{}.{}.{}", Utils.getErrorMsg(e), m, monitorTemplate);
			}
			if (Utils.isEmpty(portPoEInfos)) {
				continue;
			}
			deviceIdList.add(deviceId);
			if (LogPrint.LogPoEInfo) {
				log.info("[MonitorResult @ PoE] devId:{},PoE.db:{}", deviceId, Utils.obj2JsonStr(portPoEInfos));
			}
			portPoeInfoList.addAll(portPoEInfos);
			// Power samples map one-to-one onto the port records just added.
			devicePoEPowerInfos.addAll(buildPowerHours(portPoEInfos));
		}
		// The cache receives a single-element list holding one JSON object with deviceIds, values
		// and devicePoEPowerHours; when no item produced records, nothing is published.
		if (!Utils.isEmpty(portPoeInfoList)) {
			List<JSONObject> jsonArray = new ArrayList<>();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("deviceIds", deviceIdList);
			jsonObject.put("values", portPoeInfoList);
			jsonObject.put("devicePoEPowerHours", devicePoEPowerInfos);
			jsonArray.add(jsonObject);
			coreServerCacheService.putMonitorResultData(MonitorCategoryEnum.PORT_POE_INFO.getValue(), jsonArray);
		}
		// The count covers all input items, skipped ones included.
		getJob().setRunStatus(monitorItems.size() + " PoEInfo");
		return Boolean.TRUE;
	}

	/**
	 * Returns null when either argument is null or when the template item's OID expression is not
	 * empty; parsing runs only when that expression is empty.
	 */
	private List<PortPoEInfo> collectPortPoeInfo(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
		List<PortPoEInfo> portPoEInfoList = null;
		if (monitorItem == null || monitorTemplate == null) {
			return portPoEInfoList;
		}
		// 校验是否采集成功
		if (Utils.isEmpty(monitorTemplate.getMonitorItem().getOidExpression())) {// 解析成功
			portPoEInfoList = parseMonitorValue(monitorItem, monitorTemplate);
		}
		return portPoEInfoList;
	}

	/**
	 * All samples share one Date taken at call time, and each copies device, port, power and
	 * current from its record, nulls included.
	 */
	private List<DevicePoEPowerHour> buildPowerHours(List<PortPoEInfo> portPoEInfoList) {
		List<DevicePoEPowerHour> devicePoEPowerInfos = Lists.newArrayList();
		Date date = new Date();
		DevicePoEPowerHour devicePoEPowerHour;
		for (PortPoEInfo info : portPoEInfoList) {
			devicePoEPowerHour = new DevicePoEPowerHour();
			devicePoEPowerHour.setDeviceId(info.getDeviceId());
			devicePoEPowerHour.setPortIndex(info.getPortIndex());
			devicePoEPowerHour.setPower(info.getPower());
			devicePoEPowerHour.setCurrent(info.getCurrent());
			devicePoEPowerHour.setCreateTime(date);
			devicePoEPowerInfos.add(devicePoEPowerHour);
		}
		return devicePoEPowerInfos;
	}

	/**
	 * Expects MonitorDataParser to put a map from table name to row list under "monitorValue";
	 * empty params, a missing or non-map value, or an empty map all give null.
	 */
	private List<PortPoEInfo> parseMonitorValue(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
		List<PortPoEInfo> portPoEInfoList = null;
		Map<String, Object> params = MonitorDataParser.formatParams(monitorItem, monitorTemplate);

		if (Utils.isEmpty(params)) {
			return portPoEInfoList;
		}

		Object result = params.get("monitorValue");

		if (result == null || !(result instanceof Map)) {
			return portPoEInfoList;
		}
		@SuppressWarnings("unchecked")
		Map<String, List<Map<String, Object>>> resultMap = (Map<String, List<Map<String, Object>>>) result;
		if (Utils.isEmpty(resultMap)) {
			return portPoEInfoList;
		}

		// Table names are matched without regard to case from here on, and each row is also
		// wrapped case-insensitively before its fields are read.
		resultMap = new CaseInsensitiveMap(resultMap);
		// control端口的数据，按 portIndex-portGroupIndex 归组
		Map<String, Map<String, Object>> portPoEInfos = Maps.newHashMap();
		// Must run before the control rows are keyed, because it may write portIndex into them.
		fillPortIndex(resultMap);
		String key;
		// Control rows are keyed as portIndex-portGroupIndex, e.g. 3 and 1 give "3-1", and a
		// missing group index gives "3-null". Rows without a portIndex are dropped, and a later
		// row with the same key replaces an earlier one.
		if (resultMap.get("portCtrlEntry") != null) {// control端口特殊处理
			List<Map<String, Object>> portCtrlEntry = resultMap.get("portCtrlEntry");
			Map<String, Object> tempLine;
			CaseInsensitiveMap lineCase;
			Map<String, Object> ctrl;
			for (int i = 0; i < portCtrlEntry.size(); i++) {
				key = null;
				tempLine = portCtrlEntry.get(i);
				lineCase = new CaseInsensitiveMap(tempLine);
				ctrl = new HashMap<>();
				ctrl.put("portIndex", lineCase.get("portIndex"));
				if (lineCase.get("portIndex") != null) {
					key = lineCase.get("portIndex").toString() + "-" + lineCase.get("portGroupIndex");
				}
				ctrl.put("portGroupIndex", lineCase.get("portGroupIndex"));
				ctrl.put("adminMode", lineCase.get("adminMode"));
				ctrl.put("priority", lineCase.get("priority"));
				ctrl.put("powerLimit", lineCase.get("powerLimit"));
				ctrl.put("userDefined", lineCase.get("userDefined"));
				ctrl.put("timeRange", lineCase.get("timeRange"));
				ctrl.put("status", lineCase.get("status"));
				ctrl.put("power", lineCase.get("power"));
				ctrl.put("voltage", lineCase.get("voltage"));
				ctrl.put("current", lineCase.get("current"));
				ctrl.put("class", lineCase.get("class"));
				if (key != null) {
					portPoEInfos.put(key, ctrl);
				}
			}
		}
		// Info rows use the same key scheme and carry class, limits, power, voltage, current and
		// the two status fields.
		Map<String, Map<String, Object>> portInfoEntrys = Maps.newHashMap();
		if (resultMap.get("portInfoEntry") != null) {
			List<Map<String, Object>> portInfoEntry = resultMap.get("portInfoEntry");
			for (int i = 0; i < portInfoEntry.size(); i++) {
				key = null;
				Map<String, Object> tempLine = portInfoEntry.get(i);
				CaseInsensitiveMap lineCase = new CaseInsensitiveMap(tempLine);
				Map<String, Object> ctrl = new HashMap<>();
				ctrl.put("portIndex", lineCase.get("portIndex"));
				if (lineCase.get("portIndex") != null) {
					key = lineCase.get("portIndex").toString() + "-" + lineCase.get("portGroupIndex");
				}
				ctrl.put("portGroupIndex", lineCase.get("portGroupIndex"));
				ctrl.put("class", lineCase.get("class"));
				ctrl.put("powerLimit", lineCase.get("powerLimit"));
				ctrl.put("power", lineCase.get("power"));
				ctrl.put("voltage", lineCase.get("voltage"));
				ctrl.put("current", lineCase.get("current"));
				ctrl.put("swPoEPortInfoStatus", lineCase.get("swPoEPortInfoStatus"));
				ctrl.put("status", lineCase.get("status"));
				if (key != null) {
					portInfoEntrys.put(key, ctrl);
				}
			}
		}
		// The second info table contributes voltage, current and adminMode under the same key
		// scheme.
		Map<String, Map<String, Object>> portInfoEntry2 = Maps.newHashMap();
		if (resultMap.get("portInfoEntry2") != null) {// 电压、电流数据
			List<Map<String, Object>> portInfoEntry = resultMap.get("portInfoEntry2");
			for (int i = 0; i < portInfoEntry.size(); i++) {
				key = null;
				Map<String, Object> tempLine = portInfoEntry.get(i);
				CaseInsensitiveMap lineCase = new CaseInsensitiveMap(tempLine);
				Map<String, Object> ctrl = new HashMap<>();
				ctrl.put("portIndex", lineCase.get("portIndex"));
				if (lineCase.get("portIndex") != null) {
					key = lineCase.get("portIndex").toString() + "-" + lineCase.get("portGroupIndex");
				}
				ctrl.put("portGroupIndex", lineCase.get("portGroupIndex"));
				ctrl.put("voltage", lineCase.get("voltage"));
				ctrl.put("current", lineCase.get("current"));
				ctrl.put("adminMode", lineCase.get("adminMode"));
				if (key != null) {
					portInfoEntry2.put(key, ctrl);
				}
			}
		}
		// Maps a time-range index to its name; rows missing either field, or with an empty one,
		// are skipped. buildPortPoeInfos uses this to swap a control row's timeRange index for its
		// name.
		Map<String, String> timeRange = Maps.newHashMap();
		if (resultMap.get("timeRangeSetting") != null) {
			List<Map<String, Object>> timeRangeSetting = resultMap.get("timeRangeSetting");
			for (int i = 0; i < timeRangeSetting.size(); i++) {
				Map<String, Object> tempLine = timeRangeSetting.get(i);
				CaseInsensitiveMap lineCase = new CaseInsensitiveMap(tempLine);
				String timeRangeIndex = "";
				if (lineCase.get("timeRangeIndex") != null) {
					timeRangeIndex = lineCase.get("timeRangeIndex").toString();
				}
				String timeName = "";
				if (lineCase.get("timeRangeName") != null) {
					timeName = lineCase.get("timeRangeName").toString();
				}
				if (Utils.isEmpty(timeRangeIndex) || Utils.isEmpty(timeName)) {
					continue;
				}
				timeRange.put(timeRangeIndex, timeName);
			}
		}
		portPoEInfoList = buildPortPoeInfos(portPoEInfos, portInfoEntrys, portInfoEntry2, monitorItem, timeRange);
		return portPoEInfoList;

	}

	/**
	 * 如果control端口的数据没有portIndex，按顺序用infoEntry的portIndex赋值，否则数据对不上
	 */
	private void fillPortIndex(Map<String, List<Map<String, Object>>> result) {
		// Acts only when both tables exist and the first control row has no portIndex; only that
		// first row is inspected.
		if (result.get("portCtrlEntry") == null || result.get("portInfoEntry") == null) {
			return;
		}
		List<Map<String, Object>> portCtrlEntrys = result.get("portCtrlEntry");
		Map<String, Object> check = portCtrlEntrys.get(0);
		CaseInsensitiveMap lineCase = new CaseInsensitiveMap(check);
		if (lineCase.get("portIndex") != null) {
			return;
		}
		// Info-row port indexes are gathered in order, skipping rows without one, and the i-th
		// control row receives the i-th gathered index. For example, info indexes 1, 2, 3 go to
		// control rows 0, 1, 2. The control row maps are changed in place.
		List<Integer> portIndexs = Lists.newArrayList();
		List<Map<String, Object>> portInfoEntry = result.get("portInfoEntry");
		Map<String, Object> tempLine;
		for (int i = 0; i < portInfoEntry.size(); i++) {
			tempLine = portInfoEntry.get(i);
			lineCase = new CaseInsensitiveMap(tempLine);
			if (lineCase.get("portIndex") != null) {
				portIndexs.add(Integer.valueOf(lineCase.get("portIndex").toString()));
			}
		}
		for (int i = 0; i < portCtrlEntrys.size(); i++) {
			Map<String, Object> ctrl = portCtrlEntrys.get(i);
			ctrl.put("portIndex", portIndexs.get(i));
		}
		result.put("portCtrlEntry", portCtrlEntrys);
	}

	/**
	 * Values are applied per key in a fixed order: control first, then info, then the second info
	 * table, so a later table overrides fields set by an earlier one. Records come out in HashMap
	 * key order.
	 */
	private List<PortPoEInfo> buildPortPoeInfos(Map<String, Map<String, Object>> portCtrlEntrysMap, Map<String, Map<String, Object>> portInfoEntrysMap, Map<String, Map<String, Object>> portInfoEntry2, MonitorItem item, Map<String, String> timeRange) {

		Date date = new Date();
		List<PortPoEInfo> portPoeInfoList = Lists.newArrayList();

		PortPoEInfo portPoEInfo;
		Map<String, Object> value;
		String deviceId = item.getDeviceId();
		// Keys come from the info table, or from the control table only when the info table is
		// empty. A key present only in the control or second info table is therefore dropped when
		// the info table has rows.
		Set<String> keys = portInfoEntrysMap.keySet();
		if (CollectionUtils.isEmpty(keys)) {
			keys = portCtrlEntrysMap.keySet();
		}
		for (String key : keys) {
			portPoEInfo = new PortPoEInfo();
			portPoEInfo.setDeviceId(deviceId);
			value = portCtrlEntrysMap.get(key);
			if (!Utils.isEmpty(value)) {
				if (value.get("portIndex") != null) {
					portPoEInfo.setPortIndex(Integer.valueOf(String.valueOf(value.get("portIndex"))));
				}
				if (value.get("portGroupIndex") != null) {
					portPoEInfo.setPortGroupIndex(Integer.valueOf(String.valueOf(value.get("portGroupIndex"))));
				}
				if (value.get("adminMode") != null) {
					portPoEInfo.setAdminMode(String.valueOf(value.get("adminMode")));
				}
				if (value.get("priority") != null) {
					portPoEInfo.setPriority(String.valueOf(value.get("priority")));
				}
				String powerLimit;
				if (value.get("powerLimit") != null) {
					powerLimit = String.valueOf(value.get("powerLimit"));
					// A numeric limit below 100 is scaled by 100 for the monitor name matched
					// below and by 1000 otherwise, e.g. "30" becomes "30000.0". Non-numeric text
					// is stored unchanged.
					if (isNumeric(powerLimit) && Double.valueOf(powerLimit) < 100) {
						if (item.getMonitorName().contains("DIS_200G_12PS")) {
							powerLimit = Double.valueOf(powerLimit) * 100 + "";
						} else {
							powerLimit = Double.valueOf(powerLimit) * 1000 + "";
						}
					}
					portPoEInfo.setPowerLimit(powerLimit);
				}
				if (value.get("userDefined") != null) {
					portPoEInfo.setUserDefined(String.valueOf(value.get("userDefined")));
				}
				if (value.get("timeRange") != null) {
					// An index found in the time-range table is replaced by its name. A value
					// containing colons is treated as hex and decoded through Utils.hexStr2Str,
					// and a result of "00" is stored as empty.
					String timeName = String.valueOf(value.get("timeRange"));
					if (timeRange.containsKey(timeName)) {
						timeName = timeRange.get(timeName);
					}
					if (!Utils.isEmpty(timeName) && timeName.contains(":")) {
						timeName = Utils.hexStr2Str(timeName.replace(":", "").toUpperCase());
					}
					if ("00".equals(timeName)) {
						timeName = "";
					}
					portPoEInfo.setTimeRange(timeName);
				}
				if (value.get("status") != null) {
					portPoEInfo.setStatus(String.valueOf(value.get("status")));
				}
				if (value.get("power") != null) {
					// A value below 100 is multiplied by 1000 here with no per-name exception,
					// e.g. 5 becomes 5000.0. Non-numeric text throws and drops the whole item in
					// handle.
					Double powerD = Double.valueOf(String.valueOf(value.get("power")));
					if (powerD < 100) {
						powerD = powerD * 1000;
					}
					portPoEInfo.setPower(powerD);
				}
				if (value.get("voltage") != null) {
					String voltage = String.valueOf(value.get("voltage"));
					// For the matched monitor name a numeric voltage is divided by 100, e.g. 5000
					// becomes 50.0. Otherwise a value below 100 is multiplied by 10, e.g. 5
					// becomes 50.0. Non-numeric text throws at the final parse.
					if (isNumeric(voltage) && item.getMonitorName().contains("DGS_3630_52PC")) {
						voltage = Double.valueOf(voltage) / 100 + "";
					} else if (isNumeric(voltage) && Double.valueOf(voltage) < 100) {
						voltage = Double.valueOf(voltage) * 10 + "";
					}
					portPoEInfo.setVoltage(Double.valueOf(voltage));
				}
				if (value.get("current") != null) {
					// Current is stored without scaling.
					portPoEInfo.setCurrent(Double.valueOf(String.valueOf(value.get("current"))));
				}
				if (value.get("class") != null) {
					portPoEInfo.setAClass(value.get("class").toString());
				}
			}
			// Info values overwrite those taken from the control row for the same key; power here
			// is scaled by 100 rather than 1000 for the matched monitor name.
			value = portInfoEntrysMap.get(key);
			if (!Utils.isEmpty(value)) {
				if (value.get("class") != null) {
					portPoEInfo.setAClass(value.get("class").toString());
				}
				if (value.get("power") != null) {
					Double powerD = Double.valueOf(String.valueOf(value.get("power")));
					if (powerD < 100) {
						if (item.getMonitorName().contains("DIS_200G_12PS")) {
							powerD = powerD * 100;
						} else {
							powerD = powerD * 1000;
						}
					}
					portPoEInfo.setPower(powerD);
				}
				if (value.get("voltage") != null) {
					String voltage = String.valueOf(value.get("voltage"));
					if (isNumeric(voltage) && item.getMonitorName().contains("DGS_3630_52PC")) {
						voltage = Double.valueOf(voltage) / 100 + "";
					} else if (isNumeric(voltage) && Double.valueOf(voltage) < 100) {
						voltage = Double.valueOf(voltage) * 10 + "";
					}
					portPoEInfo.setVoltage(Double.valueOf(voltage));
				}
				if (value.get("current") != null) {
					portPoEInfo.setCurrent(Double.valueOf(String.valueOf(value.get("current"))));
				}
				if (value.get("swPoEPortInfoStatus") != null) {
					portPoEInfo.setOperStatus(String.valueOf(value.get("swPoEPortInfoStatus")));// poe开关状态
				}
				if (value.get("status") != null) {
					portPoEInfo.setStatus(String.valueOf(value.get("status")));
				}
				if (value.get("powerLimit") != null) {
					String powerLimit = String.valueOf(value.get("powerLimit"));
					if (isNumeric(powerLimit) && Double.valueOf(powerLimit) < 100) {
						if (item.getMonitorName().contains("DIS_200G_12PS")) {
							powerLimit = Double.valueOf(powerLimit) * 100 + "";
						} else {
							powerLimit = Double.valueOf(powerLimit) * 1000 + "";
						}
					}
					portPoEInfo.setPowerLimit(powerLimit);
				}
			}
			// The second info table is applied last. Voltage below 100 is multiplied by 10 with no
			// per-name division, and adminMode always overwrites status but sets adminMode only
			// for the matched monitor name.
			value = portInfoEntry2.get(key);
			if (!Utils.isEmpty(value)) {
				if (value.get("voltage") != null) {
					String voltage = String.valueOf(value.get("voltage"));
					if (isNumeric(voltage) && Double.valueOf(voltage) < 100) {
						voltage = Double.valueOf(voltage) * 10 + "";
					}
					portPoEInfo.setVoltage(Double.valueOf(voltage));
				}
				if (value.get("current") != null) {
					portPoEInfo.setCurrent(Double.valueOf(String.valueOf(value.get("current"))));
				}
				if (value.get("adminMode") != null) {
					String adminMode = String.valueOf(value.get("adminMode"));
					portPoEInfo.setStatus(adminMode);
					if (item.getMonitorName().contains("DGS_1100_26MPP")) {
						portPoEInfo.setAdminMode(adminMode);
					}
				}
			}
			// Every record from one call shares the same timestamp.
			portPoEInfo.setCreateTime(date);
			portPoEInfo.setCreateTimestamp(date.getTime());
			portPoEInfo.setUpdateTime(date);
			portPoeInfoList.add(portPoEInfo);
		}
		return portPoeInfoList;
	}

	/**
	 * 验证是否可以转为数字
	 */
	private boolean isNumeric(String str) {
		// Anything Double.valueOf accepts counts as numeric, including "NaN" and "1e3"; null
		// throws inside the try and so yields false.
		try {
			Double.valueOf(str);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void postHandle(Boolean t) {
	}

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

	public PortPoEInfoDBService getPortPoEInfoDBService() {
		return portPoEInfoDBService;
	}

	public void setPortPoEInfoDBService(PortPoEInfoDBService portPoEInfoDBService) {
		this.portPoEInfoDBService = portPoEInfoDBService;
	}

	public DevicePoEPowerHourDBService getDevicePoEPowerHourDBService() {
		return devicePoEPowerHourDBService;
	}

	public void setDevicePoEPowerHourDBService(DevicePoEPowerHourDBService devicePoEPowerHourDBService) {
		this.devicePoEPowerHourDBService = devicePoEPowerHourDBService;
	}

}
