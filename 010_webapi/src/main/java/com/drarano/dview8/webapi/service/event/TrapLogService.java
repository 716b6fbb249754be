/*
 * Declares paged listing of trap logs, export of the filtered logs to the HTTP response, and
 * parsing of a single trap event string into a trap OID item.
 */
package com.drarano.dview8.webapi.service.event;

import com.drarano.dview8.common.dto.template.TrapOIDItemDTO;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.event.ActiveEventInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.event.TrapLogOutDto;

import javax.servlet.http.HttpServletResponse;

/**
 * Listing and export take the same paged active-event filter, so the two paths can select the same
 * records.
 */
public interface TrapLogService {

    /**
     * 分页列举
     */
    PageOutDto<TrapLogOutDto> listTrapLogsByPage(PagesInDto<ActiveEventInDto> pagesInDto);

    /**
     * 导出Trap 日志数据
     */
    void exportTrapLogData(PagesInDto<ActiveEventInDto> pageParam, HttpServletResponse response) throws Exception;

    /**
     * 获取Trap事件解析后返回
     */
    TrapOIDItemDTO getFromEvent(String event);
}
