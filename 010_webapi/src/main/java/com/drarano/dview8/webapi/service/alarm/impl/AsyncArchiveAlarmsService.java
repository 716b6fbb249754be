/*
 * Spring component whose public methods run on the "archive_alarms" executor and move active
 * alarms into history when port or monitor alarm rules change or are removed. For port rules,
 * asyncArchiveAlarmsByModifyPortRule rewrites each referenced device's port settings through
 * modifyPortSettingRefs. It then strips references from devices still left in deviceId2IndexesDB
 * through deletePortSettingsRef, which archiveAlarmsByDeletePortRule also uses. For monitor rules,
 * asyncArchiveAlarmsByModifyMonitorRule sorts devices into caller-supplied lists, archives per
 * device, then switches alarms on, deletes references, archives and refreshes caches. The caller's
 * id2ArchiveItems map is shared and filled as a per-batch-setting cache, so each batch setting id
 * is resolved from the database at most once per call chain.
 */
package com.drarano.dview8.webapi.service.alarm.impl;

import com.drarano.dview8.common.dto.alarm.AlarmQueryDTO;
import com.drarano.dview8.common.enums.CacheTypeEnum;
import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.common.model.alarm.AlarmHistory;
import com.drarano.dview8.common.model.alarm.DeviceAlarmSetting;
import com.drarano.dview8.common.model.alarm.InterfaceAlarmSetting;
import com.drarano.dview8.common.model.alarm.MonitorAlarmItem;
import com.drarano.dview8.common.model.alarm.MonitorAlarmSetting;
import com.drarano.dview8.common.model.alarm.MonitorBatchAlarmSetting;
import com.drarano.dview8.common.model.alarm.PortAlarmSetting;
import com.drarano.dview8.common.model.alarm.PortBatchAlarmSetting;
import com.drarano.dview8.common.model.alarm.PortDevicesRef;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.alarm.AlarmDBService;
import com.drarano.dview8.database.service.alarm.AlarmHistoryDBService;
import com.drarano.dview8.database.service.alarm.DeviceAlarmSettingDBService;
import com.drarano.dview8.database.service.alarm.MonitorBatchAlarmSettingDBService;
import com.drarano.dview8.database.service.alarm.PortBatchAlarmSettingDBService;
import com.drarano.dview8.database.service.clean.CleanerDBService;
import com.drarano.dview8.webapi.utils.WebApiUtils;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class AsyncArchiveAlarmsService {
    private static final Logger log = LoggerFactory.getLogger(AsyncArchiveAlarmsService.class);

    @Autowired
    private PortBatchAlarmSettingDBService portBatchAlarmSettingDBService;

    @Autowired
    private CleanerDBService cleanerDBService;

    @Autowired
    private DeviceAlarmSettingMgr deviceAlarmSettingMgr;

    @Autowired
    private AlarmDBService alarmDBService;

    @Autowired
    private AlarmHistoryDBService alarmHistoryDBService;

    /**
     * Used to push refreshed DEVICE_ALARM_SETTING caches for the devices whose settings were
     * changed.
     */
    @Autowired
    private WebApiUtils webApiUtils;

    @Autowired
    private DeviceAlarmSettingDBService deviceAlarmSettingDBService;

    /**
     * Converts the ifIndex value stored on a PortDevicesRef into a list of integer port indexes.
     */
    @Autowired
    private BatchSettingMgr batchSettingMgr;

    @Autowired
    private MonitorBatchAlarmSettingDBService monitorBatchAlarmSettingDBService;

    /**
     * Runs cleanPortAlarms off the caller's thread; id2ArchiveItems is read and extended during
     * the run, so the caller should not share it with concurrent work.
     */
    @Async("archive_alarms")
    public void archivePortAlarms(String deviceId, List<PortAlarmSetting> portSettingDBs, PortAlarmSetting model,
            Map<String, List<String>> id2ArchiveItems, String userId) {
        this.cleanPortAlarms(deviceId, portSettingDBs, model, id2ArchiveItems, userId);

    }

    /**
     * For each previous port setting, resolves which template ids to archive by comparing the new
     * model's interface settings with that port's old batch setting, then archives alarms for that
     * device and ifIndex. Ports whose old batch setting resolves to no items are left alone.
     */
    private void cleanPortAlarms(String deviceId, List<PortAlarmSetting> portSettingDBs, PortAlarmSetting model,
            Map<String, List<String>> id2ArchiveItems, String userId) {
        for (PortAlarmSetting itemDB : portSettingDBs) {
            List<String> templateIds = this.getArchiveItems(model.getInterfaceAlarmSettings(),
                    itemDB.getBatchSettingId(), id2ArchiveItems);
            if (!Utils.isEmpty(templateIds)) {
                cleanerDBService.archivePortAlarms(deviceId, itemDB.getIfIndex(), templateIds,
                        "User batch modify port alarm rule.", userId);
            }
        }
    }

    /**
     * 归档sflow告警信息
     * 
     * @param deviceIds
     * @param indexes
     * @param sflowAlertIds
     */
    @Async("archive_alarms")
    public void sflowArchiveAlarm(List<String> deviceIds, List<String> indexes, List<String> sflowAlertIds) {
        // Without device ids nothing is queried, deleted or written to history.
        if (Utils.isEmpty(deviceIds)) {
            return;
        }
        // Loads the active alarms matching the given devices, interface indexes and sflow alert
        // ids.
        List<Alarm> alarms = alarmDBService
                .queryAlarmByDeviceIdsAndIndexsAndTemplateIds(null, deviceIds, indexes, sflowAlertIds, new String[] {""});
        // A missing result becomes an empty list, so the loop below runs zero times and neither
        // the delete nor the history insert is reached.
        if (Utils.isEmpty(alarms)) {
            alarms = Lists.newArrayList();
        }
        List<AlarmHistory> alarmHistories = Lists.newArrayList();
        List<String> alarmIds = Lists.newArrayList();
        // One timestamp is shared by the archive time, the update time and the duration so all
        // histories from this call agree.
        Date nowDate = new Date();
        for (Alarm alarmDB : alarms) {
            String message = alarmDB.getMessage();
            String messageArchiveTemp = "User modify monitor alarm settings.";
            AlarmHistory alarmHistory = new AlarmHistory();
            alarmHistory.setId(UUID.randomUUID().toString());
            alarmHistory.setCategoryId(alarmDB.getCategoryId());
            alarmHistory.setDeviceId(alarmDB.getDeviceId());
            alarmHistory.setIfIndex(alarmDB.getIfIndex());
            alarmHistory.setTemplateId(alarmDB.getTemplateId());
            alarmHistory.setMessage(message);
            alarmHistory.setArchiveMessage(messageArchiveTemp);
            alarmHistory.setArchiveTime(nowDate);
            alarmHistory.setLevel(alarmDB.getLevel());
            alarmHistory.setUpdateTime(nowDate);
            alarmHistory.setDuration(alarmDB.getDuration());
            alarmHistory.setLevelOrder(alarmDB.getLevelOrder());
            alarmHistory.setEvents(alarmDB.getEvents());
            alarmHistory.setHandlerId("0");
            alarmHistory.setConfirmWay(1);
            alarmHistory.setCreateTime(alarmDB.getCreateTime());
            alarmHistory.setSourceAlarmId(alarmDB.getId());
            // Overrides the duration copied earlier with the time elapsed since the alarm was
            // created. For example, created at 10:00:00 and archived at 10:05:00 gives 300000 ms.
            // A null create time would throw here.
            alarmHistory.setDuration(nowDate.getTime() - alarmDB.getCreateTime().getTime());
            alarmHistories.add(alarmHistory);
            alarmIds.add(alarmDB.getId());
        }
        // 删除告警并添加历史告警
        if (!Utils.isEmpty(alarmIds)) {
            // Active alarms are deleted before their histories are inserted, and both lists are
            // built in the same loop, so they always cover the same alarms.
            alarmDBService.deleteAlarms(alarmIds);

        }
        if (!Utils.isEmpty(alarmHistories)) {
            alarmHistoryDBService.addAlarmHistories(alarmHistories);

        }
    }


    /**
     * Memoised lookup of archive template ids for a port batch setting. A cache hit returns the
     * stored list without a query. On a miss the batch setting is loaded and diffed against the
     * new interface settings, and the result is stored. If the setting or its alarm setting is
     * missing, null is returned and nothing is cached, so later calls query again.
     */
    private List<String> getArchiveItems(List<InterfaceAlarmSetting> interfaceAlarmSettings, String batchSettingId,
            Map<String, List<String>> id2ArchiveItems) {
        List<String> rs = null;
        if (id2ArchiveItems.containsKey(batchSettingId)) {
            rs = id2ArchiveItems.get(batchSettingId);
        } else {
            PortBatchAlarmSetting setting = portBatchAlarmSettingDBService.queryById(batchSettingId);
            if (null != setting && null != setting.getAlarmSetting()) {
                rs = deviceAlarmSettingMgr.getArchivePortItems(interfaceAlarmSettings,
                        setting.getAlarmSetting().getInterfaceAlarmSettings());
                id2ArchiveItems.put(batchSettingId, rs);
            }
        }
        return rs;
    }

    /**
     * Async wrapper; the archiving rules live entirely in CleanerDBService.
     */
    @Async("archive_alarms")
    public void archiveAlarms(AlarmQueryDTO condition, String reason, String userId) {
        this.cleanerDBService.archiveAlarms(condition, reason, userId);
    }

    /**
     * Archives all monitor alarms of the given category on every listed device.
     */
    @Async("archive_alarms")
    public void archiveMonitorAlarms(List<String> deviceIds, String categoryId, String reason, String userId) {
        this.cleanerDBService.archiveMonitorAlarms(deviceIds, categoryId, reason, userId);
    }

    /**
     * Narrower variant limited to one device and the given alarm types.
     */
    @Async("archive_alarms")
    public void archiveMonitorAlarms(String deviceId, String categoryId, List<String> types, String reason, String userId) {
        this.cleanerDBService.archiveMonitorAlarms(deviceId, categoryId, types, reason, userId);
    }

    /**
     * deviceIdsUnsetted and deviceIdsDeleted are out-lists owned by the caller and appended to
     * here. For each stored device setting, only the first monitor setting whose category matches,
     * ignoring case, is handled. A device outside deviceIds is marked deleted only if it pointed
     * at this batch setting. A device inside deviceIds without a batch id is only switched on. A
     * device with a batch id has its alarms archived and is switched on.
     */
    @Async("archive_alarms")
    public void asyncArchiveAlarmsByModifyMonitorRule(List<String> deviceIdsUnsetted, List<String> deviceIdsDeleted,
            List<DeviceAlarmSetting> deviceAlarmSettingsDB, MonitorAlarmSetting alarmSetting, List<String> deviceIds,
            String batchSettingId, List<String> archiveItems, String categoryId, Map<String, List<String>> id2ArchiveItems,
            String userId) throws Exception {
        for (DeviceAlarmSetting deviceAlarmSettingDB : deviceAlarmSettingsDB) {
            if (Utils.isEmpty(deviceAlarmSettingDB.getMonitorAlarmSettings())) {
                continue;
            }
            String deviceId = deviceAlarmSettingDB.getDeviceId();
            for (MonitorAlarmSetting modelDB : deviceAlarmSettingDB.getMonitorAlarmSettings()) {
                // Both alarmSetting.getCategoryId() and batchSettingId must be non-null, or these
                // comparisons throw.
                if (alarmSetting.getCategoryId().equalsIgnoreCase(modelDB.getCategoryId())) {
                    if (!deviceIds.contains(deviceId)) {
                        if (batchSettingId.equals(modelDB.getBatchSettingId())) {
                            deviceIdsDeleted.add(deviceId);
                        }
                        // The device is no longer selected, so its other monitor settings are not
                        // examined.
                        break;
                    }
                    if (Utils.isEmpty(modelDB.getBatchSettingId())) {
                        deviceIdsUnsetted.add(deviceId);
                    } else {
                        List<String> deviceArchiveItems = archiveItems;
                        // A device bound to another batch setting is archived against the items
                        // that differ from its own old setting. A device already on this batch
                        // uses the precomputed archiveItems. For example, a device on batch A
                        // while the rule being saved is B gets items computed from A.
                        if (!batchSettingId.equals(modelDB.getBatchSettingId())) {
                            deviceArchiveItems = this.getMonitorArchiveItems(alarmSetting.getAlarmItems(),
                                    modelDB.getBatchSettingId(), id2ArchiveItems);
                        }
                        cleanerDBService.archiveMonitorAlarms(deviceId, categoryId, deviceArchiveItems,
                                "User modify monitor alarm settings.", userId);
                        deviceIdsUnsetted.add(deviceId);
                    }
                    break;
                }
            }
        }
        // Turns monitor alarms on for every device that is now bound to this rule.
        this.deviceAlarmSettingDBService.monitorAlarmsSwitch(deviceIdsUnsetted, categoryId, true);
        // 删除监控规则引用，老的引用可能不存在于deviceIds中
        this.deviceAlarmSettingDBService.deleteMonitorAlarmsRef(deviceIdsDeleted, categoryId);

        // 将未关联的设备的告警设置为归档
        this.archiveMonitorAlarms(deviceIdsDeleted, categoryId, "User modify monitor alarm settings.", userId);

        // 更新CS的缓存
        webApiUtils.updateCSCaches(Utils.getUnion(deviceIds, deviceIdsDeleted), CacheTypeEnum.DEVICE_ALARM_SETTING);
    }

    /**
     * Runs in two phases. The first handles every device that still references the rule.
     * modifyPortSettingRefs removes each handled device from deviceId2IndexesDB, so the second
     * loop only sees devices that used to reference the batch setting and no longer do. Devices
     * missing from deviceId2SettingDB are logged and skipped in both phases.
     */
    @Async("archive_alarms")
    public void asyncArchiveAlarmsByModifyPortRule(List<PortDevicesRef> portDevicesRefs,
            Map<String, DeviceAlarmSetting> deviceId2SettingDB, String batchSettingId,
            Map<String, List<String>> id2ArchiveItems, PortAlarmSetting alarmSetting,
            Map<String, List<Integer>> deviceId2IndexesDB, String userId) {
        for (PortDevicesRef ref : portDevicesRefs) {
            String deviceId = ref.getDeviceId();
            DeviceAlarmSetting deviceAlarmSetting = deviceId2SettingDB.get(deviceId);
            if (deviceAlarmSetting == null) {
                log.error("DeviceAlarmSetting does not exist.{}", deviceId);
                continue;
            }
            List<Integer> ifIndexes = batchSettingMgr.getIfIndexes(ref.getIfIndex());

            this.modifyPortSettingRefs(deviceId, ifIndexes, alarmSetting, deviceAlarmSetting, batchSettingId,
                    id2ArchiveItems, deviceId2IndexesDB, userId);
        }
        // 删除不再关联的设备的端口设置引用
        for (Map.Entry<String, List<Integer>> entry : deviceId2IndexesDB.entrySet()) {
            String deviceId = entry.getKey();
            DeviceAlarmSetting deviceAlarmSetting = deviceId2SettingDB.get(deviceId);
            // A device with no port settings has nothing to unbind and is logged with the same
            // message.
            if (deviceAlarmSetting == null || Utils.isEmpty(deviceAlarmSetting.getPortAlarmSettings())) {
                log.error("DeviceAlarmSetting does not exist.{}", deviceId);
                continue;
            }
            List<Integer> ifIndexes = entry.getValue();

            this.deletePortSettingsRef(deviceId, ifIndexes, batchSettingId,
                    deviceAlarmSetting.getPortAlarmSettings(), userId);
        }
    }

    /**
     * Builds a device-to-port-indexes map from the refs; a later ref for the same device replaces
     * an earlier one. Returns null when no ref has both a device id and an ifIndex, or when no
     * settings are stored. Otherwise it returns the devices whose references were actually
     * removed, after refreshing their caches.
     */
    @Async("archive_alarms")
    public List<String> archiveAlarmsByDeletePortRule(List<PortDevicesRef> refs, String batchSettingId, String userId)
            throws Exception {
        Map<String, List<Integer>> deviceId2Indexes = new HashMap<>();
        for (PortDevicesRef ref : refs) {
            if (!Utils.isEmpty(ref.getDeviceId()) && !Utils.isEmpty(ref.getIfIndex())) {
                deviceId2Indexes.put(ref.getDeviceId(), batchSettingMgr.getIfIndexesDefault(ref.getIfIndex()));
            }
        }
        if (Utils.isEmpty(deviceId2Indexes)) {
            return null;
        }
        List<String> deviceIds = new ArrayList<>(deviceId2Indexes.keySet());
        List<DeviceAlarmSetting> deviceAlarmSettings = this.deviceAlarmSettingDBService.queryByDeviceIds(deviceIds,
                new String[] {"deviceId", "portAlarmSettings"});
        if (Utils.isEmpty(deviceAlarmSettings)) {
            return null;
        }
        // The list is reused to collect only the devices where deletePortSettingsRef removed
        // something.
        deviceIds.clear();
        boolean hasDeletedRef = false;
        for (DeviceAlarmSetting deviceAlarmSetting : deviceAlarmSettings) {
            if (!Utils.isEmpty(deviceAlarmSetting.getPortAlarmSettings())) {
                String deviceId = deviceAlarmSetting.getDeviceId();
                // hasDeletedRef is reassigned for each device, so it reflects only the current
                // device.
                hasDeletedRef = this.deletePortSettingsRef(deviceId, deviceId2Indexes.get(deviceId), batchSettingId,
                        deviceAlarmSetting.getPortAlarmSettings(), userId);
                if (hasDeletedRef) {
                    deviceIds.add(deviceId);
                }
            }
        }
        // 更新CS的缓存
        webApiUtils.updateCSCaches(deviceIds, CacheTypeEnum.DEVICE_ALARM_SETTING);
        return deviceIds;
    }

    /**
     * Clears the batch id and closes each port that is both listed in ifIndexes and bound to
     * batchSettingId. The caller's portSettings list is edited in place and written back whole,
     * and alarms on the cleared ports are archived. With ifIndexes [1,2], port 1 on batch B, port
     * 2 on batch C and batchSettingId B, only port 1 is cleared and true is returned. Returns
     * false when ifIndexes is empty or nothing matched.
     */
    private boolean deletePortSettingsRef(String deviceId, List<Integer> ifIndexes, String batchSettingId,
            List<PortAlarmSetting> portSettings, String userId) {
        boolean rs = false;
        if (Utils.isEmpty(ifIndexes)) {
            return rs;
        }
        List<Integer> ifIndexesDelete = new ArrayList<>();
        for (PortAlarmSetting portSetting : portSettings) {
            if (ifIndexes.contains(portSetting.getIfIndex())
                    && batchSettingId.equals(portSetting.getBatchSettingId())) {
                portSetting.setBatchSettingId("");
                portSetting.setIsOpen(false);
                ifIndexesDelete.add(portSetting.getIfIndex());
            }
        }
        if (!Utils.isEmpty(ifIndexesDelete)) {
            this.deviceAlarmSettingDBService.initPortAlarmSettings(deviceId, portSettings);
            // 归档告警
            AlarmQueryDTO condition = new AlarmQueryDTO();
            condition.setDeviceId(deviceId);
            condition.setIfIndexes(ifIndexesDelete);
            this.cleanerDBService.archiveAlarms(condition, "User batch modify port alarm rule.", userId);
            rs = true;
        }
        return rs;
    }

    private void modifyPortSettingRefs(String deviceId, List<Integer> ifIndexes, PortAlarmSetting model,
            DeviceAlarmSetting deviceAlarmSetting, String batchSettingId, Map<String, List<String>> id2ArchiveItems,
            Map<String, List<Integer>> deviceId2IndexesDB, String userId) {
        // 取消引用的端口
        List<Integer> ifIndexesDelete = new ArrayList<>();
        // 获取数据库中原来的引用
        List<Integer> ifIndexesDB = new ArrayList<>();
        // Taking and removing this device's old indexes tells the caller's second loop that the
        // device has already been handled.
        if (deviceId2IndexesDB.containsKey(deviceId)) {
            ifIndexesDB = deviceId2IndexesDB.get(deviceId);
            deviceId2IndexesDB.remove(deviceId);
        }
        List<PortAlarmSetting> portSettingDBs = new ArrayList<>();
        List<PortAlarmSetting> portSettings = deviceAlarmSetting.getPortAlarmSettings() == null ? new ArrayList<>()
                : deviceAlarmSetting.getPortAlarmSettings();
        for (PortAlarmSetting item : portSettings) {
            Integer ifIndex = item.getIfIndex();
            // The port is in the new selection. If it already had a batch id, a JSON round-trip
            // copy keeps the old state for cleanPortAlarms before the batch id is overwritten. A
            // port with no batch id is simply switched on.
            if (ifIndexes.contains(ifIndex)) {
                if (!Utils.isEmpty(item.getBatchSettingId())) {
                    portSettingDBs.add(Utils.jsonStr2Obj(Utils.obj2JsonStr(item), PortAlarmSetting.class));
                } else {
                    item.setIsOpen(true);
                }
                // ifIndex is an Integer, so this removes the value, not a position. What remains
                // in ifIndexes afterwards are ports with no existing entry.
                ifIndexes.remove(ifIndex);
                item.setBatchSettingId(batchSettingId);

            } else {
                // The port left the selection but was bound to this batch setting, so it is
                // unbound and closed and its alarms are archived below.
                if (ifIndexesDB.contains(ifIndex) && batchSettingId.equals(item.getBatchSettingId())) {
                    // 取消引用时，本端口也没有其他引用时，设为false
                    item.setBatchSettingId("");
                    item.setIsOpen(false);
                    ifIndexesDelete.add(ifIndex);
                }
            }
        }

        PortAlarmSetting portSetting = null;
        // 添加引用
        for (Integer index : ifIndexes) {
            portSetting = new PortAlarmSetting();
            portSetting.setIfIndex(index);
            portSetting.setBatchSettingId(batchSettingId);
            portSetting.setIsOpen(true);
            portSettings.add(portSetting);
        }
        // 初始化端口条目
        this.deviceAlarmSettingDBService.initPortAlarmSettings(deviceId, portSettings);

        // 归档告警
        this.cleanPortAlarms(deviceId, portSettingDBs, model, id2ArchiveItems, userId);
        if (!Utils.isEmpty(ifIndexesDelete)) {
            AlarmQueryDTO condition = new AlarmQueryDTO();
            condition.setDeviceId(deviceId);
            condition.setIfIndexes(ifIndexesDelete);
            this.cleanerDBService.archiveAlarms(condition, "User batch modify port alarm rule.", userId);
        }
    }

    /**
     * Same memoised lookup as getArchiveItems, but for monitor batch settings and their alarm
     * items. Results are stored in the same shared map, keyed by batch setting id, and nothing is
     * cached when the setting is missing.
     */
    private List<String> getMonitorArchiveItems(List<MonitorAlarmItem> alarmItems, String batchSettingId,
            Map<String, List<String>> id2ArchiveItems) {
        List<String> rs = null;
        if (id2ArchiveItems.containsKey(batchSettingId)) {
            rs = id2ArchiveItems.get(batchSettingId);
        } else {
            MonitorBatchAlarmSetting setting = this.monitorBatchAlarmSettingDBService.queryById(batchSettingId);
            if (null != setting && null != setting.getAlarmSetting()) {
                rs = deviceAlarmSettingMgr.getArchiveMonitorItems(alarmItems, setting.getAlarmSetting().getAlarmItems());
                id2ArchiveItems.put(batchSettingId, rs);
            }
        }
        return rs;
    }
}
