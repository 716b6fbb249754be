/*
 * Declares the store for last-hour port traffic: rank ports by received or sent traffic for a
 * device list, add records in bulk, clear everything, and merge data from another class in
 * batches.
 */
package com.drarano.dview8.database.repository.statistics;

import com.drarano.dview8.common.model.monitor.PortTrafficLastHour;

import java.util.Date;
import java.util.List;

public interface PortTrafficLastHourPersistence {

    /**
     * rang and desc are boxed, so null can reach the implementation.
     */
    List<PortTrafficLastHour> queryPortRxTopN(List<String> deviceId, Integer rang, Boolean desc);

    /**
     * Takes the same arguments in the same order as queryPortRxTopN.
     */
    List<PortTrafficLastHour> queryPortTxTopN(List<String> deviceId, Integer rang, Boolean desc);

    void addPortTrafficLastHours(List<PortTrafficLastHour> portTrafficHours);

    void removeAll();

    <T,N> void dataMergeLast(List<String> deviceIds, Date sourceStartTime, Date sourceEndTime, Class<T> sourceClass, Class<N> targetClass, int batchSize);
}
