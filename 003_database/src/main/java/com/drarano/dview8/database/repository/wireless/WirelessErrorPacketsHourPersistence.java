/*
 * Declares persistence operations for WirelessErrorPacketsHour records, shaped like the WLAN hour
 * packet interface. It has id CRUD with a whole-model updateById, latest-record lookups for one or
 * many devices, two pairs of tx and rx top-N queries, and a generic dataMerge. The other
 * error-packet granularities update by Map instead.
 */
package com.drarano.dview8.database.repository.wireless;

import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsHour;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface WirelessErrorPacketsHourPersistence {


    // crud
    public void removeByDate(Date date);

    public WirelessErrorPacketsHour insert(WirelessErrorPacketsHour model);

    public List<WirelessErrorPacketsHour> batchInsert(List<WirelessErrorPacketsHour> list);

    public int deleteAll(List<String> ids);

    /**
     * The update takes a full WirelessErrorPacketsHour, not a Map. Map-based changes go through
     * batchMapUpdateById.
     */
    public WirelessErrorPacketsHour updateById(String id, WirelessErrorPacketsHour model);

    public int batchMapUpdateById(List<Map<String, Object>> listmap);

    public List<WirelessErrorPacketsHour> selectAllByIds(List<String> ids);

    public List<WirelessErrorPacketsHour> selectAll() ;

    public long count();

    public WirelessErrorPacketsHour selectById(String id);

    public WirelessErrorPacketsHour deleteById(String id);

    public List<WirelessErrorPacketsHour> selectErrorPacketsByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

    public List<WirelessErrorPacketsHour> selectRxTopN(List<String> deviceIds, Integer topN, Boolean device, Date beginTime, Date endTime);

    public List<WirelessErrorPacketsHour> selectTxTopN(List<String> deviceIds, Integer topN, Boolean device, Date beginTime, Date endTime);

    /**
     * Returns one record for one device, while queryLatestByDeviceIds returns a list for several.
     */
    public WirelessErrorPacketsHour selectLatestByDeviceId(String deviceId);

    public long deleteByDeviceIds(List<String> deviceIds);

    public void removeMigrationData();

    public void dropData();

    public List<WirelessErrorPacketsHour> queryLatestByDeviceIds(List<String> deviceIds);

    public List<WirelessErrorPacketsHour> selectErrorPacketsByDeviceIdsAndTime(List<String> deviceIds, Date startTime, Date endTime, String... field);

    /**
     * The generic types are tied only to the Class arguments, so nothing at compile time links
     * sourceClass to targetClass.
     */
    public <T, N> void dataMerge(Date st, Date et, Date mergeStartTime, Date mergeEndTime, Class<T> sourceClass, Class<N> targetClass);


    /**
     * Has the same parameter list as selectTxTopN above, including the boxed Boolean named device,
     * which accepts null.
     */
    public List<WirelessErrorPacketsHour> queryHourTxTopN(List<String> deviceIds, Integer topN, Boolean device, Date beginTime, Date endTime);

    public List<WirelessErrorPacketsHour> queryHourRxTopN(List<String> deviceIds, Integer topN, Boolean device, Date beginTime, Date endTime);
}
