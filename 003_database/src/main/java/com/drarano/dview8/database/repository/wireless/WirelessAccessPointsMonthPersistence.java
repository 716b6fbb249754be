/*
 * Declares WirelessAccessPointsMonth storage on the generic String-keyed repository. It provides
 * bulk add, removal by a single date, deletion by a device id list that returns a long, and a
 * per-device lookup bounded by start and end times.
 */
package com.drarano.dview8.database.repository.wireless;

import com.drarano.dview8.common.model.monitor.WirelessAccessPointsMonth;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.Date;
import java.util.List;

/**
 * Storage of WirelessAccessPointsMonth documents.
 */
public interface WirelessAccessPointsMonthPersistence extends DViewPersistenceRepository<WirelessAccessPointsMonth, String> {

    void removeByDate(Date epoch);

    long deleteByDeviceIds(List<String> list);

    List<WirelessAccessPointsMonth> selectAccessPointsByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

    void adds(List<WirelessAccessPointsMonth> wirelessAccessPointsMonths);
}
