/*
 * Guards and forwards trap log reads, writes, counts and removals to the injected persistence
 * layer. Paged queries default a missing or non-positive page number or size to page 1 of 10 rows,
 * and where an ordering map is taken, an absent or empty one becomes a single updateTime DESC
 * entry. Lookups, counts and updates keyed by an id, alarm id or list return null or 0, or do
 * nothing, when that key is empty; range queries, plain counts, deleteByIds and the maintenance
 * calls forward arguments unchanged.
 */
package com.drarano.dview8.database.service.event.impl;

import com.drarano.dview8.common.model.event.TrapLog;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.event.TrapLogPersistence;
import com.drarano.dview8.database.service.event.TrapLogDBService;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TrapLogDBServiceImpl implements TrapLogDBService {

    /**
     * Injected by Spring and the only field, so every method delegates to it.
     */
    @Autowired
    private TrapLogPersistence trapLogPersistence;

    @Override
    public TrapLog queryById(String id) {
        // Only null is rejected; an empty id still reaches selectTrapLogById.
        if (id == null)
            return null;
        return trapLogPersistence.selectTrapLogById(id);
    }

    @Override
    public void addTrapLog(TrapLog trapLog) {
        // A null trap log is dropped without a write.
        if (trapLog != null)
            trapLogPersistence.createTrapLog(trapLog);
    }

    @Override
    public void addTrapLogs(List<TrapLog> trapLogs) {
        // An empty batch skips createTrapLogs, so no persistence call is made.
        if (!Utils.isEmpty(trapLogs)) {
            trapLogPersistence.createTrapLogs(trapLogs);
        }
    }

    @Override
    public TrapLog queryLastTrapLog(String deviceId, String level) {

        // Both level and device id must be non-empty; otherwise null is returned without a lookup.
        if (Utils.isEmpty(level) || Utils.isEmpty(deviceId))
            return null;
        return trapLogPersistence.selectLastTrapLog(deviceId, level);
    }

    @Override
    public List<TrapLog> queryTrapLogByAlarmId(String alarmId, Integer pageNum, Integer pageSize,
                                               Map<String, String> orderBy) {
        // The alarm id check runs first, so an empty id returns null before paging or ordering are
        // defaulted.
        if (Utils.isEmpty(alarmId)) {
            return null;
        }

        if (pageSize == null || pageSize <= 0) {
            pageSize = 10;
        }

        if (pageNum == null || pageNum <= 0) {
            pageNum = 1;
        }

        // LinkedMap keeps insertion order, so ordering entries reach the persistence layer in the
        // order they were put.
        if (orderBy == null || orderBy.isEmpty()) {
            orderBy = new LinkedMap<>();
            orderBy.put("updateTime", "DESC");
        }
        return trapLogPersistence.selectTrapLogByAlarmId(alarmId, pageNum, pageSize, orderBy);
    }

    @Override
    public Long countTrapLogByAlarmId(String alarmId) {
        // An empty alarm id yields 0 rather than null.
        if (Utils.isEmpty(alarmId)){
            return 0L;
        }
        return trapLogPersistence.countTrapLogByAlarmId(alarmId);
    }

    @Override
    public List<TrapLog> queryNoAlarmByDevice(String ownerId, String deviceId, String deviceName, String level,
                                              Date time, Integer pageNum, Integer pageSize) {
        // This query takes no ordering map, so only paging is defaulted; for example pageSize 0
        // becomes 10.
        if (pageSize == null || pageSize <= 0) {
            pageSize = 10;
        }

        if (pageNum == null || pageNum <= 0) {
            pageNum = 1;
        }

        return trapLogPersistence.selectNoAlarmByDevice(ownerId, deviceId, deviceName, level, time, pageNum, pageSize);
    }

    @Override
    public Long countNoAlarmByDevice(String ownerId, String deviceId, String deviceName, String sourceIp, Date time) {
        return trapLogPersistence.countNoAlarmByDevice(ownerId, deviceId, deviceName, sourceIp, time);
    }

    @Override
    public List<TrapLog> queryTrapLog(String keyword, List<String> deviceIds, String level, String status,
                                      Boolean handled, String type, Date startTime, Date endTime, Integer pageNum, Integer pageSize,
                                      Map<String, String> orderBy) {
        // Same paging and ordering defaults as queryTrapLogByAlarmId; the other filters pass
        // through unchecked.
        if (pageSize == null || pageSize <= 0) {
            pageSize = 10;
        }


        if (pageNum == null || pageNum <= 0) {
            pageNum = 1;
        }

        if (orderBy == null || orderBy.isEmpty()) {
            orderBy = new LinkedMap<>();
            orderBy.put("updateTime", "DESC");
        }
        return trapLogPersistence.queryTrapLog(keyword, deviceIds, level, status, handled, type, startTime, endTime,
                pageNum, pageSize, orderBy);
    }

    @Override
    public Long countTrapLog(String keyword, List<String> deviceIds, String level, String status, Boolean handled,
                             String type, Date startTime, Date endTime) {
        return trapLogPersistence.countTrapLog(keyword, deviceIds, level, status, handled, type, startTime, endTime);
    }

    @Override
    public void modifyByAlarmIdAndUserId(String alarmId, String userId) {
        // The update runs only when both the alarm id and the user id are non-empty.
        if (!Utils.isEmpty(alarmId) && !Utils.isEmpty(userId)) {
            trapLogPersistence.updateByAlarmIdAndUserId(alarmId, userId);
        }
    }

    @Override
    public void modifyByDeviceIdsAndUserId(List<String> ids, String userId) {
        if (!Utils.isEmpty(ids) && !Utils.isEmpty(userId)) {
            trapLogPersistence.updateByDeviceIdsAndUserId(ids, userId);
        }
    }

    @Override
    public void deleteByIds(List<String> ids) {
        // The list goes to deleteAll with no emptiness check and nothing is returned, unlike the
        // event service's deleteByIds.
        trapLogPersistence.deleteAll(ids);
    }

    @Override
    public TrapLog modifyEvent(TrapLog event) {
        // Only a non-null event with a non-empty id is updated, and the TrapLog from updateById is
        // returned; any other input yields null without touching the store.
        if (event != null && !Utils.isEmpty(event.getId())) {
            return trapLogPersistence.updateById(event);
        }
        return null;
    }

    /**
     * The device ids arrive here as one String, whereas queryTrapLogs takes a list for the same
     * start and end window.
     */
    @Override
    public List<TrapLog> queryTrapLog(String deviceIds, Date start, Date end) {
        return trapLogPersistence.queryTrapLog(deviceIds, start, end);
    }

    @Override
    public Map<String, Long> countTrapLog(List<String> deviceIds, Date start, Date end) {
        return trapLogPersistence.countTrapLog(deviceIds, start, end);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // An empty device list deletes nothing and reports 0 without calling deleteByDeviceIds.
        if (Utils.isEmpty(deviceIds)) {
            return 0L;
        }

        return trapLogPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public void modifyTrapLogs(List<TrapLog> trapLogs) {
        if (!Utils.isEmpty(trapLogs)) {
            trapLogPersistence.updateTrapLogs(trapLogs);
        }
    }

    @Override
    public void removeTrapLogs(Integer id) {
        // A null id returns early; any other Integer, including 0, is passed to deleteTrapLogs.
        if (id == null) {
            return;
        }
        trapLogPersistence.deleteTrapLogs(id);
    }

    @Override
    public long countTrapLogs() {
        return trapLogPersistence.countTrapLogs();
    }

    @Override
    public void removeMigrationData() {
        // No precondition is checked; the call goes straight to the persistence layer.
        this.trapLogPersistence.removeMigrationData();
    }

    @Override
    public void dropData() {
        this.trapLogPersistence.dropData();
    }

    @Override
    public List<TrapLog> queryTrapLogs(List<String> deviceIds, Date start, Date end) {
        return trapLogPersistence.queryTrapLogs(deviceIds, start, end);

    }

}
