/*
 * Turns a batch of access-controller monitor items into per-access-point samples of received and
 * transmitted byte counters, derives byte rates, hands the samples to the cache and raises alarms.
 * handle looks up each item's cached template, and collectHours sends it either to the
 * monitor-value parser or to the script parser. Both parsers resolve each AP by MAC within the
 * controller's network, record the AP's template id and IP in the shared deviceIps and templateIds
 * maps, and keep only managed APs. fillSpeedsAndSave then adds rates, and handle's alarm loop
 * reads the two maps, so parsing must run before alarm building.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.monitor.APManaged;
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
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.wireless.APManagedDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliBytesHourDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A CoreServerJob whose content is a list of MonitorItem and whose result is always TRUE once
 * handle completes.
 */
public class ManagedAPWLANUtiliBytesJob extends CoreServerJob<List<MonitorItem>, Boolean> {
	
	private static final Logger logger = LoggerFactory.getLogger(ManagedAPWLANUtiliBytesJob.class);
	
	private CoreServerCacheService coreServerCacheService;
	private DeviceDBService deviceDBService;
	private WLANUtiliBytesHourDBService wlanUtiliBytesHourDBService;
	private APManagedDBService apManagedDBService;
	private CoreServerAlarmService coreServerAlarmService;
	private CoreServerCommonService coreServerCommonService;
	
	/**
	 * Both maps are keyed by AP device id. They are passed to findManageApMonTemplate for each
	 * resolved AP and read in handle's alarm loop; an AP with no IP or no template id there gets
	 * no alarm.
	 */
	private Map<String, String> deviceIps = new HashMap<String, String>();
	private Map<String, String> templateIds = new HashMap<String, String>();

	@Override
	public boolean check() {
		return Boolean.TRUE;
	}

	@Override
	public Boolean handle() {
		// Unchecked cast: the job content is assumed to be a list of MonitorItem.
		List<MonitorItem> monitorItems = (List<MonitorItem>) getJobContent();
		List<GeneralAlarmParam> alarmParams = new ArrayList<GeneralAlarmParam>();
		List<WLANUtiliBytesHour> wlanHours = new ArrayList<WLANUtiliBytesHour>();
		String deviceId;
		MonitorTemplate monitorTemplate = null;
		List<WLANUtiliBytesHour> hours = null;
		for (MonitorItem monitorItem : monitorItems) {
			deviceId = monitorItem.getDeviceId();
			// An item whose template is not cached, or whose template has no item definition, is
			// logged and skipped; collectHours relies on getMonitorItem being non-null.
			monitorTemplate = this.coreServerCacheService.getMonitorTemplate(monitorItem.getMonitorId());
			if (monitorTemplate == null) {
				logger.error("Invalid monitor template(id: {}) for the device(id: {})", monitorItem.getMonitorId(), deviceId);
				continue;
			}
			if (monitorTemplate.getMonitorItem() == null) {
				logger.error("Missing item field for the monitor template(id: {})", monitorItem.getMonitorId());
				continue;
			}
			// The result may be null or empty, for example when every row was rejected, and such
			// items add nothing.
			hours = collectHours(monitorItem, monitorTemplate);
			if (Utils.isEmpty(hours)) {
				continue;
			}
			wlanHours.addAll(hours);
		}
		
		// Runs before the alarm loop because it fills diff and speed fields on these same objects,
		// so the values passed to alarms carry them. The loop below still walks every collected
		// hour, including any that fillSpeedsAndSave did not pass on to the cache.
		fillSpeedsAndSave(wlanHours);
		String templateId, deviceIp;
		for (WLANUtiliBytesHour hour : wlanHours) {
			deviceId = hour.getDeviceId();
			deviceIp = deviceIps.get(deviceId);
			templateId = templateIds.get(deviceId);
			// Both values come from the maps filled during parsing; without them an alarm cannot
			// name the AP or its template.
			if (Utils.isEmpty(templateId) || Utils.isEmpty(deviceIp)) {
				continue;
			}
			// check if the alarm is set up
			if (!coreServerCommonService.isGeneratedMonitorAlarm(deviceId, templateId)) {
				continue;
			}
			GeneralAlarmParam alarmParam = new GeneralAlarmParam();
			alarmParam.setDeviceId(deviceId);
			alarmParam.setDeviceIp(deviceIp);
			// The alarm timestamp is the current time, not the sample's own createTimestamp.
			alarmParam.setCreateTimestamp(new Date().getTime());
			alarmParam.setTemplateId(templateId);
			List<Map<String, Object>> values = new ArrayList<Map<String, Object>>();
			// Each alarm parameter carries exactly one value map, the bean fields of a single
			// hour.
			values.add(StringUtils.bean2Map(hour));
			alarmParam.setValues(values);
			alarmParams.add(alarmParam);
		}
		if (!Utils.isEmpty(alarmParams)) {
			this.coreServerAlarmService.generateGeneralMonitorAlarms(alarmParams);
		}
		// The status counts input monitor items, including skipped ones, not the hours produced.
		this.getJob().setRunStatus(monitorItems.size() + " WlanUtiliBytes");
		
		return Boolean.TRUE;
	}

