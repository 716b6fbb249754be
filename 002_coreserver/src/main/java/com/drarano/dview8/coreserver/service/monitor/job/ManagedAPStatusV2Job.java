/*
 * Turns one batch of wireless-controller monitor results into stored AP status, radio, VAP, SSID
 * and profile rows, and keeps Device and APManaged records for the reported access points in line
 * with them. handle checks each item's monitor template in the cache, then parseMonitorItem picks
 * a path. One path reads the tables straight from a monitorValue map, the other runs the
 * template's expression as a script and reads the tables from each map it returns. Both paths
 * parse each table with a parse helper, keep radios and VAPs whose AP MAC is reported, build
 * per-radio SSID rows and merge radio modes, SSID names and eligible channels into them, then
 * delete this controller's stored rows before writing the new ones. The call order matters:
 * syncManagedDevices sets apId on each AP status, linkApIdsByMac copies those ids onto radio and
 * VAP rows, and saveWirelessSSIDs reads back the VAP statuses saved just before it.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.DeviceExtInfo;
import com.drarano.dview8.common.model.monitor.APManaged;
import com.drarano.dview8.common.model.monitor.ManagedAPRadioStatus;
import com.drarano.dview8.common.model.monitor.ManagedAPStatus;
import com.drarano.dview8.common.model.monitor.ManagedAPVAPStatus;
import com.drarano.dview8.common.model.monitor.ManagedValidAP;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.monitor.ProfileInfo;
import com.drarano.dview8.common.model.monitor.WirelessSSID;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.template.DeviceCategory;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.DeviceType;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.model.monitor.APStatus;
import com.drarano.dview8.coreserver.service.common.CoreServerCommonService;
import com.drarano.dview8.coreserver.service.common.TaskSendService;
import com.drarano.dview8.coreserver.utils.LogPrint;
import com.drarano.dview8.database.service.clean.CleanerDBService;
import com.drarano.dview8.database.service.device.DeviceCommonService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.monitor.ManagedValidAPDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.system.SystemActiveInfoDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.drarano.dview8.database.service.template.DeviceCategoryDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.DeviceTypeDBService;
import com.drarano.dview8.database.service.wireless.APManagedDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPRadioStatusDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPStatusDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPVAPStatusDBService;
import com.drarano.dview8.database.service.wireless.ProfileInfoDBService;
import com.drarano.dview8.database.service.wireless.WirelessSSIDDBService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManagedAPStatusV2Job extends CoreServerJob<List<MonitorItem>,Boolean>{
	
	private static final Logger LOGGER = LoggerFactory.getLogger(ManagedAPStatusV2Job.class);
	
	/*-----------------------constants----------------------- */
	
	private static final String MANAGED_AP_STATUS_ENTRY_KEY = "wsManagedAPStatusEntry";
	/**
	 * Together with the status entry key above, these are the table names looked up in each result
	 * map, case-insensitively because the maps are wrapped in CaseInsensitiveMap. A missing table
	 * yields null, and its parser then returns an empty list.
	 */
	private static final String MANAGED_AP_RADIO_STATUS_ENTRY_KEY = "wsManagedAPRadioStatusEntry";
	private static final String MANAGED_AP_VAP_STATUS_ENTRY_KEY = "wsManagedAPVAPStatusEntry";
	private static final String AP_PROFILE_VAP_ENTRY_KEY = "wsAPProfileVAPEntry";
	private static final String AP_PROFILE_RADIO_ENTRY_KEY = "wsAPProfileRadioEntry";
	private static final String NETWORK_ENTRY_KEY = "wsNetworkEntry";
	private static final String AP_PROFILE_ENTRY_KEY = "wsAPProfileEntry";
	private static final String ELIGIBLE_CHANNEL_LIST_ENTRY_KEY = "wsManagedAPRadioEligibleChannelListEntry";
	
	/**
	 * Value of wsManagedAPManagingSwitch for an AP attached directly to the polled controller.
	 * Only such APs get their Device record created or rewritten in syncManagedDevices, and
	 * toApManaged marks their links as direct; the comparison ignores case.
	 */
	private static final String LOCAL_SWITCH = "Local-Switch";
	/**
	 * AP status value, compared ignoring case. A Local-Switch AP gets a device created or updated
	 * only when Managed, and a missing APManaged link is added only for a Managed AP.
	 */
	private static final String MANAGED = "Managed";

	
	/*-----------------------services----------------------- */
	
	private CoreServerCacheService cacheService;
	/**
	 * Services are injected through the setters at the end of the class and are used without null
	 * checks, so each one that handle reaches must be set before the job runs.
	 */
	private DeviceTemplateDBService deviceTemplateDBService;
	private TaskSendService taskSendService;
	private TaskDBService taskDBService;
	private DeviceDBService deviceDBService;
	private CoreServerCommonService coreServerCommonService;
	private DeviceCommonService deviceCommonService;
	private DeviceTypeDBService deviceTypeDBService;
	private DeviceCategoryDBService deviceCategoryDBService;
	/**
	 * Stores for the three per-controller status tables; each poll deletes this controller's rows
	 * by its device id and then writes the new rows.
	 */
	private ManagedAPStatusDBService managedAPStatusDBService;
	private ManagedAPRadioStatusDBService managedAPRadioStatusDBService;
	private ManagedAPVAPStatusDBService managedAPVAPStatusDBService;
	/**
	 * Profile and SSID stores; SSID rows are also deleted by AP id in saveWirelessSSIDs just
	 * before the new ones are added.
	 */
	private ProfileInfoDBService profileInfoDBService;
	private WirelessSSIDDBService wirelessSSIDDBService;
	/**
	 * APManaged links pair a controller id (switchId) with an AP MAC and the AP's device id; they
	 * are used to find an SSID's AP device and to spot APs the controller no longer reports.
	 */
	private APManagedDBService apManagedDBService;
	private CleanerDBService cleanerDBService;
	private SystemActiveInfoDBService systemActiveInfoDBService;
	/**
	 * Read only when a new AP device is built, to decide from its network's autoManaged flag
	 * whether the device is created here or queued for the probe.
	 */
	private NetworkDBService networkDBService;
	/**
	 * ManagedValidAP rows are kept per controller; saveManagedAPs drops the ones whose MAC now
	 * shows up among the reported APs.
	 */
	private ManagedValidAPDBService managedValidAPDBService;
	
	
	/**
	 * No precondition is checked, so every batch goes on to handle.
	 */
	@Override
	public boolean check() {
		
		return true;
	}

	@Override
	public Boolean handle() {
		// Each MonitorItem carries the controller's device id and the id of the monitor template
		// that says how its raw result is parsed.
		List<MonitorItem> items = getJobContent();
		
		for (MonitorItem monitorItem: items) {
			String templateId = monitorItem.getMonitorId();
			String deviceId = monitorItem.getDeviceId();
			if (LogPrint.LogManagedAPStatus) {
				LOGGER.info("[MonitorResult @ ManagedAPStatus] devId:{},Result:{}",deviceId,Utils.obj2JsonStr(monitorItem));
			}
			// An item whose template is unknown or has no item section is logged and skipped, and
			// that controller's stored rows stay as they were until a later poll.
			MonitorTemplate monitorTemplate = cacheService.getMonitorTemplate(templateId);
			if (monitorTemplate == null) {
				LOGGER.error("Invalid monitor template(id: {}) for the device(id: {})", templateId, deviceId);
				continue;
			}
			MonitorTemplateItem mti = monitorTemplate.getMonitorItem();
			if (mti == null) {
				LOGGER.error("Missing item field for the monitor template(id: {})", templateId);
				continue;
			}
			// The returned APStatus is not used here; all database writes happen inside the two
			// parse paths.
			parseMonitorItem(monitorItem, monitorTemplate);
		}
		
		// The count includes skipped items, e.g. a batch of three items gives the run status "3
		// ManagedAPVAPStatus".
		getJob().setRunStatus(items.size()+" ManagedAPVAPStatus");
		return true;
	}
	
	/**
	 * Chooses the parsing path from the template. Null arguments return an empty status without
	 * touching any store.
	 */
	private APStatus parseMonitorItem(MonitorItem monitorItem,MonitorTemplate monitorTemplate) {
		APStatus apStatus = new APStatus();
		if (monitorItem == null || monitorTemplate == null) {
			return apStatus;
		}
		// With an empty oid expression the collected data already holds the tables under
		// monitorValue. Otherwise the expression is executed by
		// MonitorDataParser.execMonitorScript over the collected variables.
		if (Utils.isEmpty(monitorTemplate.getMonitorItem().getOidExpression())) {
			//oid mibRes
			apStatus = parseEntryMap(monitorItem, monitorTemplate);
		} else {
			//script mibRes
			apStatus = parseScriptResults(monitorItem, monitorTemplate);
		}
		return apStatus;
	}
	
	private APStatus parseEntryMap(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
		// The three lists are created first so that the addAll calls and filterByManagedMac below
		// never see null lists on this path.
		APStatus apStatus = new APStatus();
		apStatus.setManagedAPStatuss(new ArrayList<>());
		apStatus.setManagedAPRadioStatuss(new ArrayList<>());
		apStatus.setManagedAPVAPStatuss(new ArrayList<>());
		String devId = monitorItem.getDeviceId();
		
		//1.格式化数据
		Map<String, Object> formatedEntryMap = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
		// Every early return in this method calls syncManagedAPs, which deletes all stored status,
		// radio, VAP, SSID and profile rows for this controller. An empty or malformed result
		// therefore reads as "no APs", while Device and APManaged records are left unchanged.
		if (Utils.isEmpty(formatedEntryMap)) {

			syncManagedAPs(Arrays.asList(devId));
			return apStatus;
		}
		
		Object monitorValue = formatedEntryMap.get("monitorValue");
		Map<String,Object> formatedEntry = null;
		// monitorValue must be a Map from table name to rows; any other type, a List included, is
		// treated as no data.
		if (monitorValue != null && monitorValue instanceof Map) {
			formatedEntry = (Map<String, Object>) monitorValue;
		} else {
			syncManagedAPs(Arrays.asList(devId));
			return apStatus;
		}
		if (Utils.isEmpty(formatedEntry)) {
			syncManagedAPs(Arrays.asList(devId));
			return apStatus;
		}
		// After wrapping, a key such as "WSMANAGEDAPSTATUSENTRY" finds the same table as the
		// mixed-case constant.
		formatedEntry = new CaseInsensitiveMap(formatedEntry);
		// One timestamp from the monitor item stamps every row parsed from this result, so all
		// rows of one poll share createTime.
		Date date = new Date(monitorItem.getTimestamp() );
		Object obj= null;
		
		// Each table value may be a single Map row or a List of rows; the parsers accept both and
		// skip any element that is not a Map.
		obj = formatedEntry.get(MANAGED_AP_STATUS_ENTRY_KEY);
		Object managedAPRadioStatusObj = formatedEntry.get(MANAGED_AP_RADIO_STATUS_ENTRY_KEY);
		Object managedAPVAPStatusObj = formatedEntry.get(MANAGED_AP_VAP_STATUS_ENTRY_KEY);
		Object apProfileVAPObj = formatedEntry.get(AP_PROFILE_VAP_ENTRY_KEY);
		Object apProfileRadioObj = formatedEntry.get(AP_PROFILE_RADIO_ENTRY_KEY);
		Object networkObj = formatedEntry.get(NETWORK_ENTRY_KEY);
		Object apProfileObj = formatedEntry.get(AP_PROFILE_ENTRY_KEY);
		Object eligibleChannelObj = formatedEntry.get(ELIGIBLE_CHANNEL_LIST_ENTRY_KEY);
		
		List<ManagedAPStatus> managedAPStatuses = parseManagedAPStatuses(devId, date, obj);
		List<ManagedAPRadioStatus> managedAPRadioStatuses = parseManagedAPRadioStatuses(devId, date, managedAPRadioStatusObj);
		List<ManagedAPVAPStatus> managedAPVAPStatuses = parseManagedAPVAPStatuses(devId, date, managedAPVAPStatusObj);
		List<WirelessSSID> ssids = parseProfileVAPs(devId, date, apProfileVAPObj);
		List<WirelessSSID> ssidInfo = parseProfileRadios(devId, date, apProfileRadioObj);
		List<WirelessSSID> ssidNames = parseNetworks(devId, date, networkObj);
		List<ProfileInfo> profileInfos = parseProfiles(devId, date, apProfileObj);
		// Eligible channels arrive as one row per AP MAC, radio and channel, and are folded later
		// into each radio's supportedChannels list.
		List<ManagedAPRadioStatus> eligibleChannels = parseEligibleChannels(devId, date, eligibleChannelObj);
		
		// apStatus keeps every parsed radio and VAP row. The filtered status built next shares its
		// AP list but keeps only radios and VAPs whose AP MAC belongs to a reported AP, and only
		// that filtered copy is saved.
		if (!Utils.isEmpty(managedAPStatuses)) {
			apStatus.getManagedAPStatuss().addAll(managedAPStatuses);
		}
		if (!Utils.isEmpty(managedAPRadioStatuses)) {
			apStatus.getManagedAPRadioStatuss().addAll(managedAPRadioStatuses);
		}
		if (!Utils.isEmpty(managedAPVAPStatuses)) {
			apStatus.getManagedAPVAPStatuss().addAll(managedAPVAPStatuses);
		}
		// 5.1 拆分出 <managedAPStatus> ,<radiostatus,VAPStatus>,<radio基本信息>、<VAP基本信息>、<VAP额外信息>
		// 5.2 负责VAPs的radio , 更新radio的模式
		// 5.3 8686的SSID信息都来自于Profile相关的mib
		// 5.5 通过apId 关联更新mib
		//提取监控对象
		APStatus managedAPStatus = filterByManagedMac(apStatus);
		// SSID rows are built from the profile VAP table for each reported AP and radio. They then
		// get admin state and frequency from the profile radio table, matched on radio id alone,
		// so the same radio interface in different profiles gets the values of the last matching
		// radio row.
		List<WirelessSSID> ssidBuildForRadios = mergeRadioModes(buildSsidsForRadios(apStatus, ssids), ssidInfo);
		//SSID名称
		ssidBuildForRadios = mergeSsidNames(ssidBuildForRadios, ssidNames);
		//信道表
		List<ManagedAPRadioStatus> managedAPRadioStatusList = managedAPStatus.getManagedAPRadioStatuss();
		// Adds each eligible channel to the matching radio's supportedChannels; the radio objects
		// are changed in place and the same list comes back.
		managedAPRadioStatusList = mergeSupportedChannels(managedAPRadioStatusList, eligibleChannels);
		managedAPStatus.setManagedAPRadioStatuss(managedAPRadioStatusList);
		
		//更新状态无效
		List<String> devIds = Arrays.asList(devId);
		// Rows stored for this controller are deleted before device sync and the saves, so after a
		// poll the tables hold only that poll's data for this controller.
		clearManagedAPStatuses(devIds);
		clearManagedAPRadioStatuses(devIds);
		clearManagedAPVAPStatuses(devIds);
		clearWirelessSSIDs(devIds);
			
		clearProfileInfos(devIds);

		// Must run before linkApIdsByMac. It sets apId on each AP status whose device is found or
		// created, and the filtered status holds the same AP list, so those ids are what get
		// copied onto radio and VAP rows.
		syncManagedDevices(devId, apStatus.getManagedAPStatuss());
		//handle apIds
		linkApIdsByMac(managedAPStatus);
		
		// Besides adding the status rows, saveManagedAPs prunes ManagedValidAP rows whose MAC is
		// now reported.
		saveManagedAPs(managedAPStatus.getManagedAPStatuss());
		saveManagedAPRadioStatuses(managedAPStatus.getManagedAPRadioStatuss());
		saveManagedAPVAPStatuses(managedAPStatus.getManagedAPVAPStatuss());
		
		//保存SSIDS 数据
		saveWirelessSSIDs(ssidBuildForRadios);
		// Profile rows are saved as parsed; nothing links them to APs or devices.
		saveProfileInfos(profileInfos);
		
		if (LogPrint.LogManagedAPStatus) {
			LOGGER.info("[MonitorResult @ ManagedAPStatus] devId:{},APStatus:{}",devId,Utils.obj2JsonStr(managedAPStatus));
		}
		
		// The caller gets the unfiltered status, while the filtered copy is the one that was
		// saved.
		return apStatus;
	}
	
	/**
	 * Deletes every stored status, radio, VAP, SSID and profile row for the given controller ids;
	 * the parse paths call it when a result holds no usable tables. Device and APManaged records
	 * are left as they are.
	 */
	private void syncManagedAPs(List<String> devIds) {
		if (Utils.isEmpty(devIds)) {
			return;
		}
		clearManagedAPStatuses(devIds);
		clearManagedAPRadioStatuses(devIds);
		clearManagedAPVAPStatuses(devIds);
		clearWirelessSSIDs(devIds);
			
		clearProfileInfos(devIds);
	}
	
	private APStatus parseScriptResults(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
		APStatus apStatus = new APStatus();
		// The lists are created first because every map's filtered rows are appended to them in
		// the loop below.
		apStatus.setManagedAPRadioStatuss(new ArrayList<>());
		apStatus.setManagedAPStatuss(new ArrayList<>());
		apStatus.setManagedAPVAPStatuss(new ArrayList<>());
		String devId = monitorItem.getDeviceId();
		MonitorTemplateItem monitorTemplateItem = monitorTemplate.getMonitorItem();
		
		//1.格式化数据
		Map<String, Object> formatedScriptVariableMap = MonitorDataParser.formatParams(monitorItem, monitorTemplate);
		// Only a null map returns here. An empty map goes on to the scriptVariable check below,
		// finds nothing and clears this controller's rows there.
		if (formatedScriptVariableMap == null) {
			syncManagedAPs(Arrays.asList(devId));
			return apStatus;
		}
		
		Object scriptVar = formatedScriptVariableMap.get("scriptVariable");
		Map<String,Object> formatedScriptVariable = null;
		
		// scriptVariable must be a Map of variable name to collected value; it is passed unchanged
		// to the script.
		if (scriptVar != null && scriptVar instanceof Map) {
			formatedScriptVariable = (Map<String, Object>) scriptVar;
		} else {
			syncManagedAPs(Arrays.asList(devId));
			return apStatus;
		}
		//2.表达式
		Object scriptResult = MonitorDataParser.execMonitorScript(monitorTemplateItem.getOidExpression(), formatedScriptVariable);

		// The script may return one Map holding a poll's tables or a List of such Maps, each
		// handled like the entry-map path. Any other result is logged and left as an empty list,
		// which clears this controller's rows below.
		List<Map> scriptResults = new ArrayList<>();
		
		//3.数据结构约束
		if (scriptResult instanceof Map) {
			scriptResults.add((Map)scriptResult);
		} else if (scriptResult instanceof List) {
			// The returned list is used directly, so it may hold null elements; the loop skips
			// them.
			scriptResults = (List<Map>)scriptResult;
		} else {
			LOGGER.error("The script execution results do not conform to the specified data structure for the ManagedAPStatus");
		}
		
		if (Utils.isEmpty(scriptResults)) {
			syncManagedAPs(Arrays.asList(devId));
			return apStatus;
		}
		
		// All rows from every map of this result share this one timestamp.
		Date date = new Date(monitorItem.getTimestamp() );
		
		// Accumulators across all result maps: statuses gather in apStatus, SSIDs and profiles
		// here, and everything is saved once after the loop.
		List<WirelessSSID> wirelessSSIDListAll = new ArrayList<>();
		List<ProfileInfo> profileInfoListAll = new ArrayList<>();
		
		for (Map innerResultMap: scriptResults) {
			if (innerResultMap == null) {
				continue;
			}
			// Each map is wrapped so that table names match whatever case the script used.
			Map<String, Object> resultMap = new CaseInsensitiveMap(innerResultMap);
			Object obj= null;
			
			 obj = resultMap.get(MANAGED_AP_STATUS_ENTRY_KEY);
			Object managedAPRadioStatusObj = resultMap.get(MANAGED_AP_RADIO_STATUS_ENTRY_KEY);
			
			Object managedAPVAPStatusObj = resultMap.get(MANAGED_AP_VAP_STATUS_ENTRY_KEY);
			Object apProfileVAPObj = resultMap.get(AP_PROFILE_VAP_ENTRY_KEY);
			Object apProfileRadioObj = resultMap.get(AP_PROFILE_RADIO_ENTRY_KEY);

			Object networkObj = resultMap.get(NETWORK_ENTRY_KEY);
			Object apProfileObj = resultMap.get(AP_PROFILE_ENTRY_KEY);
			Object eligibleChannelObj = resultMap.get(ELIGIBLE_CHANNEL_LIST_ENTRY_KEY);
			
			List<ManagedAPStatus> managedAPStatuses = parseManagedAPStatuses(devId, date, obj);
			List<ManagedAPRadioStatus> managedAPRadioStatuses = parseManagedAPRadioStatuses(devId, date, managedAPRadioStatusObj);
			List<ManagedAPVAPStatus> managedAPVAPStatuses = parseManagedAPVAPStatuses(devId, date, managedAPVAPStatusObj);
			List<WirelessSSID> ssids = parseProfileVAPs(devId, date, apProfileVAPObj);
			List<WirelessSSID> ssidInfo = parseProfileRadios(devId, date, apProfileRadioObj);
			List<WirelessSSID> ssidNames = parseNetworks(devId, date, networkObj);
			List<ProfileInfo> profileInfos = parseProfiles(devId, date, apProfileObj);
			List<ManagedAPRadioStatus> eligibleChannels = parseEligibleChannels(devId, date, eligibleChannelObj);
			
			// Each map gets its own APStatus, so filtering and SSID building only pair APs, radios
			// and VAPs from the same map.
			APStatus mapStatus = new APStatus();
			mapStatus.setManagedAPStatuss(new ArrayList<>());
			mapStatus.setManagedAPRadioStatuss(new ArrayList<>());
			mapStatus.setManagedAPVAPStatuss(new ArrayList<>());
			if (!Utils.isEmpty(managedAPStatuses)) {
				mapStatus.getManagedAPStatuss().addAll(managedAPStatuses);
			}
			if (!Utils.isEmpty(managedAPRadioStatuses)) {
				mapStatus.getManagedAPRadioStatuss().addAll(managedAPRadioStatuses);
			}
			if (!Utils.isEmpty(managedAPVAPStatuses)) {
				mapStatus.getManagedAPVAPStatuss().addAll(managedAPVAPStatuses);
			}
			// 5.1 拆分出 <managedAPStatus> ,<radiostatus,VAPStatus>,<radio基本信息>、<VAP基本信息>、<VAP额外信息>
			// 5.2 负责VAPs的radio , 更新radio的模式
			// 5.3 8686的SSID信息都来自于Profile相关的mib
			// 5.5 通过apId 关联更新mib
			//提取监控对象
			APStatus managedAPStatus = filterByManagedMac(mapStatus);
			// Same SSID build and merges as the entry-map path, limited to this map's APs, profile
			// VAPs, radio rows and networks.
			List<WirelessSSID> ssidBuildForRadios = mergeRadioModes(buildSsidsForRadios(mapStatus, ssids), ssidInfo);
			//SSID名称
			ssidBuildForRadios = mergeSsidNames(ssidBuildForRadios, ssidNames);
			//信道表
			List<ManagedAPRadioStatus> managedAPRadioStatusList = managedAPStatus.getManagedAPRadioStatuss();
			// Eligible channels from this map are merged into this map's filtered radios only.
			managedAPRadioStatusList = mergeSupportedChannels(managedAPRadioStatusList, eligibleChannels);
			managedAPStatus.setManagedAPRadioStatuss(managedAPRadioStatusList);
			
			// This guards against the fresh APStatus that filterByManagedMac returns when a map
			// has no AP rows, whose lists were never set here. Such a map's radio and VAP rows are
			// dropped.
			if (managedAPStatus.getManagedAPStatuss() != null) {
				apStatus.getManagedAPStatuss().addAll(managedAPStatus.getManagedAPStatuss());
				apStatus.getManagedAPRadioStatuss().addAll(managedAPStatus.getManagedAPRadioStatuss());
				apStatus.getManagedAPVAPStatuss().addAll(managedAPStatus.getManagedAPVAPStatuss());
			}
			
			// SSIDs and profiles are gathered even from maps without AP rows. buildSsidsForRadios
			// returns an empty list for such maps, so only their profiles add anything.
			wirelessSSIDListAll.addAll(ssidBuildForRadios);
			
			profileInfoListAll.addAll(profileInfos);
		}

		//更新状态无效
		List<String> devIds = Arrays.asList(devId);
		// Rows are cleared once, after every map has been parsed, so a bad map later in the list
		// cannot leave the tables half rewritten by earlier maps.
		clearManagedAPStatuses(devIds);
		clearManagedAPRadioStatuses(devIds);
		clearManagedAPVAPStatuses(devIds);
		clearWirelessSSIDs(devIds);
			
		clearProfileInfos(devIds);
		// Device sync sees every AP status from all maps together, so stale-link removal compares
		// against the union of reported MACs.
		syncManagedDevices(devId, apStatus.getManagedAPStatuss());
		// The MAC-to-apId map is built over the combined AP list; if one MAC appears in several
		// maps, the apId of the last status with it is used.
		linkApIdsByMac(apStatus);
		
		saveManagedAPs(apStatus.getManagedAPStatuss());
		saveManagedAPRadioStatuses(apStatus.getManagedAPRadioStatuss());
		saveManagedAPVAPStatuses(apStatus.getManagedAPVAPStatuss());
		
		saveWirelessSSIDs(wirelessSSIDListAll);
		saveProfileInfos(profileInfoListAll);
		return apStatus;
	}
	
	/**
	 * For each reported AP, finds its Device by IP and MAC, creates or rewrites it when the AP
	 * hangs directly off this controller, writes the device id onto the status, and adds or
	 * updates the APManaged link for controller and MAC. Queued devices then get monitor and alarm
	 * defaults and are pushed to the probe, and links for MACs no longer reported are removed.
	 */
	private void syncManagedDevices(String deviceId,List<ManagedAPStatus> managedAPStatuss) {
		String apId = null;
		
		// A null or empty list still reaches removeStaleManagedAPs at the end, which then removes
		// every link of this controller that has a MAC, e.g. when the status table is present but
		// empty.
		if (Utils.isEmpty(managedAPStatuss)) {
			managedAPStatuss = new ArrayList<>();
		}
		// Collects new devices on auto-managed networks and, for updates, the stored device as it
		// was read; all of them get monitor and alarm initialisation and a probe push after the
		// loop.
		List<Device> availableDevices = new ArrayList<>();
		List<String> devs2Probe = new ArrayList<>();
		String switchId = null;
		String managingSwitch = null;
		String mac = null;
		String ipAddr = null;
		String status = null;
		
				
		//device 新建或者更新
		Device device = null;
		//device管理的AP
		List<APManaged> apMangeds = null;
		APManaged apMng = null;
		apId = null;
		for(ManagedAPStatus ms:managedAPStatuss) {
			if (ms == null) {
				continue;
			}
			switchId = ms.getSwitchId();
			managingSwitch = ms.getManagingSwitch();
			mac = ms.getMac();
			ipAddr = ms.getIp();
			status = ms.getStatus();
			// The lookup happens before the Local-Switch check, so an AP attached through another
			// switch still gets APManaged handling when a device with its IP and MAC exists; with
			// no device the AP is skipped after the branch.
			device = findDeviceByIpMac(deviceId, ipAddr, mac);
			//Local-Switch AP
			//	case Managed: add/update one dev, add one mng 
			//	case other: update dev(?)
			if (LOCAL_SWITCH.equalsIgnoreCase(managingSwitch)) {
				//Managed
				if (MANAGED.equalsIgnoreCase(status)) {
					//add/update device
					
					if (device == null) {
						//no such device , create device
						device = buildDevice(ms);
						
						//查询网络属性
						String adnetworkId = device.getNetworkId();
						// A new device is written by createDevices, with run type "0", only when
						// its network is missing or not auto-managed. On an auto-managed network
						// it gets run type "1" and is only queued in availableDevices for the
						// initialisation and probe push below.
						Network net = this.networkDBService.queryNetworkById(adnetworkId);
						if (net != null && net.getAutoManaged() != null && net.getAutoManaged()) {
							device.setDeviceRunType("1");
							availableDevices.add(device);
						} else {
							device.setDeviceRunType("0");
							deviceDBService.createDevices(Arrays.asList(device));
						}
						
					} else {
						//exist device ,update device
						Device updateDevice = buildDevice(ms);
						// A Managed Local-Switch AP with an existing device: the device is rebuilt
						// from the status, then keeps its stored id and status and is forced to
						// run type "1".
						updateDevice.setId(device.getId());
						updateDevice.setDeviceRunType("1");
						updateDevice.setStatus(device.getStatus());
						if (updateDevice.getCredit() == null) {
							//credit 不可能为null
							updateDevice.setCredit(new Credit());
						}
						
						List<Device> devices = new ArrayList<>();
						devices.add(updateDevice);
						deviceDBService.updateDevices(devices);
						// The stored device, not the rebuilt one, is queued, so an existing
						// Managed Local-Switch device is initialised and pushed again on every
						// poll.
						availableDevices.add(device);
					}
				} else {
					//Other ,update device
					if (device != null && MANAGED.equalsIgnoreCase(device.getExtInfo().getAcManagedApStatus())) {
						//已经被本交换机管理 ,最近收敛的交换机为最大权重
						if (switchId.equalsIgnoreCase(device.getExtInfo().getAcIdMngAp())) {
							//update DeviceManaged info
							Device updateDevice = buildDevice(ms);
							// The AP is Local-Switch but no longer Managed, and its device was
							// last recorded as Managed by this same controller: the device is
							// rebuilt keeping its id, run type and status, and gets this AP's
							// current status, so it no longer reads as Managed.
							updateDevice.setId(device.getId());
							updateDevice.setDeviceRunType(device.getDeviceRunType());
							updateDevice.setStatus(device.getStatus());
							if (updateDevice.getCredit() == null) {
								updateDevice.setCredit(new Credit());
							}
							
							// buildDevice already set the status in extInfo; the value is set
							// again here before the update.
							updateDevice.getExtInfo().setAcManagedApStatus(ms.getStatus());
							List<Device> devices = new ArrayList<>();
							devices.add(updateDevice);
							deviceDBService.updateDevices(devices);
							

						} else {
							//No My ,find other mamaegement status
							List<ManagedAPStatus> as = managedAPStatusDBService.queryByAPId(device.getId());
							// The device was Managed under another controller id. exist becomes
							// true only for a stored status row of this AP that is Managed and
							// whose switchId differs from the controller recorded on the device;
							// when none is found, this controller takes over the device record
							// with its own id and this AP's status.
							boolean exist = false;
							if (!Utils.isEmpty(as)) {
								for(ManagedAPStatus other:as) {
									if (other == null) {
										continue;	
									}
									//not the same switch and managed
									if ((other.getSwitchId().equalsIgnoreCase(device.getExtInfo().getAcIdMngAp()) )
										|| (!MANAGED.equalsIgnoreCase(other.getStatus()))) {
										continue;
									} else {
										exist = true;
										break;
									}
								}
							}
							if (!exist) {
								//update DeviceManaged info
								Device updateDevice = buildDevice(ms);
								updateDevice.setId(device.getId());
								updateDevice.setDeviceRunType(device.getDeviceRunType());
								updateDevice.setStatus(device.getStatus());
								if (updateDevice.getCredit() == null) {
									updateDevice.setCredit(new Credit());
								}
								
								updateDevice.getExtInfo().setAcManagedApStatus(ms.getStatus());
								// Moves the recorded manager to this controller, so the next poll
								// compares against this controller instead.
								updateDevice.getExtInfo().setAcIdMngAp(switchId);
								List<Device> devices = new ArrayList<>();
								devices.add(updateDevice);
								deviceDBService.updateDevices(devices);
							}
						}
					}
				}
				
			} 
			
			//add/update apManage
			apId = null;
			// Setting apId on the status is what later links it, and its radios and VAPs, to the
			// device; statuses without a device get no APManaged handling at all.
			if (device != null) {
				apId = device.getId();
				ms.setApId(apId);
				devs2Probe.add(apId);
			} else {
				continue;
			}
			// Links are fetched by controller id and matched on AP MAC ignoring case; if several
			// links match, the last one in the list is used.
			apMangeds = this.apManagedDBService.queryBySwitchId(switchId);
			apMng = null;
			
			if (!Utils.isEmpty(apMangeds)) {
				for(APManaged managed:apMangeds) {
					if (managed == null) {
						continue;
					}
					if (mac.equalsIgnoreCase(managed.getApMac())) {
						apMng = managed;
					}
				}
			} 
			// With no link yet, one is added only when the AP reports Managed, marked direct when
			// the AP is Local-Switch.
			if (apMng == null) {
				//未管理
				//device managed from other switch
				if (MANAGED.equalsIgnoreCase(status)) {
					APManaged apm = toApManaged(ms);
					if (apm != null) {
						this.apManagedDBService.add(apm);
					}
				}
			} else {
				//已管理
				//1.切换管理(其他设备切换到特定交换机) 2.directly 换成了 from other switch
				if (LOCAL_SWITCH.equalsIgnoreCase(managingSwitch) || apId.equalsIgnoreCase(apMng.getApId())) {
					// An existing link is updated in place when the AP is Local-Switch or the link
					// already points at this device. Otherwise another link for the same
					// controller and MAC is added with the new device id, whatever the status.
					apMng.setApId(apId);
					apMng.setDirectlyMng( LOCAL_SWITCH.equalsIgnoreCase(managingSwitch) );
					apMng.setMngStatus(ms.getStatus());
					this.apManagedDBService.updateById(apMng);
				} else {
					APManaged apm = toApManaged(ms);
					if (apm != null) {
						this.apManagedDBService.add(apm);
					}
					
				}
			}
			
			
		}
		// After the loop, queued devices get monitor and alarm defaults and go to the job's probe
		// in one batch; without a job task the push is skipped but the initialisation still runs.
		if (!Utils.isEmpty(availableDevices)) {
			// 最后更新device
			//init monitor / alarm settings
			deviceCommonService.initDeviceMonitorSettings(availableDevices);
			deviceCommonService.initDeviceAlarmSettings(availableDevices);
			
			Task task = this.getJob();
			if (task != null) {
				taskSendService.pushManagedDevs2Probe(availableDevices, "Batch Push ManagedAP", task.getProbeId());
			}
		}
		
		
		//remove apManaged record and device record if no longer managed by local switch
		removeStaleManagedAPs(deviceId, managedAPStatuss);
	}
	
	/**
	 * Compares this controller's APManaged links with the reported AP MACs, ignoring case. Links
	 * whose MAC is not reported are deleted, and the devices they point to are read, removed
	 * through the cleaner and device services, and reported to the probe as removed. Example:
	 * links for MACs A and B with only A reported remove B's link and B's device.
	 */
	private void removeStaleManagedAPs(String deviceId,List<ManagedAPStatus> managedAPStatuss) {
		
		List<String> rmApIds = new ArrayList<>();
		List<String> rmSimpIds = new ArrayList<>();
		//查询该设备下管理的设备，
		List<APManaged> managedSimpAPs = this.apManagedDBService.queryBySwitchId(deviceId);
		// A controller with no links has nothing to remove, so the method returns before any
		// device work.
		if (Utils.isEmpty(managedSimpAPs)) {
			return;
		}
		if (Utils.isEmpty(managedAPStatuss)) {
			managedAPStatuss = new ArrayList<>();
		}
		for(APManaged sa:managedSimpAPs) {
			// Links without a MAC can never be matched and are kept.
			if (sa == null || Utils.isEmpty(sa.getApMac())) {
				continue;
			}
			boolean exist = false;
			String mac = sa.getApMac();
			//valid managed 
			for(ManagedAPStatus ms:managedAPStatuss) {
				if (ms == null || Utils.isEmpty(ms.getMac())) {
					continue;
				}
				if (mac.equalsIgnoreCase(ms.getMac())) {
					//管理
					exist = true;
				}
			}
			if (exist) {
				continue;
			}
			//不管理
			rmSimpIds.add(sa.getId().toString());
			// A stale link without an AP id removes only the link; no device is touched for it.
			String apId = sa.getApId();
			if (Utils.isEmpty(apId)) {
				continue;
			}
			rmApIds.add(apId);
		}
		
		if (!Utils.isEmpty(rmSimpIds)) {
			this.apManagedDBService.removeByIds(rmSimpIds);
		}
		if (!Utils.isEmpty(rmApIds)) {
			//通知后台
			List<Device> rmDevs = this.deviceDBService.queryDeviceIn(rmApIds);	
			// The devices were read just before this deletion, so the probe message below still
			// carries their full records.
			this.cleanerDBService.removeDeviceByIds(rmApIds);
			this.deviceDBService.deleteDevices(rmApIds);
			Task task = this.getJob();
			if (task != null) {
				taskSendService.pushRemovedManagedDevs2Probe(rmDevs, "Remove Managed Devices", task.getProbeId());
			}
		}
		
	}
	
	/**
	 * Builds a new link from a status: apId is the id syncManagedDevices set on the status, the
	 * switch MAC and status are copied, creation time is now, and directlyMng is true only for a
	 * Local-Switch AP. Returns null for a null status.
	 */
	private APManaged toApManaged(ManagedAPStatus ms) {
		APManaged apm = null;
		if (ms == null) {
			return apm;
		}
		Date date = new Date();
		apm = new APManaged();
		apm.setApId(ms.getApId());
		apm.setApMac(ms.getMac());
		apm.setMnged(true);
		apm.setSwitchId(ms.getSwitchId());
		apm.setSwitchMac(ms.getSwitchMacAddress());
		apm.setMngStatus(ms.getStatus());
		apm.setDirectlyMng(false);
		
		apm.setCreateTime(date);
		apm.setCreateTimestamp(date.getTime());
		
		if (LOCAL_SWITCH.equalsIgnoreCase(ms.getManagingSwitch())){
			//directly managed by local switch
			apm.setDirectlyMng(true);
		}
		
		return apm;
	}
	
	/**
	 * Returns null without querying when IP or MAC is empty. Among devices whose IP and MAC match
	 * ignoring case, one in the controller's own network is returned at once; otherwise the last
	 * match is returned. Example: matches in networks N1 and N2 with the controller in N2 return
	 * the N2 device; with the controller in N3, the last match listed is returned.
	 */
	private Device findDeviceByIpMac(String deviceId, String ip,String mac) {
		Device device = null;
		if (Utils.isEmpty(ip) || Utils.isEmpty(mac)) {
			return device;
		}
		Device queryDevice = new Device();
		queryDevice.setIpAddr(ip);
		queryDevice.setMacAddr(mac);
		String networkId = null;
		// The controller's own record supplies the preferred network; if it is missing, networkId
		// stays null and no match is preferred.
		Device ac = this.deviceDBService.queryDeviceById(deviceId, "networkId");
		if (ac != null) {
			networkId = ac.getNetworkId();
		}
		//ip mac 可能不唯一
		List<Device> devices = deviceDBService.queryDevices(queryDevice,null,null,null);
		if (!Utils.isEmpty(devices)) {
			Device exDevice = null;
			for(int i=0;i<devices.size();i++) {
				exDevice = devices.get(i);
				if (exDevice == null) {
					continue;
				}
				if (ip.equalsIgnoreCase(exDevice.getIpAddr()) && mac.equalsIgnoreCase(exDevice.getMacAddr())) {
					//防止IP MAC 在一个以上网段
					device = exDevice;
					if (networkId != null && networkId.equals(device.getNetworkId())) {
						//prefer the device in the same network as the switch
						return device;
					}
				}
			}
		}
		return device;
	}
	
	/**
	 * Creates a device from a managed AP status.
	 */
	private Device buildDevice(ManagedAPStatus ms) {
		Device device = null;
		if (ms == null) {
			return device;
		}
		// Every call assigns a new UUID; the update paths in syncManagedDevices overwrite it with
		// the stored device id.
		device = new com.drarano.dview8.common.model.device.Device();
		device.setId(Utils.getUUID());
		String networkId = null;
		Date date = new Date();
		String switchId = ms.getSwitchId();
		String mac = ms.getMac();
		String ip = ms.getIp();
		// The module type is the trimmed, upper-cased part number, or null when none was reported;
		// applyDeviceTemplate uses it as the template key.
		String moduleType = normalizeMac(ms.getHardwareType(),ms.getPartNumber());

		// The controller is looked up by the status's switchId and gives the network id, network
		// name and site name; when it is missing an empty Device is used, so all three copy as
		// null.
		Device ac = this.deviceDBService.queryDeviceById(switchId);
		if (ac == null) {
			ac = new Device();
		} else {
			//inherit networkid if ac exist 
			networkId = ac.getNetworkId();
		}
		
		device.setIpAddr(ip);
		device.setNetworkId(networkId);
		device.setNetworkName(ac.getNetworkName());
		device.setSiteName(ac.getSiteName());
		// The MAC is stored trimmed and upper-cased as both the MAC and the bridge address.
		if (!Utils.isEmpty(mac)) {
			device.setMacAddr(mac.trim().toUpperCase());
			device.setBridgeAddress(mac.trim().toUpperCase());
		}
		device.setModuleType(moduleType);
		device.setManagedTime(Utils.getCurrentTime());
		
		// When no run type is set, the device defaults to run type "1" and ONLINE;
		// syncManagedDevices then sets the run type and, on update paths, the stored status.
		if (Utils.isEmpty(device.getDeviceRunType())) {
			device.setDeviceRunType("1");
			device.setStatus(DeviceStatusEnum.ONLINE.getValue());
		}
		device.setSysLocation(ms.getLocation());
		device.setSysUpTime(ms.getSysUpTime());
		device.setIpAddr(ms.getIp());
		
		// The extension info marks the device as an AP under a controller and stores that
		// controller's id and the AP's status; syncManagedDevices reads both back on later polls
		// to decide which controller owns the device.
		DeviceExtInfo extInfo = new DeviceExtInfo();
		extInfo.setAcManagedAp(true);
		extInfo.setAcManagedApStatus(ms.getStatus());
		extInfo.setAcIdMngAp(switchId);
		device.setExtInfo(extInfo);
		
		device.setSysName("N/A");
		device.setDiscoveryTime(date);
		device.setCreateTime(date);
		device.setUpdateTime(date);
		device.setIpAlias(IpUtils.formatIp2Ipv6NoColon(device.getIpAddr()));
		if (device.getCredit() == null) {
			// credit为null
			device.setCredit(new Credit());
		}
		// The status's vendor id is used only when no device template matches; applyDeviceTemplate
		// replaces it with the template's vendor name.
		device.setVendor(ms.getVendorId());

		applyDeviceTemplate(device);
		
		if (LogPrint.LogManagedAPStatus) {
			LOGGER.info("[MonitorResult @ ManagedAPStatus] Device:{}",Utils.obj2JsonStr(device));
		}
		
		return device;
	}
	
	/**
	 * Turns the managed-AP table into one ManagedAPStatus per Map row, skipping null and non-Map
	 * rows. Each row is stamped with the poll time and with the controller id as switchId, which
	 * saveManagedAPs and the device sync rely on.
	 */
	@SuppressWarnings("unchecked")
	private List<ManagedAPStatus> parseManagedAPStatuses(String acId, Date date, Object obj) {
		List<ManagedAPStatus> managedAPStatusList = new ArrayList<>();
		if (obj == null) {
			return managedAPStatusList;
		}
		List<Object> entrys = new ArrayList<Object>();
		if (obj instanceof List) {
			entrys = (List<Object>) obj;
		} else if (obj instanceof Map) {
			entrys.add(obj);
		}
		Map<String, Object> entry = null;
		
		for (Object entryObj : entrys) {
			if (entryObj == null) {
				continue;
			}
			
			if (!(entryObj instanceof Map)) {
				continue;
			}
			
			entry = (Map<String, Object>)entryObj;
			entry = new CaseInsensitiveMap(entry);
			ManagedAPStatus managedAPStatus = new ManagedAPStatus();
			
			// Column names are found whatever their case because the row was wrapped just above.
			Object managingSwitchObj = entry.get("wsManagedAPManagingSwitch");
			Object macAddressObj = entry.get("wsManagedAPMacAddress");
			Object ipAddressObj = entry.get("wsManagedAPIpAddress");
			Object ageObj = entry.get("wsManagedAPAge");
			Object authenticatedClientsObj = entry.get("wsManagedAPAuthenticatedClients");
			Object codeDownloadStatusObj = entry.get("wsManagedAPCodeDownloadStatus");
			Object configFailureErrMsgObj = entry.get("wsManagedAPConfigFailureErrMsg");
			Object debugStatusObj = entry.get("wsManagedAPDebugStatus");
			Object discoveryReasonObj = entry.get("wsManagedAPDiscoveryReason");
			Object hwTypeObj = entry.get("wsManagedAPHWType");
			Object ipMaskObj = entry.get("wsManagedAPIpMask");
			Object lastFailingConfigElementObj = entry.get("wsManagedAPLastFailingConfigElement");
			Object locationObj = entry.get("wsManagedAPLocation");
			Object partNumberObj = entry.get("wsManagedAPPartNumber");
			Object profileIdObj = entry.get("wsManagedAPProfileId");
			Object profileNameObj = entry.get("wsManagedAPProfileName");
			Object protocolVersionObj = entry.get("wsManagedAPProtocolVersion");
			Object resetObj = entry.get("wsManagedAPReset");
			Object resetStatusObj = entry.get("wsManagedAPResetStatus");
			Object serialNumberObj = entry.get("wsManagedAPSerialNumber");
			Object softwareVersionObj = entry.get("wsManagedAPSoftwareVersion");
			Object statusObj = entry.get("wsManagedAPStatus");
			Object switchIpAddressObj = entry.get("wsManagedAPSwitchIpAddress");
			Object switchMacAddressObj = entry.get("wsManagedAPSwitchMacAddress");
			Object sysUpTimeObj = entry.get("wsManagedAPSysUpTime");
			Object vendorIdObj = entry.get("wsManagedAPVendorId");
			
			if (managingSwitchObj != null) {
				managedAPStatus.setManagingSwitch(managingSwitchObj.toString());
			}
			
			// Read through Double and then longValue, so a fractional value such as 12.9 would
			// become 12; text that Utils.isNumeric rejects leaves the field unset.
			if (ageObj != null && Utils.isNumeric(ageObj.toString())) {
				//上电到目前为止的时间 : seconds
				Long connectionTime = Double.valueOf(ageObj.toString()).longValue();
				managedAPStatus.setConnetionTime(connectionTime);
			}
			
			if (authenticatedClientsObj != null && Utils.isNumeric(authenticatedClientsObj.toString())) {
				Long authenticatedClients = Double.valueOf(authenticatedClientsObj.toString()).longValue();
				managedAPStatus.setAuthClientsCount(authenticatedClients);
			}
			
			if (codeDownloadStatusObj != null) {
				managedAPStatus.setCodeDownloadStatus(codeDownloadStatusObj.toString());
			}
			
			if (configFailureErrMsgObj != null) {
				managedAPStatus.setConfigFailureErrMsg(configFailureErrMsgObj.toString());
			}
			
			if (debugStatusObj != null) {
				managedAPStatus.setDebugStatus(debugStatusObj.toString());
			}
			
			if (discoveryReasonObj != null) {
				managedAPStatus.setDiscoveryReason(discoveryReasonObj.toString());
			}
			
			if (hwTypeObj != null) {
				managedAPStatus.setHardwareType(hwTypeObj.toString());
			}
			
			if (ipAddressObj != null) {
				managedAPStatus.setIp(ipAddressObj.toString());
			}
			
			if (ipMaskObj != null) {
				managedAPStatus.setIpMask(ipMaskObj.toString());
			}
			
			if (lastFailingConfigElementObj != null) {
				managedAPStatus.setLastFailingConfigElement(lastFailingConfigElementObj.toString());
			}
			
			if (locationObj != null) {
				managedAPStatus.setLocation(locationObj.toString());
			}
			
			// Upper-casing here and on the radio and VAP AP MACs lets linkApIdsByMac match them as
			// exact map keys.
			if (macAddressObj != null) {
				managedAPStatus.setMac(macAddressObj.toString().toUpperCase());
			}
			
			if (partNumberObj != null) {
				managedAPStatus.setPartNumber(partNumberObj.toString());
			}
			
			if (profileIdObj != null) {
				managedAPStatus.setProfileId(profileIdObj.toString());
			}
			
			if (profileNameObj != null) {
				managedAPStatus.setProfileName(profileNameObj.toString());
			}
			
			if (protocolVersionObj != null) {
				managedAPStatus.setProtocolVersion(protocolVersionObj.toString());
			}
			
			if (resetObj != null && resetObj instanceof String) {
				
			}
			
			if (resetStatusObj != null && resetStatusObj instanceof String) {
				
			}
			
			if (serialNumberObj != null) {
				managedAPStatus.setSerialNumber(serialNumberObj.toString());
			}
			
			if (softwareVersionObj != null) {
				managedAPStatus.setSoftwareVersion(softwareVersionObj.toString());
			}
			
			if (statusObj != null) {
				managedAPStatus.setStatus(statusObj.toString());
			}
			
			if (switchIpAddressObj != null) {
				managedAPStatus.setSwitchIpAddress(switchIpAddressObj.toString());
			}
			
			if (switchMacAddressObj != null) {
				managedAPStatus.setSwitchMacAddress(switchMacAddressObj.toString().toUpperCase());
			}
			
			if (sysUpTimeObj != null && Utils.isNumeric(sysUpTimeObj.toString())) {
				//设备启动以来到目前为止的时间 : seconds
				Long sysUpTime = Double.valueOf(sysUpTimeObj.toString()).longValue();
				managedAPStatus.setSysUpTime(sysUpTime);
			}
			
			if (vendorIdObj != null) {
				managedAPStatus.setVendorId(vendorIdObj.toString());
			}
			
			managedAPStatus.setCreateTime(date);
			managedAPStatus.setCreateTimestamp(date.getTime());
			managedAPStatus.setSwitchId(acId);
			
			managedAPStatusList.add(managedAPStatus);
		}
			
		return managedAPStatusList;
	}
	
	/**
	 * Parses the radio table. A row's AP MAC ties it to an AP status, and its radio interface ties
	 * it to profile VAPs and eligible channels; every row gets the poll time and the controller
	 * id.
	 */
	@SuppressWarnings("unchecked")
	private List<ManagedAPRadioStatus> parseManagedAPRadioStatuses(String acId, Date date, Object obj) {
		List<ManagedAPRadioStatus> managedAPRadioStatusList = new ArrayList<>();
		if (obj == null) {
			return managedAPRadioStatusList;
		}
		List<Object> entrys = new ArrayList<Object>();
		if (obj instanceof List) {
			entrys = (List<Object>) obj;
		} else if (obj instanceof Map) {
			entrys.add(obj);
		}
		Map<String, Object> entry = null;
		
		for (Object entryObj : entrys) {
			if (entryObj == null) {
				continue;
			}
			
			if (!(entryObj instanceof Map)) {
				continue;
			}
			
			entry = (Map<String, Object>)entryObj;
			entry = new CaseInsensitiveMap(entry);
			
			Object macAddressObj = entry.get("wsManagedAPMacAddress");
			Object authenticatedClientsObj = entry.get("wsManagedAPRadioAuthenticatedClients");
			Object bandwidthObj = entry.get("wsManagedAPRadioBandwidth");
			Object channelObj = entry.get("wsManagedAPRadioChannel");
			Object fixedChannelObj = entry.get("wsManagedAPRadioFixedChannel");
			Object fixedChannelActionObj = entry.get("wsManagedAPRadioFixedChannelAction");
			Object fixedChannelIndicatorObj = entry.get("wsManagedAPRadioFixedChannelIndicator");
			Object fixedPowerObj = entry.get("wsManagedAPRadioFixedPower");
			Object fixedPowerActionObj = entry.get("wsManagedAPRadioFixedPowerAction");
			Object fixedPowerIndicatorObj = entry.get("wsManagedAPRadioFixedPowerIndicator");
			Object radioInterfaceObj = entry.get("wsManagedAPRadioInterface");
			Object radioMacAddressObj = entry.get("wsManagedAPRadioMacAddress");
			Object mcaStatusObj = entry.get("wsManagedAPRadioMCAStatus");
			Object mpaStatusObj = entry.get("wsManagedAPRadioMPAStatus");
			Object neighborCountObj = entry.get("wsManagedAPRadioNeighborCount");
			Object txPowerObj = entry.get("wsManagedAPRadioTxPower");
			Object wlanUtilizationObj = entry.get("wsManagedAPRadioWLANUtilization");

			ManagedAPRadioStatus managedAPRadioStatus = new ManagedAPRadioStatus();
			
			if (macAddressObj != null) {
				managedAPRadioStatus.setApMac(macAddressObj.toString().toUpperCase());
			}
			
			if (authenticatedClientsObj != null) {
				managedAPRadioStatus.setAuthClients(authenticatedClientsObj.toString());
			}
			
			if (bandwidthObj != null) {
				managedAPRadioStatus.setBandwidth(bandwidthObj.toString());
			}
			
			// Channel, neighbour count and WLAN utilisation are kept only when Utils.isNumeric
			// accepts their text.
			if (channelObj != null && Utils.isNumeric(channelObj.toString())) {
				managedAPRadioStatus.setChannel(Integer.parseInt(channelObj.toString()));
			}
			
			if (fixedChannelObj != null && fixedChannelObj instanceof String) {
				
			}
			
			if (fixedChannelActionObj != null) {
				managedAPRadioStatus.setFixedChannelAction(fixedChannelActionObj.toString());
			}
			
			if (fixedChannelIndicatorObj != null) {
				managedAPRadioStatus.setFixedChannelIndicator(fixedChannelIndicatorObj.toString());
			}
			
			if (fixedPowerObj != null) {
				managedAPRadioStatus.setFixedPower(fixedPowerObj.toString());
			}
			
			if (fixedPowerActionObj != null) {
				managedAPRadioStatus.setFixedPowerAction(fixedPowerActionObj.toString());
			}
			
			if (fixedPowerIndicatorObj != null) {
				managedAPRadioStatus.setFixedPowerIndicator(fixedPowerIndicatorObj.toString());
			}
			
			if (radioInterfaceObj != null) {
				managedAPRadioStatus.setRadioInterface(radioInterfaceObj.toString());
			}
			
			if (radioMacAddressObj != null) {
				// The radio's own MAC is upper-cased too, but the AP MAC set above is what every
				// join uses.
				managedAPRadioStatus.setMac(radioMacAddressObj.toString().toUpperCase());
			}
			
			if (mcaStatusObj != null) {
				managedAPRadioStatus.setMcaStatus(mcaStatusObj.toString());
			}
			
			if (mpaStatusObj != null) {
				managedAPRadioStatus.setMpaStatus(mpaStatusObj.toString());
			}
			
			if (neighborCountObj != null && Utils.isNumeric(neighborCountObj.toString())) {
				managedAPRadioStatus.setNeighborCount(Integer.parseInt(neighborCountObj.toString()));
			}
			
			if (txPowerObj != null) {
				managedAPRadioStatus.setTxPower(txPowerObj.toString());
			}
			
			if (wlanUtilizationObj != null && Utils.isNumeric(wlanUtilizationObj.toString())) {
				managedAPRadioStatus.setWlanUtilization(Integer.parseInt(wlanUtilizationObj.toString()));
			}
			
			managedAPRadioStatus.setCreateTime(date);
			managedAPRadioStatus.setCreateTimestamp(date.getTime());
			managedAPRadioStatus.setSwitchId(acId);
			
			
			managedAPRadioStatusList.add(managedAPRadioStatus);
		}
			
		return managedAPRadioStatusList;
	}

	/**
	 * Parses the VAP table. The VAP MAC is kept exactly as reported; saveWirelessSSIDs later reads
	 * it back from storage, replaces "-" with ":" and upper-cases it when it becomes an SSID's
	 * MAC.
	 */
	@SuppressWarnings("unchecked")
	private List<ManagedAPVAPStatus> parseManagedAPVAPStatuses(String acId, Date date, Object obj) {
		List<ManagedAPVAPStatus> managedAPVAPStatusList = new ArrayList<>();
		if (obj == null) {
			return managedAPVAPStatusList;
		}
		List<Object> entrys = new ArrayList<Object>();
		if (obj instanceof List) {
			entrys = (List<Object>) obj;
		} else if (obj instanceof Map) {
			entrys.add(obj);
		}
		Map<String, Object> entry = null;
		
		for (Object entryObj : entrys) {
			if (entryObj == null) {
				continue;
			}
			
			if (!(entryObj instanceof Map)) {
				continue;
			}
			
			entry = (Map<String, Object>)entryObj;
			entry = new CaseInsensitiveMap(entry);
			
			Object macAddressObj = entry.get("wsManagedAPMacAddress");
			Object radioInterfaceObj = entry.get("wsManagedAPRadioInterface");
			Object authenticatedClientsObj = entry.get("wsManagedVAPAuthenticatedClients");
			Object vapIdObj = entry.get("wsManagedVAPId");
			Object vapMacAddressObj = entry.get("wsManagedVAPMacAddress");
			Object ssidObj = entry.get("wsManagedVAPSSID");

			ManagedAPVAPStatus managedAPVAPStatus = new ManagedAPVAPStatus();
			
			if (macAddressObj != null) {
				managedAPVAPStatus.setApMac(macAddressObj.toString().toUpperCase());
			}
			
			if (radioInterfaceObj != null) {
				managedAPVAPStatus.setRadioInterface(radioInterfaceObj.toString());
			}
			
			if (authenticatedClientsObj != null && Utils.isNumeric(authenticatedClientsObj.toString())) {
				managedAPVAPStatus.setAuthClientsCount(Integer.parseInt(authenticatedClientsObj.toString()));
			}
			
			if (vapIdObj != null) {
				managedAPVAPStatus.setVapId(vapIdObj.toString());
			}
			
			if (vapMacAddressObj != null) {
				managedAPVAPStatus.setMac(vapMacAddressObj.toString());
			}
			
			if (ssidObj != null) {
				managedAPVAPStatus.setSsid(ssidObj.toString());
			}
			
			managedAPVAPStatus.setCreateTime(date);
			managedAPVAPStatus.setCreateTimestamp(date.getTime());
			managedAPVAPStatus.setSwitchId(acId);
			
			
			managedAPVAPStatusList.add(managedAPVAPStatus);
		}
			
		return managedAPVAPStatusList;
	}
	
	/**
	 * Parses profile VAP rows into partial WirelessSSID objects keyed by profile id, held in apId,
	 * and radio interface, held in radioId. VAP mode becomes ssidState, and a numeric network id
	 * becomes ssidIndex, which mergeSsidNames later joins to the network table.
	 */
	@SuppressWarnings("unchecked")
	private List<WirelessSSID> parseProfileVAPs(String acId, Date date, Object obj) {
		List<WirelessSSID> wirelessSSIDList = new ArrayList<>();
		if (obj == null) {
			return wirelessSSIDList;
		}
		List<Object> entrys = new ArrayList<Object>();
		if (obj instanceof List) {
			entrys = (List<Object>) obj;
		} else if (obj instanceof Map) {
			entrys.add(obj);
		}
		Map<String, Object> entry = null;
		
		for (Object entryObj : entrys) {
			if (entryObj == null) {
				continue;
			}
			
			if (!(entryObj instanceof Map)) {
				continue;
			}
			
			entry = (Map<String, Object>)entryObj;
			entry = new CaseInsensitiveMap(entry);
			
			Object apProfileIdObj = entry.get("wsAPProfileId");
			Object radioInterfaceObj = entry.get("wsAPRadioInterface");
			Object vapIdObj = entry.get("wsVAPId");
			Object vapModeObj = entry.get("wsVAPMode");
			Object networkIdObj = entry.get("wsVAPNetworkId");
			
			// Rows missing a profile id or radio interface could never be matched to an AP's
			// radio, so they are dropped.
			if (apProfileIdObj == null || Utils.isEmpty(apProfileIdObj.toString())
					|| radioInterfaceObj == null || Utils.isEmpty(radioInterfaceObj.toString())) {
				continue;	
			}
			WirelessSSID wirelessSSID = new WirelessSSID();
			
			if (apProfileIdObj != null) {
				wirelessSSID.setApId(apProfileIdObj.toString());
			}
			
			if (radioInterfaceObj != null) {
				wirelessSSID.setRadioId(radioInterfaceObj.toString());
			}
			
			if (vapIdObj != null) {
				wirelessSSID.setVapId(vapIdObj.toString());
			}
			
			if (vapModeObj != null) {
				wirelessSSID.setSsidState(vapModeObj.toString());
			}
			
			if (networkIdObj != null && Utils.isNumeric(networkIdObj.toString())) {
				wirelessSSID.setSsidIndex(Integer.valueOf(networkIdObj.toString()));
			}
			
			wirelessSSID.setDeviceId(acId);
			wirelessSSID.setCreateTime(date);
			wirelessSSID.setCreateTimestamp(date.getTime());
			
			wirelessSSIDList.add(wirelessSSID);
		}
		return wirelessSSIDList;
	}
	
	/**
	 * Parses profile radio rows. Only radio id, admin mode as radioState ("Disable" when absent)
	 * and frequency as wifiMode are filled, and rows without a radio interface are skipped.
	 */
	@SuppressWarnings("unchecked")
	private List<WirelessSSID> parseProfileRadios(String acId, Date date, Object obj) {
		List<WirelessSSID> wirelessSSIDList = new ArrayList<>();
		
		if (obj == null) {
			return wirelessSSIDList;
		}
		
		List<Object> entrys = new ArrayList<Object>();
		if (obj instanceof List) {
			entrys = (List<Object>) obj;
		} else if (obj instanceof Map) {
			entrys.add(obj);
		}
		Map<String, Object> entry = null;
		
		for (Object entryObj : entrys) {
			if (entryObj == null) {
				continue;
			}
			
			if (!(entryObj instanceof Map)) {
				continue;
			}
			
			entry = (Map<String, Object>)entryObj;
			entry = new CaseInsensitiveMap(entry);
			
			Object radioInterfaceObj = entry.get("wsAPRadioInterface");
			Object adminModeObj = entry.get("wsAPRadioAdminMode");
			Object frequencyObj = entry.get("wsAPRadioFrequency");
			
			WirelessSSID wirelessSSID = new WirelessSSID();
			
			//无radio , 其他字段无需填充. 
			if (radioInterfaceObj == null || Utils.isEmpty(radioInterfaceObj.toString())) {
				continue;
			}
			wirelessSSID.setRadioId(radioInterfaceObj.toString());
			String radioState = "Disable";
			if (adminModeObj != null) {
				radioState = adminModeObj.toString();
			}
			wirelessSSID.setRadioState(radioState);
			
			if (frequencyObj != null) {
				wirelessSSID.setWifiMode(frequencyObj.toString());
			}
			
			
			wirelessSSID.setDeviceId(acId);
			wirelessSSID.setCreateTime(date);
			wirelessSSID.setCreateTimestamp(date.getTime());
			
			wirelessSSIDList.add(wirelessSSID);
		}
		return wirelessSSIDList;
	}
	
	/**
	 * Parses the network table into name holders carrying ssidIndex, SSID name and security mode;
	 * rows whose wsNetworkId is missing or not numeric are dropped.
	 */
	@SuppressWarnings("unchecked")
	private List<WirelessSSID> parseNetworks(String acId, Date date, Object obj) {
		List<WirelessSSID> wirelessSSIDList = new ArrayList<>();
		
		if (obj == null) {
			return wirelessSSIDList;
		}
		
		List<Object> entrys = new ArrayList<Object>();
		if (obj instanceof List) {
			entrys = (List<Object>) obj;
		} else if (obj instanceof Map) {
			entrys.add(obj);
		}
		Map<String, Object> entry = null;
		
		for (Object entryObj : entrys) {
			if (entryObj == null) {
				continue;
			}
			
			if (!(entryObj instanceof Map)) {
				continue;
			}
			
			entry = (Map<String, Object>)entryObj;
			entry = new CaseInsensitiveMap(entry);
			
			Object ssidIdObj = entry.get("wsNetworkId");
			Object ssidNameObj = entry.get("wsNetworkSSID");
			Object ssidSecurityModeObj = entry.get("wsNetworkSecurityMode");
			
			WirelessSSID wirelessSSID = new WirelessSSID();
			
			//无ssid信息 , 其他字段无需填充. 
			if (ssidIdObj == null || !Utils.isNumeric(ssidIdObj.toString())) {
				continue;
			}
			wirelessSSID.setSsidIndex(Integer.valueOf(ssidIdObj.toString()));
			if (ssidNameObj != null) {
				wirelessSSID.setSsidName(ssidNameObj.toString());
			}
			
			if (ssidSecurityModeObj != null) {
				wirelessSSID.setSsidAuthenticationMode(ssidSecurityModeObj.toString());
			}
			
			wirelessSSID.setDeviceId(acId);
			wirelessSSID.setCreateTime(date);
			wirelessSSID.setCreateTimestamp(date.getTime());
			
			wirelessSSIDList.add(wirelessSSID);
		}
		return wirelessSSIDList;
	}
	
	/**
	 * Parses profile rows into ProfileInfo with id and name; a row is kept even when both are
	 * missing.
	 */
	@SuppressWarnings("unchecked")
	private List<ProfileInfo> parseProfiles(String deviceId, Date date, Object obj) {
		List<ProfileInfo> profileInfoList = new ArrayList<>();
		if (obj == null) {
			return profileInfoList;
		}
		List<Object> entrys = new ArrayList<Object>();
		if (obj instanceof List) {
			entrys = (List<Object>) obj;
		} else if (obj instanceof Map) {
			entrys.add(obj);
		}
		Map<String, Object> entry = null;
		
		for (Object entryObj : entrys) {
			if (entryObj == null) {
				continue;
			}
			
			if (!(entryObj instanceof Map)) {
				continue;
			}
			
			entry = (Map<String, Object>)entryObj;
			entry = new CaseInsensitiveMap(entry);
			
			Object profileIdObj = entry.get("wsAPProfileId");
			Object profileNameObj = entry.get("wsAPProfileName");

			ProfileInfo profileInfo = new ProfileInfo();
			
			if (profileIdObj != null) {
				profileInfo.setProfileId(profileIdObj.toString());
			}
			
			if (profileNameObj != null) {
				profileInfo.setProfileName(profileNameObj.toString());
			}
			
			profileInfo.setDeviceId(deviceId);
			profileInfo.setCreateTime(date);
			profileInfo.setCreateTimestamp(date.getTime());
			
			profileInfoList.add(profileInfo);
		}
			
		return profileInfoList;
	}
	/**
	 * Parses the eligible-channel table into ManagedAPRadioStatus rows that only carry AP MAC,
	 * radio interface and one channel. Rows without an AP MAC are dropped, and a non-numeric
	 * channel leaves channel unset.
	 */
	@SuppressWarnings("unchecked")
	private List<ManagedAPRadioStatus> parseEligibleChannels(String acId, Date date, Object obj) {
		List<ManagedAPRadioStatus> managedAPRadioStatusList = new ArrayList<>();
		if (obj == null) {
			return managedAPRadioStatusList;
		}
		List<Object> entrys = new ArrayList<Object>();
		if (obj instanceof List) {
			entrys = (List<Object>) obj;
		} else if (obj instanceof Map) {
			entrys.add(obj);
		}
		
		Map<String, Object> entry = null;
		
		for (Object entryObj : entrys) {
			if (entryObj == null) {
				continue;
			}
			
			if (!(entryObj instanceof Map)) {
				continue;
			}
			
			entry = (Map<String, Object>)entryObj;
			entry = new CaseInsensitiveMap(entry);
			
			Object macAddressObj = entry.get("wsManagedAPMacAddress");
			Object radioInterfaceObj = entry.get("wsManagedAPRadioInterface");
			Object eligibleChannelObj = entry.get("wsManagedAPRadioEligibleChannel");
			
			ManagedAPRadioStatus managedAPRadioStatus = new ManagedAPRadioStatus();
			if (macAddressObj == null || Utils.isEmpty(macAddressObj.toString())) {
				continue;
			}
			managedAPRadioStatus.setApMac(macAddressObj.toString().toUpperCase());
			if (radioInterfaceObj != null) {
				managedAPRadioStatus.setRadioInterface(radioInterfaceObj.toString());
			}
			
			if (eligibleChannelObj != null && Utils.isNumeric(eligibleChannelObj.toString())) {
				managedAPRadioStatus.setChannel(Integer.valueOf(eligibleChannelObj.toString()));
			}
			managedAPRadioStatus.setSwitchId(acId);
			managedAPRadioStatus.setCreateTime(date);
			managedAPRadioStatus.setCreateTimestamp(date.getTime());
		
			managedAPRadioStatusList.add(managedAPRadioStatus);
			
		}
			
		return managedAPRadioStatusList;
	}
	
	/**
	 * Saves the AP statuses. When ManagedValidAP rows exist for the controller and at least one of
	 * their MACs is among the reported APs, all of that controller's valid-AP rows are deleted and
	 * only the unreported ones added back. Example: valid APs A, B and C with A and C reported
	 * leave only B.
	 */
	private void saveManagedAPs(List<ManagedAPStatus> managedAPStatuses) {
		if (Utils.isEmpty(managedAPStatuses)) {
			return ;
		}
		// Every status in one call carries the same controller id, because each parse stamps every
		// row with the same acId.
		String acId = managedAPStatuses.get(0).getSwitchId();
		List<ManagedValidAP> managedValidAPs = managedValidAPDBService.queryBySwitchId(acId);
		if (Utils.isEmpty(managedValidAPs)) {
			this.managedAPStatusDBService.adds(managedAPStatuses);
		} else {
			
			//split validap 
			Map<String, ManagedAPStatus> validMacApStatusMap = Maps.newHashMap();
			for (ManagedAPStatus managedAPStatus: managedAPStatuses) {
				if (managedAPStatus == null || Utils.isEmpty(managedAPStatus.getMac())) {
					continue;
				}
				validMacApStatusMap.put(managedAPStatus.getMac().toUpperCase(), managedAPStatus);
			}
			
			List<ManagedValidAP> invalidManagedValidAps = Lists.newArrayList();
			for(ManagedValidAP managedValidAP : managedValidAPs) {
				
				// Both sides are upper-cased, so a stored MAC in lower case still matches a
				// reported one.
				if (validMacApStatusMap.containsKey(managedValidAP.getWsAPMacAddress().toUpperCase())) {
					continue;
				}
				invalidManagedValidAps.add(managedValidAP);
			}
			// When no valid AP matched, the sizes are equal and the valid-AP rows are left
			// untouched.
			if (managedValidAPs.size() > invalidManagedValidAps.size()) {
				this.managedValidAPDBService.removeByDeviceIds(Lists.newArrayList(acId));
				this.managedValidAPDBService.adds(invalidManagedValidAps);
			}
			this.managedAPStatusDBService.adds(managedAPStatuses);
		}
	}
	
	/**
	 * Radio rows are added as given, after the merges and the apId linking have updated them.
	 */
	private void saveManagedAPRadioStatuses(List<ManagedAPRadioStatus> managedAPRadioStatuses) {
		if (Utils.isEmpty(managedAPRadioStatuses)) {
			return;
		}
		if (!Utils.isEmpty(managedAPRadioStatuses)) {
			this.managedAPRadioStatusDBService.adds(managedAPRadioStatuses);
		}
	}


	// keeps only the radio and VAP statuses whose AP MAC belongs to one of the managed APs
	private APStatus filterByManagedMac(APStatus apStatus) {
		// With a null input or no AP rows, an APStatus with no lists set is returned, and callers
		// must allow for those lists being unset.
		APStatus ret = new APStatus();
		if (apStatus == null) {
			return ret;
		}
		List<ManagedAPStatus> apStatuss = apStatus.getManagedAPStatuss();
		if (Utils.isEmpty(apStatuss)) {
			return ret;
		}
		List<String> macs = new ArrayList<>();
		for (ManagedAPStatus as : apStatuss) {
			if (as == null) {
				continue;
			}
			if (Utils.isEmpty(as.getMac())) {
				continue;
			}
			macs.add(as.getMac().toUpperCase());
		}

		List<ManagedAPRadioStatus> apRadioStatuss = apStatus.getManagedAPRadioStatuss();
		List<ManagedAPRadioStatus> retApRadioStatuss = new ArrayList<>();
		if (!Utils.isEmpty(apRadioStatuss)) {
			for (ManagedAPRadioStatus as : apRadioStatuss) {
				if (as == null) {
					continue;
				}
				if (Utils.isEmpty(as.getApMac())) {
					continue;
				}

				// The MAC list is upper-cased, so this match ignores case. Example: an AP "AA:BB"
				// keeps a radio whose AP MAC is "aa:bb" and drops one for "CC:DD".
				if (macs.contains(as.getApMac().toUpperCase())) {
					retApRadioStatuss.add(as);
				}

			}
		}

		List<ManagedAPVAPStatus> apVapStatuss = apStatus.getManagedAPVAPStatuss();
		List<ManagedAPVAPStatus> retApVapStatuss = new ArrayList<>();
		if (!Utils.isEmpty(apVapStatuss)) {
			for (ManagedAPVAPStatus as : apVapStatuss) {
				if (as == null) {
					continue;
				}
				if (Utils.isEmpty(as.getApMac())) {
					continue;
				}

				if (macs.contains(as.getApMac().toUpperCase())) {
					retApVapStatuss.add(as);
				}

			}
		}

		// The AP list is passed through as given; only the radio and VAP lists are filtered.
		ret.setManagedAPStatuss(apStatus.getManagedAPStatuss());
		ret.setManagedAPRadioStatuss(retApRadioStatuss);
		ret.setManagedAPVAPStatuss(retApVapStatuss);

		return ret;

	}

	/**
	 * Expands profile VAPs into per-AP SSID rows. For each AP with a MAC and profile id, each of
	 * its radios picks the profile VAPs with the same profile id and radio id, and each pick
	 * becomes a new WirelessSSID with the AP MAC and the radio's current channel. Example: two APs
	 * on profile 1, each with radio 1, and VAPs 0 and 1 on radio 1 in profile 1, give four SSID
	 * rows.
	 */
	private List<WirelessSSID> buildSsidsForRadios(APStatus managedAPStatus, List<WirelessSSID> ssids) {

		List<WirelessSSID> ssidsBuiltForRadio = new ArrayList<>();
		// Any missing input returns an empty list, so no SSID rows are saved for that result.
		if (managedAPStatus == null || Utils.isEmpty(managedAPStatus.getManagedAPStatuss())
				|| Utils.isEmpty(managedAPStatus.getManagedAPRadioStatuss()) || Utils.isEmpty(ssids)) {
			return ssidsBuiltForRadio;
		}
		List<ManagedAPStatus> managedAPStatusList = managedAPStatus.getManagedAPStatuss();
		List<ManagedAPRadioStatus> managedAPRadioStatusList = managedAPStatus.getManagedAPRadioStatuss();
		String macAddress = null;
		String profileId = null;
		for (ManagedAPStatus as : managedAPStatusList) {
			if (as == null) {
				continue;
			}
			macAddress = as.getMac();
			profileId = as.getProfileId();
			if (Utils.isEmpty(macAddress) || Utils.isEmpty(profileId)) {
				continue;
			}
			List<ManagedAPRadioStatus> rsByMac = new ArrayList<>();
			for (ManagedAPRadioStatus radioStatus : managedAPRadioStatusList) {
				if (radioStatus == null) {
					continue;
				}
				if (Utils.isEmpty(radioStatus.getApMac()) || Utils.isEmpty(radioStatus.getRadioInterface())) {
					continue;
				}
				if (macAddress.equalsIgnoreCase(radioStatus.getApMac())) {
					rsByMac.add(radioStatus);
				}
			}
			String radioId = null;
			for (ManagedAPRadioStatus rs : rsByMac) {
				if (rs == null) {
					continue;
				}
				radioId = rs.getRadioInterface();
				if (Utils.isEmpty(radioId)) {
					continue;
				}

				String vapId = null;
				String apId = null;
				List<WirelessSSID> ssidsByRadio = new ArrayList<>();
				for (WirelessSSID s : ssids) {
					if (s == null) {
						continue;
					}
					apId = s.getApId();
					vapId = s.getRadioId();
					if (profileId.equalsIgnoreCase(apId) && radioId.equalsIgnoreCase(vapId)) {
						ssidsByRadio.add(s);
					}
				}
				for (WirelessSSID w : ssidsByRadio) {
					if (w == null) {
						continue;
					}
					WirelessSSID mergedSsid = new WirelessSSID();

					mergedSsid.setManagedApMac(macAddress);
					mergedSsid.setRadioId(w.getRadioId());
					mergedSsid.setVapId(w.getVapId());
					mergedSsid.setSsidState(w.getSsidState());
					mergedSsid.setSsidIndex(w.getSsidIndex());
					mergedSsid.setChannel(rs.getChannel());
					mergedSsid.setDeviceId(w.getDeviceId());

					// apId is cleared because in the profile rows it held the profile id;
					// saveWirelessSSIDs later fills it with the AP's device id found through the
					// APManaged link.
					mergedSsid.setApId(null);
					ssidsBuiltForRadio.add(mergedSsid);
				}
			}
		}

		return ssidsBuiltForRadio;
	}
	
	/**
	 * Copies radio state and wifi mode onto every SSID whose radio id matches, ignoring case; when
	 * several radio rows share an id, the last one wins. Returns the same list after changing it
	 * in place.
	 */
	private List<WirelessSSID> mergeRadioModes(List<WirelessSSID> ssids, List<WirelessSSID> ssidInfo) {
		if (Utils.isEmpty(ssids) || Utils.isEmpty(ssidInfo)) {
			return ssids;
		}
		String radioId = null;
		for(WirelessSSID wifi:ssidInfo) {
			if (wifi == null) {
				continue;
			}
			radioId = wifi.getRadioId();
			if (Utils.isEmpty(radioId)) {
				continue;
			}
			
			for(WirelessSSID s:ssids) {
				if (s == null) {
					continue;
				}
				if (!radioId.equalsIgnoreCase(s.getRadioId())) {
					continue;
				}
				
				s.setRadioState(wifi.getRadioState());
				s.setWifiMode(wifi.getWifiMode());
			}
		}
		
		return ssids;
	}
	
	/**
	 * For each radio, adds the channel of every eligible-channel row with the same AP MAC and
	 * radio interface, ignoring case, to supportedChannels, skipping duplicates. Example: rows for
	 * channels 1, 6, 6 and 11 give [1, 6, 11] when the list starts empty.
	 */
	private List<ManagedAPRadioStatus> mergeSupportedChannels(List<ManagedAPRadioStatus> managedAPRadioStatusList,List<ManagedAPRadioStatus> eligibleChannels) {
		if (Utils.isEmpty(managedAPRadioStatusList) || Utils.isEmpty(eligibleChannels)) {
			return managedAPRadioStatusList;
		}
		String macAddress = null;
		String radioInterface = null;
		for (ManagedAPRadioStatus m : managedAPRadioStatusList) {
			if (m == null) {
				continue;
			}
			macAddress = m.getApMac();
			radioInterface = m.getRadioInterface();
			if (Utils.isEmpty(macAddress) || Utils.isEmpty(radioInterface)) {
				continue;
			}

			for (ManagedAPRadioStatus c : eligibleChannels) {
				if (c == null) {
					continue;
				}
				if (!macAddress.equalsIgnoreCase(c.getApMac())) {
					continue;
				}
				if (!radioInterface.equalsIgnoreCase(c.getRadioInterface())) {
					continue;
				}

				List<Integer> channels = m.getSupportedChannels();
				if (Utils.isEmpty(channels)) {
					channels = new ArrayList<>();
				}
				if (!channels.contains(c.getChannel())) {
					channels.add(c.getChannel());
				}
				
				m.setSupportedChannels(channels);
			}
		}
		return managedAPRadioStatusList;
	}
	
	/**
	 * Fills SSID name and security mode from network rows with the same ssidIndex, but only where
	 * the SSID row has none yet, so the first matching network row wins.
	 */
	private List<WirelessSSID> mergeSsidNames(List<WirelessSSID> ssids, List<WirelessSSID> ssidNames) {
		if (Utils.isEmpty(ssids) || Utils.isEmpty(ssidNames)) {
			return ssids;
		}
		
		int id = 0;
		for(WirelessSSID name: ssidNames) {
			if (name == null) {
				continue;
			}
			id = name.getSsidIndex();
			for (WirelessSSID ssid: ssids) {
				if (ssid == null) {
					continue;
				}
				if (id != ssid.getSsidIndex()) {
					continue;
				}
				if (Utils.isEmpty(ssid.getSsidName())) {
					ssid.setSsidName(name.getSsidName());
				}
				if (Utils.isEmpty(ssid.getSsidAuthenticationMode())) {
					ssid.setSsidAuthenticationMode(name.getSsidAuthenticationMode());
				}
			}
		}
		return ssids;
	}
	
	/**
	 * VAP rows are added as given; saveWirelessSSIDs reads them back later in the same pass.
	 */
	private void saveManagedAPVAPStatuses(List<ManagedAPVAPStatus> managedAPVAPStatuses) {
		if (Utils.isEmpty(managedAPVAPStatuses)) {
			return;
		}
		if (!Utils.isEmpty(managedAPVAPStatuses)) {
			this.managedAPVAPStatusDBService.adds(managedAPVAPStatuses);
		}
	}

	/**
	 * Groups SSIDs by controller id. For each SSID it looks up the AP's device id through the
	 * controller's APManaged link by AP MAC, and takes as ssidMac the MAC of the stored VAP status
	 * with the same radio and VAP id. Existing SSID rows for the found AP ids are deleted before
	 * all SSIDs are added.
	 */
	private void saveWirelessSSIDs(List<WirelessSSID> ssids) {
		if (Utils.isEmpty(ssids)) {
			return;
		}
		Date date = new Date();
		List<WirelessSSID> retWirelessSSIDs = new ArrayList<>();
		List<String> removeApIds = new ArrayList<>();
		
		Map<String, List<WirelessSSID>> deviceSsidsMap = new HashMap<>();
		String deviceId = null;
		List<WirelessSSID> deviceSsids = null;
		for(WirelessSSID s:ssids) {
			if (s == null) {
				continue;
			}
			if (Utils.isEmpty(s.getDeviceId())) {
				continue;
			}
			deviceId = s.getDeviceId();
			// getOrDefault returns a new list on the first SSID of a controller, so the put is
			// what registers it.
			deviceSsids = deviceSsidsMap.getOrDefault(deviceId, new ArrayList<>());
			deviceSsids.add(s);
			deviceSsidsMap.put(deviceId, deviceSsids);
		}
		
		//split ssids with acDeviceId 
		String deviceSwitchId = null;
		List<APManaged> simpApManagedList = null;
		String apId = null;
		String apMac = null;
		String radioId = null;
		String vapId = null;
		String ssidMac = null;
		List<ManagedAPVAPStatus> vaps = null;
		String vapRadioId = null;
		String vapIfId = null;
		String vapMac = null;
		Iterator<Map.Entry<String, List<WirelessSSID>>> iterator = deviceSsidsMap.entrySet().iterator();
		while(iterator.hasNext()) {
			Map.Entry<String, List<WirelessSSID>> entry = iterator.next();
			deviceSwitchId = entry.getKey();
			deviceSsids = entry.getValue();
			
			if (Utils.isEmpty(deviceSsids)) {
				continue;
			}
			
			// One link query per controller; each SSID's AP MAC is matched against it ignoring
			// case.
			simpApManagedList = this.apManagedDBService.queryBySwitchId(deviceSwitchId);
			
			
			for(WirelessSSID s:deviceSsids) {
				if (s == null) {
					continue;
				}
				apId = null;
				ssidMac = null;
				// SSIDs without an AP MAC stay in the saved list but get no apId, no ssidMac and
				// no new timestamp.
				if (Utils.isEmpty(s.getManagedApMac()) || Utils.isEmpty(s.getDeviceId())  ) {
					continue;
				}
				apMac = s.getManagedApMac();
				radioId = s.getRadioId();
				vapId = s.getVapId();
				
				if (!Utils.isEmpty(simpApManagedList)) {
					for (APManaged simple : simpApManagedList) {
						if (simple != null && apMac.equalsIgnoreCase(simple.getApMac())) {
							apId = simple.getApId();
							break;
						}
					}
				}
				//填充 ssid id ,apId和mac属性
				if (!Utils.isEmpty(apId) && !Utils.isEmpty(radioId) && !Utils.isEmpty(vapId) ) {
					// These are the VAP statuses saved earlier in this same pass, so
					// saveManagedAPVAPStatuses must run before this method.
					vaps = this.managedAPVAPStatusDBService.queryBySwitchIdAndApId(deviceSwitchId, apId);
					if (!Utils.isEmpty(vaps)) {
						for(ManagedAPVAPStatus v:vaps) {
							if (v == null) {
								continue;
							}
							vapRadioId = v.getRadioInterface();
							vapIfId = v.getVapId();
							vapMac = v.getMac();
							
							if (!radioId.equalsIgnoreCase(vapRadioId)) {
								continue;
							}
							if (!vapId.equalsIgnoreCase(vapIfId)) {
								continue;
							}
							if (Utils.isEmpty(vapMac)) {
								continue;
							}
							// Example: a VAP MAC "00-11-22-aa-bb-cc" becomes "00:11:22:AA:BB:CC".
							ssidMac = vapMac.replace("-", ":").toUpperCase();
							break;
						}
					}
				}
				s.setApId(apId);
				s.setSsidMac(ssidMac);
				s.setCreateTime(date);
				s.setCreateTimestamp(date.getTime());
				
				// Each AP id is collected once for the delete below.
				if (!Utils.isEmpty(apId) && !removeApIds.contains(apId)) {
					removeApIds.add(apId);	
				}
			}
			retWirelessSSIDs.addAll(deviceSsids);
		}
		
		// Old SSID rows are deleted by AP id only when at least one AP id was found; otherwise the
		// new rows are simply added.
		if (!Utils.isEmpty(removeApIds)) {
			//remove ssids by corresponding ApId
			this.wirelessSSIDDBService.removeByAcIdAndApIds(deviceSwitchId, removeApIds);
		}
		
		this.wirelessSSIDDBService.adds(retWirelessSSIDs);
	}
	
	/**
	 * Adds the profile rows as given; this controller's old profile rows were already deleted by
	 * clearProfileInfos before this is called.
	 */
	private void saveProfileInfos(List<ProfileInfo> profileInfos) {
		if (Utils.isEmpty(profileInfos)) {
			return;
		}
		
		List<String> removeDevIds = new ArrayList<>();
		for(ProfileInfo p:profileInfos) {
			if (p == null) {
				continue;
			}
			if (Utils.isEmpty(p.getDeviceId())) {
				continue;
			}
			removeDevIds.add(p.getDeviceId());
		}
		this.profileInfoDBService.adds(profileInfos);
	}

	/**
	 * Deletes the AP status rows stored under the given controller ids; the number removed is only
	 * logged at debug level.
	 */
	private void clearManagedAPStatuses(List<String> devIds) {
		if (Utils.isEmpty(devIds)) {
			return;
		}
		long affected = this.managedAPStatusDBService.deleteByDeviceIds(devIds);
		LOGGER.debug("Remove {} records from ManagedAP Status", affected);
	}

	/**
	 * Same as the status delete, for radio rows.
	 */
	private void clearManagedAPRadioStatuses(List<String> devIds) {
		if (Utils.isEmpty(devIds)) {
			return;
		}
		long affected = this.managedAPRadioStatusDBService.deleteByDeviceIds(devIds);
		LOGGER.debug("Remove {} records from ManagedAP Radio Status", affected);
	}

	/**
	 * Same as the status delete, for VAP rows.
	 */
	private void clearManagedAPVAPStatuses(List<String> devIds) {
		if (Utils.isEmpty(devIds)) {
			return;
		}
		long affected = this.managedAPVAPStatusDBService.deleteByDeviceIds(devIds);
		LOGGER.debug("Remove {} records from ManagedAP VAP Status", affected);
	}
	
	/**
	 * Same as the status delete, for profile rows.
	 */
	private void clearProfileInfos(List<String> devIds) {
		if (Utils.isEmpty(devIds)) {
			return;
		}
		long affected = this.profileInfoDBService.removeByDeviceIds(devIds);
		LOGGER.debug("Remove {} records from ProfileInfo", affected);
	}

	/**
	 * Deletes SSID rows by controller id; saveWirelessSSIDs also deletes by AP id before it adds.
	 */
	private void clearWirelessSSIDs(List<String> devIds) {
		if (Utils.isEmpty(devIds)) {
			return;
		}
		long affected = this.wirelessSSIDDBService.removeByDeviceIds(devIds);
		LOGGER.debug("Remove {} records from WirelessSSID", affected);
	}
	
	/**
	 * Nothing to do after handling, since every write happens inside handle.
	 */
	@Override
	public void postHandle(Boolean ret) {

	}
	
	
	/**
	 * Returns the trimmed, upper-cased part number, or null when it is empty; buildDevice stores
	 * the result as the module type.
	 */
	private String normalizeMac(String hardwareType,String partNumber) {
		if (!Utils.isEmpty(partNumber)) {
			return partNumber.trim().toUpperCase();
		}
		return null;
	}

	/**
	 * With a template found by module name, copies model, vendor, OID and hardware version from it
	 * and resolves type and category through the template's device type id. Without one, the
	 * device type whose id is "Unified AP" supplies the type and category names. The category id
	 * is set only on the template path.
	 */
	private void applyDeviceTemplate(Device d) {
		if (d == null) {
			return;
		}
		DeviceTemplate template = null;
		DeviceType dt = null;
		DeviceCategory dc = null;
		
		String syno = d.getModuleType();
		if (!Utils.isEmpty(syno)) {
			template = findDeviceTemplate(syno);
		} 
		
		if (template != null) {
			d.setDeviceTemId(template.getDeviceTemId());
			d.setModuleType(template.getModelName());
			d.setVendor(template.getVendorName());
			d.setSysObjectId(template.getDeviceOid());
			
			// buildDevice already sets "N/A", so this only matters for devices that arrive here
			// without a name.
			if (Utils.isEmpty(d.getSysName())) {
				//set null sysName
				d.setSysName("N/A");
			}
			
			if (d.getExtInfo() == null) {
				d.setExtInfo(new DeviceExtInfo());
			}
			d.getExtInfo().setHwVersion(template.getHardwareVersion());
			
			String deviceTypeId = template.getDeviceTypeId();
			dt = this.deviceTypeDBService.selectById(deviceTypeId);
			
			if (dt != null) {
				String deviceCategoryId = dt.getDeviceCategoryId();
				d.setDeviceCategoryId(deviceCategoryId);
				dc = this.deviceCategoryDBService.queryDeviceCategoryById(deviceCategoryId);
				if (dc != null) {
					//设备大类
					d.setDeviceType(dc.getDeviceCategory());
				}
				d.setDeviceSecondaryTypeId(dt.getId());
				d.setDeviceSecondaryType(dt.getName());
			}
			
		} else {
			dt = this.deviceTypeDBService.selectById("Unified AP");
			if (dt != null) {
				dc = this.deviceCategoryDBService.queryDeviceCategoryById(dt.getDeviceCategoryId());
				if (dc != null) {
					//设备大类
					d.setDeviceType(dc.getDeviceCategory());
				}
				d.setDeviceSecondaryTypeId(dt.getId());
				d.setDeviceSecondaryType(dt.getName());
			}
		}
	}
	
	/**
	 * Template lookup goes through the cache service, keyed by the module type.
	 */
	private DeviceTemplate findDeviceTemplate(String syno) {
		return this.cacheService.getDeviceTmpltByModuleName(syno);
	}

	//link by mac
	private void linkApIdsByMac(APStatus managedAPStatus) {
		// Builds a map from AP MAC to apId out of the AP statuses and writes it onto radio and VAP
		// rows whose AP MAC is an exact key; rows with no match get a null apId. A MAC that
		// appears twice in the AP list keeps the last apId.
		if (managedAPStatus == null) {
			return;
		}
		if (Utils.isEmpty(managedAPStatus.getManagedAPStatuss())) {
			return;
		}
		List<ManagedAPStatus> managedAPStatuss = managedAPStatus.getManagedAPStatuss();
		
		//init map<mac,apId>,
		Map<String, String> apIdMacMap = new HashMap<>();
		for(ManagedAPStatus t:managedAPStatuss) {
			if (t == null || Utils.isEmpty(t.getMac())) {
				continue;
			}
			apIdMacMap.put(t.getMac(), t.getApId());
		}
		List<ManagedAPRadioStatus> managedAPRadioStatusess = managedAPStatus.getManagedAPRadioStatuss();
		List<ManagedAPVAPStatus> managedAPVAPStatusess = managedAPStatus.getManagedAPVAPStatuss();
		//link radiostatus && vapstatus
		String apId = null;
		if (!Utils.isEmpty(managedAPRadioStatusess)) {
			for(ManagedAPRadioStatus s:managedAPRadioStatusess) {
				if (s == null || Utils.isEmpty(s.getApMac())) {
					continue;
				}
				apId = apIdMacMap.get(s.getApMac());
				s.setApId(apId);
			}
		}
		if (!Utils.isEmpty(managedAPVAPStatusess)) {
			for(ManagedAPVAPStatus v:managedAPVAPStatusess) {
				if (v == null || Utils.isEmpty(v.getApMac())) {
					continue;
				}
				apId = apIdMacMap.get(v.getApMac());
				v.setApId(apId);
			}
		}
	}

	/**
	 * Accessors used to inject the services; each setter only stores the reference it is given.
	 */
	public CoreServerCacheService getCoreServerCacheService() {
		return cacheService;
	}

	public void setCoreServerCacheService(CoreServerCacheService coreServerCacheService) {
		this.cacheService = coreServerCacheService;
	}

	public DeviceTemplateDBService getDeviceTemplateDBService() {
		return deviceTemplateDBService;
	}

	public void setDeviceTemplateDBService(DeviceTemplateDBService deviceTemplateDBService) {
		this.deviceTemplateDBService = deviceTemplateDBService;
	}

	public TaskSendService getTaskSendService() {
		return taskSendService;
	}

	public void setTaskSendService(TaskSendService taskSendService) {
		this.taskSendService = taskSendService;
	}

	public TaskDBService getTaskDBService() {
		return taskDBService;
	}

	public void setTaskDBService(TaskDBService taskDBService) {
		this.taskDBService = taskDBService;
	}

	public DeviceDBService getDeviceDBService() {
		return deviceDBService;
	}

	public void setDeviceDBService(DeviceDBService deviceDBService) {
		this.deviceDBService = deviceDBService;
	}

	public CoreServerCommonService getCoreServerCommonService() {
		return coreServerCommonService;
	}

	public void setCoreServerCommonService(CoreServerCommonService coreServerCommonService) {
		this.coreServerCommonService = coreServerCommonService;
	}

	public DeviceCommonService getDeviceCommonService() {
		return deviceCommonService;
	}

	public void setDeviceCommonService(DeviceCommonService deviceCommonService) {
		this.deviceCommonService = deviceCommonService;
	}

	public DeviceTypeDBService getDeviceTypeDBService() {
		return deviceTypeDBService;
	}

	public void setDeviceTypeDBService(DeviceTypeDBService deviceTypeDBService) {
		this.deviceTypeDBService = deviceTypeDBService;
	}

	public DeviceCategoryDBService getDeviceCategoryDBService() {
		return deviceCategoryDBService;
	}

	public void setDeviceCategoryDBService(DeviceCategoryDBService deviceCategoryDBService) {
		this.deviceCategoryDBService = deviceCategoryDBService;
	}

	public ManagedAPStatusDBService getManagedAPStatusDBService() {
		return managedAPStatusDBService;
	}

	public void setManagedAPStatusDBService(ManagedAPStatusDBService managedAPStatusDBService) {
		this.managedAPStatusDBService = managedAPStatusDBService;
	}

	public ManagedAPRadioStatusDBService getManagedAPRadioStatusDBService() {
		return managedAPRadioStatusDBService;
	}

	public void setManagedAPRadioStatusDBService(ManagedAPRadioStatusDBService managedAPRadioStatusDBService) {
		this.managedAPRadioStatusDBService = managedAPRadioStatusDBService;
	}

	public ManagedAPVAPStatusDBService getManagedAPVAPStatusDBService() {
		return managedAPVAPStatusDBService;
	}

	public void setManagedAPVAPStatusDBService(ManagedAPVAPStatusDBService managedAPVAPStatusDBService) {
		this.managedAPVAPStatusDBService = managedAPVAPStatusDBService;
	}

	public ProfileInfoDBService getProfileInfoDBService() {
		return profileInfoDBService;
	}

	public void setProfileInfoDBService(ProfileInfoDBService profileInfoDBService) {
		this.profileInfoDBService = profileInfoDBService;
	}

	public WirelessSSIDDBService getWirelessSSIDDBService() {
		return wirelessSSIDDBService;
	}

	public void setWirelessSSIDDBService(WirelessSSIDDBService wirelessSSIDDBService) {
		this.wirelessSSIDDBService = wirelessSSIDDBService;
	}

	public APManagedDBService getApManagedDBService() {
		return apManagedDBService;
	}

	public void setApManagedDBService(APManagedDBService apManagedDBService) {
		this.apManagedDBService = apManagedDBService;
	}

	public CleanerDBService getCleanerDBService() {
		return cleanerDBService;
	}

	public void setCleanerDBService(CleanerDBService cleanerDBService) {
		this.cleanerDBService = cleanerDBService;
	}

	public SystemActiveInfoDBService getSystemActiveInfoDBService() {
		return systemActiveInfoDBService;
	}

	public void setSystemActiveInfoDBService(SystemActiveInfoDBService systemActiveInfoDBService) {
		this.systemActiveInfoDBService = systemActiveInfoDBService;
	}

	public NetworkDBService getNetworkDBService() {
		return networkDBService;
	}

	public void setNetworkDBService(NetworkDBService networkDBService) {
		this.networkDBService = networkDBService;
	}

	public ManagedValidAPDBService getManagedValidAPDBService() {
		return managedValidAPDBService;
	}

	public void setManagedValidAPDBService(ManagedValidAPDBService managedValidAPDBService) {
		this.managedValidAPDBService = managedValidAPDBService;
	}
	
	
}
