/*
 * Stores hourly power records as JSON documents in DView8_Power_Hour and reports the latest known
 * state of each power unit. The main query groups matching rows by device, unit and power id and
 * collects status, description and createTime into arrays sorted newest first. It then builds one
 * PowerHour per group from the first element of each array. SQL and parse failures are printed
 * rather than rethrown, and the groups built so far are returned.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.PowerHour;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.PowerHourPersistence;

import java.sql.Array;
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

import org.springframework.stereotype.Component;

@Component
public class PowerHourPostgresDB extends DViewPersistencePostgresDB<PowerHour, String> implements PowerHourPersistence {

    @Override
    public long deleteByDeviceIds(List<String> deviceIds) {
        Map<String[], Object> conditions = new HashMap<>();
        conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        return deleteByCondition(sqlConditionBuilder.getWhereClause(), sqlConditionBuilder.getParameters());
    }

    /**
     * 查询指定条件 的最新集合
     */
    @Override
    public List<PowerHour> selectLastPowerGroupDeviceIdAndUnitId(String deviceId, Date startDate, Date endDate) {
        // The same pattern formats the date bounds and parses createTime back from the arrays, so
        // stored values must match it exactly, including milliseconds and zone offset. The
        // formatter is local to the call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<>();
        if (!Utils.isEmpty(deviceId)) {
            conditions.put(new String[]{"deviceId", "equal"}, deviceId);
        }

        if (startDate != null) {
            // Both bounds are optional and are sent as formatted strings, not Date values.
            conditions.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startDate));
        }

        if (endDate != null) {
            conditions.put(new String[]{"createTime", "lessEqual"}, sdf.format(endDate));
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();
        // Rows are grouped per deviceId, unitId and powerId. Each ARRAY_AGG is ordered by createTime
        // descending, so index 0 of every array comes from the latest row within the group.
        String sql = "SELECT document->>'deviceId' deviceId,  document->>'unitId' unitId,  document->>'powerId' powerId,  ARRAY_AGG(document->>'status' ORDER BY document ->> 'createTime' DESC) status,  ARRAY_AGG(document->>'description' ORDER BY document ->> 'createTime' DESC) description,  ARRAY_AGG(document->>'createTime' ORDER BY document ->> 'createTime' DESC) createTime  FROM DView8_Power_Hour "
                + whereClause + " GROUP BY document->>'deviceId', document->>'unitId', document->>'powerId'  ORDER BY unitId ASC ";
        List<PowerHour> result = new ArrayList<>();

        try (Connection connection = this.getPostgresConnectionObj().getConn();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            // 设置参数
            for (int i = 0; i < parameters.length; i++) {
                statement.setObject(i + 1, parameters[i]);
            }
            ResultSet resultSet = statement.executeQuery();
            // ORDER BY on document->>'createTime' sorts text, so "newest" means highest by string
            // order, which matches time order only while every value shares the same format and
            // offset. Example: a group with rows stamped 10:00 and 11:00 yields arrays led by the
            // 11:00 row, and that row's status is kept.
            while (resultSet.next()) {
                Array StatusArray = resultSet.getArray("status");
                String[] status = (String[]) StatusArray.getArray();
                Array descriptionArray = resultSet.getArray("description");
                String[] description = (String[]) descriptionArray.getArray();
                Array createTimeArray = resultSet.getArray("createTime");
                String[] createTime = (String[]) createTimeArray.getArray();
                PowerHour powerItem = new PowerHour();
                powerItem.setDeviceId(resultSet.getString("deviceId"));
                // unitId and powerId come back as text and are converted by getLong, and a missing
                // id reads as 0.
                powerItem.setUnitId(resultSet.getLong("unitId"));
                powerItem.setPowerId(resultSet.getLong("powerId"));
                powerItem.setStatus(status[0]);
                powerItem.setDescription(description[0]);
                // A createTime that does not fit the pattern throws ParseException, which ends the
                // loop and leaves only the groups built before it.
                powerItem.setCreateTime(sdf.parse(createTime[0]));
                result.add(powerItem);
            }
        } catch (SQLException | ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 删除迁移数据
     */
    @Override
    public void removeMigrationData() {
        // Matches deviceId, rather than id, against the anchored case-insensitive pattern. Each
        // hit is then deleted by its own id, one call per record.
        List<PowerHour> query = executeQuery(new ArrayList<>(),
                " SELECT document FROM DView8_Power_Hour "
                + " WHERE document ->> 'deviceId' ~* '^000000-.*?-000000$'");
        for (PowerHour powerHour : query) {
            super.deleteById(powerHour.getId());
        }
    }

}
