/*
 * Finds out for each monitored device whether it reports RMON and what status it gives, and stores
 * the results as DeviceExtInfo records. handle resolves each item's monitor template from the
 * cache. buildExtInfo then reads either the monitorValue map or the output of the template's OID
 * expression run as a script. All records of a run go to the result cache under the RMON status
 * category in one call. Items enabled for monitor alarms also produce a general alarm carrying the
 * status, and these alarms are sent as one batch.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.device.DeviceExtInfo;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.model.alarm.GeneralAlarmParam;
import com.drarano.dview8.coreserver.service.alarm.CoreServerAlarmService;
import com.drarano.dview8.coreserver.service.common.CoreServerCommonService;
import com.drarano.dview8.database.service.device.DeviceDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collect devices, whether to support rmon
 * 步骤：
 * Step 1、从Job中解析出 MonitorId
 * Step 2、根据 MonitorId 从Cache中获取监控模板
 * Step 3、格式化入参，不符合要求则跳过
 * Step 4、执行脚本
 * Step 5、效验执行结果，如果结果不符合要求，则告警并且返回
 * Step 6、将结果转换为RMON信息，写入缓存并生成告警
 */
public class RMONStatusJob extends CoreServerJob<List<MonitorItem>, Boolean> {

    private static final Logger log = LoggerFactory.getLogger(RMONStatusJob.class);

    /**
     * rmonKey marks support by its mere presence and also holds the status inside each row;
     * rmonStatusKey is used only as the value key in alarm parameters.
     */
    private static final String rmonKey = "rmon";
    private static final String rmonStatusKey = "rmonStatus";

    /**
     * Like the other service fields, this one is set only through its setter.
     */
    private CoreServerCacheService coreServerCacheService;

    private DeviceDBService deviceDBService;

    private CoreServerAlarmService coreServerAlarmService;

    private CoreServerCommonService coreServerCommonService;


    @Override
    public boolean check() {
        return Boolean.TRUE;
    }

    @Override
    public Boolean handle() {
        List<MonitorItem> jobContent = getJobContent();
        List<DeviceExtInfo> deviceExtInfos = new ArrayList<>();
        List<GeneralAlarmParam> generalAlarmParams = new ArrayList<>();
        // Taken once before the loop, so every alarm created in one run carries the same creation
        // timestamp.
        Date currentDate = new Date();

        for (MonitorItem monitorItem : jobContent) {
            String monitorId = monitorItem.getMonitorId();
            String deviceId = monitorItem.getDeviceId();

            // A missing template or template item only logs and skips the device, which then gets
            // neither a cached record nor an alarm.
            MonitorTemplate monitorModel = coreServerCacheService.getMonitorTemplate(monitorId);
            if(null == monitorModel){
                log.error("Invalid monitor template(id: {}) for the device(id: {})", monitorId, deviceId);

                continue;
            }

            MonitorTemplateItem templateItem = monitorModel.getMonitorItem();
            if(null == templateItem){
                log.error("Missing item field for the monitor template(id: {})", monitorId);

                continue;
            }

            // A null record means the item could not be parsed, so it is left out of both the
            // cache and the alarms.
            DeviceExtInfo deviceExtInfo = this.buildExtInfo(monitorItem, monitorModel);
            if(null == deviceExtInfo){
                continue;
            }

            deviceExtInfos.add(deviceExtInfo);

            /*General indicator alarm*/
            if(coreServerCommonService.isGeneratedMonitorAlarm(deviceId, monitorId)) {
                // Alarm parameters are built only when isGeneratedMonitorAlarm returns true for
                // this device and template pair.
                GeneralAlarmParam generalAlarmParam = new GeneralAlarmParam();
                generalAlarmParam.setDeviceId(deviceId);
                generalAlarmParam.setDeviceIp(monitorItem.getDeviceIp());
                generalAlarmParam.setCreateTimestamp(currentDate.getTime());
                generalAlarmParam.setTemplateId(monitorId);
                List<Map<String, ? extends Object>> values = new ArrayList<>();
                Map<String, Object> valueMap = new HashMap<>();
                // The status can be null here when the rmon key was absent or no row gave a value.
                valueMap.put(rmonStatusKey, deviceExtInfo.getRmonStatus());
                values.add(valueMap);
                generalAlarmParam.setValues(values);

                generalAlarmParams.add(generalAlarmParam);
            }
        }

        // Called even when the list is empty, so a run where every item was skipped still hands an
        // empty result to the cache.
        coreServerCacheService.putMonitorResultData(MonitorCategoryEnum.RMON_STATUS.getValue(), deviceExtInfos);

        //Push alarm
        if(!Utils.isEmpty(generalAlarmParams)){
            coreServerAlarmService.generateGeneralMonitorAlarms(generalAlarmParams);
        }

        // Counts every job item, including those skipped above.
        getJob().setRunStatus(jobContent.size() + " RMON");

        return Boolean.TRUE;
    }

