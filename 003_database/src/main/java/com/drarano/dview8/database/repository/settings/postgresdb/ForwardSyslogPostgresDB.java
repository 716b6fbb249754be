/*
 * Persists syslog forwarding settings in the DView8_ForwardSyslog table, mostly by passing calls
 * straight to the inherited DViewPersistencePostgresDB helpers for single and batch insert,
 * update, select and delete. The one custom query finds entries with a given destination port and
 * host, building its WHERE clause with SqlConditionBuilder.
 */
package com.drarano.dview8.database.repository.settings.postgresdb;

import com.drarano.dview8.common.model.basic.ForwardSyslog;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.settings.ForwardSyslogPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * SYSLOG
 */
@Service
public class ForwardSyslogPostgresDB extends DViewPersistencePostgresDB<ForwardSyslog, String> implements ForwardSyslogPersistence {

    @Override
    public void insertForwardSyslogs(List<ForwardSyslog> listForwardSyslog) {
        super.batchInsert(listForwardSyslog);
    }

    /**
     * The name argument is passed on as the row id.
     */
    @Override
    public ForwardSyslog selectForwardSyslogById(String name) {
        return super.selectById(name);
    }

    @Override
    public void updateForwardSyslogs(List<ForwardSyslog> forwardSyslogs) {
        super.batchUpdateById(forwardSyslogs);
    }

    @Override
    public void updateForwardSyslog(ForwardSyslog syslog) {
        // Converts the bean to a field map and updates the row keyed by getForwardSyslogId.
        Map<String, Object> map = super.bean2Map(syslog);
        super.updateById(syslog.getForwardSyslogId(), map);
    }

    @Override
    public List<ForwardSyslog> queryAllByPortAndHost(ForwardSyslog forwardSyslog) {
        Map<String[],Object> conditions = new HashMap<>();
        // A null probe, or a null port or host, adds no condition for that field, so passing only
        // a host matches every port on that host.
        if (forwardSyslog != null) {
            if (forwardSyslog.getDestinationPort() != null) {
                conditions.put(new String[]{"destinationPort", "equal"}, forwardSyslog.getDestinationPort());
            }
            if (forwardSyslog.getDestinationHost() != null) {
                conditions.put(new String[]{"destinationHost", "equal"}, forwardSyslog.getDestinationHost());
            }
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String where = builder.getWhereClause();
        Object[] parameter = builder.getParameters();
        // Both conditions are exact matches against the stored document fields.
        String select = " SELECT document FROM DView8_ForwardSyslog ";
        select += where;
        return executeQuery(new ArrayList<>(), select, parameter);
    }

    @Override
    public void deleteForwardSyslogById(String name) {
        super.deleteById(name);
    }

    @Override
    public List<ForwardSyslog> queryAll() {
        return super.selectAll();
    }

    @Override
    public void deleteForwardSyslogs(List<String> ids) {
        super.deleteAll(ids);
    }
}
