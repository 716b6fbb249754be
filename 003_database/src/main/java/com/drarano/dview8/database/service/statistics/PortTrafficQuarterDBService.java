package com.drarano.dview8.database.service.statistics;

import com.drarano.dview8.common.model.monitor.PortTrafficQuarter;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 端口流量季粒度service接口
 */
public interface PortTrafficQuarterDBService {
    
    /**
     * 根据端口和时间返回统计数据
     * @param deviceId
     * @param ifIndex
     * @param startTime
     * @param endTime
     * @return
     */
    public List<PortTrafficQuarter> queryPortDertail(String deviceId, int ifIndex,
                                                     Date startTime, Date endTime);
    /**
     * 根据端口和时间返回统计数据
     * @param deviceId
     * @param ifIndexes
     * @param startTime
     * @param endTime
     * @return PortTrafficQuarter
     */
    public List<PortTrafficQuarter> queryPortDertail(String deviceId, List<Integer> ifIndexes,
                                                     Date startTime, Date endTime);
    
    /**
     * 根据设备id删除
     * @param deviceIds
     */
    public void removeByDeviceIds(List<String> deviceIds);
    /**
	 * 清除迁移前已有数据
	 */
	public void removeMigrationData();
	
	/**
	 * 批量插入季粒度数据
	 * @param portTrafficQuarters
	 */
	public void adds(List<PortTrafficQuarter> portTrafficQuarters);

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
     * 清空表数据
     */
    public void dropData();

    /**
     * 查询指定字段（可为多个字段）数据
     * @param deviceIds
     * @param startTime
     * @param endTime
     * @return
     */
    List<PortTrafficQuarter> queryPortTraffic(List<String> deviceIds, Date startTime, Date endTime, String... fields);

    /**
     * This overload selects ports through a map of string keys to lists of strings.
     * queryPortDertail takes port indexes as int or Integer, so index values must be converted
     * when moving between the two.
     */
    List<PortTrafficQuarter> queryPortTraffic(Map<String, List<String>> ifIndexMap, Date startTime, Date endTime, String... fields);
}
