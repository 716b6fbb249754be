/*
 * Declares two top-N queries over PortTrafficLastMonth rows, one for rx and one for tx. Each takes
 * alive uuids, a count and a boxed Boolean order flag.
 */
package com.drarano.dview8.database.service.statistics;

import com.drarano.dview8.common.model.monitor.PortTrafficLastMonth;

import java.util.List;

/**
 * Storage operations for PortTrafficLastMonth records.
 */
public interface PortTrafficLastMonthDBService {

	List<PortTrafficLastMonth> queryPortRxTopN(List<String> aliveUuids, Integer top, Boolean desc);

	List<PortTrafficLastMonth> queryPortTxTopN(List<String> aliveUuids, Integer top, Boolean desc);
}
