/*
 * Stores and queries Software documents in DView8_Software. It deletes by device list, lists
 * documents sorted and paged with a matching count, lists them sorted without paging, and counts
 * rows per name over chosen devices. Filters are turned from a map of plain keys into [field,
 * operator] conditions for SqlConditionBuilder. pageSoftware and pageCount accept the same four
 * keys, so a count describes the same rows the pages are cut from. selectMonitorTopN runs its own
 * JDBC statement because it returns name and count pairs instead of documents.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.Software;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.SoftwarePersistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class SoftwarePostgresDB extends DViewPersistencePostgresDB<Software, String> implements SoftwarePersistence {

    @Override
    public long deleteByDeviceIds(List<String> deviceIds) {
        // Returns 0 without a query when Utils.isEmpty reports the list empty.
        if (Utils.isEmpty(deviceIds)) {
            return 0;
        }
        Map<String[], Object> conditionMap = new HashMap<>();
        conditionMap.put(new String[]{"deviceId", "in"}, deviceIds);
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditionMap);
        return deleteByCondition(conditionBuilder.getWhereClause(), conditionBuilder.getParameters());
    }

    @Override
    public List<Software> pageSoftware(Map<String, Object> filterMap, Integer pageIndex, Integer eachPageNum, Map<String, String> order) {
        // Built before the branch so both paths end with the same sort and paging text from the
        // inherited sqlSortString, appended after the where clause.
        String sqlSortString = sqlSortString(order, pageIndex, eachPageNum);
        String sql;
        // Only a non-empty map takes the parameterised path; keys other than deviceId, deviceIds,
        // name and type are ignored, and deviceId and deviceIds can both be given, adding two
        // deviceId conditions.
        if (!Utils.isEmpty(filterMap)) {
            Map<String[], Object> conditionMap = new HashMap<>();

            if (filterMap.containsKey("deviceId")) {
                conditionMap.put(new String[]{"deviceId", "equal"}, filterMap.get("deviceId"));
            }

            if (filterMap.containsKey("deviceIds")) {
                conditionMap.put(new String[]{"deviceId", "in"}, filterMap.get("deviceIds"));
            }

            if (filterMap.containsKey("name")) {
                // name and type use the builder's regex operator, so their values act as patterns
                // rather than exact names.
                conditionMap.put(new String[]{"name", "regex"}, filterMap.get("name"));
            }

            if (filterMap.containsKey("type")) {
                conditionMap.put(new String[]{"type", "regex"}, filterMap.get("type"));
            }

            SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
            conditionBuilder.addConditions(conditionMap);
            String whereClause = conditionBuilder.getWhereClause();
            Object[] parameters = conditionBuilder.getParameters();
            sql = " SELECT document FROM DView8_Software " + whereClause + sqlSortString;
            return executeQuery(new ArrayList<>(), sql, parameters);
        } else {
            sql = " SELECT document FROM DView8_Software " + sqlSortString;
            // With no filter, the query runs without a parameter array.
            return executeQuery(new ArrayList<>(), sql);
        }
    }

    @Override
    public Long pageCount(Map<String, Object> filterMap) {
        // Must keep the same filter keys as pageSoftware, or the total no longer matches the
        // pages.
        if (!Utils.isEmpty(filterMap)) {
            Map<String[], Object> conditionMap = new HashMap<>();

            if (filterMap.containsKey("deviceId")) {
                conditionMap.put(new String[]{"deviceId", "equal"}, filterMap.get("deviceId"));
            }

            if (filterMap.containsKey("deviceIds")) {
                conditionMap.put(new String[]{"deviceId", "in"}, filterMap.get("deviceIds"));
            }

            if (filterMap.containsKey("name")) {
                conditionMap.put(new String[]{"name", "regex"}, filterMap.get("name"));
            }

            if (filterMap.containsKey("type")) {
                conditionMap.put(new String[]{"type", "regex"}, filterMap.get("type"));
            }

            SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
            conditionBuilder.addConditions(conditionMap);
            String whereClause = conditionBuilder.getWhereClause();
            Object[] parameters = conditionBuilder.getParameters();
            // count(*) has no sort or paging, so it gives the total across all pages.
            return count(" SELECT count(*) FROM DView8_Software " + whereClause, parameters);
        } else {
            return count(" SELECT count(*) FROM DView8_Software");
        }
    }

    @Override
    public List<Map> selectMonitorTopN(List<String> topN, Date startDate, Date endDate, Boolean isDB) {
        Map<String[], Object> conditionMap = new HashMap<>();
        // An empty or null topN leaves out the device filter, so every row is counted.
        if (!Utils.isEmpty(topN)) {
            conditionMap.put(new String[]{"deviceId", "in"}, topN);
        }
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditionMap);
        String whereClause = conditionBuilder.getWhereClause();
        Object[] parameters = conditionBuilder.getParameters();
        // Groups by the name text, so each distinct name yields one row with the number of rows
        // carrying it; a name found in 3 rows gives sum 3.
        String s = "SELECT document->>'name' AS name ,COUNT(document->>'name') sum FROM DView8_Software " +
                whereClause +
                " GROUP BY document->>'name'";

        List<Map> maps = new ArrayList<>();
        // try-with-resources closes the statement and the connection, and closing the statement
        // also closes its result set.
        try (Connection connection = this.getPostgresConnectionObj().getConn();
             PreparedStatement preparedStatement = connection.prepareStatement(s)) {
            for (int i = 0; i < parameters.length; i++) {
                // JDBC indexes are 1-based, so parameter i binds to placeholder i+1, in the order
                // the builder returned them.
                preparedStatement.setObject(i + 1, parameters[i]);
            }
            ResultSet resultSet = preparedStatement.executeQuery();
            while (resultSet.next()) {
                Map<String, String> map = new HashMap<>();
                // Each map holds the name under "id" and the count, read as a string, under "sum".
                map.put("id", resultSet.getString("name"));
                map.put("sum", resultSet.getString("sum"));
                maps.add(map);
            }
        } catch (SQLException e) {
            // On SQLException the stack trace is printed and the rows gathered so far are
            // returned, so the caller gets a possibly empty list instead of an exception.
            e.printStackTrace();
        }
        return maps;
    }

    @Override
    public List<Software> selectSoftware(Map<String, Object> declaredFieldMap, Map<String, String> order) {
        // Passes null page index and size, unlike pageSoftware.
        String sqlSortString = sqlSortString(order, null, null);
        String sql;
        // Same key mapping as pageSoftware without the type key, which this method ignores.
        if (!Utils.isEmpty(declaredFieldMap)) {
            Map<String[], Object> conditionMap = new HashMap<>();

            if (declaredFieldMap.containsKey("deviceId")) {
                conditionMap.put(new String[]{"deviceId", "equal"}, declaredFieldMap.get("deviceId"));
            }

            if (declaredFieldMap.containsKey("deviceIds")) {
                conditionMap.put(new String[]{"deviceId", "in"}, declaredFieldMap.get("deviceIds"));
            }

            if (declaredFieldMap.containsKey("name")) {
                conditionMap.put(new String[]{"name", "regex"}, declaredFieldMap.get("name"));
            }

            SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
            conditionBuilder.addConditions(conditionMap);
            String whereClause = conditionBuilder.getWhereClause();
            Object[] parameters = conditionBuilder.getParameters();
            sql = " SELECT document FROM DView8_Software " + whereClause + sqlSortString;
            return executeQuery(new ArrayList<>(), sql, parameters);
        } else {
            sql = " SELECT document FROM DView8_Software " + sqlSortString;
            return executeQuery(new ArrayList<>(), sql);
        }
    }
}
