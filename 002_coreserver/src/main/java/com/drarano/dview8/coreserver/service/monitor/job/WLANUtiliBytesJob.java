/*
 * Turns a batch of WLAN byte-counter monitor results into per-device records holding received and
 * transmitted totals, diffs and speeds. handle first loads stored records for every device in the
 * batch. For each result it then resolves the monitor template from the cache and builds a record,
 * either from the parsed monitor value or by running the template's script. It fills the record's
 * diffs against the stored one. All records go to the cache service in one call under the
 * WLAN_UTILI_BYTES category, and alarm parameters go to the alarm service only for device/template
 * pairs that generate alarms. The service fields must be set through the setters before handle
 * runs.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesHour;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.model.alarm.GeneralAlarmParam;
import com.drarano.dview8.coreserver.service.alarm.CoreServerAlarmService;
import com.drarano.dview8.coreserver.service.common.CoreServerCommonService;
import com.drarano.dview8.coreserver.utils.LogPrint;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliBytesHourDBService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Job whose content is the list of monitor results and whose Boolean outcome is always TRUE once
 * handle completes.
 */
public class WLANUtiliBytesJob extends CoreServerJob<List<MonitorItem>, Boolean> {
    private static final Logger logger = LoggerFactory.getLogger(WLANUtiliBytesJob.class);
    /**
     * Key of the list form where each entry already carries both a Received and a Transmitted
     * value; it is used only when neither Received nor Transmitted is present at the top level.
     */
    private static final String rxtxStatisticsEntryKey = "rxtxStatisticsEntry";
    private static final String transmittedKey = "Transmitted";
    private static final String receivedKey = "Received";
    private CoreServerCacheService coreServerCacheService;
    private DeviceDBService deviceDBService;
    private WLANUtiliBytesHourDBService wlanUtiliBytesHourDBService;
    private CoreServerAlarmService coreServerAlarmService;
    private CoreServerCommonService coreServerCommonService;

    @Override
    public boolean check() {
        // No precondition is tested, so the job always proceeds to handle.
        return Boolean.TRUE;
    }

