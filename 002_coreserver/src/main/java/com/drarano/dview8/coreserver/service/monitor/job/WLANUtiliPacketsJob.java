/*
 * Turns per-device WLAN packet monitoring results into aggregated received/transmitted packet
 * records, then fills in each record's deltas and per-second rates against that device's latest
 * stored record. handle() loads the latest stored record for every device in the batch with one
 * query before the loop. For each item it resolves the monitor template from the cache and builds
 * the record in one of two ways. With no OID expression, it reads the formatted monitor value;
 * otherwise it runs the template's script. Records and alarm parameters are gathered across all
 * items, then written to the result cache and the alarm service in one call each at the end. The
 * service fields are injected through the setters and are read without null checks, so they must
 * be set before handle() runs.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.drarano.dview8.common.enums.MonitorCategoryEnum;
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
import com.drarano.dview8.coreserver.utils.LogPrint;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliPacketsHourDBService;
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
 * Job whose content is the batch of MonitorItem results to process; handle() always reports
 * Boolean.TRUE once the batch has been walked.
 */
public class WLANUtiliPacketsJob extends CoreServerJob<List<MonitorItem>, Boolean>{
    private static final Logger logger = LoggerFactory.getLogger(WLANUtiliPacketsJob.class);

    /**
     * Key of the single combined list layout, where each entry map carries both a Received and a
     * Transmitted value.
     */
    private static final String rxtxStatisticsEntryKey = "rxtxStatisticsEntry";

    /**
     * Used both as top-level list keys and as per-entry value keys; every lookup goes through a
     * CaseInsensitiveMap, so "received" or "RECEIVED" also match.
     */
    private static final String transmittedKey = "Transmitted";
    private static final String receivedKey = "Received";

    private CoreServerCacheService coreServerCacheService;
    private DeviceDBService deviceDBService;
    private WLANUtiliPacketsHourDBService wlanUtiliPacketsHourDBService;
    private CoreServerAlarmService coreServerAlarmService;
    private CoreServerCommonService coreServerCommonService;



    @Override
    public boolean check(){
        // No precondition gates this job; every run goes on to handle().
        return Boolean.TRUE;
    }


