/*
 * Builds a device Top-N report as a fastjson array. report loads the requested devices and then,
 * for each requested content key, calls a builder that queries one of the injected stores and
 * ranks the devices by value, highest first. CPU, memory and response time are averaged per device
 * over the samples in the window. Wired and wireless traffic are summed, and syslog, trap and
 * wireless-client figures come from per-device count queries. The timeType string picks the store
 * granularity, with the same mapping in every time-based builder. Each content object carries a
 * contentKey and a data array, and data is null when fillTopN finds no values.
 */
package com.drarano.dview8.database.service.report;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.monitor.CPUUtiliDay;
import com.drarano.dview8.common.model.monitor.CPUUtiliHour;
import com.drarano.dview8.common.model.monitor.CPUUtiliMonth;
import com.drarano.dview8.common.model.monitor.CPUUtiliQuarter;
import com.drarano.dview8.common.model.monitor.CPUUtiliWeek;
import com.drarano.dview8.common.model.monitor.MemoryUtiliDay;
import com.drarano.dview8.common.model.monitor.MemoryUtiliHour;
import com.drarano.dview8.common.model.monitor.MemoryUtiliMonth;
import com.drarano.dview8.common.model.monitor.MemoryUtiliQuarter;
import com.drarano.dview8.common.model.monitor.MemoryUtiliWeek;
import com.drarano.dview8.common.model.monitor.PingDay;
import com.drarano.dview8.common.model.monitor.PingHour;
import com.drarano.dview8.common.model.monitor.PingMonth;
import com.drarano.dview8.common.model.monitor.PingQuarter;
import com.drarano.dview8.common.model.monitor.PingWeek;
import com.drarano.dview8.common.model.monitor.PortTrafficDay;
import com.drarano.dview8.common.model.monitor.PortTrafficHourPro;
import com.drarano.dview8.common.model.monitor.PortTrafficMonth;
import com.drarano.dview8.common.model.monitor.PortTrafficQuarter;
import com.drarano.dview8.common.model.monitor.PortTrafficWeek;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesDay;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesHour;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesMonth;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesQuarter;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesWeek;
import com.drarano.dview8.common.model.report.TopNItemData;
import com.drarano.dview8.common.model.report.TopNMakeData;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.event.SysLogDBService;
import com.drarano.dview8.database.service.event.TrapLogDBService;
import com.drarano.dview8.database.service.monitor.CPUUtiliDayDBService;
import com.drarano.dview8.database.service.monitor.CPUUtiliHourDBService;
import com.drarano.dview8.database.service.monitor.CPUUtiliMonthDBService;
import com.drarano.dview8.database.service.monitor.CPUUtiliQuarterDBService;
import com.drarano.dview8.database.service.monitor.CPUUtiliWeekDBService;
import com.drarano.dview8.database.service.monitor.MemoryUtiliDayDBService;
import com.drarano.dview8.database.service.monitor.MemoryUtiliHourDBService;
import com.drarano.dview8.database.service.monitor.MemoryUtiliMonthDBService;
import com.drarano.dview8.database.service.monitor.MemoryUtiliQuarterDBService;
import com.drarano.dview8.database.service.monitor.MemoryUtiliWeekDBService;
import com.drarano.dview8.database.service.statistics.PingDayDBService;
import com.drarano.dview8.database.service.statistics.PingHourDBService;
import com.drarano.dview8.database.service.statistics.PingMonthDBService;
import com.drarano.dview8.database.service.statistics.PingQuarterDBService;
import com.drarano.dview8.database.service.statistics.PingWeekDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficDayDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficHourProDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficMonthDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficQuarterDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficWeekDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliBytesDayDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliBytesHourDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliBytesMonthDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliBytesQuarterDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliBytesWeekDBService;
import com.drarano.dview8.database.service.wireless.WirelessClientDBService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A Spring component whose only fields are constants and injected services. Each call builds its
 * own maps and JSON objects, so calls on this bean share no mutable state here.
 */
@Component
public class DeviceTopNReport {

	/**
	 * These content keys are matched against the caller's contents list and written back as each
	 * result object's contentKey. A client therefore uses the same strings both to ask for a
	 * section and to recognise it in the reply.
	 */
	private static final String responseTimeKey = "responseTime";
	private static final String memoryKey = "memory";
	private static final String cpuKey = "cpu";
	private static final String rxKey = "rx";
	private static final String txKey = "tx";
	private static final String syslogKey = "syslog";
	private static final String trapKey = "trap";
	private static final String clientApKey = "clientAP";

	/** 无线下行 **/
	private static final String wirelessRxKey = "wirelessRx";
	/** 无线上行 **/
	private static final String wirelessTxKey = "wirelessTx";

	/**
	 * Supplies a map from device id to syslog event count for the window, read by buildSyslog.
	 */
	@Autowired
	private SysLogDBService syslogService;

	/**
	 * Supplies a map from device id to trap count for the window, read by buildTrap.
	 */
	@Autowired
	private TrapLogDBService trapLogService;

	/**
	 * Used once per report to turn the requested ids into Device records, which name and identify
	 * every output row.
	 */
	@Autowired
	private DeviceDBService deviceService;

	/**
	 * CPU stores, one per granularity. buildCpu calls exactly one of them per request, chosen by
	 * timeType: Day, Week, Month or Quarter, with Hour for every other value.
	 */
	@Autowired
	private CPUUtiliHourDBService cpuUtiliHourService;
	@Autowired
	private CPUUtiliDayDBService cpuUtiliDayService;
	@Autowired
	private CPUUtiliMonthDBService cpuUtiliMonthService;
	@Autowired
	private CPUUtiliWeekDBService cpuUtiliWeekService;
	@Autowired
	private CPUUtiliQuarterDBService cpuUtiliQuarterService;

	/**
	 * Memory stores, chosen by timeType with the same mapping as the CPU stores.
	 */
	@Autowired
	private MemoryUtiliDayDBService memoryUtiliDayService;
	@Autowired
	private MemoryUtiliHourDBService memoryUtiliHourService;
	@Autowired
	private MemoryUtiliMonthDBService memoryUtiliMonthService;
	@Autowired
	private MemoryUtiliWeekDBService memoryUtiliWeekService;
	@Autowired
	private MemoryUtiliQuarterDBService memoryUtiliQuarterService;

	/**
	 * Port traffic stores. buildPortTraffic queries one of them per request, and that single query
	 * serves both the rx and the tx ranking.
	 */
	@Autowired
	private PortTrafficHourProDBService portTrafficHourService;
	@Autowired
	private PortTrafficDayDBService portTrafficDayService;
	@Autowired
	private PortTrafficWeekDBService portTrafficWeekService;
	@Autowired
	private PortTrafficMonthDBService portTrafficMonthService;
	@Autowired
	private PortTrafficQuarterDBService portTrafficQuarterService;

	/**
	 * Ping stores that feed buildResponseTime. They use the same timeType mapping, and the Hour
	 * store is also the fallback here.
	 */
	@Autowired
	private PingHourDBService pingHourService;
	@Autowired
	private PingDayDBService pingDayService;
	@Autowired
	private PingWeekDBService pingWeekService;
	@Autowired
	private PingMonthDBService pingMonthService;
	@Autowired
	private PingQuarterDBService pingQuarterService;

	/**
	 * Supplies client counts grouped by AP id, which buildClientAp matches against device ids.
	 */
	@Autowired
	private WirelessClientDBService wirelessClientService;

