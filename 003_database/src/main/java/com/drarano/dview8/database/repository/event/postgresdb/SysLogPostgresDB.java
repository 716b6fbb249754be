/*
 * Reads, counts, updates and deletes syslog event documents stored as JSON in the DView8_Syslog
 * table, on top of the shared PostgreSQL persistence base class. Most queries take one path:
 * optional arguments become {field, operator} conditions in a map, and SqlConditionBuilder turns
 * the map into a WHERE clause with positional parameters. Some methods then append raw SQL on the
 * alarmId field, and sqlSortString adds ordering and paging before executeQuery maps rows back to
 * SysLog. Paged selects have count twins built from the same conditions, so a page and its total
 * agree. The update methods first select the matching rows, then patch each one by id.
 */
package com.drarano.dview8.database.repository.event.postgresdb;

import com.drarano.dview8.common.model.event.SysLog;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.event.SysLogPersistence;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class SysLogPostgresDB extends DViewPersistencePostgresDB<SysLog, String> implements SysLogPersistence {
    @Override
    public SysLog querySysLog(String SysLogId) {
        return super.selectById(SysLogId);
    }

    @Override
    public void addSysLog(SysLog log) {
        super.insert(log);
    }

    @Override
    public void addSysLogs(List<SysLog> sysLogs) {
        super.batchInsert(sysLogs);
    }

    /**
     * Returns the newest matching log: rows are sorted by updateTime descending with no page
     * window, and the first is kept. If both deviceId and templateId are empty, there is no filter
     * and the newest log in the whole table is returned. Null is returned when nothing matches.
     */
    @Override
    public SysLog selectLastTrapLog(String deviceId, String templateId) {
        Map<Object, Object> map = new HashMap<>();
        if (!Utils.isEmpty(deviceId)) {
            String[] jsonKey = {"deviceId", "equal"};
            map.put(jsonKey, deviceId);

        }
        if (!Utils.isEmpty(templateId)) {
            String[] jsonKey = {"syslogTemplateId", "equal"};
            map.put(jsonKey, templateId);

        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(map);
        String filterStr = builder.getWhereClause();
        Object[] params = builder.getParameters();
        Map<String, String> sortFields = new HashMap<>();
        sortFields.put("updateTime", "DESC");
        String sortStr = sqlSortString(sortFields, null, null);
        String sql = " SELECT document FROM DView8_Syslog " + filterStr + sortStr;
        List l = new ArrayList<>();
        List<SysLog> result = executeQuery(l, sql, params);
        return result.isEmpty() ? null : result.get(0);
    }

    @Override
    public List<SysLog> selectSyslogEventByPage(String severitys, String deviceNames, String deviceIps, String siteId, String networkId, String levels, Boolean processed, Boolean isKeyWord, Date startTime, Date endTime, Integer start, Integer size, Map<String, String> orderBy, List<String> userNetworks) {
        // Time bounds are formatted to ISO-8601 text with milliseconds and a zone offset before
        // they enter the conditions, so they are compared in that string form, not as Date
        // objects. A new formatter is made per call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<Object, Object> map = new HashMap<>();
        // The user's network list narrows results only when no networkId is given; otherwise the
        // networkId equal condition below applies instead. A non-null but empty list still adds an
        // in condition.
        if (userNetworks != null && Utils.isEmpty(networkId)) {
            String[] jsonKey = {"networkId", "in"};
            map.put(jsonKey, userNetworks);
        }
        if (!Utils.isEmpty(severitys)) {
            String[] jsonKey = {"severity", "regex2"};
            map.put(jsonKey, severitys);

        }
        if (!Utils.isEmpty(deviceNames)) {
            String[] jsonKey = {"deviceName", "regex"};
            map.put(jsonKey, deviceNames);

        }
        if (!Utils.isEmpty(deviceIps)) {
            String[] jsonKey = {"deviceIp", "regex"};
            map.put(jsonKey, deviceIps);

        }
        if (!Utils.isEmpty(levels)) {
            String[] jsonKey = {"level", "regex2"};
            map.put(jsonKey, levels);

        }
        if (!Utils.isEmpty(siteId)) {
            String[] jsonKey = {"siteId", "equal"};
            map.put(jsonKey, siteId);

        }
        if (!Utils.isEmpty(networkId)) {
            String[] jsonKey = {"networkId", "equal"};
            map.put(jsonKey, networkId);

        }
        // isKeyWord becomes the value of an exists condition on syslogTemplateId. Both true and
        // false therefore add a condition; only null adds none.
        if (isKeyWord != null) {
            String[] jsonKey = {"syslogTemplateId", "exists"};
            map.put(jsonKey, isKeyWord);

        }
        if (startTime != null) {
            String[] jsonKey = {"updateTime", "greaterEqual"};
            map.put(jsonKey, sdf.format(startTime));
        }
        if (endTime != null) {
            String[] jsonKey = {"updateTime", "lessEqual"};
            map.put(jsonKey, sdf.format(endTime));
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(map);
        String filterStr = builder.getWhereClause();
        Object[] params = builder.getParameters();
        // The processed filter is raw SQL added after the builder's output. It chooses between
        // WHERE and AND by the map size, which assumes the builder emitted a WHERE whenever at
        // least one condition was added. The doubled ?? is PostgreSQL's jsonb key-existence
        // operator ?, written so the JDBC driver does not read it as a parameter placeholder.
        if (processed != null) {
            if (map.size() == 0) {
                filterStr = filterStr + " WHERE ";
            } else {
                filterStr = filterStr + " AND ";
            }
            // The true branch requires, besides the key test, that alarmId is neither the text
            // 'null' nor empty. The false branch accepts any one of the opposite cases.
            if (processed) {
                filterStr = filterStr + " (document ?? 'alarmId' = 'true' AND document ->> 'alarmId' != 'null' AND document ->> 'alarmId' != '') ";
            } else {
                filterStr = filterStr + " ( document ?? 'alarmId' = 'false' OR document ->> 'alarmId' = 'null' OR document ->> 'alarmId' = '' ) ";
            }
        }
        // Ordering and paging are added only after the WHERE text is final, so they always end the
        // statement.
        String sortString = sqlSortString(orderBy, start, size);
        String sql = " SELECT document FROM DView8_Syslog " + filterStr + sortString;
        List l = new ArrayList<>();
        List<SysLog> result = executeQuery(l, sql, params);
        return result;
    }

    /**
     * Repeats the conditions and processed clause of selectSyslogEventByPage so the total matches
     * the paged rows; changes to one must be copied to the other.
     */
    @Override
    public Long countSyslogEventByPage(String severitys, String deviceNames, String deviceIps, String siteId, String networkId, String levels, Boolean processed, Boolean isKeyWord, Date startTime, Date endTime, List<String> userNetworks) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<Object, Object> map = new HashMap<>();
        if (userNetworks != null && Utils.isEmpty(networkId)) {
            String[] jsonKey = {"networkId", "in"};
            map.put(jsonKey, userNetworks);
        }
        if (!Utils.isEmpty(severitys)) {
            String[] jsonKey = {"severity", "regex2"};
            map.put(jsonKey, severitys);

        }
        if (!Utils.isEmpty(deviceNames)) {
            String[] jsonKey = {"deviceName", "regex"};
            map.put(jsonKey, deviceNames);

        }
        if (!Utils.isEmpty(deviceIps)) {
            String[] jsonKey = {"deviceIp", "regex"};
            map.put(jsonKey, deviceIps);

        }
        if (!Utils.isEmpty(levels)) {
            String[] jsonKey = {"level", "regex2"};
            map.put(jsonKey, levels);

        }
        if (!Utils.isEmpty(siteId)) {
            String[] jsonKey = {"siteId", "equal"};
            map.put(jsonKey, siteId);

        }
        if (!Utils.isEmpty(networkId)) {
            String[] jsonKey = {"networkId", "equal"};
            map.put(jsonKey, networkId);

        }
        if (isKeyWord != null) {
            String[] jsonKey = {"syslogTemplateId", "exists"};
            map.put(jsonKey, isKeyWord);

        }
        if (startTime != null) {
            String[] jsonKey = {"updateTime", "greaterEqual"};
            map.put(jsonKey, sdf.format(startTime));
        }
        if (endTime != null) {
            String[] jsonKey = {"updateTime", "lessEqual"};
            map.put(jsonKey, sdf.format(endTime));
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(map);
        String filterStr = builder.getWhereClause();
        Object[] params = builder.getParameters();
        if (processed != null) {
            if (map.size() == 0) {
                filterStr = filterStr + " WHERE ";
            } else {
                filterStr = filterStr + " AND ";
            }
            if (processed) {
                filterStr = filterStr + " (document ?? 'alarmId' = 'true' AND document ->> 'alarmId' != 'null' AND document ->> 'alarmId' != '' ) ";
            } else {
                filterStr = filterStr + " ( document ?? 'alarmId' = 'false' OR document ->> 'alarmId' = 'null' OR document ->> 'alarmId' = '' ) ";
            }
        }
        String sql = " SELECT count(*) FROM DView8_Syslog " + filterStr;
        return count(sql, params);
    }

    @Override
    public List<SysLog> selectSyslogEventByAlarmId(String alarmId, Integer startPageIndex, Integer pageSize, Map<String, String> orderBy) {
        Map<Object, Object> map = new HashMap<>();
        // An empty alarmId adds no condition, so every syslog row is paged.
        if (!Utils.isEmpty(alarmId)) {
            String[] jsonKey = {"alarmId", "equal"};
            map.put(jsonKey, alarmId);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(map);
        String filterStr = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sortString = sqlSortString(orderBy, startPageIndex, pageSize);
        String sql = " SELECT document FROM DView8_Syslog " + filterStr + sortString;
        List l = new ArrayList<>();
        List<SysLog> result = executeQuery(l, sql, params);
        return result;
    }

    /**
     * Count twin of selectSyslogEventByAlarmId; an empty alarmId counts the whole table.
     */
    @Override
    public Long countSyslogEventByAlarmId(String alarmId) {
        Map<Object, Object> map = new HashMap<>();
        if (!Utils.isEmpty(alarmId)) {
            String[] jsonKey = {"alarmId", "equal"};
            map.put(jsonKey, alarmId);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(map);
        String filterStr = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sql = " SELECT count(*) FROM DView8_Syslog " + filterStr;
        return count(sql, params);
    }

    /**
     * Lists logs with no alarm attached. The alarm-less clause is appended unconditionally, so the
     * WHERE/AND choice below runs on every call. startTime serves as an upper bound (updateTime
     * lessEqual) and is passed as a Date, not as formatted text.
     */
    @Override
    public List<SysLog> selectNoAlarmByDevice(String deviceId, String level, String severity, String message, Date startTime, Integer start, Integer size, Map<String, String> sortFields) {
        Map<Object, Object> map = new HashMap<>();
        if (!Utils.isEmpty(deviceId)) {
            String[] jsonKey = {"deviceId", "equal"};
            map.put(jsonKey, deviceId);

        }
        if (!Utils.isEmpty(level)) {
            String[] jsonKey = {"level", "regex2"};
            map.put(jsonKey, level);
        }
        if (!Utils.isEmpty(severity)) {
            String[] jsonKey = {"severity", "regex2"};
            map.put(jsonKey, severity);
        }
        if (!Utils.isEmpty(message)) {
            String[] jsonKey = {"message", "regex"};
            map.put(jsonKey, message);
        }
        if (startTime != null) {
            String[] jsonKey = {"updateTime", "lessEqual"};
            map.put(jsonKey, startTime);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(map);
        String filterStr = builder.getWhereClause();
        Object[] params = builder.getParameters();
        // With no other conditions, the builder produced no WHERE, so this clause must open one
        // itself.
        if (map.size() == 0) {
            filterStr = filterStr + " WHERE (document ?? 'alarmId' = 'false' OR document ->> 'alarmId' = 'null' OR document ->> 'alarmId' = '' )";
        } else {
            filterStr = filterStr + " AND (document ?? 'alarmId' = 'false' OR document ->> 'alarmId' = 'null' OR document ->> 'alarmId' = '' )";
        }
        String sortString = sqlSortString(sortFields, start, size);
        String sql = " SELECT document FROM DView8_Syslog " + filterStr + sortString;
        List l = new ArrayList<>();
        List<SysLog> result = executeQuery(l, sql, params);
        return result;
    }

    /**
     * Count twin of selectNoAlarmByDevice, with the same conditions and the same appended
     * alarm-less clause.
     */
    @Override
    public Long countNoAlarmByDevice(String deviceId, String level, String severity, String message, Date startTime) {
        Map<Object, Object> map = new HashMap<>();
        if (!Utils.isEmpty(deviceId)) {
            String[] jsonKey = {"deviceId", "equal"};
            map.put(jsonKey, deviceId);

        }
        if (!Utils.isEmpty(level)) {
            String[] jsonKey = {"level", "regex2"};
            map.put(jsonKey, level);
        }
        if (!Utils.isEmpty(severity)) {
            String[] jsonKey = {"severity", "regex2"};
            map.put(jsonKey, severity);
        }
        if (!Utils.isEmpty(message)) {
            String[] jsonKey = {"message", "regex"};
            map.put(jsonKey, message);
        }
        if (startTime != null) {
            String[] jsonKey = {"updateTime", "lessEqual"};
            map.put(jsonKey, startTime);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(map);
        String filterStr = builder.getWhereClause();
        Object[] params = builder.getParameters();
        if (map.size() == 0) {
            filterStr = filterStr + " WHERE (document ?? 'alarmId' = 'false' OR document ->> 'alarmId' = 'null' OR document ->> 'alarmId' = '' )";
        } else {
            filterStr = filterStr + " AND ( document ?? 'alarmId' = 'false' OR document ->> 'alarmId' = 'null' OR document ->> 'alarmId' = '' ) ";
        }
        String sql = " SELECT count(*) FROM DView8_Syslog " + filterStr;
        return count(sql, params);
    }

    /**
     * The alarmId condition is added even when alarmId is null or empty. Every matching log is
     * loaded in full, then patched one row at a time, so the number of updates equals the number
     * of matches. archiveTime is the current time formatted as ISO-8601 text.
     */
    @Override
    public void updateByAlarmIdAndUserId(String alarmId, String userId) {
        Map<Object, Object> map = new HashMap<>();
        String[] jsonKey = {"alarmId", "equal"};
        map.put(jsonKey, alarmId);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(map);
        String filterStr = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sql = " SELECT document FROM DView8_Syslog " + filterStr;
        List l = new ArrayList<>();
        List<SysLog> result = executeQuery(l, sql, params);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        String dateStr = sdf.format(new Date());
        Map<String, Object> updateKey = new HashMap<>();
        updateKey.put("archiveTime", dateStr);
        updateKey.put("handlerId", userId);
        // Each log gets its own updateById call with the same two fields; there is no batch update
        // here.
        for (SysLog log : result) {
            super.updateById(log.getId(), updateKey);
        }
    }

    /**
     * Uses the same select-then-patch flow as updateByAlarmIdAndUserId, but matches a list of
     * device ids. The in condition is added even for a null or empty list. Here archiveTime is
     * stored as a Date object, not the formatted text used for the alarm-based update.
     */
    @Override
    public void updateByDeviceIdsAndUserId(List<String> deviceIds, String userId) {
        Map<Object, Object> map = new HashMap<>();
        String[] jsonKey = {"deviceId", "in"};
        map.put(jsonKey, deviceIds);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(map);
        String filterStr = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sql = " SELECT document FROM DView8_Syslog " + filterStr;
        List l = new ArrayList<>();
        List<SysLog> result = executeQuery(l, sql, params);
        Map<String, Object> updateKey = new HashMap<>();
        updateKey.put("archiveTime", new Date());
        updateKey.put("handlerId", userId);
        for (SysLog log : result) {
            super.updateById(log.getId(), updateKey);
        }
    }

    /**
     * Returns the logs of the given devices and time range, newest createTime first. A null or
     * empty deviceIds list adds no device filter. selectKeys are forwarded to executeQuery as its
     * key list.
     */
    @Override
    public List<SysLog> querySyslogEvent(List<String> deviceIds, Date startTime, Date endTime, String... selectKeys) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<Object, Object> map = new HashMap<>();
        if (!Utils.isEmpty(deviceIds)) {
            String[] jsonKey = {"deviceId", "in"};
            map.put(jsonKey, deviceIds);
        }
        if (startTime != null) {
            String[] jsonKey = {"updateTime", "greaterEqual"};
            map.put(jsonKey, sdf.format(startTime));
        }
        if (endTime != null) {
            String[] jsonKey = {"updateTime", "lessEqual"};
            map.put(jsonKey, sdf.format(endTime));
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(map);
        String filterStr = builder.getWhereClause();
        Object[] params = builder.getParameters();
        Map<String, String> orderBy = new HashMap<>();
        orderBy.put("createTime", "DESC");
        // No start offset is given, and a size of 100000 caps how many rows the query returns.
        String sortString = sqlSortString(orderBy, null, 100000);
        String sql = " SELECT document FROM DView8_Syslog " + filterStr + sortString;
        List<String> keys = new ArrayList<>();
        for (String key : selectKeys) {
            keys.add(key);
        }
        List<SysLog> result = executeQuery(keys, sql, params);
        return result;
    }

    /**
     * Counts logs per device in Java: it loads every matching document and tallies by deviceId.
     * For logs from devices A, A and B the result is {A=2, B=1}. A log without a deviceId is
     * counted under the null key, which HashMap allows. Devices with no logs are absent from the
     * map rather than mapped to zero.
     */
    @Override
    public Map<String, Long> countSyslogEvent(List<String> deviceIds, Date startTime, Date endTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<Object, Object> map = new HashMap<>();
        if (!Utils.isEmpty(deviceIds)) {
            String[] jsonKey = {"deviceId", "in"};
            map.put(jsonKey, deviceIds);
        }
        if (startTime != null) {
            String[] jsonKey = {"updateTime", "greaterEqual"};
            map.put(jsonKey, sdf.format(startTime));
        }
        if (endTime != null) {
            String[] jsonKey = {"updateTime", "lessEqual"};
            map.put(jsonKey, sdf.format(endTime));
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(map);
        String filterStr = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sql = " SELECT document FROM DView8_Syslog " + filterStr;
        List keys = new ArrayList<>();
        List<SysLog> result = executeQuery(keys, sql, params);
        Map<String, Long> returnMap = new HashMap<>();
        for (SysLog log : result) {
            String deviceId = log.getDeviceId();
            if (returnMap.get(deviceId) != null) {
                returnMap.put(deviceId, returnMap.get(deviceId) + 1L);
            } else {
                returnMap.put(deviceId, 1L);
            }
        }
        return returnMap;
    }

    /**
     * The in condition is always added. The builder's WHERE text and parameters go to
     * deleteByCondition, and its return value is passed back as the deleted count.
     */
    @Override
    public long deleteByDeviceIds(List<String> deviceIds) {
        Map<Object, Object> map = new HashMap<>();
        String[] jsonKey = {"deviceId", "in"};
        map.put(jsonKey, deviceIds);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(map);
        return deleteByCondition(builder.getWhereClause(), builder.getParameters());
    }

    /**
     * severityList is matched exactly with in, unlike the regex2 severity filter of
     * selectSyslogEventByPage. The processed clause is appended the same way as there.
     */
    @Override
    public List<SysLog> selectPageByDeviceIds(List<String> deviceIds, List<String> severityList, Boolean processed, Date startTime, Date endTime, Integer startPageIndex, Integer pageSize, Map<String, String> orderBy) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<Object, Object> map = new HashMap<>();
        if (!Utils.isEmpty(deviceIds)) {
            String[] jsonKey = {"deviceId", "in"};
            map.put(jsonKey, deviceIds);
        }
        if (!Utils.isEmpty(severityList)) {
            String[] jsonKey = {"severity", "in"};
            map.put(jsonKey, severityList);
        }
        if (startTime != null) {
            String[] jsonKey = {"updateTime", "greaterEqual"};
            map.put(jsonKey, sdf.format(startTime));
        }
        if (endTime != null) {
            String[] jsonKey = {"updateTime", "lessEqual"};
            map.put(jsonKey, sdf.format(endTime));
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(map);
        String filterStr = builder.getWhereClause();
        Object[] params = builder.getParameters();
        // WHERE is used when the map is empty and AND otherwise, for the same reason as in
        // selectSyslogEventByPage.
        if (processed != null) {
            if (map.size() == 0) {
                filterStr = filterStr + " WHERE ";
            } else {
                filterStr = filterStr + " AND ";
            }
            if (processed) {
                filterStr = filterStr + " ( document ?? 'alarmId' = 'true' AND document ->> 'alarmId' != 'null' AND document ->> 'alarmId' != '' ) ";
            } else {
                filterStr = filterStr + " ( document ?? 'alarmId' = 'false' OR document ->> 'alarmId' = 'null' OR document ->> 'alarmId' = '' ) ";
            }
        }
        String sortString = sqlSortString(orderBy, startPageIndex, pageSize);
        String sql = " SELECT document FROM DView8_Syslog " + filterStr + sortString;
        List keys = new ArrayList<>();
        List<SysLog> result = executeQuery(keys, sql, params);
        return result;
    }

    /**
     * hasAlarmId plays the part that processed plays in selectPageByDeviceIds; with the same other
     * arguments, this gives that page's total.
     */
    @Override
    public long countByDeviceIds(List<String> deviceIds, List<String> severityList, Boolean hasAlarmId, Date startTime, Date endTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<Object, Object> map = new HashMap<>();
        if (!Utils.isEmpty(deviceIds)) {
            String[] jsonKey = {"deviceId", "in"};
            map.put(jsonKey, deviceIds);
        }
        if (!Utils.isEmpty(severityList)) {
            String[] jsonKey = {"severity", "in"};
            map.put(jsonKey, severityList);
        }
        if (startTime != null) {
            String[] jsonKey = {"updateTime", "greaterEqual"};
            map.put(jsonKey, sdf.format(startTime));
        }
        if (endTime != null) {
            String[] jsonKey = {"updateTime", "lessEqual"};
            map.put(jsonKey, sdf.format(endTime));
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(map);
        String filterStr = builder.getWhereClause();
        Object[] params = builder.getParameters();
        if (hasAlarmId != null) {
            if (map.size() == 0) {
                filterStr = filterStr + " WHERE ";
            } else {
                filterStr = filterStr + " AND ";
            }
            if (hasAlarmId) {
                filterStr = filterStr + " document ?? 'alarmId' = 'true' AND document ->> 'alarmId' != 'null' AND document ->> 'alarmId' != '' ";
            } else {
                filterStr = filterStr + " ( document ?? 'alarmId' = 'false' OR document ->> 'alarmId' = 'null' OR document ->> 'alarmId' = '' ) ";
            }
        }
        String sql = " SELECT count(*) FROM DView8_Syslog " + filterStr;
        return count(sql, params);
    }

    /**
     * All logs in the list are passed together to the base class's batchUpdateById.
     */
    @Override
    public void updateSysLogs(List<SysLog> sysLog) {
        super.batchUpdateById(sysLog);
    }

    /**
     * num is unboxed, so it must not be null; its int value is handed to deleteAndNumberToRetain.
     */
    @Override
    public void deleteSysLogs(Integer num) {
        this.deleteAndNumberToRetain(num.intValue());
    }

    /**
     * Counts every row of the table with no filter.
     */
    @Override
    public long countSyslogs() {
        return this.count();
    }

    /**
     * Selects logs whose id matches, case-insensitively through ~*, the pattern 000000- at the
     * start and -000000 at the end, then deletes them one by one by id. The SQL has no
     * placeholders, so the executeQuery overload without parameters is used.
     */
    @Override
    public void removeMigrationData() {
        String sql = " SELECT document FROM DView8_Syslog  WHERE document ->> 'id' ~* '^000000-.*?-000000$'";
        List l = new ArrayList<>();
        List<SysLog> sysLogs = executeQuery(l, sql);
        for (SysLog syslog : sysLogs) {
            super.deleteById(syslog.getId());
        }
    }
}
