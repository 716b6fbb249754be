/*
 * Declares persistence operations for WLANUtiliPacketsMonth records with the same methods as the
 * day and week packet interfaces: id-based CRUD, device and Date range selects, device-id deletes,
 * and tx and rx top-N queries. Updates by id take a String-keyed Map.
 */
package com.drarano.dview8.database.repository.wireless;

import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsMonth;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface WLANUtiliPacketsMonthPersistence {


    // crud
    public void removeByDate(Date date);

    public WLANUtiliPacketsMonth insert(WLANUtiliPacketsMonth model);

    public List<WLANUtiliPacketsMonth> batchInsert(List<WLANUtiliPacketsMonth> list);

    public int deleteAll(List<String> ids);

    public WLANUtiliPacketsMonth updateById(String id, Map<String, Object> field);

    public int batchMapUpdateById(List<Map<String, Object>> listmap);

    public List<WLANUtiliPacketsMonth> selectAllByIds(List<String> ids);

    public List<WLANUtiliPacketsMonth> selectAll() ;

    public long count();

    public WLANUtiliPacketsMonth selectById(String id);

    public WLANUtiliPacketsMonth deleteById(String id);

    /**
     * Takes a single device id. selectPacketsByDeviceIdsAndTime below is the list form.
     */
    public List<WLANUtiliPacketsMonth> selectPacketsByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

    /**
     * Returns long, while deleteAll returns int.
     */
    public long deleteByDeviceIds(List<String> deviceIds);

    public void removeMigrationData();

    public void dropData();

    /**
     * If rxORTx is omitted, the implementation receives an empty array.
     */
    public List<WLANUtiliPacketsMonth> selectPacketsByDeviceIdsAndTime(List<String> deviceIds, Date startTime, Date endTime, String... rxORTx);

    /**
     * topN and desc are boxed, so null compiles as an argument.
     */
    public List<WLANUtiliPacketsMonth> queryTxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date beginTime, Date endTime);

    public List<WLANUtiliPacketsMonth> queryRxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date beginTime, Date endTime);
}
