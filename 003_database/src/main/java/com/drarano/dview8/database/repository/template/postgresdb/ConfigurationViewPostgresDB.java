/*
 * Reads configuration views stored as documents in the template_config_view table and inserts them
 * in batches through the shared persistence base. queryBy turns its two optional filters into a
 * where clause with SqlConditionBuilder and returns the first matching view, or null.
 */
package com.drarano.dview8.database.repository.template.postgresdb;

import com.drarano.dview8.common.model.template.ConfigurationView;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.template.ConfigurationViewPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class ConfigurationViewPostgresDB extends DViewPersistencePostgresDB<ConfigurationView, String>
		implements ConfigurationViewPersistence {

	@Override
	public ConfigurationView queryBy(String moduleNames, String configCategory) {

		Map<String[], Object> params = new HashMap<>();
		if (!Utils.isEmpty(moduleNames)) {
			// moduleNames uses the array operator and configCategory uses equal; each filter is
			// skipped when empty.
			params.put(new String[] { "moduleNames", "array" }, moduleNames);
		}

		if (!Utils.isEmpty(configCategory)) {
			params.put(new String[] { "configCategory", "equal" }, configCategory);
		}

		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(params);
		String sqlCondition = sqlConditionBuilder.getWhereClause();
		Object[] sqlArgs = sqlConditionBuilder.getParameters();

		String queryHPSQL =  " SELECT document FROM template_config_view " + sqlCondition;
		List<ConfigurationView> configurationViews = executeQuery(new ArrayList<>(), queryHPSQL, sqlArgs);

		// There is no ORDER BY, so with several matches the first row returned is used; no match
		// gives null.
		if (configurationViews.size() == 0) {
			return null;
		}

		return configurationViews.get(0);
	}

	@Override
	public void createConfigurationViews(List<ConfigurationView> configurationViews) {
		super.batchInsert(configurationViews);
	}

}
