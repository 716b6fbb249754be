/*
 * Declares persistence operations for WirelessErrorPacketsQuarter records. The method set matches
 * the month and week error-packet interfaces, and only the record type changes. deleteAll returns
 * int, while count and deleteByDeviceIds return long.
 */
package com.drarano.dview8.database.repository.wireless;

import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsQuarter;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface WirelessErrorPacketsQuarterPersistence {


    // crud
    public void removeByDate(Date date);

    public WirelessErrorPacketsQuarter insert(WirelessErrorPacketsQuarter model);

    public List<WirelessErrorPacketsQuarter> batchInsert(List<WirelessErrorPacketsQuarter> list);

    public int deleteAll(List<String> ids);

    /**
     * Takes a Map, unlike the hour-level error-packet interface, which takes a whole model.
     */
    public WirelessErrorPacketsQuarter updateById(String id, Map<String, Object> field);

    public int batchMapUpdateById(List<Map<String, Object>> listmap);

    public List<WirelessErrorPacketsQuarter> selectAllByIds(List<String> ids);

    public List<WirelessErrorPacketsQuarter> selectAll() ;

    public long count();

    /**
     * Looks up by a single String id. selectAllByIds is the list form.
     */
    public WirelessErrorPacketsQuarter selectById(String id);

    public WirelessErrorPacketsQuarter deleteById(String id);

    /**
     * Handles one device id per call. selectErrorPacketsByDeviceIdsAndTime below accepts a list.
     */
    public List<WirelessErrorPacketsQuarter> selectErrorPacketsByDeviceIdAndTime(String deviceId, java.util.Date startTime, java.util.Date endTime);

    public long deleteByDeviceIds(List<String> deviceIds);

    public void removeMigrationData();

    public void dropData();

    /**
     * The field varargs may be omitted, which gives an empty array.
     */
    public List<WirelessErrorPacketsQuarter> selectErrorPacketsByDeviceIdsAndTime(List<String> deviceIds, Date startTime, Date endTime, String... field);

    /**
     * topN and desc are boxed, so null compiles as an argument.
     */
    public List<WirelessErrorPacketsQuarter> queryTxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date beginTime, Date endTime);

    public List<WirelessErrorPacketsQuarter> queryRxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date beginTime, Date endTime);
}
