/*
 * Turns a batch of monitor items into cellular-modem records and hands them to the core-server
 * cache under the M2M cellular-info category. handle walks the items, looks up each one's monitor
 * template in the cache and picks one of two parsing paths. With no OID expression, fields are
 * read from the monitorValue map built by MonitorDataParser.formatParams. Otherwise the expression
 * runs as a script over scriptVariable, and each result map becomes a record. Both paths match
 * keys case-insensitively, copy a field only when its value is non-null, and stamp records with
 * the item's timestamp or the current time.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.monitor.CellularInfo;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.monitor.CellularInfoDBService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A CoreServerJob whose job content is the list of monitor items and whose handle result is always
 * true. The three services arrive through setters, and cacheService must be set before handle runs
 * because handle both reads templates from it and writes results into it.
 */
public class CellularInfoJob extends CoreServerJob<List<MonitorItem>, Boolean> {

    private static final Logger logger = LoggerFactory.getLogger(CellularInfoJob.class);

    private CoreServerCacheService cacheService;

    private DeviceDBService deviceDBService;

    private CellularInfoDBService cellularInfoDBService;

    /**
     * Keys looked up in monitor and script maps. Every lookup goes through a CaseInsensitiveMap,
     * so the casing here does not have to match the incoming data. The first five are status and
     * system keys; the Modem* keys are read from a modem entry and, in the script path, also from
     * the top level of each result map.
     */
    private static final String statSimUseStatusKey = "StatSIMUseStatus";
    private static final String simReStatSimNetProStatusKey = "SimReStatSIMNetProStatus";
    private static final String simRegisterStatusKey = "SimRegisterStatus";
    private static final String statGpsPositionInfoKey = "StatGPSPositioninfo";
    private static final String statSystemInfoTimeZoneKey = "StatSystemInfoTimeZone";
    /**
     * Holds the modem entries: a list of maps in the value path, and a map or a list in the script
     * path. buildCellularInfo uses only the first non-null entry.
     */
    private static final String modemEntryKey = "ModemEntry";
    private static final String modemCardInfoKey = "ModemCardInfo";
    private static final String modemSignalStrengthKey = "ModemSignalStrength";
    private static final String modemServiceTypeKey = "ModemServiceType";
    private static final String modemMccKey = "ModemMCC";
    private static final String modemMncKey = "ModemMNC";
    private static final String modemLacKey = "ModemLAC";
    private static final String modemRssiKey = "ModemRSSI";
    private static final String modemImsiKey = "ModemIMSI";
    private static final String modemSmscKey = "ModemSMSC";
    private static final String modemSimStatusKey = "ModemSIMStatus";
    private static final String modemImeiKey = "ModemIMEI";
    private static final String modemRsrpKey = "ModemRSRP";
    private static final String modemRsrqKey = "ModemRSRQ";

    @Override
    public boolean check() {
        return true;
    }

    @Override
    public Boolean handle() {
        List<MonitorItem> monitorItems = getJobContent();
        List<CellularInfo> cellularInfos = new ArrayList<>();
        List<String> deviceIds = new ArrayList<>();
        CellularInfo cellularInfo = null;
        String deviceId = null;
        String monitorId = null;
        MonitorTemplate monitorTemplate = null;
        List<CellularInfo> itemCellularInfos = null;
        // Items whose template is not in the cache, or whose template lacks an item section, are
        // logged and skipped, so their device id is not recorded.
        for (MonitorItem monitorItem : monitorItems) {
            monitorId = monitorItem.getMonitorId();
            deviceId = monitorItem.getDeviceId();
            monitorTemplate = cacheService.getMonitorTemplate(monitorId);
            if (monitorTemplate == null) {
                logger.error("Invalid monitor template(id: {}) for the device(id: {})", monitorId, deviceId);
                continue;
            }
            if (monitorTemplate.getMonitorItem() == null) {
                logger.error("Missing item field for the monitor template(id: {})", monitorId);
                continue;
            }
            itemCellularInfos = collectCellularInfos(monitorItem, monitorTemplate);
            // The device id is added before the emptiness check, so a device that produced no
            // records still appears in deviceIds. There is no de-duplication, so two items for the
            // same device add its id twice.
            deviceIds.add(deviceId);
            if (Utils.isEmpty(itemCellularInfos)) {
                continue;
            }
            cellularInfos.addAll(itemCellularInfos);
        }

        // The published payload is a one-element list holding a single JSON object with the device
        // ids and the flattened records. Example: items for devices A and B, where only A yields a
        // record, give deviceIds [A, B] and values [recordA].
        List<JSONObject> result = new ArrayList<>();
        JSONObject deviceCellularInfos = new JSONObject();
        deviceCellularInfos.put("deviceIds", deviceIds);
        deviceCellularInfos.put("values", cellularInfos);
        result.add(deviceCellularInfos);
        cacheService.putMonitorResultData(MonitorCategoryEnum.M2M_CELLULAR_INFO.getValue(), result);
        // The status counts input items, not records. Three items with one skipped template still
        // report "3 CellularInfos".
        getJob().setRunStatus(monitorItems.size() + " CellularInfos");
        return true;
    }

