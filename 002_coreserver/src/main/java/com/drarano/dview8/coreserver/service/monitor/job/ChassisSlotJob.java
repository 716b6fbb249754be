/*
 * Collects chassis slot data for a batch of monitor items and publishes it to the core server
 * cache under the chassis-slot category. For each item, handle looks up its monitor template in
 * the cache. Depending on whether the template item has an expression, collectSlots builds slots
 * either from SNMP values prepared by MonitorDataParser.formatParams or from the result of running
 * that expression as a script. The SNMP path also reads the device's control module LED records
 * from the database to find the master module's position, and stores total flash on the slot at
 * that position. All slots and device ids from the batch go into one JSON object, which is cached
 * as a single-element list.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.monitor.ChassisControlModuleLED;
import com.drarano.dview8.common.model.monitor.ChassisSlot;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.monitor.ChassisControlModuleLEDDBService;
import com.drarano.dview8.database.service.monitor.ChassisSlotDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChassisSlotJob extends CoreServerJob<List<MonitorItem>, Boolean> {
	
	private final static Logger logger = LoggerFactory.getLogger(ChassisSlotJob.class);	
	
	/**
	 * Used both to read monitor templates in handle and to publish the combined result at the end
	 * of handle.
	 */
	private CoreServerCacheService coreServerCacheService;		
	private DeviceDBService deviceDBService;
	/**
	 * Queried once per device in the SNMP path to find which control module is the master.
	 */
	private ChassisControlModuleLEDDBService chassisControlModuleLEDDBService;	
	private ChassisSlotDBService chassisSlotDBService;		
		
	@Override	
	public boolean check() {
		return true;
	}

	/**
	 * Skips null items, and skips items whose template or template item is missing after logging
	 * an error; skipped items add no device id. Always returns true, even when every item was
	 * skipped.
	 */
	@Override
	public Boolean handle() {			
		
		List<MonitorItem> monitorItems = getJobContent();  
		
		List<ChassisSlot> chassisSlots = new ArrayList<ChassisSlot>();
		List<String> deviceIds = new ArrayList<String>();		
			
		String monitorId = null;
		String deviceId = null;
		
		MonitorTemplate monitorTemplate = null;	
		
		List<ChassisSlot> chassisSlotItems = null;		
		
		for(MonitorItem monitorItem : monitorItems) {			
			
			if(monitorItem == null)
				continue;	
						
			monitorId = monitorItem.getMonitorId();		
			deviceId = monitorItem.getDeviceId();	
			
			// Templates come from the cache by monitor id, so an item whose template is not cached
			// is dropped for this run.
			monitorTemplate = coreServerCacheService.getMonitorTemplate(monitorId);	
			
			if(monitorTemplate == null) {
				logger.error("Invalid monitor template(id: {}) for the device(id: {})", new Object[] {monitorId, deviceId});
				continue;
			}		
			
			if(monitorTemplate.getMonitorItem() == null) {
				logger.error("Missing item field for the monitor template(id: {})", monitorId);
				continue;
			}	
			
			// May return null, for example when the script path gets no usable script result; the
			// empty check below covers that case.
			chassisSlotItems = collectSlots(monitorItem, monitorTemplate);	
			
			// The device id is recorded before the empty check, so a device that was polled but
			// yielded no slots still appears in deviceIds. Two items for the same device add its
			// id twice.
			deviceIds.add(deviceId);
			
			if(Utils.isEmpty(chassisSlotItems))
				continue;			
			
			chassisSlots.addAll(chassisSlotItems);			
		}		
		
		List<JSONObject> monitorResultDatas = new ArrayList<JSONObject>();
		
		// One object carries the ids and slots of every device in the batch; slots are not grouped
		// per device, but each slot carries its own device id.
		JSONObject monitorResultData = new JSONObject();
		monitorResultData.put("deviceIds", deviceIds);
		monitorResultData.put("values", chassisSlots);
		
		monitorResultDatas.add(monitorResultData);
		
		// The cache receives a list with exactly one element, keyed by the chassis-slot category
		// value.
		coreServerCacheService.putMonitorResultData(MonitorCategoryEnum.CHASSIS_SLOT.getValue(), monitorResultDatas);	
			
		// Counts every job item, including null and skipped ones. For example, five items with one
		// null still report "5 ChassisSlots".
		getJob().setRunStatus(monitorItems.size() + " ChassisSlots");
			
		return true;
	}
	
	/**
	 * Picks the parser by the template item's expression: a blank expression means SNMP values,
	 * otherwise the expression is run as a script. Returns null when any input or the template
	 * item is null.
	 */
	private List<ChassisSlot> collectSlots(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {		
		
		List<ChassisSlot> monitorDatas = null;
		
		if(monitorItem == null || monitorTemplate == null || monitorTemplate.getMonitorItem() == null) 
			return monitorDatas;
		
		if(Utils.isEmpty(monitorTemplate.getMonitorItem().getOidExpression())) {
			monitorDatas = parseSnmpSlots(monitorItem, monitorTemplate);
		} else {
			monitorDatas = parseScriptSlots(monitorItem, monitorTemplate);
		} 
				
		return monitorDatas;
	}
	
	/**
	 * Returns an empty list, never null, when params, monitorValue, or the slot entries are
	 * missing. Keys in monitorValue are matched without regard to case.
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	private List<ChassisSlot> parseSnmpSlots(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {				
		
		List<ChassisSlot> chassisSlots = new ArrayList<ChassisSlot>();		
		
		Map<String, Object> params = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
		
		if(Utils.isEmpty(params))
			return chassisSlots;	
		
		Object monitorValueObject = params.get("monitorValue");			
		
		if(monitorValueObject == null || !(monitorValueObject instanceof Map))
			return chassisSlots;		
	
		Map<String, Object> monitorValue = (Map<String, Object>) monitorValueObject;
		
		if(Utils.isEmpty(monitorValue))
			return chassisSlots;		
		
		CaseInsensitiveMap chassisSlotSnmpResults = new CaseInsensitiveMap(monitorValue);
		
		String deviceId = monitorItem.getDeviceId();
		
		Date createTime = null;
		Long createTimestamp = monitorItem.getTimestamp();
		
		// A timestamp of zero or below falls back to the current time, so every slot still gets a
		// creation time.
		if(createTimestamp > 0) {
			createTime = new Date(createTimestamp);		
		} else {
			createTime = new Date();
		}
		
		List<ChassisControlModuleLED> chassisControlModuleLEDs = null;
		
		Object chassisSlotInfoEntryObject = chassisSlotSnmpResults.get("chassisSlotInfoEntry");		
		Object chassisSlotTotalFlashObject = chassisSlotSnmpResults.get("chassisSlotTotalFlash");
		
		List<ChassisSlot> slots = parseSlotEntries(deviceId, createTime, chassisSlotInfoEntryObject);
		List<Integer> totalFlashs = parseTotalFlash(chassisSlotTotalFlashObject);
		
		// Takes the index of the first LED record that has master equal to 1 and a non-null index.
		// If none matches, control_module_idx stays -1 and no slot receives a total flash value.
		List<ChassisControlModuleLED> works = chassisControlModuleLEDDBService.queryByDeviceId(deviceId);		
		
		int control_module_idx = -1;
		
		if(!Utils.isEmpty(works)) {
			for(ChassisControlModuleLED work : works) {
				if(work == null ||work.getMaster() != 1 || work.getIndex() == null)
					continue;
				
				control_module_idx = work.getIndex();
				break;
			}
		}				
	
		// the total flash is set only on the slot of the master control module
		if(!Utils.isEmpty(totalFlashs)) {
			// The master index is used as a position in both the totalFlashs list and the slots
			// list, not matched against a slot's own index field. For example, with master index 2
			// and totalFlashs [512, null, 4096], slots.get(2) gets 4096/1024 = 4. The division is
			// integer division, so 1536 would give 1 before formatDouble. If the value at that
			// position is null, or slots is too short, no slot is updated.
			for(int i = 0; i < totalFlashs.size(); i++) {
				if(i == control_module_idx) {
					Integer totalFlash = totalFlashs.get(i);
					
					if(totalFlash == null)
						continue;
					
					if(!Utils.isEmpty(slots) && slots.size() > i) {
						ChassisSlot slot = slots.get(i);
						slot.setTotalFlash(Utils.formatDouble(totalFlash/1024, 0));
						break;
					}					
				}
			}
		}
		
		return slots;
	}
	
	/**
	 * Returns null, not an empty list, when scriptVariable is missing or the script result is
	 * neither a map nor a list. Callers must treat null as "no slots".
	 */
	@SuppressWarnings("unchecked")
	private List<ChassisSlot> parseScriptSlots(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {				
		
		List<ChassisSlot> monitorDatas = null;
		
		MonitorTemplateItem monitorTemplateItem = monitorTemplate.getMonitorItem();
		
		Map<String, Object> params = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
		
		Object scriptVariableObject = params.get("scriptVariable");			
		
		if(scriptVariableObject == null || !(scriptVariableObject instanceof Map))
			return monitorDatas;		
	
		Map<String, Object> scriptVariable = (Map<String, Object>) scriptVariableObject;					
		
		// The template item's expression is run as a script, with the script variables prepared by
		// formatParams.
		Object scriptResult = MonitorDataParser.execMonitorScript(monitorTemplateItem.getOidExpression(), scriptVariable);
		
		List<Map<String, Object>> scriptResultData = null;
		
		// A single map result is treated as one slot row; a list result is taken as the rows
		// directly.
		if(scriptResult instanceof Map) {
			scriptResultData = new ArrayList<Map<String, Object>>();
			scriptResultData.add((Map<String, Object>)scriptResult);
		} else if(scriptResult instanceof List) {
			scriptResultData = (List<Map<String, Object>>)scriptResult;
		} else {
			logger.error("The script execution results do not conform to the specified data structure for the ChassisSlot");
		}
		
		if(Utils.isEmpty(scriptResultData))
			return monitorDatas;
		
		String deviceId = monitorItem.getDeviceId();
		
		Date createTime = null;
		Long createTimestamp = monitorItem.getTimestamp();
		
		if(createTimestamp > 0) {
			createTime = new Date(createTimestamp);		
		} else {
			createTime = new Date();
		}
		
		monitorDatas = new ArrayList<ChassisSlot>();
		
		Object chassisSlotIndexObject = null;
		Object nmscardSlotNumberObject = null;
		Object chassisSlotModelObject = null;
		Object nmscardTypeObject = null;
		Object chassisSlotSerialNumberObject = null;
		Object chassisSlotHwVersionObject = null;
		Object chassisSlotRuntimeVersionObject = null;
		Object chassisSlotFirstMacAddressObject = null;
		Object chassisSlotNumberOfMacAddressObject = null;
		
		// Each row is mapped with the same field rules as parseSlotEntries, so slots from scripts
		// and from SNMP come out in the same shape.
		for(Map<String, Object> scriptResultDatas : scriptResultData) {		
						
			if(scriptResultDatas == null)
				continue;
			
			CaseInsensitiveMap monitorValue = new CaseInsensitiveMap(scriptResultDatas);
			
			chassisSlotIndexObject = monitorValue.get("chassisSlotIndex");				
			nmscardSlotNumberObject = monitorValue.get("nmscardSlotNumber");
			chassisSlotModelObject = monitorValue.get("chassisSlotModel");
			nmscardTypeObject = monitorValue.get("nmscardType");
			chassisSlotSerialNumberObject = monitorValue.get("chassisSlotSerialNumber");
			chassisSlotHwVersionObject = monitorValue.get("chassisSlotHwVersion");
			chassisSlotRuntimeVersionObject = monitorValue.get("chassisSlotRuntimeVersion");
			chassisSlotFirstMacAddressObject = monitorValue.get("chassisSlotFirstMacAddress");
			chassisSlotNumberOfMacAddressObject = monitorValue.get("chassisSlotNumberOfMacAddress");	
			
			ChassisSlot monitorData = new ChassisSlot();
		
			if(chassisSlotFirstMacAddressObject != null)
				monitorData.setFirstMacAddress(chassisSlotFirstMacAddressObject.toString());
			
			if(chassisSlotHwVersionObject != null)
				monitorData.setHwVersion(chassisSlotHwVersionObject.toString());
			
			if(chassisSlotIndexObject != null && Utils.isNumeric(chassisSlotIndexObject.toString()))	{
				monitorData.setIndex(Integer.parseInt(chassisSlotIndexObject.toString()));
			}
			
			// Runs after chassisSlotIndex, so a numeric nmscardSlotNumber overrides it. For
			// example, a row with chassisSlotIndex 3 and nmscardSlotNumber 5 ends with index 5.
			// Non-numeric values leave the index unset.
			if(nmscardSlotNumberObject != null && Utils.isNumeric(nmscardSlotNumberObject.toString()))	{
				monitorData.setIndex(Integer.parseInt(nmscardSlotNumberObject.toString()));
			}
					
			if(chassisSlotModelObject != null)
				monitorData.setModel(chassisSlotModelObject.toString());
			
			// Likewise, nmscardType overrides chassisSlotModel when both are present.
			if(nmscardTypeObject != null)
				monitorData.setModel(nmscardTypeObject.toString());
			
			if(chassisSlotNumberOfMacAddressObject != null && Utils.isNumeric(chassisSlotNumberOfMacAddressObject.toString()))	{
				monitorData.setNumberOfMacAddress(Integer.parseInt(chassisSlotNumberOfMacAddressObject.toString()));
			}
			
			if(chassisSlotRuntimeVersionObject != null)
				monitorData.setRuntimeVersion(chassisSlotRuntimeVersionObject.toString());
			
			if(chassisSlotSerialNumberObject != null)
				monitorData.setSerialNumber(chassisSlotSerialNumberObject.toString());	
			
			// All slots built from one monitor item share the same creation time.
			monitorData.setCreateTime(createTime);
			monitorData.setCreateTimestamp(createTime.getTime());
			
			monitorData.setDeviceId(deviceId);
			
			monitorDatas.add(monitorData);
		}	
		
		return monitorDatas;
	}
	
	/**
	 * Returns an empty list when the device id is blank or the entry object is null. A single map
	 * is wrapped as one row; an object that is neither a list nor a map gives no rows.
	 */
	@SuppressWarnings("unchecked")
	private List<ChassisSlot> parseSlotEntries(String deviceId, Date createTime, Object chassisSlotInfoEntryObject) {

		List<ChassisSlot> slots = new ArrayList<ChassisSlot>();
		
		if(Utils.isEmpty(deviceId) || chassisSlotInfoEntryObject == null)
			return slots;
		
		List<Object> chassisSlotInfoEntryList = new ArrayList<Object>();
		
		if(chassisSlotInfoEntryObject instanceof List) {
			chassisSlotInfoEntryList = (List<Object>)chassisSlotInfoEntryObject;
		} else if(chassisSlotInfoEntryObject instanceof Map) {
			chassisSlotInfoEntryList.add(chassisSlotInfoEntryObject);
		}
				
		ChassisSlot chassisSlot = null;
		
		Object chassisSlotIndexObject = null;
		Object nmscardSlotNumberObject = null;
		Object chassisSlotModelObject = null;
		Object nmscardTypeObject = null;
		Object chassisSlotSerialNumberObject = null;
		Object chassisSlotHwVersionObject = null;
		Object chassisSlotRuntimeVersionObject = null;
		Object chassisSlotFirstMacAddressObject = null;
		Object chassisSlotNumberOfMacAddressObject = null;
		
		for(Object slotObject : chassisSlotInfoEntryList) {			
			
			// Null, non-map, and empty elements are dropped. The result can then be shorter than
			// the raw entry list, which shifts the positions that parseSnmpSlots lines up with
			// totalFlashs.
			if(slotObject == null)
				continue;
			
			if(slotObject instanceof Map) {
				Map<String, Object> slotMap = (Map<String, Object>)slotObject;
				
				if(Utils.isEmpty(slotMap)) 
					continue;
				
				CaseInsensitiveMap chassisSlotObject = new CaseInsensitiveMap(slotMap);
				
				chassisSlotIndexObject = chassisSlotObject.get("chassisSlotIndex");				
				nmscardSlotNumberObject = chassisSlotObject.get("nmscardSlotNumber");
				chassisSlotModelObject = chassisSlotObject.get("chassisSlotModel");
				nmscardTypeObject = chassisSlotObject.get("nmscardType");
				chassisSlotSerialNumberObject = chassisSlotObject.get("chassisSlotSerialNumber");
				chassisSlotHwVersionObject = chassisSlotObject.get("chassisSlotHwVersion");
				chassisSlotRuntimeVersionObject = chassisSlotObject.get("chassisSlotRuntimeVersion");
				chassisSlotFirstMacAddressObject = chassisSlotObject.get("chassisSlotFirstMacAddress");
				chassisSlotNumberOfMacAddressObject = chassisSlotObject.get("chassisSlotNumberOfMacAddress");
				
				chassisSlot = new ChassisSlot();
			
				if(chassisSlotFirstMacAddressObject != null)
					chassisSlot.setFirstMacAddress(chassisSlotFirstMacAddressObject.toString());
				
				if(chassisSlotHwVersionObject != null)
					chassisSlot.setHwVersion(chassisSlotHwVersionObject.toString());
				
				if(chassisSlotIndexObject != null && Utils.isNumeric(chassisSlotIndexObject.toString()))	{
					chassisSlot.setIndex(Integer.parseInt(chassisSlotIndexObject.toString()));
				}
				
				// A numeric nmscardSlotNumber overrides chassisSlotIndex, and nmscardType below
				// overrides chassisSlotModel, as in the script path.
				if(nmscardSlotNumberObject != null && Utils.isNumeric(nmscardSlotNumberObject.toString()))	{
					chassisSlot.setIndex(Integer.parseInt(nmscardSlotNumberObject.toString()));
				}
						
				if(chassisSlotModelObject != null)
					chassisSlot.setModel(chassisSlotModelObject.toString());
				
				if(nmscardTypeObject != null)
					chassisSlot.setModel(nmscardTypeObject.toString());
				
				if(chassisSlotNumberOfMacAddressObject != null && Utils.isNumeric(chassisSlotNumberOfMacAddressObject.toString()))	{
					chassisSlot.setNumberOfMacAddress(Integer.parseInt(chassisSlotNumberOfMacAddressObject.toString()));
				}
				
				if(chassisSlotRuntimeVersionObject != null)
					chassisSlot.setRuntimeVersion(chassisSlotRuntimeVersionObject.toString());
				
				if(chassisSlotSerialNumberObject != null)
					chassisSlot.setSerialNumber(chassisSlotSerialNumberObject.toString());	
				
				// A slot is built only from the keys it finds; absent fields stay unset, but the
				// device id and creation time are always filled.
				chassisSlot.setCreateTime(createTime);
				chassisSlot.setCreateTimestamp(createTime.getTime());
				
				chassisSlot.setDeviceId(deviceId);
				
				slots.add(chassisSlot);
			}
		}
		
		return slots;
	}

	/**
	 * Builds one entry per map element, using null when totalFlash is missing or non-numeric, so
	 * positions stay aligned with the slot rows. For example, [{totalFlash: "2048"}, {totalFlash:
	 * "n/a"}] gives [2048, null]. A single map is wrapped as one element.
	 */
	@SuppressWarnings("unchecked")
	private List<Integer> parseTotalFlash(Object chassisSlotTotalFlashObject) {
		
		List<Integer> totalFlashs = new ArrayList<Integer>();
		
		if(chassisSlotTotalFlashObject == null)
			return totalFlashs;
		
		List<Object> chassisSlotTotalFlashList = new ArrayList<Object>();
		
		if(chassisSlotTotalFlashObject instanceof List) {
			chassisSlotTotalFlashList = (List<Object>)chassisSlotTotalFlashObject;
		} else if(chassisSlotTotalFlashObject instanceof Map) {
			chassisSlotTotalFlashList.add(chassisSlotTotalFlashObject);
		}
		
		Integer totalFlash = null;
		Object chassisSlotTotalFlashValueObject = null;
			
		for(Object chassisSlotTotalFlashEntryObject : chassisSlotTotalFlashList) {
			
			// Null and non-map elements are skipped without adding a null, unlike non-numeric
			// values; such elements shift the positions that follow.
			if(chassisSlotTotalFlashEntryObject == null || !(chassisSlotTotalFlashEntryObject instanceof Map))
				continue;
			
			Map<String, Object> chassisSlotTotalFlashEntryMap = (Map<String, Object>) chassisSlotTotalFlashEntryObject;
			
			if(Utils.isEmpty(chassisSlotTotalFlashEntryMap))
				continue;
			
			CaseInsensitiveMap chassisSlotTotalFlashEntry = new CaseInsensitiveMap(chassisSlotTotalFlashEntryMap);
			
			chassisSlotTotalFlashValueObject = chassisSlotTotalFlashEntry.get("totalFlash");
			
			if(chassisSlotTotalFlashValueObject != null && Utils.isNumeric(chassisSlotTotalFlashValueObject.toString())) {
				// Values are parsed as int, in the same units that parseSnmpSlots later divides by
				// 1024.
				totalFlash = Integer.valueOf(chassisSlotTotalFlashValueObject.toString());
				
				totalFlashs.add(totalFlash);
			} else {
				totalFlash = null;
				
				totalFlashs.add(null);
			}
		}
		
		return totalFlashs;
	}	
	
	/**
	 * No follow-up work is done; the result was already published to the cache inside handle.
	 */
	@Override
	public void postHandle(Boolean flag) {
	}

	public CoreServerCacheService getCoreServerCacheService() {
		return coreServerCacheService;
	}

	/**
	 * Dependencies are set through these setters. handle dereferences coreServerCacheService, and
	 * the SNMP path dereferences chassisControlModuleLEDDBService, so both must be set before the
	 * job runs.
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

	public ChassisControlModuleLEDDBService getChassisControlModuleLEDDBService() {
		return chassisControlModuleLEDDBService;
	}

	public void setChassisControlModuleLEDDBService(
			ChassisControlModuleLEDDBService chassisControlModuleLEDDBService) {
		this.chassisControlModuleLEDDBService = chassisControlModuleLEDDBService;
	}

	public ChassisSlotDBService getChassisSlotDBService() {
		return chassisSlotDBService;
	}

	public void setChassisSlotDBService(ChassisSlotDBService chassisSlotDBService) {
		this.chassisSlotDBService = chassisSlotDBService;
	}
}
