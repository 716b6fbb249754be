/*
 * Builds per-device monitor setting payloads and submits them to the core server as tasks
 * addressed to the probe that serves the device's network. A general setting is first mapped to a
 * monitor template id by following the device to its device template and then to the monitor
 * template whose category matches. A port setting carries only the interface index and the open
 * flag. Both then pass through pushDevicePersonalizedSettings2CoreServer, which resolves the probe
 * and hands the payload to pushRealDeviceMonitors; a missing input, template or probe ends the
 * push quietly without an exception.
 */
package com.drarano.dview8.webapi.service.monitor.impl;

import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.monitor.GeneralMonitorSetting;
import com.drarano.dview8.common.model.monitor.PortMonitorSetting;
import com.drarano.dview8.common.model.monitor.RealDeviceMonitors;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.MonitorTemplateDBService;
import com.drarano.dview8.webapi.utils.WebApiUtils;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DeviceMonitorSettingMgr {

	private static final Logger log = LoggerFactory
			.getLogger(DeviceMonitorSettingMgr.class);
	@Autowired
	private DeviceDBService deviceDBService;
	@Autowired
	private NetworkDBService networkDBService;
	@Autowired
	private WebApiUtils webApiUtils;
	@Autowired
	private DeviceTemplateDBService deviceTemplateDBService;
	@Autowired
	private MonitorTemplateDBService monitorTemplateDBService;

	/**
	 * Pushes one device's template monitor switch and interval. Nothing is sent when no template
	 * matches the setting's category, and that case is logged.
	 */
	public void pushGeneralMonitorSetting2CoreServer(String deviceId,
			GeneralMonitorSetting model) throws Exception {

		if (Utils.isEmpty(deviceId) || null == model) {
			return;
		}

		RealDeviceMonitors realDeviceMonitors = new RealDeviceMonitors();
		realDeviceMonitors.setDeviceId(deviceId);
		String templateId = getMonitorTemplatorId(deviceId,
				model.getCategoryId());
		if (Utils.isEmpty(templateId)) {
			log.error(
					"PushGeneralMonitorSetting2CoreServer failed, invalid MonitorTemplate.{},{},{}",
					deviceId, model.getCategoryId(), Utils.getLineInfo());
			return;
		}

		realDeviceMonitors.setMonitorTemplateId(templateId);
		realDeviceMonitors.setIsMonitorTemplateOpen(model.getIsOpen());
		realDeviceMonitors.setMonitorTemplateInterval(model.getInterval());
		realDeviceMonitors.setIsBatch(false);
		pushDevicePersonalizedSettings2CoreServer(deviceId, realDeviceMonitors);
	}

	/**
	 * Returns the monitor template id for a category, or an empty string rather than null when the
	 * device, its device template or a matching monitor template is missing. The first template in
	 * query order whose category equals categoryId wins. Only a missing device or a missing device
	 * template id is logged.
	 */
	public String getMonitorTemplatorId(String deviceId, String categoryId) {

		String rs = "";
		Device device = deviceDBService.queryDeviceById(deviceId);
		if (null != device && !Utils.isEmpty(device.getDeviceTemId())) {

			DeviceTemplate deviceTemplate = deviceTemplateDBService
					.queryDeviceTemplateById(device.getDeviceTemId());
			if (null== deviceTemplate || Utils.isEmpty(deviceTemplate.getMonitorTemplateIds())) {
				return rs;
			}

			List<MonitorTemplate> monitorTemplates = monitorTemplateDBService
					.queryMonitorTemplateIn(deviceTemplate.getMonitorTemplateIds());
			if (Utils.isEmpty(monitorTemplates)) {
				return rs;
			}

			for (MonitorTemplate template : monitorTemplates) {
				if (template.getMonitorCategoryId().equals(categoryId)) {
					rs = template.getMonitorTemId();
					return rs;
				}
			}
		}else{
			log.error("Invalid device.{}",Utils.getLineInfo());
		}
		return rs;

	}

	/**
	 * Pushes one port's open flag, keyed by interface index; unlike the general push, it needs no
	 * template lookup.
	 */
	public void pushPortMonitorSetting2CoreServer(String deviceId,
			PortMonitorSetting model) throws Exception {

		if (Utils.isEmpty(deviceId) || null == model) {
			return;
		}

		RealDeviceMonitors realDeviceMonitors = new RealDeviceMonitors();
		realDeviceMonitors.setDeviceId(deviceId);
		realDeviceMonitors.setIfIndex(model.getIfIndex());
		realDeviceMonitors.setIsPortOpen(model.getIsOpen());
		realDeviceMonitors.setIsBatch(false);
		pushDevicePersonalizedSettings2CoreServer(deviceId, realDeviceMonitors);
	}

	private void pushDevicePersonalizedSettings2CoreServer(String deviceId,
			RealDeviceMonitors realDeviceMonitors) throws Exception {

		if (Utils.isEmpty(deviceId) || realDeviceMonitors == null) {
			return;
		}

		// Without a probe for the device's network there is nowhere to send the task, so the push
		// is dropped silently.
		String probeId = getProbeIdByDeviceId(deviceId);
		if (Utils.isEmpty(probeId)) {
			return;
		}

		pushRealDeviceMonitors(probeId, realDeviceMonitors);

	}

	/**
	 * Returns null when the id is blank, the device is unknown or has no id, or its network is
	 * missing or has no probe id.
	 */
	public String getProbeIdByDeviceId(String deviceId) {

		if (Utils.isEmpty(deviceId)) {
			return null;
		}

		Device device = deviceDBService.queryDeviceById(deviceId);
		if (device == null || Utils.isEmpty(device.getId())) {
			return null;
		} else {
			Network network = networkDBService.selectSimpleNetworkById(device
					.getNetworkId());
			if (network == null || Utils.isEmpty(network.getProbeId())) {
				return null;
			} else {
				return network.getProbeId();
			}
		}

	}

	/**
	 * Submits the payload as an update-real-device-monitors task to the single given probe under a
	 * fresh random UUID, and returns that task id to the caller.
	 */
	public String pushRealDeviceMonitors(String probeId,
			RealDeviceMonitors realDeviceMonitors) throws Exception {

		List<String> probeIds = Lists.newArrayList();
		String taskId = UUID.randomUUID().toString();
		probeIds.add(probeId);
		webApiUtils.submitTask2CoreServerPro(realDeviceMonitors, taskId,
				"update-real-device-monitors",
				probeIds, null, null);
		return taskId;
	}

}
