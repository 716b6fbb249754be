/*
 * Reads and removes weekly server status documents in DView8_ServerStatus_Week. Queries combine an
 * optional serverId match with optional createTime bounds and return documents ordered by
 * createTime. Deletion either targets serverIds matching a fixed pattern or hands a date to the
 * base class.
 */
package com.drarano.dview8.database.repository.coreserver.postgresdb;

import com.drarano.dview8.common.model.monitor.ServerStatusWeek;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.coreserver.ServerStatusWeekPersistence;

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
public class ServerStatusWeekPostgresDB extends DViewPersistencePostgresDB<ServerStatusWeek, String> implements ServerStatusWeekPersistence {

    @Override
    public List<ServerStatusWeek> queryServerStatusOneWeekById(String serverId, Date startTime, Date endTime) {
        // Each supplied argument becomes one {field, operator} entry for SqlConditionBuilder. A
        // null date or empty serverId is skipped, so that side of the filter is left open.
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

        // Rows are ordered by createTime compared as text.
        String sql = "SELECT document FROM DView8_ServerStatus_Week " + whereClause + " ORDER BY document ->> 'createTime'";
        List list = new ArrayList<ServerStatusWeek>();
        return executeQuery(list,sql, params);
    }

    @Override
    public void removeMigrationData() {
        // Collects the ids of documents whose serverId begins with "000000-" and ends with
        // "-000000", ignoring case.
        String sql = " SELECT document ->> 'id'  FROM DView8_ServerStatus_Week   WHERE document ->> 'serverId' ~* '^000000-.*?-000000$' ";
        try(Connection connection = getPostgresConnectionObj().getConn()) {
            try(PreparedStatement preparedStatement = connection.prepareStatement(sql)){
                try(ResultSet resultSet = preparedStatement.executeQuery()) {
                    while(resultSet.next()){
                        // Deletes run singly through the base deleteById while the select's result
                        // set remains open. An SQLException is printed and not rethrown.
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
        // All logic lives in the base deleteByCreateTime.
        super.deleteByCreateTime(date);
    }
}
