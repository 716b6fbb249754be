package com.drarano.dview8.database.service.wireless;

import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsMonth;

import java.util.Date;
import java.util.List;

/**
 * 无线错包统计（月统计）  业务接口
 */
public interface WirelessErrorPacketsMonthDBService {
    /**
     * 根据设备id和时间范围查询无线错包统计数据
     *
     * @param deviceId
     * @param startDate
     * @param endDate
     * @return
     */
    public List<WirelessErrorPacketsMonth> queryErrorPacketsByDeviceIdAndTime(String deviceId, Date startDate, Date endDate);

    /**
     * 根据设备id批量删除无线错包统计数据
     *
     * @param deviceIds
     * @return
     */
    public long removeByDeviceIds(List<String> deviceIds);

    /**
     * 直接迁移表数据，删除当前表上所有数据
     */
    public void removeMigrationData();

    /**
     * 批量插入多条无线错包统计数据
     *
     * @param packets
     */
    public void adds(List<WirelessErrorPacketsMonth> packets);

    /**
     * 直接删除当前表上的数据
     */
    public void dropData();

    /**
     * topnHub月统计发送错包
     * 
     * @param deviceIds
     * @param topN
     * @param desc
     * @param startTime
     * @param endTime
     * @return
     */
    public List<WirelessErrorPacketsMonth> queryTxTopN(List<String> deviceIds, Integer topN, Boolean desc,
            Date startTime, Date endTime);

    /**
     * topnHub月统计接收错包
     * 
     * @param deviceIds
     * @param topN
     * @param desc
     * @param startTime
     * @param endTime
     * @return
     */
    public List<WirelessErrorPacketsMonth> queryRxTopN(List<String> deviceIds, Integer topN, Boolean desc,
            Date startTime, Date endTime);
}
