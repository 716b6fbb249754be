package com.drarano.dview8.database.service.statistics;

import com.drarano.dview8.common.model.monitor.PingMonth;

import java.util.Date;
import java.util.List;

/**
  * 描述：月粒度网络质量service接口
  */
public interface PingMonthDBService {

	/**
	 * 查询指定时间内的时延指标或者丢包率指标TopN的设备集合
	 * @param deviceIds
	 * @param topN
	 * @param desc
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public List<PingMonth> queryResponseTimeTopN(List<String> deviceIds, Integer topN, Boolean desc, Date startTime, Date endTime);

	/**
	 * 根据设备id删除
	 * @param deviceIds
	 */
	public void removeByDeviceIds(List<String> deviceIds);

	/**
	 * 查询设备的网络数据
	 * @param deviceId
	 * @return
	 */
	public List<PingMonth> queryResponseTimeByDevice(String deviceId,
			Date startTime, Date endTime);

	/**
	 * 查询指定字段（可为多个字段）数据按时间排序
	 * @param deviceIds
	 * @param startTime
	 * @param endTime
	 * @param fields
	 * @return
	 */
	public List<PingMonth> queryResponseTime(List<String> deviceIds,
			Date startTime, Date endTime, String... fields);
	
	/**
	 * It takes no device or time arguments, so its scope is fixed by the implementation.
	 */
	public void removeMigrationData();
	
	/**
	 * This is a single-record insert; there is no batch add at month granularity.
	 */
	public void add(PingMonth pingMonth);
	
	/**
     * 删除表的所有数据
     */
	public void dropData();

	/**
	 * 处理数据合并
	 * @param ids 设备ID集合
	 * @param minStartTime 查询开始时间
	 * @param minEndTime 查询结束时间
	 * @param mergeStartTime 合并的开始时间
	 * @param mergeEndTime 合并的结束时间
	 */
	public void handleMonthDataMerge(List<String> ids, Date minStartTime, Date minEndTime, Date mergeStartTime, Date mergeEndTime);
}
