/*
 * Serves server-monitoring data and core-server records to the web API layer. Each of the five
 * status queries first confirms through checkServerId that the id names a known web API, core
 * server or probe. It then reads one granularity of status rows from its own DB service and passes
 * them through a matching checkServerStatusBy helper. That helper inserts blank rows at gaps,
 * converts network speeds from bytes to bits and appends a closing row stamped with the current
 * time. The paging, update and CSV export methods work on core servers through coreServerDB, and
 * failed checks throw ServiceException with a message key resolved for the request's locale.
 */
package com.drarano.dview8.webapi.service.system.impl;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.model.monitor.ServerStatusDay;
import com.drarano.dview8.common.model.monitor.ServerStatusHour;
import com.drarano.dview8.common.model.monitor.ServerStatusMonth;
import com.drarano.dview8.common.model.monitor.ServerStatusQuarter;
import com.drarano.dview8.common.model.monitor.ServerStatusWeek;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.server.CoreServer;
import com.drarano.dview8.common.model.server.CoreServerExport;
import com.drarano.dview8.common.model.server.WebApi;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.coreserver.CoreServerDBService;
import com.drarano.dview8.database.service.coreserver.ServerStatusDayDBService;
import com.drarano.dview8.database.service.coreserver.ServerStatusHourDBService;
import com.drarano.dview8.database.service.coreserver.ServerStatusMonthDBService;
import com.drarano.dview8.database.service.coreserver.ServerStatusQuarterDBService;
import com.drarano.dview8.database.service.coreserver.ServerStatusWeekDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.webapi.WebApiDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.service.system.CoreServerService;
import com.drarano.dview8.webapi.utils.ExportUtils;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * Spring service bean with field-injected collaborators. getUserId is inherited from
 * AbstractAuthorityService and is used by updateCoreServer for its visitor-access check.
 */
@Service
public class CoreServerServiceImpl extends AbstractAuthorityService implements CoreServerService {

    private static final Logger log = LoggerFactory.getLogger(CoreServerServiceImpl.class);

    /**
     * Source of hourly status rows; the next four fields serve the day, week, month and quarter
     * queries in the same way.
     */
    @Autowired
    private ServerStatusHourDBService serverStatusOneHourDB;

    @Autowired
    private ServerStatusDayDBService serverStatusOneDayDB;

    @Autowired
    private ServerStatusWeekDBService serverStatusOneWeekDB;

    @Autowired
    private ServerStatusMonthDBService serverStatusOneMonthDB;

    @Autowired
    private ServerStatusQuarterDBService serverStatusOneQuarterDB;

    /**
     * Second lookup in checkServerId, and the only data source for the paging, update and export
     * methods.
     */
    @Autowired
    private CoreServerDBService coreServerDB;

    /**
     * Resolves the error keys put into each ServiceException, using the locale taken from
     * LocaleContextHolder at the time of the call.
     */
    @Autowired
    private MessageSource messageSource;

    /**
     * Supplies the access mode that updateCoreServer checks against the current user before
     * anything else runs.
     */
    @Autowired
    private SystemInfoConfig systemInfoConfig;

    /**
     * Builds the CSV file written by exportCoreservers.
     */
    @Autowired
    private ExportUtils exportUtils;

    /**
     * Used only by checkServerId, where a web API match is tried first.
     */
    @Autowired
    private WebApiDBService webApiDBService;

    /**
     * Used only by checkServerId, as the last of its three lookups.
     */
    @Autowired
    private ProbeDBService probeDBService;

    /**
     * @see CoreServerService#queryServerStatusOneHourById(String, Date, Date)
     */
    @Override
    public Result<List<ServerStatusHour>> queryServerStatusOneHourById(String serverId, Date startTime, Date endTime) {
        // Throws if the id is empty or matches no known record, so an invalid id never reaches the
        // status tables.
        checkServerId(serverId);

        // The gap helper below compares each row with the one before it, so it relies on this list
        // coming back in ascending time order.
        List<ServerStatusHour> data = serverStatusOneHourDB.queryServerStatusOneHourById(serverId, startTime, endTime);
        // Reassigned because the helper returns a new list with extra rows, except for empty or
        // null input, which is returned unchanged.
        data = checkServerStatusByHour(data);

        return Utils.success(data);
    }

