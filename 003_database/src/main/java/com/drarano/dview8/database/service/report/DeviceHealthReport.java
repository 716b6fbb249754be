package com.drarano.dview8.database.service.report;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.monitor.CPUUtiliDay;
import com.drarano.dview8.common.model.monitor.CPUUtiliHour;
import com.drarano.dview8.common.model.monitor.CPUUtiliMonth;
import com.drarano.dview8.common.model.monitor.CPUUtiliQuarter;
import com.drarano.dview8.common.model.monitor.CPUUtiliWeek;
import com.drarano.dview8.common.model.monitor.FanDay;
import com.drarano.dview8.common.model.monitor.FanHour;
import com.drarano.dview8.common.model.monitor.FanMonth;
import com.drarano.dview8.common.model.monitor.FanQuarter;
import com.drarano.dview8.common.model.monitor.FanWeek;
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
import com.drarano.dview8.common.model.monitor.TemperatureDay;
import com.drarano.dview8.common.model.monitor.TemperatureHour;
import com.drarano.dview8.common.model.monitor.TemperatureMonth;
import com.drarano.dview8.common.model.monitor.TemperatureQuarter;
import com.drarano.dview8.common.model.monitor.TemperatureWeek;
import com.drarano.dview8.common.model.report.PerformanceData;
import com.drarano.dview8.common.utils.SupplementaryDataUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.monitor.CPUUtiliDayDBService;
import com.drarano.dview8.database.service.monitor.CPUUtiliHourDBService;
import com.drarano.dview8.database.service.monitor.CPUUtiliMonthDBService;
import com.drarano.dview8.database.service.monitor.CPUUtiliQuarterDBService;
import com.drarano.dview8.database.service.monitor.CPUUtiliWeekDBService;
import com.drarano.dview8.database.service.monitor.FanDayDBService;
import com.drarano.dview8.database.service.monitor.FanHourDBService;
import com.drarano.dview8.database.service.monitor.FanMonthDBService;
import com.drarano.dview8.database.service.monitor.FanQuarterDBService;
import com.drarano.dview8.database.service.monitor.FanWeekDBService;
import com.drarano.dview8.database.service.monitor.MemoryUtiliDayDBService;
import com.drarano.dview8.database.service.monitor.MemoryUtiliHourDBService;
import com.drarano.dview8.database.service.monitor.MemoryUtiliMonthDBService;
import com.drarano.dview8.database.service.monitor.MemoryUtiliQuarterDBService;
import com.drarano.dview8.database.service.monitor.MemoryUtiliWeekDBService;
import com.drarano.dview8.database.service.monitor.TemperatureDayDBService;
import com.drarano.dview8.database.service.monitor.TemperatureHourDBService;
import com.drarano.dview8.database.service.monitor.TemperatureMonthDBService;
import com.drarano.dview8.database.service.monitor.TemperatureQuarterDBService;
import com.drarano.dview8.database.service.monitor.TemperatureWeekDBService;
import com.drarano.dview8.database.service.statistics.PingDayDBService;
import com.drarano.dview8.database.service.statistics.PingHourDBService;
import com.drarano.dview8.database.service.statistics.PingMonthDBService;
import com.drarano.dview8.database.service.statistics.PingQuarterDBService;
import com.drarano.dview8.database.service.statistics.PingWeekDBService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @description: 设备健康度展示内容填充
 */
@Component
public class DeviceHealthReport {

    /**
     * Used only in buildDeviceReport's catch block, at info level, so a failed report build leaves
     * a log line while the caller just receives null.
     */
    private static final Logger logger = LoggerFactory.getLogger(DeviceHealthReport.class);

    /**
     * The five content keys are compared exactly and case-sensitively, through List.contains, with
     * the caller's contentKeys. Each key is also written back as the contentKey of its section in
     * the output, so changing a value changes both the request key that is accepted and the key
     * the response carries.
     */
    private static final String responseTimeKey = "responseTime";
    private static final String memoryKey = "memory";
    private static final String cpuKey = "cpu";
    private static final String fanKey = "fan";
    private static final String temperatureKey = "temperature";

    /**
     * Supplies device attributes through queryIn with an explicit field list; only devices
     * returned here get an entry in the report, whatever readings exist for other ids.
     */
    @Autowired
    private DeviceDBService deviceDBService;
    /**
     * Response-time sources, one per granularity; queryResponseTimeData uses exactly one of them
     * per call, chosen from the aggregateGranularity string, with the hourly service as the
     * fallback for any other value.
     */
    @Autowired
    private PingHourDBService pingHourDBService;
    @Autowired
    private PingDayDBService pingDayDBService;
    @Autowired
    private PingWeekDBService pingWeekDBService;
    @Autowired
    private PingMonthDBService pingMonthDBService;
    @Autowired
    private PingQuarterDBService pingQuarterDBService;
    /**
     * CPU sources per granularity, chosen the same way by queryCpuData; the hourly table is read
     * through its value field and the aggregated tables through avgValue.
     */
    @Autowired
    private CPUUtiliHourDBService cpuUtiliHourDBService;
    @Autowired
    private CPUUtiliDayDBService cpuUtiliDayDBService;
    @Autowired
    private CPUUtiliMonthDBService cpuUtiliMonthDBService;
    @Autowired
    private CPUUtiliWeekDBService cpuUtiliWeekDBService;
    @Autowired
    private CPUUtiliQuarterDBService cpuUtiliQuarterDBService;
    /**
     * Memory sources per granularity, used by queryMemoryData; rows carry a unitId, so one device
     * can yield several memory series that end up merged in one output array.
     */
    @Autowired
    private MemoryUtiliQuarterDBService memoryUtiliQuarterDBService;
    @Autowired
    private MemoryUtiliDayDBService memoryUtiliDayDBService;
    @Autowired
    private MemoryUtiliHourDBService memoryUtiliHourDBService;
    @Autowired
    private MemoryUtiliMonthDBService memoryUtiliMonthDBService;
    @Autowired
    private MemoryUtiliWeekDBService memoryUtiliWeekDBService;
    /**
     * Temperature sources per granularity, used by queryTemperatureData; rows carry both a unit id
     * and a temperature id, and the pair identifies one sensor series of a device.
     */
    @Autowired
    private TemperatureHourDBService temperatureHourDBService;
    @Autowired
    private TemperatureDayDBService temperatureDayDBService;
    @Autowired
    private TemperatureWeekDBService temperatureWeekDBService;
    @Autowired
    private TemperatureMonthDBService temperatureMonthDBService;
    @Autowired
    private TemperatureQuarterDBService temperatureQuarterDBService;
    /**
     * Fan sources per granularity, used by queryFanData; a series is identified by fan id and unit
     * id, and the hourly table is read through speed while the aggregated tables are read through
     * avgSpeed.
     */
    @Autowired
    private FanHourDBService fanHourDBService;
    @Autowired
    private FanDayDBService fanDayDBService;
    @Autowired
    private FanWeekDBService fanWeekDBService;
    @Autowired
    private FanMonthDBService fanMonthDBService;
    @Autowired
    private FanQuarterDBService fanQuarterDBService;

    /**
     * 设备健康度展示内容填充
     * @param deviceIds
     * @param contentKeys
     * @param startTime
     * @param endTime
     * @param aggregateGranularity
     * @return
     */
    public JSONArray report(List<String> deviceIds,List<String> contentKeys,Date startTime,Date endTime,String aggregateGranularity){
        // Starts as an empty array so that the early return below gives callers an empty report
        // instead of null.
        JSONArray deviceReport = new JSONArray();
        // 设备列表为空或者量表集合为空，直接返回空集合
        if(Utils.isEmpty(deviceIds) || Utils.isEmpty(contentKeys)){
            // Empty device ids or empty content keys end the call here, before any service is
            // touched. Callers therefore see two distinct outcomes: an empty array for empty
            // input, and null when building fails inside buildDeviceReport.
            return deviceReport;
        }
        // 设备性能数据展示内容填充
        deviceReport = buildDeviceReport(contentKeys,aggregateGranularity,startTime,endTime,deviceIds);
        // The empty array is replaced by whatever buildDeviceReport returns, which is null when an
        // exception is caught inside its try block; callers must handle both null and an empty
        // array.
        return deviceReport;
    }

