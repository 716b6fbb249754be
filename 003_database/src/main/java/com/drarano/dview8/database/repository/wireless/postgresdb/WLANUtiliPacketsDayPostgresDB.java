/*
 * Stores and reads daily per-device packet counters for wireless devices, kept as JSON documents
 * in DView8_WLANUtiliPkts_Day through the shared PostgreSQL persistence base class. Filter
 * arguments become a map from field/operator pairs to values. SqlConditionBuilder turns that map
 * into a WHERE clause plus a parameter array, and the two are always used together. Document reads
 * return full entities through the inherited executeQuery. The transmit and receive top-N methods
 * instead run grouped SUM queries over their own prepared statement and fill only deviceId and the
 * two sums. Removal goes through base methods by create time, by condition or by id.
 */
package com.drarano.dview8.database.repository.wireless.postgresdb;

import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsDay;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.wireless.WLANUtiliPacketsDayPersistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 无线设备 每天转发和接收的包量
 */
 
@Component
public class WLANUtiliPacketsDayPostgresDB extends DViewPersistencePostgresDB<WLANUtiliPacketsDay, String> implements WLANUtiliPacketsDayPersistence {

  /**
   * Delegates entirely to the base deleteByCreateTime, which decides which documents the date
   * selects.
   */
  @Override
  public void removeByDate(Date date) {
    super.deleteByCreateTime(date);
  }

