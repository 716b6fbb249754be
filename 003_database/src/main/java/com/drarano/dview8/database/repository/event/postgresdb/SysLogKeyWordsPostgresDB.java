/*
 * Stores and queries syslog keyword records as JSON documents in the DView8_SyslogKeyWords table,
 * using the shared PostgreSQL persistence base class. Filtered reads all follow one path: optional
 * arguments become entries in a map keyed by a {field, operator} array, SqlConditionBuilder turns
 * the map into a WHERE clause and its positional parameters, and executeQuery or count runs the
 * resulting SQL. Inserts, updates, deletes and the unfiltered read go straight to the inherited
 * base methods.
 */
package com.drarano.dview8.database.repository.event.postgresdb;

import com.drarano.dview8.common.model.mib.SyslogKeyWords;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.event.SysLogKeyWordsPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class SysLogKeyWordsPostgresDB extends DViewPersistencePostgresDB<SyslogKeyWords,String> implements SysLogKeyWordsPersistence {
    @Override
    public List<SyslogKeyWords> listKeyWordsByPage(String description, String wordsStr, Long updateTimeFrom,
                                                   Long updateTimeTo, Integer start, Integer size, Map<String, String> sortFields) {
        // Each key is a fresh String array, and arrays hash by identity, so two conditions on the
        // same field stay separate entries. The two updateTime bounds below rely on this.
        Map<Object, Object> map = new HashMap<>();
        if (!Utils.isEmpty(description)) {
            String[] jsonKey = {"description", "regex"};
            map.put(jsonKey, description);

        }
        if (!Utils.isEmpty(wordsStr)) {
            String[] jsonKey = {"wordsStr", "regex"};
            map.put(jsonKey, wordsStr);
        }
        // Both time bounds are inclusive and independent: with only updateTimeFrom set, the range
        // is open above.
        if (updateTimeFrom != null) {
            String[] jsonKey = {"updateTime", "greaterEqual"};
            map.put(jsonKey, updateTimeFrom);
        }
        if (updateTimeTo != null) {
            String[] jsonKey = {"updateTime", "lessEqual"};
            map.put(jsonKey, updateTimeTo);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(map);
        String filterStr = builder.getWhereClause();
        Object[] params = builder.getParameters();
        // sqlSortString turns sortFields plus the start/size window into the ordering and paging
        // text that follows the WHERE clause.
        String sortString = sqlSortString(sortFields, start, size);
        String sql = " SELECT document FROM DView8_SyslogKeyWords " + filterStr + sortString;
        // An empty key list is passed where queryKeyWordsById passes its selectKeys.
        List l = new ArrayList<>();
        List<SyslogKeyWords> result = executeQuery(l, sql, params);
        return result;
    }

    @Override
    public void updateKeyWords(SyslogKeyWords syslogKeyWords) {
        // The bean is flattened by bean2Map and written to the row with the bean's id, so the id
        // must already be set.
        super.updateById(syslogKeyWords.getId(), super.bean2Map(syslogKeyWords));
    }

    @Override
    public void addKeyWords(SyslogKeyWords syslogKeyWords) {
        super.insert(syslogKeyWords);
    }

    @Override
    public void removeKeyWords(List<String> ids) {
        super.deleteAll(ids);
    }

    /**
     * Builds the same conditions as listKeyWordsByPage, so the count matches the pages; the two
     * condition blocks must change together.
     */
    @Override
    public long countKeyWord(String description, String wordsStr, Long updateTimeFrom, Long updateTimeTo) {
        Map<Object, Object> map = new HashMap<>();
        if (!Utils.isEmpty(description)) {
            String[] jsonKey = {"description", "regex"};
            map.put(jsonKey, description);

        }
        if (!Utils.isEmpty(wordsStr)) {
            String[] jsonKey = {"wordsStr", "regex"};
            map.put(jsonKey, wordsStr);
        }
        if (updateTimeFrom != null) {
            String[] jsonKey = {"updateTime", "greaterEqual"};
            map.put(jsonKey, updateTimeFrom);
        }
        if (updateTimeTo != null) {
            String[] jsonKey = {"updateTime", "lessEqual"};
            map.put(jsonKey, updateTimeTo);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(map);
        String filterStr = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sql = " SELECT count(*) FROM DView8_SyslogKeyWords " + filterStr;
        return count(sql, params);

    }

    @Override
    public SyslogKeyWords queryKeyWordsById(String keywordsId, String... selectKeys) {
        Map<Object, Object> map = new HashMap<>();
        // An empty keywordsId adds no condition, so the query covers the whole table and the first
        // returned row is given back. Null is returned only when no row comes back.
        if (!Utils.isEmpty(keywordsId)) {
            String[] jsonKey = {"id", "equal"};
            map.put(jsonKey, keywordsId);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(map);
        String filterStr = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sql = " SELECT document FROM DView8_SyslogKeyWords " + filterStr;
        // selectKeys are copied into a list and passed as the first argument of executeQuery.
        List<String> args = new ArrayList<>();
        for (String arg : selectKeys) {
            args.add(arg);
        }
        List<SyslogKeyWords> result = executeQuery(args, sql, params);
        if (result.size() == 0) {
            return null;
        }
        return result.get(0);
    }

    @Override
    public List<SyslogKeyWords> queryAllKeyWords() {
        return super.selectAll();
    }

    @Override
    public long conutKeyWordByDes(String description) {
        Map<Object, Object> map = new HashMap<>();
        if (!Utils.isEmpty(description)) {
            // This is an exact match, unlike the regex match on description in listKeyWordsByPage.
            // An empty description counts every row.
            String[] jsonKey = {"description", "equal"};
            map.put(jsonKey, description);

        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(map);
        String filterStr = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sql = " SELECT count(*) FROM DView8_SyslogKeyWords " + filterStr;
        return count(sql, params);
    }

    @Override
    public List<SyslogKeyWords> queryKeyWordsByIds(List<String> keywordsIds, String... selectKeys) {
        Map<Object, Object> map = new HashMap<>();
        // A null or empty id list adds no condition, so every keyword record is returned.
        if (!Utils.isEmpty(keywordsIds)) {
            String[] jsonKey = {"id", "in"};
            map.put(jsonKey, keywordsIds);

        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(map);
        String filterStr = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sql = " SELECT document FROM DView8_SyslogKeyWords " + filterStr;
        List<String> args = new ArrayList<>();
        for (String arg : selectKeys) {
            args.add(arg);
        }
        return executeQuery(args, sql, params);

    }
}
