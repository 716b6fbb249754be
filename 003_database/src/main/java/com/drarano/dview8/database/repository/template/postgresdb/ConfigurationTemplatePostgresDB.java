/*
 * Stores configuration templates in PostgreSQL by extending the shared persistence base, which
 * supplies the id lookups, batch writes and deletes used here. The search methods share one
 * pattern. Each non-empty filter value becomes an entry in a map keyed by a {field, operator}
 * pair. That map goes to a new SqlConditionBuilder, and the resulting where clause and parameters
 * are appended to a SELECT on the document column of DView8_ConfigurationTemplate. Paged searches
 * add the text from sqlSortString, with a default sort when none is given. No state is kept
 * between calls.
 */
package com.drarano.dview8.database.repository.template.postgresdb;

import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.template.ConfigurationTemplatePersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.stereotype.Component;

/**
 * Spring component bound to ConfigurationTemplate entities with String ids; the inherited
 * selectById, deleteAll and deleteById work on configId values.
 */
@Component
public class ConfigurationTemplatePostgresDB extends DViewPersistencePostgresDB<ConfigurationTemplate, String>
		implements ConfigurationTemplatePersistence {
	@Override
	public ConfigurationTemplate queryConfigurationTemplateById(String configId) {
		return super.selectById(configId);
	}

	@Override
	public List<ConfigurationTemplate> queryAll() {
		return super.selectAll();
	}

	@Override
	public List<ConfigurationTemplate> likeConfigurationTemplates(ConfigurationTemplate configTemplate, Integer pageNo,
			Integer pageSize, Map<String, String> sorts) {
		// Keys are new String arrays of {field, operator}. Arrays hash by identity, so no put here
		// replaces another, and a lookup with an equal-looking array would not find an entry.
		Map<String[], Object> params = new HashMap<>();

		if (configTemplate != null) {
			// A filter is added only when Utils.isEmpty does not reject its value. Name and
			// description use the regex operator, while the other text fields use equal.
			if (!Utils.isEmpty(configTemplate.getConfigCategory())) {
				params.put(new String[] { "configCategory", "equal" }, configTemplate.getConfigCategory());
			}

			if (!Utils.isEmpty(configTemplate.getConfigId())) {
				params.put(new String[] { "configId", "equal" }, configTemplate.getConfigId());
			}

			if (!Utils.isEmpty(configTemplate.getConfigName())) {
				params.put(new String[] { "configName", "regex" }, configTemplate.getConfigName());
			}

			if (!Utils.isEmpty(configTemplate.getDescription())) {
				params.put(new String[] { "description", "regex" }, configTemplate.getDescription());
			}

			if (!Utils.isEmpty(configTemplate.getVendorId())) {
				params.put(new String[] { "vendorId", "equal" }, configTemplate.getVendorId());
			}

			if (!Utils.isEmpty(configTemplate.getVendorName())) {
				params.put(new String[] { "vendorName", "equal" }, configTemplate.getVendorName());
			}

			// isBuiltIn is a Boolean checked only for null, so false is a real filter and is not
			// skipped.
			if (configTemplate.getIsBuiltIn() != null) {
				params.put(new String[] { "isBuiltIn", "equal" }, configTemplate.getIsBuiltIn());
			}

			if (!Utils.isEmpty(configTemplate.getMethod())) {
				params.put(new String[] { "method", "equal" }, configTemplate.getMethod());
			}

			// Example: quickConfigured TRUE adds {quickConfigured, equal} = true, while FALSE adds
			// {quickConfigured, notEqual} = true. False is therefore matched as "not true", and
			// null adds neither entry.
			if (configTemplate.getQuickConfigured() != null && Boolean.TRUE.equals(configTemplate.getQuickConfigured())) {
				params.put(new String[] { "quickConfigured", "equal" }, Boolean.TRUE.booleanValue());
			}
			
			if (configTemplate.getQuickConfigured() != null && Boolean.FALSE.equals(configTemplate.getQuickConfigured())) {
				params.put(new String[] { "quickConfigured", "notEqual" }, Boolean.TRUE.booleanValue());
			}
		}


		// The where clause and the parameter array come from the same builder and are used
		// together in one query, so they must not be mixed with another builder's output.
		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(params);
		String sqlCondition = sqlConditionBuilder.getWhereClause();
		Object[] sqlArgs = sqlConditionBuilder.getParameters();

		// 排序
		if (Utils.isEmpty(sorts)) {
			// With no sort given, a new map sorting by updateTime descending is used instead; the
			// caller's map is never changed.
			sorts = new HashMap<>();
			sorts.put("updateTime", "DESC");
		}

		// sqlSortString gets the sort map, then pageNo, then pageSize, and its text follows the
		// where clause in the final SQL.
		String execSortsql = sqlSortString(sorts, pageNo, pageSize);

		String execSql = " SELECT document FROM DView8_ConfigurationTemplate " + sqlCondition + execSortsql;

		// The empty list is the first argument to executeQuery, the same place where the
		// exclude-taking queries below pass their exclude values.
		List<ConfigurationTemplate> configTemplates = executeQuery(new ArrayList<>(), execSql, sqlArgs);

		return configTemplates;
	}

	@Override
	public void createConfigurationTemplates(List<ConfigurationTemplate> configurationTemplates) {
		super.batchInsert(configurationTemplates);
	}

	@Override
	public void updateConfigurationTemplates(List<ConfigurationTemplate> configurationTemplates) {
		super.batchUpdateById(configurationTemplates);
	}

	@Override
	public void deleteConfigurationTemplates(List<ConfigurationTemplate> configurationTemplates) {
		// Only configId is collected from each template. A null list throws NullPointerException
		// in the loop, and a template without an id adds null to the list.
		List<String> ids = new ArrayList<>();
		for (ConfigurationTemplate configurationTemplate : configurationTemplates) {
			ids.add(configurationTemplate.getConfigId());
		}

		super.deleteAll(ids);

		return;
	}

	@Override
	public Integer likeCount(ConfigurationTemplate configTemplate) {
		// Uses the same filters as likeConfigurationTemplates, so it counts the rows those filters
		// select, without sorting or paging. The order of the puts does not matter in a HashMap.
		Map<String[], Object> params = new HashMap<>();

		if (configTemplate != null) {
			if (!Utils.isEmpty(configTemplate.getConfigCategory())) {
				params.put(new String[] { "configCategory", "equal" }, configTemplate.getConfigCategory());
			}

			if (!Utils.isEmpty(configTemplate.getConfigId())) {
				params.put(new String[] { "configId", "equal" }, configTemplate.getConfigId());
			}

			if (!Utils.isEmpty(configTemplate.getConfigName())) {
				params.put(new String[] { "configName", "regex" }, configTemplate.getConfigName());
			}

			if (!Utils.isEmpty(configTemplate.getDescription())) {
				params.put(new String[] { "description", "regex" }, configTemplate.getDescription());
			}

			if (!Utils.isEmpty(configTemplate.getVendorName())) {
				params.put(new String[] { "vendorName", "equal" }, configTemplate.getVendorName());
			}

			if (!Utils.isEmpty(configTemplate.getVendorId())) {
				params.put(new String[] { "vendorId", "equal" }, configTemplate.getVendorId());
			}

			if (configTemplate.getIsBuiltIn() != null) {
				params.put(new String[] { "isBuiltIn", "equal" }, configTemplate.getIsBuiltIn());
			}

			if (!Utils.isEmpty(configTemplate.getMethod())) {
				params.put(new String[] { "method", "equal" }, configTemplate.getMethod());
			}

			if (configTemplate.getQuickConfigured() != null && Boolean.TRUE.equals(configTemplate.getQuickConfigured())) {
				params.put(new String[] { "quickConfigured", "equal" }, Boolean.TRUE.booleanValue());
			}
			
			if (configTemplate.getQuickConfigured() != null && Boolean.FALSE.equals(configTemplate.getQuickConfigured())) {
				params.put(new String[] { "quickConfigured", "notEqual" }, Boolean.TRUE.booleanValue());
			}
		}


		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(params);
		String sqlCondition = sqlConditionBuilder.getWhereClause();
		Object[] sqlArgs = sqlConditionBuilder.getParameters();

		String execSql = " SELECT count(*) FROM DView8_ConfigurationTemplate " + sqlCondition;

		// count returns a long that is narrowed to int here, so a total above Integer.MAX_VALUE
		// would wrap.
		return (int) count(execSql, sqlArgs);
	}

	@Override
	public List<ConfigurationTemplate> queryConfigurationTemplateIn(List<String> configNames) {
		// Delegates to selectAllByIds, so the list is matched against template ids whatever the
		// parameter is called.
		return super.selectAllByIds(configNames);
	}

	@Override
	public PageUtils<ConfigurationTemplate> queryPageByIds(Map<String, Object> queryFilter) {
		// A null or empty filter map returns this blank page without querying.
		PageUtils<ConfigurationTemplate> pageUtils = new PageUtils<>();

		if (Utils.isEmpty(queryFilter)) {
			return pageUtils;
		}

		Map<String[], Object> params = new HashMap<>();
		// The casts require a List for configIds and ingoreCategories and Strings for the other
		// keys; a value of another type throws ClassCastException. Keys are read exactly as
		// spelled: configIds, ingoreCategories, confgCategory, configName, vendorName.
		if (!Utils.isEmpty((List<String>) queryFilter.get("configIds"))) {
			params.put(new String[] { "configId", "in" }, queryFilter.get("configIds"));
		}

		if (!Utils.isEmpty((List<String>) queryFilter.get("ingoreCategories"))) {
			// ingoreCategories is matched with notIn against configCategoryId, not against
			// configCategory.
			params.put(new String[] { "configCategoryId", "notIn" }, queryFilter.get("ingoreCategories"));
		}

		if (!Utils.isEmpty((String) queryFilter.get("confgCategory"))) {
			params.put(new String[] { "configCategory", "equal" }, queryFilter.get("confgCategory"));
		}

		if (!Utils.isEmpty((String) queryFilter.get("configName"))) {
			params.put(new String[] { "configName", "regex" }, queryFilter.get("configName"));
		}
		
		if (!Utils.isEmpty((String) queryFilter.get("vendorName"))) {
			params.put(new String[] { "vendorName", "equal" }, queryFilter.get("vendorName"));
		}

		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(params);
		String sqlCondition = sqlConditionBuilder.getWhereClause();
		Object[] sqlArgs = sqlConditionBuilder.getParameters();

		// Example: pageNo absent gives 1, 0 or -2 gives 1, and 3 gives 3. pageSize works the same
		// way with default 10. A non-Integer value throws ClassCastException.
		Integer pageNo = 1;
		if (queryFilter.get("pageNo") != null) {
			if (queryFilter.get("pageNo") != null && (Integer) queryFilter.get("pageNo") > 0) {
				pageNo = (Integer) queryFilter.get("pageNo");
			} else {
				pageNo = 1;
			}
		}

		Integer pageSize = 10;
		if (queryFilter.get("pageSize") != null) {
			if (queryFilter.get("pageSize") != null && (Integer) queryFilter.get("pageSize") > 0) {
				pageSize = (Integer) queryFilter.get("pageSize");
			} else {
				pageSize = 10;
			}
		}

		// 排序
		LinkedMap<String, String> sorts = (LinkedMap<String, String>) queryFilter.get("sorts");
		// sorts must be a LinkedMap, which keeps insertion order for sorts on several keys;
		// another map type fails at the cast. A missing or empty map falls back to createTime
		// descending.
		if (sorts == null || sorts.size() <= 0) {
			sorts = new LinkedMap<>();
			sorts.put("createTime", "DESC");
		}

		String execSortsql = sqlSortString(sorts, pageNo, pageSize);

		String execSql = " SELECT document FROM DView8_ConfigurationTemplate " + sqlCondition + execSortsql;

		List<ConfigurationTemplate> configTemplates = executeQuery(new ArrayList<>(), execSql, sqlArgs);

		// total is the size of the list this query returned.
		pageUtils.setTotal(configTemplates.size());
		pageUtils.setContent(configTemplates);

		return pageUtils;
	}

	@Override
	public PageUtils<ConfigurationTemplate> queryByCategoryNames(List<String> categoryNames, String keyword,
			String matchingMethod, String vendorName, Integer pageNo, Integer pageSize, Map<String, String> sorts) {
		PageUtils<ConfigurationTemplate> pageUtils = new PageUtils<>();

		Map<String[], Object> params = new HashMap<>();

		// Category names are matched with in against configCategory, and the keyword is matched
		// only against configName.
		if (!Utils.isEmpty(categoryNames)) {
			params.put(new String[] { "configCategory", "in" }, categoryNames);
		}

		if (!Utils.isEmpty(keyword)) {
			params.put(new String[] { "configName", "regex" }, keyword);
		}

		if (!Utils.isEmpty(matchingMethod)) {
			params.put(new String[] { "method", "equal" }, matchingMethod);
		}
		
		if (!Utils.isEmpty(vendorName)) {
			params.put(new String[] { "vendorName", "equal" }, vendorName);
		}

		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(params);
		String sqlCondition = sqlConditionBuilder.getWhereClause();
		Object[] sqlArgs = sqlConditionBuilder.getParameters();

		// Default sort is createTime descending, unlike updateTime in likeConfigurationTemplates.
		// pageNo and pageSize go to sqlSortString exactly as given, with no defaults applied here.
		if (sorts == null || sorts.size() <= 0) {
			sorts = new HashMap<>();
			sorts.put("createTime", "DESC");
		}

		String execSortsql = sqlSortString(sorts, pageNo, pageSize);

		String execSql = " SELECT document FROM DView8_ConfigurationTemplate " + sqlCondition + execSortsql;

		List<ConfigurationTemplate> configTemplates = executeQuery(new ArrayList<>(), execSql, sqlArgs);

		pageUtils.setTotal(configTemplates.size());
		pageUtils.setContent(configTemplates);

		return pageUtils;
	}

	@Override
	public List<ConfigurationTemplate> queryAllByConfigName(ConfigurationTemplate configTemplate) {
		Map<String[], Object> params = new HashMap<>();

		// Only a null check, so an empty name still becomes an equal condition. With no template
		// or name, the map stays empty.
		if (configTemplate != null && configTemplate.getConfigName() != null) {
			params.put(new String[] { "configName", "equal" }, configTemplate.getConfigName());
		}

		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(params);
		String sqlCondition = sqlConditionBuilder.getWhereClause();
		Object[] sqlArgs = sqlConditionBuilder.getParameters();

		String execSql = " SELECT document FROM DView8_ConfigurationTemplate " + sqlCondition;

		List<ConfigurationTemplate> configurationTemplates = executeQuery(new ArrayList<>(), execSql,
				sqlArgs);

		return configurationTemplates;
	}

	@Override
	public List<ConfigurationTemplate> queryAllByConfigCategory(ConfigurationTemplate configTemplate) {
		Map<String[], Object> params = new HashMap<>();

		// Same rule as queryAllByConfigName: a null check only, so an empty category is still
		// added.
		if (configTemplate != null && configTemplate.getConfigCategory() != null) {
			params.put(new String[] { "configCategory", "equal" }, configTemplate.getConfigCategory());
		}

		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(params);
		String sqlCondition = sqlConditionBuilder.getWhereClause();
		Object[] sqlArgs = sqlConditionBuilder.getParameters();

		String execSql = " SELECT document FROM DView8_ConfigurationTemplate " + sqlCondition;

		List<ConfigurationTemplate> configurationTemplates = executeQuery(new ArrayList<>(), execSql,
				sqlArgs);

		return configurationTemplates;
	}
	
	@Override
	public List<ConfigurationTemplate> queryAllByVendorName(ConfigurationTemplate configTemplate) {
		Map<String[], Object> params = new HashMap<>();

		// Same rule again, applied to vendorName.
		if (configTemplate != null && configTemplate.getVendorName() != null) {
			params.put(new String[] { "vendorName", "equal" }, configTemplate.getVendorName());
		}

		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(params);
		String sqlCondition = sqlConditionBuilder.getWhereClause();
		Object[] sqlArgs = sqlConditionBuilder.getParameters();

		String execSql = " SELECT document FROM DView8_ConfigurationTemplate " + sqlCondition;

		List<ConfigurationTemplate> configurationTemplates = executeQuery(new ArrayList<>(), execSql,
				sqlArgs);

		return configurationTemplates;
	}

	@Override
	public ConfigurationTemplate queryByConfigName(String configName) {
		Map<String[], Object> params = new HashMap<>();
		// configName is always added, even when null.
		params.put(new String[] { "configName", "equal" }, configName);

		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(params);
		String sqlCondition = sqlConditionBuilder.getWhereClause();
		Object[] sqlArgs = sqlConditionBuilder.getParameters();

		String execSql = " SELECT document FROM DView8_ConfigurationTemplate " + sqlCondition;

		List<ConfigurationTemplate> configurationTemplates = executeQuery(new ArrayList<>(), execSql,
				sqlArgs);

		// There is no ORDER BY, so when several templates share a name the first row the database
		// yields is returned; no match gives null.
		if (configurationTemplates.size() == 0) {
			return null;
		}

		return configurationTemplates.get(0);
	}

	@Override
	public List<ConfigurationTemplate> queryByConfigCategory(String toConfigCategory, String... exclude) {
		Map<String[], Object> params = new HashMap<>();
		// An empty category adds no condition.
		if (!Utils.isEmpty(toConfigCategory)) {
			params.put(new String[] { "configCategory", "equal" }, toConfigCategory);
		}

		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(params);
		String sqlCondition = sqlConditionBuilder.getWhereClause();
		Object[] sqlArgs = sqlConditionBuilder.getParameters();

		// The exclude values are copied into a list and passed as executeQuery's first argument;
		// no values gives an empty list.
		ArrayList<String> configurationTemplateJsonStr = new ArrayList<>();

		for (String str : exclude) {
			configurationTemplateJsonStr.add(str);
		}

		String execSql = " SELECT document FROM DView8_ConfigurationTemplate " + sqlCondition;
		return executeQuery(configurationTemplateJsonStr, execSql, sqlArgs);
	}

	@Override
	public List<ConfigurationTemplate> queryConfigurationTemplateIn(List<String> configNames, String... exclude) {

		Map<String[], Object> params = new HashMap<>();
		if (!Utils.isEmpty(configNames)) {
			// Whatever the parameter is called, these values are matched against configId with in;
			// an empty list adds no condition.
			params.put(new String[] { "configId", "in" }, configNames);
		}

		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(params);
		String sqlCondition = sqlConditionBuilder.getWhereClause();
		Object[] sqlArgs = sqlConditionBuilder.getParameters();

		ArrayList<String> configTemplateJsonStr = new ArrayList<>();

		for (String str : exclude) {
			configTemplateJsonStr.add(str);
		}

		String execSql = " SELECT document FROM DView8_ConfigurationTemplate " + sqlCondition;
		return executeQuery(configTemplateJsonStr, execSql, sqlArgs);
	}

	@Override
	public void saveOrUpdateConfigTemplates(List<ConfigurationTemplate> configurationTemplates) {
		super.saveOrUpdate(configurationTemplates);
	}

	@Override
	public void removeMigrationData() {
		// Selects templates whose configId, read as text with ->>, matches the pattern
		// case-insensitively (~*): it must start with 000000- and end with -000000. Each match is
		// then deleted by id, one call per template.
		String removeSql = " SELECT document FROM DView8_ConfigurationTemplate " +
							" WHERE document ->> 'configId' ~* '^000000-.*?-000000$'";
		List<ConfigurationTemplate> configTemplates = executeQuery(new ArrayList<>(), removeSql);
		for (ConfigurationTemplate configTemplate : configTemplates) {
			super.deleteById(configTemplate.getConfigId());
		}
	}
}