    /**
     * @see CoreServerService#queryServerStatusOneDayById(String, Date, Date)
     */
    @Override
    public Result<List<ServerStatusDay>> queryServerStatusOneDayById(String serverId, Date startTime, Date endTime) {
        // Same validation, query and post-processing as the hourly query, but
        // checkServerStatusByDay uses a 15-minute gap threshold.
        checkServerId(serverId);

        List<ServerStatusDay> data = serverStatusOneDayDB.queryServerStatusOneDayById(serverId, startTime, endTime);
        data = checkServerStatusByDay(data);

        return Utils.success(data);
    }

    /**
     * Accepts an id that matches any of three record kinds, so web API nodes, core servers and
     * probes all share the same status queries. Lookups run in the order web API, core server,
     * probe, and each later query runs only while isExist is still false, so the first hit ends
     * the search.
     */
    private void checkServerId(String serverId) {
        Locale locale = LocaleContextHolder.getLocale();
        // An empty id is rejected with the common.id.empty key before any database lookup.
        if (Utils.isEmpty(serverId)) {
            final String message = messageSource.getMessage("common.id.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.id.empty", null);
        }

        boolean isExist = false;
        WebApi webApi = webApiDBService.queryWebApiById(serverId);
        if (webApi != null) {
            isExist = true;
        }

        if (!isExist) {
            CoreServer coreServer = coreServerDB.queryCoreServerById(serverId);
            if (coreServer != null) {
                isExist = true;
            }
        }

        if (!isExist) {
            Probe probe = probeDBService.queryById(serverId);
            if (probe != null) {
                isExist = true;
            }
        }

        // Reached only when all three lookups returned null.
        if (!isExist) {
            final String message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.not.exist", null);
        }
    }

    /**
     * @see CoreServerService#queryServerStatusOneWeekById(String, Date, Date)
     */
    @Override
    public Result<List<ServerStatusWeek>> queryServerStatusOneWeekById(String serverId, Date startTime, Date endTime) {
        // Week data uses a 2-hour gap threshold in checkServerStatusByWeek.
        checkServerId(serverId);

        List<ServerStatusWeek> data = serverStatusOneWeekDB.queryServerStatusOneWeekById(serverId, startTime, endTime);
        data = checkServerStatusByWeek(data);

        return Utils.success(data);
    }

    /**
     * @see CoreServerService#queryServerStatusOneMonthById(String, Date, Date)
     */
    @Override
    public Result<List<ServerStatusMonth>> queryServerStatusOneMonthById(String serverId, Date startTime, Date endTime) {
        // Month data uses an 8-hour gap threshold in checkServerStatusByMonth.
        checkServerId(serverId);

        List<ServerStatusMonth> data = serverStatusOneMonthDB.queryServerStatusOneMonthById(serverId, startTime, endTime);
        data = checkServerStatusByMonth(data);

        return Utils.success(data);
    }

    /**
     * @see CoreServerService#queryServerStatusOneQuarterById(String, Date, Date)
     */
    @Override
    public Result<List<ServerStatusQuarter>> queryServerStatusOneQuarterById(String serverId, Date startTime, Date endTime) {
        // Quarter data uses a 24-hour gap threshold in checkServerStatusByQuarter.
        checkServerId(serverId);

        List<ServerStatusQuarter> data = serverStatusOneQuarterDB.queryServerStatusOneQuarterById(serverId, startTime, endTime);
        data = checkServerStatusByQuarter(data);

        return Utils.success(data);
    }

