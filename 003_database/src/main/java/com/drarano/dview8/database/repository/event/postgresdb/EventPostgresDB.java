/*
 * Answers the event repository's queries by building SQL over the EVENTS derived table, which
 * unfolds the events array of each active and archived alarm into one JSON document per event.
 * Every filtering method follows the same path. It collects conditions in a map, lets
 * SqlConditionBuilder render the WHERE text and its parameters, and appends any fixed SQL fragment
 * plus optional ordering and paging from sqlSortString. It then hands the statement to the
 * inherited executeQuery or count. Date filters are sent as formatted text and compared with the
 * updateTime text built inside EVENTS. Deletes and updates go through inherited helpers, by id, by
 * condition map or by a map of new values.
 */
package com.drarano.dview8.database.repository.event.postgresdb;

import com.drarano.dview8.common.model.event.Event;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.event.EventPersistence;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Spring bean that reads the Event documents kept inside the alarm and alarm history documents
 * (EVENTS) and writes the "event" table. Each query builds a map
 * from a {field, operator} pair to a value. SqlConditionBuilder turns that map into a WHERE clause
 * plus positional parameters. A filter argument that is null or empty adds no entry, so it does
 * not narrow the result.
 */
@Component
public class EventPostgresDB extends DViewPersistencePostgresDB<Event, String> implements EventPersistence {

  /**
   * One row per event of an active or archived alarm: the event's document with its alarm's id,
   * device, template, type and port, its own time as updateTime (text like the stored dates), and
   * the device's network, name, address and type, under the field names the queries filter on.
   */
  private static final String EVENTS = "(SELECT e.value || jsonb_build_object('alarmId', a.id,"
      + " 'deviceId', a.document -> 'deviceId', 'templateInstanceId', a.document -> 'templateId',"
      + " 'type', a.document -> 'categoryId', 'index', a.document -> 'ifIndex',"
      + " 'handlerId', a.document -> 'handlerId', 'archiveTime', a.document -> 'archiveTime',"
      + " 'updateTime', replace(to_char(to_timestamp((e.value ->> 'updateTimestamp')::bigint / 1000.0),"
      + " 'YYYY-MM-DD\"T\"HH24:MI:SS.MSTZH:TZM'), '+00:00', 'Z'), 'networkId', d.document -> 'networkId',"
      + " 'deviceName', d.document -> 'sysName', 'deviceIp', d.document -> 'ipAddr',"
      + " 'deviceCategory', d.document -> 'deviceType') AS document"
      + " FROM (SELECT id, document FROM DView8_Alarm UNION ALL SELECT id, document FROM DView8_AlarmHistory) a"
      + " CROSS JOIN jsonb_array_elements(a.document -> 'events') e"
      + " LEFT JOIN DView8_Device d ON d.id = a.document ->> 'deviceId') event";

  /**
   * Returns one page of events for a device, with optional template instance ids, levels and an
   * inclusive time window, ordered and paged by sqlSortString. selectHistoryEventCount takes the
   * same filters, so its count is the total behind these pages.
   */
  @Override
  public List<Event> selectByPage(String deviceId,
      List<String> templateInstanceIds,
      List<String> levels,
      Date startTime,
      Date endTime,
      Integer pageNo,
      Integer pageSize,
      Map<String, String> sorts) {
    // SimpleDateFormat is not thread-safe, so each call builds its own instead of sharing one in
    // this singleton bean. The pattern yields a time ending like ".250+08:00", or ".250Z" when the
    // default time zone has zero offset, which matches the shape EVENTS gives updateTime.
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    // Keys are arrays, which HashMap compares by identity, so each put adds a new entry; that is
    // how the two updateTime bounds can sit side by side. The iteration order of such keys is not
    // fixed.
    Map<String[], Object> map = new HashMap<>();
    if (!Utils.isEmpty(deviceId)) {
      map.put(new String[]{"deviceId", "equal"}, deviceId);
    }
    if (!Utils.isEmpty(templateInstanceIds)) {
      map.put(new String[]{"templateInstanceId", "in"}, templateInstanceIds);
    }
    if (!Utils.isEmpty(levels)) {
      map.put(new String[]{"level", "in"}, levels);
    }
    // Bounds are inclusive and compared as text, not as timestamps, so both sides must share the
    // pattern and offset form for the order to hold. At zero offset EVENTS replaces '+00:00' with
    // 'Z', just as this pattern writes Z.
    if (startTime != null) {
      map.put(new String[]{"updateTime", "greaterEqual"},
          simpleDateFormat.format(startTime));
    }
    if (endTime != null) {
      map.put(new String[]{"updateTime", "lessEqual"},
          simpleDateFormat.format(endTime));
    }
    SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
    sqlConditionBuilder.addConditions(map);
    String whereClause = sqlConditionBuilder.getWhereClause();
    Object[] parameters = sqlConditionBuilder.getParameters();
    // The inherited sqlSortString turns the sort map and page numbers into the ORDER BY and paging
    // tail, which is appended straight after the WHERE text.
    String orderByClause = sqlSortString(sorts, pageNo, pageSize);
    // The FROM target is the EVENTS subquery aliased event, so every filter runs against the
    // document column it builds rather than against stored rows.
    String sql =
        " SELECT " + "document " + "FROM " + EVENTS + " " + whereClause + orderByClause;
    List<Event> events = new ArrayList<>();
    events = executeQuery(events, sql, parameters);
    return events;
  }

