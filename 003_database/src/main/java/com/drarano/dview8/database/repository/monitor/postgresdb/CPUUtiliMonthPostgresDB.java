/*
 * Stores and reads monthly CPU utilization documents in the DView8_CPUUtil_Month table, reading
 * JSON fields from each row's document column with ->>. Each query method follows the same path:
 * optional filters go into a map keyed by field and operator pairs, SqlConditionBuilder turns that
 * map into a where clause plus a parameter array, and the SQL text is built around that clause.
 * Plain document reads go through the inherited executeQuery. Aggregate queries open their own
 * connection, bind the parameters by position and map result columns to model objects by hand.
 * Inserts and deletes are handed to inherited helpers.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.CPUUtiliMonth;
import com.drarano.dview8.common.model.monitor.CPUUtiliQuarter;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.CPUUtiliMonthPersistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.stereotype.Component;

/**
 * Spring component; the type arguments bind the inherited persistence helpers to CPUUtiliMonth
 * documents.
 */
@Component
public class CPUUtiliMonthPostgresDB extends DViewPersistencePostgresDB<CPUUtiliMonth, String>
        implements CPUUtiliMonthPersistence
{

    /**
     * Delegates to the inherited helper, which decides which rows match the given creation time.
     */
    @Override
    public void removeByDate(Date createTime)
    {
        super.deleteByCreateTime(createTime);
    }

    @Override
    public List<CPUUtiliMonth> selectCpuByDeviceIdAndTime(String deviceId, Date startTime, Date endTime)
    {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe and
        // this component may be shared. The same pattern formats the filter bounds here and parses
        // createTime text in the grouped query.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<String[], Object>();
        // Each filter is added only when its argument is non-null, so a call with all three null
        // leaves the map empty. Each key pairs a document field with an operator name for
        // SqlConditionBuilder.
        if (Objects.nonNull(deviceId))
            conditions.put(new String[]{"deviceId", "equal"}, deviceId);
        // Both time bounds are inclusive and are passed as formatted text rather than as Date
        // objects.
        if (Objects.nonNull(startTime))
            conditions.put(new String[]{"createTime", "greaterEqual"}, simpleDateFormat.format(startTime));
        if (Objects.nonNull(endTime))
            conditions.put(new String[]{"createTime", "lessEqual"}, simpleDateFormat.format(endTime));


        // The where clause and the parameter array come from the same builder, so they must stay
        // paired: the array order is the order in which values fill the clause.
        SqlConditionBuilder condition = new SqlConditionBuilder();
        condition.addConditions(conditions);
        String preparedStatement = condition.getWhereClause();
        Object[] parameters = condition.getParameters();


        // A single sort entry, oldest first; the inherited sqlSortString renders it, with null for
        // its other two arguments.
        Map<String, String> sorts = new HashMap<String, String>();
        sorts.put("createTime", "ASC");
        String sort = sqlSortString(sorts, null, null);

        StringBuffer qureyString = new StringBuffer();
        qureyString.append(" SELECT document FROM DView8_CPUUtil_Month ");
        qureyString.append(preparedStatement);
        qureyString.append(sort);


        // The empty list fills the field-list slot that executeQuery takes first; queryMonitor
        // passes its requested fields in this slot.
        return executeQuery(new ArrayList<>(), qureyString.toString(), parameters);

    }

    @Override
    public List<CPUUtiliMonth> selectCpuGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime)
    {
        List<CPUUtiliMonth> list = new ArrayList<>();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<String[], Object>();
        // Unlike selectCpuByDeviceIdAndTime, this method checks the device filter with
        // Utils.isEmpty rather than with a plain null check.
        if (!Utils.isEmpty(deviceId))
            conditions.put(new String[]{"deviceId", "equal"}, deviceId);
        if (startTime != null)
            conditions.put(new String[]{"createTime", "greaterEqual"}, simpleDateFormat.format(startTime));
        if (endTime != null)
            conditions.put(new String[]{"createTime", "lessEqual"}, simpleDateFormat.format(endTime));

        SqlConditionBuilder condition = new SqlConditionBuilder();
        condition.addConditions(conditions);
        String strCondition = condition.getWhereClause();
        Object[] parameters = condition.getParameters();
        StringBuffer qureyString = new StringBuffer();
        // Averages avgValue over the documents that share deviceId, unitId and createTime, so rows
        // that differ only in other fields collapse into one. For example, two rows for the same
        // device, unit and time with avgValue 20 and 40 give one row with 30. The GROUP BY uses
        // the output aliases, which PostgreSQL accepts.
        qureyString.append(" SELECT AVG(CAST( document->>'avgValue' AS Decimal)) AS avgValue, ");
        qureyString.append(" document ->> 'deviceId' deviceId, ");
        qureyString.append(" document ->> 'unitId' unitId, ");
        qureyString.append(" document ->> 'createTime' createTime ");
        qureyString.append(" FROM DView8_CPUUtil_Month ");
        qureyString.append(strCondition);
        qureyString.append(" GROUP BY deviceId , unitId , createTime ");
        qureyString.append(" ORDER BY ");
        qureyString.append(" document ->> 'createTime' ASC ");

        // Try-with-resources closes the statement and the connection; the ResultSet is closed
        // together with its statement, as JDBC defines.
        try (
                Connection dbConn = getPostgresConnectionObj().getConn();
                PreparedStatement pstmt = dbConn.prepareStatement(qureyString.toString())) {
            // JDBC parameter indexes start at 1, hence i + 1. Values fill the placeholders in the
            // order the builder returned them.
            for (int i = 0; i < parameters.length; i++) {
                pstmt.setObject((i + 1), parameters[i]);
            }
            ResultSet resultSet = pstmt.executeQuery();
            while (resultSet.next()) {
                // createTime comes back as stored text and is parsed with the filter pattern. Text
                // in any other form throws ParseException, which ends the loop.
                Date date = simpleDateFormat.parse(resultSet.getString("createTime"));
                CPUUtiliMonth queryModel = new CPUUtiliMonth();
                queryModel.setDeviceId(resultSet.getString("deviceId"));
                // getLong and getDouble return 0 for SQL NULL, so a missing unitId or avgValue
                // appears as 0 in the result.
                queryModel.setUnitId(resultSet.getLong("unitId"));
                queryModel.setAvgValue(resultSet.getDouble("avgValue"));
                queryModel.setCreateTime(date);
                list.add(queryModel);
            }

        } catch (SQLException | ParseException e) {
            // Errors are only printed. The caller gets no exception, only the rows added before
            // the failure, which may be none.
            e.printStackTrace();
        }

        return list;
    }

    @Override
    public long deleteByDeviceIds(List<String> deviceIds)
    {
        Map<String[], Object> conditions = new HashMap<String[], Object>();
        // The id list is passed to the IN condition as given; the returned count comes from
        // deleteByCondition.
        conditions.put(new String[]{"deviceId", "in"}, deviceIds);

        SqlConditionBuilder condition = new SqlConditionBuilder();
        condition.addConditions(conditions);

        String preparedStatement = condition.getWhereClause();
        Object[] parameters = condition.getParameters();
        return deleteByCondition(preparedStatement, parameters);
    }

    @Override
    public void adds(List<CPUUtiliMonth> list)
    {
        super.batchInsert(list);
    }

    @Override
    public void removeMigrationData()
    {
        StringBuffer sql = new StringBuffer();
        sql.append(" SELECT document FROM DView8_CPUUtil_Month ");
        // ~* is PostgreSQL's case-insensitive regex match. The pattern selects device ids that
        // start with 000000- and end with -000000, such as 000000-x-000000.
        sql.append(" WHERE document ->> 'deviceId' ~* ").append("'^000000-.*?-000000$'");

        List<CPUUtiliMonth> queryResult = executeQuery(new ArrayList<String>(), sql.toString());
        // Each matching document is loaded in full and then removed by its id, with one inherited
        // delete call per row.
        for (CPUUtiliMonth cpuUtiliMonth : queryResult) {
            super.deleteById(cpuUtiliMonth.getId());
        }
    }

    @Override
    public List<CPUUtiliMonth> queryMonitor(List<String> deviceIds, Date startTime, Date endTime, String... fields)
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        Map<String[], Object> conditions = new HashMap<String[], Object>();
        // The device filter becomes an IN over the whole list and is added only when Utils.isEmpty
        // does not report the list as empty.
        if (!Utils.isEmpty(deviceIds))
            conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        if (startTime != null)
            conditions.put(new String[]{"createTime", "greaterEqual"}, simpleDateFormat.format(startTime));
        if (endTime != null)
            conditions.put(new String[]{"createTime", "lessEqual"}, simpleDateFormat.format(endTime));

        SqlConditionBuilder condition = new SqlConditionBuilder();
        condition.addConditions(conditions);
        String strCondition = condition.getWhereClause();
        Object[] parameters = condition.getParameters();

        // The varargs field names are copied into the list that executeQuery takes first. A call
        // with no fields passes an empty list, like the other document queries.
        List<String> lstFields = new ArrayList<String>();
        for (String field : fields) {
            lstFields.add(field);
        }
        StringBuffer qureyString = new StringBuffer();
        qureyString.append(" SELECT document FROM DView8_CPUUtil_Month ");
        qureyString.append(strCondition);
        // Sorts on the createTime text, not on a parsed timestamp.
        qureyString.append(" ORDER BY document ->> 'createTime'");

        return executeQuery(lstFields, qureyString.toString(), parameters);
    }

    @Override
    public List<CPUUtiliMonth> queryMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer rowNum)
    {
        List<CPUUtiliMonth> list = new ArrayList<>();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        Map<String[], Object> conditions = new HashMap<String[], Object>();
        if (!Utils.isEmpty(deviceIds))
            conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        if (startTime != null)
            conditions.put(new String[]{"createTime", "greaterEqual"}, simpleDateFormat.format(startTime));
        if (endTime != null)
            conditions.put(new String[]{"createTime", "lessEqual"}, simpleDateFormat.format(endTime));

        SqlConditionBuilder condition = new SqlConditionBuilder();
        condition.addConditions(conditions);
        String strCondition = condition.getWhereClause();
        Object[] parameters = condition.getParameters();

        StringBuffer qureyString = new StringBuffer();
        qureyString.append(" SELECT ");
        qureyString.append(" document->>'deviceId' deviceId ,");
        // Returns one row per device: avgValue is averaged over every matching document in the
        // range, sorted highest first, and only the first rowNum rows are kept. With rowNum 5 and
        // eight matching devices, the five highest averages come back.
        qureyString.append(" AVG(CAST( document->>'avgValue' AS decimal)) AS avgValue ");
        qureyString.append(" FROM DView8_CPUUtil_Month ");
        qureyString.append(strCondition);
        qureyString.append(" GROUP BY deviceId ");
        qureyString.append(" ORDER BY avgValue DESC ");
        // rowNum is appended as text instead of being bound as a parameter. A null value becomes
        // LIMIT null, which PostgreSQL treats as no limit.
        qureyString.append(" LIMIT ").append(rowNum);

        try (
                Connection dbConn = getPostgresConnectionObj().getConn();
                PreparedStatement pstmt = dbConn.prepareStatement(qureyString.toString())) {
            for (int i = 0; i < parameters.length; i++) {
                pstmt.setObject((i + 1), parameters[i]);
            }
            ResultSet resultSet = pstmt.executeQuery();
            while (resultSet.next()) {
                // Only deviceId and avgValue are set; every other field keeps its default.
                CPUUtiliMonth queryModel = new CPUUtiliMonth();
                queryModel.setDeviceId(resultSet.getString("deviceId"));
                queryModel.setAvgValue(resultSet.getDouble("avgValue"));
                list.add(queryModel);
            }

        } catch (SQLException e) {
            // As in the grouped query, errors are printed and the rows collected so far are
            // returned.
            e.printStackTrace();
        }

        return list;
    }


    @Override
    public List<CPUUtiliQuarter> selectMonthWeekByDeviceIdsAndCreateTime(List<String> deviceIds, Date startTime, Date endTime)
    {
        List<CPUUtiliQuarter> allMonitor = new ArrayList<>();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<String[], Object>();
        if (!Utils.isEmpty(deviceIds))
            conditions.put(new String[]{"deviceId", "in"}, deviceIds);

        if (Objects.nonNull(startTime))
            conditions.put(new String[]{"createTime", "greaterEqual"}, simpleDateFormat.format(startTime));

        if (Objects.nonNull(endTime))
            conditions.put(new String[]{"createTime", "lessEqual"}, simpleDateFormat.format(endTime));

        SqlConditionBuilder condition = new SqlConditionBuilder();
        condition.addConditions(conditions);
        String strCondition = condition.getWhereClause();
        Object[] parameters = condition.getParameters();

        // Reads the DView8_CPUUtil_Hour table and folds it per device, unit and CPU, taking the
        // highest maxValue, the lowest minValue and the mean avgValue. The results are returned as
        // CPUUtiliQuarter objects.
        StringBuffer qureyString = new StringBuffer();
        qureyString.append("SELECT ");
        qureyString.append(" MAX(CAST( document->>'maxValue' AS Decimal)) AS maxValue, ");
        qureyString.append(" MIN(CAST( document->>'minValue' AS Decimal)) AS minValue, ");
        qureyString.append(" AVG(CAST( document->>'avgValue' AS Decimal)) AS avgValue, ");
        qureyString.append(" document->>'deviceId' deviceId , ");
        qureyString.append(" document ->>'unitId' unitId , ");
        qureyString.append(" document ->>'cpuId' cpuId ");
        qureyString.append(" FROM DView8_CPUUtil_Hour ");
        qureyString.append(strCondition);
        // No ORDER BY clause, so the row order is whatever PostgreSQL returns.
        qureyString.append(" GROUP BY deviceId, unitId, cpuId ");
        try (
                Connection dbConn = getPostgresConnectionObj().getConn();
                PreparedStatement pstmt = dbConn.prepareStatement(qureyString.toString())) {
            for (int i = 0; i < parameters.length; i++) {
                pstmt.setObject((i + 1), parameters[i]);
            }
            ResultSet resultSet = pstmt.executeQuery();
            while (resultSet.next()) {
                // createTime is not selected, so it stays unset on these objects.
                CPUUtiliQuarter cpuUtiliHourVo = new CPUUtiliQuarter();
                cpuUtiliHourVo.setDeviceId(resultSet.getString("deviceId"));
                cpuUtiliHourVo.setUnitId(resultSet.getLong("unitId"));
                cpuUtiliHourVo.setCpuId(resultSet.getLong("cpuId"));
                cpuUtiliHourVo.setMinValue(resultSet.getDouble("minValue"));
                cpuUtiliHourVo.setMaxValue(resultSet.getDouble("maxValue"));
                cpuUtiliHourVo.setAvgValue(resultSet.getDouble("avgValue"));
                allMonitor.add(cpuUtiliHourVo);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return allMonitor;
    }

}