    /**
     * 设备健康度数据组装
     * @param contentKeys 量表类型
     * @param aggregateGranularity
     * @param startTime
     * @param endTime
     * @param deviceIds
     * @return
     */
    private JSONArray buildDeviceReport(List<String> contentKeys, String aggregateGranularity, Date startTime, Date endTime, List<String> deviceIds) {
        // 设备列表为空或者量表集合为空，直接返回null
        if(Utils.isEmpty(deviceIds) || Utils.isEmpty(contentKeys)){
            return null;
        }
        // Each map stays null unless its key is in contentKeys. The device loop reads a map only
        // under the same contains check that filled it, and every query method returns a new map,
        // so no map is dereferenced while still null. The outer keys are device ids as the rows
        // carry them.
        HashMap<String, HashMap<Long,Double>> cpuPerformance = null;
        HashMap<String, List<PerformanceData>> memoryPerformance = null;
        HashMap<String, HashMap<Long,Double>> responseTimePerformance = null;
        HashMap<String, List<PerformanceData>> temperaturePerformance = null;
        HashMap<String, List<PerformanceData>> fanPerformance = null;
        // Each metric is queried once for all devices, so the database is hit once per selected
        // metric rather than once per device. These calls sit before the try block, so an
        // exception thrown while querying is not caught or logged here and leaves report.
        if(contentKeys.contains(cpuKey)){
            // CPU利用率数据获取
            cpuPerformance = queryCpuData(deviceIds,startTime,endTime,aggregateGranularity);
        }
        if(contentKeys.contains(memoryKey)){
            // 内存利用率数据获取
            memoryPerformance = queryMemoryData(deviceIds,startTime,endTime,aggregateGranularity);
        }
        if(contentKeys.contains(responseTimeKey)){
            // 响应时间数据获取
            responseTimePerformance = queryResponseTimeData(deviceIds,startTime,endTime,aggregateGranularity);
        }
        if(contentKeys.contains(temperatureKey)){
            // 温度数据获取
            temperaturePerformance = queryTemperatureData(deviceIds,startTime,endTime,aggregateGranularity);
        }
        if(contentKeys.contains(fanKey)){
            // 风扇数据获取
            fanPerformance = queryFanData(deviceIds,startTime,endTime,aggregateGranularity);
        }
        // Collects one JSON object per device; it is returned only if the whole loop finishes
        // without an exception.
        JSONArray contents = new JSONArray();
        try {
            // Field list passed to queryIn together with the ids. The loop copies eight of these
            // attributes into the output (all but status and ipAlias), four of them under
            // different key names.
            String[] devicefields = new String[] {"ipAddr","networkName","siteName","deviceType", "sysName","id","status","moduleType","ipAlias","macAddr"};
            // 设备属性数据获取
            List<Device> devices = Utils.makeDevices(deviceDBService.queryIn(deviceIds,devicefields));
            // Output order follows the list that queryIn returns, not the order of deviceIds; ids
            // without a matching device produce no entry, and null entries are skipped. A device
            // with no readings still gets an entry, whose sections have empty data arrays.
            for (Device device : devices){
                if(device == null){
                    continue;
                }
                JSONObject content = new JSONObject();
                JSONArray values = new JSONArray();
                // Output keys differ from the device fields for some attributes: ipAddr becomes
                // deviceIP, networkName becomes network, siteName becomes site and sysName becomes
                // systemName. The device id from here is also the key used to look up each metric
                // map below.
                content.put("deviceId",device.getId());
                content.put("deviceIP",device.getIpAddr());
                content.put("deviceType",device.getDeviceType());
                content.put("network",device.getNetworkName());
                content.put("site",device.getSiteName());
                content.put("systemName",device.getSysName());
                content.put("moduleType",device.getModuleType());
                content.put("macAddr",device.getMacAddr());

                // Sections are appended in the fixed order cpu, memory, responseTime, fan,
                // temperature, whatever order contentKeys has, and a key repeated in contentKeys
                // still yields one section because each constant is checked once. When the device
                // id has no readings, get returns null and the append method writes an empty data
                // array.
                if(contentKeys.contains(cpuKey)){
                    // CPU数据
                    appendCpuContent(values, cpuPerformance.get(device.getId()));
                }

                if(contentKeys.contains(memoryKey)){
                    // 内存数据
                    appendMemoryContent(values, memoryPerformance.get(device.getId()));
                }

                if(contentKeys.contains(responseTimeKey)){
                    // 响应时间数据
                    appendResponseTimeContent(values, responseTimePerformance.get(device.getId()));
                }

                if(contentKeys.contains(fanKey)){
                    // 风扇数据
                    appendFanContent(values, fanPerformance.get(device.getId()));
                }
                if(contentKeys.contains(temperatureKey)){
                    // 温度数据
                    appendTemperatureContent(values, temperaturePerformance.get(device.getId()));
                }
                // Each device record ends with content, the array of {contentKey, data} sections
                // built above, one per selected key.
                content.put("content",values);
                contents.add(content);
            }
            // Reached only when every device was processed; a failure on one device discards the
            // whole report rather than skipping that device.
            return contents;
        } catch (Exception e) {
            // Catches any exception thrown by the device lookup or by the append methods, logs the
            // text that Utils.getErrorMsg produces for it, and falls through to return null.
            logger.info("generate report getDevicePerformanceTableData failed---{}", Utils.getErrorMsg(e));
        }
        return null;
    }

    // 温度数据组装
    private void appendTemperatureContent(JSONArray values, List<PerformanceData> temperatureList) {
        // Builds the temperature section {contentKey: temperature, data: [...]} and adds it to
        // values. Each data item carries time, value and a sensor label, and the items of all
        // sensors of the device share one array, ordered newest first.
        JSONObject temperature = new JSONObject();
        temperature.put("contentKey",temperatureKey);
        JSONArray temperatureValues = new JSONArray();
        // A device without temperature rows arrives here as null, so the section is still added,
        // with an empty data array.
        if(temperatureList != null){
            JSONObject temperatureValue = null;
            for (PerformanceData performanceData : temperatureList) {
                temperatureValue = new JSONObject();
                temperatureValue.put("time",performanceData.getTime());
                // value is null for the start-time placeholder that the hourly query adds, so
                // consumers of the report must accept null values.
                temperatureValue.put("value",performanceData.getVaule());
                // The label combines unit id and temperature id; for example unit 1 and sensor 3
                // give Unit1-TEMP3. Since all sensors share one array, this label is what lets
                // consumers split the items back into series.
                temperatureValue.put("name",String.format("Unit%d-TEMP%d",performanceData.getTempUnitId(),performanceData.getTemperatureId()));
                temperatureValues.add(temperatureValue);
            }
            // 降序排序  sort(Comparator.comparing()).reversed()：升序使用 sort(Comparator.comparing())
            if(temperatureValues != null && temperatureValues.size() > 1){
                temperatureValues.sort(Comparator.comparing(
                        e-> ((JSONObject)e).getBigDecimal("time")
                        ).reversed());
            }
        }
        temperature.put("data",temperatureValues);
        values.add(temperature);
    }

    // 风扇数据组装
    private void appendFanContent(JSONArray values, List<PerformanceData> fanList) {
        // Builds the fan section like the temperature one, but each item carries the raw fanId and
        // unitId instead of a formatted name, so consumers separate the merged array into per-fan
        // series by that pair of ids.
        JSONObject fan = new JSONObject();
        fan.put("contentKey",fanKey);
        JSONArray fanValues = new JSONArray();
        if(fanList != null){
            JSONObject fanValue = null;
            for (PerformanceData performanceData : fanList) {
                fanValue = new JSONObject();
                fanValue.put("time",performanceData.getTime());
                fanValue.put("fanId",performanceData.getFanId());
                fanValue.put("unitId",performanceData.getUnitId());
                fanValue.put("value",performanceData.getVaule());
                fanValues.add(fanValue);
            }
            // 降序排序  sort(Comparator.comparing()).reversed()：升序使用 sort(Comparator.comparing())
            if(fanValues != null && fanValues.size() > 1){
                fanValues.sort(Comparator.comparing(
                        e-> ((JSONObject)e).getBigDecimal("time")
                        ).reversed());
            }
        }
        fan.put("data",fanValues);
        values.add(fan);
    }

    // 响应时间数据组装
    private void appendResponseTimeContent(JSONArray values, HashMap<Long,Double> responseTimes) {
        // Builds the responseTime section from a timestamp→value map, so each timestamp appears at
        // most once per device and items carry only time and value.
        JSONObject responseTime = new JSONObject();
        responseTime.put("contentKey",responseTimeKey);
        JSONArray responseTimeValues = new JSONArray();
        // A missing device entry becomes an empty map, so the loop runs zero times and data ends
        // up as an empty array.
        if(responseTimes == null){
            responseTimes = new HashMap<>();
        }
        if(responseTimes != null){
            JSONObject responseTimeValue = null;
            // HashMap iteration order has no relation to time, which is why the sort below is
            // required for a time-ordered result; a null value, such as the start-time
            // placeholder, is copied through unchanged.
            for(Map.Entry<Long,Double> responseTimeEntry : responseTimes.entrySet()){
                responseTimeValue = new JSONObject();
                responseTimeValue.put("time",responseTimeEntry.getKey());
                responseTimeValue.put("value",responseTimeEntry.getValue());
                responseTimeValues.add(responseTimeValue);
            }
            // 降序排序  sort(Comparator.comparing()).reversed()：升序使用 sort(Comparator.comparing())
            if(responseTimeValues != null && responseTimeValues.size() > 1){
                // Descending by time; keys 1000, 5000 and 3000 come out as 5000, 3000, 1000.
                responseTimeValues.sort(Comparator.comparing(
                        e->  ((JSONObject)e).getBigDecimal("time")
                        ).reversed());
            }
        }
        responseTime.put("data",responseTimeValues);
        values.add(responseTime);
    }

    // 内存数据组装
    private void appendMemoryContent(JSONArray values, List<PerformanceData> memories) {
        // Builds the memory section from the device's PerformanceData list; all memory units of
        // the device share one array and are told apart by their name.
        JSONObject memory = new JSONObject();
        memory.put("contentKey",memoryKey);
        JSONArray meoryValues = new JSONArray();
        // A device with no memory rows gets an empty list, which gives an empty data array.
        if(memories == null){
            memories = new ArrayList<>();
        }
        if(memories != null){
            JSONObject memoryValue = null;
            for (PerformanceData performanceData : memories) {
                memoryValue = new JSONObject();
                memoryValue.put("time",performanceData.getTime());
                memoryValue.put("value",performanceData.getVaule());
                // Label from the unit id; unit 2 gives Memory2.
                memoryValue.put("name",String.format("Memory%d",performanceData.getUnitId()));
                meoryValues.add(memoryValue);
            }
            // 降序排序  sort(Comparator.comparing()).reversed()：升序使用 sort(Comparator.comparing())
            if(meoryValues != null && meoryValues.size() > 1){
                meoryValues.sort(Comparator.comparing(
                        e->  ((JSONObject)e).getBigDecimal("time")
                        ).reversed());
            }
        }
        memory.put("data",meoryValues);
        values.add(memory);
    }

