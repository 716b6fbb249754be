/*
 * Converts CPU monitor results into per-CPU utilization records, publishes them to the monitor
 * result cache and raises alarms where configured. handle resolves each item's cached template,
 * and collectCpuUtilization then picks a parser. With no OID expression,
 * parseCpuUtilFromMonitorValue reads polled tables from the monitor value; otherwise
 * parseCpuUtilFromScript runs the expression as a script over the item's script variables. Both
 * parsers cap values and averages at 100 and fill missing unit and CPU ids with 1-based positions.
 * Records from all items reach the cache in one call, and alarm parameters are built only for
 * pairs that CoreServerCommonService reports as alarm-generating.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.monitor.CPUUtiliHour;
import com.drarano.dview8.common.model.monitor.MonitorItem;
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
import com.drarano.dview8.database.service.monitor.CPUUtiliHourDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CPUUtilizationJob extends CoreServerJob<List<MonitorItem>, Boolean> {

    private static final Logger log = LoggerFactory.getLogger(CPUUtilizationJob.class);
    /**
     * Keys of the polled CPU data. Most lookups go through CaseInsensitiveMap, so the case of
     * incoming keys may vary.
     */
    private static final String UNIT_ID_KEY = "unitId";
    private static final String CPU_ID_KEY = "cpuId";
    private static final String CPU_LOAD_PERCENT_KEY = "CPULoadPercent";
    private static final String CPU_LOAD_PERCENT_ENTRY_KEY = "cpuLoadPercentEntry";

    /**
     * Set through the setters below. handle calls the cache, alarm and common services directly,
     * so these must be set before it runs.
     */
    private CoreServerCacheService coreServerCacheService;
    private DeviceDBService deviceDBService;
    private CPUUtiliHourDBService cpuUtiliHourDBService;
    private CoreServerAlarmService coreServerAlarmService;
    private CoreServerCommonService coreServerCommonService;

    @Override
    public boolean check() {
        return Boolean.TRUE;
    }

    @Override
    public Boolean handle() {
        /*
         * 将从monitorItems集合中提取的cpu使用率添加到cpuUtils和alarmCpuCollections集合中，
         * 然后写入监控结果缓存，并为需要告警的设备生成告警。
         */
        List<MonitorItem> monitorItems = getJobContent();
        String monitorId = null;
        String deviceIp = null;
        MonitorItem val = null;
        MonitorTemplate monitorTemplate = null;
        List<CPUUtiliHour> result  = null;

        // One timestamp is shared by every alarm raised in this run.
        Date nowTime = new Date();
        List<CPUUtiliHour> cpuUtils = new ArrayList<>();
        List<GeneralAlarmParam> alarmCpuCollections = new ArrayList<>();
        for (int i = 0, len = monitorItems.size(); i < len; i++) {
            val = monitorItems.get(i);
            monitorId = val.getMonitorId();
            // deviceIp holds the id from getDeviceId; the address itself is read from getDeviceIp
            // when an alarm is built.
            deviceIp = val.getDeviceId();
            monitorTemplate = coreServerCacheService.getMonitorTemplate(monitorId);
            if (monitorTemplate == null) {
                log.error("Invalid monitor template(id: {}) for the device(id: {})", monitorId, deviceIp);
                continue;
            }
            if (monitorTemplate.getMonitorItem() == null) {
                log.error("Missing item field for the monitor template(id: {})", monitorId);
                continue;
            }
            // An item that yields no records is skipped for both the cache and alarms.
            result = collectCpuUtilization(val, monitorTemplate);
            if (Utils.isEmpty(result)) {
                continue;
            }
            cpuUtils.addAll(result);
            // All records of one item go into a single alarm parameter, each record converted to a
            // map by bean2Map.
            if (coreServerCommonService.isGeneratedMonitorAlarm(deviceIp, monitorId)) {
                GeneralAlarmParam item = new GeneralAlarmParam();
                item.setDeviceId(deviceIp);
                item.setDeviceIp(val.getDeviceIp());
                item.setCreateTimestamp(nowTime.getTime());
                item.setTemplateId(monitorId);
                List<Map<String, Object>> values = new ArrayList<>();
                for (CPUUtiliHour obj : result) {
                    values.add(StringUtils.bean2Map(obj));
                }
                item.setValues(values);
                alarmCpuCollections.add(item);
            }
        }

        // The cache write and alarm generation happen once, after all items, and only when there
        // is something to send.
        if (!Utils.isEmpty(cpuUtils)) {
            coreServerCacheService.putMonitorResultData(MonitorCategoryEnum.CPU_UTILI.getValue(), cpuUtils);
        }

        if (!Utils.isEmpty(alarmCpuCollections)) {
            coreServerAlarmService.generateGeneralMonitorAlarms(alarmCpuCollections);
        }
        // The status counts the items received, including skipped ones.
        this.getJob().setRunStatus(monitorItems.size() + " CPU");
        return Boolean.TRUE;
    }

    /**
     * An empty OID expression means the monitor value already holds the CPU tables, while a
     * non-empty one is a script to evaluate. Null arguments yield an empty list.
     */
    private List<CPUUtiliHour> collectCpuUtilization(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
        List<CPUUtiliHour> utiliHours = new ArrayList<>();

        if (monitorItem != null && monitorTemplate != null) {
            List<CPUUtiliHour> result = null;
            if (Utils.isEmpty(monitorTemplate.getMonitorItem().getOidExpression())) {
                result = parseCpuUtilFromMonitorValue(monitorItem, monitorTemplate);
            } else {
                result = parseCpuUtilFromScript(monitorItem, monitorTemplate);
            }
            return result;
        }
        return utiliHours;
    }

    /**
     * 解析并提取CPU的监视指标
     * @param monitorItem 监视项对象
     * @param monitorTemplate 监视器模板对象
     * @return CPU使用率列表
     */
    private List<CPUUtiliHour> parseCpuUtilFromMonitorValue(MonitorItem monitorItem,MonitorTemplate monitorTemplate){
        List<CPUUtiliHour> cpuUtilAry = new ArrayList<CPUUtiliHour>();
        Map<String, Object> monitorParams = MonitorDataParser.formatParams(monitorItem,
                monitorTemplate);
        if (Utils.isEmpty(monitorParams)) {
            return cpuUtilAry;
        }
        Object monitorValueObj = monitorParams.get("monitorValue");
        if (monitorValueObj == null || !(monitorValueObj instanceof Map)) {
            return cpuUtilAry;
        };
        Map<String, Object> monitorValue = (Map<String, Object>)monitorValueObj;
        if (Utils.isEmpty(monitorValue)) {
            return cpuUtilAry;
        }
        // The wrapper makes the table lookups below match regardless of key case.
        Map<String, Object> monitorValueMap = new CaseInsensitiveMap((Map<String, Object>) monitorValue);
        String deviceId = monitorItem.getDeviceId();
        Date currentTime = null;
        // Every record from this item gets the item's timestamp when it is positive, and the
        // current time otherwise.
        if(monitorItem.getTimestamp() > 0){
        	currentTime = new Date(monitorItem.getTimestamp());
        }else{
        	currentTime = new Date();
        }
        boolean isComputeAvg = false;
        List<Map<String, Object>> compactDatas = new ArrayList<>();
        // Shape one is parallel lists keyed unitId, cpuId and CPULoadPercent, each element a
        // one-key map, and row i takes element i of each list. When neither id list has data, the
        // loads are averaged into one record.
        if (monitorValueMap.get(CPU_LOAD_PERCENT_KEY) != null) {
            List<Map<String, Object>> unitIds = (List<Map<String, Object>>) monitorValueMap.get(UNIT_ID_KEY);
            List<Map<String, Object>> cpuIds = (List<Map<String, Object>>) monitorValueMap.get(CPU_ID_KEY);
            if (Utils.isEmpty(unitIds) && Utils.isEmpty(cpuIds)) {
                isComputeAvg = true;
            }
            List<Map<String, Object>> cpuLoadPercents = (List<Map<String, Object>>) monitorValueMap
                    .get(CPU_LOAD_PERCENT_KEY);
            // The row count is the longest of the three lists, and shorter lists leave their key
            // out of later rows. For example, two unitId entries and three loads give three rows,
            // the third without a unitId.
            int compactDatasCount = 0;
            if (!Utils.isEmpty(unitIds) && unitIds.size() > compactDatasCount) {
                compactDatasCount = unitIds.size();
            }
            if (!Utils.isEmpty(cpuIds) && cpuIds.size() > compactDatasCount) {
                compactDatasCount = cpuIds.size();
            }
            if (!Utils.isEmpty(cpuLoadPercents) && cpuLoadPercents.size() > compactDatasCount) {
                compactDatasCount = cpuLoadPercents.size();
            }
            for (int i = 0; i < compactDatasCount; i++) {
                Map<String, Object> compactDataItem = new HashMap<>();
                if (!Utils.isEmpty(unitIds) && unitIds.size() > i) {
                    compactDataItem.put(UNIT_ID_KEY, new CaseInsensitiveMap(unitIds.get(i)).get(UNIT_ID_KEY));
                }
                if (!Utils.isEmpty(cpuIds) && cpuIds.size() > i) {
                    compactDataItem.put(CPU_ID_KEY, new CaseInsensitiveMap(cpuIds.get(i)).get(CPU_ID_KEY));
                }
                if (!Utils.isEmpty(cpuLoadPercents) && cpuLoadPercents.size() > i) {
                    compactDataItem.put(CPU_LOAD_PERCENT_KEY, new CaseInsensitiveMap(cpuLoadPercents.get(i)).get(CPU_LOAD_PERCENT_KEY));
                }
                compactDatas.add(compactDataItem);
            }
        } else if (monitorValueMap.get(CPU_LOAD_PERCENT_ENTRY_KEY) != null) {
            List<Map<String, Object>> cpuLoadPercentEntries = (List<Map<String, Object>>) monitorValueMap.get(CPU_LOAD_PERCENT_ENTRY_KEY);
            if (Utils.isEmpty(cpuLoadPercentEntries)) {
                return cpuUtilAry;
            }
            compactDatas.addAll(cpuLoadPercentEntries);
        }
        // If neither key is present, compactDatas is empty and the per-row branch returns an empty
        // list.
        if (isComputeAvg) {
            // Every numeric load is summed, but the sum is divided by the number of rows. For
            // example, 30, 50 and 70 give 150 / 3 = 50. The single record is unit 1, CPU 1, with
            // its value capped at 100 and copied to avgValue.
            long totalCpuUtil = 0;
            long averageCpuUtil = 0;
            for (Map<String, Object> item : compactDatas) {
                if (Utils.isEmpty(item)) {
                    continue;
                }
                Map<String, Object> itemMap = new CaseInsensitiveMap(item);
                Object cpuLoadPercent = itemMap.get(CPU_LOAD_PERCENT_KEY);
                if (cpuLoadPercent == null || !Utils.isNumeric(cpuLoadPercent.toString())) {
                    log.error("Invalid cpuLoadPercent for the cpu utilization(value: {})", cpuLoadPercent);
                    continue;
                }
                totalCpuUtil += Long.valueOf(cpuLoadPercent.toString());
            }
            CPUUtiliHour idCpuUtiliHour = new CPUUtiliHour();
            idCpuUtiliHour.setCpuId(1l);
            idCpuUtiliHour.setUnitId(1l);
            idCpuUtiliHour.setCreateTime(currentTime);
            idCpuUtiliHour.setCreateTimestamp(currentTime.getTime());
            idCpuUtiliHour.setDeviceId(deviceId);
            // With no rows the value is never set, and the record is still returned.
            if(null!=compactDatas&&compactDatas.size()>0) {
            	 averageCpuUtil = totalCpuUtil / compactDatas.size();
            	 idCpuUtiliHour.setValue(averageCpuUtil);
            }
            if(idCpuUtiliHour.getValue()!=null&&idCpuUtiliHour.getValue()>100) {
            	  idCpuUtiliHour.setValue(100L);
            }
            idCpuUtiliHour.setAvgValue(idCpuUtiliHour.getValue());
            cpuUtilAry.add(idCpuUtiliHour);
        } else {
            // The first pass averages only the numeric loads, caps the result at 100 and leaves it
            // null when no load is numeric. For example, loads 120 and 40 give (120 + 40) / 2 =
            // 80, taken from the uncapped values.
            Long totalCpuUtil = null;
            Long averageCpuUtil = null;
            int count = 0;
            for (Map<String, Object> item : compactDatas) {
                if (Utils.isEmpty(item)) {
                    continue;
                }
                // The key is matched without regard to case, as in the pass below.
                Object cpuLoadPercent = new CaseInsensitiveMap(item).get(CPU_LOAD_PERCENT_KEY);
                if (cpuLoadPercent == null || !Utils.isNumeric(cpuLoadPercent.toString())) {
                    continue;
                }
                if (totalCpuUtil == null) {
                    totalCpuUtil = 0l;
                }
                totalCpuUtil += Long.valueOf(cpuLoadPercent.toString());
                count++;
            }
            if (totalCpuUtil != null&&count>0) {
            	if(totalCpuUtil / count >100) {
            		averageCpuUtil = 100L;
            	}else {
            		averageCpuUtil = totalCpuUtil / count;
            	}
            }
            // i counts records written, so a missing or non-numeric id becomes the row's 1-based
            // position among non-empty rows. Continuing the example, a row with cpuId 3 and load
            // 120 becomes unit 1, CPU 3, value 100, avg 80.
            int i = 0;
            for (Map<String, Object> item : compactDatas) {
                if (Utils.isEmpty(item)) {
                    continue;
                }
                Map<String, Object> itemMap = new CaseInsensitiveMap(item);
                Object unitId = itemMap.get(UNIT_ID_KEY);
                Object cpuId = itemMap.get(CPU_ID_KEY);
                Object cpuLoadPercent = itemMap.get(CPU_LOAD_PERCENT_KEY);
                CPUUtiliHour idCpuUtiliHour = new CPUUtiliHour();
                if (unitId == null || !Utils.isNumeric(unitId.toString())) {
                    idCpuUtiliHour.setUnitId(Long.valueOf((i + 1)));
                } else{
                	idCpuUtiliHour.setUnitId(Long.valueOf(unitId.toString()));
                }
                if (cpuId == null || !Utils.isNumeric(cpuId.toString())) {
                    idCpuUtiliHour.setCpuId(Long.valueOf((i + 1)));
                } else{
                	idCpuUtiliHour.setCpuId(Long.valueOf(cpuId.toString()));
                }
                if (cpuLoadPercent != null && Utils.isNumeric(cpuLoadPercent.toString())) {
                    idCpuUtiliHour.setValue(Long.valueOf(cpuLoadPercent.toString()));
                }
                if(idCpuUtiliHour.getValue()!=null) {
                	if(idCpuUtiliHour.getValue().longValue()>100) {
                		 idCpuUtiliHour.setValue(100L);
                	}
                }

                // The average is attached only when at least one row had a numeric load.
                if(averageCpuUtil != null){
                    idCpuUtiliHour.setAvgValue(averageCpuUtil);
                }
                idCpuUtiliHour.setCreateTime(currentTime);
                idCpuUtiliHour.setCreateTimestamp(currentTime.getTime());
                idCpuUtiliHour.setDeviceId(deviceId);
                cpuUtilAry.add(idCpuUtiliHour);
                i++;
            }
        }
        return cpuUtilAry;
    }
    
    /**
     * Runs the template's OID expression through MonitorDataParser.execMonitorScript with the
     * item's scriptVariable map as input, then builds records as the other parser does, except for
     * the timestamps.
     */
    private List<CPUUtiliHour> parseCpuUtilFromScript(MonitorItem monitorItem,MonitorTemplate monitorTemplate){
    	 List<CPUUtiliHour> result= new ArrayList<CPUUtiliHour>();
         MonitorTemplateItem monitorTemplateItem = monitorTemplate.getMonitorItem();
         List<Map<String, Object>> monitorData = new ArrayList<Map<String, Object>>();
         Map<String, Object> monitorParams = MonitorDataParser.formatParams(monitorItem,
                 monitorTemplate);
         // Only null is checked here; an empty params map then fails the scriptVariable test and
         // also yields an empty list.
         if (monitorParams == null) {
             return result;
         }
         Object scriptVarObj = monitorParams.get("scriptVariable");
         if (scriptVarObj == null || !(scriptVarObj instanceof Map)) {
             return result;
         }
         Map<String, Object> scriptVarValues = (Map<String, Object>) scriptVarObj;
         Object cpuLoadPercent  = MonitorDataParser.execMonitorScript(monitorTemplateItem.getOidExpression(),
                 scriptVarValues);
         // An Integer or Long result becomes one row for unit 1, CPU 1, a Map becomes one row, and
         // a List is taken as the rows. Anything else, such as a Double or null, is logged and
         // yields an empty list.
         if (cpuLoadPercent instanceof Integer || cpuLoadPercent instanceof Long) {
             Map<String, Object> item = new HashMap<>();
             item.put(UNIT_ID_KEY, 1);
             item.put(CPU_ID_KEY, 1);
             item.put(CPU_LOAD_PERCENT_KEY, cpuLoadPercent);
             monitorData.add(item);
         } else if (cpuLoadPercent instanceof Map) {
             monitorData.add((Map<String, Object>) cpuLoadPercent);
         } else if (cpuLoadPercent instanceof List) {
             monitorData = (List<Map<String, Object>>) cpuLoadPercent;
         } else {
             log.error("The script execution results do not conform to the specified data structure for the CPU Utilization");
         }
         if (Utils.isEmpty(monitorData)) {
             return result;
         }
         String deviceId = monitorItem.getDeviceId();
         long totalCpuUtil = 0;
         int count = 0;
         Long averageCpuUtil = null;
         for (Map<String, Object> item : monitorData) {
             if (Utils.isEmpty(item)) {
                 continue;
             }
             // This pass reads the key with exact case, so only rows spelled CPULoadPercent count
             // toward the average, while the pass below matches any case.
             Object cpuItem = item.get(CPU_LOAD_PERCENT_KEY);
             if (cpuItem == null || !Utils.isNumeric(cpuItem.toString())) {
                 continue;
             }
             totalCpuUtil += Long.valueOf(cpuItem.toString());
             count++;
         }
         if (count > 0) {
        	 if(totalCpuUtil / count >100) {
         		averageCpuUtil = 100L;
         	}else {
         		averageCpuUtil = totalCpuUtil / count;
         	}
         }
         int i = 0;
         for (Map<String, Object> item : monitorData) {
             // Only null rows are skipped here; an empty map still yields a record with position
             // ids and no value.
             if (item == null) {
                 continue;
             }
             Map<String, Object> monitorItemValue = new CaseInsensitiveMap(item);
             Object cpuItem = monitorItemValue.get(CPU_LOAD_PERCENT_KEY);
             Object unitIdItem = monitorItemValue.get(UNIT_ID_KEY);
             Object cpuIdItem = monitorItemValue.get(CPU_ID_KEY);
             CPUUtiliHour idCpuUtiliHour = new CPUUtiliHour();
             // Each record is stamped when it is built; the item's own timestamp is not used on
             // this path.
             Date currentTime = new Date();
             if (unitIdItem == null || !Utils.isNumeric(unitIdItem.toString())) {
                 idCpuUtiliHour.setUnitId(Long.valueOf((i + 1)));
             }else{
            	 idCpuUtiliHour.setUnitId(Long.valueOf(unitIdItem.toString()));
             }
             if (cpuIdItem == null || !Utils.isNumeric(cpuIdItem.toString())) {
                 idCpuUtiliHour.setCpuId(Long.valueOf((i + 1)));
             }else{
            	 idCpuUtiliHour.setCpuId(Long.valueOf(cpuIdItem.toString()));
             }
             if (cpuItem != null && Utils.isNumeric(cpuItem.toString())) {
                 idCpuUtiliHour.setValue(Long.valueOf(cpuItem.toString()));
             }
             if(idCpuUtiliHour.getValue()!=null) {
             	if(idCpuUtiliHour.getValue().longValue()>100) {
             		 idCpuUtiliHour.setValue(100L);
             	}
             }
             if (averageCpuUtil != null) {
                 idCpuUtiliHour.setAvgValue(averageCpuUtil);
             }
             idCpuUtiliHour.setCreateTime(currentTime);
             idCpuUtiliHour.setCreateTimestamp(currentTime.getTime());
             idCpuUtiliHour.setDeviceId(deviceId);
             result.add(idCpuUtiliHour);
             i++;
         }
         return result;
    }

    @Override
    public void postHandle(Boolean aBoolean) {

    }

	public CoreServerCacheService getCoreServerCacheService() {
		return coreServerCacheService;
	}

	public void setCoreServerCacheService(
			CoreServerCacheService coreServerCacheService) {
		this.coreServerCacheService = coreServerCacheService;
	}

	public DeviceDBService getDeviceDBService() {
		return deviceDBService;
	}

	public void setDeviceDBService(DeviceDBService deviceDBService) {
		this.deviceDBService = deviceDBService;
	}

	public CPUUtiliHourDBService getCpuUtiliHourDBService() {
		return cpuUtiliHourDBService;
	}

	public void setCpuUtiliHourDBService(CPUUtiliHourDBService cpuUtiliHourDBService) {
		this.cpuUtiliHourDBService = cpuUtiliHourDBService;
	}

	public CoreServerAlarmService getCoreServerAlarmService() {
		return coreServerAlarmService;
	}

	/**
	 * handle passes the collected alarm parameters to this service once per run.
	 */
	public void setCoreServerAlarmService(
			CoreServerAlarmService coreServerAlarmService) {
		this.coreServerAlarmService = coreServerAlarmService;
	}

	public CoreServerCommonService getCoreServerCommonService() {
		return coreServerCommonService;
	}

	/**
	 * handle asks this service, per device and template, whether to build alarm parameters.
	 */
	public void setCoreServerCommonService(
			CoreServerCommonService coreServerCommonService) {
		this.coreServerCommonService = coreServerCommonService;
	}
}
