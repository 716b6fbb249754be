/*
 * Turns a batch of monitor items from wireless controllers into per-AP packet counter records,
 * derives packet rates from them, caches the result and raises monitor alarms. handle runs one
 * pass: collectHours picks static or script parsing for each item, both parsers map each MAC to an
 * AP device and keep only managed APs, calculateSpeeds compares each record with the AP's latest
 * stored record, and the alarm loop reads the records again. The parsers fill the shared
 * templateIds and deviceIps maps, keyed by AP device id, which the alarm loop later reads. So
 * parsing must finish before alarms are built.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.monitor.APManaged;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsHour;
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
import com.drarano.dview8.database.service.wireless.APManagedDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliPacketsHourDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The job content is the list of monitor items for one run, and the Boolean result type matches
 * the parameter of postHandle.
 */
public class ManagedAPWLANUtiliPacketsJob extends CoreServerJob<List<MonitorItem>, Boolean> {

    private static final Logger logger = LoggerFactory.getLogger(ManagedAPWLANUtiliPacketsJob.class);
    private CoreServerCacheService coreServerCacheService;
    private DeviceDBService deviceDBService;
    private WLANUtiliPacketsHourDBService wlanUtiliPacketsHourDBService;
    /**
     * Keyed by AP device id. The map is handed to findManageApMonTemplate for every AP that is
     * resolved, and handle reads it afterwards. It is an instance field, so entries stay across
     * calls to handle on the same job object.
     */
    private Map<String, String> deviceIps = new HashMap<>();
    /**
     * Keyed by AP device id in the same way as deviceIps. handle needs an entry in both maps
     * before it will consider an alarm for an AP.
     */
    private Map<String, String> templateIds = new HashMap<>();
    /**
     * All four keys are looked up through CaseInsensitiveMap wrappers, so the incoming data may
     * use a different letter case.
     */
    private static final String rxtxStatisticsEntryKey = "rxtxStatisticsEntry";
    private static final String macAddressKey = "wsManagedAPMacAddress";
    private static final String transmittedKey = "Transmitted";
    private static final String receivedKey = "Received";
    private APManagedDBService apManagedDBService;
    private CoreServerAlarmService coreServerAlarmService;
    private CoreServerCommonService coreServerCommonService;

    /**
     * Returns true with no conditions, so the job never declines a run at this step.
     */
    @Override
    public boolean check() {
        return true;
    }