    // CPU数据组装
    private void appendCpuContent(JSONArray values, Map<Long,Double> cpus) {
        // Builds the CPU section; the input is a timestamp→value map, so there is one value per
        // timestamp and no per-unit name on the items.
        JSONObject cpu = new JSONObject();
        cpu.put("contentKey",cpuKey);
        JSONArray cpuValues = new JSONArray();
        // Null becomes an empty map, so a device without CPU rows still gets a section with an
        // empty data array.
        if(cpus == null){
            cpus = new HashMap<>();
        }
        if(cpus != null){
            JSONObject cpuValue = null;
            // Entries come out in HashMap order; a start-time placeholder, if present, carries a
            // null value and is kept.
            for(Map.Entry<Long,Double> cpuEntry : cpus.entrySet()){
                cpuValue = new JSONObject();
                cpuValue.put("time",cpuEntry.getKey());
                cpuValue.put("value",cpuEntry.getValue());
                cpuValues.add(cpuValue);
            }
            // 降序排序  sort(Comparator.comparing()).reversed()：升序使用 sort(Comparator.comparing())
            if(cpuValues != null && cpuValues.size() > 1){
                // Reversed BigDecimal comparison on time puts the latest reading first, matching
                // the other sections.
                cpuValues.sort(Comparator.comparing(
                        e->  ((JSONObject)e).getBigDecimal("time")
                        ).reversed());
            }
        }
        cpu.put("data",cpuValues);
        values.add(cpu);
    }

    /**
     * 温度利用率数据获取
     * @param deviceIds
     * @param startTime
     * @param endTime
     * @param aggregateGranularity
     * @return
     */
    private HashMap<String, List<PerformanceData>> queryTemperatureData(List<String> deviceIds, Date startTime, Date endTime, String aggregateGranularity) {
        // Returns device id → temperature points for the window, from one query that covers all
        // devices; a device with no accepted rows has no key at all.
        HashMap<String, List<PerformanceData>> temperaturePerformance = new HashMap<>();
        // Holds the last point seen for each series key device#unit#sensor in list order, so the
        // supplementary helper receives each new reading together with its predecessor in the same
        // series.
        HashMap<String, PerformanceData> temperatureSup = new HashMap<>();
        // The granularity selects the table: M15 or Daily read the day table, TwoH or Weekly the
        // week table, EightH or Monthly the month table, OneD the quarter table, and any other
        // value falls through to the hourly table. The equals calls are made on the literals, so a
        // null granularity does not throw and takes the hourly path.
        if("M15".equals(aggregateGranularity) ||
                ("Daily".equals(aggregateGranularity))){
            // 温度数据获取
            List<TemperatureDay> temperatureDayList = this.temperatureDayDBService.queryTemperatureByDeviceIdAndTime(deviceIds,
                    startTime, endTime, "createTime", "avgValue", "deviceId", "unitId","temperatureId");
            // An empty result leaves the map empty and the method returns it without any grouping.
            if (!Utils.isEmpty(temperatureDayList)) {
                Date temHourCreate = null;
                Long temHourTime;
                String temHourDeviceId;
                for (TemperatureDay temperatureDay : temperatureDayList) {
                    if (temperatureDay == null) {
                        continue;
                    }
                    temHourCreate = temperatureDay.getCreateTime();
                    // Rows missing the time, the device id or the average are dropped before they
                    // can reach a series or the helper.
                    if (temHourCreate == null || temperatureDay.getDeviceId() == null
                            || temperatureDay.getAvgValue() == null) {
                        continue;
                    }
                    temHourTime = temHourCreate.getTime();
                    temHourDeviceId = temperatureDay.getDeviceId();
                    // Each accepted row becomes one point carrying time, average value, and the
                    // unit and sensor ids that appendTemperatureContent turns into its label.
                    PerformanceData pingData = new PerformanceData();
                    pingData.setTime(temHourTime);
                    pingData.setVaule(temperatureDay.getAvgValue());
                    pingData.setTempUnitId(temperatureDay.getUnitId());
                    pingData.setTemperatureId(temperatureDay.getTemperatureId());

                    // Groups points by device id in row order; the first row of a device creates
                    // its list, later rows append to it.
                    if (temperaturePerformance.get(temHourDeviceId) == null) {
                        List<PerformanceData> performances = new ArrayList<>();
                        performances.add(pingData);
                        temperaturePerformance.put(temperatureDay.getDeviceId(), performances);
                    }else{
                        temperaturePerformance.get(temHourDeviceId).add(pingData);
                    }
                    // The series key joins device, unit and sensor ids with #, so device d1, unit
                    // 1, sensor 3 gives d1#1#3 and each sensor keeps its own predecessor, separate
                    // from the other sensors of the device.
                    String supKey = temHourDeviceId+"#"+temperatureDay.getUnitId()+"#"+temperatureDay.getTemperatureId();
                    // Called before the current point is stored in temperatureSup, so the lookup
                    // by supKey gives the previous point of this series, or none for the first
                    // reading. The performance map is passed too, so whatever the helper writes
                    // lands in the same device lists; the day-level constant goes with this
                    // branch.
                    SupplementaryDataUtils.buildDeviceHealthSupData(temperatureSup,supKey,temperatureDay.getUnitId(),temperatureDay.getTemperatureId(),temHourTime,
                            temperaturePerformance, SupplementaryDataUtils.DAY_2100000);
                    // Stored only after the helper call; reversing the two steps would hand the
                    // helper the current point as its own predecessor.
                    temperatureSup.put(supKey,pingData);
                }
            }
        }else if("TwoH".equals(aggregateGranularity) ||
                ("Weekly".equals(aggregateGranularity))){
            // 温度数据获取(周)
            List<TemperatureWeek> temperatureWeekList = this.temperatureWeekDBService.queryTemperatureByDeviceIdAndTime(deviceIds,
                    startTime, endTime, "createTime", "avgValue", "deviceId", "unitId","temperatureId");
            // Same steps as the day branch, reading the week table and passing the week-level
            // constant to the helper.
            if (!Utils.isEmpty(temperatureWeekList)) {
                Date temHourCreate = null;
                Long temHourTime;
                String temHourDeviceId;
                for (TemperatureWeek temperatureWeek : temperatureWeekList) {
                    if (temperatureWeek == null) {
                        continue;
                    }
                    temHourCreate = temperatureWeek.getCreateTime();
                    if (temHourCreate == null || temperatureWeek.getDeviceId() == null
                            || temperatureWeek.getAvgValue() == null) {
                        continue;
                    }
                    temHourTime = temHourCreate.getTime();
                    temHourDeviceId = temperatureWeek.getDeviceId();
                    PerformanceData pingData = new PerformanceData();
                    pingData.setTime(temHourTime);
                    pingData.setVaule(temperatureWeek.getAvgValue());
                    pingData.setTempUnitId(temperatureWeek.getUnitId());
                    pingData.setTemperatureId(temperatureWeek.getTemperatureId());

                    if (temperaturePerformance.get(temHourDeviceId) == null) {
                        List<PerformanceData> performances = new ArrayList<>();
                        performances.add(pingData);
                        temperaturePerformance.put(temperatureWeek.getDeviceId(), performances);
                    }else{
                        temperaturePerformance.get(temHourDeviceId).add(pingData); 
                    }
                    String supKey = temHourDeviceId+"#"+temperatureWeek.getUnitId()+"#"+temperatureWeek.getTemperatureId();
                    // Week-level constant in place of the day one; the series key and the order of
                    // helper call and store are unchanged.
                    SupplementaryDataUtils.buildDeviceHealthSupData(temperatureSup,supKey,temperatureWeek.getUnitId(),temperatureWeek.getTemperatureId(),temHourTime,
                            temperaturePerformance, SupplementaryDataUtils.WEEK_7300000);
                    temperatureSup.put(supKey,pingData);
                }
            }
        }else if("EightH".equals(aggregateGranularity) ||
                ("Monthly".equals(aggregateGranularity))){
            // 温度数据获取(月)
            List<TemperatureMonth> temperatureMonthList = this.temperatureMonthDBService.queryTemperatureByDeviceIdAndTime(deviceIds,
                    startTime, endTime, "createTime", "avgValue", "deviceId", "unitId","temperatureId");
            // Month table, handled exactly like the day and week branches.
            if (!Utils.isEmpty(temperatureMonthList)) {
                Date temHourCreate = null;
                Long temHourTime;
                String temHourDeviceId;
                for (TemperatureMonth temperatureMonth : temperatureMonthList) {
                    if (temperatureMonth == null) {
                        continue;
                    }
                    temHourCreate = temperatureMonth.getCreateTime();
                    if (temHourCreate == null || temperatureMonth.getDeviceId() == null
                            || temperatureMonth.getAvgValue() == null) {
                        continue;
                    }
                    temHourTime = temHourCreate.getTime();
                    temHourDeviceId = temperatureMonth.getDeviceId();
                    PerformanceData pingData = new PerformanceData();
                    pingData.setTime(temHourTime);
                    pingData.setVaule(temperatureMonth.getAvgValue());
                    pingData.setTempUnitId(temperatureMonth.getUnitId());
                    pingData.setTemperatureId(temperatureMonth.getTemperatureId());

                    if (temperaturePerformance.get(temHourDeviceId) == null) {
                        List<PerformanceData> performances = new ArrayList<>();
                        performances.add(pingData);
                        temperaturePerformance.put(temperatureMonth.getDeviceId(), performances);
                    }else{
                        temperaturePerformance.get(temHourDeviceId).add(pingData);
                    }
                    String supKey = temHourDeviceId+"#"+temperatureMonth.getUnitId()+"#"+temperatureMonth.getTemperatureId();
                    // Month-level constant for the helper.
                    SupplementaryDataUtils.buildDeviceHealthSupData(temperatureSup,supKey,temperatureMonth.getUnitId(),temperatureMonth.getTemperatureId(),temHourTime,
                            temperaturePerformance, SupplementaryDataUtils.MONTH_28900000);
                    temperatureSup.put(supKey,pingData);
                }
            }
        }else if("OneD".equals(aggregateGranularity)){
            // 温度数据获取(季度)
            List<TemperatureQuarter> temperatureQuarterList = this.temperatureQuarterDBService.queryTemperatureByDeviceIdAndTime(deviceIds,
                    startTime, endTime, "createTime", "avgValue", "deviceId", "unitId","temperatureId");
            // Only OneD reaches the quarter table; unlike the other aggregated levels it has no
            // second, word-form alias.
            if (!Utils.isEmpty(temperatureQuarterList)) {
                Date temHourCreate = null;
                Long temHourTime;
                String temHourDeviceId;
                for (TemperatureQuarter temperatureQuarter : temperatureQuarterList) {
                    if (temperatureQuarter == null) {
                        continue;
                    }
                    temHourCreate = temperatureQuarter.getCreateTime();
                    if (temHourCreate == null || temperatureQuarter.getDeviceId() == null
                            || temperatureQuarter.getAvgValue() == null) {
                        continue;
                    }
                    temHourTime = temHourCreate.getTime();
                    temHourDeviceId = temperatureQuarter.getDeviceId();
                    PerformanceData pingData = new PerformanceData();
                    pingData.setTime(temHourTime);
                    pingData.setVaule(temperatureQuarter.getAvgValue());
                    pingData.setTempUnitId(temperatureQuarter.getUnitId());
                    pingData.setTemperatureId(temperatureQuarter.getTemperatureId());

                    if (temperaturePerformance.get(temHourDeviceId) == null) {
                        List<PerformanceData> performances = new ArrayList<>();
                        performances.add(pingData);
                        temperaturePerformance.put(temperatureQuarter.getDeviceId(), performances);
                    }else{
                        temperaturePerformance.get(temHourDeviceId).add(pingData);
                    }
                    String supKey = temHourDeviceId+"#"+temperatureQuarter.getUnitId()+"#"+temperatureQuarter.getTemperatureId();
                    // Quarter-level constant; this is the last branch that calls the helper.
                    SupplementaryDataUtils.buildDeviceHealthSupData(temperatureSup,supKey,temperatureQuarter.getUnitId(),temperatureQuarter.getTemperatureId(),temHourTime,
                            temperaturePerformance, SupplementaryDataUtils.QUARTER_86500000);
                    temperatureSup.put(supKey,pingData);
                }
            }
        }else{
            // 温度数据获取
            List<TemperatureHour> temperatureHourList = this.temperatureHourDBService.queryTemperatureByDeviceIdAndTime(deviceIds,
                    startTime, endTime, "createTime", "deviceId", "currentValue", "unitId","temperatureId");
            // Fallback for every other granularity: the hourly table is read through currentValue,
            // no helper is called and no series map is kept; instead each device's list gets one
            // null-valued point at startTime.
            if (!Utils.isEmpty(temperatureHourList)) {
                String temHourDeviceId;
                for (TemperatureHour tempHour : temperatureHourList) {
                    if (tempHour == null) {
                        continue;
                    }
                    if (tempHour.getCreateTime() == null || tempHour.getDeviceId() == null
                            || tempHour.getCurrentValue() == null) {
                        continue;
                    }
                    temHourDeviceId = tempHour.getDeviceId();
                    PerformanceData pingData = new PerformanceData();
                    pingData.setTime(tempHour.getCreateTime().getTime());
                    // currentValue is converted with doubleValue here, while the aggregated
                    // branches pass their average to setVaule as it is.
                    pingData.setVaule(tempHour.getCurrentValue().doubleValue());
                    pingData.setTempUnitId(tempHour.getUnitId());
                    pingData.setTemperatureId(tempHour.getTemperatureId());

                    // The placeholder is added only when the device's list is created, so it
                    // carries the unit and sensor ids of that device's first row and no other
                    // sensor of the device gets one. startTime must be non-null whenever a row
                    // reaches this point.
                    if (temperaturePerformance.get(temHourDeviceId) == null) {
                        List<PerformanceData> performances = new ArrayList<>();
                        performances.add(pingData);
                        PerformanceData pingData1 = new PerformanceData();
                        // For startTime 1000 and rows at 4000 then 2000, the list holds 4000, 1000
                        // (null), 2000, and appendTemperatureContent sorts it to 4000, 2000, 1000.
                        pingData1.setTime(startTime.getTime());
                        pingData1.setVaule(null);
                        pingData1.setTempUnitId(tempHour.getUnitId());
                        pingData1.setTemperatureId(tempHour.getTemperatureId());
                        performances.add(pingData1);
                        temperaturePerformance.put(tempHour.getDeviceId(), performances);
                    }else{
                        temperaturePerformance.get(temHourDeviceId).add(pingData);
                    }
                }
            }
        }
        // Devices with no accepted rows are absent; buildDeviceReport's get then returns null for
        // them and the temperature section is written with empty data.
        return temperaturePerformance;
    }

