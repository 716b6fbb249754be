/*
 * Thin service bean over the last-month persistence that keeps no state besides the injected bean.
 */
package com.drarano.dview8.database.service.statistics.impl;

import com.drarano.dview8.common.model.monitor.PortTrafficLastMonth;
import com.drarano.dview8.database.repository.statistics.PortTrafficLastMonthPersistence;
import com.drarano.dview8.database.service.statistics.PortTrafficLastMonthDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Top-N receive and transmit for the last-month table. The arguments go to persistence unchecked,
 * and desc picks the order.
 */
@Service
public class PortTrafficLastMonthDBServiceImpl implements PortTrafficLastMonthDBService {
	
	@Autowired
	private PortTrafficLastMonthPersistence portTrafficLastMonthPersistence;
	
	@Override
	public List<PortTrafficLastMonth> queryPortRxTopN(List<String> aliveUuids, Integer top, Boolean desc) {
		// The list comes back from persistence as it is, with no copying, filtering or sorting
		// here.
		return portTrafficLastMonthPersistence.queryPortRxTopN(aliveUuids, top, desc);
	}
	@Override
	public List<PortTrafficLastMonth> queryPortTxTopN(List<String> aliveUuids, Integer top, Boolean desc) {
		// This mirrors queryPortRxTopN but asks persistence for the transmit ranking, passing top
		// and desc the same way.
		return portTrafficLastMonthPersistence.queryPortTxTopN(aliveUuids, top, desc);
	}
	
}
