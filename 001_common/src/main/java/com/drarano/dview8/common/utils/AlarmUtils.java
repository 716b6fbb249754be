/*
 * Rewrites and checks the linkage commands of trap, syslog, port and monitor alarm settings. Each
 * public handleCommands walks the conditions of a setting (the three severities, every interface
 * or monitored item, and a trap's event config) and hands each to the private overload for its
 * condition type. That overload reads the current commands with deviceCmds/serverCmds and replaces
 * the per-device maps with new ones built by deviceCmd/serverCmd for the given device ids.
 * hasCommand walks the same conditions with the same readers and stops at the first one that holds
 * a command. The EventThresholdV2 overload also writes back a plain command list; port and monitor
 * conditions have only the map.
 */
package com.drarano.dview8.common.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.drarano.dview8.common.model.alarm.AlarmDeviceCmd;
import com.drarano.dview8.common.model.alarm.AlarmServerCmd;
import com.drarano.dview8.common.model.alarm.BasicAlarmDeviceCmd;
import com.drarano.dview8.common.model.alarm.BasicAlarmServerCmd;
import com.drarano.dview8.common.model.alarm.EventConfig;
import com.drarano.dview8.common.model.alarm.EventThresholdV2;
import com.drarano.dview8.common.model.alarm.InterfaceAlarmSetting;
import com.drarano.dview8.common.model.alarm.MonitorAlarmCondition;
import com.drarano.dview8.common.model.alarm.MonitorAlarmItem;
import com.drarano.dview8.common.model.alarm.MonitorAlarmSetting;
import com.drarano.dview8.common.model.alarm.PortAlarmCondition;
import com.drarano.dview8.common.model.alarm.PortAlarmSetting;
import com.drarano.dview8.common.model.alarm.SyslogAlarmSetting;
import com.drarano.dview8.common.model.alarm.TrapAlarmSetting;

/**
 * Linkage commands of batch alarm settings. A batch setting runs the same commands for every one
 * of its devices: handleCommands takes the commands of each condition (its command lists, or else
 * the commands stored for a device) and stores them again for exactly the given devices, so that
 * devices no longer in the setting lose them.
 */
public class AlarmUtils {

    /**
     * How an archived alarm was confirmed: 1 by a user, -1 automatically (no user: an empty
     * handler, "0" or "-1").
     */
    public static Integer getConfirmWay(String handlerId) {
        if (Utils.isEmpty(handlerId) || "0".equals(handlerId) || "-1".equals(handlerId)) {
            return -1;
        }
        return 1;
    }

    public static void handleCommands(TrapAlarmSetting setting, List<String> deviceIds) {
        if (setting == null) {
            return;
        }
        // A null condition is skipped by the overload, so any severity may be left unset.
        handleCommands(setting.getInfoCond(), deviceIds);
        handleCommands(setting.getWarningCond(), deviceIds);
        handleCommands(setting.getCriticalCond(), deviceIds);
        EventConfig config = setting.getEventConfig();
        if (config != null) {
            // The lists are read from the old list or map before either map is replaced; reading
            // after the replace would lose the commands of devices missing from deviceIds.
            List<BasicAlarmDeviceCmd> deviceCmds = deviceCmds(config.getDeviceCmds(), config.getDeviceCmd());
            List<BasicAlarmServerCmd> serverCmds = serverCmds(config.getServerCmds(), config.getServerCmd());
            config.setDeviceCmds(deviceCmds);
            config.setServerCmds(serverCmds);
            // Every id in deviceIds maps to the same list object; with no commands or a null
            // deviceIds the new map is empty, which clears the commands of all devices.
            config.setDeviceCmd(deviceCmd(deviceCmds, deviceIds));
            config.setServerCmd(serverCmd(serverCmds, deviceIds));
        }
    }

    public static void handleCommands(SyslogAlarmSetting setting, List<String> deviceIds) {
        if (setting == null) {
            return;
        }
        handleCommands(setting.getInfoCond(), deviceIds);
        handleCommands(setting.getWarningCond(), deviceIds);
        handleCommands(setting.getCriticalCond(), deviceIds);
    }

