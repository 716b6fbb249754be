/*
 * Builds a wired traffic report as a fastjson array with one entry per interface, for the ports
 * requested per device. collectInterfaceDetails first joins device attributes and interface
 * attributes into InterfaceDetailData objects keyed "deviceId_portIndex". It then picks one
 * statistics table by the period string and fills each object's traffic, packets, errors and
 * discards time series, but only for the content types requested. For every table except the raw
 * hour one, a gap between consecutive rows of the same interface adds one blank point. report then
 * turns each object into a JSON entry through buildContentArray and sorts the entries by ifIndex.
 */
package com.drarano.dview8.database.service.report;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.monitor.PortTrafficDay;
import com.drarano.dview8.common.model.monitor.PortTrafficHourPro;
import com.drarano.dview8.common.model.monitor.PortTrafficMonth;
import com.drarano.dview8.common.model.monitor.PortTrafficQuarter;
import com.drarano.dview8.common.model.monitor.PortTrafficWeek;
import com.drarano.dview8.common.model.report.InterfaceDetailData;
import com.drarano.dview8.common.model.report.InterfaceSflowData;
import com.drarano.dview8.common.utils.SupplementaryDataUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficDayDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficHourProDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficMonthDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficQuarterDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficWeekDBService;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring singleton whose fields are only constants and injected services; every map used by a
 * report is a local of the call, so separate report calls share no series data.
 */
@Component
public class WiredTrafficReport {

	/**
	 * Content type names. They are matched against the caller's contentTypes list and echoed as
	 * contentKey on each content block, so callers must pass exactly these strings.
	 */
	private static final String trafficKey = "traffic";
	private static final String packetsKey = "packets";
	private static final String errorsKey = "errors";
	private static final String discardsKey = "discards";

	/**
	 * Each of the five PortTraffic* services reads one statistics table, and
	 * collectInterfaceDetails queries exactly one of them per call, chosen by period.
	 */
	@Autowired
	private DeviceDBService deviceDBService;
	@Autowired
	private PortTrafficHourProDBService portTrafficHourProDBService;
	@Autowired
	private PortTrafficDayDBService portTrafficDayDBService;
	@Autowired
	private PortTrafficWeekDBService portTrafficWeekDBService;
	@Autowired
	private PortTrafficMonthDBService portTrafficMonthDBService;
	@Autowired
	private PortTrafficQuarterDBService portTrafficQuarterDBService;
	@Autowired
	private InterfaceDBService interfaceDBService;

	/**
	 * devicePorts maps each device id to its requested ports. The result holds one JSON object per
	 * interface that was collected, or is empty when nothing was collected.
	 */
	public JSONArray report(Map<String, List<String>> devicePorts, Date startTime, Date endTime, String period,
			List<String> contentTypes) {
		JSONArray result = new JSONArray();
		HashMap<String, InterfaceDetailData> interfaceDetailDataMap = collectInterfaceDetails(devicePorts, period,
				startTime, endTime, contentTypes);
		if (!Utils.isEmpty(interfaceDetailDataMap)) {
			// count is the total number of requested ports across all devices, not the number of
			// entries returned; e.g. {d1:[1,2], d2:[5]} writes "3" on every entry even if only two
			// interfaces were found. Every port list must be non-null, or size() throws.
			Integer recordCount = 0;
			for (String deviceId : devicePorts.keySet()) {
				List<String> ports = devicePorts.get(deviceId);
				recordCount += ports.size();
			}

			// HashMap iteration order is unspecified; the ifIndex sort at the end gives the only
			// ordering the caller sees.
			for (Entry<String, InterfaceDetailData> entry : interfaceDetailDataMap.entrySet()) {
				InterfaceDetailData interfaceDetailData = entry.getValue();
				JSONArray content = buildContentArray(interfaceDetailData, contentTypes);
				JSONObject entryJSON = new JSONObject();
				// Missing device or interface attributes become the literal "N/A", while deviceId
				// and ifIndex are written as they are.
				entryJSON.put("deviceIP",
						interfaceDetailData.getDeviceIP() == null ? "N/A" : interfaceDetailData.getDeviceIP());
				entryJSON.put("systemName",
						interfaceDetailData.getSystemName() == null ? "N/A" : interfaceDetailData.getSystemName());
				entryJSON.put("macAddr",
						interfaceDetailData.getDeviceMAC() == null ? "N/A" : interfaceDetailData.getDeviceMAC());
				entryJSON.put("deviceId", interfaceDetailData.getDeviceId());
				entryJSON.put("moduleType",
						interfaceDetailData.getModuleType() == null ? "N/A" : interfaceDetailData.getModuleType());
				entryJSON.put("site", interfaceDetailData.getSite() == null ? "N/A" : interfaceDetailData.getSite());
				entryJSON.put("network",
						interfaceDetailData.getNetWork() == null ? "N/A" : interfaceDetailData.getNetWork());
				entryJSON.put("ifIndex", interfaceDetailData.getIfIndex());
				entryJSON.put("ifname", interfaceDetailData.getName() == null ? "N/A" : interfaceDetailData.getName());
				entryJSON.put("content", content);
				// Written as a string, the same value on every entry.
				entryJSON.put("count", recordCount + "");

				result.add(entryJSON);
			}
		}
		// Sorts ascending by ifIndex only. Entries from different devices with the same ifIndex
		// keep their HashMap order relative to each other because the list sort is stable.
		if (result.size() > 1) {
			result.sort(Comparator.comparing(item -> ((JSONObject) item).getBigDecimal("ifIndex")));
		}
		return result;
	}

