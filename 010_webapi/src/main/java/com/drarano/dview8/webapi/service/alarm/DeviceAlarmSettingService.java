/*
 * Declares per-device alarm settings for four sources: monitor items, traps, syslog entries and
 * ports. Row lists are read by device ID, and single settings by device plus an OID, an ID or a
 * port number. Writes take shared DTOs and return a Boolean. Trap and syslog settings can also be
 * added or deleted, and monitor alarms can be switched on or off.
 */
package com.drarano.dview8.webapi.service.alarm;

import com.drarano.dview8.common.dto.alarm.MonitorAlarmSettingDTO;
import com.drarano.dview8.common.dto.alarm.PortAlarmSettingDTO;
import com.drarano.dview8.common.dto.alarm.SyslogAlarmSettingDTO;
import com.drarano.dview8.common.dto.alarm.TrapAlarmSettingDTO;
import com.drarano.dview8.webapi.dto.input.alarm.MonitorAlarmSettingInDto;
import com.drarano.dview8.webapi.dto.input.monitor.MonitorCategoryInDto;
import com.drarano.dview8.webapi.dto.input.template.SettingInDto;
import com.drarano.dview8.webapi.dto.output.alarm.MonitorAlarmSettingRowOutDto;
import com.drarano.dview8.webapi.dto.output.alarm.PortAlarmSettingOutDto;
import com.drarano.dview8.webapi.dto.output.alarm.SyslogAlarmSettingOutDto;
import com.drarano.dview8.webapi.dto.output.alarm.SyslogAlarmSettingRowOutDto;
import com.drarano.dview8.webapi.dto.output.alarm.TrapAlarmSettingOutDto;
import com.drarano.dview8.webapi.dto.output.alarm.TrapAlarmSettingRowOutDto;

import java.util.List;

public interface DeviceAlarmSettingService {

    List<MonitorAlarmSettingRowOutDto> queryMonitorAlarmSettingByDeviceId(String deviceId);

    Boolean modifyMonitorAlarmSetting(MonitorAlarmSettingInDto inDto) throws Exception;

    MonitorAlarmSettingDTO queryMonitorAlarmSetting(SettingInDto inDto);


    List<TrapAlarmSettingRowOutDto> queryTrapAlarmSettingByDeviceId(String deviceId);

    /**
     * A trap setting is located by the device and the trap OID, not by a setting ID.
     */
    TrapAlarmSettingOutDto queryTrapAlarmSetting(String deviceId, String oid);

    Boolean modifyTrapAlarmSetting(TrapAlarmSettingDTO inDto) throws Exception;


    List<SyslogAlarmSettingRowOutDto> querySyslogAlarmSettingByDeviceId(String deviceId);

    SyslogAlarmSettingOutDto querySyslogAlarmSetting(String deviceId, String id);

    Boolean modifySyslogAlarmSetting(SyslogAlarmSettingDTO inDto) throws Exception;

    /**
     * Port settings are keyed by device and an int port number; the default variant further down
     * returns the same output type.
     */
    PortAlarmSettingOutDto queryPortAlarmSetting(String deviceId, int port);

    Boolean modifyPortAlarmSetting(PortAlarmSettingDTO inDto) throws Exception;

    Boolean addTrapAlarmSetting(TrapAlarmSettingDTO inDto) throws Exception;

    /**
     * Deletion takes the same SettingInDto that the monitor setting query uses, not a trap DTO.
     */
    Boolean deleteTrapAlarmSetting(SettingInDto inDto) throws Exception;

    Boolean addSyslogAlarmSetting(SyslogAlarmSettingDTO inDto) throws Exception;

    Boolean deleteSyslogAlarmSetting(SettingInDto inDto) throws Exception;

    /**
     * Sets the on or off state of one monitor item, named by its device, category and item IDs, to
     * the given status.
     */
    Boolean onoffMonitorAlarm(String deviceId, String categoryId, String itemId, boolean status) throws Exception;

    Boolean checkMonitorCategory(MonitorCategoryInDto inDto) throws Exception;

    PortAlarmSettingOutDto queryDefaultPortAlarmSetting(String deviceId, int portIndex);
}
