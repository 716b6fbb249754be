/*
 * Stores device configuration logs and answers paged queries over them. The paged query and count
 * first narrow the caller's device ids in memory, looking up each device's IP address and system
 * name through DeviceDBService, then pass only the surviving ids to DeviceConfigLogPersistence;
 * connection type and search text are used up by that filter and never sent to storage. Inserts
 * assign ids and log times, and the remaining methods delegate directly.
 */
package com.drarano.dview8.database.service.log.impl;

import com.beust.jcommander.internal.Maps;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.log.DeviceConfigLog;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.log.DeviceConfigLogPersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.log.DeviceConfigLogDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DeviceConfigLogDBServiceImp implements DeviceConfigLogDBService {

    @Autowired
    private DeviceConfigLogPersistence configLogPersistence;
    @Autowired
    private DeviceDBService deviceDBService;

    @Override
    public void createSystemLog(DeviceConfigLog deviceConfigLog) {
        // Id and log time are always overwritten here, replacing any values the caller set; the
        // batch method below fills them only when missing.
        deviceConfigLog.setId(UUID.randomUUID().toString());
        deviceConfigLog.setLogTime(new Date());
        configLogPersistence.insertDeviceConfigLog(deviceConfigLog);
    }


    @Override
    public List<DeviceConfigLog> queryDeviceConfigLogs(Date startTime, Date endTime,
                                                       String configType, String sortSequence, String connectionType, String searchContent, List<String> deviceIds, List<String> deviceTypes,
                                                       Integer pageNum, Integer pageSize, Map<String, String> sortMap) {
        // An empty filtered list returns an empty result without querying, so a filter that
        // matches nothing never widens into an unfiltered query; with no device ids passed in at
        // all the result is empty too.
        deviceIds = filterDeviceIds(deviceIds, connectionType, searchContent);
        if (Utils.isEmpty(deviceIds)) {
            return new ArrayList<DeviceConfigLog>();
        }
        // Null or negative paging falls back to 10 per page and page 1; a value of 0 is passed
        // through unchanged.
        if (pageSize == null || pageSize < 0) {
            pageSize = 10;
        }
        if (pageNum == null || pageNum < 0) {
            pageNum = 1;
        }
        return configLogPersistence.selectDeviceConfigLogs(startTime, endTime, configType, sortSequence,
                deviceIds, deviceTypes, pageNum, pageSize, sortMap);
    }

    @Override
    public Long countDeviceConfigLogsByPage(Date startTime, Date endTime,
                                            String configType, String sortSequence, String connectionType,
                                            String searchContent, List<String> deviceIds, List<String> deviceTypes) {
        // Uses the same filter as the paged query, so the count matches the rows that query can
        // return; no matching device gives 0.
        deviceIds = filterDeviceIds(deviceIds, connectionType, searchContent);
        if (Utils.isEmpty(deviceIds)) {
            return 0L;
        }
        return configLogPersistence.countDeviceConfigLogsByPage(startTime, endTime,
                configType, sortSequence, deviceIds, deviceTypes);
    }

    private List<String> filterDeviceIds(List<String> deviceIds, String connectionType, String searchContent) {
        List<String> result = new ArrayList<>();
        if (Utils.isEmpty(deviceIds)) {
            return result;
        }
        if (Utils.isEmpty(connectionType) && Utils.isEmpty(searchContent)) {
            // With no filter the input list itself is returned, duplicates included.
            return deviceIds;
        }
        // Only ipAddr, id and sysName are named, the fields this filter reads.
        List<Device> devices = deviceDBService.queryIn(deviceIds, "ipAddr", "id", "sysName");
        Map<String, Device> deviceMap = Maps.newHashMap();
        for (Device device : devices) {
            deviceMap.put(device.getId(), device);
        }
        for (String deviceId : deviceIds) {
            Device device = deviceMap.get(deviceId);
            if (null == device) {
                continue;
            }
            if (!Utils.isEmpty(connectionType) && !Utils.isEmpty(searchContent)) {
                if (Utils.isEmpty(device.getIpAddr())
                        || Utils.isEmpty(device.getSysName())) {
                    continue;
                } else if (device.getSysName().toLowerCase().contains(searchContent.toLowerCase())
                        && device.getIpAddr().contains(connectionType)) {
                    result.add(device.getId());
                }
            } else {
                if (!Utils.isEmpty(connectionType)) {
                    if (Utils.isEmpty(device.getIpAddr())) {
                        continue;
                    } else if (device.getIpAddr().contains(connectionType)) {
                        result.add(device.getId());
                    }
                }
                if (!Utils.isEmpty(searchContent)) {
                    if (Utils.isEmpty(device.getSysName())) {
                        continue;
                    } else if (device.getSysName().toLowerCase().contains(searchContent.toLowerCase())) {
                        result.add(device.getId());
                    }
                }

            }
        }
        return result;
    }

    @Override
    public void createSystemLogs(List<DeviceConfigLog> deviceConfigLogs) {
        // Each log is inserted with its own call; a null list throws NullPointerException on
        // iteration.
        for (DeviceConfigLog deviceConfigLog : deviceConfigLogs) {
            if (Utils.isEmpty(deviceConfigLog.getId())) {
                deviceConfigLog.setId(UUID.randomUUID().toString());
            }
            if (deviceConfigLog.getLogTime() == null) {
                deviceConfigLog.setLogTime(new Date());
            }
            configLogPersistence.insertDeviceConfigLog(deviceConfigLog);
        }
    }

    @Override
    public List<DeviceConfigLog> queryDeviceConfigLogsBy(Date startTime, Date endTime, List<String> deviceIds,
                                                         String backupType) {
        return configLogPersistence.selectDeviceConfigLogsBy(startTime, endTime, deviceIds, backupType);
    }

    @Override
    public void retainDeviceConfigLogs(int retainCount) {
        configLogPersistence.retainDeviceConfigLogs(retainCount);
    }

    @Override
    public void removeMigrationData() {
        configLogPersistence.removeMigrationData();
    }

    @Override
    public void dropData() {
        configLogPersistence.dropData();
    }

    @Override
    public DeviceConfigLog queryDeviceConfigLogsBy(Date startTime, String DeviceId,
                                                   String backupType) {
        return configLogPersistence.queryDeviceConfigLogsBy(startTime, DeviceId, backupType);
    }

    @Override
    public long updateDeviceConfigLog(Date logTime, String deviceId, String backupType, String content) {
        return configLogPersistence.updateDeviceConfigLog(logTime, deviceId, backupType, content);
    }
}