    @Override
    public Boolean handle() {
        List<MonitorItem> monitorResults = (List) getJobContent();
        if (LogPrint.LogWLanBytes) {
            logger.info("[MonitorResult @ WLANUtiliBytes] {}", Utils.obj2JsonStr(monitorResults));
        }
        List<WLANUtiliBytesHour> wlanUtiliBytesHourList = new ArrayList();
        List<GeneralAlarmParam> alarmParams = new ArrayList();
        Date updateTime = new Date();
        List<WLANUtiliBytesHour> historyWlanBytesHourList = null;
        String deviceId = null;
        String monitorId = null;
        MonitorTemplate monitorTemplate = null;
        GeneralAlarmParam alarmParam = null;
        WLANUtiliBytesHour lastWlanBytesHour = null;
        Map<String, WLANUtiliBytesHour> deviceId2LastWlanBytesHourMap = Maps.newHashMap();
        // Device ids pass through a Set, so a device appearing in several results is queried once.
        List<String> deviceIds = Lists.newArrayList(monitorResults
                .stream()
                .map(e -> e.getDeviceId())
                .collect(Collectors.toSet())
        );

        historyWlanBytesHourList = wlanUtiliBytesHourDBService.queryLatest(deviceIds);

        // Keyed by device id; if the query returns two records for one device, the later one in
        // the list wins. The map is never updated during the loop, so two results for the same
        // device in one batch are both compared against the same stored record.
        for (WLANUtiliBytesHour lastHour : historyWlanBytesHourList) {
            deviceId2LastWlanBytesHourMap.put(lastHour.getDeviceId(), lastHour);
        }

        for (MonitorItem monitorResult: monitorResults) {
            monitorId = monitorResult.getMonitorId();
            deviceId = monitorResult.getDeviceId();

            if (LogPrint.LogWLanBytes) {
                logger.info("[MonitorResult @ WLANUtiliBytes] deviceId:{},wlanBytes:{}", deviceId, Utils.obj2JsonStr(monitorResult));
            }

            // Results whose template is unknown or has no item are logged and skipped, so they
            // produce neither records nor alarms.
            monitorTemplate = coreServerCacheService.getMonitorTemplate(monitorId);
            if (monitorTemplate == null) {
                logger.error("Invalid monitor template(id: {}) for the device(id: {})", monitorId, deviceId);
                continue;
            }

            if (monitorTemplate.getMonitorItem() == null) {
                logger.error("Missing item field for the monitor template(id: {})", monitorId);
                continue;
            }

            List<WLANUtiliBytesHour> result = buildHourItems(monitorResult, monitorTemplate);

            if (Utils.isEmpty(result)) {
                continue;
            }

            // Fills diff and speed fields in place on the records of result before they are
            // collected and serialized for alarms, so alarms see the computed speeds.
            computeRateDiffs(result, deviceId2LastWlanBytesHourMap);
            wlanUtiliBytesHourList.addAll(result);

            if (LogPrint.LogWLanBytes) {
                logger.info("[MonitorResult @ WLANUtiliBytes] deviceId:{},wlanBytes.db:{}", deviceId, Utils.obj2JsonStr(result));
            }

            if (coreServerCommonService.isGeneratedMonitorAlarm(deviceId, monitorId)) {
                alarmParam = new GeneralAlarmParam();
                alarmParam.setDeviceId(deviceId);
                alarmParam.setDeviceIp(monitorResult.getDeviceIp());
                alarmParam.setCreateTimestamp(updateTime.getTime());
                alarmParam.setTemplateId(monitorId);
                // Each record becomes a property map so the alarm service can evaluate it
                // generically; the timestamp of every alarm in the batch is the single time taken
                // when handle started.
                List values = new ArrayList();
                for (WLANUtiliBytesHour srvCpuHour: result) {
                    values.add(StringUtils.bean2Map(srvCpuHour));
                }
                alarmParam.setValues(values);
                alarmParams.add(alarmParam);
            }
        }

        if (!Utils.isEmpty(wlanUtiliBytesHourList)) {
            // Written only when at least one record was built, so an empty batch leaves the cache
            // untouched.
            coreServerCacheService.putMonitorResultData(MonitorCategoryEnum.WLAN_UTILI_BYTES.getValue(), wlanUtiliBytesHourList);
        }

        if (!Utils.isEmpty(alarmParams)) {
            coreServerAlarmService.generateGeneralMonitorAlarms(alarmParams);
        }

        // Counts every input result, including ones skipped above, e.g. 5 results give "5
        // WlanUtiliBytes".
        getJob().setRunStatus(monitorResults.size() + " WlanUtiliBytes");
        return Boolean.TRUE;
    }

    /**
     * Picks the parser by the template item: an empty OID expression means the parsed monitor
     * value is read directly, otherwise the expression is run as a script. Either path returns
     * null or a single-record list.
     */
    private List<WLANUtiliBytesHour> buildHourItems(MonitorItem monitorResult, MonitorTemplate monitorTemplate) {
        if (monitorResult == null || monitorTemplate == null) {
            return null;
        }

        if (Utils.isEmpty(monitorTemplate.getMonitorItem().getOidExpression())) {
            return buildHourItemsFromMonitorValue(monitorResult, monitorTemplate);
        }
        else {
            return buildHourItemsFromScript(monitorResult, monitorTemplate);
        }
    }

