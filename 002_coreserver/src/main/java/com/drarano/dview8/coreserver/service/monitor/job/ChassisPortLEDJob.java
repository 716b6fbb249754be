/*
 * Turns a batch of chassis port LED poll results into ChassisPortLED records and publishes them to
 * the core server cache. handle fetches each MonitorItem's template from the cache service and
 * calls parseLeds. parseLeds reads the polled monitor value when the template has no
 * oidExpression, and otherwise runs that expression as a script. Both parsers map only the three
 * nmscard fields of each row to a record, stamped with one creation time per item and the item's
 * device id. The whole batch goes to the cache as one JSON object under the port LED category.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.monitor.ChassisPortLED;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.monitor.ChassisPortLEDDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName: ChassisPortLEDJob
 * @Description: ChassisPortLEDJob is used to build the monitor data for ChassisPortLED.
 */
public class ChassisPortLEDJob extends CoreServerJob<List<MonitorItem>, Boolean>
{
    private static final Logger logger = LoggerFactory.getLogger(ChassisPortLEDJob.class);
    /**
     * Source of templates by monitor id and sink for the batch result; handle reads it directly,
     * so it has to be set before the job runs.
     */
    private CoreServerCacheService coreServerCacheService;
    private DeviceDBService deviceDBService;
    private ChassisPortLEDDBService chassisPortLEDDBService;
    
    /**
     * Always passes, so handle runs unconditionally.
     */
    @Override
    public boolean check()
    {
        return Boolean.TRUE;
    }

    /**
     * One cache write per run: an empty or fully skipped batch still stores an object with empty
     * deviceIds and values.
     */
    @Override
    public Boolean handle()
    {
        @SuppressWarnings("unchecked")
        List<MonitorItem> items = (List<MonitorItem>) this.getJobContent();        
        String monitorId = null;
        String deviceId = null;
        MonitorTemplate monitorTemplate = null;
        
        List<ChassisPortLED> chassisPortLEDs = new ArrayList<ChassisPortLED>();
        List<ChassisPortLED> chassisPortLEDsTemp = null;
        List<String> deviceIds = new ArrayList<String>();
        for (MonitorItem item : items)
        {
            // Null entries add nothing, but they are still counted in the run status.
            if (item == null) continue;
            
            /** Get the monitor template **/
            monitorId = item.getMonitorId();
            deviceId = item.getDeviceId();
            // A missing template, or a template without a monitor item, is logged and the item is
            // dropped before its device id is recorded.
            monitorTemplate = this.coreServerCacheService.getMonitorTemplate(monitorId);                
            if (monitorTemplate == null)
            {
                logger.error("Invalid monitor template(id: {}) for the device(id: {})", monitorId, deviceId);
                continue;
            }

            if (monitorTemplate.getMonitorItem() == null)
            {
               logger.error("Missing item field for the monitor template(id: {})", monitorId);
               continue;
            }
            
            /** Set the monitor data for the monitor item **/
            chassisPortLEDsTemp = this.parseLeds(item, monitorTemplate);
            // Recorded before the empty check, so a device whose parse returns null or an empty
            // list is still listed; repeated device ids are not merged.
            deviceIds.add(deviceId);
            /** Put the data for the monitor item to list **/
            if (Utils.isEmpty(chassisPortLEDsTemp)) continue;                    
            
            // Records of all items are merged into one list in item order.
            chassisPortLEDs.addAll(chassisPortLEDsTemp);
        }
        
        /** Put the LED data to the cache **/
        List<JSONObject> ledList = new ArrayList<JSONObject>();
        // deviceIds and values sit side by side in one object; each record carries its own device
        // id to link it to that list.
        JSONObject ledJson = new JSONObject();
        ledJson.put("deviceIds", deviceIds);
        ledJson.put("values", chassisPortLEDs);
        ledList.add(ledJson);
        // Stored under the port LED category value in the cache service.
        this.coreServerCacheService.putMonitorResultData(MonitorCategoryEnum.CHASSIS_PORT_LED.getValue(), ledList);
        
        /** Update the job status **/
        this.getJob().setRunStatus(items.size() + " ChassisPortLEDs");
        // The count is items.size(), so null and skipped entries are included; for example, 4
        // items with one null give "4 ChassisPortLEDs".
        return Boolean.TRUE;
    }
    
