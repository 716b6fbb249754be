/*
 * Prepares alarm settings for a single device by replacing each condition's command holders, which
 * map device ids to command lists, with just that device's device and server command lists.
 * Afterwards the holders are set to null. The public overloads walk monitor, port, syslog and trap
 * setting DTOs down to their conditions, and private overloads per condition type do the swap.
 * Everything is changed in place on the objects passed in.
 */
package com.drarano.dview8.webapi.utils;

import com.drarano.dview8.common.dto.alarm.MonitorAlarmConditionDTO;
import com.drarano.dview8.common.dto.alarm.MonitorAlarmItemDTO;
import com.drarano.dview8.common.dto.alarm.MonitorAlarmSettingDTO;
import com.drarano.dview8.common.model.alarm.AlarmDeviceCmd;
import com.drarano.dview8.common.model.alarm.AlarmServerCmd;
import com.drarano.dview8.common.model.alarm.BasicAlarmDeviceCmd;
import com.drarano.dview8.common.model.alarm.BasicAlarmServerCmd;
import com.drarano.dview8.common.model.alarm.EventConfig;
import com.drarano.dview8.common.model.alarm.EventThresholdV2;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.output.alarm.InterfaceAlarmSettingOutDto;
import com.drarano.dview8.webapi.dto.output.alarm.PortAlarmConditionOutDto;
import com.drarano.dview8.webapi.dto.output.alarm.PortAlarmSettingOutDto;
import com.drarano.dview8.webapi.dto.output.alarm.SyslogAlarmSettingOutDto;
import com.drarano.dview8.webapi.dto.output.alarm.TrapAlarmSettingOutDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeviceAlarmUtils {
    /**
     * Returns an empty list when the holder is null, when its map or deviceId is empty, or when
     * the device has no entry. Otherwise it returns the list object stored in the map itself, not
     * a copy.
     */
    private static List<BasicAlarmDeviceCmd> getCmdsByDeviceId(AlarmDeviceCmd deviceCmd, String deviceId) {
        List<BasicAlarmDeviceCmd> rs = new ArrayList<>();
        // null or empty
        if (null == deviceCmd || Utils.isEmpty(deviceCmd.getDeviceId2Cmds()) || Utils.isEmpty(deviceId)) {
            return rs;
        }

        Map<String, List<BasicAlarmDeviceCmd>> deviceId2Cmds = deviceCmd.getDeviceId2Cmds();
        // An entry that exists but is empty also yields a new empty list, so the result is never
        // null.
        if (!Utils.isEmpty(deviceId2Cmds.get(deviceId))) {
            rs = deviceId2Cmds.get(deviceId);
        }

        return rs;
    }

    /**
     * Same lookup as the device overload, but for server commands.
     */
    private static List<BasicAlarmServerCmd> getCmdsByDeviceId(AlarmServerCmd serverCmd, String deviceId) {
        List<BasicAlarmServerCmd> rs = new ArrayList<>();
        // null or empty
        if (null == serverCmd || Utils.isEmpty(serverCmd.getDeviceId2Cmds()) || Utils.isEmpty(deviceId)) {
            return rs;
        }

        Map<String, List<BasicAlarmServerCmd>> deviceId2Cmds = serverCmd.getDeviceId2Cmds();
        if (!Utils.isEmpty(deviceId2Cmds.get(deviceId))) {
            rs = deviceId2Cmds.get(deviceId);
        }

        return rs;
    }

    /**
     * Processes all four levels (normal, info, warning, critical) of every alarm item. A null dto
     * or an empty item list leaves everything unchanged.
     */
    public static void handleCommands(MonitorAlarmSettingDTO dto, String deviceId) {
        if (null != dto && !Utils.isEmpty(dto.getAlarmItems())) {
            for (MonitorAlarmItemDTO item : dto.getAlarmItems()) {
                handleCommands(item.getNormalCond(), deviceId);
                handleCommands(item.getInfoCond(), deviceId);
                handleCommands(item.getWarningCond(), deviceId);
                handleCommands(item.getCriticalCond(), deviceId);
            }
        }
    }

    private static void handleCommands(MonitorAlarmConditionDTO cond, String deviceId) {
        if (null == cond) {
            return;
        }
        // The holders are read before being set to null. Reversing these steps would pass null and
        // always give empty lists.
        cond.setDeviceCmds(getCmdsByDeviceId(cond.getDeviceCmd(), deviceId));
        cond.setServerCmds(getCmdsByDeviceId(cond.getServerCmd(), deviceId));
        cond.setDeviceCmd(null);
        cond.setServerCmd(null);
    }

    /**
     * Processes the four condition levels of every interface setting, in the same way as the
     * monitor overload.
     */
    public static void handleCommands(PortAlarmSettingOutDto dto, String deviceId) {
        if (null != dto && !Utils.isEmpty(dto.getInterfaceAlarmSettings())) {
            for (InterfaceAlarmSettingOutDto setting : dto.getInterfaceAlarmSettings()) {
                handleCommands(setting.getNormalCond(), deviceId);
                handleCommands(setting.getInfoCond(), deviceId);
                handleCommands(setting.getWarningCond(), deviceId);
                handleCommands(setting.getCriticalCond(), deviceId);
            }
        }
    }

    /**
     * The same swap as the monitor condition, for the port condition type.
     */
    private static void handleCommands(PortAlarmConditionOutDto cond, String deviceId) {
        if (null == cond) {
            return;
        }
        cond.setDeviceCmds(getCmdsByDeviceId(cond.getDeviceCmd(), deviceId));
        cond.setServerCmds(getCmdsByDeviceId(cond.getServerCmd(), deviceId));
        cond.setDeviceCmd(null);
        cond.setServerCmd(null);
    }

    /**
     * Syslog settings carry only three levels, with no normal condition.
     */
    public static void handleCommands(SyslogAlarmSettingOutDto dto, String deviceId) {
        if (null == dto) {
            return;
        }
        // info
        handleCommands(dto.getInfoCond(), deviceId);
        handleCommands(dto.getWarningCond(), deviceId);
        handleCommands(dto.getCriticalCond(), deviceId);
    }

    /**
     * Syslog and trap thresholds get the same swap as the other condition types.
     */
    private static void handleCommands(EventThresholdV2 cond, String deviceId) {
        if (null == cond) {
            return;
        }
        cond.setDeviceCmds(getCmdsByDeviceId(cond.getDeviceCmd(), deviceId));
        cond.setServerCmds(getCmdsByDeviceId(cond.getServerCmd(), deviceId));
        cond.setDeviceCmd(null);
        cond.setServerCmd(null);
    }

    /**
     * Trap settings process three threshold levels and also their event config.
     */
    public static void handleCommands(TrapAlarmSettingOutDto dto, String deviceId) {
        if (null == dto) {
            return;
        }
        // info
        handleCommands(dto.getInfoCond(), deviceId);
        handleCommands(dto.getWarningCond(), deviceId);
        handleCommands(dto.getCriticalCond(), deviceId);
        // The event config is handled inline. The holders are read before they are cleared, for
        // the same reason as in the conditions.
        EventConfig config = dto.getEventConfig();
        if (null != config) {
            config.setDeviceCmds(getCmdsByDeviceId(config.getDeviceCmd(), deviceId));
            config.setServerCmds(getCmdsByDeviceId(config.getServerCmd(), deviceId));
            config.setDeviceCmd(null);
            config.setServerCmd(null);
        }
    }
}
