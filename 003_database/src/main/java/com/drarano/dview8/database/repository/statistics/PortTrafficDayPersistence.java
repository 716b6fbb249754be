package com.drarano.dview8.database.repository.statistics;

import com.drarano.dview8.common.model.monitor.PortTrafficDay;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Day-level port traffic. queryPortTraffic is overloaded: one takes a device id list, the other a
 * map from device to port list.
 */
public interface PortTrafficDayPersistence {

    /**
     * keys is varargs and may be empty.
     */
    List<PortTrafficDay> queryPortTraffic(List<String> deviceId, Date startTime, Date endTime, String... keys);

    /**
     * 广度,读取多个设备多个端口
     */
    List<PortTrafficDay> queryPortTraffic(Map<String, List<String>> devicePorts, Date start, Date end, String... keys);

    /**
     * Takes both a date and a device id list, where removeByDate takes only the date.
     */
    void removeByDateAndDeviceIds(Date createTime, List<String> deviceIds);

    /**
     * Remove data by date.
     *
     * @param createTime  the create time
     */
    void removeByDate(Date createTime);

    /**
     * Drop data.
     */
    void dropData();

    /**
     * Device-id delete here is deleteByDeviceIds, while the ping stores use removeByDeviceIds.
     */
    void deleteByDeviceIds(List<String> ids);

    /**
     * errIn and errOut are primitive doubles and cannot be null, but ifIndex is a boxed Integer
     * and can be.
     */
    void updatePortErrorPackage(String portId, Integer ifIndex, Date date, double errIn, double errOut);

    /**
     * Overloaded with a List<Integer> form below; this one takes one int ifIndex.
     */
    List<PortTrafficDay> selectPortDertail(String id, int ifIndex, Date startTime, Date endTime);

    /**
     * Tx and Rx TopN share the order deviceIds, limit, desc, start, end.
     */
    List<PortTrafficDay> queryTxTopN(List<String> deviceIds, Integer limit, Boolean desc,Date startTime, Date endTime);

    List<PortTrafficDay> queryRxTopN(List<String> deviceIds, Integer limit, Boolean desc,Date startTime, Date endTime);

    List<PortTrafficDay> selectPortDertail(String id, List<Integer> ifIndexs, Date startTime, Date endTime);

    void removeMigrationData();

    /***
     * 添加端口流量
     * @param portTrafficHours
     */
    void addDevicePortTrafficDays(List<PortTrafficDay> portTrafficHours);

    /**
     * 查询数据库单个端口记录
     *
     * @param deviceId
     * @param ifIndex
     * @param startTime
     * @param endTime
     * @param thenType
     * @return
     */
    List<PortTrafficDay> queryPortTrafficByDevIdAdnPort(String deviceId, Integer ifIndex, Date startTime, Date endTime, String... thenType);
}
