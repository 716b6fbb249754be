/*
 * Turns a batch of chassis control module LED poll results into LED records and publishes them to
 * the core server cache. handle walks the MonitorItem list taken from the job content, looks up
 * each item's monitor template in the cache service, and calls parseLeds. parseLeds either reads
 * the polled monitor value or runs the template's script. Both parsers end in the same row loop,
 * which maps case-insensitive keys to ChassisControlModuleLED fields and stamps every record of
 * one item with one creation time and that item's device id. All records from the batch then go to
 * the cache as one JSON object under the control module LED category.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.monitor.ChassisControlModuleLED;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.monitor.ChassisControlModuleLEDDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName: ChassisControlModuleLEDJob
 * @Description: ChassisControlModuleLEDJob is used to build the monitor data for ChassisControlModuleLED.
 */
public class ChassisControlModuleLEDJob extends CoreServerJob<List<MonitorItem>, Boolean>
{
    private static final Logger logger = LoggerFactory.getLogger(ChassisControlModuleLEDJob.class);
    /**
     * Supplies monitor templates by id and receives the parsed batch; handle dereferences it
     * directly, so it has to be set through its setter before the job runs.
     */
    private CoreServerCacheService coreServerCacheService;
    private DeviceDBService deviceDBService;
    private ChassisControlModuleLEDDBService chassisControlModuleLEDDBService;
    
    /**
     * Always passes, so nothing blocks handle from running.
     */
    @Override
    public boolean check()
    {
        return Boolean.TRUE;
    }

    /**
     * Builds the whole batch in one pass and writes to the cache once at the end. An empty batch,
     * or one where every item is skipped, still stores an object with empty deviceIds and values.
     */
    @Override
    public Boolean handle()
    {
        @SuppressWarnings("unchecked")
        List<MonitorItem> items = (List<MonitorItem>) this.getJobContent();        
        String monitorId = null;
        String deviceId = null;
        MonitorTemplate monitorTemplate = null;
        
        List<ChassisControlModuleLED> chassisControlModuleLEDs = new ArrayList<ChassisControlModuleLED>();
        List<ChassisControlModuleLED> chassisControlModuleLEDsTemp = null;
        List<String> deviceIds = new ArrayList<String>();
        for (MonitorItem item : items)
        {
            // Null entries are skipped without a log and without adding a device id, but they
            // still count toward the run status total.
            if (item == null) continue;
            
            /** Get the monitor template **/
            monitorId = item.getMonitorId();
            deviceId = item.getDeviceId();
            // Lookup is by the item's monitor id; a miss is logged with both ids and the item is
            // dropped before its device id is recorded.
            monitorTemplate = this.coreServerCacheService.getMonitorTemplate(monitorId);                
            if (monitorTemplate == null)
            {
                logger.error("Invalid monitor template(id: {}) for the device(id: {})", monitorId, deviceId);
                continue;
            }

            // The template's monitor item holds the expression that parseLeds branches on, so a
            // template without one cannot be parsed and the item is skipped.
            if (monitorTemplate.getMonitorItem() == null)
            {
               logger.error("Missing item field for the monitor template(id: {})", monitorId);
               continue;
            }
            
            /** Set the monitor data for the monitor item **/
            chassisControlModuleLEDsTemp = this.parseLeds(item, monitorTemplate);
            // Recorded after the template checks but before the empty check, so a device whose
            // result parses to null or an empty list still appears in deviceIds. A device polled
            // by two items appears twice.
            deviceIds.add(deviceId);
            /** Put the data for the monitor item to list **/
            if (Utils.isEmpty(chassisControlModuleLEDsTemp)) continue;                    
            
            // Records from all items are merged into one list in item order, not grouped by
            // device.
            chassisControlModuleLEDs.addAll(chassisControlModuleLEDsTemp);
        }
        
        /** Put the LED data to the cache **/
        List<JSONObject> ledList = new ArrayList<JSONObject>();
        // The cached payload is a list holding one object: deviceIds names the devices processed
        // and values holds the records of all of them, each tied back to its device by its own
        // device id field.
        JSONObject ledJson = new JSONObject();
        ledJson.put("deviceIds", deviceIds);
        ledJson.put("values", chassisControlModuleLEDs);
        ledList.add(ledJson);
        // Stored under the control module LED category value; how an earlier entry under that key
        // is treated is decided by putMonitorResultData.
        this.coreServerCacheService.putMonitorResultData(MonitorCategoryEnum.CHASSIS_CONTROL_MODULE_LED.getValue(), ledList);            
        
        /** Update the job status **/
        this.getJob().setRunStatus(items.size() + " ChassisControlModuleLEDs");
        // items.size() counts every entry in the batch, including null and skipped ones. For
        // example, 3 items with one missing template give "3 ChassisControlModuleLEDs" but only
        // two device ids.
        return Boolean.TRUE;
    }
    