    @Override
    public Boolean handle() {
        // The job content is read once and iterated directly, so a null list fails here and not
        // later.
        List<MonitorItem> monitorItems = getJobContent();

        List<WLANUtiliPacketsHour> hours = new ArrayList<>();
        List<GeneralAlarmParam> generalAlarmParams = new ArrayList<>();

        List<WLANUtiliPacketsHour> tempHours;
        for (MonitorItem monitorItem : monitorItems) {
            String templateId = monitorItem.getMonitorId();
            String deviceId = monitorItem.getDeviceId();
            MonitorTemplate template = this.coreServerCacheService.getMonitorTemplate(templateId);
            // A template missing from the cache, or one without an item, skips only this monitor
            // item. The rest of the batch still runs.
            if (template == null) {
                logger.error("Invalid monitor template(id: {}) for the device(id: {})", templateId, deviceId);
                continue;
            }

            if (template.getMonitorItem() == null) {
                logger.error("Missing item field for the monitor template(id: {})", templateId);
                continue;
            }

            tempHours = collectHours(monitorItem, template);
            // A null result (null input) or an empty one (nothing parsed or no managed AP found)
            // adds nothing to the batch.
            if (Utils.isEmpty(tempHours)) {
                continue;
            }

            hours.addAll(tempHours);
        }
        // Speeds are computed for the whole batch before any alarm is built. The alarm loop below
        // still walks every record, including ones calculateSpeeds skipped as too close in time,
        // which keep no speed fields.
        this.calculateSpeeds(hours);
        String deviceIp, templateId;
        for (WLANUtiliPacketsHour hour : hours) {
            String deviceId = hour.getDeviceId();
            // The lookup is by the AP's device id, because both parsers store the AP id and not
            // the controller id in each record.
            deviceIp = this.deviceIps.get(deviceId);
            templateId = this.templateIds.get(deviceId);

            if (Utils.isEmpty(templateId) || Utils.isEmpty(deviceIp)) {
                continue;
            }

            // Each alarm carries exactly one value map, made from the whole record. Its fields,
            // such as rxSpeed, are what the alarm rule evaluates.
            if (coreServerCommonService.isGeneratedMonitorAlarm(deviceId, templateId)) {
                GeneralAlarmParam generalAlarmParam = new GeneralAlarmParam();
                generalAlarmParam.setDeviceId(deviceId);
                generalAlarmParam.setDeviceIp(deviceIp);
                generalAlarmParam.setCreateTimestamp(new Date().getTime());
                generalAlarmParam.setTemplateId(templateId);

                List<Map<String, Object>> values = new ArrayList<>();
                Map monitorValue = StringUtils.bean2Map(hour);
                values.add(monitorValue);
                generalAlarmParam.setValues(values);

                generalAlarmParams.add(generalAlarmParam);
            }
        }

        // Alarms go out in one batch call, and only when at least one record qualified.
        if (!Utils.isEmpty(generalAlarmParams)) {
            this.coreServerAlarmService.generateGeneralMonitorAlarms(generalAlarmParams);
        }

        // The count shown is the number of incoming monitor items, not the number of AP records
        // produced.
        this.getJob().setRunStatus(monitorItems.size() + " WlanUtiliPkts");
        return true;
    }

    /**
     * An empty OID expression selects the static parser, and any non-empty one is run as a script.
     * Null inputs return null, not an empty list.
     */
    private List<WLANUtiliPacketsHour> collectHours(MonitorItem monitorItem, MonitorTemplate template) {
        List<WLANUtiliPacketsHour> hours = null;
        if (monitorItem == null || template == null) {
            return hours;
        }
        if (Utils.isEmpty(template.getMonitorItem().getOidExpression())) {
            hours = parseStaticHours(monitorItem, template);
        } else {
            hours = parseScriptHours(monitorItem, template);
        }

        return hours;
    }