    /**
     * @Title: parseLeds
     * @Description: Parse the monitor result for the LEDs
     * @param item must not be null
     * @param monitorTemplate must not be null
     * @return List<ChassisPortLED>
     */
    private List<ChassisPortLED> parseLeds(MonitorItem item, MonitorTemplate monitorTemplate)
    {
        // Null input yields null, which handle treats like an empty result.
        if (item == null || monitorTemplate == null || monitorTemplate.getMonitorItem() == null) return null;
        
        /** Parse the monitor result **/
        List<ChassisPortLED> chassisPortLEDs = null;
        // An empty template expression reads the polled value; a non-empty one is run as a script.
        if (Utils.isEmpty(monitorTemplate.getMonitorItem().getOidExpression()))
        {
            chassisPortLEDs = this.parseLedsFromMonitorValue(item, monitorTemplate);
        }
        else
        {
            chassisPortLEDs = this.parseLedsFromScript(item, monitorTemplate);
        }
                            
        return chassisPortLEDs;
    }
    
    /**
     * @Title: parseLedsFromMonitorValue
     * @Description: Parse the LEDs from the monitor value
     * @param item must not be null
     * @param monitorTemplate must not be null
     * @return List<ChassisPortLED> object
     */
    private List<ChassisPortLED> parseLedsFromMonitorValue(MonitorItem item, MonitorTemplate monitorTemplate)
    {
        // Parsing stops with null unless formatParams returns a non-empty map whose monitorValue
        // is a non-empty Map.
        Map<String, Object> params = MonitorDataParser.formatParams(item, monitorTemplate);
        if (Utils.isEmpty(params)) return null;
        
        Object monitorValue = params.get("monitorValue");
        if (monitorValue == null || !(monitorValue instanceof Map<?, ?>)) return null;
        
        Map<?, ?> monitorValueMap = Map.class.cast(monitorValue);
        if (Utils.isEmpty(monitorValueMap)) return null;
        
        /** Support the case-insensitive key **/
        monitorValueMap = new CaseInsensitiveMap(monitorValueMap);
                           
        // Column shape is chosen when any of the interface index, interface name or three nmscard
        // columns exists; otherwise the entry list under chassisPortLEDInfoEntry is tried.
        List<Map<?, ?>> values = new ArrayList<Map<?, ?>>();
        if (monitorValueMap.get("chassisPortLEDIFIndex") != null || 
            monitorValueMap.get("chassisPortLEDIFName") != null || 
            monitorValueMap.get("nmscardIfCardIndex") != null ||
            monitorValueMap.get("nmscardIfIndex") != null ||
            monitorValueMap.get("nmscardIfPortNumber") != null)         
        {                                                   
            List<Map<?, ?>> chassisPortLEDIFIndexs = (List<Map<?, ?>>)monitorValueMap.get("chassisPortLEDIFIndex");
            List<Map<?, ?>> chassisPortLEDIFNames = (List<Map<?, ?>>)monitorValueMap.get("chassisPortLEDIFName");
            List<Map<?, ?>> chassisPortLEDMediumTypes = (List<Map<?, ?>>)monitorValueMap.get("chassisPortLEDMediumType");
            List<Map<?, ?>> chassisPortLEDModes = (List<Map<?, ?>>)monitorValueMap.get("chassisPortLEDMode");
            List<Map<?, ?>> chassisPortLEDStatuss = (List<Map<?, ?>>)monitorValueMap.get("chassisPortLEDStatus");
            List<Map<?, ?>> nmscardIfCardIndexs = (List<Map<?, ?>>)monitorValueMap.get("nmscardIfCardIndex");
            List<Map<?, ?>> nmscardIfIndexs = (List<Map<?, ?>>)monitorValueMap.get("nmscardIfIndex");
            List<Map<?, ?>> nmscardIfPortNumbers = (List<Map<?, ?>>)monitorValueMap.get("nmscardIfPortNumber");
            // ledSize is the longest of all eight columns, but each row copies only the three
            // nmscard columns. With 5 interface-name entries and 3 nmscard port numbers, ledSize
            // is 5 and rows 3 and 4 are empty maps. Each of those still becomes a record with only
            // its time and device set.
            int ledSize = 0;
            if (Utils.isEmpty(chassisPortLEDIFIndexs) == false && chassisPortLEDIFIndexs.size() > ledSize) ledSize = chassisPortLEDIFIndexs.size();
            if (Utils.isEmpty(chassisPortLEDIFNames) == false && chassisPortLEDIFNames.size() > ledSize) ledSize = chassisPortLEDIFNames.size();
            if (Utils.isEmpty(chassisPortLEDMediumTypes) == false && chassisPortLEDMediumTypes.size() > ledSize) ledSize = chassisPortLEDMediumTypes.size();
            if (Utils.isEmpty(chassisPortLEDModes) == false && chassisPortLEDModes.size() > ledSize) ledSize = chassisPortLEDModes.size();
            if (Utils.isEmpty(chassisPortLEDStatuss) == false && chassisPortLEDStatuss.size() > ledSize) ledSize = chassisPortLEDStatuss.size();
            if (Utils.isEmpty(nmscardIfCardIndexs) == false && nmscardIfCardIndexs.size() > ledSize) ledSize = nmscardIfCardIndexs.size();
            if (Utils.isEmpty(nmscardIfIndexs) == false && nmscardIfIndexs.size() > ledSize) ledSize = nmscardIfIndexs.size();
            if (Utils.isEmpty(nmscardIfPortNumbers) == false && nmscardIfPortNumbers.size() > ledSize) ledSize = nmscardIfPortNumbers.size();
            Map<String, Object> valueMap = null;
            // Row i takes the i-th entry of each nmscard column that is long enough; shorter
            // columns leave that key out of the row.
            for (int i = 0; i < ledSize; i++)
            {
                valueMap = new HashMap<String, Object>();                                                                                                
                
                /** Set the content **/
                if (Utils.isEmpty(nmscardIfCardIndexs) == false && nmscardIfCardIndexs.size() > i) {
                    // The inner single-entry maps are read in any letter case, like the outer map.
                    valueMap.put("nmscardIfCardIndex", new CaseInsensitiveMap(nmscardIfCardIndexs.get(i)).get("nmscardIfCardIndex"));}
                if (Utils.isEmpty(nmscardIfIndexs) == false && nmscardIfIndexs.size() > i) {
                    valueMap.put("nmscardIfIndex", new CaseInsensitiveMap(nmscardIfIndexs.get(i)).get("nmscardIfIndex"));}
                if (Utils.isEmpty(nmscardIfPortNumbers) == false && nmscardIfPortNumbers.size() > i) {
                    valueMap.put("nmscardIfPortNumber", new CaseInsensitiveMap(nmscardIfPortNumbers.get(i)).get("nmscardIfPortNumber"));}                                        
                
                /** Map the content to list **/
                values.add(valueMap);
            }
        }
        else if (monitorValueMap.get("chassisPortLEDInfoEntry") != null)
        {
            // Entry shape: elements are taken as ready-made row maps, and an empty list returns
            // null. With neither shape present, values stays empty and an empty list is returned.
            List<?> chassisPortLEDInfoEntries= null;
            chassisPortLEDInfoEntries = List.class.cast(monitorValueMap.get("chassisPortLEDInfoEntry"));
            if (Utils.isEmpty(chassisPortLEDInfoEntries)) return null;
            values.addAll((List<Map<?, ?>>)chassisPortLEDInfoEntries);
        }
        
        /** Set the create timestamp **/
        Date createTime = null;
        // A positive item timestamp wins, otherwise the current time is used; one Date serves
        // every record of the item.
        if (item.getTimestamp() > 0) createTime = new Date(item.getTimestamp());
        else createTime = new Date();
            
        /** Parse the values **/
        List<ChassisPortLED> chassisPortLEDs = new ArrayList<ChassisPortLED>();
        ChassisPortLED chassisPortLED = null;
        Map<?, ?> objMap = null;
        
        /** Traverse the values **/
        Object nodeNmscardIfIndex = null;
        Object nodeNmscardIfPortNumber = null;
        Object nodeNmscardIfCardIndex = null;
        // One record per non-null row. Only nmscardIfIndex, nmscardIfPortNumber and
        // nmscardIfCardIndex are read, so the medium type, mode, status and interface name columns
        // never reach a record.
        for (Object obj : values)
        {
            if (obj == null) continue;
            
            /** Support the case-insensitive key **/
            objMap = new CaseInsensitiveMap((Map<?, ?>) obj);
                    
            nodeNmscardIfIndex = objMap.get("nmscardIfIndex");
            nodeNmscardIfPortNumber = objMap.get("nmscardIfPortNumber");
            nodeNmscardIfCardIndex = objMap.get("nmscardIfCardIndex");
                        
            /** Set the value for the LED data **/
            chassisPortLED = new ChassisPortLED();
            // Each field is set only when its text passes Utils.isNumeric; otherwise it stays
            // unset.
            if (nodeNmscardIfIndex != null && Utils.isNumeric(nodeNmscardIfIndex.toString())) 
            {
                chassisPortLED.setNmscardIfIndex(Integer.parseInt(nodeNmscardIfIndex.toString()));
            }
            
            if (nodeNmscardIfPortNumber != null && Utils.isNumeric(nodeNmscardIfPortNumber.toString())) 
            {
                chassisPortLED.setNmscardIfPortNumber(Integer.parseInt(nodeNmscardIfPortNumber.toString()));
            }
            
            if (nodeNmscardIfCardIndex != null && Utils.isNumeric(nodeNmscardIfCardIndex.toString())) 
            {
                chassisPortLED.setNmscardIfCardIndex(Integer.parseInt(nodeNmscardIfCardIndex.toString()));
            }
                        
            // Both time fields come from the shared Date, and the device id links the record to
            // deviceIds in the cached payload.
            chassisPortLED.setCreateTime(createTime);            
            chassisPortLED.setCreateTimestamp(createTime.getTime());
            chassisPortLED.setDeviceId(item.getDeviceId());
            chassisPortLEDs.add(chassisPortLED);
        }
        
        return chassisPortLEDs;
    }
    