	/**
	 * Returns null when either argument is null. An empty OID expression means the template reads
	 * polled values; a non-empty one is treated as a script.
	 */
	private List<WLANUtiliBytesHour> collectHours(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
		List<WLANUtiliBytesHour> hourList = null;
		if (monitorItem == null || monitorTemplate == null) {
			return hourList;
		}
		if (Utils.isEmpty(monitorTemplate.getMonitorItem().getOidExpression())) {
			hourList = parseMonitorValueHours(monitorItem, monitorTemplate);
		}
		// Executing monitor script
		else {
			hourList = parseScriptHours(monitorItem, monitorTemplate);
		}
		
		return hourList;
	}

	/**
	 * Keys are looked up through CaseInsensitiveMap, so source data may use any letter case, e.g.
	 * "received".
	 */
	private static final String rxtxStatisticsEntryKey = "rxtxStatisticsEntry";
	private static final String wsManagedApMacAddressKey = "wsManagedAPMacAddress";
	private static final String transmittedKey = "Transmitted";
	private static final String receivedKey = "Received";
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private List<WLANUtiliBytesHour> parseMonitorValueHours(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
		List<WLANUtiliBytesHour> hourList = null;
		
		Map<String, Object> formatParams = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
		if (Utils.isEmpty(formatParams)) {
			return hourList;
		}
		Object object = formatParams.get("monitorValue");
		if (object == null || !(object instanceof Map)) {
			return hourList;
		}
		
		Map<String, Object> monitorValue = (Map<String, Object>) object;
		if (Utils.isEmpty(monitorValue)) {
			return hourList;
		}
		
		Map<String, Object> insensitiveMap = new CaseInsensitiveMap(monitorValue);
		List<Map<String, Object>> rxtxStatisticsEntryList = new ArrayList<Map<String, Object>>();
		
		// separate column lists, merged into entries by index
		if (insensitiveMap.get(wsManagedApMacAddressKey) != null && (insensitiveMap.get(receivedKey) != null || insensitiveMap.get(transmittedKey) != null)) {
			List<Map<String, Object>> wsManagedAPMacAddressList = (List<Map<String, Object>>) insensitiveMap.get(wsManagedApMacAddressKey);
			List<Map<String, Object>> ReceivedList = (List<Map<String, Object>>) insensitiveMap.get(receivedKey);
			List<Map<String, Object>> TransmittedList = (List<Map<String, Object>>) insensitiveMap.get(transmittedKey);
			// The MAC list sets the row count. Example: with 3 MACs and 2 Received entries, row 3
			// gets Received 0, and rows whose MAC is null are dropped.
			int size = wsManagedAPMacAddressList.size();
			for (int i = 0; i < size; i ++) {
				// Each column element is itself a map holding its value under the column's own
				// key.
				Object object2 = new CaseInsensitiveMap(wsManagedAPMacAddressList.get(i)).get(wsManagedApMacAddressKey);
				if (object2 != null) {
					Map<String, Object> singleUtiliBytesMap = new HashMap<String, Object>();
					singleUtiliBytesMap.put(wsManagedApMacAddressKey, object2);
					if (!Utils.isEmpty(ReceivedList) && ReceivedList.size() > i) {
						singleUtiliBytesMap.put(receivedKey, new CaseInsensitiveMap(ReceivedList.get(i)).get(receivedKey));
					} else {
						singleUtiliBytesMap.put(receivedKey, 0);
					}
					if (!Utils.isEmpty(TransmittedList) && TransmittedList.size() > i) {
						singleUtiliBytesMap.put(transmittedKey, new CaseInsensitiveMap(TransmittedList.get(i)).get(transmittedKey));
					} else {
						singleUtiliBytesMap.put(transmittedKey, 0);
					}
					rxtxStatisticsEntryList.add(singleUtiliBytesMap);
				}
			}
			
			
		// whole statistics table entries
		} else if (insensitiveMap.get(rxtxStatisticsEntryKey) != null) {
			List<Map<String, Object>> utilibytes = (List<Map<String, Object>>) insensitiveMap.get(rxtxStatisticsEntryKey);
			if (Utils.isEmpty(utilibytes)) {
				return hourList;
			}
			rxtxStatisticsEntryList.addAll(utilibytes);
		}
		String deviceId = monitorItem.getDeviceId();
		// Every hour from one item shares the item's timestamp.
		Date createTime = new Date(monitorItem.getTimestamp());
		
		hourList = new ArrayList<WLANUtiliBytesHour>();
		
		Map<String, Object> singleUtiliBytesMap2;
		WLANUtiliBytesHour singleHour;
		Object receivedValue, transmittedValue, wsManagedAPMacAddress;
		Device managedAPDevice = null;
		APManaged apManaged = null;

		for (Map<String, Object> singleUtiliBytes : rxtxStatisticsEntryList) {
			if (Utils.isEmpty(singleUtiliBytes)) {
				continue;
			}
			singleUtiliBytesMap2 = new CaseInsensitiveMap(singleUtiliBytes);
			wsManagedAPMacAddress = singleUtiliBytesMap2.get(wsManagedApMacAddressKey);
			receivedValue = singleUtiliBytesMap2.get(receivedKey);
			transmittedValue = singleUtiliBytesMap2.get(transmittedKey);
			
			if (wsManagedAPMacAddress == null) {
				logger.error("Invalid wsManagedAPMacAddress for the ManagedAPWLANUtiliBytes(value: {})", wsManagedAPMacAddress);
				continue;
			}
			
			// The numeric check guards the Double.valueOf calls further down; a row failing it is
			// logged and skipped rather than stored.
			if (receivedValue == null || !Utils.isNumeric(receivedValue.toString())) {
				logger.error("Invalid Received for the ManagedAPWLANUtiliBytes(value: {})", receivedValue);
				continue;
			}
			if (transmittedValue == null || !Utils.isNumeric(transmittedValue.toString())) {
				logger.error("Invalid Transmitted for the ManagedAPWLANUtiliBytes(value: {})", transmittedValue);
				continue;
			}
			
			singleHour = new WLANUtiliBytesHour();
			// The MAC is trimmed before the lookup; no matching AP in the controller's network
			// discards the row.
			managedAPDevice = this.findApDevice(deviceId, wsManagedAPMacAddress.toString().trim());
			if (managedAPDevice == null) {
				logger.warn("Can't find the managed AP by MAC, Discard the WLANBytes data.(acDeviceId: {}, apMac: {})", deviceId, wsManagedAPMacAddress.toString().trim());
				continue;
			}
			
			// Called before the managed-status check, so the maps get entries even for APs skipped
			// just below as unmanaged.
			this.coreServerCommonService.findManageApMonTemplate(managedAPDevice, "WLANUtilizationBytes", templateIds, deviceIps);
			
			// Looks up the AC-to-AP relation by controller id and AP id, requesting only the apMac
			// and mnged fields; rows for missing or unmanaged relations are dropped.
			apManaged = this.apManagedDBService.queryByAPIdOrSwitchId(deviceId, managedAPDevice.getId(), new String[] {"apMac", "mnged"});
			if (apManaged == null || !apManaged.isMnged()) {
				logger.warn("Invalid AP managed status by AC(acDeviceId: {},apId:{}, apMac: {})", deviceId, managedAPDevice.getId(), wsManagedAPMacAddress.toString().trim());
				continue;
			}
			
			singleHour.setCreateTime(createTime);
			singleHour.setCreateTimestamp(createTime.getTime());
			// The hour belongs to the AP's device id, not the controller's; fillSpeedsAndSave and
			// the alarm loop key on it.
			singleHour.setDeviceId(managedAPDevice.getId());
			singleHour.setTxBytes(Double.valueOf(transmittedValue.toString()));
			singleHour.setRxBytes(Double.valueOf(receivedValue.toString()));
			hourList.add(singleHour);
		}	
		
		return hourList;
	}

