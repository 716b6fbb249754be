/*
 * Reads and deletes daily server status documents in DView8_ServerStatus_Day through the generic
 * PostgreSQL persistence base. Range queries go through SqlConditionBuilder, while
 * removeMigrationData selects ids with a raw regex query and deletes the matching rows one by one.
 */
package com.drarano.dview8.database.repository.coreserver.postgresdb;

import com.drarano.dview8.common.model.monitor.ServerStatusDay;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.coreserver.ServerStatusDayPersistence;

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
public class ServerStatusDayPostgresDB extends DViewPersistencePostgresDB<ServerStatusDay, String> implements ServerStatusDayPersistence {


    @Override
    public List<ServerStatusDay> queryServerStatusOneDayById(String serverId, Date startDate, Date endDate) {

        // Each filter is optional: a blank serverId or a null date adds no condition for that
        // field. Both createTime bounds can apply at once.
        Map<String[], Object> where = new HashMap<>();
        if (!Utils.isEmpty(serverId)) {
            where.put(new String[]{"serverId", "equal"}, serverId);
        }
        // 起始日期
        if (startDate != null) {
            where.put(new String[]{"createTime", "greater"}, startDate);
        }

        // 结束日期
        if (endDate != null) {
            where.put(new String[]{"createTime", "less"}, endDate);
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(where);
        String whereClause = builder.getWhereClause();
        Object[] parameterValues = builder.getParameters();

        // document ->> 'createTime' yields text, so rows are ordered by comparing the stored
        // createTime strings, not timestamp values.
        String sql = "SELECT document FROM DView8_ServerStatus_Day " +
                whereClause +
                " ORDER BY document ->> 'createTime'";

        return executeQuery(new ArrayList<>(),sql,parameterValues);
    }

    @Override
    public void removeMigrationData() {
        // ~* is PostgreSQL's case-insensitive regex match; it selects rows whose serverId starts
        // with 000000- and ends with -000000.
        String sql =  " SELECT document ->> 'id' " +
                " FROM DView8_ServerStatus_Day "+
                " WHERE document ->> 'serverId' ~* '^000000-.*?-000000$' ";

        try (Connection conn = this.getPostgresConnectionObj().getConn();
            PreparedStatement ps = conn.prepareStatement(sql)) {
           // 执行查询并获取结果
           try (ResultSet rs = ps.executeQuery()) {
               while (rs.next()) {
                   // Rows are deleted one at a time by id. A SQLException stops the loop, rows
                   // already removed stay removed, and the caller gets no sign of it beyond the
                   // printed trace.
                   super.deleteById(rs.getString(1));
               }
           }

       } catch (SQLException e) {
           e.printStackTrace();
       }
    }

    @Override
    public void removeByDate(Date d) {
        super.deleteByCreateTime(d);
    }

}
