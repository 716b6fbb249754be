/*
 * Turns a batch of rogue-AP monitor items into RougeAP records and publishes them, with the ids of
 * every device that was processed, to the core-server cache. handle walks the job content and
 * fetches each item's monitor template from the cache. It then hands the item to parseRougeAPs,
 * which picks parseMonitorValue when the template item has no OID expression and parseScriptOutput
 * when it has one, running that expression as a script. Both parsers look up keys without regard
 * to case, drop entries without a MAC, and stamp each record with the item's timestamp, or the
 * current time, plus its device id. The cache service must be set before handle runs, because
 * handle always writes its result through it.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.monitor.RougeAP;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.monitor.RougeAPDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Job that takes a list of monitor items as its content and returns a Boolean from handle.
 */
public class RougeAPJob extends CoreServerJob<List<MonitorItem>, Boolean> {

    private static final Logger logger = LoggerFactory.getLogger(RougeAPJob.class);

    /**
     * Used for two things: looking up monitor templates by monitor id and storing the finished
     * rogue-AP result.
     */
    private CoreServerCacheService coreServerCacheService;

    private DeviceDBService deviceDBService;

    private RougeAPDBService rougeAPDBService;

    @Override
    public boolean check() {
        return true;
    }

    @Override
    public Boolean handle() {
        List<MonitorItem> rougeAPItemList = getJobContent();
        List<RougeAP> rougeAPList = new ArrayList<>();
        List<String> deviceIdList = new ArrayList<>();

        // These locals are declared outside the loop and overwritten on each pass; nothing carries
        // over between items except the two accumulating lists.
        String monitorId = null;
        String deviceId = null;
        MonitorTemplate monitorTemplate = null;
        for (MonitorItem mi : rougeAPItemList) {
            monitorId = mi.getMonitorId();
            deviceId = mi.getDeviceId();
            // A missing template skips the item entirely, so its device id is not added to
            // deviceIdList.
            monitorTemplate = coreServerCacheService.getMonitorTemplate(monitorId);
            if (monitorTemplate == null) {
                logger.error("Invalid monitor template(id: {}) for the device(id: {})", monitorId, deviceId);
                continue;
            }
            // This check matters because parseRougeAPs and both parsers dereference
            // getMonitorItem() without checking it for null.
            if (monitorTemplate.getMonitorItem() == null) {
                logger.error("Missing item field for the monitor template(id: {})", monitorId);
                continue;
            }
            // parse all the rougeAP info and convert to data structure
            List<RougeAP> rougeAPList_ = parseRougeAPs(mi, monitorTemplate);
            // 因为一个device可能不存在rougeAP信息，所以这一行代码不应该放到if (Utils.isEmpty)后面
            deviceIdList.add(deviceId);
            // An item that parses to no APs still counts as processed, since its device id was
            // already added above.
            if (Utils.isEmpty(rougeAPList_)) {
                continue;
            }
            rougeAPList.addAll(rougeAPList_);
        }

        // The result is a single-element list holding one JSON object; for example, two devices
        // where only the first has 3 APs give deviceIds [d1, d2] and 3 entries under values.
        List<JSONObject> result = new ArrayList<JSONObject>();
        JSONObject json = new JSONObject();
        json.put("deviceIds", deviceIdList);
        json.put("values", rougeAPList);
        result.add(json);

        // Stored under the numeric value of the ROGUE_AP_INFO category.
        coreServerCacheService.putMonitorResultData(MonitorCategoryEnum.ROGUE_AP_INFO.getValue(), result);

        // The count is of monitor items, not parsed APs: 2 items yielding 5 APs report "2
        // RougeAPs".
        getJob().setRunStatus(rougeAPItemList.size() + " RougeAPs");

        // Returns true even when every item was skipped.
        return true;
    }

    private List<RougeAP> parseRougeAPs(MonitorItem rougeAPItem, MonitorTemplate monitorTemplate) {
        // Returns null, not an empty list, when either argument is null.
        List<RougeAP> rougeAPs = null;
        if (rougeAPItem == null || monitorTemplate == null) {
            return rougeAPs;
        }

        // An empty OID expression means the values were already collected and only need reshaping;
        // otherwise the expression is a script that produces the values.
        if (Utils.isEmpty(monitorTemplate.getMonitorItem().getOidExpression())) {
            rougeAPs = parseMonitorValue(rougeAPItem, monitorTemplate);
        } else {
            rougeAPs = parseScriptOutput(rougeAPItem, monitorTemplate);
        }

        return rougeAPs;
    }

