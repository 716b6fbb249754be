/*
 * Declares batch port alarm templates: a paged listing in a PageResultDto, lookup, create, modify
 * and bulk removal by ID, and device binding, with each write returning a Boolean.
 */
package com.drarano.dview8.webapi.service.alarm;

import com.drarano.dview8.common.dto.basic.PageResultDto;
import com.drarano.dview8.common.model.alarm.PortBatchAlarmSetting;
import com.drarano.dview8.webapi.dto.input.alarm.BindDevicesInDto;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.output.alarm.PortBatchAlarmSettingOutDto;

import java.util.List;

public interface PortBatchAlarmSettingService {

    /**
     * Unlike the syslog and trap batch services, page rows here use the same output type as
     * queryById.
     */
    PageResultDto<PortBatchAlarmSettingOutDto> listPage(PagesInDto<PortBatchAlarmSetting> pageIn);

    PortBatchAlarmSettingOutDto queryById(String id);

    Boolean modify(PortBatchAlarmSetting inDto) throws Exception;

    Boolean create(PortBatchAlarmSetting inDto) throws Exception;

    Boolean removeByIds(List<String> idList) throws Exception;

    Boolean bindDevices(BindDevicesInDto inDto) throws Exception;
}
