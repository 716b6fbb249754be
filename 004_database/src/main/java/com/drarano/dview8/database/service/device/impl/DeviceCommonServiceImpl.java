/*
 * Keeps device-related database records consistent across a device's life. It derives a device's
 * template, model, vendor and type from its sysObjectId, and seeds each device's monitor and alarm
 * settings from the monitor templates linked to its device template. It also removes every
 * reference to devices that are switched from managed to unmanaged. The two setup flows both go
 * through buildRelatedMap, which groups device ids by device template id and resolves each
 * template's monitor templates; they then merge stored per-device settings by category id with new
 * defaults before batch insert or update. The unmanage flow, managed2Unmanaged, runs a fixed
 * sequence of pruning steps over sflow alerts, notification rules, batch alarm settings, active
 * alarms, racks, schedules, backup files, dashboards, groups, reports and configuration tasks,
 * each of which reads, edits in memory and writes back through an injected service.
 */
package com.drarano.dview8.database.service.device.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.dto.alarm.AlarmQueryDTO;
import com.drarano.dview8.common.enums.DeviceCategoryEnum;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.common.model.alarm.AlarmDeviceCmd;
import com.drarano.dview8.common.model.alarm.AlarmHistory;
import com.drarano.dview8.common.model.alarm.BasicAlarmDeviceCmd;
import com.drarano.dview8.common.model.alarm.DeviceAlarmSetting;
import com.drarano.dview8.common.model.alarm.InterfaceAlarmSetting;
import com.drarano.dview8.common.model.alarm.MonitorAlarmItem;
import com.drarano.dview8.common.model.alarm.MonitorAlarmSetting;
import com.drarano.dview8.common.model.alarm.MonitorBatchAlarmSetting;
import com.drarano.dview8.common.model.alarm.NotificationAlarmDeviceCmd;
import com.drarano.dview8.common.model.alarm.PortBatchAlarmSetting;
import com.drarano.dview8.common.model.alarm.PortDevicesRef;
import com.drarano.dview8.common.model.alarm.SyslogAlarmSetting;
import com.drarano.dview8.common.model.alarm.SyslogBatchAlarmSetting;
import com.drarano.dview8.common.model.alarm.TrapAlarmSetting;
import com.drarano.dview8.common.model.alarm.TrapBatchAlarmSetting;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.maintenance.ConfigDevice;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;
import com.drarano.dview8.common.model.maintenance.MaintenanceFile;
import com.drarano.dview8.common.model.maintenance.SingleExecutionConfigResult;
import com.drarano.dview8.common.model.monitor.DeviceMonitorSetting;
import com.drarano.dview8.common.model.monitor.GeneralMonitorSetting;
import com.drarano.dview8.common.model.monitor.UserDashboard;
import com.drarano.dview8.common.model.monitor.UserDashboardNode;
import com.drarano.dview8.common.model.notification.NotificationRule;
import com.drarano.dview8.common.model.notification.NotificationScript;
import com.drarano.dview8.common.model.report.ReportGenerator;
import com.drarano.dview8.common.model.sflow.SflowAlert;
import com.drarano.dview8.common.model.template.DeviceCategory;
import com.drarano.dview8.common.model.template.DeviceScriptAccount;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.DeviceType;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.user.UserDashboardSetting;
import com.drarano.dview8.common.model.user.UserDashboardSettings;
import com.drarano.dview8.common.model.user.UserPreferenceSettings;
import com.drarano.dview8.common.utils.AlarmUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.dashboard.UserDashboardPersistence;
import com.drarano.dview8.database.repository.monitor.DeviceMonitorSettingPersistence;
import com.drarano.dview8.database.service.alarm.AlarmDBService;
import com.drarano.dview8.database.service.alarm.AlarmHistoryDBService;
import com.drarano.dview8.database.service.alarm.AlarmRuleDefineDBService;
import com.drarano.dview8.database.service.alarm.DeviceAlarmSettingDBService;
import com.drarano.dview8.database.service.alarm.MonitorBatchAlarmSettingDBService;
import com.drarano.dview8.database.service.alarm.PortBatchAlarmSettingDBService;
import com.drarano.dview8.database.service.alarm.SyslogBatchAlarmSettingDBService;
import com.drarano.dview8.database.service.alarm.TrapBatchAlarmSettingDBService;
import com.drarano.dview8.database.service.clean.CleanerDBService;
import com.drarano.dview8.database.service.device.DeviceCommonService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.maintenance.ConfigTaskDBService;
import com.drarano.dview8.database.service.maintenance.MaintenanceDBService;
import com.drarano.dview8.database.service.monitor.DeviceGroupDBService;
import com.drarano.dview8.database.service.monitor.DeviceMonitorSettingDBService;
import com.drarano.dview8.database.service.notification.NotificationRuleDBService;
import com.drarano.dview8.database.service.schedule.ScheduleTaskDBService;
import com.drarano.dview8.database.service.sflow.ReportGeneratorDBService;
import com.drarano.dview8.database.service.sflow.SflowAlertDBService;
import com.drarano.dview8.database.service.template.DeviceCategoryDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.DeviceTypeDBService;
import com.drarano.dview8.database.service.template.MonitorTemplateDBService;
import com.drarano.dview8.database.service.topology.TopoLinkElementDBService;
import com.drarano.dview8.database.service.topology.TopoNodeElementDBService;
import com.drarano.dview8.database.service.user.UserPreferenceSettingsDBService;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service bean whose only fields are injected data services, so every call works only on
 * its arguments and on what those services read and write.
 */
@Service
public class DeviceCommonServiceImpl implements DeviceCommonService {

	@Autowired
	private DeviceDBService deviceDBService;
	@Autowired
	private ConfigTaskDBService configTaskDBService;
	@Autowired
	private UserDashboardPersistence userDashboardPersistence;
	@Autowired
	private UserPreferenceSettingsDBService userPreferenceSettingsDBService;
	@Autowired
	private DeviceMonitorSettingDBService deviceMonitorSettingV2DBService;
	@Autowired
	private DeviceAlarmSettingDBService deviceAlarmSettingDBService;
	@Autowired
	private SflowAlertDBService sflowAlertDBService;
	@Autowired
	private ScheduleTaskDBService scheduleTaskDBService;
	@Autowired
	private CleanerDBService cleanerDBService;
	@Autowired
	private DeviceGroupDBService deviceGroupDBService;
	@Autowired
	private MaintenanceDBService maintenanceDBService;
	@Autowired
	private AlarmDBService alarmDBService;
	@Autowired
	private AlarmHistoryDBService alarmHistoryDBService;
	/**
	 * Used directly for the per-device monitor settings that initDeviceMonitorSettings reads and
	 * batch-writes, while the DeviceMonitorSettingDBService field is used only to delete them by
	 * device id.
	 */
	@Autowired
	private DeviceMonitorSettingPersistence deviceMonitorSettingPersistence;
	@Autowired
	private AlarmRuleDefineDBService alarmRuleDefineDBService;
	@Autowired
	private MonitorBatchAlarmSettingDBService monitorBatchAlarmSettingDBService;
	@Autowired
	private DeviceTemplateDBService deviceTemplateDBService;
	@Autowired
	private MonitorTemplateDBService monitorTemplateDBService;
	@Autowired
	private DeviceTypeDBService deviceTypeDBService;
	@Autowired
	private DeviceCategoryDBService deviceCategoryDBService;
	@Autowired
	private NotificationRuleDBService notificationRuleDBService;
	@Autowired
	private PortBatchAlarmSettingDBService portBatchAlarmSettingDBService;
	@Autowired
	private SyslogBatchAlarmSettingDBService syslogBatchAlarmSettingDBService;
	@Autowired
	private TrapBatchAlarmSettingDBService trapBatchAlarmSettingDBService;
	/**
	 * Topology services used only by removeTopologyNodeAndLink for node and link cleanup.
	 */
	@Autowired
	private TopoLinkElementDBService linkDBServie;
	@Autowired
	private TopoNodeElementDBService nodeDBServie;
	@Autowired
	private ReportGeneratorDBService reportGeneratorDBService;

	/**
	 * Deletes the topology nodes for the given device ids first, then the links that reference
	 * those devices.
	 */
	@Override
	public void removeTopologyNodeAndLink(List<String> deviceIds) {
		// remove topology related node
		nodeDBServie.removeTopoNodeElements(deviceIds);
		// remove topology related link
		linkDBServie.removeTopoLinkByDeviceIds(deviceIds);
	}

