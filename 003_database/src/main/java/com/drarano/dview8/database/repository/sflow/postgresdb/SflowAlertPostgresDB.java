/*
 * Reads and writes sFlow alert settings, stored as JSON documents in the document column of
 * sFlow_alert_setting, through the generic PostgreSQL persistence base class. Most queries follow
 * one pattern: put field/operator pairs, keyed by a two-element String array, into a conditions
 * map; let SqlConditionBuilder turn the map into a WHERE clause and bind values; append that to a
 * SELECT; then pass the result to executeQuery or count. Inserts, id lookups and id updates go
 * straight to inherited methods. The multi-device lookup builds its own OR clause of
 * case-insensitive regex matches and escapes each id first.
 */
package com.drarano.dview8.database.repository.sflow.postgresdb;

import com.drarano.dview8.common.model.sflow.SflowAlert;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.sflow.SflowAlertPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class SflowAlertPostgresDB extends DViewPersistencePostgresDB<SflowAlert, String> implements SflowAlertPersistence {

    @Override
    public Long likeCount(String condition) {
        Map<Object, Object> conditions = new HashMap<>();
        if (!Utils.isEmpty(condition)) {
            // The array key pairs the document field with the operator name. Arrays use identity
            // equality, so each put makes a distinct map key.
            conditions.put(new String[] { "alertName", "regex" }, condition);
        }

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String sqlWhere = sqlConditionBuilder.getWhereClause();
        Object[] values = sqlConditionBuilder.getParameters();

        String sql = " SELECT count(*) FROM sFlow_alert_setting " + sqlWhere;

        return count(sql, values);
    }

    /**
     * Returns one page of alerts filtered on alertName the same way as likeCount, so the page
     * results and the count agree for the same text.
     */
    @Override
    public List<SflowAlert> querySflowAlertByPage(String condition, Integer pageIndex, Integer pageSize,
            Map<String, String> orderbyFields) {

        Map<Object, Object> conditions = new HashMap<>();
        if (!Utils.isEmpty(condition)) {
            conditions.put(new String[] { "alertName", "regex" }, condition);
        }

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String sqlWhere = sqlConditionBuilder.getWhereClause();
        Object[] values = sqlConditionBuilder.getParameters();

        // A null map is replaced, and a caller's empty map gets the default added in place. With
        // no sort fields given, the newest createTime comes first.
        if (orderbyFields == null) {
            orderbyFields = new HashMap<>();
        }
        if (Utils.isEmpty(orderbyFields)) {
            orderbyFields.put("createTime", "DESC");
        }

        // sqlSortString receives the page index and size as well as the sort fields, so the string
        // it returns is placed after the WHERE clause and carries both the ordering and the
        // paging.
        String orderby = sqlSortString(orderbyFields, pageIndex, pageSize);

        String sql = " SELECT document FROM sFlow_alert_setting " + sqlWhere + orderby;

        return executeQuery(new ArrayList<>(), sql, values);

    }

    /**
     * Only the WHERE clause and its values go to deleteByCondition, which is inherited and builds
     * the DELETE on this entity's table.
     */
    @Override
    public void removeSflowAlert(List<String> ids) {
        Map<Object, Object> conditions = new HashMap<>();
        if (!Utils.isEmpty(ids)) {
            conditions.put(new String[] { "sflowAlertId", "in" }, ids);
        }

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String sql = sqlConditionBuilder.getWhereClause();
        Object[] values = sqlConditionBuilder.getParameters();
        deleteByCondition(sql, values);

    }

    @Override
    public void updateSflowAlertes(List<SflowAlert> sflowAlertes) {
        // Each alert is written with its own updateById call, keyed by getSflowAlertId. The list
        // must not be null.
        for (SflowAlert sflowAlert : sflowAlertes) {
            Map<String, Object> document = super.bean2Map(sflowAlert);
            //not support update alertName , creator
            document.remove("alertName");
            document.remove("creator");

            super.updateById(sflowAlert.getSflowAlertId(), document);
        }

    }

    @Override
    public void createSflowAlertes(List<SflowAlert> sflowAlertes) {
        super.batchInsert(sflowAlertes);
    }

    @Override
    public List<SflowAlert> queryAllByStatus(String status) {

        // The PostgreSQL JDBC driver reads ?? as the literal jsonb ? operator, so only the last ?
        // is a bind parameter. The operator tests whether the status string is present in the
        // jsonb value at document -> 'status'.
        String sql = "SELECT document FROM sFlow_alert_setting WHERE document -> 'status' ?? ?";
        return executeQuery(new ArrayList<>(), sql, status);

    }

    @Override
    public SflowAlert querySflowAlert(String id) {
        return super.selectById(id);
    }

    @Override
    public SflowAlert querySflowAlertByName(String name) {

        Map<Object, Object> conditions = new HashMap<>();
        if (!Utils.isEmpty(name)) {
            conditions.put(new String[] { "alertName", "equal" }, name);
        }

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String sqlWhere = sqlConditionBuilder.getWhereClause();
        Object[] values = sqlConditionBuilder.getParameters();

        String sql = " SELECT document FROM sFlow_alert_setting " + sqlWhere;

        // Only the first matching row is returned, or null when nothing matches. An empty name
        // adds no filter, so the first row of the unfiltered query comes back.
        List<SflowAlert> resultList = executeQuery(new ArrayList<>(), sql, values);

        if (resultList.size() == 0) {
            return null;
        }

        return resultList.get(0);

    }

    @Override
    public List<SflowAlert> querySflowAlertByDevcieId(String deviceId) {
        Map<Object, Object> conditions = new HashMap<>();
        if (!Utils.isEmpty(deviceId)) {
            // Matches the deviceId as a regex against the sourceInterfaces field. This is unlike
            // querySflowAlertByDevcieIds, which escapes each id before matching.
            conditions.put(new String[] { "sourceInterfaces", "regex" }, deviceId);
        }

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String sqlWhere = sqlConditionBuilder.getWhereClause();
        Object[] values = sqlConditionBuilder.getParameters();

        String sql = " SELECT document FROM sFlow_alert_setting " + sqlWhere;

        return executeQuery(new ArrayList<>(), sql, values);
    }

    @Override
    public List<SflowAlert> querySflowAlertByDevcieIds(List<String> deviceIds) {

        // With a null or empty list the WHERE clause stays empty and every row in the table is
        // returned.
        String sqlWhere = "";
        List<Object> values = new ArrayList<>();
        if (!Utils.isEmpty(deviceIds)) {

            sqlWhere = " WHERE (";

            // Each id adds one case-insensitive (~*) match ending in "OR", and its pattern is
            // appended to values in the same order as the placeholders. For ids a and b the loop
            // yields two clauses joined by OR. The substring then cuts the final "OR" and closes
            // the bracket, giving values [".*?a.*", ".*?b.*"].
            for (int i = 0; i < deviceIds.size(); i++) {
                String deviceId = deviceIds.get(i);
                sqlWhere += " document ->> 'sourceInterfaces' ~* ?  OR";
                values.add(".*?" + escapeRegex(deviceId) + ".*");
            }

            // drop the trailing "OR"
            sqlWhere = sqlWhere.substring(0, sqlWhere.length() - 2) + ") ";

        }

        String sql = " SELECT document FROM sFlow_alert_setting " + sqlWhere;

        return executeQuery(new ArrayList<>(), sql, values.toArray());

    }

    private static String escapeRegex(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if ("\\^$.|?*+()[]{}".indexOf(c) >= 0) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    @Override
    public List<SflowAlert> querySflowAlerts(List<String> ids, String... columns) {
        Map<Object, Object> conditions = new HashMap<>();
        if (!Utils.isEmpty(ids)) {
            conditions.put(new String[] { "sflowAlertId", "in" }, ids);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String sqlWhere = sqlConditionBuilder.getWhereClause();
        Object[] values = sqlConditionBuilder.getParameters();
        String sql = " SELECT document FROM sFlow_alert_setting " + sqlWhere;
        List<String> keys = new ArrayList<>();
        for (String column : columns) {
            keys.add(column);
        }
        return executeQuery(keys, sql, values);
    }
}