    @Override
    public Boolean handle(){
        List<MonitorItem> jobContent = getJobContent();
        if(LogPrint.LogWLanPkts){
            logger.info("[MonitorResult @ WLANUtiliPkts] {}", Utils.obj2JsonStr(jobContent));
        }

        List<WLANUtiliPacketsHour> resultListDb = new ArrayList<>();
        List<GeneralAlarmParam> alarmParams = new ArrayList<>();

        Date curTime = new Date();

        WLANUtiliPacketsHour wlanUtiliPackets;

        MonitorTemplate monitorTemplate;
        List<WLANUtiliPacketsHour> dbResults;


        Map<String, WLANUtiliPacketsHour> lastWLANUtiliPacketsHours = null;

        // Device ids are taken from the whole batch so the previous records come from a single
        // database query rather than one query per item.
        List<String> deviceIds = jobContent.stream().map(wlanPackets -> wlanPackets.getDeviceId()).collect(Collectors.toList());
        List<WLANUtiliPacketsHour> lastWLANUtiliPacketsHourList = wlanUtiliPacketsHourDBService.queryLatestByDeviceIds(deviceIds);
        lastWLANUtiliPacketsHours = Maps.newHashMap();
        // Keyed by device id; if the query returns more than one record for a device, the later
        // one overwrites the earlier, so computeDiffs sees at most one previous record per device.
        for(WLANUtiliPacketsHour lastWLANUtiliPacketsHour : lastWLANUtiliPacketsHourList){
            lastWLANUtiliPacketsHours.put(lastWLANUtiliPacketsHour.getDeviceId(), lastWLANUtiliPacketsHour);
        }


        String monitorId;
        String deviceId;

        for(MonitorItem wlanPackets : jobContent){
            monitorId = wlanPackets.getMonitorId();
            deviceId = wlanPackets.getDeviceId();

            if(LogPrint.LogWLanPkts){
                logger.info("[MonitorResult @ WLANUtiliPkts] deviceId:{},wlanPackets:{}",deviceId, Utils.obj2JsonStr(wlanPackets));
            }



            // Items whose template is missing from the cache, or has no item definition, are
            // skipped entirely: no record is cached and no alarm is raised for them.
            monitorTemplate = coreServerCacheService.getMonitorTemplate(monitorId);
            if(monitorTemplate == null){
                logger.error("Invalid monitor template(id: {}) for the device(id: {})", monitorId, deviceId);
                continue;
            }
            if(monitorTemplate.getMonitorItem() == null){
                logger.error("Missing item field for the monitor template(id: {})", monitorId);
                continue;
            }

            // A null or empty list means the raw data could not be turned into a record, so the
            // device is skipped.
            dbResults = buildPacketHours(wlanPackets, monitorTemplate);
            if(Utils.isEmpty(dbResults)){
                continue;
            }

            // computeDiffs changes the records in place, so the cached results and the alarm
            // values built below both carry the diff and speed fields.
            computeDiffs(dbResults, lastWLANUtiliPacketsHours);

            resultListDb.addAll(dbResults);
            if(LogPrint.LogWLanPkts){
                logger.info("[MonitorResult @ WLANUtiliPkts] deviceId:{},wlanPackets.db:{}",deviceId, Utils.obj2JsonStr(dbResults));
            }

            //=== Generate monitor alarm records (if enable)
            if(coreServerCommonService.isGeneratedMonitorAlarm(deviceId, monitorId)){
                // One alarm parameter per monitor item, holding each of its records converted to a
                // property map by bean2Map.
                GeneralAlarmParam alarmParam = new GeneralAlarmParam();
                alarmParam.setDeviceId(deviceId);
                alarmParam.setDeviceIp(wlanPackets.getDeviceIp());
                // Uses the single time taken at the start of handle(), not the monitor item's own
                // timestamp, so all alarms in one run share a creation time.
                alarmParam.setCreateTimestamp(curTime.getTime());
                alarmParam.setTemplateId(monitorId);
                List<Map<String, Object>> valueList = new ArrayList<>();
                for(WLANUtiliPacketsHour dbResult : dbResults){
                    valueList.add(StringUtils.bean2Map(dbResult));
                }
                alarmParam.setValues(valueList);

                alarmParams.add(alarmParam);
            }


        }

        if(!Utils.isEmpty(resultListDb)){
            // Skipped when nothing was built, so an all-invalid batch writes nothing to the cache.
            coreServerCacheService.putMonitorResultData(MonitorCategoryEnum.WLAN_UTILI_PKTS.getValue(), resultListDb);
        }
        if(!Utils.isEmpty(alarmParams)){
            coreServerAlarmService.generateGeneralMonitorAlarms(alarmParams);
        }

        // Counts every input item, including those skipped for a missing template or empty data.
        getJob().setRunStatus(jobContent.size()+" WlanUtiliPkts");
        return Boolean.TRUE;
    }

    private List<WLANUtiliPacketsHour> buildPacketHours (MonitorItem monitorItem, MonitorTemplate monitorTemplate){
        // Null input gives null, which handle() treats like empty data and skips.
        if(monitorItem == null || monitorTemplate == null){
            return null;
        }

        // An empty OID expression means the monitor value is already structured; a non-empty one
        // is a script that computes the entries.
        if(Utils.isEmpty(monitorTemplate.getMonitorItem().getOidExpression())){
            return buildFromMonitorValue(monitorItem, monitorTemplate);
        }
        else{
            return buildFromScript(monitorItem, monitorTemplate);
        }
    }


