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

public class DHCPStatusJob extends CoreServerJob<List<MonitorItem>, Boolean> {
	private static final Logger logger = LoggerFactory.getLogger(DHCPStatusJob.class);
	
	/**
	 * The key is read from the value result and used in alarm maps; the script path reads the
	 * label, which holds the same text.
	 */
	private final static String dhcpStatusKey = "dhcpStatus";
	private final static String dhcpStatusLabel = "dhcpStatus";
	
	private CoreServerCacheService cacheService;
	private DeviceDBService deviceDBService;
	private CoreServerAlarmService alarmService;
	private CoreServerCommonService commonService;
	
	@Override
	public boolean check() {
		return Boolean.TRUE;
	}

	@Override
	public Boolean handle() {
		List<MonitorItem> itemList = getJobContent();
		List<DeviceExtInfo> monitorList = new ArrayList<DeviceExtInfo>();
		List<GeneralAlarmParam> alarmParams = new ArrayList<GeneralAlarmParam>();
		GeneralAlarmParam alarmParam = null;
		// One timestamp is shared by every alarm in this batch.
		Date currentTime = new Date();
		Map<String, String> dhcpStatusMap = null;
		
		for(MonitorItem i : itemList) {
			String monitorId = i.getMonitorId();
			String deviceId = i.getDeviceId();
			
			MonitorTemplate mt = cacheService.getMonitorTemplate(monitorId);
			if(mt == null) {
				logger.error("Invalid monitor template(id: {}) for the device(id: {})", monitorId, deviceId);
				continue;
			}
			
			if(mt.getMonitorItem() == null) {
				logger.error("Missing item field for the monitor template(id: {})", monitorId);
				continue;
			}
			
			// Null means the params or results were unusable; the device then adds neither a
			// result nor an alarm.
			DeviceExtInfo dhcpInfo = resolveDhcpInfo(i, mt);
			if(dhcpInfo == null) {
				continue;
			}
			
			monitorList.add(dhcpInfo);
			boolean needGenerated = commonService.isGeneratedMonitorAlarm(deviceId, monitorId);
			if(needGenerated) {
				alarmParam = new GeneralAlarmParam();
				alarmParam.setDeviceId(deviceId);
				alarmParam.setDeviceIp(i.getDeviceIp());
				alarmParam.setCreateTimestamp(currentTime.getTime());
				alarmParam.setTemplateId(monitorId);
				List<Map<String, String>> values = new ArrayList<Map<String, String>>();
				dhcpStatusMap = new HashMap<String, String>();
				// The status may be null when the key was present without usable rows; the alarm
				// map then holds a null value.
				dhcpStatusMap.put(dhcpStatusKey, dhcpInfo.getDhcpStatus());
				values.add(dhcpStatusMap);
				alarmParam.setValues(values);
				alarmParams.add(alarmParam);
			}
		}

		// Results are stored even when every item was skipped, so the list can be empty.
		cacheService.putMonitorResultData(MonitorCategoryEnum.DHCP_STATUS.getValue(), monitorList);
		if(!Utils.isEmpty(alarmParams))
			alarmService.generateGeneralMonitorAlarms(alarmParams);
		// Counts all items received, skipped ones included; e.g. 5 items give "5 DHCP".
		getJob().setRunStatus(itemList.size() + " DHCP");
		return Boolean.TRUE;
	}

	@Override
	public void postHandle(Boolean obj) {
		
	}
	
	private DeviceExtInfo resolveDhcpInfo(MonitorItem m, MonitorTemplate t) {
		if(m == null || t == null)
			return null;
		
		MonitorTemplateItem monitorItem = t.getMonitorItem();	
		if(Utils.isEmpty(monitorItem.getOidExpression())) {
			//template defined oid by 'value'
			return parseDhcpInfoFromValue(m, t);
		} else {
			//template defined oid by 'script'
			return parseDhcpInfoFromScript(m, t);
		}
	}
	
