/*
 * Declares TrapLog storage on top of DViewPersistenceRepository with TrapLog and String type
 * arguments. It covers single and list creates and updates, paged searches with matching counts,
 * per-device statistics, deletion by device ids, and trimming by an archive count.
 */
package com.drarano.dview8.database.repository.event;

import com.drarano.dview8.common.model.event.TrapLog;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Storage of TrapLog documents.
 */
public interface TrapLogPersistence extends DViewPersistenceRepository<TrapLog, String> {

    TrapLog selectTrapLogById(String id);

    void createTrapLog(TrapLog trapLog);

    void createTrapLogs(List<TrapLog> trapLogs);

    TrapLog selectLastTrapLog(String deviceId, String templateId);

    List<TrapLog> selectTrapLogByAlarmId(String alarmId, Integer startIndex, Integer limit, Map<String, String> order);

    Long countTrapLogByAlarmId(String alarmId);

    List<TrapLog> selectNoAlarmByDevice(String deviceId, String level, String errorCode, String traplogContent, Date archiveTime, Integer startIndex, Integer limit);

    Long countNoAlarmByDevice(String deviceId, String level, String errorCode, String traplogContent, Date archiveTime);

    /**
     * queryTrapLog and countTrapLog are overloaded. These forms take the full filter set, and
     * countTrapLog leaves out startIndex, limit and orderBy. The later forms take a time pair with
     * either a single device id (queryTrapLog) or a device id list (countTrapLog, which returns a
     * String-to-Long map).
     */
    List<TrapLog> queryTrapLog(String oid, List<String> deviceIds, String globalTrapVersion, String trapLevel, Boolean processed, String errorCode, Date beforeTime, Date afterTime, Integer startIndex, Integer limit, Map<String, String> orderBy);

    Long countTrapLog(String oid, List<String> deviceIds, String globalTrapVersion, String trapLevel, Boolean processed, String errorCode, Date beforeTime, Date afterTime);

    void updateByAlarmIdAndUserId(String alarmId, String handlerId);

    void updateByDeviceIdsAndUserId(List<String> deviceIds, String handlerId);

    /**
     * updateById returns a TrapLog, unlike the list form updateTrapLogs, which returns nothing.
     */
    TrapLog updateById(TrapLog trapLog);

    List<TrapLog> queryTrapLog(String deviceId, Date bTime, Date eTime);

    Map<String, Long> countTrapLog(List<String> deviceIds, Date bTime, Date eTime);

    long deleteByDeviceIds(List<String> deviceIds);

    void updateTrapLogs(List<TrapLog> trapLogs);

    void deleteTrapLogs(Integer archiveCount);

    long countTrapLogs();

    void removeMigrationData();

    List<TrapLog> queryTrapLogs(List<String> deviceIds, Date beforeTime, Date afterTime);
}