    private List<WLANUtiliPacketsHour> buildFromMonitorValue(MonitorItem monitorItem, MonitorTemplate monitorTemplate){
        // Expects the formatted result to hold a map under "monitorValue"; any other shape gives
        // null.
        Map<String, Object> formatResult = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
        if(Utils.isEmpty(formatResult)){
            return null;
        }

        Object monitorValueObj = formatResult.get("monitorValue");

        if(monitorValueObj == null || !(monitorValueObj instanceof Map)){
            return null;
        }

        Map<String, Object> monitorValue = (Map<String, Object>)monitorValueObj;
        if(Utils.isEmpty(monitorValue)){
            return null;
        }

        Map<String, Object> formatedMonitorValue = new CaseInsensitiveMap(monitorValue);

        List<Map<String, Object>> rxtxStatisticsEntryList = new ArrayList<>();

        // Accepts two layouts. One has separate Received and Transmitted lists paired by index;
        // the other has a single rxtxStatisticsEntry list. For example, with 3 received and 2
        // transmitted entries, size is 3 and the third pair gets Transmitted 0.
        if(formatedMonitorValue.get(receivedKey) != null || formatedMonitorValue.get(transmittedKey) != null){
            List<Map<String, Object>> receivedList = (List<Map<String, Object>>)formatedMonitorValue.get(receivedKey);
            List<Map<String, Object>> transmittedList = (List<Map<String, Object>>)formatedMonitorValue.get(transmittedKey);

            int size = 0;

            //The maximum size of the lists
            if(!Utils.isEmpty(receivedList) && receivedList.size() > size){
                size = receivedList.size();
            }
            if(!Utils.isEmpty(transmittedList) && transmittedList.size() > size){
                size = transmittedList.size();
            }

            for(int i = 0; i < size; i++){
                Map<String, Object> tmpMap = new HashMap<>();

                if(!Utils.isEmpty(receivedList) && receivedList.size() > i){
                    // Each list element is itself a map; if it lacks the key, null is stored, and
                    // the summing loop later ignores it.
                    tmpMap.put(receivedKey, new CaseInsensitiveMap(receivedList.get(i)).get(receivedKey));
                }
                else{
                    tmpMap.put(receivedKey, 0);
                }

                if(!Utils.isEmpty(transmittedList) && transmittedList.size() > i){
                    tmpMap.put(transmittedKey, new CaseInsensitiveMap(transmittedList.get(i)).get(transmittedKey));
                }
                else{
                    tmpMap.put(transmittedKey, 0);
                }

                rxtxStatisticsEntryList.add(tmpMap);
            }
        }
        else if(formatedMonitorValue.get(rxtxStatisticsEntryKey) != null){
            List<Map<String, Object>> tmpRxTxStatisticsEntryList = (List<Map<String, Object>>)formatedMonitorValue.get(rxtxStatisticsEntryKey);
            if(Utils.isEmpty(tmpRxTxStatisticsEntryList)){
                return null;
            }

            rxtxStatisticsEntryList.addAll(tmpRxTxStatisticsEntryList);
        }


        long monitorTimestamp = 0L;
        Date curTime = null;
        // A non-positive item timestamp falls back to the current time, so the record always has a
        // creation time.
        if(monitorItem.getTimestamp() > 0){
            monitorTimestamp = monitorItem.getTimestamp();
            curTime = new Date(monitorTimestamp);
        }
        else{
            curTime = new Date();
        }

        List<WLANUtiliPacketsHour> results = new ArrayList<>();
        // The sums stay null until a numeric value is seen, so null means "no data" rather than
        // zero. For example, entries {Received:"10", Transmitted:"x"} and {Received:5} give rx
        // 15.0 and tx null.
        Double sumRxVal = null;
        Double sumTxVal = null;

        for(Map<String, Object> entryData : rxtxStatisticsEntryList){
            if(Utils.isEmpty(entryData)){
                continue;
            }

            Map<String, Object> treeMap = new CaseInsensitiveMap(entryData);

            Object rxValObj = treeMap.get(receivedKey);
            Object txValObj = treeMap.get(transmittedKey);

            //Compute the sum values
            if(rxValObj != null && Utils.isNumeric(rxValObj.toString())){
                if(sumRxVal == null){
                    sumRxVal = 0.0D;
                }
                sumRxVal += Double.valueOf(rxValObj.toString());
            }
            if(txValObj != null && Utils.isNumeric(txValObj.toString())){
                if(sumTxVal == null){
                    sumTxVal = 0.0D;
                }
                sumTxVal += Double.valueOf(txValObj.toString());
            }
        }

        //Build the aggregated packet record
        WLANUtiliPacketsHour wlanUtiliPackets = new WLANUtiliPacketsHour();
        // All entries are folded into one aggregated record per device, so the returned list
        // always has exactly one element.
        wlanUtiliPackets.setRxPkts(sumRxVal);
        wlanUtiliPackets.setTxPkts(sumTxVal);
        wlanUtiliPackets.setCreateTime(curTime);
        wlanUtiliPackets.setCreateTimestamp(curTime.getTime());
        wlanUtiliPackets.setDeviceId(monitorItem.getDeviceId());
        results.add(wlanUtiliPackets);


        return results;
    }


