/*
 * Declares the device configuration log operations: single and batch insert, paged listing with a
 * matching count, lookups by time range, device and backup type, retention by count, and bulk
 * cleanup. In the shown implementation the paged listing and the count share one device filter on
 * connection type and search text, so their results stay consistent.
 */
package com.drarano.dview8.database.service.log;

import com.drarano.dview8.common.model.log.DeviceConfigLog;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 设备配置日志记录
 */
public interface DeviceConfigLogDBService {

	public void createSystemLog(DeviceConfigLog deviceConfigLog);

	public List<DeviceConfigLog> queryDeviceConfigLogs(Date startTime, Date endTime,
			String configType, String sortSequence, String connectionType, String searchContent, List<String> deviceIds, List<String> deviceTypes,
			Integer pageNum, Integer pageSize, Map<String, String> sortMap);

	public Long countDeviceConfigLogsByPage(Date startTime, Date endTime,
	                                        String configType, String sortSequence, String connectionType, String searchContent, List<String> deviceIds, List<String> deviceTypes);

	public void createSystemLogs(List<DeviceConfigLog> deviceConfigLogs);

	public List<DeviceConfigLog> queryDeviceConfigLogsBy(Date startTime, Date endTime, List<String> deviceIds,
			String backupType);

	public void retainDeviceConfigLogs(int retainCount);

	public void removeMigrationData();

	public void dropData();
	/**
	 * Single-log overload of the lookup above, keyed by one device id instead of a list and a
	 * range.
	 */
	public DeviceConfigLog queryDeviceConfigLogsBy(Date startTime, String DeviceId,
			String backupType);

	public long updateDeviceConfigLog(Date logTime, String deviceId, String backupType, String content);
}
