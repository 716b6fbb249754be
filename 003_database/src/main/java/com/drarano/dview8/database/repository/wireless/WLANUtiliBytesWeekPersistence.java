/*
 * Declares persistence operations for WLANUtiliBytesWeek records, addressed by String ids, device
 * id lists and Date ranges. Batch methods take and return lists, and the count results differ in
 * width: deleteAll returns int, while count and deleteByDeviceIds return long.
 */
package com.drarano.dview8.database.repository.wireless;

import com.drarano.dview8.common.model.monitor.WLANUtiliBytesWeek;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface WLANUtiliBytesWeekPersistence {


    // crud
    public void removeByDate(Date date);

    public WLANUtiliBytesWeek insert(WLANUtiliBytesWeek model);

    public List<WLANUtiliBytesWeek> batchInsert(List<WLANUtiliBytesWeek> list);

    public int deleteAll(List<String> ids);

    /**
     * The change is passed as a String-keyed Map rather than as a whole WLANUtiliBytesWeek, so a
     * wrong key or value type is not a compile error.
     */
    public WLANUtiliBytesWeek updateById(String id, Map<String, Object> field);

    public int batchMapUpdateById(List<Map<String, Object>> listmap);

    public List<WLANUtiliBytesWeek> selectAllByIds(List<String> ids);

    public List<WLANUtiliBytesWeek> selectAll() ;

    public long count();

    public WLANUtiliBytesWeek selectById(String id);

    public WLANUtiliBytesWeek deleteById(String id);

    public List<WLANUtiliBytesWeek> selectBytesByDeviceIdAndTime(String deviceId, java.util.Date startTime, java.util.Date endTime);

    public  long deleteByDeviceIds(List<String> deviceIds);

    public void removeMigrationData();

    /**
     * The String varargs may be left out, and an implementation then receives an empty array.
     */
    public List<WLANUtiliBytesWeek> queryWLANUtili(List<String> deviceIds, Date startTime, Date endTime, String... field);


    public void dropData();

    /**
     * topN and desc are boxed types, so null compiles as an argument here.
     */
    public List<WLANUtiliBytesWeek> queryTxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date beginTime, Date endTime);

    public List<WLANUtiliBytesWeek> queryRxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date beginTime, Date endTime);
}
