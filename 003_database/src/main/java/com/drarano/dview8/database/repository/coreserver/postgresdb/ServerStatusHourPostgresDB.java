/*
 * Stores and reads hourly server status snapshots as JSON documents in the
 * DView8_ServerStatus_Hour table. Inserts are guarded by a per-minute duplicate check, so a server
 * gets at most one row through addServerStatusOneHour for each minute in which the check finds
 * nothing. Reads filter on serverId and createTime inside the JSON document. The class also
 * removes rows and builds the averaging SQL that the base class's dataMerge runs to fold source
 * rows into one summary per server and type.
 */
package com.drarano.dview8.database.repository.coreserver.postgresdb;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.monitor.ServerStatusHour;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.coreserver.ServerStatusHourPersistence;
import com.google.gson.Gson;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class ServerStatusHourPostgresDB extends DViewPersistencePostgresDB<ServerStatusHour, String> implements ServerStatusHourPersistence {

    /**
     * Inserts only when status is non-null and judgealreadySaveInMinute finds no row for this
     * server in the current minute. A null or empty serverId makes that check return true, so such
     * a status is never inserted.
     */
    @Override
    public void addServerStatusOneHour(ServerStatusHour status) {
        if(status != null && !judgealreadySaveInMinute(status.getServerId())) {
            super.insert(status);
        }
    }

    @Override
    public List<ServerStatusHour> queryServerStatusOneHourById(String serverId, Date startTime, Date endTime) {

        // Each optional argument adds one filter, keyed by a {field, operator} pair, which
        // SqlConditionBuilder turns into the WHERE clause and its parameter array. A null or empty
        // argument simply leaves its filter out.
        Map<String[], Object> filtersMap = new HashMap<>();
        if (!Utils.isEmpty(serverId)) {
            filtersMap.put(new String[]{"serverId", "equal"}, serverId);
        }
        if(startTime != null)
            filtersMap.put(new String[]{"createTime", "greater"}, startTime);
        if(endTime != null)
            filtersMap.put(new String[]{"createTime", "less"}, endTime);

        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(filtersMap);
        String whereClause = conditionBuilder.getWhereClause();
        Object[] params = conditionBuilder.getParameters();

        // Rows come back ordered by createTime read as text.
        String sql = "SELECT document FROM DView8_ServerStatus_Hour " + whereClause + " ORDER BY document ->> 'createTime'";
        List list = new ArrayList<ServerStatusHour>();
        return executeQuery(list,sql, params);
    }

    @Override
    public ServerStatusHour queryPrevServerStatusOneHour(String serverId, Date currentHour) {
        // The @> test with a {"serverId": ...} object matches documents whose serverId equals the
        // argument. Both createTime bounds are exclusive, and ->> yields text, so the bounds are
        // bound as formatted strings.
        String sql = "SELECT document FROM DView8_ServerStatus_Hour WHERE document @> ? AND ( document ->> 'createTime' > ? AND document ->> 'createTime' < ? ) ";
        // Starts as an empty object, so the caller gets a non-null but unfilled ServerStatusHour
        // when no row matches or the query fails.
        ServerStatusHour serverStatusHour = new ServerStatusHour();
        try(Connection connection = getPostgresConnectionObj().getConn()) {
            try(PreparedStatement preparedStatement = connection.prepareStatement(sql)) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(currentHour);
                calendar.add(Calendar.MINUTE, -3);//查询范围的开始：三分钟前
                // Example: a currentHour of 11:00:00.000 gives the window 10:57:00.000 to
                // 11:00:00.000, with both ends excluded.
                Date prevOneHourStart = calendar.getTime();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("serverId", serverId);
                preparedStatement.setString(1, jsonObject.toString());
                preparedStatement.setString(2, simpleDateFormat.format(prevOneHourStart));
                preparedStatement.setString(3, simpleDateFormat.format(currentHour));
                try(ResultSet resultSet = preparedStatement.executeQuery()) {
                    // Each matching row overwrites the previous one, so when several rows fall in
                    // the window the last one read is returned.
                    while(resultSet.next()){
                        String jsonStr = resultSet.getString(1);
                        Gson gson = new Gson();
                        serverStatusHour = gson.fromJson(jsonStr, ServerStatusHour.class);
                    }
                }
            }
        } catch (SQLException e) {
            // The error is only printed, and the method then returns whatever object it holds, the
            // empty one if no row was read.
            e.printStackTrace();
        }
        return serverStatusHour;
    }

    @Override
    public boolean judgealreadySaveInMinute(String serverId) {
        int count = 0;
        // An empty serverId reports true, which makes addServerStatusOneHour skip the insert.
        if(Utils.isEmpty(serverId)){
            return true;
        }
        String sql = "SELECT COUNT(*) FROM DView8_ServerStatus_Hour WHERE document @> ? AND ( document ->> 'createTime' > ? AND document ->> 'createTime' < ? ) ";
        try(Connection connection = getPostgresConnectionObj().getConn()) {
            try(PreparedStatement preparedStatement = connection.prepareStatement(sql)){
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                // start keeps the current instant. Truncating its seconds and milliseconds then
                // gives end, the start of the current minute.
                Date start = calendar.getTime();
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                Date end = calendar.getTime();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("serverId", serverId);
                // Example: at 10:15:42.500 the count covers createTime strictly between
                // 10:15:00.000 and 10:15:42.500. The truncated end is bound as the lower bound and
                // the current start as the upper bound.
                preparedStatement.setString(1, jsonObject.toString());
                preparedStatement.setString(2, simpleDateFormat.format(end));//包含本分钟
                preparedStatement.setString(3, simpleDateFormat.format(start));//不包含下分钟
                try(ResultSet resultSet = preparedStatement.executeQuery()) {
                    while(resultSet.next()){
                        count = resultSet.getInt(1);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Any positive count means this minute already has a row. On SQLException the count stays
        // 0, so the method returns false.
        if(count > 0) {
            return true;
        }else {
            return false;
        }
    }

    @Override
    public void removeMigrationData() {
        // Selects the ids of rows whose serverId matches, case-insensitively, a value beginning
        // with "000000-" and ending with "-000000".
        String sql = " SELECT document ->> 'id'  FROM DView8_ServerStatus_Hour  WHERE document ->> 'serverId' ~* '^000000-.*?-000000$' ";
        try(Connection connection = getPostgresConnectionObj().getConn()) {
            try(PreparedStatement preparedStatement = connection.prepareStatement(sql)){
                try(ResultSet resultSet = preparedStatement.executeQuery()) {
                    while(resultSet.next()){
                        // Each id is deleted through the base deleteById, one at a time, while
                        // this result set is still open.
                        super.deleteById(resultSet.getString(1));
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void removeByDate(Date date) {
        // Delegates entirely to the base class's deleteByCreateTime.
        super.deleteByCreateTime(date);
    }

    /**
     * 数据合并到一小时的汇总
     * @param currentHourStart 当前小时开始时间
     * @param currentHourEnd 当前小时结束时间
     * @param prevHourStart 前一小时开始时间
     * @param prevHourEnd 前一小时结束时间
     * @param sourceClass 数据源
     * @param targetClass 目标汇总
     */
    @Override
    public <T, N> void dataMerge(Date currentHourStart, Date  currentHourEnd, Date  prevHourStart, Date  prevHourEnd, Class<T> sourceClass, Class<N> targetClass) {
        // Usage columns are averaged and cast to DECIMAL(10,2), while rx and tx speeds are
        // averaged and rounded to whole numbers. For example, speeds of 100 and 101 average 100.5,
        // which rounds to 101. serverId and serverType are carried through as the grouping keys.
        String prefixSql = ""
                + " CAST(AVG(CAST( document->>'cpuUsage' AS Decimal)) AS DECIMAL(10,2)) AS \"cpuUsage\", "
                + " CAST(AVG(CAST( document->>'memoryUsage' AS Decimal)) AS DECIMAL(10,2)) AS \"memoryUsage\", "
                + " CAST(AVG(CAST( document->>'diskUsage' AS Decimal)) AS DECIMAL(10,2)) AS \"diskUsage\", "
                + " ROUND(AVG(CAST( document->>'currentRxSpeed' AS Decimal))) AS \"currentRxSpeed\", "
                + " ROUND(AVG(CAST( document->>'currentTxSpeed' AS Decimal))) AS \"currentTxSpeed\", "
                + " document->>'serverId' \"serverId\" " +
                ",  document ->>'serverType' \"serverType\" " ;
        // Grouping by the aliased serverId and serverType yields one merged row for each server
        // and type.
        String suffixSql = "GROUP BY \"serverId\", \"serverType\"";
        // The final flag is true only when the source class is ServerStatusHour. It is passed on
        // together with the four period bounds and both classes.
        super.dataMerge(Arrays.asList(prefixSql), suffixSql, currentHourStart, currentHourEnd, prevHourStart,
                prevHourEnd, sourceClass, targetClass, sourceClass.equals(ServerStatusHour.class));
    }

}
