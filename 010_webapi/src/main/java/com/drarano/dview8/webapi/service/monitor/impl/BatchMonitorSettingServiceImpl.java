/*
 * Applies one batch change to the monitor settings of many devices: a category's monitoring switch
 * or polling interval, or the monitoring switch of selected ports. Each public method checks
 * visitor access, returns false when the needed input is missing, and otherwise runs the same
 * order of steps. First it groups the change per probe and pushes it through
 * deviceMonitorSettingMgr. Only the devices that made it into a push are then written to the
 * database, and their DEVICE_MONITOR_SETTING caches are refreshed. If no device resolves to a
 * probe, a ServiceException is thrown before anything is pushed or stored.
 */
package com.drarano.dview8.webapi.service.monitor.impl;

import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.enums.CacheTypeEnum;
import com.drarano.dview8.common.model.alarm.PortDevicesRef;
import com.drarano.dview8.common.model.monitor.DeviceMonitorSetting;
import com.drarano.dview8.common.model.monitor.GeneralMonitorSetting;
import com.drarano.dview8.common.model.monitor.GeneralSettingBasic;
import com.drarano.dview8.common.model.monitor.PortMonitorSetting;
import com.drarano.dview8.common.model.monitor.PortSettingBasic;
import com.drarano.dview8.common.model.monitor.RealDeviceMonitor;
import com.drarano.dview8.common.model.monitor.RealDeviceMonitors;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.monitor.DeviceMonitorSettingDBService;
import com.drarano.dview8.webapi.dto.input.monitor.MonitorSettingsInDto;
import com.drarano.dview8.webapi.service.alarm.impl.BatchSettingMgr;
import com.drarano.dview8.webapi.service.monitor.BatchMonitorSettingService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.WebApiUtils;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * getUserId, used by every access check below, is not declared here and comes from a supertype.
 */
@Service
public class BatchMonitorSettingServiceImpl extends AbstractAuthorityService implements BatchMonitorSettingService {
	
	private static final Logger log = LoggerFactory.getLogger(BatchMonitorSettingServiceImpl.class);
	
	/**
	 * Resolves the localized "devices.not.managed" message for the exception thrown when no device
	 * has a probe.
	 */
	@Autowired
	private MessageSource messageSource;
	
	@Autowired
	private DeviceMonitorSettingDBService deviceMonitorSettingDBService;
	
	/**
	 * Resolves each device's probe and monitor template ids and sends the per-probe batches.
	 */
	@Autowired
	private DeviceMonitorSettingMgr deviceMonitorSettingMgr;
	
	/**
	 * Expands a port reference's ifIndex value into a list of interface indexes, and loads the
	 * device settings that are already stored.
	 */
	@Autowired
	private BatchSettingMgr batchSettingMgr;
	
	@Autowired
	private WebApiUtils webApiUtils;
	
	@Autowired
	private SystemInfoConfig systemInfoConfig;
	