    /**
     * 风扇利用率数据获取
     * @param deviceIds
     * @param startTime
     * @param endTime
     * @param aggregateGranularity
     * @return
     */
    private HashMap<String, List<PerformanceData>> queryFanData(List<String> deviceIds, Date startTime, Date endTime, String aggregateGranularity) {
        // Returns device id → fan speed points, using the same granularity-to-table selection as
        // the temperature query.
        HashMap<String, List<PerformanceData>> fanPerformance = new HashMap<>();
        // Last point per series key device#fanId#unit, read by the helper before it is replaced
        // with the current point.
        HashMap<String,PerformanceData> fanSup = new HashMap<>();
        // M15 or Daily use the day table, read through avgSpeed.
        if("M15".equals(aggregateGranularity) ||
                ("Daily".equals(aggregateGranularity))){
            // 风扇数据获取
            List<FanDay> fanDayList = this.fanDayDBService.queryFanByDeviceIdAndTime(deviceIds,
                    startTime, endTime, "createTime", "avgSpeed", "fanId", "unitId","deviceId");
            if (!Utils.isEmpty(fanDayList)) {
                Date hourCreate = null;
                Long hourTime;
                String hourDeviceId;
                for (FanDay fanDay : fanDayList) {
                    if (fanDay == null) {
                        continue;
                    }
                    hourCreate = fanDay.getCreateTime();
                    if (hourCreate == null || fanDay.getDeviceId() == null
                            || fanDay.getAvgSpeed() == null) {
                        continue;
                    }
                    hourTime = hourCreate.getTime();
                    hourDeviceId = fanDay.getDeviceId();
                    // The ids are copied into primitive longs once and reused for the point, the
                    // series key and the helper call, so all three agree.
                    long fanId = fanDay.getFanId();
                    long unit = fanDay.getUnitId();
                    PerformanceData avgSpeedData = new PerformanceData();
                    avgSpeedData.setTime(hourTime);
                    avgSpeedData.setVaule(fanDay.getAvgSpeed());
                    avgSpeedData.setFanId(fanId);
                    avgSpeedData.setUnitId(unit);

                    if (fanPerformance.get(hourDeviceId) == null) {
                        List<PerformanceData> performances = new ArrayList<>();
                        performances.add(avgSpeedData);
                        fanPerformance.put(fanDay.getDeviceId(), performances);
                    }else{
                        fanPerformance.get(hourDeviceId).add(avgSpeedData);
                    }
                    // The key order is fanId then unit, so device d1, fan 2, unit 1 gives d1#2#1,
                    // while the helper receives unit first and fan second, matching how
                    // temperature passes unit before sensor.
                    String supKey = hourDeviceId+"#"+fanId+"#"+unit;
                    SupplementaryDataUtils.buildDeviceHealthSupData(fanSup,supKey,unit,fanId,hourTime,
                            fanPerformance, SupplementaryDataUtils.DAY_2100000);
                    // Stored only after the helper has seen the previous point of this fan series.
                    fanSup.put(supKey,avgSpeedData);
                }
            }
        }else if("TwoH".equals(aggregateGranularity) ||
                ("Weekly".equals(aggregateGranularity))){
            // 风扇数据获取(周)
            List<FanWeek> fanWeekList = this.fanWeekDBService.queryFanByDeviceIdAndTime(deviceIds,
                    startTime, endTime, "createTime", "avgSpeed", "fanId", "unitId","deviceId");
            // Week table with the week-level constant; otherwise identical to the day branch.
            if (!Utils.isEmpty(fanWeekList)) {
                Date hourCreate = null;
                Long hourTime;
                String hourDeviceId;
                for (FanWeek fanWeek : fanWeekList) {
                    if (fanWeek == null) {
                        continue;
                    }
                    hourCreate = fanWeek.getCreateTime();
                    if (hourCreate == null || fanWeek.getDeviceId() == null
                            || fanWeek.getAvgSpeed() == null) {
                        continue;
                    }
                    hourTime = hourCreate.getTime();
                    hourDeviceId = fanWeek.getDeviceId();
                    long fanId = fanWeek.getFanId();
                    long unit = fanWeek.getUnitId();
                    PerformanceData avgSpeedData = new PerformanceData();
                    avgSpeedData.setTime(hourTime);
                    avgSpeedData.setVaule(fanWeek.getAvgSpeed());
                    avgSpeedData.setFanId(fanId);
                    avgSpeedData.setUnitId(unit);

                    if (fanPerformance.get(hourDeviceId) == null) {
                        List<PerformanceData> performances = new ArrayList<>();
                        performances.add(avgSpeedData);
                        fanPerformance.put(fanWeek.getDeviceId(), performances);
                    }else{
                        fanPerformance.get(hourDeviceId).add(avgSpeedData);
                    }
                    String supKey = hourDeviceId+"#"+fanId+"#"+unit;
                    SupplementaryDataUtils.buildDeviceHealthSupData(fanSup,supKey,unit,fanId,hourTime,
                            fanPerformance, SupplementaryDataUtils.WEEK_7300000);
                    fanSup.put(supKey,avgSpeedData);
                }
            }
        }else if("EightH".equals(aggregateGranularity) ||
                ("Monthly".equals(aggregateGranularity))){
            // 风扇数据获取(月)
            List<FanMonth> fanMonthList = this.fanMonthDBService.queryFanByDeviceIdAndTime(deviceIds,
                    startTime, endTime, "createTime", "avgSpeed", "fanId", "unitId","deviceId");
            // Month table with the month-level constant; otherwise identical to the day branch.
            if (!Utils.isEmpty(fanMonthList)) {
                Date hourCreate = null;
                Long hourTime;
                String hourDeviceId;
                for (FanMonth fanMonth : fanMonthList) {
                    if (fanMonth == null) {
                        continue;
                    }
                    hourCreate = fanMonth.getCreateTime();
                    if (hourCreate == null || fanMonth.getDeviceId() == null
                            || fanMonth.getAvgSpeed() == null) {
                        continue;
                    }
                    hourTime = hourCreate.getTime();
                    hourDeviceId = fanMonth.getDeviceId();
                    long fanId = fanMonth.getFanId();
                    long unit = fanMonth.getUnitId();
                    PerformanceData avgSpeedData = new PerformanceData();
                    avgSpeedData.setTime(hourTime);
                    avgSpeedData.setVaule(fanMonth.getAvgSpeed());
                    avgSpeedData.setFanId(fanId);
                    avgSpeedData.setUnitId(unit);

                    if (fanPerformance.get(hourDeviceId) == null) {
                        List<PerformanceData> performances = new ArrayList<>();
                        performances.add(avgSpeedData);
                        fanPerformance.put(fanMonth.getDeviceId(), performances);
                    }else{
                        fanPerformance.get(hourDeviceId).add(avgSpeedData);
                    }
                    String supKey = hourDeviceId+"#"+fanId+"#"+unit;
                    SupplementaryDataUtils.buildDeviceHealthSupData(fanSup,supKey,unit,fanId,hourTime,
                            fanPerformance, SupplementaryDataUtils.MONTH_28900000);
                    fanSup.put(supKey,avgSpeedData);
                }
            }
        }else if("OneD".equals(aggregateGranularity)){
            // 风扇数据获取(季度)
            List<FanQuarter> fanQuarterList = this.fanQuarterDBService.queryFanByDeviceIdAndTime(deviceIds,
                    startTime, endTime, "createTime", "avgSpeed", "fanId", "unitId","deviceId");
            // Quarter table, reached only for OneD, with the quarter-level constant.
            if (!Utils.isEmpty(fanQuarterList)) {
                Date hourCreate = null;
                Long hourTime;
                String hourDeviceId;
                for (FanQuarter fanQuarter : fanQuarterList) {
                    if (fanQuarter == null) {
                        continue;
                    }
                    hourCreate = fanQuarter.getCreateTime();
                    if (hourCreate == null || fanQuarter.getDeviceId() == null
                            || fanQuarter.getAvgSpeed() == null) {
                        continue;
                    }
                    hourTime = hourCreate.getTime();
                    hourDeviceId = fanQuarter.getDeviceId();
                    long fanId = fanQuarter.getFanId();
                    long unit = fanQuarter.getUnitId();
                    PerformanceData avgSpeedData = new PerformanceData();
                    avgSpeedData.setTime(hourTime);
                    avgSpeedData.setVaule(fanQuarter.getAvgSpeed());
                    avgSpeedData.setFanId(fanId);
                    avgSpeedData.setUnitId(unit);

                    if (fanPerformance.get(hourDeviceId) == null) {
                        List<PerformanceData> performances = new ArrayList<>();
                        performances.add(avgSpeedData);
                        fanPerformance.put(fanQuarter.getDeviceId(), performances);
                    }else{
                        fanPerformance.get(hourDeviceId).add(avgSpeedData);
                    }
                    String supKey = hourDeviceId+"#"+fanId+"#"+unit;
                    SupplementaryDataUtils.buildDeviceHealthSupData(fanSup,supKey,unit,fanId,hourTime,
                            fanPerformance, SupplementaryDataUtils.QUARTER_86500000);
                    fanSup.put(supKey,avgSpeedData);
                }
            }
        }else{
            // 风扇数据获取
            List<FanHour> fanHourList = this.fanHourDBService.queryFanByDeviceIdAndTime(deviceIds,
                    startTime, endTime, "createTime", "speed", "fanId", "unitId","deviceId");
            // Hourly fallback: reads speed, skips the helper, and adds one null point at startTime
            // per device.
            if (!Utils.isEmpty(fanHourList)) {
                Date hourCreate = null;
                String hourDeviceId;
                for (FanHour fanHour : fanHourList) {
                    if (fanHour == null) {
                        continue;
                    }
                    hourCreate = fanHour.getCreateTime();
                    if (hourCreate == null || fanHour.getDeviceId() == null
                            || fanHour.getSpeed() == null) {
                        continue;
                    }
                    hourDeviceId = fanHour.getDeviceId();
                    PerformanceData fanData = new PerformanceData();
                    fanData.setTime(fanHour.getCreateTime().getTime());
                    // speed is converted through doubleValue, while the aggregated branches pass
                    // avgSpeed to setVaule unchanged.
                    fanData.setVaule(fanHour.getSpeed().doubleValue());
                    fanData.setFanId(fanHour.getFanId());
                    fanData.setUnitId(fanHour.getUnitId());

                    // The placeholder carries the ids of the device's first fan row only, so on a
                    // device with several fans only that one series starts with the null point.
                    if (fanPerformance.get(hourDeviceId) == null) {
                        List<PerformanceData> performances = new ArrayList<>();
                        performances.add(fanData);
                        PerformanceData pingData1 = new PerformanceData();
                        pingData1.setFanId(fanHour.getFanId());
                        pingData1.setUnitId(fanHour.getUnitId());
                        pingData1.setTime(startTime.getTime());
                        pingData1.setVaule(null);
                        performances.add(pingData1);
                        fanPerformance.put(fanHour.getDeviceId(), performances);
                    }else{
                        fanPerformance.get(hourDeviceId).add(fanData);
                    }
                }
            }
        }
        // Devices with no accepted fan rows are absent, which later yields a fan section with
        // empty data.
        return fanPerformance;
    }


