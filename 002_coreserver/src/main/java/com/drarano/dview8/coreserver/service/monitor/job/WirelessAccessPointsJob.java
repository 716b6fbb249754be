/*
 * Turns a batch of wireless access point monitor readings into WirelessAccessPointsHour count
 * records, puts them into the core server's result cache and raises alarms for devices whose
 * templates call for them. handle walks the MonitorItem list from the job content and looks up
 * each item's MonitorTemplate in CoreServerCacheService. It passes both to collectHours, which
 * uses the raw-value parser when the template item has no OID expression and the script parser
 * otherwise. Both parsers sum TotalAPs, TotalManagedAPs, TotalStandaloneAPs and TotalRogueAPs
 * across rows into one record per item. The cache, alarm and common services are set through
 * setters and must be present before handle runs, since it calls them without null checks.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.monitor.WirelessAccessPointsHour;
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
import com.drarano.dview8.database.service.wireless.WirelessAccessPointsHourDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 解析无线接入点监控数据的任务实现类
 */
public class WirelessAccessPointsJob extends CoreServerJob<List<MonitorItem>, Boolean> {
    /**
     * Logs items skipped for a missing template or template item, and script results that are
     * neither a Map nor a List.
     */
    private static final Logger logger = LoggerFactory.getLogger(WirelessAccessPointsJob.class);

    // wsAccessPointsInfoEntry
    private static final String wsAccessPointsInfoEntryKey = "wsAccessPointsInfoEntry";
    /**
     * Each counter key plays three roles: a top-level column key in monitorValue, the key read
     * inside that column's row maps, and the key read from every merged or script row; lookups are
     * case-insensitive.
     */
    private static final String totalAPsKey = "TotalAPs";
    private static final String totalManagedAPsKey = "TotalManagedAPs";
    // TotalStandaloneAPs
    private static final String totalStandaloneAPsKey = "TotalStandaloneAPs";
    // TotalRogueAPs
    private static final String totalRogueAPsKey = "TotalRogueAPs";

    /**
     * Source of monitor templates by id and destination of the parsed records; handle calls it for
     * every item and once more at the end.
     */
    private CoreServerCacheService coreServerCacheService;

    private DeviceDBService deviceDBService;

    private WirelessAccessPointsHourDBService wirelessAccessPointsHourDBService;

    /**
     * Called at most once per run, and only when at least one item produced an alarm parameter.
     */
    private CoreServerAlarmService coreServerAlarmService;

    /**
     * Decides per device and template id whether an item's parsed records are turned into an alarm
     * parameter.
     */
    private CoreServerCommonService coreServerCommonService;

    /**
     * Always returns true, so this job has no precondition of its own.
     */
    @Override
    public boolean check() {

        return true;
    }

