/*
 * Turns the stack-unit results that a probe reports for each device into StackInfo records, and
 * publishes them to the core server cache as stack-info result data. handle takes each
 * MonitorItem, fetches its monitor template from the cache and parses the item with one of two
 * readers. When the template item has no OID expression, the collected monitorValue map is read,
 * either as parallel per-field column lists or as a ready StackEntry list. Otherwise the
 * template's script is run over the collected variables. After each device is parsed,
 * syncSlavePoeTemplates compares the PoE templates of its non-first units with what the device's
 * ext info already records, then either stores and sends a new slave PoE template pair to the
 * probe, clears the pair, or leaves it alone.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.dto.template.DeviceTemplateDTO;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.DeviceExtInfo;
import com.drarano.dview8.common.model.monitor.GeneralMonitorSetting;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.monitor.StackInfo;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.service.common.TaskSendService;
import com.drarano.dview8.coreserver.utils.LogPrint;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.RackDBService;
import com.drarano.dview8.database.service.monitor.DeviceMonitorSettingDBService;
import com.drarano.dview8.database.service.monitor.StackInfoDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.drarano.dview8.database.service.template.ConfigurationTemplateDBService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Job whose content is the list of stack monitor items from one probe run and whose result is a
 * Boolean that handle always sets to true; the services below are set from outside through the
 * setters before the job runs.
 */
public class StackInfoJob extends CoreServerJob<List<MonitorItem>, Boolean> {

	private static final Logger LOGGER = LoggerFactory.getLogger(StackInfoJob.class);

	/**
	 * Keys of the collected stack values; every lookup goes through a CaseInsensitiveMap, so
	 * "unitmacaddr" and "UnitMacAddr" both match UNIT_MAC_ADDR_KEY.
	 */
	private static final String STACK_ENTRY_KEY = "StackEntry";
	private static final String UNIT_MAC_ADDR_KEY = "UnitMacAddr";
	private static final String INDEX_KEY = "Index";
	private static final String START_PORT_KEY = "StartPort";
	private static final String NUMBER_OF_PORTS_KEY = "NumberOfPorts";
	private static final String STACK_PRODUCT_ID_KEY = "StackProductID";
	private static final String UNIT_PROM_VERSION_KEY = "UnitPromVersion";
	private static final String UNIT_FW_VERSION_KEY = "UnitFwVersion";
	private static final String UNIT_HW_VERSION_KEY = "UnitHwVersion";
	private static final String UNIT_PRIORITY_KEY = "UnitPriority";
	private static final String UNIT_USER_SET_KEY = "UnitUserSet";
	private static final String UNIT_EXIST_INFO_KEY = "UnitExistInfo";
	private static final String UNIT_SN_KEY = "UnitSN";
	private static final String UNIT_CURRENT_MODE_KEY = "UnitCurrentMode";
	private static final String UNIT_BOX_ID_KEY = "UnitBoxId";
	/**
	 * Product ID value that marks an empty unit slot; it is compared ignoring case, and a unit
	 * carrying it produces no record.
	 */
	private static final String NOT_EXIST_VALUE = "NOT_EXIST";

	/**
	 * handle and its helpers dereference the cache, device, monitor-setting, task, task-send and
	 * configuration-template services without null checks, so each must be set through its setter
	 * before the job runs.
	 */
	private CoreServerCacheService coreServerCacheService;
	private DeviceDBService deviceDBService;
	private StackInfoDBService stackInfoDBService;
	private RackDBService rackDBService;
	private DeviceMonitorSettingDBService deviceMonitorSettingDBService;
	private TaskDBService taskDBService;
	private TaskSendService taskSendService;
	private ConfigurationTemplateDBService configTemplateDBService;

	/**
	 * Returns true for every job content, so this job adds no precondition of its own.
	 */
	@Override
	public boolean check() {
		return true;
	}

	/**
	 * Parses every monitor item and collects all records from all devices into one cache entry. It
	 * also triggers the slave PoE template sync once for each item that has a usable template.
	 */
	@Override
	public Boolean handle() {
		Task job = this.getJob();
		List<MonitorItem> jobContent = this.getJobContent();
		List<StackInfo> stackInfos = new ArrayList<StackInfo>();
		List<String> deviceIds = new ArrayList<String>();
		// Reassigned for every item; the value left from an earlier item is never used for a later
		// one because each iteration looks it up again.
		MonitorTemplate monitorTemplate = null;
		for (MonitorItem stackInfo : jobContent) {
			String monitorId = stackInfo.getMonitorId();
			String deviceId = stackInfo.getDeviceId();
			if (LogPrint.LogStackInfo) {
				LOGGER.info("[MonitorResult @ StackInfo] deviceId:{},stackInfo:{}", deviceId,
						Utils.obj2JsonStr(stackInfo));
			}

			// Templates come from the cache by the item's monitor id; an unknown id or a template
			// without an item only logs and skips that device, and the device is not added to
			// deviceIds.
			monitorTemplate = coreServerCacheService.getMonitorTemplate(monitorId);

			if (monitorTemplate == null) {
				LOGGER.error("Invalid monitor template(id: {}) for the device(id: {})", monitorId, deviceId);
				continue;
			}

			if (monitorTemplate.getMonitorItem() == null) {
				LOGGER.error("Missing item field for the monitor template(id: {})", monitorId);
				continue;
			}

			// May return null as well as an empty list, so the check below uses Utils.isEmpty
			// rather than size.
			List<StackInfo> stacks = parseStackInfos(stackInfo, monitorTemplate);

			// Runs before the empty check on purpose: a device that now reports no usable units
			// still reaches syncSlavePoeTemplates, which can clear a slave PoE pair stored
			// earlier.
			syncSlavePoeTemplates(deviceId, stacks, job.getProbeId());

			// The device id is recorded even when parsing yielded nothing, so deviceIds can name
			// devices with no rows in values.
			deviceIds.add(deviceId);
			if (Utils.isEmpty(stacks)) {
				continue;
			}
			if (LogPrint.LogStackInfo) {
				LOGGER.info("[MonitorResult @ StackInfo] deviceId:{},stackInfo.db:{}", deviceId,
						Utils.obj2JsonStr(stacks));
			}

			stackInfos.addAll(stacks);
		}
		if (!Utils.isEmpty(deviceIds)) {
		}
		// One JSONObject carries every device and every record of this run; for items A with 2
		// units and B with none, it holds deviceIds [A, B] and 2 values. Nothing is published when
		// no record was parsed.
		if (!Utils.isEmpty(stackInfos)) {
			List<JSONObject> resultData = new ArrayList<JSONObject>();
			JSONObject obj = new JSONObject();
			obj.put("deviceIds", deviceIds);
			obj.put("values", stackInfos);

			resultData.add(obj);

			this.coreServerCacheService.putMonitorResultData(MonitorCategoryEnum.STACK_INFO.getValue(), resultData);
		}
		// Counts all items in the job content, skipped ones included, so 3 items give the status
		// "3 Stack".
		this.getJob().setRunStatus(jobContent.size() + " Stack");
		return true;
	}