    /**
     * @Title: parseLedsFromScript
     * @Description: Parse the LEDs from the script execution result
     * @param item must not be null
     * @param monitorTemplate must not be null
     * @return List<ChassisPortLED> object
     */
    @SuppressWarnings("unchecked")
    private List<ChassisPortLED> parseLedsFromScript(MonitorItem item, MonitorTemplate monitorTemplate)
    {
        // parseLeds has already checked that the template and its monitor item are non-null.
        MonitorTemplateItem monitorTemplateItem = monitorTemplate.getMonitorItem();
        
        /** Get the script variables for the monitor data **/
        Map<String, Object> params = MonitorDataParser.formatParams(item, monitorTemplate);
        // The script only runs when formatParams supplies scriptVariable as a Map; otherwise the
        // item yields null.
        Object scriptVariable = params.get("scriptVariable");
        if (scriptVariable == null || !(scriptVariable instanceof Map<?, ?>)) return null;
        
        Map<String, Object> scriptVariableMap = Map.class.cast(scriptVariable);        
        // The oidExpression string is the script, run with the script variables as its inputs.
        Object objValue = MonitorDataParser.execMonitorScript(monitorTemplateItem.getOidExpression(), scriptVariableMap);
        
        /** Parse the result from the script execution **/
        List<Map<String, ?>> values = null;
        // A Map result is wrapped as a single row, and a List is used as the row list. Anything
        // else, including null, is logged and leads to the null return below.
        if (objValue instanceof Map)
        {
            values = new ArrayList<Map<String, ?>>();
            values.add((Map<String, Object>) objValue);
        }
        else if (objValue instanceof List)
        {
            values = (List<Map<String, ?>>) objValue;
        }
        else 
        {
            logger.error("The script execution results do not conform to the specified data structure for the ChassisNmscard");
        }
        
        /** Check the value is valid **/
        if (Utils.isEmpty(values)) return null;
        
        /** Set the create timestamp **/
        Date createTime = null;
        // Same timestamp rule as the monitor value path.
        if (item.getTimestamp() > 0) createTime = new Date(item.getTimestamp());
        else createTime = new Date();
            
        /** Parse the values **/
        List<ChassisPortLED> chassisPortLEDs = new ArrayList<ChassisPortLED>();
        ChassisPortLED chassisPortLED = null;       
        
        /** Traverse the values **/
        Object nodeNmscardIfIndex = null;
        Object nodeNmscardIfPortNumber = null;
        Object nodeNmscardIfCardIndex = null;
        // Same three-field mapping as parseLedsFromMonitorValue; a change to one loop has to be
        // repeated in the other for both paths to agree.
        for (Map<String, ?> temp : values)
        {
            if (temp == null) continue;
            
            /** Support the case-insensitive key **/
            temp = new CaseInsensitiveMap(temp);
                        
            nodeNmscardIfIndex = temp.get("nmscardIfIndex");
            nodeNmscardIfPortNumber = temp.get("nmscardIfPortNumber");
            nodeNmscardIfCardIndex = temp.get("nmscardIfCardIndex");
                        
            /** Set the value for the LED data **/
            chassisPortLED = new ChassisPortLED();
            if (nodeNmscardIfIndex != null && Utils.isNumeric(nodeNmscardIfIndex.toString())) 
            {
                chassisPortLED.setNmscardIfIndex(Integer.parseInt(nodeNmscardIfIndex.toString()));
            }
            
            if (nodeNmscardIfPortNumber != null && Utils.isNumeric(nodeNmscardIfPortNumber.toString())) 
            {
                chassisPortLED.setNmscardIfPortNumber(Integer.parseInt(nodeNmscardIfPortNumber.toString()));
            }
            
            if (nodeNmscardIfCardIndex != null && Utils.isNumeric(nodeNmscardIfCardIndex.toString())) 
            {
                chassisPortLED.setNmscardIfCardIndex(Integer.parseInt(nodeNmscardIfCardIndex.toString()));
            }
                        
            chassisPortLED.setCreateTime(createTime);            
            chassisPortLED.setCreateTimestamp(createTime.getTime());
            chassisPortLED.setDeviceId(item.getDeviceId());
            chassisPortLEDs.add(chassisPortLED);
        }
        
        // Empty only when every row was null.
        return chassisPortLEDs;
    }

