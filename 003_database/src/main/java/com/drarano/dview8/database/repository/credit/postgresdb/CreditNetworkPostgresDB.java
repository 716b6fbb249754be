/*
 * Stores and reads CreditNetwork records as JSON documents in the DView8_CreditNetwork table,
 * mostly by handing work to the inherited DViewPersistencePostgresDB helpers. Filtered reads and
 * some deletes fill a map whose keys are a field name and an operator pair, give it to a
 * SqlConditionBuilder, and pass the WHERE clause and bound parameters it produces to executeQuery
 * or deleteByCondition. The remaining deletes write their clause by hand against the document's
 * JSON fields.
 */
package com.drarano.dview8.database.repository.credit.postgresdb;

import com.drarano.dview8.common.model.credit.CreditNetwork;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.credit.CreditNetworkPersistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class CreditNetworkPostgresDB extends DViewPersistencePostgresDB<CreditNetwork, String> implements CreditNetworkPersistence {

    @Override
    public CreditNetwork selectCreditNetworkById(String networkId) {
        return super.selectById(networkId);
    }

    @Override
    public void insertCreditNetwork(List<CreditNetwork> creditNetworks) {
        super.batchInsert(creditNetworks);
    }

    @Override
    public List<CreditNetwork> selectCreditNetworkByCreditId(String creditId) {
        Map<String[], Object> map = new HashMap<>();
        // An empty creditId puts nothing in the map, so the builder gets no conditions and the
        // query carries whatever clause it yields for that case.
        if (!Utils.isEmpty(creditId)) {
            map.put(new String[]{"creditId", "equal"}, creditId);
        }
        SqlConditionBuilder sql = new SqlConditionBuilder();
        sql.addConditions(map);
        String condition = sql.getWhereClause();
        Object[] parameters = sql.getParameters();
        String _sql = " SELECT document FROM DView8_CreditNetwork " + condition;

        return executeQuery(new ArrayList<>(), _sql, parameters);
    }

    @Override
    public void deleteCreditNetwork(String networkId) {
        // With the PostgreSQL JDBC driver, ?? escapes the jsonb ? operator so it is not taken as a
        // bind placeholder; only the final ? receives networkId.
        deleteByCondition(" WHERE document -> 'networkId' ?? ? ", networkId);
    }

    @Override
    public void updateCreditNetworks(List<CreditNetwork> creditNetworks) {
        super.batchUpdateById(creditNetworks);
    }

    @Override
    public List<CreditNetwork> selectByNetworkId(String networkId) {
        Map<String[], Object> map = new HashMap<>();
        if (!Utils.isEmpty(networkId)) {
            map.put(new String[]{"networkId", "equal"}, networkId);
        }
        SqlConditionBuilder sql = new SqlConditionBuilder();
        sql.addConditions(map);
        String condition = sql.getWhereClause();
        Object[] parameters = sql.getParameters();
        String _sql = " SELECT document FROM DView8_CreditNetwork " + condition;
        return executeQuery(new ArrayList<>(), _sql, parameters);
    }

    @Override
    public void deleteCreditNetworkById(String networkId) {
        super.deleteById(networkId);
    }

    @Override
    public void deleteByNetworkIds(List<String> networkIds) {
        // one bound placeholder per network id
        String text = "";
        for (String id : networkIds) {
            text += ",?";
        }
        // ->> reads networkId as text for the IN list. Example: three ids build ",?,?,?", and
        // substring(1) drops the leading comma to leave "?,?,?". The list must hold at least one
        // id, since substring(1) on an empty string throws.
        deleteByCondition(" WHERE document ->> 'networkId' IN ( " + text.substring(1) + " )", networkIds.toArray());
    }

    @Override
    public void removeMigrationData() {
        // ~* is PostgreSQL's case-insensitive regex match, selecting ids that begin with 000000-
        // and end with -000000.
        String sql = " SELECT document ->> 'id'  FROM DView8_CreditNetwork " +
                "  WHERE document ->> 'id' ~* '^000000-.*?-000000$' ";
        try (Connection conn = getPostgresConnectionObj().getConn();
             PreparedStatement ps = conn.prepareStatement(sql);
             ResultSet rs = ps.executeQuery()) {
            // Each matching id is deleted on its own through deleteById while this result set is
            // still open.
            while (rs.next()) {
                String key = rs.getString(1);
                super.deleteById(key);
            }
        } catch (SQLException e) {
            // The SQLException is printed and not rethrown, so the caller cannot tell whether
            // every match was removed.
            e.printStackTrace();
        }
    }

    @Override
    public List<CreditNetwork> queryByCreditIds(List<String> creditIds) {
        Map<String[], Object> map = new HashMap<>();
        if (!Utils.isEmpty(creditIds)) {
            // The whole list is stored as a single value under the in operator; if Utils.isEmpty
            // reports it empty, no condition is added.
            map.put(new String[]{"creditId", "in"}, creditIds);
        }
        SqlConditionBuilder sql = new SqlConditionBuilder();
        sql.addConditions(map);
        String condition = sql.getWhereClause();
        Object[] parameters = sql.getParameters();
        String _sql = " SELECT document FROM DView8_CreditNetwork " + condition;
        return executeQuery(new ArrayList(), _sql, parameters);
    }

    @Override
    public void deleteByNetworkIdAndType(String id, int type) {
        Map<String[], Object> params = new HashMap<>();
        if (!Utils.isEmpty(id)) {
            params.put(new String[]{"networkId", "equal"}, id);
        }
        // type is always a condition, while networkId joins it only when non-empty, so an empty id
        // leaves type as the only filter of the delete.
        params.put(new String[]{"type", "equal"}, type);
        SqlConditionBuilder sql = new SqlConditionBuilder();
        sql.addConditions(params);
        deleteByCondition(sql.getWhereClause(), sql.getParameters());
    }

    @Override
    public List<CreditNetwork> queryByNetworkIdAndType(String id, int type) {
        Map<String[], Object> params = new HashMap<>();
        if (!Utils.isEmpty(id)) {
            params.put(new String[]{"networkId", "equal"}, id);
        }
        // These are the same conditions deleteByNetworkIdAndType builds, so this query returns the
        // rows that delete would remove.
        params.put(new String[]{"type", "equal"}, type);
        SqlConditionBuilder sql = new SqlConditionBuilder();
        sql.addConditions(params);
        String condition = sql.getWhereClause();
        Object[] values = sql.getParameters();
        String _sql = " SELECT document FROM DView8_CreditNetwork " + condition;
        return executeQuery(new ArrayList(), _sql, values);
    }
}
