/*
 * Stores and queries notification rules kept as JSON documents in the DView8_NotificationRule
 * table, relying on the generic PostgreSQL persistence base for id lookups, batch inserts, updates
 * and deletes. Most filtered queries collect conditions in a map keyed by a field name and a match
 * mode, let SqlConditionBuilder turn them into a WHERE clause plus a parameter array, then append
 * hand-written jsonb clauses whose values are added to the parameter list in the same order as
 * their placeholders. The paged search and its count build the same filter, so the two must be
 * changed together. Two maintenance methods rewrite stored rules: one deletes rules whose ids fit
 * a fixed pattern, the other recomputes stored subscriber counts.
 */
package com.drarano.dview8.database.repository.notification.postgresdb;

import com.drarano.dview8.common.model.alarm.DeviceToPorts;
import com.drarano.dview8.common.model.notification.NotificationRule;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.notification.NotificationRulePersistence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 通知规则持久化操作实现
 */
@Component
public class NotificationRulePostgresDB extends DViewPersistencePostgresDB<NotificationRule, String> implements NotificationRulePersistence {


    /**
     * Returns one page of rules matching every non-empty field of the probe rule. Name, type,
     * subscriber type and description use the builder's "regex" mode, while isOpen and userId use
     * "equal".
     */
    @Override
    public List<NotificationRule> likeWithPage(NotificationRule notificationRule, Integer startIndex, Integer limit, Map<String, String> sortMap) {

        Map<String[], Object> condition = new HashMap<>();
        if (!Utils.isEmpty(notificationRule.getName())) {
            condition.put(new String[]{"name", "regex"}, notificationRule.getName());
        }
        if (!Utils.isEmpty(notificationRule.getType())) {
            condition.put(new String[]{"type", "regex"}, notificationRule.getType());
        }
        if (!Utils.isEmpty(notificationRule.getSubscriberType())) {
            condition.put(new String[]{"subscriberType", "regex"}, notificationRule.getSubscriberType());
        }
        if (!Utils.isEmpty(notificationRule.getDescription())) {
            condition.put(new String[]{"description", "regex"}, notificationRule.getDescription());
        }
        if (notificationRule.getIsOpen() != null) {
            condition.put(new String[]{"isOpen", "equal"}, notificationRule.getIsOpen());
        }
        if (!Utils.isEmpty(notificationRule.getUserId())) {
            condition.put(new String[]{"userId", "equal"}, notificationRule.getUserId());
        }

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(condition);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();
        // Parameters must stay in placeholder order: the builder's values come first, then
        // subscription methods, then device ids, because the appended clauses follow the builder's
        // clause in that same order.
        List<Object> paramList = new ArrayList<>(Arrays.asList(parameters));
        if (!Utils.isEmpty(notificationRule.getSubscriptionMethods())) {
            for (String subscriptionMethod : notificationRule.getSubscriptionMethods()) {
                // Each method is ANDed, so a rule must list every requested subscription method.
                // With the PostgreSQL JDBC driver, "??" reaches the server as the jsonb ?
                // existence operator, and the lone ? is a bound parameter.
                whereClause += "AND document -> 'subscriptionMethods' ?? ? ";
                paramList.add(subscriptionMethod);
            }
        }

        if (!Utils.isEmpty(notificationRule.getDeviceIds())) {
            int i = 0;
            // Device ids are ORed inside one parenthesised group, so any single match is enough.
            // For [d1, d2] this appends " AND (document -> 'deviceIds' ?? ? OR document ->
            // 'deviceIds' ?? ? )".
            whereClause += " AND (";
            for (String deviceId : notificationRule.getDeviceIds()) {
                if (i != 0) {
                    whereClause += "OR ";
                }
                whereClause += "document -> 'deviceIds' ?? ? ";
                paramList.add(deviceId);
                i++;
            }
            whereClause += ")";
        }

        if (Utils.isEmpty(sortMap)) {
            // With no sort given, the newest updateTime comes first. The default is written into
            // the caller's map.
            sortMap.put("updateTime", "DESC");
        }
        String sort = sqlSortString(sortMap, startIndex, limit);
        String querySql = " SELECT document FROM DView8_NotificationRule " + whereClause + sort;

        return executeQuery(new ArrayList<>(), querySql, paramList.toArray());
    }