    /**
     * No follow-up work; all output happens in handle.
     */
    @Override
    public void postHandle(Boolean bParam)
    {
        
    }

    /**
     * @return the coreServerCacheService
     */
    public CoreServerCacheService getCoreServerCacheService()
    {
        return coreServerCacheService;
    }

    /**
     * @param coreServerCacheService the coreServerCacheService to set
     */
    public void setCoreServerCacheService(CoreServerCacheService coreServerCacheService)
    {
        this.coreServerCacheService = coreServerCacheService;
    }

    /**
     * @return the deviceDBService
     */
    public DeviceDBService getDeviceDBService()
    {
        return deviceDBService;
    }

    /**
     * @param deviceDBService the deviceDBService to set
     */
    public void setDeviceDBService(DeviceDBService deviceDBService)
    {
        this.deviceDBService = deviceDBService;
    }

    /**
     * @return the chassisPortLEDDBService
     */
    public ChassisPortLEDDBService getChassisPortLEDDBService()
    {
        return chassisPortLEDDBService;
    }

    /**
     * @param chassisPortLEDDBService the chassisPortLEDDBService to set
     */
    public void setChassisPortLEDDBService(ChassisPortLEDDBService chassisPortLEDDBService)
    {
        this.chassisPortLEDDBService = chassisPortLEDDBService;
    }
    
    
}
