/*
 * Copies port records from two source collections into the current store: Snr_PortInterface
 * becomes Interface entries and Snr_PriPort_Interface becomes PrivatePort entries, both read in
 * pages of 100 through Dv7DataMovePersistence. Each table's progress is kept in a
 * MigrationStatistics row keyed by table name. It moves RUN, then per-page progress, then SUCCESS
 * or Failure, and a table already at SUCCESS or Failure is skipped. The port path first builds a
 * VLAN and learned-MAC lookup from Snr_InterfaceInfo and joins device fields onto each row. After
 * saving each page it creates or extends the per-device port monitor settings.
 */
package com.drarano.dview8.webapi.service.migration.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.enums.CacheTypeEnum;
import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.device.VlanInfo;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.monitor.DeviceMonitorSetting;
import com.drarano.dview8.common.model.monitor.PortMonitorSetting;
import com.drarano.dview8.common.model.monitor.PrivatePort;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.monitor.DeviceMonitorSettingDBService;
import com.drarano.dview8.database.service.monitor.PrivatePortDBService;
import com.drarano.dview8.webapi.service.migration.InterfaceInfoMigrateService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;
import com.drarano.dview8.webapi.utils.WebApiUtils;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.compress.utils.Lists;
import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring singleton with no mutable fields; each migrate call keeps its counters and caches in
 * locals, so two tables can be migrated independently.
 */
@Service
public class InterfaceInfoMigrateServiceImpl implements InterfaceInfoMigrateService {

	private static final Logger log = LoggerFactory.getLogger(InterfaceInfoMigrateServiceImpl.class);

	@Autowired
	private Dv7DataMovePersistence dv7DataMovePersistence;

	@Autowired
	private InterfaceDBService interfaceDBService;

	@Autowired
	private PrivatePortDBService privatePortDBService;

	@Autowired
	private MigrationStatisticsService migrationStatisticsService;

	@Autowired
	private DeviceMonitorSettingDBService deviceMonitorSettingDBService;

	@Autowired
	private DeviceDBService deviceDBService;

	@Autowired
	private WebApiUtils webApiUtils;

