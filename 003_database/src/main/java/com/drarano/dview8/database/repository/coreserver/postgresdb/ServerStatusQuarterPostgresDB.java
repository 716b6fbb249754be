/*
 * Reads and removes quarterly server status documents in dview8_serverstatus_quarter. A query
 * builds an optional serverId and createTime filter set, turns it into a parameterised WHERE
 * clause and sorts by createTime. Rows are removed either by matching serverId against a fixed
 * pattern or through the base class's createTime deletion.
 */
package com.drarano.dview8.database.repository.coreserver.postgresdb;

import com.drarano.dview8.common.model.monitor.ServerStatusQuarter;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.coreserver.ServerStatusQuarterPersistence;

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
public class ServerStatusQuarterPostgresDB extends DViewPersistencePostgresDB<ServerStatusQuarter, String> implements ServerStatusQuarterPersistence {


    @Override
    public List<ServerStatusQuarter> queryServerStatusOneQuarterById(String serverId, Date queryStartTime, Date queryEndTime) {
        // The map is keyed by {field, operator} arrays, and a null or empty argument contributes
        // no condition. The "greater" and "less" operators bound createTime from below and above.
        Map<String[], Object> filtersMap = new HashMap<>();
        if (!Utils.isEmpty(serverId)) {
            filtersMap.put(new String[]{"serverId", "equal"}, serverId);
        }
        if (queryStartTime != null)
            filtersMap.put(new String[]{"createTime", "greater"}, queryStartTime);
        if (queryEndTime != null)
            filtersMap.put(new String[]{"createTime", "less"}, queryEndTime);

        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(filtersMap);
        String whereClause = conditionBuilder.getWhereClause();
        Object[] params = conditionBuilder.getParameters();

        // The ORDER BY uses createTime as text, not as a timestamp.
        String sql = "SELECT document FROM dview8_serverstatus_quarter " + whereClause + " ORDER BY document ->> 'createTime'";
        List list = new ArrayList<ServerStatusQuarter>();
        return executeQuery(list, sql, params);
    }

    @Override
    public void removeMigrationData() {
        // Matches, case-insensitively, serverIds that begin with "000000-" and end with "-000000",
        // returning only each document's id.
        String sql = " SELECT document ->> 'id'  FROM dview8_serverstatus_quarter  WHERE document ->> 'serverId' ~* '^000000-.*?-000000$' ";
        try(Connection connection = getPostgresConnectionObj().getConn()) {
            try(PreparedStatement preparedStatement = connection.prepareStatement(sql)){
                try(ResultSet resultSet = preparedStatement.executeQuery()) {
                    while(resultSet.next()){
                        // Each id is removed through the base deleteById inside the read loop. A
                        // failure is caught below and only printed.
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
        // Relies wholly on the base deleteByCreateTime for which rows the date removes.
        super.deleteByCreateTime(date);
    }
}