    /**
     * Builds exactly the same filter as likeWithPage but with no sort or paging, so the total
     * matches the pages. Any change to one filter must be copied to the other.
     */
    @Override
    public long countWtihPage(NotificationRule notificationRule) {

        Map<String[], Object> condition = new HashMap<>();
        if (!Utils.isEmpty(notificationRule.getName())) {
            condition.put(new String[]{"name", "regex"}, notificationRule.getName());
        }
        if (!Utils.isEmpty(notificationRule.getType())) {
            condition.put(new String[]{"type", "regex"}, notificationRule.getType());
        }
        if (!Utils.isEmpty(notificationRule.getSubscriberType())) {
            condition.put(new String[]{"subscriberType", "regex"}, notificationRule.getSubscriberType());
        }
        if (!Utils.isEmpty(notificationRule.getDescription())) {
            condition.put(new String[]{"description", "regex"}, notificationRule.getDescription());
        }
        if (notificationRule.getIsOpen() != null) {
            condition.put(new String[]{"isOpen", "equal"}, notificationRule.getIsOpen());
        }
        if (!Utils.isEmpty(notificationRule.getUserId())) {
            condition.put(new String[]{"userId", "equal"}, notificationRule.getUserId());
        }

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(condition);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();
        List<Object> list = new ArrayList<>(Arrays.asList(parameters));
        if (!Utils.isEmpty(notificationRule.getSubscriptionMethods())) {
            for (String subscriptionMethod : notificationRule.getSubscriptionMethods()) {
                whereClause += "AND document -> 'subscriptionMethods' ?? ? ";
                list.add(subscriptionMethod);
            }
        }

        if (!Utils.isEmpty(notificationRule.getDeviceIds())) {
            int i = 0;
            whereClause += " AND (";
            for (String deviceId : notificationRule.getDeviceIds()) {
                if (i != 0) {
                    whereClause += "OR ";
                }
                whereClause += "document -> 'deviceIds' ?? ? ";
                list.add(deviceId);
                i++;
            }
            whereClause += ")";
        }
        Object[] objects = list.toArray();

        String selectSql = " SELECT count(*) FROM DView8_NotificationRule " + whereClause;
        return this.count(selectSql, objects);
    }

    /**
     * Turns each id-to-flag entry into a partial update holding only _id and isOpen, then applies
     * all of them in one batch and returns the batch call's result. An empty map yields an empty
     * batch.
     */
    @Override
    public int offOrOpenByIds(Map<String, Boolean> rulesInfo) {

        List<Map<String, Object>> newList = new ArrayList<>();
        for (String id : rulesInfo.keySet()) {
            Map<String, Object> map = new HashMap<>();
            map.put("_id", id);
            map.put("isOpen", rulesInfo.get(id));
            newList.add(map);
        }
        return this.batchMapUpdateById(newList);
    }

    @Override
    public NotificationRule queryById(String id) {
        return super.selectById(id);
    }

    @Override
    public void updateOne(NotificationRule rule) {
        // The whole bean is converted to a map, so every mapped field of the rule is written, not
        // just the changed ones.
        Map<String, Object> map = super.bean2Map(rule);
        super.updateById(rule.getId(), map);
    }

    @Override
    public List<NotificationRule> queryByCondition(String mailWeixinOrSms, boolean isOpen) {

        // The ->> operator yields text, so isOpen is compared as the string "true" or "false".
        // That is why the boolean goes through String.valueOf.
        String sql = " SELECT document FROM DView8_NotificationRule  WHERE document -> 'subscriptionMethods' ?? ? AND document ->> 'isOpen' = ?";
        List<NotificationRule> rules = this.executeQuery(new ArrayList<>(), sql, mailWeixinOrSms, String.valueOf(isOpen));
        return rules;
    }

    @Override
    public void modifyAll(List<NotificationRule> notificationRules) {
        super.batchUpdateById(notificationRules);
    }

