/*
 * Declares paged listing of syslog events and export of the same filtered events, written straight
 * into the HTTP response.
 */
package com.drarano.dview8.webapi.service.event;

import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.event.ActiveEventInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.event.SyslogEventOutDto;

import javax.servlet.http.HttpServletResponse;

/**
 * Both methods take the same paged filter type, so a listed page and its export share one set of
 * criteria.
 */
public interface SyslogEventService {


    /**
     * 分页查询
     */
    PageOutDto<SyslogEventOutDto> listSyslogEventsByPage(PagesInDto<ActiveEventInDto> pageParam);

    /**
     * 导出数据
     */
    void exportSyslogEventDatas(PagesInDto<ActiveEventInDto> pageParam, HttpServletResponse response) throws Exception;
}
