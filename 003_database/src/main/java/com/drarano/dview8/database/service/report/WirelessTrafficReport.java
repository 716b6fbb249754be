/*
 * Builds a per-device wireless report as a JSON array. Each entry pairs a device's identity fields
 * with up to three time series: throughput, packet counts and error counts. report looks up the
 * devices and asks buildContentData for the series. buildContentData calls one query method per
 * requested content key and turns each device's records into a newest-first JSON array. Each query
 * method picks a day, week, month, quarter or hour table from the density string, turns each row
 * into a string-valued record with an epoch-millisecond createTime, and groups the records by
 * device id.
 */
package com.drarano.dview8.database.service.report;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesDay;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesHour;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesMonth;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesQuarter;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesWeek;
import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsDay;
import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsHour;
import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsMonth;
import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsQuarter;
import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsWeek;
import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsDay;
import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsHour;
import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsMonth;
import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsQuarter;
import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsWeek;
import com.drarano.dview8.common.model.report.WirelessErrorData;
import com.drarano.dview8.common.model.report.WirelessPacketData;
import com.drarano.dview8.common.model.report.WirelessSflowData;
import com.drarano.dview8.common.utils.SupplementaryDataUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.wireless.WLANUtiliBytesQuarterPersistence;
import com.drarano.dview8.database.repository.wireless.WLANUtiliPacketsDayPersistence;
import com.drarano.dview8.database.repository.wireless.WLANUtiliPacketsHourPersistence;
import com.drarano.dview8.database.repository.wireless.WLANUtiliPacketsMonthPersistence;
import com.drarano.dview8.database.repository.wireless.WLANUtiliPacketsQuarterPersistence;
import com.drarano.dview8.database.repository.wireless.WLANUtiliPacketsWeekPersistence;
import com.drarano.dview8.database.repository.wireless.WirelessErrorPacketsDayPersistence;
import com.drarano.dview8.database.repository.wireless.WirelessErrorPacketsHourPersistence;
import com.drarano.dview8.database.repository.wireless.WirelessErrorPacketsMonthPersistence;
import com.drarano.dview8.database.repository.wireless.WirelessErrorPacketsQuarterPersistence;
import com.drarano.dview8.database.repository.wireless.WirelessErrorPacketsWeekPersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliBytesDayDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliBytesHourDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliBytesMonthDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliBytesWeekDBService;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring component whose only fields are injected collaborators and constants; every working map
 * is created inside a call, so separate report calls share no data through instance state.
 */
@Component
public class WirelessTrafficReport {

	/**
	 * Source of the identity fields copied into each report item; only the columns listed in
	 * report are requested from it.
	 */
	@Autowired
	private DeviceDBService	deviceService;

	/**
	 * Hour-level throughput rows, used whenever the density string matches none of the named
	 * values, including when it is null.
	 */
	@Autowired
	private WLANUtiliBytesHourDBService wlanBytesHourService;

	/**
	 * Day, week and month throughput rows come through these DB services and are queried with the
	 * average columns.
	 */
	@Autowired
	private WLANUtiliBytesDayDBService wlanBytesDayService;

	@Autowired
	private WLANUtiliBytesWeekDBService wlanBytesWeekService;

	@Autowired
	private WLANUtiliBytesMonthDBService wlanBytesMonthService;

	/**
	 * Quarter-level throughput is read straight from a persistence class rather than a DB service,
	 * but with the same column arguments as the day to month services.
	 */
	@Autowired
	private WLANUtiliBytesQuarterPersistence wlanBytesQuarterPersistence;
	
	/**
	 * Error-count series are read from persistence classes at all five granularities; the hour one
	 * is queried with raw columns, the others with average columns.
	 */
	@Autowired
	private WirelessErrorPacketsHourPersistence errorPacketsHourPersistence;
	
	@Autowired
	private WirelessErrorPacketsDayPersistence errorPacketsDayPersistence;
	
	@Autowired
	private WirelessErrorPacketsWeekPersistence errorPacketsWeekPersistence;
	
	@Autowired
	private WirelessErrorPacketsMonthPersistence errorPacketsMonthPersistence;
	
	@Autowired
	private WirelessErrorPacketsQuarterPersistence errorPacketsQuarterPersistence;
	
	/**
	 * Packet-count series, again one persistence class per granularity, chosen by the same density
	 * strings as throughput and errors.
	 */
	@Autowired
	private WLANUtiliPacketsHourPersistence wlanPacketsHourPersistence;
	
	@Autowired
	private WLANUtiliPacketsDayPersistence wlanPacketsDayPersistence;
	
	@Autowired
	private WLANUtiliPacketsWeekPersistence wlanPacketsWeekPersistence;
	
	@Autowired
	private WLANUtiliPacketsMonthPersistence wlanPacketsMonthPersistence;
	
	@Autowired
	private WLANUtiliPacketsQuarterPersistence wlanPacketsQuarterPersistence;

	/**
	 * Each key has two uses: callers select a series by putting the key in contentKeys, and each
	 * output content item carries that key as its contentKey label.
	 */
	private static final String trafficKey = "traffic";
	private static final String packetsKey = "packets";
	private static final String errorsKey = "errors";

	/**
	 * Empty constructor; collaborators arrive only through field injection, so an instance created
	 * with new outside Spring has null services and fails on its first query.
	 */
	public WirelessTrafficReport() {
		
	}

