/*
 * Runs a paged, exact-match search over ConfigurationCategory2 documents through the inherited
 * Mongo template. Each optional argument adds one equality criterion, and every added criterion
 * must match.
 */
package com.drarano.dview8.database.repository.template.mongodb;

import com.drarano.dview8.common.model.template.ConfigurationCategory2;
import com.drarano.dview8.database.base.persistence.mongodb.DViewPersistenceMongoDB;
import com.drarano.dview8.database.repository.template.ConfigurationCategory2Persistance;

import java.util.List;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

public class ConfigurationCategory2MongoDB extends DViewPersistenceMongoDB<ConfigurationCategory2, String>
        implements ConfigurationCategory2Persistance {

    @Override
    public List<ConfigurationCategory2> selectConfigurationCategory2(Integer pageNo, Integer pageSize, String configCategoryName, String description, Boolean quickConfigured, Boolean isBuiltIn) {
        Query query = new Query();
        // Pages are 1-based, so pageNo 1 becomes page index 0. A null pageNo or pageSize fails
        // when unboxed. PageRequest.of rejects a pageNo below 1 or a pageSize below 1.
        query.with(PageRequest.of(pageNo - 1, pageSize));
        // A null or empty string skips this filter.
        if(configCategoryName != null && !"".equals(configCategoryName)) {
            query.addCriteria(Criteria.where("configCategoryName").is(configCategoryName));
        }
        if(description != null && !"".equals(description)) {
            query.addCriteria(Criteria.where("description").is(description));
        }
        // Only null skips the flag filters; false is still matched exactly, so it narrows the
        // result.
        if(quickConfigured != null) {
            query.addCriteria(Criteria.where("quickConfigured").is(quickConfigured));
        }
        if(isBuiltIn != null) {
            query.addCriteria(Criteria.where("isBuiltIn").is(isBuiltIn));
        }
        return getMongoTemplate().find(query,ConfigurationCategory2.class);
    }
}
