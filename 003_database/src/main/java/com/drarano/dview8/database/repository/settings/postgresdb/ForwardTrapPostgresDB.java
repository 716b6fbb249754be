/*
 * Persists trap forwarding settings in the DView8_ForwardTrap table, passing insert, update,
 * select and delete calls to the inherited DViewPersistencePostgresDB helpers. queryAll is written
 * out so it can order by updateTime, newest first. queryAllByPortAndHost filters by exact
 * destination port and host through SqlConditionBuilder.
 */
package com.drarano.dview8.database.repository.settings.postgresdb;

import com.drarano.dview8.common.model.basic.ForwardTrap;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.settings.ForwardTrapPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * @Description TRAP
 */
@Service
public class ForwardTrapPostgresDB extends DViewPersistencePostgresDB<ForwardTrap, String> implements ForwardTrapPersistence {

    @Override
    public void insertForwardTraps(List<ForwardTrap> list) {
        super.batchInsert(list);
    }

    @Override
    public ForwardTrap selectForwardTrapById(String id) {
        return super.selectById(id);
    }

    @Override
    public void updateForwardTraps(List<ForwardTrap> forwardTraps) {
        super.batchUpdateById(forwardTraps);
    }

    @Override
    public List<ForwardTrap> queryAll() {
        // ->> extracts updateTime as text, so the sort compares text. For numbers of differing
        // length, e.g. 9 and 10, "9" comes first under DESC.
        return executeQuery(new ArrayList<>(), " SELECT document FROM DView8_ForwardTrap " + " ORDER BY document ->> 'updateTime' DESC ");
    }

    @Override
    public void deleteForwardTrapById(String id) {
        super.deleteById(id);
    }

    @Override
    public void updateForwardTrap(ForwardTrap forwardTrap) {
        // Writes the whole bean as a field map onto the row keyed by getForwardTrapId.
        Map<String, Object> map = super.bean2Map(forwardTrap);
        super.updateById(forwardTrap.getForwardTrapId(), map);
    }

    @Override
    public List<ForwardTrap> queryAllByPortAndHost(ForwardTrap forwardTrap) {
        Map<String[],Object> conditions = new HashMap<>();
        // A null trap, or a null port or host, adds no condition for that field, so either one
        // alone can be used as the filter.
        if (forwardTrap != null) {
            if (forwardTrap.getDestinationPort() != null) {
                conditions.put(new String[]{"destinationPort", "equal"}, forwardTrap.getDestinationPort());
            }
            if (forwardTrap.getDestinationHost() != null) {
                conditions.put(new String[]{"destinationHost", "equal"}, forwardTrap.getDestinationHost());
            }
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String where = builder.getWhereClause();
        Object[] parameter = builder.getParameters();
        String select = " SELECT document FROM DView8_ForwardTrap ";
        select += where;
        return executeQuery(new ArrayList<>(), select, parameter);
    }

    @Override
    public void deleteForwardTraps(List<String> ids) {
        super.deleteAll(ids);
    }
}