    /**
     * @Title: parseLeds
     * @Description: Parse the monitor result for the LEDs
     * @param item must not be null
     * @param monitorTemplate must not be null
     * @return List<ChassisControlModuleLED>
     */
    private List<ChassisControlModuleLED> parseLeds(MonitorItem item, MonitorTemplate monitorTemplate)
    {
        // Any missing input yields null, which handle treats the same as an empty result.
        if (item == null || monitorTemplate == null || monitorTemplate.getMonitorItem() == null) return null;
        
        /** Parse the monitor result **/
        List<ChassisControlModuleLED> chassisControlModuleLEDs = null;
        // An empty oidExpression selects the polled monitor value; a non-empty one is treated as
        // script text and run against the item's script variables.
        if (Utils.isEmpty(monitorTemplate.getMonitorItem().getOidExpression()))
        {
            chassisControlModuleLEDs = this.parseLedsFromMonitorValue(item, monitorTemplate);
        }
        else
        {
            chassisControlModuleLEDs = this.parseLedsFromScript(item, monitorTemplate);
        }
                            
        return chassisControlModuleLEDs;
    }
    
    /**
     * @Title: parseLedsFromMonitorValue
     * @Description: Parse the LEDs from the monitor value
     * @param item must not be null
     * @param monitorTemplate must not be null
     * @return List<ChassisControlModuleLED> object
     */
    private List<ChassisControlModuleLED> parseLedsFromMonitorValue(MonitorItem item, MonitorTemplate monitorTemplate)
    {
        // formatParams builds the parameter map from the item and template. An empty map, or a
        // monitorValue that is absent, not a Map, or empty, ends parsing with null.
        Map<String, Object> params = MonitorDataParser.formatParams(item, monitorTemplate);
        if (Utils.isEmpty(params)) return null;
        
        Object monitorValue = params.get("monitorValue");
        if (monitorValue == null || !(monitorValue instanceof Map<?, ?>)) return null;
        
        Map<?, ?> monitorValueMap = Map.class.cast(monitorValue);
        if (Utils.isEmpty(monitorValueMap)) return null;
        
        /** Support the case-insensitive key **/
        monitorValueMap = new CaseInsensitiveMap(monitorValueMap);
                           
        // Rows are gathered here as maps keyed by the LED field names, from one of two input
        // shapes, before the shared loop below turns each row into a record.
        List<Map<?, ?>> values = new ArrayList<Map<?, ?>>();
        // Column shape, chosen only when the console column is present: each field arrives as its
        // own list, and row i is assembled from the i-th entry of every column. A value that has
        // the other columns but no console column falls through to the entry check instead.
        if (monitorValueMap.get("chassisControlModuleLEDInfoConsole") != null)
        {                                                   
            // Each column is a list of single-entry maps whose key repeats the column name. These
            // inner maps are read in any letter case, like the outer map.
            List<Map<?, ?>> chassisControlModuleLEDInfoConsoles = (List<Map<?, ?>>)monitorValueMap.get("chassisControlModuleLEDInfoConsole");
            List<Map<?, ?>> chassisControlModuleLEDInfoCPUUtilizations = (List<Map<?, ?>>)monitorValueMap.get("chassisControlModuleLEDInfoCPUUtilization");
            List<Map<?, ?>> chassisControlModuleLEDInfoIndexs = (List<Map<?, ?>>)monitorValueMap.get("chassisControlModuleLEDInfoIndex");
            List<Map<?, ?>> chassisControlModuleLEDInfoMasters = (List<Map<?, ?>>)monitorValueMap.get("chassisControlModuleLEDInfoMaster");
            List<Map<?, ?>> chassisControlModuleLEDInfoMgmtPortSpeeds = (List<Map<?, ?>>)monitorValueMap.get("chassisControlModuleLEDInfoMgmtPortSpeed");
            List<Map<?, ?>> chassisControlModuleLEDInfoMgmtPortStatuss = (List<Map<?, ?>>)monitorValueMap.get("chassisControlModuleLEDInfoMgmtPortStatus");
            // ledSize becomes the length of the longest non-empty column, so columns of unequal
            // length do not lose rows. For example, 2 console entries and 3 index entries give
            // ledSize 3, and row 2 carries only an index value.
            int ledSize = 0;
            if (Utils.isEmpty(chassisControlModuleLEDInfoConsoles) == false && chassisControlModuleLEDInfoConsoles.size() > ledSize) ledSize = chassisControlModuleLEDInfoConsoles.size();
            if (Utils.isEmpty(chassisControlModuleLEDInfoCPUUtilizations) == false && chassisControlModuleLEDInfoCPUUtilizations.size() > ledSize) ledSize = chassisControlModuleLEDInfoCPUUtilizations.size();
            if (Utils.isEmpty(chassisControlModuleLEDInfoIndexs) == false && chassisControlModuleLEDInfoIndexs.size() > ledSize) ledSize = chassisControlModuleLEDInfoIndexs.size();
            if (Utils.isEmpty(chassisControlModuleLEDInfoMasters) == false && chassisControlModuleLEDInfoMasters.size() > ledSize) ledSize = chassisControlModuleLEDInfoMasters.size();
            if (Utils.isEmpty(chassisControlModuleLEDInfoMgmtPortSpeeds) == false && chassisControlModuleLEDInfoMgmtPortSpeeds.size() > ledSize) ledSize = chassisControlModuleLEDInfoMgmtPortSpeeds.size();
            if (Utils.isEmpty(chassisControlModuleLEDInfoMgmtPortStatuss) == false && chassisControlModuleLEDInfoMgmtPortStatuss.size() > ledSize) ledSize = chassisControlModuleLEDInfoMgmtPortStatuss.size();
            Map<String, Object> valueMap = null;
            // A column shorter than i + 1 is left out of that row's map, so the matching record
            // field stays unset.
            for (int i = 0; i < ledSize; i++)
            {
                valueMap = new HashMap<String, Object>();                                                                                                
                
                /** Set the content **/
                if (Utils.isEmpty(chassisControlModuleLEDInfoConsoles) == false && chassisControlModuleLEDInfoConsoles.size() > i) {
                    valueMap.put("chassisControlModuleLEDInfoConsole", new CaseInsensitiveMap(chassisControlModuleLEDInfoConsoles.get(i)).get("chassisControlModuleLEDInfoConsole"));}
                if (Utils.isEmpty(chassisControlModuleLEDInfoCPUUtilizations) == false && chassisControlModuleLEDInfoCPUUtilizations.size() > i) {
                    valueMap.put("chassisControlModuleLEDInfoCPUUtilization", new CaseInsensitiveMap(chassisControlModuleLEDInfoCPUUtilizations.get(i)).get("chassisControlModuleLEDInfoCPUUtilization"));}                    
                if (Utils.isEmpty(chassisControlModuleLEDInfoIndexs) == false && chassisControlModuleLEDInfoIndexs.size() > i) {
                    valueMap.put("chassisControlModuleLEDInfoIndex", new CaseInsensitiveMap(chassisControlModuleLEDInfoIndexs.get(i)).get("chassisControlModuleLEDInfoIndex"));}
                if (Utils.isEmpty(chassisControlModuleLEDInfoMasters) == false && chassisControlModuleLEDInfoMasters.size() > i) {
                    valueMap.put("chassisControlModuleLEDInfoMaster", new CaseInsensitiveMap(chassisControlModuleLEDInfoMasters.get(i)).get("chassisControlModuleLEDInfoMaster"));}
                if (Utils.isEmpty(chassisControlModuleLEDInfoMgmtPortSpeeds) == false && chassisControlModuleLEDInfoMgmtPortSpeeds.size() > i) {
                    valueMap.put("chassisControlModuleLEDInfoMgmtPortSpeed", new CaseInsensitiveMap(chassisControlModuleLEDInfoMgmtPortSpeeds.get(i)).get("chassisControlModuleLEDInfoMgmtPortSpeed"));}
                if (Utils.isEmpty(chassisControlModuleLEDInfoMgmtPortStatuss) == false && chassisControlModuleLEDInfoMgmtPortStatuss.size() > i) {
                    valueMap.put("chassisControlModuleLEDInfoMgmtPortStatus", new CaseInsensitiveMap(chassisControlModuleLEDInfoMgmtPortStatuss.get(i)).get("chassisControlModuleLEDInfoMgmtPortStatus"));}                                        
                
                /** Map the content to list **/
                values.add(valueMap);
            }
        }
        else if (monitorValueMap.get("chassisControlModuleLEDInfoEntry") != null)
        {
            // Entry shape: a list whose elements are already row maps, copied as they are; an
            // empty list returns null. If neither the console column nor the entry list is
            // present, values stays empty and the method returns an empty list rather than null.
            List<?> chassisControlModuleLEDInfoEntries= null;
            chassisControlModuleLEDInfoEntries = List.class.cast(monitorValueMap.get("chassisControlModuleLEDInfoEntry"));
            if (Utils.isEmpty(chassisControlModuleLEDInfoEntries)) return null;
            values.addAll((List<Map<?, ?>>)chassisControlModuleLEDInfoEntries);
        }
        
        /** Set the create timestamp **/
        Date createTime = null;
        // A positive item timestamp is kept as the poll time; zero or a negative value falls back
        // to the current time. One Date object is shared by every record of this item.
        if (item.getTimestamp() > 0) createTime = new Date(item.getTimestamp());
        else createTime = new Date();
            
        /** Parse the values **/
        List<ChassisControlModuleLED> chassisControlModuleLEDs = new ArrayList<ChassisControlModuleLED>();
        ChassisControlModuleLED chassisControlModuleLED = null;
        Map<?, ?> objMap = null;
        
        /** Traverse the values **/
        Object nodeConsole = null, nodeCPUUtilization = null, nodeIndex = null, nodeMaster = null, nodeMgmtPortSpeed = null, nodeMgmtPortStatus = null ;
        // Null rows are skipped; every other row becomes exactly one record, so the output size
        // equals the number of non-null rows.
        for (Object obj : values)
        {
            if (obj == null) continue;
            
            /** Support the case-insensitive key **/
            objMap = new CaseInsensitiveMap((Map<?, ?>) obj);
                    
            nodeConsole = objMap.get("chassisControlModuleLEDInfoConsole");
            nodeCPUUtilization = objMap.get("chassisControlModuleLEDInfoCPUUtilization");
            nodeIndex = objMap.get("chassisControlModuleLEDInfoIndex");
            nodeMaster = objMap.get("chassisControlModuleLEDInfoMaster");
            nodeMgmtPortSpeed = objMap.get("chassisControlModuleLEDInfoMgmtPortSpeed");
            nodeMgmtPortStatus = objMap.get("chassisControlModuleLEDInfoMgmtPortStatus");
                        
            /** Set the value for the LED data **/
            chassisControlModuleLED = new ChassisControlModuleLED();
            // Each integer field is set only when its text passes Utils.isNumeric, so a value
            // failing that check leaves the field unset.
            if (nodeConsole != null && Utils.isNumeric(nodeConsole.toString())) 
            {
                chassisControlModuleLED.setConsole(Integer.parseInt(nodeConsole.toString()));
            }
            
            if (nodeCPUUtilization != null && Utils.isNumeric(nodeCPUUtilization.toString())) 
            {
                chassisControlModuleLED.setCpuUtilization(Integer.parseInt(nodeCPUUtilization.toString()));
            }
            
            if (nodeIndex != null && Utils.isNumeric(nodeIndex.toString())) 
            {
                chassisControlModuleLED.setIndex(Integer.parseInt(nodeIndex.toString()));
            }

            if (nodeMaster != null && Utils.isNumeric(nodeMaster.toString())) 
            {
                chassisControlModuleLED.setMaster(Integer.parseInt(nodeMaster.toString()));
            }

            if (nodeMgmtPortSpeed != null && Utils.isNumeric(nodeMgmtPortSpeed.toString())) 
            {
                chassisControlModuleLED.setMgmtPortSpeed(Integer.parseInt(nodeMgmtPortSpeed.toString()));
            }

            // Management port status is kept as text, so any non-null value is stored through
            // toString without a numeric check.
            if (nodeMgmtPortStatus != null) 
            {
                chassisControlModuleLED.setMgmtPortStatus(nodeMgmtPortStatus.toString());
            }
                        
            // Both time fields come from the same Date, so they always agree. The device id links
            // the record to deviceIds in the cached payload.
            chassisControlModuleLED.setCreateTime(createTime);            
            chassisControlModuleLED.setCreateTimestamp(createTime.getTime());
            chassisControlModuleLED.setDeviceId(item.getDeviceId());
            chassisControlModuleLEDs.add(chassisControlModuleLED);
        }
        
        // Empty only when values had no non-null rows.
        return chassisControlModuleLEDs;
    }
    
