package com.drarano.dview8.database.service.statistics;

import com.drarano.dview8.common.model.monitor.PingDay;

import java.util.Date;
import java.util.List;

/**
  * 描述：日粒度网络质量service接口
  */
public interface PingDayDBService {
	
	/**
	 * 查询设备从指定时间开始的连通性状态记录
	 * @param deviceId
	 * @param startTime
	 * @return
	 */
	public List<PingDay> quertDevicePingStatusOneDayAfterDate(String deviceId,
			Date startTime);

	/**
	 * 查询连通性状态集合
	 * @param devIdList
	 * @param startTime
	 * @return
	 */
	public List<PingDay> queryPingStatusOneDay(List<String> devIdList,
			Date startTime);

	/**
	 * 查询时延指标或者丢包率指标Top
	 * @param deviceIds
	 * @param topN
	 * @param isDesc
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public List<PingDay> queryResponseTimeTopN(List<String> deviceIds, Integer topN,
			Boolean isDesc, Date startTime, Date endTime);

	/**
	 * 根据设备id删除
	 * @param deviceIds
	 */
	public void removeByDeviceIds(List<String> deviceIds);

	/**
	 * 查询设备的数据
	 * @param deviceId
	 * @return
	 */
	public List<PingDay> queryResponseTimeByDevice(String deviceId,
			Date startTime, Date endTime);

	/**
	 * This is the count counterpart of queryResponseTimeByDevice, taking the same device id and
	 * time window.
	 */
	public long countResponseTimeByDevice(String deviceId, Date startTime,
			Date endTime);
	/**
	 * 查询指定字段（可为多个字段）数据按时间排序
	 * @param deviceIds
	 * @param startTime
	 * @param endTime
	 * @param fields
	 * @return
	 */
	public List<PingDay> queryResponseTime(List<String> deviceIds,
			Date startTime, Date endTime, String... fields);
	
	/**
	 * It takes no device or time arguments, so its scope is fixed by the implementation alone.
	 */
	public void removeMigrationData();
	
	/**
	 * This is a single-record insert; the day service has no batch add, unlike the hour service.
	 */
	public void add(PingDay pingDay);
	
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
	public void handleDayDataMerge(List<String> ids, Date minStartTime, Date minEndTime, Date mergeStartTime, Date mergeEndTime);
}
