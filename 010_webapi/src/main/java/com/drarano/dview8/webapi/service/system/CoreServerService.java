package com.drarano.dview8.webapi.service.system;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.model.monitor.ServerStatusDay;
import com.drarano.dview8.common.model.monitor.ServerStatusHour;
import com.drarano.dview8.common.model.monitor.ServerStatusMonth;
import com.drarano.dview8.common.model.monitor.ServerStatusQuarter;
import com.drarano.dview8.common.model.monitor.ServerStatusWeek;
import com.drarano.dview8.common.model.server.CoreServer;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

/**
 * Each status query takes a server id plus a start and end time. Each granularity, from hour to
 * quarter, returns its own row type.
 */
public interface CoreServerService {

    /**
    * 显示server 一小时的数据
    * @param serverId String
    * @return Result<List<ServerStatusHour>>
    */
    Result<List<ServerStatusHour>> queryServerStatusOneHourById(String serverId, Date startTime, Date endTime);

    /**
     * 显示server 一天的数据
     * @param serverId String
     * @return Result<List<ServerStatusDay>>
     */
    Result<List<ServerStatusDay>> queryServerStatusOneDayById(String serverId, Date startTime, Date endTime);

    /**
     * 显示server 一周的数据
     * @param serverId String
     * @return Result<List<ServerStatusWeek>>
     */
    Result<List<ServerStatusWeek>> queryServerStatusOneWeekById(String serverId, Date startTime, Date endTime);

    /**
     * 显示server 一月的数据
     * @param serverId String
     * @return Result<List<ServerStatusMonth>>
     */
    Result<List<ServerStatusMonth>> queryServerStatusOneMonthById(String serverId, Date startTime, Date endTime);

    /**
     * 显示server 一季的数据
     * @param serverId String
     * @return Result<List<ServerStatusQuarter>>
     */
    Result<List<ServerStatusQuarter>> queryServerStatusOneQuarterById(String serverId, Date startTime, Date endTime);

    //show core server page
    Result<PageOutDto<CoreServer>> queryCoreServerByPage(PagesInDto<CoreServer> page);

    //update coreServer
    Result<Void> updateCoreServer(CoreServer coreServer);

    /**
     * Returns nothing. The export is written into the given response, and failures surface as
     * checked exceptions.
     */
    void exportCoreservers(CoreServer coreServer, HttpServletResponse response) throws Exception;

}