	/**
	 * Wraps the "monitorValue" map in a CaseInsensitiveMap, so a top-level "DHCPStatus" key also
	 * matches. The device counts as supporting DHCP whenever the key exists. The status comes from
	 * the rows' own dhcpStatus field, looked up case-sensitively, and the last non-null row wins:
	 * [{"dhcpStatus":"1"},{"dhcpStatus":"2"}] gives "2".
	 */
	private DeviceExtInfo parseDhcpInfoFromValue(MonitorItem mi, MonitorTemplate t) {
		DeviceExtInfo dhcpInfo = null;
		Map<String, Object> execParams = MonitorDataParser.formatParams(mi, t);
		if(Utils.isEmpty(execParams))
			return dhcpInfo;
		
		Object rsObj = execParams.get("monitorValue");
		if(rsObj == null || !(rsObj instanceof Map)) 
			return dhcpInfo;
		
		@SuppressWarnings("unchecked")
		Map<String, Object> rsMap = (Map<String, Object>)rsObj;
		if(Utils.isEmpty(rsMap))
			return dhcpInfo;
		
		CaseInsensitiveMap rsMap2 = new CaseInsensitiveMap(rsMap);
		dhcpInfo = new DeviceExtInfo();
		dhcpInfo.setDeviceId(mi.getDeviceId());
		dhcpInfo.setSupportDHCP(false);
		if(rsMap2.containsKey(dhcpStatusKey)) {
			dhcpInfo.setSupportDHCP(true);
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> rs = (List<Map<String, Object>>)rsMap2.get(dhcpStatusKey);
			if(!Utils.isEmpty(rs)) {
				for(Map<String, Object> r : rs) {
					if(r == null || r.get(dhcpStatusKey) == null) 
						continue;
					
					dhcpInfo.setDhcpStatus(r.get(dhcpStatusKey).toString());
				}
			}
		}
		return dhcpInfo;
	}
	
	/**
	 * Runs the template's oid expression as a script with the "scriptVariable" params. A Map
	 * result becomes one row and a List result a row list; anything else is logged and returns
	 * null. Any row holding the label marks DHCP as supported, and each non-null status overwrites
	 * the last. Key lookups are case-sensitive here, unlike the value path.
	 */
	private DeviceExtInfo parseDhcpInfoFromScript(MonitorItem mi, MonitorTemplate t) {
		DeviceExtInfo dhcpInfo = null;
		MonitorTemplateItem monitorItem = t.getMonitorItem();
		Map<String, Object> execParams = MonitorDataParser.formatParams(mi, t);
		if(execParams == null)
			return dhcpInfo;
		
		Object srvObj = execParams.get("scriptVariable");
		if(srvObj == null || !(srvObj instanceof Map)) 
			return dhcpInfo;
		
		@SuppressWarnings("unchecked")
		Map<String, Object> scriptVariable = (Map<String, Object>)srvObj;
		Object scriptResult = MonitorDataParser.execMonitorScript(monitorItem.getOidExpression(), scriptVariable);
		
		List<Map<String, Object>> rs = null;
		if(scriptResult instanceof Map) {
			@SuppressWarnings("unchecked")
			Map<String, Object> rsMap = (Map<String, Object>)scriptResult;
			rs = new ArrayList<Map<String, Object>>();
			rs.add(rsMap);
		} else if(scriptResult instanceof List) {
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> rsList = (List<Map<String, Object>>)scriptResult;
			rs = rsList;
		} else {
			logger.error("The script execution results do not conform to the specified data structure for the DHCPStatus");
		}

		// An empty or unusable script result yields null, so the device is skipped.
		if(Utils.isEmpty(rs))
			return dhcpInfo;
		
		dhcpInfo = new DeviceExtInfo();
		dhcpInfo.setDeviceId(mi.getDeviceId());
		dhcpInfo.setSupportDHCP(false);
		for(Map<String, Object> r : rs) {
			if(r == null) {
				continue;
			}
			if(r.containsKey(dhcpStatusLabel)) {
				dhcpInfo.setSupportDHCP(true);
				if(r.get(dhcpStatusLabel) != null) 
					dhcpInfo.setDhcpStatus(r.get(dhcpStatusLabel).toString());
			}
		}
		return dhcpInfo;
	}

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

	public CoreServerAlarmService getCoreServerAlarmService() {
		return alarmService;
	}

	public void setCoreServerAlarmService(CoreServerAlarmService alarmService) {
		this.alarmService = alarmService;
	}

	public CoreServerCommonService getCoreServerCommonService() {
		return commonService;
	}

	public void setCoreServerCommonService(CoreServerCommonService commonService) {
		this.commonService = commonService;
	}
}