    public static void handleCommands(PortAlarmSetting setting, List<String> deviceIds) {
        // No interface settings means nothing to rewrite.
        if (setting == null || Utils.isEmpty(setting.getInterfaceAlarmSettings())) {
            return;
        }
        for (InterfaceAlarmSetting item : setting.getInterfaceAlarmSettings()) {
            handleCommands(item.getNormalCond(), deviceIds);
            handleCommands(item.getInfoCond(), deviceIds);
            handleCommands(item.getWarningCond(), deviceIds);
            handleCommands(item.getCriticalCond(), deviceIds);
        }
    }

    public static void handleCommands(MonitorAlarmSetting setting, List<String> deviceIds) {
        if (setting == null || Utils.isEmpty(setting.getAlarmItems())) {
            return;
        }
        for (MonitorAlarmItem item : setting.getAlarmItems()) {
            handleCommands(item.getNormalCond(), deviceIds);
            handleCommands(item.getInfoCond(), deviceIds);
            handleCommands(item.getWarningCond(), deviceIds);
            handleCommands(item.getCriticalCond(), deviceIds);
        }
    }

    /**
     * The list written back with setDeviceCmds is the one the new map is built from, so list and
     * map agree afterwards; a condition that had only a map gains a list copied from one device.
     */
    private static void handleCommands(EventThresholdV2 cond, List<String> deviceIds) {
        if (cond == null) {
            return;
        }
        List<BasicAlarmDeviceCmd> deviceCmds = deviceCmds(cond.getDeviceCmds(), cond.getDeviceCmd());
        List<BasicAlarmServerCmd> serverCmds = serverCmds(cond.getServerCmds(), cond.getServerCmd());
        cond.setDeviceCmds(deviceCmds);
        cond.setServerCmds(serverCmds);
        cond.setDeviceCmd(deviceCmd(deviceCmds, deviceIds));
        cond.setServerCmd(serverCmd(serverCmds, deviceIds));
    }

    private static void handleCommands(PortAlarmCondition cond, List<String> deviceIds) {
        if (cond == null) {
            return;
        }
        // Only the map exists here, so the commands come from one device's entry: with {d1:[c],
        // d2:[c]} and deviceIds [d2, d3] the result is {d2:[c], d3:[c]}, and d1 loses its entry.
        cond.setDeviceCmd(deviceCmd(deviceCmds(null, cond.getDeviceCmd()), deviceIds));
        cond.setServerCmd(serverCmd(serverCmds(null, cond.getServerCmd()), deviceIds));
    }

    private static void handleCommands(MonitorAlarmCondition cond, List<String> deviceIds) {
        if (cond == null) {
            return;
        }
        // Same rewrite as for port conditions: one device's commands copied to exactly the given
        // ids.
        cond.setDeviceCmd(deviceCmd(deviceCmds(null, cond.getDeviceCmd()), deviceIds));
        cond.setServerCmd(serverCmd(serverCmds(null, cond.getServerCmd()), deviceIds));
    }

    /**
     * Whether any condition of the setting has a linkage command.
     */
    public static boolean hasCommand(TrapAlarmSetting setting) {
        if (setting == null) {
            return false;
        }
        EventConfig config = setting.getEventConfig();
        // The event config counts as one more condition here, as it does in handleCommands.
        return hasCommand(setting.getInfoCond()) || hasCommand(setting.getWarningCond())
                || hasCommand(setting.getCriticalCond())
                || (config != null && (!deviceCmds(config.getDeviceCmds(), config.getDeviceCmd()).isEmpty()
                        || !serverCmds(config.getServerCmds(), config.getServerCmd()).isEmpty()));
    }

    public static boolean hasCommand(SyslogAlarmSetting setting) {
        if (setting == null) {
            return false;
        }
        return hasCommand(setting.getInfoCond()) || hasCommand(setting.getWarningCond())
                || hasCommand(setting.getCriticalCond());
    }

