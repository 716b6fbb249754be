package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.model.basic.Organization;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.log.DeviceConfigLog;
import com.drarano.dview8.common.model.maintenance.ConfigDevice;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;
import com.drarano.dview8.common.model.maintenance.Profile;
import com.drarano.dview8.common.model.maintenance.QuickConfig;
import com.drarano.dview8.common.model.maintenance.SingleExecutionConfigResult;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.template.ConfigurationCategory;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.config.ConfigItem;
import com.drarano.dview8.common.model.template.config.ConfigProfile;
import com.drarano.dview8.common.model.template.config.ItemRelationalOids;
import com.drarano.dview8.common.model.template.config.RelationalConfigItem;
import com.drarano.dview8.common.utils.ConfigTemplateUtils;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.log.DeviceConfigLogDBService;
import com.drarano.dview8.database.service.maintenance.ProfileDBService;
import com.drarano.dview8.database.service.maintenance.QuickConfigDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.settings.OrganizationDBService;
import com.drarano.dview8.database.service.template.ConfigurationTemplateDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.webapi.service.migration.MaintenanceMigrationService;
import com.drarano.dview8.webapi.utils.ConfigTaskUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MaintenanceMigrationServiceImpl implements MaintenanceMigrationService {

	private static final Logger log = LoggerFactory.getLogger(MaintenanceMigrationServiceImpl.class);

	@Autowired
	private ConfigurationTemplateDBService configurationTemplateDBService;
	@Autowired
	private QuickConfigDBService quickConfigDBService;
	@Autowired
	private DeviceDBService deviceDBService;
	@Autowired
	private DeviceTemplateDBService deviceTemplateDBService;
	@Autowired
	private ProfileDBService profileDBService;
	@Autowired
	private NetworkDBService networkDBService;
	@Autowired
	private ProbeDBService probeDBService;
	@Autowired
	private DeviceConfigLogDBService deviceConfigLogDBService;
	@Autowired
	private OrganizationDBService organizationDBService;

	private Profile createTaskProfile(ConfigTask task, ConfigurationCategory newCategory, Set<String> profileNames) {
		List<String> fields = Lists.newArrayList("configTemplateIds");
		fields.add("hardwareVersion");
		// Every device in the task is assumed to share the first device's sysObjectId, and the
		// device list must not be empty.
		DeviceTemplate deviceTemplate = deviceTemplateDBService.queryBySOID(task.getDevices().get(0).getSysObjectId(),
				fields);
		if (deviceTemplate == null || Utils.isEmpty(deviceTemplate.getConfigTemplateIds())) {
			return null;
		}
		// The first config template id starting with the category id plus "_" wins. For category
		// "SSH", "SSH_1" matches but "SSHv2_1" does not. With no match, the lookup below decides
		// through its null check.
		String id = "";
		for (String templateId : deviceTemplate.getConfigTemplateIds()) {
			if (templateId.startsWith(newCategory.getConfigCategoryId() + "_")) {
				id = templateId;
				break;
			}
		}
		ConfigurationTemplate template = configurationTemplateDBService.queryConfigurationTemplateById(id);
		if (template == null) {
			return null;
		}
		ConfigDevice device = task.getDevices().get(0);
		// The check is case-sensitive. "telnetOn" gives "on", while "telnetON" or any other ending
		// gives "off".
		String function = "off";
		if (task.getFunction().endsWith("On")) {
			function = "on";
		}
		// This removes profiles for the opposite state from the loaded template itself. The
		// iterator's remove avoids a ConcurrentModificationException. For "on", a profile function
		// "TelnetOff" becomes "telnetoff" and is dropped. Profiles with an empty function are
		// kept.
		Iterator<ConfigProfile> it = template.getProfiles().iterator();
		String oppositeFunction = "on".equals(function) ? "off" : "on";
		while (it.hasNext()) {
			ConfigProfile profile = it.next();
			String configValue = profile.getFunction().toLowerCase();
			if (!Utils.isEmpty(function) && !Utils.isEmpty(configValue)
					&& configValue.endsWith(oppositeFunction.toLowerCase())) {
				it.remove();
			}
		}

		// Trap community and probe IP are filled only when switching on.
		if ("on".equals(function)) {
			// trap需要进行转换
			fillTrapConfigTemplate(template);

			Network network =  networkDBService.queryById(device.getNetworkId(), Lists.newArrayList("probeId"));
			String probeIp = "";
			if (network != null && !Utils.isEmpty(network.getProbeId())) {
				Probe probe = probeDBService.queryById(network.getProbeId());
				// A missing network, probe id or probe leaves the probe IP as an empty string.
				probeIp = probe == null ? "" : probe.getIp();
			}
			ConfigTemplateUtils.fillProbeIp2ConfigTemplate(template, probeIp);
		}

		// Enhancement runs before the real values are copied into the relational items.
		ConfigTemplateUtils.enhanceConfigTemplate(template);
		fillRealConfigItemValues(template);

		Date date = task.getCreateTime();
		Profile profile = new Profile();
		profile.setProfileId(StringUtils.resetId(Utils.getUUID()));
		profile.setName(task.getTaskName());
		profile.setCustomViewConfig(true);
		profile.setConfigTemplates(Lists.newArrayList(template));
		profile.setSite(device.getSiteName());
		profile.setNetworkId(device.getNetworkId());
		profile.setProtocolMethod("SNMP");
		profile.setNetworkName(device.getNetworkName());
		String modelName = device.getModuleType();
		// Module "X" with hardware version "B1" gives group name "X(B1)". Without a hardware
		// version the name stays "X".
		if (deviceTemplate != null && !Utils.isEmpty(deviceTemplate.getHardwareVersion())) {
			modelName = modelName + "(" + deviceTemplate.getHardwareVersion() + ")";
		}
		profile.setGroupName(modelName);
		profile.setGroupId(deviceTemplate.getDeviceTemId());
		profile.setCreateTime(date);
		profile.setUpdateTime(date);
		reProfileName(profileNames, device.getNetworkId(), deviceTemplate.getDeviceTemId(), task, profile);
		return profile;
	}

	/**
	 * Copies each relational item's single value into a one-element values list. Items with an
	 * empty value keep their existing values.
	 */
	private void fillRealConfigItemValues(ConfigurationTemplate template) {
		for (ConfigItem configItem : template.getConfigItems()) {
			ItemRelationalOids relationalOids = configItem.getRelationalOids();
			if (relationalOids == null || Utils.isEmpty(relationalOids.getConfigItems())) {
				continue;
			}
			for (RelationalConfigItem relConfigItem : relationalOids.getConfigItems()) {
				if (Utils.isEmpty(relConfigItem.getValue())) {
					continue;
				}
				relConfigItem.setValues(Lists.newArrayList(relConfigItem.getValue()));
			}
		}
	}

	/**
	 * Sets "public" on the first item named trapManagerCommunity, then stops, so later items with
	 * that name are untouched. A top-level item is checked before its own relational items.
	 */
	private void fillTrapConfigTemplate(ConfigurationTemplate matchConfigTemplate) {
		String community = "public";

		for (ConfigItem configItem : matchConfigTemplate.getConfigItems()) {
			if (!Utils.isEmpty(configItem.getName()) && configItem.getName().equals("trapManagerCommunity")) {
				configItem.setValue(community);
				return;
			}

			ItemRelationalOids relationalOids = configItem.getRelationalOids();
			if (relationalOids == null || Utils.isEmpty(relationalOids.getConfigItems())) {
				continue;
			}
			for (RelationalConfigItem relConfigItem : relationalOids.getConfigItems()) {
				if (!Utils.isEmpty(relConfigItem.getName()) && relConfigItem.getName().equals("trapManagerCommunity")) {
					relConfigItem.setValue(community);
					return;
				}
			}
		}
	}

	/**
	 * Changes the tasks in place and returns the same list. String.replace changes every
	 * occurrence, not only the suffix: "telnetOn" becomes "telnetON", and "OnlineOn" becomes
	 * "ONlineON".
	 */
	private List<ConfigTask> transformQuickTasks(List<ConfigTask> otherQuickTask) {
		for (ConfigTask configTask : otherQuickTask) {
			String function = configTask.getFunction();
			if (function.endsWith("On")) {
				configTask.setFunction(function.replace("On", "ON"));
			} else if (function.endsWith("Off")) {
				configTask.setFunction(function.replace("Off", "OFF"));
			}
		}

		return otherQuickTask;
	}

	/**
	 * Writes one log per device result across all executions. Tasks without results write nothing.
	 */
	private void recordDeviceConfigLog(ConfigTask configTask) {
		List<SingleExecutionConfigResult> allConfigResults = configTask.getAllConfigResults();
		if (Utils.isEmpty(allConfigResults)) {
			return;
		}

		List<DeviceConfigResult> results = Lists.newArrayList();
		for (SingleExecutionConfigResult result : allConfigResults) {
			results.addAll(result.getConfigResults());
		}
		if (Utils.isEmpty(results)) {
			return;
		}

		List<String> deviceIds = results.stream().map(e -> e.getDeviceId()).collect(Collectors.toList());
		// Devices are loaded once with only the fields used below, and looked up by id through
		// deviceMap.
		List<Device> deviceList = deviceDBService.queryIn(deviceIds,
				new String[] { "networkId", "sysObjectId", "deviceTemId", "upgradeStatus" });

		String configType = configTask.getConfigType();
		List<ConfigurationTemplate> advaceTemplates = Lists.newArrayList();
		if ("Advanced Config".equals(configType)) {
			Profile profile = profileDBService.queryProfileById(configTask.getConfigContentId());
			if (profile != null) {
				advaceTemplates = profile.getConfigTemplates();
			}
		}
		Map<String, ConfigurationTemplate> sysObjIdeOfTemps = Maps.newHashMap();

		ConfigurationCategory configCategory = null;
		if ("Quick Config".equals(configType) && !Utils.isEmpty(configTask.getConfigContentId())) {
			QuickConfig quickConfig = quickConfigDBService.queryQuickConfigById(configTask.getConfigContentId());
			if (quickConfig != null && quickConfig.getConfigCategory() != null) {
				String category = quickConfig.getConfigCategory().getConfigCategoryId();
				configCategory = quickConfig.getConfigCategory();

				Result<Map<String, ConfigurationTemplate>> rs = null;
				try {
					// If template collection throws or fails, the map stays empty and Quick Config
					// logs are written without templates.
					rs = ConfigTaskUtils.collectConfigTemplate(deviceList, category);
					if (rs.isSuccess()) {
						sysObjIdeOfTemps = rs.getValue();
					}
				} catch (Exception e) {
					log.error("Exception to recordDeviceConfigLog,", e);
				}
			}
		}

		List<ConfigurationTemplate> statusTemplates = Lists.newArrayList();
		if ("Device Status".equals(configType) && !Utils.isEmpty(configTask.getConfigContentId())) {
			QuickConfig quickConfig = quickConfigDBService.queryQuickConfigById(configTask.getConfigContentId());
			if (quickConfig != null) {
				statusTemplates = quickConfig.getConfigTemplates();
			}
		}

		Map<String, Device> deviceMap = Maps.newHashMap();
		Set<String> networkIds = Sets.newHashSet();
		if (!Utils.isEmpty(deviceList)) {
			for (Device device : deviceList) {
				deviceMap.put(device.getId(), device);
				networkIds.add(device.getNetworkId());
			}
		}
		List<Network> networks = networkDBService.queryNetworksByNetworkIds(Lists.newArrayList(networkIds),
				new String[] { "siteId" });
		Map<String, String> networkMap = Maps.newHashMap();
		if (!Utils.isEmpty(networks)) {
			for (Network network : networks) {
				networkMap.put(network.getNetworkId(), network.getSiteId());
			}
		}

		List<DeviceConfigLog> logs = Lists.newArrayList();
		for (DeviceConfigResult result : results) {
			DeviceConfigLog configLog = new DeviceConfigLog();
			configLog.setId(StringUtils.resetId(Utils.getUUID()));
			configLog.setLogTime(Utils.convertString2Date(result.getExecuteTime()));
			configLog.setConfigFunction(configTask.getFunction());
			// Without a creator id the user id becomes "Unknown User" and the name gets that
			// suffix. Otherwise only the user id is set.
			if (Utils.isEmpty(configTask.getCreateUserId())) {
				configLog.setUserId("Unknown User");
				configLog.setUserName(configTask.getCreateUserName() + " (Unknown User)");
			} else {
				configLog.setUserId(configTask.getCreateUserId());
			}

			configLog.setConfigType(configTask.getConfigType());

			configLog.setDeviceId(result.getDeviceId());
			String configResult = result.getDeliverStatus();
			// Only a failed result with messages gets one appended, and only the first message is
			// used. "Failed" with "Timeout" gives "Failed(Timeout)". An empty first message gives
			// "Failed(Response null)".
			if (!Utils.isEmpty(result.getFailedMessages()) && !result.getConfigSuccess()) {
				if (!Utils.isEmpty(result.getFailedMessages().get(0))) {
					configResult = configResult + "(" + result.getFailedMessages().get(0) + ")";
				} else {
					configResult = configResult + "(Response null)";
				}
			}
			configLog.setConfigResult(configResult);

			Device device = deviceMap.get(result.getDeviceId());
			// A result whose device is not found is still logged, without network and site ids.
			if (device == null) {
				log.error("Device[{}] not exist in db!", result.getDeviceId());
			} else {
				configLog.setNetworkId(device.getNetworkId());
				String siteId = networkMap.get(device.getNetworkId());
				configLog.setSiteId(siteId);
			}

			configLog.setTask(configTask.getTaskName());

			if ("Advanced Config".equals(configType)) {
				configLog.setConfigTemplates(advaceTemplates);
			} else if ("Quick Config".equals(configType)) {
				//根据设备的sysObjectId获取模板，然后填值
				String sysObejctId = device == null ? null : device.getSysObjectId();
				// A null sysObjectId finds no template, so such a log gets no templates.
				ConfigurationTemplate template = sysObjIdeOfTemps.get(sysObejctId);
				if (template != null && configCategory != null) {
					ConfigTemplateUtils.fillConfigCategoryItems(configCategory, template);
					ConfigTemplateUtils.enhanceConfigTemplate(template);
					configLog.setConfigTemplates(Lists.newArrayList(template));
				}
			} else if ("Device Status".equals(configType)) {
				configLog.setConfigTemplates(statusTemplates);
			} else if (device != null && "Firmware Upgrade".equals(configType)
					&& "Immediate Rebooting".equals(device.getUpgradeStatus())) {
				// 处理特殊的配置任务
				configLog.setConfigType("Reboot");
				configLog.setConfigFunction("Reboot");
				configLog.setTask("Reboot");

				// 立即reboot执行完之后需要改掉状态
				device.setUpgradeStatus("End");
				// The new status is stored right away for each matching result, not in one batch.
				deviceDBService.updateDevices(Lists.newArrayList(device), new String[] { "upgradeStatus" });
			}
			// Template enabling runs for whichever branch set templates.
			if (!Utils.isEmpty(configLog.getConfigTemplates())) {
				List<ConfigurationTemplate> list = ConfigTemplateUtils.enableConfigLogTemplates(configLog.getConfigTemplates());
				configLog.setConfigTemplates(list);
			}

			configLog.setTaskId(configTask.getConfigTaskId());
			logs.add(configLog);
		}

		// A failed insert is only logged, so the caller never sees the error.
		try {
			deviceConfigLogDBService.createSystemLogs(logs);
		} catch (Exception e) {
			log.error("Record device config log error: ", e);
		}
	}

	/**
	 * Returns the time zone of the first organization, or an empty string when there is none.
	 */
	private String getSystemTimeZoneInterval() {
		String timeZoneInterval = "";
		List<Organization> list = organizationDBService.queryAll();
		if (Utils.isEmpty(list)) {
			return timeZoneInterval;
		}

		return list.get(0).getTimeZone();
	}

	/**
	 * Applies only when enable is exactly "Enable". For Telnet, SSH or HTTP, a non-empty content
	 * value replaces the item's value. Any other case leaves the item unchanged.
	 */
	private void convertConfigItem(ConfigItem configItem, String contentValue, String configCategoryId, String enable) {
		if (!"Enable".equals(enable)) {
			return;
		}

		if ("Telnet".equals(configCategoryId)) {
			if (!Utils.isEmpty(contentValue)) {
				configItem.setValue(contentValue);
				return;
			}
		} else if ("SSH".equals(configCategoryId)) {
			if (!Utils.isEmpty(contentValue)) {
				configItem.setValue(contentValue);
				return;
			}
		} else if ("HTTP".equals(configCategoryId)) {
			if (!Utils.isEmpty(contentValue)) {
				configItem.setValue(contentValue);
				return;
			}
		}
	}
}
