/*
 * Stores trap log entries: single and batch writes, paged searches with counts, alarm-linked
 * reads, per-device summaries, and bulk removal by device ids.
 */
package com.drarano.dview8.database.service.event;

import com.drarano.dview8.common.model.event.TrapLog;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Storage operations for TrapLog records.
 */
public interface TrapLogDBService {

    TrapLog queryById(String id);

    void addTrapLog(TrapLog trapLog);

    void addTrapLogs(List<TrapLog> trapLogs);

    TrapLog queryLastTrapLog(String deviceId, String level);

    List<TrapLog> queryTrapLogByAlarmId(String alarmId, Integer pageNum, Integer pageSize, Map<String, String> orderBy);

    Long countTrapLogByAlarmId(String alarmId);

    List<TrapLog> queryNoAlarmByDevice(String ownerId, String deviceId, String deviceName, String level, Date time, Integer pageNum, Integer pageSize);

    /**
     * Its fourth argument is sourceIp where queryNoAlarmByDevice takes level, and it takes no
     * paging.
     */
    Long countNoAlarmByDevice(String ownerId, String deviceId, String deviceName, String sourceIp, Date time);

    /**
     * Takes one level and one status, where EventDBService.queryByPage takes a list of levels.
     */
    List<TrapLog> queryTrapLog(String keyword, List<String> deviceIds, String level, String status, Boolean handled, String type, Date startTime, Date endTime, Integer pageNum, Integer pageSize, Map<String, String> orderBy);

    Long countTrapLog(String keyword, List<String> deviceIds, String level, String status, Boolean handled, String type, Date startTime, Date endTime);

    void modifyByAlarmIdAndUserId(String alarmId, String userId);

    void modifyByDeviceIdsAndUserId(List<String> ids, String userId);

    void deleteByIds(List<String> ids);

    /**
     * Returns the TrapLog, whereas EventDBService.modifyEvent returns nothing.
     */
    TrapLog modifyEvent(TrapLog event);

    /**
     * This overload takes the device ids as one String; queryTrapLogs takes them as a list with
     * the same time range.
     */
    List<TrapLog> queryTrapLog(String deviceIds, Date start, Date end);

    Map<String, Long> countTrapLog(List<String> deviceIds, Date start, Date end);

    long removeByDeviceIds(List<String> deviceIds);

    void modifyTrapLogs(List<TrapLog> trapLogs);

    /**
     * Takes a single Integer.
     */
    void removeTrapLogs(Integer id);

    long countTrapLogs();

    void removeMigrationData();

    void dropData();

    List<TrapLog> queryTrapLogs(List<String> deviceIds, Date start, Date end);
}