    /**
     * @Title: parseLedsFromScript
     * @Description: Parse the LEDs from the script execution result
     * @param item must not be null
     * @param monitorTemplate must not be null
     * @return List<ChassisControlModuleLED> object
     */
    @SuppressWarnings("unchecked")
    private List<ChassisControlModuleLED> parseLedsFromScript(MonitorItem item, MonitorTemplate monitorTemplate)
    {
        // The template and its monitor item are non-null here because parseLeds checks both before
        // calling this method.
        MonitorTemplateItem monitorTemplateItem = monitorTemplate.getMonitorItem();
        
        /** Get the script variables for the monitor data **/
        Map<String, Object> params = MonitorDataParser.formatParams(item, monitorTemplate);
        // The script only runs when formatParams provides scriptVariable as a Map; otherwise the
        // item yields null.
        Object scriptVariable = params.get("scriptVariable");
        if (scriptVariable == null || !(scriptVariable instanceof Map<?, ?>)) return null;
        
        Map<String, Object> scriptVariableMap = Map.class.cast(scriptVariable);        
        // The template's oidExpression is the script text itself, and the variables map is handed
        // to it as its inputs.
        Object objValue = MonitorDataParser.execMonitorScript(monitorTemplateItem.getOidExpression(), scriptVariableMap);
        
        /** Parse the result from the script execution **/
        List<Map<String, ?>> values = null;
        // A single Map result is one row, and a List is taken directly as the rows. Any other
        // result, including null, is logged, leaves values null and returns null below.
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
            logger.error("The script execution results do not conform to the specified data structure for the ChassisControlModuleLED");
        }
        
