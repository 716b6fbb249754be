/*
 * Declares storage for PortTrafficLastDay records. A list is added in one call, and all records
 * can be removed. Two top-N queries run over a device list, with top as the size and isDesc
 * choosing the order.
 */
package com.drarano.dview8.database.repository.statistics;

import com.drarano.dview8.common.model.monitor.PortTrafficLastDay;

import java.util.List;

/**
 * Storage of PortTrafficLastDay documents.
 */
public interface PortTrafficLastDayPersistence {

    void addPortTrafficLastDays(List<PortTrafficLastDay> trafficLastDayList);

    void removeAll();

    List<PortTrafficLastDay> queryPortRxTopN(List<String> deviceList, Integer top, Boolean isDesc);

    List<PortTrafficLastDay> queryPortTxTopN(List<String> deviceList, Integer top, Boolean isDesc);
}