  /**
   * Counts the rows selectByPage would page through, using identical filter rules but no ordering
   * or paging.
   */
  @Override
  public Long selectHistoryEventCount(String deviceId,
      List<String> templateInstanceIds,
      List<String> levels,
      Date startTime,
      Date endTime) {
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    Map<String[], Object> map = new HashMap<>();
    if (!Utils.isEmpty(deviceId)) {
      map.put(new String[]{"deviceId", "equal"}, deviceId);
    }
    if (!Utils.isEmpty(templateInstanceIds)) {
      map.put(new String[]{"templateInstanceId", "in"}, templateInstanceIds);
    }
    if (!Utils.isEmpty(levels)) {
      map.put(new String[]{"level", "in"}, levels);
    }
    if (startTime != null) {
      map.put(new String[]{"updateTime", "greaterEqual"},
          simpleDateFormat.format(startTime));
    }
    if (endTime != null) {
      map.put(new String[]{"updateTime", "lessEqual"},
          simpleDateFormat.format(endTime));
    }
    SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
    sqlConditionBuilder.addConditions(map);
    String whereClause = sqlConditionBuilder.getWhereClause();
    Object[] parameters = sqlConditionBuilder.getParameters();
    String sql = " SELECT " + "count(*) " + "FROM " + EVENTS + " " + whereClause;
    return count(sql, parameters);
  }

  @Override
  public List<Map<String, Object>> countTemplateByDeviceId(String deviceId) {
	  return null;
  }

  /**
   * Counts a device's events at one level whose updateTime text equals the formatted start time.
   */
  @Override
  public Long countEventByStartTime(String deviceId, Date startTime, String level) {
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    Map<String[], Object> map = new HashMap<>();
    if (!Utils.isEmpty(deviceId)) {
      map.put(new String[] {"deviceId", "equal"}, deviceId);
    }
    if (!Utils.isEmpty(level)) {
      map.put(new String[] {"level", "equal"}, level);
    }
    // Unlike the range methods this uses equality, so a match needs the same millisecond and the
    // same offset text. A bound rendered as ".250+08:00" does not equal an updateTime written as
    // ".250Z", even at the same instant.
    if (startTime != null) {
      map.put(new String[] {"updateTime", "equal"}, simpleDateFormat.format(startTime));
    }
    SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
    sqlConditionBuilder.addConditions(map);
    String whereClause = sqlConditionBuilder.getWhereClause();
    Object[] parameters = sqlConditionBuilder.getParameters();
    String sql = " SELECT " + "count(*) " + "FROM " + EVENTS + " " + whereClause;
    return count(sql, parameters);
  }

