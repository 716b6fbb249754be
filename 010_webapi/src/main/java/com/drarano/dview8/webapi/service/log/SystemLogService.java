/*
 * Serves system log pages and CSV export scoped by the user's read authority over networks, with
 * one fixed network id added to every query. Each log becomes an output DTO whose details list
 * either expands per-device monitor entries into a fixed English sentence or falls back to the
 * log's stored detail text. Export reuses the page method with one page of 10000 rows and joins
 * each log's details into a single CSV cell.
 */
package com.drarano.dview8.webapi.service.log;

import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.model.log.IpMonitors;
import com.drarano.dview8.common.model.log.SystemLog;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.log.SystemLogDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.log.SystemLogDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.log.SystemLogExport;
import com.drarano.dview8.webapi.dto.output.log.SystemLogOutDto;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.ExportUtils;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

@Service
public class SystemLogService extends AbstractAuthorityService {

  private static final Logger log = LoggerFactory.getLogger(SystemLogService.class);

  @Autowired
  private SystemLogDBService systemLogDBService;
  @Autowired
  private MessageSource messageSource;
  @Autowired
  private ExportUtils exportUtils;

  /**
   * Returns one page of logs plus a total from a count query using the same filters; a null input
   * or entity raises ServiceException with the localized "common.param.empty" message.
   */
  public PageOutDto<SystemLogOutDto> listSystemLogByPage(PagesInDto<SystemLogDto> input)
      throws Exception {
    Locale locale = LocaleContextHolder.getLocale();
    if (input != null && input.getEntity() != null) {
      PageOutDto<SystemLogOutDto> resDto = new PageOutDto<>();
      List<SystemLogOutDto> systemLogOutDtos = new ArrayList<>();
      Long logCount = 0L;
      SystemLogDto systemLogDto = input.getEntity();
      List<String> networkIdStrings = Utils
          .getListSameItem(getUserReadAuthority(), systemLogDto.getNetworkIds());
      // A null result is replaced so that the fixed id below can still be appended.
      if (networkIdStrings == null) {
        networkIdStrings = new ArrayList<>();
      }
      // Appended on every call, so the query runs even when the user can read no requested
      // network.
      networkIdStrings.add("00000000-0000-0000-0000-000000000001");
      Long startTimeLong = systemLogDto.getStartTime();
      Date startTime = null;
      if (startTimeLong != null && startTimeLong > 0) {
        startTime = new Date(startTimeLong);
      }
      Long endTimeLong = systemLogDto.getEndTime();
      Date endTime = null;
      if (endTimeLong != null && endTimeLong > 0) {
        endTime = new Date(endTimeLong);
      }
      Map<String, String> sorts = input.getSorts();
      List<SystemLog> systemLogs = systemLogDBService
          .querySystemLogs(startTime, endTime, systemLogDto.getLogType(),
              systemLogDto.getServerType(), networkIdStrings, systemLogDto.getServerIp(),
              input.getPageNo(), input.getPageSize(), sorts);
      // Localized fallback used for logs whose own log type is null.
      String logType = messageSource.getMessage("systemlog.log.type", null, locale);
      // template whose "CPU" and sample IP parts are replaced per device
      String detail = "The CPU monitor for this device (172.18.192.201) cannot be polled within the specified period.";
      List<String> details = null;
      List<IpMonitors> ipMonitors = null;
      String categoryStr = "";
      String detailStr = "";
      List<String> categorys = null;
      for (SystemLog systemLog : systemLogs) {
        SystemLogOutDto outDto = new SystemLogOutDto();
        outDto.setId(systemLog.getId());
        outDto.setCreateTime(systemLog.getCreateTime());
        if (systemLog.getLogType() == null) {
          outDto.setLogType(logType);
        } else {
          outDto.setLogType(systemLog.getLogType());
        }

        outDto.setServerIp(systemLog.getServerIp());
        outDto.setServerType(systemLog.getServerType());
        outDto.setCreateTimestamp(systemLog.getCreateTimestamp());
        // A fresh list per log keeps one log's sentences out of the next.
        details = Lists.newArrayList();
        ipMonitors = systemLog.getDeviceIp2Categorys();
        if (ipMonitors != null) {
          for (IpMonitors ipMonitor : ipMonitors) {
            categoryStr = "";
            categorys = ipMonitor.getMonitors();
            // remove null entries from monitors
            if (categorys != null) {
              // Removes nulls in place from the list held by the IpMonitors object, before
              // joining.
              categorys.removeIf(Objects::isNull);
            }
            if (!Utils.isEmpty(categorys)) {
              categoryStr = Joiner.on(",").join(categorys);
            }
            detailStr = "";
            // With monitors [CPU, Memory] and device IP d, the sentence reads "The CPU,Memory
            // monitor for this device (d) ..."; with no monitors only the IP is replaced and the
            // word "CPU" stays.
            if (!"".equalsIgnoreCase(categoryStr)) {
              detailStr = detail.replace("CPU", categoryStr);
              detailStr = detailStr.replace("172.18.192.201", ipMonitor.getDeviceIp());
            } else {
              detailStr = detail.replace("172.18.192.201", ipMonitor.getDeviceIp());
            }
            // Duplicate sentences are dropped while first-seen order is kept.
            if (details.indexOf(detailStr) < 0) {
              details.add(detailStr);
            }
          }
        } else if (!Utils.isEmpty(systemLog.getDetail())) {
          details.add(systemLog.getDetail());
        }
        outDto.setDetails(details);
        systemLogOutDtos.add(outDto);
      }
      // The count uses the same filters without paging, so it can exceed the rows returned.
      logCount = systemLogDBService
          .countSystemLogsByPage(startTime, endTime, systemLogDto.getLogType(),
              systemLogDto.getServerType(), networkIdStrings, systemLogDto.getServerIp());
      resDto.setList(systemLogOutDtos);
      resDto.setTotal(logCount);
      return resDto;
    }
    log.error("systemLog by page ,input is null.");
    String message = messageSource.getMessage("common.param.empty", null, locale);
    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,
        "common.param.empty", null);

  }

  /**
   * Always writes a CSV through exportUtils; a null DTO or response, or an empty result, produces
   * a call with an empty row list.
   */
  public void exportSystemLogs(HttpServletResponse response, SystemLogDto systemLogDto)
      throws Exception {
    List<SystemLogExport> systemLogOutDtos = new ArrayList<>();
    if (systemLogDto == null || response == null) {
      exportUtils.createCsv(systemLogOutDtos, "System Log Information ",
          response);
      return;
    }
    PagesInDto<SystemLogDto> cDto = new PagesInDto<>();
    cDto.setPageNo(1);
    // Only the first 10000 matching logs are read and exported.
    cDto.setPageSize(10000);
    cDto.setEntity(systemLogDto);
    PageOutDto<SystemLogOutDto> outDto = listSystemLogByPage(cDto);
    if (outDto == null || Utils.isEmpty(outDto.getList())) {
      exportUtils.createCsv(systemLogOutDtos, "System Log Information ",
          response);
      return;
    }
    for (SystemLogOutDto systemLog : outDto.getList()) {
      SystemLogExport systemLogExport = new SystemLogExport();
      systemLogExport.setLog_Time(exportUtils.convertDate2String(systemLog.getCreateTime(), null));
      // The list's string form loses its brackets, e.g. [a, b] becomes "a, b"; any bracket
      // characters inside the detail text are removed too.
      systemLogExport.setDetail(
          systemLog.getDetails() == null ? ""
              : systemLog.getDetails().toString().replace("[", "").replace("]", ""));
      systemLogExport.setLog_Type(systemLog.getLogType());
      // The server cell is formatted as type(ip), e.g. type X with IP Y gives "X(Y)", and a null
      // part appears as "null".
      systemLogExport
          .setServer(systemLog.getServerType() + "(" + systemLog.getServerIp() + ")");
      systemLogOutDtos.add(systemLogExport);
    }
    exportUtils.createCsv(systemLogOutDtos, "System Log Information ",
        response);
  }

}
