/*
 * Reads and deletes managed access point status documents stored as JSON in the
 * DView8_ManagedAP_Status table. Query execution, counting, updates and deletes by id all go
 * through the inherited persistence base. Most lookups put {field, operator} keys in a condition
 * map, hand it to a SqlConditionBuilder, and append the returned WHERE clause and parameter array
 * to a fixed SELECT of the document column. selectBySwitchId, the MAC and apId lookups and the
 * migration cleanup write their jsonb SQL by hand instead. Deletes in this class first select the
 * matching documents and then remove them one id at a time.
 */
package com.drarano.dview8.database.repository.wireless.postgresdb;

import com.drarano.dview8.common.model.monitor.ManagedAPStatus;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.wireless.ManagedAPStatusPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class ManagedAPStatusPostgresDB extends DViewPersistencePostgresDB<ManagedAPStatus, String> implements ManagedAPStatusPersistence {

    /**
     * Builds the SQL in two branches. With a deviceId, the switch test is bound as the only
     * parameter; without one, only the optional status filter is appended. A null valid means no
     * status filter, so with both arguments null every document is returned.
     */
    @Override
    public List<ManagedAPStatus> selectBySwitchId(String deviceId, Boolean valid) {
        String sql = " SELECT document FROM DView8_ManagedAP_Status ";
        if (deviceId != null) {
            if (valid != null) {
                if (valid) {
                    // In the PostgreSQL JDBC driver, ?? escapes the literal jsonb ? operator, so
                    // it is not counted as a bind placeholder. The valid filter ANDs its tests, so
                    // it also rejects the text values 'null' and empty.
                    sql += " WHERE ( document ?? 'status' = 'true' AND document ->> 'status' != 'null' AND document ->> 'status' != '' ) ";
                }
                else {
                    // The not-valid filter ORs its tests, so a document is included when any one
                    // of them holds.
                    sql += " WHERE ( document ?? 'status' = 'false' OR document ->> 'status' = 'null' OR document ->> 'status' = '' ) ";
                }
                // The jsonb ? operator matches when switchId is a string equal to deviceId or an
                // array holding it as an element. The trailing single ? is the one bind parameter
                // and is filled with deviceId below.
                sql += " AND document -> 'switchId' ?? ? ";
            }
            else {
                // no status filter, so the switch condition starts the WHERE clause
                sql += " WHERE document -> 'switchId' ?? ? ";
            }
            // The empty list passed first is the sort-key list, which queryBySwitchId fills from
            // its varargs; no sort keys are given here.
            return super.executeQuery(new ArrayList<>(), sql, deviceId);
        }
        else {
            // Without a deviceId no parameter is bound, so the status text is the whole WHERE
            // clause and the query runs with no arguments.
            if (valid != null) {
                if (valid) {
                    sql += " WHERE ( document ? 'status' = 'true' AND document ->> 'status' != 'null' AND document ->> 'status' != '' ) ";
                }
                else {
                    sql += " WHERE ( document ? 'status' = 'false' OR document ->> 'status' = 'null' OR document ->> 'status' = '' ) ";
                }
            }
            return super.executeQuery(new ArrayList<>(), sql);
        }
    }

    /**
     * Selects every document whose switchId is in deviceIds, deletes each by its id in a separate
     * call, and returns how many were selected. The count therefore reflects the rows found by the
     * select, not a count reported by a delete.
     */
    @Override
    public long deleteByDeviceIds(List<String> deviceIds) {
        // String[] keys hash by identity, so each put adds its own entry even when another key has
        // the same contents.
        Map<String[], Object> conditionMap = new HashMap<String[], Object>();
        conditionMap.put(new String[]{"switchId", "in"}, deviceIds);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);

        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] whereClauseParam = sqlConditionBuilder.getParameters();

        String sql = " SELECT document FROM DView8_ManagedAP_Status " + whereClause;
        List<ManagedAPStatus> deleteList = super.executeQuery(new ArrayList<>(), sql, whereClauseParam);
        for (ManagedAPStatus d : deleteList) {
            // Deletion goes through the base class by id, so each matched row costs one more
            // database call after the select.
            super.deleteById(d.getId());
        }
        return deleteList.size();
    }

    @Override
    public ManagedAPStatus updateById(String id, ManagedAPStatus newState) {
        return super.updateById(id, super.bean2Map(newState));
    }

    /**
     * Each of switchId and apId is added as a filter only when Utils.isEmpty reports it non-empty,
     * so either can be left blank to match on the other alone. Returns the first row of the
     * result, or null when nothing matches.
     */
    @Override
    public ManagedAPStatus selectBySwitchIdAndApId(String switchId, String apId) {
        Map<String[], Object> conditionMap = new HashMap<>();
        if (!Utils.isEmpty(switchId)) {
            conditionMap.put(new String[]{"switchId", "equal"}, switchId);
        }
        if (!Utils.isEmpty(apId)) {
            conditionMap.put(new String[]{"apId", "equal"}, apId);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);

        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] whereClauseParam = sqlConditionBuilder.getParameters();

        String sql = " SELECT document FROM DView8_ManagedAP_Status " + whereClause;
        List<ManagedAPStatus> list =  super.executeQuery(new ArrayList<>(), sql, whereClauseParam);
        if (list.size() == 0) {
            return null;
        }
        // No sort keys are passed, so when several rows match, which one comes first is not fixed
        // by this code.
        return list.get(0);
    }


    /**
     * Uses the same optional-filter pattern, with macs matched through the builder's in operator.
     * When Utils.isEmpty reports macs empty, the MAC filter is dropped rather than narrowing the
     * result to nothing.
     */
    @Override
    public List<ManagedAPStatus> selectBySwitchIdAndMacs(String switchId, List<String> macs) {
        Map<String[], Object> conditionMap = new HashMap<>();
        if (!Utils.isEmpty(switchId)) {
            conditionMap.put(new String[]{"switchId", "equal"}, switchId);
        }
        if (!Utils.isEmpty(macs)) {
            conditionMap.put(new String[]{"mac", "in"}, macs);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);

        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] whereClauseParam = sqlConditionBuilder.getParameters();

        String sql = " SELECT document FROM DView8_ManagedAP_Status " + whereClause;
        List<ManagedAPStatus> list =  super.executeQuery(new ArrayList<>(), sql, whereClauseParam);
        return list;
    }

    /**
     * Returns the apId field of each document whose switchId is in switchIds. There is one entry
     * per row in result order, duplicates are kept, and nothing is deleted.
     */
    @Override
    public List<String> selectDeviceIdsBySwitchIds(List<String> switchIds) {
        Map<String[], Object> conditionMap = new HashMap<>();
        conditionMap.put(new String[]{"switchId", "in"}, switchIds);

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);

        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] whereClauseParam = sqlConditionBuilder.getParameters();

        String sql = " SELECT document FROM DView8_ManagedAP_Status " + whereClause;
        List<ManagedAPStatus> deleteList = super.executeQuery(new ArrayList<>(), sql, whereClauseParam);
        List<String> deviceList = new ArrayList<>();
        for (ManagedAPStatus d : deleteList) {
            deviceList.add(d.getApId());
        }
        return deviceList;
    }

    /**
     * Counts rows whose switchId is in switchIds with SELECT count(*) through the base count
     * method, without loading the documents.
     */
    @Override
    public Long countManagedApBtAcIds(List<String> switchIds) {
        Map<String[], Object> conditionMap = new HashMap<>();
        conditionMap.put(new String[]{"switchId", "in"}, switchIds);

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);

        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] whereClauseParam = sqlConditionBuilder.getParameters();

        String sql = " SELECT count(*) FROM DView8_ManagedAP_Status " + whereClause;
        return super.count(sql, whereClauseParam);
    }

    /**
     * Deletes every document whose switchId matches, case-insensitively via ~*, a value starting
     * with 000000- and ending with -000000. Each match takes one deleteById call. The pattern is a
     * constant, so no parameter is bound.
     */
    @Override
    public void removeMigrationData() {
        String sql = " SELECT document FROM DView8_ManagedAP_Status  WHERE document ->> 'switchId' ~* '^000000-.*?-000000$'";
        List<ManagedAPStatus> list = super.executeQuery(new ArrayList<>(), sql);
        for (ManagedAPStatus status : list) {
            super.deleteById(status.getId());
        }
    }

    /**
     * Uses the same filters as selectBySwitchIdAndApId, but passes sortKeys to the query so the
     * first row returned follows that ordering. Returns null when nothing matches.
     */
    @Override
    public ManagedAPStatus queryBySwitchIdAndApId(String switchId, String apId, String... sortKeys) {
        Map<String[], Object> conditionMap = new HashMap<>();
        if (!Utils.isEmpty(switchId)) {
            conditionMap.put(new String[]{"switchId", "equal"}, switchId);
        }
        if (!Utils.isEmpty(apId)) {
            conditionMap.put(new String[]{"apId", "equal"}, apId);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);

        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] whereClauseParam = sqlConditionBuilder.getParameters();

        List<String> sortKeyList = new ArrayList<>();
        // Copies the varargs into the List the base query takes. Calling with no keys gives an
        // empty list, while an explicit null array throws NullPointerException here.
        for (String s : sortKeys) {
            sortKeyList.add(s);
        }

        String sql = " SELECT document FROM DView8_ManagedAP_Status " + whereClause;
        List<ManagedAPStatus> list =  super.executeQuery(sortKeyList, sql, whereClauseParam);
        if (list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    /**
     * Returns all documents for switchId, ordered by the given sort keys. An empty switchId adds
     * no condition.
     */
    @Override
    public List<ManagedAPStatus> queryBySwitchId(String switchId, String... sortKeys) {
        Map<String[], Object> conditionMap = new HashMap<>();
        if (!Utils.isEmpty(switchId)) {
            conditionMap.put(new String[]{"switchId", "equal"}, switchId);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);

        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] whereClauseParam = sqlConditionBuilder.getParameters();
        List<String> sortKeyList = new ArrayList<>();
        for (String s : sortKeys) {
            sortKeyList.add(s);
        }
        String sql = " SELECT document FROM DView8_ManagedAP_Status " + whereClause;
        List<ManagedAPStatus> list =  super.executeQuery(sortKeyList, sql, whereClauseParam);
        return list;
    }

    /**
     * Collects the apId of each document whose status passes the builder's regex2 condition for
     * the given status. An empty status adds no condition.
     */
    @Override
    public List<String> queryAPIdByStatus(String status) {
        Map<String[], Object> conditionMap = new HashMap<>();
        if (!Utils.isEmpty(status)) {
            conditionMap.put(new String[]{"status", "regex2"}, status);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);

        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] whereClauseParam = sqlConditionBuilder.getParameters();

        String sql = " SELECT document FROM DView8_ManagedAP_Status " + whereClause;
        List<ManagedAPStatus> deleteList = super.executeQuery(new ArrayList<>(), sql, whereClauseParam);
        List<String> apIdList = new ArrayList<>();
        for (ManagedAPStatus d : deleteList) {
            apIdList.add(d.getApId());
        }
        return apIdList;
    }

    /**
     * Collects the apId of each document whose status passes the builder's notIn condition for the
     * given list. An empty list adds no condition.
     */
    @Override
    public List<String> queryAPIdByNoStatus(List<String> status) {
        Map<String[], Object> conditionMap = new HashMap<>();
        if (!Utils.isEmpty(status)) {
            conditionMap.put(new String[]{"status", "notIn"}, status);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);

        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] whereClauseParam = sqlConditionBuilder.getParameters();

        String sql = " SELECT document FROM DView8_ManagedAP_Status " + whereClause;
        List<ManagedAPStatus> deleteList = super.executeQuery(new ArrayList<>(), sql, whereClauseParam);
        List<String> apIdList = new ArrayList<>();
        for (ManagedAPStatus d : deleteList) {
            apIdList.add(d.getApId());
        }
        return apIdList;
    }

    /**
     * Returns null, not an empty list, for an empty mac, so callers must check for null. Otherwise
     * it matches with the escaped jsonb ? operator, so mac may equal a string field or be an
     * element of an array field.
     */
    @Override
    public List<ManagedAPStatus> queryByMac(String mac) {
        if (Utils.isEmpty(mac)) {
            return null;
        }
        String sql = " SELECT document FROM DView8_ManagedAP_Status  WHERE document -> 'mac' ?? ? ";
        return super.executeQuery(new ArrayList<>(), sql, mac);
    }

    /**
     * Uses the same null-on-empty rule and jsonb ? match as queryByMac, applied to the apId field.
     */
    @Override
    public List<ManagedAPStatus> queryByAPId(String apId) {
        if (Utils.isEmpty(apId)) {
            return null;
        }
        String sql = " SELECT document FROM DView8_ManagedAP_Status  WHERE document -> 'apId' ?? ? ";
        return super.executeQuery(new ArrayList<>(), sql, apId);
    }
}
