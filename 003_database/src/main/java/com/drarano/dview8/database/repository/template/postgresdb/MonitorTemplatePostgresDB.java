/*
 * Stores and reads monitor templates that are kept as JSON documents in the DView8_MonitorTemplate
 * table, building on the inherited PostgreSQL persistence base. Plain create, read, update and
 * delete calls pass straight to base methods. Filtered reads turn their arguments into a map whose
 * keys are {field, operator} pairs. They give that map to SqlConditionBuilder and append the
 * resulting WHERE clause to a SELECT, which executeQuery runs with the builder's parameters. A few
 * lookups write their jsonb test into the SQL by hand instead. The paged list and the count build
 * their conditions from the same filter keys, so a page and its total describe the same rows.
 */
package com.drarano.dview8.database.repository.template.postgresdb;

import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.template.MonitorTemplatePersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * PostgreSQL 类型MonitorTemplatePersistence接口实现类
 */
@Component
public class MonitorTemplatePostgresDB extends DViewPersistencePostgresDB<MonitorTemplate, String>
    implements MonitorTemplatePersistence {

  @Override
  public MonitorTemplate queryMonitorTemplateById(String monitorTemId) {
    return super.selectById(monitorTemId);
  }

  @Override
  public List<MonitorTemplate> queryAll() {
    return super.selectAll();
  }

  @Override
  public void createMonitorTemplates(List<MonitorTemplate> monitorTemplateList) {
    super.batchInsert(monitorTemplateList);
  }

  @Override
  public void updateMonitorTemplates(List<MonitorTemplate> monitorTemplateList) {
    super.batchUpdateById(monitorTemplateList);
  }

  @Override
  public void deleteMonitorTemplates(List<String> deleteIds) {
    super.deleteAll(deleteIds);
  }

  /**
   * Builds a paged, sorted list. Each recognised filter key with a non-null value becomes one
   * condition, and the sort clause with offset and limit is appended after the WHERE clause. Keys
   * not named below are ignored.
   */
  @Override
  public List<MonitorTemplate> queryMonitorTemplates(Map<String, Object> filter, Integer limit,
                                                     Integer offset, Map<String, String> sort) {

    // 搜索条件
    Map<String[], Object> searchWhere = new HashMap<>();
    // A null filter adds no conditions. A key mapped to null counts the same as an absent key,
    // because each check uses get rather than containsKey.
    if (filter != null) {
      // 按监视器类型查询
      if (filter.get("monitorCategory") != null) {
        // String[] keys are compared by identity, so each put adds a separate entry. The HashMap
        // iteration order, and with it the order in which the builder sees the conditions, is not
        // fixed.
        searchWhere.put(new String[]{"monitorCategory", "equal"}, filter.get("monitorCategory"));
      }
      // 按监视器类型Id查询
      if (filter.get("monitorCategoryId") != null) {
        searchWhere.put(new String[]{"monitorCategoryId", "equal"}, filter.get("monitorCategoryId"));
      }

      // Name, description and vendor name get the regex operator and the remaining keys get equal.
      // The operator string is what the builder receives for each field.
      if (filter.get("monitorName") != null) {
        searchWhere.put(new String[]{"monitorName", "regex"}, filter.get("monitorName"));
      }
      if (filter.get("description") != null) {
        searchWhere.put(new String[]{"description", "regex"}, filter.get("description"));
      }
      if (filter.get("vendorName") != null) {
        searchWhere.put(new String[]{"vendorName", "regex"}, filter.get("vendorName"));
      }
      if (filter.get("monitorInterval") != null) {
        searchWhere.put(new String[]{"monitorInterval", "equal"}, filter.get("monitorInterval"));
      }

      if (filter.get("vendorId") != null) {
        searchWhere.put(new String[]{"vendorId", "equal"}, filter.get("vendorId"));
      }
      if (filter.get("isBuiltIn") != null) {
        searchWhere.put(new String[]{"isBuiltIn", "equal"}, filter.get("isBuiltIn"));
      }
      if (filter.get("protocol") != null) {
        searchWhere.put(new String[]{"protocol", "equal"}, filter.get("protocol"));
      }
    }

    // The clause and parameters are read only after addConditions, so both come from the same full
    // set of conditions.
    SqlConditionBuilder builder = new SqlConditionBuilder();
    builder.addConditions(searchWhere);

    String whereSql = builder.getWhereClause();
    Object[] parameters = builder.getParameters();

    // 排序
    if (sort == null) {
      sort = new HashMap<>();
    }
    // With no sort given, results come newest first by updateTime. A non-null empty map passed in
    // by the caller receives this entry itself.
    if (Utils.isEmpty(sort)) {
      sort.put("updateTime", "DESC");
    }

    String sortSql = sqlSortString(sort, offset, limit);

    String sql = " SELECT document FROM DView8_MonitorTemplate " + whereSql + sortSql;

    return executeQuery(new ArrayList<String>(), sql, parameters);
  }

  /**
   * Uses the same key-to-operator translation as queryMonitorTemplates. A key added to one method
   * and not the other would make this count disagree with the pages it totals.
   */
  @Override
  public Long queryCount(Map<String, Object> filter) {
    // 搜索条件
    Map<String[], Object> searchWhere = new HashMap<>();
    if (filter != null) {
      // 按监视器类型查询
      if (filter.get("monitorCategory") != null) {
        searchWhere.put(new String[]{"monitorCategory", "equal"}, filter.get("monitorCategory"));
      }
      // 按监视器类型Id查询
      if (filter.get("monitorCategoryId") != null) {
        searchWhere.put(new String[]{"monitorCategoryId", "equal"}, filter.get("monitorCategoryId"));
      }

      if (filter.get("monitorName") != null) {
        searchWhere.put(new String[]{"monitorName", "regex"}, filter.get("monitorName"));
      }
      if (filter.get("description") != null) {
        searchWhere.put(new String[]{"description", "regex"}, filter.get("description"));
      }
      if (filter.get("vendorName") != null) {
        searchWhere.put(new String[]{"vendorName", "regex"}, filter.get("vendorName"));
      }
      if (filter.get("monitorInterval") != null) {
        searchWhere.put(new String[]{"monitorInterval", "equal"}, filter.get("monitorInterval"));
      }

      if (filter.get("vendorId") != null) {
        searchWhere.put(new String[]{"vendorId", "equal"}, filter.get("vendorId"));
      }
      if (filter.get("isBuiltIn") != null) {
        searchWhere.put(new String[]{"isBuiltIn", "equal"}, filter.get("isBuiltIn"));
      }
      if (filter.get("protocol") != null) {
        searchWhere.put(new String[]{"protocol", "equal"}, filter.get("protocol"));
      }
    }

    SqlConditionBuilder builder = new SqlConditionBuilder();
    builder.addConditions(searchWhere);

    String whereSql = builder.getWhereClause();
    Object[] parameters = builder.getParameters();

    String sql = " SELECT count(*) FROM DView8_MonitorTemplate " + whereSql;
    return super.count(sql, parameters);
  }

  @Override
  public List<MonitorTemplate> selectAllById(List<String> monitorTemIdList) {
    return super.selectAllByIds(monitorTemIdList);
  }

  @Override
  public List<MonitorTemplate> queryAllByVendorName(MonitorTemplate monitorTemplate) {
    String sql = " SELECT document FROM DView8_MonitorTemplate ";
    // Without a template or a vendor name, the query runs with no WHERE clause and returns every
    // template.
    if (monitorTemplate == null || monitorTemplate.getVendorName() == null) {
      return executeQuery(new ArrayList<String>(), sql);
    }

    // ->> extracts vendorName as text, so this is a plain string equality against the bound value.
    sql = sql + " WHERE document ->> 'vendorName' = ?";

    return executeQuery(new ArrayList<String>(), sql, monitorTemplate.getVendorName());
  }

  @Override
  public List<MonitorTemplate> queryAllByMonitorName(MonitorTemplate monitorTemplate) {
    String sql = " SELECT document FROM DView8_MonitorTemplate ";
    if (monitorTemplate == null || monitorTemplate.getMonitorName() == null) {
      return executeQuery(new ArrayList<String>(), sql);
    }

    // -> keeps monitorName as jsonb, and the doubled question mark stands for PostgreSQL's jsonb ?
    // operator, which leaves the final ? as the bind placeholder. A document string value matches
    // when it equals the bound name.
    sql = sql + " WHERE document -> 'monitorName' ?? ? ";


    return executeQuery(new ArrayList<String>(), sql, monitorTemplate.getMonitorName());
  }

  @Override
  public List<MonitorTemplate> queryAllByMonitorCategory(MonitorTemplate monitorTemplate) {
    String sql = " SELECT document FROM DView8_MonitorTemplate ";
    if (monitorTemplate == null || monitorTemplate.getMonitorCategory() == null) {
      return executeQuery(new ArrayList<String>(), sql);
    }

    sql = sql + " WHERE document -> 'monitorCategory' ?? ?";


    // The category is bound as its toString form.
    return executeQuery(new ArrayList<String>(), sql, monitorTemplate.getMonitorCategory().toString());
  }

  @Override
  public MonitorTemplate selectMonitorTemplateByDeviceTemplateIdAndMonitorCategory(String deviceTemId, String category) {
    // Returns null only when both arguments are empty. If just one is empty, only the other
    // becomes a condition.
    if (Utils.isEmpty(deviceTemId) && Utils.isEmpty(category)) return null;

    // 搜索条件
    Map<String[], Object> searchWhere = new HashMap<>();
    if (!Utils.isEmpty(deviceTemId)) {
      searchWhere.put(new String[]{"deviceTemplateId", "equal"}, deviceTemId);
    }
    if (!Utils.isEmpty(category)) {
      searchWhere.put(new String[]{"monitorCategory", "equal"}, category);
    }

    SqlConditionBuilder builder = new SqlConditionBuilder();
    builder.addConditions(searchWhere);
    String whereSql = builder.getWhereClause();
    Object[] parameters = builder.getParameters();

    String sql = " SELECT document FROM DView8_MonitorTemplate " + whereSql;

    List<MonitorTemplate> monitorTemplateList = executeQuery(new ArrayList<String>(), sql, parameters);
    // There is no ORDER BY, so when several rows match, the database decides which one comes
    // first. An empty result gives null.
    if (monitorTemplateList.size() == 0) return null;

    return monitorTemplateList.get(0);
  }

  @Override
  public List<MonitorTemplate> selectByCategoryNameAndVendorId(String category, String vendorId) {
    // 搜索条件
    Map<String[], Object> searchWhere = new HashMap<>();
    // An empty argument is left out. When both are empty, no condition is added at all.
    if (!Utils.isEmpty(category)) {
      searchWhere.put(new String[]{"monitorCategory", "equal"}, category);
    }
    if (!Utils.isEmpty(vendorId)) {
      searchWhere.put(new String[]{"vendorId", "equal"}, vendorId);
    }

    SqlConditionBuilder builder = new SqlConditionBuilder();
    builder.addConditions(searchWhere);
    String whereSql = builder.getWhereClause();
    Object[] parameters = builder.getParameters();

    String sql = " SELECT document FROM DView8_MonitorTemplate " + whereSql;
    return executeQuery(new ArrayList<String>(), sql, parameters);
  }

  @Override
  public List<MonitorTemplate> queryMonitorTemplatesByParams(List<String> monitorTemIdList, String monitorCategoryId) {
    // 搜索条件
    Map<String[], Object> searchWhere = new HashMap<>();

    // A null or empty id list is skipped instead of producing an in condition, and an empty
    // category id is skipped the same way.
    if (!Utils.isEmpty(monitorTemIdList)) {
      searchWhere.put(new String[]{"monitorTemId", "in"}, monitorTemIdList);
    }

    if (!Utils.isEmpty(monitorCategoryId)) {
      searchWhere.put(new String[]{"monitorCategoryId", "equal"}, monitorCategoryId);
    }

    SqlConditionBuilder builder = new SqlConditionBuilder();
    builder.addConditions(searchWhere);
    String whereSql = builder.getWhereClause();
    Object[] parameters = builder.getParameters();

    String sql = " SELECT document FROM DView8_MonitorTemplate " + whereSql;

    return executeQuery(new ArrayList<String>(), sql, parameters);
  }

  @Override
  public List<MonitorTemplate> selectByMonitorCategories(List<String> categories) {
    // 搜索条件
    Map<String[], Object> searchWhere = new HashMap<>();
    searchWhere.put(new String[]{"monitorCategory", "in"}, categories);

    SqlConditionBuilder builder = new SqlConditionBuilder();
    builder.addConditions(searchWhere);

    String whereSql = builder.getWhereClause();
    Object[] parameters = builder.getParameters();

    String sql = " SELECT document FROM DView8_MonitorTemplate " + whereSql;
    return executeQuery(new ArrayList<String>(), sql, parameters);
  }

  @Override
  public List<String> selectCategorieByMonitorCategories(List<String> categories) {
    // 搜索条件
    Map<String[], Object> searchWhere = new HashMap<>();
    searchWhere.put(new String[]{"monitorCategory", "in"}, categories);

    SqlConditionBuilder builder = new SqlConditionBuilder();
    builder.addConditions(searchWhere);
    String whereSql = builder.getWhereClause();
    Object[] parameters = builder.getParameters();

    String sql = " SELECT document FROM DView8_MonitorTemplate " + whereSql;

    List<MonitorTemplate> monitorTemplateList = executeQuery(new ArrayList<String>(), sql, parameters);
    List<String> monitorCategories = new ArrayList<>();
    // Adds one category per matching template, in row order, so a category shared by three
    // templates appears three times.
    for (MonitorTemplate template : monitorTemplateList) {
      monitorCategories.add(template.getMonitorCategory());
    }

    return monitorCategories;
  }

  @Override
  public List<MonitorTemplate> selectAllByMonitorCategoryId(MonitorTemplate templates) {
    // Matches monitorCategoryId with the jsonb ? test against the given template's id. The
    // argument is dereferenced directly, so it has to be non-null.
    String sql = " SELECT document FROM DView8_MonitorTemplate  WHERE document -> 'monitorCategoryId' ?? ? ";

    return executeQuery(new ArrayList<String>(), sql, templates.getMonitorCategoryId());

  }

  @Override
  public void updateMonitorInterval(List<String> monitorTemIdList, Integer minMonitorInterval) {
    // A single one-field map is built once and reused for every id, so each template gets the same
    // monitorInterval through its own updateById call.
    Map<String, Object> values = new HashMap<>();
    values.put("monitorInterval", minMonitorInterval);
    for (String each : monitorTemIdList) {
      super.updateById(each,values);
    }
  }

  @Override
  public List<String> selectIdsByMonitorCategoryId(String monitorCategoryId) {
    // 搜索条件
    Map<String[], Object> searchWhere = new HashMap<>();  // 搜索条件
    // Always filters by monitorCategoryId, even when the argument is empty, and then keeps only
    // each row's monitorTemId, in row order.
    searchWhere.put(new String[]{"monitorCategoryId", "equal"}, monitorCategoryId);

    SqlConditionBuilder builder = new SqlConditionBuilder();
    builder.addConditions(searchWhere);
    String whereSql = builder.getWhereClause();
    Object[] parameters = builder.getParameters();
    String sql = " SELECT document FROM DView8_MonitorTemplate " + whereSql;

    List<MonitorTemplate> monitorTemplateList = executeQuery(new ArrayList<String>(), sql, parameters);
    List<String> morttemids = new ArrayList<>();
    for (MonitorTemplate template : monitorTemplateList) {
      morttemids.add(template.getMonitorTemId());
    }

    return morttemids;
  }

  @Override
  public List<MonitorTemplate> queryAllByMonitorCategoryId(String monitorCategoryId, String... projectionNames) {
    // 搜索条件
    Map<String[], Object> searchWhere = new HashMap<>();  // 搜索条件
    if (!Utils.isEmpty(monitorCategoryId)) {
      searchWhere.put(new String[]{"monitorCategoryId", "equal"}, monitorCategoryId);
    }

    SqlConditionBuilder builder = new SqlConditionBuilder();
    builder.addConditions(searchWhere);
    String whereSql = builder.getWhereClause();
    Object[] parameters = builder.getParameters();
    List<String> projectionList = new ArrayList<>();
    // Projection names are copied in order into the list given to executeQuery. Calling with none
    // passes an empty list, as the other queries here do.
    for (String each : projectionNames) {
      projectionList.add(each);
    }

    String sql = " SELECT document FROM DView8_MonitorTemplate " + whereSql;

    return executeQuery(projectionList, sql, parameters);
  }

  @Override
  public List<MonitorTemplate> queryMonitorTemplateIn(List<String> monitorTemId, String... projectionStringArray) {
    // 搜索条件
    Map<String[], Object> searchWhere = new HashMap<>();  // 搜索条件
    // A null or empty id list adds no in condition.
    if (!Utils.isEmpty(monitorTemId)) {
      searchWhere.put(new String[]{"monitorTemId", "in"}, monitorTemId);
    }

    SqlConditionBuilder builder = new SqlConditionBuilder();
    builder.addConditions(searchWhere);
    String whereSql = builder.getWhereClause();
    Object[] parameters = builder.getParameters();
    List<String> projectionList = new ArrayList<>();
    for (String each : projectionStringArray) {
      projectionList.add(each);
    }
    String sql = " SELECT document FROM DView8_MonitorTemplate " + whereSql;
    return executeQuery(projectionList, sql, parameters);
  }

  @Override
  public MonitorTemplate queryByName(String name, String[] projectionStringArray) {
    String sql = " SELECT document FROM DView8_MonitorTemplate  WHERE document -> 'monitorName' ?? ? ";

    List<String> projectionList = new ArrayList<>();
    for (String each : projectionStringArray) {
      projectionList.add(each);
    }

    // Returns the first row whose monitorName passes the jsonb ? test, or null when none does.
    List<MonitorTemplate> monitorTemplateList = executeQuery(projectionList, sql, name);
    if (monitorTemplateList.size() == 0) return null;
    return monitorTemplateList.get(0);
  }

  @Override
  public long removeMigrationData() {
    // ~* is PostgreSQL's case-insensitive regex match. It selects templates whose id starts with
    // 000000- and ends with -000000, whatever lies between.
    String sql = " SELECT document FROM DView8_MonitorTemplate  WHERE document ->> 'monitorTemId' ~* '^000000-.*?-000000$'";
    List<MonitorTemplate> monitorTemplates = super.executeQuery(new ArrayList<String>(), sql);
    // Rows are deleted one at a time by id. The returned count is the number of rows selected, not
    // a figure reported by the deletes.
    for (MonitorTemplate each : monitorTemplates) {
      super.deleteById(each.getMonitorTemId());

    }
    return monitorTemplates.size();
  }

    @Override
    public void saveOrUpdateMonitorTemplates(List<MonitorTemplate> monitorTemplates) {
      super.saveOrUpdate(monitorTemplates);
    }
}
