/*
 * Looks up a category mapping in DView8_Cfg_CategoryMapping by default name and category type. The
 * two filters are combined through SqlConditionBuilder, and the method returns the first matching
 * document, or null.
 */
package com.drarano.dview8.database.repository.template.postgresdb;

import com.drarano.dview8.common.model.template.CategoryMapping;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.template.CategoryMappingPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class CategoryMappingPostgresDB extends DViewPersistencePostgresDB<CategoryMapping, String>
        implements CategoryMappingPersistence {
    /**
     * 根据名称，分类类型查询映射分类
     */
    @Override
    public CategoryMapping selectByNameAndCategoryType(String name, String categoryType) {
        Map<Object, Object> conditionsMap = new HashMap<>();
        // Both filters are added even when name or categoryType is null, and both use the regex2
        // operator.
        conditionsMap.put(new String[] {"defaultName", "regex2"}, name);
        conditionsMap.put(new String[] {"categoryType", "regex2"}, categoryType);

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditionsMap);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();

        String sql = " SELECT document FROM DView8_Cfg_CategoryMapping " + whereClause ;
        List<CategoryMapping> result = executeQuery(new ArrayList(), sql, params);
        // No ORDER BY is given, so when several mappings match, which row comes back is not fixed.
        if(result.size() == 0){
            return null;
        }else {
            return result.get(0);
        }
    }
}
