/*
 * Declares persistence operations for WirelessErrorPacketsMonth records, with the same methods as
 * the day, week and quarter error-packet interfaces. Records are reached by String id or by one
 * device id or a list with a Date range, and removal works by date, id list or device id list.
 */
package com.drarano.dview8.database.repository.wireless;

import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsMonth;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface WirelessErrorPacketsMonthPersistence {


    // crud
    public void removeByDate(Date date);

    public WirelessErrorPacketsMonth insert(WirelessErrorPacketsMonth model);

    public List<WirelessErrorPacketsMonth> batchInsert(List<WirelessErrorPacketsMonth> list);

    public int deleteAll(List<String> ids);

    /**
     * Changes arrive as a String-keyed Map, so unknown keys still compile.
     */
    public WirelessErrorPacketsMonth updateById(String id, Map<String, Object> field);

    public int batchMapUpdateById(List<Map<String, Object>> listmap);

    public List<WirelessErrorPacketsMonth> selectAllByIds(List<String> ids);

    public List<WirelessErrorPacketsMonth> selectAll() ;

    public long count();

    public WirelessErrorPacketsMonth selectById(String id);

    /**
     * Declared to return the model type, not a count.
     */
    public WirelessErrorPacketsMonth deleteById(String id);

    public List<WirelessErrorPacketsMonth> selectErrorPacketsByDeviceIdAndTime(String deviceId, java.util.Date startTime, java.util.Date endTime);

    public long deleteByDeviceIds(List<String> deviceIds);

    public void removeMigrationData();

    public void dropData();

    /**
     * If the field varargs is omitted, it reaches the implementation as an empty array.
     */
    public List<WirelessErrorPacketsMonth> selectErrorPacketsByDeviceIdsAndTime(List<String> deviceIds, Date startTime, Date endTime, String... field);

    /**
     * topN and desc are boxed types, so null can be passed.
     */
    public List<WirelessErrorPacketsMonth> queryTxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date beginTime, Date endTime);

    public List<WirelessErrorPacketsMonth> queryRxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date beginTime, Date endTime);
}