	/**
	 * Returns one JSON object per resolved device, holding its identity fields and a content array
	 * of the requested series. If contentKeys or deviceIds is empty, it returns an empty array
	 * before any query runs. Example: deviceIds ["a","b"] with contentKeys ["traffic"] gives at
	 * most two items, each with content holding at most one entry labelled traffic. A device with
	 * no traffic rows finds nothing in the series map, so its content value is null.
	 */
	public JSONArray report(List<String> deviceIds, Date start, Date end, final String dataDensity, List<String> contentKeys) {
		final JSONArray deviceArray = new JSONArray();
		if (Utils.isEmpty(contentKeys) || Utils.isEmpty(deviceIds)) {
			return deviceArray;
		}
		
		// 获取设备基本信息
		String[] devKeys = new String[]{"ipAddr", "networkName",
			"siteName", "deviceType", 
			"sysName", "id",
			"status", "moduleType",
			"ipAlias", "macAddr"
		};
		// Only these column names are passed to the device query; a new output field read from
		// Device below should have its column added here as well.
		final List<Device> devices = deviceService.queryIn(deviceIds, devKeys);

		// The output follows the order and contents of the list produced here, not the order of
		// deviceIds, so duplicate or unknown ids are handled by that conversion, not by this loop.
		final List<Device> dbDevices = Utils.makeDevices(devices);
		// Series for all devices are fetched at once and keyed by device id, so the loop below
		// does only map lookups and no further queries per device.
		final HashMap<String, JSONArray> contentData = this.buildContentData(deviceIds, dataDensity, start, end, contentKeys);
		for (final Device dbDevice : dbDevices) {
			// Null entries in the converted list are skipped, so they add no item to the array.
			if (null == dbDevice) {
				continue;
			}
			final JSONObject item = new JSONObject();
			
			// Looked up by device id; a device with no rows in any requested series gets null
			// here, not an empty array.
			item.put("content", contentData.get(dbDevice.getId()));
			item.put("deviceIP", dbDevice.getIpAddr());
			item.put("deviceType", dbDevice.getDeviceType());
            item.put("network", dbDevice.getNetworkName());
            item.put("site", dbDevice.getSiteName());
            item.put("systemName", dbDevice.getSysName());
            item.put("moduleType", dbDevice.getModuleType());
            item.put("deviceId", dbDevice.getId());
            item.put("macAddr", dbDevice.getMacAddr());
			deviceArray.add(item);
		}
		
		return deviceArray;
	}

	/**
	 * Builds a map from device id to a JSON array of series items, each shaped as {contentKey,
	 * data}. The three blocks always run in a fixed order: traffic, then packets, then errors. A
	 * device's content array follows that order whatever order contentKeys uses, and a key listed
	 * twice still runs once because only contains is tested. A device whose record list for a
	 * series is empty gets no item for that series.
	 */
	private HashMap<String, JSONArray> buildContentData(List<String> deviceIds, String dataDensity, Date start, Date end,
			List<String> contentKeys) {
		final HashMap<String, JSONArray> contentData = new HashMap<>();
		// Each block runs only when its key is present, so unrecognised strings in contentKeys are
		// silently ignored.
		if(contentKeys.contains(trafficKey)) {
			final HashMap<String, List<Object>> trafficSamples = queryTrafficSamples(deviceIds, dataDensity, start, end);
			// 根据时间降序排列
			for (Map.Entry<String, List<Object>> samples : trafficSamples.entrySet()) {
				if (Utils.isEmpty(samples.getValue())) {
					continue;
				}
				final JSONObject item = new JSONObject();
				// Serialises the typed records to JSON text and parses the text back into a
				// JSONArray of JSONObjects, so the sort below can read createTime without knowing
				// the record class. OrderedField keeps each object's fields in their serialised
				// order.
				String text = JSON.toJSONString(samples.getValue());
				final JSONArray objects = JSONArray.parseObject(text.getBytes(), JSONArray.class, Feature.OrderedField);
				
				if (objects != null && objects.size() > 1) {
					// Sorts newest first by createTime read as a BigDecimal. For example,
					// timestamps 1000, 3000, 2000 become 3000, 2000, 1000. Lists with one element
					// skip the sort. In the hour path, the placeholder stamped with the range
					// start therefore lands last whenever all real samples are later than begin.
					objects.sort(Comparator.comparing((Object element) -> ((JSONObject)element).getBigDecimal("createTime")).reversed());
				}
				item.put("contentKey", trafficKey);
				item.put("data", objects);
				// The first series found for a device creates its content array; later series,
				// including those from the packets and errors blocks, append to that same array.
				if (contentData.get(samples.getKey()) == null) {
					final JSONArray packages = new JSONArray();
					packages.add(item);
					contentData.put(samples.getKey(), packages);
				} else {
					final JSONArray packages = contentData.get(samples.getKey());
					packages.add(item);
				}
			}
		}
		if(contentKeys.contains(packetsKey)) {
			// Same conversion and newest-first ordering as the traffic block, applied to packet
			// records; the item is appended after any traffic item already stored for the device.
			final HashMap<String, List<Object>> samples = queryPacketSamples(deviceIds, dataDensity, start, end);
			// 根据时间降序排列
			for (Map.Entry<String, List<Object>> ss : samples.entrySet()) {
				if(Utils.isEmpty(ss.getValue())) {
					continue;
				}
				final JSONObject item = new JSONObject();
				final String text = JSON.toJSONString(ss.getValue());
				final JSONArray objects = JSONArray.parseObject(text.getBytes(), JSONArray.class, Feature.OrderedField);
				// The sort needs createTime on every element; packet records set it both for real
				// rows and for the hour placeholder.
				if (objects != null && objects.size() > 1) {
					objects.sort(Comparator.comparing((Object element) -> ((JSONObject)element).getBigDecimal("createTime")).reversed());
				}
				item.put("contentKey", packetsKey);
				item.put("data", objects);
				if (contentData.get(ss.getKey()) == null) {
					final JSONArray packages = new JSONArray();
					packages.add(item);
					contentData.put(ss.getKey(), packages);
				} else {
					final JSONArray packages = contentData.get(ss.getKey());
					packages.add(item);
				}
			}
		}
		// Same conversion and ordering again, for error records; this is the last block, so an
		// errors item, when present, always ends a device's content array.
		if(contentKeys.contains(errorsKey)) {
			final HashMap<String, List<Object>> samples = queryErrorSamples(deviceIds, dataDensity, start, end);
			for (Map.Entry<String, List<Object>> ss : samples.entrySet()) {
				if(Utils.isEmpty(ss.getValue())) {
					continue;
				}
				final JSONObject item = new JSONObject();
				final String text = JSON.toJSONString(ss.getValue());
				final JSONArray objects = JSONArray.parseObject(text.getBytes(), JSONArray.class, Feature.OrderedField);
				if (objects != null && objects.size() > 1) {
					objects.sort(Comparator.comparing((Object element) -> ((JSONObject)element).getBigDecimal("createTime")).reversed());
				}
				item.put("contentKey", errorsKey);
				item.put("data", objects);
				if (contentData.get(ss.getKey()) == null) {
					final JSONArray packages = new JSONArray();
					packages.add(item);
					contentData.put(ss.getKey(), packages);
				} else {
					final JSONArray packages = contentData.get(ss.getKey());
					packages.add(item);
				}
			}
		}
		return contentData;
	}

