/*
 * Declares persistence operations for WLANUtiliPacketsQuarter records and matches the month
 * interface method for method; only the record type differs. Lookups go by String id, or by one
 * device id or a device id list plus a Date range. deleteAll returns int and the other counts
 * return long.
 */
package com.drarano.dview8.database.repository.wireless;

import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsQuarter;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface WLANUtiliPacketsQuarterPersistence {


    // crud
    public void removeByDate(Date date);

    public WLANUtiliPacketsQuarter insert(WLANUtiliPacketsQuarter model);

    public List<WLANUtiliPacketsQuarter> batchInsert(List<WLANUtiliPacketsQuarter> list);

    public int deleteAll(List<String> ids);

    /**
     * Changes are passed as a String-keyed Map, so a misspelt key is not caught by the compiler.
     */
    public WLANUtiliPacketsQuarter updateById(String id, Map<String, Object> field);

    public int batchMapUpdateById(List<Map<String, Object>> listmap);

    public List<WLANUtiliPacketsQuarter> selectAllByIds(List<String> ids);

    public List<WLANUtiliPacketsQuarter> selectAll();

    public long count();

    public WLANUtiliPacketsQuarter selectById(String id);

    public WLANUtiliPacketsQuarter deleteById(String id);

    public List<WLANUtiliPacketsQuarter> selectPacketsByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);


    public long deleteByDeviceIds(List<String> deviceIds);

    public void removeMigrationData();

    public void dropData();

    /**
     * If the rxORTx varargs is omitted, it reaches an implementation as an empty array rather than
     * null.
     */
    public List<WLANUtiliPacketsQuarter> selectPacketsByDeviceIdsAndTime(List<String> deviceIds, Date startTime, Date endTime, String... rxORTx);

    /**
     * topN and desc are boxed types, so null is accepted by the compiler.
     */
    public List<WLANUtiliPacketsQuarter> queryTxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date beginTime, Date endTime);

    public List<WLANUtiliPacketsQuarter> queryRxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date beginTime, Date endTime);
}