	/**
	 * Keeps the device's slave PoE state in step with its stack units. A PoE monitor template and
	 * a PoE configuration template, both in the PORT_POE_INFO category, are looked up for the unit
	 * templates. A changed pair is stored in the ext info, and the probe is sent the master
	 * template set plus the slave monitor template. Having no pair clears a stored one.
	 */
	private void syncSlavePoeTemplates(String deviceId, List<StackInfo> srcStackInfos, String probeId) {
		// A device id that no longer resolves ends the sync with no changes.
		Device device = this.deviceDBService.queryBy(deviceId, new String[] { "" });
		if (device == null) {
			return;
		}

		final String sysObjectId = device.getSysObjectId();
		final DeviceExtInfo extInfo = device.getExtInfo();
		// Refers to the device's own PoE support; a missing ext info counts as not supporting PoE.
		boolean isPoESupport = extInfo != null && extInfo.isSupportPOE();

		// Only devices with a sysObjectId, without PoE support of their own and with a known probe
		// id go on; for the others nothing is read or written.
		if (!Utils.isEmpty(sysObjectId) && !isPoESupport && !Utils.isEmpty(probeId)) {
			String monitorCategoryId = MonitorCategoryEnum.PORT_POE_INFO.getValue();
			// The master device template is found through the device's SOID; its monitor templates
			// are the base list that is sent back to the probe in both the add and the clear path.
			DeviceTemplate masterDeviceTemplate = this.coreServerCacheService.getDeviceTemplateBySOID(sysObjectId);
			List<String> masterMonitorTemplateIds = masterDeviceTemplate.getMonitorTemplateIds();
			List<MonitorTemplate> masterMonitorTemplates = this.coreServerCacheService
					.getMonitorTemplates(masterMonitorTemplateIds);
			// Replaced by a fresh mutable list so that the slave template can be appended to it
			// further down.
			if (Utils.isEmpty(masterMonitorTemplates)) {
				masterMonitorTemplates = new ArrayList<MonitorTemplate>();
			}

			MonitorTemplate slaveMonitorTemplate = null;
			ConfigurationTemplate slaveConfigTemplate = null;

			// Both template variables carry over between slave units. A unit whose templates hold
			// no PoE template keeps the value left by an earlier unit.
			if (!Utils.isEmpty(srcStackInfos)) {
				// Units come in the order the parser produced them; with the carry-over described
				// above, the last unit that has a PoE template decides the pair.
				for (StackInfo stackInfo : srcStackInfos) {
					// every unit other than unit 1 is treated as a slave
					if (stackInfo.getUnitId() != 1) {
						String moduleType = stackInfo.getUnitModuleName();
						String hwVersion = stackInfo.getUnitHwVersion();

						// The slave unit's device template is matched by its product ID (stored as
						// module name) and hardware version.
						DeviceTemplate slaveDeviceTemplate = this.coreServerCacheService
								.getDeviceTemplateByModuleNameAndHw(moduleType, hwVersion);
						List<String> slaveMonitorTemplateIds = slaveDeviceTemplate.getMonitorTemplateIds();
						List<MonitorTemplate> slaveMonitorTemplates = this.coreServerCacheService
								.getMonitorTemplates(slaveMonitorTemplateIds);
						// findFirst falls back to the current value, so a unit without a PoE
						// monitor template keeps the one found for an earlier unit.
						if (!Utils.isEmpty(slaveMonitorTemplates)) {
							// pick the slave's PoE monitor template
							slaveMonitorTemplate = slaveMonitorTemplates.stream()
									.filter(template -> monitorCategoryId.equals(template.getMonitorCategoryId()))
									.findFirst().orElse(slaveMonitorTemplate);
						}
						// Configuration templates come from the database rather than the cache,
						// and they are filtered by the same PORT_POE_INFO category id.
						List<String> configTemplateIds = slaveDeviceTemplate.getConfigTemplateIds();
						List<ConfigurationTemplate> configTemplates = this.configTemplateDBService
								.queryConfigurationTemplateIn(configTemplateIds);
						if (!Utils.isEmpty(configTemplates)) {
							slaveConfigTemplate = configTemplates.stream()
									.filter(template -> monitorCategoryId.equals(template.getConfigCategoryId()))
									.findFirst().orElse(slaveConfigTemplate);
						}
						// Logs the running choice after each slave unit, so the last entry shows
						// the final pair.
						if (LogPrint.LogPoEInfo) {
							LOGGER.info(
									"[SlavePoETemplate] IP:{},SOID:{}\nSlaveDevice:\nmoduleType:{}\nhwVersion:{}\nmonitorTemplate:{}\nconfigTemplate:{}",
									device.getIpAddr(), sysObjectId, moduleType, hwVersion,
									Utils.obj2JsonStr(slaveMonitorTemplate), Utils.obj2JsonStr(slaveConfigTemplate));
						}
					}
				}
			}

			// Covers both a device without units and one where no slave unit had any PoE template.
			// The clear is done only when the ext info still records slave PoE support, so later
			// polls without slave PoE write nothing.
			if (Utils.isEmpty(srcStackInfos) || (slaveMonitorTemplate == null && slaveConfigTemplate == null)) {
				if (extInfo != null && extInfo.isSlaveSupportPoE()) {
					this.clearSlavePoeTemplates(device, probeId, masterDeviceTemplate, masterMonitorTemplates);
				}
				return;
			}

			// Only a complete pair is acted on; when only the monitor template or only the
			// configuration template was found, neither branch runs and the stored state is kept.
			if (slaveMonitorTemplate != null && slaveConfigTemplate != null) {
				// If slave PoE is already on and both stored ids equal the new ones, nothing is
				// sent, so the probe only receives templates when the pair changes between polls.
				if (extInfo != null && extInfo.isSlaveSupportPoE()
						&& slaveMonitorTemplate.getMonitorTemId().equals(extInfo.getSlavePoEMonitorTemplateId())
						&& slaveConfigTemplate.getConfigId().equals(extInfo.getSlavePoEConfigTemplateId())) {
					if (LogPrint.LogPoEInfo) {
						LOGGER.info("[SlavePoETemplate] Ignore to send data.monitorTemId:{},configTemId:{}}",
								slaveMonitorTemplate.getMonitorTemId(), slaveConfigTemplate.getConfigId());
					}
					return;
				} else {
					// Carries only the device id and the three slave PoE fields, and the field
					// list limits the update to those three columns of the ext info.
					DeviceExtInfo slaveExtInfo = new DeviceExtInfo();
					slaveExtInfo.setDeviceId(deviceId);
					slaveExtInfo.setSlaveSupportPoE(true);
					slaveExtInfo.setSlavePoEMonitorTemplateId(slaveMonitorTemplate.getMonitorTemId());
					slaveExtInfo.setSlavePoEConfigTemplateId(slaveConfigTemplate.getConfigId());

					List<String> fields = new ArrayList<>();
					fields.add("slaveSupportPoE");
					fields.add("slavePoEMonitorTemplateId");
					fields.add("slavePoEConfigTemplateId");

					this.deviceDBService.updateSpecifiedExtInfo(Arrays.asList(slaveExtInfo), fields);

					// Opens a PoE-category monitor setting for the device at the slave monitor
					// template's interval.
					GeneralMonitorSetting generalMonitorSetting = new GeneralMonitorSetting();
					generalMonitorSetting.setCategoryId(slaveMonitorTemplate.getMonitorCategoryId());
					generalMonitorSetting.setInterval(slaveMonitorTemplate.getMonitorInterval());
					generalMonitorSetting.setIsOpen(true);
					this.deviceMonitorSettingDBService.addGeneralMonitorSetting(deviceId,
							generalMonitorSetting);

					// The DTO starts from the master device template; the slave monitor template
					// is appended to both its template list and its id list, so the probe sees one
					// template set that covers both master and slave units.
					DeviceTemplateDTO dto = AssemblerUtils.getDeviceTemplateDtoAssembler()
							.toDto(masterDeviceTemplate);

					masterMonitorTemplates.add(slaveMonitorTemplate);

					dto.setMonitorTemplates(masterMonitorTemplates);
					dto.setPanelTemplateId(masterDeviceTemplate.getPanelTemplateId());
					dto.getMonitorTemplateIds().add(slaveMonitorTemplate.getMonitorTemId());

					List<DeviceTemplateDTO> dtos = new ArrayList<>();
					dtos.add(dto);

					// The device's network id is passed in the parameter named deviceId, so it
					// becomes the task's business id; the context is the JSON list holding the
					// single DTO.
					this.createTask("add-device-templates", probeId, device.getNetworkId(), Utils.obj2JsonStr(dtos));

					// Pushes the device's monitors to the probe after the template task has been
					// stored.
					this.taskSendService.pushRealDeviceMonitors(Arrays.asList(device), device.getNetworkId(), probeId);

					if (LogPrint.LogPoEInfo) {
						LOGGER.info(
								"[SlavePoETemplate] Send template and monitor data to probe.IP:{},SOID:{},templates:{}",
								device.getIpAddr(), sysObjectId, Utils.obj2JsonStr(dtos));
					}
				}
			}
		}
	}