    /**
     * Accepts two shapes of monitorValue. With top-level Received and Transmitted lists, entries
     * are paired by index; otherwise an rxtxStatisticsEntry list is used as is. The values of all
     * entries are then summed into one record.
     */
    private List<WLANUtiliBytesHour> buildHourItemsFromMonitorValue(MonitorItem monitorResult, MonitorTemplate monitorTemplate) {
        Map<String, Object> params = MonitorDataParser.formatParams(monitorResult, monitorTemplate);
        Object monitorValue = null;
        Map<String, Object> mapValue = null;
        List<Map> listValue = Lists.newArrayList();

        if (Utils.isEmpty(params)) {
            return null;
        }

        // Anything other than a non-empty Map under monitorValue yields null, so handle skips the
        // result.
        monitorValue = params.get("monitorValue");
        if (monitorValue != null && monitorValue instanceof Map) {
            mapValue = (Map) monitorValue;
        } else {
            return null;
        }

        if (Utils.isEmpty(mapValue)) {
            return null;
        }

        // Case-insensitive copy so keys like "received" or "RECEIVED" match. The list entries read
        // below are looked up in any letter case too.
        mapValue = new CaseInsensitiveMap(mapValue);

        // The list sizes are compared so the loop covers the longer list. For example Received
        // [{received:10},{received:20}] and Transmitted [{transmitted:5}] give size 2 and entries
        // {Received:10, Transmitted:5} and {Received:20, Transmitted:0}, summing to rx 30 and tx
        // 5.
        if (mapValue.get(receivedKey) != null || mapValue.get(transmittedKey) != null) {
            List<Map> receivedItems = (List) mapValue.get(receivedKey);
            List<Map> transmittedItems = (List) mapValue.get(transmittedKey);
            int size = 0;

            if (!Utils.isEmpty(receivedItems) && receivedItems.size() > size) {
                size = receivedItems.size();
            }

            if (!Utils.isEmpty(transmittedItems) && transmittedItems.size() > size) {
                size = transmittedItems.size();
            }

            // pair received and transmitted entries by index, missing ones count as 0
            for (int i = 0; i < size; i++) {
                Map<String, Object> item = new HashMap();
                if (!Utils.isEmpty(receivedItems) && receivedItems.size() > i) {
                    item.put(receivedKey, new CaseInsensitiveMap(receivedItems.get(i)).get(receivedKey));
                } else {
                    item.put(receivedKey, 0);
                }

                if (!Utils.isEmpty(transmittedItems) && transmittedItems.size() > i) {
                    item.put(transmittedKey, new CaseInsensitiveMap(transmittedItems.get(i)).get(transmittedKey));
                } else {
                    item.put(transmittedKey, 0);
                }

                listValue.add(item);
            }
        } else if (mapValue.get(rxtxStatisticsEntryKey) != null) {
            List<Map> rxtxStatisticsEntries = (List) mapValue.get(rxtxStatisticsEntryKey);
            if (!Utils.isEmpty(rxtxStatisticsEntries)) {
                listValue.addAll(rxtxStatisticsEntries);
            } else {
                return null;
            }
        }

        Map<String, Object> item = null;
        Date createTime = null;
        Double rxBytes = null;
        Double txBytes = null;
        Object rxValue = null;
        Object txValue = null;

        // A timestamp of zero or below falls back to the current time, which also drives the
        // elapsed time in computeRateDiffs.
        if (monitorResult.getTimestamp() > 0) {
            createTime = new Date(monitorResult.getTimestamp());
        } else {
            createTime = new Date();
        }

        List<WLANUtiliBytesHour> srvWlanBytesHourList = new ArrayList();

        for(int i = 0; i < listValue.size(); i++) {
            item = listValue.get(i);
            if (Utils.isEmpty(item)) {
                continue;
            }

            item = new CaseInsensitiveMap(item);
            rxValue = item.get(receivedKey);
            txValue = item.get(transmittedKey);

            // A total stays null until a numeric value is seen, so a record whose entries have no
            // numeric Received keeps null rx rather than 0.0. In the paired form, padding with 0
            // makes a missing side 0.0 instead.
            if (rxValue != null && Utils.isNumeric(rxValue.toString())) {
                if (rxBytes == null) {
                    rxBytes = 0.0;
                }
                rxBytes += Double.valueOf(rxValue.toString());
            }

            if (txValue != null && Utils.isNumeric(txValue.toString())) {
                if (txBytes == null) {
                    txBytes = 0.0;
                }
                txBytes += Double.valueOf(txValue.toString());
            }
        }

        // Exactly one record per monitor result, regardless of how many entries were summed.
        WLANUtiliBytesHour srvWlanBytesHour = new WLANUtiliBytesHour();
        srvWlanBytesHour.setRxBytes(rxBytes);
        srvWlanBytesHour.setTxBytes(txBytes);
        srvWlanBytesHour.setCreateTime(createTime);
        srvWlanBytesHour.setCreateTimestamp(createTime.getTime());
        srvWlanBytesHour.setDeviceId(monitorResult.getDeviceId());

        srvWlanBytesHourList.add(srvWlanBytesHour);

        return srvWlanBytesHourList;
    }