	/**
	 * Passes a null interval, so only the switch changes. True means the push and the store ran,
	 * not that every device changed, because devices without a probe or template are skipped.
	 */
	@Override
	public boolean modifyGeneralSwitches(MonitorSettingsInDto inDto) throws Exception {
		// The access check runs before the input is looked at, so it applies even to requests that
		// would return false.
		Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
		
		if (null != inDto && !Utils.isEmpty(inDto.getDeviceIds()) && null != inDto.getIsOpen()) {
			this.modifyGeneralSettings(inDto.getDeviceIds(), inDto.getCategoryId(), inDto.getIsOpen(), null);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Same flow as modifyGeneralSwitches, but isOpen is passed as null, so only the interval
	 * changes.
	 */
	@Override
	public boolean modifyGeneralIntervals(MonitorSettingsInDto inDto) throws Exception {
		
		Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
		
		if (null != inDto && !Utils.isEmpty(inDto.getDeviceIds()) && null != inDto.getInterval()) {
			this.modifyGeneralSettings(inDto.getDeviceIds(), inDto.getCategoryId(), null, inDto.getInterval());
			return true;
		}
		
		return false;
	}
	
	/**
	 * Works from portDevicesRefs instead of deviceIds. The categoryId in the input is not used on
	 * this path.
	 */
	@Override
	public boolean modifyPortSwitches(MonitorSettingsInDto inDto) throws Exception {
		
		Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
		
		if (null != inDto && !Utils.isEmpty(inDto.getPortDevicesRefs()) && null != inDto.getIsOpen()) {
			this.modifyDeviceSettings(inDto.getPortDevicesRefs(), inDto.getIsOpen());
			return true;
		}
		
		return false;
	}
	
	private void modifyGeneralSettings(List<String> deviceIds, String categoryId, Boolean isOpen, Integer interval)
			throws Exception {
		
		// Reassigning deviceIds keeps the database write and the cache refresh limited to devices
		// that were actually pushed.
		deviceIds = this.push2CoreServer(deviceIds, categoryId, isOpen, interval);
		
		GeneralMonitorSetting model = new GeneralMonitorSetting();
		model.setIsOpen(isOpen);
		model.setInterval(interval);
		
		deviceMonitorSettingDBService.modifyGeneralMonitorSetting(null, deviceIds, categoryId, model);
		
		// update caches.
		webApiUtils.updateCSCaches(deviceIds, CacheTypeEnum.DEVICE_MONITOR_SETTING);
	}
	
	/**
	 * Merges into the stored port list instead of replacing it. Only ports whose ifIndex was
	 * requested get the new isOpen, and the whole list is then written back.
	 */
	private void modifyDeviceSettings(List<PortDevicesRef> refs, boolean isOpen) throws Exception {
		
		// Keys are the pushed devices and values their interface indexes. Because HashMultimap
		// keeps distinct values, an index requested twice for one device is kept once.
		Multimap<String, Integer> deviceId2IfIndexes = this.push2CoreServer(refs, isOpen);
		
		List<String> deviceIds = new ArrayList<>();
		deviceIds.addAll(deviceId2IfIndexes.keySet());
		Map<String, DeviceMonitorSetting> deviceId2Setting = batchSettingMgr.getDeviceId2MonitorSetting(deviceIds,
				"deviceId", "portMonitorSettings");
		
		// The probes have already received the push at this point, yet returning here skips both
		// the database write and the cache refresh.
		if (Utils.isEmpty(deviceId2Setting)) {
			log.error("DeviceMonitorSettings do not exist.{}", deviceIds);
			return;
		}
		
		for (String deviceId : deviceIds) {
			
			DeviceMonitorSetting setting = deviceId2Setting.get(deviceId);
			// A missing setting or an empty port list only skips that device. The other devices
			// are still written.
			if (null != setting && !Utils.isEmpty(setting.getPortMonitorSettings())) {
				
				// filter port monitor settings need to modify.
				List<Integer> ifIndexes = new ArrayList<>();
				// Example: the refs expand to indexes [1,2] and the stored ports are 1, 2 and 3;
				// ports 1 and 2 get isOpen while port 3 keeps its value.
				ifIndexes.addAll(deviceId2IfIndexes.get(deviceId));
				List<PortMonitorSetting> portMonitorSettings = setting.getPortMonitorSettings();
				for (PortMonitorSetting item : portMonitorSettings) {
					// Stored ports with a null ifIndex never match and are written back unchanged.
					if (null != item.getIfIndex() && ifIndexes.contains(item.getIfIndex())) {
						item.setIsOpen(isOpen);
					}
				}
				
				deviceMonitorSettingDBService.initPortMonitorSettings(deviceId, portMonitorSettings);
				
			} else {
				log.error("DeviceMonitorSetting dose not exist or it has not portMonitorSettings.{}", deviceId);
			}
		}
		
		// update caches.
		webApiUtils.updateCSCaches(deviceIds, CacheTypeEnum.DEVICE_MONITOR_SETTING);
	}
	
	/**
	 * Builds one RealDeviceMonitors per probe, marked as a batch. Each device gets one
	 * RealDeviceMonitor holding a single GeneralSettingBasic for the category's template. Example:
	 * A and B on probe P1, C on P2 and D with no probe give two pushes and return [A,B,C]. Pushes
	 * start only after the loop, so the empty-map exception leaves every probe untouched.
	 */
	private List<String> push2CoreServer(List<String> deviceIds, String categoryId, Boolean isOpen, Integer interval)
			throws Exception {
		
		List<String> rs = new ArrayList<>();
		
		Map<String, RealDeviceMonitors> probeId2Monitor = new HashMap<>();
		String probeId = null;
		String templateId = null;
		
		for (String deviceId : deviceIds) {
			
			probeId = deviceMonitorSettingMgr.getProbeIdByDeviceId(deviceId);
			if (Utils.isEmpty(probeId)) {
				log.error("The device(id:{}) dose not managed by probe.{}", deviceId);
				continue;
			}
			
			// 获取MonitorTemplateId。
			templateId = deviceMonitorSettingMgr.getMonitorTemplatorId(deviceId, categoryId);
			if (Utils.isEmpty(templateId)) {
				log.error("PushGeneralMonitorSetting2CoreServer failed, invalid MonitorTemplate.{},{}", deviceId,
						categoryId);
				continue;
			}
			
			RealDeviceMonitors deviceMonitors = probeId2Monitor.get(probeId);
			if (null == deviceMonitors) {
				deviceMonitors = new RealDeviceMonitors();
				probeId2Monitor.put(probeId, deviceMonitors);
				deviceMonitors.setMonitors(new ArrayList<>());
				
				deviceMonitors.setIsBatch(true);
			}
			
			List<RealDeviceMonitor> monitors = deviceMonitors.getMonitors();
			
			RealDeviceMonitor monitor = new RealDeviceMonitor();
			monitors.add(monitor);
			
			monitor.setDeviceId(deviceId);
			// Ids are kept in input order, and an id listed twice is added twice and gets two
			// monitors.
			rs.add(deviceId);
			
			List<GeneralSettingBasic> generalSettings = new ArrayList<>();
			monitor.setGeneralSettings(generalSettings);
			
			GeneralSettingBasic basic = new GeneralSettingBasic();
			generalSettings.add(basic);
			
			basic.setTemplateId(templateId);
			// Only the field given by the caller is set, so an interval-only change leaves isOpen
			// unset.
			if (null != isOpen) {
				basic.setIsOpen(isOpen);
			}
			if (null != interval) {
				basic.setInterval(interval);
			}
			
		}
		
		// An empty map means every device was skipped for having no probe or no template.
		if (Utils.isEmpty(probeId2Monitor)) {
			log.error("All devices are not managed by probe.");
			
			Locale locale = LocaleContextHolder.getLocale();
			String message = messageSource.getMessage("devices.not.managed", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "devices.not.managed", null);
		}
		
		// Probes are pushed one at a time in HashMap order. An exception from a push propagates,
		// so later probes and the database step are not reached.
		for (Map.Entry<String, RealDeviceMonitors> entry : probeId2Monitor.entrySet()) {
			deviceMonitorSettingMgr.pushRealDeviceMonitors(entry.getKey(), entry.getValue());
		}
		
		return rs;
	}
	
	/**
	 * Port variant: it needs no template. A device that appears in several refs gets a separate
	 * RealDeviceMonitor per ref, while its indexes collect under a single multimap key.
	 */
	private Multimap<String, Integer> push2CoreServer(List<PortDevicesRef> refs, boolean isOpen) throws Exception {
		
		Multimap<String, Integer> rs = HashMultimap.create();
		
		Map<String, RealDeviceMonitors> probeId2Monitor = new HashMap<>();
		String deviceId = null;
		String probeId = null;
		
		for (PortDevicesRef ref : refs) {
			
			deviceId = ref.getDeviceId();
			
			probeId = deviceMonitorSettingMgr.getProbeIdByDeviceId(deviceId);
			if (Utils.isEmpty(probeId)) {
				log.error("The device(id:{}) dose not managed by probe.", deviceId);
				continue;
			}
			
			RealDeviceMonitors deviceMonitors = probeId2Monitor.get(probeId);
			if (null == deviceMonitors) {
				deviceMonitors = new RealDeviceMonitors();
				probeId2Monitor.put(probeId, deviceMonitors);
				deviceMonitors.setMonitors(new ArrayList<>());
				
				deviceMonitors.setIsBatch(true);
			}
			
			List<RealDeviceMonitor> monitors = deviceMonitors.getMonitors();
			
			RealDeviceMonitor monitor = new RealDeviceMonitor();
			monitors.add(monitor);
			
			monitor.setDeviceId(deviceId);
			
			// Each expanded index becomes one PortSettingBasic with the requested isOpen.
			List<Integer> ifIndexes = batchSettingMgr.getIfIndexes(ref.getIfIndex());
			rs.putAll(deviceId, ifIndexes);
			
			List<PortSettingBasic> portSettings = new ArrayList<>();
			monitor.setPortSettings(portSettings);
			
			for (Integer ifIndex : ifIndexes) {
				
				PortSettingBasic basic = new PortSettingBasic();
				portSettings.add(basic);
				
				basic.setIfIndex(ifIndex);
				basic.setIsOpen(isOpen);
				
			}
		}
		
		if (Utils.isEmpty(probeId2Monitor)) {
			log.error("All devices are not managed by probe.");
			
			Locale locale = LocaleContextHolder.getLocale();
			String message = messageSource.getMessage("devices.not.managed", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "devices.not.managed", null);
		}
		
		for (Map.Entry<String, RealDeviceMonitors> entry : probeId2Monitor.entrySet()) {
			deviceMonitorSettingMgr.pushRealDeviceMonitors(entry.getKey(), entry.getValue());
		}
		
		return rs;
	}
	
}