    /**
     * Reads the "monitorValue" map from the formatted params and accepts two shapes. In column
     * form, up to eight per-field lists are zipped row by row. In row form, a list of entry maps
     * sits under wsRFScanAPStatusEntry. It returns null, not an empty list, whenever the data is
     * missing or neither shape is found.
     */
    private List<RougeAP> parseMonitorValue(
        MonitorItem rougeAPItem, MonitorTemplate monitorTemplate) {
        List<RougeAP> rougeAPList = null;

        Map<String, Object> mapParams = MonitorDataParser.formatParams(rougeAPItem, monitorTemplate);
        if (Utils.isEmpty(mapParams)) {
            return rougeAPList;
        }

        Object valueObj = mapParams.get("monitorValue");
        // The instanceof test alone already rejects null; anything other than a Map ends parsing
        // here.
        if (valueObj == null || !(valueObj instanceof Map)) {
            return rougeAPList;
        }
        Map<String, Object> monitorValues = (Map<String, Object>) valueObj;
        if (Utils.isEmpty(monitorValues)) {
            return rougeAPList;
        }

        // ap value
        List<Map<String, Object>> rougeAPValues = null;
        // Wrapping the map makes the key lookups below match regardless of the case used in the
        // collected data.
        monitorValues = new CaseInsensitiveMap(monitorValues);

        // Column form is chosen if any one of the eight column keys is present; row form is tried
        // only when all eight are absent.
        if (monitorValues.get("wsRFScanAPMacAddress") != null
            || monitorValues.get("wsRFScanAPSSID") != null
            || monitorValues.get("wsRFScanAPPhysicalMode") != null
            || monitorValues.get("wsRFScanAPChannel") != null
            || monitorValues.get("wsRFScanAPStatus") != null
            || monitorValues.get("wsRFScanAPAge") != null
            || monitorValues.get("wsRFScanAPDot11nMode") != null
            || monitorValues.get("wsRFScanAPStatusInitial") != null
        ) {
            rougeAPValues = new ArrayList<>();
            // In column form, each column is a list with one map per AP, and the value sits under
            // the column's own key inside that map; position i in every list refers to the same
            // AP.
            List<Map<String, Object>> apMacAddress = (List<Map<String, Object>>) monitorValues.get("wsRFScanAPMacAddress");
            List<Map<String, Object>> apSSIDs = (List<Map<String, Object>>) monitorValues.get("wsRFScanAPSSID");
            List<Map<String, Object>> apPhysicalModes = (List<Map<String, Object>>) monitorValues.get("wsRFScanAPPhysicalMode");
            List<Map<String, Object>> apChannels = (List<Map<String, Object>>) monitorValues.get("wsRFScanAPChannel");
            List<Map<String, Object>> apStatus = (List<Map<String, Object>>) monitorValues.get("wsRFScanAPStatus");
            List<Map<String, Object>> apAges = (List<Map<String, Object>>) monitorValues.get("wsRFScanAPAge");
            List<Map<String, Object>> apDot11n = (List<Map<String, Object>>) monitorValues.get("wsRFScanAPDot11nMode");
            List<Map<String, Object>> apStatusInitial = (List<Map<String, Object>>) monitorValues.get("wsRFScanAPStatusInitial");

            // The row count is the length of the longest column; for example, 3 MACs and 5 SSIDs
            // give 5 rows.
            int rougeAPNum = 0;
            if (!Utils.isEmpty(apMacAddress) && apMacAddress.size() > rougeAPNum) {
                rougeAPNum = apMacAddress.size();
            }
            if (!Utils.isEmpty(apSSIDs) && apSSIDs.size() > rougeAPNum) {
                rougeAPNum = apSSIDs.size();
            }
            if (!Utils.isEmpty(apPhysicalModes) && apPhysicalModes.size() > rougeAPNum) {
                rougeAPNum = apPhysicalModes.size();
            }
            if (!Utils.isEmpty(apChannels) && apChannels.size() > rougeAPNum) {
                rougeAPNum = apChannels.size();
            }
            if (!Utils.isEmpty(apStatus) && apStatus.size() > rougeAPNum) {
                rougeAPNum = apStatus.size();
            }
            if (!Utils.isEmpty(apAges) && apAges.size() > rougeAPNum) {
                rougeAPNum = apAges.size();
            }
            if (!Utils.isEmpty(apDot11n) && apDot11n.size() > rougeAPNum) {
                rougeAPNum = apDot11n.size();
            }
            if (!Utils.isEmpty(apStatusInitial) && apStatusInitial.size() > rougeAPNum) {
                rougeAPNum = apStatusInitial.size();
            }

            Map<String, Object> rougeAPValue;
            // Rows past the end of a shorter column get placeholders: "N/A" for text fields and 0
            // for channel and initial status. A row past the MAC column's end therefore carries
            // MAC "N/A", which is non-empty and passes the MAC check below.
            for (int i = 0; i < rougeAPNum; i++) {
                rougeAPValue = new HashMap<>();

                if (!Utils.isEmpty(apMacAddress) && apMacAddress.size() > i) {
                    rougeAPValue.put("wsRFScanAPMacAddress", new CaseInsensitiveMap(apMacAddress.get(i)).get("wsRFScanAPMacAddress"));
                } else {
                    rougeAPValue.put("wsRFScanAPMacAddress", "N/A");
                }
                if (!Utils.isEmpty(apSSIDs) && apSSIDs.size() > i) {
                    rougeAPValue.put("wsRFScanAPSSID", new CaseInsensitiveMap(apSSIDs.get(i)).get("wsRFScanAPSSID"));
                } else {
                    rougeAPValue.put("wsRFScanAPSSID", "N/A");
                }
                if (!Utils.isEmpty(apPhysicalModes) && apPhysicalModes.size() > i) {
                    rougeAPValue.put("wsRFScanAPPhysicalMode", new CaseInsensitiveMap(apPhysicalModes.get(i)).get("wsRFScanAPPhysicalMode"));
                } else {
                    rougeAPValue.put("wsRFScanAPPhysicalMode", "N/A");
                }
                if (!Utils.isEmpty(apChannels) && apChannels.size() > i) {
                    rougeAPValue.put("wsRFScanAPChannel", new CaseInsensitiveMap(apChannels.get(i)).get("wsRFScanAPChannel"));
                } else {
                    rougeAPValue.put("wsRFScanAPChannel", 0);
                }
                if (!Utils.isEmpty(apStatus) && apStatus.size() > i) {
                    rougeAPValue.put("wsRFScanAPStatus", new CaseInsensitiveMap(apStatus.get(i)).get("wsRFScanAPStatus"));
                } else {
                    rougeAPValue.put("wsRFScanAPStatus", "N/A");
                }
                if (!Utils.isEmpty(apAges) && apAges.size() > i) {
                    rougeAPValue.put("wsRFScanAPAge", new CaseInsensitiveMap(apAges.get(i)).get("wsRFScanAPAge"));
                } else {
                    rougeAPValue.put("wsRFScanAPAge", "N/A");
                }
                if (!Utils.isEmpty(apDot11n) && apDot11n.size() > i) {
                    rougeAPValue.put("wsRFScanAPDot11nMode", new CaseInsensitiveMap(apDot11n.get(i)).get("wsRFScanAPDot11nMode"));
                } else {
                    rougeAPValue.put("wsRFScanAPDot11nMode", "N/A");
                }
                if (!Utils.isEmpty(apStatusInitial) && apStatusInitial.size() > i) {
                    rougeAPValue.put("wsRFScanAPStatusInitial", new CaseInsensitiveMap(apStatusInitial.get(i)).get("wsRFScanAPStatusInitial"));
                } else {
                    rougeAPValue.put("wsRFScanAPStatusInitial", 0);
                }

                rougeAPValues.add(rougeAPValue);
            }
        } else if (monitorValues.get("wsRFScanAPStatusEntry") != null) {
            List<Map<String, Object>> wsRFScanAPStatusEntries = (List<Map<String, Object>>) monitorValues.get("wsRFScanAPStatusEntry");
            if (Utils.isEmpty(wsRFScanAPStatusEntries)) {
                return rougeAPList;
            }
            rougeAPValues = new ArrayList<>();
            rougeAPValues.addAll(wsRFScanAPStatusEntries);
        }
        // Reached with null only when neither column keys nor the entry key were present.
        if (rougeAPValues == null) {
            return rougeAPList;
        }

        // A non-positive item timestamp falls back to the current time; the same Date instance is
        // shared by every record built from this item.
        Date createTime = null;
        if (rougeAPItem.getTimestamp() > 0) {
            createTime = new Date(rougeAPItem.getTimestamp());
        } else {
            createTime = new Date();
        }

        rougeAPList = new ArrayList<>();
        RougeAP rougeAP = null;
        Map<String, Object> rougeAPValue = null;
        Object apStatus = null;
        Object apMacAddress = null;
        Object apSSID = null;
        Object apPhysicalMode = null;
        Object apChannel = null;
        Object apAge = null;
        Object apDot11n = null;
        Object apStatusInitial = null;
        // Converts each row map into a RougeAP, keeping only fields with usable values; empty rows
        // are skipped.
        for (Map<String, Object> value : rougeAPValues) {
            if (Utils.isEmpty(value)) {
                continue;
            }
            // Rows from the entry form have not been wrapped yet, so each row is wrapped here for
            // case-insensitive lookup.
            rougeAPValue = new CaseInsensitiveMap(value);
            rougeAP = new RougeAP();

            apStatus = rougeAPValue.get("wsRFScanAPStatus");
            apMacAddress = rougeAPValue.get("wsRFScanAPMacAddress");
            apSSID = rougeAPValue.get("wsRFScanAPSSID");
            apPhysicalMode = rougeAPValue.get("wsRFScanAPPhysicalMode");
            apChannel = rougeAPValue.get("wsRFScanAPChannel");
            apAge = rougeAPValue.get("wsRFScanAPAge");
            apDot11n = rougeAPValue.get("wsRFScanAPDot11nMode");
            apStatusInitial = rougeAPValue.get("wsRFScanAPStatusInitial");

            // A MAC is required; rows with a null or empty MAC produce no record.
            if (apMacAddress == null || Utils.isEmpty(apMacAddress.toString())) {
                continue;
            }

            if (apStatus != null && !Utils.isEmpty(apStatus.toString())) {
                rougeAP.setStatus(apStatus.toString());
            }
            if (apMacAddress != null && !Utils.isEmpty(apMacAddress.toString())) {
                // MACs are stored upper-cased, so "aa:bb:cc:dd:ee:ff" becomes "AA:BB:CC:DD:EE:FF".
                rougeAP.setMac(apMacAddress.toString().toUpperCase());
            }
            if (apSSID != null && !Utils.isEmpty(apSSID.toString())) {
                rougeAP.setSsid(apSSID.toString());
            }
            // Channel, age and initial status are set only when Utils.isNumeric accepts their
            // text, so a non-numeric value leaves the field unset instead of throwing on parse.
            if (apChannel != null && Utils.isNumeric(apChannel.toString())) {
                rougeAP.setChannel(Integer.valueOf(apChannel.toString()));
            }
            if (apAge != null && Utils.isNumeric(apAge.toString())) {
                // The numeric age is passed through Utils.formatSysUpTime and stored as the
                // connection time.
                rougeAP.setConnectionTime(Utils.formatSysUpTime(Long.valueOf(apAge.toString())));
            }
            if (apDot11n != null && !Utils.isEmpty(apDot11n.toString())) {
                rougeAP.setDot11nMode(apDot11n.toString());
            }
            if (apStatusInitial != null && Utils.isNumeric(apStatusInitial.toString())) {
                rougeAP.setStatusInitial(Long.valueOf(apStatusInitial.toString()));
            }
            if (apPhysicalMode != null && !Utils.isEmpty(apPhysicalMode.toString())) {
                // This test relies on setDot11nMode having run above; physical mode "b/g" with
                // dot11n mode "enable" (case ignored) becomes "b/g/n".
                if ("Enable".equalsIgnoreCase(rougeAP.getDot11nMode())) {
                    rougeAP.setPhysicalMode(apPhysicalMode.toString() + "/n");
                } else {
                    rougeAP.setPhysicalMode(apPhysicalMode.toString());
                }
            }

            rougeAP.setCreateTime(createTime);
            rougeAP.setCreateTimestamp(createTime.getTime());
            rougeAP.setDeviceId(rougeAPItem.getDeviceId());

            rougeAPList.add(rougeAP);
        }
        return rougeAPList;
    }

