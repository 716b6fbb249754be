/*
 * Declares storage for quarter-level PoE power records per device, keyed by String ids. Besides
 * per-device time-span queries, removal and batch insert, it has four top-N counts. These return
 * rows as String-to-Object maps rather than model objects, and each takes a source device list, a
 * start and end Date, and a boxed Integer limit.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.DevicePoEPowerQuarter;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Storage of DevicePoEPowerQuarter documents.
 */
public interface DevicePoEPowerQuarterPersistence extends DViewPersistenceRepository<DevicePoEPowerQuarter, String> {

    void removeByDate(Date createTime);

    List<DevicePoEPowerQuarter> queryPowerByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

    /**
     * Named remove, but returns a long, unlike the void removeByDeviceIds in the custom monitor
     * repositories.
     */
    long removeByDeviceIds(List<String> deviceIds);

    /**
     * Because each row is a Map of String to Object, callers read values by key and must cast each
     * Object to its real type.
     */
    List<Map<String, Object>> countPoeByPdDeviceTopN(List<String> sourceDeviceList, Date startTime, Date endTime, Integer top);

    List<Map<String, Object>> countPoeByCurrentTopN(List<String> sourceDeviceList, Date startTime, Date endTime, Integer top);

    List<Map<String, Object>> countPortPoeByPowerTopN(List<String> sourceDeviceList, Date startTime, Date endTime, Integer top);

    List<Map<String, Object>> countPoeByPowerTopN(List<String> sourceDeviceList, Date startTime, Date endTime, Integer top);

    void insertBatch(List<DevicePoEPowerQuarter> poEPowerQuarterList);
}
