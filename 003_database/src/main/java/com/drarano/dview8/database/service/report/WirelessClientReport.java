/*
 * Builds a per-device report of authenticated wireless client counts over a date range. report
 * loads the requested devices' descriptive columns, asks collectClientNumbers for each device's
 * time points, then pairs them into one JSON object per device with the points sorted newest
 * first. collectClientNumbers picks one of five persistence tables from the interval string, turns
 * each row into a WirelessClientNumber and groups the results by device id. In four of its
 * branches it rounds averages up and hands each point, together with the device's previous point,
 * to SupplementaryDataUtils. Both maps in collectClientNumbers are local, so nothing is kept
 * between calls.
 */
package com.drarano.dview8.database.service.report;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.monitor.WirelessClientDay;
import com.drarano.dview8.common.model.monitor.WirelessClientHour;
import com.drarano.dview8.common.model.monitor.WirelessClientMonth;
import com.drarano.dview8.common.model.monitor.WirelessClientQuarter;
import com.drarano.dview8.common.model.monitor.WirelessClientWeek;
import com.drarano.dview8.common.model.report.WirelessClientNumber;
import com.drarano.dview8.common.utils.SupplementaryDataUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.wireless.WirelessClientDayPersistence;
import com.drarano.dview8.database.repository.wireless.WirelessClientHourPersistence;
import com.drarano.dview8.database.repository.wireless.WirelessClientMonthPersistence;
import com.drarano.dview8.database.repository.wireless.WirelessClientQuarterPersistence;
import com.drarano.dview8.database.repository.wireless.WirelessClientWeekPersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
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
 * Description 无线AP在线终端数报表
 *
 */
@Component
public class WirelessClientReport {
    /**
     * Supplies the device rows whose descriptive fields become the header of each report entry.
     */
    @Autowired
    private DeviceDBService deviceDBService;
    /**
     * Each of the five persistence beans below serves one data granularity, and
     * collectClientNumbers uses exactly one of them per call, chosen by interval.
     */
    @Autowired
    private WirelessClientHourPersistence hourPersistence;
    @Autowired
    private WirelessClientDayPersistence dayPersistence;
    @Autowired
    private WirelessClientWeekPersistence weekPersistence;
    @Autowired
    private WirelessClientMonthPersistence monthPersistence;
    @Autowired
    private WirelessClientQuarterPersistence quarterPersistence;

    /**
     * Returns one JSON object per device row that queryIn finds, with its points under data. An
     * empty device list returns an empty array before any query runs. Ids with no matching device
     * row get no entry, even if they have points.
     */
    public JSONArray report(List<String> devices, Date startDate, Date endDate, String interval) {
        JSONArray dataArray = new JSONArray();
        if (Utils.isEmpty(devices))
            return dataArray;

        // Only these columns are loaded, so the getters used below depend on them being in this
        // list, including id as the key into the point map.
        String[] columnNames = new String[]{"ipAddr",
                "networkName",
                "siteName",
                "deviceType",
                "sysName",
                "id",
                "status",
                "moduleType",
                "ipAlias",
                "macAddr"};

        List<Device> resultDevices = Utils.makeDevices(deviceDBService.queryIn(devices, columnNames));

        // Points for all requested ids are fetched in one pass and keyed by device id, so the
        // lookup below matches device.getId() against the deviceId column of the monitor rows.
        HashMap<String, List<Object>> map = collectClientNumbers(devices, interval, startDate, endDate);
        for (Device device : resultDevices) {
            if (null == device) {
                continue;
            }
            JSONObject object = new JSONObject();
            // Round-tripping the bean list through JSON turns each WirelessClientNumber into a
            // JSONObject, which the sort needs in order to read time as a BigDecimal. OrderedField
            // keeps the fields in their serialized order.
            JSONArray dataItems = JSONArray.parseObject(JSON.toJSONString(map.get(device.getId())).getBytes(),
                    JSONArray.class, Feature.OrderedField);
            // Sorts newest first by time, so a point at 1000 ms comes before one at 500 ms; null
            // or single-item data is left as is.
            if (null != dataItems && dataItems.size() > 1) {
                dataItems.sort(Comparator.comparing(obj -> ((JSONObject) obj).getBigDecimal("time")).reversed());
            }
            object.put("data", dataItems);
            object.put("deviceIP", device.getIpAddr());
            object.put("deviceType", device.getDeviceType());
            object.put("network", device.getNetworkName());
            object.put("site", device.getSiteName());
            object.put("systemName", device.getSysName());
            object.put("moduleType", device.getModuleType());
            object.put("deviceId", device.getId());
            object.put("macAddr", device.getMacAddr());
            dataArray.add(object);
        }
        return dataArray;
    }