	/**
	 * 端口视图（连同VLAN信息、学习mac导入）  Snr_PortInterface
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean migratePortInterface(MongoURIParamsV2 input) {
		// The statistics row is looked up, created and updated under this exact name, so it must
		// stay equal to the source collection name.
		String tableName = "Snr_PortInterface";
		try {
			log.debug("start migrate port interface --{}", new Date());
			Date now = new Date();
			// i counts the rows still to read and steps down by 100, j is the 1-based page number
			// given to selectByPage, and migrationCount counts pages started.
			long i = 0;
			int j = 1;
			long migrationCount = 0L;
			long sourceCount = 0L;
			String errorMsg = "";
			List<org.bson.Document> itemList = Lists.newArrayList();
			// Device cache local to this call, so device data read here is never reused by a later
			// migration run.
			Map<String, Device> id2Device = new HashMap<String, Device>();
			long startTime = System.currentTimeMillis();
			try {
				MigrationStatistics tableStatus = this.migrationStatisticsService
								.queryMigrationStatisticsByTableName(tableName);
				// A table that already ended, even as Failure, is not retried and the caller gets
				// true.
				if (tableStatus != null
								&& (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
								|| tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
					return true;
				}

				//需要提前组织vlan,学习mac,设备id到这些信息的map
				Map<String, JSONObject> interfaceInfoMaps = generateInterfaceInfoMap(input);

				// The count fixes the number of pages: 250 rows give i = 250, 150, 50, so three
				// pages.
				long count = this.dv7DataMovePersistence.count(input, tableName);
				// 表数据可能不存在，提前插入数据统计信息，如果存在，则更新状态 为 进行中
				this.migrationStatisticsService.upsertMgrationStatistics(
								MigrationStatusEnum.RUN.getValue(),
								0L,
								errorMsg,
								tableName,
								count,
								migrationCount);
				// An empty source table is marked SUCCESS at once with zero duration and zero
				// migrated.
				if (count <= 0) {
					this.migrationStatisticsService.upsertMgrationStatistics(
									MigrationStatusEnum.SUCCESS.getValue(),
									0L,
									errorMsg,
									tableName,
									count,
									migrationCount);
					return true;
				}
				// Held outside the try so the failure handler below can still report the source
				// size.
				sourceCount = count;
				for (i = count; i > 0; i -= 100) {
					// 导数据过程中,需要判断是否已经没有导入的必要, 即 是否已经被停掉
					tableStatus = this.migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
					// The status is read again before each page so that a stop set from outside
					// ends the loop. The status found is then kept (a stop sets Failure), with 100
					// rows counted per page read, e.g. 200 after two pages.
					if (tableStatus != null
									&& (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
									|| tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
						this.migrationStatisticsService.upsertMgrationStatistics(
										tableStatus.getStatus(),
										0L,
										null,
										tableName,
										count,
										100 * migrationCount);
						return true;
					}

					// Pages are fixed at 100 rows; the last page may hold fewer, but progress
					// still adds 100 for it.
					itemList = this.dv7DataMovePersistence.selectByPage(input, tableName, j, 100L);
					j++;
					// Counted before the page's rows are converted, so a failure while handling
					// page 3 reports 300 migrated.
					migrationCount++;
					List<Interface> interfaces = Lists.newArrayList();
					for (org.bson.Document bsonObject : itemList) {
						Interface anInterface = new Interface();
						// 设备id
						String devId = bsonObject.getString("DeviceID");
						// 端口索引
						Integer ifIndex = bsonObject.getInteger("ifIndex");
						// Rows without a device id are dropped silently and are not subtracted
						// from the progress count.
						if (Utils.isEmpty(devId)) {
							continue;
						}

						// The lookup keys in generateInterfaceInfoMap pass through the same
						// resetId call, so a port row and its VLAN/MAC row meet on the same form
						// of device id.
						String deviceId = StringUtils.resetId(devId);
						anInterface.setDeviceId(deviceId);
						// 从缓存中获取相关设备信息
						Device device = id2Device.get(deviceId);
						// Only found devices are cached, so a device id missing from the device
						// store is queried again for every row that names it.
						if (device == null) {
							device = deviceDBService.queryBy(deviceId,
											new String[]{"_id", "sysName", "macAddr", "ipAddr",
													"ipAlias", "networkId", "moduleType"});
						}
						// Only the projected fields were loaded, and ports of an unknown device
						// keep these fields unset.
						if (device != null) {
							id2Device.put(deviceId, device);
							anInterface.setDeviceIp(device.getIpAddr());
							anInterface.setIpAlias(device.getIpAlias());
							anInterface.setDeviceMacAddr(device.getMacAddr());
							anInterface.setNetworkId(device.getNetworkId());
							anInterface.setSysName(device.getSysName());
							anInterface.setModelName(device.getModuleType());
						}

						// With no ifIndex the port and index stay at the Interface defaults, and
						// the id below is built from that default index.
						if (ifIndex != null) {
							anInterface.setPortIndex(ifIndex);
							anInterface.setIndex(ifIndex);
						}
						// The id depends only on device id and index, so two source rows for the
						// same port produce the same id.
						String id = StringUtils.getInterfaceId(anInterface.getDeviceId(), anInterface.getIndex());
						anInterface.setId(id);

						// 端口描述
						String ifDescr = bsonObject.getString("ifDescr");
						if (!Utils.isEmpty(ifDescr)) {
							anInterface.setDescription(ifDescr);
						}

						// 端口mac
						String ifPhysAddress = bsonObject.getString("ifPhysAddress");
						if (!Utils.isEmpty(ifPhysAddress)) {
							anInterface.setIntfMacAddr(ifPhysAddress);
						}

						// 端口管理状态 1-up,其他-down
						Integer ifAdminStatus = bsonObject.getInteger("ifAdminStatus");
						if (ifAdminStatus != null) {
							// Any value other than 1 counts as down, so 2 (down) and 3 (testing)
							// both become "Down". A missing value leaves the status unset.
							if (ifAdminStatus == 1) {
								anInterface.setAdminStatus("Up");
							} else {
								anInterface.setAdminStatus("Down");
							}
						}

						// 端口链路状态 1-up,其他-down
						Integer ifOperStatus = bsonObject.getInteger("ifOperStatus");
						if (ifOperStatus != null) {
							if (ifOperStatus == 1) {
								anInterface.setLinkStatus("Up");
							} else {
								anInterface.setLinkStatus("Down");
							}
						}

						// 端口别名
						String ifName = bsonObject.getString("ifName");
						if (!Utils.isEmpty(ifName)) {
							anInterface.setName(ifName);
						}

						// 端口速率值
						Long ifSpeed = bsonObject.getLong("ifSpeed") == null ? 0 : bsonObject.getLong("ifSpeed");
						// 扩大10^6
						anInterface.setSpeed(ifSpeed * 1000 * 1000);

						// Every port of this call shares the single timestamp taken before the
						// first page.
						anInterface.setCreateTime(now);
						anInterface.setUpdateTime(now);
						anInterface.setLastMonitorTime(-4L);
						anInterface.setIfXTable(Boolean.TRUE);
						anInterface.setVaildPort(Boolean.TRUE);

						// Built from the raw ifIndex, so a null index gives a key ending in
						// "_null". The lookup never holds such a key, because rows with a null
						// ifIndex are skipped there.
						String key = deviceId + "_" + ifIndex;
						if (interfaceInfoMaps.containsKey(key)) {
							JSONObject jsonObject = interfaceInfoMaps.get(key);
							// The lookup's ip is used only when the device store gave none.
							if (Utils.isEmpty(anInterface.getDeviceIp())) {
								anInterface.setDeviceIp(jsonObject.getString("deviceIp"));
							}
							// learnedMacList is the raw list value from the source document, while
							// vlanInfo was already converted to VlanInfo objects by
							// generateVlanInfo.
							List<String> learnedMacList = (List<String>) jsonObject.get("learnedMacList");
							List<VlanInfo> vlanInfos = (List<VlanInfo>) jsonObject.get("vlanInfo");
							anInterface.setVlanInfos(vlanInfos);
							anInterface.setLearnedMacList(learnedMacList);
						}

						interfaces.add(anInterface);
					}

					// 已经迁移的数量
					long endTime = System.currentTimeMillis();
					// Whole seconds since the table started, by integer division: 2500 ms gives 2.
					long duration = (endTime - startTime) / 1000;
					//设置批次迁移的进度
					this.migrationStatisticsService.modifyMigrationSum(null, null, tableName, 100 * migrationCount, null,
									duration);
					// An insert failure ends the table as Failure.
					try {
						// 保存数据
						interfaceDBService.adds(interfaces);
						// Monitor settings run only after the page's ports were saved. If adds
						// throws, this page gets no settings and the table ends as Failure.
						initPortMonitorSettings(interfaces);
					} catch (ServiceException e) {
						log.error("migrate data: insert datas failed --{}", e);
						// Rethrown so the catch below records Failure with the pages counted so
						// far.
						throw e;
					}
				}
			} catch (Exception e) {
				// Reports the failure with 100 per page started, which may exceed the rows
				// actually saved.
				log.error("migrate data fail --{}", e);
				errorMsg = e.getMessage();
				long endTime = System.currentTimeMillis();
				long duration = (endTime - startTime) / 1000;
				this.migrationStatisticsService.upsertMgrationStatistics(
								MigrationStatusEnum.Failure.getValue(),
								duration,
								errorMsg,
								tableName,
								sourceCount,
								100 * migrationCount);
				return false;
			}

			long endTime = System.currentTimeMillis();
			long duration = (endTime - startTime) / 1000;
			// On success the migrated figure is set to the full source count, whatever rows were
			// dropped on the way.
			this.migrationStatisticsService.upsertMgrationStatistics(
							MigrationStatusEnum.SUCCESS.getValue(),
							duration,
							errorMsg,
							tableName,
							sourceCount,
							sourceCount);
			log.debug("end migrate port interface --{},耗时 {} 秒", new Date(), duration);
			return true;
		} catch (Exception e) {
			// Reached only when the code above throws outside its inner handler, for example when
			// writing the Failure statistics itself fails; only status and message are changed
			// then.
			log.error("migrate data fail --{}", e);
			this.migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(),
							e.getMessage(), tableName, null, null, null);
			return false;
		}
	}

	/**
	 * 需要组装的信息： 1，设备ip 2，vlan信息 3，学习mac
	 *
	 * @param input
	 * @return
	 */
	private Map<String, JSONObject> generateInterfaceInfoMap(MongoURIParamsV2 input) {
		// Keys look like "<resetId(devId)>_<ifIndex>", for example a device id followed by "_12"
		// for port 12.
		Map<String, JSONObject> interfaceInfoMap = Maps.newHashMap();

		List<org.bson.Document> itemList = Lists.newArrayList();
		String tableName = "Snr_InterfaceInfo";
		try {

			// With no source rows the port migration still runs, only without VLAN, learned-MAC or
			// fallback ip data.
			long count = this.dv7DataMovePersistence.count(input, tableName);
			if (count <= 0) {
				return interfaceInfoMap;
			}

			int j = 1;
			long i = 0;
			List<VlanInfo> vlanInfos = Lists.newArrayList();
			for (i = count; i > 0; i -= 100) {
				// Same paging as the port loop: page j of 100 rows until the counted total is
				// covered.
				itemList = this.dv7DataMovePersistence.selectByPage(input, tableName, j, 100L);
				j++;
				for (org.bson.Document bsonObject : itemList) {
					// 设备id
					String devId = bsonObject.getString("devId");
					// 端口索引
					Integer ifIndex = bsonObject.getInteger("ifIndex");

					// A row needs both fields to form a key; otherwise it cannot be matched and is
					// skipped.
					if (devId == null || ifIndex == null) {
						continue;
					}

					String key = StringUtils.resetId(devId) + "_" + ifIndex;
					JSONObject jsonObject = new JSONObject();
					vlanInfos = generateVlanInfo(bsonObject.get("vlanInfo"));
					jsonObject.put("deviceIp", bsonObject.getString("ip"));
					jsonObject.put("vlanInfo", vlanInfos);
					jsonObject.put("learnedMacList", bsonObject.get("learnedMacList"));
					// A later row with the same device and index replaces the earlier one, so only
					// the last read is kept.
					interfaceInfoMap.put(key, jsonObject);

				}

			}
		} catch (Exception e) {
			// Any error stops reading but still returns the rows gathered so far, so the port
			// migration goes on with a partial lookup.
			log.error("migrate data fail --{}", e);
		}

		return interfaceInfoMap;
	}

