/*
 * Stores and reads daily WLAN byte-count records that live in the DView8_WLANUtiliBytes_Day table
 * as JSON documents, using the PostgreSQL persistence base class. Most queries put filters into a
 * map keyed by a two-element {field, operator} array. A SqlConditionBuilder turns that map into a
 * WHERE string and a matching parameter array, and the base class runs the query and maps each
 * document column to a WLANUtiliBytesDay. The two top-N methods instead run JDBC directly, because
 * they return per-device sums rather than whole documents. No state is shared between calls: each
 * method builds its own formatter, map and builder.
 */
package com.drarano.dview8.database.repository.wireless.postgresdb;

import com.drarano.dview8.common.model.monitor.WLANUtiliBytesDay;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.wireless.WLANUtiliBytesDayPersistence;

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
 * Document-table repository whose entity type is WLANUtiliBytesDay and whose id type is String;
 * the Spring component annotation makes it injectable wherever WLANUtiliBytesDayPersistence is
 * needed.
 */
@Component
public class WLANUtiliBytesDayPostgresDB extends DViewPersistencePostgresDB<WLANUtiliBytesDay, String>
    implements WLANUtiliBytesDayPersistence {

  @Override
  public void removeByDate(Date dateSample) {
    super.deleteByCreateTime(dateSample);
  }

  @Override
  public List<WLANUtiliBytesDay> selectBytesByDeviceIdAndTime(String deviceId, Date startTime,
      Date endTime) {
    // Dates are turned into ISO-8601 text with milliseconds and a zone offset before use as
    // createTime bounds, since the filter compares against the JSON text of createTime rather than
    // a timestamp column.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    // Each filter is optional: a null argument adds no clause, so passing all nulls selects the
    // whole table.
    Map whereClauses = new HashMap();
    if (deviceId != null) {
      whereClauses.put(new String[]{"deviceId", "equal"}, deviceId);
    }
    if (startTime != null) {
      whereClauses.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTime));
    }
    if (endTime != null) {
      whereClauses.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTime));
    }
    SqlConditionBuilder builder = new SqlConditionBuilder();
    builder.addConditions(whereClauses);
    String whereString = builder.getWhereClause();
    Object[] params = builder.getParameters();

    // Rows come back in ascending createTime order, taken as text from the JSON document.
    String sql = " SELECT document FROM DView8_WLANUtiliBytes_Day  " + whereString +
        " ORDER BY document ->> 'createTime' ASC ";
    return executeQuery(new ArrayList<>(), sql, params);
  }

  @Override
  public long deleteByDeviceIds(List<String> deviceIds) {

    Map whereClauses = new HashMap();
    // The deviceId IN clause is added without a null or empty check, so the list is handed to the
    // builder as it is.
    whereClauses.put(new String[]{"deviceId", "in"}, deviceIds);
    SqlConditionBuilder builder = new SqlConditionBuilder();
    builder.addConditions(whereClauses);

    // The return value is the count that the base-class deleteByCondition reports.
    return deleteByCondition(builder.getWhereClause(), builder.getParameters());
  }

  @Override
  public void removeMigrationData() {
    // The case-insensitive regex (~*) selects documents whose deviceId starts with "000000-" and
    // ends with "-000000", with anything in between.
    String sql = " SELECT document FROM DView8_WLANUtiliBytes_Day " +
        " WHERE document->> 'deviceId' ~* '^000000-.*?-000000$'";
    List<WLANUtiliBytesDay> mgDatas = executeQuery(new ArrayList<>(), sql);

    // Matching rows are loaded first and then deleted one by one by id, which means one delete
    // call for each row found.
    for (WLANUtiliBytesDay day : mgDatas) {
      super.deleteById(day.getId());
    }
  }

  @Override
  public List<WLANUtiliBytesDay> queryWLANUtili(List<String> deviceList, Date startTime,
      Date endTime,
      String... include) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    Map whereClauses = new HashMap();
    // Unlike the top-N queries, a null or empty device list drops the device filter instead of
    // adding an empty IN clause.
    if (!Utils.isEmpty(deviceList)) {
      whereClauses.put(new String[]{"deviceId", "in"}, deviceList);
    }

    if (startTime != null) {
      whereClauses.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTime));
    }
    if (endTime != null) {
      whereClauses.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTime));
    }

    SqlConditionBuilder builder = new SqlConditionBuilder();
    builder.addConditions(whereClauses);
    String whereString = builder.getWhereClause();
    Object[] params = builder.getParameters();

    String sql =
        " SELECT document FROM DView8_WLANUtiliBytes_Day " + whereString;
    // The include varargs are copied into a list because executeQuery takes the include names as a
    // List.
    List<String> includeList = new ArrayList<>();
    for (String inc : include) {
      includeList.add(inc);
    }

    return executeQuery(includeList, sql, params);
  }

  @Override
  public List<WLANUtiliBytesDay> queryTxTopN(List<String> deviceList, Integer n,
      Boolean desc, Date startTime, Date endTime) {

    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

    Map whereClauses = new HashMap();
    // Here the device list is always added as a filter, even when it is null or empty.
    whereClauses.put(new String[]{"deviceId", "in"}, deviceList);
    if (startTime != null) {
      whereClauses.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTime));
    }
    if (endTime != null) {
      whereClauses.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTime));
    }
    SqlConditionBuilder builder = new SqlConditionBuilder();
    builder.addConditions(whereClauses);
    String whereString = builder.getWhereClause();
    Object[] params = builder.getParameters();

    // Sort direction is chosen in code and placed into the SQL text; for example, desc true with n
    // 5 produces "ORDER BY transmittedDiffSum DESC LIMIT 5", which keeps the five devices with the
    // largest transmitted totals.
    String accendingString = "DESC";
    // desc is unboxed here, so a null value throws NullPointerException.
    if (!desc) {
      accendingString = "ASC";
    }

    // Sums are computed per deviceId over the filtered rows, with the JSON text cast to DECIMAL so
    // that SUM adds numbers rather than strings.
    String sql = " SELECT SUM(CAST(document ->> 'transmittedDiffSum' AS DECIMAL)) AS " +
        "transmittedDiffSum ,SUM(CAST(document ->> 'receivedDiffSum' AS DECIMAL)) AS " +
        "receivedDiffSum ," +
        "document ->> 'deviceId' deviceId " +
        " FROM DView8_WLANUtiliBytes_Day " +
        whereString + " GROUP BY document ->> 'deviceId' " +
        " ORDER BY transmittedDiffSum " + accendingString +
        " LIMIT " + n;
    List<WLANUtiliBytesDay> list = new ArrayList<>();

    try (Connection conn = getPostgresConnectionObj().getConn();
        PreparedStatement ps = conn.prepareStatement(sql)) {

      // Placeholders are bound in the order the builder returned its parameters, so the WHERE text
      // and params must both come from the same builder.
      for (int i = 0; i < params.length; i++) {
        ps.setObject(i + 1, params[i]);
      }
      ResultSet rs = ps.executeQuery();
      // Each row becomes a partial WLANUtiliBytesDay that holds only deviceId and the two summed
      // values, read back as doubles.
      while (rs.next()) {
        WLANUtiliBytesDay day = new WLANUtiliBytesDay();
        day.setDeviceId(rs.getString("deviceId"));
        day.setReceivedDiffSum(rs.getDouble("receivedDiffSum"));
        day.setTransmittedDiffSum(rs.getDouble("transmittedDiffSum"));
        list.add(day);

      }
    } catch (SQLException e) {
      // On an SQLException the trace is printed and whatever rows were collected before it are
      // returned, possibly none.
      e.printStackTrace();
    }

    return list;
  }

  @Override
  public List<WLANUtiliBytesDay> queryRxTopN(List<String> deviceList, Integer n,
      Boolean desc, Date startTime, Date endTime) {

    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

    Map whereClauses = new HashMap();
    whereClauses.put(new String[]{"deviceId", "in"}, deviceList);
    if (startTime != null) {
      whereClauses.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTime));
    }
    if (endTime != null) {
      whereClauses.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTime));
    }
    SqlConditionBuilder builder = new SqlConditionBuilder();
    builder.addConditions(whereClauses);
    String whereString = builder.getWhereClause();
    Object[] params = builder.getParameters();

    String accendingString = "DESC";
    // Same direction rule as queryTxTopN; only the ORDER BY column differs, ranking by
    // receivedDiffSum.
    if (!desc) {
      accendingString = "ASC";
    }

    // The query text matches queryTxTopN except that the ordering is by receivedDiffSum; the
    // returned objects still carry both sums.
    String sql = " SELECT SUM(CAST(document ->> 'transmittedDiffSum' AS DECIMAL)) AS " +
        "transmittedDiffSum ,SUM(CAST(document ->> 'receivedDiffSum' AS DECIMAL)) AS " +
        "receivedDiffSum ," +
        "document ->> 'deviceId' deviceId " +
        " FROM DView8_WLANUtiliBytes_Day " +
        whereString + " GROUP BY document ->> 'deviceId' " +
        " ORDER BY receivedDiffSum " + accendingString +
        " LIMIT " + n;
    List<WLANUtiliBytesDay> list = new ArrayList<>();

    try (Connection conn = getPostgresConnectionObj().getConn();
        PreparedStatement ps = conn.prepareStatement(sql)) {

      for (int i = 0; i < params.length; i++) {
        ps.setObject(i + 1, params[i]);
      }
      ResultSet rs = ps.executeQuery();
      while (rs.next()) {
        WLANUtiliBytesDay day = new WLANUtiliBytesDay();
        day.setDeviceId(rs.getString("deviceId"));
        day.setReceivedDiffSum(rs.getDouble("receivedDiffSum"));
        day.setTransmittedDiffSum(rs.getDouble("transmittedDiffSum"));
        list.add(day);

      }
    } catch (SQLException e) {
      e.printStackTrace();
    }

    return list;
  }
}
