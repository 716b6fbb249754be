/*
 * Reads and writes rack group documents in DView8_RackGroup on top of the inherited id-based
 * update and delete calls. Queries build their filters with SqlConditionBuilder. Name checks and
 * name searches skip any empty argument instead of matching on it.
 */
package com.drarano.dview8.database.repository.device.postgresdb;

import com.beust.jcommander.internal.Lists;
import com.drarano.dview8.common.model.device.RackGroup;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.device.RackGroupPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class RackGroupPostgresDB extends DViewPersistencePostgresDB<RackGroup, String> implements RackGroupPersistence {

    @Override
    public void update(RackGroup rackGroup) {
        // The full field map that bean2Map produces from the group is written under the group's
        // own id.
        Map<String, Object> param = super.bean2Map(rackGroup);
        super.updateById(rackGroup.getId(), param);
    }

    @Override
    public List<RackGroup> likeByName(String name, Map<String, String> sort) {
        Map<String[], Object> conditions = new HashMap<>();
        if (!Utils.isEmpty(name)) {
            // The name is filtered with the regex operator; an empty name adds no filter, so every
            // group is listed.
            conditions.put(new String[]{"name", "regex"}, name);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String sqlWhereClause = sqlConditionBuilder.getWhereClause(); // 获取生成的where子句
        Object[] parameters = sqlConditionBuilder.getParameters(); // 获取参数

        // Without a sort map, results default to name in descending order; otherwise sqlSortString
        // turns the map into the ordering text, which is appended after the where clause.
        if (sort == null || sort.size() <= 0) {
            sqlWhereClause += " ORDER BY document ->> 'name' DESC ";
        } else {
            sqlWhereClause += sqlSortString(sort, null, null);
        }

        String selectSql = " SELECT document FROM DView8_RackGroup ";
        return super.executeQuery(new ArrayList<>(), selectSql + sqlWhereClause, parameters);
    }

    @Override
    public void rename(String id, String name) {
        Map<String, Object> param = new HashMap<>();
        // An empty name leaves the map empty, and updateById is still called with it.
        if (!Utils.isEmpty(name)) {
            param.put("name", name);
        }
        super.updateById(id, param);
    }

    @Override
    public void removeById(String id) {
        super.deleteById(id);
    }

    @Override
    public Boolean isNameExist(String id, String name) {
        Map<String[], Object> conditions = new HashMap<>();
        if (!Utils.isEmpty(id)) {
            // The group's own id is excluded with notIn, so keeping a group's current name does
            // not count as a clash.
            conditions.put(new String[]{"id", "notIn"}, Lists.newArrayList(id));
        }
        if (!Utils.isEmpty(name)) {
            conditions.put(new String[]{"name", "equal"}, name);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String sqlWhereClause = sqlConditionBuilder.getWhereClause(); // 获取生成的where子句
        Object[] parameters = sqlConditionBuilder.getParameters(); // 获取参数

        String selectSql = " SELECT document FROM DView8_RackGroup ";
        List<RackGroup> lst = super.executeQuery(new ArrayList<>(), selectSql + sqlWhereClause, parameters);

        // Any remaining row means the name is taken; with both arguments empty, this is true
        // whenever the table has a row.
        if (lst.size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public void removeMigrationData() {
        String selectSql = " SELECT document FROM DView8_RackGroup ";
        // Matches ids that begin with 000000- and end with -000000; each match is then deleted by
        // its own deleteById call.
        selectSql += " WHERE document ->> 'id' ~* '^000000-.*?-000000$'";
        List<RackGroup> lst = super.executeQuery(new ArrayList<>(), selectSql);
        for (RackGroup rackGroup : lst) {
            super.deleteById(rackGroup.getId());
        }
    }

}
