/*
 * Reads and writes monthly per-port traffic records kept as JSON documents in the
 * DView8_PortTraffic_Month table, filtering on the document fields deviceId, ifIndex and
 * createTime. Most queries fill a map of field-and-comparison keys to values, hand it to
 * SqlConditionBuilder, and join the WHERE clause and parameter array it returns to their own
 * SELECT text. Plain row lookups go through the inherited executeQuery. The aggregate queries open
 * their own connection, bind parameters in placeholder order and turn each grouped row into a
 * PortTrafficMonth by hand. Deletes, inserts and updates are passed to inherited base-class
 * methods.
 */
package com.drarano.dview8.database.repository.statistics.postgresdb;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.monitor.PortTrafficMonth;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.statistics.PortTrafficMonthPersistence;
import com.google.gson.Gson;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Spring component that implements PortTrafficMonthPersistence on top of the Postgres document
 * persistence base, with String record ids.
 */
@Component
public class PortTrafficMonthPostgresDB extends DViewPersistencePostgresDB<PortTrafficMonth, String> implements PortTrafficMonthPersistence {

    @Override
    public void removeByDate(Date createTime) {
        // Passes the date straight to the inherited deleteByCreateTime.
        super.deleteByCreateTime(createTime);
    }

    @Override
    public List<PortTrafficMonth> selectPortDertail(String deviceId,int ifIndex,Date startTime,Date endTime) {
        // Bounds are sent to the condition builder as strings with milliseconds and a zone offset,
        // not as Date objects.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        
        // Each key is a new array, and Java arrays hash by identity. So the two createTime bounds
        // stay separate entries even though they share a field name.
        Map<String[], Object> statement = new HashMap<>();
        if(!Utils.isEmpty(deviceId)){
            statement.put(new String[]{"deviceId", "equal"}, deviceId);//带中括号的参数，前面为字段名，后面为比较动作
        }
        // An ifIndex of zero or less adds no port filter, so every port of the device is returned.
        if(ifIndex>0){
            statement.put(new String[]{"ifIndex", "equal"}, ifIndex);
        }
        if(startTime!=null){
            statement.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTime));
        }
        if(endTime!=null){
            statement.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTime));
        }
        SqlConditionBuilder sqlBuilder = new SqlConditionBuilder();
        sqlBuilder.addConditions(statement);
        String sqlCondition = sqlBuilder.getWhereClause();// 获取WHERE子句

        Object[] params = sqlBuilder.getParameters();// 获取参数数组
        // document ->> yields text, so rows are sorted by the createTime string rather than by a
        // timestamp value.
        String sql = " SELECT document FROM DView8_PortTraffic_Month " + sqlCondition + " ORDER BY document ->> 'createTime' ASC";
        // The empty list is the field-name argument, where the filtered queryPortTraffic overload
        // passes the requested names.
        return executeQuery(new ArrayList<>(), sql,params);
    }
    @Override
    public List<PortTrafficMonth> selectPortDertail(String deviceId,List<Integer> ifIndexs,Date startTime,Date endTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        
        Map<String[], Object> statement = new HashMap<>();
        if(!Utils.isEmpty(deviceId)){
            statement.put(new String[]{"deviceId", "equal"}, deviceId);//带中括号的参数，前面为字段名，后面为比较动作
        }
        // A null or empty list adds no port filter, like a non-positive index in the single-port
        // overload.
        if(!Utils.isEmpty(ifIndexs)){
            statement.put(new String[]{"ifIndex", "in"}, ifIndexs);
        }
        if(startTime!=null){
            statement.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTime));
        }
        if(endTime!=null){
            statement.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTime));
        }
        SqlConditionBuilder sqlBuilder = new SqlConditionBuilder();
        sqlBuilder.addConditions(statement);
        String sqlCondition = sqlBuilder.getWhereClause();// 获取WHERE子句

        Object[] params = sqlBuilder.getParameters();// 获取参数数组
        String sql = " SELECT document FROM DView8_PortTraffic_Month " + sqlCondition + " ORDER BY document ->> 'createTime' ASC";
        return executeQuery(new ArrayList<>(), sql,params);
    }
    @Override
    public void deleteByDeviceIds(List<String> deviceId) {
        Map<String[], Object> statement = new HashMap<>();
        // The device list is the only condition, so the delete is limited to documents whose
        // deviceId is in it.
        statement.put(new String[]{"deviceId", "in"}, deviceId);

        SqlConditionBuilder sqlBuilder = new SqlConditionBuilder();
        sqlBuilder.addConditions(statement);
    
        deleteByCondition(sqlBuilder.getWhereClause(), sqlBuilder.getParameters());
    }
    @Override
    public void addDevicePortTrafficMonths(List<PortTrafficMonth> portTrafficMonths){
        // Hands the whole list to the inherited batchInsert.
        super.batchInsert(portTrafficMonths);
    }
    @Override
    public void removeMigrationData() {
        // ~* is a case-insensitive regex match, so a deviceId such as "000000-abc-000000", which
        // starts and ends with that six-zero group, is selected.
        String sql = " SELECT document FROM DView8_PortTraffic_Month "
        + " WHERE document ->> 'deviceId' ~* '^000000-.*?-000000$'";
        List<PortTrafficMonth> portTrafficMonths = executeQuery(new ArrayList<>(), sql);
        for (PortTrafficMonth portTrafficMonth : portTrafficMonths) {
            // Each match is removed by its trafficId in a separate delete call, one per matched
            // document.
            super.deleteById(portTrafficMonth.getTrafficId());
        }
    }
    @Override
    public List<PortTrafficMonth> queryPortTraffic(List<String> deviceIds, Date startTime, Date endTime,
            String... fields) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> statement = new HashMap<>();
        
        // Unlike the other filters, the device list is added with no empty check.
        statement.put(new String[]{"deviceId", "in"}, deviceIds);

        if(startTime!=null){
            statement.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTime));
        }
        if(endTime!=null){
            statement.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTime));
        }
        SqlConditionBuilder sqlBuilder = new SqlConditionBuilder();
        sqlBuilder.addConditions(statement);
        String sqlCondition = sqlBuilder.getWhereClause();// 获取WHERE子句

        Object[] params = sqlBuilder.getParameters();// 获取参数数组
        String sqlColumns = "";
        List<Object> columnParams = new ArrayList<>();
        // fields[0] names the key that receives deviceId in each result. fields[1] and, if
        // present, fields[2] are document keys whose numeric values are summed per device. Each
        // sum is aliased to its own quoted key name.
        if(fields.length>=3){
            sqlColumns += " SUM(CAST(document ->> CAST(? AS TEXT) AS DECIMAL)) AS "+quoteIdentifier(fields[1])+",";
            sqlColumns += "SUM(CAST(document ->> CAST(? AS TEXT) AS DECIMAL)) AS "+quoteIdentifier(fields[2]);
            columnParams.add(fields[1]);
            columnParams.add(fields[2]);
        }else if(fields.length>=2){
            sqlColumns += " SUM(CAST(document ->> CAST(? AS TEXT) AS DECIMAL)) AS "+quoteIdentifier(fields[1]);
            columnParams.add(fields[1]);
        }else{
            // With fewer than two field names there is nothing to sum, so an empty list is
            // returned without querying.
            return new ArrayList<>();
        }
        // The column placeholders appear in the SELECT list, before the WHERE placeholders, so
        // their keys must be bound first. For fields {"id","a","b"} and one device, the bind order
        // is a, b, then the device id and any date strings.
        List<Object> allParams = new ArrayList<>(columnParams);
        allParams.addAll(Arrays.asList(params));
    
        String sql = "SELECT document ->> 'deviceId' deviceId,"+sqlColumns+" FROM DView8_PortTraffic_Month " + sqlCondition +"GROUP BY document ->> 'deviceId' ";
        List<PortTrafficMonth> trafficMonths = new ArrayList<>();
        
        // The connection and statement are closed by try-with-resources. On SQLException the trace
        // is printed and whatever rows were already mapped are returned, possibly none.
        try (Connection conn = getPostgresConnectionObj().getConn()) {  // 获取数据库连接
            try (PreparedStatement pstmt = conn.prepareStatement(sql)) {

                // 设置参数
                for (int i = 0; i < allParams.size(); i++) {
                    pstmt.setObject(i + 1, allParams.get(i));
                }
                ResultSet resultSet = pstmt.executeQuery();
                while (resultSet.next()) {
                    JSONObject obj = new JSONObject();
                    // Result columns are read by position. Column 1 is the grouped deviceId, so
                    // fields[0] gets the device id and fields[1] and fields[2] get the sums in
                    // select order.
                    for (int i = 0; i < fields.length; i++) {
                        String field = fields[i];
                        obj.put(field, resultSet.getString(i+1));
                    }
                    // trafficId is filled with the device id, since a grouped row has no single
                    // record id.
                    obj.put("trafficId", resultSet.getString("deviceId"));
                    Gson gson = new Gson();
                    // The row is rebuilt as JSON and parsed by Gson, so the sums land in the
                    // PortTrafficMonth properties whose names match the requested fields.
                    trafficMonths.add(gson.fromJson(obj.toString(), PortTrafficMonth.class));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } 
        return trafficMonths;
    }
    private static String quoteIdentifier(String name) {
        // Wraps the name in double quotes and doubles any quote inside it, so a"b becomes "a""b".
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    @Override
    public void updatePortErrorPackage(String targetId,Integer ifIndex,Date createTime,double inErrors,double outErrors) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> statement = new HashMap<>();
        // Device and port are always matched. createTime is matched exactly only when given.
        statement.put(new String[]{"deviceId", "equal"}, targetId);//带中括号的参数，前面为字段名，后面为比较动作
        statement.put(new String[]{"ifIndex", "equal"}, ifIndex);
        if(createTime!=null){
            statement.put(new String[]{"createTime", "equal"}, sdf.format(createTime));
        }
        SqlConditionBuilder sqlBuilder = new SqlConditionBuilder();
        sqlBuilder.addConditions(statement);
        String sqlCondition = sqlBuilder.getWhereClause();// 获取WHERE子句

        Object[] params = sqlBuilder.getParameters();// 获取参数数组
        String sql = " SELECT document FROM DView8_PortTraffic_Month " + sqlCondition;
        // The query has no ORDER BY, so which matching row comes first is up to the database.
        List<PortTrafficMonth> portTrafficMonths = executeQuery(new ArrayList<>(), sql,params);
        if(portTrafficMonths.size()==0){
            // When no document matches, nothing is updated and no record is created.
            return;
        }else{
            Map<String, Object> updateMap = new HashMap<>();
            updateMap.put("ifInErrorsSum", inErrors);
            updateMap.put("ifOutErrorsSum", outErrors);
            // Only the first matching document gets the two error sums. Any other matches are left
            // as they are.
            super.updateById(portTrafficMonths.get(0).getTrafficId(), updateMap);
        }
    }
    @Override
    public List<PortTrafficMonth> queryPortTraffic(Map<String,List<String>> ifIndexs, Date startTime, Date endTime,
            String... fields) {
        // This copy of the requested field names is passed to executeQuery along with the
        // statement.
        List<String> filelds = new ArrayList<>();
        for (String field : fields) {
            filelds.add(field);
        }
        String iframeCondition = "";
        // 设备与端口条件的参数，按占位符顺序排列
        List<Object> iframeParams = new ArrayList<>();
        if (!Utils.isEmpty(ifIndexs)) {
            for (String deviceId : ifIndexs.keySet()) {
                String ifIndexCondition = "";
                List<Object> ifIndexParams = new ArrayList<>();
                for (String ifIndex : ifIndexs.get(deviceId)) {
                    ifIndexCondition = ifIndexCondition + ",?";
                    // Port numbers are bound as strings because document ->> returns text, so the
                    // IN list compares text to text.
                    ifIndexParams.add(ifIndex.toString());
                }
                // substring(1) drops the leading comma. For {"A":["1","2"]} this adds "OR (
                // document ->> 'deviceId' = ? AND document ->> 'ifIndex' IN (?,?) )" and the
                // parameters A, 1, 2, in placeholder order. An empty port list matches every port
                // of the device.
                iframeCondition = iframeCondition + "OR ( document ->> 'deviceId' = ? " + (ifIndexCondition.isEmpty() ? "" : "AND document ->> 'ifIndex' IN (" + ifIndexCondition.substring(1) + ") ") + ")";
                iframeParams.add(deviceId);
                iframeParams.addAll(ifIndexParams);
            }
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> statement = new HashMap<>();
        if(startTime!=null){
            statement.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTime));
        }
        if(endTime!=null){
            statement.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTime));
        }
        SqlConditionBuilder sqlBuilder = new SqlConditionBuilder();
        sqlBuilder.addConditions(statement);
        String sqlCondition = sqlBuilder.getWhereClause();// 获取WHERE子句

        Object[] params = sqlBuilder.getParameters();// 获取参数数组
        List<Object> allParams = new ArrayList<>(Arrays.asList(params));
        allParams.addAll(iframeParams);
        // substring(2) drops the leading "OR" of the first device group. The date parameters go
        // before the device and port parameters because their placeholders come first in the
        // statement. An empty or null port map adds no port filter.
        String sql = " SELECT document FROM DView8_PortTraffic_Month " + sqlCondition + (iframeCondition.isEmpty() ? "" : "AND ("+iframeCondition.substring(2)+")") + " ORDER BY document ->> 'createTime'";
        // The parameters go in the order the date placeholders and then the device and port
        // placeholders appear.
        return executeQuery(filelds, sql,allParams.toArray());
    }

    @Override
    public List<PortTrafficMonth> queryTxTopN(List<String> deviceIds, Integer count,Boolean isDesc, Date startTime, Date endTime){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> statement = new HashMap<>();
        // An empty or null device list adds no device filter, so ports of all devices are ranked.
        if (!Utils.isEmpty(deviceIds)) {
            statement.put(new String[]{"deviceId", "in"}, deviceIds);
        }
        if(startTime!=null){
            statement.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTime));
        }
        if(endTime!=null){
            statement.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTime));
        }
        SqlConditionBuilder sqlBuilder = new SqlConditionBuilder();
        sqlBuilder.addConditions(statement);
        String sqlCondition = sqlBuilder.getWhereClause();// 获取WHERE子句
        
        Object[] params = sqlBuilder.getParameters();// 获取参数数组
        List<PortTrafficMonth> trafficMonths = new ArrayList<>();
    
        String sort = "DESC";
        // DESC is the default; only an isDesc of false switches to ASC.
        if(!isDesc){
            sort = "ASC";
        }
        // Rows are grouped per device and port and ranked by summed outbound octets. count is put
        // into the LIMIT clause as text, not as a bound parameter.
        String sql = " SELECT SUM(CAST(document ->> 'ifOutOctetsSum' AS DECIMAL)) AS ifOutOctetsSum, SUM(CAST(document ->> 'ifInOctetsSum' AS DECIMAL)) AS ifInOctetsSum,"+
                " document ->> 'deviceId' deviceId, document ->> 'ifIndex' ifIndex "+
                " FROM DView8_PortTraffic_Month "+ sqlCondition +
                " GROUP BY document ->> 'deviceId', document ->> 'ifIndex' "+
                " ORDER BY ifOutOctetsSum "+sort+" LIMIT "+count;
        try (Connection conn = getPostgresConnectionObj().getConn()) {  // 获取数据库连接
            
            try (PreparedStatement pstmt = conn.prepareStatement(sql)) {

                // 设置参数
                for (int i = 0; i < params.length; i++) {
                    // Only the WHERE parameters are bound here, because the SELECT list has no
                    // placeholders.
                    pstmt.setObject(i + 1, params[i]);
                }
                ResultSet resultSet = pstmt.executeQuery();
                while (resultSet.next()) {
                    // getInt reads the ifIndex text column as an integer. Of the two sums
                    // selected, only the outbound one is copied into the result.
                    PortTrafficMonth trafficMonth = new PortTrafficMonth();
                    trafficMonth.setDeviceId(resultSet.getString("deviceId"));
                    trafficMonth.setIfIndex(resultSet.getInt("ifIndex"));
                    trafficMonth.setIfOutOctetsSum(resultSet.getDouble("ifOutOctetsSum"));
                    trafficMonths.add(trafficMonth);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } 
        return trafficMonths;
    }

    @Override
    public List<PortTrafficMonth> queryRxTopN(List<String> deviceIds, Integer count,Boolean isDesc, Date startTime, Date endTime){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> statement = new HashMap<>();
        if (!Utils.isEmpty(deviceIds)) {
            statement.put(new String[]{"deviceId", "in"}, deviceIds);
        }
        if(startTime!=null){
            statement.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTime));
        }
        if(endTime!=null){
            statement.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTime));
        }
        SqlConditionBuilder sqlBuilder = new SqlConditionBuilder();
        sqlBuilder.addConditions(statement);
        String sqlCondition = sqlBuilder.getWhereClause();// 获取WHERE子句

        Object[] params = sqlBuilder.getParameters();// 获取参数数组
        List<PortTrafficMonth> trafficMonths = new ArrayList<>();
    
        String sort = "DESC";
        if(!isDesc){
            sort = "ASC";
        }
        // Ports are ranked by inbound octet sum, and both inbound and outbound sums are returned
        // for each device and port. DESC is used unless isDesc is false.
        String sql = " SELECT SUM(CAST(document ->> 'ifOutOctetsSum' AS DECIMAL)) AS ifOutOctetsSum, SUM(CAST(document ->> 'ifInOctetsSum' AS DECIMAL)) AS ifInOctetsSum,"+
                " document ->> 'deviceId' deviceId, document ->> 'ifIndex' ifIndex "+
                " FROM DView8_PortTraffic_Month "+ sqlCondition +
                " GROUP BY document ->> 'deviceId', document ->> 'ifIndex' "+
                " ORDER BY ifInOctetsSum "+sort+" LIMIT "+count;
        // The connection and statement are closed by try-with-resources. On SQLException the trace
        // is printed and the rows mapped so far are returned.
        try (Connection conn = getPostgresConnectionObj().getConn()) {  // 获取数据库连接
            
            try (PreparedStatement pstmt = conn.prepareStatement(sql)) {

                // 设置参数
                for (int i = 0; i < params.length; i++) {
                    // Parameters are bound from 1 in the order the builder returned them, matching
                    // the WHERE placeholders.
                    pstmt.setObject(i + 1, params[i]);
                }
                ResultSet resultSet = pstmt.executeQuery();
                while (resultSet.next()) {
                    // Each grouped row becomes a new PortTrafficMonth carrying the device, the
                    // port and both octet sums. Other properties keep their defaults.
                    PortTrafficMonth trafficMonth = new PortTrafficMonth();
                    trafficMonth.setDeviceId(resultSet.getString("deviceId"));
                    trafficMonth.setIfIndex(resultSet.getInt("ifIndex"));
                    trafficMonth.setIfOutOctetsSum(resultSet.getDouble("ifOutOctetsSum"));
                    trafficMonth.setIfInOctetsSum(resultSet.getDouble("ifInOctetsSum"));
                    trafficMonths.add(trafficMonth);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } 
        return trafficMonths;
    }
}
