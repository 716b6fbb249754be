/*
 * Stores and reads quarter-level CPU utilization documents in the DView8_CPUUtil_Quarter table,
 * reading JSON fields from the document column with ->>. Query methods put optional device and
 * time filters into a map of field and operator pairs, turn it into a where clause and a parameter
 * array with SqlConditionBuilder, and append that clause to the SQL text. Whole-document reads go
 * through the inherited executeQuery. The grouped and top-N queries bind parameters themselves and
 * copy result columns into new CPUUtiliQuarter objects. Inserts and deletes use the inherited
 * helpers.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.CPUUtiliQuarter;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.CPUUtiliQuarterPersistence;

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
 * Spring component; the type arguments bind the inherited persistence helpers to CPUUtiliQuarter
 * documents.
 */
@Component
public class CPUUtiliQuarterPostgresDB extends DViewPersistencePostgresDB<CPUUtiliQuarter, String>
        implements CPUUtiliQuarterPersistence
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
    public List<CPUUtiliQuarter> selectCpuByDeviceIdAndTime(String deviceId, Date startTime, Date endTime)
    {
        // Created per call because SimpleDateFormat is not thread-safe; the same pattern formats
        // the filter bounds and parses createTime text later.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<String[], Object>();
        // Filters are added only for non-null arguments. Both time bounds are inclusive and are
        // passed as formatted text.
        if (Objects.nonNull(deviceId))
            conditions.put(new String[]{"deviceId", "equal"}, deviceId);
        if (Objects.nonNull(startTime))
            conditions.put(new String[]{"createTime", "greaterEqual"}, simpleDateFormat.format(startTime));
        if (Objects.nonNull(endTime))
            conditions.put(new String[]{"createTime", "lessEqual"}, simpleDateFormat.format(endTime));

        // The where clause and parameter array must stay paired, because values fill the clause in
        // array order.
        SqlConditionBuilder condition = new SqlConditionBuilder();
        condition.addConditions(conditions);
        String preparedStatement = condition.getWhereClause();
        Object[] parameters = condition.getParameters();

        // One createTime ascending entry, rendered by the inherited sqlSortString with null for
        // its other arguments.
        Map<String, String> sorts = new HashMap<String, String>();
        sorts.put("createTime", "ASC");
        String sort = sqlSortString(sorts, null, null);

        StringBuffer qureyString = new StringBuffer();
        qureyString.append(" SELECT document FROM DView8_CPUUtil_Quarter ");
        qureyString.append(preparedStatement);
        qureyString.append(sort);

        // The empty list fills the field-list slot of executeQuery, which queryMonitor fills with
        // requested fields.
        return executeQuery(new ArrayList<>(), qureyString.toString(), parameters);
    }

    @Override
    public List<CPUUtiliQuarter> selectCpuGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime)
    {
        List<CPUUtiliQuarter> list = new ArrayList<>();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        Map<String[], Object> conditions = new HashMap<String[], Object>();
        // Here the device filter is checked with Utils.isEmpty rather than with the null check
        // used in selectCpuByDeviceIdAndTime.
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
        // Averages avgValue across documents sharing deviceId, unitId and createTime. For example,
        // values 10 and 30 for the same device, unit and time become one row with 20.
        qureyString.append(" SELECT AVG(CAST( document->>'avgValue' AS Decimal)) AS avgValue, ");
        qureyString.append(" document ->> 'deviceId' deviceId, ");
        qureyString.append(" document ->> 'unitId' unitId, ");
        qureyString.append(" document ->> 'createTime' createTime ");
        qureyString.append(" FROM DView8_CPUUtil_Quarter ");
        qureyString.append(strCondition);
        qureyString.append(" GROUP BY deviceId , unitId , createTime ");
        qureyString.append(" ORDER BY ");
        qureyString.append(" document ->> 'createTime' ASC ");

        try (
                Connection dbConn = getPostgresConnectionObj().getConn();
                PreparedStatement pstmt = dbConn.prepareStatement(qureyString.toString())) {
            // JDBC indexes are 1-based, so the array element at i fills placeholder i + 1.
            for (int i = 0; i < parameters.length; i++) {
                pstmt.setObject((i + 1), parameters[i]);
            }
            ResultSet resultSet = pstmt.executeQuery();
            while (resultSet.next()) {
                // The stored createTime text is parsed back with the filter pattern. A mismatch
                // throws ParseException and stops reading rows.
                Date date = simpleDateFormat.parse(resultSet.getString("createTime"));
                CPUUtiliQuarter queryModel = new CPUUtiliQuarter();
                queryModel.setDeviceId(resultSet.getString("deviceId"));
                // SQL NULL in unitId or avgValue reads as 0 through getLong and getDouble.
                queryModel.setUnitId(resultSet.getLong("unitId"));
                queryModel.setAvgValue(resultSet.getDouble("avgValue"));
                queryModel.setCreateTime(date);
                list.add(queryModel);
            }
        } catch (SQLException | ParseException e) {
            // Failures are printed only. The list collected up to that point, possibly empty, is
            // still returned.
            e.printStackTrace();
        }

        return list;
    }

    @Override
    public long deleteByDeviceIds(List<String> deviceIds)
    {
        Map<String[], Object> conditions = new HashMap<String[], Object>();
        // The id list goes into an IN condition as given, and the deleted count comes from
        // deleteByCondition.
        conditions.put(new String[]{"deviceId", "in"}, deviceIds);

        SqlConditionBuilder condition = new SqlConditionBuilder();
        condition.addConditions(conditions);

        String preparedStatement = condition.getWhereClause();
        Object[] parameters = condition.getParameters();
        return deleteByCondition(preparedStatement, parameters);
    }

    @Override
    public void removeMigrationData()
    {
        StringBuffer sql = new StringBuffer();
        sql.append(" SELECT document FROM DView8_CPUUtil_Quarter ");
        // Case-insensitive regex match (~*) for device ids that begin with 000000- and end with
        // -000000.
        sql.append(" WHERE document ->> 'deviceId' ~* ").append("'^000000-.*?-000000$'");
        List<CPUUtiliQuarter> queryResult = executeQuery(new ArrayList<String>(), sql.toString());
        // Each matching document is removed by id through a separate inherited delete call.
        for (CPUUtiliQuarter cpuUtiliHour : queryResult) {
            super.deleteById(cpuUtiliHour.getId());
        }
    }

    @Override
    public void adds(List<CPUUtiliQuarter> list)
    {
        super.batchInsert(list);
    }

    @Override
    public List<CPUUtiliQuarter> queryMonitor(List<String> deviceIds, Date startTime, Date endTime, String... fields)
    {
        // Requested field names are collected into the list that executeQuery takes first; with no
        // varargs the list is empty.
        List<String> lstFields = new ArrayList<String>();
        for (String field : fields) {
            lstFields.add(field);
        }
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
        qureyString.append(" SELECT document FROM DView8_CPUUtil_Quarter   ");
        qureyString.append(strCondition);
        // The ordering compares createTime as text.
        qureyString.append(" ORDER BY document ->> 'createTime'");

        return executeQuery(lstFields, qureyString.toString(), parameters);
    }

    @Override
    public List<CPUUtiliQuarter> queryMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer rowNum)
    {
        List<CPUUtiliQuarter> list = new ArrayList<>();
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
        // Averages each device's avgValue over the filtered range and keeps the rowNum highest.
        // For example, rowNum 3 returns the top three devices by average.
        qureyString.append(" AVG(CAST( document->>'avgValue' AS decimal)) AS avgValue ");
        qureyString.append(" FROM DView8_CPUUtil_Quarter ");
        qureyString.append(strCondition);
        qureyString.append(" GROUP BY deviceId ");
        qureyString.append(" ORDER BY avgValue DESC ");
        // rowNum is appended rather than bound; a null value renders as LIMIT null, meaning no
        // limit in PostgreSQL.
        qureyString.append(" LIMIT ").append(rowNum);

        try (
                Connection dbConn = getPostgresConnectionObj().getConn();
                PreparedStatement pstmt = dbConn.prepareStatement(qureyString.toString())) {
            for (int i = 0; i < parameters.length; i++) {
                pstmt.setObject((i + 1), parameters[i]);
            }
            ResultSet resultSet = pstmt.executeQuery();
            while (resultSet.next()) {
                // Only deviceId and avgValue are filled in on each result object.
                CPUUtiliQuarter queryModel = new CPUUtiliQuarter();
                queryModel.setDeviceId(resultSet.getString("deviceId"));
                queryModel.setAvgValue(resultSet.getDouble("avgValue"));
                list.add(queryModel);
            }

        } catch (SQLException e) {
            // Errors are printed and the partially filled list is returned without rethrowing.
            e.printStackTrace();
        }
        return list;
    }

}