  /**
   * Returns all matching events for a device and level in an inclusive window, with no ORDER BY or
   * paging, so the whole result is loaded at once in whatever order the database returns.
   */
  @Override
  public List<Event> queryEventByConditon(String deviceId, Date startTime, Date endTime, String level) {
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    Map<String[], Object> map = new HashMap<>();
    if (!Utils.isEmpty(deviceId)) {
      map.put(new String[] {"deviceId", "equal"}, deviceId);
    }
    if (!Utils.isEmpty(level)) {
      map.put(new String[] {"level", "equal"}, level);
    }
    if (startTime != null) {
      map.put(new String[] {"updateTime", "greaterEqual"},
              simpleDateFormat.format(startTime));
    }
    if (endTime != null) {
      map.put(new String[] {"updateTime", "lessEqual"},
              simpleDateFormat.format(endTime));
    }
    SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
    sqlConditionBuilder.addConditions(map);
    String whereClause = sqlConditionBuilder.getWhereClause();
    Object[] parameters = sqlConditionBuilder.getParameters();
    String sql = " SELECT " + "document " + "FROM " + EVENTS + " " + whereClause;
    List<Event> events = new ArrayList<>();
    events = executeQuery(events, sql, parameters);
    return events;
  }

  /**
   * Counts events by device, level and network list; there is no time filter here.
   */
  @Override
  public Long countHistoryEventcByLevel(String deviceId, String level, List<String> networkIds) {
    Map<String[], Object> map = new HashMap<>();
    if (!Utils.isEmpty(deviceId)) {
      map.put(new String[] {"deviceId", "equal"}, deviceId);
    }
    // Only null skips the network filter; an empty list still adds an "in" condition, unlike the
    // Utils.isEmpty checks around it.
    if (networkIds != null) {
      map.put(new String[] {"networkId", "in"}, networkIds);
    }
    if (!Utils.isEmpty(level)) {
      map.put(new String[] {"level", "equal"}, level);
    }
    SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
    sqlConditionBuilder.addConditions(map);
    String whereClause = sqlConditionBuilder.getWhereClause();
    Object[] parameters = sqlConditionBuilder.getParameters();
    String sql = " SELECT " + "count(*) " + "FROM " + EVENTS + " " + whereClause;
    return count(sql, parameters);
  }

  /**
   * Counts the events of one template instance, optionally narrowed to a device.
   */
  @Override
  public Long countHistoryEventcByTemplateInstanceId(String deviceId, String templateInstanceId) {
    Map<String[], Object> map = new HashMap<>();
    if (!Utils.isEmpty(deviceId)) {
      map.put(new String[] {"deviceId", "equal"}, deviceId);
    }
    if (!Utils.isEmpty(templateInstanceId)) {
      map.put(new String[] {"templateInstanceId", "equal"}, templateInstanceId);
    }
    SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
    sqlConditionBuilder.addConditions(map);
    String whereClause = sqlConditionBuilder.getWhereClause();
    Object[] parameters = sqlConditionBuilder.getParameters();
    String sql = " SELECT " + "count(*) " + "FROM " + EVENTS + " " + whereClause;
    return count(sql, parameters);
  }

  /**
   * Pages through the events of one alarm using the caller's sort map.
   */
  @Override
  public List<Event> selectPageByAlarmId(String alarmId, Integer pageNo, Integer pageSize, Map<String, String> sorts) {
    Map<String[], Object> map = new HashMap<>();
    // With a null or empty id no condition is added, so the page is drawn from every event of
    // every alarm.
    if (!Utils.isEmpty(alarmId)) {
      map.put(new String[] {"alarmId", "equal"}, alarmId);
    }
    SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
    sqlConditionBuilder.addConditions(map);
    String whereClause = sqlConditionBuilder.getWhereClause();
    Object[] parameters = sqlConditionBuilder.getParameters();
    String orderByClause = sqlSortString(sorts, pageNo, pageSize);
    String sql =
            " SELECT " + "document " + "FROM " + EVENTS + " " + whereClause + orderByClause;
    List<Event> events = new ArrayList<>();
    events = executeQuery(events, sql, parameters);
    return events;
  }

  /**
   * Returns every event of one alarm, unordered. The empty-id rule of selectPageByAlarmId applies,
   * so a null or empty id gives all events.
   */
  @Override
  public List<Event> selectByAlarmId(String alarmId) {
    Map<String[], Object> map = new HashMap<>();
    if (!Utils.isEmpty(alarmId)) {
      map.put(new String[] {"alarmId", "equal"}, alarmId);
    }
    SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
    sqlConditionBuilder.addConditions(map);
    String whereClause = sqlConditionBuilder.getWhereClause();
    Object[] parameters = sqlConditionBuilder.getParameters();
    String sql =
            " SELECT " + "document " + "FROM " + EVENTS + " " + whereClause;
    List<Event> events = new ArrayList<>();
    events = executeQuery(events, sql, parameters);
    return events;
  }

