/*
 * Declares two top-N queries over PortTrafficLastDay rows, one for rx and one for tx. Each takes
 * alive uuids, a count and a boxed Boolean order flag.
 */
package com.drarano.dview8.database.service.statistics;

import com.drarano.dview8.common.model.monitor.PortTrafficLastDay;

import java.util.List;

/**
 * Storage operations for PortTrafficLastDay records.
 */
public interface PortTrafficLastDayDBService {

	List<PortTrafficLastDay> queryPortRxTopN(List<String> aliveUuids, Integer top, Boolean desc);

	List<PortTrafficLastDay> queryPortTxTopN(List<String> aliveUuids, Integer top, Boolean desc);
}
