/*
 * Stores core server records as JSON documents in the DView8_CoreServer table, on top of the
 * generic PostgreSQL persistence base that supplies insert, selectById, updateById, count and
 * executeQuery. Filtered reads build a map whose keys are {field, operator} pairs, such as
 * {"ip","regex"}. They hand that map to SqlConditionBuilder, which yields a WHERE clause and the
 * matching parameter array, and the SQL text is then assembled around that clause. The paged list
 * and its count build identical filters, as do the condition-based select and its count, so totals
 * match the listed rows. selectCoreServerByConditions runs its own JDBC loop and decodes each
 * document with Gson.
 */
package com.drarano.dview8.database.repository.coreserver.postgresdb;

import com.drarano.dview8.common.dto.monitor.ServiceInfoDto;
import com.drarano.dview8.common.model.server.CoreServer;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.coreserver.CoreServerPersistence;
import com.google.gson.Gson;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class CoreServerPostgresDB extends DViewPersistencePostgresDB<CoreServer,String> implements CoreServerPersistence {


    @Override
    public List<CoreServer> queryAllCoreServer(String... columnNames) {
        // Passes the varargs array straight to queryFields, so a call with no column names passes
        // an empty array.
        return super.queryFields(columnNames);
    }

    @Override
    public CoreServer queryCoreServerById(String serverId) {
        return super.selectById(serverId);
    }

    @Override
    public void saveCoreServer(CoreServer coreServer) {
        super.insert(coreServer);
    }

    @Override
    public void modifyBasicInfo(CoreServer coreServer) {
        // Only the keys put into this map are handed to updateById. Status, isOnline, ip and port
        // are added only when present, while serverName and location are always added, even when
        // they are null.
        Map<String, Object> set = new HashMap<>();
        // Status
        if (!Utils.isEmpty(coreServer.getStatus())) {
            set.put("status", coreServer.getStatus());
        }
        // isOnline
        if (coreServer.getIsOnline() != null) {
            set.put("isOnline", coreServer.getIsOnline());
        }
        // serverName
        set.put("serverName",coreServer.getServerName());
        // 物理位置
        set.put("location",coreServer.getLocation());
        // ip ipAlias赋值
        if (!Utils.isEmpty(coreServer.getIp())) {
            set.put("ip", coreServer.getIp());
            // ipAlias is derived from the same ip through IpUtils.formatIp2Ipv6NoColon and written
            // together with it, so the two stay in step. The paged query sorts by ipAlias whenever
            // it is asked to sort by ip.
            set.put("ipAlias", IpUtils.formatIp2Ipv6NoColon(coreServer.getIp()));
        }
        // port
        if (coreServer.getPort() != null) {
            set.put("port",coreServer.getPort());
        }

        // 执行
        this.updateById(coreServer.getServerId(), set);
    }

    @Override
    public List<CoreServer> queryCoreServerWithPage(CoreServer coreServer, Integer page, Integer rows, Map<String, String> sort) {
        // A null coreServer leaves this map empty, so no filter entries reach the builder.
        Map<String[], Object> where = new HashMap<>();
        // The free-text fields ip, location, osName, serverName and sysDescription use the regex
        // operator. serverId, isOnline, port and status use equal.
        if (coreServer != null) {
            // 主机ID
            if (!Utils.isEmpty(coreServer.getServerId())) {
                where.put(new String[]{"serverId", "equal"}, coreServer.getServerId());
            }
            // isOnline
            if (coreServer.getIsOnline() != null) {
                where.put(new String[]{"isOnline","equal"}, coreServer.getIsOnline());
            }
            // IP地址
            if (!Utils.isEmpty(coreServer.getIp())) {
                where.put(new String[]{"ip","regex"}, coreServer.getIp());
            }
            // 设备位置
            if (!Utils.isEmpty(coreServer.getLocation())) {
                where.put(new String[]{"location","regex"}, coreServer.getLocation());
            }
            // 操作系统
            if (!Utils.isEmpty(coreServer.getOsName())) {
                where.put(new String[]{"osName","regex"}, coreServer.getOsName());
            }
            // port
            if (coreServer.getPort() != null) {
                where.put(new String[]{"port","equal"}, coreServer.getPort());
            }
            // serverName
            if (!Utils.isEmpty(coreServer.getServerName())) {
                where.put(new String[]{"serverName","regex"}, coreServer.getServerName());
            }
            // status
            if (!Utils.isEmpty(coreServer.getStatus())) {
                where.put(new String[]{"status","equal"}, coreServer.getStatus());
            }
            // sysDescription
            if (!Utils.isEmpty(coreServer.getSysDescription())) {
                where.put(new String[]{"sysDescription","regex"}, coreServer.getSysDescription());
            }
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(where);
        String whereClause = builder.getWhereClause();
        Object[] parameterValues = builder.getParameters();

        // 处理sort
        if(!Utils.isEmpty(sort)) {
            // A sort on ip is rewritten as a sort on ipAlias with the same direction value. This
            // changes the caller's map in place, so afterwards the caller sees ipAlias instead of
            // ip.
            if (sort.containsKey("ip")) {
                sort.put("ipAlias", sort.get("ip"));
                sort.remove("ip");
            }
        }
        // The string from sqlSortString, built from sort, page and rows, is appended directly
        // after the WHERE clause.
        String sortSql = sqlSortString(sort,page,rows);
        String sql = "SELECT document " +
                " FROM DView8_CoreServer " + whereClause + sortSql;

        return executeQuery(new ArrayList<>(),sql,parameterValues);
    }

    @Override
    public long countCoreServerWithPage(CoreServer coreServer) {
        // Builds exactly the same filter map as queryCoreServerWithPage. A change to the
        // conditions in one method must be copied to the other, or the total will not match the
        // listed rows.
        Map<String[], Object> where = new HashMap<>();
        if (coreServer != null) {
            // 主机ID
            if (!Utils.isEmpty(coreServer.getServerId())) {
                where.put(new String[]{"serverId", "equal"}, coreServer.getServerId());
            }
            // isOnline
            if (coreServer.getIsOnline() != null) {
                where.put(new String[]{"isOnline","equal"}, coreServer.getIsOnline());
            }
            // IP地址
            if (!Utils.isEmpty(coreServer.getIp())) {
                where.put(new String[]{"ip","regex"}, coreServer.getIp());
            }
            // 设备位置
            if (!Utils.isEmpty(coreServer.getLocation())) {
                where.put(new String[]{"location","regex"}, coreServer.getLocation());
            }
            // 操作系统
            if (!Utils.isEmpty(coreServer.getOsName())) {
                where.put(new String[]{"osName","regex"}, coreServer.getOsName());
            }
            // port
            if (coreServer.getPort() != null) {
                where.put(new String[]{"port","equal"}, coreServer.getPort());
            }
            // serverName
            if (!Utils.isEmpty(coreServer.getServerName())) {
                where.put(new String[]{"serverName","regex"}, coreServer.getServerName());
            }
            // status
            if (!Utils.isEmpty(coreServer.getStatus())) {
                where.put(new String[]{"status","equal"}, coreServer.getStatus());
            }
            // sysDescription
            if (!Utils.isEmpty(coreServer.getSysDescription())) {
                where.put(new String[]{"sysDescription","regex"}, coreServer.getSysDescription());
            }
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(where);
        String whereClause = builder.getWhereClause();
        Object[] parameterValues = builder.getParameters();


        String sql = "SELECT count(*) " +
                " FROM DView8_CoreServer " + whereClause;

        return this.count(sql,parameterValues);
    }

    /**
     * Mirrors the filters of selectCoreServerByConditions, so the result is the total for that
     * paged list.
     */
    @Override
    public Long countCoreServerByConditions(ServiceInfoDto dto) {

        // The serverId "in" condition is always added from dto.getIds(), while every other filter
        // is added only when set. Name, ip and location match by regex; port and status match by
        // equality.
        Map<String[], Object> where = new HashMap<>();

        where.put(new String[]{"serverId","in"},dto.getIds());
        if(!Utils.isEmpty(dto.getName())){
            where.put(new String[]{"serverName","regex"},dto.getName());
        }
        if(!Utils.isEmpty(dto.getIp())){
            where.put(new String[]{"ip","regex"},dto.getIp());
        }
        if(null != dto.getPort()){
            where.put(new String[]{"port","equal"},dto.getPort());
        }
        if(!Utils.isEmpty(dto.getStatus())){
            where.put(new String[]{"status","equal"},dto.getStatus());
        }
        if(!Utils.isEmpty(dto.getLocation())){
            where.put(new String[]{"location","regex"},dto.getLocation());
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(where);
        String whereClause = builder.getWhereClause();
        Object[] parameterValues = builder.getParameters();

        String sql = "SELECT count(*) " +
                " FROM DView8_CoreServer " + whereClause;

        return this.count(sql,parameterValues);
    }

    @Override
    public List<CoreServer> selectCoreServerByConditions(ServiceInfoDto dto, Integer page,Integer rows, Integer isEs) {
        Map<String[], Object> where = new HashMap<>();

        where.put(new String[]{"serverId","in"},dto.getIds());
        if(!Utils.isEmpty(dto.getName())){
            where.put(new String[]{"serverName","regex"},dto.getName());
        }
        if(!Utils.isEmpty(dto.getIp())){
            where.put(new String[]{"ip","regex"},dto.getIp());
        }
        if(null != dto.getPort()){
            where.put(new String[]{"port","equal"},dto.getPort());
        }
        if(!Utils.isEmpty(dto.getStatus())){
            where.put(new String[]{"status","equal"},dto.getStatus());
        }
        if(!Utils.isEmpty(dto.getLocation())){
            where.put(new String[]{"location","regex"},dto.getLocation());
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(where);
        String whereClause = builder.getWhereClause();
        Object[] parameterValues = builder.getParameters();

        // LIMIT and OFFSET are bound as the last two parameters, after the builder's parameters,
        // so their placeholder positions depend on how many conditions the builder emitted.
        String sql = " SELECT document " +
                "FROM DView8_CoreServer "+
                whereClause+
                " LIMIT ? "+
                " OFFSET ? ";

        List<Object> params = new ArrayList<>(Arrays.asList(parameterValues));
        params.add(rows);
        // page is 1-based: page 3 with rows 20 gives LIMIT 20 OFFSET 40. Both page and rows must
        // be non-null, because they are unboxed here.
        params.add((page-1)*rows);
        parameterValues = params.toArray();

        List<CoreServer> list = new ArrayList<>();
        try (Connection conn = this.getPostgresConnectionObj().getConn();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            // JDBC parameter indexes start at 1, hence index + 1.
            for (int index = 0; index < parameterValues.length; index++) {
                ps.setObject(index + 1, parameterValues[index]);
            }
            if(isEs!= null && isEs>0){
                ps.setInt(parameterValues.length,isEs);
            }

            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    String jsonstring = rs.getString(1);
                    // Each row's JSON text is mapped by Gson onto CoreServer fields of the same
                    // names.
                    Gson gson = new Gson();
                    CoreServer obj = gson.fromJson(jsonstring,CoreServer.class);
                    list.add(obj);
                }
            }
        }
        catch (SQLException e) {
            // 处理数据库相关异常
            e.printStackTrace();
        }
        // On a SQLException the trace is printed and the rows read so far are returned, so to the
        // caller an error looks like a short or empty page.
        return list;

    }


    @Override
    public void modifyCoreServer(CoreServer coreServer) {
        // 更新数据库
        Map<String, Object> data = super.bean2Map(coreServer);
        // Unlike modifyBasicInfo, this writes every property that bean2Map extracts from the bean,
        // keyed by serverId.
        super.updateById(coreServer.getServerId(),data);
    }

    @Override
    public void refreshCoreServer(String serverId, Date sqlDateTime) {
        Map<String, Object> set = new HashMap<>();
        // Only updateTime goes into the update map, with the given Date as its value.
        set.put("updateTime", sqlDateTime);
        // 执行
        super.updateById(serverId, set);
    }


}