    /**
     * 响应时间数据获取
     * @param deviceIds
     * @param startTime
     * @param endTime
     * @param aggregateGranularity
     * @return
     */
    private HashMap<String, HashMap<Long,Double>> queryResponseTimeData(List<String> deviceIds,Date startTime,Date endTime,String aggregateGranularity){
        // Returns device id → (timestamp → response time), from one query covering all devices;
        // because values are keyed by timestamp, a later row with the same device and time
        // overwrites an earlier one.
        HashMap<String, HashMap<Long,Double>> responsePerformance = new HashMap<>();
        // Working map reused across rows; on every accepted row it is reassigned to the current
        // device's map, so after the device check it refers to that device's entry.
        HashMap<Long, Double> responseTimeMap = new HashMap<>();
        // Time of the previous accepted row in list order, shared across all devices; it is null
        // for the first row and is passed to the helper as the predecessor time.
        Long temTime = null;
        // Same granularity-to-table mapping as the other queries; among the aggregated levels only
        // the day branch writes a start-time placeholder.
        if("M15".equals(aggregateGranularity) ||
                ("Daily".equals(aggregateGranularity))){
            // PING数据获取(日)
            List<PingDay> pingDayList = this.pingDayDBService.queryResponseTime(deviceIds,
                    startTime, endTime, "deviceId", "responseTimeAvg", "createTime");
            Date pingCreate = null;
            Long pingTime;
            for (PingDay pingDay : pingDayList) {
                if (pingDay == null) {
                    continue;
                }
                pingCreate = pingDay.getCreateTime();
                // Rows lacking time or average are dropped; the device id is not checked, and a
                // HashMap accepts a null key, so such rows would be grouped under null and match
                // only a device whose id is null.
                if (pingCreate == null || pingDay.getResponseTimeAvg() == null) {
                    continue;
                }
                pingTime = pingCreate.getTime();
                // 在当前map中写入开始时间的空数据
                responseTimeMap.put(startTime.getTime(),null);

                if (responsePerformance.get(pingDay.getDeviceId()) == null) {
                    responseTimeMap = new HashMap<>();
                    // longValue drops the fraction before formatting, so an average of 12.7 is
                    // handed to formatDouble as 12; all four aggregated branches do this.
                    responseTimeMap.put(pingTime,Utils.formatDouble(pingDay.getResponseTimeAvg().longValue(),2));
                    responsePerformance.put(pingDay.getDeviceId(), responseTimeMap);
                }else{
                    responseTimeMap = responsePerformance.get(pingDay.getDeviceId());
                    responseTimeMap.put(pingTime,Utils.formatDouble(pingDay.getResponseTimeAvg().longValue(),2));
                }
                // The helper gets the previous row's time, this row's time, the device's map and
                // the day-level constant; it runs after the put, so the current point is already
                // in the map.
                SupplementaryDataUtils.buildDeviceHealthSupDataV1(temTime,pingTime,responseTimeMap, SupplementaryDataUtils.DAY_2100000);
                // Updated after the helper call so the next row sees this row's time as its
                // predecessor.
                temTime = pingTime;
                responsePerformance.put(pingDay.getDeviceId(),responseTimeMap);
            }
        }else if("TwoH".equals(aggregateGranularity) ||
                ("Weekly".equals(aggregateGranularity))){
            // PING数据获取(周)
            List<PingWeek> pingWeekList = this.pingWeekDBService.queryResponseTime(deviceIds,
                    startTime, endTime, "deviceId", "responseTimeAvg", "createTime");
            Date pingCreate = null;
            Long pingTime;
            for (PingWeek pingWeek : pingWeekList) {
                if (pingWeek == null) {
                    continue;
                }
                pingCreate = pingWeek.getCreateTime();
                if (pingCreate == null || pingWeek.getResponseTimeAvg() == null) {
                    continue;
                }
                pingTime = pingCreate.getTime();
                if (responsePerformance.get(pingWeek.getDeviceId()) == null) {
                    responseTimeMap = new HashMap<>();
                    responseTimeMap.put(pingTime,Utils.formatDouble(pingWeek.getResponseTimeAvg().longValue(),2));
                    responsePerformance.put(pingWeek.getDeviceId(), responseTimeMap);
                }else{
                    responseTimeMap = responsePerformance.get(pingWeek.getDeviceId());
                    responseTimeMap.put(pingTime,Utils.formatDouble(pingWeek.getResponseTimeAvg().longValue(),2));
                }
                // Week-level constant; same put, helper, update order as the day branch.
                SupplementaryDataUtils.buildDeviceHealthSupDataV1(temTime,pingTime,responseTimeMap, SupplementaryDataUtils.WEEK_7300000);
                temTime = pingTime;
                responsePerformance.put(pingWeek.getDeviceId(),responseTimeMap);
            }
        }else if("EightH".equals(aggregateGranularity) ||
                ("Monthly".equals(aggregateGranularity))){
            // PING数据获取(月)
            List<PingMonth> pingMonthList = this.pingMonthDBService.queryResponseTime(deviceIds,
                    startTime, endTime, "deviceId", "responseTimeAvg", "createTime");
            Date pingCreate = null;
            Long pingTime;
            for (PingMonth pingMonth : pingMonthList) {
                if (pingMonth == null) {
                    continue;
                }
                pingCreate = pingMonth.getCreateTime();
                if (pingCreate == null || pingMonth.getResponseTimeAvg() == null) {
                    continue;
                }
                pingTime = pingCreate.getTime();
                if (responsePerformance.get(pingMonth.getDeviceId()) == null) {
                    responseTimeMap = new HashMap<>();
                    responseTimeMap.put(pingTime,Utils.formatDouble(pingMonth.getResponseTimeAvg().longValue(),2));
                    responsePerformance.put(pingMonth.getDeviceId(), responseTimeMap);
                }else{
                    responseTimeMap = responsePerformance.get(pingMonth.getDeviceId());
                    responseTimeMap.put(pingTime,Utils.formatDouble(pingMonth.getResponseTimeAvg().longValue(),2));
                }
                // Month-level constant; same order of steps.
                SupplementaryDataUtils.buildDeviceHealthSupDataV1(temTime,pingTime,responseTimeMap, SupplementaryDataUtils.MONTH_28900000);
                temTime = pingTime;
                responsePerformance.put(pingMonth.getDeviceId(),responseTimeMap);
            }
        }else if("OneD".equals(aggregateGranularity)){
            // PING数据获取(季度)
            List<PingQuarter> pingQuarterList = this.pingQuarterDBService.queryResponseTime(deviceIds,
                    startTime, endTime, "deviceId", "responseTimeAvg", "createTime");
            Date pingCreate = null;
            Long pingTime;
            for (PingQuarter pingQuarter : pingQuarterList) {
                if (pingQuarter == null) {
                    continue;
                }
                pingCreate = pingQuarter.getCreateTime();
                if (pingCreate == null || pingQuarter.getResponseTimeAvg() == null) {
                    continue;
                }
                pingTime = pingCreate.getTime();
                if (responsePerformance.get(pingQuarter.getDeviceId()) == null) {
                    responseTimeMap = new HashMap<>();
                    responseTimeMap.put(pingTime,Utils.formatDouble(pingQuarter.getResponseTimeAvg().longValue(),2));
                    responsePerformance.put(pingQuarter.getDeviceId(), responseTimeMap);
                }else{
                    responseTimeMap = responsePerformance.get(pingQuarter.getDeviceId());
                    responseTimeMap.put(pingTime,Utils.formatDouble(pingQuarter.getResponseTimeAvg().longValue(),2));
                }
                // Quarter-level constant; same order of steps.
                SupplementaryDataUtils.buildDeviceHealthSupDataV1(temTime,pingTime,responseTimeMap, SupplementaryDataUtils.QUARTER_86500000);
                temTime = pingTime;
                responsePerformance.put(pingQuarter.getDeviceId(),responseTimeMap);
            }
        }else{
            // PING数据获取
            List<PingHour> pingHourList = this.pingHourDBService.queryResponseTime(deviceIds,
                    startTime, endTime, "deviceId", "responseTime", "createTime");
            Date pingCreate = null;
            Long pingTime;
            for (PingHour pingHour : pingHourList) {
                if (pingHour == null) {
                    continue;
                }
                pingCreate = pingHour.getCreateTime();
                // The hourly branch checks only the time; the raw responseTime goes to
                // formatDouble without the longValue step used in the aggregated branches.
                if (pingCreate == null) {
                    continue;
                }
                pingTime = pingCreate.getTime();
                // The first row of a device creates its map seeded with startTime→null; if a
                // reading has exactly the start time, the put that follows replaces that null.
                if (responsePerformance.get(pingHour.getDeviceId()) == null) {
                    responseTimeMap = new HashMap<>();
                    // 首先设置开始时间的时间戳和null的数据
                    responseTimeMap.put(startTime.getTime(),null);
                    responseTimeMap.put(pingTime,Utils.formatDouble(pingHour.getResponseTime(),2));
                    responsePerformance.put(pingHour.getDeviceId(), responseTimeMap);
                }else{
                    responseTimeMap = responsePerformance.get(pingHour.getDeviceId());
                    responseTimeMap.put(pingTime,Utils.formatDouble(pingHour.getResponseTime(),2));
                }
                responsePerformance.put(pingHour.getDeviceId(),responseTimeMap);
            }
        }
        // Devices without accepted rows have no entry and get a responseTime section with empty
        // data.
        return responsePerformance;
    }