    /**
     * Runs the template's OID expression as a script with the scriptVariable map as arguments and
     * sums Received and Transmitted over what it returns, as in the monitor-value path.
     */
    private List<WLANUtiliBytesHour> buildHourItemsFromScript(MonitorItem monitorResult, MonitorTemplate monitorTemplate) {
        MonitorTemplateItem monitorTemplateItem = monitorTemplate.getMonitorItem();

        Map<String, Object> params = MonitorDataParser.formatParams(monitorResult, monitorTemplate);
        Object scriptVariable = null;
        Map<String, Object> scriptArguments = null;
        Object scriptResults = null;
        List<Map> execResults = Lists.newArrayList();

        // A missing or non-Map scriptVariable returns null before the script is run.
        scriptVariable = params.get("scriptVariable");
        if (scriptVariable != null && scriptVariable instanceof Map) {
            scriptArguments = (Map) scriptVariable;
            scriptResults = MonitorDataParser.execMonitorScript(monitorTemplateItem.getOidExpression(), scriptArguments);
        } else {
            return null;
        }

        // A single Map is wrapped into a one-element list and a List is used directly. Any other
        // result, including null, is logged and leaves execResults empty, so null is returned
        // below.
        if (scriptResults instanceof Map) {
            execResults.add((Map) scriptResults);
        } else if (scriptResults instanceof List) {
            execResults = (List) scriptResults;
        } else {
            logger.error("The script execution results do not conform to the specified data structure for the WLANUtilizationBytes");
        }

        if (Utils.isEmpty(execResults)) {
            return null;
        }

        Map<String, Object> item = null;
        Date createTime = null;
        Double rxBytes = null;
        Double txBytes = null;
        Object rxValue = null;
        Object txValue = null;

        if (monitorResult.getTimestamp() > 0) {
            createTime = new Date(monitorResult.getTimestamp());
        } else {
            createTime = new Date();
        }

        List<WLANUtiliBytesHour> srvWlanBytesHourList = new ArrayList();

        for(int i = 0; i < execResults.size(); i++) {
            item = execResults.get(i);
            // Only null entries are skipped here. An empty map passes but adds nothing, because
            // its lookups return null.
            if (item == null) {
                continue;
            }
            item = new CaseInsensitiveMap(item);
            rxValue = item.get(receivedKey);
            txValue = item.get(transmittedKey);

            if (rxValue != null && Utils.isNumeric(rxValue.toString())) {
                if (rxBytes == null) {
                    rxBytes = 0.0;
                }
                rxBytes += Double.valueOf(rxValue.toString());
            }

            if (txValue != null && Utils.isNumeric(txValue.toString())) {
                if (txBytes == null) {
                    txBytes = 0.0;
                }
                txBytes += Double.valueOf(txValue.toString());
            }
        }

        WLANUtiliBytesHour srvWlanBytesHour = new WLANUtiliBytesHour();
        srvWlanBytesHour.setRxBytes(rxBytes);
        srvWlanBytesHour.setTxBytes(txBytes);
        srvWlanBytesHour.setCreateTime(createTime);
        srvWlanBytesHour.setCreateTimestamp(createTime.getTime());
        srvWlanBytesHour.setDeviceId(monitorResult.getDeviceId());

        srvWlanBytesHourList.add(srvWlanBytesHour);

        return srvWlanBytesHourList;
    }