    @Override
    public void postHandle(Boolean result) {
    }


    private DeviceExtInfo buildExtInfo(MonitorItem monitorItem, MonitorTemplate monitorTemplate){
        if(null == monitorItem || null == monitorTemplate){
            return null;
        }

        DeviceExtInfo device;
        // The template item is known to be non-null because handle checked it, and the
        // empty-expression test picks the pre-collected value path.
        if(Utils.isEmpty(monitorTemplate.getMonitorItem().getOidExpression())){
            device = this.buildExtInfoFromMonitorValue(monitorItem, monitorTemplate);
        }else{
            device = this.buildExtInfoFromScript(monitorItem, monitorTemplate);
        }

        return device;
    }

    /**
     * The general processing path
     *
     * @param monitorItem
     * @param monitorTemplate
     * @return
     */
    private DeviceExtInfo buildExtInfoFromMonitorValue(MonitorItem monitorItem, MonitorTemplate monitorTemplate){
        Map<String, Object> requestParam = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
        if(Utils.isEmpty(requestParam)){
            return null;
        }

        Object monitorValue = requestParam.get("monitorValue");
        if(null == monitorValue || !(monitorValue instanceof Map)){
            return null;
        }

        Map<String, Object> monitorValueMap = (Map<String, Object>) monitorValue;
        if(Utils.isEmpty(monitorValueMap)){
            return null;
        }

        // The case-insensitive wrap lets "RMON" match the outer key, while the row maps below
        // still need the exact "rmon" key.
        monitorValueMap = new CaseInsensitiveMap(monitorValueMap);

        DeviceExtInfo deviceExtInfo = new DeviceExtInfo();
        deviceExtInfo.setDeviceId(monitorItem.getDeviceId());
        // Support defaults to false, so a device whose data has no rmon key is still returned and
        // cached as not supporting RMON.
        deviceExtInfo.setSupportRMON(false);

        // The key's presence alone sets support to true, even if its list is empty and no status
        // is found.
        if(monitorValueMap.containsKey(rmonKey)) {
            deviceExtInfo.setSupportRMON(true);

            List<Map<String, Object>> rmons = (List<Map<String, Object>>)monitorValueMap.get(rmonKey);

            //RMON status
            if (!Utils.isEmpty(rmons)) {
                for (Map<String, Object> rmonsMap : rmons) {
                    // Rows without a value are skipped, and each later non-null value overwrites
                    // the status, so the last one wins.
                    if (null == rmonsMap || null == rmonsMap.get(rmonKey)) {
                        continue;
                    }

                    deviceExtInfo.setRmonStatus(rmonsMap.get(rmonKey).toString());
                }
            }
        }

        return deviceExtInfo;
    }

    /**
     * The private processing path
     *
     * @param monitorItem
     * @param monitorTemplate
     * @return
     */
    private DeviceExtInfo buildExtInfoFromScript(MonitorItem monitorItem, MonitorTemplate monitorTemplate){
        List<Map<String, Object>> result = null;
        MonitorTemplateItem monitorTemplateItem = monitorTemplate.getMonitorItem();

        Map<String, Object> requestParam = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
        if(null == requestParam){
            return null;
        }

        Object scriptVariable = requestParam.get("scriptVariable");
        if(null == scriptVariable || !(scriptVariable instanceof Map)){
            return null;
        }

        Map<String, Object> secScriptVar = (Map<String, Object>) scriptVariable;
        Object scriptRes = MonitorDataParser.execMonitorScript(monitorTemplateItem.getOidExpression(), secScriptVar);

        // A single Map is wrapped into a one-row list. Any other non-list result is logged and
        // then turned into null by the empty check below.
        if(scriptRes instanceof Map){
            result = new ArrayList<>();
            result.add((Map) scriptRes);
        }else if(scriptRes instanceof List){
            result = (List<Map<String, Object>>) scriptRes;
        }else{
            log.error("The script execution results do not conform to the specified data structure for the RMONStatus");
        }

        if(Utils.isEmpty(result)){
            return null;
        }

        DeviceExtInfo deviceExtInfo = new DeviceExtInfo();
        deviceExtInfo.setDeviceId(monitorItem.getDeviceId());
        // As in the value path, support stays false unless at least one row contains the rmon key.
        deviceExtInfo.setSupportRMON(false);

        for (Map<String, Object> stringObjectMap : result) {
            if(null == stringObjectMap){
                continue;
            }

            if(!stringObjectMap.containsKey(rmonKey)) {
                continue;
            }

            // A row whose rmon key maps to null still marks support, but it leaves any status set
            // by an earlier row unchanged.
            deviceExtInfo.setSupportRMON(true);

            //set RMON status
            if(null != stringObjectMap.get(rmonKey)){
                deviceExtInfo.setRmonStatus(stringObjectMap.get(rmonKey).toString());
            }
        }

        return deviceExtInfo;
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
