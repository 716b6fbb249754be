/*
 * Validates arguments for device alarm settings and passes each request to
 * DeviceAlarmSettingPersistence. The settings are stored per device. They cover whole records plus
 * monitor, trap, syslog and port entries, addressed by category id, trap id, syslog id and
 * interface index. Each method first rejects a blank id, an empty list or a missing value,
 * returning 0, null, an empty list or its own argument, and then makes a single persistence call.
 * addTrapAlarmSetting and addSyslogAlarmSetting are the exceptions: they read the device record
 * before choosing how to write. getPortAlarmSetting builds its result from interfaces supplied by
 * InterfaceDBService rather than from stored settings.
 */
package com.drarano.dview8.database.service.alarm.impl;

import com.drarano.dview8.common.model.alarm.DeviceAlarmSetting;
import com.drarano.dview8.common.model.alarm.MonitorAlarmSetting;
import com.drarano.dview8.common.model.alarm.PortAlarmSetting;
import com.drarano.dview8.common.model.alarm.SyslogAlarmSetting;
import com.drarano.dview8.common.model.alarm.TrapAlarmSetting;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.alarm.DeviceAlarmSettingPersistence;
import com.drarano.dview8.database.service.alarm.DeviceAlarmSettingDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DeviceAlarmSettingDBServiceImpl implements DeviceAlarmSettingDBService {

    /**
     * Target of every stored device alarm setting read and write made in this class.
     */
    @Autowired
    private DeviceAlarmSettingPersistence persistence;

    /**
     * Used only by getPortAlarmSetting, to list the interface indexes of a device.
     */
    @Autowired
    private InterfaceDBService interfaceDBService;

    @Override
    public DeviceAlarmSetting add(DeviceAlarmSetting t) {
        // A null setting is returned as is, so the caller gets null and nothing is inserted.
        if (t == null)
            return t;

        return persistence.insert(t);
    }

    @Override
    public List<DeviceAlarmSetting> adds(List<DeviceAlarmSetting> ts) {
        // A null or empty list is handed back unchanged: the caller receives its own argument, not
        // a new list.
        if (Utils.isEmpty(ts))
            return ts;

        return persistence.batchInsert(ts);
    }

    @Override
    public DeviceAlarmSetting removeById(String id) {
        // A blank id yields null before any delete is attempted.
        if (Utils.isEmpty(id))
            return null;

        return persistence.deleteById(id);
    }

    @Override
    public int removeByIds(List<String> ids) {
        // Returns the persistence count, or 0 when there are no ids to delete.
        if (Utils.isEmpty(ids))
            return 0;

        return persistence.deleteAll(ids);
    }

    @Override
    public DeviceAlarmSetting queryById(String id) {
        if (Utils.isEmpty(id))
            return null;

        return persistence.selectById(id);
    }

    @Override
    public List<DeviceAlarmSetting> queryByIds(List<String> ids) {
        // An empty id list gives null here, not an empty list, so callers must check for null.
        if (Utils.isEmpty(ids))
            return null;

        return persistence.selectAllByIds(ids);
    }

    @Override
    public DeviceAlarmSetting queryByDeviceId(String deviceId, String... fields) {
        // The fields varargs is forwarded unchanged; a blank deviceId yields null.
        if (Utils.isEmpty(deviceId))
            return null;

        return persistence.selectByDeviceId(deviceId, fields);
    }

    @Override
    public DeviceAlarmSetting modifyById(String id, DeviceAlarmSetting t) {
        // With a blank id the given object is returned and nothing is written.
        if (Utils.isEmpty(id))
            return t;

        return persistence.updateById(id, t);
    }

    @Override
    public long modifyMonitorAlarmSetting(String deviceId, List<String> deviceIds, String categoryId,
            MonitorAlarmSetting monitorAlarmSetting) {
        // At least one of deviceId or deviceIds must be present. Both are forwarded, so the
        // persistence decides how a single id and a list combine. A missing categoryId or setting
        // returns 0.
        if ((Utils.isEmpty(deviceId) && Utils.isEmpty(deviceIds)) ||
                Utils.isEmpty(categoryId) ||
                null == monitorAlarmSetting) {
            return 0;
        }

        return persistence.updateMonitorAlarmSetting(deviceId, deviceIds, categoryId, monitorAlarmSetting);
    }

    @Override
    public long modifyTrapAlarmSetting(String deviceId, String trapId, TrapAlarmSetting trapAlarmSetting) {
        // Only the two ids are checked; trapAlarmSetting goes to the persistence as given.
        if (Utils.isEmpty(deviceId) ||
                Utils.isEmpty(trapId)) {
            return 0;
        }

        return persistence.updateTrapAlarmSetting(deviceId, trapId, trapAlarmSetting);
    }

    @Override
    public long modifySyslogAlarmSetting(String deviceId, String syslogId, SyslogAlarmSetting syslogAlarmSetting) {
        // Only the two ids are checked; syslogAlarmSetting goes to the persistence as given.
        if (Utils.isEmpty(deviceId) ||
                Utils.isEmpty(syslogId)) {
            return 0;
        }

        return persistence.updateSyslogAlarmSetting(deviceId, syslogId, syslogAlarmSetting);
    }

    @Override
    public long modfiesById(List<DeviceAlarmSetting> devices) {
        // Batch update keyed by each element's id; a null or empty list returns 0 with no call.
        if (Utils.isEmpty(devices))
            return 0;

        return persistence.batchUpdateById(devices);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        if (Utils.isEmpty(deviceIds))
            return 0;

        return persistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public long modifyPortAlarmSetting(String deviceId, int index, PortAlarmSetting portAlarmSetting) {
        // Interface indexes below 1 are rejected, the same lower bound turnOnOffPortAlarm and
        // addPortAlarmSetting use. For example, index 0 returns 0 with no write.
        if (Utils.isEmpty(deviceId) ||
                index < 1 ||
                null == portAlarmSetting) {
            return 0;
        }

        return persistence.updatePortAlarmSetting(deviceId, index, portAlarmSetting);
    }

    @Override
    public long addTrapAlarmSetting(String deviceId, TrapAlarmSetting trapAlarmSetting) {
        // The new entry needs an id, since the later per-trap methods in this class address
        // entries by trapId.
        if (Utils.isEmpty(deviceId) ||
                null == trapAlarmSetting ||
                Utils.isEmpty(trapAlarmSetting.getId())) {
            return 0;
        }

        // Asks for the "trapAlarmSettings" field of the device's record to decide between creating
        // the list and appending to it.
        DeviceAlarmSetting deviceAlarmSetting = persistence.selectByDeviceId(deviceId,
                "trapAlarmSettings");
        // With no record for the device there is nothing to attach to, so 0 is returned.
        if (null == deviceAlarmSetting) {
            return 0;
        } else if (null == deviceAlarmSetting.getTrapAlarmSettings()) {
            List<TrapAlarmSetting> trapAlarmSettings = new ArrayList<>();
            trapAlarmSettings.add(trapAlarmSetting);
            return persistence.initTrapAlarmSettings(deviceId, trapAlarmSettings);
        } else {
            return persistence.addTrapAlarmSetting(deviceId, trapAlarmSetting);
        }
    }

    @Override
    public long addSyslogAlarmSetting(String deviceId, SyslogAlarmSetting syslogAlarmSetting) {
        if (Utils.isEmpty(deviceId) ||
                null == syslogAlarmSetting ||
                Utils.isEmpty(syslogAlarmSetting.getId())) {
            return 0;
        }

        // Same read-then-create-or-append sequence as addTrapAlarmSetting, applied to the
        // "syslogAlarmSettings" field.
        DeviceAlarmSetting deviceAlarmSetting = persistence.selectByDeviceId(deviceId,
                "syslogAlarmSettings");
        if (null == deviceAlarmSetting) {
            return 0;
        } else if (null == deviceAlarmSetting.getSyslogAlarmSettings()) {
            List<SyslogAlarmSetting> syslogAlarmSettings = new ArrayList<>();
            syslogAlarmSettings.add(syslogAlarmSetting);
            return persistence.initSyslogAlarmSettings(deviceId, syslogAlarmSettings);
        } else {
            return persistence.addSyslogAlarmSetting(deviceId, syslogAlarmSetting);
        }
    }

    @Override
    public long deleteTrapAlarmSetting(String deviceId, String trapId) {
        if (Utils.isEmpty(deviceId) ||
                Utils.isEmpty(trapId)) {
            return 0;
        }

        return persistence.deleteTrapAlarmSetting(deviceId, trapId);
    }

    @Override
    public long deleteSyslogAlarmSetting(String deviceId, String syslogId) {
        if (Utils.isEmpty(deviceId) ||
                Utils.isEmpty(syslogId)) {
            return 0;
        }

        return persistence.deleteSyslogAlarmSetting(deviceId, syslogId);
    }

    /**
     * The switch methods below share one shape: the ids, or an ifIndex of at least 1 for ports,
     * are checked, and open is passed through unchanged.
     */
    @Override
    public long turnOnOffMonitorAlarm(String deviceId, String categoryId, boolean open) {
        if (Utils.isEmpty(deviceId) ||
                Utils.isEmpty(categoryId)) {
            return 0;
        }

        return persistence.turnOnOffMonitorAlarm(deviceId, categoryId, open);
    }

    @Override
    public long turnOnOffTrapAlarm(String deviceId, String trapId, boolean open) {
        if (Utils.isEmpty(deviceId) ||
                Utils.isEmpty(trapId)) {
            return 0;
        }

        return persistence.turnOnOffTrapAlarm(deviceId, trapId, open);
    }

    @Override
    public long turnOnOffSyslogAlarm(String deviceId, String syslogId, boolean open) {
        if (Utils.isEmpty(deviceId) ||
                Utils.isEmpty(syslogId)) {
            return 0;
        }

        return persistence.turnOnOffSyslogAlarm(deviceId, syslogId, open);
    }

    @Override
    public long turnOnOffPortAlarm(String deviceId, int ifIndex, boolean open) {
        if (Utils.isEmpty(deviceId) ||
                ifIndex < 1) {
            return 0;
        }

        return persistence.turnOnOffPortAlarm(deviceId, ifIndex, open);
    }

    @Override
    public long initPortAlarmSettings(String deviceId, List<PortAlarmSetting> portAlarmSettings) {
        // Needs both the device id and a non-empty list. The list is passed whole; nothing here
        // merges it with stored entries.
        if (Utils.isEmpty(deviceId) ||
                Utils.isEmpty(portAlarmSettings)) {
            return 0;
        }

        return persistence.initPortAlarmSettings(deviceId, portAlarmSettings);
    }

    @Override
    public long addPortAlarmSetting(String deviceId, PortAlarmSetting portAlarmSetting) {
        // Rejects a setting whose ifIndex is below 1, matching the other port checks in this
        // class.
        if (Utils.isEmpty(deviceId) ||
                null == portAlarmSetting ||
                portAlarmSetting.getIfIndex() < 1) {
            return 0;
        }

        return persistence.addPortAlarmSetting(deviceId, portAlarmSetting);
    }

    @Override
    public boolean queryByRangeScheduleId(String scheduleId) {

        // No blank check here: scheduleId goes to the persistence as given, even when null.
        return persistence.queryByRangeScheduleId(scheduleId);
    }

    @Override
    public List<DeviceAlarmSetting> queryAllByRangeScheduleId(String scheduleId) {

        // A blank id yields a fresh empty list instead of null, unlike queryByDeviceIds and
        // queryByIds.
        if (Utils.isEmpty(scheduleId))
            return new ArrayList<>();

        return persistence.queryAllByRangeScheduleId(scheduleId);
    }

    @Override
    public long countAllByRangeScheduleId(String scheduleId) {
        if (Utils.isEmpty(scheduleId))
            return 0L;

        return persistence.countAllByRangeScheduleId(scheduleId);
    }

    @Override
    public List<DeviceAlarmSetting> queryByDeviceIds(List<String> deviceIds, String... fields) {
        if (Utils.isEmpty(deviceIds))
            return null;

        return persistence.selectByDeviceIds(deviceIds, fields);
    }

    @Override
    public MonitorAlarmSetting queryByDeviceIdAndCategoryId(String deviceId, String categoryId) {
        if (Utils.isEmpty(deviceId) || Utils.isEmpty(categoryId))
            return null;

        return persistence.selectByDeviceIdAndCategoryId(deviceId, categoryId);
    }

    @Override
    public List<DeviceAlarmSetting> queryByDevIdsOrIfIndexs(List<String> deviceIds, List<Integer> ifIndexs) {
        // Returns null only when both lists are empty. If just one is empty, both are still
        // forwarded and the persistence handles the empty one.
        if (Utils.isEmpty(deviceIds) && Utils.isEmpty(ifIndexs))
            return null;

        return persistence.queryByDevIdsOrIfIndexs(deviceIds, ifIndexs);
    }

    @Override
    public void removeMigrationData() {
        persistence.removeMigrationData();
    }

    @Override
    public long addMonitorAlarmSettings(List<String> deviceIds, MonitorAlarmSetting monitorAlarmSetting) {
        // The setting must carry a categoryId, since the other monitor methods here address
        // entries by categoryId.
        if (Utils.isEmpty(deviceIds) ||
                null == monitorAlarmSetting || Utils.isEmpty(monitorAlarmSetting.getCategoryId())) {
            return 0;
        }

        return persistence.addMonitorAlarmSettings(deviceIds, monitorAlarmSetting);
    }

    @Override
    public long addMonitorAlarmSetting(String deviceId, MonitorAlarmSetting monitorAlarmSetting) {
        if (Utils.isEmpty(deviceId) ||
                null == monitorAlarmSetting || Utils.isEmpty(monitorAlarmSetting.getCategoryId())) {
            return 0;
        }

        return persistence.addMonitorAlarmSetting(deviceId, monitorAlarmSetting);
    }

    @Override
    public long deleteMonitorAlarmSettings(List<String> deviceIds, String categoryId) {
        if (Utils.isEmpty(deviceIds) ||
                Utils.isEmpty(categoryId)) {
            return 0;
        }

        return persistence.deleteMonitorAlarmSettings(deviceIds, categoryId);
    }

    @Override
    public void dropData() {
        persistence.dropData();
    }

    @Override
    public long addTrapAlarmSettings(List<String> deviceIds, TrapAlarmSetting trapAlarmSetting) {
        // Unlike the single-device addTrapAlarmSetting, this bulk variant makes one persistence
        // call with no prior read of the existing trap lists.
        if (Utils.isEmpty(deviceIds) ||
                null == trapAlarmSetting ||
                Utils.isEmpty(trapAlarmSetting.getId())) {
            return 0;
        }

        return persistence.addTrapAlarmSettings(deviceIds, trapAlarmSetting);
    }

    @Override
    public long addSyslogAlarmSettings(List<String> deviceIds, SyslogAlarmSetting syslogAlarmSetting) {
        // Bulk syslog add: like the trap variant, no read of existing lists precedes the single
        // persistence call.
        if (Utils.isEmpty(deviceIds) ||
                null == syslogAlarmSetting ||
                Utils.isEmpty(syslogAlarmSetting.getId())) {
            return 0;
        }

        return persistence.addSyslogAlarmSettings(deviceIds, syslogAlarmSetting);
    }

    @Override
    public long deleteSyslogAlarmSettings(List<String> deviceIds, String syslogId) {
        if (Utils.isEmpty(deviceIds) ||
                Utils.isEmpty(syslogId)) {
            return 0;
        }

        return persistence.deleteSyslogAlarmSettings(deviceIds, syslogId);
    }

    @Override
    public long deleteTrapAlarmSettings(List<String> deviceIds, String trapId) {
        if (Utils.isEmpty(deviceIds) ||
                Utils.isEmpty(trapId)) {
            return 0;
        }

        return persistence.deleteTrapAlarmSettings(deviceIds, trapId);
    }

    @Override
    public long monitorAlarmsSwitch(List<String> deviceIds, String categoryId, boolean open) {
        if (Utils.isEmpty(deviceIds) ||
                Utils.isEmpty(categoryId)) {
            return 0;
        }

        return persistence.monitorAlarmsSwitch(deviceIds, categoryId, open);
    }

    @Override
    public long updateMonitorAlarmsRef(List<String> deviceIds, String categoryId, String newBatchId) {
        // All three values are required; a blank newBatchId returns 0 without any call.
        if (Utils.isEmpty(deviceIds) ||
                Utils.isEmpty(categoryId) ||
                Utils.isEmpty(newBatchId)) {
            return 0;
        }

        return persistence.updateMonitorAlarmsRef(deviceIds, categoryId, newBatchId);
    }

    @Override
    public long deleteMonitorAlarmsRef(List<String> deviceIds, String categoryId) {
        if (Utils.isEmpty(deviceIds) ||
                Utils.isEmpty(categoryId)) {
            return 0;
        }

        return persistence.deleteMonitorAlarmsRef(deviceIds, categoryId);
    }

    @Override
    public List<PortAlarmSetting> getPortAlarmSetting(String deviceId, List<Integer> alarmIfIndexs, boolean open) {
        // The result is empty, never null, when the device has no interfaces.
        List<PortAlarmSetting> portAlarmSettings = new ArrayList<>();

        // Asks InterfaceDBService for the device's interfaces, passing "index" as the field name.
        // Stored port settings are not consulted.
        List<Interface> interfaces = interfaceDBService.queryByDeviceId(deviceId, "index");

        if (!Utils.isEmpty(interfaces)) {
            interfaces.forEach(it -> {
                int ifIndex = it.getIndex();

                PortAlarmSetting setting = new PortAlarmSetting();
                setting.setIfIndex(ifIndex);

                // Interfaces listed in alarmIfIndexs take the requested open flag, and every other
                // interface is set off. For example, interfaces 3, 1, 2 with alarmIfIndexs [2] and
                // open=true give 2 on, and 1 and 3 off.
                if (alarmIfIndexs.contains(ifIndex)) {
                    setting.setIsOpen(open);
                } else {
                    setting.setIsOpen(false);
                }

                portAlarmSettings.add(setting);
            });
        }

        if (!Utils.isEmpty(portAlarmSettings)) {
            // Sorts ascending by ifIndex, so the example becomes [(1,off),(2,on),(3,off)] whatever
            // order the interfaces came back in.
            Collections.sort(portAlarmSettings, (a1, a2) -> a1.getIfIndex() - a2.getIfIndex());
        }

        return portAlarmSettings;
    }

    @Override
    public List<DeviceAlarmSetting> queryAll() {
        return null;
    }

}