	/**
	 * Creates or refreshes one DeviceMonitorSetting per device from the monitor templates of its
	 * device template. Devices with no id, no device template id, or a template that resolves to
	 * no stored monitor templates are left untouched. Stored settings keep their entries for
	 * categories still in the templates, and devices without a stored record get a fresh one with
	 * a generated id. New records are batch-inserted and stored ones batch-updated by id.
	 */
	@Override
	public void initDeviceMonitorSettings(List<Device> devices) throws Exception {

		// Null or empty input returns before any query.
		if (Utils.isEmpty(devices)) {
			return;
		}
		List<String> queryDeviceIds = devices.stream().map(e -> e.getId()).collect(Collectors.toList());
		// query all DeviceMonitorSetting
		List<DeviceMonitorSetting> devMonitorSettings = deviceMonitorSettingPersistence.queryByDeviceIds(queryDeviceIds);
		// Stored settings indexed by device id; if two stored records share a device id, the later
		// one in the query result wins.
		Map<String, DeviceMonitorSetting> devMonitorSettingMap = Maps.newHashMap();
		if (!Utils.isEmpty(devMonitorSettings)) {
			for (DeviceMonitorSetting devMonitorSetting : devMonitorSettings) {
				devMonitorSettingMap.put(devMonitorSetting.getDeviceId(), devMonitorSetting);
			}
		}

		// key : deviceTemId(type,vendor..;
		Multimap<String, String> devTemId2DeviceIds = HashMultimap.create();
		Map<String, List<MonitorTemplate>> devTemId2MonTems = new HashMap<>();
		// Passing null for the type map tells buildRelatedMap not to collect device types, which
		// monitor settings do not need.
		buildRelatedMap(devices, devTemId2DeviceIds, devTemId2MonTems, null);

		// Empty when no device had a template id or no template linked to any stored monitor
		// template; nothing is written in that case.
		if (Utils.isEmpty(devTemId2MonTems)) {
			return;
		}

		List<DeviceMonitorSetting> addDeviceMonitorSettings = new ArrayList<>();
		List<DeviceMonitorSetting> updateDeviceMonitorSettings = new ArrayList<>();

		// deviceTemId
		String deviceTemplateId = null;
		// deviceId
		Collection<String> deviceIds = null;
		// monitorTemplates
		List<MonitorTemplate> monitorTemplates = null;
		DeviceMonitorSetting deviceMonitorSetting = null;

		for (Map.Entry<String, List<MonitorTemplate>> entry : devTemId2MonTems.entrySet()) {
			deviceTemplateId = entry.getKey();
			// HashMultimap keeps distinct key-value pairs, so a device id repeated in the input is
			// handled once within its template group.
			deviceIds = devTemId2DeviceIds.get(deviceTemplateId);
			monitorTemplates = entry.getValue();
			for (String deviceId : deviceIds) {
				deviceMonitorSetting = devMonitorSettingMap.get(deviceId);
				// 0.new
				if (deviceMonitorSetting == null) {
					// The new record is queued for insert before it is filled;
					// initGeneralMonitorSettings below fills that same object, so the queued entry
					// carries the settings.
					deviceMonitorSetting = new DeviceMonitorSetting();
					deviceMonitorSetting.setId(Utils.getUUID());
					deviceMonitorSetting.setDeviceId(deviceId);
					addDeviceMonitorSettings.add(deviceMonitorSetting);
				} else {
					updateDeviceMonitorSettings.add(deviceMonitorSetting);
				}
				// intiGenralMonitorSettings
				this.initGeneralMonitorSettings(deviceMonitorSetting, monitorTemplates);
			}
		}

		// New records are inserted before stored ones are updated; a list that stays empty skips
		// its database call.
		if (!Utils.isEmpty(addDeviceMonitorSettings)) {
			deviceMonitorSettingPersistence.batchInsert(addDeviceMonitorSettings);
		}

		if (!Utils.isEmpty(updateDeviceMonitorSettings)) {
			deviceMonitorSettingPersistence.batchUpdateById(updateDeviceMonitorSettings);
		}
	}

	/**
	 * Creates or refreshes one DeviceAlarmSetting per device, with monitor alarm entries derived
	 * from its template's monitor templates, and adds the devices to the shared batch setting with
	 * id DefaultResponseTime. Grouping comes from buildRelatedMap, which here also records each
	 * device's type so response-time alarms can be opened only for non-host devices.
	 */
	@Override
	public void initDeviceAlarmSettings(List<Device> devices) {

		if (Utils.isEmpty(devices)) {
			return;
		}
		// key : deviceTemId(type,vendor...)
		Multimap<String, String> devTemId2DeviceIds = HashMultimap.create();
		Map<String, String> id2DeviceType = new HashMap<>();
		Map<String, List<MonitorTemplate>> devTemId2MonTems = new HashMap<>();
		// id2DeviceType receives every device that has both an id and a template id, even if its
		// own template resolves to no monitor templates; such devices are still merged into the
		// DefaultResponseTime batch below whenever any other template resolved.
		buildRelatedMap(devices, devTemId2DeviceIds, devTemId2MonTems, id2DeviceType);

		if (Utils.isEmpty(devTemId2MonTems)) {
			return;
		}
		List<DeviceAlarmSetting> addDeviceAlarmSettings = new ArrayList<>();
		List<DeviceAlarmSetting> updateDeviceAlarmSettings = new ArrayList<>();

		String deviceTemplateId = null;
		Collection<String> deviceIds = null;
		List<MonitorTemplate> monitorTemplates = null;
		String deviceType = null;

		List<String> queryDeviceIds = devices.stream().map(e -> e.getId()).collect(Collectors.toList());
		// query all Device Alarm Setting
		List<DeviceAlarmSetting> allDeviceAlarmSettings = deviceAlarmSettingDBService.queryByDeviceIds(queryDeviceIds);
		Map<String, DeviceAlarmSetting> deviceAlarmSettingsMap = Maps.newHashMap();
		if (!Utils.isEmpty(allDeviceAlarmSettings)) {
			for (DeviceAlarmSetting deviceAlarmSetting : allDeviceAlarmSettings) {
				deviceAlarmSettingsMap.put(deviceAlarmSetting.getDeviceId(), deviceAlarmSetting);
			}
		}
		// Each template group pairs its monitor templates with the set of device ids that use that
		// template.
		for (Map.Entry<String, List<MonitorTemplate>> entry : devTemId2MonTems.entrySet()) {
			deviceTemplateId = entry.getKey();
			deviceIds = devTemId2DeviceIds.get(deviceTemplateId);
			monitorTemplates = entry.getValue();
			for (String deviceId : deviceIds) {
				deviceType = id2DeviceType.get(deviceId);
				DeviceAlarmSetting deviceAlarmSetting = deviceAlarmSettingsMap.get(deviceId);
				if (deviceAlarmSetting == null) {
					// 0.new
					deviceAlarmSetting = new DeviceAlarmSetting();
					deviceAlarmSetting.setId(Utils.getUUID());
					deviceAlarmSetting.setDeviceId(deviceId);
					deviceAlarmSetting.setTrapAlarmSettings(new ArrayList<>());
					deviceAlarmSetting.setSyslogAlarmSettings(new ArrayList<>());
					addDeviceAlarmSettings.add(deviceAlarmSetting);
				} else {
					updateDeviceAlarmSettings.add(deviceAlarmSetting);
				}
				// 1.MonitorAlarmSetting
				this.initMonitorAlarmSettings(deviceAlarmSetting, monitorTemplates, deviceType);
			}
		}

		// Append to Default ResponseTime Settings
		MonitorBatchAlarmSetting monitorBatchAlarmSetting = monitorBatchAlarmSettingDBService
				.queryById("DefaultResponseTime");
		// Merges this call's device ids into the DefaultResponseTime batch setting. Example: new
		// ids [a, b] and stored [b, c]: removeAll leaves [a], addAll gives [a, b, c], so each id
		// appears once with the newly added ones first. If that batch setting does not exist,
		// nothing is created.
		if (monitorBatchAlarmSetting != null) {
			List<String> oldDeviceIds = monitorBatchAlarmSetting.getDeviceIds();
			List<String> newDeviceIds = new ArrayList<>(id2DeviceType.keySet());
			if (!Utils.isEmpty(oldDeviceIds)) {
				newDeviceIds.removeAll(oldDeviceIds);
				newDeviceIds.addAll(oldDeviceIds);
			}
			monitorBatchAlarmSetting.setDeviceIds(newDeviceIds);
			monitorBatchAlarmSettingDBService.modify(monitorBatchAlarmSetting);
		}

		// The batch setting is written before the device settings; adds and modfiesById run only
		// for non-empty lists.
		if (!Utils.isEmpty(addDeviceAlarmSettings)) {
			deviceAlarmSettingDBService.adds(addDeviceAlarmSettings);
		}
		if (!Utils.isEmpty(updateDeviceAlarmSettings)) {
			deviceAlarmSettingDBService.modfiesById(updateDeviceAlarmSettings);
		}
	}

