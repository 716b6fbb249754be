/*
 * Turns a batch of wireless monitor results into WirelessSSID records and publishes them to the
 * cache as one combined entry. handle looks up each item's monitor template in
 * CoreServerCacheService. fetchWirelessSSIDs then picks a path by whether the template item has an
 * OID expression. Without one, handleWithoutScript only logs and yields nothing; with one,
 * parseScriptWirelessSSIDs runs the expression through MonitorDataParser and maps each returned
 * row to a record. Records from all items are gathered in one list together with the ids of the
 * devices parsed without an exception, and that list is written only when it holds at least one
 * record.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.monitor.WirelessSSID;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.utils.LogPrint;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.wireless.WirelessSSIDDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description 无线射频板信息监控指标结果处理类
 */
public class WirelessInfoJob extends CoreServerJob<List<MonitorItem>, Boolean> {

    private static final Logger log = LoggerFactory.getLogger(WirelessInfoJob.class);

    /**
     * Source of monitor templates and destination for results; it must be set through its setter
     * before handle runs, since handle calls it for every item.
     */
    private CoreServerCacheService coreServerCacheService;

    private DeviceDBService deviceDBService;

    private WirelessSSIDDBService wirelessSSIDDBService;

    /**
     * Always accepts the job content; items are instead filtered one by one in handle.
     */
    @Override
    public boolean check() {
        return Boolean.TRUE;
    }

    @Override
    public Boolean handle() {
        // The batch of monitor results handed to this job; each item names its device and the
        // monitor template that produced it.
        List<MonitorItem> data = getJobContent();

        if (LogPrint.LogWirelessInfo) {
            log.info("[MonitorResult @ WirelessInfo] {}", Utils.obj2JsonStr(data));
        }

        String deviceId;

        List<WirelessSSID> allWirelesses = new ArrayList<>();
        MonitorTemplate monitorTemplate = null;
        String monitorId;
        String deviceName;
        List<WirelessSSID> wirelesses = null;
        // Ids of each device whose item was parsed without an exception; they are stored next to
        // the values in the cache entry.
        List<String> deviceIds = new ArrayList<>();
        for (MonitorItem m : data) {
            monitorId = m.getMonitorId();
            deviceId = m.getDeviceId();
            deviceName = m.getDeviceIp();
            if (LogPrint.LogWirelessInfo) {
                log.info("[MonitorResult @ WirelessInfo] deviceIP:{},deviceId:{},data:{}", deviceName, deviceId, Utils.obj2JsonStr(m));
            }
            monitorTemplate = coreServerCacheService.getMonitorTemplate(monitorId);
            if (monitorTemplate == null) {
                log.error("Invalid monitor template(id: {}) for the device(id: {})", monitorId, deviceId);
                continue;
            }
            if (monitorTemplate.getMonitorItem() == null) {
                log.error("Missing item field for the monitor template(id: {})", monitorId);
                continue;
            }
            // An exception while running the script or converting a row skips only this item, and
            // its device id is then left out of deviceIds.
            try {
                wirelesses = fetchWirelessSSIDs(m, monitorTemplate);
            } catch (Exception e) {
                log.info("[MonitorResult @ WirelessInfo] deviceIP:{},deviceId:{},monitor:{},exception:{}", deviceName, deviceId, Utils.obj2JsonStr(m), e.getMessage());
                e.printStackTrace();
                continue;
            }

            // Added before the empty check, so a device that yielded zero SSIDs still appears in
            // deviceIds.
            deviceIds.add(deviceId);
            if (Utils.isEmpty(wirelesses)) {
                continue;
            }

            if (LogPrint.LogWirelessInfo) {
                log.info("[MonitorResult @ WirelessInfo] deviceIP:{},deviceId:{},dbData:{}", deviceName, deviceId, Utils.obj2JsonStr(wirelesses));
            }

            allWirelesses.addAll(wirelesses);
        }

        // Nothing is written when no item produced a record, even if some devices were parsed. The
        // entry is a one-element list holding the deviceIds and values pair.
        if (!Utils.isEmpty(allWirelesses)) {
            List<JSONObject> redisData = new ArrayList<>();
            JSONObject obj = new JSONObject();
            obj.put("deviceIds", deviceIds);
            obj.put("values", allWirelesses);
            redisData.add(obj);
            coreServerCacheService.putMonitorResultData(MonitorCategoryEnum.WIRELESS_INFO.getValue(), redisData);
        }

        // The status counts every input item, including skipped ones; for example, 5 items of
        // which 2 lack a template still report "5 WirelessSSID".
        getJob().setRunStatus(data.size() + " WirelessSSID");
        return Boolean.TRUE;
    }

