/*
 * Keeps the probe's in-memory view of monitored devices. buildMonitorTask turns managed devices
 * into MonitorDevice records and stores their SNMP credentials in CreditCache. addManagedDevices
 * filters incoming records and registers them in MonitorCache, along with IP, MAC and sysObjectId
 * lookup maps. The two real-device-monitor methods edit the template and port entries held inside
 * each cached device, so they affect only devices already registered there. All state sits in
 * caches reached through static accessors, which the monitor threads also read.
 */
package com.drarano.dview8.probe.service.monitor;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.device.BasicDevice;
import com.drarano.dview8.common.model.device.ManagedDevice;
import com.drarano.dview8.common.model.device.ManagedDevices;
import com.drarano.dview8.common.model.monitor.GeneralSettingBasic;
import com.drarano.dview8.common.model.monitor.PortSettingBasic;
import com.drarano.dview8.common.model.monitor.RealDeviceMonitor;
import com.drarano.dview8.common.model.monitor.RealDeviceMonitors;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.base.cache.CreditCache;
import com.drarano.dview8.probe.base.cache.MonitorCache;
import com.drarano.dview8.probe.model.monitor.MonitorDevice;
import com.drarano.dview8.probe.model.monitor.MonitorDevices;
import com.drarano.dview8.probe.model.monitor.MonitorEntry;
import com.drarano.dview8.probe.model.monitor.PortMonitorEntry;
import com.drarano.dview8.probe.service.trap.ProbeTrapCollectorProviderPro;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 监控服务接口实现类
 * 
 */
@Component
public class MonitorServiceImpl implements MonitorService {

	private static final Logger log = LoggerFactory.getLogger(MonitorServiceImpl.class);
	
	@Autowired
	private ProbeTrapCollectorProviderPro trapCollector;

	/**
	 * 添加待监控设备
	 * 
	 * @param task
	 * @param devices
	 * @return
	 */
	@Override
	public Result<MonitorDevices> addManagedDevices(Task task, MonitorDevices devices) {

		// A null task or device list fails with INVALID_VALUE before any cache change.
		if (null == devices || null == task) {
			log.error("checkElementAttr : null input");
			return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "null input", null);
		}