	/**
	 * Rebuilds the monitor alarm list of one device setting from its monitor templates, keyed by
	 * monitor category id. A category already present keeps its stored setting; a new one is added
	 * only if alarmRuleDefineDBService reports alarm support for it, and it starts closed.
	 * Categories present before but absent now are dropped and their alarms archived. Example:
	 * stored {cpu, mem}, templates for cpu and response time give [stored cpu, new response time],
	 * and alarms for mem are archived.
	 */
	@Override
	public void initMonitorAlarmSettings(DeviceAlarmSetting deviceAlarmSetting, List<MonitorTemplate> monitorTemplates,
			String deviceType) {

		if (null == deviceAlarmSetting) {
			return;
		}
		if (Utils.isEmpty(monitorTemplates)) {
			// No templates resets the list to empty without archiving any alarms.
			deviceAlarmSetting.setMonitorAlarmSettings(new ArrayList<>());
			return;
		}
		List<MonitorAlarmSetting> rs = new ArrayList<>();
		Map<String, MonitorAlarmSetting> id2MonitorAlarmSetting = new HashMap<>();
		// 1.local monitorAlarmSetting
		if (!Utils.isEmpty(deviceAlarmSetting.getMonitorAlarmSettings())) {
			for (MonitorAlarmSetting monitorAlarmSetting : deviceAlarmSetting.getMonitorAlarmSettings()) {
				if (monitorAlarmSetting != null && !Utils.isEmpty(monitorAlarmSetting.getCategoryId())) {
					id2MonitorAlarmSetting.put(monitorAlarmSetting.getCategoryId(), monitorAlarmSetting);
				}
			}
		}
		// 2.check MonitorTemplate configure alarm rules
		String monitorCategoryId = null;
		for (MonitorTemplate monitorTemplate : monitorTemplates) {
			// Templates are skipped by an empty monitor template id but matched against stored
			// settings by category id.
			if (monitorTemplate == null || Utils.isEmpty(monitorTemplate.getMonitorTemId())) {
				continue;
			}
			monitorCategoryId = monitorTemplate.getMonitorCategoryId();
			if (id2MonitorAlarmSetting.containsKey(monitorCategoryId)) {
				rs.add(id2MonitorAlarmSetting.get(monitorCategoryId));
				continue;
			}
			boolean isSupportAlarm = alarmRuleDefineDBService.isSupportAlarm(monitorCategoryId);
			if (isSupportAlarm) {
				MonitorAlarmSetting monitorAlarmSetting = new MonitorAlarmSetting();
				monitorAlarmSetting.setCategoryId(monitorCategoryId);
				monitorAlarmSetting.setIsOpen(false);
				// Bind MonitorBatchAlarmSetting
				if (MonitorCategoryEnum.RESPONSE_TIME.getValue().equalsIgnoreCase(monitorCategoryId)) {
					if (!DeviceCategoryEnum.Host.getValue().equalsIgnoreCase(deviceType)) {
						monitorAlarmSetting.setIsOpen(true);
					}
					monitorAlarmSetting.setBatchSettingId("DefaultResponseTime");
				}
				rs.add(monitorAlarmSetting);
			}
		}
		deviceAlarmSetting.setMonitorAlarmSettings(rs);

		// The key set passed here belongs to the local map, so archiveAlarms may remove from it
		// freely; it holds every category that had a stored setting.
		archiveAlarms(deviceAlarmSetting.getDeviceId(), rs, id2MonitorAlarmSetting.keySet());
	}

	/**
	 * Fills template id, model, vendor and type fields on each device by looking up the device
	 * template for its sysObjectId, then the device type and its category. Devices with no
	 * sysObjectId or no matching template fall through to the default "Other" template. Templates
	 * and types are cached per call so repeated sysObjectIds and type ids cost one query each,
	 * while categories are queried per device.
	 */
	@Override
	public void enhanceDeviceInfo(List<Device> devices) throws Exception {

		// Null or empty input leaves nothing to enhance, so the method returns without any query.
		if (Utils.isEmpty(devices)) {
			devices = new ArrayList<>();
		}
		if (Utils.isEmpty(devices)) {
			return;
		}
		// cache
		Map<String, DeviceType> id2DeviceType = Maps.newHashMap();
		Map<String, DeviceTemplate> soid2DeviceTemplate = new HashMap<>();
		for (Device device : devices) {
			if (device == null) {
				continue;
			}
			String soid = device.getSysObjectId();
			if (Utils.isEmpty(soid)) {
				continue;
			}
			// DeviceTemplate cache
			DeviceTemplate deviceTemplate = soid2DeviceTemplate.get(soid);
			// Only found templates are cached, so a sysObjectId without a template is queried
			// again for each device carrying it.
			if (deviceTemplate == null) {
				deviceTemplate = deviceTemplateDBService.queryDeviceTemplateBySoid(soid);
			}
			if (deviceTemplate == null) {
				continue;
			}
			soid2DeviceTemplate.put(soid, deviceTemplate);

			String deviceTemplateId = deviceTemplate.getDeviceTemId();
			device.setDeviceTemId(deviceTemplateId);
			device.setModuleType(deviceTemplate.getModelName());
			device.setVendor(deviceTemplate.getVendorName());
			// An empty sysName is replaced with "N/A"; a present one is kept.
			if (Utils.isEmpty(device.getSysName())) {
				device.setSysName("N/A");
			}
			// DeviceTypeId \ DeviceCategoryId
			String deviceTypeId = deviceTemplate.getDeviceTypeId();

			DeviceType deviceType = id2DeviceType.get(deviceTypeId);
			if (deviceType == null) {
				// The type is cached under its own id, and only when that id is non-empty.
				deviceType = deviceTypeDBService.selectById(deviceTypeId);
				if (deviceType != null && !Utils.isEmpty(deviceType.getId())) {
					id2DeviceType.put(deviceType.getId(), deviceType);
				}
			}
			// If the type is missing, the device keeps its template, model and vendor but its
			// category and type fields are left unchanged.
			if (deviceType != null) {
				// DeviceCategoryId
				String deviceCategoryId = deviceType.getDeviceCategoryId();
				device.setDeviceCategoryId(deviceCategoryId);
				DeviceCategory deviceCategory = deviceCategoryDBService.queryDeviceCategoryById(deviceCategoryId);
				if (deviceCategory != null) {
					device.setDeviceType(deviceCategory.getDeviceCategory());
				}
				// DeviceSecondaryType
				device.setDeviceSecondaryTypeId(deviceType.getId());
				device.setDeviceSecondaryType(deviceType.getName());
			}
		}

		// No match default "Other"
		this.settingDefaultDeviceTmplt(devices);
	}

	/**
	 * Assigns the template whose model name is "Other" to every non-null device still lacking a
	 * template id. The first non-null template returned is used, its device type is read by id,
	 * and the first non-empty category name of that type becomes the device type. Vendor and
	 * category id are not set here. If no "Other" template exists, the devices are left unchanged.
	 */
	private void settingDefaultDeviceTmplt(List<Device> devices) {
		if (Utils.isEmpty(devices)) {
			return;
		}
		DeviceTemplate deviceTemplate = null;
		// default DeviceTypeId
		DeviceTemplate qryTmplt = new DeviceTemplate();
		qryTmplt.setModelName("Other");
		List<DeviceTemplate> list = deviceTemplateDBService.queryAllByDeviceTemplateName(qryTmplt);

		if (Utils.isEmpty(list)) {
			return;
		}
		for (DeviceTemplate tmplt : list) {
			if (tmplt != null) {
				deviceTemplate = tmplt;
				break;
			}
		}
		if (deviceTemplate != null) {
			String deviceTypeId = deviceTemplate.getDeviceTypeId();
			DeviceType deviceType = deviceTypeDBService.selectById(deviceTypeId);
			List<String> otherDeviceCategoryNames = null;
			String otherDeviceCategoryName = null;
			if (deviceType != null && !Utils.isEmpty(deviceType.getDeviceCategoryId())) {
				String deviceCategoryId = deviceType.getDeviceCategoryId();
				List<String> deviceCategoryIds = new ArrayList<>();
				deviceCategoryIds.add(deviceCategoryId);
				otherDeviceCategoryNames = deviceCategoryDBService.queryNameByIds(deviceCategoryIds);
				if (!Utils.isEmpty(otherDeviceCategoryNames)) {
					for (String deviceCategoryName : otherDeviceCategoryNames) {
						if (Utils.isEmpty(deviceCategoryName)) {
							continue;
						}
						otherDeviceCategoryName = deviceCategoryName;
						break;
					}
				}
			}
			for (Device device : devices) {
				if (device == null || !Utils.isEmpty(device.getDeviceTemId())) {
					continue;
				}
				device.setDeviceTemId(deviceTemplate.getDeviceTemId());
				device.setModuleType(deviceTemplate.getModelName());
				// The category name stays null when the type or its category is missing; it is
				// still written, replacing any device type the device already carried.
				device.setDeviceType(otherDeviceCategoryName);
				if (deviceType != null) {
					device.setDeviceSecondaryTypeId(deviceType.getId());
					device.setDeviceSecondaryType(deviceType.getName());
				}
			}
		}

	}

