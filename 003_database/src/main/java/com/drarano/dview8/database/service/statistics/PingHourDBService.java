package com.drarano.dview8.database.service.statistics;

import com.drarano.dview8.common.enums.DataMergeEnum;
import com.drarano.dview8.common.model.monitor.PingHour;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
  * 描述：小时粒度网络质量service接口
  */
public interface PingHourDBService {
	
	/**
	 * 添加一条网络质量一小时数据
	 * @param pingHour
	 */
	public void addDevicePingStatusOneHour(PingHour pingHour);
	
	/**
	 * 批量添加网络质量小时数据
	 * @param pingHours
	 */
	public void adds(List<PingHour> pingHours);
	
	/**
	 *    查询某时间段以内的正常、丢失、超时的条数
	 *	@param	devIdList
	 *			指定设备id -- 联合下面两个参数一起使用
	 *	@param startTime
	 *			指定开始时间
	 *	@param endTime
	 *			指定结束时间
	 *
	 */
	public List<Map> queryPingStatusCount(List<String> devIdList,
			Date startTime,
			Date endTime);
	
	/**
	 * 查询指点时间段关的机器在线率
	 * @param devIdList 设备id列表
	 * @param startTime	指定开始时间
	 * @param endTime	指定结束时间
	 * @return
	 */
	public List<Map> queryOnlineCount(List<String> devIdList,
			Date startTime,
			Date endTime);
	/**
	 * 查询指定时间内的时延指标或者丢包率指标TopN的设备集合
	 * @param deviceIds
	 * @param topN
	 * @param desc
	 * @param startTime
	 * @return
	 */
	public List<PingHour> queryResponseTimeTopN(List<String> deviceIds, Integer topN, Boolean desc, Date startTime);

	/**
	 * 根据设备id删除
	 * @param deviceIds
	 */
	public void removeByDeviceIds(List<String> deviceIds);
	
	/**
	 * 查询指定时间内的时延指标或者丢包率指标TopN的设备集合
	 * @param deviceIds
	 * @param desc
	 * @param startTime
	 * @param endTime
	 * @param topN
	 * @return
	 */
	public List<PingHour> queryResponseTimeTopN(List<String> deviceIds, Boolean desc, Date startTime, Date endTime, Integer topN);

	/**
	 * 查询单个设备的网络ping质量数据
	 * @param deviceId
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public List<PingHour> queryResponseTimeByDevice(String deviceId,
			Date startTime, Date endTime);
	
	/**
	 * 获取设备最新的网络质量数据
	 * @param deviceId
	 * @return
	 */
	public PingHour queryNewestPingByDeviceId(String deviceId);
	/**
	 * 查询指定字段（可为多个字段）数据按时间排序
	 * @param deviceIds
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public List<PingHour> queryResponseTime(List<String> deviceIds,
			Date startTime, Date endTime, String... fields);
	
	/**
	 * It takes no arguments. Note that this interface has two queryResponseTimeTopN overloads that
	 * place topN at different positions, (ids, topN, desc, startTime) and (ids, desc, startTime,
	 * endTime, topN). A call must follow the argument order of the overload intended.
	 */
	public void removeMigrationData();

	
	/**
     * 删除表的所有数据
     */
	public void dropData();

	/**
	 * 处理小时粒度合并
	 * @param ids 设备ID集合
	 * @param minStartTime 查询开始时间
	 * @param minEndTime 查询结束时间
	 * @param mergeStartTime 合并的开始时间
	 * @param mergeEndTime 合并的结束时间
	 */
	public void handleHourDataMerge(List<String> ids, Date minStartTime, Date minEndTime, Date mergeStartTime, Date mergeEndTime);
    
    /**
     * 查询指定时间内的时延指标或者丢包率指标TopN的设备集合
     * @param deviceIds
     * @param startTime
     * @param endTime
     * @return
     */
    public List<PingHour> queryHourResponseTimeTopN(List<String> deviceIds, Boolean desc, Date startTime, Date endTime, Integer topNum);
    
    
    /**
	 * 处理数据合并
	 * @param mergeEnum 合并类型
	 * @param startTime 查询开始时间
	 * @param endTime 查询结束时间
	 * @param mergeStart 合并的开始时间
	 * @param mergeEnd 合并的结束时间
	 * @param devIdList 设备ID集合
	 */
	void handleDataMerge(DataMergeEnum mergeEnum, Date startTime, Date endTime, Date mergeStart, Date mergeEnd, List<String> devIdList);
}
