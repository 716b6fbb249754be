/*
 * Declares storage for PortTrafficLastWeek records, shaped like the other period stores. A list is
 * added in one call, and all records can be removed. Two top-N queries run over a device id list,
 * with limit as the size and descending as the order.
 */
package com.drarano.dview8.database.repository.statistics;

import com.drarano.dview8.common.model.monitor.PortTrafficLastWeek;

import java.util.List;

/**
 * Storage of PortTrafficLastWeek documents.
 */
public interface PortTrafficLastWeekPersistence {

    void addPortTrafficLastWeeks(List<PortTrafficLastWeek> portTrafficLastWeeks);

    void removeAll();

    List<PortTrafficLastWeek> queryPortRxTopN(List<String> deviceIdList, Integer limit, Boolean descending);

    List<PortTrafficLastWeek> queryPortTxTopN(List<String> deviceIdList, Integer limit, Boolean descending);
}