	/**
	 * Archive alarms of monitors that are no longer bound to the device.
	 * 
	 * @param deviceId
	 * @param settings
	 * @param categoryIds
	 */
	private void archiveAlarms(String deviceId, List<MonitorAlarmSetting> settings, Set<String> categoryIds) {
		// An empty category set means nothing was bound before, so there is nothing to archive.
		if (Utils.isEmpty(deviceId) || Utils.isEmpty(categoryIds)) {
			return;
		}
		// Removing the kept categories leaves only those unbound by this rebuild, changing the set
		// in place. Example: set {cpu, mem} with settings [cpu, responseTime] leaves {mem}.
		for (MonitorAlarmSetting setting : settings) {
			categoryIds.remove(setting.getCategoryId());
		}
		if (!Utils.isEmpty(categoryIds)) {
			AlarmQueryDTO condition = new AlarmQueryDTO();
			condition.setDeviceId(deviceId);
			condition.setCategoryIds(categoryIds);
			// Alarms matching the device and the leftover categories are archived through the
			// cleaner with the reason text "Unbind monitors." and a fixed "-1" argument.
			cleanerDBService.archiveAlarms(condition, "Unbind monitors.", "-1");
		}
	}

	/**
	 * Shared grouping step for the two init methods. It maps each device template id to the ids of
	 * devices using it (optionally recording each device's type), loads those device templates,
	 * loads the union of their monitor template ids in one query, and maps each device template id
	 * to its matching monitor templates. A device template gets an entry only if at least one of
	 * its monitor ids was found, so callers skip its devices otherwise. Example: template T lists
	 * [m1, m2] and only m1 exists, giving T to [m1].
	 */
	private void buildRelatedMap(List<Device> devices, Multimap<String, String> devTemId2DeviceIds,
			Map<String, List<MonitorTemplate>> devTemId2MonTems, Map<String, String> id2DeviceType) {

		// 1.device
		for (Device device : devices) {
			// Devices without an id or a template id are ignored here, so neither init method
			// gives them settings.
			if (null == device || Utils.isEmpty(device.getId()) || Utils.isEmpty(device.getDeviceTemId())) {
				continue;
			}
			devTemId2DeviceIds.put(device.getDeviceTemId(), device.getId());
			if (null != id2DeviceType) {
				id2DeviceType.put(device.getId(), device.getDeviceType());
			}
		}
		// 2.query all deviceTemplate
		List<String> deviceTemplateIds = new ArrayList<>(devTemId2DeviceIds.keySet());
		// Templates are queried with the field name monitorTemplateIds, the only template data
		// used below besides the template id.
		List<DeviceTemplate> deviceTemplates = deviceTemplateDBService.queryDeviceTemplateIn(deviceTemplateIds,
				"monitorTemplateIds");
		if (Utils.isEmpty(deviceTemplates)) {
			return;
		}

		// 3. query monitor
		Set<String> monitorIdSets = new HashSet<>();
		for (DeviceTemplate deviceTemplate : deviceTemplates) {
			List<String> monitorIds = deviceTemplate.getMonitorTemplateIds();
			// Each loaded template must carry a monitor id list; the set removes ids shared
			// between templates.
			monitorIdSets.addAll(monitorIds);
		}
		List<MonitorTemplate> monitorTemplates = monitorTemplateDBService
				.queryMonitorTemplateIn(new ArrayList<String>(monitorIdSets));
		if (Utils.isEmpty(monitorTemplates)) {
			return;
		}
		for (DeviceTemplate deviceTemplate : deviceTemplates) {
			List<String> monitorIds = deviceTemplate.getMonitorTemplateIds();
			String deviceTemId = deviceTemplate.getDeviceTemId();
			List<MonitorTemplate> monitorTemplateList = new ArrayList<MonitorTemplate>();
			for (MonitorTemplate monitor : monitorTemplates) {
				String monitorIdDb = monitor.getMonitorTemId();
				if (monitorIds.contains(monitorIdDb)) {
					monitorTemplateList.add(monitor);
					// The entry is put on the first match and re-put afterwards with the same list
					// object, which later matches keep extending.
					devTemId2MonTems.put(deviceTemId, monitorTemplateList);
				}
			}
		}
	}

	/**
	 * Rebuilds the general monitor list of one device setting from its monitor templates, keyed by
	 * category id. Stored entries for categories still present are kept unchanged; new categories
	 * get an open entry with the template's monitor interval. Stored entries for categories no
	 * longer present are dropped with no further action, unlike initMonitorAlarmSettings, which
	 * archives their alarms. Output order follows the template list.
	 */
	@Override
	public void initGeneralMonitorSettings(DeviceMonitorSetting deviceMonitorSetting,
			List<MonitorTemplate> monitorTemplates) {

		if (null == deviceMonitorSetting) {
			return;
		}
		if (Utils.isEmpty(monitorTemplates)) {
			// No templates clears the list to empty rather than keeping the old entries.
			deviceMonitorSetting.setGeneralMonitorSettings(new ArrayList<>());
			return;
		}
		List<GeneralMonitorSetting> rs = new ArrayList<>();
		Map<String, GeneralMonitorSetting> id2GeneralMonitorSetting = new HashMap<>();
		if (!Utils.isEmpty(deviceMonitorSetting.getGeneralMonitorSettings())) {
			for (GeneralMonitorSetting generalMonitorSetting : deviceMonitorSetting.getGeneralMonitorSettings()) {
				if (null != generalMonitorSetting && !Utils.isEmpty(generalMonitorSetting.getCategoryId())) {
					id2GeneralMonitorSetting.put(generalMonitorSetting.getCategoryId(), generalMonitorSetting);
				}
			}
		}
		String monitorCategoryId = null;
		GeneralMonitorSetting generalMonitorSetting = null;
		for (MonitorTemplate monitorTemplate : monitorTemplates) {
			if (monitorTemplate == null || Utils.isEmpty(monitorTemplate.getMonitorTemId())) {
				continue;
			}
			monitorCategoryId = monitorTemplate.getMonitorCategoryId();
			if (id2GeneralMonitorSetting.containsKey(monitorCategoryId)) {
				rs.add(id2GeneralMonitorSetting.get(monitorCategoryId));
				continue;
			}
			generalMonitorSetting = new GeneralMonitorSetting();
			generalMonitorSetting.setCategoryId(monitorCategoryId);
			generalMonitorSetting.setInterval(monitorTemplate.getMonitorInterval());
			generalMonitorSetting.setIsOpen(true);
			rs.add(generalMonitorSetting);
		}
		deviceMonitorSetting.setGeneralMonitorSettings(rs);
	}

	/**
	 * Switches devices to unmanaged by pruning every record that references them and saving the
	 * given device objects. Alarm-related settings are pruned before active alarms are archived,
	 * and the devices are saved before dashboards and the per-device monitor and alarm settings
	 * are removed. The userId is recorded on the archived alarm history.
	 */
	@Override
	public void managed2Unmanaged(List<String> deviceIds, List<Device> deviceList, String userId) throws Exception {
		// 1.handle sflow alert setting
		this.handleSflowAlarms(deviceIds);
		// 2.handle notifaction setting
		this.handleNotifications(deviceIds);
		// 4.delete all settings about deviceid
		this.deleteRelationBatchAlarmSettings(deviceIds);
		// 5.archive
		this.archiveActivedAlarms(deviceIds, userId);

		// 6.remove device in rack
		cleanerDBService.removeRackDeviceByIds(deviceIds);

		// 7.remove device poe schedules
		scheduleTaskDBService.removePoeSchedules(deviceIds);

		// 8.relieve backup file assicated with deviceid
		maintenanceDBService.relieveBackupFiles(deviceIds);

		// 9.update device
		deviceDBService.updateDevices(deviceList);

		// 10.removeDeviceAsocated(userdashboard..)
		this.removeDeviceAssociatedInfo(deviceIds);

		// 11.remove device in deviceview group
		deviceGroupDBService.removeDevice(deviceIds);

		// 12.delete deviceIds from report settings
		this.handleReportSettings(deviceIds);

		// 13.remove device in current tasks
		this.removeDevicesOfTask(deviceIds);
	}