	/**
	 * Reverses the add path: it turns slave PoE support off and blanks both stored template ids.
	 * It deletes the device's PORT_POE_INFO monitor settings, then stores a template task and
	 * pushes the monitors to the probe again.
	 */
	private void clearSlavePoeTemplates(Device device, String probeId, DeviceTemplate masterDeviceTemplate,
			List<MonitorTemplate> masterMonitorTemplates) {
		final String deviceId = device.getId();
		final String sysObjectId = device.getSysObjectId();

		DeviceExtInfo extInfo = new DeviceExtInfo();
		extInfo.setDeviceId(deviceId);
		extInfo.setSlaveSupportPoE(false);
		extInfo.setSlavePoEMonitorTemplateId("");
		extInfo.setSlavePoEConfigTemplateId("");

		List<String> fields = new ArrayList<>();
		fields.add("slaveSupportPoE");
		fields.add("slavePoEMonitorTemplateId");
		fields.add("slavePoEConfigTemplateId");

		// The field list limits the update to the three slave PoE columns; other ext info fields
		// of the device stay as stored.
		this.deviceDBService.updateSpecifiedExtInfo(Arrays.asList(extInfo), fields);

		this.deviceMonitorSettingDBService.deleteGeneralMonitorSettings(Arrays.asList(deviceId),
				MonitorCategoryEnum.PORT_POE_INFO.getValue());

		DeviceTemplateDTO dto = AssemblerUtils.getDeviceTemplateDtoAssembler().toDto(masterDeviceTemplate);
		// Holds only the master's monitor templates, so the template set sent to the probe no
		// longer includes a slave PoE monitor template.
		dto.setMonitorTemplates(masterMonitorTemplates);
		dto.setPanelTemplateId(masterDeviceTemplate.getPanelTemplateId());

		List<DeviceTemplateDTO> dtos = new ArrayList<>();
		dtos.add(dto);

		// Same task type as the add path; the probe receives a full template set in both cases
		// rather than a delta.
		this.createTask("add-device-templates", probeId, device.getNetworkId(), Utils.obj2JsonStr(dtos));

		this.taskSendService.pushRealDeviceMonitors(Arrays.asList(device), device.getNetworkId(), probeId);

		if (LogPrint.LogPoEInfo) {
			LOGGER.info("[SlavePoETemplate.clear] Send template and monitor data to probe.IP:{},SOID:{},templates:{}",
					device.getIpAddr(), sysObjectId, Utils.obj2JsonStr(dtos));
		}
	}

