package com.drarano.dview8.database.service.statistics;

import com.drarano.dview8.common.enums.DataMergeEnum;
import com.drarano.dview8.common.model.monitor.PortTrafficHour;

import java.util.Date;
import java.util.List;

/**
 * 端口流量小时粒度service接口
 */
public interface PortTrafficHourDBService {
	
	/**
	 * 处理数据合并
	 * @param mergeEnum 合并类型
	 * @param startTime 查询开始时间
	 * @param endTime 查询结束时间
	 * @param mergeStart 合并的开始时间
	 * @param mergeEnd 合并的结束时间
	 * @param devIdList 设备ID集合
	 */
	public void handleDataMerge(DataMergeEnum mergeEnum, Date startTime, Date endTime, Date mergeStart, Date mergeEnd, List<String> devIdList);
    
    /**
     * 插入一个小时数据
     * @param portTraffic
     */
    public void add(PortTrafficHour portTraffic);
    
    /**
     * 批量插入一个小时的数据
     * @param portTraffics
     */
    public void adds(List<PortTrafficHour> portTraffics);
    
    /**
     * 根据设备id、端口id和时间段查询最新数据
     * @param deviceId
     * @param id
     * @param startTime
     * @param endTime
     * @return
     */
    public PortTrafficHour queryNewestByDeviceIdAndIndex(String deviceId, int id,
                                                         Date startTime, Date endTime);
    /**
     * 查询指定端口在时间段内的统计数据
     * @param deviceId
     * @param ifIndex
     * @param startTime
     * @param endTime
     * @return
     */
    public List<PortTrafficHour> queryPortDetail(String deviceId, int ifIndex,
                                                 Date startTime, Date endTime);
    /**
     * 根据端口和时间返回统计数据
     * @param deviceId
     * @param ifIndexes
     * @param startTime
     * @param endTime
     * @return PortTrafficHour
     */
    public List<PortTrafficHour> queryPortDertail(String deviceId, List<Integer> ifIndexes,
                                                 Date startTime, Date endTime);
    /**
     * 根据设备id删除
     * @param deviceIds
     */
    public void removeByDeviceIds(List<String> deviceIds);
    /**
     * 根据id和端口删除
     * @param portTraffic
     */
    public long removeByDevIdAndIfIndex(List<PortTrafficHour> portTraffic);
    
    
	/**
	 * 清除迁移前已有数据
	 */
	public void removeMigrationData();
	
	/**
     * 删除表的所有数据
     */
    public void dropData();
    

    /**
     * Merges the port traffic hour data into the day store for the half hour before now.
     */
    public void handleHourDataMerge(Date now);

    /**
     * Refills the last-hour store from the hour data of the last hour.
     */
    public void handleLastHourDataMerge();
}