  /**
   * Removes an alarm's events by passing an alarmId condition to the inherited delete; a null or
   * empty id passes an empty map.
   */
  @Override
  public void removeByAlarmId(String alarmId) {
    Map<String[], Object> map = new HashMap<>();
    if (!Utils.isEmpty(alarmId)) {
      map.put(new String[] {"alarmId", "equal"}, alarmId);
    }
    delete(map);
  }

  /**
   * Delegates to the inherited delete by primary id.
   */
  @Override
  public void removeById(String id) {
    super.deleteById(id);
  }

  /**
   * Converts the event to a field map with the inherited bean2Map and writes it over the row with
   * the event's id, so event.getId() must be set.
   */
  @Override
  public void updateEvent(Event event) {
    Map<String, Object> map = super.bean2Map(event);
    super.updateById(event.getId(),map);
  }

  /**
   * Returns up to limit events whose alarmId text is 'null', oldest updateTime first.
   */
  @Override
  public List<Event> queryUnhandleEvents(Integer limit) {
    List<Event> events = new ArrayList<>();
    // Sorting on the updateTime text follows time order only while all values share one offset
    // form. The single placeholder is bound to limit.
    String sql =
            " SELECT " + "document " + "FROM " + EVENTS + " "
                    + " WHERE document ->> 'alarmId' = 'null' "
                    + " ORDER BY document ->> 'updateTime' ASC "
                    + " LIMIT ?";
    events = executeQuery(events, sql, limit);
    return events;
  }

  /**
   * Counts the events of one alarm; a null or empty id adds no condition and counts every event.
   */
  @Override
  public Long countByAlarmId(String alarmId) {
    Map<String[], Object> map = new HashMap<>();
    if (!Utils.isEmpty(alarmId)) {
      map.put(new String[]{"alarmId", "equal"}, alarmId);
    }
    SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
    sqlConditionBuilder.addConditions(map);
    String whereClause = sqlConditionBuilder.getWhereClause();
    Object[] parameters = sqlConditionBuilder.getParameters();
    String sql = " SELECT " + "count(*) " + "FROM " + EVENTS + " " + whereClause;
    return count(sql, parameters);
  }

  /**
   * Serves the filtered, paged event list, and countEventByPage mirrors its filters for the total.
   * Fields put with the "regex" operator are passed to the builder as patterns, and the rest as
   * equality tests.
   */
  @Override
  public List<Event> selectEventByPage(String type, String monitorType, String deviceName,
      String deviceIp, String siteId, String networkId,
      String message, String level, String deviceCategory, Boolean noAlarm, Date startTime,
      Date endTime, Integer pageNo, Integer pageSize,
      Map<String, String> sorts, List<String> networkIds) {
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    Map<String[], Object> map = new HashMap<>();
    // The allowed-network list applies only when no single networkId is given, and a given
    // networkId replaces it with an equality test. Example: networkIds [n1, n2] with networkId n3
    // yields only networkId = n3, so n3 is searched whether or not it is in the list.
    if (networkIds != null) {
      if (Utils.isEmpty(networkId)) {
        map.put(new String[]{"networkId", "in"}, networkIds);
      }
    }
    if (!Utils.isEmpty(type)) {
      map.put(new String[]{"type", "regex"}, type);
    }
    if (!Utils.isEmpty(monitorType)) {
      map.put(new String[]{"monitorType", "regex"}, monitorType);
    }
    if (!Utils.isEmpty(deviceName)) {
      map.put(new String[]{"deviceName", "regex"}, deviceName);
    }
    if (!Utils.isEmpty(deviceIp)) {
      map.put(new String[]{"deviceIp", "regex"}, deviceIp);
    }
    if (!Utils.isEmpty(siteId)) {
      map.put(new String[]{"siteId", "equal"}, siteId);
    }
    if (!Utils.isEmpty(networkId)) {
      map.put(new String[]{"networkId", "equal"}, networkId);
    }
    if (!Utils.isEmpty(message)) {
      map.put(new String[]{"message", "regex"}, message);
    }
    if (!Utils.isEmpty(level)) {
      map.put(new String[]{"level", "equal"}, level);
    }
    if (!Utils.isEmpty(deviceCategory)) {
      map.put(new String[]{"deviceCategory", "equal"}, deviceCategory);
    }
    if (startTime != null) {
      map.put(new String[]{"updateTime", "greaterEqual"},
          simpleDateFormat.format(startTime));
    }
    if (endTime != null) {
      map.put(new String[]{"updateTime", "lessEqual"},
          simpleDateFormat.format(endTime));
    }
    SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
    sqlConditionBuilder.addConditions(map);
    String whereClause = sqlConditionBuilder.getWhereClause();
    Object[] parameters = sqlConditionBuilder.getParameters();
    // The noAlarm test is appended as raw SQL after the builder's output and adds no placeholder,
    // so the parameter array stays in step with the clause.
    if (noAlarm != null) {
      // The keyword depends on whether the map got any entry. With none, the fragment opens the
      // WHERE; otherwise it is joined with AND.
      if (map.size() == 0) {
        whereClause += "WHERE";
      } else {
        whereClause += "AND";
      }
      // True keeps events whose alarmId text is 'null'; false keeps those where alarmId is missing
      // or has that text.
      if (noAlarm) {
        whereClause += " document ->> 'alarmId' = 'null' ";
      } else {
        whereClause += " (document -> 'alarmId' IS NULL OR  document ->> 'alarmId' = 'null') ";
      }
    }
    String orderByClause = sqlSortString(sorts, pageNo, pageSize);
    String sql =
        " SELECT " + "document " + "FROM " + EVENTS + " " + whereClause + orderByClause;
    List<Event> events = new ArrayList<>();
    events = executeQuery(events, sql, parameters);
    return events;
  }

