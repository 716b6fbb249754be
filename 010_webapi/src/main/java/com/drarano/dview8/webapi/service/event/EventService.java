/*
 * Declares the event and alarm queries: paged history events, alarm lists with or without a
 * network filter, alarms not received per device or link, paged active events, and counts per
 * event level.
 */
package com.drarano.dview8.webapi.service.event;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.deviceDetail.EventInDto;
import com.drarano.dview8.webapi.dto.input.event.ActiveEventInDto;
import com.drarano.dview8.webapi.dto.input.event.NoAlarmInDto;
import com.drarano.dview8.webapi.dto.input.event.NoLinkAlarmInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.event.AlarmOutDto;
import com.drarano.dview8.webapi.dto.output.event.EventOutDto;

import java.util.Map;

public interface EventService {


    /**
     * Unlike the other paged queries, returns its page as a generic map inside a Result.
     */
    Result<Map<String, Object>> listHistoryEventsByPage(PagesInDto<EventInDto> pagesInDto);

    /**
     * 查询告警,按网络与否进行查询。
     */
    PageOutDto<AlarmOutDto> listEvents(PagesInDto<String> pageParam);

    /**
     * 根据设备标识查询未收到告警的内容
     */
    PageOutDto<AlarmOutDto> queryNoAlarmByDevice(PagesInDto<NoAlarmInDto> pageParam);

    /**
     * 根据设备标识。查询未收到告警的内容
     */
    PageOutDto<AlarmOutDto> queryNoLinkAlarmByDevice(PagesInDto<NoLinkAlarmInDto> pageParam) throws Exception;

    /**
     * 查询活动事件。 历史查询
     */
    PageOutDto<EventOutDto> queryEventByPage(PagesInDto<ActiveEventInDto> pageParam);

    /**
     * 统计各类型事件的数量
     */
    Map<String, Long> countEventLevel();
}