	/**
	 * Wireless byte stores queried by buildWirelessTraffic. As with port traffic, one query serves
	 * both the received and the transmitted ranking.
	 */
	@Autowired
	private WLANUtiliBytesHourDBService wlanUtiliBytesHourService;

	@Autowired
	private WLANUtiliBytesDayDBService wlanUtiliBytesDayService;

	@Autowired
	private WLANUtiliBytesWeekDBService wlanUtiliBytesWeekService;

	@Autowired
	private WLANUtiliBytesMonthDBService wlanUtiliBytesMonthService;

	@Autowired
	private WLANUtiliBytesQuarterDBService wlanUtiliBytesQuarterService;

	/**
	 * Entry point. It returns a JSONArray whose first element is {"devices": [...]}, followed by
	 * one object per recognised content key, in the order the keys appear in contents.
	 * Unrecognised keys are skipped. A key listed twice produces two entries: a repeated cpu key
	 * runs buildCpu again, while a repeated traffic key adds the same precomputed object again.
	 */
	public JSONArray report(List<String> deviceIdList, List<String> contents, Date startTime, Date endTime,
			String timeType) {
		JSONArray result = new JSONArray();
		// With no contents or no device ids there is nothing to query, so the caller gets an empty
		// array, not even the devices element.
		if (Utils.isEmpty(contents) || Utils.isEmpty(deviceIdList)) {
			return result;
		}
		// Only the listed fields are requested, and they are the ones later read for names, ids,
		// IPs, MACs, sites and networks. A field read elsewhere must be added here as well.
		List<Device> deviceInfos = this.deviceService.queryIn(deviceIdList, "ipAddr", "id", "sysName", "macAddr",
				"siteName", "networkName");
		// None of the ids matched a device, so an empty array is returned. Every builder iterates
		// this device set, so none could produce rows anyway.
		if (Utils.isEmpty(deviceInfos)) {
			return result;
		}
		// Utils.makeDevices may replace the list. The returned list is what goes into both the
		// devices element and the id map.
		deviceInfos = Utils.makeDevices(deviceInfos);
		// This id-to-device map drives every builder: its key set is the id list passed to each
		// store query, and only ids present here can appear in any ranking. Devices with the same
		// id collapse to the last one put.
		HashMap<String, Device> deviceRelate = new HashMap<>();
		for (Device device : deviceInfos) {
			deviceRelate.put(device.getId(), device);
		}

		// The devices element is always added first, ahead of any content object, so a consumer
		// can read index 0 as the device list.
		JSONObject deviceJson = new JSONObject();
		deviceJson.put("devices", deviceInfos);
		result.add(deviceJson);

		// These maps stay null unless a traffic key was requested. The loop below checks for null
		// before reading them.
		Map<String, JSONObject> portTrafficJsonObject = null;
		Map<String, JSONObject> wirelessTrafficJsonObject = null;

		// Rx and tx are computed together by one store query, so the work is done once here and
		// not once per key in the loop. This check uses exact-case contains while the loop uses
		// equalsIgnoreCase. A key that differs only in case leaves the map null, and the loop then
		// adds nothing for it.
		if (contents.contains(rxKey) || contents.contains(txKey)) {
			portTrafficJsonObject = buildPortTraffic(deviceRelate, startTime, endTime, timeType, contents);
		}

		// The same single-query approach is used for the received and transmitted wireless
		// rankings. It has the same exact-case check as the port traffic precompute.
		if (contents.contains(wirelessRxKey) || contents.contains(wirelessTxKey)) {
			wirelessTrafficJsonObject = buildWirelessTraffic(deviceRelate, startTime, endTime, timeType, contents);
		}

		// Each content string is handled by the first key it matches, ignoring case, and then the
		// loop continues. The output order follows contents, not the order of these checks.
		for (String content : contents) {
			if (cpuKey.equalsIgnoreCase(content)) {
				JSONObject jsonItem = buildCpu(deviceRelate, startTime, endTime, timeType);
				result.add(jsonItem);
				continue;
			}

			// Memory ranking, averaged per device like CPU.
			if (memoryKey.equalsIgnoreCase(content)) {
				JSONObject jsonItem = buildMemory(deviceRelate, startTime, endTime, timeType);
				result.add(jsonItem);
				continue;
			}

			// Response time ranking, drawn from the ping stores and averaged per device.
			if (responseTimeKey.equalsIgnoreCase(content)) {
				JSONObject jsonItem = buildResponseTime(deviceRelate, startTime, endTime, timeType);
				result.add(jsonItem);
				continue;
			}

			// The client-per-AP ranking takes no timeType. Its counts come from a query that
			// receives only the device ids.
			if (clientApKey.equalsIgnoreCase(content)) {
				JSONObject jsonItem = buildClientAp(deviceRelate, startTime, endTime);
				result.add(jsonItem);
				continue;
			}

			// The result is taken from the precomputed map and not rebuilt. If the map is null,
			// nothing is added for this key.
			if (rxKey.equalsIgnoreCase(content)) {
				if (portTrafficJsonObject != null) {
					JSONObject jsonItem = portTrafficJsonObject.get(rxKey);
					result.add(jsonItem);
				}
				continue;
			}

			// The tx half of the same port traffic result read for rx.
			if (txKey.equalsIgnoreCase(content)) {
				if (portTrafficJsonObject != null) {
					JSONObject jsonItem = portTrafficJsonObject.get(txKey);
					result.add(jsonItem);
				}
				continue;
			}

			// The received half of the wireless result built once before the loop.
			if (wirelessRxKey.equalsIgnoreCase(content)) {
				if (wirelessTrafficJsonObject != null) {
					JSONObject jsonItem = wirelessTrafficJsonObject.get(wirelessRxKey);
					result.add(jsonItem);
				}
				continue;
			}

			// The transmitted half of the same wireless result.
			if (wirelessTxKey.equalsIgnoreCase(content)) {
				if (wirelessTrafficJsonObject != null) {
					JSONObject jsonItem = wirelessTrafficJsonObject.get(wirelessTxKey);
					result.add(jsonItem);
				}
				continue;
			}

			// Trap counts per device for the window, sorted highest first.
			if (trapKey.equalsIgnoreCase(content)) {
				JSONObject jsonItem = buildTrap(deviceRelate, startTime, endTime);
				result.add(jsonItem);
				continue;
			}

			// Syslog counts per device for the window, sorted highest first.
			if (syslogKey.equalsIgnoreCase(content)) {
				JSONObject jsonItem = buildSyslog(deviceRelate, startTime, endTime);
				result.add(jsonItem);
				continue;
			}
		}
		return result;
	}