	/**
	 * The script receives the scriptVariable map from formatParams. A single map result becomes
	 * one row, a list is used as is, and any other result is logged and yields null. The row
	 * checks match parseMonitorValueHours.
	 */
	private List<WLANUtiliBytesHour> parseScriptHours(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
		List<WLANUtiliBytesHour> hourList = null;
		String deviceId = monitorItem.getDeviceId();
		MonitorTemplateItem monitorItemTemplate = monitorTemplate.getMonitorItem();
		Map<String, Object> formatParams = MonitorDataParser.formatParams(monitorItem, monitorTemplate);		
		// A missing or non-map scriptVariable returns null before any script runs.
		Object object = formatParams.get("scriptVariable");
		if (object == null || !(object instanceof Map)) {
			return hourList;
		}
		
		Map<String, String> scriptVariable = (Map<String, String>) object;
		object = MonitorDataParser.execMonitorScript(monitorItemTemplate.getOidExpression(), scriptVariable);
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> latests = new ArrayList<Map<String, Object>>();
		if (object instanceof Map) {
			latests.add((Map<String, Object>) object);
		} else if (object instanceof List) {
			latests = (List<Map<String, Object>>) object;
		} else {
			logger.error("The script execution results do not conform to the specified data structure for the ManagedAPWLANUtiliBytes");
		}
		
		if (Utils.isEmpty(latests)) {
			return hourList;
		}
		
		Date date = new Date(monitorItem.getTimestamp());

		hourList = new ArrayList<WLANUtiliBytesHour>();
		WLANUtiliBytesHour hour = null;
		Map<String, Object> latestUtilizationMap = null;

		Object receivedValue, transmittedValue, wsManagedAPMacAddress;
		Device managedAPDevice = null;
		APManaged apManaged = null;

		// Null rows in the script result are skipped without logging.
		for (Map<String, Object> latest : latests) {
			if (latest == null) {
				continue;
			}
			latestUtilizationMap = new CaseInsensitiveMap(latest);
			receivedValue = latestUtilizationMap.get(receivedKey);
			transmittedValue = latestUtilizationMap.get(transmittedKey);
			wsManagedAPMacAddress = latestUtilizationMap.get(wsManagedApMacAddressKey);
			
			if (wsManagedAPMacAddress == null) {
				logger.error("Invalid wsManagedAPMacAddress for the ManagedAPWLANUtiliBytes(value: {})", wsManagedAPMacAddress);
				continue;
			}
			
			if (receivedValue == null || !Utils.isNumeric(receivedValue.toString())) {
				logger.error("Invalid Received for the ManagedAPWLANUtiliBytes(value: {})", receivedValue);
				continue;
			}
			if (transmittedValue == null || !Utils.isNumeric(transmittedValue.toString())) {
				logger.error("Invalid Transmitted for the ManagedAPWLANUtiliBytes(value: {})", transmittedValue);
				continue;
			}
			
			hour = new WLANUtiliBytesHour();
			managedAPDevice = this.findApDevice(deviceId, wsManagedAPMacAddress.toString().trim());
			if (managedAPDevice == null) {
				logger.warn("Can't find the managed AP by MAC, Discard the WLANBytes data.(acDeviceId: {}, apMac: {})", deviceId, wsManagedAPMacAddress.toString().trim());
				continue;
			}
			
			this.coreServerCommonService.findManageApMonTemplate(managedAPDevice, "WLANUtilizationBytes", templateIds, deviceIps);
			
			apManaged = this.apManagedDBService.queryByAPIdOrSwitchId(deviceId, managedAPDevice.getId(), new String[] {"apMac", "mnged"});
			if (apManaged == null || !apManaged.isMnged()) {
				logger.warn("Invalid AP managed status by AC(acDeviceId: {},apId:{}, apMac: {})", deviceId, managedAPDevice.getId(), wsManagedAPMacAddress.toString().trim());
				continue;
			}
			
			hour.setRxBytes(Double.valueOf(receivedValue.toString()));
			hour.setTxBytes(Double.valueOf(transmittedValue.toString()));
			hour.setCreateTime(date);
			hour.setCreateTimestamp(date.getTime());
			// This hour is stored under the found AP's id.
			hour.setDeviceId(managedAPDevice.getId());
			hourList.add(hour);
		}

		return hourList;
	}
	
