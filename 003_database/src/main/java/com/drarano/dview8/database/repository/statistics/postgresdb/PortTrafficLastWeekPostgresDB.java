/*
 * Stores and ranks per-port traffic totals for the last week in a PostgreSQL table of JSON
 * documents. Inserts and clearing go to the inherited batchInsert and dropData. Each top-N query
 * filters by an optional deviceId list through SqlConditionBuilder, groups rows per device and
 * ifIndex, sorts on one aggregated sum, and maps each row to a new PortTrafficLastWeek. Rx sorts
 * on inbound octets and Tx on outbound octets. SQL failures are printed, not thrown, so callers
 * may get an empty or partial list.
 */
package com.drarano.dview8.database.repository.statistics.postgresdb;

import com.drarano.dview8.common.model.monitor.PortTrafficLastWeek;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.statistics.PortTrafficLastWeekPersistence;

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
public class PortTrafficLastWeekPostgresDB extends DViewPersistencePostgresDB<PortTrafficLastWeek, String>
    implements PortTrafficLastWeekPersistence {

  @Override
  public void addPortTrafficLastWeeks(List<PortTrafficLastWeek> portTrafficLastWeeks) {
    super.batchInsert(portTrafficLastWeeks);
  }

  @Override
  public void removeAll() {
    super.dropData();
  }

  @Override
  public List<PortTrafficLastWeek> queryPortRxTopN(
      List<String> deviceIdList, Integer limit, Boolean descending) {
    // Filter keys pair a field name with an operator. With a null deviceIdList the builder gets no
    // condition.
    Map<String[], Object> params = new HashMap<>();
    if (deviceIdList != null) {
      params.put(new String[] {"deviceId", "in"}, deviceIdList);
    }
    SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
    sqlConditionBuilder.addConditions(params);
    String condString = sqlConditionBuilder.getWhereClause();
    // Bound by position in the loop below, beginning at JDBC index 1.
    Object[] parameters = sqlConditionBuilder.getParameters();

    String order = "DESC";
    // Unboxing a null descending throws NullPointerException; false switches the order to
    // ascending.
    if (!descending) {
      order = "ASC";
    }
    // The sort key is the ARRAY_AGG alias, so groups are compared as arrays element by element.
    // limit is joined as a string, and null turns into LIMIT null, which PostgreSQL reads as
    // unlimited.
    String sql =
        " SELECT "
            + "ARRAY_AGG(CAST(document ->> 'ifOutOctetsSum' AS FLOAT)) ifOutOctetsSum"
            + ", ARRAY_AGG(CAST(document ->> 'ifInOctetsSum' AS FLOAT)) ifInOctetsSum"
            + ", document ->> 'deviceId' deviceId, document ->> 'ifIndex' ifIndex "
            + " FROM DView8_PortTraffic_LastWeek "
            + condString
            + " GROUP BY document ->> 'deviceId' ,document ->> 'ifIndex' "
            + " ORDER BY ifInOctetsSum "
            + order
            + " LIMIT "
            + limit;

    List<PortTrafficLastWeek> ret = new ArrayList<>();

    // The connection and statement are both released at the end of the block, whether it succeeds
    // or throws.
    try (Connection conn = getPostgresConnectionObj().getConn();
        PreparedStatement ps = conn.prepareStatement(sql)) {
      for (int i = 0; i < parameters.length; i++) {
        ps.setObject(i + 1, parameters[i]);
      }
      ResultSet rs = ps.executeQuery();
      while (rs.next()) {
        // The double precision arrays come back as Double[]. Taking index 0 keeps one row's sum
        // per port and drops any others, in no fixed order.
        Double[] ifOutOctetsSumArr = (Double[]) rs.getArray("ifOutOctetsSum").getArray();
        Double[] ifInOctetsSumArr = (Double[]) rs.getArray("ifInOctetsSum").getArray();
        PortTrafficLastWeek portTrafficLastWeek = new PortTrafficLastWeek();
        portTrafficLastWeek.setDeviceId(rs.getString("deviceId"));
        // ifIndex is extracted as text and converted to int by the driver.
        portTrafficLastWeek.setIfIndex(rs.getInt("ifIndex"));
        portTrafficLastWeek.setIfOutOctetsSum(ifOutOctetsSumArr[0]);
        portTrafficLastWeek.setIfInOctetsSum(ifInOctetsSumArr[0]);
        ret.add(portTrafficLastWeek);
      }
    } catch (SQLException throwables) {
      // A failed query or mapping is printed, and the list built so far is returned.
      throwables.printStackTrace();
    }
    return ret;
  }

  /**
   * Mirrors queryPortRxTopN, ordering by the outbound-octet array instead.
   */
  @Override
  public List<PortTrafficLastWeek> queryPortTxTopN(
      List<String> deviceIdList, Integer limit, Boolean descending) {
    Map<String[], Object> params = new HashMap<>();
    if (deviceIdList != null) {
      params.put(new String[] {"deviceId", "in"}, deviceIdList);
    }
    SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
    sqlConditionBuilder.addConditions(params);
    String condString = sqlConditionBuilder.getWhereClause();
    Object[] parameters = sqlConditionBuilder.getParameters();

    String order = "DESC";
    if (!descending) {
      order = "ASC";
    }
    String sql =
        " SELECT "
            + "ARRAY_AGG(CAST(document ->> 'ifOutOctetsSum' AS FLOAT)) ifOutOctetsSum"
            + ", ARRAY_AGG(CAST(document ->> 'ifInOctetsSum' AS FLOAT)) ifInOctetsSum"
            + ", document ->> 'deviceId' deviceId, document ->> 'ifIndex' ifIndex "
            + " FROM DView8_PortTraffic_LastWeek "
            + condString
            + " GROUP BY document ->> 'deviceId' ,document ->> 'ifIndex' "
            + " ORDER BY ifOutOctetsSum "
            + order
            + " LIMIT "
            + limit;

    List<PortTrafficLastWeek> ret = new ArrayList<>();

    try (Connection conn = getPostgresConnectionObj().getConn();
        PreparedStatement ps = conn.prepareStatement(sql)) {
      for (int i = 0; i < parameters.length; i++) {
        ps.setObject(i + 1, parameters[i]);
      }
      ResultSet rs = ps.executeQuery();
      while (rs.next()) {
        Double[] ifOutOctetsSumArr = (Double[]) rs.getArray("ifOutOctetsSum").getArray();
        Double[] ifInOctetsSumArr = (Double[]) rs.getArray("ifInOctetsSum").getArray();
        PortTrafficLastWeek portTrafficLastWeek = new PortTrafficLastWeek();
        portTrafficLastWeek.setDeviceId(rs.getString("deviceId"));
        portTrafficLastWeek.setIfIndex(rs.getInt("ifIndex"));
        portTrafficLastWeek.setIfOutOctetsSum(ifOutOctetsSumArr[0]);
        portTrafficLastWeek.setIfInOctetsSum(ifInOctetsSumArr[0]);
        ret.add(portTrafficLastWeek);
      }
    } catch (SQLException throwables) {
      throwables.printStackTrace();
    }
    return ret;
  }
}
