/*
 * Guards and forwards syslog reads, writes, counts and removals to the injected persistence layer.
 * Paged queries normalise inputs first, turning a missing or non-positive page number or size into
 * page 1 of 10 rows and an absent or empty ordering map into a single updateTime DESC entry.
 * Single-record and alarm-keyed calls return null or 0, or skip the write, when their key or batch
 * is missing, while range queries, plain counts and the maintenance calls pass arguments straight
 * through.
 */
package com.drarano.dview8.database.service.event.impl;

import com.drarano.dview8.common.model.event.SysLog;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.event.SysLogPersistence;
import com.drarano.dview8.database.service.event.SysLogDBService;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SysLogDBServiceImpl implements SysLogDBService {

    /**
     * Injected by Spring and the only field; the class holds no state beyond it.
     */
    @Autowired
    private SysLogPersistence sysLogPersistence;

    @Override
    public SysLog queryById(String id) {
        // Only null is rejected here; an empty id still reaches querySysLog.
        if (id == null)
            return null;
        return sysLogPersistence.querySysLog(id);
    }

    @Override
    public void addSysLog(SysLog sysLog) {
        // A null log is dropped silently instead of being written.
        if (sysLog != null)
            sysLogPersistence.addSysLog(sysLog);
    }

    @Override
    public void addSysLogs(List<SysLog> sysLogs) {
        // The batch write is skipped when Utils.isEmpty reports the list empty, so no persistence
        // call is made.
        if (!Utils.isEmpty(sysLogs)) {
            sysLogPersistence.addSysLogs(sysLogs);
        }
    }

    @Override
    public SysLog queryLastTrapLog(String deviceId, String level) {
        // Both device id and level are required; if either is empty no lookup runs and null comes
        // back.
        if (Utils.isEmpty(deviceId) || Utils.isEmpty(level))
            return null;
        return sysLogPersistence.selectLastTrapLog(deviceId, level);
    }

    @Override
    public List<SysLog> querySyslogEventByPage(String keyword, String deviceId, String deviceName, String level,
                                               String status, String type, Boolean handled, Boolean alarmed, Date startTime,
                                               Date endTime, Integer pageNum, Integer pageSize, Map<String, String> orderBy, List<String> ids) {
        // For example, pageNum -1 and pageSize null become 1 and 10.
        if (pageSize == null || pageSize <= 0) {
            pageSize = 10;
        }
        if (pageNum == null || pageNum <= 0) {
            pageNum = 1;
        }
        // LinkedMap keeps insertion order, so the ordering entries reach the persistence layer in
        // the order they were put.
        if (orderBy == null || orderBy.isEmpty()) {
            orderBy = new LinkedMap<>();
            orderBy.put("updateTime", "DESC");
        }
        return sysLogPersistence.selectSyslogEventByPage(keyword, deviceId, deviceName, level, status, type, handled,
                alarmed, startTime, endTime, pageNum, pageSize, orderBy, ids);
    }

    @Override
    public Long countSyslogEventByPage(String keyword, String deviceId, String deviceName, String level, String status,
                                       String type, Boolean handled, Boolean alarmed, Date startTime, Date endTime, List<String> ids) {
        return sysLogPersistence.countSyslogEventByPage(keyword, deviceId, deviceName, level, status, type, handled,
                alarmed, startTime, endTime, ids);
    }

    @Override
    public List<SysLog> querySyslogEventByAlarmId(String alarmId, Integer pageNum, Integer pageSize,
                                                  Map<String, String> orderBy) {
        // The alarm id is checked before any defaulting, so an empty one returns null without
        // touching paging or ordering.
        if (Utils.isEmpty(alarmId)) {
            return null;
        }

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
        return sysLogPersistence.selectSyslogEventByAlarmId(alarmId, pageNum, pageSize, orderBy);
    }

    @Override
    public Long countSyslogEventByAlarmId(String alarmId) {
        // An empty alarm id yields 0 rather than null, keeping the result numeric for callers.
        if (Utils.isEmpty(alarmId)){
            return 0L;
        }
        return sysLogPersistence.countSyslogEventByAlarmId(alarmId);
    }

    @Override
    public List<SysLog> queryNoAlarmByDevice(String ownerId, String deviceId, String deviceName, String level,
                                             Date time, Integer pageNum, Integer pageSize, Map<String, String> orderBy) {
        // No filter argument is checked here; only paging and ordering get defaults.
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
        return sysLogPersistence.selectNoAlarmByDevice(ownerId, deviceId, deviceName, level, time, pageNum, pageSize,
                orderBy);
    }

    @Override
    public Long countNoAlarmByDevice(String ownerId, String deviceId, String deviceName, String level, Date time) {
        return sysLogPersistence.countNoAlarmByDevice(ownerId, deviceId, deviceName, level, time);
    }

    @Override
    public void modifyByAlarmIdAndUserId(String alarmId, String userId) {
        // The update runs only when both ids are non-empty; otherwise the call is a no-op.
        if (!Utils.isEmpty(alarmId) && !Utils.isEmpty(userId)) {
            sysLogPersistence.updateByAlarmIdAndUserId(alarmId, userId);
        }

    }

    @Override
    public void modifyByDeviceIdsAndUserId(List<String> ids, String userId) {
        // Requires a non-empty device id list and user id before updating.
        if (!Utils.isEmpty(ids) && !Utils.isEmpty(userId)) {
            sysLogPersistence.updateByDeviceIdsAndUserId(ids, userId);
        }

    }

    @Override
    public List<SysLog> querySyslogEvent(List<String> deviceIds, Date startTime, Date endTime, String... levels) {
        // The levels varargs array is passed on as is; a call with no levels sends an empty array.
        return sysLogPersistence.querySyslogEvent(deviceIds, startTime,endTime,levels);
    }

    @Override
    public Map<String, Long> countSyslogEvent(List<String> deviceIds, Date startTime, Date endTime) {
        // The returned map of String keys to counts is whatever the persistence layer builds; no
        // keys are added or checked here.
        return sysLogPersistence.countSyslogEvent(deviceIds, startTime,endTime);

    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // An empty device list deletes nothing and reports 0 without calling deleteByDeviceIds.
        if (Utils.isEmpty(deviceIds)) {
            return 0L;
        }

        return sysLogPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public List<SysLog> queryPageByDeviceIds(List<String> deviceIds, List<String> levels, Boolean handled, Date startTime, Date endTime,
                                             Integer pageNum, Integer pageSize, Map<String, String> orderBy) {
        // Same defaults as the other paged queries; levels and handled are forwarded unchecked.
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
        return sysLogPersistence.selectPageByDeviceIds(deviceIds, levels, handled, startTime, endTime, pageNum,
                pageSize, orderBy);
    }

    @Override
    public long countByDeviceIds(List<String> deviceIds, List<String> levels, Boolean handled, Date startTime, Date endTime) {
        // Takes the same filters as queryPageByDeviceIds but without paging or ordering.
        return sysLogPersistence.countByDeviceIds(deviceIds, levels, handled, startTime, endTime);
    }

    @Override
    public void modifySysLogs(List<SysLog> syslogEvents) {
        // An empty list skips the bulk update entirely.
        if (!Utils.isEmpty(syslogEvents)) {
            sysLogPersistence.updateSysLogs(syslogEvents);
        }
    }

    @Override
    public void removeSyslogs(Integer id) {
        // A null id returns early; any other Integer, including 0, is passed to deleteSysLogs.
        if (id == null) {
            return;
        }
        sysLogPersistence.deleteSysLogs(id);
    }

    @Override
    public long countSyslogs() {
        return sysLogPersistence.countSyslogs();
    }

    @Override
    public void removeMigrationData() {
        // No precondition is checked; the call goes straight to the persistence layer.
        this.sysLogPersistence.removeMigrationData();
    }

    @Override
    public void dropData() {
        this.sysLogPersistence.dropData();
    }

}
