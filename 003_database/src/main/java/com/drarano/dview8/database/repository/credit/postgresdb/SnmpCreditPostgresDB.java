/*
 * Stores SNMP Credit records as JSON documents in the DView8_Credit table. Insert, update, delete
 * and lookup by id are handed to the inherited DViewPersistencePostgresDB helpers. Filtered reads
 * fill a map whose keys are a field and operator pair and whose values are what to match.
 * SqlConditionBuilder turns that map into a WHERE clause plus parameters. The query then either
 * goes to executeQuery or count, or runs over JDBC directly with each document column parsed by
 * Gson. queryCreditByPage and countCredit apply the same filters, so a page and its total cover
 * the same rows.
 */
package com.drarano.dview8.database.repository.credit.postgresdb;

import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.credit.SnmpCreditPersistence;
import com.google.gson.Gson;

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
public class SnmpCreditPostgresDB extends DViewPersistencePostgresDB<Credit, String> implements SnmpCreditPersistence {

    /**
     * @name: insertSnmpCredits
     * @description: (批量插入snmp凭证).
     * @param: [snmpCredits 请求参数]
     * @return void
     */
    @Override
    public void insertSnmpCredits(List<Credit> snmpCredits) {
        super.batchInsert(snmpCredits);
    }

    /**
     * @name: selectSnmpCreditById
     * @description: (根据凭证id查询snmp凭证).
     * @param: [snmpCredentialId 请求参数]
     * @return com.drarano.dview8.common.model.credit.Credit
     */
    @Override
    public Credit selectSnmpCreditById(String snmpCredentialId) {
        return super.selectById(snmpCredentialId);
    }

    /**
     * @name: selectAll
     * @description: (查询所有snmp凭证).
     * @param: []
     * @return java.util.List<com.drarano.dview8.common.model.credit.Credit>
     */
    @Override
    public List<Credit> selectAll() {
        // ->> yields text, so rows are ordered by the updateTime string compared as text; whether
        // that is chronological depends on how the value is written.
        String condition = "SELECT document FROM DView8_Credit ORDER BY  document ->> 'updateTime' DESC ";

        List<Credit> list = new ArrayList<>();
        try (Connection conn = getPostgresConnectionObj().getConn();
             PreparedStatement ps = conn.prepareStatement(condition);
             ResultSet rs = ps.executeQuery()) {

            while (rs.next()) {
                String str = rs.getString(1);
                // Each row's document column is a JSON string mapped straight onto Credit by a
                // fresh Gson instance.
                Credit u = new Gson().fromJson(str, Credit.class);
                list.add(u);
            }
        } catch (SQLException e) {
            // On a SQLException the trace is printed and the credits read so far are returned,
            // which may be an empty list.
            e.printStackTrace();
        }

        return list;
    }

    /**
     * @name: deleteSnmpCreditById
     * @description: (根据凭证id删除snmp凭证).
     * @param: [snmpCreditId 请求参数]
     * @return void
     */
    @Override
    public void deleteSnmpCreditById(String snmpCreditId) {
        super.deleteById(snmpCreditId);
    }

    /**
     * @name: updateSnmpCredit
     * @description: (修改snmp凭证).
     * @param: [snmp credit 请求参数]
     * @return void
     */
    @Override
    public void updateSnmpCredit(Credit credit) {
        // The credit is turned into a field map by bean2Map and written over the row keyed by its
        // creditId, so credit must be non-null and carry that id.
        Map<String, Object> document = super.bean2Map(credit);
        super.updateById(credit.getCreditId(), document);
    }

    /**
     * @name: deleteSnmpCredits
     * @description: (批量删除snmp凭证).
     * @param: [snmpCreditIds 请求参数]
     * @return void
     */
    @Override
    public void deleteSnmpCredits(List<String> snmpCreditIds) {
        super.deleteAll(snmpCreditIds);
    }

    /**
     * @name: selectSnmpCreditByName
     * @description: (根据凭证名称查询snmp凭证).
     * @param: [name 请求参数]
     * @return com.drarano.dview8.common.model.credit.Credit
     */
    @Override
    public Credit selectSnmpCreditByName(String name) {
        Map<String[],Object> map = new HashMap<>();
        // Unlike the filters in queryCreditByPage, name goes into the map with no emptiness check.
        map.put(new String[]{"name","equal"},name);
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(map);
        String condition = conditionBuilder.getWhereClause();
        Object[] parameters = conditionBuilder.getParameters();


        String _sql = "SELECT document FROM DView8_Credit " + condition;
        List<Credit> credits = executeQuery(new ArrayList<>(), _sql, parameters);
        // Several credits may share a name; with no ORDER BY, the one returned is whichever row
        // the database yields first, and null means no match.
        if (credits.size() == 0){
            return null;
        }else {
            return credits.get(0);
        }
    }

    @Override
    public List<Credit> selectAllByname(String name) {
        Map<String[],Object> map = new HashMap<>();
        map.put(new String[]{"name","equal"},name);
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(map);
        String condition = conditionBuilder.getWhereClause();
        Object[] parameters = conditionBuilder.getParameters();


        String _sql = "SELECT document FROM DView8_Credit " + condition;
        // Same condition as selectSnmpCreditByName, but every match is returned rather than the
        // first.
        List<Credit> credits = executeQuery(new ArrayList<>(), _sql, parameters);
        return credits;
    }

