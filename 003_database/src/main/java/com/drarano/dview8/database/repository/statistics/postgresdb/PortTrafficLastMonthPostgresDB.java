/*
 * Ranks ports by traffic over the data in DView8_PortTraffic_LastMonth, whose fields are read from
 * a JSON document column with ->>. Adding rows and clearing the table are delegated to the
 * inherited PostgreSQL persistence base. queryPortRxTopN and queryPortTxTopN share one pattern.
 * SqlConditionBuilder supplies an optional device filter and its bind values, and rows are grouped
 * per deviceId and ifIndex, sorted on ifInOctetsSum or ifOutOctetsSum, cut to top rows, and mapped
 * to new PortTrafficLastMonth objects.
 */
package com.drarano.dview8.database.repository.statistics.postgresdb;

import com.drarano.dview8.common.model.monitor.PortTrafficLastMonth;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.statistics.PortTrafficLastMonthPersistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class PortTrafficLastMonthPostgresDB extends DViewPersistencePostgresDB<PortTrafficLastMonth, String> implements PortTrafficLastMonthPersistence {

    @Override
    public void addPortTrafficLastMonths(List<PortTrafficLastMonth> trafficLastMonthList) {
        super.batchInsert(trafficLastMonthList);
    }

    @Override
    public void removeAll() {
        super.dropData();
    }

    @Override
    public List<PortTrafficLastMonth> queryPortRxTopN(List<String> deviceList, Integer top, Boolean isDesc) {
        Map<String[], Object> whereCondition = new HashMap<>();
        if (deviceList != null)
            whereCondition.put(new String[]{"deviceId", "in"}, deviceList);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(whereCondition);
        String where = builder.getWhereClause();
        // These values must line up in order with the placeholders inside where, since the loop
        // below binds them by position.
        Object[] parameters = builder.getParameters();
        String order = "DESC";
        // Unboxing isDesc means a null raises NullPointerException; only false switches to ASC.
        if (!isDesc)
            order = "ASC";
        // Ordering uses the ARRAY_AGG alias, so arrays are compared element by element. With top 3
        // and isDesc false the statement ends ORDER BY ifInOctetsSum ASC LIMIT 3, and a null top
        // yields LIMIT null, which PostgreSQL treats as no limit.
        String sql = " SELECT ARRAY_AGG(CAST(document ->> 'ifOutOctetsSum' AS FLOAT)) ifOutOctetsSum, ARRAY_AGG(CAST(document ->> 'ifInOctetsSum' AS FLOAT)) ifInOctetsSum, document ->> 'deviceId' deviceId, document ->> 'ifIndex' ifIndex  FROM DView8_PortTraffic_LastMonth " + where + " GROUP BY document ->> 'deviceId' ,document ->> 'ifIndex'  ORDER BY ifInOctetsSum " + order + " LIMIT " + top;
        List<PortTrafficLastMonth> data = new ArrayList<>();
        // try-with-resources closes the statement and connection on success or exception, and
        // closing the statement also closes its ResultSet.
        try (Connection connection = getPostgresConnectionObj().getConn();
             PreparedStatement statement = connection.prepareStatement(sql)) {

            for (int i = 0; i < parameters.length; i++) {
                // Placeholder numbering starts at 1, hence i + 1.
                statement.setObject(i + 1, parameters[i]);
            }

            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next()) {
                java.sql.Array temp1 = resultSet.getArray("ifOutOctetsSum");
                // PostgreSQL FLOAT is double precision, so the elements come back as Double.
                Double[] t1 = (Double[]) temp1.getArray();
                java.sql.Array temp2 = resultSet.getArray("ifInOctetsSum");
                Double[] t2 = (Double[]) temp2.getArray();

                PortTrafficLastMonth o = new PortTrafficLastMonth();
                o.setDeviceId(resultSet.getString("deviceId"));
                o.setIfIndex(resultSet.getInt("ifIndex"));
                // Element 0 of each array supplies the sums, and any further rows in the group are
                // ignored.
                o.setIfOutOctetsSum(t1[0]);
                o.setIfInOctetsSum(t2[0]);
                data.add(o);
            }
        } catch (SQLException e) {
            // A SQLException is only printed; the method still returns the partly filled or empty
            // list.
            e.printStackTrace();
        }
        return data;
    }

    @Override
    public List<PortTrafficLastMonth> queryPortTxTopN(List<String> deviceList, Integer top, Boolean isDesc) {
        Map<String[], Object> whereCondition = new HashMap<>();
        if (deviceList != null)
            whereCondition.put(new String[]{"deviceId", "in"}, deviceList);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(whereCondition);
        String where = builder.getWhereClause();
        Object[] parameters = builder.getParameters();
        String order = "DESC";
        if (!isDesc)
            order = "ASC";
        // Only the ORDER BY column differs from the Rx query: here the ifOutOctetsSum array
        // decides the ranking.
        String sql = " SELECT ARRAY_AGG(CAST(document ->> 'ifOutOctetsSum' AS FLOAT)) ifOutOctetsSum, ARRAY_AGG(CAST(document ->> 'ifInOctetsSum' AS FLOAT)) ifInOctetsSum, document ->> 'deviceId' deviceId, document ->> 'ifIndex' ifIndex  FROM DView8_PortTraffic_LastMonth " + where + " GROUP BY document ->> 'deviceId' ,document ->> 'ifIndex'  ORDER BY ifOutOctetsSum " + order + " LIMIT " + top;
        List<PortTrafficLastMonth> data = new ArrayList<>();
        try (Connection connection = getPostgresConnectionObj().getConn();
             PreparedStatement statement = connection.prepareStatement(sql)) {

            for (int i = 0; i < parameters.length; i++) {
                statement.setObject(i + 1, parameters[i]);
            }
            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next()) {
                java.sql.Array temp1 = resultSet.getArray("ifOutOctetsSum");
                Double[] t1 = (Double[]) temp1.getArray();
                java.sql.Array temp2 = resultSet.getArray("ifInOctetsSum");
                Double[] t2 = (Double[]) temp2.getArray();

                PortTrafficLastMonth o = new PortTrafficLastMonth();
                o.setDeviceId(resultSet.getString("deviceId"));
                o.setIfIndex(resultSet.getInt("ifIndex"));
                o.setIfOutOctetsSum(t1[0]);
                o.setIfInOctetsSum(t2[0]);
                data.add(o);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return data;
    }

}
