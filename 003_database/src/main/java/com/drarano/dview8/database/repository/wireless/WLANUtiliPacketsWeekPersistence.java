/*
 * Declares persistence operations for WLANUtiliPacketsWeek records with the same set of methods as
 * the day, month and quarter packet interfaces. Single records go by String id, ranges by device
 * ids and two Dates, and bulk removal by date, id list or device id list.
 */
package com.drarano.dview8.database.repository.wireless;

import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsWeek;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface WLANUtiliPacketsWeekPersistence {


    // crud
    public void removeByDate(Date date);

    public WLANUtiliPacketsWeek insert(WLANUtiliPacketsWeek model);

    public List<WLANUtiliPacketsWeek> batchInsert(List<WLANUtiliPacketsWeek> list);

    public int deleteAll(List<String> ids);

    public WLANUtiliPacketsWeek updateById(String id, Map<String, Object> field);

    public int batchMapUpdateById(List<Map<String, Object>> listmap);

    public List<WLANUtiliPacketsWeek> selectAllByIds(List<String> ids);

    public List<WLANUtiliPacketsWeek> selectAll() ;

    public long count();

    public WLANUtiliPacketsWeek selectById(String id);

    /**
     * Declared to return a WLANUtiliPacketsWeek rather than a count.
     */
    public WLANUtiliPacketsWeek deleteById(String id);

    public List<WLANUtiliPacketsWeek> selectPacketsByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

    public long deleteByDeviceIds(List<String> deviceIds);

    public void removeMigrationData();

    public void dropData();

    /**
     * The device id list is named ids here. Omitting rxORtx passes an empty array.
     */
    public List<WLANUtiliPacketsWeek> selectPacketsByDeviceIdsAndTime(List<String> ids, Date startTime, Date endTime, String... rxORtx);

    /**
     * topN and desc are boxed, so null compiles as an argument.
     */
    public List<WLANUtiliPacketsWeek> queryTxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date beginTime, Date endTime);

    public List<WLANUtiliPacketsWeek> queryRxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date beginTime, Date endTime);
}
