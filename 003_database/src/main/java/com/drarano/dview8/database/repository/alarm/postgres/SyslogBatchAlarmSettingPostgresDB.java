/*
 * Stores syslog batch alarm settings as JSON documents in the DView8_SyslogBatchAlarmSetting table
 * and queries them on top of the inherited PostgreSQL persistence base. Paged and name lookups
 * build SQL and hand it to the base class's executeQuery. The schedule and device lookups open
 * their own connection, bind one string parameter and parse the document column with Gson. The
 * projecting lookups rebuild each setting from a JSON object that holds only id and the requested
 * top-level keys, so every other property comes back at its default. SQL errors in the
 * hand-written queries are printed and swallowed, leaving zero, an empty list or whatever was
 * gathered before the failure.
 */
package com.drarano.dview8.database.repository.alarm.postgres;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.dto.basic.PageResultDto;
import com.drarano.dview8.common.model.alarm.SyslogBatchAlarmSetting;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.alarm.SyslogBatchAlarmSettingPersistence;
import com.google.gson.Gson;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.stereotype.Component;

/**
 * @Description: 批量设备告警设置接口类
 */
@Component
public class SyslogBatchAlarmSettingPostgresDB extends DViewPersistencePostgresDB<SyslogBatchAlarmSetting, String> implements
    SyslogBatchAlarmSettingPersistence {

  @Override
  public SyslogBatchAlarmSetting update(SyslogBatchAlarmSetting entity) {
    // The entity is flattened to a property map, and the row to change is picked by entity.getId()
    // rather than by anything in the map.
    Map<String, Object> map = super.bean2Map(entity);
    return super.updateById(entity.getId(), map);
  }

  @Override
  public PageResultDto<SyslogBatchAlarmSetting> selectPage(Integer pageNum, Integer pageSize,
      LinkedMap<String, String> sortedMap, SyslogBatchAlarmSetting condition) {
    PageResultDto<SyslogBatchAlarmSetting> ret = new PageResultDto<>();
    // Keys are two-element arrays of document field and match kind (regex or equal). Java arrays
    // hash by identity, so each put adds its own entry. A null condition, or one with only empty
    // fields, leaves the map empty.
    Map<Object, Object> conditions = new HashMap<>();
    if (null != condition) {

      if (!Utils.isEmpty(condition.getName())) {
        conditions.put(new String[]{"name", "regex"}, condition.getName());
      }

      if (!Utils.isEmpty(condition.getDescription())) {
        conditions.put(new String[]{"description", "regex"}, condition.getDescription());
      }

      if (null != condition.getIsBuiltIn()) {
        conditions.put(new String[]{"isBuiltIn", "equal"}, condition.getIsBuiltIn());
      }

    }
    // 分页条件与查询条件封装
    SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
    conditionBuilder.addConditions(conditions);
    String conditionSql = conditionBuilder.getWhereClause();
    Object[] params = conditionBuilder.getParameters();

    String sql = " SELECT document FROM DView8_SyslogBatchAlarmSetting ";
    //获得分页总数
    String countSql = sql + conditionSql;
    // The total is the size of the whole filtered result, counted in memory from a query without
    // the sort and page suffix, so it does not depend on pageNum or pageSize.
    List<SyslogBatchAlarmSetting> countCName = new ArrayList<>();
    countCName = super.executeQuery(countCName, countSql, params);
    ret.setTotal(countCName.size());

    //排序
    String sortStr = this.sqlSortString(sortedMap, pageNum, pageSize);
    //获取分页数据
    sql = sql + conditionSql + sortStr;
    List<SyslogBatchAlarmSetting> list = new ArrayList<>();
    // The same params array binds both queries because both carry the same conditionSql.
    list = this.executeQuery(list, sql, params);

    //返回数据
    ret.setList(list);
    return ret;
  }

  @Override
  public SyslogBatchAlarmSetting selectByName(String name) {
    List<SyslogBatchAlarmSetting> list = new ArrayList<>();
    // The doubled ?? is the PostgreSQL JDBC escape for the jsonb ? operator, and the single ? is
    // the bound name. Against a string value, ? is true only when the string equals the parameter,
    // so this is an exact match.
    list = this
        .executeQuery(list, "SELECT document FROM DView8_SyslogBatchAlarmSetting  WHERE document -> 'name' ?? ?",
            name);
    // When several documents share the name, the first row returned wins. No match yields null.
    if (list.size() == 0) {
      return null;
    }
    return list.get(0);
  }

  @Override
  public void removeMigrationData() {
    // Selects, case-insensitively, the ids that begin with 000000- and end with -000000. Each one
    // is then removed through deleteById while the result set is still open, one delete per row.
    final String querySql = " SELECT document ->> 'id'  FROM DView8_SyslogBatchAlarmSetting  WHERE document ->> 'id' ~* '^000000-.*?-000000$' ";
    try (Connection connection = getPostgresConnectionObj().getConn();
        PreparedStatement pstmt = connection
            .prepareStatement(querySql);
        ResultSet resultSet = pstmt.executeQuery();) {
      while (resultSet.next()) {
        super.deleteById(resultSet.getString(1));
      }
    } catch (SQLException e) {
      // Rows deleted before an SQLException stay deleted, and the caller is not told of the
      // failure.
      e.printStackTrace();
    }
  }

  /**
   * Keeps only the named fields plus id (the whole documents when no field is named). Every other
   * field comes back as its default, and names absent from the document are ignored.
   */
  @Override
  public List<SyslogBatchAlarmSetting> queryInIds(List<String> ids, String... fields) {
    List<SyslogBatchAlarmSetting> settings = super.selectAllByIds(ids);
    // With no field names, the list from selectAllByIds is returned itself, with no projection.
    if (fields.length == 0) return settings;
    List<SyslogBatchAlarmSetting> ret = new ArrayList<>();
    for (SyslogBatchAlarmSetting setting : settings) {
      // The Gson round trip turns the entity into a map of its serialized top-level keys. Gson
      // leaves null fields out by default, so a requested field that is null is not copied.
      String json = new Gson().toJson(setting);
      Map<String, Object> map = new Gson().fromJson(json, HashMap.class);
      JSONObject object = new JSONObject();
      // For each requested name the key set is scanned. A name listed twice is written twice with
      // the same value, so duplicates do no harm.
      for (int i = 0; i < fields.length; i++) {
        for (String key : map.keySet()) {
          if (fields[i].equals(key)) {
            object.put(fields[i], map.get(key));
          }
        }
      }
      // id is added after the requested fields.
      object.put("id", map.get("id"));
      ret.add(new Gson().fromJson(object.toString(), SyslogBatchAlarmSetting.class));
    }
    return ret;
  }

  @Override
  public long queryByScheduleRangeId(String scheduleRangeId) {
    // Stays 0 when the query fails or returns no row.
    long count = 0;
    // A document counts when the curbScheduleIds value under alarmSetting contains scheduleRangeId
    // as a string element, tested with the escaped jsonb ? operator.
    final String scriptSql = "SELECT COUNT(*) FROM DView8_SyslogBatchAlarmSetting  WHERE document -> 'alarmSetting' -> 'curbScheduleIds' ?? ?";
    try (Connection connection = getPostgresConnectionObj().getConn();
        PreparedStatement pstmt = connection
            .prepareStatement(scriptSql);
    ) {
      pstmt.setString(1, scheduleRangeId);
      try (ResultSet resultSet = pstmt.executeQuery();) {
        if (resultSet.next()) {
          // COUNT(*) is read with getInt and then widened to long.
          count = resultSet.getInt(1);
        }
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return count;
  }

  @Override
  public List<SyslogBatchAlarmSetting> queryAllByRangeScheduleId(String scheduleRangeId,
      String... fields) {
    // Uses the same filter as queryByScheduleRangeId, but reads the documents themselves.
    final String scriptSql = "SELECT document FROM DView8_SyslogBatchAlarmSetting  WHERE document -> 'alarmSetting' -> 'curbScheduleIds' ?? ?";
    List<SyslogBatchAlarmSetting> ret = new ArrayList<>();
    try (Connection connection = getPostgresConnectionObj().getConn();
        PreparedStatement pstmt = connection
            .prepareStatement(scriptSql);
    ) {
      pstmt.setString(1, scheduleRangeId);
      try (ResultSet resultSet = pstmt.executeQuery();) {
        while (resultSet.next()) {
          String document = resultSet.getString(1);
          // The stored document is parsed directly, so field names are its JSON keys. Unlike
          // queryInIds, an empty fields list does not return whole documents: each result then
          // carries only id.
          Map<String, Object> map = new Gson().fromJson(document, HashMap.class);
          JSONObject object = new JSONObject();
          for (int i = 0; i < fields.length; i++) {
            for (String key : map.keySet()) {
              if (fields[i].equals(key)) {
                object.put(fields[i], map.get(key));
              }
            }
          }
          object.put("id", map.get("id"));
          ret.add(new Gson().fromJson(object.toString(), SyslogBatchAlarmSetting.class));

        }
      }
    } catch (SQLException e) {
      // Settings collected before the failure are still returned.
      e.printStackTrace();
    }
    return ret;
  }

  /**
   * ?| matches any. For ids a and b the filter is ["a","b"], which matches settings whose deviceIds
   * hold either of them. No ids match no setting.
   */
  @Override
  public List<SyslogBatchAlarmSetting> queryInDeviceIds(List<String> ids, String... fields) {
    // Returns before the filter is built, because substring(1) below needs at least one id.
    if (Utils.isEmpty(ids)) {
      return new ArrayList<>();
    }
    String idStr = "";
    for (String id : ids) {
      // each id is written as an escaped JSON string
      idStr += "," + new Gson().toJson(id);
    }
    // jsonb_array_elements_text unpacks the bound JSON array into text values, and ARRAY(...)
    // gathers them into a text array. The escaped ?| operator then tests that array against
    // deviceIds.
    final String scriptSql = "SELECT document from DView8_SyslogBatchAlarmSetting WHERE document -> 'deviceIds' ??| ARRAY(SELECT jsonb_array_elements_text(?::jsonb))";
    final String filter = "[" + idStr.substring(1) + "]";
    // Results are keyed by id, so the returned list holds each id once and follows HashMap order,
    // not query order.
    Map<String, SyslogBatchAlarmSetting> map = new HashMap<>();
    try (Connection connection = getPostgresConnectionObj().getConn();
        PreparedStatement pstmt = prepareDeviceQuery(connection, scriptSql, filter);
        ResultSet resultSet = pstmt.executeQuery();
    ) {
      while (resultSet.next()) {
        String document = resultSet.getString(1);
        Map<String, Object> documentMap = new Gson().fromJson(document, HashMap.class);
        JSONObject object = new JSONObject();
        // id is written first. If id is also among fields, it is rewritten with the same value.
        object.put("id", documentMap.get("id"));
        for (int i = 0; i < fields.length; i++) {
          for (String key : documentMap.keySet()) {
            if (fields[i].equals(key)) {
              object.put(fields[i], documentMap.get(key));
            }
          }
        }
        SyslogBatchAlarmSetting setting = new Gson()
            .fromJson(object.toString(), SyslogBatchAlarmSetting.class);
        map.put(documentMap.get("id").toString(), setting);
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
    List<SyslogBatchAlarmSetting> ret = new ArrayList<>();
    for (SyslogBatchAlarmSetting setting : map.values()) {
      ret.add(setting);
    }
    return ret;
  }

  /**
   * Prepares the statement and binds the filter. If binding fails, the statement is closed here,
   * because the caller's try-with-resources only owns it once it has been returned.
   */
  private static PreparedStatement prepareDeviceQuery(Connection connection, String sql, String filter)
      throws SQLException {
    PreparedStatement pstmt = connection.prepareStatement(sql);
    try {
      pstmt.setString(1, filter);
    } catch (SQLException e) {
      pstmt.close();
      throw e;
    }
    return pstmt;
  }
}
