/*
 * Declares two top-N queries over PortTrafficLastQuarter rows, one for rx and one for tx. Each
 * takes alive uuids, a count and a boxed Boolean order flag.
 */
package com.drarano.dview8.database.service.statistics;

import com.drarano.dview8.common.model.monitor.PortTrafficLastQuarter;

import java.util.List;

/**
 * Storage operations for PortTrafficLastQuarter records.
 */
public interface PortTrafficLastQuarterDBService {

	List<PortTrafficLastQuarter> queryPortRxTopN(List<String> aliveUuids, Integer top, Boolean desc);

	List<PortTrafficLastQuarter> queryPortTxTopN(List<String> aliveUuids, Integer top, Boolean desc);
}