    @Override
    public NotificationRule queryByDeviceIdTypeAndCategoryId(String deviceId, String typeNow, String categoryId) {

        Map<String[], Object> condition = new HashMap<>();
        condition.put(new String[]{"type", "equal"}, typeNow);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(condition);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();
        List<Object> paramList = new ArrayList<>(Arrays.asList(parameters));
        // categoryId is added before deviceId to match the order of the two appended placeholders.
        paramList.add(categoryId);
        paramList.add(deviceId);
        String sql = " SELECT document FROM DView8_NotificationRule ";
        sql += whereClause + " AND  document -> 'categoryIds' ?? ? " + " AND  document -> 'deviceIds' ?? ? ";
        List<NotificationRule> list = executeQuery(new ArrayList<>(), sql, paramList.toArray());
        // There is no ORDER BY, so when several rules match, which one is returned first is up to
        // the database.
        if (list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    @Override
    public Boolean isNameExist(String id, String name) {

        // Excluding the given id lets a rule being edited keep its own name without counting as a
        // duplicate. When name is empty, no name filter is added, so any other rule makes the
        // result true.
        Map<String[], Object> condition = new HashMap<>();
        if (!Utils.isEmpty(id)) {
            condition.put(new String[]{"id", "notEqual"}, id);
        }
        if (!Utils.isEmpty(name)) {
            condition.put(new String[]{"name", "equal"}, name);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(condition);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameter = sqlConditionBuilder.getParameters();
        String sql = " SELECT count(*) FROM DView8_NotificationRule ";
        sql += whereClause;
        long count = this.count(sql, parameter);
        if (count != 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public List<NotificationRule> selectByCategory(String deviceId, String categoryId, String type, String str, DeviceToPorts deviceToPorts) {

        Map<String[], Object> condition = new HashMap<>();
        if (!Utils.isEmpty(categoryId)) {
            condition.put(new String[]{"categoryIds", "array"}, categoryId);
        }
        if (!Utils.isEmpty(type)) {
            condition.put(new String[]{"type", "regex2"}, type);
        }
        if (!Utils.isEmpty(deviceId)) {
            condition.put(new String[]{"deviceIds", "array"}, deviceId);
        }
        // This condition and the port clause below use the same test, so the port filter is only
        // present together with the "portIndexes,id" condition.
        if (deviceToPorts != null && deviceToPorts.getId() != null) {
            condition.put(new String[]{"portIndexes,id", "arrayEqual"}, str);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(condition);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();
        List<Object> paramList = new ArrayList<>(Arrays.asList(parameters));
        if (deviceToPorts != null && deviceToPorts.getId() != null) {
            List<Integer> ports = deviceToPorts.getPorts();
            // String.valueOf renders the list in Java's list form; for ports 1 and 2 it gives
            // "[1, 2]", which is then cast to a jsonb array for the containment check.
            whereClause += " AND portIndexes -> 'ports' @> CAST(? AS jsonb) ";
            paramList.add(String.valueOf(ports));
        }
        // Every "document" in the clause is prefixed with n. so that the column refers to the
        // outer subquery, because the joined subquery also exposes a document column.
        whereClause = whereClause.replace("document", "n.document");

        // The join expands each rule's portIndexes array into one row per element, matched by
        // document id, which lets the port filters test individual elements. DISTINCT collapses
        // rows where both the document and the element repeat.
        String selectSql = " SELECT DISTINCT n.document, n1.portIndexes  FROM ( SELECT document FROM DView8_NotificationRule ) n " +
                "LEFT OUTER JOIN ( select jsonb_array_elements(document->'portIndexes') portIndexes ,document FROM DView8_NotificationRule ) n1 ON n.document->>'id'= n1.document->>'id'" +
                whereClause;

        List<NotificationRule> list = executeQuery(new ArrayList<>(), selectSql, paramList.toArray());

        return list;
    }

    @Override
    public List<NotificationRule> queryByUserIds(List<String> userIds) {

        Map<String[], Object> condition = new HashMap<>();
        // Matches rules whose subscribers relate to the given user ids through the builder's "in"
        // mode.
        condition.put(new String[]{"subscribers", "in"}, userIds);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(condition);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();
        String sql = " SELECT document FROM DView8_NotificationRule " + whereClause;
        return executeQuery(new ArrayList<>(), sql, parameters);
    }

    @Override
    public List<NotificationRule> queryByDeviceId(String deviceId) {

        String selectSql = " SELECT document FROM DView8_NotificationRule ";
        if (!Utils.isEmpty(deviceId)) {
            // ??& reaches PostgreSQL as ?&, meaning all listed keys exist. With a one-element
            // array this checks that deviceIds contains the id. Alternatively, a rule matches when
            // any element of script.deviceCmd.deviceInfos has that id. The id is bound twice, once
            // for each placeholder.
            selectSql += " WHERE document->'deviceIds' ??& ARRAY[?] ";
            selectSql += " OR EXISTS (";
            selectSql += " SELECT * FROM jsonb_array_elements(document->'script'->'deviceCmd'->'deviceInfos') AS deviceInfos";
            selectSql += " WHERE deviceInfos->>'id' = ? );";
            return executeQuery(new ArrayList<>(), selectSql, deviceId, deviceId);
        }
        // An empty deviceId returns every rule unfiltered.
        return executeQuery(new ArrayList<>(), selectSql);
    }

    @Override
    public List<NotificationRule> queryByScheduleRangeId(String scheduleRangeId) {

        String selectSql = " SELECT document FROM DView8_NotificationRule ";
        if (!Utils.isEmpty(scheduleRangeId)) {
            selectSql += "WHERE  document -> 'scheduleRangeIds' ?? ?";
            return executeQuery(new ArrayList<>(), selectSql, scheduleRangeId);
        }
        return executeQuery(new ArrayList<>(), selectSql);
    }

    @Override
    public long countByScheduleRangeId(String scheduleRangeId) {

        String selectSql = " SELECT count(*) FROM DView8_NotificationRule ";
        if (!Utils.isEmpty(scheduleRangeId)) {
            // Here the jsonb key itself is a bound parameter, given as "scheduleRangeIds" ahead of
            // the id, so the result matches queryByScheduleRangeId.
            selectSql += "WHERE  document -> ? ?? ? ";
            return this.count(selectSql, "scheduleRangeIds", scheduleRangeId);
        }

        return this.count(selectSql);
    }

    @Override
    public List<NotificationRule> queryByUserId(String userId) {

        String selectSql = " SELECT document FROM DView8_NotificationRule ";
        if (!Utils.isEmpty(userId)) {
            selectSql += "WHERE  document -> 'subscribers' ?? ? ";
            return executeQuery(new ArrayList<>(), selectSql, userId);
        }
        return executeQuery(new ArrayList<>(), selectSql);
    }

    @Override
    public void removeMigrationData() {

        // ~* is a case-insensitive regex match. It picks ids beginning with "000000-" and ending
        // with "-000000", and each match is then deleted one by one by id.
        String selectSql = " SELECT document FROM DView8_NotificationRule  WHERE document ->> 'id' ~* '^000000-.*?-000000$'";
        List<NotificationRule> ruleList = executeQuery(new ArrayList<>(), selectSql);
        for (NotificationRule rule : ruleList) {
            super.deleteById(rule.getId());
        }
    }

    @Override
    public void adds(List<NotificationRule> newNotificationRules) {
        super.batchInsert(newNotificationRules);
    }

    @Override
    public List<NotificationRule> queryByDeviceIds(List<String> deviceIds) {
        String whereClause = "WHERE ";
        for (String deviceId : deviceIds) {
            // Single quotes are doubled so that an id containing one stays inside the quoted SQL
            // literal built on the next line.
            deviceId = deviceId.replace("'", "''");
            whereClause += " document -> 'deviceIds' ? \'" + deviceId + "\' OR";
        }
        // Dropping the last two characters removes the trailing "OR" left by the loop.
        String selectSql = " SELECT document FROM DView8_NotificationRule " + whereClause.substring(0, whereClause.length() - 2);
        return executeQuery(new ArrayList<>(), selectSql);
    }

    @Override
    public List<NotificationRule> queryByIds(List<String> ruleIds, String... sort) {
        Map<String[], Object> condition = new HashMap<>();
        condition.put(new String[]{"id", "in"}, ruleIds);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(condition);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();
        String selectSql = " SELECT document FROM DView8_NotificationRule " + whereClause;
        List<String> list = new ArrayList<>();
        // The sort strings become the first argument of executeQuery, which the other queries pass
        // as an empty list.
        for (String str : sort) {
            list.add(str);
        }
        return executeQuery(list, selectSql, parameters);
    }

    @Override
    public void updateNotificationRuleBySubscribers() {
        // Selects rules whose subscribers text is an empty array or whose document has no
        // subscribersCount key.
        String selectSql = " SELECT document FROM DView8_NotificationRule  WHERE document ->> 'subscribers' = '[]' OR document ? 'subscribersCount' = false ";
        List<NotificationRule> ruleList = executeQuery(new ArrayList<>(), selectSql);
        if (!Utils.isEmpty(ruleList)) {
            for (NotificationRule rule : ruleList) {
                List<String> subscribers = rule.getSubscribers();
                int subCountNow = Utils.isEmpty(subscribers) ? 0 : subscribers.size();
                Integer subCount = rule.getSubscribersCount();
                // The count is written only when it is missing or stale. For example, subscribers
                // ["a","b"] with a stored count of null or 1 gets subscribersCount 2, while a
                // stored 2 is left alone.
                if (subCount == null || subCountNow != subCount) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("subscribersCount", subCountNow);
                    super.updateById(rule.getId(), map);
                }
            }
        }
    }
}
