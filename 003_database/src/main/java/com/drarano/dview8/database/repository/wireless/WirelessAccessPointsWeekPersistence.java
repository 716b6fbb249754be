/*
 * Declares WirelessAccessPointsWeek storage on the generic String-keyed repository. It provides
 * bulk add, removal by a single date, deletion by device ids that returns a long, and a per-device
 * lookup bounded by start and end times.
 */
package com.drarano.dview8.database.repository.wireless;

import com.drarano.dview8.common.model.monitor.WirelessAccessPointsWeek;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.Date;
import java.util.List;

/**
 * Storage of WirelessAccessPointsWeek documents.
 */
public interface WirelessAccessPointsWeekPersistence extends DViewPersistenceRepository<WirelessAccessPointsWeek, String> {

    void removeByDate(Date date);

    long deleteByDeviceIds(List<String> deviceIds);

    List<WirelessAccessPointsWeek> selectAccessPointsByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

    void adds(List<WirelessAccessPointsWeek> accessPointsWeekEns);
}