	/**
	 * Builds a task with a random UUID in the waiting-for-probe status, stores it through the task
	 * service and returns it; params goes into the context unchanged.
	 */
	private Task createTask(String taskType, String probeId, String deviceId, String params) {
		Task task = new Task();
		task.setTaskId(UUID.randomUUID().toString());
		task.setProbeId(probeId);
		task.setBusinessId(deviceId);
		task.setContext(params);
		task.setTaskType(taskType);
		task.setTaskStatus(TaskStatus.WAIT_PROBE_HANDLE.getValue());
		this.taskDBService.addTask(task);
		return task;
	}

	/**
	 * Chooses the reader by the template item: an empty OID expression means the values were
	 * collected directly, otherwise the expression is a script to run. Returns null when either
	 * argument is null.
	 */
	private List<StackInfo> parseStackInfos(MonitorItem stackInfo, MonitorTemplate monitorTemplate) {
		List<StackInfo> result = null;

		if (stackInfo == null || monitorTemplate == null) {
			return result;
		}

		if (Utils.isEmpty(monitorTemplate.getMonitorItem().getOidExpression())) {
			result = this.parseMonitorValueStackInfos(stackInfo, monitorTemplate);
		} else {
			result = this.parseScriptStackInfos(stackInfo, monitorTemplate);
		}

		return result;
	}