  /**
   * Builds the same filters as selectEventByPage and counts them without ordering or paging. Keep
   * the two in step when a filter changes.
   */
  @Override
  public Long countEventByPage(String type, String monitorType, String deviceName, String deviceIp,
      String siteId,
      String networkId, String message, String level, String deviceCategory, Boolean noAlarm,
      Date startTime, Date endTime, List<String> networkIds) {
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    Map<String[], Object> map = new HashMap<>();
    if (networkIds != null) {
      if (Utils.isEmpty(networkId)) {
        map.put(new String[]{"networkId", "in"}, networkIds);
      }
    }
    if (!Utils.isEmpty(type)) {
      map.put(new String[]{"type", "regex"}, type);
    }
    if (!Utils.isEmpty(monitorType)) {
      map.put(new String[]{"monitorType", "regex"}, monitorType);
    }
    if (!Utils.isEmpty(deviceName)) {
      map.put(new String[]{"deviceName", "regex"}, deviceName);
    }
    if (!Utils.isEmpty(deviceIp)) {
      map.put(new String[]{"deviceIp", "regex"}, deviceIp);
    }
    if (!Utils.isEmpty(siteId)) {
      map.put(new String[]{"siteId", "equal"}, siteId);
    }
    if (!Utils.isEmpty(networkId)) {
      map.put(new String[]{"networkId", "equal"}, networkId);
    }
    if (!Utils.isEmpty(message)) {
      map.put(new String[]{"message", "regex"}, message);
    }
    if (!Utils.isEmpty(level)) {
      map.put(new String[]{"level", "equal"}, level);
    }
    if (!Utils.isEmpty(deviceCategory)) {
      map.put(new String[]{"deviceCategory", "equal"}, deviceCategory);
    }
    if (startTime != null) {
      map.put(new String[]{"updateTime", "greaterEqual"},
          simpleDateFormat.format(startTime));
    }
    if (endTime != null) {
      map.put(new String[]{"updateTime", "lessEqual"},
          simpleDateFormat.format(endTime));
    }
    SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
    sqlConditionBuilder.addConditions(map);
    String whereClause = sqlConditionBuilder.getWhereClause();
    Object[] parameters = sqlConditionBuilder.getParameters();
    // Appends the same noAlarm fragment as selectEventByPage, chosen the same way.
    if (noAlarm != null) {
      if (map.size() == 0) {
        whereClause += "WHERE";
      } else {
        whereClause += "AND";
      }
      if (noAlarm) {
        whereClause += " document ->> 'alarmId' = 'null' ";
      } else {
        whereClause += " (document -> 'alarmId' IS NULL OR  document ->> 'alarmId' = 'null') ";
      }
    }
    String sql = " SELECT " + "count(*) " + "FROM " + EVENTS + " " + whereClause;
    return count(sql, parameters);
  }

