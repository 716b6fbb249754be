/*
 * Declares DeviceConfigLog storage on top of DViewPersistenceRepository with DeviceConfigLog and
 * String type arguments. It offers inserts, a paged search, and a count that takes the same
 * filters minus page, pageSize and sorts. It also has an unpaged search, trimming to a retained
 * count, and a migration clean-up.
 */
package com.drarano.dview8.database.repository.log;

import com.drarano.dview8.common.model.log.DeviceConfigLog;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Storage of DeviceConfigLog documents.
 */
public interface DeviceConfigLogPersistence extends DViewPersistenceRepository<DeviceConfigLog, String> {

    void insertDeviceConfigLog(DeviceConfigLog deviceConfigLog);

    List<DeviceConfigLog> selectDeviceConfigLogs(Date startTime, Date endTime, String intent, String latestResult, List<String> deviceIds, List<String> userIds, Integer page, Integer pageSize, Map<String, String> sorts);

    Long countDeviceConfigLogsByPage(Date startTime, Date endTime, String intent, String latestResult, List<String> deviceIds, List<String> userIds);

    List<DeviceConfigLog> selectDeviceConfigLogsBy(Date startTime, Date endTime, List<String> deviceIds, String latestResult);

    void retainDeviceConfigLogs(int retainCount);

    void removeMigrationData();

    /**
     * The lookup and the update below both identify a log by create time, device id and task id;
     * the update returns a long.
     */
    DeviceConfigLog queryDeviceConfigLogsBy(Date createTime, String deviceId, String taskId);

    long updateDeviceConfigLog(Date createTime, String deviceId, String taskId, String configResult);
}
