/*
 * Turns installed-software monitor results for a batch of devices into Software records, caches
 * them as one combined result, and raises alarms for devices whose monitor is set to generate
 * them. handle walks each MonitorItem and looks up its template in the cache. It then calls
 * collectSoftware, which picks SNMP-style parsing when the template item has no oid expression and
 * script evaluation otherwise. Both parsers read the same four column keys through
 * case-insensitive maps and stamp each record with the item's timestamp, or the current time when
 * that is not positive. The cache, alarm and common services are injected through setters and must
 * be set before handle runs.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.monitor.Software;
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
import com.drarano.dview8.database.service.monitor.SoftwareDBService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Job content is the batch of monitor items to process; the Boolean result is what handle returns
 * and what postHandle receives.
 */
public class SoftwareJob extends CoreServerJob<List<MonitorItem>, Boolean> {
	private final static Logger logger = LoggerFactory.getLogger(SoftwareJob.class);
	/**
	 * Column keys named after the installed-software table of the host resources MIB; every lookup
	 * wraps its map in a CaseInsensitiveMap, so the letter case in the source data does not
	 * matter.
	 */
	private static final String installedEntryKey = "hrSWInstalledEntry";
    private static final String installedIndexKey = "hrSWInstalledIndex";
    private static final String installedNameKey = "hrSWInstalledName";
    private static final String installedTypeKey = "hrSWInstalledType";
    private static final String installedDateKey = "hrSWInstalledDate";
	private CoreServerCacheService cacheService;
	private DeviceDBService deviceDBService;
	private SoftwareDBService softwareDBService;
	private CoreServerAlarmService alarmService;
	private CoreServerCommonService commonService;

	@Override
	public boolean check() {
		return Boolean.TRUE;
	}

	@Override
	public Boolean handle() {
		// The content list must not be null, because the loop below calls iterator() on it
		// directly.
		final List<MonitorItem> monitorItems = getJobContent();
		MonitorItem monitorItem = null;
		MonitorTemplate monitorTemplate = null;
		String monitorId = null;
        String deviceId = null;
        List<Software> softwares = null;
        List<Software> totalSoftwares = new ArrayList<>();
        List<String> deviceIds = new ArrayList<>();
        List<GeneralAlarmParam> alarmParams = new ArrayList<>();
        GeneralAlarmParam alarmParam = null;
        // Taken once, so every alarm raised in one run carries the same create timestamp.
        Date currentDate = new Date();

		for (final Iterator<MonitorItem> iterItem = monitorItems.iterator(); iterItem.hasNext(); ) {
			monitorItem = iterItem.next();
			monitorId = monitorItem.getMonitorId();
			deviceId = monitorItem.getDeviceId();
			// Items whose template is missing from the cache, or whose template has no item, are
			// logged and skipped, and their device ids are left out of the cached result.
			monitorTemplate = cacheService.getMonitorTemplate(monitorId);
			if (monitorTemplate == null) {
				logger.error("Invalid monitor template(id: {}) for the device(id: {})", monitorId, deviceId);
				continue;
			}

			if (monitorTemplate.getMonitorItem() == null) {
				logger.error("Missing item field for the monitor template(id: {})", monitorId);
				continue;
			}
			
			softwares = collectSoftware(monitorItem, monitorTemplate);
			// The device id is recorded before the empty check, so a device that reported no
			// software is still listed in the cached deviceIds.
			deviceIds.add(deviceId);
			if (Utils.isEmpty(softwares)) {
			    continue;
			}
			
			totalSoftwares.addAll(softwares);
			// The alarm values are one map per Software bean, produced by bean2Map, and the alarm
			// is keyed by the monitor id as its template id.
			if (commonService.isGeneratedMonitorAlarm(deviceId, monitorId)) {
                alarmParam = new GeneralAlarmParam();
                alarmParam.setDeviceId(deviceId);
                alarmParam.setDeviceIp(monitorItem.getDeviceIp());
                alarmParam.setCreateTimestamp(currentDate.getTime());
                alarmParam.setTemplateId(monitorId);
                List<Map> values = new ArrayList<>();
                Map map = null;
                for (Iterator<Software> iterSoftware = softwares.iterator(); iterSoftware.hasNext();) {
                    Software software = iterSoftware.next();
                    map = StringUtils.bean2Map(software);
                    values.add(map);
                }
                alarmParam.setValues(values);
                alarmParams.add(alarmParam);
            }
		}
		
		// All devices in the batch go into a single JSON object with the combined deviceIds and
		// values. If no device produced software, nothing is cached, even when deviceIds is not
		// empty.
		if (!Utils.isEmpty(totalSoftwares)) {
            List<JSONObject> jsonArray = new ArrayList<>();
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("deviceIds", deviceIds);
            jsonObj.put("values", totalSoftwares);
            jsonArray.add(jsonObj);
            cacheService.putMonitorResultData(MonitorCategoryEnum.INSTALLED_APP.getValue(), jsonArray);
        }
		
		if (!Utils.isEmpty(alarmParams)) {
		    alarmService.generateGeneralMonitorAlarms(alarmParams);
		}
		
		// The status counts the input items, including skipped ones; for example, 3 items with one
		// missing template still report "3 Software".
		getJob().setRunStatus(monitorItems.size() + " Software");

		return Boolean.TRUE;
	}

