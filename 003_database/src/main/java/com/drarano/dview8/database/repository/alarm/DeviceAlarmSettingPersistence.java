/*
 * Declares storage for per-device alarm settings and the monitor, trap, syslog and port entries
 * inside them. Each entry kind has its own add, update, delete and on/off methods, most taking a
 * device id plus the entry's key. That key is a category id for monitor entries, an id for trap
 * and syslog entries, and an ifIndex for port entries. Plural forms take lists of device ids, and
 * schedule-range queries find the settings tied to a schedule id.
 */
package com.drarano.dview8.database.repository.alarm;

import com.drarano.dview8.common.model.alarm.DeviceAlarmSetting;
import com.drarano.dview8.common.model.alarm.MonitorAlarmSetting;
import com.drarano.dview8.common.model.alarm.PortAlarmSetting;
import com.drarano.dview8.common.model.alarm.SyslogAlarmSetting;
import com.drarano.dview8.common.model.alarm.TrapAlarmSetting;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;

/**
 * Storage of DeviceAlarmSetting documents.
 */
public interface DeviceAlarmSettingPersistence extends DViewPersistenceRepository<DeviceAlarmSetting, String> {

    DeviceAlarmSetting selectByDeviceId(String deviceId, String... columns);

    MonitorAlarmSetting selectByDeviceIdAndCategoryId(String deviceId, String categoryId);

    DeviceAlarmSetting updateById(String id, DeviceAlarmSetting t);

    /**
     * Takes a single device id and a list of device ids together, with categoryId selecting the
     * monitor entry.
     */
    long updateMonitorAlarmSetting(String deviceId, List<String> deviceIds, String categoryId, MonitorAlarmSetting monitorAlarmSetting);

    long updateTrapAlarmSetting(String deviceId, String id, TrapAlarmSetting trapAlarmSetting);

    long updateSyslogAlarmSetting(String deviceId, String id, SyslogAlarmSetting syslogAlarmSetting);

    /**
     * Port entries are addressed by the int ifIndex rather than by a String id as trap and syslog
     * entries are.
     */
    long updatePortAlarmSetting(String deviceId, int ifIndex, PortAlarmSetting portAlarmSetting);

    long deleteByDeviceIds(List<String> deviceIds);

    long addTrapAlarmSetting(String deviceId, TrapAlarmSetting trapAlarmSetting);

    /**
     * The plural add methods take a list of device ids and one shared setting, where the singular
     * forms take a single device.
     */
    long addTrapAlarmSettings(List<String> deviceIds, TrapAlarmSetting trapAlarmSetting);

    long addSyslogAlarmSetting(String deviceId, SyslogAlarmSetting syslogAlarmSetting);

    long addSyslogAlarmSettings(List<String> deviceId, SyslogAlarmSetting syslogAlarmSetting);

    long deleteTrapAlarmSetting(String deviceId, String id);

    long deleteSyslogAlarmSetting(String deviceId, String id);

    /**
     * The four turnOnOff methods use the same keys as the matching update methods and take the
     * wanted state as isOpen.
     */
    long turnOnOffMonitorAlarm(String deviceId, String categoryId, boolean isOpen);

    long turnOnOffTrapAlarm(String deviceId, String id, boolean isOpen);

    long turnOnOffSyslogAlarm(String deviceId, String id, boolean isOpen);

    long turnOnOffPortAlarm(String deviceId, int ifIndex, boolean isOpen);

    /**
     * The init methods take a whole list of entries for one device in one call.
     */
    long initPortAlarmSettings(String deviceId, List<PortAlarmSetting> portAlarmSettings);

    long addPortAlarmSetting(String deviceId, PortAlarmSetting portAlarmSetting);

    long initTrapAlarmSettings(String deviceId, List<TrapAlarmSetting> trapAlarmSettings);

    long initSyslogAlarmSettings(String deviceId, List<SyslogAlarmSetting> syslogAlarmSettings);

    /**
     * Three lookups share one schedule id: this returns a boolean, queryAllByRangeScheduleId
     * returns the settings, and countAllByRangeScheduleId returns a long.
     */
    boolean queryByRangeScheduleId(String scheduleId);

    List<DeviceAlarmSetting> queryAllByRangeScheduleId(String scheduleId);

    long countAllByRangeScheduleId(String scheduleId);

    List<DeviceAlarmSetting> selectByDeviceIds(List<String> deviceIds, String... columns);

    List<DeviceAlarmSetting> queryByDevIdsOrIfIndexs(List<String> deviceIds, List<Integer> ifIndexs);

    void removeMigrationData();

    long addMonitorAlarmSettings(List<String> deviceIds, MonitorAlarmSetting alarmSetting);

    long addMonitorAlarmSetting(String deviceId, MonitorAlarmSetting alarmSetting);

    long deleteMonitorAlarmSettings(List<String> deviceIds, String categoryId);

    long deleteSyslogAlarmSettings(List<String> deviceIds, String referenceId);

    long deleteTrapAlarmSettings(List<String> deviceIds, String referenceId);

    long monitorAlarmsSwitch(List<String> deviceIds, String categoryId, boolean isOpen);

    /**
     * Takes a batchSettingId for the monitor entries of categoryId on the listed devices;
     * deleteMonitorAlarmsRef takes the same device and category keys.
     */
    long updateMonitorAlarmsRef(List<String> deviceId, String categoryId, String batchSettingId);

    long deleteMonitorAlarmsRef(List<String> deviceIds, String categoryId);

    List<DeviceAlarmSetting> queryAll();
}
