/*
 * Declares persistence operations for WLANUtiliPacketsDay records by String id, by one device id
 * with a Date range, and by device id lists. Batch and range queries return lists, deleteAll
 * returns int, and count and deleteByDeviceIds return long.
 */
package com.drarano.dview8.database.repository.wireless;

import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsDay;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface WLANUtiliPacketsDayPersistence {


    // crud
    public void removeByDate(Date date);

    public WLANUtiliPacketsDay insert(WLANUtiliPacketsDay model);

    public List<WLANUtiliPacketsDay> batchInsert(List<WLANUtiliPacketsDay> list);

    public int deleteAll(List<String> ids);

    public WLANUtiliPacketsDay updateById(String id, Map<String, Object> field);

    public int batchMapUpdateById(List<Map<String, Object>> listmap);

    public List<WLANUtiliPacketsDay> selectAllByIds(List<String> ids);

    public List<WLANUtiliPacketsDay> selectAll() ;

    public long count();

    public WLANUtiliPacketsDay selectById(String id);

    /**
     * Declared to return a WLANUtiliPacketsDay rather than a count, unlike deleteAll and
     * deleteByDeviceIds.
     */
    public WLANUtiliPacketsDay deleteById(String id);

    public List<WLANUtiliPacketsDay> selectPacketsByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

    public long deleteByDeviceIds(List<String> deviceIds);

    public void removeMigrationData();


    public void dropData();

    /**
     * Takes many device ids where selectPacketsByDeviceIdAndTime takes one. rxORtx is varargs, so
     * callers can omit it, and it then arrives as an empty array.
     */
    public List<WLANUtiliPacketsDay> selectPacketsByDeviceIdsAndTime(List<String> deviceIds, Date startTime, Date endTime, String... rxORtx);

    /**
     * topN and desc are boxed, so null is a legal argument.
     */
    public List<WLANUtiliPacketsDay> queryTxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date beginTime, Date endTime);

    public List<WLANUtiliPacketsDay> queryRxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date beginTime, Date endTime);
}