	/**
	 * Returns null for null input or when the chosen parser finds nothing; handle treats null and
	 * empty alike.
	 */
	private List<Software> collectSoftware(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
		List<Software> results = null;
		if (monitorItem == null || monitorTemplate == null) {
			return results;
		}
		
		// An empty oid expression means the data was already collected and only needs reshaping; a
		// non-empty one is a script that computes the rows.
		if (Utils.isEmpty(monitorTemplate.getMonitorItem().getOidExpression())) {
		    results = parseSnmpSoftware(monitorItem, monitorTemplate);
        } else {
            results = parseScriptSoftware(monitorItem, monitorTemplate);
        }
		
		return results;
	}
	
	private List<Software> parseSnmpSoftware(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
	    List<Software> results = null;
	    // The formatted params must hold a non-empty map under "monitorValue"; any other shape
	    // returns null.
	    Map snmpItemParams = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
        if (Utils.isEmpty(snmpItemParams)) {
            return results;
        }
        
        Object value = snmpItemParams.get("monitorValue");
        if (value == null || !(value instanceof Map)) {
            return results;
        }
        
        Map monitorValue = (Map)value;
        if (Utils.isEmpty(monitorValue)) {
            return results;
        }
        
        Map processedMonitorValue = new CaseInsensitiveMap(monitorValue);
        List<Map> values = null;
        // The name column decides the layout, and it is checked first, so a value holding both
        // name and entry keys is read column-wise.
        if (processedMonitorValue.get(installedNameKey) != null) {
            // Column-wise values: join the separate columns into one row per position
            values = new ArrayList<>();
            List indexValues = (List)processedMonitorValue.get(installedIndexKey);
            List nameValues = (List)processedMonitorValue.get(installedNameKey);
            List typeValues = (List)processedMonitorValue.get(installedTypeKey);
            List dateValues= (List)processedMonitorValue.get(installedDateKey);
            // The row count is the longest non-empty column. For example, 3 index values and 5
            // names give 5 rows, where rows 3 and 4 have no index. Each column element is itself a
            // map keyed by that column's name.
            int length = 0;
            if (!Utils.isEmpty(indexValues) && indexValues.size() > length) {
                length = indexValues.size();
            }
            
            if (!Utils.isEmpty(nameValues) && nameValues.size() > length) {
                length = nameValues.size();
            }
            
            if (!Utils.isEmpty(typeValues) && typeValues.size() > length) {
                length = typeValues.size();
            }
            
            if (!Utils.isEmpty(dateValues) && dateValues.size() > length) {
                length = dateValues.size();
            }
            
            Map item = null;
            for (int i = 0; i < length; i++) {
                item = new HashMap<>();
                if (!Utils.isEmpty(indexValues) && indexValues.size() > i) {
                    item.put(installedIndexKey, new CaseInsensitiveMap((Map)indexValues.get(i)).get(installedIndexKey));
                }
                
                if (!Utils.isEmpty(nameValues) && nameValues.size() > i) {
                    item.put(installedNameKey, new CaseInsensitiveMap((Map)nameValues.get(i)).get(installedNameKey));
                }
                
                if (!Utils.isEmpty(typeValues) && typeValues.size() > i) {
                    item.put(installedTypeKey, new CaseInsensitiveMap((Map)typeValues.get(i)).get(installedTypeKey));
                }
                
                if (!Utils.isEmpty(dateValues) && dateValues.size() > i) {
                    item.put(installedDateKey, new CaseInsensitiveMap((Map)dateValues.get(i)).get(installedDateKey));
                }
                values.add(item);
            }
        } else if (processedMonitorValue.get(installedEntryKey) != null) {
            List entryValues = (List)processedMonitorValue.get(installedEntryKey);
            if (Utils.isEmpty(entryValues)) {
                return results;
            }
            
            values = new ArrayList<>();
            values.addAll(entryValues);
        }

        // Neither key present means the value is in no known layout, so the method yields null.
        if (values == null) {
            return results;
        }

        Date createTime = null;
        if (monitorItem.getTimestamp() > 0L) {
            createTime = new Date(monitorItem.getTimestamp());
        } else {
            createTime = new Date();
        }
        
        Software software = null;
        List<Software> softwares = new ArrayList<>();
        Object nameElem = null;
        String deviceId = null;
        long index = 0;
        Object indexElem = null;
        Object typeElem = null;
        Date installedTime = null;
        Object dateElem = null;
        Calendar calendar = null;
        Software oldObj = null;
        for (Iterator<Map> iterValue = values.iterator(); iterValue.hasNext();) {
            Map interfaceItem = iterValue.next();
            // Empty rows and rows without a name are dropped silently; index and type are optional
            // here.
            if (Utils.isEmpty(interfaceItem)) {
                continue;
            }
            
            Map item = new CaseInsensitiveMap(interfaceItem);
            nameElem = item.get(installedNameKey);
            if (nameElem == null) {
                continue;
            }
            
            indexElem = item.get(installedIndexKey);
            typeElem = item.get(installedTypeKey);
            dateElem = item.get(installedDateKey);
            software = new Software();
            // The index is set only when its text passes the numeric check; otherwise the record
            // keeps its default index.
            if (indexElem != null && Utils.isNumeric(indexElem.toString())) {
                software.setIndex(Long.valueOf(indexElem.toString()));
            }
            
            if (typeElem != null) {
                software.setType(typeElem.toString());
            }
            
            installedTime = null;
            // Only a real Date in year 1970 or later is kept as the install date; a string,
            // another type or an earlier year leaves it null.
            if (dateElem != null && dateElem instanceof Date) {
                calendar = Calendar.getInstance();
                calendar.setTime((Date)dateElem);
                if (calendar.get(Calendar.YEAR) >= 1970) {
                    installedTime = (Date)dateElem;
                }
            }
            
            software.setName(nameElem.toString());
            software.setCreateTime(createTime);
            software.setCreateTimestamp(createTime.getTime());
            software.setDeviceId(monitorItem.getDeviceId());
            software.setInstalledDate(installedTime);
            // A duplicate entry replaces the earlier one unless the earlier one has a later install date
            int i = softwares.indexOf(software);
            if (i >= 0) {
                oldObj = softwares.get(softwares.indexOf(software));
                softwares.remove(oldObj);
                
                if (oldObj.getInstalledDate() != null) {
                    if (installedTime == null) {
                        software = oldObj;
                    } else if (installedTime != null && installedTime.before(oldObj.getInstalledDate())) {
                        software = oldObj;
                    }
                }
            }
            softwares.add(software);
        }
        
        results = softwares;
        
	    return results;
	}
	
