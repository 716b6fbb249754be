package com.drarano.dview8.webapi.service.maintenance;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.maintenance.PingParamDTO;
import com.drarano.dview8.common.model.maintenance.CliConnection;
import com.drarano.dview8.common.model.maintenance.PingResult;
import com.drarano.dview8.common.model.maintenance.TraceRouteResult;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Diagnostic tools and saved CLI connections. ping, snmpPing, traceRoute and cli all take a
 * PingParamDTO and may throw; cli also needs the HTTP request. ping and cli return output lines,
 * while snmpPing and traceRoute return structured results. Adding a connection returns the stored
 * connection; update and delete return only status.
 */
public interface MaintenanceToolService {

    /**
     * 运行ping
     *
     * @param pingParamDTO
     * @return
     * @throws Exception
     */
    Result<List<String>> ping(PingParamDTO pingParamDTO) throws Exception;

    /**
     * 运行snmpPing
     *
     * @param pingParamDTO
     * @return
     * @throws Exception
     */
    Result<PingResult> snmpPing(PingParamDTO pingParamDTO) throws Exception;

    /**
     * 运行traceRoute
     *
     * @param pingParamDTO
     * @return
     * @throws Exception
     */
    Result<List<TraceRouteResult>> traceRoute(PingParamDTO pingParamDTO) throws Exception;

    /**
     * 运行输入cli命令
     *
     * @param pingParamDTO
     * @return
     * @throws Exception
     */
    Result<List<String>> cli(PingParamDTO pingParamDTO, HttpServletRequest request) throws Exception;

    /**
     * 新增cli链接
     *
     * @param cliConnection
     * @return
     */
    Result<CliConnection> addCliConnection(CliConnection cliConnection);

    /**
     * 修改cli链接
     *
     * @param cliConnection
     * @return
     */
    Result<Void> updateCliConnection(CliConnection cliConnection);

    /**
     * 删除cli链接
     *
     * @param id
     * @return
     */
    Result<Void> deleteCliConnection(String id);

    /**
     * 查询cli链接
     *
     * @return
     */
    Result<List<CliConnection>> queryCliConnections();

}
