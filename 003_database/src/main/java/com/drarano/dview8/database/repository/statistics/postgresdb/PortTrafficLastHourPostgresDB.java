/*
 * Holds per-port traffic for DView8_PortTraffic_LastHour, read from a JSON document column, ranks
 * ports by octet values and builds merged summaries. Inserts and full deletion go to the inherited
 * PostgreSQL persistence base. The two top-N queries build SQL by hand with an optional device
 * filter, a group per deviceId and ifIndex, a sort on the received or transmitted octet array and
 * a row limit. dataMergeLast drops the table for bClass, then calls the base merge twice with
 * summed rows of aClass: once ranked by received octets and once by transmitted octets.
 */
package com.drarano.dview8.database.repository.statistics.postgresdb;

import com.drarano.dview8.common.model.monitor.PortTrafficHour;
import com.drarano.dview8.common.model.monitor.PortTrafficLastHour;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.statistics.PortTrafficLastHourPersistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class PortTrafficLastHourPostgresDB extends DViewPersistencePostgresDB<PortTrafficLastHour, String> implements PortTrafficLastHourPersistence {

    @Override
    public void addPortTrafficLastHours(List<PortTrafficLastHour> trafficLastHourList) {
        super.batchInsert(trafficLastHourList);
    }

    @Override
    public void removeAll() {
        super.dropData();
    }

    @Override
    public List<PortTrafficLastHour> queryPortRxTopN(List<String> deviceList, Integer top, Boolean isDesc) {
        Map<String[], Object> whereCondition = new HashMap<>();
        if (deviceList != null)
            whereCondition.put(new String[]{"deviceId", "in"}, deviceList);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(whereCondition);
        String where = builder.getWhereClause();
        Object[] parameters = builder.getParameters();
        String order = "DESC";
        // A null isDesc throws NullPointerException on unboxing.
        if (!isDesc)
            order = "ASC";
        // Sorting on the ARRAY_AGG alias compares arrays element by element. top is appended as
        // text, so top 5 ends the statement with LIMIT 5.
        String sql = " SELECT ARRAY_AGG(CAST(document ->> 'ifOutOctetsSum' AS FLOAT)) ifOutOctetsSum, ARRAY_AGG(CAST(document ->> 'ifInOctetsSum' AS FLOAT)) ifInOctetsSum, document ->> 'deviceId' deviceId, document ->> 'ifIndex' ifIndex  FROM DView8_PortTraffic_LastHour " + where + " GROUP BY document ->> 'deviceId' ,document ->> 'ifIndex'  ORDER BY ifInOctetsSum " + order + " LIMIT " + top;
        List<PortTrafficLastHour> data = new ArrayList<>();
        try (Connection connection = getPostgresConnectionObj().getConn();
             PreparedStatement statement = connection.prepareStatement(sql)) {

            for (int i = 0; i < parameters.length; i++) {
                // Values bind in builder order to 1-based placeholders.
                statement.setObject(i + 1, parameters[i]);
            }

            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next()) {
                java.sql.Array temp1 = resultSet.getArray("ifOutOctetsSum");
                Double[] t1 = (Double[]) temp1.getArray();
                java.sql.Array temp2 = resultSet.getArray("ifInOctetsSum");
                Double[] t2 = (Double[]) temp2.getArray();

                PortTrafficLastHour o = new PortTrafficLastHour();
                o.setDeviceId(resultSet.getString("deviceId"));
                o.setIfIndex(resultSet.getInt("ifIndex"));
                // Only element 0 of each aggregated array is used, giving one row's value per
                // device and port.
                o.setIfOutOctetsSum(t1[0]);
                o.setIfInOctetsSum(t2[0]);
                data.add(o);
            }
        } catch (SQLException e) {
            // Errors are printed and swallowed, and the returned list holds whatever was mapped
            // before the failure.
            e.printStackTrace();
        }
        return data;
    }

    @Override
    public List<PortTrafficLastHour> queryPortTxTopN(List<String> deviceList, Integer top, Boolean isDesc) {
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
        // Differs from the Rx query only by sorting on the ifOutOctetsSum array.
        String sql = " SELECT ARRAY_AGG(CAST(document ->> 'ifOutOctetsSum' AS FLOAT)) ifOutOctetsSum, ARRAY_AGG(CAST(document ->> 'ifInOctetsSum' AS FLOAT)) ifInOctetsSum, document ->> 'deviceId' deviceId, document ->> 'ifIndex' ifIndex  FROM DView8_PortTraffic_LastHour " + where + " GROUP BY document ->> 'deviceId' ,document ->> 'ifIndex'  ORDER BY ifOutOctetsSum " + order + " LIMIT " + top;
        List<PortTrafficLastHour> data = new ArrayList<>();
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

                PortTrafficLastHour o = new PortTrafficLastHour();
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

    @Override
    public <T,N> void dataMergeLast(List<String> deviceIds, Date startTime, Date endTime, Class<T> aClass, Class<N> bClass,int top){
        // The table for bClass is dropped before merging, so results of earlier merges are not
        // kept.
        super.dropTable(bClass);
        List<String> devices = Arrays.asList(new String[0]);
        // %s takes a quoted alias and %d the row count. With top 10 and "ifInOctetsSum" this
        // becomes GROUP BY ... ORDER BY "ifInOctetsSum" DESC LIMIT 10, so the merge always ranks
        // in descending order.
        String groupbyANDlimit = "GROUP BY document ->> 'deviceId', document ->> 'ifIndex' ORDER BY %s DESC LIMIT %d";
        // raw hourly rows carry per-sample diffs; aggregated rows already carry sums
        if (aClass.equals(PortTrafficHour.class)) {
            // The fields read are ifInOctetsDiff and ifOutOctetsDiff, cast to DECIMAL so large
            // counters add up exactly. The quoted aliases keep their camelCase names, which
            // unquoted PostgreSQL aliases would lose to lower case.
            List<String> selects = Arrays.asList("SUM(CAST(document ->> 'ifInOctetsDiff' AS DECIMAL)) AS \"ifInOctetsSum\", " +
                    "SUM(CAST(document ->> 'ifOutOctetsDiff' AS DECIMAL)) AS \"ifOutOctetsSum\", " +
                    "document ->> 'deviceId' \"deviceId\", document ->> 'ifIndex' \"ifIndex\" ");
            // Both merges use the same selects, each with its own LIMIT top. This one ranks by the
            // received sum and the next by the transmitted sum.
            super.dataMergeLast(selects, String.format(groupbyANDlimit,"\"ifInOctetsSum\"",top),deviceIds,endTime,startTime,endTime,aClass,bClass);
            super.dataMergeLast(selects, String.format(groupbyANDlimit,"\"ifOutOctetsSum\"",top),deviceIds,endTime,startTime,endTime,aClass,bClass);
        }
        else
        {
            // Any other source class already carries ifInOctetsSum and ifOutOctetsSum, so those
            // sums are summed again instead of diffs.
            List<String> selects = Arrays.asList("SUM(CAST(document ->> 'ifOutOctetsSum' AS DECIMAL)) AS \"ifOutOctetsSum\", " +
                    "SUM(CAST(document ->> 'ifInOctetsSum' AS DECIMAL)) AS \"ifInOctetsSum\", " +
                    "document ->> 'deviceId' \"deviceId\", document ->> 'ifIndex' \"ifIndex\" ");
            super.dataMergeLast(selects, String.format(groupbyANDlimit,"\"ifInOctetsSum\"",top),deviceIds,endTime,startTime,endTime,aClass,bClass);
            super.dataMergeLast(selects, String.format(groupbyANDlimit,"\"ifOutOctetsSum\"",top),deviceIds,endTime,startTime,endTime,aClass,bClass);
        }

    }

}