	/**
	 * Reads the "monitorValue" map from the formatted params. When UnitMacAddr is present it is
	 * column data, otherwise a StackEntry row list. Each row is turned into a StackInfo, and null
	 * is returned when neither key is present or the params or values are empty.
	 */
	private List<StackInfo> parseMonitorValueStackInfos(MonitorItem stackInfo, MonitorTemplate monitorTemplate) {
		List<StackInfo> result = null;
		Map<String, Object> params = MonitorDataParser.formatParams(stackInfo, monitorTemplate);
		if (Utils.isEmpty(params)) {
			return result;
		}
		Object monitorValue = params.get("monitorValue");
		if (monitorValue != null && monitorValue instanceof Map) {
			Map<String, Object> monitorValues = (Map<String, Object>) monitorValue;
			if (Utils.isEmpty(monitorValues)) {
				return result;
			}
			// Wrapped so the lookups below match keys in any letter case.
			monitorValues = new CaseInsensitiveMap(monitorValues);
			List<Map<String, Object>> stackEntrys = null;
			// Column form: each field is its own list of single-field row maps, and the lists are
			// joined by position into one entry per unit.
			if (monitorValues.get(UNIT_MAC_ADDR_KEY) != null) {
				stackEntrys = new ArrayList<Map<String, Object>>();

				// Each column is cast as a list of maps; a field that was not collected gives null
				// and is left out of every entry.
				List<Map<String, Object>> indexList = (List<Map<String, Object>>) monitorValues.get(INDEX_KEY);
				List<Map<String, Object>> macList = (List<Map<String, Object>>) monitorValues.get(UNIT_MAC_ADDR_KEY);
				List<Map<String, Object>> startPortList = (List<Map<String, Object>>) monitorValues
						.get(START_PORT_KEY);
				List<Map<String, Object>> numberPortList = (List<Map<String, Object>>) monitorValues
						.get(NUMBER_OF_PORTS_KEY);
				List<Map<String, Object>> currentModeList = (List<Map<String, Object>>) monitorValues
						.get(UNIT_CURRENT_MODE_KEY);
				List<Map<String, Object>> stackProductIDList = (List<Map<String, Object>>) monitorValues
						.get(STACK_PRODUCT_ID_KEY);

				List<Map<String, Object>> promVersionList = (List<Map<String, Object>>) monitorValues
						.get(UNIT_PROM_VERSION_KEY);
				List<Map<String, Object>> fwVersionList = (List<Map<String, Object>>) monitorValues
						.get(UNIT_FW_VERSION_KEY);
				List<Map<String, Object>> hwVersionList = (List<Map<String, Object>>) monitorValues
						.get(UNIT_HW_VERSION_KEY);
				List<Map<String, Object>> priorityList = (List<Map<String, Object>>) monitorValues
						.get(UNIT_PRIORITY_KEY);
				List<Map<String, Object>> userSetList = (List<Map<String, Object>>) monitorValues
						.get(UNIT_USER_SET_KEY);
				List<Map<String, Object>> existInfoList = (List<Map<String, Object>>) monitorValues
						.get(UNIT_EXIST_INFO_KEY);
				List<Map<String, Object>> snList = (List<Map<String, Object>>) monitorValues.get(UNIT_SN_KEY);
				List<Map<String, Object>> boxIdList = (List<Map<String, Object>>) monitorValues.get(UNIT_BOX_ID_KEY);

				// The entry count is the longest column; with 3 Index rows and 2 UnitMacAddr rows,
				// size is 3 and the third entry has no MAC and no UnitMacAddr key.
				int size = 0;
				if (!Utils.isEmpty(indexList) && indexList.size() > size) {
					size = indexList.size();
				}
				if (!Utils.isEmpty(macList) && macList.size() > size) {
					size = macList.size();
				}
				if (!Utils.isEmpty(startPortList) && startPortList.size() > size) {
					size = startPortList.size();
				}
				if (!Utils.isEmpty(numberPortList) && numberPortList.size() > size) {
					size = numberPortList.size();
				}
				if (!Utils.isEmpty(promVersionList) && promVersionList.size() > size) {
					size = promVersionList.size();
				}
				if (!Utils.isEmpty(fwVersionList) && fwVersionList.size() > size) {
					size = fwVersionList.size();
				}
				if (!Utils.isEmpty(hwVersionList) && hwVersionList.size() > size) {
					size = hwVersionList.size();
				}
				if (!Utils.isEmpty(priorityList) && priorityList.size() > size) {
					size = priorityList.size();
				}
				if (!Utils.isEmpty(userSetList) && userSetList.size() > size) {
					size = userSetList.size();
				}
				if (!Utils.isEmpty(existInfoList) && existInfoList.size() > size) {
					size = existInfoList.size();
				}
				if (!Utils.isEmpty(snList) && snList.size() > size) {
					size = snList.size();
				}
				if (!Utils.isEmpty(currentModeList) && currentModeList.size() > size) {
					size = currentModeList.size();
				}
				if (!Utils.isEmpty(stackProductIDList) && stackProductIDList.size() > size) {
					size = stackProductIDList.size();
				}
				if (!Utils.isEmpty(boxIdList) && boxIdList.size() > size) {
					size = boxIdList.size();
				}

				// Entry i takes row i of every column long enough to have one, so all fields of
				// one unit must sit at the same position in their columns.
				for (int i = 0; i < size; i++) {
					Map<String, Object> stackEntry = new HashMap<String, Object>();
					if (!Utils.isEmpty(indexList) && indexList.size() > i) {
						// Each row is read with the key constant in any letter case, like the
						// outer map.
						stackEntry.put(INDEX_KEY, new CaseInsensitiveMap(indexList.get(i)).get(INDEX_KEY));
					}
					if (!Utils.isEmpty(macList) && macList.size() > i) {
						stackEntry.put(UNIT_MAC_ADDR_KEY, new CaseInsensitiveMap(macList.get(i)).get(UNIT_MAC_ADDR_KEY));
					}
					if (!Utils.isEmpty(startPortList) && startPortList.size() > i) {
						stackEntry.put(START_PORT_KEY, new CaseInsensitiveMap(startPortList.get(i)).get(START_PORT_KEY));
					}
					if (!Utils.isEmpty(numberPortList) && numberPortList.size() > i) {
						stackEntry.put(NUMBER_OF_PORTS_KEY, new CaseInsensitiveMap(numberPortList.get(i)).get(NUMBER_OF_PORTS_KEY));
					}
					if (!Utils.isEmpty(promVersionList) && promVersionList.size() > i) {
						stackEntry.put(UNIT_PROM_VERSION_KEY, new CaseInsensitiveMap(promVersionList.get(i)).get(UNIT_PROM_VERSION_KEY));
					}
					if (!Utils.isEmpty(fwVersionList) && fwVersionList.size() > i) {
						stackEntry.put(UNIT_FW_VERSION_KEY, new CaseInsensitiveMap(fwVersionList.get(i)).get(UNIT_FW_VERSION_KEY));
					}
					if (!Utils.isEmpty(hwVersionList) && hwVersionList.size() > i) {
						stackEntry.put(UNIT_HW_VERSION_KEY, new CaseInsensitiveMap(hwVersionList.get(i)).get(UNIT_HW_VERSION_KEY));
					}
					if (!Utils.isEmpty(priorityList) && priorityList.size() > i) {
						stackEntry.put(UNIT_PRIORITY_KEY, new CaseInsensitiveMap(priorityList.get(i)).get(UNIT_PRIORITY_KEY));
					}
					if (!Utils.isEmpty(userSetList) && userSetList.size() > i) {
						stackEntry.put(UNIT_USER_SET_KEY, new CaseInsensitiveMap(userSetList.get(i)).get(UNIT_USER_SET_KEY));
					}
					if (!Utils.isEmpty(existInfoList) && existInfoList.size() > i) {
						stackEntry.put(UNIT_EXIST_INFO_KEY, new CaseInsensitiveMap(existInfoList.get(i)).get(UNIT_EXIST_INFO_KEY));
					}
					if (!Utils.isEmpty(snList) && snList.size() > i) {
						stackEntry.put(UNIT_SN_KEY, new CaseInsensitiveMap(snList.get(i)).get(UNIT_SN_KEY));
					}
					if (!Utils.isEmpty(currentModeList) && currentModeList.size() > i) {
						stackEntry.put(UNIT_CURRENT_MODE_KEY, new CaseInsensitiveMap(currentModeList.get(i)).get(UNIT_CURRENT_MODE_KEY));
					}
					if (!Utils.isEmpty(stackProductIDList) && stackProductIDList.size() > i) {
						stackEntry.put(STACK_PRODUCT_ID_KEY, new CaseInsensitiveMap(stackProductIDList.get(i)).get(STACK_PRODUCT_ID_KEY));
					}
					if (!Utils.isEmpty(boxIdList) && boxIdList.size() > i) {
						stackEntry.put(UNIT_BOX_ID_KEY, new CaseInsensitiveMap(boxIdList.get(i)).get(UNIT_BOX_ID_KEY));
					}

					if (!Utils.isEmpty(stackEntry)) {
						stackEntrys.add(stackEntry);
					}
				}
			} else if (monitorValues.get(STACK_ENTRY_KEY) != null) {
				List<Map<String, Object>> stackEntrysList = (List<Map<String, Object>>) monitorValues
						.get(STACK_ENTRY_KEY);
				if (Utils.isEmpty(stackEntrysList)) {
					return result;
				}
				stackEntrys = new ArrayList<Map<String, Object>>();
				stackEntrys.addAll(stackEntrysList);
			}
			if (stackEntrys == null) {
				return result;
			}

			// The item's timestamp is used when positive, otherwise the current time, so every
			// record of one item shares one capture time.
			Date captureTime = null;
			if (stackInfo.getTimestamp() > 0) {
				captureTime = new Date(stackInfo.getTimestamp());
			} else {
				captureTime = new Date();
			}
			List<StackInfo> stackInfos = new ArrayList<StackInfo>();

			// Reassigned at the top of each row, so no value carries from one unit to the next.
			Object unitMac = null;
			String siUnitMac = null;
			Object unitStartPort = null;
			Object unitNumberPorts = null;
			Object unitPromVersion = null;
			Object unitFWVersion = null;
			Object unitHWVersion = null;
			Object unitPriority = null;
			Object unitUserSet = null;
			Object unitExistInfo = null;
			Object unitSN = null;
			Object unitModuleType = null;
			Object unitId = null;
			Object unitCurrentMode = null;
			Object boxId = null;
			for (Map<String, Object> stackEntry : stackEntrys) {

				if (Utils.isEmpty(stackEntry)) {
					continue;
				}

				// Rows from both forms are wrapped again here, so StackEntry rows are also read in
				// any key case.
				stackEntry = new CaseInsensitiveMap(stackEntry);

				unitId = stackEntry.get(INDEX_KEY);
				unitMac = stackEntry.get(UNIT_MAC_ADDR_KEY);
				unitStartPort = stackEntry.get(START_PORT_KEY);
				unitNumberPorts = stackEntry.get(NUMBER_OF_PORTS_KEY);
				unitPromVersion = stackEntry.get(UNIT_PROM_VERSION_KEY);
				unitFWVersion = stackEntry.get(UNIT_FW_VERSION_KEY);
				unitHWVersion = stackEntry.get(UNIT_HW_VERSION_KEY);
				unitPriority = stackEntry.get(UNIT_PRIORITY_KEY);
				unitUserSet = stackEntry.get(UNIT_USER_SET_KEY);
				unitExistInfo = stackEntry.get(UNIT_EXIST_INFO_KEY);
				unitSN = stackEntry.get(UNIT_SN_KEY);
				unitCurrentMode = stackEntry.get(UNIT_CURRENT_MODE_KEY);
				unitModuleType = stackEntry.get(STACK_PRODUCT_ID_KEY);
				boxId = stackEntry.get(UNIT_BOX_ID_KEY);

				// A unit whose port count is missing, non-numeric or not above zero is dropped; a
				// count of 0 drops that slot.
				if (unitNumberPorts == null || !Utils.isNumeric(unitNumberPorts.toString())
						|| Integer.valueOf(unitNumberPorts.toString()) <= 0) {
					continue;
				}

				// A unit without a product ID, or with NOT_EXIST in any case, is dropped as an
				// empty slot.
				if (unitModuleType == null || NOT_EXIST_VALUE.equalsIgnoreCase(unitModuleType.toString())) {
					continue;
				}

				StackInfo si = new StackInfo();
				si.setUnitNumberOfPorts(Integer.valueOf(unitNumberPorts.toString()));

				// A unit with a non-numeric Index keeps the StackInfo default unit id;
				// syncSlavePoeTemplates treats every id other than 1 as a slave unit.
				if (unitId != null && Utils.isNumeric(unitId.toString())) {
					si.setUnitId(Integer.valueOf(unitId.toString()));
				}
				if (unitMac != null) {
					// This reader upper-cases the MAC, so "00:1a:2b" is stored as "00:1A:2B"; the
					// script reader stores it as given.
					siUnitMac = unitMac.toString().toUpperCase();
					si.setUnitMac(siUnitMac);
				}
				if (unitStartPort != null && Utils.isNumeric(unitStartPort.toString())) {
					si.setUnitStartPort(Integer.valueOf(unitStartPort.toString()));
				}
				if (unitNumberPorts != null && Utils.isNumeric(unitNumberPorts.toString())) {
					Integer numbers = Integer.valueOf(unitNumberPorts.toString());
					if (numbers == null || numbers <= 0) {
						// 堆栈端口为0的设备，丢弃
						continue;
					}
					si.setUnitNumberOfPorts(Integer.valueOf(unitNumberPorts.toString()));
				}
				if (unitPromVersion != null) {
					si.setUnitPromVersion(unitPromVersion.toString());
				}
				if (unitFWVersion != null) {
					si.setUnitFwVersion(unitFWVersion.toString());
				}
				if (unitHWVersion != null) {
					si.setUnitHwVersion(unitHWVersion.toString());
				}
				if (unitPriority != null) {
					si.setUnitPriority(unitPriority.toString());
				}
				if (unitUserSet != null) {
					si.setUnitUserSet(unitUserSet.toString());
				}
				if (unitExistInfo != null) {
					si.setUnitExistInfo(unitExistInfo.toString());
				}
				if (unitSN != null) {
					si.setUnitSN(unitSN.toString());
				}
				if (unitCurrentMode != null) {
					si.setUnitCurrentMode(unitCurrentMode.toString());
				}
				if (unitModuleType != null) {
					si.setUnitModuleName(unitModuleType.toString());
				}
				if (boxId != null) {
					si.setUnitBoxId(boxId.toString());
				}
				// The capture time is stored both as a Date and as epoch milliseconds from that
				// same Date.
				si.setCreateTime(captureTime);
				si.setCreateTimestamp(captureTime.getTime());
				si.setDeviceId(stackInfo.getDeviceId());
				stackInfos.add(si);
			}
			result = stackInfos;
		}

		return result;
	}

