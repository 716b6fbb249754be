/*
 * Declares the storage contract for DevicePoEPowerHour records. It covers batch add, reads for one
 * device over a Date range, removal by date, by device ids or of all data, and four top-N counts.
 * It also has a generic dataMerge that takes source and target classes and four Date bounds.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.DevicePoEPowerHour;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface DevicePoEPowerHourPersistence {

    void removeByDate(Date date);

    /**
     * Batch insert for this interface; it returns a list, while the day, week and month
     * insertBatch methods return void.
     */
    List<DevicePoEPowerHour> adds(List<DevicePoEPowerHour> devicePoEPowerHourList);

    List<DevicePoEPowerHour> queryPowerByDeviceIdAndTime(String deviceUuid, Date startTime, Date endTime);

    long removeByDeviceIds(List<String> deviceIds);

    void dropData();

	List<Map<String, Object>> countPoeByPdDeviceTopN(List<String> devIds, Date startTime, Date endTime, Integer topN);

	List<Map<String, Object>> countPoeByCurrentTopN(List<String> devIds, Date startTime, Date endTime, Integer topN);

	List<Map<String, Object>> countPortPoeByPowerTopN(List<String> devIds, Date startTime, Date endTime, Integer topN);

	List<Map<String, Object>> countPoeByPowerTopN(List<String> devIds, Date startTime, Date endTime, Integer topN);

	<T, N> void dataMerge(Date mergeDateFrom, Date mergeDateTo, Date modifyDateFrom, Date modifyDateTo, Class<T> sourceClass, Class<N> targetClass);
}