		// The check returns the same MonitorDevices object, with invalid devices removed from its
		// list.
		Result<MonitorDevices> rsCheck = checkElementAttr(task, devices);
		if (!rsCheck.isSuccess()) {
			log.error("addElement({}) : {}", devices.getClass().getSimpleName(), rsCheck.getMsg());
			return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, rsCheck.getMsg());
		}

		MonitorDevices newElement = rsCheck.getValue();
		// 添加监控设备（更新缓存中的待监控列表）
		Result<Void> rsDataStore = add2Cache(task, newElement);
		if (!rsDataStore.isSuccess()) {
			log.error("addElement({}) : {}", newElement.getClass().getSimpleName(), rsDataStore.getMsg());
			return Utils.failed(rsDataStore, null);
		}
		return Utils.success(newElement);
	}

	/**
	 * 检查输入是否完整
	 * 
	 * @param task
	 * @param attr
	 * @return
	 */
	private Result<MonitorDevices> checkElementAttr(Task task, MonitorDevices attr) {

		// The list is changed in place, so the caller's object loses dropped entries. A device is
		// dropped if its IP is null or neither IPv4 nor IPv6, or if its id or networkId is null;
		// only the first failing reason is logged.
		List<MonitorDevice> devicesInput = attr.getMonitorDevices();

		List<MonitorDevice> deviceDeletes = Lists.newArrayList();
		for (MonitorDevice device : devicesInput) {

			if (device.getIpAddr() == null || !(IpUtils.isIPAddress(device.getIpAddr()) || IpUtils.isIPV6Address(device.getIpAddr()))) {
				deviceDeletes.add(device);
				log.error("Device({}) IP is Null! -{}", device.getId(), Utils.getLineInfo());
				continue;
			}
			if (device.getId() == null) {
				deviceDeletes.add(device);
				log.error("Device({}) ID is Null! -{}", device.getIpAddr(), Utils.getLineInfo());
				continue;
			}
			if (device.getNetworkId() == null) {
				deviceDeletes.add(device);
				log.error("Device({}) networkId is Null! -{}", device.getIpAddr(), Utils.getLineInfo());
				continue;
			}
		}
		// Removal waits until after the loop, since removing inside the for-each would throw
		// ConcurrentModificationException.
		devicesInput.removeAll(deviceDeletes);
		return Utils.success(attr);
	}

	/**
	 * 更新缓存
	 * 
	 * @param task
	 * @param attr
	 * @return
	 */
	private Result<Void> add2Cache(Task task, MonitorDevices attr) {

		// The lookup maps are keyed by IP or MAC, so a later device with the same IP or MAC
		// replaces the earlier device id; pairs with an empty side are skipped.
		List<MonitorDevice> devices = attr.getMonitorDevices();
		for (MonitorDevice device : devices) {
			MonitorCache.addManagedDevice(device);
			if (!Utils.isEmpty(device.getSysObjectId()) && !Utils.isEmpty(device.getIpAddr())) {
				MonitorCache.getIp2SoidMap().put(device.getIpAddr(), device.getSysObjectId());
			}
			
			if (!Utils.isEmpty(device.getIpAddr()) && !Utils.isEmpty(device.getId())){
				MonitorCache.getIp2DeviceIdMap().put(device.getIpAddr(), device.getId());
			}
			if (!Utils.isEmpty(device.getMacAddr()) && !Utils.isEmpty(device.getId())){
				MonitorCache.getMac2DeviceIdMap().put(device.getMacAddr(), device.getId());
			}
		}
		return Utils.success(null);
	}

	@Override
	public Result<Void> addRealDeviceMonitor(RealDeviceMonitors realDeviceMonitors) {
		
		//Monitor Template
		String deviceId = realDeviceMonitors.getDeviceId();
		// A blank id or an uncached device returns success without any change, so callers cannot
		// tell a skipped update from an applied one.
		if(Utils.isEmpty(deviceId)){
			return Utils.success(null);
		}
		
		String monitorTemplateId = realDeviceMonitors.getMonitorTemplateId();	
		Boolean isMonitorTemplateOpen = realDeviceMonitors.getIsMonitorTemplateOpen();
		Integer monitorTemplateInterval = realDeviceMonitors.getMonitorTemplateInterval();
		
		Integer ifIndex = realDeviceMonitors.getIfIndex();
		Boolean isPortOpen = realDeviceMonitors.getIsPortOpen();
		
		MonitorDevice device = MonitorCache.getId2MonitorDevMap().get(deviceId);
		if(device == null){
			return Utils.success(null);
		}
		
		Map<String, MonitorEntry> id2MonEntryMap = device.getId2MonitorEntryMap();
		// A missing entry is created and stored. Only non-null fields are applied, and each marks
		// the entry user-modified; an interval of 300 alone changes the interval and sets the flag
		// but leaves isNeedMonitor as it was.
		if(monitorTemplateId != null){
			MonitorEntry monitorEntry = id2MonEntryMap.get(monitorTemplateId);
			if(monitorEntry == null){
				monitorEntry = new MonitorEntry();
			}
			id2MonEntryMap.put(monitorTemplateId, monitorEntry);
			
			if(isMonitorTemplateOpen != null){
				monitorEntry.setIsNeedMonitor(isMonitorTemplateOpen);
				monitorEntry.setIsUserModify(true);
			}
			if(monitorTemplateInterval != null){
				monitorEntry.setMonitorInterval(monitorTemplateInterval);
				monitorEntry.setIsUserModify(true);
			}
		}
		
		Map<String, PortMonitorEntry> id2PortMonitorEntryMap = device.getId2PortMonitorEntryMap();
		// A port change needs both the ifIndex and the open flag; ifIndex 3 gives map key "3" and
		// port number "3".
		if(ifIndex != null && isPortOpen != null){
			PortMonitorEntry portEntry = id2PortMonitorEntryMap.get(ifIndex.toString());
			if(portEntry == null){
				portEntry = new PortMonitorEntry();
			}
			portEntry.setPortNo(ifIndex.toString());
			portEntry.setIsOpen(isPortOpen);
			
			id2PortMonitorEntryMap.put(ifIndex.toString(), portEntry);
		}
		
		return Utils.success(null);
	}
	
	
	@Override
	public MonitorDevices buildMonitorTask(final ManagedDevices managedDevices) {
		//创建待监控设备基本数据结构
		boolean isV3Credit = false;

		List<ManagedDevice> managedDeviceList = managedDevices.getDevices();
		List<MonitorDevice> monitorDeviceList = Lists.newArrayList();
		
		for (ManagedDevice managedDevice : managedDeviceList) {
			MonitorDevice monitorDevice = new MonitorDevice();

			// Each managed device must carry a BasicDevice; its fields are read without a null
			// check.
			BasicDevice device = managedDevice.getBasicDevice();
			monitorDevice.setId(device.getId());
			monitorDevice.setMacAddr(device.getMacAddr());
			monitorDevice.setIpAddr(device.getIpAddr());
			monitorDevice.setSiteName(device.getSiteName());
			monitorDevice.setNetworkId(device.getNetworkId());
			monitorDevice.setNetworkName(device.getNetworkName());
			monitorDevice.setInterfaceIps(device.getInterfaceIps());
			monitorDevice.setSysObjectId(device.getSysObjectId());
			monitorDevice.setDeviceTemId(device.getDeviceTemId());
			
			monitorDeviceList.add(monitorDevice);
			//凭证信息装入CreditCache中
			if(managedDevice.getCredit() != null){

				// The credential is stamped with the device id and stored under it, replacing any
				// earlier credential for that device; the SNMP monitor thread reads this map.
				Credit credit = managedDevice.getCredit();
				
				credit.setDeviceId(device.getId());
				CreditCache.getDeviceId2SnmpCreditMap().put(credit.getDeviceId(), credit);
				
				String authenticationType = credit.getAuthenticationType();
				if("snmpv3".equals(authenticationType)){
					isV3Credit = true;
				}
			}
		}
		// A failure here is logged and ignored, so the task is still returned.
		if (isV3Credit) {
			try {
				trapCollector.addSnmpV3Security();
			} catch (Exception e) {
				log.error("trapCollector Exception! -{} -{}", Utils.getErrorMsg(e), Utils.getLineInfo());
			}
		}

		MonitorDevices monitorTask = new MonitorDevices();
		monitorTask.setMonitorDevices(monitorDeviceList);
		
		return monitorTask;
	}
	
	@Override
	public Result<Void> addRealDeviceMonitors(RealDeviceMonitors input) {

		List<RealDeviceMonitor> monitors = input.getMonitors();
		// As in addRealDeviceMonitor, blank or unknown devices are skipped silently and the call
		// still reports success.
		if(Utils.isEmpty(monitors)){
			return Utils.success(null);
		}
		
		for (RealDeviceMonitor monitor : monitors) {
			String deviceId = monitor.getDeviceId();
			if(Utils.isEmpty(deviceId)){
				continue;
			}
			MonitorDevice device = MonitorCache.getId2MonitorDevMap().get(deviceId);
			if(device == null){
				continue;
			}
			
			List<GeneralSettingBasic> generalSettings = monitor.getGeneralSettings();
			List<PortSettingBasic> portSettings = monitor.getPortSettings();
			
			if(!Utils.isEmpty(generalSettings)){
				Map<String, MonitorEntry> id2MonEntryMap = device.getId2MonitorEntryMap();
				addGeneralSettings(id2MonEntryMap, generalSettings);
			}
			if(!Utils.isEmpty(portSettings)){
				Map<String, PortMonitorEntry> id2PortMonitorEntryMap = device.getId2PortMonitorEntryMap();
				addPortSettings(id2PortMonitorEntryMap, portSettings, device);
			}
		}

		return Utils.success(null);
	}


	/**
	 * Settings apply in list order, so a later setting for the same template overrides an earlier
	 * one. A setting without a template id is never stored back into the map.
	 */
	private void addGeneralSettings(Map<String, MonitorEntry> id2MonEntryMap, List<GeneralSettingBasic> generalSettings) {
		
		for (GeneralSettingBasic setting : generalSettings) {
			
			MonitorEntry monitorEntry = id2MonEntryMap.get(setting.getTemplateId());
			if(monitorEntry == null){
				monitorEntry = new MonitorEntry();
			}
			if(setting.getTemplateId() != null){
				id2MonEntryMap.put(setting.getTemplateId(), monitorEntry);
			}
			if(setting.getIsOpen() != null){
				monitorEntry.setIsNeedMonitor(setting.getIsOpen());
				monitorEntry.setIsUserModify(true);
			}
			if(setting.getInterval() != null){
				monitorEntry.setMonitorInterval(setting.getInterval());
				monitorEntry.setIsUserModify(true);
			}
		}
		
	}

	/**
	 * Settings without an ifIndex are skipped. Every other one reuses or creates the entry keyed
	 * by the ifIndex string and changes isOpen only when given, so a setting with just ifIndex 7
	 * registers port "7" without touching its flag.
	 */
	private void addPortSettings(Map<String, PortMonitorEntry> id2PortMonitorEntryMap, List<PortSettingBasic> portSettings, MonitorDevice device) {
		for (PortSettingBasic setting : portSettings) {
			if(setting.getIfIndex() == null){
				continue;
			}
			PortMonitorEntry portEntry = id2PortMonitorEntryMap.get(setting.getIfIndex().toString());
			if(portEntry == null){
				portEntry = new PortMonitorEntry();
			}

			portEntry.setPortNo(setting.getIfIndex().toString());
			id2PortMonitorEntryMap.put(setting.getIfIndex().toString(), portEntry);
			
			Boolean isOpen = setting.getIsOpen();
			if(null != isOpen){
				portEntry.setIsOpen(isOpen);
			}
		}	
	}
	
}