	/**
	 * Averages response time per device over every sample in the window and ranks the devices. The
	 * timeType mapping is M15/Daily to Day, TwoH/Weekly to Week, EightH/Monthly to Month and OneD
	 * to Quarter. Any other value, including null, uses the Hour store.
	 */
	private JSONObject buildResponseTime(Map<String, Device> deviceRelate, Date startTime, Date endTime,
			String timeType) {
		JSONObject json = new JSONObject();
		// Maps device id to a running sum and sample count. fillTopN divides the sum by the count,
		// which is always at least 1 for any id present, because every put follows an increment.
		HashMap<String, TopNMakeData> topNHelper = new HashMap<String, TopNMakeData>();

		ArrayList<String> deviceIdsString = new ArrayList<String>(deviceRelate.keySet());

		// Summary stores expose responseTimeAvg, so each row contributes one per-period average
		// and the result is an average of those averages.
		if ("M15".equals(timeType) || "Daily".equals(timeType)) {
			List<PingDay> cputResult = pingDayService.queryResponseTime(deviceIdsString, startTime, endTime, "deviceId",
					"responseTimeAvg");
			for (PingDay monitor : cputResult) {
				// Rows with no value or no device id are dropped and do not raise the count, so
				// gaps do not pull the average down.
				if (monitor.getResponseTimeAvg() == null || Utils.isEmpty(monitor.getDeviceId())) {
					continue;
				}
				TopNMakeData topNMakeData = null;
				if (topNHelper.get(monitor.getDeviceId()) == null) {
					topNMakeData = new TopNMakeData();
				} else {
					topNMakeData = topNHelper.get(monitor.getDeviceId());
				}
				// longValue drops any fractional part before adding, so a row of 12.7 contributes
				// 12 to the sum.
				topNMakeData.setValue(topNMakeData.getValue() + monitor.getResponseTimeAvg().longValue());
				topNMakeData.setCount(topNMakeData.getCount() + 1);
				topNHelper.put(monitor.getDeviceId(), topNMakeData);
			}
		} else if ("TwoH".equals(timeType) || "Weekly".equals(timeType)) {
			// Week-granularity rows, handled the same way as the Day branch.
			List<PingWeek> cputResult = pingWeekService.queryResponseTime(deviceIdsString, startTime, endTime,
					"deviceId", "responseTimeAvg");
			for (PingWeek monitor : cputResult) {
				if (monitor.getResponseTimeAvg() == null || Utils.isEmpty(monitor.getDeviceId())) {
					continue;
				}
				TopNMakeData topNMakeData = null;
				if (topNHelper.get(monitor.getDeviceId()) == null) {
					topNMakeData = new TopNMakeData();
				} else {
					topNMakeData = topNHelper.get(monitor.getDeviceId());
				}
				topNMakeData.setValue(topNMakeData.getValue() + monitor.getResponseTimeAvg().longValue());
				topNMakeData.setCount(topNMakeData.getCount() + 1);
				topNHelper.put(monitor.getDeviceId(), topNMakeData);
			}

		} else if ("EightH".equals(timeType) || "Monthly".equals(timeType)) {
			// Month-granularity rows, handled the same way as the Day branch.
			List<PingMonth> cputResult = pingMonthService.queryResponseTime(deviceIdsString, startTime, endTime,
					"deviceId", "responseTimeAvg");
			for (PingMonth monitor : cputResult) {
				if (monitor.getResponseTimeAvg() == null || Utils.isEmpty(monitor.getDeviceId())) {
					continue;
				}
				TopNMakeData topNMakeData = null;
				if (topNHelper.get(monitor.getDeviceId()) == null) {
					topNMakeData = new TopNMakeData();
				} else {
					topNMakeData = topNHelper.get(monitor.getDeviceId());
				}
				topNMakeData.setValue(topNMakeData.getValue() + monitor.getResponseTimeAvg().longValue());
				topNMakeData.setCount(topNMakeData.getCount() + 1);
				topNHelper.put(monitor.getDeviceId(), topNMakeData);
			}

		} else if ("OneD".equals(timeType)) {
			// OneD reads the Quarter store, with the same per-row handling as the other summary
			// branches.
			List<PingQuarter> cputResult = pingQuarterService.queryResponseTime(deviceIdsString, startTime, endTime,
					"deviceId", "responseTimeAvg");
			for (PingQuarter monitor : cputResult) {
				if (monitor.getResponseTimeAvg() == null || Utils.isEmpty(monitor.getDeviceId())) {
					continue;
				}
				TopNMakeData topNMakeData = null;
				if (topNHelper.get(monitor.getDeviceId()) == null) {
					topNMakeData = new TopNMakeData();
				} else {
					topNMakeData = topNHelper.get(monitor.getDeviceId());
				}
				topNMakeData.setValue(topNMakeData.getValue() + monitor.getResponseTimeAvg().longValue());
				topNMakeData.setCount(topNMakeData.getCount() + 1);
				topNHelper.put(monitor.getDeviceId(), topNMakeData);
			}

		} else {
			// This is the fallback for any other timeType, including null. The Hour store is read
			// through its responseTime column, not an average column, so each row is one raw
			// sample.
			List<PingHour> cputResult = pingHourService.queryResponseTime(deviceIdsString, startTime, endTime,
					"deviceId", "responseTime");
			for (PingHour monitor : cputResult) {
				if (monitor.getResponseTime() == null || Utils.isEmpty(monitor.getDeviceId())) {
					continue;
				}
				TopNMakeData topNMakeData = null;
				if (topNHelper.get(monitor.getDeviceId()) == null) {
					topNMakeData = new TopNMakeData();
				} else {
					topNMakeData = topNHelper.get(monitor.getDeviceId());
				}
				// Example: raw samples of 10, 20 and 30 for one device, accumulated into a fresh
				// TopNMakeData, give a value of 60 and a count of 3. fillTopN then reports 20.
				topNMakeData.setValue(topNMakeData.getValue() + monitor.getResponseTime());
				topNMakeData.setCount(topNMakeData.getCount() + 1);
				topNHelper.put(monitor.getDeviceId(), topNMakeData);
			}
		}
		// With average set to true, the sum is divided by the count before ranking.
		fillTopN(json, responseTimeKey, deviceRelate, topNHelper, true);

		return json;
	}

