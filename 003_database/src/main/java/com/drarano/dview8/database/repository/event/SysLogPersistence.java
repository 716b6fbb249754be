/*
 * Declares SysLog storage on top of DViewPersistenceRepository with SysLog and String type
 * arguments: single and batch inserts and updates, paged and counted searches, per-device
 * statistics, deletion by device ids and trimming by a number. Three paged selects, by page, by
 * alarm id and without alarm by device, each have a count with the same filters minus start, size
 * and order.
 */
package com.drarano.dview8.database.repository.event;

import com.drarano.dview8.common.model.event.SysLog;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Storage of SysLog documents.
 */
public interface SysLogPersistence extends DViewPersistenceRepository<SysLog, String> {

    SysLog querySysLog(String SysLogId);

    void addSysLog(SysLog log);

    void addSysLogs(List<SysLog> sysLogs);

    SysLog selectLastTrapLog(String deviceId, String templateId);

    /**
     * severitys, deviceNames, deviceIps and levels each arrive as a single String, while
     * userNetworks is a list.
     */
    List<SysLog> selectSyslogEventByPage(String severitys, String deviceNames, String deviceIps, String siteId, String networkId, String levels, Boolean processed, Boolean isKeyWord, Date startTime, Date endTime, Integer start, Integer size, Map<String, String> orderBy, List<String> userNetworks);

    Long countSyslogEventByPage(String severitys, String deviceNames, String deviceIps, String siteId, String networkId, String levels, Boolean processed, Boolean isKeyWord, Date startTime, Date endTime, List<String> userNetworks);

    List<SysLog> selectSyslogEventByAlarmId(String alarmId, Integer startPageIndex, Integer pageSize, Map<String, String> orderBy);

    Long countSyslogEventByAlarmId(String alarmId);

    List<SysLog> selectNoAlarmByDevice(String deviceId, String level, String severity, String message, Date startTime, Integer start, Integer size, Map<String, String> sortFields);

    Long countNoAlarmByDevice(String deviceId, String level, String severity, String message, Date startTime);

    void updateByAlarmIdAndUserId(String alarmId, String userId);

    void updateByDeviceIdsAndUserId(List<String> deviceIds, String userId);

    /**
     * The varargs selectKeys names the fields to load; countSyslogEvent returns a String-to-Long
     * map over the same device ids and time window.
     */
    List<SysLog> querySyslogEvent(List<String> deviceIds, Date startTime, Date endTime, String... selectKeys);

    Map<String, Long> countSyslogEvent(List<String> deviceIds, Date startTime, Date endTime);

    long deleteByDeviceIds(List<String> deviceIds);

    List<SysLog> selectPageByDeviceIds(List<String> deviceIds, List<String> severityList, Boolean processed, Date startTime, Date endTime, Integer startPageIndex, Integer pageSize, Map<String, String> orderBy);

    long countByDeviceIds(List<String> deviceIds, List<String> severityList, Boolean hasAlarmId, Date startTime, Date endTime);

    void updateSysLogs(List<SysLog> sysLog);

    /**
     * deleteSysLogs takes an Integer num, and countSyslogs returns the total as a long.
     */
    void deleteSysLogs(Integer num);

    long countSyslogs();

    void removeMigrationData();
}