    /**
     * Returns null when either argument is null; handle treats that like an empty result through
     * its Utils.isEmpty check. Relies on getMonitorItem() being non-null, which handle checks
     * before calling.
     */
    @SuppressWarnings("unchecked")
    private List<CellularInfo> collectCellularInfos(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
        List<CellularInfo> result = null;
        if (monitorItem == null || monitorTemplate == null) {
            return result;
        }
        // Without an OID expression the values come straight from the monitor data; otherwise a script builds them.
        if (Utils.isEmpty(monitorTemplate.getMonitorItem().getOidExpression())) {
            result = parseCellularInfosFromValue(monitorItem, monitorTemplate);
        } else {
            result = parseCellularInfosFromScript(monitorItem, monitorTemplate);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private List<CellularInfo> parseCellularInfosFromValue(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
        List<CellularInfo> result = new ArrayList<>();
        Map<String, Object> scriptParams = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
        if (Utils.isEmpty(scriptParams)) {
            return result;
        }
        Object monitorData = scriptParams.get("monitorValue");
        if (monitorData == null || !(monitorData instanceof Map)) {
            return result;
        }
        Map<String, Object> monitorValues = (Map<String, Object>) monitorData;
        if (Utils.isEmpty(monitorValues)) {
            return result;
        }
        // Each key read below must be absent or hold a List, because the casts check the List type
        // at assignment. A value of another type raises ClassCastException.
        Map<String, Object> itemMap = new CaseInsensitiveMap(monitorValues);
        List<Map<String, Object>> modemEntries = (List<Map<String, Object>>) itemMap.get(modemEntryKey);
        List<Map<String, Object>> statSimUseStatuses = (List<Map<String, Object>>) itemMap.get(statSimUseStatusKey);
        List<Map<String, Object>> simReStatSimNetProStatuses = (List<Map<String, Object>>) itemMap
                .get(simReStatSimNetProStatusKey);
        List<Map<String, Object>> simRegisterStatuses = (List<Map<String, Object>>) itemMap.get(simRegisterStatusKey);
        List<Map<String, Object>> statGpsPositionInfos = (List<Map<String, Object>>) itemMap.get(statGpsPositionInfoKey);
        List<Map<String, Object>> statSystemInfoTimeZones = (List<Map<String, Object>>) itemMap
                .get(statSystemInfoTimeZoneKey);
        // buildCellularInfo always returns a non-null record, even with no modem entries, so the
        // status setters below can run unconditionally.
        CellularInfo cellularInfo = buildCellularInfo(modemEntries);
        Object statSimUseStatus = firstNonNullValue(statSimUseStatuses);
        Object simReStatSimNetProStatus = firstNonNullValue(simReStatSimNetProStatuses);
        Object simRegisterStatus = firstNonNullValue(simRegisterStatuses);
        Object statGpsPositionInfo = firstNonNullValue(statGpsPositionInfos);
        Object statSystemInfoTimeZone = firstNonNullValue(statSystemInfoTimeZones);
        if (statSimUseStatus != null) {
            cellularInfo.setStatSIMUseStatus(statSimUseStatus.toString());
        }
        if (simReStatSimNetProStatus != null) {
            cellularInfo.setSimReStatSIMNetProStatus(simReStatSimNetProStatus.toString());
        }
        if (simRegisterStatus != null) {
            cellularInfo.setSimRegisterStatus(simRegisterStatus.toString());
        }
        if (statGpsPositionInfo != null) {
            cellularInfo.setStatGPSPositioninfo(statGpsPositionInfo.toString());
        }
        if (statSystemInfoTimeZone != null) {
            cellularInfo.setStatSystemInfoTimeZone(statSystemInfoTimeZone.toString());
        }
        // A positive epoch-millisecond timestamp is used as is. Zero or a negative value falls
        // back to the current time, so an item with timestamp 0 is stamped with the moment of
        // parsing.
        Date createTime = null;
        if (monitorItem.getTimestamp() > 0) {
            createTime = new Date(monitorItem.getTimestamp());
        } else {
            createTime = new Date();
        }
        cellularInfo.setDeviceId(monitorItem.getDeviceId());
        cellularInfo.setCreateTime(createTime);
        cellularInfo.setCreateTimestamp(createTime.getTime());
        result.add(cellularInfo);
        return result;
    }

    @SuppressWarnings("unchecked")
    private List<CellularInfo> parseCellularInfosFromScript(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
        List<CellularInfo> result = null;
        MonitorTemplateItem mti = monitorTemplate.getMonitorItem();
        List<Map<String, Object>> scriptResultData = null;
        Map<String, Object> scriptParams = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
        Object scriptParamsObj = scriptParams.get("scriptVariable");
        if (scriptParamsObj == null || !(scriptParamsObj instanceof Map)) {
            return result;
        }
        Map<String, Object> scriptRealParams = (Map<String, Object>) scriptParamsObj;
        // A single map from the script is wrapped into a one-element list. A list is taken as a
        // list of maps without checking its elements. Anything else, including null, is logged and
        // leads to the null return below.
        Object scriptResult = MonitorDataParser.execMonitorScript(mti.getOidExpression(), scriptRealParams);
        if (scriptResult instanceof Map) {
            Map<String, Object> scriptResultMap = (Map<String, Object>) scriptResult;
            scriptResultData = new ArrayList<>();
            scriptResultData.add(scriptResultMap);
        } else if (scriptResult instanceof List) {
            scriptResultData = (List<Map<String, Object>>) scriptResult;
        } else {
            logger.error("The script execution results do not conform to the specified data structure for the CellularInfo");
        }
        if (Utils.isEmpty(scriptResultData)) {
            return result;
        }
        // Computed once per item, so every record from this script run shares the same Date
        // instance and timestamp. Changing one record's date object would change them all.
        Date createTime = null;
        if (monitorItem.getTimestamp() > 0) {
            createTime = new Date(monitorItem.getTimestamp());
        } else {
            createTime = new Date();
        }
        List<CellularInfo> cellularInfos = new ArrayList<>();
        Map<String, Object> itemMap = null;
        List<Map<String, Object>> modemEntries = null;
        Object modemEntry = null;
        Object modemCardInfo = null;
        Object modemSignalStrength = null;
        Object modemServiceType = null;
        Object modemMcc = null;
        Object modemMnc = null;
        Object modemLac = null;
        Object modemRssi = null;
        Object modemImsi = null;
        Object modemSmsc = null;
        Object modemSimStatus = null;
        Object modemImei = null;
        Object modemRsrp = null;
        Object modemRsrq = null;
        Object statSimUseStatus = null;
        Object simReStatSimNetProStatus = null;
        Object simRegisterStatus = null;
        Object statGpsPositionInfo = null;
        Object statSystemInfoTimeZone = null;
        CellularInfo cellularInfo = null;
        // Null result maps are skipped without creating a record, so the record count can be lower
        // than the script's list size.
        for (Map<String, Object> scriptResultMap : scriptResultData) {
            if (scriptResultMap == null) {
                continue;
            }
            itemMap = new CaseInsensitiveMap(scriptResultMap);
            modemEntry = itemMap.get(modemEntryKey);
            modemCardInfo = itemMap.get(modemCardInfoKey);
            modemSignalStrength = itemMap.get(modemSignalStrengthKey);
            modemServiceType = itemMap.get(modemServiceTypeKey);
            modemMcc = itemMap.get(modemMccKey);
            modemMnc = itemMap.get(modemMncKey);
            modemLac = itemMap.get(modemLacKey);
            modemRssi = itemMap.get(modemRssiKey);
            modemImsi = itemMap.get(modemImsiKey);
            modemSmsc = itemMap.get(modemSmscKey);
            modemSimStatus = itemMap.get(modemSimStatusKey);
            modemImei = itemMap.get(modemImeiKey);
            modemRsrp = itemMap.get(modemRsrpKey);
            modemRsrq = itemMap.get(modemRsrqKey);
            statSimUseStatus = itemMap.get(statSimUseStatusKey);
            simReStatSimNetProStatus = itemMap.get(simReStatSimNetProStatusKey);
            simRegisterStatus = itemMap.get(simRegisterStatusKey);
            statGpsPositionInfo = itemMap.get(statGpsPositionInfoKey);
            statSystemInfoTimeZone = itemMap.get(statSystemInfoTimeZoneKey);
            // A fresh list per result map keeps one map's modem entries from leaking into the
            // next. A ModemEntry that is neither a map nor a list is ignored.
            modemEntries = new ArrayList<>();
            if (modemEntry != null) {
                if (modemEntry instanceof Map) {
                    modemEntries.add((Map<String, Object>) modemEntry);
                } else if (modemEntry instanceof List) {
                    modemEntries.addAll((List<Map<String, Object>>) modemEntry);
                }
            }
            // Order matters here. buildCellularInfo first fills modem fields from the entry, then
            // the top-level Modem* values below overwrite any field they also supply. Example:
            // ModemRSSI "-70" inside ModemEntry and "-65" at the top level gives a record with
            // "-65".
            cellularInfo = buildCellularInfo(modemEntries);
            // Here status values are taken directly through toString. The value path instead pulls
            // the first non-null value out of a list of maps.
            if (statSimUseStatus != null) {
                cellularInfo.setStatSIMUseStatus(statSimUseStatus.toString());
            }
            if (simReStatSimNetProStatus != null) {
                cellularInfo.setSimReStatSIMNetProStatus(simReStatSimNetProStatus.toString());
            }
            if (simRegisterStatus != null) {
                cellularInfo.setSimRegisterStatus(simRegisterStatus.toString());
            }
            if (statGpsPositionInfo != null) {
                cellularInfo.setStatGPSPositioninfo(statGpsPositionInfo.toString());
            }
            if (statSystemInfoTimeZone != null) {
                cellularInfo.setStatSystemInfoTimeZone(statSystemInfoTimeZone.toString());
            }
            if (modemCardInfo != null) {
                cellularInfo.setModemCardInfo(modemCardInfo.toString());
            }
            if (modemSignalStrength != null) {
                cellularInfo.setModemSignalStrength(modemSignalStrength.toString());
            }
            if (modemServiceType != null) {
                cellularInfo.setModemServiceType(modemServiceType.toString());
            }
            if (modemMcc != null) {
                cellularInfo.setModemMCC(modemMcc.toString());
            }
            if (modemMnc != null) {
                cellularInfo.setModemMNC(modemMnc.toString());
            }
            if (modemLac != null) {
                cellularInfo.setModemLAC(modemLac.toString());
            }
            if (modemRssi != null) {
                cellularInfo.setModemRSSI(modemRssi.toString());
            }
            if (modemImsi != null) {
                cellularInfo.setModemIMSI(modemImsi.toString());
            }
            if (modemSmsc != null) {
                cellularInfo.setModemSMSC(modemSmsc.toString());
            }
            if (modemSimStatus != null) {
                cellularInfo.setModemSIMStatus(modemSimStatus.toString());
            }
            if (modemImei != null) {
                cellularInfo.setModemIMEI(modemImei.toString());
            }
            if (modemRsrp != null) {
                cellularInfo.setModemRSRP(modemRsrp.toString());
            }
            if (modemRsrq != null) {
                cellularInfo.setModemRSRQ(modemRsrq.toString());
            }
            cellularInfo.setDeviceId(monitorItem.getDeviceId());
            cellularInfo.setCreateTime(createTime);
            cellularInfo.setCreateTimestamp(createTime.getTime());
            cellularInfos.add(cellularInfo);
        }
        result = cellularInfos;
        return result;
    }

    /**
     * Always returns a new record. It is left unfilled when the list is empty or all nulls, and
     * otherwise filled from the first non-null entry only. Example: [null, {ModemIMEI: x},
     * {ModemIMEI: y}] yields IMEI x, and y is ignored.
     */
    private CellularInfo buildCellularInfo(List<Map<String, Object>> modemEntries) {
        CellularInfo cellularInfo = new CellularInfo();
        if (Utils.isEmpty(modemEntries)) {
            return cellularInfo;
        }
        Map<String, Object> modemEntry = null;
        for (Map<String, Object> item : modemEntries) {
            if (item == null) {
                continue;
            }
            modemEntry = item;
            break;
        }
        if (modemEntry == null) {
            return cellularInfo;
        }
        // Fields whose key is missing or null keep whatever default CellularInfo gives them.
        // Present values are stored as their toString form.
        Map<String, Object> itemMap = new CaseInsensitiveMap(modemEntry);
        Object modemCardInfo = itemMap.get(modemCardInfoKey);
        Object modemSignalStrength = itemMap.get(modemSignalStrengthKey);
        Object modemServiceType = itemMap.get(modemServiceTypeKey);
        Object modemMcc = itemMap.get(modemMccKey);
        Object modemMnc = itemMap.get(modemMncKey);
        Object modemLac = itemMap.get(modemLacKey);
        Object modemRssi = itemMap.get(modemRssiKey);
        Object modemImsi = itemMap.get(modemImsiKey);
        Object modemSmsc = itemMap.get(modemSmscKey);
        Object modemSimStatus = itemMap.get(modemSimStatusKey);
        Object modemImei = itemMap.get(modemImeiKey);
        Object modemRsrp = itemMap.get(modemRsrpKey);
        Object modemRsrq = itemMap.get(modemRsrqKey);
        if (modemCardInfo != null) {
            cellularInfo.setModemCardInfo(modemCardInfo.toString());
        }
        if (modemSignalStrength != null) {
            cellularInfo.setModemSignalStrength(modemSignalStrength.toString());
        }
        if (modemServiceType != null) {
            cellularInfo.setModemServiceType(modemServiceType.toString());
        }
        if (modemMcc != null) {
            cellularInfo.setModemMCC(modemMcc.toString());
        }
        if (modemMnc != null) {
            cellularInfo.setModemMNC(modemMnc.toString());
        }
        if (modemLac != null) {
            cellularInfo.setModemLAC(modemLac.toString());
        }
        if (modemRssi != null) {
            cellularInfo.setModemRSSI(modemRssi.toString());
        }
        if (modemImsi != null) {
            cellularInfo.setModemIMSI(modemImsi.toString());
        }
        if (modemSmsc != null) {
            cellularInfo.setModemSMSC(modemSmsc.toString());
        }
        if (modemSimStatus != null) {
            cellularInfo.setModemSIMStatus(modemSimStatus.toString());
        }
        if (modemImei != null) {
            cellularInfo.setModemIMEI(modemImei.toString());
        }
        if (modemRsrp != null) {
            cellularInfo.setModemRSRP(modemRsrp.toString());
        }
        if (modemRsrq != null) {
            cellularInfo.setModemRSRQ(modemRsrq.toString());
        }
        return cellularInfo;
    }

    /**
     * Scans the maps in order and returns the first non-null value, ignoring keys entirely; it
     * returns null when none exists. Example: [{}, {a: null, b: "1"}] returns "1". When one map
     * holds several non-null values, the one returned depends on that map's iteration order.
     */
    private Object firstNonNullValue(List<Map<String, Object>> resultMaps) {
        Object result = null;
        if (Utils.isEmpty(resultMaps)) {
            return result;
        }
        for (Map<String, Object> item : resultMaps) {
            if (item == null) {
                continue;
            }
            Collection<Object> values = item.values();
            if (values == null || values.isEmpty()) {
                continue;
            }
            for (Object value : values) {
                if (value == null) {
                    continue;
                }
                // Breaking only leaves the inner loop; the check below then stops the outer scan
                // as soon as one map has produced a value.
                result = value;
                break;
            }
            if (result != null) {
                return result;
            }
        }
        return result;
    }

    @Override
    public void postHandle(Boolean result) {
        return;
    }

    public CoreServerCacheService getCoreServerCacheService() {
        return cacheService;
    }

    /**
     * Sets the cache used for template lookups and for publishing results. Note that the accessor
     * pair is named after the service type rather than the field.
     */
    public void setCoreServerCacheService(CoreServerCacheService cacheService) {
        this.cacheService = cacheService;
    }

    public DeviceDBService getDeviceDBService() {
        return deviceDBService;
    }

    /**
     * Only stored and exposed by this job.
     */
    public void setDeviceDBService(DeviceDBService deviceDBService) {
        this.deviceDBService = deviceDBService;
    }

    public CellularInfoDBService getCellularInfoDBService() {
        return cellularInfoDBService;
    }

    /**
     * Only stored and exposed by this job; records are published to the cache, not written through
     * this service.
     */
    public void setCellularInfoDBService(CellularInfoDBService cellularInfoDBService) {
        this.cellularInfoDBService = cellularInfoDBService;
    }
}