	/**
	 * CPU ranking, with the same store mapping and accumulate-then-average pattern as
	 * buildResponseTime. Summary stores are read through avgValue, and the Hour store through
	 * value.
	 */
	private JSONObject buildCpu(Map<String, Device> deviceRelate, Date startTime, Date endTime, String timeType) {
		JSONObject json = new JSONObject();
		HashMap<String, TopNMakeData> topNHelper = new HashMap<String, TopNMakeData>();

		ArrayList<String> deviceIdsString = new ArrayList<String>(deviceRelate.keySet());

		// Each Day row adds its avgValue unchanged, with no truncation, unlike the ping branches.
		if ("M15".equals(timeType) || "Daily".equals(timeType)) {
			List<CPUUtiliDay> cputResult = cpuUtiliDayService.queryMonitor(deviceIdsString, startTime, endTime,
					"deviceId", "avgValue");
			for (CPUUtiliDay monitor : cputResult) {
				if (monitor.getAvgValue() == null || Utils.isEmpty(monitor.getDeviceId())) {
					continue;
				}
				TopNMakeData topNMakeData = null;
				if (topNHelper.get(monitor.getDeviceId()) == null) {
					topNMakeData = new TopNMakeData();
				} else {
					topNMakeData = topNHelper.get(monitor.getDeviceId());
				}
				topNMakeData.setValue(topNMakeData.getValue() + monitor.getAvgValue());
				topNMakeData.setCount(topNMakeData.getCount() + 1);
				topNHelper.put(monitor.getDeviceId(), topNMakeData);
			}
		} else if ("TwoH".equals(timeType) || "Weekly".equals(timeType)) {
			// Week store, with the same accumulation as the Day branch.
			List<CPUUtiliWeek> cputResult = this.cpuUtiliWeekService.queryMonitor(deviceIdsString, startTime, endTime,
					"deviceId", "avgValue");
			for (CPUUtiliWeek monitor : cputResult) {
				if (monitor.getAvgValue() == null || Utils.isEmpty(monitor.getDeviceId())) {
					continue;
				}
				TopNMakeData topNMakeData = null;
				if (topNHelper.get(monitor.getDeviceId()) == null) {
					topNMakeData = new TopNMakeData();
				} else {
					topNMakeData = topNHelper.get(monitor.getDeviceId());
				}
				topNMakeData.setValue(topNMakeData.getValue() + monitor.getAvgValue());
				topNMakeData.setCount(topNMakeData.getCount() + 1);
				topNHelper.put(monitor.getDeviceId(), topNMakeData);
			}

		} else if ("EightH".equals(timeType) || "Monthly".equals(timeType)) {
			// Month store, with the same accumulation as the Day branch.
			List<CPUUtiliMonth> cputResult = this.cpuUtiliMonthService.queryMonitor(deviceIdsString, startTime, endTime,
					"deviceId", "avgValue");
			for (CPUUtiliMonth monitor : cputResult) {
				if (monitor.getAvgValue() == null || Utils.isEmpty(monitor.getDeviceId())) {
					continue;
				}
				TopNMakeData topNMakeData = null;
				if (topNHelper.get(monitor.getDeviceId()) == null) {
					topNMakeData = new TopNMakeData();
				} else {
					topNMakeData = topNHelper.get(monitor.getDeviceId());
				}
				topNMakeData.setValue(topNMakeData.getValue() + monitor.getAvgValue());
				topNMakeData.setCount(topNMakeData.getCount() + 1);
				topNHelper.put(monitor.getDeviceId(), topNMakeData);
			}

		} else if ("OneD".equals(timeType)) {
			// OneD maps to the Quarter store.
			List<CPUUtiliQuarter> cputResult = this.cpuUtiliQuarterService.queryMonitor(deviceIdsString, startTime,
					endTime, "deviceId", "avgValue");
			for (CPUUtiliQuarter monitor : cputResult) {
				if (monitor.getAvgValue() == null || Utils.isEmpty(monitor.getDeviceId())) {
					continue;
				}
				TopNMakeData topNMakeData = null;
				if (topNHelper.get(monitor.getDeviceId()) == null) {
					topNMakeData = new TopNMakeData();
				} else {
					topNMakeData = topNHelper.get(monitor.getDeviceId());
				}
				topNMakeData.setValue(topNMakeData.getValue() + monitor.getAvgValue());
				topNMakeData.setCount(topNMakeData.getCount() + 1);
				topNHelper.put(monitor.getDeviceId(), topNMakeData);
			}

		} else {
			// Fallback Hour store. The requested column is value, not avgValue, to match the
			// getter read in the loop.
			List<CPUUtiliHour> cputResult = this.cpuUtiliHourService.queryMonitor(deviceIdsString, startTime, endTime,
					"deviceId", "value");
			for (CPUUtiliHour monitor : cputResult) {
				if (monitor.getValue() == null || Utils.isEmpty(monitor.getDeviceId())) {
					continue;
				}
				TopNMakeData topNMakeData = null;
				if (topNHelper.get(monitor.getDeviceId()) == null) {
					topNMakeData = new TopNMakeData();
				} else {
					topNMakeData = topNHelper.get(monitor.getDeviceId());
				}
				// Here the hourly value passes through longValue before it is added, so any
				// fraction is dropped. For example, 45.9 percent contributes 45.
				topNMakeData.setValue(topNMakeData.getValue() + monitor.getValue().longValue());
				topNMakeData.setCount(topNMakeData.getCount() + 1);
				topNHelper.put(monitor.getDeviceId(), topNMakeData);
			}
		}
		// The average over sample count makes devices with different numbers of rows comparable.
		fillTopN(json, cpuKey, deviceRelate, topNHelper, true);
		return json;
	}

	/**
	 * Memory ranking, built exactly like buildCpu but from the memory stores.
	 */
	private JSONObject buildMemory(Map<String, Device> deviceRelate, Date startTime, Date endTime, String timeType) {
		JSONObject json = new JSONObject();
		HashMap<String, TopNMakeData> topNHelper = new HashMap<String, TopNMakeData>();

		ArrayList<String> deviceIdsString = new ArrayList<String>(deviceRelate.keySet());

		// Day store rows contribute their avgValue, and the count tracks how many rows were added.
		if ("M15".equals(timeType) || "Daily".equals(timeType)) {
			List<MemoryUtiliDay> memResult = this.memoryUtiliDayService.queryMonitor(deviceIdsString, startTime,
					endTime, "deviceId", "avgValue");

			for (MemoryUtiliDay monitor : memResult) {
				if (monitor.getAvgValue() == null || Utils.isEmpty(monitor.getDeviceId())) {
					continue;
				}
				TopNMakeData topNMakeData = null;
				if (topNHelper.get(monitor.getDeviceId()) == null) {
					topNMakeData = new TopNMakeData();
				} else {
					topNMakeData = topNHelper.get(monitor.getDeviceId());
				}
				topNMakeData.setValue(topNMakeData.getValue() + monitor.getAvgValue());
				topNMakeData.setCount(topNMakeData.getCount() + 1);
				topNHelper.put(monitor.getDeviceId(), topNMakeData);
			}

		} else if ("TwoH".equals(timeType) || "Weekly".equals(timeType)) {
			// Week store, with the same accumulation.
			List<MemoryUtiliWeek> memResult = this.memoryUtiliWeekService.queryMonitor(deviceIdsString, startTime,
					endTime, "deviceId", "avgValue");
			for (MemoryUtiliWeek monitor : memResult) {
				if (monitor.getAvgValue() == null || Utils.isEmpty(monitor.getDeviceId())) {
					continue;
				}
				TopNMakeData topNMakeData = null;
				if (topNHelper.get(monitor.getDeviceId()) == null) {
					topNMakeData = new TopNMakeData();
				} else {
					topNMakeData = topNHelper.get(monitor.getDeviceId());
				}
				topNMakeData.setValue(topNMakeData.getValue() + monitor.getAvgValue());
				topNMakeData.setCount(topNMakeData.getCount() + 1);
				topNHelper.put(monitor.getDeviceId(), topNMakeData);
			}

		} else if ("EightH".equals(timeType) || "Monthly".equals(timeType)) {
			// Month store, with the same accumulation.
			List<MemoryUtiliMonth> memResult = this.memoryUtiliMonthService.queryMonitor(deviceIdsString, startTime,
					endTime, "deviceId", "avgValue");
			for (MemoryUtiliMonth monitor : memResult) {
				if (monitor.getAvgValue() == null || Utils.isEmpty(monitor.getDeviceId())) {
					continue;
				}
				TopNMakeData topNMakeData = null;
				if (topNHelper.get(monitor.getDeviceId()) == null) {
					topNMakeData = new TopNMakeData();
				} else {
					topNMakeData = topNHelper.get(monitor.getDeviceId());
				}
				topNMakeData.setValue(topNMakeData.getValue() + monitor.getAvgValue());
				topNMakeData.setCount(topNMakeData.getCount() + 1);
				topNHelper.put(monitor.getDeviceId(), topNMakeData);
			}

		} else if ("OneD".equals(timeType)) {
			// OneD maps to the Quarter store.
			List<MemoryUtiliQuarter> memResult = this.memoryUtiliQuarterService.queryMonitor(deviceIdsString, startTime,
					endTime, "deviceId", "avgValue");
			for (MemoryUtiliQuarter monitor : memResult) {
				if (monitor.getAvgValue() == null || Utils.isEmpty(monitor.getDeviceId())) {
					continue;
				}
				TopNMakeData topNMakeData = null;
				if (topNHelper.get(monitor.getDeviceId()) == null) {
					topNMakeData = new TopNMakeData();
				} else {
					topNMakeData = topNHelper.get(monitor.getDeviceId());
				}
				topNMakeData.setValue(topNMakeData.getValue() + monitor.getAvgValue());
				topNMakeData.setCount(topNMakeData.getCount() + 1);
				topNHelper.put(monitor.getDeviceId(), topNMakeData);
			}

		} else {
			// Fallback Hour store, read through its value column. Any fraction is dropped by
			// longValue.
			List<MemoryUtiliHour> memResult = this.memoryUtiliHourService.queryMonitor(deviceIdsString, startTime,
					endTime, "deviceId", "value");
			for (MemoryUtiliHour monitor : memResult) {
				if (monitor.getValue() == null || Utils.isEmpty(monitor.getDeviceId())) {
					continue;
				}
				TopNMakeData topNMakeData = null;
				if (topNHelper.get(monitor.getDeviceId()) == null) {
					topNMakeData = new TopNMakeData();
				} else {
					topNMakeData = topNHelper.get(monitor.getDeviceId());
				}
				topNMakeData.setValue(topNMakeData.getValue() + monitor.getValue().longValue());
				topNMakeData.setCount(topNMakeData.getCount() + 1);
				topNHelper.put(monitor.getDeviceId(), topNMakeData);
			}
		}
		// Averaged like CPU, so the ranking is by mean memory use per device over the window.
		fillTopN(json, memoryKey, deviceRelate, topNHelper, true);
		return json;
	}