	/**
	 * Builds throughput records per device for the range begin to end. "M15" or "Daily" read day
	 * rows, "TwoH" or "Weekly" read week rows, and "EightH" or "Monthly" read month rows. "OneD"
	 * reads quarter rows, and any other value, null included, falls through to hour rows. Returns
	 * an empty map when devices is empty, before any query runs.
	 */
	private HashMap<String, List<Object>> queryTrafficSamples(final List<String> devices, final String dataDensity, final Date begin, final Date end) {
		// Column names handed to the queries: the aggregated tables use the two average columns,
		// while the hour branch passes rxSpeed and txSpeed literals instead of these.
		String timeKey = "createTime";
		String deviceKey = "deviceId";
        String speedKey = "txSpeedAvg";
        String rxSpeedKey = "rxSpeedAvg";
		final HashMap<String, List<Object>> samples = new HashMap<>();
		
		if(Utils.isEmpty(devices)) {
			return samples;
		}

        // Declared once but reset at the top of every iteration, so a row whose average is null
        // reads as 0 rather than inheriting the previous row's value.
        double txSpeed = 0;
        double rxSpeed = 0;
        // Holds, per device, the last record built so far. The helper reads it before it is
        // replaced with the current record.
        Map<String, WirelessSflowData> supplementMap = Maps.newHashMap();

        // equals is called on the literal, so a null density does not throw; it matches no branch
        // and reaches the hour branch.
        if ("M15".equals(dataDensity) || "Daily".equals(dataDensity)) {

            List<WLANUtiliBytesDay> dayDatas = wlanBytesDayService.queryWLANUtili(
					devices, begin, end, rxSpeedKey, speedKey, timeKey, deviceKey);
			
			for (WLANUtiliBytesDay dataSample : dayDatas) {
				txSpeed = 0;
				rxSpeed = 0;
				// Null rows and rows without a timestamp are dropped without producing any record
				// or helper call.
				if (dataSample == null) {
					continue;
				}
                Date createTime = dataSample.getCreateTime();
                if (createTime == null) {
                    continue;
                }
				Long createTimeLong = createTime.getTime();
				final WirelessSflowData record = new WirelessSflowData();
				// Every record gets a fresh id from Utils.getUUID; nothing ties it to the source
				// row.
				record.setId(Utils.getUUID());
                if (dataSample.getRxSpeedAvg() != null) {
                    rxSpeed = dataSample.getRxSpeedAvg();
                }
                if (dataSample.getTxSpeedAvg() != null) {
                    txSpeed = dataSample.getTxSpeedAvg();
                }
                // A nonzero value is multiplied by 8 and printed with String.valueOf, so an
                // average of 125.0 becomes "1000.0". A zero value, including a null average reset
                // to 0, is written as the plain text "0" rather than "0.0".
                if (txSpeed == 0) {
                    record.setTxSpeed("0");
                } else {
					record.setTxSpeed(String.valueOf(txSpeed * 8));
                }
                if (rxSpeed == 0) {
                    record.setRxSpeed("0");
				} else {
					record.setRxSpeed(String.valueOf(rxSpeed * 8));
                }
                record.setCreateTime(createTimeLong);
                String deviceId = dataSample.getDeviceId();
                // Appends to the device's list, creating the list on that device's first row. The
                // list keeps the query's row order until buildContentData sorts it.
                if (samples.get(deviceId) == null) {
                    List<Object> objects = new ArrayList<>();
                    objects.add(record);
                    samples.put(dataSample.getDeviceId(), objects);
                } else {
                    samples.get(dataSample.getDeviceId()).add(record);
                }
                // Called after the record is added but before supplementMap is updated. The helper
                // therefore gets the previous record for this device, or none on the device's
                // first row, plus the current timestamp, the shared samples map and the day-level
                // constant. Moving the put above this call would hand the helper the current
                // record instead.
                SupplementaryDataUtils.buildWirelessSflowSupData(supplementMap, deviceId, createTimeLong, samples,
                        SupplementaryDataUtils.DAY_2100000);
                supplementMap.put(deviceId, record);
            }

        } else if ("TwoH".equals(dataDensity) || "Weekly".equals(dataDensity)) {

            List<WLANUtiliBytesWeek> weekDatas = wlanBytesWeekService.queryWLANUtili(
					devices, begin, end, rxSpeedKey, speedKey, timeKey, deviceKey);
			
			// Week rows get the same null skipping, x8 scaling, zero handling and grouping as the
			// day branch; only the helper constant differs.
			for (WLANUtiliBytesWeek dataSample : weekDatas) {
				txSpeed = 0;
				rxSpeed = 0;
				if (dataSample == null) {
					continue;
				}
                Date createTime = dataSample.getCreateTime();
                if (createTime == null) {
                    continue;
                }
				Long createTimeLong = createTime.getTime();
				final WirelessSflowData record = new WirelessSflowData();
				record.setId(Utils.getUUID());
                if (dataSample.getRxSpeedAvg() != null) {
                    rxSpeed = dataSample.getRxSpeedAvg();
                }
                if (dataSample.getTxSpeedAvg() != null) {
                    txSpeed = dataSample.getTxSpeedAvg();
                }
				if (txSpeed == 0) {
                    record.setTxSpeed("0");
                } else {
					record.setTxSpeed(String.valueOf(txSpeed * 8));
                }
				if (rxSpeed == 0) {
                    record.setRxSpeed("0");
                } else {
					record.setRxSpeed(String.valueOf(rxSpeed * 8));
                }
                record.setCreateTime(createTimeLong);
                String deviceId = dataSample.getDeviceId();
                if (samples.get(deviceId) == null) {
                    List<Object> objects = new ArrayList<>();
                    objects.add(record);
                    samples.put(dataSample.getDeviceId(), objects);
                } else {
                    samples.get(dataSample.getDeviceId()).add(record);
                }
                // The week-level constant replaces the day one; the ordering rule between this
                // call and the put below still applies.
                SupplementaryDataUtils.buildWirelessSflowSupData(supplementMap, deviceId, createTimeLong, samples,
                        SupplementaryDataUtils.WEEK_7300000);
                supplementMap.put(deviceId, record);
            }
        } else if ("EightH".equals(dataDensity) || "Monthly".equals(dataDensity)) {

            List<WLANUtiliBytesMonth> monthDatas = wlanBytesMonthService.queryWLANUtili(
					devices, begin, end, rxSpeedKey, speedKey, timeKey, deviceKey);
			
			// Month rows follow the same steps; here the list is stored under the local deviceId,
			// which is the same value the other branches read again from the row.
			for (WLANUtiliBytesMonth dataSample : monthDatas) {
				txSpeed = 0;
				rxSpeed = 0;
				if (dataSample == null) {
					continue;
				}
                Date createTime = dataSample.getCreateTime();
                if (createTime == null) {
                    continue;
                }
				Long createTimeLong = createTime.getTime();
				final WirelessSflowData record = new WirelessSflowData();
				record.setId(Utils.getUUID());
                if (dataSample.getRxSpeedAvg() != null) {
                    rxSpeed = dataSample.getRxSpeedAvg();
                }
                if (dataSample.getTxSpeedAvg() != null) {
                    txSpeed = dataSample.getTxSpeedAvg();
                }
				if (txSpeed == 0) {
                    record.setTxSpeed("0");
                } else {
					record.setTxSpeed(String.valueOf(txSpeed * 8));
                }
				if (rxSpeed == 0) {
                    record.setRxSpeed("0");
                } else {
					record.setRxSpeed(String.valueOf(rxSpeed * 8));
                }
                record.setCreateTime(createTimeLong);
                String deviceId = dataSample.getDeviceId();
                if (samples.get(deviceId) == null) {
                    List<Object> objects = new ArrayList<>();
                    objects.add(record);
                    samples.put(deviceId, objects);
                } else {
                    samples.get(deviceId).add(record);
                }
                // Helper call with the month-level constant, again made before supplementMap takes
                // the current record.
                SupplementaryDataUtils.buildWirelessSflowSupData(supplementMap, deviceId, createTimeLong, samples,
                        SupplementaryDataUtils.MONTH_28900000);
                supplementMap.put(deviceId, record);
            }
        } else if ("OneD".equals(dataDensity)) {

            // Quarter rows come from the persistence class; the loop matches the day branch except
            // for the quarter-level constant.
            List<WLANUtiliBytesQuarter> quarterDatas = wlanBytesQuarterPersistence
                    .queryWLANUtili(devices, begin, end, rxSpeedKey, speedKey, timeKey, deviceKey);
			
			for (WLANUtiliBytesQuarter dataSample : quarterDatas) {
				txSpeed = 0;
				rxSpeed = 0;
				if (dataSample == null) {
					continue;
				}
                Date createTime = dataSample.getCreateTime();
                if (createTime == null) {
                    continue;
                }
				Long createTimeLong = createTime.getTime();
				final WirelessSflowData record = new WirelessSflowData();
				record.setId(Utils.getUUID());
                if (dataSample.getRxSpeedAvg() != null) {
                    rxSpeed = dataSample.getRxSpeedAvg();
                }
                if (dataSample.getTxSpeedAvg() != null) {
                    txSpeed = dataSample.getTxSpeedAvg();
                }
				if (txSpeed == 0) {
                    record.setTxSpeed("0");
                } else {
					record.setTxSpeed(String.valueOf(txSpeed * 8));
                }
				if (rxSpeed == 0) {
                    record.setRxSpeed("0");
                } else {
					record.setRxSpeed(String.valueOf(rxSpeed * 8));
                }
                record.setCreateTime(createTimeLong);
                String deviceId = dataSample.getDeviceId();
                if (samples.get(deviceId) == null) {
                    List<Object> objects = new ArrayList<>();
                    objects.add(record);
                    samples.put(dataSample.getDeviceId(), objects);
                } else {
                    samples.get(dataSample.getDeviceId()).add(record);
                }
                SupplementaryDataUtils.buildWirelessSflowSupData(supplementMap, deviceId,createTimeLong, samples,
                        SupplementaryDataUtils.QUARTER_86500000);
                supplementMap.put(deviceId, record);
            }
        } else {

            // Hour rows are read with the raw rxSpeed and txSpeed columns and never go through the
            // supplementary helper. Each device's list gets one placeholder record instead.
            List<WLANUtiliBytesHour> wlanDatas = wlanBytesHourService
                    .queryWLANUtili(devices, begin, end, "rxSpeed", "txSpeed", timeKey, deviceKey);
			for (WLANUtiliBytesHour dataSample : wlanDatas) {
				txSpeed = 0;
				rxSpeed = 0;
				// Rows without a timestamp are dropped here, as in the aggregated branches.
				if (dataSample.getCreateTime() == null) {
					continue;
				}
				final WirelessSflowData record = new WirelessSflowData();
				record.setId(Utils.getUUID());
                if (dataSample.getRxSpeed() != null) {
                    rxSpeed = dataSample.getRxSpeed();
                }
                if (dataSample.getTxSpeed() != null) {
                    txSpeed = dataSample.getTxSpeed();
                }
                // Same scaling rule: a nonzero value is multiplied by 8 and printed, and zero or
                // null gives "0".
                if (txSpeed == 0) {
                    record.setTxSpeed("0");
                } else {
					record.setTxSpeed(String.valueOf(txSpeed * 8));
                }
                if (rxSpeed == 0) {
                    record.setRxSpeed("0");
                } else {
					record.setRxSpeed(String.valueOf(rxSpeed * 8));
                }
                record.setCreateTime(dataSample.getCreateTime().getTime());
				// On a device's first hour row, a placeholder with null speeds and createTime
				// equal to begin is appended right after the real record; later rows append only
				// real records. Example: with begin at 1000 and rows at 1500 then 2500, the list
				// is [1500, 1000 placeholder, 2500], which buildContentData sorts to 2500, 1500,
				// 1000.
				if (samples.get(dataSample.getDeviceId()) == null) {
					final List<Object> list = new ArrayList<>();
					list.add(record);

					final WirelessSflowData nullRecord = new WirelessSflowData();
					nullRecord.setTxSpeed(null);
					nullRecord.setRxSpeed(null);
					// begin is dereferenced here, so on this path it must not be null once any
					// device has an hour row.
					nullRecord.setCreateTime(begin.getTime());
					list.add(nullRecord);

					samples.put(dataSample.getDeviceId(), list);
				} else {
                    samples.get(dataSample.getDeviceId()).add(record);
				}
			}
		}
		return samples;
	}
	
	
/**
 * Builds error-count records per device with the same density dispatch, null skipping, grouping
 * and helper ordering as the throughput query. Values are not scaled; each becomes text as stored.
 * Returns an empty map for an empty device list, before any query.
 */
private HashMap<String, List<Object>> queryErrorSamples(final List<String> devices, final String dataDensity, final Date begin, final Date end) {
        
        String timeKey = "createTime";
        String deviceKey = "deviceId";
        String rxSpeedAvg = "rxSpeedAvg";
        String txSpeedAvg = "txSpeedAvg";
        final HashMap<String, List<Object>> samples = new HashMap<>();
        
        if(Utils.isEmpty(devices)) {
        	return samples;
        }
        
        // Holds the last error record per device, read by the helper before being replaced.
        Map<String, WirelessErrorData> supplementMap = Maps.newHashMap();
        if ("M15".equals(dataDensity) || "Daily".equals(dataDensity)) {
            
        	// The error tables are queried with the average column names rxSpeedAvg and
        	// txSpeedAvg; their values fill txError and rxError below.
        	List<WirelessErrorPacketsDay> dayDatas = this.errorPacketsDayPersistence.selectErrorPacketsByDeviceIdsAndTime(devices, begin, end, 
        			rxSpeedAvg, txSpeedAvg, timeKey, deviceKey);
            
            for (WirelessErrorPacketsDay dataSample : dayDatas) {
            	if (dataSample == null) {
            		continue;
            	}
            	Date createTime = dataSample.getCreateTime();
            	if (createTime == null) {
            		continue;
            	}
            	Long createTimeLong = createTime.getTime();

            	final WirelessErrorData record = new WirelessErrorData();
            	record.setId(Utils.getUUID());

            	// A null value becomes "0". A non-null value is printed with String.valueOf and
            	// then overwritten with "0" if it equals zero, so zero always reads "0" whatever
            	// text the number type would print, for example a stored 0.0.
            	record.setTxError(dataSample.getTxSpeedAvg() == null ? "0" : String.valueOf(dataSample.getTxSpeedAvg()));
            	if (dataSample.getTxSpeedAvg() != null && dataSample.getTxSpeedAvg().doubleValue() == 0) {
            		record.setTxError("0");
            	}
            	record.setRxError(dataSample.getRxSpeedAvg() == null ? "0" : String.valueOf(dataSample.getRxSpeedAvg()));
            	if (dataSample.getRxSpeedAvg() != null && dataSample.getRxSpeedAvg().doubleValue() == 0) {
            		record.setRxError("0");
            	}
            	record.setCreateTime(createTimeLong);
            	String deviceId = dataSample.getDeviceId();
            	if (samples.get(deviceId) == null) {
            		List<Object> objects = new ArrayList<>();
            		objects.add(record);
            		samples.put(deviceId, objects);
            	} else {
            		samples.get(deviceId).add(record);
            	}
            	// The helper sees the previous error record for the device because supplementMap
            	// is updated only on the next line.
            	SupplementaryDataUtils.buildWirelessErrorSupData(supplementMap, deviceId,createTimeLong, samples,
            			SupplementaryDataUtils.DAY_2100000);
            	supplementMap.put(deviceId, record);
            }

        } else if ("TwoH".equals(dataDensity) || "Weekly".equals(dataDensity)) {
            
        	// Week error rows, converted exactly as in the day branch and passed to the helper
        	// with the week-level constant.
        	List<WirelessErrorPacketsWeek> weekDatas = errorPacketsWeekPersistence
                    .selectErrorPacketsByDeviceIdsAndTime(devices, begin, end, rxSpeedAvg, txSpeedAvg, timeKey, deviceKey);
            
            for (WirelessErrorPacketsWeek dataSample : weekDatas) {
            	if (dataSample == null) {
            		continue;
            	}
            	Date createTime = dataSample.getCreateTime();
            	if (createTime == null) {
            		continue;
            	}
            	Long createTimeLong = createTime.getTime();
            	final WirelessErrorData record = new WirelessErrorData();
            	record.setId(Utils.getUUID());
            	record.setTxError(dataSample.getTxSpeedAvg() == null ? "0" : String.valueOf(dataSample.getTxSpeedAvg()));
            	if (dataSample.getTxSpeedAvg() != null && dataSample.getTxSpeedAvg().doubleValue() == 0) {
            		record.setTxError("0");
            	}
            	record.setRxError(dataSample.getRxSpeedAvg() == null ? "0" : String.valueOf(dataSample.getRxSpeedAvg()));
            	if (dataSample.getRxSpeedAvg() != null && dataSample.getRxSpeedAvg().doubleValue() == 0) {
            		record.setRxError("0");
            	}
            	record.setCreateTime(createTimeLong);
            	String deviceId = dataSample.getDeviceId();
            	if (samples.get(dataSample.getDeviceId()) == null) {
            		List<Object> objects = new ArrayList<>();
            		objects.add(record);
            		samples.put(deviceId, objects);
            	} else {
            		samples.get(dataSample.getDeviceId()).add(record);
            	}
            	SupplementaryDataUtils.buildWirelessErrorSupData(supplementMap, deviceId,createTimeLong, samples,
            			SupplementaryDataUtils.WEEK_7300000);
            	supplementMap.put(deviceId, record);
            }

        } else if ("EightH".equals(dataDensity) || "Monthly".equals(dataDensity)) {
            
        	// Month error rows follow the same steps with the month-level constant.
        	List<WirelessErrorPacketsMonth> monthDatas = errorPacketsMonthPersistence
                    .selectErrorPacketsByDeviceIdsAndTime(devices, begin, end, rxSpeedAvg, txSpeedAvg, timeKey, deviceKey);
            
            for (WirelessErrorPacketsMonth dataSample : monthDatas) {
            	if (dataSample == null) {
            		continue;
            	}
            	Date createTime = dataSample.getCreateTime();
            	if (createTime == null) {
            		continue;
            	}
            	Long createTimeLong = createTime.getTime();
            	final WirelessErrorData record = new WirelessErrorData();
            	record.setId(Utils.getUUID());
            	record.setTxError(dataSample.getTxSpeedAvg() == null ? "0" : String.valueOf(dataSample.getTxSpeedAvg()));
            	if (dataSample.getTxSpeedAvg() != null && dataSample.getTxSpeedAvg().doubleValue() == 0) {
            		record.setTxError("0");
            	}
            	record.setRxError(dataSample.getRxSpeedAvg() == null ? "0" : String.valueOf(dataSample.getRxSpeedAvg()));
            	if (dataSample.getRxSpeedAvg() != null && dataSample.getRxSpeedAvg().doubleValue() == 0) {
            		record.setRxError("0");
            	}
            	record.setCreateTime(createTimeLong);

            	String deviceId = dataSample.getDeviceId();
            	if (samples.get(deviceId) == null) {
            		List<Object> objects = new ArrayList<>();
            		objects.add(record);
            		samples.put(deviceId, objects);
            	} else {
            		samples.get(deviceId).add(record);
            	}
            	SupplementaryDataUtils.buildWirelessErrorSupData(supplementMap,deviceId, createTimeLong, samples,
            			SupplementaryDataUtils.MONTH_28900000);
            	supplementMap.put(deviceId, record);
            }

        } else if ("OneD".equals(dataDensity)) {

            // Quarter error rows follow the same steps with the quarter-level constant.
            List<WirelessErrorPacketsQuarter> quarterDatas = errorPacketsQuarterPersistence
                    .selectErrorPacketsByDeviceIdsAndTime(devices, begin, end, rxSpeedAvg, txSpeedAvg, timeKey, deviceKey);

            for (WirelessErrorPacketsQuarter dataSample : quarterDatas) {
            	if (dataSample == null) {
            		continue;
            	}
            	Date createTime = dataSample.getCreateTime();
            	if (createTime == null) {
            		continue;
            	}
            	Long createTimeLong = createTime.getTime();
            	final WirelessErrorData record = new WirelessErrorData();
            	record.setId(Utils.getUUID());
            	record.setTxError(dataSample.getTxSpeedAvg() == null ? "0" : String.valueOf(dataSample.getTxSpeedAvg()));
            	if (dataSample.getTxSpeedAvg() != null && dataSample.getTxSpeedAvg().doubleValue() == 0) {
            		record.setTxError("0");
            	}
            	record.setRxError(dataSample.getRxSpeedAvg() == null ? "0" : String.valueOf(dataSample.getRxSpeedAvg()));
            	if (dataSample.getRxSpeedAvg() != null && dataSample.getRxSpeedAvg().doubleValue() == 0) {
            		record.setRxError("0");
            	}
            	record.setCreateTime(createTimeLong);
            	String deviceId = dataSample.getDeviceId();
            	if (samples.get(dataSample.getDeviceId()) == null) {
            		List<Object> objects = new ArrayList<>();
            		objects.add(record);
            		samples.put(deviceId, objects);
            	} else {
            		samples.get(dataSample.getDeviceId()).add(record);
            	}
            	SupplementaryDataUtils.buildWirelessErrorSupData(supplementMap, deviceId,createTimeLong, samples,
            			SupplementaryDataUtils.QUARTER_86500000);
            	supplementMap.put(deviceId, record);
            }

        } else {

            // Hour error rows use the raw rxSpeed and txSpeed columns and skip the helper; each
            // device instead gets one placeholder stamped at begin.
            List<WirelessErrorPacketsHour> hourDatas = errorPacketsHourPersistence
                    .selectErrorPacketsByDeviceIdsAndTime(devices, begin, end, "rxSpeed", "txSpeed", timeKey, deviceKey);
            
            for (WirelessErrorPacketsHour dataSample : hourDatas) {
            	if (dataSample.getCreateTime() == null) {
            		continue;
            	}
            	final WirelessErrorData record = new WirelessErrorData();
            	record.setId(Utils.getUUID());
            	// Same null and zero rules as the aggregated branches: a null value gives "0", and
            	// a zero value is rewritten to "0".
            	record.setTxError(dataSample.getTxSpeed() == null ? "0" : String.valueOf(dataSample.getTxSpeed()));
            	if (dataSample.getTxSpeed() != null && dataSample.getTxSpeed().doubleValue() == 0) {
            		record.setTxError("0");
            	}
            	record.setRxError(dataSample.getRxSpeed() == null ? "0" : String.valueOf(dataSample.getRxSpeed()));
            	if (dataSample.getRxSpeed() != null && dataSample.getRxSpeed().doubleValue() == 0) {
            		record.setRxError("0");
            	}
            	record.setCreateTime(dataSample.getCreateTime().getTime());
            	// On a device's first row, the real record is followed by a placeholder with null
            	// counts at begin, which sorts last once buildContentData orders the list newest
            	// first.
            	if (samples.get(dataSample.getDeviceId()) == null) {
            		final List<Object> list = new ArrayList<>();
            		list.add(record);

            		final WirelessErrorData nullRecord = new WirelessErrorData();
            		// The error placeholder gets its own id, so every element in the list carries
            		// one.
            		nullRecord.setId(Utils.getUUID());
            		nullRecord.setTxError(null);
            		nullRecord.setRxError(null);
            		nullRecord.setCreateTime(begin.getTime());
            		list.add(nullRecord);

            		samples.put(dataSample.getDeviceId(), list);
            	} else {
            		samples.get(dataSample.getDeviceId()).add(record);
            	}
            }
        }
        return samples;

    }

/**
 * Builds packet-count records per device using the same density dispatch, skipping, grouping and
 * helper ordering as the other two queries. Values are printed unscaled, and zero or null is
 * written as "0". Returns an empty map for an empty device list.
 */
private HashMap<String, List<Object>> queryPacketSamples(final List<String> devices, final String dataDensity, final Date begin, final Date end) {
    String timeKey = "createTime";
    String deviceKey = "deviceId";
    String rxSpeedAvg = "rxSpeedAvg";
    String txSpeedAvg = "txSpeedAvg";
    final HashMap<String, List<Object>> samples = new HashMap<>();
    
    if(Utils.isEmpty(devices)) {
    	return samples;
    }
    
    // Holds the last packet record per device; the helper needs the previous record, so the put
    // always follows the helper call.
    Map<String, WirelessPacketData> supplementMap = Maps.newHashMap();
    if ("M15".equals(dataDensity) || "Daily".equals(dataDensity)) {

        // Day packet rows, queried with the average column names, which fill txPackets and
        // rxPackets.
        List<WLANUtiliPacketsDay> dayDatas = wlanPacketsDayPersistence.selectPacketsByDeviceIdsAndTime(devices, begin, end, rxSpeedAvg, txSpeedAvg, timeKey, deviceKey);
        
        for (WLANUtiliPacketsDay dataSample : dayDatas) {
        	if (dataSample == null) {
        		continue;
        	}
        	Date createTime = dataSample.getCreateTime();
        	if (createTime == null) {
        		continue;
        	}
        	Long createTimeLong = createTime.getTime();
        	final WirelessPacketData record = new WirelessPacketData();
        	record.setId(Utils.getUUID());
        	// A null value gives "0". A non-null value is printed as stored, and a value equal to
        	// zero is then forced back to "0".
        	record.setTxPackets(dataSample.getTxSpeedAvg() == null ? "0" : String.valueOf(dataSample.getTxSpeedAvg()));
        	if (dataSample.getTxSpeedAvg() != null && dataSample.getTxSpeedAvg().doubleValue() == 0) {
        		record.setTxPackets("0");
        	}
        	record.setRxPackets(dataSample.getRxSpeedAvg() == null ? "0" : String.valueOf(dataSample.getRxSpeedAvg()));
        	if (dataSample.getRxSpeedAvg() != null && dataSample.getRxSpeedAvg().doubleValue() == 0) {
        		record.setRxPackets("0");
        	}
        	record.setCreateTime(createTimeLong);
        	String deviceId = dataSample.getDeviceId();
        	if (samples.get(deviceId) == null) {
        		List<Object> objects = new ArrayList<>();
        		objects.add(record);
        		samples.put(deviceId, objects);
        	} else {
        		samples.get(deviceId).add(record);
        	}
        	// The helper receives the previous packet record for this device, or none on its first
        	// row, along with the day-level constant.
        	SupplementaryDataUtils.buildWirelessPacketSupData(supplementMap,deviceId,createTimeLong, samples,
        			SupplementaryDataUtils.DAY_2100000);
        	supplementMap.put(deviceId, record);
        }
        

    } else if ("TwoH".equals(dataDensity) || "Weekly".equals(dataDensity)) {

        // Week packet rows, same conversion, with the week-level constant passed to the helper
        // below.
        List<WLANUtiliPacketsWeek> weekDatas = wlanPacketsWeekPersistence.selectPacketsByDeviceIdsAndTime(devices, begin, end, rxSpeedAvg, txSpeedAvg, timeKey, deviceKey);
        
        for (WLANUtiliPacketsWeek dataSample : weekDatas) {
        	if (dataSample == null) {
        		continue;
        	}
        	Date createTime = dataSample.getCreateTime();
        	if (createTime == null) {
        		continue;
        	}
        	Long createTimeLong = createTime.getTime();
        	final WirelessPacketData record = new WirelessPacketData();
        	record.setId(Utils.getUUID());

        	record.setTxPackets(dataSample.getTxSpeedAvg() == null ? "0" : String.valueOf(dataSample.getTxSpeedAvg()));
        	if (dataSample.getTxSpeedAvg() != null && dataSample.getTxSpeedAvg().doubleValue() == 0) {
        		record.setTxPackets("0");
        	}
        	record.setRxPackets(dataSample.getRxSpeedAvg() == null ? "0" : String.valueOf(dataSample.getRxSpeedAvg()));
        	if (dataSample.getRxSpeedAvg() != null && dataSample.getRxSpeedAvg().doubleValue() == 0) {
        		record.setRxPackets("0");
        	}
        	record.setCreateTime(createTimeLong);
        	String deviceId = dataSample.getDeviceId();
        	if (samples.get(deviceId) == null) {
        		List<Object> objects = new ArrayList<>();
        		objects.add(record);
        		samples.put(deviceId, objects);
        	} else {
        		samples.get(deviceId).add(record);
        	}
        	SupplementaryDataUtils.buildWirelessPacketSupData(supplementMap,deviceId, createTimeLong, samples,
        			SupplementaryDataUtils.WEEK_7300000);
        	supplementMap.put(deviceId, record);
        }
        

    } else if ("EightH".equals(dataDensity) || "Monthly".equals(dataDensity)) {

        // Month packet rows, same conversion, with the month-level constant.
        List<WLANUtiliPacketsMonth> monthDatas = wlanPacketsMonthPersistence.selectPacketsByDeviceIdsAndTime(devices, begin, end, rxSpeedAvg, txSpeedAvg, timeKey, deviceKey);
        
        for (WLANUtiliPacketsMonth dataSample : monthDatas) {
        	if (dataSample == null) {
        		continue;
        	}
        	Date createTime = dataSample.getCreateTime();
        	if (createTime == null) {
        		continue;
        	}
        	Long createTimeLong = createTime.getTime();
        	final WirelessPacketData record = new WirelessPacketData();
        	record.setId(Utils.getUUID());
        	record.setTxPackets(dataSample.getTxSpeedAvg() == null ? "0" : String.valueOf(dataSample.getTxSpeedAvg()));
        	if (dataSample.getTxSpeedAvg() != null && dataSample.getTxSpeedAvg().doubleValue() == 0) {
        		record.setTxPackets("0");
        	}
        	record.setRxPackets(dataSample.getRxSpeedAvg() == null ? "0" : String.valueOf(dataSample.getRxSpeedAvg()));
        	if (dataSample.getRxSpeedAvg() != null && dataSample.getRxSpeedAvg().doubleValue() == 0) {
        		record.setRxPackets("0");
        	}
        	record.setCreateTime(createTimeLong);
        	String deviceId = dataSample.getDeviceId();
        	if (samples.get(dataSample.getDeviceId()) == null) {
        		List<Object> objects = new ArrayList<>();
        		objects.add(record);
        		samples.put(deviceId, objects);
        	} else {
        		samples.get(deviceId).add(record);
        	}
        	SupplementaryDataUtils.buildWirelessPacketSupData(supplementMap, deviceId,createTimeLong, samples,
        			SupplementaryDataUtils.MONTH_28900000);
        	supplementMap.put(deviceId, record);
        }
        

    } else if ("OneD".equals(dataDensity)) {

        // Quarter packet rows, same conversion, with the quarter-level constant.
        List<WLANUtiliPacketsQuarter> quarterDatas = wlanPacketsQuarterPersistence.selectPacketsByDeviceIdsAndTime(devices, begin, end, rxSpeedAvg, txSpeedAvg, timeKey, deviceKey);

        for (WLANUtiliPacketsQuarter dataSample : quarterDatas) {
        	if (dataSample == null) {
        		continue;
        	}
        	Date createTime = dataSample.getCreateTime();
        	if (createTime == null) {
        		continue;
        	}
        	Long createTimeLong = createTime.getTime();
        	final WirelessPacketData record = new WirelessPacketData();
        	record.setId(Utils.getUUID());
        	record.setTxPackets(dataSample.getTxSpeedAvg() == null ? "0" : String.valueOf(dataSample.getTxSpeedAvg()));
        	if (dataSample.getTxSpeedAvg() != null && dataSample.getTxSpeedAvg().doubleValue() == 0) {
        		record.setTxPackets("0");
        	}
        	record.setRxPackets(dataSample.getRxSpeedAvg() == null ? "0" : String.valueOf(dataSample.getRxSpeedAvg()));
        	if (dataSample.getRxSpeedAvg() != null && dataSample.getRxSpeedAvg().doubleValue() == 0) {
        		record.setRxPackets("0");
        	}
        	record.setCreateTime(createTimeLong);
        	String deviceId = dataSample.getDeviceId();
        	if (samples.get(deviceId) == null) {
        		List<Object> objects = new ArrayList<>();
        		objects.add(record);
        		samples.put(deviceId, objects);
        	} else {
        		samples.get(deviceId).add(record);
        	}
        	SupplementaryDataUtils.buildWirelessPacketSupData(supplementMap,deviceId, createTimeLong, samples,
        			SupplementaryDataUtils.QUARTER_86500000);
        	supplementMap.put(deviceId, record);
        }
        

    } else {

        // Hour packet rows use the raw rxSpeed and txSpeed columns; no helper call, only a single
        // placeholder per device.
        List<WLANUtiliPacketsHour> hourDatas = wlanPacketsHourPersistence.selectPacketsByDeviceIdsAndTime(devices, begin, end, "rxSpeed", "txSpeed", timeKey, deviceKey);
        
        for (WLANUtiliPacketsHour dataSample : hourDatas) {
        	// Rows without a timestamp are skipped and add no record.
        	if (dataSample.getCreateTime() == null) {
        		continue;
        	}
        	final WirelessPacketData record = new WirelessPacketData();
        	record.setId(Utils.getUUID());
        	record.setTxPackets(dataSample.getTxSpeed() == null ? "0" : String.valueOf(dataSample.getTxSpeed()));
        	if (dataSample.getTxSpeed() != null && dataSample.getTxSpeed().doubleValue() == 0) {
        		record.setTxPackets("0");
        	}
        	record.setRxPackets(dataSample.getRxSpeed() == null ? "0" : String.valueOf(dataSample.getRxSpeed()));
        	if (dataSample.getRxSpeed() != null && dataSample.getRxSpeed().doubleValue() == 0) {
        		record.setRxPackets("0");
        	}
        	record.setCreateTime(dataSample.getCreateTime().getTime());
        	// The first row for a device also appends a placeholder with null counts and
        	// createTime equal to begin, so each device with hour data has exactly one placeholder
        	// in its list.
        	if (samples.get(dataSample.getDeviceId()) == null) {
        		final List<Object> list = new ArrayList<>();
        		list.add(record);

        		final WirelessPacketData nullRecord = new WirelessPacketData();
        		// Like the error placeholder, this one is given its own id.
        		nullRecord.setId(Utils.getUUID());
        		nullRecord.setTxPackets(null);
        		nullRecord.setRxPackets(null);
        		nullRecord.setCreateTime(begin.getTime());
        		list.add(nullRecord);
        		
        		samples.put(dataSample.getDeviceId(), list);
        	} else {
        		samples.get(dataSample.getDeviceId()).add(record);
        	}
        }
        
    }
    // Lists are still in query order with placeholders or helper entries mixed in;
    // buildContentData does the newest-first sort.
    return samples;
}
}