	private List<Software> parseScriptSoftware(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
	    List<Software> results = null;
	    MonitorTemplateItem monitorTemplateItem = monitorTemplate.getMonitorItem();
	    Map snmpItemParams = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
        // Only null is rejected here, unlike the SNMP path, which also rejects an empty map.
        if (snmpItemParams == null) {
            return results;
        }
        
        // The map under "scriptVariable" supplies the variables for evaluating the template's oid
        // expression.
        Object value = snmpItemParams.get("scriptVariable");
        if (value == null || !(value instanceof Map)) {
            return results;
        }
        
        Map scriptVariable = (Map)value;
	    Object obj = MonitorDataParser.execMonitorScript(monitorTemplateItem.getOidExpression(), scriptVariable);
	    List<Map> values = null;
	    // A single map result becomes a one-row list and a list is used directly. Any other
	    // result, including null, is logged and ends with a null return.
	    if (obj instanceof Map) {
	        values = new ArrayList<>();
	        values.add((Map)obj);
	    } else if (obj instanceof List) {
	        values = (List)obj;
	    } else {
	        logger.error("The script execution results do not conform to the specified data structure for the software");
	    }
	    
	    if (Utils.isEmpty(values)) {
	        return results;
	    }
	    
	    Date createTime = null;
        if (monitorItem.getTimestamp() > 0L) {
            createTime = new Date(monitorItem.getTimestamp());
        } else {
            createTime = new Date();
        }
	    
	    Software software = null;
        List<Software> softwares = new ArrayList<>();
        String name = null;
        String type = null;
        long index = 0;
        Object indexElem = null;
        Object nameElem = null;
        Object typeElem = null;
        Date installedTime = null;
        Object dateElem = null;
        Calendar calendar = null;
        String deviceId = null;
        Map item = null;
	    for (Iterator<Map> iterItem = values.iterator(); iterItem.hasNext();) {
	        item = iterItem.next();
	        if (item == null) {
	            continue;
	        }
	        
	        item = new CaseInsensitiveMap(item);
	        indexElem = item.get(installedIndexKey);
            nameElem = item.get(installedNameKey);
            typeElem = item.get(installedTypeKey);
            dateElem = item.get(installedDateKey);
            // Unlike the SNMP path, a numeric index is required here. It is parsed through Double,
            // so "7.0" becomes 7. Rows without a numeric index or a name are logged and skipped.
            if (indexElem != null && Utils.isNumeric(indexElem.toString())) {
                index = Double.valueOf(indexElem.toString()).longValue();
            } else {
                logger.error("Invalid hrSWInstalledIndex for the softeware(value: {})", indexElem);
                continue;
            }
            
            if (nameElem != null) {
                name = (String)nameElem;
            } else {
                logger.error("Invalid hrSWInstalledName for the software(value: {})", nameElem);
                continue;
            }
            
            type = null;
            if (typeElem != null) {
                // The type is trimmed in this path only; the SNMP path stores it untouched.
                type = typeElem.toString().trim();
            }
        
            installedTime = null;
            // The same rule as the SNMP path applies: a Date from 1970 onward, or nothing.
            if (dateElem != null && dateElem instanceof Date) {
                calendar = Calendar.getInstance();
                calendar.setTime((Date)dateElem);
                if (calendar.get(Calendar.YEAR) >= 1970) {
                    installedTime = (Date)dateElem;
                }
            }
            
            software = new Software();
            software.setCreateTime(createTime);
            software.setCreateTimestamp(createTime.getTime());
            software.setDeviceId(monitorItem.getDeviceId());
            software.setIndex(index);
            software.setInstalledDate(installedTime);
            software.setName(name);
            software.setType(type);
            
            // No duplicate merging is done here, so repeated rows from the script all reach the
            // cache and the alarms.
            softwares.add(software);
        }
	    
	    return softwares;
	}