    /**
     * @see CoreServerService#queryCoreServerByPage(PagesInDto)
     */
    @Override
    public Result<PageOutDto<CoreServer>> queryCoreServerByPage(PagesInDto<CoreServer> pagesInDto) {

        /*
         * Step1: check parameter
         */
        Locale locale = LocaleContextHolder.getLocale();
        // A null request is reported with the SYSTEM_TIPS tag, unlike the INVALID_VALUE tag used
        // by the other checks in this class.
        if (pagesInDto == null) {
            final String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.param.empty", null);
        }

        CoreServer coreServer = pagesInDto.getEntity();
        if (coreServer == null) {
            coreServer = new CoreServer();
        }

        /*
         * Step2: Execute query
         */
        PageOutDto<CoreServer> rs = new PageOutDto<CoreServer>();
        // The request's entity is passed as the filter, together with page number, page size and
        // sort list.
        List<CoreServer> data = coreServerDB.queryCoreServerWithPage(pagesInDto.getEntity(), pagesInDto.getPageNo(), pagesInDto.getPageSize(), pagesInDto.getSorts());
        rs.setList(data);
        // The total comes from a separate count call that receives the same entity filter, not
        // from the size of this page.
        rs.setTotal(coreServerDB.countCoreServerWithPage(pagesInDto.getEntity()));

        /*
         * Step3: 返回查询结果
         */
        return Utils.success(rs);
    }

    /**
     * @see CoreServerService#updateCoreServer(CoreServer)
     */
    @Override
    public Result<Void> updateCoreServer(CoreServer coreServer) {
        // Runs before any parameter check, so a visitor without access is rejected even when the
        // input is malformed.
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());

        /*
         * step1: Check the param
         */
        Locale locale = LocaleContextHolder.getLocale();
        // Server name and location are both required. A null body, or either field empty, fails
        // with common.param.empty and is also logged with the caller's line info.
        if (coreServer == null || Utils.isEmpty(coreServer.getServerName()) || Utils.isEmpty(coreServer.getLocation())) {
            log.error("Core Server is null, -{}", Utils.getLineInfo());
            final String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }

        // The id is checked only after name and location, so a request missing all three gets the
        // param-empty error.
        String serverId = coreServer.getServerId();
        if (Utils.isEmpty(serverId)) {
            final String message = messageSource.getMessage("common.id.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.id.empty", null);
        }

        // The record must already exist before modifyBasicInfo is called; otherwise the method
        // fails with common.data.not.exist.
        CoreServer server = coreServerDB.queryCoreServerById(serverId);
        if (server == null) {
            final String message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.not.exist", null);
        }

        /*
         * Step2: Modify the coreServer data
         */
        coreServerDB.modifyBasicInfo(coreServer);

