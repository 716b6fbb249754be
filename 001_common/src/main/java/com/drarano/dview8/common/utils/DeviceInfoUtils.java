/*
 * Prunes alarm and monitor settings in place before they are used further. The single-device
 * removeInvalid walks the four child lists of a DeviceAlarmSetting and drops entries whose isOpen
 * is not true, and for monitor and port entries also those without a batch setting id; the list
 * overload applies this to each element. The batch overloads do no filtering and only null out
 * their device or port reference field, and removeUnrelated nulls the general monitor settings.
 * Every method changes the argument it receives, returns nothing and treats a null argument as a
 * no-op.
 */
package com.drarano.dview8.common.utils;

import com.drarano.dview8.common.model.alarm.DeviceAlarmSetting;
import com.drarano.dview8.common.model.alarm.MonitorAlarmSetting;
import com.drarano.dview8.common.model.alarm.MonitorBatchAlarmSetting;
import com.drarano.dview8.common.model.alarm.PortAlarmSetting;
import com.drarano.dview8.common.model.alarm.PortBatchAlarmSetting;
import com.drarano.dview8.common.model.alarm.SyslogAlarmSetting;
import com.drarano.dview8.common.model.alarm.SyslogBatchAlarmSetting;
import com.drarano.dview8.common.model.alarm.TrapAlarmSetting;
import com.drarano.dview8.common.model.alarm.TrapBatchAlarmSetting;
import com.drarano.dview8.common.model.monitor.DeviceMonitorSetting;

import java.util.Iterator;
import java.util.List;

public class DeviceInfoUtils {

    /**
     * <p>
     * 移除不合法的设备告警设置。不合法指的是启用状态为false的
     * </p>
     *
     * @param setting
     */
    public static void removeInvalid(DeviceAlarmSetting setting) {
        // A null setting is left as it is.
        if (null == setting) {
            return;
        }

        // isOpen is shared by all four loops but reassigned for every element, so no value carries
        // over from one list to the next.
        boolean isOpen = false;
        if (!Utils.isEmpty(setting.getMonitorAlarmSettings())) {
            // Removal goes through the Iterator so elements can be dropped during the walk;
            // removing through the list itself inside the loop would throw
            // ConcurrentModificationException on the standard lists. The list must support
            // removal.
            Iterator<MonitorAlarmSetting> iterator = setting.getMonitorAlarmSettings().iterator();
            while (iterator.hasNext()) {
                MonitorAlarmSetting monitorAlarmSetting = iterator.next();
                //移除关闭状态的和绑定批量为空的
                isOpen = monitorAlarmSetting.getIsOpen() == null ? false : monitorAlarmSetting.getIsOpen();
                // A null isOpen counts as closed. Example: an entry with isOpen true but an empty
                // batch setting id is still removed, while isOpen true with a non-empty id is
                // kept.
                if (!isOpen || Utils.isEmpty(monitorAlarmSetting.getBatchSettingId())) {
                    iterator.remove();
                }
            }
        }

        if (!Utils.isEmpty(setting.getPortAlarmSettings())) {
            Iterator<PortAlarmSetting> iterator = setting.getPortAlarmSettings().iterator();
            while (iterator.hasNext()) {
                PortAlarmSetting portAlarmSetting = iterator.next();
                //移除关闭状态的和绑定批量为空的
                isOpen = portAlarmSetting.getIsOpen() == null ? false : portAlarmSetting.getIsOpen();
                if (!isOpen || Utils.isEmpty(portAlarmSetting.getBatchSettingId())) {
                    iterator.remove();
                }
            }
        }

        if (!Utils.isEmpty(setting.getSyslogAlarmSettings())) {
            Iterator<SyslogAlarmSetting> iterator = setting.getSyslogAlarmSettings().iterator();
            while (iterator.hasNext()) {
                SyslogAlarmSetting syslogAlarmSetting = iterator.next();
                //移除关闭状态的
                isOpen = syslogAlarmSetting.getIsOpen() == null ? false : syslogAlarmSetting.getIsOpen();
                // Syslog and trap entries are kept whenever isOpen is true; unlike monitor and
                // port entries they are not checked for a batch setting id.
                if (!isOpen) {
                    iterator.remove();
                }
            }
        }

        if (!Utils.isEmpty(setting.getTrapAlarmSettings())) {
            Iterator<TrapAlarmSetting> iterator = setting.getTrapAlarmSettings().iterator();
            while (iterator.hasNext()) {
                TrapAlarmSetting trapAlarmSetting = iterator.next();
                //移除关闭状态的
                isOpen = trapAlarmSetting.getIsOpen() == null ? false : trapAlarmSetting.getIsOpen();
                if (!isOpen) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * <p>
     * 移除不合法的设备告警设置。不合法指的是启用状态为false的
     * </p>
     *
     * @param settings
     */
    public static void removeInvalid(List<DeviceAlarmSetting> settings) {
        // A null or empty list returns at once; null elements inside the list are passed on and
        // skipped by the single-setting overload's null check.
        if (Utils.isEmpty(settings)) {
            return;
        }

        for (DeviceAlarmSetting setting : settings) {
            removeInvalid(setting);
        }
    }

    /**
     * <p>
     * 移除不合法的设备批量告警设置;这里不会对批量管理的批量告警设置的凭证进行遍历
     * </p>
     *
     * @param setting
     */
    public static void removeInvalid(MonitorBatchAlarmSetting setting) {
        if (null == setting) {
            return;
        }
        // Only the device id reference is cleared; nothing else in the batch setting is examined
        // or removed.
        setting.setDeviceIds(null);
    }

    /**
     * <p>
     * 移除不合法的设备批量告警设置;这里不会对批量管理的批量告警设置的凭证进行遍历
     * </p>
     *
     * @param setting
     */
    public static void removeInvalid(PortBatchAlarmSetting setting) {
        if (null == setting) {
            return;
        }
        // Here the cleared field is the port-to-device references rather than a device id list.
        setting.setPortDevicesRefs(null);
    }

    /**
     * <p>
     * 移除不合法的设备批量告警设置;这里不会对批量管理的批量告警设置的凭证进行遍历
     * </p>
     *
     * @param setting
     */
    public static void removeInvalid(SyslogBatchAlarmSetting setting) {
        if (null == setting) {
            return;
        }
        setting.setDeviceIds(null);
    }

    /**
     * <p>
     * 移除不合法的设备批量告警设置;这里不会对批量管理的批量告警设置的凭证进行遍历
     * </p>
     *
     * @param setting
     */
    public static void removeInvalid(TrapBatchAlarmSetting setting) {
        if (null == setting) {
            return;
        }
        setting.setDeviceIds(null);
    }

    /**
     * <p>
     * Clears the general monitor settings.
     * </p>
     *
     * @param value a {@link com.drarano.dview8.common.model.monitor.DeviceMonitorSetting} object.
     */
    public static void removeUnrelated(DeviceMonitorSetting value) {
        // An empty general list is left as the same empty object rather than replaced by null, so
        // callers can see either state afterwards.
        if (null == value || Utils.isEmpty(value.getGeneralMonitorSettings())) {
            return;
        }
        value.setGeneralMonitorSettings(null);
    }

}