	/**
	 * Returns a map from "deviceId_portIndex" to its filled detail object, or null when
	 * devicePorts or contentTypes is empty or no device row is found. report passes that null to
	 * Utils.isEmpty before use. Interfaces may end up with empty series when no statistics row
	 * matches them.
	 */
	private HashMap<String, InterfaceDetailData> collectInterfaceDetails(Map<String, List<String>> devicePorts,
			String period, Date startTime, Date endTime, List<String> contentTypes) {

		if (Utils.isEmpty(devicePorts) || Utils.isEmpty(contentTypes)) {
			return null;
		}
		HashMap<String, InterfaceDetailData> interfaceDetailDataMap = new HashMap<>();

		Map<String, Object> propertyMap = null;
		Map<String, Device> deviceId2DeviceMap = new HashMap<>();

		List<String> deviceIds = new ArrayList<String>(devicePorts.keySet());
		// Only these columns are fetched, so any other Device field read later is unset.
		List<Device> devicesMaps = deviceDBService.queryIn(deviceIds, "id",
				"ipAddr", "macAddr", "siteName", "networkName",
				"sysName", "moduleType", "deviceType",
				"ipAlias");
		if (Utils.isEmpty(devicesMaps)) {
			return null;
		}
		List<Device> devices = Utils.makeDevices(devicesMaps);
		// Indexes devices by id so each interface row below can be joined to its device in one
		// lookup.
		for (Device device : devices) {
			deviceId2DeviceMap.put(device.getId(), device);
		}

		List<Interface> interfaces = interfaceDBService.queryIntfsByDevIds(devicePorts, "portIndex",
				"deviceId", "name");
		// Interfaces with no device id, or whose device was not returned above, get no entry, and
		// all of their statistics rows are then ignored later.
		for (Interface interfaceObj : interfaces) {
			if (interfaceObj == null || interfaceObj.getDeviceId() == null) {
				continue;
			}

			String deviceId = interfaceObj.getDeviceId();
			Device device = deviceId2DeviceMap.get(deviceId);
			if (device == null) {
				continue;
			}
			int portIndex = interfaceObj.getPortIndex();

			// Join key shared with every statistics loop below; e.g. device "d1" with port 3 gives
			// "d1_3". Statistics rows must build the same string from deviceId and ifIndex, or
			// they are dropped.
			String interfaceDetailDataId = deviceId + "_" + portIndex;
			InterfaceDetailData interfaceDetailData = null;
			// A duplicate interface row for the same key reuses the existing object, so its
			// attributes are overwritten and the last row wins.
			if (interfaceDetailDataMap.get(interfaceDetailDataId) == null) {
				interfaceDetailData = new InterfaceDetailData();
			} else {
				interfaceDetailData = interfaceDetailDataMap.get(interfaceDetailDataId);
			}
			interfaceDetailData.setDeviceId(interfaceObj.getDeviceId());
			interfaceDetailData.setDeviceIP(device.getIpAddr());
			interfaceDetailData.setDeviceMAC(device.getMacAddr());
			interfaceDetailData.setIfIndex(portIndex);
			interfaceDetailData.setSite(device.getSiteName());
			interfaceDetailData.setNetWork(device.getNetworkName());
			interfaceDetailData.setModuleType(device.getModuleType());
			interfaceDetailData.setName(interfaceObj.getName());

			interfaceDetailData.setType(device.getDeviceType());
			interfaceDetailData.setSystemName(device.getSysName());
			interfaceDetailData.setDescription(interfaceObj.getDescription());

			interfaceDetailDataMap.put(interfaceDetailDataId, interfaceDetailData);
		}

		Date startGetTime = null;
		// Holds, per interface key, the createTime in milliseconds of the previous row seen for
		// that interface in query order. It has no entry before the first row, so the first row's
		// lastCreateTime is null.
		Map<String, Long> intfCuurentStartTimeByTypeMap = Maps.newHashMap();

		// "M15" or "Daily" reads the day table, "TwoH" or "Weekly" the week table, "EightH" or
		// "Monthly" the month table, and "OneD" the quarter table. Any other value, null included,
		// falls through to the hour-pro table.
		if ("M15".equals(period) || "Daily".equals(period)) {
			// The aggregated tables supply averages for speed and packet rate and sums for errors
			// and discards, which become the rx/tx pairs below.
			List<PortTrafficDay> portTrafficDays = portTrafficDayDBService.queryPortTraffic(devicePorts, startTime,
					endTime, "deviceId", "ifIndex", "receivedSpeedAvg",
					"transmittedSpeedAvg", "ifInPpsAvg", "createTime",
					"ifOutPpsAvg", "ifOutErrorsSum", "ifOutDiscardsSum",
					"ifInDiscardsSum", "ifInErrorsSum");
			for (PortTrafficDay portTrafficDay : portTrafficDays) {
				if (portTrafficDay == null) {
					continue;
				}
				Date createTime = portTrafficDay.getCreateTime();
				if (createTime == null) {
					continue;
				}
				String deviceId = portTrafficDay.getDeviceId();
				int ifIndex = portTrafficDay.getIfIndex();
				String interfaceDetailDataId = deviceId + "_" + ifIndex;

				// Rows whose interface was not set up above have no object to fill and are
				// skipped.
				InterfaceDetailData interfaceDetailData = interfaceDetailDataMap.get(interfaceDetailDataId);
				if (interfaceDetailData == null) {
					continue;
				}

				Long lastCreateTime = intfCuurentStartTimeByTypeMap.get(interfaceDetailDataId);

				// buildMonitorOutDto decides from the previous time, this row's time and the
				// interval constant whether a blank point is needed. The two 0.0 arguments are the
				// same in every branch.
				boolean buildMonitorOutDto = SupplementaryDataUtils.buildMonitorOutDto(lastCreateTime,
						createTime.getTime(), SupplementaryDataUtils.DAY_2000000, 0.0, 0.0);

				if (contentTypes.contains(trafficKey)) {

					// A point is stored only when both directions are present. A row missing one
					// direction adds nothing to this series but still takes part in the gap check
					// and the lastCreateTime update.
					if (portTrafficDay.getReceivedSpeedAvg() != null && portTrafficDay.getTransmittedSpeedAvg() != null) {
						interfaceDetailData.getTraffic().put(createTime, new InterfaceSflowData(
								portTrafficDay.getReceivedSpeedAvg(), portTrafficDay.getTransmittedSpeedAvg()));

					}
					// The blank point goes one interval after the previous row, not at this row's
					// time; e.g. a previous row at t=1000 gives a key of 1000 plus DAY_2000000.
					// Its no-arg InterfaceSflowData is rendered through the null checks in
					// buildContentArray.
					if (buildMonitorOutDto) {
						interfaceDetailData.getTraffic().put(
								new Date(lastCreateTime + SupplementaryDataUtils.DAY_2000000.longValue()),
								new InterfaceSflowData());
					}

				}
				// Same two steps as traffic, using the packet-rate averages.
				if (contentTypes.contains(packetsKey)) {

					if (portTrafficDay.getIfInPpsAvg() != null && portTrafficDay.getIfOutPpsAvg() != null) {
						interfaceDetailData.getPackets().put(createTime, new InterfaceSflowData(
								portTrafficDay.getIfInPpsAvg(), portTrafficDay.getIfOutPpsAvg()));
					}
					if (buildMonitorOutDto) {
						interfaceDetailData.getPackets().put(
								new Date(lastCreateTime + SupplementaryDataUtils.DAY_2000000.longValue()),
								new InterfaceSflowData());
					}
				}
				// Errors use the summed in/out error counts rather than averages.
				if (contentTypes.contains(errorsKey)) {

					if (portTrafficDay.getIfInErrorsSum() != null && portTrafficDay.getIfOutErrorsSum() != null) {
						interfaceDetailData.getErrors().put(createTime, new InterfaceSflowData(
								portTrafficDay.getIfInErrorsSum(), portTrafficDay.getIfOutErrorsSum()));
					}
					if (buildMonitorOutDto) {
						interfaceDetailData.getErrors().put(
								new Date(lastCreateTime + SupplementaryDataUtils.DAY_2000000.longValue()),
								new InterfaceSflowData());
					}
				}
				if (contentTypes.contains(discardsKey)) {

					if (portTrafficDay.getIfInDiscardsSum() != null && portTrafficDay.getIfOutDiscardsSum() != null) {
						interfaceDetailData.getDiscards().put(createTime, new InterfaceSflowData(
								portTrafficDay.getIfInDiscardsSum(), portTrafficDay.getIfOutDiscardsSum()));
					}
					if (buildMonitorOutDto) {
						interfaceDetailData.getDiscards().put(
								new Date(lastCreateTime + SupplementaryDataUtils.DAY_2000000.longValue()),
								new InterfaceSflowData());
					}
				}
				// Updated only after all four series, so every series of one row is checked
				// against the same previous time. This runs even when no metric of the row was
				// stored.
				intfCuurentStartTimeByTypeMap.put(interfaceDetailDataId, createTime.getTime());

			}

		} else if ("TwoH".equals(period) || "Weekly".equals(period)) {
			// Same steps as the day branch, run on the week table with WEEK_7500000 as the
			// interval.
			List<PortTrafficWeek> portTrafficWeeks = portTrafficWeekDBService.queryPortTraffic(devicePorts, startTime,
					endTime, "deviceId", "ifIndex",
					"receivedSpeedAvg", "transmittedSpeedAvg", "ifInPpsAvg",
					"createTime", "ifOutPpsAvg", "ifOutErrorsSum",
					"ifOutDiscardsSum", "ifInDiscardsSum", "ifInErrorsSum");
			for (PortTrafficWeek portTrafficWeek : portTrafficWeeks) {
				if (portTrafficWeek == null) {
					continue;
				}
				Date createTime = portTrafficWeek.getCreateTime();
				if (createTime == null) {
					continue;
				}
				String deviceId = portTrafficWeek.getDeviceId();
				int ifIndex = portTrafficWeek.getIfIndex();
				String interfaceDetailDataId = deviceId + "_" + ifIndex;

				InterfaceDetailData interfaceDetailData = interfaceDetailDataMap.get(interfaceDetailDataId);
				if (interfaceDetailData == null) {
					continue;
				}

				Long lastCreateTime = intfCuurentStartTimeByTypeMap.get(interfaceDetailDataId);

				// The interval passed here must match the offset used for the blank points below,
				// or they land at a spacing the check did not test.
				boolean buildMonitorOutDto = SupplementaryDataUtils.buildMonitorOutDto(lastCreateTime,
						createTime.getTime(), SupplementaryDataUtils.WEEK_7500000, 0.0, 0.0);

				if (contentTypes.contains(trafficKey)) {

					if (portTrafficWeek.getReceivedSpeedAvg() != null && portTrafficWeek.getTransmittedSpeedAvg() != null) {
						interfaceDetailData.getTraffic().put(createTime, new InterfaceSflowData(
								portTrafficWeek.getReceivedSpeedAvg(), portTrafficWeek.getTransmittedSpeedAvg()));

					}
					if (buildMonitorOutDto) {
						interfaceDetailData.getTraffic().put(
								new Date(lastCreateTime + SupplementaryDataUtils.WEEK_7500000.longValue()),
								new InterfaceSflowData());
					}

				}
				if (contentTypes.contains(packetsKey)) {

					if (portTrafficWeek.getIfInPpsAvg() != null && portTrafficWeek.getIfOutPpsAvg() != null) {
						interfaceDetailData.getPackets().put(createTime, new InterfaceSflowData(
								portTrafficWeek.getIfInPpsAvg(), portTrafficWeek.getIfOutPpsAvg()));
					}
					if (buildMonitorOutDto) {
						interfaceDetailData.getPackets().put(
								new Date(lastCreateTime + SupplementaryDataUtils.WEEK_7500000.longValue()),
								new InterfaceSflowData());
					}
				}
				if (contentTypes.contains(errorsKey)) {

					if (portTrafficWeek.getIfInErrorsSum() != null && portTrafficWeek.getIfOutErrorsSum() != null) {
						interfaceDetailData.getErrors().put(createTime, new InterfaceSflowData(
								portTrafficWeek.getIfInErrorsSum(), portTrafficWeek.getIfOutErrorsSum()));
					}
					if (buildMonitorOutDto) {
						interfaceDetailData.getErrors().put(
								new Date(lastCreateTime + SupplementaryDataUtils.WEEK_7500000.longValue()),
								new InterfaceSflowData());
					}
				}
				if (contentTypes.contains(discardsKey)) {

					if (portTrafficWeek.getIfInDiscardsSum() != null && portTrafficWeek.getIfOutDiscardsSum() != null) {
						interfaceDetailData.getDiscards().put(createTime, new InterfaceSflowData(
								portTrafficWeek.getIfInDiscardsSum(), portTrafficWeek.getIfOutDiscardsSum()));
					}
					if (buildMonitorOutDto) {
						interfaceDetailData.getDiscards().put(
								new Date(lastCreateTime + SupplementaryDataUtils.WEEK_7500000.longValue()),
								new InterfaceSflowData());
					}
				}
				// Records this row's time as the next row's previous time for the same interface.
				intfCuurentStartTimeByTypeMap.put(interfaceDetailDataId, createTime.getTime());

			}
		} else if ("EightH".equals(period) || "Monthly".equals(period)) {
			// Same steps as the day branch, run on the month table with MONTH_29800000 as the
			// interval.
			List<PortTrafficMonth> portTrafficMonths = this.portTrafficMonthDBService.queryPortTraffic(devicePorts,
					startTime, endTime, "deviceId", "ifIndex",
					"receivedSpeedAvg", "transmittedSpeedAvg", "ifInPpsAvg",
					"createTime", "ifOutPpsAvg", "ifOutErrorsSum",
					"ifOutDiscardsSum", "ifInDiscardsSum",
					"ifInErrorsSum");
			for (PortTrafficMonth portTrafficMonth : portTrafficMonths) {
				if (portTrafficMonth == null) {
					continue;
				}
				Date createTime = portTrafficMonth.getCreateTime();
				if (createTime == null) {
					continue;
				}
				String deviceId = portTrafficMonth.getDeviceId();
				int ifIndex = portTrafficMonth.getIfIndex();
				String interfaceDetailDataId = deviceId + "_" + ifIndex;

				InterfaceDetailData interfaceDetailData = interfaceDetailDataMap.get(interfaceDetailDataId);
				if (interfaceDetailData == null) {
					continue;
				}

				Long lastCreateTime = intfCuurentStartTimeByTypeMap.get(interfaceDetailDataId);

				boolean buildMonitorOutDto = SupplementaryDataUtils.buildMonitorOutDto(lastCreateTime,
						createTime.getTime(), SupplementaryDataUtils.MONTH_29800000, 0.0, 0.0);

				if (contentTypes.contains(trafficKey)) {

					if (portTrafficMonth.getReceivedSpeedAvg() != null && portTrafficMonth.getTransmittedSpeedAvg() != null) {
						interfaceDetailData.getTraffic().put(createTime, new InterfaceSflowData(
								portTrafficMonth.getReceivedSpeedAvg(), portTrafficMonth.getTransmittedSpeedAvg()));

					}
					// Blank point offset uses the month interval, the same one the check above
					// used.
					if (buildMonitorOutDto) {
						interfaceDetailData.getTraffic().put(
								new Date(lastCreateTime + SupplementaryDataUtils.MONTH_29800000.longValue()),
								new InterfaceSflowData());
					}

				}
				if (contentTypes.contains(packetsKey)) {

					if (portTrafficMonth.getIfInPpsAvg() != null && portTrafficMonth.getIfOutPpsAvg() != null) {
						interfaceDetailData.getPackets().put(createTime, new InterfaceSflowData(
								portTrafficMonth.getIfInPpsAvg(), portTrafficMonth.getIfOutPpsAvg()));
					}
					if (buildMonitorOutDto) {
						interfaceDetailData.getPackets().put(
								new Date(lastCreateTime + SupplementaryDataUtils.MONTH_29800000.longValue()),
								new InterfaceSflowData());
					}
				}
				if (contentTypes.contains(errorsKey)) {

					if (portTrafficMonth.getIfInErrorsSum() != null && portTrafficMonth.getIfOutErrorsSum() != null) {
						interfaceDetailData.getErrors().put(createTime, new InterfaceSflowData(
								portTrafficMonth.getIfInErrorsSum(), portTrafficMonth.getIfOutErrorsSum()));
					}
					if (buildMonitorOutDto) {
						interfaceDetailData.getErrors().put(
								new Date(lastCreateTime + SupplementaryDataUtils.MONTH_29800000.longValue()),
								new InterfaceSflowData());
					}
				}
				if (contentTypes.contains(discardsKey)) {

					if (portTrafficMonth.getIfInDiscardsSum() != null && portTrafficMonth.getIfOutDiscardsSum() != null) {
						interfaceDetailData.getDiscards().put(createTime, new InterfaceSflowData(
								portTrafficMonth.getIfInDiscardsSum(), portTrafficMonth.getIfOutDiscardsSum()));
					}
					if (buildMonitorOutDto) {
						interfaceDetailData.getDiscards().put(
								new Date(lastCreateTime + SupplementaryDataUtils.MONTH_29800000.longValue()),
								new InterfaceSflowData());
					}
				}
				// Records this row's time as the next row's previous time for the same interface.
				intfCuurentStartTimeByTypeMap.put(interfaceDetailDataId, createTime.getTime());

			}
		} else if ("OneD".equals(period)) {
			// Same steps as the day branch, run on the quarter table with QUARTER_87400000 as the
			// interval.
			List<PortTrafficQuarter> portTrafficQuarters = portTrafficQuarterDBService.queryPortTraffic(devicePorts,
					startTime, endTime, "deviceId", "ifIndex",
					"receivedSpeedAvg", "transmittedSpeedAvg", "ifInPpsAvg",
					"createTime", "ifOutPpsAvg",
					"ifOutErrorsSum", "ifOutDiscardsSum",
					"ifInDiscardsSum", "ifInErrorsSum");
			for (PortTrafficQuarter portTrafficQuarter : portTrafficQuarters) {
				if (portTrafficQuarter == null) {
					continue;
				}
				Date createTime = portTrafficQuarter.getCreateTime();
				if (createTime == null) {
					continue;
				}
				String deviceId = portTrafficQuarter.getDeviceId();
				int ifIndex = portTrafficQuarter.getIfIndex();
				String interfaceDetailDataId = deviceId + "_" + ifIndex;

				InterfaceDetailData interfaceDetailData = interfaceDetailDataMap.get(interfaceDetailDataId);
				if (interfaceDetailData == null) {
					continue;
				}

				Long lastCreateTime = intfCuurentStartTimeByTypeMap.get(interfaceDetailDataId);

				boolean buildMonitorOutDto = SupplementaryDataUtils.buildMonitorOutDto(lastCreateTime,
						createTime.getTime(), SupplementaryDataUtils.QUARTER_87400000, 0.0, 0.0);

				if (contentTypes.contains(trafficKey)) {

					if (portTrafficQuarter.getReceivedSpeedAvg() != null && portTrafficQuarter.getTransmittedSpeedAvg() != null) {
						interfaceDetailData.getTraffic().put(createTime, new InterfaceSflowData(
								portTrafficQuarter.getReceivedSpeedAvg(), portTrafficQuarter.getTransmittedSpeedAvg()));

					}
					// Blank point offset uses the quarter interval, the same one the check above
					// used.
					if (buildMonitorOutDto) {
						interfaceDetailData.getTraffic().put(
								new Date(lastCreateTime + SupplementaryDataUtils.QUARTER_87400000.longValue()),
								new InterfaceSflowData());
					}

				}
				if (contentTypes.contains(packetsKey)) {

					if (portTrafficQuarter.getIfInPpsAvg() != null && portTrafficQuarter.getIfOutPpsAvg() != null) {
						interfaceDetailData.getPackets().put(createTime, new InterfaceSflowData(
								portTrafficQuarter.getIfInPpsAvg(), portTrafficQuarter.getIfOutPpsAvg()));
					}
					if (buildMonitorOutDto) {
						interfaceDetailData.getPackets().put(
								new Date(lastCreateTime + SupplementaryDataUtils.QUARTER_87400000.longValue()),
								new InterfaceSflowData());
					}
				}
				if (contentTypes.contains(errorsKey)) {

					if (portTrafficQuarter.getIfInErrorsSum() != null && portTrafficQuarter.getIfOutErrorsSum() != null) {
						interfaceDetailData.getErrors().put(createTime, new InterfaceSflowData(
								portTrafficQuarter.getIfInErrorsSum(), portTrafficQuarter.getIfOutErrorsSum()));
					}
					if (buildMonitorOutDto) {
						interfaceDetailData.getErrors().put(
								new Date(lastCreateTime + SupplementaryDataUtils.QUARTER_87400000.longValue()),
								new InterfaceSflowData());
					}
				}
				if (contentTypes.contains(discardsKey)) {

					if (portTrafficQuarter.getIfInDiscardsSum() != null && portTrafficQuarter.getIfOutDiscardsSum() != null) {
						interfaceDetailData.getDiscards().put(createTime, new InterfaceSflowData(
								portTrafficQuarter.getIfInDiscardsSum(), portTrafficQuarter.getIfOutDiscardsSum()));
					}
					if (buildMonitorOutDto) {
						interfaceDetailData.getDiscards().put(
								new Date(lastCreateTime + SupplementaryDataUtils.QUARTER_87400000.longValue()),
								new InterfaceSflowData());
					}
				}
				// Records this row's time as the next row's previous time for the same interface.
				intfCuurentStartTimeByTypeMap.put(interfaceDetailDataId, createTime.getTime());

			}
		} else {
			// Raw hour-pro rows carry instantaneous speed and packet rate and per-sample error and
			// discard differences. This branch does no gap filling and never reads or writes
			// intfCuurentStartTimeByTypeMap.
			List<PortTrafficHourPro> portTrafficHourPros = portTrafficHourProDBService.queryPortTraffic(devicePorts,
					startTime, endTime,
					"deviceId", "ifIndex", "receivedSpeed",
					"transmittedSpeed", "ifInPps", "ifOutPps",
					"createTime", "ifInErrorsDiff",
					"ifOutErrorsDiff", "ifOutDiscardsDiff",
					"ifInDiscardsDiff");
			for (PortTrafficHourPro portTrafficHourPro : portTrafficHourPros) {
				if (portTrafficHourPro == null) {
					continue;
				}
				Date createTime = portTrafficHourPro.getCreateTime();
				if (createTime == null) {
					continue;
				}
				String deviceId = portTrafficHourPro.getDeviceId();
				int ifIndex = portTrafficHourPro.getIfIndex();
				String interfaceDetailDataId = deviceId + "_" + ifIndex;

				InterfaceDetailData interfaceDetailData = interfaceDetailDataMap.get(interfaceDetailDataId);
				if (interfaceDetailData == null) {
					continue;
				}

				if (contentTypes.contains(trafficKey)) {
					if (portTrafficHourPro.getReceivedSpeed() != null && portTrafficHourPro.getTransmittedSpeed() != null) {
						// Before this interface's first stored traffic point, a null entry is put
						// at the report startTime so the series begins at the window start.
						// containsKey keeps it from being re-added, and it is only added for an
						// interface that has at least one complete row.
						if (!interfaceDetailData.getTraffic().containsKey(startTime)) {
							interfaceDetailData.getTraffic().put(startTime, null);
						}

						// A row whose createTime equals startTime replaces the null placeholder
						// with real data, because a Map keeps one value per key.
						interfaceDetailData.getTraffic().put(portTrafficHourPro.getCreateTime(),
								new InterfaceSflowData(portTrafficHourPro.getReceivedSpeed(),
										portTrafficHourPro.getTransmittedSpeed()));
					}

				}
				if (contentTypes.contains(packetsKey)) {
					if (portTrafficHourPro.getIfInPps() != null && portTrafficHourPro.getIfOutPps() != null) {
						// Same startTime placeholder rule as traffic, applied to the packets
						// series.
						if (!interfaceDetailData.getPackets().containsKey(startTime)) {
							interfaceDetailData.getPackets().put(startTime, null);
						}
						interfaceDetailData.getPackets().put(portTrafficHourPro.getCreateTime(),
								new InterfaceSflowData(portTrafficHourPro.getIfInPps(),
										portTrafficHourPro.getIfOutPps()));
					}
				}
				// Errors use the per-sample differences, with the same placeholder rule.
				if (contentTypes.contains(errorsKey)) {
					if (portTrafficHourPro.getIfInErrorsDiff() != null
							&& portTrafficHourPro.getIfOutErrorsDiff() != null) {
						if (!interfaceDetailData.getErrors().containsKey(startTime)) {
							interfaceDetailData.getErrors().put(startTime, null);
						}
						interfaceDetailData.getErrors().put(portTrafficHourPro.getCreateTime(),
								new InterfaceSflowData(portTrafficHourPro.getIfInErrorsDiff(),
										portTrafficHourPro.getIfOutErrorsDiff()));
					}
				}
				// Discards use the per-sample differences, with the same placeholder rule.
				if (contentTypes.contains(discardsKey)) {
					if (portTrafficHourPro.getIfInDiscardsDiff() != null
							&& portTrafficHourPro.getIfOutDiscardsDiff() != null) {
						if (!interfaceDetailData.getDiscards().containsKey(startTime)) {
							interfaceDetailData.getDiscards().put(startTime, null);
						}
						interfaceDetailData.getDiscards().put(portTrafficHourPro.getCreateTime(),
								new InterfaceSflowData(portTrafficHourPro.getIfInDiscardsDiff(),
										portTrafficHourPro.getIfOutDiscardsDiff()));
					}
				}

			}
		}

		// Every collected interface is returned, including those whose series stayed empty.
		return interfaceDetailDataMap;
	}