    @Override
    public Boolean handle() {

        // Each element is one device's reading for one monitor template; the list size is also
        // what the run status reports.
        List<MonitorItem> monitorItems = getJobContent();

        List<WirelessAccessPointsHour> wirelessAccessPointsHours = new ArrayList<>();

        List<GeneralAlarmParam> alarmParams = new ArrayList<>();
        
        // Taken once, so every alarm parameter built in this run shares the same create timestamp,
        // while the records themselves carry each item's own time.
        Date currentDate = new Date();
        List<WirelessAccessPointsHour> wirelessAccessPointsHourList = null;
        // Both holders are reassigned with a new object for each item that raises an alarm, so no
        // two alarm parameters share a value list.
        GeneralAlarmParam generalAlarmParam = null;
        List<Map<String, Object>> values = null;

        for (MonitorItem monitorItem : monitorItems) {

            String monitorId = monitorItem.getMonitorId();
            String deviceId = monitorItem.getDeviceId();

            // 获取对应的监控模板
            MonitorTemplate monitorTemplate = coreServerCacheService.getMonitorTemplate(monitorId);

            // A template id absent from the cache skips only this item; the rest of the batch
            // still runs.
            if (monitorTemplate == null) {
                logger.error("Invalid monitor template(id: {}) for the device(id: {})", monitorId, deviceId);

                continue;

            }

            // collectHours reads getMonitorItem().getOidExpression(), so a template without an
            // item has to be skipped here.
            if (monitorTemplate.getMonitorItem() == null) {
                logger.error("Missing item field for the monitor template(id: {})", monitorId);

                continue;

            }

            // 格式化成小时无线接入点监控数据VO
            wirelessAccessPointsHourList = collectHours(monitorItem, monitorTemplate);

            // A null or empty result means this item adds no record and cannot raise an alarm.
            if (Utils.isEmpty(wirelessAccessPointsHourList)) {
                continue;
            }

            // Records of all items go into one list, which becomes the single cache entry for this
            // category.
            wirelessAccessPointsHours.addAll(wirelessAccessPointsHourList);

            // 判断该监控模板是否需要生成告警
            if (coreServerCommonService.isGeneratedMonitorAlarm(deviceId, monitorId)) {
                // One alarm parameter per item, tagged with the item's device and template so the
                // alarm service can match its rules.
                generalAlarmParam = new GeneralAlarmParam();
                generalAlarmParam.setDeviceId(deviceId);
                generalAlarmParam.setDeviceIp(monitorItem.getDeviceIp());
                generalAlarmParam.setCreateTimestamp(currentDate.getTime());
                generalAlarmParam.setTemplateId(monitorId);

                // Each record is flattened with StringUtils.bean2Map, so the alarm side sees the
                // record's fields as map entries; with the current parsers this list holds exactly
                // one map.
                values = new ArrayList<>();
                for (WirelessAccessPointsHour vo : wirelessAccessPointsHourList) {
                    values.add(StringUtils.bean2Map(vo));
                }

                generalAlarmParam.setValues(values);
                alarmParams.add(generalAlarmParam);
            }
        }

        // 保存到缓存
        coreServerCacheService.putMonitorResultData(MonitorCategoryEnum.WIRELESS_ACCESS_POINTS.getValue(),
            wirelessAccessPointsHours);

        // The cache write above runs even if no item produced a record, so the cache then holds an
        // empty list for this category; the alarm service is skipped when there is nothing to
        // evaluate.
        if (!Utils.isEmpty(alarmParams)) {
            // 生成告警
            coreServerAlarmService.generateGeneralMonitorAlarms(alarmParams);
        }

        // Counts every input item, skipped ones included: a batch of 5 items where 2 lack
        // templates still reports "5 WirelessAccessPoints".
        getJob().setRunStatus(monitorItems.size() + " WirelessAccessPoints");

        // Per-item problems are logged and skipped rather than reported through this return value.
        return true;
    }

