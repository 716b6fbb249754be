package com.drarano.dview8.database.service.clean;

import com.drarano.dview8.common.dto.alarm.AlarmQueryDTO;

import java.util.List;

/**
 * 定期清空设备及历史数据事务层，用户清空服务器和关联的历史数据
 */
public interface CleanerDBService {

	/**
	 * 根据设备id清理掉服务器数据
	 * @param ids
	 */
	public void removeDeviceByIds(List<String> ids);

	/**
	 * 级联清空机架内的设备
	 * @param ids
	 */
	public void removeRackDeviceByIds(List<String> ids);
	
	/**
	 * 根据设备id清理掉机架内的机架设备
	 * @param ids
	 */
	public void removeManagedDeviceByIds(List<String> ids,String rackId);

	/**
	 * 归档活动告警数据(按照告警id进行归档)
	 * @param alarmIds
	 * @param startTime
	 * @param endTime
	 */
	public void archiveActivedAlarmsByIds(List<String> alarmIds, String startTime, String endTime);

	/**
	 * 归档活动告警数据(不按照告警id进行归档)
	 * @param ips
	 * @param startTime
	 * @param endTime
	 */
	public void archiveActivedAlarms(String ids, String ips, String startTime, String endTime, String archiveTime);

	/**
	 * 归档端口告警数据
	 * @param ips
	 * @param pts
	 * @param ids
	 * @param startTime
	 * @param endTime
	 */
	public void archivePortAlarms(String ips, Integer pts, List<String> ids, String startTime, String endTime);
	
	/**
	 * 监控告警
	 * @param ips
	 * @param monitorId
	 * @param ids
	 * @param startTime
	 * @param endTime
	 */
	public void archiveMonitorAlarms(String ips, String monitorId, List<String> ids, String startTime, String endTime);

	/**
	 * 归档告警信息
	 * @param monitorId
	 * @param ids
	 * @param startTime
	 * @param endTime
	 */
	public void archiveMonitorAlarms(List<String> ids, String monitorId, String startTime, String endTime);

	/**
	 * Archive variant that selects alarms through an AlarmQueryDTO instead of id lists or IP
	 * strings. The times are strings, as in the other archive methods.
	 */
	public void archiveAlarms(AlarmQueryDTO query, String startTime, String endTime);
}
