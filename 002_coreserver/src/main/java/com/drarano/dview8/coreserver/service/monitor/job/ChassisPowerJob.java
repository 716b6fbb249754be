/*
 * Collects chassis power-supply readings for a batch of monitor items and publishes them as one
 * result record in the core server cache under the chassis-power category. handle walks each item,
 * resolves its monitor template from the cache, and picks one of two parsers. When the template
 * item's OID expression is empty, the formatted "monitorValue" map is read either as parallel
 * per-field columns or as a list of entry rows. Otherwise that expression is run as a script
 * against "scriptVariable", and its Map or List result is read. Both parsers turn rows into
 * ChassisPower objects stamped with the item's device id and time. Each row becomes either one
 * entry built from per-slot fields or two fixed slot entries built from a combined status code.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.monitor.ChassisPower;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.monitor.ChassisPowerDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 设备部件电源的采集任务。
 */
public class ChassisPowerJob extends CoreServerJob<List<MonitorItem>, Boolean> {
    private static final Logger logger = LoggerFactory.getLogger(ChassisPowerJob.class);

    /**
     * Used both to look up monitor templates and to publish the collected results. handle
     * dereferences it without a null check, so it must be injected before the job runs.
     */
    private CoreServerCacheService coreServerCacheService;
    private DeviceDBService deviceDBService;
    private com.drarano.dview8.database.service.monitor.ChassisPowerDBService chassisPowerDBService;

    /**
     * Returns true unconditionally, so this job adds no precondition of its own before handle.
     */
    @Override
    public boolean check() {
        return true;
    }

    /**
     * Iterates the job content directly, so that list must be non-null. Null items are skipped
     * silently. Items whose template or template item cannot be resolved are logged and skipped.
     * Every other item contributes its device id and whatever rows its parser produced. The method
     * always returns TRUE, even when every item was skipped. Example: three items, one null and
     * one with an unknown template, give deviceIds with one entry, values with only that device's
     * rows, and a run status of "3 ChassisPowers".
     */
    @Override
    public Boolean handle() {
        List<MonitorItem> monitorItemList = this.getJobContent();

        List chassisPowerDBReports = new ArrayList();
        List deviceIds = new ArrayList();

        Object chassisPowerMonitorItem = null;
        Object chassisPowerMonitorItem1 = null;
        Object chassisPowerMonitorItem2 = null;
        Object chassisPowerMonitorItem3 = null;

        Object chassisPowerMonitorItem4 = null;
        for (MonitorItem monitorItem : monitorItemList) {
            if (monitorItem == null) {
                continue;
            }

            String chassisPowerMonitorId = monitorItem.getMonitorId();
            String deviceId = monitorItem.getDeviceId();

            // Templates are resolved from the cache by monitor id on every run. A stale or missing
            // cache entry drops the item with an error log and records no device id for it.
            MonitorTemplate chassisPowerMonitorTemplate = this.coreServerCacheService.getMonitorTemplate(chassisPowerMonitorId);
            if (chassisPowerMonitorTemplate == null) {
                this.logger.error("Invalid monitor template(id: {}) for the device(id: {})", chassisPowerMonitorId, deviceId);
                continue;
            }
            // collectChassisPowers reads the OID expression from this item without its own null
            // check, so this guard must stay ahead of that call.
            MonitorTemplateItem chassisPowerMonitorTemplateItem = chassisPowerMonitorTemplate.getMonitorItem();
            if (chassisPowerMonitorTemplateItem == null) {
                this.logger.error("Missing item field for the monitor template(id: {})", chassisPowerMonitorId);
                continue;
            }

            // May return null or an empty list when the item yields nothing usable.
            List dbReports = collectChassisPowers(monitorItem, chassisPowerMonitorTemplate);

            // The device id is recorded before the emptiness check. A device polled with zero rows
            // still appears in "deviceIds" while adding nothing to "values".
            deviceIds.add(deviceId);

            if (Utils.isEmpty(dbReports)) {
                continue;
            }

            chassisPowerDBReports.addAll(dbReports);
        }

        // All devices and all rows go into a single JSON object with "deviceIds" and "values".
        // That object is wrapped in a one-element list keyed by the chassis-power category value.
        // The record is published even when both lists are empty.
        List dbReportList = new ArrayList();
        JSONObject dbReport = new JSONObject();
        dbReport.put("deviceIds", deviceIds);
        dbReport.put("values", chassisPowerDBReports);

        dbReportList.add(dbReport);

        this.coreServerCacheService.putMonitorResultData(MonitorCategoryEnum.CHASSIS_POWER.getValue(), dbReportList);


        // The count is the number of input items, including nulls and skipped ones. It is not the
        // number of ChassisPower rows produced.
        this.getJob().setRunStatus(monitorItemList.size() + " ChassisPowers");

        return Boolean.TRUE;
    }