	/**
	 * Delete deviceId from reprtGenerator DeviceIds
	 * 
	 */
	private void handleReportSettings(List<String> deviceIds) {
		// Loads report generators referencing any of the ids. Each stored id is kept only if it
		// contains none of the removed ids as a substring, and duplicates are dropped. Example:
		// stored [d1, d2, d1], removed [d2] gives [d1].
		List<ReportGenerator> reportGeneratorDBList = reportGeneratorDBService.queryReportGeneratorsByDeviceIds(deviceIds,"deviceIds");
		if (!Utils.isEmpty(reportGeneratorDBList)) {
			for (ReportGenerator reportGenerator : reportGeneratorDBList) {
				List<String> deviceIdDBList = reportGenerator.getDeviceIds();
				List<String> deviceIdList = Lists.newArrayList();
				for (String deviceIdDB : deviceIdDBList) {
					boolean isAdd = true;
					for (String deviceId : deviceIds) {
						// The test is String.contains, not equality, so a stored id that includes
						// a removed id as a part is dropped as well.
						if (deviceIdDB.contains(deviceId)) {
							isAdd = false;
						}
					}
					if (isAdd && !deviceIdList.contains(deviceIdDB)) {
						deviceIdList.add(deviceIdDB);
					}
				}
				reportGenerator.setDeviceIds(deviceIdList);
			}
		}
		if (!Utils.isEmpty(reportGeneratorDBList)) {
			// All matched generators are written back in one call, including ones whose list did
			// not change.
			reportGeneratorDBService.updateReportGeneratorFields(reportGeneratorDBList, "deviceId");
		}
	}

	/**
	 * 1.Removed device's SflowInterface in sflow alarm 2.Delete sflow alarm when
	 * Device is only SflowInterface of sflowClarm
	 * 
	 * @param deviceIds
	 */
	private void handleSflowAlarms(List<String> deviceIds) {

		// Collects alert ids to delete and alerts to update across all removed devices.
		List<String> sflowAlertIds = new ArrayList<>();
		List<SflowAlert> sflowAlerts = Lists.newArrayList();
		// Each pass handles one removed device against every alert the query returned for the
		// whole id list.
		List<SflowAlert> sflowAlertList = sflowAlertDBService.querySflowAlertByDevcieIds(deviceIds);
		if (!Utils.isEmpty(sflowAlertList)) {
			for (String deviceId : deviceIds) {
				for (SflowAlert sflowAlert : sflowAlertList) {
					// A fresh source list is built per device and alert; sources whose text
					// contains the device id are left out.
					List<String> sources = Lists.newArrayList();
					List<String> sourceInterfaces = sflowAlert.getSourceInterfaces();
					String alertId = sflowAlert.getSflowAlertId();
					boolean isDelete = true;
					for (String source : sourceInterfaces) {
						if (source.contains(deviceId)) {
							continue;
						} else {
							isDelete = false;
							sources.add(source);
						}
					}
					// When no source survives, which includes an alert with no sources at all, the
					// alert id is queued once for deletion; otherwise the pruned list is set on
					// the alert and the alert queued once for update.
					if (isDelete) {
						if (!sflowAlertIds.contains(alertId)) {
							sflowAlertIds.add(alertId);
						}
					} else {
						sflowAlert.setSourceInterfaces(sources);
						if (!sflowAlerts.contains(sflowAlert)) {
							sflowAlerts.add(sflowAlert);
						}
					}
				}
			}
		}
		// Deletions run before updates.
		if (!Utils.isEmpty(sflowAlertIds)) {
			sflowAlertDBService.removeSflowAlert(sflowAlertIds);
		}
		if (!Utils.isEmpty(sflowAlerts)) {
			sflowAlertDBService.updateSflowAlertes(sflowAlerts);
		}
	}

	/**
	 * 1.Removed device in notificaton 2.Update notifiation deviceCount
	 * 
	 * @param deviceIds
	 */
	private void handleNotifications(List<String> deviceIds) {

		// Works one removed device at a time: each rule referencing it loses that id and gets its
		// device count recomputed, and the device command accounts in its notification script lose
		// every removed id. Example: rule devices [a, b, c] with a removed gives [b, c] and a
		// count of 2.
		for (String deviceId : deviceIds) {
			List<NotificationRule> notificationRuleList = Lists.newArrayList();
			List<NotificationRule> notificationRules = notificationRuleDBService.queryByDeviceId(deviceId);
			if (Utils.isEmpty(notificationRules)) {
				continue;
			} else {
				for (NotificationRule notificationRule : notificationRules) {
					List<String> ruleDeviceIds = notificationRule.getDeviceIds();
					// getDeviceIds must be non-null; List.remove drops only the first occurrence
					// of the id.
					ruleDeviceIds.remove(deviceId);
					notificationRule.setDeviceIds(ruleDeviceIds);
					notificationRule.setDeviceCount(ruleDeviceIds.size());
					NotificationScript notificationScript = notificationRule.getScript();
					// A missing script, command or account list skips only the script pruning; the
					// device list change above is still saved, since the whole rule list is added
					// after the loop.
					if (notificationScript == null) {
						continue;
					}
					NotificationAlarmDeviceCmd notificationAlarmDeviceCmd = notificationScript.getDeviceCmd();
					if (notificationAlarmDeviceCmd == null) {
						continue;
					}
					List<DeviceScriptAccount> deviceScriptAccounts = notificationAlarmDeviceCmd.getDeviceInfos();
					if (Utils.isEmpty(deviceScriptAccounts)) {
						continue;
					} else {
						List<DeviceScriptAccount> deviceScriptAccountTemp = Lists.newArrayList();
						for (DeviceScriptAccount deviceScriptAccount : deviceScriptAccounts) {
							String devId = deviceScriptAccount.getId();
							if (deviceIds.contains(devId)) {
								continue;
							}
							deviceScriptAccountTemp.add(deviceScriptAccount);
						}
						notificationAlarmDeviceCmd.setDeviceInfos(deviceScriptAccountTemp);
					}
				}
				notificationRuleList.addAll(notificationRules);
			}
			if (!Utils.isEmpty(notificationRuleList)) {
				// Rules are saved per device, so a rule referencing two removed devices is written
				// once for each of them.
				notificationRuleDBService.modifyAll(notificationRuleList);
			}

		}
	}


	/**
	 * delete All deiceId Associated Info: remve userDahboard, monitorSetting
	 * alarmSetting notification ...
	 * 
	 * @param deviceIds
	 */
	private void removeDeviceAssociatedInfo(List<String> deviceIds) {
		// 1.removeUserDashboared from userDashboard
		this.removeUserDashboard(deviceIds);

		// 2.remove deviceMonitor/alarm settings
		deviceMonitorSettingV2DBService.removeByDeviceIds(deviceIds);
		deviceAlarmSettingDBService.removeByDeviceIds(deviceIds);

		// 3.removeDeviceid from NotificationRule
		this.removeNotificationRule(deviceIds);

	}

	/**
	 * Loads rules referencing any of the ids, removes every occurrence of them from each rule's
	 * list, updates the count and saves all loaded rules in one call. Example: [a, b, a, c] minus
	 * [a] gives [b, c] and a count of 2.
	 */
	public void removeNotificationRule(List<String> deviceIds) {
		List<NotificationRule> rules = notificationRuleDBService.queryByDeviceIds(deviceIds);
		if (!Utils.isEmpty(rules)) {
			for (NotificationRule rule : rules) {
				rule.getDeviceIds().removeAll(deviceIds);
				rule.setDeviceCount(rule.getDeviceIds().size());
			}
			notificationRuleDBService.modifyAll(rules);
		}
	}

	/**
	 * Returns true when any id in sourceIds is also in targetIds; false when either list is null
	 * or empty or no id is shared.
	 */
	private boolean checkStringList(List<String> sourceIds, List<String> targetIds) {
		boolean rs = false;
		if (Utils.isEmpty(sourceIds) || Utils.isEmpty(targetIds)) {
			return rs;
		}
		for (String str : sourceIds) {
			if (targetIds.contains(str)) {
				return true;
			}
		}
		return rs;
	}