	/**
	 * Renders the requested series as blocks in the fixed order traffic, packets, errors,
	 * discards, whatever order contentTypes lists them in. Each block is {contentKey, data}, and
	 * each data point is {id, time, rx, tx}.
	 */
	private JSONArray buildContentArray(InterfaceDetailData interfaceDetailData, List<String> contentTypes) {
		JSONArray contentArray = new JSONArray();

		if (contentTypes.contains(trafficKey)) {
			JSONArray trafficArray = new JSONArray();
			Iterator<Entry<Date, InterfaceSflowData>> iterator = interfaceDetailData.getTraffic().entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<Date, InterfaceSflowData> entry = iterator.next();
				JSONObject itemJSON = new JSONObject();
				// Each point gets a fresh id from Utils.getUUID, so ids differ between two calls
				// on the same data.
				itemJSON.put("id", Utils.getUUID());
				// The time is written as epoch milliseconds, which is also the value the sort
				// below compares.
				itemJSON.put("time", entry.getKey().getTime());
				InterfaceSflowData interfaceSflowData = entry.getValue();
				// A null value, such as the startTime placeholder, or a missing direction writes
				// null for both rx and tx, never one without the other.
				if (interfaceSflowData == null || interfaceSflowData.getRx() == null
						|| interfaceSflowData.getTx() == null) {
					itemJSON.put("rx", null);
					itemJSON.put("tx", null);
				} else {
					// Non-null values are passed through Utils.formatDouble with 2.
					itemJSON.put("rx", Utils.formatDouble(interfaceSflowData.getRx(), 2));
					itemJSON.put("tx", Utils.formatDouble(interfaceSflowData.getTx(), 2));
				}
				trafficArray.add(itemJSON);
			}
			if (trafficArray.size() > 1) {
				// Newest first: sorted descending by time; e.g. times 1000, 3000, 2000 come out as
				// 3000, 2000, 1000.
				trafficArray.sort(Comparator.comparing(item -> ((JSONObject) item).getBigDecimal("time")).reversed());
			}

			JSONObject trafficJSON = new JSONObject();
			trafficJSON.put("contentKey", trafficKey);
			trafficJSON.put("data", trafficArray);
			contentArray.add(trafficJSON);
		}
		// Packets are rendered exactly like traffic, from the packets series.
		if (contentTypes.contains(packetsKey)) {
			JSONArray packetsArray = new JSONArray();
			Iterator<Entry<Date, InterfaceSflowData>> iterator = interfaceDetailData.getPackets().entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Entry<Date, InterfaceSflowData> entry = iterator.next();
				JSONObject itemJSON = new JSONObject();
				itemJSON.put("id", Utils.getUUID());
				itemJSON.put("time", entry.getKey().getTime());

				InterfaceSflowData interfaceSflowData = entry.getValue();
				if (interfaceSflowData == null || interfaceSflowData.getRx() == null
						|| interfaceSflowData.getTx() == null) {
					itemJSON.put("rx", null);
					itemJSON.put("tx", null);
				} else {
					itemJSON.put("rx", Utils.formatDouble(interfaceSflowData.getRx(), 2));
					itemJSON.put("tx", Utils.formatDouble(interfaceSflowData.getTx(), 2));
				}

				packetsArray.add(itemJSON);
			}
			if (packetsArray.size() > 1) {
				// Descending by time, matching the traffic block.
				packetsArray.sort(Comparator.comparing(item -> ((JSONObject) item).getBigDecimal("time")).reversed());
			}
			JSONObject packetsJSON = new JSONObject();
			packetsJSON.put("contentKey", packetsKey);
			packetsJSON.put("data", packetsArray);
			contentArray.add(packetsJSON);
		}
		// Errors are rendered exactly like traffic, from the errors series.
		if (contentTypes.contains(errorsKey)) {
			JSONArray errorsArray = new JSONArray();
			Iterator<Entry<Date, InterfaceSflowData>> iterator = interfaceDetailData.getErrors().entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<Date, InterfaceSflowData> entry = iterator.next();
				JSONObject itemJSON = new JSONObject();
				itemJSON.put("id", Utils.getUUID());
				itemJSON.put("time", entry.getKey().getTime());

				InterfaceSflowData interfaceSflowData = entry.getValue();
				if (interfaceSflowData == null || interfaceSflowData.getRx() == null
						|| interfaceSflowData.getTx() == null) {
					itemJSON.put("rx", null);
					itemJSON.put("tx", null);
				} else {
					itemJSON.put("rx", Utils.formatDouble(interfaceSflowData.getRx(), 2));
					itemJSON.put("tx", Utils.formatDouble(interfaceSflowData.getTx(), 2));
				}

				errorsArray.add(itemJSON);
			}
			if (errorsArray.size() > 1) {
				// Descending by time, matching the other blocks.
				errorsArray.sort(Comparator.comparing(item -> ((JSONObject) item).getBigDecimal("time")).reversed());
			}

			JSONObject errorsJSON = new JSONObject();
			errorsJSON.put("contentKey", errorsKey);
			errorsJSON.put("data", errorsArray);
			contentArray.add(errorsJSON);
		}
		// Discards are rendered exactly like traffic, from the discards series.
		if (contentTypes.contains(discardsKey)) {
			JSONArray discardsArray = new JSONArray();
			Iterator<Entry<Date, InterfaceSflowData>> iterator = interfaceDetailData.getDiscards().entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Entry<Date, InterfaceSflowData> entry = iterator.next();
				JSONObject itemJSON = new JSONObject();
				itemJSON.put("id", Utils.getUUID());
				itemJSON.put("time", entry.getKey().getTime());

				InterfaceSflowData interfaceSflowData = entry.getValue();
				if (interfaceSflowData == null || interfaceSflowData.getRx() == null
						|| interfaceSflowData.getTx() == null) {
					itemJSON.put("rx", null);
					itemJSON.put("tx", null);
				} else {
					itemJSON.put("rx", Utils.formatDouble(interfaceSflowData.getRx(), 2));
					itemJSON.put("tx", Utils.formatDouble(interfaceSflowData.getTx(), 2));
				}
				discardsArray.add(itemJSON);
			}
			if (discardsArray.size() > 1) {
				// Descending by time, matching the other blocks.
				discardsArray.sort(Comparator.comparing(item -> ((JSONObject) item).getBigDecimal("time")).reversed());
			}
			JSONObject discardsJSON = new JSONObject();
			discardsJSON.put("contentKey", discardsKey);
			discardsJSON.put("data", discardsArray);
			contentArray.add(discardsJSON);
		}
		// Empty when contentTypes names none of the four keys.
		return contentArray;
	}
}