        // Success result with no payload.
        return Utils.success(null);
    }

    /**
     * Writes the core servers matching the given CoreServer filter as CSV into the HTTP response.
     * The filter is passed straight to the paged query as its entity.
     */
    @Override
    public void exportCoreservers(CoreServer pagesInDto, HttpServletResponse response) throws Exception {
        // Only one page of at most 10000 rows is read, so matching rows beyond that count are not
        // exported.
        int pageSize=10000;
        // Page 1 with a null sort list.
        List<CoreServer> data = coreServerDB.queryCoreServerWithPage(pagesInDto,1,pageSize,null);
        List<CoreServerExport> coreServerExports=new ArrayList<>();
        for(CoreServer coreServer:data){
            CoreServerExport coreServerExport=new CoreServerExport();
            // The online flag becomes the text Online or Offline. The other columns copy IP,
            // location, port, name and OS name across unchanged.
            coreServerExport.setStatus(coreServer.getIsOnline()?"Online":"Offline");
            coreServerExport.setBinding_IP(coreServer.getIp());
            coreServerExport.setLocation(coreServer.getLocation());
            coreServerExport.setPort(coreServer.getPort());
            coreServerExport.setServer_Name(coreServer.getServerName());
            coreServerExport.setOS(coreServer.getOsName());
            coreServerExports.add(coreServerExport);
        }
        // ExportUtils builds the CSV from the mapped rows under this title string and writes it to
        // the response.
        exportUtils.createCsv(coreServerExports,"coreServer Information ",response);

    }

    /**
     * Prepares hourly rows for charting. When two consecutive rows are more than offlineTime
     * apart, one blank row is inserted before the later row so the series shows a break. For
     * example, rows at 10:00:00 and 10:05:00 are 300000 ms apart, above 180000, so a blank stamped
     * 10:02:00 (later time minus 180000) goes between them. Blank rows carry only id, server,
     * device, type and time. Input rows are modified in place and reused in the result.
     */
    private List<ServerStatusHour> checkServerStatusByHour(List<ServerStatusHour> objects) {
        // Empty or null input is returned as is, without the trailing current-time row.
        if (Utils.isEmpty(objects)) {
            return objects;
        }

        // 3 minutes, that is 180000 ms.
        long offlineTime = 3 * 60 * 1000l;

        ServerStatusHour serverStatusHourTmp = null;
        List<ServerStatusHour> res = new ArrayList<>();
        ServerStatusHour statusBlank = null;
        // The first row never gets a blank before it, because there is no previous row yet.
        for (final ServerStatusHour serverStatus : objects) {
            if (serverStatusHourTmp != null) {
    
                long lastTime = serverStatusHourTmp.getCrateTimeStamp();
    
                long time = serverStatus.getCrateTimeStamp();
    
                // A negative difference, as from descending input, never exceeds the threshold, so
                // no blanks would be added.
                if ((time - lastTime) > offlineTime) {
                    // A random UUID gives the blank row an id distinct from the real rows.
                    statusBlank = new ServerStatusHour();
                    statusBlank.setId(UUID.randomUUID().toString());
                    statusBlank.setServerId(serverStatus.getServerId());
                    statusBlank.setDeviceId(serverStatus.getDeviceId());
                    statusBlank.setServerType(serverStatus.getServerType());
                    // The blank is placed offlineTime before the later row, not just after the
                    // earlier one.
                    statusBlank.setCrateTimeStamp(serverStatus.getCrateTimeStamp() - offlineTime);
                    statusBlank.setCreateTime(new Date(serverStatus.getCrateTimeStamp() - offlineTime));
                    res.add(statusBlank);
                }
            }

            // 网络的数据单位是Bytes，需要转化为bit
            serverStatus.setCurrentRxSpeed((serverStatus.getCurrentRxSpeed() == null ? 0 : serverStatus.getCurrentRxSpeed()) * 8);
            // A null speed counts as 0, so both speeds are non-null afterwards; for example, 125
            // bytes per second becomes 1000.
            serverStatus.setCurrentTxSpeed((serverStatus.getCurrentTxSpeed() == null ? 0 : serverStatus.getCurrentTxSpeed()) * 8);

            res.add(serverStatus);
            // The base for the next gap check is always the last real row, never a blank one.
            serverStatusHourTmp = serverStatus;
        }

        // Closing row stamped with the current time and carrying only an id, which extends the
        // series to the present. A long gap between the last real row and now is not marked with a
        // blank.
        serverStatusHourTmp = new ServerStatusHour();
        serverStatusHourTmp.setId(UUID.randomUUID().toString());
        serverStatusHourTmp.setCrateTimeStamp(new Date().getTime());
        serverStatusHourTmp.setCreateTime(new Date());
        res.add(serverStatusHourTmp);

        return res;
    }

    /**
     * Same steps as checkServerStatusByHour with its own threshold; the returned list again ends
     * with a current-time row.
     */
    private List<ServerStatusDay> checkServerStatusByDay(List<ServerStatusDay> objects) {
        if (Utils.isEmpty(objects)) {
            return objects;
        }

        // 3 × 5 minutes = 900000 ms, or 15 minutes; rows 20 minutes apart get a blank 15 minutes
        // before the later one.
        long offlineTime = 3 * 5 * 60 * 1000l;

        ServerStatusDay serverStatusDayTmp = null;
        ServerStatusDay statusBlank = null;
        List<ServerStatusDay> res = new ArrayList<>();
        for (final ServerStatusDay serverStatus : objects) {
            if (serverStatusDayTmp != null) {
    
                long lastTime = serverStatusDayTmp.getCrateTimeStamp();
    
                long time = serverStatus.getCrateTimeStamp();
    
                if ((time - lastTime) > offlineTime) {
                    statusBlank = new ServerStatusDay();
                    statusBlank.setId(UUID.randomUUID().toString());
                    statusBlank.setServerId(serverStatus.getServerId());
                    statusBlank.setDeviceId(serverStatus.getDeviceId());
                    statusBlank.setServerType(serverStatus.getServerType());
                    statusBlank.setCrateTimeStamp(serverStatus.getCrateTimeStamp() - offlineTime);
                    statusBlank.setCreateTime(new Date(serverStatus.getCrateTimeStamp() - offlineTime));
                    res.add(statusBlank);
                }
            }

            // 网络的数据单位是Bytes，需要转化为bit
            serverStatus.setCurrentRxSpeed((serverStatus.getCurrentRxSpeed() == null ? 0 : serverStatus.getCurrentRxSpeed()) * 8);
            serverStatus.setCurrentTxSpeed((serverStatus.getCurrentTxSpeed() == null ? 0 : serverStatus.getCurrentTxSpeed()) * 8);

            res.add(serverStatus);
            // Keeps the last real row as the comparison base, as in the hourly helper.
            serverStatusDayTmp = serverStatus;
        }

        // Closing current-time row, added only for non-empty input.
        serverStatusDayTmp = new ServerStatusDay();
        serverStatusDayTmp.setId(UUID.randomUUID().toString());
        serverStatusDayTmp.setCrateTimeStamp(new Date().getTime());
        serverStatusDayTmp.setCreateTime(new Date());
        res.add(serverStatusDayTmp);

        return res;
    }

    /**
     * Same steps as checkServerStatusByHour with a 2-hour threshold.
     */
    private List<ServerStatusWeek> checkServerStatusByWeek(List<ServerStatusWeek> objects) {
        if (Utils.isEmpty(objects)) {
            return objects;
        }

        // 7200 s = 7200000 ms; rows at 00:00 and 03:00 get a blank at 01:00.
        long offlineTime = 7200 * 1000l;

        ServerStatusWeek serverStatusWeekTmp = null;
        ServerStatusWeek statusBlank = null;
        List<ServerStatusWeek> res = new ArrayList<>();
        for (final ServerStatusWeek serverStatus : objects) {
            if (serverStatusWeekTmp != null) {

                long lastTime = serverStatusWeekTmp.getCrateTimeStamp();

                long time = serverStatus.getCrateTimeStamp();

                if ((time - lastTime) > offlineTime) {
                    statusBlank = new ServerStatusWeek();
                    statusBlank.setId(UUID.randomUUID().toString());
                    statusBlank.setServerId(serverStatus.getServerId());
                    statusBlank.setDeviceId(serverStatus.getDeviceId());
                    statusBlank.setServerType(serverStatus.getServerType());
                    statusBlank.setCrateTimeStamp(serverStatus.getCrateTimeStamp() - offlineTime);
                    statusBlank.setCreateTime(new Date(serverStatus.getCrateTimeStamp() - offlineTime));
                    res.add(statusBlank);
                }
            }

            // 网络的数据单位是Bytes，需要转化为bit
            serverStatus.setCurrentRxSpeed((serverStatus.getCurrentRxSpeed() == null ? 0 : serverStatus.getCurrentRxSpeed()) * 8);
            serverStatus.setCurrentTxSpeed((serverStatus.getCurrentTxSpeed() == null ? 0 : serverStatus.getCurrentTxSpeed()) * 8);

            res.add(serverStatus);
            serverStatusWeekTmp = serverStatus;
        }

        // Closing current-time row, added only for non-empty input.
        serverStatusWeekTmp = new ServerStatusWeek();
        serverStatusWeekTmp.setId(UUID.randomUUID().toString());
        serverStatusWeekTmp.setCrateTimeStamp(new Date().getTime());
        serverStatusWeekTmp.setCreateTime(new Date());
        res.add(serverStatusWeekTmp);

        return res;
    }

    /**
     * Same steps as checkServerStatusByHour with an 8-hour threshold.
     */
    private List<ServerStatusMonth> checkServerStatusByMonth(List<ServerStatusMonth> objects) {
        if (Utils.isEmpty(objects)) {
            return objects;
        }

        // 28800 s = 28800000 ms, 8 hours; rows 10 hours apart get a blank 8 hours before the later
        // one, 2 hours after the earlier one.
        long offlineTime = 28800 * 1000l;

        ServerStatusMonth serverStatusMonthTmp = null;
        ServerStatusMonth statusBlank = null;
        List<ServerStatusMonth> res = new ArrayList<>();
        for (final ServerStatusMonth serverStatus : objects) {
            if (serverStatusMonthTmp != null) {

                long lastTime = serverStatusMonthTmp.getCrateTimeStamp();

                long time = serverStatus.getCrateTimeStamp();

                if ((time - lastTime) > offlineTime) {
                    statusBlank = new ServerStatusMonth();
                    statusBlank.setId(UUID.randomUUID().toString());
                    statusBlank.setServerId(serverStatus.getServerId());
                    statusBlank.setDeviceId(serverStatus.getDeviceId());
                    statusBlank.setServerType(serverStatus.getServerType());
                    statusBlank.setCrateTimeStamp(serverStatus.getCrateTimeStamp() - offlineTime);
                    statusBlank.setCreateTime(new Date(serverStatus.getCrateTimeStamp() - offlineTime));
                    res.add(statusBlank);
                }
            }

            // 网络的数据单位是Bytes，需要转化为bit
            serverStatus.setCurrentRxSpeed((serverStatus.getCurrentRxSpeed() == null ? 0 : serverStatus.getCurrentRxSpeed()) * 8);
            serverStatus.setCurrentTxSpeed((serverStatus.getCurrentTxSpeed() == null ? 0 : serverStatus.getCurrentTxSpeed()) * 8);

            res.add(serverStatus);
            serverStatusMonthTmp = serverStatus;
        }

        // Closing current-time row, added only for non-empty input.
        serverStatusMonthTmp = new ServerStatusMonth();
        serverStatusMonthTmp.setId(UUID.randomUUID().toString());
        serverStatusMonthTmp.setCrateTimeStamp(new Date().getTime());
        serverStatusMonthTmp.setCreateTime(new Date());
        res.add(serverStatusMonthTmp);

        return res;
    }

    /**
     * Same steps as checkServerStatusByHour with a one-day threshold.
     */
    private List<ServerStatusQuarter> checkServerStatusByQuarter(List<ServerStatusQuarter> objects) {
        if (Utils.isEmpty(objects)) {
            return objects;
        }

        // 86400000 ms, one day; rows 30 hours apart get a blank 6 hours after the earlier one.
        long offlineTime = 24 * 3600 * 1000l;

        ServerStatusQuarter serverStatusQuarterTmp = null;
        ServerStatusQuarter statusBlank = null;
        List<ServerStatusQuarter> res = new ArrayList<>();
        for (final ServerStatusQuarter serverStatus : objects) {
            if (serverStatusQuarterTmp != null) {

                long lastTime = serverStatusQuarterTmp.getCrateTimeStamp();

                long time = serverStatus.getCrateTimeStamp();

                if ((time - lastTime) > offlineTime) {
                    statusBlank = new ServerStatusQuarter();
                    statusBlank.setId(UUID.randomUUID().toString());
                    statusBlank.setServerId(serverStatus.getServerId());
                    statusBlank.setDeviceId(serverStatus.getDeviceId());
                    statusBlank.setServerType(serverStatus.getServerType());
                    statusBlank.setCrateTimeStamp(serverStatus.getCrateTimeStamp() - offlineTime);
                    statusBlank.setCreateTime(new Date(serverStatus.getCrateTimeStamp() - offlineTime));
                    res.add(statusBlank);
                }
            }

            // 网络的数据单位是Bytes，需要转化为bit
            serverStatus.setCurrentRxSpeed((serverStatus.getCurrentRxSpeed() == null ? 0 : serverStatus.getCurrentRxSpeed()) * 8);
            serverStatus.setCurrentTxSpeed((serverStatus.getCurrentTxSpeed() == null ? 0 : serverStatus.getCurrentTxSpeed()) * 8);

            res.add(serverStatus);
            serverStatusQuarterTmp = serverStatus;
        }

        // Closing current-time row, added only for non-empty input.
        serverStatusQuarterTmp = new ServerStatusQuarter();
        serverStatusQuarterTmp.setId(UUID.randomUUID().toString());
        serverStatusQuarterTmp.setCrateTimeStamp(new Date().getTime());
        serverStatusQuarterTmp.setCreateTime(new Date());
        res.add(serverStatusQuarterTmp);

        return res;
    }
}
