/*
 * Keeps panel templates as JSON documents in DView8_PanelTemplate. Simple calls go to the
 * inherited base, and filtered reads turn their arguments into {field, operator} conditions for
 * SqlConditionBuilder before running the SELECT through executeQuery. The paged list and the count
 * translate the same filter keys, so both describe the same rows. Single-template lookups by id
 * return the first match or null.
 */
package com.drarano.dview8.database.repository.template.postgresdb;

import com.drarano.dview8.common.model.template.PanelTemplate;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.template.PanelTemplatePersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class PanelTemplatePostgresDB extends DViewPersistencePostgresDB<PanelTemplate, String>
    implements PanelTemplatePersistence {
  @Override
  public PanelTemplate queryPanelTemplateById(String panelTemplateId) {
    return super.selectById(panelTemplateId);
  }

  @Override
  public List<PanelTemplate> queryAll() {
    return super.selectAll();
  }

  @Override
  public List<PanelTemplate> queryPanelTemplates(Map<String, Object> filter, Integer limit,
                                                 Integer offset, Map<String, String> sort) {

    // 搜索条件
    Map<String[], Object> searchWhere = new HashMap<>();  // 搜索条件

    // Only these six keys are read. panelName and panelDescription match by regex and the rest by
    // equality.
    if (filter != null) {
      if (filter.get("panelName") != null) {
        searchWhere.put(new String[]{"panelName", "regex"}, filter.get("panelName"));
      }
      if (filter.get("interfaceCount") != null) {
        searchWhere.put(new String[]{"interfaceCount", "equal"}, filter.get("interfaceCount"));
      }
      if (filter.get("isBuiltIn") != null) {
        searchWhere.put(new String[]{"isBuiltIn", "equal"}, filter.get("isBuiltIn"));
      }
      if (filter.get("isSupportStack") != null) {
        searchWhere.put(new String[]{"isSupportStack", "equal"}, filter.get("isSupportStack"));
      }
      // These two checks use containsKey, so a key present with a null value still adds a
      // condition that carries null. The four checks above skip null values.
      if (filter.containsKey("monitoringInterval")) {
        searchWhere.put(new String[]{"monitoringInterval", "equal"}, filter.get("monitoringInterval"));
      }
      if (filter.containsKey("panelDescription")) {
        searchWhere.put(new String[]{"panelDescription", "regex"}, filter.get("panelDescription"));
      }
    }

    SqlConditionBuilder builder = new SqlConditionBuilder();
    builder.addConditions(searchWhere);
    String whereSql = builder.getWhereClause();
    Object[] parameters = builder.getParameters();

    // 排序
    if (sort == null) {
      sort = new HashMap<>();
    }
    // Defaults to newest first by updateTime. A caller's empty map gets this entry added to it.
    if (Utils.isEmpty(sort)) {
      sort.put("updateTime", "DESC");
    }

    String sortSql = sqlSortString(sort, offset, limit);
    String sql = " SELECT document FROM DView8_PanelTemplate " + whereSql + sortSql;

    return executeQuery(new ArrayList<String>(), sql, parameters);
  }

  /**
   * Mirrors the filter handling of queryPanelTemplates, including the two containsKey checks, so
   * counts stay in step with pages.
   */
  @Override
  public Long queryCount(Map<String, Object> filter) {
    // 搜索条件
    Map<String[], Object> searchWhere = new HashMap<>();  // 搜索条件

    if (filter != null) {
      if (filter.get("panelName") != null) {
        searchWhere.put(new String[]{"panelName", "regex"}, filter.get("panelName"));
      }
      if (filter.get("interfaceCount") != null) {
        searchWhere.put(new String[]{"interfaceCount", "equal"}, filter.get("interfaceCount"));
      }
      if (filter.get("isBuiltIn") != null) {
        searchWhere.put(new String[]{"isBuiltIn", "equal"}, filter.get("isBuiltIn"));
      }
      if (filter.get("isSupportStack") != null) {
        searchWhere.put(new String[]{"isSupportStack", "equal"}, filter.get("isSupportStack"));
      }
      if (filter.containsKey("monitoringInterval")) {
        searchWhere.put(new String[]{"monitoringInterval", "equal"}, filter.get("monitoringInterval"));
      }
      if (filter.containsKey("panelDescription")) {
        searchWhere.put(new String[]{"panelDescription", "regex"}, filter.get("panelDescription"));
      }
    }

    SqlConditionBuilder builder = new SqlConditionBuilder();
    builder.addConditions(searchWhere);
    String whereSql = builder.getWhereClause();
    Object[] parameters = builder.getParameters();

    String sql = " SELECT count(*) FROM DView8_PanelTemplate " + whereSql;

    return super.count(sql, parameters);
  }

  @Override
  public void createPanelTemplates(List<PanelTemplate> panelTemplateList) {
    // Each template is inserted with its own insert call, in list order, rather than as one batch.
    for (PanelTemplate template : panelTemplateList) {
      super.insert(template);
    }
  }

  @Override
  public void updatePanelTemplates(List<PanelTemplate> panelTemplateList) {
    super.batchUpdateById(panelTemplateList);
  }

  @Override
  public void deletePanelTemplates(List<String> deleteIds) {
    super.deleteAll(deleteIds);
  }

  @Override
  public List<PanelTemplate> selectAllById(List<String> panelTemplateIdList) {
    return super.selectAllByIds(panelTemplateIdList);
  }

  @Override
  public List<PanelTemplate> queryAllByPanelName(PanelTemplate panelTemplate) {
    // 搜索条件
    Map<String[], Object> searchWhere = new HashMap<>();  // 搜索条件

    // Uses an exact match on panelName, unlike the regex used by queryPanelTemplates. Without a
    // template or a name, no condition is added.
    if (panelTemplate != null && panelTemplate.getPanelName() != null) {
      searchWhere.put(new String[]{"panelName", "equal"}, panelTemplate.getPanelName());
    }

    SqlConditionBuilder builder = new SqlConditionBuilder();
    builder.addConditions(searchWhere);
    String whereSql = builder.getWhereClause();
    Object[] parameters = builder.getParameters();
    String sql = " SELECT document FROM DView8_PanelTemplate " + whereSql;
    return executeQuery(new ArrayList<String>(), sql, parameters);
  }

  @Override
  public void modifyInterfaceCount(String panelTemplateId, Integer interfaceCount) {
    Map<String, Object> values = new HashMap<>();
    // Only interfaceCount is written, through a one-entry map.
    values.put("interfaceCount", interfaceCount);
    super.updateById(panelTemplateId, values);
  }

  @Override
  public PanelTemplate queryPanelTemplateById(String panelId, String... projectionName) {
    // Matches panelId with the jsonb ? test and returns the first row, or null.
    String sql = " SELECT document FROM DView8_PanelTemplate  WHERE document -> 'panelId' ?? ? ";

    List<String> projectionList = new ArrayList<>();
    for (String fieldName : projectionName) {
      // A dotted path keeps only its first segment, so 'ports.name' becomes 'ports'. Two paths
      // under the same root, such as 'ports.a' and 'ports.b', both add 'ports'.
      if (fieldName.contains(".")) {
        fieldName = fieldName.split("\\.")[0];
      }
      projectionList.add(fieldName);
    }

    List<PanelTemplate> panelTemplateList = executeQuery(projectionList, sql, panelId);
    if (panelTemplateList.size() == 0) return null;
    return panelTemplateList.get(0);
  }

  @Override
  public List<PanelTemplate> queryPanelTemplateByIds(List<String> panelId, String... projectionNames) {
    // 搜索条件
    Map<String[], Object> searchWhere = new HashMap<>();  // 搜索条件
    // The id list is added as an in condition without any emptiness check.
    searchWhere.put(new String[]{"panelId", "in"}, panelId);
    SqlConditionBuilder builder = new SqlConditionBuilder();
    builder.addConditions(searchWhere);
    String whereSql = builder.getWhereClause();
    Object[] parameters = builder.getParameters();
    List<String> projectionList = new ArrayList<>();
    for (String each : projectionNames) {
      projectionList.add(each);
    }
    String sql = " SELECT document FROM DView8_PanelTemplate " + whereSql;

    return executeQuery(projectionList, sql, parameters);
  }

    @Override
    public void removeMigrationData() {
      // A case-insensitive regex selects panels whose id begins with 000000- and ends with
      // -000000. Each one is then deleted by id, and no count is returned.
      String sql = " SELECT document FROM DView8_PanelTemplate  WHERE document ->> 'panelId' ~* '^000000-.*?-000000$'";

      List<PanelTemplate> panelTemplates = super.executeQuery(new ArrayList<String>(), sql);
      for (PanelTemplate panelTemplate : panelTemplates) {
        super.deleteById(panelTemplate.getPanelId());
      }
    }

    @Override
    public List<PanelTemplate> queryAllByPanelNames(List<String> panelNames) {
     Map<String[],Object> searchWhere = new HashMap<>();
      // A null or empty name list adds no condition.
      if(!Utils.isEmpty(panelNames)){
        searchWhere.put(new String[]{"panelName","in"},panelNames);
      }

      SqlConditionBuilder builder = new SqlConditionBuilder();
      builder.addConditions(searchWhere);
      String whereSql = builder.getWhereClause();
      Object[] parameters = builder.getParameters();
      String sql = " SELECT document FROM DView8_PanelTemplate " + whereSql;

      return executeQuery(new ArrayList<String>(),sql,parameters);
    }

    @Override
    public void saveOrUpdatePanelTemplates(List<PanelTemplate> allPanelTemplates) {
      super.saveOrUpdate(allPanelTemplates);
    }
}
