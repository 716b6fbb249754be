/*
 * Stores and queries monthly wireless-client records in a PostgreSQL table whose rows hold a JSON
 * "document" column, handing generic inserts and deletes to the inherited base class. The query
 * methods share one pattern: they collect optional filters into a map keyed by field name and
 * operator, let SqlConditionBuilder turn the map into a where clause with positional parameters,
 * and then order or group on fields read out of the document. Time bounds are formatted as text
 * with milliseconds and a zone offset, so they are compared against createTime as strings. Each
 * call builds its own formatter and condition map, so calls share no state.
 */
package com.drarano.dview8.database.repository.wireless.postgresdb;

import com.drarano.dview8.common.model.monitor.WirelessClientMonth;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.wireless.WirelessClientMonthPersistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class WirelessClientMonthPostgresDB extends DViewPersistencePostgresDB<WirelessClientMonth, String> implements WirelessClientMonthPersistence {

    @Override
    public void removeByDate(Date removeDate) {
        // Removal by time is left entirely to the base class's createTime handling.
        super.deleteByCreateTime(removeDate);
    }

    @Override
    public List<WirelessClientMonth> selectClientMonthsByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        // SimpleDateFormat is not thread-safe, so each call creates its own rather than sharing
        // one across concurrent callers of this Spring component.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        // 构建查询条件
        Map<String[], Object> conditions = new HashMap<>();
        // An empty or null device id adds no device filter, so only the time bounds (if any)
        // restrict the rows.
        if (!Utils.isEmpty(deviceId)) {
            conditions.put(new String[]{"deviceId", "equal"}, deviceId);
        }
        if (startTime != null) {
            // The "XXX" pattern writes a UTC offset as "Z" and others as, for example, "+08:00",
            // so a bound only lines up with stored values written with the same offset.
            conditions.put(new String[]{"createTime", "greaterEqual"}, sdf1.format(startTime));
        }
        if (endTime != null) {
            conditions.put(new String[]{"createTime", "lessEqual"}, sdf1.format(endTime));
        }

        // 构建 SQL 查询语句
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);
        String whereClause = conditionBuilder.getWhereClause();
        Object[] parameters = conditionBuilder.getParameters();
        // Sorting uses the text value of createTime, so the order is chronological only while
        // every stored string has this fixed-width format and the same offset.
        String strSql = " SELECT document FROM DView8_WirelessClient_Month " + whereClause + " ORDER BY document ->> 'createTime' ASC ";

        // 执行查询
        return executeQuery(new ArrayList<>(), strSql, parameters);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // An empty or null list returns 0 before any SQL is built, so an "in" condition with no
        // values never reaches the builder.
        if(Utils.isEmpty(deviceIds)){ // 条件为空时直接返回
            return 0;
        }
        // 构建查询条件
        Map<String[], Object> conditions = new HashMap<>();
        // The whole list is passed as the value of a single "in" condition.
        conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        // 创建 SqlConditionBuilder 并添加条件
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);
        // 返回删除数量
        return super.deleteByCondition(conditionBuilder.getWhereClause(),conditionBuilder.getParameters());
    }

    @Override
    public List<WirelessClientMonth> selectClientDaysByDeviceIdAndTime(List<String> deviceId, Date startTime, Date endTime, String... fields) {
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<>();
        if (!Utils.isEmpty(deviceId)) {
            conditions.put(new String[]{"deviceId", "in"}, deviceId);
        }
        if (startTime != null) {
            conditions.put(new String[]{"createTime", "greaterEqual"}, sdf1.format(startTime));
        }
        if (endTime != null) {
            conditions.put(new String[]{"createTime", "lessEqual"}, sdf1.format(endTime));
        }

        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);
        String whereClause = conditionBuilder.getWhereClause();
        Object[] parameters = conditionBuilder.getParameters();
        String strSql = " SELECT document FROM DView8_WirelessClient_Month  " + whereClause + " ORDER BY document ->> 'createTime' ASC ";

        // 需要返回指定的字段
        List<String> fieldList = new ArrayList<>();
        // The varargs are copied into a list for executeQuery; if no fields are passed, the list
        // is empty.
        for (String field : fields) {
            fieldList.add(field);
        }
        return executeQuery(fieldList, strSql, parameters);
    }

    @Override
    public List<Map<String, Object>> countMonthWirlessTopN(List<String> deviceId, Integer topNum, Boolean desc, Date startTime, Date endTime) {
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<>();
        if (!Utils.isEmpty(deviceId)) {
            conditions.put(new String[]{"deviceId", "in"}, deviceId);
        }
        if (startTime != null) {
            conditions.put(new String[]{"createTime", "greaterEqual"}, sdf1.format(startTime));
        }
        if (endTime != null) {
            conditions.put(new String[]{"createTime", "lessEqual"}, sdf1.format(endTime));
        }
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);
        String whereClause = conditionBuilder.getWhereClause();
        Object[] parameters = conditionBuilder.getParameters();
        // The query averages each device's monthly authenticatedClientsCountAvg values; for
        // example, months of 10 and 20 give devicesNum 15. The order is ascending only when desc
        // is exactly FALSE, so a null desc sorts descending. topNum is appended as text, and a
        // null gives "LIMIT null", which PostgreSQL treats as no limit.
        String strSql = " SELECT AVG(CAST(document ->> 'authenticatedClientsCountAvg' AS DECIMAL)) AS devicesNum ,document ->> 'deviceId' deviceId  FROM DView8_WirelessClient_Month " + whereClause + " GROUP BY document ->> 'deviceId'  ORDER BY devicesNum " + (Boolean.FALSE.equals(desc) ? "ASC" : "DESC") + "  LIMIT " + topNum;
        List<Map<String, Object>> resultList = new ArrayList<>();
        try (Connection conn = getPostgresConnectionObj().getConn();
             PreparedStatement statement = conn.prepareStatement(strSql)) {
            // Parameters are bound 1-based in the order the builder returned them, which must
            // match the placeholder order in whereClause.
            for (int i = 0; i < parameters.length; i++) {
                statement.setObject(i + 1, parameters[i]);
            }
            // 执行查询
            ResultSet resultSet = statement.executeQuery();
            // 处理查询结果
            while (resultSet.next()) {
                Map<String, Object> map = new HashMap<>();
                // The average is read as a string, so callers get the decimal as text and must
                // parse it themselves.
                map.put("devicesNum", resultSet.getString("devicesNum"));
                map.put("deviceId", resultSet.getString("deviceId"));
                resultList.add(map);
            }

        } catch (SQLException e) {
            // The exception is rethrown unchecked, so callers can tell a failed query from no
            // data.
            throw new RuntimeException(e);
        }
        return resultList;
    }


    @Override
    public void adds(List<WirelessClientMonth> addCollection) {
        // Batch insertion is left entirely to the inherited batchInsert.
        batchInsert(addCollection);
    }


}