	/**
	 * 处理vlan的数据映射
	 *
	 * @param vlanInfos
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private List<VlanInfo> generateVlanInfo(Object vlanInfos) {
		// vlan信息
		List<VlanInfo> vlanInfoList = Lists.newArrayList();
		// A missing vlanInfo field gives an empty list, never null.
		if (vlanInfos != null) {
			List<Object> listTemp = Utils.castList(vlanInfos, Object.class);
			// When Utils.castList yields null for a value it cannot treat as a list, the port gets
			// an empty VLAN list.
			if (listTemp == null) {
				return vlanInfoList;
			}

			// vlan
			for (int k = 0; k < listTemp.size(); k++) {
				// Each element must be a BSON Document; any other element throws
				// ClassCastException, which ends the lookup building in generateInterfaceInfoMap.
				org.bson.Document doc = (org.bson.Document) listTemp.get(k);
				VlanInfo vlanInfo = new VlanInfo();
				// vlan id
				vlanInfo.setVlanId(doc.getString("vlanId"));
				// vlan name
				vlanInfo.setVlanName(doc.getString("vlanName"));
				// vlan端口状态
				vlanInfo.setVlanPortStatus(doc.getString("vlanPortStatus"));

				vlanInfo.setVlanType(doc.getString("vlanType"));
				// String.valueOf receives an Integer here, so a missing ifIndex is stored as the
				// text "null", not as null.
				vlanInfo.setIfIndex(String.valueOf(doc.getInteger("ifIndex")));
				vlanInfoList.add(vlanInfo);
			}
		}
		return vlanInfoList;
	}

	/**
	 * 创建端口级别"监控管理"相应的记录
	 *
	 * @param interfaces
	 * @throws Exception
	 */
	public void initPortMonitorSettings(final List<Interface> interfaces) throws Exception {
		// A null or empty page needs no settings, so nothing is read or written.
		if (Utils.isEmpty(interfaces)) {
			return;
		}
		// HashMultimap keeps each (device, index) pair once, so two rows for port 5 of one device
		// add a single setting.
		Multimap<String, Integer> deviceId2IfIndexs = HashMultimap.create();
		for (Interface anInterface : interfaces) {
			// Entries with no device id cannot be attached to a device setting and are left out.
			if (null == anInterface
					|| Utils.isEmpty(anInterface.getDeviceId())) {
				continue;
			}
			deviceId2IfIndexs.put(anInterface.getDeviceId(), anInterface.getIndex());
		}

		List<String> deviceIds = new ArrayList<>(deviceId2IfIndexs.keySet());

		List<DeviceMonitorSetting> addDeviceMonitorSettings = new ArrayList<>();
		List<DeviceMonitorSetting> updateDeviceMonitorSettings = new ArrayList<>();
		List<String> updateDeviceIds = new ArrayList<>();

		// These holders are reused across devices, so each must be reassigned or cleared per
		// device before use.
		DeviceMonitorSetting deviceMonitorSetting = null;
		List<PortMonitorSetting> portMonitorSettings = null;
		Set<Integer> settingIfIndexs = new HashSet<>();
		Collection<Integer> ifIndexs = null;
		PortMonitorSetting portMonitorSettingItem = null;
		for (String deviceId : deviceIds) {
			if (Utils.isEmpty(deviceId)) {
				continue;
			}
			deviceMonitorSetting = this.deviceMonitorSettingDBService.queryByDeviceId(deviceId, new String[0]);
			// New settings get a fresh UUID and go to the insert list. Existing ones go to the
			// update list and their device ids to the cache refresh.
			if (deviceMonitorSetting == null) {
				deviceMonitorSetting = new DeviceMonitorSetting();
				deviceMonitorSetting.setId(Utils.getUUID());
				deviceMonitorSetting.setDeviceId(deviceId);
				addDeviceMonitorSettings.add(deviceMonitorSetting);
			} else {
				updateDeviceMonitorSettings.add(deviceMonitorSetting);
				updateDeviceIds.add(deviceId);
			}

			portMonitorSettings = deviceMonitorSetting.getPortMonitorSettings();
			// A null or empty list is replaced by a new list attached to the setting, so additions
			// below land on the saved setting.
			if (Utils.isEmpty(portMonitorSettings)) {
				portMonitorSettings = new ArrayList<>();
				deviceMonitorSetting.setPortMonitorSettings(portMonitorSettings);
			}

			// The shared set is cleared so indexes from the previous device do not hide ports of
			// this one.
			settingIfIndexs.clear();
			for (PortMonitorSetting portMonitorSetting : portMonitorSettings) {
				if (null != portMonitorSetting && null != portMonitorSetting.getIfIndex()) {
					settingIfIndexs.add(portMonitorSetting.getIfIndex());
				}
			}

			ifIndexs = deviceId2IfIndexs.get(deviceId);
			for (Integer ifIndex : ifIndexs) {
				if (ifIndex == null) {
					continue;
				}
				// An existing entry for the index is left as it is, so migration never changes its
				// isOpen flag. With existing [3, 1] and migrated ports 1 and 2, only 2 is added.
				if (settingIfIndexs.contains(ifIndex)) {
					continue;
				}
				portMonitorSettingItem = new PortMonitorSetting();
				portMonitorSettingItem.setIfIndex(ifIndex);
				// Newly added ports start with monitoring switched on.
				portMonitorSettingItem.setIsOpen(true);
				portMonitorSettings.add(portMonitorSettingItem);
			}
			// The sort leaves the list in ascending ifIndex order: the example above ends as [1,
			// 2, 3].
			if (!Utils.isEmpty(portMonitorSettings)) {
				// Settings without an ifIndex, as tolerated above, sort last.
				Collections.sort(portMonitorSettings, Comparator.nullsLast(Comparator.comparing(PortMonitorSetting::getIfIndex, Comparator.nullsLast(Comparator.naturalOrder()))));
			}
			// Set again because the list may be the new one created above.
			deviceMonitorSetting.setPortMonitorSettings(portMonitorSettings);
		}

		// Inserts run before updates. Only the updated devices get their cached monitor settings
		// refreshed, because only their ids were collected.
		if (!Utils.isEmpty(addDeviceMonitorSettings)) {
			this.deviceMonitorSettingDBService.adds(addDeviceMonitorSettings);
		}
		if (!Utils.isEmpty(updateDeviceMonitorSettings)) {
			this.deviceMonitorSettingDBService.modfiesById(updateDeviceMonitorSettings);
			webApiUtils.updateCSCaches(updateDeviceIds, CacheTypeEnum.DEVICE_MONITOR_SETTING);
		}
	}

