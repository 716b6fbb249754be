/*
 * Declares batch trap alarm templates with the same listing, lookup, write, removal and
 * device-binding operations as the syslog and port batch services.
 */
package com.drarano.dview8.webapi.service.alarm;

import com.drarano.dview8.common.dto.basic.PageResultDto;
import com.drarano.dview8.common.model.alarm.TrapBatchAlarmSetting;
import com.drarano.dview8.webapi.dto.input.alarm.BindDevicesInDto;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.output.alarm.TrapBatchAlarmSettingOutDto;
import com.drarano.dview8.webapi.dto.output.alarm.TrapBatchAlarmSettingRowOutDto;

import java.util.List;
import java.util.Map;

public interface TrapBatchAlarmSettingService {

    PageResultDto<TrapBatchAlarmSettingRowOutDto> listPage(PagesInDto<TrapBatchAlarmSetting> pageIn);

    TrapBatchAlarmSettingOutDto queryById(String id);

    Boolean modify(TrapBatchAlarmSetting inDto) throws Exception;

    Boolean create(TrapBatchAlarmSetting inDto) throws Exception;

    Boolean removeByIds(List<String> idList) throws Exception;

    /**
     * Returns basic info for one template as an untyped String-to-Object map, so callers read its
     * entries by key.
     */
    Map<String, Object> queryBasicInfo(String id);

    Boolean bindDevices(BindDevicesInDto inDto) throws Exception;
}
