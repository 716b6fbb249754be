/*
 * Builds a per-device trap report for a time window. report loads the requested devices, then
 * queryTrapsByDevice groups the window's trap logs by device id. As a side effect,
 * queryTrapsByDevice also tallies each device's traps by name into the shared deviceChartData map,
 * which buildChartData then turns into a chart array sorted by count. Because deviceChartData is
 * an instance field on a Spring component, report clears it first and is synchronized, so
 * concurrent calls cannot mix their tallies.
 */
package com.drarano.dview8.database.service.report;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.event.TrapLog;
import com.drarano.dview8.common.model.report.ChartData;
import com.drarano.dview8.common.model.report.TrapInfo;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.event.TrapLogDBService;
import com.drarano.dview8.database.service.mibbrowser.TrapOIDDBService;
import com.google.common.collect.Maps;

import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TrapReport {

	@Autowired
	private DeviceDBService       deviceService;

	@Autowired
	private TrapLogDBService      trapLogService;

	@Autowired
	private TrapOIDDBService      trapOidService;

	/**
	 * Maps device id to trap name to tally; queryTrapsByDevice fills it and buildChartData reads
	 * it within a single report call.
	 */
	private Map<String, Map<String, ChartData>> deviceChartData = new HashMap<>();

	@SuppressWarnings("unchecked")
	public synchronized JSONArray report(List<String> deviceIps, Date startTime, Date endTime) {
		JSONArray result = new JSONArray();
		List<Device> devices = deviceService.queryIn(deviceIps, "ipAddr", "id", "sysName", "deviceType", "networkName", "siteName", "sysName", "moduleType",
				"ipAlias", "macAddr");
		if (Utils.isEmpty(devices))
			return result;

		// Drops the previous call's tallies before queryTrapsByDevice refills them.
		deviceChartData.clear();
		List<Device> _devices = Utils.makeDevices(devices);

		// A linked map keeps the output rows in the order makeDevices returned the devices.
		Map<String, Device> deviceMap = Maps.newLinkedHashMap();
		for (Device device : _devices)
			deviceMap.put(device.getId(), device);

		// Must run before the loop below, because it fills deviceChartData, which buildChartData
		// reads.
		Map<String, JSONArray> trapValue = queryTrapsByDevice(deviceIps, startTime, endTime);

		for (Map.Entry<String, Device> entry : deviceMap.entrySet()) {
			if (entry == null) continue;

			// Null for a device with no trap logs in the window, so its "data" field is null while
			// its chartData is an empty array.
			JSONArray array = trapValue.get(entry.getKey());

			JSONObject tempObject = new JSONObject();
			Device device = entry.getValue();
			tempObject.put("chartData", buildChartData(entry.getKey()));
			tempObject.put("data", array);
			tempObject.put("deviceIP", device.getIpAddr());
			tempObject.put("deviceType", device.getDeviceType());
			tempObject.put("network", device.getNetworkName());
			tempObject.put("site", device.getSiteName());
			tempObject.put("systemName", device.getSysName());
			tempObject.put("moduleType", device.getModuleType());
			tempObject.put("deviceId", entry.getKey());
			tempObject.put("macAddr", device.getMacAddr());
			result.add(tempObject);
		}

		return result;
	}

	private JSONArray buildChartData(String deviceId) {

		JSONArray array = new JSONArray();

		if (!deviceChartData.isEmpty()) {
			Map<String, ChartData> valueMap = deviceChartData.get(deviceId);
			if (valueMap != null) {
				for (Map.Entry<String, ChartData> entry : valueMap.entrySet()) {
					if (entry != null && entry.getValue() != null) {
						JSONObject _object = new JSONObject();
						_object.put("name", entry.getKey());
						_object.put("count", entry.getValue().getCount());
						_object.put("genericType", entry.getValue().getGenericType());
						array.add(_object);
					}
				}
			}
		}

		// Sorts rows by count, highest first; for example, tallies A=2 and B=5 come out as B, then
		// A.
		if (array.size() > 1)
			array.sort(Comparator.comparing((Object row) -> ((JSONObject) row).getBigDecimal("count")).reversed());

		return array;
	}

	@SuppressWarnings("unchecked")
	private Map<String, JSONArray> queryTrapsByDevice(List<String> deviceIps, Date startTime, Date endTime) {
		Map<String, JSONArray> result = new HashMap<>();
		// Reads at most the first 100000 matching logs (page 1) for all requested IPs in the
		// window.
		List<TrapLog> trapLogs = trapLogService.queryTrapLog(null, deviceIps, null, null, null, null, startTime, endTime, 1, 100000, null);

		if (Utils.isEmpty(trapLogs))
			return result;

		List trapOids = trapOidService.queryTrapOidsByType(null);
		// The OID list is sorted by length once, before translationTrapOid uses it for every log.
		trapOidService.sortTrapOIDByLength(trapOids);
		for (TrapLog log : trapLogs) {
			// Logs without a device id or create time are skipped, so they appear in neither the
			// trap list nor the chart tallies.
			if (log.getDeviceId() == null || log.getCreateTime() == null)
				continue;

			String deviceId = log.getDeviceId();
			TrapInfo info = new TrapInfo();

			if (!Utils.isEmpty(log.getAlarmId()))
				info.setAssociatedAlarm(true);
			else
				info.setAssociatedAlarm(false);

			info.setContent(log.getContent());
			info.setGenericType(log.getGenericType());
			info.setOrg(null);
			info.setSnmpVersion(log.getVersion());
			info.setTime(log.getUpdateTime().getTime());
			info.setTrapOid(log.getTrapOid());
			info.setTrapOidName(log.getTrapOidDescription());

			trapOidService.translationTrapOid(info, null, trapOids);

			Map<String, ChartData> valueMap = null;

			// Tallies per device by trap name, read after translationTrapOid has handled the info.
			// The first log for a name creates a count of 1 carrying that log's generic type, and
			// later ones only increment it, so logs named A, A, B give A=2 and B=1.
			if (deviceChartData.get(deviceId) == null) {
				valueMap = new HashMap<>();
				ChartData data = new ChartData(log.getGenericType(), 1, null, null);
				valueMap.put(info.getTrapOidName(), data);

			} else {
				valueMap = deviceChartData.get(deviceId);

				if (valueMap.get(info.getTrapOidName()) == null) {
					ChartData data = new ChartData(log.getGenericType(), 1, null, null);
					valueMap.put(info.getTrapOidName(), data);

				} else {
					ChartData data = valueMap.get(info.getTrapOidName());
					data.setCount(data.getCount() + 1);
				}

			}
			deviceChartData.put(deviceId, valueMap);

			// Appends the TrapInfo to the device's list in the order the logs were returned.
			if (result.get(deviceId) == null) {
				JSONArray array = new JSONArray();
				array.add(info);
				result.put(deviceId, array);
			} else {
				JSONArray array = result.get(deviceId);
				array.add(info);
			}
		}

		return result;
	}

}
