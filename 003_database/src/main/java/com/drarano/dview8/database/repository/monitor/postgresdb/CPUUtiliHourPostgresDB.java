/*
 * Stores, queries, deletes and merges hourly CPU utilisation records kept as JSON in the document
 * column of the DView8_CPUUtil_Hour table. Most query methods follow one path: filters are put in
 * a map keyed by a field name and operator pair, SqlConditionBuilder turns them into a WHERE
 * clause plus positional parameters, and the clause is appended to the SQL. Whole documents go to
 * the inherited executeQuery for mapping, while aggregate queries read their columns by hand into
 * new CPUUtiliHour objects. Times are written and parsed with one ISO-8601 pattern that has
 * milliseconds and a zone offset. Deleting and merging are passed to the base class.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.CPUUtiliHour;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.CPUUtiliHourPersistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Registered as a Spring bean, so code that depends on CPUUtiliHourPersistence can receive this
 * PostgreSQL implementation.
 */
@Component
public class CPUUtiliHourPostgresDB extends DViewPersistencePostgresDB<CPUUtiliHour, String>  implements CPUUtiliHourPersistence {
    @Override
    public void removeByDate(Date mongoDate) {
        // Passes the date straight to the inherited create-time delete; which side of the date is
        // removed is decided there.
        super.deleteByCreateTime(mongoDate);
    }

