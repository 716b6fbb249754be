/*
 * Stores and removes monthly custom-monitor rows in the PostgreSQL table
 * DView8_CustomMonitorData_Month, whose fields live in a JSON document column. Most methods turn
 * their arguments into a map from {field, operator} keys to values. They hand that map to
 * SqlConditionBuilder and pass the resulting WHERE clause and parameter array to the inherited
 * deleteByCondition or executeQuery. groupByDevAndCategoryId instead opens its own JDBC connection
 * to read the distinct device and category pairs. The class holds no fields of its own, and
 * connection handling comes from DViewPersistencePostgresDB.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.CustomMonitorDataMonth;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.CustomMonitorDataMonthPersistence;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class CustomMonitorDataMonthPostgresDB extends DViewPersistencePostgresDB<CustomMonitorDataMonth, String> implements
        CustomMonitorDataMonthPersistence {
    @Override
    public void removeByDate(Date date) {
        // Age-based cleanup is handed to the inherited deleteByCreateTime, with no filtering added
        // here.
        super.deleteByCreateTime(date);
    }

    /**
     * 按设备ID删除
     */
    @Override
    public long deleteByDeviceIds(List<String> devIds) {
        // An empty device list returns 0 before any SQL is built, so no delete with an empty IN
        // list is issued.
        if(Utils.isEmpty(devIds)) return 0;
        // Keys are new String[] pairs of field name and operator. Arrays use identity equality, so
        // every put adds its own entry, even for the same field.
        Map<String[], Object> dataMap = new HashMap<>();
        dataMap.put(new String[]{"deviceId", "in"}, devIds);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(dataMap);
        return deleteByCondition(sqlConditionBuilder.getWhereClause(), sqlConditionBuilder.getParameters());
    }

    /**
     * 按设备ID和分类ID删除
     */
    @Override
    public long deleteByCategoryAndDevId(List<CustomMonitorDataMonth> dataMonthList) {
        // Running total of rows removed across all the per-entry deletes.
        long count = 0;
        // Each element triggers its own delete, so n usable elements cost n statements. The list
        // itself must not be null, because it is iterated directly.
        for (CustomMonitorDataMonth dataMonth : dataMonthList) {
            String devId = dataMonth.getDeviceId();
            String categoryId = dataMonth.getCategoryId();
            // Entries missing either id are skipped. For example, three entries where one lacks a
            // category give two deletes and a count summed over those two.
            if (Utils.isEmpty(devId) || Utils.isEmpty(categoryId)) continue;
            Map<String[], Object> dataMap = new HashMap<>();
            dataMap.put(new String[]{"deviceId", "equal"}, devId);
            dataMap.put(new String[]{"categoryId", "equal"}, categoryId);
            SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
            sqlConditionBuilder.addConditions(dataMap);
            count += deleteByCondition(sqlConditionBuilder.getWhereClause(), sqlConditionBuilder.getParameters());
        }
        return count;
    }

    @Override
    public List<CustomMonitorDataMonth> groupByDevAndCategoryId() {
        List<CustomMonitorDataMonth> dataMonthList = new ArrayList<>();
        // The ->> operator pulls each JSON field out as text. GROUP BY collapses rows so each
        // device/category pair appears once, in descending text order of deviceId.
        String selectSQL = " SELECT  document->>'deviceId' deviceId , document->>'categoryId' categoryId "+
                " FROM DView8_CustomMonitorData_Month  "+
                " GROUP BY deviceId ,categoryId  ORDER BY deviceId DESC ";
        // Try-with-resources closes the result set, statement and connection in reverse order,
        // even if reading a row throws.
        try (Connection connection = getPostgresConnectionObj().getConn();
             Statement statement = connection.createStatement();
             ResultSet resultSet = statement.executeQuery(selectSQL);) {
            while (resultSet.next()) {
                CustomMonitorDataMonth dataMonth = new CustomMonitorDataMonth();
                dataMonth.setDeviceId(resultSet.getString("deviceId"));
                dataMonth.setCategoryId(resultSet.getString("categoryId"));
                dataMonthList.add(dataMonth);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dataMonthList;
    }

    /**
     * 通过设备ID或分类ID查询
     */
    @Override
    public List<CustomMonitorDataMonth> queryByDevOrCategoryId(String devId, String categoryId) {
        // Null, not an empty list, is returned when neither id is given, so callers must check for
        // null.
        if (Utils.isEmpty(devId) && Utils.isEmpty(categoryId)) return null;
        Map<String[], Object> dataMap = new HashMap<>();
        // Only the ids that are present become conditions. With just a category id, the query
        // filters on category alone.
        if (!Utils.isEmpty(devId)) dataMap.put(new String[]{"deviceId", "equal"}, devId);
        if (!Utils.isEmpty(categoryId)) dataMap.put(new String[]{"categoryId", "equal"}, categoryId);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(dataMap);
        String sqlWhere = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();
        String sqlSelect = " SELECT document FROM DView8_CustomMonitorData_Month " + sqlWhere;
        return executeQuery(new ArrayList<>(), sqlSelect, params);
    }

    @Override
    public CustomMonitorDataMonth queryByDevAndCategoryId(String devId, String categoryId) {
        // The guard only rejects the case where both ids are empty. Both conditions are then added
        // regardless.
        if (Utils.isEmpty(devId) && Utils.isEmpty(categoryId)) return null;
        Map<String[], Object> dataMap = new HashMap<>();
        dataMap.put(new String[]{"deviceId", "equal"}, devId);
        dataMap.put(new String[]{"categoryId", "equal"}, categoryId);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(dataMap);
        String sqlWhere = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();
        String sqlSelect = " SELECT document FROM DView8_CustomMonitorData_Month " + sqlWhere;
        List<CustomMonitorDataMonth> result = executeQuery(new ArrayList<>(), sqlSelect, params);
        // Only the first matching document is returned, and null means no match.
        return result.isEmpty() ? null : result.get(0);
    }

    @Override
    public long deleteByCategoryIdsOrDate(List<String> categoryIds, Date beforeTime) {
        // Returns 0 when there are neither category ids nor a cutoff. With both given, both
        // conditions go into one builder and one statement.
        if(Utils.isEmpty(categoryIds) && beforeTime == null) return 0;
        // SimpleDateFormat is not thread-safe, so a new one is made per call. XXX writes the zone
        // offset as, for example, +08:00, or as Z for UTC.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> dataMap = new HashMap<>();
        if(!Utils.isEmpty(categoryIds)) dataMap.put(new String[]{"categoryId", "in"}, categoryIds);
        // The cutoff is passed as formatted text, not as a Date, and compared with the less
        // operator against createTime.
        if(beforeTime != null) dataMap.put(new String[]{"createTime", "less"}, simpleDateFormat.format(beforeTime));

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(dataMap);
        return deleteByCondition(sqlConditionBuilder.getWhereClause(), sqlConditionBuilder.getParameters());
    }

    @Override
    public void removeByDeviceIds(List<String> devIds) {
        // The deleted-row count from deleteByDeviceIds is discarded in this void variant.
        deleteByDeviceIds(devIds);
    }
}
