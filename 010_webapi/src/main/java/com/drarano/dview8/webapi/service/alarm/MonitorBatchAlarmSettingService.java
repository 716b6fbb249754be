/*
 * Declares batch monitor alarm templates: a paged listing returned as a loosely typed map, lookup,
 * create, modify and removal by ID, reading a template's categories and basic setting, and binding
 * devices.
 */
package com.drarano.dview8.webapi.service.alarm;

import com.drarano.dview8.common.dto.alarm.MonitorAlarmSettingDTO;
import com.drarano.dview8.common.dto.alarm.MonitorBatchAlarmSettingDTO;
import com.drarano.dview8.common.model.alarm.MonitorBatchAlarmSetting;
import com.drarano.dview8.webapi.dto.input.alarm.BindDevicesInDto;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;

import java.util.List;
import java.util.Map;

public interface MonitorBatchAlarmSettingService {

    Map<String, Object> listPage(PagesInDto<MonitorBatchAlarmSetting> pageIn);

    MonitorBatchAlarmSettingDTO queryById(String id);

    Boolean modify(MonitorBatchAlarmSetting inDto) throws Exception;

    Boolean create(MonitorBatchAlarmSetting inDto) throws Exception;

    Boolean removeByIds(List<String> idList) throws Exception;

    List<Map<String, Object>> queryCategory(String id);

    MonitorAlarmSettingDTO queryBasicSetting(String id);

    /**
     * Binds the devices named in BindDevicesInDto, the same input that the port, syslog and trap
     * batch services take.
     */
    Boolean bindDevices(BindDevicesInDto inDto) throws Exception;
}