    /**
     * CPU利用率数据获取
     * @param deviceIds
     * @param startTime
     * @param endTime
     * @param aggregateGranularity
     * @return
     */
    private HashMap<String, HashMap<Long,Double>> queryCpuData(List<String> deviceIds, Date startTime, Date endTime, String aggregateGranularity) {
        // Returns device id → (timestamp → CPU value passed through Utils.formatDouble with 2),
        // built the same way as queryResponseTimeData.
        HashMap<String, HashMap<Long,Double>> cpuPerformance = new HashMap<>();
        // Current device's map in every branch; reassigned on each accepted row to that device's
        // entry.
        HashMap<Long,Double> hourMap = null;
        // Time of the previous accepted row in list order, shared across devices and null before
        // the first row; it is the predecessor handed to the helper.
        Long temTime = null;
        // Same granularity mapping as the other queries: M15 or Daily select the day table.
        if("M15".equals(aggregateGranularity) ||
                ("Daily".equals(aggregateGranularity))){
            // cpu数据获取(日)
            List<CPUUtiliDay> cpuUtiliDayList = this.cpuUtiliDayDBService.queryMonitor(deviceIds,
                    startTime, endTime, "deviceId", "avgValue", "createTime");
            Date cpuCreate = null;
            Long cpuTime;
            for (CPUUtiliDay cpuUtiliDay : cpuUtiliDayList) {
                if (cpuUtiliDay == null) {
                    continue;
                }
                cpuCreate = cpuUtiliDay.getCreateTime();
                if (cpuCreate == null || cpuUtiliDay.getAvgValue() == null) {
                    continue;
                }
                cpuTime = cpuCreate.getTime();

                // The aggregated branches pass avgValue to formatDouble directly, keeping its
                // fraction, unlike the hourly branch below.
                if (cpuPerformance.get(cpuUtiliDay.getDeviceId()) == null) {
                    hourMap = new HashMap<>();
                    hourMap.put(cpuTime,Utils.formatDouble(cpuUtiliDay.getAvgValue(),2));
                    cpuPerformance.put(cpuUtiliDay.getDeviceId(), hourMap);
                }else{
                    hourMap = cpuPerformance.get(cpuUtiliDay.getDeviceId());
                    hourMap.put(cpuTime,Utils.formatDouble(cpuUtiliDay.getAvgValue(),2));
                }
                // 补点
                SupplementaryDataUtils.buildDeviceHealthSupDataV1(temTime,cpuTime,hourMap, SupplementaryDataUtils.DAY_2100000);
                // Set after the helper call so it describes this row when the next one is
                // processed.
                temTime = cpuTime;
                cpuPerformance.put(cpuUtiliDay.getDeviceId(),hourMap);
            }
        }else if("TwoH".equals(aggregateGranularity) ||
                ("Weekly".equals(aggregateGranularity))){
            // cpu数据获取(周)
            List<CPUUtiliWeek> cpuUtiliWeekList = this.cpuUtiliWeekDBService.queryMonitor(deviceIds,
                    startTime, endTime, "deviceId", "avgValue", "createTime");
            // Week branch: week table and week-level constant, otherwise the day branch's steps.
            Date cpuCreate = null;
            Long cpuTime;
            for (CPUUtiliWeek cpuUtiliWeek : cpuUtiliWeekList) {
                if (cpuUtiliWeek == null) {
                    continue;
                }
                cpuCreate = cpuUtiliWeek.getCreateTime();
                if (cpuCreate == null || cpuUtiliWeek.getAvgValue() == null) {
                    continue;
                }
                cpuTime = cpuCreate.getTime();

                if (cpuPerformance.get(cpuUtiliWeek.getDeviceId()) == null) {
                    hourMap = new HashMap<>();
                    hourMap.put(cpuTime,Utils.formatDouble(cpuUtiliWeek.getAvgValue(),2));
                    cpuPerformance.put(cpuUtiliWeek.getDeviceId(), hourMap);
                }else{
                    hourMap = cpuPerformance.get(cpuUtiliWeek.getDeviceId());
                    hourMap.put(cpuTime,Utils.formatDouble(cpuUtiliWeek.getAvgValue(),2));
                }
                // 补点
                SupplementaryDataUtils.buildDeviceHealthSupDataV1(temTime,cpuTime,hourMap, SupplementaryDataUtils.WEEK_7300000);
                temTime = cpuTime;
                cpuPerformance.put(cpuUtiliWeek.getDeviceId(),hourMap);
            }
        }else if("EightH".equals(aggregateGranularity) ||
                ("Monthly".equals(aggregateGranularity))){
            // cpu数据获取(月)
            List<CPUUtiliMonth> cpuUtiliMonthList = this.cpuUtiliMonthDBService.queryMonitor(deviceIds,
                    startTime, endTime, "deviceId", "avgValue", "createTime");
            // Month branch: month table and month-level constant.
            Date cpuCreate = null;
            Long cpuTime;
            for (CPUUtiliMonth cpuUtiliMonth : cpuUtiliMonthList) {
                if (cpuUtiliMonth == null) {
                    continue;
                }
                cpuCreate = cpuUtiliMonth.getCreateTime();
                if (cpuCreate == null || cpuUtiliMonth.getAvgValue() == null) {
                    continue;
                }
                cpuTime = cpuCreate.getTime();

                if (cpuPerformance.get(cpuUtiliMonth.getDeviceId()) == null) {
                    hourMap = new HashMap<>();
                    hourMap.put(cpuTime,Utils.formatDouble(cpuUtiliMonth.getAvgValue(),2));
                    cpuPerformance.put(cpuUtiliMonth.getDeviceId(), hourMap);
                }else{
                    hourMap = cpuPerformance.get(cpuUtiliMonth.getDeviceId());
                    hourMap.put(cpuTime,Utils.formatDouble(cpuUtiliMonth.getAvgValue(),2));
                }
                // 补点
                SupplementaryDataUtils.buildDeviceHealthSupDataV1(temTime,cpuTime,hourMap, SupplementaryDataUtils.MONTH_28900000);
                temTime = cpuTime;
                cpuPerformance.put(cpuUtiliMonth.getDeviceId(),hourMap);
            }
        }else if("OneD".equals(aggregateGranularity)){
            // cpu数据获取(季度)
            List<CPUUtiliQuarter> cpuUtiliQuarterList = this.cpuUtiliQuarterDBService.queryMonitor(deviceIds,
                    startTime, endTime, "deviceId", "avgValue", "createTime");
            // Quarter branch, reached only for OneD, with the quarter-level constant.
            Date cpuCreate = null;
            Long cpuTime;
            for (CPUUtiliQuarter cpuUtiliQuarter : cpuUtiliQuarterList) {
                if (cpuUtiliQuarter == null) {
                    continue;
                }
                cpuCreate = cpuUtiliQuarter.getCreateTime();
                if (cpuCreate == null || cpuUtiliQuarter.getAvgValue() == null) {
                    continue;
                }
                cpuTime = cpuCreate.getTime();

                if (cpuPerformance.get(cpuUtiliQuarter.getDeviceId()) == null) {
                    hourMap = new HashMap<>();
                    hourMap.put(cpuTime,Utils.formatDouble(cpuUtiliQuarter.getAvgValue(),2));
                    cpuPerformance.put(cpuUtiliQuarter.getDeviceId(), hourMap);
                }else{
                    hourMap = cpuPerformance.get(cpuUtiliQuarter.getDeviceId());
                    hourMap.put(cpuTime,Utils.formatDouble(cpuUtiliQuarter.getAvgValue(),2));
                }
                // 补点
                SupplementaryDataUtils.buildDeviceHealthSupDataV1(temTime,cpuTime,hourMap, SupplementaryDataUtils.QUARTER_86500000);
                temTime = cpuTime;
                cpuPerformance.put(cpuUtiliQuarter.getDeviceId(),hourMap);
            }
        }else{
            // cpu数据获取(默认为小时)
            List<CPUUtiliHour> cpuUtiliHourList = this.cpuUtiliHourDBService.queryMonitor(deviceIds,
                    startTime, endTime, "deviceId", "value", "createTime");
            // Hourly fallback: reads value, requires both time and value, and does no
            // supplementing.
            for (CPUUtiliHour cpuUtiliHour : cpuUtiliHourList) {
                if (cpuUtiliHour.getCreateTime() == null || cpuUtiliHour.getValue() == null) {
                    continue;
                }
                if (cpuPerformance.get(cpuUtiliHour.getDeviceId()) == null) {
                    hourMap = new HashMap<>();
                    // 首先设置开始时间的时间戳和null的数据
                    hourMap.put(startTime.getTime(),null);
                    // value goes through longValue first, so 37.9 reaches formatDouble as 37; a
                    // reading at exactly startTime replaces the null placeholder put just before
                    // it.
                    hourMap.put(cpuUtiliHour.getCreateTime().getTime(),Utils.formatDouble(cpuUtiliHour.getValue().longValue(),2));
                    cpuPerformance.put(cpuUtiliHour.getDeviceId(), hourMap);
                }else{
                    hourMap = cpuPerformance.get(cpuUtiliHour.getDeviceId());
                    hourMap.put(cpuUtiliHour.getCreateTime().getTime(),Utils.formatDouble(cpuUtiliHour.getValue().longValue(),2));
                }
                cpuPerformance.put(cpuUtiliHour.getDeviceId(),hourMap);
            }
        }
        // Devices with no accepted CPU rows are absent and get an empty CPU section.
        return cpuPerformance;
    }

