package com.drarano.dview8.database.service.statistics;

import com.drarano.dview8.common.model.monitor.PortTrafficMonth;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 端口流量月粒度service接口
 */
public interface PortTrafficMonthDBService {

    /**
     * 根据端口和时间返回统计数据
     * @param deviceId
     * @param ifIndex
     * @param startTime
     * @param endTime
     * @return
     */
    public List<PortTrafficMonth> queryPortDertail(String deviceId, int ifIndex,
                                                   Date startTime, Date endTime);
    /**
     * 根据端口和时间返回统计数据
     * @param deviceId
     * @param ifIndexes
     * @param startTime
     * @param endTime
     * @return PortTrafficMonth
     */
    public List<PortTrafficMonth> queryPortDertail(String deviceId, List<Integer> ifIndexes,
                                                   Date startTime, Date endTime);
    
    /**
     * 根据设备id删除
     * @param deviceIds
     */
    public void removeByDeviceIds(List<String> deviceIds);
    
    /**
     * 批量插入月粒度数据
     * @param portTrafficMonths
     */
    public void addDevicePortTrafficMonths(List<PortTrafficMonth> portTrafficMonths);
    
    
	/**
	 * 清除迁移前已有数据
	 */
	public void removeMigrationData();
	
	/**
	 * 查询指标字段构成的集合(升序)
	 * @param deviceIds
	 * @param fields
	 * @return
	 */
	public List<PortTrafficMonth> queryPortTraffic(List<String> deviceIds, Date startTime, Date endTime, String... fields);

    /**
     * 更新端口错误报数据
     * @param devIp
     * @param ifIndex
     * @param time
     * @param inErrorPackage
     * @param outErrorPackage
     */
    public void updatePortErrorPackage(String devIp, Integer ifIndex, Date time, double inErrorPackage, double outErrorPackage);

    /**
     * 删除表的所有数据
     */
    public void dropData();

    /**
     * 根据端口id集合查询数据
     * @param ifIndexMap
     * @param startTime
     * @param endTime
     * @param fields
     * @return
     */
    public List<PortTrafficMonth> queryPortTraffic(Map<String, List<String>> ifIndexMap, Date startTime, Date endTime, String... fields);

    /**
     * Refills the last-month store from the month data of the last 30 days.
     */
    public void handleLastMonthDataMerge();

    /**
     * Refills the last-quarter store from the quarter data of the last 90 days.
     */
    public void handleLastQuarterDataMerge();
}
