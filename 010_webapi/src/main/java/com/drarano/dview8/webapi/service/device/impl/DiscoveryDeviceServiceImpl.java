/*
 * Spring service that changes the run state of discovered devices and serves paged device listings
 * by network, site, device group or configuration template. discoverysToMonitors and
 * discoverysToIgnores first validate the request through MonitorDeviceService.checkDevicesVaild
 * and then persist the changed devices. For monitoring, they then initialise monitor and alarm
 * settings and send one core-server task per probe. For ignoring, they strip the devices from
 * dashboards, user preferences, notification rules, sflow, interface and topology data. The
 * listing methods build a map of optional filters, run a count query and one or more page queries
 * on DeviceDBService, and return DTOs under the keys devices and total. Where a listing restricts
 * networks, the list comes from the read or write authority of AbstractAuthorityService.
 */
package com.drarano.dview8.webapi.service.device.impl;

import com.drarano.dview8.common.assembler.device.DeviceDtoAssembler;
import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.device.DeviceDto;
import com.drarano.dview8.common.dto.network.NetworkDTO;
import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.common.model.alarm.AlarmLevelSum;
import com.drarano.dview8.common.model.device.BasicDevice;
import com.drarano.dview8.common.model.device.BasicDevices;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.DeviceCount;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.SiteHierarchy;
import com.drarano.dview8.common.model.monitor.DeviceGroup;
import com.drarano.dview8.common.model.monitor.UserDashboard;
import com.drarano.dview8.common.model.monitor.UserDashboardNode;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.notification.NotificationRule;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.DeviceCategory;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.topology.TopoDefaultMap;
import com.drarano.dview8.common.model.user.UserDashboardSetting;
import com.drarano.dview8.common.model.user.UserDashboardSettings;
import com.drarano.dview8.common.model.user.UserPreferenceSettings;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.dashboard.UserDashboardPersistence;
import com.drarano.dview8.database.service.alarm.AlarmDBService;
import com.drarano.dview8.database.service.alarm.DeviceAlarmSettingDBService;
import com.drarano.dview8.database.service.device.DeviceCommonService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.maintenance.ConfigTaskDBService;
import com.drarano.dview8.database.service.monitor.DeviceGroupDBService;
import com.drarano.dview8.database.service.monitor.DeviceMonitorSettingDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.network.SiteDBService;
import com.drarano.dview8.database.service.notification.NotificationRuleDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.sflow.SflowInterfaceDBService;
import com.drarano.dview8.database.service.system.LicenseServerService;
import com.drarano.dview8.database.service.template.ConfigurationTemplateDBService;
import com.drarano.dview8.database.service.template.DeviceCategoryDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.topology.TopologyDefaultMapDBService;
import com.drarano.dview8.database.service.topology.TopologyInfoDBService;
import com.drarano.dview8.database.service.user.UserPreferenceSettingsDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.device.NetworkDeviceInDto;
import com.drarano.dview8.webapi.dto.input.device.NetworkIdsInDto;
import com.drarano.dview8.webapi.dto.output.device.DeviceOutDto;
import com.drarano.dview8.webapi.dto.output.network.NetworkDevicesOutDto;
import com.drarano.dview8.webapi.dto.output.network.SiteDevice;
import com.drarano.dview8.webapi.dto.output.network.SiteDevices;
import com.drarano.dview8.webapi.service.device.DiscoveryDeviceService;
import com.drarano.dview8.webapi.service.device.MonitorDeviceService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.WebApiUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * 租户级别设备发现
 */
@Service
public class DiscoveryDeviceServiceImpl extends AbstractAuthorityService implements DiscoveryDeviceService {
	private static final Logger log = LoggerFactory.getLogger(DiscoveryDeviceServiceImpl.class);

	@Autowired
	private WebApiUtils webApiUtils;
	@Autowired
	private MessageSource messageSource;
	@Autowired
	private DeviceDBService deviceDBService;
	@Autowired
	private SiteDBService siteDBService;
	/**
	 * Same NetworkDBService type as networkDBService below; showSites and the single-network
	 * summary in showDevicesByNetwork read networks through this field, while the other methods
	 * use networkDBService.
	 */
	@Autowired
	private NetworkDBService dataServerNetworkService;
	/**
	 * Supplies checkDevicesVaild, which validates a device request and fills the id list and probe
	 * map handed to it, and queryAPMngedByAC, whose results are added to the list when devices are
	 * ignored.
	 */
	@Autowired
	private MonitorDeviceService deviceService;
	@Autowired
	private AlarmDBService alarmDBService;
	@Autowired
	private ProbeDBService probeDBService;
	@Autowired
	private DeviceCategoryDBService deviceCategoryDBService;
	@Autowired
	private NetworkDBService networkDBService;
	@Autowired
	private DeviceTemplateDBService deviceTemplateDbService;
	@Autowired
	private InterfaceDBService interfaceDBService;
	@Autowired
	private TopologyInfoDBService topoInfoDBService;
	@Autowired
	private ConfigurationTemplateDBService configurationTemplateDBService;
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
	private NotificationRuleDBService notificationRuleDBService;
	@Autowired
	private TopologyDefaultMapDBService topologyDisplayDBService;
	@Autowired
	private DeviceGroupDBService deviceGroupDBService;
	@Autowired
	private SystemInfoConfig systemInfoConfig;
	@Autowired
	private DeviceCommonService deviceCommonService;
	@Autowired
	private SflowInterfaceDBService sflowInterfaceDBService;
	/**
	 * Source of the node limit that discoverysToMonitors compares against the counted devices plus
	 * the requested ones.
	 */
	@Autowired
	private LicenseServerService LicenseServer;