    /**
     * 内存利用率数据获取
     * @param deviceIds
     * @param startTime
     * @param endTime
     * @param aggregateGranularity
     * @return
     */
    private HashMap<String,List<PerformanceData>> queryMemoryData(List<String> deviceIds,Date startTime,Date endTime,String aggregateGranularity){
        // Returns device id → memory points (time, average, unit id), with the structure of the
        // temperature query and a series key of device and unit.
        HashMap<String,List<PerformanceData>> memoryPerformance = new HashMap<>();
        // Last point per device#unit series, read by the helper before being replaced.
        HashMap<String, PerformanceData> memorySup = new HashMap<>();
        // M15 or Daily select the day table, read through avgValue.
        if("M15".equals(aggregateGranularity) ||
                ("Daily".equals(aggregateGranularity))){
            // memory数据获取
            List<MemoryUtiliDay> memoryUtiliDayList = this.memoryUtiliDayDBService.queryMonitor(deviceIds,
                    startTime, endTime, "deviceId", "avgValue", "createTime", "unitId");
            if (!Utils.isEmpty(memoryUtiliDayList)) {
                Date memoryCreate = null;
                Long memoryTime;
                String memDeviceId = null;
                for (MemoryUtiliDay memoryUtiliDay : memoryUtiliDayList) {
                    if (memoryUtiliDay == null) {
                        continue;
                    }
                    memoryCreate = memoryUtiliDay.getCreateTime();
                    if (memoryCreate == null || memoryUtiliDay.getDeviceId() == null
                            || memoryUtiliDay.getAvgValue() == null) {
                        continue;
                    }
                    memoryTime = memoryCreate.getTime();
                    memDeviceId = memoryUtiliDay.getDeviceId();
                    PerformanceData memData = new PerformanceData();
                    memData.setTime(memoryTime);
                    memData.setVaule(memoryUtiliDay.getAvgValue());
                    memData.setUnitId(memoryUtiliDay.getUnitId());

                    if (memoryPerformance.get(memDeviceId) == null) {
                        List<PerformanceData> performances = new ArrayList<>();
                        performances.add(memData);
                        memoryPerformance.put(memDeviceId, performances);
                    }else{
                        memoryPerformance.get(memDeviceId).add(memData);
                    }
                    // Series key device#unit, for example d1#2; memory has no second id, so the
                    // helper is given the constant 1L in that slot for every series.
                    String supKey = memDeviceId+"#"+memoryUtiliDay.getUnitId();
                    SupplementaryDataUtils.buildDeviceHealthSupData(memorySup,supKey, memoryUtiliDay.getUnitId(), 1L,memoryTime,
                            memoryPerformance, SupplementaryDataUtils.DAY_2100000);
                    // Stored after the helper call so the next reading of this unit sees the
                    // current one as its predecessor.
                    memorySup.put(supKey,memData);
                }
            }
        }else if("TwoH".equals(aggregateGranularity) ||
                ("Weekly".equals(aggregateGranularity))){
            // memory数据获取(周)
            List<MemoryUtiliWeek> memoryUtiliWeekList = this.memoryUtiliWeekDBService.queryMonitor(deviceIds,
                    startTime, endTime, "deviceId", "avgValue", "createTime", "unitId");
            // Week table and week-level constant, otherwise the day branch's steps.
            if (!Utils.isEmpty(memoryUtiliWeekList)) {
                Date memoryCreate = null;
                Long memoryTime;
                String memDeviceId = null;
                for (MemoryUtiliWeek memoryUtiliWeek : memoryUtiliWeekList) {
                    if (memoryUtiliWeek == null) {
                        continue;
                    }
                    memoryCreate = memoryUtiliWeek.getCreateTime();
                    if (memoryCreate == null || memoryUtiliWeek.getDeviceId() == null
                            || memoryUtiliWeek.getAvgValue() == null) {
                        continue;
                    }
                    memoryTime = memoryCreate.getTime();
                    memDeviceId = memoryUtiliWeek.getDeviceId();
                    PerformanceData memData = new PerformanceData();
                    memData.setTime(memoryTime);
                    memData.setVaule(memoryUtiliWeek.getAvgValue());
                    memData.setUnitId(memoryUtiliWeek.getUnitId());

                    if (memoryPerformance.get(memDeviceId) == null) {
                        List<PerformanceData> performances = new ArrayList<>();
                        performances.add(memData);
                        memoryPerformance.put(memoryUtiliWeek.getDeviceId(), performances);
                    }else{
                        memoryPerformance.get(memDeviceId).add(memData);
                    }
                    String supKey = memDeviceId+"#"+memoryUtiliWeek.getUnitId();
                    SupplementaryDataUtils.buildDeviceHealthSupData(memorySup,supKey, memoryUtiliWeek.getUnitId(), 1L,memoryTime,
                            memoryPerformance, SupplementaryDataUtils.WEEK_7300000);
                    memorySup.put(supKey,memData);
                }
            }
        }else if("EightH".equals(aggregateGranularity) ||
                ("Monthly".equals(aggregateGranularity))){
            // memory数据获取(月)
            List<MemoryUtiliMonth> memoryUtiliMonthList = this.memoryUtiliMonthDBService.queryMonitor(deviceIds,
                    startTime, endTime, "deviceId", "avgValue", "createTime", "unitId");
            // Month table and month-level constant.
            if (!Utils.isEmpty(memoryUtiliMonthList)) {
                Date memoryCreate = null;
                Long memoryTime;
                String memDeviceId = null;
                for (MemoryUtiliMonth memoryUtiliMonth : memoryUtiliMonthList) {
                    if (memoryUtiliMonth == null) {
                        continue;
                    }
                    memoryCreate = memoryUtiliMonth.getCreateTime();
                    if (memoryCreate == null || memoryUtiliMonth.getDeviceId() == null
                            || memoryUtiliMonth.getAvgValue() == null) {
                        continue;
                    }
                    memoryTime = memoryCreate.getTime();
                    memDeviceId = memoryUtiliMonth.getDeviceId();
                    PerformanceData memData = new PerformanceData();
                    memData.setTime(memoryTime);
                    memData.setVaule(memoryUtiliMonth.getAvgValue());
                    memData.setUnitId(memoryUtiliMonth.getUnitId());

                    if (memoryPerformance.get(memDeviceId) == null) {
                        List<PerformanceData> performances = new ArrayList<>();
                        performances.add(memData);
                        memoryPerformance.put(memoryUtiliMonth.getDeviceId(), performances);
                    }else{
                        memoryPerformance.get(memDeviceId).add(memData);
                    }
                    String supKey = memDeviceId+"#"+memoryUtiliMonth.getUnitId();
                    SupplementaryDataUtils.buildDeviceHealthSupData(memorySup,supKey, memoryUtiliMonth.getUnitId(), 1L,memoryTime,
                            memoryPerformance, SupplementaryDataUtils.MONTH_28900000);
                    memorySup.put(supKey,memData);
                }
            }
        }else if("OneD".equals(aggregateGranularity)){
            // memory数据获取(季度)
            List<MemoryUtiliQuarter> memoryUtiliQuarterList = this.memoryUtiliQuarterDBService.queryMonitor(deviceIds,
                    startTime, endTime, "deviceId", "avgValue", "createTime", "unitId");
            // Quarter table, reached only for OneD, with the quarter-level constant.
            if (!Utils.isEmpty(memoryUtiliQuarterList)) {
                Date memoryCreate = null;
                Long memoryTime;
                String memDeviceId = null;
                for (MemoryUtiliQuarter memoryUtiliQuarter : memoryUtiliQuarterList) {
                    if (memoryUtiliQuarter == null) {
                        continue;
                    }
                    memoryCreate = memoryUtiliQuarter.getCreateTime();
                    if (memoryCreate == null || memoryUtiliQuarter.getDeviceId() == null
                            || memoryUtiliQuarter.getAvgValue() == null) {
                        continue;
                    }
                    memoryTime = memoryCreate.getTime();
                    memDeviceId = memoryUtiliQuarter.getDeviceId();
                    PerformanceData memData = new PerformanceData();
                    memData.setTime(memoryTime);
                    memData.setVaule(memoryUtiliQuarter.getAvgValue());
                    memData.setUnitId(memoryUtiliQuarter.getUnitId());

                    if (memoryPerformance.get(memDeviceId) == null) {
                        List<PerformanceData> performances = new ArrayList<>();
                        performances.add(memData);
                        memoryPerformance.put(memoryUtiliQuarter.getDeviceId(), performances);
                    }else{
                        memoryPerformance.get(memDeviceId).add(memData);
                    }
                    String supKey = memDeviceId+"#"+memoryUtiliQuarter.getUnitId();
                    SupplementaryDataUtils.buildDeviceHealthSupData(memorySup,supKey, memoryUtiliQuarter.getUnitId(), 1L,memoryTime,
                            memoryPerformance, SupplementaryDataUtils.QUARTER_86500000);
                    memorySup.put(supKey,memData);
                }
            }
        }else{
            // memory数据获取
            List<MemoryUtiliHour> memoryUtiliHourList = this.memoryUtiliHourDBService.queryMonitor(deviceIds,
                    startTime, endTime, "deviceId", "value", "createTime", "unitId");
            // Hourly fallback: value converted with doubleValue, no helper, and one null point at
            // startTime per device.
            if (!Utils.isEmpty(memoryUtiliHourList)) {
                Date memoryCreate = null;
                String memDeviceId = null;
                for (MemoryUtiliHour memoryUtiliHour : memoryUtiliHourList) {
                    if (memoryUtiliHour == null) {
                        continue;
                    }
                    memoryCreate = memoryUtiliHour.getCreateTime();
                    if (memoryCreate == null || memoryUtiliHour.getDeviceId() == null
                            || memoryUtiliHour.getValue() == null) {
                        continue;
                    }
                    memDeviceId = memoryUtiliHour.getDeviceId();
                    PerformanceData memData = new PerformanceData();
                    memData.setTime(memoryUtiliHour.getCreateTime().getTime());
                    memData.setVaule(memoryUtiliHour.getValue().doubleValue());
                    memData.setUnitId(memoryUtiliHour.getUnitId());

                    // The placeholder takes the unit id of the device's first row. For startTime
                    // 1000 and rows at 3000 (unit 1) then 2000 (unit 2), the list holds 3000
                    // Memory1, 1000 null Memory1, 2000 Memory2, sorted later to 3000, 2000, 1000.
                    if (memoryPerformance.get(memDeviceId) == null) {
                        List<PerformanceData> performances = new ArrayList<>();
                        performances.add(memData);
                        // 首先设置开始时间的时间戳和null的数据
                        PerformanceData nullMem = new PerformanceData();
                        nullMem.setTime(startTime.getTime());
                        nullMem.setVaule(null);
                        nullMem.setUnitId(memoryUtiliHour.getUnitId());

                        performances.add(nullMem);
                        memoryPerformance.put(memoryUtiliHour.getDeviceId(), performances);
                    }else{
                        memoryPerformance.get(memDeviceId).add(memData);
                    }
                }
            }
        }
        // Devices with no accepted memory rows are absent, which later yields a memory section
        // with empty data.
        return memoryPerformance;
    }
}
