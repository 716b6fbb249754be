/*
 * Stores and ranks per-port traffic totals for the last quarter, kept as JSON documents in a
 * PostgreSQL table. Adding and clearing rows are handed to the inherited batchInsert and dropData.
 * Both top-N queries take the same path: an optional deviceId IN filter goes through
 * SqlConditionBuilder, its where clause is spliced into a grouped SQL string, its parameters are
 * bound in order, and each group becomes a new PortTrafficLastQuarter. The Rx query sorts on
 * inbound octets and the Tx query on outbound octets. An SQLException is printed, and the caller
 * gets whatever rows were read before it.
 */
package com.drarano.dview8.database.repository.statistics.postgresdb;

import com.drarano.dview8.common.model.monitor.PortTrafficLastQuarter;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.statistics.PortTrafficLastQuarterPersistence;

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
public class PortTrafficLastQuarterPostgresDB extends DViewPersistencePostgresDB<PortTrafficLastQuarter, String>
    implements PortTrafficLastQuarterPersistence {

  @Override
  public void addPortTrafficLastQuarters(List<PortTrafficLastQuarter> portTrafficLastQuarters) {
    super.batchInsert(portTrafficLastQuarters);
  }

  @Override
  public void removeAll() {
    super.dropData();
  }

  @Override
  public List<PortTrafficLastQuarter> queryPortRxTopN(
      List<String> deviceIdList, Integer limit, Boolean descending) {
    // Keys are two-element arrays holding the field name and the operator. A null deviceIdList
    // adds no condition to the builder.
    Map<String[], Object> params = new HashMap<>();
    if (deviceIdList != null) {
      params.put(new String[] {"deviceId", "in"}, deviceIdList);
    }
    SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
    sqlConditionBuilder.addConditions(params);
    String condString = sqlConditionBuilder.getWhereClause();
    // These values are bound by position below, starting at JDBC index 1, to match the
    // placeholders in condString.
    Object[] parameters = sqlConditionBuilder.getParameters();

    String order = "DESC";
    // descending is unboxed here, so a null Boolean throws NullPointerException; only false gives
    // ascending order.
    if (!descending) {
      order = "ASC";
    }
    // Rows are grouped per device and ifIndex, and ARRAY_AGG gathers each group's sums. ORDER BY
    // names the output alias, so it sorts the aggregated arrays element by element. limit is
    // appended as text, and a null limit becomes LIMIT null, which PostgreSQL treats as no limit.
    String sql =
        " SELECT "
            + "ARRAY_AGG(CAST(document ->> 'ifOutOctetsSum' AS FLOAT)) ifOutOctetsSum"
            + ", ARRAY_AGG(CAST(document ->> 'ifInOctetsSum' AS FLOAT)) ifInOctetsSum"
            + ", document ->> 'deviceId' deviceId, document ->> 'ifIndex' ifIndex "
            + " FROM DView8_PortTraffic_LastQuater "
            + condString
            + " GROUP BY document ->> 'deviceId' ,document ->> 'ifIndex' "
            + " ORDER BY ifInOctetsSum "
            + order
            + " LIMIT "
            + limit;

    List<PortTrafficLastQuarter> ret = new ArrayList<>();

    // Try-with-resources closes the statement and connection, and closing the statement also
    // closes its ResultSet.
    try (Connection conn = getPostgresConnectionObj().getConn();
        PreparedStatement ps = conn.prepareStatement(sql)) {
      for (int i = 0; i < parameters.length; i++) {
        ps.setObject(i + 1, parameters[i]);
      }
      ResultSet rs = ps.executeQuery();
      while (rs.next()) {
        // FLOAT is double precision in PostgreSQL, so the driver returns Double[]. Only element 0
        // is kept, so a port with two rows, say inbound sums 10 and 20, reports just one of them,
        // and ARRAY_AGG without ORDER BY does not fix which.
        Double[] ifOutOctetsSumArr = (Double[]) rs.getArray("ifOutOctetsSum").getArray();
        Double[] ifInOctetsSumArr = (Double[]) rs.getArray("ifInOctetsSum").getArray();
        PortTrafficLastQuarter portTrafficLastQuarter = new PortTrafficLastQuarter();
        portTrafficLastQuarter.setDeviceId(rs.getString("deviceId"));
        // ->> yields text, so the driver must parse the ifIndex string as an int.
        portTrafficLastQuarter.setIfIndex(rs.getInt("ifIndex"));
        portTrafficLastQuarter.setIfOutOctetsSum(ifOutOctetsSumArr[0]);
        portTrafficLastQuarter.setIfInOctetsSum(ifInOctetsSumArr[0]);
        ret.add(portTrafficLastQuarter);
      }
    } catch (SQLException throwables) {
      // The error is only printed, so rows added before the failure are still returned.
      throwables.printStackTrace();
    }
    return ret;
  }

  /**
   * Same steps as queryPortRxTopN, but sorted on the outbound array.
   */
  @Override
  public List<PortTrafficLastQuarter> queryPortTxTopN(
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
            + " FROM DView8_PortTraffic_LastQuater "
            + condString
            + " GROUP BY document ->> 'deviceId' ,document ->> 'ifIndex' "
            + " ORDER BY ifOutOctetsSum "
            + order
            + " LIMIT "
            + limit;

    List<PortTrafficLastQuarter> ret = new ArrayList<>();

    try (Connection conn = getPostgresConnectionObj().getConn();
        PreparedStatement ps = conn.prepareStatement(sql)) {
      for (int i = 0; i < parameters.length; i++) {
        ps.setObject(i + 1, parameters[i]);
      }
      ResultSet rs = ps.executeQuery();
      while (rs.next()) {
        Double[] ifOutOctetsSumArr = (Double[]) rs.getArray("ifOutOctetsSum").getArray();
        Double[] ifInOctetsSumArr = (Double[]) rs.getArray("ifInOctetsSum").getArray();
        PortTrafficLastQuarter portTrafficLastQuarter = new PortTrafficLastQuarter();
        portTrafficLastQuarter.setDeviceId(rs.getString("deviceId"));
        portTrafficLastQuarter.setIfIndex(rs.getInt("ifIndex"));
        portTrafficLastQuarter.setIfOutOctetsSum(ifOutOctetsSumArr[0]);
        portTrafficLastQuarter.setIfInOctetsSum(ifInOctetsSumArr[0]);
        ret.add(portTrafficLastQuarter);
      }
    } catch (SQLException throwables) {
      throwables.printStackTrace();
    }
    return ret;
  }
}