	/**
	 * Sums inbound and outbound octets per device from a single store query and returns two ranked
	 * objects, keyed rx and tx. The counts are not incremented and fillTopN is called without
	 * averaging, so each value is a plain total over all returned rows.
	 */
	private Map<String, JSONObject> buildPortTraffic(Map<String, Device> deviceRelate, Date startTime, Date endTime,
			String timeType, List<String> contents) {
		// The map returned when neither direction was requested stays empty.
		Map<String, JSONObject> result = new HashMap<String, JSONObject>();

		// deviceId is always requested first, because every row is grouped by it.
		List<String> fields = new ArrayList<>();
		fields.add("deviceId");
		// report only calls this when rx or tx is present, so this return is a guard for other
		// callers.
		if (!contents.contains(rxKey) && !contents.contains(txKey)) {
			return result;
		} else {
			if (contents.contains(rxKey)) {
				// The column names chosen here must match the getters read below. The hour branch
				// reads the Diff columns, and the Day, Week, Month and Quarter branches read the
				// Sum columns. A null timeType reads the Hour store, so it takes the Diff columns
				// as REAL does.
				if (timeType == null || timeType.equals("REAL")) {
					fields.add("ifInOctetsDiff");
				} else {
					fields.add("ifInOctetsSum");
				}
			}

			if (contents.contains(txKey)) {
				if (timeType == null || timeType.equals("REAL")) {
					fields.add("ifOutOctetsDiff");
				} else {
					fields.add("ifOutOctetsSum");
				}
			}
		}

		// The column list becomes the varargs projection for the store query. Only the requested
		// directions are fetched.
		String[] fieldsArray = fields.toArray(new String[fields.size()]);

		// Both result objects are always created and filled, even if only one direction was
		// requested. report then reads only the key it was asked for.
		JSONObject jsonTx = new JSONObject();
		JSONObject jsonRx = new JSONObject();

		HashMap<String, TopNMakeData> topNHelperTx = new HashMap<String, TopNMakeData>();
		HashMap<String, TopNMakeData> topNHelperRx = new HashMap<String, TopNMakeData>();

		ArrayList<String> deviceIdsString = new ArrayList<String>(deviceRelate.keySet());

		// Day rows expose per-period sums, which are added up across rows.
		if ("M15".equals(timeType) || "Daily".equals(timeType)) {
			List<PortTrafficDay> monitorResult = portTrafficDayService.queryPortTraffic(deviceIdsString, startTime,
					endTime, fieldsArray);
			for (PortTrafficDay portTraffic : monitorResult) {
				// Null rows and rows without a device id are skipped, since they cannot be
				// attributed to a device.
				if (portTraffic == null) {
					continue;
				}
				if (portTraffic.getDeviceId() == null) {
					continue;
				}
				String deviceId = portTraffic.getDeviceId();
				// The direction whose column was not requested is skipped through this null check
				// when its getter returns null.
				if (portTraffic.getIfOutOctetsSum() != null) {
					TopNMakeData topNMakeData = null;
					if (topNHelperTx.get(deviceId) == null) {
						topNMakeData = new TopNMakeData();
					} else {
						topNMakeData = topNHelperTx.get(deviceId);
					}

					// Example: two Day rows with 1000 and 500 outbound octets give the device a tx
					// value of 1500.
					topNMakeData.setValue(topNMakeData.getValue() + portTraffic.getIfOutOctetsSum());
					topNHelperTx.put(deviceId, topNMakeData);
				}
				if (portTraffic.getIfInOctetsSum() != null) {
					TopNMakeData topNMakeData = null;
					if (topNHelperRx.get(deviceId) == null) {
						topNMakeData = new TopNMakeData();
					} else {
						topNMakeData = topNHelperRx.get(deviceId);
					}

					topNMakeData.setValue(topNMakeData.getValue() + portTraffic.getIfInOctetsSum());
					topNHelperRx.put(deviceId, topNMakeData);
				}
			}
		} else if ("TwoH".equals(timeType) || "Weekly".equals(timeType)) {
			// Week store, summed the same way as the Day branch.
			List<PortTrafficWeek> monitorResult = portTrafficWeekService.queryPortTraffic(deviceIdsString, startTime,
					endTime, fieldsArray);
			for (PortTrafficWeek portTraffic : monitorResult) {
				if (portTraffic == null) {
					continue;
				}
				if (portTraffic.getDeviceId() == null) {
					continue;
				}
				String deviceId = portTraffic.getDeviceId();
				if (portTraffic.getIfOutOctetsSum() != null) {
					TopNMakeData topNMakeData = null;
					if (topNHelperTx.get(deviceId) == null) {
						topNMakeData = new TopNMakeData();
					} else {
						topNMakeData = topNHelperTx.get(deviceId);
					}

					topNMakeData.setValue(topNMakeData.getValue() + portTraffic.getIfOutOctetsSum());
					topNHelperTx.put(deviceId, topNMakeData);
				}
				if (portTraffic.getIfInOctetsSum() != null) {
					TopNMakeData topNMakeData = null;
					if (topNHelperRx.get(deviceId) == null) {
						topNMakeData = new TopNMakeData();
					} else {
						topNMakeData = topNHelperRx.get(deviceId);
					}

					topNMakeData.setValue(topNMakeData.getValue() + portTraffic.getIfInOctetsSum());
					topNHelperRx.put(deviceId, topNMakeData);
				}
			}
		} else if ("EightH".equals(timeType) || "Monthly".equals(timeType)) {
			// Month store, summed the same way.
			List<PortTrafficMonth> monitorResult = portTrafficMonthService.queryPortTraffic(deviceIdsString, startTime,
					endTime, fieldsArray);
			for (PortTrafficMonth portTraffic : monitorResult) {
				if (portTraffic == null) {
					continue;
				}
				if (portTraffic.getDeviceId() == null) {
					continue;
				}
				String deviceId = portTraffic.getDeviceId();
				if (portTraffic.getIfOutOctetsSum() != null) {
					TopNMakeData topNMakeData = null;
					if (topNHelperTx.get(deviceId) == null) {
						topNMakeData = new TopNMakeData();
					} else {
						topNMakeData = topNHelperTx.get(deviceId);
					}

					topNMakeData.setValue(topNMakeData.getValue() + portTraffic.getIfOutOctetsSum());
					topNHelperTx.put(deviceId, topNMakeData);
				}
				if (portTraffic.getIfInOctetsSum() != null) {
					TopNMakeData topNMakeData = null;
					if (topNHelperRx.get(deviceId) == null) {
						topNMakeData = new TopNMakeData();
					} else {
						topNMakeData = topNHelperRx.get(deviceId);
					}

					topNMakeData.setValue(topNMakeData.getValue() + portTraffic.getIfInOctetsSum());
					topNHelperRx.put(deviceId, topNMakeData);
				}
			}
		} else if ("OneD".equals(timeType)) {
			// OneD maps to the Quarter store.
			List<PortTrafficQuarter> monitorResult = portTrafficQuarterService.queryPortTraffic(deviceIdsString,
					startTime, endTime, fieldsArray);
			for (PortTrafficQuarter portTraffic : monitorResult) {
				if (portTraffic == null) {
					continue;
				}
				if (portTraffic.getDeviceId() == null) {
					continue;
				}
				String deviceId = portTraffic.getDeviceId();
				if (portTraffic.getIfOutOctetsSum() != null) {
					TopNMakeData topNMakeData = null;
					if (topNHelperTx.get(deviceId) == null) {
						topNMakeData = new TopNMakeData();
					} else {
						topNMakeData = topNHelperTx.get(deviceId);
					}

					topNMakeData.setValue(topNMakeData.getValue() + portTraffic.getIfOutOctetsSum());
					topNHelperTx.put(deviceId, topNMakeData);
				}
				if (portTraffic.getIfInOctetsSum() != null) {
					TopNMakeData topNMakeData = null;
					if (topNHelperRx.get(deviceId) == null) {
						topNMakeData = new TopNMakeData();
					} else {
						topNMakeData = topNHelperRx.get(deviceId);
					}

					topNMakeData.setValue(topNMakeData.getValue() + portTraffic.getIfInOctetsSum());
					topNHelperRx.put(deviceId, topNMakeData);
				}
			}
		} else {
			// Fallback Hour store, read through the Diff getters that the column choice above
			// requests for null or REAL.
			List<PortTrafficHourPro> monitorResult = portTrafficHourService.queryPortTraffic(deviceIdsString, startTime,
					endTime, fieldsArray);
			for (PortTrafficHourPro portTraffic : monitorResult) {
				if (portTraffic == null) {
					continue;
				}
				if (portTraffic.getDeviceId() == null) {
					continue;
				}
				String deviceId = portTraffic.getDeviceId();
				if (portTraffic.getIfOutOctetsDiff() != null) {
					TopNMakeData topNMakeData = null;
					if (topNHelperTx.get(deviceId) == null) {
						topNMakeData = new TopNMakeData();
					} else {
						topNMakeData = topNHelperTx.get(deviceId);
					}

					// Each hourly row adds its outbound difference, so the result is the total
					// over the window.
					topNMakeData.setValue(topNMakeData.getValue() + portTraffic.getIfOutOctetsDiff());
					topNHelperTx.put(deviceId, topNMakeData);
				}
				if (portTraffic.getIfInOctetsDiff() != null) {
					TopNMakeData topNMakeData = null;
					if (topNHelperRx.get(deviceId) == null) {
						topNMakeData = new TopNMakeData();
					} else {
						topNMakeData = topNHelperRx.get(deviceId);
					}

					topNMakeData.setValue(topNMakeData.getValue() + portTraffic.getIfInOctetsDiff());
					topNHelperRx.put(deviceId, topNMakeData);
				}
			}
		}
		// Averaging is off for both directions, so totals are ranked directly. The tx and rx
		// helpers are separate, so a device can appear in one ranking and not the other.
		fillTopN(jsonTx, txKey, deviceRelate, topNHelperTx, false);
		fillTopN(jsonRx, rxKey, deviceRelate, topNHelperRx, false);

		// Both directions are keyed by the content constants, which report looks up.
		result.put(rxKey, jsonRx);
		result.put(txKey, jsonTx);

		return result;
	}

