package com.drarano.dview8.database.service.statistics;

import com.drarano.dview8.common.model.monitor.PingQuarter;

import java.util.Date;
import java.util.List;

/**
  * 描述：季粒度网络质量service接口
  */
public interface PingQuarterDBService {

	/**
	 * 查询指定时间内的时延指标或者丢包率指标TopN的设备集合
	 * @param deviceIds
	 * @param topN
	 * @param desc
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public List<PingQuarter> queryResponseTimeTopN(List<String> deviceIds, Integer topN, Boolean desc, Date startTime,Date endTime);

	/**
	 * 根据设备id删除
	 * @param deviceIds
	 */
	public void removeByDeviceIds(List<String> deviceIds);

	/**
	 * 查询设备的网络数据
	 * @param deviceId
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public List<PingQuarter> queryResponseTimeByDevice(String deviceId,
			Date startTime, Date endTime);

	/**
	 * It takes no device or time arguments. This quarter interface has no handle...DataMerge
	 * method, unlike the day, week and month services.
	 */
	public void removeMigrationData();
	
	/**
	 * 新增一条数据
	 * @param pingQuarter
	 */
	public void add(PingQuarter pingQuarter);

	/**
     * 删除表的所有数据
     */
	public void dropData();
	/**
	 * 查询指定字段（可为多个字段）数据按时间排序
	 * @param deviceIds
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public List<PingQuarter> queryResponseTime(List<String> deviceIds,
			Date startTime, Date endTime, String... fields);
}