    /**
     * Parse the received monitoring data into packet counter records of the managed APs
     * @param monitorItem monitoring item information
     * @param template monitoring template information
     */
    private List<WLANUtiliPacketsHour> parseStaticHours(MonitorItem monitorItem, MonitorTemplate template) {
        List<WLANUtiliPacketsHour> hours = null;
        // The static data is read under "monitorValue". A missing or non-map value, or an empty
        // map, returns null.
        Map<String, Object> params = MonitorDataParser.formatParams(monitorItem, template);
        if (Utils.isEmpty(params)) {
            return hours;
        }
        Object monitorValueObj = params.get("monitorValue");

        if (monitorValueObj == null || !(monitorValueObj instanceof Map)) {
            return hours;
        }

        Map<String, Object> monitorValues = (Map<String, Object>)monitorValueObj;
        if (Utils.isEmpty(monitorValues)) {
            return hours;
        }

        monitorValues = new CaseInsensitiveMap(monitorValues);

        List<Map<String, Object>> monitorDatas = new ArrayList<>();
        List<Map<String, Object>> monitorItem2s;
        // Two layouts are accepted. One has parallel lists under the MAC, Received and Transmitted
        // keys, joined by index. The other is a ready-made list of rows under rxtxStatisticsEntry.
        // If neither is present, monitorDatas stays empty and an empty list is returned.
        if (monitorValues.get(macAddressKey) != null && (monitorValues.get(receivedKey) != null || monitorValues.get(transmittedKey) != null)) {
            List<Map<String, Object>> macAddresses = (List<Map<String, Object>>) monitorValues.get(macAddressKey);
            List<Map<String, Object>> receiveds = (List<Map<String, Object>>)monitorValues.get(receivedKey);
            List<Map<String, Object>> transmitteds = (List<Map<String, Object>>)monitorValues.get(transmittedKey);

            // The MAC list sets the row count. A shorter or missing counter list gives 0 for the
            // extra rows: with MACs [A, B] and receiveds [10], row B gets Received 0. Counter
            // lists longer than the MAC list are ignored.
            int len = macAddresses.size();
            Map<String, Object> tempMonitorData;
            for (int index = 0; index < len; index++) {
                tempMonitorData = new HashMap<>();
                Object obj = new CaseInsensitiveMap(macAddresses.get(index)).get(macAddressKey);
                // An entry with a null or empty MAC is dropped, but the index still advances, so
                // the later entries stay aligned with the counter lists.
                if (obj == null || Utils.isEmpty(obj.toString())) {
                    continue;
                }

                tempMonitorData.put(macAddressKey, obj);
                if (Utils.isEmpty(receiveds) || receiveds.size() <= index) {
                    tempMonitorData.put(receivedKey, 0);
                } else {
                    tempMonitorData.put(receivedKey, new CaseInsensitiveMap(receiveds.get(index)).get(receivedKey));
                }

                if (Utils.isEmpty(transmitteds) || transmitteds.size() <= index) {
                    tempMonitorData.put(transmittedKey, 0);
                } else {
                    tempMonitorData.put(transmittedKey, new CaseInsensitiveMap(transmitteds.get(index)).get(transmittedKey));
                }
                monitorDatas.add(tempMonitorData);
            }
        } else if (monitorValues.get(rxtxStatisticsEntryKey) != null) {
            monitorItem2s = (List<Map<String, Object>>) monitorValues.get(rxtxStatisticsEntryKey);
            if (Utils.isEmpty(monitorItem2s)) {
                return hours;
            } else {
                monitorDatas.addAll(monitorItem2s);
            }
        }

        String deviceId = monitorItem.getDeviceId();
        Date createTime = new Date(monitorItem.getTimestamp());

        WLANUtiliPacketsHour wlanUtiliPacketsHour;
        hours = new ArrayList<>();
        Object transmitted, received, macAddress;
        for (Map<String, Object> monitorData : monitorDatas) {
            if (monitorData == null) {
                continue;
            }

            monitorData = new CaseInsensitiveMap(monitorData);
            received = monitorData.get(receivedKey);
            transmitted = monitorData.get(transmittedKey);
            macAddress = monitorData.get(macAddressKey);
            // The same checks apply to rows from both layouts. A row without a MAC, or with a
            // counter that is null or not numeric, is logged and skipped as a whole.
            if (macAddress == null) {
                logger.error("Invalid " + macAddressKey + " for the ManagedAPWLANUtiliPackets(value: {})", received);
                continue;
            }
            if (received == null || !Utils.isNumeric(received.toString())) {
                logger.error("Invalid " + receivedKey + " for the ManagedAPWLANUtiliPackets(value: {})", received);
                continue;
            }

            if (transmitted == null || !Utils.isNumeric(transmitted.toString())) {
                logger.error("Invalid " + transmittedKey + " for the ManagedAPWLANUtiliPackets(value: {})", transmitted);
                continue;
            }
            wlanUtiliPacketsHour = new WLANUtiliPacketsHour();

            // The MAC is trimmed before the lookup, so padded values still match.
            Device managedApDevice = this.findManagedApDevice(deviceId, macAddress.toString().trim());
            if (managedApDevice == null) {
                logger.warn("Can't find the managed AP by MAC, Discard the WLANPackets data.(acDeviceId: {}, apMac: {})", deviceId, macAddress.toString().trim());
                continue;
            }

            // This fills templateIds and deviceIps for the AP. It runs before the managed-status
            // check, so APs that are rejected next may still get entries in those maps.
            this.coreServerCommonService.findManageApMonTemplate(managedApDevice, "WLANUtilizationPackets", this.templateIds, this.deviceIps);

            // 检查AP纳管状态
            APManaged apManaged = this.apManagedDBService.queryByAPIdOrSwitchId(deviceId, managedApDevice.getId(), new String[]{"apMac", "mnged"});
            if (apManaged == null || !apManaged.isMnged()) {
                logger.warn("Invalid AP managed status by AC(acDeviceId: {},apId:{}, apMac: {})", deviceId, managedApDevice.getId(), macAddress.toString().trim());
                continue;
            }

            // The counters are stored as raw totals. calculateSpeeds later turns them into
            // differences and rates.
            wlanUtiliPacketsHour.setRxPkts(Double.valueOf(received.toString()));
            wlanUtiliPacketsHour.setTxPkts(Double.valueOf(transmitted.toString()));
            // Every row of one monitor item shares the item's timestamp, not the time of parsing.
            // calculateSpeeds measures intervals from this value.
            wlanUtiliPacketsHour.setCreateTime(createTime);
            wlanUtiliPacketsHour.setCreateTimestamp(createTime.getTime());
            wlanUtiliPacketsHour.setDeviceId(managedApDevice.getId());
            hours.add(wlanUtiliPacketsHour);
        }

        return hours;
    }

