/*
 * Declares persistence for WirelessClientHour records. It uses add and adds where the sibling
 * interfaces use insert and batchInsert, and removeByDeviceIds where they use deleteByDeviceIds.
 * countClientTopN returns rows as maps rather than as models.
 */
package com.drarano.dview8.database.repository.wireless;

import com.drarano.dview8.common.model.monitor.WirelessClientHour;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface WirelessClientHourPersistence {


    public void removeByDate(Date date);

    public WirelessClientHour add(WirelessClientHour model);

    public List<WirelessClientHour> adds(List<WirelessClientHour> list);

    public long removeByDeviceIds(List<String> deviceIds);

    public List<WirelessClientHour> selectClientHoursByDeviceIdAndTime(String id, Date beginTime, Date endTime);

    public void dropData();

    public List<WirelessClientHour> selectClientDaysByDeviceIdAndTime(List<String> deviceId, Date startTime, Date endTime, String... deviceCount);

    /**
     * Each result element is a Map<String, Object>, so callers read values by key and cast them.
     */
    public List<Map<String, Object>> countClientTopN(List<String> deviceIds, Integer topN, Boolean desc, Date beginTime, Date endTime);

    <T, N> void dataMerge(Date st, Date et, Date mergeStartTime, Date mergeEndTime, Class<T> sourceClass, Class<N> targetClass);
}
