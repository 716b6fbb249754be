/*
 * Declares host-level queries for running processes and installed software, paged by separate
 * pageNum and pageSize values. A query DTO serves as the filter and a String-to-String map is
 * passed alongside. Two exports write to an HttpServletResponse.
 */
package com.drarano.dview8.webapi.service.monitor;

import com.drarano.dview8.common.dto.monitor.RunProcessDTO;
import com.drarano.dview8.common.dto.monitor.SoftwareDTO;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;

import java.util.Map;

import javax.servlet.http.HttpServletResponse;

public interface HostService {
    PageOutDto<RunProcessDTO> listRunProcess(RunProcessDTO queryDto,Integer pageNum,Integer pageSize,Map<String, String> entryInfos);
    PageOutDto<SoftwareDTO> listSoftware(SoftwareDTO querySoftDto, Integer pageNum, Integer pageSize,Map<String, String> entryInfos);
    /**
     * Shares the exact parameter list of listRunProcess; only the return page differs by name.
     */
    PageOutDto<RunProcessDTO> listAllRunProcess(RunProcessDTO queryDto,Integer pageNum,Integer pageSize,Map<String, String> entryInfos);
    PageOutDto<SoftwareDTO> listAllSoftware(SoftwareDTO querySoftDto, Integer pageNum, Integer pageSize,Map<String, String> entryInfos);

    /**
     * Unlike the list methods, takes its paging wrapped in PagesInDto rather than separate
     * numbers.
     */
    void processExport(PagesInDto<RunProcessDTO> pagesInDto, HttpServletResponse response) throws Exception;

    void softwareExport(PagesInDto<SoftwareDTO> pagesInDto, HttpServletResponse response) throws Exception;

}
