/*
 * Reads and deletes quarterly custom-monitor records kept as JSON documents in the PostgreSQL
 * table DView8_CustomMonitorData_Quarter. Filtering methods encode each condition as a {field,
 * operator} array key mapped to its value. SqlConditionBuilder turns these into a WHERE clause
 * plus parameters, which run through the inherited deleteByCondition or executeQuery. Only
 * groupByDevAndCategoryId issues a hand-written statement over its own connection, listing
 * distinct device and category pairs. No state is kept between calls, and each method builds its
 * conditions afresh.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.CustomMonitorDataQuarter;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.CustomMonitorDataQuarterPersistence;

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
public class CustomMonitorDataQuarterPostgresDB extends DViewPersistencePostgresDB<CustomMonitorDataQuarter, String> implements
        CustomMonitorDataQuarterPersistence {
    @Override
    public void removeByDate(Date date) {
        // Removal by date relies entirely on the base class's deleteByCreateTime.
        super.deleteByCreateTime(date);
    }

    /**
     * 按设备ID删除
     */
    @Override
    public long deleteByDeviceIds(List<String> devIds) {
        // Returns 0 for an empty device list without touching the database.
        if (Utils.isEmpty(devIds)) return 0;
        Map<String[], Object> dataMap = new HashMap<>();
        // The in operator lets one statement delete rows for every listed device id.
        dataMap.put(new String[]{"deviceId", "in"}, devIds);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(dataMap);
        return deleteByCondition(sqlConditionBuilder.getWhereClause(), sqlConditionBuilder.getParameters());
    }

    /**
     * 按设备ID和分类ID删除
     */
    @Override
    public long deleteByCategoryAndDevId(List<CustomMonitorDataQuarter> dataQuarterList) {
        // Sum of the counts returned by each per-entry delete.
        long count = 0;
        // One delete per element. A list of four complete entries issues four statements, and the
        // returned count is their sum.
        for (CustomMonitorDataQuarter dataQuarter : dataQuarterList) {
            String devId = dataQuarter.getDeviceId();
            String categoryId = dataQuarter.getCategoryId();
            // Both ids are required per entry, so each delete stays tied to one exact
            // device/category pair. Incomplete entries are skipped silently.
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
    public List<CustomMonitorDataQuarter> groupByDevAndCategoryId() {
        List<CustomMonitorDataQuarter> dataQuarterList = new ArrayList<>();
        // JSON fields are read as text with ->>. Grouping yields one row per distinct
        // device/category pair, sorted by deviceId descending as text.
        String selectSQL = " SELECT  document->>'deviceId' deviceId , document->>'categoryId' categoryId "+
                " FROM DView8_CustomMonitorData_Quarter  "+
                " GROUP BY deviceId ,categoryId  ORDER BY deviceId DESC ";
        // The connection, statement and result set are closed by try-with-resources in reverse
        // order of opening.
        try (Connection connection = getPostgresConnectionObj().getConn();
             Statement statement = connection.createStatement();
             ResultSet resultSet = statement.executeQuery(selectSQL);) {
            while (resultSet.next()) {
                CustomMonitorDataQuarter dataQuarter = new CustomMonitorDataQuarter();
                dataQuarter.setDeviceId(resultSet.getString("deviceId"));
                dataQuarter.setCategoryId(resultSet.getString("categoryId"));
                dataQuarterList.add(dataQuarter);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dataQuarterList;
    }

    @Override
    public List<CustomMonitorDataQuarter> queryByDevOrCategoryId(String devId, String categoryId) {
        // With both ids empty the method returns null rather than querying the whole table.
        if (Utils.isEmpty(devId) && Utils.isEmpty(categoryId)) return null;
        Map<String[], Object> dataMap = new HashMap<>();
        // Each present id adds one equal condition, so the query narrows by device, by category,
        // or by both.
        if (!Utils.isEmpty(devId)) dataMap.put(new String[]{"deviceId", "equal"}, devId);
        if (!Utils.isEmpty(categoryId)) dataMap.put(new String[]{"categoryId", "equal"}, categoryId);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(dataMap);
        String sqlWhere = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();
        String sqlSelect = " SELECT document FROM DView8_CustomMonitorData_Quarter " + sqlWhere;
        return executeQuery(new ArrayList<>(), sqlSelect, params);
    }

    @Override
    public CustomMonitorDataQuarter queryByDevAndCategoryId(String devId, String categoryId) {
        // This guard passes when just one id is present, and both equal conditions are still added
        // below.
        if (Utils.isEmpty(devId) && Utils.isEmpty(categoryId)) return null;
        Map<String[], Object> dataMap = new HashMap<>();
        dataMap.put(new String[]{"deviceId", "equal"}, devId);
        dataMap.put(new String[]{"categoryId", "equal"}, categoryId);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(dataMap);
        String sqlWhere = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();
        String sqlSelect = " SELECT document FROM DView8_CustomMonitorData_Quarter " + sqlWhere;
        List<CustomMonitorDataQuarter> resultList = executeQuery(new ArrayList<>(), sqlSelect, params);
        // The first row of the result is returned, and an empty result yields null.
        return resultList.isEmpty() ? null : resultList.get(0);
    }

    @Override
    public long deleteByCategoryIdsOrDate(List<String> categoryIds, Date beforeTime) {
        if (Utils.isEmpty(categoryIds) && beforeTime == null) return 0;
        // A fresh formatter is made per call because SimpleDateFormat is not thread-safe. The
        // pattern renders milliseconds and a zone offset such as +08:00 or Z.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> dataMap = new HashMap<>();
        // Category ids and the cutoff are independent: either one alone, or both together, form
        // the conditions.
        if (!Utils.isEmpty(categoryIds)) dataMap.put(new String[]{"categoryId", "in"}, categoryIds);
        // createTime is compared against this formatted string using the less operator.
        if (beforeTime != null) dataMap.put(new String[]{"createTime", "less"}, simpleDateFormat.format(beforeTime));

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(dataMap);
        return deleteByCondition(sqlConditionBuilder.getWhereClause(), sqlConditionBuilder.getParameters());
    }

    @Override
    public void removeByDeviceIds(List<String> devIds) {
        // Same effect as deleteByDeviceIds, but the returned count is dropped.
        deleteByDeviceIds(devIds);
    }
}