    private List<WLANUtiliPacketsHour> parseScriptHours(MonitorItem monitorItem, MonitorTemplate template) {
        List<WLANUtiliPacketsHour> hours = null;
        MonitorTemplateItem data = template.getMonitorItem();
        String script = data.getOidExpression();
        // Script input is read under "scriptVariable". A missing or non-map value returns null
        // before the script runs.
        Map<String, Object> params = MonitorDataParser.formatParams(monitorItem, template);
        Object scriptVariableObj = params.get("scriptVariable");
        if (scriptVariableObj == null || !(scriptVariableObj instanceof Map)) {
            return hours;
        }

        Map<String, Object> monitorValues = (Map<String, Object>)scriptVariableObj;
        Object dataObj = MonitorDataParser.execMonitorScript(script, monitorValues);
        List<Map<String, Object>> monitorDatas = new ArrayList<>();

        // A single map result counts as one row, and a list is used as given. Anything else is
        // logged and leaves the list empty, so the method returns null.
        if (dataObj instanceof Map) {
            monitorDatas.add((Map<String, Object>) dataObj);
        } else if (dataObj instanceof List) {
            monitorDatas = (List<Map<String, Object>>) dataObj;
        } else {
            logger.error("The script execution results do not conform to the specified data structure for the ManagedAPWLANUtilizationPackets");
        }

        if (Utils.isEmpty(monitorDatas)) {
            return hours;
        }

        Object macAddress = null;
        Object transmitted = null;
        Object received = null;
        Map<String, Map<String, Object>> macAddrDataMap = new HashMap<>();
        Map<String, Object> macDatas;

        // Sum up the counters per AP MAC address
        for (Map<String, Object> monitorData : monitorDatas) {
             if (monitorData == null) {
                 continue;
             }

             monitorData = new CaseInsensitiveMap(monitorData);
             received = monitorData.get(receivedKey);
             transmitted = monitorData.get(transmittedKey);
             macAddress = monitorData.get(macAddressKey);

             if (macAddress == null || Utils.isEmpty(macAddress.toString())) {
                 continue;
             }
             // Rows sharing a MAC are summed. With rows (A, Received 5) and (A, Received 7), the
             // total for A is 12.0. The MAC string is used as it is, not trimmed and
             // case-sensitive, so "aa:bb" and "AA:BB" stay separate.
             macDatas = macAddrDataMap.getOrDefault(macAddress.toString(), new HashMap<>());

             // A counter that is missing or not numeric is skipped on its own and does not drop
             // the row. The other counter and the MAC still count.
             if (received != null && Utils.isNumeric(received.toString())) {
                 macDatas.put(receivedKey,
                         (Double) macDatas.getOrDefault(receivedKey, 0D) + Long.valueOf(received.toString()));
             }

             if (transmitted != null && Utils.isNumeric(transmitted.toString())) {
                 macDatas.put(transmittedKey,
                         (Double) macDatas.getOrDefault(transmittedKey, 0D) + Long.valueOf(transmitted.toString()));
             }

             // The MAC is put back in the map on every row because getOrDefault hands back a new
             // map the first time a MAC is seen, and that map must be stored.
             macAddrDataMap.put(macAddress.toString(), macDatas);
        }

        String deviceId = monitorItem.getDeviceId();
        hours = new ArrayList<>();
        for (String key : macAddrDataMap.keySet()) {
            if (Utils.isEmpty(key)) {
                continue;
            }

            Map<String, Object> macData = macAddrDataMap.get(key);
            if (macData == null) {
                continue;
            }

            WLANUtiliPacketsHour wlanUtiliPacketsHour = new WLANUtiliPacketsHour();

            // The timestamp comes from the monitor item, so every AP from one script run gets the
            // same time.
            Date createTime = new Date(monitorItem.getTimestamp());
            Device managedApDevice = this.findManagedApDevice(deviceId, key);
            if (managedApDevice == null) {
                logger.warn("Can't find the managed AP by MAC, Discard the WLANPackets data.(acDeviceId: {}, apMac: {})", deviceId, key);
                continue;
            }

            this.coreServerCommonService.findManageApMonTemplate(managedApDevice, "WLANUtilizationPackets", this.templateIds, this.deviceIps);

            // 检查AP纳管状态
            APManaged apManaged = this.apManagedDBService.queryByAPIdOrSwitchId(deviceId, managedApDevice.getId(), new String[]{"apMac", "mnged"});
            if (apManaged == null || !apManaged.isMnged()) {
                logger.warn("Invalid AP managed status by AC(acDeviceId: {},apId:{}, apMac: {})", deviceId, managedApDevice.getId(), key);
                continue;
            }

            // A counter with no numeric value in any row of that MAC is recorded as 0.
            wlanUtiliPacketsHour.setRxPkts(macData.get(receivedKey) == null ? 0D : (double)macData.get(receivedKey));
            wlanUtiliPacketsHour.setTxPkts(macData.get(transmittedKey) == null ? 0D : (double)macData.get(transmittedKey));
            wlanUtiliPacketsHour.setCreateTime(createTime);
            wlanUtiliPacketsHour.setCreateTimestamp(createTime.getTime());
            wlanUtiliPacketsHour.setDeviceId(managedApDevice.getId());
            hours.add(wlanUtiliPacketsHour);
        }

        return hours;
    }

