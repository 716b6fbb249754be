/*
 * Turns each monitor item in the job into a Device holding its system description, object id,
 * uptime, contact, name and location, then saves the whole batch at once. handle gets each item's
 * monitor template from the cache. buildDevice then picks one of two parsers: the monitorValue map
 * from MonitorDataParser.formatParams when the template item has no OID expression, or that
 * expression run as a script with the scriptVariable map. updateDeviceSysInfos writes the system
 * info. For devices whose stored sysObjectId differs from the collected one, it matches a device
 * template again, switches them to unmanaged and raises model change alarms.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.service.alarm.job.MonitorAlarmCommonUtils;
import com.drarano.dview8.database.service.device.DeviceCommonService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.template.DeviceCategoryDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.DeviceTypeDBService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 采集设备的基础系统信息
 * 步骤：
 * Step 1、从Job中解析出 MonitorId
 * Step 2、根据 MonitorId 从Cache中获取监控模板
 * Step 3、格式化入参，不符合要求则跳过
 * Step 4、执行脚本
 * Step 5、效验执行结果，如果结果不符合要求，则告警并且返回
 * Step 6、将结果转换为设备系统信息并更新
 */
public class PublicJob extends CoreServerJob<List<MonitorItem>, Boolean> {

    private static final Logger log = LoggerFactory.getLogger(PublicJob.class);

    /**
     * These six names serve twice: as keys of the outer monitorValue map, where lookup ignores
     * case, and as keys inside each row map, where lookup is exact.
     */
    private static final String sysDescrKey = "sysDescr";
    private static final String sysObjectIdKey = "sysObjectID";
    private static final String sysUpTimeKey = "sysUpTime";
    private static final String sysContactKey = "sysContact";
    private static final String sysNameKey = "sysName";
    private static final String sysLocationKey = "sysLocation";

    /**
     * None of the service fields is set in this class except through its setters, so each must be
     * injected before handle runs.
     */
    private CoreServerCacheService coreServerCacheService;

    private DeviceDBService deviceDBService;

    private DeviceCommonService deviceCommonService;

    private DeviceTemplateDBService deviceTemplateDBService;

    private DeviceTypeDBService deviceTypeDBService;

    private DeviceCategoryDBService deviceCategoryDBService;

    private MonitorAlarmCommonUtils monitorAlarmCommonUtils;

    @Override
    public boolean check() {
        return Boolean.TRUE;
    }

    @Override
    public Boolean handle() {
        List<MonitorItem> jobContent = getJobContent();
        List<Device> devices = new ArrayList<>();

        // Each item is handled on its own, and a failure to build one device only drops that
        // device from the batch.
        for (MonitorItem monitorItem : jobContent) {
            String monitorId = monitorItem.getMonitorId();
            String deviceId = monitorItem.getDeviceId();

            // A missing template is only logged, and the item still counts toward the run status
            // below.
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

            // A null result means the parameters, the monitor value or the script output were
            // unusable, so there is nothing to save for this device.
            Device device = this.buildDevice(monitorItem, monitorModel);
            if(null == device){
                continue;
            }

            devices.add(device);
        }

        //Update device system info
        updateDeviceSysInfos(devices);

        // The count is the size of the job content, not of the devices saved: for example, 5 items
        // with 2 missing templates still report "5 Public".
        getJob().setRunStatus(jobContent.size() + " Public");

        return Boolean.TRUE;
    }

    /**
     * Nothing is done after handle, since all saving already happened inside it.
     */
    @Override
    public void postHandle(Boolean result) {

    }

