/*
 * Stores and reads weekly per-device byte counters for wireless devices, kept as JSON documents in
 * the DView8_WLANUtiliBytes_Week table on top of the shared PostgreSQL persistence base class.
 * Filtered reads build a map from field/operator pairs to values, hand it to SqlConditionBuilder,
 * and append its WHERE clause to the SQL while its parameters are bound separately. Plain document
 * reads go through the inherited executeQuery. The two top-N queries run their own aggregate SQL
 * on a connection from getPostgresConnectionObj and map each grouped row into a partly filled
 * WLANUtiliBytesWeek. Deletes reuse the base class, by create time, by condition or by id.
 */
package com.drarano.dview8.database.repository.wireless.postgresdb;

import com.drarano.dview8.common.model.monitor.WLANUtiliBytesWeek;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.wireless.WLANUtiliBytesWeekPersistence;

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
 * 无线设备 每周转发和接收的字节量
 */
 
@Component
public class WLANUtiliBytesWeekPostgresDB extends DViewPersistencePostgresDB<WLANUtiliBytesWeek, String> implements WLANUtiliBytesWeekPersistence {

  /**
   * Hands the date straight to the base deleteByCreateTime, so how the date bounds the delete is
   * decided there.
   */
  @Override
  public void removeByDate(Date date) {
    super.deleteByCreateTime(date);
  }

  /**
   * Returns one device's weekly documents inside a time window, sorted by createTime ascending.
   * Each null argument drops only its own condition, so a null deviceId searches every device
   * within the window.
   */
  @Override
  public List<WLANUtiliBytesWeek> selectBytesByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
    // Bounds are bound as ISO-8601 strings with milliseconds and a zone offset, not as Date
    // objects. A new formatter is built on every call because SimpleDateFormat is not thread-safe
    // and a Spring component is a shared singleton by default.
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
    // The ->> operator yields text, so rows are ordered by the createTime string, not by a
    // timestamp value.
    String strSQL = " SELECT document FROM DView8_WLANUtiliBytes_Week  " + sqlWhere + " ORDER BY document ->> 'createTime' ASC ";
    return executeQuery(new ArrayList<>(), strSQL, sqlParams);
  }

  /**
   * Deletes every document whose deviceId is in the list and returns the count reported by the
   * base deleteByCondition. Unlike queryWLANUtili, the list is always added as a condition,
   * whatever its size.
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
   * The ~* operator is a case-insensitive regex match, so this selects deviceIds that start with
   * "000000-" and end with "-000000", for example "000000-ab-000000". All matches are loaded first
   * and then removed one id at a time, which is one base delete call per row.
   */
  @Override
  public void removeMigrationData() {
    List<WLANUtiliBytesWeek> bytesWeek = executeQuery(new ArrayList<>(), " SELECT document FROM DView8_WLANUtiliBytes_Week   WHERE document->> 'deviceId' ~* '^000000-.*?-000000$'");
    for (WLANUtiliBytesWeek r : bytesWeek) {
      super.deleteById(r.getId());
    }
  }

  /**
   * Does the same as selectBytesByDeviceIdAndTime but for many devices and with no ORDER BY. A
   * list that Utils.isEmpty rejects drops the device filter. The fields varargs are copied into a
   * List because that is the form executeQuery takes.
   */
  @Override
  public List<WLANUtiliBytesWeek> queryWLANUtili(List<String> deviceIds, Date startTime, Date endTime, String... fields) {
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
    String strSQL = " SELECT document FROM DView8_WLANUtiliBytes_Week " + sqlWhere;
    List<String> collectFields = new ArrayList<>();
    for (String f : fields) {
      collectFields.add(f);
    }
    return executeQuery(collectFields, strSQL, sqlParams);
  }

  /**
   * Sums transmittedDiffSum and receivedDiffSum per device over the window and returns the first
   * limit devices ranked by the transmitted total. desc must not be null, because !desc unboxes
   * it. true puts the largest totals first. Each returned object carries only deviceId and the two
   * sums.
   */
  @Override
  public List<WLANUtiliBytesWeek> queryTxTopN(List<String> deviceIds, Integer limit, Boolean desc, Date startTime, Date endTime) {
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
    // Each JSON value is cast to DECIMAL so that SUM works on numbers rather than text. ORDER BY
    // names the output alias, so ranking uses the summed value. limit is concatenated into the SQL
    // text rather than bound as a parameter.
    String strSQL = " SELECT SUM(CAST(document ->> 'transmittedDiffSum' AS DECIMAL)) AS transmittedDiffSum " +
      ",SUM(CAST(document ->> 'receivedDiffSum' AS DECIMAL)) AS receivedDiffSum " +
      ",document ->> 'deviceId' deviceId " +
      " FROM DView8_WLANUtiliBytes_Week " + sqlWhere +
      " GROUP BY document ->> 'deviceId' " +
      " ORDER BY transmittedDiffSum " + strOrder +
      " LIMIT " + limit;

    List<WLANUtiliBytesWeek> result = new ArrayList<>();
    try (Connection conn = getPostgresConnectionObj().getConn();
         PreparedStatement stmt = conn.prepareStatement(strSQL)) {
      // JDBC placeholders are 1-based, so element 0 of the builder's parameter array binds to
      // placeholder 1.
      for (int i = 0; i < sqlParams.length; i++) {
        stmt.setObject(i + 1, sqlParams[i]);
      }
      // No separate close is needed: closing the statement in try-with-resources also closes this
      // ResultSet.
      ResultSet rs = stmt.executeQuery();
      while (rs.next()) {
        WLANUtiliBytesWeek bytesWeek = new WLANUtiliBytesWeek();
        bytesWeek.setDeviceId(rs.getString("deviceId"));
        // getDouble returns 0 for SQL NULL. A device whose rows all lack receivedDiffSum has a
        // NULL sum, so it reports 0.0 here.
        bytesWeek.setReceivedDiffSum(rs.getDouble("receivedDiffSum"));
        bytesWeek.setTransmittedDiffSum(rs.getDouble("transmittedDiffSum"));
        result.add(bytesWeek);
      }
    } catch (SQLException e) {
      // The SQLException is only printed. The caller gets whatever rows were read before the
      // failure, possibly none, and never sees the error.
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Identical to queryTxTopN except that devices are ranked by the received total. The transmitted
   * total is still filled in on each result.
   */
  @Override
  public List<WLANUtiliBytesWeek> queryRxTopN(List<String> deviceIds, Integer limit, Boolean desc, Date startTime, Date endTime) {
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
      " FROM DView8_WLANUtiliBytes_Week " + sqlWhere +
      " GROUP BY document ->> 'deviceId' " +
      " ORDER BY receivedDiffSum " + strOrder +
      " LIMIT " + limit;

    List<WLANUtiliBytesWeek> result = new ArrayList<>();
    try (Connection conn = getPostgresConnectionObj().getConn();
         PreparedStatement stmt = conn.prepareStatement(strSQL)) {
      for (int i = 0; i < sqlParams.length; i++) {
        stmt.setObject(i + 1, sqlParams[i]);
      }
      ResultSet rs = stmt.executeQuery();
      while (rs.next()) {
        WLANUtiliBytesWeek bytesWeek = new WLANUtiliBytesWeek();
        bytesWeek.setDeviceId(rs.getString("deviceId"));
        bytesWeek.setReceivedDiffSum(rs.getDouble("receivedDiffSum"));
        bytesWeek.setTransmittedDiffSum(rs.getDouble("transmittedDiffSum"));
        result.add(bytesWeek);
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return result;
  }
}