  /**
   * Pages through a device's events that have no alarm, newest first. Optional filters are level,
   * monitor type, message pattern, port indexes and an inclusive end time, and caller sorting is
   * not accepted.
   */
  @Override
  public List<Event> selectNoAlarmByDevice(String deviceId, String level, String monitorType,
      String message, Date endTime, Integer pageNo, Integer pageSize,
      List<Integer> indexes) {
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    Map<String[], Object> map = new HashMap<>();
    if (!Utils.isEmpty(deviceId)) {
      map.put(new String[]{"deviceId", "equal"}, deviceId);
    }
    if (!Utils.isEmpty(level)) {
      map.put(new String[]{"level", "equal"}, level);
    }
    if (!Utils.isEmpty(monitorType)) {
      map.put(new String[]{"monitorType", "equal"}, monitorType);
    }
    if (!Utils.isEmpty(message)) {
      map.put(new String[]{"message", "regex"}, message);
    }
    // A null or empty index list adds no filter. Here, index is the alarm's ifIndex, which EVENTS
    // copies into each event document.
    if (indexes != null && !indexes.isEmpty()) {
      map.put(new String[]{"index", "in"}, indexes);
    }
    if (endTime != null) {
      map.put(new String[]{"updateTime", "lessEqual"},
          simpleDateFormat.format(endTime));
    }
    SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
    sqlConditionBuilder.addConditions(map);
    String whereClause = sqlConditionBuilder.getWhereClause();
    Object[] parameters = sqlConditionBuilder.getParameters();
    // The alarm-less test is always appended, so an event with alarmId missing, the text 'null' or
    // empty text counts as having no alarm. It adds no placeholder.
    if (map.size() == 0) {
      whereClause += "WHERE (document -> 'alarmId' IS NULL OR document ->> 'alarmId' = 'null' OR document ->> 'alarmId' = '' ) ";
    } else {
      whereClause += "AND (document -> 'alarmId' IS NULL OR document ->> 'alarmId' = 'null' OR document ->> 'alarmId' = '' ) ";
    }
    // Ordering is fixed to updateTime descending; only the page numbers come from the caller.
    Map<String, String> orderBy = new HashMap<>();
    orderBy.put("updateTime", "DESC");
    String orderByClause = sqlSortString(orderBy, pageNo, pageSize);
    String sql =
        " SELECT " + "document " + "FROM " + EVENTS + " " + whereClause + orderByClause;
    List<Event> events = new ArrayList<>();
    events = executeQuery(events, sql, parameters);
    return events;
  }

  /**
   * Counts the rows selectNoAlarmByDevice pages through, with the same filters and the same
   * appended alarm-less test.
   */
  @Override
  public Long countNoAlarmByDevice(String deviceId, String level, String monitorType, String message, Date endTime,
      List<Integer> indexes) {
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    Map<String[], Object> map = new HashMap<>();
    if (!Utils.isEmpty(deviceId)) {
      map.put(new String[]{"deviceId", "equal"}, deviceId);
    }
    if (!Utils.isEmpty(level)) {
      map.put(new String[]{"level", "equal"}, level);
    }
    if (!Utils.isEmpty(monitorType)) {
      map.put(new String[]{"monitorType", "equal"}, monitorType);
    }
    if (!Utils.isEmpty(message)) {
      map.put(new String[]{"message", "regex"}, message);
    }
    if (indexes != null && !indexes.isEmpty()) {
      map.put(new String[]{"index", "in"}, indexes);
    }
    if (endTime != null) {
      map.put(new String[]{"updateTime", "lessEqual"},
              simpleDateFormat.format(endTime));
    }
    SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
    sqlConditionBuilder.addConditions(map);
    String whereClause = sqlConditionBuilder.getWhereClause();
    Object[] parameters = sqlConditionBuilder.getParameters();
    if (map.size() == 0) {
      whereClause += "WHERE (document -> 'alarmId' IS NULL OR document ->> 'alarmId' = 'null' OR document ->> 'alarmId' = '' ) ";
    } else {
      whereClause += "AND (document -> 'alarmId' IS NULL OR document ->> 'alarmId' = 'null' OR document ->> 'alarmId' = '' ) ;";
    }
    String sql = " SELECT " + "count(*) " + "FROM " + EVENTS + " " + whereClause;
    return count(sql,parameters);
  }