    /**
     * 采集设备的基础系统信息
     *
     * @param monitorItem
     * @param monitorTemplate
     * @return
     */
    private Device buildDevice(MonitorItem monitorItem, MonitorTemplate monitorTemplate){
        // The monitor template item is not re-checked here, because handle has already rejected
        // templates without one.
        if(null == monitorItem || null == monitorTemplate){
            return null;
        }

        Device device;
        // An empty OID expression selects the pre-collected value path; any non-empty expression
        // is treated as a script to run.
        if(Utils.isEmpty(monitorTemplate.getMonitorItem().getOidExpression())){
            device = this.buildDeviceFromMonitorValue(monitorItem, monitorTemplate);
        }else{
            device = this.buildDeviceFromScript(monitorItem, monitorTemplate);
        }

        //Default sys name when none was collected
        if(null != device && Utils.isEmpty(device.getSysName())){
            // Applied only to a device that was built, so a null result from either path stays
            // null instead of becoming a placeholder device.
            device.setSysName("N/A");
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
    private Device buildDeviceFromMonitorValue(MonitorItem monitorItem, MonitorTemplate monitorTemplate){
        // A null or empty parameter map means the item could not be formatted, so no device is
        // built.
        Map<String, Object> requestParam = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
        if(Utils.isEmpty(requestParam)){
            return null;
        }

        // The value must be a non-empty Map; any other type, including a list, ends the path with
        // null.
        Object monitorValue = requestParam.get("monitorValue");
        if(null == monitorValue || !(monitorValue instanceof Map)){
            return null;
        }

        Map<String, Object> monitorValueMap = (Map<String, Object>) monitorValue;
        if(Utils.isEmpty(monitorValueMap)){
            return null;
        }

        // Wrapping in CaseInsensitiveMap lets a key such as "SYSNAME" match sysNameKey; the row
        // maps inside are not wrapped and still need exact keys.
        monitorValueMap = new CaseInsensitiveMap(monitorValueMap);

        Device device = new Device();
        device.setId(monitorItem.getDeviceId());

        // Each present value must be a List, or the cast throws ClassCastException; an absent key
        // gives null, which the isEmpty checks below skip.
        List<Map<String, Object>> sysDescrs = (List<Map<String, Object>>)monitorValueMap.get(sysDescrKey);
        List<Map<String, Object>> sysObjIds = (List<Map<String, Object>>)monitorValueMap.get(sysObjectIdKey);
        List<Map<String, Object>> sysUpTimes = (List<Map<String, Object>>)monitorValueMap.get(sysUpTimeKey);
        List<Map<String, Object>> sysContacts = (List<Map<String, Object>>)monitorValueMap.get(sysContactKey);
        List<Map<String, Object>> sysNames = (List<Map<String, Object>>)monitorValueMap.get(sysNameKey);
        List<Map<String, Object>> sysLocations = (List<Map<String, Object>>)monitorValueMap.get(sysLocationKey);

        //Parse sys description
        if(!Utils.isEmpty(sysDescrs)){
            // Every row overwrites the field, so the last row with a non-null value wins: rows
            // [{sysDescr:"a"},{sysDescr:"b"}] give "b".
            for(Map<String, Object> sysDescrMap : sysDescrs){
                if(null != sysDescrMap && null != sysDescrMap.get(sysDescrKey)){
                    device.setSysDescription(sysDescrMap.get(sysDescrKey).toString());
                }
            }
        }

        //Parse sys object id
        if(!Utils.isEmpty(sysObjIds)){
            for(Map<String, Object> sysObjIdMap : sysObjIds){
                if(null != sysObjIdMap && null != sysObjIdMap.get(sysObjectIdKey)){
                    device.setSysObjectId(sysObjIdMap.get(sysObjectIdKey).toString());
                }
            }
        }

        //Parse sys up time
        if(!Utils.isEmpty(sysUpTimes)){
            for(Map<String, Object> sysUpTimesMap : sysUpTimes){
                // Only a numeric text is parsed, so an uptime such as "12 days" is ignored and
                // leaves any earlier row's value in place.
                if(null != sysUpTimesMap && null != sysUpTimesMap.get(sysUpTimeKey)
                        && Utils.isNumeric(sysUpTimesMap.get(sysUpTimeKey).toString())){
                    device.setSysUpTime(Long.valueOf(sysUpTimesMap.get(sysUpTimeKey).toString()));
                }
            }
        }
        //Parse sys contact
        if(!Utils.isEmpty(sysContacts)){
            for(Map<String, Object> sysContactsMap : sysContacts){
                if(null != sysContactsMap && null != sysContactsMap.get(sysContactKey)){
                    device.setSysContact(sysContactsMap.get(sysContactKey).toString());
                }
            }
        }

        //Parse sys name
        if(!Utils.isEmpty(sysNames)){
            for(Map<String, Object> sysNamesMap : sysNames){
                if(null != sysNamesMap && null != sysNamesMap.get(sysNameKey)){
                    device.setSysName(sysNamesMap.get(sysNameKey).toString());
                }
            }
        }

        //Parse sys location
        if(!Utils.isEmpty(sysLocations)){
            for(Map<String, Object> sysLocationsMap : sysLocations){
                if(null != sysLocationsMap && null != sysLocationsMap.get(sysLocationKey)){
                    device.setSysLocation(sysLocationsMap.get(sysLocationKey).toString());
                }
            }
        }

        return device;
    }

    /**
     * The private processing path
     *
     * @param monitorItem
     * @param monitorTemplate
     * @return
     */
    private Device buildDeviceFromScript(MonitorItem monitorItem, MonitorTemplate monitorTemplate){
        List<Map<String, Object>> result = null;
        MonitorTemplateItem monitorTemplateItem = monitorTemplate.getMonitorItem();

        // Only a null map stops here; an empty map has no scriptVariable entry and is rejected by
        // the next check.
        Map<String, Object> requestParam = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
        if(null == requestParam){
            return null;
        }

        Object scriptVariable = requestParam.get("scriptVariable");
        if(null == scriptVariable || !(scriptVariable instanceof Map)){
            return null;
        }

        Map<String, Object> secScriptVar = (Map<String, Object>) scriptVariable;
        // The template's OID expression is the script, and the scriptVariable map supplies its
        // inputs.
        Object scriptRes = MonitorDataParser.execMonitorScript(monitorTemplateItem.getOidExpression(), secScriptVar);

        // A single Map result is wrapped into a one-row list, so both result shapes go through the
        // same row loop below.
        if(scriptRes instanceof Map){
            result = new ArrayList<>();
            result.add((Map) scriptRes);
        }else if(scriptRes instanceof List){
            result = (List<Map<String, Object>>) scriptRes;
        }else{
            log.error("The script execution results do not conform to the specified data structure for the Public");
        }

        // This catches a null or empty script result as well as the unsupported type logged above.
        if(Utils.isEmpty(result)){
            return null;
        }

        Device device = new Device();
        device.setId(monitorItem.getDeviceId());

        // Rows are merged field by field, so one row can supply the name and another the location,
        // and for any field the last non-null value wins.
        for (Map<String, Object> stringObjectMap : result) {
            if(null == stringObjectMap){
                continue;
            }

            if(null != stringObjectMap && null != stringObjectMap.get(sysDescrKey)){
                device.setSysDescription(stringObjectMap.get(sysDescrKey).toString());
            }

            if(null != stringObjectMap && null != stringObjectMap.get(sysObjectIdKey)){
                device.setSysObjectId(stringObjectMap.get(sysObjectIdKey).toString());
            }

            if(null != stringObjectMap && null != stringObjectMap.get(sysUpTimeKey)
                    && Utils.isNumeric(stringObjectMap.get(sysUpTimeKey).toString())){
                device.setSysUpTime(Long.valueOf(stringObjectMap.get(sysUpTimeKey).toString()));
            }

            if(null != stringObjectMap && null != stringObjectMap.get(sysContactKey)){
                device.setSysContact(stringObjectMap.get(sysContactKey).toString());
            }

            if(null != stringObjectMap && null != stringObjectMap.get(sysNameKey)){
                device.setSysName(stringObjectMap.get(sysNameKey).toString());
            }

            if(null != stringObjectMap && null != stringObjectMap.get(sysLocationKey)){
                device.setSysLocation(stringObjectMap.get(sysLocationKey).toString());
            }
        }

        return device;
    }

    /**
     * Saves the collected system info of the devices. For devices whose sysObjectId
     * changed, the device template is matched again by sysObjectId (falling back to
     * the "Other" template), the devices are switched to unmanaged and model change
     * alarms are generated.
     *
     * @param devices
     */
    public void updateDeviceSysInfos(List<Device> devices){
        // Without devices there is nothing to load or compare, so no database call is made.
        if(Utils.isEmpty(devices)){
            return;
        }

        //Changes between these sysObjectIds are ignored
        List<String> skipSysObjectIds = new ArrayList<>();
        skipSysObjectIds.add("1.3.6.1.4.1.311.1.1.3.1.1");
        skipSysObjectIds.add("1.3.6.1.4.1.311.1.1.3.1.2");
        skipSysObjectIds.add("1.3.6.1.4.1.311.1.1.3.1.3");

        // upDevices and newMap are both keyed by IP address, so the alarm call at the end pairs
        // each changed device with its stored record by IP.
        Map<String, Device> upDevices = new HashMap<>();
        Map<String, Device> newMap = new HashMap<>();
        Map<String, Device> oldMap = new HashMap<>();

        List<String> devIds = devices.stream().map(device -> device.getId()).collect(Collectors.toList());
        // Only four fields are loaded, enough to compare sysObjectId and to key records by id and
        // IP.
        List<Device> devicesFromDB = deviceDBService.queryIn(devIds, new String[]{"sysObjectId", "_id", "moduleType", "ipAddr"});
        // oldMap finds the stored record by id. newMap keeps the same stored record, with its
        // previous sysObjectId, under its IP for the alarm step.
        for(Device device : devicesFromDB){
            oldMap.put(device.getId(), device);
            //record ip old sysOid
            newMap.put(device.getIpAddr(), device);
        }

        List<String> needUpdateDeviceIds = new ArrayList<>();
        List<Device> needUpdateSysInfoDevices = Lists.newArrayList();
        Set<String> all = Sets.newHashSet();
        for(Device device : devices){
            // A device with no stored record, or with no collected sysObjectId, gets no system
            // info write at all.
            if(!oldMap.containsKey(device.getId()) || Utils.isEmpty(device.getSysObjectId())){
                continue;
            }

            // Both the new and the old ids go into the set, so the single template query below can
            // match either one.
            all.add(device.getSysObjectId());
            needUpdateSysInfoDevices.add(device);
            String oldSysObjectId = oldMap.get(device.getId()).getSysObjectId();
            if(null != oldSysObjectId){
                all.add(oldSysObjectId);
            }

            // A change is ignored only when both the old and the new id are in the skip list; a
            // move from a listed id to an unlisted one still counts.
            if(skipSysObjectIds.contains(oldSysObjectId) && skipSysObjectIds.contains(device.getSysObjectId())){
                continue;
            }

            // Example: stored null and collected "X" only writes system info, while stored "X" and
            // collected "Y" marks the device as changed.
            if(null == oldSysObjectId || oldSysObjectId.equals(device.getSysObjectId())){
                continue;
            }

            needUpdateDeviceIds.add(device.getId());
        }

        if (!Utils.isEmpty(needUpdateSysInfoDevices)) {
            // System info is written for every device that passed the first check, whether or not
            // its sysObjectId changed.
            long changeNum = deviceDBService.modifyDevSysInfoById(needUpdateSysInfoDevices);
            log.debug("Modify {} device system info", changeNum);
        }
        if(Utils.isEmpty(needUpdateDeviceIds)){
            return;
        }

        // Full records are reloaded here because the earlier query returned only four fields and
        // the template fields below are set on these objects.
        List<Device> needUpdateDevices = deviceDBService.queryDeviceInIds(needUpdateDeviceIds);
        if(Utils.isEmpty(needUpdateDevices)){
            return;
        }

        // If two templates share a deviceOid, the later one in the list replaces the earlier in
        // the map.
        List<DeviceTemplate> tempList = deviceTemplateDBService.queryBySOIDs(Lists.newArrayList(all), new String[]{"modelName", "vendorName", "deviceTypeId", "deviceCategoryId", "deviceOid"});
        Map<String, DeviceTemplate> tempSysoidMap = Maps.newHashMap();
        for (DeviceTemplate template : tempList) {
            tempSysoidMap.put(template.getDeviceOid(), template);
        }

        for(Device upDevice : needUpdateDevices){
            // The lookup uses the sysObjectId held by the reloaded record.
            DeviceTemplate deviceTemplate = tempSysoidMap.get(upDevice.getSysObjectId());
            if(null == deviceTemplate){
                log.info("Not found any device template matche the SOID(SOID: {})", upDevice.getSysObjectId());
                // The "Other" template is queried once for each unmatched device. If it is missing
                // too, the device is left out of upDevices, but its id still goes to
                // managed2Unmanaged.
                deviceTemplate = deviceTemplateDBService.queryDeviceTemplateById("Other");
                if(null == deviceTemplate){
                    continue;
                }
            }

            upDevice.setDeviceTemId(deviceTemplate.getDeviceTemId());
            upDevice.setModuleType(deviceTemplate.getModelName());
            upDevice.setSysObjectId(upDevice.getSysObjectId());
            upDevice.setVendor(deviceTemplate.getVendorName());
            upDevice.setDeviceSecondaryTypeId(deviceTemplate.getDeviceTypeId());
            upDevice.setDeviceCategoryId(deviceTemplate.getDeviceCategoryId());
            upDevice.setUpdateTime(new Date());
            upDevice.setDeviceRunType("0");

            // Two changed devices with the same IP share one key, so the later one replaces the
            // earlier for alarm purposes.
            upDevices.put(upDevice.getIpAddr(), upDevice);
        }

        // All changed ids and reloaded records are switched to unmanaged before the model change
        // alarms are created from the IP-keyed maps.
        deviceCommonService.managed2Unmanaged(needUpdateDeviceIds, needUpdateDevices, "59171d56-e6b4-4789-90ff-a7a27fd48548");
        // Generate alarms for the device model changes
        monitorAlarmCommonUtils.createAlarmByMonitorModelChanges(upDevices, newMap);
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

    public DeviceCommonService getDeviceCommonService() {
        return deviceCommonService;
    }

    public void setDeviceCommonService(DeviceCommonService deviceCommonService) {
        this.deviceCommonService = deviceCommonService;
    }

    public DeviceTemplateDBService getDeviceTemplateDBService() {
        return deviceTemplateDBService;
    }

    public void setDeviceTemplateDBService(DeviceTemplateDBService deviceTemplateDBService) {
        this.deviceTemplateDBService = deviceTemplateDBService;
    }

    public DeviceTypeDBService getDeviceTypeDBService() {
        return deviceTypeDBService;
    }

    public void setDeviceTypeDBService(DeviceTypeDBService deviceTypeDBService) {
        this.deviceTypeDBService = deviceTypeDBService;
    }

    public DeviceCategoryDBService getDeviceCategoryDBService() {
        return deviceCategoryDBService;
    }

    public void setDeviceCategoryDBService(DeviceCategoryDBService deviceCategoryDBService) {
        this.deviceCategoryDBService = deviceCategoryDBService;
    }

    public MonitorAlarmCommonUtils getMonitorAlarmCommonUtils() {
        return monitorAlarmCommonUtils;
    }

    public void setMonitorAlarmCommonUtils(MonitorAlarmCommonUtils monitorAlarmCommonUtils) {
        this.monitorAlarmCommonUtils = monitorAlarmCommonUtils;
    }
}
