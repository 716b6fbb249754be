/*
 * Declares persistence operations for WirelessErrorPacketsWeek records with the same method set as
 * the day, month and quarter error-packet interfaces. These cover Map-based updates, selects by
 * device and Date range, removal by device id, and tx and rx top-N queries that take boxed topN
 * and desc.
 */
package com.drarano.dview8.database.repository.wireless;

import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsWeek;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface WirelessErrorPacketsWeekPersistence {


    // crud
    public void removeByDate(Date date);

    public WirelessErrorPacketsWeek insert(WirelessErrorPacketsWeek model);

    public List<WirelessErrorPacketsWeek> batchInsert(List<WirelessErrorPacketsWeek> list);

    public int deleteAll(List<String> ids);

    /**
     * Changes travel in a String-keyed Map, so a wrong key or value type is not a compile error.
     */
    public WirelessErrorPacketsWeek updateById(String id, Map<String, Object> field);

    public int batchMapUpdateById(List<Map<String, Object>> listmap);

    public List<WirelessErrorPacketsWeek> selectAllByIds(List<String> ids);

    public List<WirelessErrorPacketsWeek> selectAll() ;

    public long count();

    public WirelessErrorPacketsWeek selectById(String id);

    public WirelessErrorPacketsWeek deleteById(String id);

    /**
     * Selects for one device. The list form follows below.
     */
    public List<WirelessErrorPacketsWeek> selectErrorPacketsByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

    public long deleteByDeviceIds(List<String> deviceIds);

    public void removeMigrationData();


    public void dropData();

    /**
     * Omitting the field varargs passes an empty array.
     */
    public List<WirelessErrorPacketsWeek> selectErrorPacketsByDeviceIdsAndTime(List<String> deviceIds, Date startTime, Date endTime, String... field);

    /**
     * topN and desc are boxed types, so null is accepted by the compiler.
     */
    public List<WirelessErrorPacketsWeek> queryTxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date beginTime, Date endTime);

    public List<WirelessErrorPacketsWeek> queryRxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date beginTime, Date endTime);
}