    @Override
    public List<CPUUtiliHour> selectCpuByDeviceIdAndTime(String deviceId, Date start, Date end) {
        // A new formatter on each call means concurrent calls never share one SimpleDateFormat
        // instance. The pattern gives millisecond text with an offset such as +09:00, so bounds
        // compare in the same form as the stored createTime text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<>();
        // Only null is skipped here, so an empty deviceId still adds an equality filter. The other
        // methods skip empty values through Utils.isEmpty instead.
        if (deviceId != null) {
            // Each key is a new array, so two conditions on createTime stay separate map entries
            // even though they share a field name.
            conditions.put(new String[]{"deviceId", "equal"}, deviceId);
        }
        if (start != null) {
            conditions.put(new String[]{"createTime", "greaterEqual"}, sdf.format(start));
        }
        if (end != null) {
            conditions.put(new String[]{"createTime", "lessEqual"}, sdf.format(end));
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String conditionsStr = builder.getWhereClause();
        // The parameters are in the order of the placeholders in the where clause, and they must
        // be bound in that order.
        Object[] parameters = builder.getParameters();

        Map<String, String> originalSorts = new HashMap<>();
        originalSorts.put("createTime", "ASC");
        // Sorts ascending by createTime, so the list runs from oldest to newest hour.
        String sorts = sqlSortString(originalSorts, null, null);
        // sql
        String sql = " SELECT document" +
                " FROM DView8_CPUUtil_Hour " +
                conditionsStr +
                sorts;
        // The empty list is the field list that executeQuery receives; here it receives none.
        return executeQuery(new ArrayList<>(), sql, parameters);
    }

    @Override
    public List<CPUUtiliHour> selectCpuGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime,
            String... positiveSort) {
        // Rows are added as they are read, so an exception partway through returns the rows
        // already built instead of throwing.
        List<CPUUtiliHour> resultList = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<>();
        // add the conditions
        if (!Utils.isEmpty(deviceId)) {
            conditions.put(new String[]{"deviceId", "equal"}, deviceId);
        }
        if (startTime != null) {
            conditions.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTime));
        }
        if (endTime != null) {
            conditions.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTime));
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String conditionsStr = builder.getWhereClause();
        Object[] parameters = builder.getParameters();
        // sql
        String sql = " SELECT" +
                " AVG( CAST(document->>'value' AS Decimal)) value " +
                ",document->>'deviceId' deviceId " +
                ",document->>'unitId' unitId " +
                ",document->>'createTime' createTime " +
                " FROM DView8_CPUUtil_Hour " + conditionsStr +
                " GROUP BY deviceId , unitId, createTime " +
                " ORDER BY createTime ASC ";

        try (Connection conn = getPostgresConnectionObj().getConn();
                PreparedStatement preparedStatement = conn.prepareStatement(sql);) {
            for (int i = 0; i < parameters.length; i++) {
                // JDBC placeholders are numbered from 1, hence i + 1.
                preparedStatement.setObject(i + 1, parameters[i]);
            }
            ResultSet resultSet = preparedStatement.executeQuery();
            while (resultSet.next()) {
                Long value = resultSet.getLong("value");
                String deviceIdValue = resultSet.getString("deviceId");
                String unitId = resultSet.getString("unitId");
                String createTime = resultSet.getString("createTime");

                CPUUtiliHour cpu = new CPUUtiliHour();
                cpu.setValue(value);
                cpu.setDeviceId(deviceIdValue);
                // unitId must come back as numeric text; Long.valueOf throws on null or
                // non-numeric text, and that exception is not one of the two caught below.
                cpu.setUnitId(Long.valueOf(unitId));
                // The stored createTime must match the formatter's pattern, or a ParseException
                // ends the loop and the rows read so far are returned.
                Date time = sdf.parse(createTime);
                cpu.setCreateTime(time);
                resultList.add(cpu);
            }
        } catch (SQLException | ParseException e) {
            e.printStackTrace();
        }
        return resultList;
    }

    @Override
    public CPUUtiliHour selectNewestCPUByDeviceId(String deviceId, String... positiveSort) {
        Map<String[], Object> conditions = new HashMap<>();
        // The deviceId is always added, even when null, unlike the optional filters in the other
        // methods.
        conditions.put(new String[]{"deviceId", "equal"}, deviceId);

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String conditionsStr = builder.getWhereClause();
        Object[] parameters = builder.getParameters();

        Map<String, String> originalSorts = new HashMap<>();
        originalSorts.put("createTime", "DESC");
        // Newest first, so the first element of the result is the latest record for the device.
        String sorts = sqlSortString(originalSorts, null, null);

        List<String> documents = new ArrayList<>();
        // The varargs are copied into the field list given to executeQuery.
        for (String nd : positiveSort) {
            documents.add(nd);
        }

        String sql = " SELECT document" +
                " FROM DView8_CPUUtil_Hour " +
                conditionsStr +
                sorts;
        // The SQL has no LIMIT, so all matching documents are loaded and only the first is kept.
        List<CPUUtiliHour> cpuList = executeQuery(documents, sql, parameters);
        if (cpuList.size() == 0) {
            // No match gives null, not an empty object, so callers must check for null.
            return null;
        }
        return cpuList.get(0);
    }

    @Override
    public List<CPUUtiliHour> selectMonitorTopN(List<String> deviceList, Date startTime, Date endTime) {
        List<CPUUtiliHour> resultList = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        Map<String[], Object> conditions = new HashMap<>();
        // add the conditions
        if (!Utils.isEmpty(deviceList)) {
            // The list is bound as one value for the in operator; an empty or null list adds no
            // device filter, so all devices are ranked.
            conditions.put(new String[]{"deviceId", "in"}, deviceList);
        }
        if (startTime != null) {
            conditions.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTime));
        }
        if (endTime != null) {
            conditions.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTime));
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String conditionsStr = builder.getWhereClause();
        Object[] parameters = builder.getParameters();
        // sql
        String sql =
                "SELECT " +
                        " CAST((ARRAY_AGG(document->>'avgValue' ORDER BY " +
                        "document ->> 'createTime' DESC))[1] AS decimal) avgValue" +
                        ",document->>'deviceId' deviceId" +
                        " FROM DView8_CPUUtil_Hour " +
                        conditionsStr +
                        "GROUP BY document->>'deviceId' " +
                        "ORDER BY avgValue DESC";

        try (Connection conn = getPostgresConnectionObj().getConn();
                PreparedStatement preparedStatement = conn.prepareStatement(sql);) {
            // Set the query parameters
            for (int i = 0; i < parameters.length; i++) {
                preparedStatement.setObject(i + 1, parameters[i]);
            }
            // execute the query
            ResultSet resultSet = preparedStatement.executeQuery();
            while (resultSet.next()) {
                // The decimal avgValue is read with getLong, so it is stored in the Long field of
                // the result object.
                Long avgValue = resultSet.getLong("avgValue");
                String deviceId = resultSet.getString("deviceId");
                CPUUtiliHour cpu = new CPUUtiliHour();
                cpu.setAvgValue(avgValue);
                cpu.setDeviceId(deviceId);
                resultList.add(cpu);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return resultList;
    }

    @Override
    public long deleteByDeviceIds(List<String> asList) {
        Map<String[], Object> conditions = new HashMap<>();
        // The list is added without an emptiness check, so what an empty or null list deletes
        // depends on how SqlConditionBuilder handles it.
        conditions.put(new String[]{"deviceId", "in"}, asList);

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String conditionsStr = builder.getWhereClause();
        Object[] parameters = builder.getParameters();

        // sql
        return deleteByCondition(conditionsStr, parameters);
    }

    @Override
    public List<CPUUtiliHour> selectNewestCPUByDeviceId(String deviceId, Long mongoDate) {
        List<CPUUtiliHour> resultList = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        Map<String[], Object> conditions = new HashMap<>();
        // add the conditions
        if (!Utils.isEmpty(deviceId)) {
            conditions.put(new String[]{"deviceId", "equal"}, deviceId);
        }
        // Zero, negative and null times are ignored, so no time filter is added; otherwise the
        // epoch milliseconds become an exact createTime match in the stored text form.
        if (mongoDate != null && mongoDate > 0) {
            Date date = new Date(mongoDate);
            conditions.put(new String[]{"createTime", "equal"}, sdf.format(date));
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String conditionsStr = builder.getWhereClause();
        Object[] parameters = builder.getParameters();
        // sql
        String sql = "SELECT " +
                "document->>'deviceId' deviceId" +
                " , document ->>'unitId' unitId" +
                " ,  document ->>'cpuId' cpuId" +
                " ,  document ->>'value' value " +
                " , document ->>'createTime' createTime" +
                "  FROM ( " +
                " SELECT ROW_NUMBER() OVER ( " +
                " PARTITION BY document ->>'deviceId' , document ->>'unitId',  document ->>'cpuId' , document ->>'createTime' " +
                " ORDER BY CAST(document->>'value' AS Decimal) DESC " +
                " ) as ROW_ID ,* " +
                " FROM DView8_CPUUtil_Hour" +
                " ) as first " +
                conditionsStr + "AND first.ROW_ID = 1 ";

        try (Connection conn = getPostgresConnectionObj().getConn();
                PreparedStatement preparedStatement = conn.prepareStatement(sql);) {
            // Set the query parameters
            for (int i = 0; i < parameters.length; i++) {
                preparedStatement.setObject(i + 1, parameters[i]);
            }
            // execute the query
            ResultSet resultSet = preparedStatement.executeQuery();
            while (resultSet.next()) {
                String deviceIdValue = resultSet.getString("deviceId");
                // getLong reads the unitId, cpuId and value text columns as numbers, so each must
                // hold numeric text.
                Long unitId = resultSet.getLong("unitId");
                Long cpuId = resultSet.getLong("cpuId");
                Long value = resultSet.getLong("value");
                String createTime = resultSet.getString("createTime");

                CPUUtiliHour cpu = new CPUUtiliHour();
                cpu.setDeviceId(deviceIdValue);
                cpu.setUnitId(unitId);
                cpu.setCpuId(cpuId);
                cpu.setValue(value);
                cpu.setCreateTime(sdf.parse(createTime));
                resultList.add(cpu);
            }
        } catch (SQLException | ParseException e) {
            e.printStackTrace();
        }
        return resultList;
    }

    @Override
    public void removeMigrationData() {
        String sql = " SELECT document" +
                " FROM DView8_CPUUtil_Hour " +
                "  WHERE document ->> 'deviceId' ~* '^000000-.*?-000000$'";
        // This overload of executeQuery is called with no parameters because the SQL has no
        // placeholders.
        List<CPUUtiliHour> cpuList = executeQuery(new ArrayList<>(), sql);
        for (CPUUtiliHour cpu : cpuList) {
            // Each match is removed by id one at a time, so every removal is a separate inherited
            // delete call.
            super.deleteById(cpu.getId());
        }
    }

    @Override
    public List<CPUUtiliHour> queryNewestCPUByDeviceIds(List<String> deviceIds) {
        Map<String[], Object> conditions = new HashMap<>();
        // An empty or null list adds no device filter, so the newest row of every device and unit
        // is returned.
        if (!Utils.isEmpty(deviceIds)) {
            conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String conditionsStr = builder.getWhereClause();
        Object[] parameters = builder.getParameters();

        String sql =" SELECT " +
                "document->>'deviceId' deviceId" +
                " ,  document ->>'unitId' unitId" +
                " ,  document ->>'avgValue' avgValue" +
                "  FROM ( " +
                " SELECT ROW_NUMBER() OVER ( " +
                " PARTITION BY document ->>'deviceId' , document ->>'unitId' " +
                " ORDER BY document ->>'createTime' DESC " +
                " ) as ROW_ID ,* " +
                " FROM DView8_CPUUtil_Hour " +
                " ) as first " +
                conditionsStr + " AND first.ROW_ID = 1 " +
                " ORDER BY document ->>'createTime' DESC ";


        List<CPUUtiliHour> resultList = new ArrayList<>();
        try (Connection conn = getPostgresConnectionObj().getConn();
                PreparedStatement preparedStatement = conn.prepareStatement(sql);) {
            // Set the query parameters
            for (int i = 0; i < parameters.length; i++) {
                preparedStatement.setObject(i + 1, parameters[i]);
            }
            // execute the query and get the result
            ResultSet resultSet = preparedStatement.executeQuery();
            while (resultSet.next()) {
                String deviceId = resultSet.getString("deviceId");
                // unitId and avgValue are read as longs, so both must be numeric text in the
                // document.
                Long unitId = resultSet.getLong("unitId");
                Long avgValue = resultSet.getLong("avgValue");
                CPUUtiliHour cpuUtiliHour = new CPUUtiliHour();
                cpuUtiliHour.setDeviceId(deviceId);
                cpuUtiliHour.setUnitId(unitId);
                cpuUtiliHour.setAvgValue(avgValue);
                resultList.add(cpuUtiliHour);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return resultList;
    }

    @Override
    public List<CPUUtiliHour> queryMonitor(List<String> deviceIds, Date start, Date end, String... fields) {
        // Same filter set as selectMonitorTopN, but returns whole documents instead of aggregates.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        Map<String[], Object> conditions = new HashMap<>();
        // add the conditions
        if (!Utils.isEmpty(deviceIds)) {
            conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        }
        if (start != null) {
            conditions.put(new String[]{"createTime", "greaterEqual"}, sdf.format(start));
        }
        if (end != null) {
            conditions.put(new String[]{"createTime", "lessEqual"}, sdf.format(end));
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String conditionsStr = builder.getWhereClause();
        Object[] parameters = builder.getParameters();

        List<String> documents = new ArrayList<>();
        // The varargs become the field list given to executeQuery, so fields limits what
        // executeQuery is asked to return.
        for (String nd : fields) {
            documents.add(nd);
        }

        String sql = " SELECT document" +
                " FROM DView8_CPUUtil_Hour " +
                conditionsStr +
                " ORDER BY document ->> 'createTime'";
        List<CPUUtiliHour> cpuList = executeQuery(documents, sql, parameters);
        return cpuList;
    }

    @Override
    public List<CPUUtiliHour> queryHourMonitorTopN(List<String> asList, Date startDate, Date endDate, Integer limit) {
        List<CPUUtiliHour> resultList = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        Map<String[], Object> conditions = new HashMap<>();
        // add the conditions
        if (!Utils.isEmpty(asList)) {
            conditions.put(new String[]{"deviceId", "in"}, asList);
        }
        if (startDate != null) {
            conditions.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startDate));
        }
        if (endDate != null) {
            conditions.put(new String[]{"createTime", "lessEqual"}, sdf.format(endDate));
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String conditionsStr = builder.getWhereClause();
        Object[] parameters = builder.getParameters();

        // sql
        String sql =" SELECT "+
                " document->>'deviceId' deviceId" +
                " , AVG(CAST( document->>'avgValue' AS INTEGER)) AS avgValue" +
                "  FROM DView8_CPUUtil_Hour "+
                conditionsStr+
                " GROUP BY deviceId" +
                "  ORDER BY avgValue DESC " +
                " LIMIT "+ limit;

        try (Connection conn = getPostgresConnectionObj().getConn();
                PreparedStatement preparedStatement = conn.prepareStatement(sql);) {
            // Set the query parameters
            for (int i = 0; i < parameters.length; i++) {
                preparedStatement.setObject(i + 1, parameters[i]);
            }
            // execute the query and get the result
            ResultSet resultSet = preparedStatement.executeQuery();
            while (resultSet.next()) {
                CPUUtiliHour cpuUtiliHour = new CPUUtiliHour();
                cpuUtiliHour.setDeviceId(resultSet.getString("deviceId"));
                // The AVG result is read with getLong into the Long avgValue field.
                cpuUtiliHour.setAvgValue(resultSet.getLong("avgValue"));
                resultList.add(cpuUtiliHour);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return resultList;
    }

    @Override public <T, N> void dataMerge(Date sourceStartDate, Date sourceEndDate, Date destinationStartDate,
            Date destinationEndDate, Class<T> clsHourOrDay, Class<N> sourceType) {
        // An empty fixed-size list, held in a local that is never read afterwards.
        List<String> list = Arrays.asList();
        // Quoted names match the quoted aliases in the select lists below, so grouping is by the
        // output deviceId, unitId and cpuId.
        String groupString = "GROUP BY \"deviceId\" ," +
                "\"unitId\" ," +
                " \"cpuId\"";
        List<String> documentList;
        // The target class chooses the aggregation: true when merging into CPUUtiliHour records,
        // false for any other target class.
        boolean isHour = clsHourOrDay.equals(CPUUtiliHour.class);
        if(isHour){
            // Hour merges aggregate raw value readings. For example, readings 10, 20 and 40 for
            // one CPU give maxValue 40, minValue 10 and avgValue 23.33 after the DECIMAL(10,2)
            // cast.
            documentList = Arrays.asList("MAX(CAST( document->>'value' AS Decimal)) AS \"maxValue\"",
                    "MIN(CAST( document->>'value' AS Decimal)) AS \"minValue\"",
                    "CAST(AVG(CAST( document->>'value' AS Decimal)) AS DECIMAL(10,2)) AS \"avgValue\"",
                    "document->>'deviceId' \"deviceId\"",
                    "document ->>'unitId' \"unitId\"",
                    "document ->>'cpuId' \"cpuId\"");
        }else{
            // Other targets combine existing summaries: the average of averages, the smallest
            // minimum and the largest maximum. For example, avgValue 10 and 20 give 15.00.
            documentList = Arrays.asList("CAST(AVG( CAST(document->>'avgValue' AS Decimal)) AS " +
                            "DECIMAL(10,2)) \"avgValue\"",
                    "MIN( CAST(document->>'minValue' AS Decimal)) \"minValue\"",
                    "MAX( CAST(document->>'maxValue' AS Decimal)) \"maxValue\"",
                    "document->>'deviceId' \"deviceId\"",
                    "document->>'unitId' \"unitId\"",
                    "document->>'cpuId' \"cpuId\"");
        }
        // The base class gets the select expressions, the GROUP BY text, both date ranges, both
        // classes and isHour.
        super.dataMerge(documentList,groupString,sourceStartDate,sourceEndDate,destinationStartDate,destinationEndDate,clsHourOrDay,sourceType,isHour);
    }
}
