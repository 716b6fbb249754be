/*
 * Declares storage for PortTrafficLastQuarter records, shaped like the other period stores. A list
 * is added in one call, and all records can be removed. Two top-N queries run over a device id
 * list, with limit as the size and descending choosing the order.
 */
package com.drarano.dview8.database.repository.statistics;

import com.drarano.dview8.common.model.monitor.PortTrafficLastQuarter;

import java.util.List;

/**
 * Storage of PortTrafficLastQuarter documents.
 */
public interface PortTrafficLastQuarterPersistence {

    void addPortTrafficLastQuarters(List<PortTrafficLastQuarter> portTrafficLastQuarters);

    void removeAll();

    List<PortTrafficLastQuarter> queryPortRxTopN(List<String> deviceIdList, Integer limit, Boolean descending);

    List<PortTrafficLastQuarter> queryPortTxTopN(List<String> deviceIdList, Integer limit, Boolean descending);
}
