/*
 * Declares persistence operations for WLANUtiliPacketsHour records. Besides the id-based and
 * time-range methods, it has latest-record lookups, two pairs of tx and rx top-N queries and a
 * generic dataMerge. Unlike the coarser packet interfaces, updateById takes a whole
 * WLANUtiliPacketsHour instead of a Map, while batchMapUpdateById still takes maps.
 */
package com.drarano.dview8.database.repository.wireless;

import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsHour;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface WLANUtiliPacketsHourPersistence {


    // crud
    public void removeByDate(Date date);

    public WLANUtiliPacketsHour insert(WLANUtiliPacketsHour model);

    public List<WLANUtiliPacketsHour> batchInsert(List<WLANUtiliPacketsHour> list);

    public int deleteAll(List<String> ids);

    /**
     * A caller that holds a Map of changes must build a model first, because in this interface the
     * Map form exists only in batchMapUpdateById.
     */
    public WLANUtiliPacketsHour updateById(String id, WLANUtiliPacketsHour model);

    public int batchMapUpdateById(List<Map<String, Object>> listmap);

    public List<WLANUtiliPacketsHour> selectAllByIds(List<String> ids);

    public List<WLANUtiliPacketsHour> selectAll();

    public long count();

    public WLANUtiliPacketsHour selectById(String id);

    public WLANUtiliPacketsHour deleteById(String id);

    public List<WLANUtiliPacketsHour> selectPacketsByDeviceIdAndTime(String deviceId, java.util.Date startTime, java.util.Date endTime);

    /**
     * The Boolean here is named device rather than desc. Being boxed, it and topN accept null.
     */
    public List<WLANUtiliPacketsHour> selectRxTopN(List<String> deviceIds, Integer topN, Boolean device, Date beginTime, Date endTime);

    public List<WLANUtiliPacketsHour> selectTxTopN(List<String> deviceIds, Integer topN, Boolean device, Date beginTime, Date endTime);

    public WLANUtiliPacketsHour selectLatestByDeviceId(String deviceId);

    public long deleteByDeviceIds(List<String> deviceIds);

    public void removeMigrationData();

    public void dropData();

    public List<WLANUtiliPacketsHour> queryLatestByDeviceIds(List<String> deviceIds);


    public List<WLANUtiliPacketsHour> selectPacketsByDeviceIdsAndTime(List<String> deviceIds, Date startTime, Date endTime, String... rxORtx);

    /**
     * T and N are bound only by the two Class arguments, so the compiler sets no relation between
     * sourceClass and targetClass. The method returns nothing.
     */
    public <T, N> void dataMerge(Date st, Date et, Date mergeStartTime, Date mergeEndTime, Class<T> sourceClass, Class<N> targetClass);

    public List<WLANUtiliPacketsHour> queryHourTxTopN(List<String> deviceIds, Integer topN, Boolean device, Date beginTime, Date endTime);

    public List<WLANUtiliPacketsHour> queryHourRxTopN(List<String> deviceIds, Integer topN, Boolean device, Date beginTime, Date endTime);
}