    /**
     * 格式化成小时无线接入点监控数据VO
     * 
     * @param monitorItem 监控数据
     * @param monitorTemplate 监控数据对应的监控模板
     * @return 小时无线接入点监控数据VO列表
     */
    private List<WirelessAccessPointsHour> collectHours(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {

        // Returning null here is treated by handle the same as an empty result.
        if (monitorItem == null || monitorTemplate == null) {
            return null;
        }

        List<WirelessAccessPointsHour> wirelessAccessPointsHours = null;

        // An empty OID expression means the collected values are read as they are; otherwise the
        // expression is a script run over the collected variables.
        if (Utils.isEmpty(monitorTemplate.getMonitorItem().getOidExpression())) {

            // 不需要脚本处理
            wirelessAccessPointsHours = parseMonitorValueHours(monitorItem, monitorTemplate);
        } else {
            wirelessAccessPointsHours = parseScriptHours(monitorItem, monitorTemplate);
        }

        return wirelessAccessPointsHours;

    }

    /**
     * 不使用脚本时，从监控值解析小时无线接入点监控数据的VO列表
     * 
     * @param monitorItem 监控数据
     * @param monitorTemplate 监控数据对应的监控模板
     * @return 小时无线接入点监控数据VO列表
     */
    @SuppressWarnings("rawtypes")
    private List<WirelessAccessPointsHour> parseMonitorValueHours(MonitorItem monitorItem,
                                                                  MonitorTemplate monitorTemplate) {

        // The parameter map built for this item; this path reads only its "monitorValue" entry.
        Map paramMap = MonitorDataParser.formatParams(monitorItem, monitorTemplate);

        if (Utils.isEmpty(paramMap)) {
            return null;
        }

        Object originValue = paramMap.get("monitorValue");

        // Only a Map-shaped value is handled; any other shape falls through to the null at the end
        // of the method.
        if (originValue != null && originValue instanceof Map) {
            Map originValueMap = (Map)originValue;

            if (Utils.isEmpty(originValueMap)) {
                return null;

            }

            // Wrapping makes "totalaps" or "TOTALAPS" match the key constants as well.
            Map<String, Object> originMap = new CaseInsensitiveMap(originValueMap);

            // 多行数据记录结果集合
            List<Map<String, Object>> items = new ArrayList<>();

            // 一行数据记录结果集合
            Map<String, Object> lineMap = null;

            // 获取 total APs行
            List<Map<String, Object>> totalAPsMaps = null;

            // 获取 managed APs行
            List<Map<String, Object>> totalManagedAPsMaps = null;

            // 获取 standalone APs行
            List<Map<String, Object>> totalStandaloneAPsMaps = null;

            // 获取 total rogue APs行
            List<Map<String, Object>> totalRogueAPsMaps = null;

            // Two layouts are accepted: separate columns per counter, or one entry list whose rows
            // hold all counters. The column layout wins if any one of the four column keys is
            // present.
            if ((originMap.get(totalAPsKey) != null) || (originMap.get(totalManagedAPsKey) != null)
                || (originMap.get(totalStandaloneAPsKey) != null) || (originMap.get(totalRogueAPsKey) != null)) {
                // Each column is taken as a list of row maps; an absent column stays null and is
                // passed over by the isEmpty checks below.
                totalAPsMaps = (List<Map<String, Object>>)originMap.get(totalAPsKey);
                totalManagedAPsMaps = (List<Map<String, Object>>)originMap.get(totalManagedAPsKey);
                // TotalStandaloneAPs
                totalStandaloneAPsMaps = (List<Map<String, Object>>)originMap.get(totalStandaloneAPsKey);
                // TotalRogueAPs
                totalRogueAPsMaps = (List<Map<String, Object>>)originMap.get(totalRogueAPsKey);

                // 获取行的最大值
                int maxCount = 0;

                // 获取 total APs 最大值
                if (!Utils.isEmpty(totalAPsMaps) && totalAPsMaps.size() > maxCount) {
                    // maxCount ends as the length of the longest column, so no row of any column
                    // is dropped.
                    maxCount = totalAPsMaps.size();
                }

                // 获取 managed APs 最大值
                if (!Utils.isEmpty(totalManagedAPsMaps) && totalManagedAPsMaps.size() > maxCount) {
                    maxCount = totalManagedAPsMaps.size();
                }

                // 获取 standalone APs最大值
                if (!Utils.isEmpty(totalStandaloneAPsMaps) && totalStandaloneAPsMaps.size() > maxCount) {
                    maxCount = totalStandaloneAPsMaps.size();
                }

                // 获取 total rogue APs 最大值
                if (!Utils.isEmpty(totalRogueAPsMaps) && totalRogueAPsMaps.size() > maxCount) {
                    maxCount = totalRogueAPsMaps.size();
                }

                // 将多行的数组组合成多个Map<String, Object> 的列表

                for (int i = 0; i < maxCount; i++) {

                    // Row i merges the i-th row of every column: with 3 TotalAPs rows and 2
                    // TotalManagedAPs rows, maxCount is 3 and the third line map holds only
                    // TotalAPs.
                    lineMap = new HashMap<>();

                    // 组装 total APs Key
                    if (!Utils.isEmpty(totalAPsMaps) && (totalAPsMaps.size() > i)) {
                        // The row maps inside each column are read in any letter case, like the
                        // top-level lookup on originMap.
                        lineMap.put(totalAPsKey, new CaseInsensitiveMap(totalAPsMaps.get(i)).get(totalAPsKey));
                    }

                    // 组装 managed APs Key
                    if (!Utils.isEmpty(totalManagedAPsMaps) && (totalManagedAPsMaps.size() > i)) {
                        lineMap.put(totalManagedAPsKey, new CaseInsensitiveMap(totalManagedAPsMaps.get(i)).get(totalManagedAPsKey));
                    }

                    // 组装 standalone APs Key
                    if (!Utils.isEmpty(totalStandaloneAPsMaps) && (totalStandaloneAPsMaps.size() > i)) {
                        lineMap.put(totalStandaloneAPsKey, new CaseInsensitiveMap(totalStandaloneAPsMaps.get(i)).get(totalStandaloneAPsKey));
                    }

                    // 组装 total rogue APs Key
                    if (!Utils.isEmpty(totalRogueAPsMaps) && (totalRogueAPsMaps.size() > i)) {
                        lineMap.put(totalRogueAPsKey, new CaseInsensitiveMap(totalRogueAPsMaps.get(i)).get(totalRogueAPsKey));
                    }

                    // Every line map has at least one key, because the longest column always has a
                    // row i, though that key's value may be null.
                    items.add(lineMap);
                }
            } else if (originMap.get(wsAccessPointsInfoEntryKey) != null) {
                // 获取wsAccessPointsInfoEntry行
                List<Map<String, Object>> entryMaps = (List<Map<String, Object>>)originMap.get(wsAccessPointsInfoEntryKey);

                // An entry key that maps to an empty list gives no record at all for this item.
                if (Utils.isEmpty(entryMaps)) {
                    return null;
                }

                // Entry rows are used as they are; each one is expected to carry the counter keys
                // itself.
                items.addAll(entryMaps);
            }

            // 优先使用监控数据的原始时间戳
            Date currItemTime = null;

            // A timestamp of 0 or less counts as missing, and the record is stamped with the
            // current time instead.
            if (monitorItem.getTimestamp() > 0) {
                currItemTime = new Date(monitorItem.getTimestamp());
            } else {
                currItemTime = new Date();
            }
            
            // One record is built per monitor item whatever the row count; if neither layout
            // matched, items is empty and the record carries four null counts.
            List<WirelessAccessPointsHour> wirelessAccessPointsHours = new ArrayList<>();

            // 定义变量
            Long totalAccessPointsCount = null;
            // Each count stays null until a numeric value is seen, so a counter no row reported
            // stays null in the record instead of becoming 0.
            Object totalAPsValue = null;
            Long managedAccessPointsCount = null;
            Object totalManagedAPsValue = null;
            Long rogueAccessPointsCount = null;
            Object totalRogueAPsValue = null;
            Long standaloneAccessPointsCount = null;
            Object totalStandaloneAPsValue = null;    
           
            Map<String, Object> caseInsensitiveMap = null;
            // Row values are summed, so a device reporting one row per controller gets the
            // combined totals.
            for (Map<String, Object> map : items) {
                // 空行跳过
                if (Utils.isEmpty(map)) {
                    // Null or empty rows contribute nothing and do not turn any counter from null
                    // into 0.
                    continue;
                }
                               
                // 忽略大小写的Map
                caseInsensitiveMap = new CaseInsensitiveMap(map);
                // 获取 total APs值
                totalAPsValue = caseInsensitiveMap.get(totalAPsKey);

                // 获取 managed APs值
                totalManagedAPsValue = caseInsensitiveMap.get(totalManagedAPsKey);

                // 获取 standalone APs值
                totalStandaloneAPsValue = caseInsensitiveMap.get(totalStandaloneAPsKey);

                // 获取 total rogue APs值
                totalRogueAPsValue = caseInsensitiveMap.get(totalRogueAPsKey);

                // Values Utils.isNumeric rejects are skipped. For TotalAPs rows "4" and "6" the
                // count goes null, then 0+4 = 4, then 4+6 = 10.
                if (totalAPsValue != null && Utils.isNumeric(totalAPsValue.toString())) {
                    if (totalAccessPointsCount == null) {
                        totalAccessPointsCount = 0L;
                    }

                    // The value is parsed from its string form, so it may arrive as a number or as
                    // text.
                    totalAccessPointsCount += Long.valueOf(totalAPsValue.toString());
                }

                if (totalManagedAPsValue != null && Utils.isNumeric(totalManagedAPsValue.toString())) {
                    if (managedAccessPointsCount == null) {
                        managedAccessPointsCount = 0L;
                    }

                    managedAccessPointsCount += Long.valueOf(totalManagedAPsValue.toString());
                }

                if (totalStandaloneAPsValue != null && Utils.isNumeric(totalStandaloneAPsValue.toString())) {
                    if (standaloneAccessPointsCount == null) {
                        standaloneAccessPointsCount = 0L;
                    }

                    standaloneAccessPointsCount += Long.valueOf(totalStandaloneAPsValue.toString());
                }

                if (totalRogueAPsValue != null && Utils.isNumeric(totalRogueAPsValue.toString())) {
                    if (rogueAccessPointsCount == null) {
                        rogueAccessPointsCount = 0L;
                    }

                    rogueAccessPointsCount += Long.valueOf(totalRogueAPsValue.toString());
                }
            }

            
            // The record gets the device id and the item time; its four counts may each be null.
            WirelessAccessPointsHour wirelessAccessPointsHour = new WirelessAccessPointsHour();
            wirelessAccessPointsHour.setCreateTime(currItemTime);
            wirelessAccessPointsHour.setCreateTimestamp(currItemTime.getTime());
            wirelessAccessPointsHour.setDeviceId(monitorItem.getDeviceId());
            wirelessAccessPointsHour.setManagedAccessPointsCount(managedAccessPointsCount);
            wirelessAccessPointsHour.setRogueAccessPointsCount(rogueAccessPointsCount);
            wirelessAccessPointsHour.setStandaloneAccessPointsCount(standaloneAccessPointsCount);
            wirelessAccessPointsHour.setTotalAccessPointsCount(totalAccessPointsCount);

            wirelessAccessPointsHours.add(wirelessAccessPointsHour);
            
            return wirelessAccessPointsHours;
        }

        // Reached when monitorValue is missing or not a Map.
        return null;

    }
  
    /**
     * 采用脚本处理
     *
     * @param monitorItem 监控数据
     * @param monitorTemplate 监控数据对应的监控模板
     * @return 小时无线接入点监控数据VO列表
     */
    private List<WirelessAccessPointsHour> parseScriptHours(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {

        // Its OID expression is the script source; collectHours sends only templates with a
        // non-empty expression here.
        MonitorTemplateItem templateItem = monitorTemplate.getMonitorItem();

        // This path reads the "scriptVariable" entry of the same parameter map the raw-value path
        // uses.
        Map paramMap = MonitorDataParser.formatParams(monitorItem, monitorTemplate);

        if (Utils.isEmpty(paramMap)) {
            return null;
        }

        // 脚本执行的变量
        Object scriptVariable = paramMap.get("scriptVariable");

        // Without a Map of variables the script is not run and the item yields no record.
        if (scriptVariable != null && scriptVariable instanceof Map) {
            Map scriptVariableMap = (Map)scriptVariable;

            // The script's return value decides the row shape: a Map is one row, a List is many
            // rows.
            Object execRet = MonitorDataParser.execMonitorScript(templateItem.getOidExpression(), scriptVariableMap);

            List<Map<String, Object>> retMaps = null;

            // A single Map is wrapped so both shapes go through the same summing loop.
            if (execRet instanceof Map) {
                retMaps = new ArrayList<>();
                retMaps.add((Map<String, Object>)execRet);
            } else if (execRet instanceof List) {
                // List elements are used as row maps in the loop below.
                retMaps = (List<Map<String, Object>>)execRet;
            } else {
                // After logging, retMaps stays null and the isEmpty check below returns null for
                // this item.
                logger.error("The script execution results do not conform to the specified data structure for the WirelessAccessPoints");
            }

            // An empty list from the script also gives no record.
            if (Utils.isEmpty(retMaps)) {
                return null;
            }

            // 优先使用监控数据的原始时间戳
            Date currItemTime = null;

            // Same time rule as the raw-value path: a timestamp of 0 or less falls back to the
            // current time.
            if (monitorItem.getTimestamp() > 0) {
                currItemTime = new Date(monitorItem.getTimestamp());
            } else {
                currItemTime = new Date();
            }

            List<WirelessAccessPointsHour> wirelessAccessPointsHours = new ArrayList<>();

            // 定义变量
            Long totalAccessPointsCount = null;
            Object totalAPsValue = null;
            Long managedAccessPointsCount = null;
            Object totalManagedAPsValue = null;
            Long rogueAccessPointsCount = null;
            Object totalRogueAPsValue = null;
            Long standaloneAccessPointsCount = null;
            Object totalStandaloneAPsValue = null;    
           
            Map<String, Object> caseInsensitiveMap = null;
            
            // Only null rows are skipped here; an empty map adds nothing and leaves every counter
            // unchanged.
            for (Map<String, Object> map : retMaps) {
                // 空行跳过
                if (map == null) {
                    continue;
                }
                               
                // 忽略大小写的Map
                caseInsensitiveMap = new CaseInsensitiveMap(map);
                // 获取 total APs值
                totalAPsValue = caseInsensitiveMap.get(totalAPsKey);

                // 获取 managed APs值
                totalManagedAPsValue = caseInsensitiveMap.get(totalManagedAPsKey);

                // 获取 standalone APs值
                totalStandaloneAPsValue = caseInsensitiveMap.get(totalStandaloneAPsKey);

                // 获取 total rogue APs值
                totalRogueAPsValue = caseInsensitiveMap.get(totalRogueAPsKey);

                // Same accumulation as the raw-value path: a counter becomes 0 on its first
                // numeric value and then adds each further one.
                if (totalAPsValue != null && Utils.isNumeric(totalAPsValue.toString())) {
                    if (totalAccessPointsCount == null) {
                        totalAccessPointsCount = 0L;
                    }

                    totalAccessPointsCount += Long.valueOf(totalAPsValue.toString());
                }

                if (totalManagedAPsValue != null && Utils.isNumeric(totalManagedAPsValue.toString())) {
                    if (managedAccessPointsCount == null) {
                        managedAccessPointsCount = 0L;
                    }

                    managedAccessPointsCount += Long.valueOf(totalManagedAPsValue.toString());
                }

                if (totalStandaloneAPsValue != null && Utils.isNumeric(totalStandaloneAPsValue.toString())) {
                    if (standaloneAccessPointsCount == null) {
                        standaloneAccessPointsCount = 0L;
                    }

                    standaloneAccessPointsCount += Long.valueOf(totalStandaloneAPsValue.toString());
                }

                if (totalRogueAPsValue != null && Utils.isNumeric(totalRogueAPsValue.toString())) {
                    if (rogueAccessPointsCount == null) {
                        rogueAccessPointsCount = 0L;
                    }

                    rogueAccessPointsCount += Long.valueOf(totalRogueAPsValue.toString());
                }
            }

            // Exactly one record per item, built the same way as on the raw-value path, so both
            // paths feed handle identical shapes.
            WirelessAccessPointsHour wirelessAccessPointsHour = new WirelessAccessPointsHour();
            wirelessAccessPointsHour.setCreateTime(currItemTime);
            wirelessAccessPointsHour.setCreateTimestamp(currItemTime.getTime());
            wirelessAccessPointsHour.setDeviceId(monitorItem.getDeviceId());
            wirelessAccessPointsHour.setManagedAccessPointsCount(managedAccessPointsCount);
            wirelessAccessPointsHour.setRogueAccessPointsCount(rogueAccessPointsCount);
            wirelessAccessPointsHour.setStandaloneAccessPointsCount(standaloneAccessPointsCount);
            wirelessAccessPointsHour.setTotalAccessPointsCount(totalAccessPointsCount);

            wirelessAccessPointsHours.add(wirelessAccessPointsHour);
            
            return wirelessAccessPointsHours;
        }
        // Reached when scriptVariable is missing or not a Map.
        return null;
    }

    /**
     * Does nothing; handle has already written the cache and raised the alarms.
     */
    @Override
    public void postHandle(Boolean result) {

    }

    public CoreServerCacheService getCoreServerCacheService() {
        return coreServerCacheService;
    }

    /**
     * handle uses this service for template lookups and for storing results, so it must be set
     * before the job runs.
     */
    public void setCoreServerCacheService(CoreServerCacheService coreServerCacheService) {
        this.coreServerCacheService = coreServerCacheService;
    }

    public DeviceDBService getDeviceDBService() {
        return deviceDBService;
    }

    public void setDeviceDBService(DeviceDBService deviceDBService) {
        this.deviceDBService = deviceDBService;
    }

    public WirelessAccessPointsHourDBService getWirelessAccessPointsHourDBService() {
        return wirelessAccessPointsHourDBService;
    }

    public void setWirelessAccessPointsHourDBService(WirelessAccessPointsHourDBService wirelessAccessPointsHourDBService) {
        this.wirelessAccessPointsHourDBService = wirelessAccessPointsHourDBService;
    }

    public CoreServerAlarmService getCoreServerAlarmService() {
        return coreServerAlarmService;
    }

    /**
     * Needed only when some item raises an alarm, but handle has no null check for it.
     */
    public void setCoreServerAlarmService(CoreServerAlarmService coreServerAlarmService) {
        this.coreServerAlarmService = coreServerAlarmService;
    }

    public CoreServerCommonService getCoreServerCommonService() {
        return coreServerCommonService;
    }

    /**
     * Consulted for every item that produced a record, so it must be set before the job runs.
     */
    public void setCoreServerCommonService(CoreServerCommonService coreServerCommonService) {
        this.coreServerCommonService = coreServerCommonService;
    }
}