  /**
   * Reads one device's daily documents between optional bounds, oldest createTime first. A null
   * argument leaves out just its own condition, so a null deviceId matches all devices in the
   * window.
   */
  @Override
  public List<WLANUtiliPacketsDay> selectPacketsByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
    // The formatter is local because SimpleDateFormat keeps mutable state and this component is
    // shared. Its output, date and time with milliseconds and a zone offset, is what is bound for
    // the createTime comparisons.
    SimpleDateFormat upgordb = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    Map<String[], Object> conditions = new HashMap<>();
    if (deviceId != null) {
      conditions.put(new String[]{"deviceId", "equal"}, deviceId);
    }
    if (startTime != null) {
      conditions.put(new String[]{"createTime", "greaterEqual"}, upgordb.format(startTime));
    }
    if (endTime != null) {
      conditions.put(new String[]{"createTime", "lessEqual"}, upgordb.format(endTime));
    }
    SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
    sqlConditionBuilder.addConditions(conditions);
    String sqlWhere = sqlConditionBuilder.getWhereClause();
    Object[] sqlParams = sqlConditionBuilder.getParameters();
    // Sorting uses document ->> 'createTime', so the order is that of the stored text rather than
    // of a parsed timestamp.
    String strSQL = " SELECT document FROM DView8_WLANUtiliPkts_Day " + sqlWhere + " ORDER BY document ->> 'createTime' ASC ";
    return executeQuery(new ArrayList<>(), strSQL, sqlParams);
  }

  /**
   * Deletes documents whose deviceId appears in the list and returns the base deleteByCondition
   * count. The "in" condition is added even when the list is empty, unlike
   * selectPacketsByDeviceIdsAndTime.
   */
  @Override
  public long deleteByDeviceIds(List<String> deviceIds) {
    Map<String[], Object> conditions = new HashMap<>();
    conditions.put(new String[]{"deviceId", "in"}, deviceIds);
    SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
    sqlConditionBuilder.addConditions(conditions);
    return super.deleteByCondition(sqlConditionBuilder.getWhereClause(), sqlConditionBuilder.getParameters());
  }

  /**
   * Matches deviceIds case-insensitively against a regex anchored at both ends: "000000-" prefix,
   * anything in between, "-000000" suffix. Each matching row is then deleted individually by id.
   */
  @Override
  public void removeMigrationData() {
    // The local variable shares its name with the entity class. In the loop header below, the
    // first occurrence resolves as the type and the second as this list.
    List<WLANUtiliPacketsDay> WLANUtiliPacketsDay = executeQuery(new ArrayList<>(), " SELECT document FROM DView8_WLANUtiliPkts_Day  WHERE document->> 'deviceId' ~* '^000000-.*?-000000$'");
    for (WLANUtiliPacketsDay r : WLANUtiliPacketsDay) {
      super.deleteById(r.getId());
    }
  }

  /**
   * Multi-device, unordered variant of selectPacketsByDeviceIdsAndTime's single-device sibling. A
   * null or empty deviceIds list (per Utils.isEmpty) leaves devices unfiltered. The requested
   * field names are copied from the varargs into the List that executeQuery takes.
   */
  @Override
  public List<WLANUtiliPacketsDay> selectPacketsByDeviceIdsAndTime(List<String> deviceIds, Date startTime, Date endTime, String... fields) {
    SimpleDateFormat upgordb = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    Map<String[], Object> conditions = new HashMap<>();
    if (!Utils.isEmpty(deviceIds)) {
      conditions.put(new String[]{"deviceId", "in"}, deviceIds);
    }
    if (startTime != null) {
      conditions.put(new String[]{"createTime", "greaterEqual"}, upgordb.format(startTime));
    }
    if (endTime != null) {
      conditions.put(new String[]{"createTime", "lessEqual"}, upgordb.format(endTime));
    }
    SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
    sqlConditionBuilder.addConditions(conditions);
    String sqlWhere = sqlConditionBuilder.getWhereClause();
    Object[] sqlParams = sqlConditionBuilder.getParameters();
    String strSQL = " SELECT document FROM DView8_WLANUtiliPkts_Day " + sqlWhere;
    List<String> collectFields = new ArrayList<>();
    for (String f : fields) {
      collectFields.add(f);
    }
    return executeQuery(collectFields, strSQL, sqlParams);
  }

  /**
   * Groups the day rows by device, sums transmitted and received packet deltas, and keeps the
   * first limit groups ordered by transmitted total. A true desc ranks the biggest senders first,
   * and a null desc throws on unboxing. Deleted or missing rows simply contribute nothing to a
   * device's sum.
   */
  @Override
  public List<WLANUtiliPacketsDay> queryTxTopN(List<String> deviceIds, Integer limit, Boolean desc, Date startTime, Date endTime) {
    SimpleDateFormat upgordb = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    Map<String[], Object> conditions = new HashMap<>();
    conditions.put(new String[]{"deviceId", "in"}, deviceIds);
    if (startTime != null) {
      conditions.put(new String[]{"createTime", "greaterEqual"}, upgordb.format(startTime));
    }
    if (endTime != null) {
      conditions.put(new String[]{"createTime", "lessEqual"}, upgordb.format(endTime));
    }
    SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
    sqlConditionBuilder.addConditions(conditions);
    String sqlWhere = sqlConditionBuilder.getWhereClause();
    Object[] sqlParams = sqlConditionBuilder.getParameters();
    String strOrder = "DESC";
    if (!desc) {
      strOrder = "ASC";
    }
    // ->> returns text, hence the CAST to DECIMAL before summing. ORDER BY transmittedDiffSum
    // refers to the aggregate alias, not to the raw JSON field.
    String strSQL = " SELECT SUM(CAST(document ->> 'transmittedDiffSum' AS DECIMAL)) AS transmittedDiffSum " +
      ",SUM(CAST(document ->> 'receivedDiffSum' AS DECIMAL)) AS receivedDiffSum " +
      ",document ->> 'deviceId' deviceId " +
      " FROM DView8_WLANUtiliPkts_Day " + sqlWhere +
      " GROUP BY document ->> 'deviceId' " +
      " ORDER BY transmittedDiffSum " + strOrder +
      " LIMIT " + limit;

    List<WLANUtiliPacketsDay> result = new ArrayList<>();
    try (Connection conn = getPostgresConnectionObj().getConn();
         PreparedStatement stmt = conn.prepareStatement(strSQL)) {
      // Parameters are bound in array order to placeholders starting at 1.
      for (int i = 0; i < sqlParams.length; i++) {
        stmt.setObject(i + 1, sqlParams[i]);
      }
      ResultSet rs = stmt.executeQuery();
      while (rs.next()) {
        WLANUtiliPacketsDay pktsDay = new WLANUtiliPacketsDay();
        pktsDay.setDeviceId(rs.getString("deviceId"));
        // A NULL aggregate comes back as 0.0 from getDouble. For example, a device with no
        // receivedDiffSum values at all reports 0.0 received packets.
        pktsDay.setReceivedDiffSum(rs.getDouble("receivedDiffSum"));
        pktsDay.setTransmittedDiffSum(rs.getDouble("transmittedDiffSum"));
        result.add(pktsDay);
      }
    } catch (SQLException e) {
      // Errors are swallowed after printing the stack trace, so an empty result can mean either no
      // matching rows or a failed query.
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Same query as queryTxTopN, but groups are ranked by the summed received packets. Both sums are
   * still mapped into each result.
   */
  @Override
  public List<WLANUtiliPacketsDay> queryRxTopN(List<String> deviceIds, Integer limit, Boolean desc, Date startTime, Date endTime) {
    SimpleDateFormat upgordb = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    Map<String[], Object> conditions = new HashMap<>();
    conditions.put(new String[]{"deviceId", "in"}, deviceIds);
    if (startTime != null) {
      conditions.put(new String[]{"createTime", "greaterEqual"}, upgordb.format(startTime));
    }
    if (endTime != null) {
      conditions.put(new String[]{"createTime", "lessEqual"}, upgordb.format(endTime));
    }
    SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
    sqlConditionBuilder.addConditions(conditions);
    String sqlWhere = sqlConditionBuilder.getWhereClause();
    Object[] sqlParams = sqlConditionBuilder.getParameters();
    String strOrder = "DESC";
    if (!desc) {
      strOrder = "ASC";
    }
    String strSQL = " SELECT SUM(CAST(document ->> 'transmittedDiffSum' AS DECIMAL)) AS transmittedDiffSum " +
      ",SUM(CAST(document ->> 'receivedDiffSum' AS DECIMAL)) AS receivedDiffSum " +
      ",document ->> 'deviceId' deviceId " +
      " FROM DView8_WLANUtiliPkts_Day " + sqlWhere +
      " GROUP BY document ->> 'deviceId' " +
      " ORDER BY receivedDiffSum " + strOrder +
      " LIMIT " + limit;

    List<WLANUtiliPacketsDay> result = new ArrayList<>();
    try (Connection conn = getPostgresConnectionObj().getConn();
         PreparedStatement stmt = conn.prepareStatement(strSQL)) {
      for (int i = 0; i < sqlParams.length; i++) {
        stmt.setObject(i + 1, sqlParams[i]);
      }
      ResultSet rs = stmt.executeQuery();
      while (rs.next()) {
        WLANUtiliPacketsDay pktsDay = new WLANUtiliPacketsDay();
        pktsDay.setDeviceId(rs.getString("deviceId"));
        pktsDay.setReceivedDiffSum(rs.getDouble("receivedDiffSum"));
        pktsDay.setTransmittedDiffSum(rs.getDouble("transmittedDiffSum"));
        result.add(pktsDay);
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return result;
  }
}