  /**
   * Marks all events of one alarm as handled. Each gets handlerId set to the user and archiveTime
   * set to the current time, in the text pattern the date filters use.
   */
  @Override
  public void updateByAlarmIdAndUserId(String alarmId, String userId) {
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    Map<String[], Object> map = new HashMap<>();
    // The id is added without an emptiness check, unlike in the query methods.
    map.put(new String[]{"alarmId", "equal"}, alarmId);
    Map<String, Object> values = new HashMap<>();
    // A single new Date is formatted once, so every matched event receives the same archiveTime.
    values.put("archiveTime", simpleDateFormat.format(new Date()));
    values.put("handlerId", userId);
    super.updateMulti(map, values);
  }

  /**
   * Works like updateByAlarmIdAndUserId, but for every event of the listed devices; the list goes
   * straight into an "in" condition.
   */
  @Override
  public void updateByDeviceIdsAndUserId(List<String> deviceIds, String userId) {
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    Map<String[], Object> map = new HashMap<>();
    map.put(new String[]{"deviceId", "in"}, deviceIds);
    Map<String, Object> values = new HashMap<>();
    values.put("archiveTime", simpleDateFormat.format(new Date()));
    values.put("handlerId", userId);
    super.updateMulti(map, values);
  }

  /**
   * Returns the events of several alarms, unordered; the id list is passed to the builder as
   * given, with no emptiness check.
   */
  @Override
  public List<Event> selectByAlarmIds(List<String> alarmIds) {
    Map<String[], Object> map = new HashMap<>();
    map.put(new String[]{"alarmId", "in"}, alarmIds);
    SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
    sqlConditionBuilder.addConditions(map);
    String whereClause = sqlConditionBuilder.getWhereClause();
    Object[] parameters = sqlConditionBuilder.getParameters();
    String sql =
            " SELECT " + "document " + "FROM " + EVENTS + " " + whereClause;
    List<Event> events = new ArrayList<>();
    events = executeQuery(events, sql, parameters);
    return events;
  }

  /**
   * Returns events of any of the listed devices and levels in an inclusive window, unordered and
   * unpaged. An empty device or level list drops that filter.
   */
  @Override
  public List<Event> queryEventBy(List<String> deviceIds, List<String> levels,
      Date startTime, Date endTime) {
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    Map<String[], Object> map = new HashMap<>();
    if (!Utils.isEmpty(deviceIds)) {
      map.put(new String[] {"deviceId", "in"}, deviceIds);
    }
    if (!Utils.isEmpty(levels)) {
      map.put(new String[] {"level", "in"}, levels);
    }
    if (startTime != null) {
      map.put(new String[] {"updateTime", "greaterEqual"},
          simpleDateFormat.format(startTime));
    }
    if (endTime != null) {
      map.put(new String[] {"updateTime", "lessEqual"},
          simpleDateFormat.format(endTime));
    }
    SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
    sqlConditionBuilder.addConditions(map);
    String whereClause = sqlConditionBuilder.getWhereClause();
    Object[] parameters = sqlConditionBuilder.getParameters();
    String sql = " SELECT " + "document " + "FROM " + EVENTS + " " + whereClause;
    List<Event> events = new ArrayList<>();
    events = executeQuery(events, sql, parameters);
    return events;
  }

  /**
   * Returns up to limit events with neither an alarm nor a handler, newest updateTime first,
   * whereas queryUnhandleEvents starts from the oldest.
   */
  @Override
  public List<Event> selectUnhandleAndUnAlarmEvents(Integer limit) {
    List<Event> events = new ArrayList<Event>();
    // Both tests compare the text form of the field with 'null', and limit binds the only
    // placeholder.
    String sql =
            " SELECT " + "document " + "FROM " + EVENTS + " "
                    + " WHERE document ->> 'alarmId' = 'null' "
                    + " AND document ->> 'handlerId' = 'null' "
                    + " ORDER BY document ->> 'updateTime' DESC "
                    + " LIMIT ? ";
    events = executeQuery(events, sql, limit);
    return events;
  }

}