    /**
     * Computes the counter differences and speeds against the latest stored record of each AP
     * and puts the result into the monitor result cache.
     */
    private void calculateSpeeds(List<WLANUtiliPacketsHour> wlanPackets) {
        // An empty or null batch returns early, so the result cache is not overwritten.
        if (Utils.isEmpty(wlanPackets)) {
            return;
        }

        List<WLANUtiliPacketsHour> resData = null;
        resData = new ArrayList<>();
        long timestampDiff;
        double rxSpeed, txSpeed;
        double receivedDiff, transmittedDiff;
        String deviceId;
        for (WLANUtiliPacketsHour item : wlanPackets) {
            if (item == null) {
                continue;
            }

            deviceId = item.getDeviceId();
            // Each record is compared with the newest stored record for the same AP. An AP with no
            // stored record is cached as it is, with no difference or speed fields set.
            WLANUtiliPacketsHour wlanUtiliPacketsHour = wlanUtiliPacketsHourDBService.queryLatestByDeviceId(deviceId);
            if (wlanUtiliPacketsHour == null) {
                resData.add(item);
                continue;
            }
            receivedDiff = item.getRxPkts() - wlanUtiliPacketsHour.getRxPkts();
            transmittedDiff = item.getTxPkts() - wlanUtiliPacketsHour.getTxPkts();
            timestampDiff = item.getCreateTimestamp() - wlanUtiliPacketsHour.getCreateTimestamp();
            // Records less than about one second newer than the stored one, or older, are left out
            // of the cached result. This prevents a zero or negative divisor and backwards
            // intervals.
            if (timestampDiff <= 1000L) {
                logger.debug("Disordered monitoring data of ManagedAPWLANUtiliPackets for the device(id: {})", deviceId);
                continue;
            }

            // A counter lower than the stored one gives a difference of 0, not a negative rate.
            if (receivedDiff < 0D) {
                receivedDiff = 0D;
            }

            if (transmittedDiff < 0D) {
                transmittedDiff = 0D;
            }

            // 收到pkts/s
            rxSpeed = receivedDiff * 1000D / timestampDiff;
            // 发出pkts/s
            txSpeed = transmittedDiff * 1000D / timestampDiff;

            item.setReceivedDiff(receivedDiff);
            item.setTransmittedDiff(transmittedDiff);
            item.setTimestampDiff(timestampDiff);
            item.setRxSpeed(rxSpeed);
            item.setTxSpeed(txSpeed);
            resData.add(item);
        }

        // The cached list contains first-seen records and records with computed rates. Records
        // rejected for timing are not included.
        coreServerCacheService.putMonitorResultData(MonitorCategoryEnum.MANAGED_AP_WLAN_UTILI_PKTS.getValue(), resData);
    }