	/**
	 * Remove user dashboard nodes :When user dashboard's node's devices are empty
	 * dashboard/userpreference data of user setting is updated
	 * 
	 * @param deviceIds
	 */
	public void removeUserDashboard(List<String> deviceIds) {
		// Loads dashboards that reference any of the ids. For every node listing one of them, the
		// ids are removed from its devices and values; a node left with no devices is blanked
		// (fields set to null, full to false) but stays in the list. Then the user preference
		// widgets tied to those nodes by widget id are pruned the same way, or cleared when their
		// node was blanked.
		List<UserDashboard> userDashboards = userDashboardPersistence.selectByDeviceIds(deviceIds);
		if (!Utils.isEmpty(userDashboards)) {
			// userDashborad need update
			List<String> queryDashboardIds = new ArrayList<>();
			// userDashboard node need update
			List<String> nodeIds = new ArrayList<>();
			List<String> removeNode = new ArrayList<>();
			for (UserDashboard userDashboard : userDashboards) {
				if (userDashboard != null && !Utils.isEmpty(userDashboard.getCustomizeDashboard())) {
					// Every dashboard with nodes is recorded for the preference lookup, even if
					// none of its nodes changes.
					queryDashboardIds.add(userDashboard.getId());
					for (UserDashboardNode node : userDashboard.getCustomizeDashboard()) {
						if (node != null && !Utils.isEmpty(node.getDevices())
								&& this.checkStringList(node.getDevices(), deviceIds)) {
							// nodeIds lists every node that referenced a removed device;
							// removeNode is the subset whose device list became empty.
							nodeIds.add(node.getId());
							if (!Utils.isEmpty(node.getValues())) {
								node.getValues().removeAll(deviceIds);
							}
							if (!Utils.isEmpty(node.getDevices())) {
								node.getDevices().removeAll(deviceIds);
							}
							if (Utils.isEmpty(node.getDevices())) {
								removeNode.add(node.getId());
								node.setChart(null);
								node.setColors(null);
								node.setDescription(null);
								node.setDeviceCategorys(null);
								node.setIndexType(null);
								node.setName(null);
								node.setPort(null);
								node.setStyle(null);
								node.setTime(null);
								node.setType(null);
								node.setUrl(null);
								node.setDevices(null);
								node.setValues(null);
								node.setFull(false);
							}
						}
					}
				}
			}
			// All loaded dashboards are written before the preferences are read, so the early
			// return below still keeps the dashboard changes.
			userDashboardPersistence.batchUpdateById(userDashboards);

			List<UserPreferenceSettings> userPreferenceSettings = userPreferenceSettingsDBService
					.queryByUserDashboardId(queryDashboardIds);
			if (Utils.isEmpty(userPreferenceSettings) || Utils.isEmpty(nodeIds)) {
				return;
			}
			for (UserPreferenceSettings userPreferenceSetting : userPreferenceSettings) {
				if (userPreferenceSetting != null && !Utils.isEmpty(userPreferenceSetting.getUserDashboardPreferences())) {
					for (UserDashboardSettings userDashboardSetting : userPreferenceSetting
							.getUserDashboardPreferences()) {
						if (userDashboardSetting != null && !Utils.isEmpty(userDashboardSetting.getSettings())) {
							for (UserDashboardSetting setting : userDashboardSetting.getSettings()) {
								// Widget ids are matched against node ids. Example: node n1 had
								// devices [a, b]; removing a leaves [b] and the widget just loses
								// a, while removing both blanks n1 and clears the widget's device
								// ids, name, port, style and time.
								if (setting != null && nodeIds.contains(setting.getWidgetId())) {
									if (!Utils.isEmpty(removeNode) && removeNode.contains(setting.getWidgetId())) {
										setting.setDeviceIds(null);
										setting.setName(null);
										setting.setPort(null);
										setting.setStyle(null);
										setting.setTime(null);
										continue;
									}
									if (!Utils.isEmpty(setting.getDeviceIds())) {
										setting.getDeviceIds().removeAll(deviceIds);
									}
								}
							}
						}
					}
				}
			}
			// All loaded preference records are written back in one call.
			userPreferenceSettingsDBService.updateUserPreferenceSettings(userPreferenceSettings);

		}
	}

	/**
	 * Moves the active alarms of the devices into history with the reason text "Remove Managed
	 * Device" and the given userId, then deletes them. Duration is the milliseconds from creation
	 * to now; example: created at 10:00:00 and archived at 10:05:00 gives 300000. Histories are
	 * added before the alarms are deleted, so the history record exists before the active alarm is
	 * removed.
	 */
	private void archiveActivedAlarms(List<String> deviceIds, String userId) {

		// active alarm list
		if (Utils.isEmpty(deviceIds)) {
			return;
		}
		// One timestamp serves as the end time and duration base for every history in this call.
		Date now = new Date();
		List<Alarm> alarmList = alarmDBService.queryByDeviceIds(null, deviceIds);
		if (Utils.isEmpty(alarmList)) {
			return;
		}
		List<String> alarmIds = new ArrayList<>();
		List<AlarmHistory> alarmHistories = new ArrayList<>();
		for (Alarm alarm : alarmList) {
			if (alarm == null) {
				continue;
			}
			Integer confirmWay = AlarmUtils.getConfirmWay(userId);
			// Each history gets a fresh random UUID and keeps the alarm's own id as its last
			// argument; getCreateTime must be non-null for the duration.
			AlarmHistory alarmHistory = new AlarmHistory(UUID.randomUUID().toString(), alarm.getDeviceId(),
					alarm.getIfIndex(), alarm.getTemplateId(), alarm.getLevel(), Utils.getLevelOrder(alarm.getLevel()),
					alarm.getCategoryId(), alarm.getMessage(), now.getTime() - alarm.getCreateTime().getTime(),
					alarm.getEvents(), "Remove Managed Device", userId, confirmWay, alarm.getCreateTime(),
					alarm.getUpdateTime(), now, alarm.getId());
			alarmIds.add(alarm.getId());
			alarmHistories.add(alarmHistory);
		}
		if (!Utils.isEmpty(alarmIds)) {
			alarmHistoryDBService.addAlarmHistories(alarmHistories);
			alarmDBService.deleteAlarms(alarmIds);
		}
	}