    /**
     * Chooses the parser from the template item's OID expression. An empty expression means the
     * values were already collected and only need decoding. A non-empty one is treated as a script
     * to run. handle has already ensured getMonitorItem is non-null.
     */
    private List<ChassisPower> collectChassisPowers(MonitorItem monitorItem, MonitorTemplate monitorTemplate)
    {
        if ((monitorItem == null) || (monitorTemplate == null)) {
            return null;
        }

        List ret = null;
        if (Utils.isEmpty(monitorTemplate.getMonitorItem().getOidExpression())) {
            ret = collectChassisPowersByValue(monitorItem, monitorTemplate);
        } else {
            ret = collectChassisPowersByScript(monitorItem, monitorTemplate);
        }
        return ret;
    }

    /**
     * Decodes pre-collected values into ChassisPower rows. It returns null when the inputs are
     * null, when the formatted params are empty, or when "monitorValue" is missing, not a Map, or
     * empty. It also returns null when the entry layout holds an empty list. If neither layout's
     * keys are present, it returns an empty list rather than null.
     */
    private List<ChassisPower> collectChassisPowersByValue(MonitorItem monitorItem, MonitorTemplate monitorTemplate)
    {
        List ret = null;
        if ((monitorItem == null) || (monitorTemplate == null)) {
            return ret;
        }

        Map monitorParamsMap = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
        if (Utils.isEmpty(monitorParamsMap)) {
            return ret;
        }

        Object tmpObj = monitorParamsMap.get("monitorValue");
        if ((tmpObj == null) || (!(tmpObj instanceof Map))) {
            return ret;
        }

        Map monitorValueMap = (Map)tmpObj;
        if (Utils.isEmpty(monitorValueMap)) {
            return ret;
        }

        // Wrapped so that top-level keys match in any letter case, for example "CHASSISPOWERINDEX"
        // or "chassispowerindex".
        Map caseInsensitiveDatas = new CaseInsensitiveMap(monitorValueMap);

        List dataList = new ArrayList();
        // Column layout, chosen if any one of the five keys is present. Each key maps to a list
        // whose element i is a map holding that field for row i.
        if ((caseInsensitiveDatas.get("chassisPowerIndex") != null) || (caseInsensitiveDatas.get("chassisPowerExist") != null) || (caseInsensitiveDatas.get("chassisPowerType") != null) || (caseInsensitiveDatas.get("chassisPowerAlive") != null) || (caseInsensitiveDatas.get("powerStatus") != null))
        {
            List indexValueList = (List)caseInsensitiveDatas.get("chassisPowerIndex");
            List existValueList = (List)caseInsensitiveDatas.get("chassisPowerExist");
            List typeValueList = (List)caseInsensitiveDatas.get("chassisPowerType");
            List aliveValueList = (List)caseInsensitiveDatas.get("chassisPowerAlive");
            List statusValueList = (List)caseInsensitiveDatas.get("powerStatus");

            // The row count is the longest of the five column lists. Shorter or missing columns
            // leave that field absent in later rows. Example: an index list of 2 and a status list
            // of 3 give 3 rows, and the third row carries only powerStatus.
            int dataSize = 0;
            if ((!Utils.isEmpty(indexValueList)) && (indexValueList.size() > dataSize)) {
                dataSize = indexValueList.size();
            }
            if ((!Utils.isEmpty(existValueList)) && (existValueList.size() > dataSize)) {
                dataSize = existValueList.size();
            }
            if ((!Utils.isEmpty(typeValueList)) && (typeValueList.size() > dataSize)) {
                dataSize = typeValueList.size();
            }
            if ((!Utils.isEmpty(aliveValueList)) && (aliveValueList.size() > dataSize)) {
                dataSize = aliveValueList.size();
            }
            if ((!Utils.isEmpty(statusValueList)) && (statusValueList.size() > dataSize)) {
                dataSize = statusValueList.size();
            }

            // Rows are rebuilt position by position. Each column element is cast to Map, and its
            // value is read with the exact-case key, because these inner maps are not wrapped
            // case-insensitively.
            for (int dataIndex = 0; dataIndex < dataSize; dataIndex++) {
                Map parsedData = new HashMap();
                if ((!Utils.isEmpty(indexValueList)) && (indexValueList.size() > dataIndex)) {
                    Map indexValueMap = (Map)indexValueList.get(dataIndex);
                    parsedData.put("chassisPowerIndex", indexValueMap.get("chassisPowerIndex"));
                }
                if ((!Utils.isEmpty(existValueList)) && (existValueList.size() > dataIndex)) {
                    Map existValueMap = (Map)existValueList.get(dataIndex);
                    parsedData.put("chassisPowerExist", existValueMap.get("chassisPowerExist"));
                }
                if ((!Utils.isEmpty(typeValueList)) && (typeValueList.size() > dataIndex)) {
                    Map typeValueMap = (Map)typeValueList.get(dataIndex);
                    parsedData.put("chassisPowerType", typeValueMap.get("chassisPowerType"));
                }
                if ((!Utils.isEmpty(aliveValueList)) && (aliveValueList.size() > dataIndex)) {
                    Map aliveValueMap = (Map)aliveValueList.get(dataIndex);
                    parsedData.put("chassisPowerAlive", aliveValueMap.get("chassisPowerAlive"));
                }
                if ((!Utils.isEmpty(statusValueList)) && (statusValueList.size() > dataIndex)) {
                    Map statusValueMap = (Map)statusValueList.get(dataIndex);
                    parsedData.put("powerStatus", statusValueMap.get("powerStatus"));
                }

                dataList.add(parsedData);
            }
        }
        else if (caseInsensitiveDatas.get("chassisPowerInfoEntry") != null) {
            List chassisPowerInfoList = (List)caseInsensitiveDatas.get("chassisPowerInfoEntry");

            if (Utils.isEmpty(chassisPowerInfoList)) {
                return ret;
            }

            dataList.addAll(chassisPowerInfoList);
        }

        String deviceId = monitorItem.getDeviceId();
        String deviceCode = null;

        // Uses the item's own timestamp in milliseconds when it is positive, otherwise the current
        // time. The same instant stamps every row this item produces.
        Date timestamp = null;
        if (monitorItem.getTimestamp() > 0L) {
            timestamp = new Date(monitorItem.getTimestamp());
        } else {
            timestamp = new Date();
        }

        List chassistDataList = new ArrayList();

        int index = 0;
        boolean slotExist = false;
        String powerType = null;
        boolean slotAlive = false;


        // Null rows are skipped. Each row is wrapped case-insensitively so keys from entry-layout
        // rows match in any case. A present "powerStatus" takes precedence over the per-slot
        // fields in the same row.
        for (Map data : (List<Map>) dataList)
        {
            if (data == null) {
                continue;
            }

            Map caseInsensitiveData = new CaseInsensitiveMap(data);
            Object powerStatus = caseInsensitiveData.get("powerStatus");

            Object chassisPowerIndex = caseInsensitiveData.get("chassisPowerIndex");
            Object chassisPowerExist = caseInsensitiveData.get("chassisPowerExist");
            Object chassisPowerType = caseInsensitiveData.get("chassisPowerType");
            Object chassisPowerAlive = caseInsensitiveData.get("chassisPowerAlive");

            // A row with "powerStatus" replaces per-slot fields with two fixed AC entries, index 1
            // and 2, both present. 1 marks only slot 1 alive, 2 only slot 2, 3 both, and any other
            // integer neither. A row with a non-integer value is logged and skipped. Each such
            // row adds two entries, so a column list of 3 status values yields
            // 6 rows.
            if (powerStatus != null)
            {
                // The status must parse as a plain integer string. Anything else, such as "1.0" or
                // " 1", throws and the row is dropped after logging.
                int statusValue;
                try {
                    statusValue = Integer.parseInt(powerStatus.toString());
                } catch (NumberFormatException e) {
                    this.logger.error("Invalid power status({}) for the device(id: {})", powerStatus, deviceId);
                    continue;
                }
                if (statusValue == 1) {
                    ChassisPower cpower1 = new ChassisPower();
                    cpower1.setIndex(Integer.valueOf(1));
                    cpower1.setPowerExist(true);
                    cpower1.setPowerType("AC");
                    cpower1.setPowerAlive(true);
                    cpower1.setCreateTime(timestamp);
                    cpower1.setCreateTimestamp(timestamp.getTime());
                    cpower1.setDeviceId(deviceId);

                    chassistDataList.add(cpower1);

                    ChassisPower cpower2 = new ChassisPower();
                    cpower2.setIndex(Integer.valueOf(2));
                    cpower2.setPowerExist(true);
                    cpower2.setPowerType("AC");
                    cpower2.setPowerAlive(false);
                    cpower2.setCreateTime(timestamp);
                    cpower2.setCreateTimestamp(timestamp.getTime());
                    cpower2.setDeviceId(deviceId);

                    chassistDataList.add(cpower2);
                }
                else if (statusValue == 2)
                {
                    ChassisPower cpower1 = new ChassisPower();
                    cpower1.setIndex(Integer.valueOf(1));
                    cpower1.setPowerExist(true);
                    cpower1.setPowerType("AC");
                    cpower1.setPowerAlive(false);
                    cpower1.setCreateTime(timestamp);
                    cpower1.setCreateTimestamp(timestamp.getTime());
                    cpower1.setDeviceId(deviceId);

                    chassistDataList.add(cpower1);

                    ChassisPower cpower2 = new ChassisPower();
                    cpower2.setIndex(Integer.valueOf(2));
                    cpower2.setPowerExist(true);
                    cpower2.setPowerType("AC");
                    cpower2.setPowerAlive(true);
                    cpower2.setCreateTime(timestamp);
                    cpower2.setCreateTimestamp(timestamp.getTime());
                    cpower2.setDeviceId(deviceId);

                    chassistDataList.add(cpower2);
                }
                else if (statusValue == 3)
                {
                    ChassisPower cpower1 = new ChassisPower();
                    cpower1.setIndex(Integer.valueOf(1));
                    cpower1.setPowerExist(true);
                    cpower1.setPowerType("AC");
                    cpower1.setPowerAlive(true);
                    cpower1.setCreateTime(timestamp);
                    cpower1.setCreateTimestamp(timestamp.getTime());
                    cpower1.setDeviceId(deviceId);

                    chassistDataList.add(cpower1);

                    ChassisPower cpower2 = new ChassisPower();
                    cpower2.setIndex(Integer.valueOf(2));
                    cpower2.setPowerExist(true);
                    cpower2.setPowerType("AC");
                    cpower2.setPowerAlive(true);
                    cpower2.setCreateTime(timestamp);
                    cpower2.setCreateTimestamp(timestamp.getTime());
                    cpower2.setDeviceId(deviceId);

                    chassistDataList.add(cpower2);
                } else {
                    ChassisPower cpower1 = new ChassisPower();
                    cpower1.setIndex(Integer.valueOf(1));
                    cpower1.setPowerExist(true);
                    cpower1.setPowerType("AC");
                    cpower1.setPowerAlive(false);
                    cpower1.setCreateTime(timestamp);
                    cpower1.setCreateTimestamp(timestamp.getTime());
                    cpower1.setDeviceId(deviceId);

                    chassistDataList.add(cpower1);

                    ChassisPower cpower2 = new ChassisPower();
                    cpower2.setIndex(Integer.valueOf(2));
                    cpower2.setPowerExist(true);
                    cpower2.setPowerType("AC");
                    cpower2.setPowerAlive(false);
                    cpower2.setCreateTime(timestamp);
                    cpower2.setCreateTimestamp(timestamp.getTime());
                    cpower2.setDeviceId(deviceId);

                    chassistDataList.add(cpower2);
                }

            }
            else
            {
                // Per-slot row: produces exactly one entry, and any field whose key is absent is
                // left unset. Index is set only when numeric. Exist and alive are true only for
                // "2". Type "1" maps to AC and any other value maps to DC. Example: exist "1",
                // type "2", alive "2" give not present, DC, alive.
                ChassisPower cpower = new ChassisPower();
                if ((chassisPowerIndex != null) && (Utils.isNumeric(chassisPowerIndex.toString()))) {
                    cpower.setIndex(Integer.parseInt(chassisPowerIndex.toString()));
                }
                if (chassisPowerExist != null) {
                    cpower.setPowerExist("2".equalsIgnoreCase(chassisPowerExist.toString()));
                }
                if (chassisPowerType != null) {
                    cpower.setPowerType("1".equalsIgnoreCase(chassisPowerType.toString()) ? "AC" : "DC");
                }

                if (chassisPowerAlive != null) {
                    cpower.setPowerAlive("2".equalsIgnoreCase(chassisPowerAlive.toString()));
                }

                cpower.setCreateTime(timestamp);
                cpower.setCreateTimestamp(timestamp.getTime());
                cpower.setDeviceId(deviceId);

                chassistDataList.add(cpower);
            }

        }

        // Can be an empty list when every row was null or had an unparsable status. It is never
        // null at this point.
        ret = chassistDataList;

        return ret;
    }