        /** Check the value is valid **/
        if (Utils.isEmpty(values)) return null;
        
        /** Set the create timestamp **/
        Date createTime = null;
        // Same rule as the monitor value path: a positive item timestamp, otherwise now, shared by
        // all records of the item.
        if (item.getTimestamp() > 0) createTime = new Date(item.getTimestamp());
        else createTime = new Date();
            
        /** Parse the values **/
        List<ChassisControlModuleLED> chassisControlModuleLEDs = new ArrayList<ChassisControlModuleLED>();
        ChassisControlModuleLED chassisControlModuleLED = null;
        
        /** Traverse the values **/
        Object nodeConsole = null, nodeCPUUtilization = null, nodeIndex = null, nodeMaster = null, nodeMgmtPortSpeed = null, nodeMgmtPortStatus = null ;
        // Rows are mapped with the same keys and numeric checks as in parseLedsFromMonitorValue,
        // so a change to the field mapping in one loop has to be repeated in the other for both
        // paths to agree.
        for (Map<String, ?> temp : values)
        {
            if (temp == null) continue;
            
            /** Support the case-insensitive key **/
            temp = new CaseInsensitiveMap(temp);
                        
            nodeConsole = temp.get("chassisControlModuleLEDInfoConsole");
            nodeCPUUtilization = temp.get("chassisControlModuleLEDInfoCPUUtilization");
            nodeIndex = temp.get("chassisControlModuleLEDInfoIndex");
            nodeMaster = temp.get("chassisControlModuleLEDInfoMaster");
            nodeMgmtPortSpeed = temp.get("chassisControlModuleLEDInfoMgmtPortSpeed");
            nodeMgmtPortStatus = temp.get("chassisControlModuleLEDInfoMgmtPortStatus");
                        
            /** Set the value for the LED data **/
            chassisControlModuleLED = new ChassisControlModuleLED();
            if (nodeConsole != null && Utils.isNumeric(nodeConsole.toString())) 
            {
                chassisControlModuleLED.setConsole(Integer.parseInt(nodeConsole.toString()));
            }
            
            if (nodeCPUUtilization != null && Utils.isNumeric(nodeCPUUtilization.toString())) 
            {
                chassisControlModuleLED.setCpuUtilization(Integer.parseInt(nodeCPUUtilization.toString()));
            }
            
            if (nodeIndex != null && Utils.isNumeric(nodeIndex.toString())) 
            {
                chassisControlModuleLED.setIndex(Integer.parseInt(nodeIndex.toString()));
            }

            if (nodeMaster != null && Utils.isNumeric(nodeMaster.toString())) 
            {
                chassisControlModuleLED.setMaster(Integer.parseInt(nodeMaster.toString()));
            }

            if (nodeMgmtPortSpeed != null && Utils.isNumeric(nodeMgmtPortSpeed.toString())) 
            {
                chassisControlModuleLED.setMgmtPortSpeed(Integer.parseInt(nodeMgmtPortSpeed.toString()));
            }

            if (nodeMgmtPortStatus != null) 
            {
                chassisControlModuleLED.setMgmtPortStatus(nodeMgmtPortStatus.toString());
            }
                        
            chassisControlModuleLED.setCreateTime(createTime);            
            chassisControlModuleLED.setCreateTimestamp(createTime.getTime());
            chassisControlModuleLED.setDeviceId(item.getDeviceId());
            chassisControlModuleLEDs.add(chassisControlModuleLED);
        }
        
        // Empty only when every row was null; otherwise one record per non-null row.
        return chassisControlModuleLEDs;        
    }

    /**
     * Nothing runs after handle; the cache write inside handle is the job's only output.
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
     * @return the chassisControlModuleLEDDBService
     */
    public ChassisControlModuleLEDDBService getChassisControlModuleLEDDBService()
    {
        return chassisControlModuleLEDDBService;
    }

    /**
     * @param chassisControlModuleLEDDBService the chassisControlModuleLEDDBService to set
     */
    public void setChassisControlModuleLEDDBService(ChassisControlModuleLEDDBService chassisControlModuleLEDDBService)
    {
        this.chassisControlModuleLEDDBService = chassisControlModuleLEDDBService;
    }
    
    
}
