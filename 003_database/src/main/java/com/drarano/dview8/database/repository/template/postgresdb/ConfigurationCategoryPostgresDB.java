/*
 * Stores configuration categories as JSON documents in DView8_ConfigurationCategory. Inserts,
 * updates, deletes and id-list lookups go through the base class. The other reads use two private
 * readers that run the SQL themselves and rebuild each category by hand, because the category note
 * and each trait's note are stored as a mimeType with base64 text nested under data.$binary. The
 * readers decode those notes into TraitNote byte arrays, parse the rest with Gson, and then attach
 * the decoded notes and trait list. Filtered reads build their WHERE clause and parameters through
 * SqlConditionBuilder.
 */
package com.drarano.dview8.database.repository.template.postgresdb;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.template.ConfigurationCategory;
import com.drarano.dview8.common.model.template.Trait;
import com.drarano.dview8.common.model.template.TraitNote;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.template.ConfigurationCategoryPersistence;
import com.google.gson.Gson;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class ConfigurationCategoryPostgresDB
        extends DViewPersistencePostgresDB<ConfigurationCategory, String>
        implements ConfigurationCategoryPersistence {

    /**
     * Binds the id to the single placeholder and returns the first decoded row, or null when none
     * match.
     */
    @Override
    public ConfigurationCategory queryConfigurationCategoryById(String id) {
        String sql = "SELECT document FROM DView8_ConfigurationCategory  WHERE ID = ?";
        List<ConfigurationCategory> configCategorys = executeUpdate2(sql, id);
        if (configCategorys.size() == 0) {
            return null;
        } else {
            return configCategorys.get(0);
        }
    }

    /**
     * Reads the whole table through the statement-based reader, which takes no parameters.
     */
    @Override
    public List<ConfigurationCategory> queryAll() {
        String sql = "SELECT document FROM DView8_ConfigurationCategory";
        return stripUnsafeChars(sql);
    }

    /**
     * A null category or null name gives no filter and returns all rows. The check is != null
     * rather than Utils.isEmpty, so an empty name is still matched with equal.
     */
    @Override
    public List<ConfigurationCategory> queryAllByConfigCategoryName(ConfigurationCategory configCategory) {
        Map<Object, Object> conditionsMap = new HashMap<>();
        if (configCategory != null && configCategory.getConfigCategoryName() != null) {
            conditionsMap.put(new String[] {"configCategoryName", "equal"}, configCategory.getConfigCategoryName());
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditionsMap);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();

        String sql = " SELECT document FROM DView8_ConfigurationCategory " + whereClause ;
        return executeUpdate2(sql,params);
    }

    /**
     * Each of these write methods passes its list straight to the base class's batch operation.
     */
    @Override
    public void createConfigurationCategorys(List<ConfigurationCategory> configCategorys) {
        super.batchInsert(configCategorys);
    }

    @Override
    public void updateConfigurationCategorys(List<ConfigurationCategory> configCategorys) {
        super.batchUpdateById(configCategorys);
    }

    @Override
    public void deleteConfigurationCategorys(List<String> ids) {
        super.deleteAll(ids);
    }

    /**
     * Counts with the same filters that selectCfgCategorysWithPage builds from the same probe
     * object: ids and quickConfigured/isBuiltIn by equality, name and description by regex.
     */
    @Override
    public Integer likeCount(ConfigurationCategory configCategory) {
        Map<Object, Object> conditionsMap = new HashMap<>();
        if (configCategory != null) {
            if (!Utils.isEmpty(configCategory.getConfigCategoryId()))
                conditionsMap.put(new String[] {"configCategoryId", "equal"}, configCategory.getConfigCategoryId());

            if (!Utils.isEmpty(configCategory.getConfigCategoryName()))
                conditionsMap.put(new String[] {"configCategoryName", "regex"}, configCategory.getConfigCategoryName());

            if (!Utils.isEmpty(configCategory.getDescription()))
                conditionsMap.put(new String[] {"description", "regex"}, configCategory.getDescription());

            if (configCategory.getQuickConfigured() != null)
                conditionsMap.put(new String[] {"quickConfigured", "equal"}, configCategory.getQuickConfigured());

            if (configCategory.getIsBuiltIn() != null)
                conditionsMap.put(new String[] {"isBuiltIn", "equal"}, configCategory.getIsBuiltIn());
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditionsMap);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();

        String sql = " SELECT count(*) FROM DView8_ConfigurationCategory " + whereClause ;
        // The base count returns a long, which is narrowed to int here.
        return (int) count(sql,params);
    }
    /**
     * Returns one page of categories filtered like likeCount, sorted and paged by sqlSortString.
     */
    @Override
    public List<ConfigurationCategory> selectCfgCategorysWithPage(ConfigurationCategory configCategory, Integer start,
            Integer limit, Map<String, String> sortMap) {
        Map<Object, Object> conditionsMap = new HashMap<>();
        if (configCategory != null) {
            if (!Utils.isEmpty(configCategory.getConfigCategoryId()))
                conditionsMap.put(new String[] {"configCategoryId", "equal"}, configCategory.getConfigCategoryId());

            if (!Utils.isEmpty(configCategory.getConfigCategoryName()))
                conditionsMap.put(new String[] {"configCategoryName", "regex"}, configCategory.getConfigCategoryName());

            if (!Utils.isEmpty(configCategory.getDescription()))
                conditionsMap.put(new String[] {"description", "regex"}, configCategory.getDescription());

            if (configCategory.getQuickConfigured() != null)
                conditionsMap.put(new String[] {"quickConfigured", "equal"}, configCategory.getQuickConfigured());

            if (configCategory.getIsBuiltIn() != null)
                conditionsMap.put(new String[] {"isBuiltIn", "equal"}, configCategory.getIsBuiltIn());
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditionsMap);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();

        // Unlike the attribute repositories, a null or empty sort map is replaced by a new map, so
        // the caller's map is left untouched.
        if (sortMap == null || sortMap.isEmpty()) {
            sortMap = new HashMap<>();
            sortMap.put("updateTime", "DESC"); // 默认按修改时间降序
        }
        String sortString = super.sqlSortString(sortMap, start, limit);

        String sql = " SELECT document FROM DView8_ConfigurationCategory " + whereClause + sortString ;
        return executeUpdate2(sql,params);
    }

    /**
     * Returns every category whose quickConfigured field equals true.
     */
    @Override
    public List<ConfigurationCategory> queryAllQuickCategory() {

        Map<Object, Object> conditionsMap = new HashMap<>();
        conditionsMap.put(new String[] {"quickConfigured", "equal"}, true);

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditionsMap);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();

        String sql = " SELECT document FROM DView8_ConfigurationCategory " + whereClause ;
        return executeUpdate2(sql,params);
    }

    @Override
    public List<ConfigurationCategory> queryConfigurationCategoryByIds(List<String> ids) {
        return super.selectAllByIds(ids);
    }

    /**
     * Finds categories whose configCategoryId starts with 000000- and ends with -000000. The ~*
     * operator makes the match case-insensitive, and ->> reads the field as text.
     */
    public void removeMigrationData(){
        List<ConfigurationCategory> categoryList = this.stripUnsafeChars(" SELECT document FROM DView8_ConfigurationCategory " + " WHERE document ->> 'configCategoryId' ~* '^000000-.*?-000000$'");
        for(ConfigurationCategory category : categoryList){
            // Deletes one row per call, by configCategoryId. An exception part way through leaves
            // the earlier deletions done.
            super.deleteById(category.getConfigCategoryId());
        }
    }

    /**
     * Runs fixed SQL with a plain Statement and decodes each document the same way executeUpdate2
     * does. Only the first column of each row is read.
     */
    private List<ConfigurationCategory> stripUnsafeChars(String sql) {
        List<ConfigurationCategory> res = new ArrayList();
        // The nested try blocks close the ResultSet, then the Statement, then the Connection, even
        // when decoding throws.
        try (Connection conn = getPostgresConnectionObj().getConn();){
            try(Statement stmt = conn.createStatement();){
                try(ResultSet rs = stmt.executeQuery(sql);){
                    while (rs.next()) {
                        String str = rs.getString(1);
                        JSONObject jsonObject = new Gson().fromJson(str, JSONObject.class);
                        TraitNote traitNote = null;
                        // A categoryNote must contain mimeType and data.$binary.base64. A missing
                        // nested object throws a NullPointerException, and bad base64 throws
                        // IllegalArgumentException; only SQLException is caught below.
                        if (jsonObject.containsKey("categoryNote")) {
                            String mimeType = (String) jsonObject.getJSONObject("categoryNote").get("mimeType");
                            String base64 =
                                    (String) (jsonObject.getJSONObject("categoryNote").getJSONObject("data").getJSONObject("$binary").get("base64"));
                            byte[] bytes = Base64.getDecoder().decode(base64);
                            traitNote = new TraitNote(mimeType, bytes);
                        }
                        List<Trait> traits = new ArrayList<>();
                        // Each trait is parsed separately so that its own note can be decoded and
                        // attached after Gson has read the remaining fields.
                        if (jsonObject.containsKey("traits")) {
                            JSONArray traitArray = jsonObject.getJSONArray("traits");
                            for (int i = 0; i < traitArray.size(); i++) {
                                JSONObject tmp = traitArray.getJSONObject(i);
                                if (tmp.containsKey("traitNote")) {
                                    String mimeType = (String) tmp.getJSONObject("traitNote").get("mimeType");
                                    String base64 = (String) (tmp.getJSONObject("traitNote").getJSONObject("data").getJSONObject("$binary").get("base64"));
                                    byte[] bytes = Base64.getDecoder().decode(base64);
                                    TraitNote traitNote1 = new TraitNote(mimeType, bytes);

                                    // The raw note is removed before Gson parses the trait, so
                                    // Gson never has to map the stored nested form onto the note
                                    // field.
                                    tmp.remove("traitNote");

                                    Trait trait = new Gson().fromJson(tmp.toString(), Trait.class);
                                    trait.setTraitNote(traitNote1);
                                    traits.add(trait);
                                } else {
                                    traits.add(new Gson().fromJson(tmp.toString(), Trait.class));
                                }
                            }
                        }
                        // Same removal for the category note. The traits key stays in the JSON,
                        // but the hand-built list set below replaces whatever Gson read for it.
                        jsonObject.remove("categoryNote");
                        ConfigurationCategory configurationCategory = new Gson().fromJson(jsonObject.toString(), ConfigurationCategory.class);
                        configurationCategory.setCategoryNote(traitNote);
                        configurationCategory.setTraits(traits);
                        res.add(configurationCategory);
                    }
                }
            }
        } catch (SQLException e) {
            // A SQLException is printed and swallowed. The method then returns the rows decoded so
            // far, possibly none, instead of failing.
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Despite its name, this only runs a query. It binds the parameters in order to placeholders
     * 1..n and decodes each returned document like stripUnsafeChars.
     */
    private List<ConfigurationCategory> executeUpdate2(String sqlStatement, Object... parameters){
        List<ConfigurationCategory> res = new ArrayList();
        try (Connection conn = getPostgresConnectionObj().getConn();){
            try(PreparedStatement pstmt = conn.prepareStatement(sqlStatement);){
                // The parameters must appear in the same order as the ? placeholders in the SQL.
                for (int i = 0; i < parameters.length; i++) {
                    pstmt.setObject(i + 1, parameters[i]);
                }
                try(ResultSet rs = pstmt.executeQuery();){
                    while (rs.next()) {
                        String str = rs.getString(1);
                        JSONObject jsonObject = new Gson().fromJson(str, JSONObject.class);
                        TraitNote traitNote = null;
                        if (jsonObject.containsKey("categoryNote")) {
                            String mimeType = (String) jsonObject.getJSONObject("categoryNote").get("mimeType");
                            String base64 =
                                    (String) (jsonObject.getJSONObject("categoryNote").getJSONObject("data").getJSONObject("$binary").get("base64"));
                            byte[] bytes = Base64.getDecoder().decode(base64);
                            traitNote = new TraitNote(mimeType, bytes);
                        }
                        List<Trait> traits = new ArrayList<>();
                        if (jsonObject.containsKey("traits")) {
                            JSONArray traitArray = jsonObject.getJSONArray("traits");
                            for (int i = 0; i < traitArray.size(); i++) {
                                JSONObject tmp = traitArray.getJSONObject(i);
                                if (tmp.containsKey("traitNote")) {
                                    String mimeType = (String) tmp.getJSONObject("traitNote").get("mimeType");
                                    String base64 = (String) (tmp.getJSONObject("traitNote").getJSONObject("data").getJSONObject("$binary").get("base64"));
                                    byte[] bytes = Base64.getDecoder().decode(base64);
                                    TraitNote traitNote1 = new TraitNote(mimeType, bytes);

                                    tmp.remove("traitNote");

                                    Trait trait = new Gson().fromJson(tmp.toString(), Trait.class);
                                    trait.setTraitNote(traitNote1);
                                    traits.add(trait);
                                } else {
                                    traits.add(new Gson().fromJson(tmp.toString(), Trait.class));
                                }
                            }
                        }
                        jsonObject.remove("categoryNote");
                        ConfigurationCategory configurationCategory = new Gson().fromJson(jsonObject.toString(), ConfigurationCategory.class);
                        configurationCategory.setCategoryNote(traitNote);
                        configurationCategory.setTraits(traits);
                        res.add(configurationCategory);
                    }
                }
            }
        } catch (SQLException e) {
            // As in stripUnsafeChars, the error is only printed, and the partial list is returned.
            e.printStackTrace();
        }

        return res;
    }

}
