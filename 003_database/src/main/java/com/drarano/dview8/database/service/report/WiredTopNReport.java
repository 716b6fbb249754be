/*
 * Builds a top-N ranking of port traffic for chosen device ports over a time window. report loads
 * the devices, then buildTrafficTopN picks a statistics table from timeRange and sums received and
 * sent octets per device port. It joins those totals with interface names and device details and
 * returns rx and tx rankings sorted by value, highest first. The output array starts with a
 * devices object, followed by one ranking per requested rx or tx key in the order the keys were
 * given.
 */
package com.drarano.dview8.database.service.report;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.monitor.PortTrafficDay;
import com.drarano.dview8.common.model.monitor.PortTrafficHourPro;
import com.drarano.dview8.common.model.monitor.PortTrafficMonth;
import com.drarano.dview8.common.model.monitor.PortTrafficQuarter;
import com.drarano.dview8.common.model.monitor.PortTrafficWeek;
import com.drarano.dview8.common.model.report.TopNItemData;
import com.drarano.dview8.common.model.report.TopNMakeData;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficDayDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficHourProDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficMonthDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficQuarterDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficWeekDBService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class WiredTopNReport {

	/**
	 * Content keys for received (rx) and sent (tx) traffic; they name the requested rankings and
	 * key the map returned by buildTrafficTopN.
	 */
	private static final String rxKey = "rx";
	private static final String txKey = "tx";

	@Autowired
	private DeviceDBService              deviceService;

	@Autowired
	private PortTrafficHourProDBService  hourProService;

	@Autowired
	private PortTrafficDayDBService      dayService;

	@Autowired
	private PortTrafficWeekDBService     weekService;

	@Autowired
	private PortTrafficMonthDBService    monthService;

	@Autowired
	private PortTrafficQuarterDBService  quarterService;

	@Autowired
	private InterfaceDBService           interfaceService;

	/**
	 * devicePortIndexMap maps each device id to its requested port indexes; an empty key list or
	 * an empty map returns an empty array.
	 */
	@SuppressWarnings("unchecked")
	public JSONArray report(Map<String, List<String>> devicePortIndexMap, List<String> contentKeys, Date startTime, Date endTime, String timeRange) {
		JSONArray result = new JSONArray();

		if (Utils.isEmpty(contentKeys) || Utils.isEmpty(devicePortIndexMap))
			return result;

		ArrayList<String> deviceIds = new ArrayList<String>(devicePortIndexMap.keySet());
		List<Device> deviceMapList = deviceService.queryIn(deviceIds, "ipAddr", "id", "sysName", "macAddr", "siteName", "networkName");
		if (Utils.isEmpty(deviceMapList))
			return result;

		List<Device> deviceList = Utils.makeDevices(deviceMapList);

		// Lets each interface row find its device by id; ports whose device was not found are
		// dropped at the join in buildTrafficTopN.
		Map<String, Device> deviceMap = new HashMap<>();
		for (Device device : deviceList)
			deviceMap.put(device.getId(), device);

		// The first element lists the devices found, even when no ranking follows.
		JSONObject obj = new JSONObject();
		obj.put("devices", deviceList);
		result.add(obj);

		Map<String, JSONObject> chartValus = null;

		// Rankings are computed only when rx or tx is requested; otherwise chartValus stays null
		// and only the devices element is returned.
		if (contentKeys.contains(rxKey) || contentKeys.contains(txKey))
			chartValus = buildTrafficTopN(deviceMap, devicePortIndexMap, startTime, endTime, timeRange, contentKeys);

		if (chartValus != null)
		for (String contentKey : contentKeys) {
			// Adds rankings in contentKeys order, so [tx, rx] yields tx before rx; other keys add
			// nothing.
			if (rxKey.equalsIgnoreCase(contentKey))
				result.add(chartValus.get(rxKey));
			else if (txKey.equalsIgnoreCase(contentKey))
				result.add(chartValus.get(txKey));
		}

		return result;
	}

	private Map<String, JSONObject> buildTrafficTopN(Map<String, Device> deviceMap, Map<String, List<String>> devicePortIndexMap, Date startTime, Date endTime, String timeRange,
			List<String> contentKeys) {
		Map<String, JSONObject> result = new HashMap<>();

		// deviceId and ifIndex are always requested because they form the per-port key below.
		List<String> fields = new ArrayList<>();
		fields.add("deviceId");
		fields.add("ifIndex");

		// The requested columns depend on timeRange: "REAL" and null (read from the hourly table)
		// ask for the per-sample Diff columns, and any other value asks for the Sum columns.
		if (!contentKeys.contains(rxKey) && !contentKeys.contains(txKey))
			return result;

		if (contentKeys.contains(rxKey)) {
			if (timeRange == null || timeRange.equals("REAL"))
				fields.add("ifInOctetsDiff");
			else
				fields.add("ifInOctetsSum");
		}

		if (contentKeys.contains(txKey)) {
			if (timeRange == null || timeRange.equals("REAL"))
				fields.add("ifOutOctetsDiff");
			else
				fields.add("ifOutOctetsSum");
		}

		String[] _fields = fields.toArray(new String[fields.size()]);

		JSONObject rxResult = new JSONObject();
		JSONObject txResult = new JSONObject();

		List<?> portTraffic = null;
		Map<String, TopNMakeData> rxMap = new HashMap<>();
		Map<String, TopNMakeData> txMap = new HashMap<>();

		// Table by timeRange: M15 or Daily read the day table, TwoH or Weekly the week table,
		// EightH or Monthly the month table, OneD the quarter table, and any other value the
		// hourly table.
		if ("M15".equals(timeRange) || "Daily".equals(timeRange))
			portTraffic = dayService.queryPortTraffic(devicePortIndexMap, startTime, endTime, _fields);
		else if ("TwoH".equals(timeRange) || "Weekly".equals(timeRange))
			portTraffic = weekService.queryPortTraffic(devicePortIndexMap, startTime, endTime, _fields);
		else if ("EightH".equals(timeRange) || "Monthly".equals(timeRange))
			portTraffic = monthService.queryPortTraffic(devicePortIndexMap, startTime, endTime, _fields);
		else if ("OneD".equals(timeRange))
			portTraffic = quarterService.queryPortTraffic(devicePortIndexMap, startTime, endTime, _fields);
		else
			portTraffic = hourProService.queryPortTraffic(devicePortIndexMap, startTime, endTime, _fields);

		// Each row adds to a running total per port, so several rows for one port within the
		// window are summed.
		for (Object obj : portTraffic) {
			if (obj == null)
				continue;

			String deviceId = null;
			int ifIndex = 0;

			// This type check only extracts the port key; a row of any other type keeps a null
			// deviceId and is skipped.
			if (obj instanceof PortTrafficDay) {
				PortTrafficDay traffic = (PortTrafficDay) obj;
				deviceId = traffic.getDeviceId();
				ifIndex = traffic.getIfIndex();
			} else if (obj instanceof PortTrafficWeek) {
				PortTrafficWeek traffic = (PortTrafficWeek) obj;
				deviceId = traffic.getDeviceId();
				ifIndex = traffic.getIfIndex();
			} else if (obj instanceof PortTrafficMonth) {
				PortTrafficMonth traffic = (PortTrafficMonth) obj;
				deviceId = traffic.getDeviceId();
				ifIndex = traffic.getIfIndex();
			} else if (obj instanceof PortTrafficQuarter) {
				PortTrafficQuarter traffic = (PortTrafficQuarter) obj;
				deviceId = traffic.getDeviceId();
				ifIndex = traffic.getIfIndex();
			} else if (obj instanceof PortTrafficHourPro) {
				PortTrafficHourPro traffic = (PortTrafficHourPro) obj;
				deviceId = traffic.getDeviceId();
				ifIndex = traffic.getIfIndex();
			}

			if (deviceId == null)
				continue;

			// The key joins device id and port index, e.g. device d1 port 3 gives "d1_3"; the
			// interface loop rebuilds the same key from portIndex.
			String key = deviceId + "_" + ifIndex;
			// The aggregated tables are read through their Sum columns. A null column, as for a
			// direction that was not requested, adds nothing and creates no entry.
			if (obj instanceof PortTrafficDay) {
				PortTrafficDay traffic = (PortTrafficDay) obj;

				if (traffic.getIfOutOctetsSum() != null) {
					TopNMakeData data;
					if (txMap.get(key) == null)
						data = new TopNMakeData();
					else
						data = txMap.get(key);

					data.setValue(data.getValue() + traffic.getIfOutOctetsSum());
					txMap.put(key, data);
				}

				if (traffic.getIfInOctetsSum() != null) {
					TopNMakeData data;
					if (rxMap.get(key) == null)
						data = new TopNMakeData();
					else
						data = rxMap.get(key);

					data.setValue(data.getValue() + traffic.getIfInOctetsSum());
					rxMap.put(key, data);
				}

			} else if (obj instanceof PortTrafficWeek) {
				PortTrafficWeek traffic = (PortTrafficWeek) obj;

				if (traffic.getIfOutOctetsSum() != null) {
					TopNMakeData data;
					if (txMap.get(key) == null)
						data = new TopNMakeData();
					else
						data = txMap.get(key);

					data.setValue(data.getValue() + traffic.getIfOutOctetsSum());
					txMap.put(key, data);
				}

				if (traffic.getIfInOctetsSum() != null) {
					TopNMakeData data;
					if (rxMap.get(key) == null)
						data = new TopNMakeData();
					else
						data = rxMap.get(key);

					data.setValue(data.getValue() + traffic.getIfInOctetsSum());
					rxMap.put(key, data);
				}

			} else if (obj instanceof PortTrafficMonth) {
				PortTrafficMonth traffic = (PortTrafficMonth) obj;

				if (traffic.getIfOutOctetsSum() != null) {
					TopNMakeData data;
					if (txMap.get(key) == null)
						data = new TopNMakeData();
					else
						data = txMap.get(key);

					data.setValue(data.getValue() + traffic.getIfOutOctetsSum());
					txMap.put(key, data);
				}

				if (traffic.getIfInOctetsSum() != null) {
					TopNMakeData data;
					if (rxMap.get(key) == null)
						data = new TopNMakeData();
					else
						data = rxMap.get(key);

					data.setValue(data.getValue() + traffic.getIfInOctetsSum());
					rxMap.put(key, data);
				}

			} else if (obj instanceof PortTrafficQuarter) {
				PortTrafficQuarter traffic = (PortTrafficQuarter) obj;

				if (traffic.getIfOutOctetsSum() != null) {
					TopNMakeData data;
					if (txMap.get(key) == null)
						data = new TopNMakeData();
					else
						data = txMap.get(key);

					data.setValue(data.getValue() + traffic.getIfOutOctetsSum());
					txMap.put(key, data);
				}

				if (traffic.getIfInOctetsSum() != null) {
					TopNMakeData data;
					if (rxMap.get(key) == null)
						data = new TopNMakeData();
					else
						data = rxMap.get(key);

					data.setValue(data.getValue() + traffic.getIfInOctetsSum());
					rxMap.put(key, data);
				}

			} else if (obj instanceof PortTrafficHourPro) {
				// Hourly rows are summed from their per-sample Diff values instead of Sum columns.
				PortTrafficHourPro traffic = (PortTrafficHourPro) obj;

				if (traffic.getIfOutOctetsDiff() != null) {
					TopNMakeData data;
					if (txMap.get(key) == null)
						data = new TopNMakeData();
					else
						data = txMap.get(key);

					data.setValue(data.getValue() + traffic.getIfOutOctetsDiff());
					txMap.put(key, data);
				}

				if (traffic.getIfInOctetsDiff() != null) {
					TopNMakeData data;
					if (rxMap.get(key) == null)
						data = new TopNMakeData();
					else
						data = rxMap.get(key);

					data.setValue(data.getValue() + traffic.getIfInOctetsDiff());
					rxMap.put(key, data);
				}
			}
		}

		// Ports are listed from the interface table, so a traffic total whose port has no
		// interface row is not ranked.
		List<Interface> interfaceList = interfaceService.queryIntfsByDevIds(devicePortIndexMap, "portIndex", "deviceId", "name");
		List<TopNItemData> rxData = new ArrayList<>();
		List<TopNItemData> txData = new ArrayList<>();

		// rx and tx are looked up separately, so a port can appear in one ranking but not in the
		// other.
		for (Interface _interface : interfaceList) {
			if (_interface == null || _interface.getDeviceId() == null)
				continue;

			String deviceId = _interface.getDeviceId();
			int portIndex = _interface.getPortIndex();

			TopNMakeData rx = rxMap.get(deviceId + "_" + portIndex);
			TopNMakeData tx = txMap.get(deviceId + "_" + portIndex);
			Device device = deviceMap.get(deviceId);
			if (device == null) continue;

			if (rx != null) {
				// Totals are rounded to two decimals, and a port whose rounded total is 0 is left
				// out of the ranking.
				double value = Utils.formatDouble(rx.getValue(), 2);
				if (value != 0) {
					rxData.add(buildTopNItem(device, portIndex, _interface, value));
				}
			}

			if (tx != null) {
				double value = Utils.formatDouble(tx.getValue(), 2);
				if (value != 0) {
					txData.add(buildTopNItem(device, portIndex, _interface, value));
				}
			}
		}

		// Serialising the item list and parsing it back gives JSONObject rows with ordered fields,
		// which the sort reads by their "value" field.
		JSONArray rxResults = JSONArray.parseObject(JSON.toJSONString(rxData).getBytes(), JSONArray.class, Feature.OrderedField);

		if (rxResults != null && rxResults.size() > 1)
			rxResults.sort(Comparator.comparing((Object row) -> ((JSONObject) row).getBigDecimal("value")).reversed());

		// count is the number of requested ports across all devices, not the number of ranked
		// rows; e.g. {d1:[1,2], d2:[5]} gives "3", sent as a string.
		Integer count = 0;

		for (String deviceId : devicePortIndexMap.keySet()) {
			List<String> portIndexs = devicePortIndexMap.get(deviceId);
			count += portIndexs.size();
		}

		rxResult.put("contentKey", rxKey);
		rxResult.put("data", rxResults);
		rxResult.put("count", count + "");
		result.put(rxKey, rxResult);

		// Both rx and tx entries are always built here; report adds only the ones that were asked
		// for.
		JSONArray txResults = JSONArray.parseObject(JSON.toJSONString(txData).getBytes(), JSONArray.class, Feature.OrderedField);

		if (txResults != null && txResults.size() > 1)
			txResults.sort(Comparator.comparing((Object row) -> ((JSONObject) row).getBigDecimal("value")).reversed());

		txResult.put("contentKey", txKey);
		txResult.put("data", txResults);
		txResult.put("count", count + "");
		result.put(txKey, txResult);

		return result;
	}

	/**
	 * Copies device details and the port's name, defaulting to "N/A", into one ranking row; the
	 * value is rounded again to two decimals.
	 */
	private TopNItemData buildTopNItem(Device device, int portIndex, Interface _interface, double value) {
		TopNItemData rxTopNItemData = new TopNItemData();
		rxTopNItemData.setDeviceName(device.getSysName());
		rxTopNItemData.setDeviceIP(device.getIpAddr());
		rxTopNItemData.setMacAddr(device.getMacAddr());
		rxTopNItemData.setNetwork(device.getNetworkName());
		rxTopNItemData.setSite(device.getSiteName());
		rxTopNItemData.setDeviceId(device.getId());
		rxTopNItemData.setIfIndex(_interface.getPortIndex());
		rxTopNItemData.setIfName(_interface.getName() == null ? "N/A" : _interface.getName());
		rxTopNItemData.setValue(Utils.formatDouble(value, 2));

		return rxTopNItemData;
	}

}
