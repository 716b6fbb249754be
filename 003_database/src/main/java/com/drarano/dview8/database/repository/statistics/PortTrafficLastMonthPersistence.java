/*
 * Declares storage for PortTrafficLastMonth records, shaped like the other period stores. A list
 * is added in one call, all records can be removed, and two top-N queries run over a device list
 * with a size and an order flag.
 */
package com.drarano.dview8.database.repository.statistics;

import com.drarano.dview8.common.model.monitor.PortTrafficLastMonth;

import java.util.List;

/**
 * Storage of PortTrafficLastMonth documents.
 */
public interface PortTrafficLastMonthPersistence {

    void addPortTrafficLastMonths(List<PortTrafficLastMonth> trafficLastMonthList);

    void removeAll();

    List<PortTrafficLastMonth> queryPortRxTopN(List<String> deviceList, Integer top, Boolean isDesc);

    List<PortTrafficLastMonth> queryPortTxTopN(List<String> deviceList, Integer top, Boolean isDesc);
}
