/*
 * Keeps trap batch alarm settings as JSON documents in DView8_TrapBatchAlarmSetting and queries
 * them on top of the inherited PostgreSQL persistence base. Filtered, paged and name lookups build
 * SQL and pass it to the base class's executeQuery. Schedule and device lookups open their own
 * connection, bind a single string and parse the document column with Gson. Projecting lookups
 * rebuild each setting from a JSON object with only id and the requested top-level keys, leaving
 * everything else at its default. In the hand-built queries an SQLException is printed and
 * swallowed, so callers see zero, an empty list or whatever was gathered before the failure.
 */
package com.drarano.dview8.database.repository.alarm.postgres;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.dto.basic.PageResultDto;
import com.drarano.dview8.common.model.alarm.TrapBatchAlarmSetting;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.alarm.TrapBatchAlarmSettingPersistence;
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
 * @Description: 批量告警设置信息接口类
 */
@Component
public class TrapBatchAlarmSettingPostgresDB extends
    DViewPersistencePostgresDB<TrapBatchAlarmSetting, String> implements
    TrapBatchAlarmSettingPersistence {

  @Override
  public TrapBatchAlarmSetting update(TrapBatchAlarmSetting entity) {
    // The property map is written to the row chosen by entity.getId(), not by any entry in the
    // map.
    Map<String, Object> map = super.bean2Map(entity);
    return super.updateById(entity.getId(), map);
  }

  @Override
  public PageResultDto<TrapBatchAlarmSetting> selectPage(Integer pageNum,
      Integer pageSize, LinkedMap<String, String> sortedMap,
      TrapBatchAlarmSetting condition) {
    PageResultDto<TrapBatchAlarmSetting> ret = new PageResultDto<>();
    // Keys are two-element arrays of document field and match kind. Arrays hash by identity, so
    // every put is a separate entry. A null condition adds no filter.
    Map<Object, Object> conditions = new HashMap<>();
    if (null != condition) {

      if (!Utils.isEmpty(condition.getName())) {
        conditions.put(new String[]{"name", "regex"}, condition.getName());
      }

      // Each non-empty text field (name, genericType, description) adds a regex match on the
      // document field of the same name. isBuiltIn is tested for equality only when it is
      // non-null.
      if (!Utils.isEmpty(condition.getGenericType())) {
        conditions.put(new String[]{"genericType", "regex"}, condition.getGenericType());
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

    String sql = " SELECT document FROM DView8_TrapBatchAlarmSetting ";
    //获得分页总数
    String countSql = sql + conditionSql;
    List<TrapBatchAlarmSetting> countCName = new ArrayList<>();
    // The total is the size of the full filtered result, counted in memory before the sort and
    // page suffix is appended, so it is the same for every page.
    countCName = super.executeQuery(countCName, countSql, params);
    ret.setTotal(countCName.size());

    //排序
    String sortStr = this.sqlSortString(sortedMap, pageNum, pageSize);
    //获取分页数据
    sql = sql + conditionSql + sortStr;
    List<TrapBatchAlarmSetting> list = new ArrayList<>();
    // Both queries share conditionSql, so the same params array binds them.
    list = this.executeQuery(list, sql, params);

    //返回数据
    ret.setList(list);
    return ret;
  }

  @Override
  public TrapBatchAlarmSetting selectByName(String name) {
    List<TrapBatchAlarmSetting> list = new ArrayList<>();
    // ?? is the PostgreSQL JDBC escape for the jsonb ? operator. On a string value it holds only
    // when the string equals the bound name, so this is an exact match.
    list = this
        .executeQuery(list, "SELECT document FROM DView8_TrapBatchAlarmSetting  WHERE document -> 'name' ?? ?",
            name);
    // With no match the result is null. With several, the first row returned is used.
    if (list.size() == 0) {
      return null;
    }
    return list.get(0);
  }

  @Override
  public List<TrapBatchAlarmSetting> selectByCondition(TrapBatchAlarmSetting condition) {
    // Applies the name, genericType and description filters of selectPage, but not isBuiltIn, and
    // returns every match without counting, sorting or paging.
    Map<Object, Object> conditions = new HashMap<>();
    if (null != condition) {

      if (!Utils.isEmpty(condition.getName())) {
        conditions.put(new String[]{"name", "regex"}, condition.getName());
      }

      if (!Utils.isEmpty(condition.getGenericType())) {
        conditions.put(new String[]{"genericType", "regex"}, condition.getGenericType());
      }

      if (!Utils.isEmpty(condition.getDescription())) {
        conditions.put(new String[]{"description", "regex"}, condition.getDescription());
      }

    }
    // 查询条件封装
    SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
    conditionBuilder.addConditions(conditions);
    String conditionSql = conditionBuilder.getWhereClause();
    Object[] params = conditionBuilder.getParameters();

    String sql = "SELECT document  FROM DView8_TrapBatchAlarmSetting " + conditionSql;
    List<TrapBatchAlarmSetting> list = new ArrayList<>();
    // No ORDER BY is added, so rows come back in whatever order the database returns them.
    list = this.executeQuery(list, sql, params);

    return list;
  }

  @Override
  public void removeMigrationData() {
    // Picks, case-insensitively, ids that begin with 000000- and end with -000000. Each row's id
    // is then passed to deleteById while the result set is still open.
    final String querySql = " SELECT document ->> 'id'  FROM DView8_TrapBatchAlarmSetting  WHERE document ->> 'id' ~* '^000000-.*?-000000$' ";
    try (Connection connection = getPostgresConnectionObj().getConn();
        PreparedStatement pstmt = connection
            .prepareStatement(querySql);
        ResultSet resultSet = pstmt.executeQuery();) {
      while (resultSet.next()) {
        super.deleteById(resultSet.getString(1));
      }
      // The try-with-resources closes the statement again. Closing an already closed JDBC
      // Statement has no effect.
      pstmt.close();
    } catch (SQLException e) {
      // Deletions done before the SQLException are kept, and the caller is not told of the
      // failure.
      e.printStackTrace();
    }
  }

  /**
   * Returns copies that carry only the listed fields plus id (the whole documents when no field is
   * named). Other fields take their default values, and unknown names are skipped.
   */
  @Override
  public List<TrapBatchAlarmSetting> queryInIds(List<String> ids, String[] fields) {
    // fields is a plain array here, so callers pass one, possibly empty. A null array fails at
    // fields.length. With length 0, the selectAllByIds list itself is returned unprojected.
    List<TrapBatchAlarmSetting> settings = super.selectAllByIds(ids);
    if (fields.length == 0) return settings;
    List<TrapBatchAlarmSetting> ret = new ArrayList<>();
    for (TrapBatchAlarmSetting setting : settings) {
      // Serializing and reparsing with Gson gives a map of the entity's top-level keys. Gson omits
      // null fields by default, so a requested field that is null stays out of the copy.
      String json = new Gson().toJson(setting);
      Map<String, Object> map = new Gson().fromJson(json, HashMap.class);
      JSONObject object = new JSONObject();
      // Every requested name is compared against every key. A name given twice is written twice
      // with the same value.
      for (int i = 0; i < fields.length; i++) {
        for (String key : map.keySet()) {
          if (fields[i].equals(key)) {
            object.put(fields[i], map.get(key));
          }
        }
      }
      // id is written last and is always present.
      object.put("id", map.get("id"));
      ret.add(new Gson().fromJson(object.toString(), TrapBatchAlarmSetting.class));
    }
    return ret;
  }

  @Override
  public long queryByScheduleRangeId(String scheduleRangeId) {
    // Remains 0 if the query fails or yields no row.
    long count = 0;
    // Counts documents whose curbScheduleIds under alarmSetting contains scheduleRangeId as a
    // string element, using the escaped jsonb ? operator.
    final String scriptSql = "SELECT COUNT(*) FROM DView8_TrapBatchAlarmSetting  WHERE document -> 'alarmSetting' -> 'curbScheduleIds' ?? ?";
    try (Connection connection = getPostgresConnectionObj().getConn();
        PreparedStatement pstmt = connection
            .prepareStatement(scriptSql);) {
      pstmt.setString(1, scheduleRangeId);
      try (ResultSet resultSet = pstmt.executeQuery();) {
        if (resultSet.next()) {
          // The count is read as an int and widened to the long result.
          count = resultSet.getInt(1);
        }
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return count;
  }

  @Override
  public List<TrapBatchAlarmSetting> queryAllByRangeScheduleId(String scheduleRangeId,
      String... fields) {
    // Same filter as queryByScheduleRangeId, but the matching documents are read.
    final String scriptSql = "SELECT document FROM DView8_TrapBatchAlarmSetting  WHERE document -> 'alarmSetting' -> 'curbScheduleIds' ?? ?";
    List<TrapBatchAlarmSetting> ret = new ArrayList<>();
    try (Connection connection = getPostgresConnectionObj().getConn();
        PreparedStatement pstmt = connection
            .prepareStatement(scriptSql);) {
      pstmt.setString(1, scheduleRangeId);
      try (ResultSet resultSet = pstmt.executeQuery();) {
        while (resultSet.next()) {
          String document = resultSet.getString(1);
          // The stored JSON is parsed as is, so field names must match its keys. With an empty
          // fields list, each result holds only id, unlike queryInIds, which returns whole
          // documents in that case.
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
          ret.add(new Gson().fromJson(object.toString(), TrapBatchAlarmSetting.class));
        }
      }
    } catch (SQLException e) {
      // Settings built before the failure are still returned.
      e.printStackTrace();
    }
    return ret;
  }

  /**
   * ?| matches any. For ids a and b the filter is ["a","b"], which matches settings whose deviceIds
   * hold either of them. No ids match no setting.
   */
  @Override
  public List<TrapBatchAlarmSetting> queryInDeviceIds(List<String> ids, String... fields) {
    // The early return also protects substring(1) below, which would fail on an empty idStr.
    if (Utils.isEmpty(ids)) {
      return new ArrayList<>();
    }
    String idStr = "";
    for (String id : ids) {
      // each id is written as an escaped JSON string
      idStr += "," + new Gson().toJson(id);
    }
    // jsonb_array_elements_text turns the bound JSON array into text rows, and ARRAY(...) gathers
    // them into a text array. The escaped ?| operator then checks that array against deviceIds.
    final String scriptSql =
        "SELECT document from DView8_TrapBatchAlarmSetting WHERE document -> 'deviceIds' ??| ARRAY(SELECT jsonb_array_elements_text(?::jsonb))";
    // Gson's escaping keeps an id that contains quotes or backslashes a single valid JSON string
    // in the filter.
    final String filter = "[" + idStr.substring(1) + "]";
    // Keyed by id: each id appears once, and the list follows HashMap iteration order rather than
    // row order.
    Map<String, TrapBatchAlarmSetting> map = new HashMap<>();
    try (Connection connection = getPostgresConnectionObj().getConn();
        PreparedStatement pstmt = prepareDeviceQuery(connection, scriptSql, filter);
        ResultSet resultSet = pstmt.executeQuery();) {
      while (resultSet.next()) {
        String document = resultSet.getString(1);
        Map<String, Object> documentMap = new Gson().fromJson(document, HashMap.class);
        JSONObject object = new JSONObject();
        // id goes in before the fields. Naming id among fields rewrites it with the same value.
        object.put("id", documentMap.get("id"));
        for (int i = 0; i < fields.length; i++) {
          for (String key : documentMap.keySet()) {
            if (fields[i].equals(key)) {
              object.put(fields[i], documentMap.get(key));
            }
          }
        }
        TrapBatchAlarmSetting setting = new Gson()
            .fromJson(object.toString(), TrapBatchAlarmSetting.class);
        // A later row with the same id replaces the earlier setting.
        map.put(documentMap.get("id").toString(), setting);
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
    List<TrapBatchAlarmSetting> ret = new ArrayList<>();
    for (TrapBatchAlarmSetting setting : map.values()) {
      ret.add(setting);
    }
    return ret;
  }

  /**
   * Prepares and binds in one step. If setString fails, the statement is closed before the
   * exception is rethrown, since the caller's try-with-resources only takes ownership of a
   * returned statement.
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