    /**
     * Runs the template's OID expression as a monitor script, using the "scriptVariable" map from
     * the formatted parameters as its inputs.
     */
    private List<WLANUtiliPacketsHour> buildFromScript(MonitorItem monitorItem, MonitorTemplate monitorTemplate){
        MonitorTemplateItem monitorTemplateItem = monitorTemplate.getMonitorItem();

        Map<String, Object> formatResult = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
        Object scriptVariable = formatResult.get("scriptVariable");
        if(scriptVariable == null || !(scriptVariable instanceof Map)){
            return null;
        }

        Map<String, Object> scriptVariables = (Map<String, Object>)scriptVariable;
        Object objResult = MonitorDataParser.execMonitorScript(monitorTemplateItem.getOidExpression(), scriptVariables);
        List<Map<String, Object>> rxtxStatisticsEntryList = new ArrayList<>();
        // A single map result becomes one entry and a list is used as is; any other result is
        // logged, leaves the list empty, and yields null.
        if(objResult instanceof Map){
            rxtxStatisticsEntryList.add((Map<String, Object>)objResult);
        }
        else if(objResult instanceof List){
            rxtxStatisticsEntryList = (List<Map<String, Object>>)objResult;
        }
        else{
            logger.error("The script execution results do not conform to the specified data structure for the WLANUtilizationPackets");
        }

        if(Utils.isEmpty(rxtxStatisticsEntryList)){
            return null;
        }


        long monitorTimestamp = 0L;
        Date curTime = null;
        if(monitorItem.getTimestamp() > 0){
            monitorTimestamp = monitorItem.getTimestamp();
            curTime = new Date(monitorTimestamp);
        }
        else{
            curTime = new Date();
        }

        List<WLANUtiliPacketsHour> results = new ArrayList<>();
        Double sumRxVal = null;
        Double sumTxVal = null;

        //aggregate all received packets
        //aggregate all transmitted packets
        for(Map<String, Object> entryData : rxtxStatisticsEntryList){
            // Unlike the monitor-value path, only null entries are skipped here; an empty map
            // simply adds nothing to the sums.
            if(entryData == null){
                continue;
            }

            Map<String, Object> treeMap = new CaseInsensitiveMap(entryData);

            Object rxValObj = treeMap.get(receivedKey);
            Object txValObj = treeMap.get(transmittedKey);


            if(rxValObj != null && Utils.isNumeric(rxValObj.toString())){
                if(sumRxVal == null){
                    sumRxVal = 0.0D;
                }
                sumRxVal += Double.valueOf(rxValObj.toString());
            }
            if(txValObj != null && Utils.isNumeric(txValObj.toString())){
                if(sumTxVal == null){
                    sumTxVal = 0.0D;
                }
                sumTxVal += Double.valueOf(txValObj.toString());
            }
        }

        //Build the aggregated packet record
        WLANUtiliPacketsHour wlanUtiliPackets = new WLANUtiliPacketsHour();
        wlanUtiliPackets.setRxPkts(sumRxVal);
        wlanUtiliPackets.setTxPkts(sumTxVal);
        wlanUtiliPackets.setCreateTime(curTime);
        wlanUtiliPackets.setCreateTimestamp(curTime.getTime());
        wlanUtiliPackets.setDeviceId(monitorItem.getDeviceId());
        results.add(wlanUtiliPackets);


        return results;
    }