    public static boolean hasCommand(PortAlarmSetting setting) {
        if (setting == null || Utils.isEmpty(setting.getInterfaceAlarmSettings())) {
            return false;
        }
        for (InterfaceAlarmSetting item : setting.getInterfaceAlarmSettings()) {
            // Stops at the first interface that has a command in any of its four conditions.
            if (hasCommand(item.getNormalCond()) || hasCommand(item.getInfoCond())
                    || hasCommand(item.getWarningCond()) || hasCommand(item.getCriticalCond())) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasCommand(MonitorAlarmSetting setting) {
        if (setting == null || Utils.isEmpty(setting.getAlarmItems())) {
            return false;
        }
        for (MonitorAlarmItem item : setting.getAlarmItems()) {
            if (hasCommand(item.getNormalCond()) || hasCommand(item.getInfoCond())
                    || hasCommand(item.getWarningCond()) || hasCommand(item.getCriticalCond())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A non-null but empty command list means no command even if the map still holds entries,
     * because deviceCmds then never reads the map.
     */
    private static boolean hasCommand(EventThresholdV2 cond) {
        return cond != null && (!deviceCmds(cond.getDeviceCmds(), cond.getDeviceCmd()).isEmpty()
                || !serverCmds(cond.getServerCmds(), cond.getServerCmd()).isEmpty());
    }

    private static boolean hasCommand(PortAlarmCondition cond) {
        return cond != null && (!deviceCmds(null, cond.getDeviceCmd()).isEmpty()
                || !serverCmds(null, cond.getServerCmd()).isEmpty());
    }

    private static boolean hasCommand(MonitorAlarmCondition cond) {
        return cond != null && (!deviceCmds(null, cond.getDeviceCmd()).isEmpty()
                || !serverCmds(null, cond.getServerCmd()).isEmpty());
    }

    /**
     * The command list if there is one, else the first non-empty list stored for a device.
     */
    private static List<BasicAlarmDeviceCmd> deviceCmds(List<BasicAlarmDeviceCmd> cmds, AlarmDeviceCmd deviceCmd) {
        // A present list wins, even when empty, and is returned itself rather than copied, so
        // later changes to it reach the condition.
        if (cmds != null) {
            return cmds;
        }
        if (deviceCmd != null && deviceCmd.getDeviceId2Cmds() != null) {
            // All devices of a batch setting are kept on the same commands, so one non-empty list
            // stands for the rest; when several devices hold lists, the one taken follows the
            // map's iteration order.
            for (List<BasicAlarmDeviceCmd> list : deviceCmd.getDeviceId2Cmds().values()) {
                if (!Utils.isEmpty(list)) {
                    return new ArrayList<>(list);
                }
            }
        }
        // A fresh empty list, never null, so callers may call isEmpty on it.
        return new ArrayList<>();
    }

    private static List<BasicAlarmServerCmd> serverCmds(List<BasicAlarmServerCmd> cmds, AlarmServerCmd serverCmd) {
        if (cmds != null) {
            return cmds;
        }
        if (serverCmd != null && serverCmd.getDeviceId2Cmds() != null) {
            for (List<BasicAlarmServerCmd> list : serverCmd.getDeviceId2Cmds().values()) {
                if (!Utils.isEmpty(list)) {
                    return new ArrayList<>(list);
                }
            }
        }
        return new ArrayList<>();
    }

    private static AlarmDeviceCmd deviceCmd(List<BasicAlarmDeviceCmd> cmds, List<String> deviceIds) {
        // A new map each time: the old map is never edited, so ids left out of deviceIds drop out.
        Map<String, List<BasicAlarmDeviceCmd>> map = new HashMap<>();
        if (!Utils.isEmpty(cmds) && deviceIds != null) {
            for (String deviceId : deviceIds) {
                map.put(deviceId, cmds);
            }
        }
        return new AlarmDeviceCmd(map);
    }

    private static AlarmServerCmd serverCmd(List<BasicAlarmServerCmd> cmds, List<String> deviceIds) {
        Map<String, List<BasicAlarmServerCmd>> map = new HashMap<>();
        // Built the same way as the device map: one shared list for every given id, or an empty
        // map.
        if (!Utils.isEmpty(cmds) && deviceIds != null) {
            for (String deviceId : deviceIds) {
                map.put(deviceId, cmds);
            }
        }
        return new AlarmServerCmd(map);
    }
}
