package com.drarano.dview8.database.service.wireless;

import com.drarano.dview8.common.enums.DataMergeEnum;
import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsHour;

import java.util.Date;
import java.util.List;

/**
 * 无线错包统计（小时统计） 业务接口
 */
public interface WirelessErrorPacketsHourDBService {
    /**
     * 插入一条无线错包统计数据
     *
     * @param packets
     * @return
     */
    public WirelessErrorPacketsHour add(WirelessErrorPacketsHour packets);

    /**
     * 根据id删除对应存储实体
     *
     * @param id
     */
    public void removeById(String id);

    /**
     * 根据id查询具体存储实体
     *
     * @param id
     * @return
     */
    public WirelessErrorPacketsHour queryById(String id);

    /**
     * 根据id更新对应存储实体
     *
     * @param id
     * @param model
     * @return
     */
    public WirelessErrorPacketsHour modefyById(String id, WirelessErrorPacketsHour model);

    /**
     * 批量插入多条无线错包统计数据
     *
     * @param packets
     * @return
     */
    public List<WirelessErrorPacketsHour> adds(List<WirelessErrorPacketsHour> packets);

    /**
     * 根据设备id和时间范围查询无线错包统计数据
     *
     * @param deviceId
     * @param startDate
     * @param endDate
     * @return
     */
    public List<WirelessErrorPacketsHour> queryErrorPacketsByDeviceIdAndTime(String deviceId, Date startDate,
            Date endDate);

    /**
     * topn集线器接收错包
     * 
     * @param switchIds
     * @param topN
     * @param desc
     * @param startTime
     * @param endTime
     * @return
     */
    public List<WirelessErrorPacketsHour> queryRxTopN(List<String> switchIds, Integer topN, Boolean desc,
            Date startTime, Date endTime);

    /**
     * topn集线器发送错包
     * 
     * @param switchIds
     * @param topN
     * @param desc
     * @param startTime
     * @param endTime
     * @return
     */
    public List<WirelessErrorPacketsHour> queryTxTopN(List<String> switchIds, Integer topN, Boolean desc,
            Date startTime, Date endTime);

    /**
     * 查询根据设备id最新采集的错包数据
     *
     * @param deviceId
     * @return
     */
    public WirelessErrorPacketsHour queryLatestByDeviceId(String deviceId);

    /**
     * 根据设备id批量查询最新采集的错包数据
     *
     * @param deviceIds
     * @return
     */
    public List<WirelessErrorPacketsHour> queryLatestByDeviceIds(List<String> deviceIds);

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
     * 直接删除当前表上的数据
     */
    public void dropData();

    /**
     * topn 小时统计集线器发送错包
     * 
     * @param deviceIds
     * @param topN
     * @param desc
     * @param startTime
     * @param endTime
     * @return
     */
    public List<WirelessErrorPacketsHour> queryHourTxTopN(List<String> deviceIds, Integer topN, Boolean desc,
            Date startTime, Date endTime);

    /**
     * topn 小时统计集线器接受错包
     * 
     * @param deviceIds
     * @param topN
     * @param desc
     * @param startTime
     * @param endTime
     * @return
     */
    public List<WirelessErrorPacketsHour> queryHourRxTopN(List<String> deviceIds, Integer topN, Boolean desc,
            Date startTime, Date endTime);

    /**
     * 无线错包数据合并
     * @param mergeType
     * @param startTime
     * @param endTime
     * @param start
     * @param end
     * @param switchs
     */
    void handleDataMerge(DataMergeEnum mergeType, Date startTime, Date endTime, Date start, Date end,
            List<String> switchs);

}
