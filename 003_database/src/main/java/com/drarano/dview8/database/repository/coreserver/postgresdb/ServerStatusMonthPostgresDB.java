/*
 * Reads and removes monthly server status documents in DView8_ServerStatus_Month. Queries filter
 * on serverId and on a createTime range held inside each JSON document. Removal works either by a
 * serverId pattern or through the base class's createTime deletion.
 */
package com.drarano.dview8.database.repository.coreserver.postgresdb;

import com.drarano.dview8.common.model.monitor.ServerStatusMonth;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.coreserver.ServerStatusMonthPersistence;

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
public class ServerStatusMonthPostgresDB extends DViewPersistencePostgresDB<ServerStatusMonth, String> implements ServerStatusMonthPersistence {

    @Override
    public List<ServerStatusMonth> queryServerStatusOneMonthById(String serverId, Date queryStartTime, Date queryEndTime) {

        // Only non-null, non-empty arguments add a {field, operator} filter. With no arguments,
        // the WHERE clause is whatever SqlConditionBuilder produces for an empty map.
        Map<String[], Object> filtersMap = new HashMap<>();
        if (!Utils.isEmpty(serverId)) {
            filtersMap.put(new String[]{"serverId", "equal"}, serverId);
        }
        if(queryStartTime != null)
            filtersMap.put(new String[]{"createTime", "greater"}, queryStartTime);
        if(queryEndTime != null)
            filtersMap.put(new String[]{"createTime", "less"}, queryEndTime);

        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(filtersMap);
        String whereClause = conditionBuilder.getWhereClause();
        Object[] params = conditionBuilder.getParameters();

        // Results are sorted by the text value of createTime.
        String sql = "SELECT document FROM DView8_ServerStatus_Month " + whereClause + " ORDER BY document ->> 'createTime'";
        List list = new ArrayList<ServerStatusMonth>();
        return executeQuery(list,sql, params);
    }

    @Override
    public void removeMigrationData() {
        // Finds the ids whose serverId starts with "000000-" and ends with "-000000", ignoring
        // case.
        String sql = " SELECT document ->> 'id'  FROM DView8_ServerStatus_Month   WHERE document ->> 'serverId' ~* '^000000-.*?-000000$' ";
        try(Connection connection = getPostgresConnectionObj().getConn()) {
            try(PreparedStatement preparedStatement = connection.prepareStatement(sql)){
                try(ResultSet resultSet = preparedStatement.executeQuery()) {
                    while(resultSet.next()){
                        // Rows are deleted one by one through the base deleteById while iterating
                        // the open result set. An SQLException is only printed, which leaves the
                        // rows already deleted removed.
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
        // Passes the date straight to the base deleteByCreateTime.
        super.deleteByCreateTime(date);
    }
}
