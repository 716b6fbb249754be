/*
 * Declares batch syslog alarm templates: paged rows, lookup by ID, create, modify, bulk removal
 * and device binding, with each write returning a Boolean.
 */
package com.drarano.dview8.webapi.service.alarm;

import com.drarano.dview8.common.dto.basic.PageResultDto;
import com.drarano.dview8.common.model.alarm.SyslogBatchAlarmSetting;
import com.drarano.dview8.webapi.dto.input.alarm.BindDevicesInDto;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.output.alarm.SyslogBatchAlarmSettingOutDto;
import com.drarano.dview8.webapi.dto.output.alarm.SyslogBatchAlarmSettingRowOutDto;

import java.util.List;

public interface SyslogBatchAlarmSettingService {

    /**
     * Page rows are a different DTO type from the one queryById returns.
     */
    PageResultDto<SyslogBatchAlarmSettingRowOutDto> listPage(PagesInDto<SyslogBatchAlarmSetting> pageIn);

    SyslogBatchAlarmSettingOutDto queryById(String id);

    Boolean modify(SyslogBatchAlarmSetting inDto) throws Exception;

    Boolean create(SyslogBatchAlarmSetting inDto) throws Exception;

    Boolean removeByIds(List<String> idList) throws Exception;

    Boolean bindDevices(BindDevicesInDto inDto) throws Exception;
}
