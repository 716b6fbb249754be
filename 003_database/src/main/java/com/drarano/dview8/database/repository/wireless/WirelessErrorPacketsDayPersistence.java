/*
 * Declares persistence operations for WirelessErrorPacketsDay records and matches the day-level
 * WLAN packet interface method for method, with ErrorPackets in place of Packets in the select
 * names. Updates go through a String-keyed Map, and the list select takes an optional field
 * varargs.
 */
package com.drarano.dview8.database.repository.wireless;

import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsDay;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface WirelessErrorPacketsDayPersistence {


    // crud
    public void removeByDate(Date date);

    public WirelessErrorPacketsDay insert(WirelessErrorPacketsDay model);

    public List<WirelessErrorPacketsDay> batchInsert(List<WirelessErrorPacketsDay> list);

    /**
     * Returns int, while deleteByDeviceIds returns long.
     */
    public int deleteAll(List<String> ids);

    public WirelessErrorPacketsDay updateById(String id, Map<String, Object> field);

    public int batchMapUpdateById(List<Map<String, Object>> listmap);

    public List<WirelessErrorPacketsDay> selectAllByIds(List<String> ids);

    public List<WirelessErrorPacketsDay> selectAll();

    public long count();

    /**
     * Returns a single record for one id, where selectAllByIds takes a list.
     */
    public WirelessErrorPacketsDay selectById(String id);

    public WirelessErrorPacketsDay deleteById(String id);

    public List<WirelessErrorPacketsDay> selectErrorPacketsByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

    public long deleteByDeviceIds(List<String> deviceIds);

    public void removeMigrationData();

    public void dropData();

    /**
     * Omitting the field varargs gives an implementation an empty array.
     */
    public List<WirelessErrorPacketsDay> selectErrorPacketsByDeviceIdsAndTime(List<String> deviceIds, Date startTime, Date endTime, String... field);

    /**
     * topN and desc are boxed, so null is a legal argument.
     */
    public List<WirelessErrorPacketsDay> queryTxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date beginTime, Date endTime);

    public List<WirelessErrorPacketsDay> queryRxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date beginTime, Date endTime);


}