    /**
     * Sets diffs and speeds on each record against the stored record of its device. Records with
     * no stored record, or with too little elapsed time, keep those fields unset.
     */
    private void computeRateDiffs(List<WLANUtiliBytesHour> wlanBytesHourList, Map<String, WLANUtiliBytesHour> deviceId2LastWlanBytesHourMap) {
        if (Utils.isEmpty(wlanBytesHourList)) {
            return;
        }

        Double rxBytesDiff = null;
        Double txBytesDiff = null;

        for (WLANUtiliBytesHour item : wlanBytesHourList) {
            if (item == null) {
                continue;
            }

            String deviceId = item.getDeviceId();
            WLANUtiliBytesHour lastItem = deviceId2LastWlanBytesHourMap.get(deviceId);

            if (lastItem == null) {
                continue;
            }

            rxBytesDiff = null;
            if (item.getRxBytes() != null) {
                // A null stored total counts as 0, so the diff equals the current total. A current
                // total below the stored one gives a null diff rather than a negative one.
                rxBytesDiff = item.getRxBytes() - (lastItem.getRxBytes() != null ? lastItem.getRxBytes() : 0);
                if (rxBytesDiff < 0) {
                    rxBytesDiff = null;
                }
            }

            txBytesDiff = null;
            if (item.getTxBytes() != null) {
                txBytesDiff = item.getTxBytes() - (lastItem.getTxBytes() != null ? lastItem.getTxBytes() : 0);
                if (txBytesDiff < 0) {
                    txBytesDiff = null;
                }
            }

            // The gap must exceed one second. A gap of 1000 ms or less, including a record older
            // than the stored one, skips the item entirely, so even the byte diffs are not stored.
            long timestampDiff = item.getCreateTimestamp() - lastItem.getCreateTimestamp();
            if (timestampDiff <= 1000) {
                logger.debug("Disordered monitoring data of WLANUtiliBytesHour for the device(id: {})", deviceId);
                continue;
            }

            item.setReceivedDiff(rxBytesDiff);
            item.setTransmittedDiff(txBytesDiff);
            item.setTimestampDiff(timestampDiff);

            // timestamps are in milliseconds, speeds in bytes per second
            if (rxBytesDiff != null) {
                // For example stored rx 1,000,000 and current 1,600,000 sixty seconds later give a
                // diff of 600,000 and 600,000 * 1000 / 60,000 = 10,000 bytes per second.
                item.setRxSpeed((rxBytesDiff * 1000) / timestampDiff);
            }

            if (txBytesDiff != null) {
                item.setTxSpeed((txBytesDiff * 1000) / timestampDiff);
            }
        }
    }

    /**
     * No follow-up work runs after handle.
     */
    @Override
    public void postHandle(Boolean aBoolean) {

    }

    public CoreServerCacheService getCoreServerCacheService() {
        return coreServerCacheService;
    }

    /**
     * This and the following setters inject the services handle uses; the cache, DB, alarm and
     * common services must all be set before the job runs.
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

    public WLANUtiliBytesHourDBService getWlanUtiliBytesHourDBService() {
        return wlanUtiliBytesHourDBService;
    }

    public void setWlanUtiliBytesHourDBService(WLANUtiliBytesHourDBService wlanUtiliBytesHourDBService) {
        this.wlanUtiliBytesHourDBService = wlanUtiliBytesHourDBService;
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