	/**
	 * For each hour it reads the AP's latest stored sample and computes counter differences and
	 * per-second rates. Hours with no stored predecessor are kept without rates. The kept hours go
	 * to the cache under the managed-AP WLAN bytes category; nothing is written to the database
	 * here.
	 */
	private void fillSpeedsAndSave(List<WLANUtiliBytesHour> newHours) {
		if (Utils.isEmpty(newHours)) {
			return;
		}
		// 历史数据
		WLANUtiliBytesHour latest = null;
		double received = 0, transmitted = 0, receivedSpeed = 0, transmittedSpeed = 0;
		long milliseconds = 0;
		List<WLANUtiliBytesHour> filterHours = new ArrayList<WLANUtiliBytesHour>();
		String deviceId = null;
		for (WLANUtiliBytesHour hour : newHours) {
			if (hour == null) {
				continue;
			}
			deviceId = hour.getDeviceId();
			// Each hour is compared with stored data only, so two hours for the same AP in one
			// batch both use the same previous sample.
			latest = this.wlanUtiliBytesHourDBService.queryLatest(deviceId);
			if (latest == null) {
				filterHours.add(hour);
				continue;
			}
			
			received = hour.getRxBytes() - latest.getRxBytes();
			transmitted = hour.getTxBytes() - latest.getTxBytes();
			milliseconds = hour.getCreateTimestamp() - latest.getCreateTimestamp();
			// Intervals of at most one second, including older or equal timestamps, are dropped as
			// out of order and reach neither the cache nor any later comparison.
			if (milliseconds <= 1000) {
				logger.debug("Disordered monitoring data of ManagedAPWLANUtiliBytes for the device(id: {})", deviceId);
				continue;
			}
			// A negative difference, as after a counter reset, becomes 0 and yields a zero rate
			// instead of a negative one.
			if (received < 0) {
				received = 0;
			}
			
			if (transmitted < 0) {
				transmitted = 0;
			}
			
			// Bytes per second. Example: Received moves from 5,000,000 to 5,600,000 over 300,000
			// ms, giving 600,000 × 1000 / 300,000 = 2,000.
			receivedSpeed = received * 1000 / milliseconds;
			transmittedSpeed = transmitted * 1000 / milliseconds;
			
			hour.setReceivedDiff(received);
			hour.setTransmittedDiff(transmitted);
			hour.setTimestampDiff(milliseconds);
			hour.setRxSpeed(receivedSpeed);
			hour.setTxSpeed(transmittedSpeed);
			filterHours.add(hour);
		}
		
		this.coreServerCacheService.putMonitorResultData(MonitorCategoryEnum.MANAGED_AP_WLAN_UTILI_BYTES.getValue(), filterHours);
	}
	