	/**
	 * Ranks devices by syslog event count in the window. Devices with no entry in the count map
	 * are left out instead of being shown with zero.
	 */
	private JSONObject buildSyslog(Map<String, Device> deviceRelate, Date startTime, Date endTime) {
		JSONObject json = new JSONObject();
		JSONArray json_arr = new JSONArray();
		ArrayList<String> deviceIdsString = new ArrayList<String>(deviceRelate.keySet());
		// One query returns counts for all device ids at once, keyed by device id.
		Map<String, Long> sylogResult = this.syslogService.countSyslogEvent(deviceIdsString, startTime, endTime);

		// Iterating the device map, not the count map, limits the output to devices loaded by
		// report.
		for (String id : deviceRelate.keySet()) {
			Long amount = sylogResult.get(id);
			if (amount == null) {
				continue;
			}
			JSONObject jsonObject = new JSONObject();
			Device device = deviceRelate.get(id);
			if (device != null) {
				jsonObject.put("deviceName", device.getSysName());
				jsonObject.put("deviceId", device.getId());
				jsonObject.put("deviceIP", device.getIpAddr());
				jsonObject.put("value", amount);

				json_arr.add(jsonObject);
			}
		}

		// Sorts by value, highest first. For example, counts of 3, 12 and 7 are listed as 12, 7,
		// 3.
		json_arr.sort(Comparator.comparing((Object obj) -> ((JSONObject) obj).getBigDecimal("value")).reversed());
		// Unlike fillTopN, data here is an empty array, not null, when no device has a count.
		json.put("contentKey", syslogKey);
		json.put("data", json_arr);
		return json;
	}

	/**
	 * Trap counterpart of buildSyslog, with the same shape, filtering and descending sort.
	 */
	private JSONObject buildTrap(Map<String, Device> deviceRelate, Date startTime, Date endTime) {
		JSONObject json = new JSONObject();
		JSONArray json_arr = new JSONArray();

		ArrayList<String> deviceIdsString = new ArrayList<String>(deviceRelate.keySet());
		// One query returns counts for every requested device, keyed by device id.
		Map<String, Long> trapResult = this.trapLogService.countTrapLog(deviceIdsString, startTime, endTime);

		for (String id : deviceRelate.keySet()) {
			Long amount = trapResult.get(id);
			if (amount == null) {
				continue;
			}
			JSONObject jsonObject = new JSONObject();
			Device device = deviceRelate.get(id);
			if (device != null) {
				jsonObject.put("deviceName", device.getSysName());
				jsonObject.put("deviceIP", device.getIpAddr());
				jsonObject.put("deviceId", device.getId());
				jsonObject.put("value", amount);

				json_arr.add(jsonObject);
			}
		}

		// Sorts highest count first, and data stays empty when no device has a count.
		json_arr.sort(Comparator.comparing((Object obj) -> ((JSONObject) obj).getBigDecimal("value")).reversed());
		json.put("contentKey", trapKey);
		json.put("data", json_arr);
		return json;
	}

