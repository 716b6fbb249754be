/*
 * Declares WirelessAccessPointsQuarter storage on the generic String-keyed repository. It provides
 * bulk add, removal by a single date, deletion by a device id list that returns a long, and a
 * per-device lookup bounded by start and end times.
 */
package com.drarano.dview8.database.repository.wireless;

import com.drarano.dview8.common.model.monitor.WirelessAccessPointsQuarter;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.Date;
import java.util.List;

/**
 * Storage of WirelessAccessPointsQuarter documents.
 */
public interface WirelessAccessPointsQuarterPersistence extends DViewPersistenceRepository<WirelessAccessPointsQuarter, String> {

    void removeByDate(Date date);

    long deleteByDeviceIds(List<String> deviceIds);

    List<WirelessAccessPointsQuarter> selectAccessPointsByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

    void adds(List<WirelessAccessPointsQuarter> accessPointsQuarterEns);
}