	/**
	 * Removes the devices from every stored batch alarm setting of four kinds: monitor, port,
	 * syslog and trap. For each setting the device id list (or the port reference list) is pruned,
	 * then the per-device command maps of every alarm condition are pruned. Each kind is loaded
	 * with queryAll and rewritten in one batchModify, including settings that did not change.
	 */
	private void deleteRelationBatchAlarmSettings(List<String> deviceIds) {
		// 1.remove deviceids from MonitorBatchAlarmSetting
		List<MonitorBatchAlarmSetting> monitorBatchAlarmSettings = monitorBatchAlarmSettingDBService.queryAll();
		if (!Utils.isEmpty(monitorBatchAlarmSettings)) {
			for (MonitorBatchAlarmSetting monitorBatchAlarmSetting : monitorBatchAlarmSettings) {
				List<String> idsList = monitorBatchAlarmSetting.getDeviceIds();
				// getDeviceIds must be non-null here; the pruned list is kept even when the
				// setting has no alarm conditions, since the whole list is saved after the loop.
				idsList.removeAll(deviceIds);
				monitorBatchAlarmSetting.setDeviceIds(idsList);

				// 1.1 alarm sub command
				if (monitorBatchAlarmSetting.getAlarmSetting() == null
						|| monitorBatchAlarmSetting.getAlarmSetting().getAlarmItems() == null) {
					continue;
				}
				List<MonitorAlarmItem> alarmItems = monitorBatchAlarmSetting.getAlarmSetting().getAlarmItems();
				// Monitor items carry normal, critical, warning and info conditions; each
				// condition's command is pruned when present.
				for (MonitorAlarmItem alarmItem : alarmItems) {
					if (alarmItem.getNormalCond() != null && alarmItem.getNormalCond().getDeviceCmd() != null) {
						AlarmDeviceCmd alarmCmd = alarmItem.getNormalCond().getDeviceCmd();
						this.removeAlarmCmdInvaildDeviceIdsRef(deviceIds, alarmCmd);
					}
					if (alarmItem.getCriticalCond() != null && alarmItem.getCriticalCond().getDeviceCmd() != null) {
						AlarmDeviceCmd alarmCmd = alarmItem.getCriticalCond().getDeviceCmd();
						this.removeAlarmCmdInvaildDeviceIdsRef(deviceIds, alarmCmd);
					}
					if (alarmItem.getWarningCond() != null && alarmItem.getWarningCond().getDeviceCmd() != null) {
						AlarmDeviceCmd alarmCmd = alarmItem.getWarningCond().getDeviceCmd();
						this.removeAlarmCmdInvaildDeviceIdsRef(deviceIds, alarmCmd);
					}
					if (alarmItem.getInfoCond() != null && alarmItem.getInfoCond().getDeviceCmd() != null) {
						AlarmDeviceCmd alarmCmd = alarmItem.getInfoCond().getDeviceCmd();
						this.removeAlarmCmdInvaildDeviceIdsRef(deviceIds, alarmCmd);
					}
				}
			}
			monitorBatchAlarmSettingDBService.batchModify(monitorBatchAlarmSettings);
		}

		// 2.remove deviceids from PortBatchAlarmSetting
		List<PortBatchAlarmSetting> portBatchAlarmSettings = portBatchAlarmSettingDBService.queryAll();
		if (!Utils.isEmpty(portBatchAlarmSettings)) {
			for (PortBatchAlarmSetting portBatchAlarmSetting : portBatchAlarmSettings) {
				// 2.1.remove device port ref
				List<PortDevicesRef> portDevicesRefs = portBatchAlarmSetting.getPortDevicesRefs();
				List<PortDevicesRef> modifyDevicesRefs = new ArrayList<>();
				if (!Utils.isEmpty(portDevicesRefs)) {
					for (PortDevicesRef portDevicesRef : portDevicesRefs) {
						// A reference is dropped when its compareTo against the whole removed id
						// list returns 0; the list is pruned in place.
						if (portDevicesRef.compareTo(deviceIds) == 0) {
							modifyDevicesRefs.add(portDevicesRef);
						}
					}
					portDevicesRefs.removeAll(modifyDevicesRefs);
				}
				portBatchAlarmSetting.setPortDevicesRefs(portDevicesRefs);

				// 2.2 alarm sub command
				if (portBatchAlarmSetting.getAlarmSetting() == null
						|| portBatchAlarmSetting.getAlarmSetting().getInterfaceAlarmSettings() == null) {
					continue;
				}
				List<InterfaceAlarmSetting> interfaceAlarmSettings = portBatchAlarmSetting.getAlarmSetting()
						.getInterfaceAlarmSettings();
				for (InterfaceAlarmSetting alarmItem : interfaceAlarmSettings) {
					if (alarmItem.getNormalCond() != null && alarmItem.getNormalCond().getDeviceCmd() != null) {
						AlarmDeviceCmd alarmCmd = alarmItem.getNormalCond().getDeviceCmd();
						this.removeAlarmCmdInvaildDeviceIdsRef(deviceIds, alarmCmd);
					}
					if (alarmItem.getCriticalCond() != null && alarmItem.getCriticalCond().getDeviceCmd() != null) {
						AlarmDeviceCmd alarmCmd = alarmItem.getCriticalCond().getDeviceCmd();
						this.removeAlarmCmdInvaildDeviceIdsRef(deviceIds, alarmCmd);
					}
					if (alarmItem.getWarningCond() != null && alarmItem.getWarningCond().getDeviceCmd() != null) {
						AlarmDeviceCmd alarmCmd = alarmItem.getWarningCond().getDeviceCmd();
						this.removeAlarmCmdInvaildDeviceIdsRef(deviceIds, alarmCmd);
					}
					if (alarmItem.getInfoCond() != null && alarmItem.getInfoCond().getDeviceCmd() != null) {
						AlarmDeviceCmd alarmCmd = alarmItem.getInfoCond().getDeviceCmd();
						this.removeAlarmCmdInvaildDeviceIdsRef(deviceIds, alarmCmd);
					}
				}
			}
			portBatchAlarmSettingDBService.batchModify(portBatchAlarmSettings);
		}

		// 3.remove deviceids from SyslogBatchAlarmSetting
		List<SyslogBatchAlarmSetting> syslogBatchAlarmSettings = syslogBatchAlarmSettingDBService.queryAll();
		if (!Utils.isEmpty(syslogBatchAlarmSettings)) {
			for (SyslogBatchAlarmSetting syslogBatchAlarmSetting : syslogBatchAlarmSettings) {
				List<String> idsList = syslogBatchAlarmSetting.getDeviceIds();
				idsList.removeAll(deviceIds);
				syslogBatchAlarmSetting.setDeviceIds(idsList);

				// 3.1 alarm sub command
				if (syslogBatchAlarmSetting.getAlarmSetting() == null) {
					continue;
				}
				// Syslog settings have no normal condition, so only the critical, warning and info
				// commands are pruned.
				SyslogAlarmSetting alarmItem = syslogBatchAlarmSetting.getAlarmSetting();
				if (alarmItem.getCriticalCond() != null && alarmItem.getCriticalCond().getDeviceCmd() != null) {
					AlarmDeviceCmd alarmCmd = alarmItem.getCriticalCond().getDeviceCmd();
					this.removeAlarmCmdInvaildDeviceIdsRef(deviceIds, alarmCmd);
				}
				if (alarmItem.getWarningCond() != null && alarmItem.getWarningCond().getDeviceCmd() != null) {
					AlarmDeviceCmd alarmCmd = alarmItem.getWarningCond().getDeviceCmd();
					this.removeAlarmCmdInvaildDeviceIdsRef(deviceIds, alarmCmd);
				}
				if (alarmItem.getInfoCond() != null && alarmItem.getInfoCond().getDeviceCmd() != null) {
					AlarmDeviceCmd alarmCmd = alarmItem.getInfoCond().getDeviceCmd();
					this.removeAlarmCmdInvaildDeviceIdsRef(deviceIds, alarmCmd);
				}

			}
			syslogBatchAlarmSettingDBService.batchModify(syslogBatchAlarmSettings);
		}

		// 4.remove deviceids from TrapBatchAlarmSetting
		List<TrapBatchAlarmSetting> trapBatchAlarmSettings = trapBatchAlarmSettingDBService.queryAll();
		if (!Utils.isEmpty(trapBatchAlarmSettings)) {
			for (TrapBatchAlarmSetting trapBatchAlarmSetting : trapBatchAlarmSettings) {
				List<String> idsList = trapBatchAlarmSetting.getDeviceIds();
				idsList.removeAll(deviceIds);
				trapBatchAlarmSetting.setDeviceIds(idsList);

				// 4.1 alarm sub command
				if (trapBatchAlarmSetting.getAlarmSetting() == null) {
					continue;
				}
				TrapAlarmSetting alarmItem = trapBatchAlarmSetting.getAlarmSetting();
				if (alarmItem.getCriticalCond() != null && alarmItem.getCriticalCond().getDeviceCmd() != null) {
					AlarmDeviceCmd alarmCmd = alarmItem.getCriticalCond().getDeviceCmd();
					this.removeAlarmCmdInvaildDeviceIdsRef(deviceIds, alarmCmd);
				}
				if (alarmItem.getWarningCond() != null && alarmItem.getWarningCond().getDeviceCmd() != null) {
					AlarmDeviceCmd alarmCmd = alarmItem.getWarningCond().getDeviceCmd();
					this.removeAlarmCmdInvaildDeviceIdsRef(deviceIds, alarmCmd);
				}
				if (alarmItem.getInfoCond() != null && alarmItem.getInfoCond().getDeviceCmd() != null) {
					AlarmDeviceCmd alarmCmd = alarmItem.getInfoCond().getDeviceCmd();
					this.removeAlarmCmdInvaildDeviceIdsRef(deviceIds, alarmCmd);
				}
				// Trap settings also carry an event configuration whose command is pruned the same
				// way.
				if (alarmItem.getEventConfig() != null && alarmItem.getEventConfig().getDeviceCmd() != null) {
					AlarmDeviceCmd alarmCmd = alarmItem.getEventConfig().getDeviceCmd();
					this.removeAlarmCmdInvaildDeviceIdsRef(deviceIds, alarmCmd);
				}
			}
			trapBatchAlarmSettingDBService.batchModify(trapBatchAlarmSettings);
		}

	}

	/**
	 * Removes references to the given devices from one alarm command: first the map keys for those
	 * devices, then, in the lists of the remaining devices, every command whose device info id is
	 * one of them. Example: {a: [cmd for a], b: [cmd for a, cmd for b]} with a removed gives {b:
	 * [cmd for b]}. The map and lists are changed in place, and getDeviceId2Cmds must be non-null.
	 */
	private void removeAlarmCmdInvaildDeviceIdsRef(List<String> deviceIds, AlarmDeviceCmd cmd) {

		Map<String, List<BasicAlarmDeviceCmd>> deviceId2Cmds = cmd.getDeviceId2Cmds();
		if (!Utils.isEmpty(deviceIds)) {
			for (String deviceId : deviceIds) {
				deviceId2Cmds.remove(deviceId);
			}
			Set<String> devIds = deviceId2Cmds.keySet();
			if (!Utils.isEmpty(deviceIds)) {
				for (String deviceId : devIds) {
					List<BasicAlarmDeviceCmd> devCmds = deviceId2Cmds.get(deviceId);
					if (!Utils.isEmpty(devCmds)) {
						// Matches are collected first and removed afterwards, so the list is not
						// changed while it is being iterated.
						List<BasicAlarmDeviceCmd> removeData = new ArrayList<>();
						for (BasicAlarmDeviceCmd devCmd : devCmds) {
							if (devCmd == null || devCmd.getDeviceInfo() == null) {
								continue;
							}
							if (deviceIds.contains(devCmd.getDeviceInfo().getId())) {
								removeData.add(devCmd);
							}
						}
						devCmds.removeAll(removeData);
					}
				}
			}

		}
	}