	@Override
	public void postHandle(Boolean result) {
	}

	/**
	 * The cache service supplies templates in handle and receives the combined result.
	 */
	public CoreServerCacheService getCoreServerCacheService() {
		return cacheService;
	}

	public void setCoreServerCacheService(CoreServerCacheService cacheService) {
		this.cacheService = cacheService;
	}

	public DeviceDBService getDeviceDBService() {
		return deviceDBService;
	}

	public void setDeviceDBService(DeviceDBService deviceDBService) {
		this.deviceDBService = deviceDBService;
	}

	public SoftwareDBService getSoftwareDBService() {
		return softwareDBService;
	}

	public void setSoftwareDBService(SoftwareDBService softwareDBService) {
		this.softwareDBService = softwareDBService;
	}

    public CoreServerAlarmService getCoreServerAlarmService() {
        return alarmService;
    }

    /**
     * The alarm service receives every alarm gathered in one run as a single call.
     */
    public void setCoreServerAlarmService(CoreServerAlarmService alarmService) {
        this.alarmService = alarmService;
    }

    public CoreServerCommonService getCoreServerCommonService() {
        return commonService;
    }

    /**
     * The common service decides for each device and monitor pair whether an alarm is raised.
     */
    public void setCoreServerCommonService(CoreServerCommonService commonService) {
        this.commonService = commonService;
    }
}