    /**
     * Maps each device id to its list of points, in the order the persistence call returns rows.
     * The interval string chooses the table: M15 or Daily reads day rows, TwoH or Weekly week
     * rows, EightH or Monthly month rows, OneD quarter rows, and anything else, null included,
     * hour rows.
     */
    private HashMap<String, List<Object>> collectClientNumbers(List<String> devices, String interval, Date startDate, Date endDate) {
        HashMap<String, List<Object>> map = new HashMap<>();
        // Holds the last point added for each device, so each supplementary call can see the point
        // that came before the current one.
        Map<String, WirelessClientNumber> mapReports = Maps.newHashMap();
        if ("M15".equals(interval) || "Daily".equals(interval)) {
            // Only these four columns are selected, and they are all the fields read below; here
            // the count comes from an average column.
            List<WirelessClientDay> daysByDeviceIdAndTime = dayPersistence.selectClientDaysByDeviceIdAndTime(devices, startDate, endDate, "ssidName", "authenticatedClientsCountAvg", "createTime", "deviceId");
            for (WirelessClientDay wirelessClientDay : daysByDeviceIdAndTime) {
                if (null == wirelessClientDay) {
                    continue;
                }
                Date createTime = wirelessClientDay.getCreateTime();
                // Rows without a create time are dropped, because both the point's time and the
                // supplementary step need it.
                if (null == createTime) {
                    continue;
                }
                // Epoch milliseconds, the unit that report later sorts on.
                Long createTimeTime = createTime.getTime();
                String ssidName = wirelessClientDay.getSsidName();

                WirelessClientNumber wirelessClientNumber = new WirelessClientNumber();
                wirelessClientNumber.setId(Utils.getUUID());
                wirelessClientNumber.setTime(createTimeTime);

                Double authenticatedClientsCountAvg = wirelessClientDay.getAuthenticatedClientsCountAvg();
                // An average is rounded up to a whole client count, so 2.1 becomes 3 and 4.0 stays
                // 4; a missing average counts as 0.
                long authenticatedClientsCount = 0l;
                if (null != authenticatedClientsCountAvg) {
                    authenticatedClientsCount = (long) Math.ceil(authenticatedClientsCountAvg);
                }
                wirelessClientNumber.setAuthenticatedClientCount(authenticatedClientsCount);

                wirelessClientNumber.setSsidName(ssidName);

                String deviceId = wirelessClientDay.getDeviceId();
                // The first row for a device starts its list, and later rows append to it, keeping
                // row order.
                if (null == map.get(deviceId)) {
                    List<Object> items = new ArrayList<>();
                    items.add(wirelessClientNumber);
                    map.put(deviceId, items);
                } else {
                    map.get(deviceId).add(wirelessClientNumber);
                }
                // Must run before mapReports is updated, because mapReports still holds this
                // device's previous point. The helper receives that point along with the new time,
                // the SSID, the point map and the day-grain constant. On a device's first row,
                // mapReports has no earlier point for it.
                SupplementaryDataUtils.buildWirelessClientSupData(mapReports, deviceId, createTimeTime, ssidName, map,
                        SupplementaryDataUtils.DAY_2100000);
                // This point now becomes the previous one for the device's next row.
                mapReports.put(deviceId, wirelessClientNumber);
            }
        } else if ("TwoH".equals(interval) || "Weekly".equals(interval)) {
            // Week-grain rows, handled with the same skip, rounding and ordering steps as the day
            // branch but with the week constant.
            List<WirelessClientWeek> weekByDeviceIdAndTime = weekPersistence.selectClientDaysByDeviceIdAndTime(devices, startDate, endDate, "ssidName", "authenticatedClientsCountAvg", "createTime", "deviceId");
            for (WirelessClientWeek wirelessClientWeek : weekByDeviceIdAndTime) {
                if (null == wirelessClientWeek) {
                    continue;
                }
                Date createTime = wirelessClientWeek.getCreateTime();
                if (null == createTime) {
                    continue;
                }
                Long createTimeTime = createTime.getTime();
                String ssidName = wirelessClientWeek.getSsidName();

                WirelessClientNumber wirelessClientNumber = new WirelessClientNumber();
                wirelessClientNumber.setId(Utils.getUUID());
                wirelessClientNumber.setTime(createTimeTime);

                // Same rule as the day branch: an average of 7.5 gives 8, and a null average gives
                // 0.
                wirelessClientNumber.setAuthenticatedClientCount(null == wirelessClientWeek.getAuthenticatedClientsCountAvg() ? 0L : (long) Math.ceil(wirelessClientWeek.getAuthenticatedClientsCountAvg()));

                wirelessClientNumber.setSsidName(ssidName);

                String deviceId = wirelessClientWeek.getDeviceId();
                if (null == map.get(deviceId)) {
                    List<Object> items = new ArrayList<>();
                    items.add(wirelessClientNumber);
                    map.put(deviceId, items);
                } else {
                    map.get(deviceId).add(wirelessClientNumber);
                }
                SupplementaryDataUtils.buildWirelessClientSupData(mapReports, deviceId, createTimeTime, ssidName, map,
                        SupplementaryDataUtils.WEEK_7300000);
                mapReports.put(deviceId, wirelessClientNumber);
            }
        } else if ("EightH".equals(interval) || "Monthly".equals(interval)) {
            // Month-grain rows, with the same per-row steps as the day branch and the month
            // constant.
            List<WirelessClientMonth> monthByDeviceIdAndTime = monthPersistence.selectClientDaysByDeviceIdAndTime(devices, startDate, endDate, "ssidName", "authenticatedClientsCountAvg", "createTime", "deviceId");
            for (WirelessClientMonth wirelessClientMonth : monthByDeviceIdAndTime) {
                if (null == wirelessClientMonth) {
                    continue;
                }
                Date createTime = wirelessClientMonth.getCreateTime();
                if (null == createTime) {
                    continue;
                }
                Long createTimeTime = createTime.getTime();
                String ssidName = wirelessClientMonth.getSsidName();

                WirelessClientNumber wirelessClientNumber = new WirelessClientNumber();
                wirelessClientNumber.setId(Utils.getUUID());
                wirelessClientNumber.setTime(createTimeTime);

                wirelessClientNumber.setAuthenticatedClientCount(null == wirelessClientMonth.getAuthenticatedClientsCountAvg() ? 0L : (long) Math.ceil(wirelessClientMonth.getAuthenticatedClientsCountAvg()));

                wirelessClientNumber.setSsidName(ssidName);

                String deviceId = wirelessClientMonth.getDeviceId();
                if (null == map.get(deviceId)) {
                    List<Object> items = new ArrayList<>();
                    items.add(wirelessClientNumber);
                    map.put(deviceId, items);
                } else {
                    map.get(deviceId).add(wirelessClientNumber);
                }
                SupplementaryDataUtils.buildWirelessClientSupData(mapReports, deviceId, createTimeTime, ssidName, map,
                        SupplementaryDataUtils.MONTH_28900000);
                mapReports.put(deviceId, wirelessClientNumber);
            }
        } else if ("OneD".equals(interval)) {
            // OneD reads quarter-grain rows; the steps match the other aggregated branches, with
            // the quarter constant.
            List<WirelessClientQuarter> quarterByDeviceIdAndTime = quarterPersistence.selectClientDaysByDeviceIdAndTime(devices, startDate, endDate, "ssidName", "authenticatedClientsCountAvg", "createTime", "deviceId");
            for (WirelessClientQuarter wirelessClientQuarter : quarterByDeviceIdAndTime) {
                if (null == wirelessClientQuarter) {
                    continue;
                }
                Date createTime = wirelessClientQuarter.getCreateTime();
                if (null == createTime) {
                    continue;
                }
                Long createTimeTime = createTime.getTime();
                String ssidName = wirelessClientQuarter.getSsidName();

                WirelessClientNumber wirelessClientNumber = new WirelessClientNumber();
                wirelessClientNumber.setId(Utils.getUUID());
                wirelessClientNumber.setTime(createTimeTime);

                wirelessClientNumber.setAuthenticatedClientCount(null == wirelessClientQuarter.getAuthenticatedClientsCountAvg() ? 0L : (long) Math.ceil(wirelessClientQuarter.getAuthenticatedClientsCountAvg()));

                wirelessClientNumber.setSsidName(ssidName);

                String deviceId = wirelessClientQuarter.getDeviceId();
                if (null == map.get(deviceId)) {
                    List<Object> items = new ArrayList<>();
                    items.add(wirelessClientNumber);
                    map.put(deviceId, items);
                } else {
                    map.get(deviceId).add(wirelessClientNumber);
                }
                SupplementaryDataUtils.buildWirelessClientSupData(mapReports, deviceId, createTimeTime, ssidName, map,
                        SupplementaryDataUtils.QUARTER_86500000);
                mapReports.put(deviceId, wirelessClientNumber);
            }
        } else {
            // The fallback reads raw hour rows and the plain authenticatedClientsCount column, so
            // counts are copied without rounding and no supplementary step runs. Rows and create
            // times are used without the null skips of the other branches.
            List<WirelessClientHour> daysByDeviceIdAndTime = hourPersistence.selectClientDaysByDeviceIdAndTime(devices, startDate, endDate, "ssidName", "authenticatedClientsCount", "createTime", "deviceId");
            for (WirelessClientHour wirelessClientHour : daysByDeviceIdAndTime) {
                WirelessClientNumber wirelessClientNumber = new WirelessClientNumber();
                wirelessClientNumber.setId(Utils.getUUID());
                wirelessClientNumber.setTime(wirelessClientHour.getCreateTime().getTime());
                wirelessClientNumber.setAuthenticatedClientCount(wirelessClientHour.getAuthenticatedClientsCount());
                wirelessClientNumber.setSsidName(wirelessClientHour.getSsidName());
                // Only a device's first row adds a second point: a placeholder with no id, placed
                // after the real point in the list. report's sort later orders it by its time, and
                // each device gets exactly one.
                if (null == map.get(wirelessClientHour.getDeviceId())) {
                    List<Object> items = new ArrayList<>();
                    items.add(wirelessClientNumber);

                    // empty point at the start of the range
                    wirelessClientNumber = new WirelessClientNumber();
                    // startDate must be non-null here, or getTime throws.
                    wirelessClientNumber.setTime(startDate.getTime());
                    wirelessClientNumber.setAuthenticatedClientCount(null);
                    wirelessClientNumber.setSsidName(null);

                    items.add(wirelessClientNumber);
                    map.put(wirelessClientHour.getDeviceId(), items);
                } else {
                    map.get(wirelessClientHour.getDeviceId()).add(wirelessClientNumber);
                }
            }
        }
        return map;
    }
}
