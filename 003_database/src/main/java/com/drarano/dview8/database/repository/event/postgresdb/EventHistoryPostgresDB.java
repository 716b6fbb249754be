/*
 * Stores and queries event history in the PostgreSQL table DView8_EventHistory, where each row
 * holds a JSON document. Inserts, deletes and lookups by id hand straight off to the inherited
 * base-class methods. Each query method collects its non-empty arguments into a map of {field,
 * operator} to value, and SqlConditionBuilder turns that map into a WHERE clause and positional
 * parameters. Listing queries then append newest-first ordering by archiveTime with paging and run
 * through executeQuery. Count queries run the same WHERE clause through count. Select and count
 * methods come in pairs with identical filters, so a page and its total agree only while each pair
 * stays in step.
 */
package com.drarano.dview8.database.repository.event.postgresdb;

import com.drarano.dview8.common.model.event.EventHistory;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.event.EventHistoryPersistence;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class EventHistoryPostgresDB extends DViewPersistencePostgresDB<EventHistory, String> implements EventHistoryPersistence {

    @Override
    public void insertEventHistory(EventHistory eventHistory) {
        super.insert(eventHistory);
    }

    @Override
    public void insertMatchEventHistory(List<EventHistory> eventHistoryList) {
        // Bulk insert and the id-based operations below add no logic of their own beyond calling
        // the inherited methods.
        super.batchInsert(eventHistoryList);
    }

    @Override
    public void deleteEventHistoryByid(String cnid) {
        super.deleteById(cnid);
    }

    @Override
    public void deleteMatchEventHistory(List<String> cnids) {
        super.deleteAll(cnids);

    }

    @Override
    public EventHistory selectEventHistoryByid(String cnid) {
        return super.selectById(cnid);

    }

    @Override
    public List<EventHistory> selectEventHistoryBy(List<String> deviceIds, List<String> deviceTemplateIds, String keyword, String level, Date startTime, Date endTime, Integer page, Integer pageSize) {
        // 查询条件
        Map<String[], Object> filters = new HashMap<String[], Object>();
        // A filter is added only when Utils.isEmpty reports its argument non-empty. A skipped
        // argument leaves that field unrestricted, so with every argument empty the query returns
        // all history, only paged.
        if (Utils.isEmpty(level) == false) {
            filters.put(new String[]{"level", "equal"}, level);
        }
        if (Utils.isEmpty(deviceIds) == false) {
            // The whole list is the value of an "in" condition, so deviceId may match any of its
            // entries.
            filters.put(new String[]{"deviceId", "in"}, deviceIds);
        }
        if (Utils.isEmpty(deviceTemplateIds) == false) {
            filters.put(new String[]{"templateId", "in"}, deviceTemplateIds);
        }
        if (Utils.isEmpty(keyword) == false) {
            // The keyword goes to the builder's "regex" operator on message as is; this method
            // escapes no pattern characters.
            filters.put(new String[]{"message", "regex"}, keyword);

        }
        // Dates become ISO-8601 strings with milliseconds and a colon offset (XXX), written in the
        // JVM default time zone, so the bounds compared with archiveTime are strings. The
        // formatter is local to each call, so no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        if (startTime != null) {
            String startTimeStr = isoFormat.format(startTime);
            // Each condition gets a new String[] key, and arrays hash by identity. So
            // {archiveTime, greaterEqual} and {archiveTime, lessEqual} both stay in the map even
            // though the field repeats.
            filters.put(new String[]{"archiveTime", "greaterEqual"}, startTimeStr);

        }
        if (endTime != null) {
            String endTimeStr = isoFormat.format(endTime);
            filters.put(new String[]{"archiveTime", "lessEqual"}, endTimeStr);
        }

        // 将条件拼接为完整的sql
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(filters);
        String whereClause = conditionBuilder.getWhereClause();
        // The parameter order must line up with the placeholders in whereClause, and both come
        // from this one builder, so keep them together.
        Object[] queryParams = conditionBuilder.getParameters();

        // 指定按照降序来排序
        Map<String, String> sort = new HashMap<>();
        sort.put("archiveTime", "DESC");
        // Results come newest first, and this suffix combines that ordering with page and
        // pageSize.
        String orderByClause = this.sqlSortString(sort, page, pageSize);

        // 执行查询操作
        String sql = " SELECT document FROM DView8_EventHistory " + whereClause + orderByClause;
        List<EventHistory> result = new ArrayList<>();
        // executeQuery fills and returns the list passed in, and the returned reference is the one
        // used.
        result = this.executeQuery(result, sql, queryParams);

        return result;
    }

    @Override
    public List<EventHistory> selectEventHistoryPageByAlarm(String alarmId, Integer page, Integer pageSize) {
        // 查询条件
        Map<String[], Object> filters = new HashMap<String[], Object>();
        if (Utils.isEmpty(alarmId) == false) {
            // With an empty alarmId no filter is added, so the page covers all event history
            // rather than none.
            filters.put(new String[]{"alarmId", "equal"}, alarmId);
        }

        // 将条件拼接为完整的sql
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(filters);
        String whereClause = conditionBuilder.getWhereClause();
        Object[] queryParams = conditionBuilder.getParameters();

        // 指定按照降序来排序
        Map<String, String> sort = new HashMap<>();
        sort.put("archiveTime", "DESC");
        String orderByClause = this.sqlSortString(sort, page, pageSize);

        // 执行查询操作
        String sql = " SELECT document FROM DView8_EventHistory " + whereClause + orderByClause;
        List<EventHistory> result = new ArrayList<>();
        result = this.executeQuery(result, sql, queryParams);

        return result;
    }

    @Override
    public Long countEventHistoryByAlarm(String alarmId) {
        // 查询条件
        Map<String[], Object> filters = new HashMap<String[], Object>();
        // The filter matches selectEventHistoryPageByAlarm so the total fits its pages; an empty
        // alarmId counts every row.
        if (Utils.isEmpty(alarmId) == false) {
            filters.put(new String[]{"alarmId", "equal"}, alarmId);
        }

        // 将条件拼接为完整的sql
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(filters);
        String whereClause = conditionBuilder.getWhereClause();
        Object[] queryParams = conditionBuilder.getParameters();

        // A count needs no ordering or paging, only the same WHERE clause.
        String sql = " SELECT count(*) FROM DView8_EventHistory " + whereClause;

        // 执行查询操作
        return this.count(sql, queryParams);
    }

    @Override
    public List<EventHistory> selectNoAlarmByDevice(String deviceId, String level, String type, String keyword, Date endTime,
                                                    Integer page, Integer pageSize) {
        // 查询条件
        Map<String[], Object> filters = new HashMap<String[], Object>();
        if (Utils.isEmpty(deviceId) == false) {
            filters.put(new String[]{"deviceId", "equal"}, deviceId);
        }
        if (Utils.isEmpty(level) == false) {
            filters.put(new String[]{"level", "equal"}, level);
        }
        if (Utils.isEmpty(type) == false) {
            filters.put(new String[]{"monitorType", "equal"}, type);
        }
        if (Utils.isEmpty(keyword) == false) {
            filters.put(new String[]{"message", "regex"}, keyword);
        }
        // Only an upper bound on archiveTime applies here, since this query takes no start time.
        if (endTime != null) {
            SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
            filters.put(new String[]{"archiveTime", "lessEqual"}, isoFormat.format(endTime));
        }

        // 将条件拼接为完整的sql
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(filters);
        String whereClause = conditionBuilder.getWhereClause();
        Object[] queryParams = conditionBuilder.getParameters();

        String appendSql;
        // The no-alarm condition is added as raw SQL after the builder's clause, so its joining
        // word depends on the filters. It is AND when at least one filter was added and WHERE when
        // the map is empty. This assumes the builder writes a WHERE clause only when filters
        // exist.
        if (filters.size() > 0) {
            // "??" is the PostgreSQL JDBC escape for the jsonb "?" key-exists operator, so the
            // driver does not read it as a parameter placeholder. The other two tests accept an
            // alarmId whose text value is null or empty.
            appendSql = " AND (document ?? 'alarmId' = 'false' OR  document ->> 'alarmId' IS NULL OR  document ->> 'alarmId' = '' ) ";
        } else {
            appendSql = " WHERE (document ?? 'alarmId' = 'false' OR  document ->> 'alarmId' IS NULL OR  document ->> 'alarmId' = '' ) ";
        }

        // 指定按照降序来排序
        Map<String, String> sort = new HashMap<>();
        sort.put("archiveTime", "DESC");
        String orderByClause = this.sqlSortString(sort, page, pageSize);

        // 执行查询操作
        String sql = " SELECT document FROM DView8_EventHistory " + whereClause + appendSql + orderByClause;
        List<EventHistory> result = new ArrayList<>();
        result = this.executeQuery(result, sql, queryParams);

        return result;
    }

    @Override
    public Long countNoAlarmByDevice(String deviceId, String level, String type, String keyword, Date endTime) {
        // 查询条件
        Map<String[], Object> filters = new HashMap<String[], Object>();
        // These filters and the appended condition must stay the same as in selectNoAlarmByDevice,
        // or its totals and pages will disagree.
        if (Utils.isEmpty(deviceId) == false) {
            filters.put(new String[]{"deviceId", "equal"}, deviceId);
        }
        if (Utils.isEmpty(level) == false) {
            filters.put(new String[]{"level", "equal"}, level);
        }
        if (Utils.isEmpty(type) == false) {
            filters.put(new String[]{"monitorType", "equal"}, type);
        }
        if (Utils.isEmpty(keyword) == false) {
            filters.put(new String[]{"message", "regex"}, keyword);
        }
        if (endTime != null) {
            SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
            filters.put(new String[]{"archiveTime", "lessEqual"}, isoFormat.format(endTime));
        }

        // 将条件拼接为完整的sql
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(filters);
        String whereClause = conditionBuilder.getWhereClause();
        Object[] queryParams = conditionBuilder.getParameters();

        String appendSql;
        if (filters.size() > 0) {
            appendSql = " AND (document ?? 'alarmId' = 'false' OR  document ->> 'alarmId' IS NULL OR  document ->> 'alarmId' = '' ) ";
        } else {
            appendSql = " WHERE (document ?? 'alarmId' = 'false' OR  document ->> 'alarmId' IS NULL OR  document ->> 'alarmId' = '' ) ";
        }

        // 指定按照降序来排序
        Map<String, String> sort = new HashMap<>();
        sort.put("archiveTime", "DESC");
        String orderByClause = this.sqlSortString(sort, null, null);

        // The count uses whereClause plus the same no-alarm condition, without any ordering.
        String sql = " SELECT count(*) FROM DView8_EventHistory " + whereClause + appendSql;

        // 执行查询操作
        return this.count(sql, queryParams);
    }

    /**
     * 分页查询历史告警信息（包含历史事件和历史告警）
     */
    @Override
    public List<EventHistory> selectEventHistoryByPage(String type, String deviceName,
                                                       String deviceIP, String siteId, String networkId,
                                                       String message, String level, String deviceType,
                                                       Boolean isAlarm, Date startTime, Date endTime,
                                                       Integer page, Integer pageSize) {
        // 查询条件
        Map<String[], Object> filters = new HashMap<String[], Object>();
        // deviceName and deviceIp use exact equality while message uses regex, and deviceType is
        // matched against the document's deviceCategory field.
        if (Utils.isEmpty(type) == false) {
            filters.put(new String[]{"monitorType", "equal"}, type);
        }
        if (Utils.isEmpty(level) == false) {
            filters.put(new String[]{"level", "equal"}, level);
        }
        if (Utils.isEmpty(deviceName) == false) {
            filters.put(new String[]{"deviceName", "equal"}, deviceName);
        }
        if (Utils.isEmpty(deviceIP) == false) {
            filters.put(new String[]{"deviceIp", "equal"}, deviceIP);

        }
        if (Utils.isEmpty(siteId) == false) {
            filters.put(new String[]{"siteId", "equal"}, siteId);
        }
        if (Utils.isEmpty(networkId) == false) {
            filters.put(new String[]{"networkId", "equal"}, networkId);
        }
        if (Utils.isEmpty(message) == false) {
            filters.put(new String[]{"message", "regex"}, message);
        }
        if (Utils.isEmpty(deviceType) == false) {
            filters.put(new String[]{"deviceCategory", "equal"}, deviceType);
        }
        // Only null skips this filter. False is still added, so the builder always gets the
        // Boolean itself as the value of an "exists" condition on alarmId.
        if (isAlarm != null) {
            filters.put(new String[]{"alarmId", "exists"}, isAlarm);
        }
        // Start and end bounds are each optional, so giving only one leaves the range open on the
        // other side.
        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        if (startTime != null) {
            filters.put(new String[]{"archiveTime", "greaterEqual"}, isoFormat.format(startTime));
        }
        if (endTime != null) {
            filters.put(new String[]{"archiveTime", "lessEqual"}, isoFormat.format(endTime));
        }

        // 将条件拼接为完整的sql
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(filters);
        String whereClause = conditionBuilder.getWhereClause();
        Object[] queryParams = conditionBuilder.getParameters();

        // 指定按照降序来排序
        Map<String, String> sort = new HashMap<>();
        sort.put("archiveTime", "DESC");
        String orderByClause = this.sqlSortString(sort, page, pageSize);

        // 执行查询操作
        String sql = " SELECT document FROM DView8_EventHistory " + whereClause + orderByClause;
        List<EventHistory> result = new ArrayList<>();
        result = this.executeQuery(result, sql, queryParams);

        return result;
    }

    /**
     * 查询历史告警信息为了获取总数（包含历史事件和历史告警）
     */
    @Override
    public Long countEventHistoryByPage(String type, String deviceName,
                                        String deviceIP, String siteId, String networkId,
                                        String message, String level, String deviceType,
                                        Boolean isAlarm, Date startTime, Date endTime) {
        // 查询条件
        Map<String[], Object> filters = new HashMap<String[], Object>();
        // The filters are the same as in selectEventHistoryByPage, without paging, so this total
        // spans all of its pages; a change to one method must be copied to the other.
        if (Utils.isEmpty(type) == false) {
            filters.put(new String[]{"monitorType", "equal"}, type);
        }
        if (Utils.isEmpty(level) == false) {
            filters.put(new String[]{"level", "equal"}, level);
        }
        if (Utils.isEmpty(deviceName) == false) {
            filters.put(new String[]{"deviceName", "equal"}, deviceName);
        }
        if (Utils.isEmpty(deviceIP) == false) {
            filters.put(new String[]{"deviceIp", "equal"}, deviceIP);

        }
        if (Utils.isEmpty(siteId) == false) {
            filters.put(new String[]{"siteId", "equal"}, siteId);
        }
        if (Utils.isEmpty(networkId) == false) {
            filters.put(new String[]{"networkId", "equal"}, networkId);
        }
        if (Utils.isEmpty(message) == false) {
            filters.put(new String[]{"message", "regex"}, message);
        }
        if (Utils.isEmpty(deviceType) == false) {
            filters.put(new String[]{"deviceCategory", "equal"}, deviceType);
        }
        if (isAlarm != null) {
            filters.put(new String[]{"alarmId", "exists"}, isAlarm);
        }
        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        if (startTime != null) {
            filters.put(new String[]{"archiveTime", "greaterEqual"}, isoFormat.format(startTime));
        }
        if (endTime != null) {
            filters.put(new String[]{"archiveTime", "lessEqual"}, isoFormat.format(endTime));
        }

        // 将条件拼接为完整的sql
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(filters);
        String whereClause = conditionBuilder.getWhereClause();
        Object[] queryParams = conditionBuilder.getParameters();

        String sql = " SELECT count(*) FROM DView8_EventHistory " + whereClause;

        // 执行查询操作
        return this.count(sql, queryParams);
    }

    /**
     * 按级别统计历史事件总数
     */
    @Override
    public Long countEventHistoryByLevel(String level) {
        // 查询条件
        Map<String[], Object> filters = new HashMap<String[], Object>();
        // A null or empty level counts every row in the table.
        if (Utils.isEmpty(level) == false) {
            filters.put(new String[]{"level", "equal"}, level);
        }

        // 将条件拼接为完整的sql
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(filters);
        String whereClause = conditionBuilder.getWhereClause();
        Object[] queryParams = conditionBuilder.getParameters();

        String sql = " SELECT count(*) FROM DView8_EventHistory " + whereClause;

        // 执行查询操作
        return this.count(sql, queryParams);
    }
}