	/**
	 * Runs the template's OID expression as a script over the collected "scriptVariable" map. A
	 * list result is taken as rows and a single map as one row, and the rows then go through the
	 * same filters and field mapping as the value reader.
	 */
	private List<StackInfo> parseScriptStackInfos(MonitorItem stackInfo, MonitorTemplate monitorTemplate) {
		List<StackInfo> result = null;
		MonitorTemplateItem monitorItem = monitorTemplate.getMonitorItem();
		Map<String, Object> params = MonitorDataParser.formatParams(stackInfo, monitorTemplate);
		// Only null params end parsing here; an empty map goes on, and because it has no
		// scriptVariable the method returns null.
		if (params == null) {
			return result;
		}

		Object scriptVariable = params.get("scriptVariable");
		if (scriptVariable != null && scriptVariable instanceof Map) {
			Map<String, Object> variables = (Map<String, Object>) scriptVariable;
			// The script gets the collected variables as its input; what it returns decides the
			// row shape below.
			Object scriptResult = MonitorDataParser.execMonitorScript(monitorItem.getOidExpression(), variables);
			List<Map<String, Object>> stackEntrys = null;
			// A list is taken as rows of maps without checking each element's type.
			if (scriptResult instanceof List) {
				stackEntrys = (List<Map<String, Object>>) scriptResult;
			} else if (scriptResult instanceof Map) {
				stackEntrys = new ArrayList<Map<String, Object>>();
				stackEntrys.add((Map<String, Object>) scriptResult);
			} else {
				// Any other result, including null, is logged, and with no rows the method then
				// returns null.
				LOGGER.error("The script execution results do not conform to the specified data structure for the Stack Info");
			}
			if (Utils.isEmpty(stackEntrys)) {
				return result;
			}
			Date captureTime = null;
			if (stackInfo.getTimestamp() > 0) {
				captureTime = new Date(stackInfo.getTimestamp());
			} else {
				captureTime = new Date();
			}
			List<StackInfo> stackInfos = new ArrayList<StackInfo>();

			Object unitMac = null;
			String siUnitMac = null;
			Object unitStartPort = null;
			Object unitNumberPorts = null;
			Object unitPromVersion = null;
			Object unitFWVersion = null;
			Object unitHWVersion = null;
			Object unitPriority = null;
			Object unitUserSet = null;
			Object unitExistInfo = null;
			Object unitSN = null;
			Object unitModuleType = null;
			Object unitId = null;
			Object unitCurrentMode = null;
			Object boxId = null;
			for (Map<String, Object> stackEntry : stackEntrys) {

				// Only null rows are skipped here; an empty row has no port count and is dropped
				// by the check below.
				if (stackEntry == null) {
					continue;
				}

				stackEntry = new CaseInsensitiveMap(stackEntry);

				unitId = stackEntry.get(INDEX_KEY);
				unitMac = stackEntry.get(UNIT_MAC_ADDR_KEY);
				unitStartPort = stackEntry.get(START_PORT_KEY);
				unitNumberPorts = stackEntry.get(NUMBER_OF_PORTS_KEY);
				unitPromVersion = stackEntry.get(UNIT_PROM_VERSION_KEY);
				unitFWVersion = stackEntry.get(UNIT_FW_VERSION_KEY);
				unitHWVersion = stackEntry.get(UNIT_HW_VERSION_KEY);
				unitPriority = stackEntry.get(UNIT_PRIORITY_KEY);
				unitUserSet = stackEntry.get(UNIT_USER_SET_KEY);
				unitExistInfo = stackEntry.get(UNIT_EXIST_INFO_KEY);
				unitSN = stackEntry.get(UNIT_SN_KEY);
				unitCurrentMode = stackEntry.get(UNIT_CURRENT_MODE_KEY);
				unitModuleType = stackEntry.get(STACK_PRODUCT_ID_KEY);
				boxId = stackEntry.get(UNIT_BOX_ID_KEY);

				// Same drop rules as the value reader: missing, non-numeric or non-positive port
				// counts and missing or NOT_EXIST product IDs end the row.
				if (unitNumberPorts == null || !Utils.isNumeric(unitNumberPorts.toString())
						|| Integer.valueOf(unitNumberPorts.toString()) <= 0) {
					continue;
				}

				if (unitModuleType == null || NOT_EXIST_VALUE.equalsIgnoreCase(unitModuleType.toString())) {
					continue;
				}

				StackInfo si = new StackInfo();
				si.setUnitNumberOfPorts(Integer.parseInt(unitNumberPorts.toString()));

				if (unitId != null && Utils.isNumeric(unitId.toString())) {
					si.setUnitId(Integer.parseInt(unitId.toString()));
				}
				if (unitMac != null) {
					// Unlike the value reader, the MAC keeps its original case.
					siUnitMac = unitMac.toString();
					si.setUnitMac(siUnitMac);
				}
				if (unitStartPort != null && Utils.isNumeric(unitStartPort.toString())) {
					si.setUnitStartPort(Integer.parseInt(unitStartPort.toString()));
				}
				if (unitPromVersion != null) {
					si.setUnitPromVersion(unitPromVersion.toString());
				}
				if (unitFWVersion != null) {
					si.setUnitFwVersion(unitFWVersion.toString());
				}
				if (unitHWVersion != null) {
					si.setUnitHwVersion(unitHWVersion.toString());
				}
				if (unitPriority != null) {
					si.setUnitPriority(unitPriority.toString());
				}
				if (unitUserSet != null) {
					si.setUnitUserSet(unitUserSet.toString());
				}
				if (unitExistInfo != null) {
					si.setUnitExistInfo(unitExistInfo.toString());
				}
				if (unitSN != null) {
					si.setUnitSN(unitSN.toString());
				}
				if (unitCurrentMode != null) {
					si.setUnitCurrentMode(unitCurrentMode.toString());
				}
				if (unitModuleType != null) {
					si.setUnitModuleName(unitModuleType.toString());
				}
				if (boxId != null) {
					si.setUnitBoxId(boxId.toString());
				}
				// Every record from one script result gets the same capture time and the item's
				// device id.
				si.setCreateTime(captureTime);
				si.setCreateTimestamp(captureTime.getTime());
				si.setDeviceId(stackInfo.getDeviceId());
				stackInfos.add(si);
			}
			result = stackInfos;
		}

		return result;
	}

