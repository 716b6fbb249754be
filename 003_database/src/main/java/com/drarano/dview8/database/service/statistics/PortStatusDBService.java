package com.drarano.dview8.database.service.statistics;

import com.drarano.dview8.common.model.monitor.PortStatus;

import java.util.Date;
import java.util.List;

/**
 * @描述：端口状态
 */
public interface PortStatusDBService {

    /**
     * 批量插入端口状态数据
     * @param portTraffics
     */
    public void adds(List<PortStatus> portTraffics);
    /**
     * 删除设备id集合中对应的端口数据
     * @param deviceIds
     */
    public void removeByDeviceIds(List<String> deviceIds);
    /**
     * 删除表的所有数据
     */
    public void dropData();
    /**
     * 查询指定设备的指定端口的所有数据指定时间内
     * @param deviceId
     * @param ifIndex
     * @param startTime
     * @param endTime
     * @return
     */
    public List<PortStatus> queryPortStatus(String deviceId, int ifIndex, Date startTime, Date endTime);
    /**
     * 查询指定设备的指定端口在指定时间段内的最新状态数据
     * @param deviceId
     * @param ifIndex
     * @param startTime
     * @param endTime
     * @return
     */
    public PortStatus queryLastPortStatus(String deviceId, int ifIndex,
                                          Date startTime, Date endTime);
    /**
     * 设置设备下指定端口状态
     * @param deviceIds
     * @param statusField
     * @param statusValue
     */
    public void setPortStatusByDeviceIds(List<String> deviceIds, String statusField, String statusValue);

}