	/**
	 * Ranks devices by client count, taken from a per-AP aggregation in which each row holds apId
	 * and devicesNum. A device row appears only when its id matches an apId with a non-zero count.
	 */
	private JSONObject buildClientAp(Map<String, Device> deviceRelate, Date startTime, Date endTime) {
		JSONObject json = new JSONObject();
		JSONArray json_arr = new JSONArray();
		// Keys are the raw apId objects from the query, looked up below by device id.
		Map<Object, Object> mapResult = new HashMap<>();
		List<String> deviceIdsList = new ArrayList<String>(deviceRelate.keySet());
		// This query receives only the ids, so the startTime and endTime parameters do not affect
		// this section.
		List<Map<String, Object>> result = wirelessClientService.countClientByAp(deviceIdsList);
		if (!Utils.isEmpty(result)) {
			for (Map<String, Object> map : result) {
				Object ap = map.get("apId");
				Object count = map.get("devicesNum");
				// A row is dropped only when both apId and count are missing. A row with only one
				// of them is still stored.
				if (ap == null && count == null) {
					continue;
				}
				mapResult.put(ap, count);
			}
		}

		// Each loaded device is checked against the AP count map. A missing count, or one equal to
		// Integer 0, leaves the device out.
		for (String id : deviceRelate.keySet()) {
			JSONObject jsonObject = new JSONObject();
			Device device = deviceRelate.get(id);
			if (mapResult.get(device.getId()) == null || mapResult.get(device.getId()).equals(0)) {
				continue;
			}
			if (device != null) {
				jsonObject.put("deviceName", device.getSysName());
				jsonObject.put("deviceIP", device.getIpAddr());
				jsonObject.put("deviceId", device.getId());
				jsonObject.put("value", mapResult.get(device.getId()));

				json_arr.add(jsonObject);
			}
		}

		// Sorted by client count, highest first, through getBigDecimal on the stored count.
		json_arr.sort(Comparator.comparing((Object obj) -> ((JSONObject) obj).getBigDecimal("value")).reversed());
		json.put("contentKey", clientApKey);
		json.put("data", json_arr);

		return json;
	}

	/**
	 * Sums received and transmitted wireless bytes per device from a single store query and
	 * returns two ranked objects, keyed wirelessRx and wirelessTx. It mirrors buildPortTraffic in
	 * structure and store mapping.
	 */
	private Map<String, JSONObject> buildWirelessTraffic(Map<String, Device> deviceRelate, Date startTime, Date endTime,
			String timeType, List<String> contents) {
		Map<String, JSONObject> result = new HashMap<String, JSONObject>();
		List<String> fields = new ArrayList<>();

		// deviceId comes first so that every row can be grouped.
		fields.add("deviceId");
		// report only calls this when a wireless key is present, so the empty map is a guard.
		if (!contents.contains(wirelessRxKey) && !contents.contains(wirelessTxKey)) {
			return result;
		} else {
			// As in buildPortTraffic, a null timeType is treated like REAL. Otherwise, the
			// per-period averages of the summary tables are fetched.
			if (contents.contains(wirelessRxKey)) {
				if (timeType == null || timeType.equals("REAL")) {
					fields.add("receivedDiff");
				} else {
					fields.add("receivedDiffAvg");
				}
			}

			if (contents.contains(wirelessTxKey)) {
				if (timeType == null || timeType.equals("REAL")) {
					fields.add("transmittedDiff");
				} else {
					fields.add("transmittedDiffAvg");
				}
			}

		}
		// The field array is the store query projection, holding deviceId plus the requested
		// directions.
		String[] fieldArray = fields.toArray(new String[fields.size()]);

		JSONObject jsonRx = new JSONObject();
		JSONObject jsonTx = new JSONObject();

		HashMap<String, TopNMakeData> topNHelperRx = new HashMap<String, TopNMakeData>();
		HashMap<String, TopNMakeData> topNHelperTx = new HashMap<String, TopNMakeData>();

		ArrayList<String> deviceIdsString = new ArrayList<String>(deviceRelate.keySet());

		// Day store. Each row contributes its per-period average.
		if ("M15".equals(timeType) || "Daily".equals(timeType)) {
			List<WLANUtiliBytesDay> monitorResult = wlanUtiliBytesDayService.queryWLANUtili(deviceIdsString, startTime,
					endTime, fieldArray);
			for (WLANUtiliBytesDay wlanUtili : monitorResult) {
				if (wlanUtili == null) {
					continue;
				}
				if (Utils.isEmpty(wlanUtili.getDeviceId())) {
					continue;
				}

				// The per-period averages are summed, not averaged. For example, Day rows of 200
				// and 300 give a received value of 500.
				if (wlanUtili.getReceivedDiffAvg() != null) {
					TopNMakeData topnMakeData = null;
					if (topNHelperRx.get(wlanUtili.getDeviceId()) == null) {
						topnMakeData = new TopNMakeData();
					} else {
						topnMakeData = topNHelperRx.get(wlanUtili.getDeviceId());
					}
					topnMakeData.setValue(topnMakeData.getValue() + wlanUtili.getReceivedDiffAvg());
					topNHelperRx.put(wlanUtili.getDeviceId(), topnMakeData);
				}

				if (wlanUtili.getTransmittedDiffAvg() != null) {
					TopNMakeData topnMakeData = null;
					if (topNHelperTx.get(wlanUtili.getDeviceId()) == null) {
						topnMakeData = new TopNMakeData();
					} else {
						topnMakeData = topNHelperTx.get(wlanUtili.getDeviceId());
					}
					topnMakeData.setValue(topnMakeData.getValue() + wlanUtili.getTransmittedDiffAvg());
					topNHelperTx.put(wlanUtili.getDeviceId(), topnMakeData);
				}
			}
		} else if ("TwoH".equals(timeType) || "Weekly".equals(timeType)) {
			// Week store, with the same summing of averages as the Day branch.
			List<WLANUtiliBytesWeek> monitorResult = wlanUtiliBytesWeekService.queryWLANUtili(deviceIdsString, startTime,
					endTime, fieldArray);
			for (WLANUtiliBytesWeek wlanUtili : monitorResult) {
				if (wlanUtili == null) {
					continue;
				}
				if (Utils.isEmpty(wlanUtili.getDeviceId())) {
					continue;
				}

				if (wlanUtili.getReceivedDiffAvg() != null) {
					TopNMakeData topnMakeData = null;
					if (topNHelperRx.get(wlanUtili.getDeviceId()) == null) {
						topnMakeData = new TopNMakeData();
					} else {
						topnMakeData = topNHelperRx.get(wlanUtili.getDeviceId());
					}
					topnMakeData.setValue(topnMakeData.getValue() + wlanUtili.getReceivedDiffAvg());
					topNHelperRx.put(wlanUtili.getDeviceId(), topnMakeData);
				}

				if (wlanUtili.getTransmittedDiffAvg() != null) {
					TopNMakeData topnMakeData = null;
					if (topNHelperTx.get(wlanUtili.getDeviceId()) == null) {
						topnMakeData = new TopNMakeData();
					} else {
						topnMakeData = topNHelperTx.get(wlanUtili.getDeviceId());
					}
					topnMakeData.setValue(topnMakeData.getValue() + wlanUtili.getTransmittedDiffAvg());
					topNHelperTx.put(wlanUtili.getDeviceId(), topnMakeData);
				}
			}
		} else if ("EightH".equals(timeType) || "Monthly".equals(timeType)) {
			// Month store, with the same summing.
			List<WLANUtiliBytesMonth> monitorResult = wlanUtiliBytesMonthService.queryWLANUtili(deviceIdsString,
					startTime, endTime, fieldArray);
			for (WLANUtiliBytesMonth wlanUtili : monitorResult) {
				if (wlanUtili == null) {
					continue;
				}
				if (Utils.isEmpty(wlanUtili.getDeviceId())) {
					continue;
				}

				if (wlanUtili.getReceivedDiffAvg() != null) {
					TopNMakeData topnMakeData = null;
					if (topNHelperRx.get(wlanUtili.getDeviceId()) == null) {
						topnMakeData = new TopNMakeData();
					} else {
						topnMakeData = topNHelperRx.get(wlanUtili.getDeviceId());
					}
					topnMakeData.setValue(topnMakeData.getValue() + wlanUtili.getReceivedDiffAvg());
					topNHelperRx.put(wlanUtili.getDeviceId(), topnMakeData);
				}

				if (wlanUtili.getTransmittedDiffAvg() != null) {
					TopNMakeData topnMakeData = null;
					if (topNHelperTx.get(wlanUtili.getDeviceId()) == null) {
						topnMakeData = new TopNMakeData();
					} else {
						topnMakeData = topNHelperTx.get(wlanUtili.getDeviceId());
					}
					topnMakeData.setValue(topnMakeData.getValue() + wlanUtili.getTransmittedDiffAvg());
					topNHelperTx.put(wlanUtili.getDeviceId(), topnMakeData);
				}

			}
		} else if ("OneD".equals(timeType)) {
			// OneD maps to the Quarter store.
			List<WLANUtiliBytesQuarter> monitorResult = wlanUtiliBytesQuarterService.queryWLANUtili(deviceIdsString,
					startTime, endTime, fieldArray);
			for (WLANUtiliBytesQuarter wlanUtili : monitorResult) {
				if (wlanUtili == null) {
					continue;
				}
				if (Utils.isEmpty(wlanUtili.getDeviceId())) {
					continue;
				}

				if (wlanUtili.getReceivedDiffAvg() != null) {
					TopNMakeData topnMakeData = null;
					if (topNHelperRx.get(wlanUtili.getDeviceId()) == null) {
						topnMakeData = new TopNMakeData();
					} else {
						topnMakeData = topNHelperRx.get(wlanUtili.getDeviceId());
					}
					topnMakeData.setValue(topnMakeData.getValue() + wlanUtili.getReceivedDiffAvg());
					topNHelperRx.put(wlanUtili.getDeviceId(), topnMakeData);
				}

				if (wlanUtili.getTransmittedDiffAvg() != null) {
					TopNMakeData topnMakeData = null;
					if (topNHelperTx.get(wlanUtili.getDeviceId()) == null) {
						topnMakeData = new TopNMakeData();
					} else {
						topnMakeData = topNHelperTx.get(wlanUtili.getDeviceId());
					}
					topnMakeData.setValue(topnMakeData.getValue() + wlanUtili.getTransmittedDiffAvg());
					topNHelperTx.put(wlanUtili.getDeviceId(), topnMakeData);
				}
			}
		} else {
			// Fallback Hour store, read through the raw Diff getters that match the columns
			// requested for null or REAL.
			List<WLANUtiliBytesHour> monitorResult = wlanUtiliBytesHourService.queryWLANUtili(deviceIdsString,
					startTime, endTime, fieldArray);
			for (WLANUtiliBytesHour wlanUtili : monitorResult) {
				if (wlanUtili == null) {
					continue;
				}
				if (Utils.isEmpty(wlanUtili.getDeviceId())) {
					continue;
				}

				if (wlanUtili.getReceivedDiff() != null) {
					TopNMakeData topnMakeData = null;
					if (topNHelperRx.get(wlanUtili.getDeviceId()) == null) {
						topnMakeData = new TopNMakeData();
					} else {
						topnMakeData = topNHelperRx.get(wlanUtili.getDeviceId());
					}
					// Each hourly received difference adds to the device's running total.
					topnMakeData.setValue(topnMakeData.getValue() + wlanUtili.getReceivedDiff());
					topNHelperRx.put(wlanUtili.getDeviceId(), topnMakeData);
				}

				if (wlanUtili.getTransmittedDiff() != null) {
					TopNMakeData topnMakeData = null;
					if (topNHelperTx.get(wlanUtili.getDeviceId()) == null) {
						topnMakeData = new TopNMakeData();
					} else {
						topnMakeData = topNHelperTx.get(wlanUtili.getDeviceId());
					}
					topnMakeData.setValue(topnMakeData.getValue() + wlanUtili.getTransmittedDiff());
					topNHelperTx.put(wlanUtili.getDeviceId(), topnMakeData);
				}
			}
		}
		// Averaging is off, so each device's value is the sum accumulated above, ranked highest
		// first.
		fillTopN(jsonRx, wirelessRxKey, deviceRelate, topNHelperRx, false);
		fillTopN(jsonTx, wirelessTxKey, deviceRelate, topNHelperTx, false);

		// Keyed by the wireless content constants that report uses for lookup.
		result.put(wirelessRxKey, jsonRx);
		result.put(wirelessTxKey, jsonTx);
		return result;
	}