    /**
     * Sets the received/transmitted deltas, the elapsed time and the per-second rates on each
     * record, comparing it with the previous record of the same device.
     */
    private void computeDiffs(List<WLANUtiliPacketsHour> entityList, Map<String, WLANUtiliPacketsHour> lastEntityList){
        if(Utils.isEmpty(entityList)){
            return;
        }

        Double diffRx;
        Double diffTx;
        String deviceId;
        long timeDiff;
        WLANUtiliPacketsHour oldData;


        for(WLANUtiliPacketsHour entityData : entityList){
            if(entityData == null){
                continue;
            }
            deviceId = entityData.getDeviceId();

            // With no previous record (a device's first sample), the diff and speed fields stay
            // unset.
            oldData = lastEntityList.get(deviceId);
            if(oldData == null){
                continue;
            }



            diffRx = null;
            if(entityData.getRxPkts() != null){
                // A missing previous count counts as 0. A negative delta becomes null; for
                // example, a current 100 against a previous 500 gives -400, which is dropped
                // rather than stored.
                diffRx = entityData.getRxPkts() - (oldData.getRxPkts() == null ? 0 : oldData.getRxPkts());
                if(diffRx < 0){
                    diffRx = null;
                }
            }

            diffTx = null;
            if(entityData.getTxPkts() != null){
                diffTx = entityData.getTxPkts() - (oldData.getTxPkts() == null ? 0 : oldData.getTxPkts());
                if(diffTx < 0){
                    diffTx = null;
                }
            }

            // Both timestamps are in milliseconds.
            timeDiff = entityData.getCreateTimestamp() - oldData.getCreateTimestamp();


            // A gap of one second or less, including an earlier timestamp than the stored one, is
            // treated as out of order. The record is left without diffs, which also keeps the
            // speed division away from zero or negative time.
            if(timeDiff <= 1000L){
                logger.debug("Disordered monitoring data of WLANUtiliPacketsHour for the device(id: {})", deviceId);
                continue;
            }

            entityData.setReceivedDiff(diffRx);
            entityData.setTransmittedDiff(diffTx);
            entityData.setTimestampDiff(timeDiff);

            if(diffRx != null){
                // Rate per second. For example, diffRx 6000 over timeDiff 60000 ms gives 6000 *
                // 1000 / 60000 = 100 packets per second.
                entityData.setRxSpeed(diffRx * 1000 / timeDiff);
            }
            if(diffTx != null){
                entityData.setTxSpeed(diffTx * 1000 / timeDiff);
            }
        }
    }



    @Override
    public void postHandle(Boolean handResult){
        //NOTHING
    }

    /**
     * Accessors for the injected services; handle() reads the cache, packet-hour database, common
     * and alarm services through these fields.
     */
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

    public WLANUtiliPacketsHourDBService getWlanUtiliPacketsHourDBService() {
        return wlanUtiliPacketsHourDBService;
    }

    public void setWlanUtiliPacketsHourDBService(WLANUtiliPacketsHourDBService wlanUtiliPacketsHourDBService) {
        this.wlanUtiliPacketsHourDBService = wlanUtiliPacketsHourDBService;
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