    /**
     * Reads the "scriptVariable" map from the formatted params and runs the template's OID
     * expression as a script with those variables. The script's output is used as AP rows. Unlike
     * parseMonitorValue, every early exit returns an empty list rather than null.
     */
    private List<RougeAP> parseScriptOutput(MonitorItem rougeAPItem, MonitorTemplate monitorTemplate) {
        List<RougeAP> rougeAPList = new ArrayList();

        MonitorTemplateItem monitorItem = monitorTemplate.getMonitorItem();
        Map<String, Object> mapParams = MonitorDataParser.formatParams(rougeAPItem, monitorTemplate);
        // Only null is rejected here, whereas parseMonitorValue also rejects an empty params map.
        if (mapParams == null) {
            return rougeAPList;
        }
        Object valueObj = mapParams.get("scriptVariable");
        if (valueObj == null || !(valueObj instanceof Map)) {
            return rougeAPList;
        }
        Map<String, Object> scriptVariables = (Map<String, Object>) valueObj;
        Object resultObj = MonitorDataParser.execMonitorScript(monitorItem.getOidExpression(), scriptVariables);

        String errorLog = "The script execution results do not conform to the specified data structure for the Rouge AP";

        List<Map<String, Object>> rougeAPs = null;
        // A list result is taken as a list of AP maps; a single map is treated as one AP; any
        // other result, including null, is logged and yields an empty list.
        if (resultObj instanceof List) {
            rougeAPs = (List<Map<String, Object>>) resultObj;
        } else if (resultObj instanceof Map) {
            rougeAPs = new ArrayList<>();
            rougeAPs.add((Map<String, Object>) resultObj);
        } else {
            logger.error(errorLog);
        }
        if (Utils.isEmpty(rougeAPs)) {
            return rougeAPList;
        }

        Date createTime = null;
        if (rougeAPItem.getTimestamp() > 0) {
            createTime = new Date(rougeAPItem.getTimestamp());
        } else {
            createTime = new Date();
        }

        // Replaces the empty list created at the top, which until now served only as the
        // early-return value.
        rougeAPList = new ArrayList<>();
        RougeAP rougeAP = null;
        Object apStatus = null;
        Object apMacAddress = null;
        Object apSSID = null;
        Object apPhysicalMode = null;
        Object apChannel = null;
        Object apAge = null;
        Object apDot11n = null;
        // Null entries are skipped; each remaining entry is wrapped so key lookups ignore case.
        for (Map<String, Object> rougeAPItem_ : rougeAPs) {
            if (rougeAPItem_ == null) {
                continue;
            }
            rougeAPItem_ = new CaseInsensitiveMap(rougeAPItem_);
            apMacAddress = rougeAPItem_.get("wsRFScanAPMacAddress");
            apSSID = rougeAPItem_.get("wsRFScanAPSSID");
            apPhysicalMode = rougeAPItem_.get("wsRFScanAPPhysicalMode");
            apChannel = rougeAPItem_.get("wsRFScanAPChannel");
            apStatus = rougeAPItem_.get("wsRFScanAPStatus");
            apAge = rougeAPItem_.get("wsRFScanAPAge");
            apDot11n = rougeAPItem_.get("wsRFScanAPDot11nMode");

            // As in the other parser, entries without a MAC are dropped.
            if (apMacAddress == null || Utils.isEmpty(apMacAddress.toString())) {
                continue;
            }

            rougeAP = new RougeAP();
            if (apMacAddress != null) {
                rougeAP.setMac(apMacAddress.toString().toUpperCase());
            }
            // These fields are copied as raw strings, even when empty. Age is stored as given
            // without formatSysUpTime, and initial status is not read at all on this path.
            if (apSSID != null) {
                rougeAP.setSsid(apSSID.toString());
            }
            if (apChannel != null && Utils.isNumeric(apChannel.toString())) {
                rougeAP.setChannel(Integer.parseInt(apChannel.toString()));
            }
            if (apStatus != null) {
                rougeAP.setStatus(apStatus.toString());
            }
            if (apAge != null) {
                rougeAP.setConnectionTime(apAge.toString());
            }
            if (apDot11n != null) {
                rougeAP.setDot11nMode(apDot11n.toString());
            }
            if (apPhysicalMode != null && !Utils.isEmpty(apPhysicalMode.toString())) {
                // Same rule as the column path: an "Enable" dot11n mode adds "/n" to the physical
                // mode, so setDot11nMode must run first.
                if ("Enable".equalsIgnoreCase(rougeAP.getDot11nMode())) {
                    rougeAP.setPhysicalMode(apPhysicalMode.toString() + "/n");
                } else {
                    rougeAP.setPhysicalMode(apPhysicalMode.toString());
                }
            }

            // All records from one item share the same createTime instance and device id.
            rougeAP.setCreateTime(createTime);
            rougeAP.setCreateTimestamp(createTime.getTime());
            rougeAP.setDeviceId(rougeAPItem.getDeviceId());

            rougeAPList.add(rougeAP);
        }
        return rougeAPList;
    }

    @Override
    public void postHandle(Boolean arg) {
    }

    public CoreServerCacheService getCoreServerCacheService() {
        return coreServerCacheService;
    }

    /**
     * The cache service is injected through this setter rather than a constructor, so it stays
     * null until the setter is called.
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

    public RougeAPDBService getRougeAPDBService() {
        return rougeAPDBService;
    }

    public void setRougeAPDBService(RougeAPDBService rougeAPDBService) {
        this.rougeAPDBService = rougeAPDBService;
    }
}
