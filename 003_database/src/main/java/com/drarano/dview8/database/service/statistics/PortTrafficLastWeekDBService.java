/*
 * Declares two top-N queries over PortTrafficLastWeek rows, one for rx and one for tx. Each takes
 * alive uuids, a count and a boxed Boolean order flag.
 */
package com.drarano.dview8.database.service.statistics;

import com.drarano.dview8.common.model.monitor.PortTrafficLastWeek;

import java.util.List;

/**
 * Storage operations for PortTrafficLastWeek records.
 */
public interface PortTrafficLastWeekDBService {

	List<PortTrafficLastWeek> queryPortRxTopN(List<String> aliveUuids, Integer top, Boolean desc);

	List<PortTrafficLastWeek> queryPortTxTopN(List<String> aliveUuids, Integer top, Boolean desc);
}
