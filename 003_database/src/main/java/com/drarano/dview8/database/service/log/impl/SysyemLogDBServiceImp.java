/*
 * Stores and queries system log entries through SystemLogPersistence. Single inserts stamp an id
 * and times before writing, the paged query fills in default paging and a default sort, and a
 * convenience insert builds a complete status entry from four strings. Everything else is direct
 * delegation.
 */
package com.drarano.dview8.database.service.log.impl;

import com.drarano.dview8.common.model.log.SystemLog;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.log.SystemLogPersistence;
import com.drarano.dview8.database.service.log.SystemLogDBService;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SysyemLogDBServiceImp implements SystemLogDBService {

    @Autowired
    private SystemLogPersistence systemLogPersistence;

    @Override
    public void createSystemLog(SystemLog systemLog) {
        // Id and creation time are always replaced, even if the caller set them.
        systemLog.setId(UUID.randomUUID().toString());
        systemLog.setCreateTime(new Date());
        systemLogPersistence.insertSystemLog(systemLog);
    }

    @Override
    public List<SystemLog> querySystemLogs(Date startTime, Date endTime, String logType,
                                           String detail, List<String> networkIds, String user, Integer pageNum, Integer pageSize, Map<String, String> sortMap) {
        // Null or negative paging falls back to page size 10 and page 1; zero passes through
        // unchanged.
        if (pageSize == null || pageSize < 0) {
            pageSize = 10;
        }
        if (pageNum == null || pageNum < 0) {
            pageNum = 1;
        }
        // With no sort given, entries come newest updateTime first; the LinkedMap keeps its keys
        // in insertion order.
        if (Utils.isEmpty(sortMap)) {
            sortMap = new LinkedMap<>();
            sortMap.put("updateTime", "DESC");
        }
        return systemLogPersistence.selectSystemLog(startTime, endTime, logType, detail, networkIds, user, pageNum, pageSize, sortMap);
    }

    @Override
    public Long countSystemLogsByPage(Date startTime, Date endTime, String logType,
                                      String detail, List<String> networkIds, String user) {
        return systemLogPersistence.countSystemLogsByPage(startTime, endTime, logType, detail, networkIds, user);
    }

    @Override
    public List<SystemLog> querySystemLogs(Date startTime, Date endTime) {
        return systemLogPersistence.selectSystemLog(startTime, endTime);
    }

    @Override
    public void createSystemLogs(List<SystemLog> systemLogs) {
        // Unlike the single insert, ids and times are not filled in here; entries are written as
        // given.
        systemLogPersistence.insertSystemLogs(systemLogs);
    }

    @Override
    public void retainSyetemLogs(int retainCount) {
        systemLogPersistence.retainSyetemLogs(retainCount);
    }

    @Override
    public void updateSystemLogs(List<SystemLog> systemLogs) {
        systemLogPersistence.updateSystemLogs(systemLogs);
    }

    @Override
    public void insertSystemLog(String moduleId, String logLevel, String serverIp, String logType) {
        SystemLog systemLog = new SystemLog();
        systemLog.setId(Utils.getUUID());
        systemLog.setServerIp(serverIp);
        // Every entry built here carries this same fixed network id, whatever the caller passes.
        systemLog.setNetworkId("00000000-0000-0000-0000-000000000001");
        // The log level is stored as the server status and the module id as the server type.
        systemLog.setServerStatus(logLevel);
        systemLog.setServerType(moduleId);
        systemLog.setLogType(logType);
        // Detail text is derived from the inputs, e.g. moduleId collector with logLevel ERROR
        // gives "The collector is ERROR.".
        systemLog.setDetail("The " + moduleId + " is " + logLevel + ".");
        // Each of the four time values reads the clock separately, so they can differ slightly
        // from one another.
        systemLog.setCreateTime(new Date());
        systemLog.setCreateTimestamp(new Date().getTime());
        systemLog.setUpdateTime(new Date());
        systemLog.setUpdateTimestamp(new Date().getTime());
        systemLogPersistence.insertSystemLog(systemLog);
    }


    @Override
    public void removeSystemLogByNetworkId(String networkId) {
        systemLogPersistence.removeSystemLogByNetworkId(networkId);

    }

    @Override
    public void removeSystemLogsByNetworkIds(List<String> networkIds) {
        systemLogPersistence.removeSystemLogsByNetworkIds(networkIds);

    }

    @Override
    public void removeMigrationData() {
        systemLogPersistence.removeMigrationData();
    }

}