	/**
	 * Handles current configuration tasks that include any of the devices. Quick Config and
	 * Advanced Config tasks just lose those devices and, if anything was removed, are saved
	 * together with only the devices field; tasks of any other type are ended as failed one by
	 * one.
	 */
	public void removeDevicesOfTask(List<String> deviceIds) {
		List<ConfigTask> tasks = configTaskDBService.queryCurrentTaskByDeviceIds(deviceIds);
		if (Utils.isEmpty(tasks)) {
			return;
		}
		List<ConfigTask> updateTasks = Lists.newArrayList();
		for (ConfigTask configTask : tasks) {
			if ("Quick Config".equals(configTask.getConfigType())
					|| "Advanced Config".equals(configTask.getConfigType())) {
				// delete deviceId from device list
				List<ConfigDevice> devices = configTask.getDevices();
				if (Utils.isEmpty(devices)) {
					continue;
				}
				boolean removed = false;
				// An iterator is used so devices can be removed during the loop without a
				// ConcurrentModificationException.
				Iterator<ConfigDevice> iterator = devices.iterator();
				while (iterator.hasNext()) {
					ConfigDevice device = iterator.next();
					if (deviceIds.contains(device.getId())) {
						iterator.remove();
						removed = true;
					}
				}
				if (removed) {
					updateTasks.add(configTask);
				}
			} else {
				// other task types are ended as failed
				this.endMaintanceTask(configTask);
			}

		}
		if (Utils.isEmpty(updateTasks)) {
			return;
		}
		configTaskDBService.updateConfigTasks(updateTasks, "devices");
	}

	/**
	 * Marks a task as failed because its device was unmanaged: task result "Failed" and status
	 * "3", then its latest execution and that execution's first device result are marked failed
	 * with the message "Device is unmanaged". Firmware upgrades also get a timestamped status
	 * message. The linked schedule task is deleted, then the task is saved, its devices' latest
	 * results set and its maintenance files released.
	 */
	private void endMaintanceTask(ConfigTask configTask) {
		String deliverStatus = "Failed";
		configTask.setLatestResult(deliverStatus);
		// Status "3" must be set before releaseMaintanceFileStatus, which only handles tasks with
		// that status.
		configTask.setStatus("3");
		if (!Utils.isEmpty(configTask.getAllConfigResults())) {
			SingleExecutionConfigResult singleConfigResult = configTask.getAllConfigResults()
					.get(configTask.getAllConfigResults().size() - 1);
			singleConfigResult.setDeliverStatus(deliverStatus);
			singleConfigResult.setExecuteTime(Utils.convertDate2String(new Date()));
			// The same last execution is read again; its result list must hold at least one entry.
			DeviceConfigResult configResult = configTask.getAllConfigResults()
					.get(configTask.getAllConfigResults().size() - 1).getConfigResults().get(0);
			configResult.setDeliverStatus(deliverStatus);
			String msg = "Device is unmanaged";
			List<String> msgs = Lists.newArrayList(msg);
			configResult.setFailedMessages(msgs);

			if ("Firmware Upgrade".equals(configTask.getConfigType())) {
				configResult.setResultMessages(this.addMessages(configResult.getResultMessages(), msg));
			}
		}
		if (!Utils.isEmpty(configTask.getScheduleTaskInfoId())) {
			scheduleTaskDBService.deleteScheduleTask(configTask.getScheduleTaskInfoId());
		}
		// The schedule id is cleared after the schedule task is deleted, so the saved task no
		// longer points to it.
		configTask.setScheduleTaskInfoId(null);
		configTaskDBService.updateConfigTask(configTask);
		this.updateDeviceLatestResult(configTask);
		this.releaseMaintanceFileStatus(Lists.newArrayList(configTask));
	}

	/**
	 * Prepends a message holding the current time and status, creating the list when null, so the
	 * newest entry comes first. Example: [old] becomes [{dateTime, status: "Device is unmanaged"},
	 * old].
	 */
	private List<JSONObject> addMessages(List<JSONObject> resultMessages, String currentStatus) {
		if (resultMessages == null) {
			resultMessages = new ArrayList<>();
		}
		JSONObject json = new JSONObject();
		json.put("dateTime", Utils.getCurrentTime());
		json.put("status", currentStatus);
		resultMessages.add(0, json);
		return resultMessages;
	}

	/**
	 * Sets the latest result "Failed" and status "End" on every device of the task for the field
	 * pair matching its type: backup, restore or firmware upgrade. Devices of other task types
	 * only get the update time set. Devices are read and written through the same six field names.
	 */
	private void updateDeviceLatestResult(ConfigTask configTask) {
		String devilerStatus = "Failed";
		String configtatus = "End";
		List<String> deviceIds = configTask.getDevices().stream().map(e -> e.getId()).collect(Collectors.toList());
		List<Device> devices = deviceDBService.queryIn(deviceIds, "backupStatus", "latestBackupResult",
				"restoreStatus", "latestRestoreResult", "upgradeStatus", "latestUpgradeResult");
		String configType = configTask.getConfigType();
		for (Device device : devices) {
			// The three type checks are independent, but a task has one type, so at most one pair
			// is set per device.
			if ("Backup".equals(configType)) {
				device.setLatestBackupResult(devilerStatus);
				device.setBackupStatus(configtatus);
			}
			if ("Restore".equals(configType)) {
				device.setLatestRestoreResult(devilerStatus);
				device.setRestoreStatus(configtatus);
			}
			if ("Firmware Upgrade".equals(configType)) {
				device.setLatestUpgradeResult(devilerStatus);
				device.setUpgradeStatus(configtatus);
			}
			device.setUpdateTime(new Date());
		}
		deviceDBService.updateDevices(devices, "backupStatus", "latestBackupResult", "restoreStatus",
				"latestRestoreResult", "upgradeStatus", "latestUpgradeResult");
	}

	/**
	 * Releases maintenance files held by ended tasks. Only tasks with status "3" of type Restore,
	 * Backup or Firmware Upgrade count; for each of their devices with a file id, the task id is
	 * removed from that file's related task ids. A file left with no related tasks is marked "Not
	 * used", and every loaded file gets the same update time. Example: file F related to [t1, t2]
	 * with t1 ending gives [t2] and stays in use; t2 ending later gives [] and "Not used".
	 */
	private void releaseMaintanceFileStatus(List<ConfigTask> configTasks) {
		Set<String> fileIds = Sets.newHashSet();
		Map<String, List<String>> fileOfTaskMap = Maps.newHashMap();
		for (ConfigTask configTask : configTasks) {
			if (!"3".equals(configTask.getStatus())) {
				continue;
			}
			String configType = configTask.getConfigType();
			if (!"Restore".equals(configType)
					&& !"Backup".equals(configType)
					&& !"Firmware Upgrade".equals(configType)) {
				continue;
			}
			for (ConfigDevice device : configTask.getDevices()) {
				if (Utils.isEmpty(device.getMaintenanceFileId())) {
					continue;
				}
				fileIds.add(device.getMaintenanceFileId());
				// The map groups task ids by file id, so a file shared by several tasks or devices
				// is queried once.
				List<String> taskIds = fileOfTaskMap.get(device.getMaintenanceFileId());
				if (Utils.isEmpty(taskIds)) {
					taskIds = Lists.newArrayList();
				}
				taskIds.add(configTask.getConfigTaskId());
				fileOfTaskMap.put(device.getMaintenanceFileId(), taskIds);
			}
		}
		if (Utils.isEmpty(fileIds)) {
			return;
		}
		Date date = new Date();
		List<MaintenanceFile> files = maintenanceDBService.queryMaintenanceFileByIds(Lists.newArrayList(fileIds),
				"relationalTaskIds", "usedStatus", "updateTime");
		for (MaintenanceFile file : files) {
			if (!Utils.isEmpty(file.getRelationalTaskIds()) && fileOfTaskMap.containsKey(file.getId())) {
				for (String taskId : fileOfTaskMap.get(file.getId())) {
					file.getRelationalTaskIds().remove(taskId);
				}
			}
			// Files that already had no related tasks are also marked "Not used" here.
			if (Utils.isEmpty(file.getRelationalTaskIds())) {
				file.setUsedStatus("Not used");
			}
			file.setUpdateTime(date);
		}
		maintenanceDBService.updateMaintenanceFiles(files, "relationalTaskIds", "usedStatus", "updateTime");
	}

}