	/**
	 * Does nothing with the result; all output of this job is written during handle.
	 */
	@Override
	public void postHandle(Boolean result) {

	}

	/**
	 * @return the coreServerCacheService
	 */
	public CoreServerCacheService getCoreServerCacheService() {
		return coreServerCacheService;
	}

	/**
	 * @param coreServerCacheService the coreServerCacheService to set
	 */
	public void setCoreServerCacheService(CoreServerCacheService coreServerCacheService) {
		this.coreServerCacheService = coreServerCacheService;
	}

	/**
	 * @return the deviceDBService
	 */
	public DeviceDBService getDeviceDBService() {
		return deviceDBService;
	}

	/**
	 * @param deviceDBService the deviceDBService to set
	 */
	public void setDeviceDBService(DeviceDBService deviceDBService) {
		this.deviceDBService = deviceDBService;
	}

	/**
	 * @return the stackInfoDBService
	 */
	public StackInfoDBService getStackInfoDBService() {
		return stackInfoDBService;
	}

	/**
	 * @param stackInfoDBService the stackInfoDBService to set
	 */
	public void setStackInfoDBService(StackInfoDBService stackInfoDBService) {
		this.stackInfoDBService = stackInfoDBService;
	}

	/**
	 * @return the rackDBService
	 */
	public RackDBService getRackDBService() {
		return rackDBService;
	}

