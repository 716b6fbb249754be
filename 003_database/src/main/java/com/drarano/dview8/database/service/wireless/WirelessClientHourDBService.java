package com.drarano.dview8.database.service.wireless;

import com.drarano.dview8.common.enums.DataMergeEnum;
import com.drarano.dview8.common.model.monitor.WirelessClientHour;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 无线客户端连接时长统计 业务接口
 */
public interface WirelessClientHourDBService {

    /**
     * 插入一条无线终端连接时长记录
     *
     * @param clientHour
     * @return
     */
    public WirelessClientHour add(WirelessClientHour clientHour);

    /**
     * 批量插入多条无线终端连接时长数据
     *
     * @param clientHours
     * @return
     */
    public List<WirelessClientHour> adds(List<WirelessClientHour> clientHours);

    /**
     * 根据设备id批量删除无线终端连接时长数据
     *
     * @param deviceIds
     * @return
     */
    public long removeByDeviceIds(List<String> deviceIds);

    /**
     * 根据设备id和时间范围查询终端连接时长统计数据
     *
     * @param deviceId
     * @param startDate
     * @param endDate
     * @return
     */
    public List<WirelessClientHour> queryClientHoursByDeviceIdAndTime(String deviceId, Date startDate, Date endDate);

    /**
     * 删除当前表上的数据
     */
    public void dropData();

    /**
     * client的topN
     * 
     * @param deviceIds
     * @param topN
     * @param desc
     * @param startTime
     * @param endTime
     * @return
     */
    List<Map<String, Object>> countClientTopN(List<String> deviceIds, Integer topN, Boolean desc, Date startTime,
            Date endTime);

    /**
     * 合并数据
     * @param mergeType
     * @param hourStartTime
     * @param hourEndTime
     * @param start
     * @param end
     * @param switchs
     */
    void handleDataMerge(DataMergeEnum mergeType, Date hourStartTime, Date hourEndTime, Date start, Date end,
            List<String> switchs);
    
}