    /**
     * 查找AP的设备信息
     */
    private Device findManagedApDevice(String acDeviceId, String macAddress) {
        // The AP is looked up by MAC within the network of its controller, so the same MAC in
        // another network is not matched. Returns null for empty arguments, an unknown controller,
        // a controller without a network id, or no match.
        Device device = null;

        if (Utils.isEmpty(acDeviceId) || Utils.isEmpty(macAddress)) {
            return device;
        }

        // The controller is read from the database on every call, once per parsed row or MAC.
        Device acDevice = this.deviceDBService.queryDeviceById(acDeviceId);

        if (acDevice == null || Utils.isEmpty(acDevice.getNetworkId())) {
            logger.error("Invalid AC device(deviceId: {})", acDeviceId);
            return device;
        }

        String networkId = acDevice.getNetworkId();

        device = this.deviceDBService.queryByMacAndNetId(macAddress, networkId);

        return device;
    }

    /**
     * Does nothing, so the Boolean returned by handle has no follow-up effect in this job.
     */
    @Override
    public void postHandle(Boolean obj) {

    }

    public CoreServerCacheService getCoreServerCacheService() {
        return coreServerCacheService;
    }

    /**
     * The collaborators below are injected through setters. handle dereferences each of them
     * without a null check on at least one path, so all of them must be set before the job runs.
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

    public WLANUtiliPacketsHourDBService getWlanUtiliPacketsHourDBService() {
        return wlanUtiliPacketsHourDBService;
    }

    public void setWlanUtiliPacketsHourDBService(WLANUtiliPacketsHourDBService wlanUtiliPacketsHourDBService) {
        this.wlanUtiliPacketsHourDBService = wlanUtiliPacketsHourDBService;
    }

    public APManagedDBService getApManagedDBService() {
        return apManagedDBService;
    }

    public void setApManagedDBService(APManagedDBService apManagedDBService) {
        this.apManagedDBService = apManagedDBService;
    }

    public CoreServerAlarmService getCoreServerAlarmService() {
        return coreServerAlarmService;
    }

    public void setCoreServerAlarmService(CoreServerAlarmService coreServerAlarmService) {
        this.coreServerAlarmService = coreServerAlarmService;
    }

    public CoreServerCommonService getCoreServerCommonService() {
        return coreServerCommonService;
    }

    public void setCoreServerCommonService(CoreServerCommonService coreServerCommonService) {
        this.coreServerCommonService = coreServerCommonService;
    }
}