    @Override
    public void removeMigrationData() {
        String sql = " SELECT document ->> 'creditId'  FROM DView8_Credit  " +
                " WHERE document ->> 'creditId' ~* '^000000-.*?-000000$' ";
        try (Connection conn = getPostgresConnectionObj().getConn();
             PreparedStatement ps = conn.prepareStatement(sql);
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                String key = rs.getString(1);
                super.deleteById(key);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<Credit> queryCreditByPage(String userId, String name, String authenticationType, String description,
                                          Boolean shard, Integer page, Integer pageSize, Map<String,String> sortMap) {
        Map<String[],Object> map = new HashMap<>();
        if (!Utils.isEmpty(userId)) {
            // userId is stored under the in operator with two values, so rows owned by userId and
            // rows whose userId is PublicID both match.
            List columnValue = new ArrayList<>();
            columnValue.add(userId);
            columnValue.add("PublicID");
            map.put(new String[]{"userId","in"}, columnValue);
        }
        if (!Utils.isEmpty(name)) {
            // name, description and authenticationType go in under the regex operator, not equal,
            // so their values are used as patterns.
            map.put(new String[]{"name", "regex"}, name);
        }
        if (!Utils.isEmpty(description)) {
            map.put(new String[]{"description", "regex"}, description);
        }
        if (!Utils.isEmpty(authenticationType)) {
            map.put(new String[]{"authenticationType", "regex"}, authenticationType);
        }
        // shard is filtered only when given; Boolean.FALSE is a real filter here, while null skips
        // it.
        if(shard != null) {
            map.put(new String[]{"shard", "equal"}, shard);
        }
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(map);
        String condition = conditionBuilder.getWhereClause();
        Object[] parameters = conditionBuilder.getParameters();

        // sqlSortString turns sortMap, page and pageSize into the text appended after the WHERE
        // clause.
        String limit = sqlSortString(sortMap,page,pageSize);

        String _sql = "SELECT document FROM DView8_Credit " + condition + limit;

        List<Credit> list = new ArrayList<>();
        try (Connection conn = getPostgresConnectionObj().getConn();
             PreparedStatement ps = conn.prepareStatement(_sql)) {

            // JDBC parameter indexes start at 1, so parameters[i] binds to placeholder i + 1, in
            // the order the builder returned them.
            for (int i = 0; i < parameters.length; i++) {
                ps.setObject(i + 1, parameters[i]);
            }

            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    String str = rs.getString(1);
                    Credit u = new Gson().fromJson(str, Credit.class);
                    list.add(u);
                }
            }
        } catch (SQLException e) {
            // Errors are printed and the credits read so far are returned, so a failure looks like
            // a short or empty page.
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public Long countCredit(String userId, String name, String authenticationType, String description, Boolean shard) {
        // Builds the same filter map as queryCreditByPage but adds no sorting or paging, so the
        // count is the total across all pages.
        Map<String[],Object> map = new HashMap<>();
        if (!Utils.isEmpty(userId)) {
            List columnValue = new ArrayList<>();
            columnValue.add(userId);
            columnValue.add("PublicID");
            map.put(new String[]{"userId","in"}, columnValue);
        }
        if (!Utils.isEmpty(name)) {
            map.put(new String[]{"name", "regex"}, name);
        }
        if (!Utils.isEmpty(description)) {
            map.put(new String[]{"description", "regex"}, description);
        }
        if (!Utils.isEmpty(authenticationType)) {
            map.put(new String[]{"authenticationType", "regex"}, authenticationType);
        }
        if(shard != null) {
            map.put(new String[]{"shard", "equal"}, shard);
        }
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(map);
        String condition = conditionBuilder.getWhereClause();
        Object[] parameters = conditionBuilder.getParameters();
        String _sql = "SELECT count(*) FROM DView8_Credit " + condition;
        Long count = count(_sql, parameters);
        return count;
    }

    @Override
    public List<Credit> selectAll(String authenfication, String... ids) {
        Map<String[],Object> map = new HashMap<>();
        // authenfication is matched against userId as in queryCreditByPage, together with
        // PublicID.
        if (!Utils.isEmpty(authenfication)) {
            List columnValue = new ArrayList<>();
            columnValue.add(authenfication);
            columnValue.add("PublicID");
            map.put(new String[]{"userId","in"}, columnValue);
        }
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(map);
        String condition = conditionBuilder.getWhereClause();
        Object[] parameters = conditionBuilder.getParameters();


        String _sql = "SELECT document FROM DView8_Credit " + condition;

        List<String> id = new ArrayList<>();
        if (null != ids && ids.length > 0 ){
            for (String creditId : ids) {
                // Empty strings are skipped; a null element would throw here, so ids must not
                // contain null.
                if (!creditId.equals("")){
                    id.add(creditId);
                }
            }
        }
        // The collected ids go to executeQuery as its first argument, where the other queries in
        // this class pass an empty list.
        List<Credit> credits = executeQuery(id, _sql, parameters);
        return credits;
    }

}
