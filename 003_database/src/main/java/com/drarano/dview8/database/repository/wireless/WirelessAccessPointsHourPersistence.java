/*
 * Declares a smaller persistence set for WirelessAccessPointsHour records: removal by date and by
 * device ids, single and batch insert, selects by device and Date range, and a generic dataMerge.
 * It has no id-based CRUD or top-N queries.
 */
package com.drarano.dview8.database.repository.wireless;

import com.drarano.dview8.common.model.monitor.WirelessAccessPointsHour;

import java.util.Date;
import java.util.List;

public interface WirelessAccessPointsHourPersistence {


    public void removeByDate(Date date);

    public WirelessAccessPointsHour insert(WirelessAccessPointsHour model);

    public List<WirelessAccessPointsHour> batchInsert(List<WirelessAccessPointsHour> list);

    public List<WirelessAccessPointsHour> selectByDeviceId(String wireless);

    public long deleteByDeviceIds(List<String> deviceIds);

    public List<WirelessAccessPointsHour> selectAccessPointsByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

    public void dropData();

    <T, N> void dataMerge(Date st, Date et, Date mergeStartTime, Date mergeEndTime, Class<T> sourceClass, Class<N> targetClass);
}