	/**
	 * @param rackDBService the rackDBService to set
	 */
	public void setRackDBService(RackDBService rackDBService) {
		this.rackDBService = rackDBService;
	}

	/**
	 * @return the deviceMonitorSettingDBService
	 */
	public DeviceMonitorSettingDBService getDeviceMonitorSettingDBService() {
		return deviceMonitorSettingDBService;
	}

	/**
	 * @param deviceMonitorSettingDBService the deviceMonitorSettingDBService to set
	 */
	public void setDeviceMonitorSettingDBService(DeviceMonitorSettingDBService deviceMonitorSettingDBService) {
		this.deviceMonitorSettingDBService = deviceMonitorSettingDBService;
	}

	/**
	 * @return the taskDBService
	 */
	public TaskDBService getTaskDBService() {
		return taskDBService;
	}

	/**
	 * @param taskDBService the taskDBService to set
	 */
	public void setTaskDBService(TaskDBService taskDBService) {
		this.taskDBService = taskDBService;
	}

	/**
	 * @return the taskSendService
	 */
	public TaskSendService getTaskSendService() {
		return taskSendService;
	}

	/**
	 * @param taskSendService the taskSendService to set
	 */
	public void setTaskSendService(TaskSendService taskSendService) {
		this.taskSendService = taskSendService;
	}

	/**
	 * @return the configTemplateDBService
	 */
	public ConfigurationTemplateDBService getConfigTemplateDBService() {
		return configTemplateDBService;
	}

	/**
	 * @param configTemplateDBService the configTemplateDBService to set
	 */
	public void setConfigTemplateDBService(ConfigurationTemplateDBService configTemplateDBService) {
		this.configTemplateDBService = configTemplateDBService;
	}

}