	/**
	 * Validates the request, then the networks and probes, then the license limit. Only after all
	 * checks pass does it write devices, create settings and notify the core server. Any failing
	 * check throws ServiceException before the database is touched, so a rejected request leaves
	 * no partial state.
	 */
	@Override
	public Result<BasicDevices> discoverysToMonitors(List<BasicDevice> devices) throws Exception {
		// 校验访客权限
		Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
		// Resolved once so every error message in this request is localised the same way.
		Locale locale = LocaleContextHolder.getLocale();
		if (Utils.isEmpty(devices)) {
			// 提示用户 参数为空
			log.error("Moving unmanaged device to managed device,but devices is null");
			String message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
		}
		// Both collections start empty and are filled by checkDevicesVaild, which reads them as
		// output parameters; they must exist before the call and are read right after it.
		Map<String, List<BasicDevice>> probeId2DevicesMap = Maps.newHashMap();
		List<String> deviceIds = Lists.newArrayList();
		// The codes "1" and "0" are passed as they stand. A failed result, or a success that
		// produced no device ids, aborts with the message and error code carried by the result
		// itself.
		Result<List<Device>> deviceDtoListRs = deviceService.checkDevicesVaild(devices, deviceIds, probeId2DevicesMap,
				"1", "0");
		if (!deviceDtoListRs.isSuccess() || deviceIds.isEmpty()) {
			// 提示参数无效
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, deviceDtoListRs.getMsg(),
					deviceDtoListRs.getErrorCode(), null);
		}
		// Regroups the probe-keyed devices by network so each network is checked once: three
		// devices under two probes that all sit in network N give a single entry N with three
		// devices and one lookup.
		Map<String, List<BasicDevice>> networkId2Devices = Maps.newHashMap();
		// 校验Probe状态是否为断开
		for (String probeId : probeId2DevicesMap.keySet()) {
			List<BasicDevice> basicDevices = probeId2DevicesMap.get(probeId);
			if (Utils.isEmpty(basicDevices)) {
				continue;
			}
			for (BasicDevice basicDevice : basicDevices) {
				// Devices with a null or blank network id are left out of the grouping, so no
				// network or probe check runs for them, though they are still written below.
				if (basicDevice == null || Utils.isEmpty(basicDevice.getNetworkId())) {
					continue;
				}
				String networkId = basicDevice.getNetworkId();
				List<BasicDevice> basicDevicesTemp = networkId2Devices.get(networkId);
				if (Utils.isEmpty(basicDevicesTemp)) {
					basicDevicesTemp = new ArrayList<BasicDevice>();
					networkId2Devices.put(networkId, basicDevicesTemp);
				}
				basicDevicesTemp.add(basicDevice);
			}
		}
		for (String networkId : networkId2Devices.keySet()) {
			if (Utils.isEmpty(networkId)) {
				continue;
			}
			// The probe id checked is the one stored on the network record, not the key of
			// probeId2DevicesMap.
			Network network = networkDBService.selectSimpleNetworkById(networkId);
			if (network == null) {
				// network不存在，提示用户异常
				String message = messageSource.getMessage("network.not.exist", null, locale);
				throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "network.not.exist", null);
			}
			String probeId = network.getProbeId();
			// A null result is treated as an offline probe; one offline probe rejects the whole
			// request, before any device is updated.
			Probe probe = probeDBService.queryIsOnlineById(probeId);
			if (probe == null) {
				// 提示probe离线
				String message = messageSource.getMessage("probe.offline", null, locale);
				throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "probe.offline", null);
			}
		}
		// Counts devices with the type code "1" and adds the size of the requested list, not the
		// validated list. With a limit of 100, 98 counted and 3 requested, 101 exceeds 100 and
		// device.not.managed.many is thrown.
		Long deviceCount = deviceDBService.countByType(null, "1", null);
		// 检验数量
		Long maxDeviceCount = LicenseServer.getNodeCount();
		if (maxDeviceCount < deviceCount + devices.size()) {
			String message = messageSource.getMessage("device.not.managed.many", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "device.not.managed.many", null);
		}
		// The validated Device objects are kept as BasicDevice for the response, so the caller
		// sees what passed validation rather than its raw input.
		List<Device> deviceDtoList = deviceDtoListRs.getValue();
		List<BasicDevice> deviceList = Lists.newArrayList();
		for (Device device : deviceDtoList) {
			deviceList.add(device);
		}
		// 更新数据库
		deviceCommonService.enhanceDeviceInfo(deviceDtoList);
		// enhanceDeviceInfo runs on the same list just before, so any change it makes to these
		// objects is part of this write. Monitor and alarm settings are created only after the
		// devices are stored.
		deviceDBService.updateDevices(deviceDtoList);
		// 初始化监控设置
		deviceCommonService.initDeviceMonitorSettings(deviceDtoList);
		// 初始化告警设置
		deviceCommonService.initDeviceAlarmSettings(deviceDtoList);
		// 下发mq请求给coreServer
		try {
			// Any exception from the core-server submission is logged as offline and swallowed.
			// The database changes above stay committed and the caller still receives success.
			submit2CoreServer(probeId2DevicesMap, "add-managed-devices");
		} catch (Exception e) {
			log.error("discoverys To Monitors, Core Server is offline.");
		}
		// Built from the validated devices collected above.
		BasicDevices monitorDeviceList = new BasicDevices(deviceList);
		return Utils.success(monitorDeviceList);
	}

	/**
	 * Ignores the given devices and also removes their dependent data. Unlike
	 * discoverysToMonitors, it does no probe or license check. The method is not wrapped in a
	 * transaction here, so a failure midway leaves earlier cleanup steps applied.
	 */
	@Override
	public Result<BasicDevices> discoverysToIgnores(BasicDevices basicDevices) throws Exception {
		// 校验访客权限
		Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
		Locale locale = LocaleContextHolder.getLocale();
		if (basicDevices == null || Utils.isEmpty(basicDevices.getDevices())) {
			log.error("device is null");
			String message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
		}
		List<BasicDevice> devices = basicDevices.getDevices();
		// Devices returned for the input are appended so they pass through the same validation and
		// cleanup as the requested ones.
		List<BasicDevice> apDevices = deviceService.queryAPMngedByAC(devices);
		if (devices == null) {
			devices = new ArrayList<BasicDevice>();
		}
		// addAll changes the list held by the basicDevices argument itself, so the caller's object
		// grows by these devices.
		if (apDevices != null) {
			devices.addAll(apDevices);
		}
		Map<String, List<BasicDevice>> probeId2DevicesMap = Maps.newHashMap();
		List<String> deviceIds = new ArrayList<String>();
		// Codes "2" and "0" are passed as they stand. Only isSuccess is checked here, and a
		// failure is reported with the generic common.param.check.failed message instead of the
		// result's own message.
		Result<List<Device>> deviceDtoListRs = deviceService.checkDevicesVaild(devices, deviceIds, probeId2DevicesMap,
				"2", "0");
		if (!deviceDtoListRs.isSuccess()) {
			// 提示参数无效
			String message = messageSource.getMessage("common.param.check.failed", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
		}
		List<Device> deviceDtoList = deviceDtoListRs.getValue();
		// 更新数据库
		deviceDBService.updateDevices(deviceDtoList);
		// Every cleanup step below is keyed by the deviceIds list that checkDevicesVaild filled.
		// The device update runs first, then sflow, dashboard, settings, rule, interface and
		// topology removal.
		sflowInterfaceDBService.removeSfowDevice(deviceIds);
		// 删除设备和用户看板、基础监控设置、告警设置关联关系
		removeDeviceAssociatedInfo(deviceIds);
		// 移除接口数据
		interfaceDBService.removeByDeviceIds(deviceIds);
		// 移除拓扑信息
		deviceCommonService.removeTopologyNodeAndLink(deviceIds);
		// Removes topology info records after deviceCommonService has removed the matching nodes
		// and links.
		topoInfoDBService.removeTopologyInfos(deviceIds);
		// The response is always an empty BasicDevices; callers get no echo of the ignored
		// devices.
		List<BasicDevice> deviceList = Lists.newArrayList();
		BasicDevices monitorDeviceList = new BasicDevices(deviceList);
		return Utils.success(monitorDeviceList);
	}

	/**
	 * Groups the per-user cleanup: dashboards and preferences first, then monitor and alarm
	 * settings, then notification rules, all keyed by the same id list.
	 */
	private void removeDeviceAssociatedInfo(List<String> deviceIds) {
		// 移除用户看板
		removeUserDashboard(deviceIds);
		// 移除基础监控设置和告警规则设置
		deviceMonitorSettingV2DBService.removeByDeviceIds(deviceIds);
		deviceAlarmSettingDBService.removeByDeviceIds(deviceIds);
		// 移除通知规则中的设备
		removeNotificationRule(deviceIds);
	}

	/**
	 * Loads only rules that reference any of the ids, prunes each one in memory and saves them all
	 * with one modifyAll call. With no matching rules it returns before any write.
	 */
	public void removeNotificationRule(List<String> deviceIds) {
		List<NotificationRule> rules = notificationRuleDBService.queryByDeviceIds(deviceIds);
		if (Utils.isEmpty(rules)) {
			return;
		}
		for (NotificationRule rule : rules) {
			// Removes every listed id and recounts: a rule with devices [a, b, c] and ids [b] ends
			// with [a, c] and deviceCount 2. The list returned by getDeviceIds is changed in
			// place.
			rule.getDeviceIds().removeAll(deviceIds);
			rule.setDeviceCount(rule.getDeviceIds().size());
		}
		// Saves rules even if their device list became empty; such a rule keeps existing with
		// deviceCount 0.
		notificationRuleDBService.modifyAll(rules);
	}

	/**
	 * 从所有用户看板和用户设置看板中移除该设备，若组件的设备Ids空，则直接将该组建清空。
	 * 
	 * @param deviceIds
	 */
	public void removeUserDashboard(List<String> deviceIds) {
		// Works in two passes over the same id list. First it prunes dashboard nodes and saves the
		// dashboards. Then it prunes the user preference settings of those dashboards so widget
		// settings match the pruned nodes. nodeIds holds each touched node and removeNode holds
		// each node left with no device, and both steer the second pass.
		List<UserDashboard> userDashboards = userDashboardPersistence.selectByDeviceIds(deviceIds);
		if (Utils.isEmpty(userDashboards)) {
			return;
		}
		List<String> queryDashboardIds = new ArrayList<String>(); // 需要查询用户设置的看板ids
		List<String> nodeIds = new ArrayList<String>(); // 含有被删除设备的组件nodeids，用于更新用户设置
		List<String> removeNode = new ArrayList<String>(); // 设置后，组件中的所有设备都被移除了，将这个组建的所有设置移除
		for (UserDashboard userDashboard : userDashboards) {
			// Dashboards without customised nodes are skipped and their ids are not queued for the
			// preference lookup.
			if (userDashboard == null || Utils.isEmpty(userDashboard.getCustomizeDashboard())) {
				continue;
			}
			queryDashboardIds.add(userDashboard.getId());
			for (UserDashboardNode node : userDashboard.getCustomizeDashboard()) {
				// 从看板组件设备列表中移除
				if (node == null || Utils.isEmpty(node.getDevices())) {
					continue;
				}
				// A node whose devices share no id with the removal list is left untouched and is
				// not recorded in nodeIds.
				if (!checkStringList(node.getDevices(), deviceIds)) { // 组件设备列表中不含要删除的设备
					continue;
				}
				nodeIds.add(node.getId());
				// Both values and devices are pruned in place, so a node with devices [a, b] and
				// ids [b] ends with [a].
				if (!Utils.isEmpty(node.getValues())) {
					node.getValues().removeAll(deviceIds);
				}
				if (!Utils.isEmpty(node.getDevices())) {
					node.getDevices().removeAll(deviceIds);
				}
				// When the last device is gone, the node's content is cleared field by field and
				// full is set to false. The node object itself stays in the dashboard list, so its
				// position and id are kept. For example, devices [b] with ids [b] clears the node
				// and adds its id to removeNode.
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
		// Every fetched dashboard is written back, changed or not. This happens before the
		// preference pass, so the early return below still leaves the dashboards updated.
		userDashboardPersistence.batchUpdateById(userDashboards);
		List<UserPreferenceSettings> userPreferenceSettings = userPreferenceSettingsDBService
				.queryByUserDashboardId(queryDashboardIds);
		// Nothing to align when no preferences exist or no node was touched.
		if (Utils.isEmpty(userPreferenceSettings) || Utils.isEmpty(nodeIds)) {
			return;
		}
		// 遍历用户看板配置，更新最新的用户看板，保证一致
		for (UserPreferenceSettings userPreferenceSetting : userPreferenceSettings) {
			if (userPreferenceSetting == null || Utils.isEmpty(userPreferenceSetting.getUserDashboardPreferences())) {
				continue;
			}
			for (UserDashboardSettings userDashboardSetting : userPreferenceSetting.getUserDashboardPreferences()) {
				if (userDashboardSetting == null || Utils.isEmpty(userDashboardSetting.getSettings())) {
					continue;
				}
				for (UserDashboardSetting setting : userDashboardSetting.getSettings()) {
					if (setting == null) {
						continue;
					}
					// Only widget settings whose widget id matches a touched node are changed; all
					// others are left as they were.
					if (!nodeIds.contains(setting.getWidgetId())) {
						continue;
					}
					// A widget whose node was emptied loses its device ids, name, port, style and
					// time, mirroring the clearing of the node itself.
					if (!Utils.isEmpty(removeNode) && removeNode.contains(setting.getWidgetId())) {
						setting.setDeviceIds(null);
						setting.setName(null);
						setting.setPort(null);
						setting.setStyle(null);
						setting.setTime(null);
						continue;
					}
					// A widget that still has devices is pruned by the same ids, so settings [a,
					// b] with ids [b] become [a].
					if (Utils.isEmpty(setting.getDeviceIds())) {
						continue;
					}
					setting.getDeviceIds().removeAll(deviceIds);
				}
			}
		}
		// All loaded preference documents are saved in one call, including those the loops did not
		// change.
		userPreferenceSettingsDBService.updateUserPreferenceSettings(userPreferenceSettings);

	}

	/**
	 * 检查两个stringList是否包含交集 包含,true 反之，false
	 * 
	 * @param sourceIds
	 * @param targetIds
	 * @return
	 */
	private boolean checkStringList(List<String> sourceIds, List<String> targetIds) {
		// Returns false when either list is empty; otherwise it reports whether the two lists
		// share at least one element.
		boolean rs = false;
		if (Utils.isEmpty(sourceIds) || Utils.isEmpty(targetIds)) {
			return rs;
		}
		for (String str : sourceIds) {
			// Stops at the first shared element. Each List.contains call scans targetIds, so the
			// cost grows with the product of both sizes.
			if (targetIds.contains(str)) {
				return true;
			}
		}
		return rs;
	}

	/**
	 * Builds the site tree for the user's readable networks. It groups networks by site name,
	 * flags each network by its devices' alarm sums, sorts sites by name, then ORs the network
	 * flags into each site. The optional VLAN lists come from the default topology map of each
	 * network.
	 */
	@Override
	public Result<SiteDevices> showSites(boolean isNeedVlan) throws Exception {
		List<SiteDevice> siteDevicesList = Lists.newArrayList();
		SiteDevices siteDevices = new SiteDevices(siteDevicesList);
		LinkedHashMap<String, List<NetworkDevicesOutDto>> site2NetworkDevsMap = Maps.newLinkedHashMap();
		// The networks the current user may read; this list bounds both the network and the device
		// queries below.
		List<String> networkIds = this.getUserReadAuthority();
		// Only the listed fields are requested. A null result returns success with an empty site
		// list rather than an error.
		List<Network> rs = dataServerNetworkService.queryNetworksByNetworkIds(networkIds, new String[]{"site", "siteId", "networkName", "primaryProbeId", "standbyProbeId", "discoveryState", "autoManaged"});

		if (rs == null) {
			return Utils.success(siteDevices);
		}

		List<Network> networkDtos = rs;
		List<Network> networks = Lists.newArrayList();
		// Device records are requested with the networkId field and the flag true as passed; only
		// id and networkId are used below.
		List<Device> deviceList = deviceDBService.queryDeviceByNetworkIds(networkIds, true, new String[] { "networkId" });
		Map<String, List<String>> networkId2DeviceIds = Maps.newHashMap();
		if (Utils.isEmpty(deviceList)) {
			deviceList = Lists.newArrayList();
		}
		// Groups device ids by network: devices d1 and d2 in N1 and d3 in N2 give {N1: [d1, d2],
		// N2: [d3]}.
		for (Device dev : deviceList) {
			String devId = dev.getId();
			String networkId = dev.getNetworkId();
			if (networkId2DeviceIds.containsKey(networkId)) {
				networkId2DeviceIds.get(networkId).add(devId);
			} else {
				List<String> devIds = Lists.newArrayList();
				devIds.add(devId);
				networkId2DeviceIds.put(networkId, devIds);
			}
		}
		// Holds the first site id seen for each site name. Later networks with the same name but
		// another id do not overwrite it.
		Map<String, String> siteName2SiteId = Maps.newHashMap();
		for (Network network : networkDtos) {
			networks.add(network);
			// Sites are keyed by name, so networks sharing a site name end up in the same output
			// list.
			List<NetworkDevicesOutDto> networkDevices = site2NetworkDevsMap.get(network.getSite());
			if (networkDevices == null) {
				networkDevices = Lists.newArrayList();
				site2NetworkDevsMap.put(network.getSite(), networkDevices);
			}
			if (!siteName2SiteId.containsKey(network.getSite())) {
				siteName2SiteId.put(network.getSite(), network.getSiteId());
			}
			NetworkDevicesOutDto networkDevice = new NetworkDevicesOutDto();
			networkDevice.setNetworkId(network.getNetworkId());
			networkDevice.setNetworkName(network.getNetworkName());
			networkDevice.setPrimaryProbeId(network.getPrimaryProbeId());
			networkDevice.setStandbyProbeId(network.getStandbyProbeId());
			networkDevice.setDiscoveryState(network.getDiscoveryState());
			networkDevice.setAutoManaged(network.getAutoManaged());
			List<Device> devices = Lists.newArrayList();
			networkDevice.setDevices(devices);
			// Networks without devices skip the alarm query and keep the DTO's default flags.
			List<String> deviceIds = networkId2DeviceIds.get(network.getNetworkId());
			if (!Utils.isEmpty(deviceIds)) {
				// Each flag is true when the matching sum is above zero, for example criticalSum
				// 2, warning sum 0 and infoSum 1 give critical true, warning false and info true.
				// A null sum gives all false.
				AlarmLevelSum levelSum = alarmDBService.countDeviceAlarmSum(deviceIds);
				networkDevice.setExistenceCritical(levelSum == null ? false : levelSum.getCriticalSum() > 0 ? true : false);
				networkDevice.setExistenceWarning(levelSum == null ? false : levelSum.getWarnungSum() > 0 ? true : false);
				networkDevice.setExistenceInfo(levelSum == null ? false : levelSum.getInfoSum() > 0 ? true : false);
			}
			// The VLAN list is filled only on request; when the network has no stored default map
			// or no VLAN ids, an empty list is sent instead of null.
			if(isNeedVlan) {
				TopoDefaultMap defaultMapDB = topologyDisplayDBService.queryTopologyDisplayById(network.getNetworkId());
				if(defaultMapDB != null && defaultMapDB.getVlanIds() != null) {
					networkDevice.setVlanList(defaultMapDB.getVlanIds());
				} else {
					networkDevice.setVlanList(new ArrayList<String>());
				}
			}

			networkDevices.add(networkDevice);
		}
		// 排序set
		site2NetworkDevsMap = webApiUtils.sortSiteMapByName(site2NetworkDevsMap);
		// The map is first replaced by the one sortSiteMapByName returns, so sites are emitted in
		// the order that utility sets.
		Iterator<Map.Entry<String, List<NetworkDevicesOutDto>>> itor = site2NetworkDevsMap.entrySet().iterator();
		while (itor.hasNext()) {
			Map.Entry<String, List<NetworkDevicesOutDto>> e = itor.next();
			String site = e.getKey();
			List<NetworkDevicesOutDto> networkDevices = e.getValue();
			SiteDevice siteDevice = new SiteDevice();
			siteDevice.setSiteName(site);
			// The id is normally taken from the networks seen above; otherwise it is looked up by
			// organisation and site name.
			if (siteName2SiteId.containsKey(site)) {
				siteDevice.setSiteId(siteName2SiteId.get(site));
			} else {
				siteDevice.setSiteId(siteDBService.querySiteIdByName(this.getOrgId(), site));
			}
			siteDevice.setNetworkDiscoveries(networkDevices);
			// A site flag is true when any of its networks has it set, for example networks with
			// critical and with info give a site with critical and info but no warning.
			boolean existenceCritical = false;
			boolean existenceWarning = false;
			boolean existenceInfo = false;
			for (NetworkDevicesOutDto dto : networkDevices) {
				// Once all three flags are set, the rest of the networks cannot change the result,
				// so the scan stops early.
				if (existenceCritical && existenceWarning && existenceInfo) {
					break;
				}
				if (!existenceCritical && dto.getExistenceCritical()) {
					existenceCritical = true;
				}
				if (!existenceWarning && dto.getExistenceWarning()) {
					existenceWarning = true;
				}
				if (!existenceInfo && dto.getExistenceInfo()) {
					existenceInfo = true;
				}
			}
			siteDevice.setExistenceCritical(existenceCritical);
			siteDevice.setExistenceWarning(existenceWarning);
			siteDevice.setExistenceInfo(existenceInfo);
			siteDevicesList.add(siteDevice);
		}
		log.debug("show SiteDevices list");
		return Utils.success(siteDevices);
	}

	/**
	 * 根据networkIds 获取设备列表(包含分页)
	 * 
	 * @param pageUtils
	 * @return
	 */
	@Override
	public Result<Map<String, Object>> showDevicesByNetwork(PagesInDto<NetworkDeviceInDto> pageUtils) {
		// Lists devices in the given networks with paging, sort and optional filters. A single
		// network id also adds a network summary. The map has keys network (single-network case
		// only), devices and total, where total comes from a separate count query. A missing
		// request falls back to page 1 of size 15 with an empty filter.
		Locale locale = LocaleContextHolder.getLocale();
		if (pageUtils == null || pageUtils.getEntity() == null) {
			pageUtils = new PagesInDto<NetworkDeviceInDto>();
			pageUtils.setPageSize(15);
			pageUtils.setPageNo(1);
			pageUtils.setEntity(new NetworkDeviceInDto());
		}
		Integer pageSize = pageUtils.getPageSize();
		Integer pageIndex = pageUtils.getPageNo();
		List<String> networkIds = pageUtils.getEntity().getNetworkIds();
		// 筛选条件
		NetworkDeviceInDto networkDeviceInDto = pageUtils.getEntity();
		Map<String, String> sortsMap = pageUtils.getSorts();

		// No network ids yields success with a null value, not an empty map.
		if (Utils.isEmpty(networkIds)) {
			return Utils.success(null);
		}
		log.debug("show  SiteDevices list start ");
		NetworkDTO network = null;
		List<DeviceDto> deviceDTOS = Lists.newArrayList();
		Map<String, Object> objectMap = Maps.newHashMap();
		Map<String, Object> inputMap = Maps.newHashMap();
		String deviceRunType = networkDeviceInDto.getDeviceRunType();
		String sysName = networkDeviceInDto.getSysName();
		String ip = networkDeviceInDto.getIpAddr();
		String mac = networkDeviceInDto.getMacAddr();
		String startTime = networkDeviceInDto.getStartDate();
		String endTime = networkDeviceInDto.getEndDate();
		String modelName = networkDeviceInDto.getModuleType();
		String vendor = networkDeviceInDto.getVendor();
		// With exactly one network, a summary with the device counts per discovery state, the
		// latest discovery time and its epoch milliseconds is added. A network that cannot be
		// found returns success with null.
		if (networkIds.size() == 1) {
			Network networkDTOResult = dataServerNetworkService.queryNetworkById(networkIds.get(0));
			// Counts are queried before the network null check, and each long count is cast to int
			// for the summary.
			DeviceCount deviceCount = deviceDBService.queryCountByNetworkId(networkIds.get(0));
			if (networkDTOResult == null) {
				return Utils.success(null);
			}
			Network networkDTO = networkDTOResult;
			network = new NetworkDTO();
			network.setNetworkId(networkDTO.getNetworkId());
			network.setDiscoveryDeviceCount((int) deviceCount.getDiscoveryCount());
			network.setUnManagedDeviceCount((int) deviceCount.getUnManagedCount());
			network.setManagedDeviceCount((int) deviceCount.getManagedCount());
			network.setIgnoreDeviceCount((int) deviceCount.getIgnoredCount());
			network.setConflictedDeviceCount((int) deviceCount.getConflictedCount());
			network.setLatestDiscoveryTime(networkDTO.getLatestDiscoveryTime());
			if (networkDTO.getLatestDiscoveryTime() != null) {
				network.setLatestDiscoveryTimeTimestamp(networkDTO.getLatestDiscoveryTime().getTime());
			}
			network.setAutoManaged(networkDTO.getAutoManaged());
			objectMap.put("network", network);
		}
		// Without a requested sort, results are ordered by ipAddr descending.
		if (Utils.isEmpty(sortsMap)) {
			sortsMap = Maps.newHashMap();
			sortsMap.put("ipAddr", "DESC");
		}
		// deviceRunType is required; a blank value throws common.input.empty with the field name
		// as placeholder.
		if (!Utils.isEmpty(deviceRunType)) {
			inputMap.put("deviceRunType", deviceRunType);
		} else {
			log.error("invalid value, deviceRunType is null!");
			String[] placeholders = { "deviceRunType" };
			String message = messageSource.getMessage("common.input.empty", placeholders, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.input.empty",
					Lists.newArrayList(placeholders));
		}
		if (!Utils.isEmpty(networkIds)) {
			inputMap.put("networkIds", networkIds);
		} else {
			log.error("Invaild value, networkId is null!");
			String message = messageSource.getMessage("common.param.check.failed", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
		}
		// Each optional filter is put into the map only when non-empty, so the database layer sees
		// absent keys for unused filters.
		if (!Utils.isEmpty(mac)) {
			inputMap.put("macAddr", mac);
		}
		if (!Utils.isEmpty(ip)) {
			inputMap.put("ipAddr", ip);
		}
		if (!Utils.isEmpty(sysName)) {
			inputMap.put("sysName", sysName);
		}
		if (!Utils.isEmpty(startTime)) {
			inputMap.put("startDate", startTime);
		}
		if (!Utils.isEmpty(endTime)) {
			inputMap.put("endDate", endTime);
		}
		if (!Utils.isEmpty(modelName)) {
			inputMap.put("modelName", modelName);
		}
		if (!Utils.isEmpty(vendor)) {
			inputMap.put("vendor", vendor);
		}
		// Field projection passed to likeDevices; DTO values outside this list come back as
		// whatever the query leaves unset.
		String[] fields = {"status", "sysName", "networkId", "networkName", "ipAddr", "macAddr", "moduleType", "vendor", 
				"deviceTemId", "ipAlias", "siteName", "discoveryTime", "deviceType", "sysDescription","deviceSecondaryType", "description", "discoveryStatus", "deviceRunType", "updateTime", "discoveredTimestamp", "conflictedReason", "sysUpTime"};
		List<Device> deviceList = deviceDBService.likeDevices(inputMap, pageIndex, pageSize, sortsMap, fields);
		Long total = 0L;
		// A null count is treated as zero.
		Long cnt = deviceDBService.likeCount(inputMap);
		if (cnt != null) {
			total = total + cnt;
		}

		if (Utils.isEmpty(deviceList)) {
			deviceList = Lists.newArrayList();
		}

		// Maps network id to its current record so device DTOs can carry the live network name.
		Map<String, Network> id2Network = new HashMap<String, Network>();
		List<Network> networks = networkDBService.queryNetworksByNetworkIds(networkIds,
				new String[] { "networkName" });
		if (!Utils.isEmpty(networks)) {
			for (Network netowrk : networks) {
				if (netowrk == null || Utils.isEmpty(netowrk.getNetworkId())) {
					continue;
				}
				id2Network.put(netowrk.getNetworkId(), netowrk);
			}
		}

		// Each device becomes a DTO. The stored network name is replaced by the current one, or by
		// "N/A" when the current name is blank. isOnlyPingReachable is true only when the
		// discovery status equals the PING_REACHABLE constant.
		for (Device deviceTemp : deviceList) {
			DeviceDto dto = AssemblerUtils.getDeviceDtoAssembler().toDto(deviceTemp);
			if (id2Network.containsKey(dto.getNetworkId())) {
				Network deviceNet = id2Network.get(dto.getNetworkId());
				String networkName = deviceNet.getNetworkName();
				if (Utils.isEmpty(networkName)) {
					networkName = "N/A";
				}
				if (!networkName.equals(dto.getNetworkName())) {
					dto.setNetworkName(networkName);
				}
			}
			// ping可达
			dto.setIsOnlyPingReachable(DViewConstant.DeviceDiscoveryStatus.PING_REACHABLE.equals(deviceTemp.getDiscoveryStatus()));
			deviceDTOS.add(dto);
		}
		// devices holds only the current page, while total is the count across all pages.
		objectMap.put("devices", deviceDTOS);
		objectMap.put("total", total);
		log.debug("show SiteDevices list--{}", objectMap);
		return Utils.success(objectMap);
	}

	/**
	 * Pages devices with the run type "1" filtered by the entity's fields. With allSelected, it
	 * ignores the requested page and collects every page at 200 per query.
	 */
	@Override
	public Result<Map<String, Object>> showDevicesByPage(PageUtils<Device> pageUtils, boolean allSelected) {
		log.debug("show  SiteDevices list start ");
		int pageNo = pageUtils.getPageNo();
		int pageSize = pageUtils.getPageSize();
		List<DeviceDto> deviceDTOS = Lists.newArrayList();
		DeviceDtoAssembler deviceDtoAssembler = AssemblerUtils.getDeviceDtoAssembler();
		Map<String, Object> objectMap = Maps.newHashMap();
		// With allSelected the loop runs from page 1 to ceil(total/200); otherwise begin and end
		// both equal pageNo, so exactly one page is fetched.
		int limit = allSelected ? 200 : pageSize;
		int begin = allSelected ? 1 : pageNo;
		Map<String, Object> queryMap = Maps.newHashMap();
		Device device = pageUtils.getEntity();
		queryMap.put("deviceRunType", "1");
		// Template and network filters become one-element lists, or null when the entity leaves
		// them unset.
		queryMap.put("deviceTemIds", device.getDeviceTemId() == null ? null : Lists.newArrayList(device.getDeviceTemId()));
		queryMap.put("ip", device.getIpAddr());
		queryMap.put("moduleType", device.getModuleType());
		queryMap.put("network", device.getNetworkId() == null ? null : Lists.newArrayList(device.getNetworkId()));
		queryMap.put("networkName", device.getNetworkName());
		queryMap.put("siteName", device.getSiteName());
		queryMap.put("sysName", device.getSysName());
		queryMap.put("sorts", pageUtils.getSorts());
		// Counted before the loop, so pageNo and pageSize are not yet in the map when the count
		// runs.
		Long total = deviceDBService.pageCount(queryMap);
		// For example, a total of 450 gives ceil(2.25) = 3, so pages 1, 2 and 3 are read. A total
		// of 0 gives 0, so the loop is skipped and devices is empty.
		double end = allSelected ? Math.ceil(Double.valueOf(total) / limit) : pageNo;
		for (int i = begin; i <= end; i++) {
			// The same map is reused and its page keys are overwritten on each pass.
			queryMap.put("pageNo", i);
			queryMap.put("pageSize", limit);
			List<Device> deviceList = deviceDBService.pageDevicesPro(queryMap,
					new String[] { "status", "siteName", "ipAddr", "deviceType", "moduleType", "networkId",
							"networkName", "sysName", "ipAlias", "cliCredit" });
			for (Device dev : deviceList) {
				DeviceDto dto = deviceDtoAssembler.toDto(dev);
				deviceDTOS.add(dto);
			}
		}
		objectMap.put("devices", deviceDTOS);
		objectMap.put("total", total);
		log.debug("show SiteDevices list--{}", objectMap);
		return Utils.success(objectMap);
	}

	/**
	 * 根据设备Id显示设备详细信息(前端展示需要)
	 * 
	 * @param mac
	 * @return
	 */
	@Override
	public Result<DeviceDto> showDevice(String mac) {
		// The argument is used as the device id for queryDeviceById; a blank value or a missing
		// device throws ServiceException.
		Locale locale = LocaleContextHolder.getLocale();
		if (Utils.isEmpty(mac)) {
			log.info("show the device ,but deviceId is null.--{}", Utils.getLineInfo());
			String message = messageSource.getMessage("common.param.check.failed", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
		}
		log.debug("show  Device by param:{}", mac);
		// An empty field array is passed as is to queryDeviceById.
		Device device = deviceDBService.queryDeviceById(mac, new String[0]);
		if (device == null) {
			// 数据库中未能找到要查询的数据
			String message = messageSource.getMessage("common.data.not.exist", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.not.exist", null);
		}
		log.debug("show Device!");
		DeviceDto deviceDTO = AssemblerUtils.getDeviceDtoAssembler().toDto(device);
		return Utils.success(deviceDTO);
	}

	/**
	 * Pages devices of the given networks sorted by updateTime descending. It fills an output DTO
	 * where most missing values show as "N/A"; vendor and modelName are copied as they are.
	 */
	@Override
	public Result<Map<String, Object>> showDevicesByNetworkIds(List<String> networkIds, Integer pageIndex, Integer pageSize) {
		log.debug("show  devices by network id  start ");
		List<DeviceOutDto> deviceDTOS = Lists.newArrayList();
		Map<String, Object> objectMap = Maps.newHashMap();
		Map<String, Object> inputMap = Maps.newHashMap();
		Map<String, String> sorts = Maps.newHashMap();
		sorts.put("updateTime", "DESC");
		// Page number and size go straight into the query map, and the same map is used for the
		// count.
		inputMap.put("pageNo", pageIndex);
		inputMap.put("pageSize", pageSize);
		inputMap.put("network", networkIds);
		inputMap.put("sorts", sorts);
		List<Device> deviceList = deviceDBService.pageDevices(inputMap);
		Long total = deviceDBService.pageCount(inputMap);
		if (Utils.isEmpty(deviceList)) {
			deviceList = Lists.newArrayList();
		}
		if (total == null) {
			total = 0L;
		}
		String NA = "N/A";
		for (Device device : deviceList) {
			DeviceOutDto dto = new DeviceOutDto();
			// The probe id is looked up per device, and then the probe itself, so one page costs
			// two extra queries for each device.
			String probeId = networkDBService.queryProbeIdByNetworkId(device.getNetworkId());
			dto.setId(device.getId());
			dto.setMacAddr(device.getMacAddr() == null ? NA : device.getMacAddr());
			dto.setNetworkId(device.getNetworkId() == null ? NA : device.getNetworkId());
			dto.setNetworkName(device.getNetworkName() == null ? NA : device.getNetworkName());
			dto.setCategory(Utils.isEmpty(device.getDeviceType()) ? NA : device.getDeviceType());
			dto.setProbeId(probeId == null ? NA : probeId);

			// With no probe id, probeName is left unset while probeId shows "N/A". A probe that
			// the online lookup does not return shows "N/A" as its name.
			if (!Utils.isEmpty(probeId)) {
				Probe probe = probeDBService.queryIsOnlineById(probeId);
				if (probe == null) {
					dto.setProbeName(NA);
				} else {
					dto.setProbeName(probe.getProbeName() == null ? NA : probe.getProbeName());
				}
			}
			dto.setIpAddr(device.getIpAddr() == null ? NA : device.getIpAddr());
			dto.setSysName(device.getSysName() == null ? NA : device.getSysName());
			// Status is converted through DeviceStatusEnum.getValueString; a null status shows
			// "N/A".
			dto.setStatus(device.getStatus() == null ? NA : DeviceStatusEnum.getValueString(device.getStatus()));
			dto.setVendor(device.getVendor());
			dto.setModelName(device.getModuleType());
			deviceDTOS.add(dto);
		}

		objectMap.put("devices", deviceDTOS);
		objectMap.put("total", total);
		return Utils.success(objectMap);
	}

	/**
	 * Pages devices with the run type "1" for the icon view, filtered by IP, networks, status,
	 * alarm level, types, sysName and uptime. Each DTO carries its top alarm level and its
	 * category image.
	 */
	@Override
	public Result<Map<String, Object>> showDevicesIconByNetworkIds(String ip, List<String> networkIds,
			List<String> deviceStatus, List<String> alarmLevel, List<String> deviceTypes,String sysName, Long maximumUpTime,
			Integer pageIndex, Integer pageSize) {
		log.debug("show  devices icon by network id  start ");
		List<DeviceOutDto> deviceDTOS = Lists.newArrayList();
		Map<String, Object> objectMap = Maps.newHashMap();
		Map<String, Object> inputMap = Maps.newHashMap();
		Map<String, String> sorts = Maps.newHashMap();
		String deviceRunType = "1";
		sorts.put("updateTime", "DESC");
		inputMap.put("ip", ip);
		inputMap.put("pageNo", pageIndex);
		inputMap.put("pageSize", pageSize);
		inputMap.put("network", networkIds);
		inputMap.put("deviceRunType", deviceRunType);
		// Passes the current time minus maximumUpTime under upTime: with now at 1,000,000 ms and a
		// maximum of 60,000, the value is 940,000. Zero, negative or null adds no filter.
		if(maximumUpTime != null && maximumUpTime > 0) {
			inputMap.put("upTime", (new Date().getTime() - maximumUpTime));
		}
		// The alarm filter first lists the run-type-"1" device ids in the networks, then keeps
		// those having alarms of the requested levels. It is skipped when networkIds is null.
		if (!Utils.isEmpty(alarmLevel) && networkIds != null) {
			List<String> ids = deviceDBService.queryByNetworkIdsAndRunType(networkIds, "1");
			List<String> deviceIds = alarmDBService.queryDeviceIdsBylevel(ids, alarmLevel);
			inputMap.put("deviceIds", deviceIds);
		}
		if (!Utils.isEmpty(deviceStatus)) {
			inputMap.put("status", deviceStatus);
		}
		// deviceTypes is always put, even when null, unlike status and sysName, which are added
		// only when non-empty.
		inputMap.put("deviceTypes", deviceTypes);
		if(!Utils.isEmpty(sysName)) {
			inputMap.put("sysName", sysName);
		}
		inputMap.put("sorts", sorts);
		List<Device> deviceList = deviceDBService.pageDevices(inputMap);
		Long total = deviceDBService.pageCount(inputMap);
		if (Utils.isEmpty(deviceList)) {
			deviceList = Lists.newArrayList();
		}
		if (total == null) {
			total = 0L;
		}
		String NA = "N/A";
		for (Device device : deviceList) {
			DeviceOutDto dto = new DeviceOutDto();
			dto.setId(device.getId());
			dto.setMacAddr(device.getMacAddr() == null ? NA : device.getMacAddr());
			dto.setNetworkId(device.getNetworkId() == null ? NA : device.getNetworkId());
			dto.setNetworkName(device.getNetworkName() == null ? NA : device.getNetworkName());
			// Asks for the top one alarm of the device; its level becomes the DTO level, or "N/A"
			// when there is none.
			List<Alarm> deviceAlarms = alarmDBService.queryTopNAlarm(device.getId(), 1);
			if (!Utils.isEmpty(deviceAlarms) && deviceAlarms.get(0) != null) {
				dto.setAlarmLevel(deviceAlarms.get(0).getLevel());
			} else {
				dto.setAlarmLevel("N/A");
			}
			dto.setCategory(Utils.isEmpty(device.getDeviceType()) ? NA : device.getDeviceType());
			dto.setSysName(device.getSysName() == null ? NA : device.getSysName());
			dto.setStatus(device.getStatus() == null ? NA : DeviceStatusEnum.getValueString(device.getStatus()));
			dto.setIpAddr(device.getIpAddr() == null ? NA : device.getIpAddr());

			// The category image is looked up by the device type name for each device; an unknown
			// type leaves it unset.
			if (!Utils.isEmpty(device.getDeviceType())) {
				DeviceCategory deviceCategory = deviceCategoryDBService.queryByName(device.getDeviceType());
				if (deviceCategory != null) {
					dto.setCategoryImage(deviceCategory.getCategoryImage());
				}
			}
			deviceDTOS.add(dto);
		}

		objectMap.put("devices", deviceDTOS);
		objectMap.put("total", total);
		log.debug("show Devices icon list by macs--{}", objectMap);
		return Utils.success(objectMap);
	}

	/**
	 * Finds the device templates linked to the configuration template and pages run-type-"1"
	 * devices using those templates. With no linked templates it returns total as the int 0 and an
	 * empty list without querying devices.
	 */
	@Override
	public Result<Map<String, Object>> showDevicesByConfigTemplateId(String configTemplateId, List<String> networkIds,
			Integer pageIndex, Integer pageSize, Map<String, String> sorts) throws Exception {
		List<DeviceTemplate> devTemplates = deviceTemplateDbService.queryAllByConfigTemplateId(configTemplateId);
		List<String> deviceTemplateIds = Lists.newArrayList();
		if (!Utils.isEmpty(devTemplates)) {
			for (DeviceTemplate template : devTemplates) {
				deviceTemplateIds.add(template.getDeviceTemId());
			}
		}
		if (Utils.isEmpty(deviceTemplateIds)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("total", 0);
			map.put("devices", new ArrayList<DeviceDto>());
			return Utils.success(map);
		}
		Map<String, Object> inputMap = Maps.newHashMap();
		// Without a requested sort, devices are ordered by updateTime descending.
		if (Utils.isEmpty(sorts)) {
			sorts = Maps.newHashMap();
			sorts.put("updateTime", "DESC");
		}
		String deviceRunType = "1";
		inputMap.put("deviceTemIds", deviceTemplateIds);
		inputMap.put("network", networkIds);
		inputMap.put("pageNo", pageIndex);
		inputMap.put("pageSize", pageSize);
		inputMap.put("deviceRunType", deviceRunType);
		inputMap.put("sorts", sorts);
		List<Device> deviceList = deviceDBService.pageDevices(inputMap);
		Long total = deviceDBService.pageCount(inputMap);
		if (Utils.isEmpty(deviceList)) {
			deviceList = Lists.newArrayList();
		}
		if (total == null) {
			total = 0L;
		}

		Map<String, Object> objectMap = Maps.newHashMap();
		List<DeviceDto> deviceDTOS = Lists.newArrayList();
		for (Device dev : deviceList) {
			DeviceDto dto = AssemblerUtils.getDeviceDtoAssembler().toDto(dev);
			deviceDTOS.add(dto);
		}

		objectMap.put("devices", deviceDTOS);
		objectMap.put("total", total);
		return Utils.success(objectMap);
	}

	/**
	 * Lists devices whose device template links to any configuration template of the category. It
	 * can scope by the given networks or, when none are given, by device groups within the user's
	 * writable networks. Each DTO also gets the config method and CLI command of its matched
	 * template. With allSelected it walks every page at 500 per query instead of one page.
	 */
	@Override
	public Result<Map<String, Object>> queryDevicesByConfigCatrgory(PagesInDto<NetworkIdsInDto> pageDto) {

		Integer pageSize = pageDto.getPageSize();
		Integer pageIndex = pageDto.getPageNo();

		String configCategory = pageDto.getEntity().getConfigCategory();

		String ipAddr = pageDto.getEntity().getIpAddr();
		String modelName = pageDto.getEntity().getModuleType();
		String networkName = pageDto.getEntity().getNetworkName();
		String siteName = pageDto.getEntity().getSiteName();
		String sysName = pageDto.getEntity().getSysName();

		List<String> networkIds = pageDto.getEntity().getNetworkIds();

		List<String> groupIds = pageDto.getEntity().getGroupIds();

		Map<String, String> sorts = pageDto.getSorts();

		boolean allSelected = pageDto.getEntity().isAllSelected();

		// Default empty result returned by each early exit below.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("total", 0);
		map.put("devices", new ArrayList<DeviceDto>());
		// 查出该配置分类下，所有的配置模板
		List<ConfigurationTemplate> templates = configurationTemplateDBService.queryByConfigCategory(configCategory,
				new String[] { "_id", "method", "cliCommand" });
		if (Utils.isEmpty(templates)) {
			return Utils.success(map);
		}

		// Extra projected field: it becomes cliCredit if any template in the category uses CLI,
		// otherwise the empty string is passed in the field list.
		String filed = "";

		List<String> templateIds = Lists.newArrayList();
		for (ConfigurationTemplate template : templates) {
			templateIds.add(template.getConfigId());
			if ("CLI".equals(template.getMethod())) {
				filed = "cliCredit";
			}
		}

		// 查询出关联关系
		List<DeviceTemplate> list = deviceTemplateDbService.queryByConfigTemplateIds(templateIds,
				new String[] { "_id", "configTemplateIds" });
		if (Utils.isEmpty(list)) {
			return Utils.success(map);
		}

		/**
		 * 设备对应的配置模板信息
		 */
		Map<String, ConfigurationTemplate> devOfTemplateMap = collectDevOfTemplateMap(list, templates);

		// devOfTemplateMap links each device template id to one matched configuration template.
		// The id set removes duplicate device template ids before they become the deviceTemIds
		// filter.
		Set<String> deviceTemplateIds = list.stream().map(e -> e.getDeviceTemId()).collect(Collectors.toSet());

		Map<String, Object> inputMap = Maps.newHashMap();
		if (Utils.isEmpty(sorts)) {
			sorts = Maps.newHashMap();
			sorts.put("id", "DESC");
		}
		// Filters are put even when null; the network branch also keys the site under site, and
		// the group branch adds siteName as well.
		inputMap.put("ip", ipAddr);
		inputMap.put("modelName", modelName);
		inputMap.put("networkName", networkName);
		inputMap.put("site", siteName);
		inputMap.put("sysName", sysName);
		List<SiteHierarchy> siteHierarchies = Lists.newArrayList();
		// allSelected pages at 500 starting from 1; otherwise a single page of pageSize at
		// pageIndex.
		int limit = allSelected ? 500 : pageSize;
		int begin = allSelected ? 1 : pageIndex;
		DeviceDtoAssembler deviceDtoAssembler = AssemblerUtils.getDeviceDtoAssembler();
		List<DeviceDto> deviceDTOS = Lists.newArrayList();
		// Network branch: one SiteHierarchy per network id, with device template and run-type
		// filters and the sort.
		if (!Utils.isEmpty(networkIds)) {
			for (String networkId : networkIds) {
				SiteHierarchy siteHierarchy = new SiteHierarchy();
				siteHierarchy.setNetworkId(networkId);
				siteHierarchies.add(siteHierarchy);
			}
			inputMap.put("deviceTemIds", Lists.newArrayList(deviceTemplateIds));
			inputMap.put("deviceRunType", "1");
			inputMap.put("sorts", sorts);
			// For example, count 1,200 with allSelected gives ceil(2.4) = 3 pages of up to 500.
			int count = deviceDBService.countDeviceBySiteHierarchys(siteHierarchies, inputMap);
			double end = allSelected ? Math.ceil(Double.valueOf(count) / limit) : pageIndex;
			// Page number and size are passed as arguments here, not through the map as in the
			// group branch.
			for (int i = begin; i <= end; i++) {
			List<Device> devices = deviceDBService.pageDeviceBySiteHierarchys(siteHierarchies, inputMap, i, limit,
						new String[] { "status", "siteName", "ipAddr", "deviceType", "moduleType", "networkId",
								"networkName", "sysName", "deviceTemId", filed });
				// 补充cliCommand,configMethod
				if (!Utils.isEmpty(devices)) {
					for (Device device : devices) {
						DeviceDto dto = deviceDtoAssembler.toDto(device);
					
						// Adds config method and CLI command from the matched template and may
						// clear cliCredit.
						fillConfigMethod(dto, devOfTemplateMap, device);
						
						deviceDTOS.add(dto);
					}
				}
			}
			Map<String, Object> objectMap = Maps.newHashMap();
			objectMap.put("devices", deviceDTOS);
			// total is the full count, while devices holds only the pages fetched above.
			objectMap.put("total", count);
			return Utils.success(objectMap);
		}
		// Group branch: device ids from all groups are concatenated in order, so an id in two
		// groups appears twice in the filter list.
		List<DeviceGroup> groups = deviceGroupDBService.queryDeviceGroupByIds(groupIds, new String[] { "deviceIds" });
		List<String> deviceIds = Lists.newArrayList();
		for (DeviceGroup group : groups) {
			if (Utils.isEmpty(group.getDeviceIds())) {
				continue;
			}
			deviceIds.addAll(group.getDeviceIds());
		}
		inputMap.put("ids", deviceIds);
		inputMap.put("deviceTemIds", Lists.newArrayList(deviceTemplateIds));
		// Restricts to networks the user may write; siteHierarchies stays empty in this branch.
		inputMap.put("network", getUserWriteAuthority());
		inputMap.put("siteName", siteName);

		int count = deviceDBService.countDeviceBySiteHierarchys(siteHierarchies, inputMap);
		// An empty match returns the default map with total 0.
		if (count == 0) {
			return Utils.success(map);
		}
		double end = allSelected ? Math.ceil(Double.valueOf(count) / limit) : pageIndex;
		for (int i = begin; i <= end; i++) {
			// Page keys are also written into the map here, besides being passed as arguments.
			inputMap.put("pageNo", i);
			inputMap.put("pageSize", limit);
			List<Device> devices = deviceDBService.pageDeviceBySiteHierarchys(siteHierarchies, inputMap, i, limit,
					new String[] { "status", "siteName", "ipAddr", "deviceType", "moduleType", "networkId",
							"networkName", "sysName", "deviceTemId", filed });
			// 补充cliCommand,configMethod
			if (!Utils.isEmpty(devices)) {
				for (Device device : devices) {
					DeviceDto dto = deviceDtoAssembler.toDto(device);
					fillConfigMethod(dto, devOfTemplateMap, device);
					deviceDTOS.add(dto);
				}
			}
		}
		map.put("devices", deviceDTOS);
		map.put("total", count);
		return Utils.success(map);
	}

	/**
	 * Copies the CLI command and method of the matched configuration template onto the DTO. A
	 * device template without a match leaves the DTO unchanged. cliCredit is cleared when the
	 * copied cliCommand equals the string SNMP.
	 */
	private void fillConfigMethod(DeviceDto dto, Map<String, ConfigurationTemplate> devOfTemplateMap, Device device) {
		ConfigurationTemplate template = devOfTemplateMap.get(dto.getDeviceTemId());
		if(template == null)
			return ;
		dto.setCliCommand(template.getCliCommand());
		dto.setConfigMethod(template.getMethod());
		if ("SNMP".equals(dto.getCliCommand())) {
			dto.setCliCredit(null);
		}
	}

	/**
	 * 根据设备获模板信息与配置模板信息，获取设备对应的配置模板的映射表
	 * 
	 * @param list
	 * @param configTemplates
	 * @return
	 */
	private Map<String, ConfigurationTemplate> collectDevOfTemplateMap(List<DeviceTemplate> list,
			List<ConfigurationTemplate> configTemplates) {
		// Returns an empty map at once only when both lists are empty.
		Map<String, ConfigurationTemplate> resultMap = Maps.newHashMap();
		// If only the device template list is empty, the loop below still runs and the map stays
		// empty.
		if (Utils.isEmpty(list) && Utils.isEmpty(configTemplates)) {
			return resultMap;
		}
		Map<String, ConfigurationTemplate> templateMap = Maps.newHashMap();
		for (ConfigurationTemplate template : configTemplates) {
			templateMap.put(template.getConfigId(), template);
		}
		for (DeviceTemplate template : list) {
			if (Utils.isEmpty(template.getConfigTemplateIds())) {
				continue;
			}
			for (String id : template.getConfigTemplateIds()) {
				if (!templateMap.containsKey(id)) {
					continue;
				}
				// The first config template id of a device template that exists in the category
				// wins: ids [x, y] with only y present map to y. A later device template with the
				// same device template id overwrites the entry.
				resultMap.put(template.getDeviceTemId(), templateMap.get(id));
				break;
			}
		}
		return resultMap;
	}

	/**
	 * Returns a localised message naming the config tasks with status "1" or "2" that involve the
	 * devices, or an empty string when there are none. A null or empty request throws
	 * common.param.empty.
	 */
	@Override
	public String checkDeviceWithTask(BasicDevices devices) {
		Locale locale = LocaleContextHolder.getLocale();
		if (devices == null || Utils.isEmpty(devices.getDevices())) {
			String message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
		}
		List<BasicDevice> deviceList = devices.getDevices();
		// A set, so a device listed twice is checked once.
		Set<String> deviceIds = Sets.newHashSet();
		for (BasicDevice device : deviceList) {
			deviceIds.add(device.getId());
		}
		// Task status codes "1" and "2" are used as they stand.
		List<String> statues = Lists.newArrayList();
		statues.add("1");
		statues.add("2");
		Map<String, Object> inputMap = Maps.newHashMap();
		inputMap.put("status", statues);
		if (!CollectionUtils.isEmpty(deviceIds)) {
			inputMap.put("relationDeviceIds", deviceIds);
		}
		String result = "";
		// Counts first; zero returns the empty string without loading tasks.
		long total = configTaskDBService.countConfigTasks(inputMap);
		if (total == 0L) {
			return result;
		}
		inputMap.put("pageNo", 1);
		// Loads all matching tasks as one page whose size is the count, cast to int.
		inputMap.put("pageSize", (int) total);
		List<ConfigTask> list = configTaskDBService.pageConfigTasks(inputMap, new String[] { "taskName" });
		Set<String> taskNames = Sets.newHashSet();
		for (ConfigTask task : list) {
			taskNames.add(task.getTaskName());
		}
		if (!CollectionUtils.isEmpty(taskNames)) {
			// Task names are deduplicated and joined with commas into the single message
			// parameter, for example tasks A, B and A give "A,B" in no set order.
			String[] params = { StringUtils.join(taskNames, ",") };
			result = messageSource.getMessage("maintenance.device.running.task", params, locale);
		}
		return result;
	}

	/**
	 * 通过设备组获取所有设备
	 */
	@Override
	public Result<Map<String, Object>> showDevicesByGroupIds(PageUtils<Device> pageUtils, List<String> groupIds,
			boolean allSelected) {
		// Lists run-type-"1" devices in the given groups within the user's writable networks,
		// filtered by the entity fields. With allSelected it reads every page at 200 per query.
		List<DeviceGroup> deviceGroups = deviceGroupDBService.queryDeviceGroupByIds(groupIds, new String[] {});
		Map<String, Object> objectMap = Maps.newHashMap();
		if (Utils.isEmpty(deviceGroups)) {
			objectMap.put("devices", Lists.newArrayList());
			objectMap.put("total", 0);
			return Utils.success(objectMap);
		}
		// Device ids of all groups are concatenated in order; groups with no devices add nothing.
		List<String> deviceIds = Lists.newArrayList();
		for (DeviceGroup deviceGroup : deviceGroups) {
			if (!Utils.isEmpty(deviceGroup.getDeviceIds())) {
				deviceIds.addAll(deviceGroup.getDeviceIds());
			}
		}
		String deviceTemId = pageUtils.getEntity().getDeviceTemId();
		String ipAddr = pageUtils.getEntity().getIpAddr();
		String moduleType = pageUtils.getEntity().getModuleType();
		String networkName = pageUtils.getEntity().getNetworkName();
		String siteName = pageUtils.getEntity().getSiteName();
		String sysName = pageUtils.getEntity().getSysName();

		Map<String, Object> inputMap = Maps.newHashMap();
		inputMap.put("deviceIds", deviceIds);
		// The write authority bounds the result even for devices a group lists.
		inputMap.put("network", getUserWriteAuthority());
		inputMap.put("deviceTemIds", Lists.newArrayList(deviceTemId));
		inputMap.put("deviceRunType", "1");
		inputMap.put("sorts", pageUtils.getSorts());
		inputMap.put("ip", ipAddr);
		inputMap.put("modelName", moduleType);
		inputMap.put("networkName", networkName);
		inputMap.put("siteName", siteName);
		inputMap.put("sysName", sysName);
		long count = deviceDBService.pageCount(inputMap);
		// A zero count returns success with an empty map, without the devices and total keys that
		// the no-group case includes.
		if (count == 0) {
			return Utils.success(objectMap);
		}
		List<DeviceDto> deviceDtos = Lists.newArrayList();
		// For example, count 401 with allSelected gives ceil(2.005) = 3 pages; without it, only
		// pageNo is read.
		int limit = allSelected ? 200 : pageUtils.getPageSize();
		int begin = allSelected ? 1 : pageUtils.getPageNo();
		double end = allSelected ? Math.ceil(Double.valueOf(count) / limit) : pageUtils.getPageNo();
		for (int i = begin; i <= end; i++) {
			inputMap.put("pageNo", i);
			inputMap.put("pageSize", limit);
			List<Device> devices = deviceDBService.pageDevicesPro(inputMap,
					new String[] { "status", "siteName", "ipAddr", "deviceType", "moduleType", "networkId",
							"networkName", "sysName", "ipAlias", "cliCredit" });
			if (Utils.isEmpty(devices)) {
				continue;
			}
			for (Device device : devices) {
				DeviceDto deviceDTO = AssemblerUtils.getDeviceDtoAssembler().toDto(device);
				deviceDtos.add(deviceDTO);
			}
		}
		objectMap.put("devices", deviceDtos);
		objectMap.put("total", count);
		return Utils.success(objectMap);
	}

	/**
	 * @Params: [probeId2DevicesMap, taskType]
	 * @return: void
	 * @Description: 根据不同的mq类型，下发mq给coreServer
	 */
	private void submit2CoreServer(Map<String, List<BasicDevice>> probeId2DevicesMap, String taskType)
			throws Exception {
		// Sends one task of the given type per probe, carrying that probe's devices and its id as
		// a one-element list. An exception from any submission stops the loop and propagates, so
		// later probes get no task.
		Iterator<Map.Entry<String, List<BasicDevice>>> itor = probeId2DevicesMap.entrySet().iterator();
		while (itor.hasNext()) {
			Map.Entry<String, List<BasicDevice>> e = itor.next();
			String probeId = e.getKey();
			List<BasicDevice> basicDevices = e.getValue();
			BasicDevices basicDevicesInput = new BasicDevices(basicDevices);
			List<String> probeIds = Lists.newArrayList();
			probeIds.add(probeId);
			// The null arguments are passed through as they stand; discoverysToMonitors calls this
			// with the type "add-managed-devices".
			webApiUtils.submitTask2CoreServerPro(basicDevicesInput, null, taskType, probeIds, null, null);
		}
	}
}