	/**
	 * Resolves an AP by MAC within the network of its controller. Returns null when either id is
	 * empty, when the controller is missing or has no network id, or when no device matches.
	 */
	private Device findApDevice(String acDeviceId, String apMac) {
		Device apDevice = null;
		if (Utils.isEmpty(acDeviceId) || Utils.isEmpty(apMac)) {
			return null;
		}
		
		// An empty field array is passed as the field selection for this query.
		Device acDevice = deviceDBService.queryDeviceById(acDeviceId, new String[0]);
		if (acDevice == null || Utils.isEmpty(acDevice.getNetworkId())) {
			logger.error("Invalid AC device(deviceId: {})", acDeviceId);
			return apDevice;
		}
		
		String networkId = acDevice.getNetworkId();
		apDevice = this.deviceDBService.queryByMacAndNetId(apMac, networkId);
		
		return apDevice;
	}

	@Override
	public void postHandle(Boolean t) {
		
	}

	/**
	 * The services are supplied through these accessors. handle uses each of them without null
	 * checks, the alarm service only when alarm parameters exist, so each must be set before the
	 * job runs.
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

	public WLANUtiliBytesHourDBService getWlanUtiliBytesHourDBService() {
		return wlanUtiliBytesHourDBService;
	}

	public void setWlanUtiliBytesHourDBService(WLANUtiliBytesHourDBService wlanUtiliBytesHourDBService) {
		this.wlanUtiliBytesHourDBService = wlanUtiliBytesHourDBService;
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
