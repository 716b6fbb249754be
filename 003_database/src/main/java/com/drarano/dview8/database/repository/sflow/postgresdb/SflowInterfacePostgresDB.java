/*
 * Stores and looks up sFlow interface records kept as JSON documents in sFlow_interface. Lookups
 * filter by deviceId, deviceIp, index, networkId or linkStatus. Each lookup builds a conditions
 * map keyed by field/operator String arrays, converts it into a WHERE clause and bind values with
 * SqlConditionBuilder, and runs the SELECT through executeQuery or count. Single-result lookups
 * return the first row or null. Inserts, id selects and batch updates go straight to the inherited
 * base-class methods, and deletion by device goes through deleteByCondition with a builder-made
 * clause.
 */
package com.drarano.dview8.database.repository.sflow.postgresdb;

import com.drarano.dview8.common.model.sflow.SflowInterface;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.sflow.SflowInterfacePersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class SflowInterfacePostgresDB extends DViewPersistencePostgresDB<SflowInterface, String> implements SflowInterfacePersistence {

    @Override
    public SflowInterface queryDeviceInterfaceByIpAndIndex(String deviceId, String ifIndex) {

        Map<Object, Object> conditions = new HashMap<>();
        if (!Utils.isEmpty(deviceId)) {
            // Each put uses a fresh array key. Array keys compare by identity, so the deviceId and
            // index entries never replace each other.
            conditions.put(new String[] { "deviceId", "equal" }, deviceId);
        }

        if (!Utils.isEmpty(ifIndex)) {
            conditions.put(new String[] { "index", "equal" }, ifIndex);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String whereSql = sqlConditionBuilder.getWhereClause();
        Object[] values = sqlConditionBuilder.getParameters();

        String sql = " SELECT document FROM sFlow_interface " + whereSql;

        List<SflowInterface> resultList = executeQuery(new ArrayList<>(), sql, values);

        if (resultList.size() == 0) {
            return null;
        }

        return resultList.get(0);
    }

    @Override
    public void createDeviceInterfaces(List<SflowInterface> deviceInterfaces) {
        super.batchInsert(deviceInterfaces);
    }

    @Override
    public SflowInterface selectDeviceInterfaceById(String id) {
        return super.selectById(id);
    }

    @Override
    public void updateDeviceInterfaces(List<SflowInterface> sflowInterfaces) {
        // The whole list goes to batchUpdateById in one call, unlike the per-item updateById loops
        // used for the other entities in this package.
        super.batchUpdateById(sflowInterfaces);

    }

    @Override
    public long queryCount(String deviceIp, String index) {

        Map<Object, Object> conditions = new HashMap<>();
        if (!Utils.isEmpty(deviceIp)) {
            conditions.put(new String[] { "deviceIp", "equal" }, deviceIp);
        }

        if (!Utils.isEmpty((index))) {
            conditions.put(new String[] { "index", "equal" }, index);
        }

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);

        String sql = " SELECT count(*) FROM sFlow_interface " + sqlConditionBuilder.getWhereClause();
        Object[] values = sqlConditionBuilder.getParameters();

        return count(sql, values);

    }

    @Override
    public List<SflowInterface> queryDevices(String linkStatus) {

        String sql = "SELECT document FROM sFlow_interface ";
        List<String> keys = new ArrayList<>();
        if (!Utils.isEmpty(linkStatus)) {
            return executeQuery(keys, sql + " WHERE document -> 'linkStatus' ?? ?", linkStatus);
        }
        return executeQuery(keys, sql);
    }

    @Override
    public long queryDeviceCount(List<String> deviceIds) {

        Map<Object, Object> conditions = new HashMap<>();
        conditions.put(new String[] { "deviceId", "in" }, deviceIds);

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);

        String sql = " SELECT count(*) FROM sFlow_interface " + sqlConditionBuilder.getWhereClause();
        Object[] values = sqlConditionBuilder.getParameters();

        return count(sql, values);
    }

    @Override
    public SflowInterface queryInterfaceByIpAndIndex(String ipAddr, String inf_index) {
        Map<Object, Object> conditions = new HashMap<>();
        if (!Utils.isEmpty(ipAddr)) {
            conditions.put(new String[] { "deviceIp", "equal" }, ipAddr);
        }

        if (!Utils.isEmpty(inf_index)) {
            conditions.put(new String[] { "index", "equal" }, inf_index);
        }

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String whereSql = sqlConditionBuilder.getWhereClause();
        Object[] values = sqlConditionBuilder.getParameters();

        String sql = " SELECT document FROM sFlow_interface " + whereSql;

        List<SflowInterface> resultList = executeQuery(new ArrayList<>(), sql, values);

        if (resultList.size() == 0) {
            return null;
        }

        return resultList.get(0);

    }

    @Override
    public List<SflowInterface> querySflowInterfacesInIps(List<String> ips) {
        Map<Object, Object> conditions = new HashMap<>();
        if (!Utils.isEmpty(ips)) {
            conditions.put(new String[] { "deviceIp", "in" }, ips);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String whereSql = sqlConditionBuilder.getWhereClause();
        Object[] values = sqlConditionBuilder.getParameters();

        String sql = " SELECT document FROM sFlow_interface " + whereSql;
        return executeQuery(new ArrayList<>(), sql, values);
    }

    @Override
    public List<SflowInterface> queryByDeviceId(String deviceId) {

        // An empty deviceId returns null rather than an empty list, so callers must check for
        // null.
        if (Utils.isEmpty(deviceId))
            return null;

        Map<Object, Object> conditions = new HashMap<>();
        conditions.put(new String[] { "deviceId", "equal" }, deviceId);

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String sqlWhere = sqlConditionBuilder.getWhereClause();
        Object[] values = sqlConditionBuilder.getParameters();

        String sql = " SELECT document FROM sFlow_interface " + sqlWhere;

        return executeQuery(new ArrayList<>(), sql, values);

    }

    @Override
    public void removeSfowDevice(List<String> deviceIds) {
        // Returns early on a null or empty list, so no DELETE is issued without a deviceId
        // condition.
        if (Utils.isEmpty(deviceIds))
            return;

        Map<Object, Object> conditions = new HashMap<>();
        conditions.put(new String[] { "deviceId", "in" }, deviceIds);

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);

        deleteByCondition(sqlConditionBuilder.getWhereClause(), sqlConditionBuilder.getParameters());

    }

    @Override
    public List<SflowInterface> queryByDeviceIdsOrIfIndexs(List<String> deviceIds, List<String> ifindexs, List<String> keys) {

        Map<Object, Object> conditions = new HashMap<>();

        if (!Utils.isEmpty(deviceIds)) {
            conditions.put(new String[] { "deviceId", "in" }, deviceIds);
        }

        if (!Utils.isEmpty(ifindexs)) {
            conditions.put(new String[] { "index", "in" }, ifindexs);
        }

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);

        String sqlWhere = sqlConditionBuilder.getWhereClause();
        Object[] values = sqlConditionBuilder.getParameters();

        // A null keys argument is replaced so executeQuery always receives a list.
        if (Utils.isEmpty(keys))
            keys = new ArrayList<>();

        return executeQuery(keys, " SELECT document FROM sFlow_interface " + sqlWhere, values);
    }

    @Override
    public List<SflowInterface> queryByDeviceId(String deviceId, String... fileds) {
        Map<Object, Object> conditions = new HashMap<>();
        if (!Utils.isEmpty(deviceId)) {
            conditions.put(new String[] { "deviceId", "equal" }, deviceId);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String sqlWhere = sqlConditionBuilder.getWhereClause();
        Object[] values = sqlConditionBuilder.getParameters();
        String sql = " SELECT document FROM sFlow_interface " + sqlWhere;
        List<String> keys = new ArrayList<>();
        for (String column : fileds) {
            keys.add(column);
        }
        return executeQuery(keys, sql, values);
    }

    @Override
    public List<SflowInterface> queryIdsByNetworkIds(List<String> networkIds, String... fileds) {
        Map<Object, Object> conditions = new HashMap<>();
        if (!Utils.isEmpty(networkIds)) {
            conditions.put(new String[] { "networkId", "in" }, networkIds);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String sqlWhere = sqlConditionBuilder.getWhereClause();
        Object[] values = sqlConditionBuilder.getParameters();
        String sql = " SELECT document FROM sFlow_interface " + sqlWhere;
        List<String> keys = new ArrayList<>();
        for (String column : fileds) {
            keys.add(column);
        }
        return executeQuery(keys, sql, values);
    }

}
