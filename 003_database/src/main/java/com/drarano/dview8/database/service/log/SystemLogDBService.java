/*
 * Declares system log operations: single and batch inserts, paged and range queries, counting,
 * retention, bulk update, and removal by network id or of migration data.
 */
package com.drarano.dview8.database.service.log;

import com.drarano.dview8.common.model.log.SystemLog;

import java.util.Date;
import java.util.List;
import java.util.Map;

/** 系统日志记录
 *
 */
public interface SystemLogDBService {

	public void createSystemLog(SystemLog systemLog);

	/**
	 * The shown implementation reads these four string and list positions as logType, detail,
	 * networkIds and user, not by the names given here.
	 */
	public List<SystemLog> querySystemLogs(Date startTime, Date endTime, String ip,
			String logLevels, List<String> moduleIds, String searchContent, Integer pageNum, Integer pageSize,
			Map<String, String> sortMap);

	public List<SystemLog> querySystemLogs(Date startTime, Date endTime);

	public Long countSystemLogsByPage(Date startTime, Date endTime,
			String ip, String logLevels, List<String> moduleIds, String searchContent);

	public void createSystemLogs(List<SystemLog> systemLogs);

	public void retainSyetemLogs(int retainCount);

	public void updateSystemLogs(List<SystemLog> systemLogs);

	public void insertSystemLog(String moduleId, String logLevel, String serverIp, String logType);

	public void removeSystemLogByNetworkId(String networkId);

	public void removeSystemLogsByNetworkIds(List<String> networkIds);
	public void removeMigrationData();
}