	/**
	 * 私有端口视图  Snr_PriPort_Interface
	 *
	 * @param input
	 * @return
	 */
	@Override
	public boolean migratePrivatePortInterface(MongoURIParamsV2 input) {
		// The statistics row for private ports is kept apart from the Snr_PortInterface row, so
		// each table finishes or fails on its own.
		String tableName = "Snr_PriPort_Interface";
		try {
			log.debug("start migrate private port interface --{}", new Date());
			long i = 0;
			int j = 1;
			long migrationCount = 0L;
			long sourceCount = 0L;
			String errorMsg = "";
			List<org.bson.Document> privatePortList = Lists.newArrayList();
			long startTime = System.currentTimeMillis();
			try {
				MigrationStatistics tableStatus = this.migrationStatisticsService
								.queryMigrationStatisticsByTableName(tableName);
				// As in the port path, a table already at SUCCESS or Failure is skipped and
				// reported as true.
				if (tableStatus != null
								&& (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
								|| tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
					return true;
				}

				// No lookup is prepared here: each private port is built from its own source row
				// alone.
				long count = this.dv7DataMovePersistence.count(input, tableName);
				// 表数据可能不存在，提前插入数据统计信息，如果存在，则更新状态 为 进行中
				this.migrationStatisticsService.upsertMgrationStatistics(
								MigrationStatusEnum.RUN.getValue(),
								0L,
								errorMsg,
								tableName,
								count,
								migrationCount);
				if (count <= 0) {
					this.migrationStatisticsService.upsertMgrationStatistics(
									MigrationStatusEnum.SUCCESS.getValue(),
									0L,
									errorMsg,
									tableName,
									count,
									migrationCount);
					return true;
				}
				sourceCount = count;
				// Pages of 100 as in the port path, with the stop check before each page.
				for (i = count; i > 0; i -= 100) {
					// 导数据过程中,需要判断是否已经没有导入的必要, 即 是否已经被停掉
					tableStatus = this.migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
					if (tableStatus != null
									&& (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
									|| tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
						this.migrationStatisticsService.upsertMgrationStatistics(
										tableStatus.getStatus(),
										0L,
										null,
										tableName,
										count,
										100 * migrationCount);
						return true;
					}

					privatePortList = this.dv7DataMovePersistence.selectByPage(input, tableName, j, 100L);
					j++;
					migrationCount++;
					List<PrivatePort> privatePorts = Lists.newArrayList();
					for (org.bson.Document bsonObject : privatePortList) {
						PrivatePort privatePort = new PrivatePort();
						// id
						String id = bsonObject.get("_id").toString();
						privatePort.setId(id);

						// 设备id
						String devId = bsonObject.getString("DevId");
						// Unlike the port path, rows without a device id are still kept, with the
						// device id unset.
						if (!Utils.isEmpty(devId)) {
							privatePort.setDeviceId(StringUtils.resetId(devId));
						}

						// 端口索引
						Integer ifIndex = bsonObject.getInteger("ifIndex");
						if (ifIndex != null) {
							privatePort.setIfIndex(ifIndex);
						}

						// 端口介质类型 1-copper;2-fiber;
						Integer mediumType = bsonObject.getInteger("MediumType");
						if (mediumType != null) {
							// Codes other than 1 and 2 are kept as their number text, for example
							// 3 becomes "3".
							if (1 == mediumType) {
								privatePort.setMediumType("copper");
							} else if (2 == mediumType) {
								privatePort.setMediumType("fiber");
							} else {
								privatePort.setMediumType(String.valueOf(mediumType));
							}
						}

						// 端口所在的单元编号
						Integer unitID = bsonObject.getInteger("UnitID");
						if (unitID != null) {
							privatePort.setUnitID(unitID);
						}

						// 端口类型
						Integer portType = bsonObject.getInteger("PortType");
						if (portType != null) {
							privatePort.setPortType(String.valueOf(portType));
						}

						// 端口状态
						Integer linkStatus = bsonObject.getInteger("LinkStatus");
						if (linkStatus != null) {
							// Codes 1 to 3 get names, and anything else is kept as its number
							// text.
							if (1 == linkStatus) {
								privatePort.setLinkStatus("other");
							} else if (2 == linkStatus) {
								privatePort.setLinkStatus("link-pass");
							} else if (3 == linkStatus) {
								privatePort.setLinkStatus("link-fail");
							} else {
								privatePort.setLinkStatus(String.valueOf(linkStatus));
							}
						}

						// nway协商状态
						Integer nwayStatus = bsonObject.getInteger("NwayStatus");
						if (nwayStatus != null) {
							// The negotiation status is stored as its plain number text with no
							// naming.
							privatePort.setNwayStatus(nwayStatus.toString());
						}

						// errordisabled状态
						Integer errorDisabled = bsonObject.getInteger("ErrorDisabled");
						if (errorDisabled != null) {
							// Only 0 gets a name. Every other code is kept as number text, for
							// example 4 becomes "4".
							if (0 == errorDisabled) {
								privatePort.setErrorDisabled("none");
							} else {
								privatePort.setErrorDisabled(String.valueOf(errorDisabled));
							}
						}

						// 设置创建时间和修改时间
						privatePort.setCreateTime(new Date());
						// Each row takes its own time when built, and the update time and both
						// epoch-millisecond timestamps are all derived from that one value.
						privatePort.setUpdateTime(privatePort.getCreateTime());
						privatePort.setCreateTimestamp(privatePort.getCreateTime().getTime());
						privatePort.setUpdateTimestamp(privatePort.getUpdateTime().getTime());

						privatePorts.add(privatePort);
					}

					// Progress is written before the insert, so a page whose insert fails is
					// already counted when Failure is recorded.
					try {
						// 已经迁移的数量
						long endTime = System.currentTimeMillis();
						long duration = (endTime - startTime) / 1000;
						//设置批次迁移的进度
						this.migrationStatisticsService.modifyMigrationSum(null, null, tableName, 100 * migrationCount,
										null, duration);
						// 保存数据
						this.privatePortDBService.adds(privatePorts);
					} catch (ServiceException e) {
						log.error("migrate data: insert datas failed --{}", e);
						// Rethrown so the outer handler marks the table Failure with duration and
						// error message.
						throw e;
					}
				}
			} catch (Exception e) {
				log.error("migrate data fail --{}", e);
				errorMsg = e.getMessage();
				long endTime = System.currentTimeMillis();
				long duration = (endTime - startTime) / 1000;
				this.migrationStatisticsService.upsertMgrationStatistics(
								MigrationStatusEnum.Failure.getValue(),
								duration,
								errorMsg,
								tableName,
								sourceCount,
								100 * migrationCount);
				return false;
			}

			long endTime = System.currentTimeMillis();
			long duration = (endTime - startTime) / 1000;
			// On success the migrated figure equals the source count, as in the port path.
			this.migrationStatisticsService.upsertMgrationStatistics(
							MigrationStatusEnum.SUCCESS.getValue(),
							duration,
							errorMsg,
							tableName,
							sourceCount,
							sourceCount);
			log.debug("end migrate private port interface --{},consume {} senconds", new Date(), duration);
			return true;
		} catch (Exception e) {
			// Reached only if recording the failure above itself throws; then only status and
			// message are updated.
			log.error("migrate data fail --{}", e);
			this.migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(),
							e.getMessage(), tableName, null, null, null);
			return false;
		}
	}
}