    /**
     * Runs the template item's OID expression as a script, with the formatted "scriptVariable" map
     * as its variables, and decodes the result. The result may be a single row map or a list of
     * row maps. It returns null when "scriptVariable" is missing or not a Map, and when the script
     * result is empty or of another type.
     */
    private List<ChassisPower> collectChassisPowersByScript(MonitorItem monitorItem, MonitorTemplate monitorTemplate)
    {
        List ret = null;

        MonitorTemplateItem monitorTemplateItem = monitorTemplate.getMonitorItem();

        Map monitorParamsMap = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
        Object scriptVariable = monitorParamsMap.get("scriptVariable");
        if ((scriptVariable == null) || (!(scriptVariable instanceof Map))) {
            return ret;
        }
        Map scriptVariableMap = (Map)scriptVariable;

        // The script's return value decides the row shape. A Map is treated as one row and a List
        // as many rows. Anything else, including null, is logged and leads to a null return below.
        Object scriptResult = MonitorDataParser.execMonitorScript(monitorTemplateItem.getOidExpression(), scriptVariableMap);

        List dataMapList = null;
        if ((scriptResult instanceof Map)) {
            dataMapList = new ArrayList();
            dataMapList.add(scriptResult);
        }
        else if ((scriptResult instanceof List)) {
            dataMapList = (List)scriptResult;
        } else {
            this.logger.error("The script execution results do not conform to the specified data structure for the ChassisPower");
        }

        // Also covers the unsupported-type branch above, where dataMapList stays null.
        if (Utils.isEmpty(dataMapList)) {
            return ret;
        }

        String deviceId = monitorItem.getDeviceId();
        String deviceCode = null;

        // Same rule as the value path: the item's timestamp when positive, otherwise now. It is
        // shared by every row from this script run.
        Date time = null;
        if (monitorItem.getTimestamp() > 0L) {
            time = new Date(monitorItem.getTimestamp());
        } else {
            time = new Date();
        }

        List chassistDataList = new ArrayList();

        int index = 0;
        boolean slotExist = false;
        String powerType = null;
        boolean slotAlive = false;

        String currentTmpKey = null;
        // Script rows have no column layout. Each row map carries its own fields and is decoded
        // with the same status and per-slot rules as the value path.
        for (Map dataMap : (List<Map>) dataMapList)
        {
            if (dataMap == null) {
                continue;
            }

            Map caseInsensitiveData = new CaseInsensitiveMap(dataMap);

            Object powerStatus = caseInsensitiveData.get("powerStatus");
            Object chassisPowerIndex = caseInsensitiveData.get("chassisPowerIndex");
            Object chassisPowerExist = caseInsensitiveData.get("chassisPowerExist");
            Object chassisPowerType = caseInsensitiveData.get("chassisPowerType");
            Object chassisPowerAlive = caseInsensitiveData.get("chassisPowerAlive");

            // Same mapping as the value path. Status 1 marks slot 1 alive, 2 marks slot 2, 3 marks
            // both, and any other integer marks neither, always as two AC entries. A row with a
            // non-integer status is logged and skipped.
            if (powerStatus != null)
            {
                int statusValue;
                try {
                    statusValue = Integer.parseInt(powerStatus.toString());
                } catch (NumberFormatException e) {
                    this.logger.error("Invalid power status({}) for the device(id: {})", powerStatus, deviceId);
                    continue;
                }
                if (statusValue == 1) {
                    ChassisPower cpower1 = new ChassisPower();
                    cpower1.setIndex(Integer.valueOf(1));
                    cpower1.setPowerExist(true);
                    cpower1.setPowerType("AC");
                    cpower1.setPowerAlive(true);
                    cpower1.setCreateTime(time);
                    cpower1.setCreateTimestamp(time.getTime());
                    cpower1.setDeviceId(deviceId);

                    chassistDataList.add(cpower1);

                    ChassisPower cpower2 = new ChassisPower();
                    cpower2.setIndex(Integer.valueOf(2));
                    cpower2.setPowerExist(true);
                    cpower2.setPowerType("AC");
                    cpower2.setPowerAlive(false);
                    cpower2.setCreateTime(time);
                    cpower2.setCreateTimestamp(time.getTime());
                    cpower2.setDeviceId(deviceId);

                    chassistDataList.add(cpower2);
                }
                else if (statusValue == 2)
                {
                    ChassisPower cpower1 = new ChassisPower();
                    cpower1.setIndex(Integer.valueOf(1));
                    cpower1.setPowerExist(true);
                    cpower1.setPowerType("AC");
                    cpower1.setPowerAlive(false);
                    cpower1.setCreateTime(time);
                    cpower1.setCreateTimestamp(time.getTime());
                    cpower1.setDeviceId(deviceId);

                    chassistDataList.add(cpower1);

                    ChassisPower cpower2 = new ChassisPower();
                    cpower2.setIndex(Integer.valueOf(2));
                    cpower2.setPowerExist(true);
                    cpower2.setPowerType("AC");
                    cpower2.setPowerAlive(true);
                    cpower2.setCreateTime(time);
                    cpower2.setCreateTimestamp(time.getTime());
                    cpower2.setDeviceId(deviceId);

                    chassistDataList.add(cpower2);
                }
                else if (statusValue == 3)
                {
                    ChassisPower cpower1 = new ChassisPower();
                    cpower1.setIndex(Integer.valueOf(1));
                    cpower1.setPowerExist(true);
                    cpower1.setPowerType("AC");
                    cpower1.setPowerAlive(true);
                    cpower1.setCreateTime(time);
                    cpower1.setCreateTimestamp(time.getTime());
                    cpower1.setDeviceId(deviceId);

                    chassistDataList.add(cpower1);

                    ChassisPower cpower2 = new ChassisPower();
                    cpower2.setIndex(Integer.valueOf(2));
                    cpower2.setPowerExist(true);
                    cpower2.setPowerType("AC");
                    cpower2.setPowerAlive(true);
                    cpower2.setCreateTime(time);
                    cpower2.setCreateTimestamp(time.getTime());
                    cpower2.setDeviceId(deviceId);

                    chassistDataList.add(cpower2);
                } else {
                    ChassisPower cpower1 = new ChassisPower();
                    cpower1.setIndex(Integer.valueOf(1));
                    cpower1.setPowerExist(true);
                    cpower1.setPowerType("AC");
                    cpower1.setPowerAlive(false);
                    cpower1.setCreateTime(time);
                    cpower1.setCreateTimestamp(time.getTime());
                    cpower1.setDeviceId(deviceId);

                    chassistDataList.add(cpower1);

                    ChassisPower cpower2 = new ChassisPower();
                    cpower2.setIndex(Integer.valueOf(2));
                    cpower2.setPowerExist(true);
                    cpower2.setPowerType("AC");
                    cpower2.setPowerAlive(false);
                    cpower2.setCreateTime(time);
                    cpower2.setCreateTimestamp(time.getTime());
                    cpower2.setDeviceId(deviceId);

                    chassistDataList.add(cpower2);
                }

            }
            else
            {
                // Same per-slot mapping as the value path, with one entry per row. Index is set
                // only when numeric, exist and alive are true only for "2", and type "1" maps to
                // AC, otherwise DC.
                ChassisPower cpower = new ChassisPower();
                if ((chassisPowerIndex != null) && (Utils.isNumeric(chassisPowerIndex.toString()))) {
                    cpower.setIndex(Integer.parseInt(chassisPowerIndex.toString()));
                }
                if (chassisPowerExist != null) {
                    cpower.setPowerExist("2".equalsIgnoreCase(chassisPowerExist.toString()));
                }
                if (chassisPowerType != null) {
                    cpower.setPowerType("1".equalsIgnoreCase(chassisPowerType.toString()) ? "AC" : "DC");
                }
                if (chassisPowerAlive != null) {
                    cpower.setPowerAlive("2".equalsIgnoreCase(chassisPowerAlive.toString()));
                }
                cpower.setCreateTime(time);
                cpower.setCreateTimestamp(time.getTime());
                cpower.setDeviceId(deviceId);

                chassistDataList.add(cpower);
            }
        }

        // Empty when every row was null or had an unparsable status.
        ret = chassistDataList;

        return ret;
    }


    /**
     * Nothing runs after handle. Results have already been published to the cache, so workResult
     * is ignored.
     */
    @Override
    public void postHandle(Boolean workResult)
    {
    }


    public CoreServerCacheService getCoreServerCacheService()
    {
        return this.coreServerCacheService;
    }

    /**
     * Must be called before the job runs, since handle reads templates and writes results through
     * this service.
     */
    public void setCoreServerCacheService(CoreServerCacheService coreServerCacheService)
    {
        this.coreServerCacheService = coreServerCacheService;
    }

    public DeviceDBService getDeviceDBService()
    {
        return this.deviceDBService;
    }

    public void setDeviceDBService(DeviceDBService deviceDBService)
    {
        this.deviceDBService = deviceDBService;
    }

    public ChassisPowerDBService getChassisPowerDBService() {
        return this.chassisPowerDBService;
    }

    public void setChassisPowerDBService(ChassisPowerDBService chassisPowerDBService)
    {
        this.chassisPowerDBService = chassisPowerDBService;
    }
}