    /**
     * Returns null when either argument is null. The caller has already checked that the
     * template's monitor item is present, which the dereference below needs.
     */
    private List<WirelessSSID> fetchWirelessSSIDs(MonitorItem result, MonitorTemplate monitorTemplate) {
        List<WirelessSSID> wirelesses = null;
        if (result == null || monitorTemplate == null) {
            return wirelesses;
        }

        if (Utils.isEmpty(monitorTemplate.getMonitorItem().getOidExpression())) {
            wirelesses = handleWithoutScript(result, monitorTemplate);
        } else {
            wirelesses = parseScriptWirelessSSIDs(result, monitorTemplate);
        }

        return wirelesses;
    }

    /**
     * Fallback for templates without an OID expression: it logs the template and the raw result
     * and returns an empty list, so the item adds its device id but no records.
     */
    private List<WirelessSSID> handleWithoutScript(MonitorItem data, MonitorTemplate monitorTemplate) {
        log.info("WirelessSSID.No scripts are available to handle the Wireless Info,Return NULL !!!");
        log.info("WirelessSSID.template:{}", Utils.obj2JsonStr(monitorTemplate));
        log.info("WirelessSSID.result:{}", Utils.obj2JsonStr(data));

        return new ArrayList<>();
    }

    /**
     * Returns null when the parameters, the script variables or the script result are missing;
     * otherwise returns one record per row that carries all five required fields.
     */
    private List<WirelessSSID> parseScriptWirelessSSIDs(MonitorItem result, MonitorTemplate monitorTemplate) {
        List<WirelessSSID> wsList = null;
        MonitorTemplateItem monitorItem = monitorTemplate.getMonitorItem();
        String snmpScript = monitorItem.getOidExpression();

        // formatParams prepares the item's data, and the script sees only the map under
        // scriptVariable.
        Map params = MonitorDataParser.formatParams(result, monitorTemplate);
        if (params == null) {
            return wsList;
        }

        Object obj = params.get("scriptVariable");
        if (obj == null || !(obj instanceof Map)) {
            return wsList;
        }

        Map scriptVariable = (Map) obj;
        Object scriptResult = MonitorDataParser.execMonitorScript(snmpScript, scriptVariable);

        // A script may return a single row as a Map or several rows as a List. Any other result
        // type leaves this list empty, and the method returns null.
        List<Map> wirelessSSID = new ArrayList<>();
        if (scriptResult instanceof Map) {
            wirelessSSID.add((Map) scriptResult);
        } else if (scriptResult instanceof List) {
            wirelessSSID = (List) scriptResult;
        }

        if (Utils.isEmpty(wirelessSSID)) {
            return wsList;
        }

        Map ws;
        Date nowTime = null;
        // All rows of one item share a single creation time: the item's own timestamp when
        // positive, otherwise the current time.
        if (result.getTimestamp() > 0) {
            nowTime = new Date(result.getTimestamp());
        } else {
            nowTime = new Date();
        }
        WirelessSSID wss;
        wsList = new ArrayList<>();
        for (Iterator it = wirelessSSID.iterator(); it.hasNext(); ) {
            ws = (Map) it.next();
            if (ws == null) {
                continue;
            }
            // Case-insensitive view, so a script may spell keys in any case; for example, SSIDNAME
            // and ssidname both match ssidName.
            ws = new CaseInsensitiveMap(ws);
            Object ssidIndex = ws.get("ssidIndex");
            Object ssidName = ws.get("ssidName");
            Object ssidState = ws.get("ssidState");
            Object ssidMac = ws.get("ssidMac");
            Object ssidAuthenticationMode = ws.get("ssidAuthenticationMode");
            Object wifiMode = ws.get("wifiMode");
            Object radioId = ws.get("radioId");
            Object radioState = ws.get("radioState");
            Object radioName = ws.get("radioName");
            Object radioMac = ws.get("radioMac");
            Object radioChannelBandwidth = ws.get("radioChannelBandwidth");
            Object radioChannel = ws.get("radioChannel");
            Object primarySsid = ws.get("primarySsid");
            Object interfaceName = ws.get("interfaceName");

            Object apMode = ws.get("apMode");
            Object vapId = ws.get("vapId");
            Object ifIndex = ws.get("ifIndex");

            wss = new WirelessSSID();
            // Rows lacking the SSID MAC, name, state, radio channel or authentication mode are
            // dropped entirely; the other fields are optional.
            if (ssidMac == null || ssidName == null || ssidState == null || radioChannel == null || ssidAuthenticationMode == null) {
                continue;
            }
            if (radioId != null && !Utils.isEmpty(radioId.toString())) {
                wss.setRadioId(radioId.toString());
            }
            if (radioName != null && !Utils.isEmpty(radioName.toString())) {
                wss.setRadioName(radioName.toString());
            }
            if (radioMac != null && !Utils.isEmpty(radioMac.toString())) {
                wss.setRadioMac(radioMac.toString().toUpperCase());
            }
            if (radioChannelBandwidth != null && !Utils.isEmpty(radioChannelBandwidth.toString())) {
                // The channel bandwidth is stored in the radioBand field.
                wss.setRadioBand(radioChannelBandwidth.toString());
            }
            // Numeric fields are set only when Utils.isNumeric accepts the text; otherwise they
            // stay unset and the row is kept.
            if (radioChannel != null && Utils.isNumeric(radioChannel.toString())) {
                wss.setChannel(Long.valueOf(radioChannel.toString()));
            }
            if (radioState != null && !Utils.isEmpty(radioState.toString())) {
                wss.setRadioState(radioState.toString());
            }
            if (ssidAuthenticationMode != null && !Utils.isEmpty(ssidAuthenticationMode.toString())) {
                wss.setSsidAuthenticationMode(ssidAuthenticationMode.toString());
            }
            if (ssidIndex != null && Utils.isNumeric(ssidIndex.toString())) {
                wss.setSsidIndex(Integer.valueOf(ssidIndex.toString()));
            }
            if (ssidMac != null && !Utils.isEmpty(ssidMac.toString())) {
                // Normalises the MAC to colon-separated upper case; for example,
                // "aa-bb-cc-00-11-22" becomes "AA:BB:CC:00:11:22".
                wss.setSsidMac(ssidMac.toString().replace("-", ":").toUpperCase());
            }
            if (ssidName != null && !Utils.isEmpty(ssidName.toString())) {
                wss.setSsidName(ssidName.toString());
            }
            if (ssidState != null && !Utils.isEmpty(ssidState.toString())) {
                wss.setSsidState(ssidState.toString());
            }
            if (wifiMode != null && !Utils.isEmpty(wifiMode.toString())) {
                wss.setWifiMode(wifiMode.toString());
            }
            // Unlike the fields above, these four are copied whenever present, even when the value
            // is an empty string.
            if (primarySsid != null) {
                wss.setPrimarySsid(primarySsid.toString());
            }
            if (interfaceName != null) {
                wss.setInterfaceName(interfaceName.toString());
            }

            if (apMode != null) {
                wss.setApMode(apMode.toString());
            }
            if (vapId != null) {
                wss.setVapId(vapId.toString());
            }
            if (ifIndex != null && Utils.isNumeric(ifIndex.toString())) {
                // The script's ifIndex goes into the record's index field.
                wss.setIndex(Integer.valueOf(ifIndex.toString()));
            }

            wss.setCreateTime(nowTime);
            wss.setCreateTimestamp(nowTime.getTime());
            wss.setDeviceId(result.getDeviceId());
            // The monitored device is recorded both as the device and as the AP of each SSID.
            wss.setApId(result.getDeviceId());
            wsList.add(wss);
        }

        return wsList;
    }

    /**
     * No follow-up work after handle.
     */
    @Override
    public void postHandle(Boolean result) {

    }

    public CoreServerCacheService getCoreServerCacheService() {
        return coreServerCacheService;
    }

    public void setCoreServerCacheService(CoreServerCacheService coreServerCacheService) {
        this.coreServerCacheService = coreServerCacheService;
    }

    public DeviceDBService getDeviceDBService() {
        return deviceDBService;
    }

    public void setDeviceDBService(DeviceDBService deviceDBService) {
        this.deviceDBService = deviceDBService;
    }

    public WirelessSSIDDBService getWirelessSSIDDBService() {
        return wirelessSSIDDBService;
    }

    public void setWirelessSSIDDBService(WirelessSSIDDBService wirelessSSIDDBService) {
        this.wirelessSSIDDBService = wirelessSSIDDBService;
    }

}
