/*
 * Stores and queries ConfigurationCategory documents in MongoDB on top of the shared
 * DViewPersistenceMongoDB base. Plain lookups and batch writes go to base-class helpers. The
 * filtered searches build a Query through the inherited Mongo template. likeCount and
 * selectCfgCategorysWithPage apply the same five filters, so a caller can pair a total with a page
 * of results. Name and description filters are case-insensitive substring regexes, and the id and
 * flag filters are exact.
 */
package com.drarano.dview8.database.repository.template.mongodb;

import com.drarano.dview8.common.model.template.ConfigurationCategory;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.mongodb.DViewPersistenceMongoDB;
import com.drarano.dview8.database.repository.template.ConfigurationCategoryPersistence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Component;

/**
 * 配置类别表操作类
 */
@Component
public class ConfigurationCategoryMongoDB extends DViewPersistenceMongoDB<ConfigurationCategory, String>
        implements ConfigurationCategoryPersistence {

    @Override
    public ConfigurationCategory queryConfigurationCategoryById(String configCategoryId) {
        return super.selectById(configCategoryId);
    }

    @Override
    public List<ConfigurationCategory> queryAll() {
        return super.selectAll();
    }

    /**
     * Matches the name exactly, not as a substring. A null category or a null name leaves the
     * query empty, so every category is returned.
     */
    @Override
    public List<ConfigurationCategory> queryAllByConfigCategoryName(ConfigurationCategory configurationCategory) {
        Query query = new Query();
        if (configurationCategory != null) {
            if (configurationCategory.getConfigCategoryName() != null)
                query.addCriteria(Criteria.where("configCategoryName").is(configurationCategory.getConfigCategoryName()));
        }
        return getMongoTemplate().find(query, ConfigurationCategory.class);
    }

    @Override
    public void createConfigurationCategorys(List<ConfigurationCategory> configurationCategorys) {
        super.batchInsert(configurationCategorys);
    }

    @Override
    public void updateConfigurationCategorys(List<ConfigurationCategory> configurationCategorys) {
        super.batchUpdateById(configurationCategorys);
    }

    @Override
    public void deleteConfigurationCategorys(List<String> configCategoryIds) {
        super.deleteAll(configCategoryIds);
    }


    /**
     * Builds the same criteria as selectCfgCategorysWithPage but applies no paging or sort, so the
     * total reflects every matching document.
     */
    @Override
    public Integer likeCount(ConfigurationCategory catagory) {
        Query query = new Query();
        if (catagory != null) {
            if (!Utils.isEmpty(catagory.getConfigCategoryId())) {
                query.addCriteria(Criteria.where("_id").is(catagory.getConfigCategoryId()));

            }
            if (!Utils.isEmpty(catagory.getConfigCategoryName())) {
                // The value is passed through escapeSpecialWord and wrapped in ".*?" and ".*" with
                // the "i" flag, which gives a case-insensitive contains-match. For example, "net"
                // matches "Network" and "SUBNET".
                query.addCriteria(Criteria.where("configCategoryName").regex(".*?" + escapeSpecialWord(catagory.getConfigCategoryName()) + ".*", "i"));
            }
            if (!Utils.isEmpty(catagory.getDescription())) {
                query.addCriteria(Criteria.where("description").regex(".*?" + escapeSpecialWord(catagory.getDescription()) + ".*", "i"));
            }
            if(catagory.getQuickConfigured() != null) {
                query.addCriteria(Criteria.where("quickConfigured").is(catagory.getQuickConfigured()));
            }
            if(catagory.getIsBuiltIn() != null) {
                query.addCriteria(Criteria.where("isBuiltIn").is(catagory.getIsBuiltIn()));
            }
        }

        // The store returns a long count; the cast to int wraps for counts above
        // Integer.MAX_VALUE.
        Integer total = (int) getMongoTemplate().count(query, ConfigurationCategory.class);
        return total;
    }

    /**
     * Returns one page of matching categories. When no sort is given it orders by updateTime,
     * newest first. Matched criteria and each returned item are printed to standard output.
     */
    @Override
    public List<ConfigurationCategory> selectCfgCategorysWithPage(ConfigurationCategory catagory, Integer pageNo, Integer pageSize, Map<String, String> sorts) {
        if (catagory == null) {
            System.out.println("configurationCategory is null");
        } else {
            System.out.println("configurationCategory is not null: " + catagory);
        }

        Query query = new Query();
        if (catagory != null) {
            if (!Utils.isEmpty(catagory.getConfigCategoryId())) {
                System.out.println("query by ConfigCategoryId");
                query.addCriteria(Criteria.where("_id").is(catagory.getConfigCategoryId()));

            }
            if (!Utils.isEmpty(catagory.getConfigCategoryName())) {
                System.out.println("query by configCategoryName");
                query.addCriteria(Criteria.where("configCategoryName").regex(".*?" + escapeSpecialWord(catagory.getConfigCategoryName()) + ".*", "i"));
            }
            if (!Utils.isEmpty(catagory.getDescription())) {
                System.out.println("query by description");
                query.addCriteria(Criteria.where("description").regex(".*?" + escapeSpecialWord(catagory.getDescription()) + ".*", "i"));
            }
            if (catagory.getQuickConfigured() != null) {
                System.out.println("query by quickConfigured");
                query.addCriteria(Criteria.where("quickConfigured").is(catagory.getQuickConfigured()));
            }
            if (catagory.getIsBuiltIn() != null) {
                System.out.println("query by isBuiltIn");
                query.addCriteria(Criteria.where("isBuiltIn").is(catagory.getIsBuiltIn()));
            }
        }
        // Paging applies only when pageNo is positive, and otherwise all matches are returned.
        // With a positive pageNo, a null pageSize throws on unboxing.
        if (pageNo != null && pageNo > 0 && pageSize > 0) {
            query.with(PageRequest.of(pageNo - 1, pageSize));
        }
        // Sort priority follows the map's iteration order, so a LinkedHashMap keeps the caller's
        // order. Any value other than "ASC" in any case, including null, sorts descending. For
        // example, {"configCategoryName": "asc"} sorts by name ascending.
        if (sorts != null && sorts.size() > 0) {
            List<Sort.Order> orderList = new ArrayList<Sort.Order>();
            Sort.Order order = null;
            Iterator<Map.Entry<String, String>> it = sorts.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                String key = entry.getKey();
                String value = entry.getValue();
                if ("ASC".equalsIgnoreCase(value)) {
                    order = new Sort.Order(Sort.Direction.ASC, key);
                } else {
                    order = new Sort.Order(Sort.Direction.DESC, key);
                }
                orderList.add(order);
            }
            query.with(Sort.by(orderList));
        } else {
            // With no sort entries, categories are ordered by updateTime descending, so recently
            // updated ones come first.
            query.with(new Sort(Sort.Direction.DESC, "updateTime"));
        }
        List<ConfigurationCategory> list = getMongoTemplate().find(query, ConfigurationCategory.class);
        for (int i = 0; i < list.size(); i++) {
            System.out.println("list[" + i + "]: " + list.get(i));
        }
        System.out.println("list: " + list);
        return list;

    }

    /**
     * Returns only categories whose quickConfigured is exactly true; false or missing values are
     * excluded.
     */
    @Override
    public List<ConfigurationCategory> queryAllQuickCategory() {
        Query query = new Query();
        query.addCriteria(Criteria.where("quickConfigured").is(true));
        return getMongoTemplate().find(query, ConfigurationCategory.class);
    }

    @Override
    public List<ConfigurationCategory> queryConfigurationCategoryByIds(List<String> configCategoryIds) {
        return super.selectAllByIds(configCategoryIds);
    }

    /**
     * Deletes every category whose _id starts with "000000-" and ends with "-000000", matched
     * case-insensitively. Other ids are left untouched.
     */
    @Override
    public void removeMigrationData() {
        Query query = new Query();
        query.addCriteria(Criteria.where("_id").regex("^000000-.*?-000000$", "i"));
        getMongoTemplate().remove(query, ConfigurationCategory.class);
    }

    /**
     * Runs the caller's Query unchanged through the base class, so paging and sort are whatever
     * the caller set on it.
     */
    @Override
    public List<ConfigurationCategory> query(Query query) {
        return super.query(query);
    }
}
