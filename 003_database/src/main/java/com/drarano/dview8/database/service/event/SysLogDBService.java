/*
 * Stores syslog entries: single and batch add, paged searches with matching counts, alarm-linked
 * reads, per-device summaries, bulk updates and removals, and migration clean-up.
 */
package com.drarano.dview8.database.service.event;

import com.drarano.dview8.common.model.event.SysLog;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Storage operations for SysLog records.
 */
public interface SysLogDBService {

    SysLog queryById(String id);

    void addSysLog(SysLog sysLog);

    void addSysLogs(List<SysLog> sysLogs);

    SysLog queryLastTrapLog(String deviceId, String level);

    /**
     * Fourteen arguments: eight filters, a time range, paging, a sort map and an id list;
     * countSyslogEventByPage drops only pageNum, pageSize and orderBy.
     */
    List<SysLog> querySyslogEventByPage(String keyword, String deviceId, String deviceName, String level, String status, String type, Boolean handled, Boolean alarmed, Date startTime, Date endTime, Integer pageNum, Integer pageSize, Map<String, String> orderBy, List<String> ids);

    Long countSyslogEventByPage(String keyword, String deviceId, String deviceName, String level, String status, String type, Boolean handled, Boolean alarmed, Date startTime, Date endTime, List<String> ids);

    List<SysLog> querySyslogEventByAlarmId(String alarmId, Integer pageNum, Integer pageSize, Map<String, String> orderBy);

    Long countSyslogEventByAlarmId(String alarmId);

    List<SysLog> queryNoAlarmByDevice(String ownerId, String deviceId, String deviceName, String level, Date time, Integer pageNum, Integer pageSize, Map<String, String> orderBy);

    Long countNoAlarmByDevice(String ownerId, String deviceId, String deviceName, String level, Date time);

    void modifyByAlarmIdAndUserId(String alarmId, String userId);

    void modifyByDeviceIdsAndUserId(List<String> ids, String userId);

    /**
     * Levels come last as String varargs, so a call may pass none, one or many.
     */
    List<SysLog> querySyslogEvent(List<String> deviceIds, Date startTime, Date endTime, String... levels);

    /**
     * Returns a map from String keys to Long values rather than records.
     */
    Map<String, Long> countSyslogEvent(List<String> deviceIds, Date startTime, Date endTime);

    long removeByDeviceIds(List<String> deviceIds);

    /**
     * Paged and sorted; countByDeviceIds takes the same filters and returns a primitive long.
     */
    List<SysLog> queryPageByDeviceIds(List<String> deviceIds, List<String> levels, Boolean handled, Date startTime, Date endTime, Integer pageNum, Integer pageSize, Map<String, String> orderBy);

    long countByDeviceIds(List<String> deviceIds, List<String> levels, Boolean handled, Date startTime, Date endTime);

    void modifySysLogs(List<SysLog> syslogEvents);

    /**
     * Takes a single Integer, unlike the list-based removals.
     */
    void removeSyslogs(Integer id);

    long countSyslogs();

    void removeMigrationData();

    void dropData();
}