	/**
	 * Builds the sorted per-device list for one content key; when average is set,
	 * the summed value is divided by the number of samples.
	 */
	private void fillTopN(JSONObject json, String contentKey, Map<String, Device> deviceRelate,
			HashMap<String, TopNMakeData> topNHelper, boolean average) {
		// Collects one row per loaded device that has an accumulated value. Devices with no data
		// in the window are left out, not shown as zero.
		List<TopNItemData> topNList = new ArrayList<TopNItemData>();
		JSONArray jArray = null;
		if (topNHelper != null || deviceRelate != null) {
			// Output rows follow the device map, so only devices loaded by report can appear.
			// Their descriptive fields come from the Device record, not from the monitor rows.
			for (Map.Entry<String, Device> deviceInfo : deviceRelate.entrySet()) {
				TopNItemData topNItem = new TopNItemData();
				Device device = deviceInfo.getValue();

				topNItem.setDeviceName(device.getSysName());
				topNItem.setSite(device.getSiteName());
				topNItem.setNetwork(device.getNetworkName());
				topNItem.setMacAddr(device.getMacAddr());
				topNItem.setDeviceIP(device.getIpAddr());
				topNItem.setDeviceId(device.getId());

				// A device absent from the helper had no usable rows in the window, so its row is
				// built but never added.
				TopNMakeData valueMap = topNHelper.get(device.getId());
				if (valueMap != null) {
					Double value = valueMap.getValue();
					// Callers that track sample counts pass true. For example, a sum of 150.0 over
					// 4 samples becomes 37.5.
					if (average) {
						value = value / valueMap.getCount();
					}

					// The result is passed through Utils.formatDouble with 2 before it is stored
					// on the row.
					topNItem.setValue(Utils.formatDouble(value, 2));
					topNList.add(topNItem);
				}
			}
		}

		// The typed rows are serialised and parsed back as a JSONArray of JSONObjects with field
		// order kept. This lets the comparator below cast each element to JSONObject and read
		// value by key.
		if (!Utils.isEmpty(topNList)) {
			String jStr = JSON.toJSONString(topNList);
			jArray = JSONArray.parseObject(jStr.getBytes(), JSONArray.class, Feature.OrderedField);
		}

		// contentKey is written even when there is no data, so the consumer can still identify the
		// section.
		json.put("contentKey", contentKey);
		// Sorting by value in descending order: values of 35.5, 80 and 12 come out as 80, 35.5,
		// 12. A single row needs no sort.
		if (jArray != null && jArray.size() > 1) {
			jArray.sort(Comparator.comparing((Object obj) -> ((JSONObject) obj).getBigDecimal("value")).reversed());
		}
		// data is null when no device had a value, unlike the count-based builders, which always
		// put an array.
		json.put("data", jArray);
	}

}
